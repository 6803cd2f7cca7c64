/*
 * Prevents one user from handling both phase 0040 and phase 0070 of a CBCreditApply object. The
 * phase of the current open task is found first. Then the user's tasks at the paired phase are
 * counted. The result is "No" when such a task exists, and "yes" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckRushTaskOn extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String) getAttribute("ObjectNo");
		String sUserID = (String) getAttribute("UserID");
		String sSerialNo = (String) getAttribute("SerialNo");
		String sReturnValue = "yes";

		if (sObjectNo == null)
			sObjectNo = "";
		if (sUserID == null)
			sUserID = "";
		if (sSerialNo == null)
			sSerialNo = "";

		// Only an unfinished task (endtime null or empty) supplies the phase; with none, sPhaseNo
		// is null and the result stays "yes".
		String sPhaseNo = queryString(Sqlca,
				"select phaseno from flow_task where serialno = ?"
						+ " and ( endtime is null or endtime = '')",
				sSerialNo);
		if ("0070".equals(sPhaseNo)) {
			String sReturnResult = queryString(Sqlca,
					"select count(*) from flow_task where objectno = ?"
							+ " and ObjectType = 'CBCreditApply' and PhaseNo = '0040' and UserID = ?",
					sObjectNo, sUserID);
			// count(*) is read as a string, so any value other than "0" means the same user
			// already handled the paired phase.
			if (!"0".equals(sReturnResult)) {
				sReturnValue = "No";
			}
		} else if ("0040".equals(sPhaseNo)) {
			String sReturnResult = queryString(Sqlca,
					"select count(*) from flow_task where objectno = ?"
							+ " and ObjectType = 'CBCreditApply' and PhaseNo = '0070' and UserID = ?",
					sObjectNo, sUserID);
			if (!"0".equals(sReturnResult)) {
				sReturnValue = "No";
			}
		}
		return sReturnValue;
	}

	/**
	 * Binds params in order to the placeholders and returns the first column of the first row, or
	 * null when there is no row. The finally block closes the statement even if the query throws.
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if (rs.next())
				sValue = rs.getString(1);
			rs.close();
			return sValue;
		} finally {
			ps.close();
		}
	}
}
