/*
 * Maps each node outcome of the rule set to an approval level and returns the highest one reached:
 * PASS, L1, L2, L3 or REJECT. Each outcome is wrapped as @value# and searched for in comma-led
 * code lists, and max ranks the levels from 0 to 4. A REJECT outcome ends the scan at once, and an
 * outcome found in no list leaves the result unchanged.
 */
package com.velvora.scen.result;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;

public class GetVetoClassRuleSetResult extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		Analyser analyser = (Analyser) this.getAttribute("Analyser");
		
		String sOutCome = "PASS";
		
		Object[] nodeKeys = analyser.getNodeOutComes().getKeys();
		if(nodeKeys == null){
			throw new Exception("没有找到节点。");
		}
		
		for(int i = 0; i < nodeKeys.length; i ++){
			String sNodeOutCome = (String)analyser.getNodeOutComes().getAttribute((String)nodeKeys[i]);
			if(sNodeOutCome == null)
				throw new Exception("规则组[" + (analyser.getRuleset() == null ? "" : new StringBuilder(String.valueOf(analyser.getRuleset().id)).append("]的节点[").append((String)nodeKeys[i]).append("]结果为空。").toString()));
			
			//自动退回
			if(",@REJECT#".indexOf(new StringBuilder("@").append(sNodeOutCome).append("#").toString()) >0){
				// The @ and # wrapping makes only whole codes match; for example, 01 becomes @01#,
				// which is not found in @010#. The test is > 0 because each list starts with a
				// comma at index 0.
				sOutCome = max(sOutCome, "REJECT");
				// REJECT is the top rank, so later nodes could not change the result.
				break;
			}else if(",@020#,@030#,@040#,@050#,@080#,@090#,@REJECT#,@L3#".indexOf(new StringBuilder("@").append(sNodeOutCome).append("#").toString()) > 0){
				//一票否决
				//3级审批
				sOutCome = max(sOutCome, "L3");
			}else if(",@010#,@070#,@L2#".indexOf(new StringBuilder("@").append(sNodeOutCome).append("#").toString()) > 0){
				//2级审批
				sOutCome = max(sOutCome, "L2");
			}else if(",@ALERT#,@L1#".indexOf(new StringBuilder("@").append(sNodeOutCome).append("#").toString()) > 0){
				//1级审批
				sOutCome = max(sOutCome, "L1");
			}
 				
		}
		
		return sOutCome;
	}


	/**
	 * 返回两个审批级别中的较大的值。
	 */
	private String max(String a, String b) {
		
		// Strings outside the five levels rank 0, like PASS, and ties return b.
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
		}else if(a.equals("PASS")){
			iA = 0;
		}
		
		if(b.equals("REJECT")){
			iB = 4;
		}else if(b.equals("L3")){
			iB = 3;
		}else if(b.equals("L2")){
			iB = 2;
		}else if(b.equals("L1")){
			iB = 1;
		}else if(b.equals("PASS")){
			iB = 0;
		}
		
		if(iA > iB){
			return a;
		}else{
			return b;
		}
	}
}
