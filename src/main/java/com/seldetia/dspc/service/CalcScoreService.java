/*
 * Runs the scorecard for each loan application that has an uploaded credit report. One transaction
 * from StringTools is opened, and a single query lists the candidate applications in input-time
 * order. Each row is passed, together with that same transaction, to
 * CalcScordCard.ImportScordCard. The statement and connection are released in the finally block
 * whether or not an error occurs.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CalcScoreService {
    /**  对已上传征信报告的申请逐笔调用评分卡
     * 
     */
    public void calcScore() {
        Transaction sqlca = null;

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            sqlca = StringTools.getSqlca();

            System.out.println("开始调用评分");

            // The inner joins keep only applications with productpre '1' that have both a
            // credit_upload_info row and a customer_info row. An application with two upload rows
            // is therefore scored twice, once per row.
            ps = sqlca.conn.prepareStatement("select " +
                                             "al.serialno," +
                                             "ci.dspccustomertype as customertype," +
                                             "ci.certid," +
                                             "ci.customername," +
                                             "cu.reportno," +
                                             "cu.filepath" +
                                             " from apply_loan_info al,credit_upload_info cu,customer_info ci " +
                                             "where al.SERIALNO = cu.applyserialno and al.customerid = ci.customerid " +
                                             "and al.productpre = '1' order by al.inputtime"); //按照接件时间排序

            rs = ps.executeQuery();

            while (rs.next()) {
                String customertype = DataConvert.toString(rs.getString("customertype"));
                String certid = DataConvert.toString(rs.getString("certid"));
                String customername = DataConvert.toString(rs.getString("customername"));
                String reportno = DataConvert.toString(rs.getString("reportno"));
                String filpath = DataConvert.toString(rs.getString("filepath"));
                String serialno = DataConvert.toString(rs.getString("serialno"));

                System.out.println("开始调用评分[" + serialno + "][" + customername + "]");
                // Each row has its own try, so a failing application is only logged and the loop
                // goes on to the next row instead of ending the run.
                try {
                    CalcScordCard csc = new CalcScordCard();
                    // The last two arguments are fixed literals that are passed unchanged for
                    // every application.
                    csc.ImportScordCard(sqlca, customertype, certid, customername, reportno, filpath, serialno, "4", "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            rs.getStatement().close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs even after an error, and any exception raised while closing is only
            // printed.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (sqlca != null) {
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
