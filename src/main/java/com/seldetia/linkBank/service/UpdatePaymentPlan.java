/*
 * Writes a putout's bill number and its contract's related serial number onto one DLNK_PAYMENTPLAN
 * row, after checking that row against the putout. It finds the putout by bill number and contract
 * serial, needs exactly one joined row, then needs the plan's customer name to equal the putout's.
 * On a match it sets APPLY_NO, UPLSERIAL_NO, time, user, UPDATE_FLAG 'Y' and DEAL_STATUS 'M';
 * otherwise, or on any exception, it returns "failed".
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdatePaymentPlan extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));
		String sContractSerial = DataConvert.toString((String)this.getAttribute("ContractSerial"));
		String sBillNo = DataConvert.toString((String)this.getAttribute("BillNo"));
		String sMessage = "success";
		String sWCustomername = "";
		String sCustomerName = "";
		// Holds the contract's relativeserialno, which is written to APPLY_NO.
		String sApplyNo = "";
        String sWUplserialno = "";
		ASResultSet rs = null;
		try {
			/**业务信息 */
			rs = Sqlca.getASResultSet("select bp.serialno as wBillNo, bp.contractserialno as wContractSerial, bp.uplserialno as wUplserialno, " 
				+ "bc.relativeserialno as wApplyNo, bp.Customername as wCustomername from BUSINESS_PUTOUT bp, BUSINESS_CONTRACT bc where bp.contractserialno = bc.serialno "
				+ "and bp.serialno='" + escapeSql(sBillNo) + "' " + "and bp.contractserialno='" + escapeSql(sContractSerial) + "'");
			if(rs.next()){
				sApplyNo = DataConvert.toString(rs.getString("wApplyNo"));    //出账信息中的申请编号
				sWCustomername = DataConvert.toString(rs.getString("wCustomername"));    //出账信息中的客户名称
				sWUplserialno = DataConvert.toString(rs.getString("wUplserialno")); //对公借据中的借据号
				// An empty uplserialno falls back to the putout serial number.
				if(sWUplserialno == null || "".equals(sWUplserialno)) {
					sWUplserialno = DataConvert.toString(rs.getString("wBillNo")); //个贷借据中的借据号
				}
			}
			
			// 如果出账信息中有唯一对应记录
			if(rs.getRowCount() == 1) {
				//sSerialNo的客户名
				String sSql = "select dpay.customer_name as Name " +
					         " from dlnk_paymentplan dpay " +
					         " where dpay.SerialNo = '" + escapeSql(sSerialNo) + "'";
				// If no payment-plan row exists the name stays "", which matches only a putout
				// whose customer name is empty.
				ASResultSet btrs = Sqlca.getASResultSet(sSql);
				if(btrs.next()) {
					sCustomerName = DataConvert.toString(btrs.getString("Name"));
				}				
				btrs.close();
				
				// Only customer names are compared here; no amount is read for a payment plan.
				if( sCustomerName.equals(sWCustomername)) {	
					Sqlca.executeSQL("update DLNK_PAYMENTPLAN set "
						+ " APPLY_NO = '" + escapeSql(sApplyNo) + "'," 
						+ " UPLSERIAL_NO='" + escapeSql(sWUplserialno) + "',"
						+ " UPDATE_DATETIME='" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "'," 
						+ " UPDATE_USER_ID='" + escapeSql(sUserId) + "'," 
						+ " UPDATE_FLAG = 'Y', " 
						+ " DEAL_STATUS = 'M' "
						+ " where SerialNo = '" + escapeSql(sSerialNo) + "'");
				} else {
					sMessage = "failed";
				}
			}else {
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
		// Each single quote is doubled so the value stays inside its SQL literal; null is returned
		// unchanged.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
