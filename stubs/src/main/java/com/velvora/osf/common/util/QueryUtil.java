/*
 * Stand-in for the platform's list-filter helper (com.velvora.osf.common.util.QueryUtil): list filters to a JBO-QL
 * condition with parameters (:F0, :F1 ...) and to those parameters.
 */
package com.velvora.osf.common.util;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.lang.DataElement;
import com.velvora.osf.message.FilterField;

public class QueryUtil {
	/** " and <name> <op> :Fi" for each filter with a value; withWhere starts it with " where 1=1". */
	public static String getQueryStatement(List<FilterField> filters, boolean withWhere) {
		StringBuilder sb = new StringBuilder(withWhere ? " where 1=1" : "");
		int n = 0;
		for (FilterField f : filters) {
			if (f.getValues() == null || f.getValues().length == 0 || !f.getName().matches("\\w+")) continue;
			String op = f.getOperator() == null ? "=" : f.getOperator().trim();
			if (!op.matches("=|<>|<|>|<=|>=|like")) op = "=";
			sb.append(" and ").append(f.getName()).append(' ').append(op).append(" :F").append(n++);
		}
		return sb.toString();
	}

	public static List<DataElement> setQueryParameter(List<FilterField> filters) {
		List<DataElement> out = new ArrayList<DataElement>();
		int n = 0;
		for (FilterField f : filters) {
			if (f.getValues() == null || f.getValues().length == 0 || !f.getName().matches("\\w+")) continue;
			out.add(DataElement.valueOf("F" + n++, f.getValues()[0]));
		}
		return out;
	}
}
