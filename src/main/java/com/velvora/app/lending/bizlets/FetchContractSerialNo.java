/*
 * Builds the next loan contract serial number from a date prefix and a six-digit counter. The
 * prefix is PLOAN_SETUP.CURDEDUCTDATE, with slashes removed when it is ten characters long, and
 * the counter is one above the highest Contract_Create serial sharing that prefix.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取贷款合同流水号
 */
public class FetchContractSerialNo extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = "";
		java.text.NumberFormat format = java.text.NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);//保留整数
		// Pads the counter with leading zeros to at least six digits; any grouping separators the
		// locale format adds are stripped on return.
		format.setMinimumIntegerDigits(6);//6位
		
		//以curdeductdate 为标准，生成8位的日期前缀
		String amarPayDate = DataConvert.toString(Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP"));
	    if(amarPayDate!=null && amarPayDate.length()==10)	
	    	amarPayDate = amarPayDate.replaceAll("/","");
		
		String maxContractSerialNo = DataConvert.toString(Sqlca.getString("select max(serialno) from Contract_Create where serialno like '"+amarPayDate+"%'"));
		if("".equals(maxContractSerialNo)){
			// No serial yet exists for this prefix, so numbering starts at 000001.
			serialNo = amarPayDate + "000001";
		}else{
			// With an eight-character prefix P, a max of P000123 gives 123 + 1 = 124, formatted as
			// 000124. A counter of 1000000 is formatted as 1,000,000 and, with the commas removed,
			// yields a seven-digit counter.
			String maxfive = format.format(Integer.parseInt(maxContractSerialNo.substring(8, maxContractSerialNo.length())) + 1);
			serialNo = amarPayDate + maxfive;
		}
		return serialNo.replaceAll(",","");
	}

}
