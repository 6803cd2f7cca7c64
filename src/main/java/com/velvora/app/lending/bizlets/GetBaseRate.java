/*
 * Reads a contract's rate mode, loan term and float percentage. From them it derives the base
 * rate, the execution rate, and that rate divided by 12 and multiplied by 10. It returns the one
 * named by the Flag attribute.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据合同流水号计算基准利率、执行利率及执行月利率
 *
 */
public class GetBaseRate extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号
		String sFlag = (String)this.getAttribute("Flag");//利率类型
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		String sRateMode = "";//利率模式
		int sLoanTerm = 0;//贷款期限
		double RateFloat = 0.0;//利率浮动百分比
		String BaseRateCode = "";//基准利率代码
		Double BaseRate = 0.0;//基准利率
		double BusinessRate = 0.0;//执行利率
		double BusinessRateMonth = 0.0;//执行月利率
		
		ASResultSet rs = Sqlca.getASResultSet("select RateMode,LoanTerm,RateFloat from business_contract where SerialNo = '"+escapeSql(sSerialNo)+"' ");
		if(rs.next()){
			sRateMode = rs.getString("RateMode");
			sLoanTerm = rs.getInt("LoanTerm");
			RateFloat = rs.getDouble("RateFloat");
		}
		if(sRateMode == null) sRateMode = "";
		rs.close();
		
		// Mode 01 maps to base-rate code 010 and mode 02 to 060; any other mode leaves the code
		// empty for the lookup.
		if("01".equals(sRateMode)){
			BaseRateCode = "010";
		}
		if("02".equals(sRateMode)){
			BaseRateCode = "060";
		}
		BaseRate = NumberTools.round(InterestRateConfig.getBaseRateVaue(BaseRateCode,sLoanTerm),6);
		// Float is a percentage: base 4.35 with float 10 gives 4.35×1.1 = 4.785, and the monthly
		// value is 4.785/12×10 = 3.9875, each rounded to six decimals.
		BusinessRate = NumberTools.round(BaseRate*(1+RateFloat/100),6) ;
		BusinessRateMonth = NumberTools.round((BusinessRate/12)*10,6) ;
		if("BaseRate".equals(sFlag)){
			return String.valueOf(BaseRate);
		}
		if("BusinessRate".equals(sFlag)){
			return String.valueOf(BusinessRate);
		}
		if("BusinessRateMonth".equals(sFlag)){
			return String.valueOf(BusinessRateMonth);
		}
		// An unrecognised or missing Flag returns an empty string.
		return "";
	}
}
