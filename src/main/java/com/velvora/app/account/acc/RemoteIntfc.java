/*
 * Prepares and sends request packets for remote interfaces, using the settings map built by
 * ReadInfo. getDataString wraps business content in an OData envelope with a generated serial
 * number and serialises it with Gson. For interface ids starting with "2" it then passes the
 * result through GetEnCode. The deprecated callSer looks up an EJB home through a WebLogic JNDI
 * context and creates the bean. It calls the bean's setInfo method reflectively with the content
 * packed in an OMap, then reads ret_code and ret_msg from the content that comes back.
 */
package com.velvora.app.account.acc;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 远程调用接口
 */
public class RemoteIntfc {

	/**
	 * 已废弃，调用服务
	 * @param hMP
	 * @param sInterface_id
	 * @param JsonString
	 * @return
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	@Deprecated
	public String callSer(HashMap<String, String> hMP, String sInterface_id,
			String JsonString) {
		// Returned unchanged whenever any step below throws, so callers get code 9999 with its
		// message in the same "code@message" form as a real reply.
		String sRe = "9999@交易失败";
		Context ctx = null;
		try {
			Properties properties = new Properties();
			properties.setProperty("java.naming.factory.initial",
					"weblogic.jndi.WLInitialContextFactory");
			properties.setProperty("java.naming.provider.url",
					hMP.get("EjbAcc_Url"));
			properties.setProperty("java.naming.security.principal",
					hMP.get("CyberArk_AccEJB_UserID"));
			String sCyberArk_IsUse = hMP.get("CyberArk_IsUse");
			String sCyberArk_AccEJB_Pwd = hMP.get("CyberArk_AccEJB_Pwd");

			ctx = new InitialContext(properties);
			Object ejbhome = ctx.lookup(hMP.get("EjbAcc_JndiName"));

			System.out.println("开始调用create方法");
			Method method = ejbhome.getClass().getMethod("create");
			System.out.println("开始获取方法");
			// create and setInfo are found by reflection, so this class needs no compiled home or
			// remote interface; the null argument array means create is called with no arguments.
			EJBObject ejbObject = (EJBObject) method.invoke(ejbhome, null);
			// 调用SessionBean对象的setInfo()业务方法
			System.out.println("请求信息：");
			System.out.println(JsonString);
			OMap om = new OMap();
			om.setContentdata(JsonString);

			// Only interface ids beginning with "1" add USER_TYPE "01"; other ids send
			// CONTENT_DATA alone.
			if (sInterface_id.startsWith("1")) {
				om.setUsertype("01");
			}

			System.out.println("开始调用");
			Method bizMethod = ejbObject.getClass().getMethod("setInfo",
					Map.class);
			System.out.println("-------");

			Map result = (Map) bizMethod.invoke(ejbObject, om.getMInfo());
			System.out.println("调用完成");

			om.setMInfo(result);

			// The map returned by setInfo has replaced the OMap contents, so CONTENT_DATA now
			// holds the reply, parsed as an OData envelope; a reply without that key makes
			// fromJson return null, the next line throws, and the failure default is returned.
			OData od = new Gson().fromJson(om.getContentdata(), OData.class);

			sRe = od.getRet_code() + "@" + od.getRet_msg();
			System.out.println("返回信息");
			System.out.println(sRe);

		} catch (Exception e) {

			System.out.println(e);
			e.printStackTrace();

		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					e.printStackTrace();
				}
			}
		}
		return sRe;
	}

	/**
	 * 获得数据包字符
	 * 
	 * @param hMP
	 * @param sInterface_id
	 * @param sInfo_content
	 * @return
	 * 
	 */
	public String getDataString(HashMap<String, String> hMP,
			String sInterface_id, String sInfo_content) {

		/**
		 * 生成唯一编码
		 */
		String sInterface_reqser = GetSerialNo.GetSerialNo(
				hMP.get("DataSourceName"), "Interface_log", "Serialno",
				"yyyyMMddHHmmss", "", sInterface_id);
		// A plain Gson instance serialises every field regardless of @Expose but leaves out null
		// ones, so ret_code and ret_msg, which are never set here, are absent from the JSON.
		OData od = new OData();
		od.setInterface_reqser(sInterface_reqser);
		od.setInterface_id(sInterface_id);
		od.setInfo_content(sInfo_content);

		// 转 json 格式
		String sJsonString = new Gson().toJson(od);

		// 获得简单的数据包json
		// 确定是否要加密
		if (sInterface_id.startsWith("2")) {
			System.out.println("需加密");
			
			
			// The whole JSON string is replaced by GetEnCode's result, which receives the serial
			// number, the interface id, the Bis_StringCode setting and the key store password and
			// file name.
			sJsonString = GetEnCode.GetEnCode(sInterface_reqser, sInterface_id,
					sJsonString, hMP.get("Bis_StringCode"),
					hMP.get("KeyStorePassword"), hMP.get("KeyStoreFileName"));
			
		}

		return sJsonString;
	}

}
