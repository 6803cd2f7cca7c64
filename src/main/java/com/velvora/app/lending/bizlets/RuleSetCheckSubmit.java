/*
 * Decides whether an application may be submitted by reading three rule-node results from its
 * aheadwill_info row. All "P" marks checkActivation 'P' and returns "Success", all "D" returns
 * "No", and any other mix, including a missing row, returns "Failed".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class RuleSetCheckSubmit  extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String serialNo=(String)this.getAttribute("SerialNo");
		
		if(serialNo == null) serialNo = "";
		
		System.out.println("========================"+serialNo);
	     String sSql = "";
	     ResultSet rs = null;
	     String rcs="Failed";
	     //关键点节点的结果
	     String visaInput="";//签证发放
	     String relevanceCredit="";//关联人征信
	     String mainBorrowerThree="";//收房后车贷准入
	     
	     try {
	    	//查询规则集流程中的节点结果
	    	
	    	sSql = " select ai.visaInput as VisaInput,ai.relevanceCredit as RelevanceCredit,ai.mainBorrowerThree as MainBorrowerThree  "
	    		  +" from aheadwill_info ai where ai.serialno=? ";
	    	 PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
	    	 ps.setString(1, serialNo);
	    	 rs = ps.executeQuery();
	    	
	    	// Only the first matching row is read; with no row the three results stay "" and the
	    	// outcome is "Failed".
	    	if(rs.next()){
	    		visaInput=DataConvert.toString(rs.getString("VisaInput"));
	    		relevanceCredit=DataConvert.toString(rs.getString("RelevanceCredit"));
	    		mainBorrowerThree=DataConvert.toString(rs.getString("MainBorrowerThree"));
	    	}
	    	// Closing the statement through the result set also closes the result set before the
	    	// update below runs.
	    	rs.getStatement().close();
	    	
	    	//提交
	    	if("P".equals(visaInput) && "P".equals(relevanceCredit) && "P".equals(mainBorrowerThree)){//签证且关联人征信且收房后车贷准入
	    		PreparedStatement ups = Sqlca.conn.prepareStatement("update aheadwill_info set checkActivation='P' where serialno=? ");//其中有一项不符合，提交不成功
	    		ups.setString(1, serialNo);
	    		ups.executeUpdate();
	    		ups.close();
	    		rcs="Success";
			}
	    	
	    	//拒绝
	    	if("D".equals(visaInput) && "D".equals(relevanceCredit) && "D".equals(mainBorrowerThree)){//签证、关联人征信和收房后车贷准入的结果都为D
	    		// A mix such as P, D, P matches neither test and leaves rcs at "Failed".
	    		rcs="No";
			}
	    	
	    	return rcs;
		 		    	
				
	    } catch (Exception e) {
				e.printStackTrace();
	         // The original exception is only printed; callers receive a new Exception with no
	         // message or cause.
	         throw new Exception();
	    }
	   


	}

}
