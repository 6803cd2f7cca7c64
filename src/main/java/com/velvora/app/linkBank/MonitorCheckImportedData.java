/*
 * Scheduled job that flags imported loan bills. In one transaction on its own connection, it sets
 * error_status '12' on each dlnk_loanbill row that meets all of these conditions: it has a bill
 * number, its approve_loan_state '1' matches a non-'2' business_putout status, it has no error
 * status yet, and it has no dlnk_paymentplan rows.
 */
package com.velvora.app.linkBank;

import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;

public class MonitorCheckImportedData extends TimeO{

	@Override
	public String runOP(Connection conn) throws Exception {
		DataBase db = new DataBase();
		Connection conn1 = db.getConnection();
		Transaction Sqlca = new Transaction(conn1);
		System.out.println("********** MonitorCheckImportedData:START **********");
		try{
			Sqlca.conn.setAutoCommit(false);
			// If no putout row has serialno equal to bill_no, the subquery yields null and the row
			// is skipped. Already-flagged rows fail the null check, so reruns leave them alone.
			String sql = "update dlnk_loanbill dlb"
					+"	 set dlb.error_status = '12' "
					+"	 where dlb.bill_no is not null" 
					+"	 and dlb.approve_loan_state ='1'"
					+"	 and dlb.approve_loan_state = (select bp.putoutstatus from business_putout bp where bp.putoutstatus    !='2' AND bp.serialno = dlb.bill_no )"
					+"	 and dlb.error_status is null"
					+"	 and not exists (select 1 from dlnk_paymentplan dp where dp.bill_no = dlb.bill_no)";
			Sqlca.executeSQL(sql);
			
			Sqlca.conn.commit();
			System.out.println("********** MonitorCheckImportedData:SUCCESS **********");
		} catch (Exception e){
			// Failures are rolled back and only printed, so the method still returns an empty
			// string.
			Sqlca.conn.rollback();
			System.out.println("********** MonitorCheckImportedData:ERROR **********");
			e.printStackTrace();
		} finally {
			conn1.close();
		}
		System.out.println("********** MonitorCheckImportedData:END **********");
		return "";
	}

}
