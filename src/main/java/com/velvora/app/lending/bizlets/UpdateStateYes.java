/*
 * Records an approval decision on a user_power_role request and mirrors the request into
 * user_power_role_info. CheckVerDict "01" sets state '0030', "02" sets '0040', and any other value
 * returns "NO" with nothing changed. Next it looks up the info row for the UserID and Roleid. If
 * none exists, a copy of the request row is inserted via formatInsert whatever the decision. If
 * one exists, it is overwritten from the request via formatUpdate only when approved. Both of
 * these paths return "YES", and no commit is issued here.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 根据审批结果修改表user_power_role的状态，并将数据同步到user_power_role_info
 * 
 */
public class UpdateStateYes extends Bizlet {

    @SuppressWarnings("unchecked")
    public Object run(Transaction Sqlca) throws Exception {
        // 获得组件参数
        String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
        String sRoleID = DataConvert.toString((String) this.getAttribute("Roleid"));
        String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
        String sCheckVerDict = DataConvert.toString((String) this.getAttribute("CheckVerDict"));

        if (sUserID == null) sUserID = "";
        if (sRoleID == null) sRoleID = "";
        if (sSerialNo == null) sSerialNo = "";
        if (sCheckVerDict == null) sCheckVerDict = "";

        ArrayList<ASValuePool> sArrayList = null;
        String sSql = "";
        String sUpriSerialNo = "";
        // 判断审批的结果并修改状态
        if (sCheckVerDict.equals("01")) {
            // 01-通过
            sSql = "update user_power_role set state ='0030' where serialno = ?";
            runUpdate(Sqlca, sSql, sSerialNo);
        } else if (sCheckVerDict.equals("02")) {
            // 02-不通过
            sSql = "update user_power_role set state ='0040' where serialno = ?";
            runUpdate(Sqlca, sSql, sSerialNo);
        } else {
            return "NO";
        }
        // This lookup and the copy below run after the state update, so the STATE value copied
        // into user_power_role_info is already '0030' or '0040'. queryString returns the first
        // row's SerialNo, or null when there is none.
        sSql = "Select SerialNo From User_Power_Role_Info Where UserID = ? And RoleID = ?";
        sUpriSerialNo = DataConvert.toString(queryString(Sqlca, sSql, sUserID, sRoleID));

        // The insert path is taken even for a rejection ("02"), so a rejected request still
        // creates an info row.
        if ("".equals(sUpriSerialNo)) { // 修改记录不存在，需要新增数据
            // There are 18 pairs with identical names on both sides, one for each copied column.
            // SERIALNO is among them, so the info row takes the request's serial number.
            String[][] User_Power = { { "USERID", "USERID" }, { "ROLEID", "ROLEID" }, { "POPEDOMLEVEL", "POPEDOMLEVEL" },
                    { "AREA", "AREA" }, { "APPLYSUMMAX", "APPLYSUMMAX" }, { "APPLYSUMLEAST", "APPLYSUMLEAST" },
                    { "PRODUCTTYPE", "PRODUCTTYPE" }, { "CUSTOMERTYPE", "CUSTOMERTYPE" }, { "ACCOUNTTYPE", "ACCOUNTTYPE" },
                    { "WROKADD", "WROKADD" }, { "HANGRANK", "HANGRANK" }, { "INPUTUSERID", "INPUTUSERID" },
                    { "INPUTDATE", "INPUTDATE" }, { "INPUTORGID", "INPUTORGID" }, { "STATE", "STATE" }, { "SERIALNO", "SERIALNO" },
                    { "UPDATEUSERID", "UPDATEUSERID" }, { "UPDATEDATE", "UPDATEDATE" } };
            // This builds "INSERT INTO User_Power_Role_Info(USERID,...,UPDATEDATE) select
            // USERID,...,UPDATEDATE from User_Power_Role Where SerialNo = ?". Its single
            // placeholder is bound to sSerialNo.
            runUpdate(Sqlca, formatInsert(User_Power, "User_Power_Role", "User_Power_Role_Info", "Where SerialNo = ?"), sSerialNo);
            return "YES";
        }
        if ("01".equals(sCheckVerDict)) {// 审批通过才更新数据
            String[][] User_Power = { { "USERID", "USERID" }, { "ROLEID", "ROLEID" }, { "POPEDOMLEVEL", "POPEDOMLEVEL" },
                    { "AREA", "AREA" }, { "APPLYSUMMAX", "APPLYSUMMAX" }, { "APPLYSUMLEAST", "APPLYSUMLEAST" },
                    { "PRODUCTTYPE", "PRODUCTTYPE" }, { "CUSTOMERTYPE", "CUSTOMERTYPE" }, { "ACCOUNTTYPE", "ACCOUNTTYPE" },
                    { "WROKADD", "WROKADD" }, { "HANGRANK", "HANGRANK" }, { "INPUTUSERID", "INPUTUSERID" },
                    { "INPUTDATE", "INPUTDATE" }, { "INPUTORGID", "INPUTORGID" }, { "STATE", "STATE" }, { "SERIALNO", "SERIALNO" },
                    { "UPDATEUSERID", "UPDATEUSERID" }, { "UPDATEDATE", "UPDATEDATE" } };
            // The subquery's placeholder comes first and is bound to sSerialNo to pick the source
            // row; the outer one is bound to sUpriSerialNo to pick the target. Because SERIALNO is
            // copied, the target row's SerialNo is replaced by the request's.
            runUpdate(Sqlca, formatUpdate(User_Power, "User_Power_Role", "User_Power_Role_Info", "Where SerialNo = ?",
                    "Where SerialNo = ?"), sSerialNo, sUpriSerialNo);
        }
        return "YES";
    }

    /**
     * Binds each vararg as a string parameter in order, executes, returns the row count and closes
     * the statement in finally.
     */
    private static int runUpdate(Transaction Sqlca, String sSql, String... args) throws Exception {
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try {
            for (int i = 0; i < args.length; i++) {
                pstmt.setString(i + 1, args[i]);
            }
            return pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * Returns column 1 of the first row, or null when the query yields no row. The result set is
     * closed before the statement, both in finally blocks.
     */
    private static String queryString(Transaction Sqlca, String sSql, String... args) throws Exception {
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try {
            for (int i = 0; i < args.length; i++) {
                pstmt.setString(i + 1, args[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            try {
                return rs.next() ? rs.getString(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            pstmt.close();
        }
    }

    /**
     * 生成 INSERT INTO ... SELECT 语句
     * column_ARR[i][0] 为目标表的字段，column_ARR[i][1] 为源表的字段
     * 
     * @param column_ARR
     * @param fromTable
     * @param toTable
     * @param sWhereSql
     * @return
     */
    public static String formatInsert(String[][] column_ARR, String fromTable, String toTable, String sWhereSql) {
        // Each name is appended with a leading comma and the first character is stripped. For
        // pairs {{"A","X"},{"B","Y"}} this gives "INSERT INTO T(A,B) select X,Y from F " followed
        // by the where text. An empty array leaves both lists "" because the length check skips
        // substring.
        String sReturnSql = "";
        String From = "";
        String To = "";
        for (int i = 0; i < column_ARR.length; i++) {
            From += "," + column_ARR[i][0];
            To += "," + column_ARR[i][1];
        }
        if (From.length() > 1) From = From.substring(1);
        if (To.length() > 1) To = To.substring(1);
        sReturnSql = "INSERT INTO " + toTable + "(" + From + ") select " + To + " from " + fromTable + " " + sWhereSql;
        return sReturnSql;
    }

    /**
     * 生成以源表查询结果更新目标表的 UPDATE 语句
     * column_ARR[i][0] 为目标表的字段，column_ARR[i][1] 为源表的字段
     * 
     * @param column_ARR
     * @param fromTable
     * @param toTable
     * @param sFromWhereSql
     * @param sToWhereSql
     * @return
     */
    public final String formatUpdate(String[][] column_ARR, String fromTable, String toTable, String sFromWhereSql, String sToWhereSql) {
        // Same list building as formatInsert, producing "update T set (A,B)=( select X,Y from F
        // <fromWhere>) <toWhere>". Placeholders in sFromWhereSql therefore precede those in
        // sToWhereSql when binding.
        String sReturnSql = "";
        String From = "";
        String To = "";
        for (int i = 0; i < column_ARR.length; i++) {
            From += "," + column_ARR[i][0];
            To += "," + column_ARR[i][1];
        }
        if (From.length() > 1) From = From.substring(1);
        if (To.length() > 1) To = To.substring(1);
        sReturnSql = "update " + toTable + " set (" + From + ")=( select " + To + " from " + fromTable + " " + sFromWhereSql
                + ") " + sToWhereSql;
        return sReturnSql;
    }

}
