/*
 * Reads the role, handler and assignment type of an expert-consultation task from CHECKUP_INFO and
 * mails a notification. It then moves the task from status '01' to '02' with the given begin time.
 * EventType1 '010' mails the handler directly; any other value mails the addresses MailSend
 * resolves for the role. Because the mail goes out before the guarded update, a task already past
 * '01' is mailed again but left unchanged. Returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * @function 提交时发送任务通知邮件，并更新任务开始时间和任务状态
 *
 */
public class UpdateCheckUpApp extends Bizlet 
{
    /**
     * @param Sqlca	 	 	数据库对象
     * @return 返回结果	
     */
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSql = "";
		
		//获取参数
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sTime	 = (String) this.getAttribute("Time");
		if(sSerialNo == null) sSerialNo = "";
		if(sTime == null) sTime = "";
		//转义单引号，防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");
		sTime = sTime.replace("'", "''");
		
		//定义变量
		String sUserID = "";
        String sRoleID = "";
        String sEventType1 = "";
        
        //查询任务信息
        sSql = " select RoleID,DealUserID,EventType1 "
        	 + " from CHECKUP_INFO "
        	 + " where SerialNo = '"+sSerialNo+"' ";
        ASResultSet rs = Sqlca.getASResultSet(sSql);
        // Only the first matching row is read. With no row all three values stay empty, so the
        // mail takes the role branch with an empty role ID.
        if (rs.next())
        {
        	sRoleID = rs.getString("RoleID");
        	sUserID = rs.getString("DealUserID");
        	sEventType1 = rs.getString("EventType1");
        	
			if (sRoleID == null)sRoleID = "";
			if (sUserID == null)sUserID = "";
			if (sEventType1 == null)sEventType1 = "";
		}
        rs.close();
        
        
        System.out.println(sRoleID + "," + sUserID + "," + sEventType1);
        //邮件发送
        HashMap<String,String> hMap = new HashMap<String,String>();
        hMap.put("Subject", "专家咨询任务通知");
        hMap.put("Description", "您名下新产生一笔零售信贷专家咨询任务，请及时处理！<br>"); 
        
        //根据任务分配细则来发邮件
        if (sEventType1.equals("010")) 
        {
        	// The address is the handler's user ID with a fixed mail domain appended.
        	hMap.put("toList", sUserID + "@corp.example");
        }
        else
        {
        	hMap.put("toList", MailSend.getMail(sRoleID, "", Sqlca));
        }
        
        // The subject, description and recipients set in hMap are all MailSend receives here.
        MailSend mailSend = new MailSend(hMap);
        //邮件发送
        mailSend.mailSend();
		       
        //更新任务状态
        sSql = " Update CHECKUP_INFO set "
        	 + " Begintime = '" + sTime + "',"
        	 + " TaskStatus = '02' "
        	 + " where SerialNo = '"+sSerialNo+"' and TaskStatus = '01' ";
        // The TaskStatus = '01' condition means only a task not yet started gets its begin time
        // and status changed.
        Sqlca.executeSQL(sSql);

		String sResult = "1";
		return sResult;		
	}
}
