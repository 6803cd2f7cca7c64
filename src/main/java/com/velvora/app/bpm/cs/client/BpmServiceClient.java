/*
 * Feign client whose target service name and path come from configuration properties, building its
 * remote calls from BpmServiceController's method declarations.
 */
package com.velvora.app.bpm.cs.client;

import com.velvora.app.bpm.controller.BpmServiceController;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;

@Component
@FeignClient(value = "${spring.application.servername-Lower}", path = "${server.servlet.context-path}")
public interface BpmServiceClient extends BpmServiceController {

}
