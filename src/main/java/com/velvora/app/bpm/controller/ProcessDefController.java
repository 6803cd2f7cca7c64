/*
 * Declares the process-definition lookups as four POST endpoints under /public/api/query: the
 * definition list, task node definitions, node properties, and the input parameters a definition
 * needs. Each method takes a validated RequestMessage and returns a typed ResponseMessage as UTF-8
 * JSON.
 */
package com.velvora.app.bpm.controller;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.dto.getprocessdefinputparas.GetProcessDefInputParasReq;
import com.velvora.app.bpm.cs.dto.getprocessdefinputparas.GetProcessDefInputParasRsp;
import com.velvora.app.bpm.cs.dto.queryprocessdefs.QueryProcessDefsReq;
import com.velvora.app.bpm.cs.dto.queryprocessdefs.QueryProcessDefsRsp;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsReq;
import com.velvora.app.bpm.cs.dto.querytaskdefprops.QueryTaskDefPropsRsp;
import com.velvora.app.bpm.cs.dto.querytaskdefs.QueryTaskDefsReq;
import com.velvora.app.bpm.cs.dto.querytaskdefs.QueryTaskDefsRsp;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Like NewProcessInstController, it has no distributed binding, so these queries are plain REST
 * mappings. By its own Javadoc, getProcessDefInputParas returns a definition's creation-time input
 * parameters together with its business object fetch class and its delete-process handling class.
 */
@RestController
@RequestMapping("/public")
public interface ProcessDefController {
    /** 查询流程定义列表 */
    @PostMapping(value = "/api/query/processdefs", name = "查询流程定义列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryProcessDefsRsp>> queryProcessDefs(
            @RequestBody @Valid RequestMessage<QueryProcessDefsReq> request);

    /** 查询节点定义列表 */
    @PostMapping(value = "/api/query/taskdefs", name = "查询节点定义列表", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryTaskDefsRsp>> queryTaskDefs(
            @RequestBody @Valid RequestMessage<QueryTaskDefsReq> request);

    /** 获取流程节点属性 */
    @PostMapping(value = "/api/query/taskdefprops", name = "获取流程节点属性", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<QueryTaskDefPropsRsp>> queryTaskDefProps(
            @RequestBody @Valid RequestMessage<QueryTaskDefPropsReq> request);

    /** 流程定义的属性信息(创建流程时的输入参数及业务对象获取类,删除流程处理类) */
    @PostMapping(value = "/api/query/processdefinputparas", name = "流程定义的属性信息(创建流程时的输入参数及业务对象获取类,删除流程处理类)", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<GetProcessDefInputParasRsp>> getProcessDefInputParas(
            @RequestBody @Valid RequestMessage<GetProcessDefInputParasReq> request);
}
