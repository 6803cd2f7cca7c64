/*
 * Pushes loan lifecycle stage changes out of the credit tables. Each run of runOP scans
 * aheadwill_info, business_apply, flow_task, business_contract, loan_balance and business_putout
 * for applications that have reached a stage but have no loanstatus_changenotice row of that
 * stage's type yet. For each hit the same four steps run in order: insert the notice row, update
 * apply_loan_info, call insertLoanStatusChange to add a loan_status_change row, and call
 * pushLoanStatus2DISP, which reads apply_loan_info and customer_info, builds a JSON message and
 * queues it through NoticeMessageService. runOP first calls BusinessChannelState for applications
 * whose business_apply.formerserialno starts with DS, then runs its own isDspc blocks. All methods
 * share one Transaction on the caller's connection, and the notice table is the shared record of
 * which stages were already sent.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.SqlObject;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 贷款全生命周期阶段流程回传
 */
public class LoanStatuNoticeActionNew extends TimeO {
	/**
	 * Sends stage notices for isDspc applications in a fixed order: face-sign pass 40, face-sign
	 * reject 45, credit pass 50, approval pass 60, approval reject 65 (three sources), putout 70,
	 * putout reject 75. Later blocks only fire once an earlier notice exists, and each block
	 * queries after the previous one has written. So one application can move through several
	 * stages in a single run, and reordering the blocks delays or blocks stages.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		// The Transaction wraps the connection passed in by the caller. Every query, serial
		// allocation and prepared statement in this class, including those in the static helpers,
		// goes through Sqlca.conn, so all of them see each other's committed rows.
		Transaction Sqlca = new Transaction(conn);
		// Each executeSQL commits by itself. The notice row written first in every block therefore
		// stays even if a later step in that block throws, and the not-exists guard on that notice
		// type keeps the application from being selected again for it.
		Sqlca.conn.setAutoCommit(true);
		// One result set variable is reused by every block and closed before it is reassigned. It
		// is declared outside the try so the catch can close whichever set was open when an
		// exception struck.
		ASResultSet rs = null;

		// 先处理先审后签业务的状态回传
		BusinessChannelState(Sqlca);
		// Every query below requires isDspc = '1', drops DspcRelativeSerialNo values starting with
		// A, and keys notices by DspcRelativeSerialNo alone. The DS path in BusinessChannelState
		// also matches TISERIALNO.
		try {
			// These locals are shared by all blocks. Each block assigns the columns it uses at the
			// top of its own loop, so no value read in one block is written by a later block.
			String DspcApplySerialNo = "";// 前置额度申请编号
			String cFinishTime = "";// 完成时间
			String cDspcApplySerialNo = "";// 登记编号
			String sApplySerialNo = "";// 贷款申请编号
			String businessSum = "";// 金额
			String businesstype = "";// 额度品种
			String loanterm = "";// 贷款期限
			String CurTime = "";

			int liPutOutCount = 0;// 新增额度个数

			// ====面签状态回传
			rs = Sqlca.getResultSet(
					"select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo from aheadwill_info ai where isDspc= '1' and ai.flag = '13' and ai.FinishTime is not null "
							+ "and not exists(select * from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '40')"
							+ " and ai.DspcRelativeSerialNo not like 'A%'");
			// A face-sign pass here means aheadwill_info.flag 13 with a FinishTime. FinishTime is
			// kept so it can become signdate below.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("SerialNo"));
				cFinishTime = DataConvert.toString(rs.getString("FinishTime"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				// CurTime is a yyyy/MM/dd HH:mm:ss string taken per row. The same value goes into
				// the notice, the apply_loan_info update, the status change row and the push, so
				// all of them carry one timestamp.
				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());
				// Rows with an empty application serial write nothing, so the query returns them
				// again on later runs.
				if (!("".equals(sApplySerialNo))) {
					// DBFunction.getSerialNo allocates the next SerialNo for
					// LOANSTATUS_CHANGENOTICE. It is called only after the empty check, so skipped
					// rows use no key.
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					// This loanstatus_changenotice row marks the stage as sent, because the
					// selecting query skips applications that already have a notice of this type.
					// Writing it before the update and the push means a failure in those steps
					// does not re-send the stage. Without it the stage would fire on every run.
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ cDspcApplySerialNo
							+ "','40','SUC001','"
							+ CurTime
							+ "','" + sApplySerialNo + "')";// 面签通过

					// apply_loan_info is keyed by the DspcRelativeSerialNo value, not by the
					// aheadwill_info SerialNo. The notice keeps the aheadwill_info SerialNo in
					// TISERIALNO, so both identifiers can be traced from one row.
					String Sql = "UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "40"
							+ "',signdate = '"
							+ cFinishTime
							+ "',UPDATETIME = '"
							+ CurTime
							+ "',issign = '1" + "'  where serialno = '"
							+ cDspcApplySerialNo + "' ";
					Sqlca.executeSQL(sql);// 执行
					// An UPDATE that matches no apply_loan_info row is not an SQL error. In that
					// case the later push finds no apply_loan_info row and queues nothing, but the
					// notice still marks the stage as sent.
					Sqlca.executeSQL(Sql);// 执行
					// 插入贷款状态变化表
					insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "40","\u9762\u7b7e\u901a\u8fc7",
							CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "40", "\u9762\u7b7e\u901a\u8fc7",
							CurTime);
				}
			}
			// Closed here so the next block can reuse the variable without leaving the face-sign
			// set open.
			if (rs != null)
				rs.close();
			// ============面签否决状态回传=========
			rs = Sqlca.getResultSet(
					"select ai.SerialNo,ai.FinishTime,ai.DspcRelativeSerialNo from aheadwill_info ai where ai.isDspc= '1' and ai.flag in ('14')"
							+ " and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '45') and ai.DspcRelativeSerialNo not like 'A%'");
			// A rejection is aheadwill_info.flag 14. Unlike the pass block, this query does not
			// require FinishTime, because that value is not written for a rejection.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("SerialNo"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());
				// As in the pass block, a row with an empty SerialNo is skipped without a notice
				// and is selected again on the next run.
				if (!("".equals(sApplySerialNo))) {
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ cDspcApplySerialNo
							+ "','45','SUC001','"
							+ CurTime
							+ "','"
							+ sApplySerialNo
							+ "')";
					// For a rejection signdate is the job time. Only the pass branch copies
					// FinishTime into signdate.
					String Sql = "UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "45"
							+ "',signdate = '"
							+ CurTime
							+ "',UPDATETIME = '"
							+ CurTime
							+ "',issign = '1"
							+ "'  where serialno = '"
							+ cDspcApplySerialNo
							+ "' ";
					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					// 插入贷款状态变化表
					insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "45","\u9762\u7b7e\u5426\u51b3",
							CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "45", "\u9762\u7b7e\u5426\u51b3",
							CurTime);

				}
			}
			// Closed before the credit-pass query reuses the variable.
			if (rs != null)
				rs.close();
			// ============征信通过状态回传=========
			rs = Sqlca
					.getASResultSet("select ai.serialno,ba.businesssum,ft.endTime,ai.DspcRelativeSerialNo from flow_task ft,aheadwill_info ai,business_apply ba where "
							+ "ba.serialno = ft.objectno and   ft.objectno = ai.serialno and ft.endtime is not null "
							+ "and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0040' and ai.isDspc= '1' "
							+ "and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ai.DspcRelativeSerialNo  and lc.noticetype = '50')  "
							+ "and ft.serialno =(select serialno from flow_task where objecttype = 'CBCreditApply' and phaseno = '0040' "
							+ "and objectno = ai.serialno and rownum = '1' ) and ai.DspcRelativeSerialNo not like 'A%'"
							+ " order by ft.serialno");
			// A credit pass is a finished CBCreditApply task in phase 0040. The rownum subquery
			// pins ft to one 0040 task per application, so each application yields at most one
			// row. If the pinned task has no endtime, the application waits for a later run even
			// when another 0040 task has finished.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				// The business_apply amount is taken at this stage and stored as APPROVEAMOUNT.
				// The approval-pass block later overwrites it with the contract amount.
				businessSum = DataConvert.toString(rs.getString("businesssum"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				// The select returns a row only if a 40 or 45 notice with sendstatus SUC001
				// exists, so a credit result never goes out before the face-sign result. When
				// Count is 0 nothing is written and the row comes back on the next run.
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice "
										+ "where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('40','45') and sendstatus = 'SUC001'"));
				// 已有面签通过或面签否决的回传记录
				if (Count > 0) {
					// The timestamp is taken only after the gate passes, so it reflects when the
					// notice is actually written.
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表(情况2)
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','50','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo
								+ "')";
						// UPDATETIME here takes the flow task end time, not CurTime.
						String Sql = " UPDATE apply_loan_info SET LOANSTATUS = '"
								+ "50"
								+ "',UPDATETIME = '"
								+ DataConvert.toString(rs.getString("endTime"))
								+ "' "
								+ ",APPROVEAMOUNT='"
								+ businessSum
								+ "' where serialno = '"
								+ cDspcApplySerialNo + "' ";
						// The notice insert runs before the status update, so the stage stays
						// marked even if the update or the helpers fail.
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "50",
								"\u5f81\u4fe1\u901a\u8fc7", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "50",
								"\u5f81\u4fe1\u901a\u8fc7", CurTime);
					}
				}
			}
			// Closed before the approval-pass query reuses the variable.
			if (rs != null)
				rs.close();
			// ================审批通过状态回传==============
			rs = Sqlca
					.getASResultSet("select ai.serialno,bc.businesssum,ft.endTime,ba.businesstype,ba.loanterm,ai.DspcRelativeSerialNo from business_contract bc,business_apply ba,flow_task ft,aheadwill_info ai where "
							+ "ba.approveresult = 'P' and ft.endtime is not null and bc.relativeserialno = ba.serialno "
							+ "and  ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' "
							+ "and ft.phaseno = '0050' and ai.isDspc= '1' and  not exists(select 1 from loanstatus_changenotice lc where "
							+ "lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '60') and ai.DspcRelativeSerialNo not like 'A%' ");
			// An approval pass needs business_apply.approveresult P, a business_contract whose
			// relativeserialno is the apply, and a finished CBCreditApply task in phase 0050. The
			// not-exists guard on type 60 is read once when the query runs.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				// The approved amount comes from the contract's businesssum. Only applications
				// that already have a business_contract reach this block.
				businessSum = DataConvert.toString(rs.getString("businesssum"));
				// The 0050 task end time becomes APPROVEDATE below.
				cFinishTime = DataConvert.toString(rs.getString("endTime"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				// 上笔状态（面签、征信、资审）已有通过记录
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('40','50','55') and sendstatus = 'SUC001'"));
				// The gate accepts a face-sign pass, a credit pass or type 55. For example, an
				// application whose only notice is a face-sign rejection (45) finds no row, Count
				// stays below 1, and the approval pass is held back.
				if (Count > 0) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());

					// The approved product type is read only once the gate has passed. It is
					// written to approvebusinesstype together with the business_apply loanterm.
					businesstype = DataConvert.toString(rs
							.getString("businesstype"));// 审批品种
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况3）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','60','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo
								+ "')";
						// Every approval field is overwritten together: amount from the contract,
						// date from the 0050 end time, result fixed to P, type and term from
						// business_apply.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '60',  UPDATETIME = '" + CurTime
								+ "',APPROVEAMOUNT='" + businessSum
								+ "',APPROVEDATE='" + cFinishTime
								+ "',APPROVERESULT='P',approvebusinesstype='"
								+ businesstype + "',approveloanterm='"
								+ DataConvert.toString(rs.getString("loanterm"))
								+ "' " + " where serialno = '"
								+ cDspcApplySerialNo + "'  ";
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						// The status change row and the push both receive the same CurTime that
						// was stored in the notice's sendtime.
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "60",
								"\u5ba1\u6279\u901a\u8fc7", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "60",
								"\u5ba1\u6279\u901a\u8fc7", CurTime);
					}
				}
			}
			// Closed before the first rejection source reuses the variable.
			if (rs != null)
				rs.close();

			// ============审批否决状态回传（退回0010阶段后否决）===============
			rs = Sqlca
					.getASResultSet("select ai.serialno,  ba.businesstype, ft.endTime, ba.businesssum, ba.loanterm,ai.DspcRelativeSerialNo from "
							+ "business_apply ba, flow_task ft, aheadwill_info ai where ba.approveresult = 'R' and ft.endtime is not null "
							+ "and ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' "
							+ " and  ai.isDspc= '1' and exists (select 1 from flow_task where objectno = ai.serialno and "
							+ "objecttype = 'CBCreditApply' and phaseno = '2000' and getlastphaseno(relativeserialno) = '0010') "
							+ " and  not exists"
							+ "(select 1 from loanstatus_changenotice lc where lc.dspcapplyno  = ai.DspcRelativeSerialNo and lc.noticetype = '65' ) and ai.serialno is not null and ai.DspcRelativeSerialNo not like 'A%'");
			// This rejection source needs approveresult R and a phase 2000 task for which
			// getlastphaseno(relativeserialno) returns 0010. ft itself is not limited to one
			// phase, so an application can return one row for each finished CBCreditApply task.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));
				// Only a face-sign pass (40) is required here. The 0050 and 2000 rejection blocks
				// also accept 50 or 55.
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('40') and sendstatus = 'SUC001'"));
				// The second condition re-reads the notice table for every row. With several rows
				// for one application, only the first inserts type 65, because autocommit makes
				// that insert visible to the next check.
				if (Count > 0 && Sqlca.getString(new SqlObject("select 1 from loanstatus_changenotice where DSPCAPPLYNO = :DspcApplyNo AND NOTICETYPE = '65'").setParameter("DspcApplyNo", cDspcApplySerialNo)) == null) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());

					businesstype = DataConvert.toString(rs
							.getString("businesstype"));// 审批品种
					// An empty SerialNo skips the row, although the gate queries above have
					// already run for it.
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况4）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','65','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo
								+ "')";
						// APPROVEDATE comes from the end time of whichever task this row joined.
						// APPROVERESULT is fixed to R.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '65',  UPDATETIME = '" + CurTime
								+ "',APPROVEAMOUNT='"
								+ DataConvert.toString(rs
										.getString("businesssum"))
								+ "',APPROVEDATE='"
								+ DataConvert.toString(rs.getString("endTime"))
								+ "',APPROVERESULT='R',approvebusinesstype='"
								+ businesstype
								+ "',approveloanterm='"
								+ DataConvert.toString(rs.getString("loanterm"))
								+ "' " + " where serialno = '"
								+ cDspcApplySerialNo + "'  ";
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
					}
				}
			}
			// Closed before the 0050 rejection query reuses the variable.
			if (rs != null)
				rs.close();
			// =============0050阶段审批否决===============
			rs = Sqlca
					.getASResultSet("select ai.serialno,ba.businesstype,ft.endTime,ba.businesssum,ba.loanterm,"
							+ "ai.DspcRelativeSerialNo from business_apply ba,flow_task ft,aheadwill_info ai where "
							+ "ba.approveresult = 'R' and ft.endtime is not null "
							+ " and  ba.serialno = ai.serialno and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' "
							+ "and ft.phaseno = '0050' and  ai.isDspc= '1' and  not exists(select 1 from loanstatus_changenotice lc where "
							+ "lc.dspcapplyno  = ai.DspcRelativeSerialNo and lc.noticetype = '65') and ai.DspcRelativeSerialNo not like 'A%'");
			// This rejection source needs approveresult R and a finished 0050 task. It runs after
			// the 0010-return source, so an application already given type 65 there is excluded by
			// the not-exists guard.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));
				// The same gate as the approval pass. A face-sign rejection alone does not open
				// it, so a rejected face-sign never yields an approval rejection from this source.
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('40','50','55') and sendstatus = 'SUC001'"));
				if (Count > 0) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());

					businesstype = DataConvert.toString(rs
							.getString("businesstype"));// 审批品种
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况4）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO)"
								+ " values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','65','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo + "')";
						// The update writes the same fields as the other two rejection sources, so
						// apply_loan_info looks alike whichever source sets status 65.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '65',  UPDATETIME = '" + CurTime
								+ "',APPROVEAMOUNT='"
								+ DataConvert.toString(rs
										.getString("businesssum"))
								+ "',APPROVEDATE='"
								+ DataConvert.toString(rs.getString("endTime"))
								+ "',APPROVERESULT='R',approvebusinesstype='"
								+ businesstype
								+ "',approveloanterm='"
								+ DataConvert.toString(rs.getString("loanterm"))
								+ "' " + " where serialno = '"
								+ cDspcApplySerialNo + "'  ";
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
					}
				}

			}
			// No null check is needed here, because the loop above has already called next on this
			// result set.
			rs.close();
			// ==========2000阶段审批否决状态回传
			rs = Sqlca
					.getASResultSet("select ai.serialno, ba.businesssum,ba.businesstype, ft.begintime as endtime,ba.loanterm, "
							+ "ai.DspcRelativeSerialNo from flow_task ft, aheadwill_info ai, business_apply ba where ba.serialno = ft.objectno "
							+ "and ft.objectno = ai.serialno and ft.objecttype = 'CBCreditApply' and ai.isDspc = '1' and not exists "
							+ "(select 1 from loanstatus_changenotice lc  where lc.dspcapplyno = ai.DspcRelativeSerialNo  "
							+ "and lc.noticetype = '65')  and ft.serialno = (select serialno from flow_task where objecttype = 'CBCreditApply' "
							+ "and phaseno = '2000' and objectno = ai.serialno and rownum = '1')and ai.DspcRelativeSerialNo not like 'A%' order by ft.serialno");
			// The last rejection source pins ft by rownum to one phase 2000 task per application.
			// It does not check approveresult or endtime, and it aliases the task's begintime as
			// endtime.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				// 上笔状态（面签、征信、资审）已有通过记录
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('40','50','55') and sendstatus = 'SUC001'"));
				// The gate accepts 40, 50 or 55, the same as the other approval outcomes.
				if (Count > 0) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());

					businesstype = DataConvert.toString(rs
							.getString("businesstype"));// 审批品种
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况4）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO)"
								+ " values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','65','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo + "')";
						// Because of the alias in the query, APPROVEDATE here is when the phase
						// 2000 task began, not when it ended.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '65',  UPDATETIME = '" + CurTime
								+ "'," + "APPROVEAMOUNT='"
								+ DataConvert.toString(rs
										.getString("businesssum"))
								+ "',"
								+ "APPROVEDATE='"
								+ DataConvert.toString(rs.getString("endTime"))
								+ "',"
								+ "APPROVERESULT='R',approvebusinesstype='"
								+ businesstype
								+ "',"
								+ "approveloanterm='"
								+ DataConvert.toString(rs.getString("loanterm"))
								+ "' "
								+ " where serialno = '"
								+ cDspcApplySerialNo + "'  ";
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "65",
								"\u5ba1\u6279\u5426\u51b3", CurTime);
					}
				}

			}
			// Closed before the putout query reuses the variable.
			if (rs != null)
				rs.close();

			// ============放款状态回传===========
			rs = Sqlca
					.getASResultSet("select ai.serialno,lb.businesssum,lb.executerate,lb.monthpay,lb.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,"
							+ "lb.loanterm,ai.DspcRelativeSerialNo from loan_balance lb,aheadwill_info ai,"
							+ "business_contract bc where lb.contractserialno = bc.serialno and ai.serialno = bc.relativeserialno and "
							+ "ai.isDspc= '1' and  not exists(select 1 from loanstatus_changenotice lc where "
							+ "lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '70') and ai.DspcRelativeSerialNo not like 'A%'");
			// A putout is any loan_balance row on a contract whose relativeserialno is the
			// application. The putoutdate column joins lb.putoutdate and the database clock's
			// HH24:mi:ss with a space, so the stored value pairs the putout date with the run's
			// time of day.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				businessSum = DataConvert.toString(rs.getString("businesssum"));
				// This combined date-and-time string goes into PUTOUTDATE.
				cFinishTime = DataConvert.toString(rs.getString("putoutdate"));
				loanterm = DataConvert.toString(rs.getString("loanterm"));// 贷款期限
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));
				double dExecuteRate = NumberTools.round(
						DataConvert.toDouble(rs.getString("executerate")) / 12,
						2);// 执行利率转换为月
				String sMonthPay = DataConvert.toString(rs
						.getString("monthpay"));// 月供

				// 审批通过或审批否决状态已回传
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'"));
				// Putout and putout rejection wait for an approval result (60 or 65). Without one
				// nothing is written and the record is retried on a later run.
				if (Count > 0) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());
					// Rows with an empty SerialNo skip the write and come back on the next run
					// once the gate passes again.
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况6）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','70','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo
								+ "')";
						// PUTOUTAMOUNT and LOANTERM come from loan_balance, so the putout term
						// replaces whatever term was stored earlier in apply_loan_info.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '70',  UPDATETIME = '" + CurTime
								+ "' " + ",PUTOUTAMOUNT = '" + businessSum
								+ "',PUTOUTDATE = '" + (cFinishTime) + "'"
								+ ",LOANTERM = '" + loanterm
								+ "' where serialno = '" + cDspcApplySerialNo
								+ "'   ";

						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						// The detail text wraps businessSum between two fixed fragments, so the
						// amount appears exactly as loan_balance returned it. The same text goes
						// to the status change row and the push.
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "70",
								"\u5df2\u6210\u529f\u53d1\u653e" + businessSum + "\u5143\u8d37\u6b3e.", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "70",
								"\u5df2\u6210\u529f\u53d1\u653e" + businessSum + "\u5143\u8d37\u6b3e.", CurTime);
					}
				}
			}
			// Closed before the putout-rejection query reuses the variable.
			if (rs != null)
				rs.close();
			// ============放款否决状态回传===========
			rs = Sqlca
					.getASResultSet("select ai.serialno,ai.DspcRelativeSerialNo from business_putout bp,aheadwill_info ai,"
							+ "business_contract bc where bp.contractserialno = bc.serialno and bp.PutoutStatus='2' and ai.serialno = bc.relativeserialno and "
							+ "ai.isDspc= '1' and not exists(select 1 from loanstatus_changenotice lc "
							+ "where lc.dspcapplyno = ai.DspcRelativeSerialNo and lc.noticetype = '75') and ai.DspcRelativeSerialNo not like 'A%'");
			// A putout rejection is a business_putout row with PutoutStatus 2 on the application's
			// contract. Several such rows for one contract give several rows here.
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("serialno"));
				cDspcApplySerialNo = DataConvert
						.toString(rs.getString("DspcRelativeSerialNo"));

				// 审批通过或审批否决状态已回传
				int Count = DataConvert
						.toInt(Sqlca
								.getString("select 1 from loanstatus_changenotice where DSPCAPPLYNO = '"
										+ cDspcApplySerialNo
										+ "' AND NOTICETYPE in('60','65') and sendstatus = 'SUC001'"));
				// Re-reading the notice table for each row stops a second business_putout row for
				// the same application from inserting a second type 75 notice within this run.
				if (Count > 0 && Sqlca.getString(new SqlObject("select 1 from loanstatus_changenotice where DSPCAPPLYNO = :DspcApplyNo AND NOTICETYPE = '75'").setParameter("DspcApplyNo", cDspcApplySerialNo)) == null) {
					CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
							.format(new Date());
					if (!("".equals(sApplySerialNo))) {
						// ====贷款申请表（情况6）
						String SerialNo = DBFunction.getSerialNo(
								"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
						// Prints the registration number to standard output before the rejection
						// is recorded.
						System.out.println(cDspcApplySerialNo);
						String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
								+ SerialNo
								+ "','"
								+ cDspcApplySerialNo
								+ "','75','SUC001','"
								+ CurTime
								+ "','"
								+ sApplySerialNo
								+ "')";
						// A putout rejection changes only LOANSTATUS and UPDATETIME. The amounts
						// and dates set at earlier stages are left as they are.
						String Sql = " UPDATE apply_loan_info SET "
								+ "LOANSTATUS = '75',  UPDATETIME = '" + CurTime
								+ "' " + "where serialno = '"
								+ cDspcApplySerialNo + "'    ";
						Sqlca.executeSQL(sql);// 执行
						Sqlca.executeSQL(Sql);// 执行
						insertLoanStatusChange(Sqlca, cDspcApplySerialNo, "75",
								"\u653e\u6b3e\u5426\u51b3", CurTime);
						// 推送DISP状态变化
						pushLoanStatus2DISP(Sqlca, cDspcApplySerialNo, "75",
								"\u653e\u6b3e\u5426\u51b3", CurTime);
					}
				}

			}

			if (rs != null)
				rs.close();
			Sqlca.conn.commit();
		} catch (Exception e) {
			// Any exception ends every block still to run in this call. Rows written before it are
			// already committed through autocommit, and the skipped stages are picked up again on
			// the next run.
			if (rs != null)
				rs.close();
			e.printStackTrace();
		}
		// Only the reference held by the Transaction is cleared. The connection came from the
		// caller and is not closed here.
		Sqlca.conn = null;
		// The result is always "", even when an exception was caught above.
		return "";
	}

	/**
	 * 先审后签业务（前置申请号以DS开头）的状态回传
	 */
	public static String BusinessChannelState(Transaction Sqlca) throws Exception {
		// Same autocommit rule as runOP. This method runs before the main blocks, and its
		// exceptions are caught inside, so a failure here does not stop them.
		Sqlca.conn.setAutoCommit(true);
		// The result set is kept outside the try so the catch can close the one that was open.
		ASResultSet rs = null;
		try {
			// In this method the DS number in business_apply.formerserialno is used as the
			// notice's dspcapplyno and as the apply_loan_info key. The status change and push
			// calls instead receive DspcRelativeSerialNo.
			String sApplySerialNo = "";// 贷款申请编号
			String CurTime = "";
			String cFinishTime = "";
			String cInputTime = "";
			String cApplySerialNo = "";
			String businesstype = "";// 额度品种
			String DspcApplySerialNo = "";
			String businessSum = "";

			// Prints a start marker to standard output. The matching end marker is printed only if
			// every block finishes without an exception.
			System.out.println("\u5148\u5ba1\u540e\u7b7e\u72b6\u6001\u56de\u4f20\u5f00\u59cb:");
			// =====征信通过=======
			rs = Sqlca.getASResultSet("select ba.formerserialno,ba.businesssum,ft.endTime,ba.serialno,ai.DspcRelativeSerialNo from flow_task ft,business_apply ba,aheadwill_info ai where ba.serialno = ft.objectno and ai.serialno=ba.serialno   "
							+" and ft.endtime is not null and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0040' and ft.flowno='CB0052' and  ba.formerserialno like 'DS%' "
							+"and not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ba.formerserialno and lc.TISERIALNO=ba.SerialNo and lc.noticetype = '50')  "
							+"and ft.serialno =(select max(serialno) from flow_task where objecttype = 'CBCreditApply' and phaseno = '0040' "
							+"and objectno = ba.serialno ) order by ft.serialno");
			// No earlier-stage notice is checked in this method. Each stage is sent as soon as its
			// own flow condition holds, and credit pass is handled before face-sign here.
			while (rs.next()) {
				// formerserialno is the DS number. It becomes dspcapplyno and the apply_loan_info
				// key below.
				sApplySerialNo = DataConvert.toString(rs.getString("formerserialno"));
				System.out.println("\u5f81\u4fe1\u901a\u8fc7:sApplySerialNo==" + sApplySerialNo);
				businessSum = DataConvert.toString(rs.getString("businesssum"));
                                // The business_apply serial goes into TISERIALNO. The guard
                                // matches both dspcapplyno and TISERIALNO, so one DS number on two
                                // business_apply rows gets a notice for each.
                                cApplySerialNo=DataConvert.toString(rs.getString("serialno"));
                                DspcApplySerialNo=DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());
				if (!("".equals(sApplySerialNo))) {
					// ====贷款申请表(情况2)
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ sApplySerialNo
							+ "','50','SUC001','"
							+ CurTime
							+ "','" + cApplySerialNo + "')";
					// UPDATETIME takes the task end time, as in the credit-pass block of runOP.
					String Sql = " UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "50"
							+ "',UPDATETIME = '" + DataConvert.toString(rs.getString("endTime")) +  "' "+",APPROVEAMOUNT='"
							+ businessSum + "' where serialno = '"
							+ sApplySerialNo + "' ";
					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					// apply_loan_info was updated by the DS number, but the status change row and
					// the push use DspcRelativeSerialNo. The push therefore looks up the
					// apply_loan_info row that carries that number.
					insertLoanStatusChange(Sqlca, DspcApplySerialNo, "50", "\u5f81\u4fe1\u901a\u8fc7", CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, DspcApplySerialNo, "50", "\u5f81\u4fe1\u901a\u8fc7", CurTime);
				}
			}
			if (rs != null)
				rs.close();


	        // =====面签通过=======
                rs = Sqlca.getResultSet("select ba.formerserialno,ai.FinishTime,ba.businesssum,ft.endTime,ba.serialno,ai.DspcRelativeSerialNo from flow_task ft,business_apply ba,aheadwill_info ai where ba.serialno = ft.objectno"
						+" and  ft.endtime is not null and ai.serialno=ba.serialno and ai.flag='13'"
						+" and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0070' and ft.flowno='CB0052' and  ba.formerserialno like 'DS%' and not exists(select 1 from loanstatus_changenotice lc"
						+" where lc.dspcapplyno = ba.formerserialno and lc.TISERIALNO=ba.SerialNo and lc.noticetype = '40') "
						+" and ft.serialno =(select max(serialno) from flow_task where objecttype = 'CBCreditApply' and phaseno = '0070'"
						+" and objectno = ba.serialno ) order by ft.serialno");
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("formerserialno"));
				System.out.println("\u9762\u7b7e\u901a\u8fc7:sApplySerialNo==" + sApplySerialNo);

                                // FinishTime becomes signdate, matching the face-sign pass in
                                // runOP.
                                cFinishTime = DataConvert.toString(rs.getString("FinishTime"));
                                cApplySerialNo=DataConvert.toString(rs.getString("serialno"));
                                DspcApplySerialNo=DataConvert.toString(rs.getString("DspcRelativeSerialNo"));

				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());

				if (!("".equals(sApplySerialNo))) {
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					// TISERIALNO takes the business_apply serial so the not-exists guard finds
					// this notice on later runs.
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ sApplySerialNo
							+ "','40','SUC001','"
							+ CurTime
							+ "','"
							+ cApplySerialNo + "')";// 面签通过

					String Sql = "UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "40"
							+ "',signdate = '" + cFinishTime + "',UPDATETIME = '" + CurTime + "',issign = '1"
							+ "'  where serialno = '" + sApplySerialNo + "' ";
					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					// 插入贷款状态变化表
					insertLoanStatusChange(Sqlca, DspcApplySerialNo, "40","\u9762\u7b7e\u901a\u8fc7",
							CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, DspcApplySerialNo, "40", "\u9762\u7b7e\u901a\u8fc7",
							CurTime);
				}

			}
			if (rs != null)
				rs.close();
			// =====面签通过end=====

			// ====面签否决状态
			rs = Sqlca.getResultSet("select ba.formerserialno,ai.FaceToSignDate,ba.businesssum,ft.endTime,ba.serialno,ai.DspcRelativeSerialNo from flow_task ft,business_apply ba,aheadwill_info ai where ba.serialno = ft.objectno"
						+" and  ft.endtime is not null and ai.serialno=ba.serialno and ai.flag='14'"
						+" and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0070' and ft.flowno='CB0052' and  ba.formerserialno like 'DS%' and not exists(select 1 from loanstatus_changenotice lc"
						+" where lc.dspcapplyno = ba.formerserialno and lc.TISERIALNO=ba.SerialNo and lc.noticetype = '45') "
						+" and ft.serialno =(select max(serialno) from flow_task where objecttype = 'CBCreditApply' and phaseno = '0070'"
						+" and objectno = ba.serialno ) order by ft.serialno");
			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("formerserialno"));
				System.out.println("\u9762\u7b7e\u5426\u51b3:sApplySerialNo==" + sApplySerialNo);

                                cApplySerialNo=DataConvert.toString(rs.getString("serialno"));
                                DspcApplySerialNo=DataConvert.toString(rs.getString("DspcRelativeSerialNo"));

				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());

				if (!("".equals(sApplySerialNo))) {
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ sApplySerialNo
							+ "','45','SUC001','"
							+ CurTime
							+ "','"
							+ cApplySerialNo + "')";
					// signdate is set to the run time, the same rule as the rejection block in
					// runOP.
					String Sql = "UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "45"
							+ "',signdate = '" + CurTime + "',UPDATETIME = '"
							+ CurTime + "',issign = '1" + "'  where serialno = '"
							+ sApplySerialNo + "' ";
					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					// 插入贷款状态变化表
					insertLoanStatusChange(Sqlca, DspcApplySerialNo, "45", "\u9762\u7b7e\u5426\u51b3",
							CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, DspcApplySerialNo, "45", "\u9762\u7b7e\u5426\u51b3",
							CurTime);

				}
			}
			if (rs != null)
				rs.close();
			// =======end 面签否决===========================
			// =================贷款放款状态回传=================================
			rs = Sqlca.getASResultSet("select ba.formerserialno,lb.businesssum,lb.executerate,lb.monthpay,lb.putoutdate || ' ' || to_char(sysdate,'HH24:mi:ss') as putoutdate,"
						+"lb.loanterm,ba.SerialNo,ai.DspcRelativeSerialNo from loan_balance lb,aheadwill_info ai,business_apply ba,business_contract bc where lb.contractserialno = bc.serialno and ba.serialno = bc.relativeserialno"
                        +" and ba.formerserialno like 'DS%' and ba.serialno= ai.serialno and  not exists(select 1 from loanstatus_changenotice lc"
                        +" where lc.dspcapplyno = ba.formerserialno   and lc.TISERIALNO=ba.SerialNo and lc.noticetype = '70')");

			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("formerserialno"));
				System.out.println("\u653e\u6b3e\u901a\u8fc7:sApplySerialNo==" + sApplySerialNo);
				businessSum = DataConvert.toString(rs.getString("businesssum"));
				cFinishTime = DataConvert.toString(rs.getString("putoutdate"));
				// The loan term comes from loan_balance and replaces LOANTERM in apply_loan_info.
				String loanterm = DataConvert.toString(rs.getString("loanterm"));// 贷款期限
				double dExecuteRate = NumberTools.round(
						DataConvert.toDouble(rs.getString("executerate")) / 12,
						2);// 执行利率转换为月
				String sMonthPay = DataConvert.toString(rs
						.getString("monthpay"));// 月供
				// cInputTime holds the business_apply SerialNo and is written as TISERIALNO, which
				// is what the not-exists guard matches.
				cInputTime = DataConvert.toString(rs.getString("SerialNo"));
                DspcApplySerialNo=DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());
				if (!("".equals(sApplySerialNo))) {
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ sApplySerialNo
							+ "','70','SUC001','"
							+ CurTime
							+ "','"
							+ cInputTime + "')";

					// The update is keyed by the DS number, the same as the notice's dspcapplyno.
					String Sql = " UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "70"
							+ "',  UPDATETIME = '"
							+ CurTime
							+ "' "
							+ ",PUTOUTAMOUNT = '"
							+ businessSum
							+ "',PUTOUTDATE = '"
							+ cFinishTime
							+ "',LOANTERM = '"
							+ loanterm
							+ "' where serialno = '"
							+ sApplySerialNo + "'   ";

					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					// The detail text carries businessSum, which pushLoanStatus2DISP appends for
					// status 70.
					insertLoanStatusChange(Sqlca, DspcApplySerialNo, "70",
							"\u5df2\u6210\u529f\u53d1\u653e" + businessSum + "\u5143\u8d37\u6b3e.", CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, DspcApplySerialNo, "70",
							"\u5df2\u6210\u529f\u53d1\u653e" + businessSum + "\u5143\u8d37\u6b3e.", CurTime);
				}

			}
			if (rs != null)
				rs.close();
			// =================结束贷款放款状态回传=================================
			// ============放款否决===========
			rs = Sqlca.getASResultSet("select ba.formerserialno,ai.SerialNo,ai.DspcRelativeSerialNo from business_putout bp,aheadwill_info ai,business_contract bc,business_apply ba where"
								+" bp.contractserialno = bc.serialno and bp.applyserialno=ba.serialno and ba.serialno =ai.serialno and bp.PutoutStatus='2' and ba.serialno = bc.relativeserialno"
								+" and ba.formerserialno like 'DS%' and  not exists(select 1 from loanstatus_changenotice lc where lc.dspcapplyno = ba.formerserialno"
								+" and lc.TISERIALNO=ba.SerialNo  and lc.noticetype = '75')");

			while (rs.next()) {
				sApplySerialNo = DataConvert.toString(rs.getString("formerserialno"));
				System.out.println("\u653e\u6b3e\u5426\u51b3:sApplySerialNo==" + sApplySerialNo);
                // cFinishTime holds ai.SerialNo here, equal to ba.serialno by the join. It is
                // stored as TISERIALNO so the guard finds this notice on later runs.
                cFinishTime = DataConvert.toString(rs.getString("SerialNo"));
                DspcApplySerialNo=DataConvert.toString(rs.getString("DspcRelativeSerialNo"));
				CurTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date());

				// The notice table is re-read with both keys on every row, so duplicate
				// business_putout rows for one application insert only one type 75 notice.
				if (!("".equals(sApplySerialNo)) && Sqlca.getString(new SqlObject("select 1 from loanstatus_changenotice where DSPCAPPLYNO = :ApplyNo AND TISERIALNO = :TiSerialNo AND NOTICETYPE = '75'").setParameter("ApplyNo", sApplySerialNo).setParameter("TiSerialNo", cFinishTime)) == null) {
					String SerialNo = DBFunction.getSerialNo(
							"LOANSTATUS_CHANGENOTICE", "SerialNo", Sqlca);
					String sql = "insert into loanstatus_changenotice (serialno,dspcapplyno,noticetype,sendstatus,sendtime,TISERIALNO) values ('"
							+ SerialNo
							+ "','"
							+ sApplySerialNo
							+ "','75','SUC001','" + CurTime + "','"+cFinishTime+"')";

					// As in runOP, a putout rejection touches only LOANSTATUS and UPDATETIME.
					String Sql = " UPDATE apply_loan_info SET LOANSTATUS = '"
							+ "75"
							+ "',  UPDATETIME = '"
							+ CurTime
							+ "' where serialno = '" + sApplySerialNo + "'    ";
					Sqlca.executeSQL(sql);// 执行
					Sqlca.executeSQL(Sql);// 执行
					insertLoanStatusChange(Sqlca, DspcApplySerialNo, "75", "\u653e\u6b3e\u5426\u51b3",
							CurTime);
					// 推送DISP状态变化
					pushLoanStatus2DISP(Sqlca, DspcApplySerialNo, "75", "\u653e\u6b3e\u5426\u51b3",
							CurTime);
				}
			}
			if (rs != null)
				rs.close();
			System.out.println("\u5148\u5ba1\u540e\u7b7e\u72b6\u6001\u56de\u4f20\u7ed3\u675f:");
		} catch (Exception e) {
			// The exception is printed and not rethrown, so runOP carries on with its own blocks
			// even if this method stops partway.
			if (rs != null)
				rs.close();
			e.printStackTrace();
		}
		// The returned string is always empty, and runOP ignores it.
		return "";
	}

	// 插入贷款状态变化表
	public static void insertLoanStatusChange(Transaction Sqlca, String SerialNo,
			String sLoanStatus, String sDetail, String sCreateTime)
			throws Exception {
		// The statement is declared outside the try so the catch could reach it, but it is closed
		// only on the normal path.
		PreparedStatement ps = null;
		String sql = " insert into loan_status_change (SERIALNO, APPLYSERIALNO, LOANSTATUS, DETAIL, INPUTUSER, INPUTTIME,"
				+ " UPDATEUSER, UPDATETIME,REALINPUTTIME)" + " values(?,?,?,?,?,?,?,?,?) ";
		// A new loan_status_change serial is taken per call. The passed SerialNo goes to
		// APPLYSERIALNO, and sCreateTime fills INPUTTIME, UPDATETIME and REALINPUTTIME so all
		// three equal the notice time.
		String sSerialNo = DBFunction.getSerialNo("loan_status_change",
				"SERIALNO", Sqlca);
		try {
			// The insert runs on the shared connection. Under the autocommit set by the callers,
			// it is committed as soon as execute returns.
			ps = Sqlca.conn.prepareStatement(sql);

			ps.setString(1, sSerialNo);
			ps.setString(2, SerialNo);
			ps.setString(3, sLoanStatus);
			ps.setString(4, sDetail);
			// Rows written by this job carry the fixed user "system" as both input and update
			// user.
			ps.setString(5, "system");
			ps.setString(6, sCreateTime);
			ps.setString(7, "system");
			ps.setString(8, sCreateTime);
			ps.setString(9, sCreateTime);
			ps.execute();
			ps.close();
		} catch (Exception e) {
			// The exception is rethrown. In runOP this ends the current run after the notice and
			// apply_loan_info update are already committed.
			throw e;
		}
	}

	// 贷款状态推送DISP
	public static void pushLoanStatus2DISP(Transaction Sqlca, String SerialNo,
			String sLoanstatus, String sDetail, String sSendTime) {
		// The statement and result set are declared outside the try so the finally block can close
		// them on every path.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			// This is an inner join with customer_info. With no apply_loan_info row for SerialNo,
			// or no matching customer, nothing is queued and the method returns quietly.
			sb.append("select al.ISVERIFY, al.userid,al.channelcode,ci.customername ,ci.certid from apply_loan_info al ,customer_info ci ");
			// Parameter binding is used here, so SerialNo is not spliced into the SQL text.
			sb.append("where ci.customerid = al.customerid and al.serialno = ?");
			ps = Sqlca.conn.prepareStatement(sb.toString());
			ps.setString(1, SerialNo);
			rs = ps.executeQuery();
			// Only the first matching row is read. If several rows match, the rest are ignored.
			if (rs.next()) {
				// The channel code decides below whether the message is queued at all.
				String sChannel = DataConvert.toString(rs
						.getString("channelcode"));// 渠道
				JSONObject json = new JSONObject();

				json.put("USERID",
						DataConvert.toString(rs.getString("userid")));
				// APPLYSERIALNO is the key the caller passed. Every call in this class passes
				// DspcRelativeSerialNo, so the receiver sees the same number as
				// loan_status_change.APPLYSERIALNO.
				json.put("APPLYSERIALNO", SerialNo);
				// TYPE is fixed to 010 for every status this method sends.
				json.put("TYPE", "010");
				// TITLE is the customer name in brackets followed by the text that
				// DspcConstants.getLoanStatusChangeTitle returns for the status code.
				json.put("TITLE",
						"[\u5ba2\u6237:"
								+ DataConvert.toString(rs
										.getString("customername"))
								+ "]"
								+ DspcConstants
										.getLoanStatusChangeTitle(sLoanstatus));
				// No call in this class passes 37; every status here falls through to the putout
				// or generic branches.
				if ("37".equals(sLoanstatus)) {// 贷款激活
					json.put("DETAIL",
							"\u5ba2\u6237\uff1a"
									+ DataConvert.toString(rs
											.getString("customername"))
									+ ", \u8eab\u4efd\u8bc1\u53f7\u7801\uff1a"
									+ DataConvert.toString(rs
											.getString("certid"))
									+ ",\u5df2\u6fc0\u6d3b\u672c\u6b21\u8d37\u6b3e\u7533\u8bf7");
				} else if ("70".equals(sLoanstatus)) {// 贷款放款
					// For a putout the detail is the customer name and certid followed by sDetail,
					// which callers build with the putout amount.
					json.put("DETAIL",
							"\u5ba2\u6237\uff1a"
									+ DataConvert.toString(rs
											.getString("customername"))
									+ ", \u8eab\u4efd\u8bc1\u53f7\u7801\uff1a"
									+ DataConvert.toString(rs
											.getString("certid")) + "," + sDetail);
				} else {
					// ISVERIFY only changes the text for 60 and 65. Every other status gets the
					// generic text with sDetail appended.
					String sIsVerify = DataConvert.toString(rs
							.getString("ISVERIFY"));// 是否快捷通道
					// A fast-channel application (ISVERIFY 1) at status 60 gets fixed approval
					// wording without sDetail. The same application at status 50 falls to the
					// generic branch.
					if ("1".equals(sIsVerify) && "60".equals(sLoanstatus)) {
						json.put(
								"DETAIL",
								"\u6211\u4eec\u5f88\u9ad8\u5174\u5730\u901a\u77e5\uff0c\u60a8\u63a8\u8350\u7684\u5ba2\u6237\uff1a"
										+ DataConvert.toString(rs
												.getString("customername"))
										+ ", \u8eab\u4efd\u8bc1\u53f7\u7801\uff1a"
										+ DataConvert.toString(rs
												.getString("certid"))
										+ ",\u5df2\u521d\u5ba1\u901a\u8fc7\u3002\u7a7a\u4e2d\u5ba2\u670d\u5c06\u9884\u7ea6\u5ba2\u6237\u9762\u7b7e\uff0c\u82e5\u9762\u7b7e\u4fe1\u606f\u4e0e\u5ba2\u670d\u5f00\u59cb\u63d0\u4ea4\u4fe1\u606f\u76f8\u7b26\uff0c\u5219\u76f4\u63a5\u653e\u6b3e\u3002");
					} else if ("1".equals(sIsVerify) && "65".equals(sLoanstatus)) {
						// 快捷通道审批否决
						json.put("DETAIL",
								"\u5f88\u62b1\u6b49\u5730\u901a\u77e5\uff0c\u60a8\u63a8\u8350\u7684\u5ba2\u6237\uff1a"
										+ DataConvert.toString(rs
												.getString("customername"))
										+ ", \u8eab\u4efd\u8bc1\u53f7\u7801\uff1a"
										+ DataConvert.toString(rs
												.getString("certid")) + ",\u5ba1\u6279\u4e0d\u901a\u8fc7\u3002");
					} else {
						// The generic text puts a fixed fragment before sDetail. For example,
						// status 40 appends the face-sign pass label that the caller passed.
						json.put("DETAIL",
								"\u5ba2\u6237\uff1a"
										+ DataConvert.toString(rs
												.getString("customername"))
										+ ", \u8eab\u4efd\u8bc1\u53f7\u7801\uff1a"
										+ DataConvert.toString(rs
												.getString("certid")) + ",\u5df2\u7ecf"
										+ sDetail);
					}
				}
				// SENDTIME is the caller's timestamp, the same value stored in the notice's
				// sendtime and the status change row.
				json.put("SENDTIME", sSendTime);

				// The condition reduces to channel "0" or status "70": other channels are notified
				// only of putout.
				if ("0".equals(sChannel)
						|| ((!"0".equals(sChannel)) && ("70"
								.equals(sLoanstatus)))) {// 渠道为0，或其他渠道的放款状态
					// "messagePush" is appended directly to the DISP_URL property, so the property
					// must already end with whatever separator the address needs.
					String sPushUrl = EnvTools.getProperty("DISP_URL")
							+ "messagePush";// 推送DISP
					// The message is queued on the same Transaction, so it shares the caller's
					// connection and autocommit setting. Apart from the fixed literals, the
					// constructor receives the push address, the JSON text, sSendTime and
					// SerialNo.
					new NoticeMessageService().insertNoticeMessage(Sqlca,
							new NoticeMessages("DISP", sPushUrl, json
									.toString(), "0", sSendTime, "0", "", "",
									SerialNo, "13"));
				}

			}

		} catch (Exception e) {
			// Failures are printed and swallowed so a push error never stops the caller's loop.
			// The notice and status rows written before the call remain.
			e.printStackTrace();
		} finally {
			// Each close is checked for null because the try may fail before the statement is
			// prepared or the query has run. An error while closing is only printed.
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
