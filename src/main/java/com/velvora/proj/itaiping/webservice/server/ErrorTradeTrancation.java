/*
 * Response-only handler: it overrides execute(Message) to skip reading the request, copying the
 * header and closing connections, and returns a "transcation" message with empty header and body
 * parts.
 */
package com.velvora.proj.itaiping.webservice.server;

import com.velvora.message.Message;

public class ErrorTradeTrancation extends AbstractTranscation {

	@Override
	public Message execute(Message requestMessage) throws Exception {
		execute();
		return this.responseMessage;
	}

	@Override
	public void execute() throws Exception {
		responseMessage.setMessageId("transcation");
		responseHeader.setMessageId("header");
		responseBody.setMessageId("body");
		responseMessage.setMessage("header", responseHeader);
		responseMessage.setMessage("body", responseBody);
	}

}
