/*
 * Looks up a customer name in CUSTOMER_SPECIAL among in-force entries with SpecialType 010 and
 * Attribute2 040. An entry is in force when it has no EndDate or an EndDate after today's date
 * string. Returns "MATCH_NAME" when the first found row's name equals the input and "MATCH_NONE"
 * otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查合作方客户是否在黑名单 
 */
public class CheckCopartnerBlackList extends Bizlet{

	/**
	 * 检查合作方客户是否在黑名单 
	 * @param Sqlca	 
	 * String Type: 类型 
	 * String CustomerName: 客户名称
	 * @return "MATCH_NAME": 客户名称匹配 
	 * 			"MATCH_NONE":不匹配 
	 */

	public Object run(Transaction Sqlca) throws Exception {
		
		//类型、客户名称
		String sType = (String)this.getAttribute("Type");
		String sCustomerName = (String)this.getAttribute("CustomerName");
		
		String sSql = "";
		ASResultSet rs = null;
		String sListCustomerName = "";
		
		String sToday = StringFunction.getToday();
		boolean found = false;

		//在当前有效黑名单中查找客户名称匹配记录
		sSql = " select SerialNo,SectionType,SpecialType,Attribute2, "+
			" CertType,CertID,CustomerID,CustomerName,InListReason, BeginDate,EndDate,InListStatus  "+ 
			" from CUSTOMER_SPECIAL "+
			"  where CustomerName = '"+escapeSql(sCustomerName)+"' "+
			" and (EndDate is null or EndDate>'"+sToday+"') "+
			" and SpecialType='010' "+
			" and Attribute2='040'";	
				
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is read; further rows are ignored.
		if (rs.next()){
			//黑名单中存在客户名称匹配记录
			found=true;
			sListCustomerName = DataConvert.toString(rs.getString("Customername"));
		}
		rs.getStatement().close();	
		
		//未找到
		if (!found) return "MATCH_NONE";
		
		//客户名称一致
		if (sListCustomerName.equals(sCustomerName) ) return "MATCH_NAME";
		else return "MATCH_NONE";
			
		
	}

	//转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubling single quotes keeps the value inside its SQL literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
