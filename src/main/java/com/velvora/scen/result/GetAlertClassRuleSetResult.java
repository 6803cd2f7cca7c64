/*
 * Folds the node outcomes of the rule set into one class. REJECT wins and stops the scan, any
 * ALERT raises the result from PASS, and any other outcome leaves it unchanged.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetAlertClassRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		String sOutCome = "PASS";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
		
		for(int i = 0; i < nodeKeys.length; i ++){
			String sNodeOutCome = (String)analyser.getNodeOutComes().getAttribute((String)nodeKeys[i]);
			if(sNodeOutCome == null)
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			// REJECT is matched ignoring case, whereas ALERT must match exactly; for example,
			// outcomes PASS, alert, ALERT give ALERT.
			if(sNodeOutCome.equalsIgnoreCase("REJECT")){
				sOutCome = "REJECT";
				break;
			}
			
			if(sNodeOutCome.equals("ALERT")){
				if(!sOutCome.equals("REJECT")){
					sOutCome = "ALERT";
				}
			}
 				
		}
		
		return sOutCome;
	}


}
