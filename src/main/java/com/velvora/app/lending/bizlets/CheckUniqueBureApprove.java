/*
 * Reports whether the user already holds an approval task on the same object in a phase that
 * conflicts with the requested phase. It returns "fail" when such a task exists and "success"
 * otherwise.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  判断当前用户在该对象下是否存在与当前阶段互斥的审批任务
 * 	存在返回fail，否则返回success
 */
public class CheckUniqueBureApprove extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//利用AS对象的参数拿得对象类型和对象编号
	    String sObjectNo = (String)this.getAttribute("ObjectNo");
	    String sObjectType = (String)this.getAttribute("ObjectType");
	    String sPhaseNo = (String)this.getAttribute("PhaseNo");
	    String sUserId = (String)this.getAttribute("UserID");
	    // Missing attributes are bound as empty strings instead of null.
	    if(sObjectNo == null) sObjectNo = "";
	    if(sObjectType == null) sObjectType = "";
	    if(sPhaseNo == null) sPhaseNo = "";
	    if(sUserId == null) sUserId = "";
	    
		String sReturn="success";
		//查询当前用户在该对象下的审批任务
		String sSql = "SELECT 1 FROM FLOW_TASK FT WHERE FT.OBJECTNO= ? "+
				"AND FT.OBJECTTYPE= ? "+
				"AND FT.USERID =?";
		
		// Conflicting phases: 0010 with 0030, 0030 with 0010 or 0040, 0040 with 0050 or 0030, and
		// 0050 with 0040.
		if("0010".equals(sPhaseNo)){
			sSql = sSql + 
					" AND FT.PHASENO ='0030'";
		}else if("0030".equals(sPhaseNo)){
			sSql = sSql + 
					" AND (FT.PHASENO ='0010' or FT.PHASENO ='0040')";
		}
		
		//副处级不能和科级审批任务同时存在，其余阶段不做限制
		if("0040".equals(sPhaseNo)){
			sSql = sSql + 
					" AND (FT.PHASENO ='0050' or FT.PHASENO ='0030')";
		}else if("0050".equals(sPhaseNo)){
			sSql = sSql + 
					" AND FT.PHASENO ='0040'";
		}else if(!"0010".equals(sPhaseNo) && !"0030".equals(sPhaseNo)){
			sSql = sSql + 
					" AND 1=2";
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sObjectNo);
		ps.setString(2, sObjectType);
		ps.setString(3, sUserId);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			sReturn = "fail";
		}
		ps.close();
	
		return sReturn; 
	}
}
