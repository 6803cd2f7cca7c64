/*
 * Returns PASS for any rule set whose outcome keys are not null. It reads the keys only to throw
 * when getKeys() returns null and never reads the outcomes.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetFreeClassRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		String sOutCome = "PASS";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
	
		return sOutCome;
	}


}
