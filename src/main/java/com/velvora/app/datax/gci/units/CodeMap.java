/*
 * Maps the code in the reference column of the current file row to a target code, using a table
 * loaded once in init. The table comes from the data source URI given as the init parameter, with
 * column 1 as the source code and column 2 as the target. If the URI is invalid or the read fails,
 * a warning is logged and the table stays empty, so every non-null code maps to null. The numeric
 * and date getters return fixed 0 or null.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.are.ARE;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;

import java.net.URISyntaxException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 代码转换
 * <p>按映射表将参照列的代码转换为目标代码。
 */
public class CodeMap implements ValueGetter {
	private ResultSet rs = null;
	private int refCol = 0;
	private Properties codeMap = null;
	
	public void init(AbstractFileImport currentUnit, String referenceColumn, Object initParameter) throws SQLException {
		rs = currentUnit.fileResultSet;
		// Resolves the column index once; findColumn throws SQLException if the file has no such
		// column.
		refCol = rs.findColumn(referenceColumn);
		try {
			//映射表从数据源读取，第1列为原代码，第2列为目标代码
			DataSourceURI u = new DataSourceURI((String)initParameter);
			codeMap = new TabularReader(u).getProperties(1, 2);
		} catch (URISyntaxException e) {
			codeMap = new Properties();
			ARE.getLog().warn(new StringBuffer().append("Build map table failed:").append(initParameter).toString(),e);
		} catch (SQLException e) {
			codeMap = new Properties();
			ARE.getLog().warn(new StringBuffer().append("Build map table failed:").append(initParameter).toString(),e);
		}
	}
	
	public double getDouble() throws SQLException {
		return 0;
	}
	
	public String getString() throws SQLException {
		// A null code gives null, and a code that is not in the table also gives null from
		// getProperty.
		String code = rs.getString(refCol);
		if(code == null)
			return null;
		else
			return codeMap.getProperty(code);
	}
	
	public int getInt() throws SQLException {
		return 0;
	}
	
	public Date getDate() throws SQLException {
		return null;
	}

}
