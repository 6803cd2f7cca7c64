/*
 * Records an interest and fine adjustment for one loan repayment period as a new BACK_BILL row of
 * type 30. run loads deduction accounts from LOAN_BALANCE and the period's due and paid amounts
 * from LOANBACK_STATUS. It then passes the interest figures and the fine figures separately
 * through CreditAdjustBalance, which calls AdjustBalance for negative adjustments. The six-value
 * lists these methods return are read by position, so their order is a contract among all three
 * methods. run returns "true" after the insert, and failures surface as exceptions.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;

/**
 * 按传入的利息、罚息调整金额调整当期还款状态，并生成扣款记录写入BACK_BILL
 */

public class CreditRateAndFineBackBill  extends Bizlet {

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null is returned as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Unlike escapeSql, turns null into the bare SQL keyword null so the column gets a real NULL.
	 */
	private static String quoteSql(String value) {
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}

	public Object run(Transaction Sqlca) throws Exception {

		//将传入参数值赋值给变量
		String putOutNo = (String)this.getAttribute("PutOutNo");
		String sTerm = (String)this.getAttribute("STerm");	
		String aheadNum = (String)this.getAttribute("AheadNum");	
		String businessDate = (String)this.getAttribute("BusinessDate");
		String rateCorp = (String)this.getAttribute("RateCorp");
		String fineCorp = (String)this.getAttribute("FineCorp");	
		String loanRateAndFineFlag = (String)this.getAttribute("LoanRateAndFineFlag");
	
		//将空值转化为空字符串
		if(putOutNo == null) putOutNo = "";
		if(sTerm == null) sTerm = "";
		if(aheadNum == null) aheadNum = "";
		if(businessDate == null) businessDate = "";
		if(rateCorp == null) rateCorp = "";
		if(fineCorp == null) fineCorp = "";
		if(loanRateAndFineFlag == null) loanRateAndFineFlag = "";
		
		String sSql = "";
		String sReturn = null;
		String sCurrency = "";
		String sPayDate = "";
		
		String sBillNo = "";
		String sBillType = "30";
		int iAheadNum = 0;
		int iTerm = 0;
		int iSTerm = 0;
		    			
      	double dbPayCurrentCorp = 0.0;
		double dbPayInte = 0.0;
		double dbActualCurrentCorp = 0.0;
		double dbActualInte = 0.0;
		
		double dbPayDefaultCorp = 0.0;
		double dbActualDefaultCorp = 0.0;
		double dbPayOverdueCorp = 0.0;
		double dbActualOverdueCorp = 0.0;
		
		double dbPayInnerInte = 0.0;
		double dbActualInnerInte = 0.0;
		double dbPayOutInte = 0.0;
		double dbActualOutInte = 0.0;
		
		double dbPayInnerInteFine = 0.0;
		double dbPayOutInteFine = 0.0;
		double dbActualInnerInteFine = 0.0;
		double dbActualOutInteFine = 0.0;
		
		//利息、罚息的调整结果
		ArrayList innerInteArrayList = new ArrayList(); 
		ArrayList outInteFineArrayList = new ArrayList();
		
		String sDeductAccNo = "";
		String sDeductAccNo1 = "";
		String sDeductAccNo2 = "";

		//从loan_balance 取DeductAccNo
		ASResultSet rsc = Sqlca.getASResultSet(" select * from LOAN_BALANCE where PutOutNo='"+escapeSql(putOutNo)+"' ");
		if(rsc.next()){
			sDeductAccNo = rsc.getString("DeductAccNo");
			sDeductAccNo1 = rsc.getString("DeductAccNo1");
			sDeductAccNo2 = rsc.getString("DeductAccNo2");
		}
		rsc.close();
		
		// PayDate is bounded by SystemConfig's business date, not by the BusinessDate attribute,
		// which only becomes AccDate. If no row matches, every amount stays 0 and currency and pay
		// date stay empty, yet a bill is still inserted.
		ASResultSet rs_ls = Sqlca.getASResultSet(" select * from LOANBACK_STATUS where PutOutNo='"+escapeSql(putOutNo)+"' and Paydate <= '"+SystemConfig.getBusinessDate()+"' " +
				" and STerm = '"+escapeSql(sTerm)+"' and AheadNum ='"+escapeSql(aheadNum)+"' ");
		if(rs_ls.next()){
			sCurrency = rs_ls.getString("Currency");
			sPayDate = rs_ls.getString("PayDate");
			iAheadNum = rs_ls.getInt("Aheadnum");
			
			dbPayCurrentCorp = rs_ls.getDouble("PayCurrentCorp");
			dbPayDefaultCorp = rs_ls.getDouble("PayDefaultCorp");
			dbPayOverdueCorp = rs_ls.getDouble("PayOverdueCorp");
			dbActualCurrentCorp = rs_ls.getDouble("ActualCurrentCorp");
			dbActualDefaultCorp = rs_ls.getDouble("ActualDefaultCorp");
			dbActualOverdueCorp = rs_ls.getDouble("ActualOverdueCorp");
			dbPayInte = rs_ls.getDouble("PayInte");
			dbActualInte = rs_ls.getDouble("ActualInte");
			dbPayInnerInte = rs_ls.getDouble("PayInnerInte");
			dbActualInnerInte = rs_ls.getDouble("ActualInnerInte");
			dbPayOutInte = rs_ls.getDouble("PayOutInte");
			dbActualOutInte = rs_ls.getDouble("ActualOutInte");
			dbPayInnerInteFine = rs_ls.getDouble("PayInnerInteFine");
			dbPayOutInteFine = rs_ls.getDouble("PayOutInteFine");
			dbActualInnerInteFine = rs_ls.getDouble("ActualInnerInteFine");
			dbActualOutInteFine = rs_ls.getDouble("ActualOutInteFine");
		}
		rs_ls.getStatement().close();

		//利息调整金额
		double dRate = 0.0;
		// Empty means no adjustment; any other text must parse, or parseDouble throws before
		// anything is written.
		if(!rateCorp.equals("")) dRate  = Double.parseDouble(rateCorp);
		
		//执行利息调整算法
		innerInteArrayList = CreditAdjustBalance(dbPayInte,dbActualInte,dbPayInnerInte,dbActualInnerInte,
				dbPayOutInte,dbActualOutInte,dRate,loanRateAndFineFlag);
		
		//利息、内部利息、外部利息的未还金额及调整后已还金额
		double dblInnerInteBalance = (Double)innerInteArrayList.get(0);
		double dblInnerInteAdjustBalance = (Double)innerInteArrayList.get(1);
		double dblOutInteBalance = (Double)innerInteArrayList.get(2);
		double dblOutInteAdjustBalance = (Double)innerInteArrayList.get(3);
		double dblPayOutInteBalance = (Double)innerInteArrayList.get(4);
		double dblActualOutInteAdjustBalance = (Double)innerInteArrayList.get(5);
		
		//罚息调整金额
		double dDefaultRate = 0.0;
		if(!fineCorp.equals("")) dDefaultRate  = Double.parseDouble(fineCorp);
		
		//执行罚息调整算法
		outInteFineArrayList = CreditAdjustBalance(dbPayInnerInteFine,dbActualInnerInteFine,0.0,
				0.0,dbPayOutInteFine,dbActualOutInteFine,dDefaultRate,loanRateAndFineFlag);
		
		//内部罚息、外部罚息的未还金额及调整后已还金额
		double dblInnerInteFineBalance = (Double)outInteFineArrayList.get(0);
		double dblInnerInteFineAdjustBalance = (Double)outInteFineArrayList.get(1);
		double dblOutInteFineBalance = (Double)outInteFineArrayList.get(4);
		double dblOutInteFineAdjustBalance = (Double)outInteFineArrayList.get(5);
	
		// An empty or non-numeric STerm throws here, before a bill number is drawn.
		iSTerm = Integer.parseInt(sTerm);
		sBillNo = DBFunction.getSerialNo("BACK_BILL","BillNo",Sqlca);
	
		//插入扣款表BACK_BILL
		sSql = " insert into back_bill (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate," +//6
				" PayCurrentCorp,ActualCurrentCorp,PayInte,ActualInte,PayDefaultCorp,ActualDefaultCorp," +//6
				" PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte," +//6
				" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +//4
				" DeductAccNo,DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm ) " +//7
				" values('"+escapeSql(putOutNo)+"','"+escapeSql(sBillNo)+"','"+escapeSql(sCurrency)+"','"+sBillType+"'," +
				"'"+escapeSql(sPayDate)+"','"+escapeSql(businessDate)+"',"+" "+dbPayCurrentCorp+","+dbActualCurrentCorp+"," +
				" "+dblInnerInteBalance+","+dblInnerInteAdjustBalance+","+dbPayDefaultCorp+","+
				dbActualDefaultCorp+","+" "+dbPayOverdueCorp+","+dbActualOverdueCorp+","+
				dblOutInteBalance+","+dblOutInteAdjustBalance+","+dblPayOutInteBalance+","+
				dblActualOutInteAdjustBalance+","+" "+dblInnerInteFineBalance+","+dblOutInteFineBalance+","+
				dblInnerInteFineAdjustBalance+","+dblOutInteFineAdjustBalance+"," +
				" '"+escapeSql(sDeductAccNo)+"',"+quoteSql(sDeductAccNo1)+","+quoteSql(sDeductAccNo2)+",'0',"+iAheadNum+","+iTerm+","+iSTerm+") ";
	
		Sqlca.executeSQL(sSql);
		sReturn = "true";
		return sReturn;		
	}

	/**
	 * Spreads a reduction over three items in the order passed. Each item's outstanding is
	 * consumed in full while the amount covers it, the first item it cannot cover takes the rest,
	 * and later items get 0; any excess beyond all three is dropped. Returns the outstanding and
	 * applied amount for each item in pairs. Example: RateCorp -150 with outstandings 60, 80 and
	 * 30 yields 60,60,80,80,30,10.
	 */
	public static ArrayList AdjustBalance(double PayInte,double ActualInte,double PayInnerInte,double ActualInnerInte,double PayOutInte,double ActualOutInte,double RateCorp){

		ArrayList ReturnArrayList = new ArrayList();
		
		double InteBalance = PayInte - ActualInte;
		double InnerInteBalance = PayInnerInte - ActualInnerInte;
		double OutInteBalance = PayOutInte - ActualOutInte; 
		
		double RateCorpAdjustBalance = 0.0;
		double ActualInteAdjustBalance = 0.0;
		double ActualInnerInteAdjustBalance = 0.0;
		double ActualOutInteAdjustBalance = 0.0;
		
		// Callers pass a negative adjustment; flipping it lets the comparisons work on a positive
		// amount.
		RateCorp = 0.0 - RateCorp;
		//调整金额依次抵扣利息、内部利息、外部利息的未还金额
		
		if (RateCorp >= InteBalance)
		{
			RateCorpAdjustBalance = InteBalance;
			RateCorp = RateCorp - InteBalance;
			
			if (RateCorp >= InnerInteBalance)
			{
				ActualInnerInteAdjustBalance = InnerInteBalance;
				RateCorp = RateCorp - InnerInteBalance;
				
				if (RateCorp >= OutInteBalance)
				{
					ActualOutInteAdjustBalance = OutInteBalance;
					RateCorp = RateCorp - OutInteBalance;
				}
				else
				{
					ActualOutInteAdjustBalance = RateCorp;
				}
			}
			else
			{
				ActualInnerInteAdjustBalance = RateCorp;
			}
		}
		else
		{
			RateCorpAdjustBalance = RateCorp;
		}			
	
		ReturnArrayList.add(Double.valueOf(InteBalance));
		ReturnArrayList.add(Double.valueOf(RateCorpAdjustBalance));
		ReturnArrayList.add(Double.valueOf(InnerInteBalance));
		ReturnArrayList.add(Double.valueOf(ActualInnerInteAdjustBalance));
		ReturnArrayList.add(Double.valueOf(OutInteBalance));
		ReturnArrayList.add(Double.valueOf(ActualOutInteAdjustBalance));
		
		return ReturnArrayList;
	}
	
	/**
	 * 按调整金额与调整标志计算各项未还金额及调整后的已还金额
	 * 
	 * 返回：利息未还、利息已还、内部利息未还、内部利息已还、外部利息未还、外部利息已还
	 */
	public ArrayList CreditAdjustBalance(double dbPayInte,double dbActualInte,double dbPayInnerInte,double dbActualInnerInte,double dbPayOutInte,
			double dbActualOutInte,double dblRate,String sRateFlag){
		//各项未还金额
		double RateCorp1 = 0.0;
		double RateCorp2 = 0.0;
		double RateCorp3 = 0.0;
	
		// With a zero adjustment, or a flag other than "0" or "1", these outstanding values and
		// the original paid figures are returned unchanged.
		RateCorp1 = dbPayInte - dbActualInte;
		RateCorp2 = dbPayInnerInte - dbActualInnerInte;
		RateCorp3 = dbPayOutInte - dbActualOutInte;
		
		//各项已还金额
		double dbComActualInteInteBalance = dbActualInte;
		double dbComActualInnerInteBalance = dbActualInnerInte; 
		double dbComActualOutInteBalance = dbActualOutInte;
				
		// A positive adjustment does not cascade: it replaces one paid figure with its negation,
		// interest for flag 0 or outer for flag 1. So 25 with flag 0 returns -25 as interest paid.
		if(dblRate > 0 && sRateFlag.equals("0")){
			dbComActualInteInteBalance = 0.0 - dblRate;
		}
		if(dblRate > 0 && sRateFlag.equals("1")){
			dbComActualOutInteBalance = 0.0 - dblRate;
		}
		// A negative adjustment cascades through interest, inner, then outer; the paid positions
		// then hold the applied amounts, not the original paid figures.
		if(dblRate < 0 && sRateFlag.equals("0")){
			ArrayList adjustArrayList = AdjustBalance(dbPayInte,dbActualInte,dbPayInnerInte,dbActualInnerInte,dbPayOutInte,dbActualOutInte,dblRate);
			RateCorp1 = (Double)adjustArrayList.get(0);
			dbComActualInteInteBalance = (Double)adjustArrayList.get(1);
			RateCorp2 = (Double)adjustArrayList.get(2);
			dbComActualInnerInteBalance = (Double)adjustArrayList.get(3);
			RateCorp3 = (Double)adjustArrayList.get(4);
			dbComActualOutInteBalance = (Double)adjustArrayList.get(5);
		}
		if(dblRate < 0 && sRateFlag.equals("1")){
			//先抵扣外部利息，最后抵扣利息
			ArrayList adjustArrayList = AdjustBalance(dbPayOutInte,dbActualOutInte,dbPayInnerInte,dbActualInnerInte,dbPayInte,dbActualInte,dblRate);
			RateCorp3 = (Double)adjustArrayList.get(0);
			dbComActualOutInteBalance = (Double)adjustArrayList.get(1);
			RateCorp2 = (Double)adjustArrayList.get(2);
			dbComActualInnerInteBalance = (Double)adjustArrayList.get(3);
			RateCorp1 = (Double)adjustArrayList.get(4);
			dbComActualInteInteBalance = (Double)adjustArrayList.get(5);
		}
		
		ArrayList ReturnArrayList = new ArrayList();
		ReturnArrayList.add(Double.valueOf(RateCorp1));
		ReturnArrayList.add(Double.valueOf(dbComActualInteInteBalance));
		ReturnArrayList.add(Double.valueOf(RateCorp2));
		ReturnArrayList.add(Double.valueOf(dbComActualInnerInteBalance));
		ReturnArrayList.add(Double.valueOf(RateCorp3));
		ReturnArrayList.add(Double.valueOf(dbComActualOutInteBalance));
		return ReturnArrayList;	
	}
}
