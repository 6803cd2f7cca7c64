/*
 * Opens and releases margin deposit accounts through bank service calls and keeps the bail_info
 * table in step with the replies. Each public method creates a fresh SWESBInstance or
 * FCRESBInstance and copies the shared BIZ_SEQ_NO field into it. It then works from the
 * CompositeData reply, whose RET_STATUS of "S" or "F" decides the next step. openMarginAccount and
 * getMarginRelease read bail_info and branch on the bank code and on whether the rate code is
 * "000". Multi-step sequences that fail partway are unwound with reversal (RushTransTask) and
 * re-freeze calls. MessageChange and ReturnMessageChange then rewrite the SYS_HEAD RET entry of
 * the reply that is handed back.
 */
package com.velvora.impl.szpab.esb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.execute.SWFreezeDeposit;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

/*
 * 保证金行方接口处理类
*/
public class SWProcess {
	/**
	 * Sequence number shared by every call on this object: each method copies it into the service
	 * instance it creates, so callers set it before calling any method.
	 */
	public String BIZ_SEQ_NO = ""; //业务流水号
	/**
	 * 开立保证金账户
	 * @param sBankCode --银行代码
	 * @param BailSerialNo --保证金协议流水号
	 * @return
	 * @throws Exception 
	 */
	public CompositeData openMarginAccount(Transaction Sqlca,String sBankCode,String BailSerialNo) throws Exception {
		// Opens the account for one bail_info row. It reads the row, the rate description and the
		// business_putout record, then runs one of three opening sequences: the "SDB" code, a
		// current account (rate value "000"), or a term account. Only a fully successful sequence
		// writes the new identifiers and status '20' back to bail_info. The reply of the last
		// service call is returned either way.
		CompositeData outputData = null;
		
		// 开立个人定期保证金参数
		String sBailAccount = "";//保证金账号
		String sBailmfcustomer = "";//保证金客户号
		String sMfcustomername = "";//保证金账户名
		String sBankorg = "";//开户行
		String sBailFreezeAccount = "";//保证金冻结账户
		String sBailReleaseAccount = "";//保证金释放账户
		String sBailBaseRate = "";//保证金利率基准
		String sBailCurrency = "";//币种
		double sBailSum = 0.00;//保证金金额
		String sObjectNo = "";//申请业务流水号
		String sBailValue =  "0.0";
		String sBegDate = "";//开户日期 
		String sBailPropEndDate = ""; //冻结截止日期
		String sBailReleaseDate = ""; //实际释放日期
		String sBankFlag = "";  //开户行代码
		double sBusinessSum = 0.0;//业务金额
		String sOperateOrgID = "";//操作机构
		String sOperateUserID = "";//操作用户
		String sContractSerialNo = "";//合同编号
		String sOpenDate =""; //开户时间
		String sSendCustomerNo = "";//工资代发账户 
		// Read once and reused as updatedate in whichever bail_info update runs below.
		String sBusinessTime = SystemConfig.getBusinessDate(Sqlca.conn);//系统当前营业日期
		
		//取出保证金基本信息
		PreparedStatement psBailInfo = prepare(Sqlca, "select bi.bailaccount," +
	    		"bi.bailmfcustomer,bi.mfcustomername,bi.bailfreezeaccount," +
	    		"bi.bailreleaseaccount,bi.bailbaserate,bi.bailcurrency,bi.bailsum," +
	    		"bi.objectno,bi.bankflag from bail_info bi where bi.serialno=?", BailSerialNo);
		// Only the first matching row is read. When no row exists every field keeps its empty
		// default, and the later lookups and service calls run with empty values.
		ResultSet rsBailInfo = psBailInfo.executeQuery();
		if(rsBailInfo.next()) {				
			sBailAccount = DataConvert.toString(rsBailInfo.getString("bailaccount"));
			sBailmfcustomer = DataConvert.toString(rsBailInfo.getString("bailmfcustomer"));
			sMfcustomername = DataConvert.toString(rsBailInfo.getString("mfcustomername"));
			sBailFreezeAccount = DataConvert.toString(rsBailInfo.getString("bailfreezeaccount"));
			sBailReleaseAccount = DataConvert.toString(rsBailInfo.getString("bailreleaseaccount"));
			sBailBaseRate = DataConvert.toString(rsBailInfo.getString("bailbaserate"));
			sBailCurrency = DataConvert.toString(rsBailInfo.getString("bailcurrency"));
			sBailSum = DataConvert.toDouble(rsBailInfo.getString("bailsum"));
			sObjectNo = DataConvert.toString(rsBailInfo.getString("objectno"));
			// A non-empty bankflag on the row overrides the caller's sBankCode. For example, a
			// caller passing "SDB" for a row whose bankflag is "PAB" follows the non-"SDB"
			// branches below.
			if(!"".equals(DataConvert.toString(rsBailInfo.getString("bankflag")))) {
				sBankFlag = DataConvert.toString(rsBailInfo.getString("bankflag"));
				sBankCode = sBankFlag;
			}
		}
		rsBailInfo.close();
		psBailInfo.close();
		
		//取出基准利率
		String sConDesc ="";
		String sConDesc1 = "000";
		// Only rows marked in use count. A lookup that yields an empty string leaves sBailValue at
		// "000", which sends the code to the current-account branch further down.
		String sSql = "select itemdescribe from code_library where codeno='EX_BailBaseRate' and itemno=? and isinuse = '1'";
		sConDesc = DataConvert.toString(queryString(Sqlca, sSql, sBailBaseRate));
		if ("".equals(sConDesc)) {
			sBailValue = sConDesc1;
		}else {
			sBailValue = sConDesc;
		}
		
		//取出保证金业务基本信息
		PreparedStatement psBusinessPutOut = prepare(Sqlca, "select bp.businesssum,bp.operateorgid,bp.operateuserid," +
				"bp.customertype ,bp.contractserialno from business_putout bp where serialno=?", sObjectNo);
		// Keyed by the row's objectno. The amounts and the operator ids found here feed every
		// service call below.
		ResultSet rsBusinessPutOut = psBusinessPutOut.executeQuery();
		if (rsBusinessPutOut.next()) {
			sBusinessSum = DataConvert.toDouble(rsBusinessPutOut.getString("businesssum"));
			sOperateOrgID = DataConvert.toString(rsBusinessPutOut.getString("operateorgid"));
			sOperateUserID = DataConvert.toString(rsBusinessPutOut.getString("operateuserid"));
			DataConvert.toString(rsBusinessPutOut.getString("customertype"));//客户类型
			sContractSerialNo = DataConvert.toString(rsBusinessPutOut.getString("contractserialno"));
		}
		rsBusinessPutOut.close();
		psBusinessPutOut.close();
		
		// A new instance per call, so the only state carried between calls is BIZ_SEQ_NO and the
		// values read above.
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		//深圳市商业银行
		if("SDB".equals(sBankCode)){
			// First of three chained calls: main account, then sub-account, then single deposit.
			// Each later call runs only when the previous RET_STATUS is "S".
			outputData = esbIn.openMarginMainAccount(sBailmfcustomer,sOperateOrgID,"P","",sOperateUserID); //开立保证金账户接口
			String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态		
			String sRetMsg = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_MSG"));	//返回消息
			String sAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NO"));//账号
			String sAcctName = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NAME"));//账户名
				
			if("S".equals(sResponseState)){
				String sSubProperty = "19";
				if("PAB".equals(sBankCode)){
					sSubProperty = "22";
				}
				// The sub-account is opened with the business amount (sBusinessSum). The deposit
				// below uses the bail amount (sBailSum).
				outputData = esbIn.openMarginSubAccount(sAcctNo, sContractSerialNo, sBailCurrency,
						sBusinessSum, "04", sSubProperty, sOperateOrgID, sOperateUserID);
				sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态					
				String sAcctSerialNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_SERIAL_NO"));//子账号流水号
				String sSubAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NO"));//子账号
				if("S".equals(sResponseState)) {
					String sBailFreezeAccountID = "1";
					// The funding account type follows from its length and prefix. A 14-character
					// account starting "11" gives "3", "99262..." gives "4", "19..." gives "5",
					// and any other 14-character account gives "2". A 13-character account gives
					// "3", and every other length keeps "1".
					if(sBailFreezeAccount.length() == 14) {
						if(sBailFreezeAccount.startsWith("11")) {	
							sBailFreezeAccountID = "3"; //会计核算账号
						}else if(sBailFreezeAccount.startsWith("99262")) {
							sBailFreezeAccountID = "4"; //虚拟账户
						}else if(sBailFreezeAccount.startsWith("19")) {
							sBailFreezeAccountID = "5"; //虚拟账户
						}else{
							sBailFreezeAccountID = "2"; //内部账号
						}
					}else if(sBailFreezeAccount.length() == 13){
						sBailFreezeAccountID = "3";//会计核算账号
					}
					// Links the deposit to the sub-account number and serial returned by the
					// previous call, and passes the rate value chosen above.
					outputData = esbIn.openSingleDeposit(sBailFreezeAccountID, sBailCurrency, sBailSum, sSubAcctNo, sAcctSerialNo,
							sBailValue, "1", sBailFreezeAccount, sOperateOrgID, sOperateUserID);	//一本通存单开户接口
					sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));
					if("S".equals(sResponseState)){
						String sConsumerSeqNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "CONSUMER_SEQ_NO"));//一本通开户流水号
						String sGuarAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "GUARANTEE_ACCT_NO"));//一本通保证金账号
						String sSerialNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "SERIAL_NO"));//集团子账号流水号
						String sDepositRecepitNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "DEPOSIT_RECEIPT_NO"));//存款单据号
						//更新保证金释放流水号
						executeUpdate(Sqlca, "update bail_info bi set bi.bailReleaseSerialNO =?" +
								 ", bi.depositno=?, bi.subserialno=?" +
								 ", bi.bailaccount=?, bi.mfcustomername=?" +
								 ", bi.STATUS ='20', bi.updatedate=?" +
								 " where bi.SERIALNO = ?",
								 sConsumerSeqNo, sDepositRecepitNo, sSerialNo, sGuarAcctNo, sAcctName, sBusinessTime, BailSerialNo);
						// The update just above stores the deposit's consumer serial as the
						// release serial, plus the deposit receipt, group sub-serial, guarantee
						// account and the account name from the first call, and sets status '20'.
						// Committing here makes that write permanent even if the caller does not
						// commit.
						Sqlca.conn.commit();
					}
				}	
			}    		
		} else {
			// Current-account path: open an account, then move the bail amount into it.
			if("000".equals(sBailValue)){ //活期
				String sAccountCategory = "2500";
				String sSuprCustomerType = "02"; //上级客户类型
				// For "PAB" the category and superior customer type change and the account name is
				// blanked. The blank name is also what gets passed as the second name argument
				// below.
				if("PAB".equals(sBankCode)){ //平安银行
					sAccountCategory = "8109";
					sMfcustomername = "";//保证金账户名
					sSuprCustomerType = "09";
				}
				outputData = esbIn.openCurrentMarginAccount(sOperateOrgID, sAccountCategory, sMfcustomername, "", "", 
						sBailmfcustomer, "SOW", sBailCurrency, "", sSuprCustomerType,
						"", "", sBailReleaseAccount, sBailmfcustomer, sMfcustomername, "43", "20991229", sOperateUserID);//开立个人活期保证金账户
				String sRetStatus = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));  //交易返回状态
				String sRetMsg = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_MSG"));	//返回消息				
				String sAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NO"));//账号
				
				// The transfer is attempted only when the open succeeded and returned a non-empty
				// account number.
				if (sAcctNo != null && !"".equals(sAcctNo) && sRetStatus.equals("S")) { //资金划转
					String sMFRelaSerialNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "SERV_SEQ_NO"));//客户关联流水号
					// Moves sBailSum from the freeze account into the newly opened account.
					outputData = esbIn.peerTransfer(sOperateOrgID, sOperateUserID, sBailFreezeAccount, sAcctNo, sBailSum, sBailCurrency,
							"","","","","划扣保证金","收取保证金","RCPM08","PPR004",""); //银行内转账
					String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态
					String sReturnMessage = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_MSG"));	//返回消息	
					if ("S".equals(sResponseState)) {
						String sSendDepAccSerialNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "SERV_SEQ_NO"));//转账流水号
						// Stores "openSerial@transferSerial". For example, "A1" and "B2" become
						// "A1@B2", which intradayMarginRelease later splits to reverse B2 first
						// and then A1.
						String sSendRateAccSerialNo = sMFRelaSerialNo + "@" + sSendDepAccSerialNo;					
						//更新保证金释放流水号
						executeUpdate(Sqlca, "update bail_info bi set bi.bailReleaseSerialNO =?" +
								 ", bi.bailaccount=?, bi.STATUS ='20', bi.updatedate=?" +
								 " where bi.SERIALNO = ?",
								 sSendRateAccSerialNo, sAcctNo, sBusinessTime, BailSerialNo);
						Sqlca.conn.commit();
						// The reply returned here is the transfer reply. The opened account number
						// is added to its BODY so the caller can still read ACCT_NO.
						CompositeData structBody = outputData.getStruct("BODY");
						CompositeDataUtil.addFieldstring(structBody, "ACCT_NO", sAcctNo, 50, 0);
					}
				}  			
			}else{ //定期
				// Term path: a single call opens the account and funds it from the freeze account
				// with sBailSum. sConDesc equals sBailValue here because this branch runs only
				// when the description was non-empty and not "000".
				String sAccountCategory= "5100";
				String sSuprCustomerType = "02"; //上级客户类型
				if("PAB".equals(sBankCode)){ //平安银行
					sAccountCategory = "9702";
					sMfcustomername = "";//保证金账户名
					sSuprCustomerType = "09";
				}
				outputData = esbIn.openPeriodicMarginAccount(sBailCurrency,sAccountCategory,"0",sConDesc,
						"0", sOperateOrgID, "0", sMfcustomername, "", sBailReleaseAccount, "A", 
						sBailmfcustomer, sMfcustomername, sSuprCustomerType, "43", "20991231",
						sBailmfcustomer, sBailFreezeAccount, sBailSum, sOperateUserID);				
				String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS")); //交易返回状态				
				String sAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NO"));//账号
				String sDepositAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "DEPOSIT_ACCT_NO"));//定期账号
				// On success the release serial, account and deposit account number are stored
				// with status '20' and committed. On failure bail_info is left unchanged.
				if("S".equals(sResponseState)){
					String sSendRateAccSerialNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "SERV_SEQ_NO"));//开户流水号
					//更新保证金释放流水号					
					executeUpdate(Sqlca, "update bail_info bi set bi.bailReleaseSerialNO =?" +
							 ", bi.bailaccount=?, bi.depositno=?" +
							 ", bi.STATUS ='20', bi.updatedate=?" +
							 " where bi.SERIALNO = ?",
							 sSendRateAccSerialNo, sAcctNo, sDepositAcctNo, sBusinessTime, BailSerialNo);
					Sqlca.conn.commit();
				}							
			}
		}
		// Returns the reply of the last service call made, whether it succeeded or failed.
		return outputData;
	}
	
	
	/**
	 * 释放保证金
	 * @param sBankCode 银行代码
	 * @param endAmount 释放金额
	 * @param BailSerialNo 保证金流水号
	 * @param OperateUserID 操作用户
	 * @param OperateOrgID 操作机构
	 * @return
	 * @throws Exception 
	 */
	public CompositeData getMarginRelease(Transaction Sqlca,String sBankCode,double endAmount,String BailSerialNo,String OperateUserID,String OperateOrgID) throws Exception {
		// Releases endAmount from one bail_info row. The "SDB" code goes straight to marginDrawn.
		// Other codes first query the account and skip the release when it is closed. If it is
		// open, the account is reversed when opened on the current business date and withdrawn
		// otherwise. A successful reply then updates changeSum, the release date and possibly the
		// status.
		CompositeData outputData = null;
		
		// 释放保证金
		FCRESBInstance fesbIn = new FCRESBInstance();
		// The instance created here serves the status query. The release helpers create their own
		// instances with the same sequence number.
		fesbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		String sBailAccount = "";
		String sAcctNo = "";	
		String sBailCurrency = "";
		String sDepositNo = "";
		String sSubSerialNo = "";//子账号流水号
		String sBailReleaseAccount = "";
		String sBankFlag = "";
		double sChangeSum = 0.00;		
		double sBailSum = 0.00;	
		double dReleaseTotalSum = 0.00;
		// changesum holds the amount still held after earlier releases, since the update at the
		// end of this method writes the remaining total there.
		PreparedStatement ps = prepare(Sqlca, "select bailAccount,bi.bailcurrency,bi.depositno,bi.subserialno,bi.bailreleaseaccount,bi.bailsum,bi.changesum,bi.bankflag from bail_info bi where bi.serialno=?", BailSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			sBailAccount = DataConvert.toString(rs.getString("bailAccount"));
			sBailCurrency = DataConvert.toString(rs.getString("bailcurrency"));
			sDepositNo = DataConvert.toString(rs.getString("depositno"));
			sSubSerialNo = DataConvert.toString(rs.getString("subserialno"));
			sBailReleaseAccount = DataConvert.toString(rs.getString("bailreleaseaccount"));
			sBailSum = DataConvert.toDouble(rs.getString("bailsum"));
			sChangeSum = DataConvert.toDouble(rs.getString("changesum"));
			if(!"".equals(DataConvert.toString(rs.getString("bankflag")))) {
				sBankFlag = DataConvert.toString(rs.getString("bankflag"));
				sBankCode = sBankFlag;
			}
		}
		rs.close();
		ps.close();
		String sBusinessTime = DataConvert.toString(SystemConfig.getBusinessDate(Sqlca.conn));
		// Strips the '/' separators so the business date can be compared with ACCT_OPEN_DATE
		// below.
		String querBailTime = sBusinessTime.replaceAll("/", "");
		
		
		//深圳市商业银行
		if("SDB".equals(sBankCode)){
			// For "SDB" the balance check and the withdrawal both happen inside marginDrawn.
			outputData = marginDrawn(Sqlca,sBailAccount,sSubSerialNo,sBailCurrency,endAmount,sDepositNo,sBailReleaseAccount,BailSerialNo,OperateOrgID,OperateUserID); //保证金支取				
		} else{  
			//账户状态查询，获取保证金的账户状态、开户日期
			System.out.println("\n**********25#保证金的帐户状态和开户日期**********");
			// The status query yields the closing date, the opening date and the per-property
			// status array.
			outputData = fesbIn.queryAccountStatus(sBailAccount, "", "", "", OperateOrgID, OperateUserID);
			String  sAcctStatus = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));
			// The array is kept before it is removed from BODY, so the reply passed on no longer
			// carries ACCT_ARRAY.
			Array sAcctPropertyArray_old = (Array)ESBInstance.getValue(outputData, "ACCT_ARRAY");
			CompositeData sStructBody = outputData.getStruct("BODY");//获取BODY
			sStructBody.removeObject("ACCT_ARRAY");//去除ACCT_ARRAY
			// Trimmed so that a close date made only of blanks counts as not closed.
			String sAcctCloseDate = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_CLOSE_DATE")).trim();//销户日期 为空则没有销户
			String flag = ""; //是否销户标志;
			//销户日期不为空则销户了
			if (!"".equals(sAcctCloseDate)||"F".equalsIgnoreCase(sAcctStatus)) {
				// A status of "F" also counts as closed. In both cases no release call runs, and
				// outputData remains the status reply.
				flag = "1";//销户了;
			}else {
				flag = "0";//未销户;
			}
			// Only an open account goes on to a release. A closed one keeps the status reply,
			// whose RET_STATUS decides the update below.
			if(flag.equals("0")) { //未销户
				String sPropertyStatus = ""; //帐户属性状态
				//母结构字段(账户属性字段,账户属性序号,子账户金额,账户状态,账户属性)
				findStatus:
				for (int i = 0;i < sAcctPropertyArray_old.size(); i++) {
					//子结构字段(存期,账户状态)
					Array sAcctPropertyArray_new = (Array)ESBInstance.getValue(sAcctPropertyArray_old.getStruct(i), "ACCT_PROPERTY_ARRAY");
					// The labelled loop stops at the first property whose status is "43". If none
					// is found, sPropertyStatus holds the last status read, or "" when the arrays
					// are empty.
					for (int j = 0;j <sAcctPropertyArray_new.size(); j++) {
						sPropertyStatus = DataConvert.toString((String)ESBInstance.getValue(sAcctPropertyArray_new.getStruct(j), "ACCT_STATUS"));//帐户状态
						if("43".equals(sPropertyStatus)){
							sPropertyStatus = "43"; //帐户状态存在 43 止付状
							break findStatus;
						}
					}
				}
				String sAcctOpenDate = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_OPEN_DATE"));//开户日期
				// A date that differs from today's business date means the account was opened on
				// an earlier day, so funds must be withdrawn. The same date means the opening can
				// still be reversed.
				if(!sAcctOpenDate.equalsIgnoreCase(querBailTime)) { //隔日释放保证金
					System.out.println("\n             ****隔日释放保证金****");
					outputData = tertianMarginRelease(Sqlca, endAmount, BailSerialNo, OperateUserID, OperateOrgID, sPropertyStatus); //隔日释放保证金
				}else {
					System.out.println("\n             ****当日释放保证金****");
					outputData = intradayMarginRelease(Sqlca, BailSerialNo, sPropertyStatus, OperateUserID, OperateOrgID); //当日释放保证金
				}			
			}			
		}
		// Checks whichever reply ended the branch above: the withdrawal, the release, or the
		// status query.
		String sResponseState1 = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));	//交易返回状态
		if ("S".equals(sResponseState1)) {					
			if("SDB".equals(sBankCode)) {
				// For "SDB" the remaining amount is the reply's TRAN_AMT minus endAmount.
				dReleaseTotalSum = (Double)ESBInstance.getValue(outputData, "TRAN_AMT") - endAmount;
			} else{//平安如果不是首次金额取的变更的金额 ,首次取保证金金额
				// A positive changeSum that differs from bailSum means an earlier release
				// happened. For example, with bailSum 1000, changeSum 0 and endAmount 300 the
				// remainder is 700. A second release of 700 from changeSum 700 leaves 0.
				if(sChangeSum>0 && sChangeSum!=sBailSum){
					dReleaseTotalSum = sChangeSum - endAmount;	
				}else {
					dReleaseTotalSum = sBailSum - endAmount;	
				}				
			}			
			// A release larger than the held amount is floored at zero, so the full-release branch
			// below still applies.
			if(dReleaseTotalSum < 0.00){
				dReleaseTotalSum = 0.00;
			}
			// Zero remaining marks status '30'. Any other amount only updates changeSum and the
			// release date. Unlike openMarginAccount, this method does not call commit itself.
			if(dReleaseTotalSum == 0.00) { //全部释放状态 30
				executeUpdate(Sqlca, " update Bail_Info set changeSum=?,STATUS ='30' " +
						",BailReleaseDate=? where SerialNo = ? ",
						String.valueOf(dReleaseTotalSum), sBusinessTime, BailSerialNo);
			}else {
				executeUpdate(Sqlca, " update Bail_Info set changeSum=?" +
						",BailReleaseDate=? where SerialNo = ? ",
						String.valueOf(dReleaseTotalSum), sBusinessTime, BailSerialNo);
			}
			
		}
		return outputData;
	}
	
	
	/**
	 * 隔日释放保证金
	 * @return
	 * @throws Exception 
	 */
	public CompositeData tertianMarginRelease(Transaction Sqlca,double endAmount,String BailSerialNo,String OperateUserID,String OperateOrgID,String sAcctStatus) throws Exception {
		// Releases funds from an account opened on an earlier day. For a current account (rate
		// "000") it makes a transfer. For a term account it may unfreeze, then runs a trial
		// calculation and a withdrawal, and re-freezes when needed. A current-account full release
		// then tries to close the account and reverses the transfer if closing fails. Every path
		// ends in ReturnMessageChange.
		CompositeData outputData = null;
		String sBailAccount = "";
		String sMFRelaAccountNo = "";	
		String szBailBaseRate = "";
		String sBailCurrency = "";
		String sMfCustomerName = "";
		String sBailmfcustomer = "";
		double sBailSum = 0.00;
		double sChangeSum = 0.00;
		String sDepNo = "";
		String sSendAcctNo = "";
		String sResponseState = "";
		// Two service instances are used: esbIn for the transfer and account closure, fesbIn for
		// the freeze, trial, withdrawal and reversal calls.
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	

		FCRESBInstance fesbIn = new FCRESBInstance();
		fesbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		// The mainframe org id resolved from this value is used only for the reversal calls.
		String sOperateOrgID = OperateOrgID;
		
		//分行代码转换，冲正交易使用
		String sMainFrameOrgId = OrgInfoConfig.getMainFrameOrgId(sOperateOrgID);
		
		//获取保证金信息
		PreparedStatement ps = prepare(Sqlca, "select bi.bailsum," +
				" bi.bailaccount, bi.bailreleaseaccount, bi.bailmfcustomer," +
				" bi.bailinterest, bi.inputorgid, bi.bailbaserate," +
				" bi.bailcurrency, bi.depositno,bi.changesum from bail_info bi where bi.SerialNo =?", BailSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			sBailAccount = DataConvert.toString(rs.getString("bailaccount"));
			sSendAcctNo = DataConvert.toString(rs.getString("bailreleaseaccount"));
			szBailBaseRate = DataConvert.toString(rs.getString("bailbaserate"));
			sBailCurrency = DataConvert.toString(rs.getString("bailcurrency"));
			sBailSum = DataConvert.toDouble(rs.getString("bailsum"));
			// changesum is compared with endAmount throughout to tell a full release from a
			// partial one.
			sChangeSum = DataConvert.toDouble(rs.getString("changesum"));
			sDepNo = DataConvert.toString(rs.getString("depositno"));
		}
		rs.close();
		ps.close();
		// An empty deposit number falls back to "1". The unfreeze calls on the current-account
		// path pass "1" directly.
		if("".equals(sDepNo)) {sDepNo = "1";}
		// A current account moves endAmount from the bail account to the release account in a
		// single transfer.
		if(szBailBaseRate.equals("000")){ //活期
			System.out.println("\n**********活期调用3#接口进行转帐**********");
			outputData = esbIn.peerTransfer(sOperateOrgID, OperateUserID, sBailAccount, sSendAcctNo,
					endAmount, sBailCurrency,"","","","","释放保证金","释放保证金","PPR007","PPR007",""); //银行内转账
			sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));	//交易返回状态
		}else{ //定期
			String sStatusOne = "";
			// A stop-payment status must be lifted before a term withdrawal. An "F" reply returns
			// that reply at once, without message conversion.
			if("43".equals(sAcctStatus)){
				//定期调31号接口解付
				System.out.println("\n**********定期调用31号接口解付**********");
				outputData = fesbIn.freezeAndUnfreeze(sAcctStatus,"D", sBailAccount, sDepNo, sBailCurrency,"", sOperateOrgID, OperateUserID); //解付 
				sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));  //交易返回状态
				// sStatusOne records that this unfreeze happened, so the later steps know whether
				// they must re-freeze.
				if("F".equals(sResponseState)){
					return outputData;  
				}
				sStatusOne = sResponseState; //定期调31号 接口解付结果
			}				
			// A changesum not above endAmount is treated as a full release. This includes a first
			// release, where changesum is still 0: with endAmount 300 the trial runs with amount
			// 0.
			if(sChangeSum <=endAmount) {
				System.out.println("\n**********定期金额释放调用26号接口试算**********");
				outputData = fesbIn.testCalculate(sBailAccount, "", sDepNo, 0.00, sOperateOrgID,""); //当入参为0时，返回本息总额
			}else{
				System.out.println("\n**********调26号接口.试算输入金额，获取返回本息金额**********");
				outputData = fesbIn.testCalculate(sBailAccount, "", sDepNo, endAmount, sOperateOrgID,""); //值为试算返回的本金+利息
			}					
			sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));  //交易返回状态
			if("S".equals(sResponseState)){
				// The close balance from the trial is passed to the withdrawal as its second
				// amount, next to endAmount.
				double dDepositReturntotalAmount = (Double)ESBInstance.getValue(outputData, "ACCT_CLOSE_BALANCE");//实际可用余额
				System.out.println("\n**********定期调用5#接口进行支取交易【定转活】**********");
				outputData = fesbIn.getDeposit(sOperateOrgID, OperateUserID, sBailAccount, sSendAcctNo, sBailCurrency,
						sDepNo, endAmount, dDepositReturntotalAmount,"",""); //存入内部户
				sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));	//交易返回状态
				// After a partial withdrawal the remaining deposit is re-frozen, but only if both
				// the withdrawal and the earlier unfreeze succeeded. The re-freeze reply is
				// discarded.
				if(sChangeSum > endAmount){ //部分释放 解付完成，定转活之后，调用31#止付回去
					if("S".equals(sResponseState) && "S".equals(sStatusOne)){
						System.out.println("\n**********部分释放成功且解付成功，调用31#止付回去**********");
						fesbIn.freezeAndUnfreeze(sAcctStatus,"A", sBailAccount, sDepNo, sBailCurrency,"", sOperateOrgID, OperateUserID); //补付 
					}
				}
			} 
			//用31号进行解付，5号转帐失败，调用31号进行补付
			if("F".equals(sResponseState) && "S".equals(sStatusOne)){
				// Runs when the withdrawal or the trial failed after a successful unfreeze, and
				// puts the stop-payment back.
				System.out.println("\n**********支取失败且解付成功，调用31#止付回去**********");
				fesbIn.freezeAndUnfreeze(sAcctStatus,"A", sBailAccount, sDepNo, sBailCurrency,"", sOperateOrgID, OperateUserID); //补付 
			}
		}
		
		// Only a successful current-account full release goes further. A term release or a partial
		// release falls through to the message conversion.
		if ("S".equals(sResponseState)) {
			// The transfer's SERV_SEQ_NO is saved first because it is the reference for any
			// reversal below.
			if(sChangeSum <= endAmount && "000".equals(szBailBaseRate)) { //全部释放
				String sAcctServSeqNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "SERV_SEQ_NO"));//客户关联流水号
				System.out.println("\n**********活期调用26#查询销户标志**********");
				// A trial with amount 0 is used here to read the close flag, FLAG.
				outputData = fesbIn.testCalculate(sBailAccount, "", sDepNo, 0.00, sOperateOrgID,""); //当入参为0时，返回本息总额
				String querryState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));	//交易返回状态
				String fgcCancleStatus = "";
				if("S".equals(querryState)) {
					String flag = DataConvert.toString((String)ESBInstance.getValue(outputData, "FLAG")); //销户标志
					// "N" means the account cannot yet be closed. If it is under stop-payment, the
					// code unfreezes it and repeats the trial. fgcCancleStatus remembers that
					// unfreeze so it can be undone.
					if ("N".equals(flag) && "43".equals(sAcctStatus)) {  //不能销户，并且账户为止付状态
						System.out.println("\n**********活期调用31#解付**********");
						fgcCancleStatus = DataConvert.toString((String) ESBInstance.getValue(fesbIn.freezeAndUnfreeze(sAcctStatus,"D", sBailAccount, "1", sBailCurrency,"", sOperateOrgID, OperateUserID), "RET_STATUS"));
						System.out.println("\n**********活期调用26#试算,取销户标志**********");
						outputData = fesbIn.testCalculate(sBailAccount, "", sDepNo, 0.00, sOperateOrgID,""); //当入参为0时，返回本息总额
						flag = DataConvert.toString((String) ESBInstance.getValue(outputData, "FLAG"));
						querryState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态
					}
					// The account is closed when the trial succeeded and FLAG is not "N", using
					// the close balance and available balance from that trial.
					if(querryState.equals("S") && !"N".equals(flag)){ //可以销户
						double acctBalance = (Double)ESBInstance.getValue(outputData, "ACCT_CLOSE_BALANCE");//实际可用余额
						double sKeyVal = (Double)ESBInstance.getValue(outputData, "AVAIL_BALANCE");
						//对子账户进行销户
						System.out.println("\n**********活期调用35#对帐户进行销户**********");
						outputData = esbIn.destroyBail(sBailAccount,"", sBailCurrency,sSendAcctNo,OperateOrgID,OperateUserID,"","","",acctBalance,"","",sKeyVal);
						sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));  //交易返回状态
						
						// A failed close with a known transfer serial reverses the transfer and,
						// if this method unfroze the account, re-freezes it.
						if( !sResponseState.equals("S") && !sAcctServSeqNo.equals("")) { //销户失败
							//销户失败，需要对之前的转账交易进行冲正
							System.out.println("\n**********活期销户失败，调用58#对转账操作进行冲正**********");
							outputData = fesbIn.RushTransTask(sAcctServSeqNo, sMainFrameOrgId, OperateUserID);
							if("S".equals(fgcCancleStatus)) { //调31 解付成功，后续销户失败
								System.out.println("\n**********活期销户失败，调用31#对解付的帐号进行止付**********");
								outputData = fesbIn.freezeAndUnfreeze(sAcctStatus,"A", sBailAccount, "1", sBailCurrency,"", sOperateOrgID, OperateUserID);
							}
							// The status read here belongs to the re-freeze reply when one ran,
							// and to the reversal reply otherwise.
							sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态
								
							// Successful compensation is still reported as a failure, with code
							// 990001, so the caller never sees the release as done.
							if("S".equals(sResponseState)){ //结果为成功
								outputData = MessageChange(outputData, "活期保证金全额释放失败", "990001");
							}
						}					 
					}else{ //不满足销户条件，58号进行交易冲正
						// The account cannot be closed, so the transfer is reversed and any
						// unfreeze undone. A successful compensation is reported as failure
						// 990002.
						System.out.println("\n**********活期满足销户条件，调用58#冲正**********");
						outputData = fesbIn.RushTransTask(sAcctServSeqNo, sMainFrameOrgId, OperateUserID);
						if("S".equals(fgcCancleStatus)) { //解付成功，后续销户失败，对解付的帐号进行止付
							System.out.println("\n**********活期销户失败，调用31#对解付的帐号进行止付**********");
							outputData = fesbIn.freezeAndUnfreeze(sAcctStatus,"A", sBailAccount, "1", sBailCurrency,"", sOperateOrgID, OperateUserID);
						}
						sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));
						if("S".equals(sResponseState)){ //为成功
							outputData = MessageChange(outputData, "活期保证金全额释放失败", "990002");
						}
					}
				}else{
					// The first trial failed, so the transfer is reversed. A successful reversal
					// becomes failure 990003.
					System.out.println("\n**********针对调第一次调用26#接口查询失败时，对之前转账交易进行冲正**********");
					outputData = fesbIn.RushTransTask(sAcctServSeqNo, sMainFrameOrgId, OperateUserID);
					sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));
					//结果为成功
					if("S".equals(sResponseState)) {
						outputData = MessageChange(outputData, "活期保证金全额释放失败", "990003");
					}
				} 			
			}
		}
		// Applied to whichever reply is current. It changes only replies whose status is "F".
		outputData = ReturnMessageChange(outputData);//返回信息转换
		return outputData;
	}
	
	/**
	 * 当日释放保证金
	 * @param Sqlca
	 * @param BailSerialNo
	 * @param sAcctStatus
	 * @param OperateUserID
	 * @param OperateOrgID
	 * @return
	 * @throws Exception
	 */
	public CompositeData intradayMarginRelease(Transaction Sqlca,String BailSerialNo,String sAcctStatus,String OperateUserID,String OperateOrgID)throws Exception{
		// Same-day release. Instead of withdrawing, it reverses the transactions recorded in
		// bailReleaseSerialNO at opening, after lifting any stop-payment. If the reversal fails,
		// the stop-payment is restored.
		CompositeData outputData = null;		
		// 当日释放 释放保证金
		String szBailAccount = "";
		String szBailBaseRate = "";
		String sBailCurrency = "";
		String sMFRelaSerialNo = "";
		FCRESBInstance fesbIn = new FCRESBInstance();
		fesbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
		// Every service call in this method uses this mainframe org id, including the freeze
		// calls.
		String sMainFrameOrgId = OrgInfoConfig.getMainFrameOrgId(OperateOrgID);
		
		PreparedStatement ps = prepare(Sqlca, "select bi.bailsum, bi.bailaccount, bi.bailreleaseaccount, bi.bailmfcustomer, bi.bailinterest, bi.inputorgid, bi.bailbaserate, bi.bailcurrency, bi.depositno,bailReleaseSerialNO from bail_info bi where bi.SerialNo =?", BailSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			szBailAccount = DataConvert.toString(rs.getString("bailaccount"));
			szBailBaseRate = DataConvert.toString(rs.getString("bailbaserate"));
			sBailCurrency = DataConvert.toString(rs.getString("bailcurrency"));
			sMFRelaSerialNo = DataConvert.toString(rs.getString("bailReleaseSerialNO"));
		}
		rs.close();
		ps.close();
		// Passed as the user argument to the freeze calls and to the opening reversal, while the
		// transfer and term reversals use OperateUserID.
		String virtualAccount = "VIRTU";
		String sStatus = "";
		if("43".equals(sAcctStatus)){ //账户为止付状态时先解付
			// The unfreeze result is kept so the stop-payment is restored only when this method
			// actually lifted it.
			sStatus = DataConvert.toString((String)ESBInstance.getValue(fesbIn.freezeAndUnfreeze(sAcctStatus,"D", szBailAccount, "1", sBailCurrency,"", sMainFrameOrgId, virtualAccount), "RET_STATUS"));//解付成功标志
		}
		if(szBailBaseRate.equals("000")){ //活期
			//开户流水号@转账流水号
			String [] str = sMFRelaSerialNo.split("@");
			// The stored value is "openSerial@transferSerial", as written by openMarginAccount's
			// current-account path.
			String sDepositSerialNo = str[0];
			String sCheckSerialNo = str[1];
			// The transfer is reversed before the opening. The opening reversal runs only when the
			// transfer reversal returned "S".
			outputData = fesbIn.RushTransTask(sCheckSerialNo, sMainFrameOrgId, OperateUserID); //转账冲正
			String sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));
			if("S".equals(sResponseState)){
				outputData = fesbIn.RushTransTask(sDepositSerialNo, sMainFrameOrgId, virtualAccount); //开户冲正
			}else{
				// When the transfer reversal did not succeed, the account is frozen again if it
				// was unfrozen above.
				if("S".equals(sStatus)){
					fesbIn.freezeAndUnfreeze(sAcctStatus,"A", szBailAccount, "1", sBailCurrency,"", sMainFrameOrgId, virtualAccount); //止付回去
				}
			}
		}else{ //定期
			// A term account records one opening serial, so a single reversal undoes it.
			outputData = fesbIn.RushTransTask(sMFRelaSerialNo, sMainFrameOrgId, OperateUserID); //定期交易冲正
			String sResponseState = DataConvert.toString((String) ESBInstance.getValue(outputData, "RET_STATUS"));
			// Only an explicit "F" triggers the re-freeze. Any other non-"S" status leaves the
			// account unfrozen.
			if("F".equals(sResponseState)){
				if("S".equals(sStatus)){
					fesbIn.freezeAndUnfreeze(sAcctStatus,"A", szBailAccount, "1", sBailCurrency,"", sMainFrameOrgId, virtualAccount); //止付回去
				}
			}
		}
		// Returns the last reversal reply. The freeze replies are never returned.
		return outputData;
	}
	
	/**
	 * 保证金支取
	 * @param Sqlca
	 * @param sBailAccount 保证金账号
	 * @param sSubSerialNo 子账号流水号
	 * @param sBailCurrency 币种
	 * @param endAmount 释放金额
	 * @param sDepositNo 存款单据号
	 * @param sBailReleaseAccount 保证金释放账户
	 * @param BailSerialNo 保证金流水号
	 * @param OperateOrgID 操作机构
	 * @param OperateUserID 操作用户
	 * @return
	 * @throws Exception 
	 */
	public CompositeData marginDrawn( Transaction Sqlca,String sBailAccount,String sSubSerialNo,String sBailCurrency,
			double endAmount,String sDepositNo,String sBailReleaseAccount,String BailSerialNo,String OperateOrgID,String OperateUserID) throws Exception{
		// Withdrawal for the "SDB" code. The current balance decides between a partial withdrawal
		// and a full settlement.
		CompositeData outputData = null;
		
		//查询保证金余额		
		double dAcctBalance = 0.00; //保证金可用余额
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		// The balance comes from the AMT field of this reply.
		outputData = selectMargin(sBailAccount,sSubSerialNo,sDepositNo);
		//交易返回状态
		String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));
		if ("S".equals(sResponseState)) {
			dAcctBalance = (Double)ESBInstance.getValue(outputData, "AMT");
			// A balance above endAmount gives a partial withdrawal. Equal or lower gives a full
			// one: with balance 1000, a release of 1000 takes the settlement call.
			if(dAcctBalance > endAmount) { //余额大于释放金额 则部分支取
				// A release account whose length is not 14 is first mapped to a bank account by a
				// card lookup. If the lookup fails, its reply is returned and no withdrawal runs.
				if(sBailReleaseAccount != null && sBailReleaseAccount.length() != 14) { //释放账号非14位时需要查银行账号
					outputData = esbIn.selectCardunderAccount(sBailReleaseAccount,"","10");//查询银行账号
					sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态
					if ("S".equals(sResponseState)) {
						String sBankAcctNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "ACCT_NO"));
						//保证金部分支取
						outputData = esbIn.marginPartialWithdrawal(sBailAccount, sSubSerialNo, sBailCurrency,endAmount, sDepositNo,sBankAcctNo,OperateOrgID,OperateUserID);
					}
				}else{
					//保证金部分支取
					outputData = esbIn.marginPartialWithdrawal(sBailAccount, sSubSerialNo, sBailCurrency,endAmount, sDepositNo,sBailReleaseAccount,OperateOrgID,OperateUserID);
				}						
			}else{ //保证金全额释放
				//结存提取交易接口  保证金释放接口
				outputData = esbIn.marginToSettleDrawn(sBailAccount, sSubSerialNo, sBailCurrency,endAmount, sDepositNo,sBailReleaseAccount,OperateOrgID,OperateUserID);
			}
		}else{
			// A failed balance query is reported with code 99999 and the reply's RET entry is
			// replaced.
			outputData = MessageChange(outputData, "【保证金余额查询失败】", "99999");
		}
		return outputData;
	}
	
	
	/**
	 * 解付冻结
	 * @param sAcctNo 虚拟账号
	 * @param sSubserialNo 子账户流水号
	 * @param sCurrency 币种
	 * @param sDepositNo 存款单据号
	 * @param sBusinessSerialNo 业务流水号
	 * @return
	 * @throws Exception 
	 */
	public CompositeData allFreezeDeposit(String sAcctNo,String sSubserialNo,String sCurrency,String sDepositNo,String sBusinessSerialNo) throws Exception {
	   	// Delegates to SWFreezeDeposit. The catch rethrows the same exception, so failures reach
	   	// the caller unchanged.
	   	SWFreezeDeposit FreezeDepositTran = new SWFreezeDeposit();
    	CompositeData outputData = null;
    	try {
		    //调用接口类
    		outputData = FreezeDepositTran.freezeDeposit(sAcctNo, sSubserialNo, sCurrency, sDepositNo,sBusinessSerialNo); 
        }catch(Exception ex){
            throw ex;
        }	
		return outputData; 
   }
	
	
	
	
	/**
	 * 保证金释放支取
	 * @param sBankCode 银行代码
	 * @param endAmount 释放金额
	 * @param sAcctNo 虚拟账号
	 * @param sSerialNo 子账户流水号
	 * @param sCurrency 币种
	 * @param sDepositNo 存款单据号
	 * @param sChargeCurrency 费用币种 
	 * @param sBusinessSerialNo 业务流水号
	 * @return
	 * @throws Exception 
	 */
	public CompositeData depositDrawal(String sBankCode,double endAmount,String sAcctNo,String sSerialNo,
			String sCurrency,String sDepositNo,String sChargeCurrency,String sBusinessSerialNo,
			double dChargeSum,String sTransOrgID,String sTransUserID) throws Exception {
		// Withdrawal at release. The "SDB" code uses a term-to-settlement call that ignores
		// endAmount, dChargeSum and the org and user ids. Other codes pass all values to
		// getDeposit.
		CompositeData outputData = null;		
		//深圳市商业银行
		if("SDB".equals(sBankCode)){
			SWESBInstance esbIn = new SWESBInstance();
			esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
			outputData = esbIn.depositTosettleDrawn(sAcctNo,sDepositNo, sSerialNo, sCurrency,sChargeCurrency, sBusinessSerialNo); //定期存款至结算户
		} else {
			FCRESBInstance fesbIn = new FCRESBInstance();
			fesbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
			outputData = fesbIn.getDeposit(sSerialNo, sCurrency, sChargeCurrency, sBusinessSerialNo, sAcctNo, sDepositNo, endAmount, dChargeSum,sTransOrgID, sTransUserID);
		}
		return outputData;
	}
	
	
	/**
	 * 查询账户状态及余额
	 * @param accountNo 银行账号
	 * @param depositNo 账号序号
	 * @param endAmount 查询金额
	 * @param queryCount 查询笔数
	 * @param sBankCode 银行代码
	 * @param queryType 查询类型
	 * @param queryFlag 查询标志
	 * @param queryBailTime 查询日期
	 * @param dCustomerNo 核心客户号	
	 * @return
	 * @throws Exception 
	 */
	public CompositeData queryAccountStatusAndBalance(String accountNo,String depositNo,String endAmount,String queryCount,
			String sBankCode,String queryType,String queryFlag, String queryBailTime,String dCustomerNo) throws Exception {
		// Account queries. "SDB" uses a combined balance-and-status call. Other codes pick the
		// status query or the balance query from queryType.
		CompositeData outputData = null;
		
		FCRESBInstance fesbIn = new FCRESBInstance();
		fesbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		
		//深圳市商业银行
		if("SDB".equals(sBankCode)){
			String sBankAccNo = ""; 	//银行账号	
			String sCardNo = ""; 	//一卡通号
			// The number goes into the card slot or the account slot depending on how
			// OCIConfig.CheckCardAccNo classifies it, and the other slot stays empty.
			if("CardNo".equals(OCIConfig.CheckCardAccNo(accountNo)))
				sCardNo = accountNo;//一卡通卡号
			else
				sBankAccNo = accountNo;	//银行账号	
			outputData = fesbIn.queryAccountBalanceAndStatus(sCardNo, sBankAccNo, depositNo, endAmount,queryCount);
		} else{
			// Compared after upper-casing, so "status" and "Status" also select the status query.
			if("STATUS".equals(queryType.toUpperCase())){
				outputData = fesbIn.queryAccountStatus(accountNo, depositNo, queryCount, endAmount, "", "");
			}else{
				outputData = fesbIn.queryAccountBalance(accountNo, depositNo, endAmount, queryCount, "", queryFlag, queryBailTime, "", dCustomerNo);
			}
		}
		return outputData;
	}
		
		
	/**
	 * 自动开户
	 * @param boLC 出账信息
	 * @param sBankCode 银行代码
	 * @param dunDepositNo 账号
	 * @return
	 * @throws Exception 
	 */
	public CompositeData oPenDiscretionaryAccount(BusinessPutOut boLC,String sBankCode,String dunDepositNo) throws Exception {
		// Opens an entrusted or internal account for a disbursement. The "SDB" path first looks up
		// the customer number.
		CompositeData outputData = null;
		
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO;	
		String sClientNo = "";
		//深圳市商业银行
		if("SDB".equals(sBankCode)){
			// On the "SDB" path the dunDepositNo argument is replaced by the value stored on boLC.
			dunDepositNo = DataConvert.toString(boLC.getDunDepositNo());
			if("CardNo".equals(OCIConfig.CheckCardAccNo(dunDepositNo))){
				outputData = esbIn.selectClientNo(dunDepositNo, "", "", ""); // 根据卡号查询客户号
			}else{
				outputData = esbIn.selectClientNo("", dunDepositNo, "", ""); // 根据账号查询客户号
			}
				
			String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));	//交易返回状态
			// If the lookup fails, sClientNo stays empty and the account opening below still runs
			// with it.
			if ("S".equals(sResponseState)) {
				sClientNo = DataConvert.toString((String)ESBInstance.getValue(outputData, "CLIENT_NO"));
			}
			outputData = esbIn.openCompanyEntrustAcc(sClientNo, "0", "Y", "2", "N", boLC.getCurrency(),
					"20991231", "N", "53", "N", "N", "Y", "1", boLC.getOperateOrgID(), boLC.getOperateUserID());// 开立委托账户接口
		} else {
			// Other bank codes open a current internal account with category "8801" and the given
			// dunDepositNo as the customer argument.
			outputData = esbIn.openCurrentMarginAccount(boLC.getOperateOrgID(), "8801", "", "1", "",dunDepositNo ,"SOW", 
					boLC.getCurrency(),"", "","", "","", "","","","", boLC.getOperateUserID());//开立活期内部账户专用接口
		}
		return outputData;
	}
	
	
	/**
	 * 贴现录入付款通知
	 * @param sBankCode 银行代码
	 * @param sAcctNo 银行账号
	 * @param dBailSum 保证金金额
	 * @param sMaterialNo 资料编号
	 * @param sContractNo 合同编号
	 * @param sOutAccountDate 出账日期
	 * @param sTransOrgID 操作机构
	 * @param sTransUserID 操作用户
	 * @return
	 * @throws Exception
	 */
	public CompositeData pasteCashInstruction(String sBankCode,String sAcctNo,double dBailSum,String sMaterialNo,
			String sContractNo,String sOutAccountDate,String sTransOrgID,String sTransUserID) throws Exception {
		// Pass-through that only forwards the sequence number and arguments.
		CompositeData outputData = null;		
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.pasteCashInstruction(sBankCode,sAcctNo,dBailSum,sMaterialNo,sContractNo,sOutAccountDate,sTransOrgID,sTransUserID);
		return  outputData;
	}
	
	/**
	 * 保函录入通知
	 * @param sMaterialNo 保函信用证号
	 * @param sMainContractNo 主合同编号
	 * @param dRMABailSum 保证金金额(￥)：人民币保证金金额
	 * @param sOutAccountDate 出账日期
	 * @param sContractNo 合同编号
	 * @param sSuprCustomerNo 上级客户号
	 * @param sTransOrgID 机构编号
	 * @param sTransUserID 用户编号
	 * @return
	 * @throws Exception
	 */
	public CompositeData acceptanceInstruction(String sMaterialNo,String sMainContractNo,double dRMABailSum,String sOutAccountDate,
			String sContractNo,String sSuprCustomerNo,String sTransOrgID,String sTransUserID) throws Exception {
		// Pass-through to the service instance with the shared sequence number.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.acceptanceInstruction(sMaterialNo,sMainContractNo,dRMABailSum,sOutAccountDate,sContractNo,sSuprCustomerNo,sTransOrgID,sTransUserID);
		return  outputData;
	}
	
	/**
	 * 查询账户定期子账号
	 * @param sBankCode 银行代码
	 * @param sAcctNo 银行账号
	 * @param sParenSubTag 上级子账号标志
	 * @return
	 * @throws Exception 
	 */
	public CompositeData selectDepositContent(String sBankCode,String sAcctNo,String sParenSubTag) throws Exception {
		// Pass-through to the service instance with the shared sequence number.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.selectDepositContent(sBankCode,sAcctNo,sParenSubTag);
		return  outputData;
	}
	
	/**
	 * 保证金余额查询
	 * @param sAcctNo 银行账户
	 * @param sDepositAcctNo 定期子帐号
	 * @param sDepositNo 存款单据号
	 * @return
	 * @throws Exception 
	 */
	public CompositeData selectMargin(String sAcctNo,String sDepositAcctNo,String sDepositNo) throws Exception {
		// Pass-through. marginDrawn reads the AMT balance from its reply.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.selectMargin(sAcctNo,sDepositAcctNo,sDepositNo);
		return  outputData;
	}
	
	/**
	 * 根据客户名称和证件查询客户号
	 * @param Sqlca
	 * @param CertID 证件号
	 * @param ClientName 客户名称
	 * @param sCertType 证件类型
	 * @param sCustomerNo 核心客户号	
	 * @return
	 * @throws Exception 
	 */
	public CompositeData selectClientNo(Transaction Sqlca,String CertID,String ClientName,String sCertType,String sCustomerNo) throws Exception {
		// Maps the internal certificate type to the bank's code before the lookup.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		String sSql = "";
		String sCodeNo = "";
		String sFreeCertType = "";
		// An empty sCertType sends an empty type. A type with no in-use mapping sends "20".
		if(!"".equals(sCertType)){//证件类型信息
			sSql = "select attribute4 from code_library where codeno='CertType'" +
	        	" and itemno=? and isinuse='1'";
			sCodeNo = DataConvert.toString(queryString(Sqlca, sSql, sCertType));
			if("".equals(sCodeNo)){
				sFreeCertType = "20"; //默认证件类型
			}else{
				sFreeCertType = sCodeNo;
			}
		}
		outputData = esbIn.selectClientNo(CertID, ClientName,sFreeCertType,sCustomerNo);
		return  outputData;
	}
	
	/**
	 * 保证金冻结部分金额
	 * @param sAcctNo 银行账户
	 * @param sSerialNo 存单账号
	 * @param sDepositNo 存单号
	 * @param sCurrency 币种
	 * @param Amount 冻结金额
	 * @param sOperaterOrg 操作机构
	 * @return
	 * @throws Exception 
	 */
	public CompositeData freezeMargin(String sAcctNo,String sSerialNo,String sDepositNo,String sCurrency,double Amount,String sOperaterOrg) throws Exception {
		// Pass-through with the shared sequence number.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.freezeMargin(sAcctNo,sSerialNo,sDepositNo,sCurrency,Amount,sOperaterOrg);
		return  outputData;
	}
	
	/**
	 * 设置保证金状态字
	 * @param sBankCode 银行代码
	 * @param sAcctNo 银行账户
	 * @param sSerialNo 存单账号
	 * @param sDepositNo 存单号
	 * @param sCurrency 币种
	 * @return
	 * @throws Exception 
	 */
	public CompositeData setMarginStatusWord(String sBankCode,String sAcctNo,String sSerialNo,String sDepositNo,String sCurrency) throws Exception {
		// Pass-through with the shared sequence number.
		CompositeData outputData = null;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.setMarginStatusWord(sBankCode,sAcctNo,sSerialNo,sDepositNo,sCurrency);
		return  outputData;
	}
	
	/**
	 * 查询按计划期限码查利率
	 * @param sPeriod 存期
	 * @return
	 * @throws Exception 
	 */
	public double selectDepositRate(String sAcctNo,String sSerialNo,String sDepositNo,String sCurrency,
			double endAmount,String sOperaterOrg,String sPeriod) throws Exception {
		// Queries rates and returns INT_RATE for the first ACCT_ARRAY entry whose DEP_MONTH_TERM
		// equals sPeriod. It returns 0.0 when the array is absent or no term matches.
		CompositeData outputData = null;
		double dRtn = 0.00;
		SWESBInstance esbIn = new SWESBInstance();
		esbIn.BIZ_SEQ_NO = this.BIZ_SEQ_NO; 
		outputData = esbIn.selectDepositRate(sAcctNo,sSerialNo,sDepositNo,sCurrency,endAmount,sOperaterOrg);
		String sResponseState = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_STATUS"));//交易返回状态
		if ("S".equals(sResponseState)) {
			Array acctArray = (Array)FCRESBInstance.getValue(outputData, "ACCT_ARRAY");
			if(acctArray !=null){
				for(int i = 0;i<acctArray.size();i++){
					CompositeData struct = acctArray.getStruct(i);
					String sDepMonthTemp = DataConvert.toString((String)FCRESBInstance.getValue(struct, "DEP_MONTH_TERM"));
					if(sDepMonthTemp.equals(sPeriod)){
						dRtn = (Double)FCRESBInstance.getValue(struct, "INT_RATE"); //实际利率
						break;
					}
				}
			}
		}else{
			String sReturnMessage = DataConvert.toString((String)ESBInstance.getValue(outputData, "RET_MSG"));
			// A failed query throws instead of returning. The message starts with "F@" and ends
			// with the reply's RET_MSG.
			throw new Exception("F@开立个人定期保证金帐户时，查询定期存款利率失败，" + sReturnMessage);
		}
		return dRtn;
	}
	
	/**
	 * 返回转换和报文拼凑
	 * 
	 * @param data
	 * @return
	 */
	public static CompositeData ReturnMessageChange(CompositeData data) {
		// Rewrites a failed reply so that its single RET entry carries a combined message and the
		// original RET_CODE. Replies with any other status are returned untouched.
		String sReturnState = DataConvert.toString((String)ESBInstance.getValue(data, "RET_STATUS")); //失败信息
		if(sReturnState.equals("F")){
			// Only the first RET entry's message and code are kept.
			CompositeData sysHeadStruct = data.getStruct("SYS_HEAD");
			Array ret = sysHeadStruct.getArray("RET");
			CompositeData retStruct = ret.getStruct(0);
			String retMessage = DataConvert.toString((String)ESBInstance.getValue(retStruct, "RET_MSG")); //系统返回信息
			String retCode = DataConvert.toString((String)ESBInstance.getValue(retStruct, "RET_CODE"));//系统返回错误码
			CompositeData localHeadStruct = data.getStruct("LOCAL_HEAD");
			String fieldext = "";// 异常信息补充
			String rErrCode = "";// 返回错误码
			Array transferArray = (Array)ESBInstance.getValue(data, "TRANSFER_ARRAY");//转储对象数组级
			// A reply without TRANSFER_ARRAY is treated as empty.
			if(transferArray ==null){
				transferArray = new Array();
			}
			for (int i = 0; i < transferArray.size(); i++) {
				CompositeData transferStruct = transferArray.getStruct(i);
				//转储响应对象数组级1
				Array extendedArray = (Array)ESBInstance.getValue(transferStruct, "EXTENDED_REPLY_ARRAY");
				for (int j = 0; j < extendedArray.size(); j++) {
					CompositeData extended = extendedArray.getStruct(j);
					String retMsg = DataConvert.toString((String)ESBInstance.getValue(extended, "RET_MSG"));//返回消息
					// Each detail is tagged with its 1-based position. For example, the second
					// message of the first transfer is appended as " (1,2)text".
					fieldext = fieldext + " (" + (i+1) + "," + (j+1) + ")" + retMsg;
				}
			}
			
			// Each validation error is appended as " (n)message".
			Array validationArray = (Array)ESBInstance.getValue(data, "VALIDATION_ERROR_ARRAY");//校验异常对象数组级
			for (int i = 0; i < validationArray.size(); i++) {
				CompositeData extended = validationArray.getStruct(i);
				String retCode1 = DataConvert.toString((String)ESBInstance.getValue(extended, "ERROR_MSG"));//返回消息code
				rErrCode = rErrCode + " (" + (i+1) + ")" + retCode1;
			}
			// The result has the form "【RET_MSG】" followed by any transfer details and then any
			// validation errors.
			StringBuffer sb = new StringBuffer();
			sb.append("【").append(retMessage).append("】");
			if (fieldext != null && !"".equals(fieldext)) {
				sb.append(fieldext);
			}
			if (rErrCode != null && !"".equals(rErrCode)) {
				sb.append(rErrCode);
			}
			// The old RET array is replaced by one entry whose message has a declared length of
			// 512 and whose code has a declared length of 20.
			sysHeadStruct.removeObject("RET");
			CompositeData struct = new CompositeData();
			Array array = new Array();
			CompositeDataUtil.addFieldstring(struct, "RET_MSG", sb.toString(), 512,
					0);
			CompositeDataUtil.addFieldstring(struct, "RET_CODE", retCode, 20, 0);
			array.addStruct(struct);
			sysHeadStruct.addArray("RET", array);
		}
		return data;
	}
	
	
	/**
	 * 返回转换和报文拼凑
	 * @param data
	 * @param errMsg
	 * @param errCode
	 * @return
	 */
	public static CompositeData MessageChange(CompositeData data, String errMsg, String errCode) {
		// Forces RET_STATUS to "F" in SYS_HEAD and replaces RET with one entry holding errMsg and
		// errCode. The reply is changed in place and returned.
		CompositeData sysHeadStruct = data.getStruct("SYS_HEAD");
		//修改返回报文，修改返回状态为失败
		CompositeDataUtil.addFieldstring(sysHeadStruct, "RET_STATUS", "F", 1, 0);
		//更新返回信息
		sysHeadStruct.removeObject("RET");
		// Builds the replacement entry. Any earlier RET entries are dropped, not merged.
		CompositeData struct = new CompositeData();
		Array array = new Array();
		CompositeDataUtil.addFieldstring(struct, "RET_MSG", errMsg.toString(), 512, 0);
		CompositeDataUtil.addFieldstring(struct, "RET_CODE", errCode, 20, 0);
		array.addStruct(struct);
		sysHeadStruct.addArray("RET", array);
		return data;
	}
	
	/**
	 * Binds every parameter as a string at positions 1, 2, 3 and so on. The caller must close the
	 * returned statement.
	 */
	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}
	
	/**
	 * The statement is closed in finally, so it is released even when the update throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns column 1 of the first row, or null when there is no row. The result set and
	 * statement are closed on every path.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
