/*
 * Sends credit-report query requests for a batch of applications, given as "@"-joined serial
 * numbers. run splits the batch by AheadWill_Info.isdspc: rows with '0' go through sendDSPM, and
 * rows with '1' go to SendWillEmailNewDISP. sendDSPM downloads each applicant's documents over
 * SFTP and zips them per applicant, then allocates a Zip_Log serial and bundles the zips. It also
 * builds an Excel list and then either uploads the files and calls SendImageToDSPS, or mails them
 * through MailWillSender, as the SendImageFlag code row chooses. prepare and placeholders build
 * every parameterised query, and CredteZip, CreateXls and insertDB are the file and logging
 * helpers.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.instance.SendImageToDSPS;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 用于前策相关信息发送
 */

public class SendWillEmailNew extends Bizlet {

	/**
	 * Returns "failure" unless a branch runs; when both groups exist, the DISP result replaces the
	 * DSPM result.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		/**
		 * 发送前策贷款消息通知邮件
		 */
		String sSerialNo = (String)this.getAttribute("SerialNo");//合同流水号
		String sUserID = (String)this.getAttribute("UserID");//操作人员ID
		String sLineID = (String)this.getAttribute("LineID");//合作机构ID
		String sOrgID = (String)this.getAttribute("OrgID");//所属机构ID
		if(sSerialNo==null) sSerialNo="";
		if(sUserID==null) sUserID="";
		if(sLineID==null) sLineID="";
		if(sOrgID==null) sOrgID="";
		String sNo = sSerialNo.replace("@","','");
		// Expects a trailing "@": "A@B@" loses its last character to give "A@B", then splits into
		// ["A","B"]; the -1 limit keeps inner empty entries.
		String[] aSerialNo = sSerialNo.substring(0, sSerialNo.length()-1).split("@", -1);
		//判断是否有DSPM征信发送
		String sbizType = "failure";
        String sSerialNo2 = "";
        boolean bDspm = false;
		// One "?" is bound per serial number, so the IN list always matches the array length.
		PreparedStatement ps1 = prepare(Sqlca, " Select serialno from AheadWill_Info where SerialNo in ("+placeholders(aSerialNo.length)+") and isdspc = '0' ", aSerialNo);
		ResultSet rs1 = ps1.executeQuery();
	    while (rs1.next()) 
	    {
	    	// Rebuilds an "@"-terminated list holding only the isdspc='0' serials, in the same
	    	// form sendDSPM splits.
	    	sSerialNo2 = sSerialNo2 + DataConvert.toString(rs1.getString("serialno"))+ "@";
	    	bDspm = true;
		}
	    rs1.close();
	    ps1.close();
		System.out.println("DSPM征信查询发送:"+sSerialNo2);
	    
	    if (bDspm)
	    {
	    	// "A@B@" becomes "A','B','", and the substring below drops the trailing "','" to leave
	    	// "A','B"; sendDSPM only prints that value.
	    	sNo = sSerialNo2.replace("@","','");
			sbizType = sendDSPM(Sqlca, sSerialNo2, sUserID, sLineID, sOrgID, sNo.substring(0,sNo.length()-3));
	    }
		//判断是否有DISP征信查询
		String sSerialNo3 = "";
		boolean bDISP = false;
		// The same lookup as above, but for isdspc='1', which selects the DISP channel.
		PreparedStatement ps3 = prepare(Sqlca, " Select serialno from AheadWill_Info where SerialNo in ("+placeholders(aSerialNo.length)+") and isdspc = '1' ", aSerialNo);
		ResultSet rs3 = ps3.executeQuery();
	    while (rs3.next()) 
	    {
	    	sSerialNo3 = sSerialNo3 + DataConvert.toString(rs3.getString("serialno"))+ "@";
	    	bDISP = true;
		}
	    rs3.close();
	    ps3.close();
		System.out.println("DISP征信查询发送:"+sSerialNo3);
		
		if(bDISP)
		{
			SendWillEmailNewDISP t_DISP = new SendWillEmailNewDISP();
			// 设置参数
			t_DISP.setAttribute("SerialNO", sSerialNo3);
			t_DISP.setAttribute("UserID", sUserID);
			t_DISP.setAttribute("LineID", sLineID);
			t_DISP.setAttribute("OrgID", sOrgID);
			// 执行
			sbizType = (String) t_DISP.run(Sqlca);
		}
		System.out.println("-----sReurn==--------"+sbizType);
		return sbizType;
	}
	
	/**
	 * Takes the isdspc='0' serial list and returns the DSPS result or the mail sender's result, or
	 * "failure" when no usable recipient is configured. Auto-commit is turned off here, so the
	 * Zip_Log insert and the EmailFlag update only become durable at their explicit commits.
	 */
	public String sendDSPM(Transaction sqlca, String sSerialNo, String sUserID, String sLineID, String sOrgID, String sNo)throws Exception 
	{
		System.out.println("-----------------serialNoList="+sNo);
		// An isinuse of "1" on this code row picks the DSPS upload path; any other value,
		// including empty, falls back to direct mail.
		String sSendImageFlag = DataConvert.toString(sqlca.getString("Select isinuse from code_library where codeno='SendImageFlag' and itemno='1'"));
		String[] serialNolist = sSerialNo.split("@");//申请流水号列表
			sqlca.conn.setAutoCommit(false);
			String bDay = SystemConfig.getBusinessDate(sqlca.conn);
			String sFilePath ="";//文件路径列表
			String sFileName ="";//文件名称	
			String sZipFileName="";//压缩文件名称
			String sUpFilePath ="";//文件上传路径
			String Recipient="";//收件人
			String Sender ="";//送件人
			String Copied ="";//抄送人
			String sPassWord="";//密令
			String sReurn = "";//发送返回标志
			String sUserName="";//客户经理
			String sOrgName=""; //所属分公司
			String sCertID="";//客户身份证号码
			String sCustomerName="";//客户名称
			String sZipPath = "";//压缩文件路径
			String sZipName = "";//压缩文件名称
			String sZipLogID="";//压缩文件序号
			String sChannelName="";//征信渠道机构名称
			//查询邮箱配置
			PreparedStatement ps = prepare(sqlca, "Select Recipient,Sender,Copied,SenderPassWord from Mail_CONFIG where BelongOrg =? "+ "and LineID=? order by SerialNo", sOrgID, sLineID);
			ResultSet rs = ps.executeQuery();
			// Only the first Mail_CONFIG row in SerialNo order for this org and line is used.
			if (rs.next()) {
				Recipient = DataConvert.toString(rs.getString("Recipient"));
				Sender = DataConvert.toString(rs.getString("Sender"));
				Copied = DataConvert.toString(rs.getString("Copied"));
				sPassWord = DataConvert.toString(rs.getString("SenderPassWord"));
				if(Recipient ==null)   Recipient ="";
				if(Sender   ==null)    Sender    ="";
				if(Copied   ==null)    Copied    ="";
				if(sPassWord==null)    sPassWord ="";
			}
			rs.close();
			ps.close();
			System.out.println("-----sRecipient==--------"+Recipient + "-----sSender==------"+ Sender + "-----sCopied==-----"+ Copied+ "------sPassWord-------"+"******"+"----11111--"+sLineID);
			// Stops before any download or file work when the recipient is empty or has no "@".
			if(Recipient.equals("")||!Recipient.contains("@"))
			{
				return "failure";
			}
			// sUserName and sOrgName are not reset per pass, so after the loop they hold the
			// values from the last serial that had a row; the Subject and the Zip_Log insert use
			// these leftovers along with sCustomerName.
			for (int i = 0; i < serialNolist.length; i++) {
				sCertID = "";
				sCustomerName = "";
				//查询个人信息
				PreparedStatement ps3 = prepare(sqlca, "Select getUserName(SalesManager) as UserName,getOrgName(InputOrgID) as OrgName,"+
				"CertID,CustomerName from AheadWill_Info where SerialNo =? and isdspc = '0' ", serialNolist[i]);
				ResultSet rs3 = ps3.executeQuery();
				if (rs3.next()) {
					sUserName = DataConvert.toString(rs3.getString("UserName"));
					sOrgName = DataConvert.toString(rs3.getString("OrgName"));
					sCertID = DataConvert.toString(rs3.getString("CertID"));
					sCustomerName = DataConvert.toString(rs3.getString("CustomerName"));
					if(sUserName ==null)    sUserName ="";
					if(sOrgName   ==null)   sOrgName    ="";
					if(sCertID  ==null)     sCertID ="";
					if(sCustomerName  ==null)      sCustomerName ="";
				}
				rs3.close();
				ps3.close();
				System.out.println("-----sUserName==--------"+sUserName + "-----sOrgName==------"+ sOrgName + "-----sCertID==-----"+ sCertID+ "------sCustomerName-------"+sCustomerName);
	    		//连接SFTP服务器
	    		SftpUtil sftpUtil = new SftpUtil();
	            // A new SFTP session is opened and closed for each application.
	            ChannelSftp p = sftpUtil.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(), 
	            		Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()), EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(), 
	            		EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(), EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
	            //查询征信文件云路径
	            PreparedStatement ps2 = prepare(sqlca, "select DocumentID from ecm_page where ObjectType='CBCreditApply' and ObjectNo=? and TypeNo='4210' and subtypeno = '0'", serialNolist[i]);
	            ResultSet rs2 = ps2.executeQuery();
	    		sFilePath="";
	    		while(rs2.next()) {
	    			String sPath = DataConvert.toString(rs2.getString("DocumentID"));
	    			if(sPath==null) sPath="";
	    			File file = new File(sPath);
	    			String sFileName2 = file.getName();
	    			//从文件路径中得到需要读取的文件名称
	    			sFileName2=sPath.substring(sPath.lastIndexOf("/")+1);
	    			String sFilePath2 = sPath.replace(sFileName2, "");
	    	        sftpUtil.download(sFilePath2, sFileName2,sFilePath2 ,sFileName2,p);
	    	        sFilePath = sFilePath + sPath + "@";
	    		}
	    		rs2.close();
	    		ps2.close();
	            //断开连接
	    		sftpUtil.disconnect(p);
	            System.out.println("-----sFilePath==--------"+sFilePath);
				//文件客户名称+身份证号码命名
	            sFileName = sCustomerName+ "_"+ sCertID + "_";
	            sUpFilePath = "/wls/filesave/tempfile/BatchEmail";//设置本机临时文件路径
				//压缩文件
				if (!"".equals(sFilePath)) {
					sFileName = CredteZip(sFilePath,sUpFilePath,sFileName);
					sZipFileName= sZipFileName+sFileName+"@";
				}
				System.out.println("-----sImageFileName==--------"+sZipFileName);
			}
			//生成征信查询日志流水号(当前日期+5位流水)
			sFileName = "";
			sZipName ="";
			//查询征信查询日志表中的同一天的最大流水号
			String sSql = "select max(SerialNo) as sZipLogID from Zip_Log where LineID=? and SerialNo like ?";
			String sZipLogPrefix = bDay.replaceAll("/","") + "%";
			PreparedStatement ps4 = prepare(sqlca, sSql, sLineID, sZipLogPrefix);
			ResultSet rs4 = ps4.executeQuery();
			while(rs4.next()) {
				sZipLogID=DataConvert.toString(rs4.getString("sZipLogID"));
			}
			if("".equals(sZipLogID)){
				//没有值则插入第一条
				sZipLogID=bDay.replaceAll("/", "") + "00001";
				PreparedStatement psIns = prepare(sqlca, "INSERT INTO Zip_Log (SerialNo, LineID,CustomerName) VALUES "+
				"(?,?,?)", sZipLogID, sLineID, sCustomerName);
				psIns.executeUpdate();
				psIns.close();
			}else{
				String sPathType="", sDocumentIDType="";
				NumberFormat fm = NumberFormat.getInstance();
				fm.setMinimumFractionDigits(0);
				//设置数字整数数的最小位数
				fm.setMinimumIntegerDigits(5);
				// Splits the serial into an 8-character date part and a 5-digit counter at
				// positions 8 to 13, so it relies on serials being exactly that shape.
				String sSerial1 = sZipLogID.substring(0,8);
				int iSerial2 = Integer.parseInt(sZipLogID.substring(8,13));
				//序号累加
				iSerial2++;
				// With at least 5 integer digits, 41 formats as "00042" after the increment.
				// Values of 1000 or more may get grouping separators, for example "12,345", which
				// the replaceAll below strips.
				String sSerial2 = fm.format(iSerial2);
				//重新组成序号
				sZipLogID = sSerial1+sSerial2;
				sZipLogID=sZipLogID.replaceAll(",","");
				PreparedStatement psIns = prepare(sqlca, "INSERT INTO Zip_Log (SerialNo, LineID,CustomerName) VALUES "+
				"(?,?,?)", sZipLogID, sLineID, sCustomerName);
				psIns.executeUpdate();
				psIns.close();
			}
			// Commits the new Zip_Log row before reading it back, so the value re-read below is
			// the one just inserted.
			sqlca.conn.commit();
			rs4.close();
			ps4.close();
			ps4 = prepare(sqlca, sSql, sLineID, sZipLogPrefix);
			rs4 = ps4.executeQuery();
			while(rs4.next()) {
				sZipLogID=DataConvert.toString(rs4.getString("sZipLogID"));
			}
			rs4.close();
			ps4.close();
			//查询征信渠道机构名称
			if ("RL20150331000005".equals(sLineID)) {
				sLineID = "RL20141128000002";
			}
			PreparedStatement ps5 = prepare(sqlca, "select partnername from cl_info_p where lineid=?", sLineID);
			ResultSet rs5 = ps5.executeQuery();
			while(rs5.next()){
				sChannelName = DataConvert.toString(rs5.getString("partnername"));
			}
			System.out.println("-------------------->>>>"+sChannelName);
			rs5.close();
			ps5.close();
			//压缩文件名称
			sFileName = "征信查询请求名单"+ "_"+sChannelName+"_"+sZipLogID;
			sUpFilePath = "/wls/filesave/tempfile/BatchEmail";//设置本机临时文件路径
			//压缩文件
			if (!"".equals(sZipFileName)) {
				// Zips the per-applicant zips together into one bundle; sZipName stays empty when
				// no applicant had documents.
				sZipName = CredteZip(sZipFileName,sUpFilePath,sFileName);
			}
			//生成excel文件
			String sFileNamePath = CreateXls(sqlca,sUpFilePath,sFileName,serialNolist);
			//邮件主题
			String Subject = "大数金融请求查询个人信用报告"+sZipLogID+"-"+sOrgName;
			System.out.println("-----sFilePath==--------"+sFilePath);
			//发送邮件
			HashMap hps = new HashMap();
			hps.put("Subject", Subject); 					// 邮件主题
			hps.put("ToAddress", Recipient); 			// 收件人地址
			hps.put("FromAddress", Sender);  		// 发件人地址
			hps.put("PassWord", sPassWord);  		// 密令
			hps.put("ToCarbonCopyAddress", Copied);       // 抄送地址
			// The mail path attaches only the Excel file when no bundle exists, and otherwise
			// attaches the bundle and the Excel file as a comma-separated pair.
			if ("".equals(sZipName))
			{
				hps.put("AttachFileNames", sFileNamePath);
			}else{
				hps.put("AttachFileNames", sZipName+","+sFileNamePath);
			}
			String ImagePath="";//文件路径
			if("1".equals(sSendImageFlag)){
				String sParameters = "";
				for(int j = 0; j < serialNolist.length; j++){
					sParameters = sParameters + "'"+serialNolist[j]+"',";
				}
				// Drops the final comma from the quoted list; sParameters is only printed.
				sParameters = sParameters.substring(0,sParameters.lastIndexOf(","));
				
				//先把文件上传到DSPS服务器
		        //连接SFTP服务器
		    	String sDSPShost = EnvTools.getProperty("DSPShost");
		    	int sDSPSpost =DataConvert.toInt(EnvTools.getProperty("DSPSpost")); 
		    	String sDSPSUser = EnvTools.getProperty("DSPSUser");
		    	String sDSPSpass =EnvTools.getProperty("DSPSpass");
		    	String sDSPSroot = EnvTools.getProperty("DSPSroot");
		    	String sDSPSFilePath = EnvTools.getProperty("DSPSFilePath");
		    	// The remote folder is the configured DSPS path plus today's date; the local
		    	// mkdirs only creates the same path on this machine.
		    	String sFilePathIMG = sDSPSFilePath + "/" + StringFunction.getToday();
		    	//检查目录，不存在则新建
		    	File file = new File(sFilePathIMG);
				if (!file.exists()) {
					file.mkdirs();
				}
	    		SftpUtil sftpUtil = new SftpUtil();
	    		ChannelSftp p = sftpUtil.connect(sDSPShost, sDSPSpost, sDSPSUser, sDSPSpass, sDSPSroot);
	    		try{
					// The remote file name is the part after the last "/", so "/t/a.xls" uploads
					// as "a.xls".
					sftpUtil.uploadFile(sDSPSroot, sFileNamePath, sFileNamePath.substring(sFileNamePath.lastIndexOf("/")).replace("/",""), sFilePathIMG, p);
					// The zip is uploaded only when one was created.
					if (!"".equals(sZipName)) {
						sftpUtil.uploadFile(sDSPSroot, sZipName, sZipName.substring(sZipName.lastIndexOf("/")).replace("/",""), sFilePathIMG, p);
					}
	    		}catch (Exception e) {
					e.printStackTrace();
					// Upload errors are rethrown with a message, and the finally block still
					// closes the SFTP session.
					throw new Exception("上传文件时报错：" + e.getMessage());
				}finally {
		            //断开连接
		    		sftpUtil.disconnect(p);
				}
				
				List list = new ArrayList();	
				System.out.println("---------sParameters ----------1-- "+ sParameters);
				// Builds one map per returned row, keyed APPLYID, CERTID and CUSTOMERNAME, for the
				// DSPS request and for insertDB.
				PreparedStatement ps6 = prepare(sqlca, "Select AheadWill_Info.SerialNo,CertID,CustomerName  from AheadWill_Info,ploan_setup where AheadWill_Info.SerialNo in ("+placeholders(serialNolist.length)+") and isdspc = '0' ", serialNolist);
				ResultSet rs6 = ps6.executeQuery();
			    while (rs6.next()) {
			    	HashMap map6 = new HashMap();
					map6.put("APPLYID", DataConvert.toString(rs6.getString("SerialNo")));
					map6.put("CERTID", DataConvert.toString(rs6.getString("CertID")));
					map6.put("CUSTOMERNAME", DataConvert.toString(rs6.getString("CustomerName")));
					
					list.add(map6);
				}
				rs6.close();
				ps6.close();
				//request参数
				HashMap map = new HashMap();
				map.put("QueryOrgID", sLineID);
				map.put("Email", Recipient);
				map.put("Sender", Sender);
				map.put("PassWord", sPassWord);
				// ImagePath is empty when there is no bundle; otherwise it names the uploaded zip
				// under the dated remote folder.
				map.put("ImagePath", "".equals(sZipName) ? "" : sFilePathIMG + "/" + sZipName.substring(sZipName.lastIndexOf("/")).replace("/",""));
				map.put("ExcelPath", sFilePathIMG + "/" + sFileNamePath.substring(sFileNamePath.lastIndexOf("/")).replace("/",""));
				map.put("Subject", Subject);
				map.put("Copied", Copied);
				map.put("ReportList",list);
				//发送至DSPS
				SendImageToDSPS s = new SendImageToDSPS();
				sReurn = s.execute(map,sqlca);
				// Logging and flag updates happen only on an exact "succeed"; any other reply is
				// just returned.
				if("succeed".equals(sReurn))
				{
					insertDB(sqlca,list,sReurn);
					System.out.println("-------sParameters------2----"+ sParameters);	
					// Parameter 1 is the timestamp and the serials bind from index 2. Rows that
					// already have an EmailDate are left unchanged, so a resend keeps the first
					// send date.
					PreparedStatement psUpd = prepare(sqlca, "update AheadWill_Info set EmailFlag='1',EmailDate=? where SerialNo in("+placeholders(serialNolist.length) + ") and EmailDate is null and isdspc = '0'");
					psUpd.setString(1, StringFunction.getTodayNow());
					for(int j = 0; j < serialNolist.length; j++){
						psUpd.setString(j + 2, serialNolist[j]);
					}
					psUpd.executeUpdate();
					psUpd.close();
					sqlca.conn.commit();
				}
	    	}else
	    	{
	    		//邮件发送
			    MailWillSender sender = new MailWillSender(hps);
			    sReurn = sender.mailSendWill();
	    	}
		    System.out.println("-----sReurn==--------"+sReurn);
		    return sReurn;
	}
	
	/**
	 * Binds every value as a string at positions 1..n in order, so the caller must pass as many
	 * values as the SQL has "?" marks. When no values are passed, the statement is returned
	 * unbound for the caller to fill.
	 */
	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}
	
	/**
	 * placeholders(3) gives "?,?,?"; a count of 0 gives an empty string.
	 */
	private static String placeholders(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			if (i > 0) sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}
	
	public boolean isMail(String mailaddress) {
	       Pattern p =
	            Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
	       Matcher m = p.matcher(mailaddress);
	       return m.matches(); 
	}
	
	/**
	 * Returns "<dir>/<name>.zip" when FileToZip.fileDeleteToZip reports success, and an empty
	 * string otherwise; callers treat the empty string as meaning no zip exists.
	 */
	public static String CredteZip(String sFilePath,String sUpFilePath,String sFileName) {
	        String sFileZipName = "";	
	        if(FileToZip.fileDeleteToZip(sFilePath,sUpFilePath,sFileName)) {
        		sFileZipName = sUpFilePath +"/"+ sFileName + ".zip" ; 
        		System.out.println(">>>>>>>>文件打包成功<<<<<<<<" + "sFileName="+sFileZipName);
            }else{
        		System.out.println(">>>>>>>>文件打包失败<<<<<<<<");
            }
	        return sFileZipName;
	}
    
	/**
	 * Writes every "@"-separated source file into "<dir>/<name>.zip" as a flat entry named by its
	 * file name, with GBK-encoded entry names. When the zip already exists, nothing is written and
	 * false is returned. Any failure is rethrown unchecked.
	 */
	public static boolean fileToZip(String sourceFilePath,String sUpFilePath,String fileName) { 
		boolean flag = false; 
        File sourceFile = null; 
        FileInputStream fis = null; 
        BufferedInputStream bis = null; 
        FileOutputStream fos = null; 
        ZipOutputStream zos = null; 
        String sFileZipName = sUpFilePath +"/"+ fileName + ".zip" ; 
        try { 
            File zipFile = new File(sFileZipName);
            if(!zipFile.exists()){ 
            	fos = new FileOutputStream(zipFile); 
                zos = new ZipOutputStream(new BufferedOutputStream(fos));
                zos.setEncoding("GBK");
                String[] filePathlist = sourceFilePath.split("@");//文件列表
                for(int i=0;i<filePathlist.length;i++){
	                sourceFile = new File(filePathlist[i]);
	                byte[] bufs = new byte[1024*10]; 
	                ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
	                zos.putNextEntry(zipEntry); 
	                // copy文件到zip输出流中 
	                fis = new FileInputStream(sourceFile); 
	                bis = new BufferedInputStream(fis, 1024*10); 
	                int read = 0; 
	                // Copies in 10 KB chunks until read returns -1 at end of file.
	                while ((read = bis.read(bufs, 0, 1024*10)) != -1) { 
	                	zos.write(bufs, 0, read); 
	                } 
                }
                flag = true; 
            }else{
            	System.out.println(">>>>>>>>>>>>"+sUpFilePath+" 目录下存在名字为："+fileName+".zip 的打包文件<<<<<<<<<<<<<");
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
            throw new RuntimeException(e); 
        } finally { 
            // 关闭流 
            try { 
                if (null != bis) bis.close(); 
                // Closing the zip stream also finishes the archive's central directory.
                if (null != zos) zos.close(); 
            } catch (IOException e) { 
            	e.printStackTrace(); 
            	throw new RuntimeException(e); 
            } 
        } 
        return flag; 
    } 
	
	//生成Xls文件
	public static String CreateXls(Transaction Sqlca,String sUpFilePath,String sFileName,String[] fileArray) throws Exception {
			//生成文件
			String sPath = "/" + sFileName + ".xls";
	        File file = new File(sUpFilePath + sPath);
			if(file.exists()){
				System.out.println(">>>>>>>>>>>>"+sUpFilePath+" 目录下存在名字为："+sPath+".zip 的打包文件<<<<<<<<<<<<<");
			}
			FileOutputStream os = new FileOutputStream(file);
			WritableWorkbook wwb= Workbook.createWorkbook(os);
            //创建一个工作表book
            WritableSheet sheet=wwb.createSheet("征信查询请求名单", 0);
            //上方的lable列，
            String[] fields = "序号,客户名称,身份证号码,客户经理姓名,所属分公司,申请查询日期".split(",");
            int k = 0;
            // 设置列宽并写入列头
            for(int t = 0; t < fields.length; t++){
	            sheet.setColumnView(t, 20);
                // Row 0 holds the six headers at width 20, and data rows start at row 1.
                sheet.addCell(new Label(k,0,fields[t].trim()));
                k++;
            }
            // The selected columns follow the header order, so column n of the sheet reads result
            // column n+1; the apply date is the curdeductdate from ploan_setup plus the current
            // hour and minute.
            PreparedStatement ps1 = prepare(Sqlca, "Select rownum as CountID,CustomerName,CertID,getUserName(SalesManager) as UserName,getOrgName(InputOrgID) as OrgName,ploan_setup.curdeductdate||to_char(sysdate, ' hh24:mi') as ApplyDate"+" from AheadWill_Info,ploan_setup where AheadWill_Info.SerialNo in ("+placeholders(fileArray.length)+") and isdspc = '0' ", fileArray);
            ResultSet rs1 = ps1.executeQuery();
            int m=1;
            while (rs1.next()) {
	            for(int n = 0; n < fields.length; n++){
	            	if(n == 4){
	            		// Column 4 is the branch name, with its branch suffix removed.
	            		sheet.addCell(new Label(n,m,rs1.getString(n+1).replace("分公司", "")));
	                }
	            	else{
	            		sheet.addCell(new Label(n,m,rs1.getString(n+1)));
	                }
		        }
	            m=m+1;
            }
            rs1.close();
            ps1.close();
            wwb.write();
            wwb.close();
            os.close();
			return sUpFilePath + sPath;
	}
	
	/**
	 * Adds one sendmail_status row per report entry, each with a new serial from
	 * DBFunction.getSerialNo. It marks the matching AheadWill_Info row as submitted and commits
	 * once at the end, so the batch and the updates land together.
	 */
	public void insertDB(Transaction Sqlca,List<HashMap<String,String>> list1,String Message) throws Exception{
		//插入发送日志
			PreparedStatement pstmt = Sqlca.conn.prepareStatement("insert into sendmail_status("+
					    "serialno,objectno,certtype,certid,customername,"+
					    "ReportStatus,ReportMessage,InputDate)"+
					    "values(?,?,?,?,?,?,?,?)");
			for(int i = 0; i < list1.size(); i++){
				pstmt.setString(1,DBFunction.getSerialNo("sendmail_status", "SerialNo", Sqlca));
				pstmt.setString(2,list1.get(i).get("APPLYID"));
				// The maps built in sendDSPM have no CERTTYPE key, so whatever the map returns for
				// it is bound here.
				pstmt.setString(3,list1.get(i).get("CERTTYPE"));
				pstmt.setString(4,list1.get(i).get("CERTID"));
				pstmt.setString(5,list1.get(i).get("CUSTOMERNAME"));
				pstmt.setString(6,"0");
				pstmt.setString(7,"已提交，请等待征信报告返回");
				pstmt.setString(8,StringFunction.getToday() + " " + StringFunction.getNow());
		    	pstmt.addBatch();
				//更新申请信息表报送状态
				PreparedStatement psUpd = prepare(Sqlca, "update aheadwill_info set reportstatus='0' , reportmsg='提交成功' where serialno=?",
						list1.get(i).get("APPLYID"));
				psUpd.executeUpdate();
				psUpd.close();
			}
			pstmt.executeBatch();
			Sqlca.conn.commit();
	}
}
