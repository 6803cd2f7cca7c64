/*
 * Scheduled Quartz job that purges stored credit-report data for individual customers whose
 * business applications have approve status 1000, 2000 or 3000. It opens a transaction through the
 * inherited getSqlca and collects report refids by matching each report's queried certificate
 * number and name to a customer with such an application. For every refid it deletes the matching
 * rows from the report table and its detail tables. All deletes share one transaction that is
 * committed once at the end; on failure it rolls back, logs and rethrows as a
 * JobExecutionException, and the finally block disconnects.
 */
package com.velvora.quartz;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 删除征信审批（通过、拒绝、放弃）
 */
public class ClearReportJob extends RuleJob implements Job{
	public ClearReportJob() {
		super();
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("ClearReportJob:execute()=== 删除征信审批（通过、拒绝、放弃） START TIME："+df.format(new Date()));
		Transaction Sqlca = null;
		try{
			// getSqlca returns null when configuration or connection fails; the next call then
			// throws into the catch below, where rollback is skipped because Sqlca is null.
			Sqlca = getSqlca();
			// A customer with several qualifying applications, or several customers matching one
			// report, yields the same refid more than once; the repeated deletes then simply match
			// no rows.
			ASResultSet ars = Sqlca.getASResultSet("select cc.refid from ccf_ccfreport cc ,  business_apply ba,ind_info ii  where cc.queryedidno = ii.certid and cc.queryedname = ii.fullname and ii.customerid=ba.customerid and ba.approvestatus in ('1000','2000','3000')");
			while(ars.next()){
				// The current refid is spliced into every statement as a quoted literal, and one
				// script string holds one delete per table for it.
				String allsql = "delete from ccf_ccfreport ccf_creditcarddetailinfo   where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_creditcarddetailinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_especialbusinessinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_housaccumulationfundinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_loanassuredetailinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_loandetailinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_partyselfdeclaration where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_payingstateoflatest24mon where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_acc_fund where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_adminaward where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_admin_punishment where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_announce where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_asset_disposition where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_assurer_repay where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_awardcredit_info where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_contract_info where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_curraccount_info where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_curr_overdue where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_illuminate where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_overdue_record where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_bank_repay_info where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_civil_judgement where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_competence where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_creditsummarycue where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_credit_detail where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_dissentinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_endow_ins_deliver where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_endow_ins_deposit where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_fellback_sum where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_force_execution where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_guarantee where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_identity where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_overdue_sum where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_professional where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_query_record_sum where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_residence where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_salvation where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_shareanddebt_sum where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_tax_arrear where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_tel_payment where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_pbc_vehicle where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_peresultonbalanceaccountinfo where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_queryrecord where  refid='"+ars.getString(1)+"';"+
						"delete from ccf_transaction_log where  refid='"+ars.getString(1)+"';";
				// Each statement is sent separately. String.split drops the trailing empty element
				// left by the final ';', so no blank statement is executed.
				for(String sql : allsql.split(";")){
					Sqlca.executeSQL(sql);
				}
			}
			// There is one commit for the whole run, so a failure on any table or refid undoes the
			// deletes already made for earlier refids.
			Sqlca.commit();
		}catch(Exception e){
			e.printStackTrace();
			try{
				if(Sqlca!=null){
					Sqlca.rollback();//回滚
				}
			}catch(SQLException e1){
				logger.error("ClearReportJob:execute()=== 删除征信审批（通过、拒绝、放弃） ERROR TIME："+df.format(new Date()), e1);
				// The original exception e is wrapped here, not the rollback error e1, which is
				// only logged.
				throw new JobExecutionException(e);
			}
			logger.error("ClearReportJob:execute()=== 删除征信审批（通过、拒绝、放弃） ERROR TIME："+df.format(new Date()), e);
			throw new JobExecutionException(e);
		}finally{
			try{
				if(Sqlca != null){
					// Disconnect errors are only logged, so an exception already thrown by the
					// catch block is not replaced.
					Sqlca.disConnect();
					Sqlca = null;
				}
			}catch(Exception ex){
				ex.printStackTrace();
				logger.error("ClearReportJob:execute()=== 删除征信审批（通过、拒绝、放弃） ERROR TIME："+df.format(new Date()), ex);
			}
		}
		// This end line is logged only when no exception escaped the try block.
		logger.info("ClearReportJob:execute()=== 删除征信审批（通过、拒绝、放弃） END TIME："+df.format(new Date()));
	}
}
