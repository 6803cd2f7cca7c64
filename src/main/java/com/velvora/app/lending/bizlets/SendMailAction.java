/*
 * After a field survey task completes, emails the approver of the related credit apply. ObjectNo
 * finds the fieldsurvey_info row whose RelativeSerialNo is the apply number. For ObjectType
 * FieDsurveyType, the code takes the user of that apply's open phase 0050 flow_task, looks up
 * their Email, and sends the subject and body through MailSender. Every path returns "0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 功能：现场调查任务完成后发送邮件通知审批人 <br>
 */
public class SendMailAction extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo   = (String)this.getAttribute("ObjectNo");
		String sPhaseNo    = (String)this.getAttribute("PhaseNo"); 
		
		// A null ObjectType is set to empty so the equals check below cannot throw.
		if(sObjectType == null) sObjectType = "";
    	String sTB="";
    	System.out.println("sObjectNo="+sObjectNo+"&sPhaseNo="+sPhaseNo);
    	// This lookup sits outside the try, so a database error here propagates. A missing row
    	// gives null, which is reset to empty.
    	sTB =selectString(Sqlca, " select  RelativeSerialNo  from  fieldsurvey_info where   serialno= ? ", sObjectNo);
    	if(sTB == null) sTB ="";
		try {
			
			//定义收件人的邮箱和邮件的主题
			HashMap map = new HashMap();
		
			if(sObjectType.equals("FieDsurveyType"))
			{
				StringBuffer toadds = new StringBuffer();
		
				// Only a task still open at phase 0050, with EndTime null, counts. The user from
				// the first such row is taken.
				String userid = DataConvert.toString(selectString(Sqlca, "select UserID from flow_task where ObjectNo = ? and ObjectType = 'CBCreditApply' "
															+"and phaseno = '0050' and EndTime is null ", sTB));
				//将收件人邮箱放到toadds中
				String email = DataConvert.toString(selectString(Sqlca, "select Email from user_info where userid = ?", userid));
		

				// An empty email, including the case where no task or user matched, returns before
				// any mail is built.
				if("".equals(email)){return "0";}//判断email为空则不发邮件 不为空则发邮件
				
				toadds.append(email);
				map.put("Subject","现场调查任务完成通知");
				map.put("Description","申请编号为【"+sTB+"】的任务已经完成现场调查，请进行审批！<br>");
				map.put("ToAddress",toadds.toString());
			}

			
			MailSender mailsend = new MailSender(map);
			
			mailsend.mailSend();
		} catch (Exception e) {
			// Failures from the lookups or the send inside the try are only printed, and the
			// method still returns "0".
			e.printStackTrace();
		}
		
		return "0";
		
	 		
	}	

	private static String selectString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
