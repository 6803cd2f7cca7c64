/*
 * Handles decision-engine callbacks for a loan application. On a SUC000 return code it stores the
 * engine's final result in the aheadwill_info column chosen by the engine node (003, 007 or 008).
 * For node 007, when a code-library switch is on, it also calls a remote fuzzy-match service and
 * inserts each matched record into FuzzyMatchingDetails. A result of D resets the application's
 * flags and emails the sales manager through sendMail, before one commit covers every write. Other
 * return codes are only recorded through CallDSDEUtils, and the caller's response is marked SUC000
 * in both cases.
 */
package com.seldetia.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.RuleSetCheckDesicion;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.ICallBackDSDE;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.springframework.http.MediaType;

public class RuleCallBackService implements ICallBackDSDE {

	/**
	 * All writes go through the caller's Sqlca. Only the SUC000 branch commits explicitly, and any
	 * exception thrown here propagates to the caller before that commit.
	 */
	@Override
	public JSONTransaction callBack(DecisionResult result,JSONTransaction response,Transaction Sqlca) throws Exception {
		System.out.println("============调007回调" );
		
		String sApplyID = DataConvert.toString(result.getAPPLY_ID());
		String retcode = DataConvert.toString(result.getRETCODE());//处理结果代码
		String sCurrentNode = DataConvert.toString(result.getENGINE_NODE());//当前节点
		
		// sResult stays empty when the decision response is null; an empty result skips the three
		// node-specific column updates below.
		String sResult = "";
		if("SUC000".equals(retcode)){
			DecisionResponse response1 = result.getDecisionResponse();
        	if (response1!=null) {
        		sResult = DataConvert.toString(response1.getFinalResult());
    		}
			// The node picks the target column: 003 gives mainBorrowerThree_003, 007 gives
			// relevanceThree_007 and 008 gives relevanceCredit_008. Any other node writes none of
			// them.
			if(!"".equals(sResult) && "003".equals(sCurrentNode)){//003
				String sSql = "update aheadwill_info set mainBorrowerThree_003='"+escapeSql(sResult)+"' where serialno='"+escapeSql(sApplyID)+"' ";
				Sqlca.executeSQL(sSql);
			}else if(!"".equals(sResult) && "007".equals(sCurrentNode)){//007 ，模糊匹配
				String fuzzySwitch = "select ITEMNO from code_library where CODENO ='FuzzySwitch' and ITEMNO='YES' and ISINUSE='1'";//模糊匹配功能开关字典项
				// The query returns YES only when an in-use FuzzySwitch row exists; otherwise the
				// remote matching call is skipped entirely.
				String openSwitch = DataConvert.toString(Sqlca.getString(fuzzySwitch));
				if("YES".equals(openSwitch)){
					//模糊匹配的url
					String url = EnvTools.getProperty("DSDE_URL")+"api/getFuzzyMatchResult.do";
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("APPLY_ID", sApplyID); //申请编号
					jsonObject.put("SYSTEM_ID", "DSPM");//调用方系统号
					
					HttpClient client = new DefaultHttpClient();
					// 连接、读取数据超时设置
					client.getParams().setParameter("http.connection.timeout", 120 * 1000);
					client.getParams().setParameter("http.socket.timeout", 120 * 1000);
					
					
					HttpPost postMethod = new HttpPost(url);
					postMethod.setHeader("Content-Type", "application/json; charset=UTF-8");
					postMethod.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
					postMethod.setHeader("DSF-userId","DSPM"); // 操作人标识
					// A new client is built on every callback, so the connection is closed after
					// this single request.
					postMethod.setHeader("Connection", "close");

					StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
					postMethod.setEntity(stringEntity);
					// A network or parse failure throws out of callBack, so the 007 column update
					// and the commit below are then never reached.
					HttpResponse httpResponse = client.execute(postMethod);
					
					String res = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					JSONObject jsonResult = JSON.parseObject(res);
					
					System.out.println("模糊匹配申请编号："+sApplyID+"当前调用节点："+sCurrentNode);
					System.out.println("模糊匹配数据结果："+jsonResult.toString());
					if("SUC000".equals(jsonResult.getString("RETCODE"))){//请求成功时，提出匹配数据
						JSONObject matchResponse = jsonResult.getJSONObject("MATCH_RESPONSE");
						System.out.println(matchResponse.toString());
						// MATCH_DATA holds JSON that is re-parsed from its string form to reach
						// response.status and afreport.resultdetails.
						Object o = matchResponse.get("MATCH_DATA");//判断是否为空
						if(o!=null){
							System.out.println("o tostring : "+o.toString());
							JSONObject job = JSONObject.parseObject(o.toString());
							
							JSONObject position = null;
							JSONObject response3 = job.getJSONObject("response");
							if(response3!=null){
								//如果成功返回中的status标记为1，代表接口正常
								String status = response3.getString("status");
								if("1".equals(status)){
									position = job.getJSONObject("afreport");
								
									JSONArray jsons = position.getJSONArray("resultdetails");
									System.out.println("jsons.toString===="+jsons.toString());
									System.out.println("===="+jsons.size());
									// One timestamp is taken before the loop, so every row
									// inserted for this callback has the same INPUTDATE.
									String sdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
									for(int j=0;j<jsons.size();j++){
										JSONObject json = jsons.getJSONObject(j);
										// Each resultdetails element becomes one row with its
										// ap_no as MATCHINGSERIALNO and its ruleno, with STATE
										// fixed at 01. Three elements produce three rows.
										String sql = "insert into FuzzyMatchingDetails (SERIALNO,MATCHINGSERIALNO,RULENO,INPUTDATE,STATE) "
												   + "values('"+escapeSql(sApplyID)+"','"+escapeSql(DataConvert.toString(json.getString("ap_no")))+"','"+escapeSql(DataConvert.toString(json.getString("ruleno")))+"','"+sdate+"','01')";
										System.out.println("模糊匹配结果插入："+sql);
										Sqlca.executeSQL(sql);
									}
								}else{
									System.out.println("模糊匹配接口请求状态异常。。。");
								}
							}
						}
					}else{
						System.out.println(sApplyID+"==============模糊匹配数据查询失败");
					}
				}
				// Written whether the switch was off, matching failed or rows were inserted; the
				// call outcome is then recorded for node 007 only.
				String sSql = "update aheadwill_info set relevanceThree_007='"+escapeSql(sResult)+"' where serialno='"+escapeSql(sApplyID)+"' ";
				Sqlca.executeSQL(sSql);
				
				//记录调用结果
				CallDSDEUtils.updateCallDSDE(Sqlca,sApplyID,result.getENGINE_NODE(),retcode,result.getRETMSG(),result.getCALL_BACK_PROGRAM());
								
			}else if(!"".equals(sResult) && "008".equals(sCurrentNode)){//008 ，信用报告
				String sSql = "update aheadwill_info set relevanceCredit_008='"+escapeSql(sResult)+"' where serialno='"+escapeSql(sApplyID)+"' ";
				Sqlca.executeSQL(sSql);
			}
			// Unlike the branch above, this runs even when sResult is empty, writing an empty
			// check result to the related persons.
			if("008".equals(sCurrentNode)){
				String sSql = " update relatedPerson_info set CreditReportCheckResult='"+escapeSql(sResult)+"' where objectno='"+escapeSql(sApplyID)+"' ";
				Sqlca.executeSQL(sSql);
			}
			// D can arrive from any node, including ones that updated no column above.
			if("D".equals(sResult)){
				//决策结果为D时，回退申请状态并通知销售
				String sSql = "update aheadwill_info set Flag='06',QueryFlag='02',SaleReachFlag='02',attribute0='02',Attribute1='02',chargelotflag='02' where serialno='"+escapeSql(sApplyID)+"' ";
				Sqlca.executeSQL(sSql);
				sendMail(sApplyID, Sqlca);
			}
			// Commits the column updates, match rows and flag reset together. sendMail swallows
			// its own errors, so a mail failure does not block this.
			Sqlca.conn.commit();
		}else{//记录调用结果
			// Failure codes change no application table here and are not committed by this method.
			CallDSDEUtils.updateCallDSDE(Sqlca,sApplyID,result.getENGINE_NODE(),retcode,result.getRETMSG(),result.getCALL_BACK_PROGRAM());
		}
		
		// The acknowledgement is SUC000 even when the engine returned a failure code.
		response.constantsList.put("code", "SUC000");
		response.constantsList.put("msg", "处理成功");
		
		return response;
	}
	
	/**
	 * Runs the rule-set check bizlet for node 008 in MSG mode. A return of P is logged as success
	 * and anything else as abnormal; an exception is recorded against node 008 and not rethrown.
	 */
	public void queryReport(String srialno,Transaction Sqlca){
		try{
			Bizlet bizlet = new RuleSetCheckDesicion();
			bizlet.setAttribute("SerialNo", srialno);
			bizlet.setAttribute("InvkeType", "MSG");
			bizlet.setAttribute("Node", "008");
			String sReturn = (String)bizlet.run(Sqlca);
			if(sReturn!=null && "P".equals(sReturn)){
				System.out.println("关联人第三方数据判断008的调用成功: sApplyID:"+srialno);
			}else{
				System.out.println("关联人第三方数据判断008的调用异常: sApplyID:"+srialno);
			}
		} catch (Exception e){
			CallDSDEUtils.updateCallDSDE(Sqlca,srialno,"008","","调用发生异常","com.seldetia.service.RuleCallBackService");
			System.out.println("第三方数据判断的调用异常: sApplyID:"+srialno);
			e.printStackTrace();      
		}
	}
	
	public void sendMail(String serialno,Transaction Sqlca){
		String sender = "";//发件地址
		String senderpassword = "";//发件密码
		try{
			String sqlstr = "select sender,copied,senderpassword from mail_config where serialno='RL20160908000001'";
			ASResultSet rs = Sqlca.getASResultSet(sqlstr);
			// With no config row, sender and password stay empty and are still passed to
			// MailSender.
			if(rs.next()){
				sender = DataConvert.toString(rs.getString("sender"));
				senderpassword = DataConvert.toString(rs.getString("senderpassword"));
			}
			rs.close();
			
			// The scalar subquery gives the email of the sales manager whose serialNo matches the
			// application's operateuserid.
			String sqlstr2 = "select (select companyemil from SALE_MANAGER where serialNo=ai.operateuserid ) SaleEmall,ai.customername,ai.certid from aheadwill_info ai where ai.serialno = '"+escapeSql(serialno)+"' ";
			ASResultSet rs1 = Sqlca.getASResultSet(sqlstr2);
			String ToAddress = "";
			String customername = "";
			String certid = "";
			if(rs1.next()){
				ToAddress = DataConvert.toString(rs1.getString("SaleEmall"));
				customername = DataConvert.toString(rs1.getString("customername"));//姓名
				certid = DataConvert.toString(rs1.getString("certid")); //证件号码
			}
			rs1.close();
			
			HashMap param = new HashMap();
			param.put("Subject", "客户："+customername+"结果通知"); // 邮件主题
			param.put("Description", "客户："+customername+",证件号码："+certid+", 申请未通过，详情请前往系统查看。<br>"); // 邮件内容
			param.put("ToAddress", ToAddress); // 收件人地址
			param.put("FromAddress", sender); // 发件人邮箱
			param.put("PassWord", senderpassword); // 密码
			
			// Mail is sent only when a recipient address was found; a missing application row or
			// manager email sends nothing.
			if(!"".equals(DataConvert.toString((String)param.get("ToAddress")))){
				MailSender mail = new MailSender(param);
				//调用
				mail.mailSend();
			}
		}catch(Exception e){
			// Every error is only printed, so the caller continues as if the mail had been sent.
			e.printStackTrace();
		}
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubling single quotes lets a value sit inside a quoted SQL literal, for example O'Neil
		// becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
