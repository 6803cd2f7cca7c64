/*
 * Sends one WeChat overdue summary per run, with one entry per channel that has unpaid
 * installments due before the current deduction date from ploan_setup. runOP first finds those
 * channels. For each channel it counts the overdue loans and sums the outstanding overdue amounts
 * under the same filter, then posts all entries in a single SceneCode 02 request through post.
 * Nothing is written and the reply is not checked, so every run sends the current totals again.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 微信逾期信息提醒
 */
public class WechatOverduePush extends TimeO {

	public String runOP(Connection conn) throws Exception {
		Transaction trans = new Transaction(conn);
		trans.conn.setAutoCommit(true);
		String sChannelCode = "";//渠道代码
		String sOverdueCustomerCount = "";//逾期客户数量
		String sOverduecSum = "";//逾期总金额
		ASResultSet rs = null;
		String sCurDate = "";
		// The deduction date is the cutoff: an installment counts as overdue when it is not paid
		// off (payoffflag 0) and its paydate is earlier than this value. Auto-commit is on because
		// this job only reads.
		sCurDate = DataConvert.toString(trans.getString("select curdeductdate from ploan_setup"));
		List<Map> mResultList = new ArrayList();
		try{	
			String sSql = "select distinct ba.channel from loan_balance lb,business_contract bc,business_apply ba where bc.relativeserialno = ba.serialno and lb.contractserialno = bc.serialno "+
						"and exists(select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.payoffflag = '0' and ls.paydate < '"+sCurDate+"')";
			rs = trans.getASResultSet(sSql);
			while(rs.next()){
				Map<String,String> mResultMap = new HashMap();
				sChannelCode = DataConvert.toString(rs.getString("channel"));
				
				// Counts distinct putout numbers, so a loan with several overdue installments is
				// counted once.
				sSql = "select count(distinct lb.putoutno) from loan_balance lb,business_contract bc,business_apply ba where bc.relativeserialno = ba.serialno and lb.contractserialno = bc.serialno "+
				"and ba.channel = '"+sChannelCode+"' and exists(select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.payoffflag = '0' and ls.paydate < '"+sCurDate+"')";
				sOverdueCustomerCount = DataConvert.toString(trans.getString(sSql));
				
				// For each overdue loan, adds up what is still owed on its overdue installments as
				// due minus paid across principal, the interest kinds, their fines and payamount1.
				// It then adds the loan's two overdue interest fines from loan_balance, with nvl
				// treating a missing fine as 0. The outer sum totals this over the channel.
				sSql = "select sum((select Sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.PayinnerInteFine"+
						"-ls.actualinnerintefine+ls.PayOutInteFine-ls.actualoutintefine+ls.payamount1-ls.actualpayamount1) from loanback_status ls where ls.putoutno = lb.putoutno"+
						" and ls.payoffflag = '0' and ls.paydate < '"+sCurDate+"')+nvl(lb.overdueinnerintefine,0)+nvl(lb.overdueoutintefine,0)) as oversum from loan_balance lb,business_contract bc,business_apply ba where bc.relativeserialno = ba.serialno and lb.contractserialno = bc.serialno "+
						"and ba.channel = '"+sChannelCode+"' and exists(select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.payoffflag = '0' and ls.paydate < '"+sCurDate+"')";
				sOverduecSum = DataConvert.toString(trans.getString(sSql));
				
				mResultMap.put("ChannelCode", sChannelCode);
				mResultMap.put("OverdueCustomerCount", sOverdueCustomerCount);
				mResultMap.put("OverduecSum", sOverduecSum);
				mResultList.add(mResultMap);
			}
			JSONObject jRequestParam = new JSONObject();
			jRequestParam.put("SceneCode", "02");
			jRequestParam.put("OverduePushList", mResultList);
			// The reply is discarded; a failed post shows up as the RuntimeException caught below.
			post(jRequestParam);
			
			if (rs != null) {
				rs.close();
			}
			trans.conn=null;
			return "";
		} catch (RuntimeException re) {
			if (rs != null) {
				rs.close();
			}
			re.printStackTrace();
			return "";
		}
	}
	/**
	 * Uses the same request flow as the progress push: a UTF-8 JSON body sent to the configured
	 * WeChat URL, the reply parsed as JSON, and failures rethrown as RuntimeException.
	 */
	public static JSONObject post(JSONObject requestBodyParam) throws Exception{
		System.out.println(requestBodyParam.toString());
		String sUrl = ReadConfigurationFile.getWechatUrl().trim();
		HttpClient httpclient = new DefaultHttpClient();   
        // 发送post请求   
        HttpPost httppost = new HttpPost(sUrl);
        HttpResponse response = null;
        try {
			httppost.setEntity(new StringEntity(requestBodyParam.toString(),"UTF-8"));
			response = httpclient.execute(httppost); 
			// 通过resEntity得到返回的数据   
			HttpEntity resEntity = response.getEntity();
			// 得到的数据转化为字符串   
			String respone_msg = EntityUtils.toString(resEntity, "UTF-8");
			JSONObject respone_json = new JSONObject(respone_msg);
			System.out.println("Respone Msg:"+respone_msg);
			return respone_json;
        }catch (Exception e) {   
            throw new RuntimeException(e);   
        }
	}
}
