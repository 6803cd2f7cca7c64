/*
 * Lists loans in loan_balance that have no row with the same putoutno in loanback_status, and
 * mails them as an HTML table. runOTC opens its own connection, runs the query and appends one
 * six-cell row per loan between a fixed header and footer. It sends the result through MailSender
 * with subject, body and trimmed recipient. Cleanup sits in a finally block, which runs on the
 * early empty return, after a send, and after a caught exception.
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
 * 监控邮件--放款后无还款计划数据
 */
public class MonitorMailActionLS extends TimerOTC{

	/**
	 * Mails the loans that have no repayment plan to the address in sMailAddress. Exceptions are printed,
	 * not rethrown.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		
		try {
			// The not exists clause is the whole test, so a loan with even one loanback_status row
			// is left out. getorgname turns orgid into a display name under the same alias.
			String sqlLS = "select  putoutno,customername,putoutdate,getorgname(orgid) as orgid,businesssum,partnername "+
						   "from loan_balance lb where not exists (select 1 from loanback_status where putoutno = lb.putoutno)";
			HashMap mailhash = new HashMap<String,Object>();
			String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"734\" border=\"1\"><tr><td width=\"140\">借据编号</td><td width=\"140\">客户姓名</td>"
						  +"<td width=\"140\">放款日期</td><td width=\"140\">进件机构</td><td width=\"140\">借款金额</td><td width=\"140\">合作机构</td></tr>";
			String str_2 ="</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法：<br>查询LOAN_BALANCE与LOANBACK_STATUS表信息，确定是否处理岗已经导入过还款计划</p></td></tr></table></body></html>";
			StringBuffer ALDBuffer =new StringBuffer();
			// Becomes true on the first row; the mail is built only when it is set.
			boolean ALDloanstatusflag = false;
			ASResultSet rsLS=Sqlca.getASResultSet(sqlLS);
			while(rsLS.next()){
				ALDloanstatusflag=true; 
				String strPutoutNo = DataConvert.toString(rsLS.getString("putoutno"));
				String strCustomerName = DataConvert.toString(rsLS.getString("customername"));
				String strPutoutDate = DataConvert.toString(rsLS.getString("putoutdate"));
				String strOrgID= DataConvert.toString(rsLS.getString("orgid")); 
				String strBusinessSum= DataConvert.toString(rsLS.getString("businesssum")); 
				String strPartnerName= DataConvert.toString(rsLS.getString("partnername"));
				// Cell order follows the header in str_1: putout number, customer, putout date,
				// organisation, amount, partner.
				ALDBuffer.append("<tr><td>").append(strPutoutNo).append("</td>").append("<td>").append(strCustomerName).append("</td>")
				.append("<td>").append(strPutoutDate).append("</td>").append("<td>").append(strOrgID).append("</td>")
				.append("<td>").append(strBusinessSum).append("</td>").append("<td>").append(strPartnerName).append("</td></tr>");
			}
			rsLS.close();
			if(ALDloanstatusflag==false){
			    // Returning here still runs the finally block, which clears the connection
			    // reference and closes the database.
			    return "";
			}else{
				//设定邮件主题
				mailhash.put("Subject", "【异常监控】放款后无还款计划数据");
				//邮件内容拼装
				String str_Description = str_1 + ALDBuffer + str_2;
				mailhash.put("Description", str_Description);
				mailhash.put("ToAddress",sMailAddress.trim());
				MailSender sender = new MailSender(mailhash);
				// A failure while sending is caught below and printed; the method still returns an
				// empty string.
				sender.mailSend();;        //发送邮件
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Sqlca.conn = null;
			db.close();
		}
		return "";
	}
}
