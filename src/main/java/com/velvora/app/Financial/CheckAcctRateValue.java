/*
 * Validates a rate entry and returns a code for the first check that fails, in this order: an
 * effect date before the current deduct date, a duplicate row with the same type, date and terms,
 * an overlapping term range, and then the rate value's format and range. Rows that carry the
 * caller's own RateNo are left out of the lookups.
 */
package com.velvora.app.Financial;

import java.math.BigDecimal;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * describe：验证付历史利率期间有重叠及同一开始时间利率录入重叠
 */
public class CheckAcctRateValue extends Bizlet {
	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal; null stays null.
	 */
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object  run(Transaction Sqlca) throws Exception{
		boolean bo = false;
		String sRateValue = (String) getAttribute("RateValue");//利率
		String sEffectDate = (String) getAttribute("EffectDate");//生效日期
		String sMinTerm = (String) getAttribute("MinTerm");//最小期限
		String sMaxTerm = (String) getAttribute("MaxTerm");//最大期限
		String sRateType = (String) getAttribute("RateType");//利率类型
		String sRateNo = (String) getAttribute("RateNo");//利率号码
		
		// Null or the text "undefined" falls back to the defaults below.
		if(sRateValue== null || "undefined".equals(sRateValue))sRateValue="";
		if(sEffectDate== null || "undefined".equals(sEffectDate))sEffectDate="2013/01/01";
		if(sMinTerm== null || "undefined".equals(sMinTerm))sMinTerm="0";
		if(sMaxTerm== null || "undefined".equals(sMaxTerm))sMaxTerm="36";
		if(sRateType== null || "undefined".equals(sRateType))sRateType="010";
		if(sRateNo== null || "undefined".equals(sRateNo))sRateNo="";
		
		//生效日期不能早于当前扣款日期
		int sCount1 = Integer.parseInt(Sqlca.getString("select count(1) from ploan_setup where to_date(curdeductdate,'yyyy/mm/dd')>to_date('"+escapeLiteral(sEffectDate)+"','yyyy/mm/dd')"));
		if (sCount1>0)
		{
			return "LessEffectDate";
		}
		//生效日期不能相同
		int sCount2 = Integer.parseInt(Sqlca.getString("select Count(1) from acct_rate_info a where a.RateType='"+escapeLiteral(sRateType)+"' "
							   + "and a.EffectDate='"+escapeLiteral(sEffectDate)+"' "
							   + "and a.MinTerm='"+escapeLiteral(sMinTerm)+"' and a.MaxTerm='"+escapeLiteral(sMaxTerm)+"' "
							   + "and RateNo<>'"+escapeLiteral(sRateNo)+"'"));
		if (sCount2>0)	return "nolast";
		// 判断输入的利率期间是否已经存在
		String sMinTermValue = new BigDecimal(sMinTerm.trim()).toPlainString();
		String sMaxTermValue = new BigDecimal(sMaxTerm.trim()).toPlainString();
		// The bounds are strict. An existing range of 0–12 and a new range of 12–24 match none of
		// the four tests, while a new range of 6–18 meets 6>0 and 6<12 and gives "noMixed".
		String sSql = "select count(1) from acct_rate_info a where a.RateType='"+escapeLiteral(sRateType)+"' and a.EffectDate='"+escapeLiteral(sEffectDate)+"' and RateNo<>'"+escapeLiteral(sRateNo)+"' "
				+ "and ((" + sMinTermValue + ">MinTerm and "+sMinTermValue+"<MaxTerm)"
				+ " or (" + sMaxTermValue + ">MinTerm and " + sMaxTermValue + "<MaxTerm)"
			    + " or (" + sMinTermValue + "<MinTerm and " + sMaxTermValue + ">MinTerm)"
				+ " or (" + sMinTermValue + "<MaxTerm and " + sMaxTermValue + ">MaxTerm))";
			
		int sCount3 = Integer.parseInt(Sqlca.getString(sSql));
		
		if(sCount3 >0) return "noMixed";

		// The value needs digits with an optional dot and exactly two decimals, so "3.50" passes
		// and "3.5" or the empty default fail. It must then lie in (0, 100].
		if(sRateValue.matches("^[0-9]+(\\.[0-9]{2})?$"))
		{
			double sValue = Double.parseDouble(sRateValue);
			if(sValue<=0  ||  sValue>100) 
				return "fial";
			else
				return "success";
		}
		else return "fial";	
	}
}
