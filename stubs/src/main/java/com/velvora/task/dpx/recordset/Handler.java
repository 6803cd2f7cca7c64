/* Stand-in for the platform record-set layer's record handler (com.velvora.task.dpx.recordset / are.dpx.recordset). */
package com.velvora.task.dpx.recordset;

public interface Handler {
	void start(RecordSet rs) throws RecordSetException;
	void handleRecord(RecordSet rs, Record r) throws RecordSetException;
	void end(RecordSet rs) throws RecordSetException;
	/** A handler of its own for each thread. */
	Handler newHandler() throws RecordSetException;
}
