/*
 * Reports whether a credit re-evaluation record has been saved. The result is "True" by default,
 * "False" when the row exists but ConfirmBusinessSum is null, and "FalseNull" when
 * ApproveCycleRatio is null or empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class JudgeAlreadySaved extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//将传入的参数项对应的业务字段值提取出来
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";
		
		//定义变量
		String sConfirBusinessSum = "";
		String sReturn = "True";
		
		//单引号转义，防止SQL注入
		String sSqlObjectNo = sObjectNo.replace("'", "''");
		
		ASResultSet rs = null;
		String sSql = "select ConfirmBusinessSum from Credit_Reevaluate where SerialNo = '"+sSqlObjectNo+"'";
		rs = Sqlca.getASResultSet(sSql);
		// If no row matches, this check leaves the result at "True".
		if(rs.next()){
			sConfirBusinessSum = rs.getString("ConfirmBusinessSum");
			if(sConfirBusinessSum == null){
				sReturn = "False";
			}
		}
		rs.close();
		
		// This check runs second, so "FalseNull" overrides "False" when both fields are missing.
		sSql = "select ApproveCycleRatio from CREDIT_REEVALUATE where SerialNo = '"+sSqlObjectNo+"'";
		String sApproveCycleRatio = Sqlca.getString(sSql);
		if(sApproveCycleRatio == null || "".equals(sApproveCycleRatio)){
			sReturn = "FalseNull";
		}
		
		return sReturn;
	}
}
