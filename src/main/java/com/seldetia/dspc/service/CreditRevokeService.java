/*
 * Revokes an application's credit authorization, moving its status from 00 to 05 only when no
 * staff user holds a task on it. creditRevoke opens one Transaction and passes it to every helper,
 * so all reads and writes share that connection. It reads the status, then counts tasks, then
 * updates the flow tasks and pushes the status. It commits only after both writes return. Each
 * helper builds SQL by joining strings with single quotes doubled, and rethrows any failure
 * wrapped in a plain Exception.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.util.DspcConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @comment: 征信授权撤回，终止申请流程
 */
public class CreditRevokeService {

    /**
     * Result codes: 00 when the application has no status or is revoked, 01 when its status is not
     * 00, and 02 when a user other than admin or OPS has a task on it. Only status 00 moves to 05.
     * A database error is thrown on to the caller.
     */
    public Map<String, String> creditRevoke(String serialno) throws Exception {
        Map<String, String> outMap = new HashMap<String, String>();
        Transaction tx = null;
        try {
            tx = StringTools.getSqlca();
            String loanStatus = getLoanApplyStatus(tx,serialno);
            if(StringUtils.isBlank(loanStatus)){
                outMap.put("CODE", "00");
                outMap.put("MSG", "成功");
            }else if(!DspcConstants.LOAN_STATUS_00.equals(loanStatus)){
                outMap.put("CODE", "01");
                outMap.put("MSG", "处理中申请不能撤回。");
            }else{
                // Reached only for status 00, so the task count decides between refusing with 02
                // and revoking.
                boolean isHandled = isHandled(tx,serialno);
                if(isHandled){
                    outMap.put("CODE", "02");
                    outMap.put("MSG", "处理中申请不能撤回。");
                }else{
                    // Both writes run on tx before the commit below; if either throws, the commit
                    // is skipped and the exception goes to the catch.
                    updateTaskFlow(tx,serialno);
                    pushFlow(tx,serialno,"00","05","用户撤回");
                    // The commit goes through the transaction's connection directly, so it covers
                    // the flow task update, the status update and the change record together.
                    tx.conn.commit();
                    outMap.put("CODE", "00");
                    outMap.put("MSG", "成功");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            // The connection is released on every path, including after an exception has been
            // rethrown.
            if (tx != null) {
                tx.disConnect();
            }
        }
        return outMap;
    }
    //按原状态更新申请状态并登记状态变更
    public void pushFlow(Transaction tx,String serialno,String befStatus, String aftStatus, String comment) throws Exception{
        // The update only matches while the status is still befStatus, so a status changed
        // elsewhere is left untouched. The status change record is written in either case.
        try{
            StringBuilder pushSql = new StringBuilder();
            pushSql.append(" UPDATE apply_loan_info al SET al.loanstatus = '")
                    .append(escapeSql(aftStatus))
                    .append("' WHERE al.serialno = '")
                    .append(escapeSql(serialno))
                    .append("' and al.loanstatus = '")
                    .append(escapeSql(befStatus))
                    .append("' ");
            tx.executeSQL(pushSql.toString());
            LoanStatusChangeService lscs = new LoanStatusChangeService();
            // The change record is written on the same tx, so it is committed together with the
            // status update by the caller.
            lscs.insertLoanStatusChange(tx, serialno, aftStatus, comment, DateTools.getCurrentTime());
            System.out.println("CreditRevokeService.pushFlow()-----" + serialno);
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception(e);
        }

    }
    //将申请的流程任务标记为untreadflag = '0'
    public void updateTaskFlow(Transaction tx,String serialno) throws Exception {
        try{
            StringBuilder updateSql = new StringBuilder();
            // Every task of the application is marked, whatever its user, unlike isHandled, which
            // ignores admin and OPS tasks.
            updateSql.append("UPDATE flow_task ")
                    .append("SET untreadflag = '0'")
                    .append(" WHERE ObjectNo = '")
                    .append(escapeSql(serialno))
                    .append("' ");
            tx.executeSQL(updateSql.toString());
            System.out.println("CreditRevokeService.delTaskFlow-----" + serialno);
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception(e);
        }

    }
    //获取申请状态
    public String getLoanApplyStatus(Transaction tx,String serialno) throws  Exception{
        // The empty default is replaced by whatever getString returns.
        String loanStatus = "";
        try{
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT al.loanstatus FROM apply_loan_info al WHERE al.serialno = '")
                    .append(escapeSql(serialno))
                    .append("' ");
            loanStatus = tx.getString(sqlBuilder.toString());
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception(e);
        }
        return loanStatus;
    }
    //申请任务是否已经处理
    public boolean isHandled(Transaction tx,String serialno) throws  Exception{
        int cnt = 0;
        boolean isHandled = false;
        try{
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT COUNT(1) FROM flow_task ft WHERE ft.objectno = '")
                    .append(escapeSql(serialno))
                    .append("' ")
                    .append(" AND ft.userid != 'admin' AND ft.userid != 'OPS' ");
            // COUNT returns one numeric row, and any count above zero means someone besides admin
            // or OPS has a task on the application.
            cnt = Integer.parseInt(tx.getString(sqlBuilder.toString()));
            // A count of 0 leaves false and the revoke proceeds, while a count of 2 gives true and
            // creditRevoke answers 02.
            if(cnt > 0){
                isHandled = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            throw new Exception(e);
        }
        return isHandled;
    }

    //转义单引号，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // A value such as O'Neil becomes O''Neil, which SQL reads back as one quote inside the
        // literal; null is returned as is, and StringBuilder then appends the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
