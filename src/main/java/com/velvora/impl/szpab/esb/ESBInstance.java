/*
 * Sends numbered ESB trades and returns each reply as a CompositeData. Most methods fill a HashMap
 * with request fields, fetch the ESBTransaction for a trade code from OCIConfig, copy this
 * instance's BIZ_SEQ_NO onto it and call transferTrade. The transfer, freeze and thaw methods also
 * read Putout_Account or capitalcontrol_info rows and write the reply's status and message back.
 * The static getValue searches a reply tree by name and is how every method reads RET_STATUS and
 * other reply fields. strideBankTransfer delegates to strideBankTransferUseUPP, and
 * queryStrideBankTransferResult picks a query path from the use_upp value that the transfer
 * methods store.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.account.entity.CapitalControlInfo;
import com.velvora.account.entity.IndInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.instance.CheckInputInfo;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

public class ESBInstance
{
	/**
	 * Last-resort user id in getFcrBranUserID("UserID"), used when neither OCIConfig nor the
	 * FCRUSERID environment property gives a non-empty value.
	 */
	public final String FCRUSERID = "VIRTU";
	/**
	 * Last-resort branch id for both "BranchID" and "BranchID_SDB" in getFcrBranUserID.
	 */
	public final String FCRBRANCHID = "9998";
	
	/**
	 * Fallback user id for "UserID_SDB" in getFcrBranUserID when OCIConfig.getUserID_SDB() is null
	 * or empty.
	 */
	public final String ICSUSERID = "EB001";
	public final String ICSBRANCHID = "9998";
	
	/**
	 * Shared mutable state: most trade methods copy this value onto the fetched transaction before
	 * sending, so it must be set on the instance before the call. queryBankIDUse400 and
	 * queryBankIDUseUPP do not copy it. capitalRemit also hands it to the account writer.
	 */
	public String BIZ_SEQ_NO = "";

	/**
	 * 信贷批复元素同步（201）
	 * @param orgID
	 * @param userID
	 * @param CreditSeqNo
	 * @param CreditAmt
	 * @param MaturityDate
	 * @param Status
	 * @return
	 * @throws Exception
	 */
	public CompositeData changClInfo(String orgID,String userID,String CreditSeqNo,double CreditAmt,String MaturityDate,String Status) throws Exception
	{
		HashMap bodyFields = new HashMap();
		bodyFields.put("CREDIT_SEQ_NO", CreditSeqNo);
		// String.valueOf(double) uses Java's double formatting, so 1000 is sent as "1000.0" and
		// 12500000 as "1.25E7".
		bodyFields.put("CREIDT_AMT", String.valueOf(CreditAmt));
		//到期日去掉日期分隔符
		if(MaturityDate!=null)
		{
			// Only slashes are removed, so a yyyy/MM/dd value becomes yyyyMMdd. A null date is put
			// into the map as null.
			MaturityDate = MaturityDate.replace("/", "");
		}
		bodyFields.put("MATURITY_DATE", MaturityDate);
		bodyFields.put("STATUS", Status);
		
		// These two keys are mixed case, unlike the upper-case ORGID/USERID keys most other
		// methods use.
		bodyFields.put("OrgID", orgID);
		bodyFields.put("UserID", userID);
		
		// The transaction is looked up by trade code. The null first argument to transferTrade
		// means only the body field map is supplied.
		ESBTransaction transaction = OCIConfig.getTransactionByCode("201");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		return outData;
	}
	/**
	 * 票据影像传输（701）
	 * @param orgID
	 * @param userID
	 * @param SEQ_ID
	 * @param FILE_PATH
	 * @param FILE_RECORD_NUM
	 * @return
	 * @throws Exception
	 */
	public CompositeData filesTransfer(String orgID,String userID,String SEQ_ID,String FILE_PATH,String FILE_RECORD_NUM) throws Exception
	{
		HashMap bodyFields = new HashMap();
		bodyFields.put("ORGID", orgID);
		bodyFields.put("USERID", userID);
		bodyFields.put("SEQ_ID", SEQ_ID);
		bodyFields.put("FILE_PATH", FILE_PATH);
		bodyFields.put("FILE_RECORD_NUM", FILE_RECORD_NUM);
		// The sub-system number is fixed here; filesTransferForMsg sends the same 701 trade with a
		// caller-chosen number instead.
		bodyFields.put("SUB_SYSTEM_NO", "136129");
		ESBTransaction transaction = OCIConfig.getTransactionByCode("701");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		// RET_STATUS is read only for the console line. The reply is returned whatever its status,
		// so callers must check it themselves.
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		System.out.println("ret_status="+RET_STATUS);
		return outData;
	}
	/**
	 * 票据影像传输结果查询（703）
	 * @param orgID
	 * @param userID
	 * @param SEQ_ID
	 * @param FILE_PATH
	 * @param RESULT
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryFilesTransfer(String orgID,String userID,String SEQ_ID,String FILE_PATH,String RESULT) throws Exception
	{
		HashMap bodyFields = new HashMap();
		bodyFields.put("ORGID", orgID);
		bodyFields.put("USERID", userID);
		bodyFields.put("SEQ_ID", SEQ_ID);
		// RESULT is passed through unchanged; the query otherwise mirrors the 701 request fields.
		bodyFields.put("RESULT", RESULT);
		bodyFields.put("FILE_PATH", FILE_PATH);
		bodyFields.put("SUB_SYSTEM_NO", "136129");
		ESBTransaction transaction = OCIConfig.getTransactionByCode("703");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		System.out.println("ret_status="+RET_STATUS);
		return outData;
	}
	//影像传输（701），子系统号由调用方指定
	public CompositeData filesTransferForMsg(String orgID,String userID,String SEQ_ID,String FILE_PATH,String FILE_RECORD_NUM,String restrictSubSystemNo) throws Exception
	{
		HashMap bodyFields = new HashMap();
		bodyFields.put("ORGID", orgID);
		bodyFields.put("USERID", userID);
		bodyFields.put("SEQ_ID", SEQ_ID);
		bodyFields.put("FILE_PATH", FILE_PATH);
		bodyFields.put("FILE_RECORD_NUM", FILE_RECORD_NUM);
		// This is the only difference from filesTransfer: the caller supplies SUB_SYSTEM_NO.
		bodyFields.put("SUB_SYSTEM_NO", restrictSubSystemNo);
		ESBTransaction transaction = OCIConfig.getTransactionByCode("701");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		System.out.println("ret_status="+RET_STATUS);
		return outData;
	}	
	/**
	 * 额度计核销标记设置（901）
	 * @param TranDate
	 * @param TranType
	 * @param CardOrAcctNo
	 * @param Remark
	 * @param ccy
	 * @param OrgID
	 * @param UserID
	 * @param LmtAmt
	 * @return
	 * @throws Exception
	 */
	public CompositeData creditFlagSet(String TranDate,String TranType,String CardOrAcctNo,String Remark,
			String ccy,String OrgID,String UserID,String LmtAmt
			) throws Exception
	{
		HashMap bodyFields = new HashMap();
		bodyFields.put("TRAN_DATE", TranDate);
		bodyFields.put("TRAN_TYPE", TranType);
		bodyFields.put("CARD_OR_ACCT_NO", CardOrAcctNo);
		bodyFields.put("REMARK", Remark);
		bodyFields.put("CCY", ccy);
		// LmtAmt is forwarded as the caller's string, unlike the double-valued amounts other
		// methods format with String.valueOf.
		bodyFields.put("LMTAMT", LmtAmt);
		// DESCRIBE repeats the card or account number.
		bodyFields.put("DESCRIBE", CardOrAcctNo);
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		ESBTransaction transaction = OCIConfig.getTransactionByCode("901");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		return outData;
	}
	/**
	 * 支行人员帐户查询（102）
	 * @param OrgID
	 * @param UserID
	 * @param SerialNo
	 * @return
	 */
	public CompositeData rAccount(String OrgID,String UserID,String SerialNo)
	{  
		CompositeData outData = null;
		// Any exception is printed and swallowed, so a failed lookup or send returns null rather
		// than throwing.
		try {
			HashMap sheader = new HashMap();
		     HashMap parser_map = new HashMap();
		     
		     // Builds a SQL where-clause fragment, not a field value. escapeSql doubles single
		     // quotes, so a serial number O'1 becomes where serialno = 'O''1'. The fragment
		     // travels in the first map under BODY_102, and the plain fields travel in the second.
		     String BODY_102 = "  where serialno = '"+ StringEscapeUtils.escapeSql(SerialNo) + "'";
		     sheader.put("BODY_102", BODY_102);
		     parser_map.put("ORGID", OrgID);
		     parser_map.put("USERID", UserID);
		     parser_map.put("DESCRIBE", SerialNo);
		     
		     ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("102");
		     transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		     outData = transactionProxy.transferTrade(sheader, parser_map);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	    return outData;
	}
	
	public CompositeData signalMessage(String OrgID, String UserID, String MOBILE_NO, String EXPIRE_DATE,
			 String MESSAGE_ARRANGE_DATE,String MESSAGE_TEMPLATE_CODE,HashMap TEMPLATE_PARA_ARRAY_LIST) throws Exception
	{
		ESBTransaction transactionProxy = null;
		CompositeData bodyOutData = null;
		Transaction SqlObject = null;
		try
		{
			// The connection is needed only by buildMessage below and is released in the finally
			// block on every path.
			SqlObject = StringTools.getSqlca();
			transactionProxy = OCIConfig.getTransactionByCode("106");
			transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
			HashMap bodyReqParams = new HashMap();
			
			// These values go into the transaction's constantsList rather than a body map;
			// bodyReqParams stays empty.
			transactionProxy.constantsList.put("ORGID", OrgID);
			transactionProxy.constantsList.put("USERID", UserID);
			
			transactionProxy.constantsList.put("MESSAGE_TEMPLATE_CODE", MESSAGE_TEMPLATE_CODE);
			transactionProxy.constantsList.put("PHONE_NO", MOBILE_NO);
			transactionProxy.constantsList.put("EXPIRE_DATE", EXPIRE_DATE);
			transactionProxy.constantsList.put("MESSAGE_ARRANGE_DATE", MESSAGE_ARRANGE_DATE);
			// 组包，构建交易数据结构
			CompositeData commData = transactionProxy.buildMessage(bodyReqParams, null, SqlObject.conn);
			// getValue returns the first MESSAGE_ARRAY found anywhere in the built message. If
			// there is none, or it is empty, the parameters are skipped and the message is sent as
			// built.
			Array tmpArray = (Array) ESBInstance.getValue(commData, "MESSAGE_ARRAY");
			if (tmpArray != null && tmpArray.size() > 0)
			{
				// Only the first element of the array receives the parameter list.
				CompositeData tmpStruct = tmpArray.getStruct(0);

				Array paraArray = new Array();
				// One parameter struct is created per map entry. HashMap iteration order is
				// unspecified, so the order of parameters in the array can vary between runs.
				Iterator keyIterator = TEMPLATE_PARA_ARRAY_LIST.keySet().iterator();
				while (keyIterator.hasNext() && paraArray != null)
				{
					CompositeData paraStruct = new CompositeData();
					String PARA_NAME = (String) keyIterator.next();
					String PARA_VALUE = (String) TEMPLATE_PARA_ARRAY_LIST.get(PARA_NAME);
					
					// 生成参数类型
					String FIELD_TYPE = "";
					// FIELD_TYPE is "S" followed by the value length, zero-padded to three digits:
					// length 7 gives S007, 42 gives S042 and 250 gives S250. A null value throws
					// NullPointerException here.
					int keyWordLenth = PARA_VALUE.length();
					if (keyWordLenth >= 10 && keyWordLenth < 100)
						FIELD_TYPE = "S0" + Integer.toString(keyWordLenth);
					else if (keyWordLenth < 10 && keyWordLenth >= 0) {
						FIELD_TYPE = "S00" + Integer.toString(keyWordLenth);
					} else {
						FIELD_TYPE = "S" + Integer.toString(keyWordLenth);
					}
					
					CommonUnit.setCompositeData(paraStruct, null, "PARA_NAME", PARA_NAME, 50);
					CommonUnit.setCompositeData(paraStruct, null, "FIELD_TYPE", FIELD_TYPE, 50);
					CommonUnit.setCompositeData(paraStruct, null, "PARA_VALUE", PARA_VALUE, 50);
					paraArray.addStruct(paraStruct);
				}
				// The finished parameter array is attached to the first message struct under
				// TEMPLATE_PARA_ARRAY.
				tmpStruct.addArray("TEMPLATE_PARA_ARRAY", paraArray);
			}

			bodyOutData=transactionProxy.transferTrade(commData);
			String RET_STATUS =(String) ESBInstance.getValue(bodyOutData, "RET_STATUS");
			System.out.println("ret_status="+RET_STATUS);
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
			// The exception is rethrown after printing, and the finally block still closes the
			// connection.
			throw ex;
		} finally
		{
			if (SqlObject != null)
				SqlObject.disConnect();
		}
		return bodyOutData;
	}
	/**
	 * 保证金共管户建立（10801）
	 * @param OrgID
	 * @param UserID
	 * @param GUARANTEE_DEDUCT_ACCT_NO
	 * @param guaranteeCustomerNo
	 * @param SUB_BRANCH_ID
	 * @param ccy
	 * @param amt
	 * @return
	 * @throws Exception
	 */
	public CompositeData newBail(String OrgID,String UserID,String GUARANTEE_DEDUCT_ACCT_NO,String guaranteeCustomerNo
			,String SUB_BRANCH_ID,String ccy,double amt) throws Exception
	{
		CompositeData outData = null;
		try
		{
			HashMap SHead = new HashMap();
			HashMap HParser_map = new HashMap();
			HParser_map.put("GUARANTEE_DEDUCT_ACCT_NO", GUARANTEE_DEDUCT_ACCT_NO);
			HParser_map.put("CLIENT_NO", guaranteeCustomerNo);
			HParser_map.put("SUB_BRANCH_ID", SUB_BRANCH_ID);
			// The guarantee type is always "08" for this trade.
			HParser_map.put("GUARANTEE_TYPE", "08");
			HParser_map.put("CCY", ccy);
			// The double amount becomes text with Java formatting; for example, 500 is sent as
			// "500.0".
			HParser_map.put("AMT", String.valueOf(amt));
			HParser_map.put("ORGID", OrgID);
			HParser_map.put("USERID", UserID);
			
			ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("10801");
			transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
			// An empty header map is passed here, where most other methods pass null.
			outData = transactionProxy.transferTrade(SHead, HParser_map);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			// Unlike rAccount, the exception is rethrown after printing, so callers see the
			// failure.
			throw e;
		}
		return outData;
	}
	
	/**
	 * 保证金共管户销户（10802）
	 * @param OrgID
	 * @param UserID
	 * @param GUARANTEE_ACCT_NO
	 * @param DEPOSIT_ACCT_NO
	 * @param ccy
	 * @return
	 * @throws Exception
	 */
	public CompositeData destroyBail(String OrgID,String UserID,String GUARANTEE_ACCT_NO,String DEPOSIT_ACCT_NO
			,String ccy) throws Exception
	{
		HashMap bodyFields = new HashMap();
		
		bodyFields.put("GUARANTEE_ACCT_NO", GUARANTEE_ACCT_NO);
		bodyFields.put("DEPOSIT_ACCT_NO", DEPOSIT_ACCT_NO);
		bodyFields.put("CCY", ccy);
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		ESBTransaction transaction = OCIConfig.getTransactionByCode("10802");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		// Status and message are read only for the console line; the reply is returned unchanged.
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
		System.out.println("ret_msg:"+RET_MSG+"@@ret_status:"+RET_STATUS);
		
		return outData;
	}
	
	/**
	 * 还款日代扣交易（105）
	 * @param OrgID
	 * @param UserID
	 * @param OUT_CARD_NO
	 * @param IN_CARD_NO
	 * @param ccy
	 * @param OUT_ACCT_SEQ_NO
	 * @param TRAN_AMT
	 * @param BUSS_TYPE_NO
	 * @return
	 * @throws Exception
	 */
	public CompositeData getDeposit(String OrgID,String UserID,String OUT_CARD_NO,String IN_CARD_NO,String ccy,String OUT_ACCT_SEQ_NO,
				double TRAN_AMT,String BUSS_TYPE_NO) throws Exception
	{
		HashMap bodyFields = new HashMap();

		// CheckCardAccNo classifies the payer number. A card number is sent as OUT_CARD_NO
		// together with BUSS_TYPE_NO. Anything else is sent as FROM_CARD_NO, and BUSS_TYPE_NO is
		// then left out.
		if("CardNo".equals(OCIConfig.CheckCardAccNo(OUT_CARD_NO)))
		{
			bodyFields.put("OUT_CARD_NO", OUT_CARD_NO);
			bodyFields.put("BUSS_TYPE_NO", BUSS_TYPE_NO);
		}
		else 
			bodyFields.put("FROM_CARD_NO", OUT_CARD_NO);
		// The payee is classified the same way: a card goes as IN_CARD_NO, anything else as
		// TO_ACCT_NO.
		if("CardNo".equals(OCIConfig.CheckCardAccNo(IN_CARD_NO)))
			bodyFields.put("IN_CARD_NO",IN_CARD_NO);
		else 
			bodyFields.put("TO_ACCT_NO",IN_CARD_NO);
		bodyFields.put("CCY", ccy);
		bodyFields.put("OUT_ACCT_SEQ_NO", OUT_ACCT_SEQ_NO);
		bodyFields.put("TRAN_AMT", String.valueOf(TRAN_AMT));
		// USER_ID is a fixed value sent alongside the caller's USERID.
		bodyFields.put("USER_ID", "RCPMS");
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		ESBTransaction transaction = OCIConfig.getTransactionByCode("105");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
		System.out.println("ret_msg:"+RET_MSG+"@@ret_status:"+RET_STATUS);
		
		return outData;
		
	}
	
	/**
	 * 查询账户余额（107）
	 * @param OrgID
	 * @param UserID
	 * @param ACCT_NO
	 * @param CARD_NO
	 * @param ccy
	 * @param BUSS_TYPE
	 * @param fixedSeqNo
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryAccountBalance(String OrgID,String UserID,String ACCT_NO,String CARD_NO,String ccy,String BUSS_TYPE,String fixedSeqNo) throws Exception
	{
		HashMap bodyFields = new HashMap();

		bodyFields.put("ACCT_NO", ACCT_NO);
		bodyFields.put("CARD_NO", CARD_NO);
		bodyFields.put("CCY", ccy);
		// A null or empty business type defaults to "81".
		if(BUSS_TYPE==null || "".equals(BUSS_TYPE))
			BUSS_TYPE = "81";
		bodyFields.put("BUSS_TYPE", BUSS_TYPE);
		bodyFields.put("FIXED_SEQ_NO", fixedSeqNo);
		// String concatenation turns null into "null", so CARD_NO "6222" with a null ACCT_NO
		// describes the query as ending in "6222null".
		bodyFields.put("DESCRIBE", "查询卡号为："+CARD_NO+ACCT_NO);
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		ESBTransaction transaction = OCIConfig.getTransactionByCode("107");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		
		return outData;
		
	}
	/**
	 * 查询账户基本信息（109）
	 * @param OrgID
	 * @param UserID
	 * @param GLOBAL_TYPE
	 * @param GLOBAL_ID
	 * @param CustomerID
	 * @param CARD_NO
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryAccount(String OrgID,String UserID,String GLOBAL_TYPE,String GLOBAL_ID,String CustomerID,String CARD_NO) throws Exception
	{
		CompositeData handlerMap = null;
		HashMap bodyFields = new HashMap();  
		String sql = "";
		Transaction sl = null;
		try{
			
			// When both CustomerID and a certificate type and number are given, the certificate
			// query replaces the customer query. With neither, sql stays empty and no query is
			// run.
			if(CustomerID!=null&& CustomerID.length()>0){
				sql = "select MFCustomerID,'' as CertType, '' as CertID from Customer_Info where customerID = '"+StringEscapeUtils.escapeSql(CustomerID)+"'";
			}
			if(GLOBAL_TYPE!=null && GLOBAL_TYPE.length()>0 && GLOBAL_ID!=null && GLOBAL_ID.length()>0){
				sql = "select '' as MFCustomerID,getcodefortrade('CertType',ItemNo,'ESB') as CertType,'' as CertID from code_library where CodeNo = 'CertType' and  ItemNo = '"+ StringEscapeUtils.escapeSql(GLOBAL_TYPE) +"'";
			}
			// The connection is opened even when no query will run. It is released before the ESB
			// call, so it is not held during the remote trade.
			sl = StringTools.getSqlca();
			Statement st = sl.conn.createStatement();	
			// rs stays null when neither lookup applies, and then no certificate or client fields
			// are put in the request.
			ResultSet rs = sql.length() > 0 ? st.executeQuery(sql) : null;
			if(rs != null && rs.next()){
				// Only the first row is used. The customer lookup returns an empty CertType, and
				// the certificate lookup returns the type converted by getcodefortrade.
				bodyFields.put("GLOBAL_TYPE", rs.getString("CertType"));
				//如果查询结果中的证件号存在，证件号传查询结果中的证件号
				if(rs.getString("CertID")!=null && rs.getString("CertID").length()>0)
					bodyFields.put("GLOBAL_ID", rs.getString("CertID"));
				else
					bodyFields.put("GLOBAL_ID", GLOBAL_ID);
				// The certificate lookup returns an empty MFCustomerID, so CLIENT_NO is sent empty
				// on that path.
				bodyFields.put("CLIENT_NO", rs.getString("MFCustomerID"));
			}
			if(rs!= null)
				rs.close();
			if(st != null)
				st.close();
			if(sl != null)
				sl.disConnect();
			
			// For Ind01/Ind08 the type sent depends on the ID length: 18 characters gives "9" and
			// 15 gives "1", overriding the converted type. When no row was found GLOBAL_ID is
			// absent, and neither rule applies.
			if(GLOBAL_TYPE != null && ("Ind01".equals(GLOBAL_TYPE)||"Ind08".equals(GLOBAL_TYPE)) && bodyFields.get("GLOBAL_ID")!=null && bodyFields.get("GLOBAL_ID").toString().length()==18)
				bodyFields.put("GLOBAL_TYPE", "9");
			if(GLOBAL_TYPE != null && ("Ind01".equals(GLOBAL_TYPE)||"Ind08".equals(GLOBAL_TYPE)) && bodyFields.get("GLOBAL_ID")!=null && bodyFields.get("GLOBAL_ID").toString().length()==15)
				bodyFields.put("GLOBAL_TYPE", "1");
			
			// A card number is sent as CARD_NO and anything else as ACCT_NO, never both.
			if("CardNo".equals(OCIConfig.CheckCardAccNo(CARD_NO)))
				bodyFields.put("CARD_NO", CARD_NO);
			else 
				bodyFields.put("ACCT_NO", CARD_NO);
			
			bodyFields.put("ORGID", OrgID);
			bodyFields.put("USERID", UserID);	
			
			ESBTransaction transaction = OCIConfig.getTransactionByCode("109");
			transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
			handlerMap = transaction.transferTrade(null, bodyFields);
		}
		catch(Exception e){
			// On failure only the connection is released before the exception is rethrown.
			if(sl != null)
				sl.disConnect();
			e.printStackTrace();
			throw e;
		}
		return handlerMap;
	}
	
	/**
	 * 贷款客户账户信息查询（104）
	 * @param OrgID
	 * @param UserID
	 * @param CARD_NO
	 * @param ACCT_NO
	 * @return
	 */
	public CompositeData findCustomer(String OrgID,String UserID,String CARD_NO,String ACCT_NO) throws Exception
	{
		CompositeData handlerMap = null;
		HashMap bodyFields = new HashMap();  
		
		bodyFields.put("CARD_NO", CARD_NO);
		bodyFields.put("ACCT_NO", ACCT_NO);
		// escapeSql is applied to descriptive text here, so any single quote in the numbers
		// appears doubled in DESCRIBE.
		bodyFields.put("DESCRIBE", "查询卡号或账户为："+ StringEscapeUtils.escapeSql(CARD_NO) + " " + StringEscapeUtils.escapeSql(ACCT_NO));
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		
	    ESBTransaction transaction = OCIConfig.getTransactionByCode("104");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    handlerMap = transaction.transferTrade(null, bodyFields);
	    // The first GLOBAL_TYPE found anywhere in the reply is taken.
	    String GLOBAL_TYPE = (String) ESBInstance.getValue(handlerMap, "GLOBAL_TYPE");
	    
	    //返回了证件类型时转换为本系统的代码
	    if(GLOBAL_TYPE !=null)
	    {
	    	// Converts the ESB certificate code back to this system's code, the reverse of
	    	// transCodeFromRCPM used when sending.
	    	GLOBAL_TYPE = CommonUnit.transCodeToRCPM("ESB", "CertType", GLOBAL_TYPE);
	    	// The converted code replaces the GLOBAL_TYPE field inside BODY. Callers of this
	    	// method therefore see local codes, while findCustomerNotChange returns the reply's
	    	// codes untouched.
	    	CompositeData struct = handlerMap.getStruct("BODY");
	    	FieldAttr attr = new FieldAttr(FieldType.getEnum("string"), 3, 0);
			Field tmpField = new Field(attr);
			tmpField.setValue(GLOBAL_TYPE);
			struct.addField("GLOBAL_TYPE", tmpField);
			handlerMap.addStruct("BODY", struct);
	    }
	  
	    String ret_status = (String) ESBInstance.getValue(handlerMap, "RET_STATUS");
	  	String ret_msg = (String) ESBInstance.getValue(handlerMap, "RET_MSG");
	  	String client_no = (String) ESBInstance.getValue(handlerMap, "CLIENT_NO");
	  	String ch_client_name = (String) ESBInstance.getValue(handlerMap, "CH_CLIENT_NAME");
	  	String acct_open_date = (String) ESBInstance.getValue(handlerMap, "ACCT_OPEN_DATE");
	  	String acct_type = (String) ESBInstance.getValue(handlerMap, "ACCT_TYPE");
	  	String global_type = (String) ESBInstance.getValue(handlerMap, "GLOBAL_TYPE");
	  	String global_id = (String) ESBInstance.getValue(handlerMap, "GLOBAL_ID");
	  	String acct_status = (String) ESBInstance.getValue(handlerMap, "ACCT_STATUS");
	  	// The console shows the converted certificate type, not the raw reply value.
	  	System.out.println("global_type"+GLOBAL_TYPE);
	    return handlerMap;
	}
	/**
	 * 贷款客户账户信息查询(不转换证件类型)
	 * @param OrgID
	 * @param UserID
	 * @param CARD_NO
	 * @param ACCT_NO
	 * @return
	 */
	public CompositeData findCustomerNotChange(String OrgID,String UserID,String CARD_NO,String ACCT_NO) throws Exception
	{
		CompositeData handlerMap = null;
		HashMap bodyFields = new HashMap();  
		
		bodyFields.put("CARD_NO", CARD_NO);
		bodyFields.put("ACCT_NO", ACCT_NO);
		bodyFields.put("DESCRIBE", "查询卡号或账户为："+ StringEscapeUtils.escapeSql(CARD_NO) + " " + StringEscapeUtils.escapeSql(ACCT_NO));
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		
	    // Same 104 request as findCustomer, but the reply is returned without converting
	    // GLOBAL_TYPE.
	    ESBTransaction transaction = OCIConfig.getTransactionByCode("104");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    handlerMap = transaction.transferTrade(null, bodyFields);
	    return handlerMap;
	}
	/**
	 * 帐户基本信息查询
	 * @param OrgID
	 * @param UserID
	 * @param GLOBAL_TYPE
	 * @param GLOBAL_ID
	 * @param CustomerID
	 * @param CARD_NO
	 * @param ACCT_NO
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryAccount(String OrgID,String UserID,String GLOBAL_TYPE,String GLOBAL_ID,String CustomerID,String CARD_NO,String ACCT_NO ) throws Exception
	{
		CompositeData handlerMap = null;
		HashMap bodyFields = new HashMap();  
		Transaction sl = null;
		String sql = "";
		try{
			// When both a customer ID and a certificate type and number are given, the certificate
			// query replaces the customer query, as in the six-argument queryAccount.
			if(CustomerID!=null&& CustomerID.length()>0){
				sql = "select MFCustomerID,'' as CertType, '' as CertID from Customer_Info where customerID = '"+StringEscapeUtils.escapeSql(CustomerID)+"'";
			}
			if(GLOBAL_TYPE!=null && GLOBAL_TYPE.length()>0 && GLOBAL_ID!=null && GLOBAL_ID.length()>0){
				sql = "select '' as MFCustomerID,getcodefortrade('CertType',ItemNo,'ESB') as CertType,'' as CertID from code_library where CodeNo = 'CertType' and  ItemNo = '"+ StringEscapeUtils.escapeSql(GLOBAL_TYPE) +"'";
			}
		
			sl = StringTools.getSqlca();
			Statement st = sl.conn.createStatement();	
			ResultSet rs = st.executeQuery(sql);
			if(rs.next()){
				bodyFields.put("GLOBAL_TYPE", rs.getString("CertType"));
				//如果查询结果中的证件号存在，证件号传查询结果中的证件号
				if(rs.getString("CertID")!=null && rs.getString("CertID").length()>0)
					bodyFields.put("GLOBAL_ID", rs.getString("CertID"));
				else
					bodyFields.put("GLOBAL_ID", GLOBAL_ID);
				bodyFields.put("CLIENT_NO", rs.getString("MFCustomerID"));
			}else{
				bodyFields.put("CLIENT_NO", CustomerID);
				bodyFields.put("GLOBAL_TYPE", GLOBAL_TYPE);
				bodyFields.put("GLOBAL_ID", GLOBAL_ID);
			}
			if(rs!= null)
				rs.close();
			if(st != null)
				st.close();
			if(sl != null)
				sl.disConnect();
			// The same Ind01/Ind08 length rule as the six-argument version: an 18-character ID
			// sends "9" and a 15-character ID sends "1".
			if(GLOBAL_TYPE != null && ("Ind01".equals(GLOBAL_TYPE)||"Ind08".equals(GLOBAL_TYPE)) && bodyFields.get("GLOBAL_ID")!=null && bodyFields.get("GLOBAL_ID").toString().length()==18)
				bodyFields.put("GLOBAL_TYPE", "9");
			if(GLOBAL_TYPE != null && ("Ind01".equals(GLOBAL_TYPE)||"Ind08".equals(GLOBAL_TYPE)) && bodyFields.get("GLOBAL_ID")!=null && bodyFields.get("GLOBAL_ID").toString().length()==15)
				bodyFields.put("GLOBAL_TYPE", "1");
			// Unlike the six-argument version, both numbers are sent as given with no card/account
			// classification.
			bodyFields.put("CARD_NO", CARD_NO);
			bodyFields.put("ACCT_NO", ACCT_NO);
			bodyFields.put("ORGID", OrgID);
			bodyFields.put("USERID", UserID);	
			ESBTransaction transaction = OCIConfig.getTransactionByCode("109");
			transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
			handlerMap = transaction.transferTrade(null, bodyFields);
		}catch(Exception e){
			if(sl!=null)
				sl.disConnect();
			e.printStackTrace();
			throw e;			  
		}
		return handlerMap;
	}
	
	/**
	 * 判断客户在ECIF系统中是否存在（301）
	 * @param OrgID
	 * @param UserID
	 * @param ind
	 * @return
	 * @throws Exception
	 */
	public CompositeData judgeCustomerFromECIF(String OrgID,String UserID,IndInfo ind) throws Exception
	{
		HashMap bodyReqParams = new HashMap();
		// Name, birth date and certificate ID pass through ToDBC. Sex and certificate type are
		// converted from local codes to ESB codes.
		bodyReqParams.put("CH_CLIENT_NAME", CheckInputInfo.ToDBC(ind.getFullName()));
		bodyReqParams.put("SEX", CommonUnit.transCodeFromRCPM("ESB", "Sex", ind.getSex()));
		// getBirthDay() must be non-null, or replace throws. Slashes are stripped before sending.
		bodyReqParams.put("BIRTH_DATE", CheckInputInfo.ToDBC(ind.getBirthDay().replace("/", "")));
		bodyReqParams.put("GLOBAL_TYPE", CommonUnit.transCodeFromRCPM("ESB", "CertType", ind.getCertType()));
		bodyReqParams.put("GLOBAL_ID", CheckInputInfo.ToDBC(ind.getCertID()));
		bodyReqParams.put("ORGID", OrgID);
		bodyReqParams.put("USERID", UserID);
		
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("301");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData bodyOutData = transactionProxy.transferTrade(null, bodyReqParams);
					
		return bodyOutData;
	}
	
	/**
	 * 查询ECIF客户信息（302）
	 * @param OrgID
	 * @param UserID
	 * @param ind
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryCustomerFromECIF(String OrgID,String UserID,IndInfo ind) throws Exception
	{
		HashMap shead = new HashMap();
		HashMap bodyReqParams = new HashMap();
		// Besides the 301 identity fields, this query sends the status code, query type and
		// existing client number.
		bodyReqParams.put("QUERY_STATUS_CODE", CheckInputInfo.ToDBC(ind.getQuery_status_code()));
		bodyReqParams.put("QUERY_TYPE", CheckInputInfo.ToDBC(ind.getQuery_type()));
		bodyReqParams.put("CLIENT_NO", CheckInputInfo.ToDBC(ind.getMfCustomerID()));
		bodyReqParams.put("CH_CLIENT_NAME", CheckInputInfo.ToDBC(ind.getFullName()));
		bodyReqParams.put("SEX", CommonUnit.transCodeFromRCPM("ESB", "Sex", ind.getSex()));
		bodyReqParams.put("BIRTH_DATE", CheckInputInfo.ToDBC(ind.getBirthDay().replace("/", "")));
		bodyReqParams.put("GLOBAL_TYPE", CommonUnit.transCodeFromRCPM("ESB", "CertType", ind.getCertType()));
		bodyReqParams.put("GLOBAL_ID", CheckInputInfo.ToDBC(ind.getCertID()));
		bodyReqParams.put("ORGID", OrgID);
		bodyReqParams.put("USERID", UserID);
		
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("302");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData bodyOutData = transactionProxy.transferTrade(shead, bodyReqParams);
		return bodyOutData;
		
	}
	/**
	 * 建立客户系统间号码对应关系（303）
	 * @param OrgID
	 * @param UserID
	 * @param CustomerID
	 * @return
	 * @throws Exception
	 */
	public CompositeData createCustomerECIF(String OrgID,String UserID,String CustomerID) throws Exception
	{
		HashMap shead = new HashMap();
		HashMap parser_map = new HashMap();
		// The where-clause fragment goes in parser_map, which is passed first. The plain fields go
		// in shead, which is passed second, so the variable names run opposite to the argument
		// roles.
		String vw_body_table = " where CustomerID = '" + StringEscapeUtils.escapeSql(CustomerID) + "'";
		parser_map.put("BODY_303", vw_body_table);
		shead.put("DESCRIBE", "建立ECIF客户的customerID为："+ StringEscapeUtils.escapeSql(CustomerID));
		shead.put("ORGID", OrgID);
		shead.put("USERID", UserID);
		
	    ESBTransaction transaction = OCIConfig.getTransactionByCode("303");
	    transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    CompositeData outData = transaction.transferTrade(parser_map, shead);
	    String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
		if("S".equals(RET_STATUS)){//建立系统间关系成功时返回ecif的CLIENT_NO
			String CLIENT_NO=(String)ESBInstance.getValue(outData, "CLIENT_NO");
		}
	    return outData;
	}

	/**
	 * 修改客户系统间号码对应关系（304）
	 * @param OrgID
	 * @param UserID
	 * @param CustomerID
	 * @return
	 * @throws Exception
	 */
	public CompositeData modifiedCustomerECIF(String OrgID,String UserID,String CustomerID) throws Exception
	{
		HashMap shead = new HashMap();
		HashMap parser_map = new HashMap();
		// The fragment joins two aliased tables on CustomerID and filters to the escaped customer
		// ID.
		String vw_body_table = " where II.CustomerID = CI.CustomerID and II.CustomerID = '" + StringEscapeUtils.escapeSql(CustomerID) + "'";
		parser_map.put("BODY_304", vw_body_table);
		shead.put("DESCRIBE", "修改ECIF客户的mfcustomerID为："+ StringEscapeUtils.escapeSql(CustomerID));
		shead.put("ORGID", OrgID);
		shead.put("USERID", UserID);
		
	    ESBTransaction transaction = OCIConfig.getTransactionByCode("304");
	    transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
	    CompositeData outData = transaction.transferTrade(parser_map, shead);
	    String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
	    
	    return outData;
	}
	
	/**
	 * 客户信息合并(305)
	 * @param OrgID
	 * @param UserID
	 * @param CLIENT_NO
	 * @param CLIENT_NO1
	 * @param CLIENT_NO2
	 * @param CLIENT_NO3
	 * @param CLIENT_NO4
	 * @param CLIENT_NO5
	 */
	public CompositeData joinCustomerFromECIF(String OrgID,String UserID,String CLIENT_NO,String CLIENT_NO1,String CLIENT_NO2,String CLIENT_NO3,String CLIENT_NO4,String CLIENT_NO5 ) throws Exception
	{
		HashMap shead = new HashMap();
		HashMap bodyFields = new HashMap();
		// Every client number passes through ToDBC before sending.
		bodyFields.put("CLIENT_NO", CheckInputInfo.ToDBC(CLIENT_NO));
		bodyFields.put("CLIENT_NO1", CheckInputInfo.ToDBC(CLIENT_NO1));
		bodyFields.put("CLIENT_NO2", CheckInputInfo.ToDBC(CLIENT_NO2));
		bodyFields.put("CLIENT_NO3", CheckInputInfo.ToDBC(CLIENT_NO3));
		bodyFields.put("CLIENT_NO4", CheckInputInfo.ToDBC(CLIENT_NO4));
		bodyFields.put("CLIENT_NO5", CheckInputInfo.ToDBC(CLIENT_NO5));
		bodyFields.put("ORGID", OrgID);
		bodyFields.put("USERID", UserID);
		
		ESBTransaction transaction = OCIConfig.getTransactionByCode("305");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(shead, bodyFields);
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
	
		return outData;
	}
	/**
	 * 资金系统跨行转账
	 * @param OrgID
	 * @param userID
	 * @param SerialNo
	 * @return
	 * @throws Exception
	 */
	public CompositeData strideBankTransfer(String OrgID, String userID,String SerialNo) throws Exception
	{
		Transaction SqlObject = null;
		ASResultSet rs = null;
		String CLEARINGTYPE = null;  //清算方式
		String BANKFLAG = null;
		String FROMACCOUNTNO = "";
		String serialno = "";

		try{
			// This method owns the connection. It is passed to strideBankTransferUseUPP and
			// released only after that call returns or throws.
			SqlObject = StringTools.getSqlca();
			String RelativeSerialNo = SqlObject.getString("select relativeserialno from putout_account where serialno='"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			String objectType = SqlObject.getString("select objecttype from putout_account where serialno='"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			String sql;
			// Three RelativeSerialNo values take priority over objectType, and each selects
			// BANKFLAG as the fixed 'PAB'. Otherwise the query shape depends on objectType, and
			// each shape returns CLEARINGTYPE, BANKFLAG and FROMACCOUNTNO.
			if("legalFare".equals(RelativeSerialNo) || "CaptSerialNo".equals(RelativeSerialNo) || "AssetInfo".equals(RelativeSerialNo)){
				sql = "select PA.CLEARINGTYPE as CLEARINGTYPE,'PAB' as BANKFLAG,PA.FROMACCOUNTNO as FROMACCOUNTNO from Putout_Account PA "+
					  "where  PA.SERIALNO = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			}else if("SWPayFeeApply".equals(objectType)){//表外付款申请
				// Fee-payment rows take the bank flag from ACCT_FEE_INFO.PAYMETHOD, and that value
				// is mapped to a bank flag below.
				sql = "select PA.CLEARINGTYPE as CLEARINGTYPE, AF.PAYMETHOD as BANKFLAG,PA.FROMACCOUNTNO as FROMACCOUNTNO from Putout_Account PA, ACCT_FEE_INFO AF "+
				      "where  AF.Serialno=PA.Relativeserialno  and PA.SERIALNO = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			}else if("DKZRTransfer".equals(objectType)){//帐户间转账
				sql = "select PA.CLEARINGTYPE as CLEARINGTYPE, PA.BANKFLAGIN as BANKFLAG,PA.FROMACCOUNTNO as FROMACCOUNTNO from Putout_Account PA "+ 
					  "where serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			}else{
				// The default case reads BANKFLAG from the linked BUSINESS_PUTOUT row.
				sql = "select PA.CLEARINGTYPE as CLEARINGTYPE, BP.BANKFLAG as BANKFLAG,PA.FROMACCOUNTNO as FROMACCOUNTNO from Putout_Account PA, BUSINESS_PUTOUT BP "+ 
					  "where BP.SERIALNO = PA.Relativeserialno   and PA.SERIALNO = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			}
			rs = SqlObject.getASResultSet(sql);
			// With no matching row, BANKFLAG stays null and FROMACCOUNTNO stays empty. A null flag
			// takes the cross-bank branch in strideBankTransferUseUPP.
			if (rs.next()){
				CLEARINGTYPE = rs.getString("CLEARINGTYPE");
				BANKFLAG = DataConvert.toString(rs.getString("BANKFLAG"));
				FROMACCOUNTNO = DataConvert.toString(rs.getString("FROMACCOUNTNO"));
				//表外付款申请的支付方式转换为银行标志：FCR为PAB，ICS为SDB
				if("SWPayFeeApply".equals(objectType)&& "FCR".equals(BANKFLAG))
					BANKFLAG = "PAB";
				if("SWPayFeeApply".equals(objectType)&& "ICS".equals(BANKFLAG))
					BANKFLAG = "SDB";
			}
			
			// Every transfer from here goes through the UPP path. The 400 and SDB variants are not
			// called by this method.
			return strideBankTransferUseUPP(OrgID,userID,SerialNo,SqlObject,BANKFLAG,FROMACCOUNTNO);
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (SqlObject != null)
				SqlObject.disConnect();
		}
		
	}
	
	/**
	 * 资金系统跨行转账（电子汇兑指令）
	 * @param OrgID
	 * @param userID
	 * @param SerialNo
	 * @return
	 * @throws Exception
	 */
	public CompositeData strideBankTransferUse400(String OrgID, String userID,String SerialNo, Transaction SqlObject) throws Exception
	{
		CompositeData outData = new CompositeData();
		HashMap shead = new HashMap();
		HashMap parser_map = new HashMap();
		shead.put("ORGID", OrgID);
		shead.put("USERID", userID);
		shead.put("DESCRIBE", SerialNo);
		// This path uses fixed operator and branch values instead of getFcrBranUserID.
		shead.put("USER_ID", "AUTO");
		shead.put("BRANCH_ID", "999");
		shead.put("CONSUMER_SVR_ID", "RCP");
		try
		{
			   // The consign date is the system business date with slashes removed.
			   String ConsignDate = SystemConfig.getBusinessDate(SqlObject.conn);
			   ConsignDate = ConsignDate.replace("/", "");
			   shead.put("CONSIGN_DATE", ConsignDate);
			   String BODY_401 = " where Serialno = '" + StringEscapeUtils.escapeSql(SerialNo) + "'";
			   parser_map.put("BODY_401", BODY_401);
			   
			   ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("401");
			   transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
			   CompositeData bodyOutData = transactionProxy.transferTrade(parser_map, shead);
			   
			   // RET_STATUS is searched in the whole reply, but RET_MSG is taken only from
			   // SYS_HEAD. A null reply throws at getStruct.
			   String RET_STATUS =(String) ESBInstance.getValue(bodyOutData, "RET_STATUS");
			   CompositeData sysHeadOutData = bodyOutData.getStruct("SYS_HEAD");
			   String RET_MSG =(String) ESBInstance.getValue(sysHeadOutData, "RET_MSG");
			   String RET_SEQ_NO = ""; 
			   // Starts from the stored status, using "0102" when the stored status is blank. A
			   // failed reply therefore keeps the stored value; for example, a blank status with
			   // reply "F" is written as "0102".
			   String status = SqlObject.getString("select status from Putout_Account where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			   if(status == null || "".equals(status))
				   status = "0102";
				
			   if(RET_STATUS != null && "S".equals(RET_STATUS))   
			   {
				   // On success, status becomes "0101" and the row also gets RET_SEQ_NO from
				   // BODY.SEQ_NO and the consign date.
				   status = "0101";
				   RET_SEQ_NO =(String) ESBInstance.getValue(bodyOutData.getStruct("BODY"), "SEQ_NO");
				   SqlObject.executeSQL("update Putout_Account set RET_SEQ_NO = '"+StringEscapeUtils.escapeSql(RET_SEQ_NO)+"',ConsignDate = '"+SystemConfig.getBusinessDate(SqlObject.conn)+
						   "',Status = '"+StringEscapeUtils.escapeSql(status)+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"' where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			   }
			   // Runs for every outcome, writing status and message and marking use_upp '0'. Any
			   // value other than '1' sends later result queries down the 400 path.
			   SqlObject.executeSQL("update Putout_Account set Status = '"+StringEscapeUtils.escapeSql(status)+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"',use_upp = '0' where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			   // This commits on the caller's connection, so any other pending work on it is
			   // committed too.
			   SqlObject.conn.commit();
			   outData = bodyOutData;
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return outData;
	}	
	/**
	 * 资金系统跨行转账（超级网银实时行内转款）
	 * @param OrgID
	 * @param userID
	 * @param SerialNo
	 * @param paymentMode
	 * @return
	 * @throws Exception
	 */
	public CompositeData strideBankTransferUseSDB(String OrgID, String userID,String SerialNo, Transaction SqlObject,String paymentMode) throws Exception
	{
		CompositeData outData = new CompositeData();
		HashMap shead = new HashMap();
		HashMap parser_map = new HashMap();
		shead.put("ORGID", OrgID);
		shead.put("USERID", userID);
		shead.put("DESCRIBE", SerialNo);
		shead.put("USER_ID", "AUTO");
		shead.put("BRANCH_ID", "999");
		shead.put("CONSUMER_SVR_ID", "RCP");
		
		// Maps the caller's organisation to its mainframe branch id for the transfer sub-branch.
		String branch_id = OrgInfoConfig.getMainFrameOrgId(OrgID);
		shead.put("TRAN_CODE","0027");
		String BusinessDate = SystemConfig.getBusinessDate(SqlObject.conn);
		String TRAN_DATE = BusinessDate.replace("/", "");
		shead.put("TRAN_DATE", TRAN_DATE);
		// Colons are removed from getNow(), so a time such as 14:05:09 becomes 140509.
		String TRAN_TIME = StringFunction.getNow();
		TRAN_TIME = TRAN_TIME.replace(":", "");
		shead.put("TRAN_TIME", TRAN_TIME);
		shead.put("PAYMENT_MODE", paymentMode);
		shead.put("CITY_TYPE","3");
		shead.put("TRAN_SUB_BRANCH_ID", branch_id);
		try
		{
			   String BODY_0220 = " where PA.SERIALNO = '" + StringEscapeUtils.escapeSql(SerialNo) + "'";
			   parser_map.put("ASMAINBODY_0220", BODY_0220);
			   
			   ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("ASMAIN0220");
			   transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
			   CompositeData bodyOutData = transactionProxy.transferTrade(parser_map, shead);
			   
			   CompositeData sysHeadOutData = bodyOutData.getStruct("SYS_HEAD");
			   // Unlike the 400 path, both status and message come from SYS_HEAD.
			   String RET_STATUS =(String)ESBInstance.getValue(sysHeadOutData, "RET_STATUS");
			   String RET_MSG =(String) ESBInstance.getValue(sysHeadOutData, "RET_MSG");
			   String RET_SEQ_NO = ""; 
			   String status = SqlObject.getString("select status from Putout_Account where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			   if(status == null || "".equals(status))
				   status = "0102";
				
			   String sql=null;
			   if(RET_STATUS != null && "S".equals(RET_STATUS))   
			   {
				   status = "0101";
				   // On success, the sequence number is SYS_HEAD.CONSUMER_SEQ_NO and the status is
				   // "0101".
				   RET_SEQ_NO =(String) ESBInstance.getValue(sysHeadOutData, "CONSUMER_SEQ_NO");
				   sql="update Putout_Account set RET_SEQ_NO = '"+StringEscapeUtils.escapeSql(RET_SEQ_NO)+"',ConsignDate = '"+BusinessDate+
						   "',Status = '"+status+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"'" +
						   ", use_upp = '3'" +
						   " where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
				   SqlObject.executeSQL(sql);
			   }else
			   {
				   // On failure, the stored status (or "0102") is kept, and use_upp is still set
				   // to '3'. The SQL runs at the shared execute below.
				   sql="update Putout_Account set Status = '"+StringEscapeUtils.escapeSql(status)+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"',use_upp = '3'" +
				   		" where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			   }
			   SqlObject.executeSQL(sql);
			   // This commits on the caller's connection.
			   SqlObject.conn.commit();
			   outData = bodyOutData;
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return outData;
	}
	
	/**
	 * 资金系统跨行转账（统一支付平台）
	 * @param OrgID
	 * @param userID
	 * @param SerialNo
	 * @param paymentMode 统一支付平台支付方式
	 * @param FROMACCOUNTNO
	 * @return
	 * @throws Exception
	 */
	public CompositeData strideBankTransferUseUPP(String OrgID, String userID,String SerialNo, Transaction SqlObject,String paymentMode,String FROMACCOUNTNO) throws Exception
	{
		CompositeData outData = new CompositeData();
		// A trading record of type "03" is selected before sending. It is updated only after a
		// successful database write at the end, so an exception in between leaves it without the
		// final update.
		MissionControlUtil mis = new MissionControlUtil();
		mis.selectTradingRecord("03",SerialNo,userID,"");
		HashMap shead = new HashMap();
		HashMap parser_map = new HashMap();
		shead.put("ORGID", OrgID);
		shead.put("USERID", userID);
		shead.put("DESCRIBE", SerialNo);
		// "SDB" selects the in-bank setup: the SDB user id, mainframe branch ids, FLAG "1", and a
		// payer account looked up from code_library. Any other mode, null included, uses the
		// configured user and branch, FLAG "0" and FROMACCOUNTNO.
		if("SDB".equals(paymentMode)) //行内
		{
			shead.put("USER_ID", this.getFcrBranUserID("UserID_SDB"));
			shead.put("BRANCH_ID", OrgInfoConfig.getMainFrameOrgId(OrgID));
			shead.put("PAY_ACCOUNT_BRANCH_ID", OrgInfoConfig.getMainFrameOrgId(OrgID));
			shead.put("DEDUCT_ACCOUNT_BRANCH_ID", OrgInfoConfig.getMainFrameOrgId(OrgID));
			shead.put("FLAG", "1");
			
			// Missing mappings become "" through DataConvert.toString, so an unmapped account
			// sends empty payer and deduct numbers.
			String AcctMessage = SqlObject.getString("select relativecode from code_library where codeno='AcctMessage'and itemattribute='"+StringEscapeUtils.escapeSql(FROMACCOUNTNO)+"'");
			AcctMessage = DataConvert.toString(AcctMessage);
			shead.put("PAYER_ACCT_NO", AcctMessage);//付款方账号
			shead.put("DEDUCT_ACCT_NO", AcctMessage);//扣款账号
		}else//跨行
		{
			shead.put("USER_ID", this.getFcrBranUserID("UserID"));
			shead.put("BRANCH_ID", this.getFcrBranUserID("BranchID"));
			shead.put("PAY_ACCOUNT_BRANCH_ID", this.getFcrBranUserID("BranchID"));
			shead.put("DEDUCT_ACCOUNT_BRANCH_ID", this.getFcrBranUserID("BranchID"));
			shead.put("FLAG", "0");
			shead.put("PAYER_ACCT_NO", FROMACCOUNTNO);
			shead.put("DEDUCT_ACCT_NO", FROMACCOUNTNO);
		}

		shead.put("CONSUMER_SVR_ID", "RCP");

		// The channel date is the business date with slashes removed; the channel time is the
		// current time without colons.
		String BusinessDate = SystemConfig.getBusinessDate(SqlObject.conn);
		String CHANNEL_DATE = BusinessDate.replace("/", "");
		shead.put("CHANNEL_DATE", CHANNEL_DATE);
		String CHANNEL_TIME = StringFunction.getNow();
		CHANNEL_TIME = CHANNEL_TIME.replace(":", "");
		shead.put("CHANNEL_TIME", CHANNEL_TIME);
		// The suspend number comes from the trans_relative row linked as BusinessPutOut; with no
		// row it becomes "".
		String s_sql = "select tr.suspendno from putout_account pa, trans_relative tr"
			+" where pa.relativeserialno = tr.objectno and tr.objecttype = 'BusinessPutOut'"
			+" and pa.serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
		String SUSPEND_NO=DataConvert.toString(SqlObject.getString(s_sql));
		shead.put("SUSPEND_NO", SUSPEND_NO);
		
		try
		{
			   String BODY_401 = " where Serialno = '" + StringEscapeUtils.escapeSql(SerialNo) + "'";
			   parser_map.put("BODY_401_1", BODY_401);
			   
			   ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("4011");
			   transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
			   // The message is built before sending so that its APP_HEAD BIZ_SEQ_NO can be
			   // captured. That value is stored as BIZ_SEQ_TO_UPP and in the trading record even
			   // when the reply lacks it.
			   CompositeData bodyOutData = transactionProxy.buildMessage(parser_map, shead,SqlObject.conn);
			   String mainSerialno = (String) ESBInstance.getValue(bodyOutData.getStruct("APP_HEAD"), "BIZ_SEQ_NO");
			   
			   bodyOutData = transactionProxy.transferTrade(bodyOutData);
			   
			   // RET_STATUS, UPP_DATE and UPP_SEQ_NO are each taken from the first match anywhere
			   // in the reply.
			   String RET_STATUS =(String) ESBInstance.getValue(bodyOutData, "RET_STATUS");
			   String RET_MSG = "";
			   String status = "0011";//初始状态是未知错误 除非是S和F才回改掉
			   
			   String transferStatus = "";
			   String UPP_DATE = (String) ESBInstance.getValue(bodyOutData, "UPP_DATE");
			   String UPP_SEQ_NO = (String) ESBInstance.getValue(bodyOutData, "UPP_SEQ_NO");
			   // The outcomes are: S with UPP_TRAN_STATUS "S" gives 0101; S otherwise gives 0102;
			   // F gives 0102 with the SYS_HEAD message; any other or null status keeps 0011 with
			   // a fixed timeout message.
			   if(RET_STATUS != null && "S".equals(RET_STATUS))   
			   {
				   transferStatus = (String)ESBInstance.getValue(bodyOutData.getStruct("BODY"), "UPP_TRAN_STATUS");//交易成功不代表转账成功，用UPP_TRAN_STATUS判断：S是；其他否
				   if("S".equals(transferStatus))
					   status = "0101";
				   else
					   status = "0102";//表示没转出去
						
				   RET_MSG =(String) ESBInstance.getValue(bodyOutData.getStruct("BODY"), "UPP_RET_STATUS_MSG");
				   
			   }
			   else if(RET_STATUS != null && "F".equals(RET_STATUS))
			   {
				   status = "0102";
				   RET_MSG =(String) ESBInstance.getValue(bodyOutData.getStruct("SYS_HEAD"), "RET_MSG");
			   }
			   else
			   {
				   RET_MSG = "未知错误，可能是请求超时引起";
			   }
			   
			   // A missing UPP_DATE or UPP_SEQ_NO is written as SQL null, replacing any stored
			   // value. The message has single quotes swapped for a full-width quote instead of
			   // escaping, so it's becomes it‘s, and null becomes "".
			   String sql = "update Putout_Account set UPP_DATE = "+(UPP_DATE==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_DATE)+"'"))+
					   ", RET_SEQ_NO = "+(UPP_SEQ_NO==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_SEQ_NO)+"'"))+
					   ",ConsignDate = '"+BusinessDate+
					   "',Status = '"+status+"',ret_msg = '"+DataConvert.toString(RET_MSG).replaceAll("'", "‘")+"'"+
					   ", BIZ_SEQ_TO_UPP = '"+StringEscapeUtils.escapeSql(mainSerialno)+"'" +
					   ", use_upp = '1'" +
					   " where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
			   SqlObject.executeSQL(sql);
			   // This commits on the caller's connection, including any pending work on it.
			   SqlObject.conn.commit();
			   outData = bodyOutData;
			   
			   // The captured BIZ_SEQ_NO is passed in two positions together with the final status
			   // and message.
			   mis.updateTradingRecord("03",SerialNo,userID,mainSerialno,mainSerialno,status,RET_MSG);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return outData;
	}	
	/**
	 * 保证金冻结（10303）
	 */
	
	public String capitalFreeze(String OrgID, String userID,String SerialNo,Transaction SqlObject) throws Exception
	{
		CompositeData outData = null;
        HashMap sheader = new HashMap();
        ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("10303");
        transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // Rows already flagged '1' are excluded, so a record recorded as frozen is not sent again.
        String BODY_10303 = " where serialno = '" + StringEscapeUtils.escapeSql(SerialNo) + "' and (flag is null or flag <>'1' )";
        // The count and identifiers go into constantsList. The where fragment is the first
        // argument, and the body map is null.
        transactionProxy.constantsList.put("FREEZE_TOTAL_NUM", "1");
        sheader.put("BODY_10303_CERTIFICATE_ARRAY", BODY_10303);
        transactionProxy.constantsList.put("ORGID", OrgID);
        transactionProxy.constantsList.put("USERID", userID);
        transactionProxy.constantsList.put("DESCRIBE", SerialNo);
        outData = transactionProxy.transferTrade(sheader, null);
        
        String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
        String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
		// Freeze details are processed only on "S", and only from the first CERTIFICATE_ARRAY
		// element. BODY is assumed present once the reply is non-null.
		if ("S".equals(RET_STATUS))
        {
			Array certArray = null;
			if(outData!=null)
				certArray = outData.getStruct("BODY").getArray("CERTIFICATE_ARRAY");
			if(certArray!=null&&certArray.size()!=0)
			{
				CompositeData certStruct = certArray.getStruct(0);
				String STOP_FLAG1 = (String) ESBInstance.getValue(certStruct, "STOP_FLAG1");
				String STOP_FLAG2 = (String) ESBInstance.getValue(certStruct, "STOP_FLAG2");
				String STOP_DATE = (String) ESBInstance.getValue(certStruct, "STOP_DATE");
				String STOP_TIME = (String) ESBInstance.getValue(certStruct, "STOP_TIME");
				String ACCT_NO = (String) ESBInstance.getValue(certStruct, "ACCT_NO");
				String getSQL = "update capitalcontrol_info set stop_flag1 = '"
								+ StringEscapeUtils.escapeSql(STOP_FLAG1)
								+ "',stop_flag2 = '" + StringEscapeUtils.escapeSql(STOP_FLAG2)
								+ "',stop_date = '" + StringEscapeUtils.escapeSql(STOP_DATE)
								+ "',stop_time = '" + StringEscapeUtils.escapeSql(STOP_TIME)
								+ "',acct_no = '" + StringEscapeUtils.escapeSql(ACCT_NO)
								+ "',flag = '1',TransferStatus='03' where serialno = '" + StringEscapeUtils.escapeSql(SerialNo) + "'";
				// The row is updated only when the reply carries a STOP_DATE. It then gets the
				// stop details, flag '1' and TransferStatus '03', and that is committed on the
				// caller's connection.
				if(STOP_DATE!=null)
				{	//保存冻结信息
					SqlObject.executeSQL(getSQL);
					SqlObject.conn.commit();
				}	
			}
        }
		// Returns status and message joined by "@", such as "S@msg". A null status gives
		// "null@...", which matches neither startsWith("S") nor startsWith("F") in the callers.
		return RET_STATUS+"@"+RET_MSG;
	}
	/**
	 * 保证金解冻（10304）
	 */
	
	public String capitalThaw(String OrgID, String userID,String SerialNo,Transaction SqlObject) throws Exception
	{
		CompositeData outData = null;
        HashMap sheader = new HashMap();
        ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("10304");
        transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
        // Only rows flagged '1' (frozen) are selected for unfreezing.
        String BODY_10304 = " where serialno = '" + StringEscapeUtils.escapeSql(SerialNo) + "' and flag = '1' ";
        transactionProxy.constantsList.put("UNFREEZE_TOTAL_NUM", "1");
        sheader.put("BODY_10304_CERTIFICATE_ARRAY", BODY_10304);
        transactionProxy.constantsList.put("ORGID", OrgID);
        transactionProxy.constantsList.put("USERID", userID);
        transactionProxy.constantsList.put("DESCRIBE", SerialNo);
        outData = transactionProxy.transferTrade(sheader, null);
        
        String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
        String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
		// A successful thaw sets flag '2'. capitalDecontrol reads that flag to skip a repeat thaw.
		if ("S".equals(RET_STATUS))
        {
				String getSQL = "update capitalcontrol_info set flag = '2' where serialno = '"+ StringEscapeUtils.escapeSql(SerialNo) + "'";
				SqlObject.executeSQL(getSQL);
				SqlObject.conn.commit();
        }
		return RET_STATUS+"@"+RET_MSG;
	}
	/**
	 * 保证金解约后续处理
	 * 
	 * Remittee为03时只做解冻；否则未解冻的先解冻，解冻成功后再发起划款
	 */
	
	public String capitalDecontrol(String OrgID, String userID,String SerialNo,Transaction SqlObject) throws Exception
	{
		String RET_STATUS = "";
		String flag = "";
		String remittee = "";
		// Reads the current flag and Remittee; with no row both stay "".
		ASResultSet ar = SqlObject.getASResultSet(" select flag,Remittee from capitalcontrol_info where SerialNo='"+StringEscapeUtils.escapeSql(SerialNo)+"'");
		if (ar.next())
		{
			remittee = DataConvert.toString(ar.getString("Remittee"));
			flag =DataConvert.toString(ar.getString("flag"));
		}
		ar.close();
		// Remittee "03" only thaws. If the flag is already '2', nothing is sent, RET_STATUS stays
		// "" and TransferStatus is not changed.
		if("03".equals(remittee))
		{
			if(!("2".equals(flag)))
				RET_STATUS = capitalThaw(OrgID,userID,SerialNo,SqlObject);
		}
		else
		{
			// Otherwise a record already thawed goes straight to remittance. Any other record is
			// thawed first and remitted only if the thaw result starts with "S"; for example,
			// "F@msg" from the thaw is returned as is.
			if("2".equals(flag))
			{
				RET_STATUS = capitalRemit(OrgID,userID,SerialNo,SqlObject);
			}
			else
			{
				RET_STATUS = capitalThaw(OrgID,userID,SerialNo,SqlObject);
				if(RET_STATUS.startsWith("S"))
				{
					RET_STATUS = capitalRemit(OrgID,userID,SerialNo,SqlObject);
				}
			}
		}
		// TransferStatus '06' is set only for results starting with "S". An "A@..." result from
		// capitalRemit leaves it unchanged.
		if(RET_STATUS!=null && RET_STATUS.startsWith("S"))
		{
			String sql = "update capitalcontrol_info set TransferStatus = '06' where SerialNo = '"+ StringEscapeUtils.escapeSql(SerialNo) + "'";
			SqlObject.executeSQL(sql);
			SqlObject.conn.commit();
		}
		return RET_STATUS;
	}
	
	public String capitalRemit(String OrgID, String userID,String SerialNo,Transaction SqlObject) throws Exception
	{
		String RET_STATUS = "";
		String RET_MSG = "";
		String channelCode = "ZJJGHK";
		// Gets a transaction serial number for channel ZJJGHK on the current business date.
		String TranSerialNo = DBTransSerialNo.getTransRelative(SerialNo, "CapitalControlInfo0", channelCode, SystemConfig.getBusinessDate(SqlObject.conn), userID, "PAB");
		CapitalControlInfo rc = CapitalControlInfo.createCapitalControlInfo(SerialNo, SqlObject.conn);
		rc.setTranSerialNo(TranSerialNo);
		// The account writer is chosen by channel code. ReadyEntryData must receive the loaded
		// record before EntryImmediately posts it.
		IWriteAccount rwa = TransactionScheduale.getIWriteAccount(channelCode);
		rwa.ReadyEntryData(rc);
		CompositeData bodyResCmpst = rwa.EntryImmediately(TranSerialNo, OrgID, userID);
		// BIZ_SEQ_NO is handed to the writer only after EntryImmediately has returned.
		rwa.setSerialno(BIZ_SEQ_NO);
		RET_STATUS = DataConvert.toString((String) ESBInstance.getValue(bodyResCmpst, "RET_STATUS"));
		RET_MSG = DataConvert.toString((String) ESBInstance.getValue(bodyResCmpst, "RET_MSG"));
		// After a successful entry, a linked CaptInterTrans Putout_Account row triggers a
		// cross-bank transfer on its own connection. Without such a row, the entry's "S" and
		// message are returned.
		if ("S".equals(RET_STATUS)){
			String serialno = DataConvert.toString(SqlObject.getString("select SerialNo from PUTOUT_ACCOUNT where objecttype='CaptInterTrans' and objectno='"+StringEscapeUtils.escapeSql(SerialNo)+"'"));
			if(!"".equals(serialno))
			{
				String ret_status = "";
				String ret_msg = "";
				try
				{
					// A failure here is printed and swallowed, so ret_status stays "" and is
					// turned into "A" below.
					bodyResCmpst = strideBankTransfer(OrgID,userID,serialno);
					ret_status = DataConvert.toString((String) ESBInstance.getValue(bodyResCmpst, "RET_STATUS"));
					ret_msg = DataConvert.toString((String) ESBInstance.getValue(bodyResCmpst, "RET_MSG"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Any transfer status other than "S" becomes "A", and the transfer's message
				// replaces the entry message. For example, a transfer reply "F" with message m
				// returns "A@m" plus the manual-transfer note.
				if(!"S".equals(ret_status))
				{
					ret_status = "A";
					ret_msg = ret_msg+"，跨行转账失败，请手工转账。";
				}
				RET_STATUS = ret_status;
				RET_MSG = ret_msg;
			}
		}else if ("F".equals(RET_STATUS)){
			//划款失败时自动止付
			String freezeResult = this.capitalFreeze(OrgID, userID, SerialNo, SqlObject);
			if(freezeResult.startsWith("F"))
				RET_MSG = RET_MSG+"，划款失败，且止付失败，请手工止付。";
			if(freezeResult.startsWith("S"))
				RET_MSG = RET_MSG+"，划款失败，已自动止付。";
		}
		return RET_STATUS+"@"+RET_MSG;
	}
	
	/**
	 * 按名称递归查找报文中的字段、数组或结构
	 * @param Describe
	 * @param path
	 * @return
	 */
	public static Object getValue(CompositeData Describe,String path){
		
		// Depth-first search in the CompositeData's iteration order, with null input returning
		// null. For example, a reply whose SYS_HEAD holds RET_STATUS "S " returns "S" after
		// trimming.
		Object vale = null;
		Object atomData = null;
		if(Describe == null)
			return vale;
		Iterator itor = Describe.iterator();
	    while (itor.hasNext()) 
	    {
	    	
		   String name =(String)itor.next();
		   atomData = Describe.getObject(name);
		   // Entries are told apart by exact class comparison, so Field, Array and CompositeData
		   // subclasses are not matched by these branches.
		   if(atomData.getClass() == Field.class)
		   {
			   Field tmpField = Describe.getField(name);
			   // A matching field returns at once: string fields are trimmed, with null becoming
			   // "". Double and int fields turn null into 0. A field of any other type returns
			   // null.
			   if(path.equals(name))
			   {
			   	   if("string".equals(tmpField.getFieldType().getName()))
			   	   {
			   		   vale = tmpField.strValue();
			   		   if(vale!=null)
				   		   vale = ((String)vale).trim();
			   		   if(vale==null)
			   			   vale = "";
			   	   }
			   	   if("double".equals(tmpField.getFieldType().getName()))
			   	   {
			   		   vale = tmpField.doubleValue();
			   		   if(vale==null)
			   			   vale = (double)0;
			   	   }
			   	   if("int".equals(tmpField.getFieldType().getName()))
				   {
				   	   vale = tmpField.intValue();
				   	   if(vale==null)
				   		   return 0;
				   }
			   	   return vale;
			   }
		   }
		   else
		   {
			   if(atomData.getClass() == Array.class)
			   {
				   Array tempArray = new Array();
				   tempArray = Describe.getArray(name);
				   // A matching array name returns the whole Array. Otherwise each element struct
				   // is searched, and the first hit is kept in vale.
				   if(path.equals(name))
				   {
					   return tempArray;
				   }
				   else
				   {
					   //数组中找到后记下结果，继续查找其余元素
					   for(int i=0;i<tempArray.size();i++)
						{
							CompositeData tempStruct = tempArray.getStruct(i);
							Object found = getValue(tempStruct,path);
							if(found != null)
							{
								vale = found;
								break;
							}
						}   
				   }
			   }
			   
			   if(atomData.getClass() == CompositeData.class)
			   {
				   
				   // A matching struct name returns the struct itself. A hit inside a nested
				   // struct returns at once.
				   if(path.equals(name))
						 return Describe.getStruct(name);
					 Object found = getValue(Describe.getStruct(name),path);
					 if(found != null)
					   return found;
			   }
			}
	    }
		return vale;
	}
	public CompositeData queryBankID(String OrgID, String userID,String BRANCH_NAME,String CITY,String SYSTEM_TYPE,String QUERY_KEY) throws Exception
	{
		// Always uses the UPP query with a page size of "15". Note the argument order: CITY moves
		// to the last position.
		return queryBankIDUseUPP(OrgID,userID,BRANCH_NAME,SYSTEM_TYPE,QUERY_KEY,"15",CITY);
	}
	public CompositeData queryBankIDUse400(String OrgID, String userID,String branchName,String city) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("BRANCH_NAME", branchName);
		parser_map.put("CITY", city);
		parser_map.put("OrgID", OrgID);
		parser_map.put("UserID", userID);
		parser_map.put("DESCRIBE", branchName+"@"+city);
		
		// The 400 query uses fixed operator and branch values and, unlike most methods, does not
		// copy BIZ_SEQ_NO onto the transaction.
		parser_map.put("USER_ID", "AUTO");
		parser_map.put("BRANCH_ID", "999");
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("402");
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		return outData;
	}
	
	public CompositeData queryBankIDUseUPP(String OrgID, String userID,
			String branchName, String SYSTEM_TYPE, String QUERY_KEY,String number,String city) throws Exception
	{
		HashMap parser_map = new HashMap();
		// The branch name is wrapped in asterisks, so "Center" is sent as "*Center*" and a null
		// name as "*null*".
		parser_map.put("BRANCH_NAME", "*"+branchName+"*");//*代表多个字符的模糊匹配
		parser_map.put("CITY_NAME", city);
		parser_map.put("OrgID", OrgID);
		parser_map.put("UserID", userID);
		parser_map.put("DESCRIBE", branchName);
	
		// Reads OCIConfig directly, without the environment and constant fallbacks of
		// getFcrBranUserID.
		parser_map.put("USER_ID", OCIConfig.getUserID());//FcrUserID
		parser_map.put("BRANCH_ID", OCIConfig.getBranchID());//FcrBranchID
		
		parser_map.put("QUERY_KEY", QUERY_KEY);
		parser_map.put("PER_PAGE_NUM", number);
		parser_map.put("PGUP_OR_PGDN", "4");
		
		// Uses today's calendar date, not the business date used by the transfer methods.
		String CHANNEL_DATE = StringFunction.getToday();
		CHANNEL_DATE = CHANNEL_DATE.replace("/", "");
		parser_map.put("CHANNEL_DATE", CHANNEL_DATE);
		
		String CHANNEL_TIME = StringFunction.getNow();
		CHANNEL_TIME = CHANNEL_TIME.replace(":", "");
		parser_map.put("CHANNEL_TIME", CHANNEL_TIME);
		
		//系统类型转换为支付平台的代码
		if("2".equals(SYSTEM_TYPE))
			SYSTEM_TYPE = "1";
		else if("3".equals(SYSTEM_TYPE))
			SYSTEM_TYPE = "2";
		
		parser_map.put("SYSTEM_TYPE", SYSTEM_TYPE);
		
		// Like the 400 variant, this does not copy BIZ_SEQ_NO onto the transaction.
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("4021");
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		return outData;
	}
	public CompositeData queryStrideBankTransferResult(String OrgID, String userID,String SerialNo) throws Exception
	{
		Transaction SqlObject = null;
		try{
			SqlObject = StringTools.getSqlca();
			// use_upp "1" (set by strideBankTransferUseUPP) selects the UPP query. Null, '0', '3'
			// or any other value goes to the 400 query.
			String use_upp = SqlObject.getString("select USE_UPP from Putout_Account where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			if("1".equals(use_upp))
				return queryStrideBankTransferResultUseUPP(OrgID,userID,SerialNo,SqlObject);
			else
				return queryStrideBankTransferResultUse400(OrgID,userID,SerialNo,SqlObject);
		}
		finally{
			if (SqlObject != null)
			{
				SqlObject.disConnect();
			}
		}
	}
	public CompositeData queryStrideBankTransferResultUse400(String OrgID, String userID,String SerialNo, Transaction SqlObject) throws Exception
	{
		HashMap sheader = new HashMap();
		sheader.put("OrgID", OrgID);
		sheader.put("UserID", userID);
		sheader.put("DESCRIBE", SerialNo);
		
		sheader.put("USER_ID", "AUTO");
		sheader.put("BRANCH_ID", "999");
		HashMap parser_map = new HashMap();
		String BODY_403 = " where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
		parser_map.put("BODY_403", BODY_403);
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("403");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		 CompositeData outData = transactionProxy.transferTrade(parser_map, sheader);	
		 try
		 {
				   // A reply without SYS_HEAD throws here.
				   String RET_STATUS =(String) ESBInstance.getValue(outData.getStruct("SYS_HEAD"), "RET_STATUS");
				   String status = "0011";//初始状态是未知错误 除非是S和F才回改掉
				   String RET_MSG =(String) ESBInstance.getValue(outData.getStruct("SYS_HEAD"), "RET_MSG");
				   if("S".equals(RET_STATUS)){
					   
					   // With DEAL_STATUS "4" and a MSG_STATUS of at least four characters, the
					   // status is its last four characters, kept only if they are "0000" and
					   // otherwise set to "1111". For example, "AB0000" gives "0000" and "AB1234"
					   // gives "1111".
					   String ECBCWLSERIAL =(String) ESBInstance.getValue(outData.getStruct("BODY"), "DEAL_STATUS");
					   String ECBCW046C =(String) ESBInstance.getValue(outData.getStruct("BODY"), "MSG_STATUS");
					   if(ECBCWLSERIAL!=null&&"4".equals(ECBCWLSERIAL)&&ECBCW046C!=null&&ECBCW046C.length()>=4)
					   {
						   status = ECBCW046C.substring(ECBCW046C.length()-4,ECBCW046C.length());
						   if(!"0000".equals(status))
							   status = "1111";
					   }
					   // DEAL_STATUS "5" gives "1111", and other deal statuses keep "0011".
					   if(ECBCWLSERIAL!=null&&"5".equals(ECBCWLSERIAL))
						   status = "1111";
				   
					// On success the stored message becomes MSG_STATUS@RET_STATUS_MSG, and a
					// missing part appears as "null".
					RET_MSG =(String) ESBInstance.getValue(outData.getStruct("BODY"), "MSG_STATUS")+"@"+(String) ESBInstance.getValue(outData.getStruct("BODY"), "RET_STATUS_MSG");
				   }
				   
				   // The status and message are written for every reply, so a non-S reply
				   // overwrites the stored status with "0011".
				   SqlObject.executeSQL("update Putout_Account set status = '"+StringEscapeUtils.escapeSql(status)+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"' where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
				   SqlObject.conn.commit();
		 }
		 catch (Exception ex)
		 {
				throw ex;
		 }
		 return outData;
	}
	public CompositeData queryStrideBankTransferResultUseUPP(String OrgID, String userID,String SerialNo, Transaction SqlObject) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("OrgID", OrgID);
		parser_map.put("UserID", userID);
		parser_map.put("DESCRIBE", SerialNo);
		
		// The UPP query takes its operator and branch straight from OCIConfig and sends only a
		// channel time, no channel date.
		parser_map.put("USER_ID", OCIConfig.getUserID());
		parser_map.put("BRANCH_ID", OCIConfig.getBranchID());
		
		
		String CHANNEL_TIME = StringFunction.getNow();
		CHANNEL_TIME = CHANNEL_TIME.replace(":", "");
		parser_map.put("CHANNEL_TIME", CHANNEL_TIME);
		
		HashMap sheader = new HashMap();
		String BODY_403 = " where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'";
		// The where fragment is passed as the first argument, and the plain fields are passed
		// second.
		sheader.put("BODY_403_1", BODY_403);
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("4031");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		
		 CompositeData outData = transactionProxy.transferTrade(sheader, parser_map);		
		 try
		 {
			   String RET_STATUS =(String) ESBInstance.getValue(outData.getStruct("SYS_HEAD"), "RET_STATUS");
			   String RET_MSG = (String) ESBInstance.getValue(outData.getStruct("SYS_HEAD"), "RET_MSG");
			   String status = "0011";//初始状态是未知错误 除非是S和F才回改掉
			   

			   String UPP_DATE = (String) ESBInstance.getValue(outData, "UPP_DATE");
			   String UPP_SEQ_NO = (String) ESBInstance.getValue(outData, "UPP_SEQ_NO");
			   if("S".equals(RET_STATUS))
			   {
				 
				   //0是无此交易  1是交易成功  2是交易正在处理中  3是交易被撤销   4是交易失败
				   String tranStatus = (String) ESBInstance.getValue(outData.getStruct("BODY"),"UPP_TRAN_STATUS");
				   String BRTSRN = (String) ESBInstance.getValue(outData.getStruct("BODY"), "UPP_RET_STATUS_MSG");						
					
					// Transaction status codes 0, 1, 2 and 4 map to 1111, 0000, 5555 and 4444. Any
					// other code keeps "0011".
					if("0".equals(tranStatus))
					{
						status = "1111";
					}					
					else if("1".equals(tranStatus))
					{
						status = "0000";
					}
					
					else if("2".equals(tranStatus))
					{
						status = "5555";
					}
					
					else if("4".equals(tranStatus))
					{
						status = "4444";
					}
					// The stored message becomes status@message, for example "0000@msg".
					RET_MSG = status+"@"+BRTSRN; 
			   }
			   
			   // ret_seq_no and upp_date are replaced by the reply's UPP_SEQ_NO and UPP_DATE on
			   // every reply, non-S ones included. They keep their stored values when the reply lacks them.
			   SqlObject.executeSQL("update Putout_Account set status = '"+StringEscapeUtils.escapeSql(status)+"',ret_msg = '"+StringEscapeUtils.escapeSql(RET_MSG)+"' " +
					   ", ret_seq_no = CASE WHEN nvl(length("+(UPP_SEQ_NO==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_SEQ_NO)+"'"))+"), 0) = 0 THEN ret_seq_no ELSE "+(UPP_SEQ_NO==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_SEQ_NO)+"'"))+" END " +
					   ", upp_date = CASE WHEN nvl(length("+(UPP_DATE==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_DATE)+"'"))+"), 0) = 0 THEN upp_date ELSE "+(UPP_DATE==null?" null ":("'"+StringEscapeUtils.escapeSql(UPP_DATE)+"'"))+" END " +
					   "where Serialno = '"+StringEscapeUtils.escapeSql(SerialNo)+"'");
			   SqlObject.conn.commit();	
		 }
		 catch (Exception ex)
		 {
				throw ex;
		 }
		 return outData;
	}
	
	/**
	 * 条线份额控制解冻（61002）
	 * @param CombineSerial  批复流水号
	 * @param Flag 标志位
	 * @param Remark   业务流水号
	 * @param OrgID
	 * @param UserID
	 * @return
	 * @throws Exception
	 */
	public CompositeData DelAlsRequest(String CombineSerial,String Flag,String Remark,
			String OrgID,String UserID) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("COMBINE_SERIAL", CombineSerial);
		parser_map.put("FLAG", Flag);
		parser_map.put("REMARK", Remark);
		// DESCRIBE is fixed text, independent of the arguments.
		parser_map.put("DESCRIBE", "个贷认定客户合并");
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", UserID);
		
		ESBTransaction transaction = OCIConfig.getTransactionByCode("61002");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, parser_map);
		return outData;
	}
	
	/**
	 * 委托贷款销户（911）
	 * @param OrgID
	 * @param UserID
	 * @param CardNo
	 * @param AcctNo
	 * @param Ccy
	 * @param branchID
	 * @return
	 * @throws Exception
	 */
	public CompositeData destroyTrustBankNo(String OrgID,String UserID,String CardNo,String AcctNo,String Ccy,String branchID) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("CARD_NO", CardNo);
		parser_map.put("ACCT_NO", AcctNo);
		parser_map.put("CCY", Ccy);
		parser_map.put("DESCRIBE", "委托贷款销户"+UserID);
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", UserID);
		// BRANCH_ID comes from the caller rather than from configuration.
		parser_map.put("BRANCH_ID", branchID);
		
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("911");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		return outData;
	}
	
	/**
	 * 委托存款开户（912）
	 * @param ClientNo   客户号
	 * @param Ccy
	 * @param BussTypeNo
	 * @param UserID
	 * @param OrgID
	 * @param branchID
	 * @param expire_Date
	 * @return
	 * @throws Exception
	 */
	public CompositeData openTrustAcc(String ClientNo,String Ccy,String BussTypeNo,String UserID,String OrgID,String branchID,String expire_Date) throws Exception
	{
		HashMap parser_map = new HashMap();
		String isExhcangeFlag = "";
		// Any currency other than "RMB", null included, sends SAFE_AUTH_NO "N"; "RMB" sends "".
		if(!"RMB".equals(Ccy))
			isExhcangeFlag = "N";//外汇填N
		parser_map.put("CLIENT_NO", ClientNo);//客户号
		// Unused fields are sent explicitly as empty strings rather than being left out.
		parser_map.put("CARD_NO", "");//卡号
		parser_map.put("ACCT_NO", "");//老帐号
		parser_map.put("CCY", Ccy);//币种
		parser_map.put("BUSS_TYPE_NO", BussTypeNo);//业务种类
		parser_map.put("INDUSTRY", "");//行业代码
		parser_map.put("DRAW_TYPE", "4");//支取方式
		parser_map.put("CH_CLIENT_NAME", "");
		parser_map.put("CA_TT_FLAG", "1");//钞汇标志
		parser_map.put("MANAGER_TELLER_NO", "");//经管人
		parser_map.put("BRANCH_ID", branchID);//支行机构代码
		parser_map.put("FX_ACCT_TYPE", "");
		parser_map.put("SAFE_AUTH_NO", isExhcangeFlag);
		parser_map.put("ACCT_TYPE", "2");//账户类型
		parser_map.put("TAKE_CASH_FLAG", "0");
		parser_map.put("EXPIRE_DATE", expire_Date);//到期日期
		parser_map.put("COMMISSION", "");
		parser_map.put("DESCRIBE", "委托存款账户查询"+UserID);
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", UserID);
		
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("912");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		
		return outData;
	}
	/**
	 * 车贷系统打标器（916）
	 * @param userID
	 * @param OrgID
	 * @param acctNo
	 * @param applyLoanAmt
	 * @param carPrice
	 * @param upperLimit
	 * @param lowerLimit
	 * @param totalLimit
	 * @param loanBalance
	 * @param totalPayAmt
	 * @param creditCardNo
	 * @param sysConsumerSeqNo
	 * @return
	 * @throws Exception
	 */
	public CompositeData carRuleTransfer(String userID,String OrgID,String acctNo,String applyLoanAmt,String carPrice,String upperLimit,
			String lowerLimit,String totalLimit,String loanBalance,String totalPayAmt,String creditCardNo,String sysConsumerSeqNo) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("ACCT_NO", acctNo);
		parser_map.put("CREDIT_CARD_NO", creditCardNo);
		parser_map.put("APPLY_LOAN_AMT", applyLoanAmt);
		parser_map.put("CAR_PRICE", carPrice);
		parser_map.put("UPPER_LIMIT", upperLimit);
		parser_map.put("LOWER_LIMIT", lowerLimit);
		parser_map.put("TOTAL_LIMIT", totalLimit);
		parser_map.put("LOAN_BALANCE", loanBalance);
		parser_map.put("TOTAL_PAY_AMT", totalPayAmt);
		// The three ELOAN figures are always sent as "0".
		parser_map.put("ELOAN_TOTAL_LIMIT", "0");
		parser_map.put("ELOAN_BALANCE", "0");
		parser_map.put("ELOAN_TOTAL_PAY_AMT", "0");
		parser_map.put("SYS_CONSUMER_SEQ_NO", sysConsumerSeqNo);
		parser_map.put("DESCRIBE", "YQ"+userID);
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", userID);
		
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("916");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		return outData;
	}
	/**
	 * 影像上传（与701类似）
	 * @param OrgID
	 * @param userID
	 * @param SEQ_ID
	 * @param FILE_PATH
	 * @param FILE_RECORD_NUM
	 * @param RCP_ID
	 * @param SUB_SYSTEM_NO
	 * @return
	 * @throws Exception
	 */
	public CompositeData filesTransferForDC(String OrgID,String userID,String SEQ_ID,String FILE_PATH,String FILE_RECORD_NUM,String RCP_ID,String SUB_SYSTEM_NO) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", userID);
		parser_map.put("SEQ_ID", SEQ_ID);
		parser_map.put("FILE_PATH", FILE_PATH);
		parser_map.put("FILE_RECORD_NUM", FILE_RECORD_NUM);
		// RCP_ID is sent as CONSUMER_ID. OLD_SEQ_NO, RESULT and a body-level BIZ_SEQ_NO are fixed
		// values, separate from the instance BIZ_SEQ_NO set on the transaction.
		parser_map.put("CONSUMER_ID", RCP_ID);
		parser_map.put("SUB_SYSTEM_NO", SUB_SYSTEM_NO);
		parser_map.put("OLD_SEQ_NO", "0");
		parser_map.put("RESULT", "0");
		parser_map.put("BIZ_SEQ_NO", "00000");
			
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("701");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		System.out.println("ret_status="+RET_STATUS);
		return outData;
	}
	
	
	/**
	 * 影像上传结果查询（与703类似）
	 * @param OrgID
	 * @param userID
	 * @param SEQ_ID
	 * @param PATH
	 * @param FILE_RECORD_NUM
	 * @param RCP_ID
	 * @param SUB_SYSTEM_NO
	 * @return
	 * @throws Exception
	 */
	public CompositeData queryFilesTransferForDC(String OrgID,String userID,String SEQ_ID,String PATH,String FILE_RECORD_NUM,String RCP_ID,String SUB_SYSTEM_NO) throws Exception
	{
		HashMap parser_map = new HashMap();
		parser_map.put("ORGID", OrgID);
		parser_map.put("USERID", userID);
		parser_map.put("SEQ_ID", SEQ_ID);
		// PATH is sent as FILE_PATH, with the same fixed fields as filesTransferForDC.
		parser_map.put("FILE_PATH", PATH);
		parser_map.put("FILE_RECORD_NUM", FILE_RECORD_NUM);
		parser_map.put("CONSUMER_ID", RCP_ID);
		parser_map.put("SUB_SYSTEM_NO", SUB_SYSTEM_NO);
		parser_map.put("OLD_SEQ_NO", "0");
		parser_map.put("RESULT", "0");
		parser_map.put("BIZ_SEQ_NO", "00000");
		ESBTransaction transactionProxy = OCIConfig.getTransactionByCode("703");
		transactionProxy.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transactionProxy.transferTrade(null, parser_map);
		
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		System.out.println("ret_status= "+RET_STATUS);
		return outData;
	}
	/**
	 * 客户信息合并(930)
	 * @param CLIENT_NO 客户号
	 * @param CLIENT_NO1 合并客户号
	 */
	public CompositeData sendJoinCustomerECIF(String CLIENT_NO,String CLIENT_NO1) throws Exception
	{
		HashMap bodyFields = new HashMap();
		
		// Unlike joinCustomerFromECIF, no ORGID or USERID is put in the request.
		bodyFields.put("CLIENT_NO", CheckInputInfo.ToDBC(CLIENT_NO));
		bodyFields.put("CLIENT_NO1", CheckInputInfo.ToDBC(CLIENT_NO1));

		ESBTransaction transaction = OCIConfig.getTransactionByCode("930");
		transaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		CompositeData outData = transaction.transferTrade(null, bodyFields);
		String RET_STATUS =(String) ESBInstance.getValue(outData, "RET_STATUS");
		String RET_MSG =(String) ESBInstance.getValue(outData, "RET_MSG");
	
		return outData;
	}
	
	
	public String getFcrBranUserID(String type)
	{
		// Branch ids resolve in this order: OCIConfig, then the FCRBRANCHID environment property,
		// then the FCRBRANCHID constant. An empty string counts as missing at each step.
		if("BranchID".equals(type))
		{
			String BranchID = OCIConfig.getBranchID();
			if(BranchID==null||"".equals(BranchID))
				BranchID=DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
			if(BranchID==null||"".equals(BranchID))
				BranchID =  FCRBRANCHID;
			return BranchID;
		}
		else if("UserID".equals(type))
		{
			// User ids resolve through the same chain: OCIConfig, then the FCRUSERID property,
			// then the FCRUSERID constant.
			String UserID = OCIConfig.getUserID();
			if(UserID==null||"".equals(UserID))
				UserID=DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
			if(UserID==null||"".equals(UserID))
				UserID =  FCRUSERID;
			return UserID;
		}
		//超级网银户
		else if("BranchID_SDB".equals(type))
		{
			// The SDB branch has no environment step and falls back straight to the FCRBRANCHID
			// constant.
			String  BranchID = OCIConfig.getBranchID_SDB();
			if(BranchID==null||"".equals(BranchID))
				BranchID =  FCRBRANCHID;
			return BranchID;
		}
		else if("UserID_SDB".equals(type))
		{
			// The SDB user falls back to ICSUSERID.
			String  UserID = OCIConfig.getUserID_SDB();
			if(UserID==null||"".equals(UserID))
				UserID =  ICSUSERID;
			return UserID;
		}
		// Any other type string returns "".
		return "";
	}		
}
