/*
 * Finds the violation rule codes on the latest approved opinion of a credit application and turns
 * them into a review level of PASS, L1, L2 or L3. run reads one ViolationInfo string, splits it on
 * "@" and checks each code against fixed code lists, keeping the highest level reached through
 * max.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 返回值规范：L1/L2/L3/REJECT/PASS
 */
public class CheckManualRule extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//将入参放入变量集中，空值转化为空字符串
		String sSerialNo = (String) this.getAttribute("sSerialNo");
		if(sSerialNo == null)
			sSerialNo = "";
		
		String sReturn = "PASS",sViolationInfo="";   //违规编号
		int counter = 0;
		// The subquery takes the highest OpinionNo among approved opinions for this application,
		// so the loop sees at most one row.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select  ViolationInfo from FLOW_OPINION where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and  OBJECTNO=? AND OBJECTTYPE='CBCreditApply')");
		ps.setString(1, sSerialNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next())
		{
			sViolationInfo=rs.getString("ViolationInfo");
			if(sViolationInfo == null)
				break;
			
			for(int i=0;i<sViolationInfo.split("@").length;i++)
			{				
				// Each code is wrapped as "@code#" and searched in lists that begin with a comma,
				// so a real match sits at index 1 or later and a test of > 0 is enough.
				String sRuleID = sViolationInfo.split("@")[i];
				//逻辑判断
				if(",@020#,@040#,@050#,@080#,@090#,@150#,@160#,@170#,@180#,@190#,@REJECT#,@L3#".indexOf("@"+sRuleID+"#")>0)
				{
					sReturn = "L3";
					break;  // 跳出当前规则循环
				}
				if(",@010#,@060#,@100#,@110#,@140#,@L2#".indexOf("@"+sRuleID+"#")>0)
					sReturn = max(sReturn,"L2");
				else if(",@030#,@070#,@120#,@130#".indexOf("@"+sRuleID+"#")>0)
				{
					counter++;  //出现累计到2个，则升一级
					// For example "030@070" gives L2 at the first code and L3 at the second.
					if(counter>1)
					{
						sReturn = "L3";
						break;
					}
					sReturn = max(sReturn,"L2");
				}
				else if(",@ALERT#,@L1#".indexOf("@"+sRuleID+"#")>0)
					sReturn = max(sReturn,"L1");
				
			}
		}
		rs.close();
		ps.close();
		
		return sReturn;
	}
	
	/**
	 * Ranks REJECT 4, L3 3, L2 2, L1 1, and PASS or any other text 0; on a tie s2 is returned.
	 */
	private String max(String s1,String s2)
	{
		int l1 = 0,l2=0;
		if(s1.equals("REJECT"))
			l1 = 4;
		else if(s1.equals("L3"))
			l1 = 3;
		else if(s1.equals("L2"))
			l1 = 2;
		else if(s1.equals("L1"))
			l1 = 1;
		else if(s1.equals("PASS"))
			l1 = 0;
		
		if(s2.equals("REJECT"))
			l2 = 4;
		else if(s2.equals("L3"))
			l2 = 3;		
		else if(s2.equals("L2"))
			l2 = 2;
		else if(s2.equals("L1"))
			l2 = 1;
		else if(s2.equals("PASS"))
			l2 = 0;
		
		if(l1>l2)
			return s1;
		else
			return s2;
	}
}
