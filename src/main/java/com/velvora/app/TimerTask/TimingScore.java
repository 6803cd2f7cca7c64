/*
 * Polls applications waiting for pre-credit scoring, runs PreCreditTaskScoreInfo for each one that
 * has a credit upload, records the result and mails the sales contact. runOP selects
 * aheadwill_info rows with no PreScoreIsOK, SaleReachFlag 02, Flag 04 and reportstatus 1, then
 * counts credit_upload_info rows matching the customer name and certificate id. For a row with
 * uploads, the scorer's "mark@message" string goes to InsertDB, which normalises it and passes it
 * to InsertMesssage. InsertMesssage sets ScoreStatus, appends a Score_Timing_Record row and
 * commits. Whether scoring returned or threw, the finally block mails the result and sets
 * ScoreEmailStatus to 1 when that status is still empty, so later runs skip the mail for that
 * application.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.Score.PreCreditTaskScoreInfo;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.SendMessageByDM;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TimingScore{
	 @SuppressWarnings({ "static-access"})
	public String  runOP(Connection conn) throws Exception {
		Transaction tranSaction = new Transaction(conn);
		 try{
			 String UserID="";
			 String CustomerName="";
			 String serialno="";
			 String OPERATEORGID="";
			 String CertID="";
			 String ScoreEmailStatus="";
			 String SaleEmall="";
			 String MobileTelephone="";
			 String sql="Select serialno,CustomerName,CertID,(select companyemil from SALE_MANAGER where serialNo=aheadwill_info.operateuserid ) as SaleEmall,getsellerphone(aheadwill_info.operateuserid) as MobileTelephone," +
			 		"(select uuid from SALE_MANAGER where serialno=aheadwill_info.operateuserid) as UserID," +
			 		"OPERATEORGID,ScoreEmailStatus from aheadwill_info where PreScoreIsOK is null and SaleReachFlag='02' and Flag='04'  and reportstatus='1'" ;
			 String Xreturn="";
			 // One scorer instance serves every row; its three attributes are overwritten before
			 // each run.
			 PreCreditTaskScoreInfo preCreditTaskScoreInfo=new PreCreditTaskScoreInfo();
			
			 ASResultSet rs=tranSaction.getASResultSet(sql);
			 int num=0;
			 while(rs.next()){
				 serialno=DataConvert.toString(rs.getString("serialno"));
				 SaleEmall=DataConvert.toString(rs.getString("SaleEmall"));
				 CustomerName=DataConvert.toString(rs.getString("CustomerName"));
				 CertID=DataConvert.toString(rs.getString("CertID"));
				 UserID=DataConvert.toString(rs.getString("UserID"));
				 OPERATEORGID=DataConvert.toString(rs.getString("OPERATEORGID"));
				 ScoreEmailStatus=DataConvert.toString(rs.getString("ScoreEmailStatus"));
				 PreparedStatement cps=tranSaction.conn.prepareStatement("select count(1) from credit_upload_info where cusname=? and certid=? ");
				 cps.setString(1, CustomerName);
				 cps.setString(2, CertID);
				 ResultSet crs=cps.executeQuery();
				 // An empty count result is treated as zero uploads.
				 num=crs.next() ? DataConvert.toInt(crs.getString(1)) : 0;
				 crs.close();
				 cps.close();
				 // Applications without an upload are left untouched and are selected again on the
				 // next run.
				 if(num>0){
					 preCreditTaskScoreInfo.setAttribute("ObjectNo", serialno);
					 preCreditTaskScoreInfo.setAttribute("UserID", UserID);
					 preCreditTaskScoreInfo.setAttribute("OrgID", OPERATEORGID);
					try{
						 Xreturn=(String) preCreditTaskScoreInfo.run(tranSaction);
						 Xreturn=DataConvert.toString(Xreturn);
					  	 InsertDB(Xreturn,serialno,CustomerName,CertID,tranSaction);
   					}catch(Exception e){
					    // Replacing the result makes the mail report a failure. If the scorer
					    // itself threw, InsertDB was never reached, so no ScoreStatus or record
					    // row is written.
					    Xreturn="F@轮询评分过程中发生错误，请联系系统管理员！";
						e.printStackTrace();
					}finally{
						// Runs whatever happened above, so a scoring error still produces one
						// notification while ScoreEmailStatus is empty.
						if("".equals(ScoreEmailStatus)){
							SendMail(Xreturn,SaleEmall,CustomerName,CertID,tranSaction);
							PreparedStatement ups=tranSaction.conn.prepareStatement("update aheadwill_info set ScoreEmailStatus='1' where serialno=? ");
							ups.setString(1, serialno);
							ups.executeUpdate();
							ups.close();
							tranSaction.conn.commit();
						}
					}
				 }
			 }
			 rs.close();
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
		 return null;
		 
	 }
	    
	    /**
		 * 说明:处理调用评分之后的返回数据
		 */
		private void InsertDB(String Xreturn,String serialno,String CustomerName,String CertID,Transaction tranSaction)throws Exception{
			// An empty result, or one with no '@', becomes a failure mark. For example, "OK" is
			// stored as mark "F" with the fixed empty-response message.
			if("".equals(Xreturn) || !Xreturn.contains("@") ){
				Xreturn = "F@接口返回信息为空";
			}
			InsertMesssage(serialno,Xreturn,CustomerName,CertID,tranSaction);
		}


		/**
		 * 说明:评分后-整理信息
		 */
		private void InsertMesssage(String serialno,String RecString,String CustomerName,String CertID,Transaction tranSaction) throws Exception
		{		
			// The status update and the record insert share the single commit that follows them.
			UpdateAWI(serialno,tranSaction,RecString);
			InsertRecord(serialno,RecString,CustomerName,CertID,tranSaction);
			tranSaction.conn.commit();
		}
		
		private void UpdateAWI(String PRIMARYKEYTASKID,Transaction tranSaction, String RetString) throws Exception {			
			PreparedStatement ps = tranSaction.conn.prepareStatement("update aheadwill_info set ScoreStatus=? where serialno=? ");
        	// The text before the first '@' becomes ScoreStatus, so "S@done" stores "S".
        	ps.setString(1, String.valueOf(RetString.split("@")[0]));
        	ps.setString(2,DataConvert.toString(PRIMARYKEYTASKID));
        	ps.execute();
        	ps.close();
        }
		
		private void InsertRecord(String PRIMARYKEYTASKID,String RecString,String CustomerName,String CertID,Transaction tranSaction) throws Exception
		{				
			PreparedStatement pss=tranSaction.conn.prepareStatement("insert into Score_Timing_Record(SerialNo,ObjectNo,Scoreresult,Scoremessage,Inputdate,Inputtime,CustomerName,CertID)" +
					"values(?,?,?,?,?,?,?,?)");
	        	// The key comes from DBFunction.getSerialNo for the SerialNo column of
	        	// Score_Timing_Record.
	        	pss.setString(1,DBFunction.getSerialNo("Score_Timing_Record","SerialNo",tranSaction));
	        	pss.setString(2,PRIMARYKEYTASKID);
	        	// Text after the first '@' is the message. "F@a@b" stores "F" and "a", while "S@"
	        	// stores an empty message.
	        	pss.setString(3,RecString.split("@", -1)[0]);
	        	pss.setString(4,RecString.split("@", -1)[1]);
	        	pss.setString(5,StringFunction.getToday());
	        	pss.setString(6,StringFunction.getNow());
	        	pss.setString(7,CustomerName);
	        	pss.setString(8,CertID);
	        	pss.execute();		
	        	pss.close();
		}
		
		//评分信息已经提交，发邮件给加信的DM
		private void SendMail(String Xreturn,String SaleEmall,String CustomerName,String CertID,Transaction tranSaction) throws Exception{
			HashMap objecMap = new HashMap();
			// Applies the same normalisation as InsertDB, because this method also receives the
			// catch-block string or a raw scorer result.
			if("".equals(Xreturn) || !Xreturn.contains("@") ){
				Xreturn = "F@接口返回信息为空";
			}
			String resultMark = DataConvert.toString(Xreturn.split("@", -1)[0]);		
			String ScoreMessage= DataConvert.toString(Xreturn.split("@", -1)[1]);	
			String SendToDMMailAddress="";
			String MailSender="";
			String CopyToDMMailAddress="";
			String MailSenderPassWord="";
			
			// Mail settings come from one fixed mail_config row. If that row is missing, the
			// sender, password and copy address stay empty.
			ASResultSet mailRs = tranSaction.getASResultSet("select recipient,sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
			if(mailRs.next()){
				MailSender=DataConvert.toString(mailRs.getString("sender"));
				MailSenderPassWord=DataConvert.toString(mailRs.getString("senderpassword"));
				SendToDMMailAddress = DataConvert.toString(mailRs.getString("recipient"));
				CopyToDMMailAddress=DataConvert.toString(mailRs.getString("copied"));
			}
			mailRs.close();
			// Only the exact mark "S" counts as success. Any other mark sends the failure text
			// with its reason and adds the configured copy address.
			if("S".equals(resultMark)){
				objecMap.put("Subject", "客户："+CustomerName+"评分成功通知");
				objecMap.put("Description","客户："+CustomerName+",证件号码："+CertID+", 评分成功。<br>");
				objecMap.put("ToAddress", SaleEmall);
				objecMap.put("FromAddress",MailSender);
				objecMap.put("PassWord", MailSenderPassWord);
			}else{
				objecMap.put("Subject", "客户："+CustomerName+"评分失败通知");
				objecMap.put("Description","客户："+CustomerName+",证件号码："+CertID+", 评分失败,失败原因："+ScoreMessage+"<br>");
				objecMap.put("ToAddress", SaleEmall);//评分失败发给加信的DM
				objecMap.put("ToCarbonCopyAddress", CopyToDMMailAddress );
				objecMap.put("FromAddress",MailSender);
				objecMap.put("PassWord", MailSenderPassWord);
			}
			// ToAddress is always the sales email, so an application whose sales manager has no
			// email gets no mail.
			if(!"".equals(DataConvert.toString((String)objecMap.get("ToAddress")))){
				MailSender mailsender= new MailSender(objecMap);
				mailsender.mailSend();
			}			
		}
		
		/**
		 * 信贷助手
		 * @throws Exception 
		 * 
		 */
		private void sendMessage(Transaction tranSaction,String Xreturn,String MobileTelephone,String CustomerName,String UserID) throws Exception{
			String MessageContext ="";
			 if("".equals(Xreturn) || !Xreturn.contains("@")){
				 Xreturn = "F@接口返回信息为空";
			 }
			 // A result such as "S@passed" yields mark "S" and message "passed".
			 String resultMark = DataConvert.toString(Xreturn.split("@")[0]);		
			 String ScoreMessage= DataConvert.toString(Xreturn.split("@")[1]);	
			 // A success mark yields a plain "passed" text; any other mark includes the failure
			 // reason in the message.
			 if("S".equals(resultMark))
			 {
				MessageContext = "您的客户："+CustomerName+"已经评分通过。";
			 }
			 else
			 {
				MessageContext = "您的客户:"+CustomerName+"评分失败，失败原因："+ScoreMessage;
			 }
			 // The customer name, phone, message text and user id are handed to SendMessageByDM,
			 // which delivers the message within the same transaction.
			 SendMessageByDM sendMessageByDM = new SendMessageByDM();
			 sendMessageByDM.setAttribute("CustomerName", CustomerName);
			 sendMessageByDM.setAttribute("MobileTelephone",MobileTelephone);
			 sendMessageByDM.setAttribute("SendMassases",MessageContext);
			 sendMessageByDM.setAttribute("UserID", UserID);
			 sendMessageByDM.run(tranSaction);
		}
}
