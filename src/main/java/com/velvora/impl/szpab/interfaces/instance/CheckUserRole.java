/*
 * Checks whether a user holds any of the requested roles. userId and a comma-separated roleId are
 * read from the JSON input, the roles are split into bind parameters, and active USER_ROLE rows
 * (Status '1') are counted. A positive count returns RetCode SUC000, missing input or no match
 * returns F00001, and any exception, including a missing JSON key, returns F99999 with its
 * message.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CheckUserRole implements IJSONExecuteUnit 
{
	public JSONObject execute(JSONObject sIn,JSONTransaction tran,Transaction Sqlca) throws Exception 
	{
		String sqlGetRole = null;
		List roleIds = null;
		Map AssignClausel = new HashMap();
		try 
		{
			String sUSER_ID = DataConvert.toString(sIn.getString("userId"));
			String sROLE_ID = DataConvert.toString(sIn.getString("roleId"));   //权限编号，拼入IN条件
			
			if(sUSER_ID==null||"".equals(sUSER_ID))
			{
				AssignClausel.put("RetCode","F00001");
				AssignClausel.put("RetMsg","登录用户ID为空");	
				JSONObject sOut = new JSONObject(AssignClausel);
				return sOut;
			}
			
			//权限ID不能为空
			if(sROLE_ID==null||"".equals(sROLE_ID))
			{
				AssignClausel.put("RetCode","F00001");
				AssignClausel.put("RetMsg","查询权限ID为空");	
				JSONObject sOut = new JSONObject(AssignClausel);
				return sOut;
			}else
			{
				roleIds = splitRoleIds(sROLE_ID);
				StringBuffer marks = new StringBuffer();
				// One "?" per role id, so three ids give "in(?,?,?)".
				for(int k=0;k<roleIds.size();k++)
				{
					if(k>0) marks.append(",");
					marks.append("?");
				}
				sqlGetRole = " select count(*) from USER_ROLE where UserID = ? and RoleID in(" + marks.toString() + ") and Status='1' ";
			}
			
			int iCount = 0;
			PreparedStatement ps = Sqlca.conn.prepareStatement(sqlGetRole);
			try
			{
				ps.setString(1, sUSER_ID);
				for(int k=0;k<roleIds.size();k++)
				{
					// Parameter 1 holds the user id, so role ids bind from index 2.
					ps.setString(k+2, (String)roleIds.get(k));
				}
				ResultSet rs = ps.executeQuery();
				// count(*) always yields one row, so the result of next() is not checked.
				rs.next();
				iCount = rs.getInt(1);
				rs.close();
			}
			finally
			{
				ps.close();
			}
			
			if(iCount> 0)
			{
				AssignClausel.put("RetCode","SUC000");
				AssignClausel.put("RetMsg","成功");	
				JSONObject sOut = new JSONObject(AssignClausel);
				return sOut;
			}else
			{
				AssignClausel.put("RetCode","F00001");
				AssignClausel.put("RetMsg","用户无该权限");	
				JSONObject sOut = new JSONObject(AssignClausel);
				return sOut;
			}
			
		} catch (Exception ex) 
		{
			ex.printStackTrace();
			
			AssignClausel.put("RetCode","F99999");
			AssignClausel.put("RetMsg","系统异常:"+ex.getMessage()+"，请稍后尝试！");
			
			JSONObject sOut = new JSONObject(AssignClausel);
			return sOut;
			
		} 
	}

	/**
	 * Trims each part, strips one pair of surrounding single quotes and turns doubled quotes into
	 * one, so "'A', B ,'O''X'" gives A, B and O'X. Empty parts are dropped; if none remain one
	 * empty id is kept so the IN list is never empty.
	 */
	private static List splitRoleIds(String sRoleIds)
	{
		List list = new ArrayList();
		String[] parts = sRoleIds.split(",");
		for(int k=0;k<parts.length;k++)
		{
			String p = parts[k].trim();
			if(p.length()>=2 && p.startsWith("'") && p.endsWith("'"))
				p = p.substring(1, p.length()-1).replace("''", "'");
			if(p.length()>0) list.add(p);
		}
		if(list.isEmpty()) list.add("");
		return list;
	}
}
