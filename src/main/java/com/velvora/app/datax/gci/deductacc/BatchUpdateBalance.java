/*
 * Brings loan_balance.payamount1 into line with the loanback_status amount due on the loan's next
 * pay date, for loans in status 0 or 1, in one update statement. Status 1 means success; on any
 * exception it rolls back and reports 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BatchUpdateBalance extends CommonExecuteUnit {
	boolean ok = true;

	public int execute() {
		try {
			String ret = super.init();						
			if(ret.equalsIgnoreCase("skip")){
				return 1;
			}
			// Autocommit is off so the catch block can roll back the update.
			connection.setAutoCommit(false);
			logger.info("更新表Loan_Balance中费用的信息......");
			
			String sql;
			PreparedStatement ps = null;

			// The exists clause limits the update to rows with a differing match: stored 100
			// against 120 due becomes 120, and equal rows are untouched. More than one match per
			// loan makes the statement fail.
			sql = " update loan_balance lb set lb.payamount1=(select ls.payamount1 from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate=lb.nextpaydate and ls.payamount1<>lb.payamount1) "
				+ " where lb.loanstatus in ('0','1') and exists(Select 1 from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate=lb.nextpaydate and ls.payamount1<>lb.payamount1) ";
			ps = this.connection.prepareStatement(sql);
			ps.execute();
			logger.info("更新表Loan_Balance完成!");
			unitStatus=1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				
			}
			clearResource();
			return unitStatus;
		} 
	}

}
