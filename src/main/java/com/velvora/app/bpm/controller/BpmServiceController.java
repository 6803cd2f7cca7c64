/*
 * Declares the write-side workflow operations as POST endpoints: getting commit actions, commit,
 * take-back, step-back, arbitrary back and instance deletion. Each takes a validated
 * RequestMessage and returns a ResponseMessage as UTF-8 JSON. The interface has no class-level
 * path prefix, so the mapped paths are the bare /api/runtime values unless a subinterface adds
 * one, as BpmServiceController2 does with /public. Each method is also tagged for distributed
 * calls through BpmServiceClient, with a parallel cap of 2 and the asynchronous one-layer call
 * type.
 */
package com.velvora.app.bpm.controller;

import com.velvora.aecd.common.constant.DataExchangeMethod;
import com.velvora.aecd.common.constant.ServiceCallType;
import com.velvora.amps.acsc.partition.annotation.DistributedController;
import com.velvora.amps.acsc.partition.annotation.DistributedMethod;
import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.client.BpmServiceClient;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskExtReq;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstExtReq;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackExtReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepExtReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsRsp;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Only setVarsAndGetTaskCommitActions uses the MULTIPLE data exchange method and returns a typed
 * response. The five other methods use SINGLE and return an untyped Object payload, so exchange
 * mode and payload type are set per method and cannot be assumed uniform. Every path ends in 2,
 * which keeps, for example, /api/runtime/deleteprocessinst2 distinct from
 * /api/runtime/deleteprocessinst declared in ProcessInstController.
 */
@DistributedController(client = BpmServiceClient.class)
public interface BpmServiceController {
    //以下为请求方法
    /** 设置流程变量和获取预提交动作 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/runtime/taskcommitactions2" ,name="设置流程变量和获取流程预提交动作" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<TaskCommitActionsRsp>> setVarsAndGetTaskCommitActions(@RequestBody @Valid RequestMessage<TaskCommitActionsReq> request);

    /** 任务提交 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/taskcommit2" ,name="业务处理和流程任务提交" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> doBizProcessAndTaskCommit(@RequestBody @Valid RequestMessage<TaskCommitReq> request);

    /** 任务撤回 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/takeback2" ,name="业务处理和流程撤回" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> doBizProcessAndTakeback(@RequestBody @Valid RequestMessage<TakeBackExtReq> request);

    /** 任务退回上一步 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/backstep2" ,name="业务处理和退回上一步" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> doBizProcessAndTaskBackStep(@RequestBody @Valid RequestMessage<TaskBackStepExtReq> request);

    /** 任务任意退回 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/anybacktask2" ,name="业务处理和任意退回" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> doBizProcessAndAnyBackTask(@RequestBody @Valid RequestMessage<AnyBackTaskExtReq> request);

    /** 删除流程实例 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/deleteprocessinst2" ,name="业务处理和删除流程实例" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> doBizProcessAndDeleteProcessInst(@RequestBody @Valid RequestMessage<DeleteProcessInstExtReq> request);
}
