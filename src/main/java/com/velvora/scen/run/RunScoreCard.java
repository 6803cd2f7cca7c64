/*
 * Scores the credit application held as Apply in the script memory against the scorecard template
 * named by the Template attribute. It first registers a new evaluation record, then scores that
 * record and returns the scorecard's result string.
 */
package com.velvora.scen.run;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.scorecard.ScoreCard;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.IScriptObject;

public class RunScoreCard extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		AmarInterpreter interpreter =  new AmarInterpreter(); 
		interpreter.addDictionaries(this.getContext()); 
		
		String sTemplate = (String)this.getAttribute("Template");
		IScriptObject apply = (IScriptObject)interpreter.getMemory().getAttribute("Apply");
		// Without an Apply object there is no serial number to evaluate, so the run fails before
		// any evaluation record is created.
		if(apply == null){
			throw new Exception("执行评分卡["+sTemplate+"]时发生错误：没有在脚本场景中找到申请信息。");
		}
		String sObjectType = "CBCreditApply";
		String sObjectNo = (String)apply.getAttribute("SERIALNO");
		
		String sToday = StringFunction.getToday();
		String sAccountMonth = sToday.substring(0, 7);
		
		String sSerialNo = ScoreCard.newEvaluate(sObjectType, sObjectNo,sAccountMonth, sTemplate, sToday, "", "system",Sqlca);
		
		ScoreCard sc = new ScoreCard(Sqlca,interpreter, sObjectType, sObjectNo, sSerialNo);
		
		String sReturn = sc.score();
		
		return sReturn;
	}
}
