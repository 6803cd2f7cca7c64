/*
 * Looks up a loan application by the applicant's mobile number and returns its details as a map
 * for a calling system. The query runs through the StringTools transaction, and only its first row
 * is copied into the map. The connection is closed before the map is returned.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明：根据手机号判断是否有申请信息
 *
 */
public class CallSystemService {
    public Map getCustomerInfo(String MobileTelephone) {
        Transaction sqlca = null;
        Map map = new HashMap();
        try {
            sqlca = StringTools.getSqlca();

            // For each application, the fu subquery takes the flow task with the highest serialno
            // among tasks not held by admin or OPS, and supplies that task's username. An
            // application with no such task drops out of the join. The input time is cut to its
            // first ten characters, and age is the whole number of years between the birthday and
            // today.
            String[][] info = sqlca
                    .getStringMatrix("select subStr(al.inputtime,0,10) as inputtime, oi.city,al.serialno,ci.customername,ci.certid,ii.mobiletelephone,getitemname('Sex', ii.sex) as sex,FLOOR(MONTHS_BETWEEN(SYSDATE, to_date(ii.Birthday, 'yyyy-mm-dd')) / 12) as age,fu.username  from apply_loan_info al,customer_info ci,org_info oi,ind_info ii,(select f.objectno, f.username from flow_task f where f.serialno in (select max(ft.serialno) from flow_task ft where ft.userid != 'admin' and ft.userid != 'OPS' group by ft.objectno)) fu  where al.customerid = ci.customerid and al.orgid = oi.orgid and al.customerid = ii.customerid and fu.objectno = al.serialno and ii.mobiletelephone ='"
                            + escapeSql(MobileTelephone) + "' order by al.customerid desc ");

            // When several applications match, only the first row, the one with the largest
            // customerid, is returned.
            if (info.length > 0) {
                map.put("RetCode", "SUC000");
                map.put("RetMsg", "成功");
                map.put("INPUTTIME", info[0][0]);
                map.put("CITY", info[0][1]);
                map.put("SERIALNO", info[0][2]);
                map.put("CUSTOMERNAME", info[0][3]);
                map.put("CERTID", info[0][4]);
                map.put("MOBILETELEPHONE", info[0][5]);
                map.put("SEX", info[0][6]);
                map.put("AGE", info[0][7]);
                map.put("USERNAME", info[0][8]);
            } else {
                map.put("RetCode", "F00001");
                map.put("RetMsg", "失败");

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (sqlca != null) {
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the return sits in finally, an exception leaves the map empty, with no
            // RetCode at all.
            return map;
        }
    }

    //转义单引号，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
