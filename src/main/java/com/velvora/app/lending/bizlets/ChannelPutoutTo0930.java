/*
 * Creates a disbursement for a channel contract and places it in phase 0930 of CBPutOutFlow. run
 * loads the contract and copies it into business_putout, using data_copy mappings and #...#
 * placeholders. It also copies the linked application's transfer data into PUTOUT_ACCOUNT, then
 * commits. Next it adds temporary KH-prefixed account rows and writes FLOW_OBJECT and FLOW_TASK in
 * one transaction. On failure it rolls that transaction back and writes them again in autocommit
 * mode. A finally block deletes the KH rows, and both paths return "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/**
 * 渠道合同出账：生成出账记录与转账信息，并将出账流程置于0930出账审查阶段
 */
public class ChannelPutoutTo0930 extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//构建贷款出账
		String sContractNo = (String) getAttribute("ContractNo");
		String sUserID = (String) getAttribute("UserID");
		String sUserName = (String) getAttribute("UserName");
		// All three serial numbers are drawn before any insert, so the catch branch reuses the
		// same putout and task numbers instead of drawing new ones.
		String sPutoutNo = DBFunction.getSerialNo("BUSINESS_PUTOUT", "SERIALNO", Sqlca);
		String sCurDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		String sTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO", Sqlca);
		String sPASerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SERIALNO", Sqlca);
		String sPurpose = DataConvert.toString(Sqlca.getString("select getitemname('ApplyPurpose',Purpose) as Purpose from business_contract where serialno = '" + escapeQuote(sContractNo) + "' "));
		//加载合同信息
		ScriptObject main = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_CONTRACT where serialno = '" + escapeQuote(sContractNo) + "'", true);
		
		// A contract number with no matching row leaves SERIALNO empty, so the method stops here
		// before writing anything.
		if("".equals(DataConvert.toString((String) main.getAttribute("SERIALNO")))){
			throw new Exception("合同编号为空");
		}
		// The transfer amount is the contract sum less EDUMFEE: 100000 - 2000 gives 98000.0, which
		// String.valueOf below renders as "98000.0".
		double dTransSum = DataConvert.toDouble((String)main.getAttribute("BUSINESSSUM")) - DataConvert.toDouble((String)main.getAttribute("EDUMFEE"));
		// Each pair links a #...# token in the generated SQL to its value; the table is passed to
		// CopyUnit.pretreatConstant together with both copy statements.
		String[][] what = { 
				{ "#BCSerialNo#", sContractNo }, 
				{ "#BPSerialNo#", sPutoutNo }, 
				{ "#DeductDate#", sCurDate },
				{ "#CustomerName#", DataConvert.toString((String) main.getAttribute("CUSTOMERNAME"))},
				{ "#PASerialNo#", sPASerialNo },
				{ "#Remark#", DataConvert.toString((String) main.getAttribute("CUSTOMERNAME"))+ "-" + sPurpose },
				{ "#TransSum#", String.valueOf(dTransSum)} };
		
		// The column mapping comes from in-use data_copy rows of type BC_BP_CHANNEL, so which
		// contract fields reach business_putout depends on that table.
		String sSql1 = CopyUnit.formatInsert(
				Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BC_BP_CHANNEL' and IsInUse = '1'"), 
				"Business_Contract", "business_putout", " where SerialNo = '" + escapeQuote(sContractNo)+"' "); 
		System.out.println("执行出账："+CopyUnit.pretreatConstant(sSql1, what));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql1, what)); //业务出账

		// Transfer rows come from the application named by the contract's RELATIVESERIALNO, and
		// only when the paying and receiving cards differ; with the same card nothing is copied.
		String sSql2 = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_PAC' and IsInUse = '1'"),
				"business_apply", "putout_account", " where SerialNo = '" + escapeQuote(DataConvert.toString((String) main.getAttribute("RELATIVESERIALNO"))) + "' and PayMentCardID <> GatheringCardID");
		System.out.println("生成转账信息："+CopyUnit.pretreatConstant(sSql2, what));
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql2, what));
		
		// Committing here makes the putout and transfer rows durable, so the rollback in the catch
		// block cannot undo them.
		Sqlca.conn.commit();
		//复制转账信息（流水号加KH前缀）至PUTOUT_ACCOUNT，结束后在finally中删除
		Sqlca.executeSQL("insert into PUTOUT_ACCOUNT (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,AccountOutBank,"+
				 "ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,ApproveInStatus,ApproveInOpinion,"+
				 "Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate) " +
				 "(select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,"+ 
				 "ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户','示例银行',"+
				 "ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID,InputUserID,UpdateDate,InputDate from PUTOUT_ACCOUNT where RelativeSerialNo = '" + sPutoutNo +"'"+
				 " and (AccountInFlag <> '1' or AccountOutFlag <> '1'))");
		// The KH copies set both flags to '1', use FromAccountNo as the incoming account and
		// Sum+TurnFee as the amount (98000 plus a TurnFee of 10 gives 98010). Only source rows
		// with a flag other than '1' are copied.
		Sqlca.conn.commit();
		// Autocommit is turned off so the flow inserts and the status update below commit or roll
		// back together.
		Sqlca.conn.setAutoCommit(false);
		String sToday = sCurDate + " " + StringFunction.getNow();
		try{
			String sNewCustomerType = getNewCustomerType(Sqlca, DataConvert.toString((String) main.getAttribute("CUSTOMERID")));
			String sSchemeNo = DataConvert.toString((String) main.getAttribute("SCHEMENO"));
			//生成出账流程信息，当前阶段为出账审查
			String sFlowObjectSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName," +
					"InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('CBPutOutApply','" + sPutoutNo + "','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程'," +
					"'0930','出账审查','" + escapeQuote(DataConvert.toString((String) main.getAttribute("OPERATEORGID"))) + "','" + escapeQuote(OrgInfoConfig.getOrgName(DataConvert.toString((String) main.getAttribute("OPERATEORGID")))) + "','" +
							escapeQuote(sUserID) + "','" + escapeQuote(sUserName) + "','" + sCurDate + "',"+" '" + sToday + "','OPS','','','')";
			System.out.println("出账流程中FLOW_OBJECT："+sFlowObjectSql);
			Sqlca.executeSQL(sFlowObjectSql);
			String sFlowTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
					" values ('"+ sTaskSerialNo +"','CBPutOutApply','"+ sPutoutNo +"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+ sToday +"' )";
			System.out.println("出账流程中FLOW_TASK："+sFlowTaskSql);
			Sqlca.executeSQL(sFlowTaskSql);
			
			// No commit follows here; the commit in the finally block stores these three
			// statements together with the KH deletion.
			Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '" + sPutoutNo +"'");
			System.out.println("任务为：出账审查");
		}catch(Exception e){
			//出现异常时回滚，并以自动提交方式重新生成出账审查流程信息
			Sqlca.conn.rollback();
			// The rollback discards only work done since autocommit was turned off. With
			// autocommit back on, each retry statement below commits on its own, and a failure
			// among them leaves the method after the finally block runs.
			Sqlca.conn.setAutoCommit(true);
			String sFlowObjectSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName," +
					"InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('CBPutOutApply','" + sPutoutNo + "','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程'," +
					"'0930','出账审查','" + escapeQuote(DataConvert.toString((String) main.getAttribute("OPERATEORGID"))) + "','" + escapeQuote(OrgInfoConfig.getOrgName(DataConvert.toString((String) main.getAttribute("OPERATEORGID")))) + "','" +
							escapeQuote(sUserID) + "','" + escapeQuote(sUserName) + "','" + sCurDate + "',"+" '" + sToday + "','OPS','','','')";
			System.out.println("出账流程中FLOW_OBJECT："+sFlowObjectSql);
			Sqlca.executeSQL(sFlowObjectSql);
			String sFlowTaskSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
					" values ('"+ sTaskSerialNo +"','CBPutOutApply','"+ sPutoutNo +"','0100','CBPutOutApply','CBPutOutFlow','放贷审批流程','0930','出账审查','','OPS','','','"+ sToday +"' )";
			System.out.println("出账流程中FLOW_TASK："+sFlowTaskSql);
			Sqlca.executeSQL(sFlowTaskSql);
			
			Sqlca.executeSQL(" update business_putout set PUTOUTSTATUS = '' where serialno = '" + sPutoutNo +"'");
			System.out.println("发送交易出现异常！任务为：出账审查");
			e.printStackTrace();
			// Failure returns "1", the same value as success, so callers cannot tell the two
			// outcomes apart by the result.
			return "1";
		}finally{
			//删除复制的KH转账信息
			Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = '" + sPutoutNo +"'");
			// The finally block runs on both the success and the catch path, removing this
			// putout's KH rows and committing that deletion.
			Sqlca.conn.commit();
		}
		return "1";
	}
	/**
	 * Returns ind_info.NewCustomerType for the customer, turning a missing row or null value into
	 * an empty string.
	 */
	private String getNewCustomerType(Transaction Sqlca,String customerId)
	throws Exception{
		 String newCustomerType = Sqlca.getString("select NewCustomerType from ind_info where customerid ='"+escapeQuote(customerId)+"'");
		 if(newCustomerType==null)newCustomerType = "";
		return newCustomerType;
	 }

	/**
	 * Doubles each single quote so the value can sit inside a SQL literal, e.g. a'b becomes a''b;
	 * null stays null.
	 */
	private static String escapeQuote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

}
