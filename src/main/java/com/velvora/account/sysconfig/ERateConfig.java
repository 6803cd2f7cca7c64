/*
 * Loads the whole ERATE_INFO table into a static list, newest effective date first, and derives a
 * cross rate between two currencies from the newest row of each. loadRateInfoFromDB must run
 * before getERate; getGuarantyERate scales that rate down for currencies other than "RMB".
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.ERateInfo;
import com.velvora.account.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 汇率配置信息
 */
public class ERateConfig {
	private static boolean haveLoaded = false;

	// 汇率信息列表，按生效日期降序
	private static ArrayList<ERateInfo> ERateInfo = null;
	
	/**
	 * 加载汇率信息
	 * @param forceLoad 强行加载开关，为true不判断已加载与否，为false为已加载不再加载
	 * @param connection 数据库连接
	 * @throws SQLException
	 */
	public static void loadRateInfoFromDB(boolean forceLoad,Connection connection) throws SQLException
	{
		// Without forceLoad a repeat call only logs; the new list replaces the old one only after
		// every row is read.
		if(forceLoad||(!haveLoaded))
		{
			ArrayList<ERateInfo> rates = new ArrayList<ERateInfo>();
			PreparedStatement statement = connection.prepareStatement("select * from ERATE_INFO where 1=1 order by EffDate desc ");
			ResultSet rs = statement.executeQuery();
			while(rs.next())
			{
				ERateInfo rateInfo = new ERateInfo();
				rateInfo.setRateNo(rs.getString("SerialNo"));
				rateInfo.setCurrency(rs.getString("Currency"));
				rateInfo.setBaseCurrency(rs.getString("BaseCurrency"));
				rateInfo.setEffectDate(rs.getString("EffDate"));
				rateInfo.setUnit(rs.getDouble("Unit"));
				rateInfo.setPrice(rs.getDouble("Price"));
				//全量数据处理
				rates.add(rateInfo);
			}
			rs.close();
			statement.close();
			ERateInfo = rates;
			haveLoaded = true;
		}else
		{
			Logger.log("配置已加载，不需重新加载！");
		}
	}

	public static ArrayList<ERateInfo> getERateInfo() {
		return ERateInfo;
	}
	/**
	 * Replaces the cache as given; getERate expects newest-first order because it keeps the first
	 * match per currency.
	 */
	public static void setERateInfo(ArrayList<ERateInfo> eRateInfo) {
		ERateInfo = eRateInfo;
	}

	public static double getERate(String currency,String baseCurrency) throws Exception
	{
		if(ERateInfo==null)
		{
			throw new Exception("配置未加载，请加载！");
		}
		if(currency==null||baseCurrency==null)
		{
			throw new Exception("参数传入有误，请检查！");
		}
		double eRate = 0;
		//相同货币兑换,默认汇率为100%
		if(currency.equals(baseCurrency))
		{
			return 1;
		}else
		{
			double cuyRate = 0;
			double baseCurrencyRate = 0;
			//列表按生效日期降序，各币种只取最先出现（最新）的一条
			for(int i = 0;i<ERateInfo.size();i++)
			{
				// A currency's value is price times unit from its first row, taken only while
				// still 0, so zero-valued rows are passed over. The scan stops once both values
				// are positive: currency 650×1 and base 100×1 give 6.5. If either currency is
				// never found, the result stays 0.
				if(cuyRate==0&&currency.equals(ERateInfo.get(i).getCurrency()))
				{
					cuyRate = ERateInfo.get(i).getPrice()*ERateInfo.get(i).getUnit();
				}if(baseCurrencyRate==0&&baseCurrency.equals(ERateInfo.get(i).getCurrency()))
				{
					baseCurrencyRate = ERateInfo.get(i).getPrice()*ERateInfo.get(i).getUnit();
				}
				if(cuyRate>0&&baseCurrencyRate>0)
				{
					eRate = cuyRate/baseCurrencyRate;
					break;
				}
			}
		}
		return eRate;
	}
	/**
	 * 获取担保风险敞口所取汇率
	 * RMB取原汇率，其他类型货币取汇率的70%
	 * @param currency
	 * @param baseCurrency
	 * @return
	 * @throws Exception
	 */
	public static double getGuarantyERate(String currency,String baseCurrency) throws Exception
	{
		double eRate = getERate(currency,baseCurrency);
		if(!"RMB".equals(currency))
		{
			// A rate of 6.5 becomes 4.55 here, while "RMB" keeps the full rate.
			eRate *= 0.7;
		}
		return eRate;
	}
}
