/*
 * Returns the certificate IDs of AheadWill_Info records where the UserId attribute is the sales
 * assistant or the sales manager, limited to fixed ChargeLotFlag and FLAG codes. The IDs are
 * joined with underscores, and no match gives an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询当前用户作为销售助理或销售经理的记录的证件号，返回格式：123_345
 */
public class GetIdList extends Bizlet {

    @Override
    public Object run(Transaction sqlca) throws Exception {
        //当前登录人userid
        String userid = DataConvert.toString((String) this.getAttribute("UserId"));
        String sql = "select certId from AheadWill_Info AWI where 1=1 and AWI.ChargeLotFlag='01' and (AWI.SalesAssistant='" + escapeSql(userid) + "' or AWI.SalesManagerID='" + escapeSql(userid) + "') and FLAG='04'";
        ASResultSet rs = null;
        List idList = new ArrayList();
        try {
            rs = sqlca.getASResultSet(sql);
            while (rs.next()) {
                idList.add(DataConvert.toString(rs.getString("certId")));
            }
        } finally {
            // Closing in finally frees the statement even when reading rows throws; rs stays null
            // if the query itself fails, so nothing is closed then.
            if (rs != null) {
                rs.getStatement().close();
            }
        }
        // Duplicate IDs are kept, in result-set order.
        String result = StringUtils.join(idList, "_");
        return result;
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
