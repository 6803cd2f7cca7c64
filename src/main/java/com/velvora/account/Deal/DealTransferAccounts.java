/*
 * Posts ledger entries for back_bill rows whose loan_balance row has a transfer contract number,
 * in two batch jobs that each run two query passes on one connection with auto-commit off. Each
 * selected row is copied into InputPara, passed to LedgerDeal with the "LoanBalance" registration,
 * and its billno is queued in an update that sets haspay to '1'. Every pass filters on haspay
 * being null, so flushed rows drop out of later passes. Ledger writes and haspay updates are
 * flushed together every 500 rows and after each pass. On any exception the statements and ledger
 * helpers are closed, the connection is rolled back and the exception is rethrown; neither method
 * calls commit itself.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;

import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class DealTransferAccounts extends TransProvider{
	/**
	 * Rows queued since the last flush, shared by all passes and both methods of one instance; the
	 * end-of-pass flushes do not reset it, so the count toward the next 500-row flush continues
	 * from where it stood.
	 */
	private int deductNum = 0;
	/**
	 * 批处理批处理转贴现回购融资信息
	 * 
	 * @throws Exception
	 */
	public void batchDealAccounts(String transNo,String accDate, Connection conn) throws Exception {
		// With auto-commit off, the ledger writes and haspay updates of both passes stay in one
		// transaction that either catch block can roll back.
		conn.setAutoCommit(false);
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LedgerDetail LedgerDetail = new LedgerDetail();
		// Both ledger helpers are bound to conn here, before any LedgerDeal call or executeBatch
		// uses them.
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// One map is carried through every row of both passes rather than built per row, so any
		// key a row does not set keeps the previous row's value.
		HashMap<String, AttributeField> InputPara = new HashMap<String, AttributeField>();
		
		// Marks a bill as handled; calls are batched and flushed in step with the ledger batches.
		PreparedStatement ps1 = conn.prepareStatement("update back_bill set haspay='1' where billno=?");
		
		// Totals actualoutinte plus actualoutintefine over every back_bill row of one putoutno and
		// date; used only for bill types 21 and 23 in the first pass.
		PreparedStatement pspyc = conn.prepareStatement("select sum(actualoutinte+actualoutintefine) as outsum from back_bill where putoutno=? and accdate=?");
		ResultSet rspyc  = null;
		
		PreparedStatement pspy = null;
		ResultSet rspy = null;
		String serialNo="";
		try {
			//核算转收利息和转贴补差
			pspy = conn.prepareStatement("select lb.putoutno, lb.currency, lb.orgid, bb.billno, bb.actualoverduecorp, bb.actualinte, bb.actualinnerinte, bb.actualoutinte," +
										 " bb.actualinnerintefine,  bb.actualoutintefine, bb.poundage, bb.actualbankinte, bb.billtype, lb.loanstatus " +
										 "  from back_bill bb, ics_pams pa, loan_balance lb where lb.putoutno = bb.putoutno " +
										 "and bb.billno = pa.putoutno and pa.flag = '1' " +
										 "and bb.transflag is null and lb.transfercontractno is not null  and bb.haspay is null  " +
										 "and bb.billtype in ('20', '21', '22', '23', '24') " +
										 "and pa.inputdate = ?"); 
			// The first pass takes unflagged, unpaid bills of types 20 to 24 that have an ics_pams
			// row with flag '1'; the date binds to ics_pams.inputdate, not to back_bill.accdate.
			pspy.setString(1, accDate);
			rspy = pspy.executeQuery();
			while (rspy.next()) {
				// For example, transNo "T01" and billno "B9" give serialNo "T01B9".
				serialNo = transNo+rspy.getString("billno");
				InputPara  = SetInputPara(InputPara,"TransNo", transNo);
				InputPara= SetInputPara(InputPara,"BillNo", rspy.getString("billno"));
				InputPara= SetInputPara(InputPara,"SerialNo", serialNo);
				InputPara= SetInputPara(InputPara,"AccDate", accDate);
				InputPara= SetInputPara(InputPara,"PutOutNo", rspy.getString("putoutno"));
				InputPara= SetInputPara(InputPara,"Currency", rspy.getString("currency"));
				InputPara= SetInputPara(InputPara,"OrgID", rspy.getString("orgid"));
				InputPara= SetInputPara(InputPara,"ActualInte", rspy.getDouble("actualinte"));
				InputPara= SetInputPara(InputPara,"ActualInnerInte", rspy.getDouble("actualinnerinte"));
				InputPara= SetInputPara(InputPara,"ActualOverdueCorp", rspy.getDouble("actualoverduecorp"));
				InputPara= SetInputPara(InputPara,"ActualOutInte", rspy.getDouble("actualoutinte"));
				InputPara= SetInputPara(InputPara,"ActualInnerInteFine", rspy.getDouble("actualinnerintefine"));
				InputPara= SetInputPara(InputPara,"ActualOutInteFine", rspy.getDouble("actualoutintefine"));
				InputPara= SetInputPara(InputPara,"Poundage", rspy.getDouble("poundage"));//转贴现手续费
				InputPara= SetInputPara(InputPara,"BankInte", rspy.getDouble("actualbankinte"));//转入时的利息总额
				
				String billType = rspy.getString("billtype");
				// Example: actualinte 30, poundage 5 and an outsum of 12 give ActualInte 0 and
				// Poundage 35, so the interest is booked as fee instead.
				if("21".equals(billType) || "23".equals(billType)){
					//如果发现买断额借据本月已经计提过利息，则不放入当月转收利息中
					pspyc.setString(1,rspy.getString("putoutno"));
					pspyc.setString(2,accDate);
					rspyc= pspyc.executeQuery();
					// If no rows match, SQL SUM yields NULL and getDouble returns 0, so the branch
					// below is skipped.
					double sum = 0;
					if(rspyc.next()){
						sum = rspyc.getDouble("outsum");
					}
					rspyc.close();
					if(sum>0){
						InputPara= SetInputPara(InputPara,"ActualInte", 0.0);	
						InputPara= SetInputPara(InputPara,"Poundage", rspy.getDouble("poundage")+rspy.getDouble("actualinte"));
					}
				}
				
				// The entry is posted before the bill is queued as paid, so a failure in
				// LedgerDeal leaves haspay unset and the catch block rolls everything back.
				LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance",null));
				ps1.setString(1, rspy.getString("billno"));
				ps1.addBatch();
				deductNum++;
				// Every 500 rows the general ledger, detail and haspay batches are executed
				// together, so the ledger and the paid flags advance in step.
				if(deductNum>=500){
					LedgerGeneral.executeBatch();
					LedgerDetail.executeBatch();
					ps1.executeBatch();
					deductNum=0;
				}
			}
			rspy.close();
			// Flushing here writes the haspay flags before the second query runs, so bills posted
			// in the first pass are excluded by its haspay filter.
			LedgerGeneral.executeBatch();
			LedgerDetail.executeBatch();
			ps1.executeBatch();
			pspy.close();
			// pspyc is closed here because the second pass has no type 21/23 check.
			pspyc.close();
		} catch (Exception e) {
			if( rspy!=null) rspy.close();
			if( pspy!=null) pspy.close();
			if( pspyc!=null) pspyc.close();
			LedgerGeneral.close();
			LedgerDetail.close();
			if( ps1!=null) ps1.close();
			// Everything is closed before rollback; the ledger helpers are closed here too, so the
			// second pass is never reached after a failure.
			conn.rollback();
			throw e;
		}
		
		try {
			//核算转收利息和转贴补差
			pspy = conn.prepareStatement("select bb.putoutno, bb.currency, bb.orgid, bb.billno, bb.actualoverduecorp, " +
										"bb.actualinte, bb.actualinnerinte, bb.actualoutinte, " +
										"bb.actualinnerintefine, bb.actualoutintefine, bb.poundage, bb.actualbankinte " +
										"from back_bill bb " +
										"where bb.transflag is null and bb.billtype in ('20', '21', '22', '23', '24')  " +
										"and bb.billstatus='1' and bb.actualoverduecorp+bb.actualinnerintefine+bb.actualoutintefine=0  " +
										"and bb.haspay is null  and bb.actualinte+bb.actualinnerinte+bb.actualoutinte-bb.actualbankinte=0 " +
										"and bb.accdate=?" +
										" and exists(select '1' from loan_balance lb where lb.putoutno=bb.putoutno and lb.transfercontractno is not null )"); 
			// The second pass takes unpaid bills of types 20 to 24 dated accDate with billstatus
			// '1', whose overdue principal and two fines sum to zero and whose three interest
			// columns sum exactly to actualbankinte; no ics_pams row is required.
			pspy.setString(1, accDate);
			rspy = pspy.executeQuery();
			while (rspy.next()) {
				serialNo = transNo+rspy.getString("billno");
				InputPara  = SetInputPara(InputPara,"TransNo", transNo);
				InputPara= SetInputPara(InputPara,"BillNo", rspy.getString("billno"));
				InputPara= SetInputPara(InputPara,"SerialNo", serialNo);
				InputPara= SetInputPara(InputPara,"AccDate", accDate);
				InputPara= SetInputPara(InputPara,"PutOutNo", rspy.getString("putoutno"));
				InputPara= SetInputPara(InputPara,"Currency", rspy.getString("currency"));
				InputPara= SetInputPara(InputPara,"OrgID", rspy.getString("orgid"));
				InputPara= SetInputPara(InputPara,"ActualInte", rspy.getDouble("actualinte"));
				InputPara= SetInputPara(InputPara,"ActualInnerInte", rspy.getDouble("actualinnerinte"));
				// The query only admits rows whose overdue principal and fines sum to zero, so
				// these are sent as 0.0. Poundage is zeroed whatever the column holds.
				InputPara= SetInputPara(InputPara,"ActualOverdueCorp", 0.0);
				InputPara= SetInputPara(InputPara,"ActualOutInte", rspy.getDouble("actualoutinte"));
				InputPara= SetInputPara(InputPara,"ActualInnerInteFine", 0.0);
				InputPara= SetInputPara(InputPara,"ActualOutInteFine", 0.0);
				InputPara= SetInputPara(InputPara,"Poundage", 0.0);//转贴现手续费
				InputPara= SetInputPara(InputPara,"BankInte", rspy.getDouble("actualbankinte"));//转入时的利息总额
				
				LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance",null));
				ps1.setString(1, rspy.getString("billno"));
				ps1.addBatch();
				deductNum++;
				if(deductNum>=500){
					LedgerGeneral.executeBatch();
					LedgerDetail.executeBatch();
					ps1.executeBatch();
					deductNum=0;
				}
			}
			rspy.close();

			LedgerGeneral.executeBatch();
			LedgerDetail.executeBatch();
			ps1.executeBatch();
			// The ledger helpers and ps1 are closed only after the second pass, since both passes
			// share them.
			LedgerGeneral.close();
			LedgerDetail.close();
			pspy.close();
			ps1.close();
		} catch (Exception e) {
			if( rspy!=null) rspy.close();
			LedgerGeneral.close();
			LedgerDetail.close();
			if( pspy!=null) pspy.close();
			if( ps1!=null) ps1.close();
			conn.rollback();
			throw e;
		}
		return;
	}

	/**
	 * 批处理转贴现冲销记账
	 */
	public void batchTransferRush(String transNo,String accDate, Connection conn) throws Exception {
		// The same transaction and flushing arrangement as batchDealAccounts, applied to bills of
		// type '51', whose amounts are posted as absolute values.
		conn.setAutoCommit(false);
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> InputPara = new HashMap<String, AttributeField>();
	
		PreparedStatement ps1 = conn.prepareStatement("update back_bill set haspay='1' where billno=?");
		
		PreparedStatement pspyc = conn.prepareStatement("select sum(actualoutinte+actualoutintefine) as outsum from back_bill where putoutno=? and accdate=?");
		ResultSet rspyc  = null;
		// Fetches the original bill named by relativebillno, to learn its type, its actualbankinte
		// and the date it was booked.
		PreparedStatement pserelbb = conn.prepareStatement("select billtype,actualbankinte,accdate from back_bill where billno = ?");
		ResultSet rserlbb  = null;
		
		PreparedStatement pspy = null;
		ResultSet rspy = null;
		String serialNo="";
		try {
			//核算转收利息和转贴补差
			pspy = conn.prepareStatement(
							" select lb.putoutno,lb.currency,lb.orgid, " +
							"bb.billno,bb.relativebillno, " +
							"bb.actualoverduecorp,  " +
							"bb.actualinte,bb.actualinnerinte,bb.actualoutinte,bb.actualinnerintefine,bb.actualoutintefine, " +
							" bb.poundage " +
							"from back_bill bb, loan_balance lb  " +
							"where lb.putoutno = bb.putoutno  " +
							"and bb.billtype = '51' and  " +
							"lb.transfercontractno is not null  and bb.haspay is null  " +
							"and  exists(select '1' from ics_pams ip where ip.putoutno=bb.billno and ip.flag='1' and ip.inputdate=?) "
							); 
			// The first pass takes unpaid type '51' bills on loans with a transfer contract that
			// have an ics_pams row for the billno with flag '1' and inputdate equal to accDate.
			pspy.setString(1, accDate);
			rspy = pspy.executeQuery();
			String relbilltype = "";
			double bankinte = 0.0;
			String relaccdate = "";
			while (rspy.next()) {
				serialNo = transNo+rspy.getString("billno");
				InputPara  = SetInputPara(InputPara,"TransNo", transNo);
				InputPara= SetInputPara(InputPara,"BillNo", rspy.getString("billno"));
				InputPara= SetInputPara(InputPara,"SerialNo", serialNo);
				InputPara= SetInputPara(InputPara,"AccDate", accDate);
				InputPara= SetInputPara(InputPara,"PutOutNo", rspy.getString("putoutno"));
				InputPara= SetInputPara(InputPara,"Currency", rspy.getString("currency"));
				InputPara= SetInputPara(InputPara,"OrgID", rspy.getString("orgid"));
				// Absolute values are used throughout, so an amount of -40 on the reversal row
				// reaches the ledger as 40.
				InputPara= SetInputPara(InputPara,"ActualInte", Math.abs(rspy.getDouble("actualinte")));
				InputPara= SetInputPara(InputPara,"ActualInnerInte", Math.abs(rspy.getDouble("actualinnerinte")));
				InputPara= SetInputPara(InputPara,"ActualOverdueCorp", Math.abs(rspy.getDouble("actualoverduecorp")));
				InputPara= SetInputPara(InputPara,"ActualOutInte", Math.abs(rspy.getDouble("actualoutinte")));
				InputPara= SetInputPara(InputPara,"ActualInnerInteFine", Math.abs(rspy.getDouble("actualinnerintefine")));
				InputPara= SetInputPara(InputPara,"ActualOutInteFine", Math.abs(rspy.getDouble("actualoutintefine")));
				InputPara= SetInputPara(InputPara,"Poundage", Math.abs(rspy.getDouble("poundage")));//转贴现手续费
				
				// Reset on every row, so if no original bill is found, the previous row's type and
				// amounts are not reused: BankInte becomes 0 and the type 21/23 check is skipped.
				relbilltype = "";
				bankinte = 0.0;
				relaccdate = "";
				//找到原转入记录类型
				pserelbb.setString(1, rspy.getString("relativebillno"));
				rserlbb = pserelbb.executeQuery();
				if(rserlbb.next()){
					relbilltype = rserlbb.getString("billtype");
					bankinte = rserlbb.getDouble("actualbankinte");
					relaccdate = rserlbb.getString("accdate");
				}
				rserlbb.close();
				InputPara= SetInputPara(InputPara,"BankInte", Math.abs(bankinte));//转出冲销转入时的利息
				
				if("21".equals(relbilltype) || "23".equals(relbilltype)){
					//如果发现买断额借据本月已经计提过利息，则不放入当月转收利息中
					pspyc.setString(1,rspy.getString("putoutno"));
					// The sum is taken on the original bill's accdate, not on accDate. Example:
					// actualinte -30, poundage -5 and a positive sum give ActualInte 0 and
					// Poundage 35.
					pspyc.setString(2,relaccdate);
					rspyc= pspyc.executeQuery();
					double sum = 0;
					if(rspyc.next()){
						sum = rspyc.getDouble("outsum");
					}
					rspyc.close();
					if(sum>0){
						InputPara= SetInputPara(InputPara,"ActualInte", 0.0);	
						InputPara= SetInputPara(InputPara,"Poundage", Math.abs(rspy.getDouble("poundage"))+Math.abs(rspy.getDouble("actualinte")));
					}
				}
				
				LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance",null));
				ps1.setString(1, rspy.getString("billno"));
				ps1.addBatch();
				deductNum++;
				if(deductNum>=500){
					LedgerGeneral.executeBatch();
					LedgerDetail.executeBatch();
					ps1.executeBatch();
					deductNum=0;
				}
			}
			// The batches are flushed before the second query runs, so its haspay filter excludes
			// the bills posted in this pass.
			LedgerGeneral.executeBatch();
			LedgerDetail.executeBatch();
			ps1.executeBatch();
			rspy.close();
			pspy.close();
			pspyc.close();
		} catch (Exception e) {
			if( rspy!=null) rspy.close();
			if( pspy!=null) pspy.close();
			if( pspyc!=null) pspyc.close();
			LedgerGeneral.close();
			LedgerDetail.close();
			if( ps1!=null) ps1.close();
			conn.rollback();
			throw e;
		}
		
		try {
			//核算转收利息和转贴补差
			pspy = conn.prepareStatement(
							" select lb.putoutno,lb.currency,lb.orgid, " +
							"bb.billno, " +
							"bb.actualoverduecorp,  " +
							"bb.actualinte,bb.actualinnerinte,bb.actualoutinte,bb.actualinnerintefine,bb.actualoutintefine, " +
							" bb.poundage " +
							"from back_bill bb, loan_balance lb  " +
							"where lb.putoutno = bb.putoutno  " +
							"and bb.billtype = '51'" +
							" and accdate=? and bb.billstatus='1' " +
							"and " +
							" lb.transfercontractno is not null and bb.haspay is null and" +
							" exists(select '1' from back_bill b1 where b1.billno=bb.relativebillno and " +
							" b1.transflag is null and" +
							" b1.actualbankinte=b1.actualinte+b1.actualinnerinte+b1.actualoutinte+b1.actualinnerintefine+b1.actualoutintefine+b1.actualoverduecorp+b1.poundage)"
							); 
			// The second pass takes unpaid type '51' bills with billstatus '1' whose original bill
			// has no transflag and an actualbankinte equal to the sum of its seven amount columns;
			// no ics_pams row is required.
			pspy.setString(1, accDate);
			rspy = pspy.executeQuery();
			while (rspy.next()) {
				serialNo = transNo+rspy.getString("billno");
				InputPara  = SetInputPara(InputPara,"TransNo", transNo);
				InputPara= SetInputPara(InputPara,"BillNo", rspy.getString("billno"));
				InputPara= SetInputPara(InputPara,"SerialNo", serialNo);
				InputPara= SetInputPara(InputPara,"AccDate", accDate);
				InputPara= SetInputPara(InputPara,"PutOutNo", rspy.getString("putoutno"));
				InputPara= SetInputPara(InputPara,"Currency", rspy.getString("currency"));
				InputPara= SetInputPara(InputPara,"OrgID", rspy.getString("orgid"));
				InputPara= SetInputPara(InputPara,"ActualInte", Math.abs(rspy.getDouble("actualinte")));
				InputPara= SetInputPara(InputPara,"ActualInnerInte", Math.abs(rspy.getDouble("actualinnerinte")));
				InputPara= SetInputPara(InputPara,"ActualOverdueCorp", Math.abs(rspy.getDouble("actualoverduecorp")));
				InputPara= SetInputPara(InputPara,"ActualOutInte", Math.abs(rspy.getDouble("actualoutinte")));
				InputPara= SetInputPara(InputPara,"ActualInnerInteFine", Math.abs(rspy.getDouble("actualinnerintefine")));
				InputPara= SetInputPara(InputPara,"ActualOutInteFine", Math.abs(rspy.getDouble("actualoutintefine")));
				InputPara= SetInputPara(InputPara,"Poundage", Math.abs(rspy.getDouble("poundage")));//转贴现手续费
				// This is the absolute value of the sum, not a sum of absolute values: actualinte
				// -20 and poundage 5, all else 0, give 15, not 25.
				InputPara= SetInputPara(InputPara,"BankInte", Math.abs(rspy.getDouble("actualinte")+rspy.getDouble("actualinnerinte")+
						rspy.getDouble("actualoverduecorp")+rspy.getDouble("actualoutinte")+rspy.getDouble("actualinnerintefine")+
						rspy.getDouble("actualoutintefine")+rspy.getDouble("poundage")));//转入时的利息总额
				
				LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance",null));
				ps1.setString(1, rspy.getString("billno"));
				ps1.addBatch();
				deductNum++;
				if(deductNum>=500){
					LedgerGeneral.executeBatch();
					LedgerDetail.executeBatch();
					ps1.executeBatch();
					deductNum=0;
				}
			}
			rspy.close();

			LedgerGeneral.executeBatch();
			LedgerDetail.executeBatch();
			ps1.executeBatch();
			// The helpers and ps1 are closed only after the last flush, because both passes write
			// through them.
			LedgerGeneral.close();
			LedgerDetail.close();
			pspy.close();
			ps1.close();
		} catch (Exception e) {
			if( rspy!=null) rspy.close();
			LedgerGeneral.close();
			LedgerDetail.close();
			if( pspy!=null) pspy.close();
			if( ps1!=null) ps1.close();
			conn.rollback();
			throw e;
		}
		return;
	}
	
}
