/*
 * Sorts a borrower into a credit tier using the stored professional report and the application's
 * input date. When a qualifying loan or card exists, the first stage gives sub, Prime or
 * NearPrime. Otherwise it gives thick or thin, and a second stage refines those into final tiers;
 * the returned string is the tier.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据征信信息计算信用分类模型结果
 */
public class MtgScoreModel1 extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sBorrowerID = (String)this.getAttribute("BorrowerID");
		String sSql = "";
		ASResultSet rs = null;
		String sReturn = "";
		String sInputDate = Sqlca.getString("select inputdate from business_apply where serialno = '"+ escapeSql(sSerialNo) +"'");
		//根据客户信息概述信息计算信用分类模型的参数 
		//查找存储在数据库中的征信信息
		double LOAN_COUNT = 0.0;//发放贷款机构数
		double CARD_HIGHEST = 0.0;//最高授信额度
		double LOAN_HIGHEST = 0.0;//最高贷款额度
		double CARD_COUNT = 0.0;//发卡机构数
		double MAX_OVERDUE = 0.0;//最大逾期
		double M1_COUNT = 0.0;//M1月逾期
		double CARD_LIMIT_MAX = 0.0;//贷记卡--最大授信额度
		double CARD_AVG_AMOUNT = 0.0;//贷记卡--平均使用额度（近6月）
		double CARD_CREDIT_LIMIT = 0.0;//贷记卡--首次额度
		double QUERYCOUNT6 = 0.0;//近六个月查询次数
		double MAXHOUSESUM = 0.0;//房贷--最大授信额度
		double CARD_ACCOUNT_COUNT = 0.0;//贷记卡账户数
		double LOAN_ACCOUNT_COUNT = 0.0;//非循环贷账户数
		double BEMINDATE = 0.0;//自有征信历史记录
		
		// Each alias renames a column, so a variable holds the column it is aliased from:
		// LOAN_COUNT reads LOANOVERDUE and CARD_COUNT reads CARTOVERDUE. BEMINDATE is years of
		// history, taken as Oracle's months_between of the input date and FIRSTLOANCARDMONTH
		// divided by 12, so 42 months gives 3.5.
		sSql = " select SERIALNO," +
				"CARDMONTHLIMIT as CARD_HIGHEST," +
				"CARTOVERDUE as CARD_COUNT, " +
				"LOANMONTHLIMIT as LOAN_HIGHEST," +
				"LOANOVERDUE as LOAN_COUNT, " +
				"CARDAVGAMOUNT as CARD_AVG_AMOUNT," +
				"CARDLIMITAMOUNT as CARD_CREDIT_LIMIT," +
				"CARDMAXLIMIT as CARD_LIMIT_MAX, " +
				"LOANCOUNT as LOAN_ACCOUNT_COUNT," +
				"CARDCOUNT as CARD_ACCOUNT_COUNT, " +
				//申请录入日期减去首次贷款或贷记卡时间，按年计算
				"months_between(to_date('"+escapeSql(sInputDate)+"','yyyy/mm/dd'),to_date(FIRSTLOANCARDMONTH,'yyyy.mm'))/12 as BEMINDATE," +
				" MAX24OVERDUE as MAX_OVERDUE," +
				"M1COUNT as M1_COUNT," +
				" LAST6MONTHCOUNT as QUERYCOUNT6," +
				"HOUSEMAXSUM as MAXHOUSESUM," +
				" COUNTBADDEBT,COUNTASSETTREATE,COUNTASSURERPRONOUN,FORCEANDCIVILJUDGECOUNT," +
				" DGZCOUNT,MAS32UPCOUNT,MAS33UPCOUNT,MAS34UPCOUNT,CARDCREDITSUM,TOTAL_YFZ as TOTAL " +
				" from MTG_CREDIT_PROFESSIONAL_REPORT where BORROWERID = '" + escapeSql(sBorrowerID) + "'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is read. With no row every factor stays 0.0; the borrower is
		// then classed thin, fails every sub and Prime test, and ends as "NearPrime".
		if (rs.next()){
			LOAN_COUNT = rs.getDouble("LOAN_COUNT");
			CARD_HIGHEST = rs.getDouble("CARD_HIGHEST");
			LOAN_HIGHEST = rs.getDouble("LOAN_HIGHEST");
			CARD_COUNT = rs.getDouble("CARD_COUNT");
			MAX_OVERDUE = rs.getDouble("MAX_OVERDUE");
			M1_COUNT = rs.getDouble("M1_COUNT");
			CARD_LIMIT_MAX =  rs.getDouble("CARD_LIMIT_MAX");
			CARD_AVG_AMOUNT = rs.getDouble("CARD_AVG_AMOUNT");
			CARD_CREDIT_LIMIT = rs.getDouble("CARD_CREDIT_LIMIT");
			QUERYCOUNT6 = rs.getDouble("QUERYCOUNT6");
			MAXHOUSESUM = rs.getDouble("MAXHOUSESUM");
			CARD_ACCOUNT_COUNT = rs.getDouble("CARD_ACCOUNT_COUNT");//贷记卡账户数
			LOAN_ACCOUNT_COUNT = rs.getDouble("LOAN_ACCOUNT_COUNT");//非循环贷账户数
			BEMINDATE = rs.getDouble("BEMINDATE");
		}
		rs.getStatement().close();
		
		//根据征信信息的评估因子进行信用分类模型评估
		if((LOAN_COUNT >= 1 && LOAN_HIGHEST >= 100 ) || (CARD_COUNT >= 1 && CARD_HIGHEST >= 100))
		{
			// Results from this branch are final, because the refinement below matches only "thin"
			// or "thick". If CARD_CREDIT_LIMIT is 0, the usage ratio is Infinity or NaN, neither
			// of which is below 0.5, so only the housing-limit test can then give Prime.
			if(MAX_OVERDUE >= 2 ||  M1_COUNT >= 3)
			{
				sReturn = "sub";
			}
			else if((CARD_LIMIT_MAX >= 100000 && ((CARD_AVG_AMOUNT/CARD_CREDIT_LIMIT) < 0.5 ) && QUERYCOUNT6 < 4) || (QUERYCOUNT6 < 4 && MAXHOUSESUM >= 300000))
			{
				sReturn = "Prime";
			}
			else
			{
				sReturn = "NearPrime";
			}
		}
		else if((LOAN_ACCOUNT_COUNT + CARD_ACCOUNT_COUNT) >= 3 && BEMINDATE >= 2)
		{
			sReturn = "thick";
		}
		else
		{
			sReturn = "thin";
		}
		
		// Thin files get the same tests as the first branch; M1_COUNT > 2 matches >= 3 for whole
		// counts.
		if("thin".equals(sReturn))
		{
			if(MAX_OVERDUE >= 2 || M1_COUNT > 2 )
			{
				sReturn = "sub";
			}
			else if((CARD_LIMIT_MAX >= 100000 && ((CARD_AVG_AMOUNT/CARD_CREDIT_LIMIT) < 0.5 ) && QUERYCOUNT6 < 4) || (QUERYCOUNT6 < 4 && MAXHOUSESUM >= 300000 ))
			{
				sReturn = "Prime";
			}
			else
			{
				sReturn = "NearPrime";
			}
		}
		else if("thick".equals(sReturn))
		{
			
			// For thick files, an M1_COUNT from 1 to 4 caps the tier at Prime and exactly 0 allows
			// SuperPrime; any other value, such as 5 or 0.5, falls to "sub".
			if(MAX_OVERDUE >= 2)
			{
				sReturn =  "sub";		
			}
			else if(M1_COUNT >= 1 && M1_COUNT <= 4 )
			{
				if((CARD_LIMIT_MAX >= 100000 && ((CARD_AVG_AMOUNT/CARD_CREDIT_LIMIT) < 0.5 ) && QUERYCOUNT6 < 4) || (QUERYCOUNT6 < 4 && MAXHOUSESUM >= 300000 ))
				{
					sReturn = "Prime";
				}
				else
				{
					sReturn = "NearPrime";
				}				
			}
			else if(M1_COUNT == 0)
			{
				if((CARD_LIMIT_MAX >= 100000 && ((CARD_AVG_AMOUNT/CARD_CREDIT_LIMIT) < 0.5 ) && QUERYCOUNT6 < 4) || (QUERYCOUNT6 < 4 && MAXHOUSESUM >= 300000 ))
				{
					sReturn = "SuperPrime";
				}
				else
				{
					sReturn = "Prime";
				}
			}
			else
			{
				sReturn = "sub";
			}
		}
		return sReturn;
	}

	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles single quotes so sSerialNo and sBorrowerID stay inside their quoted SQL
		// literals.
		return value == null ? null : value.replace("'", "''");
	}

}
