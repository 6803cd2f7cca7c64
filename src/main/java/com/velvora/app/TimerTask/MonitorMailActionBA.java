/*
 * Finds credit applications that still lack an operating organisation or a sales team and mails
 * them as an HTML table. runOTC opens its own connection and wraps it in a Transaction, then runs
 * one query. It appends one table row per result between a fixed header and footer, and passes
 * subject, body and recipient to MailSender in a map. When the query returns no rows, nothing is
 * built or sent and the method returns early.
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
 * 监控邮件--信贷系统BUSINESS_APPLY表营销数据未完整录入
 */
public class MonitorMailActionBA extends TimerOTC{

	/**
	 * Runs one check and mails the listed rows to the address in sMailAddress. Every path returns an empty
	 * string, and exceptions are caught and printed, so a failed query or send never reaches the
	 * caller.
	 */
	@Override
	public String runOTC(String sMailAddress,String xmlFilePath) throws Exception {
		DataBase db = new DataBase();
		Connection con = db.getConnection();
		Transaction Sqlca = new Transaction(con);
		
		try {
			// The three lookup functions replace the raw organisation, team and user IDs with
			// display names, aliased back to the original column names so the reads below can use
			// those names. The exists clause keeps only applications that have a flow_task row of
			// object type CBCreditApply in phase 0040, 0050 or 1000.
			String sqlBA = "select  serialno,CustomerName,getorgname(operateorgid) as operateorgid,getsellcorpname(saleteamid) as saleteamid,"+
						   "getsellername(operateuserid) as operateuserid,partnername from business_apply ba where (ba.operateorgid is null or ba.saleteamid is null) "+
						   "and exists (select 1 from flow_task where objectno = ba.serialno and objecttype = 'CBCreditApply' and phaseno in('0040','0050','1000'))";
			HashMap mailhash = new HashMap<String,Object>();
			String str_1 ="<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"734\" border=\"1\"><tr><td width=\"140\">申请编号</td><td width=\"140\">客户姓名</td>"
						  +"<td width=\"140\">进件机构</td><td width=\"140\">营销单位</td><td width=\"140\">营销人员</td><td width=\"140\">合作机构</td></tr>";
			String str_2 ="</table><table width=\"734\" border=\"1\"><tr><td width=\"624\" height=\"90\"><p>处理方法：<br>查询BUSINESS_APPLY表信息，确定入账机构、营销单位以及营销人员信息</p></td></tr></table></body></html>";
			StringBuffer ALDBuffer =new StringBuffer();
			// Set on the first row read, and the only thing that decides between the early return
			// and sending the mail.
			boolean ALDputorsbflag = false;
			ASResultSet rsBA=Sqlca.getASResultSet(sqlBA);
			while(rsBA.next()){
				ALDputorsbflag=true; 
				String strSerialno = DataConvert.toString(rsBA.getString("serialno"));
				String strCustomerName = DataConvert.toString(rsBA.getString("CustomerName"));
				String strOperateorgid = DataConvert.toString(rsBA.getString("operateorgid"));
				String strSaleteamid = DataConvert.toString(rsBA.getString("saleteamid"));
				String strOperateuserid = DataConvert.toString(rsBA.getString("operateuserid"));
				String strPartnername = DataConvert.toString(rsBA.getString("partnername"));
				// Values go into the cells as they are, in the same order as the six header
				// columns in str_1.
				ALDBuffer.append("<tr><td>").append(strSerialno).append("</td>").append("<td>").append(strCustomerName).append("</td>")
				.append("<td>").append(strOperateorgid).append("</td>").append("<td>").append(strSaleteamid).append("</td>")
				.append("<td>").append(strOperateuserid).append("</td>").append("<td>").append(strPartnername).append("</td></tr>");
			}
			rsBA.close();
			if(ALDputorsbflag==false){
			    // The closing steps after the else branch are not reached from this return, so the
			    // connection reference is cleared and the database closed here.
			    Sqlca.conn = null;
			    db.close();
			    return "";
			}else{
				//设定邮件主题
				mailhash.put("Subject", "【异常监控】申请信息异常");
				//邮件内容拼装
				String str_Description = str_1 + ALDBuffer + str_2;
				mailhash.put("Description", str_Description);
				// sMailAddress is trimmed, so surrounding spaces in the configured address are dropped.
				mailhash.put("ToAddress",sMailAddress.trim());
				MailSender sender = new MailSender(mailhash);
				sender.mailSend();;        //发送邮件
			}
			// Reached only after a completed send; an exception anywhere in the try goes straight
			// to the catch and skips these two lines.
			Sqlca.conn = null;
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
