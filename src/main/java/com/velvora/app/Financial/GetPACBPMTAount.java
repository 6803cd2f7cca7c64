/*
 * Computes an installment figure for one Business_Apply row. It loads the amount, term and rate
 * settings, and lets the newest agreed Flow_Opinion with a positive sum override the amount and
 * the term. It then looks up a base rate for the term band, and for business types starting with
 * 1000200 it recomputes the executing rate through getLoanRate and writes it back. The
 * equal-installment payment from getPMTAount plus a flat fee of Fee1Rate percent of the amount
 * (1.5 on 100000 adds 1500) is returned with the fee rate, executing rate, amount and term as one
 * @-joined string.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 开放金融交易 主要功能：计算本息及费用合计
 */
public class GetPACBPMTAount extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		// ObjectNo is the Business_Apply SerialNo, and together with ObjectType it keys the two
		// opinion lookups.
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		
		// 参数为空时取默认值
		if (sObjectType == null) {
			sObjectType = "";
		}
		if (sObjectNo == null) {
			sObjectNo = "";
		}

		// 封装对象
		ASResultSet rs = null;
		// 读取的SQL资源
		String sSql = "";
		// 业务金额、费率、费用合计
		double sBusinessSum = 0.0, sFeerate = 0.0, sFeerateSum = 0.0;
		// 执行利率
		double sBusinessRate = 0.0;
		// 基准利率、浮动值
		double sRatevalue = 0.0, sRateFloat = 0.0;
		// 期限
		int sLoanTerm = 0;
		// 申请信息字段
		String sInputDate = "", sRateCode = "", sReturnpeRiod = "", sBaserateType = "", sPayoff = "", sRateMode = "", sRateFloatType = "", sBusinessType = "";
		// 获取申请数据
		sSql = "Select LoanSum,BusinessSum,LoanTerm,ApproveSum,ApproveTerm,InputDate,RateCode,ReturnpeRiod,BaserateType,RateMode,RateFloatType,RateFloat,BusinessRate,Fee1Rate,BusinessType From Business_Apply Where SerialNo = :SerialNo";
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("SerialNo", sObjectNo));
		// If no application row matches, every field keeps its zero or empty default, so the
		// business type check below is skipped and getPMTAount returns 0 because the amount is 0.
		if (rs.next()) {
			sBusinessSum = DataConvert.toDouble(rs.getString("LoanSum"));// 业务金额
			// The term starts from ApproveTerm, not LoanTerm, and the opinion term below can
			// replace it.
			sLoanTerm = DataConvert.toInt(rs.getString("ApproveTerm"));// 期限
			//最新的同意意见
			sSql = " select BusinessSum from (select OpinionNo, BusinessSum, LoanTerm from Flow_Opinion where ObjectType=:ObjectType and ObjectNo =:ObjectNo and PhaseChoice =:PhaseChoice "
					+ "and BusinessSum is not null and BusinessSum > 0 order by OpinionNo desc) where RowNum = 1";
			// Replaces the LoanSum read above, when such an opinion exists, with the BusinessSum of the
			// agreed opinion with the highest OpinionNo, counting only opinions with a positive sum.
			String sOpinionSum = Sqlca.getString(new SqlObject(sSql).setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo).setParameter("PhaseChoice", FlowConstant.PhaseChoice_Agree));
			if (sOpinionSum != null && sOpinionSum.trim().length() > 0) {
				sBusinessSum = DataConvert.toDouble(sOpinionSum);
			}
			// The term comes from the same newest agreed opinion as the sum, since the filter is
			// still a positive BusinessSum; a null or blank result leaves ApproveTerm in place.
			sSql = " select LoanTerm from (select OpinionNo, BusinessSum, LoanTerm from Flow_Opinion where ObjectType=:ObjectType and ObjectNo =:ObjectNo and PhaseChoice =:PhaseChoice "
					+ "and BusinessSum is not null and BusinessSum > 0 order by OpinionNo desc) where RowNum = 1";
			String sOpinionTerm = Sqlca.getString(new SqlObject(sSql).setParameter("ObjectType", sObjectType).setParameter("ObjectNo", sObjectNo).setParameter("PhaseChoice", FlowConstant.PhaseChoice_Agree));
			if (sOpinionTerm != null && sOpinionTerm.trim().length() > 0) {
				sLoanTerm = DataConvert.toInt(sOpinionTerm);
			}
			sInputDate = DataConvert.toString(rs.getString("InputDate"));// 签发日期
			sRateCode = DataConvert.toString(rs.getString("RateCode"));// 基准利率品种
			sReturnpeRiod = DataConvert.toString(rs.getString("ReturnpeRiod"));// 还款周期
			sBaserateType = DataConvert.toString(rs.getString("BaserateType"));// 基准利率类型
			sRateMode = DataConvert.toString(rs.getString("RateMode"));// 利率模式
			sRateFloatType = DataConvert.toString(rs.getString("RateFloatType"));// 利率浮动类型
			sRateFloat = DataConvert.toDouble(rs.getString("RateFloat"));// 基准利率浮动值
			sBusinessRate = DataConvert.toDouble(rs.getString("BusinessRate"));// 执行利率
			sFeerate = DataConvert.toDouble(rs.getString("Fee1Rate"));// 费用
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));// 品种类型
		}
		// The statement is closed only after every column has been read; the opinion queries above
		// run while it is still open.
		rs.getStatement().close();
		//费用合计
		sFeerateSum = (sFeerate/100) * sBusinessSum;
		// 根据基准利率类型和期限读取基准利率
		sSql = "Select Ratevalue From Acct_Rate_Info Where Status = '1' And IsefFect = '1'  And RateType = :RateType  And  " + sLoanTerm
				+ " > Minterm And " + sLoanTerm + "  <= MaxTerm  And Exists(Select 1 From Ploan_Setup Where EffectDate <= CurdeductDate) Order By EffectDate Desc";
		// Only bands with MinTerm < term <= MaxTerm match, so a 12-month term falls in a 6 to 12
		// band but not in a 12 to 24 band, and rows are ordered newest EffectDate first.
		sRatevalue = DataConvert.toDouble(Sqlca.getString(new SqlObject(sSql).setParameter("RateType", sBaserateType)));
		//开放金融交易，根据期限计算执行利率
		if(sBusinessType.startsWith("1000200")){
			//获取执行利率
			sBusinessRate = getLoanRate(sRateMode, sRateFloatType, sRateFloat, sRatevalue, sBusinessRate);
			// The executing rate is cut to two decimals before it is stored and before it feeds
			// the payment, e.g. base 4.35 with a 20 percent float gives 5.22.
			sBusinessRate = NumberTools.round(sBusinessRate, 2);
			sSql = "Update Business_Apply Set BusinessRate = " + sBusinessRate + " Where SerialNo = :SerialNo";
			// Writes the recomputed rate through the caller's transaction, so the stored rate is
			// the one the payment below uses.
			Sqlca.executeSQL(new SqlObject(sSql).setParameter("SerialNo", sObjectNo));
		}
		// 根据金额、期限、利率、产品代码计算PMT
		sPayoff = DataConvert.toMoney(getPMTAount(sBusinessSum, sLoanTerm, sRateCode, sBusinessRate, 360, sReturnpeRiod)+sFeerateSum);
		//返回费率、PMT加费用、执行利率、金额和期限
		return sFeerate+"@"+sPayoff+"@"+sBusinessRate+"@"+sBusinessSum+"@"+sLoanTerm;
	}

	/**
	 * 根据本金、期数、周期等数据计算&lt;按月等额偿本付息,等额本息&gt;还款方式的计划
	 * 
	 * @param corpusamount
	 *            ：本金
	 * @param cterm
	 *            ：还款期数
	 * @param LoanRateCode
	 *            ：利率代码
	 * @param LoanRate
	 *            ：利率
	 * @param BaseDays
	 *            ：基本天数
	 * @param RepaymentCycle
	 *            ：还款周期
	 * @return ：等额本息每期还款额
	 * @throws Exception
	 */
	public double getPMTAount(double corpusamount, int cterm,
			String LoanRateCode, double LoanRate, int BaseDays,
			String RepaymentCycle) throws Exception {

		double repaymentAmount = 0.00; // 等额本息方式的每期还款金额

		// A negative principal is clamped to zero, and a zero principal, term or rate each returns
		// 0 before the formula; with a term of 0 the divisor (1+r)^n - 1 would be zero.
		if (corpusamount < 0) {
			corpusamount = 0.00;
		}
		if (corpusamount == 0) {
			return repaymentAmount;
		}
		if (cterm == 0) {
			return cterm;
		}
		if (LoanRate == 0) {
			return LoanRate;
		}

		// 1.应当先通过（利率，利率天数等）计算出周期利率
		double cylceInterestRate = InterestTools.getCycleInterestRate(
				LoanRateCode, LoanRate, BaseDays, RepaymentCycle);

		// 2.★按周期生成的还款计划--(按月等额)
		repaymentAmount = corpusamount
				* cylceInterestRate
				* (1 + (1 / (Math.pow((1 + cylceInterestRate), cterm) - 1)));

		// The formula equals P*r*(1+r)^n/((1+r)^n-1), with r the per-cycle rate from InterestTools
		// for this code, rate, 360 base days and cycle; for P = 12000, r = 0.01 and n = 12 it
		// gives 120 * 8.8849, about 1066.19.
		return NumberTools.round(repaymentAmount, 2);
	}
	
	/**
	 * @throws Exception 
	 * @功能：获取执行利率（月利率）
	 */
	public static double getLoanRate(String RateMode,String RateFloatType,double RateFloat,double BaseRate,double executeRate) throws Exception{
		// RateMode 2 is a fixed rate: the stored executing rate is returned unrounded and must be
		// positive.
		if("2".equals(RateMode)){
			if(executeRate<=0)
				throw new Exception("固定利率不能小于等于0！");
			return executeRate;
		}else if("1".equals(RateMode)){
			// RateFloatType 0 floats by a percentage of the base, e.g. 4.35 with 10 gives 4.785;
			// type 1 adds RateFloat hundredths, e.g. 4.35 with 50 gives 4.85.
			if("0".equals(RateFloatType)){
				//浮动百分比
				if(RateFloat<-100){
					// Below -100 percent the result would be negative, so it is rejected; exactly
					// -100 yields 0.
					throw new Exception("利率浮动不能小于-100！");
				}
				executeRate = BaseRate+BaseRate*RateFloat*0.01;
			}else if("1".equals(RateFloatType)){
				//浮动固定点
				executeRate = BaseRate+RateFloat*0.01;
			}else{
				throw new Exception("利率计算所需参数[利率浮动类型]录入有误！");
			}
		}else{
			// Any RateMode other than 1 or 2, including the empty default, throws, so run stops
			// before the update and the payment.
			throw new Exception("利率计算所需参数[利率模式]录入有误！");
		}
		// Only the floating branches reach this rounding to seven decimals.
		return  NumberTools.round(executeRate, 7);
	}
}
