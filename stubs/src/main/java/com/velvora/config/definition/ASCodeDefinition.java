/*
 * Stand-in for the platform's code-set definition (com.velvora.config.definition.ASCodeDefinition): the items of
 * one CODE_LIBRARY CodeNo in SortNo order, each item a pool of its columns (ItemNo, ItemName, ItemDescribe,
 * ItemAttribute, RelativeCode, SortNo, IsInUse, Attribute1..Attribute8, HelpText).
 */
package com.velvora.config.definition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import com.velvora.are.util.ASValuePool;

public class ASCodeDefinition {
	public String codeNo;
	public Vector<ASValuePool> items = new Vector<ASValuePool>();

	public ASCodeDefinition(String codeNo) {
		this.codeNo = codeNo;
	}

	/** Reads the code's items from CODE_LIBRARY; null when the code has none. */
	public static ASCodeDefinition load(java.sql.Connection conn, String codeNo) throws Exception {
		ASCodeDefinition def = new ASCodeDefinition(codeNo);
		PreparedStatement ps = conn.prepareStatement("select * from CODE_LIBRARY where CodeNo = ? order by SortNo, ItemNo");
		ps.setString(1, codeNo);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		String[] names = { "CodeNo", "ItemNo", "ItemName", "ItemDescribe", "ItemAttribute", "RelativeCode", "SortNo", "IsInUse",
				"Attribute1", "Attribute2", "Attribute3", "Attribute4", "Attribute5", "Attribute6", "Attribute7", "Attribute8", "HelpText" };
		while (rs.next()) {
			ASValuePool item = new ASValuePool();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String column = md.getColumnLabel(i);
				for (String n : names) if (n.equalsIgnoreCase(column)) column = n;
				item.setAttribute(column, rs.getString(i));
			}
			def.items.add(item);
		}
		rs.close();
		ps.close();
		return def.items.isEmpty() ? null : def;
	}

	public ASValuePool getItem(String itemNo) {
		for (ASValuePool item : items)
			if (itemNo != null && itemNo.equals(item.getString("ItemNo"))) return item;
		return null;
	}

	public String getItemName(String itemNo) {
		ASValuePool item = getItem(itemNo);
		return item == null ? null : item.getString("ItemName");
	}

	public int size() {
		return items.size();
	}
}
