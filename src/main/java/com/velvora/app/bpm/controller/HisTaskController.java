/*
 * Declares read-only queries over completed task history as POST endpoints. They cover transfer
 * records for a process instance, grouped and listed finished tasks, and the tasks a current task
 * can be sent back to. Each takes a validated RequestMessage wrapper and returns a typed
 * ResponseMessage payload as UTF-8 JSON. No class-level path prefix is declared, so the mapped
 * paths are used as written.
 */
package com.velvora.app.bpm.controller;

import com.velvora.aecd.common.constant.DataExchangeMethod;
import com.velvora.aecd.common.constant.ServiceCallType;
import com.velvora.amps.acsc.partition.annotation.DistributedController;
import com.velvora.amps.acsc.partition.annotation.DistributedMethod;
import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.client.HisTaskClient;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.BackToTasksReq;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.BackToTasksRsp;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstReq;
import com.velvora.app.bpm.cs.dto.histasksbyprocessinst.HisTasksByProcessinstRsp;
import com.velvora.app.bpm.cs.dto.queryhistaskgroups.QueryHisTaskGroupsReq;
import com.velvora.app.bpm.cs.dto.queryhistaskgroups.QueryHisTaskGroupsRsp;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksReq;
import com.velvora.app.bpm.cs.dto.queryhistasks.QueryHisTasksRsp;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * All four methods share the same distributed settings through HisTaskClient: at most 3 in
 * parallel, the asynchronous one-layer call type and the MULTIPLE data exchange method. That cap
 * is higher than the 2 used by the write operations in BpmServiceController. backToTasks is mapped
 * under /api/runtime rather than /api/query, even though it sits with the history queries.
 */
@DistributedController(client = HisTaskClient.class)
public interface HisTaskController {
    /** 查询流程任务流转记录 */
    @DistributedMethod(maxParallel = 3, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/histasksbyprocessinst", name = "查询流程任务流转记录", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<HisTasksByProcessinstRsp>> hisTasksByProcessinst(@RequestBody @Valid RequestMessage<HisTasksByProcessinstReq> request);

    /** 查询已完成任务分组 */
    @DistributedMethod(maxParallel = 3, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/histaskgroups", name = "查询已完成任务分组", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryHisTaskGroupsRsp>> queryHisTaskGroups(@RequestBody @Valid RequestMessage<QueryHisTaskGroupsReq> request);

    /** 查询已完成任务列表 */
    @DistributedMethod(maxParallel = 3, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/query/histasks", name = "查询已完成任务列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryHisTasksRsp>> queryHisTasks(@RequestBody @Valid RequestMessage<QueryHisTasksReq> request);

    /** 可退回列表 */
    @DistributedMethod(maxParallel = 3, callType = ServiceCallType.AsynchronousOneLayer, dem = DataExchangeMethod.MULTIPLE)
    @PostMapping(value = "/api/runtime/backtotasks", name = "可退回列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<BackToTasksRsp>> backToTasks(@RequestBody @Valid RequestMessage<BackToTasksReq> request);
}
