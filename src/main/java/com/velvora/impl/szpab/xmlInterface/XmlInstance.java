/*
 * Builds the query conditions for a customer-score request and sends them through a configured XML
 * transaction. query fills a map from section name to SQL fragment: WHERE clauses for the
 * customer, the application and its collateral keyed by the given IDs, then credit-report sections
 * keyed by a report reference, plus per-account clauses found by running queries through the
 * static Sqlca transaction. putWhereClause lets one section hold several clauses joined by '&'.
 * Sqlca must be assigned, as main does through getSqlca, before query runs, because query reads it
 * directly.
 */
package com.velvora.impl.szpab.xmlInterface;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.HashMap;

public class XmlInstance {

	/**
	 * Shared by every instance and by the static main; query dereferences it without a check, so
	 * it must be assigned before any call to query.
	 */
	private static Transaction Sqlca = null;
	
	/**
	 * Returns the XmlObject that the QueryCustomerScore transaction produces from the assembled
	 * maps; SerialNo selects the application and its collateral, CustomerID the personal record,
	 * and any database exception passes straight to the caller.
	 */
	public XmlObject query(String SerialNo,String CustomerID) throws Exception{
		/********配置超级查询语句*********/
		HashMap<String, String> hSuperQueryPairs = new HashMap<String, String>();
		HashMap<String, String> hSubQueryPairs = new HashMap<String, String>();
		String sSuperSQL = " where";
		
		/*配置基本信息语句*/
		sSuperSQL += " CustomerID = '"+escapeLiteral(CustomerID)+"'";
		hSuperQueryPairs.put("IND_INFO", sSuperSQL);//个人信息
		sSuperSQL = " where";
		sSuperSQL += " SerialNo = '"+escapeLiteral(SerialNo)+"'";
		hSuperQueryPairs.put("BUSINESS_APPLY", sSuperSQL);//业务信息
		// Collateral is matched indirectly: the subquery picks the guaranty IDs linked to this
		// SerialNo with object type CBCreditApply.
		hSuperQueryPairs.put("GUARANTY_INFO", " where GuarantyID in(select GuarantyID from guaranty_relative where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeLiteral(SerialNo)+"')");//抵质押品信息
				
		/*配置查征信数据语句*/
		String RefID = DataConvert.toString(Sqlca.getString("select 1 from dual"));
		RefID = "4549045";
		String sSubSQL_Loan = "";
		String sSubSQL_Loancard = "";
		String sSubSQL_StandardLoancard = "";
		
		// The credit-report sections are configured only for a non-empty reference; otherwise the
		// map holds just the three entries above.
		if(!"".equals(RefID)){
			
			/**配置声明语句**/
			
			//公共报文头
			hSuperQueryPairs.put("PbocReport", " select 1 from ccf_ccfreport where RefID = '"+RefID+"'");//公共报文头
			
			//征信查询条件
			hSuperQueryPairs.put("MessageHeader", " where RefID = '"+RefID+"'");//信息头
			// The aliases ccr and crl are not defined in this fragment, so whoever consumes
			// QueryReq must supply that join; the consumer sequence number is the reference
			// prefixed with CCF, e.g. reference 123 gives CCF123.
			hSuperQueryPairs.put("QueryReq", "  where ccr.RefID = '"+RefID+"' and crl.consumer_seq_no = 'CCF"+RefID+"' and crl.receivesystem = 'CCF' ");//征信查询条件
			
			//个人基本信息
			hSuperQueryPairs.put("Identity", " where RefID = '"+RefID+"'");//个人基本信息
			
			//居住信息
			hSuperQueryPairs.put("Residence", " where RefID = '"+RefID+"'");//居住信息
			
			//从业信息
			hSuperQueryPairs.put("Professional", " where RefID = '"+RefID+"'");//从业信息
			
			//信贷逾期提示
			hSuperQueryPairs.put("CreditSummaryCue", " where RefID = '1296501'");//信贷逾期提示
			
			//资产处置信息概要
			hSuperQueryPairs.put("FellbackSum", " where RefID = '4432057'");
			
			//信贷交易信息概要
			hSuperQueryPairs.put("OverdueSum", " where RefID = '4390378'");
			
			//授信及负债信息概要
			hSuperQueryPairs.put("ShareAndDebtSum", " where RefID = '"+RefID+"'");
			
			//对外担保信息概要
			hSuperQueryPairs.put("GuaranteeSum", " where RefID = '"+RefID+"'");
			
			//贷款信息
			sSubSQL_Loan = " from ccf_pbc_credit_detail cd,ccf_pbc_bank_contract_info ci,ccf_pbc_bank_currAccount_info cai,ccf_pbc_bank_curr_overdue od,ccf_payingstateoflatest24mon ps24 where cd.RefID = '1296630' and cd.credit_detail_type_cd = '1' and ci.RefID = cd.RefID and ci.ref_id = cd.seq_no and cai.RefID = cd.RefID and cai.ref_id = cd.seq_no and od.RefID = cd.RefID and od.ref_id = cd.seq_no and ps24.RefID = cd.RefID and ps24.snumber = cd.seq_no order by to_number(cd.seq_no) ";
			// Reassigned after sSubQL_Loan was built, so the per-account clauses and the
			// Guarantee, AccFund and RecordDetail entries use this value while the entries above
			// used the earlier one.
			RefID = "1296630";
			/***********************贷款信息***************************/
			hSuperQueryPairs.put("Loan", sSubSQL_Loan);
			// Runs the same FROM/WHERE as the Loan entry with only seq_no selected, so the loop
			// visits exactly the accounts that section lists, in numeric seq_no order.
			ASResultSet rsLoan = Sqlca.getASResultSet("select cd.seq_no "+sSubSQL_Loan);
			String sSubSql = "";
			while(rsLoan.next()){
				sSubSql = " where RefID = '"+RefID+"' and ref_id = '"+DataConvert.toString(rsLoan.getString("seq_no"))+"'";
				
				/********************信贷逾期记录（最新5年）*******************/
				String RecordSubSQL = sSubSql+" and rownum = 1 ";
				// Appended rather than put, so after all three loops this key holds one
				// '&'-separated clause per loan, loan card and standard loan card account, in that
				// order, with rownum = 1 limiting each to one row; OverdueRecord gets a clause
				// only when the probe query returns '1', so it can hold fewer segments than this
				// key.
				putWhereClause(hSuperQueryPairs, "Latest5YearOverdueRecord", RecordSubSQL);
				//判断信贷逾期记录是否为空
				if("1".equals(Sqlca.getString("select 1 from ccf_pbc_bank_overdue_record "+sSubSql))){
					//信贷逾期记录（逾期时间前面加*）
					putWhereClause(hSuperQueryPairs, "OverdueRecord", sSubSql+" order by to_number(seq_no) ");
				}
				
				/********************信贷逾期记录（最新5年）*******************/
			
			}
			// Closed once the loop has visited every account; sSubSql is reused by the card loops
			// below.
			rsLoan.close();
			
			
			/***********************贷记卡***************************/
			sSubSQL_Loancard = " from ccf_pbc_credit_detail cd,ccf_pbc_bank_awardCredit_info aci,ccf_pbc_bank_repay_info ri,ccf_pbc_bank_curr_overdue od,ccf_payingstateoflatest24mon ps24 where cd.RefID = '1296630' and cd.credit_detail_type_cd = '2' and aci.RefID = cd.RefID and aci.ref_id = cd.seq_no and ri.RefID = cd.RefID and ri.ref_id = cd.seq_no and od.RefID = cd.RefID and od.ref_id = cd.seq_no and ps24.RefID = cd.RefID and ps24.snumber = cd.seq_no order by to_number(cd.seq_no) ";
			// Same joins and reference as the Loan entry but with type code 2 and the awardCredit
			// and repay tables; these accounts append to the same two keys as the loans.
			hSuperQueryPairs.put("Loancard", sSubSQL_Loancard);
			ASResultSet rsLoancard = Sqlca.getASResultSet("select cd.seq_no "+sSubSQL_Loancard);
			while(rsLoancard.next()){
				sSubSql = " where RefID = '"+RefID+"' and ref_id = '"+DataConvert.toString(rsLoancard.getString("seq_no"))+"'";
				
				/********************信贷逾期记录（最新5年）*******************/
				String RecordSubSQL = sSubSql+" and rownum = 1 ";
				putWhereClause(hSuperQueryPairs, "Latest5YearOverdueRecord", RecordSubSQL);
				//判断信贷逾期记录是否为空
				if("1".equals(Sqlca.getString("select 1 from ccf_pbc_bank_overdue_record "+sSubSql))){
					//信贷逾期记录（逾期时间前面加*）
					putWhereClause(hSuperQueryPairs, "OverdueRecord", sSubSql+" order by to_number(seq_no) ");
				}
				
				/********************信贷逾期记录（最新5年）*******************/
			
			}
			rsLoancard.close();
			
			
			/***********************准贷记卡***************************/
			sSubSQL_StandardLoancard = " from ccf_pbc_credit_detail cd,ccf_pbc_bank_awardCredit_info aci,ccf_pbc_bank_repay_info ri,ccf_pbc_bank_curr_overdue od,ccf_payingstateoflatest24mon ps24 where cd.RefID = '1296630' and cd.credit_detail_type_cd = '3' and aci.RefID = cd.RefID and aci.ref_id = cd.seq_no and ri.RefID = cd.RefID and ri.ref_id = cd.seq_no and od.RefID = cd.RefID and od.ref_id = cd.seq_no and ps24.RefID = cd.RefID and ps24.snumber = cd.seq_no order by to_number(cd.seq_no) ";
			// Type code 3 over the same tables as the loan card entry; its accounts are appended
			// last.
			hSuperQueryPairs.put("StandardLoancard", sSubSQL_StandardLoancard);
			ASResultSet rsStandardLoancard = Sqlca.getASResultSet("select cd.seq_no "+sSubSQL_StandardLoancard);
			while(rsStandardLoancard.next()){
				sSubSql = " where RefID = '"+RefID+"' and ref_id = '"+DataConvert.toString(rsStandardLoancard.getString("seq_no"))+"'";
				
				/********************信贷逾期记录（最新5年）*******************/
				String RecordSubSQL = sSubSql+" and rownum = 1 ";
				putWhereClause(hSuperQueryPairs, "Latest5YearOverdueRecord", RecordSubSQL);
				//判断信贷逾期记录是否为空
				if("1".equals(Sqlca.getString("select 1 from ccf_pbc_bank_overdue_record "+sSubSql))){
					//信贷逾期记录（逾期时间前面加*）
					putWhereClause(hSuperQueryPairs, "OverdueRecord", sSubSql+" order by to_number(seq_no) ");
				}
				
				/********************信贷逾期记录（最新5年）*******************/
			
			}
			rsStandardLoancard.close();
			
			/***********************对外担保信息***************************/
			hSuperQueryPairs.put("Guarantee", " where RefID = '"+RefID+"'");
			
			/***********************住房公积金信息***************************/
			hSuperQueryPairs.put("AccFund", " where RefID = '"+RefID+"'");
			
			/***********************养老保险金信息***************************/
			hSuperQueryPairs.put("EndowmentInsuranceDeposit", " where RefID = '321321'");
			
			
			/***********************交易明细***************************/
			hSuperQueryPairs.put("RecordDetail", " where RefID = '"+RefID+"'");
		}
		
		/**配置数据接口**/
		XmlTransaction util = XmlConfig.getTransactionByCode("QueryCustomerScore");
		// Both maps are handed to the transaction found for QueryCustomerScore, and its XmlObject
		// is returned unchanged.
		XmlObject audit = util.transferTrade(hSuperQueryPairs,hSubQueryPairs);
		return audit;
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeLiteral(String value){
		// String.valueOf turns null into the text null, so a null ID yields the literal 'null'
		// rather than an exception; each ' becomes '', e.g. ab'c becomes ab''c.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Stores the clause when the key is absent; otherwise appends it after an '&', e.g. 'A' then
	 * 'B' yields 'A&B'. An existing empty-string entry counts as present, giving '&B'.
	 */
	public void putWhereClause(HashMap<String, String> hQueryPairs,String sFieldName,String sWhereClause){
		if(hQueryPairs.get(sFieldName)==null){
			hQueryPairs.put(sFieldName, sWhereClause);
		}else{
			sWhereClause = hQueryPairs.get(sFieldName)+"&"+sWhereClause;
			hQueryPairs.put(sFieldName, sWhereClause);
		}
	}
	
	/**
	 * Sqlca is assigned and the XML configuration loaded before query runs, since query reads the
	 * field and ends with a transaction lookup; the returned object is discarded.
	 */
	public static void main(String[] args) throws Exception {
		Sqlca = getSqlca();
		XmlConfig.loadXmlConfig(true);
		XmlInstance instance = new XmlInstance();
		instance.query("RL20141230000004", "RL20141230000004");
		
	}

	/**
	 * Opens a transaction on an Oracle database through the thin JDBC driver; the local variable
	 * shadows the static field, which main assigns from the return value.
	 */
	public static Transaction getSqlca() throws Exception {
		Transaction Sqlca = ConnectionManager.getTransaction(
				"jdbc:oracle:thin:@203.0.113.10:1521:orcl",
				"oracle.jdbc.driver.OracleDriver", "DB_USER", "DB_PASSWORD");

		return Sqlca;
	}

}
