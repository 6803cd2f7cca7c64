package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Hand-repayment transactions: split a received amount over put-out fee limits and charges, record
 * a put-out bill, and book an ahead-pay interest collection. All writes go through the caller's
 * connection.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements com.velvora.account.impl.TransactionImpl {
	
	/**
	    * 内含利息过程.
	    */
	public void IrrRepayLoan(String TransNo, String PutOutNo, double PayAmount, double PayForSum, double PayLossDamages,
			double PayCommutationCharge, LoanBalance loanBalance, String AccDate, String PayDate, Connection conn)
			throws Exception {
			
			// 剩余罚息
			double PayInnerInteFine = 0.0;
			// 剩余复利
			double PayOutInteFine = 0.0;
			
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			// Each object is opened on the caller's connection before use, so its batches belong
			// to the caller's transaction; nothing here commits.
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			

			// 初始账款金额
			double PayFeeInte = 0.0;
			double PayFeeCorp = 0.0;
			double PayDaiAmt = 0.0;
			
			// 初始限额
			PreparedStatement querypaysum = conn
					.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
			querypaysum.setString(1, PutOutNo);
			ResultSet rssum = querypaysum.executeQuery();
			// With no business_putout row both limits stay 0, so the whole PayAmount falls through
			// to the later steps.
			if (rssum.next()) {
				PayFeeInte = NumberTools.round(rssum.getDouble("payfeeinte"), 2);
				PayFeeCorp = NumberTools.round(rssum.getDouble("payfeecorp"), 2);
			}
			 
			rssum.close();
			querypaysum.close();
			
			// 流水号
			String BillNo = "";
			String SerialNo = "";
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// The serial number is the transaction number followed by the new bill number.
			SerialNo = TransNo + BillNo;
			
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "STerm", loanBalance.getSTerm()); // 跟随贷款的
			
			inputPara = SetInputPara(inputPara, "AheadNum", "0");
			inputPara = SetInputPara(inputPara, "BillType", "07");
			inputPara = SetInputPara(inputPara, "PayDate", AccDate);		
			 
			// 交易发送时间
			inputPara = SetInputPara(inputPara, "SendDate", AccDate + " " + StringFunction.getTodayNow().substring(11, 19));
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			
			double PayForSum1;
			double PayLossDamages1;
			double PayCommutationCharge1;
			double PayAmount1;
			// PayAmount is used up in a fixed order: PayFeeInte limit, PayFeeCorp limit, loss
			// damages, commutation charge, PayForSum, and the rest becomes PayDaiAmt. Example:
			// 1000 against limits 100 and 200, damages 50, charge 30, PayForSum 500 leaves 900,
			// 700, 650, 620, 120, so PayDaiAmt is 120.
			if ((PayAmount) > PayFeeInte) {
				PayAmount1 = PayAmount - PayFeeInte;
				PayFeeInte = PayFeeInte;
			} else {
				// When the amount does not cover the limit, PayFeeInte shrinks to what was paid,
				// so the UPDATE below takes off only that much.
				PayFeeInte = PayAmount;
				PayAmount1 = 0.0;
			}
			if (PayAmount1 > PayFeeCorp) {
				PayAmount1 = PayAmount1 - PayFeeCorp;
				PayFeeCorp = PayFeeCorp;
			} else {
				PayFeeCorp = PayAmount1;
				PayAmount1 = 0.0;
			}

			if (PayAmount1 > PayLossDamages) {
				PayAmount1 = PayAmount1 - PayLossDamages;
				PayLossDamages1 = PayLossDamages;
			} else {
				PayLossDamages1 = PayLossDamages;
				PayAmount1 = 0.0;
			}

			if (PayAmount1 > PayCommutationCharge) {
				PayAmount1 = PayAmount1 - PayCommutationCharge;
				PayCommutationCharge1 = PayCommutationCharge;
			} else {
				PayCommutationCharge1 = PayCommutationCharge;
				PayAmount1 = 0.0;
			}

			if (PayAmount1>PayForSum) {
				PayAmount1 = PayAmount1 - PayForSum;
				PayForSum1 = PayForSum;
			} else {
				PayForSum1 = PayAmount1;
				PayAmount1 = 0.0;
			}
			// Only a positive remainder after PayForSum is kept as PayDaiAmt; otherwise it stays
			// 0.
			if(PayAmount1>0) {
				PayDaiAmt = PayAmount1;
			}
			inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(PayFeeCorp, 2));
			inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(PayFeeInte, 2));
			
			inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));
			 
			inputPara = SetInputPara(inputPara, "PayForSum", NumberTools.round(PayForSum1,2));
			inputPara = SetInputPara(inputPara, "ActualOutinteFine", PayLossDamages1);
			inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine", PayCommutationCharge1);
			// 放款费用最终限额扣除
			PreparedStatement updateputout = conn.prepareStatement(
					"UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			// The reduced amounts from the split are subtracted, so the row keeps its unused
			// limit. Example: limit 100, paid 60, leaves 40.
			updateputout.setDouble(1, PayFeeInte);
			updateputout.setDouble(2, PayFeeCorp);
			updateputout.setString(3, PutOutNo);
			updateputout.executeUpdate();
			updateputout.close();
			
			CalcAheadPay cap = new CalcAheadPay();
			// CalcBackBill fills backBill from inputPara before the insert, and LedgerDeal gets
			// that filled bill, so this order must hold.
			cap.CalcBackBill(inputPara, backBill);
			backBill.InsertBackBill();
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance", loanBalance).register("BackBill", backBill));
			
			// The batches run only here, after all rows are queued; the objects are closed after.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			backBill.close();

		}
	/**
	 * 自动处理贷款发放.
	 */
	public void AutoIrrPutOut(String TransNo, String PutOutNo, String AccDate, Connection conn) throws Exception {
		// On any failure the connection is rolled back and the exception rethrown. This also
		// undoes the caller's uncommitted work on conn.
		try {
			
			DateTools.getStringDate(AccDate);
	 
			// 流水号
			String BillNo = "";
			String SerialNo = "";
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			SerialNo = TransNo + BillNo;
		
			
			// 帐余项
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();

			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// The loan must be loaded by PutOutNo before the fee total and fee list below are read
			// from it.
			loanBalance.SetLoanBalance(PutOutNo, conn);
			// 手续费
			double PayFeeAmt = loanBalance.getFeeTolValue(); // 费用总值
			AcctFeeInfo afi = new AcctFeeInfo();
			// The fee list must be set on loanBalance before getFeeAmtByFeeCode and
			// getFeeAmtByType, which take loanBalance as input.
			loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			loanBalance.setPayAmount1(afi.getFeeAmtByFeeCode(loanBalance, "002")); // 前期收取的资金成本总值
			// 收取的区域维护费
			double FeeAmt = 0;
			
			// 首期应该收取的手续费			
			FeeAmt = afi.getFeeAmtByType(loanBalance, "01");// 首期应缴费用（含手续费和费率）
			
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

			inputPara = SetInputPara(inputPara, "PayFeeAmt", NumberTools.round(PayFeeAmt,2));// 手续费总额
			inputPara = SetInputPara(inputPara, "FeeAmt", FeeAmt); // 收取的首期费用
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "TransNo", TransNo); // 流水分类
			inputPara = SetInputPara(inputPara, "BillType", "01"); // 发放
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "PayDate", AccDate);
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "AccountFee", PayFeeAmt);

			inputPara = SetInputPara(inputPara, "FeeAmt", FeeAmt); // 收取的首期费用
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			
			// 费用计算
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
			// Only the ledger batches run here. backBill is executed and closed inside
			// insertBackBillDC.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			// 单独处理相关表的插入
			insertBackBillDC(loanBalance,backBill,AccDate,BillNo,inputPara);

			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			afi.close();
					}

		catch (Exception ex) {
			conn.rollback();
			throw ex;
		}

	}
	
	/**
	 * Writes a type 01 bill for term 0 with every interest, fine and overdue field set to zero.
	 * Only the fee totals come from amtMap. Closes backBill, so the caller must not use it after
	 * this call.
	 */
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String AccDate,String BillNo, HashMap<String, AttributeField> amtMap
	        	 ) throws Exception {
			backBill.setPutOutNo(loanBalance.getPutOutNo());
			backBill.setBillNo(BillNo);
			backBill.setCurrency(loanBalance.getCurrency());
			backBill.setBillType("01"); // 默认成交扣款
			backBill.setSTerm(0);
			backBill.setAheadNum(0);
			backBill.setTerm(0);
			backBill.setPayDate(AccDate);
			backBill.setAccDate(AccDate);
			backBill.setPayInte(0.0);
			backBill.setActualInte(0.0);
			backBill.setPayInnerInte(0.0);
			backBill.setActualInnerInte(0.0);
			backBill.setPayOutInte(0.0);
			
			backBill.setActualOverdueCorp(0.0);
			backBill.setActualOutInte(0.0);
			backBill.setPayInnerInteFine(0.0); // 剩余罚息
			backBill.setPayOutInteFine(0.0);
			backBill.setActualInnerInteFine(0.0);
			backBill.setActualOutInteFine(0.0);
			backBill.setBillStatus("1");
			
			backBill.setAccountFee(getDoubleInputPara(amtMap,"PayFeeAmt")); // 应收手续费
			// 首期收取的放款费用单独记录
			backBill.setAccountOpenFee(getDoubleInputPara(amtMap, "FeeAmt"));
			backBill.setSendDate(StringFunction.getTodayNow()); // 交易发送时间
			
			backBill.InsertBackBill();
			backBill.executeBatch();
			backBill.close();
	 }
	
	
	// 提前收息账务处理
	public void HandIRRAheadPayAcc(String TransNo, String BillNo, String AccDate,Connection conn) 
			throws Exception {
	     // Books an ahead-pay interest collection for a type 21 bill. It writes a new type 06 bill
	     // and its ledger entries, then updates the general ledger.
	     String PutOutNo = "";
		 double PayFeeInte, PayFeeCorp = 0.0d, PayAmount1 = 0.0d , repairAmt = 0.0d;
	      
		 double feeInte = 0.0d ;
		 
		 double ConFeeInte = 0.0d;
		 int putOutDay = 0;
		 String putOutDate = "";
		 String accDate = "";
		
		 String TranSchannel = "";
		 
		

			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			LoanBalance loanBalance = new LoanBalance();

			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
            ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);

		   // 查询提前还款表中相关期次的核算日期
			String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  "
		    		   +" from back_bill bb where bb.billtype='21' and bb.billno=? ";
		    
		    PreparedStatement stmt_big = conn.prepareStatement(sql);
		    stmt_big.setString(1, BillNo);
            ResultSet rs2 = stmt_big.executeQuery();
            // With no matching bill, PutOutNo, accDate and TranSchannel keep their initial values,
            // and the later queries run with them.
            if (rs2.next()) {
            	PutOutNo = rs2.getString("PutOutNo");
            	PayFeeInte = rs2.getDouble("ActualOverdueCorp");
            	accDate = rs2.getString("AccDate");
            	TranSchannel = rs2.getString("TranSchannel");
    		}
            rs2.close();
            stmt_big.close();
     		                      
            loanBalance.SetLoanBalance(PutOutNo,conn);
            
            double feeDeferredValue = 0.0d ;
            double PayAmount = 0.0d;
            double feeremaincorp = 0.0d ;
            double feeConInte = 0.0d ;
            
            // 查询最近计费日
            PreparedStatement pss = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from "
             		+ "loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
            // The subquery picks the term after the last one paid before accDate, or term 1 when
            // there is none. Example: terms 1 to 3 dated before accDate, so term 4 is read.
            pss.setString(1, PutOutNo);
            pss.setString(2, PutOutNo);
            pss.setString(3, accDate);
            ResultSet rs = pss.executeQuery();
            // With no row, all four values stay 0, so every prorated amount below is 0.
            if (rs.next()) {
            	putOutDay = rs.getInt("putoutday");
            	feeDeferredValue = rs.getDouble("feedeferredvalue");
            	feeremaincorp = rs.getDouble("feeinte");
            	PayAmount = rs.getDouble("payamount1");
            } 
             
		      rs.close();
              pss.close();
             // 首期为提前还款，属于全本期提前还款此时收取费用重新计算
             if (loanBalance.getSTerm() == 1) {
            	 // 获取费用实例
         	     AcctFeeInfo afi = new AcctFeeInfo();
         	     loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
         	     // 应该收取的放款期次费用
         	     ConFeeInte = afi.getFeeAmtByType(loanBalance, "01");
         	     feeConInte = loanBalance.getFeeTolValue();
         	     putOutDate = loanBalance.getPutOutDate();
             } else { // 累计期次提前还款则费用额沿用上笔计提费用,
            	 
            	    // Unlike the query above, this one reads the last term dated before accDate
            	    // itself (max, not max+1).
            	    java.sql.PreparedStatement fepss = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from "
               		+ "loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
                   fepss.setString(1, PutOutNo);
                   fepss.setString(2, PutOutNo);
                   fepss.setString(3, accDate);
                   ResultSet ferst = fepss.executeQuery();
                   if (ferst.next()) {
                   	 ConFeeInte = ferst.getDouble("confeeremain");
                   	 feeConInte = ferst.getDouble("feeremaincorp");
                   	 putOutDate = ferst.getString("paydate");
                   } else {
                	   // 获取费用实例
                  	     AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
                  	     // With no earlier term, the fees fall back to the put-out setup, the same
                  	     // as the first-term branch.
                  	     loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
                  	     // 应该收取的放款期次费用
                  	     ConFeeInte = acctFeeInfo.getFeeAmtByType(loanBalance, "01");
                  	     feeConInte = loanBalance.getFeeTolValue();
                  	     putOutDate = loanBalance.getPutOutDate();
                   }
                   ferst.close();
                   fepss.close();
                          	 
             }
		
			  java.sql.PreparedStatement psd = conn.prepareStatement(
					"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1," 
			     +"ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' "
			);
			psd.setString(1, BillNo);
			rs = psd.executeQuery();

			// Only a type 21 bill still in status 0 is processed; otherwise nothing is booked, and
			// only the closes below run.
			if (rs.next()) {
				String _BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				String _SerialNo = TransNo + BillNo;

				HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

				inputPara = SetInputPara(inputPara, "TransNo", TransNo); // 流水分类
				inputPara = SetInputPara(inputPara, "BillNo", _BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", _SerialNo);
				inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
				inputPara = SetInputPara(inputPara, "DeductType", "S");
				inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm")); 
				inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm")); // 跟随贷款的
				

				inputPara = SetInputPara(inputPara, "BillType", "06"); // 利息扣款
				inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // sendDate
				// The ahead count is raised on loanBalance itself, so the new count is written
				// when the loanBalance batch runs.
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				inputPara = SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum()); 
				inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
				inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
				inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());			
				
				inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			    
			    inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			    inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			    
			    inputPara = SetInputPara(inputPara, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			    inputPara = SetInputPara(inputPara, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			    
			    // 剩余从实
			    inputPara = SetInputPara(inputPara, "PayAmount1",rs.getDouble("PayAmount1"));
			    inputPara = SetInputPara(inputPara, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			    
			    inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			    inputPara = SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage"));
			   //逾期收款扣款发起日
			    inputPara = SetInputPara(inputPara, "batchserialno", rs.getDouble("batchserialno")); 
			    
			    // 发送渠道
			    inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);
			    
			    // 提前还款期次金额
			    inputPara = SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
				 
				// 处理中间方费用计算
				// 总的保证金利息
			    // 获取提前还款天数
			    int ddays = DateTools.getDays(putOutDate, rs.getString("AccDate"));
			    // Prorated on a 30-day month over the days from putOutDate to the bill's AccDate.
			    // Example: 300 over 45 days gives 450.00.
			    double monyinte = ((feeDeferredValue/30)*ddays);
			    // 四舍五入保留两位小数
			    inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(monyinte, 2));  
			    
			     // 代偿保证金含计提
			     double payMonyInte = (feeremaincorp/30)*ddays;
			     // 保留两位
			     inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte, 2));  
			     
			    // 应缴利息 - 保留两位
			     inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(ConFeeInte, 2));  
			    
			     // 代偿金额取自总账余额
			     double PayDeferFee = 0.0d;
			     HashMap balMap = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			     // With an empty balance map PayDeferFee stays 0, and the amount below becomes
			     // minus monyinte.
			     if (balMap.size() > 0) {
			    	 // 区分特定业务与普通业务
						if("020".equals(loanBalance.getTopBusinessType())&& "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
						    PayDeferFee = (Double) balMap.get("240103002");// 未到期的代偿金额
					 
							} else {
							PayDeferFee= (Double) balMap.get("240101002");// 未到期的代偿金额
			    }			     			     
			     
			     } 
			   
			     // The unrounded monyinte is subtracted and only the result is rounded. Example:
			     // 1000 - 450.004 = 549.996, giving 550.00.
			     inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(PayDeferFee-monyinte, 2)); //代偿款项
			     
			     // 四舍五入保留两位小数
			     inputPara = SetInputPara(inputPara, "PayFeeInte",NumberTools.round((feeremaincorp/30)*ddays, 2));
			     // 当期应收费用金额
			     inputPara = SetInputPara(inputPara, "PayFeeCorp",NumberTools.round(feeConInte, 2));
			     
			     // 代偿费用 -LateFeeAmt
			     inputPara = SetInputPara(inputPara, "LateFeeAmt",rs.getDouble("Poundage")); 
			     // 逾期收款
			     inputPara = SetInputPara(inputPara, "PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1")); 
			     
			     // 委托费用计提  trusteeRate
			     inputPara = SetInputPara(inputPara, "PayPauntFeeAmt",NumberTools.round((PayAmount/30)*ddays, 2));
			      
				new CalcAheadPay().CalcBackBill(inputPara, backBill);
				// Set after CalcBackBill and before the insert, so this value is the one written
				// to the new bill.
				backBill.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
				backBill.InsertBackBill();			
						
				// 核算
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
				// The batches run in this order, all on the same connection.
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				// The general ledger update follows the executed batches, so it runs on the same
				// connection after this bill's ledger rows are written.
				ledgerGeneral.executeBatch();
				// 更新总账金额
				(new UpdateLedgerGeneral()).HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
				
			}
			// The closes run whether or not a bill row matched.
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null)
				rs.close();
			if (psd != null)
				psd.close(); 			
		
	}

}
