/*
 * Recomputes product preference for an application and holds the scoring-card steps used around
 * that computation. againProductPreferredList deletes the application's business_result rows,
 * commits, and reruns BankeProductEngine with the parsed request JSON. calcScore uses the
 * customer_info remark to choose between calling the scoring service again, reading a stored
 * result, and succeeding by default. ImportScordCard calls the scoring service and rewrites the
 * scorecard_consule record. insertNoticeMessage updates the application flags and queues at most
 * one rejection notice per application. The scoring helpers work on the Transaction they are
 * given, while calcScore opens and closes its own.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.SqlObject;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.product.optengine.BankeProductEngine;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

//银客重新计算产品优选控制器 
@Controller
public class BankeReCalcProductEngineController {
	
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	@RequestMapping(value="/againProductPreferredList",method = { RequestMethod.POST })
	@ResponseBody
	//删除原有产品优选结果后，交由BankeProductEngine重新计算
	public Map<String, Object> againProductPreferredList(HttpServletRequest request) throws Exception {
		Transaction sqlca = null;
		Map rm = new HashMap();
		try {
			sqlca = StringTools.getSqlca();
			
			//读取请求流并转换为JSON 
			JSONObject jsonobj = new JSONObject(JsonUtils.readJSONString(request));
			
			System.out.println(DateTools.getCurrentOSTime()+"进入BankeReCalcProductEngineController:"+jsonobj);
			// getString throws when the key is absent; the catch below only prints the error, so
			// the caller then gets an empty map.
			String applySerialNo = DataConvert.toString(jsonobj.getString("applySerialNO"));
			if("".equals(applySerialNo)){
				rm.put("RetCode", "F00001");
				rm.put("RetMsg", "半刻申请编号为空");
				return rm;
			}
			
			if (!"".equals(applySerialNo)) {
				PreparedStatement delSt = sqlca.conn.prepareStatement("delete business_result br where br.applyserialno = ?");
				try {
					delSt.setString(1, applySerialNo);
					delSt.executeUpdate();
				} finally {
					delSt.close();
				}
				// The delete is committed on its own, so it stays even if the engine call then
				// fails.
				sqlca.conn.commit();
				// The engine's map replaces rm. It receives the JSON already read from the body
				// instead of the null used by the plain query endpoint.
				rm = new BankeProductEngine().productEngine(request, jsonobj);

			} else {
				rm.put("RetCode", "F00001");
				rm.put("RetMsg", "申请编号为空，不能重新计算");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println(DateTools.getCurrentOSTime()+"结束BankeReCalcProductEngineController:"+rm);
		return rm;
	}
	
	//计算评分
	@SuppressWarnings({ "resource", "unused" })
	public String calcScore(JSONObject resultJSON, JSONObject bankeData, String serialNO) {
		Transaction sqlca = null;
		String result ="fail";
		PreparedStatement st=null;
		ResultSet rs = null;
		try {
			sqlca = StringTools.getSqlca();
			String creditType = "";//用信类型
			String custId = "";//客户身份证
			String remark = "";//客户标记
			String customerId = "";//客户ID
			String customerName = "";//客户名称
			String LRSCOReport = "";//报告编号
			String orgid = "";//机构编号
			// Only five keys are taken. JSON null values are skipped and absent keys leave the
			// field as "".
			Iterator it = resultJSON.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				if (JSONObject.NULL.equals(resultJSON.get(key))) {
					continue;
				}
				if ("customerType".equals(key)) {
					creditType = DataConvert.toString(resultJSON.getString(key));
				} else if ("customerName".equals(key)){
					customerName = DataConvert.toString(resultJSON.getString(key));
				}else if ("certId".equals(key)){
					custId = DataConvert.toString(resultJSON.getString(key));
				}else if ("reportNo".equals(key)){
					LRSCOReport = DataConvert.toString(resultJSON.getString(key));
				}else if ("orgId".equals(key)){
					orgid = DataConvert.toString(resultJSON.getString(key));
				}
			}
			
			// When no customer matches both certificate number and name, nothing below runs and
			// the result stays "fail".
			String sql = "select remark,customerid from customer_info where certId=? and customerName=?";
			st = sqlca.conn.prepareStatement(sql);  
			st.setString(1, custId);
			st.setString(2, customerName);
			rs = st.executeQuery();
			if(rs.next()){
				remark = DataConvert.toString(rs.getString("remark"));
				customerId = DataConvert.toString(rs.getString("customerid"));
				// Any type beginning with "020", such as "020xx", is reduced to "020" before
				// scoring.
				if(creditType.startsWith("020")){
					creditType = "020";
				}
				if("1".equals(remark)){//客户类型是否改变
					//改变了则重新走评分
					try{
						//需要等评分
						result = ImportScordCard(sqlca, creditType, custId, customerName, LRSCOReport, null, serialNO, "5", "2", orgid,bankeData);
						// Marking remark '2' makes later calls read the stored result instead of
						// scoring again. If ImportScordCard throws, this update is skipped and
						// remark stays '1'.
						String clientTypeUpdate= " update customer_info set remark = '2' where customerid = '"+customerId+"' ";
						sqlca.executeSQL(clientTypeUpdate);
						System.out.println("产品优选改变客户类型重新调用评分["+serialNO+"]["+customerName+"]["+result+"]");
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if("2".equals(remark)){//已重新评分
					//查询评分结果
					try{
						// Reads the isok value stored by ImportScordCard; any value other than
						// "true" gives "false".
						String isok = DataConvert.toString(sqlca.getString(new SqlObject(" select sc.isok from scorecard_consule sc where sc.applyserialno = :ApplySerialNo").setParameter("ApplySerialNo", serialNO)));
						System.out.println("产品优选改变客户类型已评分["+serialNO+"]["+customerName+"]查询评分结果为["+isok+"]");

						if("true".equals(isok)){
							result ="successed";
						}else{
							result="false";
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{//正常重新计算流程 默认成功
					result ="successed";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				try {
					if(rs!=null){
						rs.close();
					}
					if(rs!=null){
						st.close();
					}
					if (sqlca != null) {
						sqlca.disConnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// Returns "fail", "successed", "false", or the message returned by ImportScordCard.
		return result;
	}
	
	//调用评分卡系统获取评分结果
	public String ImportScordCard(Transaction sqlca, String creditType, String custId, String customerName, String LRSCOReport, String score, String serialNO,
			String defaultID, String defaultType, String orgid,JSONObject bankeData) throws Exception {
		String url = EnvTools.getProperty("DSPS_URL");
		String result ="fail";
		// With auto-commit off, the delete, the insert and any notice updates stay pending until
		// the commit in the finally block.
		sqlca.conn.setAutoCommit(false);
		HttpClientUtils httpClientUtils = null;
		JSONObject scoreCard = null;
		JSONObject params = null;
		String message="";
		String returnCode="";
		// 评分调用流程
		try {
			params = new JSONObject();
			params.put("CHANNEL", "DISP");
			params.put("CUSTOMERNAME", customerName);
			params.put("APPLYID", serialNO);
			params.put("CERTID", custId);
			params.put("REPORTNO", LRSCOReport);
			params.put("PRODUCTID", "1019999");
			params.put("ORGID", orgid);
			params.put("TYPEID", "1");
			String cusType = "010";
			// "020" (as calcScore passes it) gives "060", while "010" gives "010", because the
			// test asks whether "020" starts with the given type.
			if(!"020".startsWith(creditType)){
				cusType = "010";
			}else{
				cusType = "060";
			}
			params.put("CUSTOMERTYPE", cusType);
			params.put("STAGE", "0");
			httpClientUtils = new HttpClientUtils();
			scoreCard = httpClientUtils.doPost(url+"DSPS_S_001", params.toString());
			//删除原有评分记录
			String deleteSQL = "delete scorecard_consule where applyserialno = :ApplySerialNo";
			// The old record is removed before the response is examined, so a failure code also
			// leaves no scorecard_consule row once the commit runs.
			sqlca.executeSQL(new SqlObject(deleteSQL).setParameter("ApplySerialNo", serialNO));
			returnCode = DataConvert.toString(scoreCard.getString("RETCODE"));
			if (scoreCard != null && returnCode.equals("SUC000")) {
				String isok = scoreCard.getString("ISOK");
				String scoreLevel = scoreCard.getString("SCORELEVEL");
				String modelScore = scoreCard.getString("CALCULATETIME");
				String serialno = scoreCard.getString("SERIALNO");
				String isSmall = scoreCard.getString("ISSMALL");
				if(isok.equals("false")){
					message ="false";
					insertNoticeMessage(sqlca, custId, customerName, serialNO,"2");//通知
				}else{
					//成功流程
					message ="successed";
				}
				//入库
				// 生成评分记录流水号
				String SerialNo = DBFunction.getSerialNo("scorecard_consule", "SerialNo", sqlca);
				// CALCULATETIME is stored as CONSULETIME, SCORELEVEL fills both SCORELEVEL and
				// FINALSCORELEVEL, and the response's SERIALNO becomes defaultserialno.
				String sqlScorecard = "insert into scorecard_consule (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, CONSULETIME, SCORE, CONSULEUSER,CUSTOMERTYPE, APPLYSERIALNO, "
						+ "SCORELEVEL, REPORTNO, FINALSCORELEVEL,isok,defaultserialno,isSmall)values (:SerialNo, :CustomerName, 'Ind01', "
								+ ":CertID, :ConsuleTime, '', 'system', :CustomerType, "
										+ ":ApplySerialNo, :ScoreLevel, :ReportNo, :ScoreLevel, :IsOk, :DefaultSerialNo, :IsSmall)"; // FINALSCORELEVEL
				sqlca.executeSQL(new SqlObject(sqlScorecard).setParameter("SerialNo", SerialNo).setParameter("CustomerName", customerName)
						.setParameter("CertID", custId).setParameter("ConsuleTime", modelScore).setParameter("CustomerType", cusType)
						.setParameter("ApplySerialNo", serialNO).setParameter("ScoreLevel", scoreLevel).setParameter("ReportNo", LRSCOReport)
						.setParameter("IsOk", isok).setParameter("DefaultSerialNo", serialno).setParameter("IsSmall", isSmall));
			} else if (scoreCard != null && !returnCode.equals("SUC000")) {
				String status = "";
				// For codes starting with "F" the service's RETMSG becomes the message. F00005
				// also sets a status, which sends a notice instead of a mail; every other code is
				// mailed with its message.
				if (returnCode.startsWith("F")) {
					message = DataConvert.toString(scoreCard.getString("RETMSG"));
					if("F00005".equals(returnCode)){
						status = "6";
						message = "有不通过评分记录，此次不予评分";
					}
				}
				if(!"".equals(status)){
					insertNoticeMessage(sqlca, custId, customerName, serialNO,"2");
				}else{
					DspcConstants.sendMail(serialNO,message);
				}
			} else {
				message="调用评分系统异常，请联系系统管理员";
				DspcConstants.sendMail(serialNO,message);
			}
		} catch (Exception e) {
			// Work is rolled back and the error is rethrown with only its message; the commit in
			// finally still runs afterwards.
			sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			sqlca.conn.commit();
		}
		return message;
	}
	
	public void insertNoticeMessage(Transaction sqlca,String custId, String customerName, String serialNO,String status) throws Exception{
		// A result of "1" means a notice containing the product-result text already exists for
		// this application.
		String strSql = " select 1 from  notice_message n where n.sendmessages like '%推荐产品结果%' and n.applyserilano = :ApplySerialNo ";
		String count = sqlca.getString(new SqlObject(strSql).setParameter("ApplySerialNo", serialNO));
		// The flag update runs on every call, whether or not a notice is then queued.
		String updSql = " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= :ApplySerialNo ";
		sqlca.executeSQL(new SqlObject(updSql).setParameter("ApplySerialNo", serialNO));
		if(!"1".equals(count)){//尚未发送过推荐产品结果通知
			//更新接入记录至拒绝状态
			LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
			// Records loan status 90 before the notice is registered, and both use the caller's
			// Transaction.
			loanStatusChangeService.insertLoanStatusChange(sqlca,serialNO,DspcConstants.LOAN_STATUS_90,"综合评分不通过", DateTools.getCurrentTime());
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("APPLYSERILANO", serialNO);
			resultJSON.put("TITLE", "[客户:"+customerName+"]综合初评不通过");
			resultJSON.put("RESULTTYPE", "30");
			resultJSON.put("DETAIL", "很抱歉地通知，经初步评估，您推荐的客户[客户名称："+customerName+"，证件号码："+custId+"]，暂不符合准入条件。");
			System.out.println("评分无法满足最低要求："+resultJSON.toString());
			//登记通知消息
			String noticeURL = EnvTools.getProperty("DISP_URL") + "loanResultBack";
			NoticeMessageService service = new NoticeMessageService();
			service.insertNoticeMessage(sqlca,new NoticeMessages("DISP", noticeURL, resultJSON.toString(), "0", DateTools.getCurrentTime(sqlca), "0", "", DateTools.getCurrentTime(sqlca),serialNO,status));
		}else{
			System.out.println("[客户:"+customerName+"]推荐产品结果身份证["+custId+"]申请编号["+serialNO+"]产品优选更改客户类型后评分不通过");
		}
	}
}
