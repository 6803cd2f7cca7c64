/*
 * Runs as a timer job that pushes selected credit authorizations to a DSPC service over HTTP.
 * runOP first calls ElectronicCreditAuthorization, which reads a batch size and a retry limit from
 * code_library, selects matching apply numbers from credit_authorization and posts each one to the
 * AutomatiCreditQuery endpoint. It then calls QueryPhaseNo0052, which posts one empty JSON request
 * to QueryAccompanyQueryStatus.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.HttpClientController;

import java.sql.Connection;

import org.json.JSONObject;

public class ElectronicCreditAuthorizationTask extends TimerDSPC {
    @Override
    public String runOP(Connection conn) throws Exception {
        ElectronicCreditAuthorization(conn);
        QueryPhaseNo0052();
    	return "";
    }
    
    public String ElectronicCreditAuthorization(Connection conn) throws Exception {
        String sApplyNo = "";//申请编号
        String sIsCreditFlag = "";//电子授权标识
        String sProfessional = "";//从业类型
        String sStartTime = "";//开始时间
        String sEndTime = "";//借款结束时间
        JSONObject jsonObject = null;
        sStartTime = DateTools.getCurrentOSSTime();
        jsonObject = new JSONObject();
        HttpClientController client = new HttpClientController();
   		String scoreUrl = DSPCTools.getProperty("DSPCPATH").trim() + "AutomatiCreditQuery";//自动提交征信入口
   		//自动提交征信处理户数及最大失败次数
   		Transaction  Sqlca  = new Transaction(conn);
   		String itemno = DataConvert.toString(Sqlca.getString("select itemno FROM code_library WHERE CODENO='ElectronicCreditAuthorization'  and  isinuse='1'"));//默认自动提交征信户数
   		String attribute1 = DataConvert.toString(Sqlca.getString("select c.ATTRIBUTE1  FROM code_library  c WHERE CODENO='ElectronicCreditAuthorization'    and  isinuse='1'"));//自动提交征信最大失败次数(默认)
        // Both code_library values are spliced in as text: with itemno "11" and ATTRIBUTE1 "3",
        // rownum<11 caps the batch at 10 rows and only rows with RETRYCOUNT below 3 qualify.
        String sSql = "select applyno from  credit_authorization   where  AutomaticSubmissionMethod='0'  and  RETRYCOUNT<"+attribute1+"  and rownum<"+itemno+" order by applyno";
        System.out.println("sSql:"+sSql);
        ASResultSet dbSet = Sqlca.getASResultSet(sSql);
        while(dbSet.next()){
        	sApplyNo = DataConvert.toString(dbSet.getString("applyno"));
        	System.out.println(sStartTime+"|"+sApplyNo+"|开始自动提交征信查询！");
   	        long brset22222 = System.currentTimeMillis();
   			// One JSONObject is reused, so each put replaces SerialNo and every post carries only
   			// the current apply number.
   			jsonObject.put("SerialNo", sApplyNo);
   			client.doPost(scoreUrl,jsonObject.toString());	
   			System.out.println(DateTools.getCurrentOSSTime()+"|"+sApplyNo+"|结束自动提交征信查询！");
   			long brset33333 = System.currentTimeMillis();
   			// Elapsed milliseconds become seconds, e.g. 1500 ms gives 1.5; the Start value logged
   			// below stays the batch start taken before the loop, not this row's start.
   			float excTime = (float)(brset33333 - brset22222)/1000;
   			String StartTime = sStartTime;
   	        System.out.println("申请编号："+sApplyNo+"|Start:"+StartTime+"|end:"+DateTools.getCurrentOSSTime()+"|自动提交征信查询共耗时："+excTime+"秒");
        }
        dbSet.close();
       
    	return "";
    }
    public String QueryPhaseNo0052() throws Exception {
        String sStartTime = "";//开始时间
        sStartTime = DateTools.getCurrentOSSTime();
        long startTime = System.currentTimeMillis();
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        HttpClientController client = new HttpClientController();
   		String scoreUrl = DSPCTools.getProperty("DSPCPATH").trim() + "QueryAccompanyQueryStatus";
        // Posts "{}", since nothing is put into the object.
        client.doPost(scoreUrl,jsonObject.toString());	
    	return "";
    }
}
