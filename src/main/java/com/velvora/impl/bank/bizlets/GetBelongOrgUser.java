/*
 * Returns, as a Vector of user IDs, every user who holds role RoleID with Status '1' and whose
 * organisation is linked to OrgID through ORG_BELONG; it throws when none is found.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 根据所用下属机构查询该机构下拥有该角色的用户信息
 */
public class GetBelongOrgUser extends Bizlet
{

    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        //获得组件参数,机构ID、角色ID
        String sOrgID = (String)this.getAttribute("OrgID");
        String sRoleID = (String)this.getAttribute("RoleID");
        if(sOrgID == null) sOrgID = "";
        if(sRoleID == null) sRoleID = "";
        ResultSet rs = null;
        Vector vReturnValue = new Vector();
        String sSql = "";
        // A user is included when OrgID appears among the BelongOrgID rows recorded for that
        // user's BelongOrg.
        sSql = " select UI.UserID from USER_INFO UI, USER_ROLE UR "+
         " where UI.UserID = UR.UserID and UR.Status = '1' and UR.RoleID = ?" +
         " and ? in (select BelongOrgID from ORG_BELONG OB where OB.OrgID = UI.BelongOrg)";

        PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
        ps.setString(1, sRoleID);
        ps.setString(2, sOrgID);
        rs = ps.executeQuery();
        while(rs.next()){
            vReturnValue.add(rs.getString("UserID"));
        }
        rs.getStatement().close();
        // An empty result is treated as a missing role setup and raises an error rather than
        // returning an empty list.
        if(vReturnValue.size() == 0){
            throw new Exception("没有找到承办人，请检查是否设置了角色号("+sRoleID+")对应的处理人!");
        }
        return vReturnValue;
    }

}
