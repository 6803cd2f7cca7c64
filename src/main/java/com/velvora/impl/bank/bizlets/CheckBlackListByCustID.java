/*
 * Checks a customer against the CUSTOMER_SPECIAL list and classifies the hit. The certificate and
 * name passed in are replaced by those stored in CUSTOMER_INFO for the customer ID, with Chinese
 * and ASCII round brackets turned into square ones. The SQL applies the same replacement to the
 * list columns, so both sides compare alike. Only entries with no EndDate, or one later than
 * today, count, and the first matching row decides the result.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查客户是否在黑名单中
 *
 */
public class CheckBlackListByCustID extends Bizlet 
{

	public Object run(Transaction Sqlca) throws Exception 
	{
		//获取参数
		String sCustomerID = (String)this.getAttribute("CustomerID");	//客户代码	
		String sCertType = (String)this.getAttribute("CertType");		//证件类型
		String sCertID = (String)this.getAttribute("CertID");			//证件号码
		String sCustomerName = (String)this.getAttribute("CustomerName");			//客户名称
		
		//定义变量
		String sSql = "";
		ASResultSet rs = null;
		String sListCertType = "";
		String sListCertID = "";
		String sListCustomerName = "";
		String sToday = StringFunction.getToday();
		boolean blInList = false;
		
		//根据当事人ID获取当事人证件类型、证件编号、名称
	
		sSql = "select CustomerName,CertType,CertID from CUSTOMER_INFO where CustomerID='"+escapeSql(sCustomerID)+"'";
		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sCertType = rs.getString("CertType");
			sCertID = normaliseBrackets(rs.getString("CertID"));
			sCustomerName = normaliseBrackets(rs.getString("CustomerName"));
			rs.getStatement().close();
		}
		else
		{
			rs.getStatement().close();
			// A customer ID with no CUSTOMER_INFO row is an error here, not a MATCH_NONE result.
			throw new Exception("没有在客户库中找到客户["+sCustomerID+"]");
		}
		//设置查询条件，中英文括号统一替换为方括号后比较
		sSql = "select SerialNo,SectionType,SpecialType,Attribute2,CertType,replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[') as CertID,CustomerID,replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') as CustomerName,InListReason," +
				" BeginDate,EndDate,InListStatus from CUSTOMER_SPECIAL " +
				" where  ((CertType = '"+escapeSql(sCertType)+"' and replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[')='"+escapeSql(sCertID)+"')" +
				" or (replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') = '"+escapeSql(sCustomerName)+"') )"
				+" and (EndDate is null or EndDate>'"+sToday+"')";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			blInList = true;
			sListCertType = DataConvert.toString(rs.getString("CertType"));
			sListCertID = DataConvert.toString(rs.getString("CertID"));
			sListCustomerName = DataConvert.toString(rs.getString("Customername"));
		}
		rs.getStatement().close();
		
		//返回命中证件号、命中名称、未命中
		if(!blInList)
		{
			return "MATCH_NONE";
		}
		else
		{
			// A certificate match takes precedence over a name match. If the first row matched in
			// SQL but neither Java comparison holds, the result is MATCH_NONE.
			if(sListCertType.equals(sCertType) && sListCertID.equals(sCertID))
				return "MATCH_ID";
			else if(sListCustomerName.equals(sCustomerName) )
				return "MATCH_NAME";
			else
				return "MATCH_NONE";
		}
	}

	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}

	//中英文括号统一替换为方括号，与名单表字段的处理一致
	private static String normaliseBrackets(String value) {
		return value == null ? null : value.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}

}
