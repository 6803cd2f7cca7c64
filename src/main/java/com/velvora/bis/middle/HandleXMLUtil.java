/*
 * Turns XML text into nested Maps and Lists, turns such structures back into tag text, copies bean
 * fields to and from maps by reflection, and reads status fields out of parsed SOAP responses.
 * Parsing enters through convertXMLStrToMap or convertXMLStrToList and recurses in convertXML.
 * convertMap2SOAP and convertList2SOAP walk the same shape back, escaping values with
 * transXMLSpecialCharacter. soapTrade narrows a response to its fault or RESPONSE map, which
 * getHeadAndBodyMessage reduces to MSGID and MSG, while getHeadAndBody reads the full parsed map
 * instead.
 */
package com.velvora.bis.middle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.utils.XMLUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** 解析XML工具类
 *
 */
public class HandleXMLUtil {
	
	/**
	 * log4j日志工具
	 */
	private static Logger log = Logger.getLogger("REALTIME");

	/**
	 * get转大写时参数值
	 */
	private static String UPPER = "UPPER";
	
	/**
	 * get转小写时参数值
	 */
	private static String LOWER = "LOWER";
 
	/**
	 * 去掉xml中"> <"之间空格正则表达式
	 */
	private static String PATTERN = ">\\s+";

	/** 递归解析XML
	 * 
	 * @param node 节点信息
	 * @return  返回解析后的对象
	 */
	private static Object convertXML(Node node){
		// A text child (DOM type 3) makes the result its String value, and an element child (type
		// 1) becomes a Map entry converted recursively. So an empty element yields null, and when
		// text and elements are mixed, whichever kind comes last decides the result.
		Object result = null;
		Map map = new HashMap();
		Node child = node.getFirstChild();
		while(child!=null){
			if(child.getNodeType()==3){// 字符串
				result = child.getNodeValue();
			}else if(child.getNodeType()==1){// 节点对象
				// A child named like its parent starts list mode: it and every later sibling,
				// whatever their names, become single-entry maps in a list that is returned at
				// once. For example, the outer A of <A><A>x</A><A>y</A></A> gives [{A=x},{A=y}].
				if(child.getNodeName().equals(node.getNodeName())){// 同一类节点，作为list对象返回
					List list = new ArrayList();
					while(child != null){
						Map m = new HashMap();
						m.put(child.getNodeName(), convertXML(child));
						list.add(m);
						
						child = child.getNextSibling();
					}
					return list;
				}else{
					// Same-named siblings overwrite each other here, so only the last one's value
					// is kept.
					map.put(child.getNodeName(), convertXML(child));

					result = map;
				}
			}
			child=child.getNextSibling();
		}
		return result;
	}
	
	/** 将xml字符串按公共方式解析为Map(节点内不含同一类节点) Map(key,Object)
	 * 
	 * @param in xml字符串
	 * @return 返回Map集合
	 */
	public static Map convertXMLStrToMap(String in){
		// The regex strips whitespace after every '>', so indentation between tags makes no text
		// nodes; leading spaces of values go too, so <A>  x</A> becomes <A>x</A>.
		if(in != null){
			in = in.trim().replaceAll(PATTERN, ">");
		}
		Map map = new HashMap();
		ByteArrayInputStream stream = null;
		try {
			// Null input or a parse error is caught and logged, and an empty map is returned.
			stream = new ByteArrayInputStream(in.getBytes("UTF-8"));
			Document doc = XMLUtils.newDocument(stream); 
			stream.close();
			// The root tag itself is dropped and its children become the keys, so a parsed SOAP
			// envelope has soapenv:Body at the top level.
			Node node = doc.getDocumentElement();
			Node child = node.getFirstChild();
			while(child!=null){
				map.put(child.getNodeName(), convertXML(child));
				child = child.getNextSibling();
			}
		} catch (Exception e) {
			log.error("XMLStrToMap异常：", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					log.error("XMLStrToMap异常：", e);
				}
			}
		}
		
		return map;
	}
	
	/** 将xml字符串按公共方式解析为List(当前节点为同一类节点) List<Object>
	 * 
	 * @param in xml字符串
	 * @return 返回List集合
	 */
	public static ArrayList convertXMLStrToList(String in){
		if(in != null){
			in = in.trim().replaceAll(PATTERN, ">");
		}
		ArrayList list = new ArrayList();
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(in.getBytes("UTF-8"));
			Document doc = XMLUtils.newDocument(stream); 
			stream.close();
			Node node = doc.getDocumentElement();
			Node child = node.getFirstChild();
			while(child!=null){
				// Root children are kept in document order, without their tag names.
				list.add(convertXML(child));
				child = child.getNextSibling();
			}
		} catch (Exception e) {
			log.error("XMLStrToMap异常：", e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				log.error("XMLStrToMap异常：", e);
			}
		}
		
		return list;
	}
	
	/**<p>Description: 处理XML特殊字符</p>
	 * @param input Strng 需要处理的字符串
	 *
	 * @return String 处理后的字符串
	 *
	 */
	public static String transXMLSpecialCharacter(String input){
		// Existing &amp;, &lt; and &gt; are decoded before &, < and > are encoded, so already
		// escaped text is not escaped twice: a&amp;b<c becomes a&b<c, then a&amp;b&lt;c. Null and
		// empty input comes back unchanged.
		if(input!=null && !"".equals(input)){
			return input
			.replaceAll("&amp;","&")		// 替换原来的&amp;
			.replaceAll("&lt;","<")		// 替换原来的&lt;
			.replaceAll("&gt;",">")		// 替换原来的&gt;
			.replaceAll("&","&amp;")		// 替换原来的&
			.replaceAll("<","&lt;")		// 替换原来的<
			.replaceAll(">","&gt;");		// 替换原来的>
		}else{ // 返回原来的字符串
			return input;
		}
	}
	
	/**
	 * @param map 需要转换的map
	 * @return
	 */
	public static synchronized String convertMap2SOAP(Map map) {
		// Writes <key>content</key> in the map's iteration order. Maps recurse, Lists go to
		// convertList2SOAP, other values are escaped from toString(), and null values are left
		// out. Keys are written without escaping.
		StringBuffer result = new StringBuffer();
		if (!map.isEmpty()) {
			for (String key : (Set<String>) map.keySet()) {
				Object obj = map.get(key);
				if(obj instanceof Map){
					result.append("<" + key + ">").append(
							convertMap2SOAP((Map) obj)).append(
							"</" + key + ">");
				}else if (obj instanceof List) {
					result.append("<" + key + ">").append(
							convertList2SOAP((List) obj)).append(
							"</" + key + ">");
				} else if (obj != null) {
					String name = key;
					String value = transXMLSpecialCharacter(obj.toString());
					result.append("<" + name + ">")
							.append(value).append("</" + name + ">");
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * @param list 需要转换的list
	 * @return
	 */
	private static synchronized String convertList2SOAP(List list) {
		// Both builders lock on the class; that lock is reentrant, so their mutual recursion does
		// not block itself.
		StringBuffer result = new StringBuffer();
		if (!list.isEmpty()) {
			// Each element must be a Map, the shape convertXML builds in list mode, so
			// [{A=x},{A=y}] under key A becomes <A><A>x</A><A>y</A></A> again.
			for (Map m : (List<Map>) list) {
				for (String key : (Set<String>) m.keySet()) {
					Object obj = m.get(key);
					if(obj instanceof Map){
						result.append("<" + key + ">").append(
								convertMap2SOAP((Map) obj)).append(
								"</" + key + ">");
					}else if (obj instanceof List) {
						result.append("<" + key + ">").append(
								convertList2SOAP((List) obj)).append(
								"</" + key + ">");
					} else if (obj != null) {
						String name = key;
						String value = transXMLSpecialCharacter(obj.toString());
						result.append("<" + name + ">").append(
								value).append("</" + name + ">");
					}
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * @param bean 需要转换的实体bean
	 * @param flag 字段名大小写转换标识(UPPER/LOWER)
	 * @return 返回Map
	 */
	public static Map<String, Object> convertBean2Map(Object bean, String flag){
		Map<String, Object> map = new HashMap<String, Object>();    
		// Only fields declared on the bean's own class are read. Fields typed exactly List or Set
		// are skipped, but an ArrayList field is not.
		Field[] field = bean.getClass().getDeclaredFields();  
		for(int num=0;num<field.length;num++){
			String name = field[num].getName();
			// 过滤serialVersionUID标识及其集合字段
			if(name.equals("serialVersionUID") || field[num].getType()==List.class || field[num].getType()==Set.class){continue;}
			StringBuffer nameBuf = new StringBuffer();
			if(flag != null){
				// A null flag, or any flag other than UPPER or LOWER, keeps the name as declared.
				nameBuf.append(flag.equals(UPPER) ? name.toUpperCase() : flag.equals(LOWER) ? name.toLowerCase() : name);
			}else{
				nameBuf.append(name);
			}
			// 获取对应的get方法
			String getName = "get" + name.substring(0,1).toUpperCase() + name.substring(1);
			try {
				Method method = bean.getClass().getDeclaredMethod(getName, (Class<?>[])null);
				// 为空时不加到map中
				if(method.invoke(bean, (Object[])null)!=null && !"".equals(method.invoke(bean, (Object[])null).toString().trim())){
					map.put(nameBuf.toString(), method.invoke(bean, (Object[])null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}	
	
	/**
	 * @param map
	 * @param bean
	 * @return
	 */
	public static Object convertMap2Bean(Map map, Object bean) {
		// A failing key is printed and skipped, so the bean may end up only partly set. The buffer
		// is cleared after each key, so it holds just the current name.
		Iterator iter = map.keySet().iterator();
		StringBuffer nameBuf = new StringBuffer();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			nameBuf.append(name);
			try {
				bean = setBeanValuesfor(map, name, nameBuf.toString(), bean);
			} catch (Exception e) {
				e.printStackTrace();
			}
			nameBuf.delete(0, nameBuf.length());
		}
		return bean;
	}
	
	/**
	 * @param map
	 * @param name
	 * @param nameBuf
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	private static Object setBeanValuesfor(Map map, String name, String nameBuf, Object bean) throws Exception {
		// 设置对应set方法
		String setName = "set" + nameBuf.substring(0,1).toUpperCase() + nameBuf.substring(1, nameBuf.length());
		// The key must equal, case included, a field name declared on the bean's own class, and
		// the setter must take exactly that field's type.
		Field field = bean.getClass().getDeclaredField(nameBuf);
		Method method = bean.getClass().getDeclaredMethod(setName, new Class<?>[]{field.getType()});
		// 对应类型赋值
		Object[] objs = null;
		// Number, Date and BigDecimal fields need String values and throw on unparsable text;
		// boolean text other than true, in any case, gives false. For any other field type, objs
		// stays null, which invoke treats as no arguments, so the one-parameter setter call
		// throws.
		if(field.getType() == int.class || field.getType() == Integer.class){
			objs = new Integer[]{new Integer((String)map.get(name))};
		}else if(field.getType() == long.class || field.getType() == Long.class){
			objs = new Long[]{new Long((String)map.get(name))};
		}else if(field.getType() == double.class  || field.getType() == Double.class){
			objs = new Double[]{new Double((String)map.get(name))};
		}else if(field.getType() == float.class || field.getType() == Float.class){
			objs = new Float[]{new Float((String)map.get(name))};
		}else if(field.getType() == short.class || field.getType() == Short.class){
			objs = new Short[]{new Short((String)map.get(name))};
		}else if(field.getType() == byte.class || field.getType() == Byte.class){
			objs = new Byte[]{new Byte((String)map.get(name))};
		}else if(field.getType() == char.class || field.getType() == Character.class){
			objs = new Character[]{map.get(name) instanceof String ? Character.valueOf(((String)map.get(name)).charAt(0)) : (Character)map.get(name)};
		}else if(field.getType() == boolean.class || field.getType() == Boolean.class){
			objs = new Boolean[]{map.get(name) instanceof String ? Boolean.valueOf((String)map.get(name)) : (Boolean)map.get(name)};
		}else if(field.getType() == Date.class){
			// Dates are read as year, month and day digits with no separators.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			objs = new Date[]{sdf.parse((String)map.get(name))};
		}else if(field.getType() == String.class){
			objs = new String[]{(String)map.get(name)};
		}else if(field.getType() == BigDecimal.class){
			objs = new BigDecimal[]{new BigDecimal((String)map.get(name))};
		}
		// 设置对应值
		method.invoke(bean, objs);
		return bean;
	}
	
	/** 错误信息处理
	 * 
	 * @param in 
	 * @param tradeId
	 * @return
	 */
	public static synchronized Map soapTrade(String in, String tradeId) {
		// in must not be null, because indexOf runs outside any try. A normal response is narrowed
		// through soapenv:Body, ns1:tradeId and RESPONSE, stopping one level up wherever the next
		// level is missing or empty.
		Map ootMap = new HashMap();
		if ((in.indexOf("<soapenv:Fault>") < 0) && (in.indexOf("<PA_RSLT_CODE>") < 0)) {
			try {
				ootMap = convertXMLStrToMap(in);

				if ((ootMap.get("soapenv:Body") == null) || (((Map) ootMap.get("soapenv:Body")).isEmpty())) {
				} else {
					ootMap = (Map) ootMap.get("soapenv:Body");

					if ((ootMap.get("ns1:" + tradeId) == null) || (((Map) ootMap.get("ns1:" + tradeId)).isEmpty())) {
					} else {
						ootMap = (Map) ootMap.get("ns1:" + tradeId);

						if ((ootMap.get("RESPONSE") != null) && (!((Map) ootMap.get("RESPONSE")).isEmpty())) {

							ootMap = (Map) ootMap.get("RESPONSE");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(e.getMessage());
				
			}

		} else {
			// A fault returns the soapenv:Fault map, whose faultcode and faultstring
			// getHeadAndBodyMessage reads. A PA_RSLT_CODE response is returned whole.
			if (in.indexOf("<soapenv:Fault>") >= 0) {
				Map inMap = convertXMLStrToMap(in);

				if (inMap.get("soapenv:Body") == null) {
					ootMap = inMap;
				} else {
					ootMap = (Map) inMap.get("soapenv:Body");
					if (ootMap.get("soapenv:Fault") != null) {
						ootMap = (Map) ootMap.get("soapenv:Fault");
					}
				}
			} else {
				if (in.indexOf("<PA_RSLT_CODE>") >= 0) {
					ootMap = convertXMLStrToMap(in);
				} else {
					ootMap = null;
				}
			}
		}
		return ootMap;
	}
	
	/** 根据tradeId解析应答
	 * 
	 * @param oot
	 * @param tradeId
	 * @return
	 */
	public static synchronized HashMap getHeadAndBody(Map oot, String tradeId) {
		// The result always holds MSGID and MSG, both starting as empty strings.
		HashMap r = new HashMap();
		r.put("MSGID","");
		r.put("MSG","");
		
		if (oot == null) {
			return r;
		}
		
		// 处理中间件返回错误信息
		if(oot.containsKey("PA_RSLT_MESG")){
			r.put("MSGID", (String)oot.get("PA_RSLT_CODE"));
			r.put("MSG", (String)oot.get("PA_RSLT_MESG"));
			return r;
		}
		
		// Reads the full parsed map, so the body sits under soapenv:Body and the response under
		// tradeId exactly as passed. A fault counts only when its faultcode is non-empty.
		if (oot != null && oot.containsKey("soapenv:Body")) {
			Map bodyMap = (Map) oot.get("soapenv:Body");
			if (bodyMap.containsKey("soapenv:Fault")) {
				String faultCode = (String) ((Map) bodyMap.get("soapenv:Fault")).get("faultcode");
				if (faultCode != null && !"".equals(faultCode)) {
					String faultString = (String) ((Map) bodyMap.get("soapenv:Fault")).get("faultstring");
					r.put("MSGID", faultCode);
					r.put("MSG", faultString);
					return r;
				}
			}
			if (bodyMap.containsKey(tradeId)) {
				Map responseMap = (Map) bodyMap.get(tradeId);
				if (responseMap == null) {
					return r;
				}

				Map m = (Map) responseMap.get("RESPONSE");
				if (m == null) {
					return r;
				}

				Map msgb = (Map) m.get("MSG_BODY");
				if (msgb != null) {
					// STAT 01 sets MSGID 0000. putAll then copies every MSG_BODY entry, so body
					// fields named MSGID or MSG override these values.
					if("01".equals((String)msgb.get("STAT"))){
					r.put("MSGID", "0000");
					r.put("MSG", "处理成功！");
					}
					r.putAll(msgb);
				}
			}
		}
		return r;
	}
	
	/** 解析应答报文 处理错误信息
	 * 
	 * @param oot
	 * @return 
	 */
	public static synchronized HashMap getHeadAndBodyMessage(Map oot) {
		// Reads a map already narrowed by soapTrade, so fault fields and MSG_BODY are looked for
		// at the top level.
		HashMap r = new HashMap();
		r.put("MSGID","");
		r.put("MSG","");
		
		if (oot == null) {
			return r;
		}
		
		// 处理中间件返回错误信息
		if(oot.containsKey("PA_RSLT_MESG")){
			r.put("MSGID", (String)oot.get("PA_RSLT_CODE"));
			r.put("MSG", (String)oot.get("PA_RSLT_MESG"));
			return r;
		}
		
		if (oot != null && oot.containsKey("faultcode")) {
			String faultCode = (String) oot.get("faultcode");
			if (faultCode != null && !"".equals(faultCode)) {
				String faultString = (String) oot.get("faultstring");
				r.put("MSGID", faultCode);
				r.put("MSG", faultString);
				return r;
			}
		}
		
		if (oot.containsKey("MSG_BODY")) {
			Map msgb = (Map) oot.get("MSG_BODY");
			if (msgb != null) {
				// RECIEVESTATUS 0 means success and becomes MSGID itself. Any other or missing
				// value reports ERRORCODE and ERRORMSG instead.
				if("0".equals((String)msgb.get("RECIEVESTATUS"))){
					r.put("MSGID", (String)msgb.get("RECIEVESTATUS"));
					r.put("MSG", "处理成功！");
				} else {
					r.put("MSGID", (String)msgb.get("ERRORCODE"));
					r.put("MSG", (String)msgb.get("ERRORMSG"));
				}
			}
		}
		
		return r;
	}
}
