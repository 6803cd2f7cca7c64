/*
 * Returns, as a string, a customer's current credit total for an application. run loads the
 * application's org, business type and customer, then MethodName chooses either the
 * per-business-type total or the whole-customer total. Both totals add outstanding loan balances
 * to approved applications that have no loan balance yet. Amounts are converted with GetERate into
 * currency '01' at today's rate.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取业务单个额度
 */
public class BusinessBalance extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sMethodName = (String)this.getAttribute("MethodName");//取额度的方法名
		String sObjectNo = (String)this.getAttribute("ObjectNo");//申请流水号
		if(sMethodName == null) sMethodName = "";
		if(sObjectNo == null) sObjectNo = "";
		
		double dBalance = 0.0;
		ASResultSet rs = null;
		String sSql = "";
		String sOrgID = "";
		String sBusinessType = "";
		String sCustomerID = "";
		double dBusinessSum = 0.0;
		// Only the first matching application row is read. If none matches, the org, type and
		// customer stay empty strings and the sums below are run with those.
		sSql = " select InputOrgID,BusinessType,CustomerID, nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum"+
			   " from BUSINESS_APPLY BA "+
			   " where BA.SerialNo = '" + sObjectNo.replace("'", "''") + "' ";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) 
		{
			sOrgID = rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
			sCustomerID = rs.getString("CustomerID");
			dBusinessSum = rs.getDouble("BusinessSum");
		}
		rs.getStatement().close();
		
		if(sOrgID == null) sOrgID = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sCustomerID == null) sCustomerID = "";
		
		// Any other MethodName, including an empty one, leaves dBalance at 0.0, so "0.0" is
		// returned.
		if(sMethodName.equals("getSingleBusinessType"))
			dBalance = this.getSingleBusinessType(Sqlca, sObjectNo, sOrgID, sCustomerID, sBusinessType);
		else if(sMethodName.equals("getSingleCustomer"))
			dBalance = this.getSingleCustomer(Sqlca, sObjectNo, sOrgID, sCustomerID);
		
		// String.valueOf on a double yields text such as "500000.0", not a formatted amount.
		return String.valueOf(dBalance);
	}
	/**
	 * 根据客户和业务品种取合同当前额度、业务当前额度
	 * @param Sqlca
	 * @param sObjectNo
	 * @param sOrgID
	 * @param sCustomerID
	 * @param sBusinessType
	 * @return 额度合计
	 * @throws Exception
	 */
	public double getSingleBusinessType(Transaction Sqlca,String sObjectNo,String sOrgID,String sCustomerID,String sBusinessType) throws Exception
	{
		double dLBBalance = 0.0,dNewLB = 0.0,dBusinessBalance = 0.0;
		String sSql = "";
		String sCurrency = "";
		
		String sPutOutDate = StringFunction.getToday();

		dLBBalance = 0.0;
		dNewLB = 0.0;
		//取合同额度
		sSql = " select sum((nvl(NormalBalance,0)+nvl(WaitOverdueBalance,0)+nvl(OverdueBalance,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sPutOutDate+"')) as Balance"+
			   " from LOAN_BALANCE"+
			   " where BusinessType='"+sBusinessType+"' and CustomerID='"+sCustomerID+"'";
		// The loan balance is normal plus awaiting-overdue plus overdue, with each null counted as
		// 0 and the currency defaulting to '01', summed over the customer's loans of this business
		// type.
		dNewLB = Sqlca.getDouble(sSql);
		//取已批准但尚无贷款余额的申请额度
		sSql = " select sum((nvl(ApproveBusinessSum,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sPutOutDate+"')) as Balance"+
		   	   " from BUSINESS_APPLY BA"+
		   	   " where not exists (select 1 from LOAN_BALANCE LB where LB.BusinessNo = (select SerialNo from BUSINESS_CONTRACT BC where BC.RelativeSerialNo = BA.SerialNo))"+
		       " and ApproveResult = 'P1'"+
			   " and BusinessType='"+sBusinessType+"' and CustomerID='"+sCustomerID+"'";
		// Applications with ApproveResult 'P1' count at their approved sum only when no
		// LOAN_BALANCE row exists for the contract whose RelativeSerialNo is the application. This
		// way a drawn loan is not counted twice.
		dLBBalance = Sqlca.getDouble(sSql);
		// For example, 300000 of outstanding balance plus 200000 approved but not yet drawn gives
		// 500000.
		dLBBalance = dLBBalance + dNewLB;
		
		return dLBBalance;
	}
	/**
	 * 客户当前额度
	 * @param Sqlca
	 * @param sObjectNo
	 * @param sOrgID
	 * @param sCustomerID
	 * @return 额度合计
	 * @throws Exception
	 */
	public double getSingleCustomer(Transaction Sqlca,String sObjectNo,String sOrgID,String sCustomerID) throws Exception
	{
		double dLBBalance = 0.0,dNewLB = 0.0,dBusinessBalance = 0.0;
		String sSql = "";
		String sCurrency = "";
		
		String sPutOutDate = StringFunction.getToday();

		dLBBalance = 0.0;
		dNewLB = 0.0;
		//取合同额度
		sSql = " select sum((nvl(NormalBalance,0)+nvl(WaitOverdueBalance,0)+nvl(OverdueBalance,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sPutOutDate+"')) as Balance"+
			   " from LOAN_BALANCE"+
			   " where CustomerID='"+sCustomerID+"'";
		// Same balance sum as getSingleBusinessType, but across every business type of the
		// customer.
		dNewLB = Sqlca.getDouble(sSql);
		//取已批准但尚无贷款余额的申请额度
		sSql = " select sum((nvl(ApproveBusinessSum,0))*GetERate(nvl(BusinessCurrency,'01'),'01','"+sPutOutDate+"')) as Balance"+
		   	   " from BUSINESS_APPLY BA"+
		   	   " where not exists (select 1 from LOAN_BALANCE LB where LB.BusinessNo = (select SerialNo from BUSINESS_CONTRACT BC where BC.RelativeSerialNo = BA.SerialNo))"+
		       " and ApproveResult = 'P1'"+
			   " and CustomerID='"+sCustomerID+"'";
		// Same approved-but-undrawn rule as above, again without the business type filter.
		dLBBalance = Sqlca.getDouble(sSql);
		// The result is outstanding loans plus undrawn approvals over all of the customer's
		// business.
		dLBBalance = dLBBalance + dNewLB;
		
		return dLBBalance;
	}
}
