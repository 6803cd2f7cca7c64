/*
 * Reads every sale_channel row with a non-null channeltype, highest channel code first, and
 * returns each row as a map keyed by upper-case names. Errors are printed and swallowed, so a
 * failed query returns whatever rows were already read, possibly an empty list.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleChannelsSearchService {
    public List<Object> saleChannelsSearch() {
        List<Object> list=new ArrayList<>();
        Transaction sqlca=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        try {
            sqlca = StringTools.getSqlca();
            // The inner query sorts before the outer query assigns rownum, so SORTNO follows
            // descending channelcode: codes 003, 002, 001 get SORTNO 1, 2, 3.
            ps=sqlca.conn.prepareStatement("select sc.channelcode as channelcode,sc.corpname as corpname,sc.inused as inused," +
                    "belongorg as belongorg, rownum as sortno from " +
                    "(select channelcode, corpname,inused,belongorg from sale_channel where channeltype is not null order by channelcode desc) sc");
            rs=ps.executeQuery();
            while(rs.next()){
                // Each row becomes its own map, and the keys rename corpname to CHANNELNAME,
                // inused to STATUS and belongorg to CITYCODE.
                Map map = new HashMap();
                map.put("CHANNELCODE",rs.getString("channelcode"));
                map.put("CHANNELNAME",rs.getString("corpname"));
                map.put("STATUS",rs.getString("inused"));
                map.put("CITYCODE",rs.getString("belongorg"));
                map.put("SORTNO",rs.getString("sortno"));
                list.add(map);
            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            // Resources are released in reverse order of acquisition, result set first and
            // connection last.
            try {
                if (rs != null) {
                    rs.close();
                }
                if(ps != null){
                    ps.close();
                }
                if(sqlca != null){
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
