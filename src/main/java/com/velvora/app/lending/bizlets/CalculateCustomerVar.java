/*
 * Derives raw factor values for a credit scorecard from credit-report tables and turns each into a
 * scored Xyd_score_config through CalculateCustomerVarUnit. calculateVar picks scorecard V32 or
 * V31 by customer type and loads its factor settings once. It then runs the factor methods from a
 * start index through x18, each filling one entry of a shared result map, and finally hands that
 * map to calculateSwithcValues. Each factor queries the report by report number, reduces the rows
 * to one string value and stores unit.calculateByCondition's result under the factor key. Time
 * windows are measured by getMonths_between against the report creation date, and every
 * caller-supplied string placed in SQL text goes through escapeSql first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.bean.Xyd_score_config;

import java.util.HashMap;
import java.util.Map;

/**
 * 从征信报告数据中取数，计算评分卡各因子的分数
 *
 */
public class CalculateCustomerVar {
	public Map<String,Double[]> var_x_values = null;

	/**
	 * Read only by getVar_x10, which hands it to LoanRptConn before asking that helper for a
	 * connection; it must be set beforehand for that method.
	 */
	public Transaction SqlcaRpt = null;

	/**
	 * 获得征信报告的日期
	 * @return
	 * @throws Exception 
	 */
	public String getReportDate(Transaction sqlcaRpt,String reportNo) throws Exception{
		String sReportDate = "";
		//ReportDate
		sReportDate = sqlcaRpt.getString("select ReportCreatetime from Reportbaseinfo where ReportNo = '"+escapeSql(reportNo)+"'");
		return sReportDate;
	}
	
	/**
	 * 计算征信报告日期与指定日期相差的月数
	 * @param sqlcaRpt 数据库连接
	 * @param date1 日期，为空时取征信报告日期
	 * @param reportNo 报文编号
	 * @return 相差的月数
	 * @throws Exception
	 */
	public double getMonths_between(Transaction sqlcaRpt,String date1,String reportNo) throws Exception{
		//获取征信报告的日期
		String date2 = getReportDate(sqlcaRpt,reportNo);
		// An empty or null date1 falls back to the report date itself, which makes the result 0
		// months.
		if("".equals(DataConvert.toString(date1))){
			date1 = date2;
		}
		// Both dates are cut to their first seven characters after '.' becomes '/', so day parts
		// are ignored and inputs shorter than seven characters make substring throw. Oracle
		// months_between(report, date1) is positive when date1 is earlier: report "2020.06.15" and
		// date1 "2019.03.01" give months_between(2020/06, 2019/03) = 15.
		String sql = "select months_between(to_date('"+escapeSql(date2.replace('.', '/').substring(0, 7))+"','yyyy/mm')"+
				",to_date('"+escapeSql(date1.replace('.', '/').substring(0, 7))+"','yyyy/mm')) from dual";
		return DataConvert.toDouble(sqlcaRpt.getString(sql));
	}
	
	/**
	 * 取得每个变量数据计算后的评分
	 * @param sqlcaRpt 征信报送数据库连接
	 * @param index 因子序号
	 * @param modelName 评分卡模型名称
	 * @param idType 证件类型
	 * @param certNo 证件号码
	 * @param customerName 客户名称
	 * @param gender 性别
	 * @param house 住房情况
	 * @param age 年龄
	 * @param reportNo 报文编号
	 * @param custType 客户类型
	 * @param technicalTitle 专业技术职称
	 * @param childFlag 子女状况
	 * @param marryStatus 婚姻状况
	 * @param employeeType 单位类型
	 * @param otherEmployer 是否曾经就职于其他单位
	 * @param educationBackground 学历
	 * @return Map<String, Xyd_score_config> 
	 * @throws Exception 
	 */
	public Map<String, Xyd_score_config> getValues(Transaction sqlcaRpt,int index,
				String modelName,String idType,String certNo,String customerName,String gender,
				String house,String age,String reportNo,String custType,String technicalTitle,String childFlag,
				String marryStatus,String employeeType,String otherEmployer, String educationBackground) throws Exception{
		// Only the report number, certificate data, age, customer type and the personal attributes
		// are forwarded; calculateVar decides which factors are computed.
		Map<String, Xyd_score_config> map = calculateVar(sqlcaRpt,index, reportNo, certNo, idType, age, custType, technicalTitle, childFlag, marryStatus, employeeType, otherEmployer, educationBackground);
		return map;
	}
	
	/**
	 * 计算每个因子的分数，从index对应的因子开始依次计算其后的所有因子
	 * @param sqlcaRpt 数据库连接
	 * @param index 因子编号
	 * @param reportNo 报文编号
	 * @param idNo 证件号码
	 * @param idType 证件类型
	 * @param age 年龄
	 * @param custType 客户类型
	 * @param technicalTitle 专业技术职称
	 * @param childFlag 子女状况
	 * @param marryStatus 婚姻状况
	 * @param employeeType 单位类型
	 * @param otherEmployer 是否曾经就职于其他单位
	 * @param educationBackground 学历
	 * @return
	 * @throws Exception 
	 */
	public  Map<String , Xyd_score_config> calculateVar(Transaction sqlcaRpt,int index,String reportNo,String idNo,String idType,String age,String custType,String technicalTitle,String childFlag,String marryStatus,String employeeType,String otherEmployer, String educationBackground) throws Exception{
		// A fresh unit per call; the same unit and the same config map are shared by every factor
		// method below.
		CalculateCustomerVarUnit unit = new CalculateCustomerVarUnit();
		Map<String , Xyd_score_config> values = new HashMap<String,Xyd_score_config>();
		Map<String, Map<String, Object>> map=null;
		String scoreCardInfoNo = "";
		// Any value other than "010", including null, selects scorecard V31.
		if("010".equals(custType)){ //个人客户
			scoreCardInfoNo = "V32";
		}else{
			scoreCardInfoNo = "V31";
		}
		//从数据库中取出配置评分因子信息
		map = unit.queryScoreArrays(sqlcaRpt,scoreCardInfoNo);
		// Cases fall through on purpose: starting at index computes that factor and all later ones
		// up to x18. Index 1 or 2 starts at x2, 10 or 11 starts at x11, and 5 computes x5 to x18.
		// An index outside 1 to 18 computes nothing, and the empty map still goes to
		// calculateSwithcValues.
		switch (index) {
		case 1:
		case 2:
			getVar_x2("x2",sqlcaRpt,unit, values, map,reportNo);
		case 3:
			getVar_x3("x3",sqlcaRpt,unit, values, map,reportNo);
		case 4:
			getVar_x4("x4",sqlcaRpt,unit, values, map,reportNo);
		case 5:
			getVar_x5("x5",sqlcaRpt,unit, values, map,reportNo);
		case 6:
			getVar_x6("x6",sqlcaRpt,unit, values, map, reportNo);
		case 7:
			getVar_x7("x7",sqlcaRpt,unit, values, map, reportNo);
		case 8:
			getVar_x8("x8",sqlcaRpt,unit, values, map, custType, reportNo);
		case 9:
			getVar_x9("x9",sqlcaRpt,unit, values, map, custType, reportNo);
		case 10:
		case 11:
			// The value handed to x11 as its employee type is custType; only when that is empty or
			// null does x11 read EMPLOYEETYPE from ind_info.
			getVar_x11("x11", sqlcaRpt, unit, values, map, custType, idNo, idType);
		case 12:
			getVar_x12("x12", sqlcaRpt, unit, values, map, technicalTitle);
		case 13:
			getVar_x13("x13", sqlcaRpt, unit, values, map, childFlag);
		case 14:
			getVar_x14("x14", sqlcaRpt, unit, values, map, marryStatus);
		case 15:
			getVar_x15("x15", sqlcaRpt, unit, values, map, employeeType);
		case 16:
			getVar_x16("x16", sqlcaRpt, unit, values, map, otherEmployer);
		case 17:
			getVar_x17("x17", sqlcaRpt, unit, values, map, reportNo);
		case 18:
			getVar_x18("x18", sqlcaRpt, unit, values, map, reportNo);
			break;
		default:
			break;
		}
		// Runs after every selected factor has been put into values, so it sees the complete set
		// for this call.
		unit.calculateSwithcValues(sqlcaRpt, values, custType);
		return values;
	}


	
	
	/**
	 * 征信变量 - x1子女标志
	 * @param childFlag 子女标志，为空时从客户信息中查询
	 * @param idNo2 证件号码
	 * @param idType 证件类型
	 * @throws Exception
	 */
	public double getVar_x1(String attribute,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String childFlag,String idNo,String idNo2,String idType) throws Exception{
		String var_x = null;
		var_x = childFlag;
		// A supplied child flag wins; only an empty or null one triggers the lookup in ind_info by
		// certificate type and number.
		if("".equals(var_x) || var_x == null){
			String sql = "select CHILDFLAG from ind_info where certtype='"+escapeSql(idType)+"' and certid='"+escapeSql(idNo2)+"'"; 
			var_x = DataConvert.toString(sqlcaRpt.getString(sql));
		}
		values.put(attribute , unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(var_x)));
		// All getVar methods return 0.0; their real output is the entry they put into values.
		return 0.0;
	}
	/**
	 * 征信变量 - 近两年内未结清账户的授信额度合计
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x2(String attribute,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String reportNo) throws Exception{
		String var_x = "";
		double cardCount = 0.0;
		// Rows whose state is settled, bad debt, transferred out or written off are excluded
		// before any date check.
		String sql = "select STATEENDDATE,CREDITLIMITAMOUNT from ICRLOANINFO where REPORTNO = '"+escapeSql(reportNo)+"' and STATE not in ('结清','呆账','转出','核销')";
		ASResultSet rs = sqlcaRpt.getASResultSet(sql);
		while(rs.next()){
			//比较状态截止日期与报告日期相差的月份
			if(getMonths_between(sqlcaRpt,rs.getString("STATEENDDATE"),reportNo)<=24){
				//累加授信额度
				cardCount = cardCount + DataConvert.toDouble(rs.getString("CREDITLIMITAMOUNT"));
				// var_x stays empty when no row qualifies, so the scorer receives an empty string
				// rather than 0 for "no such accounts".
				var_x = DataConvert.toString(cardCount);
			}
		}
		if(rs != null){
			rs.close();
		}
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 近6个月内“审批”类的资信调查次数
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x3(String attribute,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String reportNo) throws Exception{
		String var_x = "";
		String reportDate = getReportDate(sqlcaRpt,reportNo); //得到我们系统中的征信日期
		double paLoanApprovalQryCount = 0; //报告当日的贷款审批查询次数，不计入结果
		//1.取贷款审批的查询次数
		String sql = "select count(1) from CCF_QUERYRECORD where  refid = '"+escapeSql(reportNo)+"' and querydate in('"+escapeSql(reportDate.replace('/', '.'))+"') and QueryReason in ('贷款审批')";
		// Counts loan-approval queries dated on the report date itself, comparing against the
		// report date with '/' turned into '.'.
		paLoanApprovalQryCount = DataConvert.toDouble(sqlcaRpt.getString(sql));
		//报告当日的贷款审批查询最多按1次扣除
		if(paLoanApprovalQryCount >0){
			// Capped at 1, so at most one same-day approval query is removed later whatever the
			// count.
			paLoanApprovalQryCount = 1;
		}
		//近6个月内“审批”的资信调查次数 
		sql = "SELECT sum(case when to_date(to_char(add_months(to_date('"+escapeSql(reportDate)+"','yyyy/mm/dd'), -6),'yyyy/mm'),'yyyy/mm') <=to_date(substr(QueryDate,0,7),'yyyy/mm') and QueryReason like ('%审批%') then 1 else 0 end) as paloanquery"+
		" from CCF_QUERYRECORD where refid = '"+escapeSql(reportNo)+"' and to_char('"+escapeSql(reportDate.replace('/', '.'))+"')>=QueryDate" ;
		// Sums queries whose reason contains the approval keyword, dated no later than the report
		// date and no earlier than the month six months before the report month.
		double loanApprovalQueryCount = DataConvert.toDouble(sqlcaRpt.getString(sql));
		// The deduction applies only to a positive total: 4 approval queries in the window with 2
		// on the report day give 4 - 1 = 3, and a total of 0 stays 0.
		if(loanApprovalQueryCount > 0){
			loanApprovalQueryCount = loanApprovalQueryCount - paLoanApprovalQryCount;
		}
		var_x = DataConvert.toString(loanApprovalQueryCount);
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 2年内信用卡批复的信用额度
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x4(String attribute,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String reportNo) throws Exception{
		String var_x = "";
		// Incremented for each counted card alongside the limit sum.
		int activeCount = 0;
		double creditLmit = 0.0;
		//两年以内信用卡批复的信用额度
		ASResultSet rs = sqlcaRpt.getASResultSet("select bri.state_end_date,bri.share_credit_limit_amount,ai.CREDIT_LIMIT_AMOUNT,cd.state "+ 
		" from ccf_pbc_bank_awardcredit_info  ai, ccf_pbc_credit_detail cd,ccf_pbc_bank_Repay_Info bri "+
		" where ai.refid = cd.refid and cd.refid = bri.refid "+
		"and cd.seq_no = ai.ref_id and cd.seq_no = bri.ref_id "+  
		"and cd.refid = '"+escapeSql(reportNo)+"'"+
		" and ai.currency = '人民币'"+
		" and cd.credit_detail_type_cd in('2','3') "+ 
		" and cd.state not in ('4|销户')");
		while(rs.next()){
			if("5|呆帐".equals(rs.getString("state"))){//呆帐的账户不论日期都计入
				activeCount++;
				// A bad-debt card counts regardless of its date. The card limit is used unless it
				// converts to 0, in which case the shared credit limit is taken instead.
				creditLmit += (DataConvert.toDouble(rs.getString("CREDIT_LIMIT_AMOUNT"))==0)?DataConvert.toDouble(rs.getString("share_credit_limit_amount")):DataConvert.toDouble(rs.getString("CREDIT_LIMIT_AMOUNT"));
				var_x = DataConvert.toString(creditLmit);
			}else if(getMonths_between(sqlcaRpt,rs.getString("state_end_date"),reportNo) <= 24){
				// Non-bad-debt cards count only when their state end date is within 24 months of
				// the report month.
				activeCount++;
				creditLmit += (DataConvert.toDouble(rs.getString("CREDIT_LIMIT_AMOUNT"))==0)?DataConvert.toDouble(rs.getString("share_credit_limit_amount")):DataConvert.toDouble(rs.getString("CREDIT_LIMIT_AMOUNT"));
				var_x = DataConvert.toString(creditLmit);
			}
		}
		if(rs != null)rs.close();
		// With no qualifying card the value stays empty, not "0".
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}	
	/**
	 * 征信变量 - 两年内信用卡已用额度占共享授信额度的百分比
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x5(String attribute,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String reportNo) throws Exception{
		String var_x = "";
		double total = 0.0 , used = 0.0;
		//两年以内信用卡使用/放款总额
		ASResultSet rs = sqlcaRpt.getASResultSet("select bri.state_end_date,bri.used_credit_limit_amount,bri.share_credit_limit_amount "+ 
		" from ccf_pbc_bank_awardcredit_info  ai, ccf_pbc_credit_detail cd,ccf_pbc_bank_Repay_Info bri "+
		" where ai.refid = cd.refid and cd.refid = bri.refid "+
		"and cd.seq_no = ai.ref_id and cd.seq_no = bri.ref_id "+  
		"and cd.refid = '"+escapeSql(reportNo)+"'"+
		" and ai.currency = '人民币'"+
		" and cd.credit_detail_type_cd in('2','3') "+
		" and cd.state in ('1|正常','2|冻结','3|止付','6|未激活')");
		while(rs.next()){
			// Only cards in normal, frozen, stop-payment or inactive state reach here, and only
			// those within 24 months add to the sums.
			if(getMonths_between(sqlcaRpt,rs.getString("state_end_date"),reportNo)<=24){
				//已使用额度
				used += DataConvert.toDouble(rs.getString("used_credit_limit_amount"));
				//共享授信额度
				total += DataConvert.toDouble(rs.getString("share_credit_limit_amount"));
				// The ratio is recomputed after each qualifying row from the running totals, and
				// skipped while the shared total is still 0 to avoid dividing by zero. Used 3000
				// against shared limits of 10000 gives 30. If every total stays 0, the value
				// remains empty.
				if(total!=0){
					var_x = DataConvert.toString(used/total*100);
				}
			}
		}
		if(rs != null)rs.close();
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 近一年信用卡逾期月份最大值，有呆账时取7
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x6(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map, String reportNo) throws Exception{
		String var_x = "";
		String settlementDate = "";
		String sql;
		//24个月的还款状态
		String[][] monthsBack = sqlcaRpt.getStringMatrix("select "+
				"ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE,TEN,ELEVEN,TWELVE,THIRTEEN,"
				+"FOURTEEN,FIFTEEN,SIXTEEN,SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,"
				+"TWENTY_THREE,TWENTY_FOUR,"+
		"to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE" +
		",b.Used_Highest_Amount"+
		" from ccf_payingstateoflatest24mon a,ccf_pbc_bank_repay_info b "+
		"where a.refid=b.refid and a.snumber=b.ref_id "+
		"and a.refid='"+escapeSql(reportNo)+"' and a.objecttype='ccPaying'");
		double num = 0;
		double monthsNum = 0;
		for(int i = 0; i < monthsBack.length; i ++){
			settlementDate = monthsBack[i][24];
			if(settlementDate == null || "".equals(settlementDate)){
				continue;
			}
			// The reformatted date has exactly ten characters; any other length skips the row's
			// statuses.
			if(settlementDate.length() == 10){
				// The loop bound is the row width minus one, so it visits column 24 as well; the
				// window test below restricts which columns are actually read.
				for(int j = 0; j <  monthsBack[i].length - 1; j ++){
					//只取报告日期前12个月内的还款状态
					if(getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)<12 && j < 12 - getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)){
						// A status is taken as an overdue month count only when found at a
						// position above 0 in the list of digits 1 to 8, so an empty status
						// (position 0) is ignored. The largest such count seen is kept.
						if(",1,2,3,4,5,6,7,8".indexOf(monthsBack[i][j])>0){
							monthsNum = DataConvert.toDouble(monthsBack[i][j]);
							if(DataConvert.toDouble(var_x) < monthsNum){
								var_x =DataConvert.toString(monthsNum );
							}
						}
						// Once any in-window column is examined, an empty result becomes "0",
						// separating "checked, no overdue" from "no in-window data".
						if("".equals(var_x)){
							var_x ="0";
						}
					}
				}
			}
		}
		//取已销户信用卡12个月内的逾期记录
		sql = "select a.month,a.last_months from ccf_pbc_bank_overdue_record a,ccf_pbc_credit_detail b "+
		"where a.refid=b.refid and a.ref_id=b.seq_no "+
		"and a.refid='"+escapeSql(reportNo)+"' and b.credit_detail_type_cd in('2','3') and b.state='4|销户'";
		ASResultSet rs = sqlcaRpt.getASResultSet(sql);
		while(rs.next()){
			String month = rs.getString("month");
			String lastmonths = rs.getString("last_months");
			// Closed cards contribute the number of months from their overdue records dated less
			// than 12 months before the report, if larger than the current maximum.
			if(getMonths_between(sqlcaRpt,month,reportNo) < 12 && DataConvert.toDouble(var_x) < DataConvert.toDouble(lastmonths)){
				var_x = lastmonths;
			}
			if("".equals(var_x)){
				var_x = "0";
			}
		}
		if(rs != null)rs.close();
		//判断是否是呆账，如果是呆账，直接赋最低分
		//当前所有的呆账
		double respiteMoney = DataConvert.toDouble(sqlcaRpt.getString("select count(1) from ccf_pbc_credit_detail b where  b.refid = '"+escapeSql(reportNo)+"' and b.credit_detail_type_cd in ('2', '3') and b.state like '%呆账%'"));
		// Any credit card whose state contains the bad-debt keyword forces the value to 7,
		// overriding the maximum found above.
		if(respiteMoney > 0){
			var_x = "7";
		}
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 近两年贷记卡当前逾期金额合计
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x7(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map, String reportNo) throws Exception{
		String var_x = "";
		double overdueSum = 0.0; //逾期金额
		double balanceSum = 0.0;
		//最近两年的逾期金额
		ASResultSet rs = sqlcaRpt.getASResultSet("select bco.curr_overdue_amount as curr_overdue_amount,bri.State_End_Date as State_End_Date, bri.used_highest_amount as used_highest_amount from ccf_pbc_bank_curr_overdue bco, ccf_pbc_credit_detail     cd, ccf_pbc_bank_repay_info   bri where bco.refid = cd.refid and cd.refid = bri.refid and bco.ref_id = cd.seq_no and bri.ref_id = cd.seq_no and cd.refid='"+escapeSql(reportNo)+"' "+
		"and cd.credit_detail_type_cd='2' and cd.state in('1|正常','2|冻结','3|止付')");
		while(rs.next()){
			double tempMoney = DataConvert.toDouble(rs.getString("curr_overdue_amount")); 
			// Only cards of type 2 in active states reach here. Each row with a non-negative
			// overdue amount and a state end date within 24 months adds to the sum, and balanceSum
			// only counts those rows.
			if(getMonths_between(sqlcaRpt,rs.getString("State_End_Date"),reportNo)<=24 && tempMoney>=0){
				balanceSum += 1; //信用卡张数
				overdueSum += tempMoney; //逾期金额
				var_x = DataConvert.toString(overdueSum);
			}
		}
		// When no row qualified but the report still has active type-2 cards, the value becomes
		// "0". An empty value therefore means no such cards at all.
		if("".equals(var_x) && DataConvert.toInt(sqlcaRpt.getString("select count(1) from ccf_pbc_credit_detail where credit_detail_type_cd='2' and state in('1|正常','2|冻结','3|止付') "+
				" and refid='"+escapeSql(reportNo)+"'"))>0){
			var_x = "0";
		}
		if(rs != null)rs.close();
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 贷款逾期月份最大值，客户类型为020时取近12个月，否则取近6个月，有呆账时取7
	 * @param custType 客户类型
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x8(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String custType, String reportNo) throws Exception{
		String var_x = "";
		String settlementDate = "";
		String sql;
		String[][] monthsBack = sqlcaRpt.getStringMatrix("select "+
				"ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE,TEN,ELEVEN,TWELVE,THIRTEEN,"
				+"FOURTEEN,FIFTEEN,SIXTEEN,SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,"
				+"TWENTY_THREE,TWENTY_FOUR,"+
		"to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE"+
		" from ccf_payingstateoflatest24mon " +
		" where objecttype='"+"loanPaying"+"' "+
		" and refid = '"+escapeSql(reportNo)+"'");
		double monthsNum = 0;
		for(int i = 0; i < monthsBack.length; i ++){
			settlementDate = monthsBack[i][24];
			if(settlementDate == null || "".equals(settlementDate)){
				continue;
			}
			if(settlementDate.length() == 10){
				for(int j = 0; j <  monthsBack[i].length - 1; j ++){
					// Customer type "020" uses a 12-month window; any other type uses 6 months,
					// with the same column rule as x6: settlement 2 months before the report under
					// the 6-month window reads columns 0 to 3.
					if("020".equals(custType)){
						if(getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)<12 && j < 12 - getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)){
							// Unlike x6, this test accepts position 0, which an empty status
							// matches; its converted value only matters if it exceeds the current
							// maximum.
							if(",1,2,3,4,5,6,7,8".indexOf(monthsBack[i][j]) >= 0){
								monthsNum = DataConvert.toDouble(monthsBack[i][j]);
								if(DataConvert.toDouble(var_x) < monthsNum){
									var_x = DataConvert.toString(monthsNum);
									System.out.println(var_x);
								}
							}
						}
					}else{
						if(getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)<6 && j < 6 - getMonths_between(sqlcaRpt,monthsBack[i][24],reportNo)){
							if(",1,2,3,4,5,6,7,8".indexOf(monthsBack[i][j]) >= 0){
								monthsNum = DataConvert.toDouble(monthsBack[i][j]);
								if(DataConvert.toDouble(var_x) < monthsNum){
									var_x = DataConvert.toString(monthsNum);
								}
							}
						}
					}
					if("".equals(var_x)){
						var_x = "0";
					}
				}
			}
		}
		//取已结清或转出贷款的逾期记录
		sql = "select a.month,a.last_months from ccf_pbc_bank_overdue_record a,ccf_pbc_credit_detail b "+
		"where a.refid=b.refid and a.ref_id=b.seq_no "+
		"and a.refid='"+escapeSql(reportNo)+"' and b.credit_detail_type_cd in('1') and b.state in('3|结清','5|转出')";
		// Seeds the running maximum with the value from the 24-month history so settled or
		// transferred loans can only raise it.
		monthsNum = DataConvert.toDouble(var_x);
		ASResultSet rs = sqlcaRpt.getASResultSet(sql);
		while(rs.next()){
			String month = rs.getString("month");
			String lastmonths = rs.getString("last_months");
			if("020".equals(custType)){
				if(getMonths_between(sqlcaRpt,month,reportNo) < 12){
					if(monthsNum < DataConvert.toDouble(lastmonths)){
						monthsNum = DataConvert.toDouble(lastmonths);
					}
					// The value is rewritten from the running maximum for every in-window record,
					// so it becomes numeric even if it was empty before.
					var_x = DataConvert.toString(monthsNum);
					if("".equals(var_x)){
						var_x = "0";
					}
				}
			}else{
				if(getMonths_between(sqlcaRpt,month,reportNo) < 6){
					if(monthsNum < DataConvert.toDouble(lastmonths)){
						monthsNum = DataConvert.toDouble(lastmonths);
					}
					var_x = DataConvert.toString(monthsNum);
					if("".equals(var_x)){
						var_x = "0";
					}
				}
			}

		}
		if(rs!=null)rs.close();
		//判断是否是呆账，如果是呆账，直接赋最低分
		//当前所有的呆账
		double respiteMoney = DataConvert.toDouble(sqlcaRpt.getString("select count(1) from ccf_pbc_credit_detail b where  b.refid = '"+escapeSql(reportNo)+"' and b.credit_detail_type_cd ='1' and b.state like '%呆账%'"));
		// Any loan whose state contains the bad-debt keyword forces the value to 7 regardless of
		// the overdue months found.
		if(respiteMoney > 0){
			var_x = "7";
		}
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 最早开户日期距征信报告日期的月数
	 * 客户类型为020时取信用卡，否则取贷款
	 * @param custType 客户类型
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x9(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String custType, String reportNo) throws Exception{
		String var_x = "";
		String sql = "";
		// Customer type "020" measures from the earliest credit-card opening date; any other type
		// uses the earliest loan opening date.
		if("020".equals(custType)){
			//求最早开卡时间 
			sql = "select min((to_char(to_date(bai.open_date,'yyyy/mm/dd'),'yyyy/mm/dd'))) as date1 "+
			" from ccf_pbc_bank_awardcredit_info bai, ccf_pbc_credit_detail cd "+
			"where cd.refid = bai.refid and bai.ref_id = cd.seq_no "+
			"and cd.refid='"+escapeSql(reportNo)+"'" +
			" and cd.credit_detail_type_cd in ('2','3')";
		}else{
			//求最早贷款开立时间
			sql = "select min((to_char(to_date(a.open_date,'yyyy/mm/dd'),'yyyy/mm/dd'))) as date2 "+
			" from ccf_pbc_bank_contract_info a, ccf_pbc_credit_detail b "+
			"where a.refid = b.refid  and a.ref_id=b.seq_no "+
			" and b.refid='"+escapeSql(reportNo)+"' "+
			" and b.credit_detail_type_cd='1'";
		}
		// Dates are normalised to yyyy/mm/dd before min, so the string minimum is also the
		// earliest date.
		String date = DataConvert.toString(sqlcaRpt.getString(sql)); 
		// No opened account leaves the value empty. Otherwise the value is its age in months:
		// opened 2015/01 against a 2020/06 report gives 65.
		if(!"".equals(date)){
			var_x = DataConvert.toString(getMonths_between(sqlcaRpt,date,reportNo));
		}
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - 评分卡最低分
	 * @param specialFactor 特殊情况类型
	 * @param idNo 证件号码
	 * @param special 特殊情况
	 * @throws Exception
	 */
	public double getVar_x10(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map,String specialFactor, String idNo, String special) throws Exception{
		LoanRptConn conn = new LoanRptConn();
		conn.sqlcaRpt = SqlcaRpt;
		// LoanRptConn.run supplies the connection used for score_card_info, which may differ from
		// sqlcaRpt.
		Transaction rptSqlca = (Transaction) conn.run(sqlcaRpt);
		String var_x = DataConvert.toString(rptSqlca.getString("select B_SCORE_MIN from  score_card_info where id_no='"+escapeSql(idNo)+"'"));
		//连接由本次创建时需要关闭
		if(conn.isSelfCreate()){
			// A failure while disconnecting is printed and swallowed, so the score is still
			// stored.
			try {
				rptSqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 - x11职业
	 * @param employeeType 职业，为空时从客户信息中查询
	 * @param idNo 证件号码
	 * @param idType 证件类型
	 * @throws Exception
	 */
	public double getVar_x11(String attribute ,Transaction sqlcaRpt,CalculateCustomerVarUnit unit,Map<String , Xyd_score_config> values,Map<String, Map<String, Object>> map, String employeeType, String idNo, String idType) throws Exception{
		//		获取征信人员信息
		String var_x = employeeType;
		// The given value wins; only an empty or null one is replaced by EMPLOYEETYPE from
		// ind_info for the given certificate type and number.
		if("".equals(var_x) || var_x == null){
			String sql = "select EMPLOYEETYPE from ind_info where certtype='"+escapeSql(idType)+"' and certid='"+escapeSql(idNo)+"'";
			var_x = DataConvert.toString(sqlcaRpt.getString(sql));
		}
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(var_x)));
		return 0.0;
	}
	/**
	 * 征信变量 - x12专业技术职称
	 * @param technicalTitle 专业技术职称
	 * @throws Exception
	 */
	public double getVar_x12(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String , Xyd_score_config> values, Map<String, Map<String, Object>> map, String technicalTitle) throws Exception{
		// Attribute factors x12 to x16 score the caller's value as given, with no database lookup
		// of their own.
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(technicalTitle)));
		return 0.0;
	}
	/**
	 * 征信变量 - 子女状况
	 * @param attribute 属性
	 * @param childFlag 子女状况
	 * @throws Exception
	 */
	public double getVar_x13(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String , Xyd_score_config> values, Map<String, Map<String, Object>> map, String childFlag) throws Exception{
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(childFlag)));
		return 0.0;
	}
	/**
	 * 征信变量 - 婚姻状况
	 * @param marryStatus 婚姻状况
	 * @throws Exception
	 */
	public double getVar_x14(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String , Xyd_score_config> values, Map<String, Map<String, Object>> map, String marryStatus) throws Exception{
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(marryStatus)));
		return 0.0;
	}
	/**
	 * 征信变量 - 单位类型
	 * @param employeeType 单位类型
	 * @throws Exception
	 */
	public double getVar_x15(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String, Xyd_score_config> values,Map<String, Map<String, Object>> map,String employeeType) throws Exception{
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(employeeType)));
		return 0.0;
	}
	/**
	 * 征信变量 - 是否曾经就职于其他单位
	 * @param otherEmployer 是否曾经就职于其他单位
	 * @throws Exception
	 */
	public double getVar_x16(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String, Xyd_score_config> values,Map<String, Map<String, Object>> map,String otherEmployer) throws Exception{
		values.put(attribute, unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(otherEmployer)));
		return 0.0;
	}
	/**
	 * 征信变量 - 近两年未结清贷款余额合计
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x17(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String, Xyd_score_config> values,Map<String, Map<String, Object>> map, String reportNo) throws Exception{
		String var_x = "";
		double lastMoney = 0.0;
		ASResultSet rs = sqlcaRpt.getASResultSet("select bci1.state_end_date,bci1.balance "+
				"from ccf_pbc_credit_detail         cd, "+
				"ccf_pbc_bank_contract_info    bci, "+
				"ccf_pbc_bank_curraccount_info bci1 "+
				"where cd.refid = bci.refid "+
				"and bci.refid = bci1.refid "+
				"and cd.seq_no = bci.ref_id "+
				"and cd.seq_no = bci1.ref_id "+
				"and cd.refid = '"+escapeSql(reportNo)+"' "+
		"and cd.state not in('3|结清','4|呆账','5|转出','6|核销')");
		while(rs.next()){
			//比较状态截止日期与报告日期相差的月份
			if(getMonths_between(sqlcaRpt,rs.getString("state_end_date"),reportNo)<=24){
				lastMoney += DataConvert.toDouble(rs.getString("balance"));
				// With no qualifying loan the value stays empty rather than "0".
				var_x = DataConvert.toString(lastMoney);
			}
		}
		if(rs!=null)rs.close();
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, var_x));
		return 0.0;
	}
	/**
	 * 征信变量 -学历
	 * @param reportNo 报文编号
	 * @throws Exception
	 */
	public double getVar_x18(String attribute, Transaction sqlcaRpt, CalculateCustomerVarUnit unit, Map<String, Xyd_score_config> values,Map<String, Map<String, Object>> map, String reportNo) throws Exception{
		String var_x = "";
		String sql = "select EDU_LEVEL_CD "+
		" from CCF_pbc_identity where refid='"+escapeSql(reportNo)+"' " ;
		// Education level comes from the report's identity record; getString's result is converted
		// before scoring.
		var_x = DataConvert.toString(sqlcaRpt.getString(sql));
		values.put(attribute ,unit.calculateByCondition(sqlcaRpt,map, attribute, DataConvert.toString(var_x)));
		return 0.0;
	}

	/**
	 * 获取卡片准入分数（卡片评分）
	 * @param sqlcaRpt 数据库连接
	 * @param reportNo 报文编号
	 * @return
	 * @throws Exception 
	 */
	public String getCardScore(Transaction sqlcaRpt,String reportNo) throws Exception{
		String sScore = "";
		return sScore;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 字符串值
	 * @return 转义后的字符串
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside a quoted SQL literal: O'Neil becomes
		// O''Neil. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
