/*
 * Sends an SMS after an early repayment deduction succeeds, quoting the total charged and the
 * repayment date. run reads the change record for changeSerialNo and loads the loan. It prorates
 * any guarantee or XYD fee from the first loanbalance_relative row and computes interest with
 * CalInterest. It sums these with the recorded principal and fees and sends the amount through
 * ESBInstance. Errors are printed, not thrown, and run returns "1" either way.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 静默提前还款扣款成功，短信通知
 * @param changeSerialNo 提前还款流水号
 */
public class AheadSendPhoneMessage  extends Bizlet{

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sChangeSerialNo = (String)this.getAttribute("changeSerialNo");
		try {
			
			double  dAheadCorp = 0, dPoundage = 0;
			String sChangeDate = "",sApprovePhone = "" ,sObjectNo = "", sCorpType ="";
			// LOAN_CHANGE stores one column per row, and max(decode(...)) turns the AheadCorp,
			// Poundage and CorpType rows into one row per date, phone and loan.
			PreparedStatement pss = Sqlca.conn.prepareStatement("select lc.changeDate, lca.approvephone,lca.ObjectNo, max(decode(LC.colname, 'AheadCorp', LC.newValue, '')) as AheadCorp, max(decode(LC.colname, 'Poundage', LC.newValue, '')) as Poundage, max(decode(LC.colname, 'CorpType', LC.newValue, '')) as CorpType FROM LOAN_CHANGE lc,loan_changeapply lca where  lc.relativeserialno=lca.changeserialno and lc.relativeserialno = ?"+
			" group by  LC.ChangeDate,lca.approvephone,lca.ObjectNo");
			pss.setString(1, sChangeSerialNo);
			ResultSet rss = pss.executeQuery();
			// Only the first group is read; with no match, amounts stay 0 and texts stay empty.
			if(rss.next()){
				dAheadCorp = DataConvert.toDouble(rss.getString(4));//提前还款本金
				sChangeDate = DataConvert.toString(rss.getString(1));//提前还款日期
				sApprovePhone = DataConvert.toString(rss.getString(2));//提前还款申请人手机号
				dPoundage = DataConvert.toDouble(rss.getString(5));//提前还款费用合计
				sObjectNo = DataConvert.toString(rss.getString(3));
				sCorpType=DataConvert.toString(rss.getString(6));
			}
			rss.close();
			pss.close();
			String sMonth = "";
			String sDay = "";
			// Month and day come from fixed positions of a ten-character date with separators at
			// indexes 4 and 7; any other length leaves both empty.
			if(sChangeDate.length() == 10){
				sMonth = sChangeDate.substring(5,7);
				sDay = sChangeDate.substring(8);
			}
			//计算利息
			//加载贷款相关信息
			LoanBalance LB = new LoanBalance();
			LB.SetLoanBalance(sObjectNo, Sqlca.conn);
			LB.initLoanRateAlter(Sqlca.conn);
			//计算担保费
			String sSQL1 = " select FeeType,getItemName('LoanFeeType',FeeType) as FeeTypeName,FeeMethod,FareMoneyType,nvl(Amount,0) as Amount,nvl(MoneyProportion,0) as MoneyProportion "+
			" From loanbalance_relative Where PutOutNo = ? ";
			String sFeeType="",sFeeMethod="",sFareMoneyType="";
			double dAmount=0,dGuaranteeFee=0,dXYDFee=0;
			PreparedStatement pfs = Sqlca.conn.prepareStatement(sSQL1);
			pfs.setString(1, sObjectNo);
			ResultSet fs = pfs.executeQuery();
			// Only the first fee row is read, so at most one of the two fee branches below can
			// apply.
			if(fs.next()){
				sFeeType = DataConvert.toString(fs.getString("FeeType"));//费用类型
				sFeeMethod = DataConvert.toString(fs.getString("FeeMethod"));//收费方式
				sFareMoneyType = DataConvert.toString(fs.getString("FareMoneyType"));//费用总额类型
				dAmount = fs.getDouble("Amount");
				fs.getDouble("MoneyProportion");
			}
			fs.close();
			pfs.close();
			//股份担保费
			if(sFeeType.equals("03") && sFeeMethod.equals("03") && sFareMoneyType.equals("01") && dAmount>0){
				if(LB.getLastInteDate() == null || "".equals(LB.getLastInteDate()))
					throw new Exception("未初始化相应贷款对象");
				// Days since the last interest date are capped at 30 and divided by 30: 12 days on
				// an amount of 90 gives 90 × 0.4 = 36.00.
				int iCalDays = DateTools.getDays(LB.getLastInteDate(),sChangeDate);
				if(iCalDays>30) iCalDays = 30;//按30日收取
				double dTimePro = (double)iCalDays/30;//按天收取时的时间比例
				double dDaysGuaranteeFee = dTimePro;
				if(dDaysGuaranteeFee > 1) dDaysGuaranteeFee = 1;
				//费用金额*按天收取时的时间比例
				dGuaranteeFee = (dAmount*dDaysGuaranteeFee);
				
				dGuaranteeFee = NumberTools.round(dGuaranteeFee,2);
				
				// No fee is charged once the last interest date has reached maturity; this
				// compares the date strings as text.
				if(LB.getLastInteDate().compareTo(LB.getMaturityDate()) >= 0)  //最后一期利息日
					dGuaranteeFee = 0;
			}
			//星悦贷费
			if(sFeeType.equals("02") && sFeeMethod.equals("03") && sFareMoneyType.equals("01") && dAmount>0){
				if(LB.getLastInteDate() == null || "".equals(LB.getLastInteDate()))
					throw new Exception("未初始化相应贷款对象");
				int iCalDays = DateTools.getDays(LB.getLastInteDate(),sChangeDate);
				if(iCalDays>30) iCalDays = 30;//按30日收取
				double dTimePro = (double)iCalDays/30;//按天收取时的时间比例
				double dDaysXYD = dTimePro;//按天收取时的时间比例

				if(dDaysXYD > 1) dDaysXYD = 1;
				//费用金额*按天收取时的时间比例
				dXYDFee = NumberTools.round(dAmount*dDaysXYD,2);
				
				if(LB.getLastInteDate().compareTo(LB.getMaturityDate()) >= 0)  //最后一期利息日
					dXYDFee = 0;
			}
			
			double dInterBalance = NumberTools.round(CalInterest.getInterest(LB,sCorpType, dAheadCorp, sChangeDate),2);//提前还款对应的利息金额
			System.out.println("***************************"+dInterBalance);
			// The notice amount is sent rounded to two decimals in plain notation, so 10000000.0
			// appears as 10000000.00.
			double dMonenyAmt = dAheadCorp +dPoundage+dInterBalance+dGuaranteeFee+dXYDFee;
			System.out.println("guaranteeFee="+dGuaranteeFee+"、XYDFee="+dXYDFee);
			// BigDecimal.valueOf uses the double's shortest decimal text, so 1234.565 rounds
			// half-up to 1234.57.
			String noticeList = BigDecimal.valueOf(dMonenyAmt).setScale(2, RoundingMode.HALF_UP).toPlainString();
			//短信发送
			ESBInstance impl = new ESBInstance();
			HashMap map = new HashMap();
			map.put("notic", ""+noticeList);
			// Leading zeros from the date are kept, so month 03 and day 05 read 03月05日.
			map.put("date", sMonth+"月"+sDay+"日");
			impl.signalMessage("1", "amdin", sApprovePhone, "", "", "YH_LS10090702 ", map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "1";
	}
}
