/*
 * Snapshots the current deduct day's third-party withholding results into deduct_temp with one
 * INSERT ... SELECT, run with auto-commit on. The first branch takes third_deduct rows on the YS,
 * KFT and ESB channels. The second takes third_deduct_detail rows joined back to their parent
 * third_deduct row. Both keep only rows whose businessdate equals PLOAN_SETUP.CurdeductDate and
 * that have matching loan, apply and loanback_status rows.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.Transaction;

import java.sql.Connection;

/**
 * 第三方回盘当天回盘处理<br>
 * 	定时任务配置项：<br>
 *  -TimerTask.ThirdDeductDayTimer <br>
 */
public class ThirdDeductDayTimer extends TimeO{

	public String runOP(Connection conn) throws Exception {
		System.out.println("第三方回盘当天回盘开始......");
		Transaction handler = new Transaction(conn);
		// With auto-commit on, the insert is saved as soon as it runs.
		handler.conn.setAutoCommit(true);
		
		// curDate is only printed; the SQL reads CurdeductDate again through its own subqueries.
		String curDate = handler.getString("select CurdeductDate from PLOAN_SETUP");

		System.out.println("第三方回盘当天日期为："+curDate);
		
		StringBuilder sql = new StringBuilder("insert into deduct_temp ");
		sql.append("select tt.* from (");
		sql.append("select td.serialno as serialno, ");
		sql.append("bp.applyserialno as applyserialno, ");
		sql.append("td.putoutno as putoutno, ");
		sql.append("td.bankaccountname as bankaccountname, ");
		// Flag mapping: '0' or null becomes '2', '2' or '4' becomes '3', and any other value is
		// kept. For example, '1' stays '1'.
		sql.append("(case when td.deductflag = '0' or td.deductflag is null then '2' when td.deductflag = '2' or td.deductflag = '4' then '3' else td.deductflag end) as deductresult, ");
		// A stored literal string 'null' is written as empty.
		sql.append("(case when td.deduct_result = 'null' then '' else td.deduct_result end) as resultmessage, ");
		sql.append("td.certid as certid, ");
		sql.append("(select orgname from org_info where orgid in (select bp.operateorgid from business_putout bp where bp.serialno = td.putoutno)) as orgname, ");
		sql.append("getpartnername(td.partnername) as partnername, ");
		sql.append("td.bankaccount as bankaccount, ");
		// rownum=1 keeps a single bank name when several bank_info rows share the bank number.
		sql.append("(select bi.bankname from bank_info bi where bi.bankno = (select bp.accountrepaybankid from business_putout bp where bp.serialno = td.putoutno) and rownum=1) as bankname, ");
		sql.append("td.openbankno as bankno, td.sterm as sterm, td.paydate as paydate, td.businessdate as accdate, td.atm as businesssum,");
		sql.append("getauthorizeddebitchannels(td.deduct_channel) as deductchannel, ");
		sql.append("'1' as deducttype, (select CurdeductDate from ploan_setup) as inputdate, GETSELLCORPNAME(ba.saleteamid) as saleteam, ");
		sql.append("td.businessdate as deductdate ");
		sql.append("from third_deduct td, business_putout bp, loanback_status ls, business_apply ba ");
		sql.append("where td.putoutno = bp.serialno and ls.putoutno = td.putoutno and td.deduct_channel in ('YS','KFT','ESB') ");
		sql.append("and ls.sterm = td.sterm and bp.applyserialno=ba.serialno and td.businessdate = (select CurdeductDate from PLOAN_SETUP) ");
		// UNION ALL keeps rows from both branches even when they are identical.
		sql.append("union all ");
		sql.append("select tdd.orderno as serialno, ");
		sql.append("bp.applyserialno as applyserialno, ");
		sql.append("tdd.putoutno as putoutno, ");
		sql.append("td.bankaccountname as bankaccountname, ");
		// Detail mapping: null becomes '2', '4' becomes '3', and other values pass through. A
		// detail flag '0' therefore stays '0', unlike in the first branch.
		sql.append("case when tdd.deductflag is null then '2' when tdd.deductflag = '4' or tdd.deductflag is null then '3' else tdd.deductflag end as deductresult, ");
		sql.append("tdd.failreason as resultmessage, ");
		sql.append("td.certid as certid, ");
		sql.append("getorgname((select bp.operateorgid from business_putout bp where bp.serialno = tdd.putoutno))  as orgname, ");
		sql.append("getpartnername(td.partnername) as partnername, ");
		// For detail rows, the account comes from the loan's deductaccno instead of the
		// third_deduct account.
		sql.append("(select bp.deductaccno from business_putout bp where bp.serialno=tdd.putoutno) as bankaccount, ");
		sql.append("(select bi.bankname from bank_info bi where bi.bankno = (select bp.accountrepaybankid from business_putout bp where bp.serialno = tdd.putoutno) and rownum=1) as bankname, ");
		sql.append("td.openbankno as bankno, ");
		sql.append("td.sterm as sterm, ");
		sql.append("td.paydate as paydate, ");
		sql.append("td.businessdate as accdate, ");
		sql.append("tdd.tradeamount as businesssum, ");
		sql.append("getauthorizeddebitchannels(tdd.paychannel) as deductchannel, ");
		sql.append("'1' as deducttype, (select CurdeductDate from ploan_setup) as inputdate, GETSELLCORPNAME(ba.saleteamid) as saleteam, ");
		sql.append("td.businessdate as deductdate ");
		sql.append("from third_deduct_detail tdd,third_deduct td, business_putout bp, loanback_status ls, business_apply ba ");
		// A detail row is tied to its parent through td.serialno = tdd.orgorderno; this branch has
		// no channel filter.
		sql.append("where  td.serialno=tdd.orgorderno and td.putoutno = bp.serialno and ls.putoutno = td.putoutno ");
		sql.append("and ls.sterm = td.sterm and bp.applyserialno=ba.serialno and td.businessdate = (select CurdeductDate from PLOAN_SETUP) ");
		// No column list is given, so the selected column order must match deduct_temp's column
		// order.
		sql.append(") tt ");
		
		handler.executeSQL(sql.toString());
		
		// Commits only if the connection was switched out of auto-commit in the meantime.
		if (!handler.conn.getAutoCommit()) handler.conn.commit();
		// Only the Transaction's reference is cleared; the caller keeps and closes conn.
		handler.conn = null;
		System.out.println("第三方回盘当天回盘结束......");
		return "";
	}
}
