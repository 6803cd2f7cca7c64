/*
 * Reduces the node outcomes of the rule set to one boolean string. The result is "true" unless an
 * outcome equals false in any case, which stops the scan and returns "false".
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetTrueFalseRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		String sOutCome = "true";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
		
		for(int i = 0; i < nodeKeys.length; i ++){
			String sNodeOutCome = (String)analyser.getNodeOutComes().getAttribute((String)nodeKeys[i]);
			if(sNodeOutCome == null)
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			// Any other outcome, even a non-boolean one, keeps the result true; for example, TRUE,
			// x, False gives false.
			if(sNodeOutCome.equalsIgnoreCase("false")){
				sOutCome = "false";
				break;
			}
 				
		}
		
		return sOutCome;
	}


}
