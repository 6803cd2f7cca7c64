/*
 * Sends SOAP transactions to a telemarketing platform. A subclass fills the request message in
 * init. send then builds an Axis Call from the TelmarketNameSpace and TelmarketWSDL settings if
 * none exists yet. It invokes callProcedure with the XML declaration plus the request text as one
 * spxml string, then parses the reply. Parsing takes a success flag and feedback code from the
 * root's datas/row col1 attribute, and on failure the message from callresult's errormessage
 * attribute. Each send, whether it returns or throws, logs request, response, code and message
 * through SoapFactory under the subclass's service code.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.awe.Configure;
import com.velvora.message.Message;
import com.velvora.proj.itaiping.webservice.SoapFactory;
import com.velvora.proj.itaiping.webservice.client.telmarket.message.TelmarketRequestField;

import java.io.StringReader;
import java.sql.Connection;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public abstract class AbstractTelmarketTranscation {
	
	public final Log logger = ARE.getLog();
	
	private Message request = null; //请求报文对象
	private String response = ""; //反馈报文字符串
	private String feedBackCode = "";//状态反馈码:反馈码 1成功
	private String feedBackMsg = "";//失败原因
	/**
	 * Written only by parseResponse, and only to true when col1 is "1".
	 */
	private boolean issucess = false;

    
	private Service services = new Service(); 
	private Call call = null;
	/**
	 * Makes send call connect once per instance, so later sends reuse the same Call and endpoint.
	 */
	private boolean connected = false;
	private String nameSpace = "";
	private String wsdl = "";
	private String methodName = "callProcedure";
	/**
	 * Declaration placed in front of the request's string form in send.
	 */
	private String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * Field type that subclasses pass to InterfaceHelper.addField when they add request fields.
	 */
	public Class fieldClass = TelmarketRequestField.class;
	
	/**
	 * 获得SP接口服务代码,如：P_SERVICECODE
	 * @throws Exception 
	 */
	public abstract String getServiceCode() throws Exception;
	
	/**
	 * 初始化请求报文，各个子类分别按照交易实现
	 * @throws Exception 
	 */
	public abstract void init(HashMap<String, Object> parameters, Connection conn) throws Exception;
	
	/**
	 * 获取交易电销平台地址并建立连接
	 * @throws Exception
	 */
	public void connect() throws Exception {
		
		Configure curConfig = Configure.getInstance();
		
		// With no Configure instance there is no endpoint, so the method throws rather than leave
		// call null.
		if(curConfig != null){
			nameSpace = curConfig.getConfigure("TelmarketNameSpace");
			wsdl = curConfig.getConfigure("TelmarketWSDL");
			
			logger.debug("开始与电销平台建立连接,namespace=["+nameSpace+"] wsdl=["+wsdl+"] methodname=["+methodName+"]");
			
			call = (Call) services.createCall();
		    call.setOperationName(new QName(nameSpace, methodName));
		    call.setTargetEndpointAddress(wsdl);
			connected = true;
			logger.debug("与电销平台建立连接完成,namespace=["+nameSpace+"] wsdl=["+wsdl+"] methodname=["+methodName+"]");
		}else{
			throw new Exception("未获得电销平台地址配置参数，请检查amarsoft.xml文件!");
		}
	    
	}
	/**
	 * 发送交易
	 * @throws Exception
	 */
	public void send() throws Exception{
		try {
			if(!connected){
				this.connect();
			}
			String requestXml =xml+this.request;
			logger.debug("开始发送电销平台实时交易,请求报文["+requestXml+"]");
			
			// The Call is reused across sends, so its parameter list is cleared before the single
			// spxml string parameter is declared again.
			call.removeAllParameters();
			call.addParameter(new QName("", "spxml"),Constants.XSD_STRING,ParameterMode.IN);
			call.setReturnType(XMLType.XSD_STRING);
			response = (String)call.invoke(new Object[]{requestXml});
			
			parseResponse();
			logger.debug("发送电销平台实时交易完成，获得反馈报文["+response+"]");
		} finally{
			// Runs in finally, so a failed connect, invoke or parse is still logged with the
			// values set so far; response, code and message may then still be empty.
			SoapFactory.saveInterfaceLog("", "Elite", this.getServiceCode(), this.getRequest()+"", this.getResponse()+"", this.getFeedBackCode(),this.getFeedBackMsg());
		}
	}
	/**
	 * 解析反馈报文,获得成功/失败标识。
	 * @throws JDOMException
	 * @throws Exception
	 */
	public void parseResponse()throws JDOMException,Exception{
		SAXBuilder sb = new SAXBuilder();
		// External general and parameter entities and external DTD loading are turned off before
		// the platform's reply is parsed.
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = null;
		
		StringReader stringReader = null;
		try{
			stringReader = new StringReader(response);
			document = sb.build(stringReader);
			
			Element element = document.getRootElement();
			Element dataElement = element.getChild("datas");
			//先判断dataElement是否为空，然后再判断col1的情况
			if(dataElement!=null){
				Element rowElement = dataElement.getChild("row");
				if(rowElement!=null){
					// Success needs col1 to be exactly "1"; any other value, or a missing
					// attribute read as null, is still copied into feedBackCode.
					if("1".equals(rowElement.getAttributeValue("col1"))){
						issucess = true;
					}
					feedBackCode = rowElement.getAttributeValue("col1");
				}
			}
			// The error text is read only when col1 was not "1", from the callresult child of the
			// root.
			if(!issucess){
				Element callresultElement = element.getChild("callresult");
				feedBackMsg = callresultElement.getAttributeValue("errormessage");
			}
		}finally{
			if(stringReader != null)
				stringReader.close();
		}
	}
	/** getter and setter **/

	public String getFeedBackCode() {
		return feedBackCode;
	}

	public String getFeedBackMsg() {
		return feedBackMsg;
	}
	public boolean issucess() {
		return issucess;
	}

	public Message getRequest() {
		return request;
	}
	public void setRequest(Message request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}
}
