/*
 * Static helpers for loan accounting that read and write BusinessObject records: they build
 * repayment schedules, add up principal and amounts due from a loan's PaymentSchedule children,
 * choose fee definitions and build fee and fee-schedule objects, check a loan before interest or
 * repayment processing, and move pay dates and term numbers along. The shared state is the loan
 * passed in: its attributes and its related-object lists "PaymentSchedule", "Fee" and
 * "RecoveryLoss", which many methods change in place. Fees must be attached to the loan by one of
 * the fee-selection methods before feeAmt, genFeeSchedule, calFeeAmt or the parameter getters read
 * them. Schedules must exist before the balance, overdue and term methods give anything but their
 * fallbacks. Dates are handled as strings and compared lexically, so they must share one
 * fixed-width slash format.
 */
package com.velvora.app.accounting.util;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.entity.BusinessObjectAttributeDef;
import com.velvora.app.accounting.entity.BusinessObjectDef;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.rpt.IRepayScheduleEngine;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.BusinessType;
import com.velvora.app.accounting.sysconfig.RateConfig;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.are.util.DataConvert;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields; every member is static and works only through the objects and strings passed in.
 */
public class LoanTools {
	
	/**
	 * 设置导入的参数至贷款对象
	 * @param loan
	 * @throws DataException
	 */
	public static void setTermParaToLoan(BusinessObject loan) throws DataException{
		
		// The three term ids are read from the loan before any term is applied, and each id is
		// then applied to the same loan in this order: repayment method, loan rate, fine rate.
		String rpttermid = loan.getAttributeStringValue("RepaymentMethod");
		
		Term.initBusinessobjectWithTerm(rpttermid, loan);
		
		String ratetermid = loan.getAttributeStringValue("LoanRateTermID");
		Term.initBusinessobjectWithTerm(ratetermid, loan);
		
		String finetermid = loan.getAttributeStringValue("FineRateTermID");
		Term.initBusinessobjectWithTerm(finetermid, loan);
		
	}
	
	
	/**
	 * 判断业务品种是否属于保证
	 * @param businessType
	 * @return
	 * @throws DataException
	 */
	public static boolean getISGuaranty(String businessType) throws DataException{
		// Only the prefix is tested, so any business type code that begins with "1000200" counts
		// as the guaranty kind, whatever digits follow.
		boolean returnValue = false;
		if (businessType.startsWith("1000200")) {
			returnValue = true;
		}
		return returnValue ;
	}
	
	/**
	 * 判断业务品种是否属于保证
	 * @param loan
	 * @return
	 * @throws Exception
	 */
	public static boolean getISGuaranty(BusinessObject loan) throws Exception{
		boolean returnValue = false;
		// Unlike the String overload, an empty business type is an error here, and the message
		// carries the loan's SerialNo.
		String businessType = loan.getAttributeStringValue("BusinessType");
		if (businessType.equals("")) {
			throw new Exception("借据【"+loan.getAttributeStringValue("SerialNo")+"】没有业务品种编码!");
		}
		if (businessType.startsWith("1000200")) {
			returnValue = true;
		}
		return returnValue ;
	}
	
	/**
	 * 获取保证和信用的交易代码
	 * @param businessType
	 * @param transValue
	 * @return
	 * @throws Exception
	 */
	public static String getTransCode(String businessType,String transValue) throws Exception{
		String transCode = "";
		// Each supported transaction value maps to a pair of codes: the first is used when the
		// business type has the guaranty prefix, the second otherwise. Any transValue not listed
		// reaches the final else and throws.
		boolean isGuaranty = getISGuaranty(businessType);
		if (transValue.equals("0010")) { //为贷款发放
			if (isGuaranty) 
				transCode = "2008";
			else
				transCode = "2009";
		}else if(transValue.equals("0020")){ //贷款展期
			if (isGuaranty) 
				transCode = "2030";
			else
				transCode = "2036";
		}else if(transValue.equals("0030")){ //贷款利率调整
			if (isGuaranty) 
				transCode = "2041";
			else
				transCode = "2045";
		}else if(transValue.equals("0040")){ //停息挂账
			if (isGuaranty) 
				transCode = "2033";
			else
				transCode = "2037";
		}else if(transValue.equals("0050")){ //减免罚息/复利
			if (isGuaranty) 
				transCode = "2031";
			else
				transCode = "2038";
		}else if(transValue.equals("0070")){ //贷款核销
			if (isGuaranty) 
				transCode = "9090";
			else
				transCode = "9091";
		}else if(transValue.equals("1010")){ //担保代偿
			if (isGuaranty) 
				transCode = "4008";
			else
				transCode = "4009";
		}else {
			throw new Exception("找不到对应的交易类别！");
		}
		
		if (transCode.equals("")) {
			throw new Exception("找不到对于的交易代码！");
		}
		return transCode;		
	}
	
	
	/**
	 * 获取借据的业务品种
	 * @param manager
	 * @param loanserialno
	 * @return
	 * @throws Exception 
	 */
	public static String getLoanBusinessType(ObjectManager manager,String loanserialno) throws Exception{
		//单引号转义，防止SQL注入
		String sql = "select * from acct_loan where serialno = '"+String.valueOf(loanserialno).replace("'", "''")+"'";
		// Only the first row returned is used. No row, or a row with an empty BusinessType, leaves
		// the default and leads to the exception below.
		String businessType  = "";
		List<BusinessObject> loanList = manager.queryBySql(sql, "Loan");
		if( loanList!= null && loanList.size()>0){
			businessType = loanList.get(0).getAttributeStringValue("BusinessType");
		}
		if (businessType.equals("")) {
			throw new Exception("未取到借据【"+loanserialno+"】的业务品种，请检查!");
		}
		return businessType;
	}
	
	/**
	 * 生成一条还款记录
	 * @param loan
	 * @param paydate
	 * @return
	 * @throws Exception 
	 */
	public static BusinessObject createPaymentSchedule(BusinessObject loan,String paydate,double paycorpusamt,double payinteAmt,double PMTAmount,HashMap<String, Double> feevalue) throws Exception{
		// Builds one regular schedule line (PayType "1") for the loan's next term without adding
		// it to the loan; the caller decides whether to keep it.
		BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
		double normalbalance = loan.getAttributeDoubleValue("NormalBalance");
		// The new line's SeqID is one past the loan's current STerm, so the caller must keep STerm
		// equal to the last generated term.
		int sterm = loan.getAttributeIntValue("STerm")+1;
		
		//待还记录中的对象类型、对象编号、期次为借据对象的类型、编号、下一期次
		paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());//对象类型
		paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
		paymentschedule.setAttribute("SeqID", sterm);
		//还款类型
		paymentschedule.setAttribute("PayType", "1");
		//设置起息日
		paymentschedule.setAttribute("InteDate",loan.getAttributeStringValue("LastInteDate"));//起息日
		//设置还款日
		paymentschedule.setAttribute("PayDate",paydate);//还款日
		paymentschedule.setAttribute("PayCorpusAmt",NumberTools.round(paycorpusamt,2));
		paymentschedule.setAttribute("PayInteAmt",NumberTools.round(payinteAmt,2));
		
		// Remaining principal is the loan's NormalBalance less this line's principal, rounded to
		// cents. For example, NormalBalance 10000 and paycorpusamt 833.333 give PayCorpusAmt
		// 833.33 and CorpusBalance 9166.67.
		paymentschedule.setAttribute("CorpusBalance",NumberTools.round(normalbalance-paycorpusamt,2));
		// Rates keep seven decimal places, while every money field on the line is rounded to two.
		paymentschedule.setAttribute("FINERATE",NumberTools.round(loan.getAttributeDoubleValue("FINERATE"),7));
		paymentschedule.setAttribute("LOANRATE",NumberTools.round(loan.getAttributeDoubleValue("LOANRATE"),7));
		paymentschedule.setAttribute("PMTAMOUNT",NumberTools.round(PMTAmount,2));
		// Fee slots are filled from fixed keys of the feevalue map: slot 1 from key "01", slot 2
		// from key "PTA1", and slots 3 to 6 from keys named after the slot.
		paymentschedule.setAttribute("PAYFEEAMT1",NumberTools.round(StringTools.getDouble(feevalue, "01"),2));
		paymentschedule.setAttribute("PAYFEEAMT2",NumberTools.round(StringTools.getDouble(feevalue, "PTA1"),2));
		paymentschedule.setAttribute("PAYFEEAMT3",NumberTools.round(StringTools.getDouble(feevalue, "PAYFEEAMT3"),2));
		paymentschedule.setAttribute("PAYFEEAMT4",NumberTools.round(StringTools.getDouble(feevalue, "PAYFEEAMT4"),2));
		paymentschedule.setAttribute("PAYFEEAMT5",NumberTools.round(StringTools.getDouble(feevalue, "PAYFEEAMT5"),2));
		paymentschedule.setAttribute("PAYFEEAMT6",NumberTools.round(StringTools.getDouble(feevalue, "PAYFEEAMT6"),2));	
		paymentschedule.setAttribute("Remark","正常还款");
		
		//temp一份借据的copy，防止影响原来的借据对象 
		BusinessObject loanCopy = BusinessObject.cloneObject(loan);
		//将当期的还款日设置到临时Copy借据对象的Next中，以计算下一期的还款日
		loanCopy.setAttribute("NextPayDate", paydate);
		
		//还款日信息计算
		IRepayScheduleEngine irse = Term.getTerm(loan.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
		// The engine works on the clone whose NextPayDate has been set to this line's pay date, so
		// the result is the date that follows this line. This method itself sets NextPayDate only
		// on the clone.
		String sNextpaydateAdd = irse.calNextPayDate(loanCopy,null);
		paymentschedule.setAttribute("NextPayDate",sNextpaydateAdd);
		
		paymentschedule.setAttribute("Status", "040");
		
		return paymentschedule;
	}
	
	/**
	 * 生成还款计划
	 * @param enddate
	 * @return
	 * @throws Exception 
	 */
	public static ArrayList<BusinessObject> getPaymentSchedules(BusinessObject loan,String enddate) throws Exception{
		// A null or empty end date means the schedule runs to the loan's MaturityDate.
		if(enddate == null||enddate.equals(""))
			enddate = loan.getAttributeStringValue("MaturityDate");
		ArrayList<BusinessObject> paymentschedules = new ArrayList<BusinessObject>();
		
		// No lines are generated when the loan is already pointing at its last pay date.
		if(loan.getAttributeStringValue("NextPayDate").equals(loan.getAttributeStringValue("MaturityDate")))
			return paymentschedules;
		
		double normalbalanceTemp;
		String nextpaydate;
		
		// The repayment engine comes from the term named by RepaymentMethod and is used for both
		// the next-date calculation and line creation in every pass.
		IRepayScheduleEngine irse = Term.getTerm(loan.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
		
		// Each pass creates one line and moves the loan on by one term: NormalBalance,
		// NextPayDate, LastInteDate and STerm are overwritten, so the caller's loan ends in the
		// state after the last generated term.
		do{
			//1.先判断本金额不为零
			normalbalanceTemp = loan.getAttributeDoubleValue("NormalBalance");
			// Balances are compared after rounding to cents, so a leftover below half a cent
			// counts as fully repaid and stops generation.
			if( NumberTools.round(normalbalanceTemp, 2)==0)
				break;
			//先记录下一次还款日
			nextpaydate = irse.calNextPayDate(loan,null);
			//2.判断下一次还款日小于等于生成计划的结束日期--应还款日，判断是否需要继续生成还款计划
			if(nextpaydate.compareTo(loan.getAttributeStringValue("MaturityDate"))>0 || DateTools.getDate(enddate).before(DateTools.getDate(nextpaydate))){
				break;
			}
			//3.生成还款计划明细
			BusinessObject paymentschedule = irse.getPaymentSchedule(loan);
			// A null line from the engine ends generation quietly, keeping the lines made so far.
			if(paymentschedule == null)
				break;
			//是否第一期：在还款计划生成循环中设置为NO
			loan.setAttribute("IFFIRST", "NO");
			//更新loan
			//本金余额
			double normalbalance = paymentschedule.getAttributeMoneyValue("CorpusBalance");
			// The loan's balance is set from the line's CorpusBalance, so the next pass starts
			// from the principal left after this line.
			loan.setAttribute("NormalBalance",normalbalance);
			String paydate = paymentschedule.getAttributeStringValue("PayDate");
			// NextPayDate is set from the date the engine calculated before this line was built.
			// The new line's own PayDate becomes LastInteDate, the start of interest for the next
			// pass.
			loan.setAttribute("NextPayDate",nextpaydate);
			loan.setAttribute("LastInteDate",paymentschedule.getAttributeStringValue("PayDate"));		
			int sterm = paymentschedule.getAttributeIntValue("SeqID");
			loan.setAttribute("STerm",sterm);		
			//只需添加到返回的对象中即可
			paymentschedules.add(paymentschedule);
			//4.如果本金为零结束
			if(NumberTools.round(normalbalance, 2) ==0)
				break;
			//5.如果小于0结束，报错
			else if(normalbalance<0)
				throw new LoanException("计算贷款还款时出现了本金为负数的情况，请检查！");
			//6.如果结束日期等于本次应还日期，结束
			else if(enddate.equals(nextpaydate))
				break;
			
		}while(true);
	
		return paymentschedules;
	}
	
	
	/**
	 * 获得贷款余额
	 * @param loan
	 * @return
	 * @throws Exception 
	 */
	public static  double getNormalBalance(BusinessObject loan,String Occurdate) throws Exception{
		// Sums the principal still owed on regular lines (PayType "1") whose pay date is strictly
		// after Occurdate. Each line adds PayCorpusAmt minus the principal already paid, rounded
		// to cents.
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		double normalBalance = loan.getAttributeDoubleValue("BusinessSum");
		
		// With no schedule at all, the full BusinessSum is taken as the balance. Once any schedule
		// exists the sum starts from zero, so if no line qualifies the result is 0.
		if(paymentschedules!=null && paymentschedules.size()>0 ){
			normalBalance = 0;
			for(int i = 0;i<paymentschedules.size();i++){
				BusinessObject paymentschedule = paymentschedules.get(i);
				//只处理还款日晚于发生日的还款计划
				if(paymentschedule.getAttributeStringValue("PayType").equals("1") && paymentschedule.getAttributeStringValue("PayDate").compareTo(Occurdate)>0 ){
					 normalBalance += NumberTools.round(paymentschedule.getAttributeDoubleValue("PayCorpusAmt")-paymentschedule.getAttributeDoubleValue("ActualpaycorpusAmt"),2);
					
				}
			}
			
			return normalBalance;
		}
		
		return normalBalance;
	}
	
	/**
	 * 担保代偿的的正常贷款余额
	 * @param loan
	 * @param Occurdate
	 * @return
	 * @throws Exception
	 */
	public static  double getGuaNormalBalance(BusinessObject loan,String Occurdate) throws Exception{
		// Same summation as getNormalBalance, but only the line whose PayDate equals the loan's
		// MATURITYDATE can count, and only if that date is after Occurdate.
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		double normalBalance = loan.getAttributeDoubleValue("BusinessSum");
		
		if(paymentschedules!=null && paymentschedules.size()>0 ){
			normalBalance = 0;
			for(int i = 0;i<paymentschedules.size();i++){
				BusinessObject paymentschedule = paymentschedules.get(i);
				//只处理到期日的还款计划
				if(paymentschedule.getAttributeStringValue("PayDate").equals(loan.getAttributeStringValue("MATURITYDATE")) && paymentschedule.getAttributeStringValue("PayType").equals("1") && paymentschedule.getAttributeStringValue("PayDate").compareTo(Occurdate)>0 ){
					 normalBalance += NumberTools.round(paymentschedule.getAttributeDoubleValue("PayCorpusAmt")-paymentschedule.getAttributeDoubleValue("ActualpaycorpusAmt"),2);
				}
			}
			
			return normalBalance;
		}
	
		return normalBalance;
	}
	/**
	 * 获得逾期本金
	 * @param loan
	 * @param Occurdate
	 * @return
	 * @throws Exception
	 */
	public static  double getOverDueBalance(BusinessObject loan,String Occurdate) throws Exception{
		// Complement of getNormalBalance: adds unpaid principal on regular lines whose pay date is
		// on or before Occurdate. The per-line difference is not rounded here, and an empty or
		// missing schedule gives 0.
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		double overDueBalance = 0;
		
		if(paymentschedules!=null && paymentschedules.size()>0 ){
			overDueBalance = 0;
			for(int i = 0;i<paymentschedules.size();i++){
				BusinessObject paymentschedule = paymentschedules.get(i);
				//只处理还款日不晚于发生日的还款计划
				if(paymentschedule.getAttributeStringValue("PayType").equals("1") && paymentschedule.getAttributeStringValue("PayDate").compareTo(Occurdate)<=0 ){
					 overDueBalance += paymentschedule.getAttributeDoubleValue("PayCorpusAmt")-paymentschedule.getAttributeDoubleValue("ActualPayCorpusAmt");
					
				}
			}
			
			return overDueBalance;
		}
		
		return overDueBalance;
	}
	
	public static String getLoanMaturityDate(BusinessObject loanAccount)throws Exception{
//		起息日
		String loanBeginDate = "";
//		贷款期限
		int loanTerm = loanAccount.getAttributeIntValue("LoanTerm");
//		贷款期限单位
		String loanTermFlag = loanAccount.getAttributeStringValue("LoanTermFlag");
//		到期日确定方式
		String loanMaturityFixType = loanAccount.getAttributeStringValue("MaturityDefineType");
//		校验必要信息的完整性
		if(loanTerm == 0){
			throw new Exception("贷款到期日计算所需参数[贷款期限]录入有误！");
		}
		if(loanTermFlag == null || "".equals(loanTermFlag)){
			throw new Exception("贷款到期日计算所需参数[贷款期限单位]录入有误！");
		}
		if(loanMaturityFixType == null || "".equals(loanMaturityFixType)){
			throw new Exception("贷款到期日计算所需参数[贷款到期日确定方式]录入有误！");
		}
		
		if(loanMaturityFixType.equals("10")){
//			以发放日期为开始日
//			校验贷款发放日期是否为空
			loanBeginDate = loanAccount.getAttributeStringValue("PutOutDate");
			if(loanBeginDate == null || "".equals(loanBeginDate)){
				throw new Exception("贷款到期日计算所需参数[贷款发放日期]录入有误！");
			}
		}else if(loanMaturityFixType.equals("20")){
//			按指定日办理还款
//			贷款默认还款日数（规范）校验
			String defaultPayDate = loanAccount.getAttributeStringValue("DefaultPayDate");
			if(defaultPayDate == null)defaultPayDate = "0";
			int defaultPayDay = Integer.parseInt(defaultPayDate);
			if(defaultPayDay < 1 || defaultPayDay > 28){
				throw new Exception("贷款到期日计算所需参数[贷款默认还款日]录入有误！");
			}
//			校验贷款发放日期是否为空
			loanBeginDate = loanAccount.getAttributeStringValue("PutOutDate");
			if(loanBeginDate == null || "".equals(loanBeginDate) || loanBeginDate.length()<10){
				throw new Exception("贷款到期日计算所需参数[贷款发放日期]录入有误！");
			}
//			获取发放当月的N日
			String loanBeginDateTemp = DateTools.getRelativeDate(loanBeginDate.substring(0, 8)+"01", "010", defaultPayDay-1);
			
			if(DateTools.getDays(loanBeginDate, loanBeginDateTemp)<0){
//				当月的N日早于贷款发放日期的情况
//				以发放当月的下个月的N日做为开始日
				loanBeginDate = DateTools.getRelativeDate(loanBeginDateTemp, "020", 1);
			}else{
				loanBeginDate = loanBeginDateTemp;
			}
			
		}
		
		String loanMaturity = "";
//		计算出制定还款日的贷款到期日
		loanMaturity = DateTools.getRelativeDate(loanBeginDate, loanTermFlag, loanTerm);
		
		return loanMaturity;
	}
	
	/**
	 * 获取借据对应的还款金额
	 * @param loan
	 * @param amttype
	 * @return
	 * @throws DataException 
	 */
	public static double getPayAmt(BusinessObject loan,String amttype) throws DataException{
		
		String payattribute;
		String actualpayattribute;
		// The amount type picks one pair of due and paid attributes on the schedule lines. Any
		// other value, including null, throws DataException.
		if("Corpus".equals(amttype))//本金
		{
			payattribute = "PayCorpusAmt";
			actualpayattribute = "ActualPayCorpusAmt";
		}
		else if("Interest".equals(amttype))
		{
			payattribute = "PayInteAmt";
			actualpayattribute = "ActualPayInteAmt";
		}
		else if("Fee".equals(amttype))
		{
			payattribute = "PayFeeAmt";
			actualpayattribute = "ActualPayFeeAmt";
		}
		else if("FineInte".equals(amttype))
		{
			payattribute = "PayFineAmt";
			actualpayattribute = "ActualFineAmt";
		}
		else if("CompoundInte".equals(amttype))
		{
			payattribute = "PayCompdInteAmt";
			actualpayattribute = "ActualCompdInteAmt";
		}
		else{
			throw new DataException("还款金额类型输入不正确！"+amttype);
		}
		
		
		
		// Only lines already due on the loan's BusinessDate count. Each line's unpaid part is
		// rounded to cents before it is added, and the total is rounded again.
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		double payamt = 0;
		
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		
		for( BusinessObject paymentschedule : paymentschedules){
			if( paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate) > 0)
				continue;
			payamt +=NumberTools.round(paymentschedule.getAttributeMoneyValue(payattribute)-paymentschedule.getAttributeMoneyValue(actualpayattribute),2);
		}
		
		return NumberTools.round(payamt,2);
	}
	
	/**
	 * 贷款发放，放入费用不同的费用定义
	 * @param loan
	 * @param transaction
	 * @return 
	 * @throws Exception 
	 */
	public static List<BusinessObject> setLoanFeeInfo(BusinessObject loan ,
												   BusinessObject transaction) throws Exception {
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		ArrayList<String> feeList = new ArrayList<String>();
		BusinessObject Fee = null;
		//受理日期
		String sBAinputdate = loan.getAttributeStringValue("BAinputdate");
		//业务品种
		String sBusinessType = loan.getAttributeStringValue("BUSINESSTYPE");
		// BusinessType supplies the serial numbers of fee definitions set up for this business
		// type. Returning null here, rather than an empty list, tells the caller that no
		// definitions exist at all.
		feeList = BusinessType.getTypeSerialno(sBusinessType);
		if(feeList == null || feeList.size() == 0){
			return null;
		}
			
			for (int i = 0; i < feeList.size(); i++) {
				String sSerialno = feeList.get(i).toString();
				// Each definition is turned into a new Fee object tied to the loan. It is kept
				// only when the loan's acceptance date falls in the half-open window: on or after
				// begindate and strictly before enddate.
				Fee = getFeeInfoLibrary(BusinessType.getTypeSerialnoLibrary(sSerialno),loan);
				if(Fee!=null){
					String sBeginDate = Fee.getAttributeStringValue("begindate");
					String sEndDate = Fee.getAttributeStringValue("enddate");
					if(sBAinputdate.compareTo(sBeginDate) >= 0 && sBAinputdate.compareTo(sEndDate) < 0){
						list.add(Fee);
					}
				}	
			}
			
			// Fees are attached to both the loan and the transaction, and only when at least one
			// matched. The returned list may still be empty.
			if(list!=null && list.size()!=0){
				//给贷款加费用
			    loan.setRelativeObjects(list);
			    //给交易加费用
			    transaction.setRelativeObjects(list);
			}
		return list;
	}	
	
	/**
	 * 根据费用归属判断适用的费用
	 * @param businessObject
	 * @param isAdd  true表示直接将费用放置到对象上  false：仅是为了返回
	 * @return
	 * @throws Exception 
	 */
	public static List<BusinessObject> getFeeList(BusinessObject businessObject,boolean isAdd) throws Exception {
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		ArrayList<String> feeList = new ArrayList<String>();
		BusinessObject Fee = null;
		//受理日期,授信
		String sBAinputdate = "";							
		// The date tested against each fee's validity window depends on the object type:
		// BAinputdate for a Loan, inputdate for a BusinessApply. Other types keep the empty
		// default.
		if(businessObject.getId().getObjectType().equals("Loan")){
			 sBAinputdate = businessObject.getAttributeStringValue("BAinputdate");
		}else if(businessObject.getId().getObjectType().equals("BusinessApply")){
			 sBAinputdate = businessObject.getAttributeStringValue("inputdate");
		}
	
	   //业务品种
	   String sBusinessType = businessObject.getAttributeStringValue("BUSINESSTYPE");
	   
	   //业务品种明细分类
	   String sProductsubclass= businessObject.getAttributeStringValue("Productsubclass");

	   feeList = BusinessType.getTypeSerialno(sBusinessType);
	   if(feeList == null || feeList.size() == 0){
	      return null;		
	   }	
	   // Fees are selected as in setLoanFeeInfo, then filtered by fee ownership. An ownership
	   // value other than 010, 020 or 030 on an in-window fee aborts the whole call.
	   for (int i = 0; i < feeList.size(); i++) {
		   String sSerialno = feeList.get(i).toString();
		   Fee = getFeeInfoLibrary(BusinessType.getTypeSerialnoLibrary(sSerialno),businessObject);
		   if(Fee!=null){
			   String sBeginDate = Fee.getAttributeStringValue("begindate");
			   String sEndDate = Fee.getAttributeStringValue("enddate");
			   String feeTypeOwner = Fee.getAttributeStringValue("FeeTypeOwner");
			   if(sBAinputdate.compareTo(sBeginDate) >= 0 && sBAinputdate.compareTo(sEndDate) < 0){
				   //判断费用归属
				   if(feeTypeOwner.equals("010")){
					   // Ownership 010 needs the fee's TypeNO to equal the business type, and
					   // neither the object nor the fee may carry a sub-business type.
					   if (sBusinessType.equals(Fee.getAttributeStringValue("TypeNO")) && ("".equals(sProductsubclass)||sProductsubclass == null) && ("".equals(Fee.getAttributeStringValue("FEESUBBUSINESSTYPE")) || (Fee.getAttributeStringValue("FEESUBBUSINESSTYPE")) == null)) {
						   list.add(Fee);
					   }
				   }else if(feeTypeOwner.equals("020")){
					   // Ownership 020 needs both the business type and the sub-business type to
					   // match. Ownership 030 needs only the business type.
					   if (sBusinessType.equals(Fee.getAttributeStringValue("TypeNO")) && sProductsubclass.equals(Fee.getAttributeStringValue("FEESUBBUSINESSTYPE"))) {
						   list.add(Fee);
					   }
				   }else if(feeTypeOwner.equals("030")){
					   if (sBusinessType.equals(Fee.getAttributeStringValue("TypeNO"))) {
						   list.add(Fee);
					   }
				   }else{
					   throw new Exception("费用归属配置错误!"+sBusinessType);
				   }
				   
			   }
		   }	
	   }
	   
	   // With isAdd false the selected fees are only returned, so the same selection can be
	   // previewed without changing the object.
	   if(isAdd){
		   //给对象加费用
		   businessObject.setRelativeObjects(list);
	   }

	   return list;
    }

	
	/**
	 * 获取贷款的参数信息（各费用上的同一参数须一致）
	 * @param loan
	 * @param paraValue 参数名
	 * @return
	 * @throws Exception
	 */
	public static double getBusinessDoubleParas(BusinessObject loan,String paraValue) throws Exception{
		// Reads one numeric parameter that every attached Fee must agree on. Zero works as "not
		// yet set", so zeros before the first non-zero value are skipped. For example, values 0,
		// 4.5, 4.5 give 4.5, while 4.5 then 0 or 4.5 then 5.0 throw.
		ArrayList<BusinessObject> feeList = loan.getRelativeObjects("Fee");
		BusinessObject Fee = null;
	    double sLoanRate = 0.0;
	    for(int i = 0;i<feeList.size();i++){
	    	Fee = feeList.get(i);
	    	if(Fee!=null){
	    		//如果取值为0，第一个值取到什么就是什么
	    		if(sLoanRate == 0){
	    			sLoanRate = Fee.getAttributeDoubleValue(paraValue);
	    		}else if(sLoanRate != Fee.getAttributeDoubleValue(paraValue)){
	    			throw new Exception("同维度下的"+paraValue+"不一致！");
	    		}
	    	}    	
	    }
		return sLoanRate;
	}
	
	/**
	 * 获取贷款的参数信息（各费用上的同一参数须一致）
	 * @param loan
	 * @param paraValue 参数名
	 * @return
	 * @throws Exception
	 */
	public static int getBusinessIntParas(BusinessObject loan,String paraValue) throws Exception{
		// Integer version of getBusinessDoubleParas with the same zero-as-unset rule. For example,
		// grace days 0, 3, 3 give 3, while 3 then 5 throws.
		ArrayList<BusinessObject> feeList = loan.getRelativeObjects("Fee");
		BusinessObject Fee = null;
	    int delayDays = 0;
	    for(int i = 0;i<feeList.size();i++){
	    	Fee = feeList.get(i);
	    	if(Fee!=null){
	    		//如果取值为0，第一个值取到什么就是什么
	    		if(delayDays == 0){
	    			delayDays = Fee.getAttributeIntValue(paraValue);
	    		}else if(delayDays != Fee.getAttributeIntValue(paraValue)){
	    			throw new Exception("同维度下的"+paraValue+"不一致！");
	    		}
	    	}    	
	    }
		return delayDays;
	}
	
	
/*************************************************担保业务费用处理 begin**************************************************************/	
	
	/**
	 * 设置费用信息
	 * @param loan
	 * @param transaction
	 * @return
	 * @throws Exception 
	 */
	public static List<BusinessObject> setGuarantyLoanFee(BusinessObject loan,BusinessObject transaction) throws Exception{
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		ArrayList<String> feeList = new ArrayList<String>();
		BusinessObject Fee = null;
		
		//受理日期
		String sBAinputdate = loan.getAttributeStringValue("BAinputdate");
		//业务品种
		String sBusinessType = loan.getAttributeStringValue("BUSINESSTYPE");
		//贷款期限
		double sLoanTerm = loan.getAttributeDoubleValue("LOANTERM");
		//贷款金额
		double sBusinessSum = loan.getAttributeDoubleValue("BusinessSum");
		//费用档次期限
		String sFeeTermType = getLoanParameter("FeeTerm",sLoanTerm);
		//费用档次金额
		String sFeeSumType = getLoanParameter("FeeSum",sBusinessSum);
		feeList = BusinessType.getTypeSerialno(sBusinessType);
		if(feeList == null || feeList.size() == 0){
			return null;
		}
			
			for (int i = 0; i < feeList.size(); i++) {
				String sSerialno = feeList.get(i).toString();
				Fee = getFeeInfoLibrary(BusinessType.getTypeSerialnoLibrary(sSerialno),loan);
				if(Fee!=null){
					String sBeginDate = Fee.getAttributeStringValue("begindate");
					String sEndDate = Fee.getAttributeStringValue("enddate");
					String sMtgCity = Fee.getAttributeStringValue("CITY");
					String sCoopearteSide = Fee.getAttributeStringValue("CooperateSide");
					String sFeeTerm = Fee.getAttributeStringValue("FeeTerm");
					String sFeeSum = Fee.getAttributeStringValue("FeeSum");
					// A guaranty fee is kept only if it is inside its date window and, compared
					// without case, matches the loan's city, cooperating side, term band and
					// amount band.
					if(sBAinputdate.compareTo(sBeginDate) >= 0 && sBAinputdate.compareTo(sEndDate) < 0 &&sMtgCity.equalsIgnoreCase(loan.getAttributeStringValue("MtgCity")) && sCoopearteSide.equalsIgnoreCase(loan.getAttributeStringValue("Cooperate")) && sFeeTermType.equalsIgnoreCase(sFeeTerm) && sFeeSumType.equalsIgnoreCase(sFeeSum)){
						list.add(Fee);
					}
				}	
			}
			// As in setLoanFeeInfo, matched fees go onto both the loan and the transaction. An
			// empty list is returned without attaching anything.
			if(list!=null && list.size()!=0){
				//给贷款加费用
			    loan.setRelativeObjects(list);
			    //给交易加费用
			    transaction.setRelativeObjects(list);
			}
			return list;
	}
	
	/**
	 * Looks up the band table for para, where each key maps to a pair of lower and upper limits.
	 * The value belongs to the first band, in map iteration order, with lower < value <= upper. A
	 * term of exactly the upper limit falls in that band, and a value in no band throws.
	 */
	private static String getLoanParameter(String para,double loanTerm) throws Exception{
		HashMap<String, double[]> valuesMap = AccountCode_DEF.CODES_VALUES.get(para);
		Iterator it = valuesMap.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			double limit[] = valuesMap.get(key);
			double lowerLimit = limit[0];
			double upperLimit = limit[1];
			if(loanTerm>lowerLimit && loanTerm<=upperLimit){
				return key;
			}
		}
		throw new Exception("没有取到对应贷款的参数!"+para);
	}
	
	/**
	 * Builds a new Fee object from a fee definition by copying its configuration attributes one by
	 * one. It is then stamped with the owning object's number and type and marked "insert" so that
	 * it is saved as a new row.
	 */
	public static BusinessObject getFeeInfoLibrary(BusinessObject fee,BusinessObject businessObject) throws Exception{
		BusinessObject object = BusinessObject.createBusinessobject("Fee");
		//费用频率
		object.setAttribute("FeeFreqncy",fee.getAttributeValue("FeeFreqncy"));
		//费用金额
		object.setAttribute("FeeAmount",fee.getAttributeValue("FeeAmount"));
		//费用代码
		object.setAttribute("FeeCode",fee.getAttributeValue("FeeCode"));
		//费用开始期次
		object.setAttribute("SEGStartTerm",fee.getAttributeValue("SEGStartTerm"));
		//费用结束期次
		object.setAttribute("SEGEndTerm",fee.getAttributeValue("SEGEndTerm"));
		//费用利率
		object.setAttribute("FEERATE",fee.getAttributeValue("FEERATE"));
		//是否公司代收
		object.setAttribute("OrgCompanyFlag",fee.getAttributeValue("OrgCompanyFlag"));
		//费用计算类型
		object.setAttribute("FeeCalType",fee.getAttributeValue("FeeCalType"));
		//费用交易代码
		object.setAttribute("FeeTransactionCode",fee.getAttributeValue("FeeTransactionCode"));
		//业务品种 typeno
		object.setAttribute("TypeNo",fee.getAttributeValue("TypeNo"));
		//是否在用
		object.setAttribute("ISINUSE",fee.getAttributeValue("ISINUSE"));
		//收取日期方式
		object.setAttribute("FEEPAYDATEFLAG",fee.getAttributeValue("FEEPAYDATEFLAG"));
		//违约利率
		object.setAttribute("FEEOVERDUERATE",fee.getAttributeValue("FEEOVERDUERATE"));
		//生效日期
		object.setAttribute("begindate",fee.getAttributeValue("begindate"));
		//截止日期
		object.setAttribute("enddate",fee.getAttributeValue("enddate"));
		//借据编号
		object.setAttribute("loanserialno",businessObject.getId().getObjectNo());
		//地域
		object.setAttribute("CITY",fee.getAttributeValue("CITY"));
		//合作渠道
		object.setAttribute("COOPERATESIDE",fee.getAttributeValue("COOPERATESIDE"));
		//费用档次期限
		object.setAttribute("FEETERM",fee.getAttributeValue("FEETERM"));
		//费用档次金额
		object.setAttribute("FEESUM",fee.getAttributeValue("FEESUM"));
		//成数
		object.setAttribute("LOANCOST",fee.getAttributeValue("LOANCOST"));
		//贷款利率
		object.setAttribute("LOANRATE",fee.getAttributeValue("LOANRATE"));
		//担保费用
		object.setAttribute("COOPERATEFEE",fee.getAttributeValue("COOPERATEFEE"));
		//宽限天数
		object.setAttribute("DELAYDAYS",fee.getAttributeValue("DELAYDAYS"));
		//业务品种明细
		object.setAttribute("FEESUBBUSINESSTYPE",fee.getAttributeValue("FEESUBBUSINESSTYPE"));
		//费用归属
		object.setAttribute("FeetypeOwner",fee.getAttributeValue("FeetypeOwner"));
		//对象类型
		object.setAttribute("ObjectType", businessObject.getId().getObjectType());
		
		object.setObjectstatus("insert");
		return object;
	}
	/*************************************************担保业务费用处理 end**************************************************************/
	

	/**
	 * 处理首次扣费的费用
	 * @param loan
	 * @param transaction
	 * @return
	 * @throws Exception 
	 */
	public static HashMap<String, BusinessObject> loanFirstFee(BusinessObject loan,BusinessObject transaction,String sFeeCalType,String sFeeCode,String sFeePayDateFlag,String sFeeFreqncy,String sFeeRate,String sOrgCompanyFlag,double sFeeOverDueRate,String sGraceDay,String sFeeSerialno) throws Exception {
		// The amount comes from running the fee's calculation-type script against the transaction
		// and the loan, and the script result is parsed as a double. A non-numeric result raises
		// NumberFormatException before any field is set.
		HashMap<String, BusinessObject> firstFee = new HashMap<String, BusinessObject>();
		//费用初始化
		BusinessObject feeSchedule = BusinessObject.createBusinessobject("FEESchedule");
		double amount = 0.0;
		amount = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, transaction, loan)).toString());
		//借据编号
		feeSchedule.setAttribute("LOANSERIALNO", loan.getId().getObjectNo());
		//费用类型
		feeSchedule.setAttribute("FEETYPE", sFeeCode);
		//费用计算类型 明细表 费用计算类型值 
		feeSchedule.setAttribute("FEECALTYPE", sFeeCalType);
		//费用频率
		feeSchedule.setAttribute("FEEPAYMENTCYCLE", sFeeFreqncy);
		//合同编号
		feeSchedule.setAttribute("CONTRACTSERIALNO", loan.getAttributeValue("CONTRACTSERIALNO"));
		//费用余额
		feeSchedule.setAttribute("FEEBALANCE", NumberTools.round(amount,2));
		//费用比例   费用利率
		feeSchedule.setAttribute("FEEPROPORTIOR", sFeeRate);
		//收取日期标志 收取日期方式
		feeSchedule.setAttribute("FEEPAYDATEFLAG", sFeePayDateFlag);
		//借据出账编号
		feeSchedule.setAttribute("PUTOUTSERIALNO", loan.getAttributeValue("PUTOUTNO"));	
		//费用账户
		feeSchedule.setAttribute("FEEACCOUNTNO", loan.getAttributeValue("DEFAULTPAYACCTNO"));
		//扣费标志
		feeSchedule.setAttribute("FEECHARGEFLAG", "R");
		//默认日期
		if("07".equals(sFeePayDateFlag)){
			// The default charge date depends on the pay-date flag: the put-out date for "07", the
			// next pay date for "06". Other flags leave FEEDEFUALTDATE unset.
			feeSchedule.setAttribute("FEEDEFUALTDATE", loan.getAttributeValue("PUTOUTDATE"));
		}else if("06".equals(sFeePayDateFlag)){
			feeSchedule.setAttribute("FEEDEFUALTDATE", loan.getAttributeValue("NEXTPAYDATE"));
		}
		//最后一次收费日期
		feeSchedule.setAttribute("FeePayDate", SystemConfig.getBusinessDate());
		//是否公司代收
		feeSchedule.setAttribute("OrgCompanyFlag", sOrgCompanyFlag);
		//宽限天数
		feeSchedule.setAttribute("GRACEDAYS", sGraceDay);
		//违约利率
		feeSchedule.setAttribute("FEEOVERDUERATE", sFeeOverDueRate);
		//登记机构
		feeSchedule.setAttribute("ORGID", loan.getAttributeStringValue("ORGID"));		
		//逾期金额
		feeSchedule.setAttribute("FEEOVERDUE", "0");
		//逾期基数
		feeSchedule.setAttribute("FEEOVERDUEBASE", "0");
		//实际费用余额
		feeSchedule.setAttribute("ACTUALFEEBALANCE", "0");
		//费用流水号
		feeSchedule.setAttribute("FeeSerialno", sFeeSerialno);
		// The returned map holds only this one schedule, keyed by fee code. The same object is
		// also attached to both the loan and the transaction, so callers can use either the map or
		// the related objects.
		firstFee.put(sFeeCode, feeSchedule);
		loan.setRelativeObject(feeSchedule);
		transaction.setRelativeObject(feeSchedule);
		feeSchedule.setObjectstatus("insert");
		return firstFee;
	}


	
	public static HashMap<String, Double> feeAmt(BusinessObject loan,Boolean isFirstFee) throws Exception{
		HashMap<String, Double> feeValues = new HashMap<String, Double>();
		ArrayList<BusinessObject> feeList = new ArrayList<BusinessObject>();
		// A scratch object carries the current Fee as its only related object while the
		// calculation script runs, so each script sees exactly one fee configuration. It is
		// emptied at the end of every pass.
		BusinessObject temp = new BusinessObject();
		
		BusinessObject Fee = null;
		// Returns null when no fees are attached. Otherwise the map holds an amount, rounded to
		// cents, only for fees that take one of the two computing paths below.
		feeList = loan.getRelativeObjects("Fee");
		if(feeList == null || feeList.size() == 0){
			return null;
		}
			
		for (int i = 0; i < feeList.size(); i++) {
			double amount = 0.0;
			Fee = feeList.get(i);
			if(Fee!=null){
				//费用配置信息
				temp.setRelativeObject(Fee);
				String sFeeCode = Fee.getAttributeStringValue("FeeCode");
				//费用频率
				String sFeeFreqncy = Fee.getAttributeStringValue("FeeFreqncy");
				//收取日期标志 01仅在约定的发生日期计收 02仅在每次提前结清日收取  03仅在到期日收取  04在每次还款日收取   05在放款时一次性扣收   06在第一次放款、每次提前结清、约定的还款日扣收 07仅在放款日和约定的每次还款日收取
				String sFeePayDateFlag = Fee.getAttributeStringValue("FEEPAYDATEFLAG");
				//费用交易码
				String sFeeTransactionCode = Fee.getAttributeStringValue("FeeTransactionCode").trim();
				//费用计算类型
				String sFeeCalType = Fee.getAttributeStringValue("FEECALTYPE");
				// Flag "01" is skipped entirely. Flag "07" is computed only when the frequency is
				// "3".
				if("01".equals(sFeePayDateFlag)){
					//01 不在此处理
				}else if("07".equals(sFeePayDateFlag)){
					if("3".equals(sFeeFreqncy))
					{
						amount = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, temp, loan)).toString());
						//各项费用与费用编号
						feeValues.put(sFeeCode, NumberTools.round(amount, 2));
					}
				}
				else{
					// For other flags, only fees without a fee transaction code and with flag "05"
					// get an amount here. Flag "04" and every other combination add no map entry.
					if(sFeeTransactionCode ==null||"".equals(sFeeTransactionCode)){
						if("05".equals(sFeePayDateFlag)){//仅在放款日一次性收取
							//得到费用结果
							amount = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, temp, loan)).toString());
							//各项费用与费用编号
							feeValues.put(sFeeCode, NumberTools.round(amount, 2));
						}else if("04".equals(sFeePayDateFlag)){//在每次还款日收取
							if(!("1".equals(sFeeFreqncy)||"2".equals(sFeeFreqncy)||"4".equals(sFeeFreqncy)||"5".equals(sFeeFreqncy) ||"7".equals(sFeeFreqncy))){
								//暂不生成费用
							}
						}
					}
				}
				//循环重新初始化各项系数,费用金额
				temp.getRelativeObjects().clear();
			}		
		}	
		return feeValues;
	}
	
	
	/**
	 * 计算费用Schedule的余额
	 * @param loan
	 * @param fee
	 * @return
	 * @throws Exception
	 */
	public static String calFeeAmt(BusinessObject loan,BusinessObject fee) throws Exception{
		//fee为空，表示自动计算，循环计算费用
		if(loan!=null&&fee==null){
			// With no fee given, every attached "07"/frequency-"3" fee has its FeeAmount
			// recomputed from the loan and is marked "update". The script receives the loan as
			// both of its objects.
			ArrayList<BusinessObject> feeList = loan.getRelativeObjects("Fee");
			for (int i = 0; i < feeList.size(); i++) {
				double amount = 0.0;
				BusinessObject Fee = feeList.get(i);
				if(Fee!=null){
					//收取费用频度
					String sFeeFreqncy = Fee.getAttributeStringValue("FeeFreqncy");
					//收取费用日期方式(费用计算方式字典)
					String sFeePayDateFlag = Fee.getAttributeStringValue("FEEPAYDATEFLAG");
					//收取费用计算类型
					String sFeeCalType = Fee.getAttributeStringValue("FEECALTYPE");
					if("01".equals(sFeePayDateFlag)){
						//01 不在此处理
					}else if("07".equals(sFeePayDateFlag)){
						if("3".equals(sFeeFreqncy)){						
							amount = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, loan, loan)).toString());
							Fee.setAttribute("FeeAmount", amount);
							Fee.setObjectstatus("update");
							// The updated Fee is passed back to the loan's related objects so the
							// change is registered with it.
							loan.setRelativeObject(Fee);
						}
					}
				}
			}	
		}
		//计算单个费用的余额
		if(fee!=null){
			// With a single fee, the script gets a scratch object holding only that fee plus the
			// loan. The fee's FeeAmount is set, but its object status is not changed.
			BusinessObject temp = new BusinessObject();
			//将fee set到临时对象
			temp.setRelativeObject(fee);
			double amount = 0.0;
			String sFeeFreqncy = fee.getAttributeStringValue("FeeFreqncy");
			String sFeePayDateFlag = fee.getAttributeStringValue("FEEPAYDATEFLAG");
			String sFeeCalType = fee.getAttributeStringValue("FEECALTYPE");
			
			if("01".equals(sFeePayDateFlag)){
				//01 不在此处理
			}else if("07".equals(sFeePayDateFlag)){
				if("3".equals(sFeeFreqncy))
				{		
					amount = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, temp, loan)).toString());
					
					fee.setAttribute("FeeAmount", amount);
				}
			}
		}
		// The result is the same fixed string whichever branch runs; failures surface only as
		// exceptions.
		return "Suc";
	}
	
	
	
/*************************************************担保代偿费用处理begin**************************************************************/
	
	/**
	 * 获得担保代偿的费用
	 * @param loan
	 * @return
	 * @throws Exception 
	 */
    public static HashMap<String, Double> getGueFeeAmt(BusinessObject loan) throws Exception{
    	// Maps each attached fee's code to its FeeRate, not to an amount. If two fees share a
    	// code, the later one in the list replaces the earlier.
    	HashMap<String, Double> feeValues = new HashMap<String, Double>();
		ArrayList<BusinessObject> feeList = new ArrayList<BusinessObject>();
		feeList = loan.getRelativeObjects("Fee");
		BusinessObject Fee = null;
    	for (int i = 0; i < feeList.size(); i++) {
			Fee = feeList.get(i);
			//各项费用与费用编号
			feeValues.put(Fee.getAttributeStringValue("FeeCode") , Fee.getAttributeDoubleValue("FeeRate"));
		}
	    return feeValues;
    }
	/*************************************************担保代偿费用处理 end**************************************************************/

	public static HashMap<String, Double> genFeeSchedule(BusinessObject loan) throws Exception{
		 // The returned map is never filled, so the results are the FEESchedule objects that
		 // loanFirstFee attaches to the loan. Returns null instead when the loan has no fees.
		 HashMap<String, Double> feeValues = new HashMap<String, Double>();
		    ArrayList<BusinessObject> feeList = new ArrayList<BusinessObject>();
			BusinessObject temp = new BusinessObject();
			
			BusinessObject Fee = null;
			feeList = loan.getRelativeObjects("Fee");
			if(feeList == null || feeList.size() == 0){
				return null;
			}
				
			for (int i = 0; i < feeList.size(); i++) {
				Fee = feeList.get(i);
				if(Fee!=null){
					//费用配置信息
					temp.setRelativeObject(Fee);
					String sFeeCode = Fee.getAttributeStringValue("FeeCode");
					//费用频率
					String sFeeFreqncy = Fee.getAttributeStringValue("FeeFreqncy");
					//收取日期标志 01仅在约定的发生日期计收 02仅在每次提前结清日收取  03仅在到期日收取  04在每次还款日收取   05在放款时一次性扣收   06在第一次放款、每次提前结清、约定的还款日扣收 07仅在放款日和约定的每次还款日收取
					String sFeePayDateFlag = Fee.getAttributeStringValue("FEEPAYDATEFLAG");
					//费用比例
					String sFeeRate = Fee.getAttributeStringValue("FeeRate");
					//费用计算类型
					String sFeeCalType = Fee.getAttributeStringValue("FEECALTYPE");
					//是否公司代收
					String sOrgCompanyFlag = Fee.getAttributeStringValue("OrgCompanyFlag");
					//违约利率
					double dFeeOverDueRate = Fee.getAttributeDoubleValue("FEEOVERDUERATE");
					//收费宽限日天数
					String sGraceDay = Fee.getAttributeStringValue("GRACEDAYS");
					//费用流水号
					String sFeeSerialno = Fee.getAttributeStringValue("Serialno");
					// Only frequency "3" fees get a first fee schedule. The scratch object stands
					// in for the transaction, so the schedule attached to it is dropped when the
					// scratch list is cleared.
					if("3".equals(sFeeFreqncy)){
						//生成首次费用记录
					    loanFirstFee(loan,temp,sFeeCalType,sFeeCode,sFeePayDateFlag,sFeeFreqncy,sFeeRate,sOrgCompanyFlag,dFeeOverDueRate,sGraceDay,sFeeSerialno);
					}
					//循环重新初始化各项系数,费用金额
					temp.getRelativeObjects().clear();
				}		
			}	
			return feeValues;
	}



	

	/************************************************计息和还款的公共方法 begin******************************************************/	
	
	/**
	  * 检查使之适合于进一步处理
	  * @return 状态码
	  * @throws Exception
	  */
	 public static String validityCheck(BusinessObject loan,String sOccurDate,String sPayType) throws Exception
	 {
		 // Checks run in a fixed order and the first failing one decides the result: "1" if the
		 // business date differs from the occurrence date, "2" if LoanStatus is neither "0" nor
		 // "1", then checks that depend on the pay type, then the overdue and put-out checks.
		 String sStatus = "0";
		 //到期日
		 String maturitydate = loan.getAttributeStringValue("MaturityDate");
		 //贷款状态 0:正常 1:逾期 2:呆滞 91:核销
		 String sLoanStatus = loan.getAttributeStringValue("LoanStatus");
		 //营业日期
		 String sBusinessDate = loan.getAttributeStringValue("BusinessDate");
		 //发放日期
		 String sPutoutDate = loan.getAttributeStringValue("PutoutDate");
		 //最近一次起息日
		 String sLastInteDay = loan.getAttributeStringValue("LastinteDate");
		 //下次还款日		 
		 String sNextpayDate = loan.getAttributeStringValue("NextpayDate");
		 
		 //校验营业日期与交易时间是否一致
		 if(sBusinessDate.compareTo(sOccurDate) != 0){
			 //不一致
			 sStatus = "1";
			 return sStatus;
		 }else if(!"0".equals(sLoanStatus) && !"1".equals(sLoanStatus)){
			 //校验贷款状态		 
			 sStatus = "2";
			 return sStatus;
		 }
		 // For pay type "3" the loan must be in status "0" and BatchStatus "0", or the result is
		 // "11" or "10". It returns "5" on or after maturity, or when the business date falls in
		 // the final period that ends at maturity.
		 if("3".equals(sPayType)){
			 //校验贷款状态,提前结清只有正常贷款才能处理		 
			 if(!"0".equals(sLoanStatus)){
				 sStatus = "11";
				 return sStatus;
			 }
			 //校验贷款批次
			 if(!loan.getAttributeStringValue("BatchStatus").equals("0")){
				 return "10";
			 }
			 if(sBusinessDate.compareTo(maturitydate)>=0){
				 //提前结清日大于等于到期日不处理
				 return "5";
			 }
			 else if((sBusinessDate.compareTo(sLastInteDay)>=0 && sBusinessDate.compareTo(sNextpayDate)<0 && sNextpayDate.equals(maturitydate))){
				 //最后一期内（起息日至到期日之间）不处理
				 return "5";
			 }
		 }else if("1".equals(sPayType.substring(0,1))){
			//逾期本金、利息、罚息、复利及费用余额合计小于等于0,不处理
			 double overdueBalance = NumberTools.round(loan.getAttributeDoubleValue("OVERDUEBALANCE")+loan.getAttributeDoubleValue("interestBalance")+loan.getAttributeDoubleValue("fineInteBalance") +loan.getAttributeDoubleValue("compInteBalance")+loan.getAttributeDoubleValue("feeamtbalance"),2);
			 if(overdueBalance<=0)
			 return "6";
	 	}
		// Status "9" is only recorded, not returned at once. For example, 90 overdue days with
		// CREDEREBEGINDAYS 90 gives "9", unless the put-out check below overrides it.
		if(loan.getAttributeIntValue("OVERDUEDAYS")>=loan.getAttributeIntValue("CREDEREBEGINDAYS"))
			sStatus="9";
		
		// An occurrence date before the put-out date always returns "8", even when "9" was set
		// just above.
		if(sOccurDate.compareTo(sPutoutDate)<0)
			return "8";
		
		 return sStatus;
	 }
	 
	/**
	 * 获取借据所定义的逾期天数统计方式
	 * 
	 * @param loan
	 *            （每个借据内包含的参数）
	 * @return 逾期天数
	 * @throws Exception
	 */
	public static int getOverDays(BusinessObject loan) throws Exception {
		String sOverduedaysMethod = loan
				.getAttributeStringValue("OverduedaysMethod");
		// An empty method code is treated like "020". Any code other than "020" or "010" throws,
		// naming the loan's SerialNo.
		if (sOverduedaysMethod.equals("") || sOverduedaysMethod.equals("020")) {// 为空或者按欠费期数
			return getOverDays1(loan);
		} else if (sOverduedaysMethod.equals("010")) {// 按实际逾期时间累计-利随本清
			return getOverDays2(loan);
		}else {
			throw new Exception("借据：" + loan.getAttributeStringValue("SerialNo")
					+ "错误的定义计算逾期天数的代码!");
		}
	}
	/**
	 * 获取借据所定义的逾期天数---按逾期实际天数统计
	 * 
	 * @param loan
	 *            （每个借据内包含的参数）
	 * @return 逾期天数
	 * @throws Exception
	 */
	public static int getOverDays2(BusinessObject loan) throws Exception {
		// 如果是批量更新时的逾期天数,直接返回逾期天数
		if ("1".equals(loan.getAttributeStringValue("BatchStatus"))) {
			// When BatchStatus is "1", the stored OverDueDays is returned and nothing is
			// recalculated.
			return loan.getAttributeIntValue("OverDueDays");
		}

		String businessdate = loan.getAttributeStringValue("BusinessDate");
		if (loan.getAttributeStringValue("LoanStatus").equals("91")) {
			// A loan in status "91" takes its overdue days from the first RecoveryLoss record: the
			// days stored there plus the days from that record's InputDate to the business date.
			BusinessObject recLoss = loan.getRelativeObjects(
					"RecoveryLoss").get(0);
			// 计算核销时的逾期天数
			int overDay = recLoss.getAttributeIntValue("OverdueDays");
			return overDay
					+ DateTools.getDays(recLoss
							.getAttributeStringValue("InputDate"),
							businessdate);
		}
		// 判断非核销状态
		double payInte;// 还款利息
		double actualPayinteAmt;// 实际还款利息

		ArrayList<BusinessObject> paymentschedules = loan
				.getRelativeObjects("PaymentSchedule");
		String minPayDate = businessdate;
		if (paymentschedules == null || paymentschedules.size() == 0)
			return 0;

		// Finds the first line in list order that is already due and still has interest unpaid
		// after rounding to cents. Overdue days are counted from its pay date. If no line
		// qualifies, the start date stays the business date itself.
		for (BusinessObject paymentschedule : paymentschedules) {
			if (businessdate.compareTo(paymentschedule
					.getAttributeStringValue("PayDate")) < 0)
				continue;
			payInte = paymentschedule.getAttributeDoubleValue("PayinteAmt");
			actualPayinteAmt = paymentschedule
					.getAttributeDoubleValue("ActualpayinteAmt");
			if (NumberTools.round(payInte - actualPayinteAmt, 2) > 0) {
				// 找到最早的一个未还款日
				minPayDate = paymentschedule.getAttributeStringValue("PayDate");
				break;
			}
		}

		return DateTools.getDays(minPayDate, businessdate);
	}

	/**
	 * 获取借据所定义的逾期天数
	 * 
	 * @param loan
	 *            （每个借据内包含的参数）
	 * @return 逾期天数
	 * @throws Exception
	 */
	public static int getOverDays1(BusinessObject loan) throws Exception {
		// 如果是批量更新时的逾期天数,直接返回逾期天数
		if ("1".equals(loan.getAttributeStringValue("BatchStatus"))) {
			return loan.getAttributeIntValue("OverDueDays");
		}

		String businessdate = loan.getAttributeStringValue("BusinessDate");
		if (loan.getAttributeStringValue("LoanStatus").equals("91")) {
			BusinessObject recLoss = loan.getRelativeObjects(
					"RecoveryLoss").get(0);
			// 计算核销时的逾期天数
			int overDay = recLoss.getAttributeIntValue("OverdueDays");
			return overDay
					+ DateTools.getDays(recLoss
							.getAttributeStringValue("InputDate"),
							businessdate);
		}
		// 判断非核销状态
		String finishdate;// 完成日期
		String paydate;// 还款日期

		ArrayList<BusinessObject> paymentschedules = loan
				.getRelativeObjects("PaymentSchedule");
		String minPayDate = businessdate;
		if (paymentschedules == null || paymentschedules.size() == 0)
			return 0;

		// Same as getOverDays2, except that a due line counts as unpaid when its FinishDate is
		// empty, whatever its amounts show.
		for (BusinessObject paymentschedule : paymentschedules) {
			if (businessdate.compareTo(paymentschedule
					.getAttributeStringValue("PayDate")) < 0)
				continue;

			finishdate = paymentschedule.getAttributeStringValue("FinishDate");
			paydate = paymentschedule.getAttributeStringValue("PayDate");
			if ("".equals(finishdate) || finishdate == null) {
				// 找到最早的一个未还款日
				minPayDate = paydate;
				break;
			}
		}

		return DateTools.getDays(minPayDate, businessdate);
	}	
	
	/**
	 * 获取还款计划中指定费用的总和
	 * 
	 * @param loan
	 * @return
	 * @throws Exception
	 */
	public static double getPaymentSechduleFeeSum(BusinessObject loan,String PaymentSechduleFeeType) throws Exception
	{
		ArrayList<BusinessObject> PaymentScheduleList = loan.getRelativeObjects("PaymentSchedule");
		double amt = 0.0;
		if(PaymentScheduleList==null|| PaymentScheduleList.size()==0)
		{
			return amt;
		}
		for(int i=0;i<PaymentScheduleList.size();i++)
		{
			BusinessObject PaymentSchedule = PaymentScheduleList.get(i);
			// Adds up one named fee column over all schedule lines. Zero or negative entries count
			// as zero, so they cannot reduce the total.
			double PaymentScheFee = PaymentSchedule.getAttributeDoubleValue(PaymentSechduleFeeType);
			if(PaymentScheFee<=0)
			{
				PaymentScheFee = 0.0;
			}
			amt += PaymentScheFee;
		}
		return amt;
	}
	/************************************************计息和还款的公共方法 end******************************************************/	
	
	
	
	
	/**
	 * 获取基准利率发生变更时产生的交易
	 * @param loan
	 * @param sOccurDate
	 * @throws Exception
	 */
	public static BusinessObject getBaseRateChangePaymentSchedule(BusinessObject loan,String sOccurDate) throws Exception{
		// 基准利率变更交易
		BusinessObject transactionBase = null;
		// 交易时间
		String transDateTmp = DateTools.getRelativeDate(sOccurDate,"010", 1);
		// 取今日日期
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// 取下次重定价日
		String repriceDate = loan.getAttributeStringValue("REPRICEDATE");
		// 浮动周期
		String repriceType = loan.getAttributeStringValue("REPRICETYPE");
		// 利率模式
		String sLoanRateMode = loan.getAttributeStringValue("LOANRATEMODE");
		// 如果下次浮动日是今天，且非固定利率，则浮动一次利率
		if (repriceDate.equals(businessdate) && !"7".equals(repriceType) && "1".equals(sLoanRateMode)) {
			double baseRate = loan.getAttributeRateValue("LOANBASERATE");
			// 获取当前的基准利率
			double newRate = RateConfig.getBaseRate(loan.getAttributeStringValue("BASERATETYPE"),loan.getAttributeStringValue("LoanRateCode"),loan.getAttributeStringValue("PUTOUTDATE"), loan.getAttributeStringValue("MATURITYDATE"),businessdate);
			// A transaction is created only when the configured base rate differs from the loan's
			// stored one and is positive. A zero or negative lookup result is ignored.
			if (baseRate != newRate && newRate > 0) {
				// 基准利率有更新，产生基准利率变更交易
				System.out.println("贷款流水号="+ loan.getId().getObjectNo() + ",今日是基准利率变更日，基准利率发生变更！");
				// 获取【0050】交易对象
				transactionBase = TransactionTemplete.createTransaction("0050");
				// 设置最后重定价日
				loan.setAttribute("LASTREPRICEDATE", businessdate);
				// 设置下次重定价日
				loan.setAttribute("REPRICEDATE", RateTools.getRepriceDate(loan));
				loan.setObjectstatus("update");
				// 设置交易的相关对象(借据)
				transactionBase.setAttribute("RELATIVESERIALNO" ,loan.getId().getObjectNo());
				transactionBase.setRelativeObject(loan);
				// 设置交易时间
				transactionBase.setAttribute("OccurDate", businessdate);
				// The transaction's OccurDate is the business date, while TransDate is the passed
				// occurrence date shifted by one unit of the "010" kind.
				transactionBase.setAttribute("TransDate", transDateTmp);
				transactionBase.setObjectstatus("insert");
				// 处理基准利率变更交易
				TransactionTemplete.getScriptClass(transactionBase).run(transactionBase);
			}
			// 变更重定价日
			loan.setAttribute("REPRICEDATE", RateTools.getRepriceDate(loan));					
		}
		loan.setObjectstatus("update");
		return transactionBase;
	}
	/**
	 * 获取当前的贷款期次
	 * @param loan
	 * @param sBusinessDate
	 * @return
	 * @throws Exception
	 */
	public static int getLoanTerm(BusinessObject loan,String sBusinessDate) throws Exception{
		//期次
		int iterm=0; 
		//付息日
		String sPayDate="";
		//起息日
		String sinteDate="";
		//到期日
		String sMaturityDate = loan.getAttributeStringValue("MaturityDate");
		//发放日
		String sPutOutDate = loan.getAttributeStringValue("PutOutDate");
		//贷款期限
		int iloanterm = loan.getAttributeIntValue("LoanTerm");
		//贷款未发放，期次为0
		if(sPutOutDate.compareTo(sBusinessDate)>0)
			return iterm;
		// Before put-out the term is 0, and on or after maturity it is the loan's full LoanTerm.
		// Between those dates, the term is the SeqID of the schedule line whose interest period
		// contains the business date.
		if(sBusinessDate.compareTo(sMaturityDate)>=0)
			return iloanterm;
		ArrayList<BusinessObject> paymentschedules =loan.getRelativeObjects("PaymentSchedule");
		if(paymentschedules == null || paymentschedules.size() == 0)
			return iterm;
		for (BusinessObject paymentschedule : paymentschedules) {
			sPayDate = paymentschedule.getAttributeStringValue("PayDate");
			sinteDate = paymentschedule.getAttributeStringValue("InteDate");
			//还款日与起息日不能为空
			if("".equals(sPayDate)|| sPayDate == null||"".equals(sinteDate)|| sinteDate == null){
				throw new Exception ("贷款："+loan.getId().getObjectNo()+"的还款计划应还日期及起息日期出现空值!");
			}
			// Periods are half-open, from the interest date up to but not including the pay date.
			// All lines are scanned, so if periods overlap the last match wins, and no match
			// leaves 0.
			if(sBusinessDate.compareTo(sinteDate) >= 0
					&& sBusinessDate.compareTo(sPayDate) < 0){

				iterm = paymentschedule.getAttributeIntValue("SeqID");
				
			}
		}
		return iterm;
	}
	
	
	
	/**
	 * 取下次还款日、最近的一次应收利息日
	 * 
	 * @param loan
	 * @throws Exception 
	 */
	public static String[] getNextorLastInteDay(BusinessObject loan,String sBusinessDate)
			 throws Exception {
		
		// A null or empty date argument falls back to the loan's BusinessDate.
		if("".equals(sBusinessDate) || sBusinessDate == null){
			sBusinessDate = loan.getAttributeStringValue("BusinessDate");
		}
		
		ArrayList<BusinessObject> paymentschedules = loan
				.getRelativeObjects("PaymentSchedule");
		if (paymentschedules == null || paymentschedules.size() == 0) {
			throw new Exception("贷款"+loan.getId().getObjectNo()+"未找到还款计划！");
		}
		String[] result = new String[2];
		// The loan's current next-pay date, last interest date and the two fee amounts are the
		// defaults. They are written back unchanged when no schedule line contains the business
		// date.
		String sNextPayDate = loan.getAttributeStringValue("NextPayDate");//还款时用来判断还款日
		String sLastInteDate = loan.getAttributeStringValue("LastInteDate");
		double dPMTmonthFee = NumberTools.round(loan.getAttributeDoubleValue("PMTmonthFee"),2);
		double dPMTGueFee = NumberTools.round(loan.getAttributeDoubleValue("PMTGueFee"),2);
		for (BusinessObject paymentschedule : paymentschedules) {
			if("".equals(sNextPayDate) && "".equals(sLastInteDate)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"取日期出错!");
			}
			// The first regular line whose [InteDate, PayDate) period contains the business date
			// supplies the dates and the fee amounts. STerm becomes that line's SEQID minus one,
			// the number of the last finished term.
			if (sBusinessDate.compareTo(paymentschedule
					.getAttributeStringValue("InteDate")) < 0
					|| sBusinessDate.compareTo(paymentschedule
							.getAttributeStringValue("PayDate")) >= 0)
				continue;
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
				continue;
			// 将下次还款日、最近的一次应收利息日置为当前的ReturnInfo
			sNextPayDate = paymentschedule
					.getAttributeStringValue("PayDate");
			
			sLastInteDate = paymentschedule
					.getAttributeStringValue("InteDate");
			//取当期的费用
			dPMTGueFee=NumberTools.round(paymentschedule.getAttributeDoubleValue("PayFeeAmt1"),2);
			dPMTmonthFee=NumberTools.round(paymentschedule.getAttributeDoubleValue("PayFeeAmt2"),2);
			//还款时用来判断期次
			loan.setAttribute("sterm", paymentschedule.getAttributeIntValue("SEQID")-1);
			break;
		}
		loan.setAttribute("NEXTPAYDATE", sNextPayDate);
		loan.setAttribute("lastintedate", sLastInteDate);
		loan.setAttribute("PMTmonthFee", dPMTmonthFee);
		loan.setAttribute("PMTGueFee", dPMTGueFee);
		result[0] = sNextPayDate;
		result[1] = sLastInteDate;
		return result;

	}
	
	/**
	 * 取下次还款日、最近的一次应收利息日,针对非担保业务
	 * @throws Exception 
	 */
	public static String[] getNextorLastInteDayNoGuaranty(BusinessObject loan)
			throws Exception {
        String sNextPaydate = loan.getAttributeStringValue("NextpayDate");//取当前借据的下次还款日
        //  取借据的克隆对象，用于取还款日信息，防止影响原借据对象
        BusinessObject loanCopy = BusinessObject.cloneObject(loan);
	    //还款日信息计算  	        		       			        		
		IRepayScheduleEngine irse = Term.getTerm(loan.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
		
		// The engine calculates the next pay date on a clone, and the term number is derived from
		// the clone with that date and the old next-pay date set. The loan's old NextpayDate then
		// becomes its new last interest date.
		String sNextpaydateAdd = irse.calNextPayDate(loanCopy,null);			
		loanCopy.setAttribute("NEXTPAYDATE",sNextpaydateAdd);// 将计算出的下次还款日设置到临时Copy借据对象中
		loanCopy.setAttribute("lastintedate",sNextPaydate);
		
	    int sterm = irse.calSTerm(loanCopy);
			
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		
		// The schedule list is only checked for presence here. The dates and term come from the
		// engine, not from the lines.
		if (paymentschedules == null || paymentschedules.size() == 0) {
			throw new Exception("贷款"+loan.getId().getObjectNo()+"未找到还款计划！");
		}
		String[] result = new String[2];
		 
		loan.setAttribute("NEXTPAYDATE",sNextpaydateAdd );
		loan.setAttribute("lastintedate", sNextPaydate);
		loan.setAttribute("sterm", sterm);
		result[0] = sNextpaydateAdd;
		result[1] = sNextPaydate;
		return result;
	}
	/**
	 * 取得下次还款日、最近的一次应收利息日,针对担保业务
	 * @param loan
	 * @param sBusinessDate
	 * @return
	 * @throws Exception
	 */
	public static String[] getNextorLastInteDayGuaranty(BusinessObject loan,String sBusinessDate) throws Exception{
		
        String sNextPaydate = loan.getAttributeStringValue("NextpayDate");//取当前借据的下次还款日
        //  取借据的克隆对象，用于取还款日信息，防止影响原借据对象
        BusinessObject loanCopy = BusinessObject.cloneObject(loan);
	    //还款日信息计算        		       			        		
		IRepayScheduleEngine irse = Term.getTerm(loan.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
		
		String sNextpaydateAdd = irse.calNextPayDate(loanCopy,null);//算出下次还款日
		
		//先从还款计划中找到这期的还款期数
		ArrayList<BusinessObject> paymentschedules=loan.getRelativeObjects("PaymentSchedule");
		
		if(paymentschedules == null || paymentschedules.size() == 0){
			throw new Exception("贷款"+loan.getId().getObjectNo()+"未找到还款计划！");
		}
		String[] result=new String[2];
		// The loan's dates are moved on before the schedule scan, so they change even if no line
		// matches.
		loan.setAttribute("NEXTPAYDATE", sNextpaydateAdd);
		loan.setAttribute("lastintedate",sNextPaydate);
		for (BusinessObject paymentschedule: paymentschedules) {
			if("".equals(sNextpaydateAdd)&&"".equals(sNextPaydate)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"取日期出错!");
			}
			// The term is the SEQID of the regular line whose [PayDate, NextPayDate) range
			// contains the business date. Unlike the non-guaranty version, no one is subtracted,
			// and STerm is left as it was when no line matches.
			if (sBusinessDate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) >=0&& sBusinessDate.compareTo(paymentschedule.getAttributeStringValue("NextPayDate")) <0 && "1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
				//取当期期次
				loan.setAttribute("sterm", paymentschedule.getAttributeIntValue("SEQID"));
				break;
			}
		}
		result[0] = sNextpaydateAdd;
		result[1] = sNextPaydate;
		return result;
	}
	
	/**
	 * 执行担保代偿核销的担保业务的后续处理
	 * 将代偿记录的结束日设为交易发生日
	 * @param loan
	 * @param transaction
	 * @throws Exception 
	 */
	public static void setRecoveryLoss(BusinessObject loan,BusinessObject transaction) throws Exception{	
        ArrayList<BusinessObject> recoveryLosses = loan.getRelativeObjects("RecoveryLoss");
		
		// At least one RecoveryLoss record must already be attached, or the call fails.
		if(recoveryLosses== null || recoveryLosses.size() ==0){
			throw new Exception("贷款："+loan.getId().getObjectNo()+"生成担保代偿数据出错！");
		}
		for(BusinessObject recoveryLoss :recoveryLosses){
			
			// Every attached record gets the transaction's Occurdate as its finish date and is
			// marked "update". It is then registered with both the loan and the transaction so
			// that it is saved with either.
			recoveryLoss.setAttribute("crederefinishdate", transaction.getAttributeValue("Occurdate"));
			recoveryLoss.setObjectstatus("update");
			
			loan.setRelativeObject(recoveryLoss);
			transaction.setRelativeObject(recoveryLoss);
		}
		
	}
	
	/**
	 * 根据默认还款日，修改还款计划的下一次还款日
	 * @param nextPaydate
	 * @param loan
	 * @return
	 * @throws DataException
	 * @throws ParseException
	 */
	public static String getNextPaydate(String nextPaydate,BusinessObject loan) throws DataException, ParseException{
		
		//贷款默认还款日
		String defaultPayDate = loan.getAttributeStringValue("DefaultPaydate");
		//发放日
		String putoutDate = loan.getAttributeStringValue("PutoutDate");
		
		// A missing or "0" default day falls back to the put-out date's day, characters 9 and 10
		// of the date string. A single-digit day is padded with a zero so that later string
		// comparisons work.
		if("".equals(defaultPayDate)||"0".equals(defaultPayDate)){
			defaultPayDate = putoutDate.substring(8, 10);
		}else{
			if(defaultPayDate.length()<2){
				defaultPayDate ="0"+defaultPayDate;
			}
		}
		
		//如果默认还款日大于28，且超过该月最后一天，则取该月最后一天
		if(defaultPayDate.compareTo("28")>0){
			nextPaydate = nextPaydate.substring(0, 8)+defaultPayDate;
			String endOfMonth = DateTools.getEndDateOfMonth(nextPaydate);
			if(endOfMonth.compareTo(nextPaydate)<0){
				nextPaydate = endOfMonth;
			}
		}
		//放入每一期的默认日
		loan.setAttribute("DEFAULTPAYDATE", defaultPayDate);
		return nextPaydate;
	}
	
	/**
	 * 生成流水号：类型 + 日期(去掉"/") + 左补零的序号
	 * @return 流水号
	 * @throws Exception 
	 */
	public static String getSerialNo(String date,String type, int count ,int length) throws Exception {
		// For example, type "T", date "yyyy/MM/dd", count 42 and length 5 give "T" + "yyyyMMdd" +
		// "00042". A count longer than length is handled by NumberTools.lPad.
		String sDate = date.replaceAll("/", "");
		
		String sSortNo = NumberTools.lPad(count, length, '0');
		
		return DataConvert.toString(type).concat(sDate).concat(sSortNo);
		 
	}

	/**
	 * 贷款发放，放入费用
	 * @param loan
	 * @param transaction
	 * @return 
	 * @throws Exception 
	 */
	public static List<BusinessObject> setLoanFee(BusinessObject loan ,
												   BusinessObject transaction) throws Exception {
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		// The fees taken over at loan issue come from the transaction's "Fee" list. A missing or
		// empty list returns null and attaches nothing.
		List<BusinessObject> feeList = transaction.getRelativeObjects("Fee");
		if(feeList !=null && !feeList.isEmpty()){
			for(int i=0;i<feeList.size();i++){
				BusinessObject fee = feeList.get(i);
				// Each fee is copied into a new object without its SerialNo and stamped with the
				// loan's number and type. The transaction's fee objects are not reused, and the
				// copies are attached to both the loan and the transaction.
				BusinessObject newFee = LoanTools.createNewObject(fee);
				newFee.setAttribute("LoanSerialNo",loan.getId().getObjectNo());
				newFee.setAttribute("ObjectType", loan.getId().getObjectType());
				list.add(newFee);
			}
			
			if(list!=null && list.size()>0){
				//给贷款加费用
			    loan.setRelativeObjects(list);
			    //给交易加费用
			    transaction.setRelativeObjects(list);
			}
		}else{
			return null;
		}
		return list;
	}
	/**
	 * 创建一个新的对象，复制除主键外的所有属性
	 * @param oldObject
	 * @return
	 * @throws Exception
	 */
    private static  BusinessObject createNewObject(BusinessObject oldObject) throws Exception {
    	// The new object has the same type as the old one, and its attributes are copied by the
    	// column names in that type's attribute definitions. Only the key named SerialNo, in any
    	// case, is skipped.
    	BusinessObject newObject = BusinessObject.createBusinessobject(oldObject.getId().getObjectType());
    	//得到对象定义
    	BusinessObjectDef businessobject_def = BusinessObjectDef.getBusinessobject_def(oldObject.getId().getObjectType());
		//得到对象中属性定义
		HashMap<String,BusinessObjectAttributeDef> businessobjectattributes_def = businessobject_def.getBusinessattributes_def();
		Iterator<String> iter = businessobjectattributes_def.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			//主键不复制
			if(key.equalsIgnoreCase("SerialNo")){
				continue;
			}
			//得到属性名称
			BusinessObjectAttributeDef boattribute_def = businessobjectattributes_def.get(key);
			String colName = boattribute_def.getColname();
			//复制所有值(字段名称)
			newObject.setAttribute(colName,oldObject.getAttributeValue(colName));
		}
		return newObject;
	}
    
    /**
     * Writes every map entry onto the object as an attribute named by its key. Values, including
     * nulls, are passed through unchanged in map iteration order.
     */
    public static void setBusinessObjectAttribute(HashMap<String, Object> recordMap,BusinessObject businessObject) throws DataException{
    	Iterator<String> iter = recordMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			businessObject.setAttribute(key, recordMap.get(key));
		}
    }
}
