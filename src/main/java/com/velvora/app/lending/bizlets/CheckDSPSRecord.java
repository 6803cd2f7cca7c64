/*
 * Sends a scoring intake record for the given cert id through sendScoreRecord, with channel
 * "DSPM". It returns "F@" or "S@" followed by the response RETMSG, or "F@" followed by the
 * exception message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.instance.sendScoreRecord;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @desc 同业内评-----进件记录提交接口
 */
public class CheckDSPSRecord extends Bizlet {
	@Override
	public Object run(Transaction sqlca) throws Exception {
		String certID = DataConvert.toString((String)this.getAttribute("CertID"));
		JSONObject jsObj = null;
		String sReturn = "";
		try {
			
			HashMap param = new HashMap();
			param.put("CHANNEL","DSPM");
			param.put("CERTID",certID);
			sendScoreRecord sScoreRecord= new sendScoreRecord();
			jsObj = sScoreRecord.execute(param, sqlca);
			// The response counts as a successful request only when RETCODE is "SUC000".
			if(JSONVAL.getString("RETCODE",jsObj)!=null&&"SUC000".equals(JSONVAL.getString("RETCODE",jsObj))){//请求成功
				if("true".equals(JSONVAL.getString("RETCODE",jsObj))){
					sReturn="S@"+JSONVAL.getString("RETMSG",jsObj);	
				}else{
					sReturn="F@"+JSONVAL.getString("RETMSG",jsObj);	
				}
			}else{//请求失败
				sReturn="F@"+JSONVAL.getString("RETMSG",jsObj);	
			}
		} catch (Exception e) {
			// Exceptions from the call are caught, and their message is returned after the failure
			// prefix instead of being thrown.
			sReturn="F@"+e.getMessage();	
		}
		
		System.out.println("----sReturn---"+sReturn);
		return sReturn;
	}

}
