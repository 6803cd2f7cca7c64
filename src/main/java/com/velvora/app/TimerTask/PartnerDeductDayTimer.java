/*
 * Copies the current deduct day's partner deduction results into deduct_temp with one INSERT ...
 * SELECT. runOP wraps the given connection in a Transaction, turns auto-commit on, reads
 * CurdeductDate for the log, then runs a UNION ALL of two branches. One branch takes
 * Managefee_Deduct_Record rows and the other takes jjpos_deduct rows, each joined to
 * business_putout and business_apply and limited to inputdate equal to PLOAN_SETUP's
 * CurdeductDate. The insert names no target columns, so both branches must produce their columns
 * in deduct_temp's column order.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.Transaction;

import java.sql.Connection;

/**
 * 合作机构回盘当天回盘
 *
 */
public class PartnerDeductDayTimer extends TimeO {

	// 合作机构回盘当天回盘，把当天的代扣结果插入到deduct_temp表
	@Override
	public String runOP(Connection cLoan) throws Exception {
		System.out.println("合作机构回盘当天回盘开始......");
		Transaction sqlca = new Transaction(cLoan);
		// With auto-commit on, the insert is committed as soon as it runs.
		sqlca.conn.setAutoCommit(true);

		// Used only for the log line; the SQL below reads PLOAN_SETUP again in its own subqueries.
		String curDeductDate = sqlca.getString("select CurdeductDate from PLOAN_SETUP");
		System.out.println("合作机构回盘当天日期为："+curDeductDate);

		StringBuilder insertDt = new StringBuilder();
		insertDt.append("insert into deduct_temp ");
		insertDt.append("select tt.* from ( ");
		insertDt.append("select md.serialno as serialno, ");
		insertDt.append("bp.applyserialno as applyserialno, ");
		insertDt.append("md.putoutno as putoutno, ");
		insertDt.append("bp.customername as bankaccountname, ");
		// Status '0' maps to '1' and '1' to '2'; anything else, null included, becomes '5'.
		insertDt.append("case when md.resultstatus = '0' then '1' when md.resultstatus = '1' then '2' else '5' end as deductresult, ");
		insertDt.append("md.resultmessage as resultmessage, ");
		// The certificate id comes from the putout's customer in this branch and from the ind_info
		// join in the other.
		insertDt.append("getcertid((select customerid from business_putout where serialno = md.putoutno)) as certid, ");
		insertDt.append("getorgname(bp.operateorgid) as orgname, ");
		insertDt.append("getcltypename(md.lineid) as partnername, ");
		insertDt.append("md.deductno as bankaccount, ");
		insertDt.append("(select bankname from bank_info where bankno = bp.accountrepaybankid) as bankname, ");
		insertDt.append("bp.accountrepaybankid as bankno, ");
		insertDt.append("md.sterm as sterm, ");
		insertDt.append("ls.paydate as paydate, ");
		insertDt.append("md.inputdate as accdate, ");
		insertDt.append("md.businesssum as businesssum, ");
		insertDt.append("'华兴代扣' as deductchannel, ");
		insertDt.append("'2' as deducttype, ");
		// Every inserted row gets the current deduct date as inputdate, not the record's own date.
		insertDt.append("(select CurdeductDate from PLOAN_SETUP) as inputdate, GETSELLCORPNAME(ba.saleteamid) as saleteam, ");
		insertDt.append("case when md.resultstatus is null then '' else md.inputdate end as deductdate ");
		insertDt.append("from Managefee_Deduct_Record md, business_putout bp, loanback_status ls, business_apply ba ");
		// loanback_status is inner-joined on putoutno and sterm, so a record with no matching term
		// row is left out, and paydate comes from that table.
		insertDt.append(" where md.putoutno = bp.serialno and bp.applyserialno=ba.serialno and ls.putoutno = md.putoutno and ls.sterm = md.sterm and md.inputdate = (select CurdeductDate from PLOAN_SETUP) ");
		insertDt.append("union all ");
		insertDt.append("select jd.serialno as serialno, ");
		insertDt.append("bp.applyserialno as applyserialno, ");
		insertDt.append("jd.putoutno as putoutno, ");
		insertDt.append("bp.customername as bankaccountname, ");
		// executeflag '0' gives '5' whatever deductflag holds; otherwise a deductflag of '1' gives
		// '1' and any other value gives '2'.
		insertDt.append("(case when jd.executeflag = '0' then '5' else (case when jd.deductflag = '1' then '1' else '2' end) end) as deductresult,  ");
		insertDt.append("'' as resultmessage, ");
		insertDt.append("ii.certid as certid, ");
		insertDt.append("getorgname(bp.operateorgid) as orgname, ");
		insertDt.append("getcltypename(jd.lineid) as partnername, ");
		insertDt.append("jd.deductaccno as bankaccount, ");
		insertDt.append("(select bankname from bank_info where bankno = bp.accountrepaybankid) as bankname, ");
		insertDt.append("bp.accountrepaybankid as bankno, ");
		insertDt.append("jd.sterm as sterm, ");
		insertDt.append("jd.paydate as paydate, ");
		insertDt.append("jd.inputdate as accdate, ");
		insertDt.append("jd.amt as businesssum, ");
		insertDt.append("'九江代扣' as deductchannel, ");
		insertDt.append("'2' as deducttype, ");
		insertDt.append("(select CurdeductDate from PLOAN_SETUP) as inputdate, GETSELLCORPNAME(ba.saleteamid) as saleteam, ");
		insertDt.append("case when jd.executeflag = '0' then '' else jd.inputdate end as deductdate ");
		insertDt.append("from jjpos_deduct jd, business_putout bp, ind_info ii, business_apply ba ");
		// Inner-joined to ind_info, so a putout whose customer has no ind_info row is dropped.
		insertDt.append(" where bp.serialno = jd.putoutno and bp.applyserialno=ba.serialno and ii.customerid = bp.customerid and jd.inputdate = (select CurdeductDate from PLOAN_SETUP) ");
		insertDt.append(") tt ");
		sqlca.executeSQL(insertDt.toString());

		sqlca.conn.commit();
		// Drops only the Transaction's reference; the caller's connection is left open.
		sqlca.conn = null;
		System.out.println("合作机构回盘当天回盘结束......");

		// Returns an empty string on success; exceptions propagate to the caller.
		return "";
	}

}
