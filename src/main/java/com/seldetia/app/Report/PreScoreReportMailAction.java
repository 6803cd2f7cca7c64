/*
 * Builds a text report of all pre-score consultation records, zips it and mails the archive as a
 * scheduled task. runOP reads the current deduct date from the loan setup table and builds the
 * text and zip names from that date and a millisecond timestamp. It then calls CreateXls,
 * CredteZip and the mail sender in that order, because each step reads the file the step before it
 * wrote. The date also labels the mail subject and body.
 */
package com.seldetia.app.Report;

import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.HashMap;

public class PreScoreReportMailAction extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {
		// Wraps the task's connection; the same object is passed to CreateXls so the export query
		// runs on it.
		Transaction SqlCon = new Transaction(conn);
		// Slashes in this date are stripped below before it goes into a file name, because a slash
		// would be read as a directory separator.
		String sCurdeductDate = SqlCon.getString("select CurdeductDate from PLOAN_SETUP");
		String sPath = "/wls/filesave/document/ReportCreate/RiskDep/";
		// Each name takes the date with its slashes removed, giving the form
		// Risk(digits)timestamp.txt; the zip name has no extension because the archive step
		// appends ".zip".
		String sFileName = "Risk(" + sCurdeductDate.replaceAll("/", "") + ")" + String.valueOf(System.currentTimeMillis()) + ".txt";
		String sZipName = "Risk(" + sCurdeductDate.replaceAll("/", "") + ")" + String.valueOf(System.currentTimeMillis());
		//生成txt文件
		CreateXls(sPath, sFileName,SqlCon);
		//生成文件包
		CredteZip(sPath, sFileName, sZipName);
		//生成邮件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		sb.append("<body bgcolor=#FFFFFF>");
		sb.append("("+sCurdeductDate+")前置评分明细数据文件，请查收核对！");
		sb.append("</body>");
		sb.append("</html>");
		HashMap sMailParamMap = new HashMap();
		sMailParamMap.put("Subject","前置评分明细数据文件【"+sCurdeductDate+"】");
		sMailParamMap.put("Description", sb.toString());
		sMailParamMap.put("ToAddress", "recipient1@mail.example,recipient2@mail.example");
		// This path must match the one CredteZip builds: the same directory, the zip name and
		// ".zip".
		sMailParamMap.put("AttachFileNames", sPath+sZipName+".zip");
		MailSender sender = new MailSender(sMailParamMap);
		sender.mailSendWint();
		return "";
	}

	/**
	 * 创建Zip文件
	 * @param String sPath 文件路径
	 * @param String sFileName 需要压缩的文件名
	 * @param String sZipName 压缩后生成的文件名
	 */
	public static String CredteZip(String sPath,String sFileName,String sZipName) {
		// Stays empty unless fileToZip reports success, so an empty result marks a failed archive.
		String filepath = "";
		FileToZip cn = new FileToZip();
		if(cn.fileToZip(sPath+sFileName, sPath, sZipName)){
			filepath = sPath+sZipName+".zip";
		}
		return filepath;
	}
	/**
	 * 创建txt文件       
	 * @param String sPath 文件路径
	 * @param String sFileName 需要创建的文件名
	 * @param Transaction SqlCon 数据库连接
	 * @throws Exception 
	 */
	public static String CreateXls(String sPath,String sFileName,Transaction SqlCon) throws Exception {
		// The eleven header names follow the order of the select list, and the loop below reads
		// exactly eleven columns, so the SQL, this header and the loop bound must change together.
		String head = "申请编号,客户名称,身份证号码,客户类型,评分,评分等级,近6个月审批查询次数,评分结论,评分日期,所属机构,评分人"+"\r\n";
		// The conclusion is pass only when the level is H or M and the six-month count is below 8:
		// M with 7 passes, H with 8 fails, and a null count fails because the comparison is not
		// true. There is no filter or ordering, so every row is exported.
		String sSql = "select SerialNo as ScoreCard_Consule," +
				"CustomerName as CustomerName," +
				"CertID as CertID," +
				"getItemName('NewCustomerType',CustomerType) as CustomerType," +
				"Score as Score," +
				"ScoreLevel as ScoreLevel," +
				"Loan_Count_6 as Loan_Count_6," +
				"(case when (ScoreLevel='H' or ScoreLevel='M' )  and  LOAN_COUNT_6 <8  then '通过' else '不通过' end) as ScoreConclusion," +
				"ConsuleTime as ConsuleTime," +
				"getAffOrgName(ConsuleUser) as OrgName," +
				"getUserName(ConsuleUser) as UserName " +
				" from ScoreCard_Consule where 1=1 ";
		ASResultSet rs = null;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(head);
		// If creating the file fails, the error is only printed and the write below still runs.
		File file = new File(sPath+sFileName);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
			FileOutputStream out = null;
			OutputStreamWriter osw = null;
			BufferedWriter bw = null;
	try {
		// Opened in append mode, so a file of the same name that already exists keeps its content
		// and gets the report added after it.
		out = new FileOutputStream(sPath+sFileName,true);
		osw=new OutputStreamWriter(out,"UTF-8");
		bw = new BufferedWriter(osw);
		String str = "";		//表内行内容循环变量
		int i = 1;					//行计数
		rs = SqlCon.getASResultSet(sSql) ;
		while(rs.next()){
			str = "";
			// Result set columns are 1-based, hence j+1.
			for(int j=0;j<11;j++){
				String rsStr = DataConvert.toString(rs.getString(j+1));
				// Line breaks and "^p" are removed so that each record stays on one output line.
				if(rsStr.indexOf("\r\n")>-1){
					rsStr = rsStr.replace("\r\n", "");
				}
				if(rsStr.indexOf("\r")>-1){
					rsStr = rsStr.replace("\r", "");
				}
				if(rsStr.indexOf("\n")>-1){
					rsStr = rsStr.replace("\n", "");
				}
				if(rsStr.indexOf("\n\r")>-1){
					rsStr = rsStr.replace("\n\r", "");
				}
				if(rsStr.indexOf("^p")>-1){
					rsStr = rsStr.replace("^p", "");
				}
				// Commas become full-width commas and double quotes become a curly closing quote,
				// so a value cannot split the field or end the quoting; for example, a,b"c is
				// written as "a，b”c",.
				rsStr = rsStr.replaceAll(",", "，");
				rsStr = rsStr.replaceAll("\"", "”");
				rsStr = "\""+rsStr+"\",";
				str = str + rsStr;
			}
			i++ ;
			// Every field ends with a comma, so this drops the last one; with eleven fields the
			// row is never empty here.
			str = str.substring(0,str.length()-1);
			stringBuffer.append(str+"\r\n");
		}
		rs.close();
		// The whole report is built in memory and written once; newLine adds a platform line
		// separator after the last row's CRLF.
		bw.write(stringBuffer.toString());
		bw.newLine();
		bw.close();
		osw.close();
		out.close();
	} catch (Exception e) {
		// Any failure in the query or the write is printed and swallowed, so runOP still goes on
		// to zip and mail.
		e.printStackTrace();
	}		
		return sPath+sFileName;
	}
}
