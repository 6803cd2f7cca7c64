/*
 * Sends one SMS per call and records the attempt in MESSAGE_INFO_DSPC, allowing each mobile number
 * at most ten successful sends per business day. The method counts earlier successes, then either
 * refuses or calls SMSSendUtil. It inserts one row whose SucFlag records the outcome, and commits
 * it. Any exception rolls the insert back. The result and msg fields hold the outcome and are
 * copied into the returned map as RetCode and RetMsg.
 */
package com.seldetia.dspc.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.SMSSendUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class SendMessageInfoService {
    /**
     * These are the default code and message, returned unless a failure path overwrites them.
     */
    private String result = "SUC000";
    private String msg = "成功";

    public Map<String,Object> insertSendMessageInfo(Map<String,Object> map){
        Map<String,Object> result_map = new HashMap<>();
        Transaction sqlca = null;
        try {
            sqlca = StringTools.getSqlca();
            String customerName = "";
            // String.valueOf turns a missing key into the text "null" rather than a null
            // reference.
            String mobileTelePhone = String.valueOf(map.get("MobileNO")); //移动电话
            String sendMassases = String.valueOf(map.get("Message")); //短信内容
            String surplusMassage = "";
            String attribute4 = String.valueOf(map.get("CHANNEL")); //渠道
            String sale_corp=String.valueOf(map.get("MESSAGETYPE"));
            String serialNo = DBFunction.getSerialNo("MESSAGE_INFO_DSPC","SerialNo","DS",null);
            String inputDate = SystemConfig.getBusinessDate(sqlca.conn);
            //查询当日发送是否超过10条了
            PreparedStatement countStatement = sqlca.conn.prepareStatement(" select count(1) from MESSAGE_INFO_DSPC m where m.sucflag = '1' and m.mobiletelephone = ? and m.inputdate = (select curdeductdate from ploan_setup) ");
            countStatement.setString(1, String.valueOf(map.get("MobileNO")));
            ResultSet countResult = countStatement.executeQuery();
            String count = countResult.next() ? countResult.getString(1) : null;
            countResult.close();
            countStatement.close();
            int sum = Integer.parseInt(DataConvert.toString(count));
            String sucFlag = "";
            // Nine earlier successes still allow a tenth send. At ten, no SMS is sent and flag 3
            // is stored.
            if(sum >= 10){
                sucFlag = "3";
                result = "F00001";
                msg = "已超过当日最大发送次数";
            }else{
                //发送短信
                String sendResult = SMSSendUtil.sendSMS(mobileTelePhone, sendMassases, sale_corp);
                // A reply starting with OK counts as success, and the text after OK and one more
                // character is kept as SurplusMassage, so "OK:42" stores "42".
                if(sendResult != null && sendResult.startsWith("OK")){
                    sucFlag = "1";
                    surplusMassage = sendResult.substring(sendResult.indexOf("OK")+3);
                }else{
                    // A null reply or one not starting with OK stores flag 2.
                    result = "F00001";
                    msg = "失败";
                    sucFlag = "2";
                }
            }

            //插入短信表
            String sql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,ATTRIBUTE4)  values(?,?,?,?,?,?,?,?,?)";
            // A row is inserted for every outcome, so the table logs refusals and failures as well
            // as sends.
            PreparedStatement insertStatement = sqlca.conn.prepareStatement(sql);
            insertStatement.setString(1, serialNo);
            insertStatement.setString(2, inputDate);
            insertStatement.setString(3, customerName);
            insertStatement.setString(4, mobileTelePhone);
            insertStatement.setString(5, sendMassases);
            insertStatement.setString(6, surplusMassage);
            insertStatement.setString(7, sucFlag);
            insertStatement.setString(8, DateTools.getCurrentTime());
            insertStatement.setString(9, attribute4);
            insertStatement.executeUpdate();
            insertStatement.close();
            // The commit covers only the insert. The SMS has already gone out, so a later rollback
            // cannot undo the send.
            sqlca.conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failure to parse the count, reports failure and discards
            // the uncommitted insert.
            result = "F00001";
            msg = "失败";
            try {
                sqlca.conn.rollback();
            } catch (Exception rollbackException) {
                // 回滚失败时忽略
            }
        } finally {
            try {
                if(sqlca != null){
                    sqlca.disConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result_map.put("RetCode",result);
        result_map.put("RetMsg",msg);
        return result_map;
    }
}
