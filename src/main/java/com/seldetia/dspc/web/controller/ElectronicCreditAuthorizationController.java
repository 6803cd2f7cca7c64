/*
 * Serves two POST endpoints for credit queries. /AutomatiCreditQuery runs
 * ElectronicCreditAuthorizationService.BusinessService for the SerialNo in the body and maps the
 * returned code to an AutomaticSubmissionMethod status in credit_authorization. It also stores the
 * message, increments RETRYCOUNT and sends an email for unrecognised codes or an exception.
 * /QueryAccompanyQueryStatus takes rows with AccompanyQueryStatus '1' and sends each through
 * AutoSendWillEmailMerge.AutoSendDSPS. It records either the failure or the new status and commits
 * once. Both return an empty map.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.AutoSendWillEmailMerge;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.service.ElectronicCreditAuthorizationService;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ElectronicCreditAuthorizationController {

	@RequestMapping(value = "/AutomatiCreditQuery", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doSubmit(HttpServletRequest request)throws Exception {

		//请求参数
		JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		String sSerialNo = DataConvert.toString(JSONVAL.getString("SerialNo",jsonObject));
		// A null serial number becomes "", so the updates match applyno = '' instead of passing
		// null to escapeSql.
		if( sSerialNo==null )
			sSerialNo = "";


		System.out.println(sSerialNo+"：请求参数:"+sSerialNo);

		String sFinishDate = ""; //协议签订日期
		String sAuthorizeFlag = ""; //授权标记

		// Never filled, so callers always receive an empty JSON object; the outcome exists only in
		// the table.
		Map<String, Object> finallyRetMap = new HashMap<String, Object>();
		// Starts empty, so if BusinessService itself throws, String.valueOf turns the missing msg
		// into the text "null" in the catch-block update.
		Map<String,Object> retMap = new HashMap<String,Object>();

		Transaction Sqlca = null;
		ElectronicCreditAuthorizationService einform = new ElectronicCreditAuthorizationService();

		try {

			Sqlca = StringTools.getSqlca(); //数据库连接的获取
			long currTime = System.currentTimeMillis();
			String retst = DateTools.getCurrentOSSTime();
			//自动提交征信查询
			System.out.println(retst+"|"+sSerialNo+"|开始自动提交征信查询！");
			//已发送，提交征信的，修正状态为1
			retMap = einform.BusinessService(sSerialNo); //自动提交征信查询！
				// Code "00" sets status '1', "03" sets '3' and "04" sets '4'. Every branch stores
				// msg and adds 1 to RETRYCOUNT; for example, code "00" with retry count 2 leaves
				// status '1' and count 3.
				if("00".equals(retMap.get("code"))){  //发送成功，状态修改1
					Sqlca.executeSQL("update credit_authorization  set  AutomaticSubmissionMethod='1',"
							+ "Message='"+escapeSql(String.valueOf(retMap.get("msg")))+"',"
							+ "RETRYCOUNT=RETRYCOUNT+1   where   applyno='"+escapeSql(sSerialNo)+"'");
				} else if("03".equals(retMap.get("code"))){ //调用征信地址没有，状态修改3
					Sqlca.executeSQL("update credit_authorization  set  AutomaticSubmissionMethod='3',"
							+ "Message='"+escapeSql(String.valueOf(retMap.get("msg")))+"',"
							+ "RETRYCOUNT=RETRYCOUNT+1   where   applyno='"+escapeSql(sSerialNo)+"'");
				} else if("04".equals(retMap.get("code"))){ //授权不存在,状态直接为4
					Sqlca.executeSQL("update credit_authorization  set  AutomaticSubmissionMethod='4',"
							+ "Message='"+escapeSql(String.valueOf(retMap.get("msg")))+"',"
							+ "RETRYCOUNT=RETRYCOUNT+1   where   applyno='"+escapeSql(sSerialNo)+"'");
				}else{
					// 记录征信失败原因
					Sqlca.executeSQL("update credit_authorization  set  Message='"+escapeSql(String.valueOf(retMap.get("msg")))+"',"
							+ "RETRYCOUNT=RETRYCOUNT+1   where   applyno='"+escapeSql(sSerialNo)+"'");
					// Only this unrecognised-code branch sends an email on the normal path.
					einform.sendEmail(sSerialNo, retMap.get("msg").toString());
				}
			
				// Nothing is committed before this point, so the update and the email both happen
				// before the commit.
				Sqlca.conn.commit();
				
				System.out.println(DateTools.getCurrentOSSTime()+"|"+sSerialNo+"|结束自动提交征信查询！");
		        long endTime = System.currentTimeMillis();
		        // Elapsed milliseconds divided by 1000; for example, 1500 ms is logged as 1.5
		        // seconds.
		        float excTime = (float) (endTime - currTime) / 1000;
		        System.out.println("申请编号：" + sSerialNo+ "|Start:"+retst+"|end:"+DateTools.getCurrentOSSTime()+"|自动提交征信查询耗时："+ excTime + "秒");
		        
			
		} catch (Exception e) { //判断征信流程出现异常
			// On an exception the message update, the retry increment and the email are repeated,
			// and this update is committed on its own.
			e.printStackTrace();
	
			// 征信
			Sqlca.executeSQL("update credit_authorization  set  Message='"
					+ escapeSql(String.valueOf(retMap.get("msg"))) + "',"
					+ "RETRYCOUNT=RETRYCOUNT+1   where   applyno='"+ escapeSql(sSerialNo) + "'");
			Sqlca.conn.commit();			// 发送邮件
			einform.sendEmail(sSerialNo, String.valueOf(retMap.get("msg")));
		} finally {
			if( Sqlca != null ){
				// The connection is closed on both paths, provided it was obtained.
				Sqlca.conn.close();
			}
		}
		return finallyRetMap;
	}
	
	@RequestMapping(value = "/QueryAccompanyQueryStatus", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doQueryAccompanyQueryStatus( HttpServletRequest request )
			throws SQLException {
		String sSql = "";
		
		Transaction Sqlca = null;
		ASResultSet rs = null;

		String statTime = DateTools.getCurrentOSSTime();
		
		JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		String sSerialNo = DataConvert.toString(JSONVAL.getString("SerialNo",jsonObject));
		if( sSerialNo==null )
			sSerialNo = "";

		Map<String, Object> finallyRetMap = new HashMap<String, Object>();
		
		try {
			Sqlca = StringTools.getSqlca(); //数据库连接的获取
			// In Oracle, rownum is applied before ORDER BY, so this picks up to ten matching rows
			// and then sorts those ten.
			sSql = "select SERIALNO from  aheadwill_info   where  AccompanyQueryStatus = '1' and  rownum <= 10 order by SERIALNO ";
			rs = Sqlca.getASResultSet(sSql);
			
			while(rs.next()){
				// The SerialNo read from the body is overwritten here, so the request does not
				// decide which rows are processed.
				sSerialNo = DataConvert.toString(rs.getString("SERIALNO"));
					
				System.out.println("in doQueryAccompanyQueryStatus: " + statTime + " | " + sSerialNo +" | 开始自动提交0052陪查征信！ Start...");
				String returnStr=new AutoSendWillEmailMerge().AutoSendDSPS(Sqlca, sSerialNo);
				// The result is split on "@". A first part of "failure" marks failure, and the
				// second part is its reason; for example, "failure@timeout" stores the reason
				// timeout. Any other first part counts as success.
				String []resultInfo=returnStr.split("@");
				
				if("failure".equals(resultInfo[0])){
					String failMessage="发送邮件失败:"+resultInfo[1];
					
					// On failure AccompanyQueryStatus stays '1', so the same row is selected again
					// on the next call.
					Sqlca.executeSQL("update aheadwill_info set QueryFlag='01',"
							+ "reportstatus='2',"
							+"reportmsg='贷款审批环节陪查征信："+escapeSql(failMessage)+"' where serialno='"+escapeSql(sSerialNo)+"'");
					
					System.out.println("fail to send credit query email,贷款审批环节陪查征信,申请编号为:"+sSerialNo);
					
				}else{
					 // Status '2' takes the row out of the '1' selection on later calls.
					 Sqlca.executeSQL("update aheadwill_info set AccompanyQueryStatus = '2' where serialno='"+escapeSql(sSerialNo)+"'");
					 
					 System.out.println("succeed to send credit query email,贷款审批环节陪查征信,申请编号为:"+sSerialNo);
					 
				}
				
				System.out.println("in doQueryAccompanyQueryStatus: " +DateTools.getCurrentOSSTime()+  " | " + sSerialNo +" | 结束自动提交0052陪查征信！ End");
			}
			
			// One commit covers every row's update; an exception earlier in the loop skips this
			// commit.
			Sqlca.conn.commit();
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed before the result set, and any exception while closing is
			// ignored.
			try {
				if( Sqlca != null )
					Sqlca.conn.close();
				if( rs != null )
					rs.close();
			} catch (Exception e) {
			}
		}
		return finallyRetMap;
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubling quotes keeps the value inside the SQL literal: x'y becomes x''y. A null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}
			
	
}
