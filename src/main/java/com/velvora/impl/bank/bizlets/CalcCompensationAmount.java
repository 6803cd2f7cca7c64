/*
 * Computes what is owed to settle one loan disbursement as of a given date, returning principal,
 * interest, penalty interest, liquidated interest, fee and total as one "@"-joined string.
 * CalcMoney first confirms a loan_balance row exists and loads it into a LoanBalance. It then
 * looks up the customer type and application codes, and picks a daily late-charge rate from
 * business_fee_define. Next it either accrues interest and fees up to the given date (loan not yet
 * matured) or sums the unpaid schedule amounts (matured). Finally it adds the two penalty figures
 * from CaluInteFineAmout and CaluOutFineAmout, all on the caller's connection.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CalcCompensationAmount extends TransProvider
{

	// true when no loan_balance row exists for the put-out number
	public boolean check(String PutOutNo,Connection conn) throws Exception {
		boolean flag = true;
		
		String sql = "select 1 from loan_balance  where PutOutNo=?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, PutOutNo);
		ResultSet rs = st.executeQuery();
		if (rs.next()) {
			flag = false ;		
		}
		rs.close();
		st.close();
		return flag;
	}
	public String CalcMoney(String PutOutNo, String PutDate, Connection conn) throws Exception {
		double balance = 0.00d; // 余额
		double Interest = 0.00d; // 利息
		double PenaltyInterest = 0.0d; // 罚息
		double LiquidatedInterest = 0.0d; // 违约金
		double Feemoney = 0.00d; // 手续费
		double Total = 0.00d; // 合计

		if (!check(PutOutNo,conn)) {
			LoanBalance loanbalance = new LoanBalance();
			loanbalance.SetLoanBalance(PutOutNo, conn);
			
			// Default daily late-charge rate, kept when no fee-define row matches or its
			// FootAccount is 0 (getDouble also reads SQL NULL as 0).
			double lateChargerate = 0.0005d; //逾期罚息利率
			String CustomerType = "";

			PreparedStatement stm = conn.prepareStatement("select CreditCustomerType from  Ind_Info where CustomerID=? ");
			stm.setString(1,loanbalance.getCustomerID());
			ResultSet rs = stm.executeQuery();
			if(rs.next()) {
				CustomerType = DataConvert.toString(rs.getString("CreditCustomerType"));
			}
			rs.close();
			stm.close();

			String ExclusiveTypeNo = ""; 
			String SchemeNo = ""; 
			PreparedStatement stm1 = conn.prepareStatement("select ba.ExclusiveTypeNo as ExclusiveTypeNo,ba.SchemeNo as SchemeNo from business_apply ba,business_contract bc,business_putout bp where bp.contractserialno = bc.serialno and bc.relativeserialno = ba.serialno and bp.serialno = ?");
			stm1.setString(1,PutOutNo);
			ResultSet rs1 = stm1.executeQuery();
			if(rs1.next()) {
				ExclusiveTypeNo =DataConvert.toString( rs1.getString("ExclusiveTypeNo")); 
				SchemeNo = DataConvert.toString(rs1.getString("SchemeNo")); 
			}
			rs1.close();
			stm1.close();

			String LOANSCHEMECODE ="";
			String sql2;
			// Only for this business type does the fee lookup also filter on the scheme code,
			// which adds a ninth bind parameter.
			boolean withScheme = loanbalance.getBusinessType() != null && "1010170".equals(loanbalance.getBusinessType());

			if(withScheme) {
				sql2 = " Select FootAccount from business_fee_define where LineID=? and CustomerType = ? and  OperateOrgID like ? and BusinessType like ? and TermMonth like ? and ? >= BeginDate and ? <=EndDate and ExclusiveTypeNo like ? and  LOANSCHEMECODE like ? ";
			}else {
				sql2 = " Select FootAccount from business_fee_define where LineID=? and CustomerType = ? and  OperateOrgID like ? and BusinessType like ? and TermMonth like ? and ? >= BeginDate and ? <=EndDate and ExclusiveTypeNo like ? ";
			}
			
			stm = conn.prepareStatement(sql2);
			stm.setString(1, String.valueOf(loanbalance.getLineID()));
			stm.setString(2, CustomerType);
			// The "%@value@%" pattern matches the value only as a whole "@"-bounded entry: org
			// 0101 matches "@0100@0101@" but not "@01010@".
			stm.setString(3, "%@" + loanbalance.getOrgID() + "@%");
			stm.setString(4, "%@" + loanbalance.getBusinessType() + "@%");
			stm.setString(5, "%@" + loanbalance.getLoanTerm() + "@%");
			// PutDate is bound twice so that the row's BeginDate to EndDate range must contain it.
			stm.setString(6, PutDate);
			stm.setString(7, PutDate);
			stm.setString(8, "%@" + ExclusiveTypeNo + "@%");
			if(withScheme) {
				stm.setString(9, "%@" + SchemeNo + "@%");
			}
			rs = stm.executeQuery();
			// Only the first matching row is used, and with no ORDER BY the database decides which
			// one that is.
			if (rs.next()) {
				lateChargerate = rs.getDouble("FootAccount");
				if(lateChargerate == 0.0d){
					lateChargerate = 0.0005d;
				}
			}
			rs.close();
			stm.close();
			balance = loanbalance.getNormalBalance() + loanbalance.getOverDueBalance();
			balance = NumberTools.round(balance,2);

			// Dates are compared as strings, so both must share one fixed-width sortable format
			// such as "2019/05/26"; a later maturity means the loan is still running.
			if(loanbalance.getMaturityDate().compareTo(PutDate) > 0) {
	 			//取得最后付息日
				String LastRepayDate = ""; 
				// The latest schedule date not after PutDate marks the start of the current
				// accrual period for interest and fees.
				String sql = "select max(paydate) as paydate from loanback_status where putoutno=? and paydate<= ?";
				PreparedStatement st = conn.prepareStatement(sql);
				st.setString(1, PutOutNo);
				st.setString(2, PutDate);
				ResultSet rs2 =st.executeQuery();
				if(rs2.next()){
					LastRepayDate = rs2.getString("paydate");
				}
				rs2.close();
				st.close();
				//计算利息
				Interest = CaluInteAmout(PutOutNo, PutDate, LastRepayDate, loanbalance, conn);
				Interest = NumberTools.round(Interest,2);
				Feemoney = CaluFeeAmout(PutOutNo, PutDate, LastRepayDate, loanbalance, conn);
				Feemoney = NumberTools.round(Feemoney,2);
			}else{
				// Once matured nothing further accrues: interest and fee are the unpaid amounts of
				// all schedule rows due by PutDate.
				String sql = "select sum(payinte-actualinte+payinnerinte-actualinnerinte+payoutinte-actualoutinte) as Inte,"
					+ "sum(payamount1-actualpayamount1) as  payamout"
					+ "  from loanback_status where putoutno=? and paydate<= ?";
				PreparedStatement st = conn.prepareStatement(sql);
				st.setString(1, PutOutNo);
				st.setString(2, PutDate);
				ResultSet rs2 = st.executeQuery();
				if(rs2.next()){
					Interest = rs2.getDouble("Inte");
					Feemoney = rs2.getDouble("payamout");
				}
				rs2.close();
				st.close();
			}
			PenaltyInterest = CaluInteFineAmout(PutOutNo, PutDate, lateChargerate, loanbalance, conn);
			PenaltyInterest = NumberTools.round(PenaltyInterest,2);
			LiquidatedInterest = CaluOutFineAmout(PutOutNo, PutDate, lateChargerate, loanbalance, conn);
			LiquidatedInterest = NumberTools.round(LiquidatedInterest,2);

			// The fee is reported but not added to Total, e.g. 60000 + 217.5 + 5.0 + 2.0 =
			// 60224.5.
			Total = balance + Interest + PenaltyInterest + LiquidatedInterest;
			Total = NumberTools.round(Total,2);
		}
		// Callers split on "@" in this order: balance, interest, penalty, liquidated, fee, total.
		return balance + "@" + Interest + "@" +PenaltyInterest+"@"+LiquidatedInterest+"@"+Feemoney+"@" + Total;
	}

	/**
	 * Reads outstanding principal straight from loan_balance; returns 0 when the row is absent.
	 */
	public double CaluCorpAmout(String PutOutNo,Connection conn) throws SQLException{//计算本金余额
		String sql = "select (normalbalance+overduebalance) as Corp from loan_balance where putoutno=?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, PutOutNo);
		ResultSet rs =st.executeQuery();
		double Corp = 0.0d;//本金余额
		if(rs.next()){
			Corp = rs.getDouble("Corp");
		}
		rs.close();
		st.close();
		return Corp;
	}
	/**
	 * Unpaid interest through LastRepayDate plus simple interest from then to PutDate on the
	 * principal not yet scheduled for repayment.
	 */
	public double CaluInteAmout(String PutOutNo, String PutDate,String LastRepayDate, LoanBalance loanbalance, Connection conn) throws SQLException{//计算到期利息
		double Inte = 0.0d;//利息累积
		double InteAmout = 0.0d;
		double RepayedAmount = 0.0d;
		String sql = "";

		sql = "select sum(payinte-actualinte+payinnerinte-actualinnerinte+payoutinte-actualoutinte) as Inte,"
				+ "sum(paycurrentcorp+paydefaultcorp+payoverduecorp) as corp"
				+ "  from loanback_status where putoutno=? and paydate<=?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, PutOutNo);
		st.setString(2, LastRepayDate);
		ResultSet rs =st.executeQuery();
		// The aggregate query yields one row, so the loop assigns once; a sum over no rows is NULL
		// and getDouble reads it as 0.
		while(rs.next()){
			Inte = rs.getDouble("Inte");
			RepayedAmount = rs.getDouble("corp");
		}
		rs.close();
		st.close();

		int Days = DateTools.getDays(LastRepayDate, PutDate);//天数
		// ExecuteRate is used as a percent: BusinessSum 100000, scheduled principal 40000, 30
		// days, rate 4.35, BaseDays 360 give 60000*30*4.35/360/100 = 217.5.
		Inte += (loanbalance.getBusinessSum() - RepayedAmount) * Days * loanbalance.getExecuteRate() / loanbalance.getBaseDays() / 100;
		
		return Inte;
	}
	/**
	 * Each schedule row due by PutDate adds its unpaid overdue principal times the days since its
	 * pay date times the daily rate.
	 */
	public double CaluInteFineAmout(String PutOutNo, String PutDate, double lateChargerate, LoanBalance loanbalance, Connection conn) throws SQLException{//计算到期罚息
	double Fine = 0.0d; //罚息
	int LateDays = 0;//逾期天数

	String sql = "select (payoverduecorp-actualoverduecorp) as Corp,paydate "
			+ " from loanback_status where putoutno=? and paydate<=? ";
	PreparedStatement st = conn.prepareStatement(sql);
	st.setString(1, PutOutNo);
	st.setString(2, PutDate);
	ResultSet rs =st.executeQuery();
	double InteAmout = 0.0d;
	String lastDate = "";
	while(rs.next()){
		double Corp = rs.getDouble("Corp"); //逾期本金
		String strdate = rs.getString("paydate");
		LateDays = DateTools.getDays(strdate, PutDate);
		// E.g. 1000 unpaid overdue principal, 10 days late, rate 0.0005: 1000*10*0.0005 = 5.0.
		Fine += Corp*LateDays*lateChargerate;
	}
	rs.close();
	st.close();
	
	return Fine;
}
	/**
	 * Same per-row accumulation as CaluInteFineAmout, but charged on each row's unpaid interest of
	 * all three kinds.
	 */
	public double CaluOutFineAmout(String PutOutNo, String PutDate, double lateChargerate, LoanBalance loanbalance, Connection conn) throws SQLException{//计算欠息罚息
		double Fine = 0.0d; //罚息
		int Days = 0;//天数

		String sql = "select (payinte-actualinte+payinnerinte-actualinnerinte+payoutinte-actualoutinte) as Inte,paydate "
				+ " from loanback_status where putoutno=? and paydate<=?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, PutOutNo);
		st.setString(2, PutDate);
		ResultSet rs =st.executeQuery();
		double InteAmout = 0.0d;
		String lastDate = "";
		while(rs.next()){
			double InteLate = rs.getDouble("Inte"); //欠息
			String strdate = rs.getString("paydate");
			Days = DateTools.getDays(strdate, PutDate);
			// E.g. 200 unpaid interest, 20 days late, rate 0.0005: 200*20*0.0005 = 2.0.
			Fine += InteLate*Days*lateChargerate;
		}
		rs.close();
		st.close();
		
		return Fine;
	}
	/**
	 * Fee unpaid through LastRepayDate plus PayAmount1 prorated over a 30-day month for the days
	 * up to PutDate.
	 */
	public double CaluFeeAmout(String PutOutNo, String PutDate, String LastRepayDate, LoanBalance loanbalance, Connection conn) throws SQLException{

		double FeeAmout = 0.0d; //未还费用
		double Days = 0.0d;

		String sql = "select sum(payamount1-actualpayamount1) as FeeAmout "
						+ " from loanback_status where putoutno=? and paydate<=?";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, PutOutNo);
		st.setString(2, LastRepayDate);
		ResultSet rs =st.executeQuery();
		while(rs.next()){
			FeeAmout = rs.getDouble("FeeAmout");
		}
		rs.close();
		st.close();
		
		// E.g. PayAmount1 90 and 10 days: 90/30*10 = 30.
		FeeAmout += (loanbalance.getPayAmount1()/30)*DateTools.getDays(LastRepayDate,PutDate);
		
		return FeeAmout;
	}

	/**
	 * Manual run that computes one disbursement as of a fixed date and prints the "@" string.
	 */
	public static void main(String[] argc) throws Exception
	{
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:orcl", "DB_USER", "DB_PASSWORD");
		
		CalcCompensationAmount CalcCompensation = new CalcCompensationAmount();
	String Total = CalcCompensation.CalcMoney("RL20180526000031", "2019/05/26", conn);

			System.out.println("完毕===============" + Total);

	}
}
