/*
 * Copies the rule SQL, rule number and record type from the task's "RuleObject" argument into task
 * properties, returning 1 on success, or logging the exception and returning 2.
 */
package com.velvora.app.pbc.pidr.validate.unit;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.task.ExecuteUnit;

public class SetParam extends ExecuteUnit{

	@Override
	public int execute() {
		try {
			BizObject RuleObject =(BizObject) this.getTask().getArgument("RuleObject");
			String rulesql =RuleObject.getAttribute("rulesql").getString();
			String RuleNo =RuleObject.getAttribute("RuleNo").getString();
			String InfrecType =RuleObject.getAttribute("InfrecType").getString();
			// The SQL is stored under the key "rule", not "rulesql", so later units must read it
			// by that name.
			this.getTask().setProperty("rule", rulesql);
			this.getTask().setProperty("RuleNo", RuleNo);
			this.getTask().setProperty("InfrecType", InfrecType);
			return 1;
		} catch (Exception e) {
			ARE.getLog().error(e);
		}
		return 2;
	}

}
