/*
 * Writes a new back_bill entry for one repayment term of a draw-down when the CorpAdjust flag is
 * given. run reads the deduction accounts from loan_balance and the amounts due and paid from
 * LoanBack_Status for the given term and early-repayment number. It then computes what remains of
 * each amount and inserts those remainders, with the adjusted balance, as a new bill. toNumber and
 * toSqlText turn inputs into SQL literals.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;

public class CreditAdjustBackBill extends Bizlet {

	/*
	 * 贷款减免、应收应计调整
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutOutNo = (String) this.getAttribute("PutOutNo");//出帐流水号
		String sSTerm = (String) this.getAttribute("STerm");//当前期次
		String sAheadNum = (String) this.getAttribute("AheadNum");//提前还款期次
		String sReturnBalance = (String) this.getAttribute("ReturnBalance");//调整后剩余金额
		String sLoanAdjustFlag = (String) this.getAttribute("LoanAdjustFlag");//调整标志
		if(sPutOutNo==null)sPutOutNo="";
		if(sSTerm==null)sSTerm="";
		if(sAheadNum==null)sAheadNum="";
		if(sReturnBalance==null)sReturnBalance="";
		if(sLoanAdjustFlag==null)sLoanAdjustFlag="";
		double payInte = 0 ,actualInte = 0,payOverdueCorp = 0;//需还欠息，已还欠息，需还逾期本金
		double actualOverdueCorp = 0 ,payInnerInte = 0,actualInnerInte = 0;//已还逾期本金，需还表内利息，已还表内利息
		double payOutInte = 0 ,actualOutInte = 0 ;//需还表外利息，已还表外利息
		double payInnerInteFine = 0 ,payOutInteFine = 0;//需还表内罚息，需还表外罚息
		double actualInnerInteFine = 0 ,actualOutInteFine = 0;//已还表内罚息，已还表外罚息
		String ReturnDate = "",sCurrency = "";//应还日期，币种
		String billNo = "";//还款序号
		String billType ="";//还款类型
		String DeductAccNo = "";//扣款账号
		String DeductAccNo1 = "";//扣款账号1
		String DeductAccNo2= "";//扣款账号2
		// A missing loan_balance row leaves all three accounts as empty strings.
		ASResultSet rs = Sqlca.getASResultSet(" select * from loan_balance where PutOutNo = '"+sPutOutNo.replace("'", "''")+"' ");
		if(rs.next()){
			DeductAccNo = rs.getString("DeductAccNo");
			DeductAccNo1 = rs.getString("DeductAccNo1");
			DeductAccNo2 = rs.getString("DeductAccNo2");
		}
		rs.close();
		//获取应还欠本、欠息、罚息
		ASResultSet as = Sqlca.getASResultSet(" select * from LoanBack_Status where PutOutNo='"+sPutOutNo.replace("'", "''")+"' and Paydate <= '"+SystemConfig.getBusinessDate()+"' " +
				" and STerm="+toNumber(sSTerm)+" and AheadNum = "+toNumber(sAheadNum)+" ");
		
		if(as.next()){
			// PutOutNo is re-read from the matched row and reused in the insert.
			sPutOutNo = as.getString("PutOutNo");
			sCurrency = as.getString("Currency");
			ReturnDate = as.getString("PayDate");
			payInte = as.getDouble("PayInte");
			actualInte = as.getDouble("ActualInte");
			payInnerInte = as.getDouble("PayInnerInte");
			actualInnerInte = as.getDouble("ActualInnerInte");
			payOutInte = as.getDouble("PayOutInte");
			actualOutInte = as.getDouble("ActualOutInte");
			payInnerInteFine = as.getDouble("PayInnerInteFine");
			payOutInteFine = as.getDouble("PayOutInteFine");
			actualInnerInteFine = as.getDouble("ActualInnerInteFine");
			actualOutInteFine = as.getDouble("ActualOutInteFine");
			payOverdueCorp = as.getDouble("PayOverdueCorp");
			actualOverdueCorp = as.getDouble("ActualOverdueCorp");
		}
		as.getStatement().close();
		
		// Remainders stay 0 unless the flag is CorpAdjust. That branch sets bill type 40 and each
		// remainder as due minus paid, e.g. PayInte 120 with ActualInte 45 gives 75. Any other
		// flag inserts a bill with an empty type and zero amounts. An empty ReturnBalance makes
		// parseDouble throw in that branch.
		double OverdueCorpSum = 0.00;//剩余逾期本金
		double ReturnBalanceSum = 0.00;//调整后剩余金额
		double InteSum = 0.00;//剩余欠息
		double InnerInteSum = 0.00;//剩余表内利息
		double OutInteSum = 0.00;//剩余表外利息
		double InnerInteFineSum = 0.00;//剩余表内罚息
		double OutInteFineSum = 0.00;//剩余表外罚息
				
		// 根据调整标志算出相应的剩余应还欠本和欠息

			if(sLoanAdjustFlag.equals("CorpAdjust")){//欠本减免
				billType = "40";
				OverdueCorpSum = payOverdueCorp - actualOverdueCorp;
				ReturnBalanceSum = Double.parseDouble(sReturnBalance);
				InteSum = payInte - actualInte;
				InnerInteSum = payInnerInte - actualInnerInte;
				OutInteSum = payOutInte - actualOutInte;
				InnerInteFineSum = payInnerInteFine - actualInnerInteFine;
				OutInteFineSum = payOutInteFine - actualOutInteFine;
			}
		
		// 保存新产生的应还记录
		billNo = DBFunction.getSerialNo("BACK_BILL", "BillNo", "", null);
		// The adjusted balance goes into ActualOverdueCorp, every other Actual column is 0,
		// BillStatus is '0' and Term is empty. DeductAccNo1 and DeductAccNo2 become SQL null when
		// absent.
		Sqlca.executeSQL(" insert into back_bill (PutOutNo,BillNo,Currency,BillType,PayDate,AccDate, " +
				"PayInte,ActualInte, PayOverdueCorp,ActualOverdueCorp,PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte," +
				" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,DeductAccNo, " +
				"DeductAccNo1,DeductAccNo2,BillStatus,AheadNum,Term,STerm )  values('"+String.valueOf(sPutOutNo).replace("'", "''")+"','"+billNo+"','"
				+ sCurrency+"','"+billType+"','"+ReturnDate+"','', "+InteSum+",0, "+OverdueCorpSum+","+ReturnBalanceSum+","
				+ InnerInteSum+",0,"+OutInteSum+",0, "+InnerInteFineSum+","+OutInteFineSum+",0,0,'"+DeductAccNo+"', "
				+ toSqlText(DeductAccNo1)+","+toSqlText(DeductAccNo2)+",'0',"+toNumber(sAheadNum)+",'',"+toNumber(sSTerm)+") ");
		
		return "true";
		
		}

	/**
	 * Trims the text, parses it as a decimal and returns it without an exponent, e.g. ' 3 ' gives
	 * 3 and '1E2' gives 100. An empty string, the default for a missing value, throws
	 * NumberFormatException, so STerm and AheadNum are in effect required.
	 */
	private static String toNumber(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Null becomes the bare word null; anything else becomes a quoted literal with its single
	 * quotes doubled.
	 */
	private static String toSqlText(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

}
