/* Stand-in for the platform's service result (com.velvora.osf.ExecuteResult): a response code ("0" is success) and its message. */
package com.velvora.osf;

public class ExecuteResult implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public static final String OK_CODE = "0";
	public static final String COMMON_ERROR_CODE = "9999";

	private final String code;
	private final String message;

	public ExecuteResult(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static ExecuteResult createOkResult() {
		return new ExecuteResult(OK_CODE, "");
	}

	public static ExecuteResult createResult(String code, String message) {
		return new ExecuteResult(code, message);
	}

	public static ExecuteResult createCommonError(String message) {
		return new ExecuteResult(COMMON_ERROR_CODE, message);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isOk() {
		return OK_CODE.equals(code);
	}
}
