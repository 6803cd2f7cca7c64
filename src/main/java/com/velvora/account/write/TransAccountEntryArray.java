/*
 * Builds and sends ESB posting requests from the accounting entries stored in entry_array_400
 * under one sequence number, and writes a RUSHTASK_MANAGE row for a timed-out request. Each public
 * builder reads the entries, turns each entry pair or row into a HashMap, collects the maps in one
 * list inside a body map, fills a header map, and passes both to ESBTransaction.transferTrade,
 * returning its CompositeData. The PAB builder and the generic builder (through sendZhengTrans)
 * pair entries by serial number, odd with the following even, using getDCEntryArray, while the SDB
 * builder sends one map per row. Operator and branch codes come from getBranUserID, which falls
 * back to the static defaults.
 */
package com.velvora.account.write;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class TransAccountEntryArray {
	/**
	 * Last-resort FCR operator and branch codes, used by getBranUserID when neither OCIConfig nor
	 * the environment property supplies one; FCRBRANCHID is also the IN_BRANCH_ID of a PAB entry
	 * whose TRAN_ORG is empty and whose KH is "Y".
	 */
	public static String FCRUSERID = "VIRTU";
	public static String FCRBRANCHID = "9998";
	
	/**
	 * Defaults used by getBranUserID for the SDB types when OCIConfig returns null or an empty
	 * string.
	 */
	public static String ICSUSERID = "EB001";
	public static String ICSBRANCHID = "9998";
	
	/**
	 * Sends the PAB entries of seqNo as one transfer: each serial pair (1,2), (3,4), ... becomes
	 * one map with an outgoing and an incoming account, and the header carries the mainframe user
	 * and branch, the posting date, statementNo and the pair count.
	 */
	public static CompositeData TransAccountCompositeDataFCR( Transaction sqlca,ESBTransaction transaction,String seqNo,String statementNo,String branchID,String userID) throws Exception {
		CompositeData compositeData = null;
		String tranDate = SystemConfig.getBusinessDate(sqlca.conn);
		String mainFrameBranchID = OrgInfoConfig.getMainFrameOrgId(branchID);
		String mainFrameUserID = getBranUserID("UserID");

		String result[] = new String[]{"","","","","","","","","","","",""};
		String dcArray[] = new String[]{"","","","","","","","","","","",""};
		
		//-----body-----
		//交易开始的分录序号为1
		int entrySerialNo = 1;
		String perPageNum = "";
		
		HashMap Body = new HashMap();
		HashMap header = new HashMap();
		ArrayList entryList = new ArrayList();
		HashMap entryMap = null;
		
		// The column order fixes the indexes used below: 0 serial, 1 CCY, 2 debit/credit flag, 3
		// red flag, 4 account, 5 amount, 6 REMARK1, 7 date without slashes, 8 ENTRY_NUM, 9
		// TRAN_ORG, 10 REMARK2, 11 KH.
		String[][] entryArray = queryStringMatrix(sqlca.conn, "select ENTRY_SERIAL_NO,CCY,DR_CR_FLAG,RED_FLAG,CARD_OR_ACCT_NO,TRAN_AMT,REMARK1,replace(TRAN_DATE,'/','') as TRAN_DATE,ENTRY_NUM,TRAN_ORG,REMARK2,KH from entry_array_400 where Seq_No = ? and BankFlag='PAB' ORDER BY TO_NUMBER(ENTRY_SERIAL_NO)", seqNo);

		// Compared with "1" below; the query selects 1 only when the FCRAccountDateFlag switch row
		// is in use, and that decides whether ACCOUNT_DATE carries the posting date.
		String back_value_flag = DataConvert.toString(sqlca.getString("Select 1 From code_library Where codeno='功能开关' And itemno='FCRAccountDateFlag' And isinuse='1'"));
		
		//分录数组数据，两条为一对
		for(int i = 1;i<entryArray.length;i = i+2) {
			
			// Entries are found by serial value, not by array position; a serial with no row
			// yields an array of empty strings, so its flags match none of the tests below.
			String[] dcArrayC = getDCEntryArray(entryArray,String.valueOf(i+1));
			String[] dcArrayR = getDCEntryArray(entryArray,String.valueOf(i));

			
			//设置分录流水号
			entryMap = new HashMap();
			entryMap.put("SEQ_NO", entrySerialNo++);
			
			// A blue debit or a red credit is the outgoing side; the even-numbered entry is tested
			// first, so if both qualify the odd one's account is ignored, and if neither does
			// OUT_ACCT_NO is not set.
			if(("D".equals(dcArrayC[2])&&"B".equals(dcArrayC[3]))||("C".equals(dcArrayC[2])&&"R".equals(dcArrayC[3]))) {
				
				entryMap.put("OUT_ACCT_NO", dcArrayC[4]);
				
			}else if(("D".equals(dcArrayR[2])&&"B".equals(dcArrayR[3]))||("C".equals(dcArrayR[2])&&"R".equals(dcArrayR[3]))){
				
				entryMap.put("OUT_ACCT_NO", dcArrayR[4]);
			}
			
			// A blue credit or a red debit is the incoming side, with the same precedence and the
			// same absent-key case as OUT_ACCT_NO.
			if(("C".equals(dcArrayC[2])&&"B".equals(dcArrayC[3]))||("D".equals(dcArrayC[2])&&"R".equals(dcArrayC[3]))) {
				
				entryMap.put("IN_ACCT_NO", dcArrayC[4]);
				
			}else if(("C".equals(dcArrayR[2])&&"B".equals(dcArrayR[3]))||("D".equals(dcArrayR[2])&&"R".equals(dcArrayR[3]))){
				
				entryMap.put("IN_ACCT_NO", dcArrayR[4]);	

			}
			// Amount, currency, remark, branches and usage all come from the even-numbered entry
			// of the pair.
			entryMap.put("AMT", dcArrayC[5]);
			entryMap.put("CCY", dcArrayC[1]);
			// The literal text "null" is treated like a missing remark and sent as an empty
			// string.
			if(dcArrayC[6] != null && !"null".equals(dcArrayC[6])) {
				
				entryMap.put("REMARK", dcArrayC[6]);
			}else {
				
				entryMap.put("REMARK", "");
			}

				
			// A non-empty TRAN_ORG sets both branches to its mainframe code; otherwise both use
			// the caller's branch, except that KH "Y" routes the incoming side to FCRBRANCHID.
			if(dcArrayC[9]!=null && !"".equals(dcArrayC[9])){
				entryMap.put("OUT_BRANCH_ID",OrgInfoConfig.getMainFrameOrgId(dcArrayC[9]));
				entryMap.put("IN_BRANCH_ID",OrgInfoConfig.getMainFrameOrgId(dcArrayC[9]));	
			}else{
				if("Y".equals(dcArrayC[11])){
					entryMap.put("OUT_BRANCH_ID",mainFrameBranchID);
					entryMap.put("IN_BRANCH_ID",FCRBRANCHID);	
				}else{
					entryMap.put("OUT_BRANCH_ID",mainFrameBranchID);
					entryMap.put("IN_BRANCH_ID",mainFrameBranchID);						
				}
			}
			if(dcArrayC[10]!=null&&!"null".equals(dcArrayC[10])){	
				entryMap.put("IN_ACCT_USAGE",dcArrayC[10]);	
				entryMap.put("OUT_ACCT_USAGE",dcArrayC[10]);	
			}else{
				entryMap.put("IN_ACCT_USAGE","");
				entryMap.put("OUT_ACCT_USAGE","");	
			}
			
			//开户日期功能开启用
			if(dcArrayC[7] != null && dcArrayR[7] != null && !"".equals(dcArrayC[7]) && !"".equals(dcArrayR[7]) ){
				if(dcArrayC[7].compareTo(dcArrayR[7]) == 0 ) { // String.compareTo 比较相等返回0 	
					tranDate = dcArrayC[7];
				}
			}
			// Strips slashes, which the business date may contain, so the header date is digits
			// only whichever source it came from.
			tranDate = StringFunction.replace(tranDate,"/","");
			entryMap.put("DEDUCT_FLAG", "0");

			String tran_Date = dcArrayC[7];
			// Overwritten on every pair, so the header uses the last even entry's ENTRY_NUM halved
			// with integer division: 4 gives "2", and 5 also gives "2".
			perPageNum = String.valueOf(DataConvert.toInt(dcArrayC[8])/2);
			entryList.add(entryMap);
			// Each pass stores the same list reference under the key; when no pair is built the
			// body has no transfer-array key and PER_PAGE_NUM stays empty.
			Body.put("ASMAINBODY_0200_TRANSFER_ARRAY", entryList);
		}
		//-----header-----
		header.put("USER_ID", mainFrameUserID);
		header.put("BRANCH_ID", mainFrameBranchID);
		header.put("TRAN_DATE", tranDate);
		header.put("API_CODE", "9474440003");
		header.put("STATEMENT_NO", statementNo);
		header.put("BACK_VALUE_DATE", "");
		header.put("PER_PAGE_NUM", perPageNum);
		//开户日期功能开启用
		if("1".equals(back_value_flag)){
			header.put("ACCOUNT_DATE", tranDate);
		}else{
			header.put("ACCOUNT_DATE", "");
		}
		
		
		compositeData = transaction.transferTrade(Body,header);
		
		return compositeData;	
	}

	/**
	 * Sends every SDB entry of seqNo as its own list element rather than as pairs; entry fields
	 * come from each row, while the header's counterparty, currency, reversal flag and loan type
	 * come from the last row read.
	 */
	public static CompositeData TransAccountCompositeDataICS(Transaction sqlca,ESBTransaction transaction,String seqNo,String branchID,String userID) throws Exception {
		
		CompositeData compositeData = null;  //复合数据对象
		String mainFrameBranchID = OrgInfoConfig.getMainFrameOrgId(branchID);
		String mainFrameUserID = getBranUserID("UserID_SDB");
		//---初始化header数据
		String redFlag = "";
		String ccy = "";
		String tranType = "";
		
		//将人行交易码转译成ICS中交易类别
		String loanType = "";
		String counterAcct = "";
		String counterAcctName = "";
		
		//-----body参数-----
		HashMap Body = new HashMap();
		ArrayList entryList = new ArrayList();
		//分录数组
		HashMap entryMap = null;
		
		//-----header参数-----
		HashMap header = new HashMap();
		
		//TRAN_LIST_ARRAY表明所有的分录是一起发送的
		PreparedStatement ps = sqlca.conn.prepareStatement("select ENTRY_SERIAL_NO,CCY,DR_CR_FLAG,RED_FLAG,CARD_OR_ACCT_NO,TRAN_AMT,REMARK1,"
							+"ENTRY_NUM_ICS,TRAN_TYPE_SDB,TRAN_TYPE,OTHERRAC,OTHERNAME,tran_org from entry_array_400 where Seq_No = ? and BankFlag='SDB' ORDER BY TO_NUMBER(ENTRY_SERIAL_NO)");
		ps.setString(1, seqNo);
		ResultSet rs = ps.executeQuery();
		
		// These five values are overwritten per row, so only the last row reaches the header; with
		// no rows they stay empty and the body has no list key.
		while(rs.next()) {
			redFlag = rs.getString("RED_FLAG");//发送体信息
			ccy = rs.getString("CCY");
			tranType = DataConvert.toString(rs.getString("TRAN_TYPE"));			//用于判断交易类型
			counterAcct = DataConvert.toString(rs.getString("OTHERRAC"));
			counterAcctName = DataConvert.toString(rs.getString("OTHERNAME"));
		
			//设置分录数组
			entryMap = new HashMap();
			//添加分录的金融机构代码
			String tranOrg = DataConvert.toString(rs.getString("tran_org"));
			//当分录的TRAN_ORG为空取信用主办行设置分录EAI金融机构代码
			if("".equals(tranOrg)){
				entryMap.put("SUB_BRANCH_ID",mainFrameBranchID);
			}else{
				entryMap.put("SUB_BRANCH_ID",OrgInfoConfig.getMainFrameOrgId(tranOrg));
			}
			entryMap.put("CCY", rs.getString("CCY"));//币种
			entryMap.put("TRAN_AMT", rs.getString("TRAN_AMT"));//金额
			entryMap.put("CR_DR_FLAG", rs.getString("DR_CR_FLAG"));//借贷标识
			
			
			String CARD_OR_ACCT_NO = DataConvert.toString(rs.getString("CARD_OR_ACCT_NO"));
			entryMap.put("BUSS_TYPE", rs.getString("TRAN_TYPE_SDB"));//业务代码
			//7位代码按AcctMessage映射为实际账号
			if(CARD_OR_ACCT_NO.length() == 7 ){
				CARD_OR_ACCT_NO = DataConvert.toString(queryString(sqlca.conn, "select relativecode from code_library where codeno='AcctMessage' and itemattribute = ?", CARD_OR_ACCT_NO));
			}
			// An empty account is only logged to standard output; the entry is still sent with it.
			if("".equals(CARD_OR_ACCT_NO)){
				System.out.println("ICS卡号未配置账号映射！");
			}
			// CheckCardAccNo classifies the number; only the "CardNo" result fills CARD_NO, any
			// other result fills ACCT_NO, and the other field is sent empty.
			if("CardNo".equals(OCIConfig.CheckCardAccNo(CARD_OR_ACCT_NO))){
				entryMap.put("CARD_NO", CARD_OR_ACCT_NO);
				entryMap.put("ACCT_NO", "");
			}else{
				entryMap.put("CARD_NO", "");
				entryMap.put("ACCT_NO", CARD_OR_ACCT_NO);
			}
			
			entryList.add(entryMap);
			Body.put("ASMAINBODY_0290_TRAN_LIST_ARRAY", entryList);
		}
		rs.close();
		ps.close();
		
		//-----设置report体头
		header.put("COUNTER_ACCT_NO", counterAcct);//对方账号
		header.put("COUNTER_ACCT_NAME", counterAcctName);//对方账户户名
		header.put("BRANCH_ID", mainFrameBranchID);
		if("B".equals(redFlag)){//红蓝字标识关系到人行发送的交易对象 正交易的RED_FLAG为B 冲账交易或者删除交易的RED_FLAG为R
			redFlag = "N";
		}
		// Any value other than "B" is passed through unchanged, so "R" stays "R" and the empty
		// flag left by a query with no rows stays empty.
		header.put("REVERSAL_FLAG", redFlag);//N正交易，R冲正
		header.put("CCY", ccy);//币种
		header.put("CA_TT_FLAG", "C");//现转标识
		header.put("REMARK", "");//附言
		//A、B直接作为贷款类型，其余按交易类型转译
		if("A".equals(tranType) || "B".equals(tranType)){
			header.put("LOAN_TYPE", tranType);
		}else {
			// Other types are translated: "010" becomes "W", and anything else, including an empty
			// type, becomes "X".
			loanType = "010".equals(tranType) ? "W" : "X" ;
			header.put("LOAN_TYPE", loanType);
		}
		header.put("USER_ID", mainFrameUserID);
		header.put("BRANCH_ID", mainFrameBranchID);
		
		compositeData = transaction.transferTrade(Body,header);
		
		return compositeData;	
	}

	/**
	 * Reads the entries of seqNo regardless of BankFlag and hands them to sendZhengTrans, which
	 * pairs them and sends the transfer; the posting date is the business date with slashes
	 * removed.
	 */
	public static CompositeData TransAccountCompositeData(Transaction sqlca,ESBTransaction transaction,String seqNo,String branchID) throws Exception {
		CompositeData compositeData = null;
		
		String tranDate = SystemConfig.getBusinessDate(sqlca.conn);
		tranDate = StringFunction.replace(tranDate,"/","");
		String mainFrameBranchID = OrgInfoConfig.getMainFrameOrgId(branchID);
		
		//交易开始的分录序号为1
		int entrySerialNo = 1;
		String perPageNum = "";
		
		String result[] = new String[]{"","","","","","","","","","",""};
		String dcArray[] = new String[]{"","","","","","","","","","",""};
		
		HashMap body = new HashMap();
		
		ArrayList entryList = new ArrayList();

		
		// Eleven columns here: indexes 9 TRAN_TYPE_SDB and 10 TRAN_TYPE take the places of
		// TRAN_ORG and REMARK2 in the PAB query, and the pairing code reads them by those
		// positions.
		String[][] entryArray = queryStringMatrix(sqlca.conn, "SELECT ENTRY_SERIAL_NO,CCY,DR_CR_FLAG,RED_FLAG,CARD_OR_ACCT_NO,TRAN_AMT,REMARK1,replace(TRAN_DATE,'/','') as TRAN_DATE,ENTRY_NUM,TRAN_TYPE_SDB,TRAN_TYPE from entry_array_400 where Seq_No = ? ORDER BY TO_NUMBER(ENTRY_SERIAL_NO)", seqNo);
		compositeData = sendZhengTrans(compositeData,transaction,entryList,body,entryArray,result,dcArray,entrySerialNo,perPageNum,mainFrameBranchID,tranDate);
		return compositeData;	
	}
	
	/**
	 * Builds one map per serial pair (odd i, even i+1) into Body, sets TRAN_TYPE, TRAN_DATE and
	 * ENTRY_NUM in a fresh header and sends both; dcArray and result are reassigned per pair, so
	 * the values passed in matter only when no pair is built.
	 */
	private static CompositeData sendZhengTrans(CompositeData compositeData,ESBTransaction transaction,ArrayList entryList,HashMap Body,String[][] entryArray
			,String[] result,String[] dcArray,int entrySerialNo,String perPageNum,String mainFrameBranchID,String tranDate) throws Exception {
		
		HashMap entryMap = null;    //设置分录数组
		HashMap header = new HashMap();    //设置report头区数组
		
		for(int i = 1;i<entryArray.length;i = i+2){ //分录数组
			//流水分录 0偶数 + 基础分录 1奇数
			//0为正蓝分录，1为正红分录
			
			dcArray = getDCEntryArray(entryArray,String.valueOf(i+1));
			result = getDCEntryArray(entryArray,String.valueOf(i));
			
			//设置分录流水号
			entryMap = new HashMap();
			entryMap.put("ENTRY_SERIAL_NO", entrySerialNo++);
			// Same outgoing and incoming rules as the PAB builder, but each account goes to a card
			// field or an account field according to CheckCardAccNo, with the other field sent
			// empty.
			if(("D".equals(dcArray[2])&&"B".equals(dcArray[3]))||("C".equals(dcArray[2])&&"R".equals(dcArray[3]))) {
				if("CardNo".equals(OCIConfig.CheckCardAccNo(dcArray[4]))){//CardNo账号
					entryMap.put("OUT_CARD_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("OUT_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("OUT_ACCT_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("OUT_CARD_NO","");
				}
			}else if(("D".equals(result[2])&&"B".equals(result[3]))||("C".equals(result[2])&&"R".equals(result[3]))){
				if("CardNo".equals(OCIConfig.CheckCardAccNo(result[4]))){//CardNo账号
					entryMap.put("OUT_CARD_NO", DataConvert.toString(result[4]));
					entryMap.put("OUT_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("OUT_ACCT_NO", DataConvert.toString(result[4]));	
					entryMap.put("OUT_CARD_NO","");
				}
			}
			
			if(("C".equals(dcArray[2])&&"B".equals(dcArray[3]))||("D".equals(dcArray[2])&&"R".equals(dcArray[3]))) {
				if("CardNo".equals(OCIConfig.CheckCardAccNo(dcArray[4]))){//CardNo账号
					entryMap.put("IN_CARD_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("IN_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("IN_ACCT_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("IN_CARD_NO","");
				}
			}else if(("C".equals(result[2])&&"B".equals(result[3]))||("D".equals(result[2])&&"R".equals(result[3]))){
				if("CardNo".equals(OCIConfig.CheckCardAccNo(result[4]))){//CardNo账号
					entryMap.put("IN_CARD_NO", DataConvert.toString(result[4]));
					entryMap.put("IN_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("IN_ACCT_NO", DataConvert.toString(result[4]));	
					entryMap.put("IN_CARD_NO","");
				}
			}
			
			entryMap.put("TRAN_AMT", dcArray[5]);
			entryMap.put("CCY", dcArray[1]);
			entryMap.put("BUSS_TYPE", DataConvert.toString(dcArray[9]));//业务代码
			entryMap.put("TRAN_SUB_BRANCH_ID",mainFrameBranchID);
			// Loan type is set per entry: TRAN_TYPE "010" gives "W", and any other value gives
			// "X".
			String loanType = "010".equals(dcArray[10]) ? "W" : "X" ;
			entryMap.put("LOAN_TYPE", loanType);
			perPageNum = String.valueOf(DataConvert.toInt(dcArray[8])/2);
			
			//将分录存入entryList中，再将借贷分录存入 “Body”中
			entryList.add(entryMap);
			Body.put("ASMAINBODY_0230_ENTRY_ARRAY", entryList);
			
		}
		
		// Uses the even entry of the last pair: RED_FLAG "B" gives "1", anything else gives "2";
		// with no pair, dcArray is still the caller's array of empty strings, so "2" is sent.
		header.put("TRAN_TYPE", "B".equals(dcArray[3])?"1":"2");//分录标识,'1',正交易，'2',冲交易
		header.put("TRAN_DATE", tranDate);
		header.put("ENTRY_NUM", perPageNum);//分录总数
		
		//-----赋值接口
		compositeData =  transaction.transferTrade(Body,header);
		return compositeData;
	}

	/**
	 * Walks pairs from the highest serial down and sets accounts only from red entries: a red
	 * credit is the incoming side and a red debit the outgoing side; the other entry fields and
	 * the header are computed as in sendZhengTrans.
	 */
	private static CompositeData sendFanTrans(CompositeData compositeData,ESBTransaction transaction,ArrayList entryList,HashMap Body,String[][] entryArray
			,String[] result,String[] dcArray,int entrySerialNo,String perPageNum,String mainFrameBranchID,String tranDate) throws Exception{
		HashMap entryMap = null;
		HashMap header = new HashMap();
		
		// i starts at the row count and drops by two, pairing i with i-1: 4 rows give (4,3) then
		// (2,1); 3 rows give (3,2) then (1,0), where serial 0 finds no row and yields empty
		// strings.
		for(int i = entryArray.length; i>0; i=i-2){ //分录数组
			//流水分录 count偶数 + 基础分录 count-1 奇数   0--0 1-1   2--1 3-2  4--2 5-3
			//0为正蓝分录，1为正红分录
			
			dcArray = getDCEntryArray(entryArray,String.valueOf(i));
			result = getDCEntryArray(entryArray,String.valueOf(i-1));
			
			//设置分录流水号
			entryMap = new HashMap();
			entryMap.put("ENTRY_SERIAL_NO", entrySerialNo++);
			if("C".equals(dcArray[2])&&"R".equals(dcArray[3])){
				//判断卡号账号起始	
				if("CardNo".equals(OCIConfig.CheckCardAccNo(dcArray[4]))){//CardNo账号
					entryMap.put("IN_CARD_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("IN_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("IN_ACCT_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("IN_CARD_NO","");
				}
			}else if("C".equals(result[2])&&"R".equals(result[3])){
				//判断卡号账号起始	
				if("CardNo".equals(OCIConfig.CheckCardAccNo(result[4]))){//CardNo账号
					entryMap.put("IN_CARD_NO", DataConvert.toString(result[4]));
					entryMap.put("IN_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("IN_ACCT_NO", DataConvert.toString(result[4]));	
					entryMap.put("IN_CARD_NO","");
				}
			}
			
			if("D".equals(dcArray[2])&&"R".equals(dcArray[3])){
				//判断卡号账号起始	
				if("CardNo".equals(OCIConfig.CheckCardAccNo(dcArray[4]))){//CardNo账号
					entryMap.put("OUT_CARD_NO", DataConvert.toString(dcArray[4]));
					entryMap.put("OUT_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("OUT_ACCT_NO", DataConvert.toString(dcArray[4]));	
					entryMap.put("OUT_CARD_NO","");
				}
			}else if("D".equals(result[2])&&"R".equals(result[3])){
				//判断卡号账号起始	
				if("CardNo".equals(OCIConfig.CheckCardAccNo(result[4]))){//CardNo账号
					entryMap.put("OUT_CARD_NO", DataConvert.toString(result[4]));
					entryMap.put("OUT_ACCT_NO","");
				}else{//10-AcctNo 账号
					entryMap.put("OUT_ACCT_NO", DataConvert.toString(result[4]));	
					entryMap.put("OUT_CARD_NO","");
				}
			}
			entryMap.put("TRAN_AMT", dcArray[5]);
			entryMap.put("CCY", dcArray[1]);
			entryMap.put("BUSS_TYPE", DataConvert.toString(dcArray[9]));
			entryMap.put("TRAN_SUB_BRANCH_ID",mainFrameBranchID);
			String loanType = "010".equals(dcArray[10]) ? "W" : "X" ;
			entryMap.put("LOAN_TYPE", loanType);
			
			//计算分录笔数
			perPageNum = String.valueOf(DataConvert.toInt(dcArray[8])/2);
			//保存分录
			entryList.add(entryMap);
			Body.put("ASMAINBODY_0230_ENTRY_ARRAY", entryList);
			
		}
		
		header.put("TRAN_TYPE","B".equals(dcArray[3])?"1":"2");//分录标识
		header.put("TRAN_DATE", tranDate);
		header.put("ENTRY_NUM", perPageNum);//分录总数
		
		//-----赋值接口
		compositeData =  transaction.transferTrade(Body,header);
		
		return compositeData;
	}

	/**
	 * 按分录序号查找分录，找不到时返回空值数组
	 */
	private static String[] getDCEntryArray(String[][] entryArray,String seq){
		// Twelve empty strings, so the callers can read any index up to 11 when the serial is
		// absent.
		String[] temp = new String[]{"","","","","","","","","","","",""};
		
		for(int j=0;j<entryArray.length;j++){
			// String comparison, so seq "1" does not match a stored "01"; the first matching row
			// wins.
			if(entryArray[j][0].equals(seq)){
				temp = entryArray[j];
				break;
			}
		}
		
		return temp;
	}
	
	/**
	 * Binds every parameter as a string in order and reads every column with getString, giving one
	 * String row per result row; the result set and the statement are closed in finally blocks
	 * even when reading throws.
	 */
	private static String[][] queryStringMatrix(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				ArrayList<String[]> rows = new ArrayList<String[]>();
				while (rs.next()) {
					String[] row = new String[cols];
					for (int c = 0; c < cols; c++) {
						row[c] = rs.getString(c + 1);
					}
					rows.add(row);
				}
				// A query with no rows gives a zero-length array, which the pairing loops treat as
				// nothing to send.
				return rows.toArray(new String[rows.size()][]);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns the first column of the first row, or null when the query finds no row; further rows
	 * are ignored.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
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
	
	/**
	 * 
	 * @param sqlca Transaction : 数据库事务
	 * @param tran_Seq String : 交易流水号
	 * @param iseqNo String : 请求流水号 
	 * @param branch_id String : 机构号
	 * @param bankFlag String : 银行标识
	 */
	public static void InsertTimeOutRecord(Transaction sqlca,String tran_Seq,String iseqNo,String branch_id,String bankFlag) throws Exception {

		// Writes one RUSHTASK_MANAGE row with TASK_NUM 0 and OPER_RESULT 'F' for the timed-out
		// request, then commits.
		String mainFrameBranchID = OrgInfoConfig.getMainFrameOrgId(branch_id);
		String branUserID = getBranUserID("UserID");
		// The new key is drawn from DBFunction before the insert; the branch is stored as its
		// mainframe code, and the user comes from the FCR "UserID" lookup whatever bankFlag is.
		String serialNo = DBFunction.getSerialNo("RUSHTASK_MANAGE","SerialNo",sqlca);
		PreparedStatement ps = sqlca.conn.prepareStatement("insert into RUSHTASK_MANAGE(SERIALNO,TRANS_SEQ,TRAN_DATE,RELATIVE_SERIALNO,TASK_NUM,OPER_RESULT,BRANCH_ID,USER_ID,UPDATETIME,BANKFLAG) VALUES(?,?,?,?,0,'F',?,?,?,?)");
		try {
			ps.setString(1, serialNo);
			ps.setString(2, tran_Seq);
			ps.setString(3, SystemConfig.getBusinessDate(sqlca.conn));
			ps.setString(4, iseqNo);
			ps.setString(5, mainFrameBranchID);
			ps.setString(6, branUserID);
			// UPDATETIME joins the business date and the current time with a single space.
			ps.setString(7, SystemConfig.getBusinessDate(sqlca.conn)+" "+StringFunction.getNow());
			ps.setString(8, bankFlag);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// Commits the connection itself, so any uncommitted work already done on sqlca.conn
		// becomes permanent along with this row.
		sqlca.conn.commit();
	}
	
	/**
	 * Resolves a code by type: the SDB types try OCIConfig and then the ICS defaults, the FCR
	 * types try OCIConfig, then the environment property of the same name, then the FCR defaults;
	 * any other type returns an empty string.
	 */
	public static String getBranUserID(String type){
		String branUserID = "";
		//获取ICS XML中的BranchID信息
		if("BranchID_SDB".equals(type)){
			branUserID = OCIConfig.getBranchID_SDB();
			if(branUserID == null || "".equals(branUserID)) branUserID = ICSBRANCHID;
		}else if("UserID_SDB".equals(type)){
			branUserID = OCIConfig.getUserID_SDB();
			if(branUserID == null || "".equals(branUserID)) branUserID = ICSUSERID;
		}else if("BranchID".equals(type)){
			branUserID = OCIConfig.getBranchID();
			if(branUserID == null || "".equals(branUserID)) branUserID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));            
			if(branUserID == null || "".equals(branUserID)) branUserID = FCRBRANCHID;
		}else if("UserID".equals(type)){
			// For "UserID", if OCIConfig returns an empty string and no FCRUSERID property is set,
			// the result is the current value of FCRUSERID.
			branUserID = OCIConfig.getUserID();
			if(branUserID == null || "".equals(branUserID)) branUserID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));            
			if(branUserID == null || "".equals(branUserID)) branUserID = FCRUSERID;
		}
			
		return branUserID;
	}
}
