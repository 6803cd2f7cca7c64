/*
 * Deletes every row tied to one scenario ID from four tables through the caller's transaction:
 * SCENARIO_VARIABLE, SCRIPT_BINDING, SCRIPT_COLUMNS and SCRIPT_VARIABLE. It then returns "1"
 * without checking how many rows each delete removed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteScriptScenario extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sScenarioID = (String)getAttribute("ScenarioID");
		// Doubling single quotes keeps the ID inside the quoted SQL literal, so a'b is sent as
		// a''b; a null ID skips this step.
		if (sScenarioID != null) sScenarioID = sScenarioID.replace("'", "''");
		String sSql = null;
		sSql = " delete from SCENARIO_VARIABLE where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		sSql = " delete from SCRIPT_BINDING where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		sSql = " delete from SCRIPT_COLUMNS where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		sSql = " delete from SCRIPT_VARIABLE where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		
		return "1";
	}

}
