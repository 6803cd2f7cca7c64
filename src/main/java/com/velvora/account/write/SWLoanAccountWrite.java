/*
 * Posts a loan disbursement to the core banking interfaces and undoes its side effects when
 * posting fails. SWloanAccountWrite drives the flow: it sets the booking date, gathers contract
 * facts, opens margin or trust accounts, marks the borrower's card account, computes stamp tax,
 * files archives and freezes pledged deposits. It then picks a transaction type from the
 * disbursement sub-type and either books entries or runs the discount or acceptance call directly.
 * The field message carries an "S@" or "F@" result between the helper methods, and later steps
 * check its prefix. The card-mark flags set by checkAccountByNew are read again by
 * cancelAccountCtrlFlag, so both calls must run on the same instance.
 */
package com.velvora.account.write;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.write.execute.SWCalculateStampTax;
import com.velvora.app.creditline.CreditSingleObject;
import com.velvora.app.lending.bizlets.DealArchives;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWProcess;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 收单贷款业务记账及贷款划消处理
 *
 */
public class SWLoanAccountWrite {
	
	/**
	 * Starts as success. Helpers replace it with "F@reason", and every gate in the main method
	 * tests only startsWith("S"), so the first character decides whether later steps run. Its
	 * final value is what SWloanAccountWrite returns.
	 */
	private String message = "S@交易成功";     //返回信息
	/**
	 * Holds the business date read from SystemConfig. CheckBatchTaskControlDate may move it
	 * forward one day, and the moved value is then used as the put-out date, the flag dates, the
	 * maturity base and the rate-table date filter.
	 */
	private String deductDate = "";				//扣款日期
	/**
	 * Assigned from DBTransSerialNo just before entry booking. Check262 uses it to look up the
	 * entry rows written under this number.
	 */
	private String transSerialNo = "";         //交易流水号
	/**
	 * Public and set by the caller before SWloanAccountWrite runs. It is copied into each
	 * SWProcess and FCRESBInstance created here, so all interface calls for one business carry the
	 * same sequence number.
	 */
	public String BIZ_SEQ_NO    = "";
	/**
	 * Number of guaranties of type '030010' linked to the contract. A value above zero, together
	 * with iCount == 0, triggers the deposit freeze.
	 */
	private int iCDNum = 0;                    //关联存单担保数
	/**
	 * Number of put-outs of the same contract with PutOutStatus '1'. Zero means the contract has
	 * not been disbursed yet.
	 */
	private int iCount = 0;                   //放款笔数
	/**
	 * FormerSerialNo of the contract when its OccurType is 020 or 030. When it is not empty, the
	 * JXHJFK transaction types are chosen and SDB card marking is skipped.
	 */
	private String relaContract = "";         //原合同编号
	
	
	/**
	 * Set when any account property already has status 52. In that case checkAccountByNew does not
	 * add the 52 mark and cancelAccountCtrlFlag does not remove it, so a mark that existed before
	 * this call survives a failed disbursement.
	 */
	boolean IsCtrlStatus = false;            //账户是否已有新核心转入待放款(52)标记
	/**
	 * True when SET_CREDIT_FLAG already held a row for the card. On release, cancelAccountCtrlFlag
	 * then resets that row instead of deleting it.
	 */
	boolean IslocalCtrlStatus = false;       //本地标记表中是否已有该账户记录
	/**
	 * Set only when earlier transfers recorded in putout_account already cover the business sum.
	 */
	boolean TransferAmtToCardFlag = false;   //已转账金额是否足额
	/**
	 * Becomes true after the card amount flag is set, or when earlier transfers already cover the
	 * sum. On failure the non-SDB release runs only when it is true.
	 */
	private boolean IsCardStatus = false;    //是否已做卡交易标记
	/**
	 *  收单贷款业务自动记账及划消
	 * 
	 * 		根据出账形式选择交易类型：
	 * 			3110、3120、3130：记账
	 * 			3140：贴现处理
	 * 			3150：冻结保证金后承兑处理
	 * 			3160、3170：费用已结清时直接处理，否则记账
	 * 		有原合同时按原合同还款交易类型记账
	 * 			
	 * @param serialNo 出账流水号
	 * @param trans
	 * @throws Exception
	 */
	public String SWloanAccountWrite(String serialNo, Transaction trans)throws Exception {
		//取得交易系统日期
		deductDate = SystemConfig.getBusinessDate(trans.conn);
		//加载出账对象
		BusinessPutOut putOut = BusinessPutOut.createBusinessPutOut(serialNo, trans.conn);

		//根据日切标志设置出账日期
		CheckBatchTaskControlDate(putOut,deductDate,trans);

		// Stays empty when no branch below matches, for example for 3140 and 3150, which skip
		// entry booking.
		String transType = ""; 
		// The same process object serves the deposit freeze and unfreeze, discount, acceptance and
		// trust-account calls, and each carries BIZ_SEQ_NO.
		SWProcess process = new SWProcess();
		process.BIZ_SEQ_NO = BIZ_SEQ_NO;
		
		// A null sub-type throws before any interface call is made. Only the in-memory put-out
		// date has been set at this point.
		if(putOut.getBusinessSubType() == null)
			throw new Exception("F@出账形式为空");
		
		//统计合同关联存单数和放款笔数
		CheckDeposit(putOut, trans);
		
		//获取合同关联的原合同编号
		CheckJXHJ(putOut, trans);
		
		//开立保证金账户
		calcBailAccount(putOut, trans);

		// For 3120 the trust account is checked or opened and committed at once. The account
		// number written to Ind_Info or Ent_Info therefore survives a later rollback of the
		// booking.
		if(putOut.getBusinessSubType().startsWith("3120")){
			openTrustBankNo(putOut, trans, process);
			trans.conn.commit();
		}
		
		// Card marking applies only to customer types 03 and 04 with a card ID of at least 16
		// characters. The release block near the end repeats this test, so release mirrors
		// marking.
		if(putOut.getPutOutCardID().length() >= 16 && ("03".equals(putOut.getCustomerType()) || "04".equals(putOut.getCustomerType()))){
			//SDB 卡账户检查并做贷款标记
			if ("SDB".equals(putOut.getBankFlag())){
				// The SDB path keeps no instance flags. On failure its release runs whether or not
				// a mark was made here.
				checkSDBAcctAndChain(trans, putOut);
			}else{
				//检查卡账户状态并做贷款标记
				checkAccountByNew(trans,putOut.getPutOutCardID(),"贷款账户",putOut.getCurrency(),putOut);
			}
		}
		
		// From here on SQL stays uncommitted until an explicit commit, so the rollbacks on booking
		// failure undo stamp-tax, archive and entry writes. Helpers called earlier commit their
		// own work.
		trans.conn.setAutoCommit(false);
		//计算印花税金额
		putOut.setStampTax(new SWCalculateStampTax().CalcStampTax(putOut, trans));
		
		//处理档案归档
		dealArchives(putOut, trans);
		
		// Holds the RET_STATUS of this call's deposit freeze. Only "S" later triggers an unfreeze.
		String ifreeze = "";
		//关联存单且尚未放款时冻结存单
		if(message.startsWith("S") && iCDNum > 0 && iCount == 0)
		{
			// Freezes all deposits of the contract with operation "01". The unfreeze on failure
			// uses "02" with the same contract.
			CompositeData OutSA = process.allFreezeDeposit(putOut.getContractSerialNo(),
					"01", OCIConfig.getUserID(), OCIConfig.getBranchID(),putOut.getBankFlag());
			ifreeze = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			String msgs = (String)ESBInstance.getValue(OutSA, "RET_MSG");

			// A missing status becomes "F", so message always gets a prefix. For example, RET_MSG
			// "x" with no status yields "F@x", and every later gated step is skipped.
			if(ifreeze == null) ifreeze = "F";
			
			message =  ifreeze +"@"+msgs;
		}
		
		// A former contract takes precedence over the sub-type. For example, a 3110 put-out with a
		// former contract books as JXHJFK, or as SDBJXHJFK under SDB.
		if(!"".equals(relaContract) ){
			if("SDB".equals(putOut.getBankFlag()))
				transType = "SDBJXHJFK";
			else
				transType = "JXHJFK";
		}
		//根据借据出账形式判断交易类型
		else if(putOut.getBusinessSubType().startsWith("3110")) {
			
			 // The SDB bank flag selects the SDB-specific type name; every other flag uses the
			 // default name.
			 if("SDB".equals(putOut.getBankFlag()))
				 transType = "SFXYDYBFK";
			 else
				 transType = "SWYBFK";        
		}
		else if(putOut.getBusinessSubType().startsWith("3120")) {
			// 3120 uses one type whatever the bank flag.
			transType = "WTFK";
		}
		else if(putOut.getBusinessSubType().startsWith("3130")) {
			 if("SDB".equals(putOut.getBankFlag()))
				 transType = "SWBWDKSDB";
			 else
				 transType = "SWBWDK";        
		}

		//3160、3170：费用已结清时直接处理，无需记账
		else if( message.startsWith("S") && ( putOut.getBusinessSubType().startsWith("3160") ||
			    putOut.getBusinessSubType().startsWith("3170") )) {
			
			 // Unlike 3110 to 3130, this branch is entered only while message is still a success.
			 if("SDB".equals(putOut.getBankFlag()))
				 transType = "SWBWFKSDB";
			 else
				 transType = "SWBWFK";        
			
			// Sums the remaining fee balances of the put-out. Zero or less means the fees are
			// settled.
			double dBalance = 0.0;
			dBalance = calcFeeBalance(putOut, trans);
			
			//判断是否需要记账
			if(dBalance <= 0) {
				// When the fees are settled, only the transaction scheduler runs and the method
				// returns here. The booking, the failure cleanup and the credit balance
				// recalculation are all skipped.
				writeOffLoan(putOut, transType, trans);
				return message;
			}
		}
		else if(message.startsWith("S") && putOut.getBusinessSubType().startsWith("3140")) {
			
			// Discount call with "DC". The acceptance call below uses "BC" with the same argument
			// layout.
			CompositeData OutSA = process.pasteCashInstruction(putOut.getSerialNo(),"DC",putOut.getBusinessSum(),
					putOut.getCurrency(),String.valueOf(1),putOut.getDeDuctAccNo(),putOut.getOperateOrgID(),putOut.getOperateUserID());
			String ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			
			String amsg1 = DataConvert.toString((String)ESBInstance.getValue(OutSA, "RET_MSG"));
			// 成功，更新出账状态及合同到期日
			if("S".equals(ioffset)){
				// On success the put-out gets status '7', the booking date and a maturity derived
				// from the term flag and term. The contract's ActualPutOutSum grows by the
				// business sum, with nvl so a null total starts at 0; for example, null + 50000
				// gives 50000.
				trans.executeSQL("update Business_Putout Set PutOutStatus='7',Putoutdate='"+StringEscapeUtils.escapeSql(deductDate)+"',"+
						" MaturityDate='"+StringEscapeUtils.escapeSql(DateTools.getMaturityDate(deductDate, 
								putOut.getLoanTermFlag(),putOut.getLoanTerm()))+"' "+
						" Where SerialNo = '"+StringEscapeUtils.escapeSql(putOut.getSerialNo())+"'" );
				//更新合同表实际放款金额和放款日期
				trans.executeSQL(" update Business_Contract set ActualPutOutSum = nvl(ActualPutOutSum,0) + "+putOut.getBusinessSum()+","+
				" PutOutDate = '"+StringEscapeUtils.escapeSql(deductDate)+"', "+
				" MaturityDate = '"+
				StringEscapeUtils.escapeSql(DateTools.getMaturityDate(deductDate,putOut.getLoanTermFlag(),
						putOut.getLoanTerm()))+"' "+
				" where SerialNo = '"+StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' ");
				// This commit also persists the uncommitted stamp-tax and archive writes made
				// since auto-commit was turned off.
				trans.conn.commit();
			}else
				message =  "F@贴现处理接口失败   " + amsg1;
		}else if(message.startsWith("S") && putOut.getBusinessSubType().startsWith("3150")) {
			// Receives "true@text" or "false@text" from freezeBailList.
			String str = "";
			str = freezeBailList(putOut, trans);
			
			// Acceptance runs only after all margin pledges are reported successful.
			if(str.startsWith("true")) {
				CompositeData OutSA = process.acceptanceInstruction(putOut.getSerialNo(),"BC",putOut.getBusinessSum(),
										putOut.getCurrency(),String.valueOf(1),putOut.getDeDuctAccNo(),
										putOut.getOperateOrgID(),putOut.getOperateUserID());
				//承兑处理接口
				String ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
				String amsg1 = DataConvert.toString((String)ESBInstance.getValue(OutSA, "RET_MSG"));
				// 成功，更新出账状态及合同到期日
				if("S".equals(ioffset)){
					// Applies the same status, date and contract-sum updates as the discount
					// branch.
					trans.executeSQL("update Business_Putout Set PutOutStatus='7',Putoutdate='"+StringEscapeUtils.escapeSql(deductDate)+"',"+
							" MaturityDate='"+StringEscapeUtils.escapeSql(DateTools.getMaturityDate(deductDate, 
									putOut.getLoanTermFlag(),putOut.getLoanTerm()))+"' "+
							" Where SerialNo = '"+StringEscapeUtils.escapeSql(putOut.getSerialNo())+"'" );
					//更新合同表实际放款金额和放款日期
					trans.executeSQL(" update Business_Contract set ActualPutOutSum = nvl(ActualPutOutSum,0) + "+putOut.getBusinessSum()+","+
					" PutOutDate = '"+StringEscapeUtils.escapeSql(deductDate)+"', "+
					" MaturityDate = '"+
					StringEscapeUtils.escapeSql(DateTools.getRelativeDate(deductDate,putOut.getLoanTermFlag(),
							putOut.getLoanTerm())) +"' "+
					" where SerialNo = '"+StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' ");
					trans.conn.commit();
				}else
					message =  "F@承兑处理接口失败  " + amsg1;
				
			}else
				if(str.startsWith("false")) message =  "F@"+str.split("@")[1];
				else	message =  "F@承兑处理接口通信异常！";
		}
				
		// Entry booking runs for every sub-type except 3140 and 3150 while message is a success.
		// This includes 3160 and 3170 when fees remain outstanding.
		if(message.startsWith("S") && 
				!putOut.getBusinessSubType().startsWith("3140") && !putOut.getBusinessSubType().startsWith("3150")){
			
			//取得交易流水号
			transSerialNo = DBTransSerialNo.getTransRelative(
					putOut.getSerialNo(), "BusinessPutOut", transType, deductDate, 
					putOut.getOperateUserID(),putOut.getBankFlag());
			// Stored on the put-out before the scheduler and entry preparation read it.
			putOut.setTransSerialNo(transSerialNo);
			// Prints the serial number to standard output only.
			System.out.println("************************************"+transSerialNo);
			
			//获取协议操作类
			IWriteAccount writeAccount = TransactionScheduale.getIWriteAccount(transType);
			//设置信贷流水号 每笔业务唯一编号
			writeAccount.setSerialno(BIZ_SEQ_NO);
			//获取交易的分录数据
			writeAccount.HandTransScheduler(putOut,trans.conn);
			//准备分录数据
			writeAccount.ReadyEntryData(putOut);

			//判断是否记录了正确的分录信息
			if(!Check262(transSerialNo,putOut.getSerialNo(),trans)){
				// Check262 rejects entries that are not flagged '1' both in and out, unless the
				// entry list holds one of the listed accounts. The failure is rolled back and
				// reported through message, so the deposit unfreeze and the card release below run.
				trans.conn.rollback();
				message = "F@交易失败请重新记账!";
			}else{
			//直接记帐
			CompositeData creditDataInfo = writeAccount.EntryImmediately(transSerialNo,putOut.getOperateOrgID(),putOut.getOperateUserID());

			// Only "S" counts as success. Any other value, including null, goes to the rollback
			// branch.
			String credit_STATUS = (String)ESBInstance.getValue(creditDataInfo, "RET_STATUS");
			String credit_errMSG = "";
			if("S".equals(credit_STATUS)){
				//记录返回的挂账号
				Array fs_enrty_ret = (Array)FCRESBInstance.getValue(creditDataInfo, "TRANSFER_ARRAY");
		    	if(fs_enrty_ret != null){
		    		for (int j = 0; j < fs_enrty_ret.size(); j++){
		    			CompositeData ret = fs_enrty_ret.getStruct(j);
		    			String InSuspendNo = DataConvert
						.toString((String) FCRESBInstance.getValue(ret, "IN_SUSPEND_NO"));
		    			
		    			if(!InSuspendNo.equals("")){
		    				// Updates every TRANS_RELATIVE row of type BusinessPutOut for this
		    				// put-out.
		    				trans.executeSQL("update TRANS_RELATIVE set SUSPENDNO = '"+StringEscapeUtils.escapeSql(InSuspendNo)+"' where objectType = 'BusinessPutOut' and objectno = '" + StringEscapeUtils.escapeSql(putOut.getSerialNo()) + "'" );
		    				break;
		    			}
		    		}
		    	}
			}
	    	
	    	// Resets message to the fixed success text, replacing any earlier success text such as
	    	// the freeze reply.
	    	if("S".equals(credit_STATUS)){
	    		message = "S@交易成功";
	    	}else {
	    		// Undoes the uncommitted writes on this connection made since the last commit.
	    		trans.conn.rollback();
	    		//获取记账返回的错误信息
	    		Array fs_enrty_ret = (Array)FCRESBInstance.getValue(creditDataInfo, "TRANSFER_ARRAY");
	    		if(fs_enrty_ret != null){
	    			// Searches every nested EXTENDED_REPLY_ARRAY for the first non-empty RET_MSG.
	    			// The labeled break leaves both loops at once.
	    			outer:for(int j = 0; j < fs_enrty_ret.size(); j++){
	    				CompositeData ret = fs_enrty_ret.getStruct(j);
	    				
	    				Array extended_reply_array = (Array)FCRESBInstance.getValue(ret, "EXTENDED_REPLY_ARRAY");
	    				
	    				//获取每笔返回信息
	    				if(extended_reply_array != null){
	    					for(int i = 0; i < extended_reply_array.size(); i++){
	    						CompositeData extended_reply = extended_reply_array.getStruct(i);
	    						credit_errMSG = DataConvert.toString((String) FCRESBInstance.getValue(extended_reply, "RET_MSG"));
	    						if(!"".equals(credit_errMSG)) break outer;
	    					}
	    					
	    					
	    				}
	    				
	    			}
	    		}
	    		
	    		
	    		// Falls back first to the top-level RET_MSG, then to a fixed text, so the failure
	    		// message is never just "F@".
	    		if("".equals(credit_errMSG)) credit_errMSG = DataConvert.toString((String) FCRESBInstance.getValue(creditDataInfo, "RET_MSG"));
	    		if("".equals(credit_errMSG)) credit_errMSG = "记账失败";
	    		message = "F@"+credit_errMSG;
	    	}
			}
		}
	    
	    // Unfreezes only deposits this call froze successfully, and only when the final result is
	    // a failure. The unfreeze result is printed and does not change message.
	    if("S".equals(ifreeze) && !message.startsWith("S")){
	    	CompositeData nOutSA = process.allFreezeDeposit(putOut.getContractSerialNo(),
	    			"02", OCIConfig.getUserID(),OCIConfig.getBranchID(),putOut.getBankFlag());
			String outStr = (String)ESBInstance.getValue(nOutSA, "RET_STATUS");
			String outMsg = (String)ESBInstance.getValue(nOutSA, "RET_MSG");
			System.out.println("存单解冻状态："+outStr+"@"+outMsg);
	    }
	    
	    //处理失败时解除卡账户标记
	    if (!message.startsWith("S") && 
	    		putOut.getPutOutCardID().length() >= 16 && ("03".equals(putOut.getCustomerType()) || "04".equals(putOut.getCustomerType()))){
	    	// SDB marks are released unconditionally. Non-SDB marks are released only when
	    	// IsCardStatus shows one was made.
	    	if ("SDB".equals(putOut.getBankFlag())){
	    		unchainSDBLoanRemark(trans, putOut);
	    	}else if (IsCardStatus){
	    		// Returns an empty string or error text, which is only printed, so the returned
	    		// message keeps the original failure.
	    		String cardFlag = cancelAccountCtrlFlag(trans,putOut.getPutOutCardID(),"贷款账户",putOut.getCurrency(),putOut);
	    		System.out.println("标记解除信息："+cardFlag );
	    	}
	    }
	    
	    //重新计算授信额度余额
	    try{
			CreditSingleObject creditObject=new CreditSingleObject();
			creditObject.load(trans.conn, putOut.getContractSerialNo());
			creditObject.calcBalance();
			creditObject.saveSelfData(trans.conn);
	    }catch(Exception ee){
	    	ee.printStackTrace();
	    }
	    return message;
	}
	
	//做记帐前判断是否做了正确的分录
	public boolean Check262(String seq_no,String objectNo,Transaction trans) throws Exception{
		// Defaults to true. For example, when every putout_account row of the put-out has both
		// flags '1', the second query never runs.
		boolean IsRight = true;
		ASResultSet rs = trans.getASResultSet(
				"select * from putout_account pa where pa.relativeserialno ='"+StringEscapeUtils.escapeSql(objectNo)+"' and (AccountInFlag <> '1' or AccountOutFlag <> '1')"
				);
		if(rs.next()){
			//判断分录表中是否有虚假户
			if(!"1".equals(trans.getString("select '1' from entry_array_400 where card_or_acct_no in ('262105193','2620043') and seq_no='"+StringEscapeUtils.escapeSql(seq_no)+"'"))){
				IsRight = false;
			}
		}
		if(rs!=null) rs.close();
		return IsRight;
	}
			
	//计算借据关联费用余额
	public double calcFeeBalance(BusinessPutOut putOut, Transaction trans) throws Exception{
		// One AcctFeeInfo is reused for all fee records. Each SWPutOutApply fee record adds its
		// balance computed against the business sum; with no records the sum is 0 and the caller
		// treats the fees as settled. For example, balances 100 and -100 give 0, which also counts
		// as settled.
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		double dBalance = 0;
		
		ASResultSet rs = trans.getASResultSet(
				"select SerialNo  "+
				" from Acct_Fee_Info  "+
				" where objectNo = '"+StringEscapeUtils.escapeSql(putOut.getSerialNo())+"' "+
				" and objectType = 'SWPutOutApply' ");
		while(rs.next()){
			String feeSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			dBalance += feeInfo.CalFeeBalance(feeSerialNo, putOut.getBusinessSum(),trans.conn);
		}
		rs.close();
		return dBalance;
	}
	
	//查询并质押保证金
	private String freezeBailList(BusinessPutOut putout, Transaction trans) throws Exception{
		// Every margin row linked to the put-out is queried and, where needed, pledged, one by
		// one.
		String sSql = " select BAILACCOUNT,SUBSERIALNO,DEPOSITNO from Bail_info "+
		              " where ObjectType = 'SWPutOutApply' "+
		              " and ObjectNo = '"+StringEscapeUtils.escapeSql(putout.getSerialNo())+"'";
		SWProcess process = new SWProcess();
		CompositeData OutSA = null;
		String sBailAccount = "";
		String cBailID = "";
		// With no margin rows the default success tag is returned and acceptance goes ahead.
		String favtag = "true@保证金冻结交易成功";
		String depositNo = "";
		
		
		ASResultSet rs = trans.getASResultSet(sSql);
		while (rs.next()) {
			OutSA = process.selectMargin(
					DataConvert.toString(rs.getString("BAILACCOUNT")),
					DataConvert.toString(rs.getString("SUBSERIALNO")),
					DataConvert.toString(rs.getString("DEPOSITNO")));
			String flag = DataConvert.toString((String) ESBInstance.getValue(OutSA, "RET_STATUS"));
			String msg = DataConvert.toString((String) ESBInstance.getValue(OutSA, "RET_MSG"));
			if ("S".equals(flag)){
				String acc_status = DataConvert.toString((String) ESBInstance.getValue(OutSA, "STATUS_DESC"));
				// When the fifth character of STATUS_DESC is "0", the status word is set with "S"
				// and "05". Any other character counts as already pledged. A STATUS_DESC shorter
				// than five characters makes substring throw, and the exception reaches the
				// caller.
				if ("0".equals(acc_status.substring(4,5))){
					OutSA = process.setMarginStatusWord(
							DataConvert.toString(rs.getString("BAILACCOUNT")),
							DataConvert.toString(rs.getString("SUBSERIALNO")),
							DataConvert.toString(rs.getString("DEPOSITNO")),"S","05");
					String outStr = DataConvert.toString((String) ESBInstance
							.getValue(OutSA, "RET_STATUS"));
					String outMsg = DataConvert.toString((String) ESBInstance.getValue(
							OutSA, "RET_MSG"));
					if("S".equals(outStr))
						favtag = "true@保证金质押交易成功！";
					else {
						favtag = "false@保证金质押交易失败，" + outMsg;
						// A pledge failure stops the loop. A query failure does not, so the
						// returned tag comes from the last row handled.
						break;
					}
				}else{
					favtag = "true@保证金质押交易成功！";
				}
			}else {
				favtag = "false@保证金冻结交易失败，" + msg;
				
			}
		}
		rs.close();
		return favtag;
	}
	
	//记贷款借据账
	private void writeOffLoan(BusinessPutOut putOut,String transType,Transaction transaction) throws Exception {

		//协议
		IWriteAccount iWriteAccount = TransactionScheduale.getIWriteAccount(transType);
		
		// Only schedules the transaction. No trans serial number is taken and EntryImmediately is
		// not called.
		iWriteAccount.HandTransScheduler(putOut, transaction.conn);
	
	}
	
	//导入合同档案和借据档案
	private void dealArchives(BusinessPutOut putOut, Transaction trans) throws Exception{
		// Put-out types 010 and 020 import contract archives keyed by the contract, types 040 and
		// 050 import loan-balance archives keyed by the put-out, and any other type imports
		// nothing.
		if(putOut.getPutOutType().equals("010") || putOut.getPutOutType().equals("020") )
		{
			Bizlet doBiz = new DealArchives();
			doBiz.setAttribute("ObjectType", "CONTRACT_ARCHIVES");//合同档案
			doBiz.setAttribute("ObjectNo", putOut.getContractSerialNo());
			doBiz.setAttribute("OrgID", putOut.getOperateOrgID());
			doBiz.setAttribute("Type", "01");//导入合同档案

			doBiz.run(trans);
		}
		if(putOut.getPutOutType().equals("040") || putOut.getPutOutType().equals("050") )
		{
			Bizlet doBiz = new DealArchives();
			doBiz.setAttribute("ObjectType", "LOANBALANCE_ARCHIVES");//借据档案
			doBiz.setAttribute("ObjectNo", putOut.getSerialNo());
			doBiz.setAttribute("OrgID", putOut.getOperateOrgID());
			doBiz.setAttribute("Type", "04");//导入借据档案

			doBiz.run(trans);
		}
	}
	
	//统计合同关联存单数和放款笔数
	private void CheckDeposit(BusinessPutOut putOut, Transaction transaction) throws Exception{

		// Counts Guaranty_Info rows of type '030010' among the guaranties related to the contract
		// under SWContractApply.
		ASResultSet rs = transaction.getASResultSet(
			" select count(*) as iNum from Guaranty_Info where GuarantyID in( select GuarantyID from Guaranty_Relative "+ 
				" where ObjectType = 'SWContractApply' and ObjectNo = '"+StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' ) "+
				" and GuarantyType = '030010' ");
					
		if(rs.next()) this.iCDNum = rs.getInt("iNum");
		rs.close();
				
		// Counts only put-outs of this contract already in status '1'.
		rs = transaction.getASResultSet(
				" select count(*) as iCount from Business_PutOut where ContractSerialNo = '"+ StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' "+
				" and PutOutStatus='1' ");
		if(rs.next()) this.iCount = rs.getInt("iCount");
		rs.close();

	}
	
	//获取合同关联的原合同编号
	private void CheckJXHJ(BusinessPutOut putOut, Transaction transaction) throws Exception{
		// Only contracts with OccurType 020 or 030 have a former contract. When no row matches,
		// relaContract keeps its empty value.
		ASResultSet rs = transaction.getASResultSet(
			" select FormerSerialNo from Business_Contract where SerialNo = '"+StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' "+
			" and OccurType in('020','030') ");
					
		
		if(rs.next()) this.relaContract = DataConvert.toString(rs.getString("FormerSerialNo"));
		rs.close();
		
		// Copied onto the put-out even when empty.
		putOut.setRelaContract(relaContract); //关联合同

	}
	
	//检查委托人是否已有可用委托账号，没有则开立
	private void openTrustBankNo(BusinessPutOut putOut, Transaction trans, SWProcess process) throws Exception{

		CompositeData OutSA = null;
		String sSql = "";
		String customerID = "";
		String sBelongType = "";
		String tBankNo = "";
		String trustType="PAB";
		// Set to 1 whenever a new trust account must be opened instead of reusing the stored one.
		int needOpen = 0;
	
		sSql = "select BA.ApplicantID,CI.CustomerName,CI.CustomerType from Business_Applicant BA,Customer_Info CI "
				+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' and BA.Objectno ='"
				+ StringEscapeUtils.escapeSql(putOut.getContractSerialNo())+"' ";
		ASResultSet rs = trans.getASResultSet(sSql);
		if(rs.next() ){
			customerID = DataConvert.toString(rs.getString("ApplicantID"));
			sBelongType = DataConvert.toString(rs.getString("CustomerType"));
		}
		// Closes through the statement after reading only the first applicant row.
		rs.getStatement().close();
		//获取委托户户号
		if("".equals(customerID)){
			throw new Exception("F@未取到委托人客户号，请确认委托人信息！");
		}

		// A CustomerType starting with "05" reads Ent_Info and uses type SDB; anything else reads
		// Ind_Info with type PAB.
		if(!sBelongType.startsWith("05")){
			sSql = "select TrustBankNo from Ind_Info "
					+" where CustomerID = '"+StringEscapeUtils.escapeSql(customerID)+"' and IsUseBankNo = '1' and TrustBankNo is not null";
			tBankNo = DataConvert.toString(trans.getString(sSql));
		}
		else{
			sSql = "select TrustBankNo from Ent_Info "
					+" where CustomerID = '"+StringEscapeUtils.escapeSql(customerID)+"' and IsUseBankNo = '1' and TrustBankNo is not null";
			tBankNo = DataConvert.toString(trans.getString(sSql));
			trustType="SDB";
		}
		
		// No stored usable trust number means one is opened.
		if("".equals(tBankNo)){
			needOpen = 1;
		}
		else
		{
			// Queries the status of the stored trust number in the put-out's currency.
			OutSA = process.queryAccountStatusAndBalance(tBankNo,putOut.getCurrency(),"","",trustType,"STATUS","","","");
			String ioffset = DataConvert.toString((String)FCRESBInstance.getValue(OutSA, "RET_STATUS"));
			
			if(!"S".equals(ioffset)){
				throw new Exception("F@委托人委托户查询失败,请重新记账！");
			}
			//判断系统中是否存在该账号
			Array OArray = null;
			boolean isFreeze = true;
			
			// For SDB, status "C" on the account or card forces opening a new account. A
			// normalStatus reply whose part before "@" is "false" also forces opening. When both
			// statuses are empty the stored account is kept.
			if ("SDB".equals(trustType)){
				isFreeze = true;
				String acct_status = DataConvert.toString((String)ESBInstance.getValue(OutSA, "ACCT_STATUS"));
				String card_status = DataConvert.toString((String)ESBInstance.getValue(OutSA, "CARD_STATUS"));
				String card_schemeno =DataConvert.toString((String)FCRESBInstance.getValue(OutSA, "CARD_STATUS_CODE"));
				
				String acctNormal = ESBTransaction.normalStatus(trans,DataConvert.toString((String)FCRESBInstance.getValue(OutSA, "ACCT_STATUS_CODE")) ,"AcctStatus");
				String cardNormal = ESBTransaction.normalStatus(trans,card_schemeno,"CardStatus");
				
				if("".equals(acct_status) && "".equals(card_status)){
					//账户和卡状态均为空时不处理
				}else {
					if("C".equals(acct_status)) isFreeze = false;
					if("C".equals(card_status)) isFreeze = false;
					if(!isFreeze) needOpen = 1;
					if(acctNormal.contains("@") && isFreeze && acctNormal.split("@")[0].equals("false")) needOpen = 1;
					if(cardNormal.contains("@") && isFreeze && cardNormal.split("@")[0].equals("false")) needOpen = 1;
				}
			} else{
			
				boolean filter = false;
				String sAcctStatusCode = "";
				String sCertStatus = "";//选择证件状态				
				
				// CheckCardAccNo classifies the number as "CardNo", "AccNo" or neither, and
				// neither throws.
				if(!"CardNo".equals(OCIConfig.CheckCardAccNo(tBankNo))){
					if("AccNo".equals(OCIConfig.CheckCardAccNo(tBankNo))){
						OArray = (Array)FCRESBInstance.getValue(OutSA, "ACCT_ARRAY");
						if(OArray == null) throw new Exception("F@系统中查无此账号，请确认账号输入正确！");
							
						// For an account number, the stored account is reusable when any account
						// property has status "41".
						outer:for (int i = 0; i < OArray.size(); i++){
							CompositeData CAcctInfo = OArray.getStruct(i) ;
							
							Array OAcctArray = (Array) FCRESBInstance.getValue(CAcctInfo, "ACCT_PROPERTY_ARRAY");
							
							if(OAcctArray != null){
								for (int OAa = 0;OAa  <OAcctArray.size(); OAa++) {
									CompositeData OACAcctInfo = OAcctArray.getStruct(OAa);
									sAcctStatusCode = DataConvert
											.toString((String) FCRESBInstance
													.getValue(OACAcctInfo,"ACCT_STATUS"));
									
									if("41".equals(sAcctStatusCode)){ 
										filter = true;
										break outer;
									}
								}
							}				
						}
					}else {
						throw new Exception("F@保全户不正确，请输入正确的卡号或者账号！");
					}
				} else {
					// For a card number, both the certificate and the account arrays must be
					// present.
					Array OFromCardArray = (Array)FCRESBInstance.getValue(OutSA, "CERT_ARRAY");
					OArray = (Array)FCRESBInstance.getValue(OutSA, "ACCT_ARRAY");
					
					if(OFromCardArray == null || OArray == null) throw new Exception("F@系统中查无此卡，请确认卡号输入正确！");
					
					// After this loop sAcctStatusCode is "41" if found; otherwise it holds the
					// last status read.
					outer:for(int i = 0; i < OArray.size(); i++){
						CompositeData CAcctInfo = OArray.getStruct(i) ;
						
						Array OAcctArray = (Array) FCRESBInstance.getValue(CAcctInfo, "ACCT_PROPERTY_ARRAY");
						
						if(OAcctArray != null){
							for (int OAa = 0;OAa  <OAcctArray.size(); OAa++) {
								CompositeData OACAcctInfo = OAcctArray.getStruct(OAa);
								sAcctStatusCode = DataConvert
										.toString((String) FCRESBInstance
												.getValue(OACAcctInfo,"ACCT_STATUS"));
								if("41".equals(sAcctStatusCode)) break outer;
							}
						}
					}
				
					// Takes the status of each certificate whose CERT_NO equals the card, stopping
					// at the first with "70".
					for(int i = 0; i < OFromCardArray.size(); i++){
						CompositeData CCertInfo = OFromCardArray.getStruct(i) ;
						
						String scardNo = DataConvert.toString((String)FCRESBInstance.getValue(CCertInfo, "CERT_NO"));
						//取该卡号对应的证件状态
						if(tBankNo.equals(scardNo)){
							sCertStatus = DataConvert.toString((String)FCRESBInstance
									.getValue(CCertInfo, "CERT_STATUS"));
							if("70".equals(sCertStatus)) break;
						}
					}
					
					//账户状态为41且证件状态为70时可用
					if("41".equals(sAcctStatusCode) && "70".equals(sCertStatus)){
						filter = true;
					}
				}
				
				// Only a reusable account is placed on the put-out here; otherwise a new one is
				// opened below.
				if(filter){
					putOut.setTrustBankNo(tBankNo);
				}else{
					needOpen = 1;
				}
			}
		}
		if(needOpen == 1){
			
			// Opens the account under the customer's MFCustomerID from customer_info.
			OutSA = process.oPenDiscretionaryAccount(putOut,trustType,
					DataConvert.toString(trans.getString("select MFCustomerID from customer_info where CustomerID='"+StringEscapeUtils.escapeSql(customerID)+"'")));
			String ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			String acctNo = "";
			
			if("S".equals(ioffset)){
				if("SDB".equals(trustType)){
					acctNo = DataConvert.toString((String)ESBInstance.getValue(OutSA, "ACCT_NO"));
					//更新客户表开立委托账号
					trans.executeSQL("update Ent_Info set ISUSEBANKNO = '1',TRUSTBANKNO = '"+ StringEscapeUtils.escapeSql(acctNo) +"' where CustomerID = '" + StringEscapeUtils.escapeSql(customerID) + "'"  );
					putOut.setTrustBankNo(acctNo);
				}else{
					acctNo = DataConvert.toString((String)ESBInstance.getValue(OutSA, "ACCT_NO"));
					// Keeps the first 13 characters of a returned number longer than 12. For
					// example, a 16-character number is stored as 13 characters, while 12 or fewer
					// throws.
					if(acctNo.length() > 12) acctNo = acctNo.substring(0,13) ;
					else throw new Exception("F@委托户开立失败，请尝试重新记账！");
					//更新客户表开立委托账号
					trans.executeSQL("update Ind_Info set ISUSEBANKNO = '1',TRUSTBANKNO = '"+ StringEscapeUtils.escapeSql(acctNo) +"' where CustomerID = '" + StringEscapeUtils.escapeSql(customerID) + "'"  );						
					putOut.setTrustBankNo(acctNo);
				}
			}else{
				// A non-"S" reply throws, so the caller skips its commit and no number is written
				// back.
				throw new Exception("F@委托户开立失败，请尝试重新记账！");
			}
		}
	
	}
	
	//检查保证金账户是否开立，并开立保证金账户
	private void calcBailAccount(BusinessPutOut putOut, Transaction trans) throws Exception{

		// Only margin rows of the put-out with Status '10' get an account opened.
		String sSql=" select SerialNo from Bail_Info where ObjectType='SWPutOutApply'  "+
		" and ObjectNo = '"+StringEscapeUtils.escapeSql(putOut.getSerialNo())+"' and Status='10'";
		
		ASResultSet rs = trans.getASResultSet(sSql);
		
		while(rs.next()){
			SWProcess process = new SWProcess();
			String bailSerialNo=rs.getString("SerialNo");
			CompositeData OutSA = process.openMarginAccount(trans,putOut.getBankFlag(),bailSerialNo);
			String ioffset = DataConvert.toString((String)ESBInstance.getValue(OutSA, "RET_STATUS"));
			String amsg1 = DataConvert.toString((String)ESBInstance.getValue(OutSA, "RET_MSG"));
			// Only an explicit "F" aborts. Any other status, including an empty one, lets the loop
			// continue.
			if("F".equals(ioffset)){
				throw new Exception("F@保证金开户失败:"+amsg1);
			}
		}
		rs.close();
	}

	/**
	 * 查询SDB卡账户状态，未标记时做贷款标记
	 * @param trans
	 * @param putout
	 * @throws Exception 
	 */
	public void checkSDBAcctAndChain(Transaction trans, BusinessPutOut putout) throws Exception {
		
		FCRESBInstance process = new FCRESBInstance();
		process.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData OutSA = null;
		String acctStatus = "";
		
		// First call, with "2", only queries the card's current state.
		OutSA = process.chainLoanRemarkAndUnchain("2",putout.getPutOutCardID(),"",putout.getCurrency(),"0");
		String ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
		String amsg1 = (String)ESBInstance.getValue(OutSA, "RET_MSG");
		
		if("S".equals(ioffset)){
			acctStatus = (String)ESBInstance.getValue(OutSA, "FLAG");
			String tranType = (String)ESBInstance.getValue(OutSA, "TRAN_TYPE");
		
			// TRAN_TYPE "2" with FLAG "1" stops the disbursement with the text shown.
			if("2".equals(tranType) && "1".equals(acctStatus)){
				message =  "F@账户已经是第三方存管帐号，不能进行贷款.";
				return;
			}else{
				
				//合同没有关联合同
				if( relaContract.equals("")){
					
					
					//先判断是否已经标记
					String sql_txt = "SELECT BP.SETFLAG_DATE FROM BUSINESS_PUTOUT BP WHERE BP.SERIALNO='"+StringEscapeUtils.escapeSql(putout.getSerialNo())+"'";
					// An empty or null SETFLAG_DATE means this put-out has not been marked yet, so
					// a retry after an earlier successful mark skips marking.
					String setFlagDate = trans.getString(sql_txt);
					
					//没有进行过标记，需要标记
					if("".equals(setFlagDate) || setFlagDate == null){
						// Marks with "0" and the business sum. Success needs both RET_STATUS "S"
						// and FLAG "0".
						OutSA = process.chainLoanRemarkAndUnchain("0",putout.getPutOutCardID(),"",putout.getCurrency(),DataConvert.toString(Double.valueOf(putout.getBusinessSum())));
						ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
						amsg1 = (String)ESBInstance.getValue(OutSA, "RET_MSG");
						acctStatus = (String)ESBInstance.getValue(OutSA, "FLAG");
						if("S".equals(ioffset) && "0".equals(acctStatus)){
							// Keeps one SET_CREDIT_FLAG row per account: inserts when none exists,
							// otherwise resets FLAG to '0'.
							String fl = trans.getString("select count(*) from SET_CREDIT_FLAG where Acc_No = '"+StringEscapeUtils.escapeSql(putout.getPutOutCardID())+"' ");
							if("0".equals(fl))
								trans.executeSQL("insert into SET_CREDIT_FLAG(Acc_No,REMARK,FLAG,RETURN_ACC_NO,CURRENCY,TRAN_DATE,PUTOUTNO,CASHLIMIT,BANKFLAG,UPDATEUSER" +
									") values('"+StringEscapeUtils.escapeSql(putout.getPutOutCardID())+"','"+StringEscapeUtils.escapeSql(amsg1)+"','0','','"+StringEscapeUtils.escapeSql(putout.getCurrency())+"','"+StringEscapeUtils.escapeSql(deductDate)
									+"','"+ StringEscapeUtils.escapeSql(putout.getSerialNo())+"','"+ putout.getBusinessSum() +"','SDB','SDBXYD')");
							else
								trans.executeSQL("UPDATE SET_CREDIT_FLAG SET FLAG='0' WHERE ACC_NO= '"+StringEscapeUtils.escapeSql(putout.getPutOutCardID())+"' ");
							
							// Records the flag date and marked sum. The commit that follows
							// persists them at once, separate from any later rollback;
							// unchainSDBLoanRemark clears them.
							trans.executeSQL("UPDATE BUSINESS_PUTOUT SET SETFLAG_DATE='"+deductDate+"',"+
									"AS400SETSUM='"+putout.getBusinessSum()+"' WHERE SERIALNO='"+StringEscapeUtils.escapeSql(putout.getSerialNo())+"'");
							
							trans.conn.commit();
							
						}else {
							message =  "F@标记失败,失败原因:返回标志" + acctStatus + "，返回信息" + amsg1;
							return;
						}
					}
				}//未关联合同
			}
		}else{
			message =  "F@查询帐户状态失败："+amsg1;
			return;
		}
	}
	
	/**** 开户行为新核心_begin ****/
	public void checkAccountByNew(Transaction trans,String accountNo,String accountAttr,String currency,BusinessPutOut creditApply) throws Exception{
		Array arrAcctArray = null;
		String acctProStatusCode ="";
		// "RIG" means a 52 mark already existed, "S" means this call added it, and "F" means
		// failure.
		String  flag = "RIG";
		String iDetail = "";
		double remittanceAmount = 0;	
		FCRESBInstance process = new FCRESBInstance();
		process.BIZ_SEQ_NO = BIZ_SEQ_NO;
		
		//查询账户状态，判断是否已经标记
		CompositeData OutSA = process.queryAccountStatus(accountNo,currency,"","","","");
		String ioffset = DataConvert.toString((String)FCRESBInstance.getValue(OutSA, "RET_STATUS"));
		String amsg1 = DataConvert.toString((String)FCRESBInstance.getValue(OutSA, "RET_MSG"));
		
		if("S".equals(ioffset)){
			arrAcctArray = (Array)FCRESBInstance.getValue(OutSA, "ACCT_ARRAY");
			for (int i = 0; i < arrAcctArray.size(); i++){
				CompositeData CAcctInfo = arrAcctArray.getStruct(i) ;
				
				Array arrAcctproArray = (Array) FCRESBInstance.getValue(CAcctInfo, "ACCT_PROPERTY_ARRAY");
				
				for(int j = 0;j < arrAcctproArray.size(); j++){
					CompositeData CAcctproInfo = arrAcctproArray.getStruct(j) ;						
					 acctProStatusCode =  DataConvert.toString((String) FCRESBInstance.getValue(CAcctproInfo,"ACCT_STATUS"));
					
					//第三方存管账户不能贷款
					if("50".equals(acctProStatusCode)){
						message = "F@账户已经是第三方存管帐号，不能进行贷款.";
						return;
					}
					//已经有转入待放款标记不用进行标记
					if("52".equals(acctProStatusCode)) IsCtrlStatus = true;
				}
			}
			
			//已经有转入待放款标记不用进行标记
			if(!IsCtrlStatus){
				//进行转入待放款标记
				OutSA = process.freezeAndUnfreeze("52","A",creditApply.getPutOutCardID(),"",
						currency,"",creditApply.getOperateOrgID(),OCIConfig.getUserID());
				
				String ordstatus = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
				String OrdMsg = (String)ESBInstance.getValue(OutSA, "RET_MSG");
				if(ordstatus == null){
					flag = "F";
					message = "F@新核心系统标记帐户控制后，获取返回状态值为空";
					return;
				}else{
					flag = ordstatus;
					iDetail = OrdMsg;
				}					
			}
		}else {
			flag = "F";
			message = "F@查询帐户状态失败：" + amsg1;
			return;
		}
		
		// Any mark reply other than S, RIG or F passes both branches and leaves message unchanged.
		if("S".equals(flag) || "RIG".equals(flag)) {
			// When earlier transfers already reach the business sum, no card amount flag is set.
			// For example, transfers of 30000 and 20000 cover a 50000 loan.
			String sumAS400 =  trans.getString("select SUM(sum) from putout_account where RELATIVESERIALNO ='"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"'");//查询之前账号转了多少钱
			if(sumAS400!=null&&DataConvert.toDouble(sumAS400)>=creditApply.getBusinessSum()){
				String fl = trans.getString("select count(*) from SET_CREDIT_FLAG where Acc_No = '"+StringEscapeUtils.escapeSql(accountNo)+"'");
				if("0".equals(fl)){
					trans.executeSQL("insert into SET_CREDIT_FLAG(Acc_No,REMARK,FLAG,RETURN_ACC_NO,CURRENCY,TRAN_DATE)" +
						"values('"+StringEscapeUtils.escapeSql(accountNo)+"','','0','','"+ StringEscapeUtils.escapeSql(currency) +"','"+StringEscapeUtils.escapeSql(deductDate)+"')");
				}else{
					IslocalCtrlStatus = true;
					trans.executeSQL("update SET_CREDIT_FLAG set FLAG='0' where Acc_No='"+StringEscapeUtils.escapeSql(accountNo)+"'");
				}
				
				trans.executeSQL("update business_putout set setflag_date = '"+StringEscapeUtils.escapeSql(deductDate)+"' where SerialNo = '"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"' and setflag_date is null");
				
				trans.conn.commit();
				// IsCardStatus is set so that a later failure still runs cancelAccountCtrlFlag for
				// this account.
				TransferAmtToCardFlag = true;
				//不需要做卡交易标记,直接返回
				IsCardStatus = true;
				return;
			}
			//设置金额，当状态为S或RIG
			String paymentmode ="";//还款方式
			double atmmoney =0.0;//卡交易限额
			String isBooked = "";//是否已有转账记录
			try{
				paymentmode = creditApply.getPaymentmode();
				// An empty payment mode is sent as "0".
				if("".equals(paymentmode))
					paymentmode = "0";
				
				// Throws when no cash rate or cap is configured; the catch below handles it.
				atmmoney = getATMMoney(trans,creditApply);
				
				// For scheme 420 or 415, the code_library attribute1 value replaces the rate-based
				// limit.
				if("420".equals(creditApply.getSchemeno())|| "415".equals(creditApply.getSchemeno())){
					String rate = trans.getString("select attribute1 from code_library where codeno = 'TCTurnAcc' and ItemNo = '"+
							StringEscapeUtils.escapeSql(creditApply.getSchemeno())+"'");
					if(rate!=null){
						atmmoney = Double.parseDouble(rate);
					}
				}
				// Reduced to "0" or "1" to show whether transfer records already exist.
				isBooked = trans.getString("select count(*) from putout_account where RELATIVESERIALNO ='"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"'");
				if(!"0".equals(isBooked)){
					isBooked = "1";
				}
			}catch (Exception e) {
				// A 52 mark added by this call is removed with "D", and message says whether that
				// removal worked. A mark that existed before is left alone.
				if(!IsCtrlStatus){
					// 卡交易标记前异常，解除已做的新核心标记
					OutSA = process.freezeAndUnfreeze("52","D",creditApply.getPutOutCardID(),"",
							currency,"",creditApply.getOperateOrgID(),OCIConfig.getUserID());
					String flag2= (String)ESBInstance.getValue(OutSA, "RET_STATUS");
					String OrdMsg = (String)ESBInstance.getValue(OutSA, "RET_MSG");
					if(!"S".equals(flag2)){
						message = "F@新核心资金监管标记成功,但未打卡交易标记。失败原因:"+e.getMessage()+";" + "新核心标记恢复失败,请查询并修复卡交易失败原因后重新放款。失败原因:" + OrdMsg ;
					}else{
						message = "F@新核心资金监管标记成功,但未打卡交易标记，新核心标记已恢复。失败原因:"+e.getMessage();
					}
					
					return;
				}else{
					message = "F@"+"卡交易标记失败，失败原因:"+e.getMessage();
					return;
				}
			}
			
			// Sets the card amount flag "1" with the business sum, the limit and the booking date
			// in yyyyMMdd form.
			OutSA = process.setCardAmtFlag("1", "", "", creditApply.getPutOutCardID(), DataConvert.toString(Double.valueOf(creditApply.getBusinessSum())),
					creditApply.getSerialNo(), DataConvert.toString(Double.valueOf(atmmoney)) , FormatDate(this.deductDate), creditApply.getSchemeno(), paymentmode, creditApply.getBarcodeno(),isBooked);			
			String ordstatus = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			String OrdMsg = (String)ESBInstance.getValue(OutSA, "RET_MSG");
			
			if("S".equals(ordstatus)){
				String fl3 = trans.getString("select count(*) from SET_CREDIT_FLAG where Acc_No = '"+StringEscapeUtils.escapeSql(accountNo)+"'");
				if("0".equals(fl3)){
					trans.executeSQL("insert into SET_CREDIT_FLAG(Acc_No,REMARK,FLAG,RETURN_ACC_NO,CURRENCY,TRAN_DATE) " +
					"values('"+StringEscapeUtils.escapeSql(accountNo)+"','"+StringEscapeUtils.escapeSql(OrdMsg)+"','0','','"+StringEscapeUtils.escapeSql(currency)+"','"+StringEscapeUtils.escapeSql(deductDate)+"')");
				}else{
					// A pre-existing row is reset and remembered, so release resets it instead of
					// deleting it.
					IslocalCtrlStatus = true;
					trans.executeSQL("update SET_CREDIT_FLAG set FLAG='0' where Acc_No='"+StringEscapeUtils.escapeSql(accountNo)+"'");
				}
				
				//将卡交易的标记日期置为放款日期
				trans.executeSQL("update business_putout set setflag_date = '"+StringEscapeUtils.escapeSql(deductDate)+"',AS400SETSUM='"+atmmoney+"' where SerialNo = '"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"' and setflag_date is null");
				trans.conn.commit();
				IsCardStatus = true;
				
			}else{
				// Handles a card-flag failure the same way as the exception path: removes a 52
				// mark this call added and reports whether removing it worked.
				if(!IsCtrlStatus){
					// 卡交易标记失败，解除已做的新核心标记
					OutSA = process.freezeAndUnfreeze("52","D",creditApply.getPutOutCardID(),"",
							currency,"",creditApply.getOperateOrgID(),OCIConfig.getUserID());
					String flag2= (String)ESBInstance.getValue(OutSA, "RET_STATUS");
					String OrdMsg2 = (String)ESBInstance.getValue(OutSA, "RET_MSG");
					if(!"S".equals(flag2)){
						message = "F@新核心资金监管标记成功,但卡交易标记失败。失败原因:"+OrdMsg+";" + "新核心标记恢复失败,请查询并修复卡交易失败原因后重新放款。失败原因:" + OrdMsg2 ;
					}else{
						message = "F@新核心资金监管标记成功,但卡交易标记失败，新核心标记已恢复。失败原因:"+OrdMsg;
					}
					
					
					return;
				}else{
					message = "F@"+"卡交易标记失败，失败原因:"+OrdMsg;
					return;
				}
			}						
		}else if("F".equals(flag)){
			// Reports the failure with the account attribute passed in and the mark reply text.
			message = flag+"@"+accountAttr+"标记失败,失败原因:"+iDetail;
			return;
		}				
	}
	/**
	 * 根据机构取现比率及上限金额算出卡交易限额
	 * @param trans
	 * @param putOut
	 * @return
	 * @throws Exception
	 */
	public double getATMMoney(Transaction trans,BusinessPutOut putOut) throws Exception{
		// Looks up the rate in three steps: the operating org itself, then level-3 orgs with
		// six-character ids whose BelongOrgID is that org, then org '1'. Each step matches the
		// business type as a substring and requires deductDate to fall between the begin and end
		// dates.
		double atmmoney = 0.0;    //卡交易限额(最终值)
		double remittanceMoney = 0.0;//按比率算出的金额
		
		String orgID = StringEscapeUtils.escapeSql(putOut.getOperateOrgID()); //经办机构
		double itotalMoney = putOut.getBusinessSum(); //总金额
		ASResultSet rs = null;
		String rate = ""; //取现比率
		String btype = StringEscapeUtils.escapeSql(putOut.getBusinessType()); //业务品种
		String maxSum = "";//上限
		rs = trans.getASResultSet("select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid = '"+ orgID+"' "+" and BUSINESSTYPE like '%"+btype+"%'"+
				" and (('"+deductDate+"' between A400.Begindate and A400.Enddate))");
		if(rs.next()){
			rate = rs.getString("Rate");
			maxSum = rs.getString("MAXSUM");
		}
		if(rs!=null) rs.close();
		// 没有取到则取该机构所属的三级机构
		if("".equals(rate)){
			rs = trans
					.getASResultSet("select rate,MAXSUM  from AS400_PUTOUT_RATE A400 where A400.Orgid in (select org_belong.OrgID from org_belong,org_info where org_belong.orgid=org_info.orgid and org_belong.BelongOrgID = '"
							+ orgID
							+ "'"
							+ " and length(org_belong.OrgID) = 6 and org_info.orglevel='3') "
							+" and BUSINESSTYPE like '%"+btype+"%'" 
							+ " and (('"+deductDate+"' between A400.Begindate and A400.Enddate))");

			if(rs.next()){ 
				rate= rs.getString("Rate");
				maxSum = rs.getString("MAXSUM");
			}
			
			if(rs!=null) rs.close();
		}
		// 仍未取到则取总行设置
		if("".equals(rate)){
			rs = trans
					.getASResultSet("select rate,MAXSUM from AS400_PUTOUT_RATE A400 where A400.Orgid  = '1'  and BUSINESSTYPE like '%"+btype+"%'" +
							" and (('"+deductDate+"' between A400.Begindate and A400.Enddate))");
			if(rs.next()){
				rate = rs.getString("Rate");
				maxSum = rs.getString("MAXSUM");
			}
			
			if(rs!=null) rs.close();
		}
		
		rate = DataConvert.toString(rate);
		if("".equals(rate))
			throw new Exception("F@该机构未设置取现比率");
		// A rate without a cap also throws, so both values must be configured.
		if("".equals(maxSum))
			throw new Exception("F@该机构未设置取现上限金额");
		//按照比率算出卡交易金额
			remittanceMoney = itotalMoney * Double.parseDouble(rate) / 100;
			//卡交易限额保留2位小数
			atmmoney = NumberTools.round(remittanceMoney, 2);
			
			if(remittanceMoney>DataConvert.toDouble(maxSum)){
				atmmoney = NumberTools.round(DataConvert.toDouble(maxSum),2);
			}
		
		return atmmoney;
	}
	//日期格式化为yyyyMMdd
	public String FormatDate(String sDate) { 
		 // Parses with the legacy Date(String) constructor, which throws IllegalArgumentException
		 // on text it cannot parse, and formats the result in the default time zone.
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");  
		return simpleDateFormat.format(new Date(sDate)).toString();
	}	
	/**
	 * 解除SDB卡账户贷款标记并更新本地数据
	 * @param trans
	 * @param putout
	 * @throws Exception 
	 */
	public void unchainSDBLoanRemark(Transaction trans, BusinessPutOut putout) throws Exception {	
		FCRESBInstance process = new FCRESBInstance();
		process.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData OutSA = null;
		// Releases the mark with "1" and the business sum. Success needs RET_STATUS "S" and FLAG
		// "1".
		OutSA = process.chainLoanRemarkAndUnchain("1",putout.getPutOutCardID(),"",putout.getCurrency(),DataConvert.toString(Double.valueOf(putout.getBusinessSum())));
		String ioffset = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
		String amsg1 = (String)ESBInstance.getValue(OutSA, "RET_MSG");
		String acctStatus = (String)ESBInstance.getValue(OutSA, "FLAG");
		//标记解除成功后调整本地数据
		if("S".equals(ioffset) && "1".equals(acctStatus)){
			// Clears the put-out's flag date and sum, and marks only FLAG '0' rows as released,
			// with a timestamp.
			trans.executeSQL("UPDATE BUSINESS_PUTOUT SET SETFLAG_DATE='',AS400SETSUM='' WHERE SERIALNO='"+StringEscapeUtils.escapeSql(putout.getSerialNo())+"'");
			trans.executeSQL("UPDATE SET_CREDIT_FLAG SET FLAG='1',REMARK='"+StringEscapeUtils.escapeSql(amsg1)+"',UPDATETIME='"+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date())+
					"',UPDATEUSER='SDBXYD' WHERE ACC_NO='"+StringEscapeUtils.escapeSql(putout.getPutOutCardID())+"' AND FLAG='0' ");
			
		}else{
			// On failure only the remark is updated, with the reply text and flag appended.
			trans.executeSQL("UPDATE SET_CREDIT_FLAG SET REMARK='"+StringEscapeUtils.escapeSql(amsg1)+StringEscapeUtils.escapeSql(acctStatus)+"',UPDATETIME='"+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date())+
					"',UPDATEUSER='SDBXYD' WHERE ACC_NO='"+StringEscapeUtils.escapeSql(putout.getPutOutCardID())+"'");
		}
		
		//提交
		trans.conn.commit();
	}
	/**
	 * 解除卡相关的标记
	 * @param trans
	 * @param accountNo
	 * @param accountAttr
	 * @param currency
	 * @param creditApply
	 * @return
	 * @throws Exception
	 */
	public String cancelAccountCtrlFlag(Transaction trans,String accountNo,String accountAttr,String currency,BusinessPutOut creditApply)throws Exception{
		FCRESBInstance process = new FCRESBInstance();
		process.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData OutSA = null;
		String  flag = "RIG";
		String iDetail = "";
			
		// The 52 mark is removed only when this call added it. If removal fails, the method
		// returns the error text without touching the card flag or the local table.
		if(!IsCtrlStatus){
			OutSA = process.freezeAndUnfreeze("52","D",creditApply.getPutOutCardID(),"",
					currency,"",creditApply.getOperateOrgID(),OCIConfig.getUserID());

			String ordstatus = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			String OrdMsg = (String)ESBInstance.getValue(OutSA, "RET_MSG");
			
			if(!("S".equals(ordstatus) || "RIG".equals(ordstatus))){
				return "取消标记时，新核心贷款标志回解失败！错误信息："+OrdMsg;
			}
		}
		
		//取消卡交易标记
			OutSA = process.setCardAmtFlag("0", "", "", accountNo, "", creditApply.getSerialNo(), "", "", "", "", "","");
			
			String ordstatus = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
			String OrdMsg = (String)ESBInstance.getValue(OutSA, "RET_MSG");
			
			if(!"S".equals(ordstatus)){
				iDetail = "卡交易单笔贷款标记取消失败,失败原因:" + OrdMsg;
				//卡交易标记取消失败，将新核心标记恢复
				if(!IsCtrlStatus){
					OutSA = process.freezeAndUnfreeze("52","A",creditApply.getPutOutCardID(),"",
							currency,"",creditApply.getOperateOrgID(),OCIConfig.getUserID());
					
					String ordstatus2 = (String)ESBInstance.getValue(OutSA, "RET_STATUS");
					String OrdMsg2 = (String)ESBInstance.getValue(OutSA, "RET_MSG");
					if(!"S".equals(ordstatus2)){
						iDetail = "取消标记时，因卡交易失败而重新置上新核心帐户标记失败，失败原因：" + OrdMsg2 ;
					}
				}
			}
			
			
		
		//根据各种状态值处理本地标记表相关记录
		if(!IslocalCtrlStatus){
			trans.executeSQL("delete from  SET_CREDIT_FLAG where Acc_No='" + StringEscapeUtils.escapeSql(creditApply.getPutOutCardID()) + "' and FLAG='0' ");
			//清除借据的标记日期
			trans.executeSQL("update business_putout set setflag_date = '',AS400SETSUM='' where SerialNo = '"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"' and setflag_date is not  null");
			trans.conn.commit();
		}else{
			if(IslocalCtrlStatus){
				if(!IsCtrlStatus)
					//本地标记表中将标记置为已取消
					trans.executeSQL("update SET_CREDIT_FLAG set FLAG='1' where Acc_No='" + StringEscapeUtils.escapeSql(creditApply.getPutOutCardID()) + "'");
				//清除借据的标记日期
				trans.executeSQL("update business_putout set setflag_date = '',AS400SETSUM='' where SerialNo = '"+StringEscapeUtils.escapeSql(creditApply.getSerialNo())+"' and setflag_date is not  null");
				trans.conn.commit();
			}
		}
			
		
		return iDetail;
	}
	
	/**** 开户行为新核心_end ****/
	
	/**
	 * 设置财务日期
	 * @param putOut 放款申请对象
	 * @param bizDate 系统业务日期
	 * @param tran 事务对象
	 * @throws Exception 异常信息
	 */
	public void CheckBatchTaskControlDate(BusinessPutOut putOut,String bizDate,Transaction tran) throws Exception{
		// When PLOAN_SETUP's IsChangeDateFlag is '1', the field deductDate moves forward one day
		// with "D" and 1, so every later step of the disbursement uses the next day. Otherwise the
		// business date is used unchanged.
		if("1".equals(DataConvert.toString(tran.getString("select IsChangeDateFlag from PLOAN_SETUP")))){ 
			//扣款日期
			deductDate = DateTools.getRelativeDate(deductDate, "D", 1);
			//出帐日期
			putOut.setPutOutDate(deductDate);
		}else{
			putOut.setPutOutDate(deductDate);
		}
	}	

}
