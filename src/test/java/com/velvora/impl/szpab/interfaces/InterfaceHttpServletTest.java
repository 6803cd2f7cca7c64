/*
 * Drives InterfaceHttpServlet in-process. Each test builds a CompositeData request with SYS_HEAD
 * and BODY, packs it with CompositeDataUtil and sends it as a mock POST. The reply bytes are then
 * unpacked. A one-time setup first seeds the customer row that the phone lookup must find and
 * loads the OCI configuration. The tests check the reply fields and, for the success case, the
 * TRANSACTION_LOG row found by the reply's consumer sequence number.
 */
package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;

public class InterfaceHttpServletTest {
	@BeforeClass
	public static void loadConfig() throws Exception {
		// Merging keyed on CustomerID lets the setup rerun on the same database; the mobile number
		// seeded here is the one the success test looks up.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into IND_INFO (CustomerID, FullName, Sex, CertID, Birthday, MobileTelephone) key (CustomerID)"
					+ " values ('IHS-C1', 'Li Lei', '1', 'ID-IHS-1', '1990/01/02', '13900000001')");
			st.executeUpdate("merge into CUSTOMER_INFO (CustomerID, MFCustomerID) key (CustomerID) values ('IHS-C1', 'MF-IHS-1')");
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			// PLOAN_SETUP is seeded only when empty, so an existing row is kept; count(*) always
			// yields one row, so rs.next() needs no check.
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		OCIConfig.loadOCIConfig();
	}

	/**
	 * The minimal request: service code and scene in SYS_HEAD, only PHONE_NO in BODY.
	 */
	private static CompositeData request(String code, String scene, String phone) {
		CompositeData sys = new CompositeData();
		sys.addField("SERVICE_CODE", str(code));
		sys.addField("SERVICE_SCENE", str(scene));
		CompositeData body = new CompositeData();
		body.addField("PHONE_NO", str(phone));
		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", sys);
		cd.addStruct("BODY", body);
		return cd;
	}

	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	private static CompositeData post(CompositeData cd) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/InterfaceHttpServlet");
		req.setContent(CompositeDataUtil.pack(cd));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new InterfaceHttpServlet().service(req, res);
		return CompositeDataUtil.unpack(res.getContentAsByteArray());
	}

	/**
	 * CLIENT_NO must be the host number MF-IHS-1 from CUSTOMER_INFO, not the local CustomerID.
	 */
	@Test
	public void answersTheCustomerFoundByPhoneAndLogsTheCall() throws Exception {
		CompositeData res = post(request("0200300001510", "01", "13900000001"));
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		CompositeData row = res.getStruct("BODY").getArray("CLIENT_ARRAY").getStruct(0);
		assertEquals("Li Lei", row.getField("CLIENT_NAME").strValue());
		assertEquals("MF-IHS-1", row.getField("CLIENT_NO").strValue());
		assertEquals("1", row.getField("IDENTIFY_SERIAL_NO").strValue());
		// The log row is looked up by the sequence number the reply carries.
		String seq = (String) ESBInstance.getValue(res, "CONSUMER_SEQ_NO");
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select SERVICE_CODE, RET_STATUS, ReceiveSystem from TRANSACTION_LOG where CONSUMER_SEQ_NO = '" + seq + "'")) {
			rs.next();
			assertEquals("0200300001510@01", rs.getString(1));
			assertEquals("S", rs.getString(2));
			assertEquals("FROM_ESB", rs.getString(3));
		}
	}

	@Test
	public void unknownServiceAndMissingPhoneAnswerFailure() throws Exception {
		CompositeData res = post(request("0200300009999", "01", "1"));
		assertEquals("F", ESBInstance.getValue(res, "RET_STATUS"));
		// An unknown code answers RET_CODE "100@" plus the code; an empty phone number on a known
		// code answers "1111".
		assertEquals("100@0200300009999", ESBInstance.getValue(res, "RET_CODE"));
		res = post(request("0200300001510", "01", ""));
		assertEquals("1111", ESBInstance.getValue(res, "RET_CODE"));
	}
}
