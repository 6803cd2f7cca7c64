/*
 * Works out either the revolving (cyclic) amount or the non-revolving remainder of a loan contract
 * and returns it as text, either plain or in StringFunction.numberToChinese form. The contract row
 * supplies the linked application serial, the cycle flag and the contract amount. The cyclic
 * amount comes from the newest flow opinion of that application. The Flag attribute picks which
 * figure is returned, and IfBig picks the format.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据合同流水号获取循环额度或非循环额度信息
 */
public class GetQuantumLimitInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String objectNo = (String) this.getAttribute("ObjectNo");
		String flag = (String) this.getAttribute("Flag");
		String tsufix = (String) this.getAttribute("IfBig");
		String serialNo = "";		
		String cycleFlagHT = "";//是否循环额度(合同)
		double cycleSum = 0.0d; //循环额度
		double businessSum = 0.0d; //合同金额
		double noCycleSum = 0.0d;
		String returnInfo = "";
		
		// relativeserialno links the contract to its application, and that serial keys both the
		// fallback flag lookup and the opinion query below.
		serialNo = Sqlca.getString("select relativeserialno from business_contract where SerialNo='"+escapeSql(objectNo)+"'");
		//循环额度标识
		 cycleFlagHT = DataConvert.toString(Sqlca.getString("select CycleFlag from business_contract where serialno='"+escapeSql(objectNo)+"'"));
		//如果为空白，则取贷款审批申请的循环额度标示
		if("".equals(cycleFlagHT)){
			 cycleFlagHT = DataConvert.toString(Sqlca.getString("select CycleFlag from business_apply where serialno='"+escapeSql(serialNo)+"'"));
		}		
	
		//循环额度
		cycleSum = Sqlca.getDouble("select nvl(CYCLESUM,0) from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where CYCLESUM  is not null and ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeSql(serialNo)+"')");
		//合同金额
		businessSum = Sqlca.getDouble("select BusinessSum from business_contract where SerialNo='"+escapeSql(objectNo)+"'");
		// A cycle flag of "0" forces the cyclic part to zero, so "cyc" then yields 0 and "nocyc"
		// yields the whole contract amount.
		if("0".equals(cycleFlagHT))
			cycleSum = 0.0;
		// Any Flag other than "cyc" or "nocyc", or any IfBig other than "N" or "Y", leaves the
		// result as the empty string.
		if("cyc".equals(flag))
		{
			if("N".equals(tsufix)){
				returnInfo = DataConvert.toString(cycleSum);
			}
			else if("Y".equals(tsufix)){
				returnInfo = StringFunction.numberToChinese(cycleSum);
			}

		}
		else if("nocyc".equals(flag))
		{
			if("N".equals(tsufix)){
				// The remainder is floored at zero: a contract of 1,000,000 with a cyclic amount
				// of 300,000 gives 700,000, while a cyclic amount of 1,200,000 gives 0.0.
				if(businessSum >= cycleSum){
					returnInfo = DataConvert.toString(businessSum - cycleSum);
				}
				else{
					returnInfo =DataConvert.toString(0.0);
				}
			
			}
			else if("Y".equals(tsufix)){
				if(businessSum >= cycleSum){
					returnInfo = StringFunction.numberToChinese(businessSum - cycleSum);
				}
				else{
					returnInfo =StringFunction.numberToChinese(0.0);
				}
		
			}
		}
		
		return returnInfo;
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
