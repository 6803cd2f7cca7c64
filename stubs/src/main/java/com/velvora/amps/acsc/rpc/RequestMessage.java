/* Stand-in for the platform's service request envelope (com.velvora.amps.acsc.rpc.RequestMessage): the request DTO it carries. */
package com.velvora.amps.acsc.rpc;

public class RequestMessage<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private T message;

	public T getMessage() {
		return message;
	}

	public void setMessage(T message) {
		this.message = message;
	}

	public String toString() {
		return "RequestMessage(message=" + message + ")";
	}

	/* for 010 BpmServiceImpl (new RequestMessage<X>(req)) */
	public RequestMessage() {
	}

	public RequestMessage(T message) {
		this.message = message;
	}
}
