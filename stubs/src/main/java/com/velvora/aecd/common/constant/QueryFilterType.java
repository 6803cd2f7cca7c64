/* Stand-in for the platform's query filter operators (com.velvora.aecd.common.constant.QueryFilterType). */
package com.velvora.aecd.common.constant;

public final class QueryFilterType {
	public static final String EQUAL = "=";
	public static final String NOT_EQUAL = "<>";
	public static final String LIKE = "like";
	public static final String IN = "in";
	public static final String GREATER = ">";
	public static final String GREATER_EQUAL = ">=";
	public static final String LESS = "<";
	public static final String LESS_EQUAL = "<=";
}
