/*
 * Turns a fee calculation type code into its stored attribute and writes that attribute onto one
 * investment fee record. The code is resolved through Code_Library under CodeNo FeeCalType, and
 * the result goes into FeeCalType of the Acct_Invest_Fee_Library row with the given SerialNo. It
 * returns "1" after the update and "0" when any step throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据计费方式代码更新投资手续费的计费方式
 * 成功返回"1"，失败返回"0"
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UpdateFeeCalTypeInvest extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
    	String sSerialNo = (String)this.getAttribute("SerialNo");
    	String sFeeCalTypeCode = (String)this.getAttribute("FeeCalTypeCode");

    	if(sSerialNo == null) sSerialNo = "";
    	if(sFeeCalTypeCode == null) sFeeCalTypeCode = "";

    	String sReturn = "0";
    	
    	try{
    		List<Object> ParamValueList = new ArrayList<Object>();
    		ParamValueList.add("FeeCalType");
    		ParamValueList.add(sFeeCalTypeCode);
    		List<Map<String,Object>> CodeLibraryList = FlowPAMethod.getHashMapFromTable(" select ItemAttribute from Code_Library where CodeNo= ? and ItemNo = ?", ParamValueList, Sqlca.getConnection());
    		// An empty lookup result makes this line throw, and the catch below reports that as
    		// "0".
    		Map<String,Object> CodeLibraryMap = CodeLibraryList.get(0);
    		
    		// The map returned by getHashMapFromTable is looked up by the upper-case column name.
    		String sItemAttribute = (String) CodeLibraryMap.get("ItemAttribute".toUpperCase());
    		// A null attribute is stored as an empty FeeCalType.
    		if(sItemAttribute == null) sItemAttribute = "";
    		FlowPAMethod.executeUpdate(" update Acct_Invest_Fee_Library set FeeCalType = ? where SerialNo = ?", Sqlca.getConnection(), sItemAttribute,sSerialNo);
    		
    		sReturn = "1";
    	}catch(Exception e){
    		sReturn = "0";
    		e.printStackTrace();
    	}

        return sReturn;
    }
}
