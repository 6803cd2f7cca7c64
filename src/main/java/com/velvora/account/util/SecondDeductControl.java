/*
 * Guards that throw an Exception with a retry-later message while batch processing holds a loan or
 * the whole system. Callers invoke them before acting and let the exception stop the operation.
 * Each one runs a single query and throws if it returns any row, closing its result set and
 * statement either way.
 */
package com.velvora.account.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SecondDeductControl {
	/**
	 * Blocks only when the bill has status '0' and its loan has a Second_Trans_control row flagged
	 * '1'; an unknown bill number passes.
	 */
	public static void controlByBillNo(String billNo,Connection sConn) throws Exception{	
		String sSql = "Select PUTOUTNO FROM Back_Bill BB"+
					  " WHERE BB.BillNo=?"+
					  " AND BB.BillStatus='0'"+
					  " and exists(select 1 from Second_Trans_control STC where STC.PUTOUTNO=BB.PUTOUTNO and STC.SECONDFLAG='1')";
        PreparedStatement ps = sConn.prepareStatement(sSql);
        ps.setString(1, billNo);
        ResultSet rs = ps.executeQuery();
        try {
        if (rs.next()) {
        	throw new Exception("系统批处理中，请稍侯再试！");
        }
        } finally {
        rs.close();
        ps.close();
        }
	}
	
	/**
	 * Same check, keyed directly by the loan number.
	 */
	public static void controlByPutoutNo(String putoutNo,Connection sConn) throws Exception{
		String sSql = "Select PUTOUTNO from Second_Trans_control where PUTOUTNO=? and SECONDFLAG='1'";
		PreparedStatement ps = sConn.prepareStatement(sSql);
        ps.setString(1, putoutNo);
        ResultSet rs = ps.executeQuery();
        try {
        if (rs.next()) {
        	throw new Exception("系统批处理中，请稍侯再试！");
        }
        } finally {
        rs.close();
        ps.close();
        }
	}
	
	/**
	 * Blocks while the Batch_Lock row RCPMTASK is in use with attribute2 '1'; its message names
	 * the nightly batch.
	 */
	public static void controlBatch(Connection sConn) throws Exception{
		String sSqlBatch = "Select * from Batch_Lock bl where bl.lockno = 'RCPMTASK'" +
				" and IsInUse='1' and attribute2='1' ";
        PreparedStatement ps = sConn.prepareStatement(sSqlBatch);
        ResultSet rs = ps.executeQuery();
        try {
        if (rs.next()) {
        	throw new Exception("系统进行晚间批量处理，请稍侯再试！");
        }
        } finally {
        rs.close();
        ps.close();
        }
	}
}
