/*
 * Builds a numbered text list of approval conditions for one contract, given by the SerialNo
 * attribute. It reads the latest approved opinion of the credit application that the contract
 * refers to and splits its '@'-joined condition codes. Each in-use code library entry whose item
 * number matches one of those codes adds its related text as a line such as '1.text'. An enabled
 * free-text condition is added as the last item, and '无' is returned when nothing was collected.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *@Title SWSelectAllStipulation.java
 *@Description 填充批复条件
 */
public class SWSelectAllStipulation extends Bizlet
{
	/**
	 * @param  SerialNo;// 合同流水号
	 */
	
    public Object run(Transaction Sqlca) throws Exception
    {
		//所有批复意见列表,空串则显示无批复意见
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if (sSerialNo == null) sSerialNo = "";
		//转义单引号,防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");
		
		String sSql ="";
    	String sResult = "";//存放填充数据
    	String sProvisionInfo = "";//存放批复意见code
    	int iRowCount = 100;//返回数目
 	    
 	    String sConditionFlag3 = "";//存放其他批复意见是否启用
 	    String sCondition3 = ""; //存放其他批复意见
 	    
		//统计批复意见条目
		sSql = " select count(1) from code_library where codeno='ProvisionInfo' ";
		ASResultSet rs=Sqlca.getASResultSet(sSql);
	    if(rs.next()){
	    	iRowCount=rs.getInt(1);
	    }
	    rs.getStatement().close();
	    
	    //定义数组
	    String[] arrayProvisionCode = new String[iRowCount+1];
 	    
		  
		// Picks the approved opinion (ApproveFlag '1') with the highest OpinionNo whose object is
		// the credit application linked to this contract through RELATIVESERIALNO; with no such
		// opinion the three values stay empty.
		sSql = " select ProvisionInfo,ConditionFlag3,Condition3 from Flow_opinion where OpinionNo = (select max(FO.OpinionNo) from flow_Opinion FO  where FO.ApproveFlag = '1'  and EXISTS (select 1 from Business_Contract BC where BC.SerialNo = '"+sSerialNo+"'"+" AND BC.RELATIVESERIALNO = FO.ObjectNo AND FO.ObjectType = 'SWCreditApply'))";
		ASResultSet rs99=Sqlca.getASResultSet(sSql);
	    if(rs99.next()){
	    	sProvisionInfo = rs99.getString(1);
	    	sConditionFlag3 = rs99.getString(2);
	    	sCondition3 = rs99.getString(3);	
	    }
	    rs99.getStatement().close();
	    
	    // A missing code list becomes empty, so the split yields a single empty element and the
	    // matching loop adds nothing.
	    if(sProvisionInfo==null)
	    	sProvisionInfo = "";
 	    

 	    //用@拆分批复意见	
 	    String[] code = sProvisionInfo.split("@");

		sSql = "select itemno,relativecode from code_library where codeno='ProvisionInfo' and isinuse='1'";

		ASResultSet rs1=Sqlca.getASResultSet(sSql);
		int sNum = 0;
	    while(rs1.next()){
	    	//匹配code并拼接对应的relativeCode
	    	for(int i = 1;i < code.length ;i++){
	    		// Index 0 is skipped, which fits a list that begins with '@': '@01@03' splits into
	    		// ['', '01', '03']. Items come out in code library row order, not stored order,
	    		// and a code stored twice is listed twice.
	    		if(code[i].equals(rs1.getString(1))){
	    			sNum = sNum + 1;
	    	    	sResult = sResult + sNum + "." + rs1.getString(2)+"\r\n";
	    		}
	    	}
	    }
	    
	    // The free-text condition is numbered after the coded ones, so two matches make it item 3.
	    if(!"".equals(sCondition3) && "1".equals(sConditionFlag3)){
	    	sNum = sNum + 1;
	    	sResult = sResult + sNum + "." + sCondition3 + "\r\n";
	    }
	    
	    rs1.getStatement().close();
	    
	    if("".equals(sResult)){
	    	sResult = "无";
	    }
	    
		return  sResult;
    }
}
