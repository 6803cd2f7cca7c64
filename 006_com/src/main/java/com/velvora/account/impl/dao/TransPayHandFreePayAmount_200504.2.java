package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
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
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Handles manual posting of a single repayment bill, and settlement of a loan, both in one flow
 * that queues and then posts the ledger entries.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl{

	//单笔还款BackBill入帐总过程：在手工入账时执行
	@SuppressWarnings("unchecked")
	public void HandPayAcc(String TransNo,String BillNo,String SUpPayMode,Connection conn) throws Exception
	{
		// Posts one bill: recalculates the bill, the period status and the loan balance, then
		// writes the ledger entries. Nothing is committed here; the caller's connection decides.
		String sAccNo="";
		
		LedgerDetail myLedgerDetail=new LedgerDetail();
		LedgerGeneral myLedgerGeneral=new LedgerGeneral();
		LoanBalance myLoanBalance=new LoanBalance();
		BackBill bill=new BackBill();
		LoanBackStatus myLoanBackStatus=new LoanBackStatus();
		
		// Every writer must be opened on conn before its Update or Insert calls queue statements.
		bill.OpenUpdateBackBill(conn);
		myLoanBackStatus.OpenUpdateSql(conn);
		myLoanBackStatus.OpenInsertLoanBackStatus(conn);
		myLoanBalance.OpenUpdateLoanBalance(conn);
		myLedgerDetail.OpenInsertLedgerDetail(conn);
		myLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
	
		PreparedStatement p = conn.prepareStatement(sSql);
		p.setString(1,BillNo);

		ResultSet rs = p.executeQuery();

		// Only an unposted bill (BillStatus 0) is handled. When none matches, nothing is posted
		// and the method only closes its statements.
		if (rs.next()){       //beg   if

			// A true result from check aborts before anything is queued or written, so a bill that
			// looks already posted is never posted twice.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				
			// Example: TransNo "2701" and BillNo "B001" give "2701B001".
			String sSerialNo= TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
	
			//设置表累入参
			myLoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);

			//基础数据
			HashMap<String, AttributeField> LoanInputPara = SetInputPara(inputPara, "Currency", myLoanBalance.getCurrency());
			LoanInputPara = SetInputPara(LoanInputPara, "OrgID", myLoanBalance.getOrgID());
			LoanInputPara = SetInputPara(LoanInputPara, "LoanTerm", myLoanBalance.getLoanTerm());
			LoanInputPara = SetInputPara(LoanInputPara, "BusinessType", myLoanBalance.getBusinessType());
			LoanInputPara = SetInputPara(LoanInputPara, "GracePeriod", myLoanBalance.getGracePeriod());
			LoanInputPara = SetInputPara(LoanInputPara, "CustomerType", myLoanBalance.getCustomerType());
			LoanInputPara = SetInputPara(LoanInputPara, "BankCodeNo", myLoanBalance.getBankCodeNo());
			
			LoanInputPara = SetInputPara(LoanInputPara, "PayInte", rs.getDouble("PayInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInte", rs.getDouble("ActualInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));//逾期金额
			LoanInputPara = SetInputPara(LoanInputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));//应收罚息
			LoanInputPara = SetInputPara(LoanInputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));//应收复利
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));//实收罚息
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//实收复利
			LoanInputPara = SetInputPara(LoanInputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));//实扣转暂收款项
			LoanInputPara = SetInputPara(LoanInputPara, "PayAmount1", rs.getDouble("PayAmount1"));//转暂收款项
			LoanInputPara = SetInputPara(LoanInputPara, "PayMoney", rs.getDouble("PayMoney"));//应扣款总额
			LoanInputPara = SetInputPara(LoanInputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
		
			//挂账处理
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayInte", rs.getDouble("dcPayInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualInte", rs.getDouble("dcActualInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayDate", rs.getString("dcPayDate"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcStatus", rs.getString("dcStatus"));
			LoanInputPara = SetInputPara(LoanInputPara, "TopBusinessType", myLoanBalance.getTopBusinessType());
			LoanInputPara = SetInputPara(LoanInputPara, "TranSchannel", rs.getString("transchannel"));
				//业务产品特定项
			if(TransNo.equals("2701"))
			{
				//准备还款基数
				PreparedStatement p1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				p1.setString(1,myLoanBalance.getPutOutNo());
				ResultSet rs1 = p1.executeQuery();
				double payMoney = 0.0;
				if(rs1.next())
					payMoney = rs1.getDouble("paySum");
				rs1.close();
				LoanInputPara = SetInputPara(LoanInputPara, "PaySum", payMoney);
			}
				
			//业务计算
			CalcLoanPay myCalcLoanPay = new CalcLoanPay();
			myCalcLoanPay.CalcBackBill(LoanInputPara,bill);
			myCalcLoanPay.CalcLoanBackStatus(LoanInputPara,myLoanBackStatus);
			// The status batch runs before CalcLoanBalanceLoanStatus, which gets the same
			// connection, so the status rows are already written when the balance status is worked
			// out.
			myLoanBackStatus.UpdateSql();
			myLoanBackStatus.executeBatch();
			myCalcLoanPay.CalcLoanBalanceLoanStatus(LoanInputPara,myLoanBalance,conn);

			//帐户数据更新
			bill.UpdateBackBill();
			myLoanBalance.UpdateLoanBalance();	

			//记账
			LedgerDeal(myLedgerDetail,myLedgerGeneral,LoanInputPara,register("LoanBalance",myLoanBalance).register("BackBill",bill));
					
			bill.executeBatch();
			myLoanBalance.executeBatch();
			myLedgerDetail.executeBatch();
			myLedgerGeneral.executeBatch();
			
			// The rebate update runs only for 2401 and 2001, after the ledger batches.
			if( TransNo.equals("2401")||TransNo.equals("2001"))
			{
				//更新返费
				new CalcLoanPay2().LoanBackStatus(LoanInputPara, conn);
			}
			
			//更新统计表数据与帐上额一致
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(LoanInputPara, "PutOutNo"), conn);		

		} //end   if

		
			
		bill.close();
		myLoanBackStatus.close();
		myLoanBalance.close();
		myLedgerDetail.close();
		myLedgerGeneral.close();
		
		//关闭预编译语句
		if(rs != null) rs.close();
		if(p != null) p.close();
	}

	//结清：生成还款单据并记账
	public void AutoPayOff(String TransNo,String SerialNo,String PutOutNo,String PayOffDate,Connection conn) throws Exception
	{
		// Builds a settlement bill (type 08) for the loan, prorates fees up to the settlement
		// date, stores the fees due in business_putout, and posts the entries.
		LedgerDetail myLedgerDetail=new LedgerDetail();
		LedgerGeneral myLedgerGeneral=new LedgerGeneral();
		LoanBalance myLoanBalance=new LoanBalance();
		BackBill myBackBill=new BackBill();
		myLoanBalance.OpenUpdateLoanBalance(conn);
		myLedgerDetail.OpenInsertLedgerDetail(conn);
		myLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		myBackBill.OpenInsertBackBill(conn);
		
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		String aPayOffDate = PayOffDate;
		String sSql="";
		PreparedStatement psmt = null;
		ResultSet rs=null;
		//提取到账日期(计息日)
		String relativeLoanDate="";
		sSql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		rs = psmt.executeQuery();
		while(rs.next())
		{
			relativeLoanDate=rs.getString("occurdate");
		}
		rs.close();psmt.close();
		// 到账后下一天才计息
		relativeLoanDate = DateTools.getRelativeDate(relativeLoanDate, "D", 1);
		
		//提取最早未结清的应还款日
		String relativePayDate="";
		// The earliest unpaid due date on or before the settlement date. When there is none, the
		// fallback makes iDifference 0.
		sSql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		psmt = null;
		rs=null;
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		rs = psmt.executeQuery();
		while(rs.next())
		{
			relativePayDate=DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();psmt.close();
		if(relativePayDate == "") relativePayDate = PayOffDate;
		
		// 应还款日至结清日的相差天数
		int iDifference=DateTools.getDays(relativePayDate, PayOffDate);
		myLoanBalance.SetLoanBalance(PutOutNo, conn);
		// 相差天数超过不计息天数时，以到账次日作为结清日
		if(iDifference > new GetLedgerDetailList().getNotCalInte(myLoanBalance.getBankCodeNo(), conn)){
			PayOffDate=relativeLoanDate;
		}
		
		//取下一期的费用数据
		sSql="select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		psmt.setString(3, PutOutNo);
		rs = psmt.executeQuery();
		int iTerm=0;
		int iAheadNum=0;
		double feeDeferredValue=0.0D;
		double feeInte=0.0D;
		double conFeeRemain=0.0D;
		double deferFeeBalance=0.0D;
		double feeCorp=0.0D;
		double payInteFine=0.0D;
		double holdBalance=0.0D;
		String lastPayDate="";
		String sTemp="";
		String nextPayDate="";
		if(rs.next())
		{
			rs.getInt("putoutday");
			feeDeferredValue=rs.getDouble("feedeferredvalue");
			feeInte=rs.getDouble("feeinte");
			feeCorp=rs.getDouble("FeeCorp");
			nextPayDate=rs.getString("paydate");
		}
		rs.close();psmt.close();
		// Fees for the next period are dropped only when that period falls due on the settlement
		// date and iDifference is exactly 80.
		if(nextPayDate.equals(PayOffDate) && iDifference == 80)
		{
			feeDeferredValue=0.0D;
			feeInte=0.0D;
			feeCorp=0.0D;
		}
		
		//取上一期的还款日及剩余费用
		sSql="select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		psmt.setString(3, PutOutNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			lastPayDate=rs.getString("paydate");
			conFeeRemain=rs.getDouble("confeeremain");
		}
		rs.close();psmt.close();
		
		double payOutFine=0.0D;
		double overDueBalance=0.0D;
		double payInnerInte=0.0D;
		double tolAmt=0.0D;
		double payAmt=0.0D;
		double corpFeeBalance=0.0D;
		double limitSum=0.0D;
		double daiCorpInte=0.0D;
		double CorpInte=0.0D;
		//取放款表中的余额数据
		sSql="select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, SerialNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			overDueBalance=rs.getDouble("OverDueBalance");
			payInnerInte=rs.getDouble("PayInnerInte");
			holdBalance=rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			tolAmt=rs.getDouble("TolAMT");
			limitSum=rs.getDouble("Limitsum");
			payOutFine=rs.getDouble("PayOutFine");
			payInteFine=rs.getDouble("PayInteFine");
		}
		rs.close();psmt.close();
		
		double leftFeeCorp=0.0D;
		double leftFeeInte=0.0D;
		double payOutAmt=0.0D;
		//截至结清日未收的费用本金及费用利息
		sSql="select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PayOffDate);
		psmt.setString(2, PutOutNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			leftFeeCorp=rs.getDouble("corp");
			leftFeeInte=rs.getDouble("Inte");
		}
		rs.close();psmt.close();
		
		// Fees are prorated over a 30-day month from the last due date. For example, feeInte 90.00
		// with iDays 10 gives 90/30*10 = 30.00. If no earlier period exists, lastPayDate stays "".
		int iDays=DateTools.getDays(lastPayDate, PayOffDate);
		// STerm and AheadNum are never set from the queries and stay 0.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = TransNo + sBillNo;
		inputPara = SetInputPara(inputPara, "TransNo", TransNo);
		inputPara = SetInputPara(inputPara, "BillNo", sBillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
		inputPara = SetInputPara(inputPara, "AccDate", aPayOffDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
		inputPara = SetInputPara(inputPara, "STerm", iTerm);
		inputPara = SetInputPara(inputPara, "AheadNum", iAheadNum);
		inputPara = SetInputPara(inputPara, "BillType", "08");
		inputPara = SetInputPara(inputPara, "PayDate", lastPayDate);
		// SendDate is the requested date plus characters 11 to 18 of the current timestamp.
		inputPara = SetInputPara(inputPara, "SendDate", aPayOffDate+" "+StringFunction.getTodayNow().substring(11,19));
		inputPara = SetInputPara(inputPara, "Currency", myLoanBalance.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID", myLoanBalance.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm", myLoanBalance.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType", myLoanBalance.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod", myLoanBalance.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType", myLoanBalance.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo", myLoanBalance.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType", myLoanBalance.getTopBusinessType());
		inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feeDeferredValue/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeInte/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(conFeeRemain, 2));
		
		//取总账科目余额
		HashMap ledgerBalance = LedgerGeneral.getBalance(myLoanBalance.getPutOutNo(), conn);
		// When the loan has no ledger balances, deferFeeBalance and corpFeeBalance stay 0.
		if(ledgerBalance.size() > 0)
		{
			deferFeeBalance=NumberTools.toDouble(((Double)ledgerBalance.get("240101002")).doubleValue());
			corpFeeBalance=NumberTools.toDouble(((Double)ledgerBalance.get("112201009")).doubleValue());
		}
		
		//截至结清日未还的本息
		sSql="select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, aPayOffDate);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			CorpInte=rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		psmt.close();rs.close();
		
		// For TransModle 3 and 4, CorpInte is replaced by the suspense sums over all periods of
		// the loan, with no date limit.
		if("3".equals(myLoanBalance.getTransModle()) || "4".equals(myLoanBalance.getTransModle()))
		{
			//挂账未还的本息及罚息
			sSql="select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			psmt = conn.prepareStatement(sSql);
			psmt.setString(1, PutOutNo);
			rs = psmt.executeQuery();
			if(rs.next())
			{
				CorpInte=rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				payOutAmt=rs.getDouble("PayOutAmt");
			}
			psmt.close();rs.close();
		}
		// Only TransModle 2, 3 and 4 carry daiCorpInte. For any other mode it stays 0.
		if("2".equals(myLoanBalance.getTransModle()) || "3".equals(myLoanBalance.getTransModle()) || "4".equals(myLoanBalance.getTransModle()))
		{
			daiCorpInte=CorpInte;
		}
		
		inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferFeeBalance-feeDeferredValue/30.0*iDays, 2));
		// payAmt is nonzero only for TransModle 1. For every other mode PayDaiAmt and PayAmt are
		// 0.
		if("1".equals(myLoanBalance.getTransModle()))
		{
			payAmt=tolAmt;
		}
		inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(payAmt, 2));
		inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(payAmt, 2));
		inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(corpFeeBalance-leftFeeCorp-feeCorp/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(deferFeeBalance-feeDeferredValue/30.0*iDays, 2));
		// The gap between the interest receivable and the held balance. It is added into the
		// amounts for the modes that are not 3 or 4.
		double innerInteGap=payInnerInte-holdBalance;
		inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(corpFeeBalance-leftFeeCorp-feeCorp/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(daiCorpInte, 2));
		// Modes 3 and 4 build both totals from the overdue balance and the suspense fines. All
		// other modes start from limitSum.
		if(!"3".equals(myLoanBalance.getTransModle()) && !"4".equals(myLoanBalance.getTransModle()))
		{
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(limitSum+innerInteGap+daiCorpInte+payOutFine+payInteFine, 2));
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(limitSum+innerInteGap+payOutFine+payInteFine, 2));
		}
		else
		{
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", overDueBalance+payInnerInte+payOutAmt+payOutFine+payInteFine);
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(overDueBalance+payInnerInte+payOutAmt+payOutFine+payInteFine-daiCorpInte, 2));
		}
		// The terms limitSum+innerInteGap+daiCorpInte cancel out. This leaves corpFeeBalance -
		// feeCorp/30*iDays - deferFeeBalance - feeDeferredValue/30*iDays.
		inputPara = SetInputPara(inputPara, "PayLossAmt", limitSum+innerInteGap+corpFeeBalance-feeCorp/30.0*iDays+daiCorpInte-deferFeeBalance-feeDeferredValue/30.0*iDays-(limitSum+innerInteGap+daiCorpInte));
		
		//更新放款表中的应收费用
		sSql="UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		psmt = conn.prepareStatement(sSql);
		psmt.setDouble(1, leftFeeInte+feeInte/30.0*iDays);
		psmt.setDouble(2, leftFeeCorp+feeCorp/30.0*iDays);
		psmt.setString(3, SerialNo);
		psmt.executeUpdate();
		psmt.close();
		
		//业务计算
		new CalcAheadPay().CalcBackBill(inputPara, myBackBill);
		myBackBill.InsertBackBill();
		//记账
		LedgerDeal(myLedgerDetail,myLedgerGeneral,inputPara,register("LoanBalance",myLoanBalance).register("BackBill",myBackBill));
		
		// The ledger batches execute before the bill insert batch. No loan balance update is
		// queued here, so that writer is only closed.
		myLedgerDetail.executeBatch();
		myLedgerGeneral.executeBatch();
		myBackBill.executeBatch();
		myLoanBalance.close();
		myLedgerDetail.close();
		myLedgerGeneral.close();
		myBackBill.close();
	}
}
