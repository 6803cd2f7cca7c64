/*
 * Derives credit-report scoring variables for a customer and writes them as attributes on a script
 * object. initializecreditByScoreCard reads the customer's certificate type and number and calls
 * getRefID to pick a report number for that certificate with flag '02'. It then passes these to
 * initializecreditReportByScoreCard, which runs aggregate queries on the report's card, loan,
 * professional, query and base tables, all filtered by that report number. Many results use -1 to
 * mark that no matching record exists. The other static helpers extract digits from status
 * strings, count months between year/month values, and round with BigDecimal.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.util.DateTools;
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
 * 信息平台征信记录解析
 */

public class ZXMemoryCalculate {
	
	/*
	 * 取得征信的报告流水号
	 */
	public static String getRefID(Transaction Sqlca,String sCustomerID) throws Exception
	{
		// Looks up the customer's certificate, then queries report numbers for that certificate
		// with flag '02', sorted by ReportNo descending so the highest number comes first.
		String sReportNo = "";
		String sCertTypes="";
		String sReportDate ="";
			ASResultSet rsTemp = null;
		    String sCertNos = "";
		    //查询客户信息		
			rsTemp = Sqlca.getASResultSet("select  CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+escapeSql(sCustomerID)+"'");
			// When no customer row exists, both certificate values stay empty and the report query
			// searches for empty strings.
			if(rsTemp.next()){
				
				sCertTypes=rsTemp.getString("CertType");
				sCertNos=rsTemp.getString("CERTID");
					
			}
			rsTemp.getStatement().close();
			String sReportNo1 = Sqlca.getString("select ReportNo from ZX_REPORTBASE_INFO where CertNo = '"+escapeSql(sCertNos)+"' and CertType = '"+escapeSql(sCertTypes)+"' and flag='02' order by ReportNo desc");
	
			ARE.getLog().info("-------------------------征信报告流水号------------------------："+sReportNo1);
		


		// An empty result here is what initializecreditByScoreCard treats as no report found.
		return DataConvert.toString(sReportNo1);
	}	
	/*
	 * 调用征信记录解析
	 */
	public static String initializecreditByScoreCard(Transaction Sqlca,String sCustomerID,IScriptObject xs) throws Exception{
		// Reads the certificate type and number itself because getRefID returns only the report
		// number; getRefID then repeats the same customer query.
		String sReportNo = "";
		String sCertTypes="";		
		String sCertNos="";
				ASResultSet rsTemp = null;
				//查询客户信息	
				rsTemp = Sqlca.getASResultSet("select CertType, CERTID from CUSTOMER_INFO where CustomerID = '"+escapeSql(sCustomerID)+"'");
				if(rsTemp.next()){				
					sCertTypes=rsTemp.getString("CertType");				
					sCertNos=rsTemp.getString("CERTID");}
					
				rsTemp.getStatement().close();
				String sReportNo1 = getRefID(Sqlca, sCustomerID);
		
				// An empty report number stops the whole calculation before any attribute is set
				// on xs.
				if("".equals(sReportNo1)){
					throw new Exception("客户信用报告未录入！");
				}
				
				initializecreditReportByScoreCard(Sqlca,sCertTypes,sCertNos,sReportNo1,xs);

				ARE.getLog().info("-------------------------征信报告流水号------------------------："+sReportNo1);
			
				return DataConvert.toString(sReportNo1);
	}
	
	/**
	 * Writes each variable onto xs one after another. Every query is filtered by the same report
	 * number, which is escaped once at the start and then reused.
	 */
	public static void initializecreditReportByScoreCard(Transaction Sqlca,String sCertTypes,String sCertNos,String ssReportNo1,IScriptObject xs) throws Exception{
		//报告流水号只用于拼接SQL，先转义单引号
		ssReportNo1 = escapeSql(ssReportNo1);
		//获取最高学历
		String sReportEdulevel = "";
			//客户基本信息生成工作年限变量
			String sOccupationYear = "";
			//信用卡逾期总额
			double dSumOverDues =0.0;
			//信用卡最大逾期次数
			double dCreditCardOverdue =0.0;
			//信用卡授信总额度
			double dCreditCardSum =0.0;
			//贷款授信总额
			double dBusinessSum =0.0;
			//信用卡已用额度
			double dUserCardSum =0.0;
			//理论可用额度
			double dShareCreditCardSum =0.0;
			//信用卡使用率
			String sCreditCardRate ="";
			String sBusinessBalance ="";
			//返回最近12个月贷款最大状态
			String sMaxLatest12State ="";
			//返回最近6个月贷款最大状态
			String sMaxLatest6State ="";
			//最近12个月信用卡最大逾期
			String sMaxCreditCardOverdue="";	
			//查询过几次
			String sSixQueryApprove1="0";
			//账龄
			double iCreditCardAging = 0.0;
			double iBusinessAging = 0.0;
		    int iCreditCardAging1 =0;
		    int iBusinessAging1 = 0;
					ASResultSet rsTemp = null;
					//信贷信息总逾期额  = SUM(逾期金额)@已销户+ SUM(已用额度)@有效+ SUM(逾期金额)@有效
					//1、已销户  SUM（逾期金额）
					double dsum1 =  DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(CURROVERDUEAMOUNT),0) FROM ZX_CreditRecord where CardType = '01' and state ='01' and ReportNo = '"+ssReportNo1+"'"));
					//2、有效 SUM(已用额度)
					double dsum2 = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(UsedCreditLimitAmount),0) FROM ZX_CreditRecord where CardType = '01' and state in ('02','04','05','06','07') and ReportNo = '"+ssReportNo1+"'"));
					//3、有效 SUM(逾期金额)
					double dsum3 = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(CURROVERDUEAMOUNT),0) FROM ZX_CreditRecord where CardType = '01' and state in ('02','04','05','06','07') and ReportNo = '"+ssReportNo1+"'"));
					// The flag is set as soon as the loop sees any card-type 01 row in the listed
					// states. With no rows, SumOverDues is -1 instead of 0, which keeps "no card"
					// apart from "no overdue".
					int iHasRecord = 0;
					//是否存在贷记卡记录
					rsTemp = Sqlca.getASResultSet("select state from ZX_CreditRecord where CardType = '01' and state in ('01','02','04','05','06','07')  and ReportNo = '"+ssReportNo1+"'");
					while(rsTemp.next()){
						iHasRecord=1;
					}
					rsTemp.getStatement().close();
					if(iHasRecord==0){
						dSumOverDues=-1;
						}else{
						// Example: dsum1 = 100, dsum2 = 2500.5 and dsum3 = 0 give 2600.5, summed
						// through add to avoid binary rounding noise.
						dSumOverDues = (add(add(dsum1, dsum2), dsum3));
							}
					ARE.getLog().info("------dsum1="+"----"+ dsum1+"---dsum2="+"----"+dsum2+"------------贷记卡当前总逾期金额------------------------："+dSumOverDues);
					xs.setAttribute("SumOverDues",dSumOverDues);	
					//信用卡授信总额度
					dCreditCardSum = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(Creditline),-1) FROM ZX_CreditRecord where CardType in ('01','02') and state in ('01','02')  and ReportNo = '"+ssReportNo1+"'"));
					xs.setAttribute("CreditCardSum",dCreditCardSum );	
					//信用卡共享授信额度
					dShareCreditCardSum = DataConvert.toDouble(Sqlca.getString("SELECT nvl(Sum(Sharecreditlimitamount),-1) FROM ZX_CreditRecord where CardType in ('01','02') and state ='01' and ReportNo = '"+ssReportNo1+"'"));
					//贷款授信总额
					xs.setAttribute("BusinessSum", DataConvert.toDouble(Sqlca.getString("select nvl(Sum(CREDITLINE),-1) from ZX_LoanRecord where CreditState in ('01','02') and ReportNo = '"+ssReportNo1+"'")));
					
					//贷款余额
					xs.setAttribute("BusinessBalance", DataConvert.toDouble(Sqlca.getString("select nvl(Sum(balance),-1) from ZX_LoanRecord where CreditState in ('01','02') and ReportNo = '"+ssReportNo1+"'")));
							
					//返回最近12个月、6个月贷款最大状态
					String sLatest12Sum1 = "";
					String sLatest6Sum1 = "";
					String sLatest12Sum2 = "";
					String sLatest6Sum2 = "";
					// Scans every loan row of the report. getMaxNumber takes the largest single
					// digit of each row's status string, and the running maxima keep the largest
					// across rows. Example: rows "N12N" and "*3N" give 2, then 3.
					rsTemp = Sqlca.getASResultSet("select Latest6Sum,Latest12Sum from ZX_LoanRecord where "+" ReportNo = '"+ssReportNo1+"'");
					//返回值 判断是否有记录  0=没有记录 1有记录
					int j1=0;
					while(rsTemp.next()){
						sLatest12Sum1  = DataConvert.toString(rsTemp.getString("Latest12Sum"));
						sLatest6Sum1  = DataConvert.toString(rsTemp.getString("Latest6Sum"));						
						if((DataConvert.toInt(sLatest12Sum2)) < DataConvert.toInt(getMaxNumber(sLatest12Sum1))){
							sLatest12Sum2 = getMaxNumber(sLatest12Sum1);
						}
						if((DataConvert.toInt(sLatest6Sum2)) < DataConvert.toInt(getMaxNumber(sLatest6Sum1))){
							sLatest6Sum2 = getMaxNumber(sLatest6Sum1);
						}					
						// sLatest12Sum2 already holds one digit, so getMaxNumber returns it
						// unchanged and the state follows the same running maximum.
						if((DataConvert.toInt(sMaxLatest12State)) < DataConvert.toInt(getMaxNumber(sLatest12Sum2))){
							sMaxLatest12State = sLatest12Sum2;
						}					
						if((DataConvert.toInt(sMaxLatest6State)) < DataConvert.toInt(getMaxNumber(sLatest6Sum2))){
							sMaxLatest6State = sLatest6Sum2;
						}
							j1=1;}
					rsTemp.getStatement().close();
					// An empty maximum becomes "0" when loan rows exist.
					if ("".equals(sMaxLatest12State)){
						sMaxLatest12State="0";	}
					if ("".equals(sMaxLatest6State)){
						sMaxLatest6State="0";	}
					// With no loan rows at all, j1 stays 0 and both states become -1, overriding
					// the "0" default above.
					if(j1==0){
						sMaxLatest12State="-1";}
					if(j1==0){
						sMaxLatest6State="-1";}
					xs.setAttribute("MaxLatest12State",sMaxLatest12State);
					xs.setAttribute("MaxLatest6State",sMaxLatest6State);
					//该客户的工作年限（采用最近一次工作单位的起始年份到截至年份计算）
					//取时间最大  并且 紧接着取开始时间最小的那个
					sOccupationYear = DataConvert.toString(Sqlca.getString("select (substr(GetTime,0,4) - substr(StartYear,0,4)) as OccupationYear from ZX_PROFESSIONAL  where ReportNo = '"+ssReportNo1+"' and length(StartYear)>=4 and length(GetTime)>=4 order by GetTime DESC, substr(StartYear, 0, 4) asc"));
					// The query subtracts the first four characters of StartYear from those of
					// GetTime, ordered by newest GetTime and then earliest start year. Example:
					// 2020 minus 2014 gives 6. With no usable row the result is -1.
					if ("".equals(sOccupationYear)){
						sOccupationYear="-1";	}
					xs.setAttribute("OccupationYear",sOccupationYear);
					ARE.getLog().info("-------------------------工作年限------------------------："+sOccupationYear);
					// Sums the used amount over all card types in state 01, and gives 0 when
					// nothing matches.
					dUserCardSum = DataConvert.toDouble(Sqlca.getString("select nvl(sum(USEDCREDITLIMITAMOUNT),0) from ZX_CreditRecord where "+" state ='01' and ReportNo = '"+ssReportNo1+"'"));
					//信用卡使用率 dUserCardSum / dShareCreditCardSum * 100 
					if(dShareCreditCardSum==-1){
						// The shared-limit query returns -1 when no card rows in state 01 matched.
						sCreditCardRate = "-1";
					}else{
						if(dShareCreditCardSum==0){
							// A zero shared limit also yields -1 instead of a division.
							sCreditCardRate="-1";
						}else{
							// Example: 3000 used against a 20000 shared limit gives 3000 / 20000 *
							// 100 = 15.0 after two-place rounding.
							sCreditCardRate = DataConvert.toString(round((dUserCardSum / dShareCreditCardSum * 100),2));
						}
					}
					xs.setAttribute("CreditCardRate",sCreditCardRate);
					ARE.getLog().info("----------dUserCardSum=："+dUserCardSum+"-----dCreditCardSum---------"+dCreditCardSum+"-------dShareCreditCardSum------"+dShareCreditCardSum);
					ARE.getLog().info("-------------信用卡总额度使用率----4-----"+sCreditCardRate+"-------------"+(dUserCardSum / dShareCreditCardSum * 100));
					//最高学历
					sReportEdulevel = DataConvert.toString(Sqlca.getString("select EduExperience from ZX_REPORTBASE_INFO where ReportNo = '"+ssReportNo1+"'"));
						
					xs.setAttribute("ReportEdulevel",sReportEdulevel);
					ARE.getLog().info("-------------------------最高学历------------------------："+sReportEdulevel);	
					//取出最近12个月最大逾期
					int j2 = 0;
					//最高逾期
					String sState="";
					// Uses the same running-maximum scan as the loan states, over the 12-month
					// status strings of every card record. The result stays "0" if the maximum is
					// never set, and becomes -1 when the report has no card rows.
					rsTemp = Sqlca.getASResultSet("select Latest12Sum from ZX_CreditRecord where "+" ReportNo = '"+ssReportNo1+"'");
					while(rsTemp.next()){
						sLatest12Sum1  = DataConvert.toString(rsTemp.getString("Latest12Sum"));
						if((DataConvert.toInt(sState)) < DataConvert.toInt(getMaxNumber(sLatest12Sum1))){
							sState = getMaxNumber(sLatest12Sum1);
						}				
						if((DataConvert.toInt(sMaxCreditCardOverdue)) < DataConvert.toInt(getMaxNumber(sState))){
							sMaxCreditCardOverdue = sState;
						}
							j2=1;
						}		
					rsTemp.getStatement().close();
					if ("".equals(sMaxCreditCardOverdue)){
						sMaxCreditCardOverdue="0";}
					//无信用卡记录时为-1
					if(j2==0){
						sMaxCreditCardOverdue="-1";
					}
					xs.setAttribute("MaxCreditCardOverdue",sMaxCreditCardOverdue);
					ARE.getLog().info("-------------------------信用卡最近12个月最大逾期------------------------："+sMaxCreditCardOverdue);	
					//查询次数
					rsTemp = Sqlca.getASResultSet("select OrgSum1,OrgSum2 from ZXRECORD_QUERY where ReportNo = '"+ssReportNo1+"' ");
					// Each row overwrites the value, so the last row's OrgSum2 wins; null becomes
					// "", and with no rows the initial "0" remains.
					while(rsTemp.next()){						
						sSixQueryApprove1  = rsTemp.getString("OrgSum2");
						if(sSixQueryApprove1==null){sSixQueryApprove1="";}	
					//此处取6个月查询审批次数
					}
						
					xs.setAttribute("SixQueryApprove",sSixQueryApprove1);
					ARE.getLog().info("-------------------------最近6个月贷款审批or信用卡审批查询次数----------------------："+sSixQueryApprove1);	
				//计算账龄

							//征信报告日期
					String sReportDate = DataConvert.toString(Sqlca.getString("select substr(ReportDate,0,7) as querytime from ZX_REPORTBASE_INFO where ReportNo = '"+ssReportNo1+"'"));
					// Aging is counted from the opening month to the current month, taken from the
					// first seven characters of StringFunction.getToday(); getDatoMoth splits both
					// values at the last "/".
					String sDateMoth = StringFunction.getToday().substring(0, 7);
					ARE.getLog().info("-------------------当前日期----------------------------："+sDateMoth);							
					//信用卡最早开户年月
					String sOpendate = DataConvert.toString(Sqlca.getString("select substr(opendate,0,7) as opendate from (SELECT * FROM "+"ZX_CreditRecord where CardType in ('01','02')"+" and ReportNo = '"+ssReportNo1+"' and length(opendate) >=7 order by opendate asc) where rownum='1'"));
					// The inner query sorts the report's type 01/02 card records by opendate,
					// keeps the earliest with rownum, and trims it to seven characters. Without a
					// date the aging is -1.
					if(!"".equals(sDateMoth)&&!"".equals(sOpendate)){
						iCreditCardAging1 = getDatoMoth(sOpendate,sDateMoth);
					}else{					
					iCreditCardAging1 = -1;
					}
					//贷款最早开户年月
					String sLoanstartDate="";
					// Uses the same earliest-opendate pick as for cards, over all loan records of
					// the report; -1 when none has a date of seven characters or more.
					sLoanstartDate = DataConvert.toString(Sqlca.getString("select substr(opendate,0,7) as opendate from (SELECT * FROM "+"ZX_LoanRecord where "+" ReportNo = '"+ssReportNo1+"' and length(opendate) >=7 order by opendate asc) where rownum='1'"));
					if(!"".equals(sDateMoth)&&!"".equals(sLoanstartDate)){
						iBusinessAging1 = getDatoMoth(sLoanstartDate,sDateMoth);
					}else{						
						iBusinessAging1 = -1;
					}

					xs.setAttribute("CreditCardAging",iCreditCardAging1);
					xs.setAttribute("BusinessAging",iBusinessAging1);	
					//有无本地抵押房贷
				String shouseFlag = "0";		  
					 // Counts loan records that match any of three TypeNo/VouchType combinations,
					 // where type 090 also needs paymentcyc of at least 96. A count above zero
					 // sets LOCALHOUSEFLAG to "1".
					 if (DataConvert.toInt(Sqlca.getString(" select count(*) from ZX_LoanRecord where "+
	                            "(( TypeNo='090' and paymentcyc >=96 and VouchType='020')"+
	                           "   or  (TypeNo in ('050','080')  and VouchType in('020','050'))"+
	                      	   " or    ( TypeNo in ('010','030','020')  and VouchType in('020','040','050','070'))"+
	                      	   ") and ReportNo = '"+ssReportNo1+"' ")) > 0)
					 						{
					 							shouseFlag = "1";
					 						}
					xs.setAttribute("LOCALHOUSEFLAG",shouseFlag);
					ARE.getLog().info("-------------------------信用卡最长账龄----------------------："+iCreditCardAging1);
					ARE.getLog().info("-------------------------贷款最长账龄----------------------："+iBusinessAging1);	
					// Closes the statement of the ZXRECORD_QUERY result set, the last one opened
					// in this method.
					rsTemp.getStatement().close();
			
		};

		//进行字符串的抽取
		public static String getNumber(String str, String a){				
			// Strips every non-digit and returns a if it appears among the remaining digits,
			// otherwise "". Since only single characters are compared, a must be one digit to ever
			// match; for example ("N1*2", "2") gives "2".
			String st =""; 
			String regEx="[^0-9]";   
			Pattern p = Pattern.compile(regEx);   
			Matcher m = p.matcher(str);
			String refStr = m.replaceAll("");
			for(int i=0;i<refStr.length();i++){
				if(refStr.substring(i, i+1).equals(a)){
					st = refStr.substring(i, i+1);	
					break;
				}
			}
			return	st;
		}
		//	取出字符串中数字的最后一位
		public static String getNumberAll(String sMonth){
			// Returns the last digit left after non-digits are removed, or "" if there are none;
			// "12N3" gives "3".
			String reg="[^0-9]"; 
			Pattern p = Pattern.compile(reg);   
			Matcher m = p.matcher(sMonth);
			String refstr = m.replaceAll("");
			String len ="";
			for(int i=0;i<refstr.length();i++){
				len = refstr.substring(i, i+1);	
			}	
			return	len;
		}
		//	进行字符串的抽取 正则表达式
		public static String getNumberAll2(String str){
			// Returns all digits joined in order, so "N1*25" gives "125".
			String regEx="[^0-9]"; 
			Pattern p = Pattern.compile(regEx);   
			Matcher m = p.matcher(str);
			return	m.replaceAll("");
		}
		//取出其中最大的值
		public static String getMaxNumber(String sOrgSum1){
			// Starts from "0" and keeps the largest single digit, so "N1*5" gives "5", and a
			// string with no digits gives "0".
			String strs = "0";
			String regEx="[^0-9]";  
			Pattern p = Pattern.compile(regEx);   
			Matcher m = p.matcher(sOrgSum1);
			String refStr = m.replaceAll("");
			for(int i=0;i<refStr.length();i++){
				if(Integer.valueOf(strs) < Integer.valueOf(refStr.substring(i, i+1))){
					strs = refStr.substring(i, i+1);
					}
				}
			return strs;
		}
		//求出日期的  2015/01
		public static String getDatt (int m){  
			// Returns the year/month that lies m months before the current month, with the month
			// not zero-padded.
			String Date_NUM = "";  
			Calendar c = Calendar.getInstance();  
			int moth = c.get(Calendar.MONTH) + 1;
			int year = c.get(Calendar.YEAR);

			//最近12个月
			if(m == 12){
				String newDateyear = String.valueOf((year-1));
				String newDate = newDateyear +"/"+String.valueOf(moth);
				return newDate;
			}else if(m > 12){			
				//最近12个月以上
				String newDateyear = "";
				String newDatemoth = "";
				String newDate = "";
				//年
				newDateyear = String.valueOf(year - (m/12));
				//月
				newDatemoth = String.valueOf(moth - (m%12));		
				// Example with current month 3: m = 14 gives year−1 and month 1, while m = 15
				// gives 0, which wraps to month 12 of year−2.
				if((moth - (m%12)) <= 0){
					newDateyear = String.valueOf(year-(m/12)-1);
					newDatemoth = String.valueOf(12+(moth - (m%12)));	
				}
				newDate = newDateyear + "/"+ newDatemoth;
				return newDate;
			}else if (m < 12){
				// Example with current month 3 and m = 5: the month becomes −2, which wraps to
				// month 10 of the previous year.
				moth = moth - m;
				if(moth <= 0){
					year = year - 1;
					moth = 12+moth;
				}
				return year + "/"+ moth;	
			}else{
				return Date_NUM;
			}	

			
		}
		//计算给定年月到当前年月相差的月数
		public static int getDaMoth(String a){
			// Expects a with the year in its first four characters and the month in characters six
			// and seven. Returns the number of months from that year/month to the current calendar
			// month.
			Calendar c = Calendar.getInstance();  
			int moth = c.get(Calendar.MONTH) + 1;
			int year = c.get(Calendar.YEAR); 
			// Example: a month of 8 two years back, with current month 3, gives
			// ((year−1)−year1)·12 + (3+12−8) = 12 + 7 = 19.
			int year1=Integer.valueOf(a.substring(0, 4));		
			int moth1=Integer.valueOf(a.substring(5, 7));		
			int month = 0;
			if(moth > moth1){
				month=((year-year1)*12)+(moth-moth1);
			}else if (moth == moth1){
				month=((year-year1)*12);	
			}else	if (moth < moth1){
				month=(((year-1)-year1)*12)+(moth+12 - moth1);
			}
			return month;
		}

		/*
		 * 时间差比较和
		 */
		
		public static int getDatoMoth(String openDate,String sDateMoth){

					//日期格式如 2015/05
					String reportnoMonth = sDateMoth.substring(sDateMoth.lastIndexOf("/")+1,sDateMoth.length());
					// Both arguments are split at their last "/" into year and month, so values
					// such as "yyyy/MM" are expected.
					String reportnoYear = sDateMoth.substring(0,sDateMoth.lastIndexOf("/"));
					int a1 = Integer.valueOf(reportnoYear);
					int a2 = Integer.valueOf(reportnoMonth);
					String reportnoYear2 = openDate.substring(0,openDate.lastIndexOf("/"));
					String reportnoMonth2= openDate.substring(openDate.lastIndexOf("/")+1,openDate.length());					
					int b1 = Integer.valueOf(reportnoYear2);
					int b2 = Integer.valueOf(reportnoMonth2);
					int month = 0;
					int month2 = 0;
					// Example: opening Y/08 and current (Y+2)/03 take the borrow branch, giving
					// ((Y+1)−Y)·12 + (3+12−8) = 19 months.
					if(a2 > b2){ 
						month=((a1-b1)*12)+(a2-b2);
					}else if (a2 == b2){
						month=((a1-b1)*12);	
					}else	if (a2 < b2){
						month2 = (a1-1);
						month=((month2-b1)*12)+(a2+12 - b2);
					}
					return month;
				
			
		}
		/*
		 * 保留小数后两位
		 */
		public static String getDecimal(double sDecimal){			
			// new BigDecimal(double) keeps the exact binary value, so 2.675 rounds half-up to
			// 2.67; round uses Double.toString and gives 2.68.
			BigDecimal bd = new BigDecimal(sDecimal);
			bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			sDecimal = bd.doubleValue();
			return String.valueOf(sDecimal);	
		}
		/*
		 * 比例保留后两位
		 */
		public static double round(double v, int scale){
			// Dividing by 1 with the given scale applies half-up rounding to the decimal text of
			// v, so 15.555 becomes 15.56.
			BigDecimal b1 = new BigDecimal(Double.toString(v));
			BigDecimal b2 = new BigDecimal("1");
			return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		//加法
		public static double add(double v1,double v2){
			// Adding through Double.toString values makes 0.1 + 0.2 return 0.3 instead of
			// 0.30000000000000004.
			BigDecimal b1 = new BigDecimal(Double.toString(v1));
			BigDecimal b2 = new BigDecimal(Double.toString(v2));
			return b1.add(b2).doubleValue();
		}
		/**
	     * 根据生日计算年龄
	     * @param birthday
	     * @return 年龄
		 * @throws Exception 
	     */
	    private static String birthdayToAge(String birthday) throws Exception{
	    	// Age is whole years, found as completed months divided by 12 with integer division.
	    	int months = getMonths(birthday,StringFunction.getToday());
	    	return String.valueOf(months/12);
	    }
	    
	    /**
	     * Both dates are parsed with the pattern yyyy/MM/dd; when the start is later than the end,
	     * they are swapped and the result is negated.
	     */
	    public static int getMonths(String sStartDate,String sEndDate){ //日期间隔月
	        Date startDate = null;
	        Date endDate = null;
	        try{
	        	Calendar c1 = Calendar.getInstance();
	            SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	            c1.setTime(bartDateFormat.parse(sStartDate));
	            startDate = c1.getTime();
	            c1.setTime(bartDateFormat.parse(sEndDate));
	            endDate = c1.getTime();
	        }catch(Exception e){}
	    	Calendar beginCalendar = Calendar.getInstance();
	        Calendar endCalendar = Calendar.getInstance();
	        beginCalendar.clear();
	        endCalendar.clear();
	        boolean asc = true;
	        if(startDate.after(endDate)){
	            beginCalendar.setTime(endDate);
	            endCalendar.setTime(startDate);
	            asc = false;
	        }else{
	            beginCalendar.setTime(startDate);
	            endCalendar.setTime(endDate);
	        }
	        int months = 0;
	        // Steps the earlier date forward one month at a time until year and month match, then
	        // drops one month if its day is still later. Example: 01/20 to 04/10 takes 3 steps,
	        // and 20 > 10 gives 2.
	        while(beginCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR) 
	                ||  beginCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH)){
	            beginCalendar.add(Calendar.MONTH, 1);//按照月增加
	            months ++;
	        }
	        //按照给出的时间判断，若给定时间为一月之中的某个日期大于结束时间同月的这个日期（本月还没有过完），
	        //则months--，否则不变
	        if(beginCalendar.get(Calendar.DAY_OF_MONTH) > endCalendar.get(Calendar.DAY_OF_MONTH))
	            months--;
	        if(asc)
	            return months;
	        else
	            return -months;

	    }
	    /*
	     * 计算相差天数
	     */
	 //求两日期的天数相差多少天，  
	      	public static int getNumberOfDayApart(String foreDate, String laterDate) throws Exception {  
	      		// A null or empty laterDate returns -1 without calling DateTools; otherwise
	      		// laterDate is passed to getDays first.
	      		int vDayApart = 0;
	      		if(laterDate==null||"".equals(laterDate))
	      		{
	      			vDayApart=-1;
	      		}else
	      		{
	      			
		      		vDayApart = DateTools.getDays(laterDate, foreDate);
		      		
		      		ARE.getLog().info("------当前日期："+foreDate+"----相差天数："+DateTools.getDays(laterDate, foreDate));
	      		}
	      		return vDayApart;
	      	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String str){
		// Doubles single quotes so a value stays inside one SQL literal; null is returned as null.
		return str == null ? null : str.replace("'", "''");
	}
}
