/*
 * Gathers contact data for one Aheadwill_Info record, zips a folder of credit-report files and
 * mails the archive through MailWillSender. sendMail runs four lookups in sequence, each keyed by
 * serianNo. Each lookup closes its ResultSet and statement before the next one starts. A missing
 * row leaves that value as an empty string. CredteZip returns the archive path, or an empty string
 * on failure, and sendMail aborts with an exception in that case.
 */
package com.seldetia.dspc.word.parser;

import com.velvora.app.lending.bizlets.MailWillSender;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 打包信用报告并发邮件通知客户经理
 * 
 */
public class ZXCXsendEmail {

	/**
	 * 发邮件
	 * 
	 * @param user
	 * @param serianNo 流水号
	 * @param folderPath
	 * @param Sqlca
	 * @throws Exception
	 */
	public static void sendMail(ASUser user,String serianNo, String folderPath,
			Transaction Sqlca) throws Exception {
		System.out.println("----------进入发邮件类------------" + folderPath);
		
		// 业务经理姓名
		String salerName = "";
		// 业务经理邮箱
		String salerEmail = "";
		// 用户邮箱
		String userEmail = "";
		// 返回值
		String sReturn;
		// 客户姓名
		String customerName = "";
		// 客户证件号码
		String certId = "";
        // Customer name and certificate number appear in both the archive name and the mail
        // subject.
        PreparedStatement ps = Sqlca.conn.prepareStatement("select CertID,Customername from Aheadwill_Info where SerialNo=?");
        ps.setString(1, serianNo);
        ResultSet asrs = ps.executeQuery();
        if (asrs.next()) {
        	customerName = DataConvert.toString(asrs.getString("Customername"));
        	certId = DataConvert.toString(asrs.getString("CertID"));
        }
        asrs.close();
        ps.close();
		// The sales manager is the SALE_MANAGER row whose serialNo equals the record's
		// operateuserid.
		ps = Sqlca.conn.prepareStatement("select salerName,companyemil from SALE_MANAGER where serialNo in (select operateuserid from Aheadwill_Info where SerialNo=?)");
		ps.setString(1, serianNo);
		ResultSet saleSet = ps.executeQuery();
		if (saleSet.next()) {
			salerName = DataConvert.toString(saleSet.getString("salerName"));
			salerEmail = DataConvert.toString(saleSet.getString("companyemil"));
		}
		saleSet.close();
		ps.close();
		// 判断设置字段IsGrap是否为1
		String sqlIsgrap = "select isgrap from  Aheadwill_Info where SerialNo=?";
		String isgrap = "";
		ps = Sqlca.conn.prepareStatement(sqlIsgrap);
		ps.setString(1, serianNo);
		ResultSet isgrapSet = ps.executeQuery();
		if (isgrapSet.next()) {
			isgrap = DataConvert.toString(isgrapSet.getString(1));
		}
		isgrapSet.close();
		ps.close();
		
		String sql = "";
		// When isgrap is "1", the copy recipient is the user in GrapInputUserID. Otherwise it is
		// inputuserid. Only users with status '1' are matched.
		if ("1".equals(isgrap)) {
			sql = "select email from User_Info where status='1' and UserID =(select GrapInputUserID from Aheadwill_Info where SerialNo=?)";
		} else {
			sql = "select email from User_Info where status='1' and UserID =(select inputuserid from Aheadwill_Info where SerialNo=?)";
		}
		ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, serianNo);
		ResultSet asr = ps.executeQuery();
		if (asr.next()) {
			userEmail = DataConvert.toString(asr.getString("email"));
		}
		asr.close();
		ps.close();
		// 生成zip文件
		String path = "/wls/filesave/tempfile";
		// getNow with slashes removed, followed by the current milliseconds, makes each archive
		// name distinct for the same customer.
		String sFileName = CredteZip(folderPath, path,"客户" + customerName + "的信用报告"+ StringFunction.getNow().replaceAll("/", "")+ System.currentTimeMillis() + "");
		System.out.println("-----sFileName==--------" + sFileName);
		if ("".equals(sFileName)) {
			throw new Exception("信用报告文件打包失败：" + folderPath);
		}
		// 邮件标题，内容
		StringBuffer MailContent = new StringBuffer();
		MailContent.append("客户" + customerName + "的信用报告，请查收核对！");
		String sSubject = "客户" + customerName + "("+certId+")" + "-客户经理" + salerName;
		// 邮件附件
		String sAttachFileNames = "";
		sAttachFileNames = sFileName;
		HashMap hmParams = new HashMap();
		hmParams.put("Subject", sSubject);
		hmParams.put("Description", MailContent.toString());
		// The sales manager is the only direct recipient. The user's address is added as a copy
		// only when the user holds role DSPMR0291.
		hmParams.put("ToAddress", salerEmail);
		hmParams.put("FromAddress", EnvTools.getProperty("MAIL_SYSTEMSERVER").trim());
		if(user.hasRole("DSPMR0291")){
			hmParams.put("ToCarbonCopyAddress", userEmail);
		}
		hmParams.put("PassWord", EnvTools.getProperty("MAIL_SYSTEMPASSWORD").trim());
		hmParams.put("AttachFileNames", sAttachFileNames);
		MailWillSender sender = new MailWillSender(hmParams);
		// The sender's result is only printed, and a failed send does not throw here.
		sReturn = sender.mailSendWill();
		System.out.println("sReurn==" + sReturn);

	}

	/**
	 * 文件打包
	 * 
	 * @param sourceFile
	 * @param targetPath
	 * @return
	 */
	public static String CredteZip(String sourceFile, String targetPath,
			String FileName) {
		// On success the path is built as targetPath + "/" + FileName + ".zip". For example,
		// "/tmp" and "a" give "/tmp/a.zip".
		String sFileName = "";
		if (FileToZip.fileToZip(sourceFile, targetPath, FileName)) {
			sFileName = targetPath + "/" + FileName + ".zip";
			System.out.println(">>>>>>>>文件打包成功<<<<<<<<sFileName=" + sFileName);
		} else {
			System.out.println(">>>>>>>>文件打包失败<<<<<<<<");
		}
		return sFileName;
	}
}
