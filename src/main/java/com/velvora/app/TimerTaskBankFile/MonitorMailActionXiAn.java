/*
 * Builds and sends a monitoring mail that lists every file_trans row whose deduct_status is '0' as
 * an HTML table, one table row per record. runOP stores the bank code and calls createEmailFile.
 * If the query or the mail fails, the exception's message goes to sendMail and endTimeTask is
 * called; a successful run calls neither.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 西安银行费用收取文件监控邮件提醒
 *
 */

public class MonitorMailActionXiAn extends TimerBankFile {
	
	//西安银行代码
	private String bankCodeNo;

	/**
	 * Always returns null, whether or not a failure occurred.
	 */
	public String runOP(Connection conn,String sStartday,String taskCode,String sBankCodeNo,String taskLogId,String dealTimeBegin,String dealTimeEnd,String fileName,String emailAddress) throws Exception {
		//创建监控邮件，捕获异常发送邮件。
		try {
			bankCodeNo = sBankCodeNo;
			createEmailFile(conn, sStartday);
		} catch (Exception ex) {
			sendMail(sStartday, taskCode, ex.getMessage(), conn, emailAddress);
			endTimeTask(conn, taskLogId, dealTimeBegin, dealTimeEnd, fileName);
		}
		return null;
	}
	private String createEmailFile(Connection conn, String sStartday) throws Exception {
		//定义预处理
		PreparedStatement ps = null;
		ResultSet rs = null;
		//邮件主体
		String mailStart = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"634\" border=\"1\">"
				+ "<tr><td width=\"120\">代扣日期</td><td width=\"120\">出账编号</td><td width=\"120\">客户姓名</td><td width=\"120\">合作银行</td><td width=\"120\">费用</td></tr>";
		// Closes the data table and appends a second table that points the reader to file_trans.
		String mailEnd  = " </table><table width=\"634\" border=\"1\">"
	            +"<tr><td width=\"624\" height=\"90\">  <p>处理方法："
				+"<br> 查询表：file_trans（回盘信息） "
				+" </p></td></tr>"
				+"</table></body></html> ";
		// partnerName is a fixed literal, so every row shows the same partner. The query has no
		// date or bank filter, so neither sStartday nor bankCodeNo affects which rows are listed.
		String MonitorMailSql = " select ft.pay_date as payDate,ft.apply_no as applyNo,ft.customer_name as customerName,'西安银行' as partnerName, ft.need_pay_amount as needPayamount from  file_trans ft where ft.deduct_status='0'";	
		HashMap<String,String> mailMap = new HashMap<String, String>();
		StringBuffer mailContent = new StringBuffer();
		// Set once any row has been appended; it alone decides whether a mail is sent.
		boolean isTrue=false;
		String payDate="";String applyNo="";String customerName="";String partnerName="";double needPayamount=0;
		try{
			ps=conn.prepareStatement(MonitorMailSql);
			rs=ps.executeQuery();
			while(rs.next())
			{
				payDate = DataConvert.toString(rs.getString("payDate"));
				applyNo = DataConvert.toString(rs.getString("applyNo"));
				customerName = DataConvert.toString(rs.getString("customerName"));
				partnerName = DataConvert.toString(rs.getString("partnerName"));
				// The amount is concatenated as a double, so a stored amount of 100 appears as
				// 100.0 in the mail.
				needPayamount = DataConvert.toDouble(rs.getString("needPayamount"));
					
				mailContent.append("<tr><td>"+payDate+"</td>"
						+"<td>"+applyNo+"</td>"
						+"<td>"+customerName+"</td>"
						+"<td>"+partnerName+"</td>"
						+"<td>"+needPayamount+"</td></tr>");
				isTrue=true;
				
			}
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			//发送邮件
			if(!(isTrue)){
				return "";
			}else{
				mailMap.put("Subject","【监控邮件】西安银行费用代扣回盘文件异常");
				mailMap.put("Description", mailStart + mailContent + mailEnd);
	        	MailSender mailSender = new MailSender(mailMap);
	        	mailSender.mailSend();
			}
		}
		catch(Exception e)
		{
			// Wrapping a cause makes the new exception's message equal to cause.toString(), so
			// runOP mails the cause's class name followed by its message.
			throw new Exception(e);
		}
		return "";
		
	}
	
	
	
    
}
