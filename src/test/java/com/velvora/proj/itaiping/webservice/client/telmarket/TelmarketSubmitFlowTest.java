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

import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;

/** The application status sent to the telemarketing platform (a server on this machine, TelmarketWSDL). */
public class TelmarketSubmitFlowTest {

	private static String[] send(String applyNo, String answer) throws Exception {
		final String[] received = new String[1];
		final String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns1:callProcedureResponse xmlns:ns1=\"http://localhost/telmarket\"><callProcedureReturn>"
				+ answer.replace("&", "&amp;").replace("<", "&lt;") + "</callProcedureReturn></ns1:callProcedureResponse></soapenv:Body></soapenv:Envelope>";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/telmarket", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			received[0] = body.toString("UTF-8");
			byte[] out = envelope.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		String wsdl = ARE.getProperty("TelmarketWSDL");
		ARE.setProperty("TelmarketWSDL", "http://localhost:" + server.getAddress().getPort() + "/telmarket");
		try (Connection c = ARE.getDBConnection("als")) {
			TelmarketSubmitFlow flow = new TelmarketSubmitFlow();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("ApplyNo", applyNo);
			parameters.put("ObjectType", "PACreditApply");
			parameters.put("PhaseNo", "002030");
			flow.init(parameters, c);
			flow.send();
			return new String[] { received[0], String.valueOf(flow.issucess()), flow.getFeedBackCode(), flow.getFeedBackMsg() };
		} finally {
			ARE.setProperty("TelmarketWSDL", wsdl);
			server.stop(0);
		}
	}

	@Test
	public void statusIsSentAndTheAnswerRead() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CTS_TASK_ID, BusinessSum, LoanTerm) key (SerialNo) values ('TMC7-A1', 'CTS-1', 50000, 24)");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemAttribute, Attribute1, Attribute2, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('FlowStatus', '002030', '终审通过', 'PA0100', '100001', '100002', '1')");
			st.executeUpdate("delete from INTERFACE_LOG where ObjectType = 'P_applicationstatus' and RetCode in ('1', '0')");
		}
		String[] ok = send("TMC7-A1", "<root><datas><row col1=\"1\"/></datas></root>");
		assertTrue(ok[0], ok[0].contains("i_application_guid") && ok[0].contains("TMC7-A1") && ok[0].contains("100002"));
		assertEquals("true", ok[1]);
		assertEquals("1", ok[2]);

		String[] refused = send("TMC7-A1", "<root><datas><row col1=\"0\"/></datas><callresult errormessage=\"no such case\"/></root>");
		assertFalse(Boolean.parseBoolean(refused[1]));
		assertEquals("no such case", refused[3]);
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from INTERFACE_LOG where ObjectType = 'P_applicationstatus' and ReqSysID = 'Elite' and RetCode in ('1', '0')")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}
