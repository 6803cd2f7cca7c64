/*
 * Posts principal and interest repayments read from the imported file table for the current deduct
 * date onto loan accounts. After init, execute runs CorpRepayment and then InteRepayment on the
 * shared connection. Each step reads pending FileInput_TmpInfo rows joined to Business_Putout and
 * checks Loanback_Status for an open term. For an open term it loads the Loan_Balance row and
 * hands an amount map to TransRepayLoan.RepayLoanStermMulAcc; otherwise no posting is made. Every
 * pending row is then flagged 1 (posted) or 2 (term already paid off).
 */
package com.velvora.app.datax.gci;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class FilePayMent extends CommonExecuteUnit {
	

	
	/**
	 * Returns 1 when init answers "skip" or when both steps finish, and 2 after any exception;
	 * clearResource runs on both paths.
	 */
	public int execute() {
		
		try {
			if(super.init().equalsIgnoreCase("skip")) return 1;
			
			//本金还款处理
			CorpRepayment();
			
			//利息还款处理
			InteRepayment();
			
			unitStatus = 1;
			clearResource(); 
			return unitStatus;		
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// This rollback also covers exceptions raised before the two steps, such as from init,
			// which the steps' own catch blocks never see.
			unitStatus = 2;
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			clearResource(); 
			return unitStatus;		
		}
	}
	
	
	
	/**
	 * 本金还款处理
	 * */
	public void CorpRepayment()throws Exception {
		// A failure inside this step is printed, rolled back and rethrown, so execute
		// does not go on to the interest step.
		try{
			//获取待还款出账流水
			String sFTPutOutNo = "";//FileInput_TmpInfo里的PutOutNo
			// These holders are overwritten for every row of the pending-row query.
			String sPutOutNo = "";
			String Sterm = "";
			double PayBusinessSum = 0.0;
			String PayDate = "";
			
			//取得待处理借据
			PreparedStatement ps = connection.prepareStatement(
			" select bp.serialno as PutOutNo,ft.PutOutNo as FTPutOutNo,ft.Sterm as Sterm,nvl(ft.PayBusinessSum,0) as PayBusinessSum,ft.PayDate as PayDate "
			+" from FileInput_TmpInfo ft,Business_Putout bp "
			+" where ft.putoutno=bp.uplserialno and ft.FileType = 'RepayBusinesssum' and ft.Flag = '0' and ft.BusinessType='P' and ft.sterm>0 and ft.InputDate = ? "
			+" order by ft.PutOutNo,ft.Sterm ");
			
			//取得贷款余额信息
			PreparedStatement ps1 = connection.prepareStatement(
			" select * from Loan_Balance where PutoutNo = ? ");
			
			//取得还款信息
			PreparedStatement ps2 = connection.prepareStatement(
			" select PutOutNo from Loanback_Status  where PayOffFlag = '0' and PutOutNo = ? and Sterm = ? ");
			
			//更新FileInput_TmpInfo的Flag(已处理)
			PreparedStatement ps3 = connection.prepareStatement(
			"update FileInput_TmpInfo set Flag = '1' where InputDate = ? and FileType = 'RepayBusinesssum'  and Flag = '0' and BusinessType='P' and PutOutNo = ? ");
			
			//更新FileInput_TmpInfo的Flag(已结清)
			PreparedStatement ps4 = connection.prepareStatement(
			"update FileInput_TmpInfo set Flag = '2' where InputDate = ? and FileType = 'RepayBusinesssum'  and Flag = '0' and BusinessType='P' and PutOutNo = ? ");
				
			// Only principal rows are selected: FileType RepayBusinesssum, BusinessType P, Flag 0,
			// a term above zero and InputDate equal to deductDate. Ordering by file loan number
			// and term posts a loan's earlier terms before its later ones.
			ps.setString(1, super.deductDate);
			ResultSet rs = ps.executeQuery();

			while(rs.next()){
				// The file's loan number (matched to Business_Putout.uplserialno) keys the flag
				// updates, while the platform serial number keys the Loanback_Status and
				// Loan_Balance lookups.
				sFTPutOutNo = DataConvert.toString(rs.getString("FTPutOutNo"));
				sPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));
				Sterm = DataConvert.toString(rs.getString("Sterm"));
				// The query wraps the amount in nvl, so a null PayBusinessSum arrives as 0 and is
				// posted as a zero principal.
				PayBusinessSum = DataConvert.toDouble(rs.getString("PayBusinessSum"));
				PayDate = DataConvert.toString(rs.getString("PayDate"));
				
				ps2.setString(1, sPutOutNo);
				ps2.setString(2, Sterm);
				ResultSet rs2 = ps2.executeQuery();
				// A Loanback_Status row with PayOffFlag '0' for this loan and term means the term
				// is still open; no row sends the file row to the paid-off branch.
				if(rs2.next()){
					System.out.println("正在处理【"+sPutOutNo+"】的本金还款.....");
					LoanBalance loanBalance = new LoanBalance();
					TransRepayLoan transRepay = new TransRepayLoan();
					
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					// A missing balance row throws, and the catch below rolls back and rethrows,
					// so one unknown loan ends the whole run rather than being skipped.
					if(rs1.next())
						loanBalance = LoanBalance.getLoanBalance(rs1);
					else
						throw new Exception("找不到对应的借据:"+sPutOutNo);
					
					rs1.close();
					
					// Only the corp entry carries the file amount; Fee, Inte, Fout and Fine are
					// all zero, so the call posts principal alone.
					HashMap map = new HashMap();
					map.put("Fee", Double.valueOf(0.0d).doubleValue());
					map.put("corp", Double.valueOf(PayBusinessSum).doubleValue());
					map.put("Inte", Double.valueOf(0.0d).doubleValue());
					map.put("Fout", Double.valueOf(0.0d).doubleValue());
					map.put("Fine", Double.valueOf(0.0d).doubleValue());
					// Receives the term and the pay date from the file row, together with the
					// shared connection.
					transRepay.RepayLoanStermMulAcc(loanBalance,map,PayDate,Sterm,connection);
					System.out.println("处理【"+sPutOutNo+"】的本金还款结束.....");
	
					//更新FileInput_TmpInfo的Flag(已处理)
					ps3.setString(1, super.deductDate);
					// The update matches on loan number, not term, so every pending principal row
					// of that loan for this date is set to 1 at once.
					ps3.setString(2, sFTPutOutNo);
					ps3.execute();
					
				}else{
					System.out.println("借据【"+sPutOutNo+"】本金还款已结清，开始更新状态.....");
					
					//更新FileInput_TmpInfo的Flag(已结清)
					ps4.setString(1, super.deductDate);
					// Flag 2 marks file rows whose term no longer has an open Loanback_Status
					// entry.
					ps4.setString(2, sFTPutOutNo);
					ps4.execute();
				}
				rs2.close();	
			}
			
			// Statements and result sets are closed only once the loop has run to its end.
			rs.close();
			ps.close();
			ps4.close();
			ps3.close();
			ps1.close();
			ps2.close();
			
		}catch (Exception e) {
			System.out.println("本金还款处理失败");
			connection.rollback();
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * 利息还款处理
	 * */
	public void InteRepayment()throws Exception {
		// Failures are handled as in the principal step: printed, rolled back and rethrown.
		try{
			//获取待还款信息
			String sFTPutOutNo = "";
			// Same per-row holders as the principal step, with PayInte in place of the principal
			// amount.
			String sPutOutNo = "";
			String Sterm = "";
			double PayInte = 0.0;
			String PayDate = "";
			
			//取得待处理借据
			PreparedStatement ps = connection.prepareStatement(
			" select bp.serialno as PutOutNo,ft.PutOutNo as FTPutOutNo,ft.Sterm as Sterm,nvl(sum(ft.PayInte), 0) as PayInte,ft.PayDate as PayDate "
			+" from FileInput_TmpInfo ft,Business_Putout bp "
			+" where ft.putoutno=bp.uplserialno and ft.FileType = 'RepayInte'   and ft.Flag = '0' and ft.BusinessType in('B','5','6') and ft.InterType = '1' and ft.InputDate = ? "
			+" group by bp.serialno,ft.PutOutNo,ft.Sterm,ft.PayDate "
			+" order by ft.PutOutNo,ft.Sterm ");
			
			//取得还款信息
			PreparedStatement ps1 = connection.prepareStatement(
			" select PutOutNo from Loanback_Status  where PayOffFlag = '0' and PutOutNo = ? and Sterm = ? ");
			//取得贷款余额信息
			PreparedStatement ps2 = connection.prepareStatement(
			" select * from Loan_Balance where PutoutNo = ? ");
			
			//更新FileInput_TmpInfo的Flag
			PreparedStatement ps3 = connection.prepareStatement(
			"update FileInput_TmpInfo set Flag = '1' where InputDate = ? and FileType = 'RepayInte'  and Flag = '0' and BusinessType in('B','5','6') and InterType = '1' and PutOutNo = ? ");
			
			//更新FileInput_TmpInfo的Flag
			PreparedStatement ps4 = connection.prepareStatement(
			"update FileInput_TmpInfo set Flag = '2' where InputDate = ? and FileType = 'RepayInte'  and Flag = '0' and BusinessType in('B','5','6') and InterType = '1' and PutOutNo = ? ");
			
			// Selects interest rows (FileType RepayInte, BusinessType B, 5 or 6, InterType '1',
			// Flag 0) and sums PayInte per loan, term and pay date. For example, two file rows of
			// 30.00 and 12.50 for term 3 on the same date become one posting of 42.50.
			ps.setString(1, super.deductDate);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()){
				sFTPutOutNo = DataConvert.toString(rs.getString("FTPutOutNo"));
				sPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));//bp.serialno  = loan_balance putoutno
				Sterm = DataConvert.toString(rs.getString("Sterm"));
				PayInte = DataConvert.toDouble(rs.getString("PayInte"));
				PayDate = DataConvert.toString(rs.getString("PayDate"));
				
				ps1.setString(1, sPutOutNo);
				ps1.setString(2, Sterm);
				ResultSet rs1 = ps1.executeQuery();
				// The open-term test is the same as in the principal step: PayOffFlag '0' for this
				// loan and term.
				if(rs1.next()){
					System.out.println("正在处理【"+sPutOutNo+"】的利息还款.....");
					LoanBalance loanBalance = new LoanBalance();
					TransRepayLoan transRepay = new TransRepayLoan();
					ps2.setString(1, sPutOutNo);
					ResultSet rs2 = ps2.executeQuery();
					if(rs2.next())
						loanBalance = LoanBalance.getLoanBalance(rs2);
					else
						throw new Exception("找不到对应的借据:"+sPutOutNo);
					
					rs2.close();
						
					// Only the Inte entry carries the summed interest; every other amount entry is
					// zero.
					HashMap map = new HashMap();
					map.put("Fee", Double.valueOf(0.0d).doubleValue());
					map.put("corp", Double.valueOf(0.0d).doubleValue());
					map.put("Inte", Double.valueOf(PayInte).doubleValue());
					map.put("Fout", Double.valueOf(0.0d).doubleValue());
					map.put("Fine", Double.valueOf(0.0d).doubleValue());
					transRepay.RepayLoanStermMulAcc(loanBalance,map,PayDate,Sterm,connection);
					System.out.println("处理【"+sPutOutNo+"】的利息还款结束.....");
	
					//更新FileInput_TmpInfo的Flag(已处理)
					ps3.setString(1, super.deductDate);
					// Flags all pending interest rows of the loan for this date at once, whatever
					// their term.
					ps3.setString(2, sFTPutOutNo);
					ps3.execute();
					
				}else{
					System.out.println("借据【"+sPutOutNo+"】利息还款已结清，开始更新状态.....");
					//更新FileInput_TmpInfo的Flag(已结清)
					ps4.setString(1, super.deductDate);
					ps4.setString(2, sFTPutOutNo);
					ps4.execute();
					
				}
				// The Loanback_Status result set is closed after each row, whichever branch ran.
				rs1.close();
			}
			
			rs.close();
			ps.close();
			
			ps3.close();
			ps4.close();
			ps1.close();
			ps2.close();
			
		}catch (Exception e) {
			System.out.println("利息还款处理失败");
			connection.rollback();
			e.printStackTrace();
			throw e;
		}
		
	}
	

}
