/*
 * Prints the fields of pipe-delimited GBK text files to the console and loads column metadata from
 * an XML file into a map keyed by column name. getXmlMap finds its XML file through getPath.
 * getPath resolves a directory against the working directory, or against that directory's parent
 * when the program is started from lib or bin. A successful load is kept in the xmlMap field and
 * returned, and main only runs one such load.
 */
package com.velvora.app.datax.gci.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InputFileContent {
	
	private String sInputTableName="";
	private String sDataSource="";
	private String sDataSourceTableName="";
	private String sTableKey="";
	private boolean sIfUpdate=false;
	private HashMap xmlMap=null;
	/**
	 * Prints each field of each line after the first, one field per output line. The pipe is
	 * escaped because split takes a regular expression, and split drops trailing empty fields, so
	 * "a|b||" prints only a and b. A missing file or a read error only prints a message.
	 */
	public void readTextFile(String filePath){
		try {
			InputStreamReader read=null;
			String encoding="GBK";
			int i=0;
			File file = new File(filePath);
	        if(file.isFile() && file.exists()){ 
	            read = new InputStreamReader(new FileInputStream(file),encoding);
	            BufferedReader bufferedReader = new BufferedReader(read);
	            String lineTXT = null;
	            // the first line is skipped
	            while((lineTXT = bufferedReader.readLine()) != null){
	            	if(i!=0){
	            	  String[] line=lineTXT.split("\\|");
	            	  for(int j=0;j<line.length;j++){
	            		  System.out.println(line[j]);
	            	  }
	            	}
	            	i++;
	            }
	            read.close();
	        }else{
	            System.out.println("找不到指定的文件");
	        }
		}catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
	    }
	}
	/**
	 * On a parse failure, returns the xmlMap field unchanged, which is null until a load has
	 * succeeded. Each <tables> element adds only its first <table> child. Each <column> in it
	 * becomes a map of attribute strings, with null for any missing attribute, and a later column
	 * with the same name replaces an earlier one.
	 */
	public HashMap getXmlMap(){
		HashMap columnAttributes=null;
		SAXBuilder builder=new SAXBuilder();
		// Turns off external entities, so the parser neither fetches nor expands content
		// referenced from outside the XML file.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc=null;
		try {
			doc=builder.build(getPath("BatchShell"+File.separator+"etc","metadata_dashu.xml"));
		} catch (Exception e) {
			e.printStackTrace();
			return xmlMap;
		}
		Element root = doc.getRootElement();
		xmlMap=new HashMap();
		List xmlTables=root.getChildren("tables");
		for(Iterator it=xmlTables.iterator();it.hasNext();){
			Element xmlTable = (Element)it.next();
			Element eTables = xmlTable.getChild("table");
			if(eTables==null)  continue;
			List eleColumns = eTables.getChildren("column");
			for (Iterator itCurEng = eleColumns.iterator(); itCurEng.hasNext();) {
				Element eleColumn = (Element) itCurEng.next();
				columnAttributes=new HashMap();
				columnAttributes.put("index", eleColumn.getAttributeValue("index"));
				columnAttributes.put("name", eleColumn.getAttributeValue("name"));
				columnAttributes.put("label", eleColumn.getAttributeValue("label"));
				columnAttributes.put("type", eleColumn.getAttributeValue("type"));
				columnAttributes.put("displaySize", eleColumn.getAttributeValue("index"));
				columnAttributes.put("precision", eleColumn.getAttributeValue("precision"));
				columnAttributes.put("scale", eleColumn.getAttributeValue("scale"));
				columnAttributes.put("format", eleColumn.getAttributeValue("format"));
				columnAttributes.put("ifusebor", eleColumn.getAttributeValue("ifusebor"));
				xmlMap.put(eleColumn.getAttributeValue("name"), columnAttributes);
			}
		}
		
		return xmlMap;
	}
	/**
	 * Builds base/sDirName, plus /sFileName when sFileName is not blank after trimming. The base
	 * is user.dir, or its parent when the last part of user.dir is lib or bin, in any letter case.
	 * For example, working directory /app/bin with "etc" and "x.xml" gives /app/etc/x.xml. The
	 * path is not checked for existence, and a null sFileName throws.
	 */
	public String getPath(String sDirName,String sFileName) 
		{

			String sDir = "";
			String path = System.getProperty("user.dir");
			File dir = new File(path);
			String dirName = dir.getName();
			String ipath="";
			// when started from lib or bin, resolve relative to the parent directory
			if (dirName.equalsIgnoreCase("lib") || dirName.equalsIgnoreCase("bin")) {
				dir = new File(path);
				File dir2 = new File(dir.getParent());
				if("".equals(sFileName.trim())){
					ipath=dir2.getPath()+File.separator+sDirName;
				}else{
					ipath=dir2.getPath()+File.separator+sDirName+File.separator+sFileName;
				}
			} else {
				if("".equals(sFileName.trim())){
					ipath=path + File.separator+sDirName;
				}else{
					ipath=path + File.separator+sDirName+File.separator+sFileName;
				}
			}
			sDir =ipath ;
			return sDir;
		}
	public static void main(String[] args) throws Exception{
			InputFileContent ifc=new InputFileContent();
			ifc.getXmlMap();
	}
	
}
