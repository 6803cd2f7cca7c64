/*
 * Works out a trial early repayment for a loan and reports the principal, interest, collected fee
 * and penalty it would involve. dealUtil reads and checks the request, loads the loan's status and
 * maturity date, and gets the collected fee from GetFarePayInte. checkIsAllRepay then decides
 * whether the amount pays off the loan; if it does not, dealUtil recomputes the values from the
 * amount. The public double fields carry results between the two methods, so checkIsAllRepay must
 * run before the partial recalculation overwrites them. Results go into
 * esbTransaction.constantsList, and execute builds the response from that list.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.lending.bizlets.GetDefaultBalance;
import com.velvora.app.lending.bizlets.GetFarePayInte;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

/**
 * 违约提前还款的试算（违约息,罚息,贷款还款计划费用发生的试算）
 *
 */
public class AheadRePayingBreach  implements IExecuteUnit {

	
	//提前偿还本金
	public double AheadCorp = 0.0;
	//违约息
	public double CalcPayInte = 0.0;
	//代收费用 
	public double FarePayInte = 0.0;
	//罚息
	public double PoundAgeAmt = 0.0;
	//罚息利率
	public double PoundAgeRate = 0.0;
	
	/**
	 * dealUtil must run first, because the response is built from the constantsList entries it
	 * puts.
	 */
	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbTransaction, Transaction transaction)
			throws Exception {
		CompositeData response = new CompositeData();
		dealUtil(request, esbTransaction, transaction);
		response = esbTransaction.getResponseCompositeData(null, transaction.conn);
		
		return response;
	}
	
	/**
	 * The success path and both catch blocks in dealUtil call this to set the status, code and
	 * message of the reply.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String sReturnMsg,String sReturnStatus,String sReturnCode){
		esbTransaction.constantsList.put("RET_STATUS", sReturnStatus);
		esbTransaction.constantsList.put("RET_CODE",sReturnCode);
		esbTransaction.constantsList.put("RET_MSG",sReturnMsg);	
		return;
	}
	
	public void dealUtil(CompositeData request,
			ESBTransaction esbTransaction, Transaction transaction) throws Exception{
		
		String sChannelType = DataConvert.toString((String)ESBInstance.getValue(request, "CHANNEL_TYPE"));
		double sRepayAmt = (Double)ESBInstance.getValue(request, "REPAY_AMT");
		String sLoanAcctNo = DataConvert.toString((String)ESBInstance.getValue(request, "LOAN_ACCT_NO"));
		String sEffectDate = DataConvert.toString((String)ESBInstance.getValue(request, "EFFECT_DATE"));
		sEffectDate = DateTools.turnEsbDate(sEffectDate);
		//金额类型 0 按贷款金额还款 1 按贷款所需还款额还款
		String sAmtType =  DataConvert.toString((String)ESBInstance.getValue(request, "AMT_TYPE"));
		
		try {
			// An InputDataException is caught below and mapped to status F with code 100001 and
			// its own message.
			if (sRepayAmt==0.0) throw new InputDataException("输入金额为空或0");
			if ("".equals(sChannelType) || "".equals(sLoanAcctNo) || "".equals(sEffectDate) || "".equals(sAmtType))
				throw new InputDataException("必输项为空");
			
			String sLoanStatus = DataConvert.toString(transaction.getString(
					 		 "select Loanstatus from loan_balance where putoutno = '"
					 		 +sLoanAcctNo.replace("'", "''")+"'"));
			
			String sMaturityDate = DataConvert.toString(transaction.getString(
			 		 "select maturitydate from loan_balance where putoutno = '"
			 		 +sLoanAcctNo.replace("'", "''")+"'"));
			
			// An empty status means no row matched the account. "1" is rejected as overdue and "0"
			// goes on to the calculation. Any other non-empty status is reported as settled or
			// written off.
			if (!"".equals(sLoanStatus)){
				if("1".equals(sLoanStatus)){
					throw new InputDataException("该贷款帐号存在逾期记录");
				}else if("0".equals(sLoanStatus)){
					if ("0".equals(sAmtType) || "1".equals(sAmtType)){
						//生效日期必须早于贷款到期日
						if (DateTools.getDays(sEffectDate,sMaturityDate) > 0){
							LoanBalance loanBalance = new LoanBalance();
							loanBalance.SetLoanBalance(sLoanAcctNo, transaction.conn);
							loanBalance.initLoanRateAlter(transaction.conn);
							DateTools.getDays(loanBalance.getLastInteDate(), sEffectDate);
							
							//获取代收费用
							Bizlet getFarePayInte = new GetFarePayInte();
							getFarePayInte.setAttribute("PutOutNo", sLoanAcctNo);
							getFarePayInte.setAttribute("ChangeDate", sEffectDate);
							// The bizlet's result is turned into a double through its string form
							// and kept in FarePayInte for both the payoff check and the partial
							// formula.
							FarePayInte = DataConvert.toDouble(getFarePayInte.run(transaction).toString());
							
							// When this returns true, the fields already hold the full-payoff
							// values set inside checkIsAllRepay, and they are reported unchanged.
							if (!checkIsAllRepay(transaction, sEffectDate, loanBalance, sRepayAmt, sAmtType)){
								//拿到所计算的罚息利率，继而得到罚息
								Bizlet getDefaultBalance = new GetDefaultBalance();
								// The penalty is asked for on a fixed principal of 10000, so the
								// returned string acts as a penalty per 10000. For example, 50
								// means 0.5% of the principal.
								getDefaultBalance.setAttribute("AheadCorp", "10000");
								getDefaultBalance.setAttribute("PutoutNo", sLoanAcctNo);
								getDefaultBalance.setAttribute("AheadDate", sEffectDate);
								String sRate = (String) getDefaultBalance.run(transaction);
								String businessType = DataConvert.toString(transaction.getString(
										 "select businesstype from loan_balance where putoutno = '" 
										+ sLoanAcctNo.replace("'", "''") + "'"));
								// For these two business types the penalty is waived. Setting
								// sRate to "0" makes the lines below compute a penalty and rate of
								// 0.
								if ("1150020".equals(businessType) || "1140130".equals(businessType)){
									PoundAgeAmt = 0.0;
									PoundAgeRate = 0.0;
									sRate = "0";
								}
								//计算违约息
								double dInteRate = CalInterest.getInterest(loanBalance, "0", 1000000, sEffectDate)/1000000.0;
								if ("0".equals(sAmtType)){
									// Amount type 0 treats the whole amount as principal.
									AheadCorp = NumberTools.round(sRepayAmt, 2);
								}else if ("1".equals(sAmtType)){
									// The principal is solved so that principal plus its penalty
									// and its interest uses exactly what is left after fees and collected
									// charges. For example, with no interest, 10050 left with sRate 50 gives 10050 /
									// 1.005 = 10000.
									AheadCorp = (sRepayAmt- loanBalance.getXYDFee() - loanBalance.getGuaranteeFee() - FarePayInte)/(1 + Double.parseDouble(sRate)/10000 + dInteRate);
								}
								// Interest scales with the principal. For example, 10000 × 0.0025
								// = 25.00.
								CalcPayInte = NumberTools.round(AheadCorp*dInteRate,2);
								// With sRate 50 and a principal of 10000, the penalty is 10000 ×
								// 50 / 10000 = 50.
								PoundAgeAmt = AheadCorp * Double.parseDouble(sRate) / 10000;
								// The rate reduces to sRate / 10000, for example 50 / 10000 =
								// 0.005.
								PoundAgeRate = PoundAgeAmt / AheadCorp;
							}
							
							// Amounts are rounded to 2 decimals and the penalty rate to 7 decimals
							// before being stored as strings.
							esbTransaction.constantsList.put("PENALTY_AMT", DataConvert.toString(NumberTools.round(PoundAgeAmt, 2))); 									//罚息金额
							esbTransaction.constantsList.put("PENALTY_RATE", DataConvert.toString(NumberTools.round(PoundAgeRate, 7))); 									//罚息利率
							esbTransaction.constantsList.put("LOAN_ACCT_NO", loanBalance.getPutOutNo());																//贷款账号
							esbTransaction.constantsList.put("DUE_REPAY_CORPUS", DataConvert.toString(NumberTools.round(AheadCorp, 2))); 				//提前还款本金
							esbTransaction.constantsList.put("DUE_REPAY_INTEREST", DataConvert.toString(NumberTools.round(CalcPayInte, 2))); 			//提前还款利息
							esbTransaction.constantsList.put("DUE_REPAY_ACCT_MANAGE_FEE", DataConvert.toString(NumberTools.round(FarePayInte, 2))); 		//提前还款代收费用
							esbTransactionPut(esbTransaction,"交易成功","S","000000");
						}else{
							throw new InputDataException("提前还款生效日期必须早于贷款到期日");
						}
					}else{
						throw new InputDataException("金额类型错误");
					}
				}else{
					throw new InputDataException("该贷款帐号已经结清或已经核销");
				}
			}else{
				throw new InputDataException("不存在该贷款帐号");
			}
			
		} catch (InputDataException e) {
			// Validation failures get code 100001, while any other exception is printed and
			// reported as 100002 with its message.
			esbTransactionPut(esbTransaction,e.getMessage(),"F","100001");
		} catch (Exception e) {
			e.printStackTrace();
			esbTransactionPut(esbTransaction,e.getMessage(),"F","100002");
		}
		
	}
	
	//判断是否为全部还款
	public boolean  checkIsAllRepay(Transaction transaction, String sAheadDate, LoanBalance loanBalance, double sRepayAmt, String AmtType)throws Exception{
		// Payoff figures are built from the loan's normal balance.
		double iBalance = 0.0;			//贷款额度
		double iInteAmt = 0.0;			//利息
		double iTotalAmt = 0.0;			//本息合计
		
        // 得到罚息
		Bizlet getDefaultBalance = new GetDefaultBalance();
		getDefaultBalance.setAttribute("AheadCorp", String.valueOf(loanBalance.getNormalBalance()));
		getDefaultBalance.setAttribute("PutoutNo", loanBalance.getPutOutNo());
		getDefaultBalance.setAttribute("AheadDate", SystemConfig.getBusinessDate(transaction.conn));
		// The penalty here is computed on the whole normal balance as of the system business date,
		// not the requested effective date.
		String sDefAmt = (String) getDefaultBalance.run(transaction);
	
		// 利息
		iInteAmt = NumberTools.round(CalInterest.getInterest(loanBalance,"0", loanBalance.getNormalBalance(), sAheadDate), 2);
		// 本息和
		iTotalAmt = NumberTools.round(loanBalance.getNormalBalance()
				+ iInteAmt + loanBalance.getXYDFee()
				+ loanBalance.getGuaranteeFee() + DataConvert.toDouble(sDefAmt), 2);
		// 全部还清的金额
		if ("0".equals(AmtType)){
			// Amount type 0 compares the amount with principal only. Other types compare it with
			// the total of principal, interest, both fees and the penalty. For example, 10000 + 25
			// + 0 + 0 + 50 = 10075.
			iBalance = loanBalance.getNormalBalance();
		}else{
			iBalance = iTotalAmt;
		}
		// These fields are set before the result is known. When the method returns false, dealUtil
		// overwrites them.
		AheadCorp = loanBalance.getNormalBalance();
		CalcPayInte = iInteAmt;
		PoundAgeAmt = DataConvert.toDouble(sDefAmt);
		PoundAgeRate = PoundAgeAmt / AheadCorp;
		// An amount equal to the payoff figure counts as full repayment.
		if (sRepayAmt >= iBalance)	return true;
		else return false;
	}
	
}
