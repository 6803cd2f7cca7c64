/*
 * Finds the applicable rate for a currency, term and effective date, and returns it as
 * "RateType@RateValue", or an empty string when none is found. A first query picks the largest
 * active RATE_INFO serial whose term band and date fit, and a second query reads the type and
 * value for that serial.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 获取利率信息
 */
public class GetRateInfo extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取币种
		String sCurrency = (String)this.getAttribute("Currency");
		if(sCurrency == null) sCurrency = "";
		
		//获取期限
		String sTerm = (String)this.getAttribute("Term");
		if(sTerm == null) sTerm = "";
		
		//获取利率生效日期
		String sEffDate = (String)this.getAttribute("EffDate");
		if(sEffDate == null) sEffDate = "";

		String sRateType = "";//利率种类
		String sRateValue = "";//利率
		String rateInfo = "";
		double dRateValue = 0.000000d;//利率
		// A blank or non-numeric Term makes the Double.parseDouble call below throw
		// NumberFormatException.
		double iTerm = 0;//期限时日
		//判断期限时日
		iTerm = Double.parseDouble(sTerm);
		
		ASResultSet rs = null;

		//取符合币种、期限和生效日期的最新利率流水号
		String sSql =  " select max(SerialNo) from RATE_INFO "+" where Currency='"+escapeSql(sCurrency)+"' "+" and TermFrom < "+iTerm+" "+" and TermTo >= "+iTerm+" "+" and EffDate <='"+escapeSql(sEffDate)+"' "+" and Status = '1' ";		
		// Bands are open below and closed above, so a Term of 12 matches a 6–12 band and not a
		// 12–36 one. EffDate is compared as text, and the largest SerialNo is taken as the latest
		// rate.
		String sSerialNo = Sqlca.getString(sSql);
		sSql = " select RateType,RateValue from RATE_INFO "+" where SerialNo='"+escapeSql(sSerialNo)+"' ";		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sRateType = rs.getString("RateType");//利率种类
			dRateValue = rs.getDouble("RateValue");//利率
			rateInfo = sRateType+"@"+String.valueOf(dRateValue);
		}
		rs.getStatement().close();
		return rateInfo;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
