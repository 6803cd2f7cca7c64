/*
 * Lists the users who may receive a business object for review or approval. It first reads the
 * object's input organisation and business type from a table chosen by ObjectType. It then selects
 * distinct active users for the given role whose area falls under that organisation and whose
 * authorisation model covers that business type. The result is a Vector of user IDs when ListType
 * is ID, or of "ID name" strings otherwise. An empty result raises an exception instead of being
 * returned.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/*
	Describe: --取得业务的审查或审批人，全部的审批人，用于判断能否提交给相应的人
           ListType: NAME 返回UserID 和 UserName
                                ID   只返回UserID
 */
public class GetApproveUser extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sListType = (String) this.getAttribute("ListType");//返回结果的类型
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		String sRoleID = (String) this.getAttribute("RoleID");//角色
		if (sListType == null) sListType = "";
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sRoleID == null) sRoleID = "";
		sObjectNo = sObjectNo.replace("'", "''");
		sRoleID = sRoleID.replace("'", "''");
		
		//declare some variables
		ASResultSet rs = null;
		Vector vReturnValue = new Vector();
		String sSql = "";
		String sInputOrgID = "";
		String sBusinessType = "";
		
		//初始化业务机构和产品种类
		if(sObjectType.equals("CBCreditApply"))
		{
			sSql = " select InputOrgID, BusinessType  from BUSINESS_APPLY where SerialNo = '"+sObjectNo+"' ";
		}else if(sObjectType.equals("CBContractApply"))
		{
			sSql = " select InputOrgID, BusinessType  from BUSINESS_CONTRACT where SerialNo = '"+sObjectNo+"' ";
		}else if(sObjectType.equals("CBPutOutApply"))
		{
			sSql = " select InputOrgID, BusinessType  from BUSINESS_PUTOUT where SerialNo = '"+sObjectNo+"' ";
		}
		rs = Sqlca.getASResultSet(sSql);
		// Only the first row is read. When no row is found, both values stay blank.
		if(rs.next())
		{
			sInputOrgID = rs.getString("InputOrgID");
			sBusinessType = rs.getString("BusinessType");
		}
		rs.getStatement().close();
		
		if(sInputOrgID == null) sInputOrgID = "";
		if(sBusinessType == null) sBusinessType = "";
		// Values read from the database are escaped as well, because they are placed inside quoted
		// literals below.
		sInputOrgID = sInputOrgID.replace("'", "''");
		sBusinessType = sBusinessType.replace("'", "''");
		
		if(sListType.equals("ID"))
		{
			sSql = " select distinct AU.UserID from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU ";
		}else{
			// With any ListType other than ID, each element is the user ID, a space, and the name
			// from the database function getUserName.
			sSql = " select distinct AU.UserID||' '||getUserName(AU.UserID) from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU ";
		}
		
		sSql +=" where AC.AuthNo = AM.AuthNo "
			  +" and AM.AuthNo = AU.AuthNo "
			  +" and '"+sInputOrgID+"' in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) "
			  +" and AM.BusinessType like '%"+sBusinessType+"%' "
			  +" and AC.Status = '1' and AU.Status = '1' "
			  +" and AC.RoleID = '"+sRoleID+"' ";
		//只取Attribute8为1的用户
		sSql+=" and exists (select 1 from USER_INFO UI where UI.UserID = AU.UserID and UI.Attribute8 = '1') ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
				vReturnValue.add(rs.getString(1));
		}
		rs.getStatement().close();
		if(vReturnValue.size() == 0)
			throw new Exception("没有找到处理该业务的分发、审查或审批员，请检查相关授权权限配置!");
		else
			return vReturnValue;
	}
		
}
