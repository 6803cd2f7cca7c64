/* Stand-in for the platform's JSON element (com.velvora.are.lang.json.JsonElement): a name and its value. */
package com.velvora.are.lang.json;

import com.velvora.are.lang.DataElement;

public class JsonElement extends DataElement {
	private static final long serialVersionUID = 1L;

	public JsonElement(String name, Object value) {
		super(name, value);
	}

	public Json getJson() {
		return (Json) getValue();
	}
}
