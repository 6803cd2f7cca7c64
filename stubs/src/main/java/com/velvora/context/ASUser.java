/* Stand-in for the platform's signed-in user (com.velvora.context.ASUser): read from USER_INFO and ORG_INFO, roles from USER_ROLE. */
package com.velvora.context;

import java.util.HashSet;
import java.util.Set;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

public class ASUser implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public String UserID = "";
	public String UserName = "";
	public String OrgID = "";
	/** the user's organisation: callers read BelongOrg.OrgID and hand it on as an ASOrg (006 callers) */
	public ASOrg BelongOrg;
	public String BelongOrgName = "";
	private final Set<String> roles = new HashSet<String>();

	public ASUser(String userId, Transaction Sqlca) throws Exception {
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject(
				"select U.UserID, U.UserName, U.BelongOrg, O.OrgName from USER_INFO U left join ORG_INFO O on O.OrgID = U.BelongOrg where U.UserID = :UserID")
				.setParameter("UserID", userId));
		try {
			if (!rs.next()) throw new Exception("user not found: " + userId);
			UserID = rs.getString(1);
			UserName = rs.getString(2);
			OrgID = rs.getString(3);
			BelongOrgName = rs.getString(4);
			BelongOrg = new ASOrg(OrgID, BelongOrgName);
		} finally {
			rs.close();
		}
		for (String[] row : Sqlca.getStringMatrix(new SqlObject("select RoleID from USER_ROLE where UserID = :UserID").setParameter("UserID", userId)))
			roles.add(row[0]);
	}

	public static ASUser getUser(String userId, Transaction Sqlca) throws Exception {
		return new ASUser(userId, Sqlca);
	}

	public String getUserID() { return UserID; }
	public String getUserName() { return UserName; }
	public String getOrgID() { return OrgID; }
	public ASOrg getBelongOrg() { return BelongOrg; }
	public String getBelongOrgName() { return BelongOrgName; }

	public boolean hasRole(String roleId) {
		return roles.contains(roleId);
	}

	public boolean hasRole(String[] roleIds) {
		for (String r : roleIds) if (hasRole(r)) return true;
		return false;
	}

	// the user read on the JBO data source (009 callers)
	public static ASUser getUser(String userId) throws com.velvora.are.AREException {
		Transaction Sqlca = new Transaction(com.velvora.are.ARE.getProperty("DataSource", "als"));
		try {
			return new ASUser(userId, Sqlca);
		} catch (Exception e) {
			throw new com.velvora.are.AREException("cannot read user " + userId, e);
		} finally {
			try { Sqlca.disConnect(); } catch (Exception e) { }
		}
	}

	public boolean hasRole(String roleId1, String roleId2) {
		return hasRole(roleId1) || hasRole(roleId2);
	}

	/** sign-in form (006 SubmitSupplementTask): the user as above, refused unless USER_INFO.Password matches */
	public ASUser(String userId, String password, Transaction Sqlca) throws Exception {
		this(userId, Sqlca);
		String stored = Sqlca.getString(new SqlObject("select Password from USER_INFO where UserID = :UserID").setParameter("UserID", userId));
		if (stored == null || !stored.equals(password)) throw new Exception("wrong password for user: " + userId);
	}

	// the level of the user's organisation (009 UserRoleComp)
	public String getOrgLevel() {
		return getBelongOrg().getOrgLevel();
	}
}
