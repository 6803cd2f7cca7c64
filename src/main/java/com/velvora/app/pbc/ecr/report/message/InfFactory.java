/*
 * Loads record templates once and hands out copies of them. When the class loads, its static block
 * parses the XML file named by the ecr_etc property and registers one header template and one Form
 * per inf element with the shared FormManager. newHead and newInf are synchronized and return what
 * ObjectCopy.copyImplSerializable produces from the stored template, with newInf first rejecting
 * unregistered codes. A parse failure is only logged, and newInf then rejects every code that was
 * not added before the failure.
 */
package com.velvora.app.pbc.ecr.report.message;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Form;
import com.velvora.app.pbc.ecr.report.message.form.FormManager;
import com.velvora.app.pbc.ecr.report.message.form.Head;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.field.HeadField;
import com.velvora.app.pbc.ecr.report.message.xml.XmlFactory;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.ObjectCopy;
import com.velvora.are.ARE;

import java.io.File;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 功能描述：信息记录工厂 信息记录工厂负责初始化相应的模板,并负责对模板的管理与拷贝
 * 
 */
public class InfFactory
{
	// 信息记录模板管理器
	private static FormManager manager = new FormManager();
	
	// 信息记录配置文件
	private static String etcPath = ARE.getProperty("ecr_etc");
	
	/**
	 * Static initializers run in textual order, so manager and etcPath are assigned before init
	 * reads them.
	 */
	static
	{
		// 初始化信息记录模板
		init();
	}
	
	/**
	 * 获取报文头对象拷贝
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized static Head newHead() throws Exception
	{
		try
		{
			// Passes the stored header through ObjectCopy.copyImplSerializable; any failure is
			// logged and rethrown.
			return (Head) ObjectCopy.copyImplSerializable(manager.getHead());
		}
		catch (Exception ex)
		{
			ARE.getLog().error("获取报文头的原型拷贝出现错误，请查看...", ex);
			throw ex;
		}
	}
	
	/**
	 * 获取信息记录对象拷贝
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized static Inf newInf(String code) throws Exception
	{
		// An unregistered code fails here with ECRException before any copy is attempted.
		if (!manager.contains(code))
		{
			throw new ECRException("信息记录类型代码：" + code + "不存在！");
		}
		try
		{
			return (Inf) ObjectCopy.copyImplSerializable(manager.getInf(code));
		}
		catch (Exception ex)
		{
			ARE.getLog().error("获取信息记录模板的原型拷贝出现错误，请查看...", ex);
			throw ex;
		}
	}
	
	/**
	 * 初始化配置文件
	 */
	private static void init()
	{
		Head head = null;
		NodeList headNodeList = null;
		Node headNode = null;
		Form form = null;
		HeadField headField = null;
		try
		{
			// 取得根节点的子节点
			NodeList docsNodeList = XmlFactory.newDocumentBuilder().parse(new File(etcPath))
					.getDocumentElement().getChildNodes();
			// Only child nodes whose names match the head or infs constants are handled;
			// whitespace text nodes, named #text in DOM, fall through.
			for (int i = 0; i < docsNodeList.getLength(); i++)
			{
				Node docsNode = docsNodeList.item(i);
				String docsName = docsNode.getNodeName();
				// 文件头处理
				if (Constant.DOC_HEAD.equals(docsName))
				{
					// A new Head is built for each head element and replaces the manager's header
					// once all its fields are read.
					head = new Head();
					headNodeList = docsNode.getChildNodes();
					for (int j = 0; j < headNodeList.getLength(); j++)
					{
						headNode = headNodeList.item(j);
						String headFieldName = headNode.getNodeName();
						if (Constant.DOC_HEAD_FIELD.equals(headFieldName))
						{
							headField = new HeadField();
							NamedNodeMap attrMap = headNode.getAttributes();
							// Each recognized attribute fills the matching HeadField property;
							// unrecognized attributes are ignored.
							for (int k = 0; k < attrMap.getLength(); k++)
							{
								Node attr = attrMap.item(k);
								String attrName = attr.getNodeName();
								if (Constant.DOC_HEAD_FIELD_NAME.equals(attrName))
								{
									headField.setName(attr.getNodeValue());
								}
								else if (Constant.DOC_HEAD_FIELD_DESCRIBE.equals(attrName))
								{
									headField.setDescribe(attr.getNodeValue());
								}
								else if (Constant.DOC_HEAD_FIELD_STARTPOSITION.equals(attrName))
								{
									headField.setStartPosition(attr.getNodeValue());
								}
								else if (Constant.DOC_HEAD_FIELD_ENDPOSITION.equals(attrName))
								{
									headField.setEndPosition(attr.getNodeValue());
								}
								else if (Constant.DOC_HEAD_FIELD_SOURCE.equals(attrName))
								{
									headField.setSource(attr.getNodeValue());
								}
								else if (Constant.DOC_HEAD_FIELD_VALUE.equals(attrName))
								{
									headField.setValue(attr.getNodeValue());
								}
							}
							// 保存文件头字段
							head.addField(headField);
						}
					}
					// 保存文件头
					manager.setHead(head);
				}
				else if (Constant.DOC_INFS.equals(docsName))
				{
					// 信息记录模板处理
					NodeList infsNodeList = docsNode.getChildNodes();
					for (int j = 0; j < infsNodeList.getLength(); j++)
					{
						Node infsNode = infsNodeList.item(j);
						String infsName = infsNode.getNodeName();
						if (Constant.DOC_INFS_INF.equals(infsName))
						{
							// Each inf element becomes one Form from its code, name, type,
							// describe and config attributes and is passed to addForm.
							form = new Form();
							NamedNodeMap attrMap = infsNode.getAttributes();
							for (int k = 0; k < attrMap.getLength(); k++)
							{
								Node attr = attrMap.item(k);
								String attrName = attr.getNodeName();
								if (Constant.DOC_INFS_INF_CODE.equals(attrName))
								{
									form.setCode(attr.getNodeValue());
								}
								else if (Constant.DOC_INFS_INF_NAME.equals(attrName))
								{
									form.setName(attr.getNodeValue());
								}
								else if (Constant.DOC_INFS_INF_TYPE.equals(attrName))
								{
									form.setType(attr.getNodeValue());
								}
								else if (Constant.DOC_INFS_INF_DESCRIBE.equals(attrName))
								{
									form.setDescribe(attr.getNodeValue());
								}
								else if (Constant.DOC_INFS_INF_CONFIG.equals(attrName))
								{
									form.setConfig(attr.getNodeValue());
								}
							}
							// 添加到管理器中
							manager.addForm(form);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// The error is logged but not rethrown, so the class still loads with whatever
			// templates were registered before the failure.
			ARE.getLog().error("模板配置初始化出现错误，请查看...", ex);
		}
	}
}
