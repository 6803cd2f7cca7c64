/*
 * Fills a script object's attributes with values read through one database transaction, for use by
 * scoring scenarios. The attributes cover a generic object's configured fields, a customer's age,
 * a house's age, counts of unfinished loans, a small-loan score, and a large set of credit-report
 * indicators built from two different table layouts. getMonths provides the whole-month difference
 * behind every age. getRefID links a customer to the newest report number, and the credit-report
 * methods key nearly all their queries on that number. initializeCreditReport runs in this order:
 * getRefID, then initializeCreditReportByNew, which calls getRefID again and then
 * initializecreditReportByCertID. Every value is stored on the script object as a string, except
 * one fallback in initializeCreditReportByOld.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.LoanRptConn;
import com.velvora.app.lending.bizlets.ScoreFlowPFK;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.IScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Purpose:    要素内存初始化方法，用于初始化内存对象。
 */
public class MemoryCalculate {
	/**
	 * <p>场景内存初始化。</p>
	 * 
	 * @param tx 数据库事务
	 * @param objectNo 对象
	 * @param objectType 类型
	 * @param so 内存对象
	 * @throws Exception 执行异常
	 */
	@SuppressWarnings({ "unchecked" })
	public static void initializeObject(Transaction tx,String objectNo,String objectType,IScriptObject so) throws Exception {
		//定义变量
		String sTable = "";
		String sKeyColumn = "";
		ASResultSet rs = null;
		String sSql = "";
		Object p=null;
		String[][] sAttribute = null;
		// Reads the object's table and key column from objecttype_catalog instead of fixing them
		// in code. This lets one method serve every object type listed in the catalog; only the
		// first catalog row is used.
		sSql= "select objecttable,keycol "+
			  "  from objecttype_catalog "+
			  " where objecttype = '"+objectType+"'";
		//查询对象表名
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			sTable = rs.getString("objecttable");
			sKeyColumn = rs.getString("keycol");
		}
		// Closes the catalog statement before the attribute and row queries open their own result
		// sets on the same transaction.
		rs.getStatement().close();
		//查询该表格中所有属性
		sAttribute = tx.getStringMatrix("select AttributeID,AttributeName from OBJECT_ATTRIBUTE where ObjectType='"+objectType+"' and IsInUse='1' ");
		//填写SQL查询语句
		sSql = "select * from "+sTable+" where "+sKeyColumn+" = '"+objectNo+"' ";
		// The row is fetched with select *, so each in-use AttributeID must also be a column name
		// of sTable, because each value below is read by that name.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			// Copies each active attribute from the first matching row into the script object,
			// keyed by AttributeID. The AttributeName column of the matrix is not used here. For
			// example, three active attributes lead to three setAttribute calls.
			for(int i=0;i<sAttribute.length;i++){
				so.setAttribute(sAttribute[i][0],rs.getString(sAttribute[i][0]));
			}
			//关闭游标,将资源释放
			rs.getStatement().close();
		}else{
			// A missing row is raised as an error naming the object type and number, and no
			// attribute is set in that case.
			throw new Exception("请检查 对象定义【"+objectType+"】对象编号【"+objectNo+"】");
		}
	}
	
	// [[生日转年龄]] begin
	private static String birthdayToAge(String birthday) throws Exception {
		// Age in years is the month difference up to today divided by 12 with Java integer
		// division, which truncates toward zero. So 287 months gives 23, and a future date gives a
		// negative count, so -287 gives -23. Today's date comes from StringFunction.getToday and
		// must be in the yyyy/MM/dd form that getMonths parses.
		return String.valueOf(getMonths(birthday, StringFunction.getToday())/12);
	}

	/**
	 * 取得两个日期相差月份，如果第二个日期小于第一个日期即负值
	 *
	 * @param firstDate 第一个日期 格式：2006/01/01
	 * @param secondDate 第二个日期 格式：2006/01/01
	 * @return int 月份差，负值表示第二个日期小于第一个日期
	 */
	public static int getMonths(String firstDate,String secondDate)
	{
		// These hold the two parsed dates. If parsing fails in the block below, the exception is
		// caught and the dates stay null.
		Date djfrq=null;
		Date ysdjfrq=null;
		try
		{
			Calendar cal = Calendar.getInstance();
			// Both inputs must be in yyyy/MM/dd form. SimpleDateFormat is lenient by default, so
			// out-of-range parts roll over into the next unit instead of failing.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
			cal.setTime(sf.parse(firstDate));
			djfrq = cal.getTime();
			cal.setTime(sf.parse(secondDate));
			ysdjfrq = cal.getTime();
		}
		catch(Exception e){
		}
		
		
		// Both calendars are cleared and then loaded so that date1 holds the earlier date and
		// date2 the later one. This lets the loop below only step forward.
		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();
		date1.clear();
		date2.clear();
		// bZZW stays true when the first argument is the earlier date or equal to it, and it
		// decides the sign of the returned count.
		boolean bZZW = true;
		if(djfrq.after(ysdjfrq))
		{
			date1.setTime(ysdjfrq);
			date2.setTime(djfrq);
			bZZW = false;
		}else
		{
			date1.setTime(djfrq);
			date2.setTime(ysdjfrq);
		}
		
		int num=0;
		// Steps date1 forward one month at a time until its year and month match date2, counting
		// the steps. Calendar.add clamps the day to each month it lands on, so a start on the 31st
		// can carry a smaller day into later months.
		while((date1.get(Calendar.YEAR)!=date2.get(Calendar.YEAR))||(date1.get(Calendar.MONTH)!=date2.get(Calendar.MONTH)))
		{
			date1.add(Calendar.MONTH, 1);
			num++;
		}
		// If the day reached is still after the later date's day, the last month is incomplete and
		// is taken back. Example: from the 20th of a month to the 10th of the same month 24 years
		// later, the loop counts 288 and the check 20 > 10 lowers it to 287.
		if(date1.get(Calendar.DAY_OF_MONTH)>date2.get(Calendar.DAY_OF_MONTH))//不满足一个月
		{
			num--;
		}
		// Restores the sign: positive when the second date is later, negative when the first is
		// later. Two dates in the same month give 0.
		if(bZZW)
			return num;
		else
			return -num;

	}
	// [[生日转年龄]] end
	
	public static void initializeCalculate(Transaction tx,String customerID,IScriptObject so) throws Exception {
		String sSql = "";
		String sBirthday = "";
		int iAge = 0;
		String customerId="";
		ASResultSet rs=null;
		Object p = null;
		//查询客户生日
		sSql = "select BIRTHDAY from ind_INFO where CustomerID = '"+customerID+"'";
		// The birthday is fed straight into getMonths, so it must be stored in yyyy/MM/dd form.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			// A null birthday is replaced by the far-future date 2999/12/31, so birthdayToAge
			// yields a negative age instead of failing. AGE is stored as the string form of that
			// number.
			sBirthday = rs.getString("BIRTHDAY") == null?"2999/12/31":rs.getString("BIRTHDAY");
			iAge = Integer.valueOf(birthdayToAge(sBirthday)).intValue();
			so.setAttribute("AGE",String.valueOf(iAge));
		}else{
			// When the customer has no ind_info row, the same far-future default is used, so AGE
			// is still set, and it is negative.
			iAge = Integer.valueOf(birthdayToAge("2999/12/31")).intValue();
			so.setAttribute("AGE",String.valueOf(iAge));
		}
		rs.getStatement().close();
	}
	/**
	 * <p>根据客户证件信息初始化征信报告要素</p>
	 * 
	 * @param tx 数据库事务
	 * @param customerID 客户代码
	 * @param so 内存对象
	 * @throws Exception 
	 */
	public static void initializeCreditReportByNew(Transaction tx,String customerID,IScriptObject so) throws Exception {
		//定义变量
		String sSql = "";
		String certType = "";
		String certID  = "";
		Object p=null;
		ASResultSet rs=null;
		//查询客户类型与证件类型
		sSql = "select CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+customerID+"'";
		// The raw certificate type and number read here are only used later for the ind_info and
		// CCFPY lookups. The report number itself comes from getRefID, which reads the same
		// customer row again with the type translated.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			certType = rs.getString("CertType");
			certID = rs.getString("CERTID");
		}
		rs.getStatement().close();
		// The customer row is read and its statement closed first, then getRefID runs its own
		// queries, then every credit-report attribute is filled from the report number it returns.
		initializecreditReportByCertID(tx,certType,certID,getRefID(tx,customerID),so);
	}
	/**
	 * <p>根据征信报告编号初始化征信报告要素</p>
	 * 
	 * @param tx 数据库事务
	 * @param certType 证件类型
	 * @param certID 证件号码
	 * @param refID 人行征信报告编号
	 * @param so 内存对象
	 * @throws Exception 
	 */
	public static void initializecreditReportByCertID(Transaction tx,String certType,String certID,String refID,IScriptObject so) throws Exception {
		// sAttribute holds each SQL text in turn and rs is reused for each query. Each statement
		// is closed before the next query runs, so only one result set is open at a time.
		String sAttribute = "";
		Object p=null;
		ASResultSet rs=null;
		//从信用卡抽取授信额度合计
		sAttribute = "select nvl(SUM(CREDITLIMITAMOUNT),0) as credit_limit_amount from ICRLOANCARDINFO where REPORTNO = '"+refID+"' ";
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("creditlimitamount",rs.getString("credit_limit_amount"));
		}else{
			so.setAttribute("creditlimitamount","0");
		}
		if(rs != null)rs.getStatement().close();
		//从创建共享授信额度表中抽取金融机构数
		String queryReason = "";
		String sql = "";
		sAttribute = "select aa.finance_org_count"+
					 "  from CCF_pbc_ShareAndDebt_sum aa "+
					 "  where aa.share_and_debt_type='2' "+
					 "  and refid='"+refID+"'";
		// This query is not aggregated, so it takes finance_org_count from the first type-2 row
		// returned. With no such row, financeorgcount is "0".
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("financeorgcount",rs.getString("finance_org_count"));
		}else{
			so.setAttribute("financeorgcount","0");
		}
		if(rs != null)rs.getStatement().close();
		//从信用卡和贷款抽取已用授信额度
		sAttribute =  "select nvl(sum(ri1.used_credit_limit_amount),0) as used_credit_limit_amount "+
					  "  from ccf_pbc_credit_detail cd,ccf_pbc_bank_repay_info ri1 "+
					  "   where cd.refid=ri1.refid and cd.seq_no=ri1.ref_id and cd.credit_detail_type_cd='2' and cd.refid='"+refID+"' ";
		// Sums used credit over repayment rows whose ref_id points at a type-2 credit detail of
		// the same report, joined by refid and seq_no.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("usedcreditlimitamount",rs.getString("used_credit_limit_amount"));
		}else{
			so.setAttribute("usedcreditlimitamount","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从循环贷款抽取当前逾期金额汇总表
		sAttribute = "SELECT nvl(SUM(bco.CURR_OVERDUE_AMOUNT),0) AS CURRENTOVERDUESUM, MAX(bco.CURR_OVERDUE_AMOUNT) AS MAXINDEBTEDVALUE "+
					 "  FROM CCF_PBC_BANK_CURR_OVERDUE bco "+
					 "  WHERE bco.REFID='"+refID+"'  "+
					 "  AND bco.ref_id IN ( "+
					 "  SELECT cd.seq_no "+
					 "  FROM ccf_pbc_credit_detail cd "+
					 "  WHERE cd.refid = bco.REFID "+
					 "  AND cd.credit_detail_type_cd in('2','3') "+
					 ") ";
		// Covers type 2 and type 3 details: the total and the largest current overdue amount. SUM
		// is wrapped in nvl and MAX is not, so with no matching rows MAXCURRENTOVERDUESUM is "0"
		// and MAXINDEBTEDVALUE receives the column's null value.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("MAXCURRENTOVERDUESUM",rs.getString("CURRENTOVERDUESUM"));
			so.setAttribute("MAXINDEBTEDVALUE",rs.getString("MAXINDEBTEDVALUE"));
		}else{
			so.setAttribute("MAXCURRENTOVERDUESUM","0");
			so.setAttribute("MAXINDEBTEDVALUE","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从信用卡循环贷款抽取最高透支额
		sAttribute = "select max(bri.USED_CREDIT_LIMIT_AMOUNT) as ICRMAXOVERDUECOUNT  "+
					 "  from ccf_pbc_bank_Repay_Info bri "+
					 "  WHERE bri.refid='"+refID+"' "+
					 "  AND bri.ref_id IN ( "+
					 "  SELECT cd.seq_no "+
					 "  FROM ccf_pbc_credit_detail cd "+
					 "  WHERE cd.refid = bri.REFID "+
					 "  AND cd.credit_detail_type_cd = '2' "+
					 ") ";
		// Stores the largest used credit amount among type-2 details under ICRMAXOVERDUECOUNT.
		// Without nvl, this value is null when nothing matches.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ICRMAXOVERDUECOUNT",rs.getString("ICRMAXOVERDUECOUNT"));
		}else{
			so.setAttribute("ICRMAXOVERDUECOUNT","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从共享授信汇总表抽取未使用授信额度
		sAttribute = "SELECT nvl(sum(credit_limit),0) - nvl(SUM(used_credit_limit),0) AS ICRMAXLEFTAMOUNT "+
					 "  FROM ccf_pbc_ShareAndDebt_sum "+
					 "  WHERE REFID = '"+refID+"' "+
					 "  AND share_and_debt_type IN ('2', '3') ";
		// Unused shared credit is total credit_limit minus total used_credit_limit over types 2
		// and 3. Example: limits of 50000 and 30000 with 20000 used give 60000.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ICRMAXLEFTAMOUNT",rs.getString("ICRMAXLEFTAMOUNT"));
		}else{
			so.setAttribute("ICRMAXLEFTAMOUNT","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从信用卡抽取账户状态，未激活，未使用
		sAttribute = "select nvl(sum(case when state like '%呆帐%' or state like '%冻结%' or state like '%止付%' then '1' else '0' end),0) as ACCOUNTSTATE, "+
					 "  nvl(sum(case when state like '%未激活%' or state like '%未使用%' then '1' else '0' end),0) as ACCOUNTSTATEBYUSE "+
					 "  from ccf_pbc_Credit_Detail "+
					 "  where refid='"+refID+"' AND credit_detail_type_cd = '2' ";
		// Both columns count type-2 detail rows. The first counts states containing any of three
		// listed status words; the second counts states marked inactive or unused. The CASE
		// returns the characters '1' and '0', which the database converts before summing.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ACCOUNTSTATE",rs.getString("ACCOUNTSTATE"));
			so.setAttribute("ACCOUNTSTATEBYUSE",rs.getString("ACCOUNTSTATEBYUSE"));
		}else{
			so.setAttribute("ACCOUNTSTATE","0");
			so.setAttribute("ACCOUNTSTATEBYUSE","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从循环贷款抽取授信账户张数
		sAttribute = "select count(aci.account) as ICRCOUNT "+
					 "from ccf_pbc_bank_AwardCredit_Info aci "+
					 "where aci.refid='"+refID+"' "+
					 "AND aci.ref_id IN ( "+
					 "SELECT cd.seq_no "+
					 "FROM ccf_pbc_credit_detail cd "+
					 "WHERE cd.refid = aci.REFID "+
					 "AND cd.credit_detail_type_cd = '2' "+
					 ") ";
		// Counts award rows linked to type-2 details. count(aci.account) skips rows whose account
		// is null.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ICRCOUNT",rs.getString("ICRCOUNT"));
		}else{
			so.setAttribute("ICRCOUNT","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从循环贷款当前逾期表中抽取当前逾期金额和最高逾期期数
		sAttribute = "SELECT max(bco.CURR_OVERDUE_CYC) AS MAXCURRENTOVERDUECOUNT, max(bco.CURR_OVERDUE_AMOUNT) AS LOANSUMOVERDUECOUNT  "+
					 "  FROM CCF_PBC_BANK_CURR_OVERDUE bco  "+
					 "  WHERE REFID='"+refID+"' "+
					 "  AND bco.ref_id IN ( "+
					 "  SELECT cd.seq_no  "+
					 "  FROM ccf_pbc_credit_detail cd   "+
					 "  WHERE cd.refid = bco.REFID "+
					 "  AND cd.credit_detail_type_cd = '1' "+
					 ") ";
		// For type-1 details, reads the largest overdue cycle count and the largest current
		// overdue amount. Both MAX values are null when no rows match.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("MAXCURRENTOVERDUECOUNT",rs.getString("MAXCURRENTOVERDUECOUNT"));
			so.setAttribute("LOANSUMOVERDUECOUNT",rs.getString("LOANSUMOVERDUECOUNT"));
		}else{
			so.setAttribute("MAXCURRENTOVERDUECOUNT","0");
			so.setAttribute("LOANSUMOVERDUECOUNT","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从合同信息表摘取贷款笔数
		sAttribute = "  select count(1) as LOANCOUNT "+
					 "  from ccf_pbc_bank_Contract_Info bci "+
					 "  where bci.refid='"+refID+"' "+
					 "  AND bci.ref_id IN ( "+
					 "  SELECT cd.seq_no "+
					 "  FROM ccf_pbc_credit_detail cd "+
					 "  WHERE cd.refid = bci.REFID "+
					 "  AND cd.credit_detail_type_cd = '1' "+
					 ") ";
		// Counts contract rows whose ref_id points at a type-1 credit detail of the same report.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("LOANCOUNT",rs.getString("LOANCOUNT"));
		}else{
			so.setAttribute("LOANCOUNT","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从特殊交易信息抽取特殊交易类型
		sAttribute = "SELECT nvl(sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end),0) as BUSINESSTYPE,"+
					 "nvl(sum(case when trim(BUSINESSTYPE) like '%以资抵债%'  then 1 else 0 end),0) as YZDZ, "+
					 "nvl(sum(case when trim(BUSINESSTYPE) like '%呆帐%'  then 1 else 0 end),0) as DZ "+
					 "FROM CCF_ESPECIALBUSINESSINFO WHERE refid ='"+refID+"'";
		// Gives three counts over special-transaction rows whose trimmed BUSINESSTYPE contains
		// each listed label. A row whose text contains two labels counts toward both.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("BUSINESSTYPE",rs.getString("BUSINESSTYPE"));
			so.setAttribute("YZDZ",rs.getString("YZDZ"));
			so.setAttribute("DZ",rs.getString("DZ"));
		}else{
			so.setAttribute("BUSINESSTYPE","0");
			so.setAttribute("YZDZ","0");
			so.setAttribute("DZ","0");
		}	
		rs.getStatement().close();
		//从贷款当前逾期表中抽取当前逾期金额
		sAttribute = "SELECT max(bco.CURR_OVERDUE_AMOUNT) AS LOANSUMOVERDUECOUNT1 "+
					 "  FROM CCF_PBC_BANK_CURR_OVERDUE bco "+
					 "  WHERE REFID = '"+refID+"' "+
					 "  AND bco.ref_id IN (SELECT cd.seq_no "+
					 "  FROM ccf_pbc_credit_detail cd "+
					 "  WHERE cd.refid = bco.REFID "+
					 "  AND cd.credit_detail_type_cd ='1' "+
					 ")";
		// Repeats the type-1 largest-overdue query behind LOANSUMOVERDUECOUNT, but maps null to
		// "0" and stores the result under LOANSUMOVERDUECOUNT1.
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			if(rs.getString("LOANSUMOVERDUECOUNT1") == null){
				so.setAttribute("LOANSUMOVERDUECOUNT1","0");
			}else{
				so.setAttribute("LOANSUMOVERDUECOUNT1",rs.getString("LOANSUMOVERDUECOUNT1"));
			}
		}	
		if(rs != null)rs.getStatement().close();
		//从循环贷款当前逾期表中抽取逾期180天以上金额
		sAttribute = "SELECT max(bco.CURR_OVERDUE_AMOUNT) AS CURROVERDUEAMOUNT,max(bco.OVERDUE_OVER180_AMOUNT) AS OVERDUEOVER180AMOUNT"+
					 "  FROM CCF_PBC_BANK_CURR_OVERDUE bco WHERE REFID = '"+refID+"' "+
					 "  AND bco.ref_id IN ( "+
					 "  SELECT cd.seq_no "+
					 "  FROM ccf_pbc_credit_detail cd "+
					 "  WHERE cd.refid = bco.REFID "+
					 "  AND cd.credit_detail_type_cd in ('2', '3') "+ 
					" )";
		// For types 2 and 3, reads the largest current overdue amount and the largest amount
		// overdue over 180 days, each mapped to "0" when null. The aggregate returns one row, so
		// the else case is not needed.
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			if(rs.getString("OVERDUEOVER180AMOUNT") == null){
				so.setAttribute("OVERDUEOVER180AMOUNT","0");
			}else{
				so.setAttribute("OVERDUEOVER180AMOUNT",rs.getString("OVERDUEOVER180AMOUNT"));
			}
			if(rs.getString("CURROVERDUEAMOUNT") == null){
				so.setAttribute("CURROVERDUEAMOUNT","0");
			}else{
				so.setAttribute("CURROVERDUEAMOUNT",rs.getString("CURROVERDUEAMOUNT"));
			}
		}	
		if(rs != null)rs.getStatement().close();
		//从准贷记24个月表中摘取最近一期还款状态是否异常
		sAttribute = "select "+
					 " max(case when one not in ('N','*') then '1' else '0'end) as lastone "+
					 " from ccf_payingstateoflatest24mon p, CCF_PBC_CREDIT_DETAIL c  "+
					 "where objecttype = 'ccPaying'"+
					 "and p.refid = '"+refID+"' "+
					 "and p.snumber = c.seq_no "+
					 "and p.refid = c.refid "+
					 "and c.credit_detail_type_cd = '3' "; 
		// ONE becomes "1" when any type-3 detail's ccPaying record has its ONE column outside 'N'
		// and '*', and "0" otherwise. MAX ranks '1' above '0' as strings, and no matching rows
		// give null, which is stored as "0".
		rs = tx.getASResultSet(sAttribute);	
		if(rs.next()){
			if(rs.getString("lastone") == null){
				so.setAttribute("ONE","0");
			}else{
				so.setAttribute("ONE",rs.getString("lastone"));
			}
		}	
		if(rs != null)rs.getStatement().close();
		//从信用卡抽取账户状态	
		sAttribute = "select nvl(sum(case when state like '%呆帐%' or state like '%冻结%' or state like '%止付%' then '1' else '0' end),0) as ACCOUNTSTATE1  "+
					 "from ccf_pbc_Credit_Detail "+	 
					 "where refid='"+refID+"' AND credit_detail_type_cd in( '2','3' ) ";
		// Uses the same three status words as ACCOUNTSTATE, but counts type 2 and type 3 details
		// together.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ACCOUNTSTATE1",rs.getString("ACCOUNTSTATE1"));
		}else{
			so.setAttribute("ACCOUNTSTATE1","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从贷款抽取账户状态，呆帐，核销	
		sAttribute = "select nvl(sum(case when state like '%呆帐%' or state like '%核销%' then '1' else '0' end),0) as ACCOUNTSTATEBYUSE1  "+
					 "from ccf_pbc_Credit_Detail "+
					 "where refid='"+refID+"' AND credit_detail_type_cd = '1'" ;
		// Counts loan (type 1) details whose state contains either of two listed status words.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("ACCOUNTSTATEBYUSE1",rs.getString("ACCOUNTSTATEBYUSE1"));
		}else{
			so.setAttribute("ACCOUNTSTATEBYUSE1","0");
		}	
		if(rs != null)rs.getStatement().close();
		//从当前账户信息表中抽取五级分类
		sAttribute = "select  max(case when class5_state_cd = '2' then '1' when class5_state_cd in ('3', '4', '5') then '2' when class5_state_cd in('1','9') then '0' end) as WJFL,"+
					  " max(case when class5_state_cd in ('3', '4', '5') then '1' when class5_state_cd in('1','9','2') then '0' end) as WJFLA "+
					  " from ccf_pbc_bank_curraccount_info where refid = '"+refID+"' ";
		// WJFL maps the five-class codes to 0, 1 or 2 so that MAX returns the worst class: code 2
		// gives 1, codes 3 to 5 give 2, codes 1 and 9 give 0, and any other code gives null, which
		// MAX ignores. WJFLA is a 0/1 flag for codes 3 to 5. Example: codes 1, 2 and 4 give WJFL
		// "2" and WJFLA "1".
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			if(rs.getString("WJFL") == null){
				so.setAttribute("WJFL","0");
			}else{
				so.setAttribute("WJFL",rs.getString("WJFL"));
			}
			if(rs.getString("WJFLA") == null){
				so.setAttribute("WJFLA","0");
			}else{
				so.setAttribute("WJFLA",rs.getString("WJFLA"));
			}
		}	
		if(rs != null)rs.getStatement().close();
		//五级分类(担保)
		sAttribute = "select max(case when class5_state_cd in ('1|正常', '9|未知') then '0' when class5_state_cd = '2|关注' then '1' when class5_state_cd in ('3|次级', '4|可疑', '5|损失') then '2' end) as DBWJFL, "+
		             "max(case when class5_state_cd in ('1|正常', '9|未知','2|关注') then '0' when class5_state_cd in ('3|次级', '4|可疑', '5|损失') then '1' end) as DBWJFLA "+
		             "from ccf_pbc_guarantee where refid = '"+refID+"' ";
		// Applies the same mapping to guarantee rows, whose codes are stored as number|label
		// pairs. The literals must match those full strings, or the row maps to null.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			if(rs.getString("DBWJFL") == null){
				so.setAttribute("DBWJFL","0");
			}else{
				so.setAttribute("DBWJFL",rs.getString("DBWJFL"));
			}
			if(rs.getString("DBWJFLA") == null){
				so.setAttribute("DBWJFLA","0");
			}else{
				so.setAttribute("DBWJFLA",rs.getString("DBWJFLA"));
			}
		}	
		if(rs != null)rs.getStatement().close();
		//代偿余额
      double assurerRepayBalance=DataConvert.toDouble(tx.getString("select nvl(sum(balance),0) from ccf_pbc_assurer_Repay where refid = '"+refID+"'"));
      double fellbackBalance=DataConvert.toDouble(tx.getString("select nvl(sum(balance),0) from ccf_pbc_fellback_sum where refid = '"+refID+"'"));
      double assertDispostionBalance=DataConvert.toDouble(tx.getString("select nvl(sum(balance),0) from ccf_pbc_asset_Disposition where refid = '"+refID+"'"));
      double totalBalance=assurerRepayBalance+fellbackBalance+assertDispostionBalance;
		// BALANCE is a flag: "1" whenever the three balances add up to anything other than exactly
		// 0.
		if(totalBalance==0){
			so.setAttribute("BALANCE","0");
		  }else{
			  so.setAttribute("BALANCE","1");
		  }
      // BALANCEA reuses the variable but leaves out the fellback sum, and it stores the amount
      // itself rather than a flag, formatted by DataConvert.toString.
      totalBalance=assurerRepayBalance+assertDispostionBalance;
		if(totalBalance==0){
			so.setAttribute("BALANCEA","0");
		  }else{
			  so.setAttribute("BALANCEA",DataConvert.toString(Double.valueOf(totalBalance)));
		  }		
		// Counts repayment rows with used credit above 1000 whose linked detail state contains the
		// listed status word. No detail type filter is applied, so all types count.
		String DZANDLIMITSql="select count(1) "
			+"from ccf_pbc_bank_repay_info cri,ccf_pbc_Credit_Detail ccd "
			+"where cri.refid=ccd.refid and cri.ref_id = ccd.seq_no "
			+"and cri.used_credit_limit_amount>1000 and (ccd.state like '%呆帐%') "
			+"and cri.refid='"+refID+"'";
		so.setAttribute("DZANDLIMIT",DataConvert.toString(tx.getString(DZANDLIMITSql)));
      // CREDITOVERDUEASUM counts type 2 and type 3 detail rows that have a positive current
      // overdue amount; LOANOVERDUEASUM below counts the same for type 1.
      String CREDITOVERDUEASumSql="select count(1) from ccf_pbc_credit_detail cd,ccf_pbc_bank_curr_overdue bco "
			+"where cd.refid=bco.refid and cd.seq_no=bco.ref_id and cd.credit_detail_type_cd in('2','3') and bco.curr_overdue_amount>0 "
			+"and cd.refid='"+refID+"'";
		so.setAttribute("CREDITOVERDUEASUM",DataConvert.toString(tx.getString(CREDITOVERDUEASumSql)));
      String LOANOVERDUEASumSql="select count(1) from ccf_pbc_credit_detail cd,ccf_pbc_bank_curr_overdue bco "
			+"where cd.refid=bco.refid and cd.seq_no=bco.ref_id and cd.credit_detail_type_cd='1' and bco.curr_overdue_amount>0 "
			+"and cd.refid='"+refID+"'";
		so.setAttribute("LOANOVERDUEASUM",DataConvert.toString(tx.getString(LOANOVERDUEASumSql)));
		//从贷款信息表中抽取账户状态，呆帐
		sAttribute = "select nvl(sum(case when state like '%呆帐%' then '1' else '0' end),0) as LoanACCOUNTSTATUS from ccf_pbc_Credit_Detail where refid='"+refID+"' AND credit_detail_type_cd = '1'" ;
		// Counts type-1 details whose state contains one listed status word.
		rs = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs.next()){
			so.setAttribute("LoanACCOUNTSTATUS",rs.getString("LoanACCOUNTSTATUS"));
		}else{
			so.setAttribute("LoanACCOUNTSTATUS","0");
		}	
		if(rs != null)rs.getStatement().close();
		//贷款及信用卡是否存在逾期记录
	int LOANOA=DataConvert.toInt(tx.getString("select count(1) from ccf_pbc_credit_detail cpcd where cpcd.state = '2|逾期' and cpcd.credit_detail_type_cd in ('1') and cpcd.refid='"+refID+"'"));
	int LOANOB=DataConvert.toInt(tx.getString("select count(1) from ccf_pbc_bank_curr_overdue co,ccf_pbc_credit_detail cd "
														+"where cd.state = '2|逾期' "
														+"and cd.credit_detail_type_cd in ('2','3') "
														+"and co.ref_id = cd.seq_no "
														+"and co.curr_overdue_amount>1000 "
														+"and cd.refid='"+refID+"'"));
	// OVERDUEARECORD is "1" when either count is positive.
	if(LOANOA>0||LOANOB>0){
		so.setAttribute("OVERDUEARECORD","1");		
		}else{
			so.setAttribute("OVERDUEARECORD","0");		
		}
		//高风险业务
	String HIGHTRISKCHECK=tx.getString("select count(1) from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd "
															+"where bci.refid = cd.refid "
															+"and bci.ref_id = cd.seq_no "
															+"and bci.type_cd = '41' "
															+"and bci.guarantee_type_cd in ('3', '4', '7', '9') "
															+"and cd.credit_detail_type_cd = '1' "
															+"and cd.state in ('1|正常','2|逾期','4|呆帐') "
															+"and cd.refid = '"+refID+"'");	
	so.setAttribute("HIGHTRISKCHECK",DataConvert.toString(HIGHTRISKCHECK));
		//贷款及贷记卡逾期笔数
	String OVERDUEA=tx.getString("select count(1) from ccf_pbc_credit_detail cpcd where cpcd.state = '2|逾期' and cpcd.credit_detail_type_cd in ('1','2') and cpcd.refid='"+refID+"'");
	so.setAttribute("OVERDUEA",DataConvert.toString(OVERDUEA));
		//准贷记24个月表中统计结算日起24个月内还款状态为3至7的次数
	String[][] aa=tx.getStringMatrix("select "
		+"ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE,TEN,ELEVEN,TWELVE,THIRTEEN,FOURTEEN,FIFTEEN,SIXTEEN,SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,TWENTY_THREE,TWENTY_FOUR,"
		+"to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE "
		+"from ccf_pbc_credit_detail cd,ccf_payingstateoflatest24mon cp where cd.credit_detail_type_cd = '3'"
		+"and cd.state = '2|逾期' "
		+"and cp.snumber = cd.seq_no "
		+"and cp.refid = cd.refid "			
		+"and cd.refid ='"+refID+"'");
	int LOANCOUNTB=0;
	for(int i=0;i<aa.length;i++){
		
		// Only rows whose settlement date has the full ten-character yyyy/mm/dd form are examined;
		// other rows add nothing to the count.
		if(aa[i][24]!=null&&!"".equals(aa[i][24])&&aa[i][24].length()==10){
			// The upper status index is 24 minus DateTools.getMonths between the settlement date
			// and the system business date. If that call returns 3, the bound is 21, so indexes 0
			// to 21 are checked.
			int settlementdate=24-DateTools.getMonths(aa[i][24],SystemConfig.getBusinessDate(tx.conn));
			for(int j=0;j<aa[i].length-1;j++){
				// A status counts when it is one of 3 to 7. Each of "3" to "7" is found at a
				// position above 0 in ",3,4,5,6,7". "N", "*" and "1" give -1 and an empty string
				// gives 0, so none of those count.
				if(j<=settlementdate&&",3,4,5,6,7".indexOf(aa[i][j])>0){
					LOANCOUNTB++;
				}
			}

		}
	}
	// OVERDUEB is the number of matching months summed over all rows, or "0" when none match.
	if (LOANCOUNTB>0){
		so.setAttribute("OVERDUEB", Integer.toString(LOANCOUNTB));
	}else{
		so.setAttribute("OVERDUEB", "0");
	}
		//欠税信息
		sAttribute = "select max(tax_arrea_amount) as OWETAX from ccf_pbc_tax_arrear where refid = '"+refID+"'";
		// OWETAX is the largest tax arrears amount for the report, stored as "0" when there are no
		// rows.
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			if(rs.getString("OWETAX") == null){
				so.setAttribute("OWETAX","0");
			}else{
				so.setAttribute("OWETAX",rs.getString("OWETAX"));
			}
		}
		if(rs != null)rs.getStatement().close();
		//民商事判决信息
		sAttribute = "select count(*) as MSPJ from ccf_pbc_civil_judgement where refid = '"+refID+"'";
		// Counts civil judgement records; the two queries below count enforcement and
		// administrative penalty records the same way.
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			so.setAttribute("MSPJ",rs.getString("MSPJ"));
		}else{
			so.setAttribute("MSPJ","0");
		}
		if(rs != null)rs.getStatement().close();
		//强制执行信息
		sAttribute = "select count(*) as QZZX from ccf_pbc_force_execution where refid = '"+refID+"'";
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			so.setAttribute("QZZX",rs.getString("QZZX"));
		}else{
			so.setAttribute("QZZX","0");
		}
		if(rs != null)rs.getStatement().close();
		//行政处罚信息
		sAttribute = "select count(*) as XZCF from ccf_pbc_admin_punishment where refid = '"+refID+"'";
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			so.setAttribute("XZCF",rs.getString("XZCF"));
		}else{
			so.setAttribute("XZCF","0");
		}
		if(rs != null)rs.getStatement().close();
		//共享授信
		sAttribute = "select * from ccf_pbc_ShareAndDebt_sum where share_and_debt_type is not null and refid = '"+refID+"'";
		// Takes SHARE_AND_DEBT_TYPE from whichever row the database returns first, since the query
		// has no ordering.
		rs = tx.getASResultSet(sAttribute);
		if(rs.next()){
			so.setAttribute("SHAREANDDEBTTYPE",rs.getString("SHARE_AND_DEBT_TYPE"));
		}else{
			so.setAttribute("SHAREANDDEBTTYPE","0");
		}
		if(rs != null)rs.getStatement().close();
		//信贷记录：有贷款取贷款笔数，否则取已激活/已使用的贷记和准贷记卡张数
		String LOANCOUNT1=tx.getString("select count(*) from ccf_pbc_credit_detail where credit_detail_type_cd = '1' and refid = '"+refID+"'");		
		// When loans exist, CREDITRECORD is the loan count. Otherwise it is the count of type 2
		// and 3 cards, unless every card is inactive or unused, in which case it is "0". Example:
		// 3 cards with 3 inactive give "0", 3 cards with 1 inactive give "3", and no cards at all
		// give "0".
		if(DataConvert.toInt(LOANCOUNT1)>0){
			so.setAttribute("CREDITRECORD",String.valueOf(LOANCOUNT1));
		}else{
			int LOANCOUNT11=DataConvert.toInt(tx.getString("select count(*) from ccf_pbc_credit_detail where credit_detail_type_cd in('2','3') and refid = '"+refID+"'and (state like '%未激活%' or state like '%未使用%')"));	
			int LOANCOUNT12=DataConvert.toInt(tx.getString("select count(*) from ccf_pbc_credit_detail where credit_detail_type_cd in('2','3') and refid = '"+refID+"'"));
			if(LOANCOUNT11==LOANCOUNT12){
				so.setAttribute("CREDITRECORD","0");
			}else{
				so.setAttribute("CREDITRECORD",String.valueOf(LOANCOUNT12));
			}	
		}
		
		// Stores the raw counts behind CREDITRECORD: all type 1 to 3 details and the inactive or
		// unused cards.
		String CREDITRECORDA=tx.getString("select count(*) from ccf_pbc_credit_detail where credit_detail_type_cd in('1','2','3') and refid = '"+refID+"'");
		//未激活和未使用的贷记和准贷记卡记录数
		String CREDITRECORDB=tx.getString("select count(*) from ccf_pbc_credit_detail where credit_detail_type_cd in('2','3') and refid = '"+refID+"'and (state like '%未激活%' or state like '%未使用%')");
		so.setAttribute("CREDITRECORDA",CREDITRECORDA);		
		so.setAttribute("CREDITRECORDB",CREDITRECORDB);		
			
		
		String ICR24Count="";
		// Runs Loan24Status for card payment records (PayingType ccPaying) and casts its result to
		// String. Each attribute below comes from StringFunction.getProfileString applied to that
		// string with a fixed key.
		Bizlet loan24Status = (Bizlet)new Loan24Status();
		loan24Status.setAttribute("RefID",refID);
		loan24Status.setAttribute("PayingType","ccPaying");
		ICR24Count = (String)loan24Status.run(tx);
		so.setAttribute("ICR24COUNT4",StringFunction.getProfileString(ICR24Count,"iLoan4"));
		so.setAttribute("ICR24COUNT3",StringFunction.getProfileString(ICR24Count,"iLoan3"));
		so.setAttribute("ICR24COUNT2",StringFunction.getProfileString(ICR24Count,"iLoan2"));
		so.setAttribute("ICR24COUNT1",StringFunction.getProfileString(ICR24Count,"iLoan1"));		
		so.setAttribute("ICR12COUNT4",StringFunction.getProfileString(ICR24Count,"ICR12LOAN4"));
		so.setAttribute("ICR12COUNT3",StringFunction.getProfileString(ICR24Count,"ICR12LOAN3"));
		so.setAttribute("ICR12COUNT2",StringFunction.getProfileString(ICR24Count,"ICR12LOAN2"));
		so.setAttribute("ICR12COUNT1",StringFunction.getProfileString(ICR24Count,"ICR12LOAN1"));		
		so.setAttribute("ICR6COUNT1",StringFunction.getProfileString(ICR24Count,"ICR6LOAN1"));		

		//贷记\准贷记24个月的记录 进行循环
		for(int i=0;i<7;i++){			
			// The loop index 0 to 6 produces suffixes 2 to 8, so keys iLoan3Count2 to iLoan3Count8
			// fill SINGLEICR3COUNT2 to SINGLEICR3COUNT8, and the same holds for the 6, 12 and 24
			// month sets.
			so.setAttribute("SINGLEICR3COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan3Count"+(i+2)));
			so.setAttribute("SINGLEICR6COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan6Count"+(i+2)));
			so.setAttribute("SINGLEICR12COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan12Count"+(i+2)));			
			so.setAttribute("SINGLEICR24COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan24Count"+(i+2)));
		}
		//贷记\准贷记24个月的信息概要  进行循环
		for(int i=0;i<6;i++){			
			// This loop runs six times, giving suffixes 2 to 7 for the XB keys.
			so.setAttribute("SINGLEICRXB3COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb3Count"+(i+2)));
			so.setAttribute("SINGLEICRXB6COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb6Count"+(i+2)));
			so.setAttribute("SINGLEICRXB12COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb12Count"+(i+2)));			
			so.setAttribute("SINGLEICRXB24COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb24Count"+(i+2)));
		}	
		
		
		so.setAttribute("SingleICR12Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR12Count1Only"));		
		so.setAttribute("SingleICR24Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR24Count1Only"));	
		so.setAttribute("SingleICR6Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR6Count1Only"));	
		
		//*****************贷款24个月还款状态 begin*****************
		String LOAN24Count="";
		// A second Loan24Status run uses PayingType loanPaying, and its string is read the same
		// way for loan indicators.
		Bizlet loan24Status2 = (Bizlet)new Loan24Status();
		loan24Status2.setAttribute("RefID",refID);
		loan24Status2.setAttribute("PayingType","loanPaying");
		LOAN24Count = (String)loan24Status2.run(tx);
		
		so.setAttribute("LOAN24COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan4"));
		so.setAttribute("LOAN24COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan3"));
		so.setAttribute("LOAN24COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan2"));
		so.setAttribute("LOAN24COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan1"));
		so.setAttribute("LOAN6COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan6"));		
		so.setAttribute("SingleLoan12Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan12Count1Only"));		
		so.setAttribute("SingleLoan24Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan24Count1Only"));	
		so.setAttribute("SingleLoan6Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan6Count1Only"));	
		// Loan keys map by position: iLoan7 to iLoan12 fill the 24-month counts 2 to 7, iLoan13 to
		// 18 the 12-month counts, iLoan19 to 24 the 6-month counts, and iLoan25 to 30 the 3-month
		// counts. iLoan33, iLoan32 and iLoan31 fill COUNT1 of the 24, 12 and 3 month sets.
		so.setAttribute("SINGLELOAN24COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan7"));
		so.setAttribute("SINGLELOAN24COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan8"));
		so.setAttribute("SINGLELOAN24COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan9"));
		so.setAttribute("SINGLELOAN24COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan10"));
		so.setAttribute("SINGLELOAN24COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan11"));
		so.setAttribute("SINGLELOAN24COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan12"));
		so.setAttribute("SINGLELOAN24COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan33"));
		so.setAttribute("SINGLELOAN12COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan13"));
		so.setAttribute("SINGLELOAN12COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan14"));
		so.setAttribute("SINGLELOAN12COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan15"));
		so.setAttribute("SINGLELOAN12COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan16"));
		so.setAttribute("SINGLELOAN12COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan17"));
		so.setAttribute("SINGLELOAN12COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan18"));
		so.setAttribute("SINGLELOAN12COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan32"));
		so.setAttribute("SINGLELOAN6COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan19"));
		so.setAttribute("SINGLELOAN6COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan20"));
		so.setAttribute("SINGLELOAN6COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan21"));
		so.setAttribute("SINGLELOAN6COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan22"));
		so.setAttribute("SINGLELOAN6COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan23"));
		so.setAttribute("SINGLELOAN6COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan24"));
		so.setAttribute("SINGLELOAN3COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan25"));
		so.setAttribute("SINGLELOAN3COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan26"));
		so.setAttribute("SINGLELOAN3COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan27"));
		so.setAttribute("SINGLELOAN3COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan28"));
		so.setAttribute("SINGLELOAN3COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan29"));
		so.setAttribute("SINGLELOAN3COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan30"));
		so.setAttribute("SINGLELOAN3COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan31"));
		//*****************贷款24个月还款状态  end*****************
		so.setAttribute("LOANDZCOUNT",StringFunction.getProfileString(LOAN24Count,"LoanDZCount"));
		//近两个月贷款及信用卡审批的不同查询机构数，排除指定机构
		queryReason ="select count(queryperson) as paloanquery from (select distinct queryperson from CCF_QUERYRECORD where to_char(add_months(sysdate, -2), 'yyyy.mm.dd') <= QueryDate and QueryPerson not like '%前海大数金融%' and QueryPerson not like '%深圳发展银行%' and QueryReason in ('信用卡审批', '贷款审批') and refid = ?)";
		// Binds refID through a PreparedStatement and counts distinct query persons, within two
		// months, whose reason is card or loan approval, excluding two listed query persons.
		// QueryDate is compared as text with a yyyy.mm.dd string, which orders correctly only when
		// QueryDate uses that same fixed-width format.
		PreparedStatement pre = tx.conn.prepareStatement(queryReason);
		pre.setString(1, refID);
		ResultSet res = pre.executeQuery();
		if(res.next()){
			String str = res.getString("paloanquery");
			so.setAttribute("PALOANQUERY", DataConvert.toString(str));
		}
		// The result set and statement are closed here because pre and res are reassigned for the
		// next query.
		res.close();
		pre.close();
		//近两个月贷款及信用卡审批查询次数
			sql = "select count(*) as count from CCF_QUERYRECORD where to_date(to_char(add_months(sysdate, -2), 'yyyy.mm.dd'),'yyyy.mm.dd') <= to_date(QueryDate,'yyyy.mm.dd') and QueryPerson not like '%前海大数金融%' and QueryReason in ('信用卡审批', '贷款审批') and refid = ?";
			// PALOANQUERY1 counts every matching record rather than distinct persons, excludes
			// only one listed query person, and compares dates after converting both sides.
			int count = 0;
			pre = tx.conn.prepareStatement(sql);
			pre.setString(1, refID);
			res = pre.executeQuery();
			if(res.next()){
				String str = res.getString("count");
				count = DataConvert.toInt(str);
			}
			res.close();
			pre.close();
			so.setAttribute("PALOANQUERY1", Integer.toString(count));

		// PALOANQUERY2 counts distinct query persons for the same reasons and period, without any
		// exclusion.
		queryReason ="select count(queryperson) as paloanquery from (select distinct queryperson from CCF_QUERYRECORD where to_date(to_char(add_months(sysdate, -2), 'yyyy.mm.dd'),'yyyy.mm.dd') <= to_date(QueryDate,'yyyy.mm.dd')  and QueryReason in ('信用卡审批', '贷款审批') and refid = ?)";
		pre = tx.conn.prepareStatement(queryReason);
		pre.setString(1, refID);
		res = pre.executeQuery();
		if(res.next()){
			String str = res.getString("paloanquery");
			so.setAttribute("PALOANQUERY2", DataConvert.toString(str));
		}
		
		res.close();
		pre.close();
		//查询账龄2年以上
		if(tx.getDouble("select  nvl(months_between(to_date(to_char(sysdate,'yyyy.MM'),'YYYY.MM'),to_date(min(settlementdate),'YYYY.MM')),0)/12  from ccf_payingstateoflatest24mon  where objecttype='ccPaying'  and refid = '"+refID+"'")>2){
			so.setAttribute("ACCOUNTYEAR","1");
		}else{
			so.setAttribute("ACCOUNTYEAR","0");
		}
		//存在类型41的合同且客户类型不为060时标记为true
		double sql41In1Out = tx.getDouble("select count(1) from ccf_pbc_bank_Contract_Info where refid='"+refID+"' and type_cd like '%41%'");
		String isNewCustomer = "false";
		if(sql41In1Out > 0&&!"060".equals(tx.getString("select ii.newcustomertype from ind_info ii where ii.certtype='"+certType+"' and ii.certid='"+certID+"'"))){
			isNewCustomer = "true";
		}
		so.setAttribute("NEWCUSTOMERTYPE", isNewCustomer);
		//合同类型为11、12、13的贷款笔数
		so.setAttribute("FDCOUNT", tx.getString("select count(1) from ccf_pbc_bank_Contract_Info where refid='"+refID+"' and (type_cd like '%11%' or type_cd like '%12%' or type_cd like '%13%')"));
		//是否存在未结清的此类贷款
		so.setAttribute("WJQFD", tx.getString("select count(1) as Count from ccf_pbc_bank_contract_info bci,ccf_pbc_credit_detail cd where bci.refid = cd.refid and bci.ref_id = cd.seq_no and ((cd.state in ('1|正常', '2|逾期') and bci.type_cd in ('11', '12', '13'))) and cd.refid='"+refID+"'"));
		//逾期账户数
		so.setAttribute("OVERDUECOUNT", tx.getString("select count(1) from ccf_pbc_credit_detail where refid='"+refID+"' and state like '%逾期%' "));
		//除未激活外的账户数
		so.setAttribute("CREDITCOUNT", tx.getString("select count(1) from ccf_pbc_credit_detail where refid='"+refID+"' and state not like '%未激活%'"));
		//取最新的CCFPY报告编号
		String CCFPYMaxRefID = tx.getString("select max(to_number(refid)) from CCFPY_CCFREPORT WHERE queryedidtype = '"+certType+"' and Queryedid ='"+ certID+"'");
		// The latest CCFPY report is chosen by the numeric maximum of refid, so "10" ranks above
		// "9". The overdue sum here has no nvl, so it is null when no rows exist.
		so.setAttribute("CCFPYMAXBALANCE", DataConvert.toString(tx.getString("select SUM(CCFPY_LOANDETAILINFO.CURRENTOVERDUESUM) from CCFPY_LOANDETAILINFO WHERE REFID = '"+CCFPYMaxRefID+"'")));
		// Counts other-unit query records within two months by comparing QueryDate text against a
		// yyyy/mm/dd string.
		so.setAttribute("CCFPYQUERYRECORD", DataConvert.toString(tx.getString("select COUNT(1) from CCFPY_QUERYRECORD WHERE REFID = '"+CCFPYMaxRefID+"' AND QueryDate >= to_char(add_months(sysdate, -2),'yyyy/mm/dd') and QUERYPERSON like '%非本单位查询记录%'")));
		//近两个月非本单位的贷款及信用卡审批查询次数
		String CCFPYQUERYRECORDLaon=DataConvert.toString(tx.getString("select COUNT(1) from CCFPY_QUERYRECORD WHERE REFID = '"+CCFPYMaxRefID+"' AND to_date(QueryDate,'yyyy/mm/dd')>= to_date(to_char(add_months(sysdate, -2),'yyyy/mm/dd'),'yyyy/mm/dd') and QUERYPERSON like '%非本单位查询记录%' and (QUERYREASON like '%贷款审批%' or QUERYREASON like '%信用卡审批%')"));
		so.setAttribute("CCFPYQUERYRECORD1",CCFPYQUERYRECORDLaon);
		// loanCredit counts distinct approval reasons among own-unit queries, giving one per
		// distinct reason text rather than one per query.
		int loanCredit =DataConvert.toInt(tx.getString("select COUNT(distinct queryreason) from CCFPY_QUERYRECORD WHERE REFID = '"+CCFPYMaxRefID+"' AND to_date(QueryDate,'yyyy/mm/dd')>= to_date(to_char(add_months(sysdate, -2),'yyyy/mm/dd'),'yyyy/mm/dd') and QUERYPERSON = '本单位查询记录' and (QUERYREASON like '%贷款审批%' or QUERYREASON like '%信用卡审批%')"));
		// Adds loanCredit to the other-unit approval count. Example: 3 other-unit queries plus
		// own-unit loan and card reasons give 5.
		so.setAttribute("CCFPYQUERYRECORD2", Integer.toString(loanCredit+DataConvert.toInt(CCFPYQUERYRECORDLaon)));
	}
	/**
	 * <p>初始化征信报告要素</p>
	 * 
	 * @param tx 数据库事务
	 * @param customerID 客户代码
	 * @param so 内存对象
	 * @throws Exception 
	 */
	public static void initializeCreditReport(Transaction tx,String customerID,IScriptObject so) throws Exception {
		//判断是否存在征信报告
		String refID = getRefID(tx,customerID);	
		// REPORTEXIST is "0" when getRefID returns null or only blanks, and "1" otherwise.
		if(refID==null||"".equals(refID.trim())){
			so.setAttribute("REPORTEXIST","0");
		}else{	
			so.setAttribute("REPORTEXIST","1");
		}
		// Runs in both cases, and the report number is looked up again through getRefID inside
		// this call.
		initializeCreditReportByNew(tx,customerID,so);
	}
	/**
	 * <p>求ID编号</p>
	 * @param tx 数据库事务
	 * @param customerID 客户代码
	 * @return 人行征信报告编号
	 * @throws Exception 
	 */
	public static String getRefID(Transaction tx,String customerID) throws Exception {
		//定义变量
		String sSql = "";
		String certType = "";
		String certID  = "";
		String refID = "";
		Object p=null;
		ASResultSet rs=null;
		//查询客户类型与证件类型
		sSql = "select getItemName('CertType',CertType) as CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+customerID+"'";
		// The raw CertType is passed through the database function getItemName, so reports are
		// matched on the translated type rather than the stored code.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			certType = rs.getString("CertType");
			certID = rs.getString("CERTID");
		}
		rs.getStatement().close();
		//查询refID
		refID = DataConvert.toString(tx.getString("select ReportNo from (select ReportNo from REPORTBASEINFO where CertNo = '"+certID+"' and CertType = '"+certType+"' order by REPORTCREATETIME desc) where ROWNUM = 1"));
		// The inner query sorts the customer's reports newest first by REPORTCREATETIME, and
		// ROWNUM = 1 outside it keeps only the newest. ROWNUM must be applied after the ordering
		// for that to hold.
		return refID;
	}
	/**
	 * <p>按旧版征信表结构初始化征信报告要素</p>
	 * 
	 * @param tx 数据库事务
	 * @param customerID 客户代码
	 * @param so 内存对象
	 * @throws Exception 
	 */
	public static void initializeCreditReportByOld(Transaction tx,String customerID,IScriptObject so) throws Exception {
		//定义变量
		String sSql = "";
		String certType = "";
		String certID  = "";
		String refID = "";
		Object p=null;
		ASResultSet rs=null;
		//查询客户类型与证件类型
		sSql = "select CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+customerID+"'";
		// Reads the same customer certificate fields as initializeCreditReportByNew; they are used
		// later only for the ind_info and CCFPY lookups.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			certType = rs.getString("CertType");
			certID = rs.getString("CERTID");
		}
		rs.getStatement().close();
		String sAttribute = "";
		//查询refID
		refID = getRefID(tx,customerID);
		//从信用卡抽取授信额度合计
		sAttribute = "select nvl(sum(ri.credit_limit_amount),0) as credit_limit_amount "+
					 "  from ccf_pbc_credit_detail cd,ccf_pbc_bank_awardcredit_info ri "+
					 "   where cd.refid=ri.refid and cd.seq_no=ri.ref_id and cd.credit_detail_type_cd='2' and cd.refid='"+refID+"' ";
		// Sums credit limits from award rows joined to type-2 details; rs2 is reused and closed
		// after each query.
		ASResultSet rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("creditlimitamount",rs2.getString("credit_limit_amount"));
		}else{
			so.setAttribute("creditlimitamount","0");
		}
		if(rs2 != null)rs2.getStatement().close();
		//从创建共享授信额度表中抽取金融机构数
		sAttribute = "select aa.finance_org_count"+
					 "  from CCF_pbc_ShareAndDebt_sum aa "+
					 "  where aa.share_and_debt_type='2' "+
					 "  and refid='"+refID+"'";
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("financeorgcount",rs2.getString("finance_org_count"));
		}else{
			so.setAttribute("financeorgcount","0");
		}
		if(rs2 != null)rs2.getStatement().close();
		//从信用卡和贷款抽取已用授信额度
		sAttribute =  "select nvl(sum(ri1.used_credit_limit_amount),0) as used_credit_limit_amount "+
					  " from ccf_pbc_credit_detail cd,ccf_pbc_bank_repay_info ri1 "+
					  " where cd.refid=ri1.refid and cd.seq_no=ri1.ref_id and cd.credit_detail_type_cd='2' and cd.refid='"+refID+"' ";
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("usedcreditlimitamount",rs2.getString("used_credit_limit_amount"));
		}else{
			so.setAttribute("usedcreditlimitamount","0");
		}	
		if(rs2 != null)rs2.getStatement().close();	
		//-------------------------------------------------------
		//从信用卡信息明细表中抽取信用卡账户信息
		sAttribute =  "select count(1) as ICRCOUNT,max(to_number(replace(USEDCREDITVALUE,',',''))) as ICRMAXOVERDUECOUNT,max(TIMESOFNOTPAYINGIN12) as TIMESOFNOTPAYINGIN12,max(CURRENTOVERDUESUM) as CURRENTOVERDUESUM ,max(to_number(replace(MAXINDEBTEDVALUE,',',''))) as MAXINDEBTEDVALUE ,sum(case when trim(ACCOUNTSTATE) like '呆帐%' or ACCOUNTSTATE like '冻结%' or ACCOUNTSTATE like '止付%' then '1' else '0' end) as ACCOUNTSTATE ,sum(case when ACCOUNTSTATE like '%未激活%' or ACCOUNTSTATE like '%未使用%' then '1' else '0' end) as ACCOUNTSTATEBYUSE "+
					  " from CCF_CREDITCARDDETAILINFO where  refid ='"+refID+"'";
		// A single pass over card detail rows gives the count and several maxima. Amounts are
		// stored as text with thousands separators, so commas are removed before to_number.
		// ICRMAXOVERDUECOUNT here is the largest used credit value.
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("MAXTIMESOFNOTPAYINGIN12",rs2.getString("TIMESOFNOTPAYINGIN12"));
			so.setAttribute("MAXCURRENTOVERDUESUM",rs2.getString("CURRENTOVERDUESUM"));
			so.setAttribute("ICRMAXOVERDUECOUNT",rs2.getString("ICRMAXOVERDUECOUNT"));
			so.setAttribute("MAXINDEBTEDVALUE",rs2.getString("MAXINDEBTEDVALUE"));
			so.setAttribute("ACCOUNTSTATE",rs2.getString("ACCOUNTSTATE"));
			so.setAttribute("ICRCOUNT",rs2.getString("ICRCOUNT"));
			so.setAttribute("ACCOUNTSTATEBYUSE",rs2.getString("ACCOUNTSTATEBYUSE"));
		}else{
			so.setAttribute("ICRMAXOVERDUECOUNT","0");
			so.setAttribute("MAXTIMESOFNOTPAYINGIN12","0");
			so.setAttribute("MAXCURRENTOVERDUESUM","0");
			so.setAttribute("MAXINDEBTEDVALUE","0");
			so.setAttribute("ACCOUNTSTATE","0");
			so.setAttribute("ICRCOUNT","0");
			so.setAttribute("ACCOUNTSTATEBYUSE","0");
		}
		rs2.getStatement().close();
		//-------------------------------------------------------		
		//从授信情况汇总表中抽取未使用授信额度
		sAttribute =  " SELECT ((to_number(nvl(replace(CREDIT_CREDITVALUE,',',''),0))+to_number(nvl(replace(SUB_CREDITVALUE,',',''),0)))- (to_number(nvl(replace(CREDIT_USEDCREDITVALUE,',',''),0))+to_number(nvl(replace(SUB_USEDCREDITVALUE,',',''),0)))) as ICRMAXLEFTAMOUNT "+
					  " FROM CCF_CCFREPORT  "+
					  " WHERE refid = '"+refID+"' ";
		// The unused amount comes from the report header: credit plus sub credit, minus used plus
		// sub used, with commas stripped and nulls taken as 0. Example: 50,000 + 10,000 − (20,000
		// + 5,000) = 35000. No header row gives "0".
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值		
		if(rs2.next()){
			so.setAttribute("ICRMAXLEFTAMOUNT",rs2.getString("ICRMAXLEFTAMOUNT"));
		}else{
			so.setAttribute("ICRMAXLEFTAMOUNT","0");
		}	
		if(rs2 != null)rs2.getStatement().close();	
		//-------------------------------------------------------
		//从贷款信息明细表中抽取贷款汇总信息
		sAttribute = " select count(1) as LOANCOUNT,max(TOTALOVERDUECOUNT) as TOTALOVERDUECOUNT ,max(MAXOVERDUECOUNT) as MAXOVERDUECOUNT,max(CURRENTOVERDUECOUNT) as MAXCURRENTOVERDUECOUNT,max(currentoverduesum) as LOANSUMOVERDUECOUNT  "+
					 " from CCF_LOANDETAILINFO where  refid ='"+refID+"'";
		// Loan detail rows give the loan count and the largest total, maximum and current overdue
		// values.
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("TOTALOVERDUECOUNT",rs2.getString("TOTALOVERDUECOUNT"));
			so.setAttribute("MAXOVERDUECOUNT",rs2.getString("MAXOVERDUECOUNT"));
			so.setAttribute("MAXCURRENTOVERDUECOUNT",rs2.getString("MAXCURRENTOVERDUECOUNT"));
			so.setAttribute("LOANSUMOVERDUECOUNT",rs2.getString("LOANSUMOVERDUECOUNT"));
			so.setAttribute("LOANCOUNT",rs2.getString("LOANCOUNT"));
		}else{
			so.setAttribute("TOTALOVERDUECOUNT","0");
			so.setAttribute("MAXOVERDUECOUNT","0");
			so.setAttribute("MAXCURRENTOVERDUECOUNT","0");
			so.setAttribute("LOANSUMOVERDUECOUNT",0);
			so.setAttribute("LOANCOUNT","0");
		}
		rs2.getStatement().close();	
		//从特殊交易信息抽取特殊交易类型
		sAttribute = "SELECT "
				+"nvl(sum(case when trim(BUSINESSTYPE) like '%担保人代还%'  then 1 else 0 end),0) as BUSINESSTYPE,"
				+"sum(case when trim(BUSINESSTYPE) like '%以资抵债%'  then 1 else 0 end) as YZDZ, "
				+"sum(case when trim(BUSINESSTYPE) like '%呆帐%'  then 1 else 0 end) as DZ "
				+" FROM CCF_ESPECIALBUSINESSINFO WHERE refid ='"+refID+"'";
		// Only BUSINESSTYPE is wrapped in nvl, so YZDZ and DZ are null when the report has no
		// special-transaction rows.
		rs2 = tx.getASResultSet(sAttribute);
		//根据引用id进行赋值
		if(rs2.next()){
			so.setAttribute("BUSINESSTYPE",rs2.getString("BUSINESSTYPE"));
			so.setAttribute("YZDZ",rs2.getString("YZDZ"));
			so.setAttribute("DZ",rs2.getString("DZ"));
		}else{
			so.setAttribute("BUSINESSTYPE","0");
			so.setAttribute("YZDZ","0");
			so.setAttribute("DZ","0");
		}	
		rs2.getStatement().close();
		String ICR24Count="";
		//从准贷记及贷记24月表中抽取信用卡信息概要
		Bizlet loan24Status = (Bizlet)new Loan24Status();
		loan24Status.setAttribute("RefID",refID);
		loan24Status.setAttribute("PayingType","ccPaying");
		ICR24Count = (String)loan24Status.run(tx);
		so.setAttribute("ICR24COUNT4",StringFunction.getProfileString(ICR24Count,"iLoan4"));
		so.setAttribute("ICR24COUNT3",StringFunction.getProfileString(ICR24Count,"iLoan3"));
		so.setAttribute("ICR24COUNT2",StringFunction.getProfileString(ICR24Count,"iLoan2"));
		so.setAttribute("ICR24COUNT1",StringFunction.getProfileString(ICR24Count,"iLoan1"));		
		so.setAttribute("ICR12COUNT4",StringFunction.getProfileString(ICR24Count,"ICR12LOAN4"));
		so.setAttribute("ICR12COUNT3",StringFunction.getProfileString(ICR24Count,"ICR12LOAN3"));
		so.setAttribute("ICR12COUNT2",StringFunction.getProfileString(ICR24Count,"ICR12LOAN2"));
		so.setAttribute("ICR12COUNT1",StringFunction.getProfileString(ICR24Count,"ICR12LOAN1"));		
		so.setAttribute("ICR6COUNT1",StringFunction.getProfileString(ICR24Count,"ICR6LOAN1"));		
		for(int i=0;i<7;i++){			
			so.setAttribute("SINGLEICR3COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan3Count"+(i+2)));
			so.setAttribute("SINGLEICR6COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan6Count"+(i+2)));
			so.setAttribute("SINGLEICR12COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan12Count"+(i+2)));			
			so.setAttribute("SINGLEICR24COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoan24Count"+(i+2)));
		}
		for(int i=0;i<6;i++){			
			so.setAttribute("SINGLEICRXB3COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb3Count"+(i+2)));
			so.setAttribute("SINGLEICRXB6COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb6Count"+(i+2)));
			so.setAttribute("SINGLEICRXB12COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb12Count"+(i+2)));			
			so.setAttribute("SINGLEICRXB24COUNT"+(i+2),StringFunction.getProfileString(ICR24Count,"iLoanXb24Count"+(i+2)));
		}
		
		
		so.setAttribute("SingleICR12Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR12Count1Only"));		
		so.setAttribute("SingleICR24Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR24Count1Only"));	
		so.setAttribute("SingleICR6Count1Only",StringFunction.getProfileString(ICR24Count,"SingleICR6Count1Only"));
		String LOAN24Count="";
		//从24月表中抽取贷款信息概要
		Bizlet loan24Status2 = (Bizlet)new Loan24Status();
		loan24Status2.setAttribute("RefID",refID);
		loan24Status2.setAttribute("PayingType","loanPaying");
		LOAN24Count = (String)loan24Status2.run(tx);
		
		so.setAttribute("LOAN24COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan4"));
		so.setAttribute("LOAN24COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan3"));
		so.setAttribute("LOAN24COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan2"));
		so.setAttribute("LOAN24COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan1"));
		so.setAttribute("LOAN6COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan6"));		
		so.setAttribute("SingleLoan12Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan12Count1Only"));		
		so.setAttribute("SingleLoan24Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan24Count1Only"));	
		so.setAttribute("SingleLoan6Count1Only",StringFunction.getProfileString(LOAN24Count,"SingleLoan6Count1Only"));	
		so.setAttribute("SINGLELOAN24COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan7"));
		so.setAttribute("SINGLELOAN24COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan8"));
		so.setAttribute("SINGLELOAN24COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan9"));
		so.setAttribute("SINGLELOAN24COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan10"));
		so.setAttribute("SINGLELOAN24COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan11"));
		so.setAttribute("SINGLELOAN24COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan12"));
		so.setAttribute("SINGLELOAN24COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan33"));
		so.setAttribute("SINGLELOAN12COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan13"));
		so.setAttribute("SINGLELOAN12COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan14"));
		so.setAttribute("SINGLELOAN12COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan15"));
		so.setAttribute("SINGLELOAN12COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan16"));
		so.setAttribute("SINGLELOAN12COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan17"));
		so.setAttribute("SINGLELOAN12COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan18"));
		so.setAttribute("SINGLELOAN12COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan32"));
		so.setAttribute("SINGLELOAN6COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan19"));
		so.setAttribute("SINGLELOAN6COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan20"));
		so.setAttribute("SINGLELOAN6COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan21"));
		so.setAttribute("SINGLELOAN6COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan22"));
		so.setAttribute("SINGLELOAN6COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan23"));
		so.setAttribute("SINGLELOAN6COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan24"));
		so.setAttribute("SINGLELOAN3COUNT2",StringFunction.getProfileString(LOAN24Count,"iLoan25"));
		so.setAttribute("SINGLELOAN3COUNT3",StringFunction.getProfileString(LOAN24Count,"iLoan26"));
		so.setAttribute("SINGLELOAN3COUNT4",StringFunction.getProfileString(LOAN24Count,"iLoan27"));
		so.setAttribute("SINGLELOAN3COUNT5",StringFunction.getProfileString(LOAN24Count,"iLoan28"));
		so.setAttribute("SINGLELOAN3COUNT6",StringFunction.getProfileString(LOAN24Count,"iLoan29"));
		so.setAttribute("SINGLELOAN3COUNT7",StringFunction.getProfileString(LOAN24Count,"iLoan30"));
		so.setAttribute("SINGLELOAN3COUNT1",StringFunction.getProfileString(LOAN24Count,"iLoan31"));		
		
		
		
		so.setAttribute("LOANDZCOUNT",StringFunction.getProfileString(LOAN24Count,"LoanDZCount"));
		//近两个月贷款及信用卡审批查询记录数，排除指定机构
		String PALOAN ="SELECT "
				+" sum(case when to_char(add_months(sysdate, -2),'yyyy/mm/dd') <=QueryDate and QueryPerson not like '%前海大数金融%' and QueryPerson not like '%深圳发展银行%' "
				+" and QueryReason in ('信用卡审批', '贷款审批') then 1 else 0 end) as paloanquery from CCF_QUERYRECORD"
				+" where refid = '"+refID+"'";
		String paloanquery = "";
		// The CASE sum yields one row and is null when the report has no query records. The loop
		// keeps the value of the last row read.
		rs2 = tx.getASResultSet(PALOAN);
		while(rs2.next()){
			paloanquery = rs2.getString("paloanquery");
		}
		so.setAttribute("PALOANQUERY", paloanquery);
		if(rs2 != null)rs2.close();
		//查询账龄2年以上
		if(tx.getDouble("select  nvl(months_between(to_date(to_char(sysdate,'yyyy.MM'),'YYYY.MM'),to_date(min(settlementdate),'YYYY.MM')),0)/12  from ccf_payingstateoflatest24mon  where objecttype='ccPaying'  and refid = '"+refID+"'")>2){
			so.setAttribute("ACCOUNTYEAR","1");
		}else{
			so.setAttribute("ACCOUNTYEAR","0");
		}
		//存在个人经营性贷款且客户类型不为060时标记为true
		double sql41In1Out = tx.getDouble("select count(1) from ccf_loandetailinfo where refid = '"+refID+"' and loankind='个人经营性贷款'");
		String isNewCustomer = "false";
		if(sql41In1Out > 0&&!"060".equals(tx.getString("select ii.newcustomertype from ind_info ii where ii.certtype='"+certType+"' and ii.certid='"+certID+"'"))){
			isNewCustomer = "true";
		}
		so.setAttribute("NEWCUSTOMERTYPE", isNewCustomer);
		//住房类贷款笔数
		so.setAttribute("FDCOUNT", tx.getString("select count(1) from ccf_loandetailinfo where refid='"+refID+"' and (loankind='个人住房贷款' or loankind='个人商用房（包括商住两用）贷款' or loankind='个人住房公积金贷款')"));
		//逾期贷款笔数
		so.setAttribute("OVERDUECOUNT", tx.getString("select count(1) from ccf_loandetailinfo where refid='"+refID+"' and accountstate like '%逾期%' "));
		//贷款总笔数
		so.setAttribute("CREDITCOUNT", tx.getString("select count(1) from ccf_loandetailinfo where refid='"+refID+"' "));
		//取最新的CCFPY报告编号
		String CCFPYMaxRefID = tx.getString("select max(to_number(refid)) from CCFPY_CCFREPORT WHERE queryedidtype = '"+certType+"' and Queryedid ='"+ certID+"'");
		// Unlike the newer layout, this sum is wrapped in nvl, so no CCFPY loan rows give 0.
		so.setAttribute("CCFPYMAXBALANCE", DataConvert.toString(tx.getString("select nvl(SUM(CCFPY_LOANDETAILINFO.CURRENTOVERDUESUM),0) from CCFPY_LOANDETAILINFO WHERE REFID = '"+CCFPYMaxRefID+"'")));
		so.setAttribute("CCFPYQUERYRECORD", DataConvert.toString(tx.getString("select COUNT(1) from CCFPY_QUERYRECORD WHERE REFID = '"+CCFPYMaxRefID+"' AND QueryDate >= to_char(add_months(sysdate, -2),'yyyy/mm/dd') and QUERYPERSON like '%非本单位查询记录%' ")));
	}
	/**
	 * <p>初始化房龄</p>
	 * 
	 * @param tx 数据库事务
	 * @param guarantyID 押品编号
	 * @param so 内存对象
	 * @throws Exception 
	 */
	public static void initializeHouse(Transaction tx,String guarantyID,IScriptObject so) throws Exception {
		//定义变量
		String sSql = "";
		String sGuarantyDate = "";
		int iAge = 0;
		Object p=null;
		ASResultSet rs=null;
		//查询押品日期
		sSql = "select GuarantyDate from guaranty_info where guarantyid = '"+guarantyID+"'";
		// House age uses the same year calculation as customer age, applied to GuarantyDate. A
		// null date falls back to 2999/12/31 and gives a negative age, while a missing guaranty
		// row leaves HOUSEAGE unset.
		rs = tx.getASResultSet(sSql);
		if(rs.next()){
			sGuarantyDate = rs.getString("GuarantyDate") == null?"2999/12/31":rs.getString("GuarantyDate");
			//查询房子年龄
			so.setAttribute("HOUSEAGE",birthdayToAge(sGuarantyDate));
		}
		rs.getStatement().close();
	}
	
	//未完结贷款笔数求取
	public static void initializeUnfinishCredit(Transaction tx,String CustomerID,IScriptObject so) throws Exception {
		//未完结调用方法
		String sql = "";
		// Counts loan balance rows of the customer whose loanstatus is 0, 1, 4 or 5, and stores
		// the count as a string.
		sql = "select count(*) From loan_balance lb where lb.loanstatus in('0','1','4','5') and lb.customerid ='"+CustomerID+"'";
		int sum = DataConvert.toInt(tx.getString(sql));
		so.setAttribute("UNFINISHLOAN",String.valueOf(sum));
	}
	//个人小额贷款评分初始化
	@SuppressWarnings("rawtypes")
	public static void initalizePFKCredit(Transaction tx,String customerID,String userID,String objectNo,IScriptObject so) throws Exception{
		//1.取借款申请相关信息
		String sql 	=" select ba.businesstype,ba.customername,ba.schemeno,ii.employeetype,ii.newcustomertype,ii.marriage,ii.eduexperience,ii.localhouseflag,ii.sex,(select oi.relativeorgid from org_info oi where oi.orgid = ba.operateorgid) as orgid "
					+" from business_apply ba,ind_info ii where ii.customerid = ba.customerid and  serialno = '"+objectNo+"'";
		String businessType	="";
		String newCustomerType="";
		String schemeNo="";
		String customerName="";
		String employeeType="";		
		String orgid="";
		String marriage="";
		String eduExperience="";
		String localHouseFlag="";
		String sex="";
		// The loop keeps the last row's values. With no matching application every field stays an
		// empty string, and each value passes through DataConvert.toString.
		ASResultSet as = tx.getASResultSet(sql);
		while(as.next()){
			businessType=DataConvert.toString(as.getString("businesstype"));
			newCustomerType=DataConvert.toString(as.getString("newcustomertype"));
			customerName =DataConvert.toString(as.getString("customername"));
			employeeType =DataConvert.toString(as.getString("employeetype"));
			orgid=DataConvert.toString(as.getString("orgid"));
			schemeNo=DataConvert.toString(as.getString("schemeno"));
			marriage=DataConvert.toString(as.getString("marriage"));
			eduExperience=DataConvert.toString(as.getString("eduexperience"));
			localHouseFlag=DataConvert.toString(as.getString("localhouseflag"));
			sex=DataConvert.toString(as.getString("sex"));
		}
		if (as != null)	as.close();
		//信用行为评分开始评分
		LoanRptConn loanRpt = null;
		Transaction pfktx = null;
		Exception pfkError = null;
		// LoanRptConn.run(tx) supplies a second Transaction, and calculatePFKScore receives both
		// transactions plus the application fields read above. The eighth argument is passed as an
		// empty string.
		try {
			loanRpt = new LoanRptConn();
			pfktx = (Transaction)loanRpt.run(tx);
			new ScoreFlowPFK().calculatePFKScore(
					tx,
					pfktx,
					customerName,
					userID,
					customerID,
					newCustomerType,
					schemeNo,
					"",
					objectNo,
					employeeType,
					orgid,
					marriage,
					eduExperience,
					localHouseFlag,
					sex
					);
		} catch (Exception e) {
			// The error is kept rather than rethrown at once so that the cleanup below runs first.
			e.printStackTrace();
			pfkError = e;
		}
		// pfktx is disconnected only when isSelfCreate() reports true. Errors while disconnecting
		// are printed and dropped, so they cannot replace the scoring error.
		if (loanRpt != null && loanRpt.isSelfCreate() && pfktx != null) {
			try {
				pfktx.disConnect();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Rethrows the original scoring error after cleanup, which skips the score read below.
		if (pfkError != null) throw pfkError;
		//取得总评分
		String pfkscore=DataConvert.toString(tx.getString("select pfkscore from xyd_rate_query_record where objectno = '"+objectNo+"'"));
		// The total score is read back from xyd_rate_query_record by objectNo, so this read must
		// follow calculatePFKScore. The value is stored as SCORE.
		so.setAttribute("SCORE", pfkscore);
	}
}
