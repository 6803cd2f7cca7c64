/*
 * Mails a notice of a new collateral-lending approval task and returns "1" when MailSend reports
 * "succeed", otherwise "0". Recipients come from PhaseAction when it contains a space, or, when
 * PhaseAction is empty, from each user holding RoleID in an organisation belonging to ManageOrgID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class SendLendApplyMail extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sPhaseAction = DataConvert.toString((String)this.getAttribute("PhaseAction"));
		String sManageOrgID = DataConvert.toString((String)this.getAttribute("ManageOrgID"));
		String sRoleID = DataConvert.toString((String)this.getAttribute("RoleID"));
		String sUserID = "";
		String sToList = "";
		String sSubject = "押品出借审批";
		String sDescription = "零售信贷管理系统中新产生一笔押品出借审批任务，请及时处理";
		
		HashMap<String, String> mailMap = new HashMap<String, String>();
		// The user ID is the text before the first space; for "u01 Name" the only recipient is u01
		// at the mail domain.
		if(sPhaseAction.indexOf(" ")>=0){
			sUserID =  sPhaseAction.substring(0,sPhaseAction.indexOf(" "));
			sToList = sUserID+"@mail.example";
		}
		// A non-empty PhaseAction with no space matches neither branch and leaves the recipient
		// list empty.
		if(sPhaseAction.equals("")){
			String sSql = " select UI.UserID from USER_INFO UI,USER_ROLE UR where UR.UserID = UI.UserID "+
			" and UR.RoleID = '"+sRoleID.replace("'", "''")+"' and UI.Belongorg in ( "+
			" select OrgID from ORG_BELONG where BelongOrgID='"+sManageOrgID.replace("'", "''")+"')";
			
			ASResultSet rs = Sqlca.getASResultSet(sSql);
	        while (rs.next()) 
	        {
	        	sUserID = DataConvert.toString(rs.getString("UserID"));
	        	if(!sUserID.equals("") && sUserID != null){
	        		// Each address is followed by a comma, so the list ends with one.
	        		sToList += sUserID+"@mail.example,";
	        	}
	        }		       
	       rs.close();
		}
		mailMap.put("toList", sToList);
		mailMap.put("Subject", sSubject);
		mailMap.put("Description", sDescription);
		MailSend mailSend = new MailSend(mailMap);
		if(mailSend.mailSend().equals("succeed")){//邮件发送成功 
			return "1";
		}else{//邮件发送失败
			return "0";
		}
	}

}
