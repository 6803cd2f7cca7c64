package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 *    根据记录流水号，更该双录记录表里面的记录
 */
public class UpdateRecordRemark extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		String sResultRemark = (String)this.getAttribute("ResultRemark");
		
		if(sSerialNo == null) sSerialNo="";
		if(sRelativeSerialNo == null) sRelativeSerialNo="";
		if(sResultRemark == null) sResultRemark="";
		
		sResultRemark = replaceSpecialChar(sResultRemark);

		//更新查询结果
		String sSql = "";
		sSql = "Update Icr_Tellist " + " set Remark = ?" + " Where  SerialNo = ? and RelativeSerialNo = ?";
		PreparedStatement sState= Sqlca.getConnection().prepareStatement(sSql);
		sState.setString(1,sResultRemark);
		sState.setString(2,sSerialNo);
		sState.setString(3,sRelativeSerialNo);
		sState.addBatch();
		try{
			sState.executeBatch();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}finally{
			if(sState != null) sState.close();
		}
		return "";
	}

	public static String replaceSpecialChar(String str)
	{
		if (str == null || str.length() == 0) {
			return "";
		}
		str = str.replace("【DH】", ",");
		str = str.replace("【JH】", "#");
		str = str.replace("【ZKH】", "(");
		str = str.replace("【YKH】", ")");
		str = str.replace("【HCH】", "\r\n");
		str = str.replace("【ADH】", "&");
		str = str.replace("【DYH】", "''");
		return str;
	}
}
