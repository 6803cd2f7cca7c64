/*
 * Reads a customer's newest personal credit report from the ICR* tables and publishes derived
 * figures as named attributes on an IScriptObject handler. initializeCreditReport flags whether a
 * report exists and then goes through initializeCreditReportByNew to
 * initializecreditReportByCertID, which fills the general credit variables.
 * initializecreditByScoreCard instead insists that a report exists and calls
 * initializecreditReportByScoreCard for the scorecard inputs. Each entry point resolves the
 * customer's certificate type and number from CUSTOMER_INFO and the report number through
 * getRefID, and every query runs on the caller's Transaction. The remaining static helpers pull
 * digits out of repayment-status strings and count months between year/month values.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.IScriptObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 计算客户征信相关内存变量
 * 
 */
public class MemoryCalculateNew{

	/**
	 * 获取最新的征信报告号
	 * @param tx
	 * @param sCustomerID
	 * @return String
	 * @throws Exception
	 */
	public static String getRefID(Transaction tx,String sCustomerID) throws Exception {
        // CertType is passed through the database function getItemName here, so REPORTBASEINFO is
        // matched on that function's output rather than on the raw column that the other methods
        // read. If no customer row exists, both certificate values stay empty and are still used
        // in the report query.
        String sRef = "";
		String sCertType = ""; //客户证件类型
		String sCertID = "";  //客户证件号码
		String sSql = "";
		ASResultSet rs = null;

		sSql = "select getItemName('CertType',CertType) as CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+sqlString(sCustomerID)+"'";
		rs = tx.getASResultSet(sSql);
		if (rs.next()){
			sCertType = rs.getString("CertType");
			sCertID = rs.getString("CERTID");
		}
		rs.getStatement().close();
		
		//查询客户最新的征信报告号
		sSql = "select ReportNo from REPORTBASEINFO where CertNo = '"+sqlString(sCertID)+"' and CertType = '"+sqlString(sCertType)+"'  order by ReportCreateTime desc";
		// Reports are ordered newest first by ReportCreateTime, and the single value tx.getString
		// returns for this query, after DataConvert.toString, is taken as the report number.
		sRef = DataConvert.toString(tx.getString(sSql));
		return sRef;		
	}
	
	/**
	 * 根据申请客户初始化征信内存
	 * @param tx
	 * @param sCustomerID
	 * @param handler
	 * @throws Exception
	 */
	public static void initializeCreditReport(Transaction tx,String sCustomerID,IScriptObject handler)throws Exception {
		// The report number is looked up here only to set REPORTEXIST; initializeCreditReportByNew
		// looks it up again itself. REPORTEXIST is "1" for any number that is non-blank after
		// trimming, and "0" for null or whitespace.
		String sRefNo = getRefID(tx,sCustomerID);
		
		//设置内存变量，征信报告是否存在 
		if(sRefNo != null && !"".equals(sRefNo.trim())){
			handler.setAttribute("REPORTEXIST", "1");
		}
		else{
			handler.setAttribute("REPORTEXIST", "0");
		}
		
		initializeCreditReportByNew(tx, sCustomerID, handler);
	}
	
	/**
	 * 根据申请客户初始化新征信系统内存
	 * @param tx
	 * @param sCustomerID
	 * @param handler
	 * @throws Exception
	 */
	public static void initializeCreditReportByNew(Transaction tx,String sCustomerID,IScriptObject handler)throws Exception {
		String sRefNo = null; 
		String sSql = "";
		String sCertType = "";
		String sCertID = "";
        ASResultSet rs = null;

        // The raw CertType and CERTID are read because initializecreditReportByCertID uses them
        // for the watch-list and field-survey lookups, while the report number comes from
        // getRefID. Nothing here checks that a report exists, so the downstream report queries may
        // run with an empty report number.
        sSql = "select CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+sqlString(sCustomerID)+"'";
		rs = tx.getASResultSet(sSql);
		if (rs.next()){
			sCertType = rs.getString("CertType");
			sCertID = rs.getString("CERTID");
		}
		rs.getStatement().close();
		
		//查询客户最新的征信报告号
		sRefNo = getRefID(tx,sCustomerID);

        //客户证件号码初始化内存
		initializecreditReportByCertID(tx,sCertType,sCertID,sRefNo,handler);
	}
	
	/**
	 * 初始化评分卡模型所需征信内存
	 * @param tx
	 * @param sCustomerID
	 * @param handler
	 * @throws Exception
	 */
	public static void initializecreditByScoreCard(Transaction tx,String sCustomerID,IScriptObject handler)throws Exception {
		String sSql = "";
		String sCertType = "";
		String sCertID = "";
        ASResultSet rs = null;

        // Same customer and report lookup as initializeCreditReportByNew, but a missing report
        // stops this path with an exception before any attribute is written.
        sSql = "select CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+sqlString(sCustomerID)+"'";
		rs = tx.getASResultSet(sSql);
		if (rs.next()){
			sCertType = rs.getString("CertType");
			sCertID = rs.getString("CERTID");
		}
		rs.getStatement().close();

		//查询客户最新的征信报告号
		String sRef = getRefID(tx,sCustomerID);
		
		// Only an exactly empty report number raises the exception; any other value from getRefID
		// goes on to the scorecard queries.
		if("".equals(sRef)){
			//客户征信报告不存在的情况
			throw new Exception("客户征信报告不存在！");
		}
		else{
			initializecreditReportByScoreCard(tx,sCertType, sCertID,sRef,handler);
		}
	}

	/**
	 * 根据申请客户初始化内存
	 * @param tx
	 * @param sCertType
	 * @param sCertID
	 * @param sRefNo
	 * @param handler
	 * @throws Exception
	 */
	public static void initializecreditReportByCertID(Transaction tx,String sCertType,String sCertID,String sRefNo,IScriptObject handler)throws Exception {
		//申请客户信息
		String sCurrOverDueAmount = ""; //当前逾期金额
		// Runs a fixed series of queries against the report's ICR* tables, plus watch-list and
		// field-survey tables keyed by certificate, and writes each result to handler under a
		// fixed attribute name. Most string results are normalised so null becomes "", and flag or
		// count sections map empty results to "0", "Other" or an empty label. rs is reassigned for
		// each multi-row query.
		String sIsOverDue = ""; //是否逾期 是 否
		String sLoanAssestStatus = "";  //不良资产状态II
		String sLoanGuaranteeStatus = "";  //贷款担保状态II
		// Stays "0" when no open credit card row exists; becomes "" only when the first row's
		// BadBalance is null.
		String sBadBalance = "0"; //呆账余额
		String sLatest24State = "";  //最近24个月还款记录
		String sLatest12State = "";  //最近12个月还款记录
		String sLatest6State = "";  //最近6个月还款记录
		String sCardLatest24State = ""; //信用卡最近24个月还款记录
		String sSTCardLatest24State = ""; //信用卡最近24个月逾期月份数
		String sCardLatest12State = "";  //信用卡最近12个月还款记录
		String sCardLatest6State="";  //信用卡最近6个月还款记录
		// Starting value of the running maximum of used card limits, so a card whose used amount
		// is zero or below never replaces it.
		String sCardBalance="0"; //信用卡最大已使用额度
		String sLoanCardInfoPerson = "";   //授信客户状态II
		String sNegativeInfo = "";    //信息负面标签II
		String sSql = "";     //SQL
		String sForceExecutionCount = "";  //强制执行记录个数
		String sTaxarrearCount = "";       //欠税记录个数
		String sCivilJudgementCount = "";  //民事判决记录个数
		String sLoanCardInfoCount = "";		//贷款/贷记卡个数
		String sLoanInfoCount = "";			//贷款个数
		String sAccFundDays = "";		//公积金开户时间
		String sInsuranceDepositDays = "";	//养老缴存时间
		String sHostRecord = "";//房贷记录
		String sHostSettleRecord = "";//未结清房贷记录
		
		//贷款明细初始值
		String sLILoanType = "";	//个人信贷业
		String sLIGuaranteeType = "";	//保证方式
		String sLIPaymentCyc = "";	//还款期数
		String sLIStateEndDate = "";	//状态日期
		String sLIRemainpaymentCyc = "";	//剩余还款期数
		String sLIState = "";	//借贷状态
		String sLIPaymentRate = "";	//还款方式
		String sLICreditLimitAmount = "0";	//借款金额
		
		String sIcrLoanHouse = "";			//人行征信满足房贷条件II
		String sIcrLoan6House = "";			//人行征信满足房贷月供（6-12）条件II
		String sIcrLoanCar = "";			//人行征信满足车贷月供条件II
		String sIcrLoan6Unfinished = "";	//人行征信贷款5万（含）以下信用贷款，且该笔贷款未结清，或该笔贷款已结清但结清时间＜6个月II
		String sAttentionCount = "";  //客户销项通细则_关注名单个数
		String sAttentionIndCount = "";//客户销项通细则_关注行业名单个数
	    //地址
		String sHouseHoldAddress = "";//户籍地址
		String sCurLiveAddress = "";//当前居住地址
		String sCompanyAddress = "";//公司地址
	    String sThreeAddressSame = "";//三地址均不含深圳时为Y
	    String sServyLevel = "";//外访调查结论
		ASResultSet rs = null;
		String sLoanType = "";
		String sGuaranteeType = "";
		String sPaymentCyc = "";
		String sStateEndDate = "";
		String sRemainPaymentCyc = "";
		String sState = "";
		String sPaymentRating = "";
		
		//变量取值
		int iIcrLoanHouse = 0;
		// These counters and iIcrLoanHouse count loan rows that meet the house, house 6-12, car
		// and small credit-loan conditions; any count above zero later becomes the matching text
		// label.
		int iIcrLoan6HouseFlag = 0;
		int iIcrLoanCarFlag = 0;
		int iIcrLoan6UnfinishedFlag = 0;
		double dHostRecordCount = 0;

		//当前逾期金额最大值取值，报告号，当前逾期金额和当前逾期期数
		String sCurrOverDueCyc = "";  //当前逾期期数
		//坏账取值
		String sLoanAssestCount = "";
		String sLoanGuaranteeCount = "";
		String sLoanDelCount = "";
		
		double dCreditlimitAmount = 0;//贷款借款金额
		
		//直接从新征信读取
		sSql = "select replace(Birthday,'.','/') as birthday from ICRIDENTITY where Reportno='"+sqlString(sRefNo)+"'";
		// Dots in the birthday are turned into slashes because birthdayToAge hands it to
		// getMonths, which parses yyyy/MM/dd. With no ICRIDENTITY row the birthday is null and Age
		// is "0".
		String sBirthDateIC = tx.getString(sSql);
		if(sBirthDateIC != null){
			handler.setAttribute("Age", birthdayToAge(sBirthDateIC));
		}else{
			handler.setAttribute("Age","0");
		}
		//客户当前逾期金额II
		sSql = "SELECT CURROVERDUECYC,CURROVERDUEAMOUNT FROM ICRLOANCARDINFO WHERE STATE in('未销户','尚未激活') and REPORTNO = '"+sqlString(sRefNo)+"'"
				+" order by CURROVERDUEAMOUNT desc ";
		// Rows are sorted by CURROVERDUEAMOUNT descending and only the first is read, so the
		// values come from the open or not-yet-activated account with the largest current overdue
		// amount. With no row, CurrOverDueCyc is not set and the amount and IsOverDue attributes
		// are written as "".
		rs = tx.getASResultSet(sSql);
		if (rs.next()) {
			sCurrOverDueAmount = rs.getString("CURROVERDUEAMOUNT");
			sCurrOverDueCyc = rs.getString("CURROVERDUECYC");
			if (sCurrOverDueAmount == null)
				sCurrOverDueAmount = "";
			
			handler.setAttribute("CurrOverDueCyc", sCurrOverDueCyc);
			// IsOverDue is "是" whenever that row's CURROVERDUECYC is non-null, whatever its value,
			// and "否" only when it is null.
			if (sCurrOverDueCyc != null)
				sIsOverDue = "是";
			else
				sIsOverDue = "否";
		}
			
		handler.setAttribute("CurrOverDueAmount", sCurrOverDueAmount);
		handler.setAttribute("IsOverDue", sIsOverDue);
		// The same amount is published under both CurrOverDueAmount and CurOverDueAmount.
		handler.setAttribute("CurOverDueAmount", sCurrOverDueAmount);
		
		//客户不良资产状态II
		sSql = " select COUNT,COUNT2,COUNT3 from ICRFELLBACKSUMMARY where ReportNo = '"+sqlString(sRefNo)+"'";
		// Only the first ICRFELLBACKSUMMARY row is read, and its null columns become "".
		rs = tx.getASResultSet(sSql);
		if (rs.next()) {
			sLoanAssestCount = rs.getString("COUNT");
			sLoanDelCount = rs.getString("COUNT2");
			sLoanGuaranteeCount = rs.getString("COUNT3");
			if (sLoanAssestCount == null)
				sLoanAssestCount = "";
			if (sLoanDelCount == null)
				sLoanDelCount = "";
			if (sLoanGuaranteeCount == null)
				sLoanGuaranteeCount = "";
		}
			
		// Any non-empty value selects a label, including "0", and the checks run in the order
		// COUNT, COUNT2, COUNT3, so a non-empty COUNT gives 资产处置 whatever the other two hold; with
		// all three empty LoanAssetsStatus stays "".
		if (!"".equals(sLoanAssestCount)) 
			sLoanAssestStatus = "资产处置";
		else if (!"".equals(sLoanDelCount)) 
			sLoanAssestStatus = "保证人代偿";
		else if (!"".equals(sLoanGuaranteeCount))
			sLoanAssestStatus = "呆账";
		handler.setAttribute("BadDebtCount", sLoanAssestCount);
		handler.setAttribute("AssetDelCount", sLoanDelCount);
		handler.setAttribute("GuarantorCompentationCont", sLoanGuaranteeCount);
		handler.setAttribute("LoanAssetsStatus", sLoanAssestStatus);
		
		//贷款担保状态II，取未结清贷款中五级分类非正常、关注的记录
		sSql = " SELECT CLASS5STATE FROM ICRLOANINFO where CLASS5STATE not in ('正常','关注') and state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'";
		// Only the first matching CLASS5STATE is kept, so with several unsettled loans outside 正常
		// and 关注 the value depends on row order.
		rs = tx.getASResultSet(sSql);
		if (rs.next()) {
			sLoanGuaranteeStatus = rs.getString("CLASS5STATE");
			if (sLoanGuaranteeStatus == null)
				sLoanGuaranteeStatus = "";
		}
			
		handler.setAttribute("LoanGuaranteeStatus", sLoanGuaranteeStatus);
		
		//查询呆账余额II
		sSql = " select BadBalance from ICRLOANCARDINFO where BizType in ('贷记卡','准贷记卡') and STATE = '未销户' and ReportNo = '"+sqlString(sRefNo)+"'";
		// Only the first open 贷记卡 or 准贷记卡 row's BadBalance is read.
		rs = tx.getASResultSet(sSql);
		if (rs.next()) {
			sBadBalance = rs.getString("BadBalance");
			if (sBadBalance == null)
				sBadBalance = "";
		}
			
		handler.setAttribute("BadBalance", sBadBalance);
		
		//个人信贷报告_还款记录(24个月)
		sSql = " select Latest24State from ICRLOANINFO where state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'";
		// Each unsettled loan overwrites the three window values, so they reflect the last row
		// returned rather than a combination over loans. The record's last 12 and last 6
		// characters are taken as the 12- and 6-month windows, which needs at least 18 characters
		// per record.
		rs = tx.getASResultSet(sSql);
		while (rs.next()) {
			String sLatest24 = rs.getString("Latest24State");
			if (sLatest24 == null)
				sLatest24 = "";
			
			// getNumber returns the digit itself when present, so "4" anywhere in 24 months, "3"
			// in the last 12 or "2" in the last 6 is kept, otherwise "". E.g. a 24-character
			// record whose only digits are 1 and 3, both in the last six characters, gives "", "3"
			// and "".
			sLatest24State = getNumber(sLatest24,"4");  //最近24个月还款记录
			sLatest12State = getNumber(sLatest24.substring(12,sLatest24.length()),"3");    //最近12个月还款记录   
			sLatest6State = getNumber(sLatest24.substring(18,sLatest24.length()),"2");      //最近6个月还款记录
		}

		// With no unsettled loans, or no matching digit in the last row, each window falls back to
		// "0".
		if ("".equals(sLatest24State))
			sLatest24State = "0";

		if ("".equals(sLatest12State))
			sLatest12State = "0";

		if ("".equals(sLatest6State))
			sLatest6State = "0";
		
		handler.setAttribute("Latest24State", sLatest24State);
		handler.setAttribute("Latest12State", sLatest12State);
		handler.setAttribute("Latest6Sate", sLatest6State);
		
		//个人信贷报告_未销户信用卡还款记录
		sSql = " SELECT USEDCREDITLIMITAMOUNT,Latest24State FROM ICRLOANCARDINFO where BizType = '贷记卡' and state = '未销户' and ReportNo = '"+sqlString(sRefNo)+"'";
		rs = tx.getASResultSet(sSql);
		while (rs.next()) {
			// The running maximum is kept as a string and reparsed per row; a row replaces it only
			// when its USEDCREDITLIMITAMOUNT is larger, so CardBalance ends as the largest used
			// amount over open 贷记卡 rows, or "0" when none exceed zero.
			double dCardBalance = Double.valueOf(sCardBalance).doubleValue();
			
			//已使用额度
			String sCardLatest24 = rs.getString("Latest24State");
			if(rs.getDouble("USEDCREDITLIMITAMOUNT")>dCardBalance){
				sCardBalance = rs.getString("USEDCREDITLIMITAMOUNT");
			}
			
			if (sCardLatest24 == null)
				sCardLatest24 = "";
			if (sCardBalance == null)
				sCardBalance = "";
			
			// As with loans, the window values come from the last card row; STCardLatest24State
			// looks for "3" over all 24 months while CardLatest24State looks for "4".
			sCardLatest24State = getNumber(sCardLatest24,"4");  //信用卡最近24个月还款记录
			sSTCardLatest24State = getNumber(sCardLatest24,"3"); //信用卡最近24个月逾期月份数
			sCardLatest12State = getNumber(sCardLatest24.substring(12,sCardLatest24.length()),"3");    //信用卡最近12个月还款记录
			sCardLatest6State = getNumber(sCardLatest24.substring(18,sCardLatest24.length()),"2");      //信用卡最近6个月还款记录
		}

		if ("".equals(sCardLatest24State))
			sCardLatest24State = "0";
		if ("".equals(sSTCardLatest24State))
			sSTCardLatest24State = "0";
		if ("".equals(sCardLatest12State))
			sCardLatest12State = "0";
		if ("".equals(sCardLatest6State))
			sCardLatest6State = "0";
			
		handler.setAttribute("CardLatest24State", sCardLatest24State);
		handler.setAttribute("STCardLatest24State", sSTCardLatest24State);
		handler.setAttribute("CardLatest12State", sCardLatest12State);
		handler.setAttribute("CardLatest6State", sCardLatest6State);
		handler.setAttribute("CardBalance", sCardBalance);
		
		//个人信贷报告_强制执行记录
		sForceExecutionCount = tx.getString("select count(1) as iCount from ICRFORCEEXECUTION where ReportNo = '"+sqlString(sRefNo)+"'");
		//个人信贷报告_欠税记录
		sTaxarrearCount = tx.getString("select count(1) as iCount from ICRTAXARREAR where ReportNo = '"+sqlString(sRefNo)+"'");
		//个人信贷报告_民事判决记录
		sCivilJudgementCount = tx.getString("select count(1) as iCount from ICRCIVILJUDGEMENT where ReportNo = '"+sqlString(sRefNo)+"'");

		handler.setAttribute("ForceExecutionCount", sForceExecutionCount);
		handler.setAttribute("TaxarRearCount", sTaxarrearCount);
		handler.setAttribute("CivilJudgementCount", sCivilJudgementCount);
		
		//信息负面标签
		if (!"".equals(sForceExecutionCount))
			sNegativeInfo = "强制执行";
		else if (!"".equals(sTaxarrearCount))
			sNegativeInfo = "欠税";
		else if (!"".equals(sCivilJudgementCount))
			sNegativeInfo = "民事判决";

		// The label follows the first non-empty count in the order forced execution, tax arrears,
		// civil judgement, and is "" only when all three count strings are empty.
		handler.setAttribute("NegativeInfo", sNegativeInfo);
		
		//查询贷款卡信息记录
		sLoanCardInfoCount = tx.getString("select count(1) as iCount from ICRLOANCARDINFO where ReportNo = '"+sqlString(sRefNo)+"'");
		sLoanInfoCount = tx.getString("select count(1) as iCount from ICRLOANINFO where ReportNo = '"+sqlString(sRefNo)+"'");

		// Null counts become "", and LoanCardInfoPerson is 空白 only when both counts are empty;
		// otherwise it is written as "".
		if (sLoanCardInfoCount == null)
			sLoanCardInfoCount = "";
		if (sLoanInfoCount == null)
			sLoanInfoCount = "";
		handler.setAttribute("LoanCardInfoCount", sLoanCardInfoCount);
		handler.setAttribute("LoanInfoCount", sLoanInfoCount);
		if ("".equals(sLoanCardInfoCount) && "".equals(sLoanInfoCount))
			sLoanCardInfoPerson = "空白";
		handler.setAttribute("LoanCardInfoPerson", sLoanCardInfoPerson);
		
		//从事现业时间
		String sStartYear = "";
		String sGetTime = "";
		String sOccupationTime = "";
		sSql = "select StartYear,substr(GetTime,0,4) as GetTime from ICRPROFESSIONAL where ReportNo = '"+sqlString(sRefNo)+"'";

		rs = tx.getASResultSet(sSql);
		// GetTime is cut to its first four characters in SQL; with Oracle's substr a start of 0
		// behaves like 1. Each usable row replaces the previous result, so the last one wins, e.g.
		// a GetTime twelve years after StartYear gives "12"; with no usable row the value is
		// "Other".
		while (rs.next()) {
			sStartYear = rs.getString("StartYear");
			sGetTime = rs.getString("GetTime");

			// StartYear "--" marks a missing start year and such rows are skipped.
			if (!sStartYear.equals("--"))
				sOccupationTime = String.valueOf(Integer.valueOf(sGetTime).intValue()- Integer.valueOf(sStartYear).intValue());
		}
		if("".equals(sOccupationTime))
			sOccupationTime = "Other";
		handler.setAttribute("OccupationYear", sOccupationTime);
		
		//公积金账户开设时间
		sSql = "select  Trunc(sysdate-to_date(gettime,'yyyy.mm.dd')) as disday from ICRACCFUND where ReportNo = '"+sqlString(sRefNo)+"'";
		// Trunc(sysdate - date) is the whole number of days since gettime, read in yyyy.mm.dd
		// format; the endowment-insurance query below works the same way.
		sAccFundDays = tx.getString(sSql);
		if(sAccFundDays == null)
			sAccFundDays = "";
		handler.setAttribute("AccFundDays", sAccFundDays);
		
		//养老保险缴存开设时间
		sSql = "select  Trunc(sysdate-to_date(gettime,'yyyy.mm.dd')) as disday from ICRENDOWMENTINSURANCEDEPOSIT where ReportNo = '"+sqlString(sRefNo)+"'";
		sInsuranceDepositDays = tx.getString(sSql);
		if(sInsuranceDepositDays == null)
			sInsuranceDepositDays = "";
		handler.setAttribute("InsuranceDepositDays", sInsuranceDepositDays);
		
		//房贷记录
		sSql = " SELECT count(1) as iCount FROM ICRLOANINFO where ReportNo = '"+sqlString(sRefNo)+"'";
		// This count covers every loan in the report, and the label needs more than one, so a
		// count of 1 gives 无房贷纪录.
		dHostRecordCount = tx.getDouble(sSql);
		handler.setAttribute("HostRecordCount", String.valueOf((int)dHostRecordCount));
		
		if (dHostRecordCount > 1){
			sHostRecord = "有房贷纪录";
		}else{
			sHostRecord = "无房贷纪录";
		}

		//未结清房贷记录
		sSql = " SELECT count(1) as iCount FROM ICRLOANINFO where state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'";
		// dHostRecordCount and sHostRecord are reused here for unsettled loans; HostRecord is
		// written after this reassignment, so it carries the unsettled-loan label.
		dHostRecordCount = tx.getDouble(sSql);
		handler.setAttribute("HostSettleRecordCount", String.valueOf((int)dHostRecordCount));
		
		if (dHostRecordCount > 1){
			sHostRecord = "有未结清房贷纪录";
		}else{
			sHostRecord = "无未结清房贷纪录";
		}
		handler.setAttribute("HostRecord", sHostRecord);
		handler.setAttribute("HostSettleRecord", sHostSettleRecord);
		
		//贷款明细逐笔判断评分卡条件
		sSql = " SELECT TYpe,GuaranteeType,PaymentCyc,PaymentRating,STATEENDDATE,REMAINPAYMENTCYC,STATE,CREDITLIMITAMOUNT FROM ICRLOANINFO where ReportNo = '"+sqlString(sRefNo)+"'";
		// The loan-detail query covers all loans in the report, settled or not.
		rs = tx.getASResultSet(sSql);
		
		// All four detail groups (LI, LI6, LICar, LI6U) are first written with empty values and
		// amount "0", so each attribute exists even with no loans; rows below overwrite them and
		// the last qualifying row wins.
		handler.setAttribute("LILoanType", sLILoanType);
		handler.setAttribute("LIGuaranteeType", sLIGuaranteeType);
		handler.setAttribute("LIPaymentCyc", sLIPaymentCyc);
		handler.setAttribute("LIStateEndDate", sLIStateEndDate);
		handler.setAttribute("LIRemainpaymentCyc", sLIRemainpaymentCyc);
		handler.setAttribute("LIState", sLIState);
		handler.setAttribute("LIPaymentRate", sLIPaymentRate);
		handler.setAttribute("LICreditLimitAmount", sLICreditLimitAmount);
	
		handler.setAttribute("LI6LoanType", sLILoanType);
		handler.setAttribute("LI6GuaranteeType", sLIGuaranteeType);
		handler.setAttribute("LI6PaymentCyc", sLIPaymentCyc);
		handler.setAttribute("LI6StateEndDate", sLIStateEndDate);
		handler.setAttribute("LI6RemainpaymentCyc", sLIRemainpaymentCyc);
		handler.setAttribute("LI6State", sLIState);
		handler.setAttribute("LI6PaymentRate", sLIPaymentRate);
		handler.setAttribute("LI6CreditLimitAmount", sLICreditLimitAmount);
		
		handler.setAttribute("LICarLoanType", sLILoanType);
		handler.setAttribute("LICarGuaranteeType", sLIGuaranteeType);
		handler.setAttribute("LICarPaymentCyc", sLIPaymentCyc);
		handler.setAttribute("LICarStateEndDate", sLIStateEndDate);
		handler.setAttribute("LICarRemainpaymentCyc", sLIRemainpaymentCyc);
		handler.setAttribute("LICarState", sLIState);
		handler.setAttribute("LICarPaymentRate", sLIPaymentRate);
		handler.setAttribute("LICarCreditLimitAmount", sLICreditLimitAmount);
		
		handler.setAttribute("LI6ULoanType", sLILoanType);
		handler.setAttribute("LI6UGuaranteeType", sLIGuaranteeType);
		handler.setAttribute("LI6UPaymentCyc", sLIPaymentCyc);
		handler.setAttribute("LI6UStateEndDate", sLIStateEndDate);
		handler.setAttribute("LI6URemainpaymentCyc", sLIRemainpaymentCyc);
		handler.setAttribute("LI6UState", sLIState);
		handler.setAttribute("LI6UPaymentRate", sLIPaymentRate);
		handler.setAttribute("LI6UCreditLimitAmount", sLICreditLimitAmount);
		
		while (rs.next()) {
			sLoanType = rs.getString("TYpe");
			sGuaranteeType = rs.getString("GuaranteeType");
			sPaymentCyc = rs.getString("PaymentCyc");
			sStateEndDate = rs.getString("STATEENDDATE");
			sRemainPaymentCyc = rs.getString("REMAINPAYMENTCYC");
			sState = rs.getString("STATE");
			sPaymentRating = rs.getString("PaymentRating");
			dCreditlimitAmount = rs.getDouble("CREDITLIMITAMOUNT");

			if (sLoanType == null) sLoanType = "";
			if (sGuaranteeType == null) sGuaranteeType = "";
			if (sPaymentCyc == null) sPaymentCyc = "";
			if (sStateEndDate == null) sStateEndDate = "";
			if (sRemainPaymentCyc == null) sRemainPaymentCyc = "";
			if (sState == null) sState = "";
			if (sPaymentRating == null) sPaymentRating = "";
			
			//各项条件逐项计分，房贷、房贷6-12满4分，车贷满5分即满足
			int iCjm = 0; // 房贷评分卡条件得分
			int iCjm6 = 0; // 房贷月供（6-12）条件得分
			int iCaz = 0; // 车贷评分卡条件得分
			
			// Term texts are reduced to their digits, e.g. "共24期" gives "24"; empty digit strings
			// become "0" so Integer.valueOf below can parse them.
			String sPaymentCycNum = getNumberAll2(sPaymentCyc);//还款期数
			String sRemainPaymentCycNum = getNumberAll2(sRemainPaymentCyc);//剩余还款期数
			
			if ("".equals(sPaymentCycNum))
				sPaymentCycNum = "0";	
			if ("".equals(sRemainPaymentCycNum))
				sRemainPaymentCycNum = "0";	
			// The guarantee type adds one point to both house scores for housing,
			// commercial-property, business and consumer loans with the listed secured guarantees,
			// and one car point for car loans with a secured guarantee.
			if (sLoanType.equals("个人住房贷款") || sLoanType.equals("个人住房公积金贷款")) {
				if (sGuaranteeType.equals("抵押担保") || sGuaranteeType.equals("组合（不含保证）担保")
						|| sGuaranteeType.equals("组合（含保证）担保") || sGuaranteeType.equals("其他担保")) {
					iCjm++;
					iCjm6++;
				}
			} else if (sLoanType.equals("个人商用房（包括商住两用）贷款")) {
				if (sGuaranteeType.equals("抵押担保") || sGuaranteeType.equals("组合（不含保证）担保")
						|| sGuaranteeType.equals("组合（含保证）担保") || sGuaranteeType.equals("其他担保")) {
					iCjm++;
					iCjm6++;
				}
			} else if (sLoanType.equals("个人经营性贷款")) {
				if (sGuaranteeType.equals("抵押担保") || sGuaranteeType.equals("组合（不含保证）担保")) {
					iCjm++;
					iCjm6++;
				}
			} else if (sLoanType.equals("个人消费贷款")) {
				if (sGuaranteeType.equals("抵押担保") || sGuaranteeType.equals("组合（不含保证）担保")) {
					iCjm++;
					iCjm6++;
				}
			} else if (sLoanType.equals("其他贷款")) {
				// For 其他贷款 the term must be at least 96 periods, since integer division makes
				// 95/12 equal 7.
				if (sGuaranteeType.equals("抵押担保") && Integer.valueOf(sPaymentCycNum).intValue() / 12 >= 8) {
					iCjm++;
					iCjm6++;
				}
			} else if ("个人汽车贷款".equals(sLoanType)) {
				if (sGuaranteeType.equals("抵押担保") || sGuaranteeType.equals("组合（不含保证）担保")
						|| sGuaranteeType.equals("组合（含保证）担保")) {
					iCaz++;
				}
			}
			
			// A term above 24 periods adds to both house scores whatever the loan type.
			if (Integer.valueOf(sPaymentCycNum).intValue() > 24) {
				iCjm++;
				iCjm6++;
			}
			// Periods already repaid, e.g. 36 total with 20 remaining gives 16. For monthly
			// repayment, 12 or more adds to the house and car scores, while 6 to 11 adds only to
			// the 6-12 house score.
			int iRightRm = Integer.valueOf(sPaymentCycNum) - Integer.valueOf(sRemainPaymentCycNum); // 已还期数
			if(sPaymentRating.equals("按月归还")){
				if(iRightRm>=12){
					iCjm++;
					iCaz++;
				}else if(iRightRm<12 && iRightRm>=6){
					iCjm6++;
				}
			}

			// getDaMoth counts months from the state end date's year and month to the current
			// month, so STATEENDDATE needs at least seven characters. A settled loan that ended 12
			// or fewer months ago adds to both house scores.
			int ic= getDaMoth(sStateEndDate);
			if(sState.equals("已结清")){
				if(ic<=12){
					iCjm++;
					iCjm6++;
				}else if(ic<=6){
					iCaz++;
				}
			}
			if(dCreditlimitAmount>=60000){
				iCaz++;
			}
			
			//满足信用贷款条件的累计笔数
			if(sLoanType.equals("其他贷款") && sGuaranteeType.equals("信用/免担保") && dCreditlimitAmount<=50000 && (sState.equals("未结清") || sState.equals("已结清") && ic<6)){
				iIcrLoan6UnfinishedFlag++;
			}
			
			// Each loan row is scored on its own. E.g. an unsettled 个人住房贷款 with 抵押担保, 240 periods,
			// 200 remaining and 按月归还 scores guarantee, term and 40 repaid periods for 3 points and
			// misses the threshold of 4; the same loan settled within 12 months scores 4 and
			// counts.
			if(iCjm>=4){
				//满足房贷评分卡
				iIcrLoanHouse++;
			}
			if(iCjm6>=4){
				//满足房贷6-12评分卡
				iIcrLoan6HouseFlag++;
			}
			if(iCaz>=5){
				//满足车贷评分卡
				iIcrLoanCarFlag++;
			}
			
			// Car loans fill the LICar group whatever their repayment; other monthly-repaid loans
			// fill LI when 12 or more periods are repaid and LI6 when 6 to 11 are.
			if ("个人汽车贷款".equals(sLoanType)) {
				handler.setAttribute("LICarLoanType", sLoanType);
				handler.setAttribute("LICarGuaranteeType", sGuaranteeType);
				handler.setAttribute("LICarPaymentCyc", sPaymentCyc);
				handler.setAttribute("LICarStateEndDate", sStateEndDate);
				handler.setAttribute("LICarRemainpaymentCyc", sRemainPaymentCyc);
				handler.setAttribute("LICarState", sState);
				handler.setAttribute("LICarPaymentRate", sPaymentRating);
				handler.setAttribute("LICarCreditLimitAmount", String.valueOf(dCreditlimitAmount));
			} else if(sPaymentRating.equals("按月归还")){
				if(iRightRm>=12){
					handler.setAttribute("LILoanType", sLoanType);
					handler.setAttribute("LIGuaranteeType", sGuaranteeType);
					handler.setAttribute("LIPaymentCyc", sPaymentCyc);
					handler.setAttribute("LIStateEndDate", sStateEndDate);
					handler.setAttribute("LIRemainpaymentCyc", sRemainPaymentCyc);
					handler.setAttribute("LIState", sState);
					handler.setAttribute("LIPaymentRate", sPaymentRating);
					handler.setAttribute("LICreditLimitAmount", String.valueOf(dCreditlimitAmount));
				}else if(iRightRm<12 && iRightRm>=6){
					handler.setAttribute("LI6LoanType", sLoanType);
					handler.setAttribute("LI6GuaranteeType", sGuaranteeType);
					handler.setAttribute("LI6PaymentCyc", sPaymentCyc);
					handler.setAttribute("LI6StateEndDate", sStateEndDate);
					handler.setAttribute("LI6RemainpaymentCyc", sRemainPaymentCyc);
					handler.setAttribute("LI6State", sState);
					handler.setAttribute("LI6PaymentRate", sPaymentRating);
					handler.setAttribute("LI6CreditLimitAmount", String.valueOf(dCreditlimitAmount));
				}
			} 
			// The test uses the running count, not this row's own match, so after the first
			// qualifying credit loan every later row also writes the LI6U group.
			if(iIcrLoan6UnfinishedFlag>0){
				handler.setAttribute("LI6ULoanType", sLoanType);
				handler.setAttribute("LI6UGuaranteeType", sGuaranteeType);
				handler.setAttribute("LI6UPaymentCyc", sPaymentCyc);
				handler.setAttribute("LI6UStateEndDate", sStateEndDate);
				handler.setAttribute("LI6URemainpaymentCyc", sRemainPaymentCyc);
				handler.setAttribute("LI6UState", sState);
				handler.setAttribute("LI6UPaymentRate", sPaymentRating);
				handler.setAttribute("LI6UCreditLimitAmount", String.valueOf(dCreditlimitAmount));
			}
			
		}
		
		// Each count above zero turns into its text label; otherwise the attribute is written as
		// "".
		if (iIcrLoanHouse > 0) {
			sIcrLoanHouse = "人行征信满足房贷条件";
		}
		handler.setAttribute("IcrLoanHouse", sIcrLoanHouse);
		
		if (iIcrLoan6HouseFlag > 0) {
			sIcrLoan6House = "人行征信满足房贷月供贷（6-12）条件";
		}
		handler.setAttribute("IcrLoan6House", sIcrLoan6House);
		
		if (iIcrLoanCarFlag > 0) {
			sIcrLoanCar = "人行征信满足车贷月供贷条件";
		}
		handler.setAttribute("IcrLoanCar", sIcrLoanCar);
		
		if (iIcrLoan6UnfinishedFlag > 0) {
			sIcrLoan6Unfinished = "人行征信现5万（含）以下信用贷款，且该笔贷款未结清，或该笔贷款已结清但结清时间＜6个月";
		}
		handler.setAttribute("IcrLoan6Unfinished", sIcrLoan6Unfinished);
		
		// Both watch-list counts match on certificate number and the raw certificate type, not on
		// the report.
		sSql = "select count(CUSTOMERID) as icount from CUSTOMER_XIAOXIAO where CERTID='"+sqlString(sCertID)+"' and CERTTYPE='"+sqlString(sCertType)+"'";
		sAttentionCount = tx.getString(sSql);
		handler.setAttribute("AttentionCount", sAttentionCount);
		sSql = "select count(SERIALNO) as icount from CUSTOMER_YINJIAN where CERTID='"+sqlString(sCertID)+"' and CERTTYPE='"+sqlString(sCertType)+"'";
		sAttentionIndCount = tx.getString(sSql);
		handler.setAttribute("AttentionIndCount", sAttentionIndCount);
		
		//地址
		sSql = "select REGISTEREDADDRESS from ICRIDENTITY where REPORTNO='"+sqlString(sRefNo)+"'";
		// Each address result is turned from null into "" so the 深圳 containment test below can run
		// on all three.
		sHouseHoldAddress = tx.getString(sSql);
		if(sHouseHoldAddress == null) sHouseHoldAddress = "";
		
		sSql = "select address from ICRRESIDENCE where REPORTNO='"+sqlString(sRefNo)+"' and rownum=1 order by gettime desc";
		sCurLiveAddress = tx.getString(sSql);
		if(sCurLiveAddress == null) sCurLiveAddress = "";
		
		sSql = "select EMPLOYERADDRESS from ICRPROFESSIONAL where reportno='"+sqlString(sRefNo)+"' and rownum=1 order by gettime desc";
		sCompanyAddress = tx.getString(sSql);
		if(sCompanyAddress == null) sCompanyAddress = "";
		
		handler.setAttribute("HouseHoldAddress", sHouseHoldAddress);
		handler.setAttribute("CurLiveAddress", sCurLiveAddress);
		handler.setAttribute("CompanyAddress", sCompanyAddress);
		
		// An empty address counts as not containing the text, so three empty addresses give "Y".
		String sSZ = "深圳";
		if(sHouseHoldAddress.indexOf(sSZ)>=0 || sCurLiveAddress.indexOf(sSZ)>=0 || sCompanyAddress.indexOf(sSZ)>=0 ){
			sThreeAddressSame = "N";
		}else{
			sThreeAddressSame = "Y";
		}
		handler.setAttribute("ThreeAddressSame", sThreeAddressSame);
		
		sSql = "select CONCLUDED from FieldSurvey_Info where CERTID='"+sqlString(sCertID)+"' order by serialno desc";
		// FieldSurvey_Info is matched on CERTID alone, with the highest serialno first.
		sServyLevel = tx.getString(sSql);
		if(sServyLevel == null) sServyLevel = "";
		handler.setAttribute("ServyLevel", sServyLevel);
		rs.getStatement().close();
	}
	
	// 根据征信报告初始化评分卡内存
	public static void initializecreditReportByScoreCard(Transaction tx,String sCertType,String sCertID,String sRefNo,IScriptObject handler)throws Exception {
		// Computes scorecard inputs for one report: balance and limit sums, the worst recent
		// repayment digits, occupation years, card usage rate, recent approval queries and account
		// ages. Missing data is mostly marked with -1, which stays distinct from a real zero;
		// education and gender are published as returned.
		String sSql = "";
		double dSumOverDues = 0,dCreditCardLimitAmountSum = 0,dBusinessSum = 0,dBusinessBalance = 0;
		double dSumShareCreditLimit = 0;
		String sQueryMonth="",sQueryTime = "";
		ASResultSet rs = null;
		//贷记卡当前逾期金额总额
		dSumOverDues = DataConvert.toDouble(tx.getString("SELECT nvl(Sum(CURROVERDUEAMOUNT),-1) FROM ICRLOANCARDINFO where BizType = '贷记卡' and state = '未销户' and ReportNo = '"+sqlString(sRefNo)+"'"));
		handler.setAttribute("SumOverDues", dSumOverDues);
		//本币贷记卡信用额度总额
		dCreditCardLimitAmountSum=DataConvert.toDouble(tx.getString("SELECT nvl(Sum(CreditlimitAmount),-1) FROM ICRLOANCARDINFO where BizType in ('贷记卡','准贷记卡') and state in( '未销户','尚未激活') and Currency = '人民币' and ReportNo = '"+sqlString(sRefNo)+"'"));
		//公用额度
		dSumShareCreditLimit = DataConvert.toDouble(tx.getString("SELECT nvl(Sum(Sharecreditlimitamount),-1) FROM ICRLOANCARDINFO where BizType in ('贷记卡','准贷记卡') and state in( '未销户','尚未激活') and Currency = '人民币' and ReportNo = '"+sqlString(sRefNo)+"'"));
		// dSumShareCreditLimit is not published itself; it only serves as the denominator of
		// CreditCardRate below.
		handler.setAttribute("CreditCardSum", dCreditCardLimitAmountSum);
		//本币贷款总额
		dBusinessSum = DataConvert.toDouble(tx.getString("select nvl(Sum(CREDITLIMITAMOUNT),-1) from ICRLOANINFO where state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'"));
		handler.setAttribute("BusinessSum", dBusinessSum);
		//未结清贷款余额总额
		dBusinessBalance = DataConvert.toDouble(tx.getString("select nvl(Sum(balance),-1) from ICRLOANINFO where state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'"));
		handler.setAttribute("BusinessBalance", dBusinessBalance);
		
		String Latest24State = "";
		// 未结清贷款最近12个月、6个月还款记录中的最大数字
		int i=0;//是否存在未结清贷款记录
		String sLatest12State = "";
		String sLatest6State = "";
		// i only records that at least one unsettled loan row was read, which separates "no loans"
		// (-1) from "loans without digits" (0).
		sSql = "select Latest24State from ICRLOANINFO where state = '未结清' and ReportNo = '"+sqlString(sRefNo)+"'";
		rs = tx.getASResultSet(sSql);
		String sLatest12StateTemp = "";
		String sLatest6StateTemp = "";
		// The Temp values hold the running highest digit and are only ever raised, so the
		// published values end as the highest digit across all unsettled loans, e.g. rows whose
		// last-12 digits peak at 2 and 5 give "5".
		while(rs.next()){
			Latest24State = DataConvert.toString(rs.getString("Latest24State"));
			// substring(12), then substring(6) of that, are the last 12 and last 6 characters of a
			// 24-character record.
			String sLatest12State12 = Latest24State.substring(12,Latest24State.length());
			if(DataConvert.toInt(sLatest12StateTemp) < DataConvert.toInt(getMaxNumber(sLatest12State12))){
				sLatest12StateTemp = getMaxNumber(sLatest12State12);
			}
			String sLatest12State6 = sLatest12State12.substring(6,sLatest12State12.length());
			if(DataConvert.toInt(sLatest6StateTemp) < DataConvert.toInt(getMaxNumber(sLatest12State6))){
				sLatest6StateTemp = getMaxNumber(sLatest12State6);
			}
			if(DataConvert.toInt(sLatest12State) < DataConvert.toInt(getMaxNumber(sLatest12StateTemp))){
				sLatest12State = sLatest12StateTemp;
			}
			if(DataConvert.toInt(sLatest6State) < DataConvert.toInt(getMaxNumber(sLatest6StateTemp))){
				sLatest6State = sLatest6StateTemp;
			}
			i=1;
		}
		
		// Rows with no digits leave "0", and the -1 overrides below apply only when no row was
		// read.
		if("".equals(sLatest12State)){
			sLatest12State = "0";
		}
		if("".equals(sLatest6State)){
			sLatest6State = "0";
		}
		if(i==0){
			sLatest12State = "-1";
		}
		if(i==0){
			sLatest6State = "-1";
		}
		handler.setAttribute("MaxLatest12State", sLatest12State);
		handler.setAttribute("MaxLatest6State", sLatest6State);
		
		// 客户从事现业年限
		String  sOccupationTime = "";
		
		// The two four-character year prefixes are subtracted in SQL, only for rows where both
		// fields have at least four characters, newest GetTime first; "-1" when nothing qualifies.
		sOccupationTime = DataConvert.toString(tx.getString("select (substr(GetTime,0,4) - substr(StartYear,0,4)) as GetTime from ICRPROFESSIONAL "
				+" where ReportNo = '"+sqlString(sRefNo)+"' "
				+"and length(StartYear)>=4 and length(GetTime)>=4 order by GetTime DESC"));
		
		if("".equals(sOccupationTime)){
			sOccupationTime = "-1";
		}
		handler.setAttribute("OccupationYear", sOccupationTime);
		
		// Used amounts are summed over every ICRLOANCARDINFO row of the report, with 0 when there
		// are none.
		double dUsedCreditLimit = DataConvert.toDouble(tx.getString("select nvl(sum(USEDCREDITLIMITAMOUNT),0) from ICRLOANCARDINFO where ReportNo = '"+sqlString(sRefNo)+"'"));
		String sSumShareCreditLimit = "";
		// The -1 and 0 cases are published directly, which also keeps the division from running on
		// zero. Otherwise the ratio is rounded to two places before scaling, e.g. 5000 used of
		// 20000 shared gives 0.25 and then 25.0.
		if(dSumShareCreditLimit==-1){
			sSumShareCreditLimit = "-1";
		}else if(dSumShareCreditLimit==0){
			sSumShareCreditLimit = "0";
		}else{
			sSumShareCreditLimit = DataConvert.toString((DataConvert.toDouble(getDecimal(dUsedCreditLimit / dSumShareCreditLimit))*100));
		}
		// 信用卡额度使用率
		handler.setAttribute("CreditCardRate", sSumShareCreditLimit);
		// 客户学历
		sSql = "select edulevel from ICRIDENTITY where ReportNo = '"+sqlString(sRefNo)+"'";
		String sEdulevel = DataConvert.toString(tx.getString(sSql));
		handler.setAttribute("ReportEdulevel", sEdulevel);
		// 客户报告提供的性别
		sSql = "select GENDER from ICRIDENTITY where ReportNo = '"+sqlString(sRefNo)+"'";		
		String sSex = DataConvert.toString(tx.getString(sSql));		
		handler.setAttribute("Sex", sSex);		
		// 征信信用卡逾期记录
		sSql = "select Latest24State from ICRLOANCARDINFO where state = '未销户' and ReportNo = '" + sqlString(sRefNo) + "'";		
		rs = tx.getASResultSet(sSql);		
		String sLatest24State = "", sCardLatest12StateTemp = "", sCardLatest12State = "", sSTCardLatest24State = "";		
		int iTempBack = 0;
		// The highest digit in each open account's last 12 characters is tracked as a running
		// maximum, and sSTCardLatest24State follows it, so MaxCreditCardOverdue is the worst digit
		// across accounts, "0" without digits and "-1" with no rows; each record needs at least 12
		// characters.
		while (rs.next()) {
			sLatest24State = rs.getString("Latest24State");			
			sCardLatest12StateTemp = sLatest24State.substring(12,sLatest24State.length());			
			if (DataConvert.toInt(sCardLatest12State) < DataConvert.toInt(getMaxNumber(sCardLatest12StateTemp)))				
				sCardLatest12State = getMaxNumber(sCardLatest12StateTemp);
			if (DataConvert.toInt(sSTCardLatest24State) < DataConvert.toInt(getMaxNumber(sCardLatest12State)))
				sSTCardLatest24State = sCardLatest12State;			
			iTempBack = 1;
		}		
		if ("".equals(sSTCardLatest24State)) 
			sSTCardLatest24State = "0";

		if (iTempBack == 0)
			sSTCardLatest24State = "-1";		
		handler.setAttribute("MaxCreditCardOverdue", sSTCardLatest24State);		
		// 最近6个月内查询的授信审批次数
		sSql = "SELECT substr(reportCreateTime,0,7) as reportCreateTime FROM REPORTBASEINFO where ReportNo = '"+sqlString(sRefNo)+"'";		
		// getDatoMoth splits at the last "/", so this report month and each query month must be
		// year/month with a slash; query dates have their dots replaced below.
		String sReportCreateTime = DataConvert.toString(tx.getString(sSql));		
		String sQueryDate = "";		
		String sQueryReason = "";		
		int iRejectTemp = 0, iSurplusMonth = 0;		
		sSql = "select QueryDate,QueryReason from ICRRECORDDETAIL where ReportNo = '"+ sqlString(sRefNo) +"' and length(QueryDate) >=7";		
		rs = tx.getASResultSet(sSql);
		while (rs.next()) {
			sQueryDate = rs.getString("QueryDate");			
			sQueryReason = rs.getString("QueryReason");

			if (sQueryDate == null)
				sQueryDate = "";
			
			if (sQueryReason == null)
				sQueryReason = "";		
			
			if (!"".equals(sQueryDate) && !"".equals(sQueryReason)) {

				sQueryMonth = sQueryDate.substring(0,7).replace(".", "/");
				// Counts 贷款审批 and 信用卡审批 queries 6 or fewer calendar months before the report
				// month, e.g. a query in month 11 against a report in month 5 of the next year is
				// 6 months and counts.
				if ((sQueryReason.equals("贷款审批") || sQueryReason.equals("信用卡审批")) && getDatoMoth(sQueryMonth,sReportCreateTime) <= 6){
					iRejectTemp++;
				}
			}
		}

		handler.setAttribute("SixQueryApprove", String.valueOf(iRejectTemp));

		// The icrheader creation month is the reference for both account ages below.
		sSql = "select substr(reportcreatetime,0,7) as querytime from icrheader where ReportNo = '"+ sqlString(sRefNo)+"'";

		sQueryTime = DataConvert.toString(tx.getString(sSql));
		// The inner query orders 贷记卡 and 准贷记卡 accounts with a usable opendate ascending, and
		// rownum='1' in the outer query then takes the earliest opening.
		sSql = "select substr(opendate,0,7) as opendate from (SELECT * FROM icrloancardinfo where biztype in ('贷记卡','准贷记卡') and ReportNo = '" + sqlString(sRefNo) + "' and length(opendate) >=7 order by opendate asc) where rownum='1'";

		String sOpenDate = DataConvert.toString(tx.getString(sSql));
		// Months from the earliest card opening to the reference month; -1 when either value is
		// empty.
		if (!"".equals(sQueryTime) && !"".equals(sOpenDate))
			iSurplusMonth = getDatoMoth(sOpenDate, sQueryTime);
		else
			iSurplusMonth = -1;		

		// 信用卡账龄
		handler.setAttribute("CreditCardAging", iSurplusMonth);
		
		// Same age calculation for the earliest loan of any type.
		sSql = "select substr(opendate,0,7) as opendate from (SELECT * FROM icrloaninfo where  ReportNo = '"
				+ sqlString(sRefNo)
				+"' and length(opendate) >=7 order by opendate asc) where rownum='1'";

		sOpenDate = DataConvert.toString(tx.getString(sSql));		

		if (!"".equals(sQueryTime) && !"".equals(sOpenDate))
			iSurplusMonth = getDatoMoth(sOpenDate, sQueryTime);
		else
			iSurplusMonth = -1;		

		// 放款账龄
		handler.setAttribute("BusinessAging", iSurplusMonth);		
		rs.getStatement().close();
	}	
	/**
	 * 获取字符串中的某个具体的数字
	 * 
	 * @param String sInputString=输入的字符串,String sNum=指定的数字
	 */
	public static String getNumber(String sInputString, String sNum) {
		String sOutputString = "", sTempString = "";
		sTempString = Pattern.compile("[^0-9]").matcher(sInputString).replaceAll("");// 去除非数字字符
		for (int i = 0; i < sTempString.length(); i++) {
			if (sTempString.substring(i, i + 1).equals(sNum)) {
				sOutputString = sTempString.substring(i, i + 1);
				break;
			}
		}
		return sOutputString;
	}

	/**
	 * 获取字符串中的最后一个数字
	 * 
	 * @param sInputString
	 *            输入的字符串
	 */
	public static String getNumberAll(String sInputString) {
		// Returns the last digit in the string, e.g. "a12b7" gives "7", or "" when there is none.
		String sOutputString = "", sTempString = "";
		sTempString = Pattern.compile("[^0-9]").matcher(sInputString).replaceAll("");
		for (int i = 0; i < sTempString.length(); i++) {
			sOutputString = sTempString.substring(i, i + 1);
		}

		return sOutputString;
	}

	/**
	 * 获取字符串中的所有数字
	 * 
	 * @param sInputString
	 *            输入的字符串
	 */
	public static String getNumberAll2(String sInputString) {
		// Joins every digit in order into one string, e.g. "共24期" gives "24"; the result is ""
		// when there are no digits.
		String sOutputString = sInputString;
		sOutputString = Pattern.compile("[^0-9]").matcher(sOutputString).replaceAll("");

		return sOutputString;
	}

	/**
	 * 获取字符串中的最大数字
	 * 
	 * @param sInputString
	 *            输入的字符串
	 */
	public static String getMaxNumber(String sInputString) {
		// Compares one digit at a time, so "12" yields "2", not 12; "0" is returned when there are
		// no digits.
		String sOutputString = "0";
		sInputString = Pattern.compile("[^0-9]").matcher(sInputString).replaceAll("");

		for (int i = 0; i < sInputString.length(); i++) {
			if (Integer.valueOf(sOutputString).intValue() < Integer
					.valueOf(sInputString.substring(i, i + 1)).intValue())
				sOutputString = sInputString.substring(i, i + 1);
		}

		return sOutputString;
	}

	/**
	 * Returns "year/month" m months before now. In month 5, m=14 gives last
	 * year's month 3.
	 */
	public static String getDatt(int m) {
		// Works on year and month only: for m below 12 the month is reduced and a year borrowed
		// when it drops to zero or below, e.g. current month 2 with m=3 gives month 11 of the
		// previous year. m equal to 12 keeps the month and drops one year; months are not
		// zero-padded.
		Calendar cal = Calendar.getInstance();
		int iMonth = cal.get(Calendar.MONTH) + 1;
		int iYear = cal.get(Calendar.YEAR);
		if (m == 12) {
		iYear = iYear - 1;
		return String.valueOf(iYear) + "/" + String.valueOf(iMonth);
		}else if(m>12){
			iYear = iYear - m/12;
			iMonth = iMonth - m%12;
			if (iMonth <= 0) {
				iYear = iYear - 1;
				iMonth = iMonth + 12;
			}
			return String.valueOf(iYear) + "/" + String.valueOf(iMonth);
		}else if(m<12){
			iMonth = iMonth - m;
			if (iMonth <= 0) {
				iYear = iYear - 1;
				iMonth = iMonth + 12;
			}
			return String.valueOf(iYear) + "/" + String.valueOf(iMonth);
		}
		return "";
	}
	
	/**
	 * Whole months from the input's year (characters 0-3) and month (characters 5-6) to the
	 * current month; the day and the separator are ignored. All three branches equal 12 times the
	 * year difference plus the month difference, e.g. year Y month 11 against current year Y+1
	 * month 2 gives 12×0 + (14−11) = 3.
	 */
	public static int getDaMoth(String iOrgInput) {
		Calendar cal = Calendar.getInstance();
		int iMonth = cal.get(Calendar.MONTH) + 1;
		int iYear = cal.get(Calendar.YEAR);
		int iTempYear = Integer.valueOf(iOrgInput.substring(0,4)).intValue();
		int iTempMonth = Integer.valueOf(iOrgInput.substring(5,7)).intValue();
		if (iMonth > iTempMonth) {
			return 12 * (iYear - iTempYear) + (iMonth - iTempMonth);
	    }else if (iMonth == iTempMonth) {
			return 12 * (iYear - iTempYear);
		}else if (iMonth < iTempMonth) {
			iYear = iYear - 1;
			iMonth = iMonth + 12;
			return 12 * (iYear - iTempYear) + (iMonth - iTempMonth);
		}
		return 0;
	}
	/**
	 * Same calculation, but both values are year/month split at the last "/", with the second as
	 * the reference, so months may have one or two digits. An input later than the reference gives
	 * a negative count.
	 */
	public static int getDatoMoth(String iOrgInput, String iCurrenTime) {
		int iMonth = Integer.valueOf(iCurrenTime.substring(iCurrenTime.lastIndexOf("/")+1,iCurrenTime.length())).intValue();
		int iYear = Integer.valueOf(iCurrenTime.substring(0,iCurrenTime.lastIndexOf("/"))).intValue();
		int iTempYear = Integer.valueOf(iOrgInput.substring(0,iOrgInput.lastIndexOf("/"))).intValue();
		int iTempMonth = Integer.valueOf(iOrgInput.substring(iOrgInput.lastIndexOf("/")+1,iOrgInput.length())).intValue();
		if (iMonth > iTempMonth) {
			return 12 * (iYear - iTempYear) + (iMonth - iTempMonth);
	    }else if (iMonth == iTempMonth) {
			return 12 * (iYear - iTempYear);
		}else if (iMonth < iTempMonth) {
			iYear = iYear - 1;
			iMonth = iMonth + 12;
			return 12 * (iYear - iTempYear) + (iMonth - iTempMonth);
		}
		return 0;
	}
	/**
	 * new BigDecimal(double) keeps the double's exact binary value before HALF_UP rounding, so
	 * 0.125 gives 0.13 while 0.145, stored slightly below, gives 0.14. The result goes back
	 * through doubleValue, so trailing zeros vanish and 0.10 prints as "0.1".
	 */
	public static String getDecimal(double dNum){
		BigDecimal bigDecimal = new BigDecimal(dNum);
		return String.valueOf(bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
	}
	
	// SQL字符串字面量中的单引号转义
	private static String sqlString(String sValue) {
		// Doubles each single quote so values fit inside the '...' literals built above, e.g. a'b
		// becomes a''b; null stays null, and concatenating it yields the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	/**
	 * Age is the month count to today divided by 12 with truncation, e.g. 359 months gives 29;
	 * getMonths parses both dates as yyyy/MM/dd.
	 */
	private static String birthdayToAge(String sBirthday) throws Exception{
		String sDay = StringFunction.getToday();
		int iToalMonth = MemoryCalculateNew.getMonths(sBirthday,sDay);
		String sAge = String.valueOf(iToalMonth / 12);
		return sAge;
	}
	
	/**
	 * date2 - date1
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getMonths(String date1, String date2) {

        // Orders the two dates so cal1 is the earlier, steps it one month at a time until year and
        // month match, and removes one step when the earlier day of month is larger, giving
        // completed months. E.g. day 20 of month 1 to day 10 of month 4 in the same year takes 3
        // steps, and 20 > 10 gives 2; the result is negative when date1 is after date2.
        Date d1 = null;

        Date d2 = null;
        try {
	        Calendar c1 = Calendar.getInstance(); //将字符串时间转换成Calendar对象便于运算
	        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	        
	        c1.setTime(df.parse(date1));
	        d1 = c1.getTime();
	        c1.setTime(df.parse(date2));
	        d2 = c1.getTime();
        } catch (Exception e) {}

        Calendar cal1 = Calendar.getInstance();

        Calendar cal2 = Calendar.getInstance();

        cal1.clear();

        cal2.clear();

        // ret is 1 when date1 is not after date2 and 0 when the dates were swapped; it only
        // selects the sign.
        int ret = 1;

        if (d1.after(d2)) {

            cal1.setTime(d2);

            cal2.setTime(d1);

            ret = 0;

        } else {

            cal1.setTime(d1);

            cal2.setTime(d2);

        }

        int i = 0;

        while (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) || cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {

            // Calendar.add clamps the day to the target month's length, e.g. day 31 becomes day 30
            // in a 30-day month, and that clamped day carries into later steps and into the day
            // comparison below.
            cal1.add(Calendar.MONTH, 1);

            i++;

        }

        // Calendar.DATE is the day of month, so an earlier date whose day is not yet reached in
        // the final month does not count as a full month.
        if (cal1.get(Calendar.DATE) > cal2.get(Calendar.DATE)) {

            i--;

        }

        if (ret == 1) {

            return i;

        } else {

            return -i;

        }

    }
}
