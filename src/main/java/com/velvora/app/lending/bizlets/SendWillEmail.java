/*
 * Collects the image files of one application, zips them, and emails the archive to the recipients
 * configured for the given organization and line. The customer and account manager come from
 * AheadWill_Info, and the addresses and sender password from Mail_CONFIG. Unless the line ID is
 * one excluded value, type 4210 images are downloaded over SFTP, their paths are joined with @,
 * and CredteZip turns that list into an archive. The zip path, or an empty string, becomes the
 * attachment passed to MailWillSender, and its result is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.ars.zip.ZipEntry;
import com.velvora.ars.zip.ZipOutputStream;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SendWillEmail extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("SerialNo");
		String userId = (String)this.getAttribute("UserID");
		String sLineID = (String)this.getAttribute("LineID");
		String orgID = (String)this.getAttribute("OrgID");
		if(serialNo==null) serialNo = "";
		if(userId==null) userId = "";
		if(orgID==null) orgID = "";
		if(sLineID==null) sLineID = "";
		Sqlca.conn.setAutoCommit(false);//开启事务
		ASUser asUser = new ASUser(userId,Sqlca);
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);//营业日期
		String sReurn = "";
		String sRecipient = "";//收件人
		String sSender = "";//发件人
		String sCopied = "";//抄送人
		String sSubject = "";//邮件主题
		String sFilePath = "";//附件路径
		String sPassWord="";//发件人密码
		String sUserName = "";
		String sOrgName = "";
		String sCertID = "";
		String sCustomerName = "";
		String sZipFileName = "";
		ASResultSet rs = null;
		// getUserName and getOrgName run inside the SQL to turn stored IDs into display names;
		// with no matching row, all four fields stay empty.
		String sSql = "Select getUserName(SalesManager) as UserName,getOrgName(InputOrgID) as OrgName,CertID,CustomerName from AheadWill_Info where SerialNo ='"+serialNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			//获取客户经理姓名
			sUserName = DataConvert.toString(rs.getString("UserName"));
			//获取所属机构名称
			sOrgName = DataConvert.toString(rs.getString("OrgName"));
			//证件号码
			sCertID = DataConvert.toString(rs.getString("CertID"));
			//客户名称
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));	
			if(sUserName==null) sUserName = "";
			if(sOrgName==null) sOrgName = "";
			if(sCertID==null) sCertID = "";
			if(sCustomerName==null) sCustomerName = "";
		}
		rs.close();
		System.out.println("-----sUserName=="+"--------"+sUserName+"-----sOrgName=="+"------"+sOrgName+"-----sCertID=="+"-----"+sCertID+"------sCustomerName-------"+sCustomerName);
		// When several rows match the organization and line, only the first by SerialNo is used;
		// when none match, recipient, sender and password stay empty.
		String sEmailSql = "Select Recipient,Sender,Copied,SenderPassWord from Mail_CONFIG where BelongOrg ='"+orgID.replace("'", "''")+"' and LineID='"+sLineID.replace("'", "''")+"' order by SerialNo";
		rs = Sqlca.getASResultSet(sEmailSql);
		if(rs.next()){
		//邮件收件人
			sRecipient = DataConvert.toString(rs.getString("Recipient"));
		//发件人
			sSender = DataConvert.toString(rs.getString("Sender"));
		//抄送人
			sCopied = DataConvert.toString(rs.getString("Copied"));
		//发件人密码
			sPassWord = DataConvert.toString(rs.getString("SenderPassWord"));
			if(sRecipient==null) sRecipient = "";
			if(sSender==null) sSender = "";
			if(sCopied==null) sCopied = "";
			if(sPassWord==null) sPassWord = "";
		}
		rs.close();
		System.out.println("-----sRecipient=="+"--------"+sRecipient+"-----sSender=="+"------"+sSender+"-----sCopied=="+"-----"+sCopied+"------sPassWord-------"+"******"+"----11111--"+sLineID);
	//指定额度类型不进行影像传输
		if(!"RL20150629000003".equals(sLineID)){
		//连接SFTP服务器
			SftpUtil sftpUtil = new SftpUtil();
			ChannelSftp sftp = sftpUtil.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(),Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()), EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(), EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(), EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
			sSql = "select DocumentID from ecm_page where ObjectType='CBCreditApply' and ObjectNo='"+serialNo.replace("'", "''")+"' and TypeNo='4210'";//查询影像文件
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()){
				String sDocumentID = DataConvert.toString(rs.getString("DocumentID"));//文件路径
				if(sDocumentID==null) sDocumentID = "";
		        	// For a DocumentID such as /img/a/p1.jpg this yields p1.jpg as the file name
		        	// and /img/a/ as both the remote and the local directory, so each file is
		        	// stored locally under the same path it has remotely.
		        	String sFilePathName = sDocumentID.substring(sDocumentID.lastIndexOf("/")+1);
	        		String sSourceRemotePath = sDocumentID.replace(sFilePathName, "");
	        		// 下载文件本地目标文件路径
	        		String sLocalPath = sDocumentID.replace(sFilePathName, "");
	    	        String sFileRemoteName = sFilePathName;// 下载文件远程下载的文件名
	    	        String sFileLocalName = sFileRemoteName;// 下载文件本地存放的文件名
	            	sftpUtil.download(sSourceRemotePath, sFileRemoteName, sLocalPath,sFileLocalName, sftp);
	            	// Each path is followed by @, as in /img/a/p1.jpg@/img/a/p2.jpg@; split drops
	            	// the trailing empty element.
	            	sFilePath = sFilePath+sDocumentID+"@";
			}
			rs.close();
			sftpUtil.disconnect(sftp);
			//获取附件地址
			System.out.println("-----sFilePath=="+"--------"+sFilePath);
			//压缩文件
			sZipFileName = CredteZip(sFilePath,"/wls/filesave/tempfile/ImageTmp","业务号为"+serialNo+"的影像文件"+businessDate.replaceAll("/","")+String.valueOf(System.currentTimeMillis()));
			System.out.println("-----sImageFileName=="+"--------"+sZipFileName);
		}
		//设定信件主题内容
		sSubject = (sOrgName.indexOf("分公司")>=0 ? sOrgName.substring(0, sOrgName.indexOf("分公司")) : sOrgName)+"客户"+sCustomerName+"("+sCertID+")"+"-客户经理"+sUserName;
		System.out.println("-----sFilePath=="+"--------"+sFilePath);
		StringBuffer sDescription = new StringBuffer();
		sDescription.append("业务流水号"+serialNo+"的影像，请查收核对！");
		System.out.println("-sSubject="+"-"+sSubject);
		HashMap h = new HashMap();
		h.put("Subject", sSubject);//标题
		h.put("Description", sDescription.toString());//内容
		h.put("ToAddress", sRecipient);//收件人
		h.put("FromAddress", sSender);//发件人
		h.put("PassWord", sPassWord);//密码
		h.put("ToCarbonCopyAddress", sCopied);//抄送人
		h.put("AttachFileNames", sZipFileName);//附件
		//创建MailWillSender所使用的构造参数
		MailWillSender sender = new MailWillSender(h); 
		//进行邮件发送
		sReurn = sender.mailSendWill();
		System.out.println("-----sReurn=="+"--------"+sReurn);
		return sReurn;
    }
	//判断是否为邮件格式
	public boolean isMail(String mail) {
		String regex = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
			return Pattern.matches(regex, mail);
		}
	
   //文件压缩
	public static String CredteZip(String arr_filecontent, String filename, String filepath) {
	    String str = "";
	    // The containment check runs first and short-circuits, so FileToZip.fileToZip is never
	    // called for a name that resolves outside the directory.
	    boolean flag = isInsideFolder(filename, filepath + ".zip") && FileToZip.fileToZip(arr_filecontent, filename, filepath);
		if(flag){
		    str = filename + "/" + filepath + ".zip";
		    System.out.println(">>>>>>>>文件打包成功<<<<<<<<"+"sFileName="+str);
		}else{
	    	System.out.println(">>>>>>>>文件打包失败<<<<<<<<");
		}
	    return str;
	}

	//判断文件是否位于指定目录下
	private static boolean isInsideFolder(String folder, String name) {
		try {
			// Canonical paths resolve .. segments before comparing, and an empty folder is treated
			// as the filesystem root.
			String base = new File(folder.length() == 0 ? File.separator : folder).getCanonicalPath();
			String target = new File(folder + "/" + name).getCanonicalPath();
			// Adding the separator stops a sibling such as /tmp/ImageTmp2 from matching the base
			// /tmp/ImageTmp; a name like ../x.zip resolves outside and returns false.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
		
	/**
	 * Writes each @-separated path in arr_filecontent as an entry of filename/filepath.zip, with
	 * filename acting as the directory and filepath as the base name. It returns false when the
	 * path escapes the directory or the zip already exists, and true once at least one entry is
	 * written.
	 */
	public static boolean fileToZip(String arr_filecontent, String filename, String filepath){
		boolean flag = false;
		File sourceFile=null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
			
		String sFilePath = filename+"/"+filepath+".zip";
		if(!isInsideFolder(filename, filepath+".zip")){
			return flag;
		}

		try{
			File zipFile = new File(sFilePath);
			if(zipFile.exists()){
				System.out.println(">>>>>>>>>>>>"+filename+" 目录下存在名字为："+filepath+".zip"+" 的打包文件<<<<<<<<<<<<<");
			}else{
		        	fos = new FileOutputStream(zipFile);
		        	zos = new ZipOutputStream(new BufferedOutputStream(fos));
		        	zos.setEncoding("GBK");
				// An empty list still splits into one empty path, whose open fails and is rethrown
				// as a RuntimeException.
				String sTestFile[] = arr_filecontent.split("@");
		        	for(int k=0;k<sTestFile.length;k++){
		        		sourceFile = new File(sTestFile[k]);
		        		byte[] bufs = new byte[1024*10];
		        		ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
		        		zos.putNextEntry(zipEntry);
		        		fis = new FileInputStream(sourceFile);
		        		bis = new BufferedInputStream(fis, 1024*10);
		        		int read = 0;
		        		while((read=bis.read(bufs, 0, 1024*10)) != -1){
		        			zos.write(bufs,0,read);
		        		}
		        	flag = true;
			        }
		     }
		}catch(Exception e){
			e.printStackTrace();
			// Any I/O failure, such as a missing source file, is wrapped in a RuntimeException
			// rather than returned as false.
			throw new RuntimeException(e);
		}finally{
			try {
				if(bis != null){ bis.close();  }
				if(zos != null){  zos.close();   }
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}	
		}
		return flag;
	}  
}
