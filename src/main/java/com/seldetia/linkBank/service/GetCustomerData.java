/*
 * Reads put-out application data for a customer from a join of Business_PutOut, IND_INFO,
 * Business_Contract and Business_Apply and returns it as a flat map of twelve string fields keyed
 * by the SQL column aliases. Both static methods run the same column list and join, restricted to
 * put-outs with PutoutStatus '0', and differ only in the filter: one selects by put-out serial
 * number, the other by LINEID. Callers supply an open Transaction; each method closes its own
 * result set but never commits or closes the transaction.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.HashMap;
import java.util.Map;

public class GetCustomerData {

	/**
	 * Looks up one put-out by serial number; when no row matches, the returned map is empty rather
	 * than null.
	 */
	public static Map<String, String> GetSingleDate(Transaction sqlca, String sSerialNo) throws Exception{
		
		Map<String, String> map = new HashMap<String, String>();
		System.out.println("------------------------------------------sSerialNo"+sSerialNo);
		// Only the text before the first "@" is used, so "P001@P002" queries P001 alone, and a
		// value without "@" is used whole; a null argument throws NullPointerException here.
		// Single quotes in the number are doubled before it is placed inside the SQL string
		// literal.
		String sPutOutNo=DataConvert.toString(sSerialNo.split("@")[0]);
		//查询用信申请需要的数据
		ASResultSet rs = sqlca.getASResultSet("select getItemName('Currency', BP.CURRENCY) BusinessCurrency,BP.LOANTERM TermMonth,getItemName('PayCyc', BP.RETURNPERIOD) PayCyc,"
				+ "getItemName('BusinessTypeList', BP.BUSINESSTYPE) BusinessType,'PurposeDesc' PurposeDesc,"
				+ "BP.BUSINESSSUM BusinessSum,BP.CENSOROPINION Remark,BP.CUSTOMERID CustomerID,BP.CUSTOMERNAME CustomerName,"
				+ "BC.INDUSTRYTYPE Direction,getItemName('MainReturnType', BP.MAINRETURNTYPE) MainRepaymentMethod,getItemName('ApplyPurpose', BP.PURPOSE) LoanPurpose "
				+ "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "
				+ "where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo "
				+ "and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus = '0' and BP.SerialNo = '"+sPutOutNo.replace("'", "''")+"' "
				+ "order by BP.SerialNo ASC");
	
		// Every row writes the same twelve keys, so if the join returns several rows the map ends
		// up holding the values of the last one in SerialNo order.
		while (rs.next()) {
			map.put("BusinessCurrency", DataConvert.toString(rs.getString("BusinessCurrency")));
			map.put("TermMonth", DataConvert.toString(rs.getString("TermMonth")));
			map.put("PayCyc", DataConvert.toString(rs.getString("PayCyc")));
			map.put("BusinessType", DataConvert.toString(rs.getString("BusinessType")));
			// The query selects the fixed text 'PurposeDesc' rather than a column for this alias,
			// so this entry carries that constant.
			map.put("PurposeDesc", DataConvert.toString(rs.getString("PurposeDesc")));
			map.put("BusinessSum", DataConvert.toString(rs.getString("BusinessSum")));
			map.put("Remark", DataConvert.toString(rs.getString("Remark")));
			map.put("CustomerID", DataConvert.toString(rs.getString("CustomerID")));
			map.put("CustomerName", DataConvert.toString(rs.getString("CustomerName")));
			map.put("Direction", DataConvert.toString(rs.getString("Direction")));
			map.put("MainRepaymentMethod", DataConvert.toString(rs.getString("MainRepaymentMethod")));
			map.put("LoanPurpose", DataConvert.toString(rs.getString("LoanPurpose")));
		}
		rs.close();
		
		return map;
	}
	
	/**
	 * Same query as GetSingleDate but filtered by BP.LINEID with quotes doubled, so several
	 * put-outs can match. Because each row overwrites the previous keys, the result holds only the
	 * row with the highest SerialNo. Values are stored exactly as getString returns them, without
	 * DataConvert.toString.
	 */
	public static Map<String, String> GetMultipleDate(Transaction sqlca, String sLineId) throws Exception{
		
		Map<String, String> map = new HashMap<String, String>();
		
		//查询用信申请需要的数据
		ASResultSet rs = sqlca.getASResultSet("select getItemName('Currency', BP.CURRENCY) BusinessCurrency,BP.LOANTERM TermMonth,getItemName('PayCyc', BP.RETURNPERIOD) PayCyc,"
				+ "getItemName('BusinessTypeList', BP.BUSINESSTYPE) BusinessType,'PurposeDesc' PurposeDesc,"
				+ "BP.BUSINESSSUM BusinessSum,BP.CENSOROPINION Remark,BP.CUSTOMERID CustomerID,BP.CUSTOMERNAME CustomerName,"
				+ "BC.INDUSTRYTYPE Direction,getItemName('MainReturnType', BP.MAINRETURNTYPE) MainRepaymentMethod,getItemName('ApplyPurpose', BP.PURPOSE) LoanPurpose "
				+ "from Business_PutOut BP,IND_INFO IO,Business_Contract BC,Business_Apply BA "
				+ "where BP.CUSTOMERID=IO.CUSTOMERID and BC.SerialNo=BP.ContractSerialNo "
				+ "and BC.Relativeserialno=BA.Serialno and BP.PutoutStatus = '0' and BP.LINEID = '"+(sLineId == null ? null : sLineId.replace("'", "''"))+"' "
				+ "order by BP.SerialNo ASC");
	
		while (rs.next()) {
			map.put("BusinessCurrency", rs.getString("BusinessCurrency"));
			map.put("TermMonth", rs.getString("TermMonth"));
			map.put("PayCyc", rs.getString("PayCyc"));
			map.put("BusinessType", rs.getString("BusinessType"));
			map.put("PurposeDesc", rs.getString("PurposeDesc"));
			map.put("BusinessSum", rs.getString("BusinessSum"));
			map.put("Remark", rs.getString("Remark"));
			map.put("CustomerID", rs.getString("CustomerID"));
			map.put("CustomerName", rs.getString("CustomerName"));
			map.put("Direction", rs.getString("Direction"));
			map.put("MainRepaymentMethod", rs.getString("MainRepaymentMethod"));
			map.put("LoanPurpose", rs.getString("LoanPurpose"));
		}
		rs.close();
		
		return map;
	}
	
}
