/*
 * Starts the fee collection flow for an object by loading the current user and their org, then
 * inserting a FLOW_OBJECT row and a first FLOW_TASK row. Both rows sit at phase 0010 of flow
 * SWFeeApplyFlow, use ObjectType also as ApplyType, and the object number is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

/**
 * 费用收取流程维护
 */
public class InsertFeeApplyFlow extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//生成费用收取 flow object、flow task
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sUserID = (String) this.getAttribute("UserID");

		ASUser CurUser = ASUser.getUser(sUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);

		String sFlowno ="SWFeeApplyFlow";
		String sSql1 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo," +
				"  PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "
				+" values (?,?,'0100',?,?, " +
						" '费用收取流程','0010','费用收取申请',?,?,?,?,?) ";

		// The task serial number is taken before either insert; the object's InputDate uses
		// getToday while the task's BeginTime uses getTodayNow.
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName," +
				"  PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
				+" values (?,?,?,'0100',?, "
						+" ?,'费用收取流程','0010','费用收取申请',?,?,?,?,? )";

		this.executeUpdate(Sqlca, sSql1, sObjectType, sObjectNo, sObjectType, sFlowno,
				CurUser.getOrgID(), CurOrg.getOrgName(), CurUser.getUserID(), CurUser.getUserName(),
				StringFunction.getToday());
		// Arguments follow the FLOW_TASK column list, which puts UserName before OrgName, unlike
		// the FLOW_OBJECT insert.
		this.executeUpdate(Sqlca, sSql2, sTaskNo, sObjectType, sObjectNo, sObjectType, sFlowno,
				CurUser.getOrgID(), CurUser.getUserID(), CurUser.getUserName(), CurOrg.getOrgName(),
				StringFunction.getTodayNow());

		return sObjectNo;
	}

	/**
	 * Binds each parameter as a string by position, runs the update and always closes the
	 * statement.
	 */
	private void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for(int i=0;i<params.length;i++)
				ps.setString(i+1, params[i]);
			ps.executeUpdate();
		}finally
		{
			ps.close();
		}
	}

}
