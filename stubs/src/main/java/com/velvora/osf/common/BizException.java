/* Stand-in for the platform's business exception (com.velvora.osf.common.BizException): an error number and its message parameters. */
package com.velvora.osf.common;

import com.velvora.are.A3Exception;

public class BizException extends A3Exception {
	private static final long serialVersionUID = 1L;

	private final int errorNumber;

	public BizException(int errorNumber, Object... parameters) {
		super(errorCode("BIZ", errorNumber), parameters);
		this.errorNumber = errorNumber;
	}

	public int getErrorNumber() {
		return errorNumber;
	}
}
