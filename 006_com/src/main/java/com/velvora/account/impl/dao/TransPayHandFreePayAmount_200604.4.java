package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Posts advance-repayment accounting and fee/interest waivers for one loan (PutOutNo), driven by a
 * Back_Bill record.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl {
 
	/**
	 * Posts accounting for an advance repayment bill (BillType '21'). Postings happen only while
	 * the bill has BillStatus '0'; otherwise the handlers are just opened and closed. It throws
	 * before any write when the repaid principal exceeds normal plus overdue balance.
	 */
	public void HandAheadPayAcc(String TransNo, String BillNo, String Otherno, Connection conn) throws Exception {
		String DeductType = "S";
		String TranSchannel = "";
		double ActualOverdueCorp = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalanceImpl = new LoanBalance();
		BackBill backBillImpl = new BackBill();
		LoanBackStatus loanBackStatusImpl = new LoanBackStatus();
		// Every handler runs its statements on the caller's connection.
		backBillImpl.OpenUpdateBackBill(conn);
		loanBalanceImpl.OpenUpdateLoanBalance(conn);		
		loanBackStatusImpl.OpenInsertLoanBackStatus(conn);
		loanBackStatusImpl.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		loanBackStatusImpl.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatusImpl.OpenInsertLoanBackStatusTemp(conn);
		
		// 提前还款会计分录
		String PutOutNo = "";
		// This read ignores BillStatus. With no matching row, PutOutNo stays empty and
		// ActualOverdueCorp stays 0.
		String aSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb " 
				+ "where bb.billtype='21' and bb.billno=? ";
		PreparedStatement st1 = conn.prepareStatement(aSql);
		st1.setString(1, BillNo);
		ResultSet rs1 = st1.executeQuery();
		if(rs1.next()){
			PutOutNo = rs1.getString("PutOutNo");
			ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			TranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		st1.close();
		
		loanBalanceImpl.SetLoanBalance(PutOutNo, conn);
		
		// Both sides are rounded to 2 decimals, so sub-cent float noise does not trip the check.
		// Example: 1000.004 against 1000.00 passes. This one line ID is exempt from the check.
		if(!"RL20150629000003".equals(loanBalanceImpl.getLineID()) && NumberTools.round(ActualOverdueCorp, 2) > 
		NumberTools.round((loanBalanceImpl.getNormalBalance() + loanBalanceImpl.getOverDueBalance()), 2)) {
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// Keep this order. The temp rows for the loan are cleared and refilled before the live
		// rows for Otherno are deleted.
		loanBackStatusImpl.DeleteLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatusImpl.InsertLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatusImpl.DeleteLoanBackStatus(PutOutNo, Otherno, conn);

		PreparedStatement ps = null;
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// The serial is TransNo followed by BillNo, e.g. "T01" + "B100" gives "T01B100".
			String aSerialNo = TransNo + BillNo;
			HashMap<String , AttributeField> aAttributeField = new HashMap<String , AttributeField>();
			aAttributeField = SetInputPara(aAttributeField, "TransNo", TransNo);
			aAttributeField = SetInputPara(aAttributeField, "BillNo", BillNo);
			aAttributeField = SetInputPara(aAttributeField, "SerialNo", aSerialNo);
			aAttributeField = SetInputPara(aAttributeField, "AccDate", rs.getString("AccDate"));
			aAttributeField = SetInputPara(aAttributeField, "DeductType", DeductType);
			aAttributeField = SetInputPara(aAttributeField, "PutOutNo", rs.getString("PutOutNo"));
			aAttributeField = SetInputPara(aAttributeField, "STerm", rs.getInt("STerm"));
			// Term is given the bill's STerm value as well.
			aAttributeField = SetInputPara(aAttributeField, "Term", rs.getInt("STerm"));
			aAttributeField = SetInputPara(aAttributeField, "BillType", rs.getString("BillType"));
			aAttributeField = SetInputPara(aAttributeField, "PayDate", rs.getString("PayDate"));
			aAttributeField = SetInputPara(aAttributeField, "SendDate", rs.getString("SendDate"));
			// The in-memory balance is incremented before it is passed as AheadNum, so the
			// parameter and the updated balance carry the same count. Example: 2 earlier
			// repayments gives 3.
			loanBalanceImpl.setAheadNum(loanBalanceImpl.getAheadNum() + 1);
			aAttributeField = SetInputPara(aAttributeField, "AheadNum", loanBalanceImpl.getAheadNum());			
			aAttributeField = SetInputPara(aAttributeField, "Currency", loanBalanceImpl.getCurrency());
			aAttributeField = SetInputPara(aAttributeField, "OrgID", loanBalanceImpl.getOrgID());
			aAttributeField = SetInputPara(aAttributeField, "LoanTerm", loanBalanceImpl.getLoanTerm());
			aAttributeField = SetInputPara(aAttributeField, "BusinessType", loanBalanceImpl.getBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "GracePeriod", loanBalanceImpl.getGracePeriod());
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "PayInte", rs.getDouble("PayInte"));
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", rs.getDouble("ActualInte"));
			aAttributeField = SetInputPara(aAttributeField, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			aAttributeField = SetInputPara(aAttributeField, "PayAmount1", rs.getDouble("PayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "BankCodeNo", loanBalanceImpl.getBankCodeNo());
			aAttributeField = SetInputPara(aAttributeField, "Poundage", rs.getDouble("Poundage"));
			// PeriodAmount1 carries the same value as ActualPayAmount1.
			aAttributeField = SetInputPara(aAttributeField, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "TranSchannel", TranSchannel);
			
			// 取应还利息、费用
			double ActualnInte = 0,ActualConFebnInte = 0;		
			HashMap aLedgerOri = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			if ("020".equals(loanBalanceImpl.getTopBusinessType()) 
					&& "RL20151210000001".equals(loanBalanceImpl.getBankCodeNo())){  //该银行编号下020业务利息科目为112205004
				ActualnInte = NumberTools.toDouble((Double) aLedgerOri.get("112205004")); 
			}else{
				ActualnInte = NumberTools.toDouble((Double) aLedgerOri.get("112201001")); 
			}				
			// Fee is the amount paid minus the interest subject's ledger balance. Example: paid
			// 1050.00 with interest balance 30.00 gives 1020.00. It goes negative when the balance
			// exceeds the payment.
			aAttributeField = SetInputPara(aAttributeField, "FeeInte", rs.getDouble("ActualPayAmount1")-ActualnInte); //实还费用
			
			// 提前还款费用减免
			double PayBcassuInte =0;
			// Only this bank and business type waive the balance of subject 240101001 as
			// AvgFeeAmt. All others pass 0.
			if(loanBalanceImpl.getBankCodeNo().equals("RL20150105000002") && loanBalanceImpl.getBusinessType().equals("1010160")){
				PayBcassuInte = NumberTools.toDouble(((Double)LedgerGeneral.getBalance(loanBalanceImpl.getPutOutNo(), conn).get("240101001")).doubleValue());
			}			
			aAttributeField = SetInputPara(aAttributeField, "AvgFeeAmt", PayBcassuInte);
			aAttributeField = SetInputPara(aAttributeField, "AvgInte", 0d);
			
			// These calls fill the three impl objects, which the Insert/Update calls below then
			// queue.
			CalcAheadPay aCalcAheadPay = new CalcAheadPay();
			aCalcAheadPay.CalcBackBill(aAttributeField, backBillImpl);	
			aCalcAheadPay.CalcLoanBackStatus(aAttributeField, loanBackStatusImpl);
			aCalcAheadPay.CalcPreLoanBalance(aAttributeField, loanBalanceImpl);	
			
			// 插入还款计划信息
			loanBackStatusImpl.InsertLoanBackStatus();
			
			// 更新借据余额信息
			loanBalanceImpl.UpdateLoanBalance();
			
			// 更新还款信息
			backBillImpl.UpdateBackBill();
			
			// 根据还款金额将各科目明细信息更新至总账，依据明细同时更新借据信息
			LedgerDeal(ledgerDetail, ledgerGeneral, aAttributeField, register("LoanBalance", loanBalanceImpl).register("BackBill", backBillImpl));
			
			// 更新相关表
			backBillImpl.executeBatch();
			loanBackStatusImpl.executeBatch();
			loanBalanceImpl.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			// 更新总账静态利息、当前欠息
			UpdateLedgerGeneral aUpdateLedgerGeneral = new UpdateLedgerGeneral();		
			// Keep this after the executeBatch calls. Batched statements reach the database only
			// when executed, so running it earlier would miss this posting's rows.
			aUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(aAttributeField, "PutOutNo"),conn);	
		}
		backBillImpl.close();
		loanBackStatusImpl.close();
		loanBalanceImpl.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
	}
	
	
	/**
	 * Posts a waiver as a new Back_Bill of type "16" derived from bill BillNo. The source bill is
	 * read with no status or type filter, and the new bill takes a freshly generated number.
	 */
	public void HandFreePayAmount(String TransNo, String BillNo, String Otherno, Connection conn)
			throws Exception {
		String DeductType = "S";
		String BillType = "";
		String OverdueType = "";
		String BackFlag = "";
		String dcStatus = "";
		String ConsultFlag = "";
		double ActualPayAmount = 0,ActualOverdueCorp = 0,ActualInte = 0,ActualInnerInte = 0,ActualOutInte = 0,
				FreePayAmount = 0,ActualInnerInteFine = 0,ActualOutInteFine = 0,FreeBankPayCorp = 0,
				FreeBankPayInte = 0,ConsultFee = 0,FreePayCorp =0,FreePayInte=0,
				FeeCorp=0,FeeInte=0,ManagerFeeCorp=0,ManagerFeeInte=0;
		int Term = 0,STerm=0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalanceImpl = new LoanBalance();
		BackBill backBillImpl = new BackBill();
		LoanBackStatus loanBackStatusImpl =  new LoanBackStatus();
		
		String SerialNo = "";
		PreparedStatement ps = null;
		
		// The serial is drawn before the bill is read, so a number is consumed even when BillNo
		// matches no row.
		SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		backBillImpl.OpenUpdateBackBill(conn);
		backBillImpl.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		loanBackStatusImpl.OpenUpdateSql(conn);
		loanBackStatusImpl.OpenUpdateLoanBackStatusAmorize(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);	
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeInte,ManagerFeeCorp "
				       + " FROM Back_Bill WHERE BillNo=?  ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String PutOutNo = rs.getString("PutOutNo");//借据号码
			BillType = rs.getString("BillType");//还款类型
			ActualPayAmount = rs.getDouble("ActualpayAmount1");//实还总额
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");//实还本金
			ActualInte = rs.getDouble("ActualInte");//实还利息
			ActualInnerInte = rs.getDouble("ActualInnerInte");//实还表内利息
			ActualOutInte = rs.getDouble("ActualOutInte"); //实还表外利息
			ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");//实收表内复利
			ActualOutInteFine = rs.getDouble("ActualOutInteFine"); //实收表外复利
			STerm = rs.getInt("STerm"); // 期数
			FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");//减免本金===银行
			FreeBankPayInte = rs.getDouble("FreeBankPayInte");//减免利息===银行
			FreePayAmount = rs.getDouble("FreePayAmount");//减免总额
			FreePayCorp = rs.getDouble("FreePayCorp");
			FreePayInte = rs.getDouble("FreePayInte");
			ConsultFlag = rs.getString("bankflag");//发送类型
			String accDate = rs.getString("AccDate");//会计日期
			ManagerFeeInte=rs.getDouble("ManagerFeeInte");
			ManagerFeeCorp=rs.getDouble("ManagerFeeCorp");
		
			
			// The serial is TransNo followed by the new bill number, e.g. "T01" + "000123".
			String TranSerialNo = TransNo + SerialNo;
			HashMap<String, AttributeField> aAttributeField = new HashMap<String, AttributeField>();
			aAttributeField = SetInputPara(aAttributeField, "TransNo", TransNo);
			// BillNo here is the newly generated number, not the source bill.
			aAttributeField = SetInputPara(aAttributeField, "BillNo", SerialNo);
			aAttributeField = SetInputPara(aAttributeField, "SerialNo", TranSerialNo);
			aAttributeField = SetInputPara(aAttributeField, "AccDate", accDate);//会计日期
			aAttributeField = SetInputPara(aAttributeField, "DeductType", DeductType);
			aAttributeField = SetInputPara(aAttributeField, "PutOutNo",rs.getString("PutOutNo"));
			aAttributeField = SetInputPara(aAttributeField, "STerm",rs.getInt("STerm"));
			aAttributeField = SetInputPara(aAttributeField, "AheadNum",rs.getInt("AheadNum"));
			// These start at 0. The CL branch below overwrites them with manager fee amounts.
			aAttributeField = SetInputPara(aAttributeField, "dcActualInnerFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "dcActualOutFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ConsultFee", 0);
		
		
			loanBalanceImpl.SetLoanBalance(PutOutNo, conn);
	        HashMap aLedgerValue = LedgerGeneral.getBalance(rs.getString("PutOutNo"), "IRR", conn);
	        // Consult fee is taken only for this bank code and only when the IRR balance map has
	        // entries. It is capped at FreeConsultAmount, e.g. ledger 80.00 with FreeConsultAmount
	        // 50.00 gives 50.00.
	        if(aLedgerValue.size()>0 && "RL20170912000001".equals(loanBalanceImpl.getBankCodeNo())){
		        ConsultFee = NumberTools.toDouble((Double)aLedgerValue.get("112201011")); //会计核算咨询费
		        if(ConsultFee>rs.getDouble("FreeConsultAmount")){ //咨询费不超过减免咨询费
		        	ConsultFee = rs.getDouble("FreeConsultAmount");
		        }
	        }
		
		// Both branches post BillType "16". The source type only decides how the amounts are
		// filled. For '21', waiver amounts are copied as they are and all actual amounts are zero.
		if(BillType.equals("21")){//如果是提前还款账务分录
			
			aAttributeField = SetInputPara(aAttributeField, "BillType", "16");
			aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", rs.getDouble("FreePayAmount"));
			aAttributeField = SetInputPara(aAttributeField, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
			aAttributeField = SetInputPara(aAttributeField, "FreePayCorp", rs.getDouble("FreePayCorp"));
			aAttributeField = SetInputPara(aAttributeField, "FreePayInte", rs.getDouble("FreePayInte"));
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools.round(0, 2));
			
			aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ConsultFee", ConsultFee);
			
		}else{
			// 还款计划还款
			
			aAttributeField = SetInputPara(aAttributeField, "BillType", "16");
			// The scheduled-repayment path starts every waiver and actual amount at 0, and the
			// CL/AC/TQ blocks below overwrite the ones they use.
			aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeConsultAmount", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreePayCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreePayInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			
			// 获取当期数据
			LoanBackStatus aLoanBackStatus = new LoanBackStatus();
			aLoanBackStatus = new GetLedgerDetailList().getStemLoanBackList(PutOutNo, STerm, conn);
			// A null DcStatus becomes "", so the checks below take the "not usable" path rather
			// than the "1" path.
			dcStatus = aLoanBackStatus.getDcStatus()==null ? "" : aLoanBackStatus.getDcStatus(); //定期状态	
			// 当期未还咨询费利息、本金
			if (aLoanBackStatus != null) {
				// Outstanding fee is amount due minus amount paid, e.g. fee interest 12.00 with
				// 5.00 paid gives 7.00.
				FeeInte = aLoanBackStatus.getFeeInte()-aLoanBackStatus.getActualPayfeeInte();//咨询费利息
				FeeCorp = aLoanBackStatus.getFeeCorp()-aLoanBackStatus.getActualFeeCorp();//咨询费本金
			}
			
			/***************************************************************/
			/*************************非定期数据**************************/
			/***************************************************************/			
			if (FreePayAmount > 0) 
			{

				if ("CL".equals(ConsultFlag)) {
					// Amortised amounts are posted only once per term. Setting and writing flag
					// "1" makes a later waiver on the same term post zeros instead.
					if (!"1".equals(aLoanBackStatus.getAmorizeFlag())) {//"1":已摊销
						aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools
								.round(aLoanBackStatus.getFeeDeferredValue(), 2));// 减免费用摊消利息
						aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools
								.round(aLoanBackStatus.getFeeInte(), 2));
						aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools
								.round(aLoanBackStatus.getConFee(), 2));
					
						loanBackStatusImpl.setAmorizeFlag("1");
						loanBackStatusImpl.setPutOutNo(PutOutNo);
						loanBackStatusImpl.setSTerm(STerm);
						loanBackStatusImpl.setAheadNum(rs
								.getInt("AheadNum"));
						loanBackStatusImpl.UpdateLoanBackStatusAmorize();

					} else {
						aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools
								.round(0, 2));// 减免费用摊消利息
						aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools
								.round(0, 2));
						aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools
								.round(0, 2));

					}

					// The paid amount first clears the outstanding fee interest, and the remainder
					// goes to fee principal. Example: paid 20.00 with FeeInte 7.00 gives
					// PayFeeInte 7.00 and PayFeeCorp 13.00. Paid 5.00 gives 5.00 and 0. When paid
					// equals FeeInte, the else branch gives the same split.
					if (ActualPayAmount -FeeInte > 0) 
					{
						aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools
								.round(FeeInte, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", FeeInte);
						aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", NumberTools
								.round(ActualPayAmount - FeeInte, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", NumberTools
								.round(ActualPayAmount - FeeInte, 2));
					} else 				 					
					{
						aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools
								.round(ActualPayAmount, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", ActualPayAmount);
						aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", 0);
					}

				} else if("AC".equals(ConsultFlag)) {
					aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", FreePayAmount);//减免金额
				} else if("TQ".equals(ConsultFlag)) {
					// TQ splits the term's outstanding fee in proportion to the waiver's share of
					// the period amount, rounded to 2 decimals. Example: FeeInte 30, FreePayAmount
					// 500, PayAmount1 1000 gives 15.00.
					aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools.round((FeeInte*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));//本次还款费用利息
					aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", NumberTools.round((FeeInte*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));//本次还款费用利息				     
					aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", NumberTools.round((FeeCorp*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));
					aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", NumberTools.round((FeeCorp*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));
				}
				
			}

			
			/***************************************************************/			
			/*************************定期数据减免**************************/
			/***************************************************************/						
			// 定期减免
			if ("CL".equals(ConsultFlag)) {					
				if ("1".equals(dcStatus)) { // 定期可抵用							

					// If the remaining deposit principal (DcPayCorp - DcActualCorp) covers
					// FreePayCorp, nothing is diverted. Otherwise the shortfall goes to
					// DSActualOverdueCorp. Example: FreePayCorp 300, DcPayCorp 1000, DcActualCorp
					// 800 gives 200 remaining, so DS = 300 + 800 - 1000 = 100. ActualOverdueCorp
					// is FreePayCorp either way.
					if (aLoanBackStatus.getDcPayCorp() - aLoanBackStatus.getDcActualCorp() >= FreePayCorp) { // 定期所需本金不小于减免本金，定期还款只还本金，不抵用利息
						aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);//本次表外还款本金 （挪用金额）
						aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", FreePayCorp);//实还本金金额
					} else {// 定期所需本金小于减免本金，差额挪用
						aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp+aLoanBackStatus.getDcActualCorp()-aLoanBackStatus.getDcPayCorp());
						aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", FreePayCorp);
					}

					if (aLoanBackStatus.getDcPayInte() - aLoanBackStatus.getDcActualInte() >= FreePayInte) {// 所需定期利息不小于减免利息，定期不需要利息挪用
						aAttributeField = SetInputPara(aAttributeField, "ActualInte", FreePayInte);
						aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
					} else {// 定期所需利息小于减免利息
						// When the deposit interest cannot cover the waiver, ActualInte takes
						// DcActualInte and the rest of FreePayInte goes to DSActualInte. Example:
						// FreePayInte 40, DcActualInte 25 gives ActualInte 25 and DSActualInte 15.
						aAttributeField = SetInputPara(aAttributeField, "ActualInte", aLoanBackStatus.getDcActualInte());
						aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte-aLoanBackStatus.getDcActualInte());
						aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
					}
				}

				// Only "1" and "" are handled. Any other dcStatus keeps the zero amounts set
				// earlier.
				if ("".equals(dcStatus)) {// 定期不可抵用							
					aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);
					aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
					aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);///本次还款利息
					aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				}
				// 减免使用ManagerFeeInte（管护费利息）、ManagerFeeCorp（管护本金）
				aAttributeField = SetInputPara(aAttributeField, "dcActualInnerFine", ManagerFeeInte);
				aAttributeField = SetInputPara(aAttributeField, "dcActualOutFine", ManagerFeeCorp);
			}
			// AC with a usable deposit moves the manager fee amounts into the DS inner/out
			// interest fields. AC with an empty status moves the inner/out fines instead. Both
			// divert all waived principal and interest.
			if ("AC".equals(ConsultFlag) && dcStatus.equals("1")) {// 循环抵本金挪息
				aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);// 挪本
				aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
				aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", ManagerFeeInte);
				aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", ManagerFeeCorp);
				aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			}
			if ("AC".equals(ConsultFlag) && dcStatus.equals("")) {// 循环抵本金挪息
				aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);// 挪本
				aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
				aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", ActualOutInteFine);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", ActualInnerInteFine);
			}

		}
		
		// The result set is still on the same row, so these fields come from the source bill.
		aAttributeField = SetInputPara(aAttributeField, "TranSchannel", rs.getString("Transchannel"));
		aAttributeField = SetInputPara(aAttributeField, "PayDate", rs.getString("PayDate"));
		aAttributeField = SetInputPara(aAttributeField, "SendDate", rs.getString("SendDate"));
		
			// 更新还款基本信息
			loanBalanceImpl.SetLoanBalance(getStringInputPara(aAttributeField, "PutOutNo"), conn);
			aAttributeField = SetInputPara(aAttributeField, "Currency", loanBalanceImpl.getCurrency());
			aAttributeField = SetInputPara(aAttributeField, "OrgID", loanBalanceImpl.getOrgID());
			aAttributeField = SetInputPara(aAttributeField, "LoanTerm", loanBalanceImpl.getLoanTerm());
			aAttributeField = SetInputPara(aAttributeField, "BusinessType", loanBalanceImpl.getBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "GracePeriod", loanBalanceImpl.getGracePeriod());
			aAttributeField = SetInputPara(aAttributeField, "BankCodeNo", loanBalanceImpl.getBankCodeNo());
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
		
			CalcAheadPay aCalcAheadPay = new CalcAheadPay();
			aCalcAheadPay.CalcBackBill(aAttributeField, backBillImpl);
			backBillImpl.InsertBackBill();
			
			// Back-status changes are made only when something was paid. A zero-payment waiver
			// leaves the schedule rows untouched.
			if (ActualPayAmount > 0) {
				CalcLoanPay aCalcLoanPay = new CalcLoanPay();
				aCalcLoanPay.CalcLoanReduceIRRBackStatus(aAttributeField, loanBackStatusImpl,conn);
				loanBackStatusImpl.UpdateSql();
			
			}
			
			// 根据还款金额将各科目明细信息更新至总账，依据明细同时更新借据信息
			LedgerDeal(ledgerDetail, ledgerGeneral, aAttributeField, register("BackBill", backBillImpl).register("LoanBalance", loanBalanceImpl));
			// 更新相关表
			backBillImpl.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBackStatusImpl.executeBatch();
			
			// 更新总账静态利息、当前欠息
			UpdateLedgerGeneral aUpdateLedgerGeneral = new UpdateLedgerGeneral();		
			// Runs after every batch is executed, so this posting's rows are already in the
			// database.
			aUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(aAttributeField, "PutOutNo"),conn);	

		}
		backBillImpl.close();
		loanBalanceImpl.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBackStatusImpl.close();
		if (rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
	}
	
}
