/*
 * Invalidates a workflow application. It records a pending FLOW_PRE entry for the task serial
 * number, emails the salesperson and the pre-approver, then commits. cFlowPre updates or inserts
 * depending on isExistInPRE. sendMail follows task to application to salesperson through
 * queryString and two further queries. Any exception inside sendMail is caught there, so mail
 * problems never prevent the commit.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 失效任务：登记流程预处理记录，并发送失效通知邮件
 */
public class CancelTask extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception
	{
		String  serialNo  = DataConvert.toString((String)this.getAttribute("SerialNo"));
		cFlowPre(Sqlca, serialNo);
		// sendMail's return value is ignored, so a failed mail still lets the FLOW_PRE change
		// commit and "S" be returned.
		sendMail(Sqlca,serialNo);
		Sqlca.conn.commit();
		return "S";
	}
	
	/**
	 * Writes a FLOW_PRE row of type 3 and status 0 for ObjectType FlowUseApply. Both SQL forms
	 * take PreTime as the first parameter and ObjectNo as the second, so the same two bindings
	 * serve either branch.
	 */
	protected void cFlowPre(Transaction Sqlca,String  serialNo) throws Exception{
		String objectNo = "";
		boolean isExist = isExistInPRE(serialNo, Sqlca);
		// PreTime uses CurDeductDate from PLOAN_SETUP rather than the machine date, joined with a
		// space to the current time, so it follows the system's deduct date.
		String curDeductDate = Sqlca.getString(DataConvert.toString(" select CurDeductDate from PLOAN_SETUP "));
		String preTime = curDeductDate+ " " +StringFunction.getNow();
		String objectType = "FlowUseApply";
		String preType = "3";
		String status = "0";
		String sql = "";
		if(isExist){
			sql = " update FLOW_PRE set PreTime=?,Status='"+status+"',PreType = '"+preType+"' " +
					" where ObjectNo=? and ObjectType='"+objectType+"'";
		}else{
			sql = " insert into FLOW_PRE (PreTime,ObjectNo,ObjectType,PreType,Status) " +
					" values(?,?,'"+objectType+"','"+preType+"','"+status+"')";
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, preTime);
		ps.setString(2, serialNo);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * Counts the FLOW_PRE rows for this serial number; any count above zero gives true. If the
	 * query returns no row, the result stays false.
	 */
	private boolean isExistInPRE(String  serialNo,Transaction Sqlca )throws NumberFormatException, Exception {
		boolean isExistBCOAPAccept = false;
		String sql = " select Count(*) from FLOW_PRE where ObjectType='FlowUseApply' and ObjectNo=? ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		if(rs.getInt(1)==0)
			isExistBCOAPAccept = false;
		else
			isExistBCOAPAccept = true;
		rs.close();
		ps.close();
		return isExistBCOAPAccept;
	}
	
	//以参数方式执行查询，返回首行首列的值，无记录时返回null
	protected String queryString(Transaction Sqlca,String sql,String param) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, param);
		ResultSet rs = ps.executeQuery();
		String value = null;
		if (rs.next()) {
			value = rs.getString(1);
		}
		rs.close();
		ps.close();
		return value;
	}
	
	private Object sendMail(Transaction Sqlca,String  serialNo)throws Exception {
		String barCodeNo="";//条码号
		String customerName="";//客户名称
		String m_PreApprover="";//初审员
		String sPreApproverName="";//初审员姓名
		String sOperateUserId="";//业务员编号
		String sWorkID="";//业务员工号
		String sOperateName="";//业务员
		Object result ="";
		try{
			// The task's objectno is used as the BUSINESS_APPLY serial number. If nothing is
			// found, the lookups below match no rows and the mail fields remain empty strings.
			String sObjectNo = DataConvert.toString(queryString(Sqlca, "select objectno from flow_task where serialno=?", serialNo));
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
			
			// The application's Operateuserid keys sale_manager by serialno, which yields the
			// salesperson's work ID and name for the mail.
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
			
			sSubject.append("尊敬的"+sOperateName+"、"+sPreApproverName+"您好："+"<br>");
			sSubject.append("&nbsp;&nbsp;&nbsp;&nbsp;您上报的贷款业务【"+customerName+"】【条形码："
					+ barCodeNo+"】已在被失效处理，流程已结终止。<br>");				
			paramMap.put("Subject", "【"+barCodeNo+"】【"+customerName+"】"+"已被失效"); 
			paramMap.put("Description", sSubject.toString());
			// Addresses are the ID followed by "@mail.example": the salesperson's work ID goes in
			// To and the pre-approver's ID in Cc.
			paramMap.put("toList", sWorkID+"@mail.example");//业务员工号
			paramMap.put("ccList", m_PreApprover+"@mail.example");//初审员
			
			MailSend ms = new MailSend(paramMap);
			
			result = ms.mailSend();
		}catch(Exception e){
			e.printStackTrace();
			return "false";
		}
		return result;
	}
	
}
