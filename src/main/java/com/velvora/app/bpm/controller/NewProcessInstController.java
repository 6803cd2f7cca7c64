/*
 * Exposes process instance creation as a single POST endpoint,
 * /public/api/runtime/createprocessinstance, which takes a validated CreateProcessInstReq envelope
 * and returns a CreateProcessInstRsp payload.
 */
package com.velvora.app.bpm.controller;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstReq;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstRsp;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Unlike the distributed controllers in this package, it has no DistributedController binding,
 * only a plain REST mapping with the /public prefix.
 */
@RestController
@RequestMapping("/public")
public interface NewProcessInstController {
    /** 创建流程实例 */
    @PostMapping(value = "/api/runtime/createprocessinstance", name = "创建流程实例", produces = "application/json;charset=UTF-8")
    ResponseEntity<ResponseMessage<CreateProcessInstRsp>> createProcessInst(@RequestBody @Valid RequestMessage<CreateProcessInstReq> request);
}
