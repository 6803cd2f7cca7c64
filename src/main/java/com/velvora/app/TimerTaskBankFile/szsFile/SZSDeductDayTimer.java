/*
 * Reads the current deduct day from PLOAN_SETUP, selects the FILE_SZS_TRANS records whose
 * Trans_Date equals that day (joined to their putout and apply rows), and batch-inserts each one
 * as a deduct_temp row. Bank names, organisation, partner and sale-team names are resolved in the
 * select, and the channel and deduct type are fixed values. Inserts are flushed in batches under
 * auto-commit, with a final flush for the rows left over. Two counters work together: deductNum
 * tracks the size of the pending batch, and icount tracks the running total that is written to the
 * log.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Copies the current deduct day's FILE_SZS_TRANS records into deduct_temp.
 */
public class SZSDeductDayTimer extends TimerBankFile {
	private int deductNum = 0;
	/**
	 * icount is not reset at the end of runOP, so on a reused instance the logged total also
	 * counts rows from earlier runs.
	 */
	private int icount = 0;

	@Override
	public String runOP(Connection conn, String sPutDate, String sDeductWay, String mailAddress, String sExcuteSerialNo, String sTimeUnit, String sInterValue,
			String sRunDateTime, String taskName) throws Exception {

		System.out.println("石嘴山回盘当天回盘开始......");
		Transaction tr = new Transaction(conn);
		// With auto-commit on, each executeBatch is persisted immediately, without a commit call.
		tr.conn.setAutoCommit(true);
		// deductDate is spliced into the select as a quoted literal twice: once as the Trans_Date
		// filter and once as the inputdate column. So deduct_temp.inputdate holds the deduct day
		// rather than the sPutDate argument.
		String deductDate = tr.getString("select CurdeductDate from PLOAN_SETUP");
		System.out.println("石嘴山回盘当天日期为：" + deductDate);

		PreparedStatement selectDeductDayInfoPS = conn
				.prepareStatement(
						"insert into deduct_temp (SERIALNO, APPLYSERIALNO, PUTOUTNO, BANKACCOUNTNAME, DEDUCTRESULT, RESULTMESSAGE, CERTID, ORGNAME, "
								+ "PARTNERNAME, BANKACCOUNT, BANKNAME, BANKNO, STERM, PAYDATE, ACCDATE, BUSINESSSUM, DEDUCTCHANNEL, DEDUCTTYPE, INPUTDATE, SALETEAM, DEDUCTDATE)"
								+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); // 插入回盘

		// Bank status '0' is stored as '2' and 'A' as '4', and any other status is copied
		// unchanged. The inner joins drop records that have no matching putout or apply row.
		PreparedStatement selectUploadInfoPS = conn
				.prepareStatement(
						"select ft.serial as serialno, ft.apply_no as applyserialno, ft.bill_no as putoutno, ft.CUSTOMER_NAME as bankaccountname, "
								+ "case when ft.deduct_status = '0' then '2' when ft.deduct_status = 'A' then '4' else ft.deduct_status end as deductresult, "
								+ "ft.deduct_desc as resultmessage, ft.Customer_Cert_Id as certid, getorgname(bp.operateorgid) as orgname, "
								+ "getcltypename(bp.lineid) as partnername, ft.Repay_Account_Bank as bankaccount, (select bankname "
								+ "from bank_info where bankno = bp.accountrepaybankid) as bankname, bp.accountrepaybankid as bankno, "
								+ "ft.Loan_Term as sterm, ft.Need_Pay_Date as paydate, ft.Pay_Date as accdate, ft.Pay_Amount_Total as businesssum, "
								+ "'石嘴山代扣' as deductchannel, '2' as deducttype, '" + deductDate
								+ "' as inputdate, GETSELLCORPNAME(ba.saleteamid) as saleteam, ft.Trans_Date as deductdate "
								+ "from FILE_SZS_TRANS ft, business_putout bp, business_apply ba "
								+ "where ft.bill_no = bp.serialno and bp.applyserialno=ba.serialno and ft.Trans_Date = '"
								+ deductDate + "' "); // 查询石嘴山回盘

		ResultSet selectUploadInfoPSRS = null;
		selectUploadInfoPSRS = selectUploadInfoPS.executeQuery();

		while (selectUploadInfoPSRS.next()) {
			// Each value is read by its select alias and bound at the position of the matching
			// column in the insert list. A column renamed or added on one side must be matched on
			// the other, or values land in the wrong column.
			selectDeductDayInfoPS.setString(1, selectUploadInfoPSRS.getString("serialno"));
			selectDeductDayInfoPS.setString(2, selectUploadInfoPSRS.getString("applyserialno"));
			selectDeductDayInfoPS.setString(3, selectUploadInfoPSRS.getString("putoutno"));
			selectDeductDayInfoPS.setString(4, selectUploadInfoPSRS.getString("bankaccountname"));
			selectDeductDayInfoPS.setString(5, selectUploadInfoPSRS.getString("deductresult"));
			selectDeductDayInfoPS.setString(6, selectUploadInfoPSRS.getString("resultmessage"));
			selectDeductDayInfoPS.setString(7, selectUploadInfoPSRS.getString("certid"));
			selectDeductDayInfoPS.setString(8, selectUploadInfoPSRS.getString("orgname"));
			selectDeductDayInfoPS.setString(9, selectUploadInfoPSRS.getString("partnername"));
			selectDeductDayInfoPS.setString(10, selectUploadInfoPSRS.getString("bankaccount"));
			selectDeductDayInfoPS.setString(11, selectUploadInfoPSRS.getString("bankname"));
			selectDeductDayInfoPS.setString(12, selectUploadInfoPSRS.getString("bankno"));
			selectDeductDayInfoPS.setString(13, selectUploadInfoPSRS.getString("sterm"));
			selectDeductDayInfoPS.setString(14, selectUploadInfoPSRS.getString("paydate"));
			selectDeductDayInfoPS.setString(15, selectUploadInfoPSRS.getString("accdate"));
			selectDeductDayInfoPS.setString(16, selectUploadInfoPSRS.getString("businesssum"));
			selectDeductDayInfoPS.setString(17, selectUploadInfoPSRS.getString("deductchannel"));
			selectDeductDayInfoPS.setString(18, selectUploadInfoPSRS.getString("deducttype"));
			selectDeductDayInfoPS.setString(19, selectUploadInfoPSRS.getString("inputdate"));
			selectDeductDayInfoPS.setString(20, selectUploadInfoPSRS.getString("saleteam"));
			selectDeductDayInfoPS.setString(21, selectUploadInfoPSRS.getString("deductdate"));
			selectDeductDayInfoPS.addBatch();
			deductNum++;
			icount++;
			// Flushes at 501 pending rows. For example, 1200 rows flush at 501 and 1002, and the
			// last 198 go in the final executeBatch.
			if (deductNum > 500) {
				selectDeductDayInfoPS.executeBatch();
				deductNum = 0;
				logger.info("已插入数据" + icount + "条！");
			}

		}
		selectDeductDayInfoPS.executeBatch();

		// 释放资源
		if (selectUploadInfoPSRS.getStatement() != null) {
			selectUploadInfoPSRS.getStatement().close();
		}
		if (selectDeductDayInfoPS != null) {
			selectDeductDayInfoPS.close();
		}
		if (selectUploadInfoPS != null) {
			selectUploadInfoPS.close();
		}

		// deductNum is a field, so it is reset here to start the next run of this instance at
		// zero.
		deductNum = 0;
		System.out.println("石嘴山回盘当天回盘结束......");
		return "";
	}

}
