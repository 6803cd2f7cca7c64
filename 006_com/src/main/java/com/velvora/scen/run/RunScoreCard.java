/*
 * Scores a credit application held in the interpreter's memory: it files a new evaluation record
 * for today under the given template, then lets a ScoreCard bound to that record compute the
 * result.
 */
package com.velvora.scen.run;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.scorecard.ScoreCard;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.IScriptObject;

public class RunScoreCard extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// 1)创建会话即解释器
		AmarInterpreter intp = new AmarInterpreter();
		intp.addDictionaries(this.getContext());
		
		// 2)获取创建评分卡对象的参数
		String sTemplate = (String)this.getAttribute("Template");
		
		// 4)创建评分对象
		IScriptObject apply = (IScriptObject)intp.getMemory().getAttribute("Apply");
		// "Apply" must already be in memory, loaded from the context, because it supplies the
		// object number.
		if(apply == null){
			throw new Exception("执行评分卡[" + sTemplate + "]时发生错误：没有在脚本场景中找到申请信息。");
		}
		String sObjectType = "CBCreditApply";
		String sObjectNo = (String)apply.getAttribute("SERIALNO");
		String today = StringFunction.getToday();
		// The period passed is the first seven characters of today's date string.
		String sEvaluateSerialNo = ScoreCard.newEvaluate(sObjectType,sObjectNo,today.substring(0, 7),sTemplate,today,"","system",Sqlca);
		ScoreCard sc = new ScoreCard(Sqlca,intp,sObjectType,sObjectNo,sEvaluateSerialNo);
		
		// 5)开始评分
		return sc.score();
	}
}
