/*
 * Finds the users whose authorisation limits cover a business application together with the
 * customer's outstanding balance. The application amount is read, multiplied by GetERate to 'CNY',
 * and then added to the sum of the customer's due-bill balances, converted the same way. The
 * application amount is then checked against each user's L1 band and the total against the L2
 * band. Only users with the given role and status 1 are considered. Matches come back as a Vector
 * of "UserID UserName" strings, and an empty result raises an exception instead.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/**
 * 根据业务申请金额及客户余额，返回符合授权额度的审批人
 * 
 *
 */
public class GetTSLUserID extends Bizlet
{
   
    public Object run(Transaction Sqlca) throws Exception
    { 
	    String sObjectType = (String)this.getAttribute("ObjectType");
	    String sObjectNo = (String)this.getAttribute("Objectno");
        String sAuObjectType = (String)this.getAttribute("AuObjectType");
	    String sRoleID = (String)this.getAttribute("RoleID");
        if(sObjectType == null)sObjectType = "";
        if(sObjectNo == null)sObjectNo = "";
        if(sAuObjectType == null)sAuObjectType = "";
        if(sRoleID == null)sRoleID = "";
        
	    ASResultSet rs = null;//declare ASResultSet object 

		Vector vReturnValue = new Vector();
	
	    String sSql = ""; 
	
		String sBelongArea = ""; //所属机构
	    String sBusinessType = "";  //业务品种
		String sApproveLevel = "";  //审批级别
		double sBusinessSum = 0.0;//业务申请金额
		String sCRDID = "";  //合同编号
		String sCustomerID = "";//客户号
		double sSumbalance=0.0;//客户借据余额
		double sSum=0.0;//业务申请金额与客户借据余额之和
		
		//设置SQL
		sSql = "select BA.InputOrgID,BA.BusinessType,nvl(BA.ApproveLevel,'L1') as ApproveLevel,BA.BusinessSum*GetERate(BA.BusinessCurrency,'CNY') as BusinessSum,BA.CRDID,BA.CustomerID from BUSINESS_APPLY BA,ORG_INFO OI"+
			       " where OI.ORGID=BA.INPUTORGID and BA.SerialNo = '"+sObjectNo.replace("'", "''")+"' ";

		//查询数据
		rs = Sqlca.getASResultSet(sSql);
		// Only the first application row is read; with no match every field keeps its default, so
		// the amount stays 0.0.
		if(rs.next()){
			sBelongArea = rs.getString("InputOrgID");//所属机构
			sBusinessType = rs.getString("BusinessType");
			sApproveLevel = rs.getString("ApproveLevel");
			sBusinessSum = rs.getDouble("BusinessSum");//业务申请金额
			sCRDID = rs.getString("CRDID");
			sCustomerID = rs.getString("CustomerID");
		}
		// The statement is closed here because rs is reassigned to the user query below.
		rs.getStatement().close();
		
		if (sBelongArea == null) sBelongArea = "";
		if (sBusinessType == null) sBusinessType = "";
		if (sApproveLevel == null) sApproveLevel = "";
		if (sCRDID == null) sCRDID = "";
		if (sCustomerID == null) sCustomerID = "";
		
		//客户借据余额
		sSql="select nvl(sum(nvl(bd.balance,0)*GetERate(bd.businesscurrency,'CNY')),0)"+
		" from business_duebill bd where bd.customerid='"+sCustomerID.replace("'", "''")+"'";
		sSumbalance = Double.parseDouble(Sqlca.getString(sSql));
		sSum=sBusinessSum+sSumbalance;
		//查询授权额度满足条件的在岗用户
	    sSql =" select  UI.UserID||' '||UI.UserName as UserID from USER_INFO UI, CB_AUTHINFO CA "+
	    		 " where CA.ObjectType='"+sAuObjectType.replace("'", "''")+"' "+
	    		 " and CA.ObjectNo=UI.UserID"+
	    		 " and UI.UserID in (select UserID from USER_ROLE where Status='1' and RoleID='"+sRoleID.replace("'", "''")+"')"+
	    		 " and CA.L1SumMin<"+sBusinessSum+" and CA.L1Sum>="+sBusinessSum+" and CA.L2SumMin<"+sSum+" and CA.L2Sum>="+sSum;
	    //将SQL的查询结果传给ASResultSet
	    rs = Sqlca.getASResultSet(sSql);
	    while (rs.next())
	    {		
	        vReturnValue.add(rs.getString("UserID"));	
	    }
	    rs.getStatement().close();
	    
	    // 检查分析分发员和审批分发员是否存在
	    if(vReturnValue.size() == 0){
	    	throw new Exception("自动分配分发员没有找到承办人，请检查分析分发员或审批分发员的授权权限或是否在岗!");
	    }
	    
	    //返回用户列表
        return vReturnValue;
    }
}
