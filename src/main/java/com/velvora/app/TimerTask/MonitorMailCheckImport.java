/*
 * Compares the overdue principal and interest of each loan with the figures in today's imported
 * bill file, and mails the loans where they disagree. runOTC takes today's date from
 * StringFunction.getToday and builds the query with it. It reads the joined rows into HTML rows
 * between a fixed header and footer, then sends subject, body and trimmed recipient through
 * MailSender. The finally block clears the Transaction's connection and closes the database on
 * every exit.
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

/*
 * 监控邮件--比较系统中借据和当日华兴导入文件的逾期本息
 */
public class MonitorMailCheckImport extends TimerOTC{

	/**
	 * Mails the loans whose overdue figures differ from today's imported bill file, to the address
	 * in sMailAddress. Exceptions are printed, not rethrown.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		try {
			// The date is placed into the SQL text as it is, so it must match the format stored in
			// ft.inputdate for any file row to be picked up. The query further keeps only file
			// rows with no closedate and loans with a null commonflag and loanstatus '0' or '1'.
			String nowdate = StringFunction.getToday();
			// Joins file rows to loans through business_putout (ft.serialno = bp.uplserialno,
			// bp.serialno = lb.putoutno). A row is listed when principal or interest differs. For
			// example, principal 500 against 400 with interest 25 against 25 is listed.
			String sqlAll = "select lb.customername,ft.serialno,ft.overduecarp,ft.overdueinter,lb.overduebalance,(lb.payinnerinte+lb.payoutinte) payinnerinte,lb.putoutno"+
			       " from fileinput_tmpinfo ft,business_putout bp,loan_balance lb where ft.filetype = 'BillFile' and bp.serialno = lb.putoutno and lb.commonflag  is null and ft.serialno = bp.uplserialno"+
			       " and ft.inputdate = '"+nowdate+"' and (ft.overduecarp <> lb.overduebalance "+
			       " or ft.overdueinter <> lb.payinnerinte+lb.payoutinte)" +
			       " and ft.closedate is null and lb.loanstatus in('0','1')";
			HashMap mailhash = new HashMap<String,Object>();
			String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"734\" border=\"1\"><tr><td width=\"140\">借据编号</td><td width=\"140\">客户姓名</td>"
						  +"<td width=\"140\">借据逾期本金</td><td width=\"140\">借据逾期利息</td><td width=\"140\">华兴文件逾期本金</td><td width=\"140\">华兴文件逾期利息</td></tr>";
			String str_2 ="</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法：<br>查询FILEINPUT_TMPINFO、BUSINESS_PUTOUT与LOAN_BALANCE表信息，确定借据的逾期本息是否与华兴导入的一致</p></td></tr></table></body></html>";
			StringBuffer ALDBuffer =new StringBuffer();
			// Turns true with the first mismatching row; it alone decides whether a mail is sent.
			boolean ALDimportflag = false;
			ASResultSet rsAll=Sqlca.getASResultSet(sqlAll);
			while(rsAll.next()){
				ALDimportflag=true; 
				// Cells 3 and 4 come from loan_balance, with payinnerinte being the summed alias,
				// and cells 5 and 6 come from the imported file, matching the header in str_1.
				String strPutoutNo = DataConvert.toString(rsAll.getString("putoutno"));
				String strCustomerName = DataConvert.toString(rsAll.getString("customername"));
				String strOverduebalance = DataConvert.toString(rsAll.getString("overduebalance"));
				String strPayinnerinte = DataConvert.toString(rsAll.getString("payinnerinte"));
				String strOverduecarp = DataConvert.toString(rsAll.getString("overduecarp"));
				String strOverdueinter = DataConvert.toString(rsAll.getString("overdueinter"));
				ALDBuffer.append("<tr><td>").append(strPutoutNo).append("</td>").append("<td>").append(strCustomerName).append("</td>")
				.append("<td>").append(strOverduebalance).append("</td>").append("<td>").append(strPayinnerinte).append("</td>")
				.append("<td>").append(strOverduecarp).append("</td>").append("<td>").append(strOverdueinter).append("</td></tr>");
			}
			rsAll.close();
			// The finally block below runs on this return as well, so the database is still
			// closed.
			if(ALDimportflag==false){
			    return "";
			}else{
				//设定邮件主题
				mailhash.put("Subject", "【异常监控】系统中借据的逾期本息与华兴导入的不一致");
				//邮件内容拼装
				String str_Description = str_1 + ALDBuffer + str_2;
				mailhash.put("Description", str_Description);
				mailhash.put("ToAddress",sMailAddress.trim());
				MailSender sender = new MailSender(mailhash);
				sender.mailSend();;        //发送邮件
			}
		} catch (Exception e) {
			// Any failure, including one while sending, is printed here, and execution falls
			// through to the empty return.
			e.printStackTrace();
		} finally {
			Sqlca.conn = null;
			db.close();
		}
		return "";
	}
}
