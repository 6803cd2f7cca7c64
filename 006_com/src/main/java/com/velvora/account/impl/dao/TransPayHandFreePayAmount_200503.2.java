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
 * Posts repayment bills against a loan: HandPayAcc settles one pending bill that already exists,
 * and AutoPayOff builds and inserts a new type 08 bill for a settlement.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl {

	/**
	 * Reads only bills with BillStatus '0'. If no such row exists, nothing is calculated or
	 * written, but every statement opened here is still closed.
	 */
	public void HandPayAcc(String TransNo, String BillNo, String BalanceSerial, Connection conn) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sDate = "";

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral Ledger = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus ls = new LoanBackStatus();

		// 打开更新及插入语句
		BackBill.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		ls.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		Ledger.OpenUpAndInLedgerGeneral(conn);

		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,"
				+ "dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
				+ "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel"
				+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// A true result from check aborts before any statement batch runs, so nothing for this
			// bill is written.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// The serial number is the transaction code followed by the bill number, so TransNo
			// "2701" and BillNo "B01" give "2701B01".
			String BillSerial = TransNo + BillNo;
			HashMap mp = new HashMap<String, AttributeField>();
			// 交易编号
			mp = SetInputPara(mp, "TransNo", TransNo);
			// 设置帐务批次号
			mp = SetInputPara(mp, "BillNo", BillNo);
			// 设置流水号
			mp = SetInputPara(mp, "SerialNo", BillSerial);
			// 账务日期
			mp = SetInputPara(mp, "AccDate", rs.getString("AccDate"));
			// 设置扣款方式
			mp = SetInputPara(mp, "DeductType", "S");
			// 信贷台帐流水编号
			mp = SetInputPara(mp, "PutOutNo", rs.getString("PutOutNo"));
			// 期次
			mp = SetInputPara(mp, "STerm", rs.getInt("STerm"));
			// 提前还款期次
			mp = SetInputPara(mp, "AheadNum", rs.getInt("AheadNum"));
			// 单据类型
			mp = SetInputPara(mp, "BillType", rs.getString("BillType"));
			// 扣款日期
			mp = SetInputPara(mp, "PayDate", rs.getString("PayDate"));
			// 发送日期
			mp = SetInputPara(mp, "SendDate", rs.getString("SendDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(mp, "PutOutNo"), conn);
			// 设置币种
			mp = SetInputPara(mp, "Currency", LoanBalance.getCurrency());
			// ORGID
			mp = SetInputPara(mp, "OrgID", LoanBalance.getOrgID());
			// 期限
			mp = SetInputPara(mp, "LoanTerm", LoanBalance.getLoanTerm());
			// 业务品种
			mp = SetInputPara(mp, "BusinessType", LoanBalance.getBusinessType());
			// 宽限期
			mp = SetInputPara(mp, "GracePeriod", LoanBalance.getGracePeriod());
			// 客户类型
			mp = SetInputPara(mp, "CustomerType", LoanBalance.getCustomerType());
			mp = SetInputPara(mp, "BankCodeNo", LoanBalance.getBankCodeNo());
			// 应还利息
			mp = SetInputPara(mp, "PayInte", rs.getDouble("PayInte"));
			mp = SetInputPara(mp, "ActualInte", rs.getDouble("ActualInte"));
			// 表内利息
			mp = SetInputPara(mp, "PayInnerInte", rs.getDouble("PayInnerInte"));
			mp = SetInputPara(mp, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			// 逾期本金
			mp = SetInputPara(mp, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			// 表外利息
			mp = SetInputPara(mp, "PayOutInte", rs.getDouble("PayOutInte"));
			// 逾期本金
			mp = SetInputPara(mp, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			// 表外利息
			mp = SetInputPara(mp, "ActualOutInte", rs.getDouble("ActualOutInte"));
			// 表内外罚息
			// 还款应还罚息
			mp = SetInputPara(mp, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			mp = SetInputPara(mp, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			// 还款实还罚息
			mp = SetInputPara(mp, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			mp = SetInputPara(mp, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));

			mp = SetInputPara(mp, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			mp = SetInputPara(mp, "PayAmount1", rs.getDouble("PayAmount1"));
			mp = SetInputPara(mp, "PayMoney", rs.getDouble("PayMoney"));
			mp = SetInputPara(mp, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

			mp = SetInputPara(mp, "dcPayCorp", rs.getDouble("dcPayCorp"));
			mp = SetInputPara(mp, "dcActualCorp", rs.getDouble("dcActualCorp"));
			mp = SetInputPara(mp, "dcPayInte", rs.getDouble("dcPayInte"));
			mp = SetInputPara(mp, "dcActualInte", rs.getDouble("dcActualInte"));
			mp = SetInputPara(mp, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			mp = SetInputPara(mp, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			mp = SetInputPara(mp, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			mp = SetInputPara(mp, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			mp = SetInputPara(mp, "dcPayDate", rs.getString("dcPayDate"));
			mp = SetInputPara(mp, "dcStatus", rs.getString("dcStatus"));
			mp = SetInputPara(mp, "TopBusinessType", LoanBalance.getTopBusinessType());
			mp = SetInputPara(mp, "TranSchannel", rs.getString("transchannel"));

			// Only transaction 2701 gets PaySum. It is the overdue principal plus interest summed
			// over every type 11 bill of the loan, whatever their status, and nvl makes it 0 when
			// there are none.
			if (TransNo.equals("2701")) {
				PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1, LoanBalance.getPutOutNo());
				ResultSet rs1 = ps1.executeQuery();
				double paySum = 0d;
				if (rs1.next()) {
					paySum = rs1.getDouble("paySum");
				}

				rs1.close();

				// 单据类型11的应还本息合计
				mp = SetInputPara(mp, "PaySum", paySum);
			}

			// The calculators fill BackBill, ls and LoanBalance from mp before any of their
			// updates are queued.
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(mp, BackBill);
			cp.CalcLoanBackStatus(mp, ls);
			// The status batch runs before CalcLoanBalanceLoanStatus is given the connection, so
			// anything it reads through that connection already includes these status rows.
			ls.UpdateSql();
			ls.executeBatch();
			cp.CalcLoanBalanceLoanStatus(mp, LoanBalance, conn);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			// LedgerDeal receives the BackBill and LoanBalance updates while they are queued but
			// not yet executed. The batches run only after the ledger entries are built.
			LedgerDeal(LedgerDetail, Ledger, mp, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			Ledger.executeBatch();
			// Runs only for 2401 and 2001, after all batches above have been executed on the same
			// connection.
			if (TransNo.equals("2401") || TransNo.equals("2001")) {
				CalcLoanPay2 cls = new CalcLoanPay2();

				cls.LoanBackStatus(mp, conn);

			}
			// Runs last, once the detail and general ledger batches for this bill have executed.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mp, "PutOutNo"), conn);
		}
		BackBill.close();
		ls.close();
		LoanBalance.close();
		LedgerDetail.close();
		Ledger.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 自动结清
	 *
	 * @param TransNo
	 * @param IntSerialNo
	 * @param SerialNo
	 * @param paydate
	 * @param conn
	 * @throws Exception
	 */
	public void AutoPayOff(String TransNo, String IntSerialNo, String SerialNo, String paydate, Connection conn) throws Exception {
		// The settlement is priced from the last term due before the settlement date, with period
		// fees prorated at a 30-day month.
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral Ledger = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();

		LoanBalance.OpenUpdateLoanBalance(conn);
		// 打开流水表
		LedgerDetail.OpenInsertLedgerDetail(conn);
		Ledger.OpenUpAndInLedgerGeneral(conn);
		// 打开流水
		BackBill.OpenInsertBackBill(conn);

		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap mp = new HashMap();
		String AutoPayDate = paydate;
		String maxLedgerDate = "", relativeDate = "";

		// Takes the latest occur date of ledger entries with transid 700101. The day after that
		// date is the other possible settlement date.
		ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, SerialNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			maxLedgerDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		relativeDate = DateTools.getRelativeDate(maxLedgerDate, "D", 1);
		String sPayDate = "";
		// Finds the earliest unpaid due date on or before paydate. When that comes back empty,
		// paydate itself is used as the start of the day count.
		String minPayData = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		rs = null;
		ps = conn.prepareStatement(minPayData);
		ps.setString(1, SerialNo);
		ps.setString(2, paydate);
		rs = ps.executeQuery();
		if (rs.next()) {
			sPayDate = DataConvert.toString(rs.getString("PayDate"));

		}
		rs.close();
		ps.close();

		if ("".equals(sPayDate)) {
			sPayDate = paydate;
		}

		int pshouxistart = DateTools.getDays(sPayDate, paydate);

		LoanBalance.SetLoanBalance(SerialNo, conn); // 获取授信信息
		GetLedgerDetailList glf = new GetLedgerDetailList(); // 获取不计息期数的实例
		int lgetNotCalInte = glf.getNotCalInte(LoanBalance.getBankCodeNo(), conn);
		// 不计息期数
		if (pshouxistart > lgetNotCalInte) {
			AutoPayDate = relativeDate;
		}

		// Selects the term after the last one due before the settlement date. Its fee values are
		// prorated below. When no row matches, the fees stay 0 and DateFeeCorp stays empty.
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, SerialNo);
		ps.setString(2, AutoPayDate);
		ps.setString(3, SerialNo);
		rs = ps.executeQuery();
		int iPayData = 0;
		int putoutday = 0;
		double FeeInte = 0.0;
		double FeeOpHasShou = 0;
		double FeeActualCorp = 0;
		String DateFeeCorp = "";
		String PutOutDant = "";
		if (rs.next()) {
			rs.getInt("putoutday");
			FeeOpHasShou = rs.getDouble("feedeferredvalue");
			FeeInte = rs.getDouble("feeinte");
			FeeActualCorp = rs.getDouble("FeeCorp");
			DateFeeCorp = rs.getString("paydate");
		}

		rs.close();
		ps.close();

		// 下一期支付日期与结清日期相同且相差天数为80时，费用金额归零
		if (DateFeeCorp.equals(AutoPayDate)) {
			if (pshouxistart == 80) {
				FeeOpHasShou = 0;
				FeeInte = 0;
				FeeActualCorp = 0;
			}
		}
		// The last term due before the settlement date gives PutOutDant. PutOutDant is the start
		// of the proration and the bill's PayDate.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, SerialNo);
		ps.setString(2, AutoPayDate);
		ps.setString(3, SerialNo);
		rs = ps.executeQuery();
		double confeeremain = 0.0;
		if (rs.next()) {
			PutOutDant = rs.getString("paydate");
			confeeremain = rs.getDouble("confeeremain");
		}

		rs.close();
		ps.close();
		// 授信台帐
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		ps.setString(1, IntSerialNo);
		rs = ps.executeQuery();
		double OverdueBalance = 0.0;
		double PayAmount = 0.0;
		double holdbalance = 0.0;
		double AcountAmt = 0;
		double Limitsum = 0;
		double BPPayOutFine = 0.0;
		double BPPayInteFine = 0.0;
		if (rs.next()) {
			OverdueBalance = rs.getDouble("OverDueBalance");
			// PayAmount holds PayInnerInte, not PayAmount1.
			PayAmount = rs.getDouble("PayInnerInte");
			holdbalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			AcountAmt = rs.getDouble("TolAMT");
			Limitsum = rs.getDouble("Limitsum");
			BPPayOutFine = rs.getDouble("PayOutFine");
			BPPayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();

		PreparedStatement ps912 = null;
		ResultSet rs912 = null;
		double lFeeCorp = 0;
		double lFeeSum = 0;

		// SQL NULL sums read as 0 through getDouble, so a loan with no terms up to the date
		// contributes no outstanding fee.
		ps912 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps912.setString(1, AutoPayDate);
		ps912.setString(2, SerialNo);
		rs912 = ps912.executeQuery();
		if (rs912.next()) {
			lFeeCorp = rs912.getDouble("corp");
			lFeeSum = rs912.getDouble("Inte");
		}
		rs912.close();
		ps912.close();

		// Proration factor: days from PutOutDant to AutoPayDate, divided by 30 at each use. For
		// example, a fee of 90 over 10 days gives 90 / 30 * 10 = 30.00.
		int tempDays = DateTools.getDays(PutOutDant, AutoPayDate);

		String billno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String BillSerial = TransNo + billno;
		mp = SetInputPara(mp, "TransNo", TransNo);
		// 设置帐务批次号
		mp = SetInputPara(mp, "BillNo", billno);
		mp = SetInputPara(mp, "SerialNo", BillSerial);
		mp = SetInputPara(mp, "AccDate", paydate);
		// 设置扣款方式
		mp = SetInputPara(mp, "DeductType", "S");
		// 信贷台帐流水编号
		mp = SetInputPara(mp, "PutOutNo", SerialNo);
		// iPayData and putoutday are never reassigned, so the bill carries STerm 0 and AheadNum 0.
		mp = SetInputPara(mp, "STerm", iPayData);
		// 提前还款期次
		mp = SetInputPara(mp, "AheadNum", putoutday);
		// 单据类型
		mp = SetInputPara(mp, "BillType", "08");
		mp = SetInputPara(mp, "PayDate", PutOutDant);
		// Appends characters 11 to 18 of the current timestamp string to paydate, so that string
		// must be at least 19 characters long.
		mp = SetInputPara(mp, "SendDate", paydate + " " + StringFunction.getTodayNow().substring(11, 19));

		// 设置币种
		mp = SetInputPara(mp, "Currency", LoanBalance.getCurrency());
		// ORGID
		mp = SetInputPara(mp, "OrgID", LoanBalance.getOrgID());
		// 期限
		mp = SetInputPara(mp, "LoanTerm", LoanBalance.getLoanTerm());
		// 业务品种
		mp = SetInputPara(mp, "BusinessType", LoanBalance.getBusinessType());
		// 宽限期
		mp = SetInputPara(mp, "GracePeriod", LoanBalance.getGracePeriod());
		// 客户类型
		mp = SetInputPara(mp, "CustomerType", LoanBalance.getCustomerType());

		mp = SetInputPara(mp, "BankCodeNo", LoanBalance.getBankCodeNo());

		mp = SetInputPara(mp, "TopBusinessType", LoanBalance.getTopBusinessType());

		double jiltianStandard = NumberTools.round(FeeOpHasShou / 30 * tempDays, 2); // 应交服务费
		double ActualStandard = NumberTools.round(FeeInte / 30 * tempDays, 2); // 实交服务费
		double confee = confeeremain;
		confee = NumberTools.round(confee, 2);
		mp = SetInputPara(mp, "MonyInte", jiltianStandard);
		mp = SetInputPara(mp, "PayMonyInte", ActualStandard);
		mp = SetInputPara(mp, "ConFeeInte", confee);

		double AllConFY = 0;
		double AllPayCorpFY = 0;

		// 按科目号取总账余额
		HashMap ledgerBalance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
		// Once the map has any entry, both subject codes must be present. A missing one unboxes
		// null and throws.
		if (ledgerBalance.size() > 0) {
			AllConFY = NumberTools.toDouble(((Double) ledgerBalance.get("240101002")).doubleValue());
			AllPayCorpFY = NumberTools.toDouble(((Double) ledgerBalance.get("112201009")).doubleValue());
		}
		PreparedStatement PayOutNO = null;
		ResultSet rsPayOutNO = null;
		double CorpInte = 0.0;

		// This sum is cut off at paydate, not at AutoPayDate.
		PayOutNO = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		PayOutNO.setString(1, SerialNo);
		PayOutNO.setString(2, paydate);
		rsPayOutNO = PayOutNO.executeQuery();
		if (rsPayOutNO.next()) {
			CorpInte = rsPayOutNO.getDouble("CorpInte");
			rsPayOutNO.getDouble("FeeCorp");
		}
		PayOutNO.close();
		rsPayOutNO.close();

		double AllGracePeriodFY = 0;
		double DCPayOutFY = 0;
		// For modes 3 and 4, CorpInte is replaced by the outstanding dc amounts over all terms,
		// with no date limit. DCPayOutFY takes the outstanding dc inner and outer fines.
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			PayOutNO = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
					+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+ "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte"
					+ "+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
					+ "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ "   from loanback_status ls where ls.putoutno=? ");
			PayOutNO.setString(1, SerialNo);
			rsPayOutNO = PayOutNO.executeQuery();
			if (rsPayOutNO.next()) {
				CorpInte = rsPayOutNO.getDouble("CorpInte");
				rsPayOutNO.getDouble("CorpSum");
				rsPayOutNO.getDouble("FeeCorp");
				DCPayOutFY = rsPayOutNO.getDouble("PayOutAmt");
			}
			PayOutNO.close();
			rsPayOutNO.close();
		}
		// Mode 1 leaves AllGracePeriodFY at 0 and instead uses TolAMT for PayDaiAmt and PayAmt.
		if ("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			AllGracePeriodFY = CorpInte;
		}

		// The prorated fee is subtracted unrounded, so this can differ by a cent from AllConFY
		// minus MonyInte. For example, AllConFY 100 with fee 90 over 10 days gives 70.00.
		mp = SetInputPara(mp, "PayDeferFee", NumberTools.round((AllConFY - FeeOpHasShou / 30 * tempDays), 2));

		double alltemprr = 0;
		if ("1".equals(LoanBalance.getTransModle())) {
			alltemprr = AcountAmt;
		}

		mp = SetInputPara(mp, "PayDaiAmt", NumberTools.round(alltemprr, 2));
		mp = SetInputPara(mp, "PayAmt", NumberTools.round(alltemprr, 2));
		// PayCorpAmt and PayCorpFeeAmt are the same figure.
		mp = SetInputPara(mp, "PayCorpAmt", NumberTools.round((AllPayCorpFY - lFeeCorp - FeeActualCorp / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayDeferFeeAmt", NumberTools.round((AllConFY - FeeOpHasShou / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayCorpFeeAmt", NumberTools.round((AllPayCorpFY - lFeeCorp - FeeActualCorp / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayDaiCorpInteAmt", NumberTools.round(AllGracePeriodFY, 2));
		// Inner interest net of the held balance.
		double TempPayAmt = PayAmount - holdbalance;
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			mp = SetInputPara(mp, "PayDaiChangAmt", OverdueBalance + PayAmount + DCPayOutFY + BPPayOutFine + BPPayInteFine);
		} else {
			mp = SetInputPara(mp, "PayDaiChangAmt", NumberTools.round((Limitsum + TempPayAmt + AllGracePeriodFY + BPPayOutFine + BPPayInteFine), 2));
		}
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			mp = SetInputPara(mp, "PayAcountAmt", NumberTools.round((OverdueBalance + PayAmount + DCPayOutFY + BPPayOutFine + BPPayInteFine - AllGracePeriodFY), 2));
		} else {
			mp = SetInputPara(mp, "PayAcountAmt", NumberTools.round((Limitsum + TempPayAmt + BPPayOutFine + BPPayInteFine), 2));
		}
		// Limitsum, TempPayAmt and AllGracePeriodFY cancel out here. What remains is AllPayCorpFY
		// minus the prorated FeeCorp, minus AllConFY, minus the prorated deferred fee, and the
		// result is not rounded.
		mp = SetInputPara(mp, "PayLossAmt", Limitsum + TempPayAmt + AllPayCorpFY - FeeActualCorp / 30 * tempDays + AllGracePeriodFY - AllConFY - FeeOpHasShou / 30 * tempDays - (Limitsum + TempPayAmt + AllGracePeriodFY));
		// 实交费用更新
		double PayFeeInte41 = lFeeSum + FeeInte / 30 * tempDays;
		// Stores the fees paid so far plus this period's prorated share, unrounded. This update
		// executes before the bill and ledger batches below.
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		ps.setDouble(1, PayFeeInte41);
		ps.setDouble(2, lFeeCorp + FeeActualCorp / 30 * tempDays);
		ps.setString(3, IntSerialNo);
		ps.executeUpdate();
		ps.close();
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(mp, BackBill);
		BackBill.InsertBackBill();
		// LedgerDeal sees the inserted bill before its batch is executed. The ledger batches run
		// first and the bill batch runs last.
		LedgerDeal(LedgerDetail, Ledger, mp, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
		LedgerDetail.executeBatch();
		Ledger.executeBatch();
		BackBill.executeBatch();
		LoanBalance.close();
		LedgerDetail.close();
		Ledger.close();
		BackBill.close();
	}
}
