/*
 * Builds the IRR-based fee schedule for a loan from its first term and writes it back. It loads
 * the loan, its fee list and its full repayment plan. It then forms cash flows of the business sum
 * less an up-front fee, followed by each term's negated payment, and solves a per-term IRR with
 * IRR.irr. A first pass totals the discounted fee amounts and the closing principals. A second
 * pass splits each fee amount into interest and principal, spreads the present value total and the
 * consulting fee by each term's share of principal, and writes one reused LoanBackStatus per term.
 * Loans of top business type "020" get fee fields, IRR and fee total set to 0; the loan row, a log
 * row and a commit follow.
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

public class CreateIrrLoanStatu {
	//创建IRR状态表的方法
		public String CreateIrrStatus(Connection conn,String putoutno) throws Exception {
			try{
				LoanBalance loanBalance=new LoanBalance();//借据
				LoanBackStatus loanBackStatus=new LoanBackStatus();//借据账务状态
				loanBalance.OpenUpdateLoanBalanceIrr(conn);//获取借据
				loanBackStatus.OpenUpdateLoanBackStatusIrr(conn);//获取借据账务状态
				double tolPresentCorp=0.00D;//现值
				double tolRemainCorp = 0D;//各期剩余本金合计
				double remainCorp=0.00D;//剩余本金
				/** 根据借据编号获取借据和还款计划 */
				loanBalance.SetLoanBalance(putoutno,conn);
				GetLedgerDetailList getLedgerDetailList=new GetLedgerDetailList();
				ArrayList<LoanBackStatus> plansList=getLedgerDetailList.getLoanBackList(putoutno, conn);
				double[] cashflows=new double[plansList.size()+1];
				
				/**如果是现金,则要考虑财务公司服务费*/
				AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
				loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				double feeAmt=0.00D;
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
						||"RL20161012000001".equals(loanBalance.getBankCodeNo())){
					//现金则平台服务费为交易本金的3%
					feeAmt=loanBalance.getBusinessSum()*3/100;
				}else{
					feeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");//一次性财务公司服务费
				}
				// Example: a business sum of 10000 with one of the two listed bank codes gives
				// 9700 as the opening flow; the feeAmt reset below changes only the consulting
				// spread.
				cashflows[0]=loanBalance.getBusinessSum()-feeAmt;
				/** 如果是现金类，咨询费仍按费用表取值 */
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
						||"RL20161012000001".equals(loanBalance.getBankCodeNo())){
					feeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
				}
				
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					// Each outflow is the negated sum of five payment parts; IRR.irr solves for
					// the per-term rate at which all flows net to 0.
					cashflows[i+1]=0.00D-(p.getPayOverdueCorp()+p.getPayInte()+p.getPayAmount1()+p.getPayInnerInte()+p.getPayOutInte());
				}
				double irr=IRR.irr(cashflows);
				irr=NumberTools.round(irr, 7);
				System.out.println("================irrRate="+irr);
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					int days=DateTools.getDays(loanBalance.getPutOutDate(),p.getPayDate());
					// Discounting uses irr*12/365 per day over the days since putout; with irr
					// 0.01, 1000 due 30 days out is worth about 990.19.
					tolPresentCorp=tolPresentCorp+(NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), days)),7));
					double planCorp=0.00D;
					if(i==0){
						planCorp=loanBalance.getBusinessSum()-p.getPayOverdueCorp();
					}else{
						planCorp=remainCorp-p.getPayOverdueCorp();
					}
					remainCorp=planCorp;
					// The running total of closing principals is the denominator of corpShare in
					// the second pass, so this loop must finish first.
					tolRemainCorp+=remainCorp;
				}
				System.out.println("==========================FeePresentValue="+tolPresentCorp);
				
				double remainCorpLast=0D;
				//服务费剩余本金
				double feeRemainCorpR=0.00D;
				//递延服务费余额
				double defRemainValue=0D;
				//期末咨询费
				double conFeeRemainV=0D;
				
				//循环生成贷款各期账务状态项
				for(int i=0;i<plansList.size();i++){
					LoanBackStatus p=plansList.get(i);
					//当期支付
					loanBackStatus.setCashFlow(cashflows[i+1]);
					
					String payDate="";//上一期还款日，首期为放款日
					if(i == 0){
						payDate = loanBalance.getPutOutDate();
					}else{
						payDate = plansList.get(i-1).getPayDate();
					}
					int days = DateTools.getDays(payDate,p.getPayDate());
					loanBackStatus.setPutOutDay(days);
					int tolDays = DateTools.getDays(loanBalance.getPutOutDate(),p.getPayDate());
					loanBackStatus.setTolPutOutDay(tolDays);//放款期
					
					//剩余本金
					double feeRemainCorpLast=0D;
					if(i==0){
						feeRemainCorpLast=loanBalance.getBusinessSum()-p.getPayOverdueCorp();
					}else{
						feeRemainCorpLast=remainCorpLast-p.getPayOverdueCorp();						
					}
					remainCorpLast=feeRemainCorpLast;
					//剩余本金
					loanBackStatus.setRemainCorp(NumberTools.round(feeRemainCorpLast,7));
					
					//服务费现值
					double feePV=NumberTools.round(p.getPayAmount1()/(Math.pow((1+irr*12/365), tolDays)),7);
					loanBackStatus.setFeePresentValue(feePV);
					
					//服务费利息
					double FeeInte=0D;
					if(i==0){
						// Worked example: a present value total of 1000 and 30 days at irr 0.01
						// give interest of about 9.91. A fee amount of 505 then splits into 9.91
						// interest and 495.09 principal, leaving 504.91 for the next term.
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
					//服务费本金
					loanBackStatus.setFeeCorp(NumberTools.round(feeTolCorp,7));
					//当期服务费利息调整
					loanBackStatus.setFeeInteAdjust(NumberTools.round(FeeInte,7));
					//服务费剩余本金
					loanBackStatus.setFeeRemainCorp(NumberTools.round(feeRemainCorpV,7));
					
					//当期分摊服务费递延本金=当期剩余本金/剩余本金合计×服务费现值合计
					double corpShare=tolRemainCorp==0 ? 1D/plansList.size() : remainCorpLast/tolRemainCorp;
					double curDeferredValue=corpShare*tolPresentCorp;
					// remainCorpLast already holds this term's closing principal. With closing
					// balances 200, 100 and 0 the total is 300 and the shares are 2/3, 1/3 and 0,
					// so the whole present value is spread. A zero total spreads it evenly
					// over the terms.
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
					
					//当期咨询费 按当期剩余本金占剩余本金合计的比例分摊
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
					
					//合计月度结费--当期利息 + 当期咨询费
					double createCusTotaRate2 = createCusTotaRate + conFee;
					loanBackStatus.setTolMonthValue(NumberTools.round(createCusTotaRate2, 7));
					
					//020 类业务各项服务费置零
					if("020".equals(loanBalance.getTopBusinessType())){
						loanBackStatus.setFeePresentValue(NumberTools.round(0.0, 7));
						loanBackStatus.setFeeCorp(NumberTools.round(0.0, 7));
						loanBackStatus.setFeeInteAdjust(NumberTools.round(0.0, 7));
						loanBackStatus.setFeeRemainCorp(NumberTools.round(0.0, 7));
						loanBackStatus.setFeeDeferredValue(NumberTools.round(0.0, 7));
						loanBackStatus.setFeeInte(NumberTools.round(0.0, 7));
						//期末余额 
						loanBackStatus.setFeeRemainDeferredValue(NumberTools.round(0.0, 7));
						//当期利息合计
						loanBackStatus.setTolFeeInte(NumberTools.round(0.0, 7));
						loanBackStatus.setConFee(NumberTools.round(0.0, 7));
						//期末咨询费
						loanBackStatus.setConFeeRemain(NumberTools.round(0.0, 7));
						//合计月度结费
						loanBackStatus.setTolMonthValue(NumberTools.round(0.0, 7));
					}
					
					loanBackStatus.setPutOutNo(p.getPutOutNo());
					loanBackStatus.setSTerm(p.getSTerm());
					loanBackStatus.setAheadNum(p.getAheadNum());
					
					//更新账务状态表
					loanBackStatus.UpdateLoanBackStatusIrr();
				}
				int putDate=DateTools.getDays(loanBalance.getPutOutDate(), loanBalance.getMaturityDate());
				//更新IRR
				loanBalance.setIrrRate(irr);
				loanBalance.setIrrYearRate(irr*12);
				loanBalance.setPutOutDay(putDate);
				
				loanBalance.setFeeTolValue(tolPresentCorp);
				//020 类业务不计IRR和服务费
				if("020".equals(loanBalance.getTopBusinessType())){
					loanBalance.setIrrRate(0.0);
					loanBalance.setIrrYearRate(0.0);
					loanBalance.setFeeTolValue(0.0);
				}
				
				loanBalance.UpdateLoanBalanceIrr();
				
				loanBalance.executeBatch();
				loanBackStatus.executeBatch();
				
				//更新过后插入到记录日志表中
				PreparedStatement statement=conn.prepareStatement("insert into IRRRATE_CHANGE_LOG(putoutno,IRRRATE,INPUTDATE) values (?,?,?)");
				statement.setString(1, loanBalance.getPutOutNo());
				// Unlike the change class, this binds the rate as a string and logs the loan's
				// putout date as the input date.
				statement.setString(2, String.valueOf(loanBalance.getIrrRate()));
				statement.setString(3, loanBalance.getPutOutDate());
				statement.execute();
				statement.close();
				conn.commit();
				loanBalance.close();
				acctFeeInfo.close();
				loanBackStatus.close();
				return "Success";
			}catch(Exception e){
				e.printStackTrace();
				return "false";
				
			}
		}	
}
