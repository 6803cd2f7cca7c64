/*
 * Turns one overdue manual-repayment bill of a loan back to normal. It reads the unsettled bill,
 * marks it settled, marks the matching schedule period paid off, and moves the bill's
 * PayOverdueCorp into the loan's normal balance. When a balance remains before maturity, it also
 * recomputes the term count and monthly payment. insertLCL logs old against new balance fields
 * before the three entity updates are queued and then run as batches. calNextPayDate counts from
 * LastInteDate, so LastInteDate must already be set to the business date when it runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

/**
 * 逾期转正常
 * @param PutouNo 借据号
 * @param BillNo  手工还款日历号
 */
public class OverdueToNarmal extends Bizlet {
	/**
	 * Returns "lessZero" when the bill amount is not positive, "noResiter" when no unsettled bill
	 * matches, and "suc" after the batches run. Any exception rolls back the connection and is
	 * rethrown as a new Exception.
	 */
	public Object run(Transaction Sqlca) throws Exception {
	String sPutouNo = (String)(this.getAttribute("PutouNo"));
	String sBillNo=(String)(this.getAttribute("BillNo"));
	// Null attributes become empty strings so the quote replacement used in the SQL below never
	// runs on null.
	if(sPutouNo == null) sPutouNo = "";
	if(sBillNo == null) sBillNo = "";
	String sReturn = "";
	// The log insert is prepared once here and reused by insertLCL for each field row; the finally
	// block closes it on every exit, including the early returns.
	PreparedStatement ps = Sqlca.conn.prepareStatement("" +
		" insert into LOAN_CHANGE_LOG (CHANGESERIALNO,CHANGETYPE,COLNAME,OBJECTTYPE,OBJECTNO, "+
		"CHANGEDATE,STATUS,OLDVALUE,NEWVALUE) values(?,?,?,?,?, "+
		"?,?,?,?) ");
	try{
			// With auto-commit off, the rollback in the catch undoes the log inserts, the direct
			// CTerm update and the batched updates together.
			Sqlca.conn.setAutoCommit(false);
			LoanBalance loanBalance = new LoanBalance();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			BackBill backBill = new BackBill();
			
			// Loads the current balance; the old values captured further down come from this load,
			// so it must come before any setter.
			loanBalance.SetLoanBalance(sPutouNo,Sqlca.conn);
			double repayAmt=0;  //还款金额
			int Sterm=0;    //期次
			// Each entity's update statement is opened before its setters and Update calls, which
			// only queue work for executeBatch at the end.
			backBill.OpenUpdateBackBill(Sqlca.conn);
			loanBackStatus.OpenUpdateLoanBackStatus(Sqlca.conn); 
			loanBalance.OpenUpdateLoanBalance(Sqlca.conn);
			String sSysDate = SystemConfig.getBusinessDate(Sqlca.conn);
			// Only an unsettled bill (BillStatus '0') qualifies. Its PayOverdueCorp becomes the
			// new normal balance and its Sterm picks the schedule row.
			ASResultSet rs = Sqlca.getASResultSet("Select * FROM Back_Bill WHERE BillNo='"+sBillNo.replace("'", "''")+"' AND BillStatus='0'");
			if(rs.next()){
				repayAmt=rs.getDouble("PayOverdueCorp");
				Sterm = rs.getInt("Sterm");
				// A zero or negative amount stops processing before any row is written.
				if(repayAmt<= 0){
					sReturn="lessZero";
					return sReturn;
				}
			}else{
				sReturn="noResiter";
				return sReturn;
			}
			backBill.setAccDate(sSysDate);
			backBill.setBillStatus("1");
			backBill.setPutOutNo(sPutouNo);
			backBill.setBillNo(sBillNo);
			rs.close();
			double lRepayPrinciple=0;
			double ActualPayCorp=0;
			//查询当期还款计划
			String sActualSql = "SELECT PayOverdueCorp,ActualOverdueCorp FROM loanback_status WHERE putoutno = '"+sPutouNo.replace("'", "''")+"' and Paydate <= '"+SystemConfig.getBusinessDate()+"'"+" AND sterm='"+Sterm+"' AND AheadNum=0";
			rs = Sqlca.getASResultSet(sActualSql);
			if(rs.next()){
				lRepayPrinciple = rs.getDouble("ActualOverdueCorp");
				ActualPayCorp=rs.getDouble("PayOverdueCorp");
			}
			rs.close();
			loanBackStatus.setAccDate(sSysDate);
			loanBackStatus.setPayOffFlag("1");
			// Stores ActualOverdueCorp minus PayOverdueCorp; for example, 1200 actual and 1000
			// payable stores 200.
			loanBackStatus.setPayOverdueCorp(lRepayPrinciple-ActualPayCorp);
			loanBackStatus.setPutOutNo(sPutouNo);
			loanBackStatus.setFineBaseDate(sSysDate);
			loanBackStatus.setAheadNum(0);
			loanBackStatus.setSTerm(Sterm);
			loanBackStatus.setAheadNum(0);
			// Snapshot taken before any balance setter so the change log can pair each old value
			// with its new one.
			String oldLastInteDate=loanBalance.getLastInteDate();
			String oldNextPayDate=loanBalance.getNextPayDate();
			double oldNormalBal=loanBalance.getNormalBalance();
			double oldOverDueBal=loanBalance.getOverDueBalance();
			double oldMonthPay=loanBalance.getMonthPay();
            double oldCTerm=loanBalance.getCTerm();
            double oldSCTerm=loanBalance.getSCTerm();
            // Must precede calNextPayDate, which adds one repayment period to LastInteDate.
            loanBalance.setLastInteDate(sSysDate);
            loanBalance.setNextPayDate(calNextPayDate(loanBalance));
            loanBalance.setPeriodInteBase(0.00);
            // The whole bill amount becomes the normal balance and the overdue balance drops to
            // zero; for example, 5000 yields normal 5000 and overdue 0.
            loanBalance.setNormalBalance(repayAmt);
            loanBalance.setOverDueBalance(0.00);
            loanBalance.setFinishDate("");
            //期限和每月还款额
            if (loanBalance.getNormalBalance()>0 && loanBalance.getMaturityDate().compareTo(sSysDate)>0) {
                // The schedule engine is chosen by the loan's return type.
                IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
                loanBalance.setCTerm(engine.calCTerm(loanBalance));      // 生成存量期限

                // CTerm is written straight to loan_balance on the same connection, ahead of the
                // batched balance update, so it stays inside the same uncommitted work.
                PreparedStatement psCTerm = Sqlca.conn.prepareStatement("UPDATE loan_balance SET cterm = ? WHERE putoutno = ?");
                try{
                	psCTerm.setString(1, String.valueOf(loanBalance.getCTerm()));
                	psCTerm.setString(2, loanBalance.getPutOutNo());
                	psCTerm.executeUpdate();
                }finally{
                	psCTerm.close();
                }
                
                // SCTerm is set to 1 before the balance object is handed to calRepaymentAmount.
                loanBalance.setSCTerm(1);              // 生成存量已还期限(1)
                loanBalance.setMonthPay(engine.calRepaymentAmount(loanBalance));  // 生成月供
            }
            // Runs after every new value is set, so each log row holds the final value.
            insertLCL(oldLastInteDate,oldNextPayDate,oldNormalBal,oldOverDueBal,oldMonthPay,oldCTerm,oldSCTerm,sSysDate,loanBalance,ps,Sqlca.conn);
            //账务更改
            backBill.UpdateBackBill();
            loanBackStatus.UpdateLoanBackStatus();
            loanBalance.UpdateLoanBalance();
            // The Update calls above only queued changes; these run them for bill, period status
            // and balance, in that order.
            backBill.executeBatch();
            loanBackStatus.executeBatch();
            loanBalance.executeBatch();
            sReturn="suc";
            return sReturn;
		}catch(Exception e){
			e.printStackTrace();
			// Undoes everything written since auto-commit was turned off.
			Sqlca.conn.rollback();
			sReturn="fail";
			throw new Exception();
		}finally{
			if(ps != null){
				ps.close();
			}
		}
	}
	/**
	 * 变更记录
	 * @param oldLastInteDate   原计息日
	 * @param oldNextPayDate    原计划还款日
	 * @param oldNormalBal      原正常余额
	 * @param oldOverDueBal     原逾期金额   
	 * @param oldMonthPay       原每月还款额
	 * @param oldCTerm          原存量期限
	 * @param oldSCTerm         原存量已还期限
	 * @param sSysDate          当前系统日期
	 * @param loanBalance       借据余额信息
	 * @param ps                变更日志插入语句
	 * @param conn      		数据库连接
	 * @throws Exception
	 */ 
    private void insertLCL(String oldLastInteDate,String oldNextPayDate,double oldNormalBal,double oldOverDueBal,double oldMonthPay,
	    double oldCTerm,double oldSCTerm,String sSysDate,LoanBalance loanBalance,PreparedStatement ps,Connection conn) throws Exception{
		// Seven units are stored under keys "0" to "6"; the loop below reads exactly those keys,
		// so adding a field means adding a key and raising the bound.
		LoanChange loanChange = new LoanChange();
		ChangeUnit changeUnit0 = new ChangeUnit("LastInteDate","String",oldLastInteDate,loanBalance.getLastInteDate(),"Loan_Balance");
		ChangeUnit changeUnit1 = new ChangeUnit("NextPayDate","String",oldNextPayDate,loanBalance.getNextPayDate(),"Loan_Balance");
		ChangeUnit changeUnit2 = new ChangeUnit("NormalBalance","Double",DataConvert.toString(oldNormalBal),DataConvert.toString(loanBalance.getNormalBalance()),"Loan_Balance");
		ChangeUnit changeUnit3 = new ChangeUnit("OverDueBalance","Double",DataConvert.toString(oldOverDueBal),DataConvert.toString(loanBalance.getOverDueBalance()),"Loan_Balance");
		ChangeUnit changeUnit4 = new ChangeUnit("MonthPay","Double",DataConvert.toString(oldMonthPay),DataConvert.toString(loanBalance.getMonthPay()),"Loan_Balance");
		ChangeUnit changeUnit5 = new ChangeUnit("CTerm","Double",DataConvert.toString(oldCTerm),String.valueOf(loanBalance.getCTerm()),"Loan_Balance");
		ChangeUnit changeUnit6 = new ChangeUnit("SCTerm","Double",DataConvert.toString(oldSCTerm),String.valueOf(loanBalance.getSCTerm()),"Loan_Balance");
		loanChange.outputParameters.put("0", changeUnit0);
		loanChange.outputParameters.put("1", changeUnit1);
		loanChange.outputParameters.put("2", changeUnit2);
		loanChange.outputParameters.put("3", changeUnit3);
		loanChange.outputParameters.put("4", changeUnit4);
		loanChange.outputParameters.put("5", changeUnit5);
		loanChange.outputParameters.put("6", changeUnit6);
		String sSerialName="LOAN_CHANGE";
		String sCountName="CHANGESERIALNO";
		String sType="RL";
		// Generated once, so all seven rows share one change serial number.
		String changeSerialNo = DBFunction.getSerialNo(sSerialName, sCountName, "yyyyMMdd", "000000", new Date(), sType, conn);
		String colKey = "";
		// Each row carries change type "YQZZ", status "2", the column's table, the loan's putout
		// number and the business date.
		for(int i = 0; i <7; i++){
			colKey = i+"";
			ps.setString(1, changeSerialNo);
			ps.setString(2, "YQZZ");
			ps.setString(3, loanChange.outputParameters.get(colKey).getColName());
			ps.setString(4, loanChange.outputParameters.get(colKey).getColUpdateTable());
			ps.setString(5,loanBalance.getPutOutNo());
			ps.setString(6,sSysDate);
			ps.setString(7, "2");
			ps.setString(8, loanChange.outputParameters.get(colKey).getColOldValue());
			ps.setString(9, loanChange.outputParameters.get(colKey).getColNewValue());
			ps.execute();
		}
	}
    /**
     * 计算下一个（还款）计划日：
     */
    private String calNextPayDate(LoanBalance loanBalance) throws Exception {
        // The period setting for the loan's ReturnPeriod supplies the term unit and term length.
        RepaymentPeriod reprPeriod = RepayTypeConfig.getRepaymentPeriod(loanBalance.getReturnPeriod()); 
        //获得日期间隔相对的正常计划还款日
        String next_D = DateTools.getRelativeDate(loanBalance.getLastInteDate(), reprPeriod.getTermUnit(), reprPeriod.getTerm());

        //计算下一个计划日
        if (reprPeriod.getTermUnit().equals("M")) {
        	// Characters 8 to 10 hold the day. Days 29 to 31 are clamped to 28; for example, a day
        	// of 31 becomes 28.
        	if (next_D.substring(8, 10).compareTo("28") > 0){
        		//大于28号   日置成28号
        		next_D = next_D.substring(0, 8) + "28";
        	}
            //获取当月最后一天日期与正常还款计划日处比较，如果大于正常还款计划日不需要转换
            String endDten_D = DateTools.getEndDateOfMonth(next_D.substring(0, 8) + "01");
            if (endDten_D.compareToIgnoreCase(next_D) < 0) {
                next_D = endDten_D;
            }
            //取正常还款计划日年月与借据到期日年月比较，相同取借据到期日
            if (next_D.substring(0, 7).equals(loanBalance.getMaturityDate().substring(0, 7))) {
                next_D = loanBalance.getMaturityDate();
            }
        }

        // 如果放款日期早于正常计划还款日且晚于上次计息日，取放款日期
        if (loanBalance.getDisDate() != null && !loanBalance.getDisDate().equals("") && loanBalance.getDisDate().compareTo(next_D) <0 &&
            loanBalance.getDisDate().compareTo(loanBalance.getLastInteDate()) > 0) {
            next_D = loanBalance.getDisDate();
        }
        //如果计划还款日大于借据到期日，取借据到期日
        if (next_D.compareTo(loanBalance.getMaturityDate()) > 0) {
            next_D = loanBalance.getMaturityDate();
        }
        return next_D;
    }
}
