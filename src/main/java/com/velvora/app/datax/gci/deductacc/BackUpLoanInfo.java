/*
 * Builds a daily per-loan history snapshot for the run date `deductDate` and then fills in overdue
 * statistics for each snapshot row. `execute` runs four steps in a fixed order on one shared
 * connection. First it deletes old and same-day snapshot rows. Then it inserts fresh rows from the
 * loan and balance tables. Then it rolls each loan's repayment-schedule rows up into overdue
 * counts and an M1–M6 status. Last, it computes the worst overdue days and overdue-installment
 * counts over 24-, 12- and 6-month windows. The update steps match rows on PUTOUTNO plus INPUTDATE
 * equal to `deductDate`, so they only touch rows the insert step wrote.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BackUpLoanInfo extends CommonExecuteUnit {
	/**
	 * Rows added to the insert batch since the last flush. It is reset after every flush and again
	 * when `InsertLoanHistory` ends, so a later call starts from zero.
	 */
	private int dealNum = 0;
	/**
	 * Batch threshold. The test is `dealNum > commitNum`, so with 500 a batch is sent every 501
	 * rows.
	 */
	private int commitNum = 500;

	public int execute() {
		try {
			// When `init` reports "skip", the unit returns 1 at once and does no database work.
			if(super.init().equalsIgnoreCase("skip"))
				return 1;
			logger.info("删除备份数据开始......");
			// The delete must come before the insert, because it clears any rows already stamped
			// with the run date; a rerun on the same day therefore does not duplicate snapshot
			// rows.
			DeleteBuckUp(-7);
			logger.info("删除备份数据结束......");
			logger.info("以借据为维度插入表开始......");
			InsertLoanHistory();
			logger.info("以借据为维度插入表结束......");
			logger.info("更新宜信逾期信息开始......");
			UpdateYiXinOverInfo();
			logger.info("更新宜信逾期信息结束......");
			logger.info("更新天眼需要的逾期信息开始......");
			UpdateTianyanOverInfo();
			logger.info("更新天眼需要的逾期信息结束......");
			// Status 1 is set only after all four steps return without throwing.
			unitStatus=1;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus=2;
			try {
				// The rollback only undoes work since the last commit. Earlier commits stay in
				// place, such as the one at the end of the insert and the periodic ones every 500
				// rows.
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		// Runs on both the success and the failure path, before the status is returned.
		this.clearResource();
		return unitStatus;
	}
	
	/**
	 * `days` is an offset from `deductDate`; `execute` passes -7. The cutoff date is computed with
	 * `DateTools.getRelativeDate` in day units.
	 */
	public void DeleteBuckUp(int days){
		//删除备份数据
		String runDate = "";
		String strsql = "";
		PreparedStatement ps = null;
		runDate = deductDate;
		try {
			runDate = DateTools.getRelativeDate(runDate, "D", days);
			// Removes rows older than the cutoff plus rows for the current run date; rows from the
			// cutoff up to the day before the run survive. With -7, a row dated exactly seven days
			// back is kept.
			strsql="delete  from  Owner_Loan_History  where (inputdate<? or inputdate=?)";
			ps=connection.prepareStatement(strsql);
			ps.setString(1,runDate);
			ps.setString(2, deductDate);
			// No commit is issued here. When the connection is not in auto-commit mode, the delete
			// is committed by the `connection.commit` at the end of `InsertLoanHistory`.
			ps.execute();
			ps.close();
		} catch (Exception e) {
			// Any exception here is only printed, so a failed delete does not stop `execute` from
			// going on to the insert.
			e.printStackTrace();
		}
	}
	  
	/**
	 * Copies every row of the union query into Owner_Loan_History in JDBC batches and commits once
	 * at the end. Any `SQLException` propagates to `execute`, which then rolls back.
	 */
	public void InsertLoanHistory() throws SQLException {
				
		PreparedStatement ps = null;
		String strsql1 = " INSERT INTO Owner_Loan_History(CERTID, CUSTOMERNAME, PUTOUTNO, PUTOUTDATE, LOANSTERM, BUSINESSSUM, BUSINESSTYPE, APPROVERESULT, PAYSTATUS, OVERDUEBALANCE, INPUTDATE,MANAGEDLOANBALANCE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ";
		PreparedStatement ps2=connection
				.prepareStatement(strsql1);
		ResultSet rs2=null;
		String strsql="";
		// The first branch takes loans whose commonflag is null, joined to the customer's
		// certificate id. The second branch adds `balance_Data` rows with blank or zero loan
		// fields and carries `normalbalance` in `dd`. `UNION`, not `UNION ALL`, drops rows that
		// are identical across both branches.
		strsql =   " select ii.certid, ii.certtype, lb.customername, lb.putoutno, lb.putoutdate, "
					+"        lb.loanterm, lb.businesssum, '信用' as BusinessType, '批贷' as ApproveResult, "
					+"        lb.loanstatus, lb.overduebalance,'' as dd "
					+"  from loan_balance lb,ind_info ii where lb.commonflag is null  and ii.customerid = lb.customerid  "
					+"  union  "
					+"  select bd.certid,'',bd.customername,'',bd.putoutdate,0,0,'信用','批贷','',0,bd.normalbalance as dd "
					+"  from   balance_Data bd "
					;
		ps = connection.prepareStatement(strsql);
		rs2 = ps.executeQuery();
		while (rs2.next()) {
			ps2.setString(1, rs2.getString("certid"));
			ps2.setString(2, rs2.getString("customername"));
			ps2.setString(3, rs2.getString("putoutno"));
			ps2.setString(4, rs2.getString("putoutdate"));
			ps2.setDouble(5, rs2.getDouble("loanterm"));
			ps2.setString(6, rs2.getString("businesssum"));
			ps2.setString(7, rs2.getString("BusinessType"));
			ps2.setString(8, rs2.getString("ApproveResult"));
			ps2.setString(9, rs2.getString("loanstatus"));
			ps2.setString(10, rs2.getString("overduebalance"));
			// Stamps each row with the run date; the delete and both update steps key on this
			// value.
			ps2.setString(11, deductDate);
			ps2.setDouble(12,DataConvert.toDouble(rs2.getString("dd")));
			
			ps2.addBatch();
			dealNum++;
			// 超过commitNum条记录时执行一次批量
			if (dealNum > commitNum) {
				ps2.executeBatch();
				dealNum = 0;
			}
		}
		// Sends the rows left after the last full batch, then commits the delete and all inserts
		// together.
		ps2.executeBatch();
		connection.commit();
		rs2.close();
		ps.close();
		ps2.close();
		dealNum = 0;
	}
	
	  /**
	   * Rolls installment rows, grouped by loan number, into per-loan overdue figures and writes
	   * one update per loan. The query is sorted by putoutno, so each loan's rows arrive together
	   * and are handled as a control break. The accumulators carry state across rows until the
	   * loan number changes.
	   */
	  public void UpdateYiXinOverInfo() throws Exception
	  {
	    PreparedStatement ps1 = null;
	    ResultSet rs = null;
	    PreparedStatement ps2 = null;
	    String sql = "";
	    String sql1 = "";
	    String accDate = "";
	    String payDate = "";
	    String sTerm = "";
	    String putoutNo = "";
	    String sMinPayte = "";
	    String overStauts = "";
	    String OVERCOUNT = "";
	    String M3COUNT = "";
	    String M6COUNT = "";
	    String MT3COUNT = "";
	    String MT6COUNT = "";
	    double PayMonSum = 0.0D;
	    int temp_Overdays = 0;
	    int iOverCount = 0;
	    int overdays = 0;
	    int IntervalDays = 0;
	    int countNum = 0;
	    int M3O = 0;
	    int M6O = 0;
	    int MT3O = 0;
	    int MT6O = 0;
	    try {
	      String lastLoanNo = "";
	      // For installments not paid off, accdate falls back to the run date, so an open
	      // installment counts as overdue up to today. sMinPayte is the loan's earliest unpaid due
	      // date, and PayMonSum sums the paid amounts on term '2'. The second branch reports loans
	      // flagged '2' under their old serial number, and uses a commonflag '1' finish date when
	      // one exists.
	      sql = "select   aa.accdate,aa.paydate,aa.sterm,aa.putoutno,aa.sMinPayte,aa.PayMonSum   from  (select (case when ls.payoffflag = '1' then  ls.accdate  else   ?  end) as accdate,  ls.paydate,ls.sterm,ls.putoutno,(select  min(paydate)   from  loanback_status  where  putoutno=ls.putoutno  and payoffflag<>'1') as sMinPayte, (select sum(lss.payoverduecorp+lss.payinte+lss.payinnerinte+lss.payoutinte+lss.payamount1) from  loanback_status  lss where  lss.putoutno = ls.putoutno  and lss.sterm='2' ) as PayMonSum    from loanback_status ls where ls.putoutno in  (select lbb.putoutno  from  loan_balance lbb where lbb.commonflag is null and   lbb.contractserialno not in ( select lb.contractserialno  from loan_balance lb where  lb.commonflag = '1') ) and ls.paydate < ?   UNION  ALL  select ( case when (select  finishdate from  loan_balance  where  contractserialno in (select contractserialno  from  loan_balance  where  putoutno = ls.putoutno) and commonflag ='1' and rownum =1) is  null  then   (case  when ls.payoffflag = '1' then ls.accdate else  ? end) else (select  finishdate from  loan_balance  where  contractserialno in (select contractserialno  from  loan_balance  where  putoutno = ls.putoutno) and commonflag ='1' and rownum =1) end ) as accdate,  ls.paydate,ls.sterm, (select  oldserialno  from  business_putout  where  putoutno=ls.putoutno and dcstatus='2' and rownum=1) as putoutno ,  (case when (select  finishdate from  loan_balance  where  contractserialno in (select contractserialno  from  loan_balance  where  putoutno = ls.putoutno) and commonflag ='1' and rownum =1) is  null then (select min(paydate) from loanback_status where putoutno = ls.putoutno  and payoffflag <> '1') else '' end ) as sMinPayte,  (select sum(lss.payoverduecorp+lss.payinte+lss.payinnerinte+lss.payoutinte+lss.payamount1) from  loanback_status  lss where  lss.putoutno = ls.putoutno  and lss.sterm='2' ) as PayMonSum   from loanback_status ls  where ls.putoutno in (select lbb.putoutno from loan_balance lbb  where lbb.commonflag = '2') and ls.paydate < ? ) aa order by aa.putoutno";
	      sql1 = "update Owner_Loan_History  set OVERSTAUTS=?,OVERCOUNT=?,M3COUNT=?,M6COUNT=?,Overdays=?,MT3COUNT=?,MT6COUNT=?,Latownerloanpmt=?,Ownerloanoddays=? where PUTOUTNO=? and inputdate=?";

	      ps1 = this.connection.prepareStatement(sql1);

	      ps2 = this.connection.prepareStatement(sql);
	      // All four placeholders get the run date: two are fallback accdates and two are the
	      // `paydate <` cutoffs of the two branches.
	      ps2.setString(1, this.deductDate);
	      ps2.setString(2, this.deductDate);
	      ps2.setString(3, this.deductDate);
	      ps2.setString(4, this.deductDate);
	      rs = ps2.executeQuery();
	      while (rs.next()) {
	        countNum++;
	        accDate = DataConvert.toString(rs.getString("accdate"));
	        payDate = DataConvert.toString(rs.getString("paydate"));
	        sTerm = DataConvert.toString(rs.getString("sterm"));
	        putoutNo = DataConvert.toString(rs.getString("putoutno"));
	        sMinPayte = DataConvert.toString(rs.getString("sMinPayte"));

	        // 借据号变化时，写回上一笔借据的统计结果
	        if (!"".equals(lastLoanNo)) {
	          if (!lastLoanNo.equals(putoutNo)) {
	            ps1.setString(1, overStauts);
	            ps1.setString(2, OVERCOUNT);
	            ps1.setString(3, M3COUNT);
	            ps1.setString(4, M6COUNT);
	            // The largest overdue-day count is written twice, to Overdays (5) and
	            // Ownerloanoddays (9).
	            ps1.setInt(5, temp_Overdays);
	            ps1.setString(6, MT3COUNT);
	            ps1.setString(7, MT6COUNT);
	            ps1.setDouble(8, PayMonSum);
	            ps1.setInt(9, temp_Overdays);

	            ps1.setString(10, lastLoanNo);
	            ps1.setString(11, this.deductDate);
	            ps1.execute();
	            // Counters reset only after the write, so the current row becomes the first row of
	            // the new loan.
	            temp_Overdays = 0;
	            iOverCount = 0;
	            M3O = 0;
	            M6O = 0;
	            MT3O = 0;
	            MT6O = 0;
	          }

	        }

	        lastLoanNo = putoutNo;
	        // PayMonSum and the status fields are overwritten on every row; the values from the
	        // loan's last row are the ones written.
	        PayMonSum = rs.getDouble("PayMonSum");

	        System.out.println(lastLoanNo + "===========" + accDate + "------------" + payDate);

	        // The day count `DateTools.getDays` gives between the due date and the accounting (or
	        // fallback) date.
	        overdays = DateTools.getDays(payDate, accDate);
	        if (overdays > temp_Overdays)
	        {
	          temp_Overdays = overdays;
	        }
	        // Thresholds are strict and cumulative. For example, 100 days increments the >7, >60
	        // and >90 counters but not the >150 or >180 ones.
	        if (overdays - 7 > 0)
	          iOverCount++;
	        if (overdays > 60)
	          MT3O++;
	        if (overdays > 90)
	          M3O++;
	        if (overdays > 150)
	          MT6O++;
	        if (overdays > 180) {
	          M6O++;
	        }

	        // The status is measured from the earliest unpaid due date to the run date. A loan
	        // with nothing unpaid gets 0 and lands in M1.
	        if ((!"".equals(sMinPayte)) && (sMinPayte != null)) {
	          IntervalDays = DateTools.getDays(sMinPayte, this.deductDate);
	        }
	        else {
	          IntervalDays = 0;
	        }

	        // Buckets are 30 days wide with upper bounds inclusive. For example, 45 gives M2, 150
	        // gives M5, and anything above 150, such as 200, gives M6.
	        if (IntervalDays <= 30) {
	          overStauts = "M1";
	        }
	        else if ((IntervalDays > 30) && (IntervalDays <= 60)) {
	          overStauts = "M2";
	        }
	        else if ((IntervalDays > 60) && (IntervalDays <= 90)) {
	          overStauts = "M3";
	        }
	        else if ((IntervalDays > 90) && (IntervalDays <= 120)) {
	          overStauts = "M4";
	        }
	        else if ((IntervalDays > 120) && (IntervalDays <= 150)) {
	          overStauts = "M5";
	        }
	        else if ((IntervalDays > 150) && (IntervalDays <= 180)) {
	          overStauts = "M6";
	        }
	        else
	        {
	          overStauts = "M6";
	        }
	        OVERCOUNT = String.valueOf(iOverCount);
	        M3COUNT = String.valueOf(M3O);
	        M6COUNT = String.valueOf(M6O);
	        MT3COUNT = String.valueOf(MT3O);
	        MT6COUNT = String.valueOf(MT6O);

	        // Commits every 500 schedule rows, not every 500 loans.
	        if (countNum % 500 == 0) {
	          logger.info("已处理" + countNum + "笔");
	          this.connection.commit();
	        }
	      }

	      // The last loan never meets a change of loan number, so it is written here. If the query
	      // returned no rows, `lastLoanNo` is still empty and nothing is written.
	      if (!"".equals(lastLoanNo))
	      {
	        ps1.setString(1, overStauts);
	        ps1.setString(2, OVERCOUNT);
	        ps1.setString(3, M3COUNT);
	        ps1.setString(4, M6COUNT);
	        ps1.setInt(5, temp_Overdays);
	        ps1.setString(6, MT3COUNT);
	        ps1.setString(7, MT6COUNT);
	        ps1.setDouble(8, PayMonSum);
	        ps1.setInt(9, temp_Overdays);

	        ps1.setString(10, lastLoanNo);
	        ps1.setString(11, this.deductDate);
	        ps1.execute();
	      }
	      this.connection.commit();
	      ps2.close();
	      rs.close();
	      ps1.close();
	    }
	    catch (Exception e) {
	      throw e;
	    }
	  }
	  
	  /**
	   * For each loan with commonflag null, this runs the same schedule query three times with
	   * start dates 24, 12 and 6 months before the run date. It writes the maximum overdue days
	   * and the count of installments more than 7 days overdue for each window, plus a
	   * months-on-book figure.
	   */
	  public void UpdateTianyanOverInfo() throws Exception {
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			ResultSet rs = null;
			String putoutNo = "";
			String LoanStatus = "";
			String SLoanStatus = "";
			String PutoutDate = "";
			int temp_OdDaysL24 = 0;
			int temp_OdDaysL12 = 0;
			
			int MonthNum = 0;
			int countNum = 0;
			int temp_ODM1L24b = 0;
			int temp_OdDaysL6 = 0;
			int temp_ODM1L12 = 0;
			int temp_ODM1L12b = 0;
			int temp_OdDaysL12Cnt = 0;
			int temp_ODM1L6 = 0;
			int temp_ODM1L6b = 0;
			
			// There are eight placeholders, four per branch in the same order: fallback accdate,
			// loan number, exclusive upper due date and exclusive lower due date.
			String sql1 = " select (case when ls.payoffflag = '1' then  ls.accdate  else   ?  end) as accdate,  "
					+ "  ls.paydate  "
					+ "  from loanback_status ls where ls.putoutno =? and ls.paydate < ?  and ls.paydate > ?  "
					+ "  UNION  ALL  "
					+ "  select ( case when (select  finishdate from  loan_balance  where  contractserialno in "
					+ "  (select contractserialno  from  loan_balance  where  putoutno = ls.putoutno) and commonflag ='1' and rownum =1) is  null  "
					+ "  then   (case  when ls.payoffflag = '1' then ls.accdate else  ? end) else (select  finishdate from  loan_balance  "
					+ "  where  contractserialno in (select contractserialno  from  loan_balance  where  putoutno = ls.putoutno) and commonflag ='1' and rownum =1) end ) as accdate, "
					+ "  ls.paydate "
					+ "  from loanback_status ls  where ls.putoutno in (select lbb.putoutno from loan_balance lbb  "
					+ "  where lbb.commonflag  is null and lbb.putoutno=?) and ls.paydate < ? and ls.paydate > ? ";
			
			try {
				String accdate;
				String paydate;
				String sql2 = "update Owner_Loan_History  set OdDaysL24=?,ODM1L24=?,"
                        +"ODDAYSL12=?,ODM1L12=?,OdDaysL6=?,ODM1L6=?,"
                        +"Unsettledlomob=?   where PUTOUTNO=?  and Inputdate=?";
				ps = connection.prepareStatement(sql2);
				// Driver query. `sloanstatus` is the status of the commonflag '1' loan reached
				// through a `business_putout` row (dcstatus '1') whose oldserialno is this loan.
				ps1 = connection.prepareStatement("select lb.putoutno,lb.putoutdate,lb.loanstatus, " +
				   //关联新借据(dcstatus='1')的贷款状态
				   "(select bp.loanstatus  from  loan_balance bp where bp.putoutno in " +
				   "(select  bpp.serialno   from   business_putout bpp where bpp.oldserialno = lb.putoutno " +
				   "and bpp.dcstatus='1' ) and bp.commonflag='1') as sloanstatus  from  loan_balance lb where lb.commonflag is null ");

				rs = ps1.executeQuery();

				while (rs.next()) {
					countNum++;
					// All per-window results are reset for each loan, so nothing carries over from
					// the previous loan.
					MonthNum = 0;
					temp_OdDaysL24 = 0;
					temp_ODM1L24b = 0;
					temp_OdDaysL12 = 0;
					temp_ODM1L12b = 0;
					temp_OdDaysL6 = 0;
					temp_ODM1L6b = 0;
					putoutNo = DataConvert.toString(rs.getString("putoutno"));
					LoanStatus = DataConvert.toString(rs.getString("loanstatus"));
					PutoutDate = DataConvert.toString(rs.getString("putoutdate"));
					SLoanStatus = DataConvert.toString(rs.getString("sloanstatus"));

					// Months from putout to the run date are counted only when this loan or its
					// linked loan has status "0" or "1". Otherwise Unsettledlomob is written as 0.
					if ("0".equals(LoanStatus) || "1".equals(LoanStatus) ||"0".equals(SLoanStatus) || "1".equals(SLoanStatus)) {
						MonthNum = DateTools.getMonths(PutoutDate, deductDate);
					} 
			
					String dateNum24 = DateTools.getRelativeDate(deductDate, "M", -24);
					String dateNum12 = DateTools.getRelativeDate(deductDate, "M", -12);
					String dateNum6 = DateTools.getRelativeDate(deductDate, "M", -6);
					
					// Prepared once per loan and rebound for each of the three windows.
					// Re-executing a JDBC statement closes its previous result set.
					PreparedStatement ps3 = connection.prepareStatement(sql1);
					ps3.setString(1, deductDate);
					ps3.setString(2, putoutNo);
					ps3.setString(3, deductDate);
					ps3.setString(4, dateNum24);
					ps3.setString(5, deductDate);
					ps3.setString(6, putoutNo);
					ps3.setString(7, deductDate);
					ps3.setString(8, dateNum24);
					// 24-month window: keeps the largest overdue days and counts installments more
					// than 7 days late. For example, rows at 3, 10 and 40 days give a maximum of
					// 40 and a count of 2.
					ResultSet rss24 = ps3.executeQuery();
					while (rss24.next()) {
						accdate = rss24.getString("accdate");
						paydate = rss24.getString("paydate");
						int overdays = DateTools.getDays(paydate, accdate);
						if (overdays > temp_OdDaysL24) {
							temp_OdDaysL24 = overdays;
						}
						if ((overdays - 7) > 0) {
							temp_OdDaysL12Cnt++;
						}
						if ((overdays - 7) > 0) {
							temp_ODM1L24b++;
						}
					}
					
					ps3.setString(1, deductDate);
					ps3.setString(2, putoutNo);
					ps3.setString(3, deductDate);
					ps3.setString(4, dateNum12);
					ps3.setString(5, deductDate);
					ps3.setString(6, putoutNo);
					ps3.setString(7, deductDate);
					ps3.setString(8, dateNum12);
					ResultSet rss12 = ps3.executeQuery();
					while (rss12.next()) {
						accdate = rss12.getString("accdate");
						paydate = rss12.getString("paydate");
						int overdays12 = DateTools.getDays(paydate, accdate);
						if (overdays12 > temp_OdDaysL12) {
							temp_OdDaysL12 = overdays12;
						}
						if ((overdays12 - 7) > 0) {
							temp_ODM1L12++;
						}
						if ((overdays12 - 7) > 0) {
							temp_ODM1L12b++;
						}
					}
					
					ps3.setString(1, deductDate);
					ps3.setString(2, putoutNo);
					ps3.setString(3, deductDate);
					ps3.setString(4, dateNum6);
					ps3.setString(5, deductDate);
					ps3.setString(6, putoutNo);
					ps3.setString(7, deductDate);
					ps3.setString(8, dateNum6);
					ResultSet rss6 = ps3.executeQuery();
					while (rss6.next()) {
						accdate = rss6.getString("accdate");
						paydate = rss6.getString("paydate");
						int overdays6 = DateTools.getDays(paydate, accdate);
						if (overdays6 > temp_OdDaysL6) {
							temp_OdDaysL6 = overdays6;
						}
						if ((overdays6 - 7) > 0) {
							temp_ODM1L6++;
						}
						if ((overdays6 - 7) > 0) {
							temp_ODM1L6b++;
						}
					}
					ps3.close();
					rss6.close();
					// Writes the maximum and the count for each window, plus months on book, to
					// the snapshot row for this loan and run date.
					ps.setInt(1, temp_OdDaysL24);
					ps.setInt(2, temp_ODM1L24b);
					ps.setInt(3, temp_OdDaysL12);
					ps.setInt(4, temp_ODM1L12b);
					ps.setInt(5, temp_OdDaysL6);
					ps.setInt(6, temp_ODM1L6b);
					ps.setInt(7, MonthNum);
					
					
					ps.setString(8, putoutNo);
					ps.setString(9, this.deductDate);
					ps.execute();

					// Commits every 500 loans processed.
					if (countNum % 500 == 0) {
						logger.info("已处理" + countNum + "笔");
						connection.commit();
					}
				}
				ps1.close();
				rs.close();
				ps.close();

			} catch (Exception e) {
				throw e;
			}

		}
}
