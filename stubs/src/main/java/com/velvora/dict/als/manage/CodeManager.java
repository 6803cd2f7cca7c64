/* Stand-in for the platform's code dictionary (com.velvora.dict.als.manage.CodeManager): items in use of a code, read from CODE_LIBRARY. */
package com.velvora.dict.als.manage;

import java.util.ArrayList;
import java.util.List;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.dict.als.object.Item;

public class CodeManager {
	/** The code's items, by sort number; none when the code is unknown or cannot be read. */
	public static Item[] getItems(String codeNo) {
		List<Item> items = new ArrayList<Item>();
		try {
			for (BizObject bo : JBOFactory.createBizObjectQuery("jbo.sys.CODE_LIBRARY",
					"CodeNo=:CodeNo and (IsInUse='1' or IsInUse is null) order by SortNo,ItemNo").setParameter("CodeNo", codeNo).getResultList(false))
				items.add(new Item(codeNo, bo.getString("ItemNo"), bo.getString("ItemName"), bo.getString("SortNo")));
		} catch (Exception e) {
			ARE.getLog(CodeManager.class).error("cannot read code " + codeNo, e);
		}
		return items.toArray(new Item[items.size()]);
	}

	/** The names of the comma-separated item numbers, comma-separated; an unknown number stays as it is. */
	public static String getItemNames(String codeNo, String itemNos) {
		if (itemNos == null) return "";
		Item[] items = getItems(codeNo);
		StringBuilder sb = new StringBuilder();
		for (String no : itemNos.split(",")) {
			String name = no;
			for (Item i : items) if (i.getItemNo().equals(no)) name = i.getItemName();
			sb.append(sb.length() == 0 ? "" : ",").append(name);
		}
		return sb.toString();
	}

	/** The name of one item of the code; the number itself when unknown (007 TranslateCode). */
	public static String getItemName(String codeNo, String itemNo) {
		return getItemNames(codeNo, itemNo);
	}
}
