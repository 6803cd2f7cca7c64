/*
 * Serves bank reference data from code_library and records a user's bank card binding in
 * BANK_ACCOUNT_INFO. Each public method opens its own Transaction via StringTools.getSqlca and
 * disconnects it in finally. Exceptions are printed instead of thrown: the list methods then
 * return what they collected, while bankCardBind reports the outcome through RetCode and RetMsg.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankInfoService
{

	/**
	 * Builds a two-level list from BankCode1 rows ordered by itemno then sortno: each head-bank
	 * map holds BankCode, BankName, SortNO and a BRANCHBANKARRAY of branch maps.
	 */
	public List<Object> selectBankInfo()
	{
		List<Object> list = new ArrayList<Object>();
		List<Object> list1 = new ArrayList<Object>();
		Transaction sqlca = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try
		{
			sqlca = StringTools.getSqlca();
			pstmt = sqlca.conn
					.prepareStatement(" select itemno,itemname,SortNO,bankno from code_library cl where cl.codeno = 'BankCode1' and "
							+ "isinuse = '1' order by itemno ,sortno ");
			res = pstmt.executeQuery();
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, Object> map1 = new HashMap<String, Object>();
			String BankCode = "";
			String BankName = "";
			String SortNO = "";
			String bankno = "";
			String bankno1 = "";
			while (res.next())
			{
				BankCode = DataConvert.toString(res.getString("itemno"));
				BankName = DataConvert.toString(res.getString("itemname"));
				SortNO = DataConvert.toString(res.getString("SortNO"));
				bankno = DataConvert.toString(res.getString("bankno"));
				// bankno1 holds the BankCode of the current head bank. A row whose bankno equals
				// it is a branch, and a row with empty bankno closes the current head and starts a
				// new one. For rows (A01,""), (A0101,A01), (A0102,A01), (B01,"") the result is A01
				// with two branches, then B01 with none.
				if (!bankno1.equals(""))
				{
					if (bankno.equals(bankno1))
					{
						// branch of the current head bank
						map1 = new HashMap<String, Object>();
						map1.put("BankCode", (Object) BankCode);
						map1.put("BankName", (Object) BankName);
						map1.put("SortNO", (Object) SortNO);
						list1.add(map1);
						continue;
					}
					else
					{
						if ("".equals(bankno))
						{
							map.put("BRANCHBANKARRAY", list1);
							list.add(map);
							map = new HashMap<String, Object>();
							list1 = new ArrayList<Object>();
						}
					}
				}
				// A row with a non-empty bankno that differs from the current head also reaches
				// here without closing the map. Its fields replace the head's and its code becomes
				// the new head, keeping the branches gathered so far.
				bankno1 = BankCode;
				map.put("BankCode", (Object) BankCode);
				map.put("BankName", (Object) BankName);
				map.put("SortNO", (Object) SortNO);
			}
			// Closes the last head bank. With no rows at all, the list still holds one map
			// containing only an empty BRANCHBANKARRAY.
			map.put("BRANCHBANKARRAY", list1);
			list.add(map);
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
	 * Makes the given account the user's active binding by setting an existing active record to
	 * status 0 and inserting a new record with status 1. Returns SUC001 with the success message
	 * after commit, or F00001 after a rollback.
	 */
	public Map<String, Object> bankCardBind(String userId,String userName,String certId,String useropenBank,
			String branchbank,String accountNo,String channel)
	{
		String RetCode = "F00001";
		String RetMsg = "失败";
		Transaction sqlca = null;
		PreparedStatement pstmt = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try
		{
			sqlca = StringTools.getSqlca();
			PreparedStatement query = sqlca.conn.prepareStatement(" select serialno from BANK_ACCOUNT_INFO where userid = ? and status = '1' ");
			query.setString(1, userId);
			ResultSet rs = query.executeQuery();
			// Only the first active record returned is read and deactivated.
			String serialNo = rs.next() ? DataConvert.toString(rs.getString(1)) : "";
			rs.close();
			query.close();
			if(!"".equals(serialNo)){
				sqlca.executeSQL(" update BANK_ACCOUNT_INFO set status = '0' where serialno = '"+serialNo+"' ");
			}
			String sSql = "insert into BANK_ACCOUNT_INFO (SERIALNO, USERID, USERNAME, USERCERTID, "
					+ "USEROPENBANK, BRANCHBANK, ACCOUNTNO, CHANNEL, STATUS, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME)"
					+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = sqlca.conn.prepareStatement(sSql);
			int i = 1;
			// DBFunction generates the serial number for BANK_ACCOUNT_INFO.SERIALNO. The user ID
			// is recorded as both input and update user, and both timestamps come from
			// DateTools.getCurrentTime.
			pstmt.setString(i++, DBFunction.getSerialNo("BANK_ACCOUNT_INFO", "SERIALNO", sqlca));
			pstmt.setString(i++, userId);
			pstmt.setString(i++, userName);
			pstmt.setString(i++, certId);
			pstmt.setString(i++, useropenBank);
			pstmt.setString(i++, branchbank);
			pstmt.setString(i++, accountNo);
			pstmt.setString(i++, channel);
			pstmt.setString(i++, "1");
			pstmt.setString(i++, userId);
			pstmt.setString(i++, DateTools.getCurrentTime(sqlca));
			pstmt.setString(i++, userId);
			pstmt.setString(i++, DateTools.getCurrentTime(sqlca));
			pstmt.execute();
			sqlca.conn.commit();
			
			RetCode = "SUC001";
			RetMsg = "成功";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				sqlca.conn.rollback();
			}
			catch (Exception e1)
			{
				// a failed rollback is ignored; the failure code is returned
			}
		}
		finally
		{
			try
			{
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
		map.put("RetCode",RetCode);
		map.put("RetMsg", RetMsg);
		return map;
	}
	
	/**
	 * Returns every BankKftCode entry ordered by sortno, including ones not in use, with isinuse
	 * exposed as STATUS and the bankno column as BANKCODE so callers can filter by status.
	 */
	public List<Object> selectKftBankInfo(){
		List<Object> list = new ArrayList<Object>();
		Transaction sqlca = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try
		{
			sqlca = StringTools.getSqlca();
			pstmt = sqlca.conn
					.prepareStatement(" select bankno,itemname,SortNO,isinuse from code_library cl where cl.codeno = 'BankKftCode' "
							+ "order by sortno ");
			res = pstmt.executeQuery();
			Map<String, Object> map = null;
			String BankCode = "";
			String BankName = "";
			String SORTNO = "";
			String STATUS = "";
			while (res.next())
			{
				map = new HashMap<String, Object>();
				BankCode = DataConvert.toString(res.getString("bankno"));
				BankName = DataConvert.toString(res.getString("itemname"));
				STATUS = DataConvert.toString(res.getString("isinuse"));
				SORTNO = DataConvert.toString(res.getString("SortNO"));
				map.put("BANKCODE", BankCode);
				map.put("BANKNAME", BankName);
				map.put("STATUS", STATUS);
				map.put("SORTNO",SORTNO);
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
}
