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
 * Posts two manual bill transactions: an early repayment against an existing type-21 bill, and a
 * fee waiver that writes a new type-16 bill. Each method opens its batched statements on the
 * caller's connection, fills the entities, runs the ledger posting, then flushes the batches.
 */
public class TransPayHandFreePayAmount_200601 extends TransProvider implements TransactionImpl{



	/**手工提前还款冲账
	 * @throws Exception */
	public void HandAheadPayAcc(String TransNo,String BillNo,String Term, Connection con) throws Exception{
		// Only a type-21 bill supplies the loan number, principal and channel. With no match,
		// these keep their initial values.
		String PutOutNo = "",SerialNo = "";    
		double ActualOverdueCorp = 0,AvgFeeAmt = 0,AvgInte = 0;

		String TranSchannel = "",BusinessType = "";
		
		PreparedStatement ps = null;
		ResultSet rs = null; 
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();		
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		
		BB.OpenUpdateBackBill(con);
		LB.OpenUpdateLoanBalance(con);
		LBS.OpenInsertLoanBackStatus(con);	
		LBS.OpenDeleteLoanBackStatus(con);			
		LD.OpenInsertLedgerDetail(con);
		LG.OpenUpAndInLedgerGeneral(con);	
		LBS.OpenDeleteLoanBackStatusTemp(con);
		LBS.OpenInsertLoanBackStatusTemp(con);
		
   		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt2 = con.prepareStatement(sSql);
		stmt2.setString(1, BillNo);
		ResultSet rs2 = stmt2.executeQuery();
		if(rs2.next()){
			PutOutNo = rs2.getString("PutOutNo");
			ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
			TranSchannel = rs2.getString("TranSchannel");
		}
		rs2.close();
		stmt2.close();
		
		//处理LoanBalance
		LB.SetLoanBalance(PutOutNo, con);
		//提前还款本金校验
		if(!"RL20150629000003".equals(LB.getLineID()) && NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(LB.getNormalBalance() + LB.getOverDueBalance(),2))
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		
		//copy到临时表
		LBS.DeleteLoanBackStatusTemp(PutOutNo, con);
		// The temp copy is taken right after clearing the old copy and before the schedule rows
		// for Term are deleted, so it holds the schedule as it was before this repayment.
		LBS.InsertLoanBackStatusTemp(PutOutNo, con);
		//恢复齐整还款计划
		LBS.DeleteLoanBackStatus(PutOutNo, Term, con);
		// Only a bill still in status '0' is posted. If none matches, nothing below is written,
		// but the copy and delete calls above have already run.
		ps = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
					   "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,"+
					   "PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();		
		if(rs.next()){
			
			// Serial number is the plain join of the two keys, e.g. "T1" and "B9" give "T1B9".
			SerialNo = TransNo+BillNo;				

			// Term in tran is the bill's own STerm, not the Term argument, which is used only for
			// the schedule delete above.
			HashMap tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			   SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			   SetInputPara(new HashMap<String,AttributeField>(),"TransNo",TransNo),"BillNo",BillNo),
			   "SerialNo",SerialNo),"AccDate",rs.getString("AccDate")),"DeductType","S"),"PutOutNo",rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"Term",rs.getInt("STerm")),
			   "BillType",rs.getString("BillType")),"PayDate",rs.getString("PayDate")),"SendDate",rs.getString("SendDate"));
			
			// Raised before it goes into tran, so the posting carries the new count, e.g. two
			// earlier early repayments give 3.
			LB.setAheadNum(LB.getAheadNum()+1);			
			
			tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,
			 "AheadNum",LB.getAheadNum()),"Currency",LB.getCurrency()),"OrgID",LB.getOrgID()),"LoanTerm",LB.getLoanTerm()),"BusinessType",LB.getBusinessType()),
			 "GracePeriod",LB.getGracePeriod()),"TopBusinessType",LB.getTopBusinessType()),"PayInte",rs.getDouble("PayInte")),"ActualInte",rs.getDouble("ActualInte")),
			 "PayOverdueCorp",rs.getDouble("PayOverdueCorp")),"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),"PayAmount1",rs.getDouble("PayAmount1")),
			 "ActualPayAmount1",rs.getDouble("ActualPayAmount1")),"BankCodeNo",LB.getBankCodeNo()),"Poundage",rs.getDouble("Poundage")),
			 "PeriodAmount1",rs.getDouble("ActualPayAmount1")),"TopBusinessType",LB.getTopBusinessType()),"TranSchannel",TranSchannel);
		
			double LateChargeAmount = 0,FeeFineInte = 0;
			
			HashMap<String,Double> balTemp = new HashMap<String,Double>();
			balTemp = LedgerGeneral.getBalance(PutOutNo, "LAS", con);
			
			if("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())){
				FeeFineInte = NumberTools.toDouble(balTemp.get("112205004"));
			}
			else
				FeeFineInte = NumberTools.toDouble(balTemp.get("112201001"));
			
			// The payment less the fee-fine balance, e.g. 500 - 120 = 380. It is not floored at
			// zero and is passed on as FeeInte.
			double LateAmount = rs.getDouble("ActualPayAmount1") - FeeFineInte;
			
			
			//计算欠续贷费用利息
			BusinessType = LB.getBusinessType();
			// Bank code and business type must be non-null here. For this product the balance map
			// must hold 240101001, or the unboxing throws.
			if(LB.getBankCodeNo().equals("RL20150105000002") && BusinessType.equals("1010160"))
			{
				HashMap AmtMap = new HashMap();
				AmtMap = LedgerGeneral.getBalance(LB.getPutOutNo(), con);
				AvgFeeAmt = NumberTools.toDouble(((Double)AmtMap.get("240101001")).doubleValue());
			}

			
			tran = SetInputPara(tran,"FeeInte",LateAmount);
			tran = SetInputPara(SetInputPara(tran,"AvgFeeAmt",AvgFeeAmt),"AvgInte",AvgInte);
			
			CalcAheadPay CP_Com = new CalcAheadPay();
			
			CP_Com.CalcBackBill(tran, BB);
			CP_Com.CalcLoanBackStatus(tran, LBS);
			CP_Com.CalcPreLoanBalance(tran, LB);	
			LBS.InsertLoanBackStatus();
			LB.UpdateLoanBalance();
			BB.UpdateBackBill();
		
			// Ledger entries are built from the already calculated balance and bill, so the Calc
			// steps must run first.
			LedgerDeal(LD, LG, tran, register("LoanBalance", LB).register("BackBill", BB));		
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();				
			// Runs after the batches so it works on the ledger rows just written.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(tran, "PutOutNo"), con);
		}		
		BB.close();
		LBS.close();	
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null)ps.close();
	}
	
	/**费用免除处理*/
	public void HandFreePayAmount(String TransNo,String BillNo,String Term, Connection con) throws Exception{
		// Fee waiver. The source bill is only read; the result is a new type-16 bill under a
		// freshly drawn bill number.
		String PutOutNo = "",SerialNo = "";
		String BillType = "",BankFlag="";
		String DSDate = "";
		
		double ActualpayAmount = 0,ActualOverdueCorp = 0,ActualInte = 0,ActualInnerInte = 0,ActualOutInte = 0;
		double ActualInnerInteFine = 0,ActualOutInteFine = 0;
		double FreeBankPayCorp = 0,FreeBankPayInte = 0,FreePayAmount = 0,FreePayCorp = 0,FreePayInte = 0;

		double PayInnerInteFine=0,PayOutInteFine=0; 
		
		int STerm = 0;
		
		PreparedStatement ps = null;
		ResultSet rs = null; 
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();		
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		//获取流水号
		String  sBill = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);

		BB.OpenUpdateBackBill(con);
		BB.OpenInsertBackBill(con);
		
		LBS.OpenUpdateSql(con);
		LBS.OpenUpdateLoanBackStatusAmorize(con);
		LD.OpenInsertLedgerDetail(con);
		LG.OpenUpdateLedgerGeneral(con);
		LG.OpenInsertLedgerGeneral(con);
		
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
					   "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+ 
					   "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+ 
					   "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
					   "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+ 
					   "dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag "+ 
					   " FROM Back_Bill WHERE BillNo=?  ";
		
		ps = con.prepareStatement(sSql);
		ps.setString(1, BillNo);
		
		rs = ps.executeQuery();		
		if(rs.next()){
			
			PutOutNo = rs.getString("PutOutNo");
			BillType = rs.getString("BillType");			
			ActualpayAmount = rs.getDouble("ActualpayAmount1");	
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			ActualInte = rs.getDouble("ActualInte");
			ActualInnerInte = rs.getDouble("ActualInnerInte");
			ActualOutInte = rs.getDouble("ActualOutInte");		
			ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			ActualOutInteFine = rs.getDouble("ActualOutInteFine");		
						
			STerm = rs.getInt("STerm");
			FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			FreeBankPayInte = rs.getDouble("FreeBankPayInte");
			FreePayAmount = rs.getDouble("FreePayAmount");
			FreePayCorp = rs.getDouble("FreePayCorp");
			FreePayInte = rs.getDouble("FreePayInte");
			BankFlag = rs.getString("bankflag");
			DSDate = rs.getString("AccDate");
			// The new bill number, not the source BillNo, forms the serial and the BillNo in tran.
			SerialNo = TransNo+sBill;				
			// Every waiver and fee field starts at zero, so the branches below only set what they
			// use.
			HashMap tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					new HashMap<String,AttributeField>(),"TransNo",TransNo),"BillNo",sBill),"SerialNo",SerialNo),"AccDate",DSDate),"DeductType","S"),
					"PutOutNo",rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"AheadNum",rs.getInt("AheadNum")),"FreePayAmount",0),"FreeConsultAmount",0),"FreePayCorp",0),
					"FreePayInte",0),"FreeBankPayCorp",0),"FreeBankPayInte",0),"MonyInte",NumberTools.round(0.0,2)),"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),
					"PayFeeInte",0),"PayFeeCorp",0),"ActualFeeCorp",0),"DSActualCorp",0),"DSActualInte",0),"ConsultFee",0);	
			LB.SetLoanBalance(PutOutNo, con);
			
			double ConsultFee = 0.0d;			
			HashMap<String,Double> balTemp = new HashMap<String,Double>();
			balTemp = LedgerGeneral.getBalance(rs.getString("PutOutNo"), "IRR", con);
			// The consult fee is capped by the waived consult amount, e.g. balance 300 and waiver
			// 200 give 200. It stays 0 unless the IRR balance exists and the product matches.
			if(balTemp.size() > 0 && "RL20151021000002".equals(LB.getBankCodeNo()) && "030".equals(LB.getTopBusinessType())){
				ConsultFee = NumberTools.toDouble(balTemp.get("112201011"));
				if(ConsultFee > rs.getDouble("FreeConsultAmount")) ConsultFee = rs.getDouble("FreeConsultAmount");
			}
			
			//如果是免除还款，则有可能免除费用，则需要处理Tran			
			if(BillType.equals("21")){
				// A type-21 source passes its waiver amounts through unchanged. Any other type
				// gets the fee split below.
				tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"BillType","16"),
						"FreePayAmount",rs.getDouble("FreePayAmount")),"FreeConsultAmount",rs.getDouble("FreeConsultAmount")),"FreePayCorp",rs.getDouble("FreePayCorp")),
						"FreePayInte",rs.getDouble("FreePayInte")),"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs.getDouble("FreeBankPayInte")),
						"MonyInte",NumberTools.round(0.0,2)),"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),
						"PayFeeInte",0),"PayFeeCorp",0),"ConsultFee",ConsultFee);				
			}
			else{				
				tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"BillType","16"),
						"FreePayAmount",0),"FreeConsultAmount",0),"FreePayCorp",0),"FreePayInte",0),"FreeBankPayCorp",0),"FreeBankPayInte",0),"MonyInte",NumberTools.round(0.0,2)),
						"PayMonyInte",NumberTools.round(0.0,2)),"ConFeeInte",NumberTools.round(0.0,2)),"PayFeeInte",0),"PayFeeCorp",0),"ActualFeeCorp",0),"DSActualCorp",0),"DSActualInte",0);				
				
 				//获取当期的费用发生情况
				LoanBackStatus stlb = new LoanBackStatus();
				// When no row for this term is found, both differences below stay 0.
				stlb = new GetLedgerDetailList().getStemLoanBackList(PutOutNo, STerm, con)	;	
				double ActualDiffFeeInte = 0.0;//减免时免除的费用利息金额
				double ActualDiffFeeCorp = 0.0;//减免时免除的费用本金金额
				if(stlb != null){
					// Unpaid part of the term's fee, e.g. 50 due and 20 paid leaves 30.
					ActualDiffFeeInte = stlb.getFeeInte() - stlb.getActualPayfeeInte();
					ActualDiffFeeCorp = stlb.getFeeCorp() - stlb.getActualFeeCorp();
				}
				double dLedgerMonyInte = 0.0;
				double dLedgerConFee = 0.0;
				double dLedgerPayInte = 0.0;
				
				// -------------------- 正常还款免除费用 start ------------------------		
				if(FreePayAmount > 0){
					// CL splits the paid amount between fee interest and fee principal. AC passes
					// the waived amount as is. TQ scales the term's unpaid fee by the waived share
					// of PayAmount1, e.g. 30 × 400 / 1000 = 12.00.
					if("CL".equals(BankFlag)){
						// The first waiver on a term posts the deferred values and sets the flag
						// to "1". A later waiver on the same term posts zeros, so the amounts are
						// not posted twice.
						if(!"1".equals(stlb.getAmorizeFlag())){
							dLedgerMonyInte = NumberTools.round(stlb.getFeeDeferredValue(),2);
							dLedgerConFee = NumberTools.round(stlb.getFeeInte(),2);
							dLedgerPayInte= NumberTools.round(stlb.getConFee(),2);
							LBS.setAmorizeFlag("1");
							LBS.setPutOutNo(PutOutNo);
							LBS.setSTerm(STerm);
							LBS.setAheadNum(rs.getInt("AheadNum"));
							LBS.UpdateLoanBackStatusAmorize();
						}else{
							dLedgerMonyInte = NumberTools.round(0.0,2);
							dLedgerConFee = NumberTools.round(0.0,2);
							dLedgerPayInte= NumberTools.round(0.0,2);
						}
						tran = SetInputPara(SetInputPara(SetInputPara(tran,"MonyInte",dLedgerMonyInte),"PayMonyInte",dLedgerConFee),"ConFeeInte",dLedgerPayInte);
						// Fee interest is paid first, and the rest goes to fee principal. Paid 100
						// against 30 gives 30 and 70. Paid 20 gives 20 and 0.
						if((ActualpayAmount - ActualDiffFeeInte) > 0){
							tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualDiffFeeInte,2)),"ActualPayfeeInte",ActualDiffFeeInte),"PayFeeCorp",NumberTools.round(ActualpayAmount-ActualDiffFeeInte,2)),"ActualFeeCorp",NumberTools.round(ActualpayAmount-ActualDiffFeeInte,2));					
						}else{
							tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualpayAmount,2)),"ActualPayfeeInte",ActualpayAmount),"PayFeeCorp",0),"ActualFeeCorp",0);
						}
					}else if ("AC".equals(BankFlag)){				
						tran = SetInputPara(tran,"FreePayAmount",FreePayAmount);														
					}else if ("TQ".equals(BankFlag)){
						//计算提前还款免除费用
						//免除费用按当期金额进行切割
						tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,"PayFeeInte",NumberTools.round(ActualDiffFeeInte*FreePayAmount/stlb.getPayAmount1(),2)),"ActualPayfeeInte",NumberTools.round(ActualDiffFeeInte*FreePayAmount/stlb.getPayAmount1(),2)),
								"PayFeeCorp",NumberTools.round(ActualDiffFeeCorp*FreePayAmount/stlb.getPayAmount1(),2)),"ActualFeeCorp",NumberTools.round(ActualDiffFeeCorp*FreePayAmount/stlb.getPayAmount1(),2));
										
					}
				}
				// -------------------- 正常还款免除费用 end ------------------------
				
				//插入免除还款记录
				if(FreePayCorp > 0 && ("CL".equals(BankFlag) || "TQ".equals(BankFlag) || "AC".equals(BankFlag)))
				{
					// Waived principal and interest are only carried for the CL, TQ and AC flags.
					tran = SetInputPara(tran,"DSActualCorp",FreePayCorp);
				}
				if(FreePayInte > 0 && ("CL".equals(BankFlag) || "TQ".equals(BankFlag) || "AC".equals(BankFlag)))
				{
					tran = SetInputPara(tran,"DSActualInte",FreePayInte);
				}
				
				// -------------------- 罚息免除 start ------------------------ 
				//罚息免除	
				if(ActualInnerInteFine > 0){
					if("1".equals(stlb.getPayOffFlag())){	
						PayInnerInteFine = 0; 
					}else if(NumberTools.round(stlb.getPayInnerInteFine() - stlb.getActualInnerInteFine(),2) <= NumberTools.round(ActualInnerInteFine,2)){
						PayInnerInteFine = NumberTools.round(stlb.getPayInnerInteFine() - stlb.getActualInnerInteFine(),2);
					}
				}
				if(ActualOutInteFine > 0){
					if("1".equals(stlb.getPayOffFlag())){	
						PayOutInteFine = 0; 
					}else if(NumberTools.round(stlb.getPayOutInteFine() - stlb.getActualInnerInteFine(),2) <= NumberTools.round(ActualOutInteFine,2)){
						PayOutInteFine = NumberTools.round(stlb.getPayOutInteFine() - stlb.getActualInnerInteFine(),2);
					}
				}
				// -------------------- 罚息免除 end ------------------------ 
			}			
			
			tran = SetInputPara(SetInputPara(SetInputPara(tran,"TranSchannel",rs.getString("Transchannel")),"PayDate",rs.getString("PayDate")),"SendDate",rs.getString("SendDate"));

			// Read again by the loan number in tran, after any schedule update above. The fields
			// copied below come from this read.
			LB.SetLoanBalance(getStringInputPara(tran, "PutOutNo"), con);
			
			tran = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(tran,
			"Currency",LB.getCurrency()),"OrgID",LB.getOrgID()),"LoanTerm",LB.getLoanTerm()),"BusinessType",LB.getBusinessType()),
			"GracePeriod",LB.getGracePeriod()),"BankCodeNo",LB.getBankCodeNo()),"TopBusinessType",LB.getTopBusinessType());
					
			CalcAheadPay CP_Com = new CalcAheadPay();									
			
			CP_Com.CalcBackBill(tran, BB);								
			
			BB.InsertBackBill();
	
			// The schedule is only recalculated when the source bill shows a payment above zero.
			if(ActualpayAmount > 0){
				//处理齐整贷后状态
				CalcLoanPay CLP = new CalcLoanPay();
				CLP.CalcLoanReduceIRRBackStatus(tran, LBS, con);
				LBS.UpdateSql();				
			}
			LedgerDeal(LD, LG, tran, register("BackBill", BB).register("LoanBalance", LB));			
			
			//更新表数据
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			LBS.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(tran, "PutOutNo"), con);
		}		
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		LBS.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null)ps.close();
	}
	
}
