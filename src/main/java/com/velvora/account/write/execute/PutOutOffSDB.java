/*
 * Generates fee-collection entry rows flagged SDB for a loan disbursement in ENTRY_ARRAY_400.
 * ReadyEntryData opens its own connection, clears the rows stored under the transaction serial,
 * and reads the fee records linked to the disbursement. For each fee whose computed amount is
 * positive, it queues a debit on the fee account and a credit on a resolved account, then commits.
 * HandTransScheduler uses the caller's connection without committing. It calls
 * GetPutOutOffData.PutOutAccSelf and then TransFareSW.FareRepayAcc for the 'SWPutOutApply' object
 * type.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutOffData;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PutOutOffSDB extends WriteAccount {
     //放款手续费生成SDB分录信息
	 
	// 生成分录数据
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		// A non-BusinessPutOut argument makes this cast throw ClassCastException.
		BusinessPutOut sBusinessPutOut = (BusinessPutOut) loanObject;

		Transaction sqlca = null;
		sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String seqNo = sBusinessPutOut.getTransSerialNo();
		AcctFeeInfo cAcctFeeInfo = new AcctFeeInfo();
		try {
			String feeTypeName = "";// 手续费名称
			String sEntrySerial = "1";// 分录序号从1开始
			String feeAccountNo = ""; // 手续费帐号
			String SerialNo = "";
			double feeBalance;// 手续费余额
			String sTransactionDate = sBusinessPutOut.getPutOutDate();
			String sCurrency = sBusinessPutOut.getCurrency();
			// The disbursement's purpose type becomes tran_type on every row here, instead of a
			// fixed code.
			String purpseType = sBusinessPutOut.getPurposeType();//用途类型
			// The credit account is resolved once, from the operating org, this parameter code,
			// the currency and the code '11'.
			String sParaValue = "0000011";
			// 取发放账号
			String sLoanAcctNo = OrgInfoConfig.getAccountNo(sBusinessPutOut
					.getOperateOrgID(), sParaValue, sCurrency, "11");
			// 清除分录信息
			PreparedStatement psDelete = conn.prepareStatement(
					" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Removing the serial's existing rows lets a rerun replace them rather than duplicate
			// them.
			psDelete.setString(1, seqNo);
			psDelete.execute();
			psDelete.close();
			// 生成分录信息
			String sSQL = " insert into ENTRY_ARRAY_400("
					+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
					+ "Tran_Amt,Remark1,Remark2,Entry_Num_Ics,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// The counter column here is Entry_Num_Ics, and the insert adds Tran_Type_Sdb.
			// Entry_Num is not set by this insert.
			PreparedStatement psInsert = conn.prepareStatement(sSQL);
		
			// 取该借据的手续费 算分录信息
			String sSQL2 = "select SerialNo,FeeAccountNo,FeeType,"
					+ "getItemName('LoanFeeType', FeeType) as FeeTyeName from Acct_Fee_Info "
					+ " where objectNo = ?"
					+ " and objectType = 'SWPutOutApply' ";
			PreparedStatement ps = conn.prepareStatement(sSQL2);
			ps.setString(1, sBusinessPutOut.getSerialNo());
			ResultSet rs2 = ps.executeQuery();
			while (rs2.next()) {
				SerialNo = DataConvert.toString(rs2.getString("SerialNo"));
				feeAccountNo = DataConvert
						.toString(rs2.getString("FeeAccountNo")); // 手续费帐号
				feeTypeName = DataConvert.toString(rs2.getString("FeeTyeName")); // 手续费类型
				// 获得该项费用的实际收取金额
				feeBalance = cAcctFeeInfo.CalFeeBalance(SerialNo,
						sBusinessPutOut.getBusinessSum(), conn);
				// Non-positive fee amounts are skipped without using serials. For example, amounts
				// 40, -5 and 10 produce rows 1 and 2, then 3 and 4.
				if (feeBalance > 0) {
					// 收取费用 交易摘要为 费用类型名称
					psInsert.setString(1, seqNo);
					psInsert.setString(2, purpseType);
					psInsert.setString(3, sTransactionDate);
					psInsert.setString(4, sCurrency);
					psInsert.setString(5, "D");
					psInsert.setString(6, "B");
					psInsert.setString(7, feeAccountNo);
					psInsert.setDouble(8, feeBalance);
					// The summary is the bare fee type name, and the reference code in Remark2 is
					// left empty.
					psInsert.setString(9, feeTypeName);
					psInsert.setString(10, "");
					// Entry_Num_Ics is always '2', the rows per pair, not the total row count.
					psInsert.setString(11, "2");
					psInsert.setInt(12, Integer.valueOf(sEntrySerial));
					psInsert.setString(13, "2");
					psInsert.setString(14, "SDB");
					psInsert.addBatch();

					psInsert.setString(1, seqNo);
					psInsert.setString(2, purpseType);
					psInsert.setString(3, sTransactionDate);
					psInsert.setString(4, sCurrency);
					psInsert.setString(5, "C");
					psInsert.setString(6, "B");
					psInsert.setString(7, sLoanAcctNo);
					psInsert.setDouble(8, feeBalance);
					psInsert.setString(9, feeTypeName);
					psInsert.setString(10, "");
					psInsert.setString(11, "2");
					// The credit row takes the debit's serial plus one. sEntrySerial is
					// advanced by two after each pair, so serials run on across fees.
					psInsert.setInt(12, Integer.valueOf(sEntrySerial) + 1);
					psInsert.setString(13, "2");
					psInsert.setString(14, "SDB");
					psInsert.addBatch();
					sEntrySerial = String.valueOf(Integer.valueOf(sEntrySerial) + 2);
				}
			}
			// If no fee qualifies, the delete is the only change before the commit.
			psInsert.executeBatch();

			psInsert.close();
			rs2.close();
			ps.close();
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// Failures release the connection and propagate the original exception.
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * Runs the two delegates in order on the supplied connection and leaves the commit to the
	 * caller.
	 */
	public void HandTransScheduler(LoanObject loanobject, Connection connection)throws Exception {
		//发放手续费
		BusinessPutOut sBusinessPutOut = (BusinessPutOut) loanobject;
		GetPutOutOffData getPutOutOffData = new GetPutOutOffData();
		getPutOutOffData.PutOutAccSelf(sBusinessPutOut, connection);
		TransFareSW transFareSW = new TransFareSW();
		transFareSW.FareRepayAcc(sBusinessPutOut, "SWPutOutApply", connection);
	}
}
