/*
 * Voids or rejects loan applications that have passed their time limits, all in one database
 * transaction. runOP stamps the current time, loads the mail sender account from mail_config and
 * then calls ApplyPhaseNoFailure. That method runs its stages in a fixed order and commits once at
 * the end. Every stage except the appointment bulk update calls insertRuleDecision for each row.
 * insertRuleDecision marks the latest decision response as a system veto, writes a RuleDecision
 * row and calls sendMail. The fields sender, pass and sCurrentDate are shared by these methods, so
 * runOP must set them before the stages run.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

/**
 * Timer task that, in one pass, voids applications whose credit report, filing, face-sign,
 * supplement or face-sign return has passed its limit. Each case records a reason and a rule
 * decision and mails the operator.
 */
public class CycleFaceFailureTask extends TimeO {
	/**
	 * Mail account filled by runOP from mail_config and read by sendMail for each notice. Because
	 * these are instance fields, values loaded on an earlier run are kept if a later run finds no
	 * config row.
	 */
	String sender = "";
	String pass = "";
	String copier = "";//copy人邮箱

	
	//当前时间
	private String sCurrentDate = AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
	
	/**
	 * Entry point given an open connection. It always returns an empty string, even when a stage
	 * fails, because ApplyPhaseNoFailure catches its own exceptions.
	 */
	@Override
	public String runOP(Connection conn) throws Exception{
		Transaction transaction = new Transaction(conn);
		// The field initializer only holds the time the instance was created. Resetting it here
		// makes every update, CancelTime and RuleDecision InputTime of this pass carry the same
		// current timestamp.
		sCurrentDate = AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
		// If no config row is found, sender and pass keep their earlier values. On the first run
		// those are empty strings.
		ASResultSet dataSet = transaction.getASResultSet("select sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
		if(dataSet.next()){
			sender =DataConvert.toString(dataSet.getString("sender"));
			pass = DataConvert.toString(dataSet.getString("senderpassword"));
		}
		dataSet.close();
		// The mail account must be loaded before this call, since sendMail reads sender and pass
		// while the stages run.
		ApplyPhaseNoFailure(transaction);
		return "";
	}
	
	/*
	 * 各阶段超过有效期的业务自动失效处理
	 */
	public void ApplyPhaseNoFailure(Transaction transaction){
		// All stages share this one try, so an exception in any query or update also stops every
		// later stage of the pass.
		try {
			System.out.println("-------------开始执行面签失效任务-------------");
			// These holders are reused by several stages; each loop overwrites them for every row
			// it reads.
			String applyNo = ""; //申请编号
			String customerName = ""; //借款人名称
			String certId = ""; //借款人身份证号
			String flag	 = "";  //飞单申请表识别码
			ASResultSet dsWill = null;
			//征信报告超过30天的业务置为失效，原因码@2220@
			dsWill = transaction.getASResultSet("select SerialNo,CustomerName,CertID,Flag from AheadWill_Info where flag  in ('00','01','02','03','04','08') and AuthorReason in ('010','040','060') and  sysdate -30 >to_date(substr(reportcreatetime, 0, 11), 'yyyy/MM/dd') ");
			// Rows are in flags 00 to 04 or 08 with AuthorReason 010, 040 or 060, and the date in
			// the first 11 characters of reportcreatetime is more than 30 days before sysdate.
			// Because sysdate keeps its time of day and to_date gives midnight, a report dated
			// exactly 30 calendar days back already qualifies once that day has begun.
			while (dsWill.next()) {
			    applyNo = DataConvert.toString(dsWill.getString("SerialNo"));
			    customerName = DataConvert.toString(dsWill.getString("CustomerName"));
			    certId = DataConvert.toString(dsWill.getString("CertID"));
			    flag = DataConvert.toString(dsWill.getString("Flag"));
			    // Flag '00' (filing) is voided as '01' is, so no record is picked up again.
			    if("00".equals(flag) || "01".equals(flag)){
			        //更新表状态
			        transaction.executeSQL(" update AheadWill_Info set Flag = '07',Attribute0='02',LoseType='01',QueryFlag='02',QueryDate ='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信报告已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("02".equals(flag)){
			        //更新表状态
			        transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='01',QueryFlag='02',QueryDate ='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信报告已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("03".equals(flag)){
			        //更新表状态
			        transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='01',SaleReachFlag='02',SaleReachDate ='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信报告已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("04".equals(flag)){
			      //更新表状态
			      transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='01',ChargeLotFlag='02',ChargeLotDate='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信报告已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("08".equals(flag)){
			      //更新表状态
			      transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='01',Attribute1='02',CancelReson='@2220@',PhaseOpinion='征信报告已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }
			    // One AheadWill_Reason row is written per selected record, whatever its flag.
			    String opinionSerialNo = DBFunction.getSerialNo("AheadWill_Reason","SerialNo",transaction);
			    // The reason row uses the application number as both SerialNo and ObjectNo and
			    // takes the newly drawn AheadWill_Reason serial as OpinionNo, with SaveFlag 0 and
			    // InputUser System.
			    String reason = " insert into AheadWill_Reason (PhaseOpinion,ReasonCode,OpinionNo,SaveFlag,SerialNo,ObjectNo,InputTime,InputUser) values ('征信报告已过有效期系统自动失效','@2220@','"+opinionSerialNo+"','0','"+applyNo+"','"+applyNo+"','"+applyNo+"','System')";
			    transaction.executeSQL(reason);
			    // Runs after the status update and reason insert for the same row. SX01 marks this
			    // stage in RuleDecision, and the call also sends the notice mail.
			    insertRuleDecision(applyNo, "SX01", "征信报告已过有效期系统自动失效", transaction);
			  	System.out.println("当前征信报告过期失效业务：申请编号：'"+applyNo+"', 客户名称：'"+customerName+"',身份证号：'"+certId+"'");
			}
			if(dsWill != null){
				dsWill.close();
			}
			
			//征信建档超过10天的业务置为失效，原因码@2220@
			dsWill = transaction.getASResultSet("select SerialNo,CustomerName,CertID,Flag from AheadWill_Info where flag in ('00','01','02','03','04','08') and AuthorReason in ('020','030','050')" +
					  			   " and  (sysdate -10 >to_date(substr(inputdate, 0, 11), 'yyyy/MM/dd') )  ");
			// Same flag set as the first stage, but for AuthorReason 020, 030 or 050, aged from
			// inputdate with a 10-day limit. A row whose AuthorReason is in neither list is never
			// voided by these two stages.
			while (dsWill.next()) {
			    applyNo = DataConvert.toString(dsWill.getString("SerialNo"));
			    customerName = DataConvert.toString(dsWill.getString("CustomerName"));
			    certId = DataConvert.toString(dsWill.getString("CertID"));
			    flag = DataConvert.toString(dsWill.getString("Flag"));
			    // Unlike the first stage, flags 00 and 01 here set Attribute1 instead of
			    // Attribute0 and leave the query fields alone. LoseType is 02 for every branch of
			    // this stage.
			    if("00".equals(flag) || "01".equals(flag)){
			        //更新表状态
			        transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='02',Attribute1='02',CancelReson='@2220@',PhaseOpinion='征信建档已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");	                                                      
			    }else if("02".equals(flag)){
			        //更新表状态
			    	transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='02',QueryFlag='02',QueryDate ='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信建档已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");  
			    }else if("03".equals(flag)){
			      //更新表状态
			      transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='02',SaleReachFlag='02',SaleReachDate ='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信建档已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("04".equals(flag)){
			      //更新表状态
			      transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='02',ChargeLotFlag='02',ChargeLotDate='"+sCurrentDate+"',CancelReson='@2220@',PhaseOpinion='征信建档已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }else if("08".equals(flag)){
			      //更新表状态
			      transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='02',Attribute1='02',CancelReson='@2220@',PhaseOpinion='征信建档已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    }
			    String opinionSerialNo = DBFunction.getSerialNo("AheadWill_Reason","SerialNo",transaction);
			    String reason = " insert into AheadWill_Reason (PhaseOpinion,ReasonCode,OpinionNo,SaveFlag,SerialNo,ObjectNo,InputTime,InputUser) values ('征信建档已过有效期系统自动失效','@2220@','"+opinionSerialNo+"','0','"+applyNo+"','"+applyNo+"','"+applyNo+"','System')";
			    transaction.executeSQL(reason);
			    insertRuleDecision(applyNo, "SX02", "征信建档已过有效期系统自动失效", transaction);	
			  	System.out.println("当前征信建档已过有效期失效业务：申请编号：'"+applyNo+"', 客户名称：'"+customerName+"',身份证号：'"+certId+"'");
			}
			if(dsWill != null){
				dsWill.close();
			}
			
			//面签超过10天的业务置为失效
			dsWill = transaction.getASResultSet("select SerialNo,CustomerName,CertID from AheadWill_Info where flag ='05' and (sysdate -10 >to_date(substr(ChargelotDate, 0, 11), 'yyyy/MM/dd') )   ");
		    while (dsWill.next()) {
		       applyNo = DataConvert.toString(dsWill.getString("SerialNo"));
		       customerName = DataConvert.toString(dsWill.getString("CustomerName"));
			   certId = DataConvert.toString(dsWill.getString("CertID"));
		       //更新表状态
			   transaction.executeSQL(" update AheadWill_Info set Flag = '07',LoseType='03',FaceToSignFlag='02',CancelReson='@2220@',PhaseOpinion='面签已过有效期系统自动失效',CancelTime = '"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			   String opinionSerialNo = DBFunction.getSerialNo("AheadWill_Reason","SerialNo",transaction);
			   String reason = " insert into AheadWill_Reason (PhaseOpinion,ReasonCode,OpinionNo,SaveFlag,SerialNo,ObjectNo,InputTime,InputUser) values ('面签已过有效期系统自动失效','@2220@','"+opinionSerialNo+"','0','"+applyNo+"','"+applyNo+"','"+applyNo+"','System')";
			   transaction.executeSQL(reason);
			    insertRuleDecision(applyNo, "SX03", "面签已过有效期系统自动失效", transaction); 
			    System.out.println("当前面签已过有效期失效业务：申请编号：'"+applyNo+"', 客户名称：'"+customerName+"',身份证号：'"+certId+"'");
		     }
		     if(dsWill != null){
		     	dsWill.close();
		     }
		     
		    // 查询信贷审核流程状态
		    dsWill = transaction.getASResultSet("select FT.ObjectNo,FT.SerialNo,FT.RelativeSerialNo from Flow_Task FT where FT.flowno='CB0050' and FT.PhaseNo in('0020','0023') and FT.endtime is null and (sysdate -10 >to_date(substr(FT.begintime, 0, 11), 'yyyy/MM/dd') ) ");
		    while (dsWill.next()) {
		       String objectNo = DataConvert.toString(dsWill.getString("ObjectNo"));
		       // objectNo is passed to insertRuleDecision as the application serial. sendMail
		       // therefore finds a recipient only if an aheadwill_info row has that same serial;
		       // otherwise no mail is sent.
		       String flowSerialNo = DataConvert.toString(dsWill.getString("SerialNo"));
		       DataConvert.toString(dsWill.getString("RelativeSerialNo"));
		       // The new serial is taken before the current task is ended. The inserted rejection
		       // task keeps the ended task's serial as RelativeSerialNo.
		       String newSerialNo = DBFunction.getSerialNo("flow_task","SerialNo",transaction);
				//更新审批状态
			   transaction.executeSQL("update  business_apply  set approveresult='R'  WHERE   SerialNo='"+objectNo+"'");
			   //结束当前流程任务
			   transaction.executeSQL(" update flow_task set endtime = '"+StringFunction.getToday()+" "+StringFunction.getNow()+"' where  SerialNo = '"+flowSerialNo+"' ");
			   //更新flow_object阶段状态为审批否决
			   transaction.executeSQL(" update flow_object set phasetype = '1200',phaseno='2000',phasename='审批否决' where  ObjectNo = '"+objectNo+"' and  objectType = 'CBCreditApply'  ");
			   //插入flow_task，建立流程中否决阶段
			   transaction.executeSQL(" insert into flow_task (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, PHASETYPE, APPLYTYPE, USERID, USERNAME, ORGID, ORGNAME, BEGINTIME, ENDTIME, PHASECHOICE, PHASEACTION, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, PHASEOPINION4, CHECKLISTRESULT, AUTODECISION, RISKSCANRESULT, STANDARDTIME1, STANDARDTIME2, COSTLOB, ACTUALBEGINTIME, UNTREADFLAG, PUTOUTTOTALTIME)  values ('"+newSerialNo+"', '"+objectNo+"', 'CBCreditApply', '"+flowSerialNo+"', 'CB0050', '授信审批流程', '2000', '审批否决', '1200', 'DESApply', 'system', 'null', 'null', 'null', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '', '', '', '', '', '', '', '', '', '', '', '7200', '7200', '0', '', '', '')");
		       //补件流程自动否决
			    insertRuleDecision(objectNo, "SX04", "补件已过有效期系统自动失效", transaction); 
			    // No AheadWill_Reason row is written for flow rejections; the RuleDecision row
			    // with code SX04 is the only reason record.
			    System.out.println("补件失效业务：申请编号：'"+objectNo+"'");
		    }
		     
		    //查询签署补件流程状态
		    dsWill = transaction.getASResultSet("select FT1.ObjectNo, FT1.SerialNo, FT1.RelativeSerialNo from Flow_Task ft1, Flow_Task ft2 where ft1.ObjectNo = ft2.ObjectNo and ft2.serialno = (select max(serialno) from flow_task ft where ft.objectno = ft1.objectno and ft.flowno='CB0050' and  ft.phaseno = '0023') and ft1.flowno='CB0050' and ft2.flowno='CB0050' and ft1.phaseno = '0028'  and ft1.endtime is null and (sysdate -10 >to_date(substr(ft2.begintime, 0, 11), 'yyyy/MM/dd') )");
		    // Picks open phase 0028 tasks whose object's latest phase 0023 task, the one with the
		    // highest serialno, began more than 10 days ago. The age is measured from that 0023
		    // task, not from the 0028 task. The rejection steps then repeat those of the previous
		    // loop.
		    while (dsWill.next()) {
		       String objectNo = DataConvert.toString(dsWill.getString("ObjectNo"));
		       String flowSerialNo = DataConvert.toString(dsWill.getString("SerialNo"));
		       DataConvert.toString(dsWill.getString("RelativeSerialNo"));
		       String newSerialNo = DBFunction.getSerialNo("flow_task","SerialNo",transaction);
				//更新审批状态
		       transaction.executeSQL("update  business_apply  set approveresult='R'  WHERE   SerialNo='"+objectNo+"'");
			   //结束当前流程任务
			   transaction.executeSQL(" update flow_task set endtime = '"+StringFunction.getToday()+" "+StringFunction.getNow()+"' where  SerialNo = '"+flowSerialNo+"' ");
			   //更新flow_object阶段状态为审批否决
			   transaction.executeSQL(" update flow_object set phasetype = '1200',phaseno='2000',phasename='审批否决' where  ObjectNo = '"+objectNo+"' and  objectType = 'CBCreditApply'  ");
			   //插入flow_task，建立流程中否决阶段
			   transaction.executeSQL(" insert into flow_task (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, PHASETYPE, APPLYTYPE, USERID, USERNAME, ORGID, ORGNAME, BEGINTIME, ENDTIME, PHASECHOICE, PHASEACTION, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, PHASEOPINION4, CHECKLISTRESULT, AUTODECISION, RISKSCANRESULT, STANDARDTIME1, STANDARDTIME2, COSTLOB, ACTUALBEGINTIME, UNTREADFLAG, PUTOUTTOTALTIME)  values ('"+newSerialNo+"', '"+objectNo+"', 'CBCreditApply', '"+flowSerialNo+"', 'CB0050', '授信审批流程', '2000', '审批否决', '1200', 'DESApply', 'system', 'null', 'null', 'null', '"+StringFunction.getToday()+" "+StringFunction.getNow()+"', '', '', '', '', '', '', '', '', '', '', '', '7200', '7200', '0', '', '', '')");
		       //补件流程自动否决
			    insertRuleDecision(objectNo, "SX04", "补件已过有效期系统自动失效", transaction); 
			    System.out.println("补件失效业务：申请编号：'"+objectNo+"'");
			    
		    } 
		    if(dsWill != null){
		     	dsWill.close();
		    }
		    //预约超过25天置为过期失效
		    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>半刻预约过期失效轮询update BANKE_APPOINTMENT_INFO bai set bai.STATUS = '0' where  (sysdate -25 >to_date(substr(bai.INPUTDATE, 0, 11), 'yyyy/MM/dd') )  and bai.status = '1' ");
		    // Bulk update with no per-row reason, rule decision or mail. Only rows with status '1'
		    // whose input date is more than 25 days back change to '0'.
		    transaction.executeSQL(" update BANKE_APPOINTMENT_INFO bai set bai.STATUS = '0' where  (sysdate -25 >to_date(substr(bai.INPUTDATE, 0, 11), 'yyyy/MM/dd') ) and bai.status = '1' ");
			
		    
		    //面签退回已过有效期
		    dsWill = transaction.getASResultSet("select SerialNo,CustomerName,CertID,Flag from AheadWill_Info where facetoreturnflag = '01' ");
		    // Every row with facetoreturnflag 01 is selected, with no age test in the query. The
		    // update sets that flag to 02, so a row is handled only once. This stage moves Flag to
		    // 06 instead of 07 and writes no AheadWill_Reason row.
		    while (dsWill.next()) {
			    applyNo = DataConvert.toString(dsWill.getString("SerialNo"));
			    customerName = DataConvert.toString(dsWill.getString("CustomerName"));
			    certId = DataConvert.toString(dsWill.getString("CertID"));
			    //更新表状态
			    transaction.executeSQL(" update AheadWill_Info set Flag = '06',PhaseOpinion='面签退回已过有效期',CHARGELOTSTATE = '02',FACETORETURNFLAG = '02',CHARGELOTDATE='"+sCurrentDate+"'  where  SerialNo = '"+applyNo+"' ");
			    insertRuleDecision(applyNo, "SX05", "面签退回已过有效期", transaction); 
			    System.out.println("当前征信报告过期失效业务：申请编号：'"+applyNo+"', 客户名称：'"+customerName+"',身份证号：'"+certId+"'");
		    }
			if(dsWill != null){
			    dsWill.close();
			}
			// This is the only commit. Every stage above runs in the same transaction, so an
			// exception in any stage skips the commit and is swallowed by the catch below.
			transaction.conn.commit();
			// Printed only after the commit succeeds, so its absence in the log means the pass was
			// not committed.
			System.out.println("-------------执行面签失效任务结束-------------");
		} catch (Exception e) {
			// The exception is printed and not rethrown, so the timer sees a normal return.
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录系统自动否决并发送邮件通知
	 * @param applySerialNo
	 * @param reasonCode
	 * @param triggerReason
	 * @param transaction
	 */
	public void insertRuleDecision(String applySerialNo, String reasonCode, String triggerReason, Transaction transaction){
		// Any failure here is printed and swallowed, so the caller's loop continues with the next
		// record.
		try {
			//将最新的规则回复记录标记为系统否决
			transaction.executeSQL(" update decisionresponse d set d.issysveto = '1' where serialno = (select max(serialno) from decisionresponse a where a.applyserialno = '"+applySerialNo+"'  and a.isrecent='1')");
			// The RuleDecision serial is drawn after the veto update, inside the same transaction
			// as the caller's status changes.
			String serialNo = DBFunction.getSerialNo("RuleDecision", "SerialNo", transaction);
			// Repeats the max-serial lookup from the veto update, so the new RuleDecision row
			// points at the response just flagged. If the application has no recent response, no
			// row is flagged and the stored serial is whatever DataConvert.toString returns for
			// the null max.
			String decisionResponseSerialNo = DataConvert.toString(transaction.getString("select max(serialno) from decisionresponse d where d.applyserialno = '"+applySerialNo+"' and d.isrecent='1'"));
			//写入规则否决记录
			transaction.executeSQL(" insert into RULEDECISION (SERIALNO, APPLYSERIALNO, RULEDECISIONRESULT, REASONCODE, RULETRIGGERREASON, DECISIONRESPONSESERIALNO, INPUTTIME) values ('"+serialNo+"', '"+applySerialNo+"', 'D', '"+reasonCode+"', '"+triggerReason+"', '"+decisionResponseSerialNo+"', '"+sCurrentDate+"')");
			//发送邮件
			sendMail(applySerialNo,transaction);
		} catch (Exception e) {
			// Swallowed here, so a failure in the veto, the insert or the mail does not reach
			// ApplyPhaseNoFailure's catch, and the caller's loop goes on to the next record.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a notice for one application and hands it to MailSender using the sender and pass
	 * loaded by runOP. The recipient is the company email of the sale manager whose serialNo
	 * equals the application's operateuserid.
	 */
	public void sendMail(String applySerialNo, Transaction transaction){
		try {
			// Recipient is the company email of the sale manager whose serialNo equals the
			// application's operateuserid.
			ASResultSet dataset = transaction.getASResultSet("select (select companyemil from SALE_MANAGER where serialNo=ai.operateuserid ) SaleEmall,ai.customername,ai.certid from aheadwill_info ai where ai.serialno = '"+applySerialNo+"' ");
			String toAddress = ""; //收件人邮箱
			String customerName = ""; //客户姓名
			String certId = ""; //客户身份证号
			// If no aheadwill_info row matches, all three values stay empty, and the empty address
			// later stops the send.
			if(dataset.next()){
				toAddress = DataConvert.toString(dataset.getString("SaleEmall"));
				customerName = DataConvert.toString(dataset.getString("customername"));
				certId = DataConvert.toString(dataset.getString("certid"));
			}
			dataset.close();
			HashMap<String, String> messageMap = new HashMap<String, String>();  //邮件传输参数
			// The subject and description carry the customer name and ID number; the description
			// ends with an HTML line break.
			messageMap.put("Subject", "客户："+customerName+"结果通知");
			messageMap.put("Description", "客户："+customerName+","+"证件号码："+certId+", 申请未通过，详情请前往系统查看。<br>");
			messageMap.put("ToAddress", toAddress);
			messageMap.put("FromAddress", sender);
			messageMap.put("PassWord", pass);
			// Mail is sent only when a recipient address was found. An application with no
			// matching sale manager email gets no notice.
			if(!"".equals(DataConvert.toString(messageMap.get("ToAddress")))){
				new MailSender(messageMap).mailSend();
			}
		} catch (Exception e) {
			// Mail errors are printed and swallowed here, so a failed send leaves the database
			// changes of the pass unaffected.
			e.printStackTrace();
		}
	}
	
}
