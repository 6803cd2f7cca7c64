/*
 * Loads the segments of a record one key at a time. createStatement prepares one keyed SELECT for
 * each segment that is not type B. Each executeQuery call binds the builder's current key values
 * to all of these statements and fills the matching segments of the stored Inf. The SQLBuilder is
 * shared and must already hold the key clause and filter, because createStatement only swaps its
 * select list and table per segment. Statements stay open across executeQuery calls until close.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SgmtStatementHandler
{

    private Connection conn = null;

    private SQLBuilder sqlBuilder = null;

    private List<SgmtStatement> list = new LinkedList<SgmtStatement>();

    /**
     * The record whose segments executeQuery fills; it is replaced on each createStatement call.
     */
    private Inf inf = null;

    public SgmtStatementHandler(Connection conn, SQLBuilder sqlBuilder)
    {
        this.conn = conn;
        this.sqlBuilder = sqlBuilder;
    }


    public void createStatement(Inf inf) throws Exception
    {
        this.inf = inf;
        PreparedStatement select = null;
        Sgmt sgmt = null;
        String type = null;
        String sql = null;
        try
        {
            Map map = inf.getInf();
            for (String name : (Set<String>)map.keySet())
            {
                sgmt = (Sgmt)map.get(name);
                type = sgmt.getType();
                // Type B segments get no statement, so executeQuery leaves them untouched.
                if (!Constant.INF_SGMT_TYPE_B.equals(type))
                {
                    // Must run before getSelectSQL, because init(Sgmt) swaps the builder's columns
                    // and table to this segment's.
                    sqlBuilder.init(sgmt);
                    sql = sqlBuilder.getSelectSQL();
                    SgmtStatement sg = new SgmtStatement();
                    sg.setName(name);
                    select = conn.prepareStatement(sql);
                    sg.setPreparedStatement(select);
                    sg.setType(type);
                    list.add(sg);
                }
            }
        }
        catch (Exception e)
        {
            ARE.getLog().error("初始化子表Statementz组出现错误，请查看...", e);
            throw e;
        }
    }

    public void executeQuery() throws Exception
    {
        PreparedStatement select = null;
        ResultSet rs = null;
        String type = null;
        Sgmt sgmt = null;
        String name = null;
        try
        {
            for (SgmtStatement sg : list)
            {
                type = sg.getType();
                select = sg.getPreparedStatement();
                // 赋键值
                String[] keyValue = sqlBuilder.getKeyValues();
                // Key placeholders are the first parameters of each statement, so index i goes to
                // parameter i+1.
                for (int i = 0; i < keyValue.length; i++)
                {
                    select.setString(i + 1, keyValue[i]);
                }
                name = sg.getName();
                // Looked up by name in the stored Inf, so the object filled is the one held by
                // that record.
                sgmt = inf.getSgmt(name);

                //查询之前清理（BusiID|SerialNo）
                sgmt.clearBusiIDSerialNo();

                try
                {
                    // 执行查询子表信息段SQL
                    rs = select.executeQuery();

                    // Types are matched by prefix and S is tested first; with a single row
                    // expected, only the first row is read.
                    if (type.startsWith(Constant.INF_SGMT_TYPE_S))
                    {
                        // 单信息段
                        if (rs.next())
                        {
                            //填充信息段
                            DataFillHandler.fillSgmt(sgmt, rs);
                            // 查询到数据
                            sgmt.setExit(true);
                        }
                        else
                        {
                            //清理当前信息段已经填充的信息段
                            DataFillHandler.clearSgmt(sgmt);
                            // 未查询到数据
                            sgmt.setExit(false);
                        }
                    }
                    else if (type.startsWith(Constant.INF_SGMT_TYPE_N))
                    {
                        // 多信息段
                        int nCount = 0;
                        // N-type segments must be GenNSgmt instances, otherwise this cast throws
                        // ClassCastException.
                        GenNSgmt sgmtn = (GenNSgmt)sgmt;
                        // 需要新建N信息段记录
                        sgmtn.newChildSgmt();
                        Sgmt psgmt = null;
                        // The parent segment is refilled on each row, so it ends with the last
                        // row's values; a child is added per row only when hasTableField is true.
                        // Three rows give count 3 and exit true, while no rows give count 0 and
                        // exit false.
                        while (rs.next())
                        {
                            // 填充父信息段
                            DataFillHandler.fillSgmt(sgmt, rs);

                            if (sgmtn.hasTableField())
                            {
                                // 子信息段有维护表字段信息时，需要新建一条子信息段记录。否则不需要
                                psgmt = sgmtn.addChildSgmt();
                                DataFillHandler.fillSgmt(psgmt, rs);
                            }
                            nCount++;
                        }
                        if (nCount == 0)
                        {
                            // 未查询到数据
                            sgmt.setExit(false);
                        }
                        else
                        {
                            // 查询到数据
                            sgmt.setExit(true);
                        }
                        sgmtn.setCount(nCount);
                    }
                    else
                    {
                        ARE.getLog().error("未定义的信息段类型，请查看...");
                        // Thrown inside the outer try, so it is logged again there and then
                        // rethrown.
                        throw new ECRException("未定义的信息段类型，请查看...");
                    }
                }
                finally
                {
                    // The result set is closed per statement even when filling fails, while the
                    // statement itself stays open for the next key.
                    DBManager.close(rs);
                }
            }

        }
        catch (Exception e)
        {
            ARE.getLog().error("子表Statement组获取下一个主键对应数据出现错误，请查看...", e);
            throw e;
        }
    }

    public void close()
    {
        PreparedStatement select = null;
        for (SgmtStatement sg : list)
        {
            select = sg.getPreparedStatement();
            // Releases every prepared statement; the list is not emptied, so executeQuery after
            // close would reach closed statements.
            DBManager.close(select);
        }
    }

}
