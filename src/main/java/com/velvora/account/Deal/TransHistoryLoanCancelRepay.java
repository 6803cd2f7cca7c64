/*
 * Posts the collection entries for a written-off loan bill. LoanCancelHandAcc reads an open
 * Back_Bill (BillStatus '0') and fills a parameter map from it. CalcLoanPay then updates the bill,
 * ledger-general rows are seeded for three write-off accounts, and the collection is posted.
 * getAccountSubjectHashMap fixes the account-to-subject mapping, and createLedgerSubjectList turns
 * that mapping into zero-balance ledger-general inserts, each with a sequence serial. Nothing here
 * commits.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class TransHistoryLoanCancelRepay extends TransProvider{
	/****
	 * 核销贷款收款操作
	 * @param transNo 交易代码
	 * @param billNo 收款账单号码
	 * @param paydate 记账日期
	 */
	public void LoanCancelHandAcc(String transNo, String billNo,String paydate,Connection conn) throws Exception{
		String putoutno = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// All three statement holders are opened on the same connection before the bill is read,
		// so they share the caller's transaction.
		backBill.OpenUpdateBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Only open bills are read; if none matches, nothing is posted, and the holders are still
		// closed below.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate," +
				"Currency,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,PayDefaultCorp,PayInnerInte,ActualDefaultCorp,ActualInnerInte,PayOverdueCorp,PayOutInte," +
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,AccountFlag,OrgID,BankFlag,InteSubjectNo FROM Back_Bill " +
                "WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The serial is code + bill number, so the same bill under the same code always gives
			// the same serial.
			String serialNo = transNo + billNo;
			HashMap<String,AttributeField> input = new HashMap<String,AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", paydate);
			// The deduct type is always "S" for this collection.
			input = SetInputPara(input, "DeductType", "S");
			
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType",rs.getString("BillType"));
			input = SetInputPara(input, "PayDate",rs.getString("PayDate"));
			input = SetInputPara(input, "AccountFlag", rs.getString("AccountFlag"));
			input = SetInputPara(input, "Currency", rs.getString("Currency"));
			input = SetInputPara(input, "OrgID", rs.getString("OrgID"));
			// Only these four actual amounts (overdue principal, off-balance interest, and the two
			// compound interests) go into the map as amounts to post.
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));//实际还款的逾期本金合计
			input = SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));//实际还款的表外利息合计
			input = SetInputPara(input, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));//实际还款的表内复息合计
			input = SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//实际还款的表外复息合计
			
			// "PAB" maps to "0" and "SDB" to "1". Any other value, including null, throws before
			// the bill is updated or anything is posted.
			if ("PAB".equals(rs.getString("BankFlag"))) {
				input = SetInputPara(input, "BankFlag", "0");
			} else if ("SDB".equals(rs.getString("BankFlag"))) {
				input = SetInputPara(input, "BankFlag", "1");
			} else {
				throw new Exception("客户所属行必输！");
			}
			
			// CalcBackBill works on the input map and the bill holder. The resulting bill update
			// reaches the database at the executeBatch that follows the posting.
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(input, backBill);
			backBill.UpdateBackBill();
			
			// Account 501 takes its subject from the bill's InteSubjectNo column, while 403 and
			// 404 are fixed.
			HashMap<String, String> accountInfo = getAccountSubjectHashMap(rs.getString("InteSubjectNo"));
			// Inserts and flushes the ledger-general rows for the write-off accounts before the
			// collection entries are posted to them.
			createLedgerSubjectList(ledgerGeneral, input,
					accountInfo, conn);

			//收款分录----------------------------------------------------------------------------------------------------------------------------------------------
			LedgerDeal(ledgerDetail, ledgerGeneral, input, register("LoanBalance", null));
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
		}
		
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if (rs != null) rs.close();
		if (ps != null) ps.close();
	}
	/**
	 * 核销的科目
	 * @return
	 * @throws Exception
	 */
	private static HashMap<String, String> getAccountSubjectHashMap(String InteSubjectNo) throws Exception{
		HashMap<String, String> relMap = new HashMap<String, String>();
		// Three accounts map to subjects. HashMap gives no iteration order, so the rows below may
		// be inserted in any order.
		relMap.put("403", "4031504");
		relMap.put("404", "4031503");
		relMap.put("501", InteSubjectNo);
		return relMap;
	}

	private static void createLedgerSubjectList(
			LedgerGeneral ledgerGeneral,
			HashMap<String, AttributeField> inputPara,
			HashMap<String, String> accountSubjectHashMap, Connection cn)
			throws Exception {
		// The first pass builds one zero-amount detail per account, with the subject name and
		// balance direction taken from the subject configuration.
		ArrayList<LedgerDetail> ledgerSubjectList = new ArrayList<LedgerDetail>();
		HashMap<String, TransEntry> ledgerSubjectHashMap = LedgerSubjectConfig
				.getLedgerSubjectHashMap();
		for (String key : accountSubjectHashMap.keySet()) {
			LedgerDetail ledgerDetail = new LedgerDetail();
			ledgerDetail.setPutOutNo(getStringInputPara(inputPara, "PutOutNo"));
			ledgerDetail.setAccountNo(key);
			ledgerDetail.setOrgID(getStringInputPara(inputPara, "OrgID"));
			ledgerDetail.setCurrency(getStringInputPara(inputPara, "Currency"));
			ledgerDetail.setDebitAmt(0);
			ledgerDetail.setCreditAmt(0);
			ledgerDetail.setSubjectNo(accountSubjectHashMap.get(key));
			// Each subject must exist in LedgerSubjectConfig; otherwise get returns null and
			// getDigest throws a NullPointerException.
			ledgerDetail.setSubjectname(ledgerSubjectHashMap
					.get(accountSubjectHashMap.get(key)).getDigest());
			ledgerDetail.setLoanWay(ledgerSubjectHashMap.get(
					accountSubjectHashMap.get(key)).getDirection());
			ledgerSubjectList.add(ledgerDetail);
		}

		// 生成台账数据
		LedgerDetail ledgerDetail = new LedgerDetail();
		// The second pass copies each detail onto the one shared ledgerGeneral and inserts it.
		// Each row takes a new serial from the SEQ_CLEAN sequence.
		for (int i = 0; i < ledgerSubjectList.size(); i++) {
			ledgerDetail = ledgerSubjectList.get(i);
			ledgerGeneral.setPutOutNo(ledgerDetail.getPutOutNo());
			ledgerGeneral.setAccountNo(ledgerDetail.getAccountNo());
			ledgerGeneral.setSubjectNo(ledgerDetail.getSubjectNo());
			ledgerGeneral.setSubjectName(ledgerDetail.getSubjectname());
			ledgerGeneral.setCurrency(ledgerDetail.getCurrency());
			ledgerGeneral.setDebitBalance(ledgerDetail.getDebitAmt());
			ledgerGeneral.setCreditBalance(ledgerDetail.getCreditAmt());
			ledgerGeneral.setOrgID(ledgerDetail.getOrgID());
			ledgerGeneral.setSerialNo(getAccountNo(cn));
			// 设置余额方向
			ledgerGeneral.setDirection(ledgerDetail.getLoanWay());
			ledgerGeneral.InsertLedgerGeneral();
		}
		// Flushed here, so these rows reach the database before the posting that follows in the
		// caller.
		ledgerGeneral.executeBatch();
	}

	private static String getAccountNo(Connection cn) throws Exception{
		// Reads the next value of the database sequence SEQ_CLEAN through the connection.
		return StringTools.getSequence(cn,"SEQ_CLEAN");
		
	}

	
}
