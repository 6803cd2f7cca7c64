/*
 * Checks the status messages sent to the telemarketing platform by standing up a local HTTP server
 * in its place. serve starts the JDK HttpServer on a free port and points the TelmarketWSDL
 * property at it for the length of one action. It stores the request body it received, answers
 * with a canned SOAP reply and returns that body ahead of the action's own values. send runs
 * TelmarketSubmitFlow directly; the other two tests run workflow bizlets through RunBizletServlet
 * and check what reaches the server.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** The application status sent to the telemarketing platform (a server on this machine, TelmarketWSDL). */
public class TelmarketSubmitFlowTest {

	/** runs the action with TelmarketWSDL at a server on this machine that gives the answer; the request it received first */
	private static String[] serve(String answer, java.util.concurrent.Callable<String[]> action) throws Exception {
		// A one-slot array lets the handler lambda pass the body back; each request overwrites the
		// slot, so it holds the latest.
		final String[] received = new String[1];
		// The answer travels as escaped text inside callProcedureReturn; & is escaped first so the
		// & of each new &lt; is not escaped again.
		final String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns1:callProcedureResponse xmlns:ns1=\"http://localhost/telmarket\"><callProcedureReturn>"
				+ answer.replace("&", "&amp;").replace("<", "&lt;") + "</callProcedureReturn></ns1:callProcedureResponse></soapenv:Body></soapenv:Envelope>";
		// Port 0 lets the system choose a free port, which is read back from getAddress when the
		// property is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/telmarket", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The request body is drained in full before the reply is written.
			in.transferTo(body);
			received[0] = body.toString("UTF-8");
			byte[] out = envelope.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			// The declared length is the byte count after UTF-8 encoding, so multi-byte characters
			// are counted correctly.
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		// The old value is kept and restored in finally, so the real endpoint is back even when
		// the action throws.
		String wsdl = ARE.getProperty("TelmarketWSDL");
		ARE.setProperty("TelmarketWSDL", "http://localhost:" + server.getAddress().getPort() + "/telmarket");
		try {
			String[] result = action.call();
			// Result layout: slot 0 is the received request, then the action's values in order.
			// For send that gives request, success flag, feedback code and feedback message.
			String[] all = new String[result.length + 1];
			all[0] = received[0];
			System.arraycopy(result, 0, all, 1, result.length);
			return all;
		} finally {
			ARE.setProperty("TelmarketWSDL", wsdl);
			// Delay 0 stops the server at once; every serve call gets a new server and a new port.
			server.stop(0);
		}
	}

	private static String[] send(String applyNo, String answer) throws Exception {
		return serve(answer, () -> {
			try (Connection c = ARE.getDBConnection("als")) {
				TelmarketSubmitFlow flow = new TelmarketSubmitFlow();
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("ApplyNo", applyNo);
				parameters.put("ObjectType", "PACreditApply");
				// With phase 002030, the seeded FlowStatus item of the same number carries
				// Attribute2 100002, the code the sent request is expected to contain.
				parameters.put("PhaseNo", "002030");
				flow.init(parameters, c);
				flow.send();
				// The values are read before try-with-resources closes the connection, while the
				// local server is still running.
				return new String[] { String.valueOf(flow.issucess()), flow.getFeedBackCode(), flow.getFeedBackMsg() };
			}
		});
	}

	@Test
	public void statusIsSentAndTheAnswerRead() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CTS_TASK_ID, BusinessSum, LoanTerm) key (SerialNo) values ('TMC7-A1', 'CTS-1', 50000, 24)");
			// FlowStatus 002030 has Attribute1 100001 and Attribute2 100002; only 100002 is
			// asserted in the request.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemAttribute, Attribute1, Attribute2, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('FlowStatus', '002030', '终审通过', 'PA0100', '100001', '100002', '1')");
			// Removing earlier log rows with RetCode 1 or 0 makes the count at the end equal
			// exactly this test's two sends.
			st.executeUpdate("delete from INTERFACE_LOG where ObjectType = 'P_applicationstatus' and RetCode in ('1', '0')");
		}
		// A first row with col1 1 is read as success: issucess is true and the feedback code is 1.
		String[] ok = send("TMC7-A1", "<root><datas><row col1=\"1\"/></datas></root>");
		assertTrue(ok[0], ok[0].contains("i_application_guid") && ok[0].contains("TMC7-A1") && ok[0].contains("100002"));
		assertEquals("true", ok[1]);
		assertEquals("1", ok[2]);

		// col1 0 is a failure, and the feedback message is then taken from the errormessage
		// attribute of callresult.
		String[] refused = send("TMC7-A1", "<root><datas><row col1=\"0\"/></datas><callresult errormessage=\"no such case\"/></root>");
		assertFalse(Boolean.parseBoolean(refused[1]));
		assertEquals("no such case", refused[3]);
		// Both exchanges are expected in the log under request system Elite, the refused one as
		// well as the accepted one.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from INTERFACE_LOG where ObjectType = 'P_applicationstatus' and ReqSysID = 'Elite' and RetCode in ('1', '0')")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	/** the workflow's status update (UpdateBAStatus, run as the platform's pages run bizlets) sends the new status and records the answer */
	@Test
	public void statusUpdateSendsTheNewStatus() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The application starts at status 001001, so the 002030 asserted at the end shows the
			// update took effect.
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CTS_TASK_ID, BusinessSum, LoanTerm, Status) key (SerialNo) values ('TMC7-A2', 'CTS-2', 30000, 12, '001001')");
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectNo, ObjectType, FlowNo, PhaseNo, PhaseName, PhaseAction, UserID) key (SerialNo)"
					+ " values ('TMC7-FT2', 'TMC7-A2', 'PACreditApply', 'PA0010', '0010', 'Input', '提交任务', 'TMC7-U1')");
			// The mapping row lists flow PA0010 and phase 0010 between commas, as the task has
			// them, and carries 002030 in Attribute1.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, BankNo, ItemDescribe, RelativeCode, Attribute1, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('StatusTalbeMapping', 'TMC7-1', 'submitted', ',PA0010,', ',0010,', '1', '002030', '1')");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemAttribute, Attribute1, Attribute2, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('FlowStatus', '002030', '终审通过', 'PA0100', '100001', '100002', '1')");
			// Earlier results are cleared, so the joined query at the end can only find this run's
			// row.
			st.executeUpdate("delete from TELTRANS_RESULT where ObjectNo = 'TMC7-A2'");
		}
		// The bizlet runs inside serve, so its outgoing call reaches the local server; the
		// servlet's response body becomes sent[1].
		String[] sent = serve("<root><datas><row col1=\"1\"/></datas></root>", () -> {
			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
			request.addParameter("ClassName", "com.velvora.app.Financial.UpdateBAStatus");
			request.addParameter("SerialNo", "TMC7-FT2");
			request.addParameter("PhaseAction", "提交任务");
			MockHttpServletResponse response = new MockHttpServletResponse();
			new RunBizletServlet().service(request, response);
			return new String[] { response.getContentAsString() };
		});
		// The page answer UpdateBAStatus is expected to write is the word success.
		assertEquals("success", sent[1]);
		assertTrue(sent[0], sent[0] != null && sent[0].contains("TMC7-A2") && sent[0].contains("100002"));
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Trace: task PA0010/0010 with the seeded action leads to status 002030, whose
			// FlowStatus Attribute2 100002 is sent. The application keeps phase 0010, and
			// TELTRANS_RESULT records IsSucc 1 with FlowStatus 002030.
			ResultSet rs = st.executeQuery("select ba.Status, ba.PhaseNo, tr.IsSucc, tr.FlowStatus from BUSINESS_APPLY ba, TELTRANS_RESULT tr where ba.SerialNo = 'TMC7-A2' and tr.ObjectNo = ba.SerialNo");
			assertTrue(rs.next());
			assertEquals("002030", rs.getString(1));
			assertEquals("0010", rs.getString(2));
			assertEquals("1", rs.getString(3));
			assertEquals("002030", rs.getString(4));
		}
	}
	/** the blacklist rejection (UpdatePACBFlow) sends the status it sets, the FlowStatus item, as the phase */
	@Test
	public void blacklistRejectionSendsTheStatusItSets() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CTS_TASK_ID, BusinessSum, LoanTerm) key (SerialNo) values ('TMC7-A3', 'CTS-3', 20000, 12)");
			// The task sits at phase 0030 of flow PA0030, the pair the rejection mapping row
			// names.
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectNo, ObjectType, FlowNo, PhaseNo, PhaseName, UserID) key (SerialNo)"
					+ " values ('TMC7-FT3', 'TMC7-A3', 'PACreditApply', 'PA0030', '0030', 'Check', 'TMC7-U1')");
			// This mapping gives status 002040, whose FlowStatus item carries Attribute2 100004.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, BankNo, ItemDescribe, RelativeCode, Attribute1, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('StatusTalbeMapping', 'TMC7-3', 'rejected', ',PA0030,', ',0030,', '2', '002040', '1')");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemAttribute, Attribute1, Attribute2, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('FlowStatus', '002040', '否决', 'PA0100', '100003', '100004', '1')");
		}
		String[] sent = serve("<root><datas><row col1=\"1\"/></datas></root>", () -> {
			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
			request.addParameter("ClassName", "com.velvora.app.lending.bizlets.UpdatePACBFlow");
			request.addParameter("ObjectType", "PACreditApply");
			request.addParameter("ObjectNo", "TMC7-A3");
			request.addParameter("SerialNo", "TMC7-FT3");
			MockHttpServletResponse response = new MockHttpServletResponse();
			new RunBizletServlet().service(request, response);
			return new String[] { response.getContentAsString() };
		});
		// UpdatePACBFlow answers true, and the sent request carries the application number with
		// 100004, the code of status 002040.
		assertEquals("true", sent[1]);
		assertTrue(sent[0], sent[0] != null && sent[0].contains("TMC7-A3") && sent[0].contains("100004"));
	}
}
