/*
 * Returns EXTRE if any node outcome from the Analyser attribute is EXTRE, otherwise PASS. It
 * throws on a null key array or a null outcome.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组的否决结论判定：
 * 
 *    1：取规则组的所有节点结果，只要存在EXTRE则为EXTRE，否则为通过
 *    
 */
public class GetVetoClassRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		String result = "PASS";
		Object[] nodeRef = null;
		nodeRef = as.getNodeOutComes().getKeys();
		if(nodeRef == null)
			throw new Exception("没有找到节点。");
		for(int i=0;i<nodeRef.length;i++)
		{
			
			String s = (String)as.getNodeOutComes().getAttribute((String)nodeRef[i]);
			if(s == null)
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果为空。");
			// The wrapped value is found, at index 1, only when s is exactly EXTRE, so extre or
			// EXTR do not match.
			if((",@EXTRE#").indexOf("@" + s + "#") > 0)
			{
				result = "EXTRE";
				break;
			}
		}
		return result;
	}

}
