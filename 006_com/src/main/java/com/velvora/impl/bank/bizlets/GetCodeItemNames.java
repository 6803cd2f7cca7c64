/*
 * Translates a delimited list of item numbers into the item names that CODE_LIBRARY holds for one
 * CodeNo, keeping the input order and the delimiter, which defaults to a comma.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class GetCodeItemNames extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sCodeNo = (String)this.getAttribute("CodeNo");
		String sItemNoString = (String)this.getAttribute("ItemNoString");
		String sDelimiter = (String)this.getAttribute("Delimiter");
		
		if(sDelimiter == null) sDelimiter = ",";
		
		// String.valueOf turns a missing CodeNo into the text 'null', which is then queried as a
		// code number.
		ASValuePool pool = StringFunction.convertStringArray2ValuePool(Sqlca.getStringMatrix("select ItemNo,ItemName from CODE_LIBRARY where CodeNo='"+String.valueOf(sCodeNo).replace("'", "''")+"'"));
		
		StringBuffer seGuarantyTypes = new StringBuffer("");
		String[] guarantyTypes = StringFunction.toStringArray(sItemNoString,sDelimiter);
		for(int k=0;k<guarantyTypes.length;k++){
			seGuarantyTypes.append((String)pool.getAttribute(guarantyTypes[k]));
			// The delimiter goes between names but not after the last, e.g. '01,03' becomes
			// 'name01,name03'.
			if(k < guarantyTypes.length-1)
				seGuarantyTypes.append(sDelimiter);
		}
		
		return seGuarantyTypes.toString();
	}
}
