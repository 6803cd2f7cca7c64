/*
 * Claims approval rights on custody history records for one user. Each "@"-separated serial number
 * gets the user as first-level approver if its Status is '20' and no one holds it, or as
 * second-level approver if its Status is '30' and no one holds it. All updates share one
 * transaction: failure rolls back and returns "ERROR", and success returns "SUCCESS" even when
 * nothing was claimed.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 抢占押品移交申请的审批权限
 * 
 */
public class InitCustodyApproveTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		try {
			String sSerialNos = (String) this.getAttribute("SerialNos");//流水号，多个之间用@分割
			String userID = (String) this.getAttribute("UserID");//当前用户编号
			
			if(sSerialNos == null) sSerialNos = "";
			if(userID == null) userID = "";
			
			//设置为手工提交事务
			Sqlca.getConnection().setAutoCommit(false);

			// An empty input splits into one empty serial number, which matches no row.
			String[] serialNos = sSerialNos.split("@");
			// Every record claimed in this call gets the same begin time.
			String sNow = StringFunction.getTodayNow();
			for(int i=0;i<serialNos.length;i++){
				// The IS NULL condition makes a claim first come, first served. At most one of the
				// two updates can match a record, since its Status cannot be both '20' and '30'.
				executeUpdate(Sqlca, "update GUARANTY_CUSTODY_HISTORY set ApproveUser01=?, ApproveBeginTime01=?"
						+" where ApproveUser01 IS NULL/*未被人抢占审批权限*/ and Status='20'/*一级审批*/ and SerialNo=?", userID, sNow, serialNos[i]);
				executeUpdate(Sqlca, "update GUARANTY_CUSTODY_HISTORY set ApproveUser02=?, ApproveBeginTime02=?"
						+" where ApproveUser02 IS NULL/*未被人抢占审批权限*/ and Status='30'/*二级审批*/ and SerialNo=?", userID, sNow, serialNos[i]);
			}
			
			//手工提交事务
			Sqlca.commit();
			
			return "SUCCESS";
		}catch (Exception e){
			//失败回滚
			Sqlca.rollback();
			e.printStackTrace();
			return "ERROR";
		}finally{
			//恢复为自动提交事务
			Sqlca.getConnection().setAutoCommit(true);
		}
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
