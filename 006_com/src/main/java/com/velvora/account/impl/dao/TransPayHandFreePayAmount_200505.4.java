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

public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl {

	/**
	 * 手工提前还款
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		// The first query reads the type 21 bill without a status filter, so the capital check can
		// run even when the posting below does not.
		String sPutOutNo ="", sAccDate = "", sTranSchannel = "";
		double dActualOverdueCorp = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// 打开相关表
		backBill.OpenUpdateBackBill(conn);		
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		
		String sSql = "";
		PreparedStatement getst = null;
		ResultSet getrs = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		//获得借据号、实际还款金额
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel"+
				  " from back_bill bb"+
				  " where bb.billtype='21'"+
				  " and bb.billno=? ";
		getst = conn.prepareStatement(sSql);
		getst.setString(1, BillNo);
		getrs = getst.executeQuery();
		// If no type 21 bill matches, the loan number stays empty and is still used for
		// SetLoanBalance.
		if(getrs.next())
		{
			sPutOutNo = getrs.getString("PutOutNo");
			dActualOverdueCorp = getrs.getDouble("ActualOverdueCorp");
			sTranSchannel = getrs.getString("TranSchannel");
		}
		getrs.close();
		getst.close();
		
		loanBalance.SetLoanBalance(sPutOutNo, conn);		
		
		// The capital check is skipped only for this line ID. Both sides are rounded to 2 places
		// first, so 1000.004 against a balance of 1000.00 compares 1000.00 to 1000.00 and passes.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if (NumberTools.round(dActualOverdueCorp, 2) > NumberTools.round(loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(), 2))
			{
				throw new Exception("借据号"+ sPutOutNo +"提前还款本金大于正常余额，请检查！");
			}			
		}
		
		//更新还款公式
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo,DeductType, conn);
		
		pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
			+ "PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		pstmt.setString(1, BillNo);
		rs = pstmt.executeQuery();
		// A bill is posted only if it is type 21 with BillStatus '0'. Otherwise nothing below runs
		// and the tables are just closed.
		if(rs.next())
		{
			// The serial is the two numbers joined, so "T1" and "B9" give "T1B9".
			String sBillNo = TransNo + BillNo;
			HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
			resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
			resultPara1 = SetInputPara(resultPara1, "BillNo", BillNo);
			resultPara1 = SetInputPara(resultPara1, "SerialNo", sBillNo);
			resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
			// The ledger always sees "S" here; the DeductType argument is used only by
			// DeleteLoanBackStatus above.
			resultPara1 = SetInputPara(resultPara1, "DeductType", "S");
			resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
			resultPara1 = SetInputPara(resultPara1, "STerm", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "Term", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "BillType", rs.getString("BillType"));
			resultPara1=SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));//款项到账日
			resultPara1=SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
			// 设置提前期供位数
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
			resultPara1 = SetInputPara(resultPara1, "AheadNum", loanBalance.getAheadNum());
			
			resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
			resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
			resultPara1 = SetInputPara(resultPara1, "LoanTerm", loanBalance.getLoanTerm());			
			resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
			resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());			
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			
			resultPara1 = SetInputPara(resultPara1, "PayInte", rs.getDouble("PayInte"));
			resultPara1 = SetInputPara(resultPara1, "ActualInte", rs.getDouble("ActualInte"));
			resultPara1 = SetInputPara(resultPara1, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			resultPara1 = SetInputPara(resultPara1, "PayAmount1", rs.getDouble("PayAmount1"));
			resultPara1 = SetInputPara(resultPara1, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			//上送银行
			resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());
			resultPara1 = SetInputPara(resultPara1, "Poundage", rs.getDouble("Poundage"));
			// PeriodAmount1 takes the same value as ActualPayAmount1.
			resultPara1 = SetInputPara(resultPara1, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			resultPara1=SetInputPara(resultPara1, "TranSchannel", sTranSchannel);			
			double ldFinePrePayAmt = 0.0;
			// Which ledger subject supplies the balance depends on TopBusinessType "020" together
			// with this bank code. Any other combination reads 112201001.
			HashMap GetLedger = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				ldFinePrePayAmt = NumberTools.toDouble((Double)GetLedger.get("112205004"));
			else ldFinePrePayAmt = NumberTools.toDouble((Double)GetLedger.get("112201001"));
			//提前还款违约金重分类
			resultPara1 = SetInputPara(resultPara1, "FeeInte", rs.getDouble("ActualPayAmount1") - ldFinePrePayAmt);
			double dAvgFeeAmt = 0.00;
			// getBankCodeNo() and getBusinessType() are dereferenced here, so a null on the loan
			// balance throws. Every other loan passes an AvgFeeAmt of 0.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
				double dblinteFinBal = 0;
				HashMap linteFinBal = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
				// If subject 240101001 is absent from the map, unboxing the null throws.
				dblinteFinBal = NumberTools.toDouble(((Double)linteFinBal.get("240101001")).doubleValue());
				dAvgFeeAmt = dblinteFinBal ;
			}
			resultPara1 = SetInputPara(resultPara1, "AvgFeeAmt", dAvgFeeAmt);
			resultPara1 = SetInputPara(resultPara1, "AvgInte", 0.00);
			// 计算			
			CalcAheadPay caph=new CalcAheadPay();	
			// The entities are filled before LedgerDeal gets them through register, so the ledger
			// postings see the recalculated values.
			caph.CalcBackBill(resultPara1,backBill);
			caph.CalcLoanBackStatus(resultPara1,loanBackStatus);
			caph.CalcPreLoanBalance(resultPara1,loanBalance);
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			//交易处理
			LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("LoanBalance",loanBalance).register("BackBill", backBill));
			// Queued statements are written here. HandLedgerGeneral runs last, after the detail
			// and general ledger batches are written.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			// 插入明细账
			ledgerDetail.executeBatch();
			// 更新总账
			ledgerGeneral.executeBatch();
			String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
		}			
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();		
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}

	/**
	 * 手工录入免罚息结息
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		
		String sPutOutNo = "",sAccDate = "",sBillType="";
		String sBankFlag="";
		double dActualInte = 0.0, dActualOverdueCorp = 0.0,   
		dActualInnerInte = 0.0, dActualOutInte = 0.0,
		dActualInnerInteFine = 0.0, dActualOutInteFine = 0.0, dActualPayAmount=0.0,dConsultFee=0.0;
		
		//TQ4字段
		double dActualConsultFee =0.0,dFreeBankPayCorp=0.0,dFreeBankPayInte=0.0,dFreePayAmount=0.0,dFreePayCorp=0.0,dFreePayInte=0.0;
		int iSTerm = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();	
		LoanBackStatus loanBackStatusSave = new LoanBackStatus();
		// This number is drawn before the bill is read, so it is used up even when no row matches.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		//打开相关表
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);	
		String sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"
				+ "dcActualOutFine,dcPayDate,dcStatus,"
				+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag,actualconsultfee "
				+ " FROM Back_Bill WHERE  BillNo=?  " ;
		PreparedStatement pstmt = conn.prepareStatement(sSql);
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next())
		{
			String sSerialNo = TransNo + sBillNo;
			//TQ4新增字段取值
			dConsultFee = rs.getDouble("FreeConsultAmount");
			sPutOutNo = rs.getString("PutOutNo");
			sBillType = rs.getString("BillType");
			dActualPayAmount = rs.getDouble("ActualpayAmount1");
			dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			dActualInte = rs.getDouble("ActualInte");
			dActualInnerInte = rs.getDouble("ActualInnerInte");
			dActualOutInte = rs.getDouble("ActualOutInte");
			dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			dActualOutInteFine = rs.getDouble("ActualOutInteFine");
			dFreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			dFreeBankPayInte = rs.getDouble("FreeBankPayInte");
			dFreePayAmount = rs.getDouble("FreePayAmount");
			dFreePayCorp = rs.getDouble("FreePayCorp");
			dFreePayInte = rs.getDouble("FreePayInte");
			sBankFlag = rs.getString("bankflag");
			iSTerm = rs.getInt("STerm");
			dActualConsultFee = rs.getDouble("actualconsultfee"); 
			
			HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
			resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
			// A type 15 bill overwrites this with the original BillNo at 264. So type 15 updates
			// the existing bill, while type 21 inserts a new bill under the serial drawn at 197.
			resultPara1 = SetInputPara(resultPara1, "BillNo", sBillNo);
			resultPara1 = SetInputPara(resultPara1, "SerialNo", sSerialNo);
			resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
			resultPara1 = SetInputPara(resultPara1, "DeductType", "S");
			resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
			resultPara1 = SetInputPara(resultPara1, "STerm", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "AheadNum", rs.getInt("AheadNum"));
			// equals is called on BillType, so a null BillType throws. A type 21 bill is recorded
			// as a type 15 bill with its free amounts carried over.
			if(sBillType.equals("21")){//提前还款转换为结息
				// TQ4新增
					resultPara1 = SetInputPara(resultPara1, "BillType", "15");
					resultPara1 = SetInputPara(resultPara1, "FreePayAmount", rs.getDouble("FreePayAmount"));
					resultPara1 = SetInputPara(resultPara1, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					resultPara1 = SetInputPara(resultPara1, "ConsultFee", dConsultFee);
					resultPara1 = SetInputPara(resultPara1, "FreePayCorp", rs.getDouble("FreePayCorp"));
					resultPara1 = SetInputPara(resultPara1, "FreePayInte", rs.getDouble("FreePayInte"));
					resultPara1 = SetInputPara(resultPara1, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					resultPara1 = SetInputPara(resultPara1, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			
			}else if(sBillType.equals("15")){
				
				LoanBackStatus loanBack = new LoanBackStatus();
				GetLedgerDetailList ledgerValue = new GetLedgerDetailList();	
				loanBack = ledgerValue.getStemLoanBackList(sPutOutNo, iSTerm, conn);
				// A type 15 bill is posted with DeductType "B" against the original bill, and its
				// free amounts are zeroed.
				resultPara1 = SetInputPara(resultPara1, "DeductType", "B");
				resultPara1 = SetInputPara(resultPara1, "BillNo", BillNo);	
				resultPara1 = SetInputPara(resultPara1, "FreePayAmount", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeConsultAmount", 0);			
				resultPara1 = SetInputPara(resultPara1, "FreePayCorp", 0);
				resultPara1 = SetInputPara(resultPara1, "FreePayInte", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeBankPayCorp", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeBankPayInte", 0);
				resultPara1 = SetInputPara(resultPara1, "ConsultFee", dConsultFee);
				// Only bank flags "CL" and "TQ" set actual amounts. "CL" uses the bill's actual
				// fields; "TQ" builds them from the free fields. Any other flag sets none.
				if("CL".equals(sBankFlag)){
					//判断还款方式本金、利息总额及部分比例
					if(loanBack.getOrgPayAmount()>0.00 && loanBack.getPayAmount1() >0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dActualPayAmount);
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount", dActualPayAmount);
					}else if(loanBack.getPayAmount1() == 0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount", dActualPayAmount);
					}else{
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dActualPayAmount);
					}
					resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", dActualOverdueCorp);
					resultPara1 = SetInputPara(resultPara1, "ActualInte", dActualInte);
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInte", dActualInnerInte);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInte", dActualOutInte);

					resultPara1 = SetInputPara(resultPara1, "ActualInnerInteFine", dActualInnerInteFine);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInteFine", dActualOutInteFine);
				}else if("TQ".equals(sBankFlag)){
					if(loanBack.getPayAmount1()==0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount",dFreePayAmount);
					}else{
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dFreePayAmount);
					}
					// The bank part and the own part are added. For example, 30.00 + 70.00 gives
					// an ActualOverdueCorp of 100.00.
					resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", dFreeBankPayCorp+dFreePayCorp);
					resultPara1 = SetInputPara(resultPara1, "ActualInte", dFreePayInte+dFreeBankPayInte);
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInte", dActualInnerInte);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInte", dActualOutInte);
	
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInteFine", dActualInnerInteFine);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInteFine", dActualOutInteFine);
				}
			}
			//不管是冲正的结息还是TQ4的提前还款，都需要计算咨询费
			if(dActualConsultFee>0.00){
				resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount",dActualConsultFee);
			}
			resultPara1=SetInputPara(resultPara1, "TranSchannel", rs.getString("Transchannel"));
			resultPara1=SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));
			resultPara1=SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(resultPara1,"PutOutNo"), conn);		
			
			resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
			resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
			resultPara1 = SetInputPara(resultPara1, "LoanTerm", loanBalance.getLoanTerm());			
			resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
			resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());			
			resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());						
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			// 计算			
			CalcAheadPay caph=new CalcAheadPay();			
			// Only BillType "21" takes the insert path. Type 15 and any other type run the
			// CalcLoanPay update path, although types other than 21 and 15 got none of the free or
			// actual amount fields above.
			if("21".equals(sBillType)){
				caph.CalcBackBill(resultPara1,backBill);		
				backBill.InsertBackBill();
			}
			else{
				backBill.OpenUpdateBackBill(conn);	
				loanBackStatus.OpenUpdateSql(conn);
				loanBackStatus.OpenInsertLoanBackStatus(conn);
				loanBalance.OpenUpdateLoanBalance(conn);	
				CalcLoanPay calclp=new CalcLoanPay();
				calclp.CalcBackBill(resultPara1,backBill);
				
				calclp.CalcLoanBackStatus(resultPara1,loanBackStatus);
				
				// This batch runs before the calls below that are handed conn, so those calls come
				// after these status updates are written.
				loanBackStatus.UpdateSql();	
				loanBackStatus.executeBatch();
				// Kept before CalcLoanBalanceLoanStatus runs. A loan that was in status "20" gets
				// that status back, whatever the calculation set.
				String sLoanStatus = loanBalance.getLoanStatus();
				calclp.CalcLoanBalanceLoanStatus(resultPara1,loanBalance,conn);
				if("20".equals(sLoanStatus)){//20产生的免罚息结息
					loanBalance.setLoanStatus(sLoanStatus);
				}
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				//逾期状态更新
				loanBackStatusSave.OpenUpdateLoanBackStatusPayOffFlag(conn);
				calclp.CalcUpdateLoanBackStatus(resultPara1,loanBackStatusSave,loanBalance,conn);
				loanBackStatusSave.UpdateLoanBackStatusPayOffFlag();
				loanBackStatusSave.executeBatch();
			}
			//交易控制
			LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("BackBill", backBill).register("LoanBalance", loanBalance));
			// Bill, ledger detail and ledger general are written before loan balance and status.
			// HandLedgerGeneral follows all of them.
			backBill.executeBatch();
			// 插入明细账
			ledgerDetail.executeBatch();
			// 更新总账
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			loanBackStatus.executeBatch();
			
			String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
		}			
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		loanBackStatusSave.close();
		loanBackStatus.close();
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}
	/**
	 * 手工录入合二为1交易
	 * @throws Exception
	 */
	public void IRRHandPayConFee(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		
		String sPutOutNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		//打开相关表
		backBill.OpenInsertBackBill(conn);		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//不需要维护状态表
		String sSql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,"
				+"transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement pstmt = conn.prepareStatement(sSql);
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next())
		{
			// A new bill number is drawn only when the source bill was found. The original bill is
			// left unchanged and a new one is inserted at 431.
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sBillNo1 = TransNo + sBillNo;


				HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
				resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
				resultPara1 = SetInputPara(resultPara1, "BillNo", sBillNo);
				resultPara1 = SetInputPara(resultPara1, "SerialNo", sBillNo1);
				resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
				// DeductType is always "B" here, whatever argument was passed.
				resultPara1 = SetInputPara(resultPara1, "DeductType", "B");
				resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
				resultPara1 = SetInputPara(resultPara1, "BillType", rs.getString("BillType"));	
				resultPara1 = SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));
				resultPara1 = SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
				loanBalance.SetLoanBalance(getStringInputPara(resultPara1,"PutOutNo"), conn);
				resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
				resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
				resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
				resultPara1 = SetInputPara(resultPara1, "DisDate", loanBalance.getDisDate());
				resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());	
				resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());	
				resultPara1 = SetInputPara(resultPara1, "CustomerType", loanBalance.getCustomerType());
				resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
				resultPara1 = SetInputPara(resultPara1, "ConsultFee", rs.getDouble("ConsultFee"));
				resultPara1 = SetInputPara(resultPara1, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
				resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
				resultPara1=SetInputPara(resultPara1, "TranSchannel", rs.getString("transchannel"));
			
				// 计算			
				CalcLoanPay clp=new CalcLoanPay();		
				clp.CalcBackBill(resultPara1,backBill);
				backBill.InsertBackBill();
				loanBalance.UpdateLoanBalance();
				//交易控制
				LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.executeBatch();
				// 插入明细账
				ledgerDetail.executeBatch();
				// 更新总账
				ledgerGeneral.executeBatch();
				String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
			}
			
	
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}
	
	
}
