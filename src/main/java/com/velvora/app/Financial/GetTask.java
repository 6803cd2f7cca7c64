/*
 * Claims change-item review tasks in Acct_Loan_Change for a user and organisation and answers
 * "YES" or "NO". Type "1" picks the lowest-serial pending row that has no check user or org,
 * narrowed by business type according to the user's roles, and assigns it with a conditional
 * update. Type "2" assigns every '@'-separated serial in one batch, without checking earlier
 * assignment. Both paths commit on the given Transaction themselves and print errors instead of
 * throwing them, so a failure shows up only as "NO".
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 功能描述：获取变更事项的任务信息
 *
 */
public class GetTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sRe = "NO";
		String sOrgID = (String)this.getAttribute("OrgID");
		String sUserID = (String)this.getAttribute("UserID");
		String sType = (String)this.getAttribute("Type");
		String sSers = (String)this.getAttribute("Sers");
		if(sOrgID == null) sOrgID = "";
		if(sUserID == null) sUserID = "";
		if(sType == null) sType = "";
		if(sSers == null) sSers = "";
		// Only "1" and "2" do anything; any other Type, including a missing one, returns "NO"
		// without touching the database.
		if(sType.equals("1")){
			boolean bRe = getTaskInfo(Sqlca,sOrgID,sUserID);
			if(bRe) sRe = "YES";
		}else if(sType.equals("2")){
			boolean bRe = getTaskWithSers(Sqlca,sOrgID,sUserID,sSers);
			
			if(bRe){
				sRe = "YES";
			}
		}
		return sRe;
	}
	/**
	 * 检索是否被领取过
	 * @param Sqlca
	 * @param sOrgID
	 * @param sUserID
	 * @return
	 */
	private boolean CheckTask(Transaction Sqlca,String sOrgID,String sUserID){
		boolean bRe = true;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			String sSQL = "SELECT * FROM Acct_Loan_Change al WHERE al.checkuserid=?" +
					" and al.checkorgid=? and al.changestatus='1'";
			ps = Sqlca.getConnection().prepareStatement(sSQL);
			ps.setString(1, sUserID);
			ps.setString(2, sOrgID);
			rs = ps.executeQuery();
			if(!rs.next()){
				bRe = false;
			}
		}catch(Exception e){
			// 查询失败时按已领取处理
		} finally{
			if(rs!=null){
				try {						
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			if(ps!=null){
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return bRe;
	}
	/**
	 * 获取信息并执行更新操作
	 * @param Sqlca
	 * @param sOrgID
	 * @param sUserID
	 * @return
	 */
	private boolean getTaskInfo(Transaction Sqlca,String sOrgID,String sUserID){
		
		boolean bRe = false;
		
		try{
			//获取业务用户信息
			ASUser User = ASUser.getUser(sUserID, Sqlca);
			String sMaxSer = "";
			String sSQL = " Select  Min(SerialNo) "
					+" From Acct_Loan_Change Alc  Where ChangeStatus='1' And CheckUserID Is Null And checkorgid Is Null ";
			// The role filter is skipped when the user holds both roles. A user with only
			// RCSCORE0120 sees business types starting 100020, a user with only RCSCORE0580 sees
			// types starting 100010, and a user with neither gets no extra filter.
			if(!User.hasRole("RCSCORE0120")||!User.hasRole("RCSCORE0580")){
				
				//<!-- 信计管理员 RCSCORE0120 -->
				if(User.hasRole("RCSCORE0120")){					
					sSQL +=" And Exists(Select 1 From Business_Apply Where SerialNo = Alc.ObjectNo And BusinessType Like '100020%')";
				}else if(User.hasRole("RCSCORE0580")){
					//<!-- 零售条线管理员 RCSCORE0580 -->
					sSQL +=" And Exists(Select 1 From Business_Apply Where SerialNo = Alc.ObjectNo And BusinessType Like '100010%')";
				}
			}
			
			// A null result means no pending unclaimed row matched, so nothing is updated and the
			// method answers false.
			sMaxSer = Sqlca.getString(sSQL);
			if(sMaxSer!=null){
				// The update locates the row by serial and re-checks that CheckUserID is still
				// null, so only one claim on the row succeeds.
				sSQL = " UPDATE Acct_Loan_Change  SET Checkuserid  = ?,Checkorgid = ?, "
					 +" Updateuserid = ?, "
					 +" Updateorgid  = ?, "
					 +" Updatedate   = to_char(sysdate,'YYYY/MM/DD') "
					 +" WHERE Serialno =? And CheckUserID Is Null";
				int iCount = 0;
				PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSQL);
				try{
					ps.setString(1, sUserID);
					ps.setString(2, sOrgID);
					ps.setString(3, sUserID);
					ps.setString(4, sOrgID);
					ps.setString(5, sMaxSer);
					iCount = ps.executeUpdate();
				}finally{
					ps.close();
				}
				// An iCount of 0 means another claimant took the row between the select and the
				// update; the commit still runs and the caller gets "NO".
				Sqlca.commit();
				bRe = iCount > 0;
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bRe;
	}
	
	/**
	 * 以批量操作的方式进行数据更新
	 * @param Sqlca
	 * @param sOrgID
	 * @param sUserID
	 * @param sSers	形如 Sers1@Sers2@Sers3
	 * @return
	 */
	private boolean getTaskWithSers(Transaction Sqlca,String sOrgID,String sUserID,String sSers){
		boolean bRe = false;
		// Each '@'-separated piece becomes one batched update, e.g. "S1@S2" queues two.
		String[] ASer = sSers.split("@");
		String sSQL = " UPDATE Acct_Loan_Change  SET Checkuserid  = ?,Checkorgid = ?, "
				 +" Updateuserid = ?, "
				 +" Updateorgid  = ?, "
				 +" Updatedate   = to_char(sysdate,'YYYY/MM/DD') "
				 +" WHERE Serialno =?";
		PreparedStatement ps = null;
		try{
			ps = Sqlca.getConnection().prepareStatement(sSQL);
			
			for(int i=0;i<ASer.length;i++){
				ps.setString(1, sUserID);
				ps.setString(2, sOrgID);
				ps.setString(3, sUserID);
				ps.setString(4, sOrgID);
				ps.setString(5, ASer[i]);
				ps.addBatch();
			}
			
			// The per-row counts are not inspected. The result is true once the batch and commit
			// raise no SQLException, even if some serials matched no row.
			ps.executeBatch();
			Sqlca.commit();
			bRe = true;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){
					ps.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return bRe;
	}
}
