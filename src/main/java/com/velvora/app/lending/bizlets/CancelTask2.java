/*
 * Invalidates a task at the quality-control step. It writes the FLOW_PRE entry through the
 * inherited cFlowPre, stamps flow_task.endtime, commits, and then emails the invalidation with the
 * recorded reasons. Unlike CancelTask, the commit happens before the mail, and the current user is
 * also copied. The reasons are read from CHECK_DATA rows of the task, the same rows
 * CancelTask2Check counts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 质控环节失效任务：结束流程任务，并发送含失效原因的通知邮件
 */
public class CancelTask2 extends CancelTask{
	public Object run(Transaction Sqlca) throws Exception
	{
		// result stays empty and is returned unchanged; the mail outcome is not passed back.
		String result = "";
		String  serialNo  = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String  curUser  = DataConvert.toString((String)this.getAttribute("CurUser"));
		cFlowPre(Sqlca, serialNo);
		// The end time is the system business date plus the current clock time, joined by a space.
		String sNowDate1 = SystemConfig.getBusinessDate();
		String sNowTime1 = StringFunction.getNow();
		String sSql = "update flow_task set endtime=? where serialno=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sNowDate1+" "+sNowTime1);
		ps.setString(2, serialNo);
		ps.executeUpdate();
		ps.close();
		// The commit comes before sendMail, so the task stays closed even if mailing fails.
		Sqlca.conn.commit();
		sendMail(Sqlca,serialNo,curUser);
		return result;
	}
	
	/**
	 * Being private with an extra parameter, this method does not override CancelTask.sendMail. It
	 * adds the current user's name and email and the numbered invalidation reasons.
	 */
	private Object sendMail(Transaction Sqlca,String sFlowTaskNo,String cUser)throws Exception {
		String sCUserName = "";//当前用户姓名
		String sEmail = "";//当前用户邮箱
		String barCodeNo="";//条码号
		String customerName="";//客户名称
		String m_PreApprover="";//初审员
		String sPreApproverName="";//初审员姓名
		String sOperateUserId="";//业务员编号
		String sWorkID="";//业务员工号
		String sOperateName="";//业务员
		String sReason="";//序号+、+INVALIDREASON +:+CHECKCONTENT <br>
		String sSeq="";//序号
		Object result ="";
		try{
			
			// The current user's name appears in the mail as the contact person, and their Email
			// is added to Cc.
			sCUserName = DataConvert.toString(queryString(Sqlca, "select username from user_info where userid=?", cUser));
			sEmail = DataConvert.toString(queryString(Sqlca, "select Email from User_info where UserID=?", cUser));
			String sObjectNo = DataConvert.toString(queryString(Sqlca, "select objectno from flow_task where serialno=?", sFlowTaskNo));
			PreparedStatement ps = Sqlca.conn.prepareStatement("SELECT BA.BAR_CODE_NO,CI.CUSTOMERNAME,BA.PREAPPROVERID, "+
							  " GETUSERNAME(BA.PREAPPROVERID) AS PreApproverName,Ba.Operateuserid "+
				              " FROM BUSINESS_APPLY BA, CUSTOMER_INFO CI "+ 
				              " WHERE Ba.Serialno=? AND BA.Customerid=ci.customerid");
			ps.setString(1, sObjectNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				barCodeNo=DataConvert.toString(rs.getString("BAR_CODE_NO"));
				customerName=DataConvert.toString(rs.getString("CUSTOMERNAME"));
				m_PreApprover=DataConvert.toString(rs.getString("PREAPPROVERID"));
				sPreApproverName = DataConvert.toString(rs.getString("PreApproverName"));
				sOperateUserId = DataConvert.toString(rs.getString("Operateuserid"));
			}
			rs.close();	
			ps.close();
			
			PreparedStatement ps1 = Sqlca.conn.prepareStatement("Select WorkID,SalerName from sale_manager where serialno=?");
			ps1.setString(1, sOperateUserId);
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				sWorkID = DataConvert.toString(rs1.getString("WorkID"));
				sOperateName = DataConvert.toString(rs1.getString("SalerName"));
			}
			rs1.close();
			ps1.close();
			
			StringBuffer sSubject = new StringBuffer("");
			HashMap paramMap=new HashMap();  
			
			// INVALIDREASON is passed through the database function getitemname with the code list
			// 'InvalidReason' and returned under the same column name.
			String sSql1 = "Select CHECKCONTENT,getitemname('InvalidReason',INVALIDREASON) as INVALIDREASON From CHECK_DATA Where TaskNo=?";
			int i=1;
			PreparedStatement ps2 = Sqlca.conn.prepareStatement(sSql1);
			ps2.setString(1, sFlowTaskNo);
			ResultSet rs2 = ps2.executeQuery();
			while (rs2.next())
			{
				String cINVALIDREASON = DataConvert.toString(rs2.getString("INVALIDREASON"));
				String cCHECKCONTENT = DataConvert.toString(rs2.getString("CHECKCONTENT"));
				// Each check row becomes one numbered entry; for example, two rows give
				// "1、reasonA:contentA;<br>2、reasonB:contentB;<br>".
				sReason = sReason+ i+"、"+cINVALIDREASON +":"+cCHECKCONTENT + ";<br>";
				i++;
			}
			rs2.close();
			ps2.close();
			
			sSubject.append("尊敬的"+sOperateName+"、"+sPreApproverName+"您好："+"<br>");
			sSubject.append("&nbsp;&nbsp;&nbsp;&nbsp;您上报的贷款业务【"+customerName+"】【条形码："
					+ barCodeNo+"】已在质控环节被失效处理，流程已结终止。<br>");
			sSubject.append("失效原因为 <br>");
			sSubject.append(sReason+"<br>");
			sSubject.append("请根据失效原因修正整理资料重新上报。<br>");				
			sSubject.append("如有疑问请联系质控岗同事："+sCUserName+"<br><br>");
			sSubject.append("集中作业中心零售信贷作业分中心质控组<br>");			
			paramMap.put("Subject", "【"+barCodeNo+"】【"+customerName+"】"+"已被失效"); 
			paramMap.put("Description", sSubject.toString());
			paramMap.put("toList", sWorkID+"@mail.example");//业务员工号
			// Cc holds the pre-approver address and the current user's email separated by a comma;
			// an empty Email leaves a trailing comma.
			paramMap.put("ccList", m_PreApprover+"@mail.example,"+sEmail);//初审员
			
			MailSend ms = new MailSend(paramMap);
			
			result = ms.mailSend();
		}catch(Exception e){
			e.printStackTrace();
			return "false";
		}
		return result;
	}
	
}
