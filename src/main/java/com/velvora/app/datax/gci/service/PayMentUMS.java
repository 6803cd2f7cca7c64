/*
 * Runs a payment unit. It reads KeyPath, UserName, UserPass and ServiceUrl from the unit's
 * properties, has HttpRequest build and sign a packet from a parameter map, and POSTs the packet
 * to ServiceUrl.
 */
package com.velvora.app.datax.gci.service;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.util.HashMap;

/**
 * 方法提供处理程序
 * 
 */
public class PayMentUMS extends CommonExecuteUnit {
	
	/**
	 * 密钥证书
	 */
	private String sKeyPath = "";
	
	
	/**
	 * 操作员ID
	 */
	private String sUserName = "";
	
	/**
	 * 登陆密码
	 */
	private String sUserPass = "";
	
	/**
	 * 请求地址
	 */
	private String sServiceUrl = "";	
	
	/**
	 * 银联网络还款主函数
	 */
	public int execute() {
		logger.info("开始银联网络代扣还款......");
		String sResult = "";
		try {
			
			//获取属性文件参数
			sKeyPath = getProperty("KeyPath");
			sUserName = getProperty("UserName");
			sUserPass = getProperty("UserPass");
			sServiceUrl = getProperty("ServiceUrl");
			
			//获取请求报文
			HttpRequest httpRequestVo = new HttpRequest();
			String PackageStr = httpRequestVo.getRequestStr(new HashMap(),this.sKeyPath);
			//获取执行结果
			httpRequestVo.sendRequest(PackageStr,this.sServiceUrl);
			
			unitStatus = 1;

		} catch (Exception e) {			
			// Any exception, whether from signing or sending, ends the unit with status 2.
			unitStatus = 2;			
			e.printStackTrace();
		
		}
		logger.info("银联网络代扣还款结束......");
		return unitStatus;
	}

}
