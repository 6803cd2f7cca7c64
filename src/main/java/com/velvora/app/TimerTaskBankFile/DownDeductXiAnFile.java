/*
 * Reads Xi'an bank management-fee deduction result files and books the deducted fees against
 * loans. runOP counts the bank's unprocessed 'feededuct' rows in bank_file, and only if there is
 * one does downFileSource fetch the first such file from the file store to a local path.
 * readTextFile then writes each line's result into file_trans in batches and fills a list of
 * per-bill maps. deductCharge posts each map as a fee-only repayment, after which the bank_file
 * row is set to dealstatus '1'. initPara must run first, because the bank code, suffix and local
 * directory it sets are used by every later query and path.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 功能说明 西安银行代扣 下载代扣管理费回盘文件
 */
public class DownDeductXiAnFile extends TimerBankFile {
    /**
     * File extension from the bank configuration, appended to the file id to form the local file
     * path.
     */
    private String sSuffix;
    /**
     * 回收文件标识名称
     */
    private String fileName = "ZYDEDUCT_RL20170912000001_";
    /**
     * 下载的回收文件放到该服务器的目录下
     */
    private String fileUrl;
    /**
     * 银行代码
     */
    private String sBankCodeno;
    /**
     * 报错邮件地址
     */
    private String sMailAddress;


    /**
     * Always returns an empty string; failures are reported by mail instead of being thrown to the
     * caller.
     */
    @Override
    public String runOP(Connection conn, String TaskingID, String TaskName, String CodeNo, String BeginTime,
                        String EndTime, String LastBeginTime, String LastEndTime, String TaskMailInfo) throws Exception {
        // 初始化银行配置参数
        initPara(CodeNo);
        this.sMailAddress = TaskMailInfo;
        OCIConfig.initEsbFlag(conn);
        SystemConfig.loadSystemConfig(true, conn);
        try {
            // 查询该银行未处理的管理费代扣回盘文件数量
            String sql = "select   count(1) as count from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct'  and bf.lineid=?";
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, this.sBankCodeno);
            ResultSet rs = ps.executeQuery();
            logger.info("*******开始下载管理费回盘文件入库********");
            if (rs.next()) {
                // A count of zero ends the run with only the two log lines; no file store access
                // happens.
                if (rs.getInt("count") > 0) {
                    downFileSource(conn, TaskingID, TaskName);
                }
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            // Any failure in the query or in downFileSource (which wraps its errors) is mailed,
            // the transaction rolled back, and the task end recorded; errors during this cleanup
            // are only printed.
            try {
                sendMail(TaskingID, TaskName, e.getMessage(), conn, TaskMailInfo);
                conn.rollback();
                endTimeTask(conn, BeginTime, EndTime, LastBeginTime, LastEndTime);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        logger.info("*******下载还款管理费回盘文件入库结束********");
        return "";
    }

    /**
     * @param conn
     * @param TaskingID
     */
    private void downFileSource(Connection conn, String TaskingID, String TaskName) {
        String fileid = "";
        String inputdate = "";
        try {
            PreparedStatement ps = null;
            ResultSet rs = null;
            // Only the first returned row is used, so one file is handled per run; other pending
            // files keep dealstatus '0' for later runs.
            String sql = "select  fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct' " +
                    " and bf.lineid=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, this.sBankCodeno);
            rs = ps.executeQuery();
            if (rs.next()) {
                fileid = rs.getString("fileid");
                inputdate = rs.getString("inputDate");
            }
            rs.close();
            ps.close();
            // No row or a null/blank id skips both the download and the status update.
            if (StringUtils.isNotBlank(fileid)) {
                CommonFileStoreImpl.init();
                // The local path is directory + id + suffix, e.g. "/data/" + "F1" + ".txt" gives
                // "/data/F1.txt".
                String fileName = this.fileUrl + fileid + sSuffix;
                CommonFileStoreImpl.loadFileToLocalFile(fileid, new File(fileName));
                logger.info("****下载文件结束****" + TaskingID);
                List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
                readTextFile(fileName, conn, listData);
                // By this point readTextFile has already committed the file_trans updates, before
                // any repayment is booked.
                if (listData.size() > 0) {
                    StringBuffer sErrorMessage = new StringBuffer();
                    deductCharge(conn, listData, sErrorMessage, TaskingID, TaskName);
                }
                // Rows are matched by file id.
                String sSql = "update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? and bf.lineid=?";
                // The status update runs only after all bills are booked, so an exception in
                // deductCharge leaves the file at '0' and it is picked up again next run.
                ps = conn.prepareStatement(sSql);
                ps.setString(1, fileid);
                ps.setString(2, "feededuct");
                ps.setString(3, this.sBankCodeno);
                ps.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("本地写入环境异常！");
            // Wrapping in RuntimeException lets runOP's catch mail the message and roll back.
            throw new RuntimeException(e);
        }
    }
    /**
     * @param conn
     * @param listData
     * @param sErrorMessage
     * @param TaskingID
     *            代扣管理费回盘
     */
    private void deductCharge(Connection conn, List<Map<String, String>> listData, StringBuffer sErrorMessage, String TaskingID, String TaskName) throws Exception {
        // Loans are looked up one bill at a time by putoutno, which holds the file's bill number.
        String sqlLoanBalance = "select *  from  loan_balance  where  putoutno=?";
        for (Map<String, String> map : listData) {
            PreparedStatement psLoanBalance = null;
            ResultSet rsLoanBalance = null;
            psLoanBalance = conn.prepareStatement(sqlLoanBalance);
            String sBillNo = map.get("bill_no");
            String sLoanTerm = map.get("loan_term");
            String sSerial = map.get("serial");
            // Keeps only the integer part of the term, e.g. "3.0" becomes "3"; the term is used
            // only in the error message.
            if (sLoanTerm.indexOf(".") != -1) {
                sLoanTerm = sLoanTerm.substring(0, sLoanTerm.indexOf("."));
            }
            String sPayAmount = map.get("pay_amount_total");
            try {
                // A non-numeric amount throws here and goes to the catch below, stopping the whole
                // run.
                double dPayAmount = Double.valueOf(sPayAmount);
                LoanBalance loanBalance = null;
                psLoanBalance.setString(1, sBillNo);
                rsLoanBalance = psLoanBalance.executeQuery();
                if (rsLoanBalance.next()) {
                    loanBalance = LoanBalance.getLoanBalance(rsLoanBalance);
                }
                if (rsLoanBalance != null) {
                    rsLoanBalance.close();
                }
                // A missing loan is added to the message and its bill skipped; nothing is thrown.
                if (loanBalance == null || "".equals(loanBalance.getPutOutNo())) {
                    sErrorMessage.append("西安银行处理代扣回盘文件时,借据编号为【" + sBillNo + "】,期次为【" + sLoanTerm + "】找不到对应的借据号,请开发介入查询该生产问题！<br>");
                    continue;
                }
                // Only the Fee bucket carries the amount and all others are zero, so the repayment
                // covers fees only; failed deductions arrive as "0.00" and are booked with a zero
                // fee.
                HashMap hm = new HashMap();
                hm.put("Fee", dPayAmount);
                hm.put("corp", 0.0);
                hm.put("Inte", 0.0);
                hm.put("Fout", 0.0);
                hm.put("Fine", 0.0);
                TransRepayLoan TransRepayLoan = new TransRepayLoan();
                // The file's serial is passed through as the repayment's serial.
                TransRepayLoan.RepayLoanMulAcc(loanBalance, hm, TaskingID, sSerial, conn);
                logger.info("处理【" + sBillNo + "】的代扣回盘记账还款结束.....");
            } catch (Exception e) {
                // Rollback and rethrow end the loop, so later bills are not processed and the
                // collected message is not mailed from here; runOP mails the exception's own
                // message instead.
                conn.rollback();
                sErrorMessage.append("西安银行处理代扣会回盘文件时,借据号'" + sBillNo + "'发生异常,异常错误信息:" + e.getMessage() + "<br>");
                throw e;
            } finally {
                psLoanBalance.close();
            }
        }
        // Bills skipped for a missing loan are mailed once all the others are booked.
        if (sErrorMessage.length() > 0) {
            sendMail(TaskingID, TaskName, sErrorMessage.toString(), conn, sMailAddress);
        }
    }
    /**
     * 按行读取回盘文件内容 再按"|"区分,放在新建的数组contents中
     *
     * @param fileName
     * @param conn
     * @param listData
     * @throws SQLException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private void readTextFile(String fileName, Connection conn, List<Map<String, String>> listData)
            throws SQLException, UnsupportedEncodingException, IOException {
        try {
            long lineCount = 0L;
            FileReader readPut = new FileReader(fileName);
            BufferedReader brPut = new BufferedReader(readPut);
            String textinePut = null;
            String[] contents = new String[18];
            // One statement is reused for every line and updates file_trans by the line's serial
            // (field 0).
            PreparedStatement pstmt = conn.prepareStatement("update file_trans set" + //还款文件回盘记录表
                    " pay_amount_total=?,deduct_status=?,deduct_desc=? where serial=?");
            while ((textinePut = brPut.readLine()) != null) {
                // The first line is a header and is skipped.
                if (lineCount == 0L) {
                    lineCount++;
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                // The line's characters are encoded as GBK bytes and those bytes decoded as UTF-8
                // before splitting.
                textinePut = new String(textinePut.getBytes("gbk"), "utf-8");
                // The -1 limit keeps trailing empty fields so positions stay fixed; each data line
                // needs at least 19 fields, since field 18 is read.
                contents = textinePut.split("\\|", -1);
                pstmt.setString(1, DataConvert.toString(contents[14]));//代扣总金额
                // Status "S" is stored as "1", "F" as "0", and any other value is stored
                // unchanged.
                if ("S".equals(DataConvert.toString(contents[17]))) {
                    pstmt.setString(2, "1");//代扣状态
                } else if ("F".equals(DataConvert.toString(contents[17]))) {
                    pstmt.setString(2, "0");//代扣状态
                } else {
                    pstmt.setString(2, DataConvert.toString(contents[17]));//代扣状态
                }
                pstmt.setString(3, DataConvert.toString(contents[18]));//代扣描述
                pstmt.setString(4, DataConvert.toString(contents[0]));//批次号
                //若代扣成功则将代扣总金额放到Map的pay_amount_total中，否则放0
                if ("S".equals(contents[17])) {
                    map.put("pay_amount_total", DataConvert.toString(contents[14]));//代扣总金额
                } else {
                    map.put("pay_amount_total", "0.00");//代扣总金额
                }
                map.put("serial", DataConvert.toString(contents[0]));
                map.put("bill_no", DataConvert.toString(contents[5]));
                map.put("loan_term", DataConvert.toString(contents[10]));
                listData.add(map);
                pstmt.addBatch();
                lineCount++;
                // lineCount is 1 after the header, so it reaches 1001 after 1000 data lines; the
                // batch is then executed, committed and the counter reset to 1.
                if (lineCount - 1 == 1000) {
                    pstmt.executeBatch();
                    conn.commit();
                    pstmt.clearBatch();
                    lineCount = 1L;
                }
            }
            // Flushes and commits the remaining rows, fewer than 1000.
            pstmt.executeBatch();
            conn.commit();
            pstmt.clearBatch();
            pstmt.close();
            brPut.close();
            readPut.close();
        } catch (RuntimeException e) {
            conn.rollback();
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * 初始化参数值
     *
     * @param CodeNo 机构或银行代码
     */
    private void initPara(String CodeNo) {
        // 把CodeNo给类里全局变量
        this.sBankCodeno = CodeNo;
        // 从config文件中读取回收文件的后缀
        this.sSuffix = ReadBankConfigurationFile.getDR_Suffix();
        // 从config文件中读取回收文件保存的路径
        this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
    }
}
