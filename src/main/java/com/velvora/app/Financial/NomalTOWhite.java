/*
 * Marks the white_info row named by SerialNo with isinuse '2' and stores the application serial
 * BaSerialNo on it.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class NomalTOWhite extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sWhiteSerialNo = (String)this.getAttribute("SerialNo");
		String sSerialNo = (String)this.getAttribute("BaSerialNo");
		
		if(sWhiteSerialNo == null ) sWhiteSerialNo = "";
		if(sSerialNo == null) sSerialNo = "";
		
		String sReturnValue ="false";	
		String sUpdateSql = "update white_info set isinuse='2',baserialno=? where serialno = ?";
		// The first placeholder takes BaSerialNo and the second takes SerialNo. A failure
		// propagates, so "true" is the only value returned.
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sUpdateSql);
		try {
			ps.setString(1, sSerialNo);
			ps.setString(2, sWhiteSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		sReturnValue="true";
		
		return sReturnValue;
	}

}
