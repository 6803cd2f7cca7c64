/*
 * Starts a rate-management flow for the calling user. A new RATEM_BATCH batch number and a
 * FLOW_TASK serial are drawn first. Then three inserts run in order: the batch row, a FLOW_OBJECT
 * row and a FLOW_TASK row. Both flow rows use the batch number as ObjectNo, with flow BRateFlow,
 * phase 0010 and phase type '0100' fixed in the SQL. The user's org and names come from an ASUser
 * built from UserID, dates come from the system business date, and no commit is issued here. The
 * result is "batchNo@taskSerial".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

public class InitRateMode  extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sApplyType = DataConvert.toString((String)this.getAttribute("ApplyType"));
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		// This business date fills the input and update dates; the flow start times append the
		// current clock time to it.
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);//获取当前业务日期
		ASUser CurUser = null;
		// CurUser supplies OrgID, BelongOrgName, UserID and UserName to all three inserts.
		CurUser = new ASUser(sUserID,Sqlca);				
		//返回值：批次流水号@流程任务流水号
		String sPhaseSelect = "";
		//利率管理的批次流水号
		String sNewBatchNo = DBFunction.getSerialNo("RATEM_BATCH","BatchNo",Sqlca); 
		//利率管理的流程的的流水号
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		// The batch row is written first, and the flow object and task both reference its batch
		// number.
		PreparedStatement ps1 = Sqlca.conn.prepareStatement("insert into ratem_batch (BatchNo,InputUserID,UpdateUserID,InputOrgID,UpdateOrgID,InputDate,UpdateDate) "
				+" values(?,?,?,?,?,?,?)");
		ps1.setString(1,sNewBatchNo);
		ps1.setString(2,sUserID);
		ps1.setString(3,sUserID);
		ps1.setString(4,CurUser.OrgID);
		ps1.setString(5,CurUser.OrgID);
		ps1.setString(6,sToday);
		ps1.setString(7,sToday);
		ps1.execute();
		ps1.close();

		//插入流程对象表
		PreparedStatement ps2 = Sqlca.conn.prepareStatement(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "
				+" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
				+" values (?,?,'0100',?,'BRateFlow', "
				+" '利率管理流程','0010','业务受理',?,?,?, "
				+" ?,?,"
				+" ?,?,?,?,?) ");
		// Bindings follow placeholder order; flow number, flow name, phase and phase type are
		// literals in the SQL, so 13 values are bound.
		ps2.setString(1,sObjectType);
		ps2.setString(2,sNewBatchNo);
		ps2.setString(3,sApplyType);
		ps2.setString(4,CurUser.OrgID);
		ps2.setString(5,CurUser.BelongOrgName);
		ps2.setString(6,CurUser.UserID);
		ps2.setString(7,CurUser.UserName);
		ps2.setString(8,sToday);
		ps2.setString(9,sToday+" "+StringFunction.getNow());
		ps2.setString(10,CurUser.UserID);
		ps2.setString(11,CurUser.UserName);
		ps2.setString(12,CurUser.OrgID);
		ps2.setString(13,CurUser.BelongOrgName);
		ps2.execute();
		ps2.close();

		//插入流程任务表
		PreparedStatement ps3 = Sqlca.conn.prepareStatement(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,  "
				+" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime)  "
				+" values (?,?,?,'0100',?, "
				+" 'BRateFlow','利率管理流程','0010','业务受理',?,?, "
				+" ?,?,? "
				+" ,?)");
		ps3.setString(1,sSerialNo);
		ps3.setString(2,sObjectType);
		ps3.setString(3,sNewBatchNo);
		ps3.setString(4,sApplyType);
		ps3.setString(5,CurUser.OrgID);
		ps3.setString(6,CurUser.UserID);
		ps3.setString(7,CurUser.UserName);
		ps3.setString(8,CurUser.BelongOrgName);
		// BeginTime and ActualBeginTime each call getNow separately, so they can differ if the
		// clock moves between the calls.
		ps3.setString(9,sToday+" "+StringFunction.getNow());
		ps3.setString(10,sToday+" "+StringFunction.getNow());
		ps3.execute();
		ps3.close();

		// For example, batch "B001" and task "T001" return "B001@T001", which callers can split on
		// '@'.
		sPhaseSelect = sNewBatchNo + "@" + sSerialNo;
		return sPhaseSelect;
	}

}
