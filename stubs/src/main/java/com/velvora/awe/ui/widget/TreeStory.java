/* Stand-in for the platform's tree node (com.velvora.awe.ui.widget.TreeStory): a node posted by the tree widget, {code, text, storys: [...]}. */
package com.velvora.awe.ui.widget;

import java.util.ArrayList;

import com.velvora.are.lang.json.Json;

public class TreeStory implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String text;
	private final ArrayList<TreeStory> storys = new ArrayList<TreeStory>();

	public static TreeStory parse(Json data) {
		TreeStory s = new TreeStory();
		s.code = data.getString("code");
		s.text = data.getString("text");
		Json children = data.getJson("storys");
		if (children != null) for (int i = 0; i < children.size(); i++) s.storys.add(parse(children.getJson(i)));
		return s;
	}

	public String getCode() { return code; }
	public String getText() { return text; }
	public ArrayList<TreeStory> getStorys() { return storys; }
}
