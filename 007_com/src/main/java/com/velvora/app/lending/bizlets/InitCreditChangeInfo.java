/*
 * Inserts one row into credit_change describing a requested change to a contract's credit line.
 * The contract number, change type, amount, freeze flag, credit dates, applicant, business type
 * and customer name come from the bizlet attributes. A fresh serial number is drawn for the row,
 * approval status is fixed at '1', the remark is left empty and the apply time is the current
 * time. Returns "S" once the insert runs, and lets any SQL failure propagate.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 初始化授信变更信息
 *
 */
public class InitCreditChangeInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sContractNo = DataConvert.toString((String) this.getAttribute("ContractNo"));
		String sChangeSerialNo = DataConvert.toString(DBKeyHelp.getSerialNo("CREDIT_CHANGE", "SerialNo", "", Sqlca));
		String sChangeType = DataConvert.toString((String) this.getAttribute("ChangeType"));
		String sBusinessSum = DataConvert.toString((String) this.getAttribute("BusinessSum"));
		String sFreezeFlag = DataConvert.toString((String) this.getAttribute("FreezeFlag"));
		String sCreditBeginDate = DataConvert.toString((String) this.getAttribute("CreditBeginDate"));
		String sCreditEndDate = DataConvert.toString((String) this.getAttribute("CreditEndDate"));
		String sApplyUserID = DataConvert.toString((String) this.getAttribute("ApplyUserID"));
		String sBusinessType = DataConvert.toString((String) this.getAttribute("BusinessType"));
		String sCustomername = DataConvert.toString((String) this.getAttribute("CustomerName"));
		
		// Approvestatus and remark are literals in the VALUES list, so there are 11 placeholders,
		// not 13: placeholder 6 binds Businesssum and placeholder 11 binds changetype.
		String Sql = "insert into credit_change(SerialNo,Relativecontractno,BusinessType,Customername,Freezeflag,Approvestatus,Businesssum,creditbegindate,creditenddate,applyuserid,applytime,remark,changetype)"
			+ " values(?,?,?,?,?,'1',?,?,?,?,?,'',?)";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(Sql);
		try {
			ps.setString(1, sChangeSerialNo);
			ps.setString(2, sContractNo);
			ps.setString(3, sBusinessType);
			ps.setString(4, sCustomername);
			ps.setString(5, sFreezeFlag);
			ps.setString(6, sBusinessSum);
			ps.setString(7, sCreditBeginDate);
			ps.setString(8, sCreditEndDate);
			ps.setString(9, sApplyUserID);
			ps.setString(10, StringFunction.getTodayNow());
			ps.setString(11, sChangeType);
			ps.executeUpdate();
		} finally {
			// Closing in finally releases the statement even when the insert throws.
			ps.close();
		}
		return "S";
	}
}
