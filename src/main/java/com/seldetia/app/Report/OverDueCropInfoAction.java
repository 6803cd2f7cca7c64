/*
 * Rebuilds the overduecrop_info snapshot for the current deduction date from unpaid installments.
 * runOTC reads curdeductdate, deletes and commits that date's existing rows, then runs one grouped
 * query over loan_balance and loanback_status. Each result row is copied into an insert batch.
 * Rerunning on the same date therefore replaces that date's rows instead of adding to them.
 */
package com.seldetia.app.Report;

import com.velvora.app.TimerTask.TimerOTC;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OverDueCropInfoAction extends TimerOTC{

    @Override
    public String runOTC(String sMailAddress, String xmlFilePath) throws Exception {
        DataBase db = new DataBase();
        Connection conn = db.getConnection();
        Transaction sqlca = new Transaction(conn);
        String curDeductDate = DataConvert.toString(sqlca.getString(
                "select curdeductdate from ploan_setup "
        ));
        // This delete is committed on its own before any insert, so a later failure leaves the
        // date's old rows gone and any batches already committed in place.
        sqlca.executeSQL("delete from overduecrop_info i where i.inputdate='"+curDeductDate+"' ");
        sqlca.conn.commit();
        int count = 0;
        PreparedStatement stmt = null;
        PreparedStatement selStmt = null;
        ResultSet rs = null;
        String serNo = "";
        int days = 0;
        String insertSql = " insert into overduecrop_info (SERIALNO, INPUTDATE, ORGID, ORGIDNAME, " +
                "SALETEAMID, SALETEAMIDNAME, BUSINESSTYPE, BUSINESSTYPENAME, CUSTOMERID, " +
                "CUSTOMERIDNAME, NORMALBALANCE, PUTOUTDATE, PAYDATE, " +
                "DAYS, PAYOVERDUECORP)  " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        // Groups by loan and by ls.paydate, so a loan yields one row per unpaid installment date.
        // Its PayOverDuecorp is that installment's outstanding pay-minus-actual amounts, 0 through
        // nvl when they are all null. PutOutDate and PayDate hold the earliest and latest unpaid
        // due dates, and Days is the current deduction date minus the earliest one, e.g. 12 when
        // that installment fell due 12 days earlier.
        String selectSql = " " +
                "select lb.orgid as OrgID," +
                "getorgname(lb.orgid) as OrgidName," +
                "(select sm.belongorg from sale_manager sm where sm.serialno=lb.userid) as corpID," +
                " (select sl.corpname from sale_channel sl where sl.channelcode in (select sm.belongorg from sale_manager sm where sm.serialno=lb.userid)) as corpName," +
                " lb.customerid as CustomerID," +
                "lb.customername as CustomerName," +
                "lb.businesstype as businesstypeID," +
                "getbusinessname(lb.businesstype) as businesstypeName," +
                "lb.normalbalance as NormalBalance," +
                " (select min(paydate) from loanback_status where paydate<=? and payoffflag='0' and putoutno=lb.putoutno) as PutOutDate," +
                " (select max(paydate) from loanback_status where paydate<=? and payoffflag='0' and putoutno=lb.putoutno) as PayDate," +
                " to_date(?,'yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where " +
                "paydate<=? and payoffflag='0' and putoutno=lb.putoutno),'yyyy/mm/dd') as Days," +
                " nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+" +
                "(ls.payoutinte-ls.actualoutinte)+(ls.payoutintefine-ls.actualoutintefine)+" +
                "(ls.payinnerintefine-ls.actualinnerintefine)+(ls.payamount1-ls.actualpayamount1)),0) as PayOverDuecorp  " +
                "from loan_balance lb,loanback_status ls  " +
                "where lb.putoutno=ls.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null  " +
                "and ls.paydate<=? and ls.payoffflag='0'  " +
                "group by lb.orgid,lb.customerid,lb.customername,lb.businesstype,lb.normalbalance," +
                "lb.putoutno,ls.paydate,lb.userid ";
        try {
            stmt = sqlca.conn.prepareStatement(insertSql);
            selStmt = sqlca.conn.prepareStatement(selectSql);
            // All five placeholders take the same date, in the query's order: the two min/max
            // subqueries, the to_date operand, the subquery inside Days and the outer paydate
            // filter.
            selStmt.setString(1, curDeductDate);
            selStmt.setString(2, curDeductDate);
            selStmt.setString(3, curDeductDate);
            selStmt.setString(4, curDeductDate);
            selStmt.setString(5, curDeductDate);
            rs = selStmt.executeQuery();
            while (rs.next()) {
                // A new serial number is drawn per inserted row, not per batch.
                serNo = DBFunction.getSerialNo("overduecrop_info", "SerialNo", "RL", null);
                stmt.setString(1, serNo);
                stmt.setString(2, curDeductDate);
                stmt.setString(3, rs.getString("OrgID"));
                stmt.setString(4, rs.getString("OrgidName"));
                stmt.setString(5, rs.getString("corpID"));
                stmt.setString(6, rs.getString("corpName"));
                stmt.setString(7, rs.getString("businesstypeID"));
                stmt.setString(8, rs.getString("businesstypeName"));
                stmt.setString(9, rs.getString("CustomerID"));
                stmt.setString(10, rs.getString("CustomerName"));
                stmt.setString(11, rs.getString("NormalBalance"));
                stmt.setString(12, rs.getString("PutOutDate"));
                stmt.setString(13, rs.getString("PayDate"));
                // getInt returns 0 when Days is SQL NULL; a negative value is stored as 0.
                days = rs.getInt("Days");
                if (days < 0) {
                    days = 0;
                }
                stmt.setInt(14, days);
                stmt.setString(15, rs.getString("PayOverDuecorp"));
                stmt.addBatch();
                // Every 500 added rows the batch is executed and committed and the counter reset;
                // the calls after the loop flush the remainder, e.g. 1234 rows are sent as 500,
                // 500 and 234.
                if (++count == 500) {
                    count = 0;
                    stmt.executeBatch();
                    sqlca.conn.commit();
                }
            }
            stmt.executeBatch();
            sqlca.conn.commit();
        }catch (Exception e){
            // Rolls back only the uncommitted batch before rethrowing; the finally block still
            // closes the statements and the connection.
            sqlca.conn.rollback();
            db.close();
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            if (selStmt != null) selStmt.close();
            sqlca.conn = null;
            db.close();
        }
        return "";
    }
    
}
