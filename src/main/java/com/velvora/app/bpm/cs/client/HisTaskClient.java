/*
 * Feign client for the bpm-server service that builds remote calls from HisTaskController's method
 * declarations, as annotated with the /bpm prefix.
 */
package com.velvora.app.bpm.cs.client;

import com.velvora.app.bpm.controller.HisTaskController;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;

@Component
@FeignClient("bpm-server")
@RequestMapping("/bpm")
public interface HisTaskClient extends HisTaskController {
	
}
