/*
 * Finds a usable white_info entry for the customer of an apply. It reads the customer name and
 * certificate ID of apply BaSerialNO by joining business_apply with ind_info. It then searches
 * white_info for an undeleted entry with isinuse '0', the given product type, and a useful date
 * not before today. It returns the lowest matching serial number, or "NoExists" when nothing
 * matches.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验是否有有效白名单
 */
public class CheckHaveWhiteInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{		
		//初始化相关参数
		String sSerialNo = (String)this.getAttribute("BaSerialNO");//申请流水号
		// The product type comes from this attribute, not from the apply row; the productsubclass
		// and businesssum columns selected below are never read.
		String sProductSubClass = (String)this.getAttribute("ProductSubClass");//业务产品名称
		String sReturnValue = "";//返回值:白名单的流水号
		if(sSerialNo==null) sSerialNo = "";
		if(sProductSubClass==null) sProductSubClass = "";
		ASResultSet rs = null;
		
		String sSql = "";//SQL语句
		String sCustomerName = "";//客户名称
		String sCertID = "";//证件号码
		String sWhiteSerialno = "";//白名单的流水号
		
		rs = Sqlca.getASResultSet("select ba.customername,ii.certid,ba.productsubclass,ba.businesssum from business_apply ba,ind_info ii where ii.customerid=ba.customerid and ba.serialno='"+escapeSql(sSerialNo)+"'");		
		// If the apply is not found, name and cert ID stay empty and the white-list search still
		// runs with those empty values.
		if(rs.next())
        { 
			sCustomerName = rs.getString(1);
			sCertID = rs.getString(2);
        }
		rs.getStatement().close();
		
		//取得白名单的流水号
        sSql = "select serialno from white_info "+
        		"where customerName='"+escapeSql(sCustomerName)+"'"+
        		" and certID='"+escapeSql(sCertID)+"'"+
        		" and businesstype='"+escapeSql(sProductSubClass)+"'"+
        		" and isdelete='0' and isinuse='0' "+
        		" and (usefuldate = to_char((select sysdate from dual),'yyyy/mm/dd') or usefuldate > to_char((select sysdate from dual),'yyyy/mm/dd'))"+
        		" order by serialno";
        
        rs = Sqlca.getASResultSet(sSql);		
		// Because of order by serialno, the first row is the lowest serial number.
		if(rs.next())
        { 
			sWhiteSerialno = rs.getString(1);
			sReturnValue = sWhiteSerialno ;
        }else{
        	sReturnValue = "NoExists" ;
        }
		rs.getStatement().close();
		
		return sReturnValue;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
