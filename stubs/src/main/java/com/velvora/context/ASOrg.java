/* Stand-in for the platform's organisation (com.velvora.context.ASOrg): read from ORG_INFO. */
package com.velvora.context;

import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

public class ASOrg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public String OrgID = "";
	public String OrgName = "";

	public ASOrg(String orgId, Transaction Sqlca) throws Exception {
		OrgID = orgId;
		OrgName = Sqlca.getString(new SqlObject("select OrgName from ORG_INFO where OrgID = :OrgID").setParameter("OrgID", orgId));
		if (OrgName == null) throw new Exception("organisation not found: " + orgId);
	}

	public String getOrgID() { return OrgID; }
	public String getOrgName() { return OrgName; }

	/** the organisation already read by ASUser (007 bizlets use ASUser.getBelongOrg() as an ASOrg). */
	public ASOrg(String orgId, String orgName) {
		OrgID = orgId;
		OrgName = orgName;
	}

	// 009 callers: the organisation read on the JBO data source, with its sort number and level;
	// for an unknown organisation these stay null (callers test getSortNo() for null)
	public String SortNo;
	public String OrgLevel;

	public ASOrg(String orgId) throws Exception {
		OrgID = orgId;
		load();
	}

	private void load() throws Exception {
		Transaction Sqlca = new Transaction(com.velvora.are.ARE.getProperty("DataSource", "als"));
		try {
			String[][] row = Sqlca.getStringMatrix(new SqlObject("select OrgName, SortNo, OrgLevel from ORG_INFO where OrgID = :OrgID").setParameter("OrgID", OrgID));
			if (row.length > 0) {
				OrgName = row[0][0];
				SortNo = row[0][1];
				OrgLevel = row[0][2];
			}
		} finally {
			Sqlca.disConnect();
		}
	}

	public String getSortNo() throws Exception {
		if (SortNo == null) load();
		return SortNo;
	}

	public String getOrgLevel() {
		try {
			if (OrgLevel == null) load();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read organisation " + OrgID, e);
		}
		return OrgLevel;
	}
}
