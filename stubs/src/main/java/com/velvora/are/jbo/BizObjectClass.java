/*
 * Stand-in for the platform's data-object class descriptor (com.velvora.are.jbo.BizObjectClass): a class name and its
 * table; extend() gives a class with extra attributes (with values) that new objects of it start with.
 */
package com.velvora.are.jbo;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.lang.DataElement;

public class BizObjectClass {
	private final String name;
	private final List<DataElement> extended = new ArrayList<DataElement>();

	public BizObjectClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** This class with the attributes added. */
	public BizObjectClass extend(DataElement[] attributes) {
		BizObjectClass c = new BizObjectClass(name);
		c.extended.addAll(extended);
		for (DataElement a : attributes) c.extended.add(a.clone());
		return c;
	}

	public List<DataElement> getExtendedAttributes() {
		return extended;
	}
}
