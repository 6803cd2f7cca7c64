/*
 * Loads one mail-sending configuration row by serial number, copies it into a LoanSendSetInfo and
 * pushes it to the bank side through LinkDealService.SyncLoanSendSetToBank, returning that call's
 * return code. When the push returns "SUCCESS", the caller's previous model is "A" and the stored
 * send model is "H", it also clears status '1' on unsent business_putout rows of the same line.
 * Any exception yields "FAILED".
 */
package com.seldetia.linkBank.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.dto.LoanSendSetInfo;

public class SyncLoanSendSet extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String) this.getAttribute("sSerialNo"));
		String sPreModel = DataConvert.toString((String) this.getAttribute("sPreModel"));
		String sMessage = "";
		String sMsgRtnCode = "";
		ASResultSet rs = null;
		try {
			System.out.println("0.5s后同步邮箱配置！");
			// The half-second pause runs before the query on every call, so each sync takes at
			// least 500 ms.
			Thread.sleep(500);
			// Columns are aliased so the reads below use camel-case names; only the first matching
			// row is used.
			rs = Sqlca.getASResultSet("select LineId, \t\t "
					+ "PartnerName, \t\t "
					+ "Recipient, \t\t "
					+ "Sender, \t\t "
					+ "SenderPassWord, \t\t "
					+ "Copied, \t\t "
					+ "InputUser, \t\t "
					+ "InputOrg, \t\t "
					+ "BelongOrg, \t\t "
					+ "SEND_MODEL as SendModel, \t\t "
					+ "SEND_DATA_MAX as SendDataMax, \t\t "
					+ "SEND_TIME_BEGIN1 as SendTimeBegin1, \t\t "
					+ "SEND_TIME_END1 as SendTimeEnd1, \t\t "
					+ "SEND_TIME_BEGIN2 as SendTimeBegin2, \t\t "
					+ "SEND_TIME_END2 as SendTimeEnd2, \t\t "
					+ "SEND_TIME_BEGIN3 as SendTimeBegin3, \t\t "
					+ "SEND_TIME_END3 as SendTimeEnd3 from PendingLoanMail_config where SerialNo='"+escapeSql(sSerialNo)+"'");
			LoanSendSetInfo loanSendSetInfo = new LoanSendSetInfo();
			if(rs.next()){
				// The system code is fixed, the bank branch is left empty, and the other branch
				// comes from BelongOrg.
				loanSendSetInfo.setSystemCode("DSPM");
				loanSendSetInfo.setLineId(DataConvert.toString(rs.getString("LineId")));
				loanSendSetInfo.setPartnerName(DataConvert.toString(rs.getString("PartnerName")));
				loanSendSetInfo.setLinkBranchBk("");
				loanSendSetInfo.setLinkBranchDs(DataConvert.toString(rs.getString("BelongOrg")));
				loanSendSetInfo.setBankReceiverAddresses(DataConvert.toString(rs.getString("Recipient")));
				loanSendSetInfo.setCopyToAddresses(DataConvert.toString(rs.getString("Copied")));
				loanSendSetInfo.setSenderAddress(DataConvert.toString(rs.getString("Sender")));
				loanSendSetInfo.setSenderPassword(DataConvert.toString(rs.getString("SenderPassWord")));
				loanSendSetInfo.setSendModel(DataConvert.toString(rs.getString("SendModel")));
				loanSendSetInfo.setSendDataMax(DataConvert.toString(rs.getString("SendDataMax")));
				loanSendSetInfo.setSendTimeBegin1(DataConvert.toString(rs.getString("SendTimeBegin1")));
				loanSendSetInfo.setSendTimeEnd1(DataConvert.toString(rs.getString("SendTimeEnd1")));
				loanSendSetInfo.setSendTimeBegin2(DataConvert.toString(rs.getString("SendTimeBegin2")));
				loanSendSetInfo.setSendTimeEnd2(DataConvert.toString(rs.getString("SendTimeEnd2")));
				loanSendSetInfo.setSendTimeBegin3(DataConvert.toString(rs.getString("SendTimeBegin3")));
				loanSendSetInfo.setSendTimeEnd3(DataConvert.toString(rs.getString("SendTimeEnd3")));
				loanSendSetInfo.setDealUserId(DataConvert.toString(rs.getString("InputUser")));
				loanSendSetInfo.setDealOrg(DataConvert.toString(rs.getString("InputOrg")));
				String sModel = DataConvert.toString(rs.getString("SendModel"));
				LinkDealService linkdeal = new LinkDealService();
				// 日志中不输出发件邮箱密码
				SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
				// SimplePropertyPreFilter excludes by JSON property name, so this name must match
				// the DTO's password property for it to stay out of the log.
				logFilter.getExcludes().add("senderPassword");
				System.out.println("邮箱配置信息："+JSON.toJSONString(loanSendSetInfo, logFilter));
				sMsgRtnCode = linkdeal.SyncLoanSendSetToBank(loanSendSetInfo,loanSendSetInfo.getLineId());
				// Example: previous model "A", stored model "H" and code "SUCCESS" give putouts of
				// this line with status '1' and null sendTime the status ''. Any other combination
				// leaves business_putout untouched.
				if("SUCCESS".equals(sMsgRtnCode)&&"A".equals(sPreModel)&&"H".equals(sModel)){
					String putoutsql = "update business_putout set status='' where lineId='"+escapeSql(loanSendSetInfo.getLineId())+"' and status='1' and sendTime is null";
					Sqlca.executeSQL(putoutsql);
				}
			}
			
		} catch (Exception e) {
			// The finally block still closes the result set before "FAILED" reaches the caller.
			sMsgRtnCode = "FAILED";
			e.printStackTrace();
			return sMsgRtnCode;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return sMsgRtnCode;
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String sValue) {
		// Doubling each single quote keeps the value inside its SQL literal, e.g. O'Neil becomes
		// O''Neil; null stays null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
