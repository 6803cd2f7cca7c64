/*
 * Reports whether a credit line is frozen and what part of it is still free, as the text
 * "flag@balance". It reads FreezeFlag and LineSum1 from CL_INFO, then sums BusinessSum of open
 * contracts and of undecided applications tied to the line through its guaranty contracts. The
 * balance is computed only when the flag is "1" and is 0 otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GuarantyBalance extends Bizlet
{
    /**
     * 目的描述：查看额度是否冻结，是否有余额（不考虑系列额度）
     * 返回字符串格式：冻结标志@余额，冻结标志不为1时余额为0
     */
			
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取参数：额度编号
        String  sLineID = (String)this.getAttribute("LineID");
        if (sLineID == null ) sLineID = "";
        // Doubles single quotes so the ID stays inside the quoted SQL literal of all three
        // queries.
        sLineID = sLineID.replace("'", "''");
                
		String sSql = "";
		ASResultSet rs = null;
		
		String sFreezeFlag = "";
		double dLineSum = 0.0;
		double dBusinessSum = 0.0;
		double dAppDoingSum = 0.0;
		double dDoingSum = 0.0;
   
		//取得额度信息		
		sSql = 	" select FreezeFlag,LineSum1 from CL_INFO where LineID = '"+sLineID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sFreezeFlag = rs.getString("FreezeFlag");
			dLineSum = rs.getDouble("LineSum1");
			if (sFreezeFlag == null) sFreezeFlag = "";
		}
		rs.close();
		
		//取得已用合同额度
		sSql = 	" select sum(BC.BusinessSum) from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,"+
				" BUSINESS_CONTRACT BC where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo "+
				" and CR.ObjectType = 'GuarantyContract' and (BC.FinishDate is null or BC.FinishDate = ' ') "+
				" and GC.LineID = '"+sLineID+"' ";
		// Open contracts are those whose FinishDate is null or a single space.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dBusinessSum = rs.getDouble(1);
		}
		rs.close();	
		//取得申请中合同额度
		sSql = 	" select sum(BA.BusinessSum) from GUARANTY_CONTRACT GC,APPLY_RELATIVE AR,"+
				" BUSINESS_APPLY BA where GC.SerialNo = AR.ObjectNo and BA.SerialNo = AR.SerialNo "+
				" and AR.ObjectType = 'GuarantyContract' and (BA.ApproveResult is null or BA.ApproveResult = ' ') "+
				" and GC.LineID = '"+sLineID+"' ";
		// Undecided applications are those whose ApproveResult is null or a single space.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dAppDoingSum = rs.getDouble(1);
		}
		rs.close();	
		
		//返回结果
		if(sFreezeFlag.equals("1")){
			dDoingSum = dLineSum - dBusinessSum - dAppDoingSum;
		}else{
			dDoingSum = 0;
		}
		
		// With no CL_INFO row the flag stays "" and the result is "@0.0".
		return sFreezeFlag+"@"+String.valueOf(dDoingSum);

    }

}
