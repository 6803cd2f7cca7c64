/*
 * Turns a delimited list of business type codes into the matching list of type names, with
 * Core_Business_Type as the lookup. The whole table is loaded once into a value pool keyed by
 * TypeNO, and each code is then replaced by its name in input order.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 根据金融产品代码得到金融产品名称
 *
 */
public class GetProduct extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {
        String sItemNoString = (String)this.getAttribute("CollString");
        String sDelimiter = (String)this.getAttribute("Delimiter");//分割符
        if(sDelimiter == null) sDelimiter = ",";
        
        String[][] codes = Sqlca.getStringMatrix("select TypeNO,TypeName from Core_Business_Type");
        ASValuePool vpCodes = StringFunction.convertStringArray2ValuePool(codes);
        StringBuffer sbReturn = new StringBuffer("");
        
		String[] items = StringFunction.toStringArray(sItemNoString,sDelimiter);
		if(items == null)
			return null;
		for (int i =0;i < items.length;i++)
		{
			sbReturn.append(DataConvert.toString((String)vpCodes.getAttribute(items[i])));
            // The delimiter goes only between items, so codes "A,B" give "nameA,nameB" with no
            // trailing separator.
            if(i < items.length -1)
                sbReturn.append(sDelimiter);
        }
		return sbReturn.toString();
    }
    
}
