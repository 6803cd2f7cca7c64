/*
 * Declares one POST endpoint under the /public prefix that takes a validated request envelope
 * carrying an AutoFetchTaskReq and answers with a JSON response envelope whose payload is untyped.
 */
package com.velvora.app.bpm.controller;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.cs.dto.AutoFetchTaskReq;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/public")
public interface AutoFetchTaskController {
    /**
     * The full path is /public/api/runtime/autofetchtask, and the Object payload type leaves the
     * shape of the result to the implementing class.
     */
    @PostMapping(value ="/api/runtime/autofetchtask" ,name="自动认领任务" ,produces = MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8")
    ResponseEntity<ResponseMessage<Object>> autoFetchTask(@RequestBody @Valid RequestMessage<AutoFetchTaskReq> request);
}
