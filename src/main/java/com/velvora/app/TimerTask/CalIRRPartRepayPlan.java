/*
 * Works through CalIRRPart rows with status '0' on one connection with auto-commit off. For each
 * putoutno and dealdate, it calls CreateIrrStatus, runs TransScheduler.HandTransScheduler with
 * code "1004", and marks the row '1'. Savepoints isolate a failing row, and a single commit at the
 * end makes the batch durable.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.account.trans.ChangeCreateIrrLoanStatus;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;

public class CalIRRPartRepayPlan extends TimeO {
	
	private Transaction Sqlca = null;
	
	@Override
	public String runOP(Connection c) throws Exception {
		try{
			Sqlca = new Transaction(c);
			c.setAutoCommit(false);	
			OCIConfig.initEsbFlag(c);
			SystemConfig.loadSystemConfig(true, c);
			String sSerialNo = "";
			String sDealDate = "";
			String sPutOutNo = "";
			PreparedStatement ps = c.prepareStatement("select putoutno,dealdate  from  CalIRRPart  where status='0'");
			ResultSet rs = ps.executeQuery();
			ChangeCreateIrrLoanStatus ct = new ChangeCreateIrrLoanStatus();
			TransScheduler Trans = new TransScheduler(c);
			while(rs.next()){
				sPutOutNo = rs.getString("putoutno");
				sDealDate = rs.getString("dealdate");
				// The savepoint is moved after CreateIrrStatus. A failure there rolls back the
				// whole row, but a failure in the scheduler or the status update keeps the
				// CreateIrrStatus work and leaves the row at '0'.
				Savepoint sp = c.setSavepoint();
				try{
					ct.CreateIrrStatus(c,sPutOutNo,sDealDate);
					sp = c.setSavepoint();
					Trans.HandTransScheduler("1004", sPutOutNo, sDealDate);
					PreparedStatement ups = c.prepareStatement("update CalIRRPart set status='1' where  putoutno=?  and status='0'");
					try {
						ups.setString(1, sPutOutNo);
						ups.executeUpdate();
					} finally {
						ups.close();
					}
				}catch (Exception e) {
					c.rollback(sp);
					e.printStackTrace();
				}
			}
			rs.close();
			ps.close();
			c.commit();
			Sqlca.conn = null;
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
		return "";
	}
}
