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

public class JobsService {

    /**
     * Returns active jobs (status = 1) ordered by sortno. Each row is a map with upper-case keys
     * and values passed through DataConvert.toString. A failure while querying or reading rows is
     * thrown as an unchecked exception (errors are rethrown as they are).
     */
    public List<Object> selectJobs(){
        List<Object> list =  new ArrayList<>();
        //1. 定义连接
        Transaction sqlca = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            //2. 获得连接信息
            sqlca = StringTools.getSqlca();
            //3. PrepareStatement对象
            ps = sqlca.conn.prepareStatement(" select serialno,job,status,sortno from jobs where status = 1 order by sortno   ");
            //4. 执行sql并返回结果值
            rs = ps.executeQuery();
            //5.遍历结果集
            while(rs.next()){
                Map<String,String> map = new HashMap<>();
                map.put("SERIALNO",DataConvert.toString(rs.getString("serialno")));
                map.put("JOB",DataConvert.toString(rs.getString("job")));
                map.put("STATUS",DataConvert.toString(rs.getString("status")));
                map.put("SORTNO",DataConvert.toString(rs.getString("sortno")));
                list.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Throwable e) {
            // other throwables are passed on to the caller
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new RuntimeException(e);
        }finally {
            //6.释放资源
            try{
                // All three closes share one try, so an exception from an earlier close skips the
                // later ones.
                if(rs != null){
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
