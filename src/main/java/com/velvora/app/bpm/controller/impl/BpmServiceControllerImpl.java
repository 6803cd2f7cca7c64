/*
 * Exposes the BPM service operations as REST handlers that each run in a Spring transaction, pass
 * the request message's payload to the injected BpmService, and wrap the result in a
 * ResponseMessage. Every handler has the same shape. On success it returns HTTP 200 with either
 * the computed task actions or the literal "success". On a RuntimeException it logs the request,
 * marks the transaction rollback-only, and returns HTTP 500 with a response built from the
 * exception and a handler-specific error code. Handlers need no call order between them, and the
 * only state they share is the injected service.
 */
package com.velvora.app.bpm.controller.impl;

import com.velvora.amps.acsc.rpc.RequestMessage;
import com.velvora.amps.acsc.rpc.ResponseMessage;
import com.velvora.app.bpm.controller.BpmServiceController;
import com.velvora.app.bpm.cs.dto.anybacktask.AnyBackTaskExtReq;
import com.velvora.app.bpm.cs.dto.deleteprocessinst.DeleteProcessInstExtReq;
import com.velvora.app.bpm.cs.dto.takeback.TakeBackExtReq;
import com.velvora.app.bpm.cs.dto.taskbackstep.TaskBackStepExtReq;
import com.velvora.app.bpm.cs.dto.taskcommit.TaskCommitReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsReq;
import com.velvora.app.bpm.cs.dto.taskcommitactions.TaskCommitActionsRsp;
import com.velvora.app.bpm.cs.service.BpmService;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmServiceControllerImpl implements BpmServiceController {

	private static final Logger log = LoggerFactory.getLogger(BpmServiceControllerImpl.class);
	
	/**
	 * Required field injection, so a missing BpmService bean fails context startup rather than an
	 * individual request.
	 */
	@Autowired
	private BpmService bpmService;

	/**
	 * Asks the service for the actions available when committing the task described by the
	 * payload, and returns them inside a new TaskCommitActionsRsp.
	 */
	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<TaskCommitActionsRsp>> setVarsAndGetTaskCommitActions(
			@RequestBody @Valid RequestMessage<TaskCommitActionsReq> reqMsg) {
		ResponseMessage<TaskCommitActionsRsp> rspMsg = null;
		try {
			TaskCommitActionsRsp resp = new TaskCommitActionsRsp();
			resp.setTaskActions(bpmService.taskCommitActions(reqMsg.getMessage()));
			rspMsg = new ResponseMessage<TaskCommitActionsRsp>();
			rspMsg.setMessage(resp);
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			// The level check skips building the message string, which includes the whole
			// request's toString, when error logging is off.
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("设置变量，流程预提交动作请求报文：").append(reqMsg.toString()).toString(),e);
			}
			// The exception is caught here, so Spring's transaction interceptor never sees it and
			// would otherwise commit; marking rollback-only undoes whatever the service wrote
			// before failing. currentTransactionStatus() needs an active transaction, so this only
			// works when the handler is entered through the Spring proxy.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // The error code picks the failure message, with the exception text as its only
            // argument; getMessage() can be null for exceptions built without a message.
            rspMsg = ResponseMessage.getResponseMessageFromException(e,"BPM0017",new String[] {e.getMessage()});  
            return new ResponseEntity<>(rspMsg,HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Commits the task described by the payload; the success body carries only "success", so
	 * callers learn the outcome from the status and error code.
	 */
	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<Object>> doBizProcessAndTaskCommit(@RequestBody @Valid RequestMessage<TaskCommitReq> reqMsg) {
		ResponseMessage<Object> rspMsg = null;
		try {

			bpmService.commit(reqMsg.getMessage());
			rspMsg = new ResponseMessage<>();
			rspMsg.setMessage("success");
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("执行业务处理(提交处理类、到达处理类),流程任务提交请求报文：").append(reqMsg.toString()).toString(),e);
			}
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			rspMsg = ResponseMessage.getResponseMessageFromException(e, "BPM0018", new String[] { e.getMessage() });
			return new ResponseEntity<>(rspMsg, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Delegates to the service's takeback with the same success and failure handling as the commit
	 * handler.
	 */
	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<Object>> doBizProcessAndTakeback(@RequestBody @Valid RequestMessage<TakeBackExtReq> reqMsg) {
		ResponseMessage<Object> rspMsg = null;
		try {

			bpmService.takeback(reqMsg.getMessage());
			rspMsg = new ResponseMessage<>();
			rspMsg.setMessage("success");
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("执行业务处理(撤回时处理类)和流程任务撤回,请求报文：").append(reqMsg.toString()).toString(),e);
			}
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			rspMsg = ResponseMessage.getResponseMessageFromException(e, "BPM0022", new String[] { e.getMessage() });
			return new ResponseEntity<>(rspMsg, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This handler and the any-back-task handler below log the same message text and use the same
	 * BPM0022 code as takeback, so logs and error codes alone do not tell these three operations
	 * apart.
	 */
	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<Object>> doBizProcessAndTaskBackStep(@RequestBody @Valid RequestMessage<TaskBackStepExtReq> reqMsg) {
		ResponseMessage<Object> rspMsg = null;
		try {
			bpmService.doBizProcessAndTaskBackStep(reqMsg.getMessage());
			rspMsg = new ResponseMessage<>();
			rspMsg.setMessage("success");
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("执行业务处理(撤回时处理类)和流程任务撤回,请求报文：").append(reqMsg.toString()).toString(),e);
			}
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			rspMsg = ResponseMessage.getResponseMessageFromException(e, "BPM0022", new String[] { e.getMessage() });
			return new ResponseEntity<>(rspMsg, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<Object>> doBizProcessAndAnyBackTask(@RequestBody @Valid RequestMessage<AnyBackTaskExtReq> reqMsg) {
		ResponseMessage<Object> rspMsg = null;
		try {
			bpmService.doBizProcessAndAnyBackTask(reqMsg.getMessage());
			rspMsg = new ResponseMessage<>();
			rspMsg.setMessage("success");
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("执行业务处理(撤回时处理类)和流程任务撤回,请求报文：").append(reqMsg.toString()).toString(),e);
			}
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			rspMsg = ResponseMessage.getResponseMessageFromException(e, "BPM0022", new String[] { e.getMessage() });
			return new ResponseEntity<>(rspMsg, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Deletes the process instance through the service; failures are reported with code BPM0007.
	 */
	@Override
	@Transactional
	public ResponseEntity<ResponseMessage<Object>> doBizProcessAndDeleteProcessInst(@RequestBody @Valid RequestMessage<DeleteProcessInstExtReq> reqMsg) {
		ResponseMessage<Object> rspMsg = null;
		try {

			bpmService.doBizProcessAndDeleteProcessInst(reqMsg.getMessage());
			rspMsg = new ResponseMessage<>();
			rspMsg.setMessage("success");
			return new ResponseEntity<>(rspMsg, HttpStatus.OK);
		} catch (RuntimeException e) {
			if(log.isErrorEnabled()) {
				log.error(new StringBuilder().append("执行业务处理和删除流程实例,请求报文：").append(reqMsg.toString()).toString(),e);
			}
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			rspMsg = ResponseMessage.getResponseMessageFromException(e, "BPM0007", new String[] { e.getMessage() });
			return new ResponseEntity<>(rspMsg, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
