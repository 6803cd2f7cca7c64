/*
 * Publishes the telemarketing SOAP service through a CXFServlet initialised on the webapp
 * directory, as the web application does, and drives it with hand-built SOAP envelopes. call wraps
 * a transaction document of header and body fields as escaped text inside runTransaction and posts
 * it to the servlet. It requires HTTP 200 and unescapes the reply so tests can search it for plain
 * Field elements; query reads the first column of the first row. Each test seeds rows over the als
 * connection, calls one service code, then checks both the answer and the tables it should have
 * written.
 */
package com.velvora.proj.itaiping.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.cxf.transport.servlet.CXFServlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.velvora.are.ARE;

/** The telemarketing SOAP service as the web start publishes it: CXFServlet with WEB-INF/cxf-servlet.xml. */
public class TelMarketingServiceTest {
	/**
	 * Shared by every test; it is created in the class setup, which has to run before call.
	 */
	private static CXFServlet servlet;

	@BeforeClass
	public static void publish() throws Exception {
		// Rooting the mock context at src/main/webapp lets the servlet find
		// WEB-INF/cxf-servlet.xml as it would in a deployment.
		MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		servlet = new CXFServlet();
		servlet.init(new MockServletConfig(context, "CXFServlet"));
		// The insert adds a row only while PLOAN_SETUP is empty, so a business date already set up
		// is left alone.
		Connection c = ARE.getDBConnection("als");
		try {
			// the business date the serial numbers are dated with
			c.createStatement().executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual"
					+ " where not exists (select 1 from PLOAN_SETUP)");
		} finally {
			c.close();
		}
	}

	private static String call(String serviceCode, String seq, String body) throws Exception {
		// TX_SEQ is echoed in answers and shows up as RelativeNo in INTERFACE_LOG; tests give each
		// call its own sequence so its echo and log row can be found.
		String xml = "<transcation><header><Field name=\"SERVICE_CODE\" value=\"" + serviceCode + "\"/><Field name=\"VER_NO\" value=\"1\"/>"
				+ "<Field name=\"TX_CLIENT\" value=\"Elite\"/><Field name=\"TX_SEQ\" value=\"" + seq + "\"/><Field name=\"TX_DATE\" value=\"20261214\"/>"
				+ "<Field name=\"TX_TIME\" value=\"101010\"/></header><body>" + body + "</body></transcation>";
		// The inner document travels as element text. Escaping & before < keeps the & of each new
		// &lt; from being escaped a second time, and > needs no escape in text.
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:runTransaction xmlns:ns=\"http://ws.service.example/\"><request>" + xml.replace("&", "&amp;").replace("<", "&lt;")
				+ "</request></ns:runTransaction></soap:Body></soap:Envelope>";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/DSPM/services/TelMarketingService");
		// The mock request does not split the URI itself, so context path, servlet path and path
		// info are set by hand; CXF finds the endpoint from the path info.
		request.setContextPath("/DSPM");
		request.setServletPath("/services");
		request.setPathInfo("/TelMarketingService");
		request.setContentType("text/xml; charset=UTF-8");
		request.setContent(envelope.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// The response body is the assertion message, so a SOAP fault or error page shows its
		// text.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		// Unescaping ends with &amp;, the reverse of escaping, so a literal &amp;lt; comes back as
		// &lt; and not as <.
		return response.getContentAsString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	private static String query(Connection c, String sql) throws Exception {
		Statement st = c.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			// Null when no row matches, so callers can assert absence.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			st.close();
		}
	}

	/** 500010: a new customer's application is stored with its customer, its flow task and flow object */
	@Test
	public void submitStoresTheApplication() throws Exception {
		Connection c = ARE.getDBConnection("als");
		try {
			Statement st = c.createStatement();
			// Province and city area codes; the city is the one the application names in City_id,
			// and its ItemAttribute SZ is the start of the prefix asserted on the new serial
			// number.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, ItemAttribute, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('AreaCode', 'TM7-44', 'Guangdong', '44', null, '1'), ('AreaCode', 'TM7-4403', 'Shenzhen', '4403', 'SZ', '1')");
			// The branch's City points at the same city code, and this branch is the department
			// the application is expected to be appointed to.
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, City, OrgLevel) key (OrgID) values ('TM7-ORG1', 'TM7 branch', 'TM7-4403', '3')");
			st.executeUpdate("merge into CORE_BUSINESS_TYPE (TypeNo, TypeName, IsInUse) key (TypeNo) values ('TM7-P1', 'TM7 product', '1')");
			// Removing any earlier application for this task ID and any customer with this ID
			// number lets the first submit be stored as a new customer.
			st.executeUpdate("delete from BUSINESS_APPLY where CTS_TASK_ID = 'TM7-APP1'");
			st.executeUpdate("delete from CUSTOMER_INFO where CertID = '110101199003074514'");
			st.close();
			// Each pair becomes one Field element of the body; ApplyDate is formatted from the
			// current clock, and the other values are fixed.
			String[][] fields = { { "ApplicationNo", "TM7-APP1" }, { "CertID", "110101199003074514" }, { "City_id", "TM7-4403" },
					{ "CustomerName", "Zhang San" }, { "CustomerType", "03" }, { "Gender", "1" }, { "MobileNo", "13800000000" },
					{ "ApplyDate", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) }, { "BirthDate", "19900307" },
					{ "ProductSubType", "TM7-P1" }, { "LoanUsetype", "01" }, { "StaffID", "S1" }, { "StaffName", "Staff" }, { "StaffPhone", "1" },
					{ "StaffEMail", "s@corp.example" }, { "staffcomments", "c" }, { "AcceptAddress", "A" }, { "MarketingUnit", "M" },
					{ "CardOpenCity", "C" }, { "CardOpenBranch", "B" }, { "ReceiveAccountNo", "6222" }, { "LoanTerm", "12" },
					{ "ApplySum", "50000" }, { "EmployType", "01" }, { "CompanyName", "Corp" },
					{ "RelativeName", "Li Si" }, { "RelativeType", "0303" }, { "RelativeMobile", "13900000000" } };
			StringBuilder body = new StringBuilder();
			for (String[] f : fields) body.append("<Field name=\"").append(f[0]).append("\" value=\"").append(f[1]).append("\"/>");

			String answer = call("500010", "TM7-SEQ10", body.toString());
			assertTrue(answer, answer.contains("<Field name=\"RTN_CODE\" value=\"0000\"/>"));
			String applyNo = query(c, "select SerialNo from BUSINESS_APPLY where CTS_TASK_ID = 'TM7-APP1'");
			assertTrue(answer, answer.contains("<Field name=\"ApplyNo\" value=\"" + applyNo + "\"/>"));
			assertTrue(applyNo, applyNo.startsWith("SZ010")); // area, channel 01, new customer
			assertEquals("TM7-P1", query(c, "select BusinessType from BUSINESS_APPLY where SerialNo = '" + applyNo + "'"));
			assertEquals("TM7-ORG1", query(c, "select Appointed_Dept from BUSINESS_APPLY where SerialNo = '" + applyNo + "'"));
			assertEquals("Zhang San", query(c, "select CustomerName from CUSTOMER_INFO where CustomerID = (select CustomerID from BUSINESS_APPLY where SerialNo = '" + applyNo + "')"));
			// The stored application is expected at phase 0015 in FLOW_TASK and under flow PA0100
			// in FLOW_OBJECT, both found by serial number and object type PACBCreditApply.
			assertEquals("0015", query(c, "select PhaseNo from FLOW_TASK where ObjectNo = '" + applyNo + "' and ObjectType = 'PACBCreditApply'"));
			assertEquals("PA0100", query(c, "select FlowNo from FLOW_OBJECT where ObjectNo = '" + applyNo + "' and ObjectType = 'PACBCreditApply'"));
			// Relation, name and phone are concatenated so one query checks the whole relative
			// record.
			assertEquals("0303/Li Si/13900000000", query(c, "select Relation || '/' || FullName || '/' || Mobile_Phone from CUSTOMER_RELATIVE where CustomerID = (select CustomerID from BUSINESS_APPLY where SerialNo = '" + applyNo + "')"));

			// the same channel application again is refused
			String again = call("500010", "TM7-SEQ11", body.toString());
			// For the repeat, only the absence of the success code is asserted; the row count
			// shows that no second application was stored.
			assertTrue(again, !again.contains("<Field name=\"RTN_CODE\" value=\"0000\"/>"));
			assertEquals("1", query(c, "select count(*) from BUSINESS_APPLY where CTS_TASK_ID = 'TM7-APP1'"));
		} finally {
			c.close();
		}
	}

	@Test
	public void cancelRequestIsAnsweredAndRecorded() throws Exception {
		Connection c = ARE.getDBConnection("als");
		try {
			Statement st = c.createStatement();
			// Remarks from earlier runs are cleared, so the remark found below can only come from
			// this call.
			st.executeUpdate("delete from APPLY_REMARK where TaskNo = 'TM7-FT1'");
			// An open task (no EndTime) on application TM7-BA1. The cancel request names only
			// ApplyNo, yet the remark is expected under this task's serial number.
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectNo, ObjectType, FlowNo, PhaseNo, PhaseName, EndTime) key (SerialNo)"
					+ " values ('TM7-FT1', 'TM7-BA1', 'PACBCreditApply', 'PACBFlow', '0010', 'Input', null)");
			st.close();

			String answer = call("500030", "TM7-SEQ1", "<Field name=\"ApplyNo\" value=\"TM7-BA1\"/><Field name=\"CancelRemark\" value=\"customer withdrew\"/>");

			assertTrue(answer, answer.contains("<Field name=\"RTN_CODE\" value=\"0000\"/>"));
			assertTrue(answer, answer.contains("<Field name=\"SERVICE_CODE\" value=\"500030\"/>"));
			assertEquals("customer withdrew", query(c, "select Content from APPLY_REMARK where TaskNo = 'TM7-FT1' and ObjectNo = 'TM7-BA1'"));
			// The interface log row is found by the request's TX_SEQ and holds the return code
			// that was sent back.
			assertEquals("0000", query(c, "select RetCode from INTERFACE_LOG where RelativeNo = 'TM7-SEQ1'"));
		} finally {
			c.close();
		}
	}

	@Test
	public void refusalsComeBackAsErrorAnswers() throws Exception {
		Connection c = ARE.getDBConnection("als");
		try {
			Statement st = c.createStatement();
			// An ACCT_LOAN row whose BASerialNo is TM7-BA2 is what makes that application count as
			// lent out.
			st.executeUpdate("merge into ACCT_LOAN (SerialNo, BASerialNo) key (SerialNo) values ('TM7-AL2', 'TM7-BA2')");
			st.close();
			// an application already lent out can't be cancelled
			String lent = call("500030", "TM7-SEQ2", "<Field name=\"ApplyNo\" value=\"TM7-BA2\"/><Field name=\"CancelRemark\" value=\"x\"/>");
			// The refusal arrives as an ordinary HTTP 200 answer, since call asserts the status,
			// carrying return code 100002 and the application number in its text.
			assertTrue(lent, lent.contains("<Field name=\"RTN_CODE\" value=\"100002\"/>"));
			assertTrue(lent, lent.contains("TM7-BA2"));
			// an unknown service code
			String unknown = call("599999", "TM7-SEQ3", "");
			// An unknown code still gets a full answer header: return code 900003, with the
			// request's own TX_SEQ echoed.
			assertTrue(unknown, unknown.contains("<Field name=\"RTN_CODE\" value=\"900003\"/>"));
			assertTrue(unknown, unknown.contains("<Field name=\"TX_SEQ\" value=\"TM7-SEQ3\"/>"));
		} finally {
			c.close();
		}
	}
}
