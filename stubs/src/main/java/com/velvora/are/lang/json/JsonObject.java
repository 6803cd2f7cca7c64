/* Stand-in for the platform's JSON object (com.velvora.are.lang.json.JsonObject): named elements in order. */
package com.velvora.are.lang.json;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;

public class JsonObject extends Json {
	private static final long serialVersionUID = 1L;

	public JsonObject() {
		super(false);
	}

	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public JsonObject(Map<String, Object> values) {
		super(false);
		if (values != null) putElements(values);
	}

	@Override
	public JsonObject putElement(String name, Object value) {
		super.putElement(name, value);
		return this;
	}
}
