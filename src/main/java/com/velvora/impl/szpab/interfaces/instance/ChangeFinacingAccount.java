/*
 * Handles a request to move a customer's active financing account record from an old card or
 * account number to a new one. execute first checks the login state, then
 * dealCancelFinacingAccount validates the request, resolves the customer and both account numbers
 * through database queries and ESB calls, and picks an update path. If old and new resolve to the
 * same account, updateFinacingCardNo changes only the stored card; otherwise the "66" mark is
 * moved between accounts with freezeAndUnfreeze and updateFinacingAccNo rewrites the account
 * number. Results go into esbTransaction's constants, which execute turns into the response.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.InsertFinacingLoanAccNo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * Holds no fields, so each call works only on the request, ESB transaction and database
 * transaction passed in.
 */
public class ChangeFinacingAccount implements IExecuteUnit{

	@Override
	public CompositeData execute(CompositeData request,ESBTransaction esbTransaction, Transaction recTransaction)throws Exception{
		CompositeData compositeData = new CompositeData();
		// When CommonUnit.checkLogin returns false, no account work is done and status F with code
		// 501 is reported instead.
		boolean isAvailable = CommonUnit.checkLogin(recTransaction);
		if(isAvailable){
			dealCancelFinacingAccount(request,esbTransaction,recTransaction);
		}else{
			esbTransactionPut(esbTransaction,"\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u5904\u7406","F","501");
		}
		// The response is built from whatever RET_STATUS, RET_CODE and RET_MSG the chosen branch
		// put into constantsList.
		compositeData = esbTransaction.getResponseCompositeData(null, recTransaction.conn);
		return compositeData;		
	}	

	
	/**
	 * Later calls overwrite earlier values for the same three keys, so only the last call before
	 * execute builds the response counts.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String RetMsg,String RetStatus,String RetCode){
		esbTransaction.constantsList.put("RET_STATUS",RetStatus);
		esbTransaction.constantsList.put("RET_CODE",RetCode);
		esbTransaction.constantsList.put("RET_MSG",RetMsg);
	}
	
	//SQL字符串值中的单引号转义
	private static String escapeSql(String value){
		// Doubles each single quote so the value fits inside a single-quoted SQL literal, e.g. a'b
		// becomes a''b; null stays null, which string concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 存抵贷帐号变更
	 * @param requestCD
	 * @param esbTransaction
	 * @param recTransaction
	 * @throws Exception 
	 */
	public void dealCancelFinacingAccount(CompositeData requestCD,ESBTransaction esbTransaction,Transaction recTransaction) throws Exception{		
		//原卡号(帐号)
		String cardOrAcctNo = (String) ESBInstance.getValue(requestCD,"CARD_OR_ACCT_NO");
		//新卡号(帐号)
		String newCardOrAcctNo = (String) ESBInstance.getValue(requestCD,"NEW_CARD_OR_ACCT_NO");
		//全局类型
		String globalType = (String) ESBInstance.getValue(requestCD,"GLOBAL_TYPE");
		//全局ID
		String globalID = (String) ESBInstance.getValue(requestCD,"GLOBAL_ID");
		//客户号
		String clientNo = (String) ESBInstance.getValue(requestCD,"CLIENT_NO");	
		//渠道流水
		String consumerSeqNo = DataConvert.toString((String) ESBInstance.getValue(requestCD,"CONSUMER_SEQ_NO"));
		//业务流水
		String bizSeqNo = DataConvert.toString((String) ESBInstance.getValue(requestCD,"BIZ_SEQ_NO"));
		// Null fields become "" so the equals checks below and the SQL literals built later never
		// see null.
		if(clientNo==null){ clientNo="";}
		if(globalType==null){ globalType="";}
		if(globalID==null){ globalID="";}
		if(newCardOrAcctNo==null){ newCardOrAcctNo="";}
		if(cardOrAcctNo==null){ cardOrAcctNo="";}
		String signTag = null;//判断标签		
		String retMsg = "";
		String retCode = "";
		// retStatus stays F unless a success branch sets S; checkLogin tracks whether every check
		// so far passed, and each failing check clears it and records its own retCode and retMsg.
		String retStatus = "F";
		String customerId = "";
		boolean checkLogin = true;
		String finacingAccNo = "";
		String newFinacingAccNo = "";//新存抵贷帐号
		String sql1 = "";
		//非空性校验
		if("".equals(clientNo)&&("".equals(globalType)||"".equals(globalID))&&"".equals(newCardOrAcctNo)&&"".equals(cardOrAcctNo)){
			checkLogin = false;
			retCode = "1008";
			retMsg = "\u8f93\u5165\u53c2\u6570\u4e0d\u5168";
		}			
		//校验原卡号(帐号)变新卡号(帐号)是否相同
		if(newCardOrAcctNo.equals(cardOrAcctNo)){
			checkLogin = false;
			retCode = "1009";
			retMsg = "\u53d8\u66f4\u5361\u53f7(\u5e10\u53f7)\u4e0e\u539f\u5361\u53f7(\u5e10\u53f7)\u76f8\u540c";
		}
		//查询客户号
		if(checkLogin){
			// The certificate type is translated from its ESB code to the internal code before the
			// customer lookup; an empty customerId means no match and gives code 1000.
			globalType = CommonUnit.transCodeToRCPM("ESB","CertType",globalType);
			customerId = CommonUnit.getCustomerID(globalType,globalID,clientNo);
			if("".equals(customerId)||customerId == null){
				checkLogin = false;
				retCode = "1000";
				retMsg = "\u8be5\u5ba2\u6237\u5728\u4e2a\u8d37\u7cfb\u7edf\u4e2d\u4e0d\u5b58\u5728";	
			}
		}
		if(checkLogin){
			//获取客户名称
			String customerName = DataConvert.toString(recTransaction.getString("select CustomerName from customer_info where CustomerID = '"+escapeSql(customerId)+"'"));
			/**通过传入的卡号获取新帐号**/
			if ("AccNo".equals(OCIConfig.CheckCardAccNo(newCardOrAcctNo))){
				FCRESBInstance esbInstance = new FCRESBInstance();
				esbInstance.BIZ_SEQ_NO = bizSeqNo;
				CompositeData QueryAccountStatusCD= esbInstance.queryAccountStatus(newCardOrAcctNo,"RMB","","","\u7f51\u94f6","\u7f51\u94f6");
				String accoName = DataConvert.toString((String) FCRESBInstance.getValue(QueryAccountStatusCD,"ACCT_NAME"));
				String retStatus1 = (String) FCRESBInstance.getValue(QueryAccountStatusCD,"RET_STATUS");
				// Despite its name, retCode1 holds the reply's RET_MSG, which becomes retMsg on
				// failure.
				String retCode1 = (String) FCRESBInstance.getValue(QueryAccountStatusCD,"RET_MSG");
				if("S".equals(retStatus1)){
					if(!customerName.equals(accoName)){
						checkLogin = false;
						retCode = "1001";
						retMsg = "\u8be5\u5e10\u53f7\u6237\u540d\u4e0e\u4e3b\u501f\u6b3e\u4eba\u4e0d\u7b26";						
					}else{
						newFinacingAccNo = newCardOrAcctNo;
					}
				}else{
					checkLogin = false;
					retCode = "1007";
					retMsg = retCode1;
				}				
			}else{
				//通过传入的客户号和变更卡号查询新卡号对应的帐号。
				CheckFinacingAccAcount checkFinacingAccAcount = new CheckFinacingAccAcount();
				checkFinacingAccAcount.BIZ_SEQ_NO = bizSeqNo;
				newFinacingAccNo = checkFinacingAccAcount.getAccount(customerId,newCardOrAcctNo,recTransaction);
				// The result "8104" is rejected with 1001, and any result not classified as
				// "AccNo" is also rejected with 1001.
				if("8104".equals(newFinacingAccNo)){
					checkLogin = false;
					retCode = "1001";
					retMsg = "\u5df2\u7ecf\u5f00\u901a\u65e5\u65e5\u751f\u91d1\u4e1a\u52a1\uff0c\u4e0d\u80fd\u5f00\u901a\u5b58\u62b5\u8d37";
				}
				if(!"AccNo".equals(OCIConfig.CheckCardAccNo(newFinacingAccNo))){
					checkLogin = false;
					retCode = "1001";
					retMsg = "\u4f20\u5165\u7684\u53d8\u66f4\u5361\u53f7\u6ca1\u6709\u627e\u5230\u5ba2\u6237\u5bf9\u5e94\u7684\u5e10\u53f7";
				}
   		   }
		}

		if(checkLogin){
			// The customer needs at least one finacing_account row with Status '1'; a null result
			// from getString means none and gives 1010.
			sql1 = "SELECT FinacingAccNo FROM finacing_account where CustomerID = '"+escapeSql(customerId)+"' and Status = '1'";
			//查询改客户是否有开通存抵贷
			if(recTransaction.getString(sql1)==null){
				checkLogin = false;
				retCode = "1010";
				retMsg = "\u8be5\u5ba2\u6237\u672a\u5f00\u901a\u5b58\u62b5\u8d37";				
			}		
		}
		if(checkLogin){
			// An old number classified as an account must match an active FINACINGACCNO and
			// becomes finacingAccNo directly; otherwise it must match an active FinacingAccCard,
			// and the account number is read from that row below.
			if("AccNo".equals(OCIConfig.CheckCardAccNo(cardOrAcctNo))){
				finacingAccNo = cardOrAcctNo;
				sql1 = "SELECT count(*) FROM finacing_account where FINACINGACCNO = '"+escapeSql(cardOrAcctNo)+"' and Status = '1'";
				int count = DataConvert.toInt(recTransaction.getString(sql1));
				if(count==0){
					checkLogin = false;
					retCode = "1010";
					retMsg = "\u65e7\u5361\u53f7/\u5e10\u53f7\u672a\u5f00\u901a\u8fc7\u5b58\u8d37\u901a";		
				}
			}else{
				sql1 ="SELECT count(*) FROM finacing_account where FinacingAccCard = '"+escapeSql(cardOrAcctNo)+"' and Status = '1'";
				int count = DataConvert.toInt(recTransaction.getString(sql1));
				if(count==0){
					checkLogin = false;
					retCode = "1010";
					retMsg = "\u65e7\u5361\u53f7/\u5e10\u53f7\u672a\u5f00\u901a\u8fc7\u5b58\u8d37\u901a";		
				}else{
					finacingAccNo = "";
				}
			}
			
			if(checkLogin){
				if("".equals(finacingAccNo)){
					sql1="select FinacingAccNo from finacing_account where FinacingAccCard = '"+escapeSql(cardOrAcctNo)+"' and Status = '1'";
					finacingAccNo = DataConvert.toString(recTransaction.getString(sql1));				
				}				
			}
			// Catches an old card whose active row yields no account number.
			if(finacingAccNo==null||"".equals(finacingAccNo)){
				checkLogin = false;
				retCode = "1010";
				retMsg = "\u83b7\u53d6\u65e7\u5b58\u8d37\u901a\u5e10\u53f7\u5931\u8d25";						
			}					
		}
   	    
		// When old and new resolve to the same account, e.g. two cards linked to the same account,
		// only the card column changes and no ESB mark calls are made.
		if(checkLogin && finacingAccNo.equals(newFinacingAccNo)){
			updateFinacingCardNo(finacingAccNo,newFinacingAccNo, consumerSeqNo ,customerId,cardOrAcctNo,newCardOrAcctNo,recTransaction);	
			retCode ="000000";
			retMsg ="\u53d8\u66f4\u6210\u529f";	
			retStatus ="S";	
		}else{
			if(checkLogin){
				// The new account must not already have an active financing record.
				sql1 = "SELECT 1 FROM finacing_account where FINACINGACCNO = '"+escapeSql(newFinacingAccNo)+"' and Status = '1'";
				if("1".equals(recTransaction.getString(sql1))){
					checkLogin = false;
					retCode = "1010";
					retMsg = "\u53d8\u66f4\u7684\u5e10\u53f7\u5df2\u7ecf\u5f00\u901a\u4e86\u5b58\u62b5\u8d37";				
				}
			}
			// The old record's BeginDate is used to find rows left for the new account with the
			// same date, in finacing_account and in Finacing_Relative (where the new account is
			// both financing and saving account), either of which gives 1011.
			String beginDate = DataConvert.toString(recTransaction.getString("select BeginDate from finacing_account where FinacingAccNo = '"+escapeSql(finacingAccNo)+"' and Status = '1' and rownum=1"));
			if(checkLogin){
				if("1".equals(recTransaction.getString("select 1 from finacing_account where FinacingAccNo = '"+escapeSql(newFinacingAccNo)+"' and BeginDate='"+escapeSql(beginDate)+"'"))){
					checkLogin = false;
					retCode = "1011";
					retMsg = "\u53d8\u66f4\u7684\u5e10\u53f7\u5f00\u901a\u8bb0\u5f55\u4e0e\u65e7\u5e10\u53f7\u5b58\u5728\u51b2\u7a81<\u5b58\u62b5\u8d37\u8d26\u6237>";
				}
			}
			if(checkLogin){
				if(Integer.parseInt(recTransaction.getString("select count(*) from Finacing_Relative where FINACINGACCNO = '"+escapeSql(newFinacingAccNo)+"' and SAVINGACCNO = '"+escapeSql(newFinacingAccNo)+"' and INPUTDATE='"+escapeSql(beginDate)+"'"))>0){
					checkLogin = false;
					retCode = "1011";
					retMsg = "\u53d8\u66f4\u7684\u5e10\u53f7\u5f00\u901a\u8bb0\u5f55\u4e0e\u65e7\u5e10\u53f7\u5b58\u5728\u51b2\u7a81<\u5b58\u62b5\u8d37\u5173\u8054\u8d26\u6237>";
				}
			}
			if(checkLogin){
				FCRESBInstance frcesbInstance = new FCRESBInstance();
				// The "D" call on the old account comes first; if its reply status is not S, the
				// request stops with code 1000 and status F, and nothing else is changed.
				CompositeData freezeAndUnfreezeCd=frcesbInstance.freezeAndUnfreeze("66","D", finacingAccNo,"","RMB","","","");
				String retCode1 = (String) ESBInstance.getValue(freezeAndUnfreezeCd,"RET_STATUS");
				if(!"S".equals(retCode1)){
					if("".equals(retCode)){
						retCode = "1000";
						retMsg = "\u5b58\u62b5\u8d37\u6807\u8bb0\u5df2\u7ecf\u89e3\u9664\u4e0d\u80fd\u505a\u5b58\u62b5\u8d37\u53d8\u66f4";
					}
				}else{
					String frozenFlag = "false";
					// The status reply is split on "@": the text before the first "@" is the flag
					// compared with "false", and the text after it is the mainframe org id looked
					// up in Org_Info.
					String statusInfo = frcesbInstance.queryAccountStatusByStatus(newFinacingAccNo,"RMB","","","","","66");
					frozenFlag = statusInfo.split("@")[0];
					String MainframeOrgID = statusInfo.split("@")[1];
					//判断理财账号是否在不同机构间变更
					String operateOrgID = "";
					String finacingType ="";
					// If no active row is found, operateOrgID and finacingType stay "", so the org
					// check below still runs.
					ASResultSet asRs1 =recTransaction.getASResultSet("Select OperateOrgID,FinacingType from Finacing_Account where FinacingAccno ='"+escapeSql(finacingAccNo)+"' and Status ='1'");
					if(asRs1.next()){
						operateOrgID = DataConvert.toString(asRs1.getString("OperateOrgID"));
						finacingType = DataConvert.toString(asRs1.getString("FinacingType"));
					}
					asRs1.close();					
					// For any type other than "PAB", the org mapped from the new account's
					// mainframe org must equal the old record's OperateOrgID; otherwise the old
					// account's mark is restored with "A" and the request fails with 1010.
					if(!"PAB".equals(finacingType)){
						String OrgID = DataConvert.toString(recTransaction.getString("Select OrgID from Org_Info where Mainframeorgid='"+escapeSql(MainframeOrgID)+"'"));
						if(!operateOrgID.equals(OrgID)){
							//恢复原帐号的存抵贷标记
							frcesbInstance.freezeAndUnfreeze("66","A", finacingAccNo,"","RMB","","","");
							checkLogin = false;
							retCode = "1010";
							retMsg = "\u4e0d\u5141\u8bb8\u8de8\u673a\u6784\u53d8\u66f4\u7406\u8d22\u91d1\u5e10\u53f7\uff01";
						}
					}
					if(checkLogin){
						// With flag "false", the "A" call on the new account must succeed before
						// the database update; any other flag value skips that call and goes
						// straight to the update.
						if("false".equals(frozenFlag)){
							CompositeData FreezeCD = frcesbInstance.freezeAndUnfreeze("66","A", newFinacingAccNo,"","RMB","","","");
							retCode1 = (String) ESBInstance.getValue(FreezeCD,"RET_STATUS");
							String freezeMsg = (String) ESBInstance.getValue(FreezeCD,"RET_MSG");
							// If setting the new account's mark fails, the old account's mark is
							// restored and the reply's RET_MSG is appended to the message under
							// code 1000.
							if(!"S".equals(retCode1)){
								//恢复原帐号的存抵贷标记
								frcesbInstance.freezeAndUnfreeze("66","A", finacingAccNo,"","RMB","","","");
								retCode = "1000";
								retMsg = "\u5b58\u62b5\u8d37\u6807\u8bb0\u8bbe\u5b9a\u5931\u8d25:"+freezeMsg;
							}else{		
								try {
									updateFinacingAccNo(finacingAccNo,newFinacingAccNo, consumerSeqNo ,customerId,newCardOrAcctNo,recTransaction);	
									retCode ="000000";
									retMsg ="\u53d8\u66f4\u6210\u529f";	
									retStatus ="S";	
								} catch (Exception e) {
									// The database update failed after the new account was marked,
									// so its changes are rolled back, that mark is removed again and
									// the old account's mark is restored.
									recTransaction.conn.rollback();
									frcesbInstance.freezeAndUnfreeze("66","D", newFinacingAccNo,"","RMB","","","");
									frcesbInstance.freezeAndUnfreeze("66","A", finacingAccNo,"","RMB","","","");
									retCode = "1012";
									retMsg = "\u53d8\u66f4\u7684\u5e10\u53f7\u5f00\u901a\u8bb0\u5f55\u4e0e\u65e7\u5e10\u53f7\u5b58\u5728\u51b2\u7a81<\u5b58\u62b5\u8d37\u6536\u76ca>";
								}						
							}												
						}else{
							try {
								updateFinacingAccNo(finacingAccNo,newFinacingAccNo, consumerSeqNo ,customerId,newCardOrAcctNo,recTransaction);	
								retCode ="000000";
								retMsg ="\u53d8\u66f4\u6210\u529f";	
								retStatus ="S";							
							} catch (Exception e) {
								// The database update failed, so its changes are rolled back and
								// the old account's mark is restored.
								recTransaction.conn.rollback();
								frcesbInstance.freezeAndUnfreeze("66","A", finacingAccNo,"","RMB","","","");
								retCode = "1012";
								retMsg = "\u53d8\u66f4\u7684\u5e10\u53f7\u5f00\u901a\u8bb0\u5f55\u4e0e\u65e7\u5e10\u53f7\u5b58\u5728\u51b2\u7a81<\u5b58\u62b5\u8d37\u6536\u76ca>";
							}
						}						
					}					
				}
			}			
		}
		esbTransactionPut(esbTransaction,retMsg,retStatus,retCode);
	}
	
	/**
	 * Runs as one database transaction: it writes a finacing_change_log row (new serial, business
	 * date, channel "2"), then replaces the old account number with the new one in
	 * finacing_account (also setting the card), finacing_relative, Finacing_Record,
	 * Finacing_Record_Day and both ledger tables.
	 */
	public void updateFinacingAccNo(String oldAccNo,String newAccNo,String consumerSeqNo ,String customerID,String newCardOrAcctNo,Transaction tx) throws Exception{
		// With auto-commit off, nothing is committed until the final commit, so if a statement
		// throws, the caller's rollback discards every earlier statement.
		tx.conn.setAutoCommit(false);
		String serialNo = DBFunction.getSerialNo("finacing_change_log", "SerialNo", tx);
		String sql1 = "insert into finacing_change_log("+
   		"SerialNo,"+
   		"ChangeDate,"+
   		"OldFinacingAccNo,"+
   		"NewFinacingAccNo,"+
   		"ChangeChannel,"+
   		"Trans_Seq,"+	
   		"CustomerID) "+
   		"values('"+
   			serialNo+"','"+
   			SystemConfig.getBusinessDate(tx.conn)+"','"+
   			escapeSql(oldAccNo)+"','"+
   			escapeSql(newAccNo)+"','"+
   			"2','"+
   			escapeSql(consumerSeqNo)+"','"+
   			escapeSql(customerID)+"')";
		tx.executeSQL(sql1);
		
		sql1 = "update finacing_account set FinacingAccNo = '"+escapeSql(newAccNo)+"',finacingacccard='"+escapeSql(newCardOrAcctNo)+"' "+
				"where FinacingAccNo = '"+escapeSql(oldAccNo)+"' and Status = '1'";
		tx.executeSQL(sql1);
		
		// This must run before the next statement, because its filter still needs FinacingAccNo to
		// hold the old number; after the next update no row would match.
		sql1 = "update finacing_relative  set SavingAccNo = '"+escapeSql(newAccNo)+"' where FinacingAccNo = '"+escapeSql(oldAccNo)+"' and Status = '1' and AccountType='01'  and SavingAccNo = '"+escapeSql(oldAccNo)+"' ";
		tx.executeSQL(sql1);		
		
		sql1 = "update finacing_relative  set FinacingAccNo = '"+escapeSql(newAccNo)+"' where FinacingAccNo = '"+escapeSql(oldAccNo)+"' and Status = '1'";
		tx.executeSQL(sql1);
		
		sql1="update Finacing_Record set RepayAccNo='"+escapeSql(newAccNo)+"' where RepayAccNo='"+escapeSql(oldAccNo)+"'";
		tx.executeSQL(sql1);
		sql1="update Finacing_Record_Day set RepayAccNo='"+escapeSql(newAccNo)+"' where RepayAccNo='"+escapeSql(oldAccNo)+"'";
		tx.executeSQL(sql1);
		//更新CDD放贷台账
		sql1="update Ledger_Detail set PutOutNo='"+escapeSql(InsertFinacingLoanAccNo.getCDDPutOutNo(newAccNo))+"' where PutOutNo='"+escapeSql(InsertFinacingLoanAccNo.getCDDPutOutNo(oldAccNo))+"'";
		tx.executeSQL(sql1);
		sql1="update Ledger_General set PutOutNo='"+escapeSql(InsertFinacingLoanAccNo.getCDDPutOutNo(newAccNo))+"' where PutOutNo='"+escapeSql(InsertFinacingLoanAccNo.getCDDPutOutNo(oldAccNo))+"'";
		tx.executeSQL(sql1);
		tx.conn.commit();
	}
	
	/**
	 * Only the card column of the active row changes and the account number stays as it is; the
	 * log row stores the old and new card numbers in its account-number columns.
	 */
	public void updateFinacingCardNo(String oldAccNo,String newAccNo,String consumerSeqNo,String customerID,String oldCardNo,String newCardNo,Transaction tx) throws Exception{
		// As in updateFinacingAccNo, the log insert and the update are committed together by the
		// commit at the end.
		tx.conn.setAutoCommit(false);
		String serialNo = DBFunction.getSerialNo("finacing_change_log", "SerialNo", tx);
		String sql1 = "insert into finacing_change_log("+
   		"SerialNo,"+
   		"ChangeDate,"+
   		"OldFinacingAccNo,"+
   		"NewFinacingAccNo,"+
   		"ChangeChannel,"+
   		"Trans_Seq,"+	
   		"CustomerID) "+
   		"values('"+
   			serialNo+"','"+
   			SystemConfig.getBusinessDate(tx.conn)+"','"+
   			escapeSql(oldCardNo)+"','"+
   			escapeSql(newCardNo)+"','"+
   			"2','"+
   			escapeSql(consumerSeqNo)+"','"+
   			escapeSql(customerID)+"')";
		tx.executeSQL(sql1);
		sql1 = "update finacing_account set finacingacccard='"+escapeSql(newCardNo)+"' where FinacingAccNo = '"+escapeSql(oldAccNo)+"' and Status = '1'";
		tx.executeSQL(sql1);
		tx.conn.commit();
	}
}
