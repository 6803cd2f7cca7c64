/*
 * Loads repayment-plan rows from a link channel into DLNK_PAYMENTPLAN and moves them through
 * DEAL_STATUS E, M and S. savePlanRow inserts or updates one bill-and-term row. queryLoanBill
 * decides whether the bill has a DLNK_LOANBILL receipt (M) or not (E) and supplies its contract
 * serial, apply number and upload serial. syncPaymentPlan and SyncPaymentPlan2 later mark rows S
 * through syncSingleLoanPayPlan, which commits per bill.
 */
package com.seldetia.linkBank.service;

import com.seldetia.linkBank.dto.PaymentPlanDto;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 对接平台还款计划: 导入DLNK_PAYMENTPLAN, 按借据匹配放款回执(DLNK_LOANBILL), 同步到借据
 * DEAL_STATUS  E：未匹配；M：匹配成功；S：已同步
 */
public class ImportPayPlanService {

	/**
	 * Dates and timestamps are stored as text in these two patterns.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**************************************导入还款计划*****************************************/
	public String importPayPlanList(List<PaymentPlanDto> payPlanDatas, Transaction tx, String linkChannelID) throws Exception {
		try {
			// Auto-commit is off so the whole list is one unit: a failure rolls back every row
			// written so far and is rethrown with only its message, while commit and the return to
			// auto-commit happen only after the loop ends normally.
			tx.conn.setAutoCommit(false);
			for (int i = 0; i < payPlanDatas.size(); i++) {
				PaymentPlanDto dto = payPlanDatas.get(i);
				if (dto.getLoanChannelCode() == null || "".equals(dto.getLoanChannelCode())) {
					dto.setLoanChannelCode(linkChannelID);
				}
				// 借据存在于放款回执中即为匹配
				String[] bill = queryLoanBill(tx, dto.getBillNo());
				// A bill found in DLNK_LOANBILL is saved as M with its upload serial; one not
				// found is saved as E with an empty upload serial.
				String dealStatus = bill == null ? "E" : "M";
				if (bill != null) {
					// Receipt values only fill blanks; values sent with the plan are kept.
					if (dto.getContractSerial() == null || "".equals(dto.getContractSerial())) dto.setContractSerial(bill[0]);
					if (dto.getApplyNo() == null || "".equals(dto.getApplyNo())) dto.setApplyNo(bill[1]);
				}
				savePlanRow(tx, dto, i, bill == null ? "" : bill[2], dealStatus);
			}
		} catch (Exception e) {
			tx.conn.rollback();
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		tx.conn.commit();
		tx.conn.setAutoCommit(true);
		return "";
	}

	/**************************************同步还款计划*****************************************/
	public boolean syncPaymentPlan(Transaction tx, String linkChannelID) throws Exception {
		List<String[]> bills = new ArrayList<String[]>();
		// Rows are collected and the statement closed before any update runs; a bill appears once
		// per distinct combination of the four columns.
		PreparedStatement ps = tx.conn.prepareStatement("select distinct BILL_NO, CONTRACT_SERIAL, APPLY_NO, UPLSERIAL_NO from DLNK_PAYMENTPLAN where DEAL_STATUS = 'M' and LOAN_CHANNEL_CODE = ?");
		try {
			ps.setString(1, linkChannelID);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				bills.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
			}
			rs.close();
		} finally {
			ps.close();
		}
		boolean result = true;
		for (String[] b : bills) {
			// &= keeps going after a failure, so every bill is tried and the result is true only
			// if each call returned true.
			result &= syncSingleLoanPayPlan(tx, b[0], linkChannelID, b[1], b[2], b[3]);
		}
		return result;
	}

	/**
	 * 同步单笔借据的还款计划: 计划行补齐合同、申请、批次号, 标记已同步
	 */
	public boolean syncSingleLoanPayPlan(Transaction tx, String billNo, String linkChannelID, String contractSerial, String applyNo, String uplSerialNo) throws Exception {
		// Rows already at S are skipped, so a repeat run for the same bill updates nothing and
		// returns false; rows at E or with no status also move to S.
		PreparedStatement ps = tx.conn.prepareStatement("update DLNK_PAYMENTPLAN set CONTRACT_SERIAL = ?, APPLY_NO = ?, UPLSERIAL_NO = ?, DEAL_STATUS = 'S', UPDATE_DATETIME = ? where BILL_NO = ? and (DEAL_STATUS is null or DEAL_STATUS <> 'S')");
		try {
			ps.setString(1, contractSerial);
			ps.setString(2, applyNo);
			ps.setString(3, uplSerialNo);
			ps.setString(4, dateTimeFormat.format(new Date()));
			ps.setString(5, billNo);
			int n = ps.executeUpdate();
			// Each bill commits on its own; an error is rolled back, printed and reported as false
			// instead of thrown.
			tx.conn.commit();
			return n > 0;
		} catch (Exception e) {
			tx.conn.rollback();
			e.printStackTrace();
			return false;
		} finally {
			ps.close();
		}
	}

	/**
	 * 按合同记录整笔还款计划: 先删该借据原计划再写入
	 */
	public boolean syncRecord(Transaction tx, String contractSerial, List<PaymentPlanDto> list) throws Exception {
		// A null or empty list returns false without deleting anything.
		if (list == null || list.isEmpty()) {
			return false;
		}
		String billNo = list.get(0).getBillNo();
		// Every term of the first element's bill is deleted first, so terms absent from the new
		// list disappear.
		PreparedStatement del = tx.conn.prepareStatement("delete from DLNK_PAYMENTPLAN where BILL_NO = ?");
		try {
			del.setString(1, billNo);
			del.executeUpdate();
		} finally {
			del.close();
		}
		String[] bill = queryLoanBill(tx, billNo);
		for (int i = 0; i < list.size(); i++) {
			PaymentPlanDto dto = list.get(i);
			dto.setContractSerial(contractSerial);
			if (bill != null && (dto.getApplyNo() == null || "".equals(dto.getApplyNo()))) dto.setApplyNo(bill[1]);
			savePlanRow(tx, dto, i, bill == null ? "" : bill[2], bill == null ? "E" : "M");
		}
		return true;
	}

	/**
	 * 单笔借据还款计划同步
	 */
	public boolean SyncPaymentPlan2(Transaction tx, String billNo, String linkChannelID) throws Exception {
		// Without a receipt no row changes and false is returned.
		String[] bill = queryLoanBill(tx, billNo);
		if (bill == null) {
			return false;
		}
		return syncSingleLoanPayPlan(tx, billNo, linkChannelID, bill[0], bill[1], bill[2]);
	}

	/** 放款回执: 合同流水号、申请号、批次号 */
	private String[] queryLoanBill(Transaction tx, String billNo) throws Exception {
		PreparedStatement ps = tx.conn.prepareStatement("select CONTRACT_SERIAL, APPLY_NO, UPLSERIAL_NO from DLNK_LOANBILL where BILL_NO = ?");
		try {
			ps.setString(1, billNo);
			ResultSet rs = ps.executeQuery();
			// No row gives null, which callers read as unmatched; null columns become empty
			// strings.
			String[] r = rs.next() ? new String[]{nvl(rs.getString(1)), nvl(rs.getString(2)), nvl(rs.getString(3))} : null;
			rs.close();
			return r;
		} finally {
			ps.close();
		}
	}

	/** 写入或更新一期计划(借据号+期次唯一) */
	private void savePlanRow(Transaction tx, PaymentPlanDto d, int i, String uplSerialNo, String dealStatus) throws Exception {
		// A missing term falls back to position plus one, e.g. the third item gets term 3.
		int term = d.getPayTerm() == null ? i + 1 : d.getPayTerm().intValue();
		PreparedStatement q = tx.conn.prepareStatement("select SERIALNO from DLNK_PAYMENTPLAN where BILL_NO = ? and PAY_TERM = ?");
		String serialNo = null;
		try {
			q.setString(1, d.getBillNo());
			q.setInt(2, term);
			ResultSet rs = q.executeQuery();
			if (rs.next()) serialNo = rs.getString(1);
			rs.close();
		} finally {
			q.close();
		}
		String now = dateTimeFormat.format(new Date());
		// Both statements take parameters in the same order, so one binding sequence serves
		// either; insert sets UPDATE_FLAG N and INPUT_DATETIME, update sets Y and UPDATE_DATETIME,
		// and the last three values are bill number, term and serial.
		String sql = serialNo == null
				? "insert into DLNK_PAYMENTPLAN (TRANS_ID, CUSTOMER_NAME, CUSTOMER_CERTID, LOAN_CHANNEL_CODE, CONTRACT_SERIAL, APPLY_NO, UPLSERIAL_NO, "
					+ "PAY_DATE, PAY_AMOUNT, DUE_LOAN_AMOUNT, DUE_LOAN_INTEREST, MANAGE_FEE_AMOUNT, LOAN_AMOUNT_REST, LOAN_AMOUNT_TOTAL, INTEREST_RATE_MONTHLY, "
					+ "REPAY_MODE, LOAN_STAR_DATE, LOAN_EXPIRE_DATE, REMARK, DEAL_STATUS, UPDATE_FLAG, INPUT_DATETIME, BILL_NO, PAY_TERM, SERIALNO) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'N',?,?,?,?)"
				: "update DLNK_PAYMENTPLAN set TRANS_ID=?, CUSTOMER_NAME=?, CUSTOMER_CERTID=?, LOAN_CHANNEL_CODE=?, CONTRACT_SERIAL=?, APPLY_NO=?, UPLSERIAL_NO=?, "
					+ "PAY_DATE=?, PAY_AMOUNT=?, DUE_LOAN_AMOUNT=?, DUE_LOAN_INTEREST=?, MANAGE_FEE_AMOUNT=?, LOAN_AMOUNT_REST=?, LOAN_AMOUNT_TOTAL=?, INTEREST_RATE_MONTHLY=?, "
					+ "REPAY_MODE=?, LOAN_STAR_DATE=?, LOAN_EXPIRE_DATE=?, REMARK=?, DEAL_STATUS=?, UPDATE_FLAG='Y', UPDATE_DATETIME=? where BILL_NO=? and PAY_TERM=? and SERIALNO=?";
		PreparedStatement ps = tx.conn.prepareStatement(sql);
		try {
			int k = 1;
			ps.setString(k++, d.getTransId());
			ps.setString(k++, d.getCustomerName());
			ps.setString(k++, d.getCustomerCertId());
			ps.setString(k++, d.getLoanChannelCode());
			ps.setString(k++, d.getContractSerial());
			ps.setString(k++, d.getApplyNo());
			ps.setString(k++, uplSerialNo);
			ps.setString(k++, fmt(d.getPayDate()));
			ps.setObject(k++, d.getPayAmount());
			ps.setObject(k++, d.getDueLoanAmount());
			ps.setObject(k++, d.getDueLoanInterest());
			ps.setObject(k++, d.getManageFeeAmount());
			ps.setObject(k++, d.getLoanAmountRest());
			ps.setObject(k++, d.getLoanAmontTotal());
			ps.setObject(k++, d.getInterestRateMonthly());
			ps.setString(k++, d.getRepayMode());
			ps.setString(k++, fmt(d.getLoanStarDate()));
			ps.setString(k++, fmt(d.getLoanExpireDate()));
			ps.setString(k++, d.getRemark());
			ps.setString(k++, dealStatus);
			ps.setString(k++, now);
			ps.setString(k++, d.getBillNo());
			ps.setInt(k++, term);
			// A new serial is bill number, "ID" and term, e.g. B001 term 3 gives B001ID3; an
			// existing row keeps its serial.
			ps.setString(k++, serialNo == null ? d.getBillNo() + "ID" + term : serialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private String fmt(Date d) {
		return d == null ? null : dateFormat.format(d);
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
