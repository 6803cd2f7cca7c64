/*
 * Turns a credit application's credit report HTML file into a PNG image and stores it on an image
 * server. run loads the application row into the aheadwill field, which both getHtmlString
 * overloads then read. It returns early when an ECM_PAGE row of type 1031 already exists.
 * Otherwise the three-argument getHtmlString picks a report number and file path from
 * credit_upload_info and writes that number back to AheadWill_Info. getImagePath then sends the
 * file's content to a conversion service, and decodeImageAndSave uploads the resulting image over
 * SFTP and registers it in ECM_PAGE, so aheadwill must be loaded before getHtmlString runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.util.CallMicroServiceUtils;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 征信报告HTML转图片，并保存到影像服务器
 *
 */
public class CreditldApply extends Bizlet{
	/**
	 * Row of aheadwill_info for the current ObjectNo, set by run and read by both getHtmlString
	 * overloads; when it is null they skip all lookups and the write-back and return an empty
	 * path.
	 */
	ScriptObject aheadwill = null;
	/**
	 * Returns "" when an image already exists or no image may be saved, an error message when no
	 * report path was found, and null otherwise, including when the image path comes back empty
	 * and after saving.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo"); //授信申请流水号
		aheadwill = InitMemoryUnit.creditASValuePool(Sqlca, "select * from aheadwill_info where serialno = '" + sqlText(sObjectNo) + "' ", true);
		// max() reduces all cl_info_p rows joined to the application's line to one value; only "1"
		// later allows sending a notice mail and saving the image.
		String ifNeedCreditReport = Sqlca.getString("select max(IfNeedCreditReport)  from cl_info_p  cip , aheadwill_info ai where ai.lineid = cip.lineid and ai.serialno = '"+sqlText(sObjectNo)+"'");
		ifNeedCreditReport = DataConvert.toString(ifNeedCreditReport);
		 //判断是否存在过报告图片，不需要重新生成
		String sql = "select 1 from ecm_page e where e.objectno = '"+sqlText(sObjectNo)+"' and e.typeno = '1031'";
		String sql1 = DataConvert.toString(Sqlca.getString(sql));
		// Checked before any report lookup, so a rerun for an application that already has its
		// image does no conversion, no AheadWill_Info update and no upload.
		if("1".equals(sql1)){
			return "";
		}
		// This call also writes reportNoSendToBank and may send a notice mail, even when
		// ifNeedCreditReport is not "1", because that flag is checked only further down.
		String htmlUrl = getHtmlString(Sqlca, sObjectNo,ifNeedCreditReport);
		System.out.println("===征信报告HTML地址===" + htmlUrl);
		if ("".equals(htmlUrl)) {
			return "获取报告地址异常";
		}
		String sPath = getImagePath(htmlUrl);
		System.out.println(sObjectNo + "===征信报告图片地址===" + sPath);
		
		if("".equals(sPath)){
			System.out.println("征信报告图片地址为空");
		}else if("".equals(sObjectNo)||!"1".equals(ifNeedCreditReport)){ //申请号为空，或者不需要征信报告时，不保存图片
			return "";
		}else{ 
			decodeImageAndSave(sObjectNo, sPath.toString(), Sqlca);
		}
		return null;
	}
	
	/**
	 * Reads the HTML at sPath on each attempt and posts it to the getImage.do service, returning
	 * the reply's filePath. The condition allows one call plus three retries: i goes 0, 1, 2 while
	 * sTag stays "", giving four calls, and i=3 stops the loop. Any exception, including a missing
	 * file, ends all attempts and yields "".
	 */
	private String getImagePath(String sPath) {
		try {
			//传递报告内容，获取生成图片的地址，最多重试3次
			String sTag = "";
			int i = 0;
			do {
				JSONObject jb = new JSONObject();
				File file = new File(sPath);
				byte[] bFile = readFileToByteArray(file);// 报告html
				// The bytes are decoded as GBK and the charset field tells the service the same
				// encoding, so the two values must change together.
				jb.put("htmlContent", new String(bFile, "GBK"));
				jb.put("charset", "GBK");
				jb.put("imgType", "png");
				jb.put("width", 705);
				jb.put("style", "Style_CreditReport");
				
				sTag = DataConvert.toString(JSONVAL.getString("filePath", CallMicroServiceUtils.doPost(jb, "/creditviewservice/api/CreditReport/getImage.do")));
			} while ("".equals(sTag) && i++ < 3);
			return sTag;
		} catch (Exception e) {
			System.out.println("调用接口获取征信报告图片路径发生异常！！！！！！！！！！！！！");
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Used by run. The number comes from REPORTNOSENDTOBANK if set, else for source "001" from the
	 * highest report number matching name, cert id and line; sources "002" and "003" are only
	 * logged. Example: source "001", uploads R1 and R2 for that customer and line give R2, whose
	 * file path is returned and written back.
	 */
	private String getHtmlString(Transaction Sqlca, String sObjectNo,
			String ifNeedCreditReport) throws Exception {
		String sPath = "";
 		if (aheadwill != null) {
			String sAuthorReason = DataConvert.toString((String) aheadwill.getAttribute("AUTHORREASON"));
			String scustomername = DataConvert.toString((String) aheadwill.getAttribute("CUSTOMERNAME"));
			String scertid = DataConvert.toString((String) aheadwill.getAttribute("CERTID"));
			String sreportno = DataConvert.toString((String) aheadwill.getAttribute("REPORTNO"));
			String sReportNoSendToBank = DataConvert.toString((String) aheadwill.getAttribute("REPORTNOSENDTOBANK"));
			String sSource = DataConvert.toString((String) aheadwill.getAttribute("CREDITREPORTSOURCE"));
			String sPartner = DataConvert.toString((String) aheadwill.getAttribute("CREDITREPORTSOURCEPARTNER"));
			String slineid = DataConvert.toString((String) aheadwill.getAttribute("LINEID"));
			System.out.println("objectno:" + sObjectNo + ",AUTHORREASON:" + sAuthorReason + ",customername:"+scustomername+",certid:"+scertid+",reportno:"+sreportno+",sReportNoSendToBank:"+sReportNoSendToBank+",sSource:"+sSource+",sPartner:"+sPartner+",slineid:"+slineid);
			
			if(!"".equals(sReportNoSendToBank)) { //已有上报的报告流水号
				sPath = DataConvert.toString(Sqlca.getString("select max(c.filepath) from credit_upload_info c where c.reportno = '"+sqlText(sReportNoSendToBank)+"'"));
			}else if("001".equals(sSource)) { //按客户名称、证件号和条线取报告流水号
				sReportNoSendToBank = DataConvert.toString(Sqlca.getString("select max(c.reportno) from credit_upload_info c where c.cusname = '"+sqlText(scustomername)+"' and c.certid = '"+sqlText(scertid)+"' and c.lineid = '"+sqlText(slineid)+"'"));
			}else if("002".equals(sSource) || "003".equals(sSource)) {
				System.out.println("CreditldApply " + sObjectNo + " 征信陪查：reportno：" + sreportno + " ,sReportNoSendToBank：" + sReportNoSendToBank);
			}
			// With no report number while a report is required, a notice mail is sent and sPath
			// stays "", which makes run return its error message.
			if("".equals(sReportNoSendToBank) && "1".equals(ifNeedCreditReport)) { //没有报告流水号且需要征信报告时，发邮件通知
				String sSender = "";
				String sPassword = "";
			    String sCopy = "";
				// Only the first mail_config row is read; with no row, sender, password and copy
				// address stay "".
				ASResultSet rs = Sqlca.getASResultSet("select recipient,sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
				if(rs.next()){
							sSender = DataConvert.toString(rs.getString("sender"));
							sPassword = DataConvert.toString(rs.getString("senderpassword"));
							sCopy = DataConvert.toString(rs.getString("copied"));
				}
				rs.close();
				HashMap<String, String> values=new HashMap<String, String>();
				values.put("Subject", "信贷系统审批通过转图片失败通知");
				values.put("Description", "申请编号:" + sObjectNo + "，请及时处理" + "<br>" );		
				values.put("ToAddress", "notice@mail.example");
				values.put("ToCarbonCopyAddress", sCopy);
				values.put("FromAddress", sSender);
				values.put("PassWord", sPassword);
				if (!"".equals(DataConvert.toString(values
						.get("ToAddress")))) {
					MailSender mailSender = new MailSender(values);
					mailSender.mailSend();
				}
			}else {
				sPath = DataConvert.toString(Sqlca.getString("select max(c.filepath) from credit_upload_info c where c.reportno = '"+sqlText(sReportNoSendToBank)+"'"));
			}
			
			//将报告流水号信息更新至授信申请表
			Sqlca.executeSQL("update AheadWill_Info set reportNoSendToBank='"+ sqlText(sReportNoSendToBank) +"' where serialno='" + sqlText(sObjectNo) + "' ");
			System.out.println("===in CreditldApply.java:getHtmlString(),更新AI表reportNoSendToBank="+sReportNoSendToBank+"],编号["+sObjectNo+"]");
		}		
		return sPath;
	}

	/**
	 * 根据授信原因选取征信报告路径，并将报告流水号回写到授信申请表
	 * @param Sqlca
	 * @param sObjectNo
	 * @return 报告文件路径
	 * @throws Exception 
	 */
	private String getHtmlString(Transaction Sqlca, String sObjectNo)
			throws Exception {
		String sPath = "";
 		if (aheadwill != null) {
			String sAuthorReason = DataConvert.toString((String) aheadwill.getAttribute("AUTHORREASON"));
			
			// AUTHORREASON "020" sets flag, "050" sets it only when the related application's line
			// differs, and every other value, 010, 030 and 040 included, leaves it false.
			boolean flag = false;
			if ("010".equals(sAuthorReason) || "030".equals(sAuthorReason)
					|| "040".equals(sAuthorReason)) {
				flag = false;
			}
			if ("050".equals(sAuthorReason)) { 
				// 与关联申请的条线不同时，需要重新取报告
				String sRelativeLoanSerialNo = DataConvert.toString((String) aheadwill.getAttribute("RELATIVELOANSERIALNO"));
				String sCLInfoLineID = DataConvert.toString((String) aheadwill.getAttribute("LINEID"));
				// If no related application is found the result cannot equal the current line, so
				// flag becomes true and a fresh report is sought.
				String sCLInfoLineID02 = Sqlca.getString("select lineid from aheadwill_info ai where ai.serialno = '"+sqlText(sRelativeLoanSerialNo)+"' ");
				if(sCLInfoLineID.equals(sCLInfoLineID02)) {
					flag = false;
				}else {
					flag = true;
				}
			}
			if ("020".equals(sAuthorReason)) {
				flag = true;
			}

			String scustomername = DataConvert.toString((String) aheadwill.getAttribute("CUSTOMERNAME"));
			String scertid = DataConvert.toString((String) aheadwill.getAttribute("CERTID"));
			String sreportno = DataConvert.toString((String) aheadwill.getAttribute("REPORTNO")); //授信申请时的报查流水号
			String sReportNoSendToBank = ""; //回写到授信申请表的报告流水号
			if (flag) { //按客户名称和证件号取最新的征信报告
				String sLineID = DataConvert.toString((String) aheadwill.getAttribute("LINEID"));
				String sAheadWill = DataConvert.toString((String) aheadwill.getAttribute("SERIALNO"));
				// Counts this customer's uploads with a different report number, on the same line
				// or with no line, entered after the application's importreporttime; "0" means no
				// newer report, so a recent one is searched by cert id and line.
				if("0".equals(Sqlca.getString("select  count(*)  from credit_upload_info cu where cu.cusname = '"+sqlText(scustomername)+"'  and cu.certid = '"+sqlText(scertid)+"' and exists (select 1  from aheadwill_info ai where cu.reportno != ai.reportno  and ((cu.lineid is not null and  cu.lineid = ai.lineid) or (cu.lineid is null))  and cu.inputdate > ai.importreporttime  and ai.serialno = '"+sqlText(sAheadWill)+"')"))) {
					// Compares the first characters of REPORTCREATETIME as text with sysdate minus
					// 25 days in yyyy/mm/dd form, so only reports created within that window and
					// stored in that format match.
					sreportno = DataConvert.toString(Sqlca.getString("select max(reportno) from credit_upload_info where  substr(REPORTCREATETIME,0,10) > to_char(sysdate-25,'yyyy/mm/dd') and CERTID='"+sqlText(scertid)+"' and LINEID='"+sqlText(sLineID)+"'"));
					if(!"".equals(sreportno)) {
						sPath = DataConvert.toString(Sqlca.getString("select max(c.filepath) from credit_upload_info c where c.reportno = '"+sqlText(sreportno)+"'"));
						sReportNoSendToBank = sreportno;
					}else {
						// No recent report: a notice mail is sent and both the path and the
						// written-back number stay "".
						String sSender = "";
						String sPassword = "";
						String sRecipient = ""; //收件人
					    String sCopy = "";
						ASResultSet rs = Sqlca.getASResultSet("select recipient,sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
						if(rs.next()){
									sSender = DataConvert.toString(rs.getString("sender"));
									sPassword = DataConvert.toString(rs.getString("senderpassword"));
									sRecipient = DataConvert.toString(rs.getString("recipient"));
									sCopy = DataConvert.toString(rs.getString("copied"));
						}
						rs.close();
						HashMap<String, String> values=new HashMap<String, String>();
						values.put("Subject", "信贷系统审批通过转图片失败通知");
						values.put("Description", "申请编号:" + sAheadWill + "，请及时处理" + "<br>" );		
						values.put("ToAddress", "notice@mail.example");
						values.put("ToCarbonCopyAddress", sCopy);
						values.put("FromAddress", sSender);
						values.put("PassWord", sPassword);
						if (!"".equals(DataConvert.toString(values
								.get("ToAddress")))) {
							MailSender mailSender = new MailSender(values);
							mailSender.mailSend();
						}
					}
				}else {
					//取最新的报查流水号
					sPath = DataConvert.toString(Sqlca.getString("select * from (select c.filepath from credit_upload_info c where c.certid = '"+sqlText(scertid)+"' and c.cusname = '"+sqlText(scustomername)+"' order by c.inputdate desc )where rownum = 1"));
					sReportNoSendToBank = DataConvert.toString(Sqlca.getString("select * from (select c.reportno from credit_upload_info c where c.certid = '"+sqlText(scertid)+"' and c.cusname = '"+sqlText(scustomername)+"' order by c.inputdate desc )where rownum = 1"));
				}
			}else { //直接用授信申请时保存的报查报告
				// flag false means the report number saved at application time is used directly.
				sPath = DataConvert.toString(Sqlca.getString("select max(c.filepath) from credit_upload_info c where c.reportno = '" + sqlText(sreportno) + "'"));
				sReportNoSendToBank = sreportno;
				String sSource = DataConvert.toString((String) aheadwill.getAttribute("CREDITREPORTSOURCE"));
				String sPartner = DataConvert.toString((String) aheadwill.getAttribute("CREDITREPORTSOURCEPARTNER"));
				String slineid = DataConvert.toString((String) aheadwill.getAttribute("LINEID"));
				//报告来源为其他条线或陪查时，使用已保存的上报流水号
				if(("001".equals(sSource)&&(!slineid.equals(sPartner))) ||"002".equals(sSource) || "003".equals(sSource)) {
					sReportNoSendToBank = DataConvert.toString((String) aheadwill.getAttribute("REPORTNOSENDTOBANK"));
					sPath = DataConvert.toString(Sqlca.getString("select c.filepath from credit_upload_info c where c.reportno = '" + sqlText(sReportNoSendToBank) + "'"));
				}
			}
			
			//将报告流水号信息更新至授信申请表
			Sqlca.executeSQL("update AheadWill_Info set reportNoSendToBank='"+ sqlText(sReportNoSendToBank) +"' where serialno='" + sqlText(sObjectNo) + "' ");
			System.out.println("===in CreditldApply.java:getHtmlString(),更新AI表reportNoSendToBank="+sReportNoSendToBank+"],编号["+sObjectNo+"]");
		}
		return sPath;
	}
	
	/**
	 * 报告图片上传到影像服务器，并在ECM_PAGE登记路径
	 * @param sObjectNo	业务号码 授信申请=SERIALNO
	 * @param filePath	文件路径
	 * @param Sqlca
	 * @return 图片文件名，未上传时为空
	 * @throws Exception
	 */
	private String decodeImageAndSave(String sObjectNo, String filePath,Transaction Sqlca) throws Exception{
		String objectType = "CBCreditApply";
		String sysDate = (StringFunction.getToday() +" " + StringFunction.getNow());
		SftpUtil sftp = null;
		ChannelSftp channel = null;
		String imagePath = "";
		try{
			try {
				String ip = "";
				String user = "";
				String password = "";
				String mkpath = "";
				int port = 0;
				String path = "";
				int sign = 0;
				// Every in-use CopyOfImageFile row overwrites the settings, so the last row read
				// wins; sign records that at least one row exists.
				ASResultSet rs = Sqlca.getASResultSet("select cl.itemdescribe as ip,cl.itemattribute as port,cl.relativecode as userid,cl.attribute1 as pass,cl.attribute2 as root,cl.attribute3 as mkname from code_library cl where cl.codeno = 'CopyOfImageFile' and isinuse='1'");
				while (rs.next()) {
					ip = rs.getString("ip");
					port = rs.getInt("port");
					user = rs.getString("userid");
					password = rs.getString("pass");
					path = rs.getString("root");
					mkpath = rs.getString("mkname");
					sign = 1;
				}
				if(sign != 0){
					sftp = new SftpUtil();
					channel = sftp.connect(ip, port, user, password, path);	
				}
				// The serial number gives both the image file name and the ECM_PAGE key. When
				// nothing is uploaded no row is inserted and the name is cleared to "".
				String serialNo = DBFunction.getSerialNo("ECM_PAGE","SERIALNO","",Sqlca);
				imagePath = serialNo +".png";
				if(mkpath != null && !"".equals(mkpath)){
					// Remote folder is mkname, the first four and next four characters of
					// getToday(""), then the object number; with mkname "img" and object "A1" the
					// path is /img/<four>/<four>/A1/<serial>.png.
					mkpath = mkpath + "/" + StringFunction.getToday("").substring(0, 4) + "/" + StringFunction.getToday("").substring(4, 8) + "/" + sObjectNo; 
				}
				path = "/" + mkpath + "/" + imagePath;
				System.out.println("===保存图片生成的新路径===" + path);
				String sql = "insert into ECM_PAGE( serialno,objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg )  values('"+ sqlText(serialNo) +"','"+objectType+"','"+sqlText(sObjectNo)+"','1031','"+sqlText(path)+"','1' "+","+"'"+sysDate+"'"+","+"'local'"+","+"'System','1') ";
				if(sign != 0 && channel != null){
		        	// Upload comes before the insert and commit, so the ECM_PAGE row is written
		        	// only if uploadFile returns normally. An exception is printed and the name
		        	// set above is still returned.
		        	sftp.uploadFile("/", filePath, imagePath, mkpath, channel);
					Sqlca.executeSQL(sql);
					Sqlca.conn.commit();
				}else{
					System.out.println("征信报告转图片没上传,ECM_PAGE的serialno："+serialNo);
					imagePath = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
		}
		// Runs after both catch blocks, so the channel is released even when upload or insert
		// fails; skipped when no SFTP settings were found.
		if (sftp != null) {
			sftp.disconnect(channel);
		}
		return imagePath;
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null stays null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Reads the whole file into memory in 1 MB chunks. Any IOException, including a missing file,
	 * is rethrown as a RuntimeException, which getImagePath turns into an empty path.
	 */
	public static byte[] readFileToByteArray(File file) {
		ByteArrayOutputStream bos = null;
		BufferedInputStream in = null;
		try {
			bos = new ByteArrayOutputStream();
			in = new BufferedInputStream(new FileInputStream(file));
			int buf_size = 1024 * 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (bos != null)
					bos.close();
				if (null != in)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
