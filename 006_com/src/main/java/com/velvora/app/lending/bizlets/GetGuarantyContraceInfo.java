/*
 * Produces the Chinese capital-amount text of a guaranty value for a contract, choosing the source
 * by the area code of the first linked guaranty of the requested type. run resolves the business
 * type and area, then either reads the contract's BusinessSum or delegates to getValues. getValues
 * sums one Guaranty_info column over every linked guaranty of that type and formats the total. It
 * escapes its own arguments, so run hands it the raw serial number and type rather than the
 * escaped copies.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * 获取抵押、质押金额信息转大写
 * 
 *
 */
public class GetGuarantyContraceInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		//传入参数   业务流水号   担保类型
			
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		String GuarantyType = (String)this.getAttribute("GuarantyType");//担保类型
		if(sSerialNo == null) sSerialNo = "";
		if(GuarantyType == null) GuarantyType = "";
		String sSerialNoSql = escapeSql(sSerialNo);
		String GuarantyTypeSql = escapeSql(GuarantyType);
		
		//返回结果、某个字段多个抵押物所加总值、币种类型
		String strReturn = "";
		ASResultSet rsTemp = null;
		String strCurrency = "";  //币种类型
		
		String sGuarantyArea = "";//抵押物区域代码
		String strSql = "";
		
		String sBusinessType = "";//业务品种
		sBusinessType = Sqlca.getString("select BusinessType from Business_Contract where SerialNo = '"+sSerialNoSql+"'");
		if(sBusinessType == null) sBusinessType = "";
		
		sGuarantyArea = Sqlca.getString("select GuarantyArea from Guaranty_info  GI where exists (select 1 from guaranty_relative GR " 
						+" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+sSerialNoSql+"' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"+GuarantyTypeSql+"'"
						+" and  rownum = 1");
		if(sGuarantyArea == null) sGuarantyArea = "";
		
		// The area is cut to its first four characters; a non-empty area shorter than four
		// characters makes substring throw StringIndexOutOfBoundsException.
		if(!"".equals(sGuarantyArea)) sGuarantyArea = sGuarantyArea.substring(0, 4);
		
		String sGuarantyAreaTemp = "";
		if(!"".equals(sGuarantyArea)) sGuarantyAreaTemp = sGuarantyArea.substring(0, 3);
		
		// The prefix 310 covers several four-character areas, while the checks below compare all
		// four characters. So at most one branch sets strReturn, and an unlisted area returns an
		// empty string.
		if("310".equals(sGuarantyAreaTemp)){
			
			String sValueType = "";//字段值类型
			// For example, business type 1110020 under area 3101 sums DealPrice, while any type
			// outside the three listed sums EvalNetValue.
			if(!"1110020".equals(sBusinessType) && !"1110030".equals(sBusinessType) && !"1110060".equals(sBusinessType))//不是消费贷、保证消费贷款业务
				sValueType = "EvalNetValue";
			else
				sValueType = "DealPrice";

			strReturn = getValues(Sqlca, rsTemp, sValueType, sSerialNo, GuarantyType, "Big");
		}
		
		if("4403".equals(sGuarantyArea)){
			double dBusinessSum = Sqlca.getDouble("select BusinessSum from Business_Contract where SerialNo = '"+sSerialNoSql+"'");
			strReturn = StringFunction.numberToChinese(dBusinessSum);
		}
		
		if("3505".equals(sGuarantyArea) || "3501".equals(sGuarantyArea))
			strReturn = getValues(Sqlca, rsTemp, "ConfirmValue", sSerialNo, GuarantyType, "Big");
		
		if("3502".equals(sGuarantyArea) || "3301".equals(sGuarantyArea) || "4401".equals(sGuarantyArea))
			strReturn = getValues(Sqlca, rsTemp, "EvalNetValue", sSerialNo, GuarantyType, "Big");

		return strReturn;
	}

	/**
	 * rsTemp is overwritten with this method's own result set, so the caller's argument is not
	 * read. The column name goes into the SQL as written and must name a real Guaranty_info
	 * column; otherwise the failure is rethrown as an exception naming that column.
	 */
	public String getValues(Transaction Sqlca,ASResultSet rsTemp,String sTempColumnName,String sSerialNo, String GuarantyType, String Flag) throws Exception{
		
		//定义字段名称、字段变量值、抵押物循环变量值、返回结果
		if(sTempColumnName == null) throw new Exception("字段为空");
		
		String  strValue = "";  //字段变量值
		double sColumnValue = 0.0;//抵押物循环变量值
		double dvalue = 0.0;//总值
		
		//精确小数保留3位
		NumberFormat df = NumberFormat.getInstance();
		df.setMaximumFractionDigits(3);//设置保留三位小数
		df.setMinimumFractionDigits(3);
		String sTempValue = "";//格式化后的字符串
		
		String strSql = "select "+sTempColumnName+" from Guaranty_info  GI where exists (select 1 from guaranty_relative GR "
		+" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+escapeSql(sSerialNo)+"' and GR.GuarantyID=GI.Guarantyid )"
		+" and GuarantyType = '"+escapeSql(GuarantyType)+"'";
		try{
			rsTemp = Sqlca.getResultSet(strSql);
			while(rsTemp.next()){      
				sColumnValue = rsTemp.getDouble(sTempColumnName);  
				dvalue += sColumnValue;	
			}
			rsTemp.getStatement().close();
		}catch(Exception e){
			throw new Exception("\n查询字段错误,名称:"+sTempColumnName);
		}
		
		// The sum is rounded to three decimals and grouping commas are removed before parsing it
		// back. For example, 1500.12345 becomes "1,500.123" and then 1500.123 for numberToChinese.
		sTempValue = df.format(dvalue).replaceAll(",", "");
		if ("Big".equals(Flag)) {
			strValue= StringFunction.numberToChinese(Double.parseDouble(sTempValue));
		}
		else{
			// Without "Big", whole sums print without a fraction (2000.0 gives "2000") and others
			// use Double.toString (2000.5 gives "2000.5"). A sum beyond the int range saturates
			// the cast, fails the equality test and prints in exponent form.
			int refundInt = (int)dvalue;
			if(dvalue == refundInt){
				strValue = String.valueOf(refundInt);
			}
			else{
				strValue = String.valueOf(dvalue);
			}
		}
		return strValue;
	}

	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
