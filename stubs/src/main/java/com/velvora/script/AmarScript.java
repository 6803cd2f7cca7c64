/* Stand-in for the platform script helper (com.velvora.script.AmarScript): constant substitution before evaluation. */
package com.velvora.script;

import com.velvora.amarscript.Expression;
import com.velvora.are.util.ASValuePool;

public class AmarScript {
	public static String pretreatConstant(String script, String[][] constants) {
		return Expression.pretreatConstant(script, constants);
	}

	/** Replaces each key of the pool by its value. */
	public static String pretreatConstant(String script, ASValuePool constants) {
		if (script == null || constants == null) return script;
		for (Object key : constants.getKeys()) {
			Object value = constants.getAttribute(key);
			script = script.replace(String.valueOf(key), value == null ? "" : value.toString());
		}
		return script;
	}
}
