/*
 * Wraps calls to the core system over the ESB. Each public transaction method fills a HashMap of
 * request fields, fetches an ESBTransaction by its ASMAIN code from OCIConfig, stamps it with this
 * object's BIZ_SEQ_NO and returns the CompositeData that transferTrade gives back. Simple requests
 * go out in one transferTrade(null, parameters) call. Requests with repeated sections first get a
 * structure from transferTradeReSet, have their array items filled through
 * FCRESBInstance.getValue, and are then sent with transferTrade(input). Teller and branch codes
 * come from getFcrBranUserID, sub-branch IDs are translated with OrgInfoConfig.getMainFrameOrgId,
 * and a margin account opened with status 43 has its freeze numbers written to CREDIT_FREEZE_ACCT.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.ei.FileMD5Tools;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**  
 * 说明：外联核心系统ESB报文实例
 * 
 * */
public class SWESBInstance 
{
	/**
	 * Shared by the sending methods of an instance: each copies the current value onto its
	 * ESBTransaction before sending, so assign it first; it starts as an empty string. Chained
	 * calls, such as the card lookup inside depositTosettleDrawn or selectDepositContent, reuse
	 * the same value for both requests they send.
	 */
	public String BIZ_SEQ_NO = "";
	private final String FCRUSERID = "VIRTU";
	private final String FCRBRANCHID = "9998";
	private final String ICSUSERID = "EB001";
	private final String ICSBRANCHID = "9998";
	
	/**
     * 功能：委托账户开户(个人)
     */
    public CompositeData openPersonalEntrustAcc(String sCustomerID,String sInterTranFlag,String sDrawType,String sSubBranchID,String sBranchID) throws Exception
    {
        HashMap parameters = new HashMap();
        // Every method that sends SUB_BRANCH_ID first runs the caller's sub-branch ID through this
        // lookup; the untranslated ID never goes into the map.
        String sFCRSUBBRANCHID = OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //客户号
        parameters.put("CLIENT_NO",sCustomerID);
        //账务机构编号
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //监管账户标志
        parameters.put("INTER_TRAN_FLAG",sInterTranFlag);
        //收支类型
        parameters.put("DRAW_TYPE",sDrawType);
        //交易密码
        parameters.put("TRAN_PASSWORD","");
        //电子银行优先级
        parameters.put("PRIORITY_LEVEL","");
        //账户名称
        parameters.put("ACCT_NAME","");
        //英文账户名称
        parameters.put("EN_ACCT_NAME","");
        //委托人证件地址
        parameters.put("CONTACTER_ADDRESSS","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        // The transaction is resolved by code on each call. The null first argument means no map
        // of SQL where-clause fragments is supplied, unlike createCustomerECIF and
        // modifiedCustomerECIF, which pass one.
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0300");
		// Assigned before transferTrade so the request built in that call carries the caller's
		// sequence number.
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		// The response goes back to the caller as received; nothing here inspects RET_STATUS, so
		// checking for failure is left to callers.
		CompositeData input = transaction.transferTrade(null,parameters);
		return input;
    }

    /**
     * 功能：委托账户开户(公司)
     */
    public CompositeData openCompanyEntrustAcc(String sClientNo, String sLocalFlag, String sIsTaxAcct,
                                              String sICheckFlag, String sFlag1, String sCCY, String sAnnualCheckDate, String sFlag,
                                              String sDepositTypeName, String sTakeCashFlag, String sInterestFlag,
                                              String sInterTranFlag, String sDrawType, String sSubBranchID, String sBranchID) throws Exception
    {

        // Apart from the caller's arguments, only ACCT_TYPE (fixed to 1) and PERSONAL_FLAG (fixed
        // to C) carry values. Every other optional field is put in as an empty string, so its key
        // is still present in the request map.
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID= OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //客户号
        parameters.put("CLIENT_NO", sClientNo);
        //账务机构编号
        parameters.put("SUB_BRANCH_ID", sFCRSUBBRANCHID);
        //本地异地标志
        parameters.put("LOCAL_FLAG", sLocalFlag);
        //是否开立税务结算户
        parameters.put("IS_TAX_ACCT", sIsTaxAcct);
        //是否需要支票
        parameters.put("CHECK_FLAG", sICheckFlag);
        //是否需要电子银行
        parameters.put("FLAG1", sFlag1);
        //币种
        parameters.put("CCY", sCCY);
        //年检日期
        parameters.put("ANNUAL_CHECK_DATE", sAnnualCheckDate);
        //FLAG
        parameters.put("FLAG", sFlag);
        //存款期限
        parameters.put("DEPOSIT_TYPE_NAME", sDepositTypeName);
        //取现标志
        parameters.put("TAKE_CASH_FLAG", sTakeCashFlag);
        //计付利息标志
        parameters.put("INTEREST_FLAG", sInterestFlag);
        //监管标志
        parameters.put("INTER_TRAN_FLAG", sInterTranFlag);
        //收支类型
        parameters.put("DRAW_TYPE", sDrawType);
        //账户名称
        parameters.put("ACCT_NAME","");
        //英文账户名称
        parameters.put("EN_ACCT_NAME","");
        //委托人证件地址
        parameters.put("CONTACTER_ADDRESSS","");

        //钞汇类型
        parameters.put("CA_TT_FLAG","");
        //外币账户类型
        parameters.put("FX_ACCT_TYPE","");
        //定存上限
        parameters.put("FX_UPPER_LIMIT","");
        //限额
        parameters.put("LIMIT","");
        //账户类型
        parameters.put("ACCT_TYPE","1");
        parameters.put("EXEC_OFFICER_ID","");
        //计结息方式
        parameters.put("INT_SETTLE_TYPE","");
        //交易密码
        parameters.put("TRAN_PASSWORD","");
        //是否需要通兑汇票
        parameters.put("FLAG2","");
        //上浮幅度
        parameters.put("DISCOUNT_LEVEL","");
        //利差
        parameters.put("DEPOSIT_SPREAD","");
        //对公对私标志
        parameters.put("OSA_FLAG","");
        //主体类别
        parameters.put("OBJECT_TYPE","");
        //风险等级
        parameters.put("RISK_LEVEL","");
        //公司个人标志
        parameters.put("PERSONAL_FLAG","C");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        // Sent as ASMAIN0310, while the personal variant above uses ASMAIN0300; both use the SDB
        // teller and branch pair.
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0310");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金主账户开户
     * 描述：开立保证金主账户
     */
    public CompositeData openMarginMainAccount(String sSubCustomerID,String sSubBranchID,String sAcctType,String sExEcofficerID,String sBranchID) throws Exception
    {
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID = OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //客户号
        parameters.put("CLIENT_NO",sSubCustomerID);
        //账务机构编号
        parameters.put("SUB_BRANCH_ID", sFCRSUBBRANCHID);
        //账户类型
        parameters.put("ACCT_TYPE", sAcctType);
        // The account officer ID is passed straight through here, whereas the company opening and
        // the sub-account opening send EXEC_OFFICER_ID empty.
        parameters.put("EXEC_OFFICER_ID", sExEcofficerID);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0320");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金子账户开户
     * 描述：开立保证金子账户
     */
    public CompositeData openMarginSubAccount(String sAcctNo,String sContractNo,String sCCY,double dAmt,
                                              String sChanelType,String sDepositTypeName,String sSubBranchID,String sBranchID) throws Exception
    {
        // The amount travels as text from String.valueOf(double), so 1500 becomes "1500.0" and
        // 10000000 becomes "1.0E7". Map-based amounts in this class are all converted this way;
        // only the values written into array items in openPeriodicMarginAccount and destroyBail
        // are set as doubles.
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //保证金账号
        parameters.put("ACCT_NO",sAcctNo);
        //合同号
        parameters.put("CONTRACT_NO", sContractNo);
        //币种
        parameters.put("CCY", sCCY);
        //存款金额
        parameters.put("AMT", String.valueOf(dAmt));
        //渠道类型
        parameters.put("CHANNEL_TYPE", sChanelType);
        //存款期限
        parameters.put("DEPOSIT_TYPE_NAME",sDepositTypeName);
        //担保比率
        parameters.put("GUARANTEE_RATE","");
        //结算账户号
        parameters.put("SETTLE_ACCT_NO","");
        parameters.put("EXEC_OFFICER_ID","");
        //备注
        parameters.put("REMARKS","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        // BRANCH_ID for this request is the translated sub-branch code rather than the configured
        // BranchID_SDB used by most other SDB-teller transactions.
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0330");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：单笔保证金入账
     */
    public CompositeData openSingleDeposit(String sPayStyle,String sCCY,double dTransferAmt,String sGuaranteeAcctNo,String sSerialNo,
                                           String sTerm,String sType,String sOutAcctNo,String sSubBranchID,String sBranchID) throws Exception
    {
        // INTEREST_FLAG and TERM both depend on sTerm. A term of "000" gives INTEREST_FLAG 2 and
        // an empty TERM; any other term gives INTEREST_FLAG 3 and a prefixed TERM further down.
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID=OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //缴费方式
        parameters.put("PAY_STYLE",sPayStyle);
        //币种
        parameters.put("CCY",sCCY);
        //充还金额
        parameters.put("TRANSFER_AMT",String.valueOf(dTransferAmt));
        //保证金账号
        parameters.put("GUARANTEE_ACCT_NO",sGuaranteeAcctNo);
        //序号
        parameters.put("SERIAL_NO",sSerialNo);
        //计息标志
        parameters.put("INTEREST_FLAG", "000".equals(sTerm)?"2":"3");
        //类别
        parameters.put("TYPE",sType);
        //转出卡号或账号
        if ("1".equals(sPayStyle))
        {
            // A PAY_STYLE of "1" routes the source number to OUT_CARD_NO. Any other value, null
            // included, routes it to OUT_ACCT_NO, and the other key is still sent empty.
            parameters.put("OUT_CARD_NO",sOutAcctNo);
            parameters.put("OUT_ACCT_NO","");
        }
        else
        {
            parameters.put("OUT_CARD_NO","");
            parameters.put("OUT_ACCT_NO",sOutAcctNo);
        }
        //借记帐户种类
        parameters.put("JJ_ACCT_TYPE","");
        //账号下账户序号
        parameters.put("ACCT_SERIAL_NO","");
        //钞汇类型
        parameters.put("CA_TT_FLAG","");
        //票据种类
        parameters.put("CHEQUE_TYPE","");
        //票据号码
        parameters.put("CHEQUE_NO","");
        //签发日期
        parameters.put("ISSUE_DATE","");
        //交易密码
        parameters.put("TRAN_PASSWORD","");
        parameters.put("CONTRACT_NO","");
        //起息日
        parameters.put("BACK_VALUE_DATE","");
        //期限
        if (!"000".equals(sTerm)){
			// Terms other than "000" get a leading marker: a one-character term such as "6"
			// becomes "106", a two-character term such as "12" becomes "112", and longer terms
			// just get "1" in front. A null sTerm passes the "000" test and then throws
			// NullPointerException on length().
			if (sTerm.length() == 1){
				sTerm = "10" + sTerm;
			}else {
				sTerm = "1" +sTerm;
			}
        	parameters.put("TERM", sTerm);
        }else{
        	parameters.put("TERM","");
        }
        //利差
        parameters.put("SPREAD","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0340");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金部分提款
     */
    public CompositeData marginPartialWithdrawal(String sAcctNo,String sSerialNo,String sCCY,double dTranAmt,String sDepositReceiptNo,
                                                 String sInAcctNo,String sSubBranchID,String sBranchID) throws Exception{
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //保证金账号
        parameters.put("ACCT_NO",sAcctNo);
        //序号
        parameters.put("SERIAL_NO",sSerialNo);
        //币种
        parameters.put("CCY",sCCY);
        //提款金额
        parameters.put("TRAN_AMT",String.valueOf(dTranAmt));
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        //进帐帐号
        parameters.put("IN_ACCT_NO",sInAcctNo);
        //钞汇类型
        parameters.put("CA_TT_FLAG","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0350");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金随存随支
     * 描述：保证金回执号账户余额划转到银行结算户或个人活期结算账号
     */
    public CompositeData marginToSettleDrawn(String sAcctNo,String sSerialNo,String sCCY,double dTranAmt,String sDepositReceiptNo,
                                             String sInAcctNo,String sSubBranchID,String sBranchID) throws Exception{
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //保证金账号
        parameters.put("ACCT_NO",sAcctNo);
        //序号
        parameters.put("SERIAL_NO",sSerialNo);
        //币种
        parameters.put("CCY",sCCY);
        //提款金额
        parameters.put("TRAN_AMT",String.valueOf(dTranAmt));
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        //钞汇类型
        parameters.put("CA_TT_FLAG","");
        //进帐帐号
        if (sInAcctNo.length() ==14){
            // An in-account of exactly 14 characters is sent as IN_ACCT_NO. Anything else, such as
            // a 19-digit card, is sent as IN_CARD_NO with JJ_ACCT_TYPE 10. A null sInAcctNo throws
            // NullPointerException at the length check.
            parameters.put("IN_ACCT_NO",sInAcctNo);
            parameters.put("IN_CARD_NO","");
            parameters.put("JJ_ACCT_TYPE","");
            parameters.put("ACCT_SERIAL_NO","");
        }
        else {
            parameters.put("IN_ACCT_NO","");
            parameters.put("IN_CARD_NO",sInAcctNo);
            parameters.put("JJ_ACCT_TYPE","10");
            parameters.put("ACCT_SERIAL_NO","");
        }
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0360");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金冻结/解冻
     * 描述：保证金回执号冻结或解冻
     */
    public CompositeData sdbFreezeAndUnfreeze(String sFunctionType,String sAcctNo,String sDepositReceiptNo,String sBranchID,String bizSeqNo) throws Exception
    {
        CompositeData input = null;
        HashMap parameters = new HashMap();

        //冻结类型
        parameters.put("FUNCTION_TYPE",sFunctionType);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0370");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // The request is built in two passes. transferTradeReSet turns the flat parameters into a
        // CompositeData, the loop writes values into each TRAN_ITEM_ARRAY item, and only then is
        // the filled structure sent.
        input = transaction.transferTradeReSet(null,parameters);
        // The null check lets a structure without TRAN_ITEM_ARRAY go out unchanged. When the array
        // is present, every item receives the same account and receipt number.
        Array items = (Array)FCRESBInstance.getValue(input,"TRAN_ITEM_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            CompositeData item = items.getStruct(i);
            //保证金账户
            item.getField("ACCT_NO").setValue(sAcctNo);
            //保证金回执号
            item.getField("DEPOSIT_RECEIPT_NO").setValue(sDepositReceiptNo);
        }
        // The response of this second call replaces the built request and is what the caller
        // receives.
        input = transaction.transferTrade(input);
		
        return input;
    }

    /**
     * 功能：保证金部分提款
     */
    public CompositeData depositPartialWithdrawal(String sCCY,double dDrawAmt,String sDepositReceiptNo,String sAcctNo,
                                                  String sOutCardNo,String sCardNo,String sOutAcctNo) throws Exception{
        HashMap parameters = new HashMap();
        //币种
        parameters.put("CCY",sCCY);
        //提款金额
        parameters.put("DRAW_AMT",String.valueOf(dDrawAmt));
        // 保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
		      // 账号
        if (sCardNo.length() == 14){
        	// The debit number and the source number both follow the 14-character rule: exactly 14
        	// characters is treated as an account number and anything else as a card, with
        	// JJ_ACCT_TYPE 12 only in the card case. For each pair one key holds the number and
        	// the other is sent empty.
        	parameters.put("CARD_NO","");
        	parameters.put("ACCT_NO",sCardNo);
        	parameters.put("JJ_ACCT_TYPE","");
        }else{
        	parameters.put("CARD_NO",sCardNo);
        	parameters.put("ACCT_NO","");
        	parameters.put("JJ_ACCT_TYPE","12");
        }
		        // 卡号
	       if (sOutAcctNo.length() == 14){
        	parameters.put("OUT_CARD_NO","");
        	parameters.put("OUT_ACCT_NO",sOutAcctNo);
        }else{
        	parameters.put("OUT_CARD_NO",sOutAcctNo);
        	parameters.put("OUT_ACCT_NO","");
        }
	        parameters.put("ACCT_SERIAL_NO","");
        //贷记帐号下账户序号
        parameters.put("JJ_ACCT_TYPE1","");
        //讯转号
        parameters.put("SERIAL_NO","");
        //记账日期
        parameters.put("TRAN_DATE","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0380");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：保证金随存随支
     * 描述：保证金回执号账户余额划转到银行结算户或个人活期结算账号
     */
    public CompositeData depositTosettleDrawn(String sCCY,String sDepositReceiptNo,String sSubBranchID,String sBranchID,String sDepositAcctNo,String sCardNo1) throws Exception{
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //币种
        parameters.put("CCY",sCCY);
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        parameters.put("CLIENT_NO","");
        // Here the unused key is left out of the map instead of being sent empty. A 14-character
        // number fills only ACCT_NO; anything else fills only CARD_NO, with JJ_ACCT_TYPE 12.
        if (sDepositAcctNo.length() == 14){
        	parameters.put("ACCT_NO",sDepositAcctNo);
        	parameters.put("JJ_ACCT_TYPE","");
        }else{
        	parameters.put("CARD_NO",sDepositAcctNo);
        	parameters.put("JJ_ACCT_TYPE","12");
        }
        parameters.put("ACCT_SERIAL_NO","");
        parameters.put("JJ_ACCT_TYPE1","");
        //讯转号
        parameters.put("SERIAL_NO","");
        //卡号先查询卡下账号
        if (sCardNo1.length() >= 16){
        	// A credit number of 16 or more characters is treated as a card and resolved to its
        	// underlying account through ASMAIN0400 with JJ_ACCT_TYPE 10. On RET_STATUS "S" the
        	// returned ACCT_NO replaces the card number. Otherwise the lookup response is returned
        	// at once and ASMAIN0390 is never sent. Shorter numbers, such as a 14-character
        	// account, go into ACCT_NO1 unchanged.
        	CompositeData input1 = selectCardunderAccount(sCardNo1,"","10");
           if ("S".equals(DataConvert.toString((String)ESBInstance.getValue(input1,"RET_STATUS")))){
           		sCardNo1 = DataConvert.toString((String)ESBInstance.getValue(input1,"ACCT_NO"));
           }else{
           		return input1;
           }
        }
        //贷记账户号
        parameters.put("ACCT_NO1",sCardNo1);
        //钞汇类型
        parameters.put("CA_TT_FLAG","");
        //交易密码
        parameters.put("TRAN_PASSWORD","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0390");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }


    /**
     * 功能：卡下账号查询
     * 描述：卡下账号查询
     */
    public CompositeData selectCardunderAccount(String sCardNo,String sAcctSeqNo,String sJjAcctType) throws Exception{
        // Shared helper for card-to-account resolution. depositTosettleDrawn calls it with
        // JJ_ACCT_TYPE 10 and selectDepositContent calls it with 12, and both read RET_STATUS and
        // ACCT_NO from the result.
        HashMap parameters = new HashMap();
        //记账卡卡号
        parameters.put("CARD_NO",sCardNo);
        //账户序号
        parameters.put("ACCT_SEQ_NO",sAcctSeqNo);
        //原借记账号类别
        parameters.put("JJ_ACCT_TYPE",sJjAcctType);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0400");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：定期保证金账户开户
     * 描述：开立保证金账户
     */
    public CompositeData openPeriodicMarginAccount(String sCCY,String sBussType,String sInterTranFlag,String sDepMonthTerm,
                                                   String sDepDayTerm,String sSubBranchID,String sNoticeType,String sAcctName,
                                                   String sRemark1,String sGuaranteeReleaseAcctNo,String sOperationFlag,String sGuaranteeClientNo,
                                                   String sGuaranteeClientName, String sGuaranteeType,String sAcctStatus,String sExpiryDate,
                                                   String sCustomerId,String sOutAcctNo,double sAmt,String sUserId) throws Exception
    {
        CompositeData input = null;
        HashMap parameters = new HashMap();

        // Fixed values for the array items below. sAccUsage becomes OUT_ACCT_USAGE and sRemark
        // becomes REMARK1 of each ACCT_ARRAY item, and sCRRacctCurstomer becomes
        // ACCT_CUST_RELATION of each CLIENT_ARRAY item.
        String sAccUsage="RCPM08";
        String sRemark="\u5212\u6263\u4fdd\u8bc1\u91d1";
        String sCRRacctCurstomer="SOW";
        // For business type 9701 the caller's account name is dropped and ACCT_NAME is sent empty;
        // any other type keeps the name.
        if ("9701".equals(sBussType)) sAcctName = "";
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //币种
        parameters.put("CCY",sCCY);
        //业务类型
        parameters.put("BUSS_TYPE",sBussType);
        //监管标志
        parameters.put("INTER_TRAN_FLAG",sInterTranFlag);
        //期限（月）
        parameters.put("DEP_MONTH_TERM",sDepMonthTerm);
        //天
        parameters.put("DEP_DAY_TERM",sDepDayTerm);
        //通知取款天数
        parameters.put("NOTICE_TYPE",sNoticeType);
        //账户名称
        parameters.put("ACCT_NAME",sAcctName);
        //备注1
        parameters.put("REMARK1",sRemark1);
        //保证金释放账号
        parameters.put("GUARANTEE_RELEASE_ACCT_NO",sGuaranteeReleaseAcctNo);
        //注挂标志
        parameters.put("OPERATION_FLAG",sOperationFlag);
        //保函相关客户号
        parameters.put("GUARANTEE_CLIENT_NO",sGuaranteeClientNo);
        //保函相关客户名称
        parameters.put("GUARANTEE_CLIENT_NAME",sGuaranteeClientName);
        //备注
        parameters.put("REMARK","\u6536\u53d6\u4fdd\u8bc1\u91d1");
        //保函类型
        parameters.put("GUARANTEE_TYPE",sGuaranteeType);
        //入账资金用途
        parameters.put("IN_ACCT_USAGE","PPR004");
        parameters.put("API_CODE","011");

        // This transaction uses the UserID teller chain of getFcrBranUserID rather than the SDB
        // one, and it sends the translated sub-branch as BRANCH_ID.
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0410");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // This is a two-pass build. The structure returned here has its CLIENT_ARRAY, ACCT_ARRAY
        // and ACCT_PROPERTY_ARRAY items filled below before it is sent by transferTrade(input).
        // Each array is optional: a null array simply skips its loop.
        input = transaction.transferTradeReSet(null,parameters);
        Array items;
        CompositeData item;
        items = (Array)FCRESBInstance.getValue(input,"CLIENT_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            item = items.getStruct(i);
            item.getField("CLIENT_NO").setValue(sCustomerId);
            item.getField("ACCT_CUST_RELATION").setValue(sCRRacctCurstomer);
        }

        items = (Array)FCRESBInstance.getValue(input,"ACCT_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            item = items.getStruct(i);
            item.getField("OUT_ACCT_NO").setValue(sOutAcctNo);
            // The amount goes into the item as the double argument itself, not as text; every
            // ACCT_ARRAY item gets the same source account and amount.
            item.getField("AMT").setValue(sAmt);
            item.getField("OUT_ACCT_USAGE").setValue(sAccUsage);
            item.getField("REMARK1").setValue(sRemark);
        }

        items = (Array)FCRESBInstance.getValue(input,"ACCT_PROPERTY_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            item = items.getStruct(i);
            item.getField("ACCT_STATUS").setValue(sAcctStatus);
            item.getField("EXPIRY_DATE").setValue(sExpiryDate);
        }
        // The response overwrites input, so the freeze step below reads the result and not the
        // request.
        input = transaction.transferTrade(input);
        
        //执行冻结
        if ("43".equals(sAcctStatus))
        {
            // Only account status 43 triggers the recording of freeze numbers.
            // executeMarginFreezeNo does nothing unless the response carries RET_STATUS S, so a
            // failed opening writes no row.
            executeMarginFreezeNo(input,sAcctStatus,sUserId);
        }
		
        return input;
    }

    /**
     * 功能：活期保证金账户开户
     * 描述：开立保证金账户
     */
    public CompositeData openCurrentMarginAccount(String sSubBranchID,String sBussType,String sAcctName,String sAcctType,
                                                  String sRemark,String sClientNo,String sAcctRacctCurstomer,
                                                  String sCCY,String sGuaranteeRelateBillNo,String sGuaranteeType,
                                                  String sGuaranteeExpiryDate,String sGuaranteeAcctUsage,String sGuaranteeReleaseAcctNo,
                                                  String sGuaranteeClientNo,String sGuaranteeClientName,String sAcctStatus,String sExpiryDate,
                                                  String sUserId) throws Exception
    {
        CompositeData input = null;
        HashMap parameters = new HashMap();

        String sFCRSUBBRANCHID = OrgInfoConfig.getMainFrameOrgId(sSubBranchID);

        // Business type 8801, compared ignoring case, clears the account name before it is sent.
        if ("8801".equalsIgnoreCase(sBussType)) sAcctName = "";
        //业务类型
        parameters.put("BUSS_TYPE",sBussType);
        //账户名称
        parameters.put("ACCT_NAME",sAcctName);
        //账户类型
        parameters.put("ACCT_TYPE",sAcctType);
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        //备注
        parameters.put("REMARK",sRemark);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0420");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // The same two-pass build as openPeriodicMarginAccount, except that the client number goes
        // to ECIF_CLIENT_NO and the account status sits in an ACCT_PROPERTY_ARRAY nested inside
        // each ACCT_ARRAY item.
        input = transaction.transferTradeReSet(null,parameters);
        Array items;
        CompositeData item;
        items = (Array)FCRESBInstance.getValue(input,"CLIENT_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            item = items.getStruct(i);
            item.getField("ECIF_CLIENT_NO").setValue(sClientNo);
            item.getField("ACCT_CUST_RELATION").setValue(sAcctRacctCurstomer);
        }

        items = (Array)FCRESBInstance.getValue(input,"ACCT_ARRAY");
        for (int i = 0; items != null && i < items.size(); i++) {
            item = items.getStruct(i);
            item.getField("CCY").setValue(sCCY);
            item.getField("GUARANTEE_RELATE_BILL_NO").setValue(sGuaranteeRelateBillNo);
            item.getField("GUARANTEE_TYPE").setValue(sGuaranteeType);
            item.getField("GUARANTEE_EXPIRY_DATE").setValue(sGuaranteeExpiryDate);
            item.getField("GUARANTEE_ACCT_USAGE").setValue(sGuaranteeAcctUsage);
            item.getField("GUARANTEE_RELEASE_ACCT_NO").setValue(sGuaranteeReleaseAcctNo);
            item.getField("GUARANTEE_CLIENT_NO").setValue(sGuaranteeClientNo);
            item.getField("GUARANTEE_CLIENT_NAME").setValue(sGuaranteeClientName);
            
            // The nested array is read from the current account item without a null check, so an
            // item that lacks ACCT_PROPERTY_ARRAY throws NullPointerException.
            Array subItems = (Array)FCRESBInstance.getValue(item,"ACCT_PROPERTY_ARRAY");
            for (int i1 = 0; i1 < subItems.size(); i1++) {
                item = subItems.getStruct(i1);
                item.getField("ACCT_STATUS").setValue(sAcctStatus);
                item.getField("EXPIRY_DATE").setValue(sExpiryDate);
            }
        }

        input = transaction.transferTrade(input);

        //执行冻结
        if ("43".equals(sAcctStatus))
        {
            // The same freeze registration as in the periodic opening, driven by the response that
            // was just received.
            executeMarginFreezeNo(input,sAcctStatus,sUserId);
        }

        return input;
    }

    /**
     * 功能：同行转账
     * 描述：同行转账
     */
    public CompositeData peerTransfer(String sSubBranchID, String sBranchID, String sOutAcctNo, String sInAcctNo
			, double dAmt, String sCCY, String sInSuspendNo, String sCertType, String sCertNo, String sOutBranchId, String sRemark1, String sRemark2, String sOutAcctUsage, String sInAcctUsage, String sRemark) throws Exception{
        HashMap parameters = new HashMap();
        // Both ends of the transfer, the usages and the remarks are passed as given. The only
        // translation is of the sub-branch, which becomes BRANCH_ID, and API_CODE is fixed for
        // this transaction.
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchID);
        //借记账号
        parameters.put("OUT_ACCT_NO", sOutAcctNo);
        //贷记帐号
        parameters.put("IN_ACCT_NO", sInAcctNo);
        //金额
        parameters.put("AMT", String.valueOf(dAmt));
        //币种
        parameters.put("CCY", sCCY);
        //贷记帐号非零售账户的资金汇划路由
        parameters.put("IN_SUSPEND_NO", sInSuspendNo);
        //非零售账户资金汇划路由收款行证件类型
        parameters.put("CERT_TYPE", sCertType);
        //非零售账户资金汇划路由收款行证件号
        parameters.put("CERT_NO", sCertNo);
        //借方机构
        parameters.put("OUT_BRANCH_ID", sOutBranchId);
        //摘要
        parameters.put("REMARK1", sRemark1);
        //备注
        parameters.put("REMARK2", sRemark2);
        //借方账户资金用途
        parameters.put("OUT_ACCT_USAGE", sOutAcctUsage);
        //贷方账户资金用途
        parameters.put("IN_ACCT_USAGE", sInAcctUsage);
        //备注
        parameters.put("REMARK", sRemark);
        //API
        parameters.put("API_CODE", "9474440002");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0430");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * Closes a margin account through ASMAIN0690 using the two-pass build. Flat fields go in
     * first, then the TRANSFER_ARRAY and ACCT_ARRAY items are filled, and then the structure is
     * sent. The UserID and BranchID teller chain is used here.
     */
    public CompositeData destroyBail(String sAcctNo, String sDepBookId, String sCCY, String sInAcctNo, String sInAcctAddress,
                                     String sInBranchAddress, String sInBranchId, String sInCounterBankName,
                                     String sInCounterClientName, double dCloseBalance, String sDepositSerialNo,String sBussType,
                                     double dCorpusBalance) throws Exception{
        HashMap parameters = new HashMap();
        CompositeData input = null;
        // 保证金账号
        parameters.put("ACCT_NO",sAcctNo);
        //业务类型
        parameters.put("BUSS_TYPE",sBussType);
        // 存款识别号
        parameters.put("DEP_BOOK_ID",sDepBookId);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0690");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        input = transaction.transferTradeReSet(null,parameters);
        Array items;
        CompositeData item;
        items = (Array)FCRESBInstance.getValue(input,"TRANSFER_ARRAY");
        // A positive closing balance fills the transfer item. A zero or negative balance removes
        // TRANSFER_ARRAY from the BODY struct, so no transfer section is sent; for example 2500.0
        // is written as AMT, while 0.0 drops the section.
        if (dCloseBalance > 0)
        {
            for (int i = 0; i< items.size(); i++) {
                item = items.getStruct(0);
                // 币种
                item.getField("CCY").setValue(sCCY);
                // 贷方账号
                item.getField("IN_ACCT_NO").setValue(sInAcctNo);
                // 金额
                item.getField("AMT").setValue(dCloseBalance);
                // 贷方机构
                item.getField("IN_BRANCH_ID").setValue(sInBranchId);
                // 贷方账户户名
                item.getField("IN_COUNTER_CLIENT_NAME").setValue(sInCounterClientName);
                // 贷方开户行名称
                item.getField("IN_COUNTER_BANK_NAME").setValue(sInCounterBankName);
            }
        }
        else
        {
            // 无销户余额时不转账
            input.getStruct("BODY").removeObject("TRANSFER_ARRAY");
        }
        // ACCT_ARRAY is filled in both branches with the old deposit serial, the core balance, the
        // closing balance as doubles and the fixed debit usage A008. It is read without a null
        // check.
        items = (Array)FCRESBInstance.getValue(input,"ACCT_ARRAY");
        for (int i = 0; i< items.size(); i++) {
            item = items.getStruct(0);
            // 旧存款识别号
            item.getField("DEPOSIT_SERIAL_NO").setValue(sDepositSerialNo);
            // 币种
            item.getField("CCY").setValue(sCCY);
            // 核心余额
            item.getField("CORPUS_BALANCE").setValue(dCorpusBalance);
            // 销户时余额
            item.getField("ACCT_CLOSE_BALANCE").setValue(dCloseBalance);
            // 借方账户资金用途
            item.getField("OUT_ACCT_USAGE").setValue("A008");
        }
        input = transaction.transferTrade(input);
		
        return input;
    }

    /**
     * Sends the client type, name, registration numbers and ID document to ASMAIN0440 unchanged,
     * using the UserID and BranchID teller chain rather than the SDB one.
     */
    public CompositeData judgeCustomerFromECIF(String sClientType, String sChClientName,String sOrgCode,
                             String sCountryTaxNo, String sCityTaxNo, String sCommercialNo, String sLicenseNo,
                             String sGlobalType, String sGlobalId) throws Exception{
        HashMap parameters = new HashMap();
        // 客户类型
        parameters.put("CLIENT_TYPE",sClientType);
        // 客户中文名
        parameters.put("CH_CLIENT_NAME",sChClientName);
        // 组织机构代码
        parameters.put("ORG_CODE",sOrgCode);
        // 国税登记号
        parameters.put("COUNTRY_TAX_NO",sCountryTaxNo);
        // 地税登记号
        parameters.put("CITY_TAX_NO",sCityTaxNo);
        // 工商登记号
        parameters.put("COMMERCIAL_NO",sCommercialNo);
        // 管理证号码
        parameters.put("LICENSE_NO",sLicenseNo);
        // 证件类型
        parameters.put("GLOBAL_TYPE",sGlobalType);
        // 证件号码
        parameters.put("GLOBAL_ID",sGlobalId);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0440");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * A single-field request to ASMAIN0450, keyed by CLIENT_NO.
     */
    public CompositeData queryCustomerFromECIF(String sClientNo) throws Exception{
        HashMap parameters = new HashMap();
        // 客户号
        parameters.put("CLIENT_NO",sClientNo);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0450");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：增加客户信息
     * 描述：增加客户信息
     */
    public CompositeData createCustomerECIF(String sCustomerId) throws Exception{
        CompositeData input;
        HashMap parameters = new HashMap();
        Map param = new HashMap();
        // 客户信息查询条件
        String sSql = "where EI.Customerid = CI.Customerid and EI.CustomerID='"+ StringEscapeUtils.escapeSql(sCustomerId)+"'";
        param.put("ASMAINBODY_0460",sSql);
        // 查询地址
        sSql = "where EI.Customerid = CI.Customerid and EI.CustomerID='"+ StringEscapeUtils.escapeSql(sCustomerId)+"'";
        param.put("ASMAINBODY_0460_ADDRESS_ARRAY",sSql);
        // Key persons are related customers whose relationship code starts with 01, joining the
        // relation alias cr to ii through relativeid.
        sSql = "where ii.customerid = cr.relativeid and cr.relationship like '01%'  and cr.customerid='"+StringEscapeUtils.escapeSql(sCustomerId)+"'";
        // 查询关键人
        param.put("ASMAINBODY_0460_KEY_PERSON_ARRAY",sSql);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0460");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // Here the where-clause map goes in as the first argument; parameters holds only the
        // teller and branch codes.
        input = transaction.transferTrade(param,parameters);
		
        return input;
    }

    /**
     * The same query-driven build as createCustomerECIF under the ASMAIN0470 section keys, with
     * the existing CLIENT_NO added to the flat parameters.
     */
    public CompositeData modifiedCustomerECIF(String sClientNo,String sCustomerId) throws Exception{
        CompositeData input;
        HashMap parameters = new HashMap();
        Map param = new HashMap();
        // 客户信息查询条件
        String sSql = "where EI.Customerid = CI.Customerid and EI.CustomerID='"+StringEscapeUtils.escapeSql(sCustomerId)+"'";
        param.put("ASMAINBODY_0470",sSql);
        sSql = "where EI.Customerid = CI.Customerid and EI.CustomerID='"+StringEscapeUtils.escapeSql(sCustomerId)+"'";
        param.put("ASMAINBODY_0470_ADDRESS_ARRAY",sSql);
        sSql = "where ii.customerid = cr.relativeid and cr.relationship like '01%'  and cr.customerid='"+StringEscapeUtils.escapeSql(sCustomerId)+"'";
        // 查询关键人
        param.put("ASMAINBODY_0470_KEY_PERSON_ARRAY",sSql);
        // 客户号
        parameters.put("CLIENT_NO",sClientNo);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0470");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        input = transaction.transferTrade(param,parameters);
		
        return input;
    }

    public CompositeData pasteCashInstruction(String sOrderSerialNo,String sOrderBussType,double dTotalAmt,
                             String sCCY, String sAcctType, String sAcctNo,String sSubBranchId,String sBranchId) throws Exception{
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID =OrgInfoConfig.getMainFrameOrgId(sSubBranchId);
        // A non-empty order serial loses its first four characters and gains an RL prefix, so
        // "ABCD000123" becomes "RL000123". An empty value stays empty, and a value shorter than
        // four characters throws StringIndexOutOfBoundsException.
        if (!"".equals(DataConvert.toString(sOrderSerialNo))) sOrderSerialNo = "RL"+sOrderSerialNo.substring(4);
        // 委托单流水号
        parameters.put("ORDER_SERIAL_NO",sOrderSerialNo);
        // 委托单业务类型
        parameters.put("ORDER_BUSS_TYPE",sOrderBussType);
        // 总金额
        parameters.put("TOTAL_AMT",String.valueOf(dTotalAmt));
        // 币种
        parameters.put("CCY",sCCY);
        // 账号
        parameters.put("ACCT_NO",sAcctNo);
        // 账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        // DEPOSIT_ACCT_NO is fixed to "0", while TOTAL_NUM and SYSTEM_TYPE are sent empty.
        parameters.put("DEPOSIT_ACCT_NO","0");
        // 总笔数
        parameters.put("TOTAL_NUM","");
        parameters.put("SYSTEM_TYPE","");
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0480");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    public CompositeData acceptanceInstruction(String sOrderSerialNo,String sOrderBussType,double dTotalAmt,
                             String sCCY, String sAcctType, String sApplicantAcctNo, String sSubBranchId, String sBranchId) throws Exception{
        HashMap parameters = new HashMap();
        String sFCRSUBBRANCHID = OrgInfoConfig.getMainFrameOrgId(sSubBranchId);
        // The same serial rewrite as in pasteCashInstruction; here the account goes to
        // APPLICANT_ACCT_NO.
        if (!"".equals(DataConvert.toString(sOrderSerialNo))) sOrderSerialNo = "RL"+sOrderSerialNo.substring(4);
        // 委托单流水号
        parameters.put("ORDER_SERIAL_NO",sOrderSerialNo);
        // 委托单业务类型
        parameters.put("ORDER_BUSS_TYPE",sOrderBussType);
        // 总金额
        parameters.put("TOTAL_AMT",String.valueOf(dTotalAmt));
        // 币种
        parameters.put("CCY",sCCY);
        // 账号
        parameters.put("APPLICANT_ACCT_NO",sApplicantAcctNo);
        // 账务机构
        parameters.put("SUB_BRANCH_ID",sFCRSUBBRANCHID);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", sFCRSUBBRANCHID);
        parameters.put("AGREE_NO","");
        parameters.put("EXPIRY_DATE","");
        // 总笔数
        parameters.put("TOTAL_NUM","");
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0490");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * Resolves the account before querying ASMAIN0520. When OCIConfig.CheckCardAccNo classifies
     * the number as CardNo, it is looked up through selectCardunderAccount with JJ_ACCT_TYPE 12,
     * and a failed lookup's response is returned instead. Otherwise the number is used directly.
     * CARD_NO is therefore always sent empty.
     */
    public CompositeData selectDepositContent(String sAcctNo,String sDepositReceiptNo,String sClientNo) throws Exception{
        HashMap parameters = new HashMap();
        String sTemp="";
        //保证金回执
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
		        //账号类型
        if ("CardNo".equals(OCIConfig.CheckCardAccNo(sAcctNo)))
        {
            CompositeData input1 = selectCardunderAccount(sAcctNo,"","12");
            if ("S".equals(DataConvert.toString((String)ESBInstance.getValue(input1,"RET_STATUS"))))
            {
                //查询成功
                sTemp = DataConvert.toString((String)ESBInstance.getValue(input1,"ACCT_NO"));
                parameters.put("ACCT_NO",sTemp);
            }
            else
            {
                //查询失败
                return input1;
            }
        }else{
				        parameters.put("ACCT_NO",sAcctNo);
        }
		        parameters.put("CARD_NO","");
        //客户号
        parameters.put("CLIENT_NO",sClientNo);
        //借记账户号下账户序号
        parameters.put("ACCT_SERIAL_NO","");
        //借计账户号帐户种类
        parameters.put("JJ_ACCT_TYPE","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0520");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：查询保证金记录
     * 描述：查询保证金记录
     */
    public CompositeData selectMargin(String sGuaranteeAcctNo,String sSerialNo,String sDepositReceiptNo) throws Exception
    {
        // A query keyed by guarantee account, serial and receipt number; the values go through
        // unchanged with the SDB teller pair.
        HashMap parameters = new HashMap();
        //注挂账户
        parameters.put("GUARANTEE_ACCT_NO",sGuaranteeAcctNo);
        //序号
        parameters.put("SERIAL_NO",sSerialNo);
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0530");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：查询客户信息
     * 描述：查询客户信息
     */
    public CompositeData selectClientNo(String sCardNo,String sAcctNo,String sGlobalType,String sGlobalId) throws Exception
    {
        // Card, account and ID document are all passed unchanged, and blank values are sent as
        // given.
        HashMap parameters = new HashMap();
        //卡号
        parameters.put("CARD_NO",sCardNo);
        //账号
        parameters.put("ACCT_NO",sAcctNo);
        //证件类型
        parameters.put("GLOBAL_TYPE",sGlobalType);
        //证件号码
        parameters.put("GLOBAL_ID",sGlobalId);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0540");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：冻结金额
     * 描述：冻结金额
     */
    public CompositeData freezeMargin(String sGuaranteeAcctNo,String sGuaranteeSubAcctNo,String sDepositReceiptNo,
                                      String sCCY,double dTranAmt,String sUnFreezeFlag) throws Exception
    {
        // UNFREEZE_FLAG is passed through unchanged and REMARK is always empty. The amount is
        // text, converted as described for the sub-account opening.
        HashMap parameters = new HashMap();
        //保证金账号
        parameters.put("GUARANTEE_ACCT_NO",sGuaranteeAcctNo);
        //保证金子账户号
        parameters.put("GUARANTEE_SUB_ACCT_NO",sGuaranteeSubAcctNo);
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        //币种
        parameters.put("CCY",sCCY);
        //冻结金额
        parameters.put("TRAN_AMT",String.valueOf(dTranAmt));
        //冻结类型
        parameters.put("UNFREEZE_FLAG",sUnFreezeFlag);
        //备注
        parameters.put("REMARK","");
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0550");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：设置保证金状态
     */
    public CompositeData setMarginStatusWord(String sGuaranteeAcctNo,String sGuaranteeSubAcctNo,String sDepositReceiptNo,String sFunctionType,String sFlag) throws Exception
    {
        // Sends FUNCTION_TYPE and FLAG unchanged to ASMAIN0560 with the SDB teller pair.
        HashMap parameters = new HashMap();
        //保证金账号
        parameters.put("GUARANTEE_ACCT_NO",sGuaranteeAcctNo);
        //保证金子账户号
        parameters.put("GUARANTEE_SUB_ACCT_NO",sGuaranteeSubAcctNo);
        //保证金回执号
        parameters.put("DEPOSIT_RECEIPT_NO",sDepositReceiptNo);
        //冻结类型
        parameters.put("FUNCTION_TYPE",sFunctionType);
        parameters.put("FLAG",sFlag);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0560");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：利率查询
     * 描述：利率查询
     */
    public CompositeData selectDepositRate(String sProductCode,String sEffectDate,String sDepDayTerm,String sDepMonthTerm,
                                           double dGradeAmt,String sValidationFlag) throws Exception
    {
        // The rate query fields go through unchanged apart from GRADE_AMT, which becomes text such
        // as "50000.0". Unlike the margin transactions, this one uses the UserID and BranchID
        // chain.
        HashMap parameters = new HashMap();

        parameters.put("PRODUCT_CODE",sProductCode);
        parameters.put("EFFECT_DATE",sEffectDate);
        parameters.put("DEP_DAY_TERM",sDepDayTerm);
        parameters.put("DEP_MONTH_TERM",sDepMonthTerm);
        parameters.put("GRADE_AMT",String.valueOf(dGradeAmt));
        parameters.put("VALIDATION_FLAG",sValidationFlag);
        parameters.put("USER_ID", getFcrBranUserID("UserID"));
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID"));
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0570");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }
    
    
    /**
     * 功能：上传文件报文发送
     * 描述：将上传文件名称、文件路径及文件MD5发送给核心
     */
    public CompositeData filesTransfer(String sFileSerialNo, String sCompanySerial, String sUploadFileName, String sBasicDir, String sSourceDir) throws Exception
	{
		CompositeData input = null;
		HashMap parameters = new HashMap();

		String BranchID_SDB = getFcrBranUserID("BranchID_SDB");
		
 		// The local file is located by plain concatenation, so sBasicDir needs its trailing
 		// separator: "/data/in/" plus "a.txt" reads "/data/in/a.txt". The MD5 is computed before
 		// anything is sent, and FILE_PATH receives sSourceDir rather than this local path.
 		String filePath  = sBasicDir + sUploadFileName;
		String filemd5 = FileMD5Tools.getFileMD5String(new File(filePath ));
		
		// USER_ID here is the teller code followed directly by the branch code; with both defaults
		// that is "EB001" + "9998" = "EB0019998".
		String userid = getFcrBranUserID("UserID_SDB");
		// 柜员代码
		parameters.put("USER_ID",  userid + BranchID_SDB);
		// 机构代码
		parameters.put("BRANCH_ID", BranchID_SDB);
		// 文件名
		parameters.put("UPLOAD_FILE_NAME", sUploadFileName);
		// 上传后文件待处理路径
		parameters.put("FILE_PATH", sSourceDir);
		//文件MD5
		parameters.put("FILE_MD5", filemd5);
		ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0590");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		input = transaction.transferTrade(null,parameters);
		
		return input;
	}
	
	/**
     * 功能：上传文件处理结果通知
     */
    public CompositeData FileTransferNotice(String sFileSerialNo, String sCompanySerial, String sUploadFileName, String sStatusCode, String sMessage) throws Exception
    {
        CompositeData input = null;
        HashMap parameters = new HashMap();

		// Uses the same combined teller-plus-branch USER_ID as filesTransfer and reports the
		// outcome through STATUS_CODE and REMARK.
		String BranchID_SDB = getFcrBranUserID("BranchID_SDB");
		String userid = getFcrBranUserID("UserID_SDB");
		// 柜员代码
		parameters.put("USER_ID",  userid + BranchID_SDB);
		// 机构代码
		parameters.put("BRANCH_ID", BranchID_SDB);
		// 文件名
		parameters.put("UPLOAD_FILE_NAME", sUploadFileName);
		// 响应状态
		parameters.put("STATUS_CODE", sStatusCode);
		// 响应信息
		parameters.put("REMARK", sMessage);
		
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0620");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        input = transaction.transferTrade(null,parameters);
		
        return input;
    }
    
    /**
     * 功能：登记保证金冻结编号
     * 描述：交易成功时将返回的冻结编号写入CREDIT_FREEZE_ACCT
     */
    public void executeMarginFreezeNo(CompositeData sInput,String sAcctStatus,String sUserId) throws Exception{
        // Reads the account and deposit serial from the response once, then performs one database
        // write per ACCT_PROPERTY_ARRAY item. Nothing happens unless RET_STATUS is S.
        String sAcctNo = "";
        String sDepositAcctNo = "";
        String sSerialNo="";
        String sFreezeNo = "";
        if ("S".equals(DataConvert.toString((String)ESBInstance.getValue(sInput,"RET_STATUS"))))
        {
            sAcctNo=DataConvert.toString((String)ESBInstance.getValue(sInput,"ACCT_NO"));
            sDepositAcctNo=DataConvert.toString((String)ESBInstance.getValue(sInput,"DEPOSIT_ACCT_NO"));
            if ("".equals(sDepositAcctNo)){
                // An empty DEPOSIT_ACCT_NO is stored as "1", so the lookup key below always has a
                // value.
                sDepositAcctNo = "1";
            }
            // The connection obtained here is committed after each item and disconnected at the
            // end. sNowDate is the business date read through that connection, not the machine
            // clock.
            Transaction sqlca = StringTools.getSqlca();
            //获取系统日期
            String sNowDate = SystemConfig.getBusinessDate(sqlca.conn);
            Array subElement = (Array)ESBInstance.getValue(sInput,"ACCT_PROPERTY_ARRAY");
            CompositeData freezeInfo = null;
            // ACCT_PROPERTY_ARRAY is not null-checked, so a success response without it throws
            // NullPointerException before any row is written.
            for (int m = 0; m < subElement.size(); m++) {
                freezeInfo = subElement.getStruct(m);
                sFreezeNo = DataConvert.toString((String)ESBInstance.getValue(freezeInfo,"FREEZE_NO"));

                // Existence is checked on account number plus deposit serial only, and both stay
                // the same for every item. With no existing row, the first item inserts and later
                // items update that row, so items carrying F1 then F2 leave FREEZENO as F2.
                ASResultSet rs2 = sqlca.getASResultSet("select 1 from CREDIT_FREEZE_ACCT where FREEZEACCTNO ='"+StringEscapeUtils.escapeSql(sAcctNo)+"' and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(sDepositAcctNo)+"'");
                if (rs2.next()) {
                    // An update refreshes FREEZENO, STATUS, UPDATEDATE and UPDATEUSER and sets
                    // FREEZESTATUS to A; INPUTDATE and INPUTUSER keep their original values.
                    sqlca.executeSQL("update CREDIT_FREEZE_ACCT set FREEZENO='"+StringEscapeUtils.escapeSql(sFreezeNo)+"'," +
                            "STATUS='"+StringEscapeUtils.escapeSql(sAcctStatus)+"',UPDATEDATE='"+StringEscapeUtils.escapeSql(sNowDate)+"',UPDATEUSER='"+StringEscapeUtils.escapeSql(sUserId)+"',FREEZESTATUS='A' where FREEZEACCTNO='"+StringEscapeUtils.escapeSql(sAcctNo)+"'and DEPOSITSERIALNO='"+StringEscapeUtils.escapeSql(sDepositAcctNo)+"'");
                } else {
                    // A new row takes its serial from DBFunction.getSerialNo for
                    // CREDIT_FREEZE_ACCT.SerialNo with prefix RL, and it records the input date
                    // and user instead of the update columns.
                    sSerialNo = DBFunction.getSerialNo("CREDIT_FREEZE_ACCT", "SerialNo", "RL", sqlca);
                    String sSql = "insert into CREDIT_FREEZE_ACCT (" +
                            "SERIALNO, " +
                            "FREEZEACCTNO, " +
                            "FREEZENO, " +
                            "DEPOSITSERIALNO," +
                            "STATUS," +
                            "INPUTDATE, " +
                            "INPUTUSER," +
                            "FREEZESTATUS" +
                            ") values (" +
                            "'"+StringEscapeUtils.escapeSql(sSerialNo)+"', " +
                            "'"+StringEscapeUtils.escapeSql(sAcctNo)+"', " +
                            "'"+StringEscapeUtils.escapeSql(sFreezeNo)+"'," +
                            "'"+StringEscapeUtils.escapeSql(sDepositAcctNo)+"'," +
                            "'"+StringEscapeUtils.escapeSql(sAcctStatus)+"'," +
                            "'"+StringEscapeUtils.escapeSql(sNowDate)+"', " +
                            "'"+StringEscapeUtils.escapeSql(sUserId)+"'," +
                            "'A')";
                    sqlca.executeSQL(sSql);
                }
                // Committing inside the loop makes each item's write durable on its own, so an
                // exception on a later item leaves the earlier rows committed.
                sqlca.conn.commit();
                rs2.close();
            }
            // Reached only on the success path; the connection is released after all items have
            // been processed.
            sqlca.disConnect();
        }
    }

    /**
     * 功能：获取工作日期信息
     */
    public CompositeData selectBusinessDate() throws Exception{
        HashMap parameters = new HashMap();
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        // Carries only the SDB teller and branch codes.
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN0680");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

    /**
     * 功能：客户账户信息查询
     * 描述：返回客户开立账户数量信息
     */
    public CompositeData selectBusinessCount(String sClientNo,String sGlobalType,String sGlobalId) throws Exception{
        HashMap parameters = new HashMap();
        // 客户号
        parameters.put("CLIENT_NO",sClientNo);
        // 证件类型
        parameters.put("GLOBAL_TYPE",sGlobalType);
        // 证件号码
        parameters.put("GLOBAL_ID",sGlobalId);
        // 柜员代码
        parameters.put("USER_ID", getFcrBranUserID("UserID_SDB"));
        // 机构代码
        parameters.put("BRANCH_ID", getFcrBranUserID("BranchID_SDB"));
        // Sent as ASMAIN1530 with the client number and ID document passed unchanged.
        ESBTransaction transaction = OCIConfig.getTransactionByCode("ASMAIN1530");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
        CompositeData input = transaction.transferTrade(null,parameters);
		
        return input;
    }

     /** 取EAI外联前置机用户节点
     *
     * @param sArgValue
     *            配置节点
     * @return 结果值
     */
    	public String getFcrBranUserID(String sArgValue){
        // Returns an empty string for any key other than the four recognised ones.
        String sReturnString = "";
        // The SDB branch and teller codes fall back straight to fixed defaults when the configured
        // value is null or empty; no environment property is consulted.
        if ("BranchID_SDB".equals(sArgValue)){
            sReturnString = OCIConfig.getBranchID_SDB();
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = "9998";
            }
        }else if ("UserID_SDB".equals(sArgValue)){
            sReturnString =OCIConfig.getUserID_SDB();
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = "EB001";
            }
        }else if ("BranchID".equals(sArgValue)){
            // The plain BranchID and UserID chains try OCIConfig first, then the FCRBRANCHID or
            // FCRUSERID property from EnvTools, then a fixed default. For example, an empty
            // configured branch with no environment value yields "9998".
            sReturnString =OCIConfig.getBranchID();
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
            }
            // Repeats the null-and-empty test on whatever the environment lookup returned, so a
            // missing property and an empty one both reach the default.
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = "9998";
            }
        }else if ("UserID".equals(sArgValue)){
            sReturnString =OCIConfig.getUserID();
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
            }
            if ((null == sReturnString) || ("".equals(sReturnString))){
                sReturnString = "VIRTU";
            }
        }
        return sReturnString;
    }
}
