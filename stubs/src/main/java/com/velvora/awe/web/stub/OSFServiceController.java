/*
 * Stand-in for the platform's OSF service entry the pages post to: POST /osf/<service id>.serv with a service message
 * (JSON) runs the service through OSFClient (etc/osf-service.properties maps the id's prefix to its class) and answers
 * its service message. POST /ow/<template>/save.serv saves a display template's row (the message's body) as the info
 * pages post it.
 */
package com.velvora.awe.web.stub;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import com.velvora.are.A3Exception;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.OperationContext;
import com.velvora.awe.control.model.Page;
import com.velvora.awe.web.controller.ControllerHelp;
import com.velvora.osf.client.OSFClient;

@RestController
public class OSFServiceController {
	@PostMapping("/osf/{serviceId:.+}.serv")
	public ServiceMessage<?> call(HttpServletRequest request, @PathVariable("serviceId") String serviceId, @RequestBody ServiceMessage<?> sm) {
		sm.getSysHead().setServiceId(serviceId);
		if (sm.getSysHead().getUserId() == null) sm.getSysHead().setUserId(new Page(request).getUserId());
		else OperationContext.begin(sm.getSysHead().getUserId(), sm.getSysHead().getOrgId());
		try {
			return OSFClient.getDefaultClient().callService(sm);
		} catch (A3Exception e) {
			return ServiceMessage.getFailedMessage(e.getMessage());
		}
	}

	@PostMapping("/ow/{doNo}/save.serv")
	public ServiceMessage<?> save(HttpServletRequest request, @PathVariable("doNo") String doNo, @RequestBody ServiceMessage<?> sm) throws Exception {
		return ControllerHelp.callInfoSaveService(doNo, sm, new Page(request), request);
	}
}
