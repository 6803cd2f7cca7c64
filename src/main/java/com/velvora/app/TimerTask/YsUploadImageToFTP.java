/*
 * Finds disbursed loans whose images have not yet been gathered, downloads each loan's stored
 * pages over SFTP into a folder named for today's date, then zips that folder and sends the
 * archive to a second SFTP server. runOTC drives the job: it queries candidate rows, calls
 * CreateFile once for the dated folder and getImageData per row, and flags a row's exist_images as
 * 'Y' only when getImageData returned a non-empty path list. Both helpers read host settings from
 * the one Properties object loaded in runOTC, and all SQL runs on the connection opened at the
 * start. A failed upload mails an alert to the address passed in.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.CalculationTools;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.datax.gci.SftpUtil;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs as a scheduled task through runOTC; ToAddress receives the alert mail if the upload fails,
 * and Description is not read here.
 */
public class YsUploadImageToFTP extends TimerOTC{


	@Override
	public String runOTC(String ToAddress, String Description) throws Exception {
		System.out.println("-------------------进入了YsUploadImageToFTP------------------------");
		DataBase dataBase = new DataBase();
		Connection cn = dataBase.getConnection();
		Transaction Sqlca = new Transaction(cn);
		// With auto-commit on, each exist_images update is committed as soon as it runs, so the
		// getAutoCommit checks in the batch counter below never issue an explicit commit.
		Sqlca.conn.setAutoCommit(true);
		ResultSet rs = null;
		PreparedStatement ps = null;

		//查询下载影像的时间配置
		String sftpDateConfig  = Sqlca.getString("select Attribute1 from code_library where codeno = 'YSsftpDateConfig'");
		List<Map<String,String>> downloadMaps=new ArrayList<Map<String,String>>();
		// Only RuntimeException is caught below, so an SQLException from this query leaves runOTC
		// before any folder is made or any download starts.
		try {
			// Once a row is flagged 'Y' it drops out of later runs, while a row whose download
			// failed keeps exist_images null and is picked up again next time.
			String uploadImageSql = "select ba.serialno serialno, ci.customername customername," +
					" ci.certid certid ,bp.serialno sSerialno" +
					"   from business_putout bp, business_apply ba, customer_info ci" +
					"  where ba.bar_code_no = bp.bar_code_no" +
					"    and bp.customerid = ba.customerid" +
					"    and bp.customerid = ci.customerid" +
					"    and bp.putoutstatus = '1'" +
					"    and bp.exist_images is null" +
					"    and bp.putoutdate > ?";
					System.out.println("-------YsUploadImageToFTP------:"+uploadImageSql);
			ps = cn.prepareStatement(uploadImageSql);
			ps.setString(1, sftpDateConfig);
			rs = ps.executeQuery();
			while(rs.next()){
				Map<String,String> data =new HashMap<String,String>();
				data.put("serialno", DataConvert.toString(rs.getString("serialno")));
				data.put("customername", DataConvert.toString(rs.getString("customername")));
				data.put("certid", DataConvert.toString(rs.getString("certid")));
				data.put("sSerialno", DataConvert.toString(rs.getString("sSerialno")));
				downloadMaps.add(data);
			}
			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
		} catch (RuntimeException e) {
			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
			e.printStackTrace();
		}
		// Nothing is loaded, created or uploaded when no rows matched.
		if(downloadMaps!=null&&downloadMaps.size()>0){ 
			Properties properties = new Properties();
			properties.load(new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties"));
			// Every customer's subfolder is made under this one dated folder, and this folder is
			// what gets zipped later.
			String createFilePath = this.CreateFile(properties);
			// Holds the last non-empty path list returned by getImageData and serves only as a
			// sign that at least one image was downloaded.
			String serialNO = null;
			int i = 0;
			for(int m = 0;m<downloadMaps.size(); m++){
				Map<String, String> map = downloadMaps.get(m);
				String customername = map.get("customername"); // 客户名称
				String certid = map.get("certid"); 	// 证件号
				String putoutapplyserialno = map.get("serialno");// 流水号
				String sSerialno= map.get("sSerialno");//合同流水号
				// A failure in one row is caught so later rows still run; that row keeps
				// exist_images null.
				try {
					// Pages are looked up by the apply serial number, but the flag below is
					// written against the putout serial number from the same joined row.
					String filename = this.getImageData(Sqlca, putoutapplyserialno, createFilePath, customername, certid,properties);
					if(filename!=null&&!"".equals(filename)){
						serialNO=filename;
						PreparedStatement statement=cn.prepareStatement("update business_putout set exist_images = 'Y' where serialno = ?");
						statement.setString(1, sSerialno);
						statement.executeUpdate();
						statement.close();
					}
				} catch (Exception e) {
					System.out.println("YsUploadImageToFTP下载影像到本地异常：");
					e.printStackTrace();
				}//end try
				// The counter resets after reaching 1000, so when auto-commit is off a commit is
				// issued every 1001 rows, plus once more for any remainder after the loop.
				if (i == 1000)//批记录操作
				{
					if (!cn.getAutoCommit())
						cn.commit();
					i = 0;
				} else {
					i++;
				}
			}//end for
			if(i>0&&!cn.getAutoCommit())
				cn.commit();
			//影像生成压缩包后上传影像到影像服务器
			if(serialNO!=null&&!"".equals(serialNO)){
				//生成压缩包数组
				File[] listFiles  = null;
				CalculationTools cacu = null;
				cacu = new CalculationTools();
				listFiles = new File[1];    // 要压缩的文件
				// The whole dated folder, with every customer subfolder, goes into one archive
				// beside it named the folder path plus .zip.
				listFiles[0] = new File(createFilePath);
				File zipFile = new File(createFilePath+".zip");
				//执行压缩打包
				cacu.ZipFiles(zipFile, "", listFiles);
				try {
					SftpUtil sftpUtil = new SftpUtil();
					//连接服务器，提供用户名和密码  
			        ChannelSftp sftp = sftpUtil.connect(properties.getProperty("YS_FTP_IP").trim(), 
			        		Integer.parseInt(properties.getProperty("YS_FTP_PORT").trim()),
			        		properties.getProperty("YS_FTP_USERNAME").trim(), 
			        		properties.getProperty("YS_FTP_PASSWORD").trim(), 
			        		properties.getProperty("YS_FTP_ROOT").trim());
			        // Takes the part after the last slash, so a folder ending in /yyyyMMdd gives
			        // the remote file name yyyyMMdd.zip.
			        String localZipFile = createFilePath.substring(createFilePath.lastIndexOf("/")+1)+".zip";
			        //上传文件  
			        sftpUtil.uploadFolderFile(properties.getProperty("YS_FTP_ROOT").trim(), createFilePath+".zip", localZipFile, properties.getProperty("YS_FTP_SAVE_PATH").trim(), sftp);  
				} catch (Exception e) {
					e.printStackTrace();
					//邮件提醒
					SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
					String format = dateForm.format(new Date());
					HashMap<String,String> mailUtil=new HashMap<String, String>();
					mailUtil.put("Subject", "【异常监控】无银盛影像上传");
					mailUtil.put("Description", "日期"+format+"没有产生影像压缩包，请核实。异常信息："+e.getMessage());
					mailUtil.put("ToAddress", ToAddress.trim());
					MailSender mailSender=new MailSender(mailUtil);
					mailSender.mailSend();
				} 
			}else{
				System.out.println("YsUploadImageToFTP 没有影像上传到");
			}//end if
		}//影像下载集合有值
		Sqlca.conn=null;
		dataBase.close();
		System.out.println("-------------------结束了YsUploadImageToFTP------------------------");
		return "";
	}
	

	// 以当前日期命名文件夹
		private String CreateFile(Properties properties) throws Exception {
			String root = null;// 项目root目录
			String sReturnPath = "";
			String fileName = "";// 文件夹名称
			// root：项目root目录
			root = properties.getProperty("DSPM_IMAGE_PATH").trim();
			// 获取当前日期作为文件夹名称
			SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
			fileName = dateForm.format(new Date());
			sReturnPath = root + "/" + fileName;
			if (sReturnPath.equals(""))
				return sReturnPath;
			try {
				// 如果文件夹为空则创建
				File fileObj = new File(sReturnPath);
				if (!fileObj.exists()) {
					fileObj.mkdirs(); // 父文件夹不存在会自动创建
					System.out.println("！！保存附件文件路径[" + sReturnPath
							+ "]创建成功！！");
				}
			} catch (Exception e) {
				System.out.println("]" + sReturnPath + "]目录无法创建,请联系管理员！");
			}
			return sReturnPath;
		}
		

		/**
		 * Downloads every page stored for one apply serial number into
		 * createFilepath/customername_certid/ and returns the local paths, each followed by '@',
		 * or an empty string when no page exists.
		 */
		public String getImageData(com.velvora.are.sql.Transaction Sqlca, String serialNO, String createFilepath, String customername, String certid, Properties properties) throws Exception{
			String sSql = "";// --- 执行SQL
			ResultSet rs = null;// 记录集
			String imagePath = "";// 保存路径
			String sFileName = "";// 文件名称
			String imageObject = "";// 影像获取地址（服务器上地址）
			String localImageObject = "";// 影像获取地址（本地地址）
			String filenames = "";

			sSql = "select DocumentID from ecm_page where TYPENO='1030' and ObjectNo=?";
			// The cursor must be scrollable because the first row is peeked at to decide whether
			// to connect, then rewound with beforeFirst so the loop below still sees it.
			PreparedStatement ps = Sqlca.conn.prepareStatement(sSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, serialNO);
			rs = ps.executeQuery();
			SftpUtil sftpUtil = new SftpUtil();
			ChannelSftp channel = null;
			// 有影像资料时才连接服务器并创建本地文件夹
			if (rs.next()) {
				rs.beforeFirst();
				//连接服务器，提供用户名和密码  
		        channel = sftpUtil.connect(properties.getProperty("DSF_IP").trim(), 
		        		Integer.parseInt(properties.getProperty("DSF_PORT").trim()),
		        		properties.getProperty("DSF_USERNAME").trim(), 
		        		properties.getProperty("DSF_PASSWORD").trim(), 
		        		properties.getProperty("DSF_ROOT").trim());
				imagePath = createFilepath + "/" + customername + "_"
				+ certid;
				localImageObject = imagePath + "/";
				if (!localImageObject.equals("")) {
					// 如果文件夹为空则创建
					File fileObj = new File(localImageObject);
					if (!fileObj.exists()) {
						fileObj.mkdirs(); // 父文件夹不存在会自动创建
						System.out.println("！！客户影像资料保存附件文件路径[" + localImageObject
								+ "]创建成功！！");
					}
				}
			}

			while (rs.next()) {
				imageObject = DataConvert.toString(rs.getString("DocumentID"));
				if (imageObject == null)
					imageObject = "";
				// The file name must be the ninth '/'-separated segment: /a/b/c/d/e/f/g/p.jpg
				// splits with an empty first element, so index 8 is p.jpg; fewer segments throw,
				// which the caller catches for that row.
				sFileName = imageObject.split("/")[8];//获取文件名
				// Removing the name leaves the remote directory with its trailing slash, which
				// download receives separately from the file name.
				imageObject = imageObject.replace(sFileName,"");	//去掉URL的文件名
				//下载影像到本地文件夹
			    sftpUtil.download(imageObject, sFileName, localImageObject, sFileName, channel);
			    // Each entry is the local folder plus the file name followed by '@', so two pages
			    // give path1@path2@.
			    filenames = filenames+localImageObject+sFileName+"@";
			}//while循环
			rs.close();
			ps.close();
			sftpUtil.disconnect(channel);
			return filenames;
		}

}
