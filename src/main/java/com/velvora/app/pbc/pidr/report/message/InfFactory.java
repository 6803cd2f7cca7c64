/*
 * Loads the message head and the record templates once, when the class loads, from the XML file
 * named by the pidr_etc property, into a shared FormManager. newHead and newInf return serialized
 * copies of those templates, so callers can fill them without touching the shared originals. Both
 * methods are synchronized. A failure while loading is only logged, so the class still loads,
 * holding whatever was read before the error.
 */
package com.velvora.app.pbc.pidr.report.message;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Form;
import com.velvora.app.pbc.pidr.report.message.form.FormManager;
import com.velvora.app.pbc.pidr.report.message.form.Head;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.field.HeadField;
import com.velvora.app.pbc.pidr.report.message.xml.XmlFactory;
import com.velvora.app.pbc.pidr.report.tools.ObjectCopy;
import com.velvora.are.ARE;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InfFactory {
	private static FormManager manager=new FormManager();
	/**
	 * Static fields are set in textual order, so manager and etcPath exist when the static block
	 * below calls init.
	 */
	private  static String etcPath=ARE.getProperty("pidr_etc"); //模板配置文件路径
	
	//静态调用初始化配置模板方法
	static{
		init();		
	}
	
	/**
	 * 获取报文头的原型拷贝
	 * @return Head 报文头
	 */
	public static synchronized Head newHead() throws Exception{
		// Any failure while copying is logged and rethrown unchanged.
		try{
		    return (Head)ObjectCopy.copyImplSerializable(manager.getHead());
		}catch(Exception ex){
			ARE.getLog().error("获取报文头的原型拷贝出现错误，请查看...",ex);
			throw ex;
		}
	}
	/**
	 * 获取信息记录模板的原型拷贝
	 * @param code 信息记录类型代码
	 * @return Inf 信息记录模板
	 */
	public static synchronized Inf newInf(String code) throws Exception{
		// Unknown codes fail here with a PIDRException naming the code, before any copy is
		// attempted.
		if(!manager.contains(code)){
			throw new PIDRException("信息记录类型代码："+code+"不存在！");
		};
		try{
			return (Inf)ObjectCopy.copyImplSerializable(manager.getInf(code));
		}catch(Exception ex){
			ARE.getLog().error("获取信息记录模板的原型拷贝出现错误，请查看...",ex);
			throw ex;
		}
	}
	/**
	 * 模板配置初始化
	 */
	private static void init(){
		// Only direct children of the root are looked at, and any element other than head or infs
		// is skipped.
		try{
			DocumentBuilder db=XmlFactory.newDocumentBuilder();
			Document doc=db.parse(new File(etcPath));
			Element root=doc.getDocumentElement();
			NodeList nodes=root.getChildNodes();
			for(int i=0;i<nodes.getLength();i++){
				Node node=nodes.item(i);
				String name=node.getNodeName();
				// Builds one HeadField per field child from its attributes. Unrecognised
				// attributes and non-field children are ignored.
				if("head".equals(name)){
					Head head=new Head();
					HeadField hField=null;
					NodeList hNodes=node.getChildNodes();
					for(int j=0;j<hNodes.getLength();j++){
						node=hNodes.item(j);
						if("field".equals(node.getNodeName())){
							hField=new HeadField();
							NamedNodeMap attrs=node.getAttributes();
							for(int k=0;k<attrs.getLength();k++){
								node=attrs.item(k);
								name=node.getNodeName();
								if("name".equals(name)){
									hField.setName(node.getNodeValue());
								}else if("describe".equals(name)){
									hField.setDescribe(node.getNodeValue());
								}else if("startPosition".equals(name)){
									hField.setStartPosition(node.getNodeValue());
								}else if("endPosition".equals(name)){
									hField.setEndPosition(node.getNodeValue());
								}else if("source".equals(name)){
									hField.setSource(node.getNodeValue());
								}else if("value".equals(name)){
									hField.setValue(node.getNodeValue());
								}
							}
							head.addField(hField);
						}
					}
					manager.setHead(head);
				} else if("infs".equals(name)){
					NodeList iNodes=node.getChildNodes();
					for(int j=0;j<iNodes.getLength();j++){
						node=iNodes.item(j);
						if("inf".equals(node.getNodeName())){
							Form inf=new Form();
							NamedNodeMap attrs=node.getAttributes();
							for(int k=0;k<attrs.getLength();k++){
								node=attrs.item(k);
								name=node.getNodeName();
								if("code".equals(name)){
									inf.setCode(node.getNodeValue());
								}else if("name".equals(name)){
									inf.setName(node.getNodeValue());
								}else if("type".equals(name)){
									inf.setType(node.getNodeValue());
								}else if("describe".equals(name)){
									inf.setDescribe(node.getNodeValue());
								}else if("config".equals(name)){
									inf.setConfig(node.getNodeValue());
								}
							}
							manager.addForm(inf);
						}
					}
				}
			}
		}catch(Exception ex){
			// Not rethrown, so a bad or missing file leaves templates unregistered.
			ARE.getLog().error("模板配置初始化出现错误，请查看...",ex);
		}
	}
}
