/*
 * Builds the SQL where clause for a loan-list query over Loan_Balance (LB) joined to
 * Business_Putout (BP) and hands it to esbTrans.getResponseCompositeData under RES_52002_ARRAY.
 * getWhereClause checks that some identifying input is present, resolves a customer id, assembles
 * the filters, stores the full clause as DESCRIBE and probes whether any row matches. Each failing
 * path substitutes " where 1=2 " so the response query finds no rows, and the outcome travels back
 * through RET_STATUS, RET_CODE and RET_MSG in esbTrans.constantsList.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/** 
 * 52002 借据列表信息查询
 */
public class QueryLoanListMessage implements IExecuteUnit {

	public CompositeData execute(CompositeData request, ESBTransaction esbTrans,Transaction transaction) throws Exception {
		Map<String,String> paras =  getWhereClause(request,esbTrans,transaction);
		CompositeData lsStructDataResult = esbTrans.getResponseCompositeData(paras,transaction.conn);
		return lsStructDataResult;
	}
	
	public String myTrans(String s){
		return s;
	}
	
	@SuppressWarnings("unchecked")
	public Map getWhereClause(CompositeData request, ESBTransaction esbTrans,Transaction transaction)throws Exception {
		Map<String,String> paras =  new HashMap<String,String>();
		String res_ArrayWhereSql = "";
		String ECIF_CLIENT_NO = (String)ESBInstance.getValue(request, "ECIF_CLIENT_NO");//ECIF客户号:
		String LOAN_ACCT_NO = (String)ESBInstance.getValue(request, "LOAN_ACCT_NO");//借据号
		String LOAN_STATUS = (String)ESBInstance.getValue(request, "LOAN_STATUS");//状态
		String GLOBAL_TYPE = (String)ESBInstance.getValue(request, "GLOBAL_TYPE");//证件类型
		String GLOBAL_ID = (String)ESBInstance.getValue(request, "GLOBAL_ID");//证件号码
		String LOAN_CHANNEL = (String)ESBInstance.getValue(request, "LOAN_CHANNEL");//借款渠道
		String ACCT_NO = (String)ESBInstance.getValue(request, "ACCT_NO");//帐号
		String CARD_NO = (String)ESBInstance.getValue(request, "CARD_NO");//卡号
		String BIZ_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(request, "BIZ_SEQ_NO"));//交易序号
		String consumerId = DataConvert.toString((String)ESBInstance.getValue(request, "CONSUMER_ID"));//消费者Id
		//声明变量
		String where = "";
		String finacingAccCard = "";
		String pushStatus = "";
			
		// Passes when any one of client number, the full certificate type and number pair, loan
		// number, account, card or loan channel is given. A request carrying only LOAN_CHANNEL
		// gets through here but still ends as F/304 below, because channel is not one of the three
		// key filters.
		if((ECIF_CLIENT_NO!=null && ECIF_CLIENT_NO.length()>0) 
				|| (GLOBAL_TYPE!=null && GLOBAL_TYPE.length()>0 && GLOBAL_ID!=null && GLOBAL_ID.length()>0)
				|| (LOAN_ACCT_NO != null && LOAN_ACCT_NO.length()>0) || (ACCT_NO!= null && ACCT_NO.length()>0) 
				|| (CARD_NO != null && CARD_NO.length()>0) ||(LOAN_CHANNEL != null && LOAN_CHANNEL.length()>0)){
			ASResultSet rs = null;
			String where_put = "";
			try{
				//生成where语句
				//证件类型由ESB码转换为RCPM码后查询客户号
				String sGlobalType = CommonUnit.transCodeToRCPM("ESB", "CertType", GLOBAL_TYPE);
				String sCustomerID = CommonUnit.getCustomerID( sGlobalType,GLOBAL_ID,ECIF_CLIENT_NO);
				//入参客户代码
				String where_customer = (sCustomerID!=null && !"".equals(sCustomerID)?" and LB.CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"'":"");
				//入参借款合同流水号
				String where_loan = (LOAN_ACCT_NO!=null && LOAN_ACCT_NO.length()>0?" and LB.Putoutno = '"+StringEscapeUtils.escapeSql(LOAN_ACCT_NO)+"'":"");
				//入参账号，卡号
				if((ACCT_NO!=null && ACCT_NO.length()>0) || (CARD_NO!=null && CARD_NO.length()>0)){
					// CommonUnit.BIZ_SEQ_NO is a shared class field: it holds this request's
					// sequence number only for the account lookup and is reset to an empty string
					// right after.
					CommonUnit.BIZ_SEQ_NO = BIZ_SEQ_NO;
					String sAccountNo = CommonUnit.getAccountFromCard(StringEscapeUtils.escapeSql(CARD_NO),StringEscapeUtils.escapeSql(ACCT_NO));
					// The last character of the returned account list is dropped before it serves
					// as the IN list for all three deduction account columns.
					where_put =" and (LB.DEDUCTACCNO in ("+sAccountNo.substring(0,sAccountNo.length()-1)+") or LB.DEDUCTACCNO1 in ("+sAccountNo.substring(0,sAccountNo.length()-1)+") or LB.DEDUCTACCNO2 in ("+sAccountNo.substring(0,sAccountNo.length()-1)+"))";
					CommonUnit.BIZ_SEQ_NO = "";
				}
				if(where_put==null){
					where_put="";
				}
				//入参借款合同状态
				where +=(LOAN_STATUS!=null && LOAN_STATUS.length()>0?" and LB.Loanstatus = '"+StringEscapeUtils.escapeSql(LOAN_STATUS)+"'":"");
				//入参借款渠道
				where +=(LOAN_CHANNEL!=null && LOAN_CHANNEL.length()>0?" and BP.Putoutchannel = '"+StringEscapeUtils.escapeSql(LOAN_CHANNEL)+"'":"");
				//银行标志
				String bankFlag = " and (LB.BankFlag ='PAB' or LB.BankFlag is null) ";
				// One consumer id narrows the bank flag filter to a single value; every other id
				// accepts the default value or a null flag.
				if("359328".equals(consumerId)){
					bankFlag = " and LB.BankFlag = 'SDB' ";
				}
				//拼接条件
				where = " where LB.Putoutno = BP.Serialno and (LB.BusinessType<>'1150040' or LB.OrgID<>'100110116')  "+where_loan+where_customer+where_put+where+bankFlag+" order by LB.Putoutno";

				// DESCRIBE is stored before the emptiness check, so it keeps the full clause even
				// when the returned clause becomes 1=2.
				esbTrans.constantsList.put("DESCRIBE", myTrans(where)); //便于下边的查询
				
				// At least one of the loan, customer or account filters is required; status and
				// channel alone answer F/304.
				if("".equals(where_loan) && "".equals(where_customer) && "".equals(where_put)){
					where = " where 1=2 ";
					paras.put("RES_52002_ARRAY", myTrans(where));
					esbTransactionPut(esbTrans, "无满足查询条件的数据", "F", "304");//无满足查询条件的数据
				}else{
					// Both lookups read the customer's active financing account (Status 1): the
					// first supplies FINACINGACCNO, the second sets DREDEG_FLAG, which falls back
					// to "0" when no such row exists.
					String sqlregLoan = "select FINACINGACCCARD FROM finacing_account where CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"' and Status = '1' and rownum=1";
					finacingAccCard = transaction.getString(sqlregLoan);
					finacingAccCard = DataConvert.toString(finacingAccCard);
					String sqlCustomer = "select 1 FROM finacing_account where CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"' and Status = '1' and rownum=1";
					pushStatus = transaction.getString(sqlCustomer);
					if(pushStatus == null || "".equals(pushStatus)){
						pushStatus = "0";
					}
					// Runs the full clause only to learn whether any row exists; the response rows
					// themselves come from getResponseCompositeData.
					String sql = "select 1 from  Loan_Balance LB, Business_Putout BP "+myTrans(where);
					rs = transaction.getASResultSet(sql);
					if(rs.next()){
						esbTransactionPut(esbTrans, "交易成功", "S", "000000");//成功
						esbTrans.constantsList.put("DREDEG_FLAG", pushStatus);
						esbTrans.constantsList.put("FINACINGACCNO", finacingAccCard);//融资账号
						esbTrans.constantsList.put("SYSTEM_XDGL_SERIALNO", "947444");
						paras.put("RES_52002_ARRAY", where);
					}else{
						where = " where 1=2 ";
						paras.put("RES_52002_ARRAY", myTrans(where));
						esbTransactionPut(esbTrans, "查询贷款信息不存在", "F", "2232");//查询贷款信息不存在
					}
					if(rs != null){
						rs.getStatement().close();
					}
				}
			}catch(Exception e){
				if(rs != null){
					rs.getStatement().close();
				}
				where = " where 1=2 ";
				paras.put("RES_52002_ARRAY", myTrans(where));
				esbTransactionPut(esbTrans, "查询贷款出错", "F", "301");//查询贷款出错
				throw e;
			}
		}else{
			//处理入参错误
			String sMsg = "000";
			String sRetMessage = "传入数据不完整";
			// Code 001 when neither the client number nor a complete certificate pair was given;
			// for example GLOBAL_TYPE without GLOBAL_ID and nothing else lands here.
			if((ECIF_CLIENT_NO == null || "".equals(ECIF_CLIENT_NO))
				&&(GLOBAL_TYPE==null || "".equals(GLOBAL_TYPE) || (GLOBAL_ID==null || "".equals(GLOBAL_ID)))){
				sMsg = "001";
				sRetMessage = "传入ECIF客户号和证件类型、证件号码必输其一";
			}
			where = " where 1=2 ";
			paras.put("RES_52002_ARRAY", myTrans(where));
			esbTransactionPut(esbTrans, sRetMessage, "F", sMsg);
		}
		return paras;
	}
	
	/**
	 * 对esbTransaction.constantsList赋值
	 * @param esbTrans
	 * @param sRetMessage 返回信息
	 * @param sRetStatus 返回状态
	 * @param sRetCode 返回代码
	 */
	public void esbTransactionPut(ESBTransaction esbTrans,String sRetMessage, String sRetStatus, String sRetCode){
		esbTrans.constantsList.put("RET_MSG", sRetMessage);
		esbTrans.constantsList.put("RET_STATUS",sRetStatus);
		esbTrans.constantsList.put("RET_CODE", sRetCode);
	}
}
