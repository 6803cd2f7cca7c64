/*
 * Derives scorecard features from credit-report tables keyed by one report number and writes each
 * one as an attribute on the Apply script object. initializecreditReportByScoreCard runs a fixed
 * sequence of queries covering card overdue sums, limits, loan totals, maximum repayment states,
 * working years, card usage rate, education, query counts, account ages and a housing-loan flag.
 * Most features use -1 to mean that no matching data exists. The static helpers pull digits out of
 * repayment-status strings, count months between dates, and add or round through BigDecimal. Every
 * method is static and keeps no state between calls.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.IScriptObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  人行测试集对应测试功能，进特征提取等
 */
public class CustomerCardCalculate
{
	
	/**
	 * 根据申请信息以及人行报告信息，查询计算个人评分卡
	 * @param Sqlca					交易句柄
	 * @param CertType				证件类型
	 * @param CertID				证件号码
	 * @param ReportNo				征信编号
	 * @param Apply					申请对象
	 * @throws Exception
	 */
	public static void initializecreditReportByScoreCard(Transaction Sqlca, String CertType,String CertID,String ReportNo, IScriptObject Apply) throws Exception{
		String sHisSixStateLoan = "";
		// Starts at "0", so this default is kept when RecordConsult_Query has no row for the
		// report.
		String sHisSixQueryApprove = "0";
		String sHisSixStateCreditcard = "";
		String sHis12StateLoan = "";
		String sHis12StateCreditcard = "";
		String sHis6StateLoan = "";
		String sHis6StateCreditcard = "";
		String sHis6StateLoanMax="";
		String sHis6StateCreditcardMax="";
		Object sOperationMode = null;
		double dSum1 = 0;
		double dSum2 = 0;
		double dSum3 = 0;
		double dSum4 = 0;
		int iHis12Overdue = 0;
		int iHis6Overdue = 0;
		// Single quotes are doubled so the report number can sit inside the quoted SQL literals
		// built below; a null stays null.
		ReportNo = escapeSqlLiteral(ReportNo);
		//1,贷记卡当前总逾期金额
		dSum1 = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(CURROVERDUEAMOUNT),0) FROM  Creditconsult_Record where CardType = '01' and state ='01' and ReportNo = '"+ReportNo+"'"));
		//2,贷记卡非正常状态已用额度
		dSum2 = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(UsedCreditLimitAmount),0) FROM  Creditconsult_Record where CardType = '01' and state in ('02','04','05','06','07') and ReportNo = '"+ReportNo+"'"));
		//3,贷记卡非正常状态逾期金额
		dSum3 = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(CURROVERDUEAMOUNT),0) FROM Creditconsult_Record where CardType = '01' and state in ('02','04','05','06','07') and ReportNo = '"+ReportNo+"'"));
		//总逾期金额
		double dSumAll = 0;
		// 没有贷记卡记录时为0
		int iCount = 0;
		// 贷记卡
		ASResultSet rs = Sqlca.getASResultSet("select state from  Creditconsult_Record where CardType = '01' and state in ('01','02','04','05','06','07')  and ReportNo = '"+ReportNo+"'");
		// The loop only detects whether at least one card row in the listed states exists; the
		// state value itself is never read.
		while (rs.next()) {
			iCount= 1;
		}
		// The result set is released by closing its underlying statement.
		rs.getStatement().close();
		// -1 separates "no credit cards" from "cards with zero overdue". Otherwise the three sums
		// are added through BigDecimal, so 100.1 + 0.2 + 0 gives 100.3.
		if(iCount==0){
			dSumAll = -1;
		}else{
			dSumAll = add(add(dSum1, dSum2),dSum3);
		}
		ARE.getLog().info("------dsum1=----"+dSum1+"---dsum2=----"+dSum2+"------------贷记卡当前总逾期金额------------------------："+dSumAll);
		Apply.setAttribute("SumOverDues", dSumAll);
			
		//5,信用卡总额度(贷记卡和准贷记卡)
		double dCreditCardSum = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(Creditline),-1) FROM  Creditconsult_Record where CardType in ('01','02') and state in ('01','02')  and ReportNo = '"+ReportNo+"'"));
		// nvl(...,-1) turns the SUM over zero matching rows into -1, giving the same no-data
		// marker as above.
		Apply.setAttribute("CreditCardSum", dCreditCardSum);
		
		//6,信用卡共享额度
		double dShareCreditCardSum = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(Sharecreditlimitamount),-1) FROM  Creditconsult_Record where CardType in ('01','02') and state ='01' and ReportNo = '"+ReportNo+"'"));
		
		//7,贷款总额度
		double dCreditSum = DataConvert.toDouble(Sqlca.getString("select nvl(Sum(CREDITLINE),-1) from LoanRecord_Info where CreditState in ('01','02') and ReportNo = '"+ReportNo+"'"));
		// The loan total and the loan balance below use the same -1 marker when no loan is in
		// state 01 or 02.
		Apply.setAttribute("BusinessSum", dCreditSum);
		
		//8,贷款总余额
		double dCreditBalance = DataConvert.toDouble(Sqlca.getString("select nvl(Sum(balance),-1) from LoanRecord_Info where CreditState in ('01','02') and ReportNo = '"+ReportNo+"'"));
		Apply.setAttribute("BusinessBalance", dCreditBalance);
		// Every loan row of the report is read here, whatever its CreditState.
		ASResultSet rs2 = Sqlca.getASResultSet("select Latest6Sum,Latest12Sum from LoanRecord_Info where  ReportNo = '"+ReportNo+"'");
		// 贷款
		int iCountSix = 0;
		String sHis12Overdue = "";
		String sHis6Overdue = "";
		// For each loan, the highest single digit in its 12-month and 6-month repayment strings is
		// compared with the running maximum. For example, a Latest12Sum of "N/1/2/N" contributes
		// "2".
		while (rs2.next()) {
				String sHisLoan12Month = DataConvert.toString(rs2.getString("Latest12Sum"));
				String sHisLoan6Month = DataConvert.toString(rs2.getString("Latest6Sum"));
				
				//贷款,近12个月最大逾期
				if(DataConvert.toInt(sHis12Overdue) < DataConvert.toInt(getMaxNumber(sHisLoan12Month))){
					sHis12Overdue=getMaxNumber(sHisLoan12Month);
				}
				
				//贷款,最近6个月最大逾期
				if(DataConvert.toInt(sHis6Overdue) < DataConvert.toInt(getMaxNumber(sHisLoan6Month))){
					sHis6Overdue=getMaxNumber(sHisLoan6Month);
				}
				
				//贷款,近12个月最大状态
				if(DataConvert.toInt(sHis12StateLoan) < DataConvert.toInt(getMaxNumber(sHis12Overdue))){
						sHis12StateLoan = sHis12Overdue;
					}
				//贷款,最近6个月最大状态
				if(DataConvert.toInt(sHis6StateLoan) < DataConvert.toInt(getMaxNumber(sHis6Overdue))){
					sHis6StateLoan = sHis6Overdue;
					}
							
				// Records that at least one loan row was seen. This drives the -1 override below.
				iCountSix = 1;
			}
		rs2.getStatement().close();
		// An empty value means no digit above zero was found, so it becomes "0". The checks that
		// follow replace it with -1 when there were no loan rows at all.
		if("".equals(sHis12StateLoan)){
			sHis12StateLoan ="0";
		}
		if("".equals(sHis6StateLoan)){
			sHis6StateLoan ="0";
		}
		if(iCountSix==0){
			sHis12StateLoan ="-1";
		}
		if(iCountSix==0){
			sHis6StateLoan ="-1";
		}
		
		//11,贷款,最近12个月最大状态
		Apply.setAttribute("MaxLatest12State",sHis12StateLoan);
		//12,贷款,最近6个月最大状态
		Apply.setAttribute("MaxLatest6State",sHis6StateLoan);
			
		//12,工作年限
		String sOccupationYear = DataConvert.toString(Sqlca.getString("select (substr(GetTime,0,4) - substr(StartYear,0,4)) as OccupationYear from WorkConsult_Record  where ReportNo = '"+ReportNo+"' " +
				"and length(StartYear)>=4 and length(GetTime)>=4 order by GetTime DESC, substr(StartYear, 0, 4) asc"));
		// The query takes the GetTime year minus the StartYear year, ordered with the latest
		// GetTime and the earliest start first. No qualifying work record gives -1.
		if("".equals(sOccupationYear)){
			sOccupationYear ="-1";
		}
		Apply.setAttribute("OccupationYear",sOccupationYear);
		ARE.getLog().info("-------------------------工作年限------------------------："+sOccupationYear);
		
		//13,信用卡总使用率
		double dUserCardSum = DataConvert.toDouble(Sqlca.getString("select nvl(sum(USEDCREDITLIMITAMOUNT),0) from  Creditconsult_Record where  state ='01' and ReportNo = '"+ReportNo+"'"));
		String sCreditCardZY = "";
		// The usage rate is the used amount divided by the shared limit, times 100, rounded to 2
		// places. For example, 3000 used against 10000 shared gives 30.0. A shared sum of -1 (no
		// rows) or 0 gives -1 instead of dividing.
		if(dShareCreditCardSum==-1){
			sCreditCardZY = "-1";
		}else{
			if(dShareCreditCardSum==0){
				sCreditCardZY = "-1";
			}else{
				double dCreditCardZY = dUserCardSum/dShareCreditCardSum*100;
				sCreditCardZY =DataConvert.toString(round(dCreditCardZY,2));
			}
		}
		Apply.setAttribute("CreditCardRate",sCreditCardZY);
		ARE.getLog().info("----------dUserCardSum=："+dUserCardSum+"-----dCreditCardSum---------"+dCreditCardSum+"-------dShareCreditCardSum------"+dShareCreditCardSum);
		ARE.getLog().info("-------------信用卡总额度使用率----4-----"+sCreditCardZY+"-------------"+dUserCardSum/dShareCreditCardSum*100);
				
		//15,最高学历
		String sReportEdulevel = "";
		// The education value is stored exactly as read, with no -1 default.
		sReportEdulevel = DataConvert.toString(Sqlca.getString("select EduExperience from ReportConsult_Info where ReportNo = '"+ReportNo+"'"));
		Apply.setAttribute("ReportEdulevel",sReportEdulevel);
		ARE.getLog().info("-------------------------最高学历------------------------："+sReportEdulevel);
		int rowCount = 0;
		String sHis12Month = "";
		// Unlike the earlier card queries, this one reads card rows of every type and state.
		ASResultSet rs3 = Sqlca.getASResultSet("select Latest12Sum from  Creditconsult_Record where  ReportNo = '"+ReportNo+"'");
		while (rs3.next()) {
			String sHisCreditCard12Month = DataConvert.toString(rs3.getString("Latest12Sum"));
			
			//最近12个月最大状态
			if(DataConvert.toInt(sHis12Month) < DataConvert.toInt(getMaxNumber(sHisCreditCard12Month))){
				sHis12Month=getMaxNumber(sHisCreditCard12Month);
			}
			if(DataConvert.toInt(sHis12StateCreditcard) < DataConvert.toInt(getMaxNumber(sHis12Month))){
				sHis12StateCreditcard = sHis12Month;
			}
			rowCount = 1;
		}
		rs3.getStatement().close();
		if("".equals(sHis12StateCreditcard)){
			sHis12StateCreditcard ="0";
		}
		// No card rows at all overrides the "0" default with -1.
		if(rowCount==0){
			sHis12StateCreditcard ="-1";
		}
		Apply.setAttribute("MaxCreditCardOverdue",sHis12StateCreditcard);
		ARE.getLog().info("-------------------------信用卡最近12个月最大逾期------------------------："+sHis12StateCreditcard);
				
		//18,查询审批
		ASResultSet rs5 = Sqlca.getASResultSet("select OrgSum1,OrgSum2 from RecordConsult_Query where ReportNo = '"+ReportNo+"' ");
		// If several rows exist, the last one read wins, and a null OrgSum2 becomes an empty
		// string.
		while(rs5.next()){
			sHisSixQueryApprove = rs5.getString("OrgSum2");
			if(sHisSixQueryApprove==null){
				sHisSixQueryApprove = "";
			}
		}
		Apply.setAttribute("SixQueryApprove",sHisSixQueryApprove);
		ARE.getLog().info("-------------------------最近6个月贷款审批or信用卡审批查询次数----------------------："+sHisSixQueryApprove);
				
		//20,信用卡账龄
		int iCreditCardAge;
		//贷款账龄
		int iLoanAge;
		String sNow = DataConvert.toString(Sqlca.getString("select substr(ReportDate,0,7) as querytime from ReportConsult_Info where ReportNo = '"+ReportNo+"'"));
				// The first seven characters of today's date act as the end month. getDatoMoth
				// splits this year/month string at the last slash.
				String sNow1 = StringFunction.getToday().substring(0, 7);
				ARE.getLog().info("-------------------当前日期----------------------------："+sNow1);
				
		//信用卡账龄
		String sQureyCreditcardTime = DataConvert.toString(Sqlca.getString("select substr(opendate,0,7) as opendate " +
		    		"from (SELECT * FROM  Creditconsult_Record where CardType in ('01','02') and ReportNo = '"+ReportNo+"' and length(opendate) >=7 order by opendate asc) where rownum='1'"));
		// The earliest opening month among type 01 and 02 cards, measured in months up to today.
		// It is -1 when no card has an opening date of at least seven characters.
		if(!"".equals(sNow1)&&!"".equals(sQureyCreditcardTime)){
			iCreditCardAge = getDatoMoth(sQureyCreditcardTime,sNow1);
		}else{
			iCreditCardAge = -1;
		}
				   //贷款账龄
		    	String sQueryTimeLoan = DataConvert.toString(Sqlca.getString("select substr(opendate,0,7) as opendate from (SELECT * FROM LoanRecord_Info where  ReportNo = '"+ReportNo+"' and length(opendate) >=7 order by opendate asc) where rownum='1'"));
		    	
				// Same measure for loans of any type, taken from the earliest qualifying opendate.
				if(!"".equals(sNow1)&&!"".equals(sQueryTimeLoan)){
					iLoanAge = getDatoMoth(sQueryTimeLoan,sNow1);
				}else{
					iLoanAge = -1;
				} 
				
		Apply.setAttribute("CreditCardAging",iCreditCardAge);
				
		Apply.setAttribute("BusinessAging",iLoanAge);
				String localhouseflag = "";
				// The flag is 1 when any loan matches one of three TypeNo/VouchType combinations.
				// The first of these also requires paymentcyc of at least 96.
				if(DataConvert.toInt(Sqlca.getString(" select count(*) from LOANRECORD_INFO where "
						+ "" + "(( TypeNo='090' and paymentcyc >=96 and VouchType='020') or  "
						+ "(TypeNo in ('050','080')  and VouchType in('020','050')) or "
						+ "   ( TypeNo in ('010','030','020')  and VouchType in('020','040','050','070'))) and ReportNo = '"+ReportNo+"' "))>0){
					localhouseflag = "1";
				}else{
					localhouseflag = "0";
				}
				Apply.setAttribute("LOCALHOUSEFLAG", localhouseflag);
				ARE.getLog().info("-------------------------信用卡最长账龄----------------------："+iCreditCardAge);
				ARE.getLog().info("-------------------------贷款最长账龄----------------------："+iLoanAge);
				// The query-record result set opened earlier is closed only here, after all other
				// queries have run.
				rs5.getStatement().close();
	}
	/**
	 * Doubles single quotes so a value can be embedded in a single-quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 在字符串的数字中查找与a相同的一位数字
	 */
	public static String getNumber(String str,String a){
		// Strips every non-digit, then returns a if it appears as one of the remaining digits,
		// else an empty string. For example, "1/N/3" with a = "3" returns "3".
		String sNum = "";
		String smax = "";
	    Pattern p = Pattern.compile("[^0-9]");
	    Matcher m = p.matcher(str);
	    smax = m.replaceAll("");
	    for (int i = 0; i < smax.length(); i++) {
	        if(smax.substring(i,i+1).equals(a)){
	        	sNum = smax.substring(i,i+1);
	        	break;
	        }
		}
		return sNum;
	    
	}
	
	/**
	 * 取最后一位数字
	 */
	public static String getNumberAll(String str){
		// Each pass overwrites sNum, so the last digit remains; a string with no digits returns an
		// empty string.
		String sNum = "";
		String smax = "";
	    Pattern p = Pattern.compile("[^0-9]");
	    Matcher m = p.matcher(str);
	    smax = m.replaceAll("");
	    for (int i = 0; i < smax.length(); i++) {
	    	sNum = smax.substring(i,i+1);
		}
		return sNum;
	}
	
	/**
	 * 去掉非数字字符，只保留数字
	 */
	public static String getNumberAll2(String str){
		// Returns every digit of str in order, e.g. "1/N/3" becomes "13".
		String sNum = "";
	    Pattern p = Pattern.compile("[^0-9]");
	    Matcher m = p.matcher(str);
	    sNum = m.replaceAll("");
		return sNum;
	}
	
	/**
	 * 
	 * @param str   180/180/180/180/180/180/180/1 取其中最大的一位数字
	 * @return
	 */
	public static String getMaxNumber(String str){
		// Starting at "0" means a string with no digits, or only zeros, returns "0". For example,
		// "180/180/1" reduces to "1801801", and the largest digit is "8".
		String sNum = "0";
	    Pattern p = Pattern.compile("[^0-9]");
	    Matcher m = p.matcher(str);
	    String smax = m.replaceAll("");
	    for (int i = 0; i < smax.length(); i++) {
	        if(Integer.valueOf(sNum)<Integer.valueOf(smax.substring(i,i+1))){
	        	sNum = smax.substring(i,i+1);
	        }
		}
		return sNum;
	}
	
	
	/**
	 * 根据月数得到 年/月 字符串
	 * @return
	 */
	public static String getDatt(int iMonth){
		// Returns the current year/month moved back by iMonth months. For example, in month 3 with
		// iMonth 5, iMo becomes -2, which wraps to month 10 of the previous year.
		Calendar calendar = Calendar.getInstance();
		int iMo = calendar.get(Calendar.MONTH) + 1;
		int iY = calendar.get(Calendar.YEAR);
		if(iMonth==12){
			return String.valueOf(iY-1)+"/"+String.valueOf(iMo);
		} else if(iMonth > 12){
			// Whole years come off first, then the leftover months. For example, in month 3 with
			// iMonth 14, the year drops by 1 and the month becomes 1.
			iY = iY - (iMonth/12);
			iMo = iMo - (iMonth%12);
			if(iMo<=0){
				iY -= 1;
				iMo += 12;
			}
			return String.valueOf(iY)+"/"+String.valueOf(iMo);
		}else if(iMonth<12){
			// Below 12, the month is moved back by iMonth, wrapping into the previous year.
			iMo = iMo - iMonth;
			if(iMo<=0){
				iY -= 1;
				iMo += 12;
			}
			return String.valueOf(iY)+"/"+String.valueOf(iMo);
		}else{
			return "";
		}
	}
	
	
	/**
	 * 通过2011/02 得到与当前相隔的月份
	 * @param sTime
	 * @return
	 */
	public static int getDaMoth(String sTime){
		// 当前月
		Calendar calendar = Calendar.getInstance();
		int iMo = calendar.get(Calendar.MONTH) + 1;
		int iY = calendar.get(Calendar.YEAR);
		// 截取到月份
		int iYH = Integer.valueOf(sTime.substring(0,4));
		int iMH = Integer.valueOf(sTime.substring(5,7));
		int iMoth = 0;
		if(iMo>iMH){  //当前日期大与相比较日期
			iMoth = (iY-iYH)*12+(iMo-iMH);
		} else if(iMo==iMH){ //当前日期等与相比较日期
			iMoth = (iY-iYH)*12;
		}else if(iMo<iMH){  //当前日期小与相比较日期
			// The three branches all equal (year diff × 12) + (month diff). For example, now month
			// 3 against month 5 of last year gives 0×12 + (15−5) = 10.
			iY -= 1;
			iMo += 12;
			iMoth = (iY-iYH)*12+(iMo-iMH);
		}
		return iMoth;
	}
	
	public static double add(double v1,double v2){   
        // Going through Double.toString adds the shortest decimal forms, so 0.1 + 0.2 returns 0.3
        // and not 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));   
        BigDecimal b2 = new BigDecimal(Double.toString(v2));   
        return b1.add(b2).doubleValue();   
    } 
	
	/**
	 * 得到相隔的月份
	 * @return
	 */
	public static int getDatoMoth(String sNow,String sTestDay){
		// The first argument is the start year/month and the second the end, each split at the
		// last slash. For example, start month 11 in year Y and end month 2 in Y+1 gives 0×12 +
		// (14−11) = 3.
		int iMo = Integer.valueOf(sTestDay.substring(sTestDay.lastIndexOf("/") + 1, sTestDay.length()));
		int iY = Integer.valueOf(sTestDay.substring(0, sTestDay.lastIndexOf("/")));
		int iYH = Integer.valueOf(sNow.substring(0, sNow.lastIndexOf("/")));
		int iMH = Integer.valueOf(sNow.substring(sNow.lastIndexOf("/")+ 1, sNow.length()));
		int iM = 0;
		if(iMo>iMH){  //当前日期大与相比较日期
			iM= (iY-iYH)*12+(iMo-iMH);
		} else if(iMo==iMH){ //当前日期等与相比较日期
			iM = (iY-iYH)*12;
		}else if(iMo<iMH){  //当前日期小与相比较日期
			iY -= 1;
			iMo += 12;
			iM = (iY-iYH)*12+(iMo-iMH);
		}
		return iM;
	}
	
	public static String getDecimal(double dDBID)
	{
        // new BigDecimal(double) keeps the exact binary value, so 2.675 rounds half-up to 2.67,
        // whereas round() below gives 2.68.
        BigDecimal b = new BigDecimal(dDBID);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.valueOf(f1);
	}
	
	public static double round(double v, int scale) {   
        // Dividing by one at the given scale with HALF_UP rounds the decimal form of v, so
        // round(30.456, 2) is 30.46.
        BigDecimal b = new BigDecimal(Double.toString(v));   
        BigDecimal one = new BigDecimal("1");   
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();   
    } 
	
	/**
	 * 根据生日求取年龄
	 * 当前日期减去生日，按月数取整得到年龄
	 * @param sBirthdate
	 * @return
	 * @throws Exception
	 */
	private static String birthdayToAge(String sBirthdate) throws Exception {
		// Age is the whole months from birth to today divided by 12, so 239 months gives 19. Both
		// dates must be in yyyy/MM/dd form.
		return String.valueOf(getMonths(sBirthdate, StringFunction.getToday())/12);
	}
	
    /**
     * 得到二个日期间的间隔月份
     *2006年1月到2007年2月中间隔的月份为13 
     *计算二个日期的月份差 
     */ 
    public static int getMonths(String date1Str,String date2Str) 
    { 
        Date date1 = null, date2 = null;
        try{
		    // Both strings are parsed as yyyy/MM/dd, and parse exceptions are caught here without
		    // rethrowing.
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		    Calendar objCalendar =Calendar.getInstance();
		    objCalendar.setTime(simpleDateFormat.parse(date1Str));
		    date1 = objCalendar.getTime();
		    objCalendar.setTime(simpleDateFormat.parse(date2Str));
		    date2 = objCalendar.getTime();
		}catch(Exception e){
		}
    	
        Calendar c1 = Calendar.getInstance(); 
        Calendar c2 = Calendar.getInstance(); 
        c1.clear(); 
        c2.clear(); 

        //标记日期先后 true:date1不晚于date2  false:date1比date2大  
        boolean bflag = false; 

        //比较时间大小 
        if(date1.after(date2)){ 
            // The earlier date always goes to c1, and bflag records whether the inputs were
            // already in that order so the sign can be restored.
            c1.setTime(date2); 
            c2.setTime(date1); 
            bflag = false; 
        }else{ 
            c1.setTime(date1); 
            c2.setTime(date2); 
            bflag = true; 
        } 

        int iCur = 0; //相隔月数 

        //计算月数，年月不同时循环，每次加一个月 
        while((c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) 
            || (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH))){ 
            //月份加一 
            c1.add(Calendar.MONTH, 1); 
            // c1 steps forward one month at a time until its year and month match c2. Example:
            // January to February of the next year gives 13.
            iCur++; 
        } 

        //结束日期的日小于开始日期的日时，iCur减一  
        if(c1.get(Calendar.DATE) > c2.get(Calendar.DATE)){  
            // A final month is not counted unless the end day has reached the start day. For
            // example, day 20 to day 15 thirteen months later counts 12.
            iCur--; 
        } 

        // A negative result means date1 was later than date2.
        if(bflag) return iCur; 
        else return -iCur; 
    } 

}
