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

public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl {


	/**
	 * 处理含有提前还款金额的账务处理办法
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String DeductType,Connection conn) throws Exception {

		String MenuID ="";
		String TransChannel ="";
		double ActualOverdueCorp =0;
		String PutOutNo ="";

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
	
		// 批量语句打开
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 临时表相关语句
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);

		// 查询当前的借据编号
		
		String sSql =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt_master = conn.prepareStatement(sSql);
		stmt_master.setString(1, BillNo);
		ResultSet rs_master = stmt_master.executeQuery();
		// If no type-21 bill matches, PutOutNo and ActualOverdueCorp keep their initial values,
		// and the steps below still run with them.
		if (rs_master.next()) {
			PutOutNo = rs_master.getString("PutOutNo");
			ActualOverdueCorp = rs_master.getDouble("ActualOverdueCorp");
			TransChannel = rs_master.getString("TranSchannel");
		}
		rs_master.close();
		stmt_master.close();
		
		/**
		 * 一次性执行提前还款
		 */
		loanBalance.SetLoanBalance(PutOutNo, conn);
		// Except for loans on this line ID, the principal to repay must not exceed normal plus
		// overdue balance, both rounded to 2 decimals, or the whole transaction aborts. Example:
		// 1000.004 against 600.00 + 400.00 passes, but 1000.01 throws.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if(NumberTools.round(ActualOverdueCorp,2)>NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
				throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		// These schedule and temp-table steps run before the unsettled-bill query, so they happen
		// even when no bill row is found below.
		loanBackStatus.DeleteLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatus.InsertLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatus.DeleteLoanBackStatus(PutOutNo, DeductType, conn);

		// 查询未销账的提前还款电子回单
		StringBuffer sql = new StringBuffer();
		sql.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"+
				"Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "+
				"FROM Back_Bill "+
				"WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		
		PreparedStatement bb = conn.prepareStatement(sql.toString());
		bb.setString(1,BillNo);
		ResultSet rs = bb.executeQuery();
		if(rs.next()){
			
			// SerialNo is the two inputs joined together, e.g. "T01" + "B9" gives "T01B9".
			String SerialNo = TransNo	+ BillNo;
			HashMap hmBackBillPara;
			HashMap hmLoanBalancePara;
			
			// 设置基本参数
			hmBackBillPara   = new HashMap<String,AttributeField>();
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TransNo"	 ,TransNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 ,BillNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SerialNo"	 ,SerialNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AccDate"	 ,rs.getString("AccDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 ,"S");
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PutOutNo"	 ,rs.getString("PutOutNo"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "STerm"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "Term"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillType"	 ,rs.getString("BillType"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PayDate"	 ,rs.getString("PayDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SendDate"	 ,rs.getString("SendDate"));
			
			// 提前还款次数加1
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			
			// This map is built on top of hmBackBillPara, so the calculations see the bill keys as
			// well as the balance keys.
			hmLoanBalancePara = SetInputPara(hmBackBillPara  , "AheadNum"			,loanBalance.getAheadNum());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "Currency"			,loanBalance.getCurrency());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "OrgID"			,loanBalance.getOrgID());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "LoanTerm"			,loanBalance.getLoanTerm());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "BusinessType"			,loanBalance.getBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "GracePeriod"			,loanBalance.getGracePeriod());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "TopBusinessType"		,loanBalance.getTopBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayInte"		,rs.getDouble("PayInte"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualInte"		,rs.getDouble("ActualInte"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayOverdueCorp"			,rs.getDouble("PayOverdueCorp"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualOverdueCorp"			,rs.getDouble("ActualOverdueCorp"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayAmount1"			,rs.getDouble("PayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualPayAmount1"		,rs.getDouble("ActualPayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "BankCodeNo"		,loanBalance.getBankCodeNo());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "Poundage"		,rs.getDouble("Poundage"));
			// PeriodAmount1 takes the same amount as ActualPayAmount1.
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PeriodAmount1"		,rs.getDouble("ActualPayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "TopBusinessType",loanBalance.getTopBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "TranSchannel", TransChannel);
			
			// 获取日终值
			double ActualContractFeeNow = 0;
			HashMap hmContractFee = LedgerGeneral.getBalance(PutOutNo,"LAS",conn);
			// The day-end balance comes from one of two ledger accounts, chosen by top business
			// type and bank code.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				ActualContractFeeNow = NumberTools.toDouble((Double) hmContractFee.get("112205004"));
			}else{
				ActualContractFeeNow = NumberTools.toDouble((Double) hmContractFee.get("112201001"));

			}
			// FeeInte is the amount paid minus that day-end balance. Example: 150.00 - 120.00 =
			// 30.00.
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "FeeInte",rs.getDouble("ActualPayAmount1")-ActualContractFeeNow);
			double FeePoundage = 0;
			// FeePoundage stays 0 unless the loan has this bank code and this business type
			// together.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
				FeePoundage = NumberTools.toDouble(((Double) LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn).get("240101001")).doubleValue());
			}
			
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "AvgFeeAmt", FeePoundage);
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "AvgInte",0.0d);
	
			// The calculations fill the three entities first. The queued statements and LedgerDeal
			// then use those computed values.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(hmLoanBalancePara,backBill);
			calcAheadPay.CalcLoanBackStatus(hmLoanBalancePara,loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(hmLoanBalancePara,loanBalance);
			
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			// 账务处理
			LedgerDeal(ledgerDetail, ledgerGeneral, hmLoanBalancePara, register("LoanBalance",loanBalance).register("BackBill", backBill));
	
			
			// 批量语句运行
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 需要刷新该借据各账户余额
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmLoanBalancePara, "PutOutNo"), conn);
		}
		
		// 关闭批量语句
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		// 资源关闭
		if(rs != null)
			rs.close();
		if(bb != null)
			bb.close();
	}
	
	
	/**
	 * 处理全额还款的账务处理办法
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String DeductType,Connection conn) throws Exception {

		String PutOutNo ="";
		String MenuID ="";
		String TransCode ="";
		String TransChannel ="";

		
		double actualFreePayAmount = 0;
		
		double actualFreeBankPayCorp = 0;
		double actualFreeBankPayInte = 0;
 
		double actualFreePayCorp = 0;
		double actualFreePayInte = 0;

		
		double actualPayAmount1 = 0;
		double actualOverdueCorp = 0;
		double actualInte = 0;
		double actualInnerInte = 0;
		double actualOutInte = 0;
		double actualInnerInteFine = 0;
		double actualOutInteFine = 0;
		
		double ManagerFeeInte = 0;
		double ManagerFeeCorp = 0;

		
		int i =0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBackStatus tempLoanBackStatus = new LoanBackStatus();
		
		// A new bill number is drawn up front. A type-21 bill uses it as the number of the bill it
		// inserts, and type 15 replaces it with the original BillNo. SerialNo is built from it in
		// both cases.
		String Serialno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// 批量语句打开
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		// 查询待处理的电子回单
		StringBuffer sql = new StringBuffer();
		sql.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"+
				"Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,"
				+"FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag,ManagerFeeInte,ManagerFeeCorp "
				+ " FROM Back_Bill"
				+ " WHERE  BillNo=?  ");

		// Unlike the ahead-pay query, this one does not filter on type or status. The branches
		// below decide by BillType.
		PreparedStatement bb = conn.prepareStatement(sql.toString());
		bb.setString(1,BillNo);
		ResultSet rs = bb.executeQuery();
		if(rs.next()){
			
			String SerialNo = TransNo	+ Serialno;
			String tPutOutNo = rs.getString("PutOutNo");
			String tBillType = rs.getString("BillType");

			
			double tActualPayAmount1 = rs.getDouble("ActualpayAmount1");
			double tActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double tActualInte =  rs.getDouble("ActualInte");
			double tActualInnerInte = rs.getDouble("ActualInnerInte");
			double tActualOutInte = rs.getDouble("ActualOutInte");
			double tActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double tActualOutInteFine = rs.getDouble("ActualOutInteFine");
			// 银行侧实还
			double FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			double FreeBankPayInte = rs.getDouble("FreeBankPayInte");
			double FreePayAmount = rs.getDouble("FreePayAmount");
			// 中台侧实还
			double FreePayCorp = rs.getDouble("FreePayCorp");
			double FreePayInte = rs.getDouble("FreePayInte");
			String bankflag = rs.getString("bankflag");
			
			int sTerm = rs.getInt("STerm");
			
			double tManagerFeeInte = rs.getDouble("ManagerFeeInte");
			double tManagerFeeCorp = rs.getDouble("ManagerFeeCorp");
			
			HashMap hmBackBillPara;
			
			// 设置基本参数
			hmBackBillPara = new HashMap <String,AttributeField>();
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TransNo"	 ,TransNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 ,Serialno);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SerialNo"	 ,SerialNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AccDate"	 ,rs.getString("AccDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 ,"S");
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PutOutNo"	 ,rs.getString("PutOutNo"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "STerm"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AheadNum"	 ,rs.getInt("AheadNum"));
			
			// 罚息置0
			hmBackBillPara = SetInputPara(hmBackBillPara  , "dcActualInnerFine"		 	,0);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "dcActualOutFine"			,0);
			
			// A type-21 bill is turned into a new type-15 bill that carries the free-pay amounts
			// over unchanged.
			if(tBillType.equals("21")){
				hmBackBillPara = SetInputPara(hmBackBillPara  , "BillType"	 ,"15");
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayAmount"	 ,rs.getDouble("FreePayAmount"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeConsultAmount"	 ,rs.getDouble("FreeConsultAmount"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayCorp"	 ,rs.getDouble("FreePayCorp"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayInte"	 ,rs.getDouble("FreePayInte"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayCorp"	 ,rs.getDouble("FreeBankPayCorp"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayInte"	 ,rs.getDouble("FreeBankPayInte"));
				
				
			}else if(tBillType.equals("15")){
				
				GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
				LoanBackStatus tCLoanBackStatus = new LoanBackStatus();
				tCLoanBackStatus = getLedgerDetailList.getStemLoanBackList(tPutOutNo,sTerm,conn);
				// 首先银行侧还款金额为空,即默认没有实际还款 包含全额还款和列账日还款入账
				hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 	,BillNo);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 	,"B");
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayAmount"	,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeConsultAmount"			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayCorp"	 			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayInte"	 ,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayCorp"	 			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayInte"	 ,0);
				
				if("CL".equals(bankflag)){
				
				hmBackBillPara = SetInputPara(hmBackBillPara  , "ActualpayAmount1"		 ,tActualPayAmount1);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOverdueCorp"		 ,tActualOverdueCorp);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInte"		 ,tActualInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInte"		 ,tActualInnerInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInte"		 ,tActualOutInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInteFine"	 ,tActualInnerInteFine);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInteFine"		 ,tActualOutInteFine);
				// The principal applied is the smaller of the term's outstanding principal
				// (dcPayCorp - dcActualCorp) and the principal paid. Example: 500 - 200 = 300
				// outstanding, so a payment of 350 applies 300 and a payment of 250 applies 250.
				if((tCLoanBackStatus.getDcPayCorp()-tCLoanBackStatus.getDcActualCorp())>tActualOverdueCorp){
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualCorp",tActualOverdueCorp);
				}else{
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualCorp",tCLoanBackStatus.getDcPayCorp()-tCLoanBackStatus.getDcActualCorp());
					}
				// The same cap applies to interest, where the paid side is normal, inner and outer
				// interest added together. Example: outstanding 80 against 50 + 20 + 20 = 90 paid
				// applies 80.
				if((tCLoanBackStatus.getDcPayInte()-tCLoanBackStatus.getDcActualInte())> (tActualInte+tActualInnerInte+tActualOutInte)){
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInte",(tActualInte+tActualInnerInte+tActualOutInte));
				}else{
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInte",tCLoanBackStatus.getDcPayInte()-tCLoanBackStatus.getDcActualInte());
				}
				hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInnerFine",tManagerFeeInte);
				hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualOutFine",tManagerFeeCorp);
				
				}else if("TQ".equals(bankflag)){
					// For TQ, principal and interest are the bank-side and middle-side free
					// amounts added together, e.g. 800 + 200 = 1000 principal.
					hmBackBillPara = SetInputPara(hmBackBillPara  , "ActualpayAmount1"		 ,FreePayAmount);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOverdueCorp"		 ,FreeBankPayCorp+FreePayCorp);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInte"		 ,FreePayInte+FreeBankPayInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInte"		 ,tActualInnerInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInte"		 ,tActualOutInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInteFine"	 ,tActualInnerInteFine);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInteFine"		 ,tActualOutInteFine);
				}
				
			}
			
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TranSchannel"		 ,rs.getString("Transchannel"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PayDate"		 ,rs.getString("PayDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SendDate"		 ,rs.getString("SendDate"));
			// 根据借据号获取相关的余额等数据
			loanBalance.SetLoanBalance(getStringInputPara(hmBackBillPara, "PutOutNo"), conn);
			// 设置贷款余额参数
			hmBackBillPara = SetInputPara(hmBackBillPara  , "Currency"	 		,loanBalance.getCurrency());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "OrgID"		 		,loanBalance.getOrgID());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "LoanTerm"			,loanBalance.getLoanTerm());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BusinessType"		,loanBalance.getBusinessType());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "GracePeriod"		,loanBalance.getGracePeriod());
			hmBackBillPara = SetInputPara(hmBackBillPara  ,"BankCodeNo"			,loanBalance.getBankCodeNo());
			hmBackBillPara = SetInputPara(hmBackBillPara	 ,"TopBusinessType"		 , loanBalance.getTopBusinessType() );
			
			CalcAheadPay  cCalcAheadPay = new CalcAheadPay();
			// Only type 21 inserts a new bill. Any other type takes the update path below.
			if("21".equals(tBillType)){

				// 计算电子回单表
				cCalcAheadPay.CalcBackBill(hmBackBillPara, backBill);
				backBill.InsertBackBill();
				
				GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
				LoanBackStatus tLoanBackStatus = new LoanBackStatus();
				// Term 999 is used both to read this schedule row and, through setSTerm, to update
				// it, so both steps address the same row.
				tLoanBackStatus =getLedgerDetailList.getStemLoanBackList(tPutOutNo,999, conn);
				
				// 统一更新StemBack_List的服务费相关字段ActualConsuleFee、PayOffFlag
				loanBackStatus.OpenUpdateLoanBackStatusConsultFee(conn);
				// The remaining service fee is ConsuleFee - ActualConsuleFee. If it exceeds the
				// free consult amount, only that amount is applied and the flag stays "0".
				// Otherwise the remainder is applied and the flag becomes "1". Example: 300 - 100
				// = 200 remaining, so 150 free applies 150 with flag "0", and 200 free applies 200
				// with flag "1".
				if((tLoanBackStatus.getConsuleFee()-tLoanBackStatus.getActualConsuleFee())>rs.getDouble("FreeConsultAmount")){
					loanBackStatus.setPayOffFlag("0");
					//实际使用的服务费
					loanBackStatus.setActualConsuleFee(rs.getDouble("FreeConsultAmount"));
				}else{
					loanBackStatus.setPayOffFlag("1");
					loanBackStatus.setActualConsuleFee((tLoanBackStatus.getConsuleFee()-tLoanBackStatus.getActualConsuleFee()));
				}
				loanBackStatus.setAccDate(rs.getString("AccDate"));
				loanBackStatus.setAheadNum(0);
				loanBackStatus.setPutOutNo(tPutOutNo);
				loanBackStatus.setSTerm(999);
				loanBackStatus.UpdateLoanBackStatusConsultFee();
				loanBackStatus.executeBatch();
				
			}else{
				
				// In this path the bill and schedule batches are executed inside the branch,
				// before the balance calculation and the pay-off flag update that follow.
				backBill.OpenUpdateBackBill(conn);

				// LoanBackStatus
				loanBackStatus.OpenUpdateSql(conn);
				loanBackStatus.OpenInsertLoanBackStatus(conn);

				// LoanBalance
				loanBalance.OpenUpdateLoanBalance(conn);

				CalcLoanPay calcLoanPay = new CalcLoanPay();

				// 计算电子回单表
				calcLoanPay.CalcBackBill(hmBackBillPara, backBill);
				backBill.setBillStatus("1");//将要处理的电子回单流水的销账标记更新为已销账
				backBill.UpdateBackBill();
				backBill.executeBatch();

				// 计算还款计划的还款情况
				calcLoanPay.CalcLoanBackStatus(hmBackBillPara, loanBackStatus);
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();

				calcLoanPay.CalcLoanBalanceLoanStatus(hmBackBillPara, loanBalance, conn);
				loanBalance.UpdateLoanBalance();

				// LoanBackStatus
				tempLoanBackStatus.OpenUpdateLoanBackStatusPayOffFlag(conn);

				// 计算还款明细表
				calcLoanPay.CalcUpdateLoanBackStatus(hmBackBillPara, tempLoanBackStatus, loanBalance, conn);

				tempLoanBackStatus.UpdateLoanBackStatusPayOffFlag();
				tempLoanBackStatus.executeBatch();
			}

			// 账务处理
			LedgerDeal(ledgerDetail, ledgerGeneral, hmBackBillPara, register("BackBill", backBill).register("LoanBalance", loanBalance));

			// 批量语句运行
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			// 需要刷新该借据各账户余额
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmBackBillPara, "PutOutNo"), conn);
		}
		
		// 关闭批量语句
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBalance.close();
		tempLoanBackStatus.close();
		loanBackStatus.close(); 
		
		// 资源关闭
		if(rs != null)
			rs.close();
		if(bb != null)
			bb.close();
	}
	
	
}
