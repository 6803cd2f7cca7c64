package com.velvora.bis.middle;

import com.velvora.impl.szpab.ei.EnvTools;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class BisUtil{
	private static Logger log = Logger.getLogger("REALTIME");

	/**
	 * 解析XML
	 * @param n
	 * @return
	 */
	private static Object converXML(Node n) {
        Object result = null;
        Node child = n.getFirstChild();
        HashMap<String, Object> map = new HashMap<String, Object>();
        while (child != null) {
            if (child.getNodeType() == Node.TEXT_NODE && map.isEmpty()) {
                result = child.getNodeValue();
            } 
            else if (child.getNodeType() == Node.ELEMENT_NODE) {
                Node node = child;
                if (child.getNodeName().equals(n.getNodeName())) {
                    ArrayList<Object> list = new ArrayList<Object>();
                    while (child != null) {
                        HashMap<String, Object> temp = new HashMap<String, Object>();
                        temp.put(child.getNodeName(), converXML(child));
                        list.add(temp);
                        child = child.getNextSibling();
                    }
                    return list;
                } else {
                    map.put(child.getNodeName(), converXML(node));
                    result = map;
                }
    
            }
    
            child = child.getNextSibling();
        }

        return result;
	}    

	/**
	 * 将XML String对象转换为Map对象
	 * @param xmlStr
	 * @return
	 */
	public static Map XMLStrToMap(String xmlStr) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
            Document doc = org.apache.axis.utils.XMLUtils.newDocument(bais);
            bais.close();
            Node child = doc.getDocumentElement().getFirstChild();
            while (child != null) {
                map.put(child.getNodeName(), converXML(child));            
                child = child.getNextSibling();
            }
    
        } catch (Exception e) {
        	log.error("XMLStrToMap异常：",e);
        }
        
        return map;
	}
	
	/**
	 * 将XML String对象转换为ArrayList对象
	 * @param xmlStr
	 * @return
	 */
	public static ArrayList XMLStrToList(String xmlStr) {

        ArrayList<Object> list = new ArrayList<Object>();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes());
            Document doc = org.apache.axis.utils.XMLUtils.newDocument(bais);
            bais.close();
            Node child = doc.getDocumentElement().getFirstChild();
            while (child != null) {
                list.add(converXML(child));
                child = child.getNextSibling();
            }
    
        } catch (Exception e) {
        	log.error("XMLStrToMap异常：",e);
        }
        
        return list;
	}
	
	/**
	 * 将Map对象转换为Node对象
	 * @param doc
	 * @param node
	 * @param m
	 */
	@SuppressWarnings({ "unchecked", "static-access" })
	private static void MapToNode(Document doc, Node node, Map m) {
		try {
    
		    for (Iterator it = m.keySet().iterator(); it.hasNext();) {
		    	String key = (String) it.next();
		    	Element lowerNode = doc.createElement(key.trim());
		        if (m.get(key) instanceof Map) { //如果是Map对象
		            MapToNode(doc, lowerNode, (Map)m.get(key));
		        } else if (m.get(key) instanceof ArrayList) { //如果是ArrayList对象
		            ListToNode(doc, lowerNode, (ArrayList)m.get(key));
		        } else if(m.get(key) instanceof String) { //如果是String对象
		            Text t = doc.createTextNode((String)m.get(key));
		            lowerNode.appendChild(t);
		        }
		        node.appendChild(lowerNode);
		    }
		} catch (Exception e) {
			log.error("MapToNode异常：",e);
		}
	}    
	
	/**
	 * 将ArrayList对象转换为Node对象
	 * @param doc
	 * @param node
	 * @param l
	 */
	@SuppressWarnings("static-access")
	private static void ListToNode(Document doc, Node node, List l) {
		try {
		    for (Iterator iter = l.iterator(); iter.hasNext();) {
		        Object element = iter.next();
		        if (element instanceof HashMap<?,?>) {
		            MapToNode(doc, node, (HashMap)element);
		        }
		    }	
		} catch (Exception e) {
			log.error("ListToNode异常：",e);
		}
	}	
	
	/**
	 * 将Map对象转换为XML对象
	 * @param rootName
	 * @param m
	 * @return
	 */
	@SuppressWarnings("static-access")
	public static String MapToXMLStr(String rootName, Map m) {
        String xmlStr = null;
		try {
		    org.apache.axis.utils.XMLUtils.newDocument();
		    Document doc = org.apache.axis.utils.XMLUtils.newDocument();
		    Element root = doc.createElement(rootName);
		    doc.appendChild(root);
		    for (Iterator it = m.keySet().iterator(); it.hasNext();) {
		        String key = (String) it.next();
		        Element child = doc.createElement(key.trim());
		
		        if (m.get(key) instanceof Map) { //如果是Map对象
		            MapToNode(doc, child, (Map)m.get(key));
		        }
		
		        if (m.get(key) instanceof ArrayList) { //如果是ArrayList对象
		            ListToNode(doc, child, (ArrayList)m.get(key));
		        }
		
		        if (m.get(key) instanceof String) { //如果是String对象
		            Text t = doc.createTextNode((String)m.get(key));
		            child.appendChild(t);
		        }
		
		        root.appendChild(child);
		
		    }
		    
		    xmlStr = org.apache.axis.utils.XMLUtils.ElementToString(doc.getDocumentElement());
		} catch (Exception e) {
			log.error("MapToXMLStr异常：",e);
		}
		return xmlStr;
	}

	/**
	 * 在某个服务器上获取Context对象
	 * @param URL
	 * @param USERNAME
	 * @param PASSWORD
	 * @return
	 */
	public static Context getContext(String URL, String USERNAME, String PASSWORD) {
		InitialContext ctx = null;
		try {
		    if (URL == null) {
		        ctx = new InitialContext();
		    } else {
		        Properties prop = new Properties();
		        prop.put(Context.INITIAL_CONTEXT_FACTORY,"weblogic.jndi.WLInitialContextFactory");
		        prop.put(Context.PROVIDER_URL, URL); // 适配器服务器IP; 
		
		        if (USERNAME != null) {
		            prop.put(Context.SECURITY_PRINCIPAL, USERNAME); //用户名
		            prop.put(Context.SECURITY_CREDENTIALS, (PASSWORD == null) ? ""
		                    : PASSWORD); //密码
		        }
		
		        ctx = new InitialContext(prop);
		    }
		} catch (Exception e) {
			log.error("获取Context错误：",e);
		}
		return ctx;
	}
	
	/**
	 * 写文件信息
	 * @param sMessage
	 * @param sFileName
	 * @param sUrl
	 */
	@SuppressWarnings("static-access")
	public static void writeFile(String sMessage,String sFileName,String sUrl){
		String  sPath = EnvTools.getProperty(sUrl);
		File fileUrl = new File(sPath);
		if(!fileUrl.exists()){
			fileUrl.mkdirs();
		}
		String sTmpUrl = sPath + "/" +sFileName + com.velvora.account.util.DateTools.getDateTime(new Date(),"yyyyMMdd")+ ".log";
		File logUrl = new File(sTmpUrl);
		try {
			if(!logUrl.exists()){
				logUrl.createNewFile();
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		
		String tab =String.valueOf ('\u0009');
		try {
			fos =new FileOutputStream(sTmpUrl, true);
			osw =new OutputStreamWriter(fos, "UTF-8");
			bw =new BufferedWriter(osw);
			bw.write("Normal:"+ tab+
					com.velvora.account.util.DateTools.getDateTime(new Date(),"yyyy-MM-dd HH:mm:ss")+
					tab+sMessage);
			bw.newLine();
			bw.close();
			osw.close();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 通过数据源lookup的名称，获取数据库连接
	 * @param sDataParam 调用数据源的名称
	 * @return
	 */	
	public static Connection getConnByName(String sDataParam){
		Connection conn = null;
		Context ctx = null;
		try {
			ctx = getContext(null,null,null);
			DataSource ds = (DataSource)ctx.lookup(sDataParam);
			conn = ds.getConnection();
			ctx.close();
			log.info("连接数据源"+sDataParam+"成功!");
		}catch (Exception e) {
			log.error("获取数据源"+sDataParam+"连接异常!", e);
			try {
				ctx.close();
			}catch (Exception ex) {
				log.error("关闭context错误:"+e);
			}
		}
		return conn;
	}
	
	
	public static void main(String[] args) {
		
		String request = "<REQUEST>"+
		"<MSG_HEAD>"+
		"<TRAN_CODE>9005</TRAN_CODE>"+
		"<PARTNER_CODE>00</PARTNER_CODE>"+
		"<TRAN_CHANNEL>TER</TRAN_CHANNEL>"+
		"<REQUEST_SERIAL>00200908020000032543</REQUEST_SERIAL>"+
		"<REQUEST_DATE>20090727</REQUEST_DATE>"+
		"<REQUEST_TIME>12:25:36</REQUEST_TIME>"+
		"<ORIGINAL_REQUEST_SERIAL/>"+
		"<FRONT_SERIAL/>"+
		"<REGION_CODE>000000</REGION_CODE>"+
		"</MSG_HEAD>"+
		"<MSG_BODY>"+
		"<MsgNo>9005</MsgNo>"+
		"<MsgID>00200908020000032543</MsgID>"+
		"<MsgRef>00200908020000032543</MsgRef>"+
		"<Test9005> "+
		"<TimeStamp>20090803152508</TimeStamp>"+
		"</Test9005>"+
		"</MSG_BODY>"+
		"</REQUEST>";
	
   Map responseMsgMap = XMLStrToMap(request);
   System.out.println(responseMsgMap);
   System.out.println("==="+MapToXMLStr("REQUEST", responseMsgMap));

		
	}

}
