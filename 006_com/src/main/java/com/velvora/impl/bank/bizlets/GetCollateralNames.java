/*
 * Translates a delimited list of collateral codes into names from the fixed 'GuarantyList1' code
 * list, passing each looked-up name through DataConvert.toString before joining.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class GetCollateralNames extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sCollString = (String)this.getAttribute("CollString");
		String sDelimiter = (String)this.getAttribute("Delimiter");
		
		if(sDelimiter == null) sDelimiter = ",";
		
		//获取字典定义
		ASValuePool pool = StringFunction.convertStringArray2ValuePool(Sqlca.getStringMatrix("select ItemNo,ItemName from CODE_LIBRARY where CodeNo='GuarantyList1'"));
		
		StringBuffer seGuarantyTypes = new StringBuffer("");
		String[] guarantyTypes = StringFunction.toStringArray(sCollString,sDelimiter);
		// When toStringArray gives no array, the call returns null rather than an empty string.
		if(guarantyTypes==null) return null;
		for(int k=0;k<guarantyTypes.length;k++)
		{
			seGuarantyTypes.append(DataConvert.toString((String)pool.getAttribute(guarantyTypes[k])));
			// The delimiter is placed only between entries, e.g. three codes produce exactly two
			// delimiters.
			if(k < guarantyTypes.length-1) seGuarantyTypes.append(sDelimiter);
		}
		
		return seGuarantyTypes.toString();
	}
}
