/*
 * Verifies a transfer account in RMB at the given organisation through the FCR ESB account query.
 * It returns the service status joined by '@' to the account name on success, or to the service
 * message otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

/**
 * 校验账号
 *
 *
 */
public class CheckTransferAccountNo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//自动获取账号，账户机构
		//********************************************************
		String sTransferAccountNo = (String)this.getAttribute("TransferAccountNo");	
		String sTransferOrgID = (String)this.getAttribute("TransferOrgID");	
		Object sReturn = null;
		try
		{	
			FCRESBInstance fCRESBInstance = new FCRESBInstance();
			CompositeData ref = fCRESBInstance.queryAccountDifference(sTransferAccountNo, "RMB", sTransferOrgID);
			//RET_STATUS
			String sRet_Status = DataConvert.toString((String)FCRESBInstance.getValue(ref,"RET_STATUS"));
			//RET_MSG
			String sRet_Msg = DataConvert.toString((String)FCRESBInstance.getValue(ref,"RET_MSG"));
			// Only status S counts as success; any other status passes its code and message
			// through unchanged.
			if(sRet_Status.equals("S")){
				//ACCT_NAME
				String sAcct_Name = DataConvert.toString((String)FCRESBInstance.getValue(ref,"ACCT_NAME"));
				sReturn = sRet_Status + "@" + sAcct_Name;
			}else{
				sReturn = sRet_Status + "@" + sRet_Msg;
			}
		}
		catch(Exception e){
			// Any exception from the call or from the field reads becomes F with a fixed message,
			// so callers receive a result rather than an exception.
			e.printStackTrace();
			sReturn = "F@系统实时校验出现异常";
		}
		return sReturn;

	}
}
