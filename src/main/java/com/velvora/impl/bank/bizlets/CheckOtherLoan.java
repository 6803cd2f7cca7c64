/*
 * Checks whether the customer who owns the loan given by Putoutno has other loans in arrears, with
 * the customer ID taken from LoanBalance. Any other loan_balance row of that customer outside
 * business type '1190030' with a positive overdue-plus-interest total makes the result "no";
 * otherwise it is "yes".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.entity.LoanBalance;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查该客户的其他借据是否存在逾期本金或欠息
 *
 */
public class CheckOtherLoan extends Bizlet {
    /**
     *return “yes” 该客户其他借据不存在逾期本金或欠息
     *return “no” 该客户其他借据存在逾期本金或欠息
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception 
    {
    	String lputoutno  = (String)this.getAttribute("Putoutno");		//出帐序列号
    	
    	if(lputoutno == null) lputoutno = "";

    	LoanBalance loanBalance = new LoanBalance();
    	loanBalance.SetLoanBalance(lputoutno, Sqlca.conn);
    
    	String sobjectno ="";					//以出账流水求客户号
    	sobjectno=loanBalance.getCustomerID();
    	String sSql = "";
    	// For example, OVERDUEBALANCE 0 plus PAYINNERINTE 12.5 sums to 12.5 and counts as arrears.
    	// A NULL in any of the five columns makes the SQL sum NULL, so that row is not counted.
    	sSql =" SELECT 1 FROM loan_balance WHERE CustomerID=? AND BusinessType <> '1190030'"+
		" AND putoutno<>? AND OVERDUEBALANCE+PAYINNERINTE+PAYOUTINTE+PAYINNERINTEFINE+PAYOUTINTEFINE >0";
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
    	ps.setString(1, sobjectno);
    	ps.setString(2, lputoutno);
    	ResultSet rs = ps.executeQuery();
    	String sFlag="";
    	if(rs.next()){
    			sFlag="no";
    	}
    	else
    	{
    			sFlag="yes";
    	}
    	 rs.getStatement().close();
    	return sFlag;
    }
}
