/*
 * Builds a score-information report from every row of Card_Count_Info and mails it. runOP takes
 * the current deduct date from PLOAN_SETUP for the file and zip names. CreateXls writes the rows
 * as a quoted, comma-separated UTF-8 text file, CredteZip compresses that file, and an HTML mail
 * attaches the resulting zip. An exception in CreateXls stops the run before the mail is sent.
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

public class ScoreInfoReportMailAction extends TimeO{

	@Override
	public String runOP(Connection con) throws Exception {
		Transaction Sqlca = new Transaction(con);
		String CurdeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
		
		String FilePath = "/wls/filesave/document/ReportCreate/RiskDep/";
    	// Shares the Risk( prefix and the directory with the face-sign report, so only the
    	// millisecond suffix differs between the two names.
    	String FileName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+System.currentTimeMillis()+".txt"; 
    	String ZipName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+System.currentTimeMillis();
    	//生成txt
    	CreateXls(FilePath,FileName,Sqlca);
    	//压缩txt为zip
    	CredteZip(FilePath,FileName,ZipName);
    	
    	StringBuffer SB = new StringBuffer();
 		SB.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
 		SB.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
 		SB.append("<body bgcolor=#FFFFFF>");
 		SB.append("("+CurdeductDate+")评分信息报表数据文件，请查收核对！");
 		SB.append("</body>");
 		SB.append("</html>");
 		HashMap p = new HashMap();
 		// 邮件主题
 		p.put("Subject","评分信息报表数据文件【"+CurdeductDate+"】");
 		p.put("Description", SB.toString());
 		// 收件人地址
 		p.put("ToAddress", "report1@mail.example,report2@mail.example");
 		// 附件列表(路径+文件全名)
 		p.put("AttachFileNames", FilePath + ZipName+".zip");
 		new MailSender(p).mailSendWint();
 		return "";
	}
	
	
	/**
	 * Returns FilePath+ZipName+.zip when FileToZip reports success, otherwise an empty string.
	 */
	public static String CredteZip(String FilePath ,String FileName ,String ZipName){
		String zippath = "";
		FileToZip ftz = new FileToZip();
		if(ftz.fileToZip(FilePath+FileName, FilePath, ZipName)){ // 生成压缩包
			zippath = FilePath+ZipName+".zip";
		}
		return zippath;
	}
	
	public static String CreateXls(String FilePath ,String FileName,Transaction Sqlca) throws Exception{
		String TotalSql = "";
		// Must match the 11 selected columns, which are read by position.
		int RowSize = 11;
		String HeadLine = "申请编号,客户名称,客户类型,阶段,评分,评分等级,近6月审批查询次数,评分人,评分时间,所属机构,评分结论\r\n";
			// Phase 0010 is labelled as before the credit check and any other phase as after. The
			// conclusion is pass only when the level is H or M and LOAN_COUNT_6 is below 8. For
			// example, level M with 7 passes, level H with 8 fails, and any other level fails
			// whatever the count.
			TotalSql = "SELECT ApplySerialNo as ApplySerialNo,getCustomerName(CustomerID) as CustomerName,getItemName('NewCustomerType',CustomerIDType) as CustomerType,"+
						 "(case when PhaseNo ='0010' then '征信前' else '征信后' end) as PhaseNo,"+
						 "TotalSum as TotalSum,ScrocdLevel as ScrocdLevel,Loan_Count_6 as Loan_Count_6,"+
						 "getUserName(InputUser) as UserName,InputTime as ConsuleTime,getAffOrgName(InputUser) as OrgName,"+
						 "(case when (ScrocdLevel='H' or ScrocdLevel='M' )  and  LOAN_COUNT_6 <8  then '通过' else '不通过' end) as ScoreConclusion "+
						"FROM Card_Count_Info where 1=1" ;
			
		ASResultSet rs = null;
		StringBuffer StrBuffer = new StringBuffer();
		StrBuffer.append(HeadLine);
		File dretory = new File(FilePath+FileName);
		try {
			// A creation error is only printed; the stream below then creates the file or throws.
			if (!dretory.exists()) {
				dretory.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw= null;  
		try{
			// Append mode: an existing file of this name keeps its content ahead of the new lines.
			out = new FileOutputStream(FilePath+FileName,true);
			osw = new OutputStreamWriter(out,"UTF-8");
			bw = new BufferedWriter(osw);
		    rs = Sqlca.getASResultSet(TotalSql);
		    int ThisNum = 1;//当前数量
		    while (rs.next()) {
		    	String ThisRow = "";
	    		for(int i = 0;i<RowSize;i++){
	    			String ThisData = DataConvert.toString(rs.getString(i+1)); 
	    			if (ThisData.indexOf("\r\n")>-1) ThisData = ThisData.replaceAll("\r\n","");
	    			if (ThisData.indexOf("\r")>-1) ThisData = ThisData.replaceAll("\r","");
	    			if (ThisData.indexOf("\n")>-1) ThisData = ThisData.replaceAll("\n","");
	    			if (ThisData.indexOf("\n\r")>-1) ThisData = ThisData.replaceAll("\n\r","");
	    			if (ThisData.indexOf("^p")>-1) ThisData.replaceAll("^p","");
	    			// Full-width replacements keep values from breaking the comma-and-quote
	    			// layout.
	    			ThisData = ThisData.replaceAll(",","，").replaceAll("\"","”");
	    			ThisData = "\""+ThisData+"\",";
	    			ThisRow+=ThisData;
	    		}
	    		ThisNum++;
	    		// Removes the trailing comma after the last field.
	    		ThisRow = ThisRow.substring(0,ThisRow.length()-1);
	    		StrBuffer.append(ThisRow+"\r\n");
		    }
		    rs.close();
		    bw.write(StrBuffer.toString());
			bw.newLine();
			bw.close();
		    osw.close();
		    out.close();
		} catch (Exception e) {
			// Rethrown so that runOP stops before zipping or mailing.
			e.printStackTrace();
			throw e;
		}
		return FilePath+FileName;
	}
		
}
