/*
 * Collects the credit-query material for a set of applications and hands it off, either to a DSPS
 * HTTP service or by email. run splits the "@"-joined SerialNO attribute and reads the mail
 * settings for the org and line. It works out which image subtypes to export, then calls
 * downloadFile to build a zip of per-applicant image zips and CreateXls to write the applicant
 * list beside it. downloadFile must run first: it sets baseUrl, which fixes the folder CreateXls
 * writes into, and it fills maplist, which sendToDsps posts as the report list. All work shares
 * the caller's Transaction with auto-commit off; run and insertDB commit or roll back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;

import jxl.Workbook;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendWillEmailNewDISP extends Bizlet {
	/**
	 * Rows re-read after a successful DSPS call and passed to insertDB; nothing in this class
	 * clears it, so it grows if one instance runs more than once.
	 */
	List<HashMap<String,String>> att1 = new ArrayList<HashMap<String,String>>();
	/**
	 * Filled by downloadFile with one APPLYID/CERTID/CUSTOMERNAME map per applicant row found; run
	 * checks its first entry and sendToDsps sends it as REPORTLIST. It is not cleared either.
	 */
	List<HashMap<String,String>> maplist = new ArrayList<HashMap<String,String>>();
	/**
	 * 10 KB copy buffer shared by both zip-copy loops in downloadFile.
	 */
	byte[] bufs = new byte[1024 * 10];
	/**
	 * Set by downloadFile to the numbered export folder, ending in a separator; it keeps its
	 * previous value if downloadFile fails before setting it.
	 */
	private String baseUrl = "";
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// The result starts as "failure" and keeps its last assigned value when an exception is
		// caught below.
		String sReturn = "failure";
		String serialNo = (String)this.getAttribute("SerialNO");
		String inputUser = (String)this.getAttribute("inputUser");
		String LineID = (String)this.getAttribute("LineID");
		String OrgID = (String)this.getAttribute("OrgID");
		// Missing attributes become empty strings, so the split and the SQL binds below never get
		// null.
		if(serialNo == null) serialNo = "";
		if(inputUser == null) inputUser ="";
		if(LineID == null) LineID ="";
		if(OrgID == null) OrgID ="";

		// E.g. "A1@A2" gives ["A1","A2"], which bind in order to the IN (?,?) placeholders of
		// later queries.
		String[] serialNos = serialNo.split("@");
		// Writes made during the send stay pending until one of the explicit commits or rollbacks
		// below.
		Sqlca.conn.setAutoCommit(false);
		try {
			try{
			
			String sSql = "";
			String sEmail = "";//    收件人地址
			String sFromAdress = "";// 发件人地址
			String sToCarbonCopyAddress = "";// 抄送人地址
			String sPassWord = "";
			String sSubject = "";// 主题
			String sBatchNo = "";
			String sPartnerName = "";
			
			// Only the first row in SerialNo order is read; with no row the addresses and partner
			// name stay empty.
			System.out.println("send "+(sSql = " Select dispRecipient Recipient,dispSender Sender,dispCopied Copied,"
					+ "dispSenderPassWord SenderPassWord,partnername from Mail_CONFIG where BelongOrg =? and LineID=? order by SerialNo"));
			PreparedStatement mailPs = prepare(Sqlca, sSql, OrgID, LineID);
			ResultSet rs = mailPs.executeQuery();
			if (rs.next()) {
				sEmail = DataConvert.toString(rs.getString("Recipient"));
				sFromAdress = DataConvert.toString(rs.getString("Sender"));
				sToCarbonCopyAddress = DataConvert.toString(rs.getString("Copied"));
				sPassWord = DataConvert.toString(rs.getString("SenderPassWord"));
				sPartnerName = DataConvert.toString(rs.getString("partnername"));
				if (sEmail == null) sEmail = "";
				if (sFromAdress == null) sFromAdress = "";
				if (sToCarbonCopyAddress == null) sToCarbonCopyAddress = "";
				if (sPassWord == null) sPassWord = "";
			}
			rs.close();
			mailPs.close();
			
			/****************附件中的内容**********************/
			//不需要影像的字段字段值
			String sNeedImage = queryString(Sqlca, "select max(needimage) from query_org_configure   where serialno =? ", LineID);
			//需要导出影像的字段值
			String sNeedExportImage = queryString(Sqlca, "select max(needexportimage) from query_org_configure   where serialno =? ", LineID);
			
			//影像的字段值
			StringBuffer sImageIndex = new StringBuffer();
			// Both settings are "@"-lists: needimage is sorted, and each number in needexportimage
			// picks the entry one past that position. E.g. "@b@a" splits to ["","b","a"] and sorts
			// to ["","a","b"]; an export list "0@1" then yields "a,b". needexportimage is split
			// without a null check, so it must be present whenever needimage is.
			if(sNeedImage!= null && !"".equals(sNeedImage))
			{
				String sEXPORTIMAGESTIPPED[] = sNeedImage.split("@");
				String sEXPORTIMAGEINDEX[] = sNeedExportImage.split("@");
				Arrays.sort(sEXPORTIMAGESTIPPED);//对数组进行排序
				//取出每个需要的影像字段值对应的index值
				
				if(sEXPORTIMAGESTIPPED.length > 0){
					for(int i=0 ;i<sEXPORTIMAGEINDEX.length ; i++){
						if(i == 0){
							sImageIndex.append(sEXPORTIMAGESTIPPED[Integer.parseInt(sEXPORTIMAGEINDEX[i])+1]);
						}else{
							sImageIndex.append(","+sEXPORTIMAGESTIPPED[Integer.parseInt(sEXPORTIMAGEINDEX[i])+1]);}
						}
				}
			}
			// Sizes are summed in KB, each file counting length/1024 + 1, so a 2500-byte file
			// counts as 3.
			long attachFileSize = 0;
			// Fetched before downloadFile, whose Zip_Log rows are written with this batch number.
			String sBatchNo2 =getBatchNo(Sqlca,LineID);//当日该条线最大批次号 + 1
			String sAttachFileNames = "";
				// An empty return means building the image zip failed, and then no image size is
				// added.
				sAttachFileNames = downloadFile(Sqlca, serialNo.replaceAll("@", ","), sImageIndex.toString(), sPartnerName, LineID,sBatchNo2);
				if(sAttachFileNames != null && !"".equals(sAttachFileNames)){
					File file = new File(sAttachFileNames);
					if(file.exists()){
						attachFileSize +=(file.length()/1024)+1;
						System.out.println("attachFileSize1======="+attachFileSize);
					}
				}
				
			String sDate = "";
			sDate=sBatchNo2;
			
			// sBatchNo is still empty here, so the name ends with the partner name, "_" and the
			// batch number.
			String sDSPCExcelName = "征信查询请求名单_"+sPartnerName+"_"+sBatchNo+sDate;
			String sExcelPath = "";
			// baseUrl now holds the folder downloadFile just created, so the spreadsheet lands
			// beside the image zip.
			sExcelPath =CreateXls(Sqlca, baseUrl,sDSPCExcelName, serialNos);
			if(sExcelPath != null && !"".equals(sExcelPath))
			{
				File file = new File(sExcelPath);
				if(file.exists())
				{
					attachFileSize +=(file.length()/1024)+1;
					System.out.println("attachFileSize2======="+attachFileSize);
				}
			}
			
			// The limit is read in MB and compared with the KB total: the default of 10 allows up
			// to 10240 KB. Over the limit, everything is rolled back and nothing is sent.
			String sAttachFileSizeMax = EnvTools.getProperty("SendWillEmailNew.attachFileSizeMax");
			if(sAttachFileSizeMax == null || sAttachFileSizeMax.isEmpty()){
				sAttachFileSizeMax = "10";
			}
			if((attachFileSize)>(Long.parseLong(sAttachFileSizeMax))*1024){
				Sqlca.conn.rollback();
				sReturn = "超过附件最大发送限制";
			}else{
				sSubject = "华辰科技请求查询个人信用报告"+sBatchNo+"-"+sDate;
				String OrgName = queryString(Sqlca, "select max(orgname) from query_org_configure   where serialno =? ", LineID);
				// Only this second subject reaches the send; it carries the batch number held in
				// sDate.
				sSubject = "明鉴-"+OrgName+"-华辰科技请求查询个人征信报告"+sDate;
				
				// An IsCredit item of "1" selects the DSPS path; any other value, or none, falls
				// through to email.
				String isdisp = Sqlca.getString("select itemno from code_library where codeno = 'IsCredit' and isinuse = '1' ");
				System.out.println("isCredit:"+isdisp);
				if(isdisp!=null && "1".equals(isdisp)){
					System.out.println("isCredit:222");
					// downloadFile must have recorded at least one applicant. A null APPLYID still
					// passes, since only "" is rejected.
					if(maplist.size() >0 && !"".equals(maplist.get(0).get("APPLYID"))){
						// sendToDsps returns the service RETCODE, "FALSE" or ""; only "SUC000"
						// counts as success.
						if("SUC000".equals(sendToDsps(LineID,sSubject,sAttachFileNames,sExcelPath,maplist,Sqlca,OrgID))){
							//调用成功,写入日志入库
							String sql = "Select AheadWill_Info.SerialNo,CertID,CustomerName  "+
									" from AheadWill_Info,ploan_setup where AheadWill_Info.serialno in ("+placeholders(serialNos.length)+") and isdspc = '1' ";
							// Binds every serial number from the split into the IN list.
							PreparedStatement resPs = prepare(Sqlca, sql, serialNos);
							ResultSet res = resPs.executeQuery();
							while(res.next()){
								HashMap<String, String> hm = new HashMap<String, String>();
								hm.put("APPLYID", DataConvert.toString(res.getString("SerialNo")));
								hm.put("CERTID", DataConvert.toString(res.getString("CertID")));
								hm.put("CUSTOMERNAME", DataConvert.toString(res.getString("CustomerName")));
								att1.add(hm);
							}
							res.close();
							resPs.close();
							// insertDB commits on its own, so the commit after it has nothing left
							// from this branch.
							insertDB(Sqlca,att1,"");
							Sqlca.conn.commit();
							sReturn = "succeed";
						}else{
							// Rolling back also discards the Zip_Log rows downloadFile inserted,
							// so the same batch number is handed out again next time. The early
							// returns skip the final commit.
							Sqlca.conn.rollback();
							sReturn = "调用异常";
							return sReturn;
						}
					}else{
						Sqlca.conn.rollback();
						sReturn = "数据有误";
						return sReturn;
					}
				}else {
					System.out.println("isCredit:111");
					// 整理参数
					HashMap<String, String> mailConfig = new HashMap<String, String>();
					mailConfig.put("Subject", sSubject);// 主题
					mailConfig.put("ToAddress", sEmail);// 收件人地址
					mailConfig.put("FromAddress", sFromAdress);// 发件人地址
					mailConfig.put("PassWord", sPassWord);// 密码
					mailConfig.put("ToCarbonCopyAddress", sToCarbonCopyAddress);// 抄送人地址
					// 添加附件
					if("".equals(sAttachFileNames)){
						System.out.println("没有影像件");
						mailConfig.put("AttachFileNames", sExcelPath );
					}else{
						System.out.println("excel件和影像件都有");
						mailConfig.put("AttachFileNames", sAttachFileNames +","+ sExcelPath );
					}
					// 发送邮件
					MailWillSender mailWillSender = new MailWillSender(mailConfig);
					// The mail sender's string becomes run's result as it stands.
					sReturn = mailWillSender.mailSendWill();
					if ("succeed".equals(sReturn)) {
						String SerialNoList = serialNo.replace("@", "','");
						// "EmailDate is null" means a record already emailed keeps its first flag
						// and date.
						sSql = "update AheadWill_Info set EmailFlag='1',EmailDate='"+ DateTools.getCurrentOSTime() +"' where SerialNo in("+placeholders(serialNos.length)+") and EmailDate is null and isdspc = '1'";
						executeUpdate(Sqlca, sSql, serialNos);
						// Marks the linked apply_loan_info rows, found through
						// dspcrelativeserialno, as exported.
						executeUpdate(Sqlca, "update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE='"+ DateTools.getCurrentOSTime() +"' "+
						" where serialno in ( select dspcrelativeserialno from aheadwill_info where SerialNo in("
								+ placeholders(serialNos.length) + "))", serialNos);
						System.out.println(" fuck bug"+SerialNoList+"|"+SerialNoList.substring(0,SerialNoList.length() - 3));
					}
					System.out.println("-----sReurn==--------"+sReturn);
				}
				// Commits the email-path updates and the Zip_Log rows, even when the mail result
				// was not "succeed".
				Sqlca.conn.commit();
			}
			
		} catch (Exception e) {
			// Any exception after partial work rolls back all pending writes.
			Sqlca.conn.rollback();
			e.printStackTrace();
		}
			
		} catch (Throwable e) {
		}
		return sReturn;
	}
	public String getStringParam(String[] ss){
		// Quotes and comma-joins the values: ["a","b"] gives "'a','b'". An empty array leaves s
		// empty, and substring(0,-1) throws.
		String s = "";
		for (int i = 0; i < ss.length; i++) {
			s+="'"+ss[i]+"',";
		}
		return s.substring(0,s.lastIndexOf(","));
	}

	private static String placeholders(int count){
		// Builds the IN list for count binds: 3 gives "?,?,?", and 0 gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws SQLException {
		// Binds each value as a string at positions 1, 2, ... in order; the caller closes the
		// statement.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		// Returns the first column of the first row, or null when there is no row. Both the result
		// set and the statement are closed even on exception.
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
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

	private static void executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		// The affected-row count is discarded.
		PreparedStatement ps = prepare(Sqlca, sql, params);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	// 导出zip压缩文件
	public String downloadFile(Transaction Sqlca,String serialNos,String sNeedExportImages,String PartnerName,String LineID,String batchNo)
			throws ServletException, IOException {
		// Makes a new numbered folder under IMAGE_EXPORT_PATH and writes one zip per applicant
		// under its tmp subfolder. It nests each of those zips in the outer zip and logs a Zip_Log
		// row for it. It returns the outer zip path, or "" on any exception.
		String exportPath = EnvTools.getProperty("IMAGE_EXPORT_PATH");
		String tempPath = "";
		try {
			// 如果不存在配置路径则新建,第一级
			File filePath = new File(exportPath + File.separator);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			// 新建当前的序列
			int iPathNo = filePath.list().length + 1;
			// A number whose folder another send already holds passes to the next one.
			while (!new File(filePath, String.valueOf(iPathNo)).mkdir() && new File(filePath, String.valueOf(iPathNo)).exists()) {
				iPathNo++;
			}
			// The loop also stops when mkdir fails and no folder exists; that number is then used
			// anyway.
			String currentPath = iPathNo + File.separator;
			// 重新给更新时间另存一个路径
			baseUrl = exportPath + File.separator + currentPath;
			tempPath = baseUrl + "明鉴_"+PartnerName+"_华辰科技请求查询个人征信报告"+"_"+DateTools.getCurDateFormat("") + batchNo
						+ ".zip";
			
			File baseDir = new File(baseUrl);
			if (!baseDir.exists() && !baseDir.isDirectory()) {
				baseDir.mkdirs();
			}
			// Only printed.
			String downloadUrl = baseUrl + "_"+ DateTools.getCurDateFormat("-")+batchNo
					+ ".zip";
			// 定义输入输出流对象
			ZipOutputStream out1 = new ZipOutputStream(new FileOutputStream(tempPath, true));
			// 将配置表中需要导出的影像处理成需要传递的类型
			String [] images = sNeedExportImages.split(",");
			String subTypeNo = placeholders(images.length);
			
			// 添加多个影像件到zip文件中
			// 1.循环需要打包的个人
			String[] serialNo = serialNos.split(",");
			for (int i = 0; i < serialNo.length; i++) {
				String applyserialNo  = serialNo[i];	//申请流水号
				String sReportName = "select al.serialno,i.customername,i.certid,al.exportflag from apply_loan_info al , customer_info i where i.customerid=al.customerid and al.serialno = (select a.dspcrelativeserialno from aheadwill_info a where a.serialno = ?) ";
				String SERIALNO  ="";
				String CustomerName = "";
				String CertID = "";
				PreparedStatement reportPs = prepare(Sqlca, sReportName, applyserialNo);
				ResultSet rs = reportPs.executeQuery();
				// Each row adds an entry to maplist. The last row's values name the tmp zip and
				// the Zip_Log row; with no row they stay "".
				while(rs.next()){
					SERIALNO = rs.getString("serialno");
					CustomerName = rs.getString("CUSTOMERNAME");
					CertID = rs.getString("CERTID");
					
					HashMap<String,String> att = new HashMap<String,String>();
					att.put("APPLYID", SERIALNO);
					att.put("CERTID", CertID);
					att.put("CUSTOMERNAME", CustomerName);
					maplist.add(att);
					
				}
				rs.close();
				reportPs.close();
				String tempPathDir1 = baseUrl + "/tmp/" + CustomerName + "+" + CertID + ".zip";
				// A name an earlier applicant of this send took gets "+" and the position added.
				if (new File(tempPathDir1).exists()) tempPathDir1 = baseUrl + "/tmp/" + CustomerName + "+" + CertID + "+" + (i + 1) + ".zip";
				// 重新新建一个路径
				File baseDir1 = new File(baseUrl + "/tmp");
				if (!baseDir1.exists() && !baseDir1.isDirectory()) {
					baseDir1.mkdirs();
				}
				if(applyserialNo != null ){
					// 创建一个临时压缩文件
					ZipOutputStream out2 = new ZipOutputStream(new FileOutputStream(tempPathDir1));
					// 连接SFTP服务器
					SftpUtil sftpUtil  =new SftpUtil();
					// Connects to SFTP with the PENDINGLOAN_* settings and disconnects after the
					// loop. The image files themselves are read from the local paths stored in
					// documentid.
					ChannelSftp sftpSever = sftpUtil.connect(
							EnvTools.getProperty("PENDINGLOAN_IP").trim(), 
							Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()), 
							EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(), 
							EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim(), 
							EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
					// 1.遍历影像获取影像名称 影像所在的所在路径
					String zhengxinImageList = "select i.documentid imagepath,"+
					" getItemname('ImageType', i.typeno) imagetype"+
					" from ecm_page i  where i.objectno = (select a.dspcrelativeserialno from aheadwill_info a where a.serialno = ?) "+
					" and i.typeno = '4210' and  i.subtypeno in ("+subTypeNo+")";
					PreparedStatement asrPs = Sqlca.conn.prepareStatement(zhengxinImageList);
					// Position 1 is the serial number; positions 2 onward take the subtype codes
					// in the same order as subTypeNo.
					asrPs.setString(1, applyserialNo);
					for (int k = 0; k < images.length; k++) {
						asrPs.setString(k + 2, images[k]);
					}
					ResultSet asr = asrPs.executeQuery();
					String imagePath = "";
					while(asr.next()){
							imagePath = asr.getString("IMAGEPATH");
							
							File file  = new File(imagePath);
							// Images whose path does not exist are skipped without error, so a tmp
							// zip may hold no entries.
							if(file.exists()){
								// The entry name is the file name's default-charset bytes decoded
								// again as GBK.
								out2.putNextEntry(new ZipEntry(new String(file.getName().getBytes(),"GBK")));
								FileInputStream fin = new FileInputStream(imagePath);
								BufferedInputStream bfi = new BufferedInputStream(fin, 1024*10);
								for(int a= 0;(a=bfi.read(bufs, 0, 1024*10))!=-1;){
									out2.write(bufs, 0, a);
								}
								out2.closeEntry();
								fin.close();
								bfi.close();
							}
					}
					out2.close();
					asr.close();
					asrPs.close();
					sftpUtil.disconnect(sftpSever);
				}
				
				// 1.开始打包操作
				System.out.println("ZipUrl:"+downloadUrl);
					File file = new File(tempPathDir1);
					// Only a tmp zip that exists is nested into the outer zip.
					if (file.exists()) {
						out1.putNextEntry(new ZipEntry(new String(file.getName().getBytes(), "GBK")));
					// 读取写入压缩文件流数据
					FileInputStream fin1 = new FileInputStream(file);
					BufferedInputStream bfi1 = new BufferedInputStream(fin1, 1024 * 10);
					for (int b = 0; (b = bfi1.read(bufs, 0, 1024 * 10)) != -1;) {
						out1.write(bufs, 0, b);
					}
					// 关闭
					out1.closeEntry();
					fin1.close();
					bfi1.close();
				}

				//全部操作完毕后写入Zip_Log表当中
				String sZipId = DBFunction.getSerialNo("Zip_Log", "SERIALNO", Sqlca);
				executeUpdate(Sqlca, "INSERT INTO Zip_Log (serialno,batchNo,applyserialno, LineID,CustomerName,inputtime) VALUES (?,?,?,?,?,'"
								+ DateTools.getCurrentOSTime()+ "')", sZipId, batchNo, SERIALNO, LineID, CustomerName);
			}
			out1.close();
			return tempPath;
		} catch (Exception e) {
			// run then carries on without an image zip; the outer zip and the Zip_Log rows already
			// written remain.
			e.printStackTrace();
			System.out.println("IndReportDownFile.downloadFile()---------------" + e.getMessage());
		}
		return "";
	}

	public String CreateXls(Transaction Sqlca,String zipPath,String excelFileName,String[] serialNos) throws Exception
	{
		// Writes a header row plus one row per applicant found into zipPath + name + ".xls" and
		// returns that path. Exceptions propagate to run, which rolls back.
		String sPlaceholders = placeholders(serialNos.length);
		

		String excelFileNames = excelFileName+".xls";
		// 返回串路径放入文件流中
		File file = new File(zipPath+excelFileNames);
		// An existing file is only logged; the FileOutputStream below overwrites it.
		if (file.exists()) {
			System.out.println(">>>>>>>>>>>>"+zipPath+" 目录下存在名字为："+excelFileNames+".zip 的打包文件<<<<<<<<<<<<<");
		}
		FileOutputStream out = new FileOutputStream(file);
			// 1创建Excel
			jxl.write.WritableWorkbook workbook = Workbook.createWorkbook(out);
			// 创建列表
			jxl.write.WritableSheet sheet = workbook.createSheet("征信查询请求名单", 0);

			// 设置表头

			String[] sTitleName = { "序号", "客户名称", "身份证号码","所属分公司" };
			// 创建要显示的内容,创建一个单元格，第一个参数为列坐标，第二个参数为行坐标，第三个参数为内容
			int t = 0;
			// Four header cells in row 0, each column 20 characters wide.
			for (int i = 0; i < sTitleName.length; i++) {
				sheet.setColumnView(i, 20);
				jxl.write.Label labelX = new jxl.write.Label(t, 0, sTitleName[i].trim());
				sheet.addCell(labelX);
				t++;
			}
			
			int row = 1;
			// 设置sql
			
			String maillist = "select rownum as CountID, ci.CustomerName, ci.CertID, getOrgName(al.orgid) as OrgName "+
			" from apply_loan_info  al, aheadwill_info   ai, customer_info    ci, "+
			"user_information u where al.serialno = ai.dspcrelativeserialno and al.customerid = ci.customerid "+
			"and al.userid = u.id and ai.SerialNo in ("+sPlaceholders+")";
			// Inner joins with customer_info and user_information drop any application lacking
			// either; CountID is the rownum in result order.
			System.out.println(maillist);
			PreparedStatement listPs = prepare(Sqlca, maillist, serialNos);
			ResultSet rs = listPs.executeQuery();
			while (rs.next()) {
				for (int i = 0; i < 4; i++) { 
					// The fourth column, the org name, has "分公司" removed before it is written.
					if(i==3){
						jxl.write.Label labelX =  new jxl.write.Label(i,row, rs.getString(i + 1).replace("分公司",""));
						sheet.addCell(labelX);
					}else{
						jxl.write.Label labelX =  new jxl.write.Label(i,row, rs.getString(i + 1));
						sheet.addCell(labelX);
					}
				}
				row++;
			}
			rs.close();
			listPs.close();

			// 把创建的内容写到输出流中，并关闭输出流
			workbook.write();
			workbook.close();
			out.close();
		return zipPath+excelFileNames;
	}
	
	/**
	 * 获取Zip_Log表中某个条线当日最大批次号 + 1
	 * @param sqlca
	 * @param LineID
	 * @return
	 */
	public String getBatchNo(Transaction sqlca , String LineID){
		// With no Zip_Log row for the line today, the result is the date digits followed by 001;
		// otherwise it is the largest batchno plus 1. Only rows whose inputtime starts with the
		// "/"-formatted date count. It returns "" on error.
		String sBatchNo = "";
		try {
			String batchNoHead = DateTools.getCurDateFormat("");
			String sSql = " select to_number(nvl(max(z.batchno),"
					+ batchNoHead
					+ "000))+1 from Zip_Log z where z.lineid = ?"
					+ " and z.inputtime like ? ";
			sBatchNo = queryString(sqlca, sSql, LineID, DateTools.getCurDateFormat("/")+"%");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sBatchNo;
	}
	/**
	 * 推送征信接口
	 * @param LineID
	 * @param subject
	 * @param imagepath
	 * @param excelpath
	 * @param fst
	 * @param sqlca
	 * @param OrgID
	 * @return
	 */
	public String sendToDsps(String LineID,String subject,String imagepath,String excelpath,List fst,Transaction sqlca,String OrgID){
		String field = "";
		HttpClientUtils client = new HttpClientUtils();
		// The service endpoint is DSPS_URL with "DSPS_Q_004" appended.
		String url = EnvTools.getProperty("DSPS_URL")+"DSPS_Q_004";
		JSONObject json = new JSONObject();
		try{
			String sEmail = "";//    收件人地址
			String sFromAdress = "";// 发件人地址
			String sToCarbonCopyAddress = "";// 抄送人地址
			String sPassWord = "";
			String sPartnerName = "";
			
			// 首先把数据传递到ftp上
			String ftp_path = EnvTools.getProperty("ftp_path");
			SftpUtil sfu = new SftpUtil();
			String ftp_ip = EnvTools.getProperty("ftp_ip");
			int ftp_port = Integer.valueOf(EnvTools.getProperty("ftp_port"));
			String ftp_username = EnvTools.getProperty("ftp_username");
			String ftp_password = EnvTools.getProperty("ftp_password");

			ChannelSftp sftp = null;
			
			SimpleDateFormat sdf = null;
			String datestr = null;
			String typeNo = "disp";
			// The remote folder is "disp/image/" followed by the yyyy/MM/dd of today, and it is
			// sent in the JSON paths too.
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			datestr = (new StringBuilder()).append(typeNo).append("/").append("image").append("/")
					.append(sdf.format(new Date())).toString();
			
			// The name is the text after the last "/"; a path with no "/" makes substring(-1)
			// throw, and the method then returns "".
			String excelName = excelpath.substring(excelpath.lastIndexOf("/")).replace("/", "");
			System.out.println(excelpath+"|"+excelName);
			sftp = sfu.connect(ftp_ip, ftp_port, ftp_username, ftp_password, ftp_path);
			// The spreadsheet is uploaded first, then the image zip over a new connection.
			sfu.uploadFile((new StringBuilder()).append("/").append(ftp_path).toString(), excelpath, excelpath.substring(excelpath.lastIndexOf("/")).replace("/", ""), datestr, sftp);
			sfu.disconnect(sftp);
			
			System.out.println(imagepath+"|"+ imagepath.substring(imagepath.lastIndexOf("/")).replace("/", ""));
			sftp = null;
			sfu = new SftpUtil();
			// An empty imagepath, when no image zip was built, throws here after the spreadsheet
			// upload, and the method returns "".
			String imagePath = imagepath.substring(imagepath.lastIndexOf("/")).replace("/", "");
			sftp = sfu.connect(ftp_ip, ftp_port, ftp_username, ftp_password, ftp_path);
			sfu.uploadFile((new StringBuilder()).append("/").append(ftp_path).toString(), imagepath, imagepath.substring(imagepath.lastIndexOf("/")).replace("/", ""), datestr, sftp);
			sfu.disconnect(sftp);
			
			System.out.println((new StringBuilder()).append("/").append(ftp_path).append("|").append(imagepath.substring(imagepath.lastIndexOf("/")).replace("/", "")).append("|").append(datestr).toString());
			
			PreparedStatement mailPs = prepare(sqlca, " Select dispRecipient Recipient,dispSender Sender,dispCopied Copied,"
					+ "dispSenderPassWord SenderPassWord,partnername from Mail_CONFIG where BelongOrg =? and LineID=? order by SerialNo", OrgID, LineID);
			ResultSet rs = mailPs.executeQuery();
			// The JSON is filled only when a Mail_CONFIG row exists; otherwise an empty object is
			// posted.
			if (rs.next()) {
				sEmail = DataConvert.toString(rs.getString("Recipient"));
				sFromAdress = DataConvert.toString(rs.getString("Sender"));
				sToCarbonCopyAddress = DataConvert.toString(rs.getString("Copied"));
				sPassWord = DataConvert.toString(rs.getString("SenderPassWord"));
				sPartnerName = DataConvert.toString(rs.getString("partnername"));
				
				json.put("CHANNEL", "DISP");
				json.put("QUERYORG", LineID);
				json.put("EMAIL", sEmail);
				json.put("SENDER", sFromAdress);
				json.put("PASSWORD", sPassWord);
				json.put("IMAGEPATH", datestr+"/"+imagePath);
				json.put("EXCELPATH", datestr+"/"+excelName);
				json.put("SUBJECT", subject);
				json.put("COPIED", sToCarbonCopyAddress);
				// REPORTLIST is the list run passes in, which is maplist.
				json.put("REPORTLIST", new JSONArray(fst));
			}
			rs.close();
			mailPs.close();
			
			// 日志中不输出密码
			JSONObject logJson = new JSONObject(json.toString());
			logJson.remove("PASSWORD");
			System.out.println("请求dsps报文："+logJson.toString());
			JSONObject resultJson = client.doPost(url, json.toString());
			if(resultJson == null){
				field="FALSE";
				System.out.println("DSPS系统未返回报文，请核实");
				DspcConstants.sendMail("征信查询"+subject, "DSPS系统未返回报文请核实");
			}else{
				System.out.println("征信查询"+subject+"收到的报文为："+resultJson.toString());
				// A RETCODE starting with "F" gives "FALSE" and an alert mail with RETMSG; any
				// other code is returned as it stands.
				if(resultJson.getString("RETCODE").startsWith("F")){
					String retMsg = resultJson.getString("RETMSG");
					field ="FALSE";
					System.out.println("DSPS接口调用发生异常");
					DspcConstants.sendMail("征信查询"+subject, retMsg);
				}else{
					field = resultJson.getString("RETCODE");
				}
			}
		}catch(Exception e){
			// Any exception leaves the result "", which run treats as a failed call.
			e.printStackTrace();
		}catch(Throwable e){
		}
		return field;
	}
	/**
	 * 写入sendmail_status表并更新申请的提交状态
	 */
	public void insertDB(Transaction sqlca,List<HashMap<String,String>> fs,String url)throws Exception{
		// Adds one sendmail_status row per map, batched and executed after the loop. The
		// aheadwill_info and apply_loan_info updates run immediately for each map.
		PreparedStatement pstmt = sqlca.conn.prepareStatement("insert into sendmail_status(serialno,objectno,certtype,certid,customername,ReportStatus,ReportMessage,InputDate)"
				+ "values(?,?,?,?,?,?,?,?)");
		for(int i =0; i<fs.size();i++){
			// Each row takes a fresh serial number from DBFunction.
			pstmt.setString(1, DBFunction.getSerialNo("sendmail_status", "SerialNo", sqlca));
			pstmt.setString(2, fs.get(i).get("APPLYID"));
			// Maps built in run carry no CERTTYPE key, so this column is bound to null.
			pstmt.setString(3, fs.get(i).get("CERTTYPE"));
			pstmt.setString(4, fs.get(i).get("CERTID"));
			pstmt.setString(5, fs.get(i).get("CUSTOMERNAME"));
			// ReportStatus "0" with the message that the report is awaited.
			pstmt.setString(6, "0");
			pstmt.setString(7, "已提交，请等待征信报告返回");
			pstmt.setString(8, StringFunction.getToday()+" "+StringFunction.getNow());
			pstmt.addBatch();
			executeUpdate(sqlca, "update aheadwill_info set reportstatus='0' , reportmsg='提交成功' "+
			" where serialno=?", fs.get(i).get("APPLYID"));
			//更新apply_loan_info的exportflag以及exportdate
			executeUpdate(sqlca, "update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE='"+ DateTools.getCurrentOSTime() +"' "+
			" where serialno in ( select dspcrelativeserialno from aheadwill_info where SerialNo in(?))",
					fs.get(i).get("APPLYID"));
			
		}
		pstmt.executeBatch();
		// Commits everything pending on the connection, including the Zip_Log rows from
		// downloadFile.
		sqlca.conn.commit();
	}
}
