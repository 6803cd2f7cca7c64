/*
 * Moves one configured table's pending rows into its history table over a single database
 * connection. handleStart opens the connection with auto-commit off and calls ready, which reads
 * the node's tabname, bstabname, key and describe attributes, builds delete, insert and update SQL
 * text, prepares the statements and calls run. run executes delete, insert and update in that
 * order and commits, and handleStart's finally block then closes the statements and the
 * connection. Both where-clause builders use the whereCauseBuff2 field, so each result must be
 * turned into a string before the next builder call.
 */
package com.velvora.app.pbc.ecr.transfer;

import com.velvora.app.pbc.ecr.dataimport.MessageConstants;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransferProcessHandler {

    private String database = Constant.ECR_DATABASE;

    //与具体配置的Task相关
    private String application = Constant.APPLICATION_2;

    /**
     * Fixed session ID in the delete's SessionID condition; only history rows carrying this value
     * are removed.
     */
    private String sessionID = Constant.SESSION_ID_0;

    private String curr_table = "";

    private String his_table = "";

    private String bsTable = "";

    /**
     * Scratch buffers reused by the where-clause builders; each builder empties them first, and
     * both builders write whereCauseBuff2.
     */
    private StringBuffer whereCauseBuff1 = new StringBuffer();

    private StringBuffer whereCauseBuff2 = new StringBuffer();

    private String delTmpSql = "";

    private String insertTmpSql = "";

    private String updateTmpSql = "";

    private String threadName = "";

    private PreparedStatement delPreparedStmt = null;

    private PreparedStatement insertPreparedStmt = null;

    private PreparedStatement updatePreparedStmt = null;

    private Log log = ARE.getLog();

    private String SelTmpSqlDown = "";

    /**
     * Returns false only when getting the connection or turning off auto-commit throws
     * SQLException. ready and run catch and log their own SQL errors, so those still give true.
     * The finally block runs after run has finished and closes the statements first, then the
     * connection.
     */
    public boolean handleStart(Node node) {
        Connection conn = null;

        try {
            conn = ARE.getDBConnection(database);
            // With auto-commit off, run decides when the delete and the insert/update pair are
            // committed or rolled back.
            conn.setAutoCommit(false);

            // Passing this means ready's setter calls write back into the same fields it has just
            // filled.
            this.ready(node, this, conn);

            return true;

        } catch (SQLException e) {
            log.debug("获取数据库连接失败!");
            return false;
        } finally {
            clearResource();
            this.closeConn(conn);
        }
    }

    public void handleRecord() {
    }

    public void handleEnd() {
        this.clearResource();
    }

    /**
     * Closes each prepared statement that is not null. If one close fails, the error is logged and
     * the rest are still closed. The fields keep their references afterwards.
     */
    public void clearResource() {
        //关闭PreparedStatement
        if (delPreparedStmt != null) {
            try {
                delPreparedStmt.close();
            } catch (SQLException e) {
                ARE.getLog().error("关闭delPreparedStmt出现异常！", e);
            }
        }
        if (insertPreparedStmt != null) {
            try {
                insertPreparedStmt.close();
            } catch (SQLException e) {
                ARE.getLog().error("关闭insertPreparedStmt出现异常！", e);
            }
        }
        if (updatePreparedStmt != null) {
            try {
                updatePreparedStmt.close();
            } catch (SQLException e) {
                ARE.getLog().error("关闭updatePreparedStmt出现异常！", e);
            }
        }
    }

    public void closeConn(Connection conn) {
        //关闭Connection
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                ARE.getLog().error("关闭Connection出现异常！", e);
            }
        }
    }

    /**
     * Needs ready to have prepared the insert and update statements; without them it logs and
     * returns. The delete is optional and is committed on its own, so a later failure rolls back
     * only the insert and update. Insert runs before update because the insert selects rows still
     * flagged A or U, which the update then sets to R; in the other order nothing would be copied.
     */
    public final void run(Node node, Connection conn) {
        if (insertPreparedStmt == null || updatePreparedStmt == null) {
            log.error("PreparedStatement对象初始化失败!");
            return;
        }

        // The thread is named with the node's describe text, or the history table name, set in
        // ready, so log lines show which table they belong to.
        Thread.currentThread().setName(threadName);

        log.info(((Element) node).getAttribute("tabname") + "线程开始!");

        try {
            if (delPreparedStmt != null) {
                delPreparedStmt.executeUpdate();
                conn.commit();
            }

            insertPreparedStmt.executeUpdate();

            updatePreparedStmt.executeUpdate();

            conn.commit();
        } catch (SQLException e) {
            // On failure the open insert/update transaction is rolled back; the exception is
            // logged and not rethrown, so the caller never sees it.
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error("事务回滚异常！", e1);
            }
            log.error(((Element) node).getAttribute("tabname") + "迁移事务异常！", e);
        }

        log.info(((Element) node).getAttribute("tabname") + "线程完成!");
    }

    /**
     * Builds all three statements from the node's attributes, then runs them. The statements are
     * prepared into this instance's fields and run is called on this instance; the
     * transferProcessHandler argument only receives the thread name and statement references.
     */
    public void ready(Node node, TransferProcessHandler transferProcessHandler, Connection conn) {
        String tabname = ((Element) node).getAttribute("tabname");
        bsTable = ((Element) node).getAttribute("bstabname");
        String key = ((Element) node).getAttribute("key");
        String describe = ((Element) node).getAttribute("describe");

        curr_table = tabname;
        // Every "ECR" in the name becomes "HECR", so ECR_ACCT_X gives HECR_ACCT_X. Because the
        // insert copies with select *, the history table's columns must match the current table's
        // in order.
        his_table = tabname.replace("ECR", "HECR");//要迁移的历史表名

        //当结构化源数据表和当前数据表不一致时，以主键首字段构造BUSIIDSERIALNO过滤条件
        boolean ifTabEqual = bsTable.equals(curr_table);
        String busiIdSerialNoCause = "";
        StringBuffer busiIdSerialNoCauseBuff = new StringBuffer();

        // For tabname ECR_ACCT_X and key "ACCTNO,SEQ" this gives ECR_ACCT_X.ACCTNO; when the
        // tables are equal it stays empty, and it is used only when tmpFlag is set.
        if (!ifTabEqual) {
            busiIdSerialNoCauseBuff.append(tabname).append(".").append(key.split(",")[0]);
            busiIdSerialNoCause = busiIdSerialNoCauseBuff.toString();
        }

        //构造DUPLICATE SQL语句
        String whereClauseDuplicate = this.getDuplicateWhereCuase(curr_table, his_table, key);

        //构造FILTER SQL语句
        String whereClauseFilter = this.getFilterWhereCuase(curr_table, key);

        //当FILTER条件不成熟时，不执行下面获取SQL语句步骤
        if (Constant.nowherecause.equals(whereClauseFilter)) {
            log.error("条件不成熟!");
            return; //节点结束执行
        }

        //构造DEL SQL语句
        delTmpSql = "delete from " + his_table + " where SessionID = '" + sessionID + "' and exists (select 1 from " + curr_table + whereClauseDuplicate.split("#")[1] + ")";

        // The delete removes this session's history rows whose key columns match a current-table
        // row not yet flagged R, so rows about to be copied again do not appear twice.
        log.info("【删除SQL语句】：【" + delTmpSql + "】");

        //构造INSERT SQL语句
        //数据表和结构化源数据表不一致且非财务报表时，需按BUSIIDSERIALNO过滤
        boolean tmpFlag = false;
        // The BUSIIDSERIALNO check on the first key column applies only when the current table
        // differs from the source table and the source table is not the finance report table.
        if (!ifTabEqual && !Constant.ECR_Finance_Bs.equals(bsTable)) tmpFlag = true;

        if (tmpFlag) {
            // The update built below has no EffStatus condition, so for listed tables it also
            // marks R the A/U rows that this insert did not copy.
            if (MessageConstants.ALLCHANGETABLE.indexOf(curr_table.toUpperCase())!= -1){
                insertTmpSql = "insert into " + his_table + " select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')  and EffStatus = '1' " +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                        " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")" +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + busiIdSerialNoCause + ")";
            }else {
                insertTmpSql = "insert into " + his_table + " select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')" +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                        " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")" +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + busiIdSerialNoCause + ")";
            }

            // The update repeats the insert's filter conditions, so inside the same transaction it
            // marks R the rows just copied.
            updateTmpSql = "update " + curr_table + " set RecordFlag='R' where (RecordFlag='A' or RecordFlag='U')" +
                    " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                    " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")" +
                    " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + busiIdSerialNoCause + ")";

        } else {
            //不需要过滤结构化源数据表中的数据
            if (MessageConstants.ALLCHANGETABLE.indexOf(curr_table.toUpperCase())!= -1){
                insertTmpSql = "insert into " + his_table + " select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')  and EffStatus = '1' " +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                        " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")";
            }else {
                insertTmpSql = "insert into " + his_table + " select * from " + curr_table + " where (RecordFlag='A' or RecordFlag='U')" +
                        " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                        " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")";
            }

            // In this branch the update applies the same bsTable existence check as the insert.
            updateTmpSql = "update " + curr_table + " set RecordFlag='R' where (RecordFlag='A' or RecordFlag='U')" +
                    " and not exists (select 1 from ECR_TRANSFERFILTER where BUSIIDSERIALNO =" + whereClauseFilter.split("#")[0] + ")" +
                    " and exists (select 1 from " + bsTable + whereClauseFilter.split("#")[1] + ")";

        }

        log.info("【INSERT SQL语句】：【" + insertTmpSql + "】");
        log.info("【UPDATE SQL语句】：【" + updateTmpSql + "】");

        //获取PreparedStatement
        try {
            if (!" where 1=1".equals(whereClauseDuplicate)) {
                delPreparedStmt = conn.prepareStatement(delTmpSql);
            }

            insertPreparedStmt = conn.prepareStatement(insertTmpSql);
            updatePreparedStmt = conn.prepareStatement(updateTmpSql);

        } catch (SQLException e) {
            // A preparation failure is only logged; if the insert or update statement is left
            // null, run logs an error and returns without executing anything.
            log.error("初始化【delPreparedStmt,insertPreparedStmt,updatePreparedStmt】出错!", e);
        }

        transferProcessHandler.setThreadName(!"".equals(describe) ? describe : his_table);//节点描述为空时，默认表名
        transferProcessHandler.setDelPreparedStmt(delPreparedStmt);
        transferProcessHandler.setInsertPreparedStmt(insertPreparedStmt);
        transferProcessHandler.setUpdatePreparedStmt(updatePreparedStmt);

        this.run(node, conn);//执行迁移
    }

    /**
     * 拼接添加去重sql,以,为分隔符
     *
     * @param currTable 现用表
     * @param hisTable  历史表
     * @param key       ORD的key(主键组)
     * @return DUPLICATE WHERE语句
     */
    public String getDuplicateWhereCuase(String currTable, String hisTable, String key) {

        String countWhereCause1 = "";
        whereCauseBuff2.setLength(0);//每次使用前清空字符串
        whereCauseBuff2.append(" where RecordFlag != 'R'");
        StringBuffer buff2 = new StringBuffer();
        String[] elements = key.split(",");

        for (int i = 0; i < elements.length; i++) {
            whereCauseBuff2.append(" and ").append(elements[i]).append("=").append(hisTable).append(".").append(elements[i]);
        }
        for (int i = 0; i < 2 * elements.length - 2; i++) {
            buff2.append("concat(");
        }
        countWhereCause1 = buff2.toString();//加concat方法
        return countWhereCause1 + "#" + whereCauseBuff2.toString();
    }

    /**
     * 拼接添加过滤重复sql，以,为分隔符
     *
     * @param tableName 当前表名
     * @param key       ORD的key(主键组)
     * @return FILTER WHERE语句
     */
    public String getFilterWhereCuase(String tableName, String key) {
        String countWhereCause = "";
        whereCauseBuff1.setLength(0);//每次使用前清空字符串
        whereCauseBuff2.setLength(0);//每次使用前清空字符串
        whereCauseBuff2.append(" where 1=1 ");
        StringBuffer buff = new StringBuffer();
        String[] elements = key.split(",");
        for (int i = 0; i < elements.length; i++) {
            if (elements.length == 1) {
                whereCauseBuff1.append(",'@'),").append(tableName).append(".").append(elements[i]);
            } else {
                if (i == 0) {
                    whereCauseBuff1.append(",'@'),").append(tableName).append(".").append(elements[i]);
                } else {
                    whereCauseBuff1.append(",'@'),").append(tableName).append(".").append(elements[i]).append(")");
                }
            }

            whereCauseBuff2.append(" and ").append(elements[i]).append("=").append(tableName).append(".").append(elements[i]);
        }
        for (int i = 0; i < 2 * elements.length - 2; i++) {
            buff.append("concat(");
        }
        countWhereCause = buff.toString() + whereCauseBuff1.toString().substring(6);//加concat方法
        return countWhereCause + "#" + whereCauseBuff2.toString();
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public PreparedStatement getDelPreparedStmt() {
        return delPreparedStmt;
    }

    public void setDelPreparedStmt(PreparedStatement delPreparedStmt) {
        this.delPreparedStmt = delPreparedStmt;
    }

    public PreparedStatement getInsertPreparedStmt() {
        return insertPreparedStmt;
    }

    public void setInsertPreparedStmt(PreparedStatement insertPreparedStmt) {
        this.insertPreparedStmt = insertPreparedStmt;
    }

    public PreparedStatement getUpdatePreparedStmt() {
        return updatePreparedStmt;
    }

    public void setUpdatePreparedStmt(PreparedStatement updatePreparedStmt) {
        this.updatePreparedStmt = updatePreparedStmt;
    }
}
