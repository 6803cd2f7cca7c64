/*
 * Looks up the holder name of a transfer-in account through an ESB service and returns it in an
 * @-separated string. With BankInFlag "SDB" it queries balance and status. Otherwise it queries
 * account status with the current org and user, and maps the returned branch id to an org name
 * through org_info. A success yields "S@name@branch", a rejected lookup yields "status@message",
 * and any exception yields a fixed "F@" message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

/*
 *  在线转账业务，实时获取转入账户的户名
 */

public class GetTransferAccountName extends Bizlet{
	/**
	 * 该交易主要校验：查询客户账户信息（卡账号签约检查）
	 * 
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		//形式参数
		String transferAccountNo=(String)this.getAttribute("TransferAccountNo"); //账号/卡号
		String BankInFlag=(String)this.getAttribute("BankInFlag"); // 内部标志"SDB"、外部标志
		String CurUserID=(String)this.getAttribute("CurUserID");
		String CurOrgID=(String)this.getAttribute("CurOrgID");
		
		String returnValue = null;
		FCRESBInstance fcresb=new FCRESBInstance();
		//局部变量
		String sRetStatus=""; //校验状态（S/F）
		String sCardNo="";
		String sAccountNo="";
		String sClientName=""; //户名
		String sStatus ="";
		String sAcctBranchid = "";//账户所属机构编号
		String sBranchName = "";//账户所属机构名称
		String sRetMsg=""; //校验信息
		try{	
			if("SDB".equals(BankInFlag)){
				CompositeData cd;
				// A value classified as "CardNo" goes in the card-number slot; anything else is
				// sent as an account number.
				if("CardNo".equals(OCIConfig.CheckCardAccNo(transferAccountNo))){
					cd = fcresb.queryAccountBalanceAndStatus(transferAccountNo, "", "RMB", "", "");
				} else {
					cd = fcresb.queryAccountBalanceAndStatus("", transferAccountNo, "RMB", "", "");
				}
				sRetStatus = (String) ESBInstance.getValue(cd, "RET_STATUS");
				sRetMsg = (String) ESBInstance.getValue(cd, "RET_MSG");
				if("S".equals(sRetStatus)){
					//转入账户名称为明文,不需解密
					sClientName = DataConvert.toString((String)ESBInstance.getValue(cd, "CLIENT_NAME"));
				}
			}else{
				
				 //外部银行账号：查询账户状态及所属机构
				CompositeData cd = fcresb.queryAccountStatus(transferAccountNo, "RMB", "", "", CurOrgID, CurUserID);
				sRetStatus = (String)ESBInstance.getValue(cd, "RET_STATUS");
				sRetMsg = (String)ESBInstance.getValue(cd, "RET_MSG");
				if("S".equals(sRetStatus)){
					sClientName = DataConvert.toString((String)ESBInstance.getValue(cd, "ACCT_NAME"));
				}
				// The branch id is read whether or not the lookup succeeded; in the SDB path
				// sBranchName stays empty, so a success there ends with a trailing "@".
				sAcctBranchid = DataConvert.toString((String)ESBInstance.getValue(cd, "BRANCH_ID"));
				sBranchName = Sqlca.getString("select orgname from org_info where mainframeorgid = '"+sAcctBranchid+"'");
			}
			
			if(sRetStatus.equals("S")){
				returnValue = sRetStatus + "@" + sClientName + "@" + sBranchName;
				return returnValue;
			}
			
			returnValue = sRetStatus+"@"+sRetMsg;
			
		} catch(Exception e){
			// Exceptions from the ESB calls or the org query are not rethrown; the caller gets the
			// fixed F result string instead.
			e.printStackTrace();
			returnValue ="F@系统实时校验出现异常";
    		return returnValue;
		}
		return returnValue;
	}
}
