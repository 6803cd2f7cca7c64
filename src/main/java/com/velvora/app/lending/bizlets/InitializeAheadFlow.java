/*
 * Opens a prepayment (AheadFlow) application for the calling user. It draws a LOAN_CHANGEAPPLY
 * serial and a FLOW_TASK serial and obtains an apply bar code. It then inserts the application
 * row, its first flow task and its flow object, all at phase 0010 with org '1' fixed in the SQL.
 * Times come from the database clock, not from the application. The result is
 * "taskSerial@applySerial@CBAheadApply@barCode".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;

public class InitializeAheadFlow extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		ASUser CurUser = new ASUser((String)this.getAttribute("UserID"),Sqlca);
		
		String sObjectType = "CBAheadApply";
		String sNewApplySerialNo = DBFunction.getSerialNo("LOAN_CHANGEAPPLY","CHANGESERIALNO",Sqlca);
		String sNewSerialNo = DBFunction.getSerialNo("FLOW_TASK","SERIALNO",Sqlca);
		
		
		//获取申请条码
		String sBarCode = BarCode.getApplyBarCode(Sqlca, sNewApplySerialNo, "CBAheadApply", "KB08", "10", "1");
		// The stored code drops the last character; for example "ABC1234" is stored as "ABC123",
		// while the full code is returned. An empty bar code would make substring throw.
		String sPureBarCode = sBarCode.substring(0, sBarCode.length() - 1);
		
		PreparedStatement ps = Sqlca.conn.
		prepareStatement("Insert into loan_changeapply(ChangeSerialNo,Bar_Code_No,UpdateUserID) values (?,?,?)");

		ps.setString(1,sNewApplySerialNo);
		ps.setString(2,sPureBarCode);
		ps.setString(3,CurUser.UserID);
		ps.execute();
		ps.close();
		
		PreparedStatement ps2 = Sqlca.conn.
		prepareStatement("insert into flow_task(SerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime"
						+",UserID,UserName,OrgID,OrgName,StandardTime1,StandardTime2) "
						+" values (?,?,?,'AheadFlow','提前还款流程','0010','待处理申请','0010','DESApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS')"
						+",?,?,'1','示例机构','720','720') ");
		// The task and the object both use object type CBAheadApply and the new apply serial as
		// ObjectNo, which links them to the loan_changeapply row.
		ps2.setString(1,sNewSerialNo);
		ps2.setString(2,sObjectType);
		ps2.setString(3,sNewApplySerialNo);
		ps2.setString(4,CurUser.UserID);
		ps2.setString(5,CurUser.UserName);
		ps2.execute();
		ps2.close();
		
		//--插入流程对象表
		PreparedStatement ps3 = Sqlca.conn.
		prepareStatement(" insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName, "
					+" OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)"
					+" values "
					+" (?,?,'0010','DESApply','AheadFlow','提前还款流程','0010','待处理申请', "
					+" '1','示例机构',?,?,to_char(sysdate,'YYYY/MM/DD'), to_char(sysdate,'yyyy/mm/dd hh24:mi:ss'),"
					+"?,?,'1','示例机构') ");
		// UserID and UserName are bound twice: once as the owner and once as the current handler
		// of the flow object.
		ps3.setString(1,sObjectType);
		ps3.setString(2,sNewApplySerialNo);
		ps3.setString(3,CurUser.UserID);
		ps3.setString(4,CurUser.UserName);
		ps3.setString(5,CurUser.UserID);
		ps3.setString(6,CurUser.UserName);
		ps3.execute();
		ps3.close();
		
		// For example, it returns "T001@A001@CBAheadApply@ABC1234" with the untrimmed bar code.
		return sNewSerialNo+"@"+sNewApplySerialNo+"@"+sObjectType+"@"+sBarCode;
	}
}
