/*
 * Reports, as the string "true" or "false", whether a ReachUserInfo row already exists for the
 * given certificate ID on today's date. A null certificate ID is queried as the empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 额度终审提报 --限额提醒<br/>
 * 
 *
 */
public class CheckReachUser extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String CertID = (String)this.getAttribute("CertID");		//证件号码
		String InputDate =DateTools.getCurrentOSDay();				//当前日期
		CertID = CertID == null ? "" : CertID;
		
		// The count of matching rows is read as a double, so any count above zero gives "true".
		double d = DataConvert.toDouble(
				Sqlca.getString("select count(*) from ReachUserInfo where CertID = '"+escapeSql(CertID)+"' and InputDate = '"+escapeSql(InputDate)+"' "));
		
		if(d > 0){
			return "true";//当天已有记录
		}else{
			return "false";
		}
	}

}
