/*
 * Validates one putout against its contract through three ordered checks and stops at the first
 * failure. The putout term must not exceed the contract LoanTerm. The other putouts plus this
 * amount must not exceed the contract BusinessSum. The maturity derived from today plus the term
 * must not pass the contract MaturityDate.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DealPutOutCheck extends Bizlet {

	/**
	 * Returns "true" when the putout fits the contract's term, remaining amount and maturity date,
	 * and otherwise returns the message text. PutOutSum is updated only when all three checks pass.
	 */
	public Object run(Transaction Sqlca) throws Exception {

		// 将页面参数放入变量中
		// 输入参数
		String sContractNo = (String)this.getAttribute("ContractNo");
		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		String sBusinessSum = (String)this.getAttribute("BusinessSum");
		String sLoanTerm = (String)this.getAttribute("LoanTerm");
		
		// 参数判空
		if(sContractNo == null) sContractNo = "";
		if(sPutOutNo == null) sPutOutNo = "";
		if(sBusinessSum == null) sBusinessSum = "0.0";
		// Missing values default to zero; a non-numeric BusinessSum or LoanTerm makes the parse
		// below throw NumberFormatException.
		if(sLoanTerm == null) sLoanTerm = "0";
		
		// 定义变量
		String sSql = "";
		ASResultSet rs = null;
		String sReturn = "true";
		int sContractLoanTerm = 0;		// 合同期限
		double dContractSum = 0.0;		// 合同金额
		double dPutOutSum = 0.0;//其他出账金额合计
		double dBusinessSum = Double.parseDouble(sBusinessSum);		// 单笔出账金额
		int iLoanTerm = Integer.parseInt(sLoanTerm);		// 单笔出账期限
		String sMaturityDate = "";		// 合同到期日

		// 查询合同金额、期限、到期日
		sSql =	" select BusinessSum,MaturityDate,LoanTerm "+
				" from BUSINESS_CONTRACT "+
				" where SerialNo = '"+escapeSql(sContractNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// When no contract matches, the sum and term stay 0 and the maturity stays empty, so any
		// positive term is rejected.
		if(rs.next())
		{
			dContractSum = rs.getDouble(1);
			sMaturityDate = DataConvert.toString(rs.getString(2));
			sContractLoanTerm = rs.getInt(3);
		}
		rs.getStatement().close();
		
		//判断出账期限是否超过合同期限
		if(iLoanTerm > sContractLoanTerm)
		{
			sReturn = "该出账期限已经超过合同期限！";
			return sReturn;
		}
		
		// 查询其他出账金额合计
		sSql =	" select sum(BusinessSum) "+
				" from BUSINESS_PUTOUT "+
				" where ContractSerialNo = '"+escapeSql(sContractNo)+"' and PutOutType <> '030' and SerialNo <> '"+escapeSql(sPutOutNo)+"' ";
		// Excludes PutOutType 030 and the putout being checked, so re-checking an existing putout
		// does not count its amount twice.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			dPutOutSum = rs.getDouble(1);
		}
		rs.getStatement().close();
		
		//判断此次出账的金额是否超过合同可用金额
		if((dPutOutSum + dBusinessSum) > dContractSum)
		{
			sReturn = "该出账金额已经超过合同可用金额！";
			return sReturn;
		}
		
		//判断此次出账的到期日不能超过合同到期日
		sReturn = "true";
		String sPutMaturity = StringFunction.getRelativeDate(StringFunction.getToday(), iLoanTerm);
		if(sReturn.equals("true"))
		{
			// An empty contract maturity skips this check; otherwise the dates are compared as
			// strings, which requires both to share one fixed-width format.
			if(!sMaturityDate.equals("")&&sPutMaturity.compareTo(sMaturityDate) > 0)
			{
				sReturn = "该出账到期日已经超过合同到期日！";
				return sReturn;
			}
			else
			{
				sReturn = "true";
			}
		}
		
		// 更新合同的已出账金额
		sSql = 	" update BUSINESS_CONTRACT set PutOutSum = "+(dPutOutSum + dBusinessSum)+
				" where SerialNo = '"+escapeSql(sContractNo)+"' ";
		Sqlca.executeSQL(sSql);
		
		return sReturn;
	}
	
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
