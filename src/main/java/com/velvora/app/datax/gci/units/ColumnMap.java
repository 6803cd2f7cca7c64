/*
 * Copies the reference column of the current file row into the target unchanged; init resolves the
 * column index once, and each getter reads it from whichever row the shared result set is
 * positioned on.
 */
package com.velvora.app.datax.gci.units;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 照搬对应列的值放入目标列中
 */
public class ColumnMap implements ValueGetter {
	private ResultSet rs = null;
	private int refCol = 0;
	
	public void init(AbstractFileImport currentUnit, String referenceColumn, Object initParameter) throws SQLException {
		rs = currentUnit.fileResultSet;
		refCol = rs.findColumn(referenceColumn);
	}
	
	public double getDouble() throws SQLException {
		return rs.getDouble(refCol);
	}
	
	public String getString() throws SQLException {
		return rs.getString(refCol);
	}
	
	public int getInt() throws SQLException {
		return rs.getInt(refCol);
	}
	
	public Date getDate() throws SQLException {
		return rs.getDate(refCol);
	}

}
