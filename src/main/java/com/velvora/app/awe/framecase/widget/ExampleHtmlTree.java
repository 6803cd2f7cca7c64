/*
 * Holds a JSON tree description and writes it to the log instead of storing it. setData must be
 * called before saveTree or deleteStory. saveTree parses the JSON as an ObjectTree and logs its
 * name. deleteStory parses it as one TreeStory and logs its text. Both then walk the child stories
 * depth-first through showStorys.
 */
package com.velvora.app.awe.framecase.widget;

import com.velvora.are.ARE;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.ui.widget.ObjectTree;
import com.velvora.awe.ui.widget.TreeStory;

import java.util.ArrayList;

public class ExampleHtmlTree{
	/**
	 * 数据结构的Json如下：
	 * <code>
	 * {
	 * 	code : '根节点的code',
	 *  text : '根节点的名称',
	 *  storys :[
	 *   {
	 *    code : '节点的code',
	 *    text : '节点的名称',
	 *    storys : [
	 *     {
	 *     	....
	 *     },
	 *     {
	 *     	....
	 *     }
	 *    ]
	 *   },
	 *   {
	 *   	....
	 *   }
	 *  ]
	 * }
	 * 
	 * 
	 * </code>
	 */
	private Json data;
	public void setData(Json j){
		data = j;
	}
	/**
	 * 保存树（在后台输出）
	 */
	public String saveTree(){
		ObjectTree ot = ObjectTree.parse(data);
		ARE.getLog(getClass()).info(ot.getName());
		// Top-level stories start at depth 0, so they get no tab entries, while deleteStory starts
		// its children at depth 1.
		showStorys(ot.getStorys(),0);
		return "树结构数据打印在后台";
	}
	/**
	 * 删除节点（在后台输出节点数据）
	 */
	public String deleteStory(){
		TreeStory cur = TreeStory.parse(data);
		ARE.getLog(getClass()).info(cur.getText());
		showStorys(cur.getStorys(),1);
		return "节点数据打印在后台";
	}
	/**
	 * Logs leave tab entries, each as its own log line, before each node's text, then recurses
	 * with leave + 1. For example, a grandchild under deleteStory is preceded by two tab entries.
	 */
	private void showStorys(ArrayList<TreeStory> arr,int leave ){
		for(TreeStory s : arr){
			for(int i = 0; i < leave; i++){
				ARE.getLog(getClass()).info("\t");
			}
			ARE.getLog(getClass()).info(s.getText());
			showStorys(s.getStorys(), leave + 1);
		}
	}
	
	
}
