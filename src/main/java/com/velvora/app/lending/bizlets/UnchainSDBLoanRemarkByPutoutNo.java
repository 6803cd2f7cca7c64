/*
 * Releases the loan-remark link of one account and putout pair through the ESB
 * chainLoanRemarkAndUnchain call and mirrors the outcome in the credit-flag tables. The cash limit
 * and currency stored for that pair are read first and passed to the service. On "S" the pair's
 * SDB relation row is cleared, and the account's master row is set to FLAG '1' once no relation
 * rows with FLAG '1' remain. On any other status or on an exception only the remark, time and user
 * are written. The result is "S@" or "F@" followed by a message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 按出账流水号解除贷款备注关联
 */

public class UnchainSDBLoanRemarkByPutoutNo extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception{
		
		String putoutNo = (String)this.getAttribute("PutoutNo");//出账流水号
		String accNo = (String)this.getAttribute("AcctNo");//账号
		String oldIrc = "";
		String newIrc = "";
		String oldEsrc = Sqlca.getString("SELECT SR.CASHLIMIT FROM SET_CREDIT_FLAG_RELATIVE SR WHERE SR.ACC_NO='"+quote(accNo)+"' AND SR.PUTOUTNO='"+quote(putoutNo)+"'");//现金额度
		String currency = Sqlca.getString("SELECT SR.CURRENCY FROM SET_CREDIT_FLAG_RELATIVE SR WHERE SR.ACC_NO='"+quote(accNo)+"' AND SR.PUTOUTNO='"+quote(putoutNo)+"'");//币种
		
		String result = "F@失败!";
		try{	
			FCRESBInstance fb = new FCRESBInstance();
			CompositeData now = null;
			now = fb.chainLoanRemarkAndUnchain("1", accNo,"",currency,oldEsrc);
 			String htz =(String)fb.getValue(now, "RET_STATUS");//返回状态
			String errMsg =(String)fb.getValue(now, "RET_MSG");//返回信息
			
			if("S".equals(htz)){
				
				Sqlca.executeSQL("UPDATE SET_CREDIT_FLAG_RELATIVE SET FLAG='0' WHERE ACC_NO='"+quote(accNo)+"' AND PUTOUTNO='"+quote(putoutNo)+"' AND BANKFLAG='SDB'");
				
				// Counts across every BANKFLAG for the account, so a live relation under another
				// bank flag still blocks the master update below.
				String checkNum = Sqlca.getString("SELECT COUNT(*) FROM  SET_CREDIT_FLAG_RELATIVE SR WHERE SR.ACC_NO='"+quote(accNo)+"' AND FLAG='1' ");
				
				//该账号下已无关联记录时更新总标志
				if("0".equals(checkNum)){
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Sqlca.executeSQL("UPDATE SET_CREDIT_FLAG SET REMARK='"+quote(errMsg)+"',UPDATETIME='"+sdf2.format(new Date())+"',UPDATEUSER='SDBXYD', FLAG='1' WHERE ACC_NO='"+quote(accNo)+"' AND BANKFLAG='SDB' ");
				}
				
				result = "S@成功";

			}else{
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// Unlike the success path, this update neither filters on BANKFLAG nor changes
				// FLAG.
				Sqlca.executeSQL("UPDATE SET_CREDIT_FLAG SET REMARK='"+quote(errMsg)+"',UPDATETIME='"+sdf2.format(new Date())+"',UPDATEUSER='SDBXYD' WHERE ACC_NO='"+quote(accNo)+"' ");
				
				result = "F@"+errMsg;
			}
			
		}catch(Exception e){
			String errMsg = e.toString();
			// Keeps the stored remark short: a 22-character message is cut to its first 20
			// characters, while one of exactly 21 is kept whole.
			if(errMsg.length() > 21){
				errMsg = errMsg.substring(0, 20);
			}
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Sqlca.executeSQL("UPDATE SET_CREDIT_FLAG SET REMARK='"+quote(errMsg)+"',UPDATETIME='"+sdf2.format(new Date())+"',UPDATEUSER='SDBXYD' WHERE ACC_NO='"+quote(accNo)+"' ");
			
			result = "F@"+errMsg;
			e.printStackTrace();
		}
		
		return result;
	}

	private static String quote(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
