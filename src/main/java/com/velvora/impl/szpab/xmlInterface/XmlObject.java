/*
 * A plain in-memory XML node: a name, an attribute map and an ordered list of child nodes, filled
 * through addAttribute and addNode and turned into text by XmlConverUtil. toString delegates to
 * that converter and falls back to a fixed error message when conversion throws. main builds a
 * small school, class and student tree and round-trips it through text and back.
 */
package com.velvora.impl.szpab.xmlInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @comment xml对象
 *
 */

public class XmlObject {

	//节点名称
	public String NodeName = "";
	//父节点名称
	public String ParentNodeName = "";
	//节点所属属性
	public HashMap<String, Object> Attributes = new HashMap<String, Object>();
	//子节点信息
	public ArrayList<XmlObject> ChildNodes = new ArrayList<XmlObject>();

	/**
	 * @构造函数
	 * @param nodeName:节点名称
	 */
	public XmlObject(String nodeName) {
		this.NodeName = nodeName;
	}

	public static void main(String[] args) throws Exception {
		
		XmlObject schoolNode = new XmlObject("SCHOOL");
		schoolNode.addAttribute("SCHOOLNAME", "开阳一小");
		schoolNode.addAttribute("CLASSNUM", "100");
		
		XmlObject classNode = new XmlObject("CLASS");
		classNode.addAttribute("CLASSNAME", "高三一班");
		classNode.addAttribute("STUDENTNUM", "100");
		schoolNode.addNode(classNode);
		
		//张三
		XmlObject studentNode1 = new XmlObject("STUDENT");
		studentNode1.addAttribute("NAME", "张三");
		studentNode1.addAttribute("AGE", "18");
		XmlObject school = new XmlObject("SCHOOL1");
		studentNode1.addNode(school);
		classNode.addNode(studentNode1);
		
		//李四
		XmlObject studentNode2 = new XmlObject("STUDENT");
		studentNode2.addAttribute("NAME", "李四");
		studentNode2.addAttribute("AGE", "19");
		classNode.addNode(studentNode2);
		
		XmlConverUtil xmlUtil = new XmlConverUtil();
		
		//xml对象转换成文本字符串
		String xml = xmlUtil.objectToXml(schoolNode);
		System.out.println(xml);
		
		//字符串转换成xml对象
		XmlObject xmlObject = xmlUtil.xmlToObject(xml);
		System.out.println(xmlObject);
	}
	
	public void addAttribute(String attrName,String attrValue) {
		// A repeated name overwrites the earlier value; the map holds Object values although this
		// method only stores strings.
		this.Attributes.put(attrName, attrValue);
	}
	
	public Object getAttribute(String attrName) {
		// Returns null for a name that was never added.
		return this.Attributes.get(attrName);
	}
	
	public void addNode(XmlObject node) {
		// Children keep insertion order; the child's ParentNodeName is not set here.
		this.ChildNodes.add(node);
	}

	public String getNodeName() {
		return NodeName;
	}

	public void setNodeName(String nodeName) {
		NodeName = nodeName;
	}

	public HashMap<String, Object> getAttributes() {
		return Attributes;
	}

	public void setAttributes(HashMap<String, Object> attributes) {
		this.Attributes = attributes;
	}

	public ArrayList<XmlObject> getChildNodes() {
		return ChildNodes;
	}

	public void setChildNodes(ArrayList<XmlObject> childNodes) {
		ChildNodes = childNodes;
	}

	
	public String getParentNodeName() {
		return ParentNodeName;
	}

	public void setParentNodeName(String parentNodeName) {
		ParentNodeName = parentNodeName;
	}

	@Override
	public String toString() {
		// Returned when conversion throws, so callers get this text after the stack trace is
		// printed instead of an exception.
		String xmlString = "对象转换为XML文本失败！";
		try{
			xmlString = new XmlConverUtil().objectToXml(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		return xmlString;
	}
	
}
