/*
 * Abstract ISQLBuild base whose build and filter do nothing and whose executeSQL reports success
 * without running anything.
 */
package com.velvora.app.crqs2.sql.build;

import java.util.LinkedList;
import java.util.List;

public abstract class DefaultSQLBuild implements ISQLBuild {
	public List<String> list = new LinkedList<String>();

	public void buildSQL(Object report, List<String> list) {}

	public void filter() {}
	
	public boolean executeSQL(List<String> list){
		return true;
	}
}
