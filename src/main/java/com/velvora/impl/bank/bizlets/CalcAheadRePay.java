/*
 * Asks the loan interface for an early-repayment calculation and turns its response code into "S@"
 * or "F@" followed by the returned message. Missing attributes become empty strings before the
 * call.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Map;

/**
 * 提前还款计算
 */
public class CalcAheadRePay extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//参数变量
		String sSerialNo =(String)this.getAttribute("SerialNo");		//--贷款流水号
		String sPutOutNo = (String)this.getAttribute("PutOutNo");		//--借据编号
		String payCurrentCorp = (String)this.getAttribute("PayCurrentCorp");		//--还款本金
		String payInte = (String)this.getAttribute("PayInte");		//--还款利息
		
		if(sSerialNo == null) sSerialNo = "";
		if(sPutOutNo == null) sPutOutNo = "";
		if(payCurrentCorp == null) payCurrentCorp = "";
		if(payInte == null) payInte = "";
		
		//--设置返回变量
		String sReturn = ""; //--存放结果信息
		
		//提前还款计算接口
		InterFaceClientUtil aheadRePayInterface = new InterFaceClientUtil(Sqlca);
		Map aheadRePayResult = 
					aheadRePayInterface.aheadRePay(Sqlca, 
							sSerialNo, 
							sPutOutNo, 
							payCurrentCorp, 
							payInte, 
							DataConvert.toString(Double.valueOf(DataConvert.toDouble(payCurrentCorp)+DataConvert.toDouble(payInte))));
		String sRspCode = DataConvert.toString(String.valueOf(aheadRePayResult.get("RspCode")));
		String sRspMsg = DataConvert.toString(String.valueOf(aheadRePayResult.get("RspMsg")));
		// Only the code "cmd0000" counts as success. Any other code, including an absent one,
		// gives the F prefix.
		if(sRspCode.equals("cmd0000")){
			sReturn="S@"+sRspMsg;
		}else{
			sReturn = "F@"+sRspMsg;
		}
	
		return sReturn;
	}		
}
