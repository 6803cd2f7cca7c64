/*
 * Posts early-repayment transactions against the loan balance, repayment bill, repayment plan and
 * ledger tables. Each single-loan handler parses amounts from a string map and loads the loan's
 * balance row by PutOutNo. It builds a parameter map through chained SetInputPara calls and lets
 * CalcLoanPay or CalcAheadPay fill the bill, plan or balance objects. It then queues their rows,
 * in most cases posts ledger lines through LedgerDeal, executes the batches and calls
 * UpdateLedgerGeneral for the loan. Statements must be opened on the shared connection before rows
 * are queued, and queued rows reach the database only at executeBatch; none of these handlers
 * calls commit itself. BatchAheadPayAcc runs the same pipeline over every pending deduction row
 * and commits every 500 rows and at the end.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AheadDeductData;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.ARE;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Inherits the parameter-map helpers SetInputPara and getStringInputPara, the register chain and
 * LedgerDeal from TransProvider; the handlers here build on them.
 */
public class TransAheadPay extends TransProvider {

	/**
	 * Runs HandAheadPayAcc once for one fixed loan number over a direct Oracle JDBC connection. It
	 * loads the system configuration first and commits only after the handler returns, because the
	 * handler leaves the transaction open.
	 */
	public static void main(String[] args) throws Exception {

		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection conn = DriverManager.getConnection(
				"jdbc:oracle:thin:@203.0.113.140:1521:orcl", "DB_USER", "DB_PASSWORD");
		new Transaction(conn);
		ARE.init();
		// ============读实例属性值
		SystemConfig.loadSystemConfig(true, conn);

		LoanBalance m_loanbalance = null;
		m_loanbalance = new LoanBalance();
		String loanBalanceSql = "Select * "
				+ " From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement loanBalancePs = conn.prepareStatement(loanBalanceSql);
		loanBalancePs.setString(1, "RL20130102000012");
		ResultSet loanBalanceRs = loanBalancePs.executeQuery();
		if (loanBalanceRs.next())
			m_loanbalance.SetLoanBalance(loanBalanceRs);
		loanBalanceRs.close();
		loanBalancePs.close();
		
		// Amounts are passed as text because HandAheadPayAcc parses CORP, INTE, POUNDAGE and
		// AHEADFEE with Double.parseDouble; a missing key or non-numeric value makes that parse
		// throw.
		HashMap inPara = new HashMap();

		inPara.put("AHEADFEE", "60000");
		inPara.put("CORP", "2000000");
		inPara.put("INTE", "30");
		inPara.put("POUNDAGE", "1000");
		inPara.put("AHEADTERM", "80");
		(new TransAheadPay()).HandAheadPayAcc("2002","RL20130102000012", inPara, "", conn);

		System.out.println("完毕");
		conn.commit();

	}

	/**
	 * 提前结清服务费
	 * 
	 * @param inputMap
	 * @throws Exception
	 */
	public void HandAheadPayFeeAcc(String TransNo, String PutOutNo, HashMap<String, String> inputMap, String TickNo,
			Connection Sqlca) throws Exception {

		// Both fee amounts are required. Double.parseDouble throws NullPointerException for a
		// missing key and NumberFormatException for non-numeric text, and this happens before any
		// serial number is drawn or statement opened.
		double Payconsultfee = Double.parseDouble(inputMap.get("Payconsultfee"));
		double Actualpayconsultfee = Double.parseDouble(inputMap.get("Actualpayconsultfee"));

		String AccDate = DataConvert.toString(inputMap.get("ACCDATE"));
		// Draws a fresh bill number; the repayment SerialNo is TransNo followed by this BillNo,
		// and one call produces one bill row.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String TranSchannel = DataConvert.toString(inputMap.get("TranSchannel"));// 全局流水号

		String LineID = "";
		// ============读实例对象

		LedgerDetail m_ledgerdetail = null;
		LedgerGeneral m_ledgergeneral = null;
		LoanBalance m_loanbalance = null;
		BackBill m_backbill = null;
		LoanBackStatus m_loanbackstatus = null;

		m_ledgerdetail = new LedgerDetail();
		m_ledgergeneral = new LedgerGeneral();
		m_loanbalance = new LoanBalance();
		m_backbill = new BackBill();
		m_loanbackstatus = new LoanBackStatus();
		// Each Open call prepares the statement that the later Insert or Update call queues into.
		// The queued rows are sent only by the executeBatch calls further down, so this order must
		// hold.
		m_backbill.OpenInsertBackBill(Sqlca);
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);
		m_ledgerdetail.OpenInsertLedgerDetail(Sqlca);
		m_ledgergeneral.OpenUpAndInLedgerGeneral(Sqlca);
		m_loanbackstatus.OpenUpdateLoanBackStatusConsultFee(Sqlca);
		// ===1回款SerialNo
		String SerialNoStr = TransNo + BillNo;
		// ===2回款总账
		HashMap inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(
						new HashMap(), "TransNo", TransNo),
						"BillNo", BillNo),
						"SerialNo", SerialNoStr),
						"AccDate", AccDate),
						"DeductType", "B"),
						"PutOutNo", PutOutNo),
						"BillType", "25"),
						"PayDate", AccDate),
						"SendDate", StringFunction.getTodayNow());
		// Loads the loan row using the PutOutNo just stored in inPara. It must run before the
		// second chain, which copies currency, org, business type, bank code and the advance count
		// from this object.
		m_loanbalance.SetLoanBalance(getStringInputPara(inPara, "PutOutNo"), Sqlca);
		// 从贷款台账信息 获得关联对象
		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(
						inPara, "Currency", m_loanbalance.getCurrency()),
						"OrgID", m_loanbalance.getOrgID()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"GracePeriod", m_loanbalance.getGracePeriod()),
						"BankCodeNo", m_loanbalance.getBankCodeNo()),
						"ConsultFee", Payconsultfee),
						"ActualConsultFee", Actualpayconsultfee),
						"CustomerType", m_loanbalance.getCustomerType()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"TopBusinessType", m_loanbalance.getTopBusinessType()),
						"TranSchannel", TranSchannel),
						"AheadNum", m_loanbalance.getAheadNum()),
						"STerm", 999);
		// STerm 999 is the same term number that the plan queries in HandIrrAheadPayAcc filter out
		// with sterm<>999. CalcLoanPay then fills the bill from the map, which carries BillType 25
		// and deduct type B.
		CalcLoanPay clp = new CalcLoanPay();
		clp.CalcBackBill(inPara, m_backbill);
		// CalcLoanBackStatusConsultFee fills the plan object from the same map before
		// UpdateLoanBackStatusConsultFee queues it. The bill receives the withholding serial
		// TickNo before InsertBackBill queues it.
		clp.CalcLoanBackStatusConsultFee(inPara, m_loanbackstatus);// 新增时计算最新服务费账户
		m_backbill.setBatchSerialNo(TickNo);// 代扣流水号
		m_loanbackstatus.UpdateLoanBackStatusConsultFee();
		m_backbill.InsertBackBill();
		// Queues the balance update. LedgerDeal below then posts ledger detail and general rows
		// from inPara, with the balance and bill objects registered under the names LoanBalance
		// and BackBill for it to read.
		m_loanbalance.UpdateLoanBalance();

		// ===3回款分笔
		LedgerDeal(m_ledgerdetail, m_ledgergeneral, inPara,
				register("LoanBalance", m_loanbalance)// 台账
						.register("BackBill", m_backbill)); // 回款明细

		// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
		m_backbill.executeBatch();
		m_loanbalance.executeBatch();
		m_ledgerdetail.executeBatch();
		m_ledgergeneral.executeBatch();
		m_loanbackstatus.executeBatch();
		// Runs only after every batch above has been executed, so the bill, balance, ledger and
		// plan rows have already been sent on Sqlca when the general ledger is handled for this
		// loan.
		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(inPara, "PutOutNo"),
				Sqlca);

		// ===6close 语句
		m_backbill.close();
		m_ledgerdetail.close();
		m_ledgergeneral.close();
	}

	/**
	 * 利随本清服务费
	 * 
	 * @param inputMap
	 * @throws Exception
	 */
	public void IRRHandAheadPayFeeAcc(String TransNo, String PutOutNo, HashMap<String, String> inputMap,
			String TickNo, Connection Sqlca) throws Exception {

		// Same flow as HandAheadPayFeeAcc, but with BillType 24, no repayment-plan update, and
		// neither STerm nor AheadNum in the map. Both fee amounts must be numeric text or the
		// parse throws.
		double Payconsultfee = Double.parseDouble(inputMap.get("Payconsultfee"));
		double Actualpayconsultfee = Double.parseDouble(inputMap.get("Actualpayconsultfee"));

		String AccDate = DataConvert.toString(inputMap.get("ACCDATE"));
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String TranSchannel = DataConvert.toString(inputMap.get("TranSchannel"));// 全局流水号
		String LineID = "";
		// ============读实例对象
		// 台账变动明细流水
		LedgerDetail m_ledgerdetail = null;
		LedgerGeneral m_ledgergeneral = null;
		LoanBalance m_loanbalance = null;
		BackBill m_backbill = null;

		m_ledgerdetail = new LedgerDetail();
		m_ledgergeneral = new LedgerGeneral();
		m_loanbalance = new LoanBalance();
		m_backbill = new BackBill();
		m_backbill.OpenInsertBackBill(Sqlca);
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);
		m_ledgerdetail.OpenInsertLedgerDetail(Sqlca);
		m_ledgergeneral.OpenUpAndInLedgerGeneral(Sqlca);
		// ===1回款SerialNo
		String SerialNoStr = TransNo + BillNo;
		// ===2回款总账
		HashMap inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(
						new HashMap(), "TransNo", TransNo),
						"BillNo", BillNo),
						"SerialNo", SerialNoStr),
						"AccDate", AccDate),
						"DeductType", "B"),
						"PutOutNo", PutOutNo),
						"BillType", "24"),
						"PayDate", AccDate),
						"SendDate", StringFunction.getTodayNow());
		m_loanbalance.SetLoanBalance(getStringInputPara(inPara, "PutOutNo"), Sqlca);
		// 从贷款台账信息 获得关联对象
		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						inPara, "Currency", m_loanbalance.getCurrency()),
						"OrgID", m_loanbalance.getOrgID()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"GracePeriod", m_loanbalance.getGracePeriod()),
						"BankCodeNo", m_loanbalance.getBankCodeNo()),
						"ConsultFee", Payconsultfee),
						"ActualConsultFee", Actualpayconsultfee),
						"CustomerType", m_loanbalance.getCustomerType()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"TopBusinessType", m_loanbalance.getTopBusinessType()),
						"TranSchannel", TranSchannel);
		CalcLoanPay clp = new CalcLoanPay();
		// CalcLoanPay fills only the bill here; the balance object is queued for update without
		// any Calc step touching it.
		clp.CalcBackBill(inPara, m_backbill);

		m_backbill.setBatchSerialNo(TickNo);
		m_backbill.InsertBackBill();
		m_loanbalance.UpdateLoanBalance();

		// ===3回款分笔
		LedgerDeal(m_ledgerdetail, m_ledgergeneral, inPara,
				register("LoanBalance", m_loanbalance)// 台账
						.register("BackBill", m_backbill)); // 回款明细

		// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
		m_backbill.executeBatch();
		m_loanbalance.executeBatch();
		m_ledgerdetail.executeBatch();
		m_ledgergeneral.executeBatch();
		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(inPara, "PutOutNo"),
				Sqlca);

		// ===6close 语句
		m_backbill.close();
		m_ledgerdetail.close();
		m_ledgergeneral.close();

	}

	/**
	 * 利随本清
	 * 
	 * @param inputMap
	 * @throws Exception
	 */
	public void HandIrrAheadPayAcc(String TransNo, String PutOutNo, HashMap<String, String> inputMap,
			String TickNo, Connection Sqlca) throws Exception {

		// Principal, interest, late fee and advance fee are parsed from the map as text and must
		// be present. Sterm goes through DataConvert.toInt instead, and the resulting value is
		// written to both STerm and Term.
		double CORP = Double.parseDouble(inputMap.get("CORP"));
		double INTE = Double.parseDouble(inputMap.get("INTE"));
		double POUNDAGE = Double.parseDouble(inputMap.get("POUNDAGE"));
		double AHEADFEE = Double.parseDouble(inputMap.get("AHEADFEE"));
		int Sterm = DataConvert.toInt(inputMap.get("Sterm"));
		String AccDate = DataConvert.toString(inputMap.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(inputMap.get("TranSchannel"));// 全局流水号
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		String NextPayDate = "";
		String LineID = "";
		// ============读实例对象
		// 台账变动明细流水
		LedgerDetail m_ledgerdetail = null;
		LedgerGeneral m_ledgergeneral = null;
		LoanBalance m_loanbalance = null;

		BackBill m_backbill = null;
		LoanBackStatus m_loanbackstatus = null;

		m_ledgerdetail = new LedgerDetail();
		m_ledgergeneral = new LedgerGeneral();
		m_loanbalance = new LoanBalance();

		m_backbill = new BackBill();
		m_loanbackstatus = new LoanBackStatus();
		m_backbill.OpenUpdateBackBill(Sqlca);
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);
		m_loanbackstatus.OpenInsertLoanBackStatus(Sqlca);
		m_loanbackstatus.OpenDeleteLoanBackStatus(Sqlca); // 删除回款计划

		m_ledgerdetail.OpenInsertLedgerDetail(Sqlca);
		m_ledgergeneral.OpenUpAndInLedgerGeneral(Sqlca);
		m_backbill.OpenInsertBackBill(Sqlca);

		// The loan is loaded before the principal check, so the check sees the current balances.
		// For loans on one fixed line ID, a principal above normal plus overdue balance is
		// rejected, with both sides rounded to 2 places first: CORP 1000.004 against a balance of
		// 1000.00 rounds to 1000.00 and passes.
		m_loanbalance.SetLoanBalance(PutOutNo, Sqlca);
		// 互金－利随本清只能提前还清剩余本金
		if ("RL20150629000003".equals(m_loanbalance.getLineID())
				&& NumberTools.round(CORP, 2) > NumberTools.round(m_loanbalance
						.getNormalBalance()
						+ m_loanbalance.getOverDueBalance(), 2))
			throw new Exception("借据号" + PutOutNo + "提前还款本金大于正常余额，请检查！");

		// 获取利随本清服务费 首期可能不为30天
		double monthlyFee = 0;
		// These accumulators start at 0 and keep that value when the queries below find no row.
		double xyjm = 0;
		double INTEwork2 = 0;
		double SERVICEFEEwork3 = 0;
		int srvTenor = 0;
		double lastdueconsultfee = 0;
		double actualconsultfee = 0;
		// Finds the instalment after the last one due before AccDate. The subquery takes the
		// highest term other than 999 with a paydate earlier than AccDate and adds 1, and nvl
		// makes the result 1 when nothing is due yet. For terms 1 to 12, with AccDate between the
		// paydates of terms 3 and 4, it reads term 4 and takes its day count, deferred fee, fee
		// interest and total due.
		PreparedStatement ps_svf = Sqlca
				.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 "
						+ "from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and sterm<>999 and paydate<?)");
		ps_svf.setString(1, PutOutNo);
		ps_svf.setString(2, PutOutNo);
		ps_svf.setString(3, AccDate);
		ResultSet rstw = ps_svf.executeQuery();
		if (rstw.next()) {
			srvTenor = rstw.getInt("putoutday");
			monthlyFee = rstw.getDouble("feedeferredvalue"); // 剩余应还服务费
			INTEwork2 = rstw.getDouble("feeinte"); // 服务费利息
			SERVICEFEEwork3 = rstw.getDouble("payamount1"); // 当期应还总金额
		}
		rstw.close();
		ps_svf.close();
		// 如果剩余应还服务费利息本金为空,取首期

		String PutOutDate = "";
		// Chooses the base for the fee figures. On the first term it comes from the loan's fee
		// list: the type 01 amount, the fee total and the disbursement date. Later terms read the
		// last instalment with a paydate on or before AccDate and use its remaining fee, fee
		// principal and paydate as the start date, falling back to the fee list when no such row
		// exists.
		if (m_loanbalance.getSTerm() == 1) {
			m_loanbalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(
					m_loanbalance.getPutOutNo(), "Loan", Sqlca));
			actualconsultfee = AcctFeeInfo.getFeeAmtByType(m_loanbalance, "01");
			lastdueconsultfee = m_loanbalance.getFeeTolValue();
			PutOutDate = m_loanbalance.getPutOutDate();
		} else {
			ps_svf = Sqlca
					.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and sterm<>999 and paydate<=?)");
			ps_svf.setString(1, PutOutNo);
			ps_svf.setString(2, PutOutNo);
			ps_svf.setString(3, AccDate);
			rstw = ps_svf.executeQuery();
			if (rstw.next()) {
				actualconsultfee = rstw.getDouble("confeeremain"); // 上期已还服务费
				lastdueconsultfee = rstw.getDouble("feeremaincorp"); // 服务费本金
				PutOutDate = rstw.getString("paydate");
			} else {
				m_loanbalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(
						m_loanbalance.getPutOutNo(), "Loan", Sqlca));
				actualconsultfee = AcctFeeInfo.getFeeAmtByType(m_loanbalance, "01");
				lastdueconsultfee = m_loanbalance.getFeeTolValue();
				PutOutDate = m_loanbalance.getPutOutDate();
			}
			rstw.close();
			ps_svf.close();
		}
		// ===1回款SerialNo
		String SerialNoStr = TransNo + BillNo;
		// ===2回款总账
		HashMap inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						new HashMap(), "TransNo", TransNo),
						"BillNo", BillNo),
						"SerialNo", SerialNoStr),
						"AccDate", AccDate),
						"DeductType", "S"),
						"PutOutNo", PutOutNo),
						"STerm", Sterm),
						"Term", Sterm),
						"BillType", "06"),
						"PayDate", AccDate),
						"SendDate", AccDate);
		// The advance count is raised on the in-memory balance before it is copied into the map,
		// so the calculator sees a count that includes this repayment; with 2 earlier advances the
		// map gets 3.
		m_loanbalance.setAheadNum(m_loanbalance.getAheadNum() + 1); // 提前还款在现有还款次数基础上加1

		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						inPara, "AheadNum", m_loanbalance.getAheadNum()),
						"Currency", m_loanbalance.getCurrency()),
						"OrgID", m_loanbalance.getOrgID()),
						"LoanTerm", m_loanbalance.getLoanTerm()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"GracePeriod", m_loanbalance.getGracePeriod()),
						"PayInte", INTE),
						"ActualInte", INTE),
						"PayOverdueCorp", CORP),
						"ActualOverdueCorp", CORP),
						"PayAmount1", AHEADFEE),
						"ActualPayAmount1", AHEADFEE),
						"BankCodeNo", m_loanbalance.getBankCodeNo()),
						"Poundage", POUNDAGE),
						"PeriodAmount1", AHEADFEE),
						"TopBusinessType", m_loanbalance.getTopBusinessType()),
						"TranSchannel", TranSchannel);

		double corpsrv = 0; // 利随本清服务费
		// 利随本清服务费
		HashMap tempHashMap = LedgerGeneral.getBalance(m_loanbalance.getPutOutNo(), Sqlca);
		// When the bank code differs from one fixed value, the ledger map is non-empty and the top
		// business type is not 020, the remaining service fee and the consult fee come from ledger
		// balances under two account codes. These replace the plan figures read earlier. Both keys
		// must then be present, since a missing one is cast to null and doubleValue throws
		// NullPointerException.
		if (!"RL20170104000002".equals(m_loanbalance.getBankCodeNo())) {
			if (tempHashMap.size() > 0) {
				if (!"020".equals(m_loanbalance.getTopBusinessType())) { // 利随本清下
					corpsrv = NumberTools.toDouble(((Double) tempHashMap.get("240101002"))
							.doubleValue());// 账面剩余利随本清服务费
					actualconsultfee = NumberTools.toDouble(((Double) tempHashMap.get("240101003"))
							.doubleValue()); // 账面上息费
				}
			}
		}
		// 首期还款天数，根据首期到期日和提前还款日计算
		int srvdays = DateTools.getDays(PutOutDate, AccDate);
		// Except for one fixed bank code, srvTenor is forced to 30 whenever no term-1 row has a
		// paydate on or after AccDate, that is, once the first instalment is no longer ahead.
		// While the first instalment is still ahead, the period's own day count from the first
		// query stays.
		if (!"RL20170310000002".equals(m_loanbalance.getBankCodeNo())) {
			// 首期未到期以外的情况按30天计
			String prePayDateSql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>=? and sterm='1' ";
			PreparedStatement DateRollPS = Sqlca.prepareStatement(prePayDateSql);
			DateRollPS.setString(1, PutOutNo);
			DateRollPS.setString(2, AccDate);
			ResultSet DateRollRSRS = DateRollPS.executeQuery();
			if (!DateRollRSRS.next()) {
				srvTenor = 30;
			}
			DateRollRSRS.close();
			DateRollPS.close();
		}

		// Prorates the period's fee and fee interest by the days elapsed: feedeferredvalue 90 and
		// feeinte 15 over a 30-day period with srvdays 12 give 90/30*12 = 36 and 15/30*12 = 6.00.
		// Only the interest is rounded here; monthlyFee is rounded where it enters the map.
		monthlyFee = monthlyFee / srvTenor * srvdays;
		INTEwork2 = INTEwork2 / srvTenor * srvdays;
		INTEwork2 = NumberTools.round(INTEwork2, 2);

		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(
						inPara, "MonyInte", NumberTools.round(monthlyFee, 2)),
						"PayMonyInte", INTEwork2),
						"ConFeeInte", NumberTools.round(actualconsultfee, 2)),
						"PayDeferFee", NumberTools.round(corpsrv - monthlyFee, 2)),
						"PayFeeInte", INTEwork2),
						"PayFeeCorp", NumberTools.round(lastdueconsultfee, 2)),
						"LateFeeAmt", POUNDAGE),
						"PayFeeCorpInte", POUNDAGE + AHEADFEE),
						"PayPauntFeeAmt", AHEADFEE);
		// The map now carries the prorated fee as MonyInte and the fee interest under both
		// PayMonyInte and PayFeeInte. PayDeferFee is the remaining fee minus the prorated part, so
		// corpsrv 200 and monthlyFee 36 give 164.00, and PayFeeCorpInte adds the late fee to the
		// advance fee. CalcAheadPay builds the bill from these keys with BillType 06 and deduct
		// type S.
		CalcAheadPay clp = new CalcAheadPay();
		clp.CalcBackBill(inPara, m_backbill);
		m_backbill.setBatchSerialNo(TickNo); // 代扣流水号
		m_backbill.InsertBackBill();
		// For one fixed bank code no ledger lines are posted, yet the bill is still inserted and
		// every batch and the general-ledger step still run.
		if (!"RL20170104000002".equals(m_loanbalance.getBankCodeNo())) {
			// ===3回款分笔
			LedgerDeal(m_ledgerdetail, m_ledgergeneral, inPara,
					register("LoanBalance", m_loanbalance)// 台账
							.register("BackBill", m_backbill)); // 回款明细

		}
		// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
		m_backbill.executeBatch();
		m_loanbackstatus.executeBatch();
		m_loanbalance.executeBatch();
		m_ledgerdetail.executeBatch();
		m_ledgergeneral.executeBatch();
		// 贷款是作废还是结清
		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(inPara, "PutOutNo"),
				Sqlca);

		// ===6close 语句
		m_backbill.close();
		m_loanbackstatus.close();
		m_loanbalance.close();
		m_ledgerdetail.close();
		m_ledgergeneral.close();

	}

	/**
	 * 提前结清本金
	 * 
	 * @param inputMap
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo, String PutOutNo, HashMap<String, String> inputMap, String TickNo,
			Connection Sqlca) throws Exception {

		// Settles principal early. The four amounts must be numeric text; ACCDATE, Sterm and
		// TranSchannel pass through DataConvert instead of being parsed.
		double CORP = Double.parseDouble(inputMap.get("CORP"));
		double INTE = Double.parseDouble(inputMap.get("INTE"));
		double POUNDAGE = Double.parseDouble(inputMap.get("POUNDAGE"));
		double AHEADFEE = Double.parseDouble(inputMap.get("AHEADFEE"));
		int Sterm = DataConvert.toInt(inputMap.get("Sterm"));
		String AccDate = DataConvert.toString(inputMap.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(inputMap.get("TranSchannel"));
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		String LineID = "";
		// ============读实例对象
		// 台账变动明细流水
		LedgerDetail m_ledgerdetail = null;
		LedgerGeneral m_ledgergeneral = null;
		LoanBalance m_loanbalance = null;

		BackBill m_backbill = null;
		LoanBackStatus m_loanbackstatus = null;

		m_ledgerdetail = new LedgerDetail();
		m_ledgergeneral = new LedgerGeneral();
		m_loanbalance = new LoanBalance();

		m_backbill = new BackBill();
		m_loanbackstatus = new LoanBackStatus();

		// The balance is loaded and the line check applied before any statement is opened and
		// before the plan rows are backed up and deleted, so a rejected request throws without
		// touching the plan.
		m_loanbalance.SetLoanBalance(PutOutNo, Sqlca);

		System.out.println("===========" + CORP + "----------------"
				+ m_loanbalance.getNormalBalance() + "======================="
				+ m_loanbalance.getOverDueBalance());

		// 互金－利随本清只能提前还清剩余本金
		if ("RL20150629000003".equals(m_loanbalance.getLineID())
				&& NumberTools.round(CORP, 2) > NumberTools.round(m_loanbalance
						.getNormalBalance()
						+ m_loanbalance.getOverDueBalance(), 2))
			throw new Exception("借据号" + PutOutNo + "提前还款本金大于正常余额，请检查！");

		m_backbill.OpenInsertBackBill(Sqlca);

		m_loanbackstatus.OpenInsertLoanBackStatus(Sqlca);
		m_loanbackstatus.OpenDeleteLoanBackStatus(Sqlca); // 删除回款计划
		m_loanbackstatus.OpenDeleteLoanBackStatusTemp(Sqlca);
		m_loanbackstatus.OpenInsertLoanBackStatusTemp(Sqlca);
		// 增加备份数据操作 start
		m_loanbackstatus.DeleteLoanBackStatusTemp(PutOutNo, Sqlca);
		// The temp copy of the plan is cleared and refilled before DeleteLoanBackStatus runs with
		// AccDate, so whatever InsertLoanBackStatusTemp copies for this loan is taken before that
		// delete. These three calls take Sqlca directly rather than going through a later
		// executeBatch here.
		m_loanbackstatus.InsertLoanBackStatusTemp(PutOutNo, Sqlca);
		m_loanbackstatus.DeleteLoanBackStatus(PutOutNo, AccDate, Sqlca);
		// 增加备份数据操作 end
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);

		m_ledgerdetail.OpenInsertLedgerDetail(Sqlca);
		m_ledgergeneral.OpenUpAndInLedgerGeneral(Sqlca);

		// ===1回款SerialNo
		String SerialNoStr = TransNo + BillNo;
		// ===2回款总账
		HashMap inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(new HashMap(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo",
				SerialNoStr), "BillType", "21"), "AccDate", AccDate), "SendDate", StringFunction
				.getTodayNow());
		// A zero Sterm from the input falls back to the loan's current term, and the result is
		// used as both Term and STerm; with Sterm 0 and a loan on term 7, both become 7.
		if (Sterm == 0) {
			Sterm = m_loanbalance.getSTerm();
		}
		inPara = SetInputPara(SetInputPara(inPara, "Term", Sterm), "PutOutNo", PutOutNo);
		inPara = SetInputPara(inPara, "STerm", Sterm);
		m_loanbalance.setAheadNum(m_loanbalance.getAheadNum() + 1); // 提前还款在现有还款次数基础上加1

		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
								SetInputPara(
						inPara, "AheadNum", m_loanbalance.getAheadNum()),
						"PayDate", AccDate),
						"Currency", m_loanbalance.getCurrency()),
						"LoanTerm", m_loanbalance.getLoanTerm()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"GracePeriod", m_loanbalance.getGracePeriod()),
						"OrgID", m_loanbalance.getOrgID()),
						"PayOverdueCorp", CORP),
						"ActualOverdueCorp", CORP),
						"PayInte", INTE),
						"ActualInte", INTE),
						"PayAmount1", AHEADFEE),
						"ActualPayAmount1", AHEADFEE),
						"Poundage", POUNDAGE),
						"PeriodAmount1", AHEADFEE),
						"BankCodeNo", m_loanbalance.getBankCodeNo()),
						"TopBusinessType", m_loanbalance.getTopBusinessType()),
						"TranSchannel", TranSchannel),
						"OrgPayAmount", AHEADFEE);

		double avgFeeAmt = 0;

		// AvgFeeAmt stays 0 except for one fixed bank code combined with business type 1010160,
		// where it takes this loan's ledger balance under one account code.
		if (m_loanbalance.getBankCodeNo().equals("RL20150105000002")
				&& m_loanbalance.getBusinessType().equals("1010160")) {
			double taccStt = 0.00;
			HashMap tempHashMap = LedgerGeneral.getBalance(m_loanbalance.getPutOutNo(), Sqlca);
			taccStt = NumberTools.toDouble(((Double) tempHashMap.get("240101001"))
					.doubleValue());// 账面上息费
			avgFeeAmt = taccStt;
		}

		inPara = SetInputPara(inPara, "AvgFeeAmt", avgFeeAmt);

		double resInte = 0;
		double aheadFee = 0.00;
		// FeeInte is the advance fee minus the residual interest held in the LAS ledger balances.
		// The interest is read from one of two account codes, chosen by whether the top business
		// type is 020. AHEADFEE 500 with a residual of 120 gives 380.
		HashMap tempHashMap = LedgerGeneral.getBalance(PutOutNo, "LAS", Sqlca);
		if ("020".equals(m_loanbalance.getTopBusinessType())) {
			resInte = NumberTools.toDouble((Double) tempHashMap.get("112205004")); // 账面剩余利息
			aheadFee = AHEADFEE - resInte;
		} else {
			resInte = NumberTools.toDouble((Double) tempHashMap.get("112201001")); // 账面剩余利息
			aheadFee = AHEADFEE - resInte;
		}

		inPara = SetInputPara(inPara, "FeeInte", aheadFee);

		CalcAheadPay clp = new CalcAheadPay();
		clp.CalcBackBill(inPara, m_backbill);// 生成回款明细
		// Set after CalcBackBill and before InsertBackBill, so the bill row queued below carries
		// TickNo. CalcXiaoShuLoanBackStatus fills the new plan row and CalcPreLoanBalance updates
		// the balance object from the same map before both are queued.
		m_backbill.setBatchSerialNo(TickNo);// 代扣流水号
		clp.CalcXiaoShuLoanBackStatus(inPara, m_loanbackstatus);
		// 提前结清时 更新台账
		clp.CalcPreLoanBalance(inPara, m_loanbalance);

		m_backbill.InsertBackBill();
		m_loanbackstatus.InsertLoanBackStatus();
		m_loanbalance.UpdateLoanBalance();
		// Ledger posting is skipped for one fixed bank code; the bill, plan and balance rows are
		// still written.
		if (!"RL20170104000002".equals(m_loanbalance.getBankCodeNo())) {
			LedgerDeal(m_ledgerdetail, m_ledgergeneral, inPara,
					register("LoanBalance", m_loanbalance)// 台账
							.register("BackBill", m_backbill)); // 回款明细

		}
		// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
		m_backbill.executeBatch();
		m_loanbackstatus.executeBatch();
		m_loanbalance.executeBatch();
		m_ledgerdetail.executeBatch();
		m_ledgergeneral.executeBatch();
		// 贷款是作废还是结清
		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(inPara, "PutOutNo"),
				Sqlca);

		// ===6close 语句
		m_backbill.close();
		m_loanbackstatus.close();
		m_loanbalance.close();
		m_ledgerdetail.close();
		m_ledgergeneral.close();

	}

	/**
	 * 提前结清规范性处理
	 * 
	 * @param TransNo
	 * @param PutOutNo
	 * @param inputMap
	 */
	public void HandAheadPayAccSatory(String TransNo, String PutOutNo, HashMap<String, String> inputMap,
			String TickNo, Connection Sqlca) throws Exception {

		// Only principal, interest and advance fee are parsed here, and only bill, plan and
		// balance rows are written before the general-ledger step; no ledger lines are posted.
		double CORP = Double.parseDouble(inputMap.get("CORP"));
		double INTE = Double.parseDouble(inputMap.get("INTE"));
		double AHEADFEE = Double.parseDouble(inputMap.get("AHEADFEE"));
		String AccDate = DataConvert.toString(inputMap.get("ACCDATE"));
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		String LineID = "";

		// ============读实例对象
		LoanBalance m_loanbalance = null;
		BackBill m_backbill = null;
		LoanBackStatus m_loanbackstatus = null;

		m_loanbalance = new LoanBalance();
		m_backbill = new BackBill();
		m_loanbackstatus = new LoanBackStatus();

		m_loanbalance.SetLoanBalance(PutOutNo, Sqlca);

		// Unlike the other handlers, this check covers every loan except the fixed line ID. It
		// compares the unrounded principal with the normal balance alone, so the overdue balance
		// does not count toward the limit.
		if (!"RL20150629000003".equals(m_loanbalance.getLineID())
				&& CORP > m_loanbalance.getNormalBalance())
			throw new Exception("借据号" + PutOutNo + "提前还款本金大于正常余额，请检查！");

		m_backbill.OpenInsertBackBill(Sqlca);
		m_loanbackstatus.OpenInsertLoanBackStatus(Sqlca);
		m_loanbackstatus.OpenDeleteLoanBackStatus(Sqlca); // 删除回款计划
		// Plan rows are deleted at once using PutOutNo and AccDate, before the calculation, while
		// the new plan row is only queued later.
		m_loanbackstatus.DeleteLoanBackStatus(PutOutNo, AccDate, Sqlca);

		// 打开实例对象
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);

		// ===1回款SerialNo
		String SerialNoStr = TransNo + BillNo;
		// ===2回款总账
		HashMap inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(new HashMap(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo",
				SerialNoStr), "BillType", "21"), "AccDate", AccDate), "Term", m_loanbalance
				.getSTerm());

		// Term and STerm both come from the loan's current term, since no Sterm is read from the
		// input here.
		inPara = SetInputPara(SetInputPara(inPara, "PutOutNo", PutOutNo), "STerm", m_loanbalance
				.getSTerm());
		inPara = SetInputPara(inPara, "SendDate", StringFunction.getTodayNow());

		m_loanbalance.setAheadNum(m_loanbalance.getAheadNum() + 1); // 提前还款在现有还款次数基础上加1

		inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(
						inPara, "AheadNum", m_loanbalance.getAheadNum()),
						"PayDate", AccDate),
						"Currency", m_loanbalance.getCurrency()),
						"LoanTerm", m_loanbalance.getLoanTerm()),
						"BusinessType", m_loanbalance.getBusinessType()),
						"GracePeriod", m_loanbalance.getGracePeriod()),
						"OrgID", m_loanbalance.getOrgID()),
						"PayOverdueCorp", CORP),
						"ActualOverdueCorp", CORP),
						"PayInte", INTE),
						"ActualInte", INTE),
						"PayAmount1", AHEADFEE), // 提前还款费用
						"ActualpayAmount1", AHEADFEE), // 实际提前还款费用
						"PeriodAmount1", m_loanbalance.getPeriodAmount1()), // 原单期还款服务费
						"BankCodeNo", m_loanbalance.getBankCodeNo());
		CalcAheadPay clp = new CalcAheadPay();
		clp.CalcBackBill(inPara, m_backbill);// 生成回款明细
		clp.CalcLoanBackStatus(inPara, m_loanbackstatus);

		clp.CalcLoanBalance(inPara, m_loanbalance);

		m_backbill.InsertBackBill();
		// Runs after CalcLoanBalance, so the plan row records the normal balance as that call left
		// it rather than as it was loaded.
		m_loanbackstatus.setResidualAmount(m_loanbalance.getNormalBalance());
		m_loanbackstatus.InsertLoanBackStatus();
		m_loanbalance.UpdateLoanBalance();

		// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
		m_backbill.executeBatch();
		m_loanbackstatus.executeBatch();
		m_loanbalance.executeBatch();
		// ===5更新贷款银行帐户分户账
		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(inPara, "PutOutNo"),
				Sqlca);

		// ===6close 语句
		m_backbill.close();
		m_loanbackstatus.close();
		m_loanbalance.close();

	}

	/**
	 * 批量代扣提前还款 默认批量代扣渠道为‘10’批量代扣
	 * 
	 * @param TransNo
	 *            交易流水号 AccDate 处理日期
	 * @throws Exception
	 */
	public void BatchAheadPayAcc(String TransNo, String AccDate, Connection Sqlca) throws Exception {

		// Delegates to the four-argument overload with return channel 10.
		BatchAheadPayAcc(TransNo, AccDate, "10", Sqlca);

	}

	/**
	 * 批量代扣提前还款 处理批量代扣
	 * 
	 * @param TransNo
	 *            交易流水号 AccDate 处理日期 Sqlca 事务
	 * @throws Exception
	 */
	public void BatchAheadPayAcc(String TransNo, String AccDate, String ReturnChannel,
			Connection Sqlca) throws Exception {

		// 更新为作废标志
		String updatesql4 = "Update loan_Change set Status='3' where ChangeSerialNo in (Select ChangeSerialno From Ahead_Deduct_Data Where nvl(ActualCurrentCorp,0)+nvl(ActualInte,0)<=0)";
		// Before the batch run, change records whose deduction rows sum actual principal and
		// interest to 0 or less are set to status 3, with nvl counting a null as 0. This is
		// committed at once, so it remains even if the run below is rolled back.
		PreparedStatement cl_stat = Sqlca.prepareStatement(updatesql4);
		cl_stat.addBatch();
		cl_stat.executeBatch();
		Sqlca.commit();
		cl_stat.close();

		// Each BillNo is the YYYYMMDD date followed by an 8-digit counter that starts from the
		// current maximum for that date and rises once per row. If the maximum is 41, the first
		// row gets the date followed by 00000042.
		String TransDate = DateTools.getStringDate(AccDate); // 取YYYYMMDD格式
		int BillSerialMaxNO = NumberTools.getMaxNo("Back_Bill", "BillNo", TransDate, 8, Sqlca);

		int i = 0;
		String SerialNoStr = "";
		String BillNo = "";
		String NextPayDate = "";
		String BillSerialNo = "";
		// ============读实例对象
		LedgerDetail m_ledgerdetail = null;
		LedgerGeneral m_ledgergeneral = null;

		BackBill m_backbill = null;
		LoanBackStatus m_loanbackstatus = null;
		LoanBalance m_loanbalance = null;
		AheadDeductData m_AheadDeductData = null;

		m_ledgerdetail = new LedgerDetail();
		m_ledgergeneral = new LedgerGeneral();
		m_backbill = new BackBill();
		m_loanbackstatus = new LoanBackStatus();
		m_loanbalance = new LoanBalance();

		m_AheadDeductData = new AheadDeductData();
		// 回款计划
		m_backbill.OpenInsertBackBill(Sqlca);
		m_loanbackstatus.OpenInsertLoanBackStatus(Sqlca);
		m_loanbackstatus.OpenDeleteLoanBackStatus(Sqlca); // 删除回款计划
		m_loanbalance.OpenUpdateLoanBalance(Sqlca);
		m_AheadDeductData.OpenDeleteSql(Sqlca);

		m_ledgerdetail.OpenInsertLedgerDetail(Sqlca);
		m_ledgergeneral.OpenUpAndInLedgerGeneral(Sqlca);

		PreparedStatement cl_stat_insertChange = Sqlca
				.prepareStatement("insert into loan_Change(ObjectNo,ObjectType,ChangeType,ChangeSerialNo,"
						+ "ChangeDate,Status,OldValue,NewValue,ColName)  values(?,'LoanBalance','030',?,?,?,'',?,'ALLMONTH')");

		PreparedStatement cl_stat_updateChange = Sqlca
				.prepareStatement("Update loan_Change set Status='2' where ChangeSerialNo = ?");

		// PutOutNo,STerm放款单号，期次 Currency估值方式
		// DeductAccNo,DeductAccNo1,DeductAccNo2代扣银行帐号，账号类型
		// PayCurrentCorp,PayInte应还本金利息 ActualCurrentCorp,ActualInte
		// 实际还本金利息
		String AheadDeductDataSql = "Select ChangeSerialno,PutOutNo,STerm,PayDate,Currency,Term,DeductAccNo,"
				+ "DeductAccNo1,DeductAccNo2,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,PayPoundage,ActualPoundage "
				+ "From Ahead_Deduct_Data Where ActualCurrentCorp+ActualInte>0" + " Order By PutOutNo Asc,STerm Asc";
		// Reads only rows whose actual principal plus interest is positive, without nvl, so a null
		// in either column leaves the row out. Ordering by PutOutNo then STerm keeps each loan's
		// rows adjacent, which the balance cache below depends on.
		PreparedStatement AheadDeductDataPs = Sqlca.prepareStatement(AheadDeductDataSql);
		ResultSet AheadDeductDataRs = AheadDeductDataPs.executeQuery();

		// Holds the last loan number loaded into m_loanbalance; it is empty until the first row.
		String pastPutOutNo = "";

		String ChangeSerialNo = "";
		String CurrentPutoutNo = "";
		
		PreparedStatement DateRollPS = Sqlca
				.prepareStatement("select lb.mainreturntype,lb.analyspar,lb.TransferContractNo from loan_balance lb where lb.putoutno=?");

		try {
			while (AheadDeductDataRs.next()) {  // 收集数据
				
				CurrentPutoutNo = AheadDeductDataRs.getString("PutOutNo"); // 借据号
                DateRollPS.setString(1, CurrentPutoutNo);
				ChangeSerialNo = AheadDeductDataRs.getString("ChangeSerialno");
				// The balance is reloaded only when the loan number changes, so later rows of the
				// same loan reuse the object as CalcLoanBalance and the AheadNum increment left
				// it.
				if (pastPutOutNo.equals("") || !pastPutOutNo.equals(CurrentPutoutNo)) {
					m_loanbalance.SetLoanBalance(CurrentPutoutNo, Sqlca);
					pastPutOutNo = CurrentPutoutNo;
				}
				double NowPeriodInte = 0;
				// For a loan status other than 0, the current interest is computed by CalInterest
				// on the normal balance up to AccDate and rounded to 2 places; for status 0 the
				// stored period interest is used.
				if (!"0".equals(m_loanbalance.getLoanStatus()))
					NowPeriodInte = NumberTools
							.round(
									CalInterest.getInterest(m_loanbalance, "0", m_loanbalance
											.getNormalBalance(), AccDate), 2);
				else
					NowPeriodInte = m_loanbalance.getPeriodInte();
				
				HashMap inPara = new HashMap();

				// The counter is pre-incremented, so no two rows in one run get the same BillNo.
				BillNo = TransDate + NumberTools.lPad(++BillSerialMaxNO, 8, '0');
				SerialNoStr = TransNo + BillNo;
				// BillKind and TermChange come from loan_change rows of change type 100 for this
				// loan and change serial; each is an empty string when no row matches.
				inPara = SetInputPara(SetInputPara(inPara, "BillKind",
						getBillKind(CurrentPutoutNo, ChangeSerialNo, Sqlca)),
						"TermChange", getTermChange(CurrentPutoutNo, ChangeSerialNo, Sqlca));
				inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
								inPara, "TransNo", TransNo, false),
								"BillNo", BillNo, false),
								"SerialNo", SerialNoStr, false),
								"BillType", "23", false),
								"ReturnChannel", ReturnChannel, false),
								"AccountFlag", "0", false),
								"AccDate", AccDate),
								"Term", AheadDeductDataRs.getInt("Term"), false),
								"PutOutNo", CurrentPutoutNo, false),
								"ChangeSerialno", ChangeSerialNo, false),
								"STerm", AheadDeductDataRs.getInt("STerm"), false);
		
				m_loanbalance.setAheadNum(m_loanbalance.getAheadNum() + 1); // 提前还款在现有还款次数基础上加1

				// PayDate is the loan's next pay date, not AccDate. InteBase is the current
				// interest minus the interest actually collected, so 150.00 computed and 100.00
				// collected give 50.00.
				inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
								SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
								inPara, "AheadNum", m_loanbalance.getAheadNum(), false),
								"PayDate", m_loanbalance.getNextPayDate(), false),
								"Currency", AheadDeductDataRs.getString("Currency"), false),
								"DeductAccNo", AheadDeductDataRs.getString("DeductAccNo"), false),
								"DeductAccNo1", AheadDeductDataRs.getString("DeductAccNo1"), false),
								"DeductAccNo2", AheadDeductDataRs.getString("DeductAccNo2"), false),
								"LoanTerm", m_loanbalance.getLoanTerm()),
								"BusinessType", m_loanbalance.getBusinessType()),
								"DisDate", m_loanbalance.getDisDate()),
								"GracePeriod", m_loanbalance.getGracePeriod(), false),
								"OrgID", m_loanbalance.getOrgID(), false),
								"PayOverdueCorp", AheadDeductDataRs.getDouble("PayCurrentCorp"), false),
								"PayInte", AheadDeductDataRs.getDouble("PayInte")),
								"ActualOverdueCorp", AheadDeductDataRs.getDouble("ActualCurrentCorp")),
								"ActualInte", AheadDeductDataRs.getDouble("ActualInte")),
								"XYDFee", 0.0),
								"InteBase", NowPeriodInte - AheadDeductDataRs.getDouble("ActualInte"));

				double poundXXage = 0;
				double dF = 0;
 

				// The late fee is the actual poundage collected, the loan balance passed on is
				// normal plus overdue balance, and overdue interest is fixed at 0.
				inPara = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						inPara, "Poundage", AheadDeductDataRs.getDouble("ActualPoundage")),
								"PoundXXage", poundXXage),
								"LoanBalance", m_loanbalance.getNormalBalance()
										+ m_loanbalance.getOverDueBalance(),false), "OverDueInte", 0,false),
						"BusinessSubType", m_loanbalance.getBusinessSubType()), "CustomerType",
						m_loanbalance.getCustomerType());		
				// A new calculator per row builds the bill and plan row and updates the in-memory
				// balance. CalcLoanChange also receives the two loan_change statements, which are
				// executed only together with the other batches.
				CalcAheadPay clp = new CalcAheadPay();
				clp.CalcBackBill(inPara, m_backbill);// 生成回款明细
				clp.CalcLoanBackStatus(inPara, m_loanbackstatus);

				// 提前结清时 更新台账
				clp.CalcLoanBalance(inPara, m_loanbalance);
				// 登记贷款变更
				clp.CalcLoanChange(inPara, m_loanbalance, cl_stat_insertChange,
						cl_stat_updateChange);

				m_backbill.InsertBackBill();
				m_loanbackstatus.InsertLoanBackStatus();
				// 删除当日待还的
				m_loanbackstatus.DeleteLoanBackStatus(CurrentPutoutNo, AccDate, Sqlca);
				// After the plan delete for this loan from AccDate, the balance update is queued
				// and the deduction row is queued for deletion by its change serial. A processed
				// row is therefore removed in the same flush as its postings.
				m_loanbalance.UpdateLoanBalance();
				m_AheadDeductData.DeleteSql(ChangeSerialNo);

				// ===3回款分笔
				LedgerDeal(m_ledgerdetail, m_ledgergeneral, inPara,
						register("LoanBalance", m_loanbalance)// 台账
								.register("BackBill", m_backbill)); // 回款明细

				i++;
				// 每500笔执行一次批量
				if (i == 500) {
					// Every 500 rows, all batches are executed and committed, including the two
					// loan_change statements and the ledger ones. A later failure then rolls back
					// at most the rows since the last commit.
					i = 0;

					m_backbill.executeBatch();
					m_loanbackstatus.executeBatch();
					m_loanbalance.executeBatch();
					m_AheadDeductData.executeBatch();
					cl_stat_insertChange.executeBatch();
					cl_stat_updateChange.executeBatch();
					// ===4入数据库所有的回款明细表、回款计划表、贷款台账表

					m_ledgerdetail.executeBatch();
					m_ledgergeneral.executeBatch();
					Sqlca.commit();
				}

			}
			DateRollPS.close();
			// ===4入数据库所有的回款明细表、回款计划表、贷款台账表
			m_backbill.executeBatch();
			// Flushes and commits the rows left after the last 500-row commit: a run of 1203 rows
			// commits at 500 and 1000 inside the loop and the last 203 here.
			m_loanbackstatus.executeBatch();
			m_loanbalance.executeBatch();
			m_AheadDeductData.executeBatch();
			cl_stat_insertChange.executeBatch();
			cl_stat_updateChange.executeBatch();
			// ===4入数据库所有的回款明细表、回款计划表、贷款台账表

			m_ledgerdetail.executeBatch();
			m_ledgergeneral.executeBatch();
			Sqlca.commit();
			// ===6close 语句
			m_backbill.close();
			m_loanbackstatus.close();
			m_loanbalance.close();
			m_AheadDeductData.close();
			cl_stat_insertChange.close();
			cl_stat_updateChange.close();

			m_ledgerdetail.close();
			m_ledgergeneral.close();
			AheadDeductDataRs.close();
			AheadDeductDataPs.close();
		} catch (Exception e) {
			// On any failure the uncommitted work is rolled back and the exception rethrown; the
			// status-3 update and every earlier 500-row commit remain.
			Sqlca.rollback();
			throw e;
		}
	}

	/*
	 * 按变更流水号和列名读取变更表中指定列的值
	 */
	private final String getChangeColumnValue(String colColumn, String ChangeSerialNo,
			String ColName, Connection conn) throws Exception {
		// Returns the named column of the first Loan_Change row that matches the change serial and
		// column name, or an empty string when none matches. The column name goes into the SQL
		// text while the values are bound. The result set and statement are closed in finally even
		// when the query throws.
		String retStr = "";
		String sql = "select " + colColumn + " from Loan_Change where ChangeSerialNo=?"
				+ " and ColName=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, ChangeSerialNo);
			ps.setString(2, ColName);
			rs = ps.executeQuery();

			if (rs.next())
				retStr = rs.getString(colColumn);
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		return retStr;
	}

	/**
	 * Returns the new value of the loan's BillKind change of type 100 for the given serial, or an
	 * empty string. SQL errors are printed and swallowed, so a failed lookup also yields an empty
	 * string.
	 */
	private String getBillKind(String putoutNo, String ChangeSerialNo, Connection conn) {
		String retBillKind = "";
		String sql = "SELECT lc.newvalue as newvalue " + " FROM loan_change lc "
				+ " WHERE lc.objectno = ?" + " AND lc.changeserialno = ?"
				+ " AND lc.objecttype='LoanBalance'"
				+ " AND lc.changetype='100'" + " AND lc.colname='BillKind'";

		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, putoutNo);
			stat.setString(2, ChangeSerialNo);
			rs = stat.executeQuery();

			if (rs.next()) {
				retBillKind = rs.getString("newvalue");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stat != null)
					stat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return retBillKind;
	}

	/**
	 * Same lookup as getBillKind for the IsTermChange column, with the value passed through
	 * DataConvert.toString; errors are printed and an empty string is returned.
	 */
	private String getTermChange(String putoutNo, String ChangeSerialNo, Connection conn) {
		String retTermChange = "";
		String sql = "SELECT lc.newvalue as newvalue " + " FROM loan_change lc "
				+ " WHERE lc.objectno = ?" + " AND lc.changeserialno = ?"
				+ " AND lc.objecttype='LoanBalance'"
				+ " AND lc.changetype='100'" + " AND lc.colname='IsTermChange'";

		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, putoutNo);
			stat.setString(2, ChangeSerialNo);
			rs = stat.executeQuery();

			if (rs.next()) {
				retTermChange = DataConvert.toString(rs.getString("newvalue"));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stat != null)
					stat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return retTermChange;
	}
}
