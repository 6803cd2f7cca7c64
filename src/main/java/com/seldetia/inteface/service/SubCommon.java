/*
 * Writes loan-servicing results, handed in as a Map of field name to value, into several database
 * tables. Each statement is built as SQL text and run on the caller's Transaction with no commit,
 * so the caller decides whether all the writes stand together. Two methods first copy the current
 * row of loan_balance or business_putout into its _bak table with an insert-select, then update
 * the live row, so the copy holds the values from before the change. The schedule writer updates
 * one term row and may add a term 1000 row, the bill writer inserts, and the buy-back writer
 * inserts or updates depending on whether its id already exists. Text values from the map go
 * through sqlText before being put between quotes, a few numbers go through sqlNumber, and most
 * amounts are appended as Decision.ObjectToDouble returns them.
 */
package com.seldetia.inteface.service;

import com.velvora.account.util.Decision;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

/** 插入批量明细表/回购信息表/业务信息表
 * 
 * */
public class SubCommon {
	
	/**
	 * Holds the object returned by getInstance. It stays null until the first call and is assigned
	 * nowhere else, so it is never reset afterwards.
	 */
	private static SubCommon instance = null;

	/**
	 * The constructor is private, so code outside the class can obtain an instance only through
	 * getInstance.
	 */
	private SubCommon() {
	}

	/**
	 * The instance is created on the first call and kept afterwards. Every method of the class is
	 * static and runs without it.
	 */
	public static SubCommon getInstance() {
		if (instance == null) {
			instance = new SubCommon();
		}
		// Every later call returns the same object. It carries no state, because the class
		// declares no instance fields.
		return instance;
	}

	/**
	 * Used for every quoted text value in the statements below. The caller adds the surrounding
	 * quotes, and this method only makes a quote inside the value count as data, so a value a'b
	 * becomes a''b and the quote pair around it stays balanced. Any Object is accepted, and
	 * non-String values are turned to text with String.valueOf first.
	 */
	private static String sqlText(Object value) {
		// Doubles each single quote so the value can sit between quotes in the SQL, so it's
		// becomes it''s. A null comes back as null. Concatenated between quotes, that gives the
		// four-letter text null, not SQL NULL.
		return value == null ? null : String.valueOf(value).replace("'", "''");
	}

	/**
	 * Used where a value is written without quotes, such as sterm, aheadNum, putOutDay,
	 * feeDeferredValue and actualintefine, so the entry must be null or text that BigDecimal
	 * accepts. A String "3" and an Integer 3 both give 3, a Double 1000.0 gives 1000.0, and "1E3"
	 * passes the check and is written as 1E3.
	 */
	private static String sqlNumber(Object value) {
		// A null becomes the bare SQL NULL, so the column is set to NULL and not to a number.
		if (value == null) {
			return "null";
		}
		// Trimming comes before the check because the BigDecimal(String) constructor rejects
		// leading or trailing whitespace, so " 7" would otherwise throw.
		String text = String.valueOf(value).trim();
		// The BigDecimal is built only to reject text that is not a plain decimal. It throws
		// NumberFormatException, so nothing non-numeric reaches the SQL unquoted. The result is
		// dropped. An empty or blank string throws, and " 12.50 " comes back as "12.50".
		new BigDecimal(text);
		// The trimmed text is returned, not the BigDecimal's own string form, so "1.50" stays
		// "1.50" and "1E3" is not expanded to 1000.
		return text;
	}
	//保存还款方式信息表    Loan_Balance
	public static void  updatelb(Map<String, Object> map,
			Transaction sqlca) throws Exception {
		// Holds the update of the live loan_balance row. It is built after the backup text but
		// before either statement runs, so every map read and cast happens first: an Integer under
		// a cast text key such as "loanStatus" throws ClassCastException before any SQL reaches
		// the database.
		StringBuilder sbsql = new StringBuilder();
		// Holds the insert-select that copies the current loan_balance row into loan_balance_bak.
		// If no loan_balance row has the given PutOutNo, the select yields no row and no backup is
		// written. When putOutNo carries the same value, the update then matches no row either.
		StringBuilder sbsql1 = new StringBuilder();
		// The column list here and the select list below must keep the same columns in the same
		// order. The insert copies by position.
		sbsql1.append("insert into loan_balance_bak(putoutno, contractserialno, customerid, customername, businesstype, businesssubtype, currency, orgid, mainreturntype, returntype, returnperiod, deductaccno, deductaccno1, ");
		// The backup column list runs on across these appends. Each piece ends with a comma and a
		// space, so the joined text stays one valid list.
		sbsql1.append("deductaccno2, graceperiodcode, graceperiod, putoutdate, maturitydate, begindate, monthendflag, loanterm, nextpaydate, cterm, scterm, sterm, aheadnum, gainamount, gaincyc, lastterm, basedays, ");
		sbsql1.append("baserate, ratecode, ratemode, ratefloattype, ratefloat, putoutrate, executerate, fineratemode, fineratefloattype, fineratecode, fineratetype, fineratefloat, finerate, lastintedate, loanstatus, ");
		sbsql1.append("monthpay, businesssum, normalbalance, currentbalance, defaultbalance, overduebalance, payinte, payinnerinte, payoutinte, payinnerintefine, payoutintefine, periodintebase, periodinte, corpfineflag, ");
		sbsql1.append("intefineflag, updatedate, calcdayintedate, userid, finishdate, appvipratedate, ratefloatflag, holdbalance, calcmaturitydate, ratealterdate, rateadjusttype, disdate, loanaccno, farefalg, classifyresult, ");
		sbsql1.append("baseratetype, accordintebase, dsinteproportion, trustaccno, intebase, bankflag, batchpaymentflag, businesskind, customertype, dmflag, rushpayflag, commonflag, analyspar, transferorgid, transferbankaccountout, ");
		sbsql1.append("transferbankaccountin, transfersterm, transferactualloaninte, transfercontractno, subjectmonitor, housetype, purpose, transferpayloaninte, lineid, partnername, bankloanserialno, bankcodeno, periodamount1, ");
		sbsql1.append("payamount1, paymoney, overduedate, overduecarp, overdueinter, overdueinnerintefine, overdueoutintefine, overduedays, irryearrate, feetolvalue, putoutday, irrrate, occupyflag, topbusinesstype, transferorgname, ");
		// This append closes the target column list with its parenthesis and opens the select
		// list, which repeats the same names starting again from putoutno.
		sbsql1.append("transfersum, transferorg, transferdate, transmodle, feecorpvalue) select putoutno, contractserialno, customerid, customername, businesstype, businesssubtype, currency, orgid, mainreturntype, returntype, returnperiod, deductaccno, deductaccno1, ");
		sbsql1.append("deductaccno2, graceperiodcode, graceperiod, putoutdate, maturitydate, begindate, monthendflag, loanterm, nextpaydate, cterm, scterm, sterm, aheadnum, gainamount, gaincyc, lastterm, basedays, ");
		sbsql1.append("baserate, ratecode, ratemode, ratefloattype, ratefloat, putoutrate, executerate, fineratemode, fineratefloattype, fineratecode, fineratetype, fineratefloat, finerate, lastintedate, loanstatus, ");
		sbsql1.append("monthpay, businesssum, normalbalance, currentbalance, defaultbalance, overduebalance, payinte, payinnerinte, payoutinte, payinnerintefine, payoutintefine, periodintebase, periodinte, corpfineflag, ");
		sbsql1.append("intefineflag, updatedate, calcdayintedate, userid, finishdate, appvipratedate, ratefloatflag, holdbalance, calcmaturitydate, ratealterdate, rateadjusttype, disdate, loanaccno, farefalg, classifyresult, ");
		sbsql1.append("baseratetype, accordintebase, dsinteproportion, trustaccno, intebase, bankflag, batchpaymentflag, businesskind, customertype, dmflag, rushpayflag, commonflag, analyspar, transferorgid, transferbankaccountout, ");
		sbsql1.append("transferbankaccountin, transfersterm, transferactualloaninte, transfercontractno, subjectmonitor, housetype, purpose, transferpayloaninte, lineid, partnername, bankloanserialno, bankcodeno, periodamount1, ");
		sbsql1.append("payamount1, paymoney, overduedate, overduecarp, overdueinter, overdueinnerintefine, overdueoutintefine, overduedays, irryearrate, feetolvalue, putoutday, irrrate, occupyflag, topbusinesstype, transferorgname, ");
		// The backup picks the row by the "PutOutNo" entry and the update below by "putOutNo".
		// Both keys must be present for the copy and the update to reach the same loan.
		sbsql1.append("transfersum, transferorg, transferdate, transmodle, feecorpvalue from loan_balance where PutOutNo='"+ sqlText((String) map.get("PutOutNo")) + "'");
		// The amounts are written unquoted as whatever Decision.ObjectToDouble returns. The text
		// fields are quoted after sqlText, so a missing text entry is stored as the text null.
		sbsql.append("update loan_balance set FineRate="+ Decision.ObjectToDouble(map.get("fineRate")) + ",BusinessSum="+ Decision.ObjectToDouble(map.get("businessSum")) + ",")
				.append("NormalBalance=" + Decision.ObjectToDouble(map.get("normalBalance")) + ",OverDueBalance="+ Decision.ObjectToDouble(map.get("overDueBalance")) + ",")
				.append("PayInte=" + Decision.ObjectToDouble(map.get("payInte")) + ",PayInnerInte="+ Decision.ObjectToDouble(map.get("payInnerInte")) + ",")
				.append("PayOutInte=" + Decision.ObjectToDouble(map.get("payOutInte")) + ",PayInnerInteFine="+ Decision.ObjectToDouble(map.get("payInnerInteFine")) + ",")
				.append("PayOutInteFine=" + Decision.ObjectToDouble(map.get("payOutInteFine")) + ",CalcDayInteDate='" + sqlText((String) map.get("calcDayInteDate")) + "',")
				.append("PeriodInteBase=" + Decision.ObjectToDouble(map.get("periodInteBase")) + ",PeriodInte="+ Decision.ObjectToDouble(map.get("periodInte")) + ",")
				.append("InteFineFlag='" + sqlText((String) map.get("inteFineFlag")) + "',CorpFineFlag='" + sqlText((String) map.get("corpFineFlag")) + "',")
				.append("FinishDate='" + sqlText((String) map.get("finishDate")) + "',LoanStatus='" + sqlText((String) map.get("loanStatus")) + "',")
				.append("CommonFlag='" + sqlText((String) map.get("commonFlag")) + "',TransModle='" + sqlText((String) map.get("transModle")) + "',")
				.append("transferOrgName='"+sqlText(DataConvert.toString((String)map.get("transferOrgName")))+"',")
				.append(" transferSum = '"+Decision.ObjectToDouble(map.get("transferSum"))+"',")
				.append("transferDate='"+sqlText(DataConvert.toString((String)map.get("transferDate")))+"'")
				.append("where PutOutNo='" + sqlText((String) map.get("putOutNo")) + "'");
		// The backup must run before the update so loan_balance_bak keeps the row as it was before
		// this change. Both statements run on the caller's Transaction and no commit is issued
		// here.
		sqlca.executeSQL(sbsql1.toString());
		// Runs the update second. An exception from either statement propagates out of updatelb,
		// and no rollback is issued here, so whether a backup row already written is undone
		// depends on the caller's Transaction.
		sqlca.executeSQL(sbsql.toString());
		
	}
	//保存还款计划表  LoanBack_Status
	public static void updatels(Map<String, Object> map,Transaction sqlca)
			throws Exception {
		// The row is picked by putOutNo and sterm. sterm goes through sqlNumber, so it must be
		// numeric text, and a null gives "STerm=null", which matches no row.
		StringBuilder sbsql1 = new StringBuilder();
		// aheadNum is not cast, so a number or a String is accepted and written inside quotes.
		sbsql1.append("update loanback_status set AheadNum='" + sqlText(map.get("aheadNum")) + "',PayDate='" + sqlText((String) map.get("payDate")) + "',")
				.append("PayOverdueCorp=" + Decision.ObjectToDouble(map.get("payOverdueCorp")) + ",ActualOverdueCorp="+ Decision.ObjectToDouble(map.get("actualOverdueCorp")) + ",")
				.append("PayInte=" + Decision.ObjectToDouble(map.get("payInte")) + ",ActualInte="+ Decision.ObjectToDouble(map.get("actualInte")) + ",")
				.append("PayInnerInte=" + Decision.ObjectToDouble(map.get("payInnerInte")) + ",ActualInnerInte="+ Decision.ObjectToDouble(map.get("actualInnerInte")) + ",")
				.append("PayOutInte=" + Decision.ObjectToDouble(map.get("payOutInte")) + ",ActualOutInte="+ Decision.ObjectToDouble(map.get("actualOutInte")) + ",")
				.append("PayInnerInteFine=" + Decision.ObjectToDouble(map.get("payInnerInteFine")) + ",ActualInnerInteFine="+ Decision.ObjectToDouble(map.get("actualInnerInteFine")) + ",")
				.append("PayOutInteFine=" + Decision.ObjectToDouble(map.get("payOutInteFine")) + ",ActualOutInteFine="+ Decision.ObjectToDouble(map.get("actualOutInteFine")) + ",")
				.append("AccDate='" + sqlText((String) map.get("accDate")) + "',PayOffFlag='" + sqlText((String) map.get("payoffflag")) + "',")
				.append("OverdueCorpInteBase=" + Decision.ObjectToDouble(map.get("overdueCorpInteBase")) + ",InteFineBase="+ Decision.ObjectToDouble(map.get("inteFineBase")) + ",")
				.append(" PayAmount1=" + Decision.ObjectToDouble(map.get("payAmount1")) + ",")
				.append("ActualPayAmount1=" + Decision.ObjectToDouble(map.get("actualPayAmount1")) + ",PayMoney="+ Decision.ObjectToDouble(map.get("payMoney")) + ",")
				.append("ActualPayMoney=" + Decision.ObjectToDouble(map.get("actualPayMoney")) + ",dcPayCorp="+ Decision.ObjectToDouble(map.get("dcPayCorp")) + ",")
				.append("dcActualCorp=" + Decision.ObjectToDouble(map.get("dcActualCorp")) + ",dcPayInte="+ Decision.ObjectToDouble(map.get("dcPayInte")) + ",")
				.append("dcActualInte=" + Decision.ObjectToDouble(map.get("dcActualInte")) + ",dcPayOutFine="+ Decision.ObjectToDouble(map.get("dcPayOutFine")) + ",")
				.append("dcActualOutFine=" + Decision.ObjectToDouble(map.get("dcActualOutFine")) + ",dcPayInnerFine="+ Decision.ObjectToDouble(map.get("dcPayInnerFine")) + ",")
				.append("dcActualInnerFine=" + Decision.ObjectToDouble(map.get("dcActualInnerFine")) + ",dcPayDate='"+ sqlText((String) map.get("dcPayDate")) + "',")
				.append("dcStatus='"+ sqlText((String) map.get("dcStatus")) + "',PutOutDay="+ sqlNumber(map.get("putOutDay")) + ",")
				.append("AmorizeFlag='"+ sqlText((String) map.get("amorizeFlag")) + "',PayIntePenalty="+ Decision.ObjectToDouble(map.get("payIntePenalty")) + ",")
				.append("SPayIntePenalty=" + Decision.ObjectToDouble(map.get("sPayIntePenalty")) + ",PayCompoundInte="+ Decision.ObjectToDouble(map.get("payCompoundInte")) + ",")
				.append("SPayCompoundInte=" + Decision.ObjectToDouble(map.get("sPayCompoundInte")) + ",ConsuleFee="+ Decision.ObjectToDouble(map.get("consuleFee")) + ",")
				.append("ActualConsuleFee=" + Decision.ObjectToDouble(map.get("actualConsuleFee")) + ",OrgPayAmount="+ Decision.ObjectToDouble(map.get("orgPayAmount")) + ",")
				.append("Orgactualpayamount="+ Decision.ObjectToDouble(map.get("orgactualpayamount")) + ",feePresentValue ="+ Decision.ObjectToDouble(map.get("feePresentValue")) + ",")
				.append("feeInteAdjust=" + Decision.ObjectToDouble(map.get("feeInteAdjust")) + ",")
				.append("FeeCorp=" + Decision.ObjectToDouble(map.get("feeCorp")) + ",actualFeeCorp ="+ Decision.ObjectToDouble(map.get("actualFeeCorp")) + ",")
				.append("FeeInte=" + Decision.ObjectToDouble(map.get("feeInte")) + ",")
				.append("actualPayFeeInte=" + Decision.ObjectToDouble(map.get("actualPayFeeInte")) + ",feeDeferredValue ="+ sqlNumber(map.get("feeDeferredValue")) + ",")
				.append("tolFeeInte=" + Decision.ObjectToDouble(map.get("tolFeeInte")) + ",")
				.append("conFee=" + Decision.ObjectToDouble(map.get("conFee")) + ",conFeeRemain ="+ Decision.ObjectToDouble(map.get("conFeeRemain")) + ",")
				.append("tolMonthValue=" + Decision.ObjectToDouble(map.get("tolMonthValue")) + ",")
				.append("feeremaindeferredvalue=" + Decision.ObjectToDouble(map.get("feeRemainDeferredValue")) + ",")
				.append("feeremaincorp=" + Decision.ObjectToDouble(map.get("feeRemainCorp")) + " ")
				.append(" where PutOutNo='"+ sqlText((String) map.get("putOutNo")) + "' and STerm="+ sqlNumber(map.get("sterm")) + "");
		// The update runs before the term 1000 check. For a term 1000 row that does not exist yet
		// it changes no rows, and the insert below creates the row instead.
		sqlca.executeSQL(sbsql1.toString());
		//将 1000 期的数据保存到 loanback_status
		ASResultSet rs = null;
		// Set when a term 1000 row already exists for this putOutNo. With sterm "1000" and no such
		// row, has stays false and the insert runs. With sterm "5" the insert is skipped whatever
		// has is, and with sterm "1000" and an existing row it is skipped too, so a repeated call
		// does not add a second term 1000 row.
		boolean has = false;
		// Only whether a row exists matters here, so the query selects the constant 1.
		String sSql = "select 1 from loanback_status  where PutOutNo='"+ sqlText((String) map.get("putOutNo")) + "' and STerm=1000";
		// The lookup quotes putOutNo through sqlText exactly as the update's where clause does, so
		// the same map entry produces the same key text in both statements.
		rs = sqlca.getASResultSet(sSql);
		// One next() is enough: any matching row sets has, and further rows are not read.
		if (rs.next()) {
			has = true;
		}
		// The result set is closed before the insert is built and run, so this method holds no
		// open query while it writes.
		rs.close();
		// The insert runs only when the incoming sterm reads exactly "1000" and no term 1000 row
		// exists yet. An Integer 1000 or the String "1000" match, but "1000.0" does not, and a
		// missing sterm becomes the text "null". The existence check runs whatever the sterm, so
		// term 1000 is always looked up.
		if ("1000".equals(map.get("sterm") + "") && !has) {
			// When this branch runs, the update above targeted STerm=1000 and found no row, so
			// this insert alone defines the term 1000 row. Its values come from the same map, but
			// several entries the update reads, such as feeCorp, putOutDay and feeDeferredValue,
			// are not used here.
			StringBuilder sbsql = new StringBuilder();
			sbsql.append("insert into loanback_status (putoutno, sterm, aheadnum, paydate, payoverduecorp, actualoverduecorp, payinte, actualinte, payinnerinte, actualinnerinte, ");
			sbsql.append("payoutinte, actualoutinte, payInnerInteFine,actualinnerintefine, payoutintefine,actualoutintefine, ");
			// finebasedate is filled from the "fineBaseDate" entry, which the update above never
			// reads, so that entry matters only when a term 1000 row is created.
			sbsql.append("accdate, payoffflag,overdueCorpInteBase, intefinebase,  finebasedate,payamount1, actualpayamount1, ");
			sbsql.append("paymoney, actualpaymoney, dcpaydate, dcstatus, dcpaycorp, dcactualcorp, dcpayinte, dcactualinte, ");
			// From cashflow to the end of the list, the columns take the run of zeros at the end
			// of the select, so each of them, amorizeflag and putoutday included, starts as 0 in
			// the new row. Adding or removing a column from cashflow on needs the same change in
			// the length of that run.
			sbsql.append("dcpayoutfine, dcactualoutfine, dcpayinnerfine, dcactualinnerfine, cashflow, putoutday, ");
			sbsql.append("tolputoutday, remaincorp, feepresentvalue, feeinteadjust, feecorp, actualfeecorp, feeremaincorp, ");
			sbsql.append("feedeferredvalue, feeinte, actualpayfeeinte, feeremaindeferredvalue, tolfeeinte, confee, confeeremain, ");
			sbsql.append("tolmonthvalue, amorizeflag, payintepenalty, spayintepenalty, paycompoundinte, spaycompoundinte, ");
			sbsql.append("consulefee, actualconsulefee, orgpayamount, orgactualpayamount) ");
			// The select from dual yields one row, so exactly one term row is inserted. putOutNo
			// and payDate are quoted text, while sterm and aheadNum go through sqlNumber and must
			// be numeric.
			sbsql.append("select '" + sqlText((String) map.get("putOutNo")) + "', " + sqlNumber(map.get("sterm")) + ", " + sqlNumber(map.get("aheadNum")) + ",")
					.append("'" + sqlText((String) map.get("payDate")) + "',")
					.append(Decision.ObjectToDouble(map.get("payOverdueCorp")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualOverdueCorp")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInnerInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualInnerInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("payOutInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualOutInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInnerInteFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualInnerInteFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("payOutInteFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualOutInteFine")) + ",")
					.append("'" + sqlText((String) map.get("accDate")) + "','" + sqlText((String) map.get("payoffflag")) + "',")
					.append(Decision.ObjectToDouble(map.get("overdueCorpInteBase")) + ",")
					.append(Decision.ObjectToDouble(map.get("inteFineBase")) + ",")
					.append("'" + sqlText((String) map.get("fineBaseDate")) + "',")
					.append(Decision.ObjectToDouble(map.get("payAmount1")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualPayAmount1")) + ",")
					.append(Decision.ObjectToDouble(map.get("payMoney")) + ",")
					.append(Decision.ObjectToDouble(map.get("actualPayMoney")) + ",")
					.append("'" + sqlText((String) map.get("dcPayDate")) + "',")
					.append("'" + sqlText((String) map.get("dcStatus")) + "',")
					.append(Decision.ObjectToDouble(map.get("dcPayCorp")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcActualCorp")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcPayInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcActualInte")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcPayOutFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcActualOutFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcPayInnerFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("dcActualInnerFine")) + ",")
					.append("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 ")
					.append("from dual ");
			// Executed only on the insert path. A call with any other sterm issues just the update
			// and the lookup, and no commit happens here in either case.
			sqlca.executeSQL(sbsql.toString());
		}
	}
	//保存还款单据表  Back_Bill
	public static void updatebb(Map<String, Object> map,Transaction sqlca) throws Exception {
		// Each call builds its own formatters.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
		// ft2 keeps the time of day and is used only for sendDate, while payDate and acctDate use
		// ft and keep the day only. Both go through DateFormat.format(Object), which takes a Date
		// or a Number read as milliseconds since the epoch. Anything else, a String or null
		// included, throws IllegalArgumentException before any SQL runs.
		SimpleDateFormat ft2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Holds the whole insert. This method reads "aHeadNum" with a capital H and "acctDate"
		// with a t, unlike the keys updatels uses. Integer.valueOf on aHeadNum throws
		// NullPointerException when the entry is missing and NumberFormatException for text such
		// as "2.0", and the parsed number is then written between quotes.
		StringBuilder sbBack = new StringBuilder();
		// The values are appended by position. Every column added or moved in this list needs the
		// same change in the value list below.
		sbBack.append("insert into back_bill (putoutno, billno, sterm, aheadnum, billtype, paydate, accdate, ")
				.append(" payoverduecorp, actualoverduecorp, payinte, actualinte, payinnerinte, actualinnerinte, payoutinte, actualoutinte, payinnerintefine,")
				.append(" payoutintefine, actualinnerintefine, actualoutintefine, poundage, senddate, relativebillno, billstatus, ")
				.append(" actualintefine,payamount1, actualpayamount1, paymoney, actualpaymoney, ")
				.append("consultfee, actualconsultfee, dcpaydate, dcstatus, dcpaycorp, dcactualcorp, dcpayinte, dcactualinte, dcpayoutfine, dcactualoutfine, dcpayinnerfine, dcactualinnerfine, transchannel, payintepenalty, spayintepenalty,")
				.append(" paycompoundinte, spaycompoundinte, orgpayamount, orgactualpayamount,batchserialno,bankflag) values (  ")
				.append("'" + sqlText((String) map.get("putOutNo")) + "' ,'" + sqlText((String) map.get("billNo")) + "'," + sqlNumber(map.get("sterm")) + ",'"+ Integer.valueOf(map.get("aHeadNum").toString())+"'," + "'"
						+ sqlText((String) map.get("billType")) + "'," + "'" + ft.format(map.get("payDate")) + "',"
						+ "'" + ft.format(map.get("acctDate")) + "',")
				.append(Decision.ObjectToDouble(map.get("payOverdueCorp"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualOverdueCorp"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payInnerInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualInnerInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payOutInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualOutInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payInnerInteFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payOutInteFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualInnerInteFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualOutInteFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("poundageAmount"))+ ",")
				.append("'" + ft2.format(map.get("sendDate")) + "','"+ sqlText(map.get("relativeBillNo")) + "'," + "'" + sqlText((String) map.get("billStatus"))+ "',")
				.append(sqlNumber(map.get("actualintefine")) + ",")
				.append(Decision.ObjectToDouble(map.get("payAmount1"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualPayAmount1"))+ ",")
				.append(Decision.ObjectToDouble(map.get("payMoney"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualPayMoney"))+ ",")
				.append(Decision.ObjectToDouble(map.get("consulefee"))+ ",")
				.append(Decision.ObjectToDouble(map.get("actualConsuleFee"))+ "," + "'" + sqlText((String) map.get("dcPayDate")) + "','"+ sqlText((String) map.get("dcStatus")) + "',")
				.append(Decision.ObjectToDouble(map.get("dcPayCorp"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcActualCorp"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcPayInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcActualInte"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcPayOutFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcActualOutFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcPayInnerFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("dcActualInnerFine"))+ ",")
				.append("'"+sqlText(DataConvert.toString((String)map.get("transChannel")))+"',")
				.append(Decision.ObjectToDouble(map.get("bankActualOutFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("bankPayOutFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("bankActualInnerFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("bankPayInnerFine"))+ ",")
				.append(Decision.ObjectToDouble(map.get("orgPayAmount"))+ ",")
				.append(Decision.ObjectToDouble(map.get("orgactualpayamount"))+ ",")
				.append("'"+sqlText(DataConvert.toString((String)map.get("batchNo")))+"',")
				.append("'"+sqlText(DataConvert.toString((String)map.get("bankFlag")))+"')");
		// By position, the values read from bankActualOutFine, bankPayOutFine, bankActualInnerFine
		// and bankPayInnerFine go into payintepenalty, spayintepenalty, paycompoundinte and
		// spaycompoundinte, and consultfee takes the consulefee entry. relativeBillNo is not cast,
		// so any type is turned to text. No lookup for an existing bill runs first, so each call
		// issues a new insert.
		sqlca.executeSQL(sbBack.toString());
	}
	//备份并更新出账信息表   Business_Putout
	public static void updatebp(Map<String, Object> map,
			Transaction sqlca) throws Exception {
		// Holds the update of the live business_putout row. It is built before either statement
		// runs, so any failure while reading the map stops the method before the backup is
		// written.
		StringBuilder sbsql = new StringBuilder();
		// Holds the insert-select copy into business_putout_bak. Both this copy and the update
		// find their row through the same "SerialNo" entry, so here, unlike in updatelb, one key
		// decides which row is copied and changed.
		StringBuilder sbsql1 = new StringBuilder();
		// The column list here and the select list below must keep the same columns in the same
		// order. The backup copies by position.
		sbsql1.append("insert into business_putout_bak(serialno, contractserialno, customerid, customername, businesstype, businesssubtype, currency, operateorgid, returntype, returnperiod, putoutdate, ");
		sbsql1.append("maturitydate, begindate, gainamount, gaincyc, ratecode, ratemode, ratefloattype, baseratetype, baserate, ratefloat, businessrate, businesssum, ");
		sbsql1.append("putoutstatus, senddate, mainreturntype, loanterm, holdbalance, rateadjusttype, disdate, loanaccno, ratefloatflag, loantermflag, deductaccno2, ");
		sbsql1.append("deductaccno1, deductaccno, calcterm, statorgid, operateuserid, inputorgid, inputuserid, inputdate, updatedate, transferaccno, transfername, ");
		sbsql1.append("transferamoumt, putouttype, purpose, vouchtype, gracetermflag, graceterm, gracetermpay, applydate, bar_code_no, greenflag, putoutchannel, ");
		sbsql1.append("creditsubtype, dsinteproportion, saleteamid, deductaccnostatus, deductaccnoopinion, paynoticeno, planserialno, deductaccnoisedit, censoropinion, ");
		sbsql1.append("dundepositno, capitalpayoutflag, schemeno, setflag_date, as400setsum, cancleflag, printendflag, tencentaccount, tencentserialno, ");
		sbsql1.append("businesssumtencent, bankflag, purposetype, businesskind, bwrelativeno, channeldetail, checkpre, customertype, desflag, exposurelimit, ");
		sbsql1.append("lowflag, putoutcardid, relativeserialno, questionarytype, limitsum, otherpurpose, analyspar, curuserid, paymentmode, lineid, partnername, ");
		sbsql1.append("bankloanserialno, bankcodeno, gatheringname, gatheringcardid, accountinbank, uplserialno, city, bankcode, accountrepaybankid, firstrepaydate, image_seq, ");
		sbsql1.append("image_send_status, approve_status, oldserialno, dcstatus, image_send_time, bankputoutstatus, overduebalance, payinnerinte, payamount1, payinnerintefine, ");
		sbsql1.append("payoutintefine, authorizeddebitchannels, isthirddeduct, deduct_part, receiptentrydate, sendapplytime, loantype, approvalbusinesstype, applyserialno, ");
		sbsql1.append("approveendtime, status, sendtime, countbase, payfeeinte, payfeecorp, dcpayoutfine, dcpayinnerfine, payoutfine, payintefine, topbusinesstype, treatyno, sendorderno, mediaterate, ");
		sbsql1.append("exist_images, ys_agreement, yssendorderno, reasoncode, reasoncodepath, iscyclicalloan, recordofaccount, stoploanreasoncode, stoploanremark, consultfee, sendbatchno, senduseraccount, ");
		// This append closes the target column list and opens the select, which repeats the same
		// names starting again from serialno.
		sbsql1.append("modify_seq, modified_businesssum, modify_time, modify_useraccount2) select serialno, contractserialno, customerid, customername, businesstype, businesssubtype, ");
		sbsql1.append("currency, operateorgid, returntype, returnperiod, putoutdate, ");
		sbsql1.append("maturitydate, begindate, gainamount, gaincyc, ratecode, ratemode, ratefloattype, baseratetype, baserate, ratefloat, businessrate, businesssum, ");
		sbsql1.append("putoutstatus, senddate, mainreturntype, loanterm, holdbalance, rateadjusttype, disdate, loanaccno, ratefloatflag, loantermflag, deductaccno2, ");
		sbsql1.append("deductaccno1, deductaccno, calcterm, statorgid, operateuserid, inputorgid, inputuserid, inputdate, updatedate, transferaccno, transfername, ");
		sbsql1.append("transferamoumt, putouttype, purpose, vouchtype, gracetermflag, graceterm, gracetermpay, applydate, bar_code_no, greenflag, putoutchannel, ");
		sbsql1.append("creditsubtype, dsinteproportion, saleteamid, deductaccnostatus, deductaccnoopinion, paynoticeno, planserialno, deductaccnoisedit, censoropinion, ");
		sbsql1.append("dundepositno, capitalpayoutflag, schemeno, setflag_date, as400setsum, cancleflag, printendflag, tencentaccount, tencentserialno, ");
		sbsql1.append("businesssumtencent, bankflag, purposetype, businesskind, bwrelativeno, channeldetail, checkpre, customertype, desflag, exposurelimit, ");
		sbsql1.append("lowflag, putoutcardid, relativeserialno, questionarytype, limitsum, otherpurpose, analyspar, curuserid, paymentmode, lineid, partnername, ");
		sbsql1.append("bankloanserialno, bankcodeno, gatheringname, gatheringcardid, accountinbank, uplserialno, city, bankcode, accountrepaybankid, firstrepaydate, image_seq, ");
		sbsql1.append("image_send_status, approve_status, oldserialno, dcstatus, image_send_time, bankputoutstatus, overduebalance, payinnerinte, payamount1, payinnerintefine, ");
		sbsql1.append("payoutintefine, authorizeddebitchannels, isthirddeduct, deduct_part, receiptentrydate, sendapplytime, loantype, approvalbusinesstype, applyserialno, ");
		sbsql1.append("approveendtime, status, sendtime, countbase, payfeeinte, payfeecorp, dcpayoutfine, dcpayinnerfine, payoutfine, payintefine, topbusinesstype, treatyno, sendorderno, mediaterate, ");
		sbsql1.append("exist_images, ys_agreement, yssendorderno, reasoncode, reasoncodepath, iscyclicalloan, recordofaccount, stoploanreasoncode, stoploanremark, consultfee, sendbatchno, senduseraccount, ");
		// A SerialNo that matches no business_putout row gives an empty select, so no backup row
		// is written and the update below changes nothing.
		sbsql1.append("modify_seq, modified_businesssum, modify_time, modify_useraccount2 from business_putout where SerialNo='"+ sqlText((String) map.get("SerialNo")) + "'");
		// The text fields are cast to String. An entry of another type throws ClassCastException
		// before any SQL runs, and that includes the backup above.
		sbsql.append("update business_putout set CustomerID='"+ sqlText((String) map.get("CustomerID")) + "',CustomerName='"+ sqlText((String) map.get("CustomerName")) + "',")
				.append("TopBusinessType='"+ sqlText((String) map.get("TopBusinessType")) + "',BusinessType='"+ sqlText((String) map.get("BusinessType")) + "',")
				.append("Currency='" + sqlText((String) map.get("Currency")) + "',OperateOrgID='"+ sqlText((String) map.get("OperateOrgID")) + "',")
				.append("ReturnType='" + sqlText((String) map.get("ReturnType")) + "',MainReturnType='"+ sqlText((String) map.get("MainReturnType")) + "',")
				.append("ReturnPeriod='" + sqlText((String) map.get("ReturnPeriod")) + "',DeDuctAccNo='"+ sqlText((String) map.get("DeDuctAccNo")) + "',")
				.append("DeDuctAccNo1='" + sqlText((String) map.get("DeDuctAccNo1")) + "',DeDuctAccNo2='"+ sqlText((String) map.get("DeDuctAccNo2")) + "',")
				.append("PutOutDate='" + sqlText((String) map.get("PutOutDate")) + "',MaturityDate='"+ sqlText((String) map.get("MaturityDate")) + "',")
				.append("BeginDate='" + sqlText((String) map.get("BeginDate")) + "',BaseRateType='"+ sqlText((String) map.get("BaseRateType")) + "',")
				.append("RateCode='" + sqlText((String) map.get("RateCode")) + "',RateMode='"+ sqlText((String) map.get("RateMode")) + "',")
				.append("RateFloatType='" + sqlText((String) map.get("RateFloatType")) + "',BaseRate="+ Decision.ObjectToDouble(map.get("BaseRate")) + ",")
				.append("RateFloat=" + Decision.ObjectToDouble(map.get("RateFloat")) + ",BusinessRate="+ Decision.ObjectToDouble(map.get("BusinessRate")) + ",")
				.append("BusinessSum=" + Decision.ObjectToDouble(map.get("BusinessSum")) + ",PutOutStatus='"+ sqlText((String) map.get("PutOutStatus")) + "',")
				.append("SendDate='" + sqlText((String) map.get("SendDate")) + "',LoanTerm='"+ Integer.valueOf(map.get("LoanTerm").toString()) + "',")
				.append("LineID='" + sqlText((String) map.get("LineID")) + "',PartnerName='"+sqlText((String) map.get("PartnerName")) + "' ")
				.append("where SerialNo='" + sqlText((String) map.get("SerialNo")) + "'");
		// The backup goes first so business_putout_bak holds the row as it was before the update
		// below. Both run on the caller's Transaction.
		sqlca.executeSQL(sbsql1.toString());
		// Runs the update after the backup. LoanTerm was parsed with Integer.valueOf while the
		// text was built, so a missing LoanTerm throws NullPointerException and text such as
		// "12.0" throws NumberFormatException, in both cases before the backup runs. The parsed
		// value is written between quotes.
		sqlca.executeSQL(sbsql.toString());
	}
	/**
	 * 插入回购业务信息
	 */
	public static void insertbbi(Map<String, Object> map,Transaction sqlca) throws Exception {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
		
		//判断该记录是否存在，不存在则插入，存在则更新
		ASResultSet rs = null;
		// Records whether a Buy_Back_Info row with this bbiId exists. That flag alone chooses
		// between the insert and the update.
		boolean has = false;
		// The lookup matches on BBi_id alone, while the update below also requires Put_Out_No.
		// When the id exists under a different putOutNo, the update branch is taken, matches no
		// row, and the call leaves the table unchanged.
		String sql = "select 1  from Buy_Back_Info  where BBi_id='"+ sqlText((String) map.get("bbiId")) + "'";
		rs = sqlca.getASResultSet(sql);
		if (rs.next()) {
			has = true;
		}
		// The result set is closed before either branch, so the insert or update runs with no
		// query from this method still open.
		rs.close();
		// With no row for this bbiId, a full row is inserted. FREE_AMT, BEFORE_PAY_AMT and
		// AFTER_PAY_AMT are not in the insert, so they are only filled by a later call that takes
		// the update branch.
		if (has == false) {
			
			// The insert writes buyBusinessSum through sqlNumber, so that entry must be null or
			// numeric text, whereas the update branch passes the same entry through
			// Decision.ObjectToDouble. The column list here and the value list below must keep the
			// same order.
			StringBuilder sbBack = new StringBuilder();
			// The value list follows this column list by position. buyDate is taken as text here,
			// not formatted as a date.
			sbBack.append("insert into Buy_Back_Info (BBi_id, Put_Out_No, Buy_Date, Buy_Business_Sum, BB_Status, Buy_Corp_Sum, Buy_Inte_Sum, ")
					.append(" Buy_Inte_Fine_Sum, Buy_Corp_Fine_Sum, Buy_Pay_Amout, Pay_Corp_Amt, Pay_Inte_Amt, Pay_Inte_Fine_Amt, ")
					.append("Pay_Corp_Fine_Amt, Buy_Corp_Amt, Buy_Inte_Amt, Buy_Bank_Inte_Fine, Buy_Bank_Corp_Fine,Pay_Corp_Fine,Pay_Inte_Fine,Pay_Consule_Fee) values (")
					.append("'" + sqlText((String) map.get("bbiId"))  + "',")
					.append("'" + sqlText((String) map.get("putOutNo"))  + "','")
					.append("" + sqlText((String) map.get("buyDate"))  + "',")
					.append(sqlNumber(map.get("buyBusinessSum"))  + ",'")
					.append("" + sqlText((String) map.get("bbStatus"))  + "',")
					.append(Decision.ObjectToDouble(map.get("buyCorpSum")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyInteSum")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyInteFineSum")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyCorpFineSum")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyPayAmout")) + ",")
					.append(Decision.ObjectToDouble(map.get("payCorpAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInteAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInteFineAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("payCorpFineAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyCorpAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyInteAmt")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyBankInteFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("buyBankCorpFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("payCorpFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("payInteFine")) + ",")
					.append(Decision.ObjectToDouble(map.get("payConsuleFee")) + ")");
			// Runs the insert on the caller's Transaction. As in the other methods, nothing is
			// committed here.
			sqlca.executeSQL(sbBack.toString());
		} else {
		    // Builds the update for an existing row. Unlike the insert, it writes FREE_AMT,
		    // BEFORE_PAY_AMT and AFTER_PAY_AMT, and it leaves Buy_Date and Put_Out_No unchanged,
		    // using Put_Out_No only in the where clause.
		    StringBuilder st1 = new StringBuilder();
			    // Separators are appended as separate pieces. Every assignment except the last
			    // must be followed by a comma append, and the tab before FREE_AMT is only
			    // whitespace in the SQL.
			    st1.append("update Buy_Back_Info set ")
			    .append("  Buy_Business_Sum = ").append(Decision.ObjectToDouble(map.get("buyBusinessSum")))
				.append(", BB_Status='").append(sqlText((String) map.get("bbStatus"))+"'")
				.append(", Buy_Corp_Sum=").append(Decision.ObjectToDouble(map.get("buyCorpSum")))
				.append(", Buy_Inte_Sum=").append(Decision.ObjectToDouble(map.get("buyInteSum")))
				.append(", ")
				
				.append(" Buy_Inte_Fine_Sum = ").append(Decision.ObjectToDouble(map.get("buyInteFineSum")))
				.append(", Buy_Corp_Fine_Sum=").append(Decision.ObjectToDouble(map.get("buyCorpFineSum")))
				.append(", ")
				
				.append(" Buy_Pay_Amout = ").append(Decision.ObjectToDouble(map.get("buyPayAmout")))
				.append(", Pay_Corp_Amt=").append(Decision.ObjectToDouble(map.get("payCorpAmt")))
				.append(", ")
				
				.append(" Pay_Inte_Amt = ").append(Decision.ObjectToDouble(map.get("payInteAmt")))
				.append(", Pay_Inte_Fine_Amt=").append(Decision.ObjectToDouble(map.get("payInteFineAmt")))
				.append(",")
				
				.append(" Pay_Corp_Fine_Amt = ").append(Decision.ObjectToDouble(map.get("payCorpFineAmt")))
				.append(", Buy_Corp_Amt=").append(Decision.ObjectToDouble(map.get("buyCorpAmt")))
				.append(", ")
				
				.append(" Buy_Inte_Amt = ").append(Decision.ObjectToDouble(map.get("buyInteAmt")))
				.append(", Buy_Bank_Inte_Fine=").append(Decision.ObjectToDouble(map.get("buyBankInteFine")))
				.append(", ")
				
				.append(" Buy_Bank_Corp_Fine =").append(Decision.ObjectToDouble(map.get("buyBankCorpFine")))
				.append(",Pay_Corp_Fine=").append(Decision.ObjectToDouble(map.get("payCorpFine")))
				.append(",")
				
				.append(" Pay_Inte_Fine = ").append(Decision.ObjectToDouble(map.get("payInteFine")))
				.append(",Pay_Consule_Fee=").append(Decision.ObjectToDouble(map.get("payConsuleFee")))
				.append(",")
				
				.append("\tFREE_AMT = ").append(Decision.ObjectToDouble(map.get("freeAmt")))
				.append(",BEFORE_PAY_AMT = ").append(Decision.ObjectToDouble(map.get("beforePayAmt")))
				.append(",AFTER_PAY_AMT= ").append(Decision.ObjectToDouble(map.get("afterPayAmt")))
			    .append(" where BBi_id='").append(sqlText((String) map.get("bbiId"))+"'")
				.append(" and  Put_Out_No='").append(sqlText((String) map.get("putOutNo"))+"' ");
			// Changes only rows matching both bbiId and putOutNo. With no match the statement
			// changes nothing, and this code raises no error for that.
			sqlca.executeSQL(st1.toString());
		}
	}
	
}
