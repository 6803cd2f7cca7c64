/*
 * Posts an early loan repayment by passing the actual principal, interest, penalty and
 * early-repayment amounts to TransAheadPay.HandAheadPayAcc, then marks the ahead_repay row for the
 * serial number as paid, all on the bizlet's connection. On success everything is committed and
 * "S" is returned; on failure it is rolled back and rethrown with a prefixed message.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * 提前还款记账
 */

public class TransPayAhead extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String sPutOutNo = DataConvert.toString((String) this.getAttribute("PutOutNo")); // 借据号
		String sActualCurrentCorp = DataConvert.toString((String) this.getAttribute("ActualCurrentCorp"));// 实际本金
		String sActualInte = DataConvert.toString((String) this.getAttribute("ActualInte"));// 实际利息
		String sActualPayAmount = DataConvert.toString((String) this.getAttribute("ActualPayAmount"));// 实际提前还款金额
		String sActualDefaultwy = DataConvert.toString((String) this.getAttribute("ActualDefaultwy"));// 实还罚息

		//将空值转化为空字符串
		if (sSerialNo == null) sSerialNo = "";
		if (sPutOutNo == null) sPutOutNo = "";
		if (sActualCurrentCorp == null) sActualCurrentCorp = "";
		if (sActualInte == null) sActualInte = "";
		if (sActualPayAmount == null) sActualPayAmount = "";
		if (sActualDefaultwy == null) sActualDefaultwy = "";

		boolean isSuccessful = false;
		PreparedStatement sPrepareSQL = null;
		String sReturn = "";

		try {
			System.out.println("借据:"+sPutOutNo+"开始提前还款...");
			// 更新提前还款为还款状态
			sPrepareSQL = Sqlca.conn.prepareStatement(" update ahead_repay set status = '1' where serialno = ? ");

			TransAheadPay transaheadpay = new TransAheadPay();

			// Keys are the fee names the accounting call reads: ActualPayAmount goes in as
			// AHEADFEE and ActualDefaultwy as POUNDAGE, and ACCDATE is the same business date that
			// is also passed as an argument.
			HashMap params = new HashMap();
			// 4种费用的应付金额
			params.put("AHEADFEE", sActualPayAmount);// 提前还款违约金
			params.put("CORP", sActualCurrentCorp); // 本金
			params.put("INTE", sActualInte); // 利息
			params.put("POUNDAGE", sActualDefaultwy); // 罚息
			params.put("ACCDATE", SystemConfig.getBusinessDate());

			// 调用提前还款记账交易
			transaheadpay.HandAheadPayAcc("2002", sPutOutNo, params, SystemConfig.getBusinessDate(), Sqlca.conn);
			

            // 更新还款状态
			sPrepareSQL.setString(1, sSerialNo);
			sPrepareSQL.execute();
			
			isSuccessful = true;
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("提前还款记账失败：" + e.getMessage());
		} finally {
			// 提交之前所有的操作
			if (isSuccessful) {
				Sqlca.conn.commit();
				sReturn = "S";
			} else {
				Sqlca.conn.rollback();
				sReturn = "F";
			}
			if (sPrepareSQL != null) sPrepareSQL.close();
		}
		return sReturn;
	}
}
