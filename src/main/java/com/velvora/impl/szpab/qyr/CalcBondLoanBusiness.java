/*
 * Works out, for one customer given by certificate type and number, which bond-loan customer types
 * qualify for first-tier and second-tier credit and the amount each gets. The constructor reads
 * the business date and the customer's highest credit-report refid, then loads per-type settings
 * from SWCustomer_Price and DTI settings from code_library into the static maps.
 * calcOneBusinessSum and getGoldLoanCustomerType walk those settings and, through reflection, call
 * the method named in each row's MethodName, keeping each non-null BondLoanCustomer and the one
 * with the largest BusinessSum. Second-tier methods first derive a monthly income from
 * credit-report or in-house data; calcTwoBusinessSum then takes the smallest of a DTI-based
 * capacity, the applied amount, the configured maximum and other caps. The static maps are shared
 * by all instances and refilled by each construction, while sMaxOneCustomerType,
 * sMaxTwoCustomerType and sEnableTwoCustomerType build up across calls on one instance.
 */
package com.velvora.impl.szpab.qyr;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each instance is bound to one customer and one Transaction; every query goes through Sqlca.conn
 * or Sqlca's helpers, so the transaction must stay open for as long as the instance is used.
 */
public class CalcBondLoanBusiness {
	 /**
     * 数据库事务
     */
    private Transaction Sqlca = null;
	/**
	 * 一阶授信配置参数
	 */
    public static Map<String,Map<String,String>> sGoldOneConfig = new LinkedHashMap<String,Map<String,String>>();
	/**
	 * DTI配置参数
	 */
	public static Map<String,String> sGoldDTIConfig = new HashMap<String,String>();
	/**
	 * 二阶授信配置参数
	 */
	public static Map<String,Map<String,String>> sGoldTwoConfig = new LinkedHashMap<String,Map<String,String>>();
	/**
	 * 业务日期
	 */
	private String sBusinessDate = "";
	/**
	 * 客户证件类型
	 */
	private String sCertType = "";
	/**
	 * 客户证件号码
	 */
	private String sCertID = "";
	/**
	 * 当前客户的REFID
	 */
	private String sRefID = "";
	/**
	 * 可办理二阶的客户类型
	 */
	public String sEnableTwoCustomerType = "";
	/**
	 * 一阶授信的最大客户类型
	 */
	public BondLoanCustomer sMaxOneCustomerType = null;
	/**
	 * 二阶授信的最大客户类型
	 */
	public BondLoanCustomer sMaxTwoCustomerType = null;
	
	/**
	 * 初始化并加载授信参数
	 * @param pCertType 客户证件类型
	 * @param pCertID 客户证件号码
	 * @param transaction
	 * @throws Exception
	 */
	public CalcBondLoanBusiness(String pCertType,String pCertID,Transaction transaction) throws Exception{
		// The transaction has to be stored before initPara and initGoldLoanConfig run, because
		// both query through it.
		this.Sqlca = transaction;
		sCertType = pCertType;
		sCertID = pCertID;	
		// initPara runs first, so if no credit report is found the constructor throws before any
		// settings are loaded.
		initPara();
		// Rows are put into static maps keyed by CustomerType, so a later construction overwrites
		// the same keys, and entries loaded earlier stay visible to every instance.
		initGoldLoanConfig();
	}
	/**
	 * 加载基础参数
	 * @throws Exception
	 */
	private void initPara() throws Exception {
		// The business date string is spliced into later queries as the reference date for the
		// months_between checks.
		sBusinessDate = SystemConfig.getBusinessDate(this.Sqlca.conn);
		// Taking max(to_number(refid)) picks the highest-numbered credit report for this
		// certificate, and every credit-report query below filters on that one refid.
		sRefID = DataConvert.toString(queryString("select max(to_number(refid)) from ccf_ccfreport t where  queryedidtype = ? and queryedidno = ?", sCertType, sCertID));
        // The empty-string check stops the constructor here, because without a refid the
        // credit-report queries below would match nothing.
        if("".equals(sRefID))
        	throw new Exception("未找到此客户的人行征信报告");
	}
	
	/**
	 * 执行带参数的查询，返回首行首列的值
	 * @param sql 查询语句
	 * @param params 参数值
	 * @return
	 * @throws SQLException
	 */
	private String queryString(String sql, String... params) throws SQLException {
		// Each parameter is bound as a string to the placeholder at its 1-based position, so the
		// order of params must follow the order of the ? marks in sql.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				// Only the first column of the first row is read; when there are no rows the
				// result is null.
				return rs.next() ? rs.getString(1) : null;
			} finally {
				// The nested finally blocks close the result set and then the statement, even when
				// reading throws.
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	
	/**
	 * 计算一阶可办理的客户类型
	 * @return
	 * @throws Exception
	 */
	public Map<String,BondLoanCustomer>  calcOneBusinessSum() throws Exception {
		System.out.println("=========="+"券易融一阶授信开始：客户证件类型:"+sCertType+",证件号码："+sCertID);
		Map<String,BondLoanCustomer> map = new  LinkedHashMap<String,BondLoanCustomer>();
		// Iteration follows the LinkedHashMap's insertion order, which is the CustomerType order
		// of the loading query.
		Iterator<String> iter1 = sGoldOneConfig.keySet().iterator();
		while(iter1.hasNext()){
			Map<String,String> configMap = sGoldOneConfig.get(iter1.next());
			// A row whose MethodName is empty is skipped, so it adds no candidate type.
			if(!"".equals(configMap.get("MethodName"))){
				// The named method must be public on this class and take one String, because
				// getMethod finds only public methods with that exact signature; anything it
				// throws arrives wrapped in InvocationTargetException.
				BondLoanCustomer item = (BondLoanCustomer)CalcBondLoanBusiness.class.getMethod(configMap.get("MethodName"), new Class[]{String.class}).invoke(this, new Object[]{configMap.get("CustomerType")});
				if(item!=null){
					// Results are keyed by the item's own customer type, so two rows that return
					// the same type leave only the later one.
					map.put(item.getCustomerType(), item);
				}
			};
		}
		// The comparison is strict, so on a tie the earlier type stays; for example 0010 and 0040
		// both at 50000 keep 0010. sMaxOneCustomerType is not reset, so a second call on the same
		// instance also compares against the earlier winner.
		for(Object str : map.keySet()){
			BondLoanCustomer item = map.get(str);
			if(sMaxOneCustomerType==null){
				sMaxOneCustomerType = item;
			}else{
				if(item.getBusinessSum()>sMaxOneCustomerType.getBusinessSum()){
					sMaxOneCustomerType = item;
				}
			}
		}
		System.out.println("=========="+"券易融一阶授信结束");
		return map;
	}

	/**
	 * 检查信用卡客户
	 * @param customerType 客户类型
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcCardCustomer(String customerType) throws Exception {
		double monthlyIncome = 0;
		double analysBusinessSum = 0;
		BondLoanCustomer businessCustomer = null;		
		// Ind_Info supplies the location code that the gate below compares with "010".
		String customerLocation = DataConvert.toString(queryString("Select ii.Customerlocation from Ind_Info ii where ii.CertID = ? and ii.CertType = ?", sCertID, sCertType));
		// When the query returns several distinct Sorce values, queryString reads only the first
		// row returned.
		double sorce = DataConvert.toDouble(queryString("select distinct Sorce from xyd_rate_query Where CertID = ? and CertType = ?", sCertID, sCertType));
		// Counts rows of detail type '2' or '3' in state '1|正常' whose credit limit is above 10000
		// and whose open date is more than 12 months before the business date, for this refid
		// only.
		String sql =  " select count(1) from ccf_pbc_credit_detail cd,ccf_pbc_bank_awardcredit_info ci where cd.refid = ci.refid and  cd.seq_no = ci.ref_id and cd.state = '1|正常' and cd.credit_detail_type_cd in('2','3') and  ci.credit_limit_amount>10000"
						+ " and months_between(to_date('"+sBusinessDate+"', 'YYYY/MM/DD'), to_date(ci.open_date, 'yyyy.mm.dd'))>12 "
						+" and cd.refid = '"+sRefID+"'";
		int count = DataConvert.toInt(Sqlca.getString(sql));
				
		// customerType must be a key in sGoldOneConfig; calcOneBusinessSum passes the CustomerType
		// taken from that same map entry.
		double analySpar = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("AnalySpar"));
		double maxCheckBusinessSum = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("MaxBusinessSum"));
		
		// All three conditions must hold: location "010", at least one matching row, and a score
		// at least equal to the configured AnalySpar.
		if("010".equals(customerLocation) && count>0 && sorce>=analySpar){
			System.out.println("=========="+"券易融一阶授信：当前客户是信用卡客户");
			// analysBusinessSum starts at 0, so the result is the configured MaxBusinessSum
			// whenever that is not negative; for example Max_Check_BusinessSum 5 was stored as 5 ×
			// 10000 = 50000, and 50000 is granted. The monthly income stays 0 at this tier.
			analysBusinessSum = Math.max(analysBusinessSum, maxCheckBusinessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, analysBusinessSum,sGoldOneConfig.get(customerType));			
		}
		return businessCustomer;
	}
	
	/**
	 * 检查未结清贷款客户
	 * @param customerType 客户类型
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcLoanCustomerN(String customerType) throws Exception {
		double monthlyIncome = 0;
		double analysBusinessSum = 0;
		BondLoanCustomer businessCustomer = null;		
		String customerLocation = DataConvert.toString(queryString("Select ii.Customerlocation from Ind_Info ii where ii.CertID = ? and ii.CertType = ?", sCertID, sCertType));
		double sorce = DataConvert.toDouble(queryString("select distinct Sorce from xyd_rate_query Where CertID = ? and CertType = ?", sCertID, sCertType));
		// Counts loan rows (detail type '1') in state normal or overdue whose contract matches one
		// of four type and guarantee pairs; in the '99' pair the last character of payment_cyc is
		// cut off and the remaining number must be at least 96.
		String sql =        "select count(1) from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1 where bci.refid = cd.refid  and bci1.refid = cd.refid  and bci1.ref_id = cd.seq_no  and bci.ref_id = cd.seq_no "
							+" and  ( (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9')) "
							+" or (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96) "
							+" or (bci.type_cd in('41','91') and bci.guarantee_type_cd in ('6', '2')) "
							+" or (bci.type_cd = '21' and bci.guarantee_type_cd in ('2', '5', '6')) )"
							+" and cd.credit_detail_type_cd = '1' and cd.state in ('1|正常', '2|逾期')"
							+" and cd.refid = '"+sRefID+"'";
		double count = DataConvert.toDouble(Sqlca.getString(sql));
						
		double analySpar = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("AnalySpar"));
		double maxCheckBusinessSum = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("MaxBusinessSum"));
		
		// Uses the same gate as calcCardCustomer, except that the count comes from the
		// loan-contract query.
		if("010".equals(customerLocation) && count>0 && sorce>=analySpar){
			System.out.println("=========="+"券易融一阶授信：当前客户是未结清贷款客户");
			analysBusinessSum = Math.max(analysBusinessSum, maxCheckBusinessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, analysBusinessSum,sGoldOneConfig.get(customerType));			
		}
		return businessCustomer;
	}
	
	/**
	 * 检查已结清贷款客户
	 * @param customerType 客户类型
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcLoanCustomerY(String customerType) throws Exception {
		double monthlyIncome = 0;
		double analysBusinessSum = 0;
		BondLoanCustomer businessCustomer = null;		
		String customerLocation = DataConvert.toString(queryString("Select ii.Customerlocation from Ind_Info ii where ii.CertID = ? and ii.CertType = ?", sCertID, sCertType));
		double sorce = DataConvert.toDouble(queryString("select distinct Sorce from xyd_rate_query Where CertID = ? and CertType = ?", sCertID, sCertType));
		// This query is identical to the one in calcLoanCustomerN, so count1 > 0 here means that
		// method's gate on the count holds.
		String sql1 =        "select count(1) from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1 where bci.refid = cd.refid  and bci1.refid = cd.refid  and bci1.ref_id = cd.seq_no  and bci.ref_id = cd.seq_no "
							+" and  ( (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9')) "
							+" or (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96) "
							+" or (bci.type_cd in('41','91') and bci.guarantee_type_cd in ('6', '2')) "
							+" or (bci.type_cd = '21' and bci.guarantee_type_cd in ('2', '5', '6')) )"
							+" and cd.credit_detail_type_cd = '1' and cd.state in ('1|正常', '2|逾期')"
							+" and cd.refid = '"+sRefID+"'";
		double count1 = DataConvert.toDouble(Sqlca.getString(sql1));
		
		// Uses the same contract filter, but only for settled rows whose last activity
		// (recent_pay_date, or state_end_month when that is null) is no more than 6 months before
		// the business date.
		String sql2 =        "select count(1) from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1 where bci.refid = cd.refid  and bci1.refid = cd.refid  and bci1.ref_id = cd.seq_no  and bci.ref_id = cd.seq_no "
							+" and  (  (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9')) "
							+" or (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96) "
							+" or (bci.type_cd in('41','91') and bci.guarantee_type_cd in ('6', '2')) "
							+" or (bci.type_cd = '21' and bci.guarantee_type_cd in ('2', '5', '6')) )"
							+" and cd.credit_detail_type_cd = '1' and cd.state = '3|结清' "
							+" and months_between(to_date('"+sBusinessDate+"','yyyy.mm.dd'), case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 6 "
					        +" and cd.refid = '"+sRefID+"'";
		double count2 = DataConvert.toDouble(Sqlca.getString(sql2));
						
		double analySpar = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("AnalySpar"));
		double maxCheckBusinessSum = DataConvert.toDouble(sGoldOneConfig.get(customerType).get("MaxBusinessSum"));
		
		// Requiring count1 == 0 means a customer with any open matching loan never qualifies here,
		// so this type and the one from calcLoanCustomerN cannot both be granted for the same
		// data.
		if("010".equals(customerLocation) && count1==0 && count2>0 && sorce>=analySpar){
			System.out.println("=========="+"券易融一阶授信：当前客户是已结清贷款客户");
			// As at the card check, the granted amount is the configured MaxBusinessSum, with a
			// monthly income of 0.
			analysBusinessSum = Math.max(analysBusinessSum, maxCheckBusinessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, analysBusinessSum,sGoldOneConfig.get(customerType));			
		}
		return businessCustomer;
	}
	
	
	/**
	 * 计算可办理的客户类型
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @return
	 * @throws Exception
	 */
	public Map<String,BondLoanCustomer> getGoldLoanCustomerType(double pTwoBusinessSum) throws Exception {
		// The map comes back from the second-tier run, which has already updated
		// sMaxTwoCustomerType and sEnableTwoCustomerType.
		Map<String,BondLoanCustomer> map = checkTwoBusinessSum(pTwoBusinessSum);
		// When "0060" qualified, "0070" is taken out of the returned map only; the max-type field
		// and the enabled-type list set earlier may still include it.
		if(map.get("0060")!=null){
			map.remove("0070");
		}
		return map;
	}
	
	/**
	 * 计算二阶授信
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @return
	 * @throws Exception
	 */
	private Map<String,BondLoanCustomer> checkTwoBusinessSum(double pTwoBusinessSum) throws Exception {
		System.out.println("=========="+"券易融二阶授信开始：客户证件类型:"+sCertType+",证件号码："+sCertID);
		Map<String,BondLoanCustomer>  map = new LinkedHashMap<String,BondLoanCustomer>();
		// Goes over the second-tier settings in CustomerType order, in the same way as the
		// first-tier loop.
		Iterator<String> iter1 = sGoldTwoConfig.keySet().iterator();
		while(iter1.hasNext()){
			Map<String,String> configMap =sGoldTwoConfig.get(iter1.next());
			if(!"".equals(configMap.get("MethodName"))){
				// Target methods must be public with the parameters (double, double, String). The
				// second argument is always 0.0, so calcLoanCustomer receives 0 as its new monthly
				// income and the methods with an oldMonthIncome parameter get 0.
				BondLoanCustomer item = (BondLoanCustomer)CalcBondLoanBusiness.class.getMethod(configMap.get("MethodName"), new Class[]{double.class,double.class,String.class}).invoke(this, new Object[]{pTwoBusinessSum,0.0,configMap.get("CustomerType")});
				if(item!=null){
					map.put(item.getCustomerType(), item);
				}
			}
		}
		for(Object str : map.keySet()){
			BondLoanCustomer item = map.get(str);
			// Only types with a positive amount are added, as a quoted, comma-terminated list such
			// as "'0010','0040',". The string is appended to and never cleared, so repeated calls
			// repeat entries.
			if(item.getBusinessSum()>0){
				sEnableTwoCustomerType = sEnableTwoCustomerType + "'"+item.getCustomerType()+"',";
			}
			// Zero-amount items still take part, so if every amount is 0 the first item in
			// iteration order becomes the max; a tie keeps the earlier type.
			if(sMaxTwoCustomerType==null){
				sMaxTwoCustomerType = item;
			}else{
				if(item.getBusinessSum()>sMaxTwoCustomerType.getBusinessSum()){
					sMaxTwoCustomerType = item;
				}
			}
		}
		System.out.println("=========="+"券易融二阶授信结束");
		return map;
	}
	
	/**
	 * 计算二阶授信金额
	 * @param monthlyIncome 月收入
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param customerType 客户类型
	 * @return
	 */
	public double calcTwoBusinessSum(double monthlyIncome,double pTwoBusinessSum,String customerType) throws Exception {
		// MonthIncomeMethod was loaded from the Attribute column and selects the capping formula
		// below.
		String monthIncomeMethod = DataConvert.toString(sGoldTwoConfig.get(customerType).get("MonthIncomeMethod"));
		double dti = DataConvert.toDouble(sGoldTwoConfig.get(customerType).get("DTI"));
		double analySpar = DataConvert.toDouble(sGoldTwoConfig.get(customerType).get("AnalySpar"));
		double maxCheckBusinessSum = DataConvert.toDouble(sGoldTwoConfig.get(customerType).get("MaxBusinessSum"));
		double hasApplyBusinessSum = 0;
		double businessSum = 0;
		
		// "0010" also caps by income × AnalySpar, "0020" uses only DTI, applied amount and the
		// maximum, and "0030" adds the in-house loan amount.
		if ("0010".equals(monthIncomeMethod)) {
			businessSum = calcTwoBusinessSum1(dti, monthlyIncome, analySpar, pTwoBusinessSum, maxCheckBusinessSum);
		}else if ("0020".equals(monthIncomeMethod)) {
			businessSum = calcTwoBusinessSum2(dti, monthlyIncome,pTwoBusinessSum,maxCheckBusinessSum);
		}else if ("0030".equals(monthIncomeMethod)) {
			businessSum = calcTwoBusinessSum3(dti, monthlyIncome,pTwoBusinessSum,maxCheckBusinessSum);			
		}else{
			 // Any other method code throws, and through reflection this aborts the whole
			 // second-tier run in checkTwoBusinessSum.
			 throw new Exception("尚不支持的核定金额计算类型");
		}
		
		// The threshold is checked before rounding, so 9999.996 becomes 0 even though it would
		// round to 10000.00.
		if(businessSum<10000){
			businessSum = 0;
		}
		// The result is rounded to two decimal places by NumberTools.round; for example 23456.789
		// gives 23456.79.
		businessSum = NumberTools.round(businessSum, 2);
		return businessSum;
	}
	
	/**
	 * 计算二阶授信金额
	 * @param dti
	 * @param monthlyIncome
	 * @param analySpar
	 * @param pTwoBusinessSum
	 * @param maxCheckBusinessSum
	 * @return
	 * @throws Exception
	 */
	private double calcTwoBusinessSum1(double dti,double monthlyIncome,double analySpar,double pTwoBusinessSum,double maxCheckBusinessSum) throws Exception {
		double byDebt = calcBusinessSumByDTI(monthlyIncome, dti);
		// AnalySpar here acts as a multiple of monthly income; for example 15000 × 10 = 150000.
		double analy = monthlyIncome*analySpar;
		double apply = pTwoBusinessSum;
		double max = maxCheckBusinessSum;
		
		double[] sorts = new double[] {byDebt,analy,apply,max};		
		// compareArray with "S" returns the smallest candidate; for example byDebt 120000, analy
		// 150000, apply 100000 and max 200000 give 100000.
		return compareArray(sorts,"S");
	}
	
	/**
	 * 计算二阶授信金额
	 * @param dti
	 * @param monthlyIncome
	 * @param pTwoBusinessSum
	 * @param maxCheckBusinessSum
	 * @return
	 * @throws Exception 
	 */
	private double calcTwoBusinessSum2(double dti,double monthlyIncome,double pTwoBusinessSum,double maxCheckBusinessSum) throws Exception {
		double byDebt = calcBusinessSumByDTI(monthlyIncome, dti);
		double apply = pTwoBusinessSum;
		double max = maxCheckBusinessSum;
		
		double[] sorts = new double[] {byDebt,apply,max};		
		// This is the same minimum without the income-multiple cap, so AnalySpar has no effect for
		// this method code.
		return compareArray(sorts,"S");
	}

	/**
	 * 计算二阶授信金额(结合我行信用贷款的贷款金额)
	 * @param dti 
	 * @param monthlyIncome
	 * @param pTwoBusinessSum
	 * @param maxCheckBusinessSum
	 * @return
	 * @throws Exception 
	 */
	private double calcTwoBusinessSum3(double dti,double monthlyIncome,double pTwoBusinessSum,double maxCheckBusinessSum) throws Exception {
		double byDebt = calcBusinessSumByDTI(monthlyIncome, dti);
		double apply = pTwoBusinessSum;
		double max = maxCheckBusinessSum;
		// Sums lb.BusinessSum for in-house loans of business type 1140100 held by customers with
		// employee type '020', where seriesnorterm is above 6 and the loan status is in the listed
		// set or the loan finished less than 6 months from the business date.
		String sql = " Select sum(lb.BusinessSum) as BusinessSum from ind_info ii,business_putout bp,loanbalance_relative lr,loan_balance lb "
					+" where bp.customerid = ii.customerid and lr.putoutno = bp.serialno and lb.putoutno = bp.serialno" 
					+" and bp.businesstype = '1140100' "
					+" and ii.employeetype = '020' "
					+" and ((lr.seriesnorterm >6 and lb.loanstatus in ('0','1','4','5')) " 
					+" or  (lr.seriesnorterm >6 and lb.loanstatus not in ('0','1','4','5') and months_between(to_date(lb.finishdate,'YYYY/MM/DD'),to_date('"+sBusinessDate+"','YYYY/MM/DD'))<6))"
					+" and ii.certid = ? and ii.certtype = ? group by bp.serialno,lb.businesssum";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, sCertID);
		ps.setString(2, sCertType);
		ResultSet rs = ps.executeQuery();
		double businessSum = 0;
		// Only the first row is read. With no rows the amount stays 0, which makes 0 the minimum
		// below, so calcTwoBusinessSum returns 0 for any customer with no such loan.
		if(rs.next()){
			businessSum = DataConvert.toDouble(rs.getString("BusinessSum"));
		}
		rs.close(); rs = null; 
		ps.close();
		// The in-house loan amount is one more cap on the result, next to the DTI capacity, the
		// applied amount and the maximum.
		double[] sorts = new double[] {byDebt,apply,businessSum,max};		
		return compareArray(sorts,"S");
	}	

	/**
	 * 房贷-未结清房贷客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param oldMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcHouseLoanN(double pTwoBusinessSum,double oldMonthIncome,String customerType) throws Exception {
		double monthlyIncome = 0;
		double businessSum = 0;
		BondLoanCustomer businessCustomer = null;
		// Selects the scheduled payment and credit limit of open or overdue loan rows with payment
		// rating 01–06, opened at least 6 months before the business date and matching the
		// contract filter, ordered by scheduled payment in descending order.
		String sql =  " select bci1.scheduled_payment_amount as scheduled ,bci.credit_limit_amount as limit "
					+" from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1"
					+" where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no"
					+" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"  
					+" and months_between(to_date('"+sBusinessDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd'))>=6 "
					+" and "
					+" ("
					+" (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9'))"
					+" "
					+" or"
					+" (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96)"
					+" "
					+" or"
					+" (bci.type_cd = '41' and bci.guarantee_type_cd in ('6', '2'))"
					+" "
					+" or"
					+" (bci.type_cd = '91' and bci.guarantee_type_cd in ('6', '2'))"
					+" )"
					+" and (cd.state in ('1|正常', '2|逾期'))"
					+" and cd.credit_detail_type_cd = '1'"
					+" and cd.refid = '"+sRefID+"'"
					+" order by bci1.scheduled_payment_amount desc";
		
		ASResultSet rs = Sqlca.getASResultSet(sql);
		// The row count sizes the params array before the rows are read.
		int count = rs.getRowCount();
		if(count>0){
			double[] params = new double[count];
			// The DTI setting "002" is read as a percentage and divided by 100.
			double dttRatio = DataConvert.toDouble(sGoldDTIConfig.get("002"))/100;
			int i = 0;
			while(rs.next()){
				// A zero scheduled payment is replaced by limit × ratio; for example limit 500000
				// with setting "002" = 1 gives 5000.
				if (rs.getDouble("scheduled") == 0) {					
					params[i] = rs.getDouble("limit")*dttRatio;
				}else{
					params[i] = rs.getDouble("scheduled");
				}
				i++;
			} 
			// The largest payment times 8 becomes the monthly income; for example 5000 × 8 =
			// 40000. compareArray sorts params in place.
			monthlyIncome = compareArray(params,"B")*8;	
			businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
			System.out.println("=========="+"券易融二阶授信：当前客户是未结清房贷客户，其中申请金额为："+pTwoBusinessSum+"，认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		}	
		if(rs!=null){
			// The statement behind the result set is closed to release it.
			rs.getStatement().close();
		}
		return businessCustomer;
	}
	
	/**
	 * 房贷-已结清房贷客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param oldMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcHouseLoanY(double pTwoBusinessSum,double oldMonthIncome,String customerType) throws Exception {
		double monthlyIncome = 0;
		double businessSum = 0;
		BondLoanCustomer businessCustomer = null;
		// Selects settled loans with payment rating 01–06 whose last activity is no more than 6
		// months before today (sysdate) and at least 12 months after the open date; Payment_Cyc is
		// payment_cyc with the character '期' removed, converted to a number.
		String sql = " select bci.credit_limit_amount as Credit_Limit_Amount,to_number(replace(bci.payment_cyc,'期','')) as Payment_Cyc from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1"
					+" where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no"
					+" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"
					+" and months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 6 " 
					+" and months_between(case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end,to_date(bci.open_date, 'yyyy.mm.dd')) >= 12 "
					+" and cd.state = '3|结清'"
					+" and "
					+" ("
					+" (bci.type_cd in ('11', '12', '13') and bci.guarantee_type_cd in ('2', '5', '6', '9'))"
					+" "
					+" or"
					+" (bci.type_cd = '99' and bci.guarantee_type_cd = '2' and to_number(substr(bci.payment_cyc, 0, length(bci.payment_cyc) - 1)) >= 96)"
					+" "
					+" or"
					+" (bci.type_cd = '41' and bci.guarantee_type_cd in ('6', '2'))"
					+" "
					+" or"
					+" (bci.type_cd = '91' and bci.guarantee_type_cd in ('6', '2'))"
					+" )"
					+" and not exists"
					+"("
					+" Select 1 "
					+" from ccf_pbc_credit_detail cpd,ccf_pbc_bank_contract_info cpi "
					+" where cpd.state in ('1|正常', '2|逾期') "
					+" and cpi.refid = cpd.refid "
					+" and cpi.ref_id = cpd.seq_no "
					+" and cpi.account <> 'X' "
					+" and"
					+" ("
					+" (cpi.type_cd in ('11', '12', '13') and cpi.guarantee_type_cd in ('2', '5', '6', '9'))"
					+" or"
					+" (cpi.type_cd = '99' and cpi.guarantee_type_cd = '2' and to_number(substr(cpi.payment_cyc, 0, length(cpi.payment_cyc) - 1)) >= 96)"
					+" or"
					+" (cpi.type_cd = '41' and cpi.guarantee_type_cd in ('6', '2'))"
					+" or"
					+" (cpi.type_cd = '91' and cpi.guarantee_type_cd in ('6', '2'))"
					+" )"
					+" and cpd.refid = cd.refid"
					+" )"
					+" and bci.account <> 'X'"
					+" and cd.credit_detail_type_cd = '1'"
					+" and cd.refid = '"+sRefID+"'"
					+" order by bci1.scheduled_payment_amount desc";
		
		ASResultSet rs = Sqlca.getASResultSet(sql);	
		int count = rs.getRowCount();
		if(count>0){			
			double[] params = new double[count];
			int i = 0;
			while(rs.next()){
				// For a settled loan the monthly payment is recomputed from its term and original
				// limit with calcActMonthPay, instead of being read from the report.
				params[i] = calcActMonthPay(DataConvert.toInt(rs.getString("Payment_Cyc")),DataConvert.toDouble(rs.getString("Credit_Limit_Amount")));
				i++;
			} 
			// The largest recomputed payment times 8 becomes the monthly income, the same multiple
			// as for open house loans.
			monthlyIncome = compareArray(params,"B")*8;			
			businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
			System.out.println("=========="+"券易融二阶授信：当前客户是已结清房贷客户，其中申请金额为："+pTwoBusinessSum+"，认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		}
		if(rs!=null){
			rs.getStatement().close();
		}
		return businessCustomer;
	}
	
	/**
	 * 车贷-未结清车贷客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param oldMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcCarN(double pTwoBusinessSum,double oldMonthIncome,String customerType) throws Exception {
		double monthlyIncome = 0;
		double businessSum = 0;
		BondLoanCustomer businessCustomer = null;
		
		// Selects open or overdue loan rows of contract type '21' with guarantee '2', '5' or '6',
		// payment rating 01–06, opened at least 12 months before the business date.
		String sql =  " select bci1.scheduled_payment_amount as scheduled ,bci.credit_limit_amount as limit "
					+" from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1"
					+" where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no"
					+" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"  
					+" and months_between(to_date('"+sBusinessDate+"', 'YYYY/MM/DD'), to_date(bci.open_date, 'yyyy.mm.dd'))>=12 "
					+" and bci.type_cd = '21' "
					+" and bci.guarantee_type_cd in ('2', '5', '6') "
					+" and (cd.state in ('1|正常', '2|逾期'))"
					+" and cd.credit_detail_type_cd = '1'"
					+" and cd.refid = '"+sRefID+"'"
					+" order by bci1.scheduled_payment_amount desc";

		ASResultSet rs = Sqlca.getASResultSet(sql);
		int count = rs.getRowCount();
		if(count>0){
			double[] params = new double[count];
			double dttRatio = DataConvert.toDouble(sGoldDTIConfig.get("002"))/100;
			int i = 0;
			while(rs.next()){
				// As for house loans, a zero scheduled payment falls back to limit × the "002"
				// ratio.
				if (rs.getDouble("scheduled") == 0) {					
					params[i] = rs.getDouble("limit")*dttRatio;
				}else{
					params[i] = rs.getDouble("scheduled");
				}
				i++;
			} 
			// Here the multiple is 6; for example a largest payment of 3000 gives a monthly income
			// of 18000.
			monthlyIncome = compareArray(params,"B")*6;			
			businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
			System.out.println("=========="+"券易融二阶授信：当前客户是未结清车贷客户，其中申请金额为："+pTwoBusinessSum+"，认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		}
		
		if(rs!=null){
			rs.getStatement().close();
		}
		return businessCustomer;
	}
	
	/**
	 * 车贷-已结清车贷客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param oldMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcCarY(double pTwoBusinessSum,double oldMonthIncome,String customerType) throws Exception {
		double monthlyIncome = 0;
		double businessSum = 0;
		BondLoanCustomer businessCustomer = null;
		
		// Uses the same settled-loan timing rules as calcHouseLoanY, restricted to contract type
		// '21' with guarantee '2', '5' or '6'.
		String sql =  " select bci.credit_limit_amount as Credit_Limit_Amount,to_number(replace(bci.payment_cyc,'期','')) as Payment_Cyc  from ccf_pbc_bank_contract_info bci, ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1"
					+" where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no"
					+" and bci.payment_rating in ('01', '02', '03', '04', '05', '06')"
					+" and months_between(to_date(to_char(sysdate, 'yyyy.mm.dd'),'yyyy.mm.dd'), case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end) <= 6 " 
					+" and months_between(case when bci1.recent_pay_date is null then to_date(bci1.state_end_month, 'yyyy.MM') else to_date(bci1.recent_pay_date, 'yyyy.mm.dd') end,to_date(bci.open_date, 'yyyy.mm.dd')) >= 12 "
					+" and cd.state = '3|结清'"
					+" and bci.type_cd = '21' "
					+" and bci.guarantee_type_cd in ('2', '5', '6') "
					+" and not exists"
					+"("
					+" Select 1 "
					+" from ccf_pbc_credit_detail cpd,ccf_pbc_bank_contract_info cpi "
					+" where cpd.state in ('1|正常', '2|逾期') "
					+" and cpi.refid = cpd.refid "
					+" and cpi.ref_id = cpd.seq_no "
					+" and cpi.account <> 'X' "
					+" and cpi.type_cd = '21' "
					+" and cpi.guarantee_type_cd in ('2', '5', '6') "
					+" and cpd.refid = cd.refid "
					+")"
					+" and bci.account <> 'X'"
					+" and cd.credit_detail_type_cd = '1'"
					+" and cd.refid = '"+sRefID+"'"
					+" order by bci1.scheduled_payment_amount desc";
		
		ASResultSet rs = Sqlca.getASResultSet(sql);	
		int count = rs.getRowCount();
		if(count>0){			
			double[] params = new double[count];
			int i = 0;
			while(rs.next()){
				params[i] = calcActMonthPay(DataConvert.toInt(rs.getString("Payment_Cyc")),DataConvert.toDouble(rs.getString("Credit_Limit_Amount")));
				i++;
			} 
			// The recomputed payments use the same multiple of 6 as calcCarN.
			monthlyIncome = compareArray(params,"B")*6;			
			businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
			System.out.println("=========="+"券易融二阶授信：当前客户是已结清车贷客户，其中申请金额为："+pTwoBusinessSum+"，认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		}
		
		if(rs!=null){
			rs.getStatement().close();
		}
		return businessCustomer;
	}

	/**
	 * 原招招贷-招招新一贷客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param pNewMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcLoanCustomer(double pTwoBusinessSum,double pNewMonthIncome,String customerType) throws Exception {
		BondLoanCustomer businessCustomer = null;
		double monthlyIncome = 0;	
		double oldIncome = 0;		
		double businessSum = 0;
		
		// Reads the recorded monthly income from Analyst_info for CBCreditApply applications of
		// business type 1140100 whose loans meet the same term and status rules as
		// calcTwoBusinessSum3.
		String sql =        " select ai.personalincomemonthly as PersonalIncomeMonthly "
							+" from Ind_Info ii,Analyst_info ai,Business_Apply ba,Business_Contract bc,Loan_Balance lb,Loanbalance_Relative lr "
							+" where ai.ObjectType = 'CBCreditApply' and ai.ObjectNo = ba.SerialNo "
							+" and ((lr.seriesnorterm > 6 and lb.loanstatus in ('0', '1', '4', '5')) or "
							+"      (lr.seriesnorterm > 6 and lb.loanstatus not in ('0', '1', '4', '5') and months_between(to_date(lb.finishdate, 'YYYY/MM/DD'),"
							+"to_date('"+sBusinessDate+"', 'YYYY/MM/DD')) < 6)) "
							+" and lr.putoutno = lb.PutOutNo and lb.contractserialno = bc.serialno and bc.relativeserialno = ba.serialno "
							+" and ba.businesstype = '1140100' and ba.customerid = ii.customerid and ii.employeetype = '020'"
							+" and ii.certid = ?"
							+" and ii.certtype = ?";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, sCertID);
		ps.setString(2, sCertType);
		ResultSet rs = ps.executeQuery();
		// Each row recomputes the result, and only the last row's values are kept; the query has
		// no ORDER BY, so with several rows the database decides which one wins.
		while(rs.next()){
			oldIncome = DataConvert.toDouble(rs.getString("PersonalIncomeMonthly"));
			// The monthly income is the larger of the new income capped at 50000 and 1.2 × the
			// recorded income. Called from checkTwoBusinessSum, the new income is 0, so a recorded
			// 10000 gives max(0, 12000) = 12000; a new income of 60000 would give max(50000,
			// 12000) = 50000.
			monthlyIncome = Math.max(Math.min(pNewMonthIncome,50000),oldIncome*1.2);			
			businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
			System.out.println("=========="+"券易融二阶授信：当前客户是我行信用贷款客户，其中申请金额为："+pTwoBusinessSum+",原新一贷认定的月收入为："+oldIncome+",认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
			businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		}
		if(rs!=null){
			// With no rows the result stays null and this type is not granted.
			rs.getStatement().close();
		}
		return businessCustomer;
	}
	/**
	 * 招招贷-高净值客户
	 * @param pTwoBusinessSum 申请金额(仅当二阶时需要输入)
	 * @param oldMonthIncome
	 * @param customerType
	 * @return
	 * @throws Exception
	 */
	public BondLoanCustomer calcAUMCustomer(double pTwoBusinessSum,double oldMonthIncome,String customerType) throws Exception {
		double monthlyIncome = 0;
		double businessSum = 0;
		BondLoanCustomer businessCustomer = null;
		double recent12m = 0; 
		double recent3m = 0;
		
		String sql = "select AUM_RECENT12M,AUM_RECENT3M from customer_mffortune where certid = ? and certtype = ?";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, this.sCertID);
		ps.setString(2, this.sCertType);
		ResultSet rs = ps.executeQuery();
		// If several rows match, the last one read supplies both figures; with no rows both stay
		// 0.
		while(rs.next()){
			recent12m = DataConvert.toDouble(rs.getString("AUM_RECENT12M"));
			recent3m =  DataConvert.toDouble(rs.getString("AUM_RECENT3M"));
		}
        if(rs!=null){
        	rs.getStatement().close();
        }
        
        // recent12m + (recent3m − recent12m) / 2 equals the mean of the two figures, and dividing
        // by 12 makes it monthly; for example 120000 and 240000 give 180000 / 12 = 15000.
        monthlyIncome = (recent12m + (recent3m - recent12m)/2.0)/12.0;        
        businessSum = calcTwoBusinessSum(monthlyIncome,pTwoBusinessSum,customerType);
        System.out.println("=========="+"券易融二阶授信：当前客户是我行高净值客户，其中申请金额为："+pTwoBusinessSum+"，认定的月收入为："+monthlyIncome+"，核贷金额为："+businessSum);
        // Unlike the other second-tier checks, this one always returns a customer, even with no
        // AUM data; it then has an income of 0 and an amount that can only be 0.
        businessCustomer = new BondLoanCustomer(customerType, monthlyIncome, businessSum,sGoldTwoConfig.get(customerType));
		return businessCustomer;
	}
	
	/**
	 * 计算按DTI计算核定的金额
	 * @param monthlyIncome 月收入
	 * @param dti DTI比例
	 * @return
	 * @throws Exception
	 */
	public double calcBusinessSumByDTI(double monthlyIncome,double dti) throws Exception {
		double businessSum = 0;
		// dti is used exactly as configured, with no division by 100; for example income 20000 ×
		// 0.5 gives a debt ceiling of 10000.
		double maxDebt = monthlyIncome*dti;
		double debt = 0;		
		
		// Counts every loan row (detail type '1') whose contract falls outside the secured
		// combinations listed in the other queries; for the '99' and guarantee '2' pair, a term
		// under 96 months between open and end date still counts as debt.
		String sql =  " select bci.credit_limit_amount as limit,bci1.scheduled_payment_amount as scheduled "
					+" from ccf_pbc_bank_contract_info bci,ccf_pbc_credit_detail cd,ccf_pbc_bank_curraccount_info bci1 "
					+" where bci.refid = cd.refid and bci1.refid = cd.refid and bci1.ref_id = cd.seq_no and bci.ref_id = cd.seq_no " 
					+" and (  "
					+"(bci.type_cd = '11' and bci.guarantee_type_cd not in ('2', '5', '6', '9'))"
					+" or  (bci.type_cd = '12' and bci.guarantee_type_cd not in ('2', '5', '6', '9'))"
					+" or  (bci.type_cd = '13' and bci.guarantee_type_cd not in ('2', '5', '6', '9')) "
					+" or  (bci.type_cd = '41' and bci.guarantee_type_cd not in ('2', '6')) "
					+" or  (bci.type_cd = '91' and bci.guarantee_type_cd not in ('2', '6')) "
					+" or  (bci.type_cd = '99' and bci.guarantee_type_cd <> '2') "
					+" or  (bci.type_cd = '99' and bci.guarantee_type_cd = '2'  "
					+"and months_between(to_date(bci.end_date, 'yyyy.mm.dd'), to_date(bci.open_date, 'yyyy.mm.dd')) < 96) "
					+" or  (bci.type_cd not in('11','12','13','41','91','99'))"
					+" )" 
					+" and cd.credit_detail_type_cd = '1' and cd.refid = '"+sRefID+"'";
		
		ASResultSet rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			// A zero scheduled payment again falls back to limit × setting "002" / 100.
			if (rs.getDouble("scheduled") == 0) {					
				debt+=rs.getDouble("limit")*DataConvert.toDouble(sGoldDTIConfig.get("002"))/100;
			}else{
				debt+=rs.getDouble("scheduled");
			}
		}
		rs.close(); rs = null; 
		
		// Used amounts on rows of detail type '2' or '3' are added as debt at the percentage held
		// in setting "003".
		sql =  "select cp.used_credit_limit_amount as LimitAmount from ccf_pbc_bank_repay_info cp,ccf_pbc_credit_detail cd where cp.refid = cd.refid and cp.ref_id = cd.seq_no and cd.credit_detail_type_cd in('2','3') and cd.refid = '"+sRefID+"'";
		rs = Sqlca.getASResultSet(sql);
		while(rs.next()){
			debt +=DataConvert.toDouble(rs.getString("LimitAmount"))*DataConvert.toDouble(sGoldDTIConfig.get("003"))/100;
		}
		rs.close(); rs = null; 
		
		// When existing debt reaches or passes the ceiling, the capacity is 0.
		if(maxDebt - debt<=0){
			return businessSum;
		}else{
			// The remaining headroom is divided by setting "001" as a percentage; for example
			// ceiling 10000, debt 4000 and "001" = 5 give 6000 / 0.05 = 120000.
			businessSum = (maxDebt - debt)/(DataConvert.toDouble(sGoldDTIConfig.get("001"))/100); 
			return businessSum;
		}
	}
	

	/**
	 * 加载配置参数信息-券易融
	 * @throws Exception
	 */
	private void initGoldLoanConfig() throws Exception{		
		Map<String, String> map = null;
		ASResultSet rs = null;
		try {
			//----------------------------一阶---------------------------------------//
			rs = Sqlca.getASResultSet(" select CustomerType,Solid_Day_Rate,Max_Cycle_Loan_Term,Min_Check_BusinessSum,Max_Check_BusinessSum," 
					+"Max_Loan_Term,Pre_End_Loan_Sum,AnalySpar,DTI,MethodName,Attribute from SWCustomer_Price"
					+" Where Businesstype='1140160' and customertype in ('0010','0040','0060','0070') and creditlevel = '001'" 
					+" order by CustomerType");
			while (rs.next()) {
				map = new HashMap<String,String>();
				map.put("CustomerType", DataConvert.toString(rs.getString("CustomerType")));//客户类型
				map.put("BusinessRate", DataConvert.toString(rs.getString("Solid_Day_Rate")));//执行利率
				map.put("LoanTerm", DataConvert.toString(rs.getString("Max_Cycle_Loan_Term")));//最长循环贷款期限
				map.put("MinBusinessSum", DataConvert.toString(Double.valueOf(rs.getDouble("Min_Check_BusinessSum") * 10000)));//最低授信金额
				map.put("MaxBusinessSum", DataConvert.toString(Double.valueOf(rs.getDouble("Max_Check_BusinessSum") * 10000)));//最高授信金额
				map.put("LoanTermEnable", DataConvert.toString(rs.getString("Max_Loan_Term")));
				map.put("AheadRatio", DataConvert.toString(rs.getString("Pre_End_Loan_Sum")));//提前结清比例
				map.put("AnalySpar", DataConvert.toString(rs.getString("AnalySpar"))); //评估指数
				map.put("MethodName", DataConvert.toString(rs.getString("MethodName")));//授信的方法名称
				// A second row with the same CustomerType replaces the first in the map.
				sGoldOneConfig.put(DataConvert.toString(rs.getString("CustomerType")), map);
			}
			rs.close();rs = null; 
			//DTI参数信息
			rs = Sqlca.getASResultSet("select ItemNo,ItemAttribute from code_library where codeno ='BondLoanDTIConfig' and isInuse = '1'");
			while(rs.next()){
				sGoldDTIConfig.put(DataConvert.toString(rs.getString("ItemNo")), DataConvert.toString(rs.getString("ItemAttribute")));
			}
			rs.close(); rs = null;
			//----------------------------二阶---------------------------------------//
			rs = Sqlca.getASResultSet(" select CustomerType,Solid_Day_Rate,Max_Cycle_Loan_Term,Min_Check_BusinessSum,Max_Check_BusinessSum," 
					+"Max_Loan_Term,Pre_End_Loan_Sum,AnalySpar,DTI,MethodName,Attribute from SWCustomer_Price"
					+" Where Businesstype='1140160' and customertype in ('0010','0040','0060','0070') and creditlevel = '002'" 
					+" order by CustomerType");
			while (rs.next()) {
				map = new HashMap<String,String>();				
				map.put("CustomerType", DataConvert.toString(rs.getString("CustomerType")));//客户类型
				map.put("BusinessRate", DataConvert.toString(rs.getString("Solid_Day_Rate")));//执行利率
				map.put("LoanTerm", DataConvert.toString(rs.getString("Max_Cycle_Loan_Term")));//最长循环贷款期限
				map.put("MinBusinessSum", DataConvert.toString(Double.valueOf(rs.getDouble("Min_Check_BusinessSum") * 10000)));//最低授信金额
				map.put("MaxBusinessSum", DataConvert.toString(Double.valueOf(rs.getDouble("Max_Check_BusinessSum") * 10000)));//最高授信金额
				map.put("LoanTermEnable", DataConvert.toString(rs.getString("Max_Loan_Term")));
				map.put("AheadRatio", DataConvert.toString(rs.getString("Pre_End_Loan_Sum")));//提前结清比例
				map.put("AnalySpar", DataConvert.toString(rs.getString("AnalySpar"))); //月收入倍数
				map.put("DTI", DataConvert.toString(rs.getString("DTI"))); //DTI比例
				map.put("MethodName", DataConvert.toString(rs.getString("MethodName")));//授信的方法名称
				map.put("MonthIncomeMethod", DataConvert.toString(rs.getString("Attribute")));//授信金额的计算方式
				sGoldTwoConfig.put(DataConvert.toString(rs.getString("CustomerType")), map);
			}
			rs.close();rs = null; 
		}catch (SQLException e) {
			e.printStackTrace();
			throw new Exception("券易融加载参数失败！");
		}finally {
			// On the normal path rs is already null here, so this close runs only when a query or
			// read failed part way.
			if(rs!=null){
				rs.close();rs = null; 
			}
		}
	}
	
	/**
	 * 按基准利率等额本息计算月供
	 * @param pPaycyc 还款期数
	 * @param pLimitAmount 贷款金额
	 * @return
	 * @throws Exception
	 */
	private Double calcActMonthPay(int pPaycyc,double pLimitAmount) throws Exception{		
		// Builds a throwaway LoanBalance so that its own repayment calculation supplies the
		// monthly payment.
		double douMonthPay = 0.0;		
		String rateCode = "01"; //基准利率
		String executeRateType = "010";
		// The fixed put-out date only anchors the maturity date, which lies loanTerm months later;
		// the payment depends on the rate, term and balance.
		String loanDate = "2009/01/01";
		int loanTerm = pPaycyc;
		// The base rate is looked up by rate type "010" and the term in months.
		double fRate = InterestRateConfig.getBaseRateVaue(executeRateType, loanTerm);  
		
		LoanBalance loan = new LoanBalance();

		loan.setReturnType("1"); //还款方式	
		loan.setReturnPeriod("1");
		loan.setNormalBalance(pLimitAmount); //余额
		loan.setRateCode(rateCode);//基准利率代码
		loan.setExecuteRate(fRate);//执行利率
		loan.setBaseDays(360);//计算天数
		loan.setPutOutDate(loanDate); //发放日
		loan.setLoanTerm(loanTerm);//贷款期限
		loan.setMaturityDate(DateTools.getMaturityDate(loan.getPutOutDate(), "M", loan.getLoanTerm())); //到期日期
		loan.setRateMode("02");//利率方式
		// init must run after all setters, because getMonthPay reads what init computed.
		loan.init(loan);
		douMonthPay = loan.getMonthPay();
		return douMonthPay;
	}
	
	/**
	 * 排序后返回数组中的最小值("S")或最大值(其他)
	 * @return
	 */
	public static double compareArray(double[] sorts,String type) throws Exception{
		// Sorts the caller's array in place, so callers see it reordered afterwards; an empty
		// array would throw on the index access.
		Arrays.sort(sorts);
		// "S" returns the smallest value; any other type string, such as "B", returns the largest.
		if("S".equals(type)){
			return sorts[0];
		}else{
			 return sorts[sorts.length-1];
		} 
	}
	
	/**
	 * 将非程序语言化为expression表达式的值
	 * @param expression 业务表达式
	 * @param businessSum 业务数据
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean getYesOrNot(String expression,String businessSum) throws Exception{
		
		// Rewrites interval text into comparisons: "(10000,50000]" becomes ">10000 and 50000>=".
		expression = expression.replace(",", " and ").replace("(", ">").replace("[", ">=")
		.replace(")", ">").replace("]", ">="); // 系统中转换
		// Putting the value at both ends completes the comparisons; with "20000" the example reads
		// "20000>10000 and 50000>=20000", which evaluates to true.
		expression = businessSum+expression+businessSum;
		return Expression.getExpressionValue(expression, null).booleanValue();
	}

	public String getSCertType() {
		return sCertType;
	}

	/**
	 * Changing the certificate affects later queries that filter on sCertType and sCertID, but
	 * sRefID and the business date keep the values found at construction.
	 */
	public void setSCertType(String sCertType) {
		this.sCertType = sCertType;
	}
	public String getSCertID() {
		return sCertID;
	}

	/**
	 * The same applies here: the credit-report refid still belongs to the certificate given to the
	 * constructor.
	 */
	public void setSCertID(String sCertID) {
		this.sCertID = sCertID;
	}

}
