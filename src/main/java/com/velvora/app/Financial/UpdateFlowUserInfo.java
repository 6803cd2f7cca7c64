/*
 * Hands the newest flow task of an application to the user named in sUserInfo, then moves the
 * application's Business_Apply status on. The given task SerialNo is used only to find its
 * ObjectNo and PhaseNo. The row actually reassigned is the MAX(SerialNo) task for that ObjectNo.
 * The user's name and organisation come from user_info joined to org_info. Phase 0040 sets status
 * 2700; any other phase sets 3200.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateFlowUserInfo extends Bizlet
{

    public Object run(Transaction Sqlca) throws Exception
    {

        // 获得绑定数据
        String SerialNo = (String) this.getAttribute("sSerialNo");
        String sUserInfo = (String) this.getAttribute("sUserInfo");
        if (SerialNo == null) SerialNo = "";
        if (sUserInfo == null)
            sUserInfo = "";
        ASResultSet rs = null;
        String sSql = "";
        String Userd = "";
        String Username = "";
        String Orgid = "";
        String Orgname = "";
        String sObjectNo = "";
        String sPhaseNo = "";

        //将前端数据按照'/'分隔
        String UserInfo[] = sUserInfo.split("/");
        // Only the part before the first '/' is used as the user ID: "U001/Zhang" gives "U001"; an
        // empty input still yields one element "", so index 0 exists.
        Userd = UserInfo[0];

        sSql = "select ObjectNo,PhaseNo from Flow_Task where SerialNo = '" + escapeSql(SerialNo) + "'";
        rs = Sqlca.getASResultSet(sSql);
        // If several rows match, the last one read wins; if none match, ObjectNo and PhaseNo stay
        // "".
        while (rs.next())
        {
            sObjectNo = rs.getString("ObjectNo");
            sPhaseNo = rs.getString("PhaseNo");
        }
        rs.getStatement().close();

        // The update below targets this newest task of the application, which may differ from the
        // SerialNo passed in.
        String sMaxSerialNo = Sqlca.getString("select MAX(SerialNo) from Flow_task where ObjectNo = '" + escapeSql(sObjectNo) + "'");

        //查询用户所属机构的信息
        sSql = "select ui.username as UserName,oi.orgid as Orgid," +
                "oi.orgname as Orgname from user_info ui, org_info oi" +
                " where ui.belongorg = oi.orgid and ui.userid = '" + escapeSql(Userd) + "'";
        rs = Sqlca.getResultSet(sSql);
        // When the user ID is not found, name and org fields stay "" and are written as blanks.
        while (rs.next())
        {
            Username = rs.getString("UserName");
            Orgid = rs.getString("Orgid");
            Orgname = rs.getString("Orgname");
        }
        rs.getStatement().close();

        sSql = "Update Flow_Task set " +
                "userid = '" + escapeSql(Userd) + "',username = '" + escapeSql(Username) + "',orgid = '" + escapeSql(Orgid) + "',orgname = '" + escapeSql(Orgname) + "' where" +
                " SerialNo = '" + escapeSql(sMaxSerialNo) + "'";
        Sqlca.executeSQL(sSql);

        // Any phase other than 0040, including an empty one when no task was found, falls to
        // status 3200.
        if (sPhaseNo.equals("0040"))
        {
            sSql = "Update Business_Apply set status = '2700' where SerialNo ='" + sObjectNo + "'";
            Sqlca.executeSQL(sSql);
        }
        else
        {
            sSql = "Update Business_Apply set status = '3200' where SerialNo ='" + sObjectNo + "'";
            Sqlca.executeSQL(sSql);
        }

        return "";

    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal; null stays null.
     */
    private static String escapeSql(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }
}
