/*
 * Folds the node outcomes held by the Analyser attribute into one approval level. run walks each
 * node key, throws on a missing or unrecognised outcome, and passes each known level through max,
 * so the running result only rises.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

/**
 * Combines node outcomes into the highest approval level. The order is L1 < L2 < L3 < REJECT, and
 * with no nodes the result is L1.
 */
public class GetAuthroizationRuleSetResult extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		String sOutCome = "L1";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
		
		for(int i = 0; i < nodeKeys.length; i ++){
			String sNodeOutCome = (String)analyser.getNodeOutComes().getAttribute((String)nodeKeys[i]);
			if(sNodeOutCome == null)
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			// REJECT ranks highest, so no later node can change the result and the loop stops;
			// nodes after it are not checked for null or unknown values.
			if(sNodeOutCome.equals("REJECT")){
				sOutCome = max(sOutCome, "REJECT");
				break;
			}
			
			if(sNodeOutCome.equals("L3")){
				sOutCome = max(sOutCome, "L3");
			}else if(sNodeOutCome.equals("L2")){
				sOutCome = max(sOutCome, "L2");
			}else if(sNodeOutCome.equals("L1")){
				sOutCome = max(sOutCome, "L1");
			}else{
				// Any outcome other than L1, L2, L3 or REJECT fails the whole rule set.
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]的结果[").append(sNodeOutCome).append("]不可辨认。<br>标准的节点结果应为L1,L2,L3,REJECT。").toString()));
			}
 				
		}
		
		return sOutCome;
	}


	/**
	 * 返回两个审批级别中的较大的值。
	 */
	private String max(String a, String b) {
		
		// A string outside the four levels keeps rank 0, below L1. Example: max("L2", "L3")
		// compares 2 with 3 and returns "L3".
		int iA = 0;
		int iB = 0;
		if(a.equals("REJECT")){
			iA = 4;
		}else if(a.equals("L3")){
			iA = 3;
		}else if(a.equals("L2")){
			iA = 2;
		}else if(a.equals("L1")){
			iA = 1;
		}
		
		if(b.equals("REJECT")){
			iB = 4;
		}else if(b.equals("L3")){
			iB = 3;
		}else if(b.equals("L2")){
			iB = 2;
		}else if(b.equals("L1")){
			iB = 1;
		}
		
		// On equal ranks b is returned, so max("L1", "L1") gives the second argument.
		if(iA > iB){
			return a;
		}else{
			return b;
		}
	}
}
