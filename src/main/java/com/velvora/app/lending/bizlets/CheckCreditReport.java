/*
 * Validates that a customer with a query-type credit appointment has a credit report created fewer
 * than 25 days ago. Results are "s@" or "f@" followed by a message. The appointment row supplies
 * cert type, channel, name and credit type. For query-type customers, GetCreditListFromDSPS
 * fetches the report list, and the first report under 25 days old gives success.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.interfaces.instance.GetCreditListFromDSPS;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 校验客户征信报告是否在有效期内
 */
public class CheckCreditReport extends Bizlet {
	
	/**
	 * 征信类型 - 录入
	 */
	private static final String CREDIT_TYPE_INPUT= "00";
	/**
	 * 征信类型 - 查询
	 */
	private static final String CREDIT_TYPE_QUERY= "10";
	
	@Override
	public Object run(Transaction sqlca) throws Exception {
		String sReturn = "f@f";//失败标志		
		//基础参数
		String certId = (String)this.getAttribute("CertId");//身份证号码
		String certType = "";
		String channel = "";
		String customerName = "";
		String creditType = "";
		// Without a cert id no appointment can be looked up, so it fails immediately.
		if(certId==null || "".equals(certId)){
			System.out.println("DownloadImageListByEmpowerNo :certId is empty,fail to download image list...");
			return "f@当前传入的身份证号码为空，无法通过身份证号码找到征信报告...";
		}
		System.out.println(certId+":CheckCreditReport :start to verify credit report...");
		HashMap param = new HashMap();
		try {
			//获取客户预约信息
			String sql = "select * from banke_appointment_info b where  b.certid = '"+certId.replace("'", "''")+"' and b.status='1'";
			ScriptObject cSao = InitMemoryUnit.creditASValuePool(sqlca, sql, true);
			if(cSao != null){
				certType = DataConvert.toString((String)cSao.getAttribute("CERTTYPE"));//证件类型 
				channel = DataConvert.toString((String)cSao.getAttribute("CHANNEL"));//业务渠道
				customerName = DataConvert.toString((String)cSao.getAttribute("CUSTOMERNAME"));//客户信息
				creditType = DataConvert.toString((String)cSao.getAttribute("CREDITTYPE"));//征信类型
			}
			
			//判断客户身份证信息
			if("".equals(certId)||"".equals(certType)||"".equals(certId)){
				return "f@CheckCreditReport参数有误...";
			}else if(!CREDIT_TYPE_QUERY.equals(creditType)){//如果不是征信查询类，则无需调用校验接口
				return "s@CheckCreditReport,非查询征信类型，无需校验征信报告有效期。";
			}else{
				/* 
				 * 查询客户征信报告列表 
				 */
				param.put("certType", certType);
				param.put("certId",certId);
				param.put("channel",channel);
				param.put("customerName",customerName);
				JSONObject jsObj =  new GetCreditListFromDSPS().execute(param, sqlca);//征信获取接口
				System.out.println(certId+"===GetCreditListFromDSPS返回值："+jsObj);
				JSONArray creditList = jsObj.getJSONArray("reportList");
				String sCheckDay = "";
				String sTodayNow = StringFunction.getTodayNow();//获取当前系统日期
				long iCheckervalidtime = 0;//征信报告有效期
				for(int i = 0;i<creditList.length();i++){//征信报告列表
					JSONObject creditObj = creditList.getJSONObject(i);
					sCheckDay = (String)creditObj.get("reportCreateTime");//征信报告生成时间
					// getQuot gives the day gap between today and the report creation time.
					// Example: a gap of 24 passes, and a gap of 25 or more moves on to the next
					// report.
					iCheckervalidtime = StringFunction.getQuot(sTodayNow, sCheckDay);//查询当前日期与征信报告日期间隔天数
					if(iCheckervalidtime<25){
						return "s@征信报告有效时间通过校验"; 
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "f@征信报告有效时间未通过校验";
		}
		// Reached when the list is empty or every report is 25 or more days old.
		return "f@征信报告有效时间未通过校验"; 
	}	
}
