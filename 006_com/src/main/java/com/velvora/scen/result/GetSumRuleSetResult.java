/*
 * Adds the numeric outcomes of all nodes from the Analyser attribute and returns the total as
 * text, e.g. "2" and "3.5" give "5.5". No nodes give "0.0".
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组取累加值结论判定：
 * 
 *    1：取规则组的所有节点数字结果的累加值
 *    
 */
public class GetSumRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		double sum = 0D;
		Object[] nodeRef = null;
		nodeRef = as.getNodeOutComes().getKeys();
		if(nodeRef == null)
			throw new Exception("没有找到节点。");
		for(int i=0;i<nodeRef.length;i++)
		{
			String s = (String)as.getNodeOutComes().getAttribute((String)nodeRef[i]);
			if(s == null)
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果为空。");
			// A non-numeric outcome throws NumberFormatException, and that exception does not name
			// the node.
			sum += Double.parseDouble(s);
		}
		return String.valueOf(sum);
	}

}
