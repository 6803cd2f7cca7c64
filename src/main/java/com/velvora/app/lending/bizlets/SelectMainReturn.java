/*
 * Builds the repayment clause sentence for one contract. It reads the payment-cycle item name, the
 * repayment-type code and that code's item name from business_contract, and gets the term count
 * from a GetCTerm bizlet. The repayment-type code selects the clause wording, and each clause
 * embeds the cycle name and term count.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectMainReturn extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");//合同流水号
		
		if (sSerialNo == null) sSerialNo = "";
		String sMainReturnTypeName = Sqlca.getString("select getItemName('PayCyc',ReturnPeriod) as ReturnPeriod from business_contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'");
	    if(sMainReturnTypeName == null){
	    	// A missing cycle name is replaced by a run of spaces so the sentence keeps a blank
	    	// gap in its place.
	    	sMainReturnTypeName = "          ";
	    }
	    // GetCTerm is run on the same transaction with the same serial, and its result is cast
	    // straight to String.
	    Bizlet bizlet = new GetCTerm();
	    bizlet.setAttribute("SerialNo", sSerialNo);
	    String sCAccTerm = (String)bizlet.run(Sqlca);
	    String sMainReturnType = Sqlca.getString("select MainReturnType from Business_contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'");
	    String sMainReturnTypeName1 = Sqlca.getString("select getItemName('MainReturnMethod',MainReturnType) as MainReturnTypeName from Business_contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'");
	    if(sMainReturnType == null){
	    		sMainReturnType="";
	    }
	    if(sMainReturnTypeName1 == null){
	    	sMainReturnTypeName1 ="";
	    }		
	    String sMainReturnTypeName2 = "";
	    String Time1 = "";//主要还款时间方面
	    
	    // Type 15 takes the first clause and adds a suffix after the cycle name, so "1" and "15"
	    // differ only by this suffix.
	    if("15".equals(sMainReturnType)){
	    	sMainReturnTypeName2 = "(气球贷)";
	    }
	    if("1".equals(sMainReturnType)||"15".equals(sMainReturnType))
	    { 
	    	Time1 = "本合同项下贷款采取第3.1条中第【1】项还款方式偿还，约定还款方式为分期还款的，则为"+sMainReturnTypeName +sMainReturnTypeName2+"还款，还款总期数为" + sCAccTerm + "期";
	    }else if("2".equals(sMainReturnType)||"15".equals(sMainReturnType))
	    {
	    	Time1 = "本合同项下贷款采取第3.1条中第【2】项还款方式偿还，约定还款方式为分期还款的，则为"+sMainReturnTypeName + "还款，还款总期数为" + sCAccTerm + "期";
	    }else if("3".equals(sMainReturnType))
	    {
	    	// Type 3 cites item 4 and type 4 cites item 3 of clause 3.1, exactly as the literals
	    	// are written.
	    	Time1 = "本合同项下贷款采取第3.1条中第【4】项还款方式偿还，约定还款方式为分期还款的，则为"+sMainReturnTypeName + "还款，还款总期数为" + sCAccTerm + "期";
	    }else if("4".equals(sMainReturnType))
	    {
	    	Time1 = "本合同项下贷款采取第3.1条中第【3】项还款方式偿还，约定还款方式为分期还款的，则为"+sMainReturnTypeName + "还款，还款总期数为" + sCAccTerm + "期";
    	}else{
	    	// Every other code, including an empty one from a missing contract, falls here and
	    	// appends the repayment method's item name.
	    	Time1 = "本合同项下贷款约定为第5项其他还款方式的，甲方按如下约定还款:"+sMainReturnTypeName1;
	    }
	    return Time1;   
	}
}
