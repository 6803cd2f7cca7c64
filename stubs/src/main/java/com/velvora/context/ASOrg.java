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
}
