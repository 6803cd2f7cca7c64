/*
 * Prepares and runs UPDATE statements that set SessionID on every segment table of a record, using
 * the SQLBuilder's current filter. createStatement or createStatementB adds one statement per
 * segment to a shared list. executeUpdate runs them in list order, and close releases them. The
 * list is never cleared, so repeated create calls accumulate statements.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionIdHandler
{

    private Connection conn = null;

    private SQLBuilder sqlBuilder = null;

    private List<PreparedStatement> list = new LinkedList<PreparedStatement>();

    public SessionIdHandler(Connection conn, SQLBuilder sqlBuilder)
    {
        this.conn = conn;
        this.sqlBuilder = sqlBuilder;
    }

    public void createStatement(Inf inf, String Sessionid) throws Exception
    {
        PreparedStatement update = null;
        String sql = null;
        try
        {
            Map map = inf.getInf();
            for (Object key : map.keySet())
            {
                Sgmt sgmt = (Sgmt)map.get(key);
                // Every segment table gets the same filter and session id, so no parameters are
                // bound before execution.
                sql = sqlBuilder.getUpdateSQL(sgmt.getTable(), Sessionid);
                update = conn.prepareStatement(sql);
                list.add(update);
            }
        }
        catch (Exception e)
        {
            ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
            throw e;
        }
    }

    public void createStatementB(Inf inf, String Sessionid, String Append) throws Exception
    {
        PreparedStatement update = null;
        String sql = null;
        try
        {
            Map map = inf.getInf();
            for (Object key : map.keySet())
            {
                Sgmt sgmt = (Sgmt)map.get(key);
                // Same as createStatement, except Append is added right after the filter.
                sql = sqlBuilder.getUpdateBSQL(sgmt.getTable(), Sessionid, Append);
                update = conn.prepareStatement(sql);
                list.add(update);
            }
        }
        catch (Exception e)
        {
            ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
            throw e;
        }
    }

    public String keyValue()
    {
        // Joins the builder's key values with an @ after each, e.g. {"A","B"} gives "A@B@"; an
        // empty key array gives "".
        String key = "";
        String[] keyValue = sqlBuilder.getKeyValues();
        for (int i = 0; i < keyValue.length; i++)
        {
            key = key + keyValue[i] + "@";
        }
        return key;
    }

    public String[] KeyColumns()
    {
        return sqlBuilder.getKeyColumns();
    }

    public void executeUpdate() throws Exception
    {
        try
        {
            // Runs in insertion order and stops at the first failure; updates that ran before it
            // have already been executed on the connection.
            for (PreparedStatement update : list)
            {
                update.executeUpdate();
            }
        }
        catch (Exception e)
        {
            ARE.getLog().error("PreparedStatement组更新下一个主键对应期次号出现错误，请查看...", e);
            throw e;
        }
    }

    public void close()
    {
        // Statements added before a failed create call are in the list too, so they are released
        // here; the list keeps its entries.
        for (PreparedStatement update : list)
        {
            DBManager.close(update);
        }
    }

}
