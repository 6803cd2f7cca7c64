/*
 * Wraps an Apache CXF dynamic client around the U8 web service, with one method per operation
 * name, all routed through callWebService, which returns the first result value as a string for
 * U8DataJson to parse as JSON.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;

public class U8WebService {

	/**
	 * Static, so one URL is shared by every instance; setURL has to run before the constructor
	 * reads it.
	 */
	private static String u8URL="";//调用u8WebService接口连接
	private static String nameSpace="";//u8WebService接口命名空间	
	private Client client = null;
	
	public U8WebService() {
		// Builds the client from the service description at u8URL, so every new instance, and
		// U8DataJson makes one per call, repeats this setup.
		client = JaxWsDynamicClientFactory.newInstance().createClient(u8URL);
	}
	
	public static void setURL(String u8URL) {
		U8WebService.u8URL= u8URL;
	}
	
	public static void setNameSpace(String u8NameSpace) {
		U8WebService.nameSpace= u8NameSpace;
	}
	

	//调用u8WebService接口服务，返回所有u8数据源信息
	public String getU8Database() throws Exception{

		return callWebService("GetU8DataBase",new Object[]{});	

	}


	//调用u8WebService接口服务，返回对应数据源的用户信息
	public String getU8User(Object[] o) throws Exception{
		return callWebService("GetU8User",o);			
	}


	
	//调用u8WebService接口服务，返回对应U8DataBase相应年份的所有科目信息
	public String getU8Code(Object[] o) throws Exception{

		return callWebService("GetU8Code",o);				
	}


	//调用u8WebService接口服务，保存推送凭证至U8方法
	public String saveAccvouch(Object[] o) throws Exception{

		return callWebService("SaveAccvouch",o);

	}
	
	//返回科目结余信息
	public String getU8Balance(Object[] o) throws Exception{
		
		return callWebService("GetU8Balance",o);
	} 
	
	
	
	//公共调用WebService服务信息，SaveAccvouch的最后一个参数（凭证数据）不输出
	public String  callWebService(String strMethod,Object[] o) throws Exception{
		
		// Invoked before any logging, so a failing call throws without printing its parameters.
		Object[] objReturn = client.invoke(strMethod, o);
		System.out.println("================ 接口"+strMethod+"===============,参数:");
		int iPraLen = o.length;
		if (strMethod.equals("SaveAccvouch")) {
			iPraLen = o.length-1;
		}
		for(int i=0;i<iPraLen;i++){
			System.out.println(o[i]);
		}
		System.out.println("返回结果:");
		// Only the first return value is used; a null there throws NullPointerException.
		System.out.println(objReturn[0].toString());
		return objReturn[0].toString();
	}
	

}
