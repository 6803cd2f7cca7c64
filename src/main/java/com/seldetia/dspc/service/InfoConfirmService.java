/*
 * Starts and advances the "CBInfoConfirmFlow" confirmation workflow on a caller-supplied
 * Transaction. Starting the workflow inserts a FLOW_TASK row and a FLOW_OBJECT row at phase 0010,
 * only when no such task exists yet for the application. openInfoConfirmWorkFlow either handles
 * one application or, when objectNo is empty, scans for applications unconfirmed for two hours or
 * more. traverseLoseRelation submits phase-0030 tasks through DoSubmitAction, and sendSms queues
 * message text into MESSAGE_INFO_DSPC. openInfoConfirmWorkFlow, infoConfirm, traverseLoseRelation
 * and sendSms commit the shared connection themselves, so earlier uncommitted work on it is
 * committed too.
 */
package com.seldetia.dspc.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.DoSubmitAction;
import com.velvora.app.lending.bizlets.UpdateTaskProcessPerson;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息确认流程服务
 * */
public class InfoConfirmService {
	
	//信息确认流程启动入口
	
	public void initStartWorkFlowByFlowNo(String flowNo,String objectNo,Transaction trc) throws Exception{
		// The existence check looks only for a phase-0010 CBInfoConfirmFlow task for objectNo; the
		// flowNo argument is not used. The inserts run only when the converted result equals the
		// empty string.
		String flowData = DataConvert.toString(queryString(trc, "select PHASENO from FLOW_TASK where OBJECTNO=? and PHASENO='0010' and flowno='CBInfoConfirmFlow'", objectNo));
		if("".equals(flowData)){
			// The task row is inserted before the object row. Neither insert commits, so both
			// become durable only when the caller commits the same transaction.
			insertFlowTaskInfo(objectNo,trc);
			insertFlowObjectInfo(objectNo,trc);
		}else{
			System.out.println("当前申请流水号["+objectNo+"],已经启动或已处理不再进行启动流程!");
		}
	}
	
	/*
	 * 流程对象表插入数据，不提交事务
	 * */
	private void  insertFlowObjectInfo(String objectNo,Transaction trc) throws SQLException{
		// The object row is fixed at phase 0010 with OrgName 'OPS' and empty OrgID, UserID and
		// UserName. InputDate comes from DateTools.getCurrentTime(trc).
		String insertFlowTaskSql =" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
				" values "+
				"('CBInfoConfirmFlow',?,'0010','CBInfoConfirmFlow','CBInfoConfirmFlow','征信授权核查流程','0010','征信授权核查','','OPS','','',?) ";
		PreparedStatement pst = null;
		pst = trc.conn.prepareStatement(insertFlowTaskSql);
		pst.setString(1, objectNo);
		pst.setString(2, DateTools.getCurrentTime(trc));
		pst.execute();
		pst.close();
	}
	
	/*
	 * 流程待办表插入数据
	 * */
	private void insertFlowTaskInfo(String flowNo,Transaction trc) throws Exception{
		// The value received here is the application serial passed as objectNo, and it is bound to
		// ObjectNo. The task serial comes from DBFunction.getSerialNo on the same transaction. In
		// this row 'OPS' goes into UserID, not OrgName.
		String serialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", trc);
		String insertFlowTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
								   " values "+
								   "(?,'CBInfoConfirmFlow',?,'0010','CBInfoConfirmFlow','CBInfoConfirmFlow','信息确认流程','0010','信息确认核查','','OPS','','',? )";
		PreparedStatement pst = null;
		pst = trc.conn.prepareStatement(insertFlowTaskSql);
		pst.setString(1, serialNo);
		pst.setString(2, flowNo);
		pst.setString(3, DateTools.getCurrentTime(trc));
		pst.execute();
		pst.close();
	}
	
	/**
	 * Binds one string parameter and returns column 1 of the first row, or null when there are no
	 * rows; further rows are ignored. The nested finally blocks close the result set and then the
	 * statement, even when the read throws.
	 */
	private String queryString(Transaction trc, String sql, String param) throws SQLException {
		PreparedStatement pst = trc.conn.prepareStatement(sql);
		try {
			pst.setString(1, param);
			ResultSet rs = pst.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			pst.close();
		}
	}
	
	/**
	 * Binds each varargs value as a string, in order from index 1. The update count is discarded
	 * and nothing is committed here.
	 */
	private void executeUpdate(Transaction trc, String sql, String... params) throws SQLException {
		PreparedStatement pst = trc.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				pst.setString(i + 1, params[i]);
			}
			pst.executeUpdate();
		} finally {
			pst.close();
		}
	}
	
	/**
	 * Returns every flow_model row for flowNo as a column-name map. If the query or convertList
	 * throws, the trace is printed and the initial empty list is returned. Cleanup follows the
	 * catch, so it runs after both success and a caught exception.
	 */
	public List queryFlowInfo(String flowNo,Transaction trc){
		String flowInfo = "select * from flow_model  where flowno=?";
		List lst = new ArrayList();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			pst = trc.conn.prepareStatement(flowInfo);
			pst.setString(1, flowNo);
			rs = pst.executeQuery();
			lst = convertList(rs);	
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(rs != null){
				rs.close();
			}
			if(pst != null){
				pst.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * Each row becomes a map from the driver's column name to rs.getObject. If a column name
	 * repeats, the later value overwrites the earlier one in the map. The result set is consumed
	 * but not closed here.
	 */
	public static List convertList(ResultSet rs) throws SQLException {  
        List list = new ArrayList();  
        ResultSetMetaData md = rs.getMetaData();//获取键名  
        int columnCount = md.getColumnCount();//获取列的数量  
        while (rs.next()) {  
            Map rowData = new HashMap();//声明Map  
            for (int i = 1; i <= columnCount; i++) {  
                rowData.put(md.getColumnName(i), rs.getObject(i));//获取键名及值  
            }  
            list.add(rowData);  
        }  
        return list;  
    }  
	
	/**
	 * These default success values are copied into each response map before any work starts.
	 * Failures overwrite the map entries, not these fields.
	 */
	private String result = "SUC000";
	private String msg = "成功";
	public Map<String,Object> openInfoConfirmWorkFlow(String objectNo,Transaction trc){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("RetCode", result);
		map.put("RetMsg", msg);
		try{
			System.out.println("遍历信息确认超过两个小时未确认数据");
			// An empty objectNo selects batch mode. A null objectNo throws here, and the catch
			// turns that into a rollback and F00006.
			if(objectNo.equals("")){
				PreparedStatement pststaff =  trc.conn.prepareStatement(
						"select applyserialno from business_result t where checked = '0' and confirmstatus = '0' and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X') group by applyserialno "
						);
				ResultSet rsstaff = pststaff.executeQuery();
				while(rsstaff.next()){
					String applyserialno = rsstaff.getString("APPLYSERIALNO");
					// For each unchecked, unconfirmed application with score level H, S, M or X,
					// the latest inputtime of those rows is compared with now. Both strings must
					// parse as yyyy/MM/dd HH:mm:ss, or parse throws and the rest of the scan is
					// abandoned.
					String currentTime = DataConvert.toString(queryString(trc, "select max(inputtime) inputtime from business_result where applyserialno=? and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X') ", applyserialno));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date parse = sdf.parse(DateTools.getCurrentTime(trc));
					Date parse2 = sdf.parse(currentTime);
					long every = parse.getTime()-parse2.getTime();
					// Integer division truncates to whole hours, despite the variable name day.
					// For example, 2 h 59 m is 10,740,000 / 3,600,000 = 2 and qualifies, while 1 h
					// 59 m gives 1 and is skipped.
					long day=every/(60*60*1000);
					System.out.println("申请编号["+applyserialno+"]当前时间["+sdf.format(parse)+"]优选时间["+
					sdf.format(parse2)+"]相差小时["+day+"]");
					if(day>=2){
						/*
						 * 超过两个小时没有进行信息确认，启动走下一步流程
						 * */
						initStartWorkFlowByFlowNo("CBInfoConfirmFlow",applyserialno,trc);
						//顺便把confirmstatus改了
						executeUpdate(trc, "update business_result set confirmstatus='1' where applyserialno=? and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X') ", applyserialno);
						
						executeUpdate(trc, "update apply_loan_info  al  set al.confirmdate =? where  al.serialno =?", DateTools.getCurrentTime(), applyserialno);
						// Each qualifying application is committed on its own. If a later
						// application fails, earlier ones stay committed, and the rollback only
						// undoes the current one.
						trc.conn.commit();
					}
				}
				
				if(rsstaff != null){
					rsstaff.close();
				}
				if(pststaff != null){
					pststaff.close();
				}
				
				// The second pass finds applications with a notice_message containing a fixed
				// phrase and no CBInfoConfirmFlow task yet. It takes the application serial as 16
				// characters from position 19 of the message text and measures age from
				// apply_loan_info.inputtime.
				PreparedStatement pststaff2 =  trc.conn.prepareStatement(
						"select al.serialno,al.inputtime from (select * from (select substr(sendmessages,19,16) applyserialno from notice_message n where n.sendmessages like '%客户保持手机畅通%') where applyserialno "
						+ " not in (select objectno from flow_task ft where   ft.flowno ='CBInfoConfirmFlow'))a,apply_loan_info al where a.applyserialno = al.serialno "
						);
				ResultSet rsstaff2 = pststaff2.executeQuery();
				while(rsstaff2.next()){
					String applyserialno = rsstaff2.getString("serialno");
					String currentTime = rsstaff2.getString("INPUTTIME");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date parse = sdf.parse(DateTools.getCurrentTime(trc));
					Date parse2 = sdf.parse(currentTime);
					long every = parse.getTime()-parse2.getTime();
					long day=every/(60*60*1000);
					System.out.println("申请编号["+applyserialno+"]当前时间["+sdf.format(parse)+"]优选时间["+
					sdf.format(parse2)+"]相差小时["+day+"]");
					// Unlike the first pass, this pass leaves business_result.confirmstatus
					// untouched and only starts the flow and sets confirmdate.
					if(day>=2){
						/*
						 * 超过两个小时没有进行信息确认，启动走下一步流程
						 * */
						initStartWorkFlowByFlowNo("CBInfoConfirmFlow",applyserialno,trc);
						
						executeUpdate(trc, "update apply_loan_info  al  set al.confirmdate =? where  al.serialno =?", DateTools.getCurrentTime(), applyserialno);
						trc.conn.commit();
					}
				}
				if(rsstaff2 != null){
					rsstaff2.close();
				}
				if(pststaff2 != null){
					pststaff2.close();
				}
			
			}else{
				/*
				 * 正常逻辑
				 * 启动流程引擎
				 * */
				initStartWorkFlowByFlowNo("CBInfoConfirmFlow",objectNo,trc);
				executeUpdate(trc, "update business_result set confirmstatus='1' where applyserialno=? and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X')", objectNo);
				
				trc.conn.commit();
			}
		}catch(Exception e){
			// The rollback and trace are inside the null check, but F00006 is set in every case. A
			// failed rollback is only printed.
			if(trc != null){
				try {
					trc.conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			map.put("RetCode", "F00006");
			map.put("RetMsg", "DSPC服务器内部错误");
		}
		return map;
	}
	
	/*
	 * 信息确认
	 * */
	public void infoConfirm(String flowNo ,Transaction transaction,String serialNo){
		try{
			// Starts the flow for the application number passed as flowNo. If serialNo is
			// non-empty, only that business_result row is marked confirmed. Exceptions are printed
			// and rethrown unchecked, with no rollback here.
			initStartWorkFlowByFlowNo("CBInfoConfirmFlow",flowNo,transaction);
			if(!"".equals(serialNo)){
				executeUpdate(transaction, "update business_result set confirmstatus='1' where serialno=?", serialNo);
			}
			transaction.conn.commit();
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * 遍历失联信息
	 * phaseno 0030
	 * 流程引擎
	 * */
	public Map traverseLoseRelation(Transaction trc){
		Map map = new HashMap();
		map.put("RetCode", result);
		map.put("RetMsg", msg);
		try{
			PreparedStatement pst = null;
			ResultSet rs = null;
			// Selects open tasks (endtime null) at phase 0030 of CBInfoConfirmFlow whose
			// application has relationcount below 4. The userid is taken from the task named by
			// relativeserialno.
			String selectData = " select t.serialno,t.ObjectType,t.ObjectNo,t.PhaseNo,t.PhaseAction, i.relationtime, (select userid from flow_task f where f.serialno = t.relativeserialno) as userid  "+ 
					 " from flow_object o,flow_task t,apply_loan_info i where o.flowno = 'CBInfoConfirmFlow' and o.phaseno='0030' and t.objectno=o.objectno and t.phaseno=o.phaseno and i.serialno=o.objectno and t.endtime is null and i.relationcount < 4 ";
			pst = trc.conn.prepareStatement(selectData);
			try{
			rs = pst.executeQuery();
			while(rs.next()){
				String ObjectType = rs.getString("OBJECTTYPE");
				String Serialno = rs.getString("SERIALNO");
				String ObjectNo = rs.getString("OBJECTNO");
				String PhaseNo = rs.getString("PHASENO");
				rs.getString("PHASEACTION");
				//重呼时间
				String relationtime = rs.getString("RELATIONTIME");
				//派发审核人
				String userid = rs.getString("USERID");
				String currTime =DateTools.getCurrentTime(trc);
				// This pattern stops at minutes. DateFormat.parse ignores trailing text, so a
				// value with seconds still parses and is truncated to the minute.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");  
				Date parse = sdf.parse(currTime);
				Date parse2 = sdf.parse(relationtime);
				long every = parse.getTime()-parse2.getTime();
				// day holds whole days and mian the leftover hours, so only the hours past full
				// days are tested. For example, 26 h gives day 1 and mian 2 and submits; 24 h 30 m
				// gives mian 0 and waits.
				long day=every/(60*60*1000)/24;
				long mian = every/(60*60*1000)-day*24;
				if(mian >= 2){
					// DoSubmitAction advances the task with a fixed phase action, then
					// UpdateTaskProcessPerson runs for the same task serial. Each qualifying task
					// is committed on its own.
					DoSubmitAction dsa = new  DoSubmitAction();
					dsa.setAttribute("ObjectType",ObjectType);//业务类型
					dsa.setAttribute("SerialNo",Serialno);//任务流水号
					dsa.setAttribute("ObjectNo",ObjectNo);//申请流水号
					dsa.setAttribute("PhaseNo",PhaseNo);//阶段号
					dsa.setAttribute("PhaseAction","信息确认核查");//审核动作
					dsa.setAttribute("UserID",userid);//用户号
					dsa.run(trc);
					
					UpdateTaskProcessPerson updateTaskProcessPerson = new UpdateTaskProcessPerson();
					updateTaskProcessPerson.setAttribute("serialno", Serialno);
					updateTaskProcessPerson.run(trc);
					
					trc.conn.commit();
				}
			}
			}finally{
				if(rs != null){
					rs.close();
				}
				pst.close();
			}
		}catch(Exception e){
			if(trc != null){
				try {
					// The failure code is set before the rollback, so it is returned even if the
					// rollback throws.
					map.put("RetCode", "F00001");
					map.put("RetMsg", "失败");
					trc.conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/*
	 * 信息确认短信发送工具方法
	 * */
	public void sendSms(Transaction trc,String CustomerName,String MobileTelePhone,String userName ,String massage){
		try{
			PreparedStatement pst = null;
			ResultSet rs = null;
			// The massage argument is the MESSAGE_CONFIG serial to look up. With several matches
			// the last row read wins; with none, modelNo stays "" and an empty message is
			// inserted.
			String selectSms = " select MESSAGEMODENO from MESSAGE_CONFIG where serialno =  ? ";
			selectSms = new StringBuffer(selectSms).toString();
			pst = trc.conn.prepareStatement(selectSms);
			pst.setString(1, massage);
			rs = pst.executeQuery();	
			String modelNo = "";
			while(rs.next()){
				modelNo = rs.getString("MESSAGEMODENO");
			}
			if(rs != null){
				rs.close();
			}
			if(pst != null){
				pst.close();
			}
			//替换短信模板中的占位符
			modelNo = modelNo.replace("username", userName).replace("name", CustomerName);
			// The business date fills both InputDate and SendTime. The database supplies SerialNo
			// via sys_guid(), and SucFlag starts at '0'.
			String data = SystemConfig.getBusinessDate(trc.conn);
			String insertDataSql = " insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,ATTRIBUTE4) "+
					" values (sys_guid(),?,?,?,?,'','0',?,'DSPC')";
			PreparedStatement insertPst = trc.conn.prepareStatement(insertDataSql);
			insertPst.setString(1, data);
			insertPst.setString(2, CustomerName);
			insertPst.setString(3, MobileTelePhone);
			insertPst.setString(4, modelNo);
			insertPst.setString(5, data);
			insertPst.executeUpdate();
			insertPst.close();
			trc.conn.commit();
		}catch(Exception e){
			if(trc != null){
				try {
					trc.conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}
}
