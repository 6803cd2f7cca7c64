/*
 * Chooses a user for a loan application and writes that user's id into
 * apply_loan_info.cooperateuserid. getMinUndoTaskUser gathers candidates with role DSPC1004 in the
 * given org and sign address, with each one's pending and finished counts, and stores them in
 * taskList. getMinUserId then picks from taskList: fewest pending tasks first, then fewest
 * finished, then a random pick among any tie left. If no candidate is found, the user with role
 * DSPC1012 for the org and address is used. getMinUserId depends on getMinUndoTaskUser having
 * filled taskList first.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.TaskInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

//地访
public class InterviewAllocationService {
    /**
     * Per-instance list that each query rebuilds. getMinUserId reads it by index, and
     * allocationTask is synchronized, so allocations made through it do not interleave on this
     * list.
     */
    private List<TaskInfo> taskList = new ArrayList<>();
    /**
     * Returns true only after the update has been committed. Every failure is caught here and
     * reported as false.
     */
    public synchronized boolean allocationTask(String applySerialNo, String orgId, String planno, String inputTime, String signaddress){
        boolean b = false;
        Transaction sqlca = null;
        try {
            try {
                sqlca = StringTools.getSqlca();
                //查找现在待办任务用户
                String cooperateUserid = getMinUndoTaskUser(sqlca,applySerialNo, orgId, planno, inputTime, signaddress);

                String sql = "  update apply_loan_info al set al.cooperateuserid = ? " +
                        "where al.serialno = ? ";
                // cooperateUserid can be null when the fallback lookup finds no row, and the
                // column is then set to null.
                PreparedStatement updateStmt = sqlca.conn.prepareStatement(sql);
                try {
                    updateStmt.setString(1, cooperateUserid);
                    updateStmt.setString(2, applySerialNo);
                    updateStmt.executeUpdate();
                } finally {
                    updateStmt.close();
                }
                // b becomes true only after this commit succeeds.
                sqlca.conn.commit();
                b=true;
                System.out.println("分配用户ID:"+cooperateUserid);
            } catch (Exception e) {
                // Exceptions thrown by getMinUndoTaskUser land here and are rolled back. If
                // getSqlca failed, sqlca is still null, so this call throws, the outer catch
                // swallows it, and b stays false.
                sqlca.conn.rollback();
                b=false;
                System.out.println("分配用户出错ID:"+applySerialNo);
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // failures of the rollback itself are ignored
        }finally {
                try {
                    if(sqlca != null){
                        // Closes the connection on every path.
                        sqlca.conn.close();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            return b;
    }

    /**
     *
     * @param sqlca
     * @param orgId 机构Id
     * @param signaddress 签约地
     * @return 待办任务最少的地访人用户ID
     */
    public String getMinUndoTaskUser(Transaction sqlca,String applySerialNo,String orgId,String planno,String inputTime,String signaddress){
        PreparedStatement ss = null;
        ResultSet rs = null;

        StringBuffer sb = new StringBuffer();
        String cooperateUserid = "";

        // Subquery m counts, per cooperateuserid, the distinct applications that have a status 40
        // or 45 change whose inputtime starts with the given prefix. This is the finished count.
        sb.append(" select n.userid,nvl(n.und,0) und,nvl(m.cnt,0)cnt from  (select cooperateuserid, count(1) cnt from apply_loan_info al,(select applyserialno from loan_status_change where loanstatus in ('40','45') and inputtime like ? group by applyserialno)ls  where al.serialno = ls.applyserialno group by cooperateuserid) m, ");
       // Subquery a counts the pending tasks under this plan for applications in this org with
       // loanstatus 30 that are not signed and already have a cooperateuserid.
       sb.append("  (select b.userid, nvl(a.cnt, 0) und from (select cooperateuserid, count(1) cnt from taskwill_info ti, taskwill_info ta, taskwill_plan tp, apply_loan_info al ");
        sb.append("  where ti.planno = tp.planno and ti.objectno = ta.serialno and ta.relativeserialno = al.serialno and al.loanstatus = '30'");
        sb.append("  and al.orgid = ? and al.issign is null and ti.planno = ? and al.cooperateuserid is not null group by cooperateuserid) a, ");
        // The outer joins keep candidates who have no pending or finished rows, and nvl turns
        // their counts into 0. Users with an active vacation record on inputTime whose vacatetime
        // contains the plan's timeno are left out. Ordering by userid makes the taskList indices
        // deterministic.
        sb.append("  (select u.userid, u.username  from user_info u, user_role r  where u.userid = r.userid and u.belongorg = ? and u.signaddress = ? and r.roleid = 'DSPC1004') b where b.userid = a.cooperateuserid(+))n  where n.userid = m.cooperateuserid(+)" +
                "and " +
                " not exists ( select l.userid from localguide_vacate_his l where l.userid = n.userid " +
                " and l.vacatedate =?" +
                "  and l.status ='1' and l.belongorg = ? and l.status ='1' and l.vacatetime like '%' ||(select timeno from taskwill_plan tp where tp.planno = ? ) || '%') " +
                "ORDER BY userid ");
        System.out.println("获取最少待办sql："+sb.toString());
        try {

            ss = sqlca.conn.prepareStatement(sb.toString());
            // The bindings follow the placeholder order. inputTime is bound as a LIKE prefix here
            // and as an exact vacatedate at position 6. orgId is bound three times and planno
            // twice.
            ss.setString(1, inputTime + "%");
            ss.setString(2, orgId);
            ss.setString(3, planno);
            ss.setString(4, orgId);
            ss.setString(5, signaddress);
            ss.setString(6, inputTime);
            ss.setString(7, orgId);
            ss.setString(8, planno);
            rs = ss.executeQuery();
            int j = 0;
            int undoTask,doneTask;
            //只保留本次查询的地访人员
            taskList.clear();
            while (rs.next()) {
                String userId = DataConvert.toString(rs.getString("userid"));
                 undoTask = DataConvert.toInt(rs.getString("und"));
                 doneTask =DataConvert.toInt(rs.getString("cnt"));
                TaskInfo taskInfo = new TaskInfo(userId,undoTask,doneTask);
                taskList.add(taskInfo);
                System.out.println("申请编号："+applySerialNo+" planno："+planno + " undoUserid:"+undoTask+" done:"+doneTask);
            }
            // getMinUserId is only called with a non-empty list, because getMin reads num[0].
            if(taskList.size() > 0)
                cooperateUserid = getMinUserId();
            //如果可用地访人员为空，则默认分配给地访负责人
            if("".equals(cooperateUserid)){
                sb.setLength(0);
                sb.append("select ui.userid from user_role ur,user_info ui  where ui.userid = ur.userid and ur.roleid ='DSPC1012' and ui.belongorg = ? and ui.signaddress = ?");
                PreparedStatement leaderStmt = sqlca.conn.prepareStatement(sb.toString());
                try {
                    leaderStmt.setString(1, orgId);
                    leaderStmt.setString(2, signaddress);
                    ResultSet leaderRs = leaderStmt.executeQuery();
                    try {
                        cooperateUserid = leaderRs.next() ? leaderRs.getString(1) : null;
                    } finally {
                        leaderRs.close();
                    }
                } finally {
                    leaderStmt.close();
                }

            }
            System.out.println("InterviewAllocation applySerialNo["+applySerialNo+"]自动分配地陪为["+cooperateUserid+"]");
        } catch (Exception e) {
          e.printStackTrace();
          // The exception is rethrown unchecked so that allocationTask rolls back.
          throw new RuntimeException(e);
        } catch (Throwable e) {
            // other throwables are ignored
        }finally {
                try {
                    rs.close();
                    ss.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        return cooperateUserid;
    }

    /**
     *
     * @return 待办任务最少地访人（userid）
     */


    public String getMinUserId(){
        String cooperateUserid ="";
        //待办任务
        int[] undoNum = new int[taskList.size()];
        //已办任务
        int[] doneNum = new int[taskList.size()];

        for(int i=0;i<taskList.size();i++){
            TaskInfo taskInfo = taskList.get(i);
            undoNum[i] =  taskInfo.getUndoTask();
            doneNum[i] =  taskInfo.getDoneTask();
        }

        //待办任务最少的
        String undoString  = getMin(undoNum);
        //最少待办人数
        int undoNumCount = getSize(undoString);

        if(1 == undoNumCount){
            // With a single minimum, undoString holds exactly one taskList index.
            cooperateUserid = taskList.get(Integer.parseInt(undoString)).getUserId();
        }else{
            //已办任务最少的
            List<TaskInfo> taskInfoList = new ArrayList<>();
            int[] doneNumTemp=new int[undoNumCount];
            String[] str =undoString.split(",");
            for(int i = 0;i<str.length;i++){
                doneNumTemp[i] =  doneNum[Integer.parseInt(str[i])];
                taskInfoList.add(taskList.get(Integer.parseInt(str[i])));
            }
            String doneString =  getMin(doneNumTemp);
            int doneNumCount = getSize(doneString);
            if(1 == doneNumCount){
                // doneString indexes taskInfoList, which holds only the tied candidates in the
                // same order as undoString.
                cooperateUserid = taskInfoList.get(Integer.parseInt(doneString)).getUserId();
            }else{//已办任务数也一样 随机生成
                // Math.random() is in [0,1), so j ranges from 0 to doneNumCount-1.
                int j = (int)(Math.random() * doneNumCount);
                System.out.println("随机数为："+j);
                String s = doneString.split(",")[j];
                cooperateUserid = taskInfoList.get(Integer.parseInt(s)).getUserId();

            }
        }
        System.out.println(cooperateUserid);
        return  cooperateUserid;
    }

    /**
     * Counts the comma-separated indices. A string without a comma, including the empty string,
     * counts as 1.
     */
    private static int getSize(String _undoString){
        int j=1;
        if(!_undoString.contains(",")){
            j=1;
        }
        if(_undoString.contains(",")){
            j=_undoString.split(",").length;
        }
        return j;
    }
    /**
     * Returns the indices of every element equal to the minimum, ascending and comma-joined. For
     * example, [3,1,4,1] gives "1,3". An empty array throws at num[0].
     */
    private static String getMin(int[] num){
        int minnum=num[0];
        String flag="";
        for (int i = 0; i < num.length; i++) {
            if(num[i] < minnum){
                minnum = num[i];
            }
        }
        for(int j=0;j<num.length;j++){
            if(num[j]==minnum){
                if("".equals(flag)){
                    flag+=j;
                }else{
                    flag+=(","+j);
                }

            }
        }
        return flag;
    }
}
