/*
 * Computes the remaining balance of a credit line by subtracting open contracts and pending
 * applications linked through guaranty contracts on that line from the line's LineSum1. It returns
 * the FreezeFlag and the balance joined by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GuarantyBalance extends Bizlet {
 
	public Object run(Transaction Sqlca) throws Exception {
		String sLineID = (String)this.getAttribute("LineID");
		String sSql = "";
		ASResultSet rs = null;
		double dContractSum = 0.0;
		double dApplySum = 0.0;
		double dLineSum = 0.0;
		double dLineBalance = 0.0;
		String sFreezeFlag = ""; 
		
		if(sLineID == null) sLineID = "";
		String sLineIDSql = sLineID.replace("'", "''");
		
		sSql = 	" select FreezeFlag,LineSum1 from CL_INFO where LineID = '"+sLineIDSql+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// With no CL_INFO row, the flag stays "" and the line sum stays 0, so the result is
		// "@0.0".
		if(rs.next()){
			sFreezeFlag = rs.getString("FreezeFlag");
			dLineSum = rs.getDouble("LineSum1");
			
			if(sFreezeFlag == null) sFreezeFlag = "";
		}
		rs.close();
		
		// Counts only unfinished contracts, where FinishDate is null or a single space.
		sSql = 	" select sum(BC.BusinessSum) from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC"+
				" where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract'"+
				" and (BC.FinishDate is null or BC.FinishDate = ' ')  and GC.LineID = '"+sLineIDSql+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dContractSum = rs.getDouble(1);
		}
		rs.close();
		
		// Counts only applications with no approval result yet, where ApproveResult is null or a
		// single space.
		sSql = 	" select sum(BA.BusinessSum) from GUARANTY_CONTRACT GC,APPLY_RELATIVE AR,BUSINESS_APPLY BA"+
				" where GC.SerialNo = AR.ObjectNo and BA.SerialNo = AR.SerialNo and AR.ObjectType = 'GuarantyContract'"+
				" and (BA.ApproveResult is null or BA.ApproveResult = ' ')  and GC.LineID = '"+sLineIDSql+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dApplySum = rs.getDouble(1);
		}
		rs.close();
		
		// only a frozen line ("1") reports a remaining balance
		if(sFreezeFlag.equals("1")) dLineBalance = dLineSum - dContractSum - dApplySum ;
		else{
			dLineBalance = 0.0;
		}

		return sFreezeFlag+"@"+String.valueOf(dLineBalance);
	}

}
