/* Stand-in for the platform's JSON encoder (com.velvora.are.lang.json.JsonEncoder): any object to JSON text, through Jackson. */
package com.velvora.are.lang.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JsonEncoder {
	private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	public static ObjectMapper mapper() {
		return MAPPER;
	}

	public static String encode(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot encode " + o.getClass().getName(), e);
		}
	}

	public static Json decode(String text) {
		try {
			return Json.valueOf(MAPPER.readValue(text, Object.class));
		} catch (Exception e) {
			throw new IllegalArgumentException("not JSON: " + text, e);
		}
	}
}
