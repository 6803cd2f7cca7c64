/*
 * Derives loan interest figures from the attributes of a loan BusinessObject: the base rate, the
 * executed rate, the per-day penalty rate, a base-rate type code and the next repricing date. The
 * object-taking getLoanRate reads the stored mode, float type, float, base rate and current rate
 * and passes them to the parameter overload, which does the arithmetic. getBaseRate looks up
 * RateConfig only for floating mode. getFineRate turns an annual rate into a daily one through
 * InterestTools. getRepriceDate chooses a date rule by REPRICETYPE and builds it from BusinessDate
 * and PUTOUTDATE through DateTools. Every method is static and no state is shared.
 */
package com.velvora.app.accounting.util;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.rpt.IRepayScheduleEngine;
import com.velvora.app.accounting.sysconfig.RateConfig;
import com.velvora.app.accounting.sysconfig.term.Term;

/**
 * @Classname RateTools
 * @Description  利率相关工具类
 */
public class RateTools {
	
	/**
	 * 取得当前基准利率
	 * @param loan
	 * 			客户贷款的业务对象
	 * @return 返回计算出的基准利率
	 */
	public static double getBaseRate(BusinessObject loan) throws Exception{
		//参数获取
		String loanRateMode = loan.getAttributeStringValue("LoanRateMode");
		// All attributes are read before the mode is known, but they are validated only on the
		// floating-rate path.
		String baseRateType = loan.getAttributeStringValue("BaseRateType");
		String putoutDate= loan.getAttributeStringValue("PutoutDate");
		String maturityDate= loan.getAttributeStringValue("MaturityDate");
		String loanRateCode = loan.getAttributeStringValue("LoanRateCode");
		String businessDate=loan.getAttributeStringValue("BusinessDate");
		
		// Stays 0.0 for any LoanRateMode other than "1", so fixed-rate loans get a base rate of
		// zero.
		double baseRate = 0.0;//基准利率
		
		//计算基准利率
		if("1".equals(loanRateMode)){ //浮动利率
			// The type is rejected when null or empty. The three date and code values below are
			// rejected only when they equal the empty string.
			if(baseRateType==null || "".equals(baseRateType))
				throw new LoanException("利率计算所需参数[基准利率类型]录入有误！");
			
			if("".equals(putoutDate))
				throw new LoanException("利率计算所需参数[发放日期]有误！");
			
			if("".equals(loanRateCode))
				throw new LoanException("利率计算所需参数[利率代码]有误！");
			
			if("".equals(maturityDate))
				throw new LoanException("利率计算所需参数[到期日]有误！");
			
			baseRate = RateConfig.getBaseRate(baseRateType, loanRateCode, putoutDate, maturityDate,businessDate);
		}
		return baseRate;
	}
	
	/**
	 * 取得当前执行利率
	 * @param loan
	 * @return double 的执行利率
	 * @throws Exception
	 */
	public static double getLoanRate(BusinessObject loan) throws Exception{

    // Passed as executeRate to the overload, which keeps it only in fixed mode and replaces it
    // with a computed value in floating mode.
    double loanrate = loan.getAttributeRateValue("LoanRate");

		//固定利率
		if("2".equals(loan.getAttributeStringValue("LoanRateMode")))
			return NumberTools.round(loan.getAttributeRateValue("LoanRate"),2);
		
		// The overload is reached here only when LoanRateMode is not "2".
		return getLoanRate(loan.getAttributeStringValue("LoanRateMode"),
				loan.getAttributeStringValue("LoanRateFloatType"),
				loan.getAttributeDoubleValue("LoanRateFloat"),
				loan.getAttributeRateValue("LoanBaseRate"),
				                                loanrate);
	}
	
	/**
	 * 根据参数获取执行利率
	 * @param rateMode
	 * 			利率模式
	 * @param rateFloatType
	 * 			利率浮动类型(0:百分比;1:绝对值)
	 * @param rateFloat
	 * 			利率浮动值
	 * @param baseRate
	 * 			基准利率
	 * @param executeRate
	 * 			执行利率
	 * @return	返回执行利率（百分比）
	 * @throws Exception
	 */
	public static double getLoanRate(String rateMode,String rateFloatType,double rateFloat,
											double baseRate,double executeRate) throws Exception{
		if("2".equals(rateMode)){ //固定利率
			// The fixed rate must be positive, and it is returned without rounding.
			if(executeRate <=0 )
				throw new Exception("固定利率不能小于等于0！");
			return executeRate;
		}
		
		if("1".equals(rateMode)){ //浮动利率
			if("0".equals(rateFloatType)){//比例浮动
				// A float below -100 percent would make the rate negative.
				if(rateFloat < -100) throw new Exception("利率浮动不能小于-100！");
				
				// Percentage float: base 4.35 with float 20 gives 4.35 + 0.87 = 5.22.
				executeRate =baseRate + baseRate*rateFloat*0.01;
			}else if("1".equals(rateFloatType)){ //绝对值
				// Absolute float is scaled by 0.01, so base 4.35 with float 50 gives 4.85.
				executeRate = baseRate+ rateFloat*0.01;
			}else{
				throw new Exception("利率计算所需参数[利率浮动类型]录入有误！");
			}			
			// Only the floating result is rounded to two places.
			return NumberTools.round(executeRate,2);
		}

		// Reached for any mode other than "1" or "2", including null.
		throw new Exception("利率计算所需参数[利率模式]录入有误！");
	}
		
	/**
	 * 返回罚息利率
	 * @param loanAccount
	 * 			贷款对象
	 * @return double  精度：0.0000001
	 * @throws Exception
	 */
	public static double getFineRate(BusinessObject loanAccount) throws Exception{
		
		// Kept unchanged, with no scaling, when FineRateMode is "2". Otherwise it is overwritten
		// below.
		double fineRate = loanAccount.getAttributeRateValue("FineRate");//罚息利率
		double fineRateFloat = loanAccount.getAttributeDoubleValue("FineRateFloat");//罚息利率相对于对应利息的浮动值
		String fineRateFloatType = loanAccount.getAttributeStringValue("FineRateFloatType");//罚息利率浮动方式：0-百分比 1-绝对值
		String fineRateType = loanAccount.getAttributeStringValue("FineRateType");//罚息利率类型：L-正常执行利率  B-基准利率
		double baseRate = loanAccount.getAttributeRateValue("LoanBaseRate");//基准利率
		double executeRate = loanAccount.getAttributeRateValue("LoanRate");//正常执行利率
		String rateCode = loanAccount.getAttributeStringValue("LoanRateCode");//利率代码
		// The day count is 360 unless FineBaseDays is "20", which selects 365.
		int fineBaseDays = 360; //罚息基础天数
		
		if("20".equals(loanAccount.getAttributeStringValue("FineBaseDays")))
			fineBaseDays = 365;
		
		//非固定利率走以下流程
		if(!"2".equals(loanAccount.getAttributeStringValue("FineRateMode"))){
			// The branch is chosen by float type (0 percent, 1 absolute) and by the rate it floats
			// on (B base, L executed). Any other pair throws, and a null FineRateType throws
			// NullPointerException in the calls to equals.
			if("0".equals(fineRateFloatType)&&fineRateType.equals("B")){					//基准利率 百分比浮动
				baseRate = InterestTools.getPerDiemInterestRate(rateCode, baseRate, fineBaseDays);//基准利率本利率代码年化为天
				// For percentage float the annual rate is first converted to a daily rate and then
				// raised by fineRateFloat percent of itself.
				fineRate = baseRate+(baseRate*fineRateFloat*0.01);
			}else if(fineRateFloatType.equals("0")&&fineRateType.equals("L")){		//正常执行利率 百分比浮动
				executeRate = InterestTools.getPerDiemInterestRate(rateCode, executeRate, fineBaseDays);//执行利率利率代码年化为天
				fineRate = executeRate+(executeRate*fineRateFloat*0.01);
			}else if(fineRateFloatType.equals("1")&&fineRateType.equals("B")){		//基准利率  绝对值浮动
				// For absolute float, FineRateFloat is added to the annual rate as it stands,
				// without the 0.01 factor used in getLoanRate, and the sum is then converted to a
				// daily rate.
				baseRate = baseRate+fineRateFloat;
				baseRate = InterestTools.getPerDiemInterestRate(rateCode, baseRate, fineBaseDays);//基准利率本利率代码年化为天
				fineRate = baseRate;
			}else if(fineRateFloatType.equals("1")&&fineRateType.equals("L")){		//正常执行利率  绝对值浮动
				executeRate = executeRate+fineRateFloat;
				executeRate = InterestTools.getPerDiemInterestRate(rateCode, executeRate, fineBaseDays);//执行利率利率代码年化为天
				fineRate = executeRate;
			}else{
				throw new Exception("罚息利率计算所需参数录入有误！");
			}
			// Multiplying by 10000 turns the daily rate into parts per ten thousand, and this
			// happens only on the non-fixed path.
			fineRate = fineRate * 10000; //单位转换为万分之一
		}

		return NumberTools.round(fineRate,7);
	}
		
	/**
	 * 获取基准利率类型
	 * @param typeNo
	 * 			产品类型
	 * @param currency
	 * 			币种
	 * @param foreignRateType
	 * 			外汇利率类型
	 * @return String 基准利率类型
	 */
	public static String getBaseRateType(String typeNo, String currency,String foreignRateType){
		// The checks run in order and a later match overwrites an earlier one. With typeNo "1020"
		// and foreignRateType "10" the result is LIB, not TEN. typeNo, currency and
		// foreignRateType must be non-null.
		String rateType = "GEN";
		
		if(typeNo.equals("1020")) rateType = "TEN";
		
		if(foreignRateType.equals("30") && currency.equals("03")) rateType = "FTP1";
		
		if(foreignRateType.equals("30") && !currency.equals("03")) rateType = "FTP2";
		
		if(foreignRateType.equals("10")) rateType = "LIB";
		
		if(foreignRateType.equals("20")) rateType = "HIB";
		
		return rateType;
	}
	
	 /**
	  * 返回重定价日期
	  * @param loan
	  * 			借据对象
	  * @return 重定价日期 字符型
	  * @throws Exception
	  */
	 public static String getRepriceDate(BusinessObject loan) throws Exception{
		 // These attribute names are upper-case, while BusinessDate and other names are
		 // mixed-case.
		 String repriceType =  loan.getAttributeStringValue("REPRICETYPE"); //重定价日期类型
		 String putoutDate = loan.getAttributeStringValue("PUTOUTDATE"); //发放日
			
			int iMonth; //月份间隔	
			String newRepriceDate ="";//重定价日	
			String businessDate=loan.getAttributeStringValue("BusinessDate");
			// Unit codes as used here: "010" means days, "020" months and "030" years.
			if("1".equals(repriceType)){//下一日
				newRepriceDate=DateTools.getRelativeDate(businessDate, "010", 1);
			}else if("2".equals(repriceType)){//到下个01/01
				// Takes the year of BusinessDate plus one year and fixes the date at January 1.
				newRepriceDate=DateTools.getRelativeDate(businessDate, "030", 1).substring(0,4)+"/01/01";
			}else if("3".equals(repriceType)){//以起始日期，每12个月为一个计算周期，计息截止日期的到期日
				// Gives the first anniversary of PUTOUTDATE after the whole years already elapsed.
				newRepriceDate=DateTools.getRelativeDate(putoutDate, "030", DateTools.getYears(putoutDate, businessDate)+1);//重定价日	
			}else if("4".equals(repriceType)){ //每月
				iMonth = DateTools.getMonths(putoutDate,businessDate);//起始日-当前日的月份间隔
				newRepriceDate = DateTools.getRelativeDate(putoutDate, "020",iMonth);
				// The result must be strictly after BusinessDate, so a date on or before it moves
				// to the next month after putout.
				while(newRepriceDate.compareTo(businessDate)<=0)//如果计算出的日期小于或等于当前日期就再往后算一个月
					newRepriceDate = DateTools.getRelativeDate(putoutDate, "020",iMonth+1);
				return newRepriceDate;
			}else if("5".equals(repriceType)) { //每3个月
				iMonth = DateTools.getMonths(putoutDate,businessDate);//起始日-当前日的月份间隔
				// Rounds the elapsed months down to a multiple of three: 7 months gives 6, then 9
				// if the sixth-month date is not after BusinessDate.
				newRepriceDate = DateTools.getRelativeDate(putoutDate, "020",iMonth/3*3);
				while(newRepriceDate.compareTo(businessDate)<=0)//如果计算出的日期小于或等于当前日期就再往后算三个月
					newRepriceDate = DateTools.getRelativeDate(putoutDate, "020", iMonth/3*3+3);
				return newRepriceDate;
			}else if("6".equals(repriceType)){ //双周
				// Here iMonth holds a count of days, not months.
				iMonth = DateTools.getDays(putoutDate,businessDate);//起始日-当前日的天数间隔
				newRepriceDate = DateTools.getRelativeDate(putoutDate, "010",iMonth/14*14);
				while(newRepriceDate.compareTo(businessDate)<=0)//如果计算出的日期小于或等于当前日期就再往后算14天
					newRepriceDate = DateTools.getRelativeDate(putoutDate, "010", iMonth/14*14+14);
				return newRepriceDate;
			}else if ("8".equals(repriceType)) {//按照指定的月、日调整利率
				String DesignateDate = loan.getAttributeStringValue("DesignateDate");
				// Feb 29 becomes Feb 28; substring(0,5) keeps the "YYYY/" prefix.
				if(DesignateDate.endsWith("02/29")){ //针对2月29日的特殊情况
					DesignateDate = DesignateDate.substring(0,5)+"02/28";
				}
				// The last six characters, "/MM/DD", are appended to the year after BusinessDate.
				DesignateDate = DesignateDate.substring(DesignateDate.length()-6);
				newRepriceDate = DateTools.getRelativeDate(businessDate, "030", 1).substring(0,4)+DesignateDate;
				// A day beyond the month's end, compared as a string, is replaced by the month-end
				// date.
				if(newRepriceDate.compareTo(DateTools.getEndDateOfMonth(newRepriceDate)) > 0){//如果指定日期不存在则用月底日期代替
					newRepriceDate = DateTools.getEndDateOfMonth(newRepriceDate);
				}
			}else if("9".equals(repriceType)) {//到期日之前的每隔m个月调整利率
				// A cycleMonths of 0 makes the integer division below throw ArithmeticException.
				int cycleMonths =loan.getAttributeIntValue("cycleMonths");//周期月
				iMonth = DateTools.getMonths(putoutDate,businessDate);//起始日-当前日的月份间隔
				newRepriceDate = DateTools.getRelativeDate(putoutDate, "020",iMonth/cycleMonths*cycleMonths);
				while(newRepriceDate.compareTo(businessDate)<=0)//如果计算出的日期小于或等于当前日期就再往后算cycleMonths个月
					newRepriceDate = DateTools.getRelativeDate(putoutDate, "020", iMonth/cycleMonths*cycleMonths+cycleMonths);
				return newRepriceDate;
			}else if("10".equals(repriceType)) {//还款日
				// Comparing the strings orders the dates correctly only while dates are
				// zero-padded as yyyy/MM/dd.
				if(loan.getAttributeStringValue("NextPayDate").compareTo(businessDate)>0){//未来的还款日
					newRepriceDate = loan.getAttributeStringValue("NextPayDate");
				}else{//开始计算新的还款日
					// The repayment engine works on a copy so the loan record is not changed. The
					// far maturity lets it produce a next pay date past the real end.
					BusinessObject loanCopy = BusinessObject.cloneObject(loan);//只调系统的取下个还款日方法，不能改变贷款台账数据，所以这里拷贝后重算
					loanCopy.setAttribute("MaturityDate", "2999/12/31");
						IRepayScheduleEngine irse = Term.getTerm(loanCopy.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
					    newRepriceDate = irse.calNextPayDate(loanCopy, null);
				}
			}else if("11".equals(repriceType)) {//下月1日
				// substring(0,8) keeps "YYYY/MM/" from the date one month ahead, and the day is
				// set to 01.
				newRepriceDate = DateTools.getRelativeDate(businessDate, "020", 1).substring(0, 8)+"01";
			}else if("13".equals(repriceType)) {//每年年初
				newRepriceDate =DateTools.getRelativeDate(businessDate, "030", 1).substring(0,4)+"/01/01";
			}else if("12".equals(repriceType)) {//每季-下季初
				// The month is compared as a two-digit string, so each quarter maps to the first
				// day of the next quarter.
				if(businessDate.substring(5,7).compareTo("03")<=0){
					newRepriceDate =businessDate.substring(0,5)+"04/01";
				}else if(businessDate.substring(5,7).compareTo("06")<=0){
					newRepriceDate =businessDate.substring(0,5)+"07/01";
				}else if(businessDate.substring(5,7).compareTo("09")<=0){
					newRepriceDate =businessDate.substring(0,5)+"10/01";
				}else if(businessDate.substring(5,7).compareTo("12")<=0){
					newRepriceDate =DateTools.getRelativeDate(businessDate, "030", 1).substring(0,4)+"/01/01";
					}
				}else{
				// Any unrecognised type falls back to the putout date.
				newRepriceDate = putoutDate;
			}
			return newRepriceDate;
	 }
	
	
}
