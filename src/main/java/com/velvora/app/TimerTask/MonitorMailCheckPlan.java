/*
 * Finds active loan balance rows whose stored overdue principal, interest, penalty fields or
 * normal balance differ from totals recomputed from their repayment schedule, and mails them to
 * toAddress as an HTML table. runOTC opens its own connection through DataBase and runs one query.
 * It builds one table row per hit in a buffer, then joins the fixed header, those rows and the
 * htmlTail field. MailSender is called only when at least one row was found. Exceptions are
 * printed and swallowed, every path returns an empty string, and the connection is released in
 * finally.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.util.HashMap;

/**
 * 公共方法：
 * 1.runOTC(toAddress,toAddressPV)
 * 		toAddress：代表邮件发送地址。
 * 		toAddressPV：暂未使用。
 * @功能：校验借据中本、息、罚、复与还款计划中的本、息、罚、复不一致
 */
public class MonitorMailCheckPlan extends TimerOTC{
	
	@Override
	public String runOTC(String toAddress, String toAddressPV)
			throws Exception {
		// The connection comes from DataBase rather than from the caller, so this method must
		// release it itself, which the finally block does.
		DataBase dataBase = new DataBase();
		Connection conn = dataBase.getConnection();
		Transaction SqlcaApp = new Transaction(conn);
		try {
			// today bounds ls.paydate in every subquery, so only installments due on or before the
			// run date count toward the schedule totals.
			String today = StringFunction.getToday();
			// Each *plan column recomputes a loan field from loanback_status. normalbalanceplan is
			// businesssum minus all scheduled overdue principal due so far, whatever its
			// payoffflag. The other plan columns sum only the unpaid remainders (pay minus actual)
			// of installments with payoffflag '0'. The WHERE repeats those subqueries, so a loan
			// is listed when any one of five comparisons differs. Example: businesssum 1000 with
			// two due installments of payoverduecorp 100 gives 800, and a stored normalbalance of
			// 900 is reported. If a subquery finds no rows its sum is NULL, the <> test is
			// unknown, and that comparison alone cannot select the loan.
			String sql = " select lb.putoutno,lb.partnername,lb.customername," +
					" lb.normalbalance," +
					" (select lb.businesssum-sum(ls.payoverduecorp) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"') as normalbalanceplan," +
					" lb.overduebalance," +
					" (select sum(ls.payoverduecorp - ls.actualoverduecorp) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0') as overduebalanceplan," +
					" (lb.payinte + lb.payinnerinte + lb.payoutinte) as balanceinterest," +
					" (select sum(ls.payinte-ls.actualinte + ls.payinnerinte - ls.actualinnerinte + ls.payoutinte - ls.actualoutinte) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0') as balanceinterestplan," +
					" lb.payoutintefine as payoutintefine," +
					" (select sum(ls.payoutintefine - ls.actualoutintefine) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0') as payoutintefineplan," +
					" lb.payinnerintefine as payinnerintefine," +
					" (select sum(ls.payinnerintefine - ls.actualinnerintefine) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0') as payinnerintefineplan" +
					" from loan_balance lb " +
					" where (lb.overduebalance <> (select sum(ls.payoverduecorp - ls.actualoverduecorp) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0')" +
					" or (lb.payinte + lb.payinnerinte + lb.payoutinte) <> (select sum(ls.payinte-ls.actualinte + ls.payinnerinte-ls.actualinnerinte + ls.payoutinte-ls.actualoutinte) from loanback_status ls  where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0')" +
					" or lb.normalbalance <> (select lb.businesssum-sum(ls.payoverduecorp) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"')" +
					" or lb.payinnerintefine <> (select sum(ls.payinnerintefine - ls.actualinnerintefine) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0')"+
					" or lb.payoutintefine <> (select sum(ls.payoutintefine - ls.actualoutintefine) from loanback_status ls where ls.putoutno = lb.putoutno and ls.paydate <= '"+today+"' and ls.payoffflag='0'))" +
					" and lb.commonflag is null and lb.loanstatus in ('0','1') ";
			HashMap mapMessages = new HashMap();
			String subject = "";
			// The 13 header cells must stay in the same order as the cells appended in the loop
			// below, or values land under the wrong heading.
			String htmlHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"+
			    		   "<table width=\"734\" border=\"1\"><tr><td width=\"140\">借据编号</td>" +
			    		   "<td width=\"160\">合作方名称</td>" +
			    		   "<td width=\"140\">客户姓名</td>" +
			    		   "<td width=\"140\">借据逾期本金</td>" +
			    		   "<td width=\"140\">借据逾期利息</td>" +
			    		   "<td width=\"140\">还款计划逾期本金</td>" +
			    		   "<td width=\"140\">还款计划逾期利息</td>" +
			    		   "<td width=\"140\">借据正常余额</td>" +
			    		   "<td width=\"140\">还款计划正常余额</td>" +
			    		   "<td width=\"140\">借据罚息</td>" +
			    		   "<td width=\"140\">还款计划罚息</td>" +
			    		   "<td width=\"140\">借据复利</td>" +
			    		   "<td width=\"140\">还款计划复利</td></tr>";
			   StringBuffer sbContent = new StringBuffer();
			   // Records whether the query returned any row, which decides if a mail is sent at
			   // all.
			   boolean flag = false;
			   ASResultSet asSet = SqlcaApp.getASResultSet(sql);
			   while(asSet.next()){
				   // Cells follow the header order: ids and names, loan then plan overdue amounts,
				   // normal balances, then the payoutintefine and payinnerintefine pairs.
				   sbContent.append("<tr><td>"+DataConvert.toString(asSet.getString("putoutno"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("partnername"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("customername"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("overduebalance"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("balanceinterest"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("overduebalanceplan"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("balanceinterestplan"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("normalbalance"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("normalbalanceplan"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("payoutintefine"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("payoutintefineplan"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("payinnerintefine"))+"</td>")
				  .append("<td>"+DataConvert.toString(asSet.getString("payinnerintefineplan"))+"</td>")
				  .append("</tr>");
				   flag = true;
			   }
			   asSet.close();
			   // With no mismatches the method returns before building the mail, and finally still
			   // closes the connection.
			   if(!flag){//查询结果不存在不向指定人员发送邮件
				   return "";
			   }
			   subject = "【异常监控】借据中本、息、罚、复与还款计划中的本、息、罚、复不一致";
			   // htmlTail is an instance field set when the object is constructed, so it is
			   // already filled here even though it is declared below the method.
			   String content = htmlHead+sbContent+htmlTail;
			   
			   mapMessages.put("Subject", subject);
			   mapMessages.put("Description", content);
			   mapMessages.put("ToAddress", toAddress.trim());
				   
			   MailSender mailSender = new MailSender(mapMessages);
			   mailSender.mailSend();
		} catch (Exception e) {
			// Query or mail failures end here, so the caller receives "" whether or not the mail
			// went out.
			e.printStackTrace();
		} finally {
			// Clears the Transaction's reference first, then DataBase closes the connection it
			// opened.
			SqlcaApp.conn=null;
			dataBase.close();
		}
		return "";
	}
	
	/**
	 * Closes the result table and adds two handling notes for the reader. The update statement is
	 * text only and is never run; its placeholders 系统时间 and 借据编号 are to be replaced by hand.
	 */
	private String htmlTail = "</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法1："
							   +"<br>查询LOAN_BALANCE与LOANBACK_STATUS表信息，确定逾期本息是否与还款计划一致</p>"
							   +"<p>处理方法2："
							   +"<br>update loan_balance lb set lb.normalbalance=(select lb.businesssum-sum(ls.payoverduecorp) from loanback_status ls where lb.putoutno=ls.putoutno and ls.paydate<='系统时间'),  lb.overduebalance=(select sum(ls.payoverduecorp-ls.actualoverduecorp) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0'),"
							   +" lb.payinte=(select sum(ls.payinte-ls.actualinte) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0'), lb.payinnerinte=(select sum(ls.payinnerinte-ls.actualinnerinte) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0'),"
							   +" lb.payoutinte=(select sum(ls.payoutinte-ls.actualoutinte) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0'),"
							   +" lb.payoutintefine=(select sum(ls.payoutintefine-ls.actualoutintefine) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0'),"
							   +" lb.payinnerintefine=(select sum(ls.payinnerintefine-ls.actualinnerintefine) from loanback_status ls where ls.putoutno=lb.putoutno and ls.paydate<='系统时间' and ls.payoffflag='0')"
							   +"  where lb.commonflag is null and lb.loanstatus in ('0','1') and lb.putoutno in('借据编号');</p></td></tr></table></body></html>";
}
