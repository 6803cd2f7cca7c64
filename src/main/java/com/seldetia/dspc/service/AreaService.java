/*
 * Reads area codes and checks loan applications through short-lived database sessions: each method
 * obtains its own Transaction from StringTools.getSqlca, runs its query and disconnects in a
 * finally block. Errors are printed rather than thrown, so callers see an empty or partial result
 * instead of an exception.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaService
{
	/**
	 * Returns in-use AreaCode entries from code_library ordered by sortno, one map per row with
	 * keys AreaCodeNO, AreaCodeName and SortNO.
	 */
	public List<Object> selectAreaInfo(){
		List<Object> list = new ArrayList<Object>();
		Transaction sqlca = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try
		{
			sqlca = StringTools.getSqlca();
			pstmt = sqlca.conn.prepareStatement("select itemno,itemname,sortno from code_library cl where cl.codeno = 'AreaCode' and isinuse = '1' order by sortno   ");
			res = pstmt.executeQuery();
			while(res.next()){
				Map<String,Object> map = new HashMap<String,Object>();
				String AreaCodeNO = DataConvert.toString(res.getString("itemno"));
				String AreaCodeName = DataConvert.toString(res.getString("itemname"));
				String SortNO = DataConvert.toString(res.getString("sortno"));
				
				map.put("AreaCodeNO", AreaCodeNO);
				map.put("AreaCodeName", AreaCodeName);
				map.put("SortNO", SortNO);
				list.add(map);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (res != null)
				{
					res.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (sqlca != null)
				{
					sqlca.disConnect();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return list;
		
	}
	
	/**
	 * Looks up the highest loan application serialno for the customer name and certificate ID. An
	 * empty result raises an exception that the catch below only prints, so the method returns
	 * normally either way and reports nothing to its caller.
	 */
	public void prouctPre(String reportName ,String certID){
		Transaction sqlca = null;
		try
		{
			sqlca = StringTools.getSqlca();
			PreparedStatement pstmt = sqlca.conn.prepareStatement("select max(al.serialno) from apply_loan_info al,customer_info ci  where al.customerid = ci.customerid and ci.customername = ? and ci.certid = ?");
			pstmt.setString(1, reportName);
			pstmt.setString(2, certID);
			ResultSet res = pstmt.executeQuery();
			// An aggregate max() returns one row even when nothing matches, with a null value that
			// DataConvert.toString converts before the empty check.
			String serialno = res.next() ? DataConvert.toString(res.getString(1)) : "";
			res.close();
			pstmt.close();
			if("".equals(serialno)){
				throw new Exception("根据征信报告无法查询到对应的贷款申请");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (sqlca != null)
				{
					sqlca.disConnect();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
}
