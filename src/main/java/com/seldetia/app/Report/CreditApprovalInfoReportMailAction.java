/*
 * Reads the current deduction date from PLOAN_SETUP, writes the credit-approval task records for
 * phases 0040 and 0050 into a comma-separated UTF-8 text file, zips that file and mails the zip.
 * runOP runs these steps in a fixed order: CreateXls must finish writing before CredteZip packs
 * the file. The mail attachment path is rebuilt from the same directory and zip name. Both file
 * names embed the date without slashes plus a millisecond timestamp.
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

/**
 * <p>Description:
 * 定时生成征信审批明细报表 TXT 文档，打包后通过邮件发送
 * </p>
 */
public class CreditApprovalInfoReportMailAction extends TimeO{
	
	/**
	 * <p>Description:
	 *	定时发送征信审批明细报表调度类
	 * @see com.velvora.app.TimerTask.TimeO#runOP(java.sql.Connection)
	 */
	public String runOP(Connection conn) throws Exception{
		Transaction tc = new Transaction(conn);
		// 通过数据库获取当前扣款日期
		String CurdeductDate = tc.getString("select CurdeductDate from PLOAN_SETUP");

		//创建txt文档
		String ExcelPath = "/wls/filesave/document/ReportCreate/RiskDep/";
		// Slashes are stripped so a date like yyyy/MM/dd becomes yyyyMMdd inside the name.
		String fileName = "Risk("+ CurdeductDate.replaceAll("/", "") +")"+ String.valueOf(System.currentTimeMillis())+".txt";
		// The zip name has no extension; ".zip" is added both inside CredteZip and where the
		// attachment path is built below.
		String zipFileName = "Risk("+ CurdeductDate.replaceAll("/", "") +")"+ String.valueOf(System.currentTimeMillis());
		// Errors while writing are printed inside CreateXls and rethrown, so zipping and mailing
		// do not run.
		CreateXls(ExcelPath,fileName,tc);

		//打包方法
		CredteZip(ExcelPath,fileName,zipFileName);

		//拼接内容，设置邮件格式
		StringBuffer mess = new StringBuffer();
		mess.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		mess.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
		mess.append("<body bgcolor=#FFFFFF>");
		mess.append("("+CurdeductDate+")征信审批明细报表文件，请查收核对！");
		mess.append("</body>");
		mess.append("</html>");

		//邮件相关信息
		HashMap mailcfg = new HashMap();
		mailcfg.put("Subject", "征信审批明细报表数据文件【"+ CurdeductDate +"】");
		mailcfg.put("Description", mess.toString());
		mailcfg.put("ToAddress", "report.one@mail.example,report.two@mail.example");
		// CredteZip's returned path is not used, so this string must match the name FileToZip
		// produces from the same directory and zip name.
		mailcfg.put("AttachFileNames", ExcelPath+zipFileName+".zip");
		MailSender ms = new MailSender(mailcfg);
		ms.mailSendWint();

		return "";

	}
	/**
	 * Passes the source file, target directory and bare zip name to FileToZip. Returns directory +
	 * zipFileName + ".zip" only when fileToZip reports true, otherwise an empty string.
	 */
	public static String CredteZip(String ResourceFilePath ,String sourceFileName,String zipFileName){
		String zippath = "";
		FileToZip ftz = new FileToZip();
		if(ftz.fileToZip(ResourceFilePath+sourceFileName, ResourceFilePath, zipFileName)){
			zippath = ResourceFilePath+zipFileName+".zip";
		}
		return zippath;
	}
	/**
	 * <p>Description:
	 *	生成txt文档，每个字段以引号包裹，字段内的逗号和引号替换为全角字符
	 */
	public static String  CreateXls(String FilePath,String FileName,Transaction matran) throws Exception {

    	// 标题行
    	String Firstrow = "任务流水号,阶段名称,合作机构,申请编号,客户姓名,机构,处理人,任务到达时间,获取任务时间,任务提交时间,下一阶段,审批结论,审批意见\r\n";
    	
		// Exactly 13 columns are selected, in the same order as the header row, and the loop below
		// reads positions 1 to 13. The SPJL subquery maps decision code 010 to 同意, 020 to 否决 and
		// anything else to an empty string. Adding or removing a column here means changing the
		// loop bound too.
		String sql = "select ft.serialno,ft.PhaseName as PhaseName,ba.partnername as partnername,ba.serialno as serialno,"+
						"ba.CustomerName as CustomerName,getorgname(ba.operateorgid) as OrgName,ft.username as username,"+
						"ft.begintime as begintime,ft.actualbegintime as actualbegintime,ft.endtime as endtime,(select phasename from flow_task where relativeserialno = ft.serialno) as NextPhaseName,"+
						"(select (case when phasechoice = '010' then '同意' when phasechoice = '020' then '否决' else '' end) from flow_opinion where serialno = ft.serialno) as SPJL"+
						" ,(select  PhaseOpinion  from flow_opinion where serialno = ft.serialno) as PhaseOpinion"+
						" from business_apply ba,flow_task ft,ind_info ii"+
						" where ba.serialno = ft.objectno  and  ba.customerid=ii.customerid  and ft.objecttype = 'CBCreditApply' and FT.PhaseNo in('0040','0050') "+
						" Order by BA.serialno,FT.serialno";

		//创建txt文档设置过程
		OutputStreamWriter  osw = null;
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		ASResultSet asr1 = null;
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(Firstrow);
		//文件目录
		File dirFile = new File(FilePath+FileName);
		// If creation fails, the error is only printed; the FileOutputStream opened below will
		// still try to create the file.
		if(!dirFile.exists()){
				try {
					dirFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}// 创建文件
		}
		String str_list="";
		try {
			// Opens in append mode (true), so any content already in a file of this name is kept
			// ahead of the new rows.
			fos = new FileOutputStream(FilePath+FileName
					,true);
			osw = new OutputStreamWriter(fos, "UTF-8");
			bw = new BufferedWriter(osw);
			int x=1;
			//读取数据库
			asr1 = matran.getASResultSet(sql);
			while(asr1.next()){
				String rowstr="";
				// Reads columns by 1-based index, so i+1 runs from 1 to 13.
				for(int i=0;i<13;i++){
					//格式转换string
					String s = DataConvert.toString(asr1.getString(i+1));
					// These checks together remove every CR and LF and the literal text ^p, so
					// each database row stays on exactly one line of the file.
					if(!(s.indexOf("\r\n") <= -1)){
						s=s.replaceAll("\r\n", "");
					}
					if(!(s.indexOf("\r") <= -1)){
						s=s.replaceAll("\r", "");
					}
					if(!(s.indexOf("\n") <= -1)){
						s=s.replaceAll("\n", "");
					}
					if(!(s.indexOf("\n\r") <= -1)){
						s=s.replaceAll("\n\r", "");
					}
					if(!(s.indexOf("^p") <= -1)){
						s=s.replace("^p", "");
					}
					//判断是否有（，）制或者引号的情况
					String s1=s.replaceAll(",", "，").replaceAll("\"", "”");
					String ss="\""+s1+"\",";

					rowstr=rowstr+ss;
				}
				x=x+1;
				// Drops the trailing comma left after the 13th field.
				String str = rowstr.substring(0, rowstr.length()-1);
				rowstr=str;
				strBuffer.append(rowstr+"\r\n");
			}
			//StringBuffer转换string 写入txt
			asr1.close();
			str_list = strBuffer.toString();
			// Writes the header and all rows in one call; newLine then adds the platform line
			// separator after the last CRLF.
			bw.write(str_list);
			bw.newLine();
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return FilePath+FileName;
	}
}
