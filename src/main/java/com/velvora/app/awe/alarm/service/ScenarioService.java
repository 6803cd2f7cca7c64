/*
 * Handles delete requests for alarm scenarios, their models, arguments and groups, and adds models
 * to a group. Each method reads string identifiers from the request body, creates a new component
 * object, hands the identifiers to it and returns an OK result. No state is kept between calls,
 * and the response message is never written to.
 */
package com.velvora.app.awe.alarm.service;

import com.velvora.app.awe.alarm.bos.ScenarioRelativeBos;
import com.velvora.app.awe.alarm.comp.ScenarioArgsComp;
import com.velvora.app.awe.alarm.comp.ScenarioCatalogComp;
import com.velvora.app.awe.alarm.comp.ScenarioGroupComp;
import com.velvora.app.awe.alarm.comp.ScenarioModelComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class ScenarioService{
	//删除监测场景
	public ExecuteResult deleteScenario(JBOTransaction tx,
			ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		// A missing key yields whatever getString returns for it, and that value goes straight to
		// the component without a check.
		String scenarioId=request.getBody().getString("scenarioId");
		ScenarioCatalogComp scenarioCatalogComp=new ScenarioCatalogComp();
		scenarioCatalogComp.deleteAlarmScenario(tx, scenarioId);
		return ExecuteResult.createOkResult();
	}
	public ExecuteResult deleteModel(JBOTransaction tx, ServiceMessage2 request,
			ServiceMessage2 response) throws A3Exception {
		String scenarioId=request.getBody().getString("scenarioId");
		// The model id is read under the capitalised key ModelID, unlike the camel-case scenarioId
		// key beside it, so callers must send exactly these spellings.
		String modelId=request.getBody().getString("ModelID");
		ScenarioModelComp scenarioModelComp=new ScenarioModelComp();
		scenarioModelComp.deleteModel(null,scenarioId, modelId);
		return ExecuteResult.createOkResult();
	}
	public ExecuteResult deleteArg(JBOTransaction tx, ServiceMessage2 request,
			ServiceMessage2 response) throws A3Exception {
		String scenarioId=request.getBody().getString("scenarioId");
		// The argument id comes from the key alarmArgId, which differs from the AlarmArgID
		// parameter name used by the argument pages.
		String argId=request.getBody().getString("alarmArgId");
		ScenarioArgsComp  scenarioArgsComp=new ScenarioArgsComp();
		scenarioArgsComp.deleteArg(null,scenarioId, argId);
		return ExecuteResult.createOkResult();
	}
	
	//删除分组中对应的监测模型
	public ExecuteResult deleteGroupItems(JBOTransaction tx,
			ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String scenarioId=request.getBody().getString("scenarioId");
		String groupId=request.getBody().getString("groupId");
		ScenarioGroupComp  scenarioGroupComp=new ScenarioGroupComp();
		// The caller's transaction is passed through, so the group removal runs inside the same
		// transaction as the request.
		scenarioGroupComp.deleteScenarioGroup(tx,scenarioId, groupId);
		return ExecuteResult.createOkResult();
	}
	
	//分组中添加监测模型
	public ExecuteResult addGroupItems(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) 
	throws A3Exception {
		String scenarioId=request.getBody().getString("scenarioId");
		String groupId=request.getBody().getString("groupId");
		// All model ids arrive as one string under modelIds and are handed on unparsed.
		String modelIDs=request.getBody().getString("modelIds");
		ScenarioRelativeBos scenarioRelativeBos=new ScenarioRelativeBos();
		scenarioRelativeBos.addGroupItems(tx, scenarioId, groupId, modelIDs);
		return ExecuteResult.createOkResult();
	}
}
