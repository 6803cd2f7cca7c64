/*
 * Stand-in for the platform's data object (com.velvora.are.jbo.BizObject): the attributes of one row of a class's
 * table, in order, found by name ignoring case or by index.
 */
package com.velvora.are.jbo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

public class BizObject implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	protected final String className;
	protected final List<DataElement> attributes = new ArrayList<DataElement>();

	/** New, not stored yet. */
	protected int state = StateBizObject.STATE_NEW;

	public BizObject(String className) {
		this.className = className;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** A new object of an extended class: its extra attributes with their values. */
	public BizObject(BizObjectClass boClass) {
		this(boClass.getName());
		for (DataElement e : boClass.getExtendedAttributes()) attributes.add(e.clone());
	}

	public BizObjectClass getBizObjectClass() {
		return new BizObjectClass(className);
	}

	public int getAttributeNumber() {
		return attributes.size();
	}

	public DataElement[] getAttributes() {
		return attributes.toArray(new DataElement[attributes.size()]);
	}

	public int indexOfAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++)
			if (attributes.get(i).getName().equalsIgnoreCase(name)) return i;
		return -1;
	}

	/** The attribute of that name; null when the object has none. */
	public DataElement getAttribute(String name) {
		int i = indexOfAttribute(name);
		return i < 0 ? null : attributes.get(i);
	}

	public DataElement getAttribute(int i) {
		return attributes.get(i);
	}

	public Object getValue(String name) {
		DataElement e = getAttribute(name);
		return e == null ? null : e.getValue();
	}

	public String getString(String name) {
		DataElement e = getAttribute(name);
		return e == null ? null : e.getString();
	}

	public int getInt(String name) {
		DataElement e = getAttribute(name);
		return e == null ? 0 : e.getInt();
	}

	public double getDouble(String name) {
		DataElement e = getAttribute(name);
		return e == null ? 0 : e.getDouble();
	}

	/** Sets a value, adding the attribute when the object has none of that name. */
	public BizObject setAttributeValue(String name, Object value) {
		if (value instanceof DataElement) value = ((DataElement) value).getValue();
		DataElement e = getAttribute(name);
		if (e == null) attributes.add(new DataElement(name, value));
		else e.setValue(value);
		return this;
	}

	public BizObject setAttributeValue(int i, Object value) {
		attributes.get(i).setValue(value instanceof DataElement ? ((DataElement) value).getValue() : value);
		return this;
	}

	public BizObject setAttributeValue(DataElement value) {
		return setAttributeValue(value.getName(), value.getValue());
	}

	/** Copies the values of the names this object has from a JSON object. */
	public BizObject setAttributesValue(Json values) {
		for (String name : values.nameList())
			if (getAttribute(name) != null) setAttributeValue(name, values.getValue(name));
		return this;
	}

	public BizObject setAttributesValue(Map<String, ?> values) {
		for (Map.Entry<String, ?> e : values.entrySet())
			if (getAttribute(e.getKey()) != null) setAttributeValue(e.getKey(), e.getValue());
		return this;
	}

	/** Copies the values of the names this object has from another object. */
	public BizObject setAttributesValue(BizObject other) {
		for (DataElement e : other.attributes)
			if (getAttribute(e.getName()) != null) setAttributeValue(e.getName(), e.getValue());
		return this;
	}

	public BizObject setAttributesValue(DataElement[] values) {
		for (DataElement e : values) setAttributeValue(e.getName(), e.getValue());
		return this;
	}

	/** Copies all values of another object, adding its attributes. */
	public BizObject setValue(BizObject other) {
		for (DataElement e : other.attributes) setAttributeValue(e.getName(), e.getValue());
		return this;
	}

	/** Copies all values of a JSON object, adding its names as attributes. */
	public BizObject setValue(Json values) {
		for (String name : values.nameList()) setAttributeValue(name, values.getValue(name));
		return this;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (DataElement e : attributes) m.put(e.getName(), e.getValue());
		return m;
	}

	@JsonValue
	public Map<String, Object> toJsonMap() {
		return toMap();
	}

	@Override
	public BizObject clone() {
		BizObject bo = new BizObject(className);
		for (DataElement e : attributes) bo.attributes.add(e.clone());
		return bo;
	}

	public String toString() {
		return className + toMap();
	}
}
