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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Each method reads one Back_Bill row by BillNo, builds the input map and computes the bill. It
 * then queues the updates, executes the batches, and finally refreshes the ledger general for the
 * loan's PutOutNo.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl {
	/**
	 * 手工还款账务处理
	 * 
	 */
	public void HandPayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表
		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		// Only status '0' rows are picked up. If no row matches, nothing is posted and the method
		// just closes its statements.
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			// This guard runs before any input is built or any statement is staged, so a rejected
			// bill leaves every table untouched and the caller gets the exception.
			if (checkBalance(rs.getString("PutOutNo"),
					rs.getString("InteSubjectNo"),
					rs.getDouble("ActualConsultFee"), conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			// The serial is plain concatenation, e.g. TransNo "T01" and BillNo "B77" give
			// "T01B77". The same pair always yields the same serial.
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			// This must run before the getters below, which read the balance it loads.
			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			CalcLoanPay ca = new CalcLoanPay();
			// CalcBackBill fills backBill from inputPara, so every input must already be set.
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			backBill.UpdateBackBill();// 更新OPENsql提交到临时表
			loanBalance.UpdateLoanBalance();
			// LedgerDeal is called after the bill and balance are computed and queued. The two
			// objects are passed to it registered under "LoanBalance" and "BackBill".
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));

			// These run in order: first the bill, then the ledger detail, then the ledger general.
			// Nothing is written to the database before this point.
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			// HandLedgerGeneral runs after the batches and uses the same connection and PutOutNo.
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		// These closes are reached whether or not a bill row matched.
		backBill.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	/**
	 * 	IRR手工还款账务处理
	 * 
	 */
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表

		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		// Unlike the other methods, this one also opens an insert statement, because the IRR path
		// writes the computed bill as a new row rather than updating the one it read.
		backBill.OpenInsertBackBill(conn);
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {

			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			// The new row's BillNo is the serial, not the source BillNo, so the source bill stays
			// a separate row. Its BillType is fixed to "00" whatever the source row held.
			SetInputPara(inputPara, "BillNo", SerialNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "BillType", "00");
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());

			SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			// The row is queued as an insert. It reaches the database only when executeBatch runs
			// below.
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		backBill.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	
	
	/**
	 * 	手工还款账务处理
	 * 
	 */
	public void HandPrePayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表

		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			
			
			// The loan balance is loaded this early because the branch below needs TopBusinessType
			// and BankCodeNo. It is loaded again further down once PutOutNo is in inputPara.
			loanBalance.SetLoanBalance(
					rs.getString("PutOutNo"), conn);
			// Which subject pair the two duplicate checks use depends on the loan's
			// TopBusinessType and BankCodeNo. Both the fee check and the PayAmount1 check must
			// pass, and either hit aborts before anything is staged.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				if (checkBalance(rs.getString("PutOutNo"),
						"112205006",
						rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance(rs.getString("PutOutNo"), "112205005",
						rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if (checkBalance(rs.getString("PutOutNo"),
						"112201006",
						rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance(rs.getString("PutOutNo"), "112201005",
						rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			

			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));

			// This reloads the same loan, now keyed by the PutOutNo stored in inputPara.
			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());
			
			SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		backBill.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * Posts a manual repayment of interest, penalties and principal on one bill. It updates the
	 * bill, the loan back status and the loan balance, but writes no ledger detail rows.
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		LoanBackStatus loanStatus = new LoanBackStatus();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanStatus.OpenUpdateSql(conn);
		loanStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,"
				+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
				// A true result from check on the term, AheadNum and actual amounts stops the
				// posting before any status, bill or balance row is staged.
				if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), 
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
			rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			SetInputPara(inputPara, "PayInnerInte",rs.getDouble("PayInnerInte"));
			SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			SetInputPara(inputPara, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			SetInputPara(inputPara, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//备付金银行
			SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));//还款金额
			SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));//实际还款金额
			SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			
			// All three calculations read the same inputPara, so every field they use must be set
			// above this point.
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			ca.CalcLoanBackStatus(inputPara, loanStatus);// 标准化变量存入表达置入变量
			ca.CalcLoanBalance(inputPara, loanBalance);				
			loanStatus.UpdateSql();// 更新OPENsql提交到临时表
			backBill.UpdateBackBill();// 更新OPENsql提交到临时表
			loanBalance.UpdateLoanBalance();// 更新OPENsql提交到临时表
		

			// The batches only send what the Update calls above queued, so those calls must come
			// first.
			backBill.executeBatch();// 执行SQL提交到数据库
			loanStatus.executeBatch();// 执行SQL提交到数据库
			loanBalance.executeBatch();// 执行SQL提交到数据库
			// The ledger general refresh comes last, after all batches have run on the same
			// connection.
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		backBill.close();// 关闭SQL
		loanStatus.close();// 关闭SQL
		loanBalance.close();// 关闭SQL
		
		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	/**
	 * 批量还款处理，批次类型取"10"
	 * 
	 */
	public void BatchPayAcc(String TransNo, String BillNo, Connection conn) throws Exception {
		BatchPayAcc(TransNo, BillNo, "10", conn);
	}
}
