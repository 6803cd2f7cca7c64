/*
 * Fills empty columns of a customer's Ind_Info row from an ESB CompositeData reply, and looks up a
 * customer's mfcustomerid by certificate. dealECIF reads the ECIFTORCPM mapping rows from
 * code_library and, for each row, reads the current column value through queryIndInfo. It writes
 * the ESB value through updateIndInfo only when that column is still empty, so existing data is
 * never overwritten. All statements run on the Transaction's connection, and dealECIF's updates
 * become permanent only at its single commit.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ECIFTools {
    /**
     * 将ESB返回的ECIF数据写入Ind_Info
     */
    public void dealECIF(String customerID, CompositeData tOutputDoc, Transaction Sqlca) throws Exception {
        // Kept outside the loop so the catch block can print the handling type and ESB field of
        // the row that failed.
        String type = "";
        String rcpmCol = "";

        String sSql = "";
        String sValue2 = "";
        String sValue3 = "";
        String sValue4 = "";
        double fValue1 = 0.00;//Ind_Info中的字段值
        double fValue2 = 0.00;//ESB返回的字段值
        try {
            // Per mapping row, itemattribute picks the handling, attribute1 names the Ind_Info
            // column, attribute2 the ESB field, and relativecode an optional code table; rows are
            // applied in ItemNo order.
            String str = " select trim(itemattribute) as itemattribute,trim(relativecode) as relativecode,trim(attribute1) as attribute1,trim(attribute2) as attribute2 "
                    + " from code_library c where codeno = 'ECIFTORCPM' and isinuse = '1' order by ItemNo ";
            Statement statement = Sqlca.conn.createStatement();
            ResultSet resultSet = statement.executeQuery(str);
            while (resultSet.next()) {
                type = resultSet.getString("itemattribute");
                rcpmCol = resultSet.getString("attribute2");

                // Rows typed double or date get special handling; every other type is treated as
                // text, with optional code translation.
                if ("double".equals(type)) {
                    // double型字段
                    sSql = "select " + resultSet.getString("attribute1") + " from Ind_Info where customerID = ?";
                    // The stored value is read as text and converted, so a stored 0 also counts as
                    // empty below.
                    fValue1 = DataConvert.toDouble(queryIndInfo(Sqlca, sSql, customerID));
                    // Reset on every row because fValue2 outlives the loop; when the ESB field is
                    // absent, 0.0 is written as "0.0" rather than the previous row's value.
                    fValue2 = 0.00;
                    if (ESBInstance.getValue(tOutputDoc, resultSet.getString("attribute2")) != null) {
                        // The ESB value must be a Double, otherwise the cast throws and the whole
                        // run aborts.
                        fValue2 = (Double) ESBInstance.getValue(tOutputDoc, resultSet.getString("attribute2"));
                    }
                    // A value this close to zero counts as empty and is filled from ESB as text;
                    // 1234.5 is written as "1234.5".
                    if (Math.abs(fValue1) < 0.000000000000000000000001) {
                        updateIndInfo(Sqlca, resultSet.getString("attribute1"), String.valueOf(fValue2), customerID);
                    }
                } else if ("date".equals(type)) { // 处理日期
                    sSql = "select " + resultSet.getString("attribute1") + " from Ind_Info where customerID = ?";
                    sValue2 = queryIndInfo(Sqlca, sSql, customerID);
                    sValue3 = resultSet.getString("attribute2");
                    sValue4 = (String) ESBInstance.getValue(tOutputDoc, resultSet.getString("attribute2"));
                    // Only an empty Ind_Info column (null or "") is filled.
                    if ((sValue2 == null || "".equals(sValue2)) && (sValue4 != null || "".equals(sValue4))) {

                        // An 8-character yyyyMMdd value becomes yyyy/MM/dd; other lengths are
                        // written unchanged.
                        if (sValue4.length() == 8) {
                            sValue4 = new StringBuilder(sValue4.substring(0, 4)).append("/").append(sValue4.substring(4, 6)).append("/").append(sValue4.substring(6, 8)).toString();
                        }

                        updateIndInfo(Sqlca, resultSet.getString("attribute1"), sValue4, customerID);
                    }
                } else {
                    sSql = "select " + resultSet.getString("attribute1") + " from Ind_Info where customerID = ?";
                    sValue2 = queryIndInfo(Sqlca, sSql, customerID);
                    sValue4 = (String) ESBInstance.getValue(tOutputDoc, resultSet.getString("attribute2"));
                    if ((sValue2 == null || "".equals(sValue2)) && (sValue4 != null || "".equals(sValue4))) {

                        // Read from the mapping row, not from the ESB reply.
                        String codeNo = resultSet.getString("relativecode");
                        // ESB codes are translated to local codes only when the row names a code
                        // table.
                        if (codeNo != null && codeNo.length() > 0) sValue4 = CommonUnit.transCodeToRCPM("ESB", codeNo, sValue4);
                        updateIndInfo(Sqlca, resultSet.getString("attribute1"), sValue4, customerID);
                    }
                }
            }

            // A single commit covers every update in the loop. On failure, the row's type and
            // target column are printed and the exception is rethrown.
            Sqlca.conn.commit();
            if (resultSet != null) {
                resultSet.close();
            }

            if (statement != null) {
                statement.close();
            }

        } catch (Exception e) {
            System.out.println("type=" + type + "@rcpmCol=" + rcpmCol);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 以绑定参数查询Ind_Info中的指定字段
     */
    private String queryIndInfo(Transaction Sqlca, String sql, String customerID) throws SQLException {
        // The SQL must have exactly one placeholder, which receives the customer id; the column
        // name arrives already embedded by the caller.
        PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
            pstmt.setString(1, customerID);
            rs = pstmt.executeQuery();
            // Returns the first column of the first row, or null when the customer has no Ind_Info
            // row, which dealECIF treats as empty.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            pstmt.close();
        }
    }

    /**
     * 以绑定参数更新Ind_Info中的指定字段
     */
    private void updateIndInfo(Transaction Sqlca, String column, String value, String customerID) throws SQLException {
        // The column name is concatenated into the SQL; the value and the customer id are bound.
        PreparedStatement pstmt = Sqlca.conn.prepareStatement("update Ind_Info set " + column + " = ? where CustomerID = ?");
        try {
            pstmt.setString(1, value);
            pstmt.setString(2, customerID);
            // Not committed here; the change rides on dealECIF's commit at the end of its loop.
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }


    /**
     * 查询客户mfcustomerid值
     */
    public String findECIF(String certType, String certID, Transaction Sqlca) throws Exception {
        // Stays "" when no customer_info row matches, so callers receive an empty string, not
        // null.
        String sCategoryNo = "";
        String sSql = " select ci.mfcustomerid From customer_info ci where ci.certtype=? and ci.certid=?";
        PreparedStatement pstmt = Sqlca.conn.prepareStatement(sSql);
        ResultSet rs = null;
        try {
            pstmt.setString(1, certType);
            pstmt.setString(2, certID);
            rs = pstmt.executeQuery();
            // Only the first matching row is used if several share the certificate type and
            // number.
            if (rs.next()) {
                sCategoryNo = DataConvert.toString(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            pstmt.close();
        }
        return sCategoryNo;
    }

}
