/*
 * Loads one CAPITALCONTROL_INFO row by serial number. createCapitalControlInfo reads four columns
 * on the caller's connection and returns a filled object, or null when no row matches, so callers
 * must check the result before use. tranSerialNo is not loaded from the table: it starts as an
 * empty string and changes only through its setter.
 */
package com.velvora.account.entity;

import com.velvora.account.exception.LoanException;
import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CapitalControlInfo implements LoanObject{

	private String SerialNo;	//回款单号（流水号）
	private String BuyerAccountNo;	//买方账号
	private double TransSum;	//转让金额
	private String RemitteeNo;	//收款方
	
	private String tranSerialNo = ""; //成功交易流水号 
	
	/**
	 * 根据流水号获取资金清算监管对象
	 * 
	 * @param serialNo 流水号
	 * @param conn 数据库连接
	 * @return CapitalControlInfo
	 * @throws SQLException 
	 * @throws LoanException 
	 */
	
	public static CapitalControlInfo createCapitalControlInfo(String serialNo, Connection conn) throws SQLException, LoanException {
		CapitalControlInfo capitalControl = null;

		
		PreparedStatement ps = conn.prepareStatement(" Select SerialNo,BuyerAccountNo,TransSum,RemitteeNo  FROM CAPITALCONTROL_INFO WHERE SerialNo=? ");
		ps.setString(1, serialNo);

		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used.
		if (rs.next()) {
			capitalControl = new CapitalControlInfo();

			// The string columns pass through DataConvert.toString before they are stored.
			capitalControl.setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
			capitalControl.setBuyerAccountNo(DataConvert.toString(rs.getString("BuyerAccountNo")));
			capitalControl.setRemitteeNo(DataConvert.toString(rs.getString("RemitteeNo")));
			// getDouble returns 0 for a SQL NULL, so a missing TransSum reads as 0.0.
			capitalControl.setTransSum(rs.getDouble("TransSum"));
		}
		// The connection is not closed here; only this query's result set and statement are.
		rs.close();
		ps.close();
		
		return capitalControl;
	}


	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getBuyerAccountNo() {
		return BuyerAccountNo;
	}
	public void setBuyerAccountNo(String buyerAccountNo) {
		BuyerAccountNo = buyerAccountNo;
	}
	public double getTransSum() {
		return TransSum;
	}
	public void setTransSum(double transSum) {
		TransSum = transSum;
	}
	public String getRemitteeNo() {
		return RemitteeNo;
	}
	public void setRemitteeNo(String remitteeNo) {
		RemitteeNo = remitteeNo;
	}


	public String getTranSerialNo() {
		return tranSerialNo;
	}


	public void setTranSerialNo(String tranSerialNo) {
		this.tranSerialNo = tranSerialNo;
	}
	
}
