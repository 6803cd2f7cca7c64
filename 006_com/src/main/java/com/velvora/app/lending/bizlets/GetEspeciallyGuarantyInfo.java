/*
 * Sums the final deal prices and appraised net values of all guaranties of type 020010 linked to a
 * contract. It then returns one of the two sums, either as Chinese capital amount text or as a
 * plain number, depending on the contract's business type and the Flag attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *获取特殊的抵押物金额（特指判决执行业务类型）
 *
 */
public class GetEspeciallyGuarantyInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
	//传入参数   业务流水号   标志位（capitalization or smallness）
			
	String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
	// Single quotes are doubled so the serial number stays inside the SQL string literals built
	// below; a missing value becomes an empty string and matches no contract.
	if(sSerialNo == null) sSerialNo = ""; else sSerialNo = sSerialNo.replace("'", "''");
	String sFlag = (String)this.getAttribute("Flag");//标识符
	if(sFlag == null) sFlag = "";

	String strReturn = "";
	String strCurrency = "";  //币种类型  CNY人民币
	double sEvalNetValue = 0.0;//评估总值（人民币值）
	double sDealPrice = 0.0;//抵押物最终成交价格
	
	String sGuarantyArea = "";//抵押物区域代码
	String strSql = "";
	
	String sBusinessType = "";//业务品种
	sBusinessType = Sqlca.getString("select BusinessType from Business_Contract where SerialNo = '"+sSerialNo+"'");
	if(sBusinessType == null) sBusinessType = "";
	strSql = "select DealPrice,EvalNetValue from Guaranty_info  GI where exists (select 1 from guaranty_relative GR  where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+sSerialNo+"' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '020010'";
	ASResultSet rs = Sqlca.getResultSet(strSql);	
	while (rs.next()) {
		// 抵押物总值（元）
		String strNetValue = rs.getString("EvalNetValue");
		String strPrice = rs.getString("DealPrice");
		
		// Null columns count as zero so parseDouble does not throw; a non-numeric value would
		// still throw NumberFormatException.
		if(strNetValue == null) strNetValue = "0";
		if(strPrice == null) strPrice = "0";
		
		sEvalNetValue += Double.parseDouble(strNetValue);
		sDealPrice += Double.parseDouble(strPrice);
	}
	rs.getStatement().close();
	
	// Business types 1110020, 1110030 and 1110060 return the DealPrice sum, and every other type
	// falls through to the EvalNetValue branches. So for either recognised flag a value is
	// returned; any other Flag yields a string of spaces. The "smallness" form strips the
	// thousands commas that DataConvert.toMoney inserts.
	if("capitalization".equals(sFlag) && ("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType)))//大写并且是消费贷、保证消费贷款业务
		return StringFunction.numberToChinese(sDealPrice);
	else if("smallness".equals(sFlag) && ("1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType)))//小写并且是消费贷、保证消费贷款业务
		return StringFunction.replace(DataConvert.toMoney(sDealPrice), ",", "");
	else if("capitalization".equals(sFlag) && !"1110020".equals(sBusinessType) && !"1110030".equals(sBusinessType))//大写
		return StringFunction.numberToChinese(sEvalNetValue);
	else if("smallness".equals(sFlag) && !"1110020".equals(sBusinessType) && !"1110030".equals(sBusinessType))//小写
		return StringFunction.replace(DataConvert.toMoney(sEvalNetValue), ",", "");
	else
		return "             ";
	
	}
}
