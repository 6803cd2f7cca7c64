/* Stand-in for the platform's query parameter (com.velvora.amps.acsc.query.QueryParameter): a name, an operator (QueryFilterType) and its values. */
package com.velvora.amps.acsc.query;

import java.util.ArrayList;
import java.util.List;

public class QueryParameter<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String queryFilterType;
	private List<T> values = new ArrayList<T>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQueryFilterType() { return queryFilterType; }
	public void setQueryFilterType(String queryFilterType) { this.queryFilterType = queryFilterType; }
	public List<T> getValues() { return values; }
	public void setValues(List<T> values) { this.values = values; }
}
