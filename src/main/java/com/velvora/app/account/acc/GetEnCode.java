/*
 * Wraps business content into an encoded envelope for transmission. Both static methods follow the
 * same steps. They default the charset to UTF-8, take an MD5 signature of the plaintext and
 * DES-encrypt the content with the given keystore. They then put ID, serial, signature and
 * ciphertext into OData, serialise it with Gson, Base64-encode it and convert it with StringTool.
 * GetEnCodeReData additionally fills the return code and message for replies.
 */
package com.velvora.app.account.acc;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

//用来对传输体进行加密
//1，将接口编号和传输体用json[命名]为一个字符串
//2.然后加密成一个新的字符串
//3.返回新字符串
public class GetEnCode {
	
	/**
	 * A static method that shares the class name, not a constructor; an encryption failure is
	 * rethrown as RuntimeException, so no envelope is returned.
	 */
	public static String GetEnCode(String interface_reqser,String interface_id,String info_content,
			String sStringCode,String keyStorePassword, String keyStoreFileName){
		String sRe="";
	
		// 目的：将业务信息加密成字符串，便于传输
		if(sStringCode==null) sStringCode="";
		// Both null and empty charset names end up as UTF-8 through these two lines.
		if(sStringCode.equals("")) sStringCode="UTF-8";//若之前没有存储字符编码，会是一个""，而不是一个null
				
		OData od = new OData();
		od.setInterface_reqser(interface_reqser);//流水号	字符串	每次发报流水号不能相同,保证唯一性			
		od.setInterface_id(interface_id);
		
		//==========消息摘要，将info_content进行Md5，算出消息摘要签名
		String sign =  MD5Util.md5(info_content);
		// The signature is taken over the plaintext before encryption, so it does not cover the
		// ciphertext sent in info_content.
		od.setSign(sign);

		//==========DES加密=======================
		DESEncrptionTool Des = new DESEncrptionTool();
		// 业务信息转换
		try {
			info_content = Des.encrypt(info_content, sStringCode,keyStorePassword,keyStoreFileName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		od.setInfo_content(info_content);//对象内容采用加密内容
		
		//将OData对象转成json格式字符串
		Gson gson = new Gson();
		sRe = gson.toJson(od);//变成json格式字符串。
		
		// 转换Base64加密
		Base64Util util = new Base64Util();
		try {
			// If the encoding is unsupported, the error is printed and the unencoded JSON goes on
			// to the final conversion.
			sRe = util.encode(sRe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 编码
		StringTool st = new StringTool();
		sRe = st.changeStringCode(sRe,"",sStringCode);
		
		return sRe;
	}
	
	//返回数据格式
	//因为返回数据格式，有自定义码和自定义说明，与传输的不同
	public static String GetEnCodeReData(String interface_reqser,String interface_id,//流水号，接口编号
			String sReCode,
			String sReMsg,
			String info_content,
			String sStringCode,String keyStorePassword, String keyStoreFileName){		
				
		String sRe="";
	
		// 目的：将业务信息加密成字符串，便于传输
		if(sStringCode==null) sStringCode="";
		if(sStringCode.equals("")) sStringCode="UTF-8";//若之前没有存储字符编码，会是一个""，而不是一个null
				
		OData od = new OData();
		od.setInterface_reqser(interface_reqser);//流水号	字符串	每次发报流水号不能相同,保证唯一性			
		od.setInterface_id(interface_id);
		// These two fields distinguish a reply envelope from the request envelope built by
		// GetEnCode, which leaves them unset.
		od.setRet_code(sReCode);
		od.setRet_msg(sReMsg);
		
		//==========消息摘要，将info_content进行Md5，算出消息摘要签名
		String sign =  MD5Util.md5(info_content);
		od.setSign(sign);

		//==========DES加密=======================
		DESEncrptionTool Des = new DESEncrptionTool();
		// 业务信息转换
		try {
			info_content = Des.encrypt(info_content, sStringCode,keyStorePassword,keyStoreFileName);
		} catch (Exception e) {
			e.printStackTrace();
			// As in GetEnCode, an encryption failure aborts the whole reply rather than sending
			// unencrypted content.
			throw new RuntimeException(e);
		}
		od.setInfo_content(info_content);//对象内容采用加密内容
		
		//将OData对象转成json格式字符串
		Gson gson = new Gson();
		sRe = gson.toJson(od);//变成json格式字符串。
		
		// 转换Base64加密
		Base64Util util = new Base64Util();
		try {
			sRe = util.encode(sRe);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 编码
		StringTool st = new StringTool();
		sRe = st.changeStringCode(sRe,"",sStringCode);
		
		return sRe;
	}
	
}
