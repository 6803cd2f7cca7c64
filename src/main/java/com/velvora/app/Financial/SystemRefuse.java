/*
 * Moves an application into a system-rejected phase. It reads the current FLOW_TASK and closes it
 * with a rejection action. It then inserts a new phase-3000 task with the same flow, user and
 * organisation, updates FLOW_OBJECT and sets the status fields in Business_Apply. Which Status
 * value is used depends on whether the current task's PhaseNo was '0040'. It then queues an email
 * through InsertEmailAction with reason type '0020' and user 'Rule', and runs ClearWhiteInfo on
 * the application. Every step shares the same Transaction, and the method returns an empty string.
 */
package com.velvora.app.Financial;

import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 系统审批拒绝
*/
public class SystemRefuse extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		if(sSerialNo == null) sSerialNo ="";
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		ASResultSet rs = null;
		String sSql = "";
		
		String sFlowName = "";
		String sFlowNo = "";
		String sPhaseNo = "";
		String sUserid = "";
		String sOrgID = "";
		String sUserName = "";
		String sOrgName = "";
		String sToday = StringFunction.getTodayNow();
		//新环节流水号
		String FTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo",Sqlca);
		
		//获取当前任务信息
		sSql = "select * from flow_task where serialno = '"+sSerialNo.replace("'", "''")+"'";
		try{
			rs = Sqlca.getASResultSet(sSql);
			// With duplicate rows the last one wins; with no match, sPhaseNo stays "" and the else
			// branch below sets Status '340000'.
			while(rs.next())
			{
				sPhaseNo = rs.getString("PhaseNo");
				sFlowNo = rs.getString("FlowNo");
				sFlowName = rs.getString("FlowName");
				sUserid = rs.getString("UserId");
				sOrgID = rs.getString("OrgID");
				sUserName = rs.getString("UserName");
				sOrgName = rs.getString("OrgName");
			}
		}catch(Exception e){
			System.out.println("异常");
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			if(rs != null)rs.close();
		}
		
		//结束上一环节
		sSql = "Update Flow_Task Set EndTime = '"+sToday+"',PhaseAction = '系统审批拒绝'  Where Serialno = '"+sSerialNo.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);
		//生成新的环节。
		sSql = "Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, " +
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) " +
				" values ('"+FTSerialNo+"','"+sObjectType.replace("'", "''")+"','"+sObjectNo.replace("'", "''")+"','3000','PACreditApply','"+sFlowNo+"','"+sFlowName+"', "+
				" '3000','审批否决','"+sOrgID+"','"+sUserid+"', "+
				" '"+sUserName+"','"+sOrgName+"','"+sToday+"','','"+sSerialNo.replace("'", "''")+"','系统审批拒绝')";
		Sqlca.executeSQL(sSql);
		
		sSql = "Update Flow_Object Set PhaseType = '3000',PhaseNo = '3000',PhaseName = '审批否决',UpDateUser = '"+sUserid+"',UpDateTime = '"+sToday+"' Where ObjectNo = '"+sObjectNo.replace("'", "''")+"' And ObjectType = '"+sObjectType.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);

		// Only PhaseNo '0040' leads to Status '300000'; any other value, including an empty one,
		// gives '340000'.
		if(sPhaseNo.equals("0040")){
			// to_date parses sToday with the layout yyyy/MM/dd hh24:mi:ss, so getTodayNow's text
			// has to match that layout or the update fails.
			sSql = "Update Business_Apply Set Status = '300000',ApproveStatus = '3000',ApproveReason='0101301',UpDated_By = '"+sUserid+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sObjectNo.replace("'", "''")+"'";
		}else{
			sSql = "Update Business_Apply Set Status = '340000',ApproveStatus = '3000',ApproveReason='0101301',UpDated_By = '"+sUserid+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sObjectNo.replace("'", "''")+"'";
		}
		Sqlca.executeSQL(sSql);
		
        //插入邮件提醒。
        InsertEmailAction ie = new InsertEmailAction();
 		ie.setAttribute("ObjectNo", sObjectNo);
 		ie.setAttribute("SendReasonType", "0020");
 		ie.setAttribute("UserID", "Rule");
 		// Receives the same Sqlca, so the email row is written inside the transaction holding the
 		// flow and status changes.
 		ie.run(Sqlca);
 		//删除白名单信息.
        ClearWhiteInfo cwi = new ClearWhiteInfo();
        // ClearWhiteInfo receives the application number under the key BaSerialNO.
        cwi.setAttribute("BaSerialNO", sObjectNo);
        cwi.run(Sqlca);
		
		return "";
	}

}
