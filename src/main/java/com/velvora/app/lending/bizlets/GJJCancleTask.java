/*
 * Rejects a task chosen at the front end. It loads the Flow_Task row for SerialNo into a value
 * pool and stamps that task with an EndTime and a rejection action. It then inserts a copy into
 * phase 2000, type 1200, owned by "system", and moves the matching Flow_Object to the same phase,
 * with CustomerID and CustomerName as its user. All three writes share one transaction. Success
 * commits and returns "S"; any exception rolls back and returns "F".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;

/**
 * 公积金 任务撤销，退回审查员的处理。
 */
public class GJJCancleTask extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String sTaskNo = DataConvert.toString((String) this.getAttribute("SerialNo"));// 前台选择的需要打回的任务流水号
		String sCustomerID = DataConvert.toString((String) this.getAttribute("CustomerID"));// 任务所属的客户编号
		String sCustomerName = DataConvert.toString((String) this.getAttribute("CustomerName"));// 任务所属客户名称
		// One timestamp, the business date plus the current time, both ends the old task and
		// becomes BeginTime of the new one.
		String sTaskEndTime = SystemConfig.getBusinessDate(Sqlca.conn) + " " + StringFunction.getNow();
														// 该任务完成时间
		String sTaskBeginTime = "";// 该任务启动时间

		Sqlca.conn.setAutoCommit(false);
		try
		{
			// The row is read before the update, so the new task copies the original values.
			ScriptObject taskInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from Flow_Task where SerialNo = '"+escapeSql(sTaskNo)+"'", true);
			
			// 1、写入该流程结束时间
			String setEndTime = "update Flow_Task set EndTime = ?"+
			",Phaseaction = '质控录入否决'"+
			" where SerialNo = ?";
			PreparedStatement psEnd = Sqlca.conn.prepareStatement(setEndTime);
			psEnd.setString(1, sTaskEndTime);
			psEnd.setString(2, sTaskNo);
			psEnd.executeUpdate();
			psEnd.close();
			
			//2、重新生成该流程任务。
			initTaskInfo(Sqlca, taskInfo, sTaskEndTime);
			
			//3、改变业务信息的流程状态。
			String sUpdateObject = "update Flow_Object set PhaseType = '1200',PhaseNo='2000',PhaseName='审批否决',"
					+"UserID=?,UserName=? "
					+"where ObjectNo = ? and ObjectType = ?";
			PreparedStatement psObj = Sqlca.conn.prepareStatement(sUpdateObject);
			psObj.setString(1, sCustomerID);
			psObj.setString(2, sCustomerName);
			// The object number and type come from the loaded task, not from the attributes, so
			// the flow object changed is the one this task belongs to.
			psObj.setString(3, DataConvert.toString((String) taskInfo.getAttribute("OBJECTNO")));
			psObj.setString(4, DataConvert.toString((String) taskInfo.getAttribute("OBJECTTYPE")));
			psObj.executeUpdate();
			psObj.close();
			
			Sqlca.conn.commit();
			
			return "S";
		}
		catch(Exception e)
		{
			Sqlca.conn.rollback();
			// The caller learns of a failure only through "F"; the exception itself is not passed
			// on.
			return "F";
		}
	}

	/**
	 * 初始化一笔流程任务
	 * 
	 * @param Sqlca
	 *            数据库链接
	 * @param taskInfo
	 *            根据此数据对象，创建流程。
	 * @param endTime
	 *            新任务的到达时间
	 * @throws Exception
	 */
	private void initTaskInfo(
			Transaction Sqlca,
			ScriptObject taskInfo,
			String endTime
	) throws Exception {
		int i;
		PreparedStatement ps = null;
		// The new serial number is drawn for FLOW_TASK.SERIALNO on the same transaction, before
		// the insert that uses it.
		String newSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
		
		ps = Sqlca.conn.prepareStatement(
			" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,FlowNo,FlowName,"+
			"PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,"+
			"UserID,UserName,OrgID,OrgName,StandardTime1,StandardTime2,RelativeSerialno"+
			") values("+
				"?,?,?,?,?,"+
				"?,?,?,?,?,"+
				"?,?,?,?,?,"+
				"?,?"+
			")"
		);
		// Parameters are bound in column order through the running index i, and there are 17
		// columns and 17 placeholders. A new column therefore needs both a placeholder and a
		// setString at the same position.
		i = 1;// 索引号，第一个参数
		ps.setString(i++, newSerialNo);// 任务流水号SerialNo
		// 业务类型ObjectType
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("OBJECTTYPE") ));
		// 业务编号ObjectNo
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("OBJECTNO") ));
		// 流程编号FlowNo
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("FLOWNO")));
		// 流程名称FlowName
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("FLOWNAME")));
		// 阶段编号PhaseNo
		ps.setString(i++, "2000");
		// 阶段名称PhaseName
		ps.setString(i++, "审批否决");
		// 阶段类型PhaseType
		ps.setString(i++, "1200");
		// 申请类型ApplyType
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("APPLYTYPE")));
		// 任务到达时间BeginTime
		ps.setString(i++, endTime);
		// 任务所属用户编号
		ps.setString(i++, "system");
		// 任务所属用户姓名
		ps.setString(i++, "system");
		// 任务所属机构
		ps.setString(i++, "1");
		//机构名称
		ps.setString(i++, "示例机构");
		//标准时间StandardTime1
		ps.setString(i++, "7200");
		//标准时间StandardTime2
		ps.setString(i++, "7200");
		// 原任务流水号RelativeSerialno
		ps.setString(i++, DataConvert.toString((String) taskInfo.getAttribute("SERIALNO")));
		
		// The batch holds one row and runs like a single insert.
		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Unlike the other escapers, this one turns null into an empty string, so a missing SerialNo
	 * makes the lookup compare against ''.
	 */
	private static String escapeSql(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

}
