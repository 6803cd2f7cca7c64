/*
 * Splits an early repayment for one loan into principal, interest, management fee and penalty, in
 * one of three ways chosen by AheadType. run loads the loan into LoanBalance and gets the fee from
 * GetFarePayInte. Each branch then fills the public fields using CalInterest and
 * GetDefaultBalance, and the parts are joined as S@principal@interest@fee@penalty. Any exception
 * on that path, including a null fee result, is returned as F@ with its message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户经理新增提前还款计算债权
 * @param PutOutNo 债权号
 * @param AheadType 还款类型
 * 			0 指定本金
 * 			1 指定金额
 * 			2 指定金额及扣减金额
 * @param AheadDate 提前还款日
 * @param AheadAmt 提前还款总额
 * @return S@本金@利息@管理费@罚息，失败时返回 F@错误信息
 */
public class AheadRepayBrachCount extends Bizlet
{
	/**
	 * run writes these result fields but never clears them, so a reused instance keeps earlier
	 * values in any field the current branch leaves alone.
	 */
	public String AheadCorp="";   				//提前还款本金金额
	public String AheadInter="";				//提前还款利息金额
	public String AheadMangeFee="";				//提前还款管理费金额
	public String AheadPoundAge="";	  			//提前还款罚息金额
	



	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));
		String sAheadType = DataConvert.toString((String)this.getAttribute("AheadType"));
		String sAheadDate = DataConvert.toString((String)this.getAttribute("AheadDate"));
		String sAheadAmt = DataConvert.toString((String)this.getAttribute("AheadAmt"));

		try {
			//加载贷款相关信息
			LoanBalance LB = new LoanBalance();
			LB.SetLoanBalance(sPutOutNo, Sqlca.conn);
			LB.initLoanRateAlter(Sqlca.conn);
			//加载变更相关信息
			Bizlet iGetFareAndPayInte = new GetFarePayInte();//获取罚息、管理费、占款费
			iGetFareAndPayInte.setAttribute("PutOutNo", sPutOutNo);
			iGetFareAndPayInte.setAttribute("ChangeDate", sAheadDate);
			AheadMangeFee = iGetFareAndPayInte.run(Sqlca).toString();//计算管理费
			//指定本金
			if("0".equals(sAheadType)){
				AheadCorp =	sAheadAmt;//指定本金为提前还款总额
				// Interest is computed on the loan's normal balance, not on the entered amount,
				// while the penalty below treats the entered amount as principal.
				AheadInter = DataConvert.toString(NumberTools.round(CalInterest.getInterest(LB,sAheadType, LB.getNormalBalance(), sAheadDate),2));//计算利息
				//计算罚息(应付罚息)
				Bizlet iGetDefaultBalance = new GetDefaultBalance();
				iGetDefaultBalance.setAttribute("AheadCorp",String.valueOf(sAheadAmt));
				iGetDefaultBalance.setAttribute("PutoutNo",LB.getPutOutNo());
				iGetDefaultBalance.setAttribute("AheadDate",sAheadDate);
				AheadPoundAge = (String)iGetDefaultBalance.run(Sqlca);
			}else if("1".equals(sAheadType)){
				//指定金额 (再计算利息)
				double dInteBalance = NumberTools.round(CalInterest.getInterest(LB,sAheadType, DataConvert.toDouble(sAheadAmt), sAheadDate),2);//提前还款总额对应须还利息
				AheadInter = DataConvert.toString(dInteBalance);//计算利息
				
				double dCorpBalance = DataConvert.toDouble(sAheadAmt) - dInteBalance;//提前还款的扣除利息部分金额作为扣除的本金
				AheadCorp = DataConvert.toString(dCorpBalance);//设定提前还款本金
				//计算罚息(应付罚息)
				Bizlet iGetDefaultBalance = new GetDefaultBalance();
				iGetDefaultBalance.setAttribute("AheadCorp",String.valueOf(dCorpBalance));
				iGetDefaultBalance.setAttribute("PutoutNo",LB.getPutOutNo());
				iGetDefaultBalance.setAttribute("AheadDate",sAheadDate);
				AheadPoundAge = (String)iGetDefaultBalance.run(Sqlca);
			}else if("2".equals(sAheadType)){
				
				//计算罚息(应付罚息),10000本金规划10000分单位，求出罚息额度系数
				Bizlet iGetDefaultBalance = new GetDefaultBalance();
				iGetDefaultBalance.setAttribute("AheadCorp","10000");
				iGetDefaultBalance.setAttribute("PutoutNo",sPutOutNo);
				iGetDefaultBalance.setAttribute("AheadDate",sAheadDate);
				String sDefaultBalance = (String)iGetDefaultBalance.run(Sqlca);
				//求出提前还款本金
				double dCorpBalance = (DataConvert.toDouble(sAheadAmt)-LB.getXYDFee()-LB.getGuaranteeFee()) / (1 + CalInterest.getInterest(LB,"0", 1000000, sAheadDate)/1000000 + DataConvert.toDouble(sDefaultBalance)/10000) ;
				dCorpBalance = NumberTools.round(dCorpBalance,2);
				double dInteBalance = NumberTools.round(dCorpBalance * CalInterest.getInterest(LB,"0", 1000000, sAheadDate)/1000000 ,2);//提前还款本金对应的利息
				//计算罚息额度
				double dDefBalance = DataConvert.toDouble(sAheadAmt) - DataConvert.toDouble(AheadMangeFee) - dCorpBalance - dInteBalance;
				
				AheadCorp = DataConvert.toString(dCorpBalance);//设定提前还款本金
				AheadInter = DataConvert.toString(dInteBalance);//设定提前还款利息
				AheadPoundAge = DataConvert.toString(dDefBalance);//设定提前还款罚息
			}
					
		} catch (Exception e) {
			return "F@"+e.getMessage();
		}
		return "S@"+AheadCorp+"@"+AheadInter+"@"+AheadMangeFee+"@"+AheadPoundAge;
	}

}
