/*
 * Stand-in for the platform's JSON value (com.velvora.are.lang.json.Json): an object (named elements, in order) or
 * an array; read by name or index, written by putElement, encoded and parsed through Jackson.
 */
package com.velvora.are.lang.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.velvora.are.lang.DataElement;

public class Json implements java.io.Serializable, Iterable<JsonElement> {
	private static final long serialVersionUID = 1L;

	protected final Map<String, Object> map;
	protected final List<Object> list;

	protected Json(boolean array) {
		map = array ? null : new LinkedHashMap<String, Object>();
		list = array ? new ArrayList<Object>() : null;
	}

	public static JsonObject createObject() {
		return new JsonObject();
	}

	public static Json createArray() {
		return new Json(true);
	}

	/** An array of the values. */
	public static Json createArray(Collection<?> values) {
		Json j = createArray();
		for (Object v : values) j.putElement(v);
		return j;
	}

	public static String encode(Object o) {
		return JsonEncoder.encode(o);
	}

	/** JSON text to a Json object or array. */
	public static Json parse(String text) {
		return JsonEncoder.decode(text);
	}

	/** Maps become objects, collections arrays, recursively; other values stay. */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public static Json valueOf(Object o) {
		Object v = wrap(o);
		return v instanceof Json ? (Json) v : null;
	}

	static Object wrap(Object o) {
		if (o instanceof Map) {
			JsonObject j = new JsonObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.putElement(String.valueOf(e.getKey()), e.getValue());
			return j;
		}
		if (o instanceof Collection && !(o instanceof Json)) {
			Json j = createArray();
			for (Object v : (Collection<?>) o) j.putElement(v);
			return j;
		}
		if (o instanceof Object[]) {
			Json j = createArray();
			for (Object v : (Object[]) o) j.putElement(v);
			return j;
		}
		return o;
	}

	public boolean isArray() {
		return list != null;
	}

	public Json putElement(String name, Object value) {
		if (list != null) throw new IllegalStateException("putElement(name, value) on a JSON array");
		map.put(name, wrap(value));
		return this;
	}

	/** putElement under another name (used as a map). */
	public Json put(String name, Object value) {
		return putElement(name, value);
	}

	public Json putElement(Object value) {
		if (list != null) list.add(wrap(value));
		else if (value instanceof DataElement) map.put(((DataElement) value).getName(), wrap(((DataElement) value).getValue()));
		else if (value instanceof JsonElement) map.put(((JsonElement) value).getName(), wrap(((JsonElement) value).getValue()));
		else throw new IllegalStateException("putElement(value) on a JSON object");
		return this;
	}

	public Json putElements(Map<String, ?> values) {
		for (Map.Entry<String, ?> e : values.entrySet()) putElement(e.getKey(), e.getValue());
		return this;
	}

	public Object removeElement(String name) {
		return map == null ? null : map.remove(name);
	}

	public boolean containsElement(String name) {
		return map != null && map.containsKey(name);
	}

	/** The value of a name (exact, else ignoring case). */
	public Object getValue(String name) {
		if (map == null) return null;
		if (map.containsKey(name)) return map.get(name);
		for (Map.Entry<String, Object> e : map.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	public Object getValue(int i) {
		return list != null ? list.get(i) : new ArrayList<Object>(map.values()).get(i);
	}

	public String getString(String name) {
		return str(getValue(name));
	}

	public String getString(int i) {
		return str(getValue(i));
	}

	private static String str(Object v) {
		if (v == null) return null;
		if (v instanceof Json) return JsonEncoder.encode(v);
		return new DataElement("", v).getString();
	}

	public int getInt(String name) {
		return new DataElement(name, getValue(name)).getInt();
	}

	public long getLong(String name) {
		return new DataElement(name, getValue(name)).getLong();
	}

	public double getDouble(String name) {
		return new DataElement(name, getValue(name)).getDouble();
	}

	public boolean getBoolean(String name) {
		return new DataElement(name, getValue(name)).getBoolean();
	}

	public Json getJson(String name) {
		return (Json) getValue(name);
	}

	public Json getJson(int i) {
		return (Json) getValue(i);
	}

	public int size() {
		return list != null ? list.size() : map.size();
	}

	public List<Object> valueList() {
		return list != null ? list : new ArrayList<Object>(map.values());
	}

	public List<String> nameList() {
		return map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
	}

	public List<JsonElement> elementList() {
		List<JsonElement> out = new ArrayList<JsonElement>();
		if (map != null) for (Map.Entry<String, Object> e : map.entrySet()) out.add(new JsonElement(e.getKey(), e.getValue()));
		else for (int i = 0; i < list.size(); i++) out.add(new JsonElement(String.valueOf(i), list.get(i)));
		return out;
	}

	public java.util.Iterator<JsonElement> iterator() {
		return elementList().iterator();
	}

	/** Plain maps and lists, for encoders. */
	@JsonValue
	public Object toJavaObject() {
		return list != null ? list : map;
	}

	public String toString() {
		return JsonEncoder.encode(this);
	}
}
