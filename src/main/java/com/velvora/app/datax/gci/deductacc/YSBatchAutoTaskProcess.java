/*
 * Collects due loan installments through the YS third-party channel in batches. autoPay stores the
 * deduction date and reads the cut-off time from code_library, then calls InsertDecData.
 * InsertDecData selects unpaid, YS-authorized installments due on or before the business date and
 * filters each row. It uses Calculation and CalculationV2 to turn the row's configured deduction
 * mode into a total. Accepted rows become maps that batchCollectionExpedited records in
 * third_deduct and groups into FileS2131 files of a configured size, each sent synchronously with
 * YspaySubmit. Rejections with a reason, receipt errors and exceptions are gathered as HTML table
 * rows and mailed in one message at the end.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.NumberTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.yspay.consts.YspayConfig;
import com.yspay.msg.base.MsgBase;
import com.yspay.msg.bean.File2131Detail;
import com.yspay.msg.bean.File2131Head;
import com.yspay.msg.bean.FileS2131;
import com.yspay.msg.bean.R2131;
import com.yspay.msg.bean.R9001;
import com.yspay.util.DateUtil;
import com.yspay.util.YspaySubmit;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class YSBatchAutoTaskProcess {
    /**
     * Set by autoPay and compared with each row's pay date in InsertDecData. If InsertDecData is
     * called directly it stays null, and deductDate.equals then throws inside the row's try block,
     * so each such row is reported as an error.
     */
    private String deductDate = null;//扣款日期
    /**
     * Cut-off time read by autoPay and compared as text against the current "HH:mm". It must use
     * the same zero-padded form, because "10:00".compareTo("9:30") is negative, so processing
     * would go on past 9:30.
     */
    public String LimitTime;

    /**
     * 银盛，第三方自动扣款
     *
     * @param strDate 扣款日期
     * @param conn    数据库连接
     * @throws Exception
     */
    public void autoPay(String strDate, Connection conn) throws Exception {
        // strDate serves both as the deduction date kept in deductDate and as the business date
        // bound into the due-date filter of InsertDecData.
        System.out.println("开始银盛：第三方自动扣款......");
        this.deductDate = strDate;

        Statement st7 = conn.createStatement();
        ResultSet rs7 = null;
        // Only Attribute1 is read, and with several matching rows the last one fetched wins. With
        // no row, LimitTime keeps its previous value, which is null on a new instance, so the time
        // check in InsertDecData throws out of this method.
        rs7 = st7.executeQuery("select Attribute1 from code_library where codeno = 'YsThreadConfig' and bankno = 'YS' AND isinuse = '1'");
        while (rs7.next()) {
            LimitTime = DataConvert.toString(rs7.getString("Attribute1"));
        }
        // Under JDBC, closing the statement also closes its result set, so the rs7.close() that
        // follows has no further effect.
        if (rs7 != null) {
            rs7.getStatement().close();
        }
        if (rs7 != null) {
            rs7.close();
        }

        // The cut-off time must be loaded before this call, because the row loop compares against
        // it before each row.
        InsertDecData(conn, strDate);
    }

    /**
     * Reads the candidates, checks them one by one and queues accepted rows in result, then hands
     * them to batchCollectionExpedited. Every recorded rejection and every error row returned from
     * the batch step ends up in errMsg, which is mailed only when it is non-empty.
     */
    public void InsertDecData(Connection conn, String businessDate) throws Exception {
        StringBuffer errMsg = new StringBuffer();
        // These holders are declared outside the loop so the catch block can still report the loan
        // number, customer and bank of the row in progress. If a row fails early, they may still
        // hold the previous row's values.
        String customerName = "", certId = "", deductAccNo = "", putoutNo = "", sterm = "";
        String accountRepayBankId = "", payDate = "", orgId = "", lineId = "";
        double corp = 0, inte = 0, outFine = 0, inteFine = 0;
        double amount = 0, sPayAmt = 0;
        double cost = 0;

        // One map per accepted installment, kept in the query's order.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // Each remaining amount is the scheduled value minus the actual value, so Inte adds up all
        // three kinds of unpaid interest. Mobile, YS bank code and YS bank name come from
        // subqueries and are null when no matching row exists. Ordering by loan number and term
        // queues a loan's terms in term order.
        String QuerysUCCESS = " select bp.customername, getcertid(bp.customerid) as Certid, " +
                " bp.deductaccno, bp.serialno, ls.sterm, bp.accountrepaybankid, bp.treatyno, lb.partnername, ls.paydate, lb.orgid, " +
                " (ls.payoverduecorp - ls.actualoverduecorp) as Corp, (ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte, " +
                " (ls.payoutintefine - ls.actualoutintefine) as OutFine, (ls.payinnerintefine - ls.actualinnerintefine) as InteFine, " +
                " (ls.payamount1 - ls.actualpayamount1) as Amount, (ls.paymoney - ls.actualpaymoney) as Cost, " +
                " ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, (ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, " +
                " bp.authorizeddebitchannels, lb.lineid as LineId, (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone " +
                " ,(select ys_bankcode from bank_info where bankno = bp.accountrepaybankid) bankcode, (select ys_bankname from bank_info where bankno = bp.accountrepaybankid) bankname " +
                " from loanback_status ls, business_putout bp, loan_balance lb" +
                " where ls.paydate <= ?" +
                " and ls.payoffflag = '0'" +
                " and bp.serialno = ls.putoutno" +
                " and lb.putoutno = bp.serialno" +
                " and lb.commonflag is null" +
                " and lb.loanstatus in ('0', '1')" +
                " and bp.authorizeddebitchannels = 'YS'" +
                " and bp.isthirddeduct = '1'" +
                " order by bp.authorizeddebitchannels, bp.serialno, ls.sterm";
        // HH:mm gives zero-padded 24-hour time such as 14:05, the form LimitTime must match.
        SimpleDateFormat formatdate = new SimpleDateFormat("HH:mm");
        // Pattern 0 prints a whole number without grouping and is used to turn yuan into fen. For
        // example, 123.45 × 100 = 12344.999… prints as 12345, because DecimalFormat rounds.
        DecimalFormat d = new DecimalFormat("0");
        PreparedStatement pst = conn.prepareStatement(QuerysUCCESS);
        // The single parameter is the due-date bound, so every unpaid term due on or before
        // businessDate is a candidate.
        pst.setString(1, businessDate);
        // The time limit is checked before each row, as a text comparison of the current "HH:mm"
        // against LimitTime, and reading stops once the comparison exceeds 0; rows not yet read
        // are not handled in this run. LimitTime must be set first (autoPay does this), because
        // compareTo throws NullPointerException on null.
        ResultSet res = pst.executeQuery();
        //超过限定时间后不再继续处理
        while (res.next() && formatdate.format(new Date()).compareTo(LimitTime) <= 0) {
            try {
                customerName = DataConvert.toString(res.getString("customername"));
                certId = DataConvert.toString(res.getString("Certid"));
                deductAccNo = DataConvert.toString(res.getString("deductaccno"));
                putoutNo = DataConvert.toString(res.getString("serialno"));
                sterm = DataConvert.toString(res.getString("sterm"));
                accountRepayBankId = DataConvert.toString(res.getString("accountrepaybankid"));
                payDate = DataConvert.toString(res.getString("paydate"));
                orgId = DataConvert.toString(res.getString("orgid"));
                lineId = DataConvert.toString(res.getString("LineId"));

                // Amounts are read as strings and converted here; which of them count toward the
                // deduction is decided by the mode in Calculation.
                corp = DataConvert.toDouble(res.getString("Corp"));
                inte = DataConvert.toDouble(res.getString("Inte"));
                outFine = DataConvert.toDouble(res.getString("OutFine"));
                inteFine = DataConvert.toDouble(res.getString("InteFine"));
                amount = DataConvert.toDouble(res.getString("Amount"));
                cost = DataConvert.toDouble(res.getString("Cost"));
                String sDcStatus = DataConvert.toString(res.getString("dcstatus"));
                double sDcPayCorp = DataConvert.toDouble(res.getString("dcpaycorp"));
                double sDcPayInte = DataConvert.toDouble(res.getString("dcpayinte"));
                double sDcPayOutFine = DataConvert.toDouble(res.getString("dcpayoutfine"));
                double sDcPayInnerFine = DataConvert.toDouble(res.getString("dcpayinnerfine"));
                String deductchanel = DataConvert.toString(res.getString("authorizeddebitchannels"));
                String sMobileTelephone = DataConvert.toString(res.getString("mobiletelephone"));

                String sBankName = DataConvert.toString(res.getString("bankname"));
                String bankCode = DataConvert.toString(res.getString("bankcode"));

                System.out.println("=============借据:" + putoutNo + "===================期次:" + sterm);
                // A row whose repayment bank has no YS bank code cannot be sent, so it is reported
                // with that reason and skipped.
                if (bankCode == null || "".equals(bankCode)) {
                    errMsg.append("<tr><td width=\"140\">" + putoutNo + "</td><td width=\"140\">" + customerName + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + accountRepayBankId + "</td><td width=\"560\">" + "没有映射成银盛提供的行号标识。" + "</td></tr>");
                    continue;
                }

                //该产品线只处理还款日等于扣款日的期次
                if (!deductDate.equals(payDate) && ("RL20151210000001".equals(lineId))) {
                    continue;
                }
                // Any third_deduct record for the same loan and term with DEDUCTFLAG 2 or 3 blocks
                // a new deduction, and the term is skipped without being reported.
                PreparedStatement st6 = conn.prepareStatement("select count(*) as isHaveExceptionRecord from third_deduct td where td.putoutno = ? and td.sterm = ? and td.DEDUCTFLAG in('2','3')");
                st6.setString(1, putoutNo);
                st6.setString(2, sterm);
                ResultSet rs6 = null;
                rs6 = st6.executeQuery();
                int isHaveExceptionRecord = 0;
                while (rs6.next()) {
                    isHaveExceptionRecord = DataConvert.toInt(rs6.getString("isHaveExceptionRecord"));
                }
                if (rs6 != null) {
                    rs6.close();
                }
                st6.close();
                if (isHaveExceptionRecord > 0) {
                    continue;
                }

                // The deduction mode is matched by product line and by an orgid that contains
                // orgId as a substring. If several rows match, the last one read wins, and
                // surrounding spaces are trimmed.
                PreparedStatement st7 = conn.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?");
                st7.setString(1, lineId);
                st7.setString(2, "%" + orgId + "%");
                ResultSet rs7 = null;
                rs7 = st7.executeQuery();
                String deductmode = "";
                while (rs7.next()) {
                    deductmode = DataConvert.toString(rs7.getString("DEDUCTMODE")).trim();
                }
                if (rs7 != null) {
                    rs7.close();
                }
                st7.close();
                // No matching strategy row, or a blank mode, is reported and the row is skipped.
                if ("".equals(deductmode)) {
                    errMsg.append("<tr><td width=\"140\">" + putoutNo + "</td><td width=\"140\">" + customerName + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + accountRepayBankId + "</td><td width=\"560\">" + "该笔借据没有配置扣款策略!" + "</td></tr>");
                    continue;
                }
                HashMap<String, Double> hashmap = new HashMap<String, Double>();
                // A mode outside 1 to 8 yields an empty map, so the TotalAmount lookup returns
                // null. Unboxing it throws, and the catch below reports the row.
                hashmap = Calculation(deductmode, corp, inte, outFine, inteFine, amount, sDcPayCorp, sDcPayInte, sDcPayOutFine, sDcPayInnerFine);
                sPayAmt = hashmap.get("TotalAmount");
                // Rounded to two decimals, the precision from which payAmt is later built in fen.
                sPayAmt = NumberTools.round(sPayAmt, 2);
                System.out.println("扣款总额不含资金占用费================================" + sPayAmt + "==============================================");
                // A zero total means nothing is owed under the chosen mode, for example mode 1 on
                // a term with no principal left, and the row is skipped without a report.
                if (sPayAmt == 0) {
                    continue;
                }
                //通道校验
                if (!"YS".equals(deductchanel)) {
                    continue;
                }

                sPayAmt = NumberTools.round(sPayAmt, 2);
                //产生流水号
                String serialNo = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL", null);
                // batchCollectionExpedited reads these keys back by name for the insert and for
                // the YS detail, so renaming a key here needs the same change there.
                Map<String, Object> tran = new HashMap<String, Object>();
                tran.put("serialNo", serialNo);
                // payAmt is the total in fen as a digit string, later parsed with Integer.parseInt
                // for the file detail and the batch total. sPayAmt keeps the yuan value for the
                // database record.
                tran.put("payAmt", d.format(NumberTools.round(sPayAmt, 2) * 100));
                tran.put("sPayAmt", sPayAmt);
                tran.put("bankCode", bankCode);                        //银盛行号
                tran.put("sDeductAccno", deductAccNo);                    //借方账户
                tran.put("sCustomerName", customerName);                    //借方户名
                tran.put("sCertID", certId);                    //借方账户证件号码
                tran.put("sBankName", sBankName);                    //借方开户行名称
                tran.put("sbankcode", accountRepayBankId);                    //开户行联行号
                tran.put("sMobileTelephone", sMobileTelephone);                    //借方账户手机号
                tran.put("sLineId", lineId);
                tran.put("sPayDate", payDate);
                tran.put("sSterm", sterm);
                tran.put("sOrgID", orgId);
                tran.put("sCorp", corp);
                tran.put("sInte", inte);
                tran.put("sOutFine", outFine);
                tran.put("sInteFine", inteFine);
                tran.put("sAmount", amount);
                tran.put("sDeductChanel", deductchanel);
                tran.put("sPutOutNo", putoutNo);
                tran.put("sDcStatus", sDcStatus);
                tran.put("sDcPayCorp", sDcPayCorp);
                tran.put("sDcPayInte", sDcPayInte);
                tran.put("sDcPayOutFine", sDcPayOutFine);
                tran.put("sDcPayInnerFine", sDcPayInnerFine);
                tran.put("sCost", cost);
                tran.put("sBusinessDate", businessDate);
                result.add(tran);
            } catch (Exception e) {
                errMsg.append("<tr><td width=\"140\">" + putoutNo + "</td><td width=\"140\">" + customerName + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + accountRepayBankId + "</td><td width=\"560\">" + e.getMessage() + "</td></tr>");
                e.printStackTrace();
            }
        }
        //查询每批发送笔数
        String batchPaySrc = "";
        Statement st8 = conn.createStatement();
        ResultSet rs8 = null;
        // The batch size is attribute1 of the last YSPayConfig row fetched. It is parsed only when
        // rows were accepted, and a non-integer value then throws out of this method before any
        // mail is sent.
        rs8 = st8.executeQuery("select attribute1  from code_library where codeno='YSPayConfig'");
        while (rs8.next()) {
            batchPaySrc = DataConvert.toString(rs8.getString("attribute1")).trim();
        }
        if (rs8 != null) {
            rs8.close();
        }

        //实时扣款
        StringBuffer batchResultMsg = null;
        // Nothing is sent when no row was accepted.
        if (null != result && result.size() > 0) {
            batchResultMsg = batchCollectionExpedited(result, Integer.parseInt(batchPaySrc), conn);
            if (null != batchResultMsg && batchResultMsg.length() > 0) {
                errMsg.append(batchResultMsg);
            }
        }
        // The main result set stays open through the batch step and is closed only afterwards.
        if (res != null) {
            res.close();
        }
        pst.close();
        // head and bottom wrap the collected rows into one HTML table. Its five columns match the
        // cells built throughout: loan number, borrower, batch number, bank number and reason.
        String head = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr><td width=\"140\">借据号</td><td width=\"140\">借款人</td><td width=\"140\">请求批次号</td><td width=\"140\">扣款卡行号</td><td width=\"560\">发送失败原因</td></tr>";
        String bottom = "</table></body></html>";
        // The recipient is the EmailSender property of a fixed properties file. A missing file
        // makes load throw, and a missing key makes trim throw.
        if (errMsg.length() != 0) {
            Properties prop = new Properties();
            prop.load(new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties"));
            HashMap<String, String> h2 = new HashMap<String, String>();
            h2.put("Subject", "【银盛代收异常提醒邮件】");
            h2.put("Description", head + errMsg + bottom);
            h2.put("ToAddress", prop.getProperty("EmailSender").trim());
            MailSender mailSender = new MailSender(h2);
            mailSender.mailSend();

        }
    }

    /**
     * 批量实时收
     *
     * @param result
     * @throws Exception
     */
    private StringBuffer batchCollectionExpedited(List<Map<String, Object>> result, int batchPaySrc, Connection conn) throws Exception {
        // Collects rows for this method's own failures and receipt errors and is returned for the
        // caller to append.
        StringBuffer errMsg = new StringBuffer();
        // Y means the next row starts a new file; N means a file is open and the next row is
        // appended to it.
        String flag = "Y";
        // n and allPayAmt count the rows and fen in the open file and are reset after each
        // full-batch send.
        int n = 0;//实时发送笔数
        int allPayAmt = 0;//批量总金额
        // The open file and its detail list, replaced each time flag is Y.
        FileS2131 f2131 = null;
        List<File2131Detail> fileDetail = null;
        //实时
        for (int i = 0; i < result.size(); i++) {
            Map<String, Object> resultMap = result.get(i);
            System.out.println("============================batchCollectionExpedited resultMap：" + resultMap);
            String orderNo = "";
            try {
                // A new file gets batch id S03 followed by today's yyyyMMdd and
                // DateUtil.getRandom(5). Its head totals start at zero and are filled in just
                // before sending.
                if (null != flag && "Y".equals(flag)) {
                    f2131 = new FileS2131();
                    fileDetail = new ArrayList<File2131Detail>();
                    String shopDate = DateUtil.getCurrentDate("yyyyMMdd");
                    String random = DateUtil.getRandom(5) + "";
                    String batchId = "S03" + shopDate + random;
                    File2131Head head = new File2131Head();
                    head.setBatchId(batchId);
                    head.setShopDate(shopDate);
                    head.setTotalNum(0);//累计数量
                    head.setTotalAmount(0.0);
                    head.setBusiCode(YspayConfig.businessCode);
                    head.setCur("CNY");
                    head.setBgUrl("notNull");

                    f2131.setFileHead(head);

                    File2131Detail detail = new File2131Detail();
                    // The order id is the row's index in result, not its position in the file, so
                    // ids stay distinct across all files of this run; for example, the second file
                    // of size 3 starts at order 3.
                    orderNo = String.valueOf(i);
                    detail.setOrderId(orderNo);
                    // payAmt is the fen string built in InsertDecData. A value outside int range
                    // makes parseInt throw, and the outer catch reports the row.
                    detail.setAmount(Integer.parseInt((String) resultMap.get("payAmt")));
                    detail.setNote("代收大数金融费用");
                    detail.setBankAccountType("11");
                    detail.setBankName((String) resultMap.get("sBankName"));
                    detail.setAccountNo((String) resultMap.get("sDeductAccno"));
                    detail.setAccountName((String) resultMap.get("sCustomerName"));
                    detail.setProvince("");
                    detail.setCity("");
                    detail.setBankCode((String) resultMap.get("bankCode") + "00000");//行号后补5个0
                    detail.setPayerExtraData("");
                    detail.setRemark("");

                    fileDetail.add(detail);
                    f2131.setFileDetailList(fileDetail);

                } else {
                    // Appending to the open file: the detail is built the same way, and the list
                    // is set again on the same file.
                    File2131Detail detail = new File2131Detail();
                    orderNo = String.valueOf(i);
                    detail.setOrderId(orderNo);
                    detail.setAmount(Integer.parseInt((String) resultMap.get("payAmt")));
                    detail.setNote("代收大数金融费用");
                    detail.setBankAccountType("11");
                    detail.setBankName((String) resultMap.get("sBankName"));
                    detail.setAccountNo((String) resultMap.get("sDeductAccno"));
                    detail.setAccountName((String) resultMap.get("sCustomerName"));
                    detail.setProvince("");
                    detail.setCity("");
                    detail.setBankCode((String) resultMap.get("bankCode") + "00000");//行号后补5个0
                    detail.setPayerExtraData("");
                    detail.setRemark("");
                    fileDetail.add(detail);
                    f2131.setFileDetailList(fileDetail);
                }

                // One timestamp supplies both REQUESTDATE (first 8 characters, yyyyMMdd) and
                // REQUESTTIME (last 6, HHmmss), so both describe the same instant.
                SimpleDateFormat sdfT = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeString = sdfT.format(new Date());
                // Each row is recorded in third_deduct before its file is sent, with the file's
                // batch id and the row's order id. CERTTYPE, CURRENCY, ISSPLIT, SPLITTOTALNUM,
                // SPLITNUM and DEDUCT_TYPE are fixed literals, and the 30 placeholders are bound
                // below in column order.
                String insSql0 = "insert into third_deduct (" +
                        "SERIALNO," +
                        "REQUESTDATE, " +
                        "REQUESTTIME, " +
                        "BANKACCOUNT, " +
                        "BANKACCOUNTNAME, " +
                        "OPENBANKNO, " +
                        "CERTID, " +
                        "CERTTYPE, " +
                        "MOBILETELEPHONE, " +
                        "CURRENCY, " +
                        "ATM," +
                        "PARTNERNAME, " +
                        "PAYDATE," +
                        "STERM," +
                        "ORGID, " +
                        "CORP, " +
                        "INTE, " +
                        "OUTFINE, " +
                        "INTEFINE, " +
                        "AMOUNT, " +
                        "ISSPLIT, " +
                        "SPLITTOTALNUM, " +
                        "SPLITNUM," +
                        "DEDUCT_CHANNEL," +
                        "DEDUCT_TYPE, " +
                        "PUTOUTNO," +
                        "DCSTATUS," +
                        "DCPAYCORP," +
                        "DCPAYINTE," +
                        "DCPAYOUTFINE," +
                        "DCPAYINNERFINE," +
                        "SPLITTOTALSUM," +
                        "FUNDCOST," +
                        "BUSINESSDATE," +
                        "BATCHNO," +
                        "ORDERNO) " +
                        "values (?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,'N','1','1',?,'Batch',?,?,?,?,?,?,?,?,?,?,?)";
                System.out.println("insert SQL:" + insSql0);
                PreparedStatement st1 = conn.prepareStatement(insSql0);
                st1.setString(1, (String) resultMap.get("serialNo"));  //流水号
                st1.setString(2, timeString.substring(0, 8)); //申请日期
                st1.setString(3, timeString.substring(8, 14)); //申请时间
                st1.setString(4, (String) resultMap.get("sDeductAccno")); //银行账号
                st1.setString(5, (String) resultMap.get("sCustomerName")); //银行账号姓名
                st1.setString(6, (String) resultMap.get("sbankcode")); //开户行联行号
                st1.setString(7, (String) resultMap.get("sCertID"));    //借方账户证件号码
                st1.setString(8, (String) resultMap.get("sMobileTelephone"));    //借方账户手机号
                // ATM receives the total in yuan, not the fen string used in the file.
                st1.setDouble(9, (Double) resultMap.get("sPayAmt")); //分账总金额
                // The product line id is stored in PARTNERNAME.
                st1.setString(10, (String) resultMap.get("sLineId"));    //合作方名称
                st1.setString(11, (String) resultMap.get("sPayDate"));  //期次还款日
                st1.setString(12, (String) resultMap.get("sSterm"));    //起始期次
                st1.setString(13, (String) resultMap.get("sOrgID")); //机构代码
                st1.setDouble(14, (Double) resultMap.get("sCorp")); //本金
                st1.setDouble(15, (Double) resultMap.get("sInte")); //利息
                st1.setDouble(16, (Double) resultMap.get("sOutFine")); //罚息
                st1.setDouble(17, (Double) resultMap.get("sInteFine")); //复利
                st1.setDouble(18, (Double) resultMap.get("sAmount")); //手续费
                st1.setString(19, (String) resultMap.get("sDeductChanel"));    //扣款渠道
                st1.setString(20, (String) resultMap.get("sPutOutNo"));  //借据号
                st1.setString(21, (String) resultMap.get("sDcStatus"));
                st1.setDouble(22, (Double) resultMap.get("sDcPayCorp")); //罚本
                st1.setDouble(23, (Double) resultMap.get("sDcPayInte"));  //罚利
                st1.setDouble(24, (Double) resultMap.get("sDcPayOutFine")); //罚息
                st1.setDouble(25, (Double) resultMap.get("sDcPayInnerFine")); //罚复
                // SPLITTOTALSUM receives the same yuan total as ATM.
                st1.setDouble(26, (Double) resultMap.get("sPayAmt"));         //分账总金额
                st1.setDouble(27, (Double) resultMap.get("sCost"));           //占用费
                st1.setString(28, (String) resultMap.get("sBusinessDate"));           //批量贷款日
                st1.setString(29, f2131.getFileHead().getBatchId());          //批次号
                st1.setString(30, orderNo);                                            //订单号
                // Within this method, commits happen only right before each full-batch send.
                st1.executeUpdate();
                if (st1 != null) {
                    st1.close();
                }

                // The batch total adds the same fen values parsed for the details, so the head
                // total equals the sum of the detail amounts that remain in the file.
                allPayAmt += Integer.parseInt((String) resultMap.get("payAmt"));
                // The file is sent as soon as it holds batchPaySrc rows; otherwise flag N keeps it
                // open for the next row.
                if (++n == batchPaySrc) {
                    try {
                        //入库
                        conn.commit();
                        // Totals are set only now, from the counted rows, so a failed row whose
                        // detail was removed is not included.
                        f2131.getFileHead().setTotalAmount(allPayAmt);//修改代付批量文件总金额和笔数
                        f2131.getFileHead().setTotalNum(n);

                        long le1 = System.currentTimeMillis();
                        // syncSend waits for the YS reply, which is checked below by exact class
                        // against R2131 and R9001.
                        MsgBase res = YspaySubmit.syncSend(f2131);    //同步调用
                        long le2 = System.currentTimeMillis();
                        System.out.println("==============================batchCollectionExpedited=====================批号" + f2131.getFileHead().getBatchId() + "发送到银盛处理时间1:" + (le2 - le1));
                        //S2131 回执处理
                        if (res.getClass() == new R2131().getClass()) {
                            R2131 r2131 = (R2131) res;
                            if (r2131 != null) {
                                String msg = "接收R2131回执:MsgCode=" + r2131.getMsgCode() + ",BatchId=" + r2131.getBatchId() + ",Amount=" + r2131.getBatchInfoAmount() +
                                        ",BusiState=" + r2131.getResultBusiState() + ",Code=" + r2131.getResultCode() + ",Note=" + r2131.getResultNote();
                                System.out.println(msg);
                                // 回执报错时记录
                                if (r2131.getResultBusiState()!=null && ("50".equals(r2131.getResultBusiState()) || "99".equals(r2131.getResultBusiState()))) {
                                    errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + msg + "</td></tr>");
                                }
                            }
                        }
                        //S9001 回执处理
                        if (res.getClass() == new R9001().getClass()) {
                            R9001 r9001 = (R9001) res;
                            if (r9001 != null) {
                                String msg = "接收R9001异常回执:MsgCode=" + r9001.getMsgCode() + ",Code=" + r9001.getCode() + ",Note=" + r9001.getNote();
                                System.out.println(msg);
                                errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + msg + "</td></tr>");
                            }
                        }
                    } catch (Exception e) {
                        errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + e.getMessage() + "</td></tr>");

                        e.printStackTrace();
                        System.out.println("batchCollectionExpedited异常：" + e.getMessage());
                    }
                    // flag Y makes the next row build a new file with a new batch id.
                    allPayAmt = 0;
                    n = 0;
                    flag = "Y";
                } else {
                    flag = "N";
                }
            } catch (Exception e) {
                // A row that fails before or during its insert is reported with its loan number,
                // borrower and bank number, and is not counted in n or allPayAmt. Its detail is
                // taken out of the open file again.
                if ("N".equals(flag) && fileDetail != null && fileDetail.size() > n) {
                    fileDetail.remove(fileDetail.size() - 1);
                    f2131.setFileDetailList(fileDetail);
                }
                errMsg.append("<tr><td width=\"140\">" + (String) resultMap.get("sPutOutNo") + "</td><td width=\"140\">" + (String) resultMap.get("sCustomerName") + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + (String) resultMap.get("sbankcode") + "</td><td width=\"560\">" + e.getMessage() + "</td></tr>");
                e.printStackTrace();
                System.out.println("batchCollectionExpedited异常：" + e.getMessage());
            }
        }    //遍历完成

        // Sends the remaining partial file of n rows, with the same receipt handling as a full
        // batch. An n of 0 means the last file was already sent, or every row since then failed.
        if (n >= 1) {
            try {
                //以下代码，代付批量文件发送给银盛
                f2131.getFileHead().setTotalAmount(allPayAmt);//修改代付批量文件总金额和笔数
                f2131.getFileHead().setTotalNum(n);
                long le1 = System.currentTimeMillis();
                MsgBase res = YspaySubmit.syncSend(f2131);    //同步调用
                long le2 = System.currentTimeMillis();
                System.out.println("===================================================批号" + f2131.getFileHead().getBatchId() + "发送到银盛处理时间2:" + (le2 - le1));
                //S2131 回执处理
                if (res.getClass() == new R2131().getClass()) {
                    R2131 r2131 = (R2131) res;
                    if (r2131 != null) {
                        String msg = "接收R2131回执:MsgCode=" + r2131.getMsgCode() + ",BatchId=" + r2131.getBatchId() + ",Amount=" + r2131.getBatchInfoAmount() +
                                ",BusiState=" + r2131.getResultBusiState() + ",Code=" + r2131.getResultCode() + ",Note=" + r2131.getResultNote();
                        System.out.println(msg);
                        // 回执报错时记录
                        if (r2131.getResultBusiState()!=null && ("50".equals(r2131.getResultBusiState()) || "99".equals(r2131.getResultBusiState()))) {
                            errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + msg + "</td></tr>");
                        }
                    }
                }
                //S9001 回执处理
                if (res.getClass() == new R9001().getClass()) {
                    R9001 r9001 = (R9001) res;
                    if (r9001 != null) {
                        String msg = "接收R9001异常回执:MsgCode=" + r9001.getMsgCode() + ",Code=" + r9001.getCode() + ",Note=" + r9001.getNote();
                        System.out.println(msg);
                        errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + msg + "</td></tr>");
                    }
                }
            } catch (Exception e) {
                // A failure here is reported against the batch id of the partial file.
                errMsg.append("<tr><td width=\"140\">" + "" + "</td><td width=\"140\">" + "" + "</td><td width=\"140\">" + f2131.getFileHead().getBatchId() + "</td><td width=\"140\">" + "" + "</td><td width=\"560\">" + e.getMessage() + "</td></tr>");
                e.printStackTrace();
                System.out.println("batchCollectionExpedited异常：" + e.getMessage());
            }
        }
        // Empty when every file was sent and no receipt reported an error.
        return errMsg;
    }


    /**
     * 1━扣本金；2━扣利息；3━扣罚息（含复利）；4━扣所有（含占用费）；5━扣本金、利息、罚息；
     * 6━扣本金、利息、罚息、滞纳金；7━扣本金、利息、罚息（含复利）；8━优先扣占用费
     *
     * @param deductMode 扣款策略
     * @param corp       扣款本金
     * @param inte       扣款利息
     * @param outFine    罚息
     * @param inteFine   复利
     * @param amount     滞纳金
     * @param dcPayCorp
     * @param dcPayInte
     * @param dcPayOutFine
     * @param dcPayInnerFine
     * @return
     * @throws Exception
     */
    public static HashMap<String, Double> Calculation(String deductMode, double corp, double inte, double outFine, double inteFine,
                                                      double amount, double dcPayCorp, double dcPayInte, double dcPayOutFine,
                                                      double dcPayInnerFine) throws Exception {
        // An unmatched mode leaves this empty map as the result.
        HashMap<String, Double> hashmap = new HashMap<String, Double>();
        // Each case passes CalculationV2 the parts it collects and their sum as TotalAmount. For
        // example, mode 5 with corp 100, inte 10 and outFine 2 gives 112, with inteFine and amount
        // left at 0.
        switch (DataConvert.toInt(deductMode)) {
            case 1://1━扣本金
                hashmap = CalculationV2(corp, 0, 0, 0, 0, corp);
                break;
            case 2://2━扣利息
                hashmap = CalculationV2(0, inte, 0, 0, 0, inte);
                break;
            case 3://3━扣罚息（含复利）
                hashmap = CalculationV2(0, 0, outFine, inteFine, 0, outFine + inteFine);
                break;
            case 4://4━扣所有（含占用费）
                // Mode 4 takes only amount, which InsertDecData fills from payamount1 minus
                // actualpayamount1.
                hashmap = CalculationV2(0, 0, 0, 0, amount, amount);
                break;
            case 5://5━扣本金、利息、罚息
                hashmap = CalculationV2(corp, inte, outFine, 0, 0, corp + inte + outFine);
                break;
            case 6://6━扣本金、利息、罚息、滞纳金
                hashmap = CalculationV2(corp, inte, outFine, inteFine, amount, corp + inte + outFine + inteFine + amount);
                break;
            case 7://7━扣本金、利息、罚息（含复利）
                hashmap = CalculationV2(corp, inte, outFine, inteFine, 0, corp + inte + outFine + inteFine);
                break;
            case 8://8━优先扣占用费
                // Mode 8 sets every part to 0 and puts amount, outFine, inteFine and the four dc
                // remainders into the total only; corp and inte do not enter it.
                hashmap = CalculationV2(0, 0, 0, 0, 0, amount + outFine + inteFine + dcPayOutFine + dcPayInnerFine + dcPayCorp + dcPayInte);
                break;
        }
        // InsertDecData reads only TotalAmount from this map.
        return hashmap;
    }

    /**
     * @param corp		扣款本金
     * @param inte		扣款利息
     * @param outFine	罚息
     * @param inteFine	复利
     * @param amount	滞纳金
     * @return
     */
    public static HashMap<String, Double> CalculationV2(double corp, double inte, double outFine, double inteFine,
                                                        double amount, double TotalAmount){
        // Stores the parts under fixed keys. TotalAmount is stored as given and is not checked
        // against the sum of the parts.
        HashMap<String, Double> hashmap = new HashMap<String, Double>();
        hashmap.put("Amount", amount);
        hashmap.put("Corp", corp);
        hashmap.put("Inte", inte);
        hashmap.put("OutFine", outFine);
        hashmap.put("InteFine", inteFine);
        hashmap.put("TotalAmount", TotalAmount);//总扣款金额
        return hashmap;
    }
}
