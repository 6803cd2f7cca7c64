/*
 * Copies the records of one slice of active loans into seven interim tables: the loan balance rows
 * and the matching apply, repayment schedule, putout, customer, relative and credit provision
 * rows. updateWarningPay builds seven INSERT…SELECT statements that repeat the same loan filter
 * with seven placeholders. ExecuteNew runs each statement, deriving the date bounds from surerDate
 * and binding them with the slice divisor and remainder. Each statement is committed on its own,
 * so the tables fill one after another rather than in one transaction.
 */
package com.velvora.app.datax.gci.deductacc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WarningPayforInfo {
	
	//将符合条件的贷款相关数据插入各中间表
	public void updateWarningPay(String surerDate, Connection connection,int imodTabNum,int irem) throws SQLException, ParseException{
		String modsql = "";
		String modsql1 = "";
		
		// Shared loan filter: loan_balance rows with no commonflag and loanstatus '0'; no unpaid
		// installment (payoffflag '0') due before surerDate; a paid installment due between the
		// first of the month six months back and the first of this month whose paydate is before
		// its accdate; and an unpaid installment due from two days after surerDate to month end.
		// The MOD term keeps rows whose ROWID file and block numbers, joined as digits, leave
		// remainder irem modulo imodTabNum, so remainders 0 to imodTabNum-1 together cover each
		// row once.
		String payforwarningLoanBalance = " insert into table_name(putoutno,customername,customerid,orgid,partnername,businesssum," +
				"putoutdate,executerate,normalbalance,overduebalance,payinte,payinnerinte,payoutinte,payoutintefine,commonflag,transferorgname,contractserialno) " +
				"select putoutno,customername,customerid,orgid,partnername,businesssum,putoutdate," +
				"executerate,normalbalance,overduebalance,payinte,payinnerinte," +
				"payoutinte,payoutintefine,commonflag,transferorgname,contractserialno from loan_balance lb where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
				"and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= ? " +
				"and ls.payoffflag = '1' and ls.paydate >= ? and ls.paydate < ls.accdate) " +
				"and  exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? " +
				"and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)";
		
		// Copies the BUSINESS_APPLY rows whose serialno equals a selected loan's putoutno; the
		// placeholder order matches the loan filter exactly, which ExecuteNew relies on.
		String payforwarning1 = " insert into BUSINESS_APPLY_INTERIM(serialno,customerid,customername,businesstype,businesssum," +
				"loanterm,channel,saleteamid,signaddress,bar_code_no,approvelevel,businessassistant,signuserid) " +
				"select serialno,customerid,customername,businesstype,businesssum,loanterm,channel,saleteamid," +
				"signaddress,bar_code_no,approvelevel,businessassistant,signuserid from BUSINESS_APPLY where serialno in (" +
				"select lb.putoutno from loan_balance lb where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? " +
				"and ls.payoffflag = '0') and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno " +
				"and ls.paydate <= ? and ls.payoffflag = '1' and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? " +
				"and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
		// Copies every schedule row of each selected loan, paid and unpaid, not only the
		// installments the filter tested.
		String payforwarning2 = " insert into loanback_status_interim(putoutno,orgid,sterm,paydate,accdate,payoverduecorp," +
				"actualoverduecorp,payinte,actualinte, payinnerinte,actualinnerinte,payoutinte,actualoutinte," +
				"payoutintefine,actualoutintefine,payinnerintefine, actualinnerintefine,payamount1,actualpayamount1," +
				"paymoney,actualpaymoney,payoffflag,consulefee,actualconsulefee) " +
				"select putoutno,orgid,sterm,paydate,accdate,payoverduecorp,actualoverduecorp,payinte,actualinte, " +
				"payinnerinte,actualinnerinte,payoutinte,actualoutinte,payoutintefine,actualoutintefine,payinnerintefine, " +
				"actualinnerintefine,payamount1,actualpayamount1,paymoney,actualpaymoney,payoffflag,consulefee,actualconsulefee " +
				"from loanback_status where putoutno in (select lb.putoutno from loan_balance lb where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? " +
				"and ls.payoffflag = '0') and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno " +
				"and ls.paydate <= ? and ls.payoffflag = '1' and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? " +
				"and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
		// Columns pair by select-list position, so the source deductaccno lands in the interim
		// gatheringcardid column.
		String payforwarning3 = " insert into business_putout_interim(serialno,accountinbank,gatheringname,authorizeddebitchannels," +
				"contractserialno,applyserialno,bar_code_no,operateorgid,operateuserid,OverDueBalance,dcstatus,gatheringcardid,uplserialno,approvalbusinesstype) " +
				"select serialno,accountinbank,gatheringname,authorizeddebitchannels," +
				"contractserialno,applyserialno,bar_code_no,operateorgid,operateuserid,OverDueBalance,dcstatus,deductaccno,uplserialno,approvalbusinesstype " +
				"from business_putout where serialno in (select lb.putoutno from loan_balance lb " +
				"where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
				"and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= ? and ls.payoffflag = '1' " +
				"and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
		// Customers are reached through lb.customerid, and IN matches each ind_info row at most
		// once, so a customer with several selected loans is copied once per run.
		String payforwarning4 = " insert into ind_info_interim(customerid,fullname,sex,certid,certtype,addressid,familyadd," +
				"employeetype,WorkCorp,WorkProvinces,WorkAdd,WorkTel,FamilyProvinces,MobileTelephone,FamilyTel,nativeplace) " +
				"select customerid,fullname,sex,certid,certtype,addressid,familyadd," +
				"employeetype,WorkCorp,WorkProvinces,WorkAdd,WorkTel,FamilyProvinces,MobileTelephone,FamilyTel,nativeplace " +
				"from ind_info where customerid in (select lb.customerid from loan_balance lb where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
				"and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= ? and ls.payoffflag = '1' " +
				"and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
		// Relatives are reached in two hops, from loan putoutno to business_putout.serialno and
		// then its applyserialno to ind_relative.objectno; line feeds (chr(10)) and carriage
		// returns (chr(13)) are stripped from remark.
		String payforwarning5 = " insert into ind_relative_interim(objectno,name_relative,relationship,mobiletelephone,type_relative,remark) " +
				"select objectno,name_relative,relationship,mobiletelephone,type_relative,replace(replace(remark,chr(10),''),chr(13),'') as remark " +
				"from ind_relative where objectno in (select applyserialno from business_putout where serialno in (select lb.putoutno from loan_balance lb " +
				"where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
				"and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= ? and ls.payoffflag = '1' " +
				"and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)))";
		
		String payforwarning6 = " insert into credit_provision_interim(putoutno,overdays,occurmonth,creditbalance,calcoverinte,mx) " +
				"select putoutno,overdays,occurmonth,creditbalance,calcoverinte,mx from credit_provision where putoutno in (" +
				"select lb.putoutno from loan_balance lb where lb.commonflag is null and lb.loanstatus = '0' " +
				"and not exists (select 1 from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
				"and exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= ? " +
				"and ls.payoffflag = '1' and ls.paydate >= ? and ls.paydate < ls.accdate) and  " +
				"exists (select 1 from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate >= ? " +
				"and ls.paydate <= ? and ls.payoffflag = '0') " +
				"and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		System.out.println(payforwarning5);
		// No statement reads an interim table; each re-evaluates the filter against the source
		// tables. A failure partway leaves earlier interim tables committed and later ones
		// untouched.
		ExecuteNew(payforwarningLoanBalance,imodTabNum,irem,connection,surerDate);
		ExecuteNew(payforwarning1,imodTabNum, irem, connection, surerDate);
		ExecuteNew(payforwarning2,imodTabNum,irem,connection,surerDate);
		ExecuteNew(payforwarning3,imodTabNum,irem,connection,surerDate);
		ExecuteNew(payforwarning4,imodTabNum,irem,connection,surerDate);
		ExecuteNew(payforwarning5,imodTabNum,irem,connection,surerDate);
		ExecuteNew(payforwarning6,imodTabNum,irem,connection,surerDate);

	}
	/**
	 * Binds the seven placeholders in order: surerDate, first of its month, first of the month six
	 * months earlier, surerDate plus two days, last day of its month, divisor and remainder.
	 * surerDate must be yyyy/MM/dd, otherwise parse throws ParseException before anything runs.
	 */
	private void ExecuteNew(String deleteSql, int imodTabNum, int irem,Connection connection, String surerDate) throws SQLException, ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		StringBuffer businessdate = new StringBuffer(surerDate);
		Date date = formatter.parse(surerDate);
		Date date1 = formatter.parse(surerDate);
		// Day is set to 1 before stepping back six months so the shift can't overflow into a later
		// month. Date normalizes the negative month, so day 15 of month 3 becomes day 1 of month 9
		// of the previous year.
		date.setDate(1);
		date.setMonth(date.getMonth() - 6);
		StringBuffer beforedate = new StringBuffer(formatter.format(date));
		// Adding two days rolls over the same way: day 30 of a 30-day month gives day 2 of the
		// next month.
		date1.setDate(date1.getDate() + 2);

		String nextdate = formatter.format(date1);
		PreparedStatement sqlDelete = null;
		try{
			sqlDelete = connection.prepareStatement(deleteSql);
			sqlDelete.setString(1, surerDate);
			// replace(8, 10, "01") swaps the day digits of the yyyy/MM/dd text to give the first
			// of the same month; beforedate already holds day 01, so its replace changes nothing.
			sqlDelete.setString(2, businessdate.replace(8, 10, "01").toString());
			sqlDelete.setString(3, beforedate.replace(8, 10, "01").toString());
			sqlDelete.setString(4, nextdate);
			sqlDelete.setString(5, this.getLastDayOfMonth(surerDate));
			sqlDelete.setInt(6, imodTabNum);
			sqlDelete.setInt(7, irem);
			sqlDelete.execute();
			// Committing here makes each interim table final before the next statement starts.
			connection.commit();
		}finally{
		   // The statement is closed even when execute or commit throws; the exception still
		   // propagates and skips the remaining statements.
		   if(sqlDelete!=null)	
			sqlDelete.close();
		}
	}
	/**
	 * Returns the last day of the month named by the year and month parts of a yyyy/MM/dd string,
	 * in the same format, ignoring the day part; for month 02 of a leap year it yields day 29.
	 */
	private String getLastDayOfMonth(String businessdate){
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String[] example = businessdate.split("/");
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.DAY_OF_MONTH, 1);                          //先置为1号，避免切换月份时日期溢出
	    cal.set(Calendar.YEAR, Integer.valueOf(example[0]));       //直接设置年份
	    cal.set(Calendar.MONTH, Integer.valueOf(example[1])-1);         //设置月份1-12
	    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));  //获取某月最大天数    
		return formatter.format(cal.getTime());     
	}
}
