/*
 * Checks a proposed put-out against its contract and returns either a rejection message or the
 * flag "true". It reads the contract's sum, maturity date and term. It then checks three limits in
 * order, and the first one exceeded returns its message: the put-out term must not exceed the
 * contract term, the combined put-out amount must not exceed the contract sum, and the computed
 * due date must not fall after the contract maturity. Only when all three checks pass is the
 * contract's PutOutSum written.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class DealPutOutCheck extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//合同流水号
		String sContractSerialNo = (String)this.getAttribute("ContractNo");
		//出账流水号
		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		//发放金额
		String sBusinessSum = (String)this.getAttribute("BusinessSum");
		//出账期限
		String sLoanTerm = (String)this.getAttribute("LoanTerm");
		if(sContractSerialNo==null) sContractSerialNo = "";
		if(sPutOutNo==null) sPutOutNo = "";
		// Missing attributes become zero amounts or terms; a non-numeric value still makes the
		// parse below throw.
		if(sBusinessSum==null) sBusinessSum = "0.0";
		if(sLoanTerm==null) sLoanTerm = "0";
		
		//提示信息
		String sMessage = "";
		Object sFlag = null;
		//提示类型
		String sFlagType = "true";
		//合同相关信息
		double dContractSum = 0.0;//合同金额
		String sMaturityDate = "";//合同最新到期日
		int iContractyear = 0;//合同期限
		//出账相关信息
		double dPutOutSumTotal = 0.0; //出账总金额
		double dPutOutSum = 0.0;//出账金额
		int iLoanTerm=0;//出账期限
		String sDate = "";//计算的出账到期日
		dPutOutSum = Double.parseDouble(sBusinessSum);
		iLoanTerm = Integer.parseInt(sLoanTerm);	
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sSql = " select BusinessSum,MaturityDate,LoanTerm from BUSINESS_CONTRACT where SerialNo = ? ";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sContractSerialNo);
		rs = ps.executeQuery();
		// If no contract row is found, the contract sum and term stay 0, so any positive put-out
		// term is rejected at the term check.
		if(rs.next()){
			dContractSum = rs.getDouble(1);
			sMaturityDate =  DataConvert.toString(rs.getString(2));
			iContractyear = rs.getInt(3);
		}
		rs.getStatement().close();//关闭结果集
		if(iLoanTerm>iContractyear){
			sMessage = "该出账期限已经超过合同期限！";
			return sMessage;
		}
		
		//出账累计金额校验
		sSql = " select sum(BusinessSum) from BUSINESS_PUTOUT " +
			   " where ContractSerialNo = ? and PutOutType <> '030' " +
			   " and SerialNo <> ? ";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sContractSerialNo);
		ps.setString(2, sPutOutNo);
		rs = ps.executeQuery();
		// SUM over no rows gives SQL NULL, which getDouble reads as 0.0. The current put-out's own
		// row is excluded so that a re-check does not count it twice.
		if(rs.next()){
			dPutOutSumTotal = rs.getDouble(1);
		}
		rs.getStatement().close();//关闭结果集
		// Example: contract 100000, other put-outs 60000, this one 50000; 110000 > 100000, so it
		// is rejected.
		if(dPutOutSumTotal+dPutOutSum > dContractSum){
			sMessage = "该出账金额已经超过合同可用金额！";
			return sMessage;
		}
		//日期校验开关，固定为校验
		sFlag = "true";
		
		//出账到期日不得晚于合同到期日
		//如果sFlag=true 则校验
		sDate = StringFunction.getRelativeDate(StringFunction.getToday(), iLoanTerm);
		if(sFlag.equals("true")){
			// The dates are compared as strings, so both must share the same fixed-width date
			// format for the ordering to hold. An empty contract maturity skips this check.
			if(!sMaturityDate.equals("") && sDate.compareTo(sMaturityDate) > 0){
				sMessage = "该出账到期日已经超过合同到期日！";
				return sMessage;
			}else{
				sFlag = "true";
			}
		}
		
		//更新出账合同金额
		sSql = " update BUSINESS_CONTRACT set PutOutSum = ? "+
			   " where SerialNo = ? ";
		ps = Sqlca.conn.prepareStatement(sSql);
		try {
			// PutOutSum is overwritten with the full total, not incremented. This update runs
			// after the date check, so a rejected put-out leaves it as it was.
			ps.setDouble(1, dPutOutSumTotal+dPutOutSum);
			ps.setString(2, sContractSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		// On success the caller receives the String "true"; on rejection it receives the message
		// text instead.
		return sFlag;
	}
}
