/*
 * Generates the next product number from a prefix and a repayment method. It reads the method's
 * TermName and SimplifyFlag from Acct_Term_Library, finds the largest Core_Business_Type TypeNo
 * starting with the prefix, increments the four characters after the prefix and appends the flag.
 * Every exception, including a missing term row or an unset flag, is caught, and the text "false"
 * is returned instead.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/*
	作用：按前缀和还款方式生成新的产品编号

 */


public class GetProductNo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//从上下文获取参数
		String sPreFix = (String)getAttribute("PreFix");
		String sRepaymentMethod = (String)getAttribute("RepaymentMethod");
		if(sPreFix==null) sPreFix = "";
		if(sRepaymentMethod==null) sRepaymentMethod = "";
		String sReturn = "";	

    	String sRepaymentMethodName = "";
    	String sSimplifyFlag = "";
    	String sMaxTypeNo = "";
    	String sMaxSerialNo = "";
    	String sNewSerialNo = "";
    	
    	try{
    		List<Object> ParamValueList = new ArrayList<>();
    		ParamValueList.add(sRepaymentMethod);
    		List<Map<String, Object>> AcctTermLibraryList = FlowPAMethod.getHashMapFromTable(" select TermName, SimplifyFlag "
    				+ "from Acct_Term_Library where TermType like 'RPT%' and TermId = ?", ParamValueList, Sqlca.getConnection());
    		// When no term row exists, get(0) throws, and the catch below turns that into "false".
    		Map<String, Object> AcctTermLibraryMap = AcctTermLibraryList.get(0);
    		// Column values are read under upper-case keys.
    		sRepaymentMethodName = (String) AcctTermLibraryMap.get("TermName".toUpperCase());
    		sSimplifyFlag = (String) AcctTermLibraryMap.get("SimplifyFlag".toUpperCase());
    		if(sSimplifyFlag==null || "".equals(sSimplifyFlag)){
    			throw new Exception("请配置还款方式["+sRepaymentMethodName+"]对应的末位标识!");
    		}
    		// The list is emptied so that the second query binds only the prefix pattern.
    		ParamValueList.removeAll(ParamValueList);
    		// The prefix is used in a LIKE pattern, so any '%' or '_' inside it also act as
    		// wildcards.
    		ParamValueList.add(sPreFix+"%");
    		List<Map<String, Object>> CoreBusinessTypeList = FlowPAMethod.getHashMapFromTable("select max(TypeNo) as MaxTypeNo from "
    				+ "(select TypeNo from Core_Business_Type where TypeNo like ? order by TypeNo desc)", ParamValueList, Sqlca.getConnection());
    		// The max() subquery always returns one row, and MaxTypeNo is null when no TypeNo
    		// starts with the prefix.
    		Map<String, Object> CoreBusinessTypeMap = CoreBusinessTypeList.get(0);
    		sMaxTypeNo = (String) CoreBusinessTypeMap.get("MaxTypeNo".toUpperCase());
    		if(sMaxTypeNo==null) sMaxTypeNo = "";
    		if(sMaxTypeNo.length()>=sPreFix.length()+4){
    			// Takes the four characters after the prefix. For example, prefix "A" and max "A0012X" gives
    			// "0012".
    			sMaxSerialNo = sMaxTypeNo.substring(sPreFix.length(), sPreFix.length()+4);
    		}
    		
    		// NumberUtils.toInt gives 0 for empty or non-numeric text. Prefix "A" with no existing
    		// type and flag "X" gives "A0001X", and a maximum of "A0012X" gives "A0013X". After
    		// 9999 the "0000" format yields five digits.
    		int iSerialNo = NumberUtils.toInt(sMaxSerialNo);
    		iSerialNo = iSerialNo + 1;
    		DecimalFormat df = new DecimalFormat("0000");
    		sNewSerialNo = df.format(iSerialNo);
    		
    		sReturn = sPreFix + sNewSerialNo + sSimplifyFlag;    		
    	}catch (Exception e){
    		// The caller receives the literal text "false" instead of a product number.
    		sReturn = "false";
    		e.printStackTrace();
    	}
    	return sReturn;
	}
}
