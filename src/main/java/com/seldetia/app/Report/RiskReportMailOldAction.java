/*
 * Builds a field-survey report from the fieldsurvey_info table and mails it zipped. runOP is the
 * TimeO entry point and first reads the day-end date from PLOAN_SETUP. From that date it names a
 * text file and a zip, then calls CreateXls to write the rows and CredteZip to pack the file.
 * Last, it hands a subject, HTML body, recipient list and attachment path to MailSender. The order
 * matters because the zip packs the file CreateXls just wrote and the mail attaches that zip; if
 * CreateXls throws, runOP stops before zipping or mailing.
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

//调查报表
public class RiskReportMailOldAction extends TimeO {
    @Override
    public String runOP(Connection Conn) throws Exception {
        // One Transaction wraps the passed connection and is shared by the date lookup and by
        // CreateXls.
        Transaction Sqlca = new Transaction(Conn);
        //日终日期
        String CurdeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
        String diskpath = "/wls/filesave/document/ReportCreate/RiskDep/";
        // Slashes in the day-end date are stripped and the current time in milliseconds is
        // appended, so each run gets its own name; a date value written as a/b/c gives a name
        // starting Risk(abc).
        String FileDisplayName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+String.valueOf(System.currentTimeMillis())+".txt";
        // Same pattern without the .txt suffix, taken with its own clock reading; this is only the
        // zip's base name and need not equal the text file name.
        String FileDisplayZIPName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+String.valueOf(System.currentTimeMillis());
        //生成调查报表
        CreateXls(diskpath, FileDisplayName, Sqlca);
        //压缩zip
        CredteZip(diskpath, FileDisplayName, FileDisplayZIPName);
        String mSubject  = "";  //发送邮件的主题
        String mDescribe = ""; //发送邮件的内容
        //邮件内容
        StringBuffer mTemp = new StringBuffer();
        // The HTML body declares gb2312 for the mail itself, while the attached text file is
        // written in UTF-8 by CreateXls.
        mTemp.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        mTemp.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
        mTemp.append("<body bgcolor=#FFFFFF>");
        mTemp.append("("+CurdeductDate+")"+"旧调查报表数据文件，请查收核对！");
        mTemp.append("</body>");
        mTemp.append("</html>");
        mSubject = "旧调查报表数据文件【"+CurdeductDate+"】";
        mDescribe = mTemp.toString();
        //待发送邮件的数据
        HashMap hm = new HashMap();
        hm.put("Subject",mSubject);
        hm.put("Description",mDescribe);
        hm.put("ToAddress", "user1@corp.example,user2@corp.example,user3@corp.example");
        // Built from the same directory and zip base name that CredteZip passes to FileToZip, so
        // it equals the path CredteZip returns when zipping succeeds; runOP does not read that
        // return value.
        hm.put("AttachFileNames",diskpath+FileDisplayZIPName+".zip");
        MailSender sender = new MailSender(hm);
        // Called only after the report and zip steps have run; any exception from the sender
        // leaves runOP through its throws clause.
        sender.mailSendWint();
        // An empty string is returned on every path that does not throw.
        return "";
    }

    /**
     * @param diskpath	要压缩文件的位置
     * @param FileDisplayName	 要压缩文件名称
     * @param FileDisplayZIPName	生成压缩文件名称	
     * @return
     */
    public static String CredteZip(String diskpath,String FileDisplayName,String FileDisplayZIPName){
        // Stays empty when FileToZip reports failure, so the caller can tell the two outcomes
        // apart.
        String filepath = "";
        FileToZip fz = new FileToZip();
        // The full text-file path is the source; the zip is placed in the same directory under
        // FileDisplayZIPName.
        boolean flag = fz.fileToZip(diskpath+FileDisplayName, diskpath, FileDisplayZIPName);
        if(flag){
            //压缩包
            filepath = diskpath+FileDisplayZIPName+".zip";
        }
        return filepath;
    }

    /**
     * 获取调查报表
     * @param diskpath	文件位置
     * @param FileDisplayName	生成文件名称
     * @param Sqlca
     * @throws Exception
     * @return
     */
    public static String CreateXls(String diskpath,String FileDisplayName,Transaction Sqlca)throws Exception{
        // Header with 21 names, one per selected column in the same order; the row loop reads
        // exactly 21 columns, so the header, the select list and the loop bound must change
        // together.
        String RabbitField = "申请编号,机构,合作机构,客户名称,身份证号码,贷款申请金额,产品类型,经营实体名称,具体地址,客户经理,营销单位,面签日期,调查经理,调查任务分配日期,距离,调查结论,情况描述,调查完成日期,调查结论确认日期,报告扫描日期,调查发起阶段\r\n";
        // Oracle SQL over every fieldsurvey_info row with no filter; each flow_task subquery takes
        // one row for its phase number via rownum = 1, and line breaks inside specialdescribed are
        // already removed here with CHR(13) and CHR(10).
        String sql ="select  " +
                "fi.relativeserialno , " +
                "getorgname(fi.inputorg)," +
                "(select ba.partnername from business_apply  ba where serialno  =  fi.relativeserialno)," +
                " fi.customername, " +
                "fi.certid" +
                " , fi.businesssum" +
                " , getbusinessname(fi.businesstype)" +
                " , fi.businessentityname" +
                " , fi.factoryadd" +
                " , getsellername(fi.operateuserid)" +
                " ,(select getsellcorpname(ba.saleteamid) from business_apply  ba where serialno  =  fi.relativeserialno)" +
                " , fi.signdate , " +
                "(select username from flow_task where objectType = 'FieDsurveyType' and phaseno = '0020' and ObjectNo = fi.serialno and rownum = 1) , " +
                "(select EndTime from flow_task where objectType = 'FieDsurveyType' and phaseno = '0010' and ObjectNo = fi.serialno and rownum = 1)" +
                " , fi.distance , " +
                "fi.directorconcluded ,replace(replace(fi.specialdescribed,CHR(13),''),CHR(10),'')" + " , "+
                "fi.finishsurveydate ," +
                "(select EndTime from flow_task where objectType = 'FieDsurveyType' and phaseno = '0030' and ObjectNo = fi.serialno and rownum = 1) ," +
                "(select EndTime from flow_task where objectType = 'FieDsurveyType' and phaseno = '0085' and ObjectNo = fi.serialno and rownum = 1)," +
                "getphasename('CB0050',fi.phaseno) as phasename " +
                " from fieldsurvey_info fi" ;

        StringBuffer CreateFile=null;
        CreateFile = new StringBuffer();
        // All rows are gathered in memory after the header and written in one call at the end.
        CreateFile.append(RabbitField);
        //判断文件是否存在
        File file = new File (diskpath+FileDisplayName);
        try {
            // Creates the file only when missing; an IOException here is printed and the write
            // below is still attempted.
            if(!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        int i = 1;
        String line = "";
        try {
            // Opened in append mode, so if a file of this name already exists the new header and
            // rows go after its content.
            out = new FileOutputStream(diskpath+FileDisplayName,true);
            osw = new OutputStreamWriter(out,"UTF-8");
            bw = new BufferedWriter(osw);
            ASResultSet rs = Sqlca.getASResultSet(sql);
            while(rs.next()){
                line = "";
                // Result-set columns are 1-based, hence k+1 for column k.
                for (int k = 0; k < 21; k++) {
                    String s = DataConvert.toString(rs.getString(k+1));
                    // Embedded carriage returns and line feeds are removed so one database row
                    // stays on one text line.
                    if(s.indexOf("\r\n")>-1){
                        s = s.replaceAll("\r\n","");
                    }
                    if(s.indexOf("\r")>-1){
                        s = s.replaceAll("\r","");
                    }
                    if(s.indexOf("\n")>-1){
                        s = s.replaceAll("\n","");
                    }
                    if(s.indexOf("\n\r")>-1){
                        s = s.replaceAll("\n\r","");
                    }
                    if(s.indexOf("^p")>-1){
                        s = s.replace("^p","");
                    }
                    // 逗号和双引号换成全角，避免破坏CSV格式
                    s = s.replaceAll(",","，").replaceAll("\"","”");
                    // Each value is wrapped in double quotes; since commas and quotes were made
                    // full-width, a value a,b"c ends up as "a，b”c".
                    s = "\""+s+"\"";
                    line=line+s+",";
                }
                i++;
                // Drops the comma left after the last column; for values x and y the line goes
                // from "x","y", to "x","y".
                line =  line.substring(0, line.length()-1);
                CreateFile.append(line + "\r\n");
            }
            rs.close();

            bw.write(CreateFile.toString());
            // Adds one platform line separator after the CRLF that already ends the last row.
            bw.newLine();

            bw.close();
            osw.close();
            out.close();
        } catch (Exception e) {
            // Errors are printed and passed on to the caller, so the path is returned only when
            // the file was fully written.
            e.printStackTrace();
            throw e;
        }
        // Reached only after the streams are closed without error; runOP ignores this value.
        return diskpath+FileDisplayName;
    }
}
