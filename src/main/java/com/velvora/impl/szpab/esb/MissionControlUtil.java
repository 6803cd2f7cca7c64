/*
 * Guards against the same transaction being processed twice by keeping one row per control type
 * and control serial number in Mission_Control. selectTradingRecord is called before processing.
 * It inserts a fresh row when none exists, and refuses the call while an earlier attempt is still
 * inside its validity window or has already succeeded. Otherwise it moves the old row to
 * Mission_Control_His and inserts a new one. updateTradingRecord is called afterwards to stamp the
 * end time, status and message on that row. Each public method opens its own Transaction into the
 * Sqlca field and disconnects it in finally, while executeUnit and insertMessage use the
 * Transaction passed to them and commit after each statement.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * 交易控制类，防止同一笔交易被重复处理
 *
 */
public class MissionControlUtil {

    /**
     * Set at the start of each public method from StringTools.getSqlca() and disconnected in that
     * method's finally block; executeUnit and insertMessage receive it as a parameter of the same
     * name.
     */
    private Transaction Sqlca =null;

    /**
     * Returns normally when the caller may go ahead with the transaction; otherwise throws an
     * Exception whose message starts with "F@", for a pair that has already succeeded, is still in
     * progress, or has expired without a recorded result.
     */
    public void selectTradingRecord(String controlType,String controlSerialNo,String inputUserID,String updateUserID)throws Exception{
        try {
            Sqlca = StringTools.getSqlca();

            // Only the first matching row is read, and which branch runs below depends on whether
            // its EndTime is filled.
            String sql = "select mc.endtime as EndTime,mc.begintime as BeginTime ,mc.validterm as Validterm,mc.retstatus as RetStatus " +
                    "from Mission_Control mc where mc.controltype=? and mc.controlserialno=? ";

            PreparedStatement  psTemp = Sqlca.conn.prepareStatement(sql);
            psTemp.setString(1, controlType);
            psTemp.setString(2, controlSerialNo);
            ResultSet rsTemp = psTemp.executeQuery();
            if(rsTemp.next()){
                String BeginTime = DataConvert.toString(rsTemp.getString("BeginTime"));
                String EndTime = DataConvert.toString(rsTemp.getString("EndTime"));
                int ValidTerm = rsTemp.getInt("Validterm");
                String RetStatus = DataConvert.toString(rsTemp.getString("RetStatus"));

                if(!"".equals(EndTime) ){//结束时间不为空，插入记录到历史表中后删除原表数据，可继续处理交易
                    // A filled EndTime means an earlier attempt recorded a result: status 0101 or
                    // S counts as success and is refused, while any other status lets the old row
                    // be archived with remark 01 and a new attempt start.
                    if("0101".equals(RetStatus)||"S".equals(RetStatus) ){//已处理成功则抛异常
                        throw new Exception("F@交易已经处理，请勿重复处理@【1】");
                    }
                    // executeUnit archives and deletes the old row before insertMessage adds the
                    // new one for the same pair.
                    executeUnit(Sqlca,controlType,controlSerialNo,inputUserID,updateUserID,"01");
                    insertMessage(Sqlca,controlType,controlSerialNo,inputUserID,updateUserID);
                    System.out.println("---结束时间不为空且交易失败输出记录A---");
                }else{
                    //取得begintime转换成Date类型
                    java.util.Date beginTime = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(BeginTime);
                    Calendar c = Calendar.getInstance();
                    c.setTime(beginTime);
                    // Example: a row begun 30 seconds ago with ValidTerm 60 gives a deadline 30
                    // seconds in the future, so compareTo returns a positive value and the call is
                    // refused as still in progress.
                    c.add(Calendar.SECOND, ValidTerm);

                    Calendar c2 = new GregorianCalendar();
                    // The current time is built from StringFunction's day and time strings and
                    // parsed with the same pattern as BeginTime, so both calendars come from the
                    // same text format.
                    c2.setTime(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(StringFunction.getToday()+" "+StringFunction.getNow()));
                    int temp = c.compareTo(c2);
                    if(temp>0){//开始时间+validterm 大于当前系统时间
                        throw new Exception("F@交易正在处理，请勿重复处理@【1】");
                    }else{
                        //EndTime应该有值，没有则抛异常
                        PreparedStatement psEnd = Sqlca.conn.prepareStatement("select mc.EndTime from Mission_Control mc where mc.controltype=?" +
                                " and mc.controlserialno=?");
                        psEnd.setString(1, controlType);
                        psEnd.setString(2, controlSerialNo);
                        ResultSet rsEnd = psEnd.executeQuery();
                        String endTime = rsEnd.next() ? rsEnd.getString(1) : null;
                        rsEnd.close();
                        psEnd.close();
                        if("".equals(DataConvert.toString(endTime))){
                            throw new Exception("F@交易状态未正常更新，请先查询转帐结果再处理");
                        }
                        //已处理成功则抛异常
                        if("0101".equals(RetStatus)||"S".equals(RetStatus) ){
                            throw new Exception("F@交易已经处理，请勿重复处理@【2】");
                        }
                        executeUnit(Sqlca,controlType,controlSerialNo,inputUserID,updateUserID,"01");
                        insertMessage(Sqlca,controlType,controlSerialNo,inputUserID,updateUserID);
                        System.out.println("---结束时间不为空且交易失败输出记录B---");
                    }
                }
            }else{//Mission_Control表没有记录
                // First attempt for this pair: nothing is archived, only a new row is inserted.
                insertMessage(Sqlca,controlType,controlSerialNo,inputUserID,updateUserID);
            }

            rsTemp.close();
            psTemp.close();
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg=e.getMessage();
            // A message naming RCPMDATA.PK_MISSION_CONTROL is rewritten to the "in progress" text;
            // every other message is rethrown unchanged in a new plain Exception.
            if(e.getMessage().indexOf("RCPMDATA.PK_MISSION_CONTROL")!=-1){
                errMsg="F@交易正在处理，请勿重复处理@【2】";
            }
            throw new Exception(errMsg);
        }finally{
            if (Sqlca!= null) {
                Sqlca.disConnect();
            }
        }
    }

    /**
     * Records the outcome of the attempt that selectTradingRecord started. Setting the end time to
     * the current day and time is what later makes selectTradingRecord treat the pair as finished.
     * Errors are printed and not passed to the caller.
     */
    public void updateTradingRecord(String controlType,String controlSerialNo,String updateUserID,String transSerialNo, String businessNo, String retStatus, String retMsg)throws Exception{
        try{
            Sqlca = StringTools.getSqlca();
            String sql = "update Mission_Control mc set mc.endtime=?,mc.updateuserid=?,mc.transserialno=?" +
                    ",mc.businessno=?,mc.retstatus= ?,mc.retmsg=? where mc.controltype=? and mc.controlserialno = ?";
            PreparedStatement psTemp = Sqlca.conn.prepareStatement(sql);
            psTemp.setString(1, StringFunction.getToday()+" "+StringFunction.getNow());
            psTemp.setString(2, updateUserID);
            psTemp.setString(3, transSerialNo);
            psTemp.setString(4, businessNo);
            psTemp.setString(5, retStatus);
            psTemp.setString(6, retMsg);
            psTemp.setString(7, controlType);
            psTemp.setString(8, controlSerialNo);
            // If selectTradingRecord was never called for the pair, no row matches and nothing
            // changes.
            psTemp.executeUpdate();
            psTemp.close();
            Sqlca.conn.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if (Sqlca!= null) {
                Sqlca.disConnect();
            }
        }
    }

    /**
     * Copies the pair's Mission_Control row into Mission_Control_His, with the given remark in
     * place of REMARK, and then deletes it. Each step is committed on its own, so the history copy
     * stays even if the delete fails.
     */
    public void executeUnit(Transaction Sqlca,String controlType,String controlSerialNo,String inputUserID,String updateUserID,String remark) throws Exception{
        //保存历史数据
        PreparedStatement psHis = Sqlca.conn.prepareStatement("insert into Mission_Control_His (SERIALNO,CONTROLTYPE,CONTROLSERIALNO,BEGINTIME,ENDTIME,VALIDTERM,TRANSSERIALNO,BUSINESSNO,INPUTUSERID,UPDATEUSERID,REMARK,RETSTATUS,RETMSG)" +
                "(SELECT SERIALNO,CONTROLTYPE,CONTROLSERIALNO,BEGINTIME,ENDTIME,VALIDTERM,TRANSSERIALNO,BUSINESSNO,INPUTUSERID,UPDATEUSERID,?,RETSTATUS,RETMSG FROM Mission_Control " +
                "WHERE controltype=? and controlserialno=?)");
        psHis.setString(1, remark);
        psHis.setString(2, controlType);
        psHis.setString(3, controlSerialNo);
        psHis.executeUpdate();
        psHis.close();
        Sqlca.conn.commit();

        //删除原记录
        PreparedStatement psDel = Sqlca.conn.prepareStatement("Delete from Mission_Control where controltype=? and controlserialno=?");
        psDel.setString(1, controlType);
        psDel.setString(2, controlSerialNo);
        psDel.executeUpdate();
        psDel.close();
        Sqlca.conn.commit();
    }

    /**
     * Inserts a Mission_Control row with a generated SerialNo, the current begin time, an empty
     * EndTime and a ValidTerm in seconds read from code_library, then commits. selectTradingRecord
     * later adds that ValidTerm to the begin time.
     */
    public void insertMessage(Transaction Sqlca,String controlType,String controlSerialNo,String inputUserID,String updateUserID) throws Exception{
        //先插入一条记录
        String ls_serialno = DBFunction.getSerialNo("Mission_Control","SerialNo",Sqlca);

        PreparedStatement psTemp = Sqlca.conn.prepareStatement(" insert into Mission_Control(SERIALNO,CONTROLTYPE,CONTROLSERIALNO,BEGINTIME,ENDTIME,VALIDTERM" +
                ",TRANSSERIALNO,BUSINESSNO,INPUTUSERID,UPDATEUSERID,REMARK) values (?,?,?,?,?,?,?,?,?,?,?) ");
        int ls_validterm = DataConvert.toInt(Sqlca.getString("select itemdescribe from code_library where codeno='ValidTerm' and itemno='01'"));//有效期限（秒）
        setPS(psTemp,ls_serialno,controlType,controlSerialNo,StringFunction.getToday()+" "+StringFunction.getNow()
                , "",ls_validterm, "", "", inputUserID, updateUserID, "");
        psTemp.execute();
        psTemp.close();
        Sqlca.conn.commit();
    }

    /**
     * Binds the eleven values in the column order of the insert in insertMessage, so these
     * positions must change together with that column list.
     */
    private void setPS(PreparedStatement psTemp, String serialno, String controlType,
            String controlSerialNo, String beginTime, String endTime,
            int validTerm, String transSerialNo, String businessNo,
            String inputUserID, String updateUserID, String remark) throws Exception {
        psTemp.setString(1, serialno);
        psTemp.setString(2, controlType);
        psTemp.setString(3, controlSerialNo);
        psTemp.setString(4, beginTime);
        psTemp.setString(5, endTime);
        psTemp.setInt(6, validTerm);
        psTemp.setString(7, transSerialNo);
        psTemp.setString(8, businessNo);
        psTemp.setString(9, inputUserID);
        psTemp.setString(10, updateUserID);
        psTemp.setString(11, remark);
    }

}
