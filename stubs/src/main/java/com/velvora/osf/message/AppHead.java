/* Stand-in for the platform's message application head (com.velvora.osf.message.AppHead): paging (first row, rows per page, total) and list filters. */
package com.velvora.osf.message;

import java.util.ArrayList;
import java.util.List;

public class AppHead<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int firstRow = 0;
	private int maxRows = 0;
	private int totalRows = 0;
	private List<FilterField> filterFields = new ArrayList<FilterField>();

	public int getFirstRow() { return firstRow; }
	public void setFirstRow(int firstRow) { this.firstRow = firstRow; }
	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int maxRows) { this.maxRows = maxRows; }
	public int getTotalRows() { return totalRows; }
	public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
	public List<FilterField> getFilterFields() { return filterFields; }
	public void setFilterFields(List<FilterField> filterFields) { this.filterFields = filterFields; }
}
