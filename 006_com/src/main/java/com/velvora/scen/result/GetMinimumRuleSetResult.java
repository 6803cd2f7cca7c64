/*
 * Picks the node outcome with the smallest numeric value from the Analyser attribute and returns
 * it in its original text. The first value is taken without parsing; later ones are compared in
 * min. A parse failure is rethrown with the rule set and node named. No nodes gives "0".
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组取最小值结论判定：
 * 
 *    1：取规则组的所有节点数字结果的最小值
 *    
 */
public class GetMinimumRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		String result = "0";
		Object[] nodeRef = null;
		nodeRef = as.getNodeOutComes().getKeys();
		if(nodeRef == null)
			throw new Exception("没有找到节点。");
		for(int i=0;i<nodeRef.length;i++)
		{
			
			String s = (String)as.getNodeOutComes().getAttribute((String)nodeRef[i]);
			if(s == null)
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果为空。");
			if(i == 0)
				result = s;
			else
			{
				try{
				result = min(result,s);
				}catch(Exception e){throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果无法转换成为数字。");}
			}
		}
		return result;
	}
	
	/**
	 * On equal values the earlier s1 is kept, e.g. "5.0" then "5" returns "5.0".
	 */
	private String min(String s1,String s2) throws Exception
	{
		//赋予数值
		double i1 = 0;
		double i2 = 0;
		i1 = Double.valueOf(s1);
		i2 = Double.valueOf(s2);
		if(i1 > i2)
			return s2;
		else
			return s1;
	}

}
