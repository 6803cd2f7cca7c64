/*
 * Maps a delimited string of collateral codes to their names in the GuarantyList1 code table and
 * returns them joined with the same delimiter. When the split yields null, it returns null.
 * Otherwise each code is looked up in input order, and its name is passed through
 * DataConvert.toString before it is appended.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * @Description 获得GuarantyList1对应的值串
 */
public class GetCollateralNames extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sItemNoString = (String)this.getAttribute("CollString");
    	String sDelimiter = (String)this.getAttribute("Delimiter");
        if(sDelimiter == null) sDelimiter = ",";
        
        // Loads every item of the fixed code GuarantyList1 in one query.
        String[][] codes = Sqlca.getStringMatrix("select ItemNo,ItemName from CODE_LIBRARY where CodeNo='GuarantyList1'");
        ASValuePool vpCodes = StringFunction.convertStringArray2ValuePool(codes);
        StringBuffer sbReturn = new StringBuffer("");
        String[] items = StringFunction.toStringArray(sItemNoString,sDelimiter);
        // A null split result returns null rather than an empty string.
        if(items == null){
        	return null;
        }
        for(int i=0;i<items.length;i++){
        	sbReturn.append(DataConvert.toString((String)vpCodes.getAttribute(items[i])));
        	// The delimiter goes between names only, so three codes give two delimiters.
        	if(i<items.length-1)
        		sbReturn.append(sDelimiter);
        }
        return sbReturn.toString();
    }
}
