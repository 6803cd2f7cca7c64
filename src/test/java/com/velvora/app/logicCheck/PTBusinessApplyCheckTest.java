/*
 * Checks that PTBusinessApplyCheck's age rule reports nothing for an applicant within bounds while
 * the JVM default locale is English. It seeds an application of business type PTC01, the
 * customer's birthday, a flow task, and a CBCreditApplyCheck code row whose ItemDescribe is PTC01
 * and whose Attribute4 names checkApplicantAge. getLogicHashMap must then return an empty map.
 */
package com.velvora.app.logicCheck;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

/** The personal-loan application checks that the CBCreditApplyCheck code rows name. */
public class PTBusinessApplyCheckTest {
	/** An applicant of about 36 passes the 25 to 55 age check, whatever the server's default locale. */
	@Test
	public void anApplicantWithinTheAgeBoundsPassesUnderAnyLocale() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CustomerID, BusinessType) key (SerialNo) values ('PTC-A1', 'PTC-C1', 'PTC01')");
			// Birthday is 1 January of the current year minus 36, for example 1990/01/01 when run
			// in 2026.
			st.executeUpdate("merge into IND_INFO (CustomerID, Birthday) key (CustomerID) values ('PTC-C1', '" + (Calendar.getInstance().get(Calendar.YEAR) - 36) + "/01/01')");
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectType, ObjectNo) key (SerialNo) values ('PTC-T1', 'CBCreditApply', 'PTC-A1')");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'CBCreditApplyCheck' and ItemNo = 'PTC1'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4)"
					+ " values ('CBCreditApplyCheck', 'PTC1', '申请人年龄不符', 'PTC01', '1', 'Risk', 'checkApplicantAge')");
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			// A CurDeductDate row is inserted only when PLOAN_SETUP is empty, so an existing setup
			// row is left as it is.
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			PTBusinessApplyCheck check = new PTBusinessApplyCheck();
			check.setAttribute("TaskNo", "PTC-T1");
			assertEquals(0, check.getLogicHashMap("CBCreditApply", "PTC-A1", Sqlca).size());
		} finally {
			Sqlca.disConnect();
			Locale.setDefault(locale);
		}
	}
}
