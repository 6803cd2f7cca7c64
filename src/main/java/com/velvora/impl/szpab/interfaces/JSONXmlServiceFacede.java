/*
 * Dispatches a JSON request to an IXmlExecuteUnit handler chosen by the prcscd field under ROOT,
 * using definitions from XMLConfig, and commits or rolls back the Sqlca connection around it. A
 * definition found for the code names the handler class, which is instantiated by reflection and
 * run with the request, the XmlTransaction and Sqlca; unknown or empty codes fall back to the
 * definition under 10000000000 with code 01 and a message.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.XMLConfig;
import com.velvora.impl.szpab.esb.XmlTransaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class JSONXmlServiceFacede {
	public String sSerialNo ="";
	XmlTransaction esbTransaction = null;
	public String BIZ_SEQ_NO ="";
	PreparedStatement psSelectsql = null;
	ResultSet rs = null;
	String tmpPara = "",curdeductdate = "";

	public JSONObject doXmlService(JSONObject requestJSON) throws Exception {
		JSONObject responseJSON=new JSONObject();
		Transaction Sqlca = null;
		try{
			//获取数据库连接
			Sqlca = StringTools.getSqlca();

			String prcscd = "";
			// Any failure reading ROOT or prcscd is printed and leaves prcscd empty, so the
			// request is answered through the empty-code branch instead of aborting.
			try {
				prcscd = requestJSON.getJSONObject("ROOT").getString("prcscd");
			} catch (Exception e) {	
				e.printStackTrace();
			}

			if(!"".equals(prcscd)&&prcscd!=null){
				//根据交易代码获取XmlTransaction对象
				esbTransaction = XMLConfig.getTransactionByTransID(prcscd);

				//判断从配置列表中是否得到配置定义，如果没取到，则此处为错误交易
				if(null == esbTransaction){
					esbTransaction = XMLConfig.getTransactionByCode("10000000000");
					esbTransaction.constantsList.clear();
					//重置错误代码
					esbTransaction.constantsList.put("code","01");
					esbTransaction.constantsList.put("msg","未找到交易代码："+prcscd);
					System.out.println("未找到交易代码："+prcscd);
					//获取返回信息
					responseJSON = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
				}else{
					esbTransaction.constantsList.clear();
					
					IXmlExecuteUnit executeClass=(IXmlExecuteUnit)(Class.forName(esbTransaction.getClassName())).newInstance();
					try{
						//执行接口逻辑
						responseJSON = executeClass.execute(requestJSON, esbTransaction, Sqlca);
					}catch (Exception e) {
						// Rolls back the handler's work, then returns an error reply built from
						// the exception message, which the commit below still finalizes.
						Sqlca.conn.rollback();
						e.printStackTrace();
						esbTransaction.constantsList.put("code","01");
						esbTransaction.constantsList.put("msg",e.getMessage());
						responseJSON = esbTransaction.getResponseCompositeDataError(null, Sqlca.conn);
					}				
				}
			}else{
				esbTransaction = XMLConfig.getTransactionByCode("10000000000");
				esbTransaction.constantsList.clear();
				//重置错误代码
				esbTransaction.constantsList.put("code","01");
				esbTransaction.constantsList.put("msg","json请求中的transId代码为空！");
				System.out.print("json请求中的transId代码为空！");
				//获取返回信息
				responseJSON = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
			}
			Sqlca.conn.commit();			
			if (Sqlca!=null) Sqlca.disConnect();
		}catch(Exception e){
			e.printStackTrace();
			if (Sqlca!=null) {
				Sqlca.conn.rollback();
				Sqlca.disConnect();
			}
		}
		return responseJSON;
	}
}
