/*
 * Stand-in for the remote process engine "bpm-server" (010_bpm's Feign clients call it): a plain in-memory engine
 * served under /bpm. Process definitions come from etc/bpm/processes.properties (per process key: its nodes in
 * order; per node: phase type and the business hook class names); instances and tasks live in memory. Each answer
 * is built from the request: create starts at the first node, commit ends the task and opens the node named by the
 * commit action (or the next node), take-back ends the open tasks and reopens the user's last finished one.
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
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstReq;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstRsp;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsReq;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.TaskInstance;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackReq;
import com.velvora.app.bpm.cs.dto.taskcommit.ActionUser;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;

@RestController
@RequestMapping("/bpm")
public class BpmEngineStandIn {
	public static final String CONFIG = "etc/bpm/processes.properties";
	private static final AtomicLong IDS = new AtomicLong(1000);
	/** process instance id -> its tasks in the order they were opened */
	static final Map<String, List<TaskInstance>> INSTANCES = new ConcurrentHashMap<String, List<TaskInstance>>();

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

	@PostMapping("/api/runtime/createprocessinstance")
	public ResponseEntity<ResponseMessage<CreateProcessInstRsp>> createProcessInstance(@RequestBody RequestMessage<CreateProcessInstReq> req) {
		CreateProcessInstReq r = req.getMessage();
		String key = r.getProcessDefinitionKey() != null ? r.getProcessDefinitionKey() : r.getProcessDefinitionId().split(":")[0];
		String nodes = config().getProperty(key + ".nodes");
		if (nodes == null) return fail("no process definition " + key);
		String procDefId = key + ":1:1";
		String procInstId = String.valueOf(IDS.incrementAndGet());
		INSTANCES.put(procInstId, new ArrayList<TaskInstance>());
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
		TaskInstance cur = null;
		for (TaskInstance t : tasks) if (t.getTaskId().equals(r.getTaskId()) && t.getEndTime() == null) cur = t;
		if (cur == null) return fail("no open task " + r.getTaskId());
		cur.setEndTime(now());
		String key = cur.getProcessDefinitionId().split(":")[0];
		List<String> nodes = new ArrayList<String>();
		for (String n : config().getProperty(key + ".nodes").split(",")) nodes.add(n.trim());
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
}
