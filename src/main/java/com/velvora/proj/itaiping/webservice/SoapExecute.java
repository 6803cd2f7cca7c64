/*
 * Runs one SOAP request end to end. It unpacks the XML into requestMessage and reads SERVICE_CODE,
 * TX_CLIENT and TX_SEQ from the header in that order. It then builds the matching transaction
 * through SoapFactory and stores its result in responseMessage. Failures surface as SoapException,
 * and once unpacking succeeds each outcome is written to the interface log. Request and response
 * stay in fields so a caller can read them after a failure, which ties one instance to one
 * request.
 */
package com.velvora.proj.itaiping.webservice;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.message.Field;
import com.velvora.message.Message;
import com.velvora.proj.itaiping.webservice.message.SoapMessage;

/**
 * 根据soap请求报文及实际执行的交易对象,生成响应报文
 */
public class SoapExecute {
	private Log logger = ARE.getLog();
	private Message requestMessage = new SoapMessage();
	private Message responseMessage = new SoapMessage();
	private SoapTransaction transcation = null;
	
	public Message execute(String requestXml) throws SoapException
	{
		String logId = "";String sysId = "";String service_code="";
		String rtnCode = "0000";String rtnMsg = "";
		// Empty input fails before the logged block, so no interface_log row is written for it; an
		// unpack failure below behaves the same way.
		if(requestXml == null || "".equals(requestXml))
		{
			logger.error("请求报文为空!");
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_900000);
		}
		try{
			//解析接收到的请求报文
			logger.debug("开始对请求报文执行解包动作!");
			requestMessage.unpack(requestXml);
			logger.debug("请求报文执行解包完成，请求流水号!");
		}catch(Exception ex)
		{
			logger.error("请求报文解包发生错误,错误信息["+ex.getMessage()+"]");
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_900001,ex.getMessage());
		}
		try{
			//检查交易代码是否存在
			Field serviceField = requestMessage.getSingleField("header/SERVICE_CODE");
			if(serviceField == null)
			{
				logger.error("未获取交易代码，无法继续执行交易!");
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_900002);
			}
			service_code = serviceField.getStringValue();
			//系统编号
			Field sysIdField = requestMessage.getSingleField("header/TX_CLIENT");
			if(sysIdField == null)
			{
				logger.error("未获取系统编号，无法继续执行交易!");
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_900005);
			}
			sysId = sysIdField.getStringValue();
			//交易流水号
			Field logIdField = requestMessage.getSingleField("header/TX_SEQ");
			if(logIdField == null)
			{
				logger.error("未获取交易流水号，无法继续执行交易!");
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_900006);
			}
			logId = logIdField.getStringValue();
			logger.debug("已获取交易代码["+service_code+"]!");
			//获取对应的交易对象
			transcation = SoapFactory.getXMLTransObject(service_code);
			if(transcation == null)
			{//交易代码错误，返回错误信息
				logger.debug("未知的交易代码["+serviceField+"]，无法继续执行交易!");
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_900003,service_code);
			}
			responseMessage = transcation.execute(requestMessage);
		}catch(SoapException ex)
		{
			// Coded errors are rethrown unchanged after their code and text are captured for the
			// log entry.
			rtnCode = ex.getErrorCode();
			rtnMsg = ex.getErrorMsg();
			ex.printStackTrace();
			throw ex;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			rtnCode = SoapErrorMessage.SERVER_ERROR_999999.getErrorCode();
			rtnMsg = ex.getMessage();
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,ex.getMessage());
		}
		catch(Throwable t)
		{
			// This catch is required to compile, because getXMLTransObject declares throws
			// Throwable.
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,t.getMessage());
		}
		finally{
			// Runs on success and on failure. If the transaction threw, responseMessage is still
			// the empty SoapMessage created with the field. A successful call is logged with code
			// 0000 and an empty message.
			SoapFactory.saveInterfaceLog(logId, sysId, service_code, String.valueOf(requestMessage),String.valueOf(responseMessage), rtnCode, rtnMsg);
		}
		return responseMessage;
	}
	
	public Message getRequestMessage()
	{
		return requestMessage;
	}
	public Message getResponseMessage()
	{
		return responseMessage;
	}
}
