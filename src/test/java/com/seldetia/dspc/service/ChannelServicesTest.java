/*
 * Calls the channel services directly, without the web layer, and checks both their result maps
 * and the rows they write. The sql helper seeds and reads the database over its own JDBC
 * connection to the url of the DataSource, and JDBC's default auto-commit commits each statement.
 * Row keys embed System.nanoTime, so each run's rows stay distinct from those of earlier runs.
 */
package com.seldetia.dspc.service;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.velvora.are.ARE;

/** The channel services behind the REST API, on rows the test seeds. */
public class ChannelServicesTest {
	/**
	 * Runs statement first when it is non-null. It then returns the first column of the first row
	 * of query, or null when query is null or matches nothing. The connection is closed after
	 * every call.
	 */
	static String sql(String statement, String query) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			if (statement != null) c.createStatement().execute(statement);
			java.sql.ResultSet rs = query == null ? null : c.createStatement().executeQuery(query);
			return rs != null && rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void callSystemAnswersTheFailureCodeForAnUnknownPhone() {
		// A random number starting with 1, of at most eleven digits, should match no customer, and
		// the answer then carries RetCode F00001.
		assertEquals("F00001", new CallSystemService().getCustomerInfo("1" + System.nanoTime() % 10000000000L).get("RetCode"));
	}

	@Test
	public void debitInfoListsEachPutOutAndPagesByApplyDate() throws Exception {
		String k = "DI" + System.nanoTime();
		// Serials 1k, 2k and 3k get InputDate 01/03, 01/01 and 01/02, all with Flag '01', so date
		// order differs from serial order.
		sql("insert into AHEADWILL_INFO (SerialNo, Flag, InputDate) values ('1" + k + "', '01', '2031/01/03'), ('2" + k + "', '01', '2031/01/01'), ('3" + k + "', '01', '2031/01/02')", null);
		sql("insert into BUSINESS_APPLY (SerialNo) values ('1" + k + "')", null);
		sql("insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, BusinessSum) values ('P1" + k + "', '1" + k + "', 1000), ('P2" + k + "', '1" + k + "', 2000)", null);
		// Apply number 1k has two put-outs, 1000 and 2000, and both appear in outList, so their
		// loanAmount strings add up to 3000.
		List<?> rows = (List<?>) new KeSiYunLaiService().getDSPMDebitInfo(new JSONArray("[{\"dspmApplyNo\":\"1" + k + "\"}]")).get("outList");
		assertEquals(3000, Double.parseDouble((String) ((Map<?, ?>) rows.get(0)).get("loanAmount")) + Double.parseDouble((String) ((Map<?, ?>) rows.get(1)).get("loanAmount")), 0);
		// Within 2031/01/01 to 2031/01/03 the rows sorted by date are 2k, 3k, 1k. The expected
		// first two, 2k then 3k, show ascending date order cut at two rows for the arguments "1"
		// and "2".
		rows = (List<?>) new KeSiYunLaiService().getNewDSPMDebitInfo("2031/01/01", "2031/01/03", "1", "2").get("outList");
		assertEquals("2" + k + " 3" + k, ((Map<?, ?>) rows.get(0)).get("dspmApplyNo") + " " + ((Map<?, ?>) rows.get(1)).get("dspmApplyNo"));
	}

	@Test
	public void externalUserKeepsItsSendFlag() throws Exception {
		String k = "EU" + System.nanoTime();
		MockHttpServletRequest req = new MockHttpServletRequest();
		// The JSON body carries isSend "1" inside customerinfo. After the save, the EXTERNAL_USER
		// row for that applyId must still hold "1".
		req.setContent(("{\"customerinfo\":{\"phone\":\"13900000001\",\"userName\":\"Sun\",\"applyId\":\"" + k + "\",\"isSend\":\"1\"}}").getBytes("UTF-8"));
		assertEquals("SUC000", new OuterCustomerService().saveExternalUserInfo(req).get("RetCode"));
		assertEquals("1", sql(null, "select IsSend from EXTERNAL_USER where ApplyID = '" + k + "'"));
	}
}
