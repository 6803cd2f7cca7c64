/*
 * Builds the list of approval choices for one application and returns it as a Vector of strings.
 * It reads the application row, starts from three fixed choices, and adds a return-to-approval
 * choice unless the scheme is 001. It then queries the users who hold authority under the given
 * role for this business type, amount and guaranty flag within the application's organisation.
 * Every such user other than the caller is appended as a label, and if the caller is not among
 * them the agree choice is removed. The private helpers bind every parameter as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 *返回审批可选项列表：“同意”、“否决”、“退回征信”，方案编号不为001时增加“退回审批”，
 *并加入当前角色下有权审批该笔业务的其他人员；本人无审批权限时去掉“同意”*/

public class FinalControl extends Bizlet   {
	public Object run(Transaction Sqlca) throws Exception
	{
	    //全局变量
	    String sObjectNo = (String)this.getAttribute("ObjectNo");//流水号
	    String sPhaseNo  = (String)this.getAttribute("Role");//角色
	    String sUserID  = (String)this.getAttribute("UserID");//用户代码
	    // Missing attributes become empty strings so the later queries bind text rather than null.
	    if (sObjectNo == null ) sObjectNo = "";
	    if (sPhaseNo == null ) sPhaseNo = "";
	    if (sUserID == null ) sUserID = "";
	    
	    //局部变量
	    String sSql = "";
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    // The three fixed choices go in first, so the optional return choice and then the user
	    // labels always follow them in list order.
	    Vector<String> vRoleList = new Vector<String>();
	    vRoleList.add("同意");
	    vRoleList.add("否决");
	    vRoleList.add("退回征信");
	    String sOperateOrgID = "";
	    String sBusinessType = "";
	    String sCustomerID = "";
	    String sSchemeNo = "";
	    double dBusinessSum = 0.0D;
	    double dTotalBusinessSum = 0.0D;
	    double dApproveSum = 0.0D;
	    
	    	    
	    //1、获得sCustomerID, sOperateOrgID, sBusinessType, dBusinessSum, dApproveSum, sSchemeNo
	    sSql = " select CustomerID, OperateOrgID, BusinessType,nvl(BusinessSum,0) as BusinessSum,ApproveSum,SchemeNo from BUSINESS_APPLY BA where BA.SerialNo = ? ";
	    ps = prepare(Sqlca, sSql, sObjectNo);
	    rs = ps.executeQuery();
		// With no matching row the defaults stand, empty strings and zero sums, and the authority
		// query still runs with those values.
		if (rs.next()) {
			sCustomerID = rs.getString("CustomerID");
			sOperateOrgID = rs.getString("OperateOrgID");
			sBusinessType = rs.getString("BusinessType");
			dBusinessSum = rs.getDouble("BusinessSum");
			// JDBC getDouble yields 0 for a SQL NULL, so a missing ApproveSum keeps the
			// application amount in the check below.
			dApproveSum = rs.getDouble("ApproveSum");
			sSchemeNo = rs.getString("SchemeNo");
		}
		rs.close();
		ps.close();
			    
		if(sOperateOrgID == null) sOperateOrgID = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sSchemeNo == null) sSchemeNo = "";
			
		if(!("001").equals(sSchemeNo)) {
			vRoleList.add("退回审批");
		}
		
		//审批核准金额超过1元时直接使用审批金额
		if(dApproveSum > 1) dBusinessSum = dApproveSum;
		
		//业务申请+未还金额
		String sRelativeID = queryString(Sqlca, "select relativeid from customer_relative where customerid = ? and RELATIONSHIP = '0301'", sCustomerID);
		// Adds the outstanding contract balances of the customer and of the customer's 0301
		// relative, so an amount of 500000 plus balances of 200000 gives 700000.
		dTotalBusinessSum = dBusinessSum +  queryDouble(Sqlca, "select nvl(sum(balance),0) from business_contract where customerid = ? or customerid = ?", sCustomerID, sRelativeID);

		//是否存在担保关联
		String sPriVouch = "0"; 
		// The query returns 1 when the application has a guaranty relation and null otherwise,
		// which the next line turns into 0; the value is then matched against am.PriVouch.
		sPriVouch = queryString(Sqlca, "select 1 from guaranty_relative where objecttype = 'CBCreditApply' and objectno = ?", sObjectNo);
		if (sPriVouch == null) sPriVouch = "0"; 

		//当前角色下有权审批该业务类型及金额的人员
			sSql = "select distinct au.userid , au.userid||' '||getusername(au.userid)||' '||getrolename(au.roleid)||au.roleid  as userRole  from auth_model am, auth_catalog ac,auth_user au"  
					+" where am.authno = ac.authno"  
					+" and ac.roleid = ?"
					+" and au.authno=ac.authno"
					+" and am.businesstype like ?"
					+" and am.L2SumMax >= " + dBusinessSum + " and am.PriVouch = ?"
					+" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=?)";
			
		String sSqlOrg = "select au.userid , au.userid||' '||getusername(au.userid)||' '||getrolename(au.roleid)||au.roleid  as userRole from auth_user au where au.status='1'  and exists ("+sSql+")and exists (select 1 from org_belong ob where au.area=ob.orgID and ob.belongOrgID=?)";
		// Parameters bind in placeholder order: role, business-type pattern, guaranty flag,
		// organisation. The pattern wraps the type in @ and %, so type 1010 matches an auth model
		// whose businesstype is @1010@2020@, while the amount is written into the SQL text as a
		// number.
		ps = prepare(Sqlca, sSql, sPhaseNo, "%@" + sBusinessType + "@%", sPriVouch, sOperateOrgID);
		ResultSet RoleRs = ps.executeQuery();
		boolean hasRight = false;
		while(RoleRs.next()){
			String userid=RoleRs.getString("userid");
			// The caller's own row only records that the caller may approve; it is skipped so the
			// caller is not offered as a choice.
			if(userid.equals(sUserID)){	//屏蔽跳过本人审批
				hasRight = true;
				continue;
			}	else{
			        //当不是自己则加入到选择列里面
				vRoleList.add(RoleRs.getString("userRole"));
			}
		}
		RoleRs.close();
		ps.close();
		// Vector.remove(Object) drops the first matching entry, which is the fixed agree choice
		// added first.
		if(!hasRight) vRoleList.remove("同意"); //没有权限 不加入
		return vRoleList;
	}

	/**
	 * Binds each value with setString at positions 1 to n in the order given; the caller owns the
	 * returned statement and must close it.
	 */
	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
		return ps;
	}

	/**
	 * Returns the first column of the first row, or null when there is none; closing the statement
	 * in finally also closes its result set.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	private static double queryDouble(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			// No row yields 0.0.
			return rs.next() ? rs.getDouble(1) : 0.0D;
		} finally {
			ps.close();
		}
	}
}
