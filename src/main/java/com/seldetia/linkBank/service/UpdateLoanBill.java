/*
 * Writes a putout's bill number onto one DLNK_LOANBILL row, but only after checking that row
 * against the putout. It finds the putout by bill number and contract serial, needs exactly one
 * match, then needs the loan bill's amount and customer name to equal the putout's. On a match it
 * writes the number, time and user, with UPDATE_FLAG 'Y' and DEAL_STATUS 'M'; otherwise, or on any
 * exception, it returns "failed".
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateLoanBill extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));
		String sContractSerial = DataConvert.toString((String)this.getAttribute("ContractSerial"));
		String sBillNo = DataConvert.toString((String)this.getAttribute("BillNo"));
		String sMessage = "success";
		String sWCustomername = "";
		String sCustomerName = "";
		// Both sums start at 0.01, so a missing loan-bill row passes the check only against a
		// putout of 0.01 with an empty customer name.
		double dWBusinessSum = 0.01;
		double dBusinessSum = 0.01;
		String sWUplserialno = "";
		ASResultSet rs = null;
		try {
			/** 业务信息 */
			rs = Sqlca.getASResultSet("select bp.serialno as wBillNo, bp.contractserialno as wContractSerial, bp.uplserialno as wUplserialno, bc.relativeserialno as wApplyNo, "
					+ "bp.businessSum as wBusinessSum, bp.Customername as wCustomername from BUSINESS_PUTOUT bp, BUSINESS_CONTRACT bc where bp.contractserialno = bc.serialno "
					+ "and bp.serialno='" + escapeSql(sBillNo) + "' " + "and bp.contractserialno='" + escapeSql(sContractSerial) + "'");
			if (rs.next()) {
				dWBusinessSum = DataConvert.toDouble(rs.getString("wBusinessSum")); // 出账信息中的借据金额
				sWCustomername = DataConvert.toString(rs.getString("wCustomername")); // 出账信息中的客户名称
				sWUplserialno = DataConvert.toString(rs.getString("wUplserialno")); // 对公借据中的借据号
				// The uplserialno is preferred; when it is empty the putout serial number is used.
				if (sWUplserialno == null || "".equals(sWUplserialno)) {
					sWUplserialno = DataConvert.toString(rs.getString("wBillNo")); // 个贷借据中的借据号
				}
			}
			// 如果出账信息中有唯一对应借据
			if (rs.getRowCount() == 1) {
				ASResultSet btrs = Sqlca.getASResultSet("select bill.customer_name as Name, bill.loan_amount Amount from dlnk_loanbill bill where bill.SerialNo = '" + escapeSql(sSerialNo) + "'");
				if (btrs.next()) {
					dBusinessSum = DataConvert.toDouble(btrs.getString("Amount"));
					sCustomerName = DataConvert.toString(btrs.getString("Name"));
				}
				btrs.close();
				// 借据金额、客户名称与核心保持一致，才可更新
				if (dBusinessSum == dWBusinessSum && sCustomerName.equals(sWCustomername)) {
					// The timestamp uses the server clock in yyyy/MM/dd HH:mm:ss form.
					Sqlca.executeSQL("update DLNK_LOANBILL set " + "UPLSERIAL_NO='" + escapeSql(sWUplserialno) + "'," + "UPDATE_DATETIME='"
							+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "'," + "UPDATE_USER_ID='" + escapeSql(sUserId) + "'," + "UPDATE_FLAG = 'Y', " + "DEAL_STATUS = 'M' "
							+ "where SerialNo = '" + escapeSql(sSerialNo) + "'");
				} else {
					sMessage = "failed";
				}
			} else {
				sMessage = "failed";
			}

		} catch (Exception e) {
			sMessage = "failed";
			e.printStackTrace();
			return sMessage;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return sMessage;
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
