/*
 * Resolves a core account number from either three arguments (organization, currency, account
 * type) or two (core subject number, organization). The three-argument path looks the number up in
 * AccountCode_DEF. For account type 004 it looks the number up under organization 1001 instead,
 * then prefixes the OrgInfo.getMFOrgID value of the requested organization via getAccount3. The
 * two-argument path appends that value to the subject number via getAccount2. Each helper trims
 * its inputs and turns a lookup failure into an IllegalArgumentException naming the inputs, after
 * printing the stack trace.
 */
package com.velvora.app.accounting.util.exfunction;

import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.OrgInfo;

public class GetMethod {
	/**
	 * Any argument count other than 2 or 3 throws, and a null element makes trim throw a
	 * NullPointerException.
	 */
	public static String call(String[] args){
		String coreaccountno = "";
		String orgid,currency,accounttype,sCoreSubjectNo,sOrgID;
		if (args.length ==3){
			orgid = args[0].trim();
			currency = args[1].trim();
			accounttype = args[2].trim();
			if ("004".equals(accounttype)){
				// Account type 004 is looked up under the fixed organization 1001; the caller's
				// organization only supplies the prefix added in the next step.
				coreaccountno = getAccount1("1001", currency,accounttype);
				coreaccountno = getAccount3(coreaccountno, orgid);
			}else{
				coreaccountno = getAccount1(orgid,currency,accounttype);
			}
		}else if(args.length ==2){
			sCoreSubjectNo = args[0].trim();
			sOrgID = args[1].trim();
			coreaccountno = getAccount2(sCoreSubjectNo,sOrgID);
		}else{
			throw new  IllegalArgumentException("参数个数不正确！");
		}
		return coreaccountno;
	};
	
	public static String getAccount1(String sOrgid,String sCurrency,String sAccounttype){
		String orgid = sOrgid.trim();
		String currency = sCurrency.trim();
		String accounttype = sAccounttype.trim();
		String coreaccountno = "";
		try{
			coreaccountno = AccountCode_DEF.getCoreAccountNo(orgid, currency, accounttype);
		}catch(DataException e){
			e.printStackTrace();
			throw new IllegalArgumentException("获取账户出错，请确认对应账户是否存在！orgid="+orgid + " currency="+currency +" accounttype:"+accounttype);
		}
		return coreaccountno;
	};
	
	/**
	 * 根据核算码获得科目号+机构码
	 * @param sCoreSubjectNo
	 * @param sOrgID
	 * @return
	 */
	public static String getAccount2(String sCoreSubjectNo, String sOrgID){
		String coreSubjectNo = sCoreSubjectNo.trim();
		String orgID = sOrgID.trim();
		String coreaccountno = "";
		try{
				coreaccountno = coreSubjectNo+OrgInfo.getMFOrgID(orgID);
		}catch(Exception e){
			e.printStackTrace();
			throw new IllegalArgumentException("获取账户出错，请确认对应账户是否存在！sCoreSubjectNo="+sCoreSubjectNo+" sOrgID="+sOrgID);
		}
		return coreaccountno;
	}
	
	/**
	 * 根据核算码获得机构码+科目号
	 * @param sCoreSubjectNo
	 * @param sOrgID
	 * @return
	 */
	public static String getAccount3(String sCoreSubjectNo, String sOrgID){
		String coreSubjectNo = sCoreSubjectNo.trim();
		String orgID = sOrgID.trim();
		String coreaccountno = "";
		try{
			coreaccountno = OrgInfo.getMFOrgID(orgID)+coreSubjectNo;
		}catch(Exception e){
			e.printStackTrace();
			throw new IllegalArgumentException("获取账户出错，请确认对应账户是否存在！sCoreSubjectNo="+sCoreSubjectNo+" sOrgID="+sOrgID);
		}
		return coreaccountno;
	}
}
