/*
 * Manual checks of reply parsing against a sample GBK reply. main cuts the ERR_MSG text out of
 * that sample with plain string indexing. xmlElements prints the root name and its children. parse
 * turns each child of the root into a map from its own child element names to their text.
 */
package com.velvora.app.datax.gci.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class Test {
	public static void main(String args[]) throws Exception{
		
		 String xmlString = "<?xml version=\"1.0\" encoding=\"GBK\"?><GZELINK><INFO><TRX_CODE>100001</TRX_CODE><VERSION>04</VERSION><DATA_TYPE></DATA_TYPE><REQ_SN>20130112212144611124</REQ_SN><RET_CODE>0000</RET_CODE><ERR_MSG>系统接收成功</ERR_MSG><SIGNED_MSG>96c95032e96ff0e31136d5ad43edb937b1188bed44a4657d59781005e0914622a4127acdfdb75ac172f5835d31092d9384afc203d814f6fa0f2656d3389bdb991b44d83044161bcc3a61507c713c1a51011d9798ef144716a4ae0a9030d0ce5ccf92c00b827d94307bc0e2224990c97a45eb13e9cf393983538660fd98233bb8</SIGNED_MSG></INFO><BODY><RET_DETAILS><RET_DETAIL><SN>000001</SN><RET_CODE>0000</RET_CODE></RET_DETAIL></RET_DETAILS></BODY></GZELINK>";
		
		 new Test();
		 
		 String key = "ERR_MSG";
		 // The start is the index of the first ERR_MSG plus its length plus one, which skips the
		 // tag name and the closing angle bracket. The end is the last closing tag, so
		 // "<ERR_MSG>abc</ERR_MSG>" gives abc.
		 String value = xmlString.substring(xmlString.indexOf(key)+(key.length()+1),xmlString.lastIndexOf("</"+key+">"));
		 System.out.println(value);
	}
	
	public List xmlElements(String xmlString){ 
			StringReader read = new StringReader(xmlString); 
			InputSource source = new InputSource(read); 
			SAXBuilder sb = new SAXBuilder(); 
			try { 
				Document doc = sb.build(source);
				Element xmlHead = doc.getRootElement();
				
				//GZELINK
				System.out.println(xmlHead.getName());
				List linkList = xmlHead.getChildren();
				for(int i=0;i<linkList.size();i++){
					System.out.println(linkList.get(i));
				}
				
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
			// Returns null in every case; its only output goes to standard output.
			return null; 
		} 
	 
	@SuppressWarnings("unchecked")
	public static List parse(String xmlString){ 
		StringReader read = new StringReader(xmlString); 
		InputSource source = new InputSource(read); 
		SAXBuilder sb = new SAXBuilder(); 
		List list = null;
		try { 
			Document doc = sb.build(source); 
			Element root = doc.getRootElement();
		
			list = new ArrayList();

			List detailList = root.getChildren();
			Map resultmap = null;
			for(int i=0;i<detailList.size();i++){
				List cdetailList = ((Element)detailList.get(i)).getChildren();
				Map realmap = new HashMap();
				Element element = null;					
				for(int j=0;j<cdetailList.size();j++){
					element = (Element)cdetailList.get(j);
					// getText returns only direct text, so a nested element such as RET_DETAILS
					// maps to an empty string.
					realmap.put(element.getName(), element.getText());
					
				}
					
				// Root children without child elements are skipped. In the sample reply, INFO
				// gives a map of seven fields and BODY gives a single entry.
				if(realmap.size()>0){
					list.add(realmap);
				}
			
			}
			
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		// If the build throws, list was never assigned and null is returned.
		return list; 
	} 
}
