/*
 * Estimates what a borrower owes to settle one disbursement early on a given application date,
 * summing unpaid loanback_status rows (payoffflag '0'). It adds outstanding principal, interest
 * due before the date plus interest accrued on the remaining principal since the last due date,
 * and fees up to an accrual date capped at maturity plus a prorated share of one period. It also
 * adds penalty and compound interest, their compensated counterparts and a consulting fee. The
 * queryString and queryDouble helpers run each single-value query with string parameters. The
 * result is one '@'-joined string starting with "S", or the method throws.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 根据出账号试算提前还款的本金、利息、费用、罚息、复利
 * */
public class SelectInteInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	    	String putOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo")); //出帐号
	    	String putOutDate = DataConvert.toString((String)this.getAttribute("PutOutDate"));//提前还款申请日期
			
	    	if(putOutNo==null) putOutNo="";
	    	if(putOutDate==null) putOutDate="";
			
			// Set only at the end of the try block; the finally block builds the result from it.
			boolean isCommit = false; //是否计算成功
			
			double normalInte=0;//总利息
			double normalFee=0;//总费用
			double consuleFee=0;//咨询费
			double payInte=0;//正常利息
			double overPayAmount1=0;//超出天数费用
			double amt=0;//总金额
			
			String NormalBalance="";//本金余额
			String NormalCorp="";//正常本金余额
			String PayOutInteFine="";//罚息
			String InnerInteFine="";//复利
			String dcPayOutFine="";//代偿罚息
			String dcPayInnerFine="";//代偿复利
			
			String returns="";
			try{

				System.out.println("###########开始记算本金、利息、费用、罚息、复利###########"+"代偿编号："+putOutNo);
				//本金余额
				NormalBalance = queryString(Sqlca, " select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' ", putOutNo);
				System.out.println("本金余额:"+NormalBalance);
				//提前还款申请日及以后的本金余额
				NormalCorp = queryString(Sqlca, " select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate>=? ", putOutNo, putOutDate);
				System.out.println("正常本金余额:"+NormalCorp);

				// Unpaid normal, inner and outer interest for rows due strictly before the
				// application date. With no such rows the sums are NULL and NVL turns the result
				// into 0.
				payInte = DataConvert.toDouble(queryString(Sqlca, " select nvl(sum(ls.payinte-ls.actualinte)+sum(ls.payinnerinte-ls.actualinnerinte)+sum(ls.payoutinte-ls.actualoutinte),0) as PayInte from loanback_status ls where ls.payoffflag='0' and ls.paydate<? and  ls.putoutno=? ", putOutDate, putOutNo));
				System.out.println("正常利息:"+payInte);
                //补正常利息
				LoanBalance lb=new LoanBalance();
				lb.SetLoanBalance(putOutNo,Sqlca.conn);
				// max() yields one NULL row when no unpaid row precedes the date, so the loan's
				// putout date is used instead and interest accrues from disbursement.
				String sDate = queryString(Sqlca, " select max(ls.paydate) from loanback_status ls where ls.payoffflag='0' and ls.paydate<? and  ls.putoutno=? ", putOutDate, putOutNo);
				System.out.println("最大还款日:"+sDate);
				if(sDate == null || "".equals(sDate)){
					sDate = lb.getPutOutDate();
				}
				// If no row has exactly that paydate, queryDouble gives 0 and no extra interest
				// accrues.
				double remainCorp = queryDouble(Sqlca, " select ls.remaincorp from loanback_status ls where  ls.paydate=? and  ls.putoutno=? ", sDate, putOutNo);
				System.out.println("计算多余本金:"+remainCorp);
				int days = DateTools.getDays(sDate,putOutDate);//计算最大还款日到提前还款申请日的天数
				// Dividing by 36000 (100 × 360) applies the rate as a percentage over 360 days;
				// e.g. a remaining principal of 10,000 at rate 7.2 over 15 days gives 10000 × 7.2
				// / 36000 × 15 = 30.00.
				double inteMore = NumberTools.round(remainCorp * lb.getExecuteRate()/36000.0 * days,2);
				System.out.println("多余利息:"+inteMore);
				normalInte = NumberTools.round(payInte + inteMore,2);
				System.out.println("总利息:"+normalInte);
				
				// Penalty and compound interest, and the compensated ('dc') sums below, include
				// rows due on the application date itself (paydate <= ?), unlike the interest sum
				// above, which uses <.
				PayOutInteFine = queryString(Sqlca, " select nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine from loanback_status ls where ls.payoffflag='0' and ls.paydate<=? and  ls.putoutno=? ", putOutDate, putOutNo);
				System.out.println("罚息:"+PayOutInteFine);
				InnerInteFine = queryString(Sqlca, " select nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine from loanback_status ls where ls.payoffflag='0' and ls.paydate<=? and  ls.putoutno=? ", putOutDate, putOutNo);
				System.out.println("复利:"+InnerInteFine);
				
				dcPayOutFine = queryString(Sqlca, " select nvl(sum(ls.dcpayoutfine-ls.dcactualoutfine),0) as dcPayOutInteFine from loanback_status ls where ls.payoffflag='0' and ls.paydate<=? and  ls.putoutno=? ", putOutDate, putOutNo);
				System.out.println("代偿罚息:"+dcPayOutFine);
				dcPayInnerFine = queryString(Sqlca, " select nvl(sum(ls.dcpayinnerfine-ls.dcactualinnerfine),0) as dcPayInnerInteFine from loanback_status ls where ls.payoffflag='0' and ls.paydate<=? and  ls.putoutno=? ", putOutDate, putOutNo);
				System.out.println("代偿复利:"+dcPayInnerFine);
				
				//计算正常费用：最小未结清还款日往后推80天作为计提日，不超过贷款到期日
				String minPayDate = queryString(Sqlca, " select min(ls.paydate) as PayAmount1 from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' ", putOutNo);
				System.out.println("最小逾期日期:"+minPayDate);
				String feeDate = DateTools.getRelativeDate(minPayDate, "D", 80);
				String maturityDate = queryString(Sqlca, " select lb.maturitydate from  loan_balance lb  where lb.putoutno=?  ", putOutNo);
				System.out.println("到期日期:"+maturityDate);
				// compareTo is a lexical string comparison, so the cap works only when both dates
				// share the same fixed-width format.
				if(feeDate.compareTo(maturityDate) > 0){
					feeDate = maturityDate;
				}
				// Full fees of unpaid rows due strictly before the accrual date.
				String NormalFee = queryString(Sqlca, " select nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount1 from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<? ", putOutNo, feeDate);
				System.out.println("正常费用:"+NormalFee);
				double TurnPayAmount1=0;
				String ForPayAmount1 = ""; 
				int putoutday = 0;
				// Selects the unpaid row with the latest due date on or before the accrual date.
				// Its fee is prorated for the days from that due date to the accrual date.
				PreparedStatement psFee = Sqlca.conn.prepareStatement(" select ls.payamount1 as PayAmount,ls.paydate as PayDate,ls.putoutday from loanback_status ls "
						+ "  where ls.payoffflag='0'"
						+ " and ls.paydate=(select max(l.paydate) from loanback_status l where l.putoutno=ls.putoutno and l.paydate<=?) "
						+ " and ls.putoutno=? ");
				psFee.setString(1, feeDate);
				psFee.setString(2, putOutNo);
				ResultSet asResss = psFee.executeQuery();
				if(asResss.next()){
					TurnPayAmount1 = DataConvert.toDouble(asResss.getString("PayAmount"));//上期计提咨询费
					ForPayAmount1 = DataConvert.toString(asResss.getString("PayDate"));//上期还款日
					putoutday = DataConvert.toInt(asResss.getString("putoutday"));//放款天数
					
					///超出天数费用
					
					String ForActualPayDate = feeDate;//计提日
					System.out.println("上次计息日:"+ForPayAmount1);
					System.out.println("整期费用:"+TurnPayAmount1);
					System.out.println("计提时间:"+ForActualPayDate);
					int OverDays = DateTools.getDays(ForPayAmount1,ForActualPayDate);
				
					System.out.println("超出天数:"+OverDays);
					
					// Only the bank code in this literal keeps the row's own putoutday as the
					// divisor, and every other code uses 30; e.g. a fee of 90 with 20 days over
					// gives 90 × 20 / 30 = 60.00.
					if(!"RL20170310000002".equals(lb.getBankCodeNo())){
						putoutday = 30;
					}
					overPayAmount1 = NumberTools.round(TurnPayAmount1 * OverDays/putoutday,2);
					System.out.println("超出天数费用:"+overPayAmount1);
				}
				// Closing the statement also closes asResss, and the variable is then reused for
				// the consulting-fee query.
				asResss.getStatement().close();
				normalFee=(NumberTools.round(overPayAmount1+DataConvert.toDouble(NormalFee),2));
				
				System.out.println("总费用:"+normalFee);
				
				//计算咨询费：
				 PreparedStatement psConsule = Sqlca.conn.prepareStatement("select nvl(ls.consulefee - ls.actualconsulefee, 0) as amt "
								+ "from loanback_status ls, loan_balance lb,cl_info_p cp "
								+ "where   ls.putoutno = ?  "
								+ "and ls.sterm = 999 and lb.putoutno = ls.putoutno  and lb.bankcodeno = cp.lineid  and cp.consultflag='2'");
				psConsule.setString(1, putOutNo);
				asResss = psConsule.executeQuery();
				if (asResss.next()) {
					consuleFee = asResss.getDouble("amt");
				}
				asResss.close();
				psConsule.close();
				
				// Rounded to 2 places after adding principal balance, total interest, total fee,
				// both penalty kinds, both compensated kinds and the consulting fee.
				amt=(NumberTools.round(consuleFee+DataConvert.toDouble(NormalBalance)+normalInte+normalFee+DataConvert.toDouble(PayOutInteFine)+DataConvert.toDouble(InnerInteFine)+DataConvert.toDouble(dcPayOutFine)+DataConvert.toDouble(dcPayInnerFine),2));//总金额
				System.out.println("金额:"+amt);

				isCommit = true;
			}
			catch(Exception e){
				e.printStackTrace();
				// The failure is rethrown with the cause's message, so callers receive an
				// exception rather than the "F@" value set in the finally block.
				throw new Exception("计算本金、利息、费用、罚息、复利失败："+e.getMessage());
			}
			finally{				
				if(isCommit){
					// Field order after "S": principal balance, total interest, total fee,
					// compound interest, penalty interest, total amount, principal due on or after
					// the date, compensated penalty, compensated compound, interest before the
					// date, consulting fee.
					returns="S@"+NormalBalance+"@"+normalInte+"@"+normalFee+"@"+InnerInteFine+"@"+PayOutInteFine+"@"+amt+"@"+NormalCorp+"@"+dcPayOutFine+"@"+dcPayInnerFine+"@"+payInte+"@"+consuleFee;
				}else{
					returns="F@";
				}			
			}
		
		return returns;
	}

	/**
	 * Binds the parameters in order as strings and returns the first column of the first row, or
	 * null when there is no row. The result set and statement close on every path.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Works like queryString but reads a double: no row gives 0, and getDouble also reads a SQL
	 * NULL as 0.
	 */
	private static double queryDouble(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getDouble(1) : 0;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
