/*
 * Reads the phase, object number and object type of the task named by SerialNo, picks an earlier
 * task by that phase, and gives the object's newest task to that earlier task's handler. Phase
 * 0040 points to the latest ended 0010 task, phases starting with 005 to the latest ended 0040
 * task, and 0085 to the related serial of a 0085 task. The handler is used only while their
 * user_info status is '1', otherwise "OPS". Each lookup goes through queryString.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Hands the object's latest task back to the handler of an earlier stage, or to "OPS" when none is
 * active.
 */
public class PAFlowUntread extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//当前任务流水号
		String SerialNo = (String)this.getAttribute("SerialNo");
		
		if (SerialNo == null) SerialNo = "";
		
		String sSql = "";
		ASResultSet rs = null;
		String sPhaseno = "";
		String sObjectNo = "";
		String sObjectType = "";
		String MAXSerialNo = "";
		String sSerilano = "";
		
		//查询出当前任务的流程阶段，对象编号和对象类型
		sSql = "select phaseno,OBJECTNO,OBJECTTYPE from flow_task where serialno = ?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, SerialNo);
		ResultSet prs = ps.executeQuery();
		// Keeps the last row read; no row leaves all three fields empty.
		while(prs.next()){
			sPhaseno = prs.getString(1);
			sObjectNo = prs.getString(2);
			sObjectType = prs.getString(3);
			
		}
		ps.close();
		
		//当前阶段为0040时，取该对象最近一条已结束的0010阶段任务的流水号
		if ("0040".equals(sPhaseno)) {
			sSerilano = queryString(Sqlca, "select MAX(SerialNO) FROM FLOW_TASK WHERE OBJECTNO = ? AND OBJECTtYPE = ? AND PHASENO = '0010' and endtime is not null ", sObjectNo, sObjectType);
		}
		//当前阶段以005开头时，取该对象最近一条已结束的0040阶段任务的流水号
		if (sPhaseno != null && sPhaseno.startsWith("005")) {
			sSerilano = queryString(Sqlca, "select MAX(SerialNO) FROM FLOW_TASK WHERE OBJECTNO = ? AND OBJECTtYPE = ? AND PHASENO = '0040' and endtime is not null", sObjectNo, sObjectType);
		}
		//当前阶段为0085时，取该阶段任务的关联流水号
		if ("0085".equals(sPhaseno)) {
			// Reads the first returned 0085 row of the object; with several such rows, which one
			// comes first is not fixed by the query.
			sSerilano = queryString(Sqlca, "select RELATIVESERIALNO FROM FLOW_TASK WHERE OBJECTNO = ? AND OBJECTtYPE = ? AND PHASENO = ?", sObjectNo, sObjectType, sPhaseno);
		}
		
		//查询该任务的处理人工号，用户必须为有效状态，否则取OPS
		   sSql = " select userid "+
	             "  from flow_task ft "+
	             " where serialno = ? "+
	             "  and exists (select 1 "+
	             "  from user_info ui "+
	             " where ui.userid = ft.userid "+
	             "  and ui.status = '1')";
	       // Other phases leave the serial empty, and MAX over no ended task gives null, which
	       // matches no row; any lookup with no row falls back to OPS.
	       String sUserId = queryString(Sqlca, sSql, sSerilano);
	       if(sUserId ==null){
	    	   sUserId = "OPS";
	       }
	       
	       //查询该对象的最新一条任务
	       MAXSerialNo = queryString(Sqlca, "select Max(SERIALNO) FROM FLOW_TASK WHERE OBJECTNO = ? AND OBJECTTYPE = ?", sObjectNo, sObjectType); 
	       //将最新任务的操作用户ID更新为上述用户
	       sSql = "update flow_task set userid = ? where serialno = ?";
	       // If the object has no task, MAX gives null and this update changes no row.
	       ps = Sqlca.getConnection().prepareStatement(sSql);
	       try {
	    	   ps.setString(1, sUserId);
	    	   ps.setString(2, MAXSerialNo);
	    	   ps.executeUpdate();
	       } finally {
	    	   ps.close();
	       }
		
		// Always returns an empty string; the result shows only in flow_task.
		return "";
	}
	
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}
	
}
