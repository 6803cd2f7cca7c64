/*
 * Checks imported repayment plans against loan amounts and mails the loans whose plan total does
 * not match. runOTC opens its own connection, runs one query over loan_balance and
 * loanback_status, and appends one row per loan between a fixed header and footer. It passes
 * subject, body and trimmed recipient to MailSender. The finally block clears the Transaction's
 * connection and closes the database on every exit, including the early return when no loan is
 * found.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

/*
 * 监控邮件--借据方案信息导入异常
 */
public class MonitorMailActionPlan extends TimerOTC{

	/**
	 * Mails the loans whose plan principal does not add up to the loan amount, to the address in
	 * sMailAddress. Exceptions are printed, not rethrown.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		
		try {
			// A loan is listed when commonflag is null, loanstatus is '0', it has at least one
			// loanback_status row, and businesssum differs from the sum of payoverduecorp over
			// those rows. For example, businesssum 10000 with plan rows of 3000 and 6000 gives
			// 9000 and is listed, while rows adding up to 10000 are not.
			String sqlPlan = "select putoutno,customername,loanterm,businesssum,getorgname(orgid) as orgid,partnername "+
							 " from loan_balance lb where lb.commonflag is null and loanstatus = '0' and (lb.businesssum <> (select sum(payoverduecorp) from loanback_status where putoutno  = lb.putoutno))"+
							 " and exists (select 1 from loanback_status where  putoutno  = lb.putoutno) and lb.lineid <> 'RL20150629000003'";
			HashMap mailhash = new HashMap<String,Object>();
			String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"734\" border=\"1\"><tr><td width=\"140\">借据编号</td><td width=\"140\">客户姓名</td>"
						  +"<td width=\"140\">贷款期限</td><td width=\"140\">放款金额</td><td width=\"140\">入账机构</td><td width=\"140\">合作机构</td></tr>";
			String str_2 ="</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法：<br>通过借据号查询还款计划信息,汇总还款计划条数以及本金总额，与LOAN_BALANCE表的放款金额对比</p></td></tr></table></body></html>";
			StringBuffer ALDBuffer =new StringBuffer();
			// Set by the first row read; it selects between returning empty and sending the mail.
			boolean ALDputoutflag = false;
			ASResultSet rsPlan=Sqlca.getASResultSet(sqlPlan);
			while(rsPlan.next()){
				ALDputoutflag=true; 
				String strPutoutNo = DataConvert.toString(rsPlan.getString("putoutno"));
				String strCustomerName = DataConvert.toString(rsPlan.getString("customername"));
				String strLoanTerm = DataConvert.toString(rsPlan.getString("loanterm"));
				String strBusinesssum = DataConvert.toString(rsPlan.getString("businesssum"));
				String strOrgID = DataConvert.toString(rsPlan.getString("orgid"));
				String strPartnerName = DataConvert.toString(rsPlan.getString("partnername"));
				// Cell order matches str_1: putout number, customer, term, amount, organisation,
				// partner.
				ALDBuffer.append("<tr><td>").append(strPutoutNo).append("</td>").append("<td>").append(strCustomerName).append("</td>")
				.append("<td>").append(strLoanTerm).append("</td>").append("<td>").append(strBusinesssum).append("</td>")
				.append("<td>").append(strOrgID).append("</td>").append("<td>").append(strPartnerName).append("</td></tr>");
			}
			rsPlan.close();
			if(ALDputoutflag==false){
			    // The finally block below still runs on this return and releases the connection.
			    return "";
			}else{
				//设定邮件主题
				mailhash.put("Subject", "【异常监控】还款计划导入有误");
				//邮件内容拼装
				String str_Description = str_1 + ALDBuffer + str_2;
				mailhash.put("Description", str_Description);
				mailhash.put("ToAddress",sMailAddress.trim());
				MailSender sender = new MailSender(mailhash);
				sender.mailSend();;        //发送邮件
			}
		} catch (Exception e) {
			// Query or send failures end here and are printed only, so the caller always sees an
			// empty string.
			e.printStackTrace();
		} finally {
			Sqlca.conn = null;
			db.close();
		}
		return "";
	}
}
