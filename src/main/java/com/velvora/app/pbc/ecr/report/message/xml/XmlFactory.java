/*
 * Hands out DOM DocumentBuilders from a single shared factory that is created on first use, drops
 * comments and does not load external entities.
 */
package com.velvora.app.pbc.ecr.report.message.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XmlFactory {
	private static DocumentBuilderFactory xmlfactory = null;
	
	private static boolean isInit = false; 
	
	/**
	 * synchronized stops the one-time setup from running twice at once; each call still returns a
	 * new builder.
	 */
	public static synchronized DocumentBuilder newDocumentBuilder() throws ParserConfigurationException{
		
		// isInit becomes true only after every setting succeeds, so if setFeature throws, the next
		// call runs the setup again.
		if(!isInit){
			xmlfactory = DocumentBuilderFactory.newInstance();
			xmlfactory.setIgnoringComments(true);//忽略注释
			// Whitespace-only element content is dropped only when the parser validates against a
			// DTD.
			xmlfactory.setIgnoringElementContentWhitespace(true);//忽略空格、缩进
			// 不解析外部实体
			xmlfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlfactory.setXIncludeAware(false);
			xmlfactory.setExpandEntityReferences(false);
			isInit=true;
		}
		
		return xmlfactory.newDocumentBuilder();
	}
	
	
}
