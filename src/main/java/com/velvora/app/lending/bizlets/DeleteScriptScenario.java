/*
 * Deletes a script scenario's variables, bindings, columns and script variables, each matched by
 * ScenarioID, and returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteScriptScenario extends Bizlet {
   
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSql = "";
		String sScenarioID = (String) this.getAttribute("ScenarioID");
		// A null ScenarioID stays null, and string concatenation writes it as the text null, so
		// the deletes then match ScenarioID 'null'.
		if (sScenarioID != null) sScenarioID = sScenarioID.replace("'", "''");
		String sResultValue = null;//返回值
		
		//删除场景变量列表
		sSql = " delete from SCENARIO_VARIABLE "+
			   " where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		
		//删除脚本变量绑定列表
		sSql = " delete from SCRIPT_BINDING "+
			   " where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		
		//删除脚本变量列项
		sSql = " delete from SCRIPT_COLUMNS "+
			   " where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		
		//删除脚本变量实体
		sSql = " delete from SCRIPT_VARIABLE "+
			   " where ScenarioID = '"+sScenarioID+"' ";
		Sqlca.executeSQL(sSql);
		
		sResultValue = "1";
		return sResultValue;
	}
}
