/*
 * Produces a barcode for a BUSINESS_PUTOUT record. It reads the record's Bar_Code_No by SerialNo,
 * substituting "KB000000000000" when needed. That number goes with fixed arguments to
 * BarCode.getImgBarCode, whose result is returned as is.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 获取条形码
 */
public class getBarCode extends Bizlet
{

	public Object run(Transaction Sqlca)  throws Exception
	{
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sSerialNo==null) sSerialNo = "";
		
		String sApplyBarCodeNo = null;
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(" select Bar_Code_No from BUSINESS_PUTOUT where SerialNo = ? ");
		try {
			pstmt.setString(1, sSerialNo);
			ResultSet rs = pstmt.executeQuery();
			try {
				// Only the first row's first column is read; the result set and statement are
				// closed in nested finally blocks.
				if(rs.next()) sApplyBarCodeNo = rs.getString(1);
			} finally {
				rs.close();
			}
		} finally {
			pstmt.close();
		}
		// The default covers both a missing row and a null Bar_Code_No column. A missing SerialNo
		// attribute has already become "" above.
		if(sApplyBarCodeNo == null) sApplyBarCodeNo = "KB000000000000";
		
		String sBarCode = BarCode.getImgBarCode(Sqlca, sSerialNo, "CBPutOutFinish", "KB7C", sApplyBarCodeNo, "1");
		
		return sBarCode;
	}

}
