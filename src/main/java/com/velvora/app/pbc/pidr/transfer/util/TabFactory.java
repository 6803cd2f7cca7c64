/*
 * Parses the migration-table XML file on each call and selects every tab element at any depth with
 * the XPath //tab. A failure at any step is logged and yields an empty list instead of an
 * exception, so callers can loop over the result without a null check.
 */
package com.velvora.app.pbc.pidr.transfer.util;

import com.velvora.are.ARE;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 迁移表配置：读取ARE属性tab_etc指向的配置文件，返回every tab element
 * （属性tabname、bstabname、key、describe）
 */
public class TabFactory {

	public static NodeList loadTab() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Together with the DOCTYPE ban below, a file that contains a DOCTYPE declaration
			// fails to parse and ends in the empty list.
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new File(ARE.getProperty("tab_etc")));
			XPath xp = XPathFactory.newInstance().newXPath();

			return (NodeList) xp.evaluate("//tab", doc, XPathConstants.NODESET);
		} catch (Exception e) {
			ARE.getLog().error("读取迁移表配置文件出现错误，请查看...", e);
			// The anonymous list reports length 0 and returns null for any index.
			return new org.w3c.dom.NodeList() {
				public org.w3c.dom.Node item(int index) { return null; }
				public int getLength() { return 0; }
			};
		}
	}
}
