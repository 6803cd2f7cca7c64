/*
 * Screens a customer against the same CUSTOMER_SPECIAL list as CheckECList, using the certificate
 * type, ID and name stored in CUSTOMER_INFO for the given CustomerID. An unknown CustomerID throws
 * an Exception instead of returning a result. The second query, bracket normalisation,
 * first-row-only reading and the precedence of "MATCH_ID" over "MATCH_NAME" then follow the same
 * steps.
 */
package com.velvora.impl.bank.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckECListByCustID extends Bizlet {
	private static String normaliseBrackets(String s) {
		if (s == null) return null;
		return s.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String _CustomerID = (String)getAttribute("CustomerID"); //入参为了调用方便，传的是授信客户代码
		//证件类型，证件号码，客户名称以客户库中的为准
		String _CertType = (String)getAttribute("CertType");
		// These attribute values are either overwritten by the CUSTOMER_INFO row or abandoned by
		// the exception, so they never reach the screening query.
		String _CertID = (String)getAttribute("CertID");
		String _CustomerName = (String)getAttribute("CustomerName");
		
		String _spcCertType = "";
		String _spcCertID = "";
		String _spcCustomerName = "";
		
		ResultSet rs = null;
		String _sSql = "";
		String today = StringFunction.getToday();
	
		boolean _flag = false;
		
		//取得客户的证件类型,证件号码
		_sSql = "select CustomerName,CertType,CertID from CUSTOMER_INFO where CustomerID=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(_sSql);
		ps.setString(1, _CustomerID);
		rs = ps.executeQuery();
		if(rs.next())
		{
			//更新客户名称及证件。
			_CertType = rs.getString("CertType");
			_CertID = rs.getString("CertID");
			_CustomerName = rs.getString("CustomerName");
		
			rs.getStatement().close();
		}
		else
		{
			// The statement is closed before throwing so that the lookup is released when the
			// customer does not exist.
			rs.getStatement().close();
			throw new Exception("没有在客户库中找到客户["+_CustomerID+"]");
		}
		//拿到客户库数据后，再用这三个字段比较特殊客户表
		
		
		//取得客户的证件类型,证件号码,统一全角半角括号.
		_sSql =	" select SerialNo,SectionType,SpecialType,Attribute2, "+
				" CertType,replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[') as CertID,CustomerID,replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') as CustomerName,InListReason, "+
				" BeginDate,EndDate,InListStatus "+
				" from CUSTOMER_SPECIAL "+
				" where  ((CertType = ? and replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[')=?) or (replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') = ?) )"+
				" and (EndDate is null or EndDate>?)"+
				" and SpecialType='020' ";
		// Brackets are normalised on both the table side and the customer-library values, so
		// values containing round brackets match the normalised columns.
		_CertID = normaliseBrackets(_CertID);
		_CustomerName = normaliseBrackets(_CustomerName);
		ps = Sqlca.conn.prepareStatement(_sSql);
		// CertType is bound as stored. A null CertID or name is still null after normaliseBrackets
		// and binds NULL, so only the other branch of the OR can match.
		ps.setString(1, _CertType);
		ps.setString(2, _CertID);
		ps.setString(3, _CustomerName);
		ps.setString(4, today);
		rs = ps.executeQuery();
		
		if(rs.next())
		{
			_flag = true;
			_spcCertType = DataConvert.toString(rs.getString("CertType"));
			_spcCertID = DataConvert.toString(rs.getString("CertID"));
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
			// _spcCertID comes from the normalised SQL alias, so it is compared with the
			// normalised _CertID. A row found only by name falls through to the name check.
			if(_spcCertType.equals(_CertType) && _spcCertID.equals(_CertID))
			{
				return "MATCH_ID";
			}
			//比较客户名称是否相同
			else if(_spcCustomerName.equals(_CustomerName))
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
