package com.velvora.app.bpm.controller;

import com.velvora.aecd.common.constant.DataExchangeMethod;
import com.velvora.aecd.common.constant.ServiceCallType;
import com.velvora.amps.acsc.partition.annotation.DistributedController;
import com.velvora.amps.acsc.partition.annotation.DistributedMethod;
import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.client.RuntimeTaskClient;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskReq;
import com.velvora.app.bpm.cs.dto.querypooltasks.QueryPoolTasksReq;
import com.velvora.app.bpm.cs.dto.querypooltasks.QueryPoolTasksRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetaskgroups.QueryRuntimeTaskGroupsReq;
import com.velvora.app.bpm.cs.dto.queryruntimetaskgroups.QueryRuntimeTaskGroupsRsp;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksReq;
import com.velvora.app.bpm.cs.dto.queryruntimetasks.QueryRuntimeTasksRsp;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepReq;
import com.velvora.app.bpm.cs.dto.taskclaim.TaskClaimReq;
import com.velvora.app.bpm.cs.dto.taskclaim.TaskUnClaimReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsRsp;
import com.velvora.app.bpm.cs.dto.updatetaskassignee.UpdateTaskAssigneeReq;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * @Description 运行时任务相关服务
 */
@DistributedController(client = RuntimeTaskClient.class)
public interface RuntimeTaskController {

    /**
     * @Description 查询待办任务分组
     */
    @DistributedMethod(maxParallel = 1,callType = ServiceCallType.SynchronousOneLayer,dem=DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/runtimetaskgroups", name = "查询待办任务分组", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryRuntimeTaskGroupsRsp>> queryRuntimeTaskGroups(@RequestBody @Valid RequestMessage<QueryRuntimeTaskGroupsReq> queryRuntimeTaskGroupsReq);

    /**
     * @Description 查询待办任务列表
     */
    @DistributedMethod(maxParallel = 3,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/runtimetasks", name = "查询待办任务列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryRuntimeTasksRsp>> queryRuntimeTasks(@RequestBody @Valid RequestMessage<QueryRuntimeTasksReq> queryRuntimeTasksReq);

    /**
     * @Description 查询待认领的任务列表
     */
    @DistributedMethod(maxParallel = 3,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/pooltasks", name = "查询待认领的任务列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryPoolTasksRsp>> queryPoolTasks(@RequestBody @Valid RequestMessage<QueryPoolTasksReq> queryPoolTasksReq);

    /**
     * @Description 变更任务处理人
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/updatetaskassignee", name = "变更任务处理人", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> updateTaskAssignee(@RequestBody @Valid RequestMessage<UpdateTaskAssigneeReq> updateTaskAssigneeReq);

    /**
     * @Description 流程预提交动作
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/runtime/taskcommitactions", name = "流程预提交动作", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<TaskCommitActionsRsp>> taskCommitActions(@RequestBody @Valid RequestMessage<TaskCommitActionsReq> taskCommitActionsReq);

    /**
     * @Description 流程任务提交
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/taskcommit", name = "流程任务提交", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> taskCommit(@RequestBody @Valid RequestMessage<TaskCommitReq> taskCommitReq);

    /**
     * @Description 流程任务认领
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/taskclaim", name = "流程任务认领", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> taskClaim(@RequestBody @Valid RequestMessage<TaskClaimReq> taskClaim);

    /**
     * @Description 取消流程任务认领
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/taskunclaim", name = "取消流程任务认领", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> taskUnClaim(@RequestBody @Valid RequestMessage<TaskUnClaimReq> taskUnClaim);

    /**
     * @Description 退回上一步
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/backstep", name = "退回上一步", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> taskBackStep(@RequestBody @Valid RequestMessage<TaskBackStepReq> backStep);

    /**
     * @Description 任意退回
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/anybacktask", name = "任意退回", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> anyBackTask(@RequestBody @Valid RequestMessage<AnyBackTaskReq> anyBackTaskReq);

    /**
     * @Description 撤回任务
     */
    @DistributedMethod(maxParallel = 2,callType = ServiceCallType.AsynchronousOneLayer,dem=DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/takeback", name = "撤回任务", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> takeBack(@RequestBody @Valid RequestMessage<TakeBackReq> takeBackReq);
}
