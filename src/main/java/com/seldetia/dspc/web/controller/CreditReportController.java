/*
 * Spring MVC controller with three POST endpoints, each answering with a small map. The
 * report-result endpoint reads a code_library switch and the pushed JSON fields. On a successful
 * parse it downloads the reported file over SFTP into a dated local folder, then replaces the
 * credit_upload_info row for the application and commits. On a failed parse it stores a failure
 * row and sends mail. The list endpoint writes exported applications that still have no
 * credit_upload_info row to an Excel file and mails it when there is at least one row. Private
 * helpers bind string parameters to prepared statements on the Transaction's connection.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.lang.DateX;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.JsonUtils;
import com.seldetia.dspc.word.parser.WordDocumentParser;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Holds no fields, so all state lives in the locals of each handler.
 */
@Controller
public class CreditReportController {

	/**
	 * Keeps only the Path value from the JSON body. A blank Path puts F00005 into the map;
	 * otherwise the map stays empty. The map is also empty when anything throws, because the catch
	 * only prints the trace.
	 */
	@RequestMapping(value="/insertInvestigation",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> insertInvestigation(HttpServletRequest request){
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String retCode = "SUC000";
		String path = "";

		try{
			JSONObject json = new JSONObject(JsonUtils.readJSONString(request));
			Iterator<String> ites = json.keys();
			while (ites.hasNext()) {
				String key = ites.next().toString();
				if(json.get(key)==null) continue;
				if("Path".equals(key))
					path = DataConvert.toString(json.getString("Path"));
			}

			// path starts as an empty string, so a body without a Path key also ends here.
			if("".equals(path.trim())){
				retCode = "F00005";
				resultMap.put("RetCode", "F00005");
				resultMap.put("RetMsg", "参数缺失或有误");
			}
			if(retCode.equals("SUC000")) {
				new WordDocumentParser();
			}
			
			System.out.println("CreditReportController.insertInvestigation()---"+resultMap.toString());
			
		}catch (Exception e) {
				e.printStackTrace();
		}
			return resultMap;
			
	}
	
	/*
	 * 接收dsps推送的征信报告解析结果
	 */
	@RequestMapping(value="/DSPM_Report_002",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getCreidtFromDsps(HttpServletRequest request){
		
		// Holds the answer for the caller: code SUC000 when processing succeeds or is switched
		// off, F00005 when a required field is blank, and F00001 when any exception reaches the
		// outer catch.
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String applyId = "";
		String fileId = "";
		String fileName ="";
		String cusName = "";
		String certType = "";
		String certId = "";
		String filePath = "";
		String codeno = "";
		String code="";
		Transaction Sqlca = null;
		try{
			Sqlca = StringTools.getSqlca();
			// Only itemno '1' turns processing on; a null result skips to the else branch, which
			// still answers SUC000.
			String isCredit = Sqlca.getString("select itemno from code_library where codeno = 'IsCredit' and isinuse = '1' ");
			if(isCredit != null && "1".equals(isCredit)){
				JSONObject json = new JSONObject(JsonUtils.readJSONString(request));
				
				System.out.println("接收到dsps请求的报文为："+json.toString());
				
				// Each pass reads all nine fields by name, whatever the current key is. org.json's
				// getString throws for an absent key, and the outer catch turns that into F00001.
				// An empty body leaves every field blank.
				Iterator<String> ites = json.keys();
				while (ites.hasNext()) {
					String key = ites.next().toString();
					if(json.get(key)==null) continue;

					// 客户姓名
					cusName = DataConvert.toString(json.getString("CUSNAME"));
					// 证件类型
					certType = DataConvert.toString(json.getString("CERTTYPE"));
					// 证件号码
					certId = DataConvert.toString(json.getString("CERTID"));
					// HTML上传路径
					filePath = DataConvert.toString(json.getString("FILEPATH"));
					// 报告编号
					fileId = DataConvert.toString(json.getString("REPORTNO"));
					// 报告获取时间
					fileName = DataConvert.toString(json.getString("REPORTCREATETIME"));
					// 解析结果
					codeno = DataConvert.toString(json.getString("REPORTRESULT"));	
					// 异常信息
					code = DataConvert.toString(json.getString("ERRORMSG"));
					// 进件号
					applyId = DataConvert.toString(json.getString("APPLYID"));
				}

				StringBuilder srr = new StringBuilder();	
				// A blank result code is not SUC000, so control then goes to the failure branch
				// below.
				if("".equals(codeno)) {
					srr.append("征信报告解析结果，");
				}
				
				// SUC000 from the sender means the report parsed, so each blank required field
				// appends its label followed by a full-width comma. applyId is not checked here
				// because it can be looked up later.
				if(codeno.equals("SUC000")) {
					
				if ("".equals(cusName)) {
					srr.append("客户姓名，");
				}
				if ("".equals(certType)) {
					srr.append("证件类型，");
				}
				if ("".equals(certId)) {
					srr.append("证件号码，");
				}
				if ("".equals(filePath)) {
					srr.append("HTML上传路径，");
				}
				if ("".equals(fileId)) {
					srr.append("报告编号，");
				}
				if ("".equals(fileName)) {
					srr.append("报告获取时间，");
				}
				System.out.println("srr.length="+srr.toString());
				if(srr.length()>0){
					// Cuts off the trailing comma; with name and ID number blank, the text becomes
					// the two labels joined by one comma.
					String sr1 = srr.substring(0, srr.length() - 1).toString();
					System.out.println(sr1 + "为空，请查证后再提交！");
					resultMap.put("code", "F00005");
					resultMap.put("msg", "参数缺失或有误");
				}else{
					/**
					 * 从dsps接收到报文后，通过sftp下载到相应目录，并记录该word文件的保存路径
					 * */
					String ftp_path = EnvTools.getProperty("ftp_path");//ftp的目录
					SftpUtil sf = new SftpUtil();
					String ftp_ip = EnvTools.getProperty("ftp_ip");
					int ftp_port = Integer.valueOf(EnvTools.getProperty("ftp_port"));
					String username =EnvTools.getProperty("ftp_username");
					String password =EnvTools.getProperty("ftp_password");
					
					String path = ASConfigure.getASConfigure().getConfigure("DSPCReportSavePath");
					// The yyyy/MM/dd format adds three folder levels, one each for year, month and
					// day, under the configured save path.
					String time = DateX.format(new Date(), "yyyy/MM/dd");
					String savesrc = path+"/"+time;
					// Takes the remote folder from just after the first '/disp' up to the last
					// slash. For '/data/disp/a/r.html', indexOf gives 5, so the folder is
					// 'disp/a/' and fileName1 is 'r.html'. Without '/disp', indexOf is -1 and the
					// start becomes 0, so '/x/r.html' yields '/x/', which the check below rejects.
					String src = filePath.substring(filePath.indexOf("/disp")+1, filePath.lastIndexOf("/")+1);
					System.out.println("ftp的下载路径为-----"+src);
					
					String fileName1 = filePath.substring(filePath.lastIndexOf("/")+1);
					// The rejection throws, so the caller gets F00001 and nothing is downloaded or
					// written.
					if(!isRelativeInside(src + fileName1)) {
						throw new IllegalArgumentException("HTML上传路径有误：" + filePath);
					}
					String downloadsrc = savesrc+"/";
					System.out.println("保存的路径及其保存的文件名："+downloadsrc + fileName1);
					
					File file1 = new File(downloadsrc);
					// mkdirs creates every missing level of the dated path in one call.
					if(!file1.exists()) {
						file1.mkdirs();//创建目录
						System.out.println("！！保存附件文件路径["+downloadsrc+"]创建成功！！");
					}
					
					// The connection must exist before download. The remote folder is relative to
					// the ftp_path given here, and the file lands at the local dated path.
					ChannelSftp channel = sf.connect(ftp_ip, ftp_port, username, password, ftp_path);
					sf.download(src, fileName1, downloadsrc + fileName1, channel);
				
					String serNum = DBFunction.getSerialNo("credit_upload_info", "serialno", Sqlca);
					
					String inputdate = DateTools.getCurrentTime();
					
					// Falls back to the highest serialno among applications in status '20' for
					// that name and ID number. MAX over no rows gives one null row, so applyId
					// becomes null.
					if("".equals(applyId)) {
						//按客户姓名和证件号码查找最大的进件号
						String sqlapply="select  max(al.serialno) from apply_loan_info al,customer_info ci where al.customerid = ci.customerid and al.loanstatus = '20' and ci.customername = ? and ci.certid = ?";
						applyId=queryString(Sqlca, sqlapply, cusName, certId);
					}
					// Deleting first means a repeated push for the same application replaces the
					// earlier row instead of adding another.
					executeUpdate(Sqlca, "delete credit_upload_info c where c.applyserialno = ? ", applyId);
					// filepath is stored as an empty literal, WORDFILEPATH gets the local download
					// path, and ftpfilepath keeps the remote path as sent. The delete, insert and
					// update all run on Sqlca.conn before the single explicit commit.
					executeUpdate(Sqlca, "insert into credit_upload_info(serialno,filepath,inputorgid,inputuserid,inputdate,CusName,CertID,CertType,ReportNo,ReportCreateTime,WORDFILEPATH,applySerialNo,ftpfilepath) "
							+ "values(?,'','1','sys',?,?,?,? ,?,?,?,?,?)",
							serNum, inputdate, cusName, certId, certType, fileId, fileName, downloadsrc+fileName1, applyId, filePath); 
					//将预授信状态置为1
					executeUpdate(Sqlca, "update apply_loan_info al set al.productpre = '1' where al.serialno = ?", applyId);
					Sqlca.conn.commit();
					resultMap.put("code", "SUC000");
					// Encodes with the platform default charset and decodes as UTF-8, so the text
					// equals the literal only when that default is UTF-8.
					resultMap.put("msg", new String("成功".getBytes(),"UTF-8"));
				  }
				
					System.out.println("CreditReportController.getCreidtFromDsps()---"+resultMap.toString());
				 }else {
				    // The serial number is taken even on the path that only sends mail and inserts
				    // nothing.
				    String serNum = DBFunction.getSerialNo("credit_upload_info_fail", "serialno", Sqlca);
					
					if("".equals(applyId)) {
						//按客户姓名和证件号码查找最大的进件号
						String sqlapply="select  max(al.serialno) from apply_loan_info al,customer_info ci where al.customerid = ci.customerid and al.loanstatus = '20' and ci.customername = ? and ci.certid = ?";
						applyId=queryString(Sqlca, sqlapply, cusName, certId);
					}
					// The mail goes out only while applyId is still empty or no application was found.
					if(applyId == null || "".equals(applyId)) {
						DspcConstants.sendMail(cusName+","+certId+","+fileId, "征信报告对应的客户信息不存在");
					}else {
						
						String inputdate = DateTools.getCurrentTime();
						// The filename column receives the customer name, and both filepath and
						// WORDFILEPATH receive the remote path; errormsg stores ERRORMSG.
						executeUpdate(Sqlca, "insert into CREDIT_UPLOAD_INFO_FAIL(serialno,filename,filepath,inputorgid,inputuserid,inputdate,ReportCreateTime,WORDFILEPATH,errormsg) "
								+ "values(?,?,?,'','Sys',?,?,?,?)",
								serNum, cusName, filePath, inputdate, fileName, filePath, code); 
						
						Sqlca.conn.commit();
						String mailaddress = EnvTools.getProperty("mailadd");
						System.out.println("准备发送邮件通知。。。");
						HashMap<String, String> inputMap = new HashMap<String, String>();
						inputMap.put("Subject", "征信报告自动解析失败");
						String Description = "客户姓名："+cusName+",证件号码："+certId+" 征信报告解析失败，请查明原因<br>";
						inputMap.put("ToAddress", mailaddress);// 设置收件人的邮箱
						inputMap.put("Description", Description);// 设置邮件的正文
						MailSender tMail = new MailSender(inputMap);
						tMail.mailSend();
						System.out.println("邮件发送通知结束。。。");
					}
					// Both failure paths still answer SUC000, because the failure is recorded or
					// mailed locally rather than returned.
					resultMap.put("code", "SUC000");
					resultMap.put("msg", "成功");
				}
		} else {
			System.out.println("征信全解析开关关闭");
			resultMap.put("code", "SUC000");
			resultMap.put("msg", "成功");
		}
		} catch (Exception e) {
				// Covers invalid paths, SFTP and SQL errors, and absent JSON keys alike.
				resultMap.put("code", "F00001");
				resultMap.put("msg", "失败");
				e.printStackTrace();
		}
		
		System.out.println("返回征信自动全解析dsps的报文为："+resultMap.toString());
		return resultMap;
	}
	
	/*
	 * 查询已导出名单中半个小时之前仍未处理的征信数据，生成Excel后发邮件
	 */
	@RequestMapping(value="/QueryAutoCreidt",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> QueryAutoCreidt(HttpServletRequest request){
		
		// Never filled, so the caller always receives an empty map; the work is the Excel file and
		// the mail.
		Map<String,Object> resultMap = new HashMap<String,Object>();
		
		System.out.println("开始查询半个小时之内未处理的 征信报告自动解析");
		Transaction Sqlca = null;
		PreparedStatement statement = null;
		FileOutputStream fos = null;
		
		try {
			Sqlca = StringTools.getSqlca();
			
			ResultSet resultSet = null;
			
			statement = null;
			
			String qdate = DateTools.getCurrentTime();
			
			System.out.println("当前时间为:"+qdate);
			
			// Selects applications in status '20' with exportflag '1' whose exportdate lies
			// between qdate minus 30 days and qdate minus 1/48 day, which is 30 minutes. The
			// comparison is on strings in 'yyyy/mm/dd HH24:MI:SS' form, which sort in time order.
			// The (+) outer join keeps applications with no query org. The eight selected columns
			// match the eight headers below.
			String sql1 = "select qc.orgname, (select orgname from org_info where orgid = al.orgid) orgid, ci.customername, ci.certid, us.username, sm.cusname, sc.corpname, al.exportdate from apply_loan_info al, customer_info ci,"
						+ "user_information ui, user_info us, sale_manager_dspc sm, sale_channel sc,"
						+ "(select q.serialno, q.orgname from query_org_configure q group by q.serialno, q.orgname) qc"
						+ " where ci.customerid = al.customerid and al.userid = ui.id and ui.referrer = us.userid and us.username = sm.salername"
						+ " and sm.belongorg = sc.channelcode and qc.serialno = al.queryorg(+) and al.loanstatus = '20' and al.exportflag = '1'"
						+ " and al.exportdate <= to_char(to_date('"+qdate+"', 'yyyy/mm/dd HH24:MI:SS') - 1 / 48, 'yyyy/mm/dd HH24:MI:SS')"
						+ " and al.exportdate >= to_char(to_date('"+qdate+"', 'yyyy/mm/dd HH24:MI:SS') - 30, 'yyyy/mm/dd HH24:MI:SS')"
						+ " and not exists "
						+ " (select 1 from credit_upload_info cu where al.serialno = cu.applyserialno )";
			
			System.out.println("查询半个小时之内未处理的 征信报告自动解析Sql----------"+sql1);
			
			statement = Sqlca.conn.prepareStatement(sql1);
			resultSet = statement.executeQuery();
			// Fixed path, so each call overwrites the previous file.
			String filePath = "/wls/filesave/document/excel/征信自动解析未处理名单.xls";
			int irow = 0;
			File downloadFile = new File(filePath);
			fos = new FileOutputStream(downloadFile);// 导出地址
			WritableWorkbook wbook = Workbook.createWorkbook(fos);
			WritableSheet wsheet0 = wbook.createSheet("征信自动解析未处理名单", 0);// 第一个工作表的位置
			String[] Alias = {"查询机构","业务机构","客户姓名","证件号码","客户经理","团队长","部门","发送邮件时间"};
			int ial = 0;
			// ial always equals j, so headers fill row 0, columns 0 to 7, each 20 characters wide.
			for (int j = 0; j < Alias.length; j++){
				wsheet0.setColumnView(j, 20);
				wsheet0.addCell(new Label(ial, 0, Alias[j].trim()));
				ial++;
		     }
			int row=1;
			// Data starts at row 1 under the headers. irow becomes 1 on the first result row and
			// only serves as the flag that triggers the mail.
			while (resultSet.next()){
				if (irow==0)irow=1;
				// JDBC columns are 1-based, hence b+1 for sheet column b.
				for (int b = 0; b <8; b++) 
					wsheet0.addCell(new Label(b, row, resultSet.getString(b+1)));	
				row++;
			}
			// wbook.write must come before wbook.close for the sheet to reach the file; fos is
			// closed again in finally, which has no effect on an already closed FileOutputStream.
			resultSet.close();
			// 将工作表写入工作簿
			wbook.write();
			// 关闭工作簿
			wbook.close();
			// 关闭文件流
			fos.close();
			
			// With no result rows, the file still holds the header row but no mail is sent.
			if(irow != 0) {//有未处理数据时发邮件
				
				String mailaddress = EnvTools.getProperty("mailadd");
				System.out.println("准备发送邮件通知。。。");
				HashMap<String, String> inputMap = new HashMap<String, String>();
				inputMap.put("Subject", qdate+"-征信自动解析未处理名单");
				inputMap.put("ToAddress", mailaddress);// 设置收件人的邮箱
				inputMap.put("AttachFileNames", filePath);// 附件文件名
				MailSender tMail = new MailSender(inputMap);
				tMail.mailSendWint();
				System.out.println("邮件发送通知结束。。。");
		
			}
		
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				// Each close has its own try, so a failure in one does not stop the others.
				try { if (fos != null) fos.close(); } catch (Exception e) { e.printStackTrace(); }
				try { if (statement != null) statement.close(); } catch (Exception e) { e.printStackTrace(); }
				try { if (Sqlca != null) Sqlca.conn.close(); } catch (Exception e) { e.printStackTrace(); }
			}
     return resultMap;  
	}

	// 以绑定参数执行查询，返回第一行第一列的值
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		// Binds params in order to placeholders 1 and up. Returns the first column of the first
		// row, or null when there is no row. rs and ps are closed by the finally blocks even when
		// the query throws.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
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

	// 判断相对路径不以根目录开头且不含上级目录引用
	private static boolean isRelativeInside(String relPath) {
		// Rejects leading slash or backslash and any segment exactly '..'. 'disp/a/r.html' passes,
		// 'disp/../r.html' fails, and 'a..b' passes because that segment is not exactly '..'.
		if (relPath.startsWith("/") || relPath.startsWith("\\"))
			return false;
		for (String seg : relPath.split("[/\\\\]")) {
			if ("..".equals(seg))
				return false;
		}
		return true;
	}

	// 以绑定参数执行增删改语句
	private static void executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		// Same binding as queryString; the affected row count is discarded, so an update that
		// matches nothing is not reported.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
