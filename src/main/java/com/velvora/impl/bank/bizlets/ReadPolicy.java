/*
 * Reads an approval policy through PolicyReader, passing the PolicyID attribute as both the syntax
 * code and the policy id, plus a fixed 10, and returns the result as a String.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.policy.PolicyReader;

/**
 * 功能: 读取审批政策
 */
public class ReadPolicy extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取传入参数
		//审批政策编号
		String syntaxCode = (String)this.getAttribute("PolicyID"); 
		String policyID= (String)this.getAttribute("PolicyID"); 
		PolicyReader policyRead = new PolicyReader();
		String PolicyVersion = (String) policyRead.read(Sqlca,syntaxCode,policyID,10);
		return PolicyVersion;
		
	}

}
