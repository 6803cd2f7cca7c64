/*
 * Lists every user authorised for a role on a business object. The object type chooses which table
 * supplies the input branch and product. The authorisation join then requires an active catalog
 * and active user, a branch among the ORG_BELONG entries of the user's area, a product like-match,
 * and USER_INFO.Attribute8 '1'. The result is a Vector of IDs, or of ID-and-name strings, and an
 * empty result raises an exception.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/**
 * 获取处理人员列表
 */
public class GetApproveUser extends Bizlet
{
	private static String sqlText(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得参数
		String sListType = (String)this.getAttribute("ListType");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sRoleID = (String)this.getAttribute("RoleID");
		
		if(sListType==null) sListType="";
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sRoleID==null) sRoleID="";
		String sSql = "";
		ASResultSet rs = null;
		Object CurUser = null;
		Vector userList = new Vector();
		
		String sInputOrgID = "",sBusinessType = "";
		// Credit applications read BUSINESS_APPLY, contract applications read BUSINESS_CONTRACT,
		// and put-out applications read BUSINESS_PUTOUT.
		if(sObjectType.equals("CBCreditApply")) 
		{
			sSql = " select InputOrgID, BusinessType "+
			       "  from BUSINESS_APPLY where SerialNo = '"+sqlText(sObjectNo)+"' ";
		}else if(sObjectType.equals("CBContractApply")) 
		{
			sSql = " select InputOrgID, BusinessType "+
		    	   "  from BUSINESS_CONTRACT where SerialNo = '"+sqlText(sObjectNo)+"' ";
		}else if(sObjectType.equals("CBPutOutApply")) 
		{
			sSql = " select InputOrgID, BusinessType "+
	    		   "  from BUSINESS_PUTOUT where SerialNo = '"+sqlText(sObjectNo)+"' ";
		}
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sInputOrgID = rs.getString("InputOrgID"); 
			sBusinessType = rs.getString("BusinessType");
		}
		rs.getStatement().close();
		
		//不能为null,否则SQL不好用
		if(sInputOrgID==null) sInputOrgID="";
		if(sBusinessType==null) sBusinessType="";
		
		// List type "ID" yields bare user IDs. Any other list type yields the ID, a space, and the
		// value of getUserName for that user.
		if(sListType.equals("ID")) 
		{
			sSql =  " select distinct AU.UserID from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU ";
		}else
		{
			sSql =  " select distinct AU.UserID||' '||getUserName(AU.UserID) from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU ";
		}
		sSql += " where AC.AuthNo = AM.AuthNo and AM.AuthNo = AU.AuthNo "+
				" and '"+sqlText(sInputOrgID)+"' in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) "+
				" and AM.BusinessType like '%"+sqlText(sBusinessType)+"%' ";
		sSql +=  " and AC.Status = '1' and AU.Status = '1' "+
				" and AC.RoleID = '"+sqlText(sRoleID)+"' ";
		// The USER_INFO Attribute8 check is appended as the last filter when the query is
		// executed.
		rs = Sqlca.getASResultSet( sSql+" and exists (select 1 from USER_INFO UI where UI.UserID = AU.UserID and UI.Attribute8 = '1') ");
		while(rs.next()) 
		{
			userList.add(rs.getString(1));
		}
		rs.getStatement().close();
		if(userList.size()==0)
		{
			throw new Exception("没有找到处理该业务的分发、审查或审批员，请检查相关授权权限配置!");
		}
		
		return userList;
	}
}
