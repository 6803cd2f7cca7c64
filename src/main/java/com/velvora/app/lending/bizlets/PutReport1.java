/*
 * Handles a Word credit report the user uploaded: converts it to HTML, copies both files to an
 * SFTP server, and posts to a remote service (DSPS_URL plus DSPS_R_001) that returns the customer
 * name, ID and report number. On a success code it links the report to the customer's latest loan
 * application. When that application has an aheadwill_info record, it replaces the application's
 * credit_upload_info row, flags the application, records the status and builds a mail to the
 * referrer through MailSender. Other outcomes go to CREDIT_UPLOAD_INFO_FAIL, and the service's
 * RETMSG is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.dspc.word.parser.WordTransformToHtml;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PutReport1 extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//上传文件到服务器,调接口返回处理结果
		String dspsUrl = EnvTools.getProperty("DSPS_URL");
		String sCustomerName = "";
		String sCustomerID = "";
		String serialno = "";
		String sReportNo = "";
		String reportCreateTime="";
		PreparedStatement stmt = null;
		ASResultSet rs = null;
		String sFilePath = "";
		SftpUtil sftp = null;
		String sInputUserID = "";
		String sRet;
		try {
			sFilePath = DataConvert.toString((String) this.getAttribute("Path"));
			sInputUserID = DataConvert.toString((String) this.getAttribute("UserID"));
			String sFileName = DataConvert.toString((String) this.getAttribute("FileName"));
			String sRealFileName = DataConvert.toString((String) this.getAttribute("RealFileName"));
			String fileName = sFilePath + File.separator + sFileName;
			// Replaces everything from the first dot in the full path with ".html", e.g. dir/r.doc
			// becomes dir/r.html. htmlFileName gets the same change through a regex, where the dot
			// matches any character.
			String htmlPath = fileName.substring(0, fileName.indexOf("."))+".html";
			String htmlFileName = sFileName.replaceAll(".doc", ".html");
			WordTransformToHtml.wordTransformToHtml(fileName,htmlPath);
			java.util.Date date = new java.util.Date();
			String sInputDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
			String sSerialno = DBFunction.getSerialNo("credit_upload_info","serialno",Sqlca); 
			if(sSerialno == null) sSerialno = "";
			ASUser CurUser = new ASUser(sInputUserID,Sqlca);
			
			//上传文件到交易渠道服务器-->ftp
			sftp = new SftpUtil();
			String ftpip = EnvTools.getProperty("ftp_ip");
			// Parsed outside the upload try below, so a missing or non-numeric ftp_port aborts the
			// whole run.
			int ftpport = new Integer(EnvTools.getProperty("ftp_port"));
			String ftpUsername = EnvTools.getProperty("ftp_username");
			String ftpPassword = EnvTools.getProperty("ftp_password");
			String ftpUrl = EnvTools.getProperty("ftp_path");
			ChannelSftp channelSftp = null;
			ChannelSftp channel = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// The remote directory is disp/ followed by today's yyyy/MM/dd; both files land there,
			// and the same relative path is sent to the service as FILEPATH.
			String path = "disp/" + sdf.format(new Date());
			// Each file gets its own connection; an upload failure is only printed, and processing
			// still goes on to the service call.
			try {
				System.out.println(fileName+"|"+sFileName);
				channelSftp = sftp.connect(ftpip, ftpport, ftpUsername, ftpPassword, ftpUrl);
				sftp.uploadFile("/" + ftpUrl, fileName, sFileName, path, channelSftp);
				
				System.out.println(htmlPath+"|"+htmlFileName);
				SftpUtil sftp1 = new SftpUtil();
				channel = sftp1.connect(ftpip, ftpport, ftpUsername, ftpPassword, ftpUrl);
				sftp1.uploadFile("/" + ftpUrl, htmlPath, htmlFileName, path, channel);
				
				System.out.println("/" + ftpUrl+"|"+htmlFileName+"|"+path);
			}catch (Exception e) {
				e.printStackTrace();
				ARE.getLog("上传征信报告异常。。。");
			}
			
			
			JSONObject params = new JSONObject();
			params.put("CHANNEL", "DISP");
			params.put("INPUTUSERID", CurUser.UserID);
			params.put("FILEPATH", path);
			params.put("FILENAME", sFileName);
			params.put("ORGID", CurUser.OrgID);
			HttpClientUtils client = new HttpClientUtils();
			System.out.println("------"+dspsUrl);
			JSONObject jo = client.doPost(dspsUrl + "DSPS_R_001", params.toString());
			// Only a non-null response with RETCODE SUC000 takes this branch; every other response
			// goes to the failure insert below.
			if(jo != null && jo.getString("RETCODE").equals("SUC000")){
				sRet = jo.getString("RETMSG");
				sRet = DataConvert.toString(sRet);
				sCustomerName = jo.getString("CUSTOMERNAME");
				sCustomerID = jo.getString("CERTID");
				sReportNo = jo.getString("REPORTNO");
				//根据返回的信息信息判断有无对应的申请件，如果有添加到上传征信报告页面
				String serialNo = queryString(Sqlca, "select max(serialno) from apply_loan_info ali,customer_info ci where ci.customerid = ali.customerid and ci.certid = ? and ci.customername = ?", sCustomerID, sCustomerName);
				serialNo =DataConvert.toString(serialNo);
				if("".equals(serialNo)){
					DspcConstants.sendMail(sCustomerName+","+sCustomerID+","+sReportNo, "征信报告对应的客户信息不存在");
				}else{
					String aheadwillInfo =  queryString(Sqlca, "select max(serialno) from aheadwill_info a where a.dspcrelativeserialno = ?", serialNo);
					aheadwillInfo = DataConvert.toString(aheadwillInfo);
					if(!"".equals(aheadwillInfo)){
						// Deleting before the insert leaves exactly one credit_upload_info row for
						// the application after each upload, so a re-upload replaces the earlier
						// report.
						executeUpdate(Sqlca, "delete credit_upload_info c where c.applyserialno = ? ", serialNo);
						String sSql = "insert into credit_upload_info(serialno,filepath,inputorgid,inputuserid,inputdate,CusName,CertID,CertType,ReportNo,ReportCreateTime,WORDFILEPATH,applySerialNo,ftpfilepath)"+
								" values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
						// reportCreateTime is never reassigned, so it is stored empty; filepath
						// holds the HTML path, WORDFILEPATH the Word path, and ftpfilepath the
						// remote HTML path.
						executeUpdate(Sqlca, sSql, sSerialno, htmlPath, CurUser.OrgID, CurUser.UserID, sInputDate, sCustomerName, sCustomerID, "身份证", sReportNo, reportCreateTime, fileName, serialNo, "/"+ftpUrl+"/"+path+"/"+htmlFileName);
						executeUpdate(Sqlca, "update apply_loan_info al set al.productpre = '1' where al.serialno = ?", serialNo);
						// Both status updates use a scalar subquery on dspcrelativeserialno, which
						// must match a single aheadwill_info row; ReportStatus is the code_library
						// item for SUC000.
						executeUpdate(Sqlca, "update aheadwill_info awi set IMPORTREPORTTIME=? ,REPORTNO=?,ReportStatus=?,ReportMSG='处理成功' where serialno=(select  serialno from aheadwill_info a where a.dspcrelativeserialno = ?) ", sInputDate, sReportNo, getRetCode(Sqlca, "SUC000"), serialNo);
						executeUpdate(Sqlca, "update sendmail_status set reportstatus=? ,reportmessage='处理成功' ,updatedate=? where objectno= (select  serialno from aheadwill_info a where a.dspcrelativeserialno = ?) ", getRetCode(Sqlca, "SUC000"), StringFunction.getToday()+" "+StringFunction.getNow(), serialNo);
						//更新征信报告件相关信息--》邮箱接收 征信报告解析成功通知
						if(fileName!=null && !"".equals(fileName)){
							// The recipient is the email of the user who referred the
							// application's user; with no email no mail is built, and otherwise
							// the Word file is attached.
							String email = queryString(Sqlca, "select u.email from apply_loan_info al,user_information ui,user_info u where al.userid = ui.id and ui.referrer = u.userid and al.serialno = ?", serialNo);
							if(email!=null && !"".equals(email)){
								System.out.println("准备发送征信报告手工上传解析成功通知邮件。。。");
								HashMap paraMap = new HashMap();
			        			paraMap.put("Subject", "征信报告解析成功通知");
			        			String mes="";
			        			mes = "客户姓名："+sCustomerName+",证件号码："+sCustomerID+""+" 征信报告解析成功，请及时提交<br>";
			        			paraMap.put("ToAddress",email);
			        			paraMap.put("Description",mes);
			        			paraMap.put("AttachFileNames",fileName);
			        			MailSender mailSender = new MailSender(paraMap);
			        			mailSender.mailSendWint();
			        			System.out.println("征信报告手工上传解析成功邮件发送通知结束。。。");
							}
						}
					}else{
						//无对应的aheadwill_info记录，记入上传失败表
						executeUpdate(Sqlca, "insert into CREDIT_UPLOAD_INFO_FAIL(serialno,filename,filepath,inputorgid,inputuserid,inputdate,ReportCreateTime,WORDFILEPATH,errormsg) values(?,?,?,?,?,?,?,?,?)", sSerialno, sRealFileName, fileName, CurUser.OrgID, CurUser.UserID, sInputDate, reportCreateTime, htmlPath, "aheadwill_info表无记录不更新productpre状态为1");
					}
					// Commits either the delete, insert and updates above or the no-aheadwill
					// failure insert; the branch with no matching application has written nothing.
					Sqlca.conn.commit();
				}
			}else{
				sRet = jo.getString("RETMSG");
				sRet = DataConvert.toString(sRet);
				// Drops the last four characters of the original name, e.g. report.doc becomes
				// report, before storing it with the service's RETMSG as the error.
				sFileName = sRealFileName.substring(0, sRealFileName.length()-4);
				executeUpdate(Sqlca, "insert into CREDIT_UPLOAD_INFO_FAIL(serialno,filename,filepath,inputorgid,inputuserid,inputdate,ReportCreateTime,WORDFILEPATH,errormsg) values(?,?,?,?,?,?,?,?,?)", sSerialno, sFileName, fileName, CurUser.OrgID, CurUser.UserID, sInputDate, reportCreateTime, htmlPath, sRet);
			}
		} catch (Exception e) {
			e.getStackTrace();
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		ARE.getLog().info("-------------上传征信报告解析End--------------"+sRet);
		return sRet;
	}
	
	/**
	 * Maps a return code to its ItemNo in the ZXReportStatus code list by matching itemDescribe; a
	 * null code gives an empty string without querying.
	 */
	private String getRetCode(Transaction tx, String retCode) throws Exception {
		String res = "";
		if (retCode == null) {
			res = "";
		} else {
			res = DataConvert.toString(queryString(tx, "select ItemNo from code_library where codeno='ZXReportStatus' and itemDescribe=?", retCode));
		}
		return res;
	}

	/**
	 * Binds every parameter as a string in order from index 1 and returns the affected row count;
	 * the statement is closed even when execution fails.
	 */
	private int executeUpdate(Transaction tx, String sql, String... params) throws Exception {
		PreparedStatement ps = tx.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no rows; any extra
	 * rows are ignored.
	 */
	private String queryString(Transaction tx, String sql, String... params) throws Exception {
		PreparedStatement ps = tx.conn.prepareStatement(sql);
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
