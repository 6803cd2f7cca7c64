/*
 * Builds a detail report of face-sign tasks and their linked applications, then mails it. runOP
 * reads the current deduct date from PLOAN_SETUP and uses it in the file and zip names. CreateXls
 * writes the query result as a quoted, comma-separated UTF-8 text file, and CredteZip then reads
 * that file from disk and compresses it, so the two must run in that order. An exception from
 * CreateXls ends runOP before any zipping or mailing.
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

public class SaoLuMianQianDetailsMailAction extends TimeO{

	@Override
	public String runOP(Connection con) throws Exception {
		Transaction Sqlca = new Transaction(con);
		// Must be non-null, since replaceAll is called on it below.
		String CurdeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
		
		String FilePath = "/wls/filesave/document/ReportCreate/RiskDep/";
    	// Slashes are stripped so the date can sit in a file name, and the millisecond suffix
    	// keeps later runs on the same date from reusing a name.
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
 		SB.append("("+CurdeductDate+")扫录面签明细报表数据文件，请查收核对！");
 		SB.append("</body>");
 		SB.append("</html>");
 		HashMap p = new HashMap();
 		// 邮件主题
 		p.put("Subject","扫录面签明细报表数据文件【"+CurdeductDate+"】");
 		p.put("Description", SB.toString());
 		// 收件人地址
 		p.put("ToAddress", "report1@mail.example,report2@mail.example");
 		// 附件列表(路径+文件全名)
 		p.put("AttachFileNames", FilePath + ZipName+".zip");
 		new MailSender(p).mailSendWint();
 		return "";
	}
	
	
	/**
	 * Zips FilePath+FileName into FilePath/ZipName.zip and returns that path, or an empty string
	 * when fileToZip reports failure.
	 */
	public static String CredteZip(String FilePath ,String FileName ,String ZipName){
		String zippath = "";
		FileToZip ftz = new FileToZip();
		if(ftz.fileToZip(FilePath+FileName, FilePath, ZipName)){ // 生成压缩包
			zippath = FilePath+ZipName+".zip";
		}
		return zippath;
	}
	
	/**
	 * Writes a header line plus one CRLF-ended line per row, each field in double quotes and
	 * separated by commas, and returns the file's full path. RowSize must equal the 22 selected
	 * columns, which are read by position.
	 */
	public static String CreateXls(String FilePath ,String FileName,Transaction Sqlca) throws Exception{
		String TotalSql = "";
		int RowSize = 22;
		String HeadLine = "申请编号,机构,客户类型,证件类型,证件号码,个贷服务中心,贷款品种,合作机构,面签人,"
							+ "面签受理时间,面签结束时间,面签结论,客户经理,营销单位,扫描人,扫描时间,"
							+ "信贷录入人,信贷录入开始时间,信贷录入结束时间,信用报告录入人,信用报报告录入时间,面签意见\r\n";
			// Outer-joins each taskwill_info row with a certificate id to its application and flow
			// task, keeping flow tasks that are absent or a CBCreditApply in phase 0010. Each
			// rownum = 1 subquery adds at most one scan or credit-report value per row. execresult
			// 2 maps to passed, 0 to rejected, and anything else, null included, to in progress.
			TotalSql = "select ba.SerialNo as SerialNo,"+
							"Getorgname(ba.OperateOrgId) as OperateOrgId,"+
							"Getitemname('NewCustomerType',ti.NewCustomerType) as NewCustomerType,"+
							"Getitemname('CertType',ti.CertType) as CertType,"+
							"ti.CertID as CertID,"+
							"Getcentername(ti.SignAddress) as SignAddress,"+
							"Getbusinessname(ti.BusinessType) as BusinessType,"+
							"ti.PartnerName as PartnerName,"+
							"Getusername(ti.SignuserId) as SignuserId,"+
							"ti.OccruDate as OccruDate,"+
							"ti.FinishTime as FinishTime,"+
							"(case when ti.execresult = '2' then '面签通过' "+
							" when ti.execresult = '0' then '面签否决' else '面签中' end ) as MQJL,"+
							"Getusername(ti.InputUser) as InputUser,"+
							"GetSellCorpName(ba.SaleTeamID) as SaleTeamName,"+
							"(select getusername(OperateUser) from ecm_page where ObjectType = 'CBCreditApply' and ObjectNo = ba.serialno and rownum = 1 ) as SMUSER,"+
							"(select modifytime from ecm_page where ObjectType = 'CBCreditApply' and ObjectNo = ba.serialno and rownum = 1 ) as SMTIME,"+
							"ft.UserName as UserName,"+
							"ft.BeginTime as BeginTime,"+
							"ft.Endtime as Endtime,"+
							"(select getusername(InputUserID) from ZX_REPORTBASE_INFO where certno = getcertid(ba.customerid) and CustomerName = ba.customername and rownum = 1) as XYBINPUT,"+
							"(select InputDate from ZX_REPORTBASE_INFO where certno = getcertid(ba.customerid) and CustomerName = ba.customername and rownum = 1) as XYBINPUTTIME,"+
							"ti.Remark as Remark "+
						"from taskwill_info ti,business_apply ba,FLOW_TASK ft "+
						"where  "+
						"(ti.relationapply = ba.serialno(+) "+
						"   and  ba.serialno=ft.objectno(+)  and "+ 
						" (ft.objecttype ='CBCreditApply' or  ft.objecttype is null)   and   "
						+" (ft.phaseno ='0010' or ft.phaseno is null)  and  "+
						" ti.certid is not null)" ;
			
		ASResultSet rs = null;
		StringBuffer StrBuffer = new StringBuffer();
		StrBuffer.append(HeadLine);
		File dretory = new File(FilePath+FileName);
		try {
			// A creation error is only printed; the stream below then creates the file itself or
			// throws.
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
			// Append mode: an existing file of this name keeps its old content ahead of the new
			// lines.
			out = new FileOutputStream(FilePath+FileName,true);
			osw = new OutputStreamWriter(out,"UTF-8");
			bw = new BufferedWriter(osw);
		    rs = Sqlca.getASResultSet(TotalSql);
		    int ThisNum = 1;//当前数量
		    while (rs.next()) {
		    	String ThisRow = "";
	    		for(int i = 0;i<RowSize;i++){
	    			String ThisData = DataConvert.toString(rs.getString(i+1)); 
	    			// Line breaks are removed so that each record stays on a single output line.
	    			if (ThisData.indexOf("\r\n")>-1) ThisData = ThisData.replaceAll("\r\n","");
	    			if (ThisData.indexOf("\r")>-1) ThisData = ThisData.replaceAll("\r","");
	    			if (ThisData.indexOf("\n")>-1) ThisData = ThisData.replaceAll("\n","");
	    			if (ThisData.indexOf("\n\r")>-1) ThisData = ThisData.replaceAll("\n\r","");
	    			if (ThisData.indexOf("^p")>-1) ThisData.replaceAll("^p","");
	    			// Full-width replacements keep a value from splitting a field or closing its
	    			// quotes; for example a,"b" is written as "a，”b”".
	    			ThisData = ThisData.replaceAll(",","，").replaceAll("\"","”");
	    			ThisData = "\""+ThisData+"\",";
	    			ThisRow+=ThisData;
	    		}
	    		ThisNum++;
	    		// Drops the last field's trailing comma, leaving 22 fields joined by 21 commas.
	    		ThisRow = ThisRow.substring(0,ThisRow.length()-1);
	    		StrBuffer.append(ThisRow+"\r\n");
		    }
		    rs.close();
		    // The whole report is built in memory and written in one call; newLine then adds the
		    // platform separator after the last CRLF.
		    bw.write(StrBuffer.toString());
			bw.newLine();
			bw.close();
		    osw.close();
		    out.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return FilePath+FileName;
	}
		
}
