/*
 * Builds one DocumentBuilderFactory on first use and shares it process-wide; it ignores comments
 * and ignorable whitespace and loads no external entities or DTDs. Each call gets a new
 * DocumentBuilder from it.
 */
package com.velvora.app.pbc.pidr.report.message.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XmlFactory {
	private static DocumentBuilderFactory xmlfactory = null;
	private static boolean isInit = false;
	/**
	 * 获取DocumentBuilder，工厂全局共用
	 * @return
	 * @throws ParserConfigurationException 
	 */
	public synchronized static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// Because the method is synchronized, setup runs only once even when callers race.
		if(!isInit){
		  xmlfactory = DocumentBuilderFactory.newInstance();
		  xmlfactory.setIgnoringComments(true);
		  xmlfactory.setIgnoringElementContentWhitespace(true);
		  //禁止加载外部实体
		  xmlfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  xmlfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  xmlfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		  xmlfactory.setExpandEntityReferences(false);
		  // isInit is set only after every setFeature call succeeds, so if the parser rejects a
		  // feature, the next call retries the whole setup.
		  isInit = true;
		}
		return xmlfactory.newDocumentBuilder();
	}
}
