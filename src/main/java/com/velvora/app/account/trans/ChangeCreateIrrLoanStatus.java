/*
 * Recomputes the IRR-based fee schedule of one loan after a change on brDate and writes it back.
 * It loads the loan and its repayment plan, then finds the first term whose pay date is on or
 * after brDate. When that term is term 1, it rebuilds every term from the loan's start. Otherwise
 * it rebuilds only the terms after the change, starting from the balances stored on the term
 * before. Both paths solve a per-term IRR with IRR.irr, discount each term's fee amount at a daily
 * rate derived from it, write term rows through one reused LoanBackStatus and the loan through
 * LoanBalance, then log a row to IRRRATE_CHANGE_LOG and commit.
 */
package com.velvora.app.account.trans;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

public class ChangeCreateIrrLoanStatus {
	
	/**
	 * Returns "Success" after committing; any exception is printed and rethrown, so the caller
	 * sees the failure. putoutno selects the loan and brDate is the change date, compared as a
	 * string against each term's pay date.
	 */
	public String CreateIrrStatus(Connection conn,String putoutno,String brDate) throws Exception{
		try{
			LoanBalance loanBalance=new LoanBalance();//借据
			LoanBackStatus loanBackStatus=new LoanBackStatus();//借据账务状态
			loanBalance.OpenUpdateLoanBalanceIrr(conn);//获取借据
			loanBackStatus.OpenUpdateLoanBackStatusIrr(conn);//获取借据账务状态
			double tolPresentCorp=0.00D;//服务费现值合计
			double feeRemainDeferredValue=0.00D;//上一期递延服务费余额
			double remainCorp=0.00D;//上一期剩余本金
			double feeRemainCorpH=0.00D;//上一期服务费剩余本金
			double tolRemainCorp=0.00D;//各期剩余本金合计
			double planCorpLast=0.00D;//逐期剩余本金
			double conFeeRemainInit=0.00D;//上一期期末咨询费
			int nextTerm=0;//变更日后的首个期次
			int fromFirstTerm=0;//变更日后的首期即第一期时为1
			String sdate="";//上一期还款日
			ArrayList<LoanBackStatus> plansList=new ArrayList<LoanBackStatus>();//变更后的还款计划集合
			
			/** 根据借据编号获取借据和还款计划 */
			loanBalance.SetLoanBalance(putoutno,conn);
			
			GetLedgerDetailList ledgerDetailList=new GetLedgerDetailList();
			ArrayList<LoanBackStatus> plist=ledgerDetailList.getLoanBackList(putoutno, conn);
			// Holds the opening flow at index 0 plus one outflow per term of the full plan; the
			// change path replaces it with an array sized to the remaining terms.
			double[] cashflows=new double[plist.size()+1];
			
			//找出还款日不早于变更日的首个期次
			for(int i=0;i<plist.size();i++){
				LoanBackStatus backStatus=plist.get(i);
				// Pay dates are compared as strings, which orders them by date only when both use
				// the same fixed-width year-first format. The scan stops at the first qualifying
				// term, so plist is taken to be in term order. If no term qualifies, fromFirstTerm
				// and nextTerm both stay 0 and the change path runs.
				if(backStatus.getPayDate().compareTo(brDate)>=0 && backStatus.getSTerm()==1){
					fromFirstTerm=1;
					break;
				}else if(backStatus.getPayDate().compareTo(brDate)>=0 ){
					nextTerm=backStatus.getSTerm();
					break;
				}
			}
			
			// fromFirstTerm is 0 whenever the first term on or after brDate is later than term 1,
			// so only the remaining terms are rebuilt.
			if(fromFirstTerm==0){
				//变更日后的还款计划集合
				plansList=ledgerDetailList.getChangeLoanBackList(putoutno,brDate, conn);
				cashflows=new double[plansList.size()+1];
			} 
			
			//从变更日后的期次开始重算
			if(fromFirstTerm==0){ 
				//取上一期的剩余本金、递延服务费余额等作为重算起点
				for(int i=0;i<plist.size();i++){
					LoanBackStatus backStatus=plist.get(i);
					// Matches the term just before nextTerm, e.g. term 4 when nextTerm is 5; its
					// stored closing balances and pay date become the starting point, and with no
					// match they all stay at their initial values.
					if((backStatus.getSTerm()+1)==nextTerm){
						conFeeRemainInit=backStatus.getConFeeRemain();
						feeRemainDeferredValue=backStatus.getFeeRemainDeferredValue();
						remainCorp=backStatus.getRemainCorp();
						sdate=backStatus.getPayDate();
						feeRemainCorpH=backStatus.getFeeRemainCorp();
						break;
					}	
				}
				// The opening flow is the principal left after that term, and each later flow is
				// the negated sum of the five payment parts of a remaining term. For example, 5000
				// left and two payments of 2600 give {5000, -2600, -2600}, whose IRR is about
				// 0.0266 per term.
				cashflows[0]=remainCorp;
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					cashflows[i+1]=0.00D-(p.getPayOverdueCorp()+p.getPayInte()+p.getPayAmount1()+p.getPayInnerInte()+p.getPayOutInte());
				}
				// IRR.irr returns a rate per term step, or NaN when its Newton steps do not settle
				// within 20 rounds.
				double irr=IRR.irr(cashflows);
				irr=NumberTools.round(irr, 7);
				System.out.println("================irrRate="+irr);
				
				//求出每期现值和剩余本金并累加
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					int days=DateTools.getDays(sdate,p.getPayDate());
					// Each fee amount is discounted from sdate with irr*12/365 as a daily rate
					// compounded per day. With irr 0.01 the daily rate is about 0.000328767, so
					// 1000 due 30 days later counts about 990.19.
					tolPresentCorp=tolPresentCorp+(NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), days)),7));
					if(i==0){
						planCorpLast=remainCorp;
					}
					// tolRemainCorp sums each remaining term's closing principal and becomes the
					// denominator of corpShare below, so this loop must finish before the writing
					// loop.
					planCorpLast=planCorpLast-p.getPayOverdueCorp();
					tolRemainCorp+=planCorpLast;
				}
				System.out.println("==========================FeePresentValue="+tolPresentCorp);
				
				double remainCorpLast=0D;
				//服务费剩余本金
				double feeRemainCorpR=0D;
				//递延服务费余额
				double defRemainValue=0D;
				//当期客户方剩余应付财务公司财务顾问费
				double conFeeRemainV=0D;

				// One loanBackStatus object is reused for every term, so each field must be set
				// before that term's UpdateLoanBackStatusIrr call; any field not set here keeps
				// the previous term's value.
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					loanBackStatus.setCashFlow(cashflows[i+1]);
					
					String payDate2="";
					if(i == 0){
						payDate2 = sdate;
					}else{
						payDate2 = plansList.get(i-1).getPayDate();
					}
					int days = DateTools.getDays(payDate2,p.getPayDate());
					loanBackStatus.setPutOutDay(days);
					// tolDays counts from sdate and drives the fee present value, while
					// TolPutOutDay is stored from the loan's start date, so the two differ on this
					// path.
					int tolDays = DateTools.getDays(sdate,p.getPayDate());
					loanBackStatus.setTolPutOutDay(DateTools.getDays(loanBalance.getPutOutDate(),p.getPayDate()));
					
					//剩余本金
					if(i==0){
						remainCorpLast=remainCorp;
					}
					double feeRemainCorpLast=remainCorpLast-p.getPayOverdueCorp();
					loanBackStatus.setRemainCorp(NumberTools.round(feeRemainCorpLast,7));
					remainCorpLast=feeRemainCorpLast;
					
					//服务费现值
					loanBackStatus.setFeePresentValue(NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), tolDays)),7));
					
					//服务费利息
					double FeeInte=0D;
					// The first remaining term accrues on the whole new present value total; later
					// terms accrue on the fee principal left after the previous term. With a total
					// of 1000, 30 days and irr 0.01, interest is about 9.91, so a fee amount of
					// 505 splits into 9.91 interest and 495.09 principal, leaving 504.91.
					if(i==0){
						FeeInte=tolPresentCorp*(Math.pow((1+irr*12/365), days)-1);
					}else{
						//服务费剩余本金×[(1+日利率)^天数-1]
						FeeInte=feeRemainCorpR*(Math.pow((1+irr*12/365), days)-1);
					}
					
					//服务费本金
					double feeTolCorp=p.getPayAmount1()-FeeInte;
					
					//服务费剩余本金
					double feeRemainCorpV=0D;
					if(i==0){
						feeRemainCorpV=tolPresentCorp-feeTolCorp;
					}else{
						feeRemainCorpV=feeRemainCorpR-feeTolCorp;
					}
					feeRemainCorpR=feeRemainCorpV;
					loanBackStatus.setFeeCorp(NumberTools.round(feeTolCorp,7));
					//当期服务费利息调整
					loanBackStatus.setFeeInteAdjust(NumberTools.round(FeeInte,7));
					loanBackStatus.setFeeRemainCorp(NumberTools.round(feeRemainCorpV,7));
					
					//当期分摊服务费递延本金=当期剩余本金/剩余本金合计×上一期递延服务费余额
					double corpShare=tolRemainCorp==0 ? 1D/plansList.size() : remainCorpLast/tolRemainCorp;
					double curDeferredValue=corpShare*feeRemainDeferredValue;
					// Spreads the deferred balance carried from the term before nextTerm in
					// proportion to end-of-term principal. The shares add up to 1, and a zero
					// tolRemainCorp spreads it evenly over the terms.
					loanBackStatus.setFeeDeferredValue(NumberTools.round(curDeferredValue, 7));
					loanBackStatus.setFeeInte(NumberTools.round(FeeInte, 7));
					//期末余额 
					double createCusRemainDeferredValue=0;
					if(i==0){
						// The carried deferred balance is drawn down by each term's share and
						// reaches about 0 at the last term.
						createCusRemainDeferredValue = feeRemainDeferredValue-curDeferredValue;
					}else{
						createCusRemainDeferredValue = defRemainValue-curDeferredValue;
					}
					defRemainValue=createCusRemainDeferredValue;
					loanBackStatus.setFeeRemainDeferredValue(NumberTools.round(createCusRemainDeferredValue, 7));
					//当期利息合计
					double createCusTotaRate =curDeferredValue+FeeInte;
					loanBackStatus.setTolFeeInte(NumberTools.round(createCusTotaRate, 7));
					//当期咨询费
					double conFee = corpShare*conFeeRemainInit;
					loanBackStatus.setConFee(NumberTools.round(conFee, 7));
					//期末咨询费
					double conFeeRemainLast=0D;
					if(i==0){
						conFeeRemainLast = conFeeRemainInit - conFee;
					}else{
						conFeeRemainLast = conFeeRemainV - conFee;
					}
					loanBackStatus.setConFeeRemain(NumberTools.round(conFeeRemainLast, 7));
					conFeeRemainV = conFeeRemainLast;
					//合计月度结费
					double createCusTotaRate2 = createCusTotaRate + conFee;
					loanBackStatus.setTolMonthValue(NumberTools.round(createCusTotaRate2, 7));
					
					loanBackStatus.setPutOutNo(p.getPutOutNo());
					loanBackStatus.setSTerm(p.getSTerm());
					loanBackStatus.setAheadNum(p.getAheadNum());
					//更新账务状态表
					loanBackStatus.UpdateLoanBackStatusIrr();
				}
				// Days from the loan's start to maturity; the yearly rate is stored as irr times
				// 12.
				int putDate=DateTools.getDays(loanBalance.getPutOutDate(), loanBalance.getMaturityDate());
				//更新借据表IRR相关参数
				loanBalance.setIrrRate(irr);
				loanBalance.setIrrYearRate(irr*12);
				loanBalance.setPutOutDay(putDate);
				loanBalance.setFeeTolValue(tolPresentCorp);
				// The previous term's fee principal left, less the newly computed present value
				// total.
				loanBalance.setFeeCorpValue(feeRemainCorpH-tolPresentCorp);
				
				loanBalance.UpdateLoanBalanceIrr();
				
				// Both batches run before the log insert and the commit. The change path returns
				// here, so the code below runs only when the first term on or after brDate is term
				// 1.
				loanBalance.executeBatch();
				loanBackStatus.executeBatch();
				
				PreparedStatement statement=conn.prepareStatement("insert into IRRRATE_CHANGE_LOG(putoutno,IRRRATE,INPUTDATE) values (?,?,?)");
				statement.setString(1, loanBalance.getPutOutNo());
				statement.setDouble(2, loanBalance.getIrrRate());
				statement.setString(3, brDate);
				statement.execute();
				statement.close();
				conn.commit();
				loanBalance.close();
				
				loanBackStatus.close();
				return "Success";
			}
			
			/** 从第一期开始整体重算 */
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			double feeAmt=0.00D;
			// For these two bank codes, the opening flow deducts 3 percent of the business sum,
			// e.g. 10000 gives cashflows[0] of 9700. feeAmt is then reset to the type 01 fee, so
			// the consulting spread uses the fee table amount.
			if("RL20160427000001".equals(loanBalance.getBankCodeNo()) ||
					"RL20161012000001".equals(loanBalance.getBankCodeNo())){
				//现金则平台服务费为交易本金的3%
				feeAmt=loanBalance.getBusinessSum()*3/100;
			}else{
				feeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");//一次性财务公司服务费
			}
			cashflows[0]=loanBalance.getBusinessSum()-feeAmt;
			if("RL20160427000001".equals(loanBalance.getBankCodeNo()) ||
					"RL20161012000001".equals(loanBalance.getBankCodeNo())){
				feeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			}
			
			for(int i=0;i<plist.size();i++){
				LoanBackStatus p=plist.get(i);
				cashflows[i+1]=0.00D-(p.getPayOverdueCorp()+p.getPayInte()+p.getPayAmount1()+p.getPayInnerInte()+p.getPayOutInte());
			}
			double irr=IRR.irr(cashflows);
			irr=NumberTools.round(irr, 7);
			System.out.println("================irrRate="+irr);
			
			//求出每期现值和剩余本金并累加
			for(int i=0;i<plist.size();i++){
				LoanBackStatus p=plist.get(i);
				// Discounting runs from the loan's start date, so tolPresentCorp is the present
				// value at putout of every term's fee amount.
				int days=DateTools.getDays(loanBalance.getPutOutDate(),p.getPayDate());
				tolPresentCorp=tolPresentCorp+(NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), days)),7));
				double planCorp=0.00D;
				if(i==0){
					planCorp=loanBalance.getBusinessSum()-p.getPayOverdueCorp();
				}else{
					planCorp=planCorpLast-p.getPayOverdueCorp();
				}
				planCorpLast=planCorp;
				tolRemainCorp+=planCorp;
			}
			System.out.println("==========================FeePresentValue="+tolPresentCorp);
			
			double remainCorpLast=0D;
			//服务费剩余本金
			double feeRemainCorpR=0D;
			//递延服务费余额
			double defRemainValue=0D;
			//当期客户方剩余应付财务公司财务顾问费
			double conFeeRemainV=0D;
			
			for(int i=0;i<plist.size();i++){
				LoanBackStatus p=plist.get(i);
				loanBackStatus.setCashFlow(cashflows[i+1]);
				String payDate2="";
				if(i == 0){
					payDate2 = loanBalance.getPutOutDate();
				}else{
					payDate2 = plist.get(i-1).getPayDate();
				}
				int days = DateTools.getDays(payDate2,p.getPayDate());
				loanBackStatus.setPutOutDay(days);
				int tolDays = DateTools.getDays(loanBalance.getPutOutDate(),p.getPayDate());
				loanBackStatus.setTolPutOutDay(tolDays);
				
				//剩余本金
				double feeRemainCorpLast=0D;
				if(i==0){
					feeRemainCorpLast=loanBalance.getBusinessSum()-p.getPayOverdueCorp();
				}else{
					feeRemainCorpLast=remainCorpLast-p.getPayOverdueCorp();
				}
				loanBackStatus.setRemainCorp(NumberTools.round(feeRemainCorpLast,7));
				remainCorpLast=feeRemainCorpLast;
				
				//服务费现值
				loanBackStatus.setFeePresentValue(NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), tolDays)),7));
				
				//服务费利息
				double FeeInte=0D;
				if(i==0){
					FeeInte=tolPresentCorp*(Math.pow((1+irr*12/365), days)-1);
				}else{
					//服务费剩余本金×[(1+日利率)^天数-1]
					FeeInte=feeRemainCorpR*(Math.pow((1+irr*12/365), days)-1);
				}
				
				//服务费本金
				double feeTolCorp=p.getPayAmount1()-FeeInte;
				
				//服务费剩余本金
				double feeRemainCorpV=0D;
				if(i==0){
					feeRemainCorpV=tolPresentCorp-feeTolCorp;
				}else{
					feeRemainCorpV=feeRemainCorpR-feeTolCorp;
				}
				feeRemainCorpR=feeRemainCorpV;
				loanBackStatus.setFeeCorp(NumberTools.round(feeTolCorp,7));
				//当期服务费利息调整
				loanBackStatus.setFeeInteAdjust(NumberTools.round(FeeInte,7));
				loanBackStatus.setFeeRemainCorp(NumberTools.round(feeRemainCorpV,7));
				
				//当期分摊服务费递延本金=当期剩余本金/剩余本金合计×服务费现值合计
				double corpShare=tolRemainCorp==0 ? 1D/plist.size() : remainCorpLast/tolRemainCorp;
				// Unlike the change path, the whole new present value total is spread, not a
				// carried deferred balance.
				double curDeferredValue=corpShare*tolPresentCorp;
				loanBackStatus.setFeeDeferredValue(NumberTools.round(curDeferredValue, 7));
				loanBackStatus.setFeeInte(NumberTools.round(FeeInte, 7));
				//期末余额 
				double createCusRemainDeferredValue=0;
				if(i==0){
					createCusRemainDeferredValue = tolPresentCorp-curDeferredValue;
				}else{
					createCusRemainDeferredValue = defRemainValue-curDeferredValue;
				}
				defRemainValue=createCusRemainDeferredValue;
				loanBackStatus.setFeeRemainDeferredValue(NumberTools.round(createCusRemainDeferredValue, 7));
				//当期利息合计
				double createCusTotaRate =curDeferredValue+FeeInte;
				loanBackStatus.setTolFeeInte(NumberTools.round(createCusTotaRate, 7));
				//当期咨询费
				double conFee = corpShare*feeAmt;
				loanBackStatus.setConFee(NumberTools.round(conFee, 7));
				//期末咨询费
				double conFeeRemainLast=0D;
				if(i==0){
					conFeeRemainLast = feeAmt - conFee;
				}else{
					conFeeRemainLast = conFeeRemainV - conFee;
				}
				loanBackStatus.setConFeeRemain(NumberTools.round(conFeeRemainLast, 7));
				conFeeRemainV = conFeeRemainLast;
				//合计月度结费
				double createCusTotaRate2 = createCusTotaRate + conFee;
				loanBackStatus.setTolMonthValue(NumberTools.round(createCusTotaRate2, 7));
				
				loanBackStatus.setPutOutNo(p.getPutOutNo());
				loanBackStatus.setSTerm(p.getSTerm());
				loanBackStatus.setAheadNum(p.getAheadNum());
				//更新账务状态表
				loanBackStatus.UpdateLoanBackStatusIrr();
			}
			int putDate=DateTools.getDays(loanBalance.getPutOutDate(), loanBalance.getMaturityDate());
			//更新借据表IRR相关参数
			loanBalance.setIrrRate(irr);
			loanBalance.setIrrYearRate(irr*12);
			loanBalance.setPutOutDay(putDate);
			// The new present value total less the total stored before this recalculation.
			double feeTolValueOld=loanBalance.getFeeTolValue();
			loanBalance.setFeeTolValue(tolPresentCorp);
			loanBalance.setFeeCorpValue(tolPresentCorp-feeTolValueOld);
			
			loanBalance.UpdateLoanBalanceIrr();
			
			loanBalance.executeBatch();
			loanBackStatus.executeBatch();
			
			PreparedStatement statement=conn.prepareStatement("insert into IRRRATE_CHANGE_LOG(putoutno,IRRRATE,INPUTDATE) values (?,?,?)");
			statement.setString(1, loanBalance.getPutOutNo());
			statement.setDouble(2, loanBalance.getIrrRate());
			statement.setString(3, brDate);
			statement.execute();
			statement.close();
			conn.commit();
			loanBalance.close();
			acctFeeInfo.close();
			loanBackStatus.close();
			return "Success";
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

}
