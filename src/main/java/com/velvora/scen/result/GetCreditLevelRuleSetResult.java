/*
 * Sums the node scores by running GetSumRuleSetResult on the same Analyser and passes the total to
 * the calcCreditLevel script function. It returns the money-formatted total and the level joined
 * by a slash.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;
import com.velvora.script.AmarInterpreter;

/**
 * 基于规则组的信用等级结论判定：
 * 
 *    1：取规则组所有节点得分的累加值，通过自定义函数calcCreditLevel映射为信用等级
 *    
 */
public class GetCreditLevelRuleSetResult extends Bizlet {

	public Object run(Transaction sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		GetSumRuleSetResult grsrs = new GetSumRuleSetResult();
		grsrs.setAttribute("Analyser", as);
		String sum = (String)grsrs.run(sqlca);
		AmarInterpreter ai=new AmarInterpreter();
		// The sum text, e.g. 85.0, is spliced into the script expression as its argument.
		String level = ai.explain( sqlca, "!自定义.calcCreditLevel("+sum+")").toStringValue();
		return DataConvert.toMoney(sum)+"/"+level;
	}

}
