/*
 * Finds the contract whose relativeserialno equals the ObjectNo attribute, submits that contract's
 * serial number to LufaxBorrowerApprove, and reduces the reply to a success or failure message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.LufaxBorrowerApprove;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LufaxApprove  extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		PreparedStatement ps = Sqlca.conn.prepareStatement("select bc.serialno from business_contract bc where bc.relativeserialno=?");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		String sSerialNo = null;
		// Only the first contract returned is used, even if several contracts point to the same
		// application.
		if(rs.next()){
			sSerialNo = rs.getString(1);
		}
		rs.close();
		ps.close();
		String contractNo = DataConvert.toString(sSerialNo);
		// When no contract row is found, sSerialNo stays null, and the converted value compared
		// against empty selects the no-contract message.
		if("".equals(contractNo)){
			return "该笔申请没有生产合同";
		}
		LufaxBorrowerApprove lufax = new LufaxBorrowerApprove(Sqlca);
		String ret = lufax.requestDeal(contractNo);
		// A reply counts as success if it contains "0000" anywhere, for example "0000" or
		// "RC0000OK"; every other reply gives the failure text.
		if(ret.contains("0000")){
			return "成功";
		}else{
			return "失败";
		}
		
	}
}
