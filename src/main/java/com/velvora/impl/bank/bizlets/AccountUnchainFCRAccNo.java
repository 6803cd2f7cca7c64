/*
 * Calls the FCR freeze/unfreeze service for the account in AccNo and, when the reply status is S,
 * sets Flag to 1 in SET_CREDIT_FLAG for that account.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class AccountUnchainFCRAccNo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
    	String result = "FAILED";
    	
    	String fRAccNo = (String)this.getAttribute("AccNo");
    	
    	if(fRAccNo == null ) fRAccNo = "";

    	FCRESBInstance eai = new FCRESBInstance();
    	
		// The account is sent with fixed codes "52" and "D", currency RMB, and empty remaining
		// arguments.
		CompositeData instance =  eai.freezeAndUnfreeze("52", "D", fRAccNo, "", "RMB", "", "", "");
		String retStatus =   (String)ESBInstance.getValue(instance,"RET_STATUS");
		String retMsg =   (String)ESBInstance.getValue(instance,"RET_MSG");
		
		// Result is SUCCESS, "Database Update failed!" when the update throws, or the service's
		// RET_MSG when the status is not S.
		if("S".equals(retStatus)){
			//调用成功后更新标志
			String sql = "update SET_CREDIT_FLAG set Flag = '1' where ACC_NO = '"+fRAccNo.replace("'", "''")+"'";
			try{
				Sqlca.executeSQL(sql);
				result = "SUCCESS";
			}catch(Exception e){
				result = "Database Update failed!";
				e.printStackTrace();
			}
			
		}else{
			result = retMsg;
		}
    	return result;
	}
}
