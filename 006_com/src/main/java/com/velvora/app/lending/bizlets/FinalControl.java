/*
 * Builds the list of choices offered at a final approval step for one loan application. Fixed
 * decision labels come first, followed by a label for each other user who holds a matching
 * approval authority. The method reads the application's customer, organization, product type,
 * scheme and amounts from BUSINESS_APPLY, then checks whether any guarantee is linked to the
 * application. It feeds role, product type, amount, guarantee flag and organization into an
 * authority query. The current user is never added as a choice, and if that user is not among the
 * matched users, the approve label is removed. Two private helpers run the single-value lookups.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class FinalControl extends Bizlet{

	/**
	 * Returns a Vector of display strings in a fixed order: the decision labels, then an optional
	 * return-to-approval label, then one entry per matched user in query order.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//流水号
		String businessSerialNo = (String)this.getAttribute("ObjectNo");
		//角色ID
		String roleID=(String)this.getAttribute("Role");
		//当前用户编号
		String currentUserID=(String)this.getAttribute("UserID");
		
		// Missing attributes become empty strings, so every later bind gets a non-null value.
		businessSerialNo=businessSerialNo==null?"":businessSerialNo;
		roleID=roleID==null?"":roleID;
		currentUserID=currentUserID==null?"":currentUserID;
		
		String sSql="";
		PreparedStatement ps=null;
		ResultSet rs=null;
		Vector vecUserID=null;
		String organID="";
		String businessType="";
		String customerID="";
		String schemeNo="";
		double businessSum=0;
		double approveSum=0;
		double balance =0.0;
		String relativeId ="";
		String guaranty ="";
		// The decision labels are added before any query runs, so they always lead the result.
		vecUserID = new Vector();
		//同意否决信息处理
		vecUserID.add("同意");
		vecUserID.add("否决");
		vecUserID.add("退回征信");


		
		//"业务流水号"、"客户号"
		sSql=" select CustomerID, OperateOrgID, BusinessType,nvl(BusinessSum,0) as BusinessSum,ApproveSum,SchemeNo from BUSINESS_APPLY BA "+
		     " where BA.SerialNo = ? ";
		// If no BUSINESS_APPLY row matches, all fields keep their empty or zero defaults and the
		// method still runs to the end.
		ps=Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, businessSerialNo);
		rs=ps.executeQuery();
		if(rs.next()){
			customerID=rs.getString("CustomerID");
			organID=rs.getString("OperateOrgID");
			businessType=rs.getString("BusinessType");
			businessSum = rs.getDouble("BusinessSum");
			// ApproveSum has no nvl, and getDouble yields 0 for SQL null, so a missing approved
			// amount leaves the applied amount in use.
			approveSum = rs.getDouble("ApproveSum");
			schemeNo =rs.getString("SchemeNo");
			
		}
		rs.close();
		ps.close();
		
		organID=organID==null?"":organID;
		businessType=businessType==null?"":businessType;
		schemeNo = schemeNo==null?"":schemeNo;
		//方案号不是001时增加“退回审批”选项
		if(!"001".equals(schemeNo)){
			// This label lands fourth, after the three fixed labels, for any scheme other than
			// 001, including an empty scheme.
			vecUserID.add("退回审批");
		}
		//审批金额大于1时以审批金额为准
		if(approveSum > 1){
			businessSum = approveSum;
		}

		 // queryString returns null when the customer has no related row under relationship 0301.
		 relativeId = queryString(Sqlca, "select relativeid from customer_relative where customerid = ? and RELATIONSHIP = '0301'", customerID);
 		//客户及关系人的合同余额合计
 		balance = businessSum + queryDouble(Sqlca, "select nvl(sum(balance),0) from business_contract where customerid = ? or customerid = ?", customerID, relativeId);
 		guaranty="0";
		// The value is 1 when at least one guarantee link row exists for the application and 0
		// otherwise. It is bound as the PriVouch value below.
		guaranty = queryString(Sqlca, "select 1 from guaranty_relative where objecttype = 'CBCreditApply' and objectno = ?", businessSerialNo);
		if(guaranty == null){
			guaranty = "0";
		}

		
			// Matches users whose catalog has the given role, whose model lists the product type,
			// whose L2SumMax covers the amount, whose PriVouch equals the guarantee flag, and
			// whose area belongs to the application's organization.
			sSql="select distinct au.userid , au.userid||' '||getusername(au.userid)||' '||getrolename(au.roleid)||au.roleid  as userRole "+
			     " from auth_model am, auth_catalog ac,auth_user au "+
			     " where am.authno = ac.authno "+
				 " and ac.roleid = ? and au.authno=ac.authno"+
				 " and am.businesstype like ? and am.L2SumMax >= ?"+
				 " and am.PriVouch = ?"+
				 " and exists (select 1 from org_belong ob where au.area=OB.ORGID"+
				 " and OB.BELONGORGID=?)";
		

		String sOuterSql="select au.userid , au.userid||' '||getusername(au.userid)||' '||getrolename(au.roleid)||au.roleid  as userRole "+
		     " from auth_user au "+
		     " where au.status='1' "+
			 " and exists ("+sSql+")"+
			 "and exists (select 1 from org_belong ob where au.area=ob.orgID"+
			 " and ob.belongOrgID=?)";
		//获取经办人员清单
		ps=Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, roleID);
		// The pattern finds the type only between @ signs in the stored list. For example, type
		// 1010 gives %@1010@%.
		ps.setString(2, "%@"+businessType+"@%");
		ps.setDouble(3, businessSum);
		ps.setString(4, guaranty);
		ps.setString(5, organID);
		rs=ps.executeQuery();
		// Set when the current user appears among the matched authority holders.
		boolean flag=false;
		while(rs.next()){
			if(rs.getString("userid").equals(currentUserID)){
				flag=true;
			}else
			{
				vecUserID.add(rs.getString("userRole"));
			}
		}
		rs.close();
		ps.close();
		//如果当前经办人员不在清单里，就剃除“同意”选项
		if(flag==false){
			// Vector.remove deletes the first entry equal to the approve label, which is the first
			// element added above.
			vecUserID.remove("同意");
		}
		
		return vecUserID;
	}

	/**
	 * Binds each param as a string in order and returns column 1 of the first row, or null when
	 * there are no rows. The result set and statement are closed even if the query fails.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Same as queryString but reads column 1 as a double, returning 0 when there are no rows.
	 */
	private static double queryDouble(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getDouble(1) : 0;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}


}
