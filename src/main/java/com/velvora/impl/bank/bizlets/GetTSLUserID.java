/*
 * Looks up one BUSINESS_APPLY row by the Objectno attribute, converts its BusinessSum to CNY and
 * adds the customer's due-bill balance. It then returns a Vector of "UserID UserName" strings for
 * users holding RoleID with USER_ROLE status 1 whose CB_AUTHINFO entry for AuObjectType brackets
 * both amounts. No match throws an exception instead of returning an empty Vector.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/*
 * 获取可以处理客户经理超权限业务的用户列表
 */
public class GetTSLUserID extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("Objectno");
		String sAuObjectType = (String)this.getAttribute("AuObjectType");
		String sRoleID = (String)this.getAttribute("RoleID");
		
  		if(sObjectType==null) sObjectType = "";
  		if(sObjectNo==null) sObjectNo = "";
  		if(sAuObjectType==null) sAuObjectType = "";
  		if(sRoleID==null) sRoleID = "";
		
		String strUser = "";
		Vector vUser = new Vector();
		
		String sSql = "";
		ASResultSet rs = null;
		
		String sInputOrgID = "",sBusinessType="",sOORelativeLevel = "",sCRDID = "",sCustomerID="";
		double dBusinessSum = 0.0,dCRDBalance = 0.0,dCustomerBalance=0.0;
		
    	sSql =" select BA.InputOrgID,BA.BusinessType,nvl(BA.ApproveLevel,'L1') as ApproveLevel,BA.BusinessSum*GetERate(BA.BusinessCurrency,'CNY') as BusinessSum,BA.CRDID,BA.CustomerID "+
    	      " from BUSINESS_APPLY BA,ORG_INFO OI "+
    		  " where OI.ORGID=BA.INPUTORGID "+
    		  " and BA.SerialNo = '"+escapeSql(sObjectNo)+"' ";
    	rs = Sqlca.getASResultSet(sSql);
    	// Only the first matching row is read; with none, the strings stay empty and the amount
    	// stays 0.0.
    	if(rs.next())
    	{
    		sInputOrgID       = rs.getString("InputOrgID");
    		sBusinessType     = rs.getString("BusinessType");
    		sOORelativeLevel  = rs.getString("ApproveLevel");
    		dBusinessSum      = rs.getDouble("BusinessSum");
    		sCRDID            = rs.getString("CRDID");
    		sCustomerID       = rs.getString("CustomerID");
    	}
    	rs.getStatement().close();

    	if(sInputOrgID==null) sInputOrgID = "";
    	if(sBusinessType==null) sBusinessType = "";
    	if(sOORelativeLevel==null) sOORelativeLevel = "";
    	if(sCRDID==null) sCRDID = "";
    	if(sCustomerID==null) sCustomerID = "";

    	//在途业务金额
    	sSql = " select nvl(sum(nvl(bd.balance,0)*GetERate(bd.businesscurrency,'CNY')),0) from business_duebill bd where bd.customerid='"+escapeSql(sCustomerID)+"'";
		// The nvl wrappers make the sum 0 when the customer has no due bills; the request's own
		// amount is then added, so the L2 check sees the existing balance plus this request.
		dCustomerBalance = Double.parseDouble(Sqlca.getString(sSql));
		dCustomerBalance =  dBusinessSum + dCustomerBalance;

		// Each band is open below and closed above: an amount of 100 fits L1SumMin 50 with L1Sum
		// 100 but not L1SumMin 100. The request alone is tested against L1, the combined figure
		// against L2.
		sSql = " select  UI.UserID||' '||UI.UserName as UserID "
			+ " from USER_INFO UI, CB_AUTHINFO CA "+
           	  " where CA.ObjectType='"+escapeSql(sAuObjectType)+"' "+
           	  " and CA.ObjectNo=UI.UserID "+
           	  " and UI.UserID in (select UserID from USER_ROLE where Status='1' and RoleID='"+escapeSql(sRoleID)+"')"+
           	  " and CA.L1SumMin<"+dBusinessSum+" and CA.L1Sum>="+dBusinessSum+
    		  " and CA.L2SumMin<"+dCustomerBalance+" and CA.L2Sum>="+dCustomerBalance;
		rs  = Sqlca.getASResultSet(sSql);
		 
		while(rs.next())
		{
			strUser = rs.getString("UserID");
			vUser.add(strUser);
		}	
		rs.getStatement().close();

		if(vUser.size()==0) 
		{
			throw new Exception("自动分配分发员没有找到承办人，请检查分析分发员或审批分发员的授权权限或是否在岗!");
		}
		return vUser;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String s) {
		// Null passes through; a'b becomes a''b, so the value cannot close its quoted literal
		// early.
		return s == null ? null : s.replace("'", "''");
	}
	
}
