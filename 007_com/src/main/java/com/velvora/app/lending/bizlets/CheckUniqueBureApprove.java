/*
 * Stops one user from handling both head-office review phases of the same object. It returns
 * "fail" when the user already has a FLOW_TASK at the opposite phase (0050 for 0040, 0040 for
 * 0050), and "success" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 总部初审与总部复审为同一人时不能提交
 *
 */
public class CheckUniqueBureApprove extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String) getAttribute("ObjectNo");
		String sObjectType = (String) getAttribute("ObjectType");
		String sPhaseNo = (String) getAttribute("PhaseNo");
		String sUserID = (String) getAttribute("UserID");
		
		// Null attributes become empty strings, so they bind as '' rather than null.
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sUserID == null) sUserID = "";
		
		String sql = "";
		String sResult = "success";
		
		sql += "SELECT 1 FROM FLOW_TASK FT WHERE FT.OBJECTNO= ? AND FT.OBJECTTYPE= ? AND FT.USERID =?";
		if("0040".equals(sPhaseNo)){
			sql += " AND FT.PHASENO ='0050'";
		}else if("0050".equals(sPhaseNo)){
			sql += " AND FT.PHASENO ='0040'";
		}else{
			// Any other phase gets a condition that is never true, so the query finds nothing and
			// the result stays "success".
			sql += " AND 1=2";
		}
		
		
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		ps.setString(1, sObjectNo);
		ps.setString(2, sObjectType);
		ps.setString(3, sUserID);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sResult = "fail";
		}
		rs.close();
		ps.close();
		return sResult;
	}
}
