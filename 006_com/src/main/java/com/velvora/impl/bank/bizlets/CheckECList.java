/*
 * Screens a customer against unexpired CUSTOMER_SPECIAL entries of SpecialType '020' and returns
 * "MATCH_ID", "MATCH_NAME" or "MATCH_NONE". A row matches on certificate type plus ID, or on name.
 * The inputs are normalised by normaliseBrackets in Java, and the stored values by the nested SQL
 * replace calls, which apply the same four substitutions.
 */
package com.velvora.impl.bank.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckECList extends Bizlet {
	/**
	 * Mirrors the SQL replace chain. A null value is returned unchanged, so a missing attribute
	 * binds as SQL NULL.
	 */
	private static String normaliseBrackets(String s) {
		if (s == null) return null;
		return s.replace("）", "]").replace(")", "]").replace("（", "[").replace("(", "[");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String _CertType = (String)getAttribute("CertType");
		String _CertID = normaliseBrackets((String)getAttribute("CertID"));
		String _CustomerName = normaliseBrackets((String)getAttribute("CustomerName"));
		
		
		
		String _spcCertType = "";
		String _spcCertID = "";
		String _spcCustomerName = "";
		
		ResultSet rs = null;
		String _sSql = "";
		String today = StringFunction.getToday();
	
		boolean _flag = false;
		
		String quatoSql = "select CertType,CertID from ";
		//取得客户的证件类型,证件号码,统一全角半角括号.
		_sSql =	" select SerialNo,SectionType,SpecialType,Attribute2, "+
				" CertType,replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[') as CertID,CustomerID,replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') as CustomerName,InListReason, "+
				" BeginDate,EndDate,InListStatus "+
				" from CUSTOMER_SPECIAL "+
				" where  ((CertType = ? and replace(replace(replace(replace(CertID,'）',']'),')',']'),'（','['),'(','[')=?) or (replace(replace(replace(replace(CustomerName,'）',']'),')',']'),'（','['),'(','[') = ?) )"+
				" and (EndDate is null or EndDate>?)"+
				" and SpecialType='020' ";
		// Stored values and input are both normalised: full- and half-width round brackets become square
		// ones, so "A（B）" and "A(B)" both compare as "A[B]".
		PreparedStatement ps = Sqlca.conn.prepareStatement(_sSql);
		// CertType is bound without normalisation. A null CertID or name binds NULL, which equals
		// nothing in SQL, so only the other branch of the OR can match.
		ps.setString(1, _CertType);
		ps.setString(2, _CertID);
		ps.setString(3, _CustomerName);
		ps.setString(4, today);
		rs = ps.executeQuery();
		
		// Only the first row is used. A row may have qualified by name alone, so its ID is checked
		// again below.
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
			// Normalised stored values are compared with the input, normalised by the same bracket
			// rule above.
			if(_spcCertType.equals(_CertType) && _spcCertID.equals(_CertID))
			{
				// An ID match wins even when the name also matches.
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
