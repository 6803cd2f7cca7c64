/*
 * Copies loans with commonflag '1' into the interim tables, together with their application,
 * repayment plan, putout, customer and contact rows. It also copies flag-null or flag-'2' loans
 * that share a contract with a flag-'1' loan. The same row slice as in OverdueAndPayforInfo
 * applies, and each of the six statements is committed separately through ExecuteNew or
 * ExecuteLoanBack. There is no overdue-term test, so the data date only sets the repayment plan's
 * upper paydate bound, and no provision rows are copied.
 */
package com.velvora.app.datax.gci.deductacc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OverdueAndPayforInfoDC {
	
	/**
	 * Placeholders here run tableNum then tableNo, with a third for the paydate bound in the
	 * repayment-plan statement, so no statement takes the data date in its loan filter. The
	 * loan-balance statement also copies loanstatus and applies no loanstatus filter.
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
								"contractserialno," +
								"loanstatus) " +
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
								"contractserialno," +
								"loanstatus " +
							" from loan_balance lb where (lb.commonflag = '1' or ((lb.commonflag is null or lb.commonflag = '2') and exists(select 1 from loan_balance lb1 where lb1.contractserialno=lb.contractserialno and lb1.commonflag='1')))"+otherInfo+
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
									" where (lb.commonflag = '1' or ((lb.commonflag is null or lb.commonflag = '2') and exists(select 1 from loan_balance lb1 where lb1.contractserialno=lb.contractserialno and lb1.commonflag='1')))"+otherInfo+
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
									"(select lb.putoutno from loan_balance lb where (lb.commonflag = '1' or ((lb.commonflag is null or lb.commonflag = '2') and exists(select 1 from loan_balance lb1 where lb1.contractserialno=lb.contractserialno and lb1.commonflag='1')))"+otherInfo+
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
									" from business_putout bp " +
									" where exists " +
										"(select 1 from loan_balance lb where lb.commonflag = '1' and lb.contractserialno = bp.contractserialno" +
										" and lb.putoutno = (select min(lb2.putoutno) from loan_balance lb2 where lb2.contractserialno = lb.contractserialno and lb2.commonflag = '1')" +
										" and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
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
									"(select lb.customerid from loan_balance lb where (lb.commonflag = '1' or ((lb.commonflag is null or lb.commonflag = '2') and exists(select 1 from loan_balance lb1 where lb1.contractserialno=lb.contractserialno and lb1.commonflag='1'))) and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))";
		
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
									"(select 1 from business_putout where objectno = applyserialno" +
									" and exists " +
										"(select 1 from loan_balance lb where serialno = lb.putoutno and (lb.commonflag = '1' or ((lb.commonflag is null or lb.commonflag = '2') and exists(select 1 from loan_balance lb1 where lb1.contractserialno=lb.contractserialno and lb1.commonflag='1'))) and (MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?))"+
									")";
		
		// A flag-null or flag-'2' loan qualifies through the EXISTS on lb1, which carries no slice
		// condition, so its flag-'1' sibling may sit in another slice. For example, if a contract
		// holds loan A with flag '1' and loan B with flag '2', each is inserted by the run whose
		// tableNo matches its own block's remainder.
		ExecuteNew(loanBalanceSQL, tableNum, tableNo,con,datadate);
		
		// Applications follow the putouts of the selected loans, so an application referenced by
		// putouts whose loans fall in two slices is copied by both runs.
		ExecuteNew(businessApplySQL, tableNum, tableNo,con,datadate);
		
		// Copies every term of each selected loan, paid or not, with paydate on or before one
		// month after the data date. No lower date limit applies, so settled past terms are
		// included.
		ExecuteLoanBack(loanbackStatusSQL, tableNum, tableNo, con, datadate);
		
		// Putouts are matched by contract, not by loan. Every putout of a contract whose
		// lowest-putoutno flag-'1' loan is in this slice is copied once, including putouts whose
		// loans carry any other flag. The slice comes from that flag-'1' row's block, so a putout
		// can land in a different slice from its own loan row.
		ExecuteNew(businessPutoutSQL, tableNum, tableNo, con, datadate);
		
		// Within one run the IN copies a customer once, but a customer with selected loans in
		// several slices is copied by each of those runs.
		ExecuteNew(indInfoSQL, tableNum, tableNo, con, datadate);
		
		// Contacts link through the putout's applyserialno, and their remarks lose chr(10) and
		// chr(13). The slice that counts is that of the loan matched to the putout, not that of
		// its flag-'1' sibling.
		ExecuteNew(indRelativeSQL, tableNum, tableNo, con, datadate);
	}
	
	/**
	 * Binds only the slice count and number, because these statements have no data-date
	 * placeholder, and leaves datadate unbound. It commits after each statement, which requires
	 * auto-commit to be off, and closes the statement in finally even when execute throws.
	 */
	private void ExecuteNew(String SQL,int tableNum, int tableNo,Connection con,String datadate) throws SQLException, ParseException{
		PreparedStatement ps = null;
		try{
			ps = con.prepareStatement(SQL);
			ps.setInt(1, tableNum);
			ps.setInt(2, tableNo);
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
		// Parses datadate as yyyy/MM/dd, adds one month and binds the result as the third
		// placeholder. A datadate that does not parse throws ParseException after the loan and
		// application inserts are already committed, so those rows stay in the interim tables.
		PreparedStatement ps = null;
		try{
			SimpleDateFormat sp = new SimpleDateFormat("yyyy/MM/dd");
			StringBuffer firstDate = new StringBuffer(datadate);
			Date mydate = sp.parse(datadate);
			// Month overflow is normalised, so index 11 plus one becomes January of the following
			// year and /01/31 becomes /03/03.
			mydate.setMonth(mydate.getMonth()+1);
			StringBuffer secondDate = new StringBuffer(sp.format(mydate));
			ps = con.prepareStatement(SQL);
			ps.setInt(1, tableNum);
			ps.setInt(2, tableNo);
			ps.setString(3, secondDate.toString());
			ps.execute();
			con.commit();
		}finally{
			if(ps != null){
				ps.close();
			}
		}
	}
}
