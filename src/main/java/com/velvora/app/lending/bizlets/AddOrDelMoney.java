/*
 * Adjusts the usable balance of one Org_Account_Info row on a separate P2P connection, adding the
 * amount for input and subtracting it for output. It then commits or rolls back that connection
 * itself.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class AddOrDelMoney extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 变动金额
		String sRepayMoney = (String) this.getAttribute("sRepayMoney");	
		// 变更金额的科目
		String sOutSerialNO = (String) this.getAttribute("sOutSerialNO");
		// 操作（input，output）
		String sOperate = (String) this.getAttribute("sOperate");
		Connection conn=null;
		PreparedStatement ps=null;
		String sql = "";
		try{
			conn = ConnectionUtil.getInstance().getP2PConnection();
			// The operation string picks the sign of the update. The amount is bound as a string
			// and left to the database to convert for the arithmetic.
			if(sOperate.equals("input"))	// 增加科目
				sql = "update Org_Account_Info set UsableBalance=UsableBalance+? where SerialNO=?";
			else if(sOperate.equals("output"))	// 减少科目
				sql = "update Org_Account_Info set UsableBalance=UsableBalance-? where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRepayMoney);
			ps.setString(2, sOutSerialNO);
			ps.executeUpdate();
			conn.commit();
		}catch(Exception e){
			if(conn!=null){
				conn.rollback();
			}
			e.printStackTrace();
			throw e;
		}finally{
			if(ps!=null){
				ps.close();
			}
			if(conn!=null){
				conn.close();
			}
		}
		return "TRUE";
	}

}
