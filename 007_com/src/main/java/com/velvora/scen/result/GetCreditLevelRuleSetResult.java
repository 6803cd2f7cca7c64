/*
 * Computes a credit level for a rule set. It sums the node outcomes through GetSumRuleSetResult,
 * passes that sum to the script function calcCreditLevel, and returns the sum formatted as money,
 * a slash, then the script's answer.
 */
package com.velvora.scen.result;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.Anything;

public class GetCreditLevelRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser)this.getAttribute("Analyser");
		
		GetSumRuleSetResult grsr = new GetSumRuleSetResult();
		
		// The same Analyser is handed on so that the sum covers this rule set's nodes.
		grsr.setAttribute("Analyser", analyser);
		String dSum = (String)grsr.run(Sqlca);
		
		
		AmarInterpreter interpreter = new AmarInterpreter();
		Anything anyValue = interpreter.explain(Sqlca,"!自定义.calcCreditLevel("+dSum+")");
		String sResult = anyValue.toStringValue();
		return (DataConvert.toMoney(dSum)) + "/" + sResult;
	}
}
