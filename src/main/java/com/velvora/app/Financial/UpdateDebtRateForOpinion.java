/*
 * Recalculates an application's debt ratios for one approval opinion and stores them on
 * flow_opinion. It loads loan amount, term, rate settings and fee rate from Business_Apply,
 * falling back to Flow_Opinion when amount or term is zero. It looks up a base rate and, for
 * business types starting with "1000200", recomputes and saves the loan rate. It then adds the fee
 * total to the first instalment from getPMTAount, compares that with other debt and monthly
 * income, and returns the three ratios joined by '@'. If no apply row is found, every input stays
 * zero.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateDebtRateForOpinion extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception{
    	
    	String sObjectNo = (String)this.getAttribute("ObjectNo");// 申请流水号
    	String sOpinionNo = (String)this.getAttribute("OpinionNo");	//测算流水号 
    	if(sObjectNo == null) sObjectNo = "";
    	if(sOpinionNo == null) sOpinionNo = "";
    	
    	ASResultSet rs = null;
    	String sSql = "";
    	
    	double sBusinessSum = 0d;
    	double sFeerate = 0d;//费率
    	double sFeerateSum = 0d;//费用总额
    	double sBusinessRate = 0d;//利率
    	double sRatevalue = 0 ;		//基准利率
    	double sRateFloat = 0 ;		//利率浮动比率
    	
    	int sLoanTerm = 0;
    	
    	
    	String sInputDate = "";// 申请日期
    	String sRateCode = "";//还款方式
    	String sReturnpeRiod = "";//还款频率
    	String sBaserateType = "";//基准利率类型
    	String sPayoff = "";//首期还款额
    	String sRateMode = "";//利率模式
    	String sRateFloatType = "";//利率浮动类型
    	String sBusinessType = "";//产品类型
    	
    	double diMonthPay = 0.0d;// 月偿债额
    	double monthIn = 0.0d;//收入总额
    	double debtRate=0.0d;//月偿债率
    	double innerDebtRate=0.0d;//扣除其他贷款后月偿债率
    	double approveMulti=0.0d;//贷款额度月收入倍数
    	double dPayoff = 0.0d; //首期还款额 
    	
    	//取得申请基本信息
		sSql = 	"Select LoanSum,BusinessSum,LoanTerm,ApproveSum,ApproveTerm,"+
		"InputDate,RateCode,ReturnpeRiod,BaserateType,RateMode,RateFloatType,RateFloat,BusinessRate,Fee1Rate,BusinessType"+
		" From Business_Apply"+
		" Where SerialNo = :SerialNo";
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("SerialNo",sObjectNo));
		if(rs.next()){
			sBusinessSum = DataConvert.toDouble(rs.getString("LoanSum"));
			sLoanTerm = DataConvert.toInt(rs.getString("ApproveTerm"));
			// A LoanSum of zero (empty reads as zero here) means the opinion's BusinessSum is used
			// instead. The term falls back in the same way when ApproveTerm is zero.
			if(sBusinessSum==0d){//LoanSum为空,取测算地方的BusinessSum
				sSql = " select BusinessSum from Flow_Opinion where OpinionNo=:OpinionNo ";
				sBusinessSum = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("OpinionNo",sOpinionNo)));
			}
			if(sLoanTerm==0){//ApproveTerm为空,取测算的LoanTerm
				sSql = " select LoanTerm from Flow_Opinion where OpinionNo=:OpinionNo ";
				sLoanTerm = DataConvert.toInt(Sqlca.getString(new SqlObject(sSql).setParameter("OpinionNo",sOpinionNo)));
			}		
			sInputDate = DataConvert.toString(rs.getString("InputDate"));
			sRateCode = DataConvert.toString(rs.getString("RateCode"));
			sReturnpeRiod = DataConvert.toString(rs.getString("ReturnpeRiod"));
			sBaserateType = DataConvert.toString(rs.getString("BaserateType"));
			sRateMode = DataConvert.toString(rs.getString("RateMode"));
			sRateFloatType = DataConvert.toString(rs.getString("RateFloatType"));
			sRateFloat = DataConvert.toDouble(rs.getString("RateFloat"));
			sBusinessRate = DataConvert.toDouble(rs.getString("BusinessRate"));
			sFeerate = DataConvert.toDouble(rs.getString("Fee1Rate"));
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
		}
		rs.getStatement().close();
		
		// Fee1Rate is a percentage of the amount. For example, a rate of 1 on 12000 gives a fee
		// total of 120.
		sFeerateSum = sFeerate/100.0d * sBusinessSum;//费用总额
		
		//获得基准利率，取最新生效的一条
		sSql = "Select Ratevalue "+
		" From Acct_Rate_Info Where Status = '1' And IsefFect = '1'"+ 
		" And RateType =:RateType "+
		" And  "+sLoanTerm+" > Minterm And "+sLoanTerm+" ";
		sSql += " <= MaxTerm "+
				" And Exists(Select 1 From Ploan_Setup Where EffectDate <= CurdeductDate)"+
				" Order By EffectDate Desc";
		// The rate type must match, and the term must fall in (Minterm, MaxTerm]. Ordering by
		// EffectDate descending puts the latest base rate first, which is the value read here.
		sRatevalue = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("RateType",sBaserateType)));
		
		//利率计算 
		if(sBusinessType.startsWith("1000200")){
			// getLoanRate can throw for an unsupported rate mode or float type, which aborts the
			// whole calculation.
			sBusinessRate = getLoanRate(sRateMode,sRateFloatType,sRateFloat,sRatevalue,sBusinessRate);
			// The rounded rate is written back to Business_Apply and is also the rate used for the
			// instalment below.
			sBusinessRate = NumberTools.round(sBusinessRate,2);//四舍五入保留2位
			
			//更新申请利率
			sSql = " Update Business_Apply Set "+
			       " BusinessRate = "+sBusinessRate+""+
			       " Where SerialNo = :SerialNo";
			Sqlca.executeSQL(new SqlObject(sSql).setParameter("SerialNo",sObjectNo));
		}
		
		
		//获取首期还款额
		dPayoff = getPMTAount(sBusinessSum,sLoanTerm,sRateCode,sBusinessRate,360,sReturnpeRiod)
				  +sFeerateSum;
		sPayoff = DataConvert.toMoney(getPMTAount(sBusinessSum,sLoanTerm,sRateCode,sBusinessRate,360,sReturnpeRiod)
				  +sFeerateSum);		
    	
    	// This takes the monthly repayment of the loantype '70' Debt_Info entry linked to the same
    	// object as the opinion.
    	sSql = " select di.monthrepay from Debt_Info di,flow_opinion fo where di.objecttype=fo.objecttype and di.objectno=fo.objectno and di.loantype='70' and fo.OpinionNo=:OpinionNo ";
    	diMonthPay = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("OpinionNo",sOpinionNo)));
    	
    	// nvl turns a missing auto or manual income into 0, so one missing part does not null out
    	// the sum.
    	sSql=" select nvl(autocount,0)+nvl(manulevaluate,0) as monthin from Flow_Opinion where OpinionNo=:OpinionNo ";
		monthIn = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("OpinionNo",sOpinionNo)));
		
		//更新贷款月偿债率和贷款额度月收入倍数
		if(monthIn>0.0d){
			// For example, with an instalment plus fee of 1120, other debt of 380 and income of
			// 5000, debtRate is 1500*100/5000 = 30.0, innerDebtRate is 22.4, and approveMulti for
			// 12000 is 2.4.
			debtRate = NumberTools.round(((dPayoff+diMonthPay)*100/monthIn),6);
			innerDebtRate = NumberTools.round(((dPayoff)*100/monthIn),6);
			approveMulti = NumberTools.round((sBusinessSum/monthIn),2);
			sSql = "update flow_opinion set debtRate="+debtRate+",innerDebtRate="+innerDebtRate+",approveMulti="+approveMulti+" where OpinionNo=:OpinionNo ";
			Sqlca.executeSQL(new SqlObject(sSql).setParameter("OpinionNo",sOpinionNo));
		}
		
		return debtRate+"@"+innerDebtRate+"@"+approveMulti;
	}



	/**
	 * 功能：计算每期等额还款额（含本息）
	 * 参数：corpusamount 本金额
	 *      cterm 期数
	 *      LoanRateCode 还款方式，传递参数为LoanRateCode的代码
	 *      LoanRate 贷款利率
	 *      BaseDays 计息基准天数
	 *      RepaymentCycle 还款周期
	 * 返回值：pmt 每期还款额
	 */
	public double getPMTAount(double corpusamount, int cterm, String LoanRateCode, double LoanRate, int BaseDays, String RepaymentCycle) throws Exception
	{
		// Uses the annuity formula P*r*(1+r)^n/((1+r)^n-1), written as P*r*(1+PV). The cycle rate
		// r comes from InterestTools. For example, with P=1000, r=0.01 and n=2, PV is 1/0.0201 =
		// 49.7512, and the payment is 1000*0.01*50.7512 = 507.51.
		double PV=0d;//年金系数
		double cylceInterestRate = 0d ; //周期利率
		double repaymentAmount=0d; //每期还款额
		
		// A negative principal is treated as zero. Zero principal, zero term or zero rate each
		// return 0 before any rate lookup.
		if(corpusamount<0d)
		{
			corpusamount=0d;
		}
		if(corpusamount==0d)
		{
			return corpusamount;
		}
		if(cterm==0)
		{
			return cterm;
		}
		if(LoanRate==0d)
		{
			return LoanRate;
		}
		//获取周期利率
		cylceInterestRate = InterestTools.getCycleInterestRate(LoanRateCode, LoanRate, BaseDays,RepaymentCycle);
		//求年金系数
	    PV = 1d/(Math.pow(1d+cylceInterestRate,cterm)-1d);
	    //求最终每期还款额(含本息) 
	    repaymentAmount = (corpusamount)*cylceInterestRate*(1d+PV);
	    //四舍五入保留2位数
	    repaymentAmount = NumberTools.round(repaymentAmount,2);
		return repaymentAmount;
		
	}

	/**
	 * Mode "2" returns the stored rate unchanged and unrounded. Mode "1" applies the float to the
	 * base rate. For example, with a base of 4.35 and a float of 10, type "0" gives 4.35*1.10 =
	 * 4.785 and type "1" gives 4.35+0.1 = 4.45.
	 */
	public static double getLoanRate(String RateMode ,String RateFloatType,double RateFloat , double BaseRate,double executeRate) throws Exception{
		
		//利率模式为[固定利率]时,直接使用执行利率
		if("2".equals(RateMode)){			
			//判断是否维护[执行利率]
			if(executeRate<=0){
				throw new Exception("固定利率不能小于等于0！");
			}
			return executeRate;
		}else if("1".equals(RateMode)){	
			//(浮动基础利率)
			if("0".equals(RateFloatType)){//浮动百分比
				//利率浮动值不能<-100
				if(RateFloat<-100){
					// A float below -100 percent would make the rate negative, so it is rejected.
					throw new Exception("利率浮动不能小于-100！");
				}
				executeRate =  BaseRate + BaseRate * RateFloat * 0.01d;
			}else if("1".equals(RateFloatType)){//固定的浮动值
				executeRate =  BaseRate + RateFloat * 0.01d;
			}else{
				throw new Exception("利率计算所需参数[利率浮动类型]录入有误！");
			}
		}else{
			throw new Exception("利率计算所需参数[利率模式]录入有误！");			
		}
		
		//四舍五入保留7位数
		executeRate = NumberTools.round(executeRate,7);
		return executeRate;
	}

}
