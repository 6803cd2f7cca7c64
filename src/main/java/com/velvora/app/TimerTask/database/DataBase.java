/*
 * Opens and closes one Loan database connection held in a field.
 */
package com.velvora.app.TimerTask.database;

import com.velvora.DBConnection.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;

@SuppressWarnings("all")
public class DataBase {
    private Connection loan = null;

    public Connection getConnection() {
        DBConnection db = new DBConnection();
        try {

            // On failure, the stack trace is printed and the field's previous value is returned,
            // which is null on first use.
            loan = db.getConn("Loan");



        } catch (Exception e) {
            e.printStackTrace();
        }
        return loan;
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {

            // Calling close before getConnection throws NullPointerException, which this catch
            // does not handle.
            loan.close();

        } catch (SQLException e) {
                e.printStackTrace();
        }
    }

}
