/* Stand-in for the platform's OSF message body (com.velvora.osf.message.OsfJsonObject): a JSON object. */
package com.velvora.osf.message;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.velvora.are.lang.json.JsonObject;

public class OsfJsonObject extends JsonObject {
	private static final long serialVersionUID = 1L;

	public OsfJsonObject() {
		super();
	}

	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public OsfJsonObject(Map<String, Object> values) {
		super(values);
	}

	@Override
	public OsfJsonObject putElement(String name, Object value) {
		super.putElement(name, value);
		return this;
	}
}
