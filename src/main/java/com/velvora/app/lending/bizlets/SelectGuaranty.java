/*
 * Returns the GuarantyType, GuarantyHouseNo and GuarantyAddr of the GUARANTY_INFO row matching
 * both ObjectNo and GuarantyID, joined with commas. Null attributes are turned into empty strings
 * before quotes are doubled into the SQL literals.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取抵押物信息
 *
 */
public class SelectGuaranty extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取组件参数
		String sObjectNo = (String)this.getAttribute("ObjectNo");//业务流水号
		String sGuarantyID = (String)this.getAttribute("GuarantyID");

		//将空值转化为空字符串
		if(sObjectNo==null) sObjectNo="";
		if(sGuarantyID==null) sGuarantyID="";
		ASResultSet rs=null;
 		rs = Sqlca.getResultSet("select GuarantyType,GuarantyHouseNo,GuarantyAddr from GUARANTY_INFO where ObjectNo='"+sObjectNo.replace("'","''")+"' and GuarantyID='"+sGuarantyID.replace("'","''")+"'");
 		String sReturnValue = "";
		// Only the first matching row is read; with no match the result is an empty string.
		if(rs.next()){
 			String sGuarantyType = rs.getString("GuarantyType");
 			String sGuarantyHouseNo = rs.getString("GuarantyHouseNo");
 			String sGuarantyAddr = rs.getString("GuarantyAddr");
 			if(sGuarantyType==null) sGuarantyType="";
 			if(sGuarantyHouseNo==null) sGuarantyHouseNo="";
 			if(sGuarantyAddr==null) sGuarantyAddr="";
 			// Null columns become empty fields, so a row without a house number gives
 			// "type,,address".
 			sReturnValue = sGuarantyType+","+sGuarantyHouseNo+","+sGuarantyAddr;
		}
		rs.getStatement().close();
 		return sReturnValue;
	}

}
