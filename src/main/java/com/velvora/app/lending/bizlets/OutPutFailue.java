/*
 * Retries a failed withdrawal on the P2P database through its own connection from ConnectionUtil.
 * It first checks that the user's usable balance covers OperateMoney and moves that amount from
 * usable to frozen balance. It then marks the withdrawal record with the error-handling fields and
 * status '20'. Finally it inserts a new transaction record built from the original record's
 * details and the user's current balances, then commits. It returns null when funds are short,
 * "TRUE" on success, and rethrows any exception after a rollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.p2p.interfac.GenSerialNo;
import com.velvora.p2p.interfac.InterfaceHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class OutPutFailue extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		 // 提现流水号

		String sSerialNO=(String)getAttribute("SerialNO");
	     // 委托人
	    String sUserID =(String)getAttribute("UserID"); 
	     // 操作金额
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
	    PreparedStatement psTransRecode = null;
	    PreparedStatement psUserAccount = null;
	    PreparedStatement psInsertTr = null;
	    //连接
	    try{
	    	conn = ConnectionUtil.getInstance().getP2PConnection();
	    	//账户可用余额
	    	double usableBalance = getAmt(conn,sUserID);
	    	//判断可用余额是否足够
	    	if(usableBalance<Double.parseDouble(sOperateMoney)){
	    		    		
	    		// This return, like the others inside the try, still passes through the finally
	    		// block, so the connection is closed.
	    		return null;
	    	}
	    	
	    	// 从可用余额中扣减并加到冻结余额中；这样才能保证总余额不变
	   		sql = "update User_Account set FROZENBALANCE=FROZENBALANCE+?,USABLEBALANCE=USABLEBALANCE-? where UserID=? and USABLEBALANCE>=?";
	    	
	    	//流水表插入
			String sqlSelect = "select * from Transaction_Record where serialno = ?";
			String selectUserAcc = "select * from user_account where userid = ?";
			

			String sqlinsert = "insert into Transaction_Record (serialno,userid,direction,amount,balance,transtype,transdate,relaaccount,relaaccounttype,remark,inputtime,updatetime,transactionserialno,status,transchannel,TRANSTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			

			ps = conn.prepareStatement(sql);
			
			ps.setString(1,sOperateMoney);
			ps.setString(2,sOperateMoney);
			ps.setString(3,sUserID);
			ps.setString(4,sOperateMoney);
			// The USABLEBALANCE>=? guard makes the update touch no row if the balance dropped
			// after getAmt read it, so a zero count aborts here.
			if(ps.executeUpdate()==0){
				conn.rollback();
				return null;
			}
	    			
	    	//更新提现记录表的错误处理部分
	    	sql = "update Transaction_Record set ERRORSOLVE=?,ERRORSOLVEUSER=?,ERRORSOLVETIME=?,status='20' where SerialNO=?"; 
			ps = conn.prepareStatement(sql);
			// 错误处理部分	
			ps.setString(1,sErrorSolve);
			ps.setString(2,sErrorSolveUser);
			ps.setString(3,sErrorSolveTime);
			// 提现记录的流水号
			ps.setString(4,sSerialNO);
			
			ps.executeUpdate();
			String userid=null;
			double amount=0d;
			String relaaccount=null;
			String relaaccounttype=null;
			String transactionserialno=null;
			double usablebalance=0d;
			double frozenbalance=0d;
			String transdate=null;
			
			// The original withdrawal record supplies the user, amount, counter-account and
			// business serial. If several rows share the serial, the last one read wins.
			psTransRecode = conn
					.prepareStatement(sqlSelect);
			psTransRecode.setString(1, sSerialNO);
			ResultSet rs = psTransRecode.executeQuery();
			while (rs.next()) {
				userid=rs.getString("userid");//用户id
				amount=rs.getDouble("amount");//交易发生的金额
				relaaccount=rs.getString("relaaccount");//对方账户
				relaaccounttype=rs.getString("relaaccounttype");//对方账户类型
				transactionserialno=rs.getString("transactionserialno");//业务流水号
				transdate=rs.getString("transdate");// 交易日期
			}
			rs.close();
			//查询用户账户，获取可用余额和冻结金额
			psUserAccount = conn.prepareStatement(selectUserAcc);
			// With no matching record, userid stays null, so no balances are read and both stay 0.
			if(userid!=null){
				psUserAccount.setString(1, userid);
				ResultSet rsuser = psUserAccount.executeQuery();
				while(rsuser.next()){
					usablebalance=rsuser.getDouble("usablebalance");
					frozenbalance=rsuser.getDouble("frozenbalance");
				}
				rsuser.close();
			}
			//生成流水号	
			String sTRSerialNo = GenSerialNo.getSerialNoByCon("", "Transaction_Record", "SerialNo", "yyyyMMdd", "00000000", new Date(), conn);
			//账户交易明细日志插入
			psInsertTr = conn.prepareStatement(sqlinsert);
			psInsertTr.setString(1,sTRSerialNo);//流水号
			psInsertTr.setString(2, userid);//用户id
			psInsertTr.setString(3, "P");//交易方向
			// The amount comes from the original record, not from OperateMoney.
			psInsertTr.setDouble(4, amount);//交易发生金额
			// The recorded balance is the total of usable and frozen, rounded to two places; for
			// example, 250.10 + 49.90 gives 300.00. Moving money between the two does not change
			// this total.
			psInsertTr.setDouble(5,NumberTools.round(usablebalance+frozenbalance,2));//交易后账户余额
			psInsertTr.setString(6, "1020");//交易类型
			psInsertTr.setString(7,InterfaceHelper.getToday("/"));//交易日期
			psInsertTr.setString(8, relaaccount);//对方账户
			psInsertTr.setString(9, relaaccounttype);//对方账户类型
			psInsertTr.setString(10, "重试提现");//备注
			psInsertTr.setString(11, InterfaceHelper.getToday("/")+" "+InterfaceHelper.getNow(":"));//插入时间
			psInsertTr.setString(12, InterfaceHelper.getToday("/")+" "+InterfaceHelper.getNow(":"));//更新时间
			psInsertTr.setString(13, transactionserialno);//业务流水号
			psInsertTr.setString(14, "01");//记录状态
			psInsertTr.setString(15, "1010");//交易渠道
			psInsertTr.setString(16, InterfaceHelper.getNow(":"));//交易时间
			psInsertTr.executeUpdate();						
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
			if (psTransRecode != null) {
				psTransRecode.close();
			}
			if (psUserAccount != null) {
				psUserAccount.close();
			}
			if (psInsertTr != null) {
				psInsertTr.close();
			}
			if (conn != null) {
				conn.close();
			}
				
		}
	    return "TRUE";
	    
	}
	
	/**
	 * Returns 0 when the user has no account row, so the caller's funds check then fails for any
	 * positive amount.
	 */
	public double getAmt(Connection conn,String sUserID) throws Exception{
		String sSql = "Select * From User_Account Where UserID = ?";
		PreparedStatement ps = null;
		ResultSet  rs = null;
		//账户可用余额
		double dUSABLEBALANCE = 0;
		try{
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sUserID);
			rs = ps.executeQuery();
			if(rs.next()){
				dUSABLEBALANCE = rs.getDouble("USABLEBALANCE");
			}
		}finally{
			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
		}
		return dUSABLEBALANCE;
	}

}
