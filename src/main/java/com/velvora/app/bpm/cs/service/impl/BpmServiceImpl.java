/*
 * Coordinates a remote workflow engine with business-operation classes that are loaded by name and
 * run locally. Each public method builds a request DTO, wraps it in a RequestMessage and calls one
 * of the injected clients. Most of them turn a non-200 reply into an ALSException. Around the
 * engine calls that create, commit, take back, send back and delete process instances, the code
 * first looks up task or process-definition properties. It then loads a business object through a
 * configured fetch class and runs comma-separated lists of class names through doProcess, which
 * builds a fresh BizOperate per call and passes it a TaskProps context. The query methods merge
 * ordering and filter fields from an annotated parameter object into the request before sending
 * it.
 */
package com.velvora.app.bpm.cs.service.impl;

import com.velvora.amps.acsc.holder.GlobalShareContextHolder;
import com.velvora.amps.acsc.query.QueryParameter;
import com.velvora.amps.acsc.query.annotation.QueryRule;
import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.amps.acsc.util.DTOHelper;
import com.velvora.amps.arem.exception.ALSException;
import com.velvora.amps.arpe.businessobject.BusinessObject;
import com.velvora.app.bpm.cs.client.HisTaskClient;
import com.velvora.app.bpm.cs.client.NewProcessInstClient;
import com.velvora.app.bpm.cs.client.ProcessDefClient;
import com.velvora.app.bpm.cs.client.ProcessInstClient;
import com.velvora.app.bpm.cs.client.RuntimeTaskClient;
import com.velvora.app.bpm.cs.dto.CreateProcessParams;
import com.velvora.app.bpm.cs.dto.TaskProps;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskExtReq;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskReq;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstReq;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstRsp;
import com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstExtReq;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstReq;
import com.velvora.app.bpm.cs.dto.getprocessdefinputparas.GetProcessDefInputParasReq;
import com.velvora.app.bpm.cs.dto.getprocessdefinputparas.GetProcessDefInputParasRsp;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.BackToTasksReq;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.BackToTasksRsp;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstReq;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstRsp;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksReq;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksRsp;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessInstVarsRsp;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstVarsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksReq;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsReq;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsRsp;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackExtReq;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepExtReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskAction;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsRsp;
import com.velvora.app.bpm.cs.dto.taskdefprops.Variable;
import com.velvora.app.bpm.cs.dto.triggerprocessinst.TriggerProcessInstExtReq;
import com.velvora.app.bpm.cs.dto.triggerprocessinst.TriggerProcessInstReq;
import com.velvora.app.bpm.cs.service.BizOperate;
import com.velvora.app.bpm.cs.service.BpmService;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * Spring service bean whose five engine clients are field-injected. The only state it keeps
 * between calls is the class cache used by getClass.
 */
@Service
public class BpmServiceImpl implements BpmService {
	private static final Logger log = LoggerFactory.getLogger(BpmServiceImpl.class);
	@Autowired
	private ProcessDefClient procDefClient;
	@Autowired
	private NewProcessInstClient newProcInstClient;
	@Autowired
	private ProcessInstClient procInstClient;
	@Autowired
	private RuntimeTaskClient taskClient;
	@Autowired
	private HisTaskClient hisTaskClient;
	/**
	 * Used by doProcess to check that a class loaded by name implements BizOperate before it is
	 * instantiated.
	 */
	private Class bizOperateClass = BizOperate.class;

	/**
	 * Fetches the process definition's input variables, resolves each one against the creating
	 * business object, and adds up to three extra string variables. It then asks the engine to
	 * create the instance and returns the reply's message. Both the definition id and the key are
	 * copied into the lookup only when non-empty, so either or both may drive it. A non-200 reply
	 * from either call throws before anything further happens.
	 */
	@Override
	public CreateProcessInstRsp createProcessInst(CreateProcessParams createProcParams) {
		// 获取初始化流程变量
		GetProcessDefInputParasReq procInputParasReq = new GetProcessDefInputParasReq();
		String procDefKey = createProcParams.getProcessDefinitionKey();
		String procDefId = createProcParams.getProcessDefinitionId();
		String tenantId = createProcParams.getTenantId();
		if (!StringUtils.isEmpty(procDefId)) {
			procInputParasReq.setProcessDefinitionId(procDefId);
		}
		if (!StringUtils.isEmpty(procDefKey)) {
			procInputParasReq.setProcessDefinitionKey(procDefKey);
		}
		procInputParasReq.setTenantId(tenantId);
		RequestMessage<GetProcessDefInputParasReq> getProcInputsReq = new RequestMessage<GetProcessDefInputParasReq>();
		getProcInputsReq.setMessage(procInputParasReq);
		ResponseEntity<ResponseMessage<GetProcessDefInputParasRsp>> resp = procDefClient
				.getProcessDefInputParas(getProcInputsReq);
		int statusCode = resp.getStatusCodeValue();
		if (statusCode != 200) {
			// The first call reports failure under a fixed error code with the reply text as its
			// argument, while the create call below uses the reply text itself as the code.
			throw new ALSException("BPM0011", new String[] { resp.getBody().getResponseMessage() });
		}
		ResponseMessage<GetProcessDefInputParasRsp> respMsg = resp
				.getBody();
		GetProcessDefInputParasRsp procDefParas = respMsg.getMessage();
		List<Variable> vars = procDefParas.getVariables();
		// No instance or task exists yet, so class-based fetchers receive null task definition,
		// phase, instance and task ids in their TaskProps.
		List<ProcessVariable> processVariables = getProcVars(vars, createProcParams.getCreateBusinessObject(),
				createProcParams.getObjectType(), createProcParams.getObjectNo(),
				createProcParams.getProcessDefinitionKey(), null, null, null, null);
		// Names of the variables already defined by the process definition, which addProcessVar
		// consults before adding a variable of its own.
		List<String> varNameList = processVariables.stream().map(var->{return var.getName();}).collect(Collectors.toList());
		// Each of these three attributes is copied from the creating business object only when its
		// value is non-empty, and always as type "string".
		this.addProcessVar(createProcParams.getCreateBusinessObject(), varNameList, "customerId", processVariables);
		this.addProcessVar(createProcParams.getCreateBusinessObject(), varNameList, "partitionField", processVariables);
		this.addProcessVar(createProcParams.getCreateBusinessObject(), varNameList, "businessDesc", processVariables);
		CreateProcessInstReq createProcInstReq = new CreateProcessInstReq();
		createProcInstReq.setObjectType(createProcParams.getObjectType());
		createProcInstReq.setObjectNo(createProcParams.getObjectNo());
		createProcInstReq.setProcessDefinitionId(procDefId);
		createProcInstReq.setProcessDefinitionKey(procDefKey);
		createProcInstReq.setTenantId(tenantId);
		createProcInstReq.setStartUser(createProcParams.getStartUser());
		createProcInstReq.setStartOrg(createProcParams.getStartOrg());
		createProcInstReq.setProcessVariables(processVariables);
		RequestMessage<CreateProcessInstReq> createProcReqMsg = new RequestMessage<CreateProcessInstReq>();
		createProcReqMsg.setMessage(createProcInstReq);
		ResponseEntity<ResponseMessage<CreateProcessInstRsp>> newProcInstResp = newProcInstClient
				.createProcessInst(createProcReqMsg);
		int newProcInstStatusCode = newProcInstResp.getStatusCodeValue();
		if (newProcInstStatusCode != 200) {
			throw new ALSException(newProcInstResp.getBody().getResponseMessage(), new String[0]);
		}
		ResponseMessage<CreateProcessInstRsp> newProcInstRespMeg = newProcInstResp
				.getBody();
		CreateProcessInstRsp procInstRsp = newProcInstRespMeg.getMessage();
		return procInstRsp;
	}
	
	/**
	 * Appends a string variable to processVariables in place when the business object holds a
	 * non-empty value for varName and the lowercased name is not in varNameList. varNameList
	 * itself is never updated here.
	 */
	private void addProcessVar(BusinessObject createBusinessObject, List<String> varNameList, String varName,
			List<ProcessVariable> processVariables) {
		String varVal = createBusinessObject.getString(varName);
    	if(!StringUtils.isEmpty(varVal) && !varNameList.contains(varName.toLowerCase())) {
    		ProcessVariable v = new ProcessVariable();
    		v.setName(varName);
    		v.setType("string");
    		v.setValue(varVal);
    		processVariables.add(v);
    	}
		
	}

	/**
	 * Turns variable definitions into ProcessVariable values, one per definition and in the same
	 * order. For fetch type "expression" the value is read from the business object. For "class"
	 * it is the toString of a BizOperate result. For any other fetch type the configured fetch
	 * value is used unchanged. A null vars list yields an empty list.
	 */
	private List<ProcessVariable> getProcVars(List<Variable> vars, BusinessObject businessObj, String objectType,
			String objectNo, String procDefKey, String curTaskDef, String curPhaseType, String procInstId,
			String taskId) {
		List<ProcessVariable> processVariables = new ArrayList();
		if (vars != null) {
			for (Variable v : vars) {
				String name = v.getName();
				String label = v.getLabel();
				String type = v.getType();
				String fetchType = v.getFetchType();
				String fetchExpression = v.getFetchValue();
				String relaAttr = v.getRelaAttr();
				// The default is the raw configured value, so literal fetch types and the fallback
				// cases below pass it through as is.
				String val = fetchExpression;
				if ("expression".equals(fetchType) && fetchExpression != null) {
					// Every "${" and every "}" in the string is removed, not only the outer pair,
					// and surrounding spaces are trimmed. For example, "${apply.customer.name}"
					// becomes "apply.customer.name".
					fetchExpression = fetchExpression.replace("${", "").replace("}", "").trim();
					if (fetchExpression.contains(".")) {
						// split takes a regex, hence the escaped dot. "apply.customer.name" gives
						// three segments: the loop walks "apply" then "customer" as nested
						// business objects, and "name" is read from the last one.
						String[] objAttrArr = fetchExpression.split("\\.");
						int length = objAttrArr.length;
						BusinessObject tempBusiObj = businessObj;
						for (int i = 0; i < length - 1; i++) {
							tempBusiObj = tempBusiObj.getBusinessObject(objAttrArr[i]);
						}
						val = getValByType(objAttrArr[length - 1], type, tempBusiObj);
					} else {
						val = getValByType(fetchExpression, type, businessObj);
					}
				} else if ("class".equals(fetchType) && fetchExpression != null) {
					// The business object is passed as the commit object, and isBack is false.
					// Task and instance ids come from the caller, which are null during creation.
					Object obj = doProcess(fetchExpression.trim(), businessObj, objectType, objectNo, procDefKey,
							curTaskDef, curPhaseType, null, null, null, procInstId, taskId, false);
					// When the operation returns null, val still holds the configured class name
					// string, and that becomes the variable's value.
					if (obj != null) {
						val = obj.toString();
					}
				}
				ProcessVariable procVar = new ProcessVariable();
				procVar.setName(name);
				procVar.setType(type);
				// A null value, for example from getString on a missing attribute, leaves the
				// variable's value unset rather than set to null explicitly.
				if (val != null) {
					procVar.setValue(val);
				}
				if (!StringUtils.isEmpty(relaAttr)) {
					procVar.setRelaAttr(relaAttr);
				}
				processVariables.add(procVar);
			}
		}
		return processVariables;
	}

	/**
	 * Reads an attribute with the getter matching the declared type and turns it into text by
	 * string concatenation. An int 5 becomes "5" and a double 5 becomes "5.0". Any other type,
	 * including null, goes through getString and may return null. The initial empty string is
	 * always overwritten.
	 */
	private String getValByType(String name, String type, BusinessObject businessObj) {
		String val = "";
		if ("integer".equals(type)) {
			val = businessObj.getInt(name)+"";
		} else if ("long".equals(type)) {
			val = businessObj.getLong(name)+"";
		} else if ("double".equals(type)) {
			val = businessObj.getDouble(name)+"";
		} else {
			val = businessObj.getString(name);
		}
		return val;
	}

	/**
	 * Commits a task in four phases. It looks up the current task's properties, which also decides
	 * whether this is the first commit of a multi-instance task. On a first or single commit it
	 * loads the business object, resolves the next nodes, runs the commit hooks and then each next
	 * node's pre hooks. Next it sends the commit to the engine. Finally it runs the pre hooks of
	 * whatever node the engine reached, unless they already ran.
	 */
	@Override
	public void commit(TaskCommitReq commitReq) {
		String procDefId = commitReq.getProcessDefinitionId();
		String taskDefKey = commitReq.getTaskDefinitionKey();
		String tenantId = commitReq.getTenantId();
		// The definition key is the text before the first colon, so "loan:3:1201" gives "loan". A
		// non-null id without a colon makes substring(0, -1) throw.
		String procDefKey = procDefId != null ? procDefId.substring(0, procDefId.indexOf(":")) : null;
		String procInstId = commitReq.getProcessInstanceId();
		String taskId = commitReq.getTaskId();
		QueryTaskDefPropsRsp curTaskProp = getTaskDefProp(procDefId, taskDefKey, tenantId);
		boolean isMulti = curTaskProp.getMultiFlag();
		boolean multiFirstCommit = false;
		// For a multi-instance task, the instance variable nrOfCompletedInstances tells whether an
		// earlier instance has already committed. A missing variable leaves the count at 0, and a
		// non-numeric value makes Integer.valueOf throw.
		if (isMulti) {
			QueryProcessInstVarsReq procInstVarsReq = new QueryProcessInstVarsReq();
			procInstVarsReq.setTaskId(taskId);
			procInstVarsReq.setProcessInstanceId(commitReq.getProcessInstanceId());
			procInstVarsReq.setTenantId(tenantId);
			RequestMessage<QueryProcessInstVarsReq> reqMesg = new RequestMessage<QueryProcessInstVarsReq>();
			reqMesg.setMessage(procInstVarsReq);
			ResponseEntity<ResponseMessage<ProcessInstVarsRsp>> respEntity = procInstClient
					.queryProcessInstVars(reqMesg);
			if (respEntity.getStatusCodeValue() != 200) {
				throw new ALSException(respEntity.getBody().getResponseMessage(), new String[0]);
			}
			ProcessInstVarsRsp resp = respEntity.getBody().getMessage();
			List<ProcessVariable> procVarList = resp.getProcessInstVars();
			int nrOfCompletedInstances = 0;
			if (procVarList != null) {
				for (ProcessVariable var : procVarList) {
					if ("nrOfCompletedInstances".equals(var.getName())) {
						nrOfCompletedInstances = Integer.valueOf(var.getValue()).intValue();
						break;
					}
				}
			}
			// With zero completed instances this commit is the first, so the business hooks below
			// run once per multi-instance task and not once per participant.
			if (nrOfCompletedInstances < 1) {
				multiFirstCommit = true;
			}
		}
		Map<String, QueryTaskDefPropsRsp> nextTaskPropMap = new HashMap();
		BusinessObject busiObject = null;
		// Equivalent to !isMulti || multiFirstCommit. On later multi-instance commits all hooks
		// are skipped, nextTaskPropMap stays empty, and busiObject stays null for
		// doContinueProcess.
		if ((isMulti && multiFirstCommit) || (!isMulti)) {
			String fetchClass = curTaskProp.getBusinessObjectFetchClass();
			// The commit action carries the chosen next node ids joined by "@". The whole string
			// is also passed as nextNode to each commit hook.
			String nextNodes = commitReq.getCommitAction();
			if (!StringUtils.isEmpty(fetchClass)) {
				busiObject = (BusinessObject) doProcess(fetchClass, null, commitReq.getObjectType(),
						commitReq.getObjectNo(), procDefKey, taskDefKey, curTaskProp.getPhaseType(), null, null,
						nextNodes, procInstId, taskId, false);
			}
			// 调用处理逻辑处理
			String commitBusinessProcess = curTaskProp.getCommitBusinessProcess();
			if (!StringUtils.isEmpty(nextNodes)) {
				String[] nodeIds;
				// "taskB@taskC" gives two property lookups, one remote call each. A repeated id
				// overwrites the same map entry, so its pre hooks run only once.
				int length = (nodeIds = nextNodes.split("@")).length;
				for (int i = 0; i < length; i++) {
					String nodeId = nodeIds[i];
					QueryTaskDefPropsRsp propRsp = getTaskDefProp(procDefId, nodeId, tenantId);
					nextTaskPropMap.put(nodeId, propRsp);
				}
			}
			if (!StringUtils.isEmpty(commitBusinessProcess)) {
				// Commit hooks run in configured order and share one business object. The first
				// exception stops the rest and the engine commit as well.
				String[] commitProcesses = commitBusinessProcess.split(",");
				String[] processes;
				int length = (processes = commitProcesses).length;
				for (int i = 0; i < length; i++) {
					String process = processes[i];
					doProcess(process.trim(), busiObject, commitReq.getObjectType(), commitReq.getObjectNo(), procDefKey,
							taskDefKey, curTaskProp.getPhaseType(), null, null, nextNodes, procInstId, taskId, false);
				}
			}
			// HashMap iteration order is unspecified, so pre hooks of different next nodes run in
			// no guaranteed order.
			Iterator nextTaskIterator = nextTaskPropMap.keySet().iterator();
			while (nextTaskIterator.hasNext()) {
				String nextTaskDef = (String) nextTaskIterator.next();
				QueryTaskDefPropsRsp prop = nextTaskPropMap.get(nextTaskDef);
				String preBusiness = prop.getPreBusinessProcess();
				if (!StringUtils.isEmpty(preBusiness)) {
					String[] preProcesses = preBusiness.split(",");
					String[] processes;
					int length = (processes = preProcesses).length;
					for (int i = 0; i < length; i++) {
						String process = processes[i];
						// For a next node's pre hook, that node is passed as the current node, and
						// the committing task and its phase are passed as the last node and phase.
						doProcess(process.trim(), busiObject, commitReq.getObjectType(), commitReq.getObjectNo(),
								procDefKey, nextTaskDef, prop.getPhaseType(), taskDefKey, curTaskProp.getPhaseType(),
								null, procInstId, taskId, false);
					}
				}
			}
		}
		RequestMessage<TaskCommitReq> reqMsg = new RequestMessage<TaskCommitReq>();
		// The partition field is set to the process instance id before sending. A reply that is
		// not 200 stops before the continuation runs.
		commitReq.setPartitionField(commitReq.getProcessInstanceId());
		reqMsg.setMessage(commitReq);
		ResponseEntity<?> commitResp = taskClient.taskCommit(reqMsg);
		if (commitResp.getStatusCodeValue() != 200) {
			throw new ALSException(((ResponseMessage<?>) commitResp.getBody()).getResponseMessage(), new String[0]);
		}
		// The map lets the continuation skip the landing node's pre hooks when they already ran
		// above for that node.
		doContinueProcess(procInstId, tenantId, nextTaskPropMap, busiObject, commitReq.getObjectType(),
				commitReq.getObjectNo(), taskDefKey, curTaskProp.getPhaseType(), taskId);
	}

	/**
	 * Forwards instance id, variables and tenant to the engine. On a 200 reply it runs the landing
	 * node's pre hooks with no business object, no next-node map and no current-task details. A
	 * null or non-200 reply throws nothing and skips the continuation.
	 */
	public void triggerProcessInst(TriggerProcessInstExtReq extReq) {
		RequestMessage<TriggerProcessInstReq> reqMsg = new RequestMessage();
		TriggerProcessInstReq req = new TriggerProcessInstReq();
		req.setProcessInstanceId(extReq.getProcessInstanceId());
		req.setProcessVariables(extReq.getProcessVariables());
		req.setTenantId(extReq.getTenantId());
		reqMsg.setMessage(req);
		ResponseEntity<ResponseMessage<Object>> resp = procInstClient.triggerProcessInst(reqMsg);
		if ((resp != null) && (resp.getStatusCodeValue() == 200)) {
			doContinueProcess(extReq.getProcessInstanceId(), extReq.getTenantId(), null, null, extReq.getObjectType(),
					extReq.getObjectNo(), null, null, null);
		}
	}
	
	/**
	 * After the engine has moved an instance, finds the node it now rests on and runs that node's
	 * pre hooks, unless the caller already ran them for that node. The history reply is read
	 * without a status check.
	 */
	private void doContinueProcess(String processInstanceId, String tenantId,
			Map<String, QueryTaskDefPropsRsp> nextTaskPropMap, BusinessObject busiObject, String objectType,
			String objectNo, String curTaskDefKey, String curPhaseType, String taskId) {
		String curNode = "";
		String procDefId = "";
		String procDefKey = "";
		HisTasksByProcessinstReq hisTaskMesg = new HisTasksByProcessinstReq();
		hisTaskMesg.setProcessInstanceId(processInstanceId);
		hisTaskMesg.setTenantId(tenantId);
		// All activity instances are requested, and the loop below then filters them by activity
		// type.
		hisTaskMesg.setAllActInsts(true);
		RequestMessage<HisTasksByProcessinstReq> hisTasksReq = new RequestMessage<HisTasksByProcessinstReq>();
		hisTasksReq.setMessage(hisTaskMesg);
		List<TaskInstance> hisTasks = ((hisTaskClient
				.hisTasksByProcessinst(hisTasksReq).getBody()).getMessage()).getTasks();

		int size = hisTasks.size();
		// Scans from the last list entry toward the first and stops at the first userTask or
		// endEvent, matched case-insensitively. For an empty list nothing is found, both strings
		// stay empty, and the condition below fails.
		for (int i = size - 1; i > -1; i--) {
			TaskInstance t = hisTasks.get(i);
			if (("userTask".equalsIgnoreCase(t.getActType())) || ("endEvent".equalsIgnoreCase(t.getActType()))) {
				curNode = t.getTaskDefinitionKey();
				procDefId = t.getProcessDefinitionId();
				// This substring also requires a colon in the matched entry's definition id.
				procDefKey = procDefId.substring(0, procDefId.indexOf(":"));
				break;
			}
		}
		// Runs only when a node and definition id were found and the node is not a key of
		// nextTaskPropMap. For example, after a commit to "taskB", landing on taskB skips the
		// hooks here, while landing on a different node runs that node's hooks.
		if ((curNode != null) && (procDefId != null) && (procDefId.length() > 0) && (curNode.length() > 0)
				&& ((nextTaskPropMap == null) || (nextTaskPropMap.isEmpty())
						|| ((nextTaskPropMap != null) && (!nextTaskPropMap.containsKey(curNode))))) {
			QueryTaskDefPropsRsp propRsp = getTaskDefProp(procDefId, curNode, tenantId);
			String pre = propRsp.getPreBusinessProcess();
			if (!StringUtils.isEmpty(pre)) {
				for (String process : pre.split(",")) {
					// busiObject is null when called from triggerProcessInst or after a later
					// multi-instance commit. The caller's task becomes the last node.
					doProcess(process.trim(), busiObject, objectType, objectNo, procDefKey, curNode, propRsp.getPhaseType(),
							curTaskDefKey, curPhaseType, null, processInstanceId, taskId, false);
				}
			}
		}
	}

	/**
	 * Takes back an instance on behalf of the user held in GlobalShareContextHolder. It searches
	 * the instance's history for the newest-listed task that this user finished, runs that task
	 * definition's takeback hooks, and then asks the engine to take back. A user id must be
	 * present, since curUserId.equals is called on it.
	 */
	@Override
	public void takeback(TakeBackExtReq takebackReq) {
		String processInstId = takebackReq.getProcessInstanceId();
		String curUserId = GlobalShareContextHolder.getUserId();
		String tenantId = takebackReq.getTenantId();
		String procDefId = null;
		String taskDefKey = null;
		HisTasksByProcessinstReq hisReqMesg = new HisTasksByProcessinstReq();
		hisReqMesg.setProcessInstanceId(processInstId);
		hisReqMesg.setTenantId(tenantId);
		RequestMessage<HisTasksByProcessinstReq> hisTaskReq = new RequestMessage();
		hisTaskReq.setMessage(hisReqMesg);
		ResponseEntity<ResponseMessage<HisTasksByProcessinstRsp>> histaskRsp = hisTaskClient
				.hisTasksByProcessinst(hisTaskReq);
		if (histaskRsp.getStatusCodeValue() != 200) {
			throw new ALSException(histaskRsp.getBody().getResponseMessage(), new String[0]);
		}
		List<TaskInstance> taskList = ((histaskRsp
				.getBody()).getMessage()).getTasks();
		if (taskList != null) {
			// Reversing the returned list in place makes the loop see the last entries first, so
			// the first finished task assigned to the user wins.
			Collections.reverse(taskList);
			for (TaskInstance t : taskList) {
				String assignee = t.getAssignee();
				String endTime = t.getEndTime();
				// A non-empty end time marks a task the user has already completed. Open tasks of
				// the same user are passed over.
				if ((curUserId.equals(assignee)) && (!StringUtils.isEmpty(endTime))) {
					procDefId = t.getProcessDefinitionId();
					taskDefKey = t.getTaskDefinitionKey();
					break;
				}
			}
		}
		// When no finished task of the user is found, the hooks are skipped but the take-back
		// request below is still sent.
		if (!StringUtils.isEmpty(taskDefKey)) {
			QueryTaskDefPropsRsp curTaskProp = getTaskDefProp(procDefId, taskDefKey, tenantId);
			if (curTaskProp != null) {
				String takebackProcess = curTaskProp.getTakebackBusinessProcess();
				if (!StringUtils.isEmpty(takebackProcess)) {
					String fetchClass = curTaskProp.getBusinessObjectFetchClass();
					BusinessObject busiObject = null;
					if (!StringUtils.isEmpty(fetchClass)) {
						// split(":")[0] yields the whole id when there is no colon, unlike the
						// substring used in commit. The task id is null because the matched task
						// is finished.
						busiObject = (BusinessObject) doProcess(fetchClass, null, takebackReq.getObjectType(),
								takebackReq.getObjectNo(), procDefId != null ? procDefId.split(":")[0] : null,
								taskDefKey, curTaskProp.getPhaseType(), null, null, null, processInstId, null, false);
					}
					String[] processArr = takebackProcess.split(",");
					String[] processes;
					int length = (processes = processArr).length;
					for (int i = 0; i < length; i++) {
						String process = processes[i];
						doProcess(process.trim(), busiObject, takebackReq.getObjectType(), takebackReq.getObjectNo(),
								procDefId != null ? procDefId.split(":")[0] : null, taskDefKey,
								curTaskProp.getPhaseType(), null, null, null, processInstId, null, false);
					}
				}
			}
		}
		TakeBackReq req = new TakeBackReq();
		req.setProcessInstanceId(takebackReq.getProcessInstanceId());
		req.setUserId(curUserId);
		req.setTenantId(takebackReq.getTenantId());
		RequestMessage<TakeBackReq> reqMsg = new RequestMessage<TakeBackReq>();
		reqMsg.setMessage(req);
		// The engine's reply is not checked, so a failed take-back raises no exception here.
		taskClient.takeBack(reqMsg);
	}
	/**
	 * 反射调用
	 */
	private Object doProcess(String businessProcess, BusinessObject commitBusinessObject, String objectType,
			String objectNo, String procDefKey, String curTaskDefKey, String curPhaseType, String lastNodeId,
			String lastPhaseType, String nextNode, String procInstId, String taskId, boolean isBack) {
		// Resolves the class through the cache and requires it to implement BizOperate, otherwise
		// it throws with the class name. It builds a new instance each call through the
		// no-argument constructor and passes execute a TaskProps filled from the arguments,
		// returning execute's result. Any exception from construction or execute, including an
		// ALSException thrown by the operation, is wrapped in a new ALSException carrying the
		// original message.
		Object ret = null;
		Class<?> cls = getClass(businessProcess);
		if (this.bizOperateClass.isAssignableFrom(cls)) {
			try {
				BizOperate operate = (BizOperate) cls.newInstance();
				TaskProps taskProps = new TaskProps();
				taskProps.setProcDefKey(procDefKey);
				taskProps.setCurNodeId(curTaskDefKey);
				taskProps.setCurPhaseType(curPhaseType);
				taskProps.setLastNodeId(lastNodeId);
				taskProps.setLastPhaseType(lastPhaseType);
				taskProps.setNextNodeId(nextNode);
				taskProps.setProcInstId(procInstId);
				taskProps.setTaskId(taskId);
				// The back flag is set only when true, so otherwise TaskProps keeps its default.
				if (isBack) {
					taskProps.setBackFlag(isBack);
				}
				ret = operate.execute(commitBusinessObject, objectType, objectNo, taskProps);
			} catch (Exception e) {
				throw new ALSException("BPM0030", e, new String[]{e.getMessage() });
			}
		} else {
			throw new ALSException("BPM0029", new String[] {businessProcess });
		}
		return ret;
	}
	/**
	 * Loaded classes keyed by the exact name string, so a name with surrounding spaces is a
	 * separate key. Fetch class names reach it untrimmed, while hook names are trimmed by the
	 * callers.
	 */
	private Map<String, Class> classMap = new HashMap();
	private Class getClass(String businessProcess) {
		Class cls = null;
		if (this.classMap.containsKey(businessProcess)) {
			cls = this.classMap.get(businessProcess);
		} else {
			try {
				// With a null class loader, Spring's ClassUtils falls back to its default class
				// loader. A failed lookup is not cached, so the next call with the same name tries
				// again.
				cls = ClassUtils.forName(businessProcess, null);
			} catch (ClassNotFoundException e) {
				throw new ALSException("BPM0029", e, new String[] { businessProcess });
			}
			this.classMap.put(businessProcess, cls);
		}
		return cls;
	}

	/**
	 * Fetches one task definition's properties from the definition service on every call, with no
	 * caching. A non-200 reply throws with the reply text as the code.
	 */
	private QueryTaskDefPropsRsp getTaskDefProp(String procDefId, String taskDefKey, String tenantId) {
		// 调用获取任务属性服务
		QueryTaskDefPropsReq taskDefPropReq = new QueryTaskDefPropsReq();
		taskDefPropReq.setProcessDefinitionId(procDefId);
		taskDefPropReq.setTaskDefinitionKey(taskDefKey);
		taskDefPropReq.setTenantId(tenantId);
		RequestMessage<QueryTaskDefPropsReq> taskDefReqMsg = new RequestMessage<QueryTaskDefPropsReq>();
		taskDefReqMsg.setMessage(taskDefPropReq);
		ResponseEntity<ResponseMessage<QueryTaskDefPropsRsp>> taskDefResp = procDefClient
				.queryTaskDefProps(taskDefReqMsg);
		int taskDefStatusCode = taskDefResp.getStatusCodeValue();
		if (taskDefStatusCode != 200) {
			throw new ALSException(taskDefResp.getBody().getResponseMessage(), new String[0]);
		}
		ResponseMessage<QueryTaskDefPropsRsp> taskDefRespMesg = taskDefResp
				.getBody();
		QueryTaskDefPropsRsp propRsp = taskDefRespMesg.getMessage();
		return propRsp;
	}

	/**
	 * Asks the engine which commit actions the current task offers. When the task definition
	 * declares variables, they are first resolved against a business object loaded through the
	 * fetch class and attached to the request. The partition field is set to the instance id. The
	 * definition id must contain a colon, as in commit.
	 */
	@Override
	public List<TaskAction> taskCommitActions(TaskCommitActionsReq req) {
		String procDefId = req.getProcessDefinitionId();
		String taskDefKey = req.getTaskDefinitionKey();
		String tenantId = req.getTenantId();
		String procDefKey = procDefId != null ? procDefId.substring(0, procDefId.indexOf(":")) : null;
		String procInstId = req.getProcessInstanceId();
		String taskId = req.getTaskId();
		QueryTaskDefPropsRsp curTaskProp = getTaskDefProp(procDefId, taskDefKey, tenantId);
		String fetchClass = curTaskProp.getBusinessObjectFetchClass();
		BusinessObject busiObject = null;
		List<Variable> vars = curTaskProp.getVariables();
		// Without declared variables the business object is never fetched, and the request keeps
		// whatever process variables the caller put on it.
		if ((vars != null) && (vars.size() > 0)) {
			if (!StringUtils.isEmpty(fetchClass)) {
				busiObject = (BusinessObject) doProcess(fetchClass, null, req.getObjectType(), req.getObjectNo(),
						procDefKey, taskDefKey, curTaskProp.getPhaseType(), null, null, null, procInstId, taskId, false);
			}
			List<ProcessVariable> procVars = getProcVars(vars, busiObject, req.getObjectType(), req.getObjectNo(),
					procDefKey, taskDefKey, curTaskProp.getPhaseType(), procInstId, taskId);
			req.setProcessVariables(procVars);
		}
		RequestMessage<TaskCommitActionsReq> reqMsg = new RequestMessage<TaskCommitActionsReq>();
		req.setPartitionField(req.getProcessInstanceId());
		reqMsg.setMessage(req);
		ResponseEntity<ResponseMessage<TaskCommitActionsRsp>> taskCommitResp = taskClient.taskCommitActions(reqMsg);
		int statusCode = taskCommitResp.getStatusCodeValue();
		if (statusCode != 200) {
			throw new ALSException((taskCommitResp
					.getBody()).getResponseMessage(), new String[0]);
		}
		TaskCommitActionsRsp resp = (taskCommitResp
				.getBody()).getMessage();
		return resp.getTaskActions();
	}

	/**
	 * Counts runtime tasks per object type by sending one query per type on parallel threads. A
	 * page size of 0 asks for the count alone. A null or empty list returns an empty map, and a
	 * repeated type overwrites its own entry.
	 */
	@Override
	public Map<String, Integer> getRuntimeTaskCountsByType(String assignee, String orgId, String tenantId,
			List<String> objectTypeList) {
		// Worker threads of the parallel stream write into this map concurrently, which is why it
		// is wrapped as synchronized.
		Map<String,Integer> map = Collections.synchronizedMap(new HashMap<String,Integer>());
		if (objectTypeList != null && objectTypeList.size() > 0) {
			objectTypeList.parallelStream().forEach(type -> {
				QueryRuntimeTasksReq message = new QueryRuntimeTasksReq();
				message.setAssignee(assignee);
				message.setOrgId(orgId);
				message.setObjectType(new String[] { type });
				message.setTenantId(tenantId);
				message.setPageSize(0);
				RequestMessage<QueryRuntimeTasksReq> req = new RequestMessage<QueryRuntimeTasksReq>();
				req.setMessage(message);
				ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> respEntity = taskClient.queryRuntimeTasks(req);
				int statusCode = respEntity.getStatusCodeValue();
				if (statusCode != 200) {
					// An exception thrown on a worker thread is rethrown by forEach to the caller,
					// and any counts already gathered are not returned.
					throw new ALSException(respEntity.getBody().getResponseMessage(), new String[0]);
				}
				Integer tempInt = ((respEntity
						.getBody()).getMessage()).getTotalCount();
				map.put(type, tempInt);
			});
		}
		return map;
	}

	@Override
	public QueryRuntimeTasksRsp queryRuntimeTasks(QueryRuntimeTasksReq queryRuntimeTasksReq,
			Object object4QueryParameter) {

		if (object4QueryParameter != null) {
			QueryRule qr = object4QueryParameter.getClass().getAnnotation(QueryRule.class);
			queryRuntimeTasksReq
					.setOrderBy(DTOHelper.mergeOrderBy(queryRuntimeTasksReq.getOrderBy(), qr.orderBy()));
			queryRuntimeTasksReq
					.setProcessVariables(getVariablesFromQueryParam(queryRuntimeTasksReq.getProcessVariables(), object4QueryParameter));
		}

		ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> queryRuntimeTasksRE = null;
		try {
			queryRuntimeTasksRE = taskClient
					.queryRuntimeTasks(new RequestMessage<QueryRuntimeTasksReq>(queryRuntimeTasksReq));
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("", e);
			}
			throw new ALSException("BPM101101", e, new String[] { e.getMessage() });
		}
		if (HttpStatus.OK.value() == queryRuntimeTasksRE.getStatusCode().value()) {
			return queryRuntimeTasksRE.getBody().getMessage();
		} else {
			throw new ALSException("BPM101102", new String[] { queryRuntimeTasksRE.getBody().getResponseMessage() });
		}

	}

	/**
	 * Follows the same pattern as queryRuntimeTasks against the process-instance client:
	 * annotation ordering merged, parameter fields appended as variable filters, and two distinct
	 * error codes.
	 */
	@Override
	public QueryProcessInstsRsp queryProcessInsts(QueryProcessInstsReq queryProcessInstsReq,
			Object object4QueryParameter) {

		if (object4QueryParameter != null) {
			QueryRule qr = object4QueryParameter.getClass().getAnnotation(QueryRule.class);
			queryProcessInstsReq
					.setOrderBy(DTOHelper.mergeOrderBy(queryProcessInstsReq.getOrderBy(), qr.orderBy()));
			queryProcessInstsReq
					.setProcessVariables(getVariablesFromQueryParam(queryProcessInstsReq.getProcessVariables(), object4QueryParameter));
		}

		ResponseEntity<ResponseMessage<QueryProcessInstsRsp>> queryProcessInstsRE = null;
		try {
			queryProcessInstsRE = procInstClient
					.queryProcessInsts(new RequestMessage<QueryProcessInstsReq>(queryProcessInstsReq));
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("", e);
			}
			throw new ALSException("BPM101101", e, new String[] { e.getMessage() });
		}
		if (HttpStatus.OK.value() == queryProcessInstsRE.getStatusCode().value()) {
			return queryProcessInstsRE.getBody().getMessage();
		} else {
			throw new ALSException("BPM101102", new String[] { queryProcessInstsRE.getBody().getResponseMessage() });
		}

	}

	/**
	 * Follows the same pattern again for historic tasks, using the history client.
	 */
	@Override
	public QueryHisTasksRsp queryHisTasks(QueryHisTasksReq queryHisTasksReq,
			Object object4QueryParameter) {

		if (object4QueryParameter != null) {
			QueryRule qr = object4QueryParameter.getClass().getAnnotation(QueryRule.class);
			queryHisTasksReq
					.setOrderBy(DTOHelper.mergeOrderBy(queryHisTasksReq.getOrderBy(), qr.orderBy()));
			queryHisTasksReq
					.setProcessVariables(getVariablesFromQueryParam(queryHisTasksReq.getProcessVariables(), object4QueryParameter));
		}

		ResponseEntity<ResponseMessage<QueryHisTasksRsp>> queryHisTasksRE = null;
		try {
			queryHisTasksRE = hisTaskClient
					.queryHisTasks(new RequestMessage<QueryHisTasksReq>(queryHisTasksReq));
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("", e);
			}
			throw new ALSException("BPM101101", e, new String[] { e.getMessage() });
		}
		if (HttpStatus.OK.value() == queryHisTasksRE.getStatusCode().value()) {
			return queryHisTasksRE.getBody().getMessage();
		} else {
			throw new ALSException("BPM101102", new String[] { queryHisTasksRE.getBody().getResponseMessage() });
		}

	}
	
	/**
	 * Turns each non-null QueryParameter<String> field of the parameter object into a string-typed
	 * variable filter. The field's parameter name, filter type and values are copied, with the
	 * values as an array. The variables are appended to the given list, which is changed in place,
	 * or to a new list when it is null. For example, a field with name "custName" and values A and
	 * B becomes one variable carrying both values.
	 */
	private List<com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable> getVariablesFromQueryParam(
			List<com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable> processVariables, final Object object4QueryParameter){
		
		if(processVariables == null) {
			processVariables = new ArrayList();
		}
		
		final List<com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable> tmpVariables = processVariables;
		
		// doWithFields also visits fields declared on superclasses. Private fields are made
		// accessible before being read.
		ReflectionUtils.doWithFields(object4QueryParameter.getClass(), field -> {
			ReflectionUtils.makeAccessible(field);
			Object fieldValue = ReflectionUtils.getField(field, object4QueryParameter);
			if(fieldValue != null) {
				QueryParameter<String> queryParameter = (QueryParameter<String>) fieldValue;
				com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable processVariable = new com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessVariable();
				processVariable.setName(queryParameter.getName());
				processVariable.setOperation(queryParameter.getQueryFilterType());
				processVariable.setType("string");
				processVariable.setValue(queryParameter.getValues().toArray(new String[] {}));
				tmpVariables.add(processVariable);
			}
		} , f -> {
			// Only fields whose declared type is QueryParameter with String as its first type
			// argument are visited. All other fields are ignored.
			if(
				f.getType().equals(QueryParameter.class)&&
				((ParameterizedType)f.getGenericType()).getActualTypeArguments()[0].equals(String.class)
			) {
				return true;
			}else {
				return false;
			}
		});
		
		return tmpVariables;
	}

	/**
	 * Sends a task back to a chosen node. It first reads the runtime task to learn its definition
	 * id, object type and object number. If the target node defines pre hooks, it loads a business
	 * object and runs those hooks with the back flag set. It then asks the engine to send the task
	 * back. When no runtime task is found, nothing happens and no exception is raised.
	 */
	@Override
	public void doBizProcessAndAnyBackTask(AnyBackTaskExtReq message) {

		String tenantId = message.getTenantId();
		String backToNode = message.getBackToNode();
		String processInstId = message.getProcessInstanceId();
		String taskId = message.getTaskId();

		QueryRuntimeTasksReq taskReqmsg = new QueryRuntimeTasksReq();
		taskReqmsg.setBegin(0);
		// Up to five tasks are requested, but only the first is used.
		taskReqmsg.setPageSize(5);
		taskReqmsg.setProcessInstanceId(processInstId);
		taskReqmsg.setTaskId(taskId);
		taskReqmsg.setTenantId(tenantId);
		RequestMessage<QueryRuntimeTasksReq> taskReq = new RequestMessage();
		taskReq.setMessage(taskReqmsg);
		ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> taskResp = this.taskClient.queryRuntimeTasks(taskReq);
		int status = taskResp.getStatusCodeValue();
		List<TaskInstance> taskList = null;
		if (status == 200) {
			taskList = (taskResp.getBody().getMessage())
					.getTasks();
			if ((taskList != null) && (taskList.size() > 0)) {
				String procDefId = taskList.get(0).getProcessDefinitionId();
				QueryTaskDefPropsRsp backToNodeProp = getTaskDefProp(procDefId, backToNode, tenantId);
				String preProcess = backToNodeProp.getPreBusinessProcess();
				if (!StringUtils.isEmpty(preProcess)) {
					// This second query filters by tenant and task id only. It yields the node the
					// task is on now, which the hooks receive as the last node.
					QueryRuntimeTasksReq reqmsg = new QueryRuntimeTasksReq();
					reqmsg.setBegin(Integer.valueOf(0));
					reqmsg.setPageSize(Integer.valueOf(5));
					reqmsg.setTenantId(tenantId);
					reqmsg.setTaskId(taskId);
					RequestMessage<QueryRuntimeTasksReq> req = new RequestMessage();
					req.setMessage(reqmsg);
					ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> respEntity = this.taskClient
							.queryRuntimeTasks(req);
					List<TaskInstance> tasks = null;
					if (respEntity.getStatusCodeValue() != 200) {
						throw new ALSException("BPM0014", new String[] {respEntity.getBody().getResponseMessage()});
					}
					tasks = ((respEntity
							.getBody()).getMessage()).getTasks();
					String curTaskNode = null;
					String curPhaseType = null;
					if ((tasks != null) && (tasks.size() > 0)) {
						curTaskNode = tasks.get(0).getTaskDefinitionKey();
						QueryTaskDefPropsRsp curNodeProp = getTaskDefProp(procDefId, curTaskNode, tenantId);
						curPhaseType = curNodeProp.getPhaseType();
					}
					String fetchClass = backToNodeProp.getBusinessObjectFetchClass();
					BusinessObject busiObject = null;
					if (!StringUtils.isEmpty(fetchClass)) {
						// The target node is passed as the current node, and the node being left
						// is passed as the last node, with isBack true.
						busiObject = (BusinessObject) doProcess(fetchClass, null, taskList.get(0).getObjectType(),
								taskList.get(0).getObjectNo(),
								procDefId != null ? procDefId.split(":")[0] : null, backToNode,
								backToNodeProp.getPhaseType(), curTaskNode, curPhaseType, null, processInstId, taskId,
								true);
					}
					String[] processArr = preProcess.split(",");
					String[] processes;
					int length = (processes = processArr).length;
					for (int i = 0; i < length; i++) {
						String process = processes[i];
						doProcess(process.trim(), busiObject, taskList.get(0).getObjectType(), taskList.get(0).getObjectNo(),
								procDefId != null ? procDefId.split(":")[0] : null, backToNode, backToNodeProp.getPhaseType(),
								curTaskNode, curPhaseType, null, processInstId, taskId, true);
					}
				}
				AnyBackTaskReq anybackMsg = new AnyBackTaskReq();
				anybackMsg.setProcessInstanceId(processInstId);
				anybackMsg.setTaskId(taskId);
				anybackMsg.setBackToNode(backToNode);
				anybackMsg.setTenantId(tenantId);
				// The pool-user and recommit flags are passed through unchanged. The engine's
				// reply to the send-back is not checked.
				anybackMsg.setPoolUserSeted(message.isPoolUserSeted());
				anybackMsg.setRecommit(message.isRecommit());
				RequestMessage<AnyBackTaskReq> reqMsg = new RequestMessage();
				reqMsg.setMessage(anybackMsg);
				this.taskClient.anyBackTask(reqMsg);
			}
		} else {
			throw new ALSException("BPM0014", new String[] {taskResp.getBody().getResponseMessage()});
		}
	}
	
	/**
	 * Steps a task back one step. It asks the history service which tasks this task may return to,
	 * picks the first entry's definition key as the target, and delegates to
	 * doBizProcessAndAnyBackTask with the other fields copied. An empty result and a non-200 reply
	 * throw under different error codes.
	 */
	@Override
	public void doBizProcessAndTaskBackStep(TaskBackStepExtReq message) {
		String processInstId = message.getProcessInstanceId();
		String taskId = message.getTaskId();
		String tenantId = message.getTenantId();
		BackToTasksReq backtoTaskReqmsg = new BackToTasksReq();
		backtoTaskReqmsg.setProcessInstanceId(processInstId);
		backtoTaskReqmsg.setTaskId(taskId);
		backtoTaskReqmsg.setTenantId(tenantId);
		RequestMessage<BackToTasksReq> backtoTasksReq = new RequestMessage();
		backtoTasksReq.setMessage(backtoTaskReqmsg);
		ResponseEntity<ResponseMessage<BackToTasksRsp>> backtoTasksResp = this.hisTaskClient
				.backToTasks(backtoTasksReq);
		List<TaskInstance> backtoTasks = null;
		if (backtoTasksResp.getStatusCodeValue() == 200) {
			backtoTasks = (backtoTasksResp.getBody().getMessage())
					.getTasks();
			if ((backtoTasks != null) && (backtoTasks.size() > 0)) {
				AnyBackTaskExtReq anybackTaskReq = new AnyBackTaskExtReq();
				anybackTaskReq.setPartitionField(message.getPartitionField());
				anybackTaskReq.setBackToNode(backtoTasks.get(0).getTaskDefinitionKey());
				anybackTaskReq.setPoolUserSeted(message.isPoolUserSeted());
				anybackTaskReq.setProcessInstanceId(message.getProcessInstanceId());
				anybackTaskReq.setTaskId(message.getTaskId());
				anybackTaskReq.setTenantId(message.getTenantId());
				anybackTaskReq.setRecommit(message.isRecommit());
				doBizProcessAndAnyBackTask(anybackTaskReq);
			} else {
				throw new ALSException("BPM0028", new String[] {backtoTasksResp.getBody().getResponseMessage()});
			}
		} else {
			throw new ALSException("BPM101102", new String[] {backtoTasksResp.getBody().getResponseMessage()});
		}
	}
	
	/**
	 * Runs the definition's delete hooks and then deletes the instance. The definition's input
	 * parameters are looked up by id only, and they supply both the fetch class and the
	 * comma-separated delete hook list. The hooks receive no task or phase details. The engine's
	 * delete reply is not checked.
	 */
	@Override
	public void doBizProcessAndDeleteProcessInst(DeleteProcessInstExtReq message) {
		String objectType = message.getObjectType();
		String objectNo = message.getObjectNo();
		String procInstId = message.getProcessInstId();
		String tenantId = message.getTenantId();
		String procDefId = message.getProcessDefId();
		// split keeps the whole id as the key when there is no colon. A null id gives a null key
		// and leaves the lookup request without a definition id.
		String procDefKey = procDefId != null ? procDefId.split(":")[0] : null;

		GetProcessDefInputParasReq procInputParasReq = new GetProcessDefInputParasReq();
		if (procDefId != null) {
			procInputParasReq.setProcessDefinitionId(procDefId);
		}
		procInputParasReq.setTenantId(tenantId);
		RequestMessage<GetProcessDefInputParasReq> getProcInputsReq = new RequestMessage<GetProcessDefInputParasReq>();
		getProcInputsReq.setMessage(procInputParasReq);
		ResponseEntity<ResponseMessage<GetProcessDefInputParasRsp>> resp = this.procDefClient
				.getProcessDefInputParas(getProcInputsReq);
		int statusCode = resp.getStatusCodeValue();
		if (statusCode != 200) {
			throw new ALSException("BPM0011", new String[] {resp.getBody().getResponseMessage()});
		}
		ResponseMessage<GetProcessDefInputParasRsp> respMsg = resp
				.getBody();
		GetProcessDefInputParasRsp procDefParas = respMsg.getMessage();
		String bizObjectFetchClass = procDefParas.getBusinessObjectFetchClass();
		String deleteBizOperate = procDefParas.getDeleteBizOperate();
		if (!StringUtils.isEmpty(deleteBizOperate)) {
			Object busiObject = null;
			if (!StringUtils.isEmpty(bizObjectFetchClass)) {
				busiObject = doProcess(bizObjectFetchClass, null, objectType, objectNo, procDefKey, null, null, null,
						null, null, procInstId, null, false);
			}

			String[] delBizArr = deleteBizOperate.split(",");
			String[] bizOperates;
			int length = (bizOperates = delBizArr).length;
			for (int i = 0; i < length; i++) {
				String biz = bizOperates[i];
				doProcess(biz.trim(), (BusinessObject) busiObject, objectType, objectNo, procDefKey, null, null, null,
						null, null, procInstId, null, false);
			}
		}
		// Only the instance id is put on the delete request, so the tenant id is not forwarded.
		DeleteProcessInstReq reqMsg = new DeleteProcessInstReq();
		reqMsg.setProcessInstId(procInstId);
		RequestMessage<DeleteProcessInstReq> req = new RequestMessage();
		req.setMessage(reqMsg);
		this.procInstClient.deleteProcessInst(req);
	}

}
