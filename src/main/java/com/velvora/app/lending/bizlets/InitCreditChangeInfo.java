/*
 * Reads the contract, change type, amount, freeze flag, credit dates, applicant, business type and
 * customer name from the bizlet's attributes and writes them as one new CREDIT_CHANGE row under a
 * newly drawn serial number. The SQL itself fixes the approval status at '1' and the remark at an
 * empty string, and StringFunction.getTodayNow() supplies the apply time. The insert runs on the
 * caller's connection with no commit here, and "S" is returned once it succeeds.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class InitCreditChangeInfo extends Bizlet 
{
	/**
	 * 初始化变更申请记录
	 * @param Sqlca
	 * @return String
	 * @throws Exception
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		
		//参数获取
		String sRelativeContractNo = DataConvert.toString((String)this.getAttribute("ContractNo"));
		String sSerialNo = DataConvert.toString(DBFunction.getSerialNo("CREDIT_CHANGE","SerialNo","",Sqlca));
		String sChangeType = DataConvert.toString((String)this.getAttribute("ChangeType"));
		String sBusinessSum = DataConvert.toString((String)this.getAttribute("BusinessSum"));
		String sFreezeFlag = DataConvert.toString((String)this.getAttribute("FreezeFlag"));
		String sCreditBeginDate = DataConvert.toString((String)this.getAttribute("CreditBeginDate"));
		String sCreditEndDate = DataConvert.toString((String)this.getAttribute("CreditEndDate"));
		String sApplyUserID = DataConvert.toString((String)this.getAttribute("ApplyUserID"));
		String sBusinessType = DataConvert.toString((String)this.getAttribute("BusinessType"));
		String sCustomerName = DataConvert.toString((String)this.getAttribute("CustomerName"));
		
		// There are only eleven placeholders because the Approvestatus and remark literals take no
		// index, so the bindings shift: index 6 is Businesssum, 10 is applytime and 11 is
		// changetype.
		sSql = " insert into credit_change(SerialNo,Relativecontractno,BusinessType,Customername,Freezeflag,Approvestatus,Businesssum,"+
		 " creditbegindate,creditenddate ,applyuserid,applytime,remark,changetype)"+
		 " values(?,?,?,?,?,'1',?,?,?,?,?,'',?)";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sSerialNo);
			ps.setString(2, sRelativeContractNo);
			ps.setString(3, sBusinessType);
			ps.setString(4, sCustomerName);
			ps.setString(5, sFreezeFlag);
			ps.setString(6, sBusinessSum);
			ps.setString(7, sCreditBeginDate);
			ps.setString(8, sCreditEndDate);
			ps.setString(9, sApplyUserID);
			ps.setString(10, StringFunction.getTodayNow());
			ps.setString(11, sChangeType);
			ps.executeUpdate();
		} finally {
			// Closing in finally releases the statement even when executeUpdate throws, and that
			// exception still reaches the caller.
			ps.close();
		}
		return "S";
	}
}
