/*
 * Sends an application back as a problem case. It reads the current flow task and stamps it with
 * an end time and the "问题件处理退回" action. It then inserts a new open task linked to the old one and
 * sets the application's status to '3900'. After that it logs the reason and remark, queues an
 * email through InsertEmailAction, and deletes the application's fee rows. All steps run on the
 * one Transaction Sqlca. The two branches differ only in that sales channels 0001 and 1101 give
 * the new task dealFlag '1'.
 */
package com.velvora.app.Financial;

import com.velvora.app.account.acc.StringTool;
import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 问题件处理
 */
public class QuestionDeal extends Bizlet {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		//流水号，用户ID，原因，备注
		String SerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String Userid = DataConvert.toString((String)this.getAttribute("Userid"));
		String Reason = DataConvert.toString((String)this.getAttribute("Reason"));
		String Remark = DataConvert.toString((String)this.getAttribute("Remark"));
		
		// Null inputs become empty strings so the SQL gets '' rather than the text null.
		if(SerialNo==null)	SerialNo = "";
		if(Userid==null)	Userid = "";
		if(Reason==null)	Reason = "";
		if(Remark==null)	Remark = "";
		
		String sSql = "";
		ASResultSet rs = null;
		String sObjectNo = "";
		String sObjectType = "";
		String sFlowName = "";
		String sFlowNo = "";
		String sPhaseNo = "";
		String sPhaseName = "";
		String sPhaseType = "";
		String sApplyType = "";
		String sSalesChannel = "";
		String sToday = StringFunction.getTodayNow();
		// The new task's serial number is drawn before any update, and it becomes the SerialNo of
		// the inserted FLOW_TASK row.
		String FTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);//流程流水号
		// Remark goes through StringTool.replaceSpecialChar here, before it is written to
		// Question_Piece_Record.
		Remark = StringTool.replaceSpecialChar(Remark);
		
		//根据任务号查询业务类型等信息
		sSql = "Select * from flow_task where SerialNo = '"+escapeLiteral(SerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// If several tasks match, the last row read wins. If none match, every field stays empty
		// and the later statements use empty keys.
		while(rs.next()){
			sObjectNo	= rs.getString("ObjectNo");
			sObjectType	= rs.getString("ObjectType");
			sFlowNo		= rs.getString("FlowNo");
			sFlowName	= rs.getString("FlowName");
			sPhaseNo	= rs.getString("PhaseNo");
			sPhaseName	= rs.getString("PhaseName");
			sPhaseType	= rs.getString("PhaseType");
			sApplyType	= rs.getString("ApplyType");
		}
		rs.getStatement().close();
		
		//获取业务申请的渠道
		sSalesChannel = Sqlca.getString("select sales_channel from business_apply where SerialNo = '"+escapeLiteral(sObjectNo)+"'");
		if("0001".equals(sSalesChannel) || "1101".equals(sSalesChannel)){
			
			//更新原流程状态，插入新的流程,并设置dealFlag
			sSql = "Update Flow_Task Set EndTime = '" + sToday + "',PhaseAction = '问题件处理退回',PhaseOpinion1 = '" + escapeLiteral(Userid) + "'  Where Serialno = '" + escapeLiteral(SerialNo) + "'";
			Sqlca.executeSQL(sSql);
			// The new task copies the object, flow and phase fields of the old task and points
			// RelativeSerialNo back to it. EndTime is null, so the task is open, and UserID is
			// 'OPS'. UserName, OrgID and OrgName receive the text 'null', not SQL NULL.
			sSql = "INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction,dealFlag) VALUES ( '"+ FTSerialNo +"','"+ escapeLiteral(SerialNo) +"','"+ escapeLiteral(sObjectType) +"','"+ escapeLiteral(sObjectNo) +"','"+ escapeLiteral(sFlowNo) +"','"+ escapeLiteral(sFlowName) +"','"+ escapeLiteral(sPhaseNo) +"','"+ escapeLiteral(sPhaseName) +"','"+ escapeLiteral(sPhaseType) +"','"+ escapeLiteral(sApplyType) +"','"+ sToday +"',null,'OPS','null','null','null',null,null,null,null,null,null,'1')";
			Sqlca.executeSQL(sSql);
			//更新业务状态
			sSql = "Update Business_Apply Set Status = '3900',UpDated_By = '"+escapeLiteral(Userid)+"',UpDated_Date = to_date('"+sToday +"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+ escapeLiteral(sObjectNo) +"'";
			Sqlca.executeSQL(sSql);
		}else{
			//更新原流程状态，插入新的流程
			sSql = "Update Flow_Task Set EndTime = '" + sToday + "',PhaseAction = '问题件处理退回',PhaseOpinion1 = '" + escapeLiteral(Userid) + "'  Where Serialno = '" + escapeLiteral(SerialNo) + "'";
			Sqlca.executeSQL(sSql);
			sSql = "INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction) VALUES ( '"+ FTSerialNo +"','"+ escapeLiteral(SerialNo) +"','"+ escapeLiteral(sObjectType) +"','"+ escapeLiteral(sObjectNo) +"','"+ escapeLiteral(sFlowNo) +"','"+ escapeLiteral(sFlowName) +"','"+ escapeLiteral(sPhaseNo) +"','"+ escapeLiteral(sPhaseName) +"','"+ escapeLiteral(sPhaseType) +"','"+ escapeLiteral(sApplyType) +"','"+ sToday +"',null,'OPS','null','null','null',null,null,null,null,null,null)";
			Sqlca.executeSQL(sSql);
			//更新业务申请信息
			sSql = "Update Business_Apply Set Status = '3900',UpDated_By = '"+escapeLiteral(Userid)+"',UpDated_Date = to_date('"+sToday +"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+ escapeLiteral(sObjectNo) +"'";
			Sqlca.executeSQL(sSql);
		}

		//录入问题件信息
		sSql = "INSERT INTO Question_Piece_Record(SerialNo,ObjectNo,Status,Reason,Remark,InputUser,InputTime) VALUES(" +
				"'"+escapeLiteral(SerialNo)+"','"+escapeLiteral(sObjectNo)+"','0','"+escapeLiteral(Reason)+"','"+Remark+"','"+escapeLiteral(Userid)+"','"+sToday+"')";
		Sqlca.executeSQL(sSql);
		
		//插入邮件通知
		InsertEmailAction iea = new InsertEmailAction();
		iea.setAttribute("ObjectNo", sObjectNo);
		iea.setAttribute("SendReasonType","0040");
		iea.setAttribute("UserID", Userid);
		iea.run(Sqlca);
		
		//清空费用信息
		Sqlca.executeSQL("Delete From Acct_Fee_Loan_Info Where LoanSerialNo = '"+escapeLiteral(sObjectNo)+"'");
		
		return "Success";
	}
	
}
