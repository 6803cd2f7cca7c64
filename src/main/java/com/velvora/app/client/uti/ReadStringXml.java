/*
 * Parses XML reply messages with dom4j through parseText, a reader that skips external entities
 * and DTDs, and either prints selected nodes or collects configured fields into a map.
 * readStringXmlOut is the path used by sendServer: for each configured output parameter it walks
 * root, then second-tab elements, then third-tab elements, and stores the trimmed text of the
 * child named by the field name. Parse errors and other exceptions are printed and swallowed, so
 * callers get whatever was collected, possibly an empty map. The other two methods only print
 * values.
 */
package com.velvora.app.client.uti;

import com.velvora.app.client.support.CommonOutput;
import com.velvora.app.client.support.Parameter;
import com.velvora.app.client.support.Service;
import com.velvora.app.client.support.Trade;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * @说明   此类解析接口交易返回XML报文
 */
public class ReadStringXml {
	
	/**
	 * @field:readStringXml 解析报文并打印节点内容
	 * @param input 报文
	 */
	public void readStringXml(String input) {
		Document doc = null;
		Element ele,Result = null;
		try {
			doc = parseText(input);
			Element root = doc.getRootElement();
			System.out.println("根节点："+root.getName());
			// 遍历根节点的子节点
			for (Iterator i = root.elementIterator("head"); i.hasNext();) {
				ele  = (Element)i.next();
				String title = ele.elementTextTrim("title");
				System.out.println("title:"+title);
				for(Iterator m = ele.elementIterator("script"); m.hasNext();){
					// ele is reassigned to each script element; the outer loop keeps working
					// because its iterator holds its own position.
					ele  = (Element)m.next();
					String username = ele.elementTextTrim("username");
					String password = ele.elementTextTrim("password");
					System.out.println("username:"+username);
					// A present password is printed only as ******, and a missing one prints as
					// null.
					System.out.println("password:"+(password == null ? null : "******"));
				}
			}
			// 遍历根节点的子节点
			for (Iterator i = root.elementIterator("body"); i.hasNext();) {
				ele = (Element) i.next();
				String result = ele.elementTextTrim("result");
				System.out.println("result:"+result);
				for(Iterator a=ele.elementIterator("form");a.hasNext();){
					Result = (Element)a.next();
					String banlce = Result.elementTextTrim("banlce");
					String subID = Result.elementTextTrim("subID");
					System.out.println("banlce:"+banlce);
					System.out.println("subID:"+subID);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}catch(Exception e2){
			e2.printStackTrace();
		}
	}
	/**
	 * @field:readStringXmlOut 
	 * 功能：按公共输出参数和交易输出参数解析返回报文
	 * @param service 
	 * @param tradeid 
	 * @param rsp 
	 */
	public static Map readStringXmlOut(Service service,String tradeid,String rsp) {
		CommonOutput commonOutput_out = service.getCommonOutput();
		Map map = new HashMap();
		Document doc1 = null;
		try {
			// A null or empty rsp fails here; the exception is caught below and an empty map is
			// returned.
			doc1 = parseText(rsp);
			Element root = doc1.getRootElement();
			List out = commonOutput_out.getParameter();//获取公共输出参数
			// For second tab BODY, third tab FIELDS and field name acctst, the reply
			// <R><BODY><FIELDS><acctst> A1 </acctst></FIELDS></BODY></R> stores acctst="A1". Keys
			// are field names only, so the last matching element in document order wins. A missing
			// child stores null.
			for (int a = 0; a < out.size(); a++) {
				Parameter parameter = (Parameter) out.get(a);
				for (Iterator i = root.elementIterator(parameter.getSecendTab()); i.hasNext();) {
					Element Result = (Element) i.next();
					for (Iterator m = Result.elementIterator(parameter.getThirdTab()); m.hasNext();) {
						Element establishData = (Element) m.next();
						String fieldValue = establishData.elementTextTrim(parameter
								.getFmlname());
						map.put(parameter.getFmlname(), fieldValue);
					}
				}
			}
			// An unknown tradeid throws NullPointerException here; it is caught, and the map keeps
			// only the common outputs.
			List paramList = ((Trade) service.getTrades().get(tradeid)).getOutput().getParameter();
			for (int a = 0; a < paramList.size(); a++) {
				Parameter parameter = (Parameter) paramList.get(a);
				for (Iterator i = root.elementIterator(parameter.getSecendTab()); i.hasNext();) {
					Element Result = (Element) i.next();
					for (Iterator m = Result.elementIterator(parameter.getThirdTab()); m.hasNext();) {
						Element establishData = (Element) m.next();
						String fieldValue = establishData.elementTextTrim(parameter
								.getFmlname());
						// A trade field named like a common field replaces the common value
						// already in the map.
						map.put(parameter.getFmlname(), fieldValue);
					}
				}
			}			
		} catch (DocumentException e) {
			e.printStackTrace();
		}catch(Exception e2){
			e2.printStackTrace();
		}
		return map;
	}
	public static void parse(String responseXml) {
		Document doc1 = null;
		try {
			doc1 = parseText(responseXml);
			Element root = doc1.getRootElement(); // 根元素
			for(Iterator sbody = root.elementIterator("BODY");sbody.hasNext();){
			Element f1 = (Element)sbody.next();
			// This prints the acctst child of each BODY/FIELDS element; both printed values read
			// the same child.
			for(Iterator is = f1.elementIterator("FIELDS");is.hasNext();){
				Element f2 = (Element)is.next();
				String s1 = f2.elementTextTrim("acctst");
				String s2 = f2.elementTextTrim("acctst");
				System.out.println(s1+"==="+s2);
			}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	// 解析报文文本，不加载外部实体和外部DTD
	private static Document parseText(String text) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		// Turning off external general and parameter entities and loading of external DTDs means a
		// DOCTYPE that points elsewhere is not fetched. If the underlying parser lacks one of
		// these features, setFeature throws SAXException, which the callers' catch-all blocks
		// absorb.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
}
