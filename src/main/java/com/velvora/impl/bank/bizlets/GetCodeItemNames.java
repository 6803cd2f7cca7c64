/*
 * Turns a delimited string of item codes into the matching display names from CODE_LIBRARY for one
 * CodeNo, joined with the same delimiter. getCodeMatrix loads every ItemNo/ItemName pair for that
 * code into a two-column array. run converts the array into a value pool and uses it as a lookup
 * by ItemNo.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 获得CodeLibrary中items对应的值串
 */
public class GetCodeItemNames extends Bizlet
{
    /**
     * Returns an empty array when the code has no items; the statement is closed in finally, even
     * on failure.
     */
    private static String[][] getCodeMatrix(Transaction Sqlca, String sCodeNo) throws Exception
    {
        PreparedStatement ps = Sqlca.getConnection().prepareStatement("select ItemNo,ItemName from CODE_LIBRARY where CodeNo=?");
        try {
            ps.setString(1, sCodeNo);
            ResultSet rs = ps.executeQuery();
            List<String[]> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(new String[]{rs.getString(1), rs.getString(2)});
            }
            rs.close();
            return rows.toArray(new String[0][]);
        } finally {
            ps.close();
        }
    }

    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sCodeNo = (String)this.getAttribute("CodeNo");
    	String sItemNoString = (String)this.getAttribute("ItemNoString");
    	String sDelimiter = (String)this.getAttribute("Delimiter");
        // A comma is the default delimiter, used both to split the input and to join the output.
        if(sDelimiter == null) sDelimiter = ",";
        
        String[][] codes = getCodeMatrix(Sqlca, sCodeNo);
        ASValuePool vpCodes = StringFunction.convertStringArray2ValuePool(codes);
        StringBuffer sbReturn = new StringBuffer("");
        String[] items = StringFunction.toStringArray(sItemNoString,sDelimiter);
        // Names are appended in input order with a delimiter between them but not after the last.
        // For example, items 01,03 with names A and C give "A,C".
        for(int i=0;i<items.length;i++){
        	sbReturn.append((String)vpCodes.getAttribute(items[i]));
        	if(i<items.length-1)
        		sbReturn.append(sDelimiter);
        }
        return sbReturn.toString();
    }	
}
