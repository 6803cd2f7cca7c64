/*
 * Exports the ID number, time, branch, user name and pass/fail conclusion of each pre-score
 * consultation to a quoted, comma-separated text file, then zips it and mails it. runOP takes the
 * deduct date from the loan setup table, builds the file names from it and a timestamp, and calls
 * CreateXls, CredteZip and the mail sender in that order. Each step depends on the file the
 * previous step wrote.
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

public class RiskCardReportMailAction extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {
		Transaction SqlCon = new Transaction(conn);
		// A null date here would make the replaceAll calls below throw before any file is written.
		String sCurdeductDate = SqlCon.getString("select CurdeductDate from PLOAN_SETUP");
		String sPath = "/wls/filesave/document/ReportCreate/RiskDep/";
		// Names have the form RiskCard(date digits)timestamp; the zip name gets ".zip" from the
		// archive step.
		String sFileName = "RiskCard(" + sCurdeductDate.replaceAll("/", "") + ")" + String.valueOf(System.currentTimeMillis()) + ".txt";
		String sZipName = "RiskCard(" + sCurdeductDate.replaceAll("/", "") + ")" + String.valueOf(System.currentTimeMillis());
		//生成txt文件
		CreateXls(sPath, sFileName,SqlCon);
		//生成文件包
		CredteZip(sPath, sFileName, sZipName);
		//生成邮件内容
		StringBuffer sb = new StringBuffer();
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		sb.append("<body bgcolor=#FFFFFF>");
		sb.append("("+sCurdeductDate+")评分前置报表数据文件，请查收核对！");
		sb.append("</body>");
		sb.append("</html>");
		HashMap sMailParamMap = new HashMap();
		sMailParamMap.put("Subject","评分前置报表数据文件【"+sCurdeductDate+"】");
		sMailParamMap.put("Description", sb.toString());
		// Three comma-separated recipients receive this report.
		sMailParamMap.put("ToAddress", "recipient1@mail.example,recipient2@mail.example,recipient3@mail.example");
		// This path must match the path CredteZip returns on success.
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
		// Left empty when fileToZip returns false, so an empty result means no archive was made.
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
		// Five header names, matching the five select columns and the loop bound below in order.
		String head = "身份证号码,评分日期,分公司,评分人,评分结论"+"\r\n";
		// The inner join with User_Info drops consultations whose user has no matching USERID.
		// Rows come out in consultation time order. A row passes only with level H or M and a
		// six-month count below 8; for example, H with 5 passes and M with 8 fails.
		String sSql = "SELECT SC.CertID," +
				"SC.Consuletime," +
				"getorgname(ui.belongorg)," +
				"ui.username," +
				"(case when (SC.ScoreLevel='H' or SC.ScoreLevel='M' )  and  SC.LOAN_COUNT_6 <8  then '通过' else '不通过' end) " +
				" FROM ScoreCard_Consule SC,User_Info UI where UI.USERID = sc.consuleuser order by Consuletime";
		ASResultSet rs = null;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(head);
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
		// Append mode: an existing file with this name keeps its content and the report follows
		// it.
		out = new FileOutputStream(sPath+sFileName,true);
		osw=new OutputStreamWriter(out,"UTF-8");
		bw = new BufferedWriter(osw);
		String str = "";		//表内行内容循环变量
		int i = 1;					//行计数
		rs = SqlCon.getASResultSet(sSql) ;
		while(rs.next()){
			str = "";
			for(int j=0;j<5;j++){
				// Indexes are 1-based in the result set, hence j+1.
				String rsStr = DataConvert.toString(rs.getString(j+1));
				// Line breaks and "^p" are removed so that each record occupies one line.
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
				// Commas and double quotes are swapped for full-width lookalikes so the quoted
				// fields still split correctly; for example, x,"y becomes "x，”y".
				rsStr = rsStr.replaceAll(",", "，");
				rsStr = rsStr.replaceAll("\"", "”");
				rsStr = "\""+rsStr+"\",";
				str = str + rsStr;
			}
			i++ ;
			// Removes the trailing comma left by the last of the five fields.
			str = str.substring(0,str.length()-1);
			stringBuffer.append(str+"\r\n");
		}
		rs.close();
		bw.write(stringBuffer.toString());
		// Adds a platform line separator after the final CRLF row.
		bw.newLine();
		bw.close();
		osw.close();
		out.close();
	} catch (Exception e) {
		// Errors are printed and swallowed, so runOP carries on and zips whatever was written.
		e.printStackTrace();
	}		
		return sPath+sFileName;
	}
}
