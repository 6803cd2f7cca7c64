/*
 * Answers a personal loan inquiry for the loan number (借据号) in the request's LOAN_NO.
 * getWhereClause first checks that the number exists in loan_balance. It then builds where clauses
 * for the loan and guarantee arrays and stores the return status on the ESB transaction, which
 * turns the map into a response. setADDATM then sets CLIENT_TYPE on each LOAN_ARRAY entry and
 * copies loan_balance columns into BODY. The two steps share the loan number through sPutoutno, so
 * getWhereClause must run first.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

// 个人贷款信息查询
public class QueryPersonLoanInfo implements IExecuteUnit  {
	/**
	 * Set by getWhereClause without trimming and read by the applicant and loan_balance queries in
	 * setADDATM.
	 */
	private String sPutoutno = "";//借据号
	
	public CompositeData execute(CompositeData cd, ESBTransaction trans, Transaction Sqlca) throws Exception {
		
		// getWhereClause runs as the argument, so sPutoutno and the status codes are set before
		// setADDATM; if it throws, nothing is returned.
		CompositeData cdResponse = trans.getResponseCompositeData(getWhereClause(cd, trans, Sqlca), Sqlca.conn);
		
		cdResponse = setADDATM(cdResponse, trans, Sqlca);
		return cdResponse;
	}

	/**
	 * Returns its argument unchanged; every clause put in the map passes through it.
	 */
	public String myTrans(String sTSql_DATA){
		String sSql = "";
		sSql = sTSql_DATA;
		return sSql;
	}
	
	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil
		// becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 获得查询条件
	public Map getWhereClause(CompositeData cd, ESBTransaction trans, Transaction Sqlca) throws Exception {
		
		Map<String, String> hashMap = new HashMap<String, String>();
		
		sPutoutno = (String) ESBInstance.getValue(cd, "LOAN_NO");
		// The statement yields 1 only when a loan_balance row matches the trimmed number; any
		// other result ends in the exception in the outer else branch.
		String putoutno = DataConvert.toString(Sqlca.getString("select 1 from loan_balance lb where lb.putoutno = '"+escapeSql(sPutoutno.trim())+"'"));
		if("1".equals(putoutno)){
			if(sPutoutno!=null&&sPutoutno.length()>0){
				try { 
					// 贷款信息
					String loan = "";
					// A customer matching either the contract applicant or the loan's own customer
					// is accepted, so one loan can return rows for more than one person.
					loan = " where ba.objectno = lb.contractserialno and ((ba.applicantid=ci.customerid) or (lb.customerid=ci.customerid)) and ci.customerid= ii.customerid " +
							" and lb.putoutno='"+escapeSql(sPutoutno)+"'";	
					hashMap.put("RES_934_LOAN_ARRAY", myTrans(loan));
					
					// 获取担保信息，可能多个
					String grantee = "";
					// Guarantees are reached through the contract of bp, so a loan with several
					// guarantees returns several rows.
					grantee =" where gi.guarantyid = gr.guarantyid and gr.objectno = bp.contractserialno and bp.serialno = '"+escapeSql(sPutoutno)+"'" ;					
					hashMap.put("RES_934_INFO_ARRAY", myTrans(grantee));
					
					esbTransactionPut(trans, "查询成功", "S", "000000");
				}catch (Exception e) {
					hashMap.put("RES_934_LOAN_ARRAY", myTrans(" where 1=2 "));
					hashMap.put("RES_934_INFO_ARRAY", myTrans(" where 1=2 "));
					esbTransactionPut(trans, "查询贷款出错", "F", "301");
					throw e;
				}
			} else {
				// Reached only for an empty number that still matched a loan_balance row; the
				// RES_934 clause matches no rows.
				String RET_CODE = "000";
				String RET_MSG = "传入数据不完整";
				hashMap.put("RES_934", myTrans(" where 1=2"));
				esbTransactionPut( trans,  RET_MSG,  "F",  RET_CODE);
			}
		} else {
			throw new Exception("借据号为空或不存在!");
		}
		return hashMap;
	}
	
	//返回数据重新组装
	public CompositeData setADDATM(CompositeData cd, ESBTransaction trans,
			Transaction Sqlca) throws Exception {
		ASResultSet rs = null;
		String serialno = "";//交易流水号
		String obgebajectno ="";;//合同号
		String customername="";//账户名称
		String putoutdate="";//发放日期
		String maturitydate= "";//到期日期
		String status = "";/**账户状态**/
		String rateadjusttype = "";//利率浮动方式
		String mainreturntype= "";/**还本付息方式**/
		String deductday = "";/**还款日**/
		String deductaccno = "";/**还款银行账号**/
		String orgname = "";/**处理机构**/
		double businesssum = 0.0;
		double executerate = 0.0;
		double normalbalance= 0.0;
		String IntersettleDate = "";/**入表时间**/
		String  writeuptype= "";/**核销方式**/
		String deferrdays = "";/**呆账时间**/
		int loanterm = 0;
		int cterm = 0;
		// 判断借款人是否为主借款人
		Array array_loan = (Array) ESBInstance.getValue(cd, "LOAN_ARRAY");
		CompositeData struct_loan = null;
		for (int i = 0; array_loan != null && i < array_loan.size(); i++) {
			String customerType = "";
			String certid = "";
			struct_loan = array_loan.getStruct(i);
			String customerTypeEsb = (String) ESBInstance.getValue(struct_loan, "GLOBAL_TYPE");
			String borrower = (String) ESBInstance.getValue(struct_loan, "GLOBAL_ID");
			// The ESB certificate type is mapped to the internal code by getcodefortrade before
			// certid is compared; a null result falls through to type 1.
			String customerid = Sqlca.getString("select ci.customerid from customer_info ci where getcodefortrade('CertType', ci.Certtype, 'ESB') ='"+escapeSql(customerTypeEsb)+"' and ci.certid='"+escapeSql(borrower)+"'");
			
			/** 业务申请人 **/
			ASResultSet asrs1 = Sqlca.getASResultSet("select ba.applicanttype,ba.applicantid from business_applicant ba,loan_balance lb where lb.contractserialno=ba.objectno and lb.putoutno='"+escapeSql(sPutoutno)+"'");	
			// With several applicant rows only the last is kept; certid holds the applicant's
			// customer id, not a certificate number.
			while(asrs1.next()){
				customerType = asrs1.getString(1);
				certid = asrs1.getString(2);
			}
			asrs1.close();
			if(customerid != null && customerid.equals(certid) &&("020".equals(customerType))){
				customerTypeEsb = "2";
			}else if(customerid != null && customerid.equals(certid) &&("030".equals(customerType))){
				customerTypeEsb = "3";
			}else{
				customerTypeEsb = "1";
			}
			
			struct_loan.getField("CLIENT_TYPE").setValue(customerTypeEsb);    /* 赋值申请人类型 */
		}
		
		// Removing '/' turns a value like yyyy/mm/dd into yyyymmdd; rate adjustment type and org
		// id become display names through database functions.
		rs = Sqlca.getASResultSet("select  lb.contractserialno as contractserialno , "+
		"lb.customername as customername, "+
		"lb.businesssum as businesssum, "+
		"lb.loanterm as loanterm, "+
		"lb.cterm as cterm, "+
		"replace(lb.putoutdate,'/','')as putoutdate, "+
		"replace(lb.maturitydate,'/','') as maturitydate, "+
		"lb.loanstatus as loanstatu, "+
		"lb.executerate as executerate, "+
		"getitemname('RateAdjType', lb.rateadjusttype) as rateadjusttype, "+
		"lb.mainreturntype as mainreturntype, "+
		"lb.begindate as begindate, "+
		"lb.deductaccno as deductaccno, "+
		"lb.normalbalance as normalbalance, "+
		"getorgname(lb.orgid) as orgname  "+
		"from loan_balance lb where putoutno='"+escapeSql(sPutoutno)+"'");	
		// Only the last row is kept; with no row the empty strings and zeros above are sent.
		while(rs.next()){
			obgebajectno = rs.getString("contractserialno");
			customername = rs.getString("customername");
			businesssum = rs.getDouble("businesssum");
			loanterm = rs.getInt("loanterm");
			cterm = rs.getInt("cterm");
			putoutdate = rs.getString("putoutdate");
			maturitydate = rs.getString("maturitydate");
			status = rs.getString("loanstatu");
			executerate = rs.getDouble("executerate");
			rateadjusttype = rs.getString("rateadjusttype");
			mainreturntype = rs.getString("mainreturntype"); 
			deductday = rs.getString("begindate");
			deductaccno = rs.getString("deductaccno");
			normalbalance = rs.getDouble("normalbalance");
			orgname = rs.getString("orgname");
		}
		rs.close();
		
		// 获取信息
		CompositeData loan = (CompositeData) ESBInstance.getValue(cd, "BODY");
		
		// begindate is sent as the repayment day, ADDRESS is always blank and the loan number is
		// sent untrimmed.
		loan.getField("CONTRACT_NO").setValue(obgebajectno);//贷款合同号
		loan.getField("LOAN_NAME").setValue(customername);//账户名称
		loan.getField("LOAN_AMT").setValue(businesssum);//贷款金额
		loan.getField("LOAN_TERM").setValue(loanterm);//贷款期限
		loan.getField("LOAN_COUNT").setValue(cterm);
		loan.getField("LOAN_START_DATE").setValue(putoutdate);//发放日期
		loan.getField("LOAN_END_DATE").setValue(maturitydate);//到期日期
		loan.getField("LOAN_STATUS").setValue(status);//帐户状态
		loan.getField("LOAN_INT_RATE").setValue(executerate);//利率
		loan.getField("PERIOD").setValue(rateadjusttype);//利率浮动方式
		loan.getField("LOAN_REPAY_TYPE").setValue(mainreturntype);/**还本付息方式**/
		loan.getField("DEDUCT_DAY").setValue(deductday);/**还款日**/
		loan.getField("REPAY_ACCT_NO").setValue(deductaccno);/**还款银行账号**/
		loan.getField("LOAN_BALANCE").setValue(normalbalance);/**贷款余额**/
		loan.getField("FIN_ORG_NAME").setValue(orgname);/**处理机构**/
		loan.getField("ADDRESS").setValue("");
		loan.getField("DUEBILL_NO").setValue(sPutoutno);//借据号
		
		return cd;
	}
	
	public void esbTransactionPut(ESBTransaction eBTransaction, String RET_MSG,
			String RET_STATUS, String RET_CODE) {
		eBTransaction.constantsList.put("RET_MSG", RET_MSG);
		eBTransaction.constantsList.put("RET_STATUS", RET_STATUS);
		eBTransaction.constantsList.put("RET_CODE", RET_CODE);
	}
}
