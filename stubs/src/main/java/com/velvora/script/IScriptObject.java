/* Stand-in for the platform script engine's object type (com.velvora.script.IScriptObject): an object in the interpreter's memory, read and set by attribute name. */
package com.velvora.script;

public interface IScriptObject {
	Object getAttribute(Object name);

	void setAttribute(Object name, Object value);
}
