package com.velvora.app.bpm.cs.service;

import com.velvora.app.bpm.cs.dto.CreateProcessParams;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskExtReq;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstRsp;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstExtReq;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksReq;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksRsp;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksReq;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksRsp;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackExtReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepExtReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskAction;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Workflow operations for this system. The three query methods take the login user as a plain
 * Object, so each implementation decides its concrete type. Task counts come back keyed by task
 * subtype, with the count as the value. The three doBizProcessAnd methods let business data be
 * handled before the back-step, any-back or delete step runs.
 */
@Service
public interface BpmService {
	
	/**
	 * 创建流程实例
	 * @param createProcessParams
	 * @return
	 */
	public CreateProcessInstRsp createProcessInst(CreateProcessParams createProcessParams);
	
	/**
	 * 查询待办任务列表
	 * @param queryTasksReq
	 * @param loginFlowUser 登录人信息
	 * @return
	 */
	public QueryRuntimeTasksRsp queryRuntimeTasks(QueryRuntimeTasksReq queryTasksReq, Object loginFlowUser);

	/**
	 * 查询流程列表
	 * @param queryInstsReq
	 * @param loginFlowUser 登录人信息
	 * @return
	 */
	public QueryProcessInstsRsp queryProcessInsts(QueryProcessInstsReq queryInstsReq, Object loginFlowUser);
	
	/**
	 * 查询已办
	 * @param queryTasksReq
	 * @param loginFlowUser 登录人信息
	 * @return
	 */
	public QueryHisTasksRsp queryHisTasks(QueryHisTasksReq queryTasksReq, Object loginFlowUser);

	/**
	 * 获取任务可流转的动作
	 * @param queryTasksReq
	 * @return
	 */
	public List<TaskAction> taskCommitActions(TaskCommitActionsReq queryTasksReq);

	/**
	 * 流转任务
	 * @param taskCommitReq 提交请求
	 */
	public void commit(TaskCommitReq taskCommitReq);

	/**
	 * 任务收回
	 * @param takeBackReq
	 */
	public void takeback(TakeBackExtReq takeBackReq);
	
	/**
	 * 按任务类型获取待办任务数
	 * @param subCategory
	 * @param category
	 * @param loginUserId
	 * @param taskTypeFilters
	 * @return 由任务子类型为 key，任务数为 value 的 Map
	 */
	public Map<String, Integer> getRuntimeTaskCountsByType(String subCategory, 
						String category, String loginUserId, List<String> taskTypeFilters);
	
	/**
	 * 任意回退，可先对业务数据进行操作
	 * @param anyBackTaskExtReq
	 */
	public void doBizProcessAndAnyBackTask(AnyBackTaskExtReq anyBackTaskExtReq);
	
	/**
	 * 任务回退，可带入业务数据
	 * @param taskBackStepExtReq
	 */
	public void doBizProcessAndTaskBackStep(TaskBackStepExtReq taskBackStepExtReq);
	
	/**
	 * 删除流程实例，可先对业务数据进行操作
	 * @param deleteProcessInstExtReq
	 */
	public void doBizProcessAndDeleteProcessInst(DeleteProcessInstExtReq deleteProcessInstExtReq);
}
