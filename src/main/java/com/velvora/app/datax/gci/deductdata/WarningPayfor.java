/*
 * Builds the overdue list only on the configured day of the month. After init() and initPara, the
 * day of deductDate is compared with initDate, the interim tables are truncated, and the work is
 * fanned out to WarningPayThread workers through multiThread. A nonzero errorThreadNumber
 * afterwards becomes an exception, so the unit mails and reports 2. A skip or a non-matching day
 * returns 1 and leaves the tables alone.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WarningPayfor extends CommonExecuteUnit {
	private String frequency;
	private String initDate;

	public int execute() {
		try {
			String result = super.init();
			initPara();
			// initPara runs before the skip test and declares Exception, so a failure there ends
			// in the catch block even on a skipped run.
			if (result.equalsIgnoreCase("skip") || !(checkDate(initDate)))
				return 1;
			System.out.println("..........开始生成逾期清单临时表........");
			System.out.println("。。。。。。"+deductDate+"。。。。。。");
			dropTable();
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.deductacc.thread.WarningPayThread");

			if (errorThreadNumber > 0) {
				throw new Exception("计提" + errorThreadNumber + "个线程出现异常，请检查日志！");
			}

			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {

			try {
				sendMail(deductDate, getName() + "【" + getDescribe() + "】", e.getMessage());
				sendMasage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
	private void initPara() throws Exception {
		frequency = getProperty("frequency", "D");
		initDate = getProperty("initDate");
	}
	
	@SuppressWarnings("deprecation")
	private boolean checkDate(String initDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		int mDay = 0;
		try {
			mDay = df.parse(deductDate).getDate();
			if (Integer.valueOf(initDate) == mDay)
				return true;
			return false;
		} catch (ParseException e) {
			System.out.println("时间转换异常!");
			return false;
		}
	}
	
	private void dropTable() {
		String drop_payfor_list = "truncate table table_name";
		String drop_loan_status_interim = "truncate table loanback_status_interim";
		String drop_business_putout_interim = "truncate table business_putout_interim";
		String drop_ind_info_interim = "truncate table ind_info_interim";
		String drop_dec_info_interim = "truncate table ind_relative_interim";
		String drop_business_apply_interim = "truncate table BUSINESS_APPLY_INTERIM";
		String drop_credit_provision_interim = "truncate table credit_provision_interim";
		
		truncateTable(drop_payfor_list);
		truncateTable(drop_loan_status_interim);
		truncateTable(drop_business_putout_interim);
		truncateTable(drop_ind_info_interim);
		truncateTable(drop_dec_info_interim);
		truncateTable(drop_business_apply_interim);
		truncateTable(drop_credit_provision_interim);
	}
	/**
	 * Each truncate has its own statement and its own catch, so a failing table is only printed
	 * and the remaining truncates still run; execute never sees the failure.
	 */
	private void truncateTable(String sql) {
		System.out.println("--------------清空临时表开始！--------------");
		PreparedStatement pstmt = null;
		try {
			try {
				pstmt = connection.prepareStatement(sql);
				pstmt.execute();
				System.out.println("--------------清空临时表成功！--------------");
			} finally { // 必须在finally中关闭pstmt
				if (pstmt != null) {
					pstmt.close();
				}
			}
		} catch (Exception e) {
			System.out.println("--------------清空临时表失败！--------------");
			e.printStackTrace();
		}
	}
}
