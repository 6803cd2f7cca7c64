/*
 * Inserts one transaction row into account_ascreditcard over a new connection obtained under the
 * name "Loan" on every call. The time and loan-flag columns get fixed values; every other column
 * comes from the caller's arguments.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.DBConnection.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class InsertAccountAsCreditCard {

    public void insertAccount(String cardNumber, // 卡号
                              String tranCode, // 交易代码
                              double tranAmount, // 交易人民币金额
                              String tranDate, // 交易日期
                              String loanTotTerm, // 总期数
                              String loanCurrTerm, // 当前期数
                              String loanSeq, // 笔数
                              String loanAdvFlag, // 提前还款标识
                              String loanOrLendFlag, // 借贷标识
                              String isoTranAmount) {// 交易货币金额
        try {
            DBConnection dbConn = new DBConnection();
            // try-with-resources closes the connection whether the insert succeeds or throws. The
            // outer catch only prints the stack trace, so the caller is never told that an insert
            // failed.
            try (Connection conn = dbConn.getConn("Loan")) {

            String sql = "insert into account_ascreditcard(CARDNUMBER,TRANCODE,TRANAMOUNT,TRANDATE,TRANTIME,LOANFLAG,LOANTOTTERM,LOANCURRTERM,LOANSEQ,LOANADVFLAG,LOANORLENDFLAG,ISOTRANAMOUNT) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, cardNumber);
            stmt.setString(2, tranCode);
            stmt.setDouble(3, tranAmount);
            stmt.setString(4, tranDate);
            // TRANTIME is always written as "00000000" and LOANFLAG as "C". Only tranAmount is
            // bound as a number; isoTranAmount is stored as the caller's string.
            stmt.setString(5, "00000000");
            stmt.setString(6, "C");
            stmt.setString(7, loanTotTerm);
            stmt.setString(8, loanCurrTerm);
            stmt.setString(9, loanSeq);
            stmt.setString(10, loanAdvFlag);
            stmt.setString(11, loanOrLendFlag);
            stmt.setString(12, isoTranAmount);
            stmt.execute();
            stmt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
