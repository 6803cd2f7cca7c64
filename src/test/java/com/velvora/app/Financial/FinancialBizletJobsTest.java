package com.velvora.app.Financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** Financial bizlets run as the platform joins them: through the RunBizlet servlet. */
public class FinancialBizletJobsTest {
	static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static MockHttpServletResponse runBizlet(String className, String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.Financial." + className);
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		return response;
	}

	/** White-list import: a customer, ID and product given twice in one file is stored once. */
	@Test
	public void whiteListImportKeepsOneOfRepeatedRows() throws Exception {
		sql("delete from WHITE_INFO where CertID = '440300199001011234'", "delete from CODE_LIBRARY where CodeNo = 'Sex' and ItemNo = 'WL1'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('Sex', 'WL1', '男', '1')",
				"merge into CORE_BUSINESS_TYPE (TypeNo, Isinuse, WHITEFLAG) key (TypeNo) values ('WL00000000001', '1', 'Y')");
		File file = new File("target/white-info-import.csv");
		String row = "王五,440300199001011234,男,50000,1.5,WL00000000001,2099/12/31,";
		Files.write(file.toPath(), ("序号,姓名,身份证号,性别,授信额度,费率,产品类型,授信有效期,备注\n1," + row + "a\n2," + row + "b\n")
				.getBytes(Charset.defaultCharset()));
		assertEquals("true@0", runBizlet("ImportWhiteInfo", "FilePath", file.getPath(), "InputUserID", "WL-U").getContentAsString());
		assertEquals("1", one("select count(*) from WHITE_INFO where CertID = '440300199001011234'"));
	}

	/** Return opinion at phase 0040: the message names the document sent back. */
	@Test
	public void returnOpinionMessageNamesReturnedDocument() throws Exception {
		sql("delete from FLOW_OPINION where SerialNo = 'RF-T1'", "delete from FLOW_TASK where SerialNo = 'RF-T1'",
				"delete from BUSINESS_APPLY where SerialNo = 'RF-1'", "delete from CKLST_DATA where ObjectNo = 'RF-1'",
				"delete from SMS_SEND_INFO where SerialNo = 'RF-1'", "delete from CODE_LIBRARY where CodeNo = 'PACBPhaseChoice' and ItemNo = 'RF1'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('PACBPhaseChoice', 'RF1', 'RFReturn', '1')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, PhaseNo) values ('RF-T1', 'CreditApply', 'RF-1', '0040')",
				"insert into BUSINESS_APPLY (SerialNo, CustomerID, CustomerName, BusinessType) values ('RF-1', 'RF-CU', '赵六', '2010010000001')",
				"merge into IND_INFO (CustomerID, MobileTelephone) key (CustomerID) values ('RF-CU', '13800000000')",
				"insert into CKLST_DATA (ObjectType, ObjectNo, DocType, DocTypeName, CheckResult) values ('CreditApply', 'RF-1', 'D01', '营业执照', 'Y')");
		assertEquals("ok", runBizlet("MTGUpdateRefuseInfo", "SerialNo", "RF-T1", "ObjectNo", "RF-1", "ObjectType", "CreditApply",
				"PhaseAction", "RFReturn", "Opinion1", "D01", "UserID", "RF-U").getContentAsString());
		assertEquals("N", one("select CheckResult from CKLST_DATA where ObjectNo = 'RF-1'"));
		String content = one("select SMS_CONTENT from SMS_SEND_INFO where SerialNo = 'RF-1'");
		assertTrue(content, content.startsWith("custName|赵六|fileName|营业执照|termDate|"));
	}
}
