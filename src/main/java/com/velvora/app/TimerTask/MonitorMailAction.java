/*
 * Finds loan_balance rows missing either the last or the next pay date and, when any exist, mails
 * one HTML table row per loan to mailTo, followed by a fixed handling note. It opens its own
 * connection through DataBase and wraps it in a Transaction for the query. It returns an empty
 * string on success and also after printing any exception.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.util.HashMap;

public class MonitorMailAction extends TimerOTC{

	@Override
	public String runOTC(String mailTo,String LoginUserName) throws Exception {
		DataBase object=new DataBase();
		Connection conn =  object.getConnection();//获取数据库连接
		Transaction Sqlca = new Transaction(conn);
		try{
			//最后返回:
			String error_msg="";
			//查询上次还款日或下次还款日为空的借据
			String sql="select  PutoutNo,CustomerName,PutOutDate,LastinteDate,NextpayDate from " +
							" loan_balance where lastintedate is null " +
							" or nextpaydate is null";
			//邮件信息
			HashMap parameters=new HashMap();
			
			StringBuffer sb=new StringBuffer();
			String mailContent="<html xmlns=\"http://www.w3.org/1999/xhtml\">" + 
			"<body><table width=\"634\" border=\"1\"><tr>" +
			"<td width=\"120\">借据编号</td><td width=\"120\">客户姓名</td>" +
			"<td width=\"120\">出账日期</td><td width=\"120\">上次还款日</td><td width=\"120\">" +
			"下次还款日</td></tr>";
			String mailEnd="</table>"+
			"<table width=\"634\" border=\"1\"><tr>" +
			"<td width=\"624\" height=\"90\"><p>处理方法：<br>根据借据号查询LOAN_BALANCE信息，查询上次还款日（LASTINTEDATE），下次还款日（NEXTPAYDATE）," +
			"其中一个为空则异常。</p></td></tr></table>" +
			"</body></html>";
			boolean hasData=false;
			
			ASResultSet rs=Sqlca.getASResultSet(sql);
			while(rs.next()){
				hasData=true;
				sb.append("<tr><td>"+DataConvert.toString(rs.getString("PutoutNo"))+"</td>" +
						"<td>"+DataConvert.toString(rs.getString("CustomerName"))+"</td>" +
						"<td>"+DataConvert.toString(rs.getString("PutOutDate"))+"</td>" +
						"<td>"+DataConvert.toString(rs.getString("LastinteDate"))+"</td>" +
						"<td>"+DataConvert.toString(rs.getString("NextpayDate"))+"</td></tr>");
			}
			rs.close();
			// No mail is sent when no row matches.
			if(hasData){
				parameters.put("Subject", "【监控邮件】借据信息异常");	
				parameters.put("Description", mailContent+sb+mailEnd);	
				parameters.put("ToAddress", mailTo.trim());	
				MailSender ms=new MailSender(parameters);
				ms.mailSend();
			}
			// The Transaction's connection reference is cleared, then the connection is closed
			// through DataBase. Neither step runs if an exception is thrown earlier.
			Sqlca.conn=null;
			object.close();
					
			return error_msg;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}

}
