/*
 * Handles one incoming ESB request. It reads the service code and scene from the request and looks
 * up the configured transaction. It then creates that transaction's handler by reflection, runs
 * it, and patches the reply heads with this side's serial and the caller's business number. After
 * that it optionally writes rows to TRANS_MID_LOG and TRANSACTION_LOG and stores a flattened copy
 * of the request body. doService sets sSerialNo, BIZ_SEQ_NO and esbTransaction, which the log
 * helpers then read, so the helpers depend on running after it. Errors are turned into failure
 * replies with status F rather than thrown.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.AtomData;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

/**
 * Request state lives in these instance fields between doService and the log helpers, so one
 * instance should handle one request at a time.
 */
public class ServiceFacede {
	public String sSerialNo = "";
	/**
	 * Chosen per request in doService; updateLOG reads its DESCRIBE constant, so it must be set
	 * before the log helpers run.
	 */
	ESBTransaction esbTransaction = null;
	//获取报文中的业务流水号
	public String BIZ_SEQ_NO = "";
	
	/**
	 * These fields serve only the code_library lookup in doService; tmpPara holds its SQL and the
	 * finally block closes the statement and result set.
	 */
	PreparedStatement psSelectsql = null;
	ResultSet rs = null;
	String tmpPara= "";
	/**
	 * Set by updateLOG from the system business date on each call.
	 */
	String curdeductdate = "";
	
	//ESB请求统一处理方法
	public CompositeData doService(CompositeData reqCompositeData) throws Exception{
		// If an exception occurs before any transaction is found, this empty object is what the
		// outer catch returns.
		CompositeData resCompositeData=new CompositeData();
		Transaction sqlca = null;
		// Reset so the outer catch can tell whether a transaction was found for this request,
		// instead of seeing the one left from the previous call.
		esbTransaction = null;
		try {
			// The connection opened here is released by disConnect on both the normal and the
			// exception path.
			sqlca = StringTools.getSqlca();
			// This serial is written back as CONSUMER_SEQ_NO in the reply and keys both log
			// tables; if it stays empty, the mid log is skipped.
			sSerialNo = ESBTransaction.getBZSerialNo(sqlca.conn);
			if(sSerialNo==null) sSerialNo = "";
			String serviceCode=(String) ESBInstance.getValue(reqCompositeData,"SERVICE_CODE");
			String serviceScene=(String) ESBInstance.getValue(reqCompositeData,"SERVICE_SCENE");
			BIZ_SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(reqCompositeData,"BIZ_SEQ_NO"));
			if(BIZ_SEQ_NO==null) BIZ_SEQ_NO = "";
			// Putting the literal first in "".equals means a null code does not throw before the
			// null checks run.
			if ("".equals(serviceCode)||serviceCode==null||"".equals(serviceScene)||serviceScene==null){
				esbTransaction = OCIConfig.getTransactionByCode("1000000");	
				// Cleared so that only the keys set here reach the error reply built from the
				// 1000000 transaction.
				esbTransaction.constantsList.clear();
				System.out.print("ESB请求中的SERVICE_CODE代码为空！");
				esbTransaction.constantsList.put("SERVICE_CODE",serviceCode);
				esbTransaction.constantsList.put("SERVICE_SCENE",serviceScene);
				esbTransaction.constantsList.put("RET_STATUS", "F");
				esbTransaction.constantsList.put("RET_CODE", "101");
				esbTransaction.constantsList.put("RET_MSG", "请求中的SERVICE_CODE代码为空");
				resCompositeData = esbTransaction.getResponseCompositeData(null, sqlca.conn);
			}else{
				// A null result means no configured transaction matches this code and scene pair.
				esbTransaction = OCIConfig.getESBTransaction(serviceCode,serviceScene);
				if (esbTransaction == null) {
					//服务代码不存在，错误处理
					esbTransaction = OCIConfig.getTransactionByCode("1000000");	
					esbTransaction.constantsList.clear();
					esbTransaction.constantsList.put("SERVICE_CODE",serviceCode);
					esbTransaction.constantsList.put("SERVICE_SCENE",serviceScene);
					esbTransaction.constantsList.put("RET_STATUS", "F");
					// For example, code S01 with scene 02 gives RET_CODE "100@S01" and RET_MSG
					// "未找到服务代码@S01@02".
					esbTransaction.constantsList.put("RET_CODE", "100"+"@"+serviceCode);
					esbTransaction.constantsList.put("RET_MSG", "未找到服务代码"+"@"+serviceCode+"@"+serviceScene);
					resCompositeData = esbTransaction.getResponseCompositeData(null, sqlca.conn);
				}else{
					// Cleared so the handler sees only this request's SERVICE_CODE, SERVICE_SCENE
					// and BIZ_SEQ_NO.
					esbTransaction.constantsList.clear();
					esbTransaction.constantsList.put("SERVICE_CODE",serviceCode);
					esbTransaction.constantsList.put("SERVICE_SCENE",serviceScene);
					// The handler is created by reflection on every request. Its class must
					// implement IExecuteUnit and have a no-arg constructor. A failure here falls
					// to the outer catch, not the inner one.
					IExecuteUnit iExecuteUnit = (IExecuteUnit) Class.forName(esbTransaction.getClassName()).newInstance();
					try{
						//在constantsList添加业务流水号BIZ_SEQ_NO
						esbTransaction.constantsList.put("BIZ_SEQ_NO",BIZ_SEQ_NO);
						resCompositeData = iExecuteUnit.execute(reqCompositeData,esbTransaction,sqlca);
						//将响应报文中的"CONSUMER_SEQ_NO"重新赋值为计算之前的sSerialNo
						resCompositeData.getStruct("SYS_HEAD").getField("CONSUMER_SEQ_NO").setValue(sSerialNo);
						// If the handler's reply lacks either head or field, the exception lands
						// in the inner catch below and the reply becomes a 9999 failure.
						resCompositeData.getStruct("APP_HEAD").getField("BIZ_SEQ_NO").setValue(BIZ_SEQ_NO);
					}catch (Exception e) {
						e.printStackTrace();
						// The keys set before the call stay in constantsList, so the failure reply
						// still carries the code, scene and BIZ_SEQ_NO; for example, an exception
						// with message "x" gives RET_MSG "错误x".
						esbTransaction.constantsList.put("RET_STATUS", "F");
						esbTransaction.constantsList.put("RET_CODE", "9999");
						esbTransaction.constantsList.put("RET_MSG", "错误"+e.getMessage());
						resCompositeData = esbTransaction.getResponseCompositeData(null, sqlca.conn);
					}
				}
			}
			// The insert must come first, because the update finds the row by RCPM_SEQ_NO, which
			// is sSerialNo.
			if("Y".equals(esbTransaction.getRcFlag())&&!("".equals(sSerialNo))){
				// The mid log takes caller details from the request head and the result message
				// from the reply head.
				insertMidLog(sqlca.conn,reqCompositeData.getStruct("SYS_HEAD"));
				updateMidLog(sqlca.conn,resCompositeData.getStruct("SYS_HEAD"));
			}
					
			
			// The config value is compared as the string "true".
			if("true".equals(OCIConfig.isServiceDbLog())){
				// Both calls work on one TRANSACTION_LOG row keyed by sSerialNo, and they run even
				// when sSerialNo is empty.
				insertLOG(sqlca.conn, reqCompositeData.getStruct("SYS_HEAD"));
				updateLOG(sqlca.conn, resCompositeData.getStruct("SYS_HEAD"));
				//插入业务日志记录
				try{
					// Only the existence of a matching row matters: it turns on body logging for
					// that code and scene.
					tmpPara= "select 1 from code_library cl where cl.codeno = 'AnaylsedTransCode' and cl.isinuse = '1' and cl.attribute1 = '1' and cl.itemno = ?";
					psSelectsql = sqlca.conn.prepareStatement(tmpPara);
					// itemno uses the same code@scene form that insertLOG stores in SERVICE_CODE.
					psSelectsql.setString(1,serviceCode+"@"+serviceScene);
					rs = psSelectsql.executeQuery();
					if(rs.next()){
						InsertLogForBusiness(sqlca.conn,reqCompositeData);
					}
				}catch(Exception e){
					// Failures in business logging are printed and swallowed, so they change
					// neither the reply nor the commit below.
					e.printStackTrace();
				}finally{
					if (rs != null) rs.close();
					if (psSelectsql != null) psSelectsql.close();
				}
				// Commits only when DB logging is on.
				sqlca.conn.commit();
			}
			if(sqlca!=null){
				sqlca.disConnect();
			}
			return resCompositeData;
		} catch (Exception e) {
			// Log writes and the commit are skipped on this path. If no transaction was chosen,
			// the empty reply from the start is returned.
			if(esbTransaction!=null){
				esbTransaction.constantsList.put("RET_STATUS", "F");
				esbTransaction.constantsList.put("RET_CODE", "9999");
				esbTransaction.constantsList.put("RET_MSG", "错误"+e.getMessage());
				try{
					// Building the reply needs the connection. If it fails, the error is printed
					// and the reply held so far is returned.
					if(sqlca!=null) resCompositeData = esbTransaction.getResponseCompositeData(null, sqlca.conn);
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			if(sqlca!=null){
				sqlca.disConnect();
			}
			e.printStackTrace();
			return resCompositeData;
		}
	}
	
	/**
	 * Writes the request side of a TRANS_MID_LOG row: USERID comes from CONSUMER_ID, and the scene
	 * goes to the column spelled SERVICE_SENCE.
	 */
	public void insertMidLog(Connection conn,CompositeData sysCompositeData) throws Exception{
		PreparedStatement psLOG = null;
		// RET_MSG starts empty and is filled by updateMidLog.
		String insertLOGsql = "insert into TRANS_MID_LOG (RCPM_SEQ_NO,"
				+ "BIZ_SEQ_NO,"
				+ "USERID,SERVICE_CODE, "
				+ "SERVICE_SENCE,"
				+ "TRANS_DATE,"
				+ "RET_MSG,"
				+ "CONSUMER_SEQ_NO) "
				+ "values(?,?,?,?,?,?,?,?)";
		
		psLOG = conn.prepareStatement(insertLOGsql);
		psLOG.setString(1,sSerialNo);
		psLOG.setString(2,BIZ_SEQ_NO);
		psLOG.setString(3,(String) ESBInstance.getValue(sysCompositeData,"CONSUMER_ID"));
		psLOG.setString(4,(String) ESBInstance.getValue(sysCompositeData,"SERVICE_CODE"));
		psLOG.setString(5,(String) ESBInstance.getValue(sysCompositeData,"SERVICE_SCENE"));
		psLOG.setString(6,(String) ESBInstance.getValue(sysCompositeData,"TRAN_DATE"));
		psLOG.setString(7,"");
		psLOG.setString(8,(String) ESBInstance.getValue(sysCompositeData,"CONSUMER_SEQ_NO"));
		psLOG.executeUpdate();
		psLOG.close();
	}
	
	/**
	 * Finds the row by sSerialNo; if insertMidLog did not write it, the update changes zero rows
	 * without error.
	 */
	public void updateMidLog(Connection conn,CompositeData sysCompositeData) throws Exception{
		PreparedStatement psLOG = null;
		String updateLOGsql = "update TRANS_MID_LOG set RET_MSG=? where RCPM_SEQ_NO = ?";
		psLOG = conn.prepareStatement(updateLOGsql);
		psLOG.setString(1,(String) ESBInstance.getValue(sysCompositeData,"RET_MSG"));
		psLOG.setString(2,sSerialNo);
		psLOG.executeUpdate();
		psLOG.close();
	}
	
	/**
	 * Creates the TRANSACTION_LOG row that updateLOG and InsertLogForBusiness later change.
	 * SERVICE_CODE stores code@scene, such as S01@02, ReceiveSystem is fixed to FROM_ESB, and
	 * Remark takes FILE_PATH.
	 */
	public void insertLOG(Connection conn,CompositeData sysCompositeData) throws Exception{
		PreparedStatement psLOG = null;
		// CONSUMER_SEQ_NO holds this side's serial, while SEQ_NO holds the caller's
		// CONSUMER_SEQ_NO.
		String insertLOGsql = "insert into TRANSACTION_LOG ("
				+ "CONSUMER_SEQ_NO,"
				+ "SERVICE_CODE,"
				+ "TRAN_DATE,"
				+ "TRAN_TIMESTAMP, "
				+ "ReceiveSystem,"
				+ "SEQ_NO,"
				+ "Remark,"
				+ "BIZ_SEQ_NO) "
				+ "values(?,?,?,?,?,?,?,?)";
		psLOG = conn.prepareStatement(insertLOGsql);
		psLOG.setString(1,sSerialNo);
		psLOG.setString(2,(String) ESBInstance.getValue(sysCompositeData,"SERVICE_CODE")+"@"+(String) ESBInstance.getValue(sysCompositeData,"SERVICE_SCENE"));
		psLOG.setString(3,(String) ESBInstance.getValue(sysCompositeData,"TRAN_DATE"));
		psLOG.setString(4,(String) ESBInstance.getValue(sysCompositeData,"TRAN_TIMESTAMP"));
		psLOG.setString(5,"FROM_ESB");
		psLOG.setString(6,(String) ESBInstance.getValue(sysCompositeData,"CONSUMER_SEQ_NO"));
		psLOG.setString(7,(String) ESBInstance.getValue(sysCompositeData,"FILE_PATH"));
		psLOG.setString(8,BIZ_SEQ_NO);
		psLOG.executeUpdate();
		psLOG.close();
	}
	
	/**
	 * A null head writes a timeout row with status F. CURRENTDATE is the business date from
	 * SystemConfig, not the clock.
	 */
	public void updateLOG(Connection conn,CompositeData sysCompositeData) throws Exception{
		PreparedStatement psLOG = null;
		curdeductdate = SystemConfig.getBusinessDate(conn);
		String updateLOGsql = "update TRANSACTION_LOG set RES_TRAN_DATE=?,RES_TRAN_TIMESTAMP=?,RET_STATUS=?,RET_CODE=?,RET_MSG=?,DESCRIBE=?,CURRENTDATE=? where CONSUMER_SEQ_NO = ?";
		psLOG = conn.prepareStatement(updateLOGsql);
		if(sysCompositeData==null){
			psLOG.setString(1,"");
			psLOG.setString(2,"");
			psLOG.setString(3,"F");
			psLOG.setString(4,"");
			psLOG.setString(5,"连接响应超时！");
			psLOG.setString(6,"");
			psLOG.setString(7,curdeductdate);
			psLOG.setString(8,sSerialNo);
		}else{
			psLOG.setString(1,(String) ESBInstance.getValue(sysCompositeData,"TRAN_DATE"));
			psLOG.setString(2,(String) ESBInstance.getValue(sysCompositeData,"TRAN_TIMESTAMP"));
			psLOG.setString(3,(String) ESBInstance.getValue(sysCompositeData,"RET_STATUS"));
			psLOG.setString(4,(String) ESBInstance.getValue(sysCompositeData,"RET_CODE"));
			psLOG.setString(5,(String) ESBInstance.getValue(sysCompositeData,"RET_MSG"));
			// DESCRIBE comes from the transaction's constants rather than the reply head, and is
			// null unless the handler put it there.
			psLOG.setString(6,(String) esbTransaction.constantsList.get("DESCRIBE"));
			psLOG.setString(7,curdeductdate);
			psLOG.setString(8,sSerialNo);		
		}
		psLOG.executeUpdate();
		psLOG.close();
	}
		
	
	//记录接收报文的内容，用于分析业务数据
	public void InsertLogForBusiness(Connection conn,CompositeData reqCompositeData) throws Exception{
		String reqComposStr = "";
		String sysCompositeData = "";		
		reqComposStr = AnalystCompositeData((CompositeData) ESBInstance.getValue(reqCompositeData,"BODY"));		
		//更新到数据库
		PreparedStatement psLOG = null;
		String updateLOGsql = "update TRANSACTION_LOG set INPUTPARA=? where CONSUMER_SEQ_NO = ?";
		psLOG = conn.prepareStatement(updateLOGsql);
		psLOG.setString(1,reqComposStr);
		psLOG.setString(2,sSerialNo);
		psLOG.executeUpdate();
		psLOG.close();
	}
	
	//分析字段
	public String AnalystCompositeData(CompositeData rootData) 
	{	
		String sAnalystStr = "";		
        for (Iterator i = rootData.iterator(); i.hasNext();) {  
            
            String ename = (String)i.next();  
            AtomData item = rootData.getObject(ename);   
            if (item instanceof CompositeData) { 
            	sAnalystStr = sAnalystStr + AnalystCompositeData((CompositeData) item);  
            }   
            else if (item instanceof Field) { 
            	sAnalystStr = sAnalystStr + ename +"="+rootData.getField(ename).getValue()+";";
            }   
            else if (item instanceof Array) { 
            	sAnalystStr = sAnalystStr + AnalystCompositeDataArray((Array)item); 
            }   
        } 
		
		return sAnalystStr;
	}
	
	//分析字段,此处用于数组
	public String AnalystCompositeDataArray(Array rootData) 
	{	
		String sAnalystStr = "";	
		
        for (int i= 0; i<rootData.size(); i++) {  

            AtomData item = rootData.getObject(i);   
            if (item instanceof CompositeData) { 
            	sAnalystStr = sAnalystStr + AnalystCompositeData((CompositeData) item);  
            }   
            else if (item instanceof Field) { 
            	sAnalystStr = sAnalystStr +i +"="+rootData.getField(i).getValue()+";";
            }   
            else if (item instanceof Array) { 
            	sAnalystStr = sAnalystStr + AnalystCompositeDataArray((Array)item); 
            }   
        }
        
		
		return sAnalystStr;
	}

}
