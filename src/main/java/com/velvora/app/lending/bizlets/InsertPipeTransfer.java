/*
 * Hands one operator's pipeline to another operator. Each business application owned by the
 * original operator is reassigned together with its contracts, and then each advance-loan record
 * and each field-survey record is reassigned too. One PipeTransfer audit row is written per record
 * moved. CBFieDsurveyFlow tasks held by the original operator's sales-manager uuid then move to
 * the new sales manager. Autocommit is switched off first, and the single commit at the end closes
 * the whole transfer. The method returns "0" without touching data when any of the three IDs is
 * blank, otherwise "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 管线移交时  业务申请界面的信息既业务的操作柜员信息  发生变化
 * 
 *
 */

public class InsertPipeTransfer extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sOriginalTransferID=DataConvert.toString((String)this.getAttribute("OriginalTransferID"));//原操作人ID
		String sNowTransferID=DataConvert.toString((String)this.getAttribute("NowTransferID"));//现操作人ID
		String sOperatorID=DataConvert.toString((String)this.getAttribute("OperatorID"));//操作人
		String salesmanager = DataConvert.toString((String)this.getAttribute("salesmanager"));//现装箱经理
		String salesmanagerid = DataConvert.toString((String)this.getAttribute("salesmanagerid"));//现装箱经理ID 
		
		if(sOriginalTransferID==null) sOriginalTransferID="";
		if(sNowTransferID==null) sNowTransferID="";
		if(sOperatorID==null) sOperatorID="";
		
		if (sOriginalTransferID.equals("") || sNowTransferID.equals("") || sOperatorID.equals("")){
			return "0";
		}
		// From here on these variables hold the quote-doubled form, so they must not be escaped
		// again.
		sOriginalTransferID = quoteLiteral(sOriginalTransferID);
		sNowTransferID = quoteLiteral(sNowTransferID);
		sOperatorID = quoteLiteral(sOperatorID);
		salesmanager = quoteLiteral(salesmanager);
		salesmanagerid = quoteLiteral(salesmanagerid);
		String sSerialNo="";
		String sCurFlowNo="";
		String sInputUserID="";
		Sqlca.conn.setAutoCommit(false);
		ASResultSet rs = Sqlca.getASResultSet("select SerialNo,ApproveResult from  business_apply "+
						" where   OPERATEUSERID='"+sOriginalTransferID+"'");
		// The new operator's team is found by using NowTransferID as a sale_manager serial number.
		// It is read once and written into every application, contract and advance-loan row below.
		String sSaleTeamID=Sqlca.getString("select BelongOrg from sale_manager where SerialNo='"+sNowTransferID+"'"); //现操作人团队
		while(rs.next()){
			sSerialNo=DataConvert.toString(rs.getString("SerialNo"));
			sCurFlowNo=DataConvert.toString(rs.getString("ApproveResult"));
			
			//修改业务申请表、业务合同表的操作柜员信息
			if("P".equals(sCurFlowNo))//审批结果为P
			{
				Sqlca.executeSQL("update business_apply  set ORIGINALPIPEDOORID='"+sOriginalTransferID+"',OriginalTransferID='"+sOriginalTransferID+"',OPERATEUSERID='"+sNowTransferID+"',"+
						" SALETEAMID='"+ sSaleTeamID +"'  where SerialNo = '"+sSerialNo+"'");
				// Contracts are matched by relativeSerialNo, so every contract linked to the
				// application moves with it.
				Sqlca.executeSQL("update BUSINESS_CONTRACT  set ORIGINALPIPEDOORID='"+sOriginalTransferID+"',OriginalTransferID='"+sOriginalTransferID+"',OPERATEUSERID='"+sNowTransferID+"',"+
						" SALETEAMID='"+ sSaleTeamID +"'  where relativeSerialNo = '"+sSerialNo+"'");
			}else{
				Sqlca.executeSQL("update business_apply  set ORIGINALPIPEDOORID='"+sNowTransferID+"',OriginalTransferID='"+sOriginalTransferID+"',OPERATEUSERID='"+sNowTransferID+"',"+
						" SALETEAMID='"+ sSaleTeamID +"'  where SerialNo = '"+sSerialNo+"'");
				Sqlca.executeSQL("update BUSINESS_CONTRACT  set ORIGINALPIPEDOORID='"+sNowTransferID+"',OriginalTransferID='"+sOriginalTransferID+"',OPERATEUSERID='"+sNowTransferID+"',"+
						" SALETEAMID='"+ sSaleTeamID +"'  where relativeSerialNo = '"+sSerialNo+"'");
			}
			
			// A fresh PipeTransfer serial is drawn for each record, giving one audit row per
			// application, advance-loan record and survey record moved.
			String stamp = DBFunction.getSerialNo("PipeTransfer", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into PipeTransfer (SERIALNO, ORIGINALTRANSFERID, NOWTRANSFERID, OPERATORID, TRANSFERTIME,ObjectNo)"+
							"values ('"+stamp+"', '"+sOriginalTransferID+"', '"+sNowTransferID+"', '"+sOperatorID+"', '"+StringFunction.getTodayNow()+"','"+sSerialNo+"')");
		}
		rs.close();
		
		//修改提前放款信息表的操作柜员信息
		ASResultSet ars = Sqlca.getASResultSet("select serialno from aheadwill_info  where operateuserid = '"+sOriginalTransferID+"'");
		while(ars.next()){
			String serialno = DataConvert.toString(ars.getString("SerialNo"));
			// Unlike applications, advance-loan rows also take the new sales manager's name and
			// ID.
			Sqlca.executeSQL("update aheadwill_info set operateuserid='"+sNowTransferID+"',SALESMANAGER='"+salesmanager+"',SALESMANAGERID='"+salesmanagerid+
					"',SALETEAMID='"+ sSaleTeamID +"'  where serialno = '"+serialno+"' ");
			String stamp = DBFunction.getSerialNo("PipeTransfer", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into PipeTransfer (SERIALNO, ORIGINALTRANSFERID, NOWTRANSFERID, OPERATORID, TRANSFERTIME,ObjectNo)"+
					"values ('"+stamp+"', '"+sOriginalTransferID+"', '"+sNowTransferID+"', '"+sOperatorID+"', '"+StringFunction.getTodayNow()+"','"+serialno+"')");
		}
		ars.close();
		
		//修改实地调查信息表的操作柜员信息
		ASResultSet ass = Sqlca.getASResultSet("select SerialNo from fieldsurvey_info f where f.operateuserid = '"+sOriginalTransferID+"'");
		while(ass.next()){
			String surveyNo = DataConvert.toString(ass.getString("SerialNo"));
			// Survey rows change only their operator; their team and manager fields are not
			// touched.
			Sqlca.executeSQL("update fieldsurvey_info f set f.operateuserid = '"+sNowTransferID+"' where f.SerialNo = '"+surveyNo+"'");
			String stamp = DBFunction.getSerialNo("PipeTransfer", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into PipeTransfer (SERIALNO, ORIGINALTRANSFERID, NOWTRANSFERID, OPERATORID, TRANSFERTIME,ObjectNo)"+
					"values ('"+stamp+"', '"+sOriginalTransferID+"', '"+sNowTransferID+"', '"+sOperatorID+"', '"+StringFunction.getTodayNow()+"','"+surveyNo+"')");
		}
		ass.close();
		//变更装箱经理任务
		String fuuid = DataConvert.toString(Sqlca.getString("select sm.uuid from sale_manager sm where sm.serialno = '"+sOriginalTransferID+"' "));
		// The task's user name comes from the database function getusername, applied to the new
		// manager ID.
		Sqlca.executeSQL("update flow_task ft set ft.userid = '"+salesmanagerid+"',ft.username = getusername('"+salesmanagerid+"') where ft.flowno = 'CBFieDsurveyFlow'" +
				" and ft.userid = '"+fuuid+"'");
		
		// This is the only commit in the method, and it covers every update and audit insert
		// above.
		Sqlca.conn.commit();
		return "1";
	}

	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
