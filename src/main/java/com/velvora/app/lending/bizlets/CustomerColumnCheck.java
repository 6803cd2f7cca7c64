/*
 * Returns "Success" if the customer has a contract, flagged iscustomerflag '1', with a putout of
 * status '1' and a putoutdate later than twelve months before today, and "Error" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/** 
* 方法描述：客户在过去12个月内是否发生过放款
 */

public class CustomerColumnCheck extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sCustomerID=DataConvert.toString((String)this.getAttribute("CustomerID"));//客户编号
		String sResult="Error";
		String sRemark="";
		int i=0;
		
		//判断客户是否在过去的12个月内发生过贷款业务 
		String sToday = StringFunction.getToday(); //当前时间
		String sInputDateLeast = DateTools.getRelativeDate(sToday, "M",-12); //12个月前的日期
		String sSql = " select bc.putoutdate "+
						" From business_contract bc ,business_putout bp "+
						" where bc.iscustomerflag='1' and  bp.contractserialno=bc.serialno "+
						" and bp.putoutstatus='1'  and bc.putoutdate > '"+sInputDateLeast+"'"+
						" and bc.customerid='"+sqlText(sCustomerID)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			// A row sets "Success" only when getMonths from the cutoff to its putoutdate is
			// negative; with no matching rows the result stays "Error".
			if(DateTools.getMonths(sInputDateLeast,DataConvert.toString(rs.getString("putoutdate"))) < 0){
				sResult="Success";
			}				
		}
		rs.close();
		return sResult;
	}
	
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
