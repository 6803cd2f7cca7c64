/* Stand-in for the platform script engine's plain memory object (com.velvora.script.ScriptObject): an ordered name/value pool. */
package com.velvora.script;

import com.velvora.are.util.ASValuePool;

public class ScriptObject extends ASValuePool implements IScriptObject {
	private static final long serialVersionUID = 1L;
}
