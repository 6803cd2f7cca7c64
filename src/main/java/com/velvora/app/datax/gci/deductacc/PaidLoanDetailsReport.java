/*
 * Builds a report of loan installments that are due before deductDate and not yet paid off. One
 * Oracle query joins the disbursement, contract, application, customer, balance and
 * repayment-schedule tables. Each result row is copied into PaidLoanDetails_Report under a fresh
 * serial number. Inserts are queued on one prepared statement and sent in groups of commitNum,
 * with a final send for the remainder. The unit returns 1 when init asks to skip or when the run
 * finishes, and 2 after any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 已赔付贷款明细报表
 *
 */
public class PaidLoanDetailsReport extends CommonExecuteUnit {

	/**
	 * Batch size, read again from the commitNum property on each run. Queued inserts are sent once
	 * dealNum reaches it, so a value of zero or less sends after every row.
	 */
	private int commitNum;// 每推送批数提交一次
	private String sSerialNo = "";
	/**
	 * Days overdue for the current row. The same value fills parameter 23 and drives the 30-day
	 * period count at parameter 24.
	 */
	private int sDays = 0;
	/**
	 * Rows queued since the last executeBatch. It is reset to 0 after each send but not at the
	 * start of execute, so a second call on the same instance continues the earlier count.
	 */
	private int dealNum = 0;

	@Override
	public int execute() {
		try {
			// When init answers "skip", the unit ends with status 1 without reading or writing any
			// report data.
			if (super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("开始已赔付贷款明细报表......");
			
			commitNum = DataConvert.toInt(this.getProperty("commitNum"));
			
			// 插入sql
			PreparedStatement psInsertSql = connection.prepareStatement(" insert into PaidLoanDetails_Report "
					+ " (SERIALNO, INPUTDATE, INPUTORGID, ORGNAME, DEDUCTACCNO, BASERIALNO, CUSTOMERNAME, CERTID, SEX, MARRIAGE, MOBILETELEPHONE, "
					+ " BUSINESSTYPETAME, EMPLOYEETYPE, BUSINESSSUM, NORMALBALANCE, BUSINESSRATE, LOANTERM, APPLYPURPOSE, STERMRETURNBALANCE, "
					+ " PUTOUTDATE, MATURITYDATE, OVERDATE, PAYDAYS, OVERTIME, QIANKUANBLEANCE, QIANKUANCONTRACTSUM, QIANKUANINTERESTSUM, "
					+ " QIANKUANCOSTSUM, JIEKUANMOBILETELEPHONE, COMPANYTEL, FAMILYTEL, COMMADD, WORKCORP, WORKADD, FAMILYADD, OPERATEUSERNAME, "
					+ " PHONE,FAMILYNAME,FAMILYRELATIONSHIP,FAMILYMOBILETELEPHONE,FAMILYTELEPHONE,NOFAMILYNAME,NOFAMILYRELATIONSHIP,NOFAMILYMOBILETELEPHONE,NOFAMILYTELEPHONE,"
					+ " OriginalPipeDoorID,CusName) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// Returns one row per loanback_status line with payoffflag '0' and a paydate before
			// deductDate, so a loan with three unpaid installments yields three report rows. The
			// cutoff compares paydate with deductDate as text. Only balances with commonflag '1'
			// are included. The sDays expression parses deductDate with to_date in yyyy/mm/dd
			// form, so a date in another layout fails the query.
			String sql = " select ba.inputorgid as InputOrgID,lb.partnername as OrgName,ba.serialno as baSerialNo,bp.serialno as PutOutNo,"
					+ "lb.deductaccno as deductaccno,bp.customername as CustomerName,ii.certid as CertID,ii.sex as Sex,"
					+ "ii.marriage as Marriage,ii.mobiletelephone as MobileTelePhone,ba.businesstype as BusinessType,ii.Employeetype as Employeetype,"
					+ "lb.businesssum as BusinessSum,lb.normalbalance as NormalBalance,  lb.executerate as ExecuteRate,lb.loanterm as LoanTerm,"
					+ "ba.purpose as Purpose,(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine) as payoverduecorpSum,"
					+ "lb.putoutdate as PutOutDate,lb.maturitydate as MaturityDate,  (select paydate from (select putoutno,paydate from loanback_status where "
					+ " payoffflag='0' order by paydate asc) l where rownum=1 and l.putoutno=ls.putoutno) as PayDate,  "
					+ "(ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payamount1-ls.actualpayamount1)"
					+ "+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine) as PayAum,  (ls.payoverduecorp-ls.actualoverduecorp) "
					+ "as PayOverDuecorp,(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte) as PayInte,  "
					+ "(ls.payamount1-ls.actualpayamount1) as PayAmount,ii.Worktel as Worktel,ii.FamilyTel as FamilyTel,ii.COMMADD as CommAdd,ii.FamilyAdd as FamilyAdd,ii.WorkCorp as WorkCorp,"
					+ "ii.WorkAdd as WorkAdd,(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID,(select phone from SALE_MANAGER where "
					+ "serialno=ba.OperateUserID) as SalePhone,  (select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName,"
					+ "(select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip,  "
					+ "(select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone,"
					+ "(select familytelephone from business_ind_rela where objectno=ba.serialno) as FamilyTelephone,  "
					+ "(select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName,"
					+ "(select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as nofamilyrelationship,  "
					+ "(select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as nofamilymobiletelephone,"
					+ "(select nofamilytelephone from business_ind_rela where objectno=ba.serialno) as nofamilytelephone,  "
					+ "to_date(?,'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd')  as sDays, "
					+ " ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName "
					+ " from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls  "
					+ " where  bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno and ba.customerid=ii.customerid "
					+ " and lb.putoutno=ls.putoutno and lb.commonflag='1' and ls.payoffflag='0' and ls.paydate<? ";
			PreparedStatement psSql = connection.prepareStatement(sql);
			// Both placeholders take the same date. Index 1 sits in the select list for the sDays
			// difference, and index 2 is the paydate cutoff in the where clause.
			psSql.setString(1, deductDate);
			psSql.setString(2, deductDate);
			ResultSet rs = psSql.executeQuery();
			while (rs.next()) {
				// 取流水号
				sSerialNo = DBFunction.getSerialNo("PaidLoanDetails_Report","SerialNo", "RL",null);
				psInsertSql.setString(1, sSerialNo);
				psInsertSql.setString(2, deductDate);
				psInsertSql.setString(3, rs.getString("InputOrgID"));
				psInsertSql.setString(4, rs.getString("OrgName"));
				psInsertSql.setString(5, rs.getString("deductaccno"));
				psInsertSql.setString(6, rs.getString("baSerialNo"));
				psInsertSql.setString(7, rs.getString("CustomerName"));
				psInsertSql.setString(8, rs.getString("CertID"));
				psInsertSql.setString(9, rs.getString("Sex"));
				psInsertSql.setString(10, rs.getString("Marriage"));
				psInsertSql.setString(11, rs.getString("MobileTelePhone"));
				psInsertSql.setString(12, rs.getString("BusinessType"));
				psInsertSql.setString(13, rs.getString("Employeetype"));
				psInsertSql.setString(14, rs.getString("BusinessSum"));
				psInsertSql.setString(15, rs.getString("NormalBalance"));
				psInsertSql.setString(16, rs.getString("ExecuteRate"));
				psInsertSql.setString(17, rs.getString("LoanTerm"));
				psInsertSql.setString(18, rs.getString("Purpose"));
				// Total scheduled on this installment: overdue principal, interest, inner
				// interest, amount1 and both fines, before anything paid is subtracted. PayAum at
				// index 25 holds the unpaid part of the same items.
				psInsertSql.setString(19, rs.getString("payoverduecorpSum"));
				psInsertSql.setString(20, rs.getString("PutOutDate"));
				psInsertSql.setString(21, rs.getString("MaturityDate"));
				// PayDate is the earliest unpaid paydate of the whole loan (first row of an
				// ascending list), so every installment row of one loan carries the same value.
				psInsertSql.setString(22, rs.getString("PayDate"));
				// Days between deductDate and the loan's earliest unpaid paydate, as computed in
				// the query.
				sDays=DataConvert.toInt(rs.getString("sDays"));
				psInsertSql.setInt(23, sDays);
				// Rounds overdue days up to whole 30-day periods; because sDays/30 is integer
				// division, Math.floor changes nothing. For 45 days, 45%30 is 15, giving 1+1 = 2.
				// For 60 days the remainder is 0, giving 2. For 0 days the result is 0.
				if(sDays%30!=0){ 
					psInsertSql.setDouble(24, Math.floor(sDays/30+1));
				}else{
					psInsertSql.setDouble(24,Math.floor(sDays/30));
				}
				psInsertSql.setString(25, rs.getString("PayAum"));
				psInsertSql.setString(26, rs.getString("PayOverDuecorp"));
				psInsertSql.setString(27, rs.getString("PayInte"));
				psInsertSql.setString(28, rs.getString("PayAmount"));
				// Index 29 receives the same customer mobile number already bound at index 11.
				psInsertSql.setString(29, rs.getString("MobileTelePhone"));
				psInsertSql.setString(30, rs.getString("Worktel"));
				psInsertSql.setString(31, rs.getString("FamilyTel"));
				psInsertSql.setString(32, rs.getString("CommAdd"));
				psInsertSql.setString(33, rs.getString("WorkCorp"));
				psInsertSql.setString(34, rs.getString("WorkAdd"));
				psInsertSql.setString(35, rs.getString("FamilyAdd"));
				// Despite its alias, OperateUserID carries the salesperson's name from
				// SALE_MANAGER; SalePhone carries their phone. Both are looked up by
				// ba.OperateUserID.
				psInsertSql.setString(36, rs.getString("OperateUserID"));
				psInsertSql.setString(37, rs.getString("SalePhone"));
				psInsertSql.setString(38, rs.getString("FamilyName"));
				psInsertSql.setString(39, rs.getString("FamilyRelationShip"));
				psInsertSql.setString(40, rs.getString("FamilyMobileTelephone"));
				psInsertSql.setString(41, rs.getString("FamilyTelephone"));
				psInsertSql.setString(42, rs.getString("NofamilyName"));
				psInsertSql.setString(43, rs.getString("nofamilyrelationship"));
				psInsertSql.setString(44, rs.getString("nofamilymobiletelephone"));
				psInsertSql.setString(45, rs.getString("nofamilytelephone"));
				psInsertSql.setString(46, rs.getString("OriginalPipeDoorID"));
				psInsertSql.setString(47, rs.getString("CusName"));
				
				psInsertSql.addBatch();
				dealNum++;

				// Sends a full batch and restarts the count. With commitNum 500, rows 500, 1000
				// and so on trigger a send.
				if (dealNum >= commitNum) {
					psInsertSql.executeBatch();
					dealNum=0;
				}
			}
		
			rs.close();
			// Sends the last partial batch. Without this, up to commitNum-1 rows queued after the
			// last full batch would never reach the table.
			psInsertSql.executeBatch();
			psInsertSql.close();
			psSql.close();
			logger.info("已赔付贷款明细报表完成！");
			unitStatus = 1;
			clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// Any exception, including one from a batch send, ends here with status 2. Batches
			// already sent are not undone by this method.
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}
}
