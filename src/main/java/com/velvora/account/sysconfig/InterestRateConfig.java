/*
 * Caches active base rates from Rate_Info as a static map from RateType to that type's rows,
 * oldest effective date first. loadRateInfoFromDB lists the active rate types, then runs one query
 * per type to fill its list. getBaseRateVaue then picks a rate by term for a given type.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.BaseRateInfo;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.Logger;
import com.velvora.are.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 利率配置信息
 */
public class InterestRateConfig {
	private static boolean haveLoaded = false;

	// 利率类型 -> 基准利率列表（按生效日期升序）
	private static HashMap<String,ArrayList<BaseRateInfo>> baseRateInfoHashMap = null;
	
	/**
	 * 加载基准利率配置信息
	 * @param forceLoad 强行加载开关，为true不判断已加载与否，为false为已加载不再加载
	 * @param connection 数据库连接
	 * @throws SQLException
	 */
	public static void loadRateInfoFromDB(boolean forceLoad,Connection connection) throws SQLException
	{
		// Without forceLoad a repeat call only logs; the new map is published only after every
		// type is read.
		if(forceLoad||(!haveLoaded))
		{
			HashMap<String,ArrayList<BaseRateInfo>> baseRateInfoTemp = new HashMap<String,ArrayList<BaseRateInfo>>(); 
			// The first query yields each active RateType once; the second is re-bound per type
			// while rsStatus stays open.
			PreparedStatement statusStatement = connection.prepareStatement("select RateType from Rate_Info where Status = '1' group by rateType ");

			PreparedStatement statement = connection.prepareStatement(" select * from Rate_Info where RateType = ? and Status='1' order by EffectDate ");
			
			String rateType = "";
			
			ResultSet rsStatus = statusStatement.executeQuery();
			while(rsStatus.next())
			{
				rateType = rsStatus.getString("RateType");
				ArrayList<BaseRateInfo> baseRateInfoList = new ArrayList<BaseRateInfo>();
				statement.setString(1, rateType);
				ResultSet rs = statement.executeQuery();
				while(rs.next())
				{
					BaseRateInfo baseRateInfo = new BaseRateInfo();
					baseRateInfo.setRateNo(rs.getString("RateNo"));
					baseRateInfo.setMinTerm(rs.getInt("MinTerm"));
					baseRateInfo.setMaxTerm(rs.getInt("MaxTerm"));
					baseRateInfo.setRateValue(rs.getDouble("RateValue"));
					baseRateInfo.setEffectDate(rs.getString("EffectDate"));
					baseRateInfo.setBaseRateCode(rs.getString("BaseRateCode"));
					baseRateInfo.setRateType(rs.getString("RateType"));
					baseRateInfo.setStatus(rs.getString("Status"));
					//全量数据处理
					baseRateInfoList.add(baseRateInfo);
				}
				rs.close();
				baseRateInfoTemp.put(rateType, baseRateInfoList);
			}
			rsStatus.close();
			statusStatement.close();
			statement.close();

			baseRateInfoHashMap = baseRateInfoTemp;
			haveLoaded = true;
			
		}else
		{
			Logger.log("配置已加载，不需重新加载！");
		}
	}
	/**
	 * Manual check: loads the rates and prints the value for one sample type and term.
	 */
	public static void main(String[] args) throws Exception{
		
		Connection con=ConnectionManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:pams", "oracle.jdbc.driver.OracleDriver", "pams", "<password>");
		InterestRateConfig.loadRateInfoFromDB(true,con);
		System.out.println(InterestRateConfig.getBaseRateVaue("050",70));
		con.close();
	}
	
	 /**
	 * 根据利率类型获取基准利率列表
	 * @param rateType
	 * @return  
	 */
	public static ArrayList<BaseRateInfo> getBaseRateInfo(String rateType) throws LoanException
	{
	 		// Precondition: rates are loaded; a type with no active rows is absent from the map
	 		// and throws LoanException.
	 		ArrayList<BaseRateInfo> result = getBaseRateInfoHashMap().get(rateType);
			if(result==null){
				throw new LoanException("未找到利率类型"+rateType+"的定义,错误的基准利率编号，或者未初始化环境变量!");
			}
			return result;
	}
	
	public static double getBaseRateVaue(String rateType,int paySeq) throws Exception
	{
		double value = 0;
		ArrayList<BaseRateInfo> baseRateInfoList = getBaseRateInfo(rateType);
		//按起止期限确定利率，期限区间为(MinTerm, MaxTerm]，多条匹配时取最后一条
		for(int i = 0;i < baseRateInfoList.size();i++)
		{
			BaseRateInfo baseRateInfo = baseRateInfoList.get(i);
			// A row covers a term when MinTerm < paySeq <= MaxTerm. Later matches overwrite
			// earlier ones, and the list is oldest first, so the latest effective row wins. With
			// rows (0,12] and (12,60], paySeq 12 gives the first row's value and 13 the second's;
			// a term matching no row gives 0.
			if(baseRateInfo.getMinTerm()<paySeq&&baseRateInfo.getMaxTerm()>=paySeq)
			{
				value = baseRateInfo.getRateValue();
			}
		}
		return value;
	}


	public static HashMap<String, ArrayList<BaseRateInfo>> getBaseRateInfoHashMap() {
		return baseRateInfoHashMap;
	}
}
