/*
 * Evaluates the rule set named by the RSID attribute under the caller's context and returns
 * "OutCome=...;LogType=RULE_SET;LogID=..." assembled from the analysis result's OutCome and
 * LogSerialNo.
 */
package com.velvora.scen.run;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;
import com.velvora.script.AmarInterpreter;

public class RunRuleSet extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sRSID = (String)this.getAttribute("RSID");
		String sParams = (String)this.getAttribute("Params");
		if(sParams == null) sParams = "";
		
		AmarInterpreter interpreter =  new AmarInterpreter(); 
		interpreter.addDictionaries(this.getContext()); 
		
		ASValuePool trip = null;
		
		try{
			Analyser analyzer = new Analyser(Sqlca, interpreter, sRSID);
			trip = analyzer.analyse(Sqlca, sParams);
			
			
		}catch(Exception ex){
			System.out.println("========执行规则组["+sRSID+"]时发生错误。错误信息："+ex.toString());
			throw ex;
		}
		
		String sOutCome = (String)trip.getAttribute("OutCome");
		String sLogID = (String)trip.getAttribute("LogSerialNo");
		
		return "OutCome="+sOutCome+";LogType=RULE_SET"+";LogID="+sLogID;
	}
}
