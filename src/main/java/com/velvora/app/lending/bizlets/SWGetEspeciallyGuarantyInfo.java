/*
 * Reads every guaranty of type 020010 linked to an SWContractApply application, sums their
 * confirmed values and builds a slash-joined list of each one's amount in Chinese numerals. Flag
 * then picks which of these, if any, is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 汇总申请项下押品（GuarantyType为020010）的确认价值，
 * 按Flag返回大写金额、小写金额或各押品大写金额的组合。
 */
public class SWGetEspeciallyGuarantyInfo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sApplySerialNo = (String) getAttribute("SerialNo");
		if(sApplySerialNo == null) sApplySerialNo = "";
		
		String sFlag = (String) getAttribute("Flag");
		if(sFlag == null) sFlag = "";
		
		   //定义变量
		   String sReturn = "";
		   double dEvalNetValue = 0.0D;
		   double dConfirmValue = 0.0D;
		   String sConfirmValueGroup = "";//确认价值组合
		   String sConfirmValueGroup1 = "";
		   String sValue = "";
		   
		   ASResultSet rs = Sqlca.getResultSet("select ConfirmValue,EvalNetValue from Guaranty_info  GI where exists " +
		   										"(select 1 from guaranty_relative GR  where GR.ObjectType = 'SWContractApply' " +
		   										"and GR.ObjectNo = '"+escapeSql(sApplySerialNo)+"' "+
		   										"and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '020010'");
		   
		   while(rs.next()){
			   String sEvalNetValue = rs.getString("EvalNetValue");
			   String sConfirmValue = rs.getString("ConfirmValue");
			   
			   // A null column counts as 0. Text that is not a number makes parseDouble throw.
			   if(sEvalNetValue==null) sEvalNetValue = "0";
			   if(sConfirmValue==null) sConfirmValue = "0";
			   
			   dEvalNetValue += Double.parseDouble(sEvalNetValue);//所有抵质押物评估净值的总和
			   dConfirmValue += Double.parseDouble(sConfirmValue);//所有抵质押物确认价值总和
			   
			   sValue = StringFunction.numberToChinese(Double.parseDouble(sConfirmValue));
			   
			   // For confirmed values 100 and 200, the list becomes A/B/, where A and B are the
			   // Chinese-numeral forms; the trailing slash is cut when the list is returned.
			   sConfirmValueGroup += sValue+"/";
		   }
		   
		   rs.getStatement().close();
		   
		   if("capitalization".equals(sFlag))
		   {
		       sReturn = StringFunction.numberToChinese(dConfirmValue);
		   }
		   else if("smallness".equals(sFlag)){
			   // Every comma is removed from the toMoney text, so the result can be used as a
			   // plain number string.
			   sReturn = StringFunction.replace(DataConvert.toMoney(dConfirmValue), ",", "");
		   }
		   
		   else if("othercapitalization".equals(sFlag)){
			   sReturn = sConfirmValueGroup.length() > 0 ? sConfirmValueGroup.substring(0,sConfirmValueGroup.length()-1) : "";
		   }else{
			   // An empty or unknown Flag returns a run of spaces rather than an empty string.
			   sReturn = "             ";
		   }
		   
		   return sReturn;
	}

	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
