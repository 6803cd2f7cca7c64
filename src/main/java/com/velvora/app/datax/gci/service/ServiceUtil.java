/*
 * Loads the service and trade definitions from etc/TradeDef.xml once, at construction, into
 * servicemap, and then sends signed XML requests built from them. A call to sendService looks up
 * the service and trade by name and sorts the caller's values into INFO, TRANS_SUM and
 * TRANS_DETAIL groups by each input parameter's type. It serializes them through XmlPacket, signs
 * the text with a PFX key file and posts it over HTTP in GBK. processResult then keeps only the
 * reply fields that the trade declares as outputs. servicemap is the only shared state, and it is
 * filled only by the constructor.
 */
package com.velvora.app.datax.gci.service;

import com.velvora.app.client.support.Input;
import com.velvora.app.client.support.Output;
import com.velvora.app.client.support.Parameter;
import com.velvora.app.client.support.Service;
import com.velvora.app.client.support.Trade;
import com.gnete.security.crypt.Crypt;
import com.gnete.security.crypt.CryptException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ServiceUtil {
	/**
	 * 存储接口定义的Map
	 */
	private Map servicemap  = null;
	
	/**
	 * 初始化构造方法
	 * @throws Exception
	 */
	public ServiceUtil() throws Exception {
		// If TradeDef.xml cannot be parsed, serviceXmlMap returns early and servicemap stays null.
		this.serviceXmlMap();
	}
	
	/**
	 * 存取xml中的服务
	 * @throws Exception
	 */
	private void serviceXmlMap() throws Exception {
		Element trade = null;
		Document docxml = null;
		SAXBuilder builder = new SAXBuilder();
		
		try {
			// getPath resolves etc/TradeDef.xml against the working directory, or against its
			// parent when that directory is lib or bin.
			docxml = builder.build(getPath("etc","TradeDef.xml"));
		} catch (Exception e1) {
			e1.printStackTrace();
			// Parse errors are printed and swallowed rather than thrown, so the constructor still
			// completes.
			return;
		}
		
		Element root = docxml.getRootElement();//根节点	
		// The map is created only after a successful parse, so a service definition replaces any
		// earlier one with the same name child text.
		servicemap = new HashMap();
		//得到所有的service节点
		for(Iterator iterator1= root.getChildren("service").iterator();iterator1.hasNext();){	
			 // Maps each trade's name attribute to its Trade; a repeated trade name keeps only the
			 // last definition.
			 HashMap tradesinfor = new HashMap();
			Element element1 = (Element)iterator1.next();
			Service service = new Service();
			service.setAddress(element1.getChildTextTrim("address"));//服务地址
			service.setLabel(element1.getChildTextTrim("label"));//服务
			service.setName(element1.getChildTextTrim("name"));//名称
			service.setPort(element1.getChildTextTrim("port"));//服务端口
			Element  element2 = element1.getChild("trades");
				
	
			// The trade child list is fetched again on every pass, both for the bound and for
			// get(j).
			for(int j = 0;j<element2.getChildren("trade").size();j++) {
				Input input = new Input();
				Trade trad = new Trade();
				Output output = new Output();
				
				
				List listInput = new ArrayList();
				List listOutput = new ArrayList();
				
				//得到trade方法
				trade = (Element)element2.getChildren("trade").get(j);
				
				Element inputx =trade.getChild("input");
				// A trade with no input element keeps an unset Input, and one with no output
				// element keeps an unset Output.
				if(inputx!=null){
					for(Iterator iterator2 = inputx.getChildren("parameter").iterator();iterator2.hasNext();) {
						Parameter param = new Parameter();
						Element parameterx = (Element)iterator2.next();
	
						// Each attribute that is absent comes back from JDOM as null and is stored
						// as such.
						param.setFixedValue(parameterx.getAttributeValue("fixedValue"));
						param.setFmlname(parameterx.getAttributeValue("fmlname"));
						param.setLabel(parameterx.getAttributeValue("label"));//输入参数应为中文说明
						param.setLength(parameterx.getAttributeValue("length"));
						param.setType(parameterx.getAttributeValue("type"));
						listInput.add(param);
					}
					
					input.setParameter(listInput);
					trad.setInput(input);
				}

					
				trad.setName(trade.getAttributeValue("name"));
				
				Element outputx =trade.getChild("output");
				if(outputx!=null){
					for(Iterator iterator2 = outputx.getChildren("parameter").iterator();iterator2.hasNext();) {
						Parameter param = new Parameter();
						Element parameterx = (Element)iterator2.next();
						param.setFixedValue(parameterx.getAttributeValue("fixedValue"));
						param.setFmlname(parameterx.getAttributeValue("fmlname"));
						param.setLabel(parameterx.getAttributeValue("label"));//返回参数应为中文说明
						param.setLength(parameterx.getAttributeValue("length"));
						param.setType(parameterx.getAttributeValue("type"));
						listOutput.add(param);
					}
					
					output.setParameter(listOutput);
					trad.setOutput(output);
				}	
				
				
				tradesinfor.put(trade.getAttributeValue("name"), trad);
		  }
		
		  service.setTrades(tradesinfor);
		  servicemap.put(element1.getChildTextTrim("name"), service);
	    }
	
	  }
	
	/**
	 * 服务请求主方法
	 * @param serviceName 服务名
	 * @param tradeName 交易名
	 * @return
	 * @throws Exception
	 */
	public Map sendService(String serviceName,String tradeName,Map inputParam)throws Exception{
		// This placeholder is replaced by the map that processResult returns.
		Map returnMap = new Properties();//返回结果集
		
			
	    Map mapINFO = new Properties();
	    Map mapTRANS = new Properties();
	    Map mapTRANS_DETAIL = new Properties();
	    
	   
	    
	    XmlPacket xmlPacket = new XmlPacket();
	    String serviceUrl = "";
	    List list = new ArrayList();
	    // Caller keys are copied into a list so that later checks test whether a key was supplied
	    // at all.
	    for (Iterator it = inputParam.keySet().iterator();it.hasNext();) {
	        list.add(it.next());
	    }
	    //得到服务
	    Service servicetmp = (Service)servicemap.get(serviceName);
	    //得到交易
	    serviceUrl = servicetmp.getAddress();
	    Trade trade = (Trade)servicetmp.getTrades().get(tradeName);
	    
	    Input inputSection = trade.getInput();
	    for(int num = 0;num<inputSection.getParameter().size();num++){
	    	String value = "";
	    	Parameter param = (Parameter)inputSection.getParameter().get(num);
	    	String sign = param.getType();
	    	
		    // For example, an INFO parameter named TRX_CODE takes the caller's value when
		    // inputParam holds TRX_CODE and its fixedValue otherwise. Types other than these three
		    // are dropped. Properties rejects null values, so a parameter with neither a supplied
		    // value nor a fixedValue makes put throw.
		    if(sign.equals("INFO")){
		    	if(list.contains(param.getFmlname())){
		    		mapINFO.put(param.getFmlname(),inputParam.get(param.getFmlname()));
		    	}else{
		    		mapINFO.put(param.getFmlname(),param.getFixedValue());
		    	}
		    	
		    }else if(sign.equals("TRANS_SUM")){
		    	if(list.contains(param.getFmlname())){
		    		mapTRANS.put(param.getFmlname(),inputParam.get(param.getFmlname()));
		    	}else{
		    		mapTRANS.put(param.getFmlname(),param.getFixedValue());
		    	}
		    	
		    }else if(sign.equals("TRANS_DETAIL")){
		    	if(list.contains(param.getFmlname())){
		    		mapTRANS_DETAIL.put(param.getFmlname(),inputParam.get(param.getFmlname()));
		    	}else{
		    		mapTRANS_DETAIL.put(param.getFmlname(),param.getFixedValue());
		    	}
		    }
	    }
	    // 绑定入口xml数据
		xmlPacket.putProperty("INFO",mapINFO);
		xmlPacket.putProperty("TRANS_SUM", mapTRANS);
		xmlPacket.putProperty("TRANS_DETAIL", mapTRANS_DETAIL);
		
		//请求
	    String xmlResutString = "";
	    // The packet is serialized before signing because the signature covers the exact text that
	    // is sent.
	    String xmlstring = xmlPacket.toXmlString();
	    
	    String path = getPath("etc","DSQHJR.pfx");
	    // The key file is read from etc/DSQHJR.pfx through getPath.
	    xmlstring = signMsg(xmlstring,path);
	    System.out.println("请求报文："+xmlstring);
	    xmlResutString = this.sendRequest(xmlstring,serviceUrl);
	    
	    returnMap = this.processResult(serviceName,tradeName,xmlResutString);
	    
		return returnMap;
	}
	
	
	
	/*
	 * 对报文签名，并将签名写入SIGNED_MSG节点
	 */
	private String signMsg(String str,String path) throws CryptException {
		// The signature is computed over the message with the empty SIGNED_MSG element removed and
		// is then written into that element. If the element is absent, the text is returned
		// unsigned.
		String signMsg = new Crypt("GBK").sign(str.replaceAll("<SIGNED_MSG></SIGNED_MSG>",""), path, "PFX_PASSWORD");
		return str.replaceAll("<SIGNED_MSG></SIGNED_MSG>","<SIGNED_MSG>"+signMsg+"</SIGNED_MSG>");
	
	}	
	
	/**
	 * Rebuilds a flat map of output values. It uses the same service and trade lookups as
	 * sendService, so both names must exist in servicemap.
	 */
	private Map processResult(String serviceName,String tradeName,String xmlResutString) throws Exception{
		Map returnMap = new HashMap();
		
		
	    //得到服务
	    Service servicetmp = (Service)servicemap.get(serviceName);
	    //得到交易
	    Trade trade = (Trade)servicetmp.getTrades().get(tradeName);
		
	    Output outputSection = trade.getOutput();

		// A null or empty reply yields an empty map.
		if(xmlResutString!=null&&xmlResutString.length()>0){	
				XmlPacket xmlResutPacket=XmlPacket.valueOf(xmlResutString);//返回报文转对象			
				
				if(xmlResutPacket!=null){
					// Only the first INFO group is read; output names missing from it are not
					// added.
					Map INFO = xmlResutPacket.getProperty("INFO",0);
				    List list = new ArrayList();
				    for (Iterator it = INFO.keySet().iterator();it.hasNext();) {
				      list.add(it.next());   
				    }
					//将所有的输出结果在这里保存
			 		 for(int i=0;i<outputSection.getParameter().size();i++){
			 			 Parameter param = (Parameter)outputSection.getParameter().get(i);
			 			 String fmlname = param.getFmlname();
			 			 String value = (String)INFO.get(fmlname);
			 			 if(value == null)
		    				value = "";
		    			if(list.contains(fmlname)){
		    				returnMap.put(fmlname, value);
		    			}
			 		 }
				}
				
			 // Removing the BODY and RET_DETAILS wrappers lifts RET_DETAIL to a level where
			 // XmlPacket can read it as a property group.
			 String xmlstr = xmlResutString.replace("<BODY>", "").replace("</BODY>","").replace("<RET_DETAILS>","").replace("</RET_DETAILS>","");
	    	if(xmlstr == null)
	    		xmlstr = "";
	    	if(xmlstr.contains("<RET_DETAIL>")){

			 XmlPacket xmlPacketResult = XmlPacket.valueOf(xmlstr);
			 if(xmlPacketResult!= null){
	    		 // Values from the first RET_DETAIL overwrite INFO values with the same name. For
	    		 // a reply carrying RET_CODE in both INFO and RET_DETAIL, the detail value is
	    		 // returned.
	    		 Map mapRESULT = xmlPacketResult.getProperty("RET_DETAIL", 0);//数据中的详细内容
		
	    		  List list = new ArrayList();
		    	    for (Iterator it = mapRESULT.keySet().iterator();it.hasNext();) {
		    	      list.add(it.next());
		    	    }
		    
		    		 for(int i=0;i<outputSection.getParameter().size();i++){
		    			 Parameter param = (Parameter)outputSection.getParameter().get(i);
		    			 String fmlname = param.getFmlname();
		    			 String value = (String)mapRESULT.get(fmlname);
		    			 if(value == null)
		    				value = "";
		    			if(list.contains(fmlname)){
		    				returnMap.put(fmlname, value);
		    			}
		    		 }
		    		 return returnMap;
			 	}
	    	}
		 
		}
		return returnMap;
	}
	

	/**
	 * Posts the whole string as GBK and reads the GBK reply line by line, joining the lines
	 * without separators. Any failure is printed and rethrown wrapped in a new Exception.
	 */
	public String sendRequest(String xmlString,String serviceUrl) throws Exception{
		String outstr = "";
		try {
			URL url = new URL(serviceUrl);						                           
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			
			os.write(xmlString.toString().getBytes("gbk")); 
			os.close();
				
			BufferedReader reader=new BufferedReader(new InputStreamReader((connection.getInputStream()),"gbk"));
				
			String bufferstr=null;
			
		    while((bufferstr=reader.readLine()) != null) {
						
			   outstr += bufferstr;
			}
		    
	    	System.out.println("返回报文："+outstr);
		    reader.close();
	
		}catch(Exception e) { 
					e.printStackTrace();
					throw new Exception (e);
			}
		
		    return outstr;
	}
	
	/**
	 * 获得配置文件路径
	 * 
	 * @param type
	 * @param filename
	 * @return
	 */
	public static String getPath(String type, String filename) {
		String path = null;

		// For example, with user.dir set to /opt/app/bin, type etc and filename TradeDef.xml, the
		// result is /opt/app/etc/TradeDef.xml. With /opt/app it is the same file. A blank filename
		// yields only the directory.
		String wd = System.getProperty("user.dir");
		File fdir = new File(wd);
		String dir = fdir.getName();
		if (dir.equalsIgnoreCase("lib") || dir.equalsIgnoreCase("bin")) {
			fdir = new File(wd);
			File fpar = new File(fdir.getParent());
			if (filename.trim().equals("")) {
				path = fpar.getPath() + File.separator + type;
			} else {
				path = fpar.getPath() + File.separator + type + File.separator
						+ filename;
			}
		} else {
			if (filename.trim().equals("")) {
				path = wd + File.separator + type;
			} else {
				path = wd + File.separator + type + File.separator + filename;
			}
		}

		return path;
	}
}
