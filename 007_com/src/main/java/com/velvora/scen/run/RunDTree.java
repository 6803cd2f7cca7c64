/*
 * Runs the decision tree named by the TreeID attribute under the caller's context and returns
 * "OutCome=...;LogType=DECISION_TREE;LogID=..." built from the result pool.
 */
package com.velvora.scen.run;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.dtree.Monkey;
import com.velvora.script.AmarInterpreter;

public class RunDTree extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		String sTreeID = (String)this.getAttribute("TreeID");
		String sParams = (String)this.getAttribute("Params");
		// Params defaults to an empty string, so climbTree never receives null when the attribute
		// is missing.
		if(sParams == null) sParams = "";
		
		AmarInterpreter interpreter =  new AmarInterpreter(); 
		interpreter.addDictionaries(this.getContext()); 
		
		Monkey monkey = new Monkey(Sqlca, interpreter, sTreeID);
		
		ASValuePool trip = monkey.climbTree(Sqlca, sParams);
		String sOutCome = (String)trip.getAttribute("OutCome");
		String sLogID = (String)trip.getAttribute("LogSerialNo");
		
		return "OutCome="+sOutCome+";LogType=DECISION_TREE"+";LogID="+sLogID;
	}

}
