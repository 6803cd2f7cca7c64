/*
 * Stand-in for the platform's tree widget model (com.velvora.awe.ui.widget.OHTMLTreeView): folders and pages under a
 * root, added by hand or read from a JBO class (sort number, name, value columns; an item hangs under the item whose
 * sort number is the longest prefix of its own); the tree model is the item list as JSON.
 */
package com.velvora.awe.ui.widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.json.Json;

public class OHTMLTreeView {
	private final String title;
	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private int next = 0;

	public OHTMLTreeView(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	private String add(String id, String parent, String name, String value, String script, int order, String type) {
		if (id == null || id.isEmpty()) id = "N" + (++next);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("parent", parent);
		m.put("name", name);
		m.put("value", value);
		m.put("script", script);
		m.put("order", order);
		m.put("type", type);
		items.add(m);
		return id;
	}

	public String insertFolder(String id, String parent, String name, String value, String script, int order) {
		return add(id, parent, name, value, script, order, "folder");
	}

	public String insertFolder(String parent, String name, String value, String script, int order) {
		return add(null, parent, name, value, script, order, "folder");
	}

	public String insertPage(String id, String parent, String name, String value, String script, int order) {
		return add(id, parent, name, value, script, order, "page");
	}

	public String insertPage(String id, String parent, String name, String value, String script, int order, String extra) {
		return add(id, parent, name, value, script, order, "page");
	}

	public String insertPage(String parent, String name, String value, String script, int order) {
		return add(null, parent, name, value, script, order, "page");
	}

	/** Whether the page lets the user tick several items. */
	public boolean MultiSelect = false;

	/** Reads the items from the manager's objects selected by the JBO-QL where. */
	public void init(BizObjectManager manager, String sortColumn, String nameColumn, String valueColumn, String scriptColumn,
			String inUseColumn, String where) throws JBOException {
		init(manager, sortColumn, new String[] { nameColumn }, valueColumn, scriptColumn, inUseColumn, where);
	}

	/** As above; the name is the listed columns ("O.X") and literal texts joined. */
	public void init(BizObjectManager manager, String sortColumn, String[] nameParts, String valueColumn, String scriptColumn,
			String where) throws JBOException {
		init(manager, sortColumn, nameParts, valueColumn, scriptColumn, "", where);
	}

	public void init(BizObjectManager manager, String sortColumn, String nameColumn, String valueColumn, String scriptColumn,
			String where) throws JBOException {
		init(manager, sortColumn, new String[] { nameColumn }, valueColumn, scriptColumn, "", where);
	}

	private void init(BizObjectManager manager, String sortColumn, String[] nameParts, String valueColumn, String scriptColumn,
			String inUseColumn, String where) throws JBOException {
		add(manager.createQuery(where + (where.toLowerCase().contains("order by") ? "" : " order by " + sortColumn)).getResultList(false),
				sortColumn, nameParts, valueColumn, scriptColumn, inUseColumn);
	}

	/** The items of objects already read. */
	public void init(java.util.List<BizObject> objects, String sortColumn, String nameColumn, String valueColumn, String scriptColumn) {
		add(objects, sortColumn, new String[] { nameColumn }, valueColumn, scriptColumn, "");
	}

	/** The items of a code (CODE_LIBRARY, in use, by SortNo): item name, item number. */
	public void init(String codeNo) throws JBOException {
		add(com.velvora.are.jbo.JBOFactory.createBizObjectQuery("jbo.sys.CODE_LIBRARY", "CodeNo=:CodeNo order by SortNo").setParameter("CodeNo", codeNo)
				.getResultList(false), "SortNo", new String[] { "ItemName" }, "ItemNo", "", "IsInUse");
	}

	private void add(java.util.List<BizObject> objects, String sortColumn, String[] nameParts, String valueColumn, String scriptColumn, String inUseColumn) {
		for (BizObject bo : objects) {
			if (!inUseColumn.isEmpty() && bo.getAttribute(inUseColumn) != null && "2".equals(bo.getString(inUseColumn))) continue;
			String sortNo = bo.getString(sortColumn);
			if (sortNo == null) sortNo = "";
			String parent = "root";
			for (Map<String, Object> i : items) {
				String id = (String) i.get("id");
				if (sortNo.startsWith(id) && !sortNo.equals(id) && (parent.equals("root") || id.length() > parent.length())) parent = id;
			}
			StringBuilder name = new StringBuilder();
			for (String n : nameParts) {
				String col = n.startsWith("O.") ? n.substring(2) : n;
				name.append(n.startsWith("O.") || nameParts.length == 1 ? String.valueOf(bo.getString(col)) : n);
			}
			add(sortNo, parent, name.toString(), bo.getString(valueColumn), scriptColumn.isEmpty() ? "" : bo.getString(scriptColumn), items.size(), "page");
		}
		packUpItems();
	}

	/** Items having children become folders. */
	public void packUpItems() {
		for (Map<String, Object> i : items)
			for (Map<String, Object> c : items)
				if (i.get("id").equals(c.get("parent"))) i.put("type", "folder");
	}

	public Json getTreeModel() {
		Json j = Json.createArray();
		for (Map<String, Object> i : items) j.putElement(i);
		return j;
	}
}
