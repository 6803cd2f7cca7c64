/*
 * Combines node outcomes from the Analyser attribute into the highest authority level, ranked L1 <
 * L2 < L3 < REJECT and starting from L1. A REJECT ends the scan. Any value outside these four
 * throws. An empty key array gives L1.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * 基于规则组的权限结论判定：
 * 
 *    1：取规则组的所有节点结果，如有否决，则为否决，否则取L3、L2、L1中的最高级别
 *    2：只可处理REJECT,L1,L2,L3，
 *    
 */
public class GetAuthroizationRuleSetResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Analyser as = (Analyser)this.getAttribute("Analyser");
		String result = "L1";
		Object[] nodeRef = null;
		nodeRef = as.getNodeOutComes().getKeys();
		if(nodeRef == null)
			throw new Exception("没有找到节点。");
		// Example: outcomes L2, L3, L1 move the result from L1 to L2, then to L3, and the final L1
		// leaves L3 in place.
		for(int i=0;i<nodeRef.length;i++)
		{
			
			String s = (String)as.getNodeOutComes().getAttribute((String)nodeRef[i]);
			if(s == null)
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]结果为空。");
			if(s.equals("REJECT"))
			{
				result = max(result,"REJECT");
				break;
			}
			if(s.equals("L3"))
			{
				result = max(result,"L3");
			}
			else
			if(s.equals("L2"))
			{
				result = max(result,"L2");
			}
			else 
			if(s.equals("L1"))
			{
				result = max(result,"L1");
			}
			else
			{
				throw new Exception("规则组["+as.getRuleset().id+"]的节点["+(String)nodeRef[i]+"]的结果["+s+"]不可辨认。<br>标准的节点结果应为L1,L2,L3,REJECT。");
			}
		}
		return result;
	}
	
	/**
	 * Ranks each string as 4, 3, 2 or 1 for REJECT, L3, L2 or L1, and as 0 for anything else; on a
	 * tie it returns s2.
	 */
	private String max(String s1,String s2)
	{
		//赋予数值
		int i1 = 0;
		int i2 = 0;
		if(s1.equals("REJECT"))
			i1 = 4;
		else
		if(s1.equals("L3"))
			i1 = 3;
		else
			if(s1.equals("L2"))
				i1 = 2;
			else 
			if(s1.equals("L1"))
				i1 = 1;
		if(s2.equals("REJECT"))
			i2 = 4;
		else
		if(s2.equals("L3"))
			i2 = 3;
		else
			if(s2.equals("L2"))
				i2 = 2;
			else 
			if(s2.equals("L1"))
				i2 = 1;
		if(i1 > i2)
			return s1;
		else
			return s2;
	}

}
