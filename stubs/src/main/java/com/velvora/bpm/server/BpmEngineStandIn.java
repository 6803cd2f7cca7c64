/*
 * Stand-in for the remote process engine "bpm-server" (010_bpm's Feign clients call it): a plain in-memory engine
 * served under /bpm. Process definitions come from etc/bpm/processes.properties (per process key: its nodes in
 * order; per node: phase type and the business hook class names); instances and tasks live in memory. Each answer
 * is built from the request: create starts at the first node, commit ends the task and opens the node named by the
 * commit action (or the next node), take-back ends the open tasks and reopens the user's last finished one, a back
 * ends the open task and reopens the named (or the previous: a passed node before it in order, none from the first)
 * node for its last assignee, delete drops the instance;
 * the queries filter the instances' tasks.
 */
package com.velvora.bpm.server;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstReq;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstRsp;
import com.velvora.app.bpm.cs.dto.createprocessinst.ProcessVariable;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskReq;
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
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstance;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksReq;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksRsp;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsReq;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepReq;
import com.velvora.app.bpm.cs.dto.taskcommit.ActionUser;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskUser;
import com.velvora.app.bpm.cs.dto.taskcommitactions.ActionConfig;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskAction;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsRsp;

/**
 * Keeps process instances and their tasks in two static concurrent maps keyed by instance id, and
 * rereads etc/bpm/processes.properties on each lookup for node order, names, phase types and hook
 * classes. Task and instance ids share one counter, so sorting by the parsed id gives the order
 * things were opened. Create opens the first node, and commit ends the task and opens each node of
 * the '@'-split commit action, else the next node, else 'end', which is born finished. Backstep
 * reopens the latest passed earlier node for its last assignee. Failures answer BPMERROR with HTTP
 * 400.
 */
@RestController
@RequestMapping("/bpm")
public class BpmEngineStandIn {
	public static final String CONFIG = "etc/bpm/processes.properties";
	private static final AtomicLong IDS = new AtomicLong(1000);
	/** process instance id -> its tasks in the order they were opened */
	static final Map<String, List<TaskInstance>> INSTANCES = new ConcurrentHashMap<String, List<TaskInstance>>();
	/** process instance id -> its variables */
	static final Map<String, List<ProcessVariable>> VARIABLES = new ConcurrentHashMap<String, List<ProcessVariable>>();

	private static Properties config() {
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(CONFIG), "UTF-8")) {
			p.load(r);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + CONFIG, e);
		}
		return p;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
	}

	private static <T> ResponseEntity<ResponseMessage<T>> ok(T body) {
		ResponseMessage<T> m = new ResponseMessage<T>();
		m.setMessage(body);
		return new ResponseEntity<ResponseMessage<T>>(m, HttpStatus.OK);
	}

	private static <T> ResponseEntity<ResponseMessage<T>> fail(String text) {
		ResponseMessage<T> m = new ResponseMessage<T>();
		m.setResponseCode("BPMERROR");
		m.setResponseMessage(text);
		return new ResponseEntity<ResponseMessage<T>>(m, HttpStatus.BAD_REQUEST);
	}

	private static TaskInstance open(String procInstId, String procDefId, String node, String assignee, String orgId, String objectType, String objectNo) {
		TaskInstance t = new TaskInstance();
		t.setTaskId(String.valueOf(IDS.incrementAndGet()));
		t.setProcessInstanceId(procInstId);
		t.setProcessDefinitionId(procDefId);
		t.setTaskDefinitionKey(node);
		t.setName(config().getProperty(procDefId.split(":")[0] + "." + node + ".name", node));
		t.setPhaseType(config().getProperty(procDefId.split(":")[0] + "." + node + ".phaseType"));
		t.setActType("end".equals(node) ? "endEvent" : "userTask");
		t.setAssignee(assignee);
		t.setOrgId(orgId);
		t.setObjectType(objectType);
		t.setObjectNo(objectNo);
		t.setStartTime(now());
		if ("end".equals(node)) t.setEndTime(t.getStartTime());
		INSTANCES.get(procInstId).add(t);
		return t;
	}

	private static List<String> nodes(String procDefId) {
		List<String> nodes = new ArrayList<String>();
		for (String n : config().getProperty(procDefId.split(":")[0] + ".nodes").split(",")) nodes.add(n.trim());
		return nodes;
	}

	private static TaskInstance openTask(List<TaskInstance> tasks, String taskId) {
		for (TaskInstance t : tasks) if (t.getTaskId().equals(taskId) && t.getEndTime() == null) return t;
		return null;
	}

	/** the finished user tasks of the nodes before the given task's (in the process's order), latest first, one per node */
	private static List<TaskInstance> backTo(List<TaskInstance> tasks, TaskInstance cur) {
		List<TaskInstance> back = new ArrayList<TaskInstance>();
		List<String> seen = new ArrayList<String>();
		seen.add(cur.getTaskDefinitionKey());
		List<String> nodes = nodes(cur.getProcessDefinitionId());
		for (int i = tasks.size() - 1; i >= 0; i--) {
			TaskInstance t = tasks.get(i);
			if ("userTask".equals(t.getActType()) && t.getEndTime() != null && !seen.contains(t.getTaskDefinitionKey())
					&& nodes.indexOf(t.getTaskDefinitionKey()) < nodes.indexOf(cur.getTaskDefinitionKey())) {
				seen.add(t.getTaskDefinitionKey());
				back.add(t);
			}
		}
		return back;
	}

	/** ends the open task and reopens the node for the last one who handled it there */
	private static ResponseEntity<ResponseMessage<Object>> back(String procInstId, String taskId, String node) {
		List<TaskInstance> tasks = INSTANCES.get(procInstId);
		TaskInstance cur = tasks == null ? null : openTask(tasks, taskId);
		if (cur == null) return fail("no open task " + taskId);
		TaskInstance last = null;
		for (TaskInstance t : tasks) if (node.equals(t.getTaskDefinitionKey()) && t.getEndTime() != null) last = t;
		if (last == null) return fail("node " + node + " was not passed");
		cur.setEndTime(now());
		cur.setDelegationState("back");
		open(procInstId, cur.getProcessDefinitionId(), node, last.getAssignee(), last.getOrgId(), cur.getObjectType(), cur.getObjectNo());
		return ok((Object) "success");
	}

	private static boolean in(String[] values, String value) {
		return values == null || values.length == 0 || java.util.Arrays.asList(values).contains(value);
	}

	private static boolean is(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	/** the user tasks, open or finished, that match the filters, in the order they were opened */
	private static List<TaskInstance> tasks(boolean finished, String assignee, String orgId, String procInstId, String taskId, String procDefKey,
			String taskDefKey, String[] objectTypes, String objectNo) {
		List<TaskInstance> found = new ArrayList<TaskInstance>();
		for (List<TaskInstance> tasks : INSTANCES.values())
			for (TaskInstance t : tasks)
				if ("userTask".equals(t.getActType()) && (t.getEndTime() != null) == finished && is(assignee, t.getAssignee()) && is(orgId, t.getOrgId())
						&& is(procInstId, t.getProcessInstanceId()) && is(taskId, t.getTaskId()) && is(procDefKey, t.getProcessDefinitionId().split(":")[0])
						&& is(taskDefKey, t.getTaskDefinitionKey()) && in(objectTypes, t.getObjectType()) && is(objectNo, t.getObjectNo()))
					found.add(t);
		found.sort((a, b) -> Long.compare(Long.parseLong(a.getTaskId()), Long.parseLong(b.getTaskId())));
		return found;
	}

	private static <T> List<T> page(List<T> all, Integer begin, Integer pageSize) {
		int from = Math.min(begin == null ? 0 : begin, all.size());
		return new ArrayList<T>(all.subList(from, pageSize == null ? all.size() : Math.min(all.size(), from + pageSize)));
	}

	@PostMapping("/api/runtime/createprocessinstance")
	public ResponseEntity<ResponseMessage<CreateProcessInstRsp>> createProcessInstance(@RequestBody RequestMessage<CreateProcessInstReq> req) {
		CreateProcessInstReq r = req.getMessage();
		String key = r.getProcessDefinitionKey() != null ? r.getProcessDefinitionKey() : r.getProcessDefinitionId().split(":")[0];
		String nodes = config().getProperty(key + ".nodes");
		if (nodes == null) return fail("no process definition " + key);
		String procDefId = key + ":1:1";
		String procInstId = String.valueOf(IDS.incrementAndGet());
		INSTANCES.put(procInstId, new ArrayList<TaskInstance>());
		VARIABLES.put(procInstId, r.getProcessVariables() != null ? new ArrayList<ProcessVariable>(r.getProcessVariables()) : new ArrayList<ProcessVariable>());
		TaskInstance t = open(procInstId, procDefId, nodes.split(",")[0].trim(), r.getStartUser(), r.getStartOrg(), r.getObjectType(), r.getObjectNo());
		CreateProcessInstRsp rsp = new CreateProcessInstRsp();
		rsp.setProcessInstId(procInstId);
		rsp.setProcessDefId(procDefId);
		rsp.setProcDefKey(key);
		rsp.setTaskId(t.getTaskId());
		rsp.setTaskName(t.getName());
		rsp.setTaskDefKey(t.getTaskDefinitionKey());
		return ok(rsp);
	}

	@PostMapping("/api/query/taskdefprops")
	public ResponseEntity<ResponseMessage<QueryTaskDefPropsRsp>> queryTaskDefProps(@RequestBody RequestMessage<QueryTaskDefPropsReq> req) {
		QueryTaskDefPropsReq r = req.getMessage();
		String prefix = r.getProcessDefinitionId().split(":")[0] + "." + r.getTaskDefinitionKey() + ".";
		Properties p = config();
		QueryTaskDefPropsRsp rsp = new QueryTaskDefPropsRsp();
		rsp.setPhaseType(p.getProperty(prefix + "phaseType"));
		rsp.setMultiFlag(Boolean.valueOf(p.getProperty(prefix + "multiFlag", "false")));
		rsp.setBusinessObjectFetchClass(p.getProperty(prefix + "businessObjectFetchClass"));
		rsp.setPreBusinessProcess(p.getProperty(prefix + "preBusinessProcess"));
		rsp.setCommitBusinessProcess(p.getProperty(prefix + "commitBusinessProcess"));
		rsp.setTakebackBusinessProcess(p.getProperty(prefix + "takebackBusinessProcess"));
		return ok(rsp);
	}

	@PostMapping("/api/query/histasksbyprocessinst")
	public ResponseEntity<ResponseMessage<HisTasksByProcessinstRsp>> hisTasksByProcessinst(@RequestBody RequestMessage<HisTasksByProcessinstReq> req) {
		List<TaskInstance> tasks = INSTANCES.get(req.getMessage().getProcessInstanceId());
		if (tasks == null) return fail("no process instance " + req.getMessage().getProcessInstanceId());
		HisTasksByProcessinstRsp rsp = new HisTasksByProcessinstRsp();
		rsp.setTasks(new ArrayList<TaskInstance>(tasks));
		return ok(rsp);
	}

	@PostMapping("/api/runtime/taskcommit")
	public ResponseEntity<ResponseMessage<Object>> taskCommit(@RequestBody RequestMessage<TaskCommitReq> req) {
		TaskCommitReq r = req.getMessage();
		List<TaskInstance> tasks = INSTANCES.get(r.getProcessInstanceId());
		if (tasks == null) return fail("no process instance " + r.getProcessInstanceId());
		TaskInstance cur = openTask(tasks, r.getTaskId());
		if (cur == null) return fail("no open task " + r.getTaskId());
		cur.setEndTime(now());
		List<String> nodes = nodes(cur.getProcessDefinitionId());
		String[] next = r.getCommitAction() != null && !r.getCommitAction().isEmpty() ? r.getCommitAction().split("@")
				: new String[] { nodes.indexOf(cur.getTaskDefinitionKey()) + 1 < nodes.size() ? nodes.get(nodes.indexOf(cur.getTaskDefinitionKey()) + 1) : "end" };
		for (String node : next) {
			String user = cur.getAssignee();
			if (r.getActionUsers() != null)
				for (ActionUser au : r.getActionUsers())
					if (node.equals(au.getNodeId()) && au.getUsers() != null && !au.getUsers().isEmpty()) user = au.getUsers().get(0).getUserId();
			open(r.getProcessInstanceId(), cur.getProcessDefinitionId(), node, user, cur.getOrgId(), cur.getObjectType(), cur.getObjectNo());
		}
		return ok((Object) "success");
	}

	@PostMapping("/api/runtime/takeback")
	public ResponseEntity<ResponseMessage<Object>> takeBack(@RequestBody RequestMessage<TakeBackReq> req) {
		TakeBackReq r = req.getMessage();
		List<TaskInstance> tasks = INSTANCES.get(r.getProcessInstanceId());
		if (tasks == null) return fail("no process instance " + r.getProcessInstanceId());
		TaskInstance mine = null;
		for (TaskInstance t : tasks) if (r.getUserId() != null && r.getUserId().equals(t.getAssignee()) && t.getEndTime() != null && "userTask".equals(t.getActType())) mine = t;
		if (mine == null) return fail("no finished task of " + r.getUserId());
		for (TaskInstance t : tasks) if (t.getEndTime() == null) { t.setEndTime(now()); t.setDelegationState("takeback"); }
		open(r.getProcessInstanceId(), mine.getProcessDefinitionId(), mine.getTaskDefinitionKey(), mine.getAssignee(), mine.getOrgId(), mine.getObjectType(), mine.getObjectNo());
		return ok((Object) "success");
	}

	@PostMapping("/api/query/processdefinputparas")
	public ResponseEntity<ResponseMessage<GetProcessDefInputParasRsp>> getProcessDefInputParas(@RequestBody RequestMessage<GetProcessDefInputParasReq> req) {
		GetProcessDefInputParasReq r = req.getMessage();
		String key = r.getProcessDefinitionKey() != null ? r.getProcessDefinitionKey() : r.getProcessDefinitionId().split(":")[0];
		Properties p = config();
		if (p.getProperty(key + ".nodes") == null) return fail("no process definition " + key);
		GetProcessDefInputParasRsp rsp = new GetProcessDefInputParasRsp();
		rsp.setBusinessObjectFetchClass(p.getProperty(key + ".businessObjectFetchClass"));
		rsp.setDeleteBizOperate(p.getProperty(key + ".deleteBizOperate"));
		return ok(rsp);
	}

	@PostMapping("/api/runtime/taskcommitactions")
	public ResponseEntity<ResponseMessage<TaskCommitActionsRsp>> taskCommitActions(@RequestBody RequestMessage<TaskCommitActionsReq> req) {
		TaskCommitActionsReq r = req.getMessage();
		List<TaskInstance> tasks = INSTANCES.get(r.getProcessInstanceId());
		TaskInstance cur = tasks == null ? null : openTask(tasks, r.getTaskId());
		if (cur == null) return fail("no open task " + r.getTaskId());
		if (r.getProcessVariables() != null) VARIABLES.get(r.getProcessInstanceId()).addAll(r.getProcessVariables());
		List<String> nodes = nodes(cur.getProcessDefinitionId());
		int i = nodes.indexOf(cur.getTaskDefinitionKey());
		String next = i + 1 < nodes.size() ? nodes.get(i + 1) : "end";
		TaskUser user = new TaskUser();
		user.setUserId(cur.getAssignee());
		user.setOrgId(cur.getOrgId());
		ActionConfig ac = new ActionConfig();
		ac.setNodeId(next);
		ac.setIsMulti(Boolean.FALSE);
		ac.setIsPoolModel(Boolean.FALSE);
		ac.setUsers(new ArrayList<TaskUser>(java.util.Collections.singletonList(user)));
		TaskAction action = new TaskAction();
		action.setActionId(next);
		action.setActionName(config().getProperty(cur.getProcessDefinitionId().split(":")[0] + "." + next + ".name", next));
		action.setActionConfigs(new ArrayList<ActionConfig>(java.util.Collections.singletonList(ac)));
		TaskCommitActionsRsp rsp = new TaskCommitActionsRsp();
		rsp.setTaskActions(new ArrayList<TaskAction>(java.util.Collections.singletonList(action)));
		return ok(rsp);
	}

	@PostMapping("/api/runtime/backtotasks")
	public ResponseEntity<ResponseMessage<BackToTasksRsp>> backToTasks(@RequestBody RequestMessage<BackToTasksReq> req) {
		List<TaskInstance> tasks = INSTANCES.get(req.getMessage().getProcessInstanceId());
		TaskInstance cur = tasks == null ? null : openTask(tasks, req.getMessage().getTaskId());
		if (cur == null) return fail("no open task " + req.getMessage().getTaskId());
		BackToTasksRsp rsp = new BackToTasksRsp();
		rsp.setTasks(backTo(tasks, cur));
		return ok(rsp);
	}

	@PostMapping("/api/runtime/anybacktask")
	public ResponseEntity<ResponseMessage<Object>> anyBackTask(@RequestBody RequestMessage<AnyBackTaskReq> req) {
		AnyBackTaskReq r = req.getMessage();
		return back(r.getProcessInstanceId(), r.getTaskId(), r.getBackToNode());
	}

	@PostMapping("/api/runtime/backstep")
	public ResponseEntity<ResponseMessage<Object>> taskBackStep(@RequestBody RequestMessage<TaskBackStepReq> req) {
		TaskBackStepReq r = req.getMessage();
		List<TaskInstance> tasks = INSTANCES.get(r.getProcessInstanceId());
		TaskInstance cur = tasks == null ? null : openTask(tasks, r.getTaskId());
		if (cur == null) return fail("no open task " + r.getTaskId());
		List<TaskInstance> back = backTo(tasks, cur);
		if (back.isEmpty()) return fail("no step to go back to from " + cur.getTaskDefinitionKey());
		return back(r.getProcessInstanceId(), r.getTaskId(), back.get(0).getTaskDefinitionKey());
	}

	@PostMapping("/api/runtime/deleteprocessinst")
	public ResponseEntity<ResponseMessage<Object>> deleteProcessInst(@RequestBody RequestMessage<DeleteProcessInstReq> req) {
		String id = req.getMessage().getProcessInstId();
		if (INSTANCES.remove(id) == null) return fail("no process instance " + id);
		VARIABLES.remove(id);
		return ok((Object) "success");
	}

	@PostMapping("/api/query/runtimetasks")
	public ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> queryRuntimeTasks(@RequestBody RequestMessage<QueryRuntimeTasksReq> req) {
		QueryRuntimeTasksReq r = req.getMessage();
		List<TaskInstance> found = tasks(false, r.getAssignee(), r.getOrgId(), r.getProcessInstanceId(), r.getTaskId(), r.getProcessDefinitionKey(),
				r.getTaskDefinitionKey(), r.getObjectType(), r.getObjectNo());
		QueryRuntimeTasksRsp rsp = new QueryRuntimeTasksRsp();
		rsp.setTotalCount(found.size());
		rsp.setTasks(page(found, r.getBegin(), r.getPageSize()));
		return ok(rsp);
	}

	@PostMapping("/api/query/histasks")
	public ResponseEntity<ResponseMessage<QueryHisTasksRsp>> queryHisTasks(@RequestBody RequestMessage<QueryHisTasksReq> req) {
		QueryHisTasksReq r = req.getMessage();
		List<TaskInstance> found = tasks(true, r.getAssignee(), r.getOrgId(), r.getProcessInstanceId(), r.getTaskId(), r.getProcessDefinitionKey(),
				r.getTaskDefinitionKey(), r.getObjectType(), r.getObjectNo());
		QueryHisTasksRsp rsp = new QueryHisTasksRsp();
		rsp.setTotalCount(found.size());
		rsp.setTasks(page(found, r.getBegin(), r.getPageSize()));
		return ok(rsp);
	}

	@PostMapping("/api/query/processinsts")
	public ResponseEntity<ResponseMessage<QueryProcessInstsRsp>> queryProcessInsts(@RequestBody RequestMessage<QueryProcessInstsReq> req) {
		QueryProcessInstsReq r = req.getMessage();
		List<QueryProcessInstance> found = new ArrayList<QueryProcessInstance>();
		for (Map.Entry<String, List<TaskInstance>> e : INSTANCES.entrySet()) {
			TaskInstance first = e.getValue().get(0), last = e.getValue().get(e.getValue().size() - 1);
			boolean ended = "endEvent".equals(last.getActType());
			if (!is(r.getStartUser(), first.getAssignee()) || !is(r.getStartOrg(), first.getOrgId()) || !in(r.getObjectType(), first.getObjectType())
					|| !is(r.getObjectNo(), first.getObjectNo()) || !is(r.getProcessDefinitionKey(), first.getProcessDefinitionId().split(":")[0])
					|| (r.getHistFlag() != null && r.getHistFlag() != ended))
				continue;
			QueryProcessInstance p = new QueryProcessInstance();
			p.setProcessInstanceId(e.getKey());
			p.setProcessDefinitionId(first.getProcessDefinitionId());
			p.setStartUser(first.getAssignee());
			p.setOrgId(first.getOrgId());
			p.setObjectType(first.getObjectType());
			p.setObjectNo(first.getObjectNo());
			p.setStartTime(first.getStartTime());
			p.setEndTime(ended ? last.getEndTime() : null);
			for (TaskInstance t : e.getValue())
				if (t.getEndTime() == null) {
					p.setCurTaskDefId(t.getTaskDefinitionKey());
					p.setCurTaskDefName(t.getName());
					p.setCurPhaseType(t.getPhaseType());
					p.setCurUser(t.getAssignee());
				}
			p.setIsActive(!ended);
			found.add(p);
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(a.getProcessInstanceId()), Long.parseLong(b.getProcessInstanceId())));
		QueryProcessInstsRsp rsp = new QueryProcessInstsRsp();
		rsp.setTotalCount(found.size());
		rsp.setProcessInsts(page(found, r.getBegin(), r.getPageSize()));
		return ok(rsp);
	}

	@PostMapping("/api/query/processvars")
	public ResponseEntity<ResponseMessage<ProcessInstVarsRsp>> queryProcessInstVars(@RequestBody RequestMessage<QueryProcessInstVarsReq> req) {
		List<ProcessVariable> vars = VARIABLES.get(req.getMessage().getProcessInstanceId());
		if (vars == null) return fail("no process instance " + req.getMessage().getProcessInstanceId());
		ProcessInstVarsRsp rsp = new ProcessInstVarsRsp();
		rsp.setProcessInstVars(new ArrayList<ProcessVariable>(vars));
		return ok(rsp);
	}
}
