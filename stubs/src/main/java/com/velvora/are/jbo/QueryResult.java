/*
 * Stand-in for the platform's query result (com.velvora.are.jbo.QueryResult): the data objects of one page of a
 * query, with the number of rows the whole query selects; Limit gives the page (size 0: all rows).
 */
package com.velvora.are.jbo;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.lang.json.Json;

public class QueryResult extends ArrayList<BizObject> {
	private static final long serialVersionUID = 1L;

	private int totalCount;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public static Limit limit() {
		return new Limit();
	}

	public static Limit limit(int begin, int pageSize) {
		return new Limit(0, begin, pageSize, new String[0]);
	}

	public Json toJson() {
		Json j = Json.createObject();
		j.putElement("totalCount", totalCount);
		j.putElement("list", new ArrayList<Object>(this));
		return j;
	}

	/** A page of a query: first row, rows per page (0: all), order-by attributes. */
	public static class Limit implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		private final int mode;
		private final int begin;
		private final int pageSize;
		private final String[] orderBy;
		private boolean packed;

		public Limit() {
			this(0, 0, 0, new String[0]);
		}

		public Limit(int mode, int begin, int pageSize, String[] orderBy) {
			this.mode = mode;
			this.begin = begin;
			this.pageSize = pageSize;
			this.orderBy = orderBy == null ? new String[0] : orderBy;
		}

		public Limit packed(boolean packed) {
			this.packed = packed;
			return this;
		}

		public boolean isPacked() { return packed; }
		public int getMode() { return mode; }
		public int getBegin() { return begin; }
		public int getPageSize() { return pageSize; }
		public String[] getOrderBy() { return orderBy; }
	}

	static QueryResult of(List<BizObject> l) {
		if (l instanceof QueryResult) return (QueryResult) l;
		QueryResult r = new QueryResult();
		r.addAll(l);
		r.setTotalCount(l.size());
		return r;
	}
}
