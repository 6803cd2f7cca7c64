/*
 * Reads certificate type and ID, customer type, requested sum and checked monthly income from the
 * bizlet attributes. It builds a CalcBondLoanBusiness for that certificate and finds the
 * calculation method named in the config for the customer type. It invokes that method by
 * reflection and returns the resulting customer's business sum as a string.
 */
package com.velvora.impl.szpab.qyr;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据输入的授信项输出债引贷优惠利率贷款的贷款金额
 *
 */

public class GetBondLoanBusinessSum extends Bizlet{

	@Override
	public Object run(Transaction sqlca) throws Exception {
		
		String sCertType = DataConvert.toString((String) this.getAttribute("CertType"));
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));
		String sCustomerType = DataConvert.toString((String) this.getAttribute("CustomerType"));
		// The attributes arrive as strings, so the two amounts are parsed to doubles before the
		// call.
		double dBusinessSum = DataConvert.toDouble((String) this.getAttribute("BusinessSum"));
		double dCheckMonthIncome = DataConvert.toDouble((String) this.getAttribute("CheckMonthIncome"));   
		CalcBondLoanBusiness business = new CalcBondLoanBusiness(sCertType,sCertID,sqlca);
		// 按客户类型配置的方法名反射调用对应的计算方法
		String sMethodName = CalcBondLoanBusiness.sGoldTwoConfig.get(sCustomerType).get("MethodName");
		// getMethod finds only public methods with exactly (double, double, String). Arguments go
		// in the order requested sum, monthly income, customer type. The result must be a
		// BondLoanCustomer, and exceptions from the method arrive wrapped in
		// InvocationTargetException.
		BondLoanCustomer customer = (BondLoanCustomer) business.getClass()
				.getMethod(sMethodName, double.class, double.class, String.class)
				.invoke(business, Double.valueOf(dBusinessSum), Double.valueOf(dCheckMonthIncome), sCustomerType);
		
		
		return DataConvert.toString(customer.getBusinessSum());
	}

}
