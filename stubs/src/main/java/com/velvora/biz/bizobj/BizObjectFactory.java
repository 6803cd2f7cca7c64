/*
 * Stand-in for the platform's business-object factory (com.velvora.biz.bizobj.BizObjectFactory): an object type's
 * table is OBJECTTYPE_CATALOG.ObjectTable; the object is that table's row whose primary key is the object number.
 */
package com.velvora.biz.bizobj;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

/**
 * Finds the type's table in OBJECTTYPE_CATALOG and its first primary-key column from JDBC
 * metadata, then loads that row into a map; non-null attributes come back as strings, and
 * setAttribute only changes the map.
 */
public class BizObjectFactory {
	private static final BizObjectFactory INSTANCE = new BizObjectFactory();

	public static BizObjectFactory getInstance() {
		return INSTANCE;
	}

	public IBizObject createBizObject(Transaction Sqlca, String objectType, String objectNo) throws Exception {
		String table = Sqlca.getString(new SqlObject("select ObjectTable from OBJECTTYPE_CATALOG where ObjectType = :ObjectType")
				.setParameter("ObjectType", objectType));
		if (table == null || table.trim().length() == 0) throw new Exception("object type not in OBJECTTYPE_CATALOG: " + objectType);
		table = table.trim();
		String key = null;
		DatabaseMetaData md = Sqlca.getConnection().getMetaData();
		try (ResultSet rs = md.getPrimaryKeys(null, null, table.toUpperCase())) {
			if (rs.next()) key = rs.getString("COLUMN_NAME");
		}
		if (key == null) throw new Exception("table " + table + " of object type " + objectType + " has no primary key");
		final Map<String, Object> values = new LinkedHashMap<String, Object>();
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject("select * from " + table + " where " + key + " = :ObjectNo").setParameter("ObjectNo", objectNo));
		try {
			if (rs.next())
				for (int i = 1; i <= rs.getColumnCount(); i++) values.put(rs.getColumnName(i).toUpperCase(), rs.getObject(i));
		} finally {
			rs.close();
		}
		return new IBizObject() {
			public String getObjectType() { return objectType; }
			public String getObjectNo() { return objectNo; }
			public Object getAttribute(String name) {
				Object v = values.get(name.toUpperCase());
				return v == null || v instanceof String ? v : v.toString();
			}
			public void setAttribute(String name, Object value) { values.put(name.toUpperCase(), value); }
		};
	}
}
