/* Stand-in for the platform's data-object class descriptor (com.velvora.are.jbo.BizObjectClass): a class name and its table. */
package com.velvora.are.jbo;

public class BizObjectClass {
	private final String name;

	public BizObjectClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
