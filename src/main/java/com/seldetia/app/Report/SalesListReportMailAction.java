/*
 * Produces a sales-detail list of credit applications and mails it as a zip. runOP reads the
 * day-end date from PLOAN_SETUP and derives a text-file name and a zip base name from it. It then
 * runs CreateXls to write one quoted comma-separated line per query row, and CredteZip to pack
 * that file with FileToZip. Last, it passes subject, HTML body, recipients and the zip path to
 * MailSender. Each step depends on the one before, and an exception from CreateXls stops the run
 * before zipping or mailing.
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

//销售明细清单表
public class SalesListReportMailAction extends TimeO {
    @Override
    public String runOP(Connection Conn) throws Exception {
        // The Transaction built on the passed connection serves both the date query here and the
        // report query in CreateXls.
        Transaction Sqlca = new Transaction(Conn);
        //日终日期
        String CurdeductDate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
        String diskpath = "/wls/filesave/document/ReportCreate/RiskDep/";
        // Named from the day-end date without slashes plus the current milliseconds, under the
        // same Risk prefix and directory as the survey report; the millisecond suffix separates
        // runs.
        String FileDisplayName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+String.valueOf(System.currentTimeMillis())+".txt";
        // Zip base name with its own clock reading; it need not match the text file name, since
        // only the zip is attached.
        String FileDisplayZIPName = "Risk("+CurdeductDate.replaceAll("/", "")+")"+String.valueOf(System.currentTimeMillis());
        //生成销售明细清单报表
        CreateXls(diskpath, FileDisplayName, Sqlca);
        //压缩zip
        CredteZip(diskpath, FileDisplayName, FileDisplayZIPName);
        String mSubject  = "";  //发送邮件的主题
        String mDescribe = ""; //发送邮件的内容
        //邮件内容
        StringBuffer mTemp = new StringBuffer();
        mTemp.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        mTemp.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
        mTemp.append("<body bgcolor=#FFFFFF>");
        // Body text and subject both embed the day-end date as read, slashes included.
        mTemp.append("("+CurdeductDate+")"+"销售明细清单报表数据文件，请查收核对！");
        mTemp.append("</body>");
        mTemp.append("</html>");
        mSubject = "销售明细清单报表数据文件【"+CurdeductDate+"】";
        mDescribe = mTemp.toString();
        //待发送邮件的数据
        HashMap hm = new HashMap();
        hm.put("Subject",mSubject);
        hm.put("Description",mDescribe);
        hm.put("ToAddress", "user1@corp.example,user2@corp.example");
        // Matches what CredteZip returns on success: directory, zip base name and .zip.
        hm.put("AttachFileNames",diskpath+FileDisplayZIPName+".zip");
        MailSender sender = new MailSender(hm);
        // Sent last, so the zip has been produced before sending is attempted.
        sender.mailSendWint();
        return "";
    }

    /**
     * @param diskpath	要压缩文件的位置
     * @param FileDisplayName	 要压缩文件名称
     * @param FileDisplayZIPName	生成压缩文件名称	
     * @return
     */
    public static String CredteZip(String diskpath,String FileDisplayName,String FileDisplayZIPName){
        // Returned unchanged as an empty string when FileToZip reports failure.
        String filepath = "";
        FileToZip fz = new FileToZip();
        boolean flag = fz.fileToZip(diskpath+FileDisplayName, diskpath, FileDisplayZIPName);
        if(flag){
            //压缩包
            filepath = diskpath+FileDisplayZIPName+".zip";
        }
        return filepath;
    }
    /**
     * 销售明细清单报表
     * @param diskpath	文件位置
     * @param FileDisplayName	生成文件名称
     * @param Sqlca
     * @throws Exception
     * @return
     */
    public static String CreateXls(String diskpath,String FileDisplayName,Transaction Sqlca)throws Exception{
        // 28 header names in the same order as the 28 select columns; the row loop reads exactly
        // 28 columns, so the header, the select list and the loop bound must change together.
        String RabbitField = "申请编号,申请日期,客户姓名,客户身份证,机构,营销单位,个贷服务中心,申请金额,核定金额,放款金额,期限,客户类型,贷款品种,合作机构,当前阶段,审批状态,终审日期,放款文件发送时间,放款状态,发放日期,出账编号,客户经理,业务助理,年利率,剩余本金,结清日期,渠道单位,否决原因\r\n";
        // Oracle SQL: ind_info and FLOW_OBJECT are inner joins, so only applications with a
        // customer record and a CBCreditApply flow object appear. The (+) marks make
        // business_putout and loan_balance outer joins, leaving their columns null for
        // applications never put out. CreditStatus maps approveresult R and P to rejected and
        // approved, anything else to in review, and PutoutStatus is empty without a putout row.
        // The rejection reason is empty when approved, else taken from the highest-serial
        // flow_opinion with phasechoice 020. Mdate is always empty.
        String sql ="select " +
                "ba.SerialNo as SerialNo," +
                "ba.inputdate as inputdate," +
                "ba.customername as customername," +
                "getcertid(ba.customerid) as CertID," +
                "getorgname(ba.operateorgid) as operateorg," +
                "getSellCorpName(ba.SaleTeamID) as SaleTeamName," +
                "(select GETCENTERNAME(SignAddress)  from    taskwill_info  where RelationApply=ba.SerialNo) as SignAddressName," +
                "ba.businesssum as Applybusinesssum," +
                "bp.businesssum as ApproveBusinessum," +
                "(select nvl(businesssum,0) from loan_balance where putoutno = BP.Serialno) as CreditBusinessum," +
                "ba.loanterm as loanterm," +
                "getitemname('NewCustomerType', ii.EmployeeType) as CustomerType,getbusinessname(ba.businesstype) as businesstype," +
                "ba.partnername as partnername," +
                "fo.PhaseName as PhaseName," +
                "(case when ba.approveresult = 'R' then '审批否决' when ba.approveresult = 'P' then '审批通过' else '申请审批中' end) as CreditStatus," +
                "(select begintime from flow_task where objectno = ba.serialno and objecttype = 'CBCreditApply' and PhaseNo in ('1000', '2000')) as FinalDate," +
                "bp.SendDate as SendDate," +
                "(case when bp.SerialNo is null then '' when bp.PutoutStatus = '0' then '未放款' when bp.PutoutStatus= '1' then '放款成功'  else '放款失败' end) as PutoutStatus," +
                "lb.putoutdate as putoutdate," +
                "bp.SerialNo as BPSerialNo," +
                "getSellerName(ba.OperateUserID) as OperateUserID," +
                "getSellerName(ba.BusinessAssistant) as BusinessAssistant,bp.businessrate as businessrate," +
                "(lb.normalbalance + lb.overduebalance) as balance,'' as Mdate," +
                "getchannelname(ba.channel) as channel," +
                "(case " +
                "when ba.approveresult = 'P' then '' " +
                "else (select getMoreSelect(ReasonCode2,'SelectNewReject1') from flow_opinion where serialno = (select max(serialno) from flow_opinion where objectNo = ba.serialno and ObjectType = 'CBCreditApply' and phasechoice = '020' )) end) as FJYY " +
                "from business_apply ba, " +
                "ind_info ii," +
                "business_putout bp," +
                "loan_balance lb," +
                "FLOW_OBJECT FO " +
                "where ii.customerid = ba.customerid " +
                "and ba.bar_code_no = bp.bar_code_no(+) " +
                "and bp.serialno = lb.putoutno(+) " +
                "and ba.serialno = fo.objectno " +
                "and FO.ObjectType = 'CBCreditApply'  order by ba.serialno" ;

        StringBuffer CreateFile=null;
        CreateFile = new StringBuffer();
        // Header first, then each row is appended; the whole report stays in memory until it is
        // written at once.
        CreateFile.append(RabbitField);
        //判断文件是否存在
        File file = new File (diskpath+FileDisplayName);
        try {
            // Creates the file only if absent; a failure here is printed and writing is still
            // attempted.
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
            // Append mode: an existing file with the same name keeps its content and gets the new
            // text after it.
            out = new FileOutputStream(diskpath+FileDisplayName,true);
            osw = new OutputStreamWriter(out,"UTF-8");
            bw = new BufferedWriter(osw);
            ASResultSet rs = Sqlca.getASResultSet(sql);
            while(rs.next()){
                line = "";
                // k runs from 0 to 27 and reads result columns 1 to 28.
                for (int k = 0; k < 28; k++) {
                    String s = DataConvert.toString(rs.getString(k+1));
                    // CR and LF are stripped so a value holding line breaks does not split the
                    // record across lines.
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
                    // Quoting after the full-width replacement means no value can close the quoted
                    // field early; the value 10,000 becomes "10，000".
                    s = "\""+s+"\"";
                    line=line+s+",";
                }
                i++;
                // Removes the trailing comma left after the 28th value.
                line =  line.substring(0, line.length()-1);
                CreateFile.append(line + "\r\n");
            }
            rs.close();

            // Single write of header and all rows, then a platform line separator after the last
            // CRLF.
            bw.write(CreateFile.toString());
            bw.newLine();

            bw.close();
            osw.close();
            out.close();
        } catch (Exception e) {

            // Errors are printed and passed on to the caller, so no path is returned for a file
            // that was not fully written.
            e.printStackTrace();
            throw e;
        }
        // Path of the written file, returned only when no exception occurred; runOP does not use
        // it.
        return diskpath+FileDisplayName;
    }
}
