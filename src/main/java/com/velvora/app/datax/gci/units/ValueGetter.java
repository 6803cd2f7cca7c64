/*
 * Declares how one column value is read: init binds the import unit, column name and value, then
 * the typed getters return it.
 */
package com.velvora.app.datax.gci.units;

import java.sql.Date;
import java.sql.SQLException;

public interface ValueGetter {
	void init(AbstractFileImport fImport, String column, Object value) throws SQLException;
	double getDouble() throws SQLException;
	String getString() throws SQLException;
	int getInt() throws SQLException;
	Date getDate() throws SQLException;
}
