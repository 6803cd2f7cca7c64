/*
 * Imports a comma-separated, GBK-encoded deduction result file named by the FilePath attribute and
 * settles each line against TPOS_DEDUCT. For each line with at least 24 fields, it finds the
 * PutoutNo of a pending deduction matching the serial number, customer name, account and
 * certificate ID; lines with no match are skipped. Result code "0000" runs
 * UMSplitTools.SplitMentSum and marks the row deducted. Any other code marks it executed but
 * failed, with a zero amount. Each line commits on its own, so an exception rolls back only the
 * current line's work before being rethrown.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FinalDeductBatchImport extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);// 获取系统日期
		Sqlca.conn.setAutoCommit(false);
		String sFilePath = (String) this.getAttribute("FilePath");
		System.out.println("传入文件路径：" + sFilePath);
		try {
			File fin = new File(sFilePath);
			if (fin.isFile() && fin.exists()) {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(fin), "GBK");
				BufferedReader bfr = new BufferedReader(isr);

				String tempstring = ""; // 每行记录
				while ((tempstring = bfr.readLine()) != null) {
					String[] sBatchArr = tempstring.split(",");
					System.out.println("sBatchArr.length---" + sBatchArr.length);
					// Fields are read by position up to index 23, so shorter lines are skipped
					// instead of causing an index error.
					if( sBatchArr.length < 24){
						continue;
					}
					// 扣款帐号
					String sLoanAccount = DataConvert.toString(sBatchArr[4])
							.trim();
					// 账户名称
					String sCustomerName = DataConvert.toString(sBatchArr[5])
							.trim();
					// 扣款金额
					double dCutdecAmt = DataConvert.toDouble(sBatchArr[10]);
					// 证件号码
					String sCustomerID = DataConvert.toString(sBatchArr[15])
							.trim();
					// 扣款结果码
					String sResultCode = DataConvert.toString(sBatchArr[22])
							.trim();
					// 扣款结果描述
					String sResultInfo = DataConvert.toString(sBatchArr[23])
							.trim();
					// 流水号
					String sSerialNo = DataConvert.toString(sBatchArr[18])
							.trim();

					System.out.println("开始进行还款，客户："+sCustomerName);
					//获取出账流水号
					PreparedStatement psQuery = Sqlca.conn.prepareStatement("select PutoutNo from TPOS_DEDUCT where serialno = ? and customername = ? "
							+ "and deductaccno = ? and CertID = ? and  executeFlag = '0' and deductflag is null");
					psQuery.setString(1, sSerialNo);
					psQuery.setString(2, sCustomerName);
					psQuery.setString(3, sLoanAccount);
					psQuery.setString(4, sCustomerID);
					ResultSet rsQuery = psQuery.executeQuery();
					// Only the first matching row is used; no match yields "", which the next
					// check treats as not found.
					String sPutOutNo = rsQuery.next() ? DataConvert.toString(rsQuery.getString(1)) : "";
					rsQuery.close();
					psQuery.close();
					if("".equals(sPutOutNo)){
						System.out.println("流水号："+sSerialNo+" 无法找到对应的扣款记录");
						continue;
					}
					// The split receives the file amount divided by 100, while CutdecAmt stores
					// the undivided value: for example, 12345 splits as 123.45 but is saved as
					// 12345.
					if ("0000".equals(sResultCode)) {
						UMSplitTools mSplit = new UMSplitTools();
						mSplit.SplitMentSum(sPutOutNo, sToday, "All",
								dCutdecAmt / 100, "0", Sqlca.conn);
						PreparedStatement psUpdate = Sqlca.conn.prepareStatement("update TPOS_DEDUCT set CutdecAmt = ?,ExecuteFlag = '1',"
								+ "DeductFlag = '1',Deduct_Result = ?,Led_Status = '1' "
								+ "where serialno = ?");
						psUpdate.setDouble(1, dCutdecAmt);
						psUpdate.setString(2, sResultInfo);
						psUpdate.setString(3, sSerialNo);
						psUpdate.executeUpdate();
						psUpdate.close();
					} else {
						PreparedStatement psUpdate = Sqlca.conn.prepareStatement("update TPOS_DEDUCT set CutdecAmt = 0.0,"
								+ "ExecuteFlag = '1',"
								+ "DeductFlag = '0',"
								+ "Deduct_Result = ?,"
								+ "Led_Status = '0' "
								+ "where serialno = ?");
						// A failed row keeps the result code and description joined, for example
						// "1001" and "X" give "1001X".
						psUpdate.setString(1, sResultCode + sResultInfo);
						psUpdate.setString(2, sSerialNo);
						psUpdate.executeUpdate();
						psUpdate.close();
					}
					Sqlca.conn.commit();
				}
				// If the path is not an existing regular file, nothing is read and "true" is still
				// returned.
				isr.close();
			}
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw e;
		}
		return "true";
	}
}
