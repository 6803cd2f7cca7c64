/*
 * Receives a credit-report result message and records it against a credit application. `execute`
 * is the only entry point. It stores the transaction in the `Sqlca` field, which every helper then
 * uses, and it picks a path from QUERYTYPE and from the `aheadwill_info` rows that match the
 * message. One path stores a post-loan report only. Another hands the message to
 * `ReceiveReportMSG02`. The others download the HTML and Word report files, insert a
 * `credit_upload_info` row, update the application status and send mail. After the non-post-loan
 * paths it may push an approval flow waiting in phase 0052. `createInfo` fills the per-message
 * instance fields, and the download, insert and mail methods read them afterwards.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.DoSubmitAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.scen.initMemoryOf.InitMemoryOfDSPMCreditWF;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.util.CallMicroServiceUtils;
import com.seldetia.util.IdWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONObject;

public class ReceiveReportMSG  implements IJSONExecuteUnit
{

    public static IdWorker idWorker = new IdWorker(1L, 1L);
    /**
     * The report fields below start empty and are filled from the message by `createInfo`.
     * `checkInfo`, the download methods, `InsertDB` and `sendMail` read them later. An empty
     * string is what the checks treat as a missing value.
     */
    private String sCustomerName = "";
    private String sCertType = "";
    private String sCertID = "";
    private String sFilePath = "";
    private String sWordPath = "";
    /**
     * Local path of the copied HTML report. It is stored in the `filepath` column and is the mail
     * attachment when no Word copy exists.
     */
    private String HtmlPath = "";
    private String sReportNo = "";
    private String sReportTime = "";
    private String sReportResult = "";
    private String sErrorMsg = "";
    /**
     * Set from QUERYORG in `execute` and cleared there when the latest application's line is in
     * the CreditQueryControl list. When it is empty, the row lookup drops the `lineid` filter. It
     * is also written to the LINEID column.
     */
    private String sLineId = "";
    /**
     * Local path of the downloaded Word report. It is set only when WORDFILEPATH is non-empty and
     * the result is SUC000. `sendMail` attaches it in preference to the HTML copy.
     */
    private String WordFilePath="";
    /**
     * Set to true in `execute` when a matching `aheadwill_info` row is found. `InsertDB` updates
     * `aheadwill_info` and `sendmail_status` only while it is true.
     */
    private boolean flag = false;
    /**
     * QUERYTYPE "1" sends the message down the `InsertDSPM` path. The value is also stored in the
     * QUERYTYPE column of the inserted row.
     */
    private String sQueryType = "";
    private String sOriginId = "";
    /**
     * Transaction handed to `execute`. `prepare`, `queryString`, `executeUpdate`, `InsertDB`,
     * `sendMail` and the response builders all use its connection.
     */
    Transaction Sqlca = null;

    @Override
    public JSONObject execute(JSONObject jso, JSONTransaction tr,
                              Transaction Sqlca) throws Exception
    {
        // Kept only for log lines. Everywhere else the code reads CERTID from the message again.
        String certId = JSONVAL.getString("CERTID", jso) ;
        String sTemp1 = "";
        String sTemp2 = "";
        String sTemp3 = "";
        JSONObject jsonobj = new JSONObject();
        sLineId = DataConvert.toString(JSONVAL.getString("QUERYORG",jso));
        System.out.println(JSONVAL.getString("CERTID", jso)+"==="+JSONVAL.getString("CUSNAME", jso)+":start to receive credit report message from DSPS...");
        // This must be assigned before any helper runs, because `prepare` and `queryString` read
        // this field rather than the parameter.
        this.Sqlca =Sqlca;
        sQueryType = DataConvert.toString(JSONVAL.getString("QUERYTYPE",jso));
        sOriginId = DataConvert.toString(JSONVAL.getString("ORIGINID",jso));
        System.out.println("========贷后标识"+sQueryType);
        // QUERYTYPE "1" returns the response of `InsertDSPM` directly. That path only inserts into
        // `credit_upload_info` and never touches `aheadwill_info`, the flow tables or the 0052
        // check further down.
        if(sQueryType.equals("1")){
                jsonobj = InsertDSPM(jso, tr);
            }else{
            // Comma-style list of line ids that are not allowed to query. It is matched by plain
            // substring containment further down.
            String sControlLine =Sqlca.getString("select code_library.itemdescribe from code_library where codeno='CreditQueryControl' ");
                sControlLine= DataConvert.toString(sControlLine);
                // Finds the newest application for this certificate id and customer name. Its row
                // is loaded into ASValuePool and supplies LINEID, PARTNERNAME and AUTHORREASON.
                String sMaxSerialNo = DataConvert.toString(queryString("select max(serialno) from aheadwill_info awi where certid=? and customername=?",
                        JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso)));
                String sSqlASvalue = "select *" +
                        "  from  aheadwill_info   WHERE serialno = '"+ sMaxSerialNo+"'";
                ScriptObject ASValuePool  = InitMemoryUnit.creditASValuePool(Sqlca, sSqlASvalue, true);
                String sLineid1 = DataConvert.toString((String) ASValuePool.getAttribute("LINEID"));
                String sPartnerName1  = DataConvert.toString((String) ASValuePool.getAttribute("PARTNERNAME"));
               // This is a substring test. A list "L01,L02" contains "L01", and an empty LINEID is
               // contained in any string, so both cases clear `sLineId` and switch the lookup to
               // certificate id plus name only.
               if(sControlLine.contains(sLineid1)){
                   sLineId="";
                   System.out.println(JSONVAL.getString("CERTID", jso)+"===the lineid is:"+sLineid1+":"+sPartnerName1+"===dont have authority to query credit report");

               }
            // The ReceiveControl text is spliced straight into `flag in (...)`. It therefore has
            // to be a valid SQL value list, for example '01','02'.
            sTemp2 =Sqlca.getString("select code_library.itemdescribe from code_library where codeno='ReceiveControl' ");
            sTemp2= DataConvert.toString(sTemp2);
            String[] sParams;
            // With no line id, rows are matched by certificate id and customer name, which gives
            // two bind values. Otherwise `lineid` is a third bind value, in the same order as the
            // placeholders.
            if("".equals(sLineId)){
                String sReportNo = DataConvert.toString((String) ASValuePool.getAttribute("AUTHORREASON"));
                sParams = new String[]{JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso)};
                // For AUTHORREASON "050" or "020", the `flow_task` exclusion and the ordering are
                // dropped. Otherwise, rows that have a CBCreditApply task in any flow other than
                // CB0052 are skipped, and the newest serialno comes first.
                if("050".equals(sReportNo)||"020".equals(sReportNo)){
                    sTemp1="select serialno,isdspc from aheadwill_info awi where certid=? and customername=?"
                            +"  and queryFlag='01' and flag in ("+sTemp2+") ";
                }else {
                    sTemp1="select serialno,isdspc from aheadwill_info awi where certid=? and customername=?"
                            +"  and queryFlag='01' and flag in ("+sTemp2+") and not exists(select 1 from flow_task ft where  ft.objectno=awi.serialno and ft.objecttype='CBCreditApply' and ft.flowno<>'CB0052') order by awi.serialno desc ";
                }
            }else{
                // In the line-id case, AUTHORREASON is taken from the newest row for this line,
                // certificate id and name, not from the row loaded into ASValuePool.
                String sTemp4="select authorreason  from  aheadwill_info   WHERE serialno in  (select max(serialno) from aheadwill_info awi where lineid=?"+
                        " and  certid=? and customername=?)";
                sTemp4  = DataConvert.toString(queryString(sTemp4, sLineId, JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso)));
                sParams = new String[]{JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso), sLineId};
                if("050".equals(sTemp4)||"020".equals(sTemp4)){
                    sTemp1="select serialno,isdspc from aheadwill_info awi where certid=? and customername=? "
                            +" and queryFlag='01' and lineid=?  and flag in ("+sTemp2+") ";
                }else {
                    sTemp1="select serialno,isdspc from aheadwill_info awi where certid=? and customername=? " +
                        " and queryFlag='01' and lineid=? and flag in ("+sTemp2+")"+
                        " and not exists(select 1 from flow_task ft where  ft.objectno=awi.serialno and ft.objecttype='CBCreditApply' and ft.flowno<>'CB0052') order by awi.serialno desc ";
                }
            }

        // Only the first returned row is used. Without an ORDER BY, which row comes first depends
        // on the database.
        PreparedStatement ps = prepare(sTemp1, sParams);
        ResultSet rs = ps.executeQuery();
        // A match marks the message as tied to an application. When isdspc is "1", the whole
        // message goes to `ReceiveReportMSG02` on the same transaction. Otherwise the report is
        // received against the matched serialno.
        if(rs.next()){
            flag=true;
            sTemp3= DataConvert.toString(rs.getString("serialno"));
            if("1".equals(DataConvert.toString(rs.getString("isdspc")))){
                //接收dspc请求过来的结果
                ReceiveReportMSG02 receiveReportMSG02 = new ReceiveReportMSG02();
                System.out.println(certId+ "--------------------------DSPC接收开始");
                jsonobj = receiveReportMSG02.execute(jso, tr, Sqlca);
                System.out.println(certId+ "--------------------------DSPC接收结束");
            }else{
                System.out.println(certId+ "--------------------------DSPM接收开始");
                jsonobj = ReceiveInterfaceDSPM(sTemp3, jso, tr);
                System.out.println(certId+ "--------------------------DSPM接收结束");
            }
        }
        rs.close();
        ps.close();
            // When no row matched, an application sitting in phase 0020 of flow CB0050 receives
            // the report instead. Failing that, the message is stored as a related-party report.
            if(flag==false){
                String BusinessNo=queryString(
                        "select ft.objectno from flow_object ft, aheadwill_info ai where ft.objectno = ai.serialno "
                                +"and ai.certid = ? and ai.customername = ?"
                                +"  and ft.flowno = 'CB0050'  and ft.phaseno = '0020'",
                        JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso));
                BusinessNo = DataConvert.toString(BusinessNo);
                if(!"".equals(BusinessNo)){
                    System.out.println("--------------------------DSPM贷款审批阶段开始");
                    jsonobj = ReceiveInterfaceDSPM(BusinessNo, jso, tr);
                    System.out.println("--------------------------DSPM贷款审批阶段接收结束");
                }else{
                //接收DSPM返回来的关联人征信结果
                    System.out.println("--------------------------关联人征信报告入库开始");
                    // BusinessNo is empty here. The report is inserted with no application number
                    // and `flag` is false, so nothing in `aheadwill_info` changes. The response is
                    // discarded, so `execute` returns the empty object created at the start.
                    ReceiveInterfaceDSPMRelationReport(BusinessNo, jso, tr);
                    System.out.println("--------------------------关联人征信报告入库结束");
                }
            }

        System.out.println("flag"+certId+flag);
        System.out.println(JSONVAL.getString("CERTID", jso)+"==="+JSONVAL.getString("CUSNAME", jso)+":end to receive credit report message from DSPS...");
        // This runs after every non-post-loan path. It looks for an application in phase 0052 of
        // flow CB0050 for the same certificate id and name.
        String BusinessNo=queryString(
                "select ft.objectno from flow_object ft, aheadwill_info ai where ft.objectno = ai.serialno "
                        +"and ai.certid = ? and ai.customername = ?"
                        +"  and ft.flowno = 'CB0050'  and ft.phaseno = '0052'",
                JSONVAL.getString("CERTID", jso), JSONVAL.getString("CUSNAME", jso));
        BusinessNo = DataConvert.toString(BusinessNo);
        if(!"".equals(BusinessNo)){
            // Only exactly one open task, meaning ENDTIME is null, leads to the update and flow
            // push. Zero or several open tasks skip both.
            int iCount = DataConvert.toInt(  Sqlca.getString("select count(1) from flow_task ft where ft.objectno = '" + BusinessNo +"' "+
                    " and ft.flowno = 'CB0050'  and ft.phaseno = '0052' and ft.ENDTIME is null ")) ;
            if(iCount==1){
                // The `REPORTNOSENDTOBANK is null` condition keeps the first report number. A
                // repeated message leaves that column and the other columns set here untouched.
                // QueryUserID and QueryOrgID are copied from the row's own `sendqueryuser` and
                // `inputorgid` columns.
                executeUpdate("update aheadwill_info set REPORTNOSENDTOBANK = ? " +
                        ",QueryFlag='02',QueryUserID=sendqueryuser,QueryOrgID=inputorgid,QueryDate=?"
                        + " where serialno = ? and REPORTNOSENDTOBANK is null ",
                        JSONVAL.getString("REPORTNO", jso), StringFunction.getToday(), BusinessNo);
                // The result and error are read again from the message because the
                // `ReceiveReportMSG02` path never runs `createInfo` on this instance.
                sReportResult = DataConvert.toString(JSONVAL.getString("REPORTRESULT", jso));
                sErrorMsg=DataConvert.toString(JSONVAL.getString("ERRORMSG", jso));
                executeUpdate("update sendmail_status set reportstatus=? ,reportmessage=?"
                        +" ,updatedate=? where objectno=? ",
                        getRetCode(sReportResult), sErrorMsg, StringFunction.getToday()+" "+StringFunction.getNow(), BusinessNo);
                // `pushFlow` commits on the same connection, so the two updates above become
                // permanent together with the flow submission.
                pushFlow(Sqlca, BusinessNo);
            }
        }

    }
        // Holds the response of whichever receive path ran, or the empty object when only the
        // related-party path ran.
        return jsonobj;
    }

    /**
     * Chooses the next phase for an application waiting in phase 0052 and submits its latest 0052
     * task as user OPS. `tr` is the same object as the `Sqlca` field in the call from `execute`,
     * so mixing the two in these queries reaches one connection.
     */
    private void pushFlow(Transaction tr,String objectno) throws Exception{
        //将信贷审批流程流转到下一阶段
        String sTemp1="";
        String sTemp2="";
        // Latest phase 0050 task. Its opinion's PHASECHOICE decides between approval and rejection
        // below.
        String sTemp5=tr.getString(
                "select max(ft.serialno) from FLOW_TASK ft " +
                        "where ft.objectno = '"+objectno+"' and flowno = 'CB0050' and phaseno='0050'");
        sTemp5= DataConvert.toString(sTemp5);
        String sTemp3=Sqlca.getString("select fo.PHASECHOICE from flow_task ft, flow_opinion fo" +
                "   where ft.serialno = fo.serialno and ft.objectno='"+objectno+"' and ft.objecttype = 'CBCreditApply' and ft.phaseno = '0050'"+
                " and ft.serialno ='"+sTemp5+"'");
        sTemp3= DataConvert.toString(sTemp3);
        // Latest phase 0052 task. This is the task `DoSubmitAction` submits.
        String sTemp4=tr.getString(
                "select max(ft.serialno) from FLOW_TASK ft " +
                        "where ft.objectno = '"+objectno+"' and flowno = 'CB0050' and phaseno='0052'");
        sTemp4= DataConvert.toString(sTemp4);

        String sTemp=" select * from FLOW_TASK where serialno = '"+ sTemp5+"'";
        // The 0050 task, its opinion and the BUSINESS_APPLY row are loaded so the audit rule can
        // inspect them.
        ScriptObject ASValuePool  = InitMemoryUnit.creditASValuePool(Sqlca, sTemp, true);
        String sTemp6=" select * from FLOW_OPINION where SerialNo = '"+ sTemp5+"'";
        ScriptObject ASValuePool2  = InitMemoryUnit.creditASValuePool(Sqlca, sTemp6, false);
        String sTemp7="select * from BUSINESS_APPLY where serialno = '"+ objectno+"'";
        ScriptObject ASValuePool3  = InitMemoryUnit.creditASValuePool(Sqlca, sTemp7, true);
        // The audit check comes before the opinion. With PHASECHOICE "010" and AUDITFLAG "1", the
        // result is still phase 0055 (loan audit), not 1000.
        if ("true".equals(InitMemoryOfDSPMCreditWF.AuditRuleFlag(ASValuePool,ASValuePool2,ASValuePool3,tr))||"1".equals(DataConvert.toString((String) ASValuePool3.getAttribute("AUDITFLAG")))){//贷款审计规则命中，进入贷款审计阶段
            sTemp1="0055";
            sTemp2="贷款审计";
        }else if ("010".equals(sTemp3)||"030".equals(sTemp3)){//同意审批推送下一节点
            sTemp1="1000";
            sTemp2="审批通过";
        }else{//否决
            sTemp1="2000";
            sTemp2="审批否决";
        }
        System.out.println("=======处于0052阶段，继续往下推送节点，申请编号=["+objectno+"],PhaseNo=["+sTemp1+"],PhaseAction=["+sTemp2+"]");
        DoSubmitAction action = new DoSubmitAction();
        action.setAttribute("ObjectType", "CBCreditApply");
        action.setAttribute("PhaseNo", sTemp1);
        action.setAttribute("PhaseAction", sTemp2);
        action.setAttribute("UserID", "OPS");
        action.setAttribute("SerialNo", sTemp4);
        action.run(tr);
        // Commits everything pending on this connection, including updates made in `execute`
        // before the call.
        tr.conn.commit();
    }

    /**
     * Copies the report fields from the message into the instance fields and returns `checkInfo`'s
     * message, which is empty when nothing is missing. Any failure is rethrown as a plain
     * Exception with a parsing-error prefix, so the original exception type is lost.
     */
    private String createInfo(JSONObject jso) throws Exception
    {
        String msg = "";
        try
        {
            sCustomerName = DataConvert.toString(JSONVAL.getString("CUSNAME",
                    jso));
            sCertType = DataConvert.toString(JSONVAL
                    .getString("CERTTYPE", jso));
            // The code Ind01 is replaced by the label 身份证 before storing. The `credit_upload_info`
            // duplicate check and insert therefore compare and store the label, not the code.
            if ("Ind01".equals(sCertType))
            {
                sCertType = "身份证";
            }
            sCertID = DataConvert.toString(JSONVAL.getString("CERTID", jso));
            sFilePath = DataConvert.toString(JSONVAL.getString("FILEPATH", jso));
            sWordPath = DataConvert.toString(JSONVAL.getString("WORDFILEPATH", jso));
            sReportNo = DataConvert.toString(JSONVAL.getString("REPORTNO", jso));
            sReportTime = DataConvert.toString(JSONVAL.getString("REPORTCREATETIME", jso));
            sReportResult = DataConvert.toString(JSONVAL.getString("REPORTRESULT", jso));
            sErrorMsg = DataConvert.toString(JSONVAL.getString("ERRORMSG", jso));

            msg = checkInfo();
        }catch (Exception e) {
            throw new Exception("解析数据时出错："+e.getMessage());
        }
        return msg;
    }

    /**
     * Lists the names of missing fields. An empty result is always reported. Identity and report
     * fields are required only when the result is SUC000, so a failure result with empty fields
     * passes.
     */
    private String checkInfo() throws Exception
    {
        StringBuilder srr = new StringBuilder();
        if("".equals(sReportResult))srr.append("征信报告解析结果，");
        if("SUC000".equals(sReportResult)){
            if ("".equals(sCustomerName)) srr.append("客户姓名，");
            if ("".equals(sCertType)) srr.append("证件类型，");
            if ("".equals(sCertID)) srr.append("证件号码，");
            if ("".equals(sReportNo)) srr.append("报告编号，");
            if ("".equals(sReportTime)) srr.append("报告获取时间，");
        }
        System.out.println("srr.length="+srr.length());
        if (srr.length() > 0)
        {
            // Each name ends with "，", and the substring drops the final one. Example: SUC000 with
            // an empty REPORTNO and REPORTCREATETIME gives "报告编号，报告获取时间为空，请查证后再提交！".
            return (srr.substring(0, srr.length() - 1)
                    .toString())
                    + "为空，请查证后再提交！";
        }
        else
        {
            return "";
        }
    }

    // 征信报告接口——DSPM关联人报告入库
    public JSONObject ReceiveInterfaceDSPMRelationReport (String objectno,JSONObject jso,
                                                          JSONTransaction tr) throws Exception
    {
        // Any validation, download or insert failure sets code F00001 with the message and sends a
        // failure mail. The outer Throwable catch makes sure a response is still built from
        // `tr.constantsList`.
        try{
            try{
                String msg = createInfo(jso);
                if (!"".equals(msg)){
                    throw new Exception(msg);
                }
                // Only a SUC000 result downloads the HTML report. The Word copy also needs a
                // non-empty WORDFILEPATH.
                if ("SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    HtmlPath = downloadHtmlReport();
                    if ("".equals(HtmlPath)){
                        throw new Exception("HTML获取失败！请检查该地址："+sFilePath);
                    }
                }
                if(!"".equals(sWordPath)&& "SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    WordFilePath = downloadWordReport();
                }
                // 入库
                InsertDB(jso, HtmlPath,WordFilePath,objectno);//DSPM机构征信查询
                tr.constantsList.put("code", "SUC000");
                tr.constantsList.put("msg", "处理成功");

            }catch (Exception e) {
                e.printStackTrace();
                tr.constantsList.put("code", "F00001");
                tr.constantsList.put("msg", e.getMessage());
                sendMail(2,objectno);//发送征信报告解析失败邮件通知
            }
        }catch (Throwable e) {
            // 异常已忽略，始终返回响应
        }
        return tr.getResponseCompositeData(null, this.Sqlca.conn);
    }

    /**
     * Receives a report for application `bascineno`: validate, download, insert and commit in
     * `InsertDB`, then mail. On any exception before the response is built, the code becomes
     * F00001 and a failure mail goes out.
     */
    public JSONObject ReceiveInterfaceDSPM(String bascineno,JSONObject jso,
                                           JSONTransaction tr) throws Exception
    {
        try{
            try{
                String msg = createInfo(jso);
                if (!"".equals(msg)){
                    throw new Exception(msg);
                }

                if ("SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    HtmlPath = downloadHtmlReport();
                    if ("".equals(HtmlPath)){
                        throw new Exception("HTML获取失败！请检查该地址："+sFilePath);
                    }
                }

                if(!"".equals(sWordPath)&& "SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    WordFilePath = downloadWordReport();
                }

                // 入库
                InsertDB(jso, HtmlPath,WordFilePath,bascineno);//DSPM机构征信查询
                tr.constantsList.put("code", "SUC000");
                tr.constantsList.put("msg", "处理成功");

                // A rule-1 mail goes to the sales manager and the input user for every result. For
                // F9999 a second, rule-2 mail also goes to the configured recipients, so two mails
                // are sent.
                if(!"".equals(bascineno)){
                    sendMail(1,bascineno);//发送征信报告解析结果邮件通知
                }

                if("F9999".equals(sReportResult)){
                    sendMail(2,bascineno);//发送征信报告解析结果邮件通知
                }

            }catch (Exception e) {
                e.printStackTrace();
                tr.constantsList.put("code", "F00001");
                tr.constantsList.put("msg", e.getMessage());
                // `InsertDB` commits before any mail is sent. A failure here may therefore follow
                // an insert that is already committed.
                sendMail(2,bascineno);//发送征信报告解析失败邮件通知
            }
        }catch (Throwable e) {
            // 异常已忽略，始终返回响应
        }
        return tr.getResponseCompositeData(null, this.Sqlca.conn);
    }

    /**
     * Post-loan path. It uses the post-loan HTML lookup (loanAlter "1"), inserts only into
     * `credit_upload_info`, sends no mail and commits nothing itself.
     */
    public JSONObject InsertDSPM(JSONObject jso, JSONTransaction tr) throws Exception
    {
        try{
            try{
                String msg = createInfo(jso);
                if (!"".equals(msg)){
                    throw new Exception(msg);
                }
                if ("SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    HtmlPath = downloadAfterHtmlReport();
                    if ("".equals(HtmlPath)){
                        throw new Exception("HTML获取失败！请检查该地址："+sFilePath);
                    }
                }
                if(!"".equals(sWordPath)&& "SUC000".equals(JSONVAL.getString("REPORTRESULT", jso))){
                    WordFilePath = downloadWordReport();
                }
                // 入库
                int iCount = DataConvert.toInt(queryString(" select count(*)  from credit_upload_info where reportno= ? and cusname=?"
                +" and certid =? and certtype=? ", sReportNo, sCustomerName, sCertID, sCertType)) ;
                String sql = "insert into credit_upload_info(Serialno,cusname,certid,certtype,filepath" +
                        ",inputorgid,inputuserid,inputdate,reportno,reportcreatetime,wordfilepath,LINEID,QUERYTYPE,ORIGINID)" +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                PreparedStatement prest = Sqlca.conn.prepareStatement(sql);
                // The insert also needs a report number, certificate id and name. `checkInfo` does
                // not require these for non-SUC000 results, so such results usually leave no row.
                if(!"".equals(sReportNo)&&!"".equals(sCertID)&&!"".equals(sCustomerName)&&iCount==0){
                    System.out.println("========开始插入");
                    String sSerialno = DBFunction.getSerialNo("credit_upload_info", "Serialno", Sqlca);
                    //Serialno,cusname,certid,certtype,filepath,inputorgid,inputuserid,inputdate,reportno,reportcreatetime
                    prest.setString(1, sSerialno);
                    prest.setString(2, sCustomerName);
                    prest.setString(3, sCertID);
                    prest.setString(4, sCertType);
                    prest.setString(5, HtmlPath);
                    // Fixed values for the input organisation and input user columns, since no
                    // user context is available.
                    prest.setString(6, "system");
                    prest.setString(7, "1");
                    prest.setString(8, StringFunction.getToday()+" "+StringFunction.getNow());
                    prest.setString(9, sReportNo);
                    prest.setString(10, sReportTime);
                    prest.setString(11, WordFilePath);
                    prest.setString(12, sLineId);
                    prest.setString(13, sQueryType);
                    prest.setString(14, sOriginId);
                    prest.execute();
                    System.out.println("已生成记录：" + sSerialno);
                }
            }catch (Exception e) {
                e.printStackTrace();
                tr.constantsList.put("code", "F00001");
                tr.constantsList.put("msg", e.getMessage());
            }
        }catch (Throwable e) {
            // 异常已忽略，始终返回响应
        }
        return tr.getResponseCompositeData(null, this.Sqlca.conn);
    }

    /**
     * Inserts the report row when it is not a duplicate. Then, only when `execute` matched an
     * application, updates that application and its mail status. It commits everything at the end.
     */
    private void InsertDB(JSONObject jso,String HtmlPath,String WordFilePath,String bascineno)
    throws Exception{
        // 入库
        int iCount = DataConvert.toInt(queryString(" select count(*)  from credit_upload_info where reportno= ? and cusname=?"
        +" and certid =? and certtype=? ", sReportNo, sCustomerName, sCertID, sCertType)) ;
        String sql = "insert into credit_upload_info(Serialno,cusname,certid,certtype,filepath" +
                ",inputorgid,inputuserid,inputdate,reportno,reportcreatetime,wordfilepath,LINEID,QUERYTYPE,ORIGINID)" +
                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement prest = Sqlca.conn.prepareStatement(sql);
        if(!"".equals(sReportNo)&&!"".equals(sCertID)&&!"".equals(sCustomerName)&&iCount==0){
            System.out.println("========开始插入");
            String sSerialno = DBFunction.getSerialNo("credit_upload_info", "Serialno", Sqlca);
            //Serialno,cusname,certid,certtype,filepath,inputorgid,inputuserid,inputdate,reportno,reportcreatetime
            prest.setString(1, sSerialno);
            prest.setString(2, sCustomerName);
            prest.setString(3, sCertID);
            prest.setString(4, sCertType);
            prest.setString(5, HtmlPath);
            prest.setString(6, "system");
            prest.setString(7, "1");
            prest.setString(8, StringFunction.getToday()+" "+StringFunction.getNow());
            prest.setString(9, sReportNo);
            prest.setString(10, sReportTime);
            prest.setString(11, WordFilePath);
            prest.setString(12, sLineId);
            prest.setString(13, sQueryType);
            prest.setString(14, sOriginId);
            prest.execute();
            System.out.println("已生成记录：" + sSerialno);
        }

        if(flag){
            String sTemp2="select AuthorReason from aheadwill_info ai where ai.serialno = '"+bascineno+"' ";
            sTemp2  = DataConvert.toString(Sqlca.getString(sTemp2));
            String sTemp ="";
            String[] sParams;
            // For AUTHORREASON "050" or "020", only the status and message are written. Otherwise
            // the report time, import time and report number are written as well.
            if("050".equals(sTemp2)||"020".equals(sTemp2)){
                sTemp="update aheadwill_info awi set  ReportStatus=?"
                        + ",ReportMSG=?  where serialno=?"
                        + " ";
                sParams = new String[]{getRetCode(sReportResult), sErrorMsg, bascineno};
            }else {
                sTemp="update aheadwill_info awi set reportcreatetime=?"
                        + ",IMPORTREPORTTIME=?"
                        + " ,REPORTNO=?,ReportStatus=?"
                        + ",ReportMSG=?  where serialno=?"
                        + " ";
                sParams = new String[]{sReportTime, StringFunction.getToday()+" "+StringFunction.getNow(),
                        sReportNo, getRetCode(sReportResult), sErrorMsg, bascineno};
            }
            // 更新征信报告信息表
            executeUpdate(sTemp, sParams);
            // 更新征信报告状态
            executeUpdate("update sendmail_status set reportstatus=? ,reportmessage=?"
                    +" ,updatedate=? where objectno=? ",
                    getRetCode(sReportResult), sErrorMsg, StringFunction.getToday()+" "+StringFunction.getNow(), bascineno);

            // 修改征信查询完成标志
            String sTemp3 = getRetCode(sReportResult);
            System.out.println(bascineno + "|update" + sReportNo + "|" + sTemp3);
            // Only item number "1" marks the query as done: QueryFlag becomes 02 and the query
            // user, org and date are filled.
            if (sTemp3.equals("1")) {
                System.out.println("====征信查询标志改为02已处理====");
                Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',QueryUserID=sendqueryuser,QueryOrgID=inputorgid,QueryDate='"
                        + StringFunction.getToday()+"' where Serialno='"+ bascineno + "' ");
            }

        }

        // Commits the insert and any updates together. When `flag` is false, only the
        // `credit_upload_info` insert is pending.
        Sqlca.conn.commit();

    }

    // 下载接口报文内的Word报告
    private String downloadWordReport() throws Exception
    {
        System.out.println(sCertID+"-----start to download word credit report...");
        // 获取报告存放路径，读取配置参数
        String sReportName = ASConfigure.getASConfigure().getConfigure("ReportSavePath") + "/";
        // 增加日期文件夹
        sReportName += StringFunction.getToday() + "/";
        String strFileName=sWordPath+".doc";
        System.out.println("the name of word credit report file name is: "+sReportName+strFileName);
        // The dated folder is created before download so `loadFileToLocalFile` has a target
        // directory.
        File file=new File(sReportName);
        if(!file.exists()){
            file.mkdirs();
        }
        if(!"".equals(sWordPath)){
            String objName=sWordPath;
            File localFile= new File(sReportName+strFileName);
            try {
                CommonFileStoreDAOStaticImpl.loadFileToLocalFile(objName, localFile);
            } catch (Exception e) {
                System.out.println(sCertID+"----fail to download word credit report...");
                // The file-store exception is replaced without its cause. Callers see only the
                // certificate id in the message.
                throw new RuntimeException(sCertID+"----fail to download word credit report...");
            }
        }
        System.out.println(sCertID+"-----end to download word credit report...");
        return sReportName+strFileName;
    }

    // 下载接口报文内HTML url路径的Html征信报告
    private String downloadHtmlReport() throws Exception
    {
        System.out.println(sCertID+"-----start to download html credit report...");
        // 获取接口报文中报告文件地址，读取配置参数
        String sTempUrl = "";
        try{
            sTempUrl = getPath(sReportNo,"","TPR0001");
        }catch(Exception e) {
            System.out.println(sCertID+"---fail to download html credit report...");
            throw new RuntimeException(sCertID+"---fail to html html credit report...");
        }
        // 获取报告存放路径，读取配置参数
        String sReportName = ASConfigure.getASConfigure().getConfigure("ReportSavePath") + "/";
        // 增加日期文件夹
        sReportName += StringFunction.getToday();
        // 文件名称
        String strFileName = sTempUrl.substring(sTempUrl.lastIndexOf("/")+ 1);
        String newPath = sReportName + "/" + strFileName;
        // 复制文件
        copyFile(sTempUrl, newPath, sReportName);

        System.out.println(sCertID+"-----end to download html credit report...");
        return newPath;
    }

    /**
     * 下载接口报文内HTML url路径的Html征信报告
     */
    private String downloadAfterHtmlReport() throws Exception
    {
        System.out.println(sCertID+"-----start to download html credit report...");
        // 获取接口报文中报告文件地址，读取配置参数
        String sTempUrl = "";
        try{
            sTempUrl = getAfterPath(sReportNo,"","TPR0001");
        }catch(Exception e) {
            System.out.println(sCertID+"---fail to download html credit report...");
            throw new RuntimeException(sCertID+"---fail to html html credit report...");
        }
        // 获取报告存放路径，读取配置参数
        String sReportName = ASConfigure.getASConfigure().getConfigure("ReportSavePath") + "/";
        // 增加日期文件夹
        sReportName += StringFunction.getToday();
        // 文件名称
        String strFileName = sTempUrl.substring(sTempUrl.lastIndexOf("/")+ 1);
        String newPath = sReportName + "/" + strFileName;
        // 复制文件
        copyFile(sTempUrl, newPath, sReportName);

        System.out.println(sCertID+"-----end to download html credit report...");
        return newPath;
    }

    /**
     * 获取征信HTML地址
     */
    private String getPath(String sReportNo,String sUser,String sRole) throws Exception {
        String rstUrl = "";
        String rstErrInfo = "";
        int flag=0;
        do {
            JSONObject jsInput = new JSONObject();
            jsInput.put("crNo", sReportNo);
            jsInput.put("user", sUser);
            jsInput.put("role", sRole);
            jsInput.put("loanAlter", "0");
            JSONObject jsOut = CallMicroServiceUtils.doPost(jsInput,
                    "/creditviewservice/api/CreditReport/getHtml.do");
            rstUrl = DataConvert.toString(JSONVAL.getString("filePath", jsOut));
            rstErrInfo = JSONVAL.getString("message", jsOut);
            // An empty filePath is retried with no delay. `flag` counts 0 to 3, so there are at
            // most four calls. An exception from `doPost` ends the loop at once, without retry.
            if("".equals(rstUrl)&&flag<3){
                flag++;
                continue;
            }else{
                break;
            }
        }while(true);
        if ("".equals(rstUrl)) {
            // After the last empty reply, the service's last message is attached to the error.
            throw new Exception("无法获取html版征信报告 " + rstErrInfo);
        }
        return rstUrl;
    }

    /**
     * 获取贷后征信HTML地址
     */
    private String getAfterPath(String sReportNo,String sUser,String sRole) throws Exception {
        System.out.println("======进入贷后征信报告查询");
        String rstUrl = "";
        String rstErrInfo = "";
        int flag=0;
        do {
            JSONObject jsInput = new JSONObject();
            jsInput.put("crNo", sReportNo);
            jsInput.put("user", sUser);
            jsInput.put("role", sRole);
            jsInput.put("loanAlter", "1");
            JSONObject jsOut = CallMicroServiceUtils.doPost(jsInput,
                    "/creditviewservice/api/CreditReport/getHtml.do");
            rstUrl = DataConvert.toString(JSONVAL.getString("filePath", jsOut));
            rstErrInfo = JSONVAL.getString("message", jsOut);
            if("".equals(rstUrl)&&flag<3){
                flag++;
                continue;
            }else{
                break;
            }
        }while(true);
        if ("".equals(rstUrl)) {
            throw new Exception("无法获取html版征信报告 " + rstErrInfo);
        }
        return rstUrl;
    }

    // 拷贝文件,实现文件复制
    private void copyFile(String source, String target, String targetFileDir) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File file = new File(targetFileDir);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(sCertID+"---fail to copy html credit report...", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends a report notification. Rule 1 goes to the application's input user and
     * sales manager. Rule 2 goes to the recipients from `mail_config`. Every exception is printed
     * and swallowed, so a mail failure never changes the caller's result.
     */
    private void sendMail(int ruleid,String bascineno){
        try{
            // 邮件基本设置
            HashMap pm = new HashMap();
            String sSender="";
            String sSenderPassword="";
            String sRecipient="";
            String sCopied="";
            // 读取邮件信息
            String getUserID = "select recipient,sender,copied,senderpassword from mail_config where serialno='RL20160908000001'";
            ASResultSet rs = Sqlca.getASResultSet(getUserID);
            // With no config row, the sender and recipient values stay empty.
            if (rs.next()) {
                sSender = DataConvert.toString(rs.getString("sender"));
                sSenderPassword = DataConvert.toString(rs.getString("senderpassword"));
                sRecipient = DataConvert.toString(rs.getString("recipient"));
                sCopied = DataConvert.toString(rs.getString("copied"));
            }
            rs.close();
            //发送征信报告有关的邮件通知
            switch (ruleid){
                case 1:
                    // The subject and body depend on the result: success, F9999 (contact the
                    // administrator), or any other value, which includes the error text.
                    if("SUC000".equals(sReportResult)){
                        pm.put("Subject", "客户："+sCustomerName+"征信报告解析成功通知");
                        pm.put("Description", "客户："+sCustomerName+" 征信报告解析成功，请及时提交<br>");
                    }else if("F9999".equals(sReportResult)){
                        pm.put("Subject", "客户："+sCustomerName+"征信报告解析失败通知");
                        pm.put("Description", "客户："+sCustomerName+",申请编号："+bascineno+", 征信报告解析失败，请联系系统管理员<br>");
                    }else{
                        pm.put("Subject", "客户："+sCustomerName+"征信报告解析失败通知");
                        pm.put("Description", "客户："+sCustomerName+",申请编号："+bascineno+", 征信报告解析失败，失败原因："+sErrorMsg+"<br>");
                    }
                    pm.put("FromAddress", sSender);
                    pm.put("PassWord", sSenderPassword);
                    //收件人
                    String sTemp1= "select salerName,companyemil from SALE_MANAGER where serialNo in (select operateuserid from Aheadwill_Info where queryFlag in ('01','02') and serialno='"+bascineno+"')";
                    ASResultSet rs1 = Sqlca.getASResultSet(sTemp1);
                    if (rs1.next()) {
                        String sSaleEmail = DataConvert.toString(rs1.getString("companyemil"));
                        if(!"".equals(sSaleEmail)){
                            // An address is used only when it contains "@". The sales manager
                            // becomes the CC and the active input user becomes the To address.
                            if(sSaleEmail.contains("@")){
                                pm.put("ToCarbonCopyAddress", sSaleEmail);
                            }
                        }
                    }
                    rs1.close();
                    String sTemp2= "select email from User_Info where status='1' and UserID =(select inputuserid from Aheadwill_Info where " +
                            "queryFlag in ('01','02') and serialno='"+bascineno+"')";
                    ASResultSet rs2 = Sqlca.getASResultSet(sTemp2);
                    if (rs2.next()) {
                        String sSaleEmail = DataConvert.toString(rs2.getString("email"));
                        if(!"".equals(sSaleEmail)){
                            if(sSaleEmail.contains("@")){
                                pm.put("ToAddress", sSaleEmail);
                            }
                        }
                    }
                    rs2.close();
                    // The Word copy is attached when present, otherwise the HTML copy.
                    if(!"".equals(WordFilePath)){
                        pm.put("AttachFileNames",DataConvert.toString(WordFilePath));
                    }else{
                        pm.put("AttachFileNames",DataConvert.toString(HtmlPath));
                    }
                    break;
                case 2:
                    pm.put("Subject", "客户："+sCustomerName+"征信报告解析失败通知");
                    pm.put("Description", "客户："+sCustomerName+",申请编号："+bascineno+", 征信报告解析失败，失败原因："+sErrorMsg+"<br>");
                    pm.put("ToAddress", sRecipient);
                    pm.put("ToCarbonCopyAddress",sCopied);
                    pm.put("FromAddress", sSender);
                    pm.put("PassWord", sSenderPassword);
                    break;
            }

            //调用MailSender发送邮件
            MailSender mail = new MailSender(pm);
            mail.mailSend();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 状态转码
     */
    private String getRetCode(String state3) throws Exception {
        if (state3 == null) {
            return "";
        }
        String sRet = queryString("select ItemNo from code_library where codeno='ZXReportStatus' and itemDescribe=?", state3);
        sRet = DataConvert.toString(sRet);
        return sRet;
    }

    /**
     * Binds each parameter as a string at positions 1..n in order, so the count must match the SQL
     * placeholders. The caller closes the statement.
     */
    private PreparedStatement prepare(String sql, String... params) throws Exception {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Returns the first column of the first row, or null when there is no row. The result set and
     * the statement are both closed.
     */
    private String queryString(String sql, String... params) throws Exception {
        PreparedStatement ps = prepare(sql, params);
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

    /**
     * Does not commit. The changes become permanent only through the commit in `InsertDB` or
     * `pushFlow` on the same connection.
     */
    private void executeUpdate(String sql, String... params) throws Exception {
        PreparedStatement ps = prepare(sql, params);
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

}
