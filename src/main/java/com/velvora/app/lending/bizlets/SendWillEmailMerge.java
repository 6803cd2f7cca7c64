/*
 * Takes '@'-separated application serial numbers and groups them by the mail recipient set up for
 * the line. For each recipient it copies image files into a dated export folder, zips that folder
 * and writes an Excel request list. It uploads both files over SFTP, then hands a mail request to
 * SendImageToDSPS. If the mail step reports success, insertDB writes status, log and flag rows and
 * commits. run calls sendDSPM2, which calls getBatchNo and sendToDSPS once per recipient.
 * sendToDSPS calls downloadFile (which may call downloandImageFromFTP), CredteZipNew,
 * CreateNewXls, the upload, SendImageToDSPS and insertDB in that order, and every step shares the
 * one Sqlca connection with auto-commit turned off.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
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
import com.seldetia.dspc.util.ZipCompressor;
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
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * A Bizlet whose run entry point reads its inputs from attributes set before the call and returns
 * the string "succeed" or "failure".
 */
public class SendWillEmailMerge extends Bizlet{

	List<HashMap<String,String>> att1 = new ArrayList<HashMap<String,String>>();
	List<HashMap<String,String>> maplist = new ArrayList<HashMap<String,String>>();
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String SerialNos = (String) this.getAttribute("SerialNo");
		String UserID = (String) this.getAttribute("UserID");
		String LineID = (String) this.getAttribute("LineID");
    	String OrgID = (String) this.getAttribute("OrgID");
    	String DBPathFolder = "";
    	
    	// Null attributes become empty strings so the later split and replace calls cannot throw;
    	// for example, SerialNo "A@B" gives the initial folder value A','B.
    	if(SerialNos == null)SerialNos = "";
    	if(UserID == null)UserID = "";
    	if(LineID == null)LineID = "";
    	if(OrgID == null)OrgID ="";
    	DBPathFolder = SerialNos.replace("@", "','");
		String result = "failure";
		// sendDSPM2 rebuilds DBPathFolder for each recipient, so the value passed here is only its
		// starting value.
		result= sendDSPM2(Sqlca, SerialNos,UserID,LineID,DBPathFolder);
		
		return result;
	}
	
	/**
	 *按接收人合并发送邮件
	 */
	public String sendDSPM2(Transaction Sqlca,String SerialNos,String UserID,String LineID,String DBPathFolder) throws Exception{
		// Starts as "failure" and is overwritten by each recipient's sendToDSPS result, so the
		// value returned reflects the last recipient processed.
		String result ="failure";
		try{
			// Builds one JDBC placeholder per serial number: "A@B@C" yields "?,?,?," and the
			// trailing comma is cut to "?,?,?"; an empty input still splits into one element and
			// gives "?".
			String[] serialNoAttr = SerialNos.split("@");
			String temSQLStr = "";
			for(int i=0;i<serialNoAttr.length;i++){
				temSQLStr += "?,";
			}
			temSQLStr = temSQLStr.substring(0,temSQLStr.lastIndexOf(","));
			
			String MailConfigSQL = "";
			String Recipient = "";
			// With auto-commit off, every write made through this connection stays pending until
			// insertDB calls commit.
			Sqlca.conn.setAutoCommit(false);
			
			List<HashMap> doublemap = new ArrayList<HashMap>();
			// Finds the distinct recipient, partner and sender settings for the line whose
			// belongorg matches the input org of any of the given applications.
			MailConfigSQL = "select m.recipient,m.partnername,m.sender,m.senderpassword from mail_config m "+
					"where m.lineid = ? and  m.belongorg in( "+
					"select ah.inputorgid from aheadwill_info ah where ah.serialno in ("+temSQLStr+") "+
					"group by ah.inputorgid) group by m.recipient,m.partnername,m.sender,m.senderpassword";
			System.out.println(MailConfigSQL);
			PreparedStatement mailps = Sqlca.conn.prepareStatement(MailConfigSQL);
			mailps.setString(1, LineID);
			// Placeholder 1 holds LineID, so the serial numbers bind from index 2 upward.
			for(int i=0;i<serialNoAttr.length;i++){
				mailps.setString(i+2, serialNoAttr[i]);
			}
			ResultSet rs = mailps.executeQuery();
			while(rs.next()) {
				String Partnername = DataConvert.toString(rs.getString("partnername"));
				Recipient = DataConvert.toString(rs.getString("recipient"));
				String Sender = DataConvert.toString(rs.getString("Sender"));
				String SenderPassWord = DataConvert.toString(rs.getString("SenderPassWord"));
				// These keys are read back by sendToDSPS to build the mail request and the Excel
				// query.
				HashMap map = new HashMap();
				map.put("Recipient",Recipient);
				map.put("Sender",Sender);
				map.put("SenderPassWord",SenderPassWord);
				map.put("Partnername",Partnername);
				doublemap.add(map);
			}
			rs.close();
			mailps.close();
			
			// Each configured recipient gets its own export folder, batch number, zip, Excel file
			// and mail.
			for(int j = 0; j < doublemap.size();j++){
				List<HashMap> nameMailList = new ArrayList<HashMap>();
				HashMap tempmap = doublemap.get(j);
				// Selects only the applications whose input org is mapped to this recipient;
				// placeholders 1 and 2 are LineID and the recipient, so serials bind from index 3.
				String SQL = " select ah.serialno,ah.dspcrelativeserialno, ah.customername, ah.certid, ah.isdspc from aheadwill_info ah, mail_config m "+
								" where m.belongorg = ah.inputorgid  and m.lineid = ? and m.recipient = ? "+
								" and ah.serialno in ("+temSQLStr+") order by ah.isdspc ";
				System.out.println(SQL);
				PreparedStatement inps = Sqlca.conn.prepareStatement(SQL);
				inps.setString(1, LineID);
				inps.setString(2, (String) tempmap.get("Recipient"));
				for(int i=0;i<serialNoAttr.length;i++){
					inps.setString(i+3, serialNoAttr[i]);
				}
				ResultSet inrs = inps.executeQuery();
				
				String SerialNoArr = "";
				//创建邮件发送参数
				while(inrs.next()){
					String customername = DataConvert.toString(inrs.getString("customername"));
					String certid = DataConvert.toString(inrs.getString("certid"));
					String ObjectNo = DataConvert.toString(inrs.getString("serialno"));
					String dspcrelativeserialno = DataConvert.toString(inrs.getString("dspcrelativeserialno"));
					String isdspc = DataConvert.toString(inrs.getString("isdspc"));
					HashMap Listmap = new HashMap();
					Listmap.put("serialno", ObjectNo);
					Listmap.put("dspcrelativeserialno", dspcrelativeserialno);
					Listmap.put("customername", customername);
					Listmap.put("certid", certid);
					Listmap.put("isdspc", isdspc);
					// Collects a quoted, comma-separated list such as 'A','B'. Later steps paste
					// this list straight into SQL text and split it on commas, so each element
					// keeps its quotes.
					if("".equals(SerialNoArr)){
						SerialNoArr += "'"+ObjectNo+"'";
					} else {
						SerialNoArr += ",'"+ObjectNo+"'";
					}
					nameMailList.add(tempmap);
				}
				inrs.close();
				inps.close();
				// The export folder is IMAGE_EXPORT_PATH/year/month/day/serial/, with the three
				// date parts cut from the yyyyMMddHHmmss string at offsets 0–4, 4–6 and 6–8.
				Date m = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				String nowstr = df.format(m);
				// A fresh zip_log serial with "RL" removed keeps each recipient's folder separate
				// within the same day.
				String serialNo = DBFunction.getSerialNo("zip_log", "SerialNo", Sqlca).replace("RL", "");
				DBPathFolder = EnvTools.getProperty("IMAGE_EXPORT_PATH") + 
						File.separator + nowstr.substring(0, 4) + File.separator + nowstr.substring(4, 6) + File.separator + 
						nowstr.substring(6, 8) + File.separator + serialNo+ File.separator; //导出图片父目录

				// The batch number must be fixed before sending because it names the zip, the
				// Excel file and the mail subject, and it is later stored in Zip_Log.
				String batchNo = getBatchNo(Sqlca,LineID);
				result = sendToDSPS(Sqlca,batchNo,(String) tempmap.get("Partnername"),SerialNoArr,tempmap,LineID,DBPathFolder,UserID);
				
			}
				
		}catch(Exception e){
			result = "failure";
			e.printStackTrace();
		}finally{
			return result;
		}	
	}
	
	public String sendToDSPS(Transaction Sqlca,String batchNo,String Partnername,String SerialNoArr,HashMap<String,String> tempmap,String LineID,String DBPathFolder,
			String UserID) {
		
		// Each step runs only if the previous one reported "succeed"; the outer catch and the
		// finally return turn any failure into "failure".
		String result = "failure";
		try {
			
			String saveZipName = "";
			String sFileName = "";
			// The same base name is used for the zip and the .xls file, so both uploads carry the
			// partner name and batch number.
			String zipReportName = "征信查询请求名单_"+Partnername+"_"+batchNo;
				
			// Images must be gathered into DBPathFolder before the folder is zipped below.
			result = downloadFile(Sqlca,SerialNoArr,LineID,DBPathFolder);
			if("succeed".equals(result)) {
				// Both the zip and the Excel file are written into this fixed local directory
				// before upload.
				String newPath = "/wls/filesave/tempfile/BatchEmail";
				System.out.println("exportPath------"+DBPathFolder);
				if(!"".equals(DBPathFolder) ) {
					saveZipName = CredteZipNew(DBPathFolder,newPath,zipReportName);
				}
				
				sFileName = CreateNewXls(Sqlca,newPath,zipReportName,SerialNoArr,tempmap.get("Recipient"),LineID);
	 			String Tittle = "大数金融请求查询个人信用报告"+batchNo;
				//========上传到dspc的文件服务器===============================================================//
				//=============================================================================================//
				
				//创建dspc所需链接的参数
				String host = EnvTools.getProperty("DSPShost");
				int port = DataConvert.toInt(EnvTools.getProperty("DSPSpost"));
				String userName		= EnvTools.getProperty("DSPSUser");//用户名
				String password 	= EnvTools.getProperty("DSPSpass");//密码
				String sftpPath 	= EnvTools.getProperty("DSPSroot");
				String savePath		= EnvTools.getProperty("DSPSFilePath");
				// Files are placed under a per-day subfolder of DSPSFilePath; the same path is
				// also created locally and later forms the ImagePath and ExcelPath sent with the
				// mail.
				savePath = savePath + "/"+StringFunction.getToday();

				//3.上传文件到dspc的文件服务器
				File file = new File(savePath);
				if (!file.exists()){
					file.mkdirs();
				}
				SftpUtil sf = new SftpUtil();
				ChannelSftp sftp = sf.connect(host, port, userName, password, sftpPath);
				try{
					// The remote file name is the text after the last '/': "/x/y/list.xls" becomes
					// "/list.xls" and then "list.xls".
					sf.uploadFile(sftpPath, sFileName, sFileName.substring(sFileName.lastIndexOf("/")).replace("/", ""), savePath, sftp);//上传征信查询请求名单
					sf.uploadFile(sftpPath, saveZipName, saveZipName.substring(saveZipName.lastIndexOf("/")).replace("/", ""), savePath, sftp);//上传压缩文件
				}
				catch(Exception e){
					e.printStackTrace();
					result = "failure";
					// Rethrowing sends control to the outer catch, so neither the mail nor the
					// database writes happen after an upload error.
					throw new Exception("上传文件时报错："+e.getMessage());
				}
				finally{
					// The SFTP channel is released whether the upload succeeded or not.
					sf.disconnect(sftp);
				}
				//==============================================================================================//
				//==============================================================================================//
				
				//封装excel文件 和压缩文件的名字；
				List<HashMap<String,String>> reportList = new ArrayList<HashMap<String,String>>();
				// Builds one report row per application. CHANNEL comes from Bizsource, and a BANKE
				// application is relabelled DSPM when a BANKE_APPOINTMENT_INFO row matches its
				// related serial.
				ASResultSet namers = Sqlca.getASResultSet("Select AheadWill_Info.SerialNo,CertID,CustomerName,ISDSPC,Bizsource,Dspcrelativeserialno  "+
						" from AheadWill_Info,ploan_setup where AheadWill_Info.SerialNo in ("+SerialNoArr+") ");
				while(namers.next()) {
					HashMap<String,String> reportmap = new HashMap<String,String>();
					reportmap.put("APPLYID", DataConvert.toString(namers.getString("SerialNo")));
					reportmap.put("CERTID", DataConvert.toString(namers.getString("CertID")));
					reportmap.put("CUSTOMERNAME", DataConvert.toString(namers.getString("CustomerName")));
					String bizsource = DataConvert.toString(namers.getString("Bizsource"));
					if("BANKE".equals(bizsource)) {
						String dspcrelativeserialno = DataConvert.toString(namers.getString("Dspcrelativeserialno"));
						String isdspc = DataConvert.toString(Sqlca.getString("select '1' from BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = '"+dspcrelativeserialno+"'"));
						if("1".equals(isdspc)) {
							bizsource = "DSPM";
						}
						
					}
					reportmap.put("CHANNEL", bizsource);
					reportList.add(reportmap);
					
				}
				namers.close();
					
				// Request map consumed by SendImageToDSPS.execute; ImagePath and ExcelPath point
				// at the uploaded copies under savePath, not the local files.
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("QueryOrgID",LineID);
				map.put("Email",tempmap.get("Recipient"));
			 	map.put("Sender",tempmap.get("Sender"));
			 	map.put("PassWord",tempmap.get("SenderPassWord"));
			 	map.put("ImagePath",savePath+"/"+saveZipName.substring(saveZipName.lastIndexOf("/")).replace("/", ""));
			 	map.put("ExcelPath",savePath+"/"+sFileName.substring(sFileName.lastIndexOf("/")).replace("/", ""));
				map.put("Subject",Tittle);
				map.put("Copied","");
				map.put("ReportList", reportList);
					
				SendImageToDSPS emailUtil = new SendImageToDSPS();
				result = emailUtil.execute(map, Sqlca);
				// insertDB, and with it the commit, runs only after the mail step returns
				// "succeed".
				if("succeed".equals(result)) {
					insertDB(Sqlca,reportList,result,batchNo,LineID,UserID);
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			result = "failure";
		}finally {
			return result;
		}
		
	}
	
	/**
	 *  从SFTP下载业务图档到指定目录
	 */
	public String downloandImageFromFTP(Transaction sqlca, String SerialNo,String savePath){
		// Reports "true" once the connection step completes; errors during the per-document
		// downloads are caught inside and do not change that result.
		String result = "false";
		try{
			// 初始化
			String host 		= EnvTools.getProperty("PENDINGLOAN_IP").trim();
			int port 			= Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim());
			String userName		= EnvTools.getProperty("PENDINGLOAN_USERNAME").trim();//用户名
			String password 	= EnvTools.getProperty("PENDINGLOAN_PASSWORD").trim();//密码
			String sftpPath 	= EnvTools.getProperty("PENDINGLOAN_ROOT").trim();
			
			// 连接SFTP
			SftpUtil sf = new SftpUtil(); 
			ChannelSftp sftp = sf.connect(host,port,userName,password,sftpPath);
			
			// 下载文件
			try {
				// ObjectNo is pasted into the SQL unquoted here, so callers pass the serial
				// already quoted, as downloadFile does with elements such as 'A'.
				ASResultSet rs = sqlca.getASResultSet("select DocumentID from ecm_page where ObjectType='CBCreditApply' and ObjectNo = "+SerialNo+" and TypeNo='4210' and subtypeno = '0'");
				String docNos = "";
				while(rs.next()){
					String docNo = DataConvert.toString(rs.getString("DocumentID"));
					// Splits the stored document path into directory and file name: "/a/b/c.jpg"
					// gives file "c.jpg" and remote directory "/a/b/", and the file is saved under
					// its own name in savePath.
					String ImagePath = docNo.substring(docNo.lastIndexOf("/")+1);
					sf.download(docNo.replace(ImagePath, ""),ImagePath,savePath,ImagePath,sftp);
					docNos = docNos+docNo+"@";
				}
				rs.close();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// 退出连接
				sf.disconnect(sftp);
			}
			result = "true";
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			return result;
		}
	}
	
	/**
	 * 生成新的报告明细表
	 */
	public static String CreateNewXls(Transaction sqlca,String FilePathF,String zipReportName,String SerialNoArr,String Recipient,String LineID) throws Exception {
		// Writes FilePathF/zipReportName.xls with a header row and one row per matching
		// application, and returns that file's path.
		String saveZipName = "";
		//创建生成的文件用XLS
		String fileName = "/"+zipReportName+".xls";
		File files = new File(FilePathF+fileName);
		// An existing file is only logged; the FileOutputStream below replaces its content.
		if(files.exists()){
			System.out.println(">>>>>>>>>>>>"+FilePathF+" 目录下存在名字为："+fileName+".zip 的打包文件<<<<<<<<<<<<<");
		}
		FileOutputStream fileout = new FileOutputStream(files);
		WritableWorkbook wwb = Workbook.createWorkbook(fileout);
		WritableSheet ws = wwb.createSheet("征信查询请求名单", 0);
		// Seven header cells in row 0 at width 20; the data loop below fills the same seven
		// columns.
		String[] field = {"序号","客户名称","身份证号码","客户经理姓名","所属分公司","申请查询日期","是否评估神业务"};
		int k = 0;
		for(int j = 0;j < field.length;j++){
			ws.setColumnView(j, 20);
			ws.addCell(new Label(k,0,field[j].trim()));
			k++;
		}
		
		int line = 1;
		int Count = 1;
		// Selects seven columns in header order: row number, name, ID number, sales manager, org
		// name, apply date with the current time, and a yes/no flag. The flag is yes when isdspc
		// is '1' and no BANKE_APPOINTMENT_INFO row matches.
		PreparedStatement xlsps = sqlca.conn.prepareStatement(" Select rownum as CountID,CustomerName,CertID,getUserName(SalesManager) as UserName,"
				+"getOrgName(InputOrgID) as OrgName,ploan_setup.curdeductdate || " 
				+"to_char(sysdate, ' hh24:mi') as ApplyDate,case when (isdspc = '1' and (select '1' from "
				+"BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = ai.Dspcrelativeserialno) is null)"
				+" then '是'else '否' end isdspc from AheadWill_Info ai, mail_config m, ploan_setup "
				+"where ai.Inputorgid = m.belongorg and m.recipient = ? "
				+"and m.lineid = ? and ai.SerialNo  in ("
				+SerialNoArr+") "
				+"order by isdspc ");
		xlsps.setString(1, Recipient);
		xlsps.setString(2, LineID);
		ResultSet asrs = xlsps.executeQuery();
		while(asrs.next()){
			// Column n reads result column n+1 because JDBC columns start at 1. Column 0 uses the
			// local Count instead of rownum, so numbering follows the sorted output.
			for(int n = 0;n < 7;n++){
				if(n == 0){
					//序号的设计
					ws.addCell(new Label(n, line, String.valueOf(Count)));
				}else if(n == 4){
					//所属分公司
					ws.addCell(new Label(n,line, asrs.getString(n+1).replace("分公司", "")));
				}
				else{
					ws.addCell(new Label(n, line, asrs.getString(n+1)));
				}
			}
			line++;
			Count++;
		}
		asrs.close();
		xlsps.close();
		// The workbook must be written before it is closed, and both before the output stream
		// closes, or the file is left incomplete.
		wwb.write();
		wwb.close();
		fileout.close();
		saveZipName = FilePathF+fileName;
		return saveZipName;
	}
	
	public String downloadFile(Transaction queryorg,String SerialNo,String LineID,String DBPathFolder) throws ServletException, IOException {
		// Returns "succeed" after every serial has been processed, or "failure" if any exception
		// is raised; files already copied stay in place.
		System.out.println("创建的文件夹路径：----"+DBPathFolder);
		try {
			File file2 = new File(DBPathFolder+File.separator);
			if (!file2.exists()){
				file2.mkdirs();
			}

				// Each value is the maximum over the line's query_org_configure rows; NeedImage
				// holds '@'-separated subtype codes and NeedExportImage holds '@'-separated
				// indexes into them.
				String NeedImage = queryString(queryorg, "select max(needimage) from query_org_configure   where serialno = ? ", LineID);
				String NeedExportImage = queryString(queryorg, "select max(needexportimage) from query_org_configure   where serialno = ? ", LineID);
				StringBuffer subtypes = new StringBuffer();
				
				if(NeedImage == null || "".equals(NeedImage)) {} else {
					
					// The codes are sorted first, and each export index is shifted by one. For
					// example, NeedImage "c@a@b" sorts to [a,b,c], and NeedExportImage "0@1" picks
					// a[1] and a[2], giving 'b','c'.
					String[] ImageType = NeedImage.split("@");
					String[] ImageExportType = NeedExportImage.split("@");
					Arrays.sort(ImageType);//按字符顺序排序
					
					if(ImageType.length > 0){
						for(int type=0;type < ImageExportType.length;type++){
							if(type == 0) {
								subtypes.append("'"+ImageType[Integer.parseInt(ImageExportType[type])+1]+"'");
							} else {
								subtypes.append(",'"+ImageType[Integer.parseInt(ImageExportType[type])+1]+"'");
							}
						}
					}
				}
				String exportSubtypes = subtypes.toString();
				
				// Splitting the quoted list 'A','B' on commas yields elements 'A' and 'B', each
				// still quoted for use in SQL.
				String[] ObjectNos = SerialNo.split(",");
				BufferedInputStream bis = null;
				// One 10 KB buffer is reused for every file copy.
				byte[] buffer = new byte[10240];
				FileInputStream fis = null;
				FileOutputStream fos  = null;
				//只有评估神导出图档时才导出评估神的数据,但是合并可能有的业务既是评估又是大数的,所以判断是否为评估神交给下面去判断

				for(int i = 0;i < ObjectNos.length;i++){
					String in_ObjectNos = ObjectNos[i];
					
					//只需要和征信查询请求名单相关的图档
					String GetImgSQL = " select ai.customername,ai.certid,case when (isdspc = '1' and (select '1' from "
							+"BANKE_APPOINTMENT_INFO b where b.dspcrelativeserialno = ai.Dspcrelativeserialno) is null)"
							+" then '1' else '0' end isdspc from  aheadwill_info  ai  where ai.serialno in ("+in_ObjectNos+") ";
					System.out.println(GetImgSQL);
					
					String isdspc = "";
					String customername = "";
					String certid = "";
					ASResultSet rs = queryorg.getASResultSet(GetImgSQL);
					
					while(rs.next()){
						isdspc = rs.getString("isdspc");
						customername = rs.getString("CUSTOMERNAME");
						certid = rs.getString("CERTID");
						String NewDBPathFolder = "";
						// Rows with an empty flag, name or ID are skipped, so no folder is created
						// for them.
						if("".equals(isdspc) || "".equals(customername) || "".equals(certid)){
							System.out.println("必须项缺失----["+isdspc+"]-----["+customername+"]------["+certid+"]");
							continue;
						}
						//创建子文件夹
						if("1".equals(isdspc)){
							NewDBPathFolder = DBPathFolder+File.separator+"评估神业务"+File.separator;
						}else {
							NewDBPathFolder = DBPathFolder+File.separator+"大数业务"+File.separator;
						}
						String FolderDir = NewDBPathFolder+File.separator+customername+"+"+certid+File.separator;
						System.out.println("单个文件夹"+customername+certid+"的路径为："+FolderDir);
						File file3 = new File(FolderDir);
						if (!file3.exists() && !file3.isDirectory()){
							file3.mkdirs();
						}
						
						//导出大数和评估神图档
						if("1".equals(isdspc)){
							//下载评估神文件夹中的图档
							String sql = "select i.documentid imagepath from ecm_page i "
											+ " where (i.objectno = "+in_ObjectNos+" or i.objectno = (select a.dspcrelativeserialno from "
											+ "aheadwill_info a where a.serialno = "+in_ObjectNos+"))"
											+ " and i.typeno = '4210' and  i.subtypeno in ("+("".equals(exportSubtypes) ? "null" : exportSubtypes)+")";
							System.out.println(sql);
							ASResultSet rs1 = queryorg.getASResultSet(sql);
							while(rs1.next()){
								String ImgPath = rs1.getString("IMAGEPATH");
								// Paths from ecm_page are treated as local files here; paths that
								// do not exist are skipped without a message.
								File InFile = new File(ImgPath);
								if(InFile.exists()){
									fis = new FileInputStream(ImgPath);
									bis = new BufferedInputStream(fis, 10240);
									String WriteFileToSer = FolderDir+ImgPath.substring(ImgPath.lastIndexOf("/")+1);
									System.out.println("输出路径为:"+WriteFileToSer);
									fos = new FileOutputStream(WriteFileToSer);
									int readNum = 0;
									while ((readNum = bis.read(buffer, 0, 10240)) != -1) {// 一次最多读取10240个字节
										fos.write(buffer, 0, readNum);
									}
									fos.close();
									fis.close();
									bis.close();
								}
								
							}
							rs1.close();
						}else {
							//下载大数的文件
							downloandImageFromFTP(queryorg,in_ObjectNos,FolderDir);
						}
						
					}
					
					rs.close();
					
				}
			
				return "succeed";
		}  catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("IndReportDownFile.downloadFile()---------------"+ex.getMessage());
			return "failure";
		}
	}
	
	/**
	 *批量插入消息表
	 */
	public void insertDB(Transaction sqlca,List<HashMap<String, String>> maplist,String result,String BatchNo,String LineID,String UserID) throws Exception {
		// Queues one sendmail_status insert per report row and sends them as a batch after the
		// loop. The update and Zip_Log inserts run immediately, and one commit at the end saves
		// all pending work on the connection.
		String paramsql = "";
		PreparedStatement psstatement = sqlca.conn.prepareStatement("insert into sendmail_status("
				+"serialno,objectno,certtype,certid,customername,ReportStatus,ReportMessage,InputDate)"			
				+"values(?,?,?,?,?,?,?,?)");
		//发送成功，向sendmail_status表添加记录
		for(int i = 0; i < maplist.size();i++){
			paramsql = DBFunction.getSerialNo("sendmail_status", "SerialNo", sqlca);
			psstatement.setString(1, paramsql);
			psstatement.setString(2, maplist.get(i).get("APPLYID"));
			psstatement.setString(3, maplist.get(i).get("CERTTYPE"));
			psstatement.setString(4, maplist.get(i).get("CERTID"));
			psstatement.setString(5, maplist.get(i).get("CUSTOMERNAME"));
			// Status "0" with a fixed message marks each application as submitted and waiting for
			// its report.
			paramsql= "0";	
			psstatement.setString(6, paramsql);
			paramsql= "已提交，请等待征信报告返回";	
			psstatement.setString(7, paramsql);
			paramsql= StringFunction.getToday()+" "+StringFunction.getNow();	
			psstatement.setString(8, paramsql);
			
			psstatement.addBatch();
			String applyId = maplist.get(i).get("APPLYID");
			// When the application has a related serial, that serial's apply_loan_info row is
			// flagged as exported. Zip_Log then records the related serial in place of the
			// application serial.
			String dspcSerialno = DataConvert.toString(queryString(sqlca, " select dspcrelativeserialno from aheadwill_info where SerialNo = ? ", maplist.get(i).get("APPLYID")));
			if(!"".equals(dspcSerialno)){
				applyId = dspcSerialno;
				//有关联申请时，将该申请标记为已导出
				String updateSql = " update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE=? where serialno in ( select dspcrelativeserialno from aheadwill_info where SerialNo in(?))";
				executeUpdate(sqlca, updateSql, DateTools.getCurrentOSTime(), maplist.get(i).get("APPLYID"));
			}
			String paramsql1 = DBFunction.getSerialNo("Zip_Log", "SERIALNO", sqlca);
			paramsql = "INSERT INTO Zip_Log (serialno,batchNo,applyserialno, LineID,CustomerName,inputtime) " 
					+ "VALUES (?,?,?,?,?,?)";
			// These Zip_Log rows are what getBatchNo reads, so the next batch number for the line
			// continues from this one.
			executeUpdate(sqlca, paramsql, paramsql1, BatchNo, applyId, LineID, maplist.get(i).get("CUSTOMERNAME"), DateTools.getCurrentOSTime());
			String UpdateSql = "update aheadwill_info set sendqueryuser = ?, reportstatus='0' , reportmsg='提交成功' where serialno=?";
			executeUpdate(sqlca, UpdateSql, UserID, maplist.get(i).get("APPLYID"));
		}
		psstatement.executeBatch();
		sqlca.conn.commit();
		
	}
	/**
	 *压缩批次号
	 */
	public String getBatchNo(Transaction sqlca,String LINEID){
		// Returns one more than today's highest batch number for the line; with no rows yet, nvl
		// supplies the date string plus "000", so the first batch is that date followed by 001.
		String businessDate = "";
		String serialNo = "";
		try{
			businessDate =  DateTools.getCurDateFormat("");
			// Only rows whose inputtime starts with the '/'-separated current date count; if the
			// query throws, the method returns an empty string.
			serialNo = queryString(sqlca, " select to_number(nvl(max(z.batchno),"+businessDate+"000))+1 from Zip_Log z where z.lineid = ? and z.inputtime like ? ", LINEID, DateTools.getCurDateFormat("/")+"%");
		}catch(Exception e){
			e.printStackTrace();
		}
		return serialNo;
		
	}
	
	/**
	 * Binds every parameter as a string starting at index 1 and returns column 1 of the first row,
	 * or null when there are no rows.
	 */
	private static String queryString(Transaction sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			String value = null;
			if (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Returns the affected row count; the statement is closed in finally even when execution
	 * throws.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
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
	 *1.对报告的zip压缩，并打包到指定目录下
	 *	sourceFolder:需要压缩的目录
	 *	TargetFolder:保存到指定目录下
	 *	TargetFileName:保存报告zip包的名称
	 */
	public static String CredteZip(String sourceFolder,String TargetFolder,String TargetFileName){
		// Returns TargetFolder/TargetFileName.zip when FileToZip reports success, or an empty
		// string otherwise.
		String zipFlag = "";
		if (FileToZip.fileDeleteToZip(sourceFolder,TargetFolder,TargetFileName)) {
			 zipFlag = TargetFolder+"/"+TargetFileName+".zip";
			 System.out.println(">>>>>>>>文件打包成功<<<<<<<<sFileName="+zipFlag);
		}else
		{
			 System.out.println(">>>>>>>>文件打包失败<<<<<<<<");
		}
		
		return zipFlag;
	}
	
	/**
	 *1.对报告的zip压缩，并打包到指定目录下
	 *	sourceFolder:需要压缩的目录
	 *	TargetFolder:保存到指定目录下
	 *	TargetFileName:保存报告zip包的名称
	 */
	public static String CredteZipNew(String sourceFolder,String TargetFolder,String TargetFileName){
		// Compresses sourceFolder into TargetFolder/TargetFileName.zip and returns that path, or
		// an empty string if compressExe fails, which sendToDSPS later uses to name the upload.
		String zipFlag = "";
		 
		String outputFile = TargetFolder+"/"+TargetFileName+".zip";
		System.out.println("------sFileName----"+outputFile);
		ZipCompressor zc = new ZipCompressor(outputFile); 
		System.out.println("-----sFilePath---"+sourceFolder);
		if(zc.compressExe(sourceFolder)){
			zipFlag = outputFile;
		}else{
			zipFlag = ""; 
		}
		 
		return zipFlag;
	}
	
	

}
