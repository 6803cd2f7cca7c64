/*
 * Runs the decision tree named by TreeID against the caller's context, which is loaded into a new
 * interpreter as dictionaries, and reports the outcome and log serial number from the tree walk.
 */
package com.velvora.scen.run;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.dtree.Monkey;
import com.velvora.script.AmarInterpreter;

public class RunDTree extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		// 1)获取决策树编号
		String sTreeID = (String)this.getAttribute("TreeID");
		
		// 2)获取参数
		String sParams = (String)this.getAttribute("Params");
		if(sParams == null) sParams = "";
		
		// 4)创建会话即解释器
		AmarInterpreter intp = new AmarInterpreter();
		intp.addDictionaries(this.getContext());
		
		// 6)创建猴子浏览决策树
		Monkey monkey = new Monkey(Sqlca,intp,sTreeID);
		
		// 7)开始攀登
		ASValuePool opPool = monkey.climbTree(Sqlca,sParams);
		// 8)返回结果
		String sOutCome = (String)opPool.getAttribute("OutCome");
		String sLogID = (String)opPool.getAttribute("LogSerialNo");
		// The result is a semicolon-separated key=value string, for example
		// "OutCome=X;LogType=DECISION_TREE;LogID=Y".
		return "OutCome=" + sOutCome + ";LogType=DECISION_TREE;LogID=" + sLogID;
	}
}
