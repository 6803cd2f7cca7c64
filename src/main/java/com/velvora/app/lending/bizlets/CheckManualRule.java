/*
 * Derives an approval outcome of PASS, L1, L2 or L3 from the violation codes in the latest
 * approved opinion. The opinion's '@'-separated ViolationInfo is scanned code by code. The outcome
 * is raised through max, or set straight to L3 by severe codes or by a second code from the
 * exposure group.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 审批结论
 */
public class CheckManualRule extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		ResultSet rs = null;
		String sSerialNo = (String) getAttribute("sSerialNo");// 初审id
		if(sSerialNo == null){
			sSerialNo = "";
		}
		String sql = null;
		String nodeKeys = "";
		String sOutCome = "PASS";
		// 查出最终意见表中的结论
		sql = "select  ViolationInfo from FLOW_OPINION where "
				+ "OpinionNo = (select max(OpinionNo) from FLOW_OPINION where "
				+ "ApproveFlag = '1' and  OBJECTNO=?"
				+ " AND OBJECTTYPE='CBCreditApply')";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		ps.setString(1, sSerialNo);
		rs = ps.executeQuery();
		int sCount =  0;//敞口发生时L2的个数
		while (rs.next()) {
			nodeKeys = rs.getString("ViolationInfo");					
			// A null ViolationInfo stops reading and keeps the current outcome, which is PASS if
			// nothing was processed.
			if(nodeKeys==null){
				break;
			}
			for(int i = 0;i< nodeKeys.split("@").length; i++){
					String sNodeOutCome = nodeKeys.split("@")[i];
					// Each lookup list starts with a comma, so a real match sits at an index above
					// 0. Wrapping the code as "@code#" keeps "01" from matching "010".
					if(",@020#,@040#,@050#,@080#,@090#,@REJECT#,@L3#".indexOf("@" + sNodeOutCome + "#") > 0){
						sOutCome = "L3";
						break;
					}else if(",@010#,@060#,@100#,@110#,@L2#".indexOf("@" + sNodeOutCome + "#") > 0){
						sOutCome = max(sOutCome,"L2");
					}else if(",@030#,@070#,@120#,@130#".indexOf("@" + sNodeOutCome + "#") > 0){
						// These codes share one counter: the first raises the outcome to L2 and a
						// second makes it L3. For "030@070", 030 gives L2 and 070 gives L3.
						sCount ++;
						if(sCount > 1){
							sOutCome = "L3";
							break;
						}else{
							sOutCome = max(sOutCome,"L2");
						}
					}else if(",@ALERT#,@L1#".indexOf("@" + sNodeOutCome + "#") > 0){
						sOutCome = max(sOutCome,"L1");
					}
			}
		}
		if(rs != null)
			rs.close();
		ps.close();
		
		return sOutCome;
	}
	
	/**
	 * Ranks REJECT 4, L3 3, L2 2, L1 1 and PASS 0, and returns the higher of the two. Unlisted
	 * labels rank 0, and ties return b.
	 */
	private String max(String a, String b){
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
