/*
 * Folds node outcomes from the Analyser attribute into "true" or "false": the first outcome equal
 * to false, in any letter case, stops the scan with "false". Every other non-null value, including
 * empty text, counts as true. No nodes give "true".
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组的真假结论判定：
 * 
 *    1：取规则组的所有节点结果，存在假则认为为假，必须全部为真，才真
 *    
 */
public class GetTrueFalseRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		String result = "true";
		Object[] nodeRef = null;
		nodeRef = as.getNodeOutComes().getKeys();
		if(nodeRef == null)
			throw new Exception("没有找到节点。");
		for(int i=0;i<nodeRef.length;i++)
		{
			
			String s = (String)as.getNodeOutComes().getAttribute((String)nodeRef[i]);
			if(s == null)
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果为空。");
			if(s.equalsIgnoreCase("false"))
			{
				result = "false";
				break;
			}
		}
		return result;
	}

}
