/*
 * Holds one investor's share in a loan: record, loan and income serial numbers, investing
 * organisation, amount invested, share ratio and loan amount. The three amounts are doubles and
 * default to 0.0 when unset. Each accessor reads or writes one field.
 */
package com.velvora.web.service.imp.transclass.transformobject;

public class InvestorDetail {
	String serialNo;
	String loanSerialNo;
	String incomeSerialNo;
	String investOrgID;
	double investBusiessSum;
	/**
	 * The ratio is stored exactly as given. Nothing here checks it against investBusiessSum or
	 * loanBusiessSum or computes it from them.
	 */
	double investScale;
	double loanBusiessSum;

	public String getSerialNo(){
		return serialNo;
	}
	public void setSerialNo(String serialNo){
		this.serialNo=serialNo;
	}
	public String getLoanSerialNo(){
		return loanSerialNo;
	}
	public void setLoanSerialNo(String loanSerialNo){
		this.loanSerialNo=loanSerialNo;
	}
	public String getIncomeSerialNo(){
		return incomeSerialNo;
	}
	public void setIncomeSerialNo(String incomeSerialNo){
		this.incomeSerialNo=incomeSerialNo;
	}
	public String getInvestOrgID(){
		return investOrgID;
	}
	public void setInvestOrgID(String investOrgID){
		this.investOrgID=investOrgID;
	}
	public double getInvestBusiessSum(){
		return investBusiessSum;
	}
	public void setInvestBusiessSum(double investBusiessSum){
		this.investBusiessSum=investBusiessSum;
	}
	public double getInvestScale(){
		return investScale;
	}
	public void setInvestScale(double investScale){
		this.investScale=investScale;
	}
	public double getLoanBusiessSum(){
		return loanBusiessSum;
	}
	public void setLoanBusiessSum(double loanBusiessSum){
		this.loanBusiessSum=loanBusiessSum;
	}

}
