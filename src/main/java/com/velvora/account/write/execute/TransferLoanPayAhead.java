/*
 * Builds and posts the accounting for an early loan repayment. HandTransScheduler reads the
 * pay-ahead amounts from the loan's map and hands them to TransferLoanPayAheadSecond under code
 * 2202. It also folds any guarantee or XYD fee into the FARE_DETAIL row for the next pay date.
 * ReadyEntryData turns the same amounts into paired debit and credit rows in ENTRY_ARRAY_400,
 * choosing accounts by business type, subtype and bank flags, and appends transfer rows when a
 * transfer contract exists. setFcrPS and setIcsPS queue each row on one shared insert statement
 * and number it through the FcrNum and IcsNum counters, which ReadyEntryData resets and then
 * writes back as per-seq_no totals.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 提前还款记账，模块名：2202
 */
public class TransferLoanPayAhead extends WriteAccount {
	/**
	 * Running serial for rows queued by setFcrPS within one ReadyEntryData run; it is incremented
	 * before each write, so the first row gets 1, and its final value becomes Entry_Num on every
	 * row of the seq_no.
	 */
	private int FcrNum = 0; // Entry_Serial_No
	/**
	 * Independent running serial for rows queued by setIcsPS; its final value becomes
	 * Entry_Num_Ics on every row of the seq_no.
	 */
	private int IcsNum = 0; // Entry_Serial_No

	/**
	 * Expects obj to be a LoanBalance with at least one LoanChange and a pay-ahead map holding
	 * CORP, INTE, POUNDAGE and AHEADTERM as numeric strings; a missing or malformed value throws
	 * before anything is posted. It works on the caller's connection and neither commits nor
	 * closes it.
	 */
	@Override
	public void HandTransScheduler(LoanObject obj, Connection conn) throws Exception {
		LoanChange loanChange = null;
		LoanBalance loanBalance = null;

		loanBalance = (LoanBalance) obj;

		loanChange = loanBalance.getLoanChangeArray().get(0);
		HashMap ahead = loanBalance.getAheadPayHashMap();

		String withdrawDate = null;
		String deductAccNo = "";

		// The business date from SystemConfig serves as the withdrawal date for the posting and as
		// ACCDATE of a newly inserted FARE_DETAIL row.
		withdrawDate = SystemConfig.getBusinessDate(conn);

		// A non-empty DEDUCTACCNO in the map overrides the loan's stored deduct account and stays
		// set on loanBalance; when the key is absent or empty the stored value is kept.
		deductAccNo = ahead.get("DEDUCTACCNO") == null ? "" : String.valueOf(ahead.get("DEDUCTACCNO"));
		if(deductAccNo != null && !("".equals(deductAccNo))){
			loanBalance.setDeDuctAccNo(deductAccNo);
		}

		TransferLoanPayAheadSecond tran = new TransferLoanPayAheadSecond();

		// The deduct account reaches tran through its sDeductAccNo field rather than as an
		// argument, so it is assigned before the call.
		tran.sDeductAccNo = loanBalance.getDeDuctAccNo();

		// CORP, INTE and POUNDAGE are parsed as doubles and AHEADTERM as an int; the loan's return
		// channel and the business date complete the call.
		tran.HandAheadPayAcc("2202", loanBalance.getPutOutNo(), loanChange.getChangeSerialNo(),
				(String) ahead.get("BILLNO"), loanBalance.getTransSerialNo(),
				Double.parseDouble((String) ahead.get("CORP")),
				Double.parseDouble((String) ahead.get("INTE")),
				Double.parseDouble((String) ahead.get("POUNDAGE")),
				Integer.parseInt((String) ahead.get("AHEADTERM")),
				loanBalance.getReturnChannel(), withdrawDate, conn);

		// 收取担保费时需要处理收费明细
		if (loanBalance.getGuaranteeFee() > 0 || loanBalance.getXYDFee() > 0) {
			// This update writes PAYDATE back to itself, so no value changes, but it touches the
			// same PUTOUTNO and PAYDATE rows that are read and rewritten just below in the
			// caller's transaction.
			String sql = " update FARE_DETAIL set PAYDATE = PAYDATE where "
					+ " PUTOUTNO = ? and PAYDATE = ?  ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, loanBalance.getPutOutNo());
			ps.setString(2, loanBalance.getNextPayDate());
			ps.execute();
			ps.close();
			
			sql=" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ";
			PreparedStatement queryPs=conn.prepareStatement(sql);
			queryPs.setString(1, loanBalance.getPutOutNo());
			queryPs.setString(2, loanBalance.getNextPayDate());
			ResultSet rs=queryPs.executeQuery();
			// There is one fee row per PUTOUTNO and PAYDATE, and the guarantee and XYD fees are
			// added to both subtotals. For example, 100 plus a fee of 20 gives 120.
			if(rs.next()){
				double guaranteeFee=rs.getDouble("PAYMONEY");//应还担保费小计
				double actualFee=rs.getDouble("ACTUALMONEY");//实还担保费小计
				sql=" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where "
						+ " PUTOUTNO = ? and PAYDATE = ?  ";
				ps=conn.prepareStatement(sql);
				ps.setDouble(1, guaranteeFee + loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
				ps.setDouble(2, actualFee + loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
				ps.setString(3, loanBalance.getPutOutNo());
				ps.setString(4, loanBalance.getNextPayDate());
				ps.execute();
				ps.close();
				
			}else{
				// With no row for that date, a new one starts with the combined fee in both
				// subtotals, OFFFLAG "1", the business date as ACCDATE and the loan currency;
				// guarantee 15 and XYD 5 give 20 in each.
				sql=" insert into FARE_DETAIL("
					+ "  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY) "
					+ " values(?,?,?,?,?,?,?) ";
				ps=conn.prepareStatement(sql);
				ps.setString(1, loanBalance.getPutOutNo());
				ps.setString(2, loanBalance.getNextPayDate());
				ps.setDouble(3, (loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()));
				ps.setDouble(4, (loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()));
				ps.setString(5, "1");
				ps.setString(6,withdrawDate);
				ps.setString(7,loanBalance.getCurrency());
				ps.execute();
				ps.close();
			}
			rs.close();
			queryPs.close();
		}
	}

	/**
	 * Rebuilds every ENTRY_ARRAY_400 row for the loan's transaction serial on its own Transaction
	 * from StringTools.getSqlca(). On success it commits and disconnects; on any failure it rolls
	 * back, disconnects and rethrows. Amounts come from the same pay-ahead map as
	 * HandTransScheduler, so the same numeric-string keys are required.
	 */
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		LoanBalance loanBalance = null;

		loanBalance = (LoanBalance) obj;

		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;

		// seqNo ties all rows of this posting together: it drives the delete, every insert and the
		// final count update.
		String seqNo = loanBalance.getTransSerialNo();
		String deductAccNo = "";		//还款账号

		try {
			String withdrawDate = SystemConfig.getBusinessDate(conn); // 当前账户日期

			HashMap aheadPayHashMap = loanBalance.getAheadPayHashMap();
			// inte is reassigned below for business type 1150020, so every later use of inte,
			// including the transfer section, sees the reduced value.
			double corp = Double.parseDouble((String) aheadPayHashMap.get("CORP"));
			double inte = Double.parseDouble((String) aheadPayHashMap.get("INTE"));
			double oweinte = 0;
			double gjjreturninte = 0; //1150020业务单独记账的利息
			String gjjreturninteacctno = "";	//单独记账利息的借方账号
			if (loanBalance.getMainReturnType().equals("21")) {
				oweinte = corp + inte;
				oweinte = oweinte * (Double.valueOf(DataConvert.toDouble(loanBalance.getAnalyspar())) - 1);
				oweinte = Double.parseDouble(NumberTools.numberFormat(oweinte, 0, 2));
			} else {
				oweinte = 0;
			}

			// For 1150020 the interest moves out of inte into gjjreturninte, so it is posted as a
			// separate pair. The two conditions split on whether DisDate sorts after the business
			// date, a plain string comparison that needs both in the same format. A later DisDate
			// debits the organisation account looked up with code 1330104, or an empty string if
			// none is found; otherwise the loan's stored deduct account is debited.
			if (("1150020".equalsIgnoreCase(loanBalance.getBusinessType()))
					&&(loanBalance.getDisDate().compareTo(withdrawDate)>0)) {
				gjjreturninte = inte;
				inte = 0;
				gjjreturninteacctno = OrgInfoConfig.getAccountNo(
						loanBalance.getOrgID(), "1330104",
						loanBalance.getCurrency(), "40");
				if(gjjreturninteacctno==null) gjjreturninteacctno="";
			} else {
				if (("1150020".equalsIgnoreCase(loanBalance.getBusinessType()))
					&&(loanBalance.getDisDate().compareTo(withdrawDate)<=0)) {
					gjjreturninte = inte;
					inte = 0;
					gjjreturninteacctno = loanBalance.getDeDuctAccNo();
				}
			}
			
			// Poundage is never redirected like interest; in most branches it travels together
			// with inte as one inte+poundage amount.
			double poundage = Double.parseDouble((String) aheadPayHashMap.get("POUNDAGE"));
			
			// Same override rule as in HandTransScheduler, but an absent or empty key also makes
			// deductAccNo fall back to the loan's stored account, so deductAccNo always holds the
			// account debited below.
			deductAccNo = aheadPayHashMap.get("DEDUCTACCNO") == null ? "" : String.valueOf(aheadPayHashMap.get("DEDUCTACCNO"));

			if(deductAccNo != null && !("".equals(deductAccNo))){
				loanBalance.setDeDuctAccNo(deductAccNo);
			} else {
				deductAccNo = loanBalance.getDeDuctAccNo();
			}

			// gjjAcctNo12 and gjjAcctNo13 are looked up for the loan's organisation, while
			// gjjAcctNo55 uses a fixed organisation and code; these three are read only by the
			// 3120 subtype, generic guarantee-fee and final flag-based paths.
			String gjjAcctNo12 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),
					"0000012", loanBalance.getCurrency(), "12");
			String gjjAcctNo13 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),
					"0000013", loanBalance.getCurrency(), "13");
			String gjjAcctNo55 = OrgInfoConfig.getGjjNo("200580001", "1150060",
					loanBalance.getCurrency(), "55");

			String sql = "";
			
			String purposetype = "";      //业务用途

				// purposetype becomes the tran_type of the setIcsPS rows in the 3120 subtype,
				// guarantee-fee and flag-based paths; it stays empty when business_putout has no
				// row for the putout number.
				String returnAmountSQL = "select purposetype from business_putout where serialno = ?";
				PreparedStatement returnAmountPs = conn.prepareStatement(returnAmountSQL);
				returnAmountPs.setString(1, loanBalance.getPutOutNo());
				ResultSet returnAmountRS = returnAmountPs.executeQuery();
				if(returnAmountRS.next()){
					purposetype = DataConvert.toString(returnAmountRS.getString("purposetype"));
				}
							
				returnAmountRS.close();
				returnAmountPs.close();
			
			String tptrust_code_CODE0100000 = "";
			String tptrust_code_CODE0000013 = "";
			String tptrust_code_CODEFICS = "";
			
			// The three trust codes are loaded only for business types starting with 1200 and stay
			// empty otherwise; only the 1200 branches below read them.
			if (loanBalance.getBusinessType().startsWith("1200")) {

				tptrust_code_CODE0100000 = OrgInfoConfig.getGjjNo(
						loanBalance.getOrgID(), "0000092",
						loanBalance.getCurrency(), "92");

				tptrust_code_CODE0000013 = OrgInfoConfig.getGjjNo(loanBalance
						.getOrgID(), "0000091", loanBalance.getCurrency(), "91");
				tptrust_code_CODEFICS = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),
						"0000094", loanBalance.getCurrency(), "94");
			}

			/* 先删除批量表中已经插入的数据,避免重新生成时同一笔业务有重复的分录 */
			sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Runs before the counters reset and before any row is queued, so the stored rows and
			// the totals written at the end describe only this run.
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, seqNo);
			ps.execute();
			ps.close();

			// Both counters must be zero before the first setFcrPS or setIcsPS call, because each
			// call increments first and writes the result as Entry_Serial_No.
			FcrNum = 0; // 初始化此值
			IcsNum = 0;

			// accountNo takes the credit of most deduct-account debits; accountNo11 is the debit
			// side of the interest rows in the 1200 branches and of the transfer rows.
			String accountNo = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "4040203", loanBalance.getCurrency(),"10");
			String accountNo11 = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "0000011", loanBalance.getCurrency(), "11");
			
			// One statement is reused for every row: setFcrPS and setIcsPS fill all 17 parameters
			// in this column order and call addBatch, and nothing reaches the table until
			// executeBatch below.
			ps = conn
					.prepareStatement(" insert into ENTRY_ARRAY_400("
							+ " seq_no,tran_type,tran_date,ccy,"
							+ "Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,"
							+ "Tran_Type_Sdb,BankFlag,OtherRac,OtherName,Tran_Org) "
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			// 记账日期去掉分隔符
			String instanceDate = StringFunction.replace(withdrawDate, "/", "");

			// Branches are tried in order: exact 1200010, the other 1200 prefixes, exact 1190010,
			// the 3120 subtype prefix, the generic path for any type but 1190030 and 1190010, and
			// finally the bank-flag path; only the first match runs. Example for 1200010 with corp
			// 1000, inte 30 and poundage 5: two setFcrPS rows of 1035, two tran_type B rows of 35
			// and two tran_type A rows of 1000.
			if (loanBalance.getBusinessType().equals("1200010")) {
				double sum1 = corp+inte+poundage;

				// The deduct-to-accountNo pair carries the whole sum but only when principal is
				// positive, so an interest-only payment in this branch posts no setFcrPS rows.
				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, (sum1),
							"提前还款", "RCPM03", 0,loanBalance.getOrgID());
					
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
								.getCurrency(), "C", "B", accountNo,
								(sum1), "提前还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if ((inte+poundage) > 0) {
					/* ICS:借方 */
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							(inte+poundage), "提前还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					/* ICS:贷方 */
					if (inte+poundage > 0) {
						setIcsPS(ps, seqNo, "B", instanceDate,
								loanBalance.getCurrency(), "C", "B", tptrust_code_CODE0100000,
								inte+poundage, "提前还款", "RCPM03",
								0, "2", "", "",loanBalance.getOrgID());
					}
				}

				if (corp > 0) {
					/* ICS:借方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "D", "B",
							tptrust_code_CODE0000013, corp, "提前还款",
							"RCPM03", 0, "2", "", "",loanBalance.getOrgID());

					/* ICS:贷方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODEFICS,
							corp, "提前还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
				}

			} else if (loanBalance.getBusinessType().startsWith("1200020")) {
				// This branch adds a second interest pair moving inte+poundage from CODE0100000 on
				// to CODE96 and credits principal to CODE95; both codes use a fixed organisation
				// instead of the loan's. With corp 1000, inte 30 and poundage 5, FcrNum ends at 2
				// and IcsNum at 6.
				String tptrust_code_CODE95 = OrgInfoConfig.getGjjNo("200530003",
						"0000095", loanBalance.getCurrency(), "95");
				String tptrust_code_CODE96 = OrgInfoConfig.getGjjNo("200530003",
						"0000096", loanBalance.getCurrency(), "96");

				double sum2 = 0;

				sum2 = corp + inte + poundage;
				
				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, sum2,
							"还款", "RCPM03", 0,loanBalance.getOrgID());

					
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, sum2,
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if ((inte+poundage) > 0) {
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE0100000,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", tptrust_code_CODE0100000,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE96,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
				}
				if (corp > 0) {
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "D", "B",
							tptrust_code_CODE0000013, corp, "还款",
							"RCPM03", 0, "2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE95,
							corp, "还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
				}
				
			} else if (loanBalance.getBusinessType().startsWith("1200030")) {
				// Same posting shape as the 1200020 branch, differing only in the fixed
				// organisation used to look up CODE95 and CODE96.
				String tptrust_code_CODE95 = OrgInfoConfig.getGjjNo("200650022",
						"0000095", loanBalance.getCurrency(), "95");
				String tptrust_code_CODE96 = OrgInfoConfig.getGjjNo("200650022",
						"0000096", loanBalance.getCurrency(), "96");

				double sum2 = 0;

				sum2 = corp + inte + poundage;
				
				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, sum2,
							"还款", "RCPM03", 0,loanBalance.getOrgID());

					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, sum2,
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if ((inte+poundage) > 0) {
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE0100000,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", tptrust_code_CODE0100000,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE96,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
				}
				if (corp > 0) {
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "D", "B",
							tptrust_code_CODE0000013, corp, "还款",
							"RCPM03", 0, "2", "", "",loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE95,
							corp, "还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
				}
			}else if (loanBalance.getBusinessType().startsWith("1200040")) {
				// Posts the deduct pair and the interest pair into CODE0100000, but no principal
				// pair between trust codes.
				double sum1 = corp+inte+poundage;

				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if ((inte+poundage) > 0) {
					/* ICS:借方 */
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							(inte+poundage), "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());

					/* ICS:贷方 */
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE0100000,
							inte+poundage, "还款", "RCPM03",
							0, "2", "", "",loanBalance.getOrgID());
				}
			}else if (loanBalance.getBusinessType().startsWith("1200050")) {
				// Same rows as the 1200040 branch, including the corp > 0 guard on the deduct
				// pair.
				double sum = corp + inte+poundage;
				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, sum,
							"还款", "RCPM03", 0,loanBalance.getOrgID());
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, sum,
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if ((inte+poundage) > 0) {	
						/* ICS:借方 */
						setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
								.getCurrency(), "D", "B", accountNo11,
								(inte+poundage), "还款", "RCPM03", 0,
								"2", "", "",loanBalance.getOrgID());
						/* ICS:贷方 */
						setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
								.getCurrency(), "C", "B", tptrust_code_CODE0100000,
								(inte+poundage), "还款", "RCPM03",
								0, "2", "", "",loanBalance.getOrgID());
				}
				
			}else if (loanBalance.getBusinessType().startsWith("1200080")) {
				// Unlike the earlier 1200 branches, the deduct pair is guarded by the whole sum,
				// so it posts even when only interest or poundage is paid; code 90 is looked up
				// with a fixed RMB currency while the rows use the loan's currency.
				double sum1 = corp+inte+poundage;
				String tptrust_code_90 = OrgInfoConfig.getGjjNo(
						loanBalance.getOrgID(), "0000090", "RMB", "90");
				if (sum1 > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if (corp > 0) {
					/* ICS:借方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "D", "B", tptrust_code_CODE0000013,
							corp, "还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					/* ICS:贷方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "C", "B",
							tptrust_code_90, corp, "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
				}
				if ((inte+poundage) > 0) {
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							inte+poundage, "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_CODE0100000,
							inte+poundage, "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", tptrust_code_CODE0100000,
							(inte+poundage), "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_90,
							(inte+poundage), "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());
				}
			}else if (loanBalance.getBusinessType().startsWith("1200140")) {
				// Same as 1200080 except that inte+poundage goes straight from accountNo11 to code
				// 90 in one pair instead of passing through CODE0100000.
				double sum1 = corp+inte+poundage;
				String tptrust_code_90 = OrgInfoConfig.getGjjNo(
						loanBalance.getOrgID(), "0000090", "RMB", "90");
				if (sum1 > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, (sum1),
							"还款", "RCPM03", 0,loanBalance.getOrgID());
				}

				if (corp > 0) {
					/* ICS:借方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "D", "B", tptrust_code_CODE0000013,
							corp, "还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					/* ICS:贷方 */
					setIcsPS(ps, seqNo, "A", instanceDate, loanBalance
							.getCurrency(), "C", "B",
							tptrust_code_90, corp, "还款", "RCPM03", 0,
							"2", "", "",loanBalance.getOrgID());
				}
				if ((inte+poundage) > 0) {
					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "D", "B", accountNo11,
							inte+poundage, "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());

					setIcsPS(ps, seqNo, "B", instanceDate, loanBalance
							.getCurrency(), "C", "B", tptrust_code_90,
							inte+poundage, "还款", "RCPM03", 0, "2", "", "",
							loanBalance.getOrgID());
				}
			} else if (loanBalance.getBusinessType().equals("1190010")) {

				// Posts principal and inte+poundage as separate pairs without any amount check, so
				// zero amounts still produce rows; the interest is credited to the loan's trust
				// account instead of accountNo.
				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "D",
						"B", deductAccNo, corp, "提前还款", "RCPM03", 0, loanBalance.getOrgID());

				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "C",
						"B", accountNo, corp, "提前还款", "RCPM03", 0, loanBalance.getOrgID());

				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(),
						"D", "B", deductAccNo, inte+poundage, "提前还款", "RCPM03",
						0, loanBalance.getOrgID());

				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(),
						"C", "B", loanBalance.getTrustAccNo(), inte+poundage, "提前还款",
						"RCPM03", 0, loanBalance.getOrgID());
			} else if (loanBalance.getBusinessSubType().startsWith("3120")) {
				// clientID and spotType stay empty when no applicant row is found, and an empty
				// spotType is handled as not starting with 05.
				String clientID = "";
				String spotType = "";

				// For business kind RCPM the applicant is found through the contract's
				// RelativeSerialNo with object type CBCreditApply; otherwise the contract serial
				// itself is the object number with SWContractApply. Both require applicant type
				// 040 and keep only the first row.
				if("RCPM".equals(loanBalance.getBusinessKind())){
					PreparedStatement applicantPs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno = "
							+" (select RelativeSerialNo from Business_Contract where serialno = ?)" + " and BA.ApplicantType='040'");
					applicantPs.setString(1, loanBalance.getContractSerialNo());
					ResultSet rs = applicantPs.executeQuery();
						
					if(rs.next()) { 
					clientID = DataConvert.toString(rs.getString("ApplicantID"));
					spotType = DataConvert.toString(rs.getString("CustomerType"));
					}
					
					rs.close();
					applicantPs.close();
				}else{

					PreparedStatement applicantPs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno = ?"
							+" and BA.ApplicantType='040' ");
					applicantPs.setString(1, loanBalance.getContractSerialNo());
					ResultSet rs = applicantPs.executeQuery();

					if(rs.next()) { 
						clientID = DataConvert.toString(rs.getString("ApplicantID"));
						spotType = DataConvert.toString(rs.getString("CustomerType"));
					}

					rs.close();
					applicantPs.close();
				}
				String tmpCode = "";
				String returnType = "";
				// 客户类型以05开头时取对公客户的委托存款户
				if(!spotType.startsWith("05")){
					// From here returnType is always PAB or SDB and decides how the trust deposit
					// account tmpCode is posted below; an empty lookup result aborts the whole
					// posting through the catch block.
					returnType="PAB";
					tmpCode = DataConvert.toString(queryTrustBankNo(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", clientID));
					if("".equals(tmpCode)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}else{
					returnType="SDB";
					tmpCode = DataConvert.toString(queryTrustBankNo(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", clientID));
					if("".equals(tmpCode)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}

				// Principal goes from the deduct account to accountNo and then from tmpCode to the
				// trust account, through setFcrPS rows for PAB and through setIcsPS rows typed by
				// purposetype for SDB.
				if (corp > 0) {
					setFcrPS(ps, seqNo, "2", instanceDate,
							loanBalance.getCurrency(), "D", "B", deductAccNo,
							corp, "提前还款", "RCPM03", 0,loanBalance.getOrgID());

					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo, corp,
							"提前还款", "RCPM03", 0,loanBalance.getOrgID());

					if (!("SDB".equals(returnType))) {

						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
								.getCurrency(), "D", "B", tmpCode, corp,
								"还款", "RCPM03", 0,loanBalance.getOrgID());

						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
								.getCurrency(), "C", "B", loanBalance
								.getTrustAccNo(), corp, "还款", "RCPM03", 0,loanBalance.getOrgID());
					} else {

						setIcsPS(ps, seqNo, purposetype, instanceDate,
								loanBalance.getCurrency(), "D", "B",
								tmpCode, corp, "还款", "RCPM03", 0, "2",
								"", "",loanBalance.getOrgID());

						setIcsPS(ps, seqNo, purposetype, instanceDate,
								loanBalance.getCurrency(), "C", "B",
								loanBalance.getTrustAccNo(), corp, "还款",
								"RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					}
				}
				
				// For SDB, inte+poundage goes from the deduct account to gjjAcctNo12 and then from
				// gjjAcctNo13 to the trust account; for PAB it goes straight from the deduct
				// account to the trust account. Example for SDB with corp 500, inte 20 and
				// poundage 0: four rows of 500 and four rows of 20, with FcrNum 4 and IcsNum 4.
				if (!("PAB".equals(returnType))) {
					if((inte+poundage) > 0){
				
						setFcrPS(ps, seqNo, "2", instanceDate,
								loanBalance.getCurrency(), "D", "B",
								deductAccNo, inte+poundage, "提前还款",
								"RCPM03", 0,loanBalance.getOrgID());
	
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
								.getCurrency(), "C", "B", gjjAcctNo12,
								(inte+poundage),
								"提前还款", "RCPM03", 0,loanBalance.getOrgID());
							
						setIcsPS(ps, seqNo, purposetype, instanceDate,
								loanBalance.getCurrency(), "D", "B",
								gjjAcctNo13, (inte+poundage), "提前还款",
								"RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					
						setIcsPS(ps, seqNo, purposetype, instanceDate,
								loanBalance.getCurrency(), "C", "B", loanBalance
										.getTrustAccNo(), (inte+poundage),
										"提前还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					}
				}else {
					if((inte+poundage) > 0){
						
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo,
							(inte+poundage), "提前还款", "RCPM03", 0,loanBalance.getOrgID());
						setFcrPS(ps, seqNo, "2", instanceDate,
							loanBalance.getCurrency(), "C", "B", loanBalance.getTrustAccNo(),
							(inte+poundage), "提前还款", "RCPM03", 0,loanBalance.getOrgID());
					}	
				}
			} else if (!loanBalance.getBusinessType().equals("1190030") && !loanBalance.getBusinessType().equals("1190010")) {
				
				/*本金归还*/
				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
						.getCurrency(), "D", "B", deductAccNo, (corp +inte+loanBalance.getXYDFee()),
						"提前还款", "RCPM03", 0,loanBalance.getOrgID());

				// Together with the debit above, moves corp+inte+XYD fee from the deduct account
				// to accountNo; poundage is not in this sum and gets its own pair below. Example:
				// corp 1000, inte 20 and XYD 3 give 1023; for 1150020 inte is already zero, so the
				// pair carries 1003 and the 20 follows as its own pair.
				setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
						.getCurrency(), "C", "B", accountNo,
						(corp + inte+loanBalance.getXYDFee()), "提前还款", "RCPM03", 0,loanBalance.getOrgID());
				
				// 国家助学贷款利息单独记账
				if("1150020".equals(loanBalance.getBusinessType())&&gjjreturninte>0){
					// gjjreturninte is only nonzero for 1150020, and its debit account was chosen
					// from DisDate near the top of the method.
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
						.getCurrency(), "D", "B",gjjreturninteacctno, gjjreturninte , "国家助学贷款利息", "RCPM03", 0,loanBalance.getOrgID());

					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
						.getCurrency(), "C", "B", accountNo, gjjreturninte, "国家助学贷款利息", "RCPM03", 0,loanBalance.getOrgID());							
					
				}
				// msg is the remark on all four guarantee-fee rows, built by getMsg1 from the
				// organisation and customer name.
				String msg = getMsg1(loanBalance.getOrgID(), loanBalance.getCustomerName());
				// 收取担保费
				if (loanBalance.getGuaranteeFee() > 0) {
					// The guarantee fee goes from the deduct account to gjjAcctNo12 in setFcrPS
					// rows and from gjjAcctNo13 to gjjAcctNo55 in setIcsPS rows, the latter
					// carrying the deduct account and customer name as OtherRac and OtherName.
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo,
							(loanBalance.getGuaranteeFee()), msg, "RCPM03",
							0,loanBalance.getOrgID());

					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", gjjAcctNo12,
							(loanBalance.getGuaranteeFee()), msg,
							"RCPM03", 0,loanBalance.getOrgID());

					setIcsPS(ps, seqNo, purposetype, instanceDate,
							loanBalance.getCurrency(), "D", "B", gjjAcctNo13,
							(loanBalance.getGuaranteeFee()), msg, "RCPM03",
							0, "2", deductAccNo, loanBalance.getCustomerName(),loanBalance.getOrgID());

					setIcsPS(ps, seqNo, purposetype, instanceDate,
							loanBalance.getCurrency(), "C", "B", gjjAcctNo55,
							(loanBalance.getGuaranteeFee()), msg, "RCPM03",
							0, "2", deductAccNo, loanBalance.getCustomerName(),loanBalance.getOrgID());
				}

				/* 收取违约金 */
				if (poundage > 0) {
					// Poundage is posted only here in the generic path, as its own
					// deduct-to-accountNo pair.
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "D", "B", deductAccNo,
							poundage, "提前还款违约金", "RCPM03", 0,loanBalance.getOrgID());
					
					setFcrPS(ps, seqNo, "2", instanceDate, loanBalance
							.getCurrency(), "C", "B", accountNo,
							poundage, "提前还款违约金", "RCPM03", 0,loanBalance.getOrgID());

				}
			} else {

				// Reached only for business type 1190030 loans whose subtype does not start with
				// 3120, since every other case is claimed by an earlier branch.
				double sum2 = corp + inte + poundage;
				String flag = loanBalance.getBankFlag();
				String isOld = "";

				if("1190010".equals(loanBalance.getBusinessType())){
					isOld = "PAB";
				}else {
					isOld = getWrtType(conn, loanBalance.getContractSerialNo());
				}

				// Only two flag combinations post: bank flag PAB with write type PAB sends the
				// whole sum straight to the trust account, and bank flag PAB with write type SDB
				// routes it through gjjAcctNo12 and gjjAcctNo13; any other combination posts
				// nothing in this branch.
				if (sum2 > 0) {
					if ("PAB".equals(isOld) && "PAB".equals(flag)) {
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "D", "B", deductAccNo,
								sum2, "提前还款", "RCPM03", 0 ,loanBalance.getOrgID());

						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "C", "B",
								loanBalance.getTrustAccNo(), sum2, "提前还款", "RCPM03", 0,loanBalance.getOrgID());
					} else if ("SDB".equals(isOld) && "PAB".equals(flag)) {
						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "D", "B",
								deductAccNo, sum2, "提前还款", "RCPM03", 0, loanBalance.getOrgID());

						setFcrPS(ps, seqNo, "2", instanceDate, loanBalance.getCurrency(), "C", "B",
								gjjAcctNo12, sum2, "提前还款", "RCPM03", 0, loanBalance.getOrgID());

						setIcsPS(ps, seqNo, purposetype, instanceDate, loanBalance.getCurrency(),
								"D", "B", gjjAcctNo13, sum2, "提前还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());

						setIcsPS(ps, seqNo, purposetype, instanceDate, loanBalance.getCurrency(),
								"C", "B", loanBalance.getTrustAccNo(), sum2, "提前还款", "RCPM03", 0, "2", "", "",loanBalance.getOrgID());
					}
				}
			}

			/* 存在转让合同时，将款项划至转让机构账号 */
			if (!("".equals(DataConvert.toString(loanBalance.getTransferContractNo())))) {

				// Runs after whichever branch above ran, whenever the loan has a transfer contract
				// number, adding tran_type 4 setIcsPS rows that move the payment from accountNo11
				// to the transfer bank account, credited under the transfer organisation.
				String transferOrgID = loanBalance.getTransferOrgID(); // 转让机构

				// fel is the interest still owed on the transfer side, capped at this payment's
				// interest and zero when nothing is owed. Example: pay 50 and actual 20 give lx
				// 30; with inte 40 fel is 30, with inte 25 fel is 25.
				double lx = loanBalance.getTransferPayLoanInte() - loanBalance.getTransferActualLoanInte();
				double interest = inte;
				double fel = 0;
				if(lx > 0){
					if (interest - lx > 0) {
						fel = lx;
					}else {
						fel = interest;
					}
				}
				double poundage1 = 0;
				double zhhtHalfpoundage=0;//违约金拆分出来的另半笔
				// For 1150060 with poundage, half of it, rounded to 2 places by the database, is
				// posted to the 170 account under organisation 100200, and only the remainder
				// joins the transfer amount. Example: poundage 9 splits into 4.50 and 4.50, so the
				// transfer is corp + inte + 4.50 - fel.
				if("1150060".equals(loanBalance.getBusinessType()) && (poundage>0)){
					/* 违约金拆为两半，一半记入170科目 */
					poundage1 = sqlca.getDouble("select round("
							+ poundage/2.0
							+ ",2) from dual");
					
					zhhtHalfpoundage = sqlca.getDouble("select round("
							+ (poundage-poundage1)
							+ ",2) from dual");
					String twomsn170 = OrgInfoConfig.getAccountNo("100200", "2620553", loanBalance.getCurrency(), "170");
					setIcsPS(ps, seqNo, "4", instanceDate, loanBalance.getCurrency(), "D", "B", accountNo11, poundage1,
							"提前还款违约金", "RCPM03", 0, "2", deductAccNo, loanBalance.getCustomerName(),loanBalance.getOrgID());
						setIcsPS(ps, seqNo, "4", instanceDate, loanBalance.getCurrency(), "C", "B", twomsn170,
								poundage1, "提前还款违约金", "RCPM03", 0, "2", deductAccNo, loanBalance.getCustomerName(),"100200");

					poundage1 = corp + inte + zhhtHalfpoundage - fel;
				
				}else{
					// Without the split the whole poundage joins: corp 1000, inte 40, poundage 10
					// and fel 30 transfer 1020.
					poundage1 = corp + inte + poundage - fel;
				}

				setIcsPS(ps, seqNo, "4", instanceDate, loanBalance.getCurrency(), "D", "B", accountNo11, poundage1,
						"转让补账划款", "RCPM03", 0, "2", deductAccNo, loanBalance.getCustomerName(),loanBalance.getOrgID());
				setIcsPS(ps, seqNo, "4", instanceDate, loanBalance.getCurrency(), "C", "B",
						loanBalance.getTransferBankAccountOut(), poundage1, "转让补账划款", "RCPM03", 0, "2", deductAccNo, loanBalance.getCustomerName(),transferOrgID);
			}

			// Sends every queued row in one batch; the counters already hold the final totals
			// because no row is queued after this.
			ps.executeBatch();
			ps.close();
			
			// Writes the totals onto every row of this seq_no, replacing the 0 each row was
			// inserted with. Example: 2 setFcrPS rows and 6 setIcsPS rows give Entry_Num 2 and
			// Entry_Num_Ics 6 on all eight rows.
			sql=" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ";
			ps=conn.prepareStatement(sql);
			ps.setString(1, String.valueOf(FcrNum));
			ps.setString(2, String.valueOf(IcsNum));
			ps.setString(3, seqNo);
			ps.execute();
			ps.close();
			
			// Cleared after use; on the failure path they keep their values, which the reset at
			// the top of the next run covers.
			FcrNum = 0;
			IcsNum = 0;

			conn.commit();
			sqlca.disConnect();

		} catch (Exception e) {
			// Any failure, including the missing trust deposit account exceptions above, rolls
			// back the connection, closes the Transaction and is rethrown to the caller.
			conn.rollback();
			sqlca.disConnect();

			throw e;
		}
	}

	/**
	 * Returns the first column of the first matching row for the customer, or null when no row
	 * matches; the statement is closed even if the query throws.
	 */
	private String queryTrustBankNo(Connection conn, String sql, String customerID) throws Exception {
		String trustBankNo = null;
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, customerID);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				trustBankNo = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return trustBankNo;
	}

	/**
	 * Builds a remark from a fixed two-character prefix, at most six characters of the
	 * organisation id, and as much of the customer name as fits a weighted budget of 20 minus (4
	 * plus the id length); null inputs count as empty. Example: id 1234567 is cut to 123456,
	 * leaving 10; a three-character Chinese name weighs 6 and fits, while an eleven-letter ASCII
	 * name stops after ten letters.
	 */
	private String getMsg1(String orgId, String customerName) {
		if(orgId==null) orgId = "";
		if(customerName==null) customerName = "";
		String fullorgName = "";
		String fullcustomerName = "";

		if(orgId.length() > 6) {
			orgId = orgId.substring(0, 6);
		}
		fullorgName =  "某行" + orgId;
		// 前缀的两个汉字按4个字节计
		int len = 4 + orgId.length();
		fullcustomerName = customerName;
		StringBuffer buffer = new StringBuffer(fullorgName);

		// 非单词字符按两个字节计，总长度不超过20
		int maxLen = 0;
		// Stops at the first character that would exceed the budget, so a later, lighter character
		// is never appended; whitespace, '^' and ASCII word characters weigh 1, and anything else,
		// such as a Chinese character, weighs 2.
		for(int i = 0; i < fullcustomerName.length(); i++) {
			char c =  fullcustomerName.charAt(i);
			if(String.valueOf(c).matches("[^\\s^\\w]")) {
				maxLen += 2;
			}else {
				maxLen++;
			}

			if(maxLen > (20 - len)) {
				break;
			}
			buffer.append(c);
		}

		return buffer.toString();
	}

	/**
	 * Queues one row with BankFlag PAB and empty Tran_Type_Sdb, OtherRac and OtherName;
	 * Entry_Serial_No is FcrNum after the increment, so the rows of one run number 1, 2, 3 in call
	 * order. ps must be the insert prepared in ReadyEntryData, whose 17 placeholders match these
	 * positions.
	 */
	private void setFcrPS(PreparedStatement ps, String seqNo, String tranType,
			String instanceDate, String ccy, String drCrFlag, String redFlag,
			String acctNo, double tranAmt, String remark1, String remark2,
			int entryNum,String tranOrg) throws Exception {
		FcrNum += 1;

		ps.setString(1, seqNo); // seqNo
		ps.setString(2, tranType); // tranType
		ps.setString(3, instanceDate); // tranDate
		ps.setString(4, ccy); // ccy
		ps.setString(5, drCrFlag); // Dr_Cr_Flag
		ps.setString(6, redFlag); // Red_Flag
		ps.setString(7, acctNo); // acctNo
		ps.setDouble(8, tranAmt); // tranAmt
		ps.setString(9, remark1); // remark1
		ps.setString(10, remark2); // remark2
		ps.setInt(11, entryNum); // Entry_Num
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.setString(15, ""); // Otherrac
		ps.setString(16, ""); // OtherName
		ps.setString(17, tranOrg); //tran_Org
		ps.addBatch();
	}

	/**
	 * Same layout as setFcrPS but numbered from IcsNum, with BankFlag fixed to SDB; the bankFlag
	 * argument lands in column 13, Tran_Type_Sdb, and otherrac and otherName fill OtherRac and
	 * OtherName. The two counters are independent, so a run with both kinds of rows has two serial
	 * sequences each starting at 1.
	 */
	private void setIcsPS(PreparedStatement ps, String seqNo, String tranType,
			String instanceDate, String ccy, String drCrFlag, String redFlag,
			String acctNo, double tranAmt, String remark1, String remark2,
			int entryNum, String bankFlag, String otherrac, String otherName,String tranOrg)
			throws Exception {
		IcsNum += 1;

		ps.setString(1, seqNo); // seqNo
		ps.setString(2, tranType); // tranType
		ps.setString(3, instanceDate); // tranDate
		ps.setString(4, ccy); // ccy
		ps.setString(5, drCrFlag); // Dr_Cr_Flag
		ps.setString(6, redFlag); // Red_Flag
		ps.setString(7, acctNo); // acctNo
		ps.setDouble(8, tranAmt); // tranAmt
		ps.setString(9, remark1); // remark1
		ps.setString(10, remark2); // remark2
		ps.setInt(11, entryNum); // Entry_Num
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13, bankFlag);
		ps.setString(14, "SDB");
		ps.setString(15, otherrac); // Otherrac
		ps.setString(16, otherName); // OtherName
		ps.setString(17, tranOrg); //tran_Org
		ps.addBatch();
	}

}
