/*
 * Builds a WHERE clause for a repayment-history lookup and returns the clause text, not rows,
 * under RES_52005_LOAN_MSG_ARRAY, for getResponseCompositeData to use. getWhereClause checks the
 * identifiers and dates and resolves a customer ID. It then appends filters on loan_balance (LB),
 * Loanbalance_Relative (LR) and Loanback_Status (LS) and probes that at least one row matches. Any
 * exception inside its try block is recorded as status F with whatever code was set before the
 * throw, and returnData is left empty. getPutOutNo supplies an IN list of loan numbers for a
 * customer, and CommonUnit's static BIZ_SEQ_NO is set around each card or account lookup.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 历史还款信息查询
 * 通过贷款账号、客户号、证件类型、证件号码、还款卡号、还款账户对历史还款信息进行查询
 *
 */
public class QueryHistoryMessage implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData reqCompositeData,ESBTransaction transaction, Transaction sqlca) throws Exception {
		new CompositeData();
		Map res = getWhereClause(reqCompositeData,transaction, sqlca);
		return transaction.getResponseCompositeData(res, sqlca.conn);
	}

    /**
     * Returns its argument unchanged.
     */
    public String myTrans(String s)
    {
        return s;
    }
	
	public void esbTransactionPut(ESBTransaction transaction, String message, String status, String retCode) {
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", retCode);
		transaction.constantsList.put("RET_MSG", message);
	}

	public Map getWhereClause(CompositeData requestCD , ESBTransaction transaction, Transaction sqlca) throws Exception{
		Map returnData = new HashMap();		
		String code = "";
		String msgId = "";
		String retMsg = "";
		
		String sPla = DataConvert
		.toString((String) ESBInstance.getValue(requestCD,"LOAN_ACCT_NO"));//贷款账号
		String sCusID = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "CLIENT_NO"));//客户号
		String sGlobalType = DataConvert.toString(CommonUnit.transCodeToRCPM("ESB", "CertType",(String) ESBInstance.getValue(requestCD, "GLOBAL_TYPE")));
		//证件类型,卡号\证件号码(拟采用信贷系统中客户号的方式关联查询)
		String sGolbalId = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "GLOBAL_ID"));
		String sStartDate = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "START_DATE"));//开始日期
		String sEndDate = DataConvert
				.toString((String) ESBInstance.getValue(requestCD, "END_DATE"));//结束日期
		String sCardOrAcc = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "SETTLE_ACCT_NO"));//还款卡号、还款账户
		String sCurrency = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "CCY"));//货币
		String sSerialNo = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "BIZ_SEQ_NO"));//银行业务编号，查询卡号\账号时使用
	
		//第三方客户号
		String sConsumerID = DataConvert.toString((String) ESBInstance.getValue(
				requestCD, "CONSUMER_ID"));
		
		//把进入的信贷贷款账号放入
		transaction.constantsList.put("LOAN_ACCT_NO", sPla);
		//把信贷系统交易流水号放入
		transaction.constantsList.put("SYSTEM_XDGL_SERIALNO", "947444");
	
		// LB is joined to LR and outer-joined to LS with the (+) syntax; every later filter is
		// appended with a leading " and".
		String sWhereClauseBody = " where LB.Putoutno = LR.Putoutno and LS.Putoutno(+) = LB.Putoutno ";
	
		try {
		//检查传入的贷款账号CLIENT_NO，GLOBAL_TYPE、GLOBAL_ID必输一项 begin
		if("".equals(sPla) && "".equals(sCusID) && ("".equals(sGlobalType) || "".equals(sGolbalId)) && "".equals(sCardOrAcc)){
			code = "001";
			throw new Exception("传入贷款账号，客户号，证件类型、证件号码，还款卡号，还款账户必输其一");
		} else if("".equals(sPla) && "".equals(sCardOrAcc)){
			code = "001";
			throw new Exception("贷款账号，还款账户必输其一");
		}
		//检查传入的贷款账号CLIENT_NO，GLOBAL_TYPE、GLOBAL_ID必输一项 end
	
		//验证日期格式是否正确且不为空 start
		if(("".equals(sStartDate))||(sStartDate.length() != 8)){
			code = "002";
			throw new Exception("传入日期为空或者格式错误");
		} else if(("".equals(sEndDate)) == false && (sEndDate.length() != 8)){
			code = "002";
			throw new Exception("传入日期为空或者格式错误");
		}//日期转换 格式为：****/**/**
		sStartDate = sStartDate.substring(0, 4)+"/"+sStartDate.substring(4, 6)+"/"+sStartDate.substring(6, 8);
		if(("".equals(sEndDate)) == false){
			sEndDate = sEndDate.substring(0, 4)+"/"+sEndDate.substring(4, 6)+"/"+sEndDate.substring(6, 8);
		}
		//验证日期格式是否正确且不为空 end
	
		//检查开始结束日期之间的间隔不得超过两年 begin
		//当结束日期为空时赋默认值,开始日期+两年
		if("".equals(sEndDate)){
			// A missing end date defaults to the start date plus two years, computed by
			// DateTools.getMaturityDate.
			sEndDate = DateTools.getMaturityDate(sStartDate, "Y", 2);
		}
		//当开始结束日期都不为空时，检查是否超过两年
		if(!"".equals(sStartDate)&&!"".equals(sEndDate)){
			// code is still empty at this point, so a range over 24 months is reported with an
			// empty RET_CODE.
			if(DateTools.getMonths(sStartDate, sEndDate) > 24){
				throw new Exception("查询范围超过两年");
			}
			sWhereClauseBody += " and LS.ACCDATE between '" + StringEscapeUtils.escapeSql(sStartDate)
			+ "' and '" + StringEscapeUtils.escapeSql(sEndDate) + "'";
		}
		//检查开始结束日期之间的间隔不得超过两年 end
	
		String sTempCusID = "";//中间客户号用于比对
		// If a customer ID resolves and no loan number was given, the clause is limited to that
		// customer's loans through getPutOutNo, as well as to the customer ID itself.
		sTempCusID = DataConvert.toString(CommonUnit.getCustomerID(sGlobalType, sGolbalId, sCusID));//默认以证件类型证件号码为主所以优先级最高 用于关联原始表中CustomerID主键字段，若证件查询不到则用客户号优先
		if(!"".equals(sTempCusID)){
		  if("".equals(sPla)){//当贷款账号为空时，先按CustomerID取借据号(可为多笔)
		      sWhereClauseBody += " and LB.putoutno in" + getPutOutNo(sqlca, sTempCusID);
		  }
		  sWhereClauseBody += " and LB.CustomerID = '" + StringEscapeUtils.escapeSql(sTempCusID)
		  + "'";		            		            
		}
	
		// With a loan number, a customer ID that did not resolve is read from loan_balance for
		// that loan. When no settlement account was given, the loan's DEDUCTACCNO is read into the
		// same variable and added as a filter.
		if(!"".equals(sPla)){//当贷款账号不为空时
		  sWhereClauseBody += " and LB.putoutno = '"
          + StringEscapeUtils.escapeSql(sPla) + "'";
	
		  if("".equals(sTempCusID)){
			sTempCusID = DataConvert.toString(sqlca.getString("select CustomerID from loan_balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sPla)+"'"));
			sWhereClauseBody += " and LB.CustomerID = '" + StringEscapeUtils.escapeSql(sTempCusID) + "'";			
		  }
		  if("".equals(sCardOrAcc)){
			sTempCusID = DataConvert.toString(sqlca.getString("select DEDUCTACCNO from loan_balance where PutOutNo = '"+StringEscapeUtils.escapeSql(sPla)+"'"));
			sWhereClauseBody += " and LB.DEDUCTACCNO = '" + StringEscapeUtils.escapeSql(sTempCusID) + "'";
		  }
		}
		//判断是否为卡号
		String sCardFlag = OCIConfig.CheckCardAccNo(sCardOrAcc);
		// A value classified as CardNo is passed as the card argument; any other non-empty value
		// is passed as the account argument. The appended '' closes the IN list after whatever
		// getAccountFromCard returns.
		if("CardNo".equals(sCardFlag)){
			// BIZ_SEQ_NO is static shared state, set only for the duration of the lookup and then
			// cleared.
			CommonUnit.BIZ_SEQ_NO = sSerialNo;
			String sTempCardAcc = CommonUnit.getAccountFromCard(
					StringEscapeUtils.escapeSql(sCardOrAcc), "");
			sWhereClauseBody += " and LB.DEDUCTACCNO in ("+sTempCardAcc+"'')"; 
			CommonUnit.BIZ_SEQ_NO = "";
		} else if(!"".equals(sCardOrAcc) && sCardOrAcc.length() > 0){
			CommonUnit.BIZ_SEQ_NO = sSerialNo;
			String sTempCardAcc = CommonUnit.getAccountFromCard(
					"", StringEscapeUtils.escapeSql(sCardOrAcc));
			sWhereClauseBody += " and LB.DEDUCTACCNO in ("+sTempCardAcc+"'')"; 
			CommonUnit.BIZ_SEQ_NO = "";
		}
		if(!"".equals(sCurrency) && sCurrency.length() > 0){
			sWhereClauseBody += " and LB.currency = '" + StringEscapeUtils.escapeSql(sCurrency) + "'";
		}
	
		//银行标识检查，按第三方客户号区分
		if("359328".equals(sConsumerID)){
			sWhereClauseBody += " and LB.BankFlag = 'SDB' ";
		} else {
			sWhereClauseBody += " and (LB.BankFlag ='PAB' or LB.BankFlag is null) ";
		}
	
	    // The ordering is part of the returned clause, so the query that uses it inherits it.
	    sWhereClauseBody += "  order by LS.Putoutno, LS.Sterm DESC ";
	    
	    //检查是否存在满足查询条件的数据
	    if(sqlca.getString("select 1 from loan_balance LB ,Loanbalance_Relative LR, Loanback_Status LS " + sWhereClauseBody) == null){
	    	code = "003";
	    	throw new Exception("无满足查询条件的数据");
	    }
		returnData.put("RES_52005_LOAN_MSG_ARRAY",sWhereClauseBody);
	    // Success uses code 000000, while failures use the codes set in the checks above.
	    esbTransactionPut(transaction, "交易成功", "S", "000000");
		}
		catch (Exception e) {
			esbTransactionPut(transaction, e.getMessage(), "F", code);				
		}
	
		return returnData;
	}
	
	/**
	 * 按照客户号获取贷款借据号列表
	 * @param sqlca
	 * @param sCustomID
	 * @return
	 * @throws Exception
	 */
	public static String getPutOutNo(Transaction sqlca,String sCustomID) throws Exception{
	        ASResultSet rs = null;
	        // For loans A and B this builds ('A','B'); with no loans it falls back to ('') so the
	        // IN clause stays valid SQL.
	        String sTemp = "(";
	        rs = sqlca.getASResultSet("select PutOutNo from Loan_Balance where CustomerID = '"+StringEscapeUtils.escapeSql(sCustomID)+"'");
	        while(rs.next()){
	            String sc = DataConvert.toString(rs.getString("PutOutNo"));
	            sTemp += "'"+StringEscapeUtils.escapeSql(sc)+"',";
	        }
	        // The statement is closed through the result set after the loop.
	        rs.getStatement().close();
	        if(!"(".equals(sTemp) && sTemp.length() > 1){
	            sTemp = sTemp.substring(0,sTemp.length()-1) + ")";
	        } else {
	            sTemp = "('')";
	        }
	        return sTemp;
	}
}
