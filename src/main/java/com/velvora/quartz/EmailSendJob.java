/*
 * Quartz job that sends queued mail rows from email_send_info with status '0' and a receiver, at
 * most 10000 per run, through MailSend, and marks each row that reports "succeed" as status '1'
 * with a deal time. Status updates are batched on one prepared statement and flushed and committed
 * after every 2000 rows read, then once more at the end. Errors are rolled back and logged but not
 * rethrown, so the scheduler sees the run as finished.
 */
package com.velvora.quartz;

import com.velvora.app.mail.MailSend;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 发送email处理类
 * **/
public class EmailSendJob extends RuleJob implements Job {

	public EmailSendJob() {
		super();
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("EmailSendJob:execute()=== 自动发送邮件处理单元 START TIME"+StringFunction.getTodayNow());
		Transaction Sqlca = null;
		ASResultSet rs = null;
		String sReturn="";
		PreparedStatement ps=null;
		String sReceiver="";
		String sCC="";
		String sTheme="";
		String sContent="";
		String sSerialNo="";
		try{
			Sqlca = getSqlca();
			//从邮件发送表中查找出未发送的讯息
			String sql = "select * from email_send_info where status='0' and receiver is not null and rownum <= 10000";
			rs = Sqlca.getASResultSet(sql);
			// The statement is prepared once and reused for every row; its parameters are the new
			// status, the deal time and the serial number.
			ps = Sqlca.getConnection().prepareStatement("update email_send_info set status = ?,dealtime=? where serialno=?");
			int i = 0;
			while(rs.next()){
				sReceiver = DataConvert.toString(rs.getString("Receiver"));
				sCC = DataConvert.toString(rs.getString("CC"));
				sTheme = DataConvert.toString(rs.getString("Theme"));
				sContent = DataConvert.toString(rs.getString("Content"));
				sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				HashMap<String,String> hMap = new HashMap<String,String>();
				hMap.put("toList", sReceiver);
				hMap.put("ccList", sCC);
				hMap.put("bccList", null);
				hMap.put("Description", sContent);
				hMap.put("Subject", sTheme);
				hMap.put("LinkURL", "http://portal.example/app");
				MailSend sendMail = new MailSend(hMap);
				sReturn = sendMail.mailSend();
				//判断是否返回成功
				if("succeed".equals(sReturn)){
					ps.setString(1, "1");
					ps.setString(2, StringFunction.getTodayNow());
					ps.setString(3, sSerialNo);	
					ps.addBatch();
				}
				// i counts rows read, not updates queued, so a flush after 2000 rows may carry
				// fewer than 2000 updates.
				i++;
				if(i == 2000){
						ps.executeBatch();
						Sqlca.commit();
						i = 0;
				}
			}
			ps.executeBatch(); 
			ps.close();
			rs.getStatement().close();
			Sqlca.commit();
		}catch(Exception e){
			try{
				if(Sqlca!=null){
					Sqlca.rollback();//回滚
				}
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			logger.error("EmailSendJob:execute()=== 自动发送邮件处理单元 ERROR TIME"+StringFunction.getTodayNow(), e);
		}finally{
			try{
				if(ps!=null){
					ps.close();
				}
				if(Sqlca != null){
					// This commit also runs after the catch block's rollback, so it writes only
					// work done after that rollback.
					Sqlca.commit();
					Sqlca.disConnect();
					Sqlca = null;
				}
			}catch(Exception ex){
				logger.error("EmailSendJob:execute()=== 自动发送邮件处理单元 ERROR TIME"+StringFunction.getTodayNow(), ex);
			}
		}
		return;
	}
	
	}
