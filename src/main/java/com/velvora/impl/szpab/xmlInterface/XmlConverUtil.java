/*
 * Converts between XmlObject trees and XML text with dom4j. objectToXml creates an empty document
 * and lets addElement recurse from the root object, attaching each child under its parent's
 * element; doc2String then pretty-prints the result as UTF-8. xmlToObject parses text with
 * external entities disabled, names a new XmlObject after the root element, and getNextNode walks
 * the elements recursively, copying non-empty attributes and recording each node's parent name.
 * Element text is neither read nor written in either direction; only names, attributes and nesting
 * are carried.
 */
package com.velvora.impl.szpab.xmlInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultAttribute;

public class XmlConverUtil
{
	/**
	 * 根据xmlobject对象获取一个xml格式字符串
	 * 
	 * @param xmlObject
	 * @throws Exception
	 */
	public String objectToXml(XmlObject xmlObject) throws Exception
	{
		String xmlStr = "";
		// 构造一个Document对象
		Document doc = DocumentHelper.createDocument();
		// 设置根子节点
		addElement(xmlObject, doc);
		
		xmlStr = doc2String(doc);
		
		return xmlStr;
	}

	/**
	 * 根据xmlStr字符串生成xmlobject对象
	 * 
	 * @param xmlStr
	 * @throws Exception
	 */
	public XmlObject xmlToObject(String xmlStr) throws Exception
	{
		// 生成document，禁止解析外部实体
		SAXReader reader = new SAXReader();
		// Turning off external general and parameter entities keeps the parser from resolving
		// entity references to outside resources.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = reader.read(new StringReader(xmlStr));
		//获取document的一级节点
		Element rootElement = document.getRootElement(); 
		// 以一级节点的名称创建XmlObject对象
		XmlObject xmlObject = new XmlObject(rootElement.getName()); 
		//调用递归方法，将节点写入xmlObject对象
		getNextNode(document, rootElement, xmlObject);
		
		return xmlObject;
	}

	/**
	 * 将XmlObject对象转xml字符串的递归方法
	 * 
	 * @param son
	 * @param doc
	 */
	public void addElement(XmlObject son, Object doc)
	{
		// 生成节点
		Element element = null;
		// 判断 doc 类型
		if (doc instanceof Document)
		{
			//若doc类型为Document，生成一级节点
			element = ((Document) doc).addElement(son.getNodeName());
		}else
		{
			//若doc类型为Element，生成子节点
			element = ((Element) doc).addElement(son.getNodeName());
		}
		// 取出xmlObject的全部属性
		HashMap map = son.getAttributes();

		// 将map 的key 和 value 放入 element 的属性中
		for (Object o : map.keySet())
		{
			// A null value becomes the string "null" through String.valueOf and is still written;
			// only null keys and empty strings are skipped.
			if (o != null && !"".equals(String.valueOf(map.get(o))))
			{
				element.addAttribute(String.valueOf(o), String.valueOf(map.get(o)));
			}
		}
		//遍历son的子节点，分别执行 addElement方法
		for (XmlObject son1 : son.getChildNodes())
		{
			// Recursion depth equals the depth of the XmlObject tree.
			addElement(son1, element);
		}
	}

	/**
	 * 将xml字符串转xmlobject对象的递归方法
	 * 
	 * @param doc 父节点或document
	 * @param node 当前节点
	 * @param xmlObject 当前节点对应的xmlObject对象
	 */
	@SuppressWarnings("unchecked")
	private static void getNextNode(Object doc, Element node, XmlObject xmlObject) throws Exception
	{
		// 取得某节点下的所有子节点
		List<Element> listElement = null;
		// 判断 **document** 的类型
		try
		{
			// Only non-root calls receive an Element here, so only they set a parent name.
			if (doc instanceof Element)
			{
				//若doc类型为element，将doc的名字传递给xmlObject的ParentNodeName属性
				xmlObject.setParentNodeName(((Element) doc).getName());
			}
			//获取node节点下所有属性
			List attList = node.attributes();
			for(int i=0;i<attList.size();i++){
				DefaultAttribute att=(DefaultAttribute) attList.get(i);
				// Empty attributes are dropped, matching how addElement writes them.
				if(!"".equals(att.getValue())){ 
					xmlObject.addAttribute(att.getName(), att.getValue());
				}
			}
			//取得node下的子节点，并遍历
			listElement = node.elements();			
			for (Element element : listElement)
			{
				//为每个子节点新建xmlObject对象，调用XmlObject构造器，将nodeName属性赋值为element.getName()
				XmlObject nodeObject = new XmlObject(element.getName());
				//将每个xmlObject对象，作为xmlObject的子节点传进父节点中
				xmlObject.addNode(nodeObject);
				//递归处理每个子节点
				getNextNode(node, element, nodeObject);				
			}
		}catch(Exception e){
			e.printStackTrace();
			// Each enclosing level wraps the message again, so it lists ancestor node names before
			// the innermost failing node, and the stack is printed at every level.
			throw new Exception(node.getName()+"节点处理失败，失败原因："+e.getMessage());
		}
	}
	
	/**
	  * method:doc2String 方法<br>
	  * description: 对象转xml字符串<br>
	  * @param doc
	  * @return
	  * @throws Exception
	  */
	public static String doc2String(Document doc) throws Exception
	{
		String s = "";
		ByteArrayOutputStream bos = null;
		XMLWriter xmlWriter = null;
		try
		{
			//新建流对象
			bos = new ByteArrayOutputStream();
			//创建输出格式对象
			OutputFormat format = OutputFormat.createPrettyPrint();
			//设置编码
			format.setEncoding("UTF-8");
			//设置流对象和格式对象
			xmlWriter = new XMLWriter(bos, format);
			//写入doc
			xmlWriter.write(doc);
			//获取输出结果
			s = bos.toString("UTF-8");
			return s;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The thrown exception carries only this fixed message; the cause's details are only
			// printed.
			throw new Exception("Document对象转换XML文档失败");
		}
		finally
		{
			try
			{
				// Close errors are printed and ignored, so they never replace the result or the
				// earlier exception.
				bos.close();
				xmlWriter.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
