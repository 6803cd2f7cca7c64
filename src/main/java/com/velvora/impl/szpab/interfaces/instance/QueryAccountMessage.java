/*
 * Checks whether a repayment account or card number appears as Deductaccno on any Loan_Balance
 * row. getWhereClause returns a where clause under key RES_601_ARRAY, and getResponseCompositeData
 * builds the response from it together with the status constants. When both numbers are missing or
 * no row matches, the clause is " where 1=2 ", which selects nothing, so the response carries no
 * result rows.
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

public class QueryAccountMessage implements IExecuteUnit {

	public CompositeData execute(CompositeData request, ESBTransaction eSBTransaction, Transaction sqler) throws Exception {
		CompositeData returnCompositeData = null;
		
		Map<String, String> paramsMap = getWhereClause(request, eSBTransaction, sqler);
		
		returnCompositeData = eSBTransaction.getResponseCompositeData(paramsMap, sqler.conn);
		
		return returnCompositeData;
	}
	
	public String myTrans(String sql) {
		String newSql = sql;
		
		return newSql;
	}
	
	/**============================== 还款账户/卡号查询接口  ==================================*/
	public Map getWhereClause(CompositeData request, ESBTransaction eSBTransaction, Transaction sqler) throws Exception {
		Map<String, String> paramsMap = new HashMap<String, String>();
		StringBuilder sPart = new StringBuilder();
		StringBuilder sPart1 = new StringBuilder();
		ResultSet rs = null;
		Statement st = null;
		
		String ACCT_NO = (String)ESBInstance.getValue(request, "ACCT_NO");							//还款账户
		String CARD_NO = (String)ESBInstance.getValue(request, "CARD_NO");							//卡号
		
		// Null and empty both count as missing; the request is rejected with code 001, without
		// touching the database, only when both are missing.
		if((ACCT_NO == null || ACCT_NO.length() <= 0) && (CARD_NO == null || CARD_NO.length() <=0)){
			paramsMap.put("RES_601_ARRAY", " where 1=2 ");
			eSBTransaction.constantsList.put("RET_STATUS", "F");  
			eSBTransaction.constantsList.put("RET_CODE", "001");
			eSBTransaction.constantsList.put("RET_MSG", "还款账户/卡号必输其一");
		}else{
			try {
				
				// Both values go into one IN list, so either may be absent: ACCT_NO "6222" with a
				// null CARD_NO gives in ('6222','null') and matches on the account alone.
				sPart.append(" where LB.Deductaccno in ('"+escapeSql(ACCT_NO)+"','"+escapeSql(CARD_NO)+"') ");
				
				// Stored unchanged, since myTrans returns its argument as it is.
				eSBTransaction.constantsList.put("DESCRIBE",myTrans(sPart.toString()));     //保存查询sql语句，用于个性化修改查询返回结果
				
				sPart1.append(" select 1 from  Loan_Balance LB ");
				sPart1.append(myTrans(sPart.toString()));
				
				String sql = sPart1.toString();
				st = sqler.conn.createStatement();
				rs = st.executeQuery(sql);
				
				// Only existence is tested here; the same clause is then passed on for the
				// response query.
				if(rs.next()){
					eSBTransaction.constantsList.put("RET_STATUS", "S");  
					eSBTransaction.constantsList.put("RET_CODE", "000000");
					eSBTransaction.constantsList.put("RET_MSG", "交易成功");
					
					eSBTransaction.constantsList.put("ACCT_NO", ACCT_NO);
					eSBTransaction.constantsList.put("CARD_NO", CARD_NO);
					paramsMap.put("RES_601_ARRAY", sPart.toString());
				}else{
					// A lookup with no match still reports status S and is told apart by code 002.
					paramsMap.put("RES_601_ARRAY", " where 1=2 ");
					eSBTransaction.constantsList.put("RET_STATUS", "S");  
					eSBTransaction.constantsList.put("RET_CODE", "002");
					eSBTransaction.constantsList.put("RET_MSG", "查询信息不存在");
				}
				
				if(rs != null) rs.close();
				if(st != null) st.close();
			} catch (Exception e) {
				// Closes the statement, sets failure code 301 and rethrows, so execute builds no
				// response for this call.
				if(rs != null) rs.close();
				if(st != null) st.close();
				
				paramsMap.put("RES_601_ARRAY", " where 1=2 ");
				eSBTransaction.constantsList.put("RET_STATUS", "F");  
				eSBTransaction.constantsList.put("RET_CODE", "301");
				eSBTransaction.constantsList.put("RET_MSG", "查询信息不存在");
				throw e;
			}
		
		}
		return paramsMap;
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
