/*
 * Copies an existing fee detail record into a new acct_fee_detail row under another object. run
 * loads the source record by SerialNo and takes a new key from the SEQ_CLEAN sequence. It then
 * inserts the copied amount, fee type, dates, status and account fields with the caller's object
 * type and number, the user and the current business date. The source serial is kept in
 * RelativeSerialNo.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 收费插入方法
 * 适用：收费插入
 * 
 */
public class CreditAcctFeeDetail extends Bizlet {

	/**
	 * 实现运行方法
	 * 
	 * @param transaction
	 * @return String 处理结果
	 */
	public Object run(Transaction transaction) throws Exception {
		// 取值
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserID = (String) this.getAttribute("UserID");
		String businessDate = SystemConfig.getBusinessDate(transaction.conn);
		if(sSerialNo==null)
			sSerialNo="";
		if (sObjectNo == null) 
			sObjectNo = "";
		if (sObjectType == null)
			sObjectType = "";

		AcctFeeDetail acctFeeDetail = AcctFeeDetail
				.createAcctFeeDetail(sSerialNo, transaction.conn);

		// The sequence value, not the source serial, becomes the new row's key.
		String oldSerialSeq = StringTools.getSequence(transaction.conn,
				"SEQ_CLEAN");

		// Caller-given text has its single quotes doubled. UserID has no null default, so a
		// missing one is stored as the text null. Every copied value is written as a quoted
		// literal.
		String appendSql = " insert into acct_fee_detail (SerialNO, ObjectType, ObjectNo, Amount, FeeType, OrgID, Currency, BeginDate, EndDate, Status, IfDeferred, InputUserID, InputOrgID, FinishAmt, OccurDate, DeductAccNo, Flag, BankFlag , RelativeSerialNo,PayMethod) values ('"
				+ oldSerialSeq
				+ "','"
				+ sObjectType.replace("'", "''")
				+ "','"
				+ sObjectNo.replace("'", "''")
				+ "','"
				+ acctFeeDetail.getAmount()
				+ "','"
				+ acctFeeDetail.getFeeType()
				+ "',"
				+ "'"
				+ acctFeeDetail.getOrgid()
				+ "','"
				+ acctFeeDetail.getCurrency()
				+ "','"
				+ acctFeeDetail.getBeginDate()
				+ "','"
				+ acctFeeDetail.getEndDate()
				+ "',"
				+ "'"
				+ acctFeeDetail.getStatus()
				+ "','"
				+ acctFeeDetail.getIfDeferred()
				+ "','"
				+ String.valueOf(sUserID).replace("'", "''")
				+ "','"
				+ acctFeeDetail.getInputOrgID()
				+ "',"
				+ "'"
				+ acctFeeDetail.getFinishAmt()
				+ "','"
				+ businessDate
				+ "','"
				+ acctFeeDetail.getDeductAccNo()
				+ "',"
				+ "'"
				+ acctFeeDetail.getFlag()
				+ "','"
				+ acctFeeDetail.getBankFlag() + "','" + sSerialNo.replace("'", "''")+"','"+
				acctFeeDetail.getPayMethod()+"')";
				
		transaction.executeSQL(appendSql);

		return "true";
	}

}
