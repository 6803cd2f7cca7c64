/* Stand-in for the platform's list filter field (com.velvora.osf.message.FilterField): attribute, operator and values. */
package com.velvora.osf.message;

public class FilterField implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String operator = "=";
	private String[] values = new String[0];

	public FilterField() {
	}

	public FilterField(String name, String operator, String... values) {
		this.name = name;
		this.operator = operator;
		this.values = values;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String[] getValues() { return values; }
	public void setValues(String[] values) { this.values = values; }
}
