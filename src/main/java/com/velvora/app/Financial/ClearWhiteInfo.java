/*
 * Releases white-list entries held by an apply. It reads the customer name, cert ID and product
 * type of apply BaSerialNO, then on undeleted white_info rows that match those values and are
 * linked to that apply, it resets isinuse from '2' to '0' and blanks baserialNo. Nothing changes
 * when the apply is not found, and the return value is always an empty string.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 清空之前的白名单信息
 *
 */
public class ClearWhiteInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{		
		//初始化相关参数
		String sSerialNo = (String)this.getAttribute("BaSerialNO");//申请流水号
		
		String sReturnValue = "";//返回值
		if(sSerialNo==null) sSerialNo = "";
		ASResultSet rs = null;
		
		String sCustomerName = "";//客户名称
		String sCertID = "";//证件号码
		String sProductSubClass = "";//产品名称
		String sWhiteFlag = "";//标志
			
		rs = Sqlca.getASResultSet("select ba.customername,ii.certid,ba.productsubclass,ba.businesssum from business_apply ba,ind_info ii where ii.customerid=ba.customerid and ba.serialno='"+escapeSql(sSerialNo)+"'");		
		if(rs.next())
        { 
			sCustomerName = rs.getString(1);
			sCertID = rs.getString(2);
			sProductSubClass = rs.getString(3);
			sWhiteFlag="true";
        }
		rs.getStatement().close();
		
		// The flag is set only when the apply row was found, so an unknown serial never runs the
		// update.
		if("true".equals(sWhiteFlag)){
			//清空信息
		    Sqlca.executeSQL("update white_info set isinuse='0',baserialNo=''  where isdelete='0' and isinuse='2' and customerName='"+escapeSql(sCustomerName)+"' and CertID='"+escapeSql(sCertID)+"' and businesstype='"+escapeSql(sProductSubClass)+"' and baserialno='"+escapeSql(sSerialNo)+"'");
		}
		
		return sReturnValue;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
