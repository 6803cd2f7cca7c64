/*
 * Reduces all node outcomes from the Analyser attribute to one verdict: any REJECT wins at once,
 * otherwise any ALERT, otherwise PASS. A null key array throws; an empty one gives PASS.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组的警示类结论判定：
 * 
 *    1：取规则组的所有节点结果，如有否决，则为否决，若存在警告，则为警告，其余为通过
 *    
 */
public class GetAlertClassRuleSetResult extends Bizlet {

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
			// REJECT matches in any letter case, but ALERT must match exactly; for example PASS,
			// ALERT, reject gives REJECT.
			if(s.equalsIgnoreCase("REJECT"))
			{
				result = "REJECT";
				break;
			}
			else
				if(s.equals("ALERT") && result.equals("REJECT") == false)
					result = "ALERT";
		}
		return result;
	}

}
