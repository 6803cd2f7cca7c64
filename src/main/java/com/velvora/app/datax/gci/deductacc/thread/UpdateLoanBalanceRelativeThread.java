/*
 * Recomputes the overdue counters and balance figures stored in LOANBALANCE_RELATIVE for one slice
 * of loans, as a batch worker thread. run opens a transaction and calls batchUpateRelative. For
 * each loan, batchUpateRelative derives new counters from its LOANBACK_STATUS repayment terms and
 * writes them through one prepared UPDATE. run then commits the whole slice, or rolls it back and
 * reports the failure to mainProcess.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * 更新LoanBalanceRelative表的多线程
 */

public class UpdateLoanBalanceRelativeThread extends BatchThread{
	private String selectSql;
	private PreparedStatement psSelectSql;
	/**
	 * Number of rows queued for update by this thread, reported in the closing log line.
	 */
	int icount = 0;
	private int commitNum;    //提交周期
	int dealNum = 0 ;    //提交计数器
	public void run()
	{
		// Autocommit is off, so every update in the slice belongs to one transaction: it is kept
		// by the commit below or undone by the rollback in the catch.
		try {
			//批处理
			connection.setAutoCommit(false);
			batchUpateRelative();
			connection.commit();
			//执行完毕，线程日志记录
			mainProcess.threadLogOff(this,1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException ee) {
				ee.printStackTrace();
			}
			logger.error("更新LOANBLANCE_RELATIVE线程【"+this.getName()+"】出现异常，正在向调度程序报告错误...");
			//异常退出，线程日志记录
			mainProcess.threadLogOff(this,2);

		}finally{
			this.close();
		}
	}

	/**
	 * 利用PS批处理更新LOANBLANCE_RELATIVE表中的信息
	 * 未结清或本月结清的借据按还款状态重新统计，其余沿用原值
	 * 异常LOG记录
	 * @throws SQLException
	 * @throws ParseException 
	 */
	public void  batchUpateRelative()throws SQLException, ParseException {    
		commitNum = Integer.parseInt(mainProcess.getProperty("commitNum", "1"));//提交周期
		int addBalance = 0;
		int balance = 0;
		int seriAddBalance = 0;
		int curMonthEnd = 0;
		int curMonthAvgBalance = 0;
		String firstOverDate = "";
		int statusRowCount = 0;      //读取的还款状态记录数
		int overToAddFlag = 1;
		int seriesNoPayFlag = 1;
		PreparedStatement psUpdateLoanRelative = connection.prepareStatement(
				" update loanBalance_relative set OverDays=?,AddOverTerms=?,SeriesOverTerms=?,SeriesFloatNorTerm=?,"
				+"  SeriesNorTerm=?,FirstOverDate=?,LastMonthAvgBalance=?,ProductBalance=?,MonthEndLoanBalance=? " 
				+" where PutOutNo = ? ");
		// Terms due by deductDate, newest first because of the descending Sterm order; the
		// consecutive-term counters below depend on this order, counting back from the latest term
		// until the first bad one.
		PreparedStatement psSelctSqlLoanBack = connection.prepareStatement(
				" select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayDate,ls.AccDate,ls.GracePeriod,ls.PayOffFlag "
				+" from LOANBACK_STATUS ls "
				+" where ls.PutOutNo = ? and ls.AheadNum = '0' "
				+" and ls.paydate <= ? order by Sterm desc ");
		// The MOD over the rowid's file and block numbers splits LOAN_BALANCE among threads: a row
		// matches only the thread whose modvalue equals its remainder. Balance is the sum of four
		// balance columns.
		selectSql=
			"	select lb.PutOutNo,lb.ReturnPeriod,lb.FinishDate,lr.FirstOverDate,lr.ProductBalance,"
			+"		(lb.NormalBalance+lb.DefaultBalance+lb.OverdueBalance+lb.CurrentBalance) as Balance,"
			+"		lr.LastMonthAvgBalance,lr.monthEndLoanBalance,lr.OverDays,lr.AddOverTerms,lr.SeriesOverTerms, "
			+"		lr.SeriesFloatNorTerm,lr.SeriesNorTerm  "
			+"	from LOAN_BALANCE LB,LOANBALANCE_RELATIVE LR  "
			+"	where LB.PutOutNo = LR.PutOutNo  "
			+"	and MOD(Dbms_Rowid.Rowid_Relative_Fno(LB.ROWID)||Dbms_Rowid.Rowid_Block_Number(LB.ROWID),?) = ? ";

		psSelectSql = connection.prepareStatement(selectSql);
		psSelectSql.setInt(1, mod);
		psSelectSql.setInt(2, modvalue);
		ResultSet rs = psSelectSql.executeQuery();
		while (rs.next())
		{
			String currfinish_date = rs.getString("FinishDate");
			// An empty FinishDate means the loan is not settled, and one starting with
			// currentMonth means it was settled this month; both are recomputed, while loans
			// settled earlier keep their stored counters.
			if(currfinish_date==null||"".equals(currfinish_date)||currfinish_date.startsWith(currentMonth))
			{//未结清或本月结清的借据重新统计
				String firstOverDateCurr = rs.getString("FirstOverDate");  //首次逾期日期
				boolean firstOverEmpty = (firstOverDateCurr == null || firstOverDateCurr.length()==0);
				int oweOverDaysCurr = 0;  //截止月结日此笔期供拖欠的天数
				int addToOverCount = 0;  //累计逾期期数
				int wipeOutTermsCurr = 0;  //逾期未还的期数
				int overToAddCount = 0;  //允许逾期天数内连续正常的期数
				int seriesNorTermCurr = 0;  //连续正常的期数
				int overToAddFlagCurr = 1;  //过滤逾期标识
				int seriesNoPayFlagCurr = 1;  //连续正常标识
				psSelctSqlLoanBack.setString(1, rs.getString("PutOutNo"));//put_out_no
				psSelctSqlLoanBack.setString(2, deductDate);//最晚的一个月结日
				ResultSet rsLoanBack = psSelctSqlLoanBack.executeQuery();
				while (rsLoanBack.next()){
					statusRowCount++;
					String returnPeriod = rs.getString("ReturnPeriod");     //还款期限
					// d is 14 for a ReturnPeriod of "7" and 30 otherwise, and it is the same for
					// every term of the loan.
					int d = returnAllowOverDays(returnPeriod);   //允许的最大逾期天数 
					if(rsLoanBack.getString("PayOffFlag").equals("0")){//出现未还:只更新最大逾期天数
						int tmpOverDays = DateTools.getDays(rsLoanBack.getString("PayDate"),nextDate);
						if(oweOverDaysCurr < tmpOverDays){
							oweOverDaysCurr = tmpOverDays;  //更新本此贷款最大逾期天数
						}
					}
					// A paid term counts as late when it was paid on a date other than its due
					// date and the gap exceeds GracePeriod. An unpaid term counts in the next
					// check once it is GracePeriod or more days overdue at deductDate.
					if(rsLoanBack.getString("PayOffFlag").equals("1")&&(!rsLoanBack.getString("PayDate").equals(rsLoanBack.getString("AccDate")))
							&&(DateTools.getDays(rsLoanBack.getString("PayDate"),rsLoanBack.getString("AccDate"))>rsLoanBack.getInt("GracePeriod"))){
						//出现了扣欠本金,累加逾期期数
						addToOverCount++;
					}
					if(rsLoanBack.getString("PayOffFlag").equals("0")&&
							(DateTools.getDays(rsLoanBack.getString("PayDate"),deductDate)>=rsLoanBack.getInt("GracePeriod"))){
						//出现了欠款,累加逾期期数
						addToOverCount++;
					} 
					if(rsLoanBack.getString("PayOffFlag").equals("0")&&DateTools.getDays(deductDate,rsLoanBack.getString("PayDate")) <= 0 ){ 
						//出现了逾期
						wipeOutTermsCurr++;
					}
					// From the newest term back, counts terms paid within d days or unpaid for at
					// most d days; the first term beyond d clears the flag. Example with d 30,
					// terms newest first: paid on time, paid 10 days late, unpaid 40 days gives 2.
					if( overToAddFlagCurr!=0){ //过滤逾期
						if(rsLoanBack.getString("PayOffFlag").equals("0")&&DateTools.getDays(rsLoanBack.getString("PayDate"),deductDate)> d ){ 
							//出现了逾期
							overToAddFlagCurr=0;  //停止之后的所有判断
						}else if(rsLoanBack.getString("PayOffFlag").equals("1")
								&&(DateTools.getDays(rsLoanBack.getString("PayDate"),rsLoanBack.getString("AccDate"))>d )){
							//出现了扣欠款
							overToAddFlagCurr=0; //停止之后的所有判断
						}else{
							overToAddCount++;    //允许逾期天数内连续正常的期数
						}
					}
					// Counts from the newest term back while terms are paid within GracePeriod;
					// the first unpaid or later-paid term ends the run.
					if(seriesNoPayFlagCurr!=0){ //连续正常计数
						if(rsLoanBack.getString("PayOffFlag").equals("0")){
							seriesNoPayFlagCurr=0;   //停止之后的所有判断
						}else if(rsLoanBack.getString("PayOffFlag").equals("1")
								&&(DateTools.getDays(rsLoanBack.getString("PayDate"),rsLoanBack.getString("AccDate")) > rsLoanBack.getInt("GracePeriod") )){
							//出现了扣欠款
							seriesNoPayFlagCurr=0;  //停止之后的所有判断
						}else{ //连续正常 +1
							seriesNorTermCurr++;
						}
					}
					// When the stored value was empty, each older late term replaces it, so it
					// ends with the earliest late term's PayDate.
					if(firstOverEmpty  //首次逾期数据
							&&DateTools.getDays(rsLoanBack.getString("PayDate"),rsLoanBack.getString("AccDate"))>rsLoanBack.getInt("GracePeriod")){ 
						//指出现扣欠款的日期 
						firstOverDateCurr = rsLoanBack.getString("PayDate");	
					}
				}// rsLoanBack
				rsLoanBack.close();
				
				// Positions follow the UPDATE column list, so wipeOutTermsCurr is written to
				// SeriesOverTerms and overToAddCount to SeriesFloatNorTerm.
				psUpdateLoanRelative.setInt(1, oweOverDaysCurr);
				psUpdateLoanRelative.setInt(2, addToOverCount);
				psUpdateLoanRelative.setInt(3, wipeOutTermsCurr);
				psUpdateLoanRelative.setInt(4, overToAddCount);
				psUpdateLoanRelative.setInt(5, seriesNorTermCurr);
				psUpdateLoanRelative.setString(6, firstOverDateCurr);//FirstOverDate
			}else{
				//已结清的借据沿用原统计值
				psUpdateLoanRelative.setInt(1, rs.getInt("OverDays"));
				psUpdateLoanRelative.setInt(2, rs.getInt("AddOverTerms"));
				psUpdateLoanRelative.setInt(3, rs.getInt("SeriesOverTerms"));
				psUpdateLoanRelative.setInt(4, rs.getInt("SeriesFloatNorTerm"));
				psUpdateLoanRelative.setInt(5, rs.getInt("SeriesNorTerm"));
				psUpdateLoanRelative.setString(6, rs.getString("FirstOverDate"));
			}
			//每月最后一天更新LastMonthAvgBalance：(本月积数+当前余额)/本月天数，积数清零
			
			double curLastMonthAvg = 0;
			double curP = 0;  //最终结果
			double curM=0;
			// On the last day of the month, ProductBalance plus today's Balance is averaged over
			// the days elapsed, ProductBalance restarts at 0, and Balance becomes the month-end
			// balance. Example: ProductBalance 29000 and Balance 1000, with getDays from the 1st
			// giving 29, yields 30000 / 30 = 1000.00.
			if(DateTools.monthEnd(deductDate)){
				curLastMonthAvg = NumberTools.round((rs.getDouble("ProductBalance")+rs.getDouble("Balance"))/(DateTools.getDays(currentMonth +"/01",deductDate)+1) ,2);
					curP = 0;
					curM = rs.getDouble("Balance");
			} else {
				// On other days, today's Balance is added to the running ProductBalance (5000 +
				// 1000 = 6000), and the other two values are carried over.
				curLastMonthAvg	= rs.getDouble("LastMonthAvgBalance");
				curP = rs.getDouble("ProductBalance")+rs.getDouble("Balance");
				curM =	rs.getDouble("monthEndLoanBalance");
			}
			
			psUpdateLoanRelative.setDouble(7,curLastMonthAvg);
			psUpdateLoanRelative.setDouble(8,curP);
			psUpdateLoanRelative.setDouble(9,curM);
			psUpdateLoanRelative.setString(10, rs.getString("PutOutNo"));
			psUpdateLoanRelative.addBatch();
			dealNum++; icount++;		

			// With a threshold of 1, the batch is sent after every row. On failure the loan's
			// PutOutNo is logged and the exception reaches run, which rolls back.
			if(dealNum >= 1){
				try {
					psUpdateLoanRelative.executeBatch();
					dealNum = 0;
				} catch (SQLException ed) {
					logger.info(rs.getString("PutOutNo"));
					throw ed;
				} 			
			}				
		}
		rs.close();
		// 批量更新
		psUpdateLoanRelative.executeBatch();		
		psUpdateLoanRelative.close();
		psSelectSql.close();
		psSelctSqlLoanBack.close();	

		logger.info(this.getName()+"总共更新"+icount+"条数据！");		
	}
	
	/**
	 * A null lintDay throws NullPointerException from equals, which run handles like any other
	 * failure.
	 */
	public int returnAllowOverDays(String lintDay ){
		if(lintDay.equals("7")){
			return 14;
		}else{
			return 30;	
		}	
	}
	
}
