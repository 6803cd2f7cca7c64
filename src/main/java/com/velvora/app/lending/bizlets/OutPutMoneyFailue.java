/*
 * Undoes a frozen withdrawal amount on the P2P database. It moves OperateMoney from the user's
 * frozen balance back to usable, then writes the error-handling fields onto the withdrawal record.
 * Both changes run on one connection from ConnectionUtil and are committed together. Any exception
 * is rolled back and rethrown, and otherwise the result is "TRUE".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class OutPutMoneyFailue extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		 // 提现流水号

		String sSerialNO=(String)getAttribute("SerialNO");
	     // 委托人
	    String sUserID =(String)getAttribute("UserID"); 
	     // 解冻金额
	    String sOperateMoney =(String)getAttribute("OperateMoney");
	     // 错误处理部分的属性获取
	    String sErrorSolve=(String)getAttribute("ErrorSolve");
	    String sErrorSolveUser=(String)getAttribute("ErrorSolveUser");
	    String sErrorSolveTime=(String)getAttribute("ErrorSolveTime");
	    
	    if(sSerialNO==null){sSerialNO="";}
	    if(sUserID==null){sUserID="";}
	    if(sOperateMoney==null){sOperateMoney="";}
	    if(sErrorSolve==null){sErrorSolve="";}// 错误处理部分的属性
	    if(sErrorSolveUser==null){sErrorSolveUser="";}
	    if(sErrorSolveTime==null){sErrorSolveTime="";}
	    
	    
	    String sql = "";
	    Connection conn = null;
	    PreparedStatement  ps = null;
	    //连接
	    try{
	    	conn = ConnectionUtil.getInstance().getP2PConnection();
	    	// 从冻结余额中扣减并加回可用余额中；这样才能保证总余额不变
	   		sql = "update User_Account set FROZENBALANCE=FROZENBALANCE-?,USABLEBALANCE=USABLEBALANCE+? where UserID=?";
	    	
	    	
	    	ps = conn.prepareStatement(sql);
			
			ps.setString(1,sOperateMoney);
			ps.setString(2,sOperateMoney);
			ps.setString(3,sUserID);
			ps.executeUpdate();
	    			
	    	//更新提现记录表的错误处理部分
	    	sql = "update Transaction_Record set ERRORSOLVE=?,ERRORSOLVEUSER=?,ERRORSOLVETIME=? where SerialNO=?"; 
			ps = conn.prepareStatement(sql);
			// 错误处理部分	
			ps.setString(1,sErrorSolve);
			ps.setString(2,sErrorSolveUser);
			ps.setString(3,sErrorSolveTime);
			// 提现记录的流水号
			ps.setString(4,sSerialNO);
			
			ps.executeUpdate();
			
			//提交事务
			conn.commit();
	    }catch(Exception e){
	    	e.printStackTrace();
			if(conn!=null){
				conn.rollback();
			}
			throw e;
	    }
		finally {
				
			if (ps != null) {
				ps.close();
			}
			// The connection is closed on every path, including after a rethrown exception.
			if (conn != null) {
				conn.close();
			}
				
		}
	    return "TRUE";
	    
	}

}
