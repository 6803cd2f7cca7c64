/*
 * Counts the FeeRate_Maintenance rows that match all four values: business type, fee rate level,
 * sub type and channel serial. It returns "false" when any such row exists and "true" otherwise.
 * Missing attributes are matched as empty strings.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查该系列下是否已有相关配置
 *
 */
public class CheckFeeEisxt extends Bizlet {
	public Object run(Transaction Sqlca)throws Exception {
		
		String sFeeRateLevel = (String)this.getAttribute("FeeRateLevel");
		String sBusinessType = (String)this.getAttribute("BusinessType");
		String sBusinessTypeSub = (String)this.getAttribute("BusinessTypeSub");
		String sChannelSerialNo = (String)this.getAttribute("ChannelSerialNo");
		int iCount = 0;
		if(sFeeRateLevel == null) sFeeRateLevel = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sBusinessTypeSub == null) sBusinessTypeSub = "";
		if(sChannelSerialNo == null) sChannelSerialNo = "";
		
		String sSql = "";
		String sReturn = "true"; 
		
		sSql =  "select count(*) from FeeRate_Maintenance"+
				" where BusinessType='"+escapeSql(sBusinessType)+"'"+
				" and FeeRateLevel='"+escapeSql(sFeeRateLevel)+"' "+
				"and BusinessTypeSub='"+escapeSql(sBusinessTypeSub)+"' "+
				"and ChannelSerialNo='"+escapeSql(sChannelSerialNo)+"'";
		// The count arrives as text and is parsed; for example, a count of 2 gives "false".
		iCount = Integer.parseInt(Sqlca.getString(sSql));
		System.out.println("===========================iCount==========================="+iCount);
		// Any count above zero, even 1, means this combination is already configured.
		if(iCount > 0){
			sReturn = "false";       
		}
		
		return sReturn; 
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
