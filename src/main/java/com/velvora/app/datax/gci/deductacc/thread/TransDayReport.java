/*
 * Builds daily loan report tables. Each public method runs one Oracle query for a report date
 * sDate over the put-out, contract, apply, customer, balance and installment tables, then inserts
 * one row per result row into its own report table. The methods share no state: each takes the
 * date string and a Connection owned by the caller, prepares its own statements and closes them
 * before it returns, but leaves the connection open. Day counts come from Oracle date subtraction:
 * sDate minus the earliest unpaid paydate, both parsed as yyyy/mm/dd, and several methods round
 * those days up to 30-day periods. Each inserted row is committed on its own, and a failure rolls
 * back and rethrows. Nothing here removes rows already written for a date, so calling a method
 * twice for the same sDate writes its rows again.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 代扣日报表
 */
public class TransDayReport {
	//插入 ZCYEQF_REPORT 报表的数据
	public void BatchYEQFReport(String sDate,Connection conn) throws Exception{
		// Fills ZCYEQF_REPORT for sDate from a three-branch UNION query. It inserts each result
		// row in turn. reportNum and rowCount drive the per-row commit and the progress output.
		int reportNum=0,rowCount=0;
		// pstmt is the insert and is rebound and reused for every row. pstmt2 runs the report
		// query once.
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		int subNum = 0;
		// Seventeen placeholders, bound by position in the loop. Position 7 (the PAYDATE column)
		// receives the clamped day count, and position 17 (paytime) receives the earliest unpaid
		// paydate string.
		sql = new StringBuilder(" insert into ZCYEQF_REPORT")
		  .append(" (SERIALNO,INPUTDATE,INPUTORGID,BASERIALNO,PUTOUTNO,CERTID,PAYDATE,")
		  .append("NORMALBALANCE,PAYOVERDUECORP,PAYAMOUNT1,PAYINTE,PAYOUTINTEFINE,PAYINNERINTEFINE,")
		  .append("FINISHDATE,CustomerName,OVERBALANCE,paytime) ")
		  .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ").toString();
		
		// Three SELECTs joined by UNION, each grouped per loan so its sums cover that loan's
		// matching installments. Branch one takes unpaid installments due on or before sDate.
		// Branch two takes installments with payoffflag '1' whose paydate equals sDate. Branch
		// three takes unpaid first-term installments due after both the loan's put-out date and
		// sDate. All three skip put-outs with a non-null dcstatus. UNION drops rows that are
		// identical across branches, but a loan whose sums differ between branches appears once
		// per branch.
		sql3 = new StringBuilder(" select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,")
		  .append(" ii.certid as CertID,lb.normalbalance as NormalBalance,lb.finishdate as FinishDate,lb.customername as CustomerName,")
		  .append(" (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
		  .append(" to_date(?,'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status ")
		  .append("where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
		  .append(" nvl(lb.normalbalance+lb.overduebalance,0) as OverdueBalance,")
		  .append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
		  .append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
		  .append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
		  .append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='0' and bp.dcstatus is null and ls.paydate<=? ")
		  .append(" group by ba.inputorgid,ba.serialno,bp.serialno,ii.certid,lb.normalbalance,lb.finishdate,lb.customername,lb.overduebalance ")
		  .append(" UNION ")
		  .append(" select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,ii.certid as CertID,lb.normalbalance as NormalBalance,")
		  .append(" lb.finishdate as FinishDate,lb.customername as CustomerName,")
		  .append(" (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
		  .append(" to_date(?,'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status ")
		  .append("where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
		  .append(" nvl(lb.normalbalance+lb.overduebalance,0) as OverdueBalance,")
		  .append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
		  .append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
		  .append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
		  .append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='1' and bp.dcstatus is null and ls.paydate=? ")
		  .append(" group by ba.inputorgid,ba.serialno,bp.serialno,ii.certid,lb.normalbalance,lb.finishdate,lb.customername,lb.overduebalance ")
		  .append(" UNION ")
		  .append(" select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,ii.certid as CertID,lb.normalbalance as NormalBalance,")
		  .append(" lb.finishdate as FinishDate,lb.customername as CustomerName,")
		  .append(" (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
		  .append(" to_date(?,'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status ")
		  .append("where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
		  .append(" nvl(lb.normalbalance+lb.overduebalance,0) as OverdueBalance,")
		  .append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
		  .append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
		  .append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
		  .append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append(" and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='0' and bp.dcstatus is null ")
		  .append(" and ls.paydate>lb.putoutdate ")
		  .append(" and ls.paydate>? ")
		  .append(" and ls.sterm='1' ")
		  .append(" group by ba.inputorgid,ba.serialno,bp.serialno,ii.certid,lb.normalbalance,lb.finishdate,lb.customername,lb.overduebalance")
		  .toString();
		// Both statements are prepared before any row is read, so a malformed SQL string fails
		// before anything is inserted or committed.
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);
			
			// Placeholders are numbered by where they sit in the text. In each branch the
			// to_date(?) in the select list comes before the paydate bind in the where clause, so
			// branch one uses 1 and 2, branch two uses 3 and 4, and branch three uses 5 and 6. All
			// six take sDate, which must be in the yyyy/mm/dd form the query parses.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);
			pstmt2.setString(3, sDate);
			pstmt2.setString(4, sDate);
			pstmt2.setString(5, sDate);
			pstmt2.setString(6, sDate);
			// The query runs once. Its result set stays open while the loop commits row by row, so
			// the driver must keep the cursor usable across each commit.
			rs = pstmt2.executeQuery();
			// Each result row becomes one insert. An empty result inserts nothing, and the method
			// only commits.
			while(rs.next()){
				// Each report row gets a fresh serial from DBFunction.getSerialNo, called with the
				// table name, the SerialNo column, "RL" and a null last argument.
				pstmt.setString(1, DBFunction.getSerialNo("ZCYEQF_REPORT","SerialNo", "RL",null));
				// INPUTDATE is the report date itself, so all rows from one run share the sDate
				// they were built for.
				pstmt.setString(2, sDate);
				pstmt.setString(3, rs.getString("InputOrgID"));
				pstmt.setString(4, rs.getString("baSerialNo"));
				pstmt.setString(5, rs.getString("PutOutNo"));
				pstmt.setString(6, rs.getString("CertID"));
				// Days is sDate minus the loan's earliest unpaid paydate. In branch three that
				// paydate can fall after sDate, so a first installment due 15 days after sDate
				// gives -15. If a loan in branch two has no unpaid installment left, the subquery
				// is null, and getInt returns 0 for SQL NULL.
				int nowDays = rs.getInt("Days");
				// Negative counts are stored as 0, so this report never holds a negative day
				// count; the -15 case above is written as 0.
				if(nowDays<0){
					nowDays = 0;
				}
				pstmt.setInt(7, nowDays);
				// Amounts pass through as the strings the driver returns, with no arithmetic in
				// Java.
				pstmt.setString(8, rs.getString("NormalBalance"));
				// PayOverDuecorp is payoverduecorp minus actualoverduecorp, summed over the
				// branch's installments for the loan. nvl turns an empty or null sum into 0.
				pstmt.setString(9, rs.getString("PayOverDuecorp"));
				pstmt.setString(10, rs.getString("PayAmount"));
				// PayInte adds three shortfalls per installment: inte, innerinte and outinte, each
				// scheduled minus actual.
				pstmt.setString(11, rs.getString("PayInte"));
				pstmt.setString(12, rs.getString("PayOutInteFine"));
				pstmt.setString(13, rs.getString("PayInnerInteFine"));
				pstmt.setString(14, rs.getString("FinishDate"));
				pstmt.setString(15, rs.getString("CustomerName"));
				// OverdueBalance is normalbalance plus overduebalance from loan_balance. If either
				// is null the addition is null and nvl makes it 0. For example, 1000 plus null is
				// stored as 0, not 1000.
				pstmt.setString(16, rs.getString("OverdueBalance"));
				pstmt.setString(17, rs.getString("PayDate"));
				// addBatch only queues the bound values; nothing reaches the table until
				// executeBatch runs.
				pstmt.addBatch();
				reportNum++;
				rowCount++;
				// The batch size is one. Each row is executed and committed as soon as it is
				// added, so reportNum never goes above 1 and rowCount counts every row written. If a
				// later row fails, only that row is rolled back; rows already committed stay in
				// ZCYEQF_REPORT.
				if(reportNum==1){
					// The counter is reset before executing, so the next row starts a fresh batch.
					reportNum=0;
					pstmt.executeBatch();
					// JDBC does not allow commit in auto-commit mode, so the caller must pass a
					// connection with auto-commit turned off or this call throws.
					conn.commit();
					// rowCount is never reset, so a progress line appears after every 500th row
					// written.
					if(rowCount%500==0){
						// Progress goes to standard output, not to a logger.
						System.out.println("执行"+rowCount+"笔");
					}
				}
			}
			// Flushes anything still queued and commits once more before the statements are
			// closed.
			pstmt.executeBatch();
			conn.commit();
	     	}catch(Exception e){
			// The original exception is rethrown so the caller sees the failure. If rollback
			// itself throws, its SQLException propagates instead.
			conn.rollback();
			throw(e);
		}finally{
			// The result set is closed before the statement that produced it. The connection is
			// left open for the caller.
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}	
	//根据放款信息 插入 逾期贷款欠息报表 的数据
	public void BatchOverDueCropReport(String sDate,Connection conn) throws Exception{
		// Fills overduecrop_report with one row per loan that has unpaid installments due on or
		// before sDate. Each row carries customer, contact, loan and arrears details.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		int subNum = 0;
		// Forty-nine placeholders in column order. paydays (23) gets the raw day count, and
		// paytime (24) gets that count rounded up to 30-day periods.
		sql = new StringBuilder(" insert into overduecrop_report ")
		  .append("(serialno, inputdate, inputorgid, orgname, baserialno, putoutno, customername, certid, sex, marriage, mobiletelephone, businesstype, employeetype, businesssum, normalbalance, executerate, loanterm, purpose, payoverduecorpsum, putoutdate, maturitydate, paydate, paydays, paytime, payaum, payoverduecorp, payinte, payoutintefine, payinnerintefine, payamount1, worktel, familytel, familyadd, workcorp, workadd, operateuserid, salephone, familyname, familyrelationship, familymobiletelephone, familytelephone, nofamilyname, nofamilyrelationship, nofamilymobiletelephone, nofamilytelephone,deductaccno,accountinbank,OriginalPipeDoorID,CusName) ")
		  .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ").toString();
		
		// Groups each loan's unpaid installments due by sDate into one row. Every plain column,
		// including ba.OperateUserID used by the correlated subqueries, must stay in the group by
		// list, or Oracle rejects the query. Unlike ZCYEQF_REPORT, put-outs are not filtered on
		// dcstatus. payoverduecorpSum totals six scheduled amounts before any payment, while
		// PayAum totals the shortfalls of the same six columns.
		sql3 = new StringBuilder("select ba.inputorgid as InputOrgID,ba.serialno as baSerialNo,bp.purpose as Purpose,")
		  .append("bp.businesstype as BusinessType, ")
		  .append("bp.serialno as PutOutNo,")
		  .append("bp.customername as CustomerName,")
		  .append("bp.deductaccno as DeductAccNo,bp.accountinbank as AccountinBank, ")
		  .append("ii.certid as CertID,ii.sex as Sex,ii.marriage as Marriage,ii.mobiletelephone as MobileTelePhone,ii.Employeetype as Employeetype, ")
		  .append("ii.Worktel as Worktel,ii.FamilyTel as FamilyTel,ii.FamilyAdd as FamilyAdd,ii.WorkCorp as WorkCorp,ii.WorkAdd as WorkAdd,")
		  .append("lb.normalbalance as NormalBalance, ")
		  .append("lb.executerate as ExecuteRate,lb.loanterm as LoanTerm,lb.partnername as OrgName,lb.putoutdate as PutOutDate,")
		  .append("lb.maturitydate as MaturityDate,lb.businesssum as BusinessSum, ")
		  .append("(select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
		  .append("to_date(?")
		  .append(",'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status ")
		  .append("where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
		  .append("nvl(sum(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine),0) as payoverduecorpSum,")
		  .append("nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+")
		  .append("(ls.payamount1-ls.actualpayamount1)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine)),0) as PayAum,")
		  .append("nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
		  .append("nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,")
		  .append("nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
		  .append("nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append("nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount,")
		  .append(" (select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID,")
		  .append(" (select phone from SALE_MANAGER where serialno=ba.OperateUserID) as SalePhone,")
		  .append(" (select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName,")
		  .append(" (select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip,")
		  .append(" (select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone,")
		  .append(" (select familytelephone from business_ind_rela where objectno=ba.serialno) as FamilyTelephone,")
		  .append(" (select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName,")
		  .append(" (select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as nofamilyrelationship,")
		  .append(" (select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as nofamilymobiletelephone,")
		  .append(" (select nofamilytelephone from business_ind_rela where objectno=ba.serialno) as nofamilytelephone, ")
		  .append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls  ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append("and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno and ls.payoffflag='0' and ls.paydate<=? ")
		  .append(" group by ba.inputorgid,ba.serialno,bp.purpose,bp.businesstype,bp.serialno,bp.customername,bp.deductaccno,")
		  .append(" bp.accountinbank,ii.certid,ii.sex,ii.marriage,ii.mobiletelephone,ii.Employeetype,")
		  .append(" ii.Worktel,ii.FamilyTel,ii.FamilyAdd,ii.WorkCorp,ii.WorkAdd,lb.normalbalance,ba.OperateUserID, ")
		  .append(" lb.executerate,lb.loanterm,lb.partnername,lb.putoutdate,lb.maturitydate,lb.businesssum,ba.OriginalPipeDoorID,ba.CusName")
		  .toString();
		try {
	     	pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);
			
			// Placeholder 1 is the to_date(?) in the select list. Placeholder 2 is the paydate
			// bound in the where clause.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);

			// Each scalar subquery on SALE_MANAGER or business_ind_rela must find at most one row
			// per key. Two business_ind_rela rows with the same objectno make Oracle fail the
			// whole query here, before any insert.
			rs = pstmt2.executeQuery();
	     	while(rs.next()){
	     		pstmt.setString(1, DBFunction.getSerialNo("overduecrop_report","SerialNo", "RL",null));
	     		pstmt.setString(2, sDate);
	     		pstmt.setString(3, rs.getString("InputOrgID"));
	     		// The orgname column receives lb.partnername.
	     		pstmt.setString(4, rs.getString("OrgName"));
	     		pstmt.setString(5, rs.getString("baSerialNo"));
	     		pstmt.setString(6, rs.getString("PutOutNo"));
	     		pstmt.setString(7, rs.getString("CustomerName"));
	     		pstmt.setString(8, rs.getString("CertID"));
	     		pstmt.setString(9, rs.getString("Sex"));
	     		pstmt.setString(10, rs.getString("Marriage"));
	     		pstmt.setString(11, rs.getString("MobileTelePhone"));
	     		pstmt.setString(12, rs.getString("BusinessType"));
	     		pstmt.setString(13, rs.getString("Employeetype"));
	     		pstmt.setString(14, rs.getString("BusinessSum"));
	     		pstmt.setString(15, rs.getString("NormalBalance"));
	     		pstmt.setString(16, rs.getString("ExecuteRate"));
	     		pstmt.setString(17, rs.getString("LoanTerm"));
	     		pstmt.setString(18, rs.getString("Purpose"));
	     		// payoverduecorpSum is the scheduled total over the loan's due unpaid
	     		// installments, with nothing already paid taken off.
	     		pstmt.setString(19, rs.getString("payoverduecorpSum"));
	     		pstmt.setString(20, rs.getString("PutOutDate"));
	     		pstmt.setString(21, rs.getString("MaturityDate"));
	     		pstmt.setString(22, rs.getString("PayDate"));
	     		// The query keeps only loans with an unpaid installment due by sDate. The earliest
	     		// unpaid paydate is therefore at or before sDate, so Days is zero or positive
	     		// here.
	     		int subDays = rs.getInt("Days");
	     		pstmt.setInt(23, subDays);
	     		// Rounds days up to whole 30-day periods. subDays/30 is integer division, so
	     		// Math.floor has nothing left to remove. For example, 45 gives 45/30 = 1, plus 1,
	     		// so 2; 60 gives exactly 2; 1 gives 1; 0 gives 0.
	     		if(subDays%30!=0){
	     			pstmt.setDouble(24, Math.floor(subDays/30+1));
	     		}
	     		else{
	     			pstmt.setDouble(24, Math.floor(subDays/30));
	     		}
	     		// PayAum sums the shortfalls of payoverduecorp, payinte, payinnerinte, payamount1
	     		// and both fine columns.
	     		pstmt.setString(25, rs.getString("PayAum"));
	     		pstmt.setString(26, rs.getString("PayOverDuecorp"));
	     		pstmt.setString(27, rs.getString("PayInte"));
	     		pstmt.setString(28, rs.getString("PayOutInteFine"));
	     		pstmt.setString(29, rs.getString("PayInnerInteFine"));
	     		pstmt.setString(30, rs.getString("PayAmount"));
	     		pstmt.setString(31, rs.getString("Worktel"));
	     		pstmt.setString(32, rs.getString("FamilyTel"));
	     		pstmt.setString(33, rs.getString("FamilyAdd"));
	     		pstmt.setString(34, rs.getString("WorkCorp"));
	     		pstmt.setString(35, rs.getString("WorkAdd"));
	     		// The operateuserid column receives the salername looked up in SALE_MANAGER, not
	     		// the id stored on the apply record.
	     		pstmt.setString(36, rs.getString("OperateUserID"));
	     		pstmt.setString(37, rs.getString("SalePhone"));
	     		pstmt.setString(38, rs.getString("FamilyName"));
	     		pstmt.setString(39, rs.getString("FamilyRelationShip"));
	     		pstmt.setString(40, rs.getString("FamilyMobileTelephone"));
	     		pstmt.setString(41, rs.getString("FamilyTelephone"));
	     		pstmt.setString(42, rs.getString("NofamilyName"));
	     		pstmt.setString(43, rs.getString("nofamilyrelationship"));
	     		pstmt.setString(44, rs.getString("nofamilymobiletelephone"));
	     		pstmt.setString(45, rs.getString("nofamilytelephone"));
	     		pstmt.setString(46, rs.getString("DeductAccNo"));
	     		pstmt.setString(47, rs.getString("AccountinBank"));
	     		pstmt.setString(48, rs.getString("OriginalPipeDoorID"));
	     		pstmt.setString(49, rs.getString("CusName"));
	     		pstmt.addBatch();
	     		reportNum++;
	     		rowCount++;
	     		// Uses the same one-row batch and per-row commit as BatchYEQFReport.
	     		if(reportNum==1){
	     			reportNum=0;
	     			pstmt.executeBatch();
	     			conn.commit();
	     			if(rowCount%500==0){
	     				System.out.println("执行"+rowCount+"笔");	
	     			}
	     		}
	     	}
	     	pstmt.executeBatch();
	     	conn.commit();
	     	}catch(Exception e){
			// A failure partway leaves overduecrop_report partly filled for sDate. Running again
			// adds new rows and does not replace the old ones.
			conn.rollback();
			throw(e);
		}finally{
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}		
	//根据放款信息 插入 还款信息 的数据
	public void BatchRepaymentReport(String sDate,Connection conn) throws Exception{
		// Fills RepayInfoReport with one row per installment, not per loan. An installment
		// qualifies when its paydate is before sDate, its accdate equals sDate, and a back_bill of
		// billtype '20' exists for the same loan and term.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		// loanApplyDate is overwritten on each row with that installment's PayDate string.
		String loanApplyDate="";
		String sDays="";
		String sSterm="";
		int subDays = 0,subNum = 0;
		// Thirty-three placeholders. After actualpayamount1 come two groups of four columns,
		// prefixed b and a: overday, overperiod, cashbalance and debtbalance. They are filled from
		// the two day gaps computed in the loop.
		sql = new StringBuilder(" insert into RepayInfoReport (serialno, inputorgid, partnername, ")
    	  .append("accdate, paydate, applyserialno, putoutno, customername, sterm, cusmanagername, payamount, actualpayamount, ")
    	  .append("payoverduecorp, actualoverduecorp, payinte, actualinte, payoutintefine, actualoutintefine, payinnerintefine, actualinnerintefine,")
    	  .append(" payamount1, actualpayamount1, brepayoverday, brepayoverperiod, bcashbalance, bdebtbalance, arepayoverday, ")
    	  .append("arepayoverperiod, acashbalance, adebtbalance,inputdate,OriginalPipeDoorID,CusName) ")
    	  .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?) ").toString();
		
		// There is no GROUP BY, so each qualifying loanback_status row yields one report row. The
		// accdate test sits inside EXISTS but refers to the outer installment, so it filters
		// installments rather than bills. PayOverSum, ActualPaySum and EndPaySum are the
		// scheduled, paid and remaining totals of the same six columns. When no part is null,
		// PayOverSum equals ActualPaySum plus EndPaySum.
		sql3 = new StringBuilder(" select ba.inputorgid as InputOrgID,bp.partnername as OrgName,ls.accdate as AccDate,ls.paydate as PayDate,ba.serialno as baSerialNo, ")
		  .append(" bp.serialno as PutOutNo,bp.customername as CustomerName,ls.sterm as Sterm,")
		  .append("(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserName, ")
		  .append(" (ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine) as PayOverSum, ")
		  .append(" ((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutintefine-ls.actualoutintefine)+")
		  .append("(ls.payinnerintefine-ls.actualinnerintefine)+(ls.payamount1-ls.actualpayamount1)) as EndPaySum, ")
		  .append(" (ls.actualoverduecorp+ls.actualinte+ls.actualinnerinte+ls.actualpayamount1+ls.actualinnerintefine+ls.actualoutintefine) as ActualPaySum, ")
		  .append(" ls.payoverduecorp as PayOverDueCorp,ls.actualoverduecorp as ActualOverDueCorp,(ls.payinte+ls.payinnerinte) as PayInte, ")
		  .append(" (ls.actualinte+ls.actualinnerinte) as ActualInte,ls.payoutintefine as PayOutInteFine,ls.actualoutintefine as ActualOutInteFine, ")
		  .append(" ls.payinnerintefine as PayInnerInteFine,ls.actualinnerintefine as ActualInnerInteFine,ls.payamount1 as PayAmount1, ")
		  .append(" ls.actualpayamount1 as ActualPayAmount1,lb.normalbalance as NormalBalance, ")
		  .append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,loanback_status ls,loan_balance lb ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=ls.putoutno and lb.putoutno=ls.putoutno ")
		  .append("and ls.paydate<? ")
	      .append(" and exists (select bb.putoutno from back_bill bb where bb.putoutno=ls.putoutno and bb.sterm=ls.sterm ")
	      .append("and bb.billtype='20' and ls.accdate=? )").toString();

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);
			
			// Placeholder 1 is the strict paydate bound and placeholder 2 is the accdate test
			// inside EXISTS. This query has no to_date(?).
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);

			rs = pstmt2.executeQuery();
			while(rs.next()){
				pstmt.setString(1, DBFunction.getSerialNo("RepayInfoReport","SerialNo", "RL",null));
				pstmt.setString(2, rs.getString("InputOrgID"));
				pstmt.setString(3, rs.getString("OrgName"));
				pstmt.setString(4, rs.getString("AccDate"));
				pstmt.setString(5, rs.getString("PayDate"));
				pstmt.setString(6, rs.getString("baSerialNo"));
				pstmt.setString(7, rs.getString("PutOutNo"));
				pstmt.setString(8, rs.getString("CustomerName"));
				pstmt.setString(9, rs.getString("Sterm"));
				pstmt.setString(10, rs.getString("OperateUserName"));
				// These sums use no nvl, so one null part makes the total null, and getDouble
				// writes it as 0.
				pstmt.setDouble(11, rs.getDouble("PayOverSum"));
				pstmt.setDouble(12, rs.getDouble("ActualPaySum"));
				pstmt.setDouble(13, rs.getDouble("PayOverDueCorp"));
				pstmt.setDouble(14, rs.getDouble("ActualOverDueCorp"));
				pstmt.setDouble(15, rs.getDouble("PayInte"));
				pstmt.setDouble(16, rs.getDouble("ActualInte"));
				pstmt.setDouble(17, rs.getDouble("PayOutInteFine"));
				pstmt.setDouble(18, rs.getDouble("ActualOutInteFine"));
				pstmt.setDouble(19, rs.getDouble("PayInnerInteFine"));
				pstmt.setDouble(20, rs.getDouble("ActualInnerInteFine"));
				pstmt.setDouble(21, rs.getDouble("PayAmount1"));
				pstmt.setDouble(22, rs.getDouble("ActualPayAmount1"));
				//比较应还日期与未还日期、实际日期的时间
				int betAYdays = 0; 
				int betSNdays = 0;
				loanApplyDate = rs.getString("PayDate");
				String nowDate = rs.getString("AccDate");
				String nnDate = sDate;
				// betAYdays is the gap DateTools.getDays computes from the installment's PayDate
				// to its AccDate. betSNdays is the gap from AccDate to sDate.
				betAYdays = DateTools.getDays(loanApplyDate, nowDate);
				betSNdays = DateTools.getDays(nowDate, nnDate);
				pstmt.setInt(23, betAYdays);
				// Same round-up to 30-day periods as the other reports. A 31-day gap gives 31/30 =
				// 1, plus 1, so 2; a 30-day gap gives 1.
				if(betAYdays%30!=0){
					pstmt.setDouble(24, Math.floor(betAYdays/30+1));
				}
				else{
					pstmt.setDouble(24, Math.floor(betAYdays/30));
				}
				// bcashbalance is the loan's current normalbalance plus this installment's
				// actualoverduecorp. bdebtbalance repeats PayOverSum.
				pstmt.setDouble(25, rs.getDouble("NormalBalance")+rs.getDouble("ActualOverDueCorp"));
				pstmt.setDouble(26, rs.getDouble("PayOverSum"));
				pstmt.setInt(27, betSNdays);
				if(betSNdays%30!=0){
					pstmt.setDouble(28, Math.floor(betSNdays/30+1));
				}
				else{
					pstmt.setDouble(28, Math.floor(betSNdays/30));
				}
				// acashbalance is normalbalance alone, and adebtbalance is EndPaySum, this
				// installment's remaining shortfall.
				pstmt.setDouble(29, rs.getDouble("NormalBalance"));
				pstmt.setDouble(30, rs.getDouble("EndPaySum"));
				// inputdate is the report date, bound after the computed columns to match the
				// column list order.
				pstmt.setString(31, sDate);
				pstmt.setString(32, rs.getString("OriginalPipeDoorID"));
				pstmt.setString(33, rs.getString("CusName"));
				pstmt.addBatch();
				reportNum++;
				rowCount++;
				if(reportNum==1){
					reportNum=0;
					pstmt.executeBatch();
					conn.commit();
					if(rowCount%500==0){
						System.out.println("执行"+rowCount+"笔");
					}
				}
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw(e);
		}finally{
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}
	//根据放款信息 插入 逾期贷款欠息报表 的数据
	public void NewOverDueCropReport(String sDate,Connection conn) throws Exception{
		// Fills Newoverduecrop_report with loans whose oldest unpaid installment is 31 to 60 days
		// old at sDate. A loan must also still have an unpaid installment among terms 1 to 3.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt2=null;
		PreparedStatement pstmt3=null;
		PreparedStatement pstmt=null;
		ResultSet rs2=null;
		ResultSet rs3=null;
		String sql="",sql2="";
		String sql3="";
		int sDays = 0;
		int subNum = 0;
		sql = new StringBuilder(" insert into Newoverduecrop_report ")
		  .append("(serialno,inputdate,inputorgid,orgname,businesstype,baserialno,customername,employeetype,businesssum,")
		  .append("paydays,putoutdate,normalbalance,operateuserid,OriginalPipeDoorID,CusName) ")
		  .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ").toString();
		
		// Counts a loan's unpaid installments with sterm up to 3. It runs once per candidate loan,
		// with that loan's putoutno.
		sql2 = new StringBuilder("select count(*) as Num from loanback_status where  sterm<=3 ")
		  .append("and payoffflag='0' and  putoutno=?  ").toString();
		
		// Returns rows for the installment whose sterm equals the loan's smallest unpaid sterm,
		// kept only if its paydate is on or before sDate. That is normally one row per loan, and
		// no GROUP BY is used. Days uses the earliest unpaid paydate, as in the other reports.
		sql3 = new StringBuilder(" select ba.inputorgid as InputOrgID,lb.partnername as OrgName,ba.businesstype as BusinessType,ba.serialno as baSerialNo, ")
		  .append("bp.customername as CustomerName,  ")
		  .append("ii.Employeetype as Employeetype,lb.businesssum as BusinessSum,lb.putoutdate as PutOutDate, ")
		  .append("lb.normalbalance as NormalBalance,  ")
		  .append("(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID, ")
		  .append("lb.putoutno as PutOutNo,  ")
		  .append("to_date(?")
		  .append(",'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days, ")
		  .append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls  ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append("and ba.customerid=ii.customerid ")
		  .append("and lb.putoutno=ls.putoutno ")
		  .append("and ls.sterm=(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') ")
		  .append("and ls.payoffflag='0' and ls.paydate<=? ").toString();
		try {
			pstmt2 = conn.prepareStatement(sql3);
			// pstmt3 is prepared once and re-executed for each candidate loan.
			pstmt3 = conn.prepareStatement(sql2);
			pstmt = conn.prepareStatement(sql);
			
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);
			rs2 = pstmt2.executeQuery();
			while(rs2.next()){
				// Days is read as a string and converted with DataConvert.toInt.
				sDays = DataConvert.toInt(rs2.getString("Days"));
				pstmt3.setString(1, rs2.getString("PutOutNo"));
				// This count needs its own statement: re-executing pstmt2 would close rs2 and end
				// the outer loop.
				rs3 = pstmt3.executeQuery();
				// count(*) always returns exactly one row, so subNum is refreshed on every pass
				// and never keeps an earlier loan's value.
				if(rs3.next()){
					subNum = DataConvert.toInt(rs3.getString("Num"));
				}
				// rs3 is closed on each pass before pstmt3 runs again for the next loan.
				rs3.close();
				// Both day bounds are inclusive: 31 and 60 qualify, 30 and 61 do not. With Days 45
				// and term 2 unpaid, the row is inserted. With Days 45 and terms 1 to 3 all paid,
				// subNum is 0 and the row is skipped.
				if(subNum>0 && sDays>=31 && sDays<=60){
					pstmt.setString(1, DBFunction.getSerialNo("Newoverduecrop_report","SerialNo", "RL",null));
		     		pstmt.setString(2, sDate);
		     		pstmt.setString(3, rs2.getString("InputOrgID"));
		     		pstmt.setString(4, rs2.getString("OrgName"));
		     		pstmt.setString(5, rs2.getString("BusinessType"));
		     		pstmt.setString(6, rs2.getString("baSerialNo"));
		     		pstmt.setString(7, rs2.getString("CustomerName"));
		     		pstmt.setString(8, rs2.getString("Employeetype"));
		     		pstmt.setString(9, rs2.getString("BusinessSum"));
		     		// paydays stores the raw day count, with no rounding to periods.
		     		pstmt.setInt(10, sDays);
		     		pstmt.setString(11, rs2.getString("PutOutDate"));	
		     		pstmt.setString(12, rs2.getString("NormalBalance"));
		     		pstmt.setString(13, rs2.getString("OperateUserID"));
		     		pstmt.setString(14, rs2.getString("OriginalPipeDoorID"));
		     		pstmt.setString(15, rs2.getString("CusName"));
		     		pstmt.addBatch();
		     		reportNum++;
		     		rowCount++;
		     		// rowCount counts only inserted rows, not every row the query returns, so the
		     		// progress line follows inserts.
		     		if(reportNum==1){
		     			reportNum=0;
		     			pstmt.executeBatch();
		     			conn.commit();
		     			if(rowCount%500==0){
		     				System.out.println("执行"+rowCount+"笔");
		     			}
		     		}
				}
			}
			pstmt.executeBatch();
			conn.commit();
	     	}catch(Exception e){
			conn.rollback();
			throw(e);
		}finally{
			if(rs2!=null) rs2.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
			if(pstmt3!=null) pstmt3.close();
		}
	}		
	//根据放款信息 插入 不良贷款笔数报表 的数据
	public void NewBadLoansReport(String sDate,Connection conn) throws Exception{
		// Fills newbadloans_report with loans whose oldest unpaid installment is at least 91 days
		// old at sDate. It uses the same query shape as Newoverduecrop_report but has no
		// term-count check.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt2=null;
		PreparedStatement pstmt=null;
		ResultSet rs2=null;
		String sql="";
		String sql3="";
		int sDays = 0;
		int subNum = 0;
		sql = new StringBuilder(" insert into newbadloans_report(serialno,inputdate,inputorgid,orgname,businesstype,baserialno,customername,employeetype,businesssum,")
		  .append("paydays,putoutdate,normalbalance,operateuserid,OriginalPipeDoorID,CusName) ")
		  .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ").toString();
		
		// Same as the Newoverduecrop_report query, except the paydate test is strict: before
		// sDate, not on it.
		sql3 = new StringBuilder(" select ba.inputorgid as InputOrgID,lb.partnername as OrgName,ba.businesstype as BusinessType,ba.serialno as baSerialNo, ")
		.append("bp.customername as CustomerName,  ")
		.append("ii.Employeetype as Employeetype,lb.businesssum as BusinessSum,lb.putoutdate as PutOutDate, ")
		.append("lb.normalbalance as NormalBalance,  ")
		.append("(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID, ")
		.append("lb.putoutno as PutOutNo,  ")
		.append("to_date(?")
		.append(",'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days, ")
		.append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		.append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls  ")
		.append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		.append("and ba.customerid=ii.customerid ")
		.append("and lb.putoutno=ls.putoutno ")
		.append("and ls.sterm=(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') ")
		.append("and ls.payoffflag='0' and ls.paydate<? ").toString();
		try {
			pstmt2 = conn.prepareStatement(sql3);
			pstmt = conn.prepareStatement(sql);
			
			// Placeholder 1 feeds the Days calculation and placeholder 2 the paydate bound; both
			// are sDate.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);
			rs2 = pstmt2.executeQuery();
			while(rs2.next()){
				sDays = DataConvert.toInt(rs2.getString("Days"));
				// The threshold is inclusive: 91 qualifies, 90 does not. There is no upper bound,
				// so every older loan is included.
				if(sDays>=91 ){
					pstmt.setString(1, DBFunction.getSerialNo("newbadloans_report","SerialNo", "RL",null));
		     		pstmt.setString(2, sDate);
		     		pstmt.setString(3, rs2.getString("InputOrgID"));
		     		pstmt.setString(4, rs2.getString("OrgName"));
		     		pstmt.setString(5, rs2.getString("BusinessType"));
		     		pstmt.setString(6, rs2.getString("baSerialNo"));
		     		pstmt.setString(7, rs2.getString("CustomerName"));
		     		pstmt.setString(8, rs2.getString("Employeetype"));
		     		pstmt.setString(9, rs2.getString("BusinessSum"));
		     		pstmt.setInt(10, sDays);
		     		pstmt.setString(11, rs2.getString("PutOutDate"));	
		     		pstmt.setString(12, rs2.getString("NormalBalance"));
		     		pstmt.setString(13, rs2.getString("OperateUserID"));
		     		pstmt.setString(14, rs2.getString("OriginalPipeDoorID"));
		     		pstmt.setString(15, rs2.getString("CusName"));
		     		pstmt.addBatch();
		     		reportNum++;
		     		rowCount++;
		     		if(reportNum==1){
		     			reportNum=0;
		     			pstmt.executeBatch();
		     			conn.commit();
		     			if(rowCount%500==0){
		     				System.out.println("执行"+rowCount+"笔");
		     			}
		     		}
				}
			}
			pstmt.executeBatch();
			conn.commit();
	     	}catch(Exception e){
			conn.rollback();
			throw(e);
		}finally{
			if(rs2!=null) rs2.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}	
	//根据还款管理表 插入 已偏离迁徙的数据
	public void BatchYPFReport(String sDate,Connection conn) throws Exception{
		// Fills YPFDC_REPORT with per-loan arrears for put-outs whose dcstatus is '2'. It sums
		// their unpaid installments due on or before sDate.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		// Seventeen placeholders. DCDATE (13) receives the put-out date of the related dcstatus
		// '1' put-out, and days (16) gets the raw day count.
		sql = new StringBuilder(" insert into YPFDC_REPORT")
          .append(" (SERIALNO,INPUTDATE,INPUTORGID,BASERIALNO,PUTOUTNO,CERTID,PAYOVERDUECORP,PAYAMOUNT1,PAYINTE,PAYOUTINTEFINE,PAYINNERINTEFINE,PAYMONEY,")
          .append("DCDATE,CustomerName,paydate,days,NormalBalance) ")
          .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ").toString();
		
		// InputOrgID comes from bp.operateorgid, not ba.inputorgid. NormalBalance is the
		// payoverduecorp shortfall over all unpaid installments minus the part due by sDate. For
		// example, shortfalls of 100, 100 and 100 with two due give 300 - 200 = 100. The
		// PutOutDate subquery must match at most one dcstatus '1' put-out per oldserialno, or the
		// query fails.
		sql3 = new StringBuilder(" select bp.operateorgid as InputOrgID,ba.serialno as baSerialNo,bp.serialno as PutOutNo,")
		  .append("ii.certid as CertID,lb.paymoney as PayMoney,lb.customername as CustomerName,")
		  .append(" (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,")
		  .append(" to_date(?")
		  .append(",'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status ")
		  .append("where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as sDays,")
		  .append(" (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0')-nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance,  ")
		  .append("nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,")
		  .append("nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)),0) as PayInte,")
		  .append("nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,")
		  .append("nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append("nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount,")
		  .append(" (select PutOutDate from business_putout p where p.oldserialno=bp.oldserialno and p.dcstatus='1') as PutOutDate ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls ")
		  .append(" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno ")
		  .append("and ba.customerid=ii.customerid and lb.putoutno=ls.putoutno ")
		  .append("and ls.payoffflag='0' and bp.dcstatus='2' and ls.paydate<=? ")
		  .append("group by bp.operateorgid,bp.serialno,ii.certid,lb.normalbalance,lb.putoutdate,lb.paymoney,lb.customername,ba.serialno,lb.putoutno,bp.oldserialno ")
	      .toString();

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);
			

			// Placeholder 1 is the to_date(?) that yields sDays. Placeholder 2 is the paydate
			// bound.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);
			

			rs = pstmt2.executeQuery();
			while(rs.next()){
				pstmt.setString(1, DBFunction.getSerialNo("ZCYEQF_REPORT","SerialNo", "RL",null));
				pstmt.setString(2, sDate);
				pstmt.setString(3, rs.getString("InputOrgID"));
				pstmt.setString(4, rs.getString("baSerialNo"));
				pstmt.setString(5, rs.getString("PutOutNo"));
				pstmt.setString(6, rs.getString("CertID"));
				pstmt.setString(7, rs.getString("PayOverDuecorp"));
				pstmt.setString(8, rs.getString("PayAmount"));
				// PayInte here adds only the inte and innerinte shortfalls, without outinte.
				pstmt.setString(9, rs.getString("PayInte"));
				pstmt.setString(10, rs.getString("PayOutInteFine"));
				pstmt.setString(11, rs.getString("PayInnerInteFine"));
				pstmt.setString(12, rs.getString("PayMoney"));
				pstmt.setString(13, rs.getString("PutOutDate"));
				pstmt.setString(14, rs.getString("CustomerName"));
				pstmt.setString(15, rs.getString("PayDate"));
				// sDays is written unchanged. It is zero or positive because each loan has an
				// unpaid installment due by sDate.
				pstmt.setInt(16, rs.getInt("sDays"));
				pstmt.setString(17, rs.getString("NormalBalance"));
				pstmt.addBatch();
				reportNum++;
				rowCount++;
				if(reportNum==1){
					reportNum=0;
					pstmt.executeBatch();
					conn.commit();
					if(rowCount%500==0){
						System.out.println("执行"+rowCount+"笔");
					}
				}
			}
	     	pstmt.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw(e);
		}finally{
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	
	}
	//根据还款管理表 插入 催收系统导入记录 的数据
	public void CollectionSystemImportReport(String sDate,Connection conn) throws Exception{
		// Fills CollectionSystemImport_Report with one row per loan whose commonflag is null or
		// '2' and that has unpaid installments due on or before sDate. Rows are ordered by
		// customer name and numbered from 1.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		String entrustdate = "";
		// indexno is local, so numbering restarts at 1 on every call.
		int indexno = 1;
		// entrustdate is computed once from sDate by DateTools.getRelativeDate with "D" and 1. The
		// same value goes into ENTRUSTDATE for every row.
		entrustdate = DateTools.getRelativeDate(sDate, "D", 1);
		// Forty-seven placeholders. BILLSDATE takes the earliest unpaid paydate, UPDATEDATE takes
		// sDate, and PRODUCTCODE takes ba.businesstype. LOANBALANCE and NORMALBALANCE take the
		// query's OverdueBalance and NormalBalance.
		sql = new StringBuilder("insert into CollectionSystemImport_Report (SERIALNO,INDEXNO,ENTRUSTDATE,BILLSDATE,ORGNAME,UPDATEDATE,")
			.append("SBASERIALNO,PRODUCTCODE,CUSTOMERNAME,MATURITYDATE,BUSINESSRATE,PUTOUTDATE,CERTID,SEX,BUSINESSSUM,MEIQITANHUANSUM,")
			.append("PAYDAYS,LOANBALANCE,NORMALBALANCE,ENTRUSTSUM,OVERBALANCE,OVERDUEINTEREST,PRINCIPALPENALTY,INTERESTPENALTY,")
			.append("LATEMANAGEMENTFEE,REPAYMENTACCOUNT,ACCOUNTLINE,ACCOUNTNAME,OPERATEUSERNAME,SALEPHONE,FAMILYADD,MOBILETELEPHONE,FAMILYTEL,")
			.append("WORKCORP,WORKADD,WORKTEL,FAMILYNAME,FAMILYRELATIONSHIP,FAMILYMOBILETELEPHONE,NOFAMILYNAME,")
			.append("NOFAMILYRELATIONSHIP,NOFAMILYMOBILETELEPHONE,PartnerName,PutOutNo,EmployeeType,OriginalPipeDoorID,CusName)")
			.append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		
		//如果需要修改，请注意顺序要一致
		sql3 = new StringBuilder(" select ba.inputorgid as OrgName,ba.serialno as baSerialNo,ba.businesstype as BusinessType, ")
		  .append("bp.customername as CustomerName,ii.EmployeeType as EmployeeType, ")
		  .append(" lb.maturitydate as MaturityDate,lb.executerate as ExecuteRate,lb.putoutdate as PutOutDate, ")
		  .append("ii.certid as CertID,ii.sex as Sex,lb.businesssum as BusinessSum,  ")
		  .append("ii.FamilyAdd,ii.mobiletelephone as MobiletelePhone,ii.FamilyTel as FamilyTel,  ")
		  .append("ii.WorkCorp as WorkCorp,ii.WorkAdd as WorkAdd,ii.Worktel as Worktel,lb.putoutno as PutOutNo,  ")
		  .append("lb.deductaccno as DeductAccNo,bp.accountinbank as AccountRepayBank, ")
		  .append("bp.gatheringname as AccountName,lb.partnername as PartnerName,  ")
		  .append(" nvl(sum(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payoutinte+ls.payamount1),0) as PayOverduecorpSum,  ")
		  .append("(select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,  ")
		  .append("to_date(?")
		  .append(",'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,")
          .append("  (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0')-nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance, ")
		  .append(" (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0') as OverdueBalance,")
		  .append(" nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)+(ls.payamount1-ls.actualpayamount1)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine)),0) as PayAum,  ")
		  .append(" nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp, ")
		  .append(" nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte, ")
		  .append(" nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine, ")
		  .append(" nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,")
		  .append(" nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount,")
		  .append(" (select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserName,")
		  .append(" (select phone from SALE_MANAGER where serialno=ba.OperateUserID) as SalePhone, ")
		  .append(" (select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName, ")
		  .append(" (select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip,")
		  .append(" (select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone,")
		  .append(" (select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName,")
		  .append(" (select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as NoFamilyRelationShip,")
		  .append(" (select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as NoFamilyMobiletelePhone   ,")
		  .append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		  .append(" from business_apply ba,ind_info ii,business_contract bc,business_putout bp,loan_balance lb,loanback_status ls ")
		  .append(" where ba.customerid=ii.customerid and ba.serialno=bc.relativeserialno  ")
		  .append(" and bc.serialno=bp.contractserialno  ")
	      .append(" and bp.serialno=lb.putoutno and lb.putoutno=ls.putoutno  ")
		  .append(" and ls.payoffflag='0' and (lb.commonflag is null or lb.commonflag='2') and ls.paydate<=?  ")
          .append(" group by ba.inputorgid,ba.serialno,ba.businesstype,bp.customername,bp.serialno,")
          .append(" lb.maturitydate,lb.executerate,lb.putoutdate,ii.certid,ii.sex,lb.businesssum,ba.OperateUserID,")
          .append(" ii.FamilyAdd,ii.mobiletelephone,ii.FamilyTel,ii.WorkCorp,ii.WorkAdd,ii.Worktel,lb.normalbalance,lb.overduebalance,")
          .append(" lb.deductaccno,bp.accountinbank,bp.gatheringname,lb.partnername,lb.putoutno,ii.EmployeeType,ba.OriginalPipeDoorID,ba.CusName ")
		  .append(" order by bp.customername asc ").toString();

		// The query groups each loan's due unpaid installments into one row. OverdueBalance is the
		// payoverduecorp shortfall over all the loan's unpaid installments, and NormalBalance is
		// that total minus the part due by sDate. PayOverduecorpSum totals scheduled
		// payoverduecorp, payinte, payinnerinte, payoutinte and payamount1, with no fines. PayAum
		// is the shortfall of seven columns, including both fines.
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);

			// Placeholder 1 feeds Days and placeholder 2 the paydate bound. Both are sDate.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);

			rs = pstmt2.executeQuery();
			while(rs.next()){
				pstmt.setString(1, DBFunction.getSerialNo("CollectionSystemImport_Report","SerialNo", "RL",null));
				// indexno++ binds the current value and then increments, so the first row gets 1.
				// Numbers follow the ORDER BY on customer name; ties keep whatever order the
				// database returns.
				pstmt.setInt(2, indexno++);
				pstmt.setString(3, entrustdate);
				pstmt.setString(4, rs.getString("PayDate"));
				// The ORGNAME column receives ba.inputorgid, which the query aliases as OrgName.
				pstmt.setString(5, rs.getString("OrgName"));
				pstmt.setString(6, sDate);
				pstmt.setString(7, rs.getString("baSerialNo"));
				pstmt.setString(8, rs.getString("BusinessType"));
				pstmt.setString(9, rs.getString("CustomerName"));
				pstmt.setString(10, rs.getString("MaturityDate"));
				pstmt.setString(11, rs.getString("ExecuteRate"));
				pstmt.setString(12, rs.getString("PutOutDate"));
				pstmt.setString(13, rs.getString("CertID"));
				pstmt.setString(14, rs.getString("Sex"));
				pstmt.setString(15, rs.getString("BusinessSum"));
				pstmt.setString(16, rs.getString("PayOverduecorpSum"));
				// PAYDAYS is Days plus one, so sDate itself is counted. An earliest unpaid paydate
				// two days before sDate gives Days 2 and stores 3. One due on sDate stores 1.
				int sDays=rs.getInt("Days");
				pstmt.setInt(17, sDays+1);
				// LOANBALANCE gets the loan-wide unpaid payoverduecorp shortfall, and
				// NORMALBALANCE gets its not-yet-due part.
				pstmt.setString(18, rs.getString("OverdueBalance"));
				pstmt.setString(19, rs.getString("NormalBalance"));
				// ENTRUSTSUM gets PayAum. The following four columns get the overduecorp,
				// interest, outintefine and innerintefine shortfalls in that order.
				pstmt.setString(20, rs.getString("PayAum"));
				pstmt.setString(21, rs.getString("PayOverDuecorp"));
				pstmt.setString(22, rs.getString("PayInte"));
				pstmt.setString(23, rs.getString("PayOutInteFine"));
				pstmt.setString(24, rs.getString("PayInnerInteFine"));
				pstmt.setString(25, rs.getString("PayAmount"));
				pstmt.setString(26, rs.getString("DeductAccNo"));
				pstmt.setString(27, rs.getString("AccountRepayBank"));
				pstmt.setString(28, rs.getString("AccountName"));
				pstmt.setString(29, rs.getString("OperateUserName"));
				pstmt.setString(30, rs.getString("SalePhone"));
				pstmt.setString(31, rs.getString("FamilyAdd"));
				pstmt.setString(32, rs.getString("MobiletelePhone"));
				pstmt.setString(33, rs.getString("FamilyTel"));
				pstmt.setString(34, rs.getString("WorkCorp"));
				pstmt.setString(35, rs.getString("WorkAdd"));
				pstmt.setString(36, rs.getString("Worktel"));
				pstmt.setString(37, rs.getString("FamilyName"));
				pstmt.setString(38, rs.getString("FamilyRelationShip"));
				pstmt.setString(39, rs.getString("FamilyMobileTelephone"));
				pstmt.setString(40, rs.getString("NofamilyName"));
				pstmt.setString(41, rs.getString("NoFamilyRelationShip"));
				pstmt.setString(42, rs.getString("NoFamilyMobiletelePhone"));
				pstmt.setString(43, rs.getString("PartnerName"));
				pstmt.setString(44, rs.getString("PutOutNo"));
				pstmt.setString(45, rs.getString("EmployeeType"));
				pstmt.setString(46, rs.getString("OriginalPipeDoorID"));
				pstmt.setString(47, rs.getString("CusName"));
				pstmt.addBatch();
				reportNum++;
				rowCount++;
				if(reportNum==1){
					reportNum=0;
					pstmt.executeBatch();
					conn.commit();
					if(rowCount%500==0){
						System.out.println("执行"+rowCount+"笔");
					}
				}
			}
			pstmt.executeBatch();
			conn.commit();
	     	}catch(Exception e){
			conn.rollback();
			throw(e);
		}finally{
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}	
	
	//插入 已结清贷款明细表 的数据
	public void PaidLoanDetailsReport(String sDate,Connection conn) throws Exception{
		// Fills PaidLoanDetails_Report for loans with commonflag '1'. It writes one row per unpaid
		// installment with paydate before sDate, not one per loan.
		int reportNum=0,rowCount=0;
		PreparedStatement pstmt=null,pstmt2=null;
		ResultSet rs=null;
		String sql="",sql3="";
		int sDays = 0;
		// Forty-seven placeholders. PAYDAYS (23) and OVERTIME (24) receive the day count and its
		// 30-day round-up. MOBILETELEPHONE and JIEKUANMOBILETELEPHONE both receive
		// ii.mobiletelephone.
		sql = new StringBuilder(" insert into PaidLoanDetails_Report (SERIALNO, INPUTDATE, INPUTORGID, ORGNAME, DEDUCTACCNO, ")
		  .append("BASERIALNO, CUSTOMERNAME, CERTID, SEX, MARRIAGE, MOBILETELEPHONE, BUSINESSTYPETAME, EMPLOYEETYPE, ")
		  .append("BUSINESSSUM, NORMALBALANCE, BUSINESSRATE, LOANTERM, APPLYPURPOSE, STERMRETURNBALANCE, PUTOUTDATE, ")
		  .append("MATURITYDATE, OVERDATE, PAYDAYS, OVERTIME, QIANKUANBLEANCE, QIANKUANCONTRACTSUM, QIANKUANINTERESTSUM, ")
		  .append("QIANKUANCOSTSUM, JIEKUANMOBILETELEPHONE, COMPANYTEL, FAMILYTEL, COMMADD, WORKCORP, WORKADD,")
		  .append(" FAMILYADD, OPERATEUSERNAME, PHONE, FAMILYNAME, FAMILYRELATIONSHIP, FAMILYMOBILETELEPHONE, ")
		  .append("FAMILYTELEPHONE, NOFAMILYNAME, NOFAMILYRELATIONSHIP, NOFAMILYMOBILETELEPHONE, ")
		  .append("NOFAMILYTELEPHONE,OriginalPipeDoorID,CusName) ")
		  .append("values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,")
		  .append(" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
		
		// There is no GROUP BY, so a loan with three unpaid installments due before sDate yields
		// three rows, each with that installment's own amounts. PayDate comes from an inline view
		// of unpaid installments sorted by paydate. rownum=1 together with the putoutno filter
		// picks the first sorted row for this loan, which is its earliest unpaid paydate.
		sql3 = new StringBuilder(" select ba.inputorgid as InputOrgID,lb.partnername as OrgName,ba.serialno as baSerialNo, ")
		  .append("bp.serialno as PutOutNo,lb.deductaccno as deductaccno,bp.customername as CustomerName,ii.certid as CertID, ")
		  .append("ii.sex as Sex,ii.marriage as Marriage,ii.mobiletelephone as MobileTelePhone,ba.businesstype as BusinessType, ")
		  .append("ii.Employeetype as Employeetype,lb.businesssum as BusinessSum,lb.normalbalance as NormalBalance,  ")
		  .append("lb.executerate as ExecuteRate,lb.loanterm as LoanTerm,ba.purpose as Purpose, ")
		  .append("(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine) as payoverduecorpSum,")
		  .append("lb.putoutdate as PutOutDate,lb.maturitydate as MaturityDate,  ")
		  .append("(select paydate from (select putoutno,paydate from loanback_status where  payoffflag='0' order by paydate asc) l ")
		  .append("where rownum=1 and l.putoutno=ls.putoutno) as PayDate,  ")
		  .append("(ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)")
		  .append("+(ls.payamount1-ls.actualpayamount1)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine) as PayAum,  ")
		  .append("(ls.payoverduecorp-ls.actualoverduecorp) as PayOverDuecorp,(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte) as PayInte,  ")
		  .append("(ls.payamount1-ls.actualpayamount1) as PayAmount,ii.Worktel as Worktel,ii.FamilyTel as FamilyTel,ii.COMMADD as CommAdd,")
		  .append("ii.FamilyAdd as FamilyAdd,ii.WorkCorp as WorkCorp,ii.WorkAdd as WorkAdd,")
		  .append("(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID,")
		  .append("(select phone from SALE_MANAGER where serialno=ba.OperateUserID) as SalePhone,  ")
		  .append("(select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName,")
		  .append("(select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip,  ")
		  .append("(select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone,")
		  .append("(select familytelephone from business_ind_rela where objectno=ba.serialno) as FamilyTelephone,  ")
		  .append("(select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName,")
		  .append("(select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as nofamilyrelationship,  ")
		  .append("(select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as nofamilymobiletelephone,")
		  .append("(select nofamilytelephone from business_ind_rela where objectno=ba.serialno) as nofamilytelephone,  ")
		  .append("to_date(?,'yyyy/mm/dd')")
		  .append("-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') ")
		  .append(" as sDays, ")
		  .append(" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName ")
		  .append(" from business_putout bp,business_contract bc,business_apply ba,ind_info ii,loan_balance lb,loanback_status ls  ")
		  .append(" where  bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=lb.putoutno and ba.customerid=ii.customerid ")
		  .append("and lb.putoutno=ls.putoutno and lb.commonflag='1' and ls.payoffflag='0' and ls.paydate<? ").toString();
		try {
	     	pstmt = conn.prepareStatement(sql);
			pstmt2 = conn.prepareStatement(sql3);
			
			// Placeholder 1 is the to_date(?) that computes sDays. Placeholder 2 is the strict
			// paydate bound.
			pstmt2.setString(1, sDate);
			pstmt2.setString(2, sDate);

			rs = pstmt2.executeQuery();
	     	while(rs.next()){
	     		pstmt.setString(1, DBFunction.getSerialNo("PaidLoanDetails_Report","SerialNo", "RL",null));
	     		pstmt.setString(2, sDate);
	     		pstmt.setString(3, rs.getString("InputOrgID"));
	     		pstmt.setString(4, rs.getString("OrgName"));
	     		pstmt.setString(5, rs.getString("deductaccno"));
	     		pstmt.setString(6, rs.getString("baSerialNo"));
	     		pstmt.setString(7, rs.getString("CustomerName"));
	     		pstmt.setString(8, rs.getString("CertID"));
	     		pstmt.setString(9, rs.getString("Sex"));
	     		pstmt.setString(10, rs.getString("Marriage"));
	     		pstmt.setString(11, rs.getString("MobileTelePhone"));
	     		pstmt.setString(12, rs.getString("BusinessType"));
	     		pstmt.setString(13, rs.getString("Employeetype"));
	     		pstmt.setString(14, rs.getString("BusinessSum"));
	     		pstmt.setString(15, rs.getString("NormalBalance"));
	     		pstmt.setString(16, rs.getString("ExecuteRate"));
	     		pstmt.setString(17, rs.getString("LoanTerm"));
	     		pstmt.setString(18, rs.getString("Purpose"));
	     		pstmt.setString(19, rs.getString("payoverduecorpSum"));
	     		pstmt.setString(20, rs.getString("PutOutDate"));
	     		pstmt.setString(21, rs.getString("MaturityDate"));
	     		pstmt.setString(22, rs.getString("PayDate"));
	     		// sDays is parsed with DataConvert.toInt. It is zero or positive here because each
	     		// loan has an unpaid installment before sDate.
	     		sDays= DataConvert.toInt(rs.getString("sDays"));
	     		pstmt.setInt(23, sDays);
	     		// Rounds up to 30-day periods. For example, 61 days gives 61/30 = 2, plus 1, so 3;
	     		// 90 days gives exactly 3.
	     		if(sDays%30!=0){
	     			pstmt.setDouble(24, Math.floor(sDays/30+1));
	     		}
	     		else{
	     			pstmt.setDouble(24, Math.floor(sDays/30));
	     		}
	     		// QIANKUANBLEANCE gets PayAum, this installment's shortfall across six columns.
	     		pstmt.setString(25, rs.getString("PayAum"));
				// QIANKUANCONTRACTSUM gets the payoverduecorp shortfall, QIANKUANINTERESTSUM the
				// inte plus innerinte shortfall, and QIANKUANCOSTSUM the payamount1 shortfall, all
				// for this one installment.
				pstmt.setString(26, rs.getString("PayOverDuecorp"));
				pstmt.setString(27, rs.getString("PayInte"));
				pstmt.setString(28, rs.getString("PayAmount"));
				// ii.mobiletelephone is written a second time here. Worktel then goes to
				// COMPANYTEL.
				pstmt.setString(29, rs.getString("MobileTelePhone"));
				pstmt.setString(30, rs.getString("Worktel"));
				pstmt.setString(31, rs.getString("FamilyTel"));
				pstmt.setString(32, rs.getString("CommAdd"));
				pstmt.setString(33, rs.getString("WorkCorp"));
				pstmt.setString(34, rs.getString("WorkAdd"));
				pstmt.setString(35, rs.getString("FamilyAdd"));
				pstmt.setString(36, rs.getString("OperateUserID"));
				pstmt.setString(37, rs.getString("SalePhone"));
				pstmt.setString(38, rs.getString("FamilyName"));
				pstmt.setString(39, rs.getString("FamilyRelationShip"));
				pstmt.setString(40, rs.getString("FamilyMobileTelephone"));
				pstmt.setString(41, rs.getString("FamilyTelephone"));
				pstmt.setString(42, rs.getString("NofamilyName"));
				pstmt.setString(43, rs.getString("nofamilyrelationship"));
				pstmt.setString(44, rs.getString("nofamilymobiletelephone"));
				pstmt.setString(45, rs.getString("nofamilytelephone"));
				pstmt.setString(46, rs.getString("OriginalPipeDoorID"));
				pstmt.setString(47, rs.getString("CusName"));
	     		pstmt.addBatch();
	     		reportNum++;
	     		rowCount++;
	     		if(reportNum==1){
	     			reportNum=0;
	     			pstmt.executeBatch();
	     			conn.commit();
	     			if(rowCount%500==0){
	     				System.out.println("执行"+rowCount+"笔");
	     			}
	     		}
	     	}
	     	pstmt.executeBatch();
	     	conn.commit();
	     	}catch(Exception e){
			// Rolls back the uncommitted work and rethrows. Rows committed earlier in this call
			// stay in PaidLoanDetails_Report.
			conn.rollback();
			throw(e);
		}finally{
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(pstmt2!=null) pstmt2.close();
		}
	}
}
