/*
 * Books a next-day reversal (rush) of a loan repayment bill. It reads an unposted Back_Bill row
 * and rejects it through check when no LoanBack_Status row for the same loan, term and AheadNum
 * could absorb the reversal. It then fills a parameter map and lets CalcLoanRush compute new
 * values for the bill, the original repayment bill, the repayment status and the loan balance.
 * LoanLoanRushAcc derives ledger entries from the map through LedgerDeal, while LoanLoanRushAcc2
 * replays the ledger details recorded for the original repayment bill. Both methods route every
 * writer through the one Connection passed in and rebuild the loan's general ledger last.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The class declares no fields, so each method builds its own writers, calculator and parameter
 * map, and calls share nothing beyond the Connection they are given.
 */
public class TransLoanRush extends TransProvider {
	// 判断是否存在非法重复冲账行为：冲账后各实还金额均不为负的期供记录存在时返回false
	// 输入：拟进行冲账的贷款的核心贷款号、期次、期供类型、实还本金、实还利息、实还表内罚息、实还表外罚息、实还表内复利、实还表外复利
	// 输出：结果布尔变量

	public boolean check(String strputOutNo, int sterm, int iaHeadNum,
			double dActualOverdueCorp, double dActualInte,
			double dActualInnerInte, double dActualOutInte,
			double dActualInnerInteFine, double dActualOutInteFine,
			Connection conQuery) throws Exception {
		// Starts true and turns false only when the query finds a row, so true means no status
		// record can take the reversal.
		boolean flag = true;
		Statement stQuery;
		ResultSet rsQuery;
		// Each stored amount plus the bill's amount must stay at or above zero. For example, a
		// stored ActualInte of 100 and a bill ActualInte of -100 gives 0 and matches, but a stored
		// value already at 0 plus -100 gives -100, so no row matches. Numbers are spliced into the
		// SQL text, PutOutNo is escaped, and Accdate is compared as text against the business
		// date.
		String strQuery = "select * from LoanBack_Status "
				+ " where PutOutNo='" + StringEscapeUtils.escapeSql(strputOutNo)
				+ "' and Sterm=" + sterm + " and AheadNum=" + iaHeadNum
				// 实还本金加冲账金额不得为负
				+ " and ActualOverdueCorp+"
				+ dActualOverdueCorp
				+ ">=0"
				// 实还利息加冲账金额不得为负
				+ " and ActualInte+" + dActualInte + ">=0"
				// 实还表内罚息加冲账金额不得为负
				+ " and ActualInnerInte+" + dActualInnerInte + ">=0"
				// 实还表外罚息加冲账金额不得为负
				+ " and ActualOutInte+" + dActualOutInte + ">=0"
				// 实还表内复利加冲账金额不得为负
				+ " and ActualInnerInteFine+" + dActualInnerInteFine + ">=0"
				// 实还表外复利加冲账金额不得为负
				+ " and ActualOutInteFine+" + dActualOutInteFine + ">=0"
				// 入账日期不晚于当前营业日期
				+ " and Accdate <= '" + SystemConfig.getBusinessDate() + "'";
		stQuery = conQuery.createStatement();
		rsQuery = stQuery.executeQuery(strQuery);
		// One matching row is enough, so the remaining rows are not read.
		if (rsQuery.next()) {
			flag = false;
		}
		rsQuery.close();
		stQuery.close();
		return flag;
	}

	// 录入贷款隔日冲账交易
	// 输入：交易流水号、单据编号、入账日期
	// 输出：无

	public void LoanLoanRushAcc(String strTransNo, String strBillNo,
			String strAccDate, Connection con) throws Exception {
		PreparedStatement ps;
		String strSerialNo = ""; // 明细流水号
		ResultSet rs;
		String strRelativeBillNo;// 原还款单据编号

		// 贷款账务数据
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		// 还款计划表
		BackBill backBill = new BackBill();
		// 原还款计划表
		BackBill relativeBackBill = new BackBill();
		// 还款情况表
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// 输入类
		HashMap inputClass = new HashMap();

		// 单据计算类
		CalcLoanRush calcLoanRush = new CalcLoanRush();

		// 设置事务管理类
		backBill.OpenUpdateBackBill(con);
		// The writers are opened before the bill is queried, so they are opened and later closed
		// even when no unposted bill is found.
		relativeBackBill.OpenUpdateBackBill(con);
		loanBackStatus.OpenUpdateSql(con);

		loanBalance.OpenUpdateLoanBalance(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);

		// 获取还款计划表
		String strSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualCurrentCorp,ActualInte,"
				+ "ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp,ActualOutInte,"
				+ "ActualInnerInteFine,ActualOutInteFine,Poundage FROM Back_Bill WHERE BillNo=?"
				+ " AND BillStatus='0'";
		ps = con.prepareStatement(strSql);
		ps.setString(1, strBillNo);
		rs = ps.executeQuery();

		// The query only returns bills with BillStatus '0'. If BillNo matches none, this branch is
		// skipped and nothing is written.
		if (rs.next()) {
			// 判断是否存在非法重复冲账行为
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), con) == true) {
				// check returning true means no status row survives the reversal, which is
				// reported as a possible duplicate bill.
				throw new Exception("该笔隔日冲账数据存在问题，请核实（可能是重复制单）！");
			} else {
				// 设置明细流水号
				strSerialNo = strTransNo + strBillNo;
				// 获取原还款单据编号
				strRelativeBillNo = rs.getString("RelativeBillNo");
				// A reversal must name the repayment it undoes, so a null or empty RelativeBillNo
				// stops the method before any value is computed or written.
				if (strRelativeBillNo == null
						|| "".equals(strRelativeBillNo)) {
						throw new LoanException("未找到原还款单据编号，请重新制单！");
					} 
				else {
					// 设置输入变量
						inputClass = SetInputPara(inputClass, "TransNo",
								strTransNo);
						inputClass = SetInputPara(inputClass, "BillNo",
								strBillNo);
					// 添加原还款单据编号
						inputClass = SetInputPara(inputClass,
								"RelativeBillNo", strRelativeBillNo);
	                    inputClass = SetInputPara(inputClass, "SerialNo",
							strSerialNo);
					inputClass = SetInputPara(inputClass, "AccDate", strAccDate);
					inputClass = SetInputPara(inputClass, "PutOutNo", rs
							.getString("PutOutNo"));
					inputClass = SetInputPara(inputClass, "STerm", rs.getInt("STerm"));
					inputClass = SetInputPara(inputClass, "AheadNum", rs
							.getInt("AheadNum"));
					inputClass = SetInputPara(inputClass, "BillType", rs
							.getString("BillType"));
					inputClass = SetInputPara(inputClass, "PayDate", rs.getString("PayDate"));
					inputClass = SetInputPara(inputClass, "Currency", rs
							.getString("Currency"));
				}
				// 获取贷款基本数据
				loanBalance.SetLoanBalance(getStringInputPara(inputClass,
						"PutOutNo"), con);
				// These loan attributes come from the balance just loaded by the PutOutNo in the
				// map, so PutOutNo must be stored before SetLoanBalance runs. The repayment
				// amounts that follow come from the bill row.
				inputClass = SetInputPara(inputClass, "OrgID", loanBalance
						.getOrgID());
				inputClass = SetInputPara(inputClass, "LoanTerm", loanBalance
						.getLoanTerm());
				inputClass = SetInputPara(inputClass, "BusinessType",
						loanBalance.getBusinessType());
				inputClass = SetInputPara(inputClass, "DisDate", loanBalance
						.getDisDate());
				inputClass = SetInputPara(inputClass, "ActualCurrentCorp", rs
						.getDouble("ActualCurrentCorp"));
				inputClass = SetInputPara(inputClass, "ActualInte", rs
						.getDouble("ActualInte"));
				inputClass = SetInputPara(inputClass, "ActualDefaultCorp", rs
						.getDouble("ActualDefaultCorp"));
				inputClass = SetInputPara(inputClass, "ActualInnerInte", rs
						.getDouble("ActualInnerInte"));
				inputClass = SetInputPara(inputClass, "ActualOverdueCorp", rs
						.getDouble("ActualOverdueCorp"));
				inputClass = SetInputPara(inputClass, "ActualOutInte", rs
						.getDouble("ActualOutInte"));
				inputClass = SetInputPara(inputClass, "ActualInnerInteFine", rs
						.getDouble("ActualInnerInteFine"));
				inputClass = SetInputPara(inputClass, "ActualOutInteFine", rs
						.getDouble("ActualOutInteFine"));
				double dPoundage = 0.0;
				dPoundage = rs.getDouble("Poundage");
				inputClass = SetInputPara(inputClass, "Poundage", dPoundage);
				inputClass = SetInputPara(inputClass, "PoundXXage", 0.00);
				// 业务子类型：SWPM取贷款的业务子类型，其他设为100000
				if ("SWPM".equals(loanBalance.getBusinessKind())) {
					inputClass = SetInputPara(inputClass, "BusinessSubType",
							loanBalance.getBusinessSubType());
				} else {
					inputClass = SetInputPara(inputClass, "BusinessSubType",
							"100000");
				}

				// 入账标志：为空或PAB时将BankFlag设为0
				String bankFlag = loanBalance.getBankFlag();
				// A null flag fails the empty-string test but is caught by the null test. Any
				// value other than empty, null, PAB or SDB leaves BankFlag absent from the map.
				if ("".equals(bankFlag) || bankFlag == null
						|| "PAB".equals(bankFlag))
					inputClass = SetInputPara(inputClass, "BankFlag", "0");
				else if (bankFlag.equals("SDB")) {
					// SDB时将BankFlag设为1
					inputClass = SetInputPara(inputClass, "BankFlag", "1");
				}

				// 设置客户大类型
				inputClass = SetInputPara(inputClass, "CustomerType",
						loanBalance.getCustomerType());

				// BusinessKind is stored in the form returned by StringTools, while the SWPM test
				// above used the loan's raw value.
				inputClass = SetInputPara(inputClass, "BusinessKind",
						StringTools.getBusinessKindChange(loanBalance
								.getBusinessKind()));

				// 设置新值
				calcLoanRush.CalcBackBill(inputClass, backBill);
				// The Calc calls read the map before the channel-30 branch below, so that branch's
				// changes affect only the ledger posting, not the bill, status or balance values.
				calcLoanRush.CalcRelativeBackBill(inputClass,
						relativeBackBill);
				calcLoanRush.CalcLoanBackStatus(inputClass, loanBackStatus);
				calcLoanRush.CalcLoanBalance(inputClass, loanBalance);
				// 获取原还款单据
				BackBill originalBackBill = BackBill.createBackBill(
						strRelativeBillNo, con);
				// 原还款渠道为30时，重新设置账务处理用的实还金额
				if ("30".equals(originalBackBill.getReturnChannel())) {
					// When the original repayment has channel 30, every ledger amount is zeroed
					// except the overdue principal, and ActualInte becomes that principal negated.
					// For example, an ActualOverdueCorp of -50 stays -50 and ActualInte becomes
					// 50.
					inputClass = SetInputPara(inputClass, "ActualCurrentCorp",
							0.0);
					inputClass = SetInputPara(inputClass, "ActualInte",
							0.00 - rs.getDouble("ActualOverdueCorp"));
					inputClass = SetInputPara(inputClass,
							"ActualDefaultCorp", 0.0);
					inputClass = SetInputPara(inputClass, "ActualInnerInte",
							0.0);
					inputClass = SetInputPara(inputClass, "ActualOverdueCorp",
							rs.getDouble("ActualOverdueCorp"));
					inputClass = SetInputPara(inputClass, "ActualOutInte",
							0.0);
					inputClass = SetInputPara(inputClass,
							"ActualInnerInteFine", 0.0);
					inputClass = SetInputPara(inputClass,
							"ActualOutInteFine", 0.0);
					inputClass = SetInputPara(inputClass, "Poundage", 0.0);
					inputClass = SetInputPara(inputClass, "PoundXXage", 0.00);
				}

				// 设置其他数据
				relativeBackBill.setAccDate(originalBackBill.getAccDate());
				// 账务处理
				String strPutOutAccountNo;
				// The relative bill's AccDate is copied from the original repayment first.
				// LedgerDeal then gets the loan balance and the bill through the register chain,
				// together with the map.
				LedgerDeal(ledgerDetail, ledgerGeneral, inputClass,
						register("LoanBalance", loanBalance).register("BackBill", backBill));
				// 更新数据库
				backBill.UpdateBackBill();
				// The Update calls all come before any executeBatch, and the ledger batches are
				// executed before the entity batches.
				relativeBackBill.UpdateBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				// 执行更新操作
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBill.executeBatch();
				relativeBackBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				// 更新总账
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				strPutOutAccountNo = getStringInputPara(inputClass,
						"PutOutNo");
				// The general ledger for the loan is handled only after every batch has been
				// executed.
				updateLedgerGeneral.HandLedgerGeneral(strPutOutAccountNo, con);
			}
		}
		// 关闭事务管理类
		loanBackStatus.close();
		// These closes are also reached when no unposted bill was found, because the writers were
		// opened before the query.
		backBill.close();
		relativeBackBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		ps.close();
	}


	/**
	 * Reverses a repayment by replaying the ledger details recorded for the original repayment
	 * bill instead of deriving entries from amounts. It also carries the bill's payment totals,
	 * its dc fields and the loan's BankCodeNo into the map, and appends 01 to TransNo. It omits
	 * ActualCurrentCorp, ActualDefaultCorp, BusinessSubType, BankFlag, BusinessKind and the
	 * channel-30 adjustment. The duplicate check, bill lookup, writer order and general-ledger
	 * step match LoanLoanRushAcc.
	 */
	public void LoanLoanRushAcc2(String strTransNo, String strBillNo,
			String strAccDate, Connection con) throws Exception {
		PreparedStatement ps;
		String strSerialNo = ""; // 明细流水号
		ResultSet rs;
		String strRelativeBillNo;// 原还款单据编号

		// 贷款账务数据
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		// 还款计划表
		BackBill backBill = new BackBill();
		// 原还款计划表
		BackBill relativeBackBill = new BackBill();
		// 还款情况表
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// 输入类
		HashMap inputClass = new HashMap();

		// 单据计算类
		CalcLoanRush calcLoanRush = new CalcLoanRush();

		// 设置事务管理类
		backBill.OpenUpdateBackBill(con);
		relativeBackBill.OpenUpdateBackBill(con);
		loanBackStatus.OpenUpdateSql(con);

		loanBalance.OpenUpdateLoanBalance(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);

		// 获取还款计划表
		String strSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualInte,"
				+ "ActualInnerInte,ActualOverdueCorp,ActualOutInte,"
				+ "ActualInnerInteFine,ActualOutInteFine,Poundage,"
				+ "ActualpayAmount1,ActualPayMoney,dcActualCorp,dcActualInte,dcActualInnerFine,"
				+ "dcActualOutFine,dcPayDate,dcStatus"
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		// Same lookup as LoanLoanRushAcc, with additional payment and dc columns selected.
		ps = con.prepareStatement(strSql);
		ps.setString(1, strBillNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			// 判断是否存在非法重复冲账行为
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), con) == true) {
				throw new Exception("该笔隔日冲账数据存在问题，请核实（可能是重复制单）！");
			} else {
				// 设置明细流水号
				strSerialNo = strTransNo + strBillNo;
				// 获取原还款单据编号
				strRelativeBillNo = rs.getString("RelativeBillNo");
				if (strRelativeBillNo == null
						|| "".equals(strRelativeBillNo)) {
						throw new LoanException("未找到原还款单据编号，请重新制单！");
					} 
				else {
					// 设置输入变量
						inputClass = SetInputPara(inputClass, "TransNo",
								strTransNo
										+ "01");
						inputClass = SetInputPara(inputClass, "BillNo",
								strBillNo);
					// 添加原还款单据编号
						inputClass = SetInputPara(inputClass,
								"RelativeBillNo", strRelativeBillNo);
	                    // SerialNo uses the unsuffixed transaction number followed by the bill
	                    // number. For example, T01 and B09 give SerialNo T01B09, while TransNo
	                    // above holds T0101.
	                    inputClass = SetInputPara(inputClass, "SerialNo",
							strSerialNo);
					inputClass = SetInputPara(inputClass, "AccDate", strAccDate);
					inputClass = SetInputPara(inputClass, "PutOutNo", rs
							.getString("PutOutNo"));
					inputClass = SetInputPara(inputClass, "STerm", rs.getInt("STerm"));
					inputClass = SetInputPara(inputClass, "AheadNum", rs
							.getInt("AheadNum"));
					inputClass = SetInputPara(inputClass, "BillType", rs
							.getString("BillType"));
					inputClass = SetInputPara(inputClass, "PayDate", rs.getString("PayDate"));
					inputClass = SetInputPara(inputClass, "Currency", rs
							.getString("Currency"));
				}
				// 获取贷款基本数据
				loanBalance.SetLoanBalance(getStringInputPara(inputClass,
						"PutOutNo"), con);
				inputClass = SetInputPara(inputClass, "OrgID", loanBalance
						.getOrgID());
				inputClass = SetInputPara(inputClass, "LoanTerm", loanBalance
						.getLoanTerm());
				inputClass = SetInputPara(inputClass, "BusinessType",
						loanBalance.getBusinessType());
				// BankCodeNo is put into the map only in this variant.
				inputClass = SetInputPara(inputClass, "BankCodeNo", loanBalance
						.getBankCodeNo());
				inputClass = SetInputPara(inputClass, "ActualInte", rs
						.getDouble("ActualInte"));
				inputClass = SetInputPara(inputClass, "ActualInnerInte", rs
						.getDouble("ActualInnerInte"));
				inputClass = SetInputPara(inputClass, "ActualOverdueCorp", rs
						.getDouble("ActualOverdueCorp"));
				inputClass = SetInputPara(inputClass, "ActualOutInte", rs
						.getDouble("ActualOutInte"));
				inputClass = SetInputPara(inputClass, "ActualInnerInteFine", rs
						.getDouble("ActualInnerInteFine"));
				inputClass = SetInputPara(inputClass, "ActualOutInteFine", rs
						.getDouble("ActualOutInteFine"));
				inputClass = SetInputPara(inputClass, "ActualPayAmount1", rs
						.getDouble("ActualPayAmount1"));
				inputClass = SetInputPara(inputClass, "ActualPayMoney", rs
						.getDouble("ActualPayMoney"));
				
				// 代偿相关信息
				inputClass = SetInputPara(inputClass, "dcActualCorp", rs
						.getDouble("dcActualCorp"));
				inputClass = SetInputPara(inputClass, "dcActualInte", rs
						.getDouble("dcActualInte"));
				inputClass = SetInputPara(inputClass, "dcActualInnerFine", rs
						.getDouble("dcActualInnerFine"));
				inputClass = SetInputPara(inputClass, "dcActualOutFine", rs
						.getDouble("dcActualOutFine"));
				inputClass = SetInputPara(inputClass, "dcPayDate", rs
						.getString("dcPayDate"));
				inputClass = SetInputPara(inputClass, "dcStatus", rs
						.getString("dcStatus"));
				

				double dPoundage = 0.0;
					dPoundage = rs.getDouble("Poundage");

				inputClass = SetInputPara(inputClass, "Poundage", dPoundage);

				// 设置客户大类型
				inputClass = SetInputPara(inputClass, "CustomerType",
						loanBalance.getCustomerType());

				// 设置新值
				calcLoanRush.CalcBackBill(inputClass, backBill);
				// The calculations run on the map as filled above, without the loan attributes
				// that only LoanLoanRushAcc sets.
				calcLoanRush.CalcRelativeBackBill(inputClass,
						relativeBackBill);
				calcLoanRush.CalcLoanBackStatus(inputClass, loanBackStatus);			
				calcLoanRush.CalcLoanBalance(inputClass, loanBalance);
				
				//账务处理
				ArrayList ldArray = new ArrayList();
				// 获取原还款单据的账务明细记录
				String strPutOutNo = rs.getString("PutOutNo");
				// Fetches the ledger details stored for this loan under the original repayment
				// bill number, passing an empty third argument.
				ldArray = new GetLedgerDetailList().getLdList(strPutOutNo, strRelativeBillNo, "", con);
				// With no recorded details nothing is posted to the ledger, yet the bill, status
				// and balance updates below still run.
				if (ldArray.size() > 0) {
					// 按原明细记录进行账务处理
					LedgerDetailDeal(ledgerDetail, ledgerGeneral, inputClass, ldArray );
				}
				// 更新数据库
				backBill.UpdateBackBill();
				relativeBackBill.UpdateBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				// 执行更新操作
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBill.executeBatch();
				relativeBackBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				// 更新总账
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				// strPutOutNo is reused for the general-ledger step and holds the same PutOutNo as
				// the map.
				strPutOutNo = getStringInputPara(inputClass, "PutOutNo");
				updateLedgerGeneral.HandLedgerGeneral(strPutOutNo, con);
			}
		}
		// 关闭事务管理类
		loanBackStatus.close();
		backBill.close();
		relativeBackBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		ps.close();
	}
}
