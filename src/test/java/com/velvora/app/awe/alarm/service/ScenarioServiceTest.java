/*
 * Seeds a scenario catalog row with one model row under a fresh id, deletes it through OSF with
 * the lowercase key scenarioId, and checks that the catalog row is gone.
 */
package com.velvora.app.awe.alarm.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Alarm scenarios: deleteScenario removes the scenario. */
public class ScenarioServiceTest {
	@Test
	public void deleteScenario() throws Exception {
		String s = id("S");
		exec("insert into SCENARIO_CATALOG (ScenarioID, ScenarioName) values (?, 'n')", s);
		// The model row makes the delete run with a dependent row present; only the catalog row is
		// checked.
		exec("insert into SCENARIO_MODEL (ScenarioID, ModelID) values (?, 'M1')", s);
		assertEquals("0", code(osf("awe.alarm.ScenarioService.deleteScenario", "{\"scenarioId\":\"" + s + "\"}")));
		assertNull(value("select ScenarioID from SCENARIO_CATALOG where ScenarioID=?", s));
	}
}
