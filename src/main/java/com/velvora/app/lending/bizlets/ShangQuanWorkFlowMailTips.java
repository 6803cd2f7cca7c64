/*
 * Sends a task-handling notice mail for a credit-apply project when a workflow task moves on. The
 * TaskNo attribute is used first to read the current handler from flow_task. It is then used to
 * find flow_task rows of object type CBProjectCreditApply whose RELATIVESERIALNO equals it, joined
 * to project_apply for the project details. Subject, body and recipients go into a map that
 * MailSend sends. The method returns the mail call's result, "false" when no row matches or any
 * step throws, and an empty string when the matched row's RELATIVESERIALNO is empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * 
 * 说明：根据任务编号，为商圈项目的流程处理人发送流程处理提示邮件。
 * 
 */
public class ShangQuanWorkFlowMailTips extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 获取当前任务流水号
		String flowserialno = (String) this.getAttribute("TaskNo");
		// A null task number becomes an empty string so the quote replacement below cannot throw.
		if(flowserialno == null){flowserialno = "";}
		System.out.println("================ft==serialno===="+flowserialno);
		// 转义单引号，防止SQL注入
		String sqlSerialNo = flowserialno.replace("'", "''");

		String result = "";// 调用邮件发送接口的返回
		
		try {
			// ① 获取目前环节处理人信息
			String curatorid = DataConvert.toString(Sqlca.getString(" select userid from flow_task where serialno = '" + sqlSerialNo + "' "));
			// The rows selected are tasks whose RELATIVESERIALNO points back to the current task;
			// their handler becomes the mail recipient, while the project's manager and input
			// organisation fill the body.
			String sSql = " SELECT pa.projectno as projectno,pa.projectname as projectname, " +
					//获取客户经理，录入机构名称，流程处理人编号、姓名，合适贷款方案金额；
					" getorgname(pa.input_orgid) AS orgname, " +
					" getusername(pa.manager_userid) AS username, " +
					"  ft.userid AS flowuserid, " +
					"  ft.username AS flowusername, " +
					" pa.businesssum as businesssum, "+
					" ft.RELATIVESERIALNO as RELATIVESERIALNO"+
					" FROM project_apply pa, flow_task ft " +
					" WHERE pa.serialno=ft.objectno "+
					" AND ft.objecttype='CBProjectCreditApply' " +
					" AND ft.RELATIVESERIALNO='"+sqlSerialNo+"' ";
			System.out.println("sSql:" + sSql);
			ASResultSet rs01 = Sqlca.getASResultSet(sSql);
			// Only the first matching row is used; any further handlers get no mail.
			if(rs01.next()){
				// toList		: 收件人【流程处理人】电子邮箱地址
				// ccList		: 抄送人邮箱地址【当前流程人员】
				// Subject	: 邮件标题
				// Description: 邮件正文
				String flowuserid = DataConvert.toString(rs01.getString("flowuserid"));
				String flowusername = DataConvert.toString(rs01.getString("flowusername"));
				String curatorname = DataConvert.toString(rs01.getString("username"));
				String orgname = DataConvert.toString(rs01.getString("orgname"));
				String projectname = DataConvert.toString(rs01.getString("projectname"));
				
				String RELATIVESERIALNO = DataConvert.toString(rs01.getString("RELATIVESERIALNO"));
				// The WHERE clause already requires this column to equal the task number, so this
				// only skips sending when that number is empty, leaving result as an empty string
				// rather than "false".
				if(!RELATIVESERIALNO.equals("")) {
					//说明：拼凑邮件内容信息 
					HashMap<String,String>hMap = new HashMap<String,String>();
					hMap.put("Subject", "贷贷平安项目审批通知");
					hMap.put("Description",flowusername+
							"，   【"+orgname+"】"+"【"+curatorname+"】提交的"+
							"【"+projectname+"】"+"【贷贷平安项目额度】"+
							"业务已到您待办任务列表里，请及时处理任务。"+"<br>"
					);
					hMap.put("toList", flowuserid + "@corp.example");
					// The next handler is the recipient and the current handler from the first
					// query is copied; both addresses are user id plus a fixed domain.
					hMap.put("ccList", curatorid + "@corp.example");
					System.out.println("toList:"+flowuserid + "@corp.example");
					System.out.println("ccList:"+curatorid + "@corp.example");
					//开始发送邮件
					MailSend mailsend = new MailSend(hMap);
					result = mailsend.mailSend();
				}
			}else {
				result = "false";
			}//if(rs01.next())
			rs01.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query or a mail-send exception is reported to the caller only as "false".
			result = "false";
		}//try	
		
		return result;
	}//end run()

}//end class()
