/*
 * Looks up the caller behind a phone number: first a call record, then the customer and the branch
 * behind that record's object number. The sex is worked out from a digit of the certificate id.
 * Exceptions are not caught; the finally block closes the result set and the connection, then the
 * exception propagates. The JSON returned carries objectno, Customername, RelationShip, orgname
 * and sex.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import org.json.JSONObject;

public class QueryInfoByPhone {

    /**
     * 拨入客户信息等信息查询
     */
    public JSONObject handel(String request_p) throws Exception {
        JSONObject json = new JSONObject();
        ASResultSet rs = null;
        Transaction Sqlca = null;
        String sSql = "";// 存放Sql语句
        String objectno = "";// 借据编号
        String orgname = "";// 支行名称
        String customername = "";// 客户名称
        String relationship = "";// 关系
        String sex = "男";// 性别
        String mobileletelephone = "";// 电话号码
        String phonestatus = "";// 电话状态
        String phone = request_p;
        int age = 0;
        Sqlca = StringTools.getSqlca();
        try {
            // The status is mapped to 未拨打 for '00' and 已拨打 for anything else; rownum=1 keeps one
            // matching record, with no ordering.
            sSql = "select objectno,Customername,Phone,RelationShip,decode(Status,'00','未拨打','已拨打') as Status,Remarks from PhoneCallRecord "
                    + " where "
                    + " 1=1 and "
                    + " Phone = '"
                    + escapeSql(phone)
                    + "' and rownum=1";

            rs = Sqlca.getASResultSet(sSql);
            // With no call record, objectno stays empty and the second query then looks for
            // serialno ''.
            if (rs.next()) {
                objectno = DataConvert.toString(rs.getString("objectno"));
                customername = DataConvert.toString(rs.getString("Customername"));
                relationship = DataConvert.toString(rs.getString("RelationShip"));
                phonestatus = DataConvert.toString(rs.getString("Status"));
                mobileletelephone = DataConvert.toString(rs.getString("Phone"));
            }
            rs.close();
            // The apply is joined to its customer and to the customer's input org; a hit here
            // replaces the customer name taken from the call record.
            sSql = "select c.customername,o.orgname,c.certid from customer_info c,business_apply b,org_info o where b.serialno = '"
                    + objectno + "' and c.customerid = b.customerid and c.inputorgid = o.orgid";
            rs = Sqlca.getASResultSet(sSql);
            if (rs.next()) {
                customername = DataConvert.toString(rs.getString("customername"));
                orgname = DataConvert.toString(rs.getString("orgname"));
                // 证件号第17位(15位证件号为第15位)为性别位,偶数为女
                String certid = DataConvert.toString(rs.getString("certid"));
                // For a 15-character id the digit at index 14 is read; for any other length it is
                // index 16, the 17th character. The digit goes into age, and an even value such as
                // 4 sets 女, while an odd one keeps the default 男.
                int sexPos = certid.length() == 15 ? 14 : 16;
                age = Integer.valueOf(certid.substring(sexPos, sexPos + 1));
                if (age % 2 == 0) {
                    sex = "女";
                }

            }
            rs.close();
        } finally {
            // rs is closed here on every path, even after the close above, and the connection is
            // dropped before any exception propagates.
            if (rs != null) rs.close();
            Sqlca.disConnect();
        }

        // 组织进入输出的json结构之中
        json.put("objectno", objectno);
        json.put("Customername", customername);
        json.put("RelationShip", relationship);
        json.put("orgname", orgname);
        json.put("sex", sex);
        return json;
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
