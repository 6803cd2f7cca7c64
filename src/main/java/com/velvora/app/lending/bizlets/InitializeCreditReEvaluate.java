/*
 * Opens a credit re-evaluation for a contract. It copies the contract's credit dates, amounts,
 * currency and product into a new CREDIT_REEVALUATE row that has a generated serial number and
 * barcode. It then starts flow CB0040 for that row by writing a FLOW_TASK row and a FLOW_OBJECT
 * row at the flow's catalog initial phase. The roll date is the credit end date plus one year,
 * capped at the maturity date. The method returns "1" without writing anything when the contract
 * has no credit end date, and otherwise returns the contract serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class InitializeCreditReEvaluate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		try{
		String sContractSerialNo = (String)this.getAttribute("ContractID");
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sUserID = (String)this.getAttribute("InputUserID");
		
		//对参数进行判断
		if(sContractSerialNo == null) sContractSerialNo = "";
		// Missing attributes become empty strings, so an absent contract ID simply matches no
		// contract row.
		if(sCustomerID == null) sCustomerID = "";
		if(sUserID == null) sUserID = "";
		
		String  sCustomerName = "", 
				sCreditEndDate = "",sCurrency = "",sSchemeNo="",
				sPutoutDate="",sMaturityDate="",sCreditBeginDate="";
		double nCycleRatio=0;
		double nBusinessSum=0;
		
		//从合同中获得相关信息
		ASResultSet asc = Sqlca.getResultSet("select CustomerName,CreditBeginDate,CreditEndDate,CycleRatio,BusinessSum,Currency,SchemeNo,PutoutDate,MaturityDate "+
								  "from  BUSINESS_CONTRACT where SerialNo='"+escapeSql(sContractSerialNo)+"'");
		// When no contract matches, every field keeps its default, and the empty end date below
		// stops the method.
		if(asc.next()){
			sCustomerName = asc.getString("CustomerName");
			sCreditEndDate = asc.getString("CreditEndDate");
			nCycleRatio=asc.getDouble("CycleRatio");
			nBusinessSum=asc.getDouble("BusinessSum");
			sCurrency =asc.getString("Currency");
			sSchemeNo =asc.getString("SchemeNo");
			sPutoutDate =asc.getString("PutoutDate");
			sMaturityDate=asc.getString("MaturityDate");
			sCreditBeginDate =asc.getString("CreditBeginDate");
		}		
		asc.close();

		//参数检验
		if(sCustomerName == null)sCustomerName = "";
		if(sCreditEndDate == null)sCreditEndDate = "";
		if(sCurrency == null)sCurrency = "";
		if(sSchemeNo == null)sSchemeNo = "";
		if(sPutoutDate == null)sPutoutDate = "";
		if(sMaturityDate == null)sMaturityDate = "";
		if(sCreditBeginDate == null)sCreditBeginDate = "";
		
		System.out.println("----------sCreditBeginDate-------------"+sCreditBeginDate);
		System.out.println("----------sCreditEndDate-------------"+sCreditEndDate);
		
		// Checked before any serial number is drawn or any row is inserted, so this early return
		// leaves no partial records.
		if("".equals(sCreditEndDate)){
			return "1"; //无到期日期，无法生成流程
		}
		
		String sOrgID = "";
		
		//根据授信结束日期，寻找复评截至日期。与融资到期日期进行比较以便选择较小值。
		String sRollDate = "";
		// If the contract matures six months after the credit end date, end date plus one year is
		// later and the maturity date is used; if it matures three years after, end date plus one
		// year is kept.
		sRollDate = DateTools.getRelativeDate(sCreditEndDate, "Y", 1);
		// compareTo compares strings, so this ordering relies on both dates sharing one
		// fixed-width format; equal dates also take the maturity date.
		if(sRollDate.compareTo(sMaturityDate)> -1){
			//最小结果为融资到期日期
			sRollDate = sMaturityDate;
		}
		
		//根据用户信息获取所有的机构
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.OrgID,Sqlca);
		
		//生成复评流水号
		String sSerialNo = DBFunction.getSerialNo("CREDIT_REEVALUATE","SerialNo",Sqlca);
		
		// The barcode is built from the re-evaluation serial drawn above, which the
		// CREDIT_REEVALUATE row and both flow rows also use as their key or ObjectNo.
		String sBar = "";
		//根据申请号生成条形码
		sBar = BarCode.getApplyBarCode(Sqlca,sSerialNo,"ReEvaluateApply","KB04");
		if(sBar==null)sBar="";
		// A non-empty barcode loses its last character before it is stored in BAR_CODE_NO; an
		// empty one is stored as it is.
		if(!"".equals(sBar)&&sBar.length()>0){
			sBar = sBar.substring(0,sBar.length()-1);
		}
		
		//将复评的初始化信息初始化CREDIT_REEVALUATE
		String sSql =  " insert into CREDIT_REEVALUATE("+
						 "ObjectNo,CustomerID,InputOrgID,InputUserID,InputDate,"+
						 "ObjectType,"+
						 "SerialNo,CustomerName,CreditBeginDate, "+
						 "CreditEndDate,CycleRatio,BusinessSum,Currency,"+
						 "SchemeNo,PutoutDate,MaturityDate,Status,BAR_CODE_NO) "+
						 "values('"+escapeSql(sContractSerialNo)+"','"+escapeSql(sCustomerID)+"','"+escapeSql(CurOrg.OrgID)+"','"+escapeSql(sUserID)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"',"+
						 "'ReEvaluateApply','"+sSerialNo+"','"+escapeSql(sCustomerName)+"','"+escapeSql(sCreditEndDate)+"','"+escapeSql(sRollDate)+"',"+nCycleRatio+",'"+nBusinessSum+"',"+
						 "'"+escapeSql(sCurrency)+"','"+escapeSql(sSchemeNo)+"','"+escapeSql(sPutoutDate)+"','"+escapeSql(sMaturityDate)+"','010','"+escapeSql(sBar)+"')";
		// Status 010 and ObjectType ReEvaluateApply are fixed for every new re-evaluation row.
		Sqlca.executeSQL(sSql);
		
		
	
		//分配流水号给任务，对任务进行初始化
		String sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

		//得到对象的阶段号以及流程号
		String sPhaseNo = "0010";
		String sApplyType = "ReEvaluateApply";
		String sFlowNo = "CB0040";
		// The initial phase from FLOW_CATALOG becomes PhaseNo in both flow rows, while PhaseType
		// stays the fixed 0010; the flow and phase names are filled in by the database functions
		// getFlowName and getPhaseName.
		String sInitPhase = Sqlca.getString("select initphase from flow_catalog where flowno = '"+sFlowNo+"'");

		//初始化flow_task
		sSql =  " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
				" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values"+
				" ('"+sSerialNo1+"','"+sApplyType+"','"+sSerialNo+"','"+sPhaseNo+"','"+sApplyType+"', "+
				" '"+sFlowNo+"',getFlowName('"+sFlowNo+"'),'"+escapeSql(sInitPhase)+"',getPhaseName('"+sFlowNo+"','"+escapeSql(sInitPhase)+"'),'"+escapeSql(CurUser.OrgID)+"','"+
				escapeSql(CurUser.UserID)+"', "+
				" '"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurOrg.OrgName)+"','"+StringFunction.getTodayNow()+"' )";
		// The task is inserted before the flow object, and both rows link to the re-evaluation
		// through sSerialNo as ObjectNo.
		Sqlca.executeSQL(sSql);
		
		//初始化flow_object
		sSql =  " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
									 " PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values"+
									 " ('"+sApplyType+"','"+sSerialNo+"','"+sPhaseNo+"','"+sApplyType+"','"+sFlowNo+"', "+
									 " getFlowName('"+sFlowNo+"'),'"+escapeSql(sInitPhase)+"',getPhaseName('"+sFlowNo+"','"+escapeSql(sInitPhase)+"'),'"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"','"+escapeSql(sUserID)+"', "+
									 " '"+escapeSql(CurUser.UserName)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"',"+
									 " '"+StringFunction.getTodayNow()+"','"+escapeSql(CurUser.UserID)+"','"+escapeSql(CurUser.UserName)+"','"+escapeSql(CurUser.OrgID)+"','"+escapeSql(CurOrg.OrgName)+"') ";
		Sqlca.executeSQL(sSql);
		return sContractSerialNo;
		}catch(Exception e){
			e.printStackTrace();
			// The stack trace is printed here and the same exception is rethrown, so the caller
			// still sees the failure.
			throw e;
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String sValue) {
		// Each ' becomes '' and null is returned as null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
