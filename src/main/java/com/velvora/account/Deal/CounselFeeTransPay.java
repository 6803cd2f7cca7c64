/*
 * Posts a consulting fee through two accounting steps, 2502 then 2504, on one caller-supplied
 * connection. The connection is committed only when both steps finish without an exception.
 */
package com.velvora.account.Deal;

import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 
 * @explain 
 * 	<pre>
 * 	咨询类费用处理：依次执行2502、2504交易记账，成功则提交，失败则回滚
 * 	</pre>
 * 
 */
public class CounselFeeTransPay {

	
	public String counselFeeTransPay(String pPutOutNo , String pAccDate , double pPayConsultFee , double pActualPayConsultFee , String pTranSchannel, Connection pConnection) throws Exception{
		String tResult = "F";
		boolean flag = false;
		try {
			// Both steps read this one map, with the amounts stored as strings under these exact
			// keys.
			HashMap tCounselFeeMap = new HashMap<>();
			tCounselFeeMap.put("Payconsultfee", DataConvert.toString(Double.valueOf(pPayConsultFee)));			//咨询费月应还      
			tCounselFeeMap.put("Actualpayconsultfee", DataConvert.toString(Double.valueOf(pActualPayConsultFee)));	//咨询费月实际还款     
			tCounselFeeMap.put("ACCDATE", pAccDate);
			tCounselFeeMap.put("TranSchannel", pTranSchannel);
			TransAheadPay tTransAheadPay = new TransAheadPay();
			//2502
			tTransAheadPay.HandAheadPayFeeAcc("2502", pPutOutNo, tCounselFeeMap, "", pConnection);
			//2504
			tTransAheadPay.IRRHandAheadPayFeeAcc("2504", pPutOutNo, tCounselFeeMap, "", pConnection);
			
			flag = true;
		} catch (Exception e) {
			pConnection.rollback();
			throw e;
		}finally{
			// flag is set only after both steps return, so the commit and "S" happen only on
			// success. On an exception the connection is rolled back and the exception rethrown,
			// so the method either returns "S" or throws.
			if(flag){
				pConnection.commit();
				tResult = "S";
			}else{
				pConnection.rollback();
				tResult = "F";
			}
		}
		return tResult;
	}
}
