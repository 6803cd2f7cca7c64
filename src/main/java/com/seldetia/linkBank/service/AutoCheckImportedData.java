/*
 * Batch step that checks imported loan bills in SQL, each method in its own manual commit or
 * rollback on the shared connection. run flags every bill that has a bill number and no error
 * status but no matching payment-plan row. updateLoanBillErrorStatus clears the error and marks
 * one bill as handled. Both methods catch any exception, roll back, print the trace and still
 * return success, so the return value never reveals a failure.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AutoCheckImportedData extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		System.out.println("********** AutoCheckImportedData:START **********");

		try {
			// Auto-commit is not restored afterwards, so the connection stays in manual-commit
			// mode for any later user of this Transaction.
			Sqlca.conn.setAutoCommit(false);
			//导入数据校验：没有支付计划
			String update1="update dlnk_loanbill dlb"
					+"\t set dlb.error_status = '12'"
					+" where dlb.bill_no is not null"
					+"\t and dlb.error_status is null"
					+"\t and not exists (select 1"
					+" from dlnk_paymentplan dp"
					+" where dp.bill_no = dlb.bill_no"
					+")";
			Sqlca.executeSQL(update1);
			Sqlca.conn.commit();
			System.out.println("********** AutoCheckImportedData:SUCCESS **********");
		} catch (Exception ex) {
			Sqlca.conn.rollback();
			System.out.println("********** AutoCheckImportedData:ERROR **********");
			ex.printStackTrace();
		}
		System.out.println("********** AutoCheckImportedData:END **********");
		return "success";
	}

	public String updateLoanBillErrorStatus(Transaction sqlca, String billno) throws  Exception {
		System.out.println("********** AutoCheckImportedData:START **********");

		try {
			sqlca.conn.setAutoCommit(false);
			//导入数据校验：根据错误信息，解决错误状态
			//借据号中的单引号转义，防止SQL注入
			String update2 = "update DLNK_LOANBILL set deal_status ='S', error_status = ''"
							+ " where (error_status is null "
							+ " or error_status in ('','01','02','03','04','05') ) "
							+ " and bill_no  = '"+(billno == null ? null : billno.replace("'", "''"))+"'" ;
			sqlca.executeSQL(update2);
			sqlca.conn.commit();
			System.out.println("********** updateLoanBillErrorStatus:SUCCESS **********");
		} catch (Exception e) {
			sqlca.conn.rollback();
			System.out.println("********** updateLoanBillErrorStatus:ERROR **********");
			e.printStackTrace();
		}
		System.out.println("********** updateLoanBillErrorStatus:END **********");
		return "success";
	}

}
