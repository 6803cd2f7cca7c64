/*
 * Works out how much can be lent on one application, and the monthly payment, fee and debt ratio
 * for that amount. run reads the request attributes and turns literal "undefined" values into
 * empty ones. It parses the amounts and loads the application and customer rows into the two pool
 * fields. It then looks up fee and score data and, by business type, computes several candidate
 * limits. The smallest candidate is adjusted, capped, floored and rounded down to 1000. execute
 * then builds a LoanBalance, whose monthly payment gives the figures that run joins with '@' and
 * returns.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * 生成风险参数计算结果
 */
public class AccountLiskParameterNew extends Bizlet {	
	
	/**
	 * Holds the IND_INFO row of the applicant, loaded once ApplyPool gives the customer id; every
	 * run call overwrites it, so the instance carries state between the loading and reading steps
	 * of one call.
	 */
	private ASValuePool IndPool = null;
	/**
	 * Holds the Business_Apply row whose SerialNo is the ObjectNo attribute; term, business type,
	 * requested sum, line and org ids are all read from it during run.
	 */
	private ASValuePool ApplyPool = null;

	/**
	 * Returns "0" early for the low score levels listed below; otherwise returns nine '@'-joined
	 * fields in this order: rounded minimum, monthly payment, monthly fee, monthly total, final
	 * amount, debt ratio, credit serial number, loan scheme code, per-loan ratio credit. Throws
	 * when ExecutionRate is empty.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		
		//参数处理
		String sObjectNo = (String)this.getAttribute("ObjectNo"); 
		// Attributes are cast to String, so a non-String value fails here with ClassCastException;
		// ObjectNo, unlike these, is not checked for "undefined".
		String sOriginalPayment = (String)this.getAttribute("OriginalPayment"); 
		String sYearPremium = (String)this.getAttribute("YearPremium"); 
		String sMonthWage = (String)this.getAttribute("MonthWage"); 
		String sMothCbLv = (String)this.getAttribute("MothCbLv"); 
		// The income used by all income multiples comes from the MothCbLv attribute, the same key
		// read into sMothCbLv on the line above.
		String dMonthIncome = (String)this.getAttribute("MothCbLv"); 
		String sExecutionRate = (String)this.getAttribute("ExecutionRate"); 
		String sServeFee = (String)this.getAttribute("ServeFee"); 
		String sBalanceSum = (String)this.getAttribute("BalanceSum"); 
		String sBankBalance = (String)this.getAttribute("BankBalance"); 
		String sBankMonthPay = (String)this.getAttribute("BankMonthPay"); 
		String sAdjustmentSum = (String)this.getAttribute("AdjustmentSum"); 
		String sHouseRecord = (String)this.getAttribute("HouseRecord"); 
		String sShipLevel = (String)this.getAttribute("ShipLevel"); 
		String sGraduatYear = (String)this.getAttribute("GraduatYear");
		String sEducationEx = (String)this.getAttribute("EducationEx");
		String sEduDegree = (String)this.getAttribute("EduDegree");
		String sHaveOutstandingLoan = (String)this.getAttribute("HaveOutstandingLoan");
		String sHouseType = (String)this.getAttribute("HouseType");
		String sTaoShu = (String)this.getAttribute("TaoShu");
		String sPaymentAmount = (String)this.getAttribute("PaymentAmount");
		String sHouseTotal = (String)this.getAttribute("HouseTotal");
		String sOriginalVouchType = (String)this.getAttribute("OriginalVouchType");
		String sCertID = (String)this.getAttribute("CertID");
		String sHighBusinessType = (String)this.getAttribute("HighBusinessType");
		String sOriginalLoanAmount = (String)this.getAttribute("OriginalLoanAmount");
		String sIsPayReserve = (String)this.getAttribute("IsPayReserve");
		String sHousePriceType = (String)this.getAttribute("HousePriceType");
		// A literal "undefined" is treated as missing: the field becomes empty, so the parse step
		// below leaves its number at 0.0; null attributes are left null and also parse to 0.0.
		if("undefined".equals(sServeFee)) {
			sServeFee = "";
		}
		if("undefined".equals(sExecutionRate)){
			sExecutionRate = ""; 
		}
		if("undefined".equals(sOriginalPayment)){
			sOriginalPayment = ""; 
		}
		if("undefined".equals(sYearPremium)){
			sYearPremium = ""; 
		}
		if("undefined".equals(sMonthWage)){
			sMonthWage = ""; 
		}
		if("undefined".equals(sMothCbLv)){
			sMothCbLv = ""; 
		}
		if("undefined".equals(dMonthIncome)){
			dMonthIncome = ""; 
		}
		if("undefined".equals(sBalanceSum)){
			sBalanceSum = "";
		}
		if("undefined".equals(sBankBalance)){
			sBankBalance = "";
		}
		if("undefined".equals(sBankMonthPay)){
			sBankMonthPay = "";
		}
		if("undefined".equals(sAdjustmentSum)){
			sAdjustmentSum = "";
		}
		// HouseRecord becomes "0" instead of empty, so the later equals("1") tests read as false
		// for a missing record.
		if("undefined".equals(sHouseRecord)){
			sHouseRecord = "0";
		}
		if("undefined".equals(sShipLevel)){
			sShipLevel = "";
		}
		if("undefined".equals(sEducationEx)){
			sEducationEx = "";
		}
		if("undefined".equals(sEduDegree)){
			sEduDegree = "";
		}
		if("undefined".equals(sHaveOutstandingLoan)){
			sHaveOutstandingLoan = "";
		}
		
		if("undefined".equals(sGraduatYear)){
			sGraduatYear = "";
		}
		
		if("undefined".equals(sHouseType)){
			sHouseType = "";
		}
		if("undefined".equals(sTaoShu)){
			sTaoShu = "";
		}
		
		if("undefined".equals(sPaymentAmount)){
			sPaymentAmount = "";
		}
		if("undefined".equals(sHouseTotal)){
			sHouseTotal = "";
		}
		if("undefined".equals(sOriginalVouchType)){
			sOriginalVouchType = "";
		}
		if("undefined".equals(sCertID)){
			sCertID = "";
		}
		if("undefined".equals(sHighBusinessType)){
			sHighBusinessType = "";
		}
		if("undefined".equals(sOriginalLoanAmount)){
			sOriginalLoanAmount = "";
		}	
		if("undefined".equals(sIsPayReserve)){
			sIsPayReserve = "";
		}
		if("undefined".equals(sHousePriceType)){
			sHousePriceType = "";
		}
		// Currency formatter for the default locale, used only for console and log output, never
		// for the returned values.
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		double dPaymentAmount =0.0d;
		// Each amount stays 0.0 when null or empty; any other non-numeric text makes
		// Double.valueOf throw NumberFormatException and ends run.
		if(sPaymentAmount!=null && !"".equals(sPaymentAmount)){
			dPaymentAmount = Double.valueOf(sPaymentAmount);
		}
		double dHouseTotal =0.0d;
		if(sHouseTotal!=null && !"".equals(sHouseTotal)){
			dHouseTotal = Double.valueOf(sHouseTotal);
		}
		double dOriginalPayment = 0.0d;
		if(sOriginalPayment!=null && !"".equals(sOriginalPayment)){
			dOriginalPayment = Double.valueOf(sOriginalPayment);
		}
		
		
		double dBalanceSum =0.0d;
		if(sBalanceSum!=null && !"".equals(sBalanceSum)){
			dBalanceSum = Double.valueOf(sBalanceSum);
		}
		System.out.println("客户在大数贷款余额："+formatter.format(dBalanceSum));
		
		double dBankBalance =0.0d;
		if(sBankBalance!=null && !"".equals(sBankBalance)){
			dBankBalance = Double.valueOf(sBankBalance);
		}
		System.out.println("其他金融机构贷款余额："+formatter.format(dBankBalance));
		
		double dBankMonthPay =0.0d;
		if(sBankMonthPay!=null && !"".equals(sBankMonthPay)){
			dBankMonthPay = Double.valueOf(sBankMonthPay);
		}
		System.out.println("月还款额："+formatter.format(dBankMonthPay));
		
		
		double dYearPremium = 0.0d;
		if(sYearPremium!=null && !"".equals(sYearPremium)){
			dYearPremium = Double.valueOf(sYearPremium);
		}
		
		double dMonthWage = 0.0d;
		if(sMonthWage!=null && !"".equals(sMonthWage)){
			dMonthWage = Double.valueOf(sMonthWage);
		}
		double dGraduatYear = 0.0d;
		if(sGraduatYear!=null && !"".equals(sGraduatYear)){
			dGraduatYear = Double.valueOf(sGraduatYear);
		}
		double dAdjustmentSum = 0.0d;
		if(sAdjustmentSum!=null && !"".equals(sAdjustmentSum)){
			dAdjustmentSum = Double.valueOf(sAdjustmentSum);
		}
		double dOriginalLoanAmount = 0.0d;
		if(sOriginalLoanAmount!=null && !"".equals(sOriginalLoanAmount)){
			dOriginalLoanAmount = Double.valueOf(sOriginalLoanAmount);
		}
		
		// The application row must be loaded first, because the IND_INFO query below takes its
		// CUSTOMERID from it; ObjectNo is passed through escapeLiteral, which doubles single
		// quotes.
		ApplyPool  = LogicCheck.createDataPool("select * from Business_Apply where SerialNo = '"+escapeLiteral(sObjectNo)+"'" , Sqlca.conn);
		// Customer attributes read from this pool (employee type, credit customer type, location)
		// choose the multiples in the branches below.
		IndPool = LogicCheck.createDataPool(" select * from IND_INFO where CustomerID = '"+ApplyPool.getString("CUSTOMERID")+"' ", Sqlca.conn);
		//取得上次扣款日期
		String sCurDeductDate = Sqlca.getString("select max(CurDeductDate) from PLOAN_SETUP");
		// Both stay empty unless the 1010170 branch finds an ActiveCreditList row; they are
		// returned as the seventh and eighth fields.
		String sCreditSerialNo ="";
		String sCreditLoanSchemeCode  ="";
		String sEmployeeType = IndPool.getString("EMPLOYEETYPE");
		String sCreditCustomerType = IndPool.getString("CREDITCUSTOMERTYPE");
		String sCustomerLocation = IndPool.getString("CUSTOMERLOCATION");
		String sBusinessType = ApplyPool.getString("BUSINESSTYPE");
		String sLoanTerm = ApplyPool.getString("LOANTERM");
		String sOccurType = ApplyPool.getString("OCCURTYPE");
		String sExclusiveTypeNo = ApplyPool.getString("EXCLUSIVETYPENO");
		String sSchemeNo = ApplyPool.getString("SCHEMENO");
		String sPrimaryProduct = ApplyPool.getString("PRIMARYPRODUCT");
		// A non-empty HighBusinessType replaces the application's business type for every branch
		// below, but the fee queries still filter on the BUSINESSTYPE stored in ApplyPool.
		if(!"".equals(sHighBusinessType) && sHighBusinessType!=null){
			sBusinessType = sHighBusinessType;
		}
		double dMonthIncome_1 = 0.0d;
		if(dMonthIncome!=null && !"".equals(dMonthIncome)){
			dMonthIncome_1 = DataConvert.toDouble(dMonthIncome);
		}
		//原始月收入，用于计算总收入负债比
		double dOriginalMonthIncome = dMonthIncome_1;
		// Sales channel leads to its owning org, and that org to MainFrameOrgID; only the 1010130
		// branch reads the result, comparing it with "1".
		String sOrgID = Sqlca.getString("select Belongorg as OrgID from SALE_CHANNEL where ChannelCode = '"+ApplyPool.getString("SALETEAMID")+"' ");
		String sMainFrameOrgID = Sqlca.getString(" select MainFrameOrgID from Org_Info where OrgID = '"+sOrgID+"' ");
	
		// Fee rules are chosen by business type: 1010160 adds a ProjectNo filter, 1010170 adds a
		// LOANSCHEMECODE filter, others use neither; list columns are matched with like
		// '%@value@%', so each value must sit between '@' signs in the stored text.
		String dLinetoutalfeeSum_1 ;
		if("1010160".equals(sBusinessType)){
			 dLinetoutalfeeSum_1 = Sqlca.getString("select nvl(LinetoutalfeeSum,'')/12/100 as LineSum from business_fee_define where LINEID = '"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%' and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ProjectNo like '%@"+ApplyPool.getString("PROJECTNO")+"@%' and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}else if("1010170".equals(sBusinessType)){
			 dLinetoutalfeeSum_1 = Sqlca.getString("select nvl(LinetoutalfeeSum,'')/12/100 as LineSum from business_fee_define where LINEID = '"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%' and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and  LOANSCHEMECODE like '%@"+sSchemeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}else{
			 dLinetoutalfeeSum_1 = Sqlca.getString("select nvl(LinetoutalfeeSum,'')/12/100 as LineSum from business_fee_define where LINEID = '"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%' and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}
		double DLinetoutalfeeSum = 0.0d;
		if(dLinetoutalfeeSum_1!=null && !"".equals(dLinetoutalfeeSum_1)){
			DLinetoutalfeeSum = Double.valueOf(dLinetoutalfeeSum_1);
		}
		
		String AMOUNT = "";
		// Same three filter variants as above, but returns the raw LineToutAlfeeSum; the monthly
		// cost rate used in the payment-capacity formula is this value divided by 12 and by 100.
		String sLineToutAlfeeSum_1;
		if("1010160".equals(sBusinessType)){
			sLineToutAlfeeSum_1 = Sqlca.getString("select LineToutAlfeeSum from business_fee_define  where LineID='"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%'  and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ProjectNo like '%@"+ApplyPool.getString("PROJECTNO")+"@%' and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}else if("1010170".equals(sBusinessType)){
			sLineToutAlfeeSum_1 = Sqlca.getString("select LineToutAlfeeSum from business_fee_define  where LineID='"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%'  and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and  LOANSCHEMECODE like '%@"+sSchemeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}else{
			sLineToutAlfeeSum_1 = Sqlca.getString("select LineToutAlfeeSum from business_fee_define  where LineID='"+ApplyPool.getString("LINEID")+"' and CUSTOMERTYPE = '"+sCreditCustomerType+"' and OperateOrgID like '%@"+ApplyPool.getString("WORKADDBELONGORG")+"@%' and BusinessType like '%@"+ApplyPool.getString("BUSINESSTYPE")+"@%' and TermMonth like '%@"+sLoanTerm+"@%'  and '"+ApplyPool.getString("INPUTDATE")+"' >= BeginDate and '"+ApplyPool.getString("INPUTDATE")+"'<=EndDate and ExclusiveTypeNo like '%@"+sExclusiveTypeNo+"@%' and PrimaryProduct = '"+sPrimaryProduct+"' ");
		}
		
		// An empty or null fee leaves this at 0.0, which makes the monthly cost rate 0 in the
		// annuity formula below.
		double dLineToutAlfeeSum = 0.0d;
		if(sLineToutAlfeeSum_1!=null && !"".equals(sLineToutAlfeeSum_1)){
			dLineToutAlfeeSum = Double.valueOf(sLineToutAlfeeSum_1);
		}
		
		// Score total for the application; in the 1010010 branch a total above 520 raises the
		// policy cap from 300000 to 500000.
		double dTotalSum = 0.0d;

		// Ends up as "high", "middle" or "low" from the score mapping, or as the code-library
		// attribute for restructured loans; only "high" is tested by the branches below.
		String sCustomerLevel = "";
		String sCardLevel = "";
		// Raw score level of the card_count_info row with the highest serialno for this
		// application; used only for the early "0" returns.
		String S_CARDLEVEL = Sqlca.getString(" select   cd.ScrocdLEVEL from card_count_info cd where cd.serialno=(select max(serialno) from card_count_info where ApplySerialNo = '"+escapeLiteral(sObjectNo)+"') order by InputTime desc ");
		//资产重组业务取出其额度
		if("030".equals(sOccurType)){
			// For occur type "030" the score total and level come from one fixed code_library row
			// instead of the application's score; a missing row leaves the total 0 and the level
			// empty, and the statement is closed afterwards.
			ASResultSet rslevel= Sqlca.getASResultSet("select itemdescribe,ItemAttribute from code_library where codeno = 'AssetReorgan' and itemno = '0010'");
			if(rslevel.next()){
				dTotalSum = rslevel.getDouble("itemdescribe");
				sCustomerLevel = rslevel.getString("ItemAttribute");
				if(sCustomerLevel == null){
					sCustomerLevel = "";
				}
			}
			rslevel.getStatement().close();
			System.out.println("该笔申请为贷款重组业务");
		}else{
			// Level mapping: S and H give "high", M and X give "middle", anything else, including
			// no row, gives "low".
			dTotalSum = Sqlca.getDouble("select TotalSum from card_count_info where ApplySerialNo = '"+escapeLiteral(sObjectNo)+"' and rownum = 1 order by InputTime desc");
			sCustomerLevel = Sqlca.getString(" select   (case when cd.ScrocdLEVEL='S' then 'high' when cd.ScrocdLEVEL='H' then 'high' when cd.ScrocdLEVEL='M' then 'middle' when cd.ScrocdLEVEL='X' then 'middle' else 'low' end) as TotalSumFlag  from card_count_info cd where cd.serialno=(select max(serialno) from card_count_info where ApplySerialNo = '"+escapeLiteral(sObjectNo)+"') order by InputTime desc ");

			System.out.println("该客户属于:"+sCustomerLevel+" 客户");
		}
		
		// Product "010" with score level X or L, or product "020" with level L, returns "0" at
		// once, before the rate check, so no exception is raised for these even when ExecutionRate
		// is empty.
		if("010".equals(sPrimaryProduct) && ("X".equals(S_CARDLEVEL) || "L".equals(S_CARDLEVEL))){
			return "0";
		}
		if("020".equals(sPrimaryProduct) && "L".equals(S_CARDLEVEL)){
			return "0";
		}
		//定义基础参数
		double dLimitSum=0;//风险政策规定的最高可贷金额
		double dzdMonthIncome=0; //可认定收入
		double dCrescentSum=0;//以客户在大数的最高授信倍数计算的可贷金额
		double dRatioSum=0;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
		double dRatioCredit=0;//以本笔贷款的最高授信倍数计算的可贷金额
		double dBCCrescentSum=0;//客户在大数的无抵/质押授信余额（含本笔、南粤银行存量贷款）
		double dLineLowCreditSum=0;//项目授信低限
		
		// Example for employee type "010", location "010" and house record "1", with income 10000:
		// ratio credit 100000, own balance candidate 100000 minus BalanceSum, all-institution
		// candidate 180000 minus BankBalance, cap 500000; other employee types leave every
		// candidate at 0.
		if(sBusinessType.equals("1010010")){ //信用额度
			
			if(sEmployeeType.equals("010")){ //机关企事业单位\上市公司
				if(sCustomerLocation.equals("010") && sHouseRecord.equals("1")){
					dRatioCredit = dMonthIncome_1*10;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*10-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				}else{
					dRatioCredit = dMonthIncome_1*7;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*7-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				}
				dRatioSum = dMonthIncome_1*18-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				if((sCustomerLocation.equals("010") && sHouseRecord.equals("1")) || dTotalSum>520){
					dLimitSum=500000;
				}else{
					dLimitSum=300000;
				}
			}else if(sEmployeeType.equals("020")){ //事业单位
				dRatioCredit = dMonthIncome_1*15;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dMonthIncome_1*15-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				dRatioSum = dMonthIncome_1*24-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				dLimitSum=500000;//风险政策规定的最高可贷金额
			}else if(sEmployeeType.equals("060")){ //个体工商户\自由职业者
				dRatioCredit = dMonthIncome_1*5;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dMonthIncome_1*5-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				dRatioSum = dMonthIncome_1*15-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				if((sCustomerLocation.equals("010") && sHouseRecord.equals("1")) || dTotalSum>520){
					dLimitSum=500000;
				}else{
					dLimitSum=300000;
				}
			}
		}
		else if(sBusinessType.equals("1010080")){ //保单贷款
			// The income coefficient is 1.2 for IsPayReserve "1" and 0.95 for "0"; any other value
			// leaves it 0, which zeroes every candidate; example: premium 12000, reserve "1", high
			// level gives 12000*1.2*27 = 388800.
			double IncomeNum = 0.0d;//收入系数
			if("1".equals(sIsPayReserve)){
				IncomeNum = 1.2;
			}else if("0".equals(sIsPayReserve)){
				IncomeNum = 0.95;
			}
			// The three employee-type branches give the same all-institution value (72 or 54
			// times); an employee type outside 010, 020 and 060 leaves dRatioSum at 0.
			if("high".equals(sCustomerLevel)){
				dRatioCredit = dYearPremium*IncomeNum*27;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dYearPremium*IncomeNum*27-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				if(sEmployeeType.equals("010")){ //机关企事业单位\上市公司
					dRatioSum = dYearPremium*IncomeNum*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("020")){
					dRatioSum = dYearPremium*IncomeNum*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("060")){ //个体工商户\自由职业者
					dRatioSum = dYearPremium*IncomeNum*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}else{
				dRatioCredit = dYearPremium*IncomeNum*20;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dYearPremium*IncomeNum*20-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				if(sEmployeeType.equals("010")){ //机关企事业单位\上市公司
					dRatioSum = dYearPremium*IncomeNum*54-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("020")){
					dRatioSum = dYearPremium*IncomeNum*54-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("060")){ //个体工商户\自由职业者
					dRatioSum = dYearPremium*IncomeNum*54-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}
			dLimitSum=500000;
			
		}else if(sBusinessType.equals("1010090") || sBusinessType.equals("1010100")){ //1010100车易贷  1010090车主贷
			// Base multiple of the original payment: 40 (high) or 30 for 1010090, 60 or 45 for
			// 1010100; vouch type "01" scales by 1.3, "02" by 0.7, any other leaves both at 0;
			// example: payment 3000, 1010090, high, "01" gives 3000*40*1.3 = 156000.
			if(sBusinessType.equals("1010090")){ //车主贷
				if("high".equals(sCustomerLevel)){
					if("01".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*40*1.3;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*40*1.3-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}else if("02".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*40*0.7;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*40*0.7-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}
				}else{
					if("01".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*30*1.3;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*30*1.3-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}else if("02".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*30*0.7;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*30*0.7-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}
				}
			}else if(sBusinessType.equals("1010100")){ //车易贷
				if("high".equals(sCustomerLevel)){
					if("01".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*60*1.3;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*60*1.3-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}else if("02".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*60*0.7;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*60*0.7-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}
				}else{
					if("01".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*45*1.3;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*45*1.3-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}else if("02".equals(sOriginalVouchType)){
						dRatioCredit = dOriginalPayment*45*0.7;//以本笔贷款的最高授信倍数计算的可贷金额
						dCrescentSum = dOriginalPayment*45*0.7-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					}
				}
			}
			// Shared by both car products: 96 times (high) or 72 times the payment, with the same
			// vouch factor; example 3000*96*1.3 = 374400 minus BankBalance.
			if("high".equals(sCustomerLevel)){
				if(sOriginalVouchType.equals("01")){
					dRatioSum = dOriginalPayment*96*1.3-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sOriginalVouchType.equals("02")){
					dRatioSum = dOriginalPayment*96*0.7-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}else{
				if(sOriginalVouchType.equals("01")){
					dRatioSum = dOriginalPayment*72*1.3-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sOriginalVouchType.equals("02")){
					dRatioSum = dOriginalPayment*72*0.7-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}
			dLimitSum=500000;
		}else if(sBusinessType.equals("1010110")){ //车位贷
			if("high".equals(sCustomerLevel)){
				dRatioCredit = dOriginalPayment*60;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dOriginalPayment*60-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				if(sEmployeeType.equals("010")){
					dRatioSum = dOriginalPayment*96-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("020")){
					dRatioSum = dYearPremium*96-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("060")){
					dRatioSum = dYearPremium*96-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}else{
				dRatioCredit = dOriginalPayment*45;//以本笔贷款的最高授信倍数计算的可贷金额
				dCrescentSum = dOriginalPayment*45-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				if(sEmployeeType.equals("010")){
					dRatioSum = dOriginalPayment*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("020")){
					dRatioSum = dYearPremium*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else if(sEmployeeType.equals("060")){
					dRatioSum = dYearPremium*72-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}
			dLimitSum=500000;
		}else if(sBusinessType.equals("1010120")){ //经营贷
			// Only the per-loan candidate is set, at 30 times MonthWage; the cap is 500000 for
			// employee type 020 and otherwise stays 0, which then also limits the final amount to
			// 0 through the cap check.
			dRatioCredit = dMonthWage*30;//以本笔贷款的最高授信倍数计算的可贷金额
			if(sEmployeeType.equals("020")){
				dLimitSum=500000;
			}
		}else if(sBusinessType.equals("1010130")){ //海员贷
			// Ship levels 010 to 070 each set a fixed cap, 100000 higher when MainFrameOrgID is
			// "1" (for 010 only 50000 higher); the balance candidate is that cap minus BalanceSum,
			// e.g. level 030 with org "1" gives 250000 minus BalanceSum; an unlisted level leaves
			// both at 0.
			if("010".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 150000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=150000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 100000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=100000;
				}
			}else if("020".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 200000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=200000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 150000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=150000;
				}
			}else if("030".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 250000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=250000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 200000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=200000;
				}
			}else if("040".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 350000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=350000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 250000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=250000;
				}
			}else if("050".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 400000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=400000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 300000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=300000;
				}
			}else if("060".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 450000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=450000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 350000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=350000;
				}
			}else if("070".equals(sShipLevel)){
				if(sMainFrameOrgID.equals("1")){
					dCrescentSum = 500000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=500000;//风险政策规定的最高可贷金额
				}else{
					dCrescentSum = 400000-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dLimitSum=400000;
				}
			}
		}else if(sBusinessType.equals("1010140")){ //读研贷
			// Income multiples are 8, 12 and 8; the cap then depends on level, employee type,
			// degree and graduation year, e.g. high, type 010, degree "02": year 1 gives 200000,
			// years 3 to 5 give 300000, year 2 gives 0.
			dCrescentSum = dMonthIncome_1*8-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
			dRatioSum = dMonthIncome_1*12-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
			dRatioCredit = dMonthIncome_1*8;//以本笔贷款的最高授信倍数计算的可贷金额
			if("high".equals(sCustomerLevel)){
				if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && ("02".equals(sEduDegree)||"03".equals(sEduDegree))){ // 博士/硕士
					if(dGraduatYear==1){
						dLimitSum=200000;
					}else if(dGraduatYear>=3&&dGraduatYear<6){
						dLimitSum=300000;
					}else{
						dLimitSum=0;
					}
				}else if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && ("01".equals(sEduDegree))){ //本科
					if(dGraduatYear==1){
						dLimitSum=150000;
					}else if(dGraduatYear==2){
						dLimitSum=240000;
					}else{
						dLimitSum=0;
					}
				}else{
					if(dGraduatYear>=3&&dGraduatYear<6){
						dLimitSum=240000;
					}else{
						dLimitSum=0;
					}
				}
			}else{
				if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && ("02".equals(sEduDegree)||"03".equals(sEduDegree)) ){ // 博士/硕士
					if(dGraduatYear==1){
						dLimitSum=100000;
					}else if(dGraduatYear==2){
						dLimitSum=150000;
					}else{
						dLimitSum=0;
					}
				}else if(("010".equals(sEmployeeType) || "020".equals(sEmployeeType)) && ("01".equals(sEduDegree))){ //本科
					if(dGraduatYear==1){
						dLimitSum=80000;
					}else if(dGraduatYear==2){
						dLimitSum=120000;
					}else{
						dLimitSum=0;
					}
				}else{
					if(dGraduatYear==2){
						dLimitSum=120000;
					}else{
						dLimitSum=0;
					}
				}
			}
			
		}else if(sBusinessType.equals("1010150") || sBusinessType.equals("1010160")){ //房抵贷,豫E东升
			// Self-occupied "01" allows half the PaymentAmount; non-self-occupied "02" allows 15%
			// of HouseTotal for TaoShu "01" or 24% for "02", e.g. 2000000*0.24 = 480000; any other
			// type leaves it 0.
			if("01".equals(sHouseType) ){//自住房
				dRatioCredit = dPaymentAmount*0.5;//以本笔贷款的最高授信倍数计算的可贷金额
			}else if("02".equals(sHouseType)){//非自住房
				if("01".equals(sTaoShu)){//一套
					dRatioCredit = dHouseTotal*0.15;//以本笔贷款的最高授信倍数计算的可贷金额
				}else if("02".equals(sTaoShu)){//二套及以上
					dRatioCredit = dHouseTotal*0.24;//以本笔贷款的最高授信倍数计算的可贷金额
				}
			}
			
			// Unlike the other branches, this own-balance candidate does not subtract BalanceSum;
			// the balance is checked against six times the restated income further down.
			dCrescentSum = dMonthIncome_1*6;//以客户在大数的最高授信倍数计算的可贷金额
			dRatioSum = dMonthIncome_1*12-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
			dLimitSum=500000;
		}else if(sBusinessType.equals("1010170")){ //公积金
			//取ActiveCreditList表中证件号码匹配且DATEOFCOMMENCEMENT<=CurDeductDate<=DATEOFEXPIRY的数据中INPUTDATE最大的一笔
			ASResultSet rsAuthedAmt;
			// Picks, for this CertID, the row with the latest INPUTDATE among rows whose validity
			// period covers the latest PLOAN_SETUP deduct date; its CreditAmount becomes the
			// per-loan candidate and its serial number and scheme code are returned. No row leaves
			// the candidate at 0.
			double dOneIndex = 0.0d;
			rsAuthedAmt =  Sqlca.getASResultSet("select SerialNo,LoanSchemeCode,CreditAmount from ActiveCreditList where CERTID = '"+escapeLiteral(sCertID)+"' and DATEOFCOMMENCEMENT<='"+escapeLiteral(sCurDeductDate)+"' and DATEOFEXPIRY>='"+escapeLiteral(sCurDeductDate)+"' and "+
					
					"INPUTDATE = (select max(INPUTDATE) from  ActiveCreditList where CERTID = '"+escapeLiteral(sCertID)+"' and DATEOFCOMMENCEMENT<='"+escapeLiteral(sCurDeductDate)+"' and DATEOFEXPIRY>='"+escapeLiteral(sCurDeductDate)+"')");//记录集
			if(rsAuthedAmt.next()){
				sCreditSerialNo = DataConvert.toString(rsAuthedAmt.getString("SerialNo"));
				sCreditLoanSchemeCode = DataConvert.toString(rsAuthedAmt.getString("LoanSchemeCode"));
				dOneIndex = rsAuthedAmt.getDouble("CreditAmount");
				dRatioCredit = dOneIndex;
				
			}
			rsAuthedAmt.close();
			dCrescentSum = dRatioCredit-dBalanceSum;
			dLimitSum = 500000;//风险政策规定的最高可贷金额

		}else if("1010180".equals(sBusinessType)){//续贷
			// Fixed ceilings: 150000 minus BalanceSum for the own balance and 1000000 minus
			// BankBalance across institutions, with a 150000 cap.
			dCrescentSum = 150000-dBalanceSum;
			dRatioSum = 1000000-dBankBalance;
			dLimitSum = 150000;
		}else if("1010190".equals(sBusinessType)){//助居贷
			// High level allows 60% of the original loan amount with a 300000 cap, other levels
			// 40% with 200000; dBCCrescentSum is set to the cap minus BalanceSum and enters this
			// type's candidate array.
			if("high".equals(sCustomerLevel)){
				dCrescentSum = dOriginalLoanAmount*0.6-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				dLimitSum = 300000;
				dBCCrescentSum = 300000-dBalanceSum;
			}else{
				dCrescentSum = dOriginalLoanAmount*0.4-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
				dLimitSum = 200000;
				dBCCrescentSum = 200000-dBalanceSum;
			}
		}else if("1010200".equals(sBusinessType)){//沥鑫贷
			// House price type 010 uses income multiples 4/4/9 (high) or 3/3/7; type 020 uses
			// 5/5/10 or 4/4/9; any other type leaves these three at 0, while the cap and
			// dBCCrescentSum are still 500000.
			if("010".equals(sHousePriceType)){//城六区
				if("high".equals(sCustomerLevel)){
					dRatioCredit = dMonthIncome_1*4;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*4-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dRatioSum = dMonthIncome_1*9-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else{
					dRatioCredit = dMonthIncome_1*3;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*3-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dRatioSum = dMonthIncome_1*7-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}else if("020".equals(sHousePriceType)){//二线
				if("high".equals(sCustomerLevel)){
					dRatioCredit = dMonthIncome_1*5;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*5-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dRatioSum = dMonthIncome_1*10-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}else{
					dRatioCredit = dMonthIncome_1*4;//以本笔贷款的最高授信倍数计算的可贷金额
					dCrescentSum = dMonthIncome_1*4-dBalanceSum;//以客户在大数的最高授信倍数计算的可贷金额
					dRatioSum = dMonthIncome_1*9-dBankBalance;//以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额
				}
			}
			dLimitSum=500000;
			dBCCrescentSum=500000;
		}
		
		//按业务类型重新认定月收入，用于收入负债比的预计算
		if(sBusinessType.equals("1010080")){ //保单贷款
			double IncomeNum = 0.0d;//收入系数
			if("1".equals(sIsPayReserve)){
				IncomeNum = 1.2;
			}else if("0".equals(sIsPayReserve)){
				IncomeNum = 0.95;
			}
			dMonthIncome_1 = dOriginalPayment*IncomeNum*4;
		}else if(sBusinessType.equals("1010090") || sBusinessType.equals("1010100")){ //车主贷、车易贷
			if("01".equals(sOriginalVouchType)){
				dMonthIncome_1 = dYearPremium*8*1.3;
			}else if("02".equals(sOriginalVouchType)){
				dMonthIncome_1 = dYearPremium*8*0.7;
			}
		}else if(sBusinessType.equals("1010110")){ //车位贷
			dMonthIncome_1 = dOriginalPayment*6;
		}else if(sBusinessType.equals("1010120")){ //经营贷
			dMonthIncome_1 = dMonthWage*2;
		}else if(sBusinessType.equals("1010150") || sBusinessType.equals("1010160")){//房抵贷、豫E东升
			dMonthIncome_1 = dHouseTotal*0.04;
		}
		
		// Service fee is a percentage per month; an empty or null value leaves it at 0.
		double dServeFee = 0.0d;
		if(sServeFee!=null && sServeFee.length()!=0&&!"".equals(sServeFee)){
			dServeFee = Double.valueOf(sServeFee);
		}
		
		//预计算月还款额
		//dPreSortSum = (dMonthIncome*0.75-dBankMonthPay)*((1+月总成本率)^(本笔贷款期数)-1)/(1+月总成本率)^(本笔贷款期数)*月总成本率)
		double dMonthCost = (dLineToutAlfeeSum/12/100);//月总成本率
		
		// Present value of an annuity: spare income (75% of income minus existing monthly
		// repayments) times ((1+r)^n-1)/((1+r)^n*r); e.g. income 10000, repayments 2000, r 0.01, n
		// 12 gives 5500*11.2551 ≈ 61903, which the next step truncates to 61000; a negative result
		// stays negative there and is clamped to 0 below.
		double dPreSortSum = ((dMonthIncome_1*0.75-dBankMonthPay)*(Math.pow((1+dMonthCost),Double.valueOf(ApplyPool.getString("LOANTERM")))-1)/(Math.pow((1+dMonthCost),Double.valueOf(ApplyPool.getString("LOANTERM")))*dMonthCost));
		
		//预计算的本地可贷款金额保留整1000
		dPreSortSum = dPreSortSum-dPreSortSum%1000;
		
		
		
		// A1 to A3 recompute the numerator and the two power terms of the formula above only to
		// print them; they do not feed the result.
		double A1= (dMonthIncome_1*0.75-dBankMonthPay);
		double A2= (Math.pow((1+dMonthCost),Double.valueOf(ApplyPool.getString("LOANTERM")))-1);
		double A3= (Math.pow((1+dMonthCost),Double.valueOf(ApplyPool.getString("LOANTERM")))*dMonthCost);
				
		System.out.println("月还款额:"+dBankMonthPay);
		
		System.out.println("月总成本率:"+dMonthCost);
		System.out.println("本笔贷款期数:"+ApplyPool.getString("LOANTERM"));
		System.out.println("A1--月收入＊0.75-还款额:"+A1);
		System.out.println("A2--1+月总成本率的期数减1次方:"+A2);
		System.out.println("A3--1+月总成本率的期数乘以月总成本率次方:"+A3);
		
		System.out.println("END-----"+(A1*A2/A3));
		
		System.out.println("本地贷款期数:"+ApplyPool.getString("LOANTERM"));
		//获取本次申请金额
		double dApplySum=Double.valueOf(ApplyPool.getString("BUSINESSSUM"));
		
		// Negative candidates mean existing balances already exceed the multiple, so they are
		// raised to 0; dBCCrescentSum and the requested sum are not clamped.
		if(dRatioCredit<0){
			dRatioCredit = 0;
		}
		if(dRatioSum<0){
			dRatioSum = 0;
		}
		if(dCrescentSum<0){
			dCrescentSum = 0;
		}
		if(dLimitSum<0){
			dLimitSum = 0;
		}
		if(dPreSortSum<0){
			dPreSortSum = 0;
		}
		// By default six candidates including the requested sum compete; the listed business types
		// replace the set, so only the candidates each type computes can become the minimum.
		double[] array = {dRatioCredit,dRatioSum,dCrescentSum,dLimitSum,dPreSortSum,dApplySum};
		if("1010130".equals(sBusinessType)){
			array = new double[] {dCrescentSum,dLimitSum,dPreSortSum,dApplySum};
		}
		if("1010170".equals(sBusinessType)){
			array = new double[] {dRatioCredit,dCrescentSum,dLimitSum,dPreSortSum,dApplySum};
		}
		if("1010180".equals(sBusinessType)){
			array = new double[] {dCrescentSum,dRatioSum,dLimitSum,dApplySum};
		}
		if("1010190".equals(sBusinessType)){
			array = new double[] {dCrescentSum,dLimitSum,dBCCrescentSum,dApplySum};
		}
		if("1010200".equals(sBusinessType)){
			array = new double[] {dRatioCredit,dCrescentSum,dRatioSum,dLimitSum,dBCCrescentSum,dPreSortSum,dApplySum};
		}
		//begin 冒泡排序 从小到大圈中最受限制的金额
	    for(int i=0;i<array.length;i++){//外循环  
            // Exchange sort into ascending order; only array[0], the most restrictive amount, is
            // read afterwards.
            for(int j=i+1;j<array.length;j++){//内循环  
                    if(array[i] > array[j]){  
                            double temp = array[i];  
                            array[i] = array[j];  
                            array[j] = temp;  
                    }  
            }  
    }  
		
		// The project floor comes from the ItemName column of a fixed code_library row, read as a
		// number.
		dLineLowCreditSum = Sqlca.getDouble("select ItemName from Code_Library where CodeNo = 'LineLowCreditSum' and ItemNo = '0010' ");//项目授信低限
		// The final amount is the minimum plus any manual adjustment; dOrdnance_1 keeps the
		// minimum without the adjustment and is returned as the first field.
		double dCreditFinalSum = array[0]+dAdjustmentSum;//调节后的最终贷款金额
		double dPaymentSum = 0.0d;
		double dOrdnance_1 = array[0]-array[0]%1000;
		// Caps at the policy limit, e.g. minimum 480000 plus adjustment 30000 against a 500000 cap
		// gives 500000.
		if(array[0]+dAdjustmentSum>dLimitSum){//风险政策规定的最高可贷金额
			dCreditFinalSum = dLimitSum;
		}
		// Except for 1010190, total credit across institutions stays within 1000000: e.g.
		// BankBalance 700000 and final 400000 give 300000, and dOrdnance_1 follows; a negative
		// adjustment is then applied again (280000 with -20000), while a positive one is dropped.
		if(!"1010190".equals(sBusinessType) && dCreditFinalSum+dBankBalance>1000000){//所有金融机构的授信余额不得超过100万他银
			dCreditFinalSum = 1000000-dBankBalance;
			//这里是如果客户已有一个调整金额就修改，则重新生效
			dOrdnance_1 = dCreditFinalSum;
			if(dAdjustmentSum<0){
				dCreditFinalSum = dAdjustmentSum + dCreditFinalSum;
			}
		}
		// Same pattern for the own-book ceiling: final amount plus BalanceSum may not exceed
		// 500000, and dOrdnance_1 is reset to the capped value.
		if(dCreditFinalSum+dBalanceSum>500000){//大数贷款的授信余额不得超过50万
			dCreditFinalSum = 500000-dBalanceSum;
			//这里是如果客户已有一个调整金额就修改，则重新生效
			dOrdnance_1 = dCreditFinalSum;
			if(dAdjustmentSum<0){
				dCreditFinalSum = dAdjustmentSum + dCreditFinalSum;
			}
		}
		// For 1010140, an empty EducationEx with degree "01" zeroes both the final amount and the
		// returned minimum.
		if("1010140".equals(sBusinessType)){//读研贷
			//不具备学籍的判断不能申请读研贷产品
			if("".equals(sEducationEx) && "01".equals(sEduDegree)){
				dCreditFinalSum = 0;
				dOrdnance_1 = 0;
			}
		}
		
		System.out.println("---------dMonthIncome=---"+dMonthIncome_1);
		// For property types, BalanceSum plus final amount may not exceed six times the restated
		// income, e.g. HouseTotal 2000000 gives 80000*6 = 480000 minus BalanceSum.
		if("1010150".equals(sBusinessType) || "1010160".equals(sBusinessType)){//规则：在原来要求上加上数据库存量贷款总额不能超过有效收入乘以6
			System.out.println("---------dAdjustmentSum=---"+dCreditFinalSum+"--------dBalanceSum=----"+dBalanceSum);
			if(dBalanceSum+dCreditFinalSum>dMonthIncome_1*6){//客户总贷款合计不能超过月收入（元）*6
				dCreditFinalSum = dMonthIncome_1*6-dBalanceSum;
				//这里是如果客户已有一个调整金额就修改，则重新生效
				dOrdnance_1 = dCreditFinalSum;
				if(dAdjustmentSum<0){
					dCreditFinalSum = dAdjustmentSum + dCreditFinalSum;
				}
				System.out.println("---------dAdjustmentSum2=---"+dCreditFinalSum);
			}
		}
		
		//额外处理-人工审批的最终贷款金额
		if(!"".equals(DataConvert.toString((String)this.getAttribute("CreditFinalSum")))){
			dCreditFinalSum = Double.parseDouble((String)this.getAttribute("CreditFinalSum"));
		}
		//当调整后金额小于项目低限，则不进行授信
		if(dCreditFinalSum < dLineLowCreditSum){
			dOrdnance_1 = 0.0d;
			dCreditFinalSum = 0.0d;
		}
		
		// Both amounts are truncated down to a multiple of 1000, e.g. 123456.7 becomes 123000.
		dOrdnance_1 = dOrdnance_1 - dOrdnance_1%1000;
		dCreditFinalSum = dCreditFinalSum - dCreditFinalSum%1000;
		//对风险参数进行赋值返回
		double dMonthPay = 0.0d;
		double dServeFeeSum = 0.0d;
		double dMonthCountSum = 0.0d;
		double dIncomeDebExp = 0.0d;
		// The payment is taken from a LoanBalance built by execute for the final amount over
		// LOANTERM months; an empty rate ends run with an exception.
		if(sExecutionRate!=null && !"".equals(sExecutionRate)){
			LoanBalance loanBalance = execute(dCreditFinalSum,Integer.valueOf(ApplyPool.getString("LOANTERM")),sExecutionRate,Sqlca);
			dMonthPay = loanBalance.getMonthPay();
			 // Example: final 100000 with ServeFee 0.5 gives a monthly fee of 500, added to the
			 // loan payment for the monthly total.
			 dServeFeeSum = dCreditFinalSum*(dServeFee/100);//月咨询服务费
			  dMonthCountSum = dMonthPay+dServeFeeSum;//每月还款合计
			  // The debt ratio uses the income as parsed, not the restated one: e.g. monthly total
			  // 5000 plus repayments 2000 over income 20000 gives 35; zero income leaves the ratio
			  // at 0.
			  if(dOriginalMonthIncome != new Double(0.0).doubleValue()){
				  dIncomeDebExp=(dMonthCountSum+dBankMonthPay)/dOriginalMonthIncome*100;//总收入负债比
			  }
		}else{
			throw new Exception("利率为空，请检查合作方信息！");
		}
		
		
		
		// Logged income values are the restated figure, while the debt ratio above used the parsed
		// income.
		ARE.getLog().info("------------------风险参数计算参数Beging------------------------");
		ARE.getLog().info("可认定收入："+formatter.format(dMonthIncome_1));
		ARE.getLog().info("大数贷款授信余额："+formatter.format(dBalanceSum));
		ARE.getLog().info("所有金融金额授信额度："+formatter.format(dBankBalance));
		ARE.getLog().info("已有授信月还款额："+formatter.format(dBankMonthPay));
		ARE.getLog().info("------------------风险参数计算参数End------------------------");
		ARE.getLog().info("------------------风险参数计算结果Beging------------------------");
		ARE.getLog().info("【"+sObjectNo+"】申请下的风险参数计算！");
		ARE.getLog().info("月收入："+formatter.format(dMonthIncome_1));
		ARE.getLog().info("以本笔贷款的最高授信倍数计算的可贷金额："+formatter.format(dRatioCredit));
		ARE.getLog().info("以客户在所有金融机构无抵/质押（含本笔）的最高授信倍数计算的可贷金额："+formatter.format(dRatioSum));
		ARE.getLog().info("以客户在大数的最高授信倍数计算的可贷金额："+formatter.format(dCrescentSum));
		ARE.getLog().info("风险政策规定的本笔贷款最高可贷金额："+formatter.format(dLimitSum));
		ARE.getLog().info("客户在大数的无抵/质押授信余额（含本笔、南粤银行存量贷款）："+formatter.format(dBCCrescentSum));
		ARE.getLog().info("以75%的收入负债比要求计算的可贷金额："+formatter.format(dPreSortSum));
		ARE.getLog().info("本笔申请金额："+formatter.format(dApplySum));
		ARE.getLog().info("最终贷款金额："+formatter.format(dCreditFinalSum));
		ARE.getLog().info("年利率："+sExecutionRate);
		ARE.getLog().info("每月月供："+formatter.format(dMonthPay));
		ARE.getLog().info("每月费用："+formatter.format(dServeFeeSum));
		ARE.getLog().info("每月还款合计："+formatter.format(dMonthCountSum));
		ARE.getLog().info("总收入负债比："+dIncomeDebExp);
		ARE.getLog().info("------------------风险参数计算结果End---------------------------");
		// Numbers are joined with Java's default double text, e.g. "61000.0", so callers splitting
		// on '@' must parse doubles.
		return dOrdnance_1+"@"+dMonthPay+"@"+dServeFeeSum+"@"+dMonthCountSum+"@"+dCreditFinalSum+"@"+dIncomeDebExp+"@"+sCreditSerialNo+"@"+sCreditLoanSchemeCode+"@"+dRatioCredit;
	}
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null stays null
	 * and is concatenated as the text "null". Only ObjectNo, CertID and the deduct date go through
	 * it.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Builds a notional loan from a fixed put-out date so that LoanBalance can compute the payment
	 * for a given amount, term and annual rate; the caller reads getMonthPay from the returned
	 * object.
	 */
	public LoanBalance execute(Double dbPutOutSum,int dbLoanTerm,String paramPrice,Transaction Sqlca) throws Exception{
		String PutOutNo,MainReturnType,ReturnType,ReturnPeriod,MaturityDate,PutOutDate;
		String sBaseDays;
		// Draws a new Business_PutOut serial number from the database on every call, including
		// calls made only to compute a payment.
		PutOutNo =DBFunction.getSerialNo("Business_PutOut","SerialNo","tmp",Sqlca);//流水号
		MainReturnType="1";
		ReturnType="1";
		ReturnPeriod="1";
		PutOutDate="2010/01/01";
		// Maturity is the fixed put-out date plus dbLoanTerm months, calculated by DateTools with
		// unit "M".
		MaturityDate =  DateTools.getMaturityDate(PutOutDate, "M", dbLoanTerm);
		sBaseDays="360";
		LoanBalance balance =new LoanBalance();//生成贷款实例
		balance.setPutOutNo(PutOutNo);
		balance.setMainReturnType(MainReturnType);//设置主还款方式
		balance.setReturnType(ReturnType);
		balance.setReturnPeriod(ReturnPeriod);
		balance.setBusinessSum(dbPutOutSum);
		balance.setNormalBalance(dbPutOutSum);
		balance.setRateCode("01");//执行利率代码
		// The rate text comes from the ExecutionRate attribute; non-numeric text throws
		// NumberFormatException here.
		balance.setExecuteRate(Double.parseDouble(paramPrice));//获得执行利率
		balance.setBaseDays(Integer.parseInt(sBaseDays));
		balance.setGainAmount(Double.parseDouble("0"));//拨款金额
		balance.setPutOutDate(PutOutDate);//获得发放日期
		balance.setMaturityDate(MaturityDate);//获得到期日期
		balance.setMonthEndFlag("0");//获得日期对齐方式
		balance.setBeginDate("01");//获得起始日期
		balance.setHoldBalance(Double.parseDouble("0"));//逾期金额
		balance.setCalcMaturityDate(MaturityDate);//计算到期日期
		balance.setMainReturnType(MainReturnType);
		balance.setLoanTerm(dbLoanTerm);
		
		balance.setRateAdjustType("1");//利率调整方式 
		balance.setBaseRate(0.0);//基准利率
		balance.setRateMode("02");//利率定义方式
		balance.setRateCode("01");//利率曲线编号
		balance.setRateFloatType("01");//利率浮动方式
		balance.setBaseRateType("010");//利率调整周期
		
		// Penalty-rate settings are fixed codes with a float of 50.0; run uses only the monthly
		// payment.
		balance.setFineRateMode("01");//罚息定义方式
		balance.setFineRateCode("03");//罚息曲线
		balance.setFineRateType("L");//罚息利率类型
		balance.setFineRateFloatType("01");//罚息浮动方式
		balance.setFineRateFloat(50.0);//罚息浮动比例
		// init receives the balance only after every setter has run, so all fields it reads are
		// already filled in.
		balance.init(balance);
		return balance;
	}
	
}
