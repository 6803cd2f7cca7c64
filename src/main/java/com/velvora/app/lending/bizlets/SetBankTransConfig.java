/*
 * Replaces the transaction codes configured for one bank, organisation and business type inside
 * one transaction. It first deletes the matching trans_config rows whose catalog entry is active,
 * visible and of the given mode. It then batch-inserts one row per code in the @-separated Trans
 * list. On success it commits and returns "S"; on any exception it rolls back and returns "F".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class SetBankTransConfig extends Bizlet
{
	/**
	 * 设置银行交易代码的配置信息
	 * @param BANKCODENO	银行代号
	 * @param ORGID         机构代号   如果值为null，则该缺省该银行
	 * @param BUSINESSTYPE  业务品种   如果值为null则该缺省某品种
	 * @param Trans         交易代码   交易之间用@隔开
	 * @param TransModel    交易模式 PC/WEB/ALL
	 *
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String BankCodeNo = DataConvert.toString((String)getAttribute("BankCodeNo"));
		String OrgID = DataConvert.toString((String)getAttribute("OrgID"));
		String BusinessType = DataConvert.toString((String)getAttribute("BusinessType"));
		String Trans = DataConvert.toString((String)getAttribute("Trans"));
		String TransModel = DataConvert.toString((String)getAttribute("TransModel"));

		String sql = "delete from trans_config where bankcodeno=?";
		
		//根据机构的不同进行特殊的处理
		boolean defaultOrg = "".equals(OrgID)||"1".equals(OrgID);
		if(defaultOrg)
		{
			sql +=" and (orgid is null or orgid='1') ";
		}
		else
		{
			sql +=" and orgid=?";
		}

		//根据品种的不同进行处理
		boolean defaultType = "".equals(BusinessType)||"ALL".equals(BusinessType);
		if(defaultType)
		{
			sql +=" and (BusinessType is null or BusinessType='ALL') ";
		}
		else
		{
			sql +=" and BusinessType=?";
		}
		
		//保证事务的一致性，把整个过程控制在事务处理中
		Sqlca.conn.setAutoCommit(false);

		String[] arr = Trans.split("@");
		sql+=" and id in (select ID from trans_catalog tc where tc.status='1' and tc.visible='1' and tc.transmodel= ?)";

		PreparedStatement deleteStmt = null;
		PreparedStatement pstmt = null;
		try
		{
			//删除现有的所有交易代码 
			deleteStmt = Sqlca.conn.prepareStatement(sql);
			// Placeholders are bound in the order the clauses were appended: bank first, then org
			// and type only when they added a placeholder, then the mode last; with a default org
			// and a specific type that is bank 1, type 2, mode 3.
			int index = 1;
			deleteStmt.setString(index++, BankCodeNo);
			if(!defaultOrg) deleteStmt.setString(index++, OrgID);
			if(!defaultType) deleteStmt.setString(index++, BusinessType);
			deleteStmt.setString(index, TransModel);
			deleteStmt.execute();
			
			//批量插入交易配置
			pstmt = Sqlca.conn.prepareStatement("insert into trans_config (BANKCODENO, ORGID, BUSINESSTYPE, ID, TRANSID, STATUS) values(?,?,?,?,?,?)");
			for (String key:arr)
			{
		    	// Empty entries from doubled or trailing @ are skipped, so "1001A@@2002B" inserts
		    	// two rows with ID "1001" and "2002"; a code shorter than four characters makes
		    	// substring throw, which rolls the whole change back.
		    	if(key!=null&&!"".equals(key))
		    	{
		    		pstmt.setString(1,BankCodeNo);
		    		pstmt.setString(2,OrgID);
		    		pstmt.setString(3,BusinessType);
		    		pstmt.setString(4,key.substring(0,4));
		    		pstmt.setString(5,key);
		    		pstmt.setString(6,"1");
		    		pstmt.addBatch();
		    	}
		    }
			
			pstmt.executeBatch();
			
			Sqlca.conn.commit();
			return "S";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Sqlca.conn.rollback();
			return "F";
		}
		finally
		{
			try
			{
				if(deleteStmt!=null) deleteStmt.close();
			}
			finally
			{
				if(pstmt!=null) pstmt.close();
			}
		}
	}
}
