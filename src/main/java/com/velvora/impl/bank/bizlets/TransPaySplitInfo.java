/*
 * Posts a pending lump-sum repayment for one loan and batch by splitting it across schedule terms,
 * then marks the batch posted and returns "S" or "F". run reads the unposted PAY_TOTAL_AMT row
 * (AccFlag "0") and loads the loan from Loan_Balance. SplitTotalAmtTools then divides the rounded
 * amount into per-term maps, and TransRepayLoan posts each map on the shared connection. Finally
 * the batch row gets the split total and AccFlag "1", which keeps the same query from picking it
 * up again.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SplitTotalAmtTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TransPaySplitInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo =  DataConvert.toString((String)this.getAttribute("PutOutNo")); 
		String sSerialNo =  DataConvert.toString((String)this.getAttribute("SerialNo")); //批次号
		String sAccType =  DataConvert.toString((String)this.getAttribute("AccType"));
		if(sPutOutNo == null) sPutOutNo = "";
		if(sSerialNo == null) sSerialNo = "";
		// AccType defaults to "S", the repayment schedule type, when absent.
		if(sAccType == null){sAccType = "S";}//Scheduler:还款计划
		//定义变量：SQL语句、ResultSet
		String sSql = "";
		ResultSet rs = null;
		ResultSet rs_LoanBalance = null;
		PreparedStatement ps = null;
		PreparedStatement ps_loanBalance = null;
		PreparedStatement ps_update = null;
		//定义变量：金额
		Double dTotalAftAmt = 0.0d;//重算后总金额
		boolean accFlag = false;
		String sReturn = "";
		
		try {
			
			System.out.println("借据:" + sPutOutNo + " 批次号"+sSerialNo+" 【开始资金拆分记账...】");
			
			sSql =    "select PT.ACCDATE as AccDate,PT.INPUTAMT as InputAmt,PT.CHANNEL as TransChannel,PT.OPERATEUSERID as AccUser " +
	 				  "from PAY_TOTAL_AMT PT " +
					  "where  PT.Serialno=? and PT.Putoutno=? and PT.Acctype=? and PT.AccFlag=? ";
			ps = Sqlca.conn.prepareStatement(sSql);
			ps.setString(1, sSerialNo);
			ps.setString(2, sPutOutNo);
			ps.setString(3, sAccType);
			ps.setString(4, "0");
			rs = ps.executeQuery();
			// When no unposted row exists for this batch, nothing is split or updated, yet accFlag
			// still becomes true and the call returns "S".
			if (rs.next()) {
				String sAccDate = DataConvert.toString(rs.getString("AccDate"));//记账日期
				String sAccUser = DataConvert.toString(rs.getString("AccUser"));//操作用户
				// The input amount is rounded to two decimal places before the split.
				Double dInputAmt =  NumberTools.round(DataConvert.toDouble(rs.getString("InputAmt")),2);
				String sTransChannel =  DataConvert.toString(rs.getString("TransChannel"));
				LoanBalance loanBalance = new LoanBalance();
				sSql = "select * from Loan_Balance where PutoutNo = ?";
				ps_loanBalance = Sqlca.conn.prepareStatement(sSql);
				ps_loanBalance.setString(1, sPutOutNo);
				rs_LoanBalance = ps_loanBalance.executeQuery();
				if(!rs_LoanBalance.next()){
					// A missing loan aborts with an exception, which the catch turns into a
					// rollback and "F".
					throw new Exception("找不到对应的借据:"+sPutOutNo);
				}else {
					loanBalance = LoanBalance.getLoanBalance(rs_LoanBalance);
				}
				rs_LoanBalance.close();
				// The loan's lineid serves as the transaction code passed to each term's posting.
				String sTransCode = loanBalance.getLineID();
				
				System.out.println("金额拆分开始……。借据:"+sPutOutNo);
				SplitTotalAmtTools tools = new SplitTotalAmtTools();
				//金额拆分处理
	 			ArrayList<HashMap<String, Double>> aamList = tools.splitByPutOutNo(dInputAmt, sPutOutNo, sAccDate, Sqlca.conn);
	 			if (!aamList.isEmpty()) {
	 				System.out.println("借据:" + sPutOutNo + "开始一般还款...");
	 				String sTerm = "";
	 				HashMap<String, Double>  hm = null;
	 				for (Iterator iterator = aamList.iterator(); iterator.hasNext();) {

	 					hm = (HashMap<String, Double>) iterator.next();
	 					// Each map carries its term under "Sterm" as a Double; intValue turns 3.0
	 					// into "3".
	 					sTerm = String.valueOf(hm.get("Sterm").intValue());
	 					TransRepayLoan TransRepayLoan = new TransRepayLoan();
	 					// Terms post in list order, each with a new TransRepayLoan. All of them
	 					// use Sqlca.conn, so a failure in any term rolls back every term.
	 					TransRepayLoan.RepayLoanMulAcc( loanBalance,  hm,sAccDate, sAccUser, sTransCode, sTerm, sSerialNo, sTransChannel, Sqlca.conn);
	 				}
	 				// ACCAMT stores this sum of the maps rather than dInputAmt. With an empty list
	 				// it stays 0.0, and the row is still flagged "1".
	 				dTotalAftAmt = tools.getTotalAccAmtByAmtMapList(aamList);
	 			}
				//更新总账
				sSql = "update PAY_TOTAL_AMT PT set PT.ACCAMT=?,PT.ACCFLAG=?,PT.REACCAMT=? where PT.Serialno=? and PT.Putoutno=? and PT.Acctype=?";
				ps_update = Sqlca.conn.prepareStatement(sSql);
				ps_update.setDouble(1, dTotalAftAmt);
				ps_update.setString(2, "1");
				ps_update.setDouble(3, 0.0d);
				ps_update.setString(4, sSerialNo);
				ps_update.setString(5, sPutOutNo);
				ps_update.setString(6, sAccType);
				ps_update.execute();
			}
			
			accFlag = true;
		//记账失败
		} catch (Exception ex) {
			accFlag = false;
			Sqlca.conn.rollback();
			ex.printStackTrace();
			System.out.println("记账失败："+ex.getMessage());
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (ps_update != null) {
				ps_update.close();
			}
			if (ps_loanBalance != null) {
				ps_loanBalance.close();
		    }
			if (rs != null) {
				rs.close();
			}
			if (rs_LoanBalance != null) {
				rs_LoanBalance.close();
		    }
			// Statements are closed before the commit or rollback. "S" is returned only when the
			// whole split and update ran.
			if(accFlag){
				 Sqlca.conn.commit();
				 sReturn = "S";
			}else{
				Sqlca.conn.rollback();
				sReturn = "F";
			}
		}
		return sReturn;
	}
}
