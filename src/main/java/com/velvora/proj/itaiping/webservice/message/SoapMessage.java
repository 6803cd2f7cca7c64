/*
 * Parses SOAP-style XML text into a tree of messages and writes the tree back out as XML. unpack
 * turns its argument into a string, builds a JDOM document, names this message after the root
 * element and hands the root to parseElement. That method maps body and header children to nested
 * SoapMessage objects parsed in the same way, any other child that has children to a RecordMessage
 * keyed by its name attribute, and leaves to SoapField values. toString rebuilds the text with
 * each level tagged by its message id.
 */
package com.velvora.proj.itaiping.webservice.message;

import com.velvora.message.AbstractMessage;
import com.velvora.message.Field;
import com.velvora.message.FieldAttr;
import com.velvora.message.Message;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 功能：名称：解析soap协议
 */
public class SoapMessage extends AbstractMessage {

	/**
	 * 名称：打包
	 */
	public Message pack() throws Exception {

		return this;
	}

	/**
	 * 名称：解包
	 */
	public Message unpack(Object obj) throws Exception {
		// String.valueOf turns a null argument into the text null, which is then handed to the
		// parser.
		parseXml(String.valueOf(obj));

		return this;
	}

	/**
	 * 名称：將SOAP協議解析进message
	 * @param xmlMessage
	 * @throws Exception
	 */
	private void parseXml(String xmlMessage) throws Exception {
		SAXBuilder sb = new SAXBuilder();
		//禁止DOCTYPE声明，防止外部实体注入
		sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = null;
		StringReader strreader = null;
		try {
			strreader = new StringReader(xmlMessage);
			// Malformed input throws from build and propagates to the caller; the finally block
			// still closes the reader.
			doc = sb.build(strreader); //build XML
			Element root = doc.getRootElement(); //最外层标签
			this.setMessageId(root.getName());
			parseElement(root, this);
		} finally {
			if (strreader != null)
				strreader.close();
		}
	}

	/**
	 * 名称：递归解析
	 * @param ele
	 * @param msg
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private final void parseElement(Element ele, Message msg)
			throws Exception {
		List<Element> elements = ele.getChildren();
		for (int i = 0; i < elements.size(); i++) {
			Element childEle = elements.get(i);
			// Body and header are matched by exact lower-case name, so a Body element goes to the
			// record branch instead.
			if(childEle.getChildren().size()>0){ //识别BODY,HEADER以及下一层标签RECORD
				String recordName = childEle.getName();

				if("body".equals(recordName) || "header".equals(recordName)){
					Message message = new SoapMessage();
					message.setMessageId(recordName);
					// Nested SoapMessage children are parsed by this same method directly, not
					// through unpack, which expects XML text.
					parseElement(childEle, message);
					msg.setMessage(message.getMessageId(), message);
				}else{
					Message message = new RecordMessage();
					message.setMessageId(childEle.getAttributeValue("name"));
					message.unpack(childEle);
					msg.setMessage(message.getMessageId(), message);
				}
			}else{
				// Leaves at any level are stored as fields on the current message, so a leaf
				// inside header belongs to the header message, not the root.
				Field field = new SoapField(new FieldAttr(), childEle.getAttributeValue("name"),
						childEle.getAttributeValue("value"));
				msg.setField(field.getName(), field);
			}
		}
	}

	/**
	 * 名称：处理message对象，生成字符串
	 */
	@SuppressWarnings("unchecked")
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		// For a root named envelope holding a header with one leaf, the output is
		// <envelope><header><Field .../></header></envelope>; a message's own fields come before
		// its child messages.
		sbuff.append(new StringBuilder("<").append(this.getMessageId()).append(">").toString());

		for(Iterator<String> iter = this.getChildField().keySet().iterator(); iter.hasNext();){
			String key = iter.next();
			sbuff.append(this.getChildField().get(key));
		}
		for(Iterator<String> iter = this.getChildMessage().keySet().iterator(); iter.hasNext();){
			String key = iter.next();
			ArrayList<Message> messageList = (ArrayList<Message>) this.getChildMessage().get(key);
			for(int i = 0; i < messageList.size(); i++){
				sbuff.append(messageList.get(i));
			}
		}
		sbuff.append(new StringBuilder("</").append(this.getMessageId()).append(">").toString());

		return sbuff.toString();
	}
}
