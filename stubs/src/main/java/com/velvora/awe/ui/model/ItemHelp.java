/*
 * Stand-in for the platform's page-item helper (com.velvora.awe.ui.model.ItemHelp): button rows
 * {visible, rights, type, caption, tip, script, ...} to button models; rows whose first column is not "true" are left out.
 */
package com.velvora.awe.ui.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velvora.awe.control.model.Page;

public class ItemHelp {
	public static List<Map<String, String>> getButtonItemArray(String[][] buttons, Page page) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (String[] b : buttons) {
			if (b.length == 0 || !"true".equals(b[0])) continue;
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("rights", b.length > 1 ? b[1] : "");
			m.put("type", b.length > 2 ? b[2] : "");
			m.put("caption", b.length > 3 ? b[3] : "");
			m.put("tip", b.length > 4 ? b[4] : "");
			m.put("script", b.length > 5 ? b[5] : "");
			out.add(m);
		}
		return out;
	}
}
