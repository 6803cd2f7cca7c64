package com.velvora.scen.initMemoryOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

/** The rate-change flow's rule memory as RunRuleParamter loads it (the scenario's initialiser, through the interpreter). */
public class InitMemoryOfCBRateWFTest {
	@Test
	public void loadsTheBatchAndTaskOfTheFlowIntoTheMemory() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into SCRIPT_SCENARIO (ScenarioID, InitClass) key (ScenarioID)"
					+ " values ('IMR-CBRate', 'com.velvora.scen.initMemoryOf.InitMemoryOfCBRateWF')");
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectNo) key (SerialNo) values ('IMR-T1', 'IMR-B1')");
			st.executeUpdate("merge into RATEM_BATCH (BatchNo, BatchName, AdjustRate) key (BatchNo) values ('IMR-B1', 'Spring rates', 0.25)");
			st.executeUpdate("delete from FLOW_OPINION where SerialNo = 'IMR-T1'");
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			AmarInterpreter intp = new AmarInterpreter();
			intp.initMemory(Sqlca, "IMR-CBRate", "TaskNo=IMR-T1;CurUserID=U7");
			ScriptObject apply = (ScriptObject) intp.getMemory().getAttribute("CBRateApply");
			assertEquals("Spring rates", apply.getAttribute("BATCHNAME"));
			assertEquals("U7", apply.getAttribute("CURUSERID"));
			assertNull(intp.getMemory().getAttribute("CBRateTask"));
		} finally {
			Sqlca.disConnect();
		}
	}
}
