/*
 * Stand-in for the platform's code helper (com.velvora.are.util.CodeManager): a code's items, or the rows of a query,
 * as one flat array of value/title pairs {ItemNo1, ItemName1, ItemNo2, ItemName2, ...}.
 */
package com.velvora.are.util;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;

public class CodeManager {
	/** Items in use of the CODE_LIBRARY code, by sort number. */
	public static String[] getItemArray(String codeNo, Transaction Sqlca) throws Exception {
		return pairs(Sqlca.getStringMatrix(new SqlObject("select ItemNo,ItemName from CODE_LIBRARY where CodeNo=:CodeNo"
				+ " and (IsInUse='1' or IsInUse is null) order by SortNo,ItemNo").setParameter("CodeNo", codeNo)));
	}

	/** First two columns of each row of the query. */
	public static String[] getItemArrayFromSql(String sql, Transaction Sqlca) throws Exception {
		return pairs(Sqlca.getStringMatrix(sql));
	}

	private static String[] pairs(String[][] rows) {
		List<String> out = new ArrayList<String>();
		for (String[] row : rows) {
			out.add(row[0]);
			out.add(row.length > 1 ? row[1] : row[0]);
		}
		return out.toArray(new String[out.size()]);
	}
}
