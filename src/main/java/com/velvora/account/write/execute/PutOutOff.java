/*
 * Generates fee-collection entry rows for a loan disbursement in ENTRY_ARRAY_400, flagged PAB.
 * ReadyEntryData uses its own connection: it clears the transaction serial's rows, then reads the
 * fee records linked to the disbursement. For each fee with a positive computed amount, it queues
 * a debit on the fee account and a credit on the disbursement account, then commits.
 * HandTransScheduler works on the caller's connection instead and does not commit. It runs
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

public class PutOutOff extends WriteAccount {
	// 发放手续费

	// 生成分录数据
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		// The caller must pass a BusinessPutOut, otherwise the cast throws ClassCastException.
		BusinessPutOut sBusinessPutOut = (BusinessPutOut) loanObject;

		Transaction sqlca = null;
		sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		// Entry rows are keyed by the transaction serial, while fees are looked up by the
		// disbursement's own SerialNo.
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
			String sDeDuctAccountNo = sBusinessPutOut.getDeDuctAccNo();// 出款账号
			// The credit account for every fee row is resolved once, from the operating org, this
			// parameter code, the currency and the code '10'.
			String sParaValue = "4040203";
			// 取发放账号
			String sLoanAcctNo = OrgInfoConfig.getAccountNo(sBusinessPutOut
					.getOperateOrgID(), sParaValue, sBusinessPutOut
					.getCurrency(), "10");
			// 清除分录信息
			PreparedStatement psDelete = conn.prepareStatement(
					" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Deleting first lets a rerun for the same transaction serial replace its rows.
			psDelete.setString(1, seqNo);
			psDelete.execute();
			psDelete.close();
			// 生成分录信息
			String sSQL = " insert into ENTRY_ARRAY_400("
					+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
					+ "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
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
				// Fees computed as zero or less add no rows and use no serials. For example, fees
				// of 50, 0 and 30 give rows with serials 1 and 2, then 3 and 4.
				if (feeBalance > 0) {
					// 收取费用 交易摘要为 费用类型名称+收取
					psInsert.setString(1, seqNo);
					psInsert.setString(2, "1");
					psInsert.setString(3, sTransactionDate);
					psInsert.setString(4, sCurrency);
					psInsert.setString(5, "D");
					psInsert.setString(6, "B");
					psInsert.setString(7, feeAccountNo);
					psInsert.setDouble(8, feeBalance);
					psInsert.setString(9, feeTypeName + "收取");
					psInsert.setString(10, "RCPM03");
					// Entry_Num is always '2', the rows per fee pair, however many fees are
					// written.
					psInsert.setString(11, "2");
					psInsert.setInt(12, Integer.valueOf(sEntrySerial));
					psInsert.setString(13, "PAB");
					psInsert.addBatch();

					psInsert.setString(1, seqNo);
					psInsert.setString(2, "1");
					psInsert.setString(3, sTransactionDate);
					psInsert.setString(4, sCurrency);
					psInsert.setString(5, "C");
					psInsert.setString(6, "B");
					psInsert.setString(7, sLoanAcctNo);
					psInsert.setDouble(8, feeBalance);
					psInsert.setString(9, feeTypeName + "收取");
					psInsert.setString(10, "RCPM12");
					psInsert.setString(11, "2");
					// The credit row takes the debit's serial plus one. sEntrySerial is then
					// advanced by two, so each fee pair gets its own serials.
					psInsert.setInt(12, Integer.valueOf(sEntrySerial) + 1);
					psInsert.setString(13, "PAB");
					psInsert.addBatch();
					sEntrySerial = String.valueOf(Integer.valueOf(sEntrySerial) + 2);
				}
			}
			// When no fee qualifies, only the delete has run before the commit.
			psInsert.executeBatch();

			psInsert.close();
			rs2.close();
			ps.close();
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// On failure the connection is released and the exception is rethrown unchanged.
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * Unlike ReadyEntryData, this uses the connection passed in and leaves the commit to the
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
