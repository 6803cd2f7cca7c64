/*
 * Stand-in for the platform's stateful data object (com.velvora.are.jbo.impl.StateBizObject): remembers the values
 * it was loaded with and whether it is new (to insert) or stored (to update by its key).
 */
package com.velvora.are.jbo.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.DataElement;

public class StateBizObject extends BizObject {
	private static final long serialVersionUID = 1L;

	public static final int STATE_ORIGINAL = 0;
	public static final int STATE_CHANGED = 1;
	public static final int STATE_NEW = 2;
	public static final int STATE_DELETED = 3;

	private final Map<String, Object> original = new LinkedHashMap<String, Object>();

	public StateBizObject(String className) {
		super(className);
	}

	public int getState() {
		if (state == STATE_ORIGINAL)
			for (DataElement e : attributes) {
				Object o = getOriginalValue(e.getName());
				if (o == null ? e.getValue() != null : !o.equals(e.getValue())) return STATE_CHANGED;
			}
		return state;
	}

	/** The value as loaded (null for a new object). */
	public Object getOriginalValue(String name) {
		for (Map.Entry<String, Object> e : original.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	/** Marks the current values as the stored ones. */
	public void markStored() {
		original.clear();
		for (DataElement e : attributes) original.put(e.getName(), e.getValue());
		state = STATE_ORIGINAL;
	}

	@Override
	public StateBizObject clone() {
		StateBizObject bo = new StateBizObject(className);
		for (DataElement e : attributes) bo.attributes.add(e.clone());
		bo.original.putAll(original);
		bo.state = state;
		return bo;
	}
}
