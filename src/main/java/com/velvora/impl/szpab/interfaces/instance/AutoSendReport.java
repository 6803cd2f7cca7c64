/*
 * Asks the credit platform for a person's most recent credit report. It returns "No" when the
 * input is null or no usable report is listed. Otherwise it returns a message giving that report's
 * creation date in year-month-day form. execute builds the JSON request from lower-case input
 * keys, and the overriding ConnectDSPS posts it to a query path through the inherited
 * ConnectToDSPS.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSendReport extends ConnectDSPS{
	
	private JSONObject request = new JSONObject();
	
	public String execute(HashMap<String, Object> inputParameters,Transaction Sqlca)
			throws Exception {
		String reason = "No";//当前征信状态，No为无征信报告
		
		if(null == inputParameters){  //判断inputParameters是否为空
			return reason;
		}
		try{
			System.out.println("调用征信平台根据申请编号查询25天内最近一次，开始...");
			//构造请求报文 
			request.put("CERTTYPE",DataConvert.toString((String) inputParameters.get("certtype")));		//客户证件类型
			request.put("CERTID", DataConvert.toString((String) inputParameters.get("certid")));			//客户证件号码
			request.put("CUSTOMERNAME", DataConvert.toString((String) inputParameters.get("customername")));//客户姓名
			request.put("CHANNEL", DataConvert.toString((String) inputParameters.get("DSPM")));		//渠道,查询渠道DSPM为服务调用用户 传递
			request.put("ORGID", DataConvert.toString((String) inputParameters.get("lineid")));
			//调用征信接口
			JSONObject response = ConnectDSPS(request,Sqlca);
			
			System.out.println("25天内报告查询结果（json）====" + response);
			System.out.println("25天内报告查询结果（jsonString）====" + response.toString());
			
			//报文解析处理
			JSONArray jsonArr = response.optJSONArray("REPORTLIST");
			// Only the first entry of REPORTLIST is examined.
			if(jsonArr != null && jsonArr.length() > 0){
				JSONObject jsonObj=jsonArr.getJSONObject(0);
				if(jsonObj != null){
					String sReportno = DataConvert.toString(JSONVAL.getString("REPORTNO", jsonObj)); //报告编号
			        String sReportCreatetime = DataConvert.toString(JSONVAL.getString("REPORTCREATETIME", jsonObj)); //报告创建时间
			        
			        if (!"".equals(sReportno) && !"".equals(sReportCreatetime)){
			        	// The creation time must have at least ten characters, and its first ten
			        	// must split on "/" into three parts such as YYYY/MM/DD. Otherwise an
			        	// exception is thrown and rethrown by the catch below.
			        	String[] sCreatetimeArray = sReportCreatetime.substring(0,10).split("/");
			        	StringBuffer s = new StringBuffer();
			        	s.append(sCreatetimeArray[0]).append("年").append(sCreatetimeArray[1])
			        		.append("月").append(sCreatetimeArray[2]).append("日");	
			        	reason = "已有征信报告，报告时间为:"+s.toString()+"（最近一次）";
			        }
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return reason;
	}

	//连接征信平台，查询25天内最近一次征信报告
	public JSONObject ConnectDSPS(JSONObject request,Transaction Sqlca) throws Exception {
	
		Object response=null;
		
		try {
			//发送报文
			response= ConnectToDSPS("/EDQ-CreditQuery/api/ICR_Q_003.do", request);
			//查询成功时打印日志
			if("SUC000".equals(((JSONObject)response).getString("RETCODE"))){
				System.out.println("25天内最近一次征信报告查询成功！");			
			}
			System.out.println("response="+response);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("连接时出错："+ e.getMessage());
		}
		return (JSONObject)response;
	}

}
