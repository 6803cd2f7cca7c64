/*
 * Automatically confirms a channel loan application and books its signing appointment within one
 * transaction. autoConfirm records the confirmation flow through the three private flow helpers
 * and updates the score result and application rows. It then reads the application back to build a
 * taskwill_info appointment and submits it through SendTaskWill. All steps share one Transaction
 * with auto-commit off, so nothing is kept unless the result is "1"; any other outcome rolls
 * everything back and sends a notification mail.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.SendTaskWill;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

/**
 *
 *渠道版自动信息确认、面签中
 */
public class ChannelAutoConfirmService {
    public String autoConfirm(String serialno) {
        Transaction sqlca = null;
        ASResultSet rs = null;
        String result = "";
        try {
            sqlca = StringTools.getSqlca();
            // An empty serial number skips all the work and yields "0", which still leads to the
            // rollback-and-mail branch below.
            if ("".equals(serialno)) {
                result = "0";
            } else {
                // Auto-commit is turned off so the flow records, status updates and appointment
                // rows written below commit or roll back together.
                sqlca.conn.setAutoCommit(false);
                //1.信息确认流程登记
                insertFlowObjectInfo(serialno, sqlca);
                // The flow object and its opening task must exist before insertConfirmFlowTaskInfo
                // runs, because that step closes the task and advances the object.
                insertFlowTaskInfo(serialno, sqlca);

                //2、更新信息确认结果表状态
                sqlca.executeSQL("update business_result set confirmstatus='1' where applyserialno='" + escapeSql(serialno)
                        + "' and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X')");

                //3、更新申请信息确认状态
                sqlca.executeSQL("update apply_loan_info  al  set al.Confirmresult = '1', al.confirmdate ='"
                        + DateTools.getCurrentTime() + "' where  al.serialno ='" + escapeSql(serialno) + "'");

                //4、信息确认流程结束
                insertConfirmFlowTaskInfo(serialno, sqlca);

                //5、进入面签中
                rs = sqlca
                        .getASResultSet("select aa.serialno,aa.interviewcenter,aa.fullname,aa.customertype, " +
                                        "aa.certtype,aa.certid, aa.mobiletelephone," +
                                        "aa.orgid,r.businesstype from (select i.serialno,i.interviewcenter,ii.fullname,ci.dspccustomertype customertype," +
                                        "ii.certtype,ii.certid,ii.mobiletelephone, i.orgid  from apply_loan_info i, ind_info ii, customer_info ci " +
                                        "  where ii.customerid = i.customerid  " +
                                        "    and i.loanstatus='28'  " +
                                        "   and ci.customerid = ii.customerid and i.Confirmresult = '1') aa," +
                                        "(select * from  business_result br where br.scorelevel in('M','H','S','X') and br.checked ='1') r " +
                                        "where aa.serialno = r.applyserialno(+)  and not exists " +
                                        "(select relativeserialno from taskwill_info where relativeserialno =aa.serialno ) and aa.serialno ='" + escapeSql(serialno) + "'");

                // The read-back only finds the application because steps 3 and 4 already set
                // Confirmresult to '1' and loanstatus to '28' earlier in this transaction. It
                // finds nothing once a taskwill_info row refers to this serial number. The (+)
                // outer join keeps the row even when no checked M/H/S/X score result exists. Both
                // zero rows and more than one row end in "0".
                if (rs.getRowCount() == 1) {
                    String objectno_conf = "";
                    String name_conf = "";
                    String customertype_conf = "";
                    String certtype_conf = "";
                    String certid_conf = "";
                    String mobiletelephone_conf = "";
                    String city_conf = "";
                    String productid_conf = "";
                    String signcenter_conf = "";
                    String businessType_conf = "";

                    // The row-count check leaves exactly one row here, so the loop fills the
                    // fields once.
                    while (rs.next()) {
                        objectno_conf = DataConvert.toString(rs.getString("serialno"));
                        name_conf = DataConvert.toString(rs.getString("fullname"));
                        customertype_conf = DataConvert.toString(rs.getString("customertype"));
                        certtype_conf = DataConvert.toString(rs.getString("certtype"));
                        certid_conf = DataConvert.toString(rs.getString("certid"));
                        mobiletelephone_conf = DataConvert.toString(rs.getString("mobiletelephone"));
                        city_conf = DataConvert.toString(rs.getString("orgid"));
                        businessType_conf = DataConvert.toString(rs.getString("businesstype"));
                        // With no matching score result, businesstype comes back empty and a fixed
                        // default business type is used instead.
                        if ("".equals(businessType_conf)) {
                            businessType_conf = "1010110";
                        }
                        signcenter_conf = DataConvert.toString(rs.getString("interviewcenter"));
                        // Without an interview centre on the application, the org decides the
                        // centre. Orgid 100100 maps directly to centre 100001. Any other non-empty
                        // org takes the highest centerid registered under it in SIGNCENTER_INFO.
                        // An empty org leaves the centre empty, so the key-field check below
                        // fails.
                        if ("".equals(signcenter_conf)) {
                            if ("100100".equals(city_conf)) {
                                signcenter_conf = "100001";
                                continue;
                            }
                            if (!"".equals(city_conf)) {
                                signcenter_conf = sqlca.getString("select max(sn.centerid) from SIGNCENTER_INFO sn where sn.belongorg ='"
                                        + escapeSql(city_conf) + "'");
                            }

                        }

                    }

                    //校验预约关键字段
                    if (!"".equals(objectno_conf) && !"".equals(name_conf) && !"".equals(customertype_conf)
                            && !"".equals(certtype_conf) && !"".equals(certid_conf) && !"".equals(mobiletelephone_conf)
                            && !"".equals(businessType_conf) && !"".equals(signcenter_conf) && !"".equals(businessType_conf)) {

                        // This serial number identifies the appointment row. It also becomes the
                        // ObjectNo of the plan row and the key passed to SendTaskWill.
                        String taskWillNo = DBFunction.getSerialNo("taskwill_info", "SERIALNO",
                                sqlca);
                        //判断预约类型
                        String yuyuelx = "";
                        // The appointment type comes from the customer type prefix. For example,
                        // 0101012 starts with 01010 and gives 020, a value starting 01030 gives
                        // 010, and one starting 020 gives 060. Any other prefix leaves the type
                        // empty, and the row is still inserted.
                        if (customertype_conf.startsWith("01020") || customertype_conf.startsWith("01010")) {
                            yuyuelx = "020";
                        } else if (customertype_conf.startsWith("01030")) {
                            yuyuelx = "010";
                        } else if (customertype_conf.startsWith("020")) {
                            yuyuelx = "060";
                        }

                        //登记预约信息
                        PreparedStatement taskWillPs = sqlca.conn.prepareStatement("insert into taskwill_info  " +
                                        "(OBJECTTYPE,  EXECRESULT, SERIALNO,  INPUTUSER, SIGNADDRESS, " +
                                        "CUSTOMERNAME, CERTID,  MOBILETELEPHONE, FLAG1, CERTTYPE, " +
                                        " BUSINESSTYPE, NEWCUSTOMERTYPE, INPUTORG, RELATIVESERIALNO) " +
                                        "values ('CBContractApply',  '7', ?,  'OPS', ?, ?, ?,  ?, " +
                                        "'0', ?, ?, ?,  '1', ?)");
                        // Parameters are bound in placeholder order. RELATIVESERIALNO stores the
                        // application serial number, which is what the not-exists check in the
                        // read-back looks for, so a committed appointment blocks a repeat run for
                        // the same application.
                        try {
                            taskWillPs.setString(1, taskWillNo);
                            taskWillPs.setString(2, signcenter_conf);
                            taskWillPs.setString(3, name_conf);
                            taskWillPs.setString(4, certid_conf);
                            taskWillPs.setString(5, mobiletelephone_conf);
                            taskWillPs.setString(6, certtype_conf);
                            taskWillPs.setString(7, businessType_conf);
                            taskWillPs.setString(8, yuyuelx);
                            taskWillPs.setString(9, serialno);
                            taskWillPs.execute();
                        } finally {
                            // Closing in finally releases the statement even when the insert
                            // throws.
                            taskWillPs.close();
                        }

                        //新增预约计划流水
                        String taskWillNoserialno = DBFunction.getSerialNo("taskwill_info", "SERIALNO",
                                sqlca);
                        // This second taskwill_info row is a plan entry. Its ObjectNo points at
                        // the appointment just inserted, with ExecreSult '1' and the current time
                        // as the plan date.
                        sqlca.executeSQL("insert into taskwill_info(PlanNo,ObjectType,ObjectNo,SerialNo,ExecreSult,PlanNoDate)" +
                                "values('" + "DISPQDTODSPC" + "','" + "CBContractApply" + "','" + taskWillNo + "','" + taskWillNoserialno + "','" + "1" + "','" + DateTools.getCurrentTime() + "')");

                        //确认预约已登记后提交面签
                        String judgeSQL = "select count(*) from taskwill_info ti where ti.objectno='" + taskWillNo + "' ";

                        // Counts plan rows whose objectno is the new appointment number, such as
                        // the row inserted just above. A count of "0" means no plan is registered,
                        // and the appointment is not submitted.
                        String judge = sqlca.getString(judgeSQL);

                        if ("0".equals(judge)) {
                            System.out.println("渠道版自动信息确认、面签中," + serialno + "未有预约");
                            result = "0";
                        } else {
                            Bizlet bl = new SendTaskWill();
                            bl.setAttribute("serialNo", taskWillNo);
                            // SendTaskWill runs on the same transaction and signals success with
                            // the string "true". Any other return value gives "0" and therefore a
                            // rollback.
                            String rt1 = (String) bl.run(sqlca);

                            if ("true".equals(rt1)) {
                                System.out.println("渠道版自动信息确认、面签中," + serialno + "面签提交成功");
                                result = "1";
                            } else {
                                System.out.println("渠道版自动信息确认、面签中," + serialno + "面签提交失败");
                                result = "0";
                            }
                        }
                    } else {
                        System.out.println("渠道版自动信息确认、面签中," + serialno + "获取到的预约关键字段数据缺失");
                        result = "0";
                    }
                } else {
                    System.out.println("渠道版自动信息确认、面签中," + serialno + "关联了预约信息");
                    result = "0";
                }
            }
            //成功则提交，否则回滚并邮件通知
            if ("1".equals(result)) {
                // Only "1" commits. Every other path, including the empty-serial case, undoes all
                // the writes above and mails a notice naming the serial number.
                sqlca.conn.commit();
            } else {
                sqlca.conn.rollback();
                sendMail(serialno);
            }
        } catch (Exception e) {
            // An exception in any step also undoes the transaction and sends the same notice
            // before the stack trace is printed.
            sqlca.conn.rollback();
            sendMail(serialno);
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (sqlca != null) {
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the return sits in finally, the caller gets the result reached so far, or ""
            // when an exception came before the result was set.
            return result;
        }
    }

    /**
     * Registers the application as a CBInfoConfirmFlow object at phase 0010, stamped with the
     * database's current time. The statement is prepared from a fully built string, so it binds no
     * parameters.
     */
    private void insertFlowObjectInfo(String objectno_confirm, Transaction sqlca) throws SQLException {
        String insertConfirmFlowObject = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate) " +
                " values ('CBInfoConfirmFlow','" + escapeSql(objectno_confirm) + "','0010','CBInfoConfirmFlow','CBInfoConfirmFlow','征信授权核查流程','0010','征信授权核查','','OPS','','','" + DateTools.getCurrentTime(sqlca) + "') ";
        PreparedStatement ps = null;
        ps = sqlca.conn.prepareStatement(insertConfirmFlowObject);
        ps.execute();
        ps.close();
    }

    /**
     * Opens the phase 0010 task for the same object under a fresh FLOW_TASK serial number.
     * insertConfirmFlowTaskInfo later finds this task and closes it.
     */
    private void insertFlowTaskInfo(String objectno_confirm, Transaction sqlca) throws Exception {
        String TaskSerialno = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO",
                sqlca);
        String insertFlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,"
                + "PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
                + " values ('"
                + TaskSerialno
                + "','CBInfoConfirmFlow','"
                + escapeSql(objectno_confirm)
                + "','0010','CBInfoConfirmFlow','CBInfoConfirmFlow','信息确认流程','0010','信息确认核查','','OPS','','','"
                + DateTools.getCurrentTime(sqlca) + "' )";
        PreparedStatement ps = null;
        ps = sqlca.conn.prepareStatement(insertFlowTask);

        ps.execute();
        ps.close();
    }

    /**
     * Finishes the confirmation flow in four writes. The CBInfoConfirmFlow task with the highest
     * serialno for this object gets an end time, and the flow object moves to phase 1000. The
     * application's loanstatus becomes '28', which the appointment query in autoConfirm requires,
     * and a new phase 1000 task is opened.
     */
    private void insertConfirmFlowTaskInfo(String objectno_confirm, Transaction sqlca) throws Exception {
        String confirmSerialno = DataConvert.toString(sqlca.getString(" select max(ft.serialno) from FLOW_TASK ft where ft.objectno = '" + escapeSql(objectno_confirm) + "'" +
                " and flowno = 'CBInfoConfirmFlow'  "));
        sqlca.executeSQL("update flow_task  set endtime = '" + DateTools.getCurrentTime(sqlca) + "' where serialno ='" + confirmSerialno + "'");
        sqlca.executeSQL("update flow_object set PhaseType ='1000',PhaseNo ='1000',PhaseName='信息确认通过' where ObjectType ='CBInfoConfirmFlow' and ObjectNo='" + escapeSql(objectno_confirm) + "' ");
        sqlca.executeSQL("update apply_loan_info  set loanstatus ='28' where serialno ='" + escapeSql(objectno_confirm) + "'");

        String TaskSerialnow = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO",
                sqlca);
        String insertFlowTask = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName," +
                "PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) " +
                " values ('" + TaskSerialnow + "','CBInfoConfirmFlow','" + escapeSql(objectno_confirm) + "','1000','CBInfoConfirmFlow',"
                + "'CBInfoConfirmFlow','信息确认流程','1000','信息确认通过','','OPS','','','" +
                DateTools.getCurrentTime(sqlca) + "' )";
        PreparedStatement ps = null;
        ps = sqlca.conn.prepareStatement(insertFlowTask);

        ps.execute();
        ps.close();
    }

    /**
     * Builds a rollback notice naming the application serial number and sends it through
     * MailSender, with the current time in the subject.
     */
    private void sendMail(String serialno) {
        StringBuilder content = new StringBuilder();
        String mailTxt = "申请编号为：";
        content.append(mailTxt).append(serialno).append("渠道版数据已经回滚，请及时核实!");
        // Recipients are given as one comma-separated string.
        String ToAddress = "ops1@mail.example,ops2@mail.example";

        System.out.println("准备发送渠道数据回滚邮件通知。。。");
        HashMap fromMap = new HashMap();
        fromMap.put("Subject", (new StringBuilder("DiSP系统")).append(DateTools.getCurrentTime()).append("渠道版数据回滚通知").toString());

        fromMap.put("Description", content.toString());
        fromMap.put("ToAddress", ToAddress);
        MailSender ms = new MailSender(fromMap);
        ms.mailSend();
        System.out.println("渠道数据回滚邮件发送通知结束。。。");
    }

    //转义单引号，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // For example, ab'c becomes ab''c, while null is returned unchanged as null.
        return value == null ? null : value.replace("'", "''");
    }
}
