/*
 * Builds a text listing of every payee account for one putout. Each PUTOUT_ACCOUNT row with this
 * RELATIVESERIALNO and ACCOUNTTYPE '03' becomes one CRLF-ended line. The line holds the name,
 * account number, bank, amount, and the amount converted by StringFunction.numberToChinese. No
 * rows gives an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：针对合同获取所有贷款资金需要支付的账户信息
 */
public class GetPayAcctInfoForEContract extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//接收参数
		String sPutOutNo=(String)this.getAttribute("PutoutNo");//出账流水号

		ASResultSet rs = null;
		String sSql = "";  	
        String returnValue="";

		// String.valueOf turns a missing PutoutNo into the text "null", which is then matched
		// literally.
		sSql="SELECT PA.ACCOUNTINNO,PA.ACCOUNTINNAME,PA.ACCOUNTINBANK,PA.SUM FROM PUTOUT_ACCOUNT PA " +
                " WHERE PA.RELATIVESERIALNO='"+String.valueOf(sPutOutNo).replace("'", "''")+"' AND PA.ACCOUNTTYPE='03'";
		//取出所有收款人的帐号信息
		rs=Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String AccountInNo = rs.getString("ACCOUNTINNO");//收款人帐号
			String AccountInName = rs.getString("ACCOUNTINNAME");//收款人姓名
			String AccountInBank = rs.getString("ACCOUNTINBANK");//收款银行
			String FinallySum = rs.getString("SUM");//支付金额
            // The amount text is converted to a double only for the capitalised form; the plain
            // amount is printed as stored.
            String beenEntry="收款人姓名："+AccountInName+"     帐号："+AccountInNo+"     开户行："+AccountInBank+"     支付金额："+FinallySum+"元（大写："+StringFunction.numberToChinese(DataConvert.toDouble(FinallySum))+"）\r\n";
            returnValue+=beenEntry;
		}
      	try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//返回结果
		return returnValue;
	}
}
