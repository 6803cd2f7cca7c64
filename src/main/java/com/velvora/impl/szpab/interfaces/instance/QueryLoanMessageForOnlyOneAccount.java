/*
 * Builds the row filter for a loan query from one request and decides, with a one-row probe of
 * Loan_Balance, whether any loan matches. execute hands the resulting map to
 * ESBTransaction.getResponseCompositeData on the same connection, and getWhereClause writes
 * RET_STATUS, RET_CODE, RET_MSG and DESCRIBE into that transaction's constantsList as it goes. The
 * map's only key is ASMAIN_0830_ARRAY: it holds either the full clause or " where 1=2 ", which
 * matches no rows, whenever the request is rejected or nothing matches. A failure in the probe
 * sets code 301 and rethrows.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class QueryLoanMessageForOnlyOneAccount implements IExecuteUnit{
	public CompositeData execute(CompositeData paramCompositeData,ESBTransaction paramJSONTransaction, Transaction paramTransaction) throws Exception
	{
		// The clause is built first, and its side effects on constantsList are in place before the
		// response is assembled from it.
		return paramJSONTransaction.getResponseCompositeData(getWhereClause(paramCompositeData,paramJSONTransaction,paramTransaction), paramTransaction.conn);
	}
	
	/**
	 * Returns its argument unchanged; both the stored DESCRIBE value and the probe SQL pass
	 * through it.
	 */
	public String  myTrans(String param){
		return param;
	}

	public Map getWhereClause(CompositeData paramCompositeData,ESBTransaction paramESBTransaction, Transaction paramTransaction) throws Exception {
		/*接收参数*/
		String sECIFCustomerNO = "";
		String sGlobalType = "";
		String sGlobalID = "";
		String sLoanAcctNo = "";
		String sSettleAcctNo = "";
		String sCardNo = "";
		String sBizSeqNo = "";
		String sLoanStatus = "";
		String sCustType = "";
		String sCurrency = "";
		String sWhereClause = "";
		String sWhereClause2 = "";	
		String sWhereClause3 = "";	
		String sWhereClause4 = "";	
		Map returnMap = new HashMap();
		sECIFCustomerNO = (String)ESBInstance.getValue(paramCompositeData, "CLIENT_NO");
		sGlobalType = (String)ESBInstance.getValue(paramCompositeData, "GLOBAL_TYPE");
		sGlobalID = (String)ESBInstance.getValue(paramCompositeData, "GLOBAL_ID");
		sLoanAcctNo=(String)ESBInstance.getValue(paramCompositeData, "LOAN_ACCT_NO");
		sSettleAcctNo=(String)ESBInstance.getValue(paramCompositeData, "SETTLE_ACCT_NO");
		sCardNo=(String)ESBInstance.getValue(paramCompositeData, "CARD_NO");
		sBizSeqNo=DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "BIZ_SEQ_NO"));
		sLoanStatus=(String)ESBInstance.getValue(paramCompositeData, "LOAN_STATUS");	
		sCustType=DataConvert.toString((String)ESBInstance.getValue(paramCompositeData, "CONSUMER_ID"));		
		sCurrency=(String)ESBInstance.getValue(paramCompositeData, "CCY");	
		
		// The query runs only if at least one key is present: a customer number, a complete
		// certificate type and ID pair, a loan account, a settlement account or a card. A
		// certificate type given without its ID counts for nothing.
		if( (sECIFCustomerNO != null && sECIFCustomerNO.length() > 0 ) || 
			(sGlobalType != null && sGlobalType.length() > 0 && sGlobalID != null && sGlobalID.length() > 0 )||
				(sLoanAcctNo != null && sLoanAcctNo.length() > 0 ) ||
			(sSettleAcctNo != null && sSettleAcctNo.length() > 0 ) ||
			(sCardNo != null && sCardNo.length() > 0 ) ){
		
			Statement qryStmt = null ;
			ResultSet rs = null;
			try {
				/*转换客户号*/
				String sCustomerNo =CommonUnit.getCustomerID(CommonUnit.transCodeToRCPM("ESB", "CertType", sGlobalType), sGlobalID,sECIFCustomerNO);
				
				if(sCustomerNo != null && !"".equals(sCustomerNo)){
					sWhereClause =" and LB.CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerNo)+"'" ;
					
				}else{
					sWhereClause = "";
				} 		
				if(sLoanAcctNo != null && sLoanAcctNo.length() > 0){
					sWhereClause2 =" and LB.Putoutno = '"+StringEscapeUtils.escapeSql(sLoanAcctNo)+"'" ;	
				}else{
					sWhereClause2 ="";
				}			
				if((sSettleAcctNo != null && sSettleAcctNo.length() > 0) || 
						(sCardNo != null && sCardNo.length() > 0)){
					// CommonUnit.BIZ_SEQ_NO is static shared state; it is set to this request's
					// sequence number just before the card or account lookup and cleared to empty
					// straight after it.
					CommonUnit.BIZ_SEQ_NO = sBizSeqNo;
					// The literal '' closes the IN list. For valid SQL the lookup must return
					// either nothing, which gives in (''), or items that each end with a comma.
					sWhereClause3 =" and LB.DEDUCTACCNO in ("+CommonUnit.getAccountFromCard(StringEscapeUtils.escapeSql(sCardNo),StringEscapeUtils.escapeSql(sSettleAcctNo))+"'')" ;
					CommonUnit.BIZ_SEQ_NO = "";
				}else{
					sWhereClause3 = "";
				}		
				if(sWhereClause3 == null ){
					sWhereClause3 ="";
				}
				if(sLoanStatus != null && sLoanStatus.length() > 0){
					sWhereClause4 =" and LB.Loanstatus = '"+StringEscapeUtils.escapeSql(sLoanStatus)+"'" ;	
				}else{
					sWhereClause4 ="";
				}		
				
				/*币种*/
				String sCurrency_1 ="";
				if(sCurrency != null && sCurrency.length() > 0){
					sCurrency_1 =" and LB.currency = '"+StringEscapeUtils.escapeSql(sCurrency)+"'" ;	
				}else{
					sCurrency_1 ="";
				}
				/*客户类型*/
				String wc5 =" and (LB.BankFlag ='PAB' or LB.BankFlag is null) ";
				if("359328".equals(sCustType)){
					wc5 =" and LB.BankFlag = 'SDB' ";
				}
				/*拼接SQL语句*/
				String sFullWhereClause = " where LB.Loanstatus in('0','1') and (LB.BusinessType<>'1150040' or LB.OrgID<>'100110116') "				
				 + sWhereClause2 + sWhereClause + sWhereClause3 + sWhereClause4 + sCurrency_1 + wc5
				 + " order by LB.Putoutno";
				paramESBTransaction.constantsList.put("DESCRIBE", myTrans(sFullWhereClause));
				// Loan status, currency and bank flag alone do not count as a search. If the
				// customer lookup returns empty and no account filter was built, the request gets
				// 304 without touching the database.
				if("".equals(sWhereClause2) && "".equals(sWhereClause) && "".equals(sWhereClause3)){
					returnMap.put("ASMAIN_0830_ARRAY", " where 1=2 ");
					paramESBTransaction.constantsList.put("RET_STATUS", "F");
					paramESBTransaction.constantsList.put("RET_CODE", "304");
					paramESBTransaction.constantsList.put("RET_MSG", "无满足查询条件的数据");
				}else{
					// The probe only needs to know whether a first row exists; the actual rows are
					// fetched later from the clause stored in the map.
					qryStmt = paramTransaction.conn.createStatement();
					String sWhereClause_1 = "select 1 from  Loan_Balance LB "+this.myTrans(sFullWhereClause);
					rs=qryStmt.executeQuery(sWhereClause_1);
					if(! rs.next()){
						returnMap.put("ASMAIN_0830_ARRAY", " where 1=2 ");
						paramESBTransaction.constantsList.put("RET_STATUS", "F");
						paramESBTransaction.constantsList.put("RET_CODE", "002");
						paramESBTransaction.constantsList.put("RET_MSG", "查询贷款信息不存在");
					}else{
						paramESBTransaction.constantsList.put("RET_STATUS", "S");
						paramESBTransaction.constantsList.put("RET_CODE", "000000");
						paramESBTransaction.constantsList.put("RET_MSG", "交易成功");
						paramESBTransaction.constantsList.put("SYSTEM_XDGL_SERIALNO","947444");
						returnMap.put("ASMAIN_0830_ARRAY", sFullWhereClause);
					}
					if(rs!=null){
						rs.close();
						rs=null;
					}
					if(qryStmt!=null){
						qryStmt.close();
						qryStmt=null;
					}
				}
			} catch (Exception e) {
				if(rs!=null){
					rs.close();
				}
				if(qryStmt!=null){
					qryStmt.close();
				}
				returnMap.put("ASMAIN_0830_ARRAY", " where 1=2 ");
				paramESBTransaction.constantsList.put("RET_STATUS", "F");
				paramESBTransaction.constantsList.put("RET_CODE", "301");
				paramESBTransaction.constantsList.put("RET_MSG", "查询贷款出错");
				throw e;
			}
		}else{
			paramESBTransaction.constantsList.put("RET_STATUS", "F");
			String errorCode ="000";
			String errorMsg ="传入数据不完整";
			
			// Code 001 is chosen when neither the ECIF customer number nor a complete certificate
			// type and ID pair was supplied; otherwise the generic 000 stays.
			if( (sECIFCustomerNO == null || "".equals(sECIFCustomerNO)) && 
					(sGlobalType == null || "".equals(sGlobalType) || sGlobalID == null || "".equals(sGlobalID) )){
				errorCode ="001";
				errorMsg ="传入ECIF客户号和证件类型、证件号码必输其一";
			}
			paramESBTransaction.constantsList.put("RET_CODE", errorCode);
			paramESBTransaction.constantsList.put("RET_MSG", errorMsg);
			returnMap.put("ASMAIN_0830_ARRAY", " where 1=2 ");
		}
		
		return returnMap;
	}
}
