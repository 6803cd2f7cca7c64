/*
 * Reports fee deduction records in jjpos_deduct whose executeflag is still '0' by mailing them as
 * a five-column HTML table. runOTC opens a connection, reads the matching rows and builds one
 * table row per record between a fixed header and footer. It then hands subject, body and trimmed
 * recipient to MailSender through a map. If no row matches, it closes the database and returns an
 * empty string without mailing.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

public class MonitorMailActionLB extends TimerOTC{

	/**
	 * Mails the fee deductions that are still unprocessed, one table row each, to the address in
	 * sMailAddress. Errors are printed and swallowed, and the result is always an empty string.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		
		try {
			// The executeflag test is the only filter, with no date limit, so every pending
			// deduction is listed again on each run until its flag changes.
			String sqlLB = " select jd.inputdate,jd.putoutno,jd.customername,jd.partnername,jd.amt from jjpos_deduct jd where jd.executeflag='0'  " ;
            
            String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"634\" border=\"1\"><tr><td width=\"120\">代扣日期</td><td width=\"120\">出账编号</td>"
					+"<td width=\"120\">客户姓名</td><td width=\"120\">合作银行</td><td width=\"120\">费用</td></tr>";
        	String str_2 =" </table><table width=\"634\" border=\"1\"><tr><td width=\"624\" height=\"90\">  <p>处理方法：<br>" +
        			" 查询表：file_input_info（回盘信息）、ftpfile_info（回盘文件路径）、jjpos_deduct（文件生成）  </p></td></tr></table></body></html> ";

			HashMap mailhash = new HashMap<String,Object>();
			StringBuffer ALDBuffer =new StringBuffer();
			boolean ALDLBflag = false;  
			
			//定义存储变量
			String strinputdate = "";
			String strputoutno = "";
			String strcustomername = "";
			String strpartnername = "";
			// The fee is appended as a Java double, so its text takes the double form: 12.5 prints
			// as 12.5, and 100 prints as 100.0.
			double strAMT = 0.0;
			
			ASResultSet LBRS=Sqlca.getASResultSet(sqlLB);
			while(LBRS.next()){
				ALDLBflag=true; 
				strinputdate = DataConvert.toString(LBRS.getString("inputdate"));
				strputoutno = DataConvert.toString(LBRS.getString("PutOutNo"));
				strcustomername= DataConvert.toString(LBRS.getString("CustomerName"));
				strpartnername= DataConvert.toString(LBRS.getString("PartnerName"));
				strAMT = DataConvert.toDouble(LBRS.getString("amt"));
				ALDBuffer.append("<tr><td>").append(strinputdate).append("</td>") 
				.append("<td>").append(strputoutno).append("</td>") 
				.append("<td>").append(strcustomername).append("</td>") 
				.append("<td>").append(strpartnername).append("</td>") 
				.append("<td>").append(strAMT).append("</td></tr>"); 
			}
			LBRS.close();
 
			// Early exit when nothing is pending. The closing lines after the else branch are
			// skipped by this return, so the database is closed here.
			if(ALDLBflag==false){
				Sqlca.conn = null;
				db.close();
				return "";

            }else{
            	//设定邮件主题
            	mailhash.put("Subject", "【监控邮件】九江银行费用代扣回盘文件异常");
            	//邮件内容拼装
            	String str_Description = str_1 + ALDBuffer + str_2;
            	
            	mailhash.put("Description", str_Description);
            	mailhash.put("ToAddress",sMailAddress.trim());
            	MailSender sender = new MailSender(mailhash);
            	sender.mailSend();;        //发送邮件
            }
			
			// Reached only after the mail is sent; an exception inside the try jumps to the catch
			// and bypasses these lines.
			Sqlca.conn = null;
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
