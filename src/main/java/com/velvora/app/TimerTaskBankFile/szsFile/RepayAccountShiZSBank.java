/*
 * Runs a scheduled job for one bank line that imports a pipe-delimited repayment file and applies
 * it to loan records. runOP first calls initPara to fill the instance fields. DownLoadFileSource
 * then fetches the first pending dcPay file from the file store, writes it to a local path and has
 * readTextFile insert its lines into BANKPAY_FILE with dealstatus '0'. doRePay reads the pending
 * rows for the input date and uses check to skip terms already recorded as bankPay in
 * FILE_SZS_TRANS. For pay type C it updates repayment status and fine flags and calls transactions
 * 2301 and 2302, then marks each row it did not skip; problems are joined with <br> and mailed
 * through sendMail.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.account.Deal.TransactionFactory;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Per-run state lives in instance fields that initPara fills from ReadBankConfigurationFile and
 * the bank code, so runOP must call initPara before any other method here reads sSuffix, fileUrl
 * or sBankCodeNo.
 */
public class RepayAccountShiZSBank extends TimerBankFile {

    private String sSuffix; // 文件后缀
    /**
     * Directory prefix that DownLoadFileSource joins directly to the file id and sSuffix, so any
     * path separator has to be part of the configured value.
     */
    private String fileUrl;
    /**
     * Bank line code that filters BANK_FILE and BANKPAY_FILE by lineid and is also written as
     * lineid on every imported row, tying import and processing to the same bank.
     */
    private String sBankCodeNo = "";
    String appointEmailUrl; // 邮件通知人
    private String fileName; // 通配符号代付文件名

    /**
     * Returns null on every path. Only BusinessException is handled here: it is mailed, the open
     * transaction is rolled back and endTimeTask is reached only on this failure path; any other
     * exception propagates to the caller.
     */
    @SuppressWarnings("unused")
    @Override
    public String runOP(Connection conn, String inputDate, String sGetBankName, String bankCodeNo,
            String task_no, String task_name, String now_time, String start_time, String end_time) throws Exception {
        // 初始化参数
        this.initPara(bankCodeNo, inputDate, "SZSRepay");
        try {
            // 加载参数
            OCIConfig.initEsbFlag(conn);
            SystemConfig.loadSystemConfig(true, conn);
            // 检查回盘资金文件是否下载
            DownLoadFileSource(conn, inputDate);

            // 处理还款明细
            StringBuffer errorMsg = new StringBuffer();
            // Runs even when no pending file was found, since DownLoadFileSource then only logs;
            // it works on whatever unprocessed dcPay rows already exist for inputDate and this
            // bank, including rows just imported.
            this.doRePay(conn, inputDate, errorMsg);
            // Row-level notes that did not stop processing (check hits, unknown loans) are
            // collected in errorMsg and sent as one mail after the loop.
            if (StringUtils.isNotBlank(new String(errorMsg))) {
                sendMail(inputDate, sGetBankName, errorMsg.toString(), conn, end_time);
            }
        } catch (BusinessException e) {
            // Reached for import failures and for any row failure in doRePay, whose message
            // already carries every note collected before the failure, so the mail lists those
            // too.
            logger.info("下载还款文件异常信息:" + e.getMessage());
            sendMail(inputDate, sGetBankName, e.getMessage(), conn, end_time);
            // Rollback only undoes uncommitted work; rows already committed by readTextFile
            // batches or by the per-row commit in doRePay remain.
            conn.rollback();
            // 维护定时任务数据
            endTimeTask(conn, task_no, task_name, now_time, start_time);
        }
        return null;
    }

    /**
     * Walks the unprocessed dcPay rows (dealstatus '0') for inputDate and this bank one at a time.
     * Each row loads its loan balance and is skipped with a note when check finds a bankPay record
     * or the loan is unknown. Pay type C rows get the advance updates and transactions. The first
     * exception on any row stops the whole run.
     */
    public void doRePay(Connection conn, String inputDate, StringBuffer errorMsg) throws Exception {

        PreparedStatement st_s = null;
        ResultSet rs = null;
        LoanBalance loanBalance = null; // 贷款余额信息
        LoanBalance update_LoanBalance = null;
        PreparedStatement st_l = null;
        ResultSet rs_l = null;// 查出贷款余额表

        String sPutOutNo = "";// 借据编号
        String sApplyNo = "";// 申请编号
        String sTerm = "";// 期次
        String sPayDate = ""; // 应还款日期
        String sAccDate = "";// 实际还款日期
        double payCorp = 0.0; // 应还本金
        double actualCorp = 0.0; // 实还本金;
        double payInte = 0.0; // 应还利息
        double actualInte = 0.0; // 实际利息;
        double payCorpFine = 0.0; // 应还罚金
        double actualCorpFine = 0.0; // 本金罚息;
        double payInteFine = 0.0; // 应还罚息
        double actualInteFine = 0.0; // 利息罚息;
        double NEED_PAY_AMOUNT = 0;// 总金额

        String sql_dcfile = "select  *  from  " + "BANKPAY_FILE bf"
                + " where bf.inputdate=?   and bf.lineid=?  and bf.filetype='dcPay'  and bf.dealstatus='0'";
        String sql_putoutno = "select *  from  loan_balance  where  putoutno=?";// 确认借据存在
        st_s = conn.prepareStatement(sql_dcfile);
        st_s.setString(1, inputDate);
        st_s.setString(2, sBankCodeNo);
        rs = st_s.executeQuery();
        String batchno = ""; // 批次号
        while (rs.next()) {
            try {
                sPutOutNo = rs.getString("putoutno");
                sApplyNo = rs.getString("applyno");
                sTerm = rs.getString("sterm");
                sPayDate = rs.getString("paydate");
                sAccDate = rs.getString("acctdate");
                payCorp = rs.getDouble("paycorp");
                actualCorp = rs.getDouble("actualcorp");
                payInte = rs.getDouble("payinte");
                actualInte = rs.getDouble("actualinte");
                payCorpFine = rs.getDouble("paycorpfine");
                actualCorpFine = rs.getDouble("actualcorpfine");
                payInteFine = rs.getDouble("payintefine");
                actualInteFine = rs.getDouble("actualintefine");
                String paytype = rs.getString("paytype");
                batchno = rs.getString("batchno");
                NEED_PAY_AMOUNT = rs.getDouble("NEED_PAY_AMOUNT");
                PreparedStatement st_l_null = null;
                ResultSet rs_l_null = null;
                // A statement is prepared and closed per row, and loanBalance is reset first so a
                // row whose loan is absent cannot reuse the previous row's balance.
                st_l = conn.prepareStatement(sql_putoutno);
                loanBalance = null;
                st_l.setString(1, sPutOutNo);
                rs_l = st_l.executeQuery();
                if (rs_l.next()) {
                    loanBalance = LoanBalance.getLoanBalance(rs_l);
                }
                st_l.close();
                rs_l.close();
                // 加入银行本息处理中校验
                try {
                    // True means FILE_SZS_TRANS already holds a bankPay entry for this loan and
                    // term; continue then also skips the repayszstatus update below, so the row
                    // stays unmarked.
                    if (check(conn, sPutOutNo, sTerm)) {
                        errorMsg.append("石嘴山银行代垫文件,借据编号为【" + sPutOutNo + "】,客户姓名【" + (loanBalance == null ? "" : loanBalance.getCustomerName()) + "】," + "本金为【"
                                + payCorp + "】," + "利息【" + payInte + "】,总额【" + NEED_PAY_AMOUNT + "】," + "银行本息处理中，强制代垫!<br>");
                        continue;
                    }
                } catch (BusinessException e) {
                    // Rethrowing hands the error to the outer catch, which rolls back and rewraps
                    // it with code 9999 and the accumulated errorMsg as message.
                    throw new BusinessException(e.getCode(), e.getMessage());
                }

                // Unknown loans are noted and skipped the same way, so they also stay unmarked.
                if (loanBalance == null || "".equals(loanBalance.getPutOutNo())) {
                    errorMsg.append("石嘴山银行处理还款文件时,借据编号为【" + sPutOutNo + "】,期次为【" + sTerm + "】找不到对应的借据号,"
                            + "请开发介入查询该生产问题！<br>");
                    continue;
                }
                // Rows of any other pay type do no posting and go straight to the repayszstatus
                // update.
                if ("C".equals(paytype)) {
                    PreparedStatement st_update = null;
                    // Both dcpaydate and finebasedate get the actual repayment date, and the
                    // file's actual principal, interest and two fine amounts are stored as this
                    // term's advance amounts.
                    st_update = conn.prepareStatement("update " + "loanback_status set dcpaydate=?"
                            + ",finebasedate=?" + ",dcstatus='1', dcpaycorp=" + actualCorp + ", dcpayinte="
                            + actualInte + ", dcpayoutfine=" + actualCorpFine + ",  dcpayinnerfine=" + actualInteFine
                            + "  where sterm=?" + " and putoutno=? ");
                    st_update.setString(1, sAccDate);
                    st_update.setString(2, sAccDate);
                    st_update.setString(3, sTerm);
                    st_update.setString(4, sPutOutNo);
                    st_update.execute();
                    st_update.close();
                    // 贷款余额表罚头的处理
                    PreparedStatement st_update_lb = null;
                    // Sets both fine flags for the whole loan, not just this term, since the
                    // filter is putoutno alone.
                    st_update_lb = conn.prepareStatement("update " + "loan_balance lb set lb.intefineflag='1',lb.corpfineflag='1' where  lb.putoutno=? ");
                    st_update_lb.setString(1, sPutOutNo);
                    st_update_lb.execute();
                    st_update_lb.close();
                    // Committing here makes the status updates permanent before the two
                    // transactions run, so a rollback in the catch below cannot undo them.
                    conn.commit();

                    logger.info("借据:" + sPutOutNo + "开始垫付还款...");
                    // 代垫付交易参数
                    Map<String, String> extAttribute = new HashMap<String, String>();
                    extAttribute.put("Sterm", sTerm);// 期次
                    extAttribute.put("ACCDATE", sAccDate);// 账务日期
                    extAttribute.put("TranSchannel", "");// 交易渠道
                    ASValuePool paraValuePool = new ASValuePool();
                    paraValuePool.setAttribute("sSerialNo", sPutOutNo);//借据编号
                    // The same pool goes to both 2301 and 2302, carrying the loan number as
                    // sSerialNo and the term and accounting date in the map stored under
                    // deductAmt.
                    paraValuePool.setAttribute("deductAmt", extAttribute);
                    //调用垫付还款账务处理交易
                    TransactionFactory.execute("2301", sPutOutNo, "LoanBalance", null, paraValuePool, conn);
                    //调用追加还款申请交易
                    TransactionFactory.execute("2302", sPutOutNo, "LoanBalance", null, paraValuePool, conn);
                }
            } catch (Exception e) {
                e.printStackTrace();
                conn.rollback();
                errorMsg.append("石嘴山银行处理还款文件时,借据号'" + sPutOutNo + "'发生异常,异常错误信息:" + e.getMessage() + "<br>");
                // Any failure ends the loop; later rows stay pending for the next run, and earlier
                // rows keep only what was already committed.
                throw new BusinessException("9999", errorMsg.toString());
            }
            // Runs for every row that was not skipped. Rows are matched by loan, batch and the
            // fixed file type "dcPay", so every line of the batch for that loan is marked.
            PreparedStatement st_l2 = null;
            // This update is not committed here; it becomes permanent with the next commit on this
            // connection, such as the next C row's commit.
            st_l2 = conn.prepareStatement("update " + "bankpay_file bf set  bf.repayszstatus='1'  where  bf."
                    + "putoutno=?  and bf.filetype=?  and  bf.batchno=? ");
            st_l2.setString(1, sPutOutNo);
            st_l2.setString(2, "dcPay");
            st_l2.setString(3, batchno);
            st_l2.execute();
            st_l2.close();
        }
        st_s.close();
        rs.close();
    }

    /**
     * Returns true when at least one FILE_SZS_TRANS row with business_type 'bankPay' matches both
     * term and loan number; no match gives false.
     */
    private boolean check(Connection conn, String sPutOutNo, String sTerm) throws BusinessException, SQLException {
        boolean addDzFlag = false;
        ResultSet rs_dz = null;
        PreparedStatement st_dz = null;
        // 查询代垫表里是否有银行代垫信息,没有遗漏信息
        String sqlDz = "SELECT * FROM FILE_SZS_TRANS fst " + "WHERE fst.business_type ='bankPay' and fst.loan_term=?"
                + " and fst.bill_no =? ";
        try {
            st_dz = conn.prepareStatement(sqlDz);
            st_dz.setString(1, sTerm);
            st_dz.setString(2, sPutOutNo);
            rs_dz = st_dz.executeQuery();
            if (rs_dz.next()) {
                addDzFlag = true;
            }
        } catch (Exception e) {
            // A query failure becomes code 9999 with a fixed message, which doRePay's outer catch
            // turns into a run-stopping error.
            throw new BusinessException("9999", "石嘴山校验代垫在途sql语句出错");
        }
        if (st_dz != null) {
            st_dz.close();
        }
        if (rs_dz != null) {
            rs_dz.close();
        }
        return addDzFlag;
    }

    /**
     * 下载回盘资金文件
     */
    private void DownLoadFileSource(Connection conn, String inputDate) throws BusinessException, SQLException {
        // Only the first pending dcPay BANK_FILE row for this bank is taken, so at most one file
        // is imported per run.
        PreparedStatement st = null;
        ResultSet rs = null;
        String fileID = ""; // 文件ID
        String sqlFile = "SELECT bf.fileid,bf.inputdate " + " FROM BANK_FILE bf where bf.filetype ='dcPay'"
                + " and bf.dealstatus='0' and bf.lineid='" + sBankCodeNo + "'";
        try {
            st = conn.prepareStatement(sqlFile);
            rs = st.executeQuery();
            if (rs.next()) {
                fileID = rs.getString("fileid");
            }
        } catch (Exception e) {
            throw new BusinessException("9999", "查询回盘资源数据sql语句出错");
        } finally {// 释放资源
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }
        // No pending file is not an error: it only logs, and runOP goes on to doRePay.
        if (StringUtils.isNotBlank(fileID)) {
            // 从文件服务器读取到本地
            CommonFileStoreImpl.init();
            // For example fileUrl "/data/" with fileID "F1" and sSuffix ".txt" gives
            // "/data/F1.txt".
            String filePath = fileUrl + fileID + sSuffix;// 存放路径
            CommonFileStoreImpl.loadFileToLocalFile(fileID, new File(filePath));// 读取数据到文件中
            // This buffer is local; its text reaches runOP only through the message of the
            // exception readTextFile throws.
            StringBuffer errorMsg = new StringBuffer();
            try {
                readTextFile(filePath, conn, errorMsg, inputDate);
            } catch (BusinessException e) {
                throw new BusinessException(e.getCode(), e.getMessage());
            }
        } else {
            logger.info("没有查询出可以执行的数据");
        }
    }

    /**
     * Skips the first line as a header, splits every other line on '|', binds 24 insert parameters
     * per line and sends them in JDBC batches, committing after each batch.
     */
    private void readTextFile(String path, Connection conn, StringBuffer errorMsg, String inputDate)
            throws SQLException, BusinessException {
        try {
            int n = 0;
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            String s = null;
            @SuppressWarnings("unused")
            String rowTemplate[] = new String[23];
            String sql_k_tztz = "insert into BANKPAY_FILE (batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,paydate,"
                    + "acctdate, paycorp,actualcorp,payinte,actualinte,paycorpfine,actualcorpfine,payintefine,"
                    + "actualintefine,payoffflag,paytype,remark,dealstatus,lineid,inputdate,need_Pay_Amount) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement st = null;
            st = conn.prepareStatement(sql_k_tztz);
            while ((s = br.readLine()) != null) {
                if (n == 0) {// 剔除文件首行为数据
                    n++;
                    continue;
                }
                s = new String(s.getBytes("utf-8"), "utf-8");
                // The -1 limit keeps trailing empty fields, so a line ending in empty columns
                // still yields all 23 entries; a line with fewer fields throws on the missing
                // index, which the catch turns into a rollback and BusinessException.
                String row[] = s.split("\\|", -1);
                // 解析内容封装入库
                // row[0]批次号
                // row[1]文件类型
                // row[2]交易日期
                // row[3]交易账号
                // row[4]账户名称
                // row[5] 借据编码
                // row[6] 上传流水号
                // row[7] 期次
                // row[8] 申请号
                // row[9] 应还日期
                // row[10] 实际还款日期
                // row[11] 应当还款本金
                // row[12] 实际还款本金
                // row[13] 应当还款利息
                // row[14] 实际还款利息
                // row[15] 应还逾期本金
                // row[16] 实际逾期本金
                // row[17] 应还逾期利息
                // row[18] 实际逾期利息
                // row[19] 提前还款标志
                // row[20] 还款类型
                // row[21] 备注1
                // row[22] 还款金额
                st.setString(1, DataConvert.toString(row[0]));
                st.setString(2, DataConvert.toString(row[3]));
                st.setString(3, DataConvert.toString(row[4]));
                st.setString(4, DataConvert.toString(row[5]));
                st.setString(5, DataConvert.toString(row[6]));
                st.setInt(6, DataConvert.toInt(row[7]));
                st.setString(7, DataConvert.toString(row[8]));
                // Both dates are re-rendered as yyyy/MM/dd text, the form doRePay later writes
                // into loanback_status.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                st.setString(8, sdf.format((DateTools.getDate(row[9]))));
                st.setString(9, sdf.format((DateTools.getDate(row[10]))));
                st.setDouble(10, DataConvert.toDouble(row[11]));
                st.setDouble(11, DataConvert.toDouble(row[12]));
                st.setDouble(12, DataConvert.toDouble(row[13]));
                st.setDouble(13, DataConvert.toDouble(row[14]));
                st.setDouble(14, DataConvert.toDouble(row[15]));
                st.setDouble(15, DataConvert.toDouble(row[16]));
                st.setDouble(16, DataConvert.toDouble(row[17]));
                st.setDouble(17, DataConvert.toDouble(row[18]));
                st.setString(18, DataConvert.toString(row[19]));
                st.setString(19, DataConvert.toString(row[20]));
                st.setString(20, DataConvert.toString(row[21]));
                // New rows get dealstatus '0', exactly what doRePay's select picks up.
                st.setString(21, "0");
                st.setString(22, sBankCodeNo);
                st.setString(23, inputDate);
                st.setString(24, DataConvert.toString(row[22]));
                st.addBatch();
                n++;
                // n counts the header plus rows in the open batch, so n-1 is the batch size. With
                // 2500 data rows, batches are executed and committed after rows 1000 and 2000, and
                // the last 500 after the loop. Resetting n to 1, not 0, keeps the header test from
                // skipping another line.
                if (n - 1 == 1000) {
                    st.executeBatch();
                    conn.commit();
                    st.clearBatch();
                    n = 1;
                }
            }
            st.executeBatch();
            conn.commit();
            st.clearBatch();
            st.close();
            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rollback only drops the open batch; earlier 1000-row batches are already committed
            // and stay in BANKPAY_FILE with dealstatus '0'.
            conn.rollback();
            errorMsg.append("合作方:石嘴山银行的贷后还款明细入库发生异常,异常信息为:" + e.getMessage() + "<br>");
            throw new BusinessException("9999", "文件入库异常" + errorMsg.toString());
        }
    }

    /**
     * 石嘴山读取银行文件参数初始化
     * 
     * @param bankCodeNo
     * @param inputDate
     * @param filetype
     */
    private void initPara(String bankCodeNo, String inputDate, String filetype) {
        this.sSuffix = ReadBankConfigurationFile.getDR_Suffix();// 文件后缀
        this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();// 文件路径
        this.sBankCodeNo = bankCodeNo;
        this.appointEmailUrl = ReadBankConfigurationFile.getDR_AppointEmail();// 邮箱通知人
        this.fileName = ReadBankConfigurationFile.getDR_FileName();
        // 初始化文件命名
        String inputdateFormat = StringFunction.replace(inputDate, "/", "");
        this.fileName = StringFunction.replace(this.fileName, "{$CurrentDate}", inputdateFormat);
        this.fileName = StringFunction.replace(this.fileName, "{$LineID}", bankCodeNo);
        this.fileName = StringFunction.replace(this.fileName, "{$FileType}", filetype);
    }

}
