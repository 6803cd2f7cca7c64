/* Stand-in for the platform's security options (com.velvora.awe.security.SecurityOptionManager): the security-audit
 * pages' options are rows of SECURITY_AUDIT_OPTION (ItemNo, ItemName, ItemValue, IsInUse "1"/"2"), each change
 * logged in LOG_AUDITINFO (AuditType SecurityOptionChange, the AuditOptionLogList template). AllowFailedTimes is the
 * ItemValue of the option AllowFailedTimes in use (0 = never lock: none in use), RoleChangeSign (log role changes)
 * whether the option RoleChangeSign is in use. */
package com.velvora.awe.security;

import java.util.Date;
import java.util.List;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

public class SecurityOptionManager {
	public static int getAllowFailedTimes(Transaction Sqlca) throws Exception {
		String value = inUse(Sqlca, "AllowFailedTimes");
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	public static boolean isRoleChangeSign(Transaction Sqlca) throws Exception {
		return inUse(Sqlca, "RoleChangeSign") != null;
	}

	/** The ItemValue ("" when none) of the option in use, null when the option is not in use. */
	private static String inUse(Transaction Sqlca, String itemNo) throws Exception {
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject("select ItemValue from SECURITY_AUDIT_OPTION where ItemNo = :ItemNo and IsInUse = '1'")
				.setParameter("ItemNo", itemNo));
		try {
			return rs.next() ? (rs.getString(1) == null ? "" : rs.getString(1)) : null;
		} finally {
			rs.close();
		}
	}

	/** The audit options in item order. */
	public static List<BizObject> findAuditOptions() throws JBOException {
		return JBOFactory.createBizObjectQuery("jbo.sys.SECURITY_AUDIT_OPTION", "1=1 order by ItemNo").getResultList(false);
	}

	/**
	 * Sets an option's value (kept when itemValue is empty) and in-use state ("Y" stored as "1", "N" as "2"), and logs
	 * the change by userId with its before and after values.
	 */
	public static void setRulesState(String itemNo, String itemValue, String isInUse, String userId, String remark) throws JBOException {
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		try {
			BizObjectManager m = JBOFactory.getBizObjectManager("jbo.sys.SECURITY_AUDIT_OPTION", tx);
			BizObject bo = m.createQuery("ItemNo=:ItemNo").setParameter("ItemNo", itemNo).getSingleResult(true);
			if (bo == null) throw new JBOException("security option not found: " + itemNo);
			String before = bo.getString("ItemValue") + "/" + bo.getString("IsInUse");
			if (itemValue != null && !itemValue.isEmpty()) bo.setAttributeValue("ItemValue", itemValue);
			bo.setAttributeValue("IsInUse", "Y".equals(isInUse) ? "1" : "N".equals(isInUse) ? "2" : isInUse);
			m.saveObject(bo);
			BizObjectManager logs = JBOFactory.getBizObjectManager("jbo.sys.LOG_AUDITINFO", tx);
			BizObject log = logs.newObject();
			log.setAttributeValue("AuditType", "SecurityOptionChange");
			log.setAttributeValue("ChangeUserID", userId);
			log.setAttributeValue("BeginTime", DateX.format(new Date(), "yyyy/MM/dd HH:mm:ss"));
			log.setAttributeValue("Remark", itemNo + ": " + before + " -> " + bo.getString("ItemValue") + "/" + bo.getString("IsInUse")
					+ (remark == null || remark.isEmpty() ? "" : " " + remark));
			logs.saveObject(log);
			tx.commit();
		} catch (JBOException e) {
			tx.rollback();
			throw e;
		}
	}
}
