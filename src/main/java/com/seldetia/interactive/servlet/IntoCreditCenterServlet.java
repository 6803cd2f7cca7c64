/*
 * Applies a pre-review result to an application record, driven by per-request instance state.
 * handel copies the request keys into fields through CreateData and opens a Transaction.
 * CreateFlow then uses the open phase-0060 CBCreditApply task, linked through
 * business_apply.formerserialno, to choose a branch. Flow CB0052 goes to initFlow0052, which
 * reassigns that task and stamps aheadwill_info with charge-lot data and a card score level. Every
 * other case goes to initFlow, which copies the customer fields onto the matching aheadwill_info
 * row and may write score cards. Both branches turn auto-commit off, commit on success, attempt a
 * rollback on exception, and report through RetCode and RetMsg in the returned JSON.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.service.ScoreCallBackService;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntoCreditCenterServlet {
    //--申请流水号
    private String DSPCApplyNo = "";
    //--销售计划书编号
    private String planNo = "";
    //--线下合同编号
    private String serialNo = "";
    //--客户姓名
    private String customerName = "";
    //--证件类型
    private String certType = "";
    //--证件号码
    private String certId = "";
    //--手机号码
    private String mobileTelephone = "";
    //--客户填写地址：客户经理登记地址
    private String signAddress = "";
    //--业务类型
    private String businessType = "";
    //--是否新客户
    private String newCustomerType = "";
    //--系统入账机构
    private String inputOrg = "";
    //--线下合同编号
    private String lineID = "";
    //--生成线下合同编号
    private String planSignLineID = "";
    //--预审贷款产品，赋值给主表
    private String productType = "";

    private String execresult = "";// 执行结果
    private String objectType = "";// 业务类型，例如CreditApply
    private String inputUser = "";

    /**
     * A null param is the only input rejected with an exception. If CreateFlow throws, both
     * catches just print it and the caller gets an empty JSON with no RetCode. The finally block
     * disconnects the transaction whatever the outcome.
     */
    public JSONObject handel(JSONObject param) throws Exception {
        JSONObject json = new JSONObject();

        if (param == null) {
            throw new Exception("传递数据为空，请检查数据完整性");
        }
        CreateData(param);
        Transaction Sqlca = null;
        try {
            Sqlca = StringTools.getSqlca();
            // 判断是信用卡(Flow0052)流程，还是原有流程
            json = CreateFlow(Sqlca, json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Sqlca.disConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Keys must match the upper-case names exactly, and unknown keys are ignored. A key that is
     * absent leaves its field at its previous value (initially ""), so a reused instance keeps
     * values from earlier requests.
     */
    public void CreateData(JSONObject reqData) {
        Iterator it = reqData.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            if (reqData.get(key) == null) {
                continue;
            }

            if ("PLANNO".equals(key)) {
                this.planNo = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("CUSTOMERNAME".equals(key)) {
                this.customerName = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("CERTTYPE".equals(key)) {
                this.certType = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("CERTID".equals(key)) {
                this.certId = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("MOBILETELEPHONE".equals(key)) {
                this.mobileTelephone = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("SIGNADDRESS".equals(key)) {
                this.signAddress = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("BUSINESSTYPE".equals(key)) {
                this.businessType = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("NEWCUSTOMERTYPE".equals(key)) {
                this.newCustomerType = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("EXECRESULT".equals(key)) {
                this.execresult = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("OBJECTTYPE".equals(key)) {
                this.objectType = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("INPUTUSER".equals(key)) {
                this.inputUser = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("DSPCAPPLYNO".equals(key)) {
                this.DSPCApplyNo = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("ORGID".equals(key)) {
                this.inputOrg = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("LINEID".equals(key)) {
                this.lineID = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("PLANSIGNLINEID".equals(key)) {
                this.planSignLineID = DataConvert.toString(reqData.getString(key));
                continue;
            }
            if ("PRODUCTTYPE".equals(key)) {
                this.productType = DataConvert.toString(reqData.getString(key));
                continue;
            }
        }
        // This runs after the loop, so a non-empty PLANSIGNLINEID overrides LINEID whatever order
        // the keys arrived in.
        if(!"".equals(this.planSignLineID)){
            this.lineID = this.planSignLineID;
        }

        // Product codes are remapped: "0" becomes "010" and "1" becomes "020"; any other value,
        // such as "030" or "", is kept as sent.
        if ("0".equals(this.productType)) {
            this.productType = "010";
        } else if ("1".equals(this.productType)) {
            this.productType = "020";
        }
    }

    // 创建预编译语句并依次绑定参数
    private static PreparedStatement prepare(Transaction Sqlca, String sql, String... params) throws Exception {
        // The caller owns the returned statement and must close it.
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC indexes start at 1, so params[0] binds the first '?'. Every value is bound as a
            // string, and the number of params must equal the number of placeholders.
            ps.setString(i + 1, params[i]);
        }
        return ps;
    }

    // 查询单个字符串值，无记录时返回null
    private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
        PreparedStatement ps = prepare(Sqlca, sql, params);
        try {
            ResultSet rs = ps.executeQuery();
            try {
                // Only the first column of the first row is read; extra rows are ignored.
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    // 执行更新语句，返回影响行数
    private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
        PreparedStatement ps = prepare(Sqlca, sql, params);
        try {
            // The statement is closed even when the update throws, and the exception still reaches
            // the caller.
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * 按当前流程编号分发处理
     */
    public JSONObject CreateFlow(Transaction Sqlca, JSONObject json) throws Exception {
        //查询当前流程编号
        String flowno = DataConvert.toString(queryString(Sqlca, "select ft.flowno from flow_task ft,business_apply ba where ft.objecttype='CBCreditApply' and ft.objectno=ba.serialno and ft.endtime is null and ft.phaseno='0060' " +
                "and ba.formerserialno=?", this.DSPCApplyNo));
        // Any other value, including the result when no open phase-0060 task matches, goes to
        // initFlow.
        if ("CB0052".equals(flowno))// 判断是信用卡流程，还是原有流程
        {
            json = this.initFlow0052(Sqlca, json);
        }
        else
            {
                json = this.initFlow(Sqlca, json);
            }
        return json;
    }

    //信用卡流程
    public JSONObject initFlow0052(Transaction Sqlca, JSONObject json) throws Exception {
        // Date and time are read once, then joined as "date time" for chargelotdate.
        String initDate = SystemConfig.getBusinessDate();
        String initTime = StringFunction.getNow();
        // This local serialNo hides the field of the same name, which is left untouched.
        String serialNo = "";
        String userid = "";
        String UserName = "";
        String orgid = "";
        try {
            //获取查询结果集
            PreparedStatement ps = prepare(Sqlca,
                    "select ba.serialno," +//受理编号
                            "(select uuid from sale_manager_dspc where serialno=ba.operateuserid) as userid," +//受理人用户编号
                            "getsellername(ba.operateuserid) as userName, "+//受理人姓名
                            "ba.operateorgid "+//受理人组织编号
                            "from business_apply ba where ba.formerserialno=?",
                    this.DSPCApplyNo);
            ResultSet Rs = ps.executeQuery();
            //如果有记录
            if (Rs.next()) {
                serialNo = DataConvert.toString(Rs.getString("serialno"));
                userid = DataConvert.toString(Rs.getString("userid"));
                // JDBC column labels are case-insensitive, so "UserName" reads the userName alias.
                UserName = DataConvert.toString(Rs.getString("UserName"));
                orgid = DataConvert.toString(Rs.getString("operateorgid"));
            }
            Rs.close();//关闭游标
            ps.close();
            // With auto-commit off, the task reassignment and the aheadwill_info update commit or
            // roll back together.
            Sqlca.conn.setAutoCommit(false);//关闭事务自动提交
            // When no business_apply row matched, nothing is written and json comes back without
            // RetCode. Inside the branch, the score level comes from the card_count_info row with
            // the greatest serialno for this apply, or is null when there is none.
            if (!"".equals(serialNo)) {
                Sqlca.conn.setAutoCommit(false);
                //修改当前节点
                executeUpdate(Sqlca, "update flow_task ft set ft.userid = ?,ft.username=? ,orgid=?"
                        + " where ft.objectno=?"
                        + " and ft.objecttype='CBCreditApply' and ft.phaseno='0060'",
                        userid, UserName, orgid, serialNo);
                //查询卡分
                String screcdamount = queryString(Sqlca, "  select scrocdlevel from card_count_info  cci where serialno=(select max(serialno) from card_count_info cci2 where  cci2.applyserialno=?)", serialNo);
                /**---------------------------更新申请信息-----------------------------**/
                executeUpdate(Sqlca, "update aheadwill_info ai set ai.chargelotuserid=?"
                        + ",ai.chargelotorgid=?, ChargeLotFlag='01',ai.chargelotdate=?"
                        + ",PreScoreIsOK='true',ScoreLevel=?"
                        + "  where ai.serialno=?",
                        userid, orgid, initDate + " " + initTime, screcdamount, serialNo);
                // SUC000 is set before the commit; if the commit throws, the catch rolls back and
                // overwrites it with F99999.
                json.put("RetCode", "SUC000");
                json.put("RetMsg", "数据成功提交到收件备签岗！");
                Sqlca.conn.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Rollback failures are only printed, so the F99999 reply is still returned.
                Sqlca.conn.rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            json.put("RetCode", "F99999");
            json.put("RetMsg", "DSPM更新数据失败，请联系系统管理员！");
        }
        return json;
    }

    //原有流程
    public JSONObject initFlow(Transaction Sqlca, JSONObject json) throws Exception {
        // The aheadwill_info row is found by dspcrelativeserialno with isdspc='1'. The local
        // serialNo hides the field.
        try {
            // 查询数据是否存在
            String serialNo = DataConvert
                    .toString(queryString(Sqlca,
                            "select serialno from aheadwill_info where isdspc='1' and dspcrelativeserialno = ?",
                            this.DSPCApplyNo));
            // Without a match, F00001 is returned and auto-commit is left unchanged.
            if (!"".equals(serialNo)) {
                Sqlca.conn.setAutoCommit(false);
                // 级别 若没有级别则赋值为空
                String scoreLevel = "";
                String preScoreIsOk = "";// 预审是否成功
                String isSmall = "";
                String reportno = "";
                String score = "";
                PreparedStatement ps = prepare(Sqlca,
                        "select finalscorelevel,isOK,isSmall,reportno,score from scorecard_consule where Applyserialno=? ",
                        this.DSPCApplyNo);
                ResultSet rs = ps.executeQuery();
                // Only the first scorecard_consule row is used.
                if (rs.next()) {
                    // 同步申请分析模块中等级更高一级的等级
                    scoreLevel = DataConvert
                            .toString(queryString(Sqlca,
                                    "select max(br.scorelevel) from business_result br where br.applyserialno = ?"
                                            + " and br.checked = '1' ",
                                    this.DSPCApplyNo));
                    // finalscorelevel is used only when the business_result lookup gives "". For
                    // example, checked levels "B" and "C" give the database's max, "C", and
                    // finalscorelevel is then ignored.
                    if(scoreLevel.equals("")){
                        // 取模型、策略内部等级
                        scoreLevel = DataConvert.toString(rs
                                .getString("finalscorelevel"));
                    }

                    preScoreIsOk = DataConvert.toString(rs.getString("isOK"));
                    isSmall = DataConvert.toString(rs.getString("isSmall"));
                    reportno = DataConvert.toString(rs.getString("reportno"));
                    score = DataConvert.toString(rs.getString("score"));
                }
                rs.close();
                ps.close();
                // There are fifteen placeholders, and the fixed flags SaleReachFlag, Flag,
                // ChargelotFlag and prescoreflag are written as literals.
                String sql = "update AheadWill_Info set SaleReachFlag='02',Flag='04',ChargelotFlag='01',"
                        + "customername=?,"
                        + "certtype=?,"
                        + "certid=?,"
                        + "mobiletelephone=?,"
                        + " signaddress=?,"
                        + "businesstype=?,"
                        + "employeetype=?,"
                        + "lineid=?,"
                        + "facetosignuserid=?,"
                        + "facetosignorgid=?,"
                        + "PRIMARYPRODUCT=?, "
                        + " prescoreisok=?,prescoreflag='1',"
                        + "PreScoreDate=?,"
                        + "Scorelevel=? where Serialno=?";
                // Binding order must follow the placeholders: newCustomerType fills employeetype,
                // inputUser and inputOrg fill the face-to-sign user and org, and productType fills
                // PRIMARYPRODUCT.
                int result = executeUpdate(Sqlca, sql,
                        this.customerName,
                        this.certType,
                        this.certId,
                        this.mobileTelephone,
                        this.signAddress,
                        this.businessType,
                        this.newCustomerType,
                        this.lineID,
                        this.inputUser,
                        this.inputOrg,
                        this.productType,
                        preScoreIsOk,
                        StringFunction.getTodayNow(),
                        scoreLevel,
                        serialNo);

                // 评分卡开关打开时写入评分卡
                if (CallDSDEUtils.ficoSwitch()) {
                    // The inserts for 0010 and 0040 share this transaction, so they commit or roll
                    // back together with the update.
                    ScoreCallBackService scbs = new ScoreCallBackService();
                    // 评分卡 0010
                    scbs.insertDBCard(Sqlca, "0010", serialNo, isSmall, scoreLevel, reportno,score);
                    // 评分卡 0040
                    scbs.insertDBCard(Sqlca, "0040", serialNo, isSmall, scoreLevel, reportno,score);
                }
                // The commit runs before result is checked, so when the update matched zero rows
                // the score cards are still committed and F00001 is returned.
                Sqlca.conn.commit();
                if (result > 0) {
                    json.put("RetCode", "SUC000");
                    json
                            .put("RetMsg", "数据成功提交到面签审批岗！");
                } else {
                    json.put("RetCode", "F00001");
                    json.put("RetMsg", "申请提交到DSPM系统失败！");
                }

            } else {
                json.put("RetCode", "F00001");
                json.put("RetMsg", "未找到关联的数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Sqlca.conn.rollback();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Any failure, including in the score card inserts or the commit, yields F99999 after
            // a rollback attempt.
            json.put("RetCode", "F99999");
            json.put("RetMsg", "DSPM更新数据失败，请联系系统管理员！");
        }

        return json;
    }
}
