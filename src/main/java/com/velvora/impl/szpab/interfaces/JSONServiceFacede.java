/*
 * Routes a JSON request to a handler chosen by its transaction code and wraps the handler's run in
 * one database transaction. doService reads the code, looks up a JSONTransaction in JSONConfig,
 * instantiates the IJSONExecuteUnit class it names by reflection and calls execute with the
 * request, the definition and the Sqlca connection. Unknown or empty codes fall back to the
 * definition stored under 10000000000, whose constantsList gets code and msg before the response
 * is built. The chosen definition is kept in the esbTransaction field, shared by calls on the same
 * instance.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.JSONConfig;
import com.velvora.impl.szpab.esb.JSONTransaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class JSONServiceFacede {
	public String sSerialNo ="";
	JSONTransaction esbTransaction = null;
	public String BIZ_SEQ_NO ="";
	PreparedStatement psSelectsql = null;
	ResultSet rs = null;
	String tmpPara = "",curdeductdate = "";
	
	public JSONObject doService(JSONObject requestJSON)throws Exception {
		JSONObject responseJSON=new JSONObject();
		Transaction Sqlca = null;
		try{
			//获取数据库连接
			Sqlca = StringTools.getSqlca();
			//从requestJSON里获取交易码
			String transId=requestJSON.getString("transId");
			// A missing transId makes getString throw JSONException, which jumps to the outer
			// catch and returns an empty JSONObject.
			if(!"".equals(transId)&&transId!=null){
				//根据交易代码获取JSONTransaction对象
				esbTransaction = JSONConfig.getTransactionByTransID(transId);
				//判断从配置列表中是否得到配置定义，如果没取到，则此处为错误交易
				if(null == esbTransaction){
					esbTransaction = JSONConfig.getTransactionByCode("10000000000");
					// Clearing first drops code and msg left on the definition by any earlier use
					// of the same object.
					esbTransaction.constantsList.clear();
					//重置错误代码
					esbTransaction.constantsList.put("code","01");
					esbTransaction.constantsList.put("msg","未找到交易代码："+transId);
					System.out.println("未找到交易代码："+transId);
					//获取返回信息
					responseJSON = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
				}else{
					esbTransaction.constantsList.clear();
					
					// The handler class needs a public no-argument constructor and must implement
					// IJSONExecuteUnit; otherwise reflection or the cast throws and the outer
					// catch returns an empty response.
					IJSONExecuteUnit executeClass=(IJSONExecuteUnit)(Class.forName(esbTransaction.getClassName())).newInstance();
					try{
						//执行接口逻辑
						responseJSON = executeClass.execute(requestJSON,esbTransaction,Sqlca);
					}catch(Exception e){
						// Undoes the handler's database work before building the error reply,
						// which still passes through the commit below.
						Sqlca.conn.rollback();
						e.printStackTrace();
						esbTransaction.constantsList.put("code","01");
						esbTransaction.constantsList.put("msg",e.getMessage());
						responseJSON = esbTransaction.getResponseCompositeDataError(null, Sqlca.conn);
					}				
				}
			}else{
				esbTransaction = JSONConfig.getTransactionByCode("10000000000");
				esbTransaction.constantsList.clear();
				//重置错误代码
				esbTransaction.constantsList.put("code","01");
				esbTransaction.constantsList.put("msg","json请求中的transId代码为空！");
				System.out.print("json请求中的transId代码为空！");
				//获取返回信息
				responseJSON = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
			}
			// Reached on every handled path, including handler failure; the connection is released
			// only here or in the outer catch.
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
	/**
	 * Same flow as doService, but key names the request field holding the code, the fallback
	 * definition is looked up as key plus "_10000000000", and errors carry code F00001 instead of
	 * 01.
	 */
	public JSONObject doService(JSONObject requestJSON,String key)throws Exception {
		JSONObject responseJSON=new JSONObject();
		Transaction Sqlca = null;
		try{
			//获取数据库连接
			Sqlca = StringTools.getSqlca();
			//从requestJSON里按key获取交易码
			String transId=requestJSON.getString(key);
			if(!"".equals(transId)&&transId!=null){
				//根据交易代码获取JSONTransaction对象
				esbTransaction = JSONConfig.getTransactionByTransID(transId);
				//判断从配置列表中是否得到配置定义，如果没取到，则此处为错误交易
				if(null == esbTransaction){
					esbTransaction = JSONConfig.getTransactionByCode(key+"_"+"10000000000");
					esbTransaction.constantsList.clear();
					//重置错误代码
					esbTransaction.constantsList.put("code","F00001");
					esbTransaction.constantsList.put("msg","未找到交易代码："+transId);
					System.out.println("未找到交易代码："+transId);
					//获取返回信息
					responseJSON = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
				}else{
					esbTransaction.constantsList.clear();
					
					IJSONExecuteUnit executeClass=(IJSONExecuteUnit)(Class.forName(esbTransaction.getClassName())).newInstance();
					try{
						//执行接口逻辑
						responseJSON = executeClass.execute(requestJSON,esbTransaction,Sqlca);
					}catch(Exception e){
						Sqlca.conn.rollback();
						e.printStackTrace();
						esbTransaction.constantsList.put("code","F00001");
						esbTransaction.constantsList.put("msg",e.getMessage());
						responseJSON = esbTransaction.getResponseCompositeDataError(null, Sqlca.conn);
					}				
				}
			}else{
				esbTransaction = JSONConfig.getTransactionByCode(key+"_"+"10000000000");
				esbTransaction.constantsList.clear();
				//重置错误代码
				esbTransaction.constantsList.put("code","F00001");
				esbTransaction.constantsList.put("msg","json请求中的TransID代码为空！");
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
