/*
 * Lists active organisations as city options. Each org_info row with status 1, other than orgid
 * '1', becomes a map holding CITYCODE, CITYNAME and SORTNO, and the maps are returned in sortno
 * order.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityService {
    public List<Object> selectCityInfo() {
        List<Object> reList = new ArrayList<Object>();
        Transaction sqlca = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        try {
            sqlca = StringTools.getSqlca();
            String sql = "select orgid,city,sortno from org_info oi where oi.orgid not in('1') and status = 1 order by sortno";
            ps = sqlca.conn.prepareStatement(sql);
            res = ps.executeQuery();
            while (res.next()) {
                // A new map is created for each row, so every list entry holds one organisation's
                // values.
                Map<String, String> map = new HashMap<String, String>();

                map.put("CITYCODE", DataConvert.toString(res.getString("orgid")));
                map.put("CITYNAME", DataConvert.toString(res.getString("city")));
                map.put("SORTNO", DataConvert.toString(res.getString("sortno")));
                reList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (res != null) {
                    res.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (sqlca != null) {
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the return sits in finally, a query error yields the rows read before it, or
            // an empty list, rather than an exception.
            return reList;
        }

    }
}
