/*
 * Posts partial early repayments of transferred loans to the schedule, balance and ledger tables,
 * either for one loan on request or in batches read from Ahead_Deduct_Data or GJJ_CTOB rows for an
 * accounting date. Each path loads a LoanBalance, fills one parameter map per repayment, and hands
 * the map to CalcAheadPay to build the BackBill, LoanBackStatus and LoanBalance rows. The same map
 * then drives LedgerDeal for the double-entry postings. Statements are opened first, rows are
 * queued on them, and the batches are executed before closing. The single-loan methods never
 * commit, while the batch methods commit after every processed row and roll back on failure.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AheadDeductData;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SecondDeductControl;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Map helpers such as SetInputPara, getDoubleInputPara, LedgerDeal and register are not declared
 * here and come from TransProvider.
 */
public class TransferLoanPayAheadSecond extends TransProvider
{
	/**
	 * When non-empty, replaces the deduction account loaded from the loan balance, in the two
	 * single-loan methods only.
	 */
	public String sDeductAccNo = null;
	/**
	 * Read only when sAccountFlag is "2": it then overrides the bank flag mapped from the loan
	 * balance.
	 */
	public String sBankFlag = null;
	public String sAccountFlag = null;
	/**
	 * Set by HandAheadPayAccDQ and returned from it; the other methods leave it unchanged.
	 */
	public double TransAmt = 0.0d;
	
	/**
     * 提前部分还款，返回交易金额
     * @param transNo 交易渠道号
     * @param putOutNo 借据号
     * @param changeSerialNo 流程申请流水号
     * @param billNo 票号 SerialNo跟传入的TransNo与BillNo的合并
     * @param as400No as400流水号
     * @param payOverdueCorp 提前还款金额:本金
     * @param payInte 提前还款金额：利息
     * @param poundage 手续费
     * @param term 期数
     * @param returnChannel 返回渠道
     * @param accountFlag 账户标志
     * @param accDate 账务日期
     * @throws Exception
     */
    public double HandAheadPayAccDQ(String transNo,String putOutNo, String changeSerialNo,String billNo ,String as400No,
    		double payOverdueCorp,      
    		double payInte,     
    		double poundage,    
    		int term,           
    		String returnChannel, 
    		String accountFlag,
    		String accDate,
    		Connection conn) throws Exception
	{
    	// Both checks run before anything is read or written, so an exception from either one
    	// aborts the repayment with no rows queued.
    	SecondDeductControl.controlByPutoutNo(putOutNo, conn);
    	SecondDeductControl.controlBatch(conn);
    	
		String serialNo = "";
		double YJ = 0.0d;//部分还款的罚金
		double InteBase =  0.0d;//未还利息基数
		LedgerDetail ld = new LedgerDetail();
	    LedgerGeneral lg = new LedgerGeneral();
	    LoanBalance lb = new LoanBalance();
	    BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		//查询某笔贷款的贷款余额表
		lb.SetLoanBalance(putOutNo,conn);

		// Only the normal balance limits the principal; a principal equal to that balance is
		// accepted.
		if(payOverdueCorp>lb.getNormalBalance()){
			throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
		}
		// An empty or null override keeps the account that SetLoanBalance loaded.
		if(sDeductAccNo!=null && !"".equals(sDeductAccNo)){
			lb.setDeDuctAccNo(sDeductAccNo);
		}
		//判断是否逾期
		String LoanStatus = lb.getLoanStatus();
		// For status "0" the paid interest is capped at the period interest and any shortfall is
		// carried as InteBase. For example, with a period interest of 45, paying 30 leaves
		// InteBase 15, and paying 60 is cut to 45 with InteBase 0. Other statuses leave InteBase
		// at 0.
		if("0".equals(LoanStatus)){//0:正常 1:逾期
			if(payInte>=lb.getPeriodInte()){
				payInte = lb.getPeriodInte();
				InteBase =  0.0d;
			}else{
				InteBase = lb.getPeriodInte() - payInte;
			}
		}
		// For status "1" the caller's interest is discarded and recomputed from the normal balance
		// up to accDate, rounded to 2 places. Any status other than "0" or "1" keeps the caller's
		// value unchanged.
		if("1".equals(LoanStatus)){
			payInte = NumberTools.round(CalInterest.getInterest(lb, "0", lb.getNormalBalance(),accDate),2);
		}
		//提前还款时候关联
		PreparedStatement selectLoanChangeState = conn.prepareStatement("insert into loan_Change(ObjectNo,ObjectType,ChangeType,ChangeSerialNo,ChangeDate,Status,OldValue,NewValue,ColName)  values(?,'LoanBalance','030',?,?,?,'',?,'ALLMONTH')");
		PreparedStatement updateLoanChangeState = conn.prepareStatement("Update loan_Change set Status='2' where ChangeSerialNo = ?");
		//预约还款
		bb.OpenInsertBackBill(conn);//预约批量插入(账户付款)
		lbs.OpenInsertLoanBackStatus(conn);//预约批量插入(账户付款)
		lbs.OpenDeleteLoanBackStatus(conn);//预约批量删除
		// Must follow OpenDeleteLoanBackStatus, because it uses the delete statement that call
		// prepares.
		lbs.DeleteLoanBackStatus(putOutNo,accDate,conn);//预约提前还款时，需删除之前的预约还款流水
		lb.OpenUpdateLoanBalanceTrans(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		// The serial number is the plain concatenation of the channel number and the bill number,
		// so "T1" and "B9" give "T1B9".
		serialNo = transNo + billNo;
		HashMap<String,AttributeField> inputPara=new HashMap<String,AttributeField>();
		inputPara = SetInputPara(inputPara, "BillKind", this.getBillKind(putOutNo, changeSerialNo, conn));
		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", billNo);
		inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
		inputPara = SetInputPara(inputPara, "AS400No", as400No);
		inputPara = SetInputPara(inputPara, "ChangeSerialno", changeSerialNo);
		inputPara = SetInputPara(inputPara, "BillType", "21");
		inputPara = SetInputPara(inputPara, "ReturnChannel",returnChannel, false);
		inputPara = SetInputPara(inputPara, "AccountFlag", accountFlag, false);
		inputPara = SetInputPara(inputPara, "AccDate", accDate);
		inputPara = SetInputPara(inputPara, "Term", term);
		inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
		inputPara = SetInputPara(inputPara, "STerm", lb.getSTerm());
		// The prepayment counter is raised on the loaded balance itself, so the map and lb carry
		// the same new count.
		lb.setAheadNum(lb.getAheadNum()+1);
	 	inputPara = SetInputPara(inputPara, "AheadNum", lb.getAheadNum());
	 	inputPara = SetInputPara(inputPara, "PayDate", lb.getNextPayDate());
	 	inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
	 	inputPara = SetInputPara(inputPara, "DeductAccNo", lb.getDeDuctAccNo());
	 	inputPara = SetInputPara(inputPara, "DeductAccNo1", lb.getDeDuctAccNo1());
	 	inputPara = SetInputPara(inputPara, "DeductAccNo2", lb.getDeDuctAccNo2());
	 	inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
	 	inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
	 	inputPara = SetInputPara(inputPara, "DisDate", lb.getDisDate());
	 	inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
	 	inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
		inputPara = SetInputPara(inputPara, "PayOverdueCorp",payOverdueCorp);
	 	inputPara = SetInputPara(inputPara, "PayInte", payInte);
	 	inputPara = SetInputPara(inputPara, "ActualOverdueCorp", payOverdueCorp);
	 	inputPara = SetInputPara(inputPara, "ActualInte", payInte);
	 	inputPara = SetInputPara(inputPara, "YJ", YJ);//部分还款的罚金
	 	inputPara = SetInputPara(inputPara, "InteBase", InteBase);
	 	inputPara = SetInputPara(inputPara, "Poundage", poundage);
	 	// Passes the total outstanding principal, normal plus overdue, for instance 800 + 200 =
	 	// 1000.
	 	inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
	 	inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
	 	//判断是否未旅行业务类型
	 	if("1140100".equals(lb.getBusinessType())){//旅行贷
	 		// The XYDFee value put here may be replaced further down, after the schedule rows are
	 		// built, for loans whose number starts with "QY".
	 		inputPara = SetInputPara(inputPara, "XYDFee", lb.getXYDFee());
	 	}else{
	 		inputPara = SetInputPara(inputPara, "XYDFee", 0);
	 	}
	 	// Loans of any other BusinessKind get the fixed subtype "100000" instead of their own.
	 	if("SWPM".equals(lb.getBusinessKind())){//个贷
	 		inputPara = SetInputPara(inputPara, "BusinessSubType", lb.getBusinessSubType());
	 	}else{
	 		inputPara = SetInputPara(inputPara, "BusinessSubType", "100000");
	 	}
	 	inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
	 	// If the loan's flag is neither "PAB" nor "SDB", no BankFlag entry is set here.
	 	if("PAB".equals(lb.getBankFlag())){//判断顺序
	 		inputPara = SetInputPara(inputPara, "BankFlag", "0");
	 	}else if("SDB".equals(lb.getBankFlag())){
	 		inputPara = SetInputPara(inputPara, "BankFlag", "1");
	 	}
	 	
	 	// With account flag "2", an empty or null sBankFlag, or "PAB", gives "0", and "SDB" gives
	 	// "1". Any other value leaves whatever the loan's flag set above.
	 	if("2".equals(this.sAccountFlag)){
	 		String BankFlag = this.sBankFlag;
		 	if("".equals(BankFlag) || BankFlag == null){
		 		inputPara = SetInputPara(inputPara, "BankFlag", "0");
		 	}else{
		 		if ("PAB".equals(BankFlag)) {
		 			inputPara = SetInputPara(inputPara, "BankFlag", "0");
		 		}else if(BankFlag.equals("SDB")){//判断顺序
		 			inputPara = SetInputPara(inputPara, "BankFlag", "1");
		 		}
		 	}
		}
		// The bank's share of interest is min(paid interest, outstanding transfer interest), or 0
		// when nothing is outstanding. For example, with transfer interest due 80 and paid 50,
		// PayBankInte is 30; paying 45 yields 30, and paying 20 yields 20.
		double PayBankInte = lb.getTransferPayLoanInte()-lb.getTransferActualLoanInte();//银行应还
	 	double ActualBankInte = payInte;//当期应还利息
	 	if(PayBankInte>0)
	 	{
	 		if(ActualBankInte-PayBankInte>0)//判断当期应还利息-银行利息大于0
	 		{
	 			ActualBankInte = PayBankInte;
	 		}
	 	}
	 	else
	 	{
	 		ActualBankInte = 0.00d;
	 	}
	 	inputPara = SetInputPara(inputPara, "PayBankInte", PayBankInte);
	 	inputPara = SetInputPara(inputPara, "ActualBankInte", ActualBankInte);
	 	
	 	inputPara = SetInputPara(inputPara, "HasPay", "1");
	 	
	 	// Summed from the map before the later overdue and fee adjustments, so the returned amount
	 	// still includes ActualInte and excludes XYDFee. For example, 1000 + 45 + 5 − 30 gives
	 	// 1020.00.
	 	TransAmt =NumberTools.round(getDoubleInputPara(inputPara, "ActualOverdueCorp")+getDoubleInputPara(inputPara, "ActualInte")+getDoubleInputPara(inputPara, "Poundage")-getDoubleInputPara(inputPara, "ActualBankInte"),2);
		CalcAheadPay cap= new CalcAheadPay();
		// The order matters: the schedule, status and balance values are derived from the map as
		// it stands now, before the interest and fee entries are changed for the ledger.
		cap.CalcBackBill(inputPara,bb);
		cap.CalcLoanBackStatus(inputPara,lbs);//部分提前还款只更新剩余应还的资金数
		cap.CalcLoanBalance(inputPara,lb);
		cap.CalcLoanChange(inputPara,lb,selectLoanChangeState,updateLoanChangeState);
		bb.InsertBackBill();
		// Read after CalcLoanBalance has worked on lb, so the residual amount stored on the status
		// row follows the balance as computed there.
		lbs.setResidualAmount(lb.getNormalBalance());
		lbs.InsertLoanBackStatus();
		lb.UpdateLoanBalanceTrans();
		//部分提前还款时如果逾期则 实收利息为罚息；否则 待收利息为本期利息
		if(!"0".equals(LoanStatus)){
			inputPara = SetInputPara(inputPara, "ActualInte",0);
			inputPara = SetInputPara(inputPara, "YJ",payInte+YJ);
		}
		//手续费
		if("1140100".equals(lb.getBusinessType()) && lb.getPutOutNo().startsWith("QY")){//判断是否未旅行业务类型
			inputPara = SetInputPara(inputPara, "XYDFee",0);
			inputPara = SetInputPara(inputPara, "Poundage",poundage+lb.getXYDFee());
		}
		/** ************************************借贷平衡登帐******************************************** */
		LedgerDeal(ld, lg, inputPara, register("LoanBalance", lb).register("BackBill", bb));
		
		// The batches run in this order, loan changes first and ledger last. Nothing is committed
		// here: the transaction on conn is left to the caller.
		selectLoanChangeState.executeBatch();
		updateLoanChangeState.executeBatch();
		bb.executeBatch();
		lbs.executeBatch();
		lb.executeBatchTrans();
		ld.executeBatch();
		lg.executeBatch();
		// Runs after the ledger batches have executed, so it works on the rows just written for
		// this loan.
		new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
		bb.close();
		lbs.close();
		lb.closeTrans();
		ld.close();
		lg.close();
		selectLoanChangeState.close();
		updateLoanChangeState.close();
		return TransAmt;
	}
	/**
     * 预约部分还款
     * @param transNo 交易渠道号
     * @param putOutNo 借据号
     * @param changeSerialNo 流程申请流水号
     * @param billNo 票号 SerialNo跟传入的TransNo与BillNo的合并
     * @param as400No as400流水号
     * @param payOverdueCorp 提前还款金额:本金
     * @param payInte 提前还款金额：利息
     * @param poundage 手续费
     * @param term 期数
     * @param returnChannel 返回渠道
     * @param accDate 账务日期
     * @throws Exception
     */
	public void HandAheadPayAcc(String transNo,String putOutNo, String changeSerialNo,String billNo ,String as400No,
    		double payOverdueCorp,      
    		double payInte,     
    		double poundage,    
    		int term,           
    		String returnChannel,
    		String accDate,
    		Connection conn) throws Exception
	{
		// Convenience overload that fixes the account flag to "0".
		this.HandAheadPayAcc(transNo, putOutNo, changeSerialNo, billNo,
				as400No, payOverdueCorp, payInte, poundage, term,returnChannel,
				"0", accDate, conn);
	}
	/**
     * 预约部分还款
     * @param transNo 交易渠道号
     * @param putOutNo 借据号
     * @param changeSerialNo 流程申请流水号
     * @param billNo 票号 SerialNo跟传入的TransNo与BillNo的合并
     * @param as400No as400流水号
     * @param payOverdueCorp 提前还款金额:本金
     * @param payInte 提前还款金额：利息
     * @param poundage 手续费
     * @param term 期数
     * @param returnChannel 返回渠道
     * @param accountFlag 账户标志
     * @param accDate 账务日期
     * @throws Exception
     */
    public void HandAheadPayAcc(String transNo,String putOutNo, String changeSerialNo,String billNo ,String as400No,
    		double payOverdueCorp,      
    		double payInte,     
    		double poundage,    
    		int term,           
    		String returnChannel, 
    		String accountFlag,
    		String accDate,
    		Connection conn) throws Exception
	{
    	// Follows the same steps as HandAheadPayAccDQ, except that no transaction amount is
    	// computed and nothing is returned.
    	SecondDeductControl.controlByPutoutNo(putOutNo, conn);
    	SecondDeductControl.controlBatch(conn);
    	
		String serialNo = "";
		double YJ = 0.0d;//部分还款的罚金
		double InteBase =  0.0d;//未还利息基数
		LedgerDetail ld = new LedgerDetail();
	    LedgerGeneral lg = new LedgerGeneral();
	    LoanBalance lb = new LoanBalance();
	    BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		//查询某笔贷款的贷款余额表
		lb.SetLoanBalance(putOutNo,conn);
		
		if(payOverdueCorp>lb.getNormalBalance()){
			throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
		}
		if(sDeductAccNo!=null && !"".equals(sDeductAccNo)){
			lb.setDeDuctAccNo(sDeductAccNo);
		}
		//判断是否逾期
		String LoanStatus = lb.getLoanStatus();
		// As in HandAheadPayAccDQ, status "0" caps the interest at the period interest and records
		// the remainder as InteBase.
		if("0".equals(LoanStatus)){//0:正常 1:逾期
			if(payInte>=lb.getPeriodInte()){
				payInte = lb.getPeriodInte();
				InteBase =  0.0d;
			}else{
				InteBase = lb.getPeriodInte() - payInte;
			}
		}
		// For status "1" the interest is recalculated from the normal balance as of accDate, and
		// the caller's value is ignored.
		if("1".equals(LoanStatus)){
			payInte = NumberTools.round(CalInterest.getInterest(lb, "0", lb.getNormalBalance(),accDate),2);
		}
		//提前还款时候关联
		PreparedStatement selectLoanChangeState = conn.prepareStatement("insert into loan_Change(ObjectNo,ObjectType,ChangeType,ChangeSerialNo,ChangeDate,Status,OldValue,NewValue,ColName)  values(?,'LoanBalance','030',?,?,?,'',?,'ALLMONTH')");
		PreparedStatement updateLoanChangeState = conn.prepareStatement("Update loan_Change set Status='2' where ChangeSerialNo = ?");
		//预约还款
		bb.OpenInsertBackBill(conn);//预约批量插入(账户付款)
		lbs.OpenInsertLoanBackStatus(conn);//预约批量插入(账户付款)
		lbs.OpenDeleteLoanBackStatus(conn);//预约批量删除
		// Depends on OpenDeleteLoanBackStatus having been called just before it.
		lbs.DeleteLoanBackStatus(putOutNo,accDate,conn);//预约提前还款时，需删除之前的预约还款流水
		lb.OpenUpdateLoanBalanceTrans(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		serialNo = transNo + billNo;
		HashMap<String,AttributeField> inputPara=new HashMap<String,AttributeField>();
		inputPara = SetInputPara(inputPara, "BillKind", this.getBillKind(putOutNo, changeSerialNo, conn));
		inputPara = SetInputPara(inputPara, "TransNo", transNo);
		inputPara = SetInputPara(inputPara, "BillNo", billNo);
		inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
		inputPara = SetInputPara(inputPara, "AS400No", as400No);
		inputPara = SetInputPara(inputPara, "ChangeSerialno", changeSerialNo);
		inputPara = SetInputPara(inputPara, "BillType", "21");
		inputPara = SetInputPara(inputPara, "ReturnChannel",returnChannel, false);
		inputPara = SetInputPara(inputPara, "AccountFlag", accountFlag, false);
		inputPara = SetInputPara(inputPara, "AccDate", accDate);
		inputPara = SetInputPara(inputPara, "Term", term);
		inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
		inputPara = SetInputPara(inputPara, "STerm", lb.getSTerm());
		lb.setAheadNum(lb.getAheadNum()+1);
		inputPara = SetInputPara(inputPara, "AheadNum", lb.getAheadNum());
		inputPara = SetInputPara(inputPara, "PayDate", lb.getNextPayDate());
		inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
		inputPara = SetInputPara(inputPara, "DeductAccNo", lb.getDeDuctAccNo());
		inputPara = SetInputPara(inputPara, "DeductAccNo1", lb.getDeDuctAccNo1());
		inputPara = SetInputPara(inputPara, "DeductAccNo2", lb.getDeDuctAccNo2());
		inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
		inputPara = SetInputPara(inputPara, "DisDate", lb.getDisDate());
		inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
		inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
		inputPara = SetInputPara(inputPara, "PayOverdueCorp",payOverdueCorp);
		inputPara = SetInputPara(inputPara, "PayInte", payInte);
		inputPara = SetInputPara(inputPara, "ActualOverdueCorp", payOverdueCorp);
		inputPara = SetInputPara(inputPara, "ActualInte", payInte);
		inputPara = SetInputPara(inputPara, "YJ", YJ);//部分还款的罚金
		inputPara = SetInputPara(inputPara, "InteBase", InteBase);
		inputPara = SetInputPara(inputPara, "Poundage", poundage);
		inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
		inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
		//判断是否未旅行业务类型
		if("1140100".equals(lb.getBusinessType())){//旅行贷
			inputPara = SetInputPara(inputPara, "XYDFee", lb.getXYDFee());
		}else{
			inputPara = SetInputPara(inputPara, "XYDFee", 0);
		}
		if("SWPM".equals(lb.getBusinessKind())){//个贷
			inputPara = SetInputPara(inputPara, "BusinessSubType", lb.getBusinessSubType());
		}else{
			inputPara = SetInputPara(inputPara, "BusinessSubType", "100000");
		}
		inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
		if("PAB".equals(lb.getBankFlag())){//判断顺序
			inputPara = SetInputPara(inputPara, "BankFlag", "0");
		}else if("SDB".equals(lb.getBankFlag())){
			inputPara = SetInputPara(inputPara, "BankFlag", "1");
		}
		
	 	// With account flag "2", an empty, null or "PAB" sBankFlag maps to "0" and "SDB" maps to
	 	// "1". Any other value keeps the earlier mapping.
	 	if("2".equals(this.sAccountFlag)){
	 		String BankFlag = this.sBankFlag;
		 	if("".equals(BankFlag) || BankFlag == null){
		 		inputPara = SetInputPara(inputPara, "BankFlag", "0");
		 	}else{
		 		if ("PAB".equals(BankFlag)) {
		 			inputPara = SetInputPara(inputPara, "BankFlag", "0");
		 		}else if(BankFlag.equals("SDB")){//判断顺序
		 			inputPara = SetInputPara(inputPara, "BankFlag", "1");
		 		}
		 	}
		}
		
		// Bank interest is capped at the outstanding transfer interest and is 0 when none is
		// outstanding.
		double PayBankInte = lb.getTransferPayLoanInte()-lb.getTransferActualLoanInte();//银行应还
	 	double ActualBankInte = payInte;//当期应还利息
	 	if(PayBankInte>0)
	 	{
	 		if(ActualBankInte-PayBankInte>0)//判断当期应还利息-银行利息大于0
	 		{
	 			ActualBankInte = PayBankInte;
	 		}
	 	}
	 	else
	 	{
	 		ActualBankInte = 0.00d;
	 	}
	 	inputPara = SetInputPara(inputPara, "PayBankInte", PayBankInte);
	 	inputPara = SetInputPara(inputPara, "ActualBankInte", ActualBankInte);				
				
	 	inputPara = SetInputPara(inputPara, "HasPay", "1");
				
		CalcAheadPay cap= new CalcAheadPay();
		cap.CalcBackBill(inputPara,bb);
		cap.CalcLoanBackStatus(inputPara,lbs);//部分提前还款只更新剩余应还的资金数
		cap.CalcLoanBalance(inputPara,lb);
		cap.CalcLoanChange(inputPara,lb,selectLoanChangeState,updateLoanChangeState);
		bb.InsertBackBill();
		lbs.setResidualAmount(lb.getNormalBalance());
		lbs.InsertLoanBackStatus();
		lb.UpdateLoanBalanceTrans();
		//部分提前还款时如果逾期则 实收利息为罚息；否则 待收利息为本期利息
		if(!"0".equals(LoanStatus)){
			inputPara = SetInputPara(inputPara, "ActualInte",0);
			inputPara = SetInputPara(inputPara, "YJ",payInte+YJ);
		}
		//手续费
		if("1140100".equals(lb.getBusinessType()) && lb.getPutOutNo().startsWith("QY")){//判断是否未旅行业务类型
			inputPara = SetInputPara(inputPara, "XYDFee",0);
			inputPara = SetInputPara(inputPara, "Poundage",poundage+lb.getXYDFee());
		}
		/** ************************************借贷平衡登帐******************************************** */
		LedgerDeal(ld, lg, inputPara, register("LoanBalance", lb).register("BackBill", bb));
		
		// The caller is responsible for committing these batches.
		selectLoanChangeState.executeBatch();
		updateLoanChangeState.executeBatch();
		bb.executeBatch();
		lbs.executeBatch();
		lb.executeBatchTrans();
		ld.executeBatch();
		lg.executeBatch();
		new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
		bb.close();
		lbs.close();
		lb.closeTrans();
		ld.close();
		lg.close();
		selectLoanChangeState.close();
		updateLoanChangeState.close();
	}
    /**
     * <p>Title: BatchAheadPayAcc</p>
     * <p>Description: 批量提前还款</p>
     * @param transNo 交易渠道号
     * @param accDate 账务日期
     * @throws Exception 
     */
	public void BatchAheadPayAcc(String transNo, String accDate, Connection conn) throws Exception {
		// Uses "10" as the return channel.
		this.BatchAheadPayAcc(transNo, accDate, "10", conn);
	}
	/**
     * <p>Title: BatchAheadPayAcc</p>
     * <p>Description: 批量提前还款</p>
     * @param transNo 交易渠道号
     * @param accDate 账务日期
     * @param returnChannel 返回渠道号
     * @throws Exception 
     */
	public void BatchAheadPayAcc(String transNo,String accDate,String returnChannel, Connection conn) throws Exception
	{
		// 处理批量出错的情况状态处理
		PreparedStatement psta = conn.prepareStatement("Update loan_Change set Status='3' where ChangeSerialNo in (Select ChangeSerialno From Ahead_Deduct_Data Where nvl(ActualCurrentCorp,0)+nvl(ActualInte,0)<=0)");
		// A single addBatch with no parameters makes executeBatch run the update once. The commit
		// then keeps the status "3" marks even if the later loop fails and rolls back.
		psta.addBatch();
		psta.executeBatch();
		conn.commit();
		psta.close();
		String stringAccDate= DateTools.getStringDate(accDate);
    	// Bill numbers continue from this value. Each processed row adds one and appends it
    	// zero-padded to 8 digits, so 41 becomes stringAccDate + "00000042".
    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",stringAccDate,8,conn);

    	String billNo = "";
    	String serialNo = "";
		String LoanStatus = "";
		String PutOutNo = "";
		String PutOutNoTemp = "";
		String ChangeSerialno = "";
		int iCommitCount =0;
		double PoundXXage = 0.0d;
		LedgerDetail ld = new LedgerDetail();
	    LedgerGeneral lg = new LedgerGeneral();
	    BackBill bb = new BackBill();
		LoanBackStatus lbs =new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		AheadDeductData adp = new AheadDeductData();
		//预约提前还款时候关联
		bb.OpenInsertBackBill(conn);//预约批量插入(账户付款)
		lbs.OpenInsertLoanBackStatus(conn);//预约批量插入(账户付款)
		lbs.OpenDeleteLoanBackStatus(conn);//预约批量删除
		lb.OpenUpdateLoanBalanceTrans(conn);//预约批量更新：还款期数与下次还款日期
		adp.OpenDeleteSql(conn);
		ld.OpenInsertLedgerDetail(conn);
	    lg.OpenUpAndInLedgerGeneral(conn);
	    PreparedStatement selectLoanChangeState = conn.prepareStatement("insert into loan_Change(ObjectNo,ObjectType,ChangeType,ChangeSerialNo,ChangeDate,Status,OldValue,NewValue,ColName)  values(?,'LoanBalance','030',?,?,?,'',?,'ALLMONTH')");
		PreparedStatement updateLoanChangeState = conn.prepareStatement("Update loan_Change set Status='2' where ChangeSerialNo = ?");
	    // Rows come sorted by loan and start term, so all rows for one loan are adjacent and share
	    // one loaded LoanBalance.
	    PreparedStatement selectAheadDadaState = conn.prepareStatement("Select ChangeSerialno,PutOutNo,STerm,PayDate,Currency,Term,DeductAccNo,DeductAccNo1,DeductAccNo2,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,PayPoundage,ActualPoundage From Ahead_Deduct_Data Where ActualCurrentCorp+ActualInte>0 Order By PutOutNo Asc,STerm Asc");
		ResultSet ads = selectAheadDadaState.executeQuery();
		HashMap<String,AttributeField> inputPara;
		// Looked up for every row to get the repayment type, its parameter and the transfer
		// contract number.
		PreparedStatement pstm = conn.prepareStatement("select lb.mainreturntype,lb.analyspar,lb.TransferContractNo from loan_balance lb where lb.putoutno=?");
		try{
			while(ads.next())
			{
				PutOutNo=ads.getString("PutOutNo");
				String mainreturntype = "";
				String analyspar = "";
				String TransferContractNo = "";
				pstm.setString(1, PutOutNo);
				ResultSet rs = pstm.executeQuery();
				if(rs.next()){
					mainreturntype = DataConvert.toString(rs.getString("mainreturntype"));
					analyspar = DataConvert.toString(rs.getString("analyspar"));
					TransferContractNo = DataConvert.toString(rs.getString("TransferContractNo"));
				}
				rs.close();
				//如果合同编号为空，则表示为本地未转让成功的合同，不无需处理
				if("".equals(TransferContractNo)){
					continue;
				}
				ChangeSerialno = ads.getString("ChangeSerialno");
				// The balance is reloaded only when the loan changes. Later rows of the same loan
				// reuse lb as left by the previous row, including its incremented AheadNum.
				if(PutOutNoTemp.equals("")||!PutOutNoTemp.equals(PutOutNo))
				{
					lb.SetLoanBalance(PutOutNo,conn);
					PutOutNoTemp = PutOutNo;
				}
				double InteBalance=0.0d;
				//判断是否逾期
				LoanStatus = lb.getLoanStatus();
				// Any status other than "0" recomputes the interest up to accDate; status "0" uses
				// the period interest.
				if(!"0".equals(LoanStatus))
				{
					InteBalance = NumberTools.round(CalInterest.getInterest(lb, "0", lb.getNormalBalance(), accDate),2);
				}
				else
				{
					InteBalance = lb.getPeriodInte();
				}
				inputPara = new HashMap<String,AttributeField>();
				iCommitCount ++;
				maxNo ++;
				billNo = stringAccDate + NumberTools.lPad(maxNo, 8, '0');
				serialNo = transNo + billNo;
				// Uses the BillKind from the loan's change record, or "" if there is none.
				inputPara = SetInputPara(inputPara, "BillKind", this.getBillKind(PutOutNo, ChangeSerialno, conn));
				inputPara = SetInputPara(inputPara, "TransNo", transNo, false);
				inputPara = SetInputPara(inputPara, "BillNo", billNo, false);
				inputPara = SetInputPara(inputPara, "SerialNo", serialNo, false);
				inputPara = SetInputPara(inputPara, "BillType","23", false);
				inputPara = SetInputPara(inputPara, "ReturnChannel",returnChannel, false);
				inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);
				inputPara = SetInputPara(inputPara, "AccDate", accDate);
				inputPara = SetInputPara(inputPara, "Term", ads.getInt("Term"), false);
				inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo, false);
				inputPara = SetInputPara(inputPara, "ChangeSerialno", ChangeSerialno, false);
				inputPara = SetInputPara(inputPara, "STerm", ads.getInt("STerm"), false);
				lb.setAheadNum(lb.getAheadNum()+1);
			 	inputPara = SetInputPara(inputPara, "AheadNum", lb.getAheadNum(), false);
			 	inputPara = SetInputPara(inputPara, "PayDate", lb.getNextPayDate(), false);
			 	inputPara = SetInputPara(inputPara, "Currency", ads.getString("Currency"), false);
			 	inputPara = SetInputPara(inputPara, "DeductAccNo", ads.getString("DeductAccNo"), false);
			 	inputPara = SetInputPara(inputPara, "DeductAccNo1", ads.getString("DeductAccNo1"), false);
			 	inputPara = SetInputPara(inputPara, "DeductAccNo2", ads.getString("DeductAccNo2"), false);
			 	inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
			 	inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
			 	inputPara = SetInputPara(inputPara, "DisDate", lb.getDisDate());
			 	inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod(), false);
			 	inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID(), false);
				inputPara = SetInputPara(inputPara, "PayOverdueCorp",ads.getDouble("PayCurrentCorp"), false);
			 	inputPara = SetInputPara(inputPara, "PayInte",ads.getDouble("PayInte"));
			 	inputPara = SetInputPara(inputPara, "ActualOverdueCorp",ads.getDouble("ActualCurrentCorp"));
			 	inputPara = SetInputPara(inputPara, "ActualInte",ads.getDouble("ActualInte"));
			 	inputPara = SetInputPara(inputPara, "XYDFee",0.00d);
			 	// The unpaid interest is the computed interest minus the interest actually paid.
			 	// For example, 45 − 30 = 15.
			 	inputPara = SetInputPara(inputPara, "InteBase",InteBalance-ads.getDouble("ActualInte"));//将计算得到的本期利息全部还掉，需添加未还利息
			 	if("PAB".equals(lb.getBankFlag())){//判断顺序
			 		inputPara = SetInputPara(inputPara, "BankFlag", "0");
			 	}else if("SDB".equals(lb.getBankFlag())){
			 		inputPara = SetInputPara(inputPara, "BankFlag", "1");
			 	}
			 	PoundXXage = 0.0d;
				
			 	double AdvanPayfee = 0.0d;
			 	double ActualFee = ads.getDouble("ActualPoundage");
			 	
			 	double YJfee = 0.0d;
				
			 	// For type "21", YJ is (principal + interest) × (rate − 1). For example, (1000 +
			 	// 50) × (1.02 − 1) = 21.00. Poundage becomes ActualPoundage − YJ, so 30 − 21 = 9.
			 	// For other types YJ is 0 and the whole fee is Poundage.
			 	if(mainreturntype.equals("21")){
			 		double YJrate = DataConvert.toDouble(analyspar);
					YJfee = Double.parseDouble(NumberTools.numberFormat((ads.getDouble("ActualCurrentCorp")+ads.getDouble("ActualInte"))*(YJrate-1),0,2));
			 	}
				
			 	inputPara = SetInputPara(inputPara, "YJ", YJfee);
			 	inputPara = SetInputPara(inputPara, "Poundage", ActualFee - YJfee);//手续费是YJ的补足类型，所以需要减去YJfee
			 	inputPara = SetInputPara(inputPara, "PoundXXage", PoundXXage);//司法费用不走会计
			 	inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
			 	inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
			 	inputPara = SetInputPara(inputPara, "BusinessSubType", lb.getBusinessSubType());
			 	inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
			 	
				
				double PayBankInte = lb.getTransferPayLoanInte()-lb.getTransferActualLoanInte();//银行应还
			 	double ActualBankInte = 0.00d;//当期应还利息
			 	//当期应还利息
			 	ActualBankInte = getDoubleInputPara(inputPara, "ActualInte");
			 	if(PayBankInte>0)
			 	{
			 		if(ActualBankInte-PayBankInte>0)//判断当期应还利息-银行利息大于0
			 		{
			 			ActualBankInte = PayBankInte;
			 		}
			 	}
			 	else
			 	{
			 		ActualBankInte = 0.00d;
			 	}
				
			 	inputPara = SetInputPara(inputPara, "PayBankInte", PayBankInte);
			 	inputPara = SetInputPara(inputPara, "ActualBankInte", ActualBankInte);
			 	CalcAheadPay cap= new CalcAheadPay();
				cap.CalcBackBill(inputPara,bb);
				cap.CalcLoanBackStatus(inputPara,lbs);//部分提前还款只更新剩余应还的资金数
				cap.CalcLoanBalance(inputPara,lb);
				cap.CalcLoanChange(inputPara,lb,selectLoanChangeState,updateLoanChangeState);
				bb.InsertBackBill();
				lbs.InsertLoanBackStatus();
				// Runs after the insert is queued, for this loan and accDate.
				lbs.DeleteLoanBackStatus(PutOutNo,accDate,conn);
				lb.UpdateLoanBalanceTrans();
				// Passes this row's ChangeSerialno to the delete opened on adp, so it runs
				// together with the other batches of this row.
				adp.DeleteSql(ChangeSerialno);
				LedgerDeal(ld, lg, inputPara, register("LoanBalance", lb).register("BackBill", bb));
				// The counter is incremented once per row and reset here, so it is 1 at every
				// check. Each processed row is therefore flushed and committed on its own.
				if(iCommitCount==1){
					iCommitCount = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatchTrans();
					adp.executeBatch();
					selectLoanChangeState.executeBatch();
					updateLoanChangeState.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					conn.commit();
				}else{
					continue;
				}
			}
			pstm.close();
			// Flushes anything still queued after the loop and commits it.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatchTrans();
			adp.executeBatch();
			selectLoanChangeState.executeBatch();
			updateLoanChangeState.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			conn.commit();//提交最后一批      
			bb.close();
			lbs.close();
			lb.closeTrans();
			adp.close();
			selectLoanChangeState.close();
			updateLoanChangeState.close();
			ld.close();
			lg.close();
			ads.close();
			selectAheadDadaState.close();
		}catch(Exception e){
			// Only the current row's uncommitted work is undone; rows committed earlier and the
			// status "3" update stay in place.
			conn.rollback();
			throw e;
		}
	}


    /**
     * <p>Title: BatchAheadRushPayAcc</p>
     * <p>Description: 批量提前还款</p>
     * @param transNo
     * @param accDate
     * @throws Exception 
     */
	public void BatchAheadRushPayAcc(String transNo,String accDate, Connection conn) throws Exception
	{
		String stringAccDate = DateTools.getStringDate(accDate);
		// The counter works the same way as in BatchAheadPayAcc: date string plus an 8-digit
		// counter incremented per processed row.
		int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",stringAccDate,8, conn);
		
		String billNo = "";
		String serialNo = "";
		String LoanStatus = "";
		String PutOutNo = "";
		String PutOutNoTemp = "";
		int iCommitCount =0;
		// Never changed in this method, so every row posts a Poundage of 0.
		double payWebIntePoundage = 0d;
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs =new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		bb.OpenInsertBackBill(conn);//预约批量插入(账户付款)
		lbs.OpenInsertLoanBackStatus(conn);//预约批量插入(账户付款)
		lbs.OpenDeleteLoanBackStatus(conn);//预约批量删除
		lb.OpenUpdateLoanBalanceTrans(conn);//预约批量更新：还款期数与下次还款日期
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);

		// Adds the amount consumed on each row to GJJ_CTOB.useAmt, treating a null value as 0, so
		// the unused balance shrinks.
		String updateSql = "update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ";
		PreparedStatement pstm = conn.prepareStatement(updateSql);
		// Both halves of the union differ only in the second argument to getGjjLoanNo. Each half
		// selects rows for accDate with DeductType other than '1' and LoanType '01' or '03'.
		// PayAmt is the unused part, PayAmt − UseAmt with nulls as 0. The ChangeSerialNo is
		// 'CHDTQ' followed by the loan number.
		String SelectSql = "Select 'CHDTQ'||LB.PutOutNo as ChangeSerialNo,LB.PutOutNo,GC.LoanNo, " +
				" nvl(GC.PayAmt,0)-nvl(GC.UseAmt,0) as PayAmt  " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
				" and GC.InputDate = ? and DeductType <> '1' and GC.LoanType in('01','03')  union all " +
				" Select 'CHDTQ'||LB.PutOutNo as ChangeSerialNo,LB.PutOutNo,GC.LoanNo, " +
				" nvl(GC.PayAmt,0)-nvl(GC.UseAmt,0) as PayAmt  " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				" and GC.InputDate = ? and DeductType <> '1' and GC.LoanType in('01','03') ";
		PreparedStatement selectAheadDadaState = conn.prepareStatement(SelectSql);
		selectAheadDadaState.setString(1, accDate);
		selectAheadDadaState.setString(2, accDate);
		ResultSet ads = selectAheadDadaState.executeQuery();
		HashMap<String,AttributeField> inputPara;
		try{
		while(ads.next())
		{
			PutOutNo = ads.getString("PutOutNo");
			String ChangeSerialno = ads.getString("ChangeSerialno");
			// Rows are not sorted, so the cached balance is reused only for consecutive rows of
			// the same loan.
			if(PutOutNoTemp.equals("")||!PutOutNoTemp.equals(PutOutNo))
			{
				lb.SetLoanBalance(PutOutNo, conn);
				PutOutNoTemp = PutOutNo;
			}
			
			double ActualOverdueCorp = 0d;
			double ActualInte = 0d;
			double ActualFee = 0d;

			double PayOverdueCorp = 0d;
			double PayAmt = ads.getDouble("PayAmt");
			double PayFee = 0d;
			// Rows whose unused amount is not positive are skipped before any interest is
			// computed.
			if(PayAmt<=0){
				continue;
			}
			double PayInte=0d;
			//判断是否逾期
			LoanStatus = lb.getLoanStatus();
			if(!"0".equals(LoanStatus)){
				PayInte = NumberTools.round(CalInterest.getInterest(lb, "0", lb.getNormalBalance(), accDate),2);
			}else{
				PayInte = lb.getPeriodInte();
			}
			//先还利息，剩余部分还本金；不足时记未还利息
			double InteBalance;
			// Interest is paid first, and the remainder goes to principal. For example, 500
			// against interest 45 gives principal 455 and InteBalance 0. An amount of 30 gives
			// principal 0, interest 30 and InteBalance 15.
			if(PayAmt>=PayInte){
				PayOverdueCorp = NumberTools.round(PayAmt-PayInte, 2);
				InteBalance = 0d;
			}else{
				PayOverdueCorp = 0;
				InteBalance = PayInte-PayAmt;
				PayInte = PayAmt;
			}
			//回收本金大于总欠本金
			if(PayOverdueCorp > lb.getNormalBalance()){
				PayOverdueCorp = lb.getNormalBalance();
			}
			// A row is skipped only when both the principal and the interest are not positive.
			if(PayOverdueCorp<=0 && PayInte<=0){
				continue;
			}
			ActualOverdueCorp = PayOverdueCorp;
			ActualInte = PayInte;
			inputPara = new HashMap<String,AttributeField>();
			iCommitCount ++;
			maxNo ++;
			billNo = stringAccDate + NumberTools.lPad(maxNo, 8, '0');
			serialNo = transNo + billNo;
			inputPara = SetInputPara(inputPara, "BillKind", "11");// 账户还款
			inputPara = SetInputPara(inputPara, "TransNo", transNo, false);
			inputPara = SetInputPara(inputPara, "BillNo", billNo, false);
			inputPara = SetInputPara(inputPara, "SerialNo", serialNo, false);
			inputPara = SetInputPara(inputPara, "BillType","23", false);
			inputPara = SetInputPara(inputPara, "ReturnChannel","30", false);
			inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);
			inputPara = SetInputPara(inputPara, "AccDate", accDate);
			inputPara = SetInputPara(inputPara, "Term", 0, false);
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo, false);
			inputPara = SetInputPara(inputPara, "ChangeSerialno", ChangeSerialno, false);
			inputPara = SetInputPara(inputPara, "STerm",lb.getSTerm(), false);
			lb.setAheadNum(lb.getAheadNum()+1);
			inputPara = SetInputPara(inputPara, "AheadNum", lb.getAheadNum(), false);
			inputPara = SetInputPara(inputPara, "PayDate", lb.getNextPayDate(), false);
			inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency(), false);
			inputPara = SetInputPara(inputPara, "DeductAccNo", lb.getDeDuctAccNo(), false);
			inputPara = SetInputPara(inputPara, "DeductAccNo1", lb.getDeDuctAccNo1(), false);
			inputPara = SetInputPara(inputPara, "DeductAccNo2", lb.getDeDuctAccNo2(), false);
			inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
			inputPara = SetInputPara(inputPara, "DisDate", lb.getDisDate());
			inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod(), false);
			inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID(), false);
			inputPara = SetInputPara(inputPara, "PayOverdueCorp",NumberTools.round(ActualOverdueCorp,2), false);
			inputPara = SetInputPara(inputPara, "PayInte",NumberTools.round(ActualInte,2));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorp,2));
			inputPara = SetInputPara(inputPara, "ActualInte", NumberTools.round(ActualInte,2));
			inputPara = SetInputPara(inputPara, "XYDFee",0.00d);
			inputPara = SetInputPara(inputPara, "InteBase",InteBalance);//将计算得到的本期利息全部还掉，需添加未还利息
			inputPara = SetInputPara(inputPara, "Poundage",payWebIntePoundage);
			inputPara = SetInputPara(inputPara, "PoundXXage",0.0d);
			inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
			inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
			inputPara = SetInputPara(inputPara, "BusinessSubType", lb.getBusinessSubType());
			inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
			inputPara = SetInputPara(inputPara, "YJ", 0);//罚息
			if("PAB".equals(lb.getBankFlag())){//判断顺序
		 		inputPara = SetInputPara(inputPara, "BankFlag", "0");
		 	}else if("SDB".equals(lb.getBankFlag())){
		 		inputPara = SetInputPara(inputPara, "BankFlag", "1");
		 	}
			
			
			CalcAheadPay cap= new CalcAheadPay();
			cap.CalcBackBill(inputPara,bb);
			cap.CalcLoanBackStatus(inputPara,lbs);//部分提前还款只更新剩余应还的资金数
			// No CalcLoanChange call is made on this path, so no loan_Change rows are written.
			cap.CalcLoanBalance(inputPara,lb);
			bb.InsertBackBill();
			lbs.InsertLoanBackStatus();
			lbs.DeleteLoanBackStatus(PutOutNo,accDate,conn);
			lb.UpdateLoanBalanceTrans();
			// 利息会计分录
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(PayOverdueCorp,2));
			inputPara = SetInputPara(inputPara, "ActualInte", NumberTools.round((0-PayOverdueCorp),2));
			LedgerDeal(ld, lg, inputPara, register("LoanBalance", lb).register("BackBill", bb));
			//累加已使用金额
			if(PayAmt>PayInte)
			{
				pstm.setDouble(1,PayOverdueCorp+PayInte);
			}
			else
			{
				pstm.setDouble(1,PayInte);
			}
			pstm.setString(2, ads.getString("LoanNo"));
			pstm.addBatch();
			
			// The counter is always at least 1 here, so every processed row is flushed and
			// committed individually, including the GJJ_CTOB update.
			if(iCommitCount>=1){
				iCommitCount = 0;
				bb.executeBatch();
				lbs.executeBatch();
				lb.executeBatchTrans();
				ld.executeBatch();
				lg.executeBatch();
				pstm.executeBatch();
				conn.commit();
			}else{
				continue;
			}
		}
			// Runs any batches left after the loop and commits them.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatchTrans();
			ld.executeBatch();
			lg.executeBatch();
			pstm.executeBatch();
			conn.commit();//提交最后一批
			bb.close();
			lbs.close();
			lb.closeTrans();
			ld.close();
			lg.close();
			pstm.close();
			ads.close();
			selectAheadDadaState.close();
		
		}catch(Exception e){
			// Undoes only the row in progress; rows committed earlier remain.
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 获取流程中变更的值
	 */
	private final String getChangeColumnValue(String newOrOld, String changeSerialNo,String colName,Connection conn) throws Exception{
    	String sValue = "";
    	// The column name is joined into the SQL text because JDBC placeholders bind values only;
    	// the serial number and ColName are bound.
    	String sSql = "select "+newOrOld+" from Loan_Change where ChangeSerialNo=? and ColName=?";
    	PreparedStatement pstm = null;
    	ResultSet rs = null;
		try {
	    	pstm = conn.prepareStatement(sSql);
	    	pstm.setString(1, changeSerialNo);
	    	pstm.setString(2, colName);
			rs = pstm.executeQuery();
	    	if(rs.next()){
	    		// Only the first matching row is read; without a match the method returns "".
	    		sValue = rs.getString(newOrOld);
	    	}
    	} finally{
    		if(rs!=null) rs.close();
    		if(pstm!=null) pstm.close();
    	}
    	
    	return sValue;
    }
	
	/**
	 * Returns the BillKind newvalue recorded for this loan and change serial under change type
	 * '100'. It returns "" when no row matches or when a SQLException occurs, because the
	 * exception is printed and not rethrown.
	 */
	private String getBillKind(String putoutNo,String changeSerialNo,Connection conn) {
		String billKind = "";
		String sql = "SELECT lc.newvalue as newvalue " +
						"FROM loan_change lc " +
						"WHERE lc.objectno = ? " +
						"AND lc.changeserialno = ? " +
						"AND lc.objecttype='LoanBalance' AND lc.changetype='100' AND lc.colname='BillKind'";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, putoutNo);
			stmt.setString(2, changeSerialNo);
			rs = stmt.executeQuery();
			
			// Only the first row is used if several match.
			if(rs.next()){
				billKind = rs.getString("newvalue");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return billKind;
	}
}
