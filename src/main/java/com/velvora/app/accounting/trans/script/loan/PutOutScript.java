/*
 * Turns a loan disbursement application into a new loan account inside one transaction. init loads
 * fee records for the credit application and records whether the daily batch is in progress or has
 * succeeded for the transaction date. check validates the application. run marks the application
 * disbursed and copies it into a Loan object through a column mapping, attaching its rate, fee and
 * repayment schedules. It then derives dates, rates, penalty rates and fees, saves, prepares entry
 * variables, creates subledger details and posts the ledger. The transaction's related objects are
 * the shared state that these steps fill in order.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.BusinessType;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.app.accounting.util.RateTools;
import com.velvora.app.accounting.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 处理放款的脚本
 * 
 */
public class PutOutScript extends LoanTransactionScript{

	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<String> arrList = new ArrayList<String>();
		// 放款事务下面有且只有一个放款申请
		BusinessObject businessputout = transaction.getRelativeObjects("BusinessPutout").get(0);
		// Only an empty value counts as missing; this problem is collected in the list rather than
		// thrown.
		if ("".equals(businessputout.getAttributeStringValue("RepaymentMethod"))) {
			arrList.add("还款方式未录入！");
		}
		
		// 校验放款日期不能等于贷款到期日期！
		if(businessputout.getAttributeStringValue("PutoutDate").equals(businessputout.getAttributeStringValue("MATURITY"))) {
			// Equal dates abort check at once with an exception, so any messages already gathered
			// in arrList are not returned.
			throw new DataException("贷款发放日期不能等于贷款到期日期！");
		}
		// An empty list means the application passed.
		return arrList;
	}
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// 放款事务下面有且只有一个放款申请
		BusinessObject businessputout = transaction.getRelativeObjects("BusinessPutout").get(0);
		// 更改放款状态
		businessputout.setAttribute("PutoutStatus", "1");// 1 已经发放
		// Marks the application to be written as an update when the transaction is saved.
		businessputout.setObjectstatus("update");
		// 根据放款申请创建贷款合同
		BusinessObject loan = createLoanAccount(transaction, businessputout);
		result.add(loan);
		// 计算贷款的项目期限属性
		String putoutdate = transaction.getAttributeStringValue("OccurDate");
		// The transaction's OccurDate, not the application's own date, is the base from which the
		// put-out and maturity dates are derived.
		calcLoanAccount(loan, putoutdate);
		
		// Registers the loan on the transaction before save(transaction) runs further down.
		transaction.setRelativeObject(loan);

		// 设置下次的重定价日期
		String sRepriceDate = "";
		// Runs after calcLoanAccount, so the rate term and put-out date it may read from the loan
		// are already set.
		sRepriceDate = RateTools.getRepriceDate(loan);
		loan.setAttribute("REPRICEDATE", sRepriceDate);
		// The first repricing period is counted from the put-out date.
		loan.setAttribute("LastRepriceDate", loan.getAttributeStringValue("PutOutDate"));

		LoanTools.setLoanFee(loan, transaction);		
		HashMap<String, Double> feeAmtMap = LoanTools.feeAmt(loan, false);
		// Each fee amount is looked up by its key in the map from feeAmt and rounded to two
		// decimals before being stored on the loan.
		double dFXGL = NumberTools.round(StringTools.getDouble(feeAmtMap, "0001"), 2);
		loan.setAttribute("Fee1Amt", dFXGL);
		loan.setAttribute("PMTGUEFEE", NumberTools.round(StringTools.getDouble(feeAmtMap, "01"), 2));
		loan.setAttribute("PMTmonthFee", NumberTools.round(StringTools.getDouble(feeAmtMap, "PTA1"), 2));// 月管理费

		// 保存到数据库
		save(transaction);
		// 记账分录数据
		calctransEntryData(transaction, loan);

		// Subledger details are built after save and after the entry variables are attached as
		// CalVariables.
		ArrayList<BusinessObject> subledgerDetails = createSubledgerdetails(transaction);
		result.addAll(subledgerDetails);
		// 事务中关联的子业务
		transaction.setRelativeObjects(subledgerDetails);
		// 做账
		super.updateLedgerAccount(transaction);
		// Called again with true after posting; its returned map is not used here.
		LoanTools.feeAmt(loan, true);
		//使用费用信息构建费用提取计划
		ArrayList<BusinessObject>  feeschedule =  loan.getRelativeObjects("FEESchedule");
		// The fee schedules attached to the loan by setTermSet are passed on to the transaction
		// only when at least one exists.
		if(feeschedule!=null&&feeschedule.size()!=0){
			transaction.setRelativeObjects(feeschedule);
		}
		// 设置批量扣款标志及事务关联流水号
		calNextPayDateAndTransaction(loan, transaction);
		// The result holds the loan first, followed by the subledger details.
		return result;
	}
	/**
	 * 记账分录数据
	 * @param transaction
	 * @param loan
	 * @throws Exception
	 */
	protected void calctransEntryData(BusinessObject transaction, BusinessObject loan) throws Exception{
		BusinessObject calvars = new BusinessObject();
		// Prepares the variable holder that the accounting entries read their amounts from.
		initSubledgerData(calvars, "2008");
		String transDate = transaction.getAttributeStringValue("TransDate");
		String businessDate = loan.getAttributeStringValue("BusinessDate");
		// Dates are compared as strings, which orders them correctly only when both use the same
		// fixed-width, year-first format.
		if(transDate.compareTo(businessDate)>0){//事务日期大于合同业务日期用事务日期覆盖合同业务日期
			loan.setAttribute("BusinessDate", transDate);
			// Recomputes the interest days from the new business date.
			LoanTools.getNextorLastInteDay(loan, transDate);
		}
		// 管理费分期
		double calAmt = NumberTools.round(loan.getAttributeMoneyValue("PMTmonthFee")*(1+loan.getAttributeIntValue("sterm")),2);
		// Total management fee is the monthly fee times (1 + sterm); for example, 10.00 with sterm
		// 11 gives 10.00 × 12 = 120.00.
		calvars.setAttribute("AMT5100106",NumberTools.round(calAmt,2));
		// 担保费分期
		double dPMTGueFee = NumberTools.round(loan.getAttributeMoneyValue("PMTGueFee")*(1+loan.getAttributeIntValue("sterm")),2);
		// Same formula for the guarantee fee: 5.50 with sterm 11 gives 66.00.
		calvars.setAttribute("AMT5100107",NumberTools.round(dPMTGueFee,2));
		
		// Attached under the name CalVariables so the entry step can find these amounts.
		transaction.setRelativeObject("CalVariables", calvars);
	}
	/**
	 * 设置批量扣款标志及事务关联流水号
	 * @param loan
	 * @param transaction
	 * @throws Exception
	 */
	protected void calNextPayDateAndTransaction(
			BusinessObject loan, BusinessObject transaction)
			throws Exception { 
		loan.setAttribute("BATCHPAYMENTFLAG", "1");
		loan.setAttribute("BATCHSTATUS", "0");
		// 设置事务的相关流水号属性
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
	}
	/**
	 * 创建贷款合同主体信息
	 * 
	 * @param transaction
	 * @param businessputout
	 * @return
	 * @throws Exception
	 */
	private BusinessObject createLoanAccount(BusinessObject transaction, BusinessObject businessputout) throws Exception {
		BusinessObject loan = BusinessObject.createBusinessobject("Loan");
		// 根据放款申请获取贷款合同
		HashMap<String, String> bp_loan = AccountCode_DEF.COLUMNS_MAPPING.get("BP-Loan_ColumnsMapping");
		// Keys of the mapping are loan columns and values describe where each one gets its data.
		Iterator<String> iter = bp_loan.keySet().iterator();		
		while (iter.hasNext()) {
			String loancolumn = iter.next();
			String bpcolumn = bp_loan.get(loancolumn);
			Object value = null;
			// A value with neither a quote nor a dot is read as an application column name. Any
			// other value is stored as literal text with its quotes removed, so "'1'" becomes "1"
			// and "a.b" stays "a.b".
			if(bpcolumn.indexOf("'")<0&&bpcolumn.indexOf(".")<0){
				value = businessputout.getAttributeValue(bpcolumn);
			}else{
				value = bpcolumn.replaceAll("'", "");
			}			
			loan.setAttribute(loancolumn, value);
		}
		// 还款方式
		String sRepaymentMethod = businessputout.getAttributeStringValue("RepaymentMethod");
		String sMainRepaymentMethod = businessputout.getAttributeStringValue("MainRepaymentMethod");
		// These two are set explicitly, overriding whatever the mapping copied.
		loan.setAttribute("RepaymentMethod", sRepaymentMethod);
		loan.setAttribute("MainRepaymentMethod", sMainRepaymentMethod);

		// 把利率、费用、还款等期限段设置到合同中
		setTermSet(transaction, businessputout, loan,"RATESchedule");// 利息
		setTermSet(transaction, businessputout, loan,"FEESchedule");// 费用
		setTermSet(transaction, businessputout, loan,"RPTSchedule");// 还款计划
		// The loan is new, so it is saved as an insert, unlike the application and schedules.
		loan.setObjectstatus("insert");

		return loan;
	}
	/**
	 * 把某一类型的期限子账户设置到合同中
	 * 
	 * @param transaction
	 * @param businessputout
	 * @param loan
	 * @param termsettype
	 *            期限子账户的类型:RATESchedule、FEESchedule、RPTSchedule
	 * @throws DataException
	 */
	protected void setTermSet(BusinessObject transaction, BusinessObject businessputout, BusinessObject loan, String termsettype) throws DataException {
		String loanserialno = loan.getId().getObjectNo();
		ArrayList<BusinessObject> termsets = businessputout.getRelativeObjects(termsettype);
		// With no schedules of this type the loan simply gets none; this is not an error.
		if (termsets == null || termsets.isEmpty()) {
			return;
		}
		for (BusinessObject termset : termsets) {
			termset.setAttribute("LoanSerialNo", loanserialno);
			termset.setAttribute("TRANSSERIALNO", transaction.getId().getObjectNo());
			// Each schedule is tied to the loan and this transaction, set to status 20, and
			// attached to both objects. This is how run later finds FEESchedule on the loan.
			termset.setAttribute("STATUS", "20");
			termset.setObjectstatus("update");
			transaction.setRelativeObject(termset);
			loan.setRelativeObject(termset);
		}
	}
	/**
	 * 计算放款合同的项目期限属性
	 * 
	 * @param loan
	 * @param putoutdate
	 * @throws Exception
	 */
	protected void calcLoanAccount(BusinessObject loan, String putoutdate) throws Exception {
		// 根据合同流水号生成一个合同户号
		loan.setAttribute("ACCOUNTNO", loan.getAttributeStringValue("SERIALNO"));
		// 根据还款方式初始化还款条款
		String rpttermid = loan.getAttributeStringValue("RepaymentMethod");
		// Loads the repayment term's settings into the loan before any dates are derived.
		Term.initBusinessobjectWithTerm(rpttermid, loan);
		
		//取得相应的办理期限参数
		String sMaxPutOutDays =  BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), 
				loan.getAttributeStringValue("OrgID"), "MaxPutOutDays");
		//获得贷款发放日期
		String tempputoutdate = DateTools.getRelativeDate(putoutdate, "010", Integer.parseInt(sMaxPutOutDays));
		// The put-out date is the occur date moved by the product's MaxPutOutDays in unit "010".
		// Parsing fails if that parameter is not a number. The same date also seeds BusinessDate
		// and Lastintedate.
		loan.setAttribute("PutoutDate", tempputoutdate);
		loan.setAttribute("BusinessDate", tempputoutdate);
		loan.setAttribute("Lastintedate", tempputoutdate);
		
		String defaultPaydate=loan.getAttributeStringValue("defaultpaydate");
		// An empty or "0" pay day falls back to the day of month of the put-out date, taken from
		// index 8 on, which is the last two characters of a ten-character date.
		if("".equals(defaultPaydate)||"0".equals(defaultPaydate)){
			defaultPaydate=tempputoutdate.substring(8);
		}
		loan.setAttribute("defaultpaydate", defaultPaydate);
		// 到期日
		String maturitydate = DateTools.getRelativeDate(tempputoutdate, "020", loan.getAttributeIntValue("LoanTerm"));
		// Maturity is LoanTerm units of "020" after put-out, the same code saved as LoanTermFlag.
		loan.setAttribute("MaturityDate", maturitydate);
		loan.setAttribute("PMTMaturity", maturitydate);
		loan.setAttribute("LoanTermFlag", "020");

		// 根据期限计算利率的各项参数
		calcLoanRatePara(loan);
		// 罚息的相关参数
		calcFineRatePara(loan);
		//更新金额始终为是
		loan.setAttribute("IFUPDATEBALANCE", "YES");		
	}
	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager) throws Exception{
		BusinessObject bp = transaction.getRelativeObjects("BusinessPutout").get(0);
		
		// Fees are found through the credit application serial number (BASerialno), not the loan.
		String sql="select * from acct_fee_loan_info where loanserialno = ? and objecttype = 'FeeCreditApply'";
		PreparedStatement psSelect = null;
		ResultSet rsSelect = null;
		List<BusinessObject> feeList = null;
		try {
			psSelect = objectmanager.getConnection().prepareStatement(sql);
			psSelect.setString(1, bp.getAttributeStringValue("BASerialno"));
			feeList = objectmanager.queryByPreparedStatement(psSelect, "Fee");
			psSelect.close();

			// DailyFlag becomes "true" when the DailyBusinessBatch row for the transaction date
			// exists and has either no end time or a success status; otherwise it is "false".
			sql="select 1 from Acct_Batchtask_Status t where t.TaskName = 'DailyBusinessBatch' and t.inputdate = ? and (t.EndTime is null or t.Status = 'success') ";
			psSelect = objectmanager.getConnection().prepareStatement(sql);
			psSelect.setString(1, transaction.getAttributeStringValue("TransDate"));			
			rsSelect = psSelect.executeQuery();
			if(rsSelect.next()){
				transaction.setAttribute("DailyFlag", "true");
			}else{
				transaction.setAttribute("DailyFlag", "false");
			}
			rsSelect.close();psSelect.close();
		}finally{
			if(rsSelect!=null)rsSelect.close();
			if(psSelect!=null)psSelect.close();
		}
		
		// The loaded fee records become related objects of the transaction.
		transaction.setRelativeObjects(feeList);
	}
	/**
	 * 计算正常利率的相关参数
	 * 
	 * @param loan
	 * @throws Exception
	 */
	private void calcLoanRatePara(BusinessObject loan) throws Exception {
		// 贷款利率设置
		String ratetermid = loan.getAttributeStringValue("LoanRateTermID");
		// Rate mode 1 selects RAT000010 and mode 2 selects RAT000020. Any other mode keeps the
		// loan's own term ID, defaulting to RAT000010 when that is empty.
		if("1".equals(loan.getAttributeStringValue("LoanRateMode"))){
			ratetermid = "RAT000010";
		}
		if("2".equals(loan.getAttributeStringValue("LoanRateMode"))){
			ratetermid = "RAT000020";
		}
		if(ratetermid==null||"".equals(ratetermid)){
			ratetermid = "RAT000010";
		}
		loan.setAttribute("LoanRateTermID", ratetermid);
		// The term is applied to the loan before the rate lookups, which take the loan as their
		// input.
		Term.initBusinessobjectWithTerm(ratetermid, loan);
		double baserate = RateTools.getBaseRate(loan);
		loan.setAttribute("LoanBaseRate", baserate);
		double rate = RateTools.getLoanRate(loan);
		loan.setAttribute("LoanRate", rate);
		// TrueRate starts equal to the contract rate just stored.
		loan.setAttribute("TrueRate", loan.getAttributeDoubleValue("LoanRate"));
	}

	/**
	 * 计算罚息的相关参数
	 * 
	 * @param loan
	 * @throws Exception
	 */
	private void calcFineRatePara(BusinessObject loan) throws Exception {
		// Nine product parameters are read, each keyed by the loan's business type and
		// organization.
		String sFineRateMode = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateMode");// 逾期罚息方式
		String sFineRateFloatType = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateFloatType");// 逾期罚息浮动方式
		String sFineRateFloat = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRateFloat");// 罚息浮动幅度
		String sFineRate = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineRate");// 罚息利率
		String sGraceDays = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "GraceDays");// 罚息宽限期
		String sOverDueFineGracePeriod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "OverDueFineGracePeriod");// 逾期罚息宽限期
		String sOverDueFineRate = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "OverDueFineRate");// 逾期罚息利率
		String sCredereBeginDays = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "CREDEREBEGINDAYS");// 借据自动生成开始日
		String sFineinteMethod = BusinessType.getBusinessDefineValue(loan.getAttributeStringValue("BusinessType"), loan.getAttributeStringValue("OrgID"), "FineinteMethod");// 罚息计息方式
		// Only the fine rate mode is required; the other parameters are copied even when empty.
		if (sFineRateMode == null || "".equals(sFineRateMode))
			throw new Exception("未取到产品参数罚息利率参数！");
		loan.setAttribute("GraceDays", sGraceDays);
		loan.setAttribute("FineRateMode", sFineRateMode);
		loan.setAttribute("FineRateFloatType", sFineRateFloatType);
		loan.setAttribute("FineRateFloat", sFineRateFloat);
		loan.setAttribute("FineRate", sFineRate);
		//正常利率逾期罚息
		loan.setAttribute("OverDueFineGracePeriod", sOverDueFineGracePeriod);
		loan.setAttribute("OverDueFineRate", sOverDueFineRate);
		loan.setAttribute("CREDEREBEGINDAYS", sCredereBeginDays);
		loan.setAttribute("FineinteMethod", sFineinteMethod);
		// In floating mode, FineRate keeps the configured value. Otherwise it is replaced by the
		// rate computed under FIN00010.
		if ("2".equals(sFineRateMode)) {// 罚息利率浮动
			loan.setAttribute("FineRateTermID", "FIN00020");
			Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("FineRateTermID"), loan);
		} else {
			loan.setAttribute("FineRateTermID", "FIN00010");
			Term.initBusinessobjectWithTerm(loan.getAttributeStringValue("FineRateTermID"), loan);
			double finerate = RateTools.getFineRate(loan);
			loan.setAttribute("FineRate", finerate);
		}
	}

}
