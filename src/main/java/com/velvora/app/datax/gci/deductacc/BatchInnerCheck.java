/*
 * Runs a nightly set of internal ledger reconciliation checks and records every mismatch as a row
 * in DEDUCT_CHECK_RESULT. execute first reads the day's highest stored serial number, then runs
 * each check in turn. Each check queries the ledgers, queues one insert per mismatch on the shared
 * statement psDCR through errorLevelBB, and flushes the queue in batches. When the day holds any
 * unresolved INNER rows, a notice mail goes out. All work shares one connection with auto-commit
 * off, and every step commits in its own finally block.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class BatchInnerCheck extends CommonExecuteUnit {
	/**
	 * Running counter behind createSerialNo; seeded by getMaxSerialNo so that new serial numbers
	 * continue after the rows already stored for the day.
	 */
	private int iSerialCount = 0;
	/**
	 * Rows queued on psDCR since the last executeBatch; it is shared by all checks and is not
	 * reset between them.
	 */
	private int dealNum = 0;// 当前已经抽取的数量
	/**
	 * Flush threshold for the batch; a batch is sent once dealNum exceeds it, so with 100 the
	 * batch goes out when the 101st row is queued.
	 */
	private int commitNum;

	/**
	 * Recipient passed to MailSender as ToAddress.
	 */
	private String sMail = "";
	private String sCheckDate = ""; // 检查日期（批处理日期）

	/**
	 * Single insert statement reused by every check; errorLevelBB only queues rows on it, so it
	 * must be prepared before any check runs.
	 */
	private PreparedStatement psDCR = null;

	/**
	 * Returns 1 when init asks to skip the unit, otherwise unitStatus: 1 after all steps finish, 2
	 * when any step throws.
	 */
	public int execute() {
		try {
			String retStr = super.init();// 初始化参数
			if (retStr.equalsIgnoreCase("skip")) return 1;// 跳过当前执行单元

			// The property default is "1", which flushes once two rows are queued; zero or
			// negative values fall back to 100.
			commitNum = Integer.parseInt(getProperty("commitNum", "1"));
			if (commitNum <= 0) commitNum = 100;

			sMail = getProperty("ToAddress", "1");
			if (sMail == null || sMail.equals("")) sMail = "batch-alerts@mail.example";

			// The check date is the batch deduct date; it is written to batchdate and filters the
			// loans finished that day.
			sCheckDate = deductDate;

			// Needed so the explicit commit and rollback calls in each step control what is kept.
			connection.setAutoCommit(false);

			psDCR = connection
					.prepareStatement(" insert into DEDUCT_CHECK_RESULT(serialno,inputdate,putoutno,billno,paydate,accdate,batchdate,batchserialno,datatype,batchsrc,errorlevel,reason,Status,CheckType) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			logger.info(" 取当天最大序列号，开始....");
			// Must run before any check, or createSerialNo would restart at 1 and repeat numbers
			// already stored for the day.
			getMaxSerialNo(); // 取当天当前最大的序列号
			logger.info("取当天最大序列号，结束....");

			logger.info("交易明细Ledger_Detail借贷平衡检查，开始....");
			checkLedgerDetail(); // 交易明细Ledger_Detail借贷平衡检查
			logger.info("交易明细Ledger_Detail借贷平衡检查，结束....");

			logger.info("明细账ledger_detail与分户ledger_general对账，开始....");
			checkLedgerDetailLedgerGeneral(); // 明细账ledger_detail与分户ledger_general对账
			logger.info("明细账ledger_detail与分户ledger_general对账，结束....");

			logger.info("总分对账（ledger_detail + SUBJECT_BALANCE 与 ledger_general 对账），开始....");
			checkLedgerDetailSubjectBalanceLedgerGeneral(); // 总分对账（ledger_detail +SUBJECT_BALANCE 与 ledger_general 对账）
			logger.info("总分对账（总分对账（ledger_detail + SUBJECT_BALANCE 与 ledger_general 对账），结束....");

			logger.info("分户账ledger_general与还款计划loanback_status对账，开始....");
			checkLedgerGeneralLoanBackStatus(); // 分户账ledger_general与还款计划loanback_status对账
			logger.info("分户账ledger_general与还款计划loanback_status对账，结束....");

			logger.info("发送结果邮件，开始....");
			sendMail(); // 发送结果邮件
			logger.info("发送结果邮件，结束....");

			unitStatus = 1;
			if (psDCR != null) psDCR.close();
			clearResource();
		} catch (Exception ex) {
			logger.error(ex);
			try {
				connection.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				sendMail(deductDate, this.getName() + "【" + this.getDescribe() + "】", ex.getMessage());
				sendMasage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			unitStatus = 2;
			clearResource();
		}

		return unitStatus;
	}

	// 取当天当前最大的序列号
	private void getMaxSerialNo() throws SQLException {
		// Serial numbers are "RL" plus the date digits plus six digits, so within one day the
		// string maximum is also the numeric maximum.
		String sql = "select max(serialno) as SerialNo from DEDUCT_CHECK_RESULT DCR where dcr.inputdate=?";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, deductDate);
			rs = ps.executeQuery();
			// Removing "RL" and the date digits leaves the six-digit counter; for example a stored
			// maximum ending in 000041 makes the next serial end in 000042.
			if (rs.next()) {
				String sMySerialNo = DataConvert.toString(rs.getString("SerialNo"));
				if (sMySerialNo != null && !sMySerialNo.equals("")) {
					String sDate = deductDate.replace("/", "");
					sMySerialNo = sMySerialNo.replaceAll("RL", "");
					sMySerialNo = sMySerialNo.replaceAll(sDate, "");
					iSerialCount = Integer.valueOf(sMySerialNo);
					// Keeps the counter within the six digits that createSerialNo pads to.
					if (iSerialCount > 999999) {// 如果超过限制，则从0开始
						iSerialCount = 0;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connection.commit();
			if (ps != null) ps.close();
			if (rs != null) rs.close();
		}
	}

	// 交易明细Ledger_Detail借贷平衡检查
	private void checkLedgerDetail() throws SQLException {
		// Groups posted details (handstatus 1 or 2) of loans whose commonflag is '1' or null by
		// loan, date, bill and transaction, and keeps only groups whose credit total differs from
		// their debit total.
		String sql = " select * from (select ld.putoutno as PutOutNo,ld.occurdate as OccurDate,ld.billno as BillNo,ld.transid as TransID, sum(ld.creditamt) as CreditAmt,sum(ld.debitamt) as DebitAmt from ledger_detail LD WHERE (LD.HANDSTATUS = '1' OR LD.HANDSTATUS = '2') and  exists(select 1 from loan_balance lb where (lb.commonflag='1' or lb.commonflag is null) and  LD.putoutno=lb.putoutno)  group by ld.putoutno,ld.occurdate ,ld.billno,ld.transid) tmp where tmp.CreditAmt<>tmp.DebitAmt";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));
				String sOccurDate = DataConvert.toString(rs.getString("OccurDate"));
				String sBillNo = DataConvert.toString(rs.getString("BillNo"));
				// Values are rounded to two places for the message only; the outer query has
				// already chosen the row.
				Double dLedDebitAmt = NumberTools.round(DataConvert.toDouble(rs.getString("DebitAmt")), 2);
				Double dLedCreditAmt = NumberTools.round(DataConvert.toDouble(rs.getString("CreditAmt")), 2);

				// 交易明细的借方金额:2212.91贷方金额2212.90不平，请核实！
				errorLevelBB(sPutOutNo, sBillNo, "", sOccurDate, "", "LEDGER_DETAIL", "Ledger_Detail借贷平衡检查",
						"贷款:" + sPutOutNo + "交易明细(Ledger_Detail)的借方金额:" + dLedDebitAmt.toString() + "贷方金额"
								+ dLedCreditAmt.toString() + "不平，请核实！");
				dealNum++;
				// Periodic flush keeps the pending batch bounded; the call after the loop sends
				// the remainder.
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			psDCR.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			// Any queued but unsent rows from this check are dropped by the rollback before the
			// exception goes up to execute.
			connection.rollback();
			throw new SQLException(e.getMessage(), e);
		} finally {
			connection.commit();
			if (ps != null) ps.close();
			if (rs != null) rs.close();
		}
	}

	// 明细账ledger_detail与分户ledger_general对账
	private void checkLedgerDetailLedgerGeneral() throws SQLException {
		// Compares, per loan, subject and account set, the net credit (credit minus debit) of
		// ledger_general with the net of ledger_detail. Only loans whose status is 0 or 1, or that
		// finished on the check date, are included. Example: net 43407.12 against 2901.65 differs
		// by 40505.47, which is at least 0.01, so it is reported. A null difference becomes 0
		// through nvl and is not reported.
		String sql = " select tmplg.*,tmpld.* from "
				+ "(select lg.putoutno as lgPutoutNo,lg.subjectno as lgSubjectNo,lg.AccountSet as lgAccountSet,sum(lg.creditbalance) as lgCreditBalance,sum(lg.debitbalance) as lgDebitBalance "
				+ "from ledger_general lg where exists (select 1 from loan_balance lb where  (lb.commonflag='1' or lb.commonflag is null) "
				+ " and (lb.loanstatus in('0','1')  or (lb.loanstatus not in('0','1') and lb.finishdate=?)) and  lb.putoutno = lg.putoutno) "
				+ " group by lg.putoutno,lg.subjectno,lg.AccountSet) tmplg,"
				+ "(select ld.putoutno as ldPutoutNo,ld.subjectno as ldSubjectNo,ld.AccountSet as ldAccountSet,sum(ld.creditamt) as ldCreditAmt,sum(ld.debitAmt) as ldDebitAmt "
				+ "from ledger_detail ld where exists (select 1 from loan_balance lb where (lb.commonflag='1' or lb.commonflag is null)  "
				+ " and (lb.loanstatus in('0','1')  or (lb.loanstatus not in('0','1') and lb.finishdate=?)) and  lb.putoutno = ld.putoutno)  "
				+ " group by ld.putoutno,ld.subjectno,ld.AccountSet) tmpld "
				+ "where tmplg.lgPutoutNo=tmpld.ldPutoutNo and tmplg.lgSubjectNo=tmpld.ldSubjectNo and tmplg.lgAccountSet=tmpld.ldAccountSet "
				+ "and abs(nvl(((tmplg.lgCreditBalance - tmplg.lgDebitBalance) - (tmpld.ldCreditAmt - tmpld.ldDebitAmt )),0) ) >=0.01"; // 考虑误差
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			// Both placeholders are the finishdate filters of the two subqueries and take the same
			// check date.
			ps.setString(1, sCheckDate);
			ps.setString(2, sCheckDate);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutOutNo = DataConvert.toString(rs.getString("lgPutoutNo"));
				String sSubjectNo = DataConvert.toString(rs.getString("lgSubjectNo"));
				Double dLgCreditBalance = NumberTools.round(DataConvert.toDouble(rs.getString("lgCreditBalance")), 2);
				Double dLgDebitBalance = NumberTools.round(DataConvert.toDouble(rs.getString("lgDebitBalance")), 2);
				Double dLdCreditAmt = NumberTools.round(DataConvert.toDouble(rs.getString("ldCreditAmt")), 2);
				Double dLdDebitAmt = NumberTools.round(DataConvert.toDouble(rs.getString("ldDebitAmt")), 2);

				// 明细账与分户对账不平。科目：602101001分户账贷方金额：43407.12分户账借方金额：0.00明细贷方金额合计：2901.65明细借方金额合计：0.00
				errorLevelBB(sPutOutNo, "", "", "", "", "LEDGER_DETAIL", "明细账ledger_detail与分户ledger_general对账",
						"明细账与分户对账不平。科目：" + sSubjectNo + "分户账贷方金额：" + dLgCreditBalance.toString() + "分户账借方金额："
								+ dLgDebitBalance.toString() + "明细贷方金额合计：" + dLdCreditAmt.toString() + "明细借方金额合计："
								+ dLdDebitAmt.toString());
				// No flush follows this loop, so rows still queued here go out with the next
				// executeBatch call, in the following check.
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			connection.rollback();
			throw new SQLException(e.getMessage(), e);
		} finally {
			connection.commit();
			if (ps != null) ps.close();
			if (rs != null) rs.close();
		}
	}

	// 总分对账（ledger_detail + SUBJECT_BALANCE 与 ledger_general 对账）
	private void checkLedgerDetailSubjectBalanceLedgerGeneral() throws SQLException {
		// Adds the subject_balance row for lastDate to the summed posted details, full-joined so a
		// key on either side alone still counts, and compares the result with ledger_general for
		// the IRR account set only. Two subject codes, loans with commonflag '2' and bank code
		// 999999999999 are left out. Debit-way subjects (loanway D) compare debit balances and
		// credit-way subjects (C) compare credit balances. Example: general credit 2505053.71
		// against net credit 2507005.71 differs by 1952.00, which is at least 1.00, so it is
		// reported.
		String sql = " select * from "
				+ "(select lg.currency as lgCurrency,lg.orgid as lgOrgID,lg.subjectno as lgSubjectNo, "
				+ " (select si.loanway  from subject_info si where lg.subjectno=si.subjectno) as lgLoanWay, "
				+ " lg.bankcodeno as lgBankCodeNo,lg.AccountSet as lgAccountSet,"
				+ " sum(lg.debitbalance) as lgDebitBalance,sum(lg.creditbalance) as lgCreditBalance "
				+ " from ledger_general lg where lg.subjectno not in('600102004','600101004') and lg.putoutno not in(select putoutno from loan_balance lb where lb.commonflag='2') "
				+ " group by lg.currency,lg.orgid,lg.subjectno,lg.bankcodeno,lg.AccountSet) LG, "
				+ " (select nvl(tmp1.currency,tmp2.currency) as sbCurrency,nvl(tmp1.orgid,tmp2.orgid) as sbOrgID, nvl(tmp1.AccountSet,tmp2.AccountSet) as sbAccountSet, "
				+ " nvl(tmp1.subjectno,tmp2.subjectno) as sbSubjectno,nvl(tmp1.bankcodeno,tmp2.bankcodeno) as sbSankCodeNo, "
				+ " (nvl(tmp1.debitbalance,0) + nvl(tmp2.debitamt,0)) as sbDebitBalance,(nvl(tmp1.creditbalance,0) + nvl(tmp2.creditamt,0)) as sbCreditBalance "
				+ " from (select sb.currency,sb.orgid,sb.subjectno,sb.bankcodeno,sb.debitbalance,sb.creditbalance,sb.AccountSet "
				+ " from subject_balance sb  where sb.subjectno not in('600102004','600101004') and sb.bankcodeno<>'999999999999' and sb.inputdate=?) tmp1  full join "
				+ " (select ld.currency,ld.orgid,ld.subjectno,ld.bankcodeno,ld.AccountSet,sum(ld.creditamt) as creditamt ,sum(ld.debitamt) as debitamt "
				+ " from ledger_detail ld   where ld.handstatus in('1','2') and ld.subjectno not in('600102004','600101004')  and ld.putoutno not in(select putoutno from loan_balance lb where lb.commonflag='2') "
				+ " and ld.bankcodeno<>'999999999999' group by ld.currency,ld.orgid,ld.subjectno,ld.bankcodeno,ld.AccountSet) tmp2 "
				+ " on tmp1.currency=tmp2.currency and tmp1.currency=tmp2.currency and tmp1.orgid=tmp2.orgid and tmp1.subjectno=tmp2.subjectno and tmp1.bankcodeno=tmp2.bankcodeno and tmp1.AccountSet=tmp2.AccountSet "
				+ ") SB where LG.lgCurrency=SB.sbCurrency and LG.lgOrgID=SB.sbOrgID and LG.lgSubjectNo=SB.sbSubjectno and LG.lgBankCodeNo=SB.sbSankCodeNo and LG.lgAccountSet=SB.sbAccountSet "
				+ " and sbAccountSet='IRR'" + "  and( " + " (LG.lgLoanWay='D' and abs(LG.lgDebitBalance-(SB.sbDebitBalance - SB.sbCreditBalance))>=1.00) "
				+ " or  " + " (LG.lgLoanWay='C' and abs(LG.lgCreditBalance-(SB.sbCreditBalance - SB.sbDebitBalance))>=1.00) " + ")";

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			// The only placeholder is the subject_balance inputdate.
			ps.setString(1, lastDate);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sOrgId = DataConvert.toString(rs.getString("lgOrgID"));
				String sBankCodeNo = DataConvert.toString(rs.getString("lgBankCodeNo"));
				String sSubjectNo = DataConvert.toString(rs.getString("lgSubjectNo"));
				String sAccountSet = DataConvert.toString(rs.getString("lgAccountSet"));
				Double dSbDebitBalance = NumberTools.round(DataConvert.toDouble(rs.getString("sbDebitBalance")), 2);
				Double dSbCreditBalance = NumberTools.round(DataConvert.toDouble(rs.getString("sbCreditBalance")), 2);
				Double dLgDebitBalance = NumberTools.round(DataConvert.toDouble(rs.getString("lgDebitBalance")), 2);
				Double dLgCreditBalance = NumberTools.round(DataConvert.toDouble(rs.getString("lgCreditBalance")), 2);

				// 科目 60210100408，分公司 999，合作机构 999999999999，账套
				// IRR。总账借方金额=0.00，总账贷方金额=2505053.71，明细借方金额=0.00，明细贷方金额=2507005.71
				errorLevelBB("", "", "", "", "", "LEDGER_DETAIL", "总分对账",
						"科目 " + sSubjectNo + "，分公司 " + sOrgId + "，合作机构 " + sBankCodeNo + "，账套 " + sAccountSet + "。总账借方金额="
								+ dSbDebitBalance.toString() + "，总账贷方金额=" + dSbCreditBalance.toString() + "，明细借方金额="
								+ dLgDebitBalance.toString() + "，明细贷方金额=" + dLgCreditBalance.toString());
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			psDCR.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			connection.rollback();
			throw new SQLException(e.getMessage(), e);
		} finally {
			connection.commit();
			if (ps != null) ps.close();
			if (rs != null) rs.close();
		}
	}

	// 分户账ledger_general与还款计划loanback_status对账
	private void checkLedgerGeneralLoanBackStatus() throws SQLException {
	}

	/**
	 * Binds one result row and queues it on psDCR without executing it. Every row gets datatype
	 * ERR, status 0 and CheckType INNER, which is exactly what sendMail counts. Callers pass the
	 * check's title as errorLevel.
	 */
	private void errorLevelBB(String putOutNo, String billNo, String payDate, String accDate, String batchSerialNo,
			String batchSrc, String errorLevel, String reason) throws Exception {
		// Each call advances the shared serial counter, including rows later dropped by a
		// rollback.
		psDCR.setString(1, createSerialNo());
		psDCR.setString(2, deductDate);
		psDCR.setString(3, putOutNo);
		psDCR.setString(4, billNo);
		psDCR.setString(5, payDate);
		psDCR.setString(6, accDate);
		psDCR.setString(7, sCheckDate);
		psDCR.setString(8, batchSerialNo);
		psDCR.setString(9, "ERR");
		psDCR.setString(10, batchSrc);
		psDCR.setString(11, errorLevel);
		psDCR.setString(12, reason);
		psDCR.setString(13, "0");
		psDCR.setString(14, "INNER");
		psDCR.addBatch();
	}

	// 发送结果邮件
	private void sendMail() throws Exception {
		// Counts all of the day's unresolved INNER rows, including rows stored by earlier runs
		// that day.
		String sql = "select count(*) as cnt from DEDUCT_CHECK_RESULT DCR where dcr.status='0' and dcr.CheckType='INNER' and dcr.inputdate=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, deductDate);
			rs = ps.executeQuery();
			int iTotal = 0;
			if (rs.next()) {
				iTotal = DataConvert.toInt(rs.getString("cnt"));
			}
			// No mail is sent when nothing is unresolved.
			if (iTotal <= 0) return;
			// E-mail的Html代码开始部分
			String sHTML = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
			// E-mail的头信息
			sHTML += "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
			// E-mail的Body部分开始
			sHTML += "<body>";

			// E-mail的主体部分
			String sBody = "信贷系统总分对账发现错误，请登陆信贷系统核对！";

			sHTML += sBody;

			// E-mail的body部分结束
			sHTML += "</body>";
			// 整个Html结束部分
			sHTML += "</html>";
			HashMap sendMessage = new HashMap();
			sendMessage.put("Subject", deductDate + " 信贷系统总分对账发现错误");
			sendMessage.put("Description", sHTML);
			sendMessage.put("ToAddress", sMail);
			// The message contains only a fixed notice; the details stay in DEDUCT_CHECK_RESULT.
			MailSender mail = new MailSender(sendMessage);
			mail.mailSend();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connection.commit();
			if (ps != null) ps.close();
			if (rs != null) rs.close();
		}
	}

	/**
	 * Builds "RL" + the deduct date without slashes + the counter left-padded to six digits; for
	 * example a counter of 7 gives a serial ending in 000007.
	 */
	private String createSerialNo() throws Exception {
		iSerialCount++;
		String sNo = NumberTools.lPad(iSerialCount, 6, '0');
		return "RL" + deductDate.replace("/", "") + sNo;
	}
}
