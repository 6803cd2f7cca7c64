/*
 * Returns a credit-review task to the credit supplement phase. It reads the current FLOW_TASK row,
 * closes it, moves the flow object and the application to phase 0140, and opens a new task for
 * OPS. It also records the return reasons in FLOW_OPINION. Each '@'-separated sub-reason marks its
 * mapped checklist document as failed, and rule results plus the credit and phone-match history
 * are deleted. Later statements need the object number, type and flow number read by the first
 * query, so the order matters; an email notice is sent last.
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

/*
功能：信审项目打回的相关流程处理
*/
public class CreditQuestionDeal extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception
    {
	    String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
	    String sUserid = DataConvert.toString((String)this.getAttribute("Userid"));
	    String sPhaseOpinion1 = DataConvert.toString((String)this.getAttribute("PhaseOpinion1"));
	    String sPhaseOpinion = DataConvert.toString((String)this.getAttribute("PhaseOpinion"));
	    String sPhaseOpinion2 = DataConvert.toString((String)this.getAttribute("PhaseOpinion2"));
		if(sSerialNo==null) sSerialNo = "";
		if(sUserid==null) sUserid = "";
		if(sPhaseOpinion1==null) sPhaseOpinion1 = "";
		if(sPhaseOpinion==null) sPhaseOpinion = "";
		if(sPhaseOpinion2==null) sPhaseOpinion2 = "";
	    String sSql = "";
	    ASResultSet rs =null;
	    String sObjectNo = "";//申请流水号
	    String sObjectType = "";
	    String sFlowName = "";
	    String sFlowNo ="";
	    String sPhaseNo = "";
	    String sPhaseType = "";
	    String sApplyType = "";
	    String sUserID = "";
	    String sToday = StringFunction.getTodayNow();
	    // Serial number for the new OPS task inserted below.
	    String FTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
	    //退回流水号
	    String sPkSerialNo = com.velvora.awe.util.DBKeyHelp.getSerialNo("FLOW_OPINION","OpinionNo","FO",Sqlca);
	    //主原因
	    sPhaseOpinion2 = StringTool.replaceSpecialChar(sPhaseOpinion2);
	    // Concatenates ItemNo and ItemName with a space, so the opinion stores readable text
	    // instead of the bare code.
	    String ChangePhaseOpinion1 = Sqlca.getString("select ItemNo||' '||ItemName from CODE_LIBRARY where CodeNo = 'CreditReturnReason' and IsInuse = '1' and ItemNo = '"+quote(sPhaseOpinion1)+"' ");
	    //子原因
	    String ChangePhaseOpinion = Sqlca.getString("select ItemNo||' '||ItemName from CODE_LIBRARY where CodeNo='RefuseReason' and IsInUse='1' and itemno = '"+quote(sPhaseOpinion)+"' ");
		// A sub-reason with no matching active row, such as an '@' list of several codes, is
		// stored as empty text.
		if(ChangePhaseOpinion==null) ChangePhaseOpinion = "";
	    System.out.println("*********************主原因***********： "+ChangePhaseOpinion1);
	    System.out.println("*********************子原因***********： "+ChangePhaseOpinion);
	    

	    //获得相应信息，插入返回task
	    sSql = "Select * from flow_task where SerialNo = '"+quote(sSerialNo)+"'";
	    rs = Sqlca.getASResultSet(sSql);
	    // SerialNo selects one task, so the loop keeps that row's values; if none matches, all
	    // fields stay empty and later statements run with empty keys.
	    while(rs.next()){
	        sObjectNo = rs.getString("ObjectNo");
	        sObjectType = rs.getString("ObjectType");
	        sFlowNo = rs.getString("FlowNo");
	        sFlowName = rs.getString("FlowName");
	        sPhaseNo = rs.getString("PhaseNo");
	        sPhaseType = rs.getString("PhaseType");
	        sApplyType = rs.getString("ApplyType");
	        sUserID = rs.getString("UserID");
	    }
	    // Releases the statement's cursor before the updates reuse the transaction.
	    rs.getStatement().close();
	    
	    //修改task表状态，PhaseOpinion1记录当前操作人
	    sSql = "Update Flow_Task Set EndTime = '"+sToday+"'"
	    		+",PhaseAction = '征信问题件处理退回',PhaseOpinion1 = '"+quote(sUserid)+"'  Where Serialno = '"+quote(sSerialNo)+"'";
	    // Closes the current task by stamping EndTime; PhaseOpinion1 holds the operator, not a
	    // reason.
	    Sqlca.executeSQL(sSql);
	    //修改对象节点
	    sSql = "Update Flow_Object Set PhaseNo = '0140',PhaseName = '集中信审-征信补件阶段' Where ObjectNo = '"+quote(sObjectNo)+"'";
	    Sqlca.executeSQL(sSql);
	    //插入新流程，处理人为OPS
	    sSql = " INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName"
				+",PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2"
				+",PhaseOpinion3,PhaseAction,dealFlag) VALUES ( '"+FTSerialNo+"','"+quote(sSerialNo)+"','"+quote(sObjectType)+"','"+quote(sObjectNo)+"'"
				+",'"+quote(sFlowNo)+"','"+quote(sFlowName)+"','0140','集中信审-征信补件阶段','"+quote(sPhaseType)+"','"+quote(sApplyType)+"','"+sToday+"',null"
				+",'OPS',null,null,null,null,null,null,null,null,null,null)";
	    // The new task links back to the returned one through RelativeSerialNo, starts now with no
	    // EndTime, and is assigned to user OPS.
	    Sqlca.executeSQL(sSql);
	    //插入意见表
		sSql = "insert into FLOW_OPINION(SerialNo,OpinionNo,ObjectType,ObjectNo,PhaseNo,PhaseOpinion,PhaseOpinion1,PhaseOpinion2) "+
				" values ('"+quote(sSerialNo)+"','"+sPkSerialNo+"','"+quote(sObjectType)+"','"+quote(sObjectNo)+"','"+quote(sPhaseNo)+"','"+quote(ChangePhaseOpinion)+"','"+quote(ChangePhaseOpinion1)+"', '"+sPhaseOpinion2+"')";
		// The opinion is keyed by the old task serial and keeps the phase where the return
		// happened, not 0140.
		Sqlca.executeSQL(sSql);
	    //多子原因，以@分隔，逐个处理对检查清单的影响
	    boolean bUpdateFlag = false;
	    // For example, "A01@B02" yields A01 and B02, each mapped through RelativeCode to a
	    // document type whose CKLST_DATA rows get CheckResult N; empty pieces from "" or
	    // "A01@@B02" are skipped.
	    String[] cc = sPhaseOpinion.split("@");
	    for(int i=0;i<cc.length;i++){
	    	String dd = cc[i];
	    	if(!"".equals(dd)){
	    		bUpdateFlag = true;
	    		//修改Checklist表
	    		String sDocType = Sqlca.getString("select RelativeCode from CODE_LIBRARY where CodeNo = 'RefuseReason' and itemno = '"+quote(dd)+"'");
	    		sSql = "update CKLST_DATA set CheckResult='N' where ObjectType='"+quote(sObjectType)+"' and ObjectNo='"+quote(sObjectNo)+"' and DocType='"+quote(sDocType)+"'";
	    		System.out.println(sSql);
	 		    Sqlca.executeSQL(sSql);
	    	}
	    }
	    // Resets the checklist record only when at least one sub-reason was applied.
	    if(bUpdateFlag){
			sSql = "update CKLST_RECORD set CheckResult='N' where ObjectType='"+quote(sObjectType)+"' and ObjectNo='"+quote(sObjectNo)+"' ";
		    Sqlca.executeSQL(sSql);
	    }
		
		
	    //修改申请表
		sSql = "Update Business_Apply Set Status = '2900',phaseno='0140',phasename=getphasename('"+quote(sFlowNo)+"','0140'), PREJUDICATIONSTATE = '',UpDated_By = '"+quote(sUserid)+"',UpDated_Date = sysdate Where SerialNo = '"+quote(sObjectNo)+"'";
		// Sets status 2900 and phase 0140, takes the phase name from the database function for
		// this flow, and clears PREJUDICATIONSTATE.
		Sqlca.executeSQL(sSql);

		// Rule results are removed so they are produced again on resubmission.
		sSql = "Delete from rule_result where serialno = '"+quote(sObjectNo)+"'";
		Sqlca.executeSQL(sSql);
	    //删除History_List表中征信和电访查询结果   打回后重新生成
		sSql = "Delete from History_List Where SerialNo = '"+quote(sObjectNo)+"' and  ObjectType In('telmatch','xinyong')";
		Sqlca.executeSQL(sSql);

		//调用发送邮件类发送打回消息
		InsertEmailAction iea = new InsertEmailAction();
		iea.setAttribute("ObjectNo", sObjectNo);
		iea.setAttribute("SendReasonType", "0030");
		// The notice goes to the original task's user, not to the operator passed in.
		iea.setAttribute("UserID", sUserID);
		iea.run(Sqlca);
		return "Success";
	}

	//将值转为SQL字符串字面量内容（单引号加倍）
	private static String quote(String s){
		// Doubles single quotes, so O'Neil becomes O''Neil; null is returned unchanged.
		return s == null ? s : s.replace("'", "''");
	}
}
