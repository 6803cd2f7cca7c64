/*
 * Declares building SQL strings from a report into a list, filtering, and executing them.
 */
package com.velvora.app.crqs2.sql.build;

import java.util.List;

public interface ISQLBuild {
	void buildSQL(Object report, List<String> list);
	
	void filter();
	
	boolean executeSQL(List<String> list);
}
