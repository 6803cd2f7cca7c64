/*
 * Reads the ObjectType, ObjectNo and SerialNo attributes of a bizlet call, turning any missing
 * ones into empty strings, and gives an empty string as its check result.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetBranchVerifCheck extends Bizlet {
	/**
	 * Returns an empty string for every input.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		
		//获得输入参数
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		// Each null attribute becomes an empty string here.
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		
		//定义变量
		String sReturnValue = "";//返回值
		return sReturnValue;
	}
}
