/*
 * Claims the confirmation right on custody history records for one user. Each "@"-separated serial
 * number is updated only when its Status is '40' and ConfirmUser is still null, so a record
 * someone already claimed is left as is. All updates share one transaction: any exception rolls
 * back and returns "ERROR", and autocommit is restored afterwards.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 抢占押品集中、丢弃、解除的确认权限
 * 
 */
public class InitCustodyConfirmTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		try {
			String sSerialNos = (String) this.getAttribute("SerialNos");//历史记录流水号，多个之间用@分割
			String userID = (String) this.getAttribute("UserID");//当前用户编号
			
			if(sSerialNos == null) sSerialNos = "";
			if(userID == null) userID = "";
			
			//设置为手工提交事务
			Sqlca.getConnection().setAutoCommit(false);

			// An empty input splits into one empty serial number, which matches no row, and the
			// call still returns "SUCCESS".
			String[] custodys = sSerialNos.split("@");
			// All records confirmed in this call share one ConfirmBeginTime.
			String sNow = StringFunction.getTodayNow();
			for(int i=0;i<custodys.length;i++){
				executeUpdate(Sqlca, "update GUARANTY_CUSTODY_HISTORY set ConfirmUser=?, ConfirmBeginTime=?"
						+" where ConfirmUser IS NULL/*未被人抢占确认权限*/ and Status='40'/*确认*/ and SerialNo=?", userID, sNow, custodys[i]);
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
