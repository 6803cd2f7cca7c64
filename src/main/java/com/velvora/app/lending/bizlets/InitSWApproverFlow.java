/*
 * Reads the submitted FLOW_TASK row by its Serialno, then batches one new task per active
 * ApproveMainPian code entry with remark XYD. Each new task copies the object, flow and apply type
 * of the submitted task and carries that entry's Attribute8 as its checklist result. The submitted
 * task is then stamped with an end time and action, and its FLOW_OBJECT is moved to phase 0016.
 * All of this is committed together. The method returns "S" if at least one task was created,
 * otherwise "N".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;

public class InitSWApproverFlow extends Bizlet {

	/*
	 * 按代码表ApproveMainPian配置，为当前流程任务生成小微初审岗任务，
	 * 结束当前任务，并将流程对象推进到小微初审岗。
	 */
	@Override
	public Object run(Transaction tx) throws Exception {
		
		String rs = "N";
		String serialno = (String) this.getAttribute("Serialno");
		// The current task is loaded once. Its OBJECTNO, OBJECTTYPE, FLOWNO, FLOWNAME and
		// APPLYTYPE are reused for every new task and for the FLOW_OBJECT update.
		ScriptObject flowtask = InitMemoryUnit.creditASValuePool(tx, " select * from FLOW_TASK where serialno = '" + escapeSql(serialno) + "'", true);

		ASResultSet rslt = tx.getASResultSet("select * from code_library where codeno = 'ApproveMainPian' and remark = 'XYD' and IsInuse = '1' ");

		PreparedStatement ps = tx.conn.prepareStatement(" insert into FLOW_TASK(serialno,objectno,objecttype,relativeSerialno,FlowNo,FlowName,PhaseNo,PhaseName,Phasetype,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime,Standardtime1,Standardtime2,checklistresult)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// Autocommit is turned off so the new tasks, the task end and the object update are
		// committed together by the single commit below.
		tx.conn.setAutoCommit(false);
		while (rslt.next()) {
			String vce = DataConvert.toString(rslt.getString("Attribute8"));

			// A serial is drawn for each code entry, and relativeSerialno links every new task
			// back to the submitted one.
			ps.setString(1, DBFunction.getSerialNo("FLOW_TASK", "SerialNo", tx));
			ps.setString(2, (String) flowtask.getAttribute("OBJECTNO"));
			ps.setString(3, (String) flowtask.getAttribute("OBJECTTYPE"));
			ps.setString(4, serialno);
			ps.setString(5, (String) flowtask.getAttribute("FLOWNO"));
			ps.setString(6, (String) flowtask.getAttribute("FLOWNAME"));
			ps.setString(7, "0016");
			ps.setString(8, "小微初审岗");
			ps.setString(9, "0300");
			ps.setString(10, (String) flowtask.getAttribute("APPLYTYPE"));
			// New tasks go to user OPS and org '1' with empty names, and both standard times are
			// fixed at 7200.
			ps.setString(11, "OPS");
			ps.setString(12, "");
			ps.setString(13, "1");
			ps.setString(14, "");
			ps.setString(15, StringFunction.getToday() + " " +StringFunction.getNow());
			ps.setString(16, "7200");
			ps.setString(17, "7200");
			ps.setString(18, vce);
			ps.addBatch();

			// rs stays "N" when no code rows match. Even then, the current task is still ended and
			// the object is still advanced.
			rs = "S";
		}

		// With no matching code rows the batch is empty and adds no tasks.
		ps.executeBatch();

		// 完成流程
		PreparedStatement psTask = tx.conn.prepareStatement("update Flow_Task set EndTime = ?, phaseaction = '提交任务' where Serialno = ?");
		psTask.setString(1, StringFunction.getToday() + " " +StringFunction.getNow());
		psTask.setString(2, serialno);
		psTask.executeUpdate();
		psTask.close();
		PreparedStatement psObject = tx.conn.prepareStatement("update Flow_Object set PhaseType = '0300', PhaseName = '小微初审岗',PhaseNo = '0016' where ObjectNo = ? and ObjectType = ?");
		psObject.setString(1, flowtask.getAttribute("OBJECTNO").toString());
		psObject.setString(2, flowtask.getAttribute("OBJECTTYPE").toString());
		psObject.executeUpdate();
		psObject.close();
		
		tx.conn.commit();
		if (ps != null)
			ps.close();
		if (rslt != null)
			rslt.getStatement().close();
		return rs;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
