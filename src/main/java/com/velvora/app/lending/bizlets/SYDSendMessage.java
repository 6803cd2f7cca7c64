/*
 * Sends a disbursement SMS for a put-out serial number through ESBInstance. It returns S when the
 * number is found in SYD_BUSINESS_PUTOUT_TEMP and F otherwise. run passes PutOutNo and MessageID
 * to sendMessage, which queries through a transaction from StringTools.getSqlca rather than the
 * one given to run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.util.HashMap;

/**
 * 审易贷放款短信发送
 *
 */
public class SYDSendMessage extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String result = "";
		String putOutNo = (String)this.getAttribute("PutOutNo"); //放款流水
		String messageID = (String)this.getAttribute("MessageID"); //短信模板
		
		result = sendMessage(putOutNo, messageID);
		
		return result;
	}
	
	/**
	 * 发送短信
	 */
	private String sendMessage(String putOutNo,String messageID) throws Exception{
		// Stays F unless the put-out number is found in SYD_BUSINESS_PUTOUT_TEMP.
		String result = "F";
		Transaction Sqlca = StringTools.getSqlca();
		//放款流水拼入SQL前转义单引号
		String sqlPutOutNo = putOutNo == null ? null : putOutNo.replace("'", "''");

		String isHistory = Sqlca.getString("select 1 from SYD_BUSINESS_PUTOUT_TEMP where serialno = '"+sqlPutOutNo+"'");
		//只有审易贷的放款流水才发放短信
		if("1".equals(isHistory)){
			ESBInstance esb = new ESBInstance();//发短信实例
			HashMap hp = new HashMap();//发短信参数
			String tel = "";
			String cfullname = "";
			// The mobile number and full name come from ind_info through the put-out's customerid;
			// the name becomes a template parameter.
			ASResultSet rs = Sqlca.getASResultSet("select MOBILETELEPHONE,FULLNAME from ind_info where customerid = (select customerid from business_putout where serialno = '"+sqlPutOutNo+"')");
			if(rs.next()){
				tel = DataConvert.toString(rs.getString("MOBILETELEPHONE"));
				cfullname = DataConvert.toString(rs.getString("FULLNAME"));
				if(cfullname == null) tel = "";
			}
			rs.close();
			hp.put("name", cfullname);
			hp.put("subbranch", "网银");
			// S is set before sending, and a failure in signalMessage is only printed, so the
			// caller still gets S.
			result = "S";
			
			if(tel == null) throw new Exception("客户手机号码为空！");
			
			try {
				esb.signalMessage("1", "amdin", tel, "", "", messageID, hp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
