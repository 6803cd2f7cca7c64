/*
 * Declares operations on running process instances as POST endpoints bound to ProcessInstClient
 * for distributed calls: suspend or activate, delete, list, read variables, read people links, and
 * trigger a waiting instance by message. Each takes a validated RequestMessage and returns a
 * ResponseMessage as UTF-8 JSON. State-changing calls return an untyped Object payload, while
 * queries return typed responses. No class-level prefix is declared, so paths are used as written,
 * and /api/triggerprocessinst sits outside both /api/runtime and /api/query.
 */
package com.velvora.app.bpm.controller;

import com.velvora.aecd.common.constant.DataExchangeMethod;
import com.velvora.aecd.common.constant.ServiceCallType;
import com.velvora.amps.acsc.partition.annotation.DistributedController;
import com.velvora.amps.acsc.partition.annotation.DistributedMethod;
import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.client.ProcessInstClient;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessIdentitylinksRsp;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.ProcessInstVarsRsp;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstVarsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsReq;
import com.velvora.app.bpm.cs.dto.queryprocessinsts.QueryProcessInstsRsp;
import com.velvora.app.bpm.cs.dto.suspendoractiveprocessinst.SuspendOrActiveProcessInstReq;
import com.velvora.app.bpm.cs.dto.triggerprocessinst.TriggerProcessInstReq;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Only queryProcessInsts uses the MULTIPLE data exchange method with a parallel cap of 3; the
 * other five use SINGLE with a cap of 2. queryProcessIdentitylinks takes the same
 * QueryProcessInstVarsReq as queryProcessInstVars, so changing that request type changes both
 * endpoints. The deleteprocessinst path here takes DeleteProcessInstReq, while deleteprocessinst2
 * in BpmServiceController takes DeleteProcessInstExtReq.
 */
@DistributedController(client = ProcessInstClient.class)
public interface ProcessInstController {
    /** 挂起或激活流程实例 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/suspendoractiveprocessinst", name = "挂起或激活流程实例", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> suspendOrActiveProcessInst(@RequestBody @Valid RequestMessage<SuspendOrActiveProcessInstReq> request);

    /** 删除流程实例 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/runtime/deleteprocessinst", name = "删除流程实例", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> deleteProcessInst(@RequestBody @Valid RequestMessage<DeleteProcessInstReq> request);

    /** 查询流程实例列表 */
    @DistributedMethod(maxParallel = 3, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/processinsts", name = "查询流程实例列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryProcessInstsRsp>> queryProcessInsts(@RequestBody @Valid RequestMessage<QueryProcessInstsReq> request);

    /** 查询流程实例的变量列表 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/query/processvars", name = "查询流程实例的变量列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<ProcessInstVarsRsp>> queryProcessInstVars(@RequestBody @Valid RequestMessage<QueryProcessInstVarsReq> request);

    /** 查询流程实例的人员关联列表 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/query/processidentitylinks", name = "查询流程实例的人员关联列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<ProcessIdentitylinksRsp>> queryProcessIdentitylinks(@RequestBody @Valid RequestMessage<QueryProcessInstVarsReq> request);

    /** 触发消息使等待的流程继续 */
    @DistributedMethod(maxParallel = 2, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.SINGLE)
    @PostMapping(value = "/api/triggerprocessinst", name = "触发消息使等待的流程继续", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> triggerProcessInst(@RequestBody @Valid RequestMessage<TriggerProcessInstReq> request);
}
