/*
 * Posts repayments for pending automatic deductions. Accounting reads KPOS_DEDUCT rows of type
 * 'Auto' with DEDUCTFLAG '1', an INPUTDATE up to the business date and LED_STATUS null or '0'. For
 * each row it loads the Loan_Balance, passes the amounts to RepayLoanMulAcc, and commits
 * LED_STATUS '1', or rolls back and commits '0'. The outer query statement and result set stay in
 * fields so close() can release them.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class KFTRepayMent extends CommonExecuteUnit {
	PreparedStatement psUpdateStatus =null;
	PreparedStatement psQuery =null;
	PreparedStatement psSelectLoanBalance =null;
	ResultSet rs =null;
	
	private String sPutOutNo = "";
	private String sSerialNo = "";
	private String sInputdate = "";
	private String sSql = "";

	private double dcorp = 0.0;
	private double dinte = 0.0;
	private double doutfine = 0.0;
	private double dintefine = 0.0;
	private double damount = 0.0;

	public int execute() {
		
		try {
			String action = super.init();// 生成connection，进行业务日期取值
 
			// A 'skip' from init ends the unit with status 1 before any posting, and the finally
			// block's close() still runs.
			if (action.equalsIgnoreCase("skip")) {
				return 1;
			}

			Transaction Sqlca = new Transaction(connection);
			
			Accounting(Sqlca,this.connection, this.deductDate);
			unitStatus = 1;
			clearResource();
		} catch (Exception e) {
			unitStatus = 2;
			clearResource();
			e.printStackTrace();
		}finally
		{
			close();
		}
		return this.unitStatus;
		
	}
	
	public void Accounting(Transaction Sqlca,Connection connection,String inputDate) throws SQLException{
		sSql = " select SERIALNO,PUTOUTNO,CORP,INTE,OUTFINE,INTEFINE,AMOUNT,INPUTDATE from KPOS_DEDUCT where INPUTDATE <='"+inputDate+"' "
				+" and DEDUCT_TYPE = 'Auto'  and DEDUCTFLAG = '1' and  INPUTDATE is not null  and (LED_STATUS is null or LED_STATUS = '0')";
		psQuery = connection.prepareStatement(sSql);
		rs = psQuery.executeQuery();
		while(rs.next()){
			// Prepared again for every row because the finally block below closes and nulls it
			// after each row.
			psSelectLoanBalance = Sqlca.conn.prepareStatement("select * from Loan_Balance where PutoutNo = ? ");
			
			sSerialNo = DataConvert.toString(rs.getString("SERIALNO")); 
			
			sPutOutNo = DataConvert.toString(rs.getString("PUTOUTNO")); 
			dcorp = DataConvert.toDouble(rs.getString("CORP"));
			dinte = DataConvert.toDouble(rs.getString("INTE"));
			doutfine = DataConvert.toDouble(rs.getString("OUTFINE"));
			dintefine = DataConvert.toDouble(rs.getString("INTEFINE"));
			damount = DataConvert.toDouble(rs.getString("AMOUNT"));
			sInputdate = DataConvert.toString(rs.getString("INPUTDATE"));
			 
			try{
				System.out.println("借据:"+sPutOutNo+"开始记账...");
				ResultSet set = null;
				LoanBalance ioLB = new LoanBalance();//借据台帐	 
				psSelectLoanBalance.setString(1,sPutOutNo);
				set = psSelectLoanBalance.executeQuery();
				
				// A deduction with no Loan_Balance row is thrown as a failure, so it takes the
				// rollback branch and keeps LED_STATUS '0', which lets a later run select it
				// again.
				if(!set.next()){
					throw new Exception("找不到对应的借据:"+sPutOutNo);
				}
				ioLB = LoanBalance.getLoanBalance(set);
				set.close();
				
				// AMOUNT goes in under the key 'Fee', OUTFINE under 'Fout' and INTEFINE under
				// 'Fine'.
				HashMap <String,Double> AmountMap=new HashMap<String, Double>();
				AmountMap.put("corp",dcorp);
				AmountMap.put("Inte",dinte);
				AmountMap.put("Fout",doutfine);
				AmountMap.put("Fine",dintefine);
				AmountMap.put("Fee",damount);
				TransRepayLoan TransLoan = new TransRepayLoan(); //循环还款
				TransLoan.RepayLoanMulAcc(ioLB, AmountMap, sInputdate, Sqlca.conn);
				
				psUpdateStatus = connection.prepareStatement("UPDATE KPOS_DEDUCT set LED_STATUS = '1' where serialno = ?");
				psUpdateStatus.setString(1, sSerialNo);
				psUpdateStatus.executeUpdate();
				// Committing per row keeps earlier rows posted even if a later row fails.
				connection.commit();
				System.out.println("借据:"+sPutOutNo+"记账完成...");
			}catch(Exception e){
				// Rollback drops this row's partial posting before its status is reset and
				// committed. An exception here or in that update leaves the loop and reaches
				// execute's catch.
				connection.rollback();
				System.out.println("借据:"+sPutOutNo+"记账失败...");
				psUpdateStatus = connection.prepareStatement("UPDATE KPOS_DEDUCT set LED_STATUS = '0' where serialno = ?");
				psUpdateStatus.setString(1, sSerialNo);
				psUpdateStatus.executeUpdate();
				connection.commit();
				e.printStackTrace();
				 
			}finally{
				if (psSelectLoanBalance != null) {
					logger.info("psSelectLoanBalance销毁");
					psSelectLoanBalance.close();
					psSelectLoanBalance = null;
				}
				if (psUpdateStatus != null) {
					logger.info("psUpdateStatus销毁");
					psUpdateStatus.close(); 
					psUpdateStatus = null;
				}
				
			}
		}
	}
	/**
	 * Releases only the outer query's statement and result set, since Accounting's finally block
	 * closes the per-row statements.
	 */
	public void close() {
		try {
			if (psQuery != null) {
				psQuery.close();
			} 

			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}
