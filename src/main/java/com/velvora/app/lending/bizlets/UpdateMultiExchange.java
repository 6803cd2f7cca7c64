/*
 * Sets the exchange date, price-tracking frequency, tracking reason and tracking date on every
 * guaranty in an "@"-separated ID list with one update, and returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：批量更新抵押品的交换日期、市场价格跟踪频率、跟踪原因及跟踪日期
 * */
public class UpdateMultiExchange extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {

		String sGuarantyList  = (String)this.getAttribute("GuarantyList");  //	抵押品编号
		String sExchangeDate  = (String)this.getAttribute("ExchangeDate");  //	交换日期
		String sTrackFrequency= (String)this.getAttribute("TrackFrequency");//	市场价格跟踪频率
		String sTrackReason   = (String)this.getAttribute("TrackReason");   //	跟踪原因
		
		//安全检验
		if((sGuarantyList==null)){
			sGuarantyList ="";
		}
		
		if((sExchangeDate==null)){
			sExchangeDate ="";
		}
		if((sTrackFrequency==null)){
			// A missing frequency becomes the marker text "null". That marker makes the update
			// write SQL NULL and leaves the tracking date empty; any other frequency stamps today
			// as the tracking date.
			sTrackFrequency ="null";
		}
		if((sTrackReason==null)){
			sTrackReason ="";
		}
		String sTrackDate=null ;

		String sGuarantyID = null;

		//以@分隔的编号列表转为SQL的in列表
		sGuarantyID = sGuarantyList.replace("'", "''").replaceAll("@", "','");
		if(sTrackFrequency.equals("null")){//市场价格跟踪频率选择“无”
			sTrackDate="";
		}else{
			sTrackDate=StringFunction.getToday();//市场价格跟踪日期
		}
		
		Sqlca.executeSQL(" update GUARANTY_INFO set ExchangeDate = '"+sExchangeDate.replace("'", "''")+"',"
		        +"TrackFrequency = "+(sTrackFrequency.equals("null") ? "null" : "'"+sTrackFrequency.replace("'", "''")+"'")+","
				+"TrackReason = '"+sTrackReason.replace("'", "''")+"',"
				+"TrackDate = '"+sTrackDate+"' where GuarantyID in('"+sGuarantyID+"') ");
		
		return "1" ;
	}
}
