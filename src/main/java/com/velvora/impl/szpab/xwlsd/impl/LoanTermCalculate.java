/*
 * Derives loan term limits and an approved loan amount from a loaded CalculateModel and the
 * customer's latest credit report, storing each figure as a string under the public key constants.
 * After init or the two-argument constructor, run copies the configured terms and computes an
 * amount standard from monthly flows. It then caps that standard by flow-based maxima, less
 * credit-report debt from getAllDebt and getNoGuarantyLimit, and rounds the result down to
 * thousands. Both debt queries first resolve the report number through getRefID.
 * getCalculateResult only reads what the latest run stored.
 */
package com.velvora.impl.szpab.xwlsd.impl;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.xwlsd.CalculateModel;
import com.velvora.impl.szpab.xwlsd.CalculateParaModel;

import java.util.HashMap;

public class LoanTermCalculate implements CalculateParaModel {

	public CalculateModel calculateModel;
	public Transaction sqlca;
	public HashMap<String, String> resultArray;//返回结果信息

	public static final String MIN_LOAN_TERM = "MIN_LOAN_TERM";//普通贷款期限最小值
	public static final String MAX_LOAN_TERM = "MAX_LOAN_TERM";//普通贷款期限最大值
	public static final String MIN_CREDIT_TERM = "MIN_CREDIT_TERM";//授信期限最小值
	public static final String MAX_CREDIT_TERM = "MAX_CREDIT_TERM";//授信期限最大值
	public static final String SOLID_DAY_RATE = "SOLID_DAY_RATE";//按天计算利率
	public static final String PRE_END_LOAN_SUM = "PRE_END_LOAN_SUM";
	public static final String MIN_CHECK_BUSINESSSUM = "MIN_CHECK_BUSINESSSUM";//最小核定金额
	public static final String MAX_CHECK_BUSINESSSUM = "MAX_CHECK_BUSINESSSUM";//最大核定金额
	public static final String CHECK_LOAN_BUSINESSSUM_STANDARD = "CHECK_LOAN_BUSINESSSUM_STANDARD";//金额标准
	public static final String CHECK_MAX_LOAN_BUSINESSSUM = "CHECK_MAX_LOAN_BUSINESSSUM";//最大核定额度
	public static final String CHECK_MAX_LOAN_BUSINESSSUM_NOGUARANTY = "CHECK_MAX_LOAN_BUSINESSSUM_NOGUARANTY";//无担保最大核定额度
	public static final String CHECK_BUSINESSSUM = "CHECK_BUSINESSSUM";//核定金额

	/**
	 * The no-argument constructor leaves resultArray null, so init must be called before run or
	 * getCalculateResult.
	 */
	public LoanTermCalculate(){}
	public LoanTermCalculate(Transaction sqlca, CalculateModel calculateModel) {
		this.calculateModel = calculateModel;
		this.sqlca = sqlca;
		this.resultArray = new HashMap<String, String>();
	}

	@Override
	public void init(Transaction sqlca, CalculateModel calculateModel) {
		this.calculateModel = calculateModel;
		this.sqlca = sqlca;
		// A fresh map on each init drops the results of any earlier run.
		this.resultArray = new HashMap<String, String>();
	}

	@Override
	public String getCalculateResult(String sParaName) {
		return resultArray.get(sParaName);
	}

	@Override
	public void run() {
		// Config values are copied as unparsed strings, so a null column gives a null result.
		resultArray.put(MIN_LOAN_TERM, calculateModel.paraArray.get("MIN_CREDIT_LOAN_TERM"));
		resultArray.put(MAX_LOAN_TERM, calculateModel.paraArray.get("MAX_CREDIT_LOAN_TERM"));
		resultArray.put(MIN_CREDIT_TERM, calculateModel.paraArray.get("MIN_CYCLE_LOAN_TERM"));
		resultArray.put(MAX_CREDIT_TERM, calculateModel.paraArray.get("MAX_CYCLE_LOAN_TERM"));
		resultArray.put(SOLID_DAY_RATE, calculateModel.paraArray.get("SOLID_DAY_RATE"));
		resultArray.put(PRE_END_LOAN_SUM, calculateModel.paraArray.get("PRE_END_LOAN_SUM"));
		double checkSumStandard = 0;
		double businesssum = 0;
		String str_minCheckBusinesssum = calculateModel.paraArray.get(MIN_CHECK_BUSINESSSUM);
		String str_maxCheckBusinesssum = calculateModel.paraArray.get(MAX_CHECK_BUSINESSSUM);
		double minCheckBusinesssum=0;
		double maxCheckBusinesssum=0;
		// Both bounds reset to 0 if either fails to parse, including a null column, which makes
		// Double.parseDouble throw; a maximum of 0 then drives the final amount to 0 or below.
		try{
			minCheckBusinesssum =  Double.parseDouble(str_minCheckBusinesssum);
			maxCheckBusinesssum =  Double.parseDouble(str_maxCheckBusinesssum);
		}catch(Exception nfe){
			minCheckBusinesssum=0;
			maxCheckBusinesssum=0;
		}
		
		resultArray.put(MIN_CHECK_BUSINESSSUM, str_minCheckBusinesssum);
		resultArray.put(MAX_CHECK_BUSINESSSUM, str_maxCheckBusinesssum);
		String str_checkMonthLoanSumPara = calculateModel.paraArray.get("CHECK_MONTH_LOAN_SUM_PARA");
		String str_checkMonthDepositSumPara = calculateModel.paraArray.get("CHECK_MONTH_DEPOSIT_SUM_PARA");
		String str_checkMaxLoanSumPara = calculateModel.paraArray.get("CHECK_MAX_LOAN_SUM_PARA");
		String str_checkMaxLoanNoPara = calculateModel.paraArray.get("CHECK_MAX_LOAN_NO_PARA");
		String str_checkMonthLoanSum = calculateModel.inputArray.get("CHECK_MONTH_LOAN_SUM");
		String str_checkMonthDepositSum = calculateModel.inputArray.get("CHECK_MONTH_DEPOSIT_SUM");
		double checkMonthLoanSumPara=0, checkMonthDepositSumPara=0, checkMaxLoanSumPara=0, checkMaxLoanNoPara=0, checkMonthLoanSum=0, checkMonthDepositSum=0;
		// One failure in this block zeroes all six values, even those already parsed, so a missing
		// CHECK_MONTH_DEPOSIT_SUM input also zeroes the monthly loan flow and every figure later
		// built on it.
		try{
			checkMonthLoanSumPara = Double.parseDouble(str_checkMonthLoanSumPara);
			checkMonthDepositSumPara = Double.parseDouble(str_checkMonthDepositSumPara);
			checkMaxLoanSumPara = Double.parseDouble(str_checkMaxLoanSumPara);
			checkMaxLoanNoPara = Double.parseDouble(str_checkMaxLoanNoPara);
			checkMonthLoanSum = Double.parseDouble(str_checkMonthLoanSum);
			checkMonthDepositSum = Double.parseDouble(str_checkMonthDepositSum);
		}catch(Exception e){
			checkMonthLoanSumPara=0;
			checkMonthDepositSumPara=0;
			checkMaxLoanSumPara=0;
			checkMaxLoanNoPara=0;
			checkMonthLoanSum=0;
			checkMonthDepositSum=0;
		}
		
		/*
		 * 核定金额标准 = 月流水*月流水参数%+月存款*月存款参数%
		 */
		checkSumStandard = (checkMonthLoanSum * (checkMonthLoanSumPara / 100)) + (checkMonthDepositSum * (checkMonthDepositSumPara / 100));
		System.out.println("checkSumStandard: " + checkSumStandard);
		// Example: a flow of 123456 at 30 percent plus a deposit of 0 gives 37036.8, which
		// rounding turns into 37000 before it is stored.
		checkSumStandard = calculateResultFormatToThousand(checkSumStandard);
		System.out.println("舍至千元位checkSumStandard: " + checkSumStandard);
		resultArray.put(CHECK_LOAN_BUSINESSSUM_STANDARD, checkSumStandard + "");

		/*
		 * 最大核定金额 = 月流水*最大核定参数-客户征信报告中欠款合计
		 */

		double checkMaxLoansum = checkMonthLoanSum * checkMaxLoanSumPara;
		// Each cap is the monthly flow times its multiplier; for example, a flow of 100000 times 3
		// gives 300000 before debt is subtracted.
		double checkMaxLoanSumNo = checkMonthLoanSum * checkMaxLoanNoPara;

		String customerId = calculateModel.inputArray.get("CUSTOMERID");
		double debtsum = 0;
		double debtsum_noGuaranty=0;
		// If either credit-report query throws, each debt is set equal to its own cap, so both
		// maxima come out as exactly 0.
		try{
			debtsum = getAllDebt(sqlca, customerId);
			debtsum_noGuaranty=getNoGuarantyLimit(sqlca,customerId);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("---------该客户征信报告信息获取失败");
			debtsum = checkMaxLoansum;
			debtsum_noGuaranty = checkMaxLoanSumNo;
		}
		checkMaxLoansum = checkMaxLoansum - debtsum;
		checkMaxLoanSumNo = checkMaxLoanSumNo - debtsum_noGuaranty;
		// The smaller of the two maxima feeds the final amount. The two results stored below keep
		// their separate, unrounded values, which are negative when debt exceeds the cap.
		double realCheckMaxLoanSum = checkMaxLoansum > checkMaxLoanSumNo ? checkMaxLoanSumNo : checkMaxLoansum;
		

		resultArray.put(CHECK_MAX_LOAN_BUSINESSSUM, checkMaxLoansum + "");
		resultArray.put(CHECK_MAX_LOAN_BUSINESSSUM_NOGUARANTY, checkMaxLoanSumNo+"");
		

		/* 
		 * 核定金额 = min{核定金额标准，最大核定金额，配置的最大核定金额}
		 */
		double[] checkResultArray = { checkSumStandard, realCheckMaxLoanSum, maxCheckBusinesssum };
		// Example: a standard of 37000, a smaller maximum of 50000 and a configured maximum of
		// 100000 give 37000; a configured minimum of 10000 keeps it, while a minimum of 40000
		// turns it into 0.
		businesssum = minDoubleArray(checkResultArray);
		
		if(businesssum<  minCheckBusinesssum) businesssum = 0;

		System.out.println("businesssum: " + businesssum);
		businesssum = calculateResultFormatToThousand(businesssum);
		System.out.println("舍至千元位businesssum: " + businesssum);
		resultArray.put(CHECK_BUSINESSSUM, businesssum + "");
	}

	/**
	 * Returns the smallest element by a linear scan starting from the first element; an empty
	 * array gives 0.
	 */
	public double minDoubleArray(double[] array) {
		double result = 0;
		if (array.length > 1) {
			result = array[0];
			for (int i = 1; i < array.length; i++) {
				if (array[i] < result) {
					result = array[i];
				}
			}
		} else if (array.length == 1) {
			result = array[0];
		} else {
			result = 0;
		}
		return result;
	}
	/**
	 * 
	 * 
	 * 计算结果舍至千元位
	 */
	public double calculateResultFormatToThousand(double value){
		
		double newValue=0;
		try{
			// Keeps only the digits before the decimal point of value/1000 and multiplies back,
			// truncating toward zero: 37036.8 becomes 37000 and -1500 becomes -1000.
			String modifyStr = String.valueOf(value/1000);
			newValue = Double.parseDouble(modifyStr.split("\\.")[0]) * 1000;
		}catch(Exception e){
			newValue=0;
		}
		return newValue;
	}

	/**
	 * 获取该客户最新征信报告编号
	 * 
	 */

	public static String getRefID(Transaction Sqlca, String customerID) throws Exception {
		String refID = "";
		String certType = "";
		String certID = "";
		ASResultSet rs = null;
		// When no customer row matches, the certificate type and number stay empty strings and the
		// report lookup below runs with them.
		String sSql = "select CertType, CERTID from CUSTOMER_INFO where CustomerID = '" + escapeSql(customerID) + "'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			certType = rs.getString("CertType");
			certID = rs.getString("CERTID");
		}
		// Closes the statement behind the result set, not just the set.
		rs.getStatement().close();

		// Takes the numerically largest report number held for that certificate, so refid values
		// must be numeric for to_number.
		sSql = "select max(to_number(refid))  from ccf_ccfreport t where  queryedidtype = '" + escapeSql(certType) + "' and queryedidno ='" + escapeSql(certID) + "'";
		refID = DataConvert.toString(Sqlca.getString(sSql));
		return refID;
	}

	/**
	 * 获取无担保的欠款金额
	 * 
	 */
	public static double getNoGuarantyLimit(Transaction Sqlca, String sCustomerID) throws Exception {
		double sum = 0;
        double icrmaxleftamount = 0.0;
        double icrusedamount = 0.0;
        double debtsum = 0.0;
        String refID = getRefID(Sqlca, sCustomerID);
        // Sums the credit limit and the used amount over share-and-debt types 2 and 3 of that
        // report.
        ASResultSet rs = Sqlca.getASResultSet("SELECT SUM(CREDIT_LIMIT) AS ICRMAXLEFTAMOUNT,SUM(used_credit_limit) as icrusedsum FROM CCF_PBC_SHAREANDDEBT_SUM WHERE REFID = '" + escapeSql(refID) + "'" + " AND SHARE_AND_DEBT_TYPE IN ('2', '3')");
        if (rs.next()) {
            icrmaxleftamount = rs.getDouble("ICRMAXLEFTAMOUNT");
            icrusedamount = rs.getDouble("icrusedsum");
        }
        rs.close();
        // Adds the balances of loan detail rows (detail type 1), joined across the account,
        // contract and detail tables on report and sequence number. Only contracts whose guarantee
        // type is neither 1 nor 2 are counted.
        rs = Sqlca.getASResultSet(" SELECT SUM(B.BALANCE) as debtsum FROM CCF_PBC_BANK_CURRACCOUNT_INFO B,CCF_PBC_BANK_Contract_Info C,CCF_PBC_CREDIT_DETAIL CD  " +
                " WHERE B.REFID = C.REFID    " +
                " AND B.REFID = CD.REFID    " +
                " AND CD.SEQ_NO = B.REF_ID    " +
                " AND CD.SEQ_NO = C.REF_ID    " +
                " AND C.GUARANTEE_TYPE_CD NOT IN ('1', '2')    " +
                " AND CD.CREDIT_DETAIL_TYPE_CD = '1'    " +
                " AND CD.REFID = '" + escapeSql(refID) + "'");
        if (rs.next()) {
           debtsum = rs.getDouble("debtsum");
        }
		// The larger of total limit and used amount counts as revolving debt; for example, a limit
		// of 50000, 20000 used and a loan balance of 80000 give 130000.
		sum = Math.max(icrmaxleftamount, icrusedamount) + debtsum;
		rs.close();
		return sum;
	}
	
	/**
	 * 该客户征信报告的借款余额
	 * 
	 */

	public static double getAllDebt(Transaction Sqlca, String sCustomerID) throws Exception {
		double sum = 0;
        double icrmaxleftamount = 0.0;
        double icrusedamount = 0.0;
        double debtsum = 0.0;
        String refID = getRefID(Sqlca, sCustomerID);
        // Same revolving-credit figure as in getNoGuarantyLimit.
        ASResultSet rs = Sqlca.getASResultSet("SELECT SUM(CREDIT_LIMIT) AS ICRMAXLEFTAMOUNT,SUM(used_credit_limit) as icrusedsum FROM CCF_PBC_SHAREANDDEBT_SUM WHERE REFID = '" + escapeSql(refID) + "'" + " AND SHARE_AND_DEBT_TYPE IN ('2', '3')");
        if (rs.next()) {
            icrmaxleftamount = rs.getDouble("ICRMAXLEFTAMOUNT");
            icrusedamount = rs.getDouble("icrusedsum");
        }
        rs.close();
        // Unlike getNoGuarantyLimit, there is no guarantee-type filter, so every loan balance in
        // the report counts.
        rs = Sqlca.getASResultSet("SELECT SUM(B.BALANCE) as debtsum FROM CCF_PBC_BANK_CURRACCOUNT_INFO B,CCF_PBC_BANK_Contract_Info C,CCF_PBC_CREDIT_DETAIL CD  " +
                " WHERE B.REFID = C.REFID    " +
                " AND B.REFID = CD.REFID    " +
                " AND CD.SEQ_NO = B.REF_ID    " +
                " AND CD.SEQ_NO = C.REF_ID" +
                " AND CD.CREDIT_DETAIL_TYPE_CD = '1'    " +
                " AND CD.REFID = '" + escapeSql(refID) + "'");
        if (rs.next()) {
           debtsum = rs.getDouble("debtsum");
        }
		sum = Math.max(icrmaxleftamount, icrusedamount) + debtsum;
		rs.close();
		return sum;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Same quote doubling as in CalculateModel; null becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

}
