/*
 * Computes a customer's outstanding credit balance, converted to currency 01, for one application
 * and returns it as a string. run first reads the application's customer and business type from
 * BUSINESS_APPLY. MethodName then selects either the balance for that customer and business type
 * or the balance for the customer overall; any other name returns "0.0". Both methods add loan
 * balances from LOAN_BALANCE to approved applications that have not yet reached LOAN_BALANCE, each
 * converted with GetERate at today's rate.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 信贷业务余额计算
 */
public class BusinessBalance extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sMethodName =  (String)this.getAttribute("MethodName");
		String sObjectNo =  (String)this.getAttribute("ObjectNo");
		
		if(sMethodName == null) sMethodName = "";
		if(sObjectNo == null) sObjectNo = "";
		
		double dReturn = 0.0;
		
		ASResultSet rs = null;
		String sSql = "";
		
		String sInputOrgID = "";
		String sBusinessType = "";
		String sCustomerID = "";
		double dApplySum = 0.0;
		
		//取出录入机构、业务品种、客户编号及该笔申请的金额
		sSql = " select InputOrgID,BusinessType,CustomerID, nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum"
				+" from BUSINESS_APPLY BA "
				+" where BA.SerialNo = '"+sObjectNo.replace("'", "''")+"' ";
		// Only the first matching row is read; if the application is missing, the fields stay
		// empty strings.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sInputOrgID = rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
			sCustomerID = rs.getString("CustomerID");
			dApplySum = rs.getDouble("BusinessSum");
		}
		rs.getStatement().close();
		if(sInputOrgID == null) sInputOrgID = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sCustomerID == null) sCustomerID = "";
		
		// The method name picks the scope: one business type for the customer, or the whole
		// customer.
		if(sMethodName.equals("getSingleBusinessType")){
			dReturn = getSingleBusinessType(Sqlca,sObjectNo,sInputOrgID,sCustomerID,sBusinessType);
		}else if(sMethodName.equals("getSingleCustomer")){
			dReturn = getSingleCustomer(Sqlca,sObjectNo,sInputOrgID,sCustomerID);
		}
		
		return String.valueOf(dReturn);
	}
	
	/**
	 * 单一品种业务余额 = 该客户该业务品种的所有贷款余额 + 该客户该品种已审批通过但未进贷款余额表的审批金额
	 */
	public double getSingleBusinessType(Transaction Sqlca,String sObjectNo,String sInputOrgID,String sCustomerID,String sBusinessType)throws Exception{
		double dBalance = 0.0;
		double dBalance1 = 0.0;
		double dBalance2 = 0.0;
		
		String sSql = "";
		String sToday = StringFunction.getToday();
		
		//贷款余额表中的余额（折人民币）
		sSql = " select sum((nvl(NormalBalance,0)+nvl(WaitOverdueBalance,0)+nvl(OverdueBalance,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sToday+"')) as Balance"
				+" from LOAN_BALANCE"
				+" where BusinessType='"+sBusinessType+"' and CustomerID='"+sCustomerID+"'";
		// Each row's three balance columns are summed with nulls as 0, and a missing currency is
		// treated as 01; for example, 100 + 20 + 0 at a rate of 1 adds 120.
		dBalance1 = Sqlca.getDouble(sSql);
		
		//业务申请已审批，还没进入贷款余额表的
		sSql = " select sum((nvl(ApproveBusinessSum,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sToday+"')) as Balance"
				+" from BUSINESS_APPLY BA"
				+" where not exists (select 1 from LOAN_BALANCE LB where LB.BusinessNo = (select SerialNo from BUSINESS_CONTRACT BC where BC.RelativeSerialNo = BA.SerialNo))"
				+" and ApproveResult = 'P1'"
				+" and BusinessType='"+sBusinessType+"' and CustomerID='"+sCustomerID+"'";
		// Takes applications approved with result P1 whose contract, found through
		// RelativeSerialNo, has no LOAN_BALANCE row. An approved amount is therefore not counted
		// again once its loan appears in LOAN_BALANCE.
		dBalance2 = Sqlca.getDouble(sSql);
		
		// Adds both parts; for example, 120 in LOAN_BALANCE plus 50 approved gives 170.
		dBalance = dBalance1 + dBalance2;
		return dBalance;
	}
	
	/**
	 * 单一客户业务余额 = 该客户的所有贷款余额 + 该客户已审批通过但未进贷款余额表的审批金额
	 */
	public double getSingleCustomer(Transaction Sqlca,String sObjectNo,String sInputOrgID,String sCustomerID)throws Exception{
		double dBalance = 0.0;
		double dBalance1 = 0.0;
		double dBalance2 = 0.0;
		
		String sSql = "";
		String sToday = StringFunction.getToday();
		
		//贷款余额表中的余额（折人民币）
		sSql = " select sum((nvl(NormalBalance,0)+nvl(WaitOverdueBalance,0)+nvl(OverdueBalance,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sToday+"')) as Balance"
				+" from LOAN_BALANCE"
				+" where CustomerID='"+sCustomerID+"'";
		// Same as the per-type query but without the BusinessType filter, so it covers every
		// product of the customer.
		dBalance1 = Sqlca.getDouble(sSql);
		
		//业务申请已审批，还没进入贷款余额表的
		sSql = " select sum((nvl(ApproveBusinessSum,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sToday+"')) as Balance"
				+" from BUSINESS_APPLY BA"
				+" where not exists (select 1 from LOAN_BALANCE LB where LB.BusinessNo = (select SerialNo from BUSINESS_CONTRACT BC where BC.RelativeSerialNo = BA.SerialNo))"
				+" and ApproveResult = 'P1'"
				+" and CustomerID='"+sCustomerID+"'";
		// Approved-but-not-booked amounts across all of the customer's business types.
		dBalance2 = Sqlca.getDouble(sSql);
		
		dBalance = dBalance1 + dBalance2;
		
		return dBalance;
	}
}
