/*
 * Settles an old loan by compensation on a given date and books the replacement loan, all inside
 * one manual transaction on Sqlca.conn. The owed interest is the estimate on the pending
 * business_putout record minus the interest the schedule still shows unpaid. Transaction 2801 then
 * runs, and each unpaid term due by the date is repaid through TransRepayLoan. Loan_balance totals
 * are rebuilt from loanback_status, and an early-repayment posting follows when the day count and
 * the ahead flag allow it. The new loan is then posted, unless it already has a Loan_Balance row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransactionFactory;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/** 代偿结清：备份原数据，逐期还款、按需提前还款后，为新借据记账
 * 成功返回"S"，失败返回"F"
 */
public class AddCompensatoryInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo = DataConvert.toString((String) this.getAttribute(// 借据号
				"PutOutNo"));
		String sSerialNo = DataConvert.toString((String) this
				.getAttribute("SerialNo"));// 新借据号
		String sPutOutDate = DataConvert.toString((String) this// 本次回收日期
				.getAttribute("PutOutDate"));
		// DataConvert.toString runs first, and these checks keep null away from sqlText, whose
		// replace would throw on null.
		if (sPutOutNo == null)
			sPutOutNo = "";
		if (sPutOutDate == null)
			sPutOutDate = "";
		if (sSerialNo == null)
			sSerialNo = "";
		String sPutOutNoSql = sqlText(sPutOutNo);
		String sPutOutDateSql = sqlText(sPutOutDate);
		String sSql = "";
		ASResultSet rs = null;
		ResultSet rs2 = null;
		String sResult = "F";

		String sDate = ""; // 上次结息日
		String sDay = ""; // 计提日期
		String sAheadFlag = null; // 提前标志
		String sNormalBalance = null; // 欠还本金
		String sOutInte = null; // 复利
		String sCorp = null; // 逾期本金
		String sInte = null; // 欠还利息
		String sFee = null;// 期次费用

		double dAheadFee = 0;// 期次费用
		double dPayAmount = 0.0;// 测算利息
		double dInnerInte = 0.0;// 正常利息
		double dOuterInte = 0.0;// 表外利息
		boolean successFlag = false;
		try {
			
			// Autocommit is off so the backup, every repayment and the posting of the new loan
			// commit or roll back together on Sqlca.conn.
			Sqlca.conn.setAutoCommit(false);
			System.out.println("##########开始备份代偿原数据###############");
			CopyCompen copy = new CopyCompen();//代偿原表备份
			copy.run(Sqlca, sPutOutNo);
			System.out.println("##########结束备份代偿原数据###############");
			// 算出未归还的利息，用测算利息减去后作为欠还利息
			System.out.println("######开始记算本金、利息、费用、复利、罚息#####");
			//未归还的利息
			sSql = " select nvl(sum(ls.payinte-ls.actualinte)+sum(ls.payinnerinte-ls.actualinnerinte)+sum(ls.payoutinte-ls.actualoutinte),0) as PayInte "
					+ "from loanback_status ls where ls.payoffflag='0' and ls.paydate<='"
					+ sPutOutDateSql
					+ "' and  ls.putoutno='"
					+ sPutOutNoSql
					+ "' ";
			 // Sums unpaid normal, inner and outer interest over unpaid terms due on or before the
			 // date; nvl makes the sum 0 when no term matches.
			 dInnerInte = DataConvert.toDouble(Sqlca.getString(sSql));//正常利息
			 System.out.println("正常利息:"+dInnerInte);
			//需要计算的利息
			 sSql = " select bp.payinnerinte from business_putout bp " +
			 		"where bp.oldserialno='"+sPutOutNoSql+"' and bp.dcstatus='0' ";
			String sPayInnerInte = Sqlca.getString(sSql);
			 // The estimate comes from the pending (dcstatus '0') putout record whose oldserialno
			 // is the old loan number.
			 dPayAmount = DataConvert.toDouble(sPayInnerInte);//测算利息
			 System.out.println("测算利息:"+sPayInnerInte);
			
			 // Example: an estimate of 500.00 minus 320.50 already unpaid gives 179.50; a negative
			 // difference is kept as it is.
			 sInte = DataConvert.toString(NumberTools.round(dPayAmount-dInnerInte,2));//欠还利息
			 System.out.println("欠还利息:"+sInte);
			 //特定合作机构的做特殊处理
			 sSql = "select lb.partnername from loan_balance lb where lb.putoutno='"+sPutOutNoSql+"' ";
			 String sPartnerName = Sqlca.getString(sSql);//合作机构名称
			 // For this one partner name the estimate is used unchanged as the owed interest, and
			 // the subtraction is skipped.
			 if("廊坊银行".equals(sPartnerName)){
				 sInte = sPayInnerInte;//欠还利息取测算利息
			 }
			 ASValuePool asp = new ASValuePool();
			 asp.setAttribute("sSerialNo", sSerialNo);
			 TransactionFactory.execute("2801", sPutOutNo, "LoanBalance",
					 sPutOutDate, asp,Sqlca.conn);
			 
			//最近一次计提日之后未结清的期次，期次费用清零
			 sSql  = " update loanback_status ls " +
			 		"set ls.payamount1=0,ls.actualpayamount1=0 " +
			 		"where ls.payoffflag='0' and ls.paydate>=" +
			 		"(select max(ld.occurdate) from ledger_detail ld " +
			 		"where ld.putoutno=ls.putoutno and ld.transid='700101') " +
			 		"and ls.putoutno='"+sPutOutNoSql+"' ";
			 // Open terms whose pay date is on or after the last accrual date (transaction 700101)
			 // have both fee amounts zeroed before the repayments, so those terms pass no fee.
			 Sqlca.executeSQL(sSql);
			 
			//做账
			 // 做代偿账
			 PreparedStatement lb = Sqlca
			 .conn
			 .prepareStatement("select * from Loan_Balance where PutoutNo = ? ");
			// 查询筛选的还款期数
			sSql = " select ls.sterm as Sterm,ls.paydate as PayDate,ls.payoverduecorp as PayOverDueCorp,"
					+ "(ls.payinte+ls.payinnerinte+ls.payoutinte) as PayInnerInte,ls.payamount1 as PayAmount1,"
					+ "ls.payinnerintefine as PayInnerInteFine,ls.payoutintefine as PayOutInteFine "
					+ "from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and ls.paydate<='"
					+ sPutOutDateSql + "' ";
			// Each unpaid term due by the date is repaid on its own. PayInnerInte already sums the
			// three interest kinds, and the aliases are mapped to keys below with PayInnerInteFine
			// sent as Fine and PayOutInteFine as Fout.
			rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
				sCorp = DataConvert.toString(rs.getString("PayOverDueCorp"));
				String sPayInte = DataConvert.toString(rs.getString("PayInnerInte"));
				sFee = DataConvert.toString(rs.getString("PayAmount1"));
				sOutInte = DataConvert.toString(rs.getString("PayInnerInteFine"));
				sNormalBalance = DataConvert.toString(rs.getString("PayOutInteFine"));
				System.out.println("借据:" + sPutOutNo + "开始【代偿结清】一般还款...");
				// 开始做账
				LoanBalance loan = new LoanBalance();
				// The loan is reloaded from Loan_Balance for every term, so each repayment starts
				// from the row as it stands at that moment. A missing row throws and rolls back
				// the whole run.
				lb.setString(1, sPutOutNo);
				ResultSet lbs = lb.executeQuery();
				if (lbs.next()) {
					loan = LoanBalance.getLoanBalance(lbs);
				} else {
					throw new Exception("找不到对应的借据:" + sPutOutNo);
				}
				lbs.close();
				//调用一般还款方式
				// 组装还款金额
				HashMap paramsmap = new HashMap();
				// Double.valueOf throws on text that is not a number, which ends in the rollback
				// below.
				paramsmap.put("Fee", Double.valueOf(sFee).doubleValue());// 期次费用
				paramsmap.put("corp", Double.valueOf(sCorp).doubleValue());// 逾期本金
				paramsmap.put("Inte", Double.valueOf(sPayInte).doubleValue());// 利息
				paramsmap.put("Fout", Double.valueOf(sNormalBalance).doubleValue());// 逾期罚息
				paramsmap.put("Fine", Double.valueOf(sOutInte).doubleValue());// 复利
				TransRepayLoan loanRepay = new TransRepayLoan();
				loanRepay.RepayLoanMulAccDC(loan, paramsmap, sPutOutDate,Sqlca.conn);
			}
			rs.close();
			//查询上次结息日及计提日期
			rs = Sqlca.getASResultSet(" select ls.payamount1 as PayAmount,ls.paydate as PayDate,(select max(ld.occurdate) from ledger_detail ld where ld.putoutno=ls.putoutno and ld.transid='700101') as days from loanback_status ls "
							+" where ls.paydate=(select max(l.paydate) from loanback_status l where l.putoutno=ls.putoutno and l.paydate<=(select max(ld.occurdate) from ledger_detail ld where ld.putoutno=ls.putoutno and ld.transid='700101')) " 
							+" and ls.putoutno='"+sPutOutNoSql+"' ");
			// Reads the schedule row with the latest pay date not after the last accrual date: its
			// fee, that pay date and the accrual date. With no row these stay 0 and empty.
			if(rs.next()){
				dAheadFee = DataConvert.toDouble(rs.getString("PayAmount"));
				sDate = DataConvert.toString(rs.getString("PayDate"));//上次结息日
				sDay = DataConvert.toString(rs.getString("days"));//计提时间
				System.out.println("实际期次费用:"+dAheadFee);
				System.out.println("上次计息日:"+sDate);
				System.out.println("计提时间:"+sDay);
			}
			rs.close();
			// 求超出的天数
			int days = DateTools.getDays(sDate, sDay);
			System.out.println("超出的天数:"+days);
			// The day count from DateTools.getDays on those two dates, together with this ahead
			// flag, decides whether the early-repayment step runs.
			sAheadFlag = Sqlca.getString(" select ls.aheadnum as AheadNum from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.paydate>='"+sPutOutDateSql+"' ");
			// A null flag becomes "" so the equals test below cannot throw; it simply skips the
			// early repayment.
			if(sAheadFlag==null) sAheadFlag ="";
			System.out.println("提前还款标志:"+sAheadFlag);
			
			sSql = "update loan_balance lb set lb.normalbalance=(select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate>='"+sPutOutDateSql+"')," +
						"lb.overduebalance=(select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate<'"+sPutOutDateSql+"')" +
						" where lb.putoutno='"+sPutOutNoSql+"'";
			// Rebuilds principal from the schedule after the repayments. Unpaid principal on terms
			// due on or after the date becomes the normal balance, and on earlier terms the
			// overdue balance.
			Sqlca.executeSQL(sSql);
			sSql = " update loan_balance lb set " +
							" lb.payinnerinte=(select nvl(sum(ls.payinnerinte-ls.actualinnerinte),0) as payinnerinte " +
							"from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate<='"+sPutOutDateSql+"')," +
							" lb.payoutinte=(select nvl(sum(ls.payoutinte-ls.actualoutinte),0) as payoutinte " +
							"from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate<'"+sPutOutDateSql+"'), " +
							" lb.payoutintefine=(select nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as payoutintefine " +
							"from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate<'"+sPutOutDateSql+"')," +
							" lb.payinnerintefine=(select nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as payinnerintefine " +
							"from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' and  paydate<'"+sPutOutDateSql+"')" +
							" where lb.putoutno='"+sPutOutNoSql+"' ";
			// Interest and fine balances are recomputed the same way. payinnerinte includes terms
			// due on the date itself, while the other three cover only terms strictly before it.
			Sqlca.executeSQL(sSql);
			
			// Example: a fee of 90.00 and 10 days give an early fee of 90*10/30 = 30.00. A
			// negative day count, or any flag other than "0", skips this posting.
			if (days >= 0 && sAheadFlag.equals("0")) {
				
				sSql = " select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance from loanback_status ls where ls.putoutno='"+sPutOutNoSql+"' and ls.payoffflag='0' ";
				// Principal here is totalled over all unpaid terms, not only those after the date,
				// and overwrites the value sNormalBalance held in the loop.
				sNormalBalance = Sqlca.getString(sSql);
				System.out.println("欠还本金:"+sNormalBalance);
				//dAheadFee = 期次费用/30*days
				String sAheadFee =  DataConvert.toString(NumberTools.round(
						dAheadFee*days/30, 2));//四舍五入保留两位小数
				System.out.println("超出费用（按天）:"+sAheadFee);
				System.out.println("借据:"+sPutOutNo+"开始提前还款...");
				TransAheadPay loan = new TransAheadPay();
				// 组装提前还款金额
				HashMap paramsmap = new HashMap();
				paramsmap.put("AHEADFEE", sAheadFee);// 提前违约金
				paramsmap.put("CORP", sNormalBalance);// 本金
				paramsmap.put("INTE", sInte);// 利息
				paramsmap.put("ACCDATE", sPutOutDate);// 入账日
				// INTE carries the owed interest sInte computed before the repayments, not a
				// figure recalculated now.
				loan.HandAheadPayAccSatory("2002", sPutOutNo, paramsmap,
						sPutOutDate,Sqlca.conn);
			}
			
			// 记账
			lb.setString(1, sSerialNo);
			// An existing Loan_Balance row for the new serial number means it was already posted,
			// so the run aborts and rolls back instead of posting twice.
			rs2 = lb.executeQuery();
			if (rs2.next()) {
				rs2.close();
				throw new Exception(sSerialNo + "：借据不能重复记账！");
			}
			System.out.println("新借据:"+sSerialNo+"开始记账...");
			// 新借据记账
			LoanAccountWrite am = new LoanAccountWrite();
			am.loanAccountWriteCompen(sSerialNo,Sqlca);
			sResult = "S";
			// The finally block tests this flag, and it is set only after the posting returns.
			successFlag = true;
			rs2.close();
			lb.close();
		} catch (Exception e) {
			// Any exception, including the duplicate check, is swallowed here: the work is rolled
			// back, the message printed and "F" returned.
			Sqlca.conn.rollback();
			e.printStackTrace();
			System.out.println("【代偿结清】还款、记账失败："+e.getMessage());
		} finally {
			// Commit happens only after a full run. Autocommit is switched back on in both cases,
			// so later statements on this connection commit one by one again.
			if(successFlag){
				Sqlca.conn.commit();
			}else{
				Sqlca.conn.rollback();
			}
			Sqlca.conn.setAutoCommit(true);
		}
		return sResult;
	}

	private static String sqlText(String s) {
		// Callers pass only non-null text; each single quote is doubled for the literals built
		// above.
		return s.replace("'", "''");
	}
}
