/*
 * Classifies how a customer matches the special-list table CUSTOMER_SPECIAL: it loads the
 * customer's certificate and name from CUSTOMER_INFO, then searches for a record still in force
 * that matches either of them. Both sides are compared after full- and half-width parentheses are
 * turned into square brackets, in SQL through nested replace calls and in Java through
 * normalizeBrackets. The first hit yields MATCH_ID, MATCH_NAME or MATCH_NONE, and an unknown
 * customer ID throws an exception.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断客户信息是否存在于黑名单中		
 * @input  	客户标识、客户信息	
 * @output	是否在黑名单中			
 */
public class CheckBlackListByCustID extends Bizlet {
	
	/**
	 * The CertType, CertID and CustomerName attributes are read, but they are overwritten from the
	 * database whenever the customer exists, and an unknown customer throws, so only the database
	 * values are ever compared.
	 */
	public Object run(Transaction Sqlca) throws Exception {	
		String sCustomerID = (String)this.getAttribute("CustomerID");	//客户标识		
		String sCertType = (String)this.getAttribute("CertType");		//个人客户的证件类型	
		String sCertID = (String)this.getAttribute("CertID");			//个人客户的证件号码
		String sCustomerName = (String)this.getAttribute("CustomerName");//客户名称
		
		String sCertType1="",sCertID1="",sCustomerName1="";
		String sSql = "",sReturnInfo="";
		ASResultSet rs = null ;
		
		String sDoingDate=StringFunction.getToday();//当前处理日期
		int Count=0;
		sSql = 	" select CustomerName,CertType,CertID from CUSTOMER_INFO where CustomerID='"+String.valueOf(sCustomerID).replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()){
			sCertType = rs.getString("CertType");
			sCertID = normalizeBrackets(rs.getString("CertID"));
			sCustomerName = normalizeBrackets(rs.getString("CustomerName"));
		}else{
			// The statement is closed before throwing, because the close after the if/else is
			// skipped on this path.
			rs.getStatement().close();
			throw new Exception("没有在客户库中找到客户["+sCustomerID+"]");
		}
		rs.getStatement().close();
		
		sSql = 	" select SerialNo,SectionType,SpecialType,Attribute2,CertType,replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[') as CertID,"+
				" CustomerID,replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') as CustomerName,"+
				" InListReason, BeginDate,EndDate,InListStatus "+
				" from CUSTOMER_SPECIAL "+
				" where "+
				" ((CertType = '"+String.valueOf(sCertType).replace("'", "''")+"' and replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[')='"+String.valueOf(sCertID).replace("'", "''")+"')"+
				" or (replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') = '"+String.valueOf(sCustomerName).replace("'", "''")+"') )"+
				" and (EndDate is null or EndDate>'"+sDoingDate+"')";	
		// A record is in force when EndDate is null or compares greater than today's date text;
		// only the first returned row is examined.
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()){
			Count++;
			sCertType1 = DataConvert.toString(rs.getString("CertType"));	
			sCertID1 = DataConvert.toString(rs.getString("CertID"));	
			sCustomerName1 = DataConvert.toString(rs.getString("Customername"));	
		}		
		rs.getStatement().close();
		
		// The ID test runs before the name test, so a record matching both returns MATCH_ID; a
		// record found by name whose certificate differs returns MATCH_NAME.
		if(Count==0)
			sReturnInfo = "MATCH_NONE";
		else if(sCertType1.equals(sCertType) && sCertID1.equals(sCertID))
			sReturnInfo = "MATCH_ID";
		else if(sCustomerName1.equals(sCustomerName))
			sReturnInfo = "MATCH_NAME";
		else
			sReturnInfo = "MATCH_NONE";
		
		return sReturnInfo;
	}
	
	/**
	 * Null passes through unchanged; for example "ABC（1)" becomes "ABC[1]", the same form the SQL
	 * replace chain produces.
	 */
	private static String normalizeBrackets(String s) {
		if (s == null) return null;
		return s.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}
	
}
