/*
 * Checks a customer against in-force ECIF list entries by customer ID. run first reads the name,
 * certificate type and ID from CUSTOMER_INFO, replacing the passed-in attributes. It then runs the
 * same bracket-normalised CUSTOMER_SPECIAL query and first-row decision as the name-based check,
 * returning "MATCH_ID", "MATCH_NAME" or "MATCH_NONE". If no customer row exists, it closes the
 * statement and throws an exception naming the ID.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查客户是否在ECIF名单		
 *
 */
public class CheckECListByCustID extends Bizlet{

	/**
	 * 检查客户是否在ECIF名单		
	 * @param Sqlca	 
	 * String CustomerID: 客户编号
	 * @return "MATCH_ID": 证件类型和证件号码都匹配
	 * 			"MATCH_NAME": 客户名称匹配 
	 * 			"MATCH_NONE":都不匹配 
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		//客户编号
		String sCustomerID = (String)this.getAttribute("CustomerID");
		//注意这三个参数已经没用
		String sCertType = (String)this.getAttribute("CertType");
		String sCertID = (String)this.getAttribute("CertID");
		String sCustomerName = (String)this.getAttribute("CustomerName");
		
		String sSql = "";
		ASResultSet rs = null;
		String sListCertType = "";
		String sListCertID = "";
		String sListCustomerName = "";
		
		String sToday = StringFunction.getToday();
		boolean found = false;

		//从客户库中取证件类型、证件号码、客户名称
		sSql = "select CustomerName,CertType,CertID from CUSTOMER_INFO where CustomerID='"+escapeSql(sCustomerID)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first customer row is used.
		if (rs.next()){
			sCertType = rs.getString("CertType");
			sCertID = normaliseBrackets(rs.getString("CertID"));
			sCustomerName = normaliseBrackets(rs.getString("CustomerName"));
			
			// Closed before rs is reassigned to the list query, because the path below returns
			// without reaching the final close.
			rs.getStatement().close();
			
			//在当前有效ECIF名单中查找证件类型、证件号码或客户名称匹配记录
			sSql = "select SerialNo,SectionType,SpecialType,Attribute2,CertType,"+
	   	 		"replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[') as CertID,CustomerID,"+
	             "replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') as CustomerName,InListReason,"+
				" BeginDate,EndDate,InListStatus"+
				" from CUSTOMER_SPECIAL "+
				" where  ((CertType = '"+escapeSql(sCertType)+"'"+
				" and replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[')='"+escapeSql(sCertID)+"')"+
				" or (replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') = '"+escapeSql(sCustomerName)+"') )"+
				" and (EndDate is null or EndDate>'"+sToday+"')"+
				" and SpecialType='020' ";
			rs = Sqlca.getASResultSet(sSql);
			// Only the first matching list row is read; it may have matched on name alone.
			if (rs.next()){
				//名单中存在匹配记录
				found=true;
				sListCertType = DataConvert.toString(rs.getString("CertType"));
				sListCertID = DataConvert.toString(rs.getString("CertID"));
				sListCustomerName = DataConvert.toString(rs.getString("Customername"));
			}
			rs.getStatement().close();	
			
			//未找到
			if (!found) return "MATCH_NONE";
			
			// The certificate type must agree before the ID counts, so a name-only hit falls
			// through to the name check.
			if (sListCertType.equals(sCertType))
			{
				if (sListCertID.equals(sCertID)) return "MATCH_ID";
			}
	
			//证件类型和证件号码都不匹配,客户名称一致
			if (sListCustomerName.equals(sCustomerName) ) return "MATCH_NAME";
			else
				return "MATCH_NONE";
			
		}
		
		// Reached only when the customer lookup found no row.
		rs.getStatement().close();	
		throw new Exception("没有在客户库中找到客户["+sCustomerID+"]");
		
	}

	//转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubles single quotes so the value stays inside its SQL literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	//中英文括号统一替换为方括号，与名单表字段的处理一致
	private static String normaliseBrackets(String value) {
		// Same bracket mapping the query applies to the stored CertID and CustomerName; for
		// example "X(1)" becomes "X[1]".
		return value == null ? null : value.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}

}
