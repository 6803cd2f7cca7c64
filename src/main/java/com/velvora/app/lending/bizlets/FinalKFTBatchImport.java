/*
 * Imports a fixed-width, GBK-encoded result file named by FilePath and settles each record against
 * KPOS_DEDUCT, keyed by the loan number cut from the line. Lines shorter than 500 characters, or
 * starting with "302C", are skipped. For each record it finds the PutoutNo of a pending deduction.
 * Result code "FSBR0000" runs UMSplitTools.SplitMentSum and marks the row deducted; any other code
 * marks it failed with a zero amount. Each line commits on its own, and an exception rolls back
 * the current line and is rethrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FinalKFTBatchImport extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);// 获取系统日期
		Sqlca.conn.setAutoCommit(false);
		String sFilePath = (String) this.getAttribute("FilePath");
		System.out.println("传入文件路径：" + sFilePath);
		// These hold the current record's values and are overwritten on every line.
		double dCutdecAmt = 0.00;// 扣款金额
		String sLoanAccount = "";// 借据号
		String sResultCode = "";// 结果码
		String sResultInfo = "";// 结果信息

		try {
			File fin = new File(sFilePath);
			if (fin.isFile() && fin.exists()) {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(fin), "GBK");
				BufferedReader bfr = new BufferedReader(isr);

				String tempstring = ""; // 每行记录
				// The length check of 500 comes first, so every substring below, which ends at
				// index 500 at most, stays in range.
				while ((tempstring = bfr.readLine()) != null) {
					// 以302C开头的行不处理
					if (tempstring.length() < 500 || tempstring.substring(0, 4).equals("302C"))
						continue;
					// 扣款金额
					dCutdecAmt = DataConvert
							.toDouble(tempstring.substring(40, 56));
					// 借据号
					sLoanAccount = DataConvert.toString(tempstring.substring(
							364, 380)).trim();
					// When the loan number field contains "大桔", the number is read two characters
					// earlier, from 362 to 378 instead of 364 to 380.
					if (sLoanAccount.indexOf("大桔") != -1) {
						sLoanAccount = DataConvert.toString(
								tempstring.substring(362, 378)).trim();
					}
					// 结果码
					sResultCode = DataConvert.toString(
							tempstring.substring(356, 364)).trim();
					// In the same way, a result code containing "RL" is read two characters
					// earlier, from 354 to 362.
					if (sResultCode.indexOf("RL") != -1) {
						sResultCode = DataConvert.toString(
								tempstring.substring(354, 362)).trim();
					}
					// 结果描述
					sResultInfo = DataConvert.toString(
							tempstring.substring(458, 500)).trim();

					System.out.println("开始进行还款，借据号："+sLoanAccount);
					//获取出账流水号。
					String sPutOutNo = Sqlca.getString(" select PutoutNo from KPOS_DEDUCT where serialno = '"+sqlText(sLoanAccount)+"' and  executeFlag = '0' and deductflag is null ");
					// Records with no pending unexecuted deduction for this loan number are logged
					// and skipped.
					if("".equals(sPutOutNo)){
						System.out.println("流水号："+sLoanAccount+" 无法找到对应的扣款记录");
						continue;
					}
					if ("FSBR0000".equals(sResultCode)) {
						UMSplitTools mSplit = new UMSplitTools();
						// Unlike the comma-separated import, the amount goes to the split as read,
						// without dividing by 100.
						mSplit.SplitMentSum(sPutOutNo, sToday, "All", dCutdecAmt, "0",
								Sqlca.conn);
						// On success, Deduct_Result stores the code and description joined, just
						// as on failure.
						Sqlca.executeSQL("update KPOS_DEDUCT set CutdecAmt = "
								+ dCutdecAmt + ",ExecuteFlag = '1',"
								+ "DeductFlag = '1',Deduct_Result = '"
								+ sqlText(sResultCode + sResultInfo) + "',"
								+ "Led_Status = '1'  "
								+ "where serialno = '" + sqlText(sLoanAccount) + "' ");
					} else {
						Sqlca.executeSQL("update KPOS_DEDUCT set CutdecAmt = 0.0,"
								+ "ExecuteFlag = '1',"
								+ "DeductFlag = '0',"
								+ "Deduct_Result = '"
								+ sqlText(sResultCode
								+ sResultInfo)
								+ "',"
								+ "Led_Status = '0'  "
								+ "where serialno = '"
								+ sqlText(sLoanAccount)
								+ "' ");
					}
					Sqlca.conn.commit();
				}
				isr.close();
			}
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw e;
		}
		return "true";
	}

	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
