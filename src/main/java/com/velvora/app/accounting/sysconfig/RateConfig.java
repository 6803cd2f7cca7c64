/*
 * Caches active base-rate rows in effect-date order and looks up the rate for a rate type, a
 * base-rate code, a term in months and an effective date. load fills one static list, newest
 * first. Every getBaseRate overload ends in the term-and-date version. The other overloads either
 * derive the term from two dates or default the date to SystemConfig's business date.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.app.accounting.util.DateTools;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class RateConfig extends BusinessObject implements Serializable,SysConfigLoader{

	private static final long serialVersionUID = 1L;

	private static ArrayList<RateConfig> rateList = new ArrayList<RateConfig>();
	
	@Override
	public boolean load(Connection connection) throws Exception {
		rateList = new ArrayList<RateConfig>();
		
		// Descending effect date puts the newest rows first, so the first match in getBaseRate is
		// the latest rate in force on the given date.
		PreparedStatement ps = connection.prepareStatement("select * from ACCT_RATE_INFO where Status = '1'  order by Effectdate   desc ");                                 
		ResultSet rs = ps.executeQuery();                                																				

		while (rs.next()){
			RateConfig rateConfig = new RateConfig();
			rateConfig.setAttribute("RATETYPE",rs.getString("RATETYPE"));                          //利率种类
			rateConfig.setAttribute("MINTERM",rs.getInt("MINTERM"));                               //期限最小值
			rateConfig.setAttribute("MAXTERM",rs.getInt("MAXTERM"));                               //期限最大值
			rateConfig.setAttribute("TERMUNIT",rs.getString("TERMUNIT"));                          //期限单位
			rateConfig.setAttribute("RATEVALUE",rs.getDouble("RATEVALUE"));                        //利率
			rateConfig.setAttribute("BASERATECODE",rs.getString("BASERATECODE"));                  //贷款基准利率代码
			rateConfig.setAttribute("EFFECTDATE",rs.getString("EFFECTDATE"));                      //生效日期
			rateList.add(rateConfig);			
		}
		rs.close();
		ps.close();
		return true;
	}

	/**
	 * 根据利率类型和贷款期限获取基准利率（最新）
	 * @param  RateType: 利率类型
	 * @param  RateCode: 基准利率代码
	 * @param  term：贷款期限（月）
	 * @return 利率
	 * @throws Exception
	 */
	public static double getBaseRate(String RateType,String RateCode,int term) throws Exception{
		return getBaseRate(RateType,RateCode,term,SystemConfig.getBusinessDate());
	}
	
	/**
	 * 根据利率类型和贷款期限获取基准利率
	 * @param  RateType: 利率类型
	 * @param  RateCode: 基准利率代码
	 * @param  term：贷款期限（月）
	 * @param  effectDate：生效日期
	 * @return 利率
	 * @throws Exception
	 */
	public static double getBaseRate(String RateType,String RateCode,int term,String effectDate) throws Exception
	{
		double baseRate = 0d;
		for(int i=0;i<rateList.size();i++)
		{
			RateConfig rate = rateList.get(i); 
			String rateType = rate.getAttributeStringValue("RATETYPE"); //利率类型  
			String rateCode = rate.getAttributeStringValue("BASERATECODE"); //基准利率代码
			// Dates are compared as strings, so stored and passed dates must share a format that
			// sorts in date order.
			if(RateType.equals(rateType)&&RateCode.equals(rateCode)&& effectDate.compareTo(rate.getAttributeStringValue("EFFECTDATE"))>=0 )
			{
				int iMinTerm = rate.getAttributeIntValue("MINTERM");
				int iMaxTerm = rate.getAttributeIntValue("MAXTERM");
				double dRateValue = rate.getAttributeRateValue("RATEVALUE");
				// The term band excludes its lower end and includes its upper end: with bands 0–6
				// and 6–12, a 6-month term falls in 0–6 and a 7-month term in 6–12. A newer row
				// whose band misses the term is skipped, and the search goes on into older rows.
				if(term <= iMaxTerm && iMinTerm < term)
				{
					baseRate = dRateValue;
					break;
				}
			}
		}
		// A zero or negative result, including the case where no row matched, is treated as an
		// error rather than as a valid rate.
		if(baseRate <=0d)
		{
			throw new Exception("获取的基准利率为零，请检查！");
		}
		return baseRate;
	}
	
	/**
	 * 根据利率类型和贷款起始日期、结束日期获取基准利率 （最新）
	 * @param RateType：利率类型
	 * @param RateCode：基准利率代码
	 * @param putOutDate：贷款起始日期
	 * @param maturityDate:贷款到期日期
	 * @return 利率
	 * @throws Exception
	 */
	public static double getBaseRate(String RateType,String RateCode,String putOutDate,String maturityDate) throws Exception
	{
		int iMonths = DateTools.getUpMonths(putOutDate, maturityDate);
		// For example, a maturity in the same month as put-out that gives 0 months is priced as a
		// 1-month term.
		if(iMonths<=0) iMonths = 1;//小于1个月按1个月计算
		return getBaseRate(RateType, RateCode, iMonths,SystemConfig.getBusinessDate());
	}
	
	/**
	 * 根据利率类型和贷款起始日期、结束日期、生效日期 获取基准利率
	 * @param RateType：利率类型
	 * @param RateCode：基准利率代码
	 * @param putOutDate：贷款起始日期
	 * @param maturityDate：贷款到期日期
	 * @param effectDate：生效日期
	 * @return 利率
	 * @throws Exception
	 */
	public static double getBaseRate(String RateType,String RateCode,String putOutDate,String maturityDate,String effectDate) throws Exception
	{
		int iMonths = DateTools.getUpMonths(putOutDate, maturityDate);
		if(iMonths<=0) iMonths = 1;//小于1个月按1个月计算
		return getBaseRate(RateType, RateCode, iMonths,effectDate);
	}
}
