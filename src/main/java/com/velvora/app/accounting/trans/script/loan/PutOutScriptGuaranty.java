/*
 * Issues a guaranteed loan from its put-out record. check rejects a put-out whose date equals its
 * maturity and lists a missing repayment method. run marks the put-out record issued and builds a
 * new Loan from mapped put-out columns and its rate, fee and repayment term sets. It then fills in
 * dates, repricing, guarantee fees, rate and penalty parameters, creates subledger details and
 * saves the transaction. After the save it stores the future interest balance, marks the loan's
 * guarantee and consultation fee schedules as paid, and sets the batch flags.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.BusinessType;
import com.velvora.app.accounting.sysconfig.OrgInfo;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.app.accounting.util.RateTools;
import com.velvora.app.accounting.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 担保贷款发放交易
 */

public class PutOutScriptGuaranty extends LoanTransactionScript {
	/**
	 * 交易校验
	 */
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException,Exception {
		// Missing fields collect as messages in this list, but an equal put-out and maturity date
		// throws at once; only the first BusinessPutout is read.
		ArrayList<String> arrList = new ArrayList();
		BusinessObject businessputout = transaction.getRelativeObjects("BusinessPutout").get(0);
		if("".equals(businessputout.getAttributeStringValue("RepaymentMethod"))) {
			arrList.add("还款方式未录入！");
		}
		//贷款发放日期与贷款到期日期相等，不允许发放。
		if(businessputout.getAttributeStringValue("PutoutDate").equals(businessputout.getAttributeStringValue("MATURITY"))) {
			throw new DataException("贷款发放日期不能等于贷款到期日期！");
		}
		return arrList;
	}

	/**
	 * 业务运行
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction)
			throws LoanException, Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		//1.初始化交易相关业务对象
		BusinessObject businessputout = transaction.getRelativeObjects("BusinessPutout").get(0);		
		//设置贷款发放记录状态为已发放
		businessputout.setAttribute("PutoutStatus", "1");//贷款发放记录状态：1：已发放
		businessputout.setObjectstatus("update");
		//2.创建贷款账户，数据填充
		BusinessObject loan = createLoanAccount(transaction,businessputout);
		result.add(loan);	
		
		//2.1 维护贷款账户的担保费用信息
		LoanTools.setGuarantyLoanFee(loan, transaction);
		
		// Read before OccurDate is overwritten with the business date, so the loan dates start
		// from the requested date.
		String putoutdate = transaction.getAttributeStringValue("OccurDate");//贷款发放日期
		//3.贷款账户计算逻辑（开始日、最近计息日、到期日等）
		calcLoanAccount(loan,putoutdate);
		transaction.setRelativeObject(loan);
		
		//设置OccurDate，TransDate
		String transDate=SystemConfig.getBusinessDate();
		transaction.setAttribute("OccurDate", transDate);
		transaction.setAttribute("TransDate", transDate);
		
		//4.利率逻辑设置（利率编码、利率参数、利率值等）
		//计算下次调整利率日期
		String sRepriceDate="";
		// Repricing uses the dates and rate fields already on the loan; LastRepriceDate comes from
		// its PutOutDate attribute.
		sRepriceDate = RateTools.getRepriceDate(loan);		
		loan.setAttribute("REPRICEDATE", sRepriceDate);
		loan.setAttribute("LastRepriceDate", loan.getAttributeStringValue("PutOutDate"));
		//计算贷款费率，保存担保手续费信息
		HashMap<String,Double> fees = LoanTools.getGueFeeAmt(loan);
		loan.setAttribute("PMTGUEFEE", NumberTools.round(StringTools.getDouble(LoanTools.feeAmt(loan, false),"Mtg1010"), 2));//发放日计提费用金额 保存原币值即可
		loan.setAttribute("PMTCONSULTAION", NumberTools.round(StringTools.getDouble(LoanTools.feeAmt(loan, false),"Mtg1020"), 2));
		// Daily percentage over a 360-day year, kept to 7 decimals: a Mtg1030 value of 0.036 gives
		// 0.036/360*100 = 0.01.
		loan.setAttribute("FEE1RATE", NumberTools.round(StringTools.getDouble(fees,"Mtg1030")/360*100,7));
		//计算贷款利率参数
		calcLoanRatePara(loan);
		
		
		//计算并设置罚息，逾期免息参数
		calcFineRatePara(loan);
		
		
		//5.流水生成
		ArrayList<BusinessObject> subledgerdetails = createSubledgerdetails(transaction);
		result.addAll(subledgerdetails);
		transaction.setRelativeObjects(subledgerdetails);
		// PREPINTEAMT, the fee schedule actuals and the batch flags are all set after this save
		// call.
		save(transaction);
		
		
		//计算未来日期正常计息余额
		double sPayInteAMT = 0.0;
		// Sum of PAYINTEAMT over the loan's payment schedule, rounded to 2 decimals below.
		sPayInteAMT = LoanTools.getPaymentSechduleFeeSum(loan,"PAYINTEAMT");//正常利息计算
		loan.setAttribute("PREPINTEAMT", NumberTools.round(sPayInteAMT,2));//未来日期正常计息余额
		
		//保存当前费用金额表内数值		
		LoanTools.genFeeSchedule(loan);
		ArrayList<BusinessObject> feeschedule = loan.getRelativeObjects("FEESchedule");
		if(feeschedule!=null && feeschedule.size()!=0) {
		for(int i = 0;i<feeschedule.size();i++) {
			BusinessObject feeSchedule=feeschedule.get(i);
			
			// Guarantee (Mtg1010) and consultation (Mtg1020) fees are recorded as fully paid on
			// the business date with the amounts computed above; other fee types are left as
			// generated.
			if("Mtg1010".equals(feeSchedule.getAttributeValue("FEETYPE"))) {
				feeSchedule.setAttribute("ACTUALFEEBALANCE",loan.getAttributeDoubleValue("PMTGUEFEE"));
				feeSchedule.setAttribute("ACTUALPAYDATE", SystemConfig.getBusinessDate());
				feeSchedule.setAttribute("FEEFINISHDATE",SystemConfig.getBusinessDate());
			}else if("Mtg1020".equals(feeSchedule.getAttributeValue("FEETYPE"))) {
				feeSchedule.setAttribute("ACTUALFEEBALANCE",loan.getAttributeDoubleValue("PMTCONSULTAION"));
				feeSchedule.setAttribute("ACTUALPAYDATE", SystemConfig.getBusinessDate());
				feeSchedule.setAttribute("FEEFINISHDATE",SystemConfig.getBusinessDate());
			}			
		}
		transaction.setRelativeObjects(feeschedule);
		}
		// Runs last, after the loan has its id.
		calNextPayDateAndTransaction(loan, transaction);
		
		
		return result;
	}
	
	/**
	 * 设置贷款账户批量支付标志等及交易关联流水号
	 * @param loan
	 * @param transaction
	 * @throws Exception
	 */
	protected void  calNextPayDateAndTransaction(BusinessObject loan,BusinessObject transaction)throws Exception{
		// BATCHSTATUS "0" is the value the penalty-base update checks before accruing on
		// installments.
		loan.setAttribute("BATCHPAYMENTFLAG", "1");
		loan.setAttribute("BATCHSTATUS", "0");//未进行批量还款标志
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
	}

	/**
	 * 创建贷款账户，将发放信息转移到贷款账户中
	 * @param transaction：交易请求
	 * @param businessputout：发放信息
	 * @return 
	 * @throws Exception 
	 */
	private BusinessObject createLoanAccount(BusinessObject transaction,BusinessObject businessputout) throws Exception {
		BusinessObject loan = BusinessObject.createBusinessobject("Loan");
		// The map is keyed by loan column, and each value names the put-out column or constant to
		// copy.
		HashMap<String,String> bp_loan = AccountCode_DEF.COLUMNS_MAPPING.get("BP-Loan_ColumnsMapping");
		Iterator<String> iter = bp_loan.keySet().iterator();
		while(iter.hasNext()){
			String loancolumn = iter.next();
			String bpcolumn = bp_loan.get(loancolumn);
			Object value = null;
			// A value with neither a quote nor a dot is read as a put-out attribute. Otherwise it
			// becomes a constant with its quotes removed, so "'1'" becomes "1", and a dotted value
			// is kept as text.
			if(bpcolumn.indexOf("'")<0&&bpcolumn.indexOf(".")<0){
				value = businessputout.getAttributeValue(bpcolumn);
			}
			else {
				value=bpcolumn.replaceAll("'", "");
			}
			loan.setAttribute(loancolumn, value);
		}
		// Set after the mapping, so these two always come from the put-out record whatever the
		// mapping holds.
		String sRepaymentMethod = businessputout.getAttributeStringValue("RepaymentMethod");
		String sMainRepaymentMethod = businessputout.getAttributeStringValue("MainRepaymentMethod");
		
		loan.setAttribute("RepaymentMethod", sRepaymentMethod);
		loan.setAttribute("MainRepaymentMethod", sMainRepaymentMethod);
		// Rate, fee and repayment term sets are linked in turn; a type with none is skipped.
		setTermSet(transaction, businessputout, loan,"RATESchedule");
		setTermSet(transaction, businessputout, loan,"FEESchedule");
		setTermSet(transaction, businessputout, loan,"RPTSchedule");
		loan.setObjectstatus("insert");
		return loan;
	}
	
	/**
	 * 将整包对象值切换到贷款中
	 * @param transaction
	 * @param businessputout
	 * @param loan
	 * @param termsettype
	 * @throws DataException
	 */
	protected void setTermSet(BusinessObject transaction,BusinessObject businessputout,BusinessObject loan,String termsettype)throws DataException{
		// The term sets take the new loan's id, so the loan must be created first.
		String loanserialno = loan.getId().getObjectNo();
		ArrayList<BusinessObject> termsets = businessputout.getRelativeObjects(termsettype);
		if(termsets==null||termsets.isEmpty()){
			return;
		}
		for(BusinessObject termset:termsets){
			termset.setAttribute("LoanSerialNo", loanserialno);
			termset.setAttribute("TRANSSERIALNO", transaction.getId().getObjectNo());
			// Each term set gets status "20" and is marked for update. It is linked to both the
			// transaction and the loan, so it is saved with the transaction and visible to later
			// loan calculations.
			termset.setAttribute("STATUS", "20");
			termset.setObjectstatus("update");			
			transaction.setRelativeObject(termset);
			loan.setRelativeObject(termset);
		}
	}

	/**
	 * 计算贷款账户信息
	 * @param loan：贷款
	 * @param putoutdate：贷款发放日期
	 * @throws Exception
	 */
	protected void calcLoanAccount(BusinessObject loan,String putoutdate) throws Exception {
		//贷款原账号
		loan.setAttribute("ACCOUNTNO", loan.getAttributeStringValue("SERIALNO"));
		//1. 根据还款方式编码查找还款方式相关参数
		String rpttermid = loan.getAttributeStringValue("RepaymentMethod");
		// Loads the repayment method term's parameters onto the loan.
		Term.initBusinessobjectWithTerm(rpttermid, loan);
		//2. 贷款开始日、最近计息日中需要增加时变量		
		//贷款开始日：PutoutDate=贷款发放日+时变量
		String tempputoutdate = DateTools.getRelativeDate(putoutdate, "010", LoanTools.getBusinessIntParas(loan, "DelayDays"));		
		loan.setAttribute("PutoutDate", tempputoutdate);
		loan.setAttribute("BusinessDate", tempputoutdate);//业务日期
		loan.setAttribute("Lastintedate", tempputoutdate);//最近计息日		
		//defaultpaydate：若为空值或为0，则取贷款开始日的天数
		String defaultPaydate = loan.getAttributeStringValue("defaultpaydate");
		if("".equals(defaultPaydate)||"0".equals(defaultPaydate)) {
			// Takes the text from index 8 on; for a ten-character date that is the two-digit day
			// of the month.
			defaultPaydate = tempputoutdate.substring(8);
		}
		loan.setAttribute("defaultpaydate", defaultPaydate);		
		//到期日	maturitydate=贷款开始日+贷款期限
		String maturitydate = DateTools.getRelativeDate(tempputoutdate, "020", loan.getAttributeIntValue("LoanTerm"));
		loan.setAttribute("MaturityDate", maturitydate);
		loan.setAttribute("PMTMaturity", maturitydate);
		//贷款期限月份属性改成月
		loan.setAttribute("LoanTermFlag","020");
		//贷款利率、费率在calcLoanRatePara方法中实现
		loan.setAttribute("IFUPDATEBALANCE", "YES");//试算用保存余额标识		
	}

	/**
	 * No setup; run takes everything from the transaction.
	 */
	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager)
			throws Exception {
	}
	
	/**
	 * 根据贷款类型计算贷款利率参数信息
	 * @throws Exception 
	 */
	private void calcLoanRatePara(BusinessObject loan) throws Exception{
		// Mode "1" forces RAT000010 and mode "2" forces RAT000020; any other mode keeps the
		// configured id, and an empty id falls back to RAT000010.
		String ratetermid = loan.getAttributeStringValue("LoanRateTermID");
		if ( "1".equals(loan.getAttributeStringValue("LoanRateMode")) ) {//公式' 表示本笔贷款使用默认公式利率
			ratetermid="RAT000010";
		} 
		if ( "2".equals(loan.getAttributeStringValue("LoanRateMode")) ) {//自定义' 表示本笔贷款使用固定值
			ratetermid="RAT000020";
		}	
		//按照上述逻辑如果配置中没有额外指定利率。可能为空值。
		if(ratetermid==null || "".equals(ratetermid)){
			ratetermid="RAT000010"; //公式
		}
		loan.setAttribute("LoanRateTermID", ratetermid);
		Term.initBusinessobjectWithTerm(ratetermid, loan);	//根据传入的编号找出相关的参数，并进行赋值	
		double baserate=RateTools.getBaseRate(loan);//获取基准利率
		loan.setAttribute("LoanBaseRate", baserate);
		loan.setAttribute("LoanRate", RateTools.getLoanRate(loan));//根据公式计算出本笔贷款的利率
		// TrueRate copies the formula rate before the mode "2" override, so a fixed-rate loan
		// keeps the formula value in TrueRate.
		loan.setAttribute("TrueRate", loan.getAttributeDoubleValue("LoanRate"));
		//自定义利率取业务参数中的利率值
		if ( "2".equals(loan.getAttributeStringValue("LoanRateMode")) ) {
			loan.setAttribute("LoanRate", LoanTools.getBusinessDoubleParas(loan, "LoanRate"));
		}
	}
	
	/**
	 * Every value is a business-type parameter looked up by the loan's BusinessType and OrgID.
	 * Only FineRateMode is required here; the others are copied as returned.
	 */
	private void calcFineRatePara(BusinessObject loan) throws Exception{
		String sFineRateMode = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateMode");
		String sFineRateFloatType = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateFloatType");//罚息利率浮动方式
		String sFineRateFloat = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateFloat");//罚息利率浮动百分比
		String sFineRate = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRate");//自定义罚息利率
		String sGraceDays = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "GraceDays");//罚息宽限期
		String sOverDueFineGracePeriod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "OverDueFineGracePeriod");//逾期免息期
		String sOverDueFineRate = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "OverDueFineRate");//逾期免息期后收取的罚息利率
		String sPoundageAmtRate = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "PoundageAmtRate");//手续费比例
		String sCredereBeginDays = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "CREDEREBEGINDAYS");//逾期宽限日
		String sCompanyNo = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "CompanyNo");//公司号
		String sFineinteMethod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineinteMethod");//罚息计算方式
		String sRepaysplitMethod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "RepaysplitMethod");//还款拆分方式
		String sOverduedaysMethod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "OverduedaysMethod");//逾期天数算法
		if(sFineRateMode==null || "".equals(sFineRateMode)) throw new Exception("未取到产品参数罚息利率参数！");
		loan.setAttribute("GraceDays", sGraceDays);
		loan.setAttribute("FineRateMode", sFineRateMode);//公式罚息利率：FIN00010; 自定义罚息利率  FIN00020
		loan.setAttribute("FineRateFloatType", sFineRateFloatType);
		loan.setAttribute("FineRateFloat", sFineRateFloat);
		loan.setAttribute("FineRate", sFineRate);
		loan.setAttribute("OverDueFineGracePeriod", sOverDueFineGracePeriod);
		loan.setAttribute("OverDueFineRate", sOverDueFineRate);
		loan.setAttribute("PoundageAmtRate", sPoundageAmtRate);
		loan.setAttribute("CREDEREBEGINDAYS", sCredereBeginDays);
		loan.setAttribute("CompanyNo", sCompanyNo);
		loan.setAttribute("FineinteMethod", sFineinteMethod);
		loan.setAttribute("RepaysplitMethod", sRepaysplitMethod);//还款拆分配比参数
		loan.setAttribute("OverduedaysMethod", sOverduedaysMethod);
		String sProductNo = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "ProductNo");
		loan.setAttribute("ProductNo", sProductNo);
		// ProductNo and CompanyNo must be non-empty; both are already set on the loan when this
		// check throws.
		if(sProductNo.equals("")||sCompanyNo.equals("")) 
			throw new Exception("产品段值或业务段值为空!");
		// ENDPRODUCTNO comes from the organisation parameters keyed by the loan's OrgID.
		HashMap<String, String> orgParaMap = (HashMap) OrgInfo.getOrgInfoPara().get(loan.getAttributeStringValue("OrgID"));
		loan.setAttribute("EndproductNo", orgParaMap.get("ENDPRODUCTNO"));
		// Mode "2" loads term FIN00020, whose parameters supply FineRate. Any other mode loads
		// FIN00010 and replaces the configured FineRate with RateTools.getFineRate.
		if("2".equals(sFineRateMode)){//自定义罚息利率
			loan.setAttribute("FineRateTermID", "FIN00020");
			Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("FineRateTermID"), loan);	//从期限系统对应查找出来的相关参数列表,FineRate在参数中
		}else{//默认，公式罚息利率
			loan.setAttribute("FineRateTermID", "FIN00010");
			Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("FineRateTermID"), loan);	//从期限系统对应查找出来的相关参数列表,FineRate在参数中
			loan.setAttribute("FineRate", RateTools.getFineRate(loan));
		}
	}
	
}
