/* Stand-in for the platform record-set layer's exception (com.velvora.task.dpx.recordset / com.velvora.are.dpx.recordset). */
package com.velvora.task.dpx.recordset;

public class RecordSetException extends Exception {
	private static final long serialVersionUID = 1L;

	public RecordSetException(String message) { super(message); }
	public RecordSetException(Throwable cause) { super(cause); }
	public RecordSetException(String message, Throwable cause) { super(message, cause); }
}
