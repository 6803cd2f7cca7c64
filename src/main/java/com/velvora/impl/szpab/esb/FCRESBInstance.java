/*
 * Builds request maps for numbered ESB transaction codes, sends each through an ESBTransaction
 * obtained from OCIConfig, and returns the reply CompositeData or an @-separated status string
 * built from it. Every call first stamps the instance's BIZ_SEQ_NO onto the transaction. Most
 * calls take the operator identity from getFcrBranUserID, which falls back to environment
 * properties and fixed constants. Some flows also write to capitalcontrol_info or
 * CREDIT_FREEZE_ACCT and commit at once. FCRcapitalDecontrol chains capitalFreeze2 and
 * capitalRemit, and capitalRemit falls back to capitalFreeze when a posting fails. Reply fields
 * are read with the depth-first getValue here or with ESBInstance.getValue.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.account.entity.CapitalControlInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.ei.FileMD5Tools;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.AtomData;
import com.dc.eai.data.CompositeData;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Its only state is BIZ_SEQ_NO, the fixed fallback identifiers and mainMap, so a fresh instance
 * such as the one capitalRemit creates carries an empty BIZ_SEQ_NO.
 */
public class FCRESBInstance {
	    
		/**
		 * Copied onto every ESBTransaction this class obtains, and onto the account writer in
		 * capitalRemit; it defaults to the empty string, so callers set it before calling any
		 * method whose request must carry a business sequence number.
		 */
		public String BIZ_SEQ_NO = "";
		
	    /**查询卡号状态*/
		public CompositeData queryAccountStatus(String searchNo,String ccy,String depositSerialNo,String BussType,String orgid,String userid)throws Exception{
			
			// Sends two identities: the FCR pair from getFcrBranUserID as USER_ID/BRANCH_ID, and
			// the caller's own org and user as ORGID/USERID; paging is fixed to the first page of
			// 10 records.
			HashMap constantsList = new HashMap();
			constantsList.put("ACCT_NO", searchNo);
			constantsList.put("CCY", ccy);
			constantsList.put("DEPOSIT_SERIAL_NO", depositSerialNo);
			constantsList.put("BUSS_TYPE", BussType);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID",  getFcrBranUserID("BranchID"));
			constantsList.put("ORGID", orgid);
			constantsList.put("USERID", userid);
			constantsList.put("CURRENT_PGS", "1");
			constantsList.put("PER_PAGE_NUM", "10");
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0070");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			// The first argument is null here, so no condition map is sent; methods such as
			// capitalFreeze and openAcount put WHERE-clause fragments, keyed by array name, into
			// that slot instead.
			queryData = ti.transferTrade(null,constantsList);
			
			return queryData;	
		}
		
		/**查询卡号或账号是否处于指定状态*/
		public String queryAccountStatusByStatus(String searchNo,String ccy,String depositSerialNo,String BussType,String orgid,String userid,String status)throws Exception{
			
		   	// Starts as "false" and becomes "true" only when a match is confirmed below; the
		   	// result always has three @-separated parts, e.g. "true@0101@01" on a match, or
		   	// "false@@" when RET_STATUS is not "S", because BranchId and ServiceType then stay
		   	// empty.
		   	String s_rtvCode = "false"; 
		   	
		   	String BranchId = ""; //机构号
		   	String ServiceType = "";//业务种类
		   	
			CompositeData queryData = null;
			queryData = queryAccountStatus(searchNo,ccy,depositSerialNo,BussType,orgid,userid);
		    //返回码 
		   	String RetStatus = DataConvert.toString((String)getValue(queryData,"RET_STATUS"));	
		   	if("S".equals(RetStatus))
			{
		   		BranchId = DataConvert.toString((String)getValue(queryData, "BRANCH_ID"));
		   		ServiceType = DataConvert.toString((String)getValue(queryData, "BUSS_TYPE"));
		   		
		   		Array array_cert = null;
		   		Array array_acct = null;
		   		Array array_acctProperty = null;
		   		String s_acctStatus="";
		   		String s_certStatus="";
		   		boolean b_flag = false;
		   		
		   		// The answer of CheckCardAccNo picks the branch: "CardNo" checks both the account
		   		// properties and the matching certificate, "AccNo" checks the account properties
		   		// only, and any other answer throws.
		   		String AccType = OCIConfig.CheckCardAccNo(searchNo);//检测输入为帐号还是卡号
		   		if("CardNo".equals(AccType))
				{
		   			array_cert = (Array)getValue(queryData,"CERT_ARRAY");
		   			array_acct = (Array)getValue(queryData, "ACCT_ARRAY");		   			
		   			// A card reply must carry both arrays; if either one is missing, the method
		   			// reports the card as not found by throwing, instead of returning "false".
		   			if(array_cert==null||array_acct==null){
		   				throw new Exception("系统中查无此卡，请确认卡号输入正确！");
		   			}
		   			
		   			// The labelled break leaves both loops at the first property whose ACCT_STATUS
		   			// equals status, so s_acctStatus then holds that status; if nothing matches,
		   			// it keeps the last status read, or "" if no property was read.
		   			acctLoop:
		   			for(int i=0 ;i<array_acct.size();i++){
		   				
		   				array_acctProperty = (Array)getValue(array_acct.getStruct(i), "ACCT_PROPERTY_ARRAY");
		   				if(array_acctProperty==null) continue;
		   				else{
		   					for(int j=0;j<array_acctProperty.size();j++){
		   						s_acctStatus = DataConvert.toString((String)getValue(array_acctProperty.getStruct(j),"ACCT_STATUS"));
		   						
		   						if(status.equals(s_acctStatus)){
		   							b_flag = true;
		   							break acctLoop;
		   						}
		   					}
		   				}
		   			}	
		   			// Looks for the certificate whose CERT_NO equals the searched number; the loop
		   			// stops early only when that entry's status is "70", otherwise the status of
		   			// the last matching entry is kept.
		   			for(int k=0 ; k<array_cert.size();k++)
		   			{
		   				CompositeData cert = array_cert.getStruct(k);
		   				if(searchNo.equals(DataConvert.toString((String)getValue(cert,"CERT_NO"))))
		   				{
		   					s_certStatus = DataConvert.toString((String)getValue(cert,"CERT_STATUS"));
		   					if("70".equals(s_certStatus))
		   						break;
		   				}
		   			}
		   			// Final card check: the flag survives only if the property scan ended on the
		   			// wanted status and the card's certificate status is "70"; e.g. the wanted
		   			// status found with certificate status "80" still gives "false".
		   			if(!status.equals(s_acctStatus) || !"70".equals(s_certStatus)){
		   				b_flag = false;
		   			}
		   		}
		   		else if("AccNo".equals(AccType))
		   		{
		   			array_acct = (Array)getValue(queryData, "ACCT_ARRAY");
		   			if (array_acct==null) {
		   				throw new Exception("系统中查无此账号，请确认账号输入正确！");
					}
		   			// For an account number, any property with the wanted status sets b_flag; the
		   			// plain break leaves only the inner loop, so later accounts are still scanned,
		   			// but b_flag is never reset.
		   			for(int i=0 ;i<array_acct.size();i++)
		   			{		   				
		   				array_acctProperty = (Array)getValue(array_acct.getStruct(i), "ACCT_PROPERTY_ARRAY");
		   				if(array_acctProperty==null) continue;
		   				else{
		   					for(int j=0;j<array_acctProperty.size();j++){
		   						
		   						s_acctStatus = DataConvert.toString((String)getValue(array_acctProperty.getStruct(j), "ACCT_STATUS"));
		   						if(status.equals(s_acctStatus)){
		   							b_flag = true;
		   							break;
		   						}
		   					}
		   				}
		   			}
		   		}
		   		else{
		   			throw new Exception("您输入号码不正确，请输入正确的卡号或者账号！");
		   		}
		   		if(b_flag)
		   		{
		   			s_rtvCode = "true";
		   		}
			}
		   	
		   	s_rtvCode = s_rtvCode+"@"+BranchId+"@"+ServiceType;
		   	
			return s_rtvCode;	
		}

		/**查询卡号余额和状态*/
		public CompositeData queryAccountBalance(String searchNo,String ccy,String bussType,String depositSerialNo,String controlFlag,String queryFlag,String customerNo,String tranStartDate,String pageNo)throws Exception{
			
			// Unlike queryAccountStatus, the caller picks the page through pageNo, and each page
			// holds 20 records instead of 10.
			HashMap constantsList = new HashMap();
			constantsList.put("ACCT_NO", searchNo);
			constantsList.put("CCY", ccy);
			constantsList.put("BUSS_TYPE", bussType);
			constantsList.put("DEPOSIT_SERIAL_NO", depositSerialNo);
			constantsList.put("QUERY_FLAG", queryFlag);
			constantsList.put("ECIF_CLIENT_NO", customerNo);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			constantsList.put("CURRENT_PGS", pageNo);
			constantsList.put("PER_PAGE_NUM", "20");
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0080");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTrade(null,constantsList);
			
			return queryData;	
		}
		
		/**CIF客户查询*/
		public CompositeData queryCustomerFromECIF(String customerNo,String certificatetype,String certificateno,String operatingName,String pageNo)throws Exception{
			
			HashMap constantsList = new HashMap();
			constantsList.put("CLIENT_NO", customerNo);
			// The local certificate type is mapped through transCodeFromRCPM with the
			// "ESB"/"CertType" table before it is sent as GLOBAL_TYPE, so callers pass the local
			// code, not the ESB one.
			constantsList.put("GLOBAL_TYPE", CommonUnit.transCodeFromRCPM("ESB", "CertType", certificatetype));
			constantsList.put("GLOBAL_ID", certificateno);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			constantsList.put("CURRENT_PGS", pageNo);
			constantsList.put("PER_PAGE_NUM", "10");
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0060");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTrade(null,constantsList);
			
			return queryData;
		}
		
		/**CIF客户查询-按指定用户和机构查询*/
		public CompositeData queryCustomerFromECIFByXB(String customerNo,String certificatetype,String certificateno,String branchID,String userID,String pageNo)throws Exception{
	
			// Same request and code as queryCustomerFromECIF, except that USER_ID and BRANCH_ID
			// come straight from the caller, so no configured or default fallback is applied.
			HashMap constantsList = new HashMap();
			constantsList.put("CLIENT_NO", customerNo);
			constantsList.put("GLOBAL_TYPE", CommonUnit.transCodeFromRCPM("ESB", "CertType", certificatetype));
			constantsList.put("GLOBAL_ID", certificateno);
			constantsList.put("USER_ID", userID);
			constantsList.put("BRANCH_ID", branchID);
			constantsList.put("CURRENT_PGS", pageNo);
			constantsList.put("PER_PAGE_NUM", "10");
	
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0060");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTrade(null,constantsList);
			
			return queryData;		
		}
		
		/**申请信息提交、解控申请提交*/
		public String capitalFreeze(String acct_no,String freeze_flag,String freeze_amt,String flag,String loanSerialno,String requestFlag,Transaction sqlca,String freezeOrgID) throws Exception {
			// consts carries a WHERE fragment for the CERTIFICATE_ARRAY of code ASMAIN0040, and
			// params carries single values; capitalFreeze2 and capitalFreezeDs use the same code
			// with different inputs.
			HashMap consts = new HashMap();
			HashMap params = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0040");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			// Picks the capitalcontrol_info rows for this serial number that are not yet marked
			// flag '1', the mark this method writes below once a freeze number comes back;
			// escapeSql doubles any single quote in the serial number before it is placed in the
			// fragment.
			String arrayCondition = " where serialno = '"+StringEscapeUtils.escapeSql(loanSerialno) +"' and (flag is null or flag <>'1' )";
			consts.put("ASMAINBODY_0040_CERTIFICATE_ARRAY", arrayCondition);

			params.put("ACCT_NO", acct_no);
			params.put("FREEZE_FLAG", freeze_flag);
			params.put("FREEZE_AMT", freeze_amt);
			params.put("FLAG", flag);
			params.put("USER_ID",getFcrBranUserID("UserID"));
			params.put("BRANCH_ID",getFcrBranUserID("BranchID"));
			
			CompositeData retData = ti.transferTrade(consts, params);
			// Read without DataConvert, so both values may be null; a null status falls into the
			// failure branch and appears as "null" in the returned string, through plain string
			// concatenation.
			String ret_Status = (String)ESBInstance.getValue(retData,"RET_STATUS");//返回码
			String ret_MSG = (String)ESBInstance.getValue(retData,"RET_MSG");//返回信息

			String Freeze_no = "";//申请编号
			String errorMsg = "";
			String acct_no_return = "";//系统返回的冻结账号
			
			
			if("S".equals(ret_Status))
			{
				CompositeData body_0040 = null;
				Array CERTIFICATE_ARRAY = null;
				if (retData != null)
				{
					body_0040 = retData.getStruct("BODY");//访问结构对象
					CERTIFICATE_ARRAY = body_0040.getArray("CERTIFICATE_ARRAY");
				}
				// An empty or missing certificate array leaves Freeze_no and errorMsg empty, so a
				// success then looks like "S@msg@@".
				if (CERTIFICATE_ARRAY == null || CERTIFICATE_ARRAY.size() == 0) 
				{
					
				}
				else
				{
					// Only the first certificate entry is examined.
					CompositeData data = CERTIFICATE_ARRAY.getStruct(0);
					acct_no_return =  (String)ESBInstance.getValue(data,"ACCT_NO");//冻结账号
					Freeze_no = (String)ESBInstance.getValue(data,"FREEZE_NO");//申请编号
					String sqlContent = "";
				    // A FREEZE_NO of "0" is handled as a rejected application whose reason sits in
				    // VALIDATION_ERROR_ARRAY; any other value is stored locally.
				    if(!Freeze_no.equals("0"))
					{
						// requestFlag "1" also moves TransferStatus to '03'; other values, such as
						// the "2" that capitalRemit passes, only record the freeze number, the
						// returned account and flag '1'.
						if("1".equals(requestFlag))
						{
							sqlContent = " update capitalcontrol_info" +
									" set FREEZE_NO = '"+StringEscapeUtils.escapeSql(Freeze_no)+"',acct_no = '"+StringEscapeUtils.escapeSql(acct_no_return)+"'," +
									"flag = '1',TransferStatus='03' " +
									"where serialno = "+"'"+StringEscapeUtils.escapeSql(loanSerialno)+"'" ;
						}
						else
						{
							sqlContent = " update capitalcontrol_info" +
									" set FREEZE_NO = '"+StringEscapeUtils.escapeSql(Freeze_no)+"',acct_no = '"+StringEscapeUtils.escapeSql(acct_no_return)+"'," +
									"flag = '1'  where serialno = "+"'"+StringEscapeUtils.escapeSql(loanSerialno)+"'" ;
						}
						// The commit runs on the caller's own connection, so it also makes
						// permanent any earlier uncommitted work the caller did on sqlca.
						sqlca.executeSQL(sqlContent);
						sqlca.conn.commit();
					}
					else
					{
						Array validationErrorArray = (Array)ESBInstance.getValue(data,"VALIDATION_ERROR_ARRAY");
						if (validationErrorArray == null || validationErrorArray.size() == 0) 
						{
							
						}
						else
						{
							// Only the first validation error is read, and only its ERROR_MSG
							// reaches the returned string.
							CompositeData errordata = validationErrorArray.getStruct(0);
							String s_errorCode = DataConvert.toString((String)ESBInstance.getValue(errordata,"ERROR_CODE"));
							errorMsg =	DataConvert.toString((String)ESBInstance.getValue(errordata,"ERROR_MSG"));
						}
					}
				}
			}
			else{
				// Failure path: the same first-certificate, first-error lookup fills errorMsg,
				// while Freeze_no stays empty.
				Array CERTIFICATE_ARRAY = null;
				if (retData != null)
				{
					CompositeData body_0040 = retData.getStruct("BODY");//访问结构对象
					CERTIFICATE_ARRAY = body_0040.getArray("CERTIFICATE_ARRAY");
				}
				if (CERTIFICATE_ARRAY == null || CERTIFICATE_ARRAY.size() == 0) 
				{
					
				}
				else{
					CompositeData data = CERTIFICATE_ARRAY.getStruct(0);
					Array validationErrorArray = (Array)ESBInstance.getValue(data,"VALIDATION_ERROR_ARRAY");
					if (validationErrorArray == null || validationErrorArray.size() == 0) 
					{

					}
					else
					{
						CompositeData errordata = validationErrorArray.getStruct(0);
						String s_errorCode = DataConvert.toString((String)ESBInstance.getValue(errordata,"ERROR_CODE"));
						errorMsg =	DataConvert.toString((String)ESBInstance.getValue(errordata,"ERROR_MSG"));
					}
				}
			}
					
			// Four @-separated parts, e.g. "S@msg@12345@" after a stored freeze or "F@msg@@reason"
			// on failure; capitalRemit only tests the leading letter.
			return ret_Status+"@"+ret_MSG+"@"+Freeze_no+"@"+errorMsg;
		}
		
		
		
		/**解控申请提交*/
		public String capitalFreeze2(String acctNo,String freezeFlag,String freezeNo,String freezeAmt,String flag,String serialno,Transaction sqlca,String freezeOrgID) throws Exception {
			// Releases a freeze that capitalFreeze recorded: it reuses code ASMAIN0040, selects
			// only rows already marked flag '1', and sends the stored freeze number.
			HashMap consts = new HashMap();
			HashMap params = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0040");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			String arrayCondition = " where serialno = '"+StringEscapeUtils.escapeSql(serialno) +"' and flag = '1' ";

			// UNFREEZE_TOTAL_NUM and DESCRIBE are written straight into the transaction's own
			// constantsList, not into consts or params, and DESCRIBE carries the local serial
			// number.
			ti.constantsList.put("UNFREEZE_TOTAL_NUM", "1");
			consts.put("ASMAINBODY_0040_CERTIFICATE_ARRAY", arrayCondition);

			params.put("ACCT_NO", acctNo);
			params.put("FREEZE_FLAG", freezeFlag);//0-冻结 1-解冻
			params.put("FREEZE_NO", freezeNo);//申请编号
			params.put("FREEZE_AMT", freezeAmt);
			params.put("FLAG", flag);
			params.put("USER_ID",getFcrBranUserID("UserID"));
			params.put("BRANCH_ID",getFcrBranUserID("BranchID"));
			
			ti.constantsList.put("DESCRIBE", serialno);
			
			CompositeData retData = ti.transferTrade(consts, params);
			// Any status other than "S" becomes "F", and an empty message gets a default text, so
			// the result always starts with exactly "S" or "F".
			String ret_Status = DataConvert.toString((String)ESBInstance.getValue(retData,"RET_STATUS"));//返回码
			String ret_MSG = DataConvert.toString((String)ESBInstance.getValue(retData,"RET_MSG"));//返回信息
			if(!"S".equals(ret_Status))
			{
				ret_Status = "F";
				if("".equals(ret_MSG))
					ret_MSG = "金额解付失败";
			}
			if("S".equals(ret_Status))
			{
				// flag '2' marks the row as released; FCRcapitalDecontrol reads this flag so that
				// a later attempt skips a second unfreeze.
				String sqlContent = "update capitalcontrol_info set flag = '2' where serialno = "+"'"+StringEscapeUtils.escapeSql(serialno)+"'";
				sqlca.executeSQL(sqlContent);
				sqlca.conn.commit();
			}
			
			//解付失败提取错误信息
			if("F".equals(ret_Status))
			{
				CompositeData body_0040 = null;
				Array CERTIFICATE_ARRAY = null;
				if (retData != null)
				{
					body_0040 = retData.getStruct("BODY");//访问结构对象
					CERTIFICATE_ARRAY = body_0040.getArray("CERTIFICATE_ARRAY");
				}
				if (CERTIFICATE_ARRAY == null || CERTIFICATE_ARRAY.size() == 0)
				{

				}
				else{
					CompositeData data = CERTIFICATE_ARRAY.getStruct(0);
					Array validationErrorArray = (Array)ESBInstance.getValue(data,"VALIDATION_ERROR_ARRAY");
					if (validationErrorArray == null || validationErrorArray.size() == 0)
					{

					}
					else
					{
						CompositeData errordata = validationErrorArray.getStruct(0);
						ret_MSG =	DataConvert.toString((String)ESBInstance.getValue(errordata,"ERROR_MSG"));
					}
				}
			}
					
			// Two parts, e.g. "S@msg" or "F@reason".
			return ret_Status+"@"+ret_MSG;
		}
		
		
		/**FCR核心客户解控*/
		public String FCRcapitalDecontrol(String acctNo,String loanSerialno,String userId,Transaction Sqlca) throws Exception {
			
			// s_Remark comes from the Remittee column and s_Flag from flag; both stay empty when
			// no row matches loanSerialno.
			String s_Remark = "";
			String s_Flag = "";	
			
			// Four separate queries read the same capitalcontrol_info row: the stored freeze
			// number and TransSum feed the unfreeze and remit calls, and BelongOrg becomes the
			// receiving organisation.
			String freezeNo = DataConvert.toString(Sqlca.getString(" select Freeze_No from capitalcontrol_info where SerialNo='"+StringEscapeUtils.escapeSql(loanSerialno)+"'"));//冻结编号
			String TranSum = DataConvert.toString(Sqlca.getString(" select TransSum from capitalcontrol_info where SerialNo='"+StringEscapeUtils.escapeSql(loanSerialno)+"'"));
			String receiveOrg = DataConvert.toString(Sqlca.getString(" select BelongOrg from capitalcontrol_info where SerialNo='"+StringEscapeUtils.escapeSql(loanSerialno)+"'"));//接收行
			ASResultSet rsTmp = Sqlca.getASResultSet(" select flag,Remittee from capitalcontrol_info where SerialNo='"+StringEscapeUtils.escapeSql(loanSerialno)+"'");
			if(rsTmp.next())
			{
				s_Remark = DataConvert.toString(rsTmp.getString("Remittee"));
				s_Flag = DataConvert.toString(rsTmp.getString("flag"));
			}
			rsTmp.close();
			
			// Only the loaded user's OrgID and UserID are used: the org goes to capitalFreeze2 and
			// the user goes to capitalRemit.
			ASUser asUser = new ASUser(userId,Sqlca);
			String retStatus = "";//执行结果状态
			
			// With Remittee "03" the method only unfreezes and never remits; if flag is already
			// '2', nothing is sent and the method returns "" without touching TransferStatus.
			if("03".equals(s_Remark))
			{
				if("2".equals(s_Flag))
				{}
				else
				{
					retStatus = capitalFreeze2(acctNo,"1",freezeNo,TranSum,"0",loanSerialno,Sqlca,asUser.OrgID);//冻结号码与冻结金额
				}
				
			}
			else
			{
				// Otherwise flag '2' (already released by capitalFreeze2) goes straight to the
				// remit; any other flag unfreezes first and remits only if that result starts with
				// "S", so a failed unfreeze returns its "F@..." string unchanged.
				if("2".equals(s_Flag))
				{
					// capitalRemit's parameters are positional: receiveOrg fills its acctNo slot
					// and acctNo fills its receiveOrg slot, and capitalRemit later sends that
					// receiveOrg value to capitalFreeze as the account number.
					retStatus = capitalRemit(receiveOrg, asUser.UserID, loanSerialno, acctNo, TranSum, Sqlca);
				}
				else
				{
					retStatus = capitalFreeze2(acctNo,"1",freezeNo,TranSum,"0",loanSerialno,Sqlca,asUser.OrgID);//冻结号码与冻结金额
					//解付成功后再划款
					if(retStatus.startsWith("S"))
					retStatus = capitalRemit(receiveOrg, asUser.UserID, loanSerialno, acctNo, TranSum, Sqlca);
				}
				
			}
			// TransferStatus '06' is written only when the last step's result starts with "S";
			// e.g. a successful unfreeze followed by a failed remit leaves the status unchanged.
			if(retStatus != null && retStatus.startsWith("S"))
			{
				String QueryStatus = "update capitalcontrol_info set TransferStatus = '06' where SerialNo = '"+StringEscapeUtils.escapeSql(loanSerialno)+"'";
				Sqlca.executeSQL(QueryStatus);
				Sqlca.conn.commit();
			}
			return retStatus;
		}		
		/**借款金额划拨*/
		public String capitalRemit(String acctNo,String userId,String loanSerialno,String receiveOrg,String TranSum,Transaction Sqlca) throws Exception {
			
			// errorMsg collects the text returned after the @; the inter-bank transfer or the
			// stop-payment step fills it, and a default is applied at the end.
			String errorMsg = "";
			String systemName = "ZJJGHK";
			
			String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
			String tranSerialNo = "";
			String MyRetStatus = "";//调用账务公共接口返回成功或失败
			String MyRetMsg = "";//调用账务公共接口返回信息
			
			// Links the loan's batch serial number to a new transaction serial for system "ZJJGHK"
			// on the business date; that serial is set on the CapitalControlInfo and passed to
			// EntryImmediately.
			tranSerialNo = DBTransSerialNo.getTransRelative(loanSerialno,"CapitalControlInfo0",systemName,sBusinessDate,userId,"PAB"); //将批量流水号直接关联到交易流水号
			
			ESBInstance esbBank = new ESBInstance();
			// The trading record under type "03", keyed by loanSerialno + "RSL", is selected
			// before the entry and updated with its outcome afterwards, so both calls must use the
			// same key.
			MissionControlUtil missionControl = new MissionControlUtil();
			//选择交易序列号
			missionControl.selectTradingRecord("03", loanSerialno+"RSL", userId, "");
			
			//放款信息
			CapitalControlInfo TmpObj = 
					CapitalControlInfo.createCapitalControlInfo(loanSerialno, Sqlca.conn);
			//赋值批量流水号，便于后续修改批量状态
			TmpObj.setTranSerialNo(tranSerialNo);
			// The writer for "ZJJGHK" is given the loan data through ReadyEntryData before
			// EntryImmediately is called with the serial, account and user, and that call's reply
			// is read as the posting result.
			IWriteAccount writeAccount=TransactionScheduale.getIWriteAccount(systemName);
			writeAccount.ReadyEntryData(TmpObj);
			CompositeData tmpCompositeData=writeAccount.EntryImmediately(tranSerialNo, acctNo, userId);
			// setSerialno receives BIZ_SEQ_NO only after the entry has been posted.
			writeAccount.setSerialno(BIZ_SEQ_NO);
			// 入帐结果信息
			MyRetStatus = DataConvert.toString((String)ESBInstance.getValue(tmpCompositeData,"RET_STATUS"));//S:成功 F:失败
			MyRetMsg = DataConvert.toString((String)ESBInstance.getValue(tmpCompositeData,"RET_MSG"));
			// The posting's own BIZ_SEQ_NO is stored in the trading record as both of its serial
			// arguments.
			String TRAN_SERIAL_NO = DataConvert.toString((String)ESBInstance.getValue(tmpCompositeData,"BIZ_SEQ_NO"));// 帐务处理成功的流水号
			
			//更新交易序列号
			missionControl.updateTradingRecord("03", loanSerialno+"RSL", userId, TRAN_SERIAL_NO, TRAN_SERIAL_NO, MyRetStatus, MyRetMsg);
			
			//状态确认
			if("S".equals(MyRetStatus))
			{
				//如果在PUTOUT_ACCOUNT表中有对应记录，则进行跨行转账
				String strPutoutSerialNo = DataConvert.toString(Sqlca.getString("select SerialNo from PUTOUT_ACCOUNT where objecttype='CaptInterTrans' and objectno='"+StringEscapeUtils.escapeSql(loanSerialno)+"'"));
				// A PUTOUT_ACCOUNT row of object type 'CaptInterTrans' for this loan triggers a
				// follow-up inter-bank transfer; without such a row, errorMsg stays empty and
				// later becomes the default success text.
				if(!"".equals(strPutoutSerialNo))
				{
					String RetStatus="S";
					String RetMsg="";
					// Any exception from the transfer is printed and turned into status "F", so it
					// never undoes the successful posting or stops the method.
					try
					{
						CompositeData cdatest = esbBank.strideBankTransfer(acctNo,userId,strPutoutSerialNo);
						
						RetStatus = DataConvert.toString((String)ESBInstance.getValue(cdatest,"RET_STATUS"));
						RetMsg = DataConvert.toString((String)ESBInstance.getValue(cdatest,"RET_MSG"));
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						RetStatus = "F";
					}
					
					// A failed transfer appends a request to transfer by hand; the overall status
					// stays "S" because the posting itself succeeded, and errorMsg carries the
					// transfer message.
					if(!"S".equals(RetStatus))
					{
						String PutoutTransStatus = "A";//转帐失败
						RetMsg=RetMsg+"，跨行转账失败，请手工转账。";
					}
					errorMsg= RetMsg;//将跨行转帐结果返回给前台
					
				}
				
				
			}
			//失败
			else if("F".equals(MyRetStatus))
			{

				// When the posting fails, getAS400EsbFlag chooses the stop-payment route: "0" uses
				// ESBInstance.capitalFreeze, and any other value uses capitalFreeze on a fresh
				// FCRESBInstance.
				if("0".equals(OCIConfig.getAS400EsbFlag()))
				{
					String freezeStatus = esbBank.capitalFreeze(acctNo,userId,loanSerialno,Sqlca);
					if(freezeStatus.startsWith("F"))
					{
						errorMsg = errorMsg+"，划款失败，且止付失败，请手工止付。";//止付失败
					}
					if(freezeStatus.startsWith("S"))
					{
						errorMsg = errorMsg+"，划款失败，已自动止付。";
					}
				}
				else
				{
					// The new instance's BIZ_SEQ_NO is the empty default, not this instance's
					// value; freeze_flag "0" and requestFlag "2" make capitalFreeze store the
					// freeze number without changing TransferStatus.
					FCRESBInstance esb = new FCRESBInstance();
					String freezeStatus = esb.capitalFreeze(receiveOrg,"0",TranSum,"0",loanSerialno,"2",Sqlca,acctNo);
					// A null result is tolerated; a result that starts with neither "S" nor "F"
					// leaves errorMsg empty, so the default failure text is used.
					if(freezeStatus!=null&&freezeStatus.startsWith("F"))
					{
						errorMsg = "划款失败，且止付失败，请到核心系统手工止付!";
					}
					if(freezeStatus!=null&&freezeStatus.startsWith("S"))
					{
						errorMsg = "划款失败，已自动止付!";
					}
				}
			}
			else
			{
				// Any status other than "S" or "F", including an empty one, is reported as "F",
				// and no stop payment is attempted.
				MyRetStatus = "F";//其它返回状态全部视为失败
				
			}
			
			// These defaults keep the part after the @ non-empty, giving a fixed success or
			// failure text when no step set a message.
			if("S".equals(MyRetStatus)  &&  (errorMsg == null || "".equals(errorMsg)) ) {
				errorMsg="交易成功";
			}
			if("F".equals(MyRetStatus)  &&  (errorMsg == null || "".equals(errorMsg)) ) {
				errorMsg="交易失败";
			}
			
			// The result is status@message, and FCRcapitalDecontrol only tests whether it starts
			// with "S".
			return MyRetStatus+"@"+errorMsg;
		}
		
		/**
		 * Opens an account through ASMAIN0010: the client array is filled from rows matching
		 * CustomerID, and deposit_type is sent as GUARANTEE_ACCT_USAGE.
		 */
		public CompositeData openAcount(String customer_id,String branch_vc_id,String currencyId,String acct_usage,String buss_type,String deposit_type,String acct_property)throws Exception{
			
			HashMap consts = new HashMap();
			HashMap params = new HashMap();
			
			ESBTransaction ti = null;
			consts.put("ASMAINBODY_0010_CLIENT_ARRAY", "  where CustomerID = '"+StringEscapeUtils.escapeSql(customer_id)+"' ");
			params.put("BRANCH_VC_ID", branch_vc_id);
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			params.put("CCY", currencyId);
			params.put("GUARANTEE_ACCT_USAGE", deposit_type);
			params.put("BUSS_TYPE", buss_type);
			params.put("USER_ID", getFcrBranUserID("UserID"));	
			ti = OCIConfig.getTransactionByCode("ASMAIN0010");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTrade(consts,params);
			
			return queryData;	
			
		}
		
		/* 理财专用解冻接口
		 *  @param freezeNo 冻结号
		 */
		 public CompositeData FinancialUnFreeze (String accOrderId,String freezeNo,HashMap otherParm) throws Exception {

			    // Uses the financing variant transferTradeForFincancing with the fixed code
			    // "446711" and passes the caller's otherParm on as extra request values; unlike
			    // most methods, no USER_ID or BRANCH_ID is added here.
			    HashMap params = new HashMap();

			    params.put("AccOrderId", accOrderId);// 理财产品交易账号
				params.put("FreezeNo", freezeNo);//冻结号
				ESBTransaction ti = null;
			    ti = OCIConfig.getTransactionByCode("ASMAIN1880");
			    ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
				
				CompositeData queryData = ti.transferTradeForFincancing(null,params,"446711",otherParm);
				
				return queryData;
		}
		
		
		/**
		 * Changes account status in two steps: transferTradeReSet returns a request structure,
		 * which is edited per account and per property and then sent with the one-argument
		 * transferTrade; for status "43", executeFreezeNo records the outcome.
		 */
		public CompositeData freezeAndUnfreeze(String acctStatus,String flag,String acctNo,String depositSerialNo,String ccy,String businessType,String freezeReason,String userId)throws Exception{
			
			// Status "43" sends the fixed expiry date 20990212, and any other status sends an
			// empty expiry date.
			HashMap params = new HashMap();
			
			//冻结时账户到期日传20990212
			if("43".equals(acctStatus))
				params.put("ACCT_EXPIRY_DATE", "20990212");
			else
				params.put("ACCT_EXPIRY_DATE", "");
			params.put("ACCT_NO", acctNo);//账号
			// The top-level FLAG is always "Y"; the caller's flag is written into each property
			// entry instead.
			params.put("FLAG", "Y");//修改动态/状态标志
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("BUSS_TYPE", businessType);
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0050");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData retData = null;
			CompositeData sendData = ti.transferTradeReSet(null,params);	
			Array ACCT_ARRAY = null;
			CompositeData CARD_DATA = null;
			CompositeData PROPERTY_DATA = null;				
			ACCT_ARRAY = (Array)getValue(sendData, "ACCT_ARRAY");
			// A missing ACCT_ARRAY skips all edits, and the template is sent as built.
			for(int i=0;ACCT_ARRAY!=null && i<ACCT_ARRAY.size();i++){
				CARD_DATA = ACCT_ARRAY.getStruct(i);
				CARD_DATA.getField("DEPOSIT_SERIAL_NO").setValue(depositSerialNo);//账号顺序号
				CARD_DATA.getField("CCY").setValue(ccy);//币种
				
				Array ACCT_PROPERTY_ARRAY = (Array)getValue(CARD_DATA, "ACCT_PROPERTY_ARRAY");						
				for(int k=0;k<ACCT_PROPERTY_ARRAY.size();k++){
					
					PROPERTY_DATA = ACCT_PROPERTY_ARRAY.getStruct(k);
					PROPERTY_DATA.getField("ACCT_STATUS").setValue(acctStatus);//账户使用状态
					PROPERTY_DATA.getField("FLAG").setValue(flag);//修改动态/状态标志
					//解冻时传冻结号
					if("43".equals(acctStatus)&&"D".equals(flag)){
						// Only status "43" with flag "D" looks up the stored freeze number, by
						// account and deposit serial number, and an empty serial number defaults
						// to "1" as in executeFreezeNo; each such property entry opens and
						// disconnects its own Transaction.
						Transaction sqlca = StringTools.getSqlca();
						if(depositSerialNo==null||"".equals(depositSerialNo)){
							depositSerialNo="1";
						}
						ASResultSet rs = sqlca.getASResultSet("select FREEZENO from CREDIT_FREEZE_ACCT where FREEZEACCTNO ='"+StringEscapeUtils.escapeSql(acctNo)+"' and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(depositSerialNo)+"'");
						if(rs.next()){
							String freezeNo = DataConvert.toString(rs.getString("FREEZENO"));
							PROPERTY_DATA.getField("FREEZE_NO").setValue(freezeNo);//冻结号
						}
						rs.close();
						sqlca.disConnect();

					}else{
						// Every other combination sends an empty FREEZE_NO.
						PROPERTY_DATA.getField("FREEZE_NO").setValue("");//冻结号
					}
				}
			}
			retData = ti.transferTrade(sendData);
			// Only status "43" replies are persisted; executeFreezeNo writes only when RET_STATUS
			// is "S", upserting for flag "A" and marking 'D' for any other flag.
			if("43".equals(acctStatus)){
				executeFreezeNo(retData,flag,acctNo, depositSerialNo, acctStatus, userId);
			}
			return retData;
			
		}
		
		/**存单部分金额转入活期结算帐户(调用方法：资金划转)*/
		public CompositeData getDeposit(String inOrgId,String inAccountName,String outAcct,String transToAcct,String ccy,String depositSerialNo,double amount,double putoutAmount,String bussType,String cautionName)throws Exception{
			// amount goes into the top-level AMT as text through String.valueOf, e.g. 1500.5
			// becomes "1500.5" and 2000 becomes "2000.0", while putoutAmount is set as a number on
			// each transfer entry.
			HashMap params = new HashMap();		
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("OUT_ACCT_NO", outAcct);	
			params.put("DEPOSIT_SERIAL_NO", depositSerialNo);	
			params.put("AMT", String.valueOf(amount));
			params.put("CCY", ccy);
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			params.put("OUT_ACCT_BUSS_TYPE", bussType);//移出账户业务种类
			params.put("OUT_COUNTER_BANK_NAME", "示例银行");
			params.put("REMARK", "定期存单部分金额转入到活期结算帐户");//摘要
			params.put("API_CODE", "9474440004");
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0090");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			CompositeData sendData = ti.transferTradeReSet(null,params);	
			
			Array transfer_array = (Array)getValue(sendData,"TRANSFER_ARRAY");//转账列表
			CompositeData transfer_structure = null;
			// Each TRANSFER_ARRAY entry gets the same target account, amount, client name, bank
			// name and remark; a missing array leaves the request as built.
			for(int i=0;transfer_array!=null&&i<transfer_array.size();i++){
				transfer_structure =  transfer_array.getStruct(i);
				transfer_structure.getField("IN_ACCT_NO").setValue(transToAcct);//移入账号
				transfer_structure.getField("AMT").setValue(putoutAmount);//金额
				transfer_structure.getField("IN_COUNTER_CLIENT_NAME").setValue(cautionName);//户名				
				transfer_structure.getField("IN_COUNTER_BANK_NAME").setValue("示例银行");//移入账户银行
				transfer_structure.getField("REMARK1").setValue("定期存单部分金额转入到活期结算帐户");//摘要
			}
	
			CompositeData receiveData = ti.transferTrade(sendData);
			return receiveData;			
	
		}
		
		/**上送状态接口*/
		public CompositeData setCardAmtFlag(String flag,String onlysign,String time,String cardno,String loanamt,String loanseqno,String ctrlamt,String startdate,String loantype,String paytype,String barcode,String saveaccno)throws Exception{
			
			System.out.println("现在获取数据有："+"cardno:"+cardno+";loanamt:"+loanamt+";loanseqno:"+loanseqno+";ctrlamt:"+ctrlamt+";startdate:"+startdate+";loantype:"+loantype+";paytype="+paytype+";barcode"+barcode);
			
			// loanTypeFlag is "1" for "99" or the empty string and "0" for any other value; a null
			// loantype also gives "0", because both checks call equals on the literal.
			String loanTypeFlag;
			if("99".equals(loantype))
				loanTypeFlag = "1";
			else
				loanTypeFlag = "0";
			if("".equals(loantype))
				loanTypeFlag = "1";
			
			// An empty paytype becomes "0"; a null paytype is sent as null.
			if("".equals(paytype))
				paytype = "0";
			
			HashMap consts = new HashMap();
			HashMap params = new HashMap();
			
			params.put("CARD_NO", cardno);
			params.put("LOAN_AMT", loanamt);
			params.put("LOANS_SEQ_NO", loanseqno);
			params.put("CONTROL_AMT", ctrlamt);
			params.put("FLAG", flag);
			params.put("PAY_MODE", paytype);
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			
			/*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0055");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData retData = null;
			/*接收发送参数，消息封包*/
			if("1".equals(flag))
			{		
				// Only flag "1" sends a loan type, a start date and real array conditions; the
				// else branch blanks all of them.
				params.put("LOAN_TYPE", loanTypeFlag);
				params.put("START_DATE", startdate);	
				// "where 1=2" matches no rows, so both arrays stay empty unless paytype is "1" or
				// "2".
				String ARRAY1 = "where 1=2";
				String ARRAY2 = "where 1=2";
				
				//代扣方式为1或2时按条码取计划
				if("1".equals(paytype)||"2".equals(paytype))
				{
					// For paytypes "1" and "2", the loan array takes the barcode's plan-type '1'
					// rows, and the transfer array takes its status '1' rows in numeric TIMERANGE
					// order, e.g. 2 before 10 instead of the text order 10 before 2.
					ARRAY1 = " where BAR_CODE_NO = '"+StringEscapeUtils.escapeSql(barcode)+"' and plantype = '1' ";
					ARRAY2 = " where BAR_CODE_NO = '"+StringEscapeUtils.escapeSql(barcode)+"' and status = '1' order by to_number(TIMERANGE) ";
									
				}
				consts.put("ASMAINBODY_0055_LOAN_ARRAY", ARRAY1);
				consts.put("ASMAINBODY_0055_TRANSFER_ARRAY", ARRAY2);
				
			}
			else
			{
				// Other flags send an empty loan type and start date, and no-row conditions for
				// both arrays.
				params.put("LOAN_TYPE", "");
				params.put("START_DATE", "");
				String ARRAY1 = "where 1=2";
				String ARRAY2 = "where 1=2";		
				consts.put("ASMAINBODY_0055_LOAN_ARRAY", ARRAY1);
				consts.put("ASMAINBODY_0055_TRANSFER_ARRAY", ARRAY2);
			}
			retData = ti.transferTrade(consts,params);
			
			return retData;			
		}
		

		/**冲正接口*/
		public CompositeData setCardAmtRushBill(String reversal_seq_no,String losttype,String identifying_seq_no,String msgType,String cardNo,String loanSeqNo,String seizureAmt,String reason)throws Exception{
			
			System.out.println("现在获取数据有："+"sysseqno:"+reversal_seq_no+";msgtype:"+msgType+";cardno:"+cardNo+";loanseqno:"+loanSeqNo+";amt:"+seizureAmt+";reason:"+reason);
			
			// An empty consts map is passed instead of null, so no array conditions are sent;
			// reversal_seq_no is sent as SYS_SEQ_NO.
			HashMap consts = new HashMap();
			HashMap params = new HashMap();

			params.put("SYS_SEQ_NO", reversal_seq_no);
			params.put("MSG_TYPE", msgType);
			params.put("CARD_NO", cardNo);
			params.put("LOANS_SEQ_NO", loanSeqNo);
			params.put("AMT", seizureAmt);
			params.put("REASON", reason);
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			
			/*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0057");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData retData = null;
			retData = ti.transferTrade(consts,params);			

			return retData;			
		}
		
		/**获取值*/
		public static Object getValue(CompositeData bodyDara,String fieldName)
		{
			// Returns null when bodyDara is null or no entry matches; entries are visited in
			// iterator order, arrays and nested structs are searched depth-first, and the first
			// match ends the whole search.
			Object result = null;
			if (bodyDara != null)
			{
				Iterator it = bodyDara.iterator();
				while(it.hasNext())
		        {
					String fieldEngName = (String)it.next();
					AtomData atomdata = bodyDara.getObject(fieldEngName);
					// Each entry is dispatched by its exact runtime class, Field, Array or
					// CompositeData, using == on the class, so a subclass of these matches no
					// branch and is skipped.
					if(atomdata.getClass() ==  com.dc.eai.data.Field.class)
		        	{
		        		com.dc.eai.data.Field field = bodyDara.getField(fieldEngName);
		        		// A matching Field is converted by its declared type name: "string" gives
		        		// the trimmed text, or "" for null, "double" gives a Double, "int" gives
		        		// an Integer, and any other type leaves result null but still ends the
		        		// search.
		        		if(fieldName.equals(fieldEngName))
		        		{
		        			if("string".equals(field.getFieldType().getName()))
		        			{
		        				result = field.strValue();
		        				if(result!=null)
		        					result = ((String)result).trim();
		        				if(result==null)
	        					{
	        						result = "";
	        					}
		        			}
		        			if("double".equals(field.getFieldType().getName()))
		        			{
		        				result = field.doubleValue();
		        				if(result==null)
		        					result = 0.0;
		        			}
		        			if("int".equals(field.getFieldType().getName()))
		        			{
		        				result = field.intValue();
		        				if(result==null)
		        					return 0;
		        			}
		        			break;
		        		}
		        	}
		        	else if(atomdata.getClass() == Array.class)
		        	{
		        		Array array = new Array();
		        		array = bodyDara.getArray(fieldEngName);
		        		// An array whose own name matches is returned whole, which is how callers
		        		// get ACCT_ARRAY or CERTIFICATE_ARRAY; otherwise each element struct is
		        		// searched in index order, and the first hit stops the outer loop too.
		        		if(fieldName.equals(fieldEngName))
		        		{
		        			result = array;
		        			break;
		        		}
		        		for(int j=0;j<array.size();j++)
		        		{		        			
		        			Object found = getValue(array.getStruct(j),fieldName);
		        			
		        			if(found!=null)
		        			{
		        				result = found;
		        				break;
		        			}
		        		}
		        		if(result!=null)
		        			break;
		        	}
		        	else if(atomdata.getClass() == CompositeData.class)
		        	{
		        		// A nested struct is returned itself when its name matches, and searched
		        		// recursively otherwise; e.g. looking up RET_STATUS in a reply that holds
		        		// a header struct and a body struct returns the value from whichever of
		        		// them is visited first and contains it.
		        		if(fieldName.equals(fieldEngName))
		    			{
		    				result = bodyDara.getStruct(fieldEngName);
		    				break;
		    			}
		        		Object found = getValue(bodyDara.getStruct(fieldEngName),fieldName);
	        			if(found!=null)
	        			{
	        				result = found;
	        				break;
	        			}
		        	}
		        }
			}
			return result;
		}	
		/**方法名称:FileStatusFromFCR
		 * 功能:文件状态查询
		 **/
		public CompositeData FileStatusFromFCR (String file_no,String file_type) throws Exception
		{
			HashMap constantsList = new HashMap();
			// USER_ID is the configured user id with the configured branch id appended, e.g. "U01"
			// and "0100" give "U010100"; this path reads OCIConfig directly, so getFcrBranUserID's
			// fallbacks do not apply.
			constantsList.put("USER_ID", OCIConfig.getUserID() + OCIConfig.getBranchID());
			constantsList.put("BRANCH_ID", OCIConfig.getBranchID());
			constantsList.put("FILE_NO", file_no);
			constantsList.put("EXTRACT_ID", file_type);
			constantsList.put("IDENTIFY_SERIAL_NO", "U");
			/*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0170");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;			
			CompositeData receiveData= ti.transferTrade(null,constantsList);
			//商户返回码（消息报文体中第一个字段）
			String ret_status = (String)ESBInstance.getValue(receiveData,"RET_STATUS");
			// The status is only printed, and the reply is returned unchecked.
			System.out.println("ret_status="+ret_status);

			return(receiveData);
		}
		
		/**方法名称:filesTransfer
		 * 确定文件名、文件编号、文件路径后即可调用此函数发送文件到核心
		 * 功能:文件传输
		 **/
		public CompositeData filesTransfer(String orgid,String userid,String FileNo,String FileName,String FileSourcePath,String FilePath,String templateCode)throws Exception
		{
			//---计算MD5---------
			String fileFullPath = FileSourcePath + FileName;
			// The MD5 is taken over FileSourcePath and FileName joined without a separator, so
			// FileSourcePath must end with one, e.g. "/data/out/" + "a.txt"; FilePath is sent as
			// FILE_PATH and plays no part in the checksum.
			String fileMD5 = FileMD5Tools.getFileMD5String(new File(fileFullPath));
			
			//---构建文件服务器通知---------
			HashMap params = new HashMap();

			 /*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0110");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			

			params.put("ORGID", orgid);
			params.put("USERID", userid);
			// Same combined USER_ID as FileStatusFromFCR, with the configured branch alone as
			// BRANCH_ID.
			params.put("USER_ID", OCIConfig.getUserID() + OCIConfig.getBranchID());
			params.put("BRANCH_ID", OCIConfig.getBranchID());
			params.put("FILE_NO", FileNo);
			params.put("TEMPLATE_CODE", templateCode);
			params.put("FILE_NAME", FileName);
			params.put("FILE_PATH", FilePath);
			params.put("FILE_MD5", fileMD5);
			
			/*接收发送参数，消息封包*/
			//交易上送返回处理
			CompositeData receiveData = ti.transferTrade(null,params);
			String ret_status = (String)ESBInstance.getValue(receiveData,"RET_STATUS");//返回码
			System.out.println("ret_status="+ret_status);
					
			return(receiveData);	
		}
		
		
		/**方法名称:FileTransferNoticeToFCR
		 * 功能:文件接收通知
		 **/
		public CompositeData FileTransferNoticeToFCR(String orgid,String userid,String file_name,String status_code,String remark) throws Exception
		{
			// Sends the receipt status and remark for file_name under code ASMAIN0140 with the
			// same combined user id, and returns the reply after printing its status.
			HashMap params = new HashMap();
			
			 /*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0140");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;

			params.put("ORGID", orgid);
			params.put("USERID", userid);
			params.put("USER_ID", OCIConfig.getUserID() + OCIConfig.getBranchID());
			params.put("BRANCH_ID", OCIConfig.getBranchID());
			params.put("FILE_NAME", file_name);
			params.put("STATUS_CODE", status_code);
			params.put("REMARK", remark);
			
			/*接收发送参数，消息封包*/
			CompositeData receiveData= ti.transferTrade(null,params);
			//商户返回码（消息报文体中第一个字段）
			String ret_status = (String)ESBInstance.getValue(receiveData,"RET_STATUS");//返回码
			System.out.println("ret_status="+ret_status);
			
			return(receiveData);
		}
		
		/**方法名称:FileTransferNoticeToBcard
		应答文件下载成功的通知
		 **/
		public CompositeData FileTransferNoticeToBcard(String orgid,String userid,String responseFileName,String fileno,String fileMd5,String filepath) throws Exception
		{
			
			
			// Unlike filesTransfer, the caller supplies the MD5, so no file is read here.
			HashMap params = new HashMap();
			
			/*消息处理*/
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0180");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;

			params.put("ORGID", orgid);
			params.put("USERID", userid);
			params.put("USER_ID", OCIConfig.getUserID() + OCIConfig.getBranchID());
			params.put("BRANCH_ID", OCIConfig.getBranchID());
			params.put("RESPONSE_FILE_NAME", responseFileName);
			params.put("FILE_NO", fileno);
			params.put("FILE_MD5", fileMd5);
			params.put("FILE_PATH", filepath);
			/*接收发送参数，消息封包*/
			CompositeData receiveData= ti.transferTrade(null,params);
			//商户返回码（消息报文体中第一个字段）
			String ret_status = (String)ESBInstance.getValue(receiveData,"RET_STATUS");//返回码
			System.out.println("ret_status="+ret_status);
				
			return(receiveData);
		}
		

		/** 冲账接口 */
		public CompositeData rAccount(String backValueDate,String flag,String reason,String consumerSeqNo) {
			// Never throws: any exception is printed and null is returned, so callers must handle
			// a null reply.
			CompositeData outData = null;
			try {
				// An empty map, not null, goes into the condition slot.
				HashMap inConstantsList = new HashMap();
				HashMap params = new HashMap();
				params.put("BACK_VALUE_DATE", backValueDate);
				params.put("FLAG", flag);
				params.put("REASON", reason);
				params.put("CONSUMER_SEQ_NO", consumerSeqNo);
				params.put("USER_ID", getFcrBranUserID("UserID"));
				params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
				ESBTransaction ti = null;
				//------参数配置--------------
				ti = OCIConfig.getTransactionByCode("ASMAIN0160");
				ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
				// 封包
				outData = ti.transferTrade(inConstantsList, params);
				// 冲账功能不校验返回信息
			} catch (Exception ex) {
				// 处理捕捉到的unKnow错误
			   ex.printStackTrace();
			   System.out.println(ex.getMessage());
			}  
			return outData;
		}


		//试算接口，金额为0时不上送金额
		public CompositeData testCalculate(String acct_no,String dep_book_id,String deposit_serial_no,Double amt,String branch_id,String businessType)throws Exception{
		
			HashMap params = new HashMap();
			
			params.put("ACCT_NO", acct_no);//账号
			params.put("DEP_BOOK_ID", dep_book_id);//存单号
			params.put("BUSS_TYPE", businessType);
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			params.put("CURRENT_PGS", "1");
			params.put("PER_PAGE_NUM", "20");
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0025");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTradeReSet(null,params);
			
			// amt is unboxed for this comparison, so it must not be null; a non-zero amount is
			// written into each TRAN_ARRAY entry, while 0.0 removes the AMT field so that only
			// DEPOSIT_SERIAL_NO is set.
			if(amt!=0) //指定了金额
			{
				Array TRAN_ARRAY = null;
				CompositeData CARD_DATA = null;
				TRAN_ARRAY = (Array)getValue(queryData, "TRAN_ARRAY");
				for(int i=0;TRAN_ARRAY!=null && i<TRAN_ARRAY.size();i++){
					CARD_DATA = TRAN_ARRAY.getStruct(i);
					CARD_DATA.getField("DEPOSIT_SERIAL_NO").setValue(deposit_serial_no);//账号顺序号
					CARD_DATA.getField("AMT").setValue(amt);//起息金额
				}
			}
			else
			{
				Array TRAN_ARRAY = null;
				CompositeData CARD_DATA = null;
				TRAN_ARRAY = (Array)getValue(queryData, "TRAN_ARRAY");
				for(int i=0;TRAN_ARRAY!=null && i<TRAN_ARRAY.size();i++){
					CARD_DATA = TRAN_ARRAY.getStruct(i);
					CARD_DATA.removeObject("AMT");
					CARD_DATA.getField("DEPOSIT_SERIAL_NO").setValue(deposit_serial_no);//账号顺序号
				}
			}
			
			CompositeData receiveData = ti.transferTrade(queryData);
			
			return receiveData;
		}
		
		/** 销户接口 */
		public String destroyBail(String accNo,String depBookId,String unTranAmt,String inAcctNo,String inDepositSerialNo,String inBranchId,String bankName,String inCName) throws Exception {
			// Returns "S" or "F" from the close call, or the balance-transfer status when the
			// close succeeds with FLAG "Y".
			String retValue = "";
			HashMap params = new HashMap();
			params.put("ACCT_NO", accNo);
			params.put("DEP_BOOK_ID", depBookId);
			params.put("USER_ID", getFcrBranUserID("UserID"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			params.put("CURRENT_PGS", "1");
			params.put("PER_PAGE_NUM", "20");
			
			ESBTransaction ti = null;
			//------参数配置--------------
			ti = OCIConfig.getTransactionByCode("ASMAIN0020");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			// 封包
			CompositeData outData = ti.transferTradeReSet(null, params);
			// The close request built by transferTradeReSet is sent unchanged.
			outData = ti.transferTrade(outData);
			
			String retStatus =(String)ESBInstance.getValue(outData,"RET_STATUS");
			String flag =(String)ESBInstance.getValue(outData,"FLAG");
			// Only RET_STATUS "S" with FLAG "Y" goes on to the balance transfer; every other
			// combination returns "F".
			if("S".equals(retStatus)){
				if("Y".equals(flag))
				{
					retValue = "S";
					//销户完后查询产品销户的余额.
					HashMap params1 = new HashMap();
					params1.put("ACCT_NO", accNo);
					params1.put("DEP_BOOK_ID", depBookId);
					params1.put("USER_ID", getFcrBranUserID("UserID"));
					params1.put("BRANCH_ID", getFcrBranUserID("BranchID"));
					ESBTransaction ti1 = null;
					//------参数配置--------------
					ti1 = OCIConfig.getTransactionByCode("ASMAIN0030");
					ti1.BIZ_SEQ_NO = BIZ_SEQ_NO;
					//---------消息处理-------------
					CompositeData outData2 = ti1.transferTradeReSet(null, params1);
					
					
					Array ACCT_ARRAY = null;//账号列表数组
					CompositeData ACCT_DATA = null;				
					
					ACCT_ARRAY = (Array)getValue(outData, "ACCT_ARRAY");
					// The first ACCT_ARRAY entry of the close reply supplies ACCT_CLOSE_BALANCE
					// and CCY.
					ACCT_DATA = ACCT_ARRAY.getStruct(0);
					if(ACCT_DATA.getField("DEPOSIT_SERIAL_NO").strValue()==null)
					{
						inDepositSerialNo = "";
					}
					double accCloseBalance=ACCT_DATA.getField("ACCT_CLOSE_BALANCE").doubleValue();
					// A positive balance, e.g. 350.25, moves to inAcctNo through the first
					// TRANSFER_ARRAY entry; zero or less removes TRANSFER_ARRAY from BODY, so no
					// transfer is sent.
					if(accCloseBalance>0)
					{
						//有余额时转入指定账户
						Array TRANSFER_ARRAY = new Array();
						CompositeData TRANSFER_DATA;
						
						TRANSFER_ARRAY = (Array)getValue(outData2, "TRANSFER_ARRAY");
						TRANSFER_DATA = TRANSFER_ARRAY.getStruct(0);
						TRANSFER_DATA.getField("CCY").setValue(ACCT_ARRAY.getStruct(0).getField("CCY").strValue());
						TRANSFER_DATA.getField("IN_ACCT_NO").setValue(inAcctNo);
						TRANSFER_DATA.getField("AMT").setValue(accCloseBalance);
						TRANSFER_DATA.getField("REMARK").setValue("销户转账");
						TRANSFER_DATA.getField("IN_BRANCH_ID").setValue(inBranchId);
						TRANSFER_DATA.getField("IN_COUNTER_CLIENT_NAME").setValue(inCName);
						TRANSFER_DATA.getField("IN_COUNTER_BANK_NAME").setValue(bankName);	
					}
					else
					{
						outData2.getStruct("BODY").removeObject("TRANSFER_ARRAY");						
					}			
					CompositeData retData2 = ti1.transferTrade(outData2);
					String RetStatus = (String)ESBInstance.getValue(retData2, "RET_STATUS");
					// A missing, empty or literal "null" status counts as "F", and this early
					// return replaces the "S" set in retValue above.
					if(RetStatus==null || "".equals(RetStatus) || "null".equals(RetStatus))
					{
						RetStatus = "F";
					}
					return RetStatus;
					
				}
				else
				{
					retValue = "F";
				}
			}
			else
			{
				retValue = "F";
			}
			return retValue;
		}



		
		/**当天收到冲正接口*/
		public CompositeData RushTransTask(String reversal_seq_no,String branchid,String userid) throws Exception
		{
			// The branch comes from the caller, while the user is the configured FCR user.
			HashMap constantsList = new HashMap();
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", branchid);
			constantsList.put("REVERSAL_SEQ_NO", reversal_seq_no);

			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0210");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData queryData = null;
			queryData = ti.transferTrade(null,constantsList);
			
			return queryData;
		}
		
		//账户余额及状态查询
	    public CompositeData queryAccountBalanceAndStatus(String cardNo,String accNo,String ccy,String bussType,String depositSerialNo)throws Exception{
			
			
		    // Uses the _SDB identity pair instead of the plain FCR one, and sends both the card
		    // number and the account number.
		    HashMap constantsList = new HashMap();
			constantsList.put("CARD_NO", cardNo);
			constantsList.put("ACCT_NO", accNo);
			constantsList.put("CCY", ccy);
			constantsList.put("BUSS_TYPE", bussType);
			constantsList.put("DEPOSIT_SERIAL_NO", depositSerialNo);
			constantsList.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
			
		    ESBTransaction ti = null;
		    ti = OCIConfig.getTransactionByCode("ASMAIN0240");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;			
			CompositeData queryData = null;
			queryData = ti.transferTrade(null,constantsList);
			
			
			return queryData;	
		}
	    
	    //工资结转签约及解约接口
	    public CompositeData chainLoanRemarkAndUnchain(String tranType,String cardNo,String accNo,String ccy,String cancelCashLimit)throws Exception{
	    	
	    	  // tranType is passed through as TRAN_TYPE, and the identity is the _SDB pair.
	    	  HashMap constantsList = new HashMap();
	    	  constantsList.put("TRAN_TYPE", tranType);
	    	  constantsList.put("CARD_NO", cardNo);
	    	  constantsList.put("ACCT_NO", accNo);
	    	  constantsList.put("CCY", ccy);
	    	  constantsList.put("CANCEL_CASH_LIMIT", cancelCashLimit);
	    	  constantsList.put("USER_ID", getFcrBranUserID("UserID_SDB"));
	    	  constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
	    	  
	    	  ESBTransaction ti = null;
	    	  ti = OCIConfig.getTransactionByCode("ASMAIN0260");
	    	  ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    	  CompositeData queryData = null;
	    	  queryData = ti.transferTrade(null,constantsList);
	    	  
	    	  return queryData;
	    }
	    
	    // 还款计划交易
	    public CompositeData TransPayPlan(HashMap inBody,HashMap otherParam) throws Exception
	    {
	    	ESBTransaction ti	= OCIConfig.getTransactionByCode("ASMAIN0270");
	    	CompositeData queryData = null;
	    	// The identity is written into the caller's own otherParam map, so that map still
	    	// carries USER_ID and BRANCH_ID after the call; inBody fills the condition slot.
	    	otherParam.put("USER_ID", getFcrBranUserID("UserID_SDB"));
	    	otherParam.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
	    	ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    	queryData = ti.transferTrade(inBody,otherParam);
	    	return queryData;
	    }
	    
		// 当天收到冲正接口
		public CompositeData RushTransTaskForSdb(String reversal_seq_no) throws Exception {
			// Same reversal request as RushTransTask, but under code ASMAIN0280 with the _SDB user
			// and branch.
			HashMap constantsList = new HashMap();
			constantsList.put("REVERSAL_SEQ_NO", reversal_seq_no);
			constantsList.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			constantsList.put("BRANCH_ID",  getFcrBranUserID("BranchID_SDB"));
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0280");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			CompositeData queryData = null;
			queryData = ti.transferTrade(null, constantsList);
			return queryData;
		}	
		
		/**
		 * 执行获取冻结字段接口后，如果是执行冻结+或者解控，则会返回冻结号，将此字段存在表CREDIT_FREEZE_ACCT中，对应的冻结账号
		 * 若表中不存在此冻结账号，则新增记录，若存在此冻结账号对应的记录，则更新记录
		 * @throws Exception 
		 */
		public void executeFreezeNo(CompositeData retData,String flag,String acctNo,String depositSerialNo,String acctStatus,String userId) throws Exception{
			Transaction sqlca = null;
			String sSql = "";
			// A null or empty deposit serial number is stored as "1", matching the lookup in
			// freezeAndUnfreeze.
			if(depositSerialNo==null||"".equals(depositSerialNo)){
				depositSerialNo="1";
			}
			String retStatus =DataConvert.toString((String)ESBInstance.getValue(retData, "RET_STATUS"));
			// Nothing is written unless RET_STATUS is "S", and the Transaction is opened only in
			// that case.
			if("S".equals(retStatus)){
				sqlca = StringTools.getSqlca();
				String businessDate = SystemConfig.getBusinessDate(sqlca.conn);				
				// Flag "A" upserts the row for this account and deposit serial number: an existing
				// row gets the new freeze number, status and update date/user with FREEZESTATUS
				// 'A', otherwise a row with a fresh SerialNo from DBFunction.getSerialNo is
				// inserted.
				if("A".equals(flag)){
					ASResultSet rs=null;
					String freezeNo = DataConvert.toString((String)ESBInstance.getValue(retData, "FREEZE_NO"));//冻结号
					rs = sqlca.getASResultSet("select 1 from CREDIT_FREEZE_ACCT where FREEZEACCTNO ='"+StringEscapeUtils.escapeSql(acctNo)+"' and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(depositSerialNo)+"'");//查询信贷表中是否有账号、冻结号相关信息
					if(rs.next()){
						 sSql  = "update CREDIT_FREEZE_ACCT set "+
								"FREEZENO='"+StringEscapeUtils.escapeSql(freezeNo)+"',STATUS='"+StringEscapeUtils.escapeSql(acctStatus)+"',UPDATEDATE='"+businessDate+"',UPDATEUSER='"+StringEscapeUtils.escapeSql(userId)+"',FREEZESTATUS='A' "+ 
							    "where FREEZEACCTNO='"+StringEscapeUtils.escapeSql(acctNo)+"'and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(depositSerialNo)+"'" ;
					}else{
						String serialNo = DBFunction.getSerialNo("CREDIT_FREEZE_ACCT","SerialNo","RL",sqlca);
						sSql = "insert into CREDIT_FREEZE_ACCT (SERIALNO, FREEZEACCTNO, FREEZENO, DEPOSITSERIALNO,STATUS,INPUTDATE, INPUTUSER,FREEZESTATUS) values ('"+serialNo+"', '"+StringEscapeUtils.escapeSql(acctNo)+"', '"+StringEscapeUtils.escapeSql(freezeNo)+"','"+StringEscapeUtils.escapeSql(depositSerialNo)+"','"+StringEscapeUtils.escapeSql(acctStatus)+"','"+businessDate+"', '"+StringEscapeUtils.escapeSql(userId)+"','A')";
						}
					sqlca.executeSQL(sSql);
					sqlca.conn.commit();
					rs.close();
				}else{
					// Any flag other than "A" only sets FREEZESTATUS 'D' and the update date/user;
					// the freeze number is kept, and no row is created if none exists.
					sSql = "update CREDIT_FREEZE_ACCT set FREEZESTATUS='D',UPDATEDATE='"+businessDate+"',UPDATEUSER='"+StringEscapeUtils.escapeSql(userId)+"' " + 
						   "where FREEZEACCTNO='"+StringEscapeUtils.escapeSql(acctNo)+"'and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(depositSerialNo)+"'";
					sqlca.executeSQL(sSql);
					sqlca.conn.commit();
				}
				sqlca.disConnect();
			}
		}
		

		/**
		 * 方法名称:sendFundMessage
		 * 功能:发送资金信息接口
		 */
		public CompositeData sendFundMessage(String contractNo,String orgId) throws Exception {
			
			HashMap constantsList = new HashMap();
			HashMap params = new HashMap();
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0700");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData retData = null;
	
			// The organisation is mapped with getMainFrameOrgId before it is sent as
			// SUB_BRANCH_ID.
			String sOrgId=OrgInfoConfig.getMainFrameOrgId(orgId);
			constantsList.put("BANK_ID",  "0798");
			constantsList.put("SUB_BRANCH_ID",  sOrgId);
			constantsList.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
			// This AND-clause fragment on the contract number goes into transferTrade's first
			// argument, the slot other methods use for conditions, and constantsList goes into the
			// second.
			params.put("ASMAINBODY_0700", " AND AC.CONTRACTNO = '"+StringEscapeUtils.escapeSql(contractNo)+"'");
			retData = ti.transferTrade(params,constantsList);
			
			return retData;
		}
		
		/**
		 * 方法名称:selectFinancingProduct
		 * 功能:理财子账户信息查询
		 */
		public CompositeData selectFinancingProduct(String accOrderId) throws Exception {
			
			// The TRANCODE value is sent as a parameter, and a different fixed code goes to the
			// three-argument transferTradeForFincancing, which takes no extra map.
			HashMap params = new HashMap();
			params.put("AccOrderId", accOrderId);
			params.put("TRANCODE", "449100");
			params.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0840");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			CompositeData queryData = null;
			queryData = ti.transferTradeForFincancing(null,params, "439120");
			return queryData;
		}
		
		/**
		 * 方法名称:financingFreezeAndUnfreeze
		 * 功能:理财签约-质押
		 */
		public CompositeData financingFreezeAndUnfreeze(String accOrderId,String operationType,String endDate)throws Exception{
			
			// operationType and endDate are passed through unchanged under ASMAIN0850, with the
			// fixed financing code 436710.
			HashMap params = new HashMap();
			params.put("AccOrderId", accOrderId);
			
			params.put("OperationType", operationType);
			params.put("EndDate", endDate);
			params.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			params.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
			
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0850");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			CompositeData retData = null;
			retData = ti.transferTradeForFincancing(null,params, "436710");	
			return retData;
			
		}
		
		/**
		 * 方法名称:FinancialFreeze
		 * 功能:理财签约-冻结
		 */
		public CompositeData FinancialFreeze(String accOrderId,String endDate,String freezeAmountType,String freezeAmountValue,String contractSerialno,String buildBankId)
		throws Exception {
			// params holds the freeze terms and the fixed BuildSysId; otherParm carries the
			// builder user and the caller's bank id as the extra map of the four-argument
			// transferTradeForFincancing, the same shape FinancialUnFreeze uses.
			HashMap params = new HashMap();			
			HashMap otherParm = new HashMap();
			params.put("AccOrderId", accOrderId);
			params.put("EndDate", endDate);// 冻结截止日期
			params.put("FreezeAmountType", freezeAmountType);
			params.put("FreezeAmountValue", freezeAmountValue);
			params.put("ContractSerialNo", contractSerialno);
			params.put("BuildSysId", "947444");
			params.put("USER_ID", getFcrBranUserID("UserID_SDB"));
			params.put("BRANCH_ID",  getFcrBranUserID("BranchID_SDB"));
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN1860");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			otherParm.put("BuildUserId", "BLOAN-RCPM");
			otherParm.put("BuildBankId", buildBankId);
			CompositeData retData = ti.transferTradeForFincancing(null,params, "446710",otherParm);
			return retData;
		}
		
		
		/**凭证及冻结、解冻接口*/
		public CompositeData capitalFreezeDs(String acct_no,String freeze_flag,String freeze_amt,String flag,String status,String subordinate,String fractionizedUser) throws Exception{
			
			// Works without capitalcontrol_info: the local record lives in CREDIT_FREEZE_ACCT,
			// keyed by account and STATUS instead of by deposit serial number as in
			// executeFreezeNo.
			HashMap params = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0040");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			params.put("ACCT_NO", acct_no);
			params.put("FREEZE_FLAG", freeze_flag);
			params.put("FREEZE_AMT", freeze_amt);
			// freeze_flag "1" sends the freeze number stored for this account and status, looked
			// up on a separate Transaction that is disconnected right after.
			if("1".equals(freeze_flag)){
				Transaction sqlca = StringTools.getSqlca();
				params.put("FREEZE_NO", DataConvert.toString(sqlca.getString("Select FREEZENO from CREDIT_FREEZE_ACCT where FREEZEACCTNO ='"+StringEscapeUtils.escapeSql(acct_no)+"' and status='"+StringEscapeUtils.escapeSql(status)+"'")));
				if(sqlca!=null){
					sqlca.disConnect();
				}				
			}
			else params.put("FREEZE_NO","");
			params.put("FLAG", flag);
			params.put("USER_ID",getFcrBranUserID("UserID"));
			params.put("BRANCH_ID",getFcrBranUserID("BranchID"));
			CompositeData retData = ti.transferTrade(null,params);
			// Only freeze_flag "0" or "1" together with RET_STATUS "S" touches the table: "0"
			// stores the returned freeze number, inserting with an empty DEPOSITSERIALNO or
			// updating, and "1" marks the row 'D'.
			if("0".equals(freeze_flag)||"1".equals(freeze_flag)){
			String sSql = "";
			String retStatus =DataConvert.toString((String)ESBInstance.getValue(retData, "RET_STATUS"));
			if("S".equals(retStatus)){
				Transaction sqlca = null;
				sqlca = StringTools.getSqlca();
				String businessDate = SystemConfig.getBusinessDate(sqlca.conn);
				if("0".equals(freeze_flag)){
					ASResultSet rs=null;
					String freezeNo = DataConvert.toString((String)ESBInstance.getValue(retData, "FREEZE_NO"));//冻结号
					rs = sqlca.getASResultSet("select 1 from CREDIT_FREEZE_ACCT where FREEZEACCTNO ='"+StringEscapeUtils.escapeSql(acct_no)+"' and STATUS='"+StringEscapeUtils.escapeSql(status)+"'");//查询信贷表中是否有账号、冻结号相关信息
					if(rs.next()){
						 sSql  = "update CREDIT_FREEZE_ACCT set "+
								"FREEZENO='"+StringEscapeUtils.escapeSql(freezeNo)+"',UPDATEDATE='"+businessDate+"',UPDATEUSER='"+StringEscapeUtils.escapeSql(fractionizedUser)+"',FREEZESTATUS='A' "+ 
							    "where FREEZEACCTNO='"+StringEscapeUtils.escapeSql(acct_no)+"'and STATUS='"+StringEscapeUtils.escapeSql(status)+"'" ;
					}else{
						String serialNo =DBFunction.getSerialNo("CREDIT_FREEZE_ACCT","SerialNo","RL",sqlca);
						sSql = "insert into CREDIT_FREEZE_ACCT (SERIALNO, FREEZEACCTNO, FREEZENO, DEPOSITSERIALNO,STATUS,INPUTDATE, INPUTUSER,FREEZESTATUS) values ('"+serialNo+"', '"+StringEscapeUtils.escapeSql(acct_no)+"', '"+StringEscapeUtils.escapeSql(freezeNo)+"','','"+StringEscapeUtils.escapeSql(status)+"','"+businessDate+"', '"+StringEscapeUtils.escapeSql(fractionizedUser)+"','A')";
						}
					sqlca.executeSQL(sSql);
					sqlca.conn.commit();
					rs.close();
				}else{
					sSql = "update CREDIT_FREEZE_ACCT set FREEZESTATUS='D',UPDATEDATE='"+businessDate+"',UPDATEUSER='"+StringEscapeUtils.escapeSql(fractionizedUser)+"' " + 
						   "where FREEZEACCTNO='"+StringEscapeUtils.escapeSql(acct_no)+"'and STATUS='"+StringEscapeUtils.escapeSql(status)+"'";
					sqlca.executeSQL(sSql);
					sqlca.conn.commit();
				}
				sqlca.disConnect();
			}
		}
			return retData;	
		}
		
		/**查询卡信息*/
		public CompositeData queryCardType(String cardNo)throws Exception{
			
			// Looks up the card under code ASMAINBODY_9001, using the plain FCR user and branch.
			HashMap constantsList = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAINBODY_9001");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			constantsList.put("CARD_NO", cardNo);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID"));

			CompositeData receiveData = ti.transferTrade(null,constantsList);
			return(receiveData);
		}
		
		/** 根据客户号查询卡号 **/
		public CompositeData queryCardNoByEcifno( String clientNo)throws Exception{

			// Same request shape as queryCardType, but keyed by client number under
			// ASMAINBODY_9002.
			HashMap constantsList = new HashMap();

			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAINBODY_9002");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;

			constantsList.put("CLIENT_NO", clientNo);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			
			CompositeData receiveData = ti.transferTrade(null,constantsList);
			
			return(receiveData);
		}	

		/**
		 * 查询账户差异关系接口
		 * @param accountNo 账户
		 * @param ccy 币种
		 * @param orgid 机构号
		 * @return CompositeData
		 * @throws Exception
		 */
		public CompositeData queryAccountDifference(String accountNo,String ccy,String orgid)throws Exception
		{
            String branchId;

            HashMap inParam = new HashMap();
            // The branch id is the mainframe id mapped from orgid, not getFcrBranUserID's value,
            // while the user is the _SDB one.
            branchId = OrgInfoConfig.getMainFrameOrgId(orgid);    //查询机构所对应的核心机构号
            inParam.put("ACCT_NO", accountNo);
            inParam.put("CCY", ccy);
            inParam.put("BRANCH_ID", branchId);
            inParam.put("USER_ID", getFcrBranUserID("UserID_SDB"));
            ESBTransaction ti = null;
            ti = OCIConfig.getTransactionByCode("ASMAIN1420");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			CompositeData reCompositeData = null;
			reCompositeData = ti.transferTrade(null, inParam);
			return reCompositeData;
		}
		
		/**
		 * 根据协议编号和客户号查询客户信息
		 * @param agreementNo
		 * @param clientNo 
		 * @return
		 * @throws Exception
		 */
		public CompositeData queryCustomerInfoByAgreementNo(String agreementNo,String clientNo)throws Exception
		{

            // Sends the agreement and client numbers under ASMAIN0580 with the plain FCR identity.
            HashMap inHashMap = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN0580");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			inHashMap.put("AGREEMENT_NO", agreementNo);
			inHashMap.put("CLIENT_NO", clientNo);
			inHashMap.put("USER_ID", getFcrBranUserID("UserID"));
			inHashMap.put("BRANCH_ID",  getFcrBranUserID("BranchID"));
			CompositeData reCompositeData = null;
			reCompositeData = ti.transferTrade(null, inHashMap);
			return reCompositeData;
		}
		
		/**修改卡类型***/
		public CompositeData alterCardType(String cardNo,String cardType,String flag) throws Exception{
			
			// cardType and flag are passed through unchanged under ASMAIN1520.
			HashMap constantsList = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN1520");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
			constantsList.put("CARD_NO", cardNo);
			constantsList.put("CARD_TYPE", cardType);
			constantsList.put("FLAG", flag);
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID", getFcrBranUserID("BranchID"));
			
			CompositeData receiveData = ti.transferTrade(null,constantsList);
			return(receiveData);
		}
        /**查询卡级别 电子银行*/
		public CompositeData queryCardLevelByCardNo(String cardNo)throws Exception 
		{
		      	HashMap constantsList = new HashMap();
		      	ESBTransaction ti = null;
				ti = OCIConfig.getTransactionByCode("ASMAIN1500");
				ti.BIZ_SEQ_NO = BIZ_SEQ_NO;
				constantsList.put("CARD_NO", cardNo);
				constantsList.put("USER_ID", getFcrBranUserID("UserID"));
				constantsList.put("BRANCH_ID",  getFcrBranUserID("BranchID"));
				CompositeData receiveData = ti.transferTrade(null,constantsList);
				return(receiveData);
		}

        
      //查询客户头寸
        public CompositeData queryCustomerAumAsset(String customerID,String startDate,String endDate)throws Exception
        {
                HashMap params = new HashMap();
                CompositeData queryData = null;

                // startDate and endDate are sent as START_MONTH and END_MONTH.
                params.put("CLIENT_NO", customerID);
                params.put("START_MONTH", startDate);
                params.put("END_MONTH", endDate);
                params.put("USER_ID", getFcrBranUserID("UserID"));
                params.put("BRANCH_ID",  getFcrBranUserID("BranchID"));

                ESBTransaction ti = null;
                ti = OCIConfig.getTransactionByCode("ASMAIN1550");
                ti.BIZ_SEQ_NO = BIZ_SEQ_NO;

                queryData = ti.transferTrade(null,params);

                return queryData;

        }
	        
	    /**取FCR的userID和branchID，未配置时使用默认值*/
		public String getFcrBranUserID(String flag)
		{
			// Fallback order for "BranchID": the OCIConfig value, then the FCRBRANCHID environment
			// property, then the constant "9998"; null and "" both count as unset.
			if("BranchID".equals(flag))
			{
				String branchID = OCIConfig.getBranchID();
				if(branchID==null||"".equals(branchID)){
					branchID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
				}
				if(branchID==null||"".equals(branchID)){
					branchID = FCRBRANCHID;
				}
				return branchID;
			}
			else if("UserID".equals(flag))
			{
				// "UserID" follows the same order, with the FCRUSERID property and the constant
				// "VIRTU".
				String userID = OCIConfig.getUserID();
				if(userID==null||"".equals(userID)){
					userID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
				}
				if(userID==null||"".equals(userID)){
					userID = FCRUSERID;
				}
				return userID;
			}
			else if("BranchID_SDB".equals(flag))
			{
				// The _SDB variants skip the environment step: the SDB branch falls back to
				// FCRBRANCHID, and the SDB user falls back to ICSUSERID.
				String branchID_SDB = OCIConfig.getBranchID_SDB();
				if(branchID_SDB==null||"".equals(branchID_SDB)){
					branchID_SDB = FCRBRANCHID;
				}
				return branchID_SDB;
			}
			else if("UserID_SDB".equals(flag))
			{
				String userID_SDB = OCIConfig.getUserID_SDB();
				if(userID_SDB==null||"".equals(userID_SDB)){
					userID_SDB = ICSUSERID;
				}
				return userID_SDB;
			}
			// Any other flag, including a misspelt one, yields "", so the request then carries an
			// empty id.
			return "";
		}
		
		//方法名称:QueryFCRProcessingDate
		//功能:查询FCR核心系统当前机构系统日期接口
		public CompositeData QueryFCRProcessingDate () throws Exception
		{
			// Sends no business parameters, only the plain FCR user and branch.
			HashMap constantsList = new HashMap();
			ESBTransaction ti = null;
			ti = OCIConfig.getTransactionByCode("ASMAIN1430");
			ti.BIZ_SEQ_NO = BIZ_SEQ_NO;			
			constantsList.put("USER_ID", getFcrBranUserID("UserID"));
			constantsList.put("BRANCH_ID",  getFcrBranUserID("BranchID"));
			CompositeData queryData = ti.transferTrade(null,constantsList);
			return queryData;
		}
		
		
		/**
		 * Last-resort identifiers for getFcrBranUserID; ICSBRANCHID is not read there.
		 */
		public final String FCRBRANCHID = "9998";
	    public final String FCRUSERID = "VIRTU";
	    public final String ICSUSERID = "EB001";
	    public final String ICSBRANCHID = "9998";
		
		public HashMap<String, HashMap> mainMap = new HashMap<String,HashMap>();


}
