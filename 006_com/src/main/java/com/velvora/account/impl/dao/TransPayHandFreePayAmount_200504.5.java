package com.velvora.account.impl.dao;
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
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Hand-entered repayment postings on a single Back_Bill row. Every method works on the caller's
 * connection and never commits, rolls back or closes it. If no bill matches both the number and
 * the status filter, a method only closes what it opened and writes nothing.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl  {

	/**
	 * Posts a consult-fee payment as a new bill under a freshly generated number, with deduct type
	 * "B". Only the insert statement is opened for Back_Bill. Unlike HandPayConFee, no balance
	 * check runs first.
	 */
	public void IRRHandPayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenInsertBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		// a new bill number is generated for the inserted back bill
    		String AccountNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
    		// The serial number joins the transaction number and the new bill number. For example,
    		// "T01" and "B100" give "T01B100".
    		String SerialNo = TransNo + AccountNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", AccountNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "B");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.InsertBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }
	
	/**
	 * Posts a consult-fee payment onto the existing bill in place, with deduct type "S".
	 */
	public void HandPayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		// The check uses the bill's own InteSubjectNo and its actual consult fee. It runs
    		// before any write, so a rejected bill leaves nothing staged.
    		if(this.checkBalance(Rs.getString("PutOutNo"), Rs.getString("InteSubjectNo"), Rs.getDouble("ActualConsultFee"), conn)){
    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
    		}
    		// The serial number is TransNo followed by BillNo, so the same pair always yields the
    		// same serial.
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", BillNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		// CalcBackBill fills backBill from Input, so it must run before UpdateBackBill stages
    		// the row.
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.UpdateBackBill();
    		loanBalance.UpdateLoanBalance();
    		// The balance and the bill are registered under "LoanBalance" and "BackBill" after
    		// their updates are staged, so LedgerDeal receives the computed objects.
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		// The bill, ledger-detail and general-ledger batches are executed here.
    		// HandLedgerGeneral then reads the loan's ledger from the database by PutOutNo, so it
    		// must stay after all three batches.
    		backBill.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }

	/**
	 * Inserts a new prepayment-fee bill built from an existing bill. Only the insert statement
	 * opened at the end is used here.
	 */
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	backBill.OpenInsertBackBill(conn);
    	// This method reads a bill with status '1', while the other methods read status '0'.
    	PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet Rs = ps.executeQuery();
		if (Rs.next()) {
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		// The inserted bill's number is the serial number, TransNo followed by the source
    		// BillNo. For example, "T01" and "B100" give "T01B100", so reusing TransNo with the
    		// same bill repeats that number.
    		Input=this.SetInputPara(Input, "BillNo", SerialNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		// The bill type is set to "00" whatever type the source bill has.
    		Input = this.SetInputPara(Input, "BillType",  "00");
    		Input = this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input = this.SetInputPara(Input, "SendDate", Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
    		Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.InsertBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null)	{Rs.close();}
		if(ps!=null)	{ps.close();}
    }
	
	/**
	 * Posts a prepayment consult fee and PayAmount1 onto the existing bill. Each amount is checked
	 * against its own subject number before anything is written.
	 */
	public void HandPrePayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		// The balance has to be loaded before the branch below, because the branch tests its
    		// TopBusinessType and BankCodeNo. It is loaded again for the same PutOutNo before
    		// Input is built.
    		loanBalance.SetLoanBalance(Rs.getString("PutOutNo"), conn);
    		// the subject numbers checked depend on business type and bank code
    		if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
    			// Each check runs before anything is staged. Throwing here leaves no batched rows,
    			// and the message warns that the bill may already have been made once.
    			if(this.checkBalance(Rs.getString("PutOutNo"), "112205006", Rs.getDouble("ActualConsultFee"), conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
        		// The second check covers ActualPayAmount1 with a different subject number from
        		// the consult-fee check. Either check failing aborts the whole posting.
        		if(this.checkBalance(Rs.getString("PutOutNo"), "112205005", Rs.getDouble("ActualPayAmount1"),conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
    		}else{
    			if(this.checkBalance(Rs.getString("PutOutNo"), "112201006", Rs.getDouble("ActualConsultFee"), conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
        		if(this.checkBalance(Rs.getString("PutOutNo"), "112201005", Rs.getDouble("ActualPayAmount1"),conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
    		}
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", BillNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
    		Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.UpdateBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	/**
	 * Posts interest, fine and overdue-principal payments onto the existing bill. It also updates
	 * the loan's back-status and balance, but makes no LedgerDeal call.
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String HandlerStruts,Connection conn) throws Exception {


		@SuppressWarnings("unused")
		String ProcessNo="";
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		PreparedStatement pra = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte," +
				"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine," +
				"PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pra.setString(1, BillNo);
		ResultSet Rs = pra.executeQuery();
		if(Rs.next()){
			// The check receives the term, AheadNum and six actual amounts. A true result aborts
			// the posting before anything is computed or staged.
			if(this.check(Rs.getString("PutOutNo"), Rs.getInt("STerm"), Rs.getInt("AheadNum"),
			             Rs.getDouble("ActualOverdueCorp"), Rs.getDouble("ActualInte"), Rs.getDouble("ActualInnerInte"), 
			             Rs.getDouble("ActualOutInte"), Rs.getDouble("ActualInnerInteFine"),
			             Rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
			Input=this.SetInputPara(Input, "TransNo", TransNo);
			Input=this.SetInputPara(Input, "BillNo", BillNo);
			Input=this.SetInputPara(Input, "SerialNo", SerialNo);
			Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
			Input=this.SetInputPara(Input, "DeductType", "S");
			Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
			// STerm and AheadNum are read as int, so a null column arrives as 0.
			Input=this.SetInputPara(Input, "STerm",  Rs.getInt("STerm"));
			Input=this.SetInputPara(Input, "AheadNum",  Rs.getInt("AheadNum"));
			Input=this.SetInputPara(Input, "BillType", Rs.getString("BillType"));
			Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
			Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
			loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
			Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
			Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
			Input=this.SetInputPara(Input, "LoanTerm",  loanBalance.getLoanTerm());
			Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
			Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
			Input=this.SetInputPara(Input, "PayInte",  Rs.getDouble("PayInte"));
			Input=this.SetInputPara(Input, "ActualInte",  Rs.getDouble("ActualInte"));
			Input=this.SetInputPara(Input, "PayInnerInte",  Rs.getDouble("PayInnerInte"));
			Input=this.SetInputPara(Input, "ActualInnerInte",  Rs.getDouble("ActualInnerInte"));
			Input=this.SetInputPara(Input, "PayOverdueCorp",  Rs.getDouble("PayOverdueCorp"));
			Input=this.SetInputPara(Input, "PayOutInte",  Rs.getDouble("PayOutInte"));
			Input=this.SetInputPara(Input, "ActualOverdueCorp",  Rs.getDouble("ActualOverdueCorp"));
			Input=this.SetInputPara(Input, "ActualOutInte",  Rs.getDouble("ActualOutInte"));
			Input=this.SetInputPara(Input, "PayInnerInteFine",  Rs.getDouble("PayInnerInteFine"));
			Input=this.SetInputPara(Input, "PayOutInteFine",  Rs.getDouble("PayOutInteFine"));
			Input=this.SetInputPara(Input, "ActualInnerInteFine",  Rs.getDouble("ActualInnerInteFine"));
			Input=this.SetInputPara(Input, "ActualOutInteFine",  Rs.getDouble("ActualOutInteFine"));
			Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
			Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
			Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
			Input=this.SetInputPara(Input, "PayMoney", Rs.getDouble("PayMoney"));
			Input=this.SetInputPara(Input, "ActualPayMoney", Rs.getDouble("ActualPayMoney"));
			Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
			
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(Input, backBill);
			// The back-status and the balance are both computed from the same Input. Both
			// calculations must finish before any update is staged below.
			CalcLoanPay.CalcLoanBackStatus(Input, loanBackStatus);
			CalcLoanPay.CalcLoanBalance(Input, loanBalance);

			// The status row, then the bill, then the balance are staged. The batches below run in
			// that same order.
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			
			// All three batches run before HandLedgerGeneral reads by PutOutNo.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);				    		
			
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		if(Rs!=null){Rs.close();}
		if(pra!=null){pra.close();}
	}

	/**
	 * Delegates to the four-argument BatchPayAcc with "10" as the third argument.
	 */
	public void BatchPayAcc(String TransNo, String jsonData,Connection conn) throws Exception {
		BatchPayAcc(TransNo, jsonData, "10", conn);
	}
	
	
}
