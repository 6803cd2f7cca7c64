/*
 * Returns the largest node outcome of the rule set, compared as numbers but returned as the
 * original string. The first outcome seeds the result, and each later one is compared through max.
 * A parse failure is rethrown with a message naming the rule set and the node.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetMaximumRuleSetResult extends Bizlet {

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
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			if(i == 0){
				sOutCome = sNodeOutCome;
			}else{
				try{
					sOutCome = max(sOutCome,sNodeOutCome);
				}catch(Exception e){
					throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果无法转换成为数字。").toString()));
				}
			}
 				
		}
		
		return sOutCome;
	}


	/**
	 * 返回最大的值。
	 */
	private String max(String a, String b) throws Exception{
		
		double dA = 0;
		double dB = 0;
		dA = Double.valueOf(a);
		dB = Double.valueOf(b);
		
		// Ties return b, so the later string is kept; for example, "5" then "5.0" gives "5.0".
		if(dA > dB){
			return a;
		}
		return b;
	}
}
