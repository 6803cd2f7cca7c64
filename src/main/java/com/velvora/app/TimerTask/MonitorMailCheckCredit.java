/*
 * Compares two sets of overdue figures held on the same loan_balance row and mails the loans where
 * they disagree. runOTC opens its own connection and runs one query limited to line
 * RL20141128000002. It builds one HTML row per mismatching loan between a fixed header and footer
 * and sends the table through MailSender. Cleanup is in a finally block, so the connection is
 * released on the empty return, after sending, and after a caught exception.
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
 * 监控邮件--华兴导入的逾期信息与信贷系统的进行对比
 */
public class MonitorMailCheckCredit extends TimerOTC{

	/**
	 * Mails the loans whose overdue figures differ between the two sources, to the address in
	 * sMailAddress. Exceptions are printed, not rethrown.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		try {
			// Principal compares overduebalance with overduecarp, and interest compares
			// payinnerinte plus payoutinte with overdueinter; either mismatch lists the row.
			// Example: principal 500 against 500 and interest 20+5=25 against 30 is listed. Where
			// one side of a pair is null, SQL does not treat that comparison as true. The not
			// exists clause drops a putoutno if any of its loan_balance rows has calcdayintedate
			// equal to lastintedate.
			String sqlAll = "select putoutno,customername,overduebalance,(payinnerinte+payoutinte) as payinnerinte,"+
			       "overduecarp,overdueinter from loan_balance lb where  lb.lineid = 'RL20141128000002'  and (lb.overduebalance <> lb.overduecarp or (lb.payinnerinte+lb.payoutinte) <> lb.overdueinter)"+
			       " and lb.commonflag is null  "+ 
			       " and  not exists (select 1 from  loan_balance  where  putoutno=lb.putoutno  and calcdayintedate=lastintedate)  ";
			HashMap mailhash = new HashMap<String,Object>();
			String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"734\" border=\"1\"><tr><td width=\"140\">借据编号</td><td width=\"140\">客户姓名</td>"
						  +"<td width=\"140\">大数逾期本金</td><td width=\"140\">大数逾期利息</td><td width=\"140\">华兴逾期本金</td><td width=\"140\">华兴逾期利息</td></tr>";
			String str_2 ="</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法：<br>查询LOAN_BALANCE表信息，确定华兴导入的逾期信息与信贷的是否一致</p></td></tr></table></body></html>";
			StringBuffer ALDBuffer =new StringBuffer();
			boolean ALDcheckflag = false;
			ASResultSet rsAll=Sqlca.getASResultSet(sqlAll);
			while(rsAll.next()){
				ALDcheckflag=true; 
				String strPutoutNo = DataConvert.toString(rsAll.getString("putoutno"));
				String strCustomerName = DataConvert.toString(rsAll.getString("customername"));
				String strOverduebalance = DataConvert.toString(rsAll.getString("overduebalance"));
				// payinnerinte here is the summed alias from the query, so this cell shows inner
				// plus outer interest, not the raw column.
				String strPayinnerinte = DataConvert.toString(rsAll.getString("payinnerinte"));
				String strOverduecarp = DataConvert.toString(rsAll.getString("overduecarp"));
				String strOverdueinter = DataConvert.toString(rsAll.getString("overdueinter"));
				ALDBuffer.append("<tr><td>").append(strPutoutNo).append("</td>").append("<td>").append(strCustomerName).append("</td>")
				.append("<td>").append(strOverduebalance).append("</td>").append("<td>").append(strPayinnerinte).append("</td>")
				.append("<td>").append(strOverduecarp).append("</td>").append("<td>").append(strOverdueinter).append("</td></tr>");
			}
			rsAll.close();
			// Returning here still passes through the finally block, which closes the database.
			if(ALDcheckflag==false){
			    return "";
			}else{
				//设定邮件主题
				mailhash.put("Subject", "【异常监控】华兴导入的逾期信息与信贷不一致");
				//邮件内容拼装
				String str_Description = str_1 + ALDBuffer + str_2;
				mailhash.put("Description", str_Description);
				mailhash.put("ToAddress",sMailAddress.trim());
				MailSender sender = new MailSender(mailhash);
				sender.mailSend();;        //发送邮件
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the scheduler always gets an empty string back.
			e.printStackTrace();
		} finally {
			Sqlca.conn = null;
			db.close();
		}
		return "";
	}
}
