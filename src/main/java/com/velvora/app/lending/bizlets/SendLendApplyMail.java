/*
 * Emails approvers about a new collateral lending approval task. When PhaseAction contains a
 * space, the text before the first space is a user ID that becomes the single address. When
 * PhaseAction is empty, every user holding RoleID in any org listed under ManageOrgID in
 * ORG_BELONG gets an address. The recipients, subject and body go to MailSend as toList, Subject
 * and Description. The method returns "1" only when MailSend reports "succeed", and "0" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 功能：押品出借审批任务邮件通知 <br>
 */
public class SendLendApplyMail extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 获取传入参数
		String PhaseAction = DataConvert.toString((String)this.getAttribute("PhaseAction"));
		String ManageOrgID = DataConvert.toString((String)this.getAttribute("ManageOrgID"));
		String RoleID = DataConvert.toString((String)this.getAttribute("RoleID"));
		ResultSet rs = null;
		String sToadds = ""; // 定义接收邮件地址集合
		String sSubject = "押品出借审批"; //邮件主题
		String sInfo = "零售信贷管理系统中新产生一笔押品出借审批任务，请及时处理"; //邮件内容
		//声明一个map类型的数据，用于封装邮件各项内容
		HashMap map = new HashMap();
		//已指定下一审批人时
		if (PhaseAction.indexOf(" ")>=0)
		{
			//获取下一岗位的审批人员账号作为E-MAIL的地址
			String  sNextUser = PhaseAction.substring(0, PhaseAction.indexOf(" "));
			// For a PhaseAction such as "u01 next", the recipient is u01 at the fixed mail domain.
			sToadds = sNextUser + "@bank.example";		
		}	
		// A non-empty PhaseAction without a space matches neither branch, so toList stays empty.
		if (PhaseAction.equals(""))		
		{
			PreparedStatement ps = Sqlca.conn.prepareStatement(" select UI.UserID from USER_INFO UI,USER_ROLE UR " +
					"where UR.UserID = UI.UserID  and UR.RoleID = ? " +
					"and UI.Belongorg in ( " +
					" select OrgID from ORG_BELONG " +
					"where BelongOrgID=?)");
			ps.setString(1, RoleID);
			ps.setString(2, ManageOrgID);
			rs = ps.executeQuery();
			//获取角色和机构所对应的所有人员账号
			while(rs.next())
			{
				//获取用户ID
				String  sUserID = DataConvert.toString(rs.getString("UserID")); 
				// Each user ID gets the domain and a trailing comma, so two users give a list of
				// two comma-ended addresses.
				if (!sUserID.equals("") && sUserID !=null )
				{
					//由于用户ID是通过邮箱的前半部分，所以要进行组装
					sToadds = sToadds + sUserID + "@bank.example,";
				}
			}
			rs.close();
			ps.close();
		}	
		map.put("toList", sToadds);	
	    map.put("Subject", sSubject);//邮件主题
	    map.put("Description", sInfo);//邮件内容
	    MailSend mailsend = new MailSend(map);
	  
	        // An exception from mailSend is not caught here and propagates to the caller.
	        if(mailsend.mailSend().equals("succeed")){
	            return "1";
	            }              
	        return "0";
		
		 		
	}	
}
