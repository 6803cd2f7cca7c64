/*
 * Loads one XML configuration file into an eagerly created singleton and exposes its sections as
 * ordered maps. The path comes from the ARE property ReportParseConfig, or else from the
 * Amar.ReportParseConfig JVM system property. buildConfig hands each named child of the root to a
 * build method. Most build methods copy Property name/value attributes into a flat map; the Table
 * and Code sections become one nested field/upon map per entry. SystemProperties entries are also
 * written into ARE's properties, and callers read the results through getProperties and the four
 * upon getters, which return the stored maps themselves.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;
import com.velvora.are.util.xml.Document;
import com.velvora.are.util.xml.Element;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在本工具下，parse.xml的内容将解析完毕，方便程序中使用
 */

public class LoadParse {

	/**
	 * Built during class initialization, so the file is read the first time any code touches
	 * LoadParse. A failure here is only printed, and getInstance still returns this object with
	 * whichever maps were filled before the error.
	 */
	private static LoadParse parseInstance = new LoadParse();

	// 系统属性，同时写入ARE属性
	private Map<String, String> SystemProperties = new LinkedHashMap<String, String>();
	/**
	 * The flat section maps are LinkedHashMaps, so iteration follows the order of Property
	 * elements in the file; a repeated name keeps its first position but takes the last value.
	 */
	private Map<String, String> IParseHTMLProperties = new LinkedHashMap<String, String>();
	private Map<String, String> EParseHTMLProperties = new LinkedHashMap<String, String>();
	private Map<String, String> IResultSetSQLProperties = new LinkedHashMap<String, String>();
	private Map<String, String> EResultSetSQLProperties = new LinkedHashMap<String, String>();
	private Map<String, String> ICommonInfo = new LinkedHashMap<String, String>();
	private Map<String, String> ECommonInfo = new LinkedHashMap<String, String>();
	//线程池基本属性
	private Map<String, String> ThreadPoolConfig = new LinkedHashMap<String, String>();
	private Map<String, String> IDBOperationConfig = new LinkedHashMap<String, String>();
	private Map<String, String> EDBOperationConfig = new LinkedHashMap<String, String>();
	//SQL拼装字段对照规则属性[table,[field,upon]]
	private Map<String, Map<String, String>> ITableUponProperties=new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> ETableUponProperties=new LinkedHashMap<String, Map<String, String>>();
	//SQL拼装代码对照规则属性[code,[field,upon]]
	private Map<String, Map<String, String>> ICodeUponProperties=new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> ECodeUponProperties=new LinkedHashMap<String, Map<String, String>>();
	// parse.xml是否已加载
	private static boolean isInit = false;

	/**
	 * The constructor never throws: a missing path or any other exception from parseXML is printed
	 * to standard error and the instance is kept.
	 */
	private LoadParse() {
		try {
			parseXML();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static LoadParse getInstance() {
		return parseInstance;
	}

	/**
	 * 
	 * 首次取得本对象的时候会执行，加载本工具方法中的parse.xml 将首先从ARE
	 * 属性里面读取配置文件路径，若未有则尝试从是否定义有启动参数中，若仍未有，则报错
	 */
	public final synchronized LoadParse parseXML() throws Exception {
		// isInit is static and its "= false" initializer comes after parseInstance in source
		// order. It therefore runs after the constructor has set the flag and resets it, so the
		// first explicit parseXML call reads the file again into the same maps. That read
		// overwrites entries with equal names and leaves the others in place; after it the flag
		// stays true and later calls just return the instance.
		if (!isInit) {
			String filePath = ARE.getProperty("ReportParseConfig");
			// Only a null or empty ARE value falls through to the system property; any other
			// string is used as the path as it is.
			if (filePath == null || "".equals(filePath)) {
				filePath = System.getProperty("Amar.ReportParseConfig");
				if (filePath == null || "".equals(filePath)) {
					ARE.getLog().error("程序未能找到[parse.xml]，程序正常退出 ...");
					// Thrown with no message, so the log line above is the only explanation a
					// caller gets.
					throw new Exception();
				}
			}

			// buildConfig catches all of its own exceptions and sets isInit itself, so the
			// assignment after it repeats that.
			buildConfig(filePath);

			isInit = true;
		}

		// While the constructor is running, parseInstance is still null, so this returns null in
		// that call; the constructor ignores the result.
		return parseInstance;
	}

	/**
	 * 通过读取XML文件的形式，初始化本对象里面的字段值
	 * 
	 * @param filePath
	 *            数据文件路径+文件名
	 */
	private void buildConfig(String filePath) {
		Document document = null;
		try {
			// An exception from opening or parsing the file, or from any build call below, skips
			// every later build call. Sections already built keep their entries and the rest stay
			// empty.
			document = new Document(new File(filePath));
			Element root = document.getRootElement();
			Element eSystemProperties = root.getChild("SystemProperties");
			Element eIParseHTMLProperties = root
					.getChild("IParseHTMLProperties");
			Element eEParseHTMLProperties = root
					.getChild("EParseHTMLProperties");
			Element iResultSetSQLProperties = root.getChild("IResultSetSQLProperties");
			Element eResultSetSQLProperties = root.getChild("EResultSetSQLProperties");
			Element iCommonInfo = root.getChild("ICommonInfo");
			Element eCommonInfo = root.getChild("ECommonInfo");			
			Element iTableUponProperties = root.getChild("ITableUponProperties");
			Element eTableUponProperties = root.getChild("ETableUponProperties");
			Element iCodeUponProperties = root.getChild("ICodeUponProperties");
			Element eCodeUponProperties = root.getChild("ECodeUponProperties");
			Element ThreadPoolConfig = root.getChild("ThreadPoolConfig");
			Element iDBOperationConfig = root.getChild("IDBOperationConfig");
			Element eDBOperationConfig = root.getChild("EDBOperationConfig");
			// SystemProperties is built first, so its values are already in ARE even if a later
			// section throws.
			buildSystemProperties(eSystemProperties);
			buildIParseHTMLProperties(eIParseHTMLProperties);
			buildEParseHTMLProperties(eEParseHTMLProperties);
			buildIResultSetSQLProperties(iResultSetSQLProperties);
			buildEResultSetSQLProperties(eResultSetSQLProperties);
			buildICommonInfo(iCommonInfo);
			buildECommonInfo(eCommonInfo);
			buildITableUponProperties(iTableUponProperties);
			buildETableUponProperties(eTableUponProperties);
			buildICodeUponProperties(iCodeUponProperties);
			buildECodeUponProperties(eCodeUponProperties);
			buildThreadPoolConfig(ThreadPoolConfig);
			buildIDBOperationConfig(iDBOperationConfig);
			buildEDBOperationConfig(eDBOperationConfig);

		} catch (Exception e) {
			e.printStackTrace();
			ARE.getLog().error("parse.xml文件读取失败，请检查配置文件");
		}
		// Set even after a logged failure, so once this has run from an explicit parseXML call, a
		// broken file is not read again.
		isInit = true;
	}
	
	//解析ThreadPoolConfig节点下的Property数据
	private void buildThreadPoolConfig(Element messageElement) { 
		// Each Property element adds one entry from its name and value attributes; for example
		// <Property name="poolSize" value="8"/> becomes poolSize=8.
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");			
			ThreadPoolConfig.put(name, value);
		}
	}
	
	//解析IDBOperationConfig节点下的Property数据
	private void buildIDBOperationConfig(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");			
			IDBOperationConfig.put(name, value);
		}
	}
	
	//解析EDBOperationConfig节点下的Property数据
	private void buildEDBOperationConfig(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");		
			EDBOperationConfig.put(name, value);
		}
	}

	// 解析SystemProperties节点下的Property数据
	private void buildSystemProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			SystemProperties.put(name, value);
			// Each pair also goes into ARE's properties, so code that reads ARE.getProperty sees
			// these values after loading.
			ARE.setProperty(name, value);
		}
	}

	// 解析IParseHTMLProperties节点下的Property数据
	private void buildIParseHTMLProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			IParseHTMLProperties.put(name, value);
		}
	}

	// 解析EParseHTMLProperties节点下的Property数据
	private void buildEParseHTMLProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			EParseHTMLProperties.put(name, value);
		}
	}
	//解析IResultSetSQLProperties
	private void buildIResultSetSQLProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			IResultSetSQLProperties.put(name, value);
		}
	}
	//解析EResultSetSQLProperties
	private void buildEResultSetSQLProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			EResultSetSQLProperties.put(name, value);
		}
	}
	//解析ICommonInfo
	private void buildICommonInfo(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			ICommonInfo.put(name, value);
		}
	}
	//解析ECommonInfo
	private void buildECommonInfo(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Property");
		for (int i = 0; i < fieldList.size(); i++) {
			String name = fieldList.get(i).getAttributeValue("name");
			String value = fieldList.get(i).getAttributeValue("value");
			ECommonInfo.put(name, value);
		}
	}
	//解析ITableUponProperties
	private void buildITableUponProperties(Element messageElement) { 
		// Each Table element becomes one entry keyed by its name attribute, and its value is a new
		// map from Property field to upon. For example, <Table name="T1"><Property field="a"
		// upon="A"/></Table> yields T1 -> {a=A}, and a repeated table name replaces the earlier
		// map rather than merging with it.
		List<Element> fieldList = messageElement.getChildren("Table");
		for (int i = 0; i < fieldList.size(); i++) {
			String tablename = fieldList.get(i).getAttributeValue("name");
			Map<String, String> map =new LinkedHashMap<String, String>();
			List<Element> proList= fieldList.get(i).getChildren("Property");
			for(int j=0;j<proList.size();j++){
				String field= proList.get(j).getAttributeValue("field");
				String upon= proList.get(j).getAttributeValue("upon");
				map.put(field, upon);
			}
			ITableUponProperties.put(tablename, map);
		}
	}
	//解析ETableUponProperties
	private void buildETableUponProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Table");
		for (int i = 0; i < fieldList.size(); i++) {
			String tablename = fieldList.get(i).getAttributeValue("name");
			Map<String, String> map =new LinkedHashMap<String, String>();
			List<Element> proList= fieldList.get(i).getChildren("Property");
			for(int j=0;j<proList.size();j++){
				String field= proList.get(j).getAttributeValue("field");
				String upon= proList.get(j).getAttributeValue("upon");
				map.put(field, upon);
			}
			ETableUponProperties.put(tablename, map);
		}
	}
	//解析ICodeUponProperties
	private void buildICodeUponProperties(Element messageElement) { 
		// Same shape as the Table sections but reads Code children; the local named tablename
		// holds the Code element's name.
		List<Element> fieldList = messageElement.getChildren("Code");
		for (int i = 0; i < fieldList.size(); i++) {
			String tablename = fieldList.get(i).getAttributeValue("name");
			Map<String, String> map =new LinkedHashMap<String, String>();
			List<Element> proList= fieldList.get(i).getChildren("Property");
			for(int j=0;j<proList.size();j++){
				String field= proList.get(j).getAttributeValue("field");
				String upon= proList.get(j).getAttributeValue("upon");
				map.put(field, upon);
			}
			ICodeUponProperties.put(tablename, map);
		}
	}
	//解析ECodeUponProperties
	private void buildECodeUponProperties(Element messageElement) { 
		List<Element> fieldList = messageElement.getChildren("Code");
		for (int i = 0; i < fieldList.size(); i++) {
			String tablename = fieldList.get(i).getAttributeValue("name");
			Map<String, String> map =new LinkedHashMap<String, String>();
			List<Element> proList= fieldList.get(i).getChildren("Property");
			for(int j=0;j<proList.size();j++){
				String field= proList.get(j).getAttributeValue("field");
				String upon= proList.get(j).getAttributeValue("upon");
				map.put(field, upon);
			}
			ECodeUponProperties.put(tablename, map);
		}
	}
	

	/**
	 * 根据传入的名称，取得一组Map[name,value]
	 * @param name
	 * @return Map<String, String>
	 */
	public Map<String, String> getProperties(String name) {
		// Matching ignores case, so "threadpoolconfig" returns ThreadPoolConfig, while null or any
		// other name returns null. The returned map is the stored field, so a caller's changes are
		// seen by every later reader. The Table and Code rules are not reachable here and have
		// their own getters.
		if (name != null && "SystemProperties".equalsIgnoreCase(name))
			return this.SystemProperties;
		else if (name != null && "IParseHTMLProperties".equalsIgnoreCase(name))
			return this.IParseHTMLProperties;
		else if (name != null && "EParseHTMLProperties".equalsIgnoreCase(name))
			return this.EParseHTMLProperties;
		else if (name != null && "IResultSetSQLProperties".equalsIgnoreCase(name))
			return this.IResultSetSQLProperties;
		else if (name != null && "EResultSetSQLProperties".equalsIgnoreCase(name))
			return this.EResultSetSQLProperties;
		else if (name != null && "ICommonInfo".equalsIgnoreCase(name))
			return this.ICommonInfo;
		else if (name != null && "ECommonInfo".equalsIgnoreCase(name))
			return this.ECommonInfo;
		else if (name != null && "ThreadPoolConfig".equalsIgnoreCase(name))
			return this.ThreadPoolConfig;
		else if (name != null && "IDBOperationConfig".equalsIgnoreCase(name))
			return this.IDBOperationConfig;
		else if (name != null && "EDBOperationConfig".equalsIgnoreCase(name))
			return this.EDBOperationConfig;
		else
			return null;
	}
	
	/**
	 * Returns the rules from the ITableUponProperties section, keyed by table name; SQLBuilder
	 * keeps this same reference.
	 */
	public Map<String, Map<String, String>> getIUpons(){
		return this.ITableUponProperties;
	}
	
	public Map<String, Map<String, String>> getEUpons(){
		return this.ETableUponProperties;
	}

	/**
	 * Returns the rules from ICodeUponProperties, keyed by each Code element's name.
	 */
	public Map<String, Map<String, String>> getICodeMap() {
		return this.ICodeUponProperties;
	}

	public Map<String, Map<String, String>> getECodeMap() {		
		return this.ECodeUponProperties;
	}
	
}
