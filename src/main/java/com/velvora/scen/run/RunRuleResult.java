/*
 * Runs a rule set against the caller's context and returns only its OutCome value, without the log
 * type or log serial number that RunRuleSet adds.
 */
package com.velvora.scen.run;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;
import com.velvora.script.AmarInterpreter;

public class RunRuleResult extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// 1)获取规则组编号
		String sRsID = (String)this.getAttribute("RSID");
		
		// 2)获取参数
		String sParams = (String)this.getAttribute("Params");
		if(sParams == null) sParams = "";
		
		// 3)创建会话即解释器
		AmarInterpreter intp = new AmarInterpreter();
		intp.addDictionaries(this.getContext());
	
		// 4)创建规则并预审，仅返回结果状态
		ASValuePool opPool = null;
		try {
			Analyser rs = new Analyser(Sqlca,intp,sRsID);
			opPool = rs.analyse(Sqlca,sParams);
		} catch (Exception e) {
			// Failures are printed with the rule set number and rethrown unchanged.
			System.out.println("========执行规则组[" + sRsID + "]时发生错误。错误信息：" + e.toString());
			throw e;
		}

		// 6)返回结果
		return (String)opPool.getAttribute("OutCome");
	}
}
