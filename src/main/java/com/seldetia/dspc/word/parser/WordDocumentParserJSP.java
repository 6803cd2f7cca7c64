/*
 * Builds an in-memory ReportWord credit report from rows already stored in relational tables,
 * starting from the report's stored file path. parse reads the base row from REPORTBASEINFO and
 * puts the report number on the ReportWord. It then calls a fixed sequence of find methods. Each
 * of them binds report.getSerialNo() as the REPORTNO parameter, or for nested detail a parent
 * row's SERIALNO as ACCOUNT, and writes its result back through the report's setters. All
 * statements run on the connection of the one Transaction fetched in parse, so the report number
 * must be set before any find method runs.
 */
package com.seldetia.dspc.word.parser;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.word.parser.entity.CheckDetail;
import com.seldetia.dspc.word.parser.entity.CheckedRecord;
import com.seldetia.dspc.word.parser.entity.ConnubialInfo;
import com.seldetia.dspc.word.parser.entity.CreditCard;
import com.seldetia.dspc.word.parser.entity.CreditInfo;
import com.seldetia.dspc.word.parser.entity.GuaranteeCollection;
import com.seldetia.dspc.word.parser.entity.HouseFundPayedRecord;
import com.seldetia.dspc.word.parser.entity.LivedInfo;
import com.seldetia.dspc.word.parser.entity.Loan;
import com.seldetia.dspc.word.parser.entity.NoDestroyedCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoDestroyedQuasiCrtCardCollection;
import com.seldetia.dspc.word.parser.entity.NoPayedInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverDueInfoCollection;
import com.seldetia.dspc.word.parser.entity.OverdueRecord;
import com.seldetia.dspc.word.parser.entity.OverdueRecordSummary;
import com.seldetia.dspc.word.parser.entity.Profile;
import com.seldetia.dspc.word.parser.entity.QuasiCreditCard;
import com.seldetia.dspc.word.parser.entity.ReportWord;
import com.seldetia.dspc.word.parser.entity.SocialSecurity;
import com.seldetia.dspc.word.parser.entity.SpecialBusiness;
import com.seldetia.dspc.word.parser.entity.WorkExperiences;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * word解析
 *
 */
public class WordDocumentParserJSP {
	
	/**
	 * Returns the assembled report for one stored file path. The path is used only for this first
	 * lookup; every later query is keyed by the REPORTNO read here. Any exception from the helper
	 * or a JDBC call reaches the caller unchanged, so a failure in any find method abandons the
	 * whole report rather than returning a partial one.
	 */
	public static ReportWord parse(String reportpath) throws Exception {
		ReportWord report = new ReportWord();
		// The path is bound as a statement parameter instead of being concatenated into the SQL
		// text, so whatever characters it holds reach the database as a value to compare.
		String sqlWord = "select * from REPORTBASEINFO where reportpath = ?";
		// StringTools.getSqlca supplies the Transaction whose conn field prepares this statement.
		// The same Transaction is passed to every find method below, so all queries for one report
		// share that connection.
		Transaction Sqlca = StringTools.getSqlca();
		PreparedStatement pStatementWord = Sqlca.conn.prepareStatement(sqlWord);
		pStatementWord.setString(1, reportpath);
		ResultSet resultSetWord =pStatementWord.executeQuery();
		// Each row overwrites the same report fields, so when several rows carry the same path the
		// values of the last row returned remain. When no row matches, no setter runs, and every
		// later query binds whatever a freshly constructed ReportWord returns from getSerialNo.
		while (resultSetWord.next() ) {
			// REPORTNO is the key that every find method binds, so this value has to be on the
			// report before the find calls that follow the loop.
			report.setSerialNo(resultSetWord.getString("REPORTNO"));//REPORTNO:征信报告编号
			report.setType(resultSetWord.getString("REPORTTYPE"));//REPORTTYPE:征信报告类型
			report.setOperator(resultSetWord.getString("OPERATEUSER"));//OPERATEUSER:查询操作员
			report.setOrganization(resultSetWord.getString("OPERATEORG"));//OPERATEORG:查询操作点
			report.setReason(resultSetWord.getString("QUERYREASON"));//QUERYREASON:查询原因
			report.setWhoWasChecked(resultSetWord.getString("NAME"));//NAME:被查询者姓名
			report.setIDType(resultSetWord.getString("CERTTYPE"));//CERTTYPE:被查询者证件类型
			report.setIDNum(resultSetWord.getString("CERTNO"));//CERTNO:被查询者证件号
			report.setAskAt(resultSetWord.getString("QUERYTIME"));//QUERYTIME:报告时间
		}
		// The find calls depend on one another only through the shared report and connection. Each
		// reads the report number and writes its own part of the report. findConnubialInfo is not
		// listed here because findProfile calls it after reading the identity row.
		findLoan(report,Sqlca);
		findCreditCard(report,Sqlca);
		findCreditInfo(report,Sqlca);
		findOverDueInfoCollection(report,Sqlca);
		findNoPayedInfoCollection(report,Sqlca);
		findNoDestroyedCrtCardCollection(report,Sqlca);
		findNoDestroyedQuasiCrtCardCollection(report,Sqlca);
		findLoanGuaranteeInfo(report,Sqlca);
		findHouseFundPayedRecord(report,Sqlca);
		findCheckedRecord(report,Sqlca);
		findCheckDetail(report,Sqlca);
		findSocialSecurity(report, Sqlca);
		findProfile(report,Sqlca);
		return report;
	}
	
	/**
	 * 查询配偶信息
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findConnubialInfo(ReportWord report,Transaction Sqlca) throws SQLException{
		// Looks up spouse rows by the same report number as the other lookups. It runs from inside
		// findProfile, after the identity loop, and prepares its own statement on the shared
		// connection.
		String to1Sql = "select * from icrspouse where REPORTNO = ?";//配偶信息
		PreparedStatement pStatement = Sqlca.conn.prepareStatement(to1Sql);
		pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet = pStatement.executeQuery();
		// One Profile and one ConnubialInfo are created per spouse row. The five spouse columns
		// are copied as text through getString.
		while (resultSet.next()) {
			Profile profile = new Profile();
			ConnubialInfo connubialInfo = new ConnubialInfo();
			connubialInfo.setName(resultSet.getString("NAME"));//NAME:配偶姓名
			connubialInfo.setIdType(resultSet.getString("CERTTYPE"));//CERTTYPE:配偶证件类型
			connubialInfo.setIdNum(resultSet.getString("CERTNO"));//CERTNO:配偶证件号码
			connubialInfo.setCompony(resultSet.getString("EMPLOYER"));//EMPLOYER:配偶工作单位
			connubialInfo.setTel(resultSet.getString("TELEPHONENO"));//TELEPHONENO:配偶联系电话
			profile.setConnubialInfo(connubialInfo);
		}
	}
	/**
	 * 得到人员基本信息
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findProfile(ReportWord report,Transaction Sqlca) throws SQLException {
		// Builds the person profile in three passes keyed by the same report number: identity
		// fields first, then the spouse lookup, then residence history and employment history. One
		// Profile object is created before the first loop and is the target of all the profile
		// setters in this method.
		String to1Sql = "select * from icridentity where REPORTNO = ?";//人员基本信息
		PreparedStatement pStatement = Sqlca.conn.prepareStatement(to1Sql);
		pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet = pStatement.executeQuery();
		Profile profile = new Profile();
		// Each identity row overwrites the same Profile fields, so the last row returned wins.
		// report.setProfile is reached only inside this loop, so when no identity row exists this
		// method does not set the report's profile.
		while (resultSet.next()) {
			profile.setGender(resultSet.getString("GENDER"));//GENDER:性别
			profile.setBirthday(resultSet.getString("BIRTHDAY"));//BIRTHDAY:出生日期
			profile.setIsMarried(resultSet.getString("MARITALSTATE"));//MARITALSTATE:婚姻状况
			profile.setMobile(resultSet.getString("MOBILE"));//MOBILE:手机
			profile.setOfficeTel(resultSet.getString("OFFICETELEPHONENO"));//OFFICETELEPHONENO:单位电话
			profile.setHomeTel(resultSet.getString("HOMETELEPHONENO"));//HOMETELEPHONENO:住宅电话
			profile.setEducation(resultSet.getString("EDULEVEL"));//EDULEVEL:学历
			profile.setQualification(resultSet.getString("EDUDEGREE"));//EDUDEGREE:学位
			profile.setPostAddr(resultSet.getString("POSTADDRESS"));//POSTADDRESS:通邮地址
			profile.setRegisterAddr(resultSet.getString("REGISTEREDADDRESS"));//REGISTEREDADDRESS:户籍地址
			report.setProfile(profile);
		}
		
		// The spouse lookup runs between the identity pass and the residence pass. It receives the
		// report and the Transaction, not the local profile variable.
		findConnubialInfo(report,Sqlca);//配偶信息
		
		// Residence rows keep the order in which the result set returns them, with one LivedInfo
		// per row.
		List<LivedInfo> livedInfos = new ArrayList<LivedInfo>();
		String tiSql = "select * from icrresidence where REPORTNO = ?";//居住信息
		PreparedStatement pStatementti = Sqlca.conn.prepareStatement(tiSql);
		pStatementti.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSetti = pStatementti.executeQuery();
		while (resultSetti.next()) {
			LivedInfo livedInfo = new LivedInfo();
			livedInfo.setAddress(resultSetti.getString("ADDRESS"));//ADDRESS:住宅地址
			livedInfo.setStatus(resultSetti.getString("RESIDENCETYPE"));//RESIDENCETYPE:居住状况
			livedInfo.setUpdateAt(resultSetti.getString("GETTIME"));//GETTIME:信息更新日期
			livedInfos.add(livedInfo);
		}
		// The residence list is handed to the profile only when at least one row was read. With no
		// rows, setLivedInfos is never called for this profile.
		if(livedInfos!=null && livedInfos.size()>0){
			profile.setLivedInfos(livedInfos);
		}
		
		// Employment rows go into a HashMap keyed by a 1-based row counter turned into text, so
		// three rows give the keys "1", "2" and "3". A HashMap does not promise iteration in key
		// order, so a caller that needs row order has to look the entries up by number.
		Map<String,WorkExperiences> experiences = new HashMap<String,WorkExperiences>();
		String th1Sql = "select * from icrprofessional where REPORTNO = ?";//职业信息
		PreparedStatement pStatementth = Sqlca.conn.prepareStatement(th1Sql);
		pStatementth.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSetth = pStatementth.executeQuery();
		// i counts the employment rows read so far. It is incremented before it is used as a key,
		// so the first row is stored under "1", not "0".
		int i = 0;
		while (resultSetth.next()) {
			i=i+1;
			WorkExperiences experience = new WorkExperiences();
			experience.setCompany(resultSetth.getString("EMPLOYER"));//EMPLOYER:工作单位
			experience.setAddress(resultSetth.getString("EMPLOYERADDRESS"));//EMPLOYERADDRESS:单位地址
			experience.setJobNature(resultSetth.getString("OCCUPATION"));//OCCUPATION:职业
			experience.setIndustry(resultSetth.getString("INDUSTRY"));//INDUSTRY:行业
			experience.setTitle(resultSetth.getString("DUTY"));//DUTY:职务
			experience.setLevel(resultSetth.getString("TITLE"));//TITLE:职称
			experience.setStartedAt(resultSetth.getString("STARTYEAR"));//STARTYEAR:进入本单位年份
			experience.setUpdateAt(resultSetth.getString("GETTIME"));//GETTIME:信息更新日期
			experiences.put(String.valueOf(i), experience);
		}
		// Unlike the residence list, the map is set even when it is empty. The only check is for
		// null, and the map is always created before this point.
		if(experiences!=null){
			profile.setExperiences(experiences);
		}
	}
	
	/**
	 * 查询每笔贷款信息，以及下面的下属结构
	 * 特殊交易信息
	 * 最近5年逾期明细
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findLoan(ReportWord report,Transaction Sqlca) throws SQLException{
		// Loans keep result-set order in a LinkedList. Each loan row triggers two more queries,
		// one for special trades and one for five-year overdue detail. A report with n loans
		// therefore issues 1 + 2n statements here; for example, 4 loans mean 9 queries.
		LinkedList<Loan> loans = new LinkedList<Loan>();
		String tiSql = "select * from ICRLOANINFO where REPORTNO = ?";//贷款信息
		PreparedStatement pStatementti = Sqlca.conn.prepareStatement(tiSql);
		pStatementti.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSetti = pStatementti.executeQuery();
		while (resultSetti.next()) {
			Loan loan = new Loan();
			// The loan's serial number is filled from the report number column, not from the
			// loan's own SERIALNO. Every loan of one report therefore carries the same value here.
			loan.setSerialNo(resultSetti.getString("REPORTNO"));//REPORTNO:征信报告编号
			loan.setCategory(resultSetti.getString("CLASS5STATE"));//CLASS5STATE:五级分类
			loan.setBalance(resultSetti.getString("BALANCE"));//BALANCE:余额
			loan.setSurplusPaymentNum(resultSetti.getString("REMAINPAYMENTCYC"));//REMAINPAYMENTCYC:剩余还款期数
			loan.setScheduledPayment(resultSetti.getString("SCHEDULEDPAYMENTAMOUNT"));//SCHEDULEDPAYMENTAMOUNT:本月应还款
			loan.setScheduledPayAt(resultSetti.getString("SCHEDULEDPAYMENTDATE"));//SCHEDULEDPAYMENTDATE:还款日期
			loan.setCurrPayed(resultSetti.getString("ACTUALPAYMENTAMOUNT"));//ACTUALPAYMENTAMOUNT:本月实还款
			loan.setLastPayedAt(resultSetti.getString("RECENTPAYDATE"));//RECENTPAYDATE:最近一次还款日期
			loan.setCurrOverduePeriods(resultSetti.getString("CURROVERDUECYC"));//CURROVERDUECYC:当前逾期期数
			loan.setCurrOverdue(resultSetti.getString("CURROVERDUEAMOUNT"));//CURROVERDUEAMOUNT:当前逾期金额
			loan.setOverdue31Tp60(resultSetti.getString("OVERDUE31TO60AMOUNT"));//OVERDUE31TO60AMOUNT:逾期31-60天未归还本金
			loan.setOverdue61Tp90(resultSetti.getString("OVERDUE61TO90AMOUNT"));//OVERDUE61TO90AMOUNT:逾期61-90天未归还本金
			loan.setOverdue91Tp180(resultSetti.getString("OVERDUE91TO180AMOUNT"));//OVERDUE91TO180AMOUNT:逾期91-180天未归还本金
			loan.setOverdue180(resultSetti.getString("OVERDUEOVER180AMOUNT"));//OVERDUEOVER180AMOUNT:逾期180天以上未归还本金
			loan.setOrganization(resultSetti.getString("FINANCEORG"));//FINANCEORG:贷款发放机构
			loan.setBusinessNo(resultSetti.getString("ACCOUNT"));//ACCOUNT:业务号码
			loan.setCurrency(resultSetti.getString("CURRENCY"));//CURRENCY:币种
			loan.setStartAt(resultSetti.getString("OPENDATE"));//OPENDATE:开立日期
			loan.setEndAt(resultSetti.getString("ENDDATE"));//ENDDATE:到期日期
			loan.setAmount(resultSetti.getString("CREDITLIMITAMOUNT"));//CREDITLIMITAMOUNT:授信额度
			loan.setGuarantee(resultSetti.getString("GUARANTEETYPE"));//GUARANTEETYPE:担保方式
			loan.setRate(resultSetti.getString("PAYMENTRATING"));//PAYMENTRATING:还款频率
			loan.setPeriods(resultSetti.getString("PAYMENTCYC"));//PAYMENTCYC:还款月数
			loan.setStatus(resultSetti.getString("STATE"));//STATE:状态
			loan.setFinAt(resultSetti.getString("STATEENDDATE"));//STATEENDDATE:状态截止日期
			loan.setLast24Status(resultSetti.getString("LATEST24STATE"));//LATEST24STATE:最近24个月还款状态
			loan.setType(resultSetti.getString("TYPE"));//TYPE:类型(信息概要1)
			loan.setStartRt(resultSetti.getString("BEGINMONTH"));//BEGINMONTH:开始月份(信息概要2)
			loan.setEndRt(resultSetti.getString("ENDMONTH"));//ENDMONTH:结束月份(信息概要2)
			
			// The row's SERIALNO, not its ACCOUNT column, is matched against the ACCOUNT column of
			// the special-trade and overdue-detail tables. It is read while the outer result set
			// is still positioned on this loan row.
			String accp = resultSetti.getString("SERIALNO");
			LinkedList<SpecialBusiness> specialBusinesses = new LinkedList<SpecialBusiness>();
			String sptSql = "select * from icrspecialtrade where ACCOUNT = ?";//特殊交易信息
			// A new statement is prepared for each loan row inside the outer loop. The outer
			// result set stays open on the same connection while the nested queries run.
			PreparedStatement pStatementspt = Sqlca.conn.prepareStatement(sptSql);
			pStatementspt.setString(1, accp);//ACCOUNT:业务号码
			ResultSet resultSetspt = pStatementspt.executeQuery();
			while (resultSetspt.next()) {
				SpecialBusiness sb = new SpecialBusiness();
				sb.setType(resultSetspt.getString("TYPE"));//TYPE:类型
				sb.setStartAt(resultSetspt.getString("GETTIME"));//GETTIME:信息更新日期
				sb.setChangeMonths(resultSetspt.getString("CHANGINGMONTHS"));//CHANGINGMONTHS:发生变化的月份
				sb.setAmount(resultSetspt.getString("CHANGINGAMOUNT"));//CHANGINGAMOUNT:变化的金额
				sb.setDetail(resultSetspt.getString("CONTENT"));//CONTENT:详细内容
				specialBusinesses.add(sb);
			}
			// Special trades are attached only when this loan has at least one. Otherwise
			// setSpeBusinesses is never called for the loan.
			if(specialBusinesses!=null && specialBusinesses.size()>0){
				loan.setSpeBusinesses(specialBusinesses);
			}
			
			//最近5年逾期汇总开始
			String tpSql = "select * from icrlatest5yearoverduedetail where ACCOUNT = ?";//最近5年逾期
			PreparedStatement pStatementtp = Sqlca.conn.prepareStatement(tpSql);
			pStatementtp.setString(1, accp);
			ResultSet resultSettp = pStatementtp.executeQuery();
			// A summary wrapper is created for every loan but handed to it only when detail rows
			// exist. A loan with no overdue detail therefore gets no summary at all rather than an
			// empty one.
			OverdueRecordSummary overdueRecordSummary = new OverdueRecordSummary();//最近5年逾期汇总
			List<OverdueRecord> records = new ArrayList<OverdueRecord>();
			while (resultSettp.next()) {
				OverdueRecord overdueRecord = new OverdueRecord();
				overdueRecord.setOverdueMonth(resultSettp.getString("MONTH"));//MONTH:逾期月份
				overdueRecord.setOverdueMonthsNum(resultSettp.getString("LASTMONTHS"));//LASTMONTHS:逾期持续时间(月)
				overdueRecord.setAmount(resultSettp.getString("AMOUNT"));//AMOUNT:逾期总额/月(元)
				records.add(overdueRecord);
			}
			if(records!=null && records.size()>0){
				overdueRecordSummary.setRecords(records);
				loan.setOverdueRecordSummary(overdueRecordSummary);
			}
			//最近5年逾期汇总结束
			loans.add(loan);
		}
		// report.setLoans runs only when at least one loan row was read. A report with no loans
		// leaves the loans property as the ReportWord constructor left it.
		if(loans!=null && loans.size()>0){
			report.setLoans(loans);
		}
		
	}
	/**
	 * 贷记卡，以及下面的下属结构
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findCreditCard(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads credit cards and quasi-credit cards from the same table, split by the biztype text
		// compared in the two WHERE clauses. A row whose biztype matches neither literal is
		// returned by neither query. Credit cards also get a nested five-year overdue lookup each;
		// quasi-credit cards do not.
		LinkedList<CreditCard> creditCards = new LinkedList<CreditCard>();
		// The biztype literal is written into the SQL text and compared by the database against
		// the stored value. A stored biztype spelled differently would not match, and that card
		// would drop out of the report.
		String tiSql = "select * from icrloancardinfo where REPORTNO = ? and biztype = '贷记卡'";//贷记卡信息
		PreparedStatement pStatementti = Sqlca.conn.prepareStatement(tiSql);
		pStatementti.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSetti = pStatementti.executeQuery();
		while (resultSetti.next()) {
			CreditCard creditCard = new CreditCard();
			creditCard.setOrganization(resultSetti.getString("FINANCEORG"));//FINANCEORG:发卡机构
			creditCard.setBusinessNo(resultSetti.getString("ACCOUNT"));//ACCOUNT:业务号码
			creditCard.setStartAt(resultSetti.getString("OPENDATE"));//OPENDATE:开立日期
			creditCard.setFinAt(resultSetti.getString("STATEENDDATE"));//STATEENDDATE:状态截止日期
			creditCard.setGuarantee(resultSetti.getString("GUARANTEETYPE"));//GUARANTEETYPE:担保方式
			creditCard.setAmount(resultSetti.getString("CREDITLIMITAMOUNT"));//CREDITLIMITAMOUNT:授信额度
			creditCard.setSharedAmount(resultSetti.getString("SHARECREDITLIMITAMOUNT"));//SHARECREDITLIMITAMOUNT:共享授信额度
			creditCard.setStatus(resultSetti.getString("STATE"));//STATE:状态
			creditCard.setAccountCategory(resultSetti.getString("CURRENCY"));//CURRENCY:账户类型
			creditCard.setUsed(resultSetti.getString("USEDCREDITLIMITAMOUNT"));//USEDCREDITLIMITAMOUNT:已用额度
			creditCard.setAvgUsed6Months(resultSetti.getString("LATEST6MONTHUSEDAVGAMOUNT"));//LATEST6MONTHUSEDAVGAMOUNT:最近6个月平均使用额度
			creditCard.setMaxAmount(resultSetti.getString("USEDHIGHESTAMOUNT"));//USEDHIGHESTAMOUNT:使用额度为何次最高
			creditCard.setScheduledPayed(resultSetti.getString("SCHEDULEDPAYMENTAMOUNT"));//SCHEDULEDPAYMENTAMOUNT:本月应还款
			creditCard.setPayAt(resultSetti.getString("SCHEDULEDPAYMENTDATE"));//SCHEDULEDPAYMENTDATE:还款日
			creditCard.setPayed(resultSetti.getString("ACTUALPAYMENTAMOUNT"));//ACTUALPAYMENTAMOUNT:本月实还款
			creditCard.setLastPayedAt(resultSetti.getString("RECENTPAYDATE"));//RECENTPAYDATE:最近一次还款日期
			creditCard.setCurrOverduePeriods(resultSetti.getString("CURROVERDUECYC"));//CURROVERDUECYC:当前逾期期数
			creditCard.setCurrOverdue(resultSetti.getString("CURROVERDUEAMOUNT"));//CURROVERDUEAMOUNT:当前逾期总额
			creditCard.setLast24Status(resultSetti.getString("LATEST24STATE"));//LATEST24STATE:最近24个月还款状态
			creditCard.setStartRt(resultSetti.getString("BEGINMONTH"));//BEGINMONTH:开始月份(信息概要2)
			creditCard.setEndRt(resultSetti.getString("ENDMONTH"));//ENDMONTH:结束月份(信息概要2)
			
			//最近5年逾期汇总开始
			String accp = resultSetti.getString("SERIALNO");
			String tpSql = "select * from icrlatest5yearoverduedetail where ACCOUNT = ? ";//最近5年逾期
			PreparedStatement pStatementtp = Sqlca.conn.prepareStatement(tpSql);
			pStatementtp.setString(1, accp);//SERIALNO:唯一
			ResultSet resultSettp = pStatementtp.executeQuery();
			OverdueRecordSummary overdueRecordSummary = new OverdueRecordSummary();//最近5年逾期汇总
			List<OverdueRecord> records = new ArrayList<OverdueRecord>();
			while (resultSettp.next()) {
				OverdueRecord overdueRecord = new OverdueRecord();
				overdueRecord.setOverdueMonth(resultSettp.getString("MONTH"));//MONTH:逾期月份
				overdueRecord.setOverdueMonthsNum(resultSettp.getString("LASTMONTHS"));//LASTMONTHS:逾期持续时间(月)
				overdueRecord.setAmount(resultSettp.getString("AMOUNT"));//AMOUNT:逾期总额/月(元)
				records.add(overdueRecord);
			}
			// The overdue summary is attached only when the card has at least one detail row. A
			// card with none keeps no summary.
			if(records!=null && records.size()>0){
				overdueRecordSummary.setRecords(records);
				creditCard.setOverdueRecordSummary(overdueRecordSummary);
			}
			
			creditCards.add(creditCard);
		}
		// Quasi-credit cards come from a second query on the same table with the other biztype
		// literal. Only fields read from their own row are set; no nested lookup runs for them.
		LinkedList<QuasiCreditCard> quasiCreditCards = new LinkedList<QuasiCreditCard>();
		String t2iSql = "select * from icrloancardinfo where REPORTNO = ? and biztype = '准贷记卡'";//准贷记卡信息
		PreparedStatement t2pStatementti = Sqlca.conn.prepareStatement(t2iSql);
		t2pStatementti.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet t2resultSetti = t2pStatementti.executeQuery();
		while (t2resultSetti.next()) {
			QuasiCreditCard quasiCreditCard = new QuasiCreditCard();
			quasiCreditCard.setOrganization(t2resultSetti.getString("FINANCEORG"));//FINANCEORG:发卡机构
			quasiCreditCard.setBusinessNo(t2resultSetti.getString("ACCOUNT"));//ACCOUNT:业务号码
			quasiCreditCard.setStartAt(t2resultSetti.getString("OPENDATE"));//OPENDATE:开立日期
			quasiCreditCard.setFinAt(t2resultSetti.getString("STATEENDDATE"));//STATEENDDATE:状态截止日期
			quasiCreditCard.setGuarantee(t2resultSetti.getString("GUARANTEETYPE"));//GUARANTEETYPE:担保方式
			quasiCreditCard.setAmount(t2resultSetti.getString("CREDITLIMITAMOUNT"));//CREDITLIMITAMOUNT:授信额度
			quasiCreditCard.setSharedAmount(t2resultSetti.getString("SHARECREDITLIMITAMOUNT"));//SHARECREDITLIMITAMOUNT:共享授信额度
			quasiCreditCard.setAccountCategory(t2resultSetti.getString("CURRENCY"));//CURRENCY:账户类型
			quasiCreditCard.setStatus(t2resultSetti.getString("STATE"));//STATE:状态
			quasiCreditCard.setSurplusOverdraft(t2resultSetti.getString("USEDCREDITLIMITAMOUNT"));//USEDCREDITLIMITAMOUNT:剩余透支额度
			quasiCreditCard.setAvgSurOver6Months(t2resultSetti.getString("LATEST6MONTHUSEDAVGAMOUNT"));//LATEST6MONTHUSEDAVGAMOUNT:最近6个月平均剩余额度
			quasiCreditCard.setMaxSurplusOverdraft(t2resultSetti.getString("USEDHIGHESTAMOUNT"));//USEDHIGHESTAMOUNT:剩余透支额度为何次最高
			quasiCreditCard.setPayAt(t2resultSetti.getString("SCHEDULEDPAYMENTDATE"));//SCHEDULEDPAYMENTDATE:还款日
			quasiCreditCard.setPayed(t2resultSetti.getString("ACTUALPAYMENTAMOUNT"));//ACTUALPAYMENTAMOUNT:本月实还款
			quasiCreditCard.setLastPayedAt(t2resultSetti.getString("RECENTPAYDATE"));//RECENTPAYDATE:最近一次还款日期
			quasiCreditCard.setLast24Status(t2resultSetti.getString("LATEST24STATE"));//LATEST24STATE:最近24个月还款状态
			quasiCreditCard.setStartRt(t2resultSetti.getString("BEGINMONTH"));//BEGINMONTH:开始月份(信息概要2)
			quasiCreditCard.setEndRt(t2resultSetti.getString("ENDMONTH"));//ENDMONTH:结束月份(信息概要2)
			
			quasiCreditCards.add(quasiCreditCard);
		}
		// Each list is set only when non-empty, and neither setter depends on the other. Swapping
		// these two blocks would not change the result, and a report with no cards of a kind
		// leaves that property untouched.
		if(quasiCreditCards!=null && quasiCreditCards.size()>0){
			report.setQuasiCreditCards(quasiCreditCards);
		}
		if(creditCards!=null && creditCards.size()>0){
			report.setCreditCards(creditCards);
		}
	}


	/**
	 * 信用提示
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findCreditInfo(ReportWord report,Transaction Sqlca) throws SQLException{
		// Builds one CreditInfo per cue row and stores it on the report. Each row replaces the
		// previous object, so the last row returned wins. When no row exists, setCreditInfo is
		// never called.
		String to2Sql = "select * from ICRCREDITCUE where REPORTNO = ?";//信用提示
		PreparedStatement t3pStatement = Sqlca.conn.prepareStatement(to2Sql);
		t3pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet3 = t3pStatement.executeQuery();
		while (resultSet3.next()) {
			CreditInfo creditInfo = new CreditInfo();
			creditInfo.setHouseLoansNum(resultSet3.getString("HOUSELOANCOUNT"));//HOUSELOANCOUNT:个人住房商业贷款笔数
			creditInfo.setBusinessHouseLoansNum(resultSet3.getString("LOANCARDCOUNT"));//LOANCARDCOUNT:个人商用用房（包括商住两用）贷款笔数
			creditInfo.setOtherLoansNum(resultSet3.getString("HOUSELOAN2COUNT"));//HOUSELOAN2COUNT:其他商业贷款笔数
			creditInfo.setFirstLoanGotAt(resultSet3.getString("OTHERLOANCOUNT"));//OTHERLOANCOUNT:第一笔贷款发放月份
			creditInfo.setAccountsNum(resultSet3.getString("FIRSTLOANOPENMONTH"));//FIRSTLOANOPENMONTH:贷记卡账户数
			creditInfo.setFirstCardGotAt(resultSet3.getString("LOANCARDCOUNT"));//LOANCARDCOUNT:第一张贷记卡发卡月份
			creditInfo.setQuasiCardsNum(resultSet3.getString("FIRSTLOANCARDOPENMONTH"));//FIRSTLOANCARDOPENMONTH:准贷记卡账户数
			creditInfo.setFirstQuasiCardGotAt(resultSet3.getString("STANDARDLOANCARDCOUNT"));//STANDARDLOANCARDCOUNT:第一张准贷记卡发卡月份
			creditInfo.setSelfDeclaredNum(resultSet3.getString("FIRSTSTANDARDLOANCARDOPENMONTH"));//FIRSTSTANDARDLOANCARDOPENMONTH:本人声明
			creditInfo.setObjection(resultSet3.getString("ANNOUNCECOUNT"));//ANNOUNCECOUNT:异议标注
			creditInfo.setObjectionOne(resultSet3.getString("DISSENTCOUNT"));//DISSENTCOUNT:个人征信异议数
			report.setCreditInfo(creditInfo);
		}
	}

	/**
	 * 逾期信息：汇总
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findOverDueInfoCollection(ReportWord report,Transaction Sqlca) throws SQLException{
		// The overdue summary columns come in three groups: no suffix, suffix 2 and suffix 3. They
		// fill the loan, credit card and quasi-credit card parts of one OverDueInfoCollection. As
		// with the other summaries, each row replaces the object on the report, so the last row
		// wins and no rows means no call.
		String to3Sql = "select * from icroverduesummary where REPORTNO = ?";//逾期信息：汇总
		PreparedStatement t4pStatement = Sqlca.conn.prepareStatement(to3Sql);
		t4pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet4 = t4pStatement.executeQuery();
		while (resultSet4.next()) {
			OverDueInfoCollection overDueInfoCollection = new OverDueInfoCollection();
			overDueInfoCollection.setLoanNum(resultSet4.getString("COUNT"));//COUNT:贷款_笔数
			overDueInfoCollection.setLoanMonth(resultSet4.getString("MONTHS"));//MONTHS:贷款_月份数
			overDueInfoCollection.setLoanMaxAmount(resultSet4.getString("HIGHESTOVERDUEAMOUNTPERMON"));//HIGHESTOVERDUEAMOUNTPERMON:贷款_单月最高逾期总额
			overDueInfoCollection.setLoanMaxMonths(resultSet4.getString("MAXDURATION"));//MAXDURATION:贷款_最长逾期月数
			overDueInfoCollection.setCrdCardAccounts(resultSet4.getString("COUNT2"));//COUNT2:贷记卡_账户数
			overDueInfoCollection.setCrdCardMonth(resultSet4.getString("MONTHS2"));//MONTHS2:贷记卡_月份数
			overDueInfoCollection.setCrdCardMaxAmount(resultSet4.getString("HIGHESTOVERDUEAMOUNTPERMON2"));//HIGHESTOVERDUEAMOUNTPERMON2:贷记卡_单月最高逾期总额
			overDueInfoCollection.setCrdCardMaxMonths(resultSet4.getString("MAXDURATION2"));//MAXDURATION2:贷记卡_最长逾期月数
			overDueInfoCollection.setQcCardAccounts(resultSet4.getString("COUNT3"));//COUNT3:准贷记卡_账户数
			overDueInfoCollection.setQcCardMonth(resultSet4.getString("MONTHS3"));//MONTHS3:准贷记卡_月份数
			overDueInfoCollection.setQcCardMaxAmount(resultSet4.getString("HIGHESTOVERDUEAMOUNTPERMON3"));//HIGHESTOVERDUEAMOUNTPERMON3:准贷记卡_单月最高逾期总额
			overDueInfoCollection.setQcCardMaxMonths(resultSet4.getString("MAXDURATION3"));//MAXDURATION3:准贷记卡_最长逾期月份数
			report.setOverDueInfoCollection(overDueInfoCollection);
		}
	}

	/**
	 * 未结清信息：汇总
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findNoPayedInfoCollection(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads the unpaid-loan summary, which holds counts of issuing bodies and accounts, the
		// credit total, the balance and the six-month average repayment. Each row yields a new
		// object that replaces the previous one on the report. With no rows,
		// setNoPayedInfoCollection is never called.
		String to4Sql = "select * from icrunpaidloan where REPORTNO = ?";//未结清信息：汇总
		PreparedStatement t5pStatement = Sqlca.conn.prepareStatement(to4Sql);
		t5pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet5 = t5pStatement.executeQuery();
		while (resultSet5.next()) {
			NoPayedInfoCollection noPayedInfoCollection = new NoPayedInfoCollection();
			noPayedInfoCollection.setCompanys(resultSet5.getString("FINANCECORPCOUNT"));//FINANCECORPCOUNT:未结清贷款_发放法人机构数
			noPayedInfoCollection.setOrganizations(resultSet5.getString("FINANCEORGCOUNT"));//FINANCEORGCOUNT:未结清贷款_发放贷款机构数
			noPayedInfoCollection.setNum(resultSet5.getString("ACCOUNTCOUNT"));//ACCOUNTCOUNT:未结清贷款_账户数
			noPayedInfoCollection.setAmount(resultSet5.getString("CREDITLIMIT"));//CREDITLIMIT:未结清贷款_授信总额
			noPayedInfoCollection.setSurplusAmount(resultSet5.getString("BALANCE"));//BALANCE:未结清贷款_余额
			noPayedInfoCollection.setAvg6monthPay(resultSet5.getString("LATEST6MONTHUSEDAVGAMOUNT"));//LATEST6MONTHUSEDAVGAMOUNT:未结清贷款_最近6个月平均月还款
			report.setNoPayedInfoCollection(noPayedInfoCollection);
		}
	}


	/**
	 * 未销户贷记卡信息：汇总
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findNoDestroyedCrtCardCollection(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads the open credit card summary. It is stored through setDestroyedCrtCardCollection,
		// whose name differs from the class name, so searches for where the summary is read need
		// that setter's getter. The last row returned wins, and with no rows the setter is never
		// called.
		String to5Sql = "select * from icrundestoryloancard where REPORTNO = ?";//未销户贷记卡信息：汇总
		PreparedStatement t6pStatement = Sqlca.conn.prepareStatement(to5Sql);
		t6pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet6 = t6pStatement.executeQuery();
		while (resultSet6.next()) {
			NoDestroyedCrtCardCollection noDestroyedCrtCardCollection = new NoDestroyedCrtCardCollection();
			noDestroyedCrtCardCollection.setCompanys(resultSet6.getString("FINANCECORPCOUNT"));//FINANCECORPCOUNT:贷记卡_发卡法人机构数
			noDestroyedCrtCardCollection.setOrganizations(resultSet6.getString("FINANCEORGCOUNT"));//FINANCEORGCOUNT:贷记卡_发卡机构数
			noDestroyedCrtCardCollection.setAccounts(resultSet6.getString("ACCOUNTCOUNT"));//ACCOUNTCOUNT:贷记卡_账户数
			noDestroyedCrtCardCollection.setAmount(resultSet6.getString("CREDITLIMIT"));//CREDITLIMIT:贷记卡_授信总额
			noDestroyedCrtCardCollection.setMaxAmount(resultSet6.getString("MAXCREDITLIMITPERORG"));//MAXCREDITLIMITPERORG:贷记卡_单家行最高授信额
			noDestroyedCrtCardCollection.setLeastAmount(resultSet6.getString("MINCREDITLIMITPERORG"));//MINCREDITLIMITPERORG:贷记卡_单家行最低授信额
			noDestroyedCrtCardCollection.setUsedAmount(resultSet6.getString("USEDCREDITLIMIT"));//USEDCREDITLIMIT:贷记卡_已用额度
			noDestroyedCrtCardCollection.setAvg6monthPay(resultSet6.getString("LATEST6MONTHUSEDAVGAMOUNT"));//LATEST6MONTHUSEDAVGAMOUNT:贷记卡_最近6个月平均使用额度
			report.setDestroyedCrtCardCollection(noDestroyedCrtCardCollection);
		}
	}

	/**
	 * 未销户准贷记卡信息：汇总
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findNoDestroyedQuasiCrtCardCollection(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads the open quasi-credit card summary. It follows the same last-row-wins rule as the
		// other single-object summaries. USEDCREDITLIMIT and LATEST6MONTHUSEDAVGAMOUNT go to the
		// remaining-overdraft fields here, not to used-amount fields.
		String to6Sql = "select * from icrundestorystandardloancard where REPORTNO = ?";//未销户准贷记卡信息：汇总
		PreparedStatement t7pStatement = Sqlca.conn.prepareStatement(to6Sql);
		t7pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet7 = t7pStatement.executeQuery();
		while (resultSet7.next()) {
			NoDestroyedQuasiCrtCardCollection noDestroyedQuasiCrtCardCollection = new NoDestroyedQuasiCrtCardCollection();
			noDestroyedQuasiCrtCardCollection.setCompanys(resultSet7.getString("FINANCECORPCOUNT"));//FINANCECORPCOUNT:准贷记卡_发卡法人机构数
			noDestroyedQuasiCrtCardCollection.setOrganizations(resultSet7.getString("FINANCEORGCOUNT"));//FINANCEORGCOUNT:准贷记卡_发卡机构数
			noDestroyedQuasiCrtCardCollection.setAccounts(resultSet7.getString("ACCOUNTCOUNT"));//ACCOUNTCOUNT:准贷记卡_账户数
			noDestroyedQuasiCrtCardCollection.setAmount(resultSet7.getString("CREDITLIMIT"));//CREDITLIMIT:准贷记卡_授信总额
			noDestroyedQuasiCrtCardCollection.setMaxAmount(resultSet7.getString("MAXCREDITLIMITPERORG"));//MAXCREDITLIMITPERORG:准贷记卡_单家行最高授信额
			noDestroyedQuasiCrtCardCollection.setLeastAmount(resultSet7.getString("MINCREDITLIMITPERORG"));//MINCREDITLIMITPERORG:准贷记卡_单家行最低授信额
			noDestroyedQuasiCrtCardCollection.setSurplusAmount(resultSet7.getString("USEDCREDITLIMIT"));//USEDCREDITLIMIT:准贷记卡_剩余透支金额
			noDestroyedQuasiCrtCardCollection.setAvg6monthOverdraft(resultSet7.getString("LATEST6MONTHUSEDAVGAMOUNT"));//LATEST6MONTHUSEDAVGAMOUNT:准贷记卡_最近6个月平均剩余额度
			report.setNoDestroyedQuasiCrtCardCollection(noDestroyedQuasiCrtCardCollection);
		}
	}

	/**
	 * 为他人贷款担保信息汇总
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findLoanGuaranteeInfo(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads the guarantee summary, with count, amount and balance kept as text. Each row
		// replaces the previous GuaranteeCollection on the report. With no rows,
		// setGuaranteeCollection is never called.
		String to7Sql = "select * from ICRGUARANTEESUMMARY where REPORTNO = ?";//为他人贷款担保信息汇总
		PreparedStatement t8pStatement = Sqlca.conn.prepareStatement(to7Sql);
		t8pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet8 = t8pStatement.executeQuery();
		while (resultSet8.next()) {
			GuaranteeCollection guaranteeCollection = new GuaranteeCollection();
			guaranteeCollection.setCount(resultSet8.getString("COUNT"));//COUNT:笔数
			guaranteeCollection.setAmount(resultSet8.getString("AMOUNT"));//AMOUNT:金额
			guaranteeCollection.setBalance(resultSet8.getString("BALANCE"));//BALANCE:余额
			report.setGuaranteeCollection(guaranteeCollection);
		}
	}

	/**
	 * 公积金资料
	 *
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findHouseFundPayedRecord(ReportWord report,Transaction Sqlca) throws SQLException{
		// Housing fund rows go into a HashMap keyed by a 1-based counter turned into text,
		// matching the employment map in findProfile. Two rows give the keys "1" and "2", with no
		// ordering promised when iterating the map.
		Map<String,HouseFundPayedRecord> houseFundPayedRecords =  new HashMap<String,HouseFundPayedRecord>();
		String to8Sql = "select * from ICRACCFUND where REPORTNO = ?";//公积金资料
		PreparedStatement t9pStatement = Sqlca.conn.prepareStatement(to8Sql);
		t9pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet9 = t9pStatement.executeQuery();
		// The counter is incremented before it becomes a key, so the first record is stored under
		// "1".
		int i = 0;
		while (resultSet9.next()) {
			i=i+1;
			HouseFundPayedRecord houseFundPayedRecord = new HouseFundPayedRecord();
			houseFundPayedRecord.setAddress(resultSet9.getString("AREA"));//AREA:缴存地
			houseFundPayedRecord.setPayAt(resultSet9.getString("REGISTERDATE"));//REGISTERDATE:缴存起始时间(年月日)
			houseFundPayedRecord.setFirstPayedAt(resultSet9.getString("FIRSTMONTH"));//FIRSTMONTH:初缴当月(年月)
			houseFundPayedRecord.setLastPayedAt(resultSet9.getString("TOMONTH"));//TOMONTH:缴止当月(年月)
			houseFundPayedRecord.setStatus(resultSet9.getString("STATE"));//STATE:个人账户状态
			houseFundPayedRecord.setAmount(resultSet9.getString("PAY"));//PAY:月个人缴存额(元)
			houseFundPayedRecord.setPersonalPercent(resultSet9.getString("OWNPERCENT"));//OWNPERCENT:个人缴存比例(%)
			houseFundPayedRecord.setComponyPercent(resultSet9.getString("COMPERCENT"));//COMPERCENT:单位缴存比例(%)
			houseFundPayedRecord.setCompony(resultSet9.getString("ORGANNAME"));//ORGANNAME:单位名称
			houseFundPayedRecord.setUpdateAt(resultSet9.getString("GETTIME"));//GETTIME:信息更新日期
			houseFundPayedRecords.put(String.valueOf(i), houseFundPayedRecord);
		}
		// The map always exists at this point, so it is set on the report even when no fund rows
		// were read. Callers therefore see an empty map rather than an unset property.
		if(houseFundPayedRecords!=null){
			report.setHouseFundPayedRecord(houseFundPayedRecords);
		}
	}

	/**
	 * 查询被查询记录
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findCheckedRecord(ReportWord report,Transaction Sqlca) throws SQLException{
		// Reads the query-count summary: organisations and queries in the last month split by loan
		// and card approval, self queries, and three two-year counts. Each row replaces the
		// previous CheckedRecord on the report, so the last row wins.
		String to9Sql = "select * from icrrecordsummary where REPORTNO = ?";//查询被查询记录
		PreparedStatement t10pStatement = Sqlca.conn.prepareStatement(to9Sql);
		t10pStatement.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSet10 = t10pStatement.executeQuery();
		while (resultSet10.next()) {
			CheckedRecord checkedRecord = new CheckedRecord();
			checkedRecord.setLastMonthLoanCheckOrgs(resultSet10.getString("ORGSUM1"));//ORGSUM1:最近1个月内的查询机构数(贷款审批)
			checkedRecord.setLastMonthCardCheckOrgs(resultSet10.getString("ORGSUM2"));//ORGSUM2:最近1个月内的查询机构数(信用卡审批)
			checkedRecord.setLastMonthLoanCheck(resultSet10.getString("RECORDSUM1"));//RECORDSUM1:最近1个月内的查询次数(贷款审批)
			checkedRecord.setLastMonthCardCheck(resultSet10.getString("RECORDSUM2"));//RECORDSUM2:最近1个月内的查询次数(信用卡审批)
			checkedRecord.setLastMonthCheckBySelf(resultSet10.getString("RECORDSUMSELF"));//RECORDSUMSELF:最近1个月内本人查询次数
			checkedRecord.setLast2YearsAfterLoaned(resultSet10.getString("TOWYEARRECORDSUM1"));//TOWYEARRECORDSUM1:最近2年内的担保资格审查次数
			checkedRecord.setLast2YearsQualificationCheck(resultSet10.getString("TOWYEARRECORDSUM2"));//TOWYEARRECORDSUM2:最近2年内的贷后管理审查次数
			checkedRecord.setLast2YearsVIPNameCheck(resultSet10.getString("TOWYEARRECORDSUM3"));//TOWYEARRECORDSUM3:最近2年内的特约商户实名审查次数
			report.setCheckedRecord(checkedRecord);
		}
	}

	/**
	 * 查询记录明细
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findCheckDetail(ReportWord report, Transaction Sqlca) throws SQLException{
		// Query history rows keep result-set order, with one CheckDetail per row holding date,
		// operator and reason.
		List<CheckDetail> details = new ArrayList<CheckDetail>();
		String tdSql = "select * from icrrecorddetail where REPORTNO = ?";
		PreparedStatement pdatementtd = Sqlca.conn.prepareStatement(tdSql);
		pdatementtd.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSettd = pdatementtd.executeQuery();
		while (resultSettd.next()) {
			CheckDetail detail = new CheckDetail();
			detail.setCheckedAt(resultSettd.getString("QUERYDATE"));//QUERYDATE:查询日期
			detail.setOperator(resultSettd.getString("QUERIER"));//QUERIER:查询操作员
			detail.setReason(resultSettd.getString("QUERYREASON"));//QUERYREASON:查询原因
			details.add(detail);
		}
		// The list always exists here, so it is set even when empty. This differs from the social
		// security list that follows, which is set only when it has entries.
		if(details!=null){
			report.setCheckDetails(details);
		}

	}

	/**
	 * 查询养老保险参保记录
	 * @param report
	 * @param Sqlca
	 * @throws SQLException
	 */
	public static void findSocialSecurity(ReportWord report,Transaction Sqlca) throws SQLException{
		// Pension insurance rows keep result-set order, with one SocialSecurity per row holding
		// area, dates, base, monthly amount, employer and pause reason.
		List<SocialSecurity> socialSecuritys = new ArrayList<SocialSecurity>();
		String soSql = "select * from ICRENDOWMENTINSURANCEDEPOSIT where REPORTNO = ?";//查询养老保险参保记录
		PreparedStatement p2datementso = Sqlca.conn.prepareStatement(soSql);
		p2datementso.setString(1, report.getSerialNo());//REPORTNO:征信报告编号
		ResultSet resultSetso = p2datementso.executeQuery();
		while (resultSetso.next()) {
			SocialSecurity socialSecurity = new SocialSecurity();
			socialSecurity.setGinsengto(resultSetso.getString("AREA"));//AREA:参保地
			socialSecurity.setInsuredDate(resultSetso.getString("REGISTERDATE"));//REGISTERDATE:参保起始时间(年月日)
			socialSecurity.setCountMonth(resultSetso.getString("MONTHDURATION"));//MONTHDURATION:帐户累计缴存年月
			socialSecurity.setJobMonth(resultSetso.getString("WORKDATE"));//WORKDATE:缴止当月(连续缴存年月)
			socialSecurity.setStatus(resultSetso.getString("STATE"));//STATE:养老保险个人账户状态
			socialSecurity.setPersonageCostNumber(resultSetso.getString("OWNBASICMONEY"));//OWNBASICMONEY:养老保险个人缴存基数
			socialSecurity.setMonthAmount(resultSetso.getString("MONEY"));//MONEY:月养老保险个人缴存额(元)
			socialSecurity.setMessageUpdateDate(resultSetso.getString("GETTIME"));//GETTIME:信息更新日期
			socialSecurity.setUnit(resultSetso.getString("ORGANNAME"));//ORGANNAME:单位名称
			socialSecurity.setCause(resultSetso.getString("PAUSEREASON"));//PAUSEREASON:缴存暂停原因
			socialSecuritys.add(socialSecurity);
		}
		// The list reaches the report only when at least one row was read. With none,
		// setSocialSecuritys is never called.
		if(socialSecuritys!=null && socialSecuritys.size()>0){
			report.setSocialSecuritys(socialSecuritys);
		}
	}
}
