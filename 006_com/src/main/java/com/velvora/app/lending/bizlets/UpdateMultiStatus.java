/*
 * Gives every guaranty in an "@"-separated ID list fixed custody and status codes in one update.
 * It stamps today's date, formatted yyyy/MM/dd, as the hand-over date, and always returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：批量更新抵押品的保管状态、状态及移交日期
 * */
public class UpdateMultiStatus extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {

		String sGuarantyList = (String)this.getAttribute("GuarantyList"); //抵押品编号

		if(sGuarantyList==null) sGuarantyList ="";

		String sGuarantyID = null;

		
		// Single quotes are doubled before each "@" becomes "','", so "A@B" ends up as
		// in('A','B').
		sGuarantyID = sGuarantyList.replace("'", "''").replaceAll("@", "','");
		String sHandOverDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		
		//更新保管状态，移交日期取当天
		Sqlca.executeSQL(" update GUARANTY_INFO set ManStatus = '05',Status = '01',HandOverDate='"+sHandOverDate+"' where GuarantyID in('"+sGuarantyID+"') ");
		return "1" ;
	}
}
