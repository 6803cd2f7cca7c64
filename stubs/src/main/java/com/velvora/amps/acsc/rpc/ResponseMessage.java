/*
 * Stand-in for the platform's service response envelope (com.velvora.amps.acsc.rpc.ResponseMessage): the answer DTO,
 * a response code ("SUCCESS" when none went wrong) and its message.
 */
package com.velvora.amps.acsc.rpc;


public class ResponseMessage<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public static final String SUCCESS = "SUCCESS";

	private T message;
	private String responseCode = SUCCESS;
	private String responseMessage;

	public T getMessage() {
		return message;
	}

	public void setMessage(T message) {
		this.message = message;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	/** An error answer: the code, and the parameters as the message (the exception's text when none). */
	public static <T> ResponseMessage<T> getResponseMessageFromException(Exception e, String code, String[] parameters) {
		ResponseMessage<T> r = new ResponseMessage<T>();
		r.setResponseCode(code);
		String text = e == null || e.getMessage() == null ? code : e.getMessage();
		r.setResponseMessage(parameters == null || parameters.length == 0 ? text : String.join("; ", parameters));
		return r;
	}

	public String toString() {
		return "ResponseMessage(responseCode=" + responseCode + ", responseMessage=" + responseMessage + ", message=" + message + ")";
	}
}
