/*
 * Builds the overdue loan detail report for the deduction date. One aggregate query joins
 * disbursement, contract, application, customer, balance and repayment-status tables and groups
 * each loan's unsettled installments that are due on or before deductDate. Each result row becomes
 * one insert into overduecrop_report. Amounts are summed in SQL, while days overdue and the
 * overdue period count are derived in Java from the earliest unpaid due date. Inserts are queued
 * with addBatch and sent every commitNum rows, with a final flush after the loop; the method
 * returns 1 on success or skip and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 逾期贷款明细报表
 */

public class BatchOverDueCropReport extends CommonExecuteUnit {

	/**
	 * Batch size read from the commitNum property in execute. When it is 0 or less, the test after
	 * addBatch is true on every row, so each row is sent on its own.
	 */
	private int commitNum;
	/**
	 * Number of rows queued since the last executeBatch. It is reset to 0 after each flush, so
	 * with a positive commitNum it never goes above commitNum.
	 */
	private int dealNum = 0;
	/**
	 * Per-row scratch values that are overwritten on each loop iteration.
	 */
	private String sPayDate = "";
	private String sSerialNo = "";
	private int sDays = 0;

	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("开始逾期贷款明细报表......");
			// Must be read before the loop, because the flush test compares dealNum against it.
			commitNum = DataConvert.toInt(getProperty("commitNum"));
			PreparedStatement ps = null;
			// The insert has forty-nine placeholders, and the parameter indexes set below must
			// follow this column list; for example, 22 is paydate, 23 is paydays and 24 is
			// paytime.
			PreparedStatement pping = null;
			// 新增数据
			pping = connection.prepareStatement(" insert into overduecrop_report (serialno, inputdate, inputorgid, orgname, baserialno, putoutno, customername, certid, sex, marriage, mobiletelephone, businesstype, employeetype, businesssum, normalbalance, executerate, loanterm, purpose, payoverduecorpsum, putoutdate, maturitydate, paydate, paydays, paytime, payaum, payoverduecorp, payinte, payoutintefine, payinnerintefine, payamount1, worktel, familytel, familyadd, workcorp, workadd, operateuserid, salephone, familyname, familyrelationship, familymobiletelephone, familytelephone, nofamilyname, nofamilyrelationship, nofamilymobiletelephone, nofamilytelephone,deductaccno,accountinbank,OriginalPipeDoorID,CusName) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ");
			// 生成数据
			// 按扣款日（DeductDate）汇总每笔未结清逾期贷款，生成明细数据写入逾期明细表
			ps = connection.prepareStatement(
							" select ba.inputorgid as InputOrgID," +
							"ba.serialno as baSerialNo," +
							"bp.purpose as Purpose," +
							"bp.businesstype as BusinessType, " +
							"bp.serialno as PutOutNo," +
							"bp.customername as CustomerName," +
							"bp.deductaccno as DeductAccNo," +
							"bp.accountinbank as AccountinBank, " +
							"ii.certid as CertID," +
							"ii.sex as Sex," +
							"ii.marriage as Marriage," +
							"ii.mobiletelephone as MobileTelePhone," +
							"ii.Employeetype as Employeetype, " +
							"ii.Worktel as Worktel," +
							"ii.FamilyTel as FamilyTel," +
							"ii.FamilyAdd as FamilyAdd," +
							"ii.WorkCorp as WorkCorp," +
							"ii.WorkAdd as WorkAdd," +
							"lb.normalbalance as NormalBalance, " +
							"lb.executerate as ExecuteRate," +
							"lb.loanterm as LoanTerm," +
							"lb.partnername as OrgName," +
							"lb.putoutdate as PutOutDate," +
							"lb.maturitydate as MaturityDate," +
							"lb.businesssum as BusinessSum, " +
							"(select l.paydate from (select putoutno,paydate from loanback_status where  payoffflag='0' order by paydate asc) l where rownum=1 and l.putoutno=bp.serialno) as PayDate, " +

							"nvl(sum(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine),0) as payoverduecorpSum, " +
							"nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payamount1-ls.actualpayamount1)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine)),0) as PayAum, " +
							"nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp, " +
							"nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte, " +
							"nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine, " +
							"nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine, " +
							"nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount, " +
							"(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID, " +
							"(select phone from SALE_MANAGER where serialno=ba.OperateUserID) as SalePhone, " +
							"(select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName, " +
							"(select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip, " +
							"(select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone, " +
							"(select familytelephone from business_ind_rela where objectno=ba.serialno) as FamilyTelephone, " +
							"(select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName, " +
							"(select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as nofamilyrelationship, " +
							"(select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as nofamilymobiletelephone, " +
							"(select nofamilytelephone from business_ind_rela where objectno=ba.serialno) as nofamilytelephone,  " +
							"ba.OriginalPipeDoorID  as OriginalPipeDoorID," +
							"ba.CusName  as CusName "+
							" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb," + 
							"loanback_status ls   where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno  and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno " + 
							"and ls.payoffflag='0' and ls.paydate<=? " + 
							" group by ba.inputorgid,ba.serialno,bp.purpose,bp.businesstype,bp.serialno,bp.customername,bp.deductaccno, bp.accountinbank,ii.certid,ii.sex,ii.marriage,ii.mobiletelephone,ii.Employeetype, ii.Worktel,ii.FamilyTel,ii.FamilyAdd,ii.WorkCorp,ii.WorkAdd,lb.normalbalance," +
							"ba.OperateUserID, " +
							" lb.executerate,lb.loanterm,lb.partnername,lb.putoutdate,lb.maturitydate,lb.businesssum,ba.OriginalPipeDoorID,ba.CusName ");
			// The only bind value. It limits the aggregated installments to unsettled ones
			// (payoffflag '0') that are due on or before deductDate, so a loan with no such
			// installment produces no row.
			ps.setString(1, deductDate);
			ResultSet rs = ps.executeQuery();
			// Each row is one loan grouped by the listed columns. The sale-manager and
			// business_ind_rela lookups are scalar subqueries, so each must find at most one row
			// per application or the query raises an error.
			while (rs.next()) {
				// 生成流水号
				sSerialNo = DBFunction.getSerialNo("overduecrop_report",
						"SerialNo", "RL", null);
				// 入库，执行批量操作
				pping.setString(1, sSerialNo);

				// The deduction date also serves as the report's input date.
				pping.setString(2, deductDate);
				pping.setString(3, rs.getString("InputOrgID"));
				pping.setString(4, rs.getString("OrgName"));
				pping.setString(5, rs.getString("baSerialNo"));

				pping.setString(6, rs.getString("PutOutNo"));
				pping.setString(7, rs.getString("CustomerName"));
				pping.setString(8, rs.getString("CertID"));
				pping.setString(9, rs.getString("Sex"));
				pping.setString(10, rs.getString("Marriage"));
				pping.setString(11, rs.getString("MobileTelePhone"));
				pping.setString(12, rs.getString("BusinessType"));
				pping.setString(13, rs.getString("Employeetype"));
				pping.setString(14, rs.getString("BusinessSum"));
				pping.setString(15, rs.getString("NormalBalance"));
				pping.setString(16, rs.getString("ExecuteRate"));
				pping.setString(17, rs.getString("LoanTerm"));
				pping.setString(18, rs.getString("Purpose"));
				// Total scheduled amount of the overdue installments across six components,
				// without subtracting what was already paid. The unpaid remainder is PayAum, in
				// column 25.
				pping.setString(19, rs.getString("payoverduecorpSum"));
				pping.setString(20, rs.getString("PutOutDate"));
				pping.setString(21, rs.getString("MaturityDate"));
				// The subquery takes the first unsettled installment of this loan from a list
				// ordered by paydate ascending, which is its earliest unpaid due date. That date
				// is on or before deductDate, because the loan only appears when such an
				// installment exists.
				pping.setString(22, rs.getString("PayDate"));// 第一次逾期日期

				// 逾期天数
				sPayDate = rs.getString("PayDate");
				// Day count from that first overdue date to the deduction date, as computed by
				// DateTools.getDays. It is stored as paydays.
				sDays = DateTools.getDays(sPayDate, deductDate);
				pping.setInt(23, sDays);

				// 逾期期数
				if ((sDays % 30) != 0) {
					// Any part of a 30-day block counts as a full period. Because sDays / 30 is
					// integer division, 45 days gives 1 + 1 = 2 periods, the else branch gives 60
					// / 30 = 2, and 0 days gives 0.
					pping.setDouble(24, Math.floor(sDays / 30 + 1));
				} else {
					pping.setDouble(24, Math.floor(sDays / 30));
				}
				// Unpaid remainder summed over the same six components, each computed as scheduled
				// minus actual.
				pping.setString(25, rs.getString("PayAum"));
				pping.setString(26, rs.getString("PayOverDuecorp"));
				// Unpaid interest combining the inte, innerinte and outinte pairs. The outinte
				// pair is part of this figure but not of payoverduecorpSum or PayAum.
				pping.setString(27, rs.getString("PayInte"));
				pping.setString(28, rs.getString("PayOutInteFine"));
				pping.setString(29, rs.getString("PayInnerInteFine"));
				pping.setString(30, rs.getString("PayAmount"));
				pping.setString(31, rs.getString("Worktel"));
				pping.setString(32, rs.getString("FamilyTel"));
				pping.setString(33, rs.getString("FamilyAdd"));
				pping.setString(34, rs.getString("WorkCorp"));
				pping.setString(35, rs.getString("WorkAdd"));
				pping.setString(36, rs.getString("OperateUserID"));
				pping.setString(37, rs.getString("SalePhone"));
				pping.setString(38, rs.getString("FamilyName"));
				pping.setString(39, rs.getString("FamilyRelationShip"));
				pping.setString(40, rs.getString("FamilyMobileTelephone"));
				pping.setString(41, rs.getString("FamilyTelephone"));
				pping.setString(42, rs.getString("NofamilyName"));
				pping.setString(43, rs.getString("nofamilyrelationship"));
				pping.setString(44, rs.getString("nofamilymobiletelephone"));
				pping.setString(45, rs.getString("nofamilytelephone"));
				pping.setString(46, rs.getString("DeductAccNo"));
				pping.setString(47, rs.getString("AccountinBank"));
				pping.setString(48, rs.getString("OriginalPipeDoorID"));
				pping.setString(49, rs.getString("CusName"));
				// Rows are queued rather than inserted one at a time, and dealNum counts them
				// toward the next flush.
				pping.addBatch();
				dealNum++;
				// With commitNum 100, the 100th queued row triggers executeBatch and the counter
				// restarts, so at most 100 rows wait in the batch.
				if (dealNum >= commitNum) {
					pping.executeBatch();
					dealNum = 0;
				}
			}
			rs.close();
			// Sends whatever remains after the last full batch; for example, 250 rows with
			// commitNum 100 leave 50 rows for this call.
			pping.executeBatch();
			pping.close();
			ps.close();
			logger.info("逾期贷款明细报表完成！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
}
