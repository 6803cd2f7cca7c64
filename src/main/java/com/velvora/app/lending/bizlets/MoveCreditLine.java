/*
 * Moves a contract from one credit line to another and undoes the move when the target line's
 * balance goes negative. The LineType attribute picks the path. Partner rewrites the linked
 * guaranty contract's line and guarantor fields, TargetCustomers rewrites
 * BUSINESS_CONTRACT.RelativeAggreeMent, and any other value rewrites
 * BUSINESS_CONTRACT.RelativeCreditNo. Each path saves the previous value, writes the new one and
 * loads the target line's balance object; if its doSum is below zero, it writes the saved value
 * back. Both helper methods bind every parameter as a string on the run's connection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.creditline.CreditLineCaboodle;
import com.velvora.app.creditline.CreditLineCopartner;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 业务额度转移：将合同关联的额度切换为新额度，新额度不足时恢复原额度
 * */
public class MoveCreditLine extends Bizlet {
	/**
	 * Returns a status and a message joined by @: TRUE@ on success, or FALSE@ when the target line
	 * is short or an exception occurs.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sOldCreditLineID = (String) this.getAttribute("OldCreditLineID");
		String sNewCreditLineID = (String) this.getAttribute("NewCreditLineID");
		String sLineType = (String) this.getAttribute("LineType");
		String sSql = "";
		String sReturn = ""; //返回信息说明
		String sErrorMessage = ""; //返回错误信息说明
		if(sObjectNo == null) sObjectNo = "";
		if(sNewCreditLineID == null) sNewCreditLineID = "";
		if(sLineType == null) sLineType = "";
		//按额度类型更改关联额度
		Sqlca.conn.setAutoCommit(false);
		try{
			if(sLineType.equals("Partner")){
				String sGCSerialNo="",sLineID="",sGuarantorType="",sGuarantorID="",sGuarantorName="",sGuarantyCurrency="",sNewLineID="",sNewGuarantorType="",sNewGuarantorID="",sNewGuarantorName="",sNewGuarantyCurrency="";
				// Finds the guaranty contract that is linked through Contract_Relative to business
				// contract ObjectNo and still points at the old line. Only the first row is read.
				// If none matches, every saved field stays empty, so the later update matches only
				// a row whose SerialNo is empty.
				sSql = " Select gc.SerialNo,gc.LineID,gc.GuarantorType,gc.GuarantorID,gc.GuarantorName,gc.GuarantyCurrency From Guaranty_Contract gc,Contract_Relative cr,Business_Contract bc "+
					   " where cr.Serialno=bc.Serialno And cr.Objectno=gc.Serialno And bc.serialno=? and gc.LineID=?";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
				ps.setString(1, sObjectNo);
				ps.setString(2, sOldCreditLineID);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					sGCSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					sLineID = DataConvert.toString(rs.getString("LineID"));
					sGuarantorType = DataConvert.toString(rs.getString("GuarantorType"));
					sGuarantorID = DataConvert.toString(rs.getString("GuarantorID"));
					sGuarantorName = DataConvert.toString(rs.getString("GuarantorName"));
					sGuarantyCurrency = DataConvert.toString(rs.getString("GuarantyCurrency"));
				}
				rs.close();
				ps.close();
				// The new line is itself a Business_Contract row, and its customer becomes the
				// guarantor. GuarantorType is 01 when Customertype is 0601 and 04 for any other
				// type.
				sSql = " Select Bc.SerialNo,Case When bc.Customertype = '0601' Then '01' Else '04' End As GuarantorType, "+
					   " Bc.CustomerID,Bc.CustomerName,Bc.Currency From Business_Contract Bc Where Bc.Serialno = ?";
				ps = Sqlca.conn.prepareStatement(sSql);
				ps.setString(1, sNewCreditLineID);
				rs = ps.executeQuery();
				if(rs.next()){
					sNewLineID = DataConvert.toString(rs.getString("SerialNo"));
					sNewGuarantorType = DataConvert.toString(rs.getString("GuarantorType"));
					sNewGuarantorID = DataConvert.toString(rs.getString("CustomerID"));
					sNewGuarantorName = DataConvert.toString(rs.getString("CustomerName"));
					sNewGuarantyCurrency = DataConvert.toString(rs.getString("Currency"));
				}
				rs.close();
				ps.close();
				// The old values read above are reused below to put the guaranty contract back
				// exactly as it was when the balance check fails.
				sSql = "update Guaranty_Contract set LineID =?,GuarantorType=?,GuarantorID =?,GuarantorName=?,GuarantyCurrency=? where SerialNo=?";
				executeUpdate(Sqlca, sSql, sNewLineID, sNewGuarantorType, sNewGuarantorID, sNewGuarantorName, sNewGuarantyCurrency, sGCSerialNo);
				CreditLineCopartner sCopartner = new CreditLineCopartner();
				sCopartner.load(Sqlca.conn,sNewCreditLineID);
				// The balance is computed after the update, so the moved contract already counts
				// against the new line; a doSum below zero triggers the write-back.
				sCopartner.calcBalance();
				if(sCopartner.doSum<0){
					sSql = "update Guaranty_Contract set LineID =?,GuarantorType=?,GuarantorID =?,GuarantorName=?,GuarantyCurrency=? where SerialNo=?";
					executeUpdate(Sqlca, sSql, sLineID, sGuarantorType, sGuarantorID, sGuarantorName, sGuarantyCurrency, sGCSerialNo);
					return "FALSE@"+"目标额度不足额，转移失败！";
				}
			}else if(sLineType.equals("TargetCustomers")){
				// The current link is read first so that the failure branch can write it back.
				String sPrevID = DataConvert.toString(querySingle(Sqlca, "Select RelativeAggreeMent from BUSINESS_CONTRACT where SerialNo=?", sObjectNo));
				executeUpdate(Sqlca, "update BUSINESS_CONTRACT set RelativeAggreeMent=? where SerialNo=?", sNewCreditLineID, sObjectNo);
				CreditLineCaboodle sCaboodle = new CreditLineCaboodle();
				sCaboodle.load(Sqlca.conn,sNewCreditLineID);
				sCaboodle.calcBalance();
				if(sCaboodle.doSum<0){
					executeUpdate(Sqlca, "update BUSINESS_CONTRACT set RelativeAggreeMent=? where SerialNo=?", sPrevID, sObjectNo);
					return "FALSE@"+"目标额度不足额，转移失败！";
				}
			}else{
				// Uses the same save, switch, check and restore sequence, applied to
				// RelativeCreditNo with the customer line balance.
				String sPrevID = DataConvert.toString(querySingle(Sqlca, "Select RelativeCreditNo from BUSINESS_CONTRACT where SerialNo=?", sObjectNo));
				executeUpdate(Sqlca, "update BUSINESS_CONTRACT set RelativeCreditNo=? where SerialNo=?", sNewCreditLineID, sObjectNo);
				CreditLineCustomer sCustomer = new CreditLineCustomer();
				sCustomer.load(Sqlca.conn,sNewCreditLineID);
				sCustomer.calcBalance();
				if(sCustomer.doSum<0){
					executeUpdate(Sqlca, "update BUSINESS_CONTRACT set RelativeCreditNo=? where SerialNo=?", sPrevID, sObjectNo);
					return "FALSE@"+"目标额度不足额，转移失败！";
				}
			}
			sReturn = "TRUE@"+"业务额度转移成功！";
		}catch(Exception e){
			sReturn = "FALSE@"+"业务额度转移失败！";
			Sqlca.conn.rollback();
			e.printStackTrace();
		}
		return sReturn;
	}

	/**
	 * Binds params to the placeholders in order, all as strings, and returns the affected row
	 * count. The statement is closed even when execution fails.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing. The result
	 * set and then the statement are closed on every path.
	 */
	private static String querySingle(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
