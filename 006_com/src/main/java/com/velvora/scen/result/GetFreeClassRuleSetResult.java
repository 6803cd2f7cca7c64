/*
 * Returns PASS whatever the node outcomes are, and throws only when the Analyser reports a null
 * key array.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetFreeClassRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		String result = "PASS";
		if(as.getNodeOutComes().getKeys() == null)
			throw new Exception("没有找到节点。");
		return result;
	}

}
