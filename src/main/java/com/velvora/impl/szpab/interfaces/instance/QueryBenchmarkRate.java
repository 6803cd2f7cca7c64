/*
 * Looks up a benchmark interest rate by rate type and term. getWhereClause requires RATE_TYPE,
 * TERM_UNIT and TERM. On success it echoes the inputs and a success status into constantsList,
 * converts the term to months and queries active Rate_Info rows with the newest effective date
 * first. From the top row it takes INT_RATE and LOAN_TERM. It always returns an empty map, so
 * execute's response is built from constantsList alone. Missing input gives status F and a code
 * naming a missing field.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/*
 * Info 资金监管——查询基准利率
 */

public class QueryBenchmarkRate  implements IExecuteUnit{

	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbtx, Transaction as) throws Exception {
		CompositeData respbody = new CompositeData();
		Map condition = getWhereClause(request,esbtx,as);
		
		 respbody = esbtx.getResponseCompositeData(condition, as.conn);
		return respbody;
	}

	/**
	 * 获取查询条件
	 */
	public Map getWhereClause(CompositeData request, ESBTransaction esbtx,
			Transaction as) throws Exception {
		String queryDate = (String) ESBInstance.getValue(request,"QUERY_DATE");//	查询日期
		String rateType = (String) ESBInstance.getValue(request,"RATE_TYPE");//	利率类型
		String termUnit = (String) ESBInstance.getValue(request,"TERM_UNIT");//	期限单位 Y-年  M-月  D-天
		String term = (String) ESBInstance.getValue(request,"TERM");//			期限
		Map map = new HashMap();
		
		if(rateType!=null && rateType.length()>0  && termUnit!=null && termUnit.length()>0 && term!=null && term.length()>0){// 传入条件
			// The success status is written before the rate query, so it stays S even when no rate
			// row is found.
			esbtx.constantsList.put("QUERY_DATE", queryDate);//	查询日期
			esbtx.constantsList.put("RATE_TYPE", rateType);//	利率类型
			esbtx.constantsList.put("TERM_UNIT", termUnit);//	期限单位
			esbtx.constantsList.put("TERM", term);//			期限
			esbtx.constantsList.put("RET_STATUS", "S");//				返回状态 S：成功 F：失败
			esbtx.constantsList.put("RET_CODE", "000000");//				返回码
			esbtx.constantsList.put("RET_MSG", "交易成功");//			返回状态中描述 
			// Years are multiplied by 12 and days integer-divided by 30: 2 Y gives 24, 45 D gives
			// 1 and 20 D gives 0. M is used as is, and a non-numeric TERM makes parseInt throw out
			// of execute.
			if("Y".equals(termUnit)){// Y-年  M-月  D-天
				term = String.valueOf(Integer.parseInt(term)*12);
			}
			if("D".equals(termUnit)){// Y-年  M-月  D-天
				term = String.valueOf(Integer.parseInt(term)/30);
			}
			String sRateType="";// 利率类型
			String sMaturity=""; // 期限 
			if (rateType != null && !"".equals(rateType))
				sRateType = " and RATETYPE = '"+rateType.replace("'", "''")+"'";
			if (term != null && !"".equals(term)){
				String sTerm = term.replace("'", "''");
				// The range excludes MinTerm and includes MaxTerm, so term 12 matches a 6 to 12
				// row but not a 12 to 36 row.
				sMaturity = " and MinTerm<'"+ sTerm+"' and '"+sTerm+"'<= MaxTerm  ";// 最小期限 小于 查询期限，小于等于 最大期限
			}
			String s = " where  Status = '1' "+sRateType+sMaturity+"  order by EffectDate desc ";
			String sSql = "select RateValue,MaxTerm from Rate_Info "+s;

			System.out.println("查询贷款基准利率："+sSql);
			Statement st = as.conn.createStatement();
			ResultSet rs = st.executeQuery(sSql);
			// Only the top row, the newest effective rate, is used. With no row, INT_RATE and
			// LOAN_TERM are not set.
			if (rs.next()) {
				esbtx.constantsList.put("INT_RATE", String.valueOf(rs.getDouble(1)));//利率
				esbtx.constantsList.put("LOAN_TERM", String.valueOf(rs.getDouble(2)));// 最大期限
			}if(rs!=null)rs.close();
			if(st!=null)st.close();
			
			
		} else {//参数不完整
			esbtx.constantsList.put("RET_STATUS", "F");
			
			String retCode="000"; //	错误码
			String dgmes="传入数据不完整";
			// The checks run in order and each overwrites the last, so when several fields are
			// missing the code names the last one. For example, a missing rate type and term give
			// 003.
			if(rateType==null || "".equals(rateType)){//利率类型
				retCode="001";
				dgmes="传入利率类型为空";
			}
			if(termUnit==null ||"".equals(termUnit) ){//期限单位
				retCode="002";
				dgmes="传入期限单位为空";
			}
			if (term == null || "".equals(term)){//期限
				retCode="003";
				dgmes="传入期限为空";
			}
			esbtx.constantsList.put("RET_CODE", retCode);
			esbtx.constantsList.put("RET_MSG", dgmes);
		}

		// The map is always empty; all results travel through esbtx.constantsList.
		return map;
	}
}
