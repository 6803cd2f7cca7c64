/*
 * An execution unit that calls transferProperties, logs its return value and returns it; the value
 * stays -1 unless setReturnValue changes it.
 */
package demo;

import com.velvora.task.ExecuteUnit;

public class RouteDemoUnit extends ExecuteUnit {

	private int returnValue = -1;

	public int execute() {
		transferProperties();
		
		logger.info("Return Value is: "+this.getReturnValue());

		return returnValue;
	}

	public final int getReturnValue() {
		return returnValue;
	}

	public final void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}

}
