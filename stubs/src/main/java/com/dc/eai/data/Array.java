// Stand-in for the ESB SDK's com.dc.eai.data.Array: an ordered list of message nodes (usually structs).
package com.dc.eai.data;

import java.util.ArrayList;
import java.util.List;

public class Array extends AtomData {
	private static final long serialVersionUID = 1L;
	private final List<AtomData> items = new ArrayList<AtomData>();

	public int size() {
		return items.size();
	}

	public void addStruct(CompositeData cd) {
		items.add(cd);
	}

	public void addField(Field f) {
		items.add(f);
	}

	public void addArray(Array a) {
		items.add(a);
	}

	void add(AtomData d) {
		items.add(d);
	}

	public AtomData getObject(int i) {
		return items.get(i);
	}

	public CompositeData getStruct(int i) {
		return (CompositeData) items.get(i);
	}

	public Field getField(int i) {
		return (Field) items.get(i);
	}

	public Array getArray(int i) {
		return (Array) items.get(i);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		toXml(null, sb);
		return sb.toString();
	}

	void toXml(String name, StringBuilder sb) {
		sb.append("<array").append(name == null ? "" : " name=\"" + CompositeData.esc(name) + "\"").append(">");
		for (AtomData d : items)
			d.toXml(null, sb);
		sb.append("</array>");
	}
}
