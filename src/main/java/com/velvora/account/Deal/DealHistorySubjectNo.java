/*
 * Re-maps the accounting subjects of open loans in one batch run. Each loan's attributes are
 * matched against rules loaded from cl_loan_subject to choose a new 133 subject and a monitor
 * flag, and code_library maps that subject to its paired 132 and 501 subjects. Where a
 * ledger_general row's subject differs, the row is repointed and ledger_detail gets offsetting
 * entries that move the balance from the old subject to the new one. Init and InitSubject fill two
 * static maps that getSubjectNo and getSubject read, and getSubjectNo returns its result through
 * the subjectno and subjectMonitor fields, so both loads must come first and those fields must be
 * cleared before each call.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.HistorySubjectNo;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.SubjectMapping;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DealHistorySubjectNo {

	/**
	 * Loans converted since the last flush; at 500 every batch is executed and committed, and the
	 * counter goes back to zero.
	 */
	private int count = 0;
	/**
	 * Running total of converted loans, used for progress output; unlike count it is not reset
	 * during the run.
	 */
	private int iSerialNo = 0;
	/**
	 * Read and changed only by createSerial, which increments it before building a serial, so the
	 * first serial from a new instance carries 1.
	 */
	private int iCount = 0;
	/**
	 * Result of getSubjectNo: the chosen 133 subject. It is left untouched when no rule matches,
	 * which is why dealSubjectno blanks it for each loan.
	 */
	private String subjectno = "";
	/**
	 * Monitor flag that goes with subjectno; getSubjectNo and the fallback branches always set
	 * both together.
	 */
	private String subjectMonitor = "";

	/**
	 * Converts every open loan in one pass over loan_balance and reloads both maps first, so rule
	 * changes made since an earlier run are picked up. accountingDate is written as the occurdate
	 * literal on each ledger_detail row. Any exception rolls back the uncommitted chunk, empties
	 * error_detail and is rethrown.
	 */
	public void dealSubjectno(String accountingDate, Connection c)
			throws Exception {
		String schemeno = "";
		String purpose = "";
		String sHouseType = "";
		String sSubject133 = "";
		String sSubject132 = "";
		String sSubject501 = "";
		String sBusinessType2 = "";
		String sBusinessType3 = "";
		double dCreditBalance133 = 0;
		double dDebitBalance133 = 0;
		double dCreditBalance132 = 0;
		double dDebitBalance132 = 0;
		double dCreditBalance501 = 0;
		double dDebitBalance501 = 0;
		int iLoanTerm = 0;
		SubjectMapping oSubjectMapping = new SubjectMapping();
		// getSubjectNo and getSubject read only the static maps, so both loads must finish before
		// the loop starts.
		Init(c);
		InitSubject(c);
		// With auto-commit off, each 500-loan chunk is committed as one transaction.
		c.setAutoCommit(false);
		// The four inserts form two reversal pairs. Insert 1 credits the new subject and insert 2
		// debits the old one, both with the account's credit balance. Insert 3 credits the old
		// subject and insert 4 debits the new one, both with its debit balance. The amounts are
		// read by INSERT ... SELECT when the batch runs.
		PreparedStatement psInsertledger1 = c
				.prepareStatement("insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, "
						+ " occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno)  "
						+ "select lg.putoutno, '', '9999', 'C', '14:50:00', "
						+ " '"
						+ accountingDate
						+ "', lg.currency, ?, creditbalance,0,"
						+ " '1', orgid, ? from ledger_general lg "
						+ " where lg.putoutno = ? and lg.accountno=? ");
		PreparedStatement psInsertledger2 = c
				.prepareStatement("insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, "
						+ " occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno)  "
						+ "select lg.putoutno, '', '9999', 'D', '14:50:00', "
						+ " '"
						+ accountingDate
						+ "', lg.currency, ?, 0, creditbalance,"
						+ " '1', orgid, ? from ledger_general lg "
						+ " where lg.putoutno = ? and lg.accountno = ? ");
		PreparedStatement psInsertledger3 = c
				.prepareStatement("insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, "
						+ " occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno)  "
						+ "select lg.putoutno, '', '9999', 'C', '14:50:00', "
						+ " '"
						+ accountingDate
						+ "', lg.currency, ?, debitbalance, 0,"
						+ " '1', orgid, ? from ledger_general lg "
						+ " where lg.putoutno = ? and lg.accountno = ? ");
		PreparedStatement psInsertledger4 = c
				.prepareStatement("insert into ledger_detail (putoutno, billno, transid, sortid, occurtime, "
						+ " occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno)  "
						+ "select lg.putoutno, '', '9999', 'D', '14:50:00', "
						+ " '"
						+ accountingDate
						+ "', lg.currency, ?, 0, debitbalance,"
						+ " '1', orgid, ? from ledger_general lg "
						+ " where lg.putoutno = ? and lg.accountno = ? ");

		// The business_putout row is looked up by the loan's putoutno; if there is no row,
		// schemeno and purpose stay blank.
		PreparedStatement psLoanContract = c
				.prepareStatement("select bp.schemeno,bp.purpose from business_putout bp where serialno= ? ");
		// Ordering by guarantyid makes ties in confirmvalue resolve to the earliest collateral.
		PreparedStatement psGuaranty = c
				.prepareStatement(" select gi.housetype,gi.confirmvalue from guaranty_info gi, "
						+ " guaranty_relative gr where gi.guarantyid = gr.guarantyid "
						+ " and gr.objecttype = 'CBContractApply' and gr.objectno = ? order by gi.guarantyid");
		// Only the first row returned for the loan and account is used.
		PreparedStatement psLedger133 = c
				.prepareStatement("select subjectno,creditbalance,debitbalance from ledger_general "
						+ " where putoutno=? and accountno='133'");
		PreparedStatement psLedger132 = c
				.prepareStatement("select subjectno,creditbalance,debitbalance from ledger_general"
						+ " where putoutno=? and accountno='132'");
		PreparedStatement psLedger501 = c
				.prepareStatement("select subjectno,creditbalance,debitbalance from ledger_general "
						+ " where putoutno=? and accountno='501'");
		PreparedStatement psUpdateledger = c
				.prepareStatement("update ledger_general set subjectno=? where putoutno=? and accountno=?");
		// Loans for which neither a rule nor a fallback branch yields a subject are recorded here.
		PreparedStatement psErrorData = c
				.prepareStatement("insert into error_detail(billno,orgid,currency) values(?,?,?)");
		PreparedStatement psUpdateLoan = c
				.prepareStatement("update loan_balance lb set lb.purpose=?,lb.housetype=?,lb.subjectmonitor=? where lb.putoutno=?");
		System.out.println("-----开始处理样例存量科目转换-----");
		// Only loans with status 0 or 1 are converted, and the listed business types are excluded.
		PreparedStatement psLoanBalance = c
				.prepareStatement("select putoutno,contractserialno,loanterm,businesstype,businesssubtype,"
						+ "customertype, businesskind from loan_balance where  loanstatus in ('0','1')"
						+ " and businesstype not like '1200%'  and businesstype not in ('1190010','1190030')"
						+ "  and  businesstype not in ('2170100', '2170200')  ");

		ResultSet rsLoanBalance = psLoanBalance.executeQuery();

		try {

			while (rsLoanBalance.next()) {
				// getSubjectNo writes these fields only when a rule matches, so they are cleared
				// for every loan.
				subjectno = "";
				subjectMonitor = "";
				String sputoutno = DataConvert.toString(rsLoanBalance
						.getString("putoutno"));
				String scontractserialno = DataConvert
						.toString(rsLoanBalance.getString("contractserialno"));
				iLoanTerm = DataConvert.toInt(rsLoanBalance
						.getString("loanterm"));
				sBusinessType2 = DataConvert.toString(rsLoanBalance
						.getString("businesstype"));
				String sbusinesssubtype = DataConvert.toString(rsLoanBalance
						.getString("businesssubtype"));
				String sCustomerType = DataConvert.toString(rsLoanBalance
						.getString("customertype"));
				sBusinessType3 = DataConvert.toString(rsLoanBalance
						.getString("businesskind"));
				schemeno = "";
				purpose = "";
				psLoanContract.setString(1, sputoutno);
				ResultSet rsLoanContract = psLoanContract.executeQuery();
				if (rsLoanContract.next()) {
					schemeno = DataConvert.toString(rsLoanContract
							.getString("schemeno"));
					purpose = DataConvert.toString(rsLoanContract
							.getString("purpose"));
				}
				rsLoanContract.close();
				psGuaranty.setString(1, scontractserialno);
				ResultSet rsGuaranty = psGuaranty.executeQuery();

				// The collateral with the largest confirmvalue sets the house type, and type 95 is
				// skipped. The start value of -0.1 lets a value of 0 still win, and the strict
				// comparison keeps the first of equal values. Example: rows (10, 500), (95, 900),
				// (30, 500) give 10.
				sHouseType = "";
				double dhousevalue = -0.1;
				double dHouseValue2 = 0;
				String sHouseType2 = "";
				int HouseTypeCount = 0;
				while (rsGuaranty.next()) {
					HouseTypeCount++;
					sHouseType2 = DataConvert.toString(rsGuaranty
							.getString("housetype"));
					dHouseValue2 = DataConvert.toDouble(rsGuaranty
							.getString("confirmvalue"));
					if (dHouseValue2 > dhousevalue
							&& !sHouseType2.equals("95")) {
						sHouseType = sHouseType2;
						dhousevalue = dHouseValue2;
					}

				}
				rsGuaranty.close();
				// Type 95 is used only when it is the only collateral row; two rows that are both
				// 95 leave the house type blank.
				if (HouseTypeCount == 1 && sHouseType2.equals("95")) {
					sHouseType = sHouseType2;
				}
				// The rule lookup runs first; the hard-coded branches below apply only when it
				// found nothing.
				getSubjectNo(sBusinessType2, iLoanTerm, sbusinesssubtype,
						sHouseType, schemeno, purpose, sCustomerType);
				if (subjectno.equals(null))
					subjectno = "";
				if (subjectMonitor.equals(null))
					subjectMonitor = "";
				// Fallback for five business types. Terms up to 12 give 1330701 or 1330703, and
				// longer terms give 1330801 or 1330803. House types 10, 20 and 80 take the 01
				// subject with monitor 3, and the 30–90 group takes 03 with monitor 2. Unlike
				// getSubjectNo, a term of 0 or less counts as short here. A house type in neither
				// list leaves subjectno blank.
				if ("".equals(subjectno)) {
					if ("1110070".equals(sBusinessType2)) {

						if ("10".equals(sHouseType) || "20".equals(sHouseType)
								|| "80".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330701";
								subjectMonitor = "3";
							} else {
								subjectno = "1330801";
								subjectMonitor = "3";
							}
						} else if ("30".equals(sHouseType)
								|| "40".equals(sHouseType)
								|| "50".equals(sHouseType)
								|| "60".equals(sHouseType)
								|| "70".equals(sHouseType)
								|| "90".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330703";
								subjectMonitor = "2";
							} else {
								subjectno = "1330803";
								subjectMonitor = "2";
							}
						}
					} else if ("1130010".equals(sBusinessType2)) {
						if ("10".equals(sHouseType) || "20".equals(sHouseType)
								|| "80".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330701";
								subjectMonitor = "3";
							} else {
								subjectno = "1330801";
								subjectMonitor = "3";
							}
						} else if ("30".equals(sHouseType)
								|| "40".equals(sHouseType)
								|| "50".equals(sHouseType)
								|| "60".equals(sHouseType)
								|| "70".equals(sHouseType)
								|| "90".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330703";
								subjectMonitor = "2";
							} else {
								subjectno = "1330803";
								subjectMonitor = "2";
							}
						}
					} else if ("1150050".equals(sBusinessType2)) {
						if ("10".equals(sHouseType) || "20".equals(sHouseType)
								|| "80".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330701";
								subjectMonitor = "3";
							} else {
								subjectno = "1330801";
								subjectMonitor = "3";
							}
						} else if ("30".equals(sHouseType)
								|| "40".equals(sHouseType)
								|| "50".equals(sHouseType)
								|| "60".equals(sHouseType)
								|| "70".equals(sHouseType)
								|| "90".equals(sHouseType)) {
							if (iLoanTerm <= 12) {
								subjectno = "1330703";
								subjectMonitor = "2";
							} else {
								subjectno = "1330803";
								subjectMonitor = "2";
							}
						}
					}else if ("1140100".equals(sBusinessType2)) {
						// For this type and the next, the house type plays no part; only the term
						// chooses between the two 01 subjects.
						if (iLoanTerm <= 12) {
							subjectno = "1330701";
							subjectMonitor = "3";
						} else {
							subjectno = "1330801";
							subjectMonitor = "3";
						}
					} else if ("1150010".equals(sBusinessType2)) {
						if (iLoanTerm <= 12) {
							subjectno = "1330701";
							subjectMonitor = "3";
						} else {
							subjectno = "1330801";
							subjectMonitor = "3";
						}
					} else {
						// Other business types are logged here and logged again below when the
						// loan takes the error path.
						System.out.println("错误数据：" + sputoutno
								+ "***********" + subjectno);
					}
				}

				// Current subject and balances of accounts 133, 132 and 501; the balances decide
				// which reversal pairs are written.
				psLedger133.setString(1, sputoutno);
				ResultSet rsLedger133 = psLedger133.executeQuery();
				if (rsLedger133.next()) {
					sSubject133 = DataConvert
							.toString(rsLedger133.getString("subjectno"));
					dCreditBalance133 = DataConvert.toDouble(rsLedger133
							.getString("creditbalance"));
					dDebitBalance133 = DataConvert.toDouble(rsLedger133
							.getString("debitbalance"));

				}
				rsLedger133.close();
				psLedger132.setString(1, sputoutno);
				ResultSet rsLedger132 = psLedger132.executeQuery();
				if (rsLedger132.next()) {
					sSubject132 = DataConvert.toString(rsLedger132
							.getString("subjectno"));
					dCreditBalance132 = DataConvert.toDouble(rsLedger132
							.getString("creditbalance"));
					dDebitBalance132 = DataConvert.toDouble(rsLedger132
							.getString("debitbalance"));
				}
				rsLedger132.close();
				psLedger501.setString(1, sputoutno);
				ResultSet rsLedger501 = psLedger501.executeQuery();
				if (rsLedger501.next()) {
					sSubject501 = DataConvert.toString(rsLedger501
							.getString("subjectno"));
					dCreditBalance501 = DataConvert.toDouble(rsLedger501
							.getString("creditbalance"));
					dDebitBalance501 = DataConvert.toDouble(rsLedger501
							.getString("debitbalance"));
				}
				rsLedger501.close();

				// A loan without a subject goes to error_detail, with putoutno, the business type
				// in the orgid column and a blank currency. It skips count, so error rows alone
				// never trigger a flush; they are written at the next flush or at the end.
				if ("".equals(subjectno)) {
					System.out.println("错误数据：" + sputoutno + "***********"
							+ subjectno);
					psErrorData.setString(1, sputoutno);
					psErrorData.setString(2, sBusinessType2);
					psErrorData.setString(3, "");
					psErrorData.addBatch();
					continue;
				} else {
					// getSubject returns null when code_library has no active row keyed by
					// subjectno; the getters below then throw, and control passes to the catch
					// block.
					oSubjectMapping = getSubject(subjectno);
					String sNewSubject132 = oSubjectMapping.getSubject132();
					String sNewSubject501 = oSubjectMapping.getSubject501();

					// Account 133 is compared with the chosen subject itself, while 132 and 501
					// are compared with the subjects mapped from it. Each account is handled
					// separately, so an unchanged account writes nothing.
					if (!sSubject133.equals(subjectno)) {
						psUpdateledger.setString(1, subjectno);
						psUpdateledger.setString(2, sputoutno);
						psUpdateledger.setString(3, "133");
						psUpdateledger.addBatch();
						if (dCreditBalance133 > 0) {
							// Serial suffixes are fixed per account and direction: 133 uses 01–04,
							// 132 uses 05–08 and 501 uses 09–12, so one loan's entries never share
							// a serial. Example: a credit balance on 133 for loan P gives CLSIP01
							// on the new subject and CLSIP02 on the old one.
							psInsertledger1.setString(1, subjectno);
							psInsertledger1.setString(2, "CLSI" + sputoutno
									+ "01");
							psInsertledger1.setString(3, sputoutno);
							psInsertledger1.setString(4, "133");
							psInsertledger1.addBatch();
							psInsertledger2.setString(1, sSubject133);
							psInsertledger2
									.setString(2, "CLSI" + sputoutno + "02");
							psInsertledger2.setString(3, sputoutno);
							psInsertledger2.setString(4, "133");
							psInsertledger2.addBatch();
						}
						// A debit balance moves the other way: it is credited on the old subject
						// and debited on the new one.
						if (dDebitBalance133 > 0) {
							psInsertledger3.setString(1, sSubject133);
							psInsertledger3
									.setString(2, "CLSI" + sputoutno + "03");
							psInsertledger3.setString(3, sputoutno);
							psInsertledger3.setString(4, "133");
							psInsertledger3.addBatch();
							psInsertledger4.setString(1, subjectno);
							psInsertledger4
									.setString(2, "CLSI" + sputoutno + "04");
							psInsertledger4.setString(3, sputoutno);
							psInsertledger4.setString(4, "133");
							psInsertledger4.addBatch();
						}
						
					}
					// The 132 and 501 blocks repeat the 133 pattern, using the subjects mapped
					// from the chosen 133 subject as targets.
					if (!sSubject132.equals(sNewSubject132)) {
						psUpdateledger.setString(1, sNewSubject132);
						psUpdateledger.setString(2, sputoutno);
						psUpdateledger.setString(3, "132");
						psUpdateledger.addBatch();
						if (dCreditBalance132 > 0) {
							psInsertledger1
									.setString(1, sNewSubject132);
							psInsertledger1
									.setString(2, "CLSI" + sputoutno + "05");
							psInsertledger1.setString(3, sputoutno);
							psInsertledger1.setString(4, "132");
							psInsertledger1.addBatch();
							psInsertledger2.setString(1, sSubject132);
							psInsertledger2
									.setString(2, "CLSI" + sputoutno + "06");
							psInsertledger2.setString(3, sputoutno);
							psInsertledger2.setString(4, "132");
							psInsertledger2.addBatch();
						}
						if (dDebitBalance132 > 0) {
							psInsertledger3.setString(1, sSubject132);
							psInsertledger3
									.setString(2, "CLSI" + sputoutno + "07");
							psInsertledger3.setString(3, sputoutno);
							psInsertledger3.setString(4, "132");
							psInsertledger3.addBatch();
							psInsertledger4.setString(1, sNewSubject132);
							psInsertledger4
									.setString(2, "CLSI" + sputoutno + "08");
							psInsertledger4.setString(3, sputoutno);
							psInsertledger4.setString(4, "132");
							psInsertledger4.addBatch();
						}
						
					}
					if (!sSubject501.equals(sNewSubject501)) {
						psUpdateledger.setString(1, sNewSubject501);
						psUpdateledger.setString(2, sputoutno);
						psUpdateledger.setString(3, "501");
						psUpdateledger.addBatch();
						if (dCreditBalance501 > 0) {
							psInsertledger1
									.setString(1, sNewSubject501);
							psInsertledger1
									.setString(2, "CLSI" + sputoutno + "09");
							psInsertledger1.setString(3, sputoutno);
							psInsertledger1.setString(4, "501");
							psInsertledger1.addBatch();
							psInsertledger2.setString(1, sSubject501);
							psInsertledger2
									.setString(2, "CLSI" + sputoutno + "10");
							psInsertledger2.setString(3, sputoutno);
							psInsertledger2.setString(4, "501");
							psInsertledger2.addBatch();
						}
						if (dDebitBalance501 > 0) {
							psInsertledger3.setString(1, sSubject501);
							psInsertledger3
									.setString(2, "CLSI" + sputoutno + "11");
							psInsertledger3.setString(3, sputoutno);
							psInsertledger3.setString(4, "501");
							psInsertledger3.addBatch();
							psInsertledger4.setString(1, sNewSubject501);
							psInsertledger4
									.setString(2, "CLSI" + sputoutno + "12");
							psInsertledger4.setString(3, sputoutno);
							psInsertledger4.setString(4, "501");
							psInsertledger4.addBatch();
						}
					}
					// loan_balance receives the purpose, the chosen house type and the monitor
					// flag of each converted loan.
					psUpdateLoan.setString(1, purpose);
					psUpdateLoan.setString(2, sHouseType);
					psUpdateLoan.setString(3, subjectMonitor);
					psUpdateLoan.setString(4, sputoutno);
					psUpdateLoan.addBatch();
					System.out.println("借据号："+sputoutno + "|"+ subjectno+ "|"+ sBusinessType2+ "|"+ iLoanTerm+ "|"+ sbusinesssubtype+ "|"+ sCustomerType+ "|"+ schemeno+ "|"+ purpose+ "|"+sHouseType);
					count++;
					iSerialNo++;

					// The ledger_general updates run before the inserts. This does not affect the
					// amounts, because the inserts select by putoutno and accountno, not by
					// subject.
					if (count >= 500) {
						psUpdateLoan.executeBatch();
						psUpdateledger.executeBatch();
						psInsertledger1.executeBatch();
						psInsertledger2.executeBatch();
						psInsertledger3.executeBatch();
						psInsertledger4.executeBatch();
						psErrorData.executeBatch();
						c.commit();
						System.out.println("---------已经处理"+iSerialNo+"条-----------");
						count = 0;
					}

				}
			}

			System.out.println("-----处理完毕样例存量科目转换-----");
			// Executes the last partial chunk; the finally block commits it.
			psUpdateLoan.executeBatch();
			psUpdateledger.executeBatch();
			psInsertledger1.executeBatch();
			psInsertledger2.executeBatch();
			psInsertledger3.executeBatch();
			psInsertledger4.executeBatch();
			psErrorData.executeBatch();

			if (rsLoanBalance != null) {
				rsLoanBalance.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}

			if (psLoanBalance != null) {
				psLoanContract.close();
			}
			if (psGuaranty != null) {
				psGuaranty.close();
			}
			if (psLedger133 != null) {
				psLedger133.close();
			}
			if (psLedger132 != null) {
				psLedger132.close();
			}
			if (psLedger501 != null) {
				psLedger501.close();
			}
			if (psUpdateLoan != null) {
				psUpdateLoan.close();
			}
			if (psUpdateledger != null) {
				psUpdateledger.close();
			}
			if (psInsertledger1 != null) {
				psInsertledger1.close();
			}
			if (psInsertledger2 != null) {
				psInsertledger2.close();
			}
			if (psInsertledger3 != null) {
				psInsertledger3.close();
			}
			if (psInsertledger4 != null) {
				psInsertledger4.close();
			}
			if (psErrorData != null) {
				psErrorData.close();
			}

		} catch (Exception e) {
			// The rollback discards only work since the last commit, so earlier 500-loan chunks
			// stay. The whole error_detail table is then emptied, and the commit in finally makes
			// that delete permanent.
			c.rollback();
			PreparedStatement pstmt_d = c
					.prepareStatement(" delete from error_detail");
			pstmt_d.execute();
			pstmt_d.close();
			throw e;
		} finally {
			if (rsLoanBalance != null) {
				rsLoanBalance.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}

			if (psLoanContract != null) {
				psLoanContract.close();
			}
			if (psGuaranty != null) {
				psGuaranty.close();
			}
			if (psLedger133 != null) {
				psLedger133.close();
			}
			if (psLedger132 != null) {
				psLedger132.close();
			}
			if (psLedger501 != null) {
				psLedger501.close();
			}
			if (psUpdateLoan != null) {
				psUpdateLoan.close();
			}
			if (psUpdateledger != null) {
				psUpdateledger.close();
			}
			if (psInsertledger1 != null) {
				psInsertledger1.close();
			}
			if (psInsertledger2 != null) {
				psInsertledger2.close();
			}
			if (psInsertledger3 != null) {
				psInsertledger3.close();
			}
			if (psInsertledger4 != null) {
				psInsertledger4.close();
			}
			if (psErrorData != null) {
				psErrorData.close();
			}
			// After success this commits the last chunk; after a failure it commits the
			// error_detail delete.
			c.commit();
		}

	}

	/**
	 * Chooses, among the matching rules, the one with the lowest sortid and writes its subject and
	 * monitor into the fields. A rule matches when its loan-term class and customer flag equal the
	 * loan's. Each of its business type, subtype, house type, scheme and purpose must also be
	 * blank or equal to the loan's value.
	 */
	public void getSubjectNo(String sBusinessType, int iLoanTerm,
			String sBusinessSubType, String sHouseType, String sschemeno,
			String spurpose, String sCustomerType) {
		int i = 0;
		String subjectoflimit0 = "";
		String subjectoflimit1 = "";
		// Terms 1–12 are class 0; zero, negative values and terms above 12 are class 1. Example:
		// 12 gives 0, while 13 and 0 give 1.
		if (iLoanTerm > 0 && iLoanTerm <= 12)
			i = 0;// 短期
		else
			i = 1;// 长期
		String sLoanTermFlag = "";
		// Customer type 05 stays 05, and every other value, blank included, is matched as 03. A
		// rule's customer type has no blank wildcard.
		if ("05".equals(sCustomerType))
			sLoanTermFlag = "05";
		else
			sLoanTermFlag = "03";
		// A blank scheme becomes a single space, so it can equal only a rule scheme of one space;
		// rules with an empty scheme still match it as wildcards.
		if ("".equals(sschemeno) || sschemeno == null)
			sschemeno = " ";
		ArrayList HistorySubjectNo = new ArrayList();
		HashMap<String, HistorySubjectNo> oMap = getHistorySubjectNoMap();
		Iterator it = oMap.keySet().iterator();
		// Because this starts at 10000, a rule whose sortid converts to 10000 or more is never
		// chosen.
		int t = 10000;
		while (it.hasNext()) {
			int iDifVal = 0;
			int iDifBusinesstype = 0;
			int iDifLoanTerm = 0;
			int iDifBusinessSubType = 0;
			int iDifHouseType = 0;
			int iDifSchemeno = 0;
			int iDifPurpose = 0;
			HistorySubjectNo oHistorySubjectNo = oMap.get(it.next());
			// a blank field in the rule matches any value
			if ("".equals(oHistorySubjectNo.getBusinessType())
					|| oHistorySubjectNo.getBusinessType() == null) {
			} else if (sBusinessType.equals(oHistorySubjectNo.getBusinessType())) {
			} else {
				continue;
			}
			iDifBusinesstype = 1;
			// The rule's class comes from Init: 0 when minloanterm was 0, and 1 otherwise.
			if (i != oHistorySubjectNo.getLoanTerm())
				continue;
			iDifLoanTerm = 1;
			if ("".equals(oHistorySubjectNo.getBusinessSubType())
					|| oHistorySubjectNo.getBusinessSubType() == null) {
			} else if (sBusinessSubType.equals(oHistorySubjectNo
					.getBusinessSubType())) {
			} else {
				continue;
			}
			iDifBusinessSubType = 1;
			if ("".equals(oHistorySubjectNo.getHouseType())
					|| oHistorySubjectNo.getHouseType() == null) {
			} else if (sHouseType.equals(oHistorySubjectNo.getHouseType())) {
			} else {
				continue;
			}
			iDifHouseType = 1;
			if ("".equals(oHistorySubjectNo.getSchemeno())
					|| oHistorySubjectNo.getSchemeno() == null) {
			} else if (sschemeno.equals(oHistorySubjectNo.getSchemeno())) {
			} else {
				continue;
			}
			iDifSchemeno = 1;
			if ("".equals(oHistorySubjectNo.getPurpose())
					|| oHistorySubjectNo.getPurpose() == null) {
			} else if (spurpose.equals(oHistorySubjectNo.getPurpose())) {
			} else {
				continue;
			}
			iDifPurpose = 1;
			// The customer flag must match exactly, unlike the blank-tolerant fields above.
			if (sLoanTermFlag.equals(oHistorySubjectNo.getCustomerType())) {
			} else {
				continue;
			}
			iDifVal = 1;
			if (iDifBusinesstype != 0 && iDifLoanTerm != 0
					&& iDifBusinessSubType != 0 && iDifHouseType != 0
					&& iDifSchemeno != 0 && iDifPurpose != 0 && iDifVal != 0) {
				HistorySubjectNo.add(oHistorySubjectNo);
			}
		}
		// the matching rule with the lowest sortid wins
		for (int j = 0; j < HistorySubjectNo.size(); j++) {

			// The strict comparison keeps the first of equal converted sortids in HashMap
			// iteration order. With no candidate, the fields keep whatever they held before.
			if (DataConvert.toInt(((HistorySubjectNo)HistorySubjectNo.get(j)).getSortid())<t) {
				
				t=DataConvert.toInt(((HistorySubjectNo)HistorySubjectNo.get(j)).getSortid());
				subjectno=((HistorySubjectNo)HistorySubjectNo.get(j)).getSubjectNo();
				subjectMonitor=((HistorySubjectNo)HistorySubjectNo.get(j)).getSubjectMonitor();
			}
		}
	}

	/**
	 * Static, so it is shared by all instances and replaced in full on each Init.
	 */
	private static HashMap<String, HistorySubjectNo> HistorySubjectNoMap = null;// 历史转换的Map
	/**
	 * Maps a 133 subject, from code_library attribute1, to its paired 132 and 501 subjects.
	 */
	private static HashMap<String, SubjectMapping> SubjectMap = null;

	public static HashMap<String, HistorySubjectNo> getHistorySubjectNoMap() {

		return DealHistorySubjectNo.HistorySubjectNoMap;
	}

	public static HashMap<String, SubjectMapping> getSubjectMap() {

		return DealHistorySubjectNo.SubjectMap;
	}

	/**
	 * 初始化
	 */
	public static void Init(Connection c) throws SQLException {
		// A fresh map replaces the old one, so rules deleted from the table disappear on reload. A
		// later row with the same sortid replaces an earlier one.
		DealHistorySubjectNo.HistorySubjectNoMap = new HashMap<String, HistorySubjectNo>();
		PreparedStatement oPreparedStatement = c
				.prepareStatement("Select sortid,subjectno,businesstype,housetype," +
						"minloanterm,maxloanterm,schemeno, purpose,customertype,businesssubtype,SubjectMonitor from cl_loan_subject");
		ResultSet oResultSet = oPreparedStatement.executeQuery();
		while (oResultSet.next()) {
			HistorySubjectNo oHistorySubjectNo = new HistorySubjectNo();
			DealHistorySubjectNo.HistorySubjectNoMap.put(oResultSet.getString("sortid"), oHistorySubjectNo);
			oHistorySubjectNo.setSortid(oResultSet.getString("sortid"));
			oHistorySubjectNo.setSubjectNo(DataConvert.toString(oResultSet
					.getString("subjectno")));
			oHistorySubjectNo.setBusinessType(DataConvert.toString(oResultSet
					.getString("businesstype")));
			// getInt returns 0 for SQL NULL, so a rule with no minimum counts as short (class 0).
			// Any nonzero minimum makes the rule long.
			if ((oResultSet.getInt("minloanterm") == 0)) {
				oHistorySubjectNo.setLoanTerm(0);
			} else {
				oHistorySubjectNo.setLoanTerm(1);
			}

			oHistorySubjectNo.setSchemeno(DataConvert.toString(oResultSet
					.getString("schemeno")));
			oHistorySubjectNo.setPurpose(DataConvert.toString(oResultSet
					.getString("purpose")));
			oHistorySubjectNo.setCustomerType(DataConvert.toString(oResultSet
					.getString("customertype")));
			oHistorySubjectNo.setHouseType(DataConvert.toString(oResultSet
					.getString("HouseType")));
			oHistorySubjectNo.setBusinessSubType(DataConvert.toString(oResultSet
					.getString("businesssubtype")));
			oHistorySubjectNo.setSubjectMonitor(DataConvert.toString(oResultSet
					.getString("SubjectMonitor")));

		}
		oResultSet.close();
		oPreparedStatement.close();
	}
	
	public static void InitSubject(Connection c) throws SQLException {
		// Only active SubjectNo codes are loaded; for duplicate attribute1 values the last row
		// read wins.
		DealHistorySubjectNo.SubjectMap = new HashMap<String, SubjectMapping>();
		PreparedStatement oPreparedStatement = c
				.prepareStatement("select attribute1,attribute2,attribute3 From code_library where codeno ='SubjectNo' and isinuse='1' ");
		ResultSet oResultSet = oPreparedStatement.executeQuery();
		while (oResultSet.next()) {
			SubjectMapping oSubjectMapping = new SubjectMapping();
			// The key is the raw attribute1, while the stored subject133 passes through
			// DataConvert.toString, so lookups use the unconverted value.
			DealHistorySubjectNo.SubjectMap.put(oResultSet
					.getString("attribute1"), oSubjectMapping);
			oSubjectMapping.setSubject133(DataConvert.toString(oResultSet
					.getString("attribute1")));
			oSubjectMapping.setSubject132(DataConvert.toString(oResultSet
					.getString("attribute2")));
			oSubjectMapping.setSubject501(DataConvert.toString(oResultSet
					.getString("attribute3")));
		}
		oResultSet.close();
		oPreparedStatement.close();
	}
	
	public static SubjectMapping getSubject(String subjectNo)
			throws LoanException {
			// This is a plain map lookup, with no fallback when the subject is absent.
			SubjectMapping oIdentityMapping = getSubjectMap().get(subjectNo);
			return oIdentityMapping;
	}
	/**
	 * Builds a serial from GZ, the org id, characters 4–7 of the converted date and the counter
	 * padded to eight with '0'. The date string needs at least eight characters or substring
	 * throws. The counter lives in this instance, so a new instance starts again at 1.
	 */
	public String createSerial(String sAccountingDate, String sOrgID)
	throws Exception {
	iCount++;
	String sDate = DateTools.getStringDate(sAccountingDate);
	String sNo = NumberTools.lPad(iCount, 8, '0');
	return "GZ" + sOrgID + sDate.substring(4, 8) + sNo;
}
}
