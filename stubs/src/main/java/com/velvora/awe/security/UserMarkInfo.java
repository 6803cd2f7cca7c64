/* Stand-in for the platform's per-user logon record (com.velvora.awe.security.UserMarkInfo): one USER_MARKINFO row
 * (visits, failed logons, sign-in times, password state), read at construction and written by saveMarkInfo. */
package com.velvora.awe.security;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

public class UserMarkInfo {
	private final String userId;
	private boolean exists;
	private String passWordUpdateDate, curSignInTime, lastSignInTime, passwordState, passwordMessage;
	private int visitTimes, logonErrorTimes;

	public UserMarkInfo(Transaction Sqlca, String userId) {
		this.userId = userId;
		try {
			read(Sqlca);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read USER_MARKINFO of " + userId, e);
		}
	}

	private void read(Transaction Sqlca) throws Exception {
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject("select PassWordUpdateDate, VisitTimes, LogonErrorTimes, CurSignInTime,"
				+ " LastSignInTime, PasswordState, PasswordMessage from USER_MARKINFO where UserID = :UserID").setParameter("UserID", userId));
		try {
			if (rs.next()) {
				exists = true;
				passWordUpdateDate = rs.getString(1);
				visitTimes = rs.getInt(2);
				logonErrorTimes = rs.getInt(3);
				curSignInTime = rs.getString(4);
				lastSignInTime = rs.getString(5);
				passwordState = rs.getString(6);
				passwordMessage = rs.getString(7);
			}
		} finally {
			rs.close();
		}
	}

	public void saveMarkInfo(Transaction Sqlca) throws Exception {
		String sql = exists
				? "update USER_MARKINFO set PassWordUpdateDate = :PassWordUpdateDate, VisitTimes = :VisitTimes, LogonErrorTimes = :LogonErrorTimes,"
						+ " CurSignInTime = :CurSignInTime, LastSignInTime = :LastSignInTime, PasswordState = :PasswordState,"
						+ " PasswordMessage = :PasswordMessage where UserID = :UserID"
				: "insert into USER_MARKINFO (UserID, PassWordUpdateDate, VisitTimes, LogonErrorTimes, CurSignInTime, LastSignInTime,"
						+ " PasswordState, PasswordMessage) values (:UserID, :PassWordUpdateDate, :VisitTimes, :LogonErrorTimes, :CurSignInTime,"
						+ " :LastSignInTime, :PasswordState, :PasswordMessage)";
		Sqlca.executeSQL(new SqlObject(sql).setParameter("UserID", userId).setParameter("PassWordUpdateDate", passWordUpdateDate)
				.setParameter("VisitTimes", visitTimes).setParameter("LogonErrorTimes", logonErrorTimes)
				.setParameter("CurSignInTime", curSignInTime).setParameter("LastSignInTime", lastSignInTime)
				.setParameter("PasswordState", passwordState).setParameter("PasswordMessage", passwordMessage));
		exists = true;
	}

	public String getPassWordUpdateDate() { return passWordUpdateDate; }
	public int getVisitTimes() { return visitTimes; }
	public void setVisitTimes(int visitTimes) { this.visitTimes = visitTimes; }
	public int getLogonErrorTimes() { return logonErrorTimes; }
	public void setLogonErrorTimes(int logonErrorTimes) { this.logonErrorTimes = logonErrorTimes; }
	public String getCurSignInTime() { return curSignInTime; }
	public void setCurSignInTime(String curSignInTime) { this.curSignInTime = curSignInTime; }
	public void setLastSignInTime(String lastSignInTime) { this.lastSignInTime = lastSignInTime; }
	public void setPasswordState(String passwordState) { this.passwordState = passwordState; }
	public void setPasswordMessage(String passwordMessage) { this.passwordMessage = passwordMessage; }
}
