/*
 * Builds fee payment schedule rows for a loan from its FEESchedule related objects. For each fee
 * plan, run works out the segment begin and end dates from explicit dates, from stage counts
 * counted from PutOutDate, or from the call's range, writes them back onto the plan and marks it
 * for update. It then produces rows by FEEPAYMENTTYPE: "0" gives one row on the disbursement date
 * only when that is the business date, "2" gives one row per qualifying repayment date, and "1"
 * gives rows stepped by the plan's payment cycle. calNextPayDate computes each step and
 * calRepaymentAmount prices each row; rows with a non-positive amount are dropped. All date checks
 * compare strings lexically.
 */
package com.velvora.app.accounting.sysconfig.term.script;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.PaymentCycle;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

/**
 * 费用条款分析器
 * SEGBeginDate 非空       以SEGBeginDate 为开始
 * SEGBeginStage >=1      以PutOutDate 为相对计算基准+SEGBeginStage -1 期开始
 * 否则                   以BeginDate 为开始
 * SEGEndDate 非空         以SEGEndDate 为结束
 * SEGEndStage >0         以PutOutDate 为相对计算基准+SEGEndStage 期结束
 * SEGStages >0           以分段开始日期+SEGStages 期结束
 * 否则                   以EndDate 为结束
 *
 */
public class FEETermSetAnalyser{	

	/**
	 * beginDate and endDate are the fallback segment range and also bound type "1" fees.
	 * paymentschedules is read only for type "2". The result is a new list, empty when the loan
	 * has no FEESchedule.
	 */
	public ArrayList<BusinessObject> run(BusinessObject loanAccount, String beginDate, String endDate, ArrayList<BusinessObject> paymentschedules) throws Exception{
		//用于生成应还款计划的数据集合
		ArrayList<BusinessObject> pamentScheduleArray = new ArrayList<BusinessObject>();
		// 获取 收费计划
		ArrayList<BusinessObject> termSetSegArray  = loanAccount.getRelativeObjects("FEESchedule");//费用计划
		if(termSetSegArray == null)
			return pamentScheduleArray ;
		
		for(int ii=0;ii<termSetSegArray.size();ii++){
			BusinessObject termSetSeg = termSetSegArray.get(ii);
			String segBeginDate = termSetSeg.getAttributeStringValue("SEGBeginDate".toUpperCase());//分段开始日期
			String segBeginStage= termSetSeg.getAttributeStringValue("SEGBeginStage".toUpperCase());//分段开始期数
			String segStages = termSetSeg.getAttributeStringValue("SEGStages".toUpperCase());//分段期数
			String segEndDate = termSetSeg.getAttributeStringValue("SEGEndDate".toUpperCase());//分段结束日期
			String segEndStage = termSetSeg.getAttributeStringValue("SEGEndStage".toUpperCase());//分段结束期数
			//当前营业日期
			String businessDate = loanAccount.getAttributeStringValue("BUSINESSDATE");
			String beginDate1 = "";
			String endDate1 = "";
			// 确定分段开始日期和分段结束日期
			if(segBeginDate!=null && !segBeginDate.equals("")){//按照分段开始日期
				beginDate1 = segBeginDate;
			}else if(segBeginStage!=null && !segBeginStage.equals("") && Integer.parseInt(segBeginStage)>=1){//按分段开始期数
				beginDate1 = DateTools.getRelativeDate(loanAccount.getAttributeStringValue("PutOutDate"), "020",Integer.parseInt(segBeginStage)-1);
			}else{
				beginDate1 = beginDate;
			}
			if(segEndDate!=null && !segEndDate.equals("")){//以分段结束日期为准
				endDate1 = segEndDate;
			}else if(segEndStage!=null && !segEndStage.equals("") && Integer.parseInt(segEndStage)>0){//以分段结束期数为准
				endDate1 = DateTools.getRelativeDate(loanAccount.getAttributeStringValue("PutOutDate"), "020",Integer.parseInt(segEndStage));
			}else if(segStages!=null && !segStages.equals("") && Integer.parseInt(segStages)>0){//以分段期数为准
				// A stage count is measured from the resolved segment begin, not from PutOutDate;
				// an explicit end date or end stage takes precedence over it.
				endDate1 = DateTools.getRelativeDate(beginDate1, "020",Integer.parseInt(segStages));
			}else{
				endDate1 = endDate;
			}
			//统一分段起始日至条款中
			if(!beginDate1.equals(segBeginDate)){
				termSetSeg.setAttribute("SegBeginDate",beginDate1);
			}
			if(!endDate1.equals(segEndDate)){
				termSetSeg.setAttribute("SEGEndDate",endDate1);
			}	
			termSetSeg.setObjectstatus("update");

			// 生成应还款计划 根据 收费类型  0 固定一次 1固定周期 2 跟随正常
			if("0".equals(termSetSeg.getAttributeStringValue("FEEPAYMENTTYPE"))){//一次性费用
				// A one-time fee overrides the resolved range with PutOutDate through
				// MATURITYDATE.
				termSetSeg.setAttribute("SegBeginDate", loanAccount.getAttributeStringValue("PutOutDate"));
				termSetSeg.setAttribute("SEGEndDate", loanAccount.getAttributeStringValue("MATURITYDATE"));
				String nextFeeDate = loanAccount.getAttributeStringValue("PutOutDate");
				// A one-time fee is charged only when the disbursement date equals the current
				// business date; otherwise no row is produced.
				if(nextFeeDate.equals(businessDate)){
					BusinessObject newPaymentSchedule = setFeePaymentSchedule(termSetSeg,loanAccount,nextFeeDate,null);
					if(newPaymentSchedule != null)
						pamentScheduleArray.add(newPaymentSchedule);
				}
			}else {//周期性费用或跟随正常
				
				if("2".equals(termSetSeg.getAttributeStringValue("FeePaymentType".toUpperCase()))){
					if(paymentschedules!=null && paymentschedules.size()>0){
						for(BusinessObject paymentschedule : paymentschedules){
							String payDate = paymentschedule.getAttributeStringValue("PayDate");
							String payType = paymentschedule.getAttributeStringValue("PayType");
							// Qualifying dates are on or after the business date, inside the
							// segment, and not PayType "5". Calculation types "03" and "04" read
							// the passed schedule row, and only this path supplies one.
							if(payDate.compareTo(businessDate)>=0  && payDate.compareTo(beginDate1)>=0 && payDate.compareTo(endDate1)<=0 && !"5".equals(payType)){
								BusinessObject newPaymentSchedule = setFeePaymentSchedule(termSetSeg,loanAccount,payDate,paymentschedule);
								if(newPaymentSchedule != null)
									pamentScheduleArray.add(newPaymentSchedule);
							}
						}
					}
				}else if("1".equals(termSetSeg.getAttributeStringValue("FeePaymentType".toUpperCase()))){//周期性费用
					// 生效日期不能早于营业日期，将费用计划表中最后收费日设置为生效日期
					if(beginDate1.compareTo(businessDate)<0){
						throw new Exception("费用计划生效日期不能小于贷款发放日期!");
				    } 
					// Seeding LastFeeDate with the segment begin places the first fee one cycle
					// after it.
					termSetSeg.setAttribute("LastFeeDate", beginDate1);
					while(true){
						String lastFeeDate = termSetSeg.getAttributeStringValue("LastFeeDate");
						String nextFeeDate = calNextPayDate(loanAccount, termSetSeg, lastFeeDate);
						// Dates before the business date are skipped by advancing LastFeeDate; if
						// a step fails to move forward, the loop stops so it cannot repeat
						// forever.
						if(nextFeeDate.compareTo(businessDate)<0){//收费日 小于营业日期 
							if(nextFeeDate.compareTo(lastFeeDate)<=0){//收费日未向后推进
								break;
							}
							termSetSeg.setAttribute("LastFeeDate".toUpperCase(),nextFeeDate);
							continue;
						}
						// A fee date must fall inside both the call's range and the segment; the
						// first date outside either one ends the loop.
						if(nextFeeDate.compareTo(endDate)<=0
								&& nextFeeDate.compareTo(beginDate)>=0
								&& nextFeeDate.compareTo(endDate1)<=0
								&& nextFeeDate.compareTo(beginDate1)>=0
								){
							termSetSeg.setAttribute("LastFeeDate".toUpperCase(),nextFeeDate);
							BusinessObject newPaymentSchedule = setFeePaymentSchedule(termSetSeg,loanAccount,nextFeeDate,null);
							if(newPaymentSchedule != null)
								pamentScheduleArray.add(newPaymentSchedule);
						}else{
							break;
						}
					}
				}else{
					// Any FEEPAYMENTTYPE other than "0", "1" or "2" throws.
					throw new LoanException("收费周期类型不正确！");
				}
			}
		}
		return pamentScheduleArray;
	}

	
	private BusinessObject setFeePaymentSchedule(BusinessObject termSetSeg,BusinessObject loan,String nextFeeDate,BusinessObject paymentschedule)
			throws Exception {
		double feeAmount = calRepaymentAmount(loan, termSetSeg,paymentschedule);
		if(feeAmount <= 0)
			return null;
		
		BusinessObject newPaymentSchedule = BusinessObject.createBusinessobject("PaymentSchedule");
		// Fee rows use the fixed SeqID 1000 and PayType "4" and have no interest date; REMARK
		// carries the fee plan's object number.
		newPaymentSchedule.setAttribute("SeqID", 1000);
		newPaymentSchedule.setAttribute("PayType", "4");
		newPaymentSchedule.setAttribute("InteDate", "");
		newPaymentSchedule.setAttribute("PayDate", nextFeeDate); // 还款日期
		newPaymentSchedule.setAttribute("PAYFEEAMT", feeAmount);
		newPaymentSchedule.setAttribute("ObjectType",loan.getId().getObjectType());
		newPaymentSchedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
		newPaymentSchedule.setAttribute("DefaultPayAcctNo", termSetSeg.getAttributeStringValue("FeeAccountNo"));
		newPaymentSchedule.setAttribute("ChargeFlag", termSetSeg.getAttributeStringValue("FeeChargeFlag"));
		newPaymentSchedule.setAttribute("FEETYPE", termSetSeg.getAttributeStringValue("FEETYPE"));

		newPaymentSchedule.setAttribute("REMARK",termSetSeg.getId().getObjectNo());//费用计划id
		String feechargeFlag = termSetSeg.getAttributeStringValue("FeeChargeFlag");//收付标志		
		// The literal text "null" is also treated as absent and is logged as it stands.
		if(feechargeFlag!=null && !feechargeFlag.equals("null")){
			feechargeFlag = SystemConfig.getCodeItemName("FeeOccurDirection",feechargeFlag);
		}
		
		// 生成日志
		StringBuffer sb = new StringBuffer();
		// CalLog records the inputs behind the amount so that a row's fee can be rechecked.
		sb.append("收付标志："+feechargeFlag+"；费用类型："+ SystemConfig.getCodeItemName("FeeType",termSetSeg.getAttributeStringValue("FeeType")));
		sb.append("FeeCalType="+termSetSeg.getAttributeStringValue("FeeCalType".toUpperCase())+";");
		sb.append("FeeBalance="+termSetSeg.getAttributeDoubleValue("FeeBalance".toUpperCase())+";");
		sb.append("FeeProportior="+termSetSeg.getAttributeDoubleValue("FeeProportior".toUpperCase())+";");
		sb.append("BusinessSum="+loan.getAttributeMoneyValue("BusinessSum")+";");
		sb.append("NormalBalance="+AccountCode_DEF.getBusinessObjectBalance(loan,"NormalCorpus")+";");
		sb.append("FeeAmount="+feeAmount+";");
		newPaymentSchedule.setAttribute("CalLog", sb.toString());
		return newPaymentSchedule;
	}


	/**
	 * 根据费用划中的最后一次收费日期计算下次收费日期（应还表）
	 * @param loanAccount				对象借据
	 * @param termSetSeg				费用计划表
	 * @param lastFeeDate				收费日期
	 * @return
	 * @throws LoanException
	 * @throws Exception
	 */
	private String calNextPayDate(BusinessObject loanAccount,BusinessObject termSetSeg,String lastFeeDate) throws LoanException, Exception{
		String feePaymentCycle = termSetSeg.getAttributeStringValue("FeePaymentCycle".toUpperCase());//费用计划/收费周期
		String feeDefualtDate = termSetSeg.getAttributeStringValue("FeeDefualtDate".toUpperCase());//费用计划/缺省日
		
		PaymentCycle paymentcycle = PaymentCycle.getPaymentCycle(feePaymentCycle);
		// The step size comes from the cycle definition's TermUnit and Term attributes.
		String nextPayDate = DateTools.getRelativeDate(lastFeeDate, paymentcycle.getAttributeStringValue("TermUnit"),paymentcycle.getAttributeIntValue("Term"));
			
		// 替换缺省日
		if(feeDefualtDate!=null && !"".equals(feeDefualtDate)){
			// The default day is padded, so "5" becomes "05", and it replaces the last two
			// characters, which assumes both dates have the same length.
			if(feeDefualtDate.length()==1) feeDefualtDate = "0"+feeDefualtDate;
			nextPayDate = (nextPayDate.substring(0,lastFeeDate.length()-2))+feeDefualtDate;
		}
		//修正nextPayDate
		if(nextPayDate.compareTo(DateTools.getEndDateOfMonth(nextPayDate.substring(0,8)+"01")) > 0){
			nextPayDate =DateTools.getEndDateOfMonth(nextPayDate.substring(0,8)+"01"); 
		}
		//返回
		return nextPayDate;		
	}
	


	 /**
	  * 计算还款金额
	  * @param loan 贷款对象
	  * @param termSetSeg 费用计划
	  * @param paymentschedule 还款计划
         * @throws LoanException 
         * @throws DataException 
	  */	
	 public double calRepaymentAmount(BusinessObject loan, BusinessObject termSetSeg,BusinessObject paymentschedule) throws LoanException, DataException
	 {
		 String feeCalType = termSetSeg.getAttributeStringValue("FeeCalType".toUpperCase());//费用计划/计算方式
			// 确定方式，计算收费金额
			double baseAmount = 0;//计算基数
			double feeAmount = 0;//收费金额
			// Type "01" charges FeeBalance as it stands. The other types charge a per-thousand
			// rate, for example BusinessSum 100000 with FEEPROPORTIOR 2 gives 100000*2/1000 =
			// 200.00. An unknown type leaves the base at 0, so the amount is 0 and
			// setFeePaymentSchedule adds no row.
			if("01".equals(feeCalType)){//固定金额
				feeAmount =  termSetSeg.getAttributeDoubleValue("FeeBalance".toUpperCase());
			}else{
				// 获取乘数
				double feeProportior = termSetSeg.getAttributeDoubleValue("FEEPROPORTIOR".toUpperCase());
				// 获取基数
				if("02".equals(feeCalType)){//固定比例 按发放金额
					baseAmount = loan.getAttributeMoneyValue("BusinessSum");
				}
				if("03".equals(feeCalType)){//固定比例 按本期还款前本金余额
					// The principal before this period is the balance after it plus the principal
					// paid in it, for example 80000 + 5000 = 85000.
					baseAmount= paymentschedule.getAttributeDoubleValue("CORPUSBALANCE") + paymentschedule.getAttributeDoubleValue("PAYCORPUSAMT");
				}
				if("04".equals(feeCalType)){//固定比例 按本期应还本息
					baseAmount= paymentschedule.getAttributeDoubleValue("PAYCORPUSAMT") + paymentschedule.getAttributeDoubleValue("PAYINTEAMT");
				}
				// 计算金额
				feeAmount = NumberTools.round(baseAmount*feeProportior/1000,2);
			}
			return feeAmount;		  		
	}
	 
}
