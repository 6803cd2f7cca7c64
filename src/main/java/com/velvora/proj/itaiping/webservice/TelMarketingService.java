/*
 * JAX-WS endpoint for the telemarketing platform that turns a request XML string into a response
 * XML string. It delegates to a new SoapExecute on each call. If that throws, it builds an error
 * reply through ErrorTradeTrancation, echoing the request header fields and adding RTN_CODE and
 * RTN_MSG. Either way the reply is serialized and prefixed with a GBK XML declaration, so failures
 * from SoapExecute come back to the caller as a coded reply.
 */
package com.velvora.proj.itaiping.webservice;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.message.Field;
import com.velvora.message.Message;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.message.SoapField;
import com.velvora.proj.itaiping.webservice.message.SoapMessage;
import com.velvora.proj.itaiping.webservice.server.ErrorTradeTrancation;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

@WebService(targetNamespace = "http://ws.service.example/")
public class TelMarketingService {
	private final String xml = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>";
	private Log logger = ARE.getLog();
	@Resource
	private WebServiceContext wsContext;
	private String clientIP = "";
	
	public TelMarketingService()
	{
	}
	
	/**
	 * Stores the caller address given here; the no-argument constructor leaves it empty.
	 */
	public TelMarketingService(String clientIP)
	{
		this.clientIP = clientIP;
	}
	
	/**
	 * 	电销平台接口服务器端程序
	 * 通过传入的request数据生成响应报文,处理过程中发生异常时生成错误信息反馈报文
	 * @param request
	 * @return
	 */
	@WebMethod
	@WebResult(name = "runTransaction")
	public String runTransaction(
			@WebParam(name = "request") String request) {
		logger.info("电销平台服务端程序接收到服务请求");
		logger.info("接收到请求报文[" + request + "]");

		Message responseMessage = new SoapMessage();
		SoapExecute se = null;
		String responseXML = "";
		try {
			se = new SoapExecute();
			logger.debug("电销平台服务端程序开始处理请求报文!");
			responseMessage = se.execute(request);
			
			logger.debug("电销平台服务端程序生成相应报文,反馈报文[" + responseMessage + "]");
			logger.info("电销平台服务端程序处理请求报文完成!");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.debug("电销平台服务端程序处理发生异常,异常信息["+ex.getMessage()+"]，生成错误信息反馈报文！");
			ErrorTradeTrancation ett = new ErrorTradeTrancation();
			// Anything other than SoapException is reported under code 999999 with its own
			// message. SoapException passes no message to its superclass, so its code and text are
			// read from its own getters.
			String errCode = "999999";
			String errMsg = ex.getMessage();
			if(ex instanceof SoapException)
			{
				errCode = ((SoapException) ex).getErrorCode();
				errMsg = ((SoapException) ex).getErrorMsg();
			}
			try {
				ett.execute();
				// Header fields are echoed only when an executor exists. If reading them fails,
				// the exception is printed, and RTN_CODE and RTN_MSG are still added by the
				// separate block below.
				if(se != null && se.getRequestMessage()!=null)
				{
					Message requestHeader = se.getRequestMessage().getSingleMessage("header");
					InterfaceHelper.addField(ett.getResponseHeader(), "SERVICE_CODE", getFieldValue(requestHeader,"SERVICE_CODE"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "VER_NO", getFieldValue(requestHeader,"VER_NO"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "TX_CLIENT", getFieldValue(requestHeader,"TX_CLIENT"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "TX_SEQ", getFieldValue(requestHeader,"TX_SEQ"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "TX_DATE", getFieldValue(requestHeader,"TX_DATE"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "TX_TIME", getFieldValue(requestHeader,"TX_TIME"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "PER_PAGE_NUM", getFieldValue(requestHeader,"PER_PAGE_NUM"), SoapField.class);
					InterfaceHelper.addField(ett.getResponseHeader(), "PAGE_NUM", getFieldValue(requestHeader,"PAGE_NUM"), SoapField.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				InterfaceHelper.addField(ett.getResponseHeader(), "RTN_CODE", errCode, SoapField.class);
				InterfaceHelper.addField(ett.getResponseHeader(), "RTN_MSG", errMsg, SoapField.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			responseMessage = ett.getResponseMessage();
			logger.debug("电销平台服务端程序处理发生异常,生成错误信息反馈报文,错误码[" + errCode + "] 错误信息["+errMsg+"]！");
			logger.debug("电销平台服务端程序处理发生异常,生成错误信息反馈报文,反馈报文体[" + responseMessage + "]！");
		}
		finally{
			// Serializes whichever message was set, either the transaction's reply or the error
			// reply.
			responseXML = String.valueOf(responseMessage);
		}
		return "<?xml version=\"1.0\" encoding=\"GBK\"?>" + responseXML;
	}
	
	/**
	 * Returns null when the header lacks the field, and that null is passed on to
	 * InterfaceHelper.addField.
	 */
	private Object getFieldValue(Message message,String fieldName) throws Exception
	{
		Field field = message.getField(fieldName);
		if(field != null)
		{
			return field.getValue();
		}
		return null;
	}
}
