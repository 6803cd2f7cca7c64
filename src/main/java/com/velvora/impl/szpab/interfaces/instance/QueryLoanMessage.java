/*
 * Answers a loan detail query in two stages. getWhereClause validates the identifying inputs,
 * resolves a customer id and builds a where clause over Loan_Balance (LB) joined to
 * Loanbalance_Relative (LR), which execute passes to getResponseCompositeData under
 * RES_52001_ARRAY; failing paths use " where 1=2 " and record RET_STATUS, RET_CODE and RET_MSG in
 * esbTrans.constantsList. setADDATM then rewrites each returned LOAN_MSG_ARRAY row, so it must run
 * after the response is built, filling the full early-repayment amount, the early-repayment flag
 * and the amount repaid early today.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.app.lending.bizlets.GetDefaultBalance;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/** 
 * 52001 借据信息查询
 */
public class QueryLoanMessage implements IExecuteUnit {

	public CompositeData execute(CompositeData request, ESBTransaction esbTrans,Transaction transaction) throws Exception {
		Map<String,String> paras =  getWhereClause(request,esbTrans,transaction);
		CompositeData lsStructDataResult = esbTrans.getResponseCompositeData(paras,transaction.conn);
		lsStructDataResult = setADDATM(lsStructDataResult, esbTrans, transaction);
		return lsStructDataResult;
	}
	
	/**
	 * 判断是否提前还款允许
	 * @param lsStructDataResult
	 * @param esbTrans
	 * @param transaction
	 * @return CompositeData
	 * @throws Exception
	 */
	public CompositeData setADDATM(CompositeData lsStructDataResult, ESBTransaction esbTrans,Transaction transaction) throws Exception {
		//查询其他字段
		Array lsStructData52001L = null;
		// A missing LOAN_MSG_ARRAY skips the loop and returns the response unchanged; rows with a
		// blank LOAN_ACCT_NO are left as built.
		lsStructData52001L = (Array)ESBInstance.getValue(lsStructDataResult, "LOAN_MSG_ARRAY");
		CompositeData lsStructData52001L_R = null;
		for(int i =0 ; lsStructData52001L!=null && i<lsStructData52001L.size(); i++){
			lsStructData52001L_R = lsStructData52001L.getStruct(i);
			String Msg_LOAN_ACCT_NO = (String)ESBInstance.getValue(lsStructData52001L_R, "LOAN_ACCT_NO");
			if(Msg_LOAN_ACCT_NO!=null && !"".equals(Msg_LOAN_ACCT_NO.trim())){//借款合同不为空
				// 当天已还款金额
				double dTodayRepaiedAmt = 0.0d;
				// 全额还款金额
				double fallInte = 0.0;
				
				//提前还款借款合同
				LoanBalance lb = new LoanBalance();
				// The balance record is loaded and its rate changes initialised before any amount
				// is read from it.
				lb.SetLoanBalance(Msg_LOAN_ACCT_NO, transaction.conn);
				lb.initLoanRateAlter(transaction.conn);
				
				double dAheadCorp = lb.getNormalBalance();//实时正常金额
				//计算利息
				double fineInte = NumberTools.round(CalInterest.getInterest(lb, "0",dAheadCorp, SystemConfig.getBusinessDate(transaction.conn)),2);
				// GetDefaultBalance receives the same normal balance, loan number and business
				// date and returns the default amount as a string, converted to a number below.
				Bizlet bizlet = new GetDefaultBalance();
				bizlet.setAttribute("AheadCorp",String.valueOf(lb.getNormalBalance()));
				bizlet.setAttribute("PutoutNo",Msg_LOAN_ACCT_NO);
				bizlet.setAttribute("AheadDate", SystemConfig.getBusinessDate(transaction.conn));
				String sDefaultAmt = (String)bizlet.run(transaction);
				Field ALL_PAY_AMT= lsStructData52001L_R.getField("ALL_PAY_AMT");//当前时点全额提前还款金额
				//当前所有欠款
				fallInte = dAheadCorp + fineInte + lb.getXYDFee()+ lb.getGuaranteeFee()+ DataConvert.toDouble(sDefaultAmt);
				fallInte = NumberTools.round(fallInte, 2);
				ALL_PAY_AMT.setValue(fallInte);
				
				//判断是否存在逾期欠款
				double dOvdPerBalance = lb.getOverDueBalance()+lb.getPayInte()+lb.getPayInnerInte()+lb.getPayOutInte()+lb.getPayInnerInteFine()+lb.getPayOutInteFine();//逾期余额＋未付利息+罚息
				Field ALLOW_AHEAD_PAY_FLAG= lsStructData52001L_R.getField("ALLOW_AHEAD_PAY_FLAG");//当前时点是否允许提前还款标志
				// Only a zero overdue total allows early repayment (flag 1); a positive total sets
				// flag 2, and a negative total leaves the flag as returned.
				if(dOvdPerBalance==0){//可以
					ALLOW_AHEAD_PAY_FLAG.setValue("1");
				}
				if(dOvdPerBalance>0){//不可以
					ALLOW_AHEAD_PAY_FLAG.setValue("2");
				}
				
				//当前时点当天已还款金额:loan_change表修改执行时间为“当天”
				String sql = "select sum(NewValue) as amt from loan_change where ColName = 'AheadCorp'  and ChangeType = '100' and ChangeDate = '"+StringEscapeUtils.escapeSql(SystemConfig.getBusinessDate(transaction.conn))+"' and ObjectType = 'LoanBalance' and ObjectNo = '"+StringEscapeUtils.escapeSql(Msg_LOAN_ACCT_NO)+"'";
				dTodayRepaiedAmt = DataConvert.toDouble(transaction.getString(sql));
				Field TODAY_REPAIED_AMT= lsStructData52001L_R.getField("TODAY_REPAIED_AMT");
				TODAY_REPAIED_AMT.setValue(dTodayRepaiedAmt);
			}
		}
		return lsStructDataResult;
	}
	
	public String myTrans(String s){
		return s;
	}
	
	@SuppressWarnings("unchecked")
	public Map getWhereClause(CompositeData request, ESBTransaction esbTrans,Transaction transaction)throws Exception {
		Map<String,String> paras =  new HashMap<String,String>();
		String CLIENT_NO = (String)ESBInstance.getValue(request, "CLIENT_NO");//ECIF客户号:
		String GLOBAL_TYPE = (String)ESBInstance.getValue(request, "GLOBAL_TYPE");//证件类型
		String GLOBAL_ID = (String)ESBInstance.getValue(request, "GLOBAL_ID");//证件号码
		String LOAN_ACCT_NO = (String)ESBInstance.getValue(request, "LOAN_ACCT_NO");//借据号
		String LOAN_CHANNEL = (String)ESBInstance.getValue(request, "LOAN_CHANNEL");//借款渠道
		String SETTLE_ACCT_NO = (String)ESBInstance.getValue(request, "SETTLE_ACCT_NO");//账号
		String CARD_NO = (String)ESBInstance.getValue(request, "CARD_NO");//卡号
		String BIZ_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(request, "BIZ_SEQ_NO"));//交易序号
		String where_put = "";
		String LOAN_STATUS = (String)ESBInstance.getValue(request, "LOAN_STATUS");//状态
		String res_ArrayWhereSql = "";
		
		String where = "";
		String finacingAccCard = "";//准入融资服务账号
		String pushStatus = "";
		String consumerId = DataConvert.toString((String)ESBInstance.getValue(request, "CONSUMER_ID"));//消费者Id
		String CCY = (String)ESBInstance.getValue(request, "CCY");//币种
		
		// Any one of client number, complete certificate pair, loan number, settlement account or
		// card number lets the query proceed.
		if((CLIENT_NO!=null && CLIENT_NO.length()>0) || (GLOBAL_TYPE!=null && GLOBAL_TYPE.length()>0 && GLOBAL_ID!=null && GLOBAL_ID.length()>0)
				|| (LOAN_ACCT_NO != null && LOAN_ACCT_NO.length()>0) || (SETTLE_ACCT_NO!= null && SETTLE_ACCT_NO.length()>0) 
				|| (CARD_NO != null && CARD_NO.length()>0)){
			ResultSet rs = null;
			Statement stmt = null;
			try{
				//生成where语句
				String sGlobalType = CommonUnit.transCodeToRCPM("ESB", "CertType", GLOBAL_TYPE);
				String sCustomerID = CommonUnit.getCustomerID( sGlobalType,GLOBAL_ID,CLIENT_NO);
				String where_customer = (sCustomerID!=null && !"".equals(sCustomerID)?" and LB.CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"'":"");
				String where_loan = (LOAN_ACCT_NO!=null && LOAN_ACCT_NO.length()>0?" and LB.Putoutno = '"+StringEscapeUtils.escapeSql(LOAN_ACCT_NO)+"'":"");
				//账号卡号处理
				if((SETTLE_ACCT_NO!=null && SETTLE_ACCT_NO.length()>0) || (CARD_NO!=null && CARD_NO.length()>0)){
					// The shared CommonUnit.BIZ_SEQ_NO holds the request's sequence number only
					// around the account lookup and is reset right after.
					CommonUnit.BIZ_SEQ_NO = BIZ_SEQ_NO;
					String sAccountNo = CommonUnit.getAccountFromCard(StringEscapeUtils.escapeSql(CARD_NO),StringEscapeUtils.escapeSql(SETTLE_ACCT_NO));
					// The returned account list loses its final character before serving as the IN
					// list for the three deduction account columns.
					where_put =" and (LB.DEDUCTACCNO in ("+sAccountNo.substring(0,sAccountNo.length()-1)+") or LB.DEDUCTACCNO1 in ("+sAccountNo.substring(0,sAccountNo.length()-1)+") or LB.DEDUCTACCNO2 in ("+sAccountNo.substring(0,sAccountNo.length()-1)+"))";
					CommonUnit.BIZ_SEQ_NO = "";
				}
				if(where_put==null){
					where_put="";
				}
				//未指定状态且未指定借据号时，只查默认状态
				where +=(LOAN_STATUS!=null && LOAN_STATUS.length()>0?" and LB.Loanstatus = '"+StringEscapeUtils.escapeSql(LOAN_STATUS)+"'":
						(where_loan!=null && !"".equals(where_loan.trim()))?"":" and LB.LoanStatus in ('0','1','4','5')");
				//货币种类CCY
				where +=(CCY!=null && CCY.length()>0?" and LB.currency = '"+StringEscapeUtils.escapeSql(CCY)+"'":"");
				//银行标志
				String bankFlag = " and (LB.BankFlag ='PAB' or LB.BankFlag is null) ";
				// One consumer id narrows the bank flag filter to a single value; every other id
				// accepts the default value or a null flag.
				if("359328".equals(consumerId)){
					bankFlag = " and LB.BankFlag = 'SDB' ";
				}
				//拼接条件
				where = " where LB.Putoutno = LR.Putoutno and (BusinessType<>'1150040' or OrgID<>'100110116') "+where_loan+where_customer+where_put+where+bankFlag+" order by LB.Putoutno";

				esbTrans.constantsList.put("DESCRIBE", myTrans(where)); //便于下边的查询
				
				// Without a loan, customer or account filter the query is refused with F/304, even
				// if status or currency was given.
				if("".equals(where_loan) && "".equals(where_customer) && "".equals(where_put)){
					paras.put("RES_52001_ARRAY", " where 1=2 ");
					esbTrans.constantsList.put("RET_STATUS", "F");
					esbTrans.constantsList.put("RET_CODE", "304");
					esbTrans.constantsList.put("RET_MSG", "无满足查询条件的数据");//无满足查询条件的数据
				}else{
					// The customer's active financing account (Status 1) supplies FINACINGACCNO;
					// whether one exists sets DREDEG_FLAG, defaulting to "0" when none does.
					String sqlregLoan = "select FINACINGACCCARD FROM finacing_account where CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"' and Status = '1' and rownum=1";
					finacingAccCard = transaction.getString(sqlregLoan);
					finacingAccCard = DataConvert.toString(finacingAccCard);
					String sqlCustomer = "select 1 FROM finacing_account where CustomerID = '"+StringEscapeUtils.escapeSql(sCustomerID)+"' and Status = '1' and rownum=1";
					pushStatus = transaction.getString(sqlCustomer);
					if(pushStatus == null || "".equals(pushStatus)){
						pushStatus = "0";
					}
					String sql = "select 1 from  Loan_Balance LB, Loanbalance_Relative LR "+myTrans(where);
					
					// A plain JDBC Statement on the transaction's connection runs the existence
					// probe; it and its ResultSet are closed on both the normal and the error
					// path.
					stmt = transaction.conn.createStatement();
					rs = stmt.executeQuery(sql);
					// A match records success with the financing details and passes the full
					// clause on; no match empties the clause and answers F/002.
					if(rs.next()){
						esbTrans.constantsList.put("RET_STATUS", "S");
						esbTrans.constantsList.put("RET_CODE", "000000");//成功
						esbTrans.constantsList.put("RET_MSG", "交易成功");//成功
						esbTrans.constantsList.put("DREDEG_FLAG", pushStatus);
						esbTrans.constantsList.put("FINACINGACCNO", finacingAccCard);//融资账号
						esbTrans.constantsList.put("SYSTEM_XDGL_SERIALNO", "947444");
						paras.put("RES_52001_ARRAY", where);
					}else{
						where = " where 1=2 ";
						paras.put("RES_52001_ARRAY", myTrans(where));
						esbTrans.constantsList.put("RET_STATUS", "F");
						esbTrans.constantsList.put("RET_CODE", "002");
						esbTrans.constantsList.put("RET_MSG", "查询贷款信息不存在");
					}
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}
				}
			}catch(Exception e){
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				where = " where 1=2 ";
				paras.put("RES_52001_ARRAY", myTrans(where));
				esbTrans.constantsList.put("RET_STATUS", "F");
				esbTrans.constantsList.put("RET_CODE", "301");
				esbTrans.constantsList.put("RET_MSG", "查询贷款出错");
				throw e;
			}
		}else{
			// RET_STATUS is set to F first; the code becomes 001 with a message asking for the
			// client number or the certificate type and number.
			esbTrans.constantsList.put("RET_STATUS", "F");
			//处理入参错误
			String sMsg = "000";
			String sRetMessage = "传入数据不完整";
			if((CLIENT_NO == null || "".equals(CLIENT_NO))
				&&(GLOBAL_TYPE==null || "".equals(GLOBAL_TYPE) || (GLOBAL_ID==null || "".equals(GLOBAL_ID)))){
				sMsg = "001";
				sRetMessage = "传入ECIF客户号和证件类型、证件号码必输其一";
			}
			esbTrans.constantsList.put("RET_CODE", sMsg);
			esbTrans.constantsList.put("RET_MSG", sRetMessage);
			where = " where 1=2 ";
			paras.put("RES_52001_ARRAY", myTrans(where));
		}
		return paras;
	}
}
