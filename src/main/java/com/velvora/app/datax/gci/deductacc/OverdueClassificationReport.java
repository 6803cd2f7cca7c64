/*
 * Builds one row of an overdue-classification report for the batch date and inserts it into
 * OVERDUECLASSIFICATION_REPORT. execute prepares a 22-parameter insert, then runs ten aggregate
 * queries in a fixed order: total loans and balance up to the batch date, loans with a schedule
 * row due on that date, and eight overdue-age buckets. Each query fills its own count and balance
 * pair of insert parameters. Each bucket query measures days overdue as today's date minus the
 * earliest unpaid due date before today. The row is written only after all parameters are set; on
 * any exception the unit reports the failure and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Batch unit run through execute; deductDate, connection, logger, unitStatus and the notification
 * helpers used below come from CommonExecuteUnit.
 */
public class OverdueClassificationReport extends CommonExecuteUnit {

    //提交语句数量
    private int commitNum;
    //参与计算的个数
    private int dealNum = 0;
    /**
     * Holds the report row's key, generated once per run before the insert parameters are bound.
     */
    private String sSerialNo = "";

    /**
     * @return 执行状态。1 ：成功，2 ：失败
     */
    @Override
    public int execute() {

        // Preparing, querying and inserting all share one try block, so a failure at any step
        // skips the insert and goes straight to the error branch.
        try {
            // When the base initialisation answers skip, compared case-insensitively, the unit
            // returns success without building a report.
            if (super.init().equalsIgnoreCase("skip"))
                return 1;

            logger.info("开始逾期分类报表......");
            commitNum = DataConvert.toInt(getProperty("commitNum"));

            //插入 逾期分类报报表 语句
            PreparedStatement pstmtInsertOverdueBoard = connection
                    .prepareStatement("insert into OVERDUECLASSIFICATION_REPORT (SERIALNO, INPUTDATE, " +
                            "TOTALLOANCOUNT, TOTALLOANBALANCE, " +
                            "NORMALLOANCOUNT, NORMALLOANBALANCE, M1COUNT, M1BALANCE, M2COUNT, M2BALANCE, M3COUNT, M3BALANCE, " +
                            "M4COUNT, M4BALANCE, M5COUNT, M5BALANCE, " +
                            "M6COUNT, M6BALANCE, M7COUNT, M7BALANCE, M8COUNT, M8BALANCE)" +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            //截止贷款总笔数和余额报表 语句
            PreparedStatement pstmtLoanTotalCount = connection
                    .prepareStatement("select count(lb.putoutno) as putoutnoTotal," +
                            "nvl(sum(lb.normalbalance),0) as sumBalance " +
                            "from loan_balance lb " +
                            "where lb.putoutdate<=? ");

            //正常贷款笔数和余额 语句
            PreparedStatement pstmtNLoanTotalCount = connection
                    .prepareStatement("select count(lb.putoutno) as putoutnoTotal2," +
                            "nvl(sum(lb.normalbalance),0) as sumBalance2 " +
                            "from loan_balance lb,loanback_status ls " +
                            "where lb.putoutno=ls.putoutno and ls.paydate=? ");

//            逾期1至30日(包含30日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM1 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期31日至60日(包含60日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM2 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期61日至90日(包含90日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM3 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期91日至120日(包含120日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM4 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期121日至150日(包含150日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM5 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期151日至180日(包含180日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM6 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期181日至210日(包含210日)的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM7 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? and l.PayDate<=? ");
//            逾期211日及上的借据ID得出其数量及金额
            PreparedStatement pstmtLoanM8 = connection
                    .prepareStatement(" select count(l.PutOutNo) as TotalPutOutNo,nvl(sum(l.NormalBalance),0) as SumlBalance " +
                            "from " +
                            "(select lb.normalbalance as NormalBalance,lb.putoutno as PutOutNo, " +
                            "(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') -" +
                            " to_date((select min(paydate) from loanback_status where putoutno=lb.putoutno and " +
                            "paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') and payoffflag = '0'),'yyyy/mm/dd')) " +
                            "from dual) as PayDate " +
                            " from loan_balance lb,loanback_status ls " +
                            " where lb.putoutno=ls.putoutno and ls.sterm=" +
                            "(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
                            "and ls.payoffflag='0' and ls.paydate<? " +
                            ") l where l.PayDate>=? ");


            //产生序列号
            sSerialNo = DBFunction.getSerialNo("OVERDUECLASSIFICATION_REPORT", "SerialNo", "RL", null);
            // Parameter 1 is the serial number generated just above with the RL prefix, and
            // parameter 2 is the batch date string. The remaining 20 are filled in count and
            // balance pairs by the queries that follow, and every pair must be set before addBatch
            // for the insert to run.
            pstmtInsertOverdueBoard.setString(1, sSerialNo);
            //批量日期
            pstmtInsertOverdueBoard.setString(2, deductDate);
            //截止贷款总笔数和余额
            pstmtLoanTotalCount.setString(1, deductDate);
            // Counts every loan_balance row whose putoutdate is on or before the batch date and
            // sums normalbalance. nvl turns an empty sum into 0, so with no loans the row gets a
            // count of 0 and a balance of 0.
            ResultSet rsLoanTotal = pstmtLoanTotalCount.executeQuery();
            // An aggregate without group by returns exactly one row, so this loop body runs once
            // and sets parameters 3 and 4.
            while (rsLoanTotal.next()) {
                //总笔数
                pstmtInsertOverdueBoard.setInt(3, rsLoanTotal.getInt("putoutnoTotal"));
                //总金额
                pstmtInsertOverdueBoard.setDouble(4, rsLoanTotal.getDouble("sumBalance"));
            }
            // Each result set is closed as soon as its values are copied into the insert
            // parameters.
            rsLoanTotal.close();

            //正常贷款笔数
            pstmtNLoanTotalCount.setString(1, deductDate);

            // Joins each loan to its schedule rows and keeps those whose paydate equals the batch
            // date. A loan with several schedule rows on that date is counted once per row.
            ResultSet rsNLoanTotal = pstmtNLoanTotalCount.executeQuery();
            // Runs once on the single aggregate row and sets parameters 5 and 6.
            while (rsNLoanTotal.next()) {
                //正常贷款总笔数
                pstmtInsertOverdueBoard.setInt(5, rsNLoanTotal.getInt("putoutnoTotal2"));
                //正常贷款总余额
                pstmtInsertOverdueBoard.setDouble(6, rsNLoanTotal.getDouble("sumBalance2"));
            }
            rsNLoanTotal.close();
            //逾期1至30日(包含30日)的借据ID得出其数量及金额
            pstmtLoanM1.setString(1, deductDate);
            // The bounds bind to the outer filter l.PayDate>=? and l.PayDate<=?, and both ends are
            // inclusive. Parameter 1 only requires the joined schedule row to fall due before the
            // batch date. In the subquery, PayDate is a day count: today truncated to a date minus
            // the earliest unpaid (payoffflag '0') due date before today. Example: an earliest
            // unpaid due date 12 days ago gives PayDate 12, which lands in this 1 to 30 bucket.
            pstmtLoanM1.setInt(2,1);
            pstmtLoanM1.setInt(3,30);
            // The inner join keeps the schedule row carrying the loan's smallest unpaid sterm. So
            // a loan is considered by its earliest open term, provided that term's paydate is
            // before the batch date.
            ResultSet rsLoanM1 = pstmtLoanM1.executeQuery();
            // Count and balance come from the same filtered set; they fill parameters 7 and 8.
            while (rsLoanM1.next()) {
                //逾期1至30日总笔数
                pstmtInsertOverdueBoard.setInt(7, rsLoanM1.getInt("TotalPutOutNo"));
                //逾期1至30日总借据额
                pstmtInsertOverdueBoard.setDouble(8, rsLoanM1.getDouble("SumlBalance"));
            }
            rsLoanM1.close();
            //逾期31日至60日(包含60日)的借据ID得出其数量及金额
            pstmtLoanM2.setString(1, deductDate);
            // Days 31 to 60 inclusive. A loan at exactly 30 days stays in the previous bucket and
            // 31 starts here, so whole-day counts fall into no gaps. Example: 45 days overdue
            // passes 45>=31 and 45<=60 and fills parameters 9 and 10.
            pstmtLoanM2.setInt(2,31);
            pstmtLoanM2.setInt(3,60);
            // Same query text as the first bucket; only the bound values differ.
            ResultSet rsLoanM2 = pstmtLoanM2.executeQuery();
            // Single aggregate row, copied into parameters 9 and 10.
            while (rsLoanM2.next()) {
                //逾期31日至60日总笔数
                pstmtInsertOverdueBoard.setInt(9, rsLoanM2.getInt("TotalPutOutNo"));
                //逾期31日至60日总借据额
                pstmtInsertOverdueBoard.setDouble(10, rsLoanM2.getDouble("SumlBalance"));
            }
            rsLoanM2.close();
            //逾期61日至90日(包含90日)的借据ID得出其数量及金额
            pstmtLoanM3.setString(1, deductDate);
            // Days 61 to 90 inclusive, filling parameters 11 and 12.
            pstmtLoanM3.setInt(2,61);
            pstmtLoanM3.setInt(3,90);
            ResultSet rsLoanM3 = pstmtLoanM3.executeQuery();
            // Single aggregate row, copied into parameters 11 and 12.
            while (rsLoanM3.next()) {
                //逾期61日至90日总笔数
                pstmtInsertOverdueBoard.setInt(11, rsLoanM3.getInt("TotalPutOutNo"));
                //逾期61日至90日总借据额
                pstmtInsertOverdueBoard.setDouble(12, rsLoanM3.getDouble("SumlBalance"));
            }
            rsLoanM3.close();
            //逾期91日至120日(包含120日)的借据ID得出其数量及金额
            pstmtLoanM4.setString(1, deductDate);
            // Days 91 to 120 inclusive, filling parameters 13 and 14.
            pstmtLoanM4.setInt(2,91);
            pstmtLoanM4.setInt(3,120);
            ResultSet rsLoanM4 = pstmtLoanM4.executeQuery();
            while (rsLoanM4.next()) {
                //逾期91日至120日总笔数
                pstmtInsertOverdueBoard.setInt(13, rsLoanM4.getInt("TotalPutOutNo"));
                //逾期91日至120日总借据额
                pstmtInsertOverdueBoard.setDouble(14, rsLoanM4.getDouble("SumlBalance"));
            }
            rsLoanM4.close();
            //逾期121日至150日(包含150日)的借据ID得出其数量及金额
            pstmtLoanM5.setString(1, deductDate);
            // Days 121 to 150 inclusive, filling parameters 15 and 16.
            pstmtLoanM5.setInt(2,121);
            pstmtLoanM5.setInt(3,150);
            ResultSet rsLoanM5 = pstmtLoanM5.executeQuery();
            while (rsLoanM5.next()) {
                //逾期121日至150日总笔数
                pstmtInsertOverdueBoard.setInt(15, rsLoanM5.getInt("TotalPutOutNo"));
                //逾期121日至150日总借据额
                pstmtInsertOverdueBoard.setDouble(16, rsLoanM5.getDouble("SumlBalance"));
            }
            rsLoanM5.close();
            //逾期151日至180日(包含180日)的借据ID得出其数量及金额
            pstmtLoanM6.setString(1, deductDate);
            // Days 151 to 180 inclusive, filling parameters 17 and 18.
            pstmtLoanM6.setInt(2,151);
            pstmtLoanM6.setInt(3,180);
            ResultSet rsLoanM6 = pstmtLoanM6.executeQuery();
            while (rsLoanM6.next()) {
                //逾期151日至180日总笔数
                pstmtInsertOverdueBoard.setInt(17, rsLoanM6.getInt("TotalPutOutNo"));
                //逾期151日至180日总借据额
                pstmtInsertOverdueBoard.setDouble(18, rsLoanM6.getDouble("SumlBalance"));
            }
            rsLoanM6.close();
            //逾期181日至210日(包含210日)的借据ID得出其数量及金额
            pstmtLoanM7.setString(1, deductDate);
            // Days 181 to 210 inclusive, filling parameters 19 and 20.
            pstmtLoanM7.setInt(2,181);
            pstmtLoanM7.setInt(3,210);
            ResultSet rsLoanM7 = pstmtLoanM7.executeQuery();
            while (rsLoanM7.next()) {
                //逾期181日至210日总笔数
                pstmtInsertOverdueBoard.setInt(19, rsLoanM7.getInt("TotalPutOutNo"));
                //逾期181日至210日总借据额
                pstmtInsertOverdueBoard.setDouble(20, rsLoanM7.getDouble("SumlBalance"));
            }
            rsLoanM7.close();
            //逾期211日及上的借据ID得出其数量及金额
            pstmtLoanM8.setString(1, deductDate);
            // This last bucket has only a lower bound, so it counts every loan at 211 days or
            // more. The statement therefore has just two parameters, and binding a third index
            // would make JDBC throw.
            pstmtLoanM8.setInt(2,211);
            ResultSet rsLoanM8 = pstmtLoanM8.executeQuery();
            // Fills parameters 21 and 22, the last two of the insert.
            while (rsLoanM8.next()) {
                //逾期211日及上的总笔数
                pstmtInsertOverdueBoard.setInt(21, rsLoanM8.getInt("TotalPutOutNo"));
                //逾期211日及上的总借据额
                pstmtInsertOverdueBoard.setDouble(22, rsLoanM8.getDouble("SumlBalance"));
            }
            rsLoanM8.close();


            // The single fully bound row is added and sent as a batch of one.
            pstmtInsertOverdueBoard.addBatch();
            pstmtInsertOverdueBoard.executeBatch();

            // Releases the prepared statements once the insert has run.
            pstmtInsertOverdueBoard.close();
            pstmtLoanTotalCount.close();
            pstmtNLoanTotalCount.close();
            pstmtLoanM1.close();
            pstmtLoanM2.close();
            pstmtLoanM2.close();
            pstmtLoanM3.close();
            pstmtLoanM4.close();
            pstmtLoanM5.close();

            pstmtLoanM6.close();
            pstmtLoanM7.close();
            pstmtLoanM8.close();

            logger.info("逾期分类报表完成！");
            // 1 marks success, matching the return contract in the method's Javadoc.
            unitStatus = 1;
            // clearResource runs before returning on both the success path and the error path.
            clearResource();
            return unitStatus;

        } catch (Exception e) {
            // Failure notification sits in its own try, so an error while sending cannot stop the
            // unit from logging and returning 2.
            try {
                // The mail carries the batch date, the unit name with its description in 【】
                // brackets, and the exception message.
                sendMail(deductDate, getName() + "【" + getDescribe() + "】", e.getMessage());
                sendMasage();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Logging happens after the notification attempt, whether or not sending succeeded.
            logger.error(e);
            e.printStackTrace();
            // 2 marks failure. When any step before executeBatch threw, no report row was
            // inserted.
            unitStatus = 2;
            clearResource();
            return unitStatus;
        }

    }

}
