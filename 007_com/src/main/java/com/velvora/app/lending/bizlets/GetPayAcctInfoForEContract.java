/*
 * Builds the payee text for an electronic contract from the PUTOUT_ACCOUNT rows of account type
 * '03' whose RELATIVESERIALNO equals the PutoutNo attribute. Each row becomes one line with payee
 * name, account number, bank, the amount as stored and the same amount in Chinese capital
 * numerals, ending in CRLF. The lines are concatenated in result order, and no matching rows gives
 * an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetPayAcctInfoForEContract extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutoutNo=(String) this.getAttribute("PutoutNo");		
		String sReturn = "";
		
		
		String sSql="SELECT PA.ACCOUNTINNO,PA.ACCOUNTINNAME,PA.ACCOUNTINBANK,PA.SUM FROM "
				+ "PUTOUT_ACCOUNT PA WHERE PA.RELATIVESERIALNO=? AND PA.ACCOUNTTYPE='03'";
		try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql))
		{
		ps.setString(1, sPutoutNo);
		try(ResultSet rs = ps.executeQuery())
		{
		while(rs.next())
		{
			String sAccountInNo=rs.getString("ACCOUNTINNO");
			String sAccountInName=rs.getString("ACCOUNTINNAME");
			String sAccountInBank=rs.getString("ACCOUNTINBANK");
			String sSum=rs.getString("SUM");
			
			String sTamp="收款人姓名："+sAccountInName+"     帐号："+sAccountInNo+"     开户行："+sAccountInBank
					+"     支付金额："+sSum+"元（大写："+StringFunction.numberToChinese(DataConvert.toDouble(sSum))+"）\r\n";
			
			sReturn += sTamp;
		}
		}
		}
    	
		return sReturn;
	}
}
