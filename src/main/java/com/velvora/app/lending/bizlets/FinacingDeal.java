/*
 * Settles a financing record for a repayment account and calculation date. For type PAB it marks
 * matching Finacing_Record rows with SucFlag '2' and returns "S". Any other type delegates to
 * TransFinacingLoan on the same connection and returns its result.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.account.Deal.TransFinacingLoan;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class FinacingDeal extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String repayAccNo = DataConvert.toString((String)this.getAttribute("RepayAccNo"));
		String calcDate = DataConvert.toString((String)this.getAttribute("CalcDate"));
		String finacingType = DataConvert.toString((String)this.getAttribute("FinacingType"));
		String result ="S";
		if(finacingType.equals("PAB")){
			// Runs on the Transaction's connection without committing here. The statement is
			// closed in finally even if the update fails.
			PreparedStatement ps = Sqlca.conn.prepareStatement("update Finacing_Record set SucFlag = '2'"+
                              " where RepayAccNo=? and  CalcDate = ?");
			try {
				ps.setString(1, repayAccNo);
				ps.setString(2, calcDate);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}else{
			TransFinacingLoan trans = new TransFinacingLoan();
			// Shares Sqlca.conn, so the delegated work sees this transaction's connection.
			result = trans.FinacingDeal("9002",repayAccNo,calcDate,Sqlca.conn);
		}
		return result;
		
	}

	
		
	
}
