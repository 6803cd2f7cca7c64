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
 * Transaction handler for back bills of type 21 (early principal repayment) and type 15, plus
 * consult-fee repayments. Each method posts the ledger entries and then re-summarises the loan's
 * general ledger.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl{
	


	//提前还本处理
	public void HandAheadPayAcc(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		String SerialNo="";
		
		String PutOutNo="";
		String TransSchannel="";
		double ActualOverdueCorp=0.00;

		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		
		// The Update and Insert calls below do not write anything by themselves. Rows reach the
		// database only through the executeBatch calls further down.
		backBill.OpenUpdateBackBill(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		loanBackStatus.OpenInsertLoanBackStatus(connection);
		loanBackStatus.OpenDeleteLoanBackStatus(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		loanBackStatus.OpenDeleteLoanBackStatusTemp(connection);
		loanBackStatus.OpenInsertLoanBackStatusTemp(connection);


		ResultSet rs1;
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setString(1,BillNo);
		rs1=pstmt.executeQuery();	
		if(rs1.next()){
			PutOutNo=rs1.getString("PutOutNo");
			ActualOverdueCorp=rs1.getDouble("ActualOverdueCorp");			
			TransSchannel=rs1.getString("TranSchannel");
		}
		
		rs1.close();
		pstmt.close();
		//判断提前还款本金是否大于正常余额
		loanBalance.SetLoanBalance(PutOutNo, connection);		
		// Loans with this line ID skip the check. All other loans may not prepay more principal
		// than normal plus overdue balance, compared at 2 decimals. For example, with 1000.00 +
		// 200.00, a repayment of 1200.004 passes and 1200.01 throws.
		if("RL20150629000003".equals(loanBalance.getLineID()))
		{
			
		}else{
			if(NumberTools.round(ActualOverdueCorp,2)>NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
				throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		// The temp copy is deleted before it is inserted so that repeated runs do not duplicate
		// it. Both happen before the live status rows for ApprovalMark are deleted.
		loanBackStatus.DeleteLoanBackStatusTemp(PutOutNo,connection);
		loanBackStatus.InsertLoanBackStatusTemp(PutOutNo,connection);
		loanBackStatus.DeleteLoanBackStatus(PutOutNo, ApprovalMark,connection);
		//提前还款复核处理
		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){

				// The serial is the transaction number followed by the original bill number, since
				// this path updates the existing bill.
				SerialNo=TransNo+BillNo;
				
				HashMap backBillMap = new HashMap<String, AttributeField>();
				backBillMap = SetInputPara(backBillMap, "TransNo", TransNo);
				backBillMap = SetInputPara(backBillMap, "BillNo", BillNo);
				backBillMap = SetInputPara(backBillMap, "SerialNo", SerialNo);
				backBillMap = SetInputPara(backBillMap, "AccDate", rs.getString("AccDate"));
				backBillMap = SetInputPara(backBillMap, "DeductType", "S");
				backBillMap = SetInputPara(backBillMap, "PutOutNo", rs.getString("PutOutNo"));
				backBillMap = SetInputPara(backBillMap, "STerm", rs.getInt("STerm"));
				// The bill's STerm is passed as both STerm and Term.
				backBillMap = SetInputPara(backBillMap, "Term", rs.getInt("STerm"));
				backBillMap = SetInputPara(backBillMap, "BillType", rs.getString("BillType"));
				backBillMap = SetInputPara(backBillMap, "PayDate", rs.getString("PayDate"));
				backBillMap = SetInputPara(backBillMap, "SendDate", rs.getString("SendDate"));
				// The repayment count comes from the loan balance, not from the bill's AheadNum
				// column. It is incremented before the parameters are built, so the calculators
				// see the new count.
				int AheadNum = loanBalance.getAheadNum()+1;				
				loanBalance.setAheadNum(AheadNum);				
				
				HashMap cblpara;
				cblpara = SetInputPara(backBillMap, "AheadNum", loanBalance.getAheadNum());
				cblpara = SetInputPara(cblpara, "Currency", loanBalance.getCurrency());
				cblpara = SetInputPara(cblpara, "OrgID", loanBalance.getOrgID());
				cblpara = SetInputPara(cblpara, "LoanTerm", loanBalance.getLoanTerm());
				cblpara = SetInputPara(cblpara, "BusinessType", loanBalance.getBusinessType());
				cblpara = SetInputPara(cblpara, "GracePeriod", loanBalance.getGracePeriod());
				cblpara = SetInputPara(cblpara, "TopBusinessType", loanBalance.getTopBusinessType());
				cblpara = SetInputPara(cblpara, "PayInte", rs.getDouble("PayInte"));
				cblpara = SetInputPara(cblpara, "ActualInte", rs.getDouble("ActualInte"));
				cblpara = SetInputPara(cblpara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				cblpara = SetInputPara(cblpara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				cblpara = SetInputPara(cblpara, "PayAmount1", rs.getDouble("PayAmount1"));
				cblpara = SetInputPara(cblpara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				cblpara = SetInputPara(cblpara, "BankCodeNo", loanBalance.getBankCodeNo());										
				cblpara = SetInputPara(cblpara, "Poundage", rs.getDouble("Poundage"));
				// PeriodAmount1 is the same value as ActualPayAmount1.
				cblpara = SetInputPara(cblpara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
				cblpara = SetInputPara(cblpara, "TopBusinessType", loanBalance.getTopBusinessType());
				cblpara = SetInputPara(cblpara, "TranSchannel", TransSchannel);
				double FactPayInnerFine=0.00;
				HashMap loanBlanMap;
				// FeeInte is the paid amount minus one LAS subject balance. Top business type 020
				// with this bank code uses subject 112205004; all other loans use 112201001. For
				// example, 500.00 paid against a balance of 120.00 gives FeeInte 380.00.
				loanBlanMap=LedgerGeneral.getBalance(PutOutNo, "LAS", connection);
				if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				FactPayInnerFine=NumberTools.toDouble((Double)loanBlanMap.get("112205004"));
				else FactPayInnerFine=NumberTools.toDouble((Double)loanBlanMap.get("112201001"));
				cblpara=SetInputPara(cblpara, "FeeInte", rs.getDouble("ActualPayAmount1")-FactPayInnerFine);
		        double AvgFeeAmt = 0;
		        // AvgFeeAmt is non-zero only for this bank code and business type. In that case it
		        // is read from subject 240101001 of the loan's ledger balance.
		        if (loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")) {
		            HashMap hm = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), connection);
		            AvgFeeAmt = NumberTools.toDouble(((Double) hm.get("240101001")).doubleValue());
		        }
		        cblpara = SetInputPara(cblpara, "AvgFeeAmt", AvgFeeAmt);
		        cblpara=SetInputPara(cblpara, "AvgInte", 0.0);
				CalcAheadPay calc=new CalcAheadPay();

				// All three calculators fill their records from the same parameter map before
				// anything is queued.
				calc.CalcBackBill(cblpara, backBill);
				calc.CalcLoanBackStatus(cblpara, loanBackStatus);
				calc.CalcPreLoanBalance(cblpara, loanBalance);
				loanBackStatus.InsertLoanBackStatus();
				loanBalance.UpdateLoanBalance();
				backBill.UpdateBackBill();
				// The loan balance and the bill are registered after calculation, so the ledger
				// postings use the recalculated values.
				LedgerDeal(ledgerDetail, ledgerGeneral, cblpara,register("LoanBalance",loanBalance).register("BackBill",backBill));
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				String AccNo=getStringInputPara(cblpara,"PutOutNo");
				UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
				// Runs after all batches are flushed, so the new ledger details are already in
				// place.
				ledggeral.HandLedgerGeneral(AccNo, connection);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rs!=null)
			rs.close();
		if(p2!=null)
			p2.close();
	}
	//处理FreePayAmount单据（类型21或15）
	public void HandFreePayAmount(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		String SerialNo="";
		String SerialNo1="";
		String PutOutNo="";
		String TransSchannel="";
		String bankflag="";
		String BankCodeNo="";
		double FreePayAmount=0.00;
		double FreeConsultAmount=0.00;
		double FreePayCorp=0.00;
		double FreePayInte=0.00;
		double FreeBankPayCorp=0.00;
		double FreeBankPayInte=0.00;

		double managerFeeCorp=0.00;
		double managerFeeInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double ActualPayAmount1=0.00;
		double PayInte=0.00;
		double ActualInte=0.00;
		double ActualOverdueCorp=0.00;
		double ActualInnerInte=0.00;
		double ActualOutInteFine=0.00;
		double ActualInnerInteFine=0.00;
		int term=0;
		String BillType="";

		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		LoanBackStatus payOffStatus = new LoanBackStatus();
		// A fresh bill number is drawn on every call. For type 15 it only appears inside SerialNo.
		SerialNo1=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		backBill.OpenUpdateBackBill(connection);
		backBill.OpenInsertBackBill(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);
		ledgerGeneral.OpenInsertLedgerGeneral(connection);

		
		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
															 	+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
															 	+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeCorp,ManagerFeeInte"
																+ "  FROM Back_Bill WHERE  BillNo=?  ");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){

			SerialNo=TransNo+SerialNo1;
			PutOutNo=rs.getString("PutOutNo");
			BillType=rs.getString("BillType");
			ActualPayAmount1=rs.getDouble("ActualpayAmount1");
			ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			ActualInte=rs.getDouble("ActualInte");
			ActualInnerInte=rs.getDouble("ActualInnerInte");
			ActualOutInte=rs.getDouble("ActualOutInte");
			ActualInnerInteFine=rs.getDouble("ActualInnerInteFine");
			ActualOutInteFine=rs.getDouble("ActualOutInteFine");
			FreeBankPayCorp=rs.getDouble("FreeBankPayCorp");
			FreeBankPayInte=rs.getDouble("FreeBankPayInte");
			FreePayAmount=rs.getDouble("FreePayAmount");
			FreePayCorp=rs.getDouble("FreePayCorp");
			FreePayInte=rs.getDouble("FreePayInte");	
			bankflag=rs.getString("bankflag");
			term=rs.getInt("STerm");
			managerFeeInte=rs.getDouble("ManagerFeeInte");
			managerFeeCorp=rs.getDouble("ManagerFeeCorp");	
		
			HashMap dbmap = new HashMap<String, AttributeField>();
			dbmap = SetInputPara(dbmap, "TransNo", TransNo);
			dbmap = SetInputPara(dbmap, "BillNo", SerialNo1);
			dbmap = SetInputPara(dbmap, "SerialNo", SerialNo);
			dbmap = SetInputPara(dbmap, "AccDate", rs.getString("AccDate"));
			dbmap = SetInputPara(dbmap, "DeductType", "S");
			dbmap = SetInputPara(dbmap, "PutOutNo", rs.getString("PutOutNo"));
			dbmap = SetInputPara(dbmap, "STerm", rs.getInt("STerm"));
			dbmap = SetInputPara(dbmap, "AheadNum", rs.getInt("AheadNum"));
			// Both DC fines default to 0. Only the CL branch below overrides them.
			dbmap = SetInputPara(dbmap, "dcActualInnerFine", 0);
			dbmap = SetInputPara(dbmap, "dcActualOutFine", 0);
			
			
			if(BillType.equals("21"))
			{
				dbmap=SetInputPara(dbmap, "BillType", "15");
				dbmap = SetInputPara(dbmap, "FreePayAmount", rs.getDouble("FreePayAmount"));
				dbmap = SetInputPara(dbmap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				dbmap = SetInputPara(dbmap, "FreePayCorp", rs.getDouble("FreePayCorp"));
				dbmap = SetInputPara(dbmap, "FreePayInte", rs.getDouble("FreePayInte"));
				dbmap = SetInputPara(dbmap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				dbmap = SetInputPara(dbmap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			else if(BillType.equals("15"))
			{
				LoanBackStatus stLoanBackList = new LoanBackStatus();
				// Loads the DC due and paid amounts for the bill's term. They are used to cap the
				// CL amounts below.
				stLoanBackList = new GetLedgerDetailList().getStemLoanBackList(PutOutNo,term,connection);
				dbmap=SetInputPara(dbmap, "DeductType", "B");
				// Type 15 keeps its own bill number and zeroes every free-pay amount.
				dbmap = SetInputPara(dbmap, "BillNo", BillNo);
				dbmap = SetInputPara(dbmap, "FreePayAmount", 0);
				dbmap = SetInputPara(dbmap, "FreeConsultAmount", 0);
				dbmap = SetInputPara(dbmap, "FreePayCorp", 0);
				dbmap = SetInputPara(dbmap, "FreePayInte", 0);
				dbmap = SetInputPara(dbmap, "FreeBankPayCorp", 0);
				dbmap = SetInputPara(dbmap, "FreeBankPayInte", 0);
				if("CL".equals(bankflag)) {
				 
					dbmap = SetInputPara(dbmap, "ActualpayAmount1", ActualPayAmount1);	
					dbmap = SetInputPara(dbmap, "ActualOverdueCorp", ActualOverdueCorp);
					dbmap = SetInputPara(dbmap, "ActualInte", ActualInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInte", ActualInnerInte);
					
					dbmap = SetInputPara(dbmap, "ActualOutInte", ActualOutInte);
					
					dbmap = SetInputPara(dbmap, "ActualInnerInteFine", ActualInnerInteFine);
					dbmap = SetInputPara(dbmap, "ActualOutInteFine", ActualOutInteFine);					
					// dcActualCorp is the lesser of the outstanding DC principal and the repaid
					// principal. For example, due 1000 and paid 400 leaves 600 outstanding. A
					// repayment of 250 gives 250, and a repayment of 800 gives 600.
					if((stLoanBackList.getDcPayCorp()-stLoanBackList.getDcActualCorp())>ActualOverdueCorp)
					{
						dbmap = SetInputPara(dbmap, "dcActualCorp", ActualOverdueCorp);
					}else dbmap = SetInputPara(dbmap, "dcActualCorp", stLoanBackList.getDcPayCorp()-stLoanBackList.getDcActualCorp());

					// dcActualInte is the lesser of the outstanding DC interest and the sum of the
					// three interest parts. For example, 300 outstanding against 100 + 50 + 20
					// gives 170.
					if((stLoanBackList.getDcPayInte()-stLoanBackList.getDcActualInte())>(ActualInte+ActualInnerInte+ActualOutInte))
					{
						dbmap = SetInputPara(dbmap, "dcActualInte", ActualInte+ActualInnerInte+ActualOutInte);
					}else dbmap = SetInputPara(dbmap, "dcActualInte", stLoanBackList.getDcPayInte()-stLoanBackList.getDcActualInte());
					
					// ManagerFeeInte goes to the inner fine and ManagerFeeCorp to the out fine.
					dbmap = SetInputPara(dbmap, "dcActualInnerFine", managerFeeInte);
					dbmap = SetInputPara(dbmap, "dcActualOutFine", managerFeeCorp);		
				}
				else if("TQ".equals(bankflag)) {
					// TQ pays the free amounts instead of the bill's actual ones. For example, a
					// bank principal of 300 and a free principal of 200 give ActualOverdueCorp
					// 500. With any other bankflag, no Actual* values are put into the map.
					dbmap = SetInputPara(dbmap, "ActualpayAmount1", FreePayAmount);	
					dbmap = SetInputPara(dbmap, "ActualOverdueCorp", FreeBankPayCorp+FreePayCorp);
					dbmap = SetInputPara(dbmap, "ActualInte", FreePayInte+FreeBankPayInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInte", ActualInnerInte);
					dbmap = SetInputPara(dbmap, "ActualOutInte", ActualOutInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInteFine", ActualInnerInteFine);
					dbmap = SetInputPara(dbmap, "ActualOutInteFine", ActualOutInteFine);				
				}
				
			}
		
			dbmap = SetInputPara(dbmap, "TranSchannel", rs.getString("Transchannel"));
			dbmap = SetInputPara(dbmap, "PayDate", rs.getString("PayDate"));
			dbmap = SetInputPara(dbmap, "SendDate", rs.getString("SendDate"));
			// Currency, organisation and loan terms are taken from the loan balance, not from the
			// bill.
			loanBalance.SetLoanBalance(getStringInputPara(dbmap,"PutOutNo"), connection);
			dbmap = SetInputPara(dbmap, "Currency", loanBalance.getCurrency());
			dbmap = SetInputPara(dbmap, "OrgID", loanBalance.getOrgID());
			dbmap = SetInputPara(dbmap, "LoanTerm", loanBalance.getLoanTerm());
			dbmap = SetInputPara(dbmap, "BusinessType", loanBalance.getBusinessType());
			dbmap = SetInputPara(dbmap, "GracePeriod", loanBalance.getGracePeriod());
			dbmap = SetInputPara(dbmap, "BankCodeNo", loanBalance.getBankCodeNo());
			dbmap = SetInputPara(dbmap, "TopBusinessType", loanBalance.getTopBusinessType());

			CalcAheadPay calc=new CalcAheadPay();

			// Only type 21 gets the insert path. Every other type, including ones not set up
			// above, goes through CalcLoanPay.
			if("21".equals(BillType)) {
				calc.CalcBackBill(dbmap, backBill);
				backBill.InsertBackBill();
			}else {
				backBill.OpenUpdateBackBill(connection);
				loanBackStatus.OpenUpdateSql(connection);
				loanBackStatus.OpenInsertLoanBackStatus(connection);
				loanBalance.OpenUpdateLoanBalance(connection);		
				CalcLoanPay calcLoanPay = new CalcLoanPay();				
				calcLoanPay.CalcBackBill(dbmap, backBill);
				calcLoanPay.CalcLoanBackStatus(dbmap, loanBackStatus);

				// Status rows are flushed here, ahead of the balance calculation that takes the
				// connection.
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();
				calcLoanPay.CalcLoanBalanceLoanStatus(dbmap, loanBalance, connection);

				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				// Pay-off flags are calculated after the loan balance, because they are derived
				// from it.
				payOffStatus.OpenUpdateLoanBackStatusPayOffFlag(connection);
				calcLoanPay.CalcUpdateLoanBackStatus(dbmap, payOffStatus, loanBalance, connection);
				payOffStatus.UpdateLoanBackStatusPayOffFlag();
				payOffStatus.executeBatch();
			}
		
			LedgerDeal(ledgerDetail, ledgerGeneral, dbmap,register("BackBill",backBill).register("LoanBalance",loanBalance));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			String AccNo=getStringInputPara(dbmap,"PutOutNo");
			UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
			ledggeral.HandLedgerGeneral(AccNo, connection);	
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBalance.close();
		payOffStatus.close();
		loanBackStatus.close();
		if(rs!=null) rs.close();
		if(p2!=null) p2.close();
	}

	//处理咨询费还款入账
	public void IRRHandPayConFee(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		String SerialNo="";
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		backBill.OpenInsertBackBill(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);


		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){
			String NewBillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// The serial is the transaction number followed by the new bill number, so it is
			// unique for each call.
			SerialNo=TransNo+NewBillNo;
			HashMap dbma = new HashMap<String, AttributeField>();
			dbma = SetInputPara(dbma, "TransNo", TransNo);
			dbma = SetInputPara(dbma, "BillNo", NewBillNo);
			dbma = SetInputPara(dbma, "SerialNo", SerialNo);
			dbma = SetInputPara(dbma, "AccDate", rs.getString("AccDate"));
			dbma = SetInputPara(dbma, "DeductType", "B");
			dbma = SetInputPara(dbma, "PutOutNo", rs.getString("PutOutNo"));
			dbma = SetInputPara(dbma, "BillType", rs.getString("BillType"));
			dbma = SetInputPara(dbma, "PayDate", rs.getString("PayDate"));
			dbma = SetInputPara(dbma, "SendDate",rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(dbma,"PutOutNo"), connection);
			dbma = SetInputPara(dbma, "Currency", loanBalance.getCurrency());
			dbma = SetInputPara(dbma, "OrgID", loanBalance.getOrgID());
			dbma = SetInputPara(dbma, "BusinessType", loanBalance.getBusinessType());
			dbma = SetInputPara(dbma, "DisDate", loanBalance.getDisDate());
			dbma = SetInputPara(dbma, "GracePeriod", loanBalance.getGracePeriod());
			dbma = SetInputPara(dbma, "BankCodeNo", loanBalance.getBankCodeNo());
			dbma = SetInputPara(dbma, "CustomerType", loanBalance.getCustomerType());
			dbma = SetInputPara(dbma, "BusinessType", loanBalance.getBusinessType());
			dbma = SetInputPara(dbma, "ConsultFee", rs.getDouble("ConsultFee"));
			dbma = SetInputPara(dbma, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			dbma = SetInputPara(dbma, "TopBusinessType", loanBalance.getTopBusinessType());
			dbma = SetInputPara(dbma, "TranSchannel", rs.getString("transchannel"));
			CalcLoanPay clp=new CalcLoanPay();
			clp.CalcBackBill(dbma, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, dbma, register("LoanBalance",loanBalance).register("BackBill",backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			String AccNo=getStringInputPara(dbma,"PutOutNo");
			UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
			ledggeral.HandLedgerGeneral(AccNo, connection);	
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null) rs.close();
		if(p2!=null) p2.close();
	}


	
}
