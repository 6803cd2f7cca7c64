/*
 * Sets HANDSTATUS to '3' on every ledger detail row at '0' or '1' with one UPDATE. It returns 1 on
 * success or when init() answers skip, and returns 2 after mailing and logging a failure.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.Statement;

public class UpdateLedgerDetail extends CommonExecuteUnit {

	@Override
	public int execute() {
		try {
			String result = super.init();
			if (result.equalsIgnoreCase("skip"))
				return 1;

			logger.info("当日交易明细入账......");

			Statement stmt = connection.createStatement();
			// Rows at any other status are left as they are, so a rerun only touches rows that
			// have become '0' or '1' since the last run.
			stmt.execute("UPDATE LEDGER_DETAIL LD SET LD.HANDSTATUS = '3' WHERE LD.HANDSTATUS = '0' OR LD.HANDSTATUS = '1' ");
			stmt.close();

			logger.info("当日交易明细入账成功......");
			
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {

			try {
				sendMail(deductDate, getName() + "【" + getDescribe() + "】",
						e.getMessage());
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
}
