/* Stand-in for the platform record-set layer's handler that may run in several threads (com.velvora.task.dpx.recordset / are.dpx.recordset). */
package com.velvora.task.dpx.recordset;

public interface ConcurrentHandler extends Handler {
}
