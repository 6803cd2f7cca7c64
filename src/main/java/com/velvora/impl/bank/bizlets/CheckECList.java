/*
 * Checks a company or person against in-force ECIF list entries (SpecialType 020) in
 * CUSTOMER_SPECIAL, matching on either certificate type plus ID or on customer name. Parentheses
 * in both inputs and stored columns become square brackets before comparing. The first row found
 * decides the result. It is "MATCH_ID" if the row's certificate type and ID equal the inputs,
 * otherwise "MATCH_NAME" if its name matches, otherwise "MATCH_NONE".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查企业是否在ECIF名单		
 *
 */
public class CheckECList extends Bizlet{

	/**
	 * 检查企业或个人在ECIF名单
	 * @param Sqlca	 
	 * String sCertType: 证件类型 
	 * String sCertID: 证件号码
	 * String sCustomerName: 客户名称
	 * @return "MATCH_ID": 证件类型和证件号码都匹配
	 * 			"MATCH_NAME": 客户名称匹配 
	 * 			"MATCH_NONE":都不匹配 
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		//证件类型、证件号码、客户名称
		String sCertType = (String)this.getAttribute("CertType");
		// Normalised so they compare equal to the bracket-replaced columns in the query; the
		// certificate type is compared as given.
		String sCertID = normaliseBrackets((String)this.getAttribute("CertID"));
		String sCustomerName = normaliseBrackets((String)this.getAttribute("CustomerName"));
		
		String sSql = "";
		ASResultSet rs = null;
		String sListCertType = "";
		String sListCertID = "";
		String sListCustomerName = "";
		
		String sToday = StringFunction.getToday();
		boolean found = false;

		//在当前有效ECIF名单中查找证件类型、证件号码或客户名称匹配记录
		sSql = "select CertType,CertID from ";
		// The nested replaces turn full- and half-width parentheses into square brackets on the
		// stored columns, e.g. A(B) becomes A[B]; the inputs are turned the same way above.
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
		// The row may have matched on name alone, so the certificate fields are checked again
		// below.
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
		
		if (sListCertType.equals(sCertType))
		{
			if (sListCertID.equals(sCertID)) return "MATCH_ID";
		}

		//证件类型和证件号码都不匹配,客户名称一致
		if (sListCustomerName.equals(sCustomerName) ) return "MATCH_NAME";
		else
			return "MATCH_NONE";
	}

	//转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubles single quotes so input cannot end the SQL literal; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	//中英文括号统一替换为方括号，与名单表字段的处理一致
	private static String normaliseBrackets(String value) {
		// Each replacement targets a different character, so their order does not matter; for
		// example "X（1)" becomes "X[1]".
		return value == null ? null : value.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}

}
