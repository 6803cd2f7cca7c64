/*
 * Checks that a fee pricing entry's begin date falls after the current business date, returning
 * "true" if it does and "false" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*  判断费用定价信息录入的开始日期是否大于当前营业日期
 * 	出参：字符串
 * */	
public class CheckBusinessFeeIsNow extends Bizlet {
	public Object  run(Transaction Sqlca) throws Exception{
		String sBeginDate = (String) getAttribute("BeginDate");//生效日期
		if(sBeginDate == null) sBeginDate = "";
		
		String sReturn = "true";
		String deductDate = "";//日期
		deductDate = SystemConfig.getBusinessDate();	//营业日期
		
		//如果生效日期小于等于当前营业日期时，return false;
		if(sBeginDate.compareTo(deductDate) <=0 ){
			// Dates compare as strings, so they need one fixed-width format; an empty BeginDate
			// sorts first and gives "false".
			sReturn = "false";
		}
		return sReturn;
	}
}
