/*
 * Reports whether the loan given by attribute Putoutno is free of unpaid legal fees. It counts
 * legalfare rows with returnsource '2' and payoffflag '0', reached from the loan's contract
 * through lawcase_relative and account_receivable. It returns "no" if any exist and "yes"
 * otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.entity.LoanBalance;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查在我行系统中该笔款项是否已走过法律途径
 *
 */
public class CheckLegalLoan extends Bizlet {
    /**
     *return “yes” 系统中不存在法律事务，可以走法律流程
     *return “no”系统中存在法律事务，不可以走法律流程
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception 
    {
    	String lputoutno  = (String)this.getAttribute("Putoutno");		//出帐序列号
    	
    	if(lputoutno == null) lputoutno = "";

    	LoanBalance loanBalance = new LoanBalance();
    	loanBalance.SetLoanBalance(lputoutno, Sqlca.conn);
    
    	loanBalance.getCustomerID();
    	String sSql = "";
    	sSql =" SELECT COUNT(*) AS cnt FROM legalfare lf,account_receivable ar ,lawcase_relative lr,loan_balance lb "+
		" WHERE lf.objectno = ar.serialno AND ar.objectno = lr.relativeserialno AND lr.objectno = lb.contractserialno "+ 
		" AND lr.objecttype = 'BusinessContract' AND lf.returnsource = '2' AND lf.payoffflag = '0' AND lb.putoutno = ? ";
    	PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
    	ps.setString(1, lputoutno);
    	ResultSet rs = ps.executeQuery();
    	String sFlag="";
    	if(rs.next()){
    		// COUNT(*) always yields one row, so sFlag ends as "yes" or "no"; for example, two
    		// matching fee rows give "no".
    		int i=rs.getInt(1);
    		if(i>0)
    		{
    			sFlag="no";
    		}
    		else
    		{
    			sFlag="yes";
    		}
    	}
    	 rs.getStatement().close();
    	return sFlag;
    }
}
