/* Stand-in for the platform batch engine's event listener (com.velvora.task.listener.TaskEventListener), called by the producers around the units they run. */
package com.velvora.task.listener;

import com.velvora.task.ExecuteUnit;
import com.velvora.task.Task;

public interface TaskEventListener {
	default void taskStart(Task task) throws Exception {
	}

	default void unitStart(ExecuteUnit unit, int status) throws Exception {
	}

	default void unitEnd(ExecuteUnit unit, int status) throws Exception {
	}
}
