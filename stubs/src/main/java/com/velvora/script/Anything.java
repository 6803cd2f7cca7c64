/* Stand-in for the platform script engine's result (com.velvora.script.Anything): what AmarInterpreter.explain returns. */
package com.velvora.script;

import com.velvora.amarscript.Any;

public class Anything extends Any {
	public Anything(Object value) {
		super(value);
	}
}
