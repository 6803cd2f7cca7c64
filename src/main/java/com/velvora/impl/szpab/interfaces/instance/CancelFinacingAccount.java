/*
 * Removes a customer's 存抵贷 (deposit-offsets-loan) binding on an account. execute first checks the
 * system login. If the login fails it records 501; otherwise it calls dealCancelFinacingAccount.
 * That method runs a chain of checks, each guarded by IsSuccer: the customer must exist, the card
 * or account number must resolve to an account, and an active agreement must exist. It then asks
 * the core system to lift the flag and, on success, marks the local agreement and its relations as
 * cancelled. The outcome reaches the response only through the RET_ fields written to
 * transaction.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 
* @description:  存抵贷解挂
* @className:    CancelFinacingAccount 
 */
public class CancelFinacingAccount implements IExecuteUnit {

	/**
	*@param  comIn
	*@param  transaction
	*@param  Sqlca
	*@Exception
	*/
	public CompositeData execute(CompositeData comIn, ESBTransaction transaction, Transaction Sqlca) throws Exception {	
		new CompositeData();										
		
		if(CommonUnit.checkLogin(Sqlca)){//判断是否登陆系统
			dealCancelFinacingAccount(comIn, transaction, Sqlca);    //存抵贷解挂
		}else {
			esbTransactionPut(transaction, "系统繁忙，请稍后处理","F", "501"); //如果登陆不了系统，则返回501错误码
		}
		
		// The response is built from whatever constantsList holds, either the 501 fields or those
		// set by dealCancelFinacingAccount.
		return transaction.getResponseCompositeData(null,Sqlca.conn);
	}

	/**
	*@description:
	*@param 		transaction
	*@param 		RET_MSG 
	*@param 		RET_STATUS
	*@param 		RET_CODE
	*/
	public void esbTransactionPut(ESBTransaction transaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		transaction.constantsList.put("RET_STATUS", RET_STATUS);
		transaction.constantsList.put("RET_CODE", RET_CODE);
		transaction.constantsList.put("RET_MSG", RET_MSG);
	}

	/**
	*@description:  存抵贷解挂
	*@param 		comIn 输入组件
	*@param 		transaction 交易类
	*@param 		Sqlca   sqca
	*@Exception  Exception
	*/
	public void dealCancelFinacingAccount(CompositeData comIn,ESBTransaction transaction,Transaction Sqlca) throws Exception 
	{
		String CLIENT_NO = DataConvert.toString((String) ESBInstance.getValue(comIn, "CLIENT_NO"));    //客户号
		String GLOBAL_TYPE = DataConvert.toString((String) ESBInstance.getValue(comIn, "GLOBAL_TYPE"));  //全局证件类型
		String GLOBAL_ID = DataConvert.toString((String) ESBInstance.getValue(comIn, "GLOBAL_ID"));
		String CARD_OR_ACCT_NO = DataConvert.toString((String) ESBInstance.getValue(comIn, "CARD_OR_ACCT_NO"));   //卡号或账号
		String CHANNEL_TYPE = DataConvert.toString((String) ESBInstance.getValue(comIn, "CHANNEL_TYPE"));    //交易渠道
		String BIZ_SEQ_NO = DataConvert.toString((String) ESBInstance.getValue(comIn, "BIZ_SEQ_NO"));
		// AFFIX is trimmed before its format is classified, so surrounding spaces don't cause a
		// 1006.
		String AFFIX = CARD_OR_ACCT_NO.trim();
		String Statusremrk = "网上银行解约";
		// Channel 0010 records the cancel reason as telephone banking. Every other channel records
		// online banking.
		if("0010".equals(CHANNEL_TYPE)){
			Statusremrk = "电话银行解约";
		}
		
		String RET_MSG = "";
		String RET_CODE = "";
		// RET_STATUS stays "F" unless the core call returns "S". Every failure path changes only
		// the code and message.
		String RET_STATUS = "F";
		String CUSTOMERID = "";
		String ACCTNO = "";
		
		//检查客户信息
		boolean IsSuccer = true;
		// The ESB certificate type is translated to the internal code before the customer lookup.
		// An empty or null result gives 1000.
		CUSTOMERID = CommonUnit.getCustomerID(CommonUnit.transCodeToRCPM("ESB", "CertType", GLOBAL_TYPE), GLOBAL_ID, CLIENT_NO);
		//判断 客户信息是否存在
		if("".equals(CUSTOMERID) || CUSTOMERID==null ){
			IsSuccer = false;
			RET_CODE = "1000";   
			RET_MSG = "该客户在个贷系统中不存在";
		}
		
		//检查账户信息
		if(IsSuccer)
		{  
			// A card number is resolved to its linked account through CheckFinacingAccAcount,
			// which receives BIZ_SEQ_NO first. If the result isn't classified as an account
			// number, the code is 1001.
			if("CardNo".equals(OCIConfig.CheckCardAccNo(AFFIX))){
				final CheckFinacingAccAcount balance = new CheckFinacingAccAcount();  
				balance.BIZ_SEQ_NO=BIZ_SEQ_NO;
				ACCTNO = balance.getAccount(CUSTOMERID, AFFIX,Sqlca);
				if(!"AccNo".equals(OCIConfig.CheckCardAccNo(ACCTNO))){
					IsSuccer = false; 
					RET_CODE = "1001";   
					RET_MSG = "没有查到卡号对应的帐号";
				}
			}else if("AccNo".equals(OCIConfig.CheckCardAccNo(AFFIX))){
				ACCTNO = AFFIX;
			}else{
				IsSuccer = false; 
				RET_CODE = "1006";  
				RET_MSG = "传入的卡号或帐号格式有误";
			}
		}
		
		//判断 该账户信息是否存在
		if(IsSuccer){  
			// Status '1' marks an active agreement. A null result means no such row, giving 1007.
			String sqlSucess = "select 1 from finacing_account where CustomerID = '"+CUSTOMERID.replace("'", "''")+"' and FinacingAccNo = '"+ACCTNO.replace("'", "''")+"' and Status = '1'";
			if(Sqlca.getString(sqlSucess) == null){
				IsSuccer = false;
				RET_CODE = "1007";
				RET_MSG = "该账户未开通过存抵贷";
			}
		}
		
		//输入的全部信息存在的情况下，解除存抵贷标记并根据客户id和账户更新为解约状态
		if(IsSuccer){
			
			FCRESBInstance fcrInstance =new FCRESBInstance(); //交易预处理   解除标志(存抵贷)
			// Only the RET_STATUS of the core system's reply is used. It decides whether the local
			// tables are updated.
			CompositeData State = fcrInstance.freezeAndUnfreeze("66", "D", ACCTNO, "", "RMB", "","", "");
			String outMessage = (String) ESBInstance.getValue(State, "RET_STATUS");
			
			if("S".equals(outMessage)){    ///成功标识
				// The update sets Status '0', the current business date and the channel-based
				// reason on every row for this customer and account, with no status filter.
				String AGREEMENTid = "update finacing_account set Status = '0' ," +
									 "CancelDate = '"+SystemConfig.getBusinessDate(Sqlca.conn)+"'," +
									"CancelReason=" +
									"'"+Statusremrk+"'" +
									" where CustomerID = '"+CUSTOMERID.replace("'", "''")+"' and FinacingAccNo = '"+ACCTNO.replace("'", "''")+"'";
				Sqlca.executeSQL(AGREEMENTid);
				
				String sql_finacing_relative = "update  finacing_relative " + 
											   " set Status = '0' "+
											   " where FinacingAccNo = '"+ACCTNO.replace("'", "''")+"'";
				// All relation rows for the account are deactivated, regardless of customer.
				Sqlca.executeSQL(sql_finacing_relative);
				
				RET_MSG = "解约成功";
				RET_STATUS = "S";
				RET_CODE = "000000";   
			
			}
			// A reply of "F" with no earlier code gives 1000. A reply that is neither "S" nor "F"
			// leaves RET_CODE and RET_MSG empty.
			if("F".equals(outMessage) && "".equals(RET_CODE))
			{
				RET_CODE = "1000";   
				RET_MSG = "存抵贷标记解除失败";
			}
		}



		// This is the only place the method writes its result. Every path, whether success or any
		// failure code, ends here.
		esbTransactionPut(transaction, RET_MSG, RET_STATUS, RET_CODE);    //塞入输出组建
	}



}
