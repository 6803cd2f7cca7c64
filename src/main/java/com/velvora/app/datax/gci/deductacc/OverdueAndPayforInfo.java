/*
 * Copies loans that have no commonflag and at least one unpaid repayment term due before the data
 * date into the interim tables, along with their application, repayment plan, putout, customer,
 * contact and provision rows. updateOverAndPay builds seven INSERT ... SELECT statements that
 * share the same loan filter and row slice. It runs them in turn through ExecuteNew, or through
 * ExecuteLoanBack for the repayment plan. Each statement is committed on its own, so a failure
 * part way leaves the earlier tables filled. Every statement reads only source tables, so none
 * depends on rows inserted by an earlier one.
 */
package com.velvora.app.datax.gci.deductacc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将commonflag为空且存在逾期未结清期供的借据，及其申请、还款计划、出账、个人、联系人、五级信息复制到对应的中间表。
 */
public class OverdueAndPayforInfo {

	/**
	 * Every statement here puts its placeholders in the order data date, tableNum, tableNo, and
	 * the repayment-plan statement adds a fourth for the upper paydate bound. The binding in
	 * ExecuteNew and ExecuteLoanBack relies on that order, so a new condition with a placeholder
	 * must keep it or change the binding as well. With tableNum above zero, running each tableNo
	 * from 0 to tableNum-1 once covers every loan_balance row exactly once.
	 */
	public void updateOverAndPay(String datadate, Connection con,int tableNum, int tableNo) throws SQLException, ParseException{
		String otherInfo = "";
		String otherInfoLike = "";
		
		//按lb的ROWID所在文件号与块号拼接后对tableNum取模，只处理余数为tableNo的那部分数据，便于分批并行执行
		//借据信息
		String loanBalanceSQL = " insert into table_name(" +
								"putoutno," +
								"customername," +
								"customerid," +
								"orgid," +
								"partnername," +
								"businesssum," +
								"putoutdate," +
								"executerate," +
								"normalbalance," +
								"overduebalance," +
								"payinte," +
								"payinnerinte," +
								"payoutinte," +
								"payoutintefine," +
								"commonflag," +
								"transferorgname," +
								"contractserialno) " +
							" select " +
								"putoutno," +
								"customername," +
								"customerid," +
								"orgid," +
								"partnername," +
								"businesssum," +
								"putoutdate," +
								"executerate," +
								"normalbalance," +
								"overduebalance," +
								"payinte," +
								"payinnerinte," +
								"payoutinte," +
								"payoutintefine," +
								"commonflag," +
								"transferorgname," +
								"contractserialno " +
							" from loan_balance lb where lb.commonflag is null "+otherInfo+
							" and exists " +
								"(select 1 " +
								" from loanback_status ls" + 
								" where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " + 
							" and lb.loanstatus in ('0','1') " +
							" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
							otherInfoLike;
		
		//业务申请
		String businessApplySQL = " insert into BUSINESS_APPLY_INTERIM(" +
									"serialno," +
									"customerid," +
									"customername," +
									"businesstype," +
									"businesssum," +
									"loanterm," +
									"channel," +
									"saleteamid," +
									"signaddress," +
									"bar_code_no," +
									"approvelevel," +
									"businessassistant," +
									"signuserid) " +
								" select " +
									"serialno," +
									"customerid," +
									"customername," +
									"businesstype," +
									"businesssum," +
									"loanterm," +
									"channel," +
									"saleteamid," +
									"signaddress," +
									"bar_code_no," +
									"approvelevel," +
									"businessassistant," +
									"signuserid " +
								" from BUSINESS_APPLY where serialno in " +
									"(select bp.applyserialno from loan_balance lb,business_putout bp " +
									" where lb.commonflag is null "+otherInfo+
									" and exists " +
										"(select 1 " +
										" from loanback_status ls " +
										" where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
									" and bp.serialno = lb.putoutno " +
									" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
									otherInfoLike+")"; 
		
		//还款计划
		String loanbackStatusSQL = " insert into loanback_status_interim(" +
									"putoutno," +
									"orgid," +
									"sterm," +
									"paydate," +
									"accdate," +
									"payoverduecorp," +
									"actualoverduecorp," +
									"payinte," +
									"actualinte, " +
									"payinnerinte," +
									"actualinnerinte," +
									"payoutinte," +
									"actualoutinte," +
									"payoutintefine," +
									"actualoutintefine," +
									"payinnerintefine, " +
									"actualinnerintefine," +
									"payamount1," +
									"actualpayamount1," +
									"paymoney," +
									"actualpaymoney," +
									"payoffflag," +
									"consulefee," +
									"actualconsulefee) " +
								" select " +
									"putoutno," +
									"orgid," +
									"sterm," +
									"paydate," +
									"accdate," +
									"payoverduecorp," +
									"actualoverduecorp," +
									"payinte," +
									"actualinte, " +
									"payinnerinte," +
									"actualinnerinte," +
									"payoutinte," +
									"actualoutinte," +
									"payoutintefine," +
									"actualoutintefine," +
									"payinnerintefine, " +
									"actualinnerintefine," +
									"payamount1," +
									"actualpayamount1," +
									"paymoney," +
									"actualpaymoney," +
									"payoffflag," +
									"consulefee," +
									"actualconsulefee " +
								" from loanback_status " +
								" where putoutno in " +
									"(select lb.putoutno from loan_balance lb where lb.commonflag is null "+otherInfo+
									" and exists (select 1 " +
										" from loanback_status ls " +
										" where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
									" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
									")" +
								" and " +
								" paydate <= ?"+
								otherInfoLike;
		
		//出账申请，扣款账号deductaccno存入gatheringcardid
		String businessPutoutSQL = " insert into business_putout_interim(" +
										"serialno," +
										"accountinbank," +
										"gatheringname," +
										"authorizeddebitchannels," +
										"contractserialno," +
										"applyserialno," +
										"bar_code_no," +
										"operateorgid," +
										"operateuserid," +
										"OverDueBalance," +
										"dcstatus," +
										"gatheringcardid," +
										"uplserialno," +
										"approvalbusinesstype) " +
									" select " +
										"serialno," +
										"accountinbank," +
										"gatheringname," +
										"authorizeddebitchannels," +
										"contractserialno," +
										"applyserialno," +
										"bar_code_no," +
										"operateorgid," +
										"operateuserid," +
										"OverDueBalance," +
										"dcstatus," +
										"deductaccno," +
										"uplserialno," +
										"approvalbusinesstype " +
									" from business_putout " +
									" where serialno in " +
										"(select lb.putoutno from loan_balance lb where lb.commonflag is null "+otherInfo+
										" and exists (select 1 from loanback_status ls " +
											" where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " +
										" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
										otherInfoLike+")";
		
		//个人信息       
		String indInfoSQL = " insert into ind_info_interim(" +
									"customerid," +
									"fullname," +
									"sex," +
									"certid," +
									"certtype," +
									"addressid," +
									"familyadd," +
									"employeetype," +
									"WorkCorp," +
									"WorkProvinces," +
									"WorkAdd," +
									"WorkTel," +
									"FamilyProvinces," +
									"MobileTelephone," +
									"FamilyTel," +
									"nativeplace) " +
								" select " +
									"customerid," +
									"fullname," +
									"sex," +
									"certid," +
									"certtype," +
									"addressid," +
									"familyadd," +
									"employeetype," +
									"WorkCorp," +
									"WorkProvinces," +
									"WorkAdd," +
									"WorkTel," +
									"FamilyProvinces," +
									"MobileTelephone," +
									"FamilyTel," +
									"nativeplace " +
								" from ind_info where customerid in " +
									"(select lb.customerid from loan_balance lb where lb.commonflag is null "+otherInfo+
									" and exists (select 1  from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " + 
									" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
									otherInfoLike+")";
		
		//联系人      
		String indRelativeSQL = " insert into ind_relative_interim(" +
									"objectno," +
									"name_relative," +
									"relationship," +
									"mobiletelephone," +
									"type_relative," +
									"remark) " +
								" select " +
									"objectno," +
									"name_relative," +
									"relationship," +
									"mobiletelephone," +
									"type_relative," +
									"replace(replace(remark,chr(10),''),chr(13),'') as remark " +
								" from ind_relative " +
								" where exists " +
									"(select 1 from business_putout where applyserialno = objectno" +
									" and exists " +
										"(select 1 from loan_balance lb where serialno = lb.putoutno and lb.commonflag is null "+otherInfo+
										" and exists (select 1  from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " + 
										" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
										otherInfoLike+")"+
									")";  
		
		//五级信息
		String creditProvisionSQL = " insert into credit_provision_interim(" +
									"putoutno," +
									"overdays," +
									"occurmonth," +
									"creditbalance," +
									"calcoverinte," +
									"mx) " +
								" select " +
									"putoutno," +
									"overdays," +
									"occurmonth," +
									"creditbalance," +
									"calcoverinte," +
									"mx " +
								" from credit_provision where putoutno in " +
									"(select lb.putoutno from loan_balance lb where lb.commonflag is null "+otherInfo+
									" and exists (select 1  from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate < ? and ls.payoffflag = '0') " + 
									" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?)" +
									otherInfoLike+")"; 
		
		// This statement alone also limits loanstatus to '0' or '1'; the related-table statements
		// use only the commonflag, overdue-term and slice conditions. Because the overdue test is
		// an EXISTS and not a join, a loan with several unpaid past-due terms is still inserted
		// only once. As a slice example, a row in file 7, block 1234 gives the number 71234, and
		// MOD(71234, 4) = 2, so with tableNum 4 only the run with tableNo 2 takes it.
		ExecuteNew(loanBalanceSQL, tableNum, tableNo,con,datadate);
		
		// Applications are reached through the applyserialno of each qualifying loan's putout, and
		// the IN subquery copies an application once per run even if several qualifying putouts
		// point to it.
		ExecuteNew(businessApplySQL, tableNum, tableNo,con,datadate);
		
		// Copies every term of each qualifying loan, paid or not, whose paydate falls on or before
		// one month after the data date, so terms due within that month come along with the
		// overdue ones.
		ExecuteLoanBack(loanbackStatusSQL, tableNum, tableNo, con, datadate);
		
		ExecuteNew(businessPutoutSQL, tableNum, tableNo, con, datadate);
		
		// Customers are matched on customerid, so a customer with several qualifying loans in one
		// slice is copied once. A customer whose loans fall in different slices is copied by each
		// of those runs.
		ExecuteNew(indInfoSQL, tableNum, tableNo, con, datadate);
		
		// A contact is copied when its objectno is the applyserialno of a putout whose loan
		// qualifies, and chr(10) and chr(13) are stripped from remark so the copy holds no line
		// breaks.
		ExecuteNew(indRelativeSQL, tableNum, tableNo, con, datadate);
		
		ExecuteNew(creditProvisionSQL, tableNum, tableNo, con, datadate);
	}
	
	/**
	 * Binds the data date first and the slice count and number second and third, then runs the
	 * statement and commits it. The commit requires auto-commit to be off on the connection,
	 * because JDBC rejects commit in auto-commit mode. If execute throws, the exception propagates
	 * before the commit and no rollback is issued here. The statement is closed in finally in
	 * every case, and if prepareStatement itself fails, ps stays null and nothing is closed.
	 */
	private void ExecuteNew(String SQL,int tableNum, int tableNo,Connection con,String datadate) throws SQLException, ParseException{
		PreparedStatement ps = null;
		try{
			ps = con.prepareStatement(SQL);
			ps.setString(1, datadate);
			ps.setInt(2, tableNum);
			ps.setInt(3, tableNo);
			ps.execute();
			con.commit();
		}finally{
			if(ps != null){
				ps.close();
			}
		}
	}
	
	//还款计划取到数据日期的下一个月为止
	private void ExecuteLoanBack(String SQL,int tableNum, int tableNo,Connection con,String datadate) throws SQLException, ParseException{
		// Binds the same three values as ExecuteNew, plus the upper paydate bound as the fourth
		// placeholder. datadate must parse as yyyy/MM/dd; otherwise a ParseException is thrown
		// before the statement is prepared, and the loan and application tables stay committed.
		// The bound is formatted back with the same pattern, so it reaches the SQL in the same
		// form as the data date.
		PreparedStatement ps = null;
		try{
			SimpleDateFormat sp = new SimpleDateFormat("yyyy/MM/dd");
			StringBuffer firstDate = new StringBuffer(datadate);
			Date mydate = sp.parse(datadate);
			// Date.setMonth normalises overflow. Month index 11 plus one rolls into January of the
			// next year. A day past the end of the new month spills forward, so /01/31 becomes
			// /03/03, or /03/02 in a leap year.
			mydate.setMonth(mydate.getMonth()+1);
			StringBuffer secondDate = new StringBuffer(sp.format(mydate));
			ps = con.prepareStatement(SQL);
			ps.setString(1, datadate);
			ps.setInt(2, tableNum);
			ps.setInt(3, tableNo);
			ps.setString(4, secondDate.toString());
			ps.execute();
			con.commit();
		}finally{
			if(ps != null){
				ps.close();
			}
		}
	}
}
