/*
 * Computes the capital-occupation fee owed up to a change date for one loan. run finds the last
 * repayment date before the change date, or failing that the last interest date, then reads the
 * loan's fee settings. calcFareAmount turns those settings into a full fee, and getFareMoney
 * prorates it by the days since that date. The result is returned as Double text, and "0.0" when
 * no earlier date or no matching fee row exists.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *获取 资金占压费
 *
 */
public class GetFarePayInte extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sPutOutNo = (String) this.getAttribute("PutOutNo");// 借据号
		if (sPutOutNo == null)
			sPutOutNo = "";
		String sChangeDate = (String) this.getAttribute("ChangeDate");// 变更日期
		if (sChangeDate == null)
			sChangeDate = "";
		String strReturn = "";
		Double dSum = 0.0;
		String strSql = "select max(rp.repaydate) from repay_plan rp where rp.putoutno = '"
					+ sPutOutNo.replace("'", "''") + "' and rp.repaydate < '" + sChangeDate.replace("'", "''") + "'";
		// 上期还款日
		String lastPayDate = Sqlca.getString(strSql);
		// 上期结息日
		String lastIntdate = "select max(ls.paydate) from loanback_status ls where ls.putoutno = '"
								+ sPutOutNo.replace("'", "''")+"' and ls.paydate < '"+sChangeDate.replace("'", "''")+"'";
		// lastIntdate holds SQL text until this branch replaces it with the query result, and it
		// is queried only when no repayment date precedes the change date.
		if (lastPayDate == null || "".equals(lastPayDate)) {
			lastIntdate = Sqlca.getString(lastIntdate);
			if(lastIntdate == null||"".equals(lastIntdate)){
				return dSum.toString();
			}
			else lastPayDate = lastIntdate;
		}
		strSql = " SELECT lr.amount,lb.putoutno,lb.lastintedate,lb.nextpaydate,lr.MoneyProportion,lb.BusinessSum,lr.FareMoneyType,lr.FeeMethod,lb.Sterm,lb.currency "
					+",(lb.NormalBalance+lb.DefaultBalance+lb.OverdueBalance+lb.CurrentBalance) as CorpBalance FROM loan_balance lb,business_contract bc,loanbalance_relative lr"
					+" WHERE  lb.contractserialno = bc.serialno AND lr.putoutno = lb.putoutno AND lb.businesstype in('1140100','1150060')"
					+" AND lr.feetype in('02','03','210','220') AND lr.amount > 0 and lb.putoutno = '"+sPutOutNo.replace("'", "''")+"'";
		ASResultSet rs = Sqlca.getASResultSet(strSql);
		// Only the first matching fee row is used, even if several fee types match.
		if (rs.next()) {
			double amount = rs.getDouble("amount");//资金占压费
			String FeeMethod = rs.getString("FeeMethod");//费用计算模式
			int Sterm = rs.getInt("Sterm");//借据期限
			String FareMoneyType = rs.getString("FareMoneyType");//收费模式
			double MoneyProportion = rs.getDouble("MoneyProportion");//占据款项比例
			double CorpBalance = rs.getDouble("CorpBalance");//账户余额
			double BusinessSum = rs.getDouble("BusinessSum");//起贷金额
			//计算资金占压费总额
			double result = calcFareAmount(FeeMethod,Sterm,FareMoneyType,MoneyProportion,amount,CorpBalance,BusinessSum);
			//按天获取资金占压费
			dSum = getFareMoney(DateTools.getDays(lastPayDate, sChangeDate), result);
		}
		rs.close();
		strReturn = dSum.toString();
		return strReturn;
	}

	
	//计算资金占压费总额
	public double calcFareAmount(String sFeeMethod,int Sterm,String sFareMoneyType,double sMoneyProportion,double fareAmount
					,double CorpBalance,double BusinessSum){
		double result = 0.0;
		// Method 03 always yields a fee, method 02 only when Sterm equals 2, and any other case
		// leaves 0. Under types 02 and the fallback, MoneyProportion is a percentage: 1.5 on a
		// balance of 200000 gives 3000.00. A null method throws NullPointerException.
		if(sFeeMethod.equals("03")){//按贷款一年期以上之后时间全部计费
			if(sFareMoneyType.equals("01")){//发放金额
				result = NumberTools.round(fareAmount, 2);
			}else if(sFareMoneyType.equals("02")){//账户余额
				result = NumberTools.round(sMoneyProportion*CorpBalance/100,2);
			}else{//起贷金额
				result = NumberTools.round(sMoneyProportion*BusinessSum/100,2);
			}
		}
		if(sFeeMethod.equals("02")&&Sterm==2){//按高于1年期且超过1年后的部分
			if(sFareMoneyType.equals("01")){//发放金额
				result = NumberTools.round(fareAmount, 2);
			}else if(sFareMoneyType.equals("02")){//账户余额
				result = NumberTools.round(sMoneyProportion*CorpBalance/100,2);
			}else{//起贷金额
				result = NumberTools.round(sMoneyProportion*BusinessSum/100,2);
			}
		}
		return result;
	}
	
	//根据总额和天数计算资金占压利息
	private double getFareMoney(int Days,double amount){
		double mDays = 0.0;
		double FaraMount = 0.0;
		//天数/30，最多按1计
		mDays = Days/30.0;
		if(mDays > 1 ){
			mDays = 1;
		}
		FaraMount = NumberTools.round(amount * mDays, 2);
		return FaraMount;
	}
}
