/*
 * Imports a batch of repayment rows from an Excel workbook into Import_Back_Bill, checking every
 * row against the loan tables before any row is inserted. run looks up the uploaded file path by
 * batch number in BUSINESS_PL_BATCH, sets that batch's flag to '2', and then reads sheet 0 row by
 * row through getRelativeString. As it reads, it collects error texts plus one map of cell values
 * per row. Only when no row has produced an error are the maps turned into INSERT statements, each
 * value passed through escapeSql. The finally block then commits or rolls back transaction.conn
 * and chooses the returned string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.Decision;
import com.velvora.account.util.NumberTools;
import com.velvora.app.CreditReportCheck.CheckFinance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 提前导入还款
 */
public class BatchAheadImport extends Bizlet {

	/**
	 * Returns "Success" after a commit. After a rollback it returns either the error list's
	 * toString, such as "[msg1, msg2]", when any check recorded a message, or "False" when an
	 * exception stopped the import before any message was recorded. Exceptions thrown inside the
	 * try are caught and printed, not rethrown, so callers see only these three kinds of string.
	 */
	@Override
	public Object run(Transaction transaction) throws Exception {
		// SerialNo serves as the batch number: it selects the file path and becomes batchno on
		// every inserted row.
		String serialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		String sOrgID = DataConvert.toString((String) this.getAttribute("OrgID"));
		// The business date is read once, so every row of the batch gets the same inputdate.
		String sBusinessDate = SystemConfig.getBusinessDate(transaction.conn);
		String fullPath = "";
		// The CheckFinance object is used only for the per-row in-transit check through
		// checkBatch.
		CheckFinance operation = new CheckFinance();
		// isImport becomes true only after every insert has run. The finally block needs it to
		// tell a finished import from one cut short by an exception.
		boolean isImport = false;
		InputStream in = null;
		// If no batch row matches, fullPath stays empty. Opening the file then fails, which ends
		// in a rollback and the result "False".
		ASResultSet rs = transaction.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='" + escapeSql(serialNo) + "'");
		if (rs.next()) {
			fullPath = rs.getString("FullPath");
		}
		rs.close();
		// A NULL FullPath column comes back as null. Replacing it with "" avoids the
		// NullPointerException that new File(null) throws, so the failure surfaces as a file-open
		// error instead.
		if (fullPath == null) {
			fullPath = "";
		}
		// The flag update is issued before the workbook is read, so it comes ahead of every
		// insert. It is settled by the same commit or rollback on transaction.conn in the finally
		// block.
		String updateBatch = "update business_pl_batch set flag ='2' where BatchNo='" + escapeSql(serialNo) + "'";
		transaction.executeSQL(updateBatch);
		String openNum = "0";
		Workbook workbook = null;
		// These per-row cell values are overwritten on each loop pass. They reach the insert phase
		// only through the map built for that row.
		String sPutOutNo = "";// 借据号码
		String sSterm = "";// 期次
		String sBillType = "";// 单据类型
		String sPayDate = "";// 还款日期
		String sAccDate = "";// 核算日期
		String sPayoverDueCorp = "";// 应还现金本金
		String sActualoverduecorp = "";// 实还现金本金
		String sPayInte = "";// 应还普通利息
		String sActualInte = "";// 实还普通利息
		String sPayinnerInteFine = "";// 应还表内欠息罚息
		String sActualinnerInteFine = "";// 实还表内欠息罚息
		String sPayoutInteFine = "";// 应还表外欠息罚息
		String sActualoutInteFine = "";// 实还表外欠息罚息
		String sPayInnerInte = "";// 应还正常利息
		String sActualInnerInte = "";// 实还正常利息
		String sPayoutInte = "";// 应还表外利息
		String sActualOutInte = "";// 实还表外利息
		String sPayIntePenalty = "";// 应还复息违约金
		String sSPayIntePenalty = "";// 实还复息违约金
		String sPayCompoundInte = "";// 应还复息
		String sSPayCompoundInte = "";// 实还复息
		String dOrgPayAmount = ""; // 应还合作方管理费
		String dActualOrgPayAmount = ""; // 实还合作方管理费
		String sPayAmount1 = "";// 应还管理费
		String sActualPayAmount1 = "";// 实还管理费
		String sPoundage = "";// 应还手续费
		String sPayconsultfee = "";// 应还咨询费
		String sActualpayconsultfee = "";// 实还咨询费
		String dcStatus = "";// 是否代偿
		String dcPayDate = "";// 代偿日期
		String dcPayCorp = "";// 应代偿本金
		String dcActualCorp = "";// 实代偿本金
		String dcPayInte = "";// 应代偿利息
		String dcActualInte = "";// 实代偿利息
		String dcPayOutFine = "";// 应代偿表外罚息
		String dcActualOutFine = "";// 实代偿表外罚息
		String dcPayInnerFine = "";// 应代偿表内罚息
		String dcActualInnerFine = "";// 实代偿表内罚息
		String sTransChannel = "";
		// Each failed check adds one message. A single entry blocks all inserts, and the whole
		// list becomes the returned text.
		List errorMessage = new ArrayList();// 存放错误信息
		// The list holds one map per spreadsheet row and is kept until the whole sheet has been
		// checked, so nothing is inserted while a later row might still fail.
		List list = new ArrayList();
		String result;
		try {
			File file = new File(fullPath);
			in = new FileInputStream(file);
			// jxl's Workbook reads the binary .xls format; only the first sheet is used.
			workbook = Workbook.getWorkbook(in);
			Sheet sheet0 = workbook.getSheet(0);
			int rows = sheet0.getRows();
			// Cell names are 1-based ("A2" is the second sheet row), so starting at 2 skips the
			// header row, and i <= rows reaches the last row. For example, with getRows() = 1
			// (header only), the loop never runs, no error is recorded, and the batch commits as
			// "Success" with no inserts.
			for (int i = 2; i <= rows; i++) {
				sPutOutNo = getRelativeString(sheet0, "A", i);// 借据号码
				sSterm = getRelativeString(sheet0, "B", i);// 期次
				sBillType = getRelativeString(sheet0, "C", i);// 单据类型
				sPayDate = getRelativeString(sheet0, "D", i);// 应还款日
				sAccDate = getRelativeString(sheet0, "E", i);// 核算日期
				sPayoverDueCorp = getRelativeString(sheet0, "F", i);// 应还现金本金
				sActualoverduecorp = getRelativeString(sheet0, "G", i);// 实还现金本金
				sPayInte = getRelativeString(sheet0, "H", i);// 应还普通利息
				sActualInte = getRelativeString(sheet0, "I", i);// 实还普通利息
				sPayInnerInte = getRelativeString(sheet0, "J", i);// 应还正常利息
				sActualInnerInte = getRelativeString(sheet0, "K", i);// 实还正常利息
				sPayoutInte = getRelativeString(sheet0, "L", i);// 应还表外利息
				sActualOutInte = getRelativeString(sheet0, "M", i);// 实还表外利息
				sPayoutInteFine = getRelativeString(sheet0, "N", i);// 应还表外欠息罚息
				sActualoutInteFine = getRelativeString(sheet0, "O", i);// 实还表外欠息罚息
				sPayinnerInteFine = getRelativeString(sheet0, "P", i);// 应还表内欠息罚息
				sActualinnerInteFine = getRelativeString(sheet0, "Q", i);// 实还表内欠息罚息
				sPayAmount1 = getRelativeString(sheet0, "R", i);// 应还管理费用
				sActualPayAmount1 = getRelativeString(sheet0, "S", i);// 实还管理费用
				sPoundage = getRelativeString(sheet0, "T", i);// 应还手续费
				sPayconsultfee = getRelativeString(sheet0, "U", i);// 应还咨询费
				sActualpayconsultfee = getRelativeString(sheet0, "V", i);// 实还咨询费
				dcStatus = getRelativeString(sheet0, "W", i);// 是否代偿
				dcPayDate = getRelativeString(sheet0, "X", i);// 代偿日期
				dcPayCorp = getRelativeString(sheet0, "Y", i);// 应代偿本金
				dcActualCorp = getRelativeString(sheet0, "Z", i);// 实代偿本金
				dcPayInte = getRelativeString(sheet0, "AA", i);// 应代偿利息
				dcActualInte = getRelativeString(sheet0, "AB", i);// 实代偿利息
				dcPayOutFine = getRelativeString(sheet0, "AC", i);// 应代偿表外罚息
				dcActualOutFine = getRelativeString(sheet0, "AD", i);// 实代偿表外罚息
				dcPayInnerFine = getRelativeString(sheet0, "AE", i);// 应代偿表内罚息
				dcActualInnerFine = getRelativeString(sheet0, "AF", i);// 实代偿表内罚息
				// Column AH is skipped; reading resumes at AI and runs through AN.
				sTransChannel = getRelativeString(sheet0, "AG", i);// 交易渠道
				sPayIntePenalty = getRelativeString(sheet0, "AI", i);// 应还复息违约金
				sSPayIntePenalty = getRelativeString(sheet0, "AJ", i);// 实还复息违约金
				sPayCompoundInte = getRelativeString(sheet0, "AK", i);// 应还复息
				sSPayCompoundInte = getRelativeString(sheet0, "AL", i);// 实还复息
				dOrgPayAmount = getRelativeString(sheet0, "AM", i);// 应还合作方管理费
				dActualOrgPayAmount = getRelativeString(sheet0, "AN", i);// 实还合作方管理费

				// The repayment date in column D must pass DateTools.checkImportDate. A failure
				// records a message carrying the row number i, but the row is still processed and
				// still gets a map.
				if (!DateTools.checkImportDate(sPayDate)) {
					errorMessage.add("\u7b2c" + i + "\u884c\u7684\u8fd8\u6b3e\u65e5\u671f\u683c\u5f0f\u6709\u8bef\n");
					System.out.println("\u8fd8\u6b3e\u65e5\u671f\u683c\u5f0f\u6709\u8bef");
				}
				// Column X is optional: an empty cell skips the format check, and only a non-empty
				// value must pass checkImportDate.
				if (!"".equals(dcPayDate) && !DateTools.checkImportDate(dcPayDate)) {
					errorMessage.add("\u7b2c" + i + "\u884c\u7684\u4ee3\u507f\u65e5\u671f\u683c\u5f0f\u6709\u8bef\n");
					System.out.println("\u4ee3\u507f\u65e5\u671f\u683c\u5f0f\u6709\u8bef");
				}

				// checkBatch returns a string. Only the exact value "true" records an error for
				// this row's loan number.
				if ("true".equals(operation.checkBatch(serialNo, sPutOutNo, transaction, 0))) {
					errorMessage.add("\u7b2c" + i + "\u884c\u5b58\u5728\u5728\u9014\u4ea4\u6613\n");
					System.out.println("\u5b58\u5728\u5728\u9014\u4ea4\u6613");
				}
				// 代偿日期
				if (dcPayDate == null) {
					dcPayDate = "";
				}
				// 定义SQL结果集
				ASResultSet rs1;
				// Bill type "20" compares each imported paid amount with what is still outstanding
				// on the loanback_status row for the same putoutno and Sterm. If no such row
				// exists, none of these amount checks run.
				if ("20".equals(sBillType)) {
					// 查询出已还部分的金额
					rs1 = transaction.getASResultSet("select payoverduecorp,"
							+ "actualoverduecorp,PAYINTE,ACTUALINTE,PAYINNERINTE,"
							+ "ACTUALINNERINTE,PAYOUTINTE,ACTUALOUTINTE,payamount1,"
							+ "actualpayamount1 " + " from  loanback_status  where  putoutno='" + escapeSql(sPutOutNo) + "'  "
							+ "AND Sterm='" + escapeSql(sSterm) + "'");

					if (rs1.next()) {// 包含下面的条件（实还=应还直接做判断）
						double dPayoverDueCorp = rs1.getDouble("payoverduecorp");
						double dActualoverduecorp = rs1.getDouble("actualoverduecorp");
						double dPayInte = rs1.getDouble("payinte");
						double dActualInte = rs1.getDouble("actualinte");
						double dPayInnerInte = rs1.getDouble("payinnerinte");
						double dActualInnerInte = rs1.getDouble("actualinnerinte");
						double dPayOutInte = rs1.getDouble("payoutinte");
						double dActualOutInte = rs1.getDouble("actualoutinte");
						double dPayAmount = rs1.getDouble("payamount1");
						double dActualPayAmount = rs1.getDouble("actualpayamount1");

						// 现金本金
						if (Decision.sub(dPayoverDueCorp, dActualoverduecorp) < Double.parseDouble(sActualoverduecorp)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u672c\u91d1\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u672c\u91d1\u6709\u8bef");
						}
						// 现金利息
						if (Decision.sub(dPayInte, dActualInte) < Double.parseDouble(sActualInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u5229\u606f\u6709\u8bef");
						}
						// 应计利息
						if (Decision.sub(dPayInnerInte, dActualInnerInte) < Double.parseDouble(sActualInnerInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u5e94\u8ba1\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u5e94\u8ba1\u5229\u606f\u6709\u8bef");
						}
						// 非应计利息
						if (Decision.sub(dPayOutInte, dActualOutInte) < Double.parseDouble(sActualOutInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u975e\u5e94\u8ba1\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u975e\u5e94\u8ba1\u5229\u606f\u6709\u8bef");
						}
						// 管理费用
						if (Decision.sub(dPayAmount, dActualPayAmount) < Double.parseDouble(sActualPayAmount1)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u7ba1\u7406\u8d39\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u7ba1\u7406\u8d39\u6709\u8bef");
						}
					}
					// The statement is closed on every pass because rs1 is reopened for each row.
					rs1.getStatement().close();

					// 校验咨询费是否还完
					double cnt = transaction.getDouble("select nvl(count(1),0) "
							+ " from  loanback_status  ls,loan_balance lb where ls.consulefee-ls.actualconsulefee>0 "
							+ "and ls.putoutno='" + escapeSql(sPutOutNo) + "' and ls.sterm=999  " + "and lb.putoutno=ls.putoutno");

					// An error is recorded only when such an unpaid row exists and column S
					// (sActualPayAmount1) holds a positive amount.
					if (cnt > 0 && Double.parseDouble(sActualPayAmount1) > 0) {
						errorMessage.add("\u7b2c" + i + "\u884c\u7684\u54a8\u8be2\u8d39\u6ca1\u6709\u8fd8\n");
					}

				} else if ("21".equals(sBillType)) {
					// Bill type "21" looks up the loan amount first. If loan_balance has no row,
					// the principal check below is skipped.
					rs1 = transaction.getASResultSet("select businesssum  from  loan_balance  where  putoutno='" + escapeSql(sPutOutNo)
							+ "'");
					if (rs1.next()) {
						double dBusinesssum = rs1.getDouble("businesssum");
						// The query sums principal already paid on schedule rows whose Paydate is
						// on or before the accounting date in column E. Dates are compared as
						// strings.
						ASResultSet rst = transaction.getASResultSet(
								"select SUM(Actualoverduecorp) as SUMActualoverduecorp" + "  from  loanback_status  where  putoutno='"
										+ escapeSql(sPutOutNo) + "'  AND Paydate<='" + escapeSql(sAccDate) + "'");
						if (rst.next()) {
							double dSUMActualoverduecorp = rst.getDouble("SUMActualoverduecorp");
							System.out.println("*********" + (Decision.sub(dBusinesssum, dSUMActualoverduecorp))
									+ "********" + sActualoverduecorp);
							// The check uses exact equality, not a ceiling. Tracing through
							// Decision.sub, businesssum 10000 and a paid sum of 4000 give 6000, so
							// column G must parse to exactly 6000.0.
							if (Decision.sub(dBusinesssum,
									dSUMActualoverduecorp) != Double.parseDouble(sActualoverduecorp)) {
								errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u6b63\u5e38\u672c\u91d1\u6709\u8bef\n");
								System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u6b63\u5e38\u672c\u91d1\u6709\u8bef");
							}
						}
						rst.getStatement().close();
					}

					rs1.getStatement().close();

					// 校验咨询费是否还完
					double cnt = transaction.getDouble("select nvl(count(1),0) "
							+ " from  loanback_status  ls,loan_balance lb where ls.consulefee-ls.actualconsulefee>0 "
							+ "and ls.putoutno='" + escapeSql(sPutOutNo) + "' and ls.sterm=999  " + "and lb.putoutno=ls.putoutno");

					if (cnt > 0 && Double.parseDouble(sActualPayAmount1) > 0) {
						errorMessage.add("\u7b2c" + i + "\u884c\u7684\u54a8\u8be2\u8d39\u6ca1\u6709\u8fd8\n");
					}

				} else if ("23".equals(sBillType)) {
					// 查询出已还部分的金额
					rs1 = transaction.getASResultSet("select payoverduecorp," + "actualoverduecorp,payinte,actualinte,"
							+ "payinnerinte,actualinnerinte,payoutinte,actualoutinte " + " from  loanback_status  where  putoutno='"
							+ escapeSql(sPutOutNo) + "'  AND Sterm='" + escapeSql(sSterm) + "'");

					// Bill type "23" checks columns Y and AA against the outstanding amounts of
					// one schedule row, rather than checking columns G and I.
					if (rs1.next()) {// 包含下面的条件（实还=应还直接做判断）
						double dPayoverDueCorp = rs1.getDouble("payoverduecorp");
						double dActualoverduecorp = rs1.getDouble("actualoverduecorp");
						double dPayInte = rs1.getDouble("payinte");
						double dActualInte = rs1.getDouble("actualinte");
						double dPayInnerInte = rs1.getDouble("payinnerinte");
						double dActualInnerInte = rs1.getDouble("actualinnerinte");
						double dPayOutInte = rs1.getDouble("payoutinte");
						double dActualOutInte = rs1.getDouble("actualoutinte");

						// 代偿本金
						if (Decision.sub(dPayoverDueCorp, dActualoverduecorp) < Double.parseDouble(dcPayCorp)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u4ee3\u507f\u5e94\u8fd8\u672c\u91d1\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u4ee3\u507f\u5e94\u8fd8\u672c\u91d1\u6709\u8bef");
						}
						// 代偿利息
						if (Decision.sumThree(Decision.sub(dPayInte, dActualInte),
								Decision.sub(dPayInnerInte, dActualInnerInte),
								Decision.sub(dPayOutInte, dActualOutInte)) < Double.parseDouble(dcPayInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u4ee3\u507f\u5e94\u8fd8\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u4ee3\u507f\u5e94\u8fd8\u5229\u606f\u6709\u8bef");
						}

					}
					rs1.getStatement().close();
				} else if ("26".equals(sBillType)) {

					// Bill type "26" decides from the loan's bankcodeno, businesstype and
					// Transmodle how column V is checked. If loan_balance has no row, no check
					// runs and no error is recorded.
					rs1 = transaction.getASResultSet("select putoutno,bankcodeno,businesstype,Transmodle from LOAN_BALANCE where putoutno = '"
							+ escapeSql(sPutOutNo) + "'");

					if (rs1.next()) {
						String sbankcodeno = rs1.getString("bankcodeno");
						String sBusinessSubType = rs1.getString("businesstype");
						String sTransModel = rs1.getString("Transmodle");

						// Loans whose bank code is one of these six values, or whose Transmodle is
						// "5", take the strict-equality path below.
						if ("RL20151210000001".equals(sbankcodeno) || "RL20170912000001".equals(sbankcodeno)
								|| "RL20151021000002".equals(sbankcodeno) || "RL20161202000001".equals(sbankcodeno)
								|| "RL20170516000001".equals(sbankcodeno) || "RL20161012000001".equals(sbankcodeno)
								|| "5".equals(sTransModel)
							){

							// The debit balance is read from ledger_general for the listed subject
							// numbers in the IRR account set.
							double dActualpayconsultfee = transaction.getDouble("select debitbalance from ledger_general Where PutOutNo = '"
									+ escapeSql(sPutOutNo) + "'  "
									+ "and subjectno in ('112201004','112201010','112201007','112201011','112207001') and AccountSet='IRR'");

							//判断咨询费是否符合
							if (Double.parseDouble(sActualpayconsultfee) != dActualpayconsultfee) {
								errorMessage.add("\u7b2c" + i + "\u884c\u7684\u54a8\u8be2\u8d39\u8fd8\u6b3e\u6709\u8bef\n");
								System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u54a8\u8be2\u8d39\u8fd8\u6b3e\u6709\u8bef");
							}
						} else if ("RL20150105000002".equals(sbankcodeno) && "1010160".equals(sBusinessSubType)){
							// 实还咨询费不超过科目借方余额
							double dActualpayconsultfee = transaction.getDouble("select debitbalance from ledger_general Where PutOutNo = '"
									+ escapeSql(sPutOutNo) + "'  "
									+ "and subjectno='112201007'");

							//判断咨询费
							if (Double.parseDouble(sActualpayconsultfee) > dActualpayconsultfee) {
								// Here the imported amount is capped rather than rejected, and the
								// capped value is what goes into the map. For example, an imported
								// 120 against a balance of 100 is stored as "100.0".
								sActualpayconsultfee = String.valueOf(dActualpayconsultfee);
							}
						}else {
							// Any other bank code or business type makes a type "26" row an error.
							errorMessage.add("\u7b2c" + i + "\u884c\u4e0d\u9700\u8981\u5bfc\u5165\u54a8\u8be2\u8d39\u8fd8\u6b3e\n");
						}

					} 
					rs1.getStatement().close();

				} else if ("31".equals(sBillType)) {
					// Bill type "31" checks column AN against the outstanding partner amount of
					// one schedule row.
					rs1 = transaction.getASResultSet("select orgpayamount,orgactualpayamount " + " from  loanback_status  where  putoutno='"
							+ escapeSql(sPutOutNo) + "'  AND Sterm='" + escapeSql(sSterm) + "'");
					if (rs1.next()) {
						// The outstanding amount is rounded to 2 decimals before comparing. For
						// example, orgpayamount 300 and orgactualpayamount 100 give 200.00, so an
						// imported 250 is an error and 200 passes.
						double dORGPAYAMOUNT = NumberTools.round((rs1.getDouble("orgpayamount")
								- rs1.getDouble("orgactualpayamount")), 2);
						// 合作方管理费
						if (dORGPAYAMOUNT < DataConvert.toDouble(dActualOrgPayAmount)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5408\u4f5c\u65b9\u7ba1\u7406\u8d39\u5b9e\u8fd8\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u5408\u4f5c\u65b9\u7ba1\u7406\u8d39\u5b9e\u8fd8\u6709\u8bef");
						}
					}
					rs1.getStatement().close();

				} else if ("32".equals(sBillType)) {
					// 查询出已还部分的金额
					rs1 = transaction.getASResultSet("select payoverduecorp,"
							+ "actualoverduecorp,PAYINTE,ACTUALINTE,PAYINNERINTE,"
							+ "ACTUALINNERINTE,PAYOUTINTE,ACTUALOUTINTE,payamount1,"
							+ "actualpayamount1 " + " from  loanback_status  where  putoutno='" + escapeSql(sPutOutNo) + "'  "
							+ "AND Sterm='" + escapeSql(sSterm) + "'");

					// Bill type "32" runs the same five ceiling checks as type "20", but without
					// the consultation-fee count that follows them.
					if (rs1.next()) {// 包含下面的条件（实还=应还直接做判断）
						double dPayoverDueCorp = rs1.getDouble("payoverduecorp");
						double dActualoverduecorp = rs1.getDouble("actualoverduecorp");
						double dPayInte = rs1.getDouble("payinte");
						double dActualInte = rs1.getDouble("actualinte");
						double dPayInnerInte = rs1.getDouble("payinnerinte");
						double dActualInnerInte = rs1.getDouble("actualinnerinte");
						double dPayOutInte = rs1.getDouble("payoutinte");
						double dActualOutInte = rs1.getDouble("actualoutinte");
						double dPayAmount = rs1.getDouble("payamount1");
						double dActualPayAmount = rs1.getDouble("actualpayamount1");

						// 现金本金
						if (Decision.sub(dPayoverDueCorp, dActualoverduecorp) < Double.parseDouble(sActualoverduecorp)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u672c\u91d1\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u672c\u91d1\u6709\u8bef");
						}
						// 现金利息
						if (Decision.sub(dPayInte, dActualInte) < Double.parseDouble(sActualInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u5229\u606f\u6709\u8bef");
						}
						// 应计利息
						if (Decision.sub(dPayInnerInte, dActualInnerInte) < Double.parseDouble(sActualInnerInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u5e94\u8ba1\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u5e94\u8ba1\u5229\u606f\u6709\u8bef");
						}
						// 非应计利息
						if (Decision.sub(dPayOutInte, dActualOutInte) < Double.parseDouble(sActualOutInte)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u975e\u5e94\u8ba1\u5229\u606f\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u975e\u5e94\u8ba1\u5229\u606f\u6709\u8bef");
						}
						// 管理费用
						if (Decision.sub(dPayAmount, dActualPayAmount) < Double.parseDouble(sActualPayAmount1)) {
							errorMessage.add("\u7b2c" + i + "\u884c\u7684\u5b9e\u8fd8\u7ba1\u7406\u8d39\u6709\u8bef\n");
							System.out.println("\u5bfc\u5165\u8fd8\u6b3e\u5b9e\u8fd8\u7ba1\u7406\u8d39\u6709\u8bef");
						}
					}
					rs1.getStatement().close();
				}

				// A map is built for every row, including rows that failed a check, and for bill
				// types matching no branch, which are stored without any amount check.
				Map map = new HashMap();
				map.put("sSerialNo", serialNo);
				map.put("sPutOutNo", sPutOutNo);
				map.put("sBillType", sBillType);
				map.put("sAccDate", sAccDate);
				map.put("sActualoverduecorp", sActualoverduecorp);
				map.put("sActualInte", sActualInte);
				// Column Q is stored unchecked, as are the other columns no branch inspects.
				map.put("sActualinnerInteFine", sActualinnerInteFine);
				map.put("sActualPayAmount1", sActualPayAmount1);
				map.put("sUserID", sUserID);
				map.put("sOrgID", sOrgID);
				map.put("sBusinessDate", sBusinessDate);
				map.put("sSterm", sSterm);
				map.put("sPayDate", sPayDate);
				map.put("sPayoverDueCorp", sPayoverDueCorp);
				map.put("sPayInte", sPayInte);
				map.put("sPayinnerInteFine", sPayinnerInteFine);
				map.put("sPayoutInteFine", sPayoutInteFine);
				map.put("sActualoutInteFine", sActualoutInteFine);
				map.put("sPayAmount1", sPayAmount1);
				map.put("sPoundage", sPoundage);
				map.put("sPayconsultfee", sPayconsultfee);
				map.put("sActualpayconsultfee", sActualpayconsultfee);
				map.put("dcStatus", dcStatus);
				map.put("dcPayDate", dcPayDate);
				map.put("dcPayCorp", dcPayCorp);
				map.put("dcActualCorp", dcActualCorp);
				map.put("dcPayInte", dcPayInte);
				map.put("dcActualInte", dcActualInte);
				map.put("dcPayOutFine", dcPayOutFine);
				map.put("dcActualOutFine", dcActualOutFine);
				map.put("dcPayInnerFine", dcPayInnerFine);
				map.put("dcActualInnerFine", dcActualInnerFine);
				map.put("sPayInnerInte", sPayInnerInte);
				map.put("sActualInnerInte", sActualInnerInte);
				map.put("sPayoutInte", sPayoutInte);
				map.put("sActualOutInte", sActualOutInte);
				map.put("sTransChannel", sTransChannel);

				map.put("sPayIntePenalty", sPayIntePenalty);
				map.put("sSPayIntePenalty", sSPayIntePenalty);
				map.put("sPayCompoundInte", sPayCompoundInte);
				map.put("sSPayCompoundInte", sSPayCompoundInte);
				map.put("dOrgPayAmount", dOrgPayAmount);
				map.put("dActualOrgPayAmount", dActualOrgPayAmount);
				list.add(map);
			}

			// Throwing sends control to the catch block, which rolls back. The finally block then
			// sees the non-empty list and returns it as the result.
			if (errorMessage.size() != 0) {
				throw new Exception("\u5bfc\u5165\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u5f02\u5e38");
			} else {
				// Rows are inserted in sheet order, one INSERT per map.
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Map map = (Map) it.next();

					// DBFunction.getSerialNo supplies each row's own key with the "RI" prefix,
					// while batchno repeats the batch serial.
					String SerialNo = DBFunction.getSerialNo("Import_Back_Bill", "SerialNo", "RI", transaction);
					// The value list must stay in the same order as the column list. currency is
					// fixed to 'RMB' and billstatus to '0', and every value, numbers included, is
					// written as a quoted string literal.
					String sInsertSql = "insert into Import_Back_Bill(batchno,serialno,putoutno,billtype,"
							+ "accdate,currency,actualoverduecorp,actualinte,actualinnerintefine,actualpayamount1,"
							+ "billstatus,inputuserid, " + "inputorgid,inputdate,sterm,paydate,payoverduecorp,payinte,payinnerintefine,"
							+ "payoutintefine,actualoutintefine,payamount1,poundage, payconsultfee,"
							+ "actualpayconsultfee,dcstatus,dcpaydate,dcpaycorp,dcactualcorp,dcpayinte,"
							+ "dcactualinte,dcpayoutfine,dcactualoutfine,dcpayinnerfine,dcactualinnerfine,"
							+ "payinnerinte,actualinnerinte,payoutinte,actualoutinte,TRANSCHANEL,"
							+ "PayIntePenalty,SPayIntePenalty,"				
							+ "PayCompoundInte,SPayCompoundInte,orgpayamount,orgactualpayamount"
							+ ") values ('" + escapeSql((String) map.get("sSerialNo")) + "'," + "'" + SerialNo + "','"
							+ escapeSql((String) map.get("sPutOutNo")) + "','" + escapeSql((String) map.get("sBillType")) + "','"
							+ escapeSql((String) map.get("sAccDate")) + "','"
							+ "RMB','" + escapeSql((String) map.get("sActualoverduecorp")) + "','"
							+ escapeSql((String) map.get("sActualInte")) + "','"
							+ escapeSql((String) map.get("sActualinnerInteFine")) + "','"
							+ escapeSql((String) map.get("sActualPayAmount1")) + "','" + "0','"
							+ escapeSql((String) map.get("sUserID")) + "'," + " '" + escapeSql((String) map.get("sOrgID")) + "','"
							+ escapeSql((String) map.get("sBusinessDate")) + "','"
							+ escapeSql((String) map.get("sSterm")) + "','" + escapeSql((String) map.get("sPayDate")) + "','"
							+ escapeSql((String) map.get("sPayoverDueCorp")) + "','"
							+ escapeSql((String) map.get("sPayInte")) + "','" + escapeSql((String) map.get("sPayinnerInteFine"))
							+ "','" + escapeSql((String) map.get("sPayoutInteFine"))
							+ "','" + escapeSql((String) map.get("sActualoutInteFine")) + "','"
							+ escapeSql((String) map.get("sPayAmount1")) + "','"
							+ escapeSql((String) map.get("sPoundage")) + "'," + " '" + escapeSql((String) map.get("sPayconsultfee")) + "','"
							+ escapeSql((String) map.get("sActualpayconsultfee")) + "','" + escapeSql((String) map.get("dcStatus"))
							+ "','" + escapeSql((String) map.get("dcPayDate"))
							+ "','" + escapeSql((String) map.get("dcPayCorp")) + "','" + escapeSql((String) map.get("dcActualCorp"))
							+ "','" + escapeSql((String) map.get("dcPayInte"))
							+ "','" + escapeSql((String) map.get("dcActualInte")) + "','" + escapeSql((String) map.get("dcPayOutFine"))
							+ "','" + escapeSql((String) map.get("dcActualOutFine")) + "','"
							+ escapeSql((String) map.get("dcPayInnerFine")) + "'," + " '"
							+ escapeSql((String) map.get("dcActualInnerFine")) + "','" + escapeSql((String) map.get("sPayInnerInte")) + "','"
							+ escapeSql((String) map.get("sActualInnerInte")) + "','" + escapeSql((String) map.get("sPayoutInte")) + "','"
							+ escapeSql((String) map.get("sActualOutInte")) + "','" + escapeSql((String) map.get("sTransChannel")) + "','" 
							+ escapeSql((String) map.get("sPayIntePenalty")) + "','" 
							+ escapeSql((String) map.get("sSPayIntePenalty")) + "','"
							+ escapeSql((String) map.get("sPayCompoundInte")) + "','" 
							+ escapeSql((String) map.get("sSPayCompoundInte")) + "','" 
							+ escapeSql((String) map.get("dOrgPayAmount")) + "','" 
							+ escapeSql((String) map.get("dActualOrgPayAmount")) + "')";
					// An exception from any insert jumps to the catch block with isImport still
					// false. Earlier inserts of the batch are then rolled back and the result is
					// "False".
					transaction.executeSQL(sInsertSql);
				}
				// This line is reached only after every map has been inserted.
				isImport = true;
			}

		} catch (Exception e) {
			// The connection is rolled back here as well as in the finally block, so a failure
			// never leaves the flag update or partial inserts pending.
			transaction.conn.rollback();
			e.printStackTrace();
		} finally {
			// The workbook is closed before its input stream.
			if (workbook != null) {
				workbook.close();
			}
			if (in != null) {
				in.close();
			}

			// Three outcomes are possible: no errors and every insert done means commit; recorded
			// errors mean rollback with the list returned; anything else means rollback with
			// "False". For example, if row 3 records a date error and row 4 then throws on an
			// empty number, the result is the list holding only the row 3 message.
			if (errorMessage.size() == 0 && isImport) {
				transaction.conn.commit();
				result = "Success";
			} else if (errorMessage.size() != 0) {
				transaction.conn.rollback();
				result = errorMessage.toString();
			} else {
				transaction.conn.rollback();
				result = "False";
			}
		}
		// result is assigned on every path through the finally block, so it is always set here.
		return result;

	}

	/**
	 * 返回去掉空格后字符串内容
	 * 
	 * @param sheet
	 * @param column
	 * @param row
	 * @return
	 */
	private String getRelativeString(Sheet sheet, String column, int row) {
		// Column letters and the 1-based row number form a cell name such as "AA5". Surrounding
		// spaces are trimmed, so a blank cell reads as "".
		String result = sheet.getCell(column + row).getContents().trim();
		return result;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private String escapeSql(String value) {
		// Each single quote is doubled, so O'Neil becomes O''Neil inside the quoted SQL literals
		// built by run. null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
