package com.velvora.app.lending.bizlets;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.control.RunBizletServlet;
import com.velvora.script.AmarInterpreter;

/** 006 app bizlets run as the platform joins them: through the RunBizlet servlet, or a "!Group.Method" script. */
public class AppBizletJobsTest {
	static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	static {
		try {
			if ("0".equals(one("select count(*) from PLOAN_SETUP"))) sql("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static MockHttpServletResponse runBizlet(String className, String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets." + className);
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		return response;
	}

	/** Group 1 (workflow): the script call the FX import makes starts and removes the risk-monitoring flow. */
	@Test
	public void scriptCallStartsAndRemovesRiskMonitoringFlow() throws Exception {
		sql("delete from FLOW_TASK where ObjectNo = 'FX-T1'", "delete from FLOW_OBJECT where ObjectNo = 'FX-T1'",
				"merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('FX-ORG', 'FX branch')",
				"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('FX-U', 'FX user', 'FX-ORG')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			String r = new AmarInterpreter().explain(Sqlca, "!CBBusinessManage.InitializeSWFXCheckFlow(FX-T1,FXCheckType,FXCheckApply,FX-U,insert)").toStringValue();
			assertEquals("TRUE", r);
			assertEquals("FXCheckFlow/0010/FX-ORG", one("select FlowNo||'/'||PhaseNo||'/'||OrgID from FLOW_TASK where ObjectNo = 'FX-T1'"));
			assertEquals("FX-U", one("select CurUserID from FLOW_OBJECT where ObjectNo = 'FX-T1'"));
			new AmarInterpreter().explain(Sqlca, "!CBBusinessManage.InitializeSWFXCheckFlow(FX-T1,FXCheckType,FXCheckApply,FX-U,delete)");
			assertEquals("0", one("select count(*) from FLOW_TASK where ObjectNo = 'FX-T1'"));
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Group 16 (credit lines): unfreezing by contract touches only the lines frozen with flag 2. */
	@Test
	public void unfreezeCreditLineByContract() throws Exception {
		sql("delete from CL_INFO where BCSerialNo = 'CL-T1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CL-T1'",
				"insert into CL_INFO (LineID, BCSerialNo, FreezeFlag) values ('CL-T1-A', 'CL-T1', '2'), ('CL-T1-B', 'CL-T1', '3')",
				"insert into BUSINESS_CONTRACT (SerialNo, CreditFreezeFlag) values ('CL-T1', '2')");
		MockHttpServletResponse response = runBizlet("UnfreezeCreditLine", "ContractNo", "CL-T1", "FreezeFlag", "1");
		assertEquals("1", response.getContentAsString());
		assertEquals("1", one("select FreezeFlag from CL_INFO where LineID = 'CL-T1-A'"));
		assertEquals("3", one("select FreezeFlag from CL_INFO where LineID = 'CL-T1-B'"));
		assertEquals("1", one("select CreditFreezeFlag from BUSINESS_CONTRACT where SerialNo = 'CL-T1'"));
	}

	/** Group 18 (post-loan): a law case is linked to each asset of an @-separated list. */
	@Test
	public void lawCaseLinksEachAsset() throws Exception {
		sql("delete from LAWCASE_RELATIVE where RelativeSerialNo = 'LC-T1'", "delete from LAW_CASE where SerialNo = 'LC-T1'",
				"insert into LAW_CASE (SerialNo, Channel) values ('LC-T1', '1')");
		MockHttpServletResponse response = runBizlet("InsertLawRelative", "SerialNo", "LC-T1", "BCSerialNo", "AS-1@AS-2");
		assertEquals("Success", response.getContentAsString());
		assertEquals("0", one("select Channel from LAW_CASE where SerialNo = 'LC-T1'"));
		assertEquals("AS-1,AS-2", one("select listagg(ObjectNo, ',') within group (order by ObjectNo) from LAWCASE_RELATIVE where RelativeSerialNo = 'LC-T1'"));
	}
}
