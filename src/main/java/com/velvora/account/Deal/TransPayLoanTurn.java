/*
 * Posts repayments, as bill type 33, for every unsettled installment that is due on or before the
 * accounting date and still has principal and interest left to pay, limited to loan balances that
 * match a fixed product code and business type. For each row it finds the loan's earliest
 * unsettled due date, builds a field map and zeroes the amounts once the gap exceeds the product's
 * non-interest-day limit. It then lets CalcLoanPay fill a repayment bill and a status update, and
 * posts the ledger through LedgerDeal. Writes are queued as batches, flushed and committed every
 * 500 rows and at the end, and on any exception the connection is rolled back.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/** 
 * 还款账务处理（账单类型33）
 */
public class TransPayLoanTurn extends TransProvider {
	/***
	 * 参数说明
	 * transNo 交易号
	 * accDate 日结时日期
	 * conn 账务数据库连接
	 */
	public void TurnPayAmout(String transNo, String accDate,Connection conn) throws Exception {
		//变量申明
		String mStatus = "";
		String mTopBusinessType = "";
		String RepayMode = "";
		String mCurrencyStatus = "";
		int recordcount = 0,i = 0;	
		double teller_rate = 0.00;
		double money_tomis = 0.00;
		//账单编号中使用的日期
		String billDate=DateTools.getStringDate(accDate);
	 	LedgerDetail ledgerDetail = new LedgerDetail();				//账务明细信息
		LedgerGeneral ledgerGeneral = new LedgerGeneral();			//台帐总账
		BackBill back_bill = new BackBill();				//台帐账单信息
		LoanBackStatus mSLoanIRRStatusSet = new LoanBackStatus();		//还款状态表
		LoanBalance mLoanBalance = new LoanBalance();		//分户帐余额

		//打开连接数据库
		back_bill.OpenInsertBackBill(conn);
		mSLoanIRRStatusSet.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		//借据最早未结清的还款日
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		//还款日不晚于账务日期且未结清的分期
		PreparedStatement ps = conn.prepareStatement("select lb.putoutno,ls.sterm,ls.paydate,ls.orgpayamount,ls.orgactualpayamount,"
				+ "(ls.payamount1-ls.actualpayamount1)  as  PayAmout,(ls.feeinte-ls.actualpayfeeinte) as PayfeeInte,"
				+ "(ls.feecorp - ls.actualfeecorp) as FeeCorp   from  loan_balance lb,loanback_status ls  where ls.putoutno=lb.putoutno  "
				+ "and lb.bankcodeno='RL20151210000001'  and lb.topbusinesstype='010'  and lb.commonflag is null"
				+ "  and ls.paydate < =?  and   ls.payoffflag='0'  and ls.payamount1-ls.actualpayamount1>0 and ls.orgpayamount=0");
		// accDate is the only parameter and bounds the installment due date.
		ps.setString(1, accDate);
		ResultSet RS = ps.executeQuery();
		GetLedgerDetailList getLedgerDetail=new GetLedgerDetailList();
		try{
		while(RS.next())
		{
			// The row count drives the commit every 500 rows further down.
			recordcount++;
			//获取分户帐信息
			mLoanBalance.SetLoanBalance(RS.getString("putoutno"), conn);
			
			String paydate="";
			String putoutno=null;
			// Finds the earliest unsettled due date of this loan that is not later than accDate,
			// so every row of the loan is measured against the same starting date.
			PreparedStatement ps2 = conn.prepareStatement(sql);
			ps2.setString(1, RS.getString("putoutno"));
			ps2.setString(2, accDate);
			ResultSet RS2 = ps2.executeQuery();
			if(RS2.next()){
				paydate=DataConvert.toString(RS2.getString("PayDate"));
			}
			RS2.close();
			ps2.close();
			// If no earlier date was read, accDate is used as the starting date instead.
			if(paydate=="")
			{
			 paydate=accDate;
				
			}
			// The gap, as computed by DateTools.getDays, runs from the loan's earliest unsettled
			// due date to this installment's due date, and it is compared below with the product's
			// non-interest-day limit.
			int days=DateTools.getDays(paydate, RS.getString("paydate"));
     		putoutno=RS.getString("putoutno");	
     		System.out.println("==========="+putoutno);
			int sterm=RS.getInt("sterm");
			String paydate2=RS.getString("paydate");
			double mActualFeeCorp=RS.getDouble("FeeCorp");
			double mActualPayfeeInte=RS.getDouble("PayfeeInte");
			double mPayAmout=RS.getDouble("PayAmout");		//应还本息
			 HashMap<String, AttributeField> fieldMap = new HashMap<String, AttributeField>();
				//赋值
				fieldMap = SetInputPara(fieldMap,"LoanTerm",mLoanBalance.getLoanTerm());	//借据期限
				//赋值
				fieldMap = SetInputPara(fieldMap,"BusinessType",mLoanBalance.getBusinessType());	//业务品种
				//赋值
				fieldMap = SetInputPara(fieldMap,"OrgID",mLoanBalance.getOrgID());	//机构代码
				//赋值
				fieldMap = SetInputPara(fieldMap,"GracePeriod",mLoanBalance.getGracePeriod());	//宽限期
				fieldMap = SetInputPara(fieldMap,"TransNo", transNo);  	//交易码
				
				fieldMap = SetInputPara(fieldMap,"BillType", "33");  	//账单类型
				fieldMap = SetInputPara(fieldMap,"AccDate", accDate);  				//账务日期
				fieldMap = SetInputPara(fieldMap,"DeductType", "B");  				//是否扣款
				fieldMap = SetInputPara(fieldMap,"PutOutNo", putoutno);  	//借据编号
				fieldMap = SetInputPara(fieldMap,"STerm", sterm);  	//分期期次
				fieldMap = SetInputPara(fieldMap,"AheadNum", mLoanBalance.getAheadNum());  	//提前期次数
				fieldMap = SetInputPara(fieldMap,"PayDate", paydate2);  	//还款日期
				fieldMap = SetInputPara(fieldMap,"Currency", mLoanBalance.getCurrency());  	//币种
				fieldMap = SetInputPara(fieldMap,"BankCodeNo", mLoanBalance.getBankCodeNo());  	//产品编号
				fieldMap = SetInputPara(fieldMap,"CustomerType", mLoanBalance.getCustomerType());  	//客户类型
				fieldMap = SetInputPara(fieldMap,"SendDate", StringFunction.getTodayNow());  	//发送时间
				// The outstanding fee, fee interest and principal-plus-interest are rounded to two
				// decimals before they reach the calculators.
				fieldMap = SetInputPara(fieldMap,"ActualFeeCorp", NumberTools.round(mActualFeeCorp, 2));
				fieldMap = SetInputPara(fieldMap,"ActualPayfeeInte", NumberTools.round(mActualPayfeeInte, 2));
				fieldMap = SetInputPara(fieldMap,"OrgPayAmout", NumberTools.round(mPayAmout, 2));  	//应还本息
				fieldMap = SetInputPara(fieldMap,"TopBusinessType", mLoanBalance.getTopBusinessType());
				//构建账单编号
				String mBillNo = transNo+billDate+sterm+mLoanBalance.getPutOutNo();
				String mSerialNo = transNo+ mBillNo;
				
				fieldMap = SetInputPara(fieldMap,"BillNo", mBillNo);//账单号
				fieldMap = SetInputPara(fieldMap,"SerialNo", mSerialNo);//流水号
				//天数超过产品的不计息天数时，金额置零
				int nots=getLedgerDetail.getNotCalInte(mLoanBalance.getBankCodeNo(), conn);
				// Once the gap passes the product limit, the three amounts are written again under
				// the same keys as 0, so the bill and ledger for this installment carry no amount.
				if(days>nots)
				{
					 fieldMap = SetInputPara(fieldMap,"ActualFeeCorp",0);
					 fieldMap = SetInputPara(fieldMap,"ActualPayfeeInte", 0);
					 fieldMap = SetInputPara(fieldMap,"OrgPayAmout",0);  	//应还本息
				}
				
				
				
			//计算还款账单信息
			CalcLoanPay clp = new CalcLoanPay();
			// Both calculators read only the finished field map, so every override above must
			// happen before this call.
			clp.CalcBackBill(fieldMap, back_bill);
		//计算还款状态表	
			clp.CalcLoanIRRBackStatus(fieldMap, mSLoanIRRStatusSet);
			//借据余额表、还款账单表、还款状态、账务明细表、总帐表的处理
			LedgerDeal(ledgerDetail, ledgerGeneral, fieldMap, register("LoanBalance", mLoanBalance).register("BackBill", back_bill));	
	       //还款账单表
			back_bill.InsertBackBill();
		    //还款状态表
			mSLoanIRRStatusSet.UpdateSql();
			// Every 500th row flushes all four batches and commits, so a later failure rolls back
			// only the rows since the last commit.
			if(recordcount%500==0){
				back_bill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				mSLoanIRRStatusSet.executeBatch();
				conn.commit();
				System.out.println("已处理"+recordcount+"笔");
			}
		}
		// Flushes the rows left over after the last multiple of 500; for example, with 1,234 rows,
		// commits happen at 500 and 1,000 and the last 234 are committed here.
		back_bill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		mSLoanIRRStatusSet.executeBatch();
		conn.commit();
		back_bill.close();
		mSLoanIRRStatusSet.close();
		mLoanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		RS.close();
		ps.close();
		}catch (Exception e) {
			// Rolls back the work done since the last commit, then rethrows so the caller sees the
			// failure.
			conn.rollback();
			throw e;
		}
	}
}
