/*
 * Looks up time-deposit receipts through ESB back-end calls and turns each accepted one into an
 * ASValuePool holding open date, maturity date, draw type, currency, available balance, receipt
 * serial and business kind. The public entry points choose a path: paging through the FCR balance
 * query by card or by account, a single frozen-receipt check, or the SDB receipt query. Each path
 * filters records by business kind, receipt serial, owner name and account status before adding
 * them. The FCR paging paths make one extra status call per candidate row through
 * queryAccStatusForDeposit and keep only rows whose status is 41. The outcome text lives in the
 * instance field sReturnMsg as status@message and each query overwrites it, so callers read
 * getSReturnMsg right after the query they care about.
 */
package com.velvora.account.write.execute;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWProcess;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;

/**
 * The only mutable state is sReturnMsg; the other three fields are constant lookup tables, so one
 * instance can serve several queries if the message is read between them.
 */
public class GetDeposit {
	// 定义一个返回信息
	private String sReturnMsg = "";
	/**
	 * Index i labels character i of the SDB STATUS_DESC flag string; indexes 6 and 7 are empty, so
	 * a 1 in those positions is not treated as abnormal.
	 */
	private final String SDBAccountStatuArray[] = { "存单销单", "存单正式挂失", "存单口头挂失", "法律冻结", "存单止付", "质押", "", "", "开单冲帐/反交易", "销单冲帐/反交易" };
	/**
	 * Codes and labels are separated by '@', and isDeposit searches for '@'+code+'@'. For example
	 * 9104 matches. An empty code becomes '@@', which never occurs in the string, so it does not
	 * match.
	 */
	private final String matchedBussKind="@9101@整存整取@9301@存本取息@9104@整存整取@9106@定活通@";
	/**
	 * Searched the same way for SDB DEP_TYPE values; only 01, 02 and 08 appear as codes.
	 */
	private final String matchedBussKindSDB="@01@整存整取@02@企业定期@08@存本取息@";

	/**
	 * 根据卡号或账号查询存单正常状态信息
	 * 
	 * @param cardOrAcctNo 卡号或账号
	 * @return ArrayList<ASValuePool> 返回打印易对象
	 * @throws Exception
	 */
	public ArrayList<ASValuePool> queryDepositMatched(String accountNo, String depositNo,String acctName,String beginDate,String cardOrAcctNo) throws Exception {
		ArrayList<ASValuePool> container = new ArrayList<ASValuePool>();
		// CheckCardAccNo classifies the input; only the exact result CardNo takes the card path,
		// and any other result is treated as an account number.
		String checkCardType = OCIConfig.CheckCardAccNo(cardOrAcctNo);
		if("CardNo".equals(checkCardType)){
			//把卡号当做账号来查询
			container = queryDepositByCardFCR(cardOrAcctNo,accountNo, depositNo,acctName, beginDate);
			if(container.size() > 0){
				sReturnMsg="S@交易成功";
			}else{
				sReturnMsg="F@无相应状态正常的存单信息";
			}
		}else{
			//把账号当做账号来查询
			container = queryDepositByAccountFCR(cardOrAcctNo,accountNo, depositNo,acctName, beginDate);
			if(container.size() > 0){
				sReturnMsg="S@交易成功";
			}else{
				sReturnMsg="F@无相应状态正常的存单信息";
			}
		}
		// Repeats the empty check after both branches, so an empty list always ends with the
		// failure text; messages set inside the helpers are replaced by the branch checks above.
		if(container.size() == 0){
			sReturnMsg = "F@无相应状态正常的存单信息";
		}
		return container;
	}
	/**
	 * 根据账号查询法律冻结存单正常状态信息
	 * 
	 * @param accountNo
	 *            查询账号
	 * @return ArrayList<ASValuePool> 返回打印易对象
	 * @throws Exception
	 */
	public ArrayList<ASValuePool> queryDepositMatchedJuristic(String accountNo, String depositNo,String acctName,String beginDate,String cardOrAcctNo) throws Exception {
		ArrayList<ASValuePool> container = new ArrayList<ASValuePool>();
		// The helper may set a specific failure text, such as an owner or serial mismatch; the
		// size check below replaces it, so callers see only success or the generic
		// no-normal-receipt text.
		container = queryDepositJuristic(accountNo,beginDate,cardOrAcctNo,depositNo,acctName);
		if(container.size() > 0){
			sReturnMsg="S@交易成功";
		}else{
			sReturnMsg="F@无相应状态正常的存单信息";
		}
		return container;
	}
	
	/**
	 * SDB存单查询
	 * @throws Exception
	 */
	public ArrayList<ASValuePool> queryDepositMatchedBySDB(String accountNo, String depositNo,String acctName) throws Exception {
		ArrayList<ASValuePool> container = new ArrayList<ASValuePool>();
		// Unlike the other public methods, this one leaves sReturnMsg as queryDepositBySDB set it,
		// so the specific mismatch reason reaches the caller.
		container = queryDepositBySDB(accountNo, depositNo, acctName);
		return container;
	}
	
	/**
	 * SDB存单查询后处理
	 * @param depositNo 存单编号
	 * @param acctName 存单权利人
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositBySDB(String accountNo, String depositNo,String acctName) throws Exception {
		// Returns at most one record because the SDB reply describes a single receipt; each failed
		// check sets its own reason and returns the empty list.
		ArrayList<ASValuePool> resultarraylist = new ArrayList<ASValuePool>();
		SWProcess swp = new SWProcess();
		CompositeData comp = swp.selectDepositContent(accountNo, depositNo, "");
		// 系统返回信息
		String fcrReturnStatus = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_STATUS"));
		String fcrReturnMsg = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_MSG"));
		// Set before any check, so when every check passes the message stays as the reply's own
		// status and text. Any status other than F counts as success, including an empty one.
		sReturnMsg = fcrReturnStatus + "@" + fcrReturnMsg;
		// SDB交易成功
		if (!"F".equals(fcrReturnStatus)) {
			//检查存单编号是否一致
			String receiptNo = DataConvert.toString((String) ESBInstance.getValue(comp, "DEPOSIT_RECEIPT_NO"));
			// The returned receipt number must equal depositNo exactly; an empty returned number
			// also fails.
			if("".equals(receiptNo)||!receiptNo.equals(depositNo)){
				sReturnMsg = "F@传入的存单序号与返回的不一致["+receiptNo+"]";
				return resultarraylist;
			}
			//检查账号权利人是否一致
			String sAcctName  = DataConvert.toString((String) ESBInstance.getValue(comp, "ACCT_NAME"));
			// The owner name must be non-empty and equal acctName exactly, with no trimming.
			if("".equals(sAcctName)||!sAcctName.equals(acctName)){
				sReturnMsg = "F@输入的存单权利人与查询返回的不一致["+sAcctName+"]";
				return resultarraylist;
			}
			//检查状态
			String statusDesc = DataConvert.toString((String) ESBInstance.getValue(comp, "STATUS_DESC"));
			// STATUS_DESC needs at least 10 characters; shorter or empty values fail before the
			// flag scan.
			if("".equals(statusDesc)||statusDesc.length()<10){
				sReturnMsg = "F@返回的存单状态不正常["+statusDesc+"]";
				return resultarraylist;
			}else{
				// Only the first 10 characters are scanned, and character i is checked against
				// label i. For example 0001000000 has a 1 at index 3 and fails with the fourth
				// label, while a 1 at index 6 or 7 is skipped because those labels are empty.
				String sStatusDesc = statusDesc.substring(0, 10);
				for(int i=0;i<sStatusDesc.length();i++){
					String sValue = sStatusDesc.substring(i,i+1);
					if("1".equals(sValue)&&!"".equals(SDBAccountStatuArray[i])){
						sReturnMsg = "F@返回的存单状态不正常["+SDBAccountStatuArray[i]+"]";
						return resultarraylist;
					}
				}
			}
			//检查存款种类
			String depType = DataConvert.toString((String) ESBInstance.getValue(comp, "DEP_TYPE")).trim();
			if(matchedBussKindSDB.indexOf("@"+depType+"@")==-1){
				sReturnMsg = "F@存款种类只能为整存整取和存本取息";
				return resultarraylist;
			}
			// 起息日期
			String date = DataConvert.toString((String) ESBInstance.getValue(comp, "VALUE_DATE"));
			String mature_date = DataConvert.toString((String) ESBInstance.getValue(comp, "EXPIRY_DATE"));
			String sCcy = DataConvert.toString((String) ESBInstance.getValue(comp, "CCY"));
			// DEPOSIT_AMT is unboxed from Double; String.valueOf later turns, for example, 5000.0
			// into the text 5000.0 for ACTUAL_BAL.
			double iAmount = (Double) ESBInstance.getValue(comp, "DEPOSIT_AMT");
			ASValuePool sqlPool = new ASValuePool();
			// VALUE_DATE fills ACCT_OPEN_DATE. getAmarDate adds slashes to 8-character dates and
			// blanks any length other than 8 or 10.
			sqlPool.setAttribute("ACCT_OPEN_DATE", getAmarDate(date));
			sqlPool.setAttribute("MATURITY_DATE", getAmarDate(mature_date));
			sqlPool.setAttribute("DRAW_TYPE", "");// 支取方式
			sqlPool.setAttribute("CCY", sCcy);
			sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(iAmount));
			sqlPool.setAttribute("ACCT_NO_SEQ", receiptNo);// 存单序号为存单编号
			sqlPool.setAttribute("BUSS_KIND", depType);
			resultarraylist.add(sqlPool);
			
		} else {
			return resultarraylist;
		}
		return resultarraylist;
	}
	/**
	 * FCR账号余额明细查询,获取法律冻结存单
	 * @param accountNo 查询账号
	 * @param depositNo 存单编号
	 * @param acctName 权利人名称
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositJuristic(String accountNo,String depositNo,String acctName,String cardOrAcctNo,String certNo) throws Exception {
		// Checks one frozen receipt in two calls. queryAccountStatus supplies owner, serial,
		// status and open date; queryAccountBalance then supplies maturity, currency, business
		// type and balance. Any failed step returns the empty list.
		ArrayList<ASValuePool> resultarraylist = new ArrayList<ASValuePool>();
		String date = "";
		String mature_date = "";
		String draw_type="";
		FCRESBInstance instance = new FCRESBInstance();
		double sActuralBal = 0.0d;
		double sCorpusBalance = 0.0d;
		double sFreezeAmt = 0.0d;
		// Starts as F, so a missing or empty property array leaves a value other than 41 and the
		// receipt is rejected with F shown in the message.
		String strAcctStatus = "F";
		
		// 获取账户账户信息
		CompositeData comp = instance.queryAccountStatus(accountNo, "", depositNo, "" ,cardOrAcctNo, certNo);
		// 系统返回信息
		String fcrReturnStatus = (String) FCRESBInstance.getValue(comp, "RET_STATUS");
		String fcrReturnMsg = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_MSG"));
		sReturnMsg = fcrReturnStatus + "@" + fcrReturnMsg;
		// FCR交易成功
		if (!"F".equals(fcrReturnStatus)) {
			//检查存单权利人
			String sAcctName  = (String) FCRESBInstance.getValue(comp, "ACCT_NAME");
			// The owner name must be non-empty and equal acctName; otherwise the else branch
			// reports the name that was returned.
			if(!"".equals(sAcctName)&&sAcctName.equals(acctName)){
				// 从存单信息中取开户日期
				Array accountList = comp.getStruct("BODY").getArray("ACCT_ARRAY");
				String sDepositNo = "";
				// When ACCT_ARRAY is missing or empty, the status and serial checks are skipped
				// and the open date stays empty.
				if (accountList != null && accountList.size() != 0) {
					// 在第一条存单的状态列表中搜索状态正常的记录
					CompositeData comp2 = accountList.getStruct(0);
					Array acctStatusList = comp2.getArray("ACCT_PROPERTY_ARRAY");
					if (acctStatusList != null && acctStatusList.size() != 0) {
						// Stops at the first 41; if none is found, strAcctStatus holds the last
						// status read.
						for (int j = 0; j < acctStatusList.size(); j++) {
							strAcctStatus  = (String) FCRESBInstance.getValue(acctStatusList.getStruct(j), "ACCT_STATUS");
							if("41".equals(strAcctStatus)){
								break;
							}
						}
					}
					
					if("41".equals(strAcctStatus)){
						sDepositNo = DataConvert.toString((String) FCRESBInstance.getValue(comp2, "DEPOSIT_SERIAL_NO"));
						// 传入的存单序号跟返回的不一致则返回
						if("".equals(sDepositNo)||!sDepositNo.equals(depositNo)){
							sReturnMsg = "F@传入的存单序号与返回的不一致["+sDepositNo+"]";
							return resultarraylist;
						}
						//账户开户日期
						date = (String) FCRESBInstance.getValue(comp2, "ACCT_OPEN_DATE");
						date = getAmarDate(DataConvert.toString(date));
					}else{
						sReturnMsg = "F@传入的存单状态异常["+strAcctStatus+"]";
						return resultarraylist;
					}
				}
				// 获取支取方式
				draw_type = DataConvert.toString((String) FCRESBInstance.getValue(comp, "DRAW_TYPE"));
				//查询存款到期日
				CompositeData comp_return_date = instance.queryAccountBalance(accountNo, "", "", depositNo, "","N", "", cardOrAcctNo, "");
				// 系统返回信息
				String fcrReturnStatus_return = DataConvert.toString((String) ESBInstance.getValue(comp_return_date, "RET_STATUS"));
				String fcrReturnMsg_return = DataConvert.toString((String) ESBInstance.getValue(comp_return_date, "RET_MSG"));
				// The balance reply's status and text replace the status reply's in sReturnMsg.
				sReturnMsg = fcrReturnStatus_return + "@" + fcrReturnMsg_return;
				// FCR交易成功
				if (!"F".equals(fcrReturnStatus_return)) {
					Array set_groupArray = (Array) ESBInstance.getValue(comp_return_date, "TRAN_LIST_ARRAY");
					// Only the first entry of TRAN_LIST_ARRAY is used.
					CompositeData comp3 = set_groupArray.getStruct(0);
					// 到期日
					String sBussType = DataConvert.toString((String) ESBInstance.getValue(comp3, "BUSS_TYPE"));
					mature_date =DataConvert.toString((String) ESBInstance.getValue(comp3, "EXPIRY_DATE"));
					mature_date = getAmarDate(DataConvert.toString(mature_date));
					String sCcy = DataConvert.toString((String)ESBInstance.getValue(comp3, "CCY"));
					// The available balance is CORPUS_BALANCE minus FREEZE_AMT when both are
					// present, so 10000.0 and 10000.0 give 0.0. Without a corpus value it stays
					// 0.0.
					if (ESBInstance.getValue(comp3, "CORPUS_BALANCE") != null) {
						sCorpusBalance = (Double) ESBInstance.getValue(comp3, "CORPUS_BALANCE");
						if(ESBInstance.getValue(comp3, "FREEZE_AMT")!=null){
							sFreezeAmt = (Double) ESBInstance.getValue(comp3, "FREEZE_AMT");
							sActuralBal = sCorpusBalance - sFreezeAmt;
						}else{
							sActuralBal = sCorpusBalance;
						}
					}
					ASValuePool sqlPool = new ASValuePool();
					sqlPool.setAttribute("ACCT_OPEN_DATE", date);
					sqlPool.setAttribute("MATURITY_DATE", mature_date);
					sqlPool.setAttribute("DRAW_TYPE", draw_type);
					sqlPool.setAttribute("CCY", sCcy);
					sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
					sqlPool.setAttribute("ACCT_NO_SEQ", depositNo);				//存单序号为输入的存单编号
					sqlPool.setAttribute("BUSS_KIND", sBussType);
					resultarraylist.add(sqlPool);
				}else{
					// A failed balance reply returns the empty list, with the balance reply's
					// message already stored.
					return resultarraylist;
				}
			}else{
				sReturnMsg = "F@输入的存单权利人与查询返回的不一致["+sAcctName+"]";
				return resultarraylist;
			}
		}else{
			return resultarraylist;
		}
		return resultarraylist;
	}


	/**
	 * 将accountNo 相同但账号不同的存单进行过滤
	 * 
	 * @param accountNo
	 *            查询账号
	 * @return ArrayList<ASValuePool> 返回打印易对象
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositByAccountFCR(String accountNo,String cardOrAcctNo,String acctName,String certNo,String depositNo)throws Exception {	
	// Pages through queryAccountBalance from location 1, one page per pass, until END_FLAG is Y.
	// Rows from all pages are collected into one list.
	ArrayList<ASValuePool> resultarraylist = new ArrayList<ASValuePool>();
	String fcrReturnStatus = null;
	String fcrReturnMsg = null;
	String end_flag = null;
	boolean success = false; // 分页查询是否结束
	int iStartLocation = 1;
	while (!success) {
		try {
			// 账户信息查询
		CompositeData comp = new FCRESBInstance()
				.queryAccountBalance(accountNo, "", "", "", "","N", "", cardOrAcctNo,Integer.toString(iStartLocation));
		// 系统返回处理信息
		fcrReturnStatus = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_STATUS"));
		fcrReturnMsg = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_MSG"));
		end_flag = DataConvert.toString((String) ESBInstance.getValue(comp, "END_FLAG"));
		// Rewritten on every page, so after the loop it reflects the last page's reply.
		sReturnMsg = fcrReturnStatus + "@" + fcrReturnMsg;
		// FCR交易成功
		if (!"F".equals(fcrReturnStatus)) {
			// 获取返回的账号信息数组
			Array tranListArray = (Array) ESBInstance.getValue(comp, "TRAN_LIST_ARRAY");	
					// A page without TRAN_LIST_ARRAY adds nothing, but paging continues.
					if (tranListArray != null) {	
						for (int i = 0; i < tranListArray.size(); i++) {
							// 获取有效的账号对象
							CompositeData accountObjectTmp = tranListArray.getStruct(i);

							String acctNo = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_NO")).trim();
							String buss_type = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
							// Keeps rows whose trimmed ACCT_NO equals accountNo and whose
							// BUSS_TYPE is found in matchedBussKind.
							if(accountNo.equals(acctNo)&&isDeposit(buss_type)){
								// 获取到期日
								String mature_date = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "EXPIRY_DATE"));
								// 获取币种
								String sCcy = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "CCY"));
								String sBussType = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
								String sAccNoSeq = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "DEPOSIT_SERIAL_NO")).trim();
								double sActuralBal = 0.0d;
								double sCorpusBalance = 0.0d;
								double sFreezeAmt = 0.0d;
								// ACTUAL_BAL is corpus minus frozen amount; for example, 8000.0
								// corpus and 3000.0 frozen give 5000.0. A missing corpus value
								// leaves 0.0 even when a frozen amount is present.
								if (ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE") != null) {
									sCorpusBalance = (Double) ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE");
									if (ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT") != null) {
										sFreezeAmt = (Double) ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT");
										sActuralBal = sCorpusBalance - sFreezeAmt;
									} else {
										sActuralBal = sCorpusBalance;
									}
								}	
								// One extra status call is made per kept row. The result is never
								// null, but it is an empty pool on a failed reply or a certificate
								// mismatch.
								ASValuePool accountASValuePool = queryAccStatusForDeposit(cardOrAcctNo, acctName, accountNo, sAccNoSeq, sBussType, sCcy, certNo, depositNo);
								if(accountASValuePool != null){
									String date = accountASValuePool.getString("ACCT_OPEN_DATE");
									String draw_type = accountASValuePool.getString("DRAW_TYPE");
									String strAcctStatus =  accountASValuePool.getString("ACCT_STATUS");
									// Only status 41 is added. The fallback pool from
									// queryAccStatusForDeposit never carries 41, so rows without a
									// matching property entry are dropped.
									if("41".equals(strAcctStatus)){
										ASValuePool sqlPool = new ASValuePool();
										sqlPool.setAttribute("ACCT_OPEN_DATE", getAmarDate(date));
										sqlPool.setAttribute("MATURITY_DATE", getAmarDate(mature_date));
										sqlPool.setAttribute("DRAW_TYPE", draw_type);// 支取方式
										sqlPool.setAttribute("CCY", sCcy);
										sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
										sqlPool.setAttribute("ACCT_NO_SEQ", sAccNoSeq);
										sqlPool.setAttribute("BUSS_KIND", sBussType);
										resultarraylist.add(sqlPool);
									}
								}
							}
						}
					}	
			}else {
				// 其他不支持的状态返回
				return resultarraylist;
			}	
		} catch (Exception e) {
			// An exception ends paging. The error is printed and passed on to the caller, so no
			// partial list is returned.
			success = true;
			e.printStackTrace();
			throw e;
		}
		// 递增定位标志到下次的起始位置
		iStartLocation++;
		// Any END_FLAG other than Y, including an empty one, fetches the next page.
		if ("Y".equals(end_flag)) {
			success = true;
		}
	}
	return resultarraylist;
}
	/**
	 * 根据卡号查询FCR存单
	 * @param accountNo 卡号
	 * @return
	 * @throws NumberFormatException
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositByCardFCR(String accountNo,String cardOrAcctNo,String acctName,String certNo,String depositNo)
	throws NumberFormatException, Exception {
	// Runs two paging loops in turn, first for kind code 9101 and then for 9301, and appends both
	// into one list. Unlike the account path, it requires status S and keeps deposit rows without
	// comparing ACCT_NO to the input.
	ArrayList<ASValuePool> resultarraylist = new ArrayList<ASValuePool>();
	String fcrReturnStatus = null;
	String fcrReturnMsg = null;
	String end_flag = null;
	boolean success = false; // 分页查询是否结束
	int iStartLocation = 1;
	//整存整取
	while (!success) {
		try {
			// 账户信息查询
		CompositeData comp = new FCRESBInstance()
				.queryAccountBalance(accountNo, "", "9101", "", "","N", "", cardOrAcctNo,Integer.toString(iStartLocation));
		// 系统返回处理信息
		fcrReturnStatus = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_STATUS"));
		fcrReturnMsg = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_MSG"));
		end_flag = DataConvert.toString((String) ESBInstance.getValue(comp, "END_FLAG"));
		// FCR交易成功
		if ("S".equals(fcrReturnStatus)) {
			// 获取返回的账号信息数组
			Array tranListArray = (Array) ESBInstance.getValue(comp, "TRAN_LIST_ARRAY");		
			if (tranListArray != null) {	
				for (int i = 0; i < tranListArray.size(); i++) {
					// 获取有效的账号对象
					CompositeData accountObjectTmp = tranListArray.getStruct(i);
					String buss_type = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
					// BUSS_TYPE still goes through isDeposit even though the request named a kind.
					if(isDeposit(buss_type)){
						// 获取到期日
						String mature_date = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "EXPIRY_DATE"));
						// 获取币种
						String sCcy = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "CCY"));
						String sBussType = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
						String sAccNoSeq1 = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "DEPOSIT_SERIAL_NO"));
						// Each row's own ACCT_NO is used for the status lookup, so receipts under
						// several accounts reachable from the card can all be returned.
						String sAcctNo = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_NO"));
						String sAccNoSeq = sAccNoSeq1.trim();
						double sActuralBal = 0.0d;
						double sCorpusBalance = 0.0d;
						double sFreezeAmt = 0.0d;
						if (ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE") != null) {
							sCorpusBalance = (Double) ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE");
							if (ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT") != null) {
								sFreezeAmt = (Double) ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT");
								sActuralBal = sCorpusBalance - sFreezeAmt;
							} else {
								sActuralBal = sCorpusBalance;
							}
						}
					// Uses the same per-row status call and the same 41 filter as
					// queryDepositByAccountFCR.
					ASValuePool accountASValuePool = queryAccStatusForDeposit(cardOrAcctNo, acctName, sAcctNo, sAccNoSeq, sBussType, sCcy, certNo, depositNo);
					if(accountASValuePool != null){
						String date = accountASValuePool.getString("ACCT_OPEN_DATE");
						String draw_type = accountASValuePool.getString("DRAW_TYPE");
						String strAcctStatus =  accountASValuePool.getString("ACCT_STATUS");
						if("41".equals(strAcctStatus)){
							ASValuePool sqlPool = new ASValuePool();
							sqlPool.setAttribute("ACCT_OPEN_DATE", getAmarDate(date));
							sqlPool.setAttribute("MATURITY_DATE", getAmarDate(mature_date));
							sqlPool.setAttribute("DRAW_TYPE", draw_type);// 支取方式
							sqlPool.setAttribute("CCY", sCcy);
							sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
							sqlPool.setAttribute("ACCT_NO_SEQ", sAccNoSeq);
							sqlPool.setAttribute("BUSS_KIND", sBussType);
							resultarraylist.add(sqlPool);
					}
					}
				}
			}
			}	
		} else {
			// 交易失败则结束查询
			success = true;
		}
			// 递增定位标志到下次的起始位置
			iStartLocation++;
			// A non-S reply has already set success above; this check ends paging normally on the
			// last page.
			if ("Y".equals(end_flag)) {
					success = true;
			}
		} catch (Exception e) {
			// An exception ends the query. The error is printed and passed on to the caller, so no
			// partial list is returned.
			success = true;
			e.printStackTrace();
			throw e;
		}		
	}
	//先把整存整取查找完毕
	success = false;
	// Paging restarts from page 1 for kind 9301. A failed reply in the 9101 loop does not
	// prevent this second loop.
	iStartLocation = 1;
	// 存本取息
	while (!success) {
		try {
			// 账户信息查询
		CompositeData comp = new FCRESBInstance()
				.queryAccountBalance(accountNo, "", "9301", "", "", "N", "", cardOrAcctNo,Integer.toString(iStartLocation));
	// 系统返回处理信息
		fcrReturnStatus = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_STATUS"));
		fcrReturnMsg = DataConvert.toString((String) ESBInstance.getValue(comp, "RET_MSG"));
		end_flag = DataConvert.toString((String) ESBInstance.getValue(comp, "END_FLAG"));
	// FCR交易成功
	if ("S".equals(fcrReturnStatus)) {
		// 获取返回的账号信息数组
		Array tranListArray = (Array) ESBInstance.getValue(comp, "TRAN_LIST_ARRAY");				
		if (tranListArray != null) {	
			for (int i = 0; i < tranListArray.size(); i++) {
				// 获取有效的账号对象
				CompositeData accountObjectTmp = tranListArray.getStruct(i);
				String buss_type = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
				if(isDeposit(buss_type)){
					// 获取到期日
					String mature_date = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "EXPIRY_DATE"));
					// 获取币种
					String sCcy = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "CCY"));
					String sBussType = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_TYPE")).trim();
					String sAccNoSeq1 = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "DEPOSIT_SERIAL_NO"));
					String sAcctNo = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_NO"));
					String sAccNoSeq = sAccNoSeq1.trim();
					double sActuralBal = 0.0d;
					double sCorpusBalance = 0.0d;
					double sFreezeAmt = 0.0d;
					if (ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE") != null) {
						sCorpusBalance = (Double) ESBInstance.getValue(accountObjectTmp, "CORPUS_BALANCE");
						if (ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT") != null) {
							sFreezeAmt = (Double) ESBInstance.getValue(accountObjectTmp, "FREEZE_AMT");
							sActuralBal = sCorpusBalance - sFreezeAmt;
						} else {
							sActuralBal = sCorpusBalance;
						}
					}
				// Uses the same status lookup and filter as the 9101 loop, so rows from both kinds
				// are built identically.
				ASValuePool accountASValuePool = queryAccStatusForDeposit(cardOrAcctNo, acctName, sAcctNo, sAccNoSeq, sBussType, sCcy, certNo, depositNo);
				if(accountASValuePool != null){
					String date = accountASValuePool.getString("ACCT_OPEN_DATE");
					String draw_type = accountASValuePool.getString("DRAW_TYPE");
					String strAcctStatus =  accountASValuePool.getString("ACCT_STATUS");
					if("41".equals(strAcctStatus)){
						ASValuePool sqlPool = new ASValuePool();
						sqlPool.setAttribute("ACCT_OPEN_DATE", getAmarDate(date));
						sqlPool.setAttribute("MATURITY_DATE", getAmarDate(mature_date));
						sqlPool.setAttribute("DRAW_TYPE", draw_type);// 支取方式
						sqlPool.setAttribute("CCY", sCcy);
						sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
						sqlPool.setAttribute("ACCT_NO_SEQ", sAccNoSeq);
						sqlPool.setAttribute("BUSS_KIND", sBussType);
						resultarraylist.add(sqlPool);
						}
					}
				}
			}
		}	
	} else {
		// 交易失败则结束查询
		success = true;
	}
		// 递增定位标志到下次的起始位置
		iStartLocation++;
		if ("Y".equals(end_flag)) {
			success = true;
		}
		} catch (Exception e) {
			success = true;
			e.printStackTrace();
			throw e;
		}
	}
	// sReturnMsg is not written in this method; queryDepositMatched sets it from the list size.
	return resultarraylist;
}
	/**
	 * 根据账号和存单序号查询存单状态信息
	 * @param acctName
	 * @param sAccountNo 账号
	 * @param sSerialNo 存单序号
	 * @param certNo 证件类型
	 * @param depositNo 证件号码
	 * @return 开户日期、支取方式和账户状态
	 */
	private ASValuePool queryAccStatusForDeposit(String cardOrAcctNo,String acctName,String sAccountNo,String sSerialNo,String sAccountType,String sCcy,String certNo,String depositNo)throws Exception{
		// Always returns a non-null pool. It is empty on a non-S reply, a certificate mismatch or
		// an empty ACCT_ARRAY. It holds open date, draw type and 41 for the first property entry
		// with status 41 under the wanted serial, and otherwise the last values read.
		String strdepositno = "";
		String strAcctStatus = "";
		String strOpenAcctDate = "";
		String sGlobalId = "";
		ASValuePool accountStatusPool = new ASValuePool();
		// 获取账户账户信息
		String checkType = StringTools.getSqlca().getString("SELECT getcodefortrade('CertType',ItemNo,'ESB') as CertType from code_library where CodeNo = 'CertType' and  ItemNo = '"+(certNo == null ? null : certNo.replace("'", "''"))+"'");
		CompositeData accountStatusResponse = new FCRESBInstance().queryAccountStatus(sAccountNo, sCcy, sSerialNo, "", cardOrAcctNo,acctName);
		String fcrReturnStatus = (String) FCRESBInstance.getValue(accountStatusResponse, "RET_STATUS");
		if("S".equals(fcrReturnStatus)){
			sGlobalId = (String) FCRESBInstance.getValue(accountStatusResponse, "GLOBAL_ID");	
			String sDraw_type = (String) FCRESBInstance.getValue(accountStatusResponse, "DRAW_TYPE");	
			String sGlobalType = (String) FCRESBInstance.getValue(accountStatusResponse, "GLOBAL_TYPE");
			// Both must match: GLOBAL_TYPE against the looked-up code, and GLOBAL_ID against the
			// depositNo argument.
			if(!checkType.equals(sGlobalType)||!depositNo.equals(sGlobalId)){
				return accountStatusPool;
			}
			Array accountList = accountStatusResponse.getStruct("BODY").getArray("ACCT_ARRAY");
			if (accountList != null && accountList.size() != 0) {
				// 从accountList中循环搜索存单序号一致的存单
				for (int i = 0; i < accountList.size(); i++) {
					CompositeData accountObjectTmp = accountList.getStruct(i);
					strdepositno = (String) FCRESBInstance.getValue(accountObjectTmp, "DEPOSIT_SERIAL_NO");
					// Entries with another serial, or with no serial, are skipped.
					if(strdepositno!= null&& sSerialNo.equals(strdepositno)){
						strOpenAcctDate = (String)FCRESBInstance.getValue(accountObjectTmp, "ACCT_OPEN_DATE");	
						Array acctStatusList = accountObjectTmp.getArray("ACCT_PROPERTY_ARRAY");
						if (acctStatusList != null && acctStatusList.size() != 0) {
						for (int j = 0; j < acctStatusList.size(); j++) {
							CompositeData acctObjectTmp = acctStatusList.getStruct(j);
							strAcctStatus  = (String) FCRESBInstance.getValue(acctObjectTmp, "ACCT_STATUS");
							if("41".equals(strAcctStatus)){
								// 找到存单序号一致，账户状态正常的则跳出循环
								accountStatusPool.setAttribute("ACCT_OPEN_DATE", strOpenAcctDate);
								accountStatusPool.setAttribute("DRAW_TYPE", sDraw_type);
								accountStatusPool.setAttribute("ACCT_STATUS", strAcctStatus);
								return accountStatusPool;
							}
						}
						}
					}
				}
				// Reached only when no entry had 41. ACCT_STATUS here is the last status read
				// under a matching serial, or empty when no serial matched, so callers drop such
				// records.
				accountStatusPool.setAttribute("ACCT_OPEN_DATE", strOpenAcctDate);
				accountStatusPool.setAttribute("DRAW_TYPE", sDraw_type);
				accountStatusPool.setAttribute("ACCT_STATUS", strAcctStatus);
				return accountStatusPool;
			}
		}
		return accountStatusPool;
	}
	/**
	 * 将accountNo 相同但账号不同的存单进行过滤
	 * 
	 * @param comp
	 *            存单信息报文对象
	 * @param accountNo
	 *            查询账号
	 * @return ArrayList<ASValuePool> 返回打印易对象
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositByAccount(CompositeData comp,
			String accountNo, String cardNo,String cardOrAcctNo) throws Exception {
		// Works on a reply that has already been fetched. Filters ACCT_ARRAY by exact ACCT_NO and
		// deposit BUSS_KIND, gets maturity and status through querySubInfo, and keeps records that
		// pass normalStatus.
		Array depositList = (Array) ESBInstance.getValue(comp, "ACCT_ARRAY");
		ArrayList<ASValuePool> arraylist = new ArrayList<ASValuePool>();
		for (int i = 0; depositList != null && i < depositList.size(); i++) {
			CompositeData accountObjectTmp = depositList.getStruct(i);
			String acct_no = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_NO")).trim();
			String buss_kind = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "BUSS_KIND")).trim();
			if (accountNo.equals(acct_no) && isDeposit(buss_kind)) {
				String date = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_OPEN_DATE"));
				String draw_type = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "DRAW_TYPE"));
				String sCcy = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "CCY"));
				String sAccNoSeq = DataConvert.toString((String) ESBInstance.getValue(accountObjectTmp, "ACCT_NO_SEQ")).trim();
				double sActuralBal = 0.0;
				// The balance is ACTUAL_BAL as sent, or 0.0 when absent; no frozen amount is
				// subtracted here.
				if (ESBInstance.getValue(accountObjectTmp, "ACTUAL_BAL") != null) {
					sActuralBal = (Double) ESBInstance.getValue(accountObjectTmp,"ACTUAL_BAL");
				}
				String opendate = getAmarDate(date);
				ASValuePool asvp = null;
				asvp = querySubInfo(cardNo,cardOrAcctNo, acct_no, sAccNoSeq, buss_kind,sCcy);
				// querySubInfo returns null on a failed or empty reply, and a null result skips
				// the record.
				if(asvp != null){
				String MaturityDate = asvp.getString("MATURITY_DATE");
				String status = asvp.getString("ACCT_STATUS");
				if(normalStatus(status))
				{
					ASValuePool sqlPool = new ASValuePool();
					sqlPool.setAttribute("ACCT_OPEN_DATE", opendate);
					sqlPool.setAttribute("MATURITY_DATE", MaturityDate);
					sqlPool.setAttribute("DRAW_TYPE", draw_type);// 支取方式
					sqlPool.setAttribute("CCY", sCcy);
					sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
					sqlPool.setAttribute("ACCT_NO_SEQ", sAccNoSeq);
					sqlPool.setAttribute("BUSS_KIND", buss_kind);
					arraylist.add(sqlPool);
					}					
				}
				}																									
			}
			return arraylist;
		}
	/**
	 * 根据卡号查询存单
	 * @param comp 存单信息报文对象
	 * @param cardNo 卡号
	 * @return
	 * @throws NumberFormatException
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> queryDepositByCard(CompositeData comp,
			String cardNo,String beginDate ,String cardOrAcctNo) throws NumberFormatException, Exception {
		ArrayList<ASValuePool> arraylist = new ArrayList<ASValuePool>();
		boolean flag = false;
		Array depositList = (Array) ESBInstance.getValue(comp, "ACCT_ARRAY");
		for (int i = 0; depositList != null && i < depositList.size(); i++) {
			CompositeData depositComp = depositList.getStruct(i);
			String buss_kind = DataConvert.toString((String) ESBInstance.getValue(depositComp, "BUSS_KIND")).trim();
			// 判断有无卡号
			Array cardNoList = (Array) ESBInstance.getValue(depositComp,"RELATE_CARD_ARRAY");
			// The inner loop runs only for deposit kinds that have a non-empty RELATE_CARD_ARRAY.
			for (int j = 0; cardNoList != null && j < cardNoList.size() && isDeposit(buss_kind); j++) {
				String sCardNo = DataConvert.toString((String) ESBInstance.getValue(depositComp, "RELATE_CARD_NO")).trim();
				if (cardNo.equals(sCardNo)) {
					flag = true;
					break;
				}
			}
			if(flag){
				String date = DataConvert.toString((String) ESBInstance.getValue(depositComp, "ACCT_OPEN_DATE"));
				String draw_type = DataConvert.toString((String) ESBInstance.getValue(depositComp, "DRAW_TYPE"));
				String sCcy = DataConvert.toString((String) ESBInstance.getValue(depositComp, "CCY"));
				String sAccNoSeq = DataConvert.toString((String) ESBInstance.getValue(depositComp, "ACCT_NO_SEQ")).trim();
				double sActuralBal = 0.0;
				if (ESBInstance.getValue(depositComp, "ACTUAL_BAL") != null) {
					sActuralBal = (Double) ESBInstance.getValue(depositComp,"ACTUAL_BAL");
				}
				String opendate = getAmarDate(date);
				ASValuePool asvp = null;
				// Maturity and status come from querySubInfo; the record is added only when
				// normalStatus accepts the status.
				asvp = querySubInfo(beginDate,cardOrAcctNo, cardNo, sAccNoSeq, buss_kind,sCcy);
				if(asvp != null){
				String MaturityDate =asvp.getString("MATURITY_DATE");
				String Status = asvp.getString("ACCT_STATUS");
				if(normalStatus(Status)){
					ASValuePool sqlPool = new ASValuePool();
					sqlPool.setAttribute("ACCT_OPEN_DATE", opendate);
					sqlPool.setAttribute("MATURITY_DATE", MaturityDate);
					sqlPool.setAttribute("DRAW_TYPE", draw_type);// 支取方式
					sqlPool.setAttribute("CCY", sCcy);
					sqlPool.setAttribute("ACTUAL_BAL", String.valueOf(sActuralBal));
					sqlPool.setAttribute("ACCT_NO_SEQ", sAccNoSeq);
					sqlPool.setAttribute("BUSS_KIND", buss_kind);
					arraylist.add(sqlPool);
					flag = false;
				}
				}
			}
		}
			return arraylist;
	}
	/**
	 * 查询存单的到期日和账户状态
	 * @param sAccountNo 卡号或账号
	 * @param sSerialNo 存单序号
	 * @return 到期日和账户状态,查询失败或无记录时返回null
	 */
	private ASValuePool querySubInfo(String cardOrAcctNo,String cardNo,String sAccountNo,String sSerialNo,String sAccountType,String sCcy)throws Exception{
		String acct_status = "";
		String maturity_date = "";
		ASValuePool accountStatusPool = null;
		CompositeData compositeData = null;
		// Chooses the back end from the AS400 ESB flag: 0 uses ESBInstance, and any other value
		// uses FCRESBInstance.
		if("0".equals(OCIConfig.getAS400EsbFlag())){
			// On the ESB branch, a card number goes in the card position of the request and an
			// account number in the account position.
			if("CardNo".equals(OCIConfig.CheckCardAccNo(sAccountNo))){
				compositeData = new ESBInstance().queryAccountBalance(cardOrAcctNo, cardNo, "", sAccountNo, sCcy, sAccountType,sSerialNo);			
				}else{
				compositeData = new ESBInstance().queryAccountBalance(cardOrAcctNo, cardNo, sAccountNo, "", sCcy, sAccountType,sSerialNo);	
				}
			// 系统返回处理信息
				String sESBReturnStatus = DataConvert.toString((String) ESBInstance.getValue(compositeData, "RET_STATUS"));
				if ("S".equals(sESBReturnStatus)) {
			Array tranListArray = (Array) ESBInstance.getValue(compositeData,"TRAN_LIST_ARRAY");
			// 只取第一条交易记录
			for (int j = 0; j < tranListArray.size(); j++) {
				accountStatusPool = new ASValuePool();
				// 获取有效的的交易记录
				CompositeData compositeDataBody = tranListArray.getStruct(j);
				CompositeData bodyResponse = compositeDataBody
						.getStruct("BODY");
				maturity_date = (String) ESBInstance.getValue(bodyResponse,
						"MATURE_DATE");
				acct_status = (String) ESBInstance.getValue(bodyResponse,
						"ACCT_STATUS");
				accountStatusPool.setAttribute("MATURITY_DATE", getAmarDate(maturity_date));
				accountStatusPool.setAttribute("ACCT_STATUS", acct_status);
				break;
			}
		}
		}else{
			// The FCR branch reads the same MATURE_DATE and ACCT_STATUS fields, and a non-S reply
			// likewise returns null.
			compositeData = new FCRESBInstance().queryAccountBalance(sAccountNo, sCcy, "", sSerialNo, "", "", "", cardOrAcctNo, "");
			// 系统返回处理信息
			String sESBReturnStatus = (String) ESBInstance.getValue(compositeData, "RET_STATUS");
			String sESBReturnMsg = (String) ESBInstance.getValue(compositeData, "RET_MSG");
			if ("S".equals(sESBReturnStatus)) {
				Array tranListArray = (Array) ESBInstance.getValue(compositeData,"TRAN_LIST_ARRAY");
				// 只取第一条交易记录
				for (int j = 0; j < tranListArray.size(); j++) {
					accountStatusPool = new ASValuePool();
					// 获取有效的的交易记录
					CompositeData compositeDataBody = tranListArray.getStruct(j);
					CompositeData bodyResponse = compositeDataBody.getStruct("BODY");
					maturity_date = (String) ESBInstance.getValue(bodyResponse, "MATURE_DATE");
					acct_status = (String) ESBInstance.getValue(bodyResponse, "ACCT_STATUS");
					System.out.println("acct_status = "+acct_status);
					accountStatusPool.setAttribute("MATURITY_DATE", getAmarDate(maturity_date));
					accountStatusPool.setAttribute("ACCT_STATUS", acct_status);
					break;
				}
			}
		}
		return accountStatusPool;
	}
	/**
	 * 将yyyyMMdd格式的日期转换为yyyy/MM/dd格式,长度为10的日期原样返回,其他返回空字符串
	 */
	private String getAmarDate(String sdate) {
		// Handles three cases by length. Eight characters are split at positions 4 and 6 with
		// slashes inserted, ten characters are kept as they are, and any other length, including
		// empty, gives an empty string. The input must not be null.
		String amarDate = "";
		if (sdate.length() == 8) {
			amarDate = sdate.substring(0, 4) + "/" + sdate.substring(4, 6)
					+ "/" + sdate.substring(6, 8);
		} else if (sdate.length() == 10) {
			amarDate = sdate;
		} 
		return amarDate;
	}

	/**
	 * 根据期限或到期日计算到期日
	 * 
	 * @param term
	 *            首位1为年、2为月、3为日,其后为期限数
	 * @return String 到期日
	 * @throws Exception
	 */
	private String getReturnMaturityDate(String opendate, String term,
			String matureDate) throws NumberFormatException, Exception {
		// With an empty matureDate, the first digit of term picks the unit (1 years, 2 months, 3
		// days) and the rest is the count. For example, term 206 adds 6 months to opendate via
		// DateTools.getRelativeDate. Any other first digit gives an empty result.
		String returnMaturityDate = "";
		if (matureDate.equals("")) {
			if (term.indexOf("1") == 0) {
				returnMaturityDate = DateTools.getRelativeDate(opendate, "Y",
						Integer.parseInt(term.substring(1)));
			} else if (term.indexOf("2") == 0) {
				returnMaturityDate = DateTools.getRelativeDate(opendate, "M",
						Integer.parseInt(term.substring(1)));
			} else if (term.indexOf("3") == 0) {
				returnMaturityDate = DateTools.getRelativeDate(opendate, "D",
						Integer.parseInt(term.substring(1)));
			}
		} else {
			// A non-empty matureDate is reformatted from its first 8 characters, so it must be at
			// least that long.
			returnMaturityDate = matureDate.substring(0, 4) + "/"
					+ matureDate.substring(4, 6) + "/"
					+ matureDate.substring(6, 8);
		}
		return returnMaturityDate;
	}


	/**
	 * 判断状态是否正常
	 * */
	private boolean normalStatus(String status) {
		// Scans the trimmed string for '1'. A 1 at zero-based index 4 to 7, or at index 16 and
		// beyond, is tolerated; any other 1 makes the status abnormal. For example, 0000100000 is
		// normal and 0100000000 is not.
		boolean isNromal = true;
		String status1 = "";
		status1 = status.trim();
		if (status1.contains("1")) {
			for (int i = 0; i < status1.length(); i++) {
				// 第5至8位及第17位以后为1时不影响状态正常
				if ("1".equals(status1.substring(i, i + 1))) {
					if (i >= 4 && i <= 7 || i >= 16) {
						continue;
					} else {
						isNromal = false;
						break;
					}
				}
			}
		}
		return isNromal;
	}
	// 判断存单种类是否为整存整取、存本取息、定活通
	private boolean isDeposit(String sBussType){
		// Trims, then looks for '@'+type+'@'. Labels sit between '@' marks too, so a label text
		// also matches.
		sBussType=sBussType.trim();
		if(matchedBussKind.contains("@"+sBussType+"@")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the status@message text from the most recent query on this instance; it is empty
	 * before any query.
	 */
	public String getSReturnMsg() {
		return sReturnMsg;
	}
}
