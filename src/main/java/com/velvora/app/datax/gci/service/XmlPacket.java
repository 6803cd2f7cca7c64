/*
 * Holds a message as named sections plus the header values FUNNAM, LGNNAM, RETCOD and ERRMSG. Each
 * section is a list of string maps, kept in the order they arrive. valueOf fills a packet by
 * parsing with SaxHandler, which calls putProperty once per section. toXmlString writes the
 * sections back as a GZELINK document, placing TRANS_SUM and TRANS_DETAIL last and inside BODY.
 */
package com.velvora.app.datax.gci.service;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * xml报文
 * 容器
 *
 */
public class XmlPacket{
	/**
	 * 记录每个section
	 */
	protected Map data;
	
	/**
	 * 函数名
	 */
	protected String FUNNAM;
	
	protected final String DATTYP=  "2";

	/**
	 * 返回代码
	 */
	protected String RETCOD;
	
	/**
	 * 信息
	 */	
	protected String ERRMSG;
	
	/**
	 * 登录名
	 */
	protected String LGNNAM;
	
	public XmlPacket()
	{
		// data maps each section name to a Vector of Maps; as a Hashtable, its key iteration order
		// is not insertion order.
		this.data=new Properties();
	}
	
	public XmlPacket(String FUNNAM){
		this.FUNNAM=FUNNAM;
		this.data=new Properties();
	}
	
	public XmlPacket(String FUNNAM,String LGNNAM){
		this.FUNNAM=FUNNAM;
		this.LGNNAM=LGNNAM;
		this.data=new Properties();
	}
	
	/**
	 * 取得函数名
	 * @return String 函数名
	 */
	public String getFUNNAM() {
		return FUNNAM;
	}
	/**
	 * 设置函数名
	 * @param FUNNAM String 函数名
	 */	
	public void setFUNNAM(String FUNNAM) {
		this.FUNNAM = FUNNAM;
	}
	
	/**
	 * 取得登录名
	 * @return
	 */
	public String getLGNNAM() {
		return LGNNAM;
	}

	/**
	 * 设置登录名
	 * @param LGNNAM
	 */
	public void setLGNNAM(String LGNNAM) {
		this.LGNNAM = LGNNAM;
	}
	
	/**
	 * 获取返回结果代码
	 * @return String 结果代码
	 */
	public String getRETCOD() {
		return RETCOD;
	}
	/**
	 * 设置结果代码
	 * @param RETCOD String 结果代码
	 */
	public void setRETCOD(String RETCOD) {
		this.RETCOD = RETCOD;
	}
	/**
	 * 获取错误信息
	 * @return String errmsg
	 */
	public String getERRMSG() {
		return ERRMSG;
	}
	/**
	 * 设置错误信息
	 * @param ERRMSG String errmsg
	 */
	public void setERRMSG(String ERRMSG) {
		this.ERRMSG = ERRMSG;
	}
	
	/**
	 * 发生错误
	 * @return true 发生错误
	 * 		   false 业务正常	
	 */
	public boolean isError()
	{
		// Only the exact code "0" counts as success; RETCOD must be non-null here, as it is after
		// parsing a reply whose INFO carries RETCOD.
		if (this.RETCOD.equals("0"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * 按节点名追加一组数据
	 * @param namesection String 节点名称
	 * @param info Map 节点内容
	 */		
	public void putProperty(String namesection,Map info){
		
		// A repeated section name appends to the existing Vector, so records keep the order they
		// were added in, with index 0 the first.
		if (this.data.containsKey(namesection)){
			Vector Vec=(Vector)this.data.get(namesection);
			Vec.add(info);
		}else{
			Vector cvec=new Vector();
			cvec.add(info);
			this.data.put(namesection,cvec);
		}
	}
	
	/**
	 * 根据section取结果值
	 * @param namesection String 节点名称
	 * @param xpos int 顺序
	 */		
	public Map getProperty(String namesection,int xpos){
		if (this.data.containsKey(namesection)){
			// Returns null when the section is absent; an xpos outside 0..size-1 throws from
			// Vector.get.
			return (Map)((Vector)this.data.get(namesection)).get(xpos);
		}else{
			return null;
		}
		
	}
	
	/**
	 * 获取指定节点的N记录
	 * @param namesection String 节点名称
	 * @return int 长度
	 */			
	public int getSectionSize(String namesection)
	{
		if(this.data.containsKey(namesection))
		{
			return ((Vector)this.data.get(namesection)).size();
		}
		return 0;
	}

	/*
	 * 生成GBK编码的GZELINK报文，TRANS_SUM和TRANS_DETAIL放在BODY节点中
	 */
	public String toXmlString()
	{
		// The declaration names GBK, but the result is a Java string, so the caller has to encode
		// it as GBK for the bytes to match the declaration.
		StringBuffer xmlpacket = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		int len = data.size();
		String ctype="null";	
		xmlpacket.append("<GZELINK>");
		for(Iterator it = bodyLastKeys().iterator() ; it.hasNext() ;)
		{
			

			String tmptyp= (String)it.next();
			
			Vector v = (Vector)data.get(tmptyp);
			for(int i=0; i<v.size(); i++)
			{
				Map xnode = (Map)v.get(i);
				Iterator itn = xnode.keySet().iterator();
				
				// ctype records that BODY is open, so BODY is opened once, before the first
				// TRANS_SUM or TRANS_DETAIL record; bodyLastKeys ensures no other section comes
				// after it.
				if((tmptyp.equals("TRANS_SUM")||tmptyp.equals("TRANS_DETAIL"))&&!ctype.equals("<BODY>")){	
				
					xmlpacket.append("<BODY>");
				   ctype="<BODY>";
				  }
				
				 // Each TRANS_DETAIL record gets its own TRANS_DETAILS wrapper. With one TRANS_SUM
				 // and two details, the output is BODY, TRANS_SUM, two TRANS_DETAILS each holding
				 // one TRANS_DETAIL, then /BODY.
				 if(tmptyp.equals("TRANS_DETAIL")){	
					
					xmlpacket.append("<TRANS_DETAILS>");	
				  }
				
				
				xmlpacket.append("<"+tmptyp+">");
				
				while(itn.hasNext()){
					String key = (String)itn.next();
					String value = (String)xnode.get(key);
					xmlpacket.append("<"+key+">");
					xmlpacket.append(escapeXml(value));
					xmlpacket.append("</"+key+">");
				}
				xmlpacket.append("</"+tmptyp+">");
				
				// Without details, BODY closes right after the last TRANS_SUM record; with
				// details, it closes after the loop.
				if ((tmptyp.equals("TRANS_SUM"))&&i==v.size()-1&&getSectionSize("TRANS_DETAIL")==0){
				  xmlpacket.append("</BODY>");	
				}
				
				if ((tmptyp.equals("TRANS_DETAIL"))){	
					
					xmlpacket.append("</TRANS_DETAILS>");	
				}
			
			}
		}
		if (ctype.equals("<BODY>")&&getSectionSize("TRANS_DETAIL")>0){
			xmlpacket.append("</BODY>");
		}
		xmlpacket.append("</GZELINK>");
		
		return xmlpacket.toString();
	}
	
	/*
	 * 转义节点文本中的XML特殊字符
	 */
	private static String escapeXml(String value)
	{
		// Only &, < and > are escaped, which covers element text; keys are written unescaped, so
		// section and field names must already be valid XML names.
		if (value == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/*
	 * 节点名列表，TRANS_SUM和TRANS_DETAIL排在最后
	 */
	private List bodyLastKeys()
	{
		// Other section names keep the map's iteration order; TRANS_SUM and then TRANS_DETAIL are
		// appended at the end when present.
		List keys = new ArrayList();
		for (Iterator it = data.keySet().iterator(); it.hasNext();)
		{
			Object k = it.next();
			if (!"TRANS_SUM".equals(k) && !"TRANS_DETAIL".equals(k))
			{
				keys.add(k);
			}
		}
		if (data.containsKey("TRANS_SUM")) keys.add("TRANS_SUM");
		if (data.containsKey("TRANS_DETAIL")) keys.add("TRANS_DETAIL");
		return keys;
	}
	
	/**
	 * xml到对象
	 * @param xmlString String xml输入
	 * @return XmlPacket 对象
	 */
	public static XmlPacket valueOf(String xmlString)throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// The string becomes GBK bytes, so its XML declaration should name GBK or a compatible
			// encoding for non-ASCII text to decode correctly.
			ByteArrayInputStream in = new ByteArrayInputStream(xmlString.getBytes("GBK"));
			XmlPacket xmlPacket = new XmlPacket();
			saxParser.parse(in, new SaxHandler(xmlPacket));
			
			in.close();
			return xmlPacket;
		} catch (Exception e) {
			e.printStackTrace();
			
			throw new Exception(e);
		}
	}
}
