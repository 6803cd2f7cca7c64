/*
 * Asks the score-record service about a customer by certificate number. It returns the text "true"
 * only when the call succeeds and ISOK is "false"; every other outcome returns "False".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.instance.sendScoreRecord;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按证件号码调用评分记录接口；<br>
 * 接口返回成功且ISOK为false时返回true，否则返回False<br>
 *
 */
public class CheckTaskGradControl extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//自动获取客户名称,证件类型,证件号码,柜员号
		//********************************************************
		String sCustomerName=DataConvert.toString((String)this.getAttribute("CustomerName"));
		String sCertType = DataConvert.toString((String)this.getAttribute("CertType"));
		String sCertID = DataConvert.toString((String)this.getAttribute("CertID"));
		String sUserId= DataConvert.toString((String)this.getAttribute("UserID"));
		// The failure value is capitalised and the success value is not, so callers must match
		// these exact strings.
		String sReturn="False";
		String sCurdeductdate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
		ASUser curUser = new ASUser(sUserId,Sqlca);
		
		HashMap<String,String> inputMaps = new HashMap<String,String>();// 接口入参
		// Only the certificate number is sent to the service.
		inputMaps.put("CERTID", sCertID);
		//调用维护的接口信息
		JSONObject json_rp = new sendScoreRecord().execute(inputMaps,Sqlca);
		// Both values are compared as text after DataConvert.toString. RETCODE must be exactly
		// SUC000 and ISOK exactly the lowercase word false.
		if("SUC000".equals(DataConvert.toString(JSONVAL.getString("RETCODE", json_rp)))&&
				"false".equals(DataConvert.toString(JSONVAL.getString("ISOK", json_rp)))	){
			sReturn="true";
		}
		
		return sReturn;
	}
	}
