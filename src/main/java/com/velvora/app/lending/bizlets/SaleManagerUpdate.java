/*
 * Sets the contact name and id on every sale_manager row whose belongorg equals the channel code,
 * commits, and returns the string true if any row changed, false otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *修改团队长信息
 */
public class SaleManagerUpdate extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        String firstContact = (String)this.getAttribute("firstContact");
        String userid = (String)this.getAttribute("userid");
        String channelCode = (String)this.getAttribute("channelCode");
        String sql = "update sale_manager set cusname = '"+escapeSql(firstContact)+"',cusnameid='"+escapeSql(userid)+"' where belongorg = '"+escapeSql(channelCode)+"'";
        int i = Sqlca.executeSQL(sql);
        // Commits on the connection at once, so a later rollback on this transaction does not undo
        // the update.
        Sqlca.conn.commit();
        if(i > 0){
           System.out.println("团队长同步更新成功！");
           return "true";
        }
        return "false";
    }

    // 转义SQL字符串字面量中的单引号，null 原样返回
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
