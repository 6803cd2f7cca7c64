/*
 * Returns the smallest node outcome of the rule set, compared as numbers but returned as the
 * original string. The first outcome seeds the result, and each later one goes through min. A
 * parse failure is rethrown with a message naming the rule set and the node.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetMinimumRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		// Stays "0" only when the node list is empty.
		String sOutCome = "0";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
		
		for(int i = 0; i < nodeKeys.length; i ++){
			String sNodeOutCome = (String)analyser.getNodeOutComes().getAttribute((String)nodeKeys[i]);
			if(sNodeOutCome == null)
				throw new Exception("规则组["+ (analyser.getRuleset()==null?"":new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			
			if(i == 0){
				sOutCome = sNodeOutCome;
			}else{
				try{
					sOutCome = min(sOutCome,sNodeOutCome);
				}catch(Exception e){
					throw new Exception("规则组[" + analyser.getRuleset().id + "]的节点[" + (String)nodeKeys[i] + "]结果无法转换成为数字。");
				}
			}
 				
		}
		
		return sOutCome;
	}


	/**
	 * 返回最小的值。
	 */
	private String min(String a, String b) throws Exception{
		
		double dA = 0;
		double dB = 0;
		dA = Double.valueOf(a);
		dB = Double.valueOf(b);
		
		// Ties return a, so the earlier string is kept; for example, "5" then "5.0" gives "5".
		if(dA > dB){
			return b;
		}
		return a;
	}
}
