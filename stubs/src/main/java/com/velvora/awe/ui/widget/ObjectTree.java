/* Stand-in for the platform's tree (com.velvora.awe.ui.widget.ObjectTree): a whole tree posted by the tree widget; the root's text is its name. */
package com.velvora.awe.ui.widget;

import java.util.ArrayList;

import com.velvora.are.lang.json.Json;

public class ObjectTree implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private TreeStory root;

	public static ObjectTree parse(Json data) {
		ObjectTree t = new ObjectTree();
		t.root = TreeStory.parse(data);
		return t;
	}

	public String getCode() { return root.getCode(); }
	public String getName() { return root.getText(); }
	public ArrayList<TreeStory> getStorys() { return root.getStorys(); }
}
