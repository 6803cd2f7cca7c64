/*
 * Reads RiskFundBalance from the first related RiskFundCost object, rounds it to cents into
 * accounting variable AMT5100102, then builds subledger details from the transaction and saves it.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

public class FeeRiskFund extends BasicTransactionScript {

	@Override
	@SuppressWarnings("unchecked")
    public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		// get(0) throws when no RiskFundCost object is related.
		BusinessObject Trans_FeeAdjust = transaction.getRelativeObjects("RiskFundCost").get(0);
		double amount = Trans_FeeAdjust.getAttributeDoubleValue("RiskFundBalance");
		/********* 初始化会计变量，设置 会计变量数据 ***********/
		BusinessObject calvars = new BusinessObject();								
		calvars.setAttribute("AMT5100102", NumberTools.round(amount,2));	//风险金余额
		transaction.setRelativeObject("CalVariables", calvars);
		/********* 返回处理结果 ***********/
		result.addAll(createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);
		save(transaction);
		return result;
	}

}
