/*
 * Sets the exchange date and tracking fields on a batch of guaranty records in one UPDATE and
 * returns "1". The guaranty IDs arrive joined by "@" and are turned into an SQL IN list.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 担保物批量转押
 * */
public class UpdateMultiExchange extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyList = (String)this.getAttribute("GuarantyList");//担保物编号
		String sExchangeDate = (String)this.getAttribute("ExchangeDate");//意向转押日期
		String sTrackFrequency = (String)this.getAttribute("TrackFrequency");//借款人跟踪频率		
		String sTrackReason = (String)this.getAttribute("TrackReason");//省行风险提示类型
		if(sGuarantyList ==null) sGuarantyList ="";
		if(sExchangeDate ==null) sExchangeDate="";
		// A missing frequency becomes the marker text "null". Later that marker leaves TrackDate
		// empty and writes SQL NULL instead of a quoted string.
		if(sTrackFrequency ==null) sTrackFrequency="null";
		if(sTrackReason ==null) sTrackReason ="";
		String sSql = null;
		ASResultSet rs = null;		
		// Quotes are doubled first and only then does each "@" become "','", so the added quotes
		// are not doubled. For example, "G1@G2" becomes G1','G2, which gives in('G1','G2') once
		// wrapped.
		sGuarantyList = sGuarantyList.replace("'", "''").replaceAll("@", "','");
		String sTrackDate = "";//省联社风险提示日期
		// With a real frequency, TrackDate gets today's date; otherwise it is written as ''.
		if(sTrackFrequency.equals("null"))//取消省联社风险提示
			sTrackDate = "";
		else
			sTrackDate = StringFunction.getToday();
		sSql = " update GUARANTY_INFO set ExchangeDate = '"+sExchangeDate.replace("'", "''")+"'"
			 +	",TrackFrequency = "+(sTrackFrequency.equals("null") ? "null" : "'"+sTrackFrequency.replace("'", "''")+"'")+""
			 +	",TrackReason = '"+sTrackReason.replace("'", "''")+"'"
			 +	",TrackDate = '"+sTrackDate+"'"
			 +	" where GuarantyID in('"+sGuarantyList+"') ";
		Sqlca.executeSQL(sSql);
		return "1";
	}
}
