/*
 * Checks whether a customer name is on the CUSTOMER_SPECIAL list with SpecialType '010' and
 * Attribute2 '040' in an entry that has not ended. It returns "MATCH_NAME" on a hit and
 * "MATCH_NONE" otherwise.
 */
package com.velvora.impl.bank.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckCopartnerBlackList extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String _Type = (String)getAttribute("Type");
		String _CustomerName = (String)getAttribute("CustomerName");
		
		String _spcCustomerName = "";
		ResultSet rs = null;
		String _sSql = "";
		String today = StringFunction.getToday();
	
		boolean _flag = false;
		
		_sSql =	" select SerialNo,SectionType,SpecialType,Attribute2, "+
		" CertType,CertID,CustomerID,CustomerName,InListReason, "+
		" BeginDate,EndDate,InListStatus "+
		" from CUSTOMER_SPECIAL "+
		" where CustomerName = ? "+
		" and (EndDate is null or EndDate>?) "+
		" and SpecialType='010' "+ 
		" and Attribute2='040'";
		 
		PreparedStatement ps = Sqlca.conn.prepareStatement(_sSql);
		ps.setString(1, _CustomerName);
		// EndDate is compared with today as a string. An entry ending today no longer counts, and
		// a null EndDate counts as open-ended.
		ps.setString(2, today);
		rs = ps.executeQuery();
		// Only the first matching row is read.
		if(rs.next())
		{
			_flag = true;
			_spcCustomerName = DataConvert.toString(rs.getString("Customername"));
		}
		//关闭结果集
		rs.getStatement().close();

		if(!_flag)//查不到就直接返回MATCH_NONE
		{
			return "MATCH_NONE";
		}
		else
		{
			//比较客户名称是否相同
			if(_spcCustomerName.equals(_CustomerName))
			{
				return "MATCH_NAME";
			}
			else
			{
				return "MATCH_NONE";
			}
		}
		
		

	}
}
