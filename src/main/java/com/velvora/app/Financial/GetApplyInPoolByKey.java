/*
 * A Bizlet that claims one pooled task, optionally narrowed by certificate number or apply serial
 * number. It first asks FlowPAMethod.IsTaskPush whether flow PA0100 may push to this user. It then
 * selects an open, unclaimed task in the phase under the user's org tree and stamps it with the
 * user, org and start time. It returns "task@object@type@phase@customer", or "" when the push is
 * refused, nothing matches or the claim is lost.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @class  获取业务池中满足条件的任务流水号及对象编号
 */
public class GetApplyInPoolByKey extends Bizlet{
	/**
	 * @param ObjectType--对象类型
	 * @param UserID---用户Id
	 * @param PhaseNo----阶段编号
	 * @param CertId----证件号码
	 * @param SerialNo----业务申请编号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID=(String)this.getAttribute("UserID");
		String sPhaseNo=(String)this.getAttribute("PhaseNo");
		String sCertId=(String)this.getAttribute("CertId");
		String sSerialNo=(String)this.getAttribute("SerialNo");
 		
		if(sObjectType == null) sObjectType="";
		if(sUserID == null) sUserID="";
		if(sPhaseNo == null) sPhaseNo="";
		if(sCertId == null) sCertId="";
		if(sSerialNo == null) sSerialNo="";
		String sql = null;								//待处理的SQL语句
		PreparedStatement pstmt = null;					//待处理的SQL预编译对象
		ResultSet rs = null;							//待处理的SQL结果集
		
		String sObjectNo = null;						//对象编号
		String sGSerialNo = null;						//任务流水号
		String sCustomerId = null;					//客户号
		
		//检查PA0100任务是否可推送，决定是否分配PA0100业务给当前用户
		boolean isTaskPush = FlowPAMethod.IsTaskPush("PA0100", sPhaseNo, sUserID, Sqlca);
		if(!isTaskPush) return "";
		//end 判断能否推送任务
		
		ASUser User = ASUser.getUser(sUserID, Sqlca);
		
		// The query has no ORDER BY, so the task taken is whichever matching row the database
		// returns first.
		sql = 	" select BA.SerialNo as ObjectNo, FT.SerialNo as SerialNo, BA.CustomerId as CustomerId, " +
						"(select case when FT2.PhaseAction like ? then FT2.PhaseAction else '' end from Flow_Task FT2 " + 
						"    where FT2.SerialNo = FT.RelativeSerialNo) as UpAction" +
						" from Business_Apply BA, Flow_Task FT, Ind_Info II " + 
						" where FT.ObjectNo = BA.SerialNo and FT.ObjectType = ? and II.CustomerId = BA.CustomerId" + 
						" and FT.EndTime is null and (FT.UserId = '' or FT.UserId = ?) and FT.PhaseNo = ? and ActualBeginTime is null " +
						" and (FT.Untreadflag ='1' or FT.Untreadflag is null) and (FT.DealFlag = '0' or FT.DealFlag is null) " +
						"and exists(select 1 from Org_Info OI where OI.OrgId = BA.Appointed_Dept " +
						"Connect by Prior OI.OrgId = OI.RelativeOrgId Start With OI.OrgId in (?))";
		if(!"".equals(sCertId)){
			sql += " and II.CertId = ?";
		}
		if(!"".equals(sSerialNo)){
			sql += " and BA.SerialNo = ?";
		}
		
		pstmt = Sqlca.getConnection().prepareStatement(sql);
		// The 退回 pattern is bound as a parameter rather than written into the SQL, so placeholder
		// 1 belongs to the subquery.
		pstmt.setString(1,"%退回%");				//设置第1个参数值，当前任务是否有退回任务
		pstmt.setString(2,sObjectType);
		pstmt.setString(3,"OPS");
		pstmt.setString(4, sPhaseNo);
		pstmt.setString(5, User.getOrgID());
		// The optional filters shift indexes: certificate only binds it at 6, serial only binds it
		// at 6, and both bind the certificate at 6 and the serial at 7.
		if(!"".equals(sCertId)){
			pstmt.setString(6, sCertId);
		}
		if("".equals(sCertId) && !"".equals(sSerialNo)){
			pstmt.setString(6, sSerialNo);
		}
		if(!"".equals(sCertId) && !"".equals(sSerialNo)){
			pstmt.setString(7, sSerialNo);
		}
		
		rs = pstmt.executeQuery();
		
		if(rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sGSerialNo = rs.getString("SerialNo");
			sCustomerId = rs.getString("CustomerId");
		}
		if(sObjectNo == null) sObjectNo = "";
		if(sGSerialNo == null) sGSerialNo = "";
		if(sCustomerId == null) sCustomerId = "";
		rs.close();
		pstmt.close();
		if("".equals(sGSerialNo)) return "";
		
		//更新实际接收时间，及对应得用户信息
		sql = 	" update Flow_Task set UserId = ?, UserName = ?, OrgId = ?, OrgName = ?, ActualBeginTime = ? where SerialNo = ? and ActualBeginTime is null";
		pstmt = Sqlca.getConnection().prepareStatement(sql);
		pstmt.setString(1, User.getUserID());
		pstmt.setString(2, User.getUserName());
		// Org id and name come from the user's belonging org, not from getOrgID as in the query
		// filter.
		pstmt.setString(3, User.getBelongOrg().getOrgID());
		pstmt.setString(4, User.getBelongOrg().getOrgName());
		pstmt.setString(5, StringFunction.getTodayNow());
		pstmt.setString(6, sGSerialNo);
		int iClaimed = pstmt.executeUpdate();
		pstmt.close();
		if(iClaimed == 0) return "";
		//end
		
		//拼接返回结果
		StringBuffer sb = new StringBuffer();
		sb.append(sGSerialNo);
		sb.append("@");
		sb.append(sObjectNo);
		sb.append("@");
		sb.append(sObjectType);
		sb.append("@");
		sb.append(sPhaseNo);
		sb.append("@");
		sb.append(sCustomerId);
		//end
		
		return sb.toString();
	}

}
