/*
 * Builds SQL text for reading and re-stamping report records. The full init fixes three things: a
 * WHERE filter chosen by record type, a key clause of column=? terms, and a select list taken from
 * a segment. The getters then join these into statements. Later init(Sgmt) calls swap only the
 * select list and table, so the key clause and filter carry over and one builder can serve every
 * segment that shares a key. Key values sit in an array sized to the key columns, returned without
 * copying, for callers to fill and bind in key-column order.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import java.util.Iterator;

public class SQLBuilder
{
    /**
     * Comma-joined select list; it stays null until buildColumns adds the first name.
     */
    private String selectColumns = null;

    private String table = null;

    private String whereClause = null;

    /**
     * Conjunction of col=? terms, one per key column, in key-column order; the indexes of bound
     * key values follow this order.
     */
    private String keyClause = null;

    private String[] keyColumns = null;

    /**
     * Same length as keyColumns; every element starts null.
     */
    private String[] keyValues = null;

    /**
     * Read once per instance; record type 0 is filtered by session only when this equals
     * Constant.REPORT.
     */
    private String taskType = ARE.getProperty("TaskType");

    private String FinanceCode = "";

    /**
     * When equal to Constant.num_2, init appends a filter restricting rows to organisations under
     * FinanceCode.
     */
    private String IsFlag = ARE.getProperty("Is_Flag");

    /**
     * 初始化WHERE条件，并按信息段构造主键条件和查询列。
     * 
     * @param whereClause
     */

    public void init(String infRecType, Sgmt sgmt, String recordType, String whereClause, boolean CSession, String SYSTEM__FinanceCode) throws ECRException
    {
        // Stored before the filter is built because the organisation filter below embeds it.
        FinanceCode = SYSTEM__FinanceCode;

        // 未指定WHERE条件时按信息记录类型构造
        if (whereClause == null || "".equalsIgnoreCase(whereClause.trim()))
        {

            String whereC = null;
            // Record type 0 in a reporting task filters by CSessionid when CSession is set.
            // Otherwise it filters by NSessionid, and also by InfRecType when its first character
            // is "6". Outside a reporting task it matches all rows.
            if (Constant.num_0.equals(recordType))
            {
                if (Constant.REPORT.equals(taskType))
                {
                    if (CSession)
                    {
                        whereC = "SessionID='" + Constant.CSessionid + "'";
                    }
                    else if ("6".equals(infRecType.substring(0, 1)))
                    {
                        whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.NSessionid + "'";
                    }
                    else
                    {
                        whereC = "SessionID='" + Constant.NSessionid + "'";
                    }
                }
                else
                {
                    // 非报送任务时，不作查询条件。
                    whereC = "1 = 1";
                }
            }
            else if (Constant.num_1.equals(recordType))
            {
                // Types 1 to 5 all filter by the given InfRecType and the current
                // Constant.Sessionid.
                whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.Sessionid + "'";
            }
            else if (Constant.num_2.equals(recordType))
            {
                whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.Sessionid + "'";
            }
            else if (Constant.num_3.equals(recordType))
            {
                whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.Sessionid + "'";
            }
            else if (Constant.num_4.equals(recordType))
            {
                whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.Sessionid + "'";
            }
            else if (Constant.num_5.equals(recordType))
            {
                whereC = "InfRecType='" + infRecType + "' and SessionID='" + Constant.Sessionid + "'";
            }
            else if (Constant.num_9.equals(recordType))
            {
                // Type 9 applies no filter.
                whereC = "1 = 1";
            }
            else
            {
                // Any other record type, including null, aborts init before the key and columns
                // are built.
                ARE.getLog().error("未知的信息记录类型，请查看...");
                throw new ECRException("未知的信息记录类型，请查看...");
            }

            this.whereClause = whereC;
        }
        else
        {

            this.whereClause = whereClause;
        }
        // Applied after both branches, so a caller-supplied WHERE also gets the organisation
        // restriction.
        if (Constant.num_2.equals(IsFlag))
        {
            // 只取当前金融机构下属机构管理的数据
            this.whereClause += " and ManagerOrgID in (select OrgID from Org_Info"
                    + " where BankID = '" + FinanceCode + "')";
        }
        // Key first, then columns, so the key columns lead the select list; neither keyClause nor
        // selectColumns is reset here, so on a reused builder new terms are appended after earlier
        // ones.
        buildKey(sgmt);
        buildColumns(sgmt, true);
    }

    /**
     * 按信息段重新构造查询列，不含主键列。
     * 
     * @param sgmt
     */
    public void init(Sgmt sgmt)
    {
        // Reset so the list holds only this segment's non-key columns; keyClause and whereClause
        // from the earlier init stay in force.
        selectColumns = null;
        buildColumns(sgmt, false);
    }

    /**
     * Builds only the key clause from a comma-separated list such as "ID,No", leaving the filter
     * and columns unchanged.
     */
    public void init(String key)
    {
        buildKey(key);
    }

    public String getCountSQL()
    {
        // Uses only the filter, with no key placeholders, so it runs with no bound parameters.
        return "SELECT count(1) FROM " + table + " WHERE " + whereClause;
    }

    public String getBsSelectSQL()
    {
        return "SELECT " + selectColumns + " FROM " + table + " WHERE " + whereClause;
    }

    /**
     * Key placeholders come first, so parameters 1..n are the key values; the filter is appended
     * only when set.
     */
    public String getSelectSQL()
    {
        String sql = null;
        if (whereClause == null)
        {
            sql = "SELECT " + selectColumns + " FROM " + table + " WHERE " + keyClause;
        }
        else
        {
            sql = "SELECT " + selectColumns + " FROM " + table + " WHERE " + keyClause + " AND " + whereClause;
        }
        return sql;
    }

    public String getUpdateSQLSessionid()
    {
        String sql = null;
        if (whereClause == null)
        {
            // Parameter 1 is the new session id and the key values follow from parameter 2; rows
            // are further limited to the current Constant.Sessionid.
            sql = "update " + table + " SET Sessionid = ? " + " where " + keyClause + " and Sessionid = '"
                    + Constant.Sessionid + "'";
        }
        else
        {
            sql = "update " + table + " SET Sessionid = ? " + " where " + keyClause + " AND " + whereClause
                    + " and Sessionid = '" + Constant.Sessionid + "'";
        }
        return sql;
    }

    /**
     * 组拼更新SessionID的语句。
     * 
     * @param DBT_TABLE
     * @param systemIn_SessionID
     * @return String
     */
    public String getUpdateSQL(String DBT_TABLE, String systemIn_SessionID)
    {
        String sql = null;

        // Targets the given table but uses this builder's filter and no placeholders, so the
        // statement runs without bound parameters.
        sql = "UPDATE " + DBT_TABLE + " SET SessionID='" + systemIn_SessionID + "' WHERE " + whereClause;

        return sql;
    }

    /**
     * 组拼更新SessionID的语句，WHERE条件后追加附加条件。
     * @param DBT_TABLE
     * @param systemIn_SessionID
     * @param Append
     * @return String
     */
    public String getUpdateBSQL(String DBT_TABLE, String systemIn_SessionID, String Append)
    {
        String sql = null;

        // Append is joined with no separator, so it must carry its own leading space and
        // connective, e.g. " and X=1".
        sql = "UPDATE " + DBT_TABLE + " SET SessionID='" + systemIn_SessionID + "' WHERE " + whereClause + Append;

        return sql;
    }

    /**
     * 拼接逻辑删除SQL（RecordFlag置为X）
     * @param systemIn_table
     * @param column
     * @return String
     */
    public String getDelFlagSQL(String systemIn_table, String column)
    {
        // Marks the first column so no AND precedes it; "ID,No" yields UPDATE T SET RecordFlag='X'
        // WHERE ID=? AND No=?.
        boolean second = true;
        StringBuffer sb = new StringBuffer();
        String[] arr = column.split(",");
        for (String col : arr)
        {
            if (second)
            {
                second = false;
            }
            else
            {
                sb.append(" AND ");
            }
            sb.append(col).append("=?");
        }

        StringBuffer sb1 = new StringBuffer();

        sb1.append("UPDATE ").append(systemIn_table).append(" SET RecordFlag='X' WHERE ").append(sb.toString());

        return sb1.toString();
    }

    public String[] getKeyColumns()
    {
        return keyColumns;
    }

    public String[] getKeyValues()
    {
        return keyValues;
    }

    private void buildKey(Sgmt sgmt)
    {
        // Splitting "ID,No" gives two columns and the clause ID=? AND No=?; if keyClause already
        // held terms, these are appended after them.
        keyColumns = sgmt.getKey().split(",");
        for (String c : keyColumns)
        {
            if (keyClause == null)
            {
                keyClause = c + "=?";
            }
            else
            {
                keyClause = keyClause + " AND " + c + "=?";
            }
        }
        // Fresh array of nulls, replacing any values held for a previous key.
        keyValues = new String[keyColumns.length];
    }

    private void buildKey(String key)
    {
        keyColumns = key.split(",");
        for (String c : keyColumns)
        {
            if (keyClause == null)
            {
                keyClause = c + "=?";
            }
            else
            {
                keyClause = keyClause + " AND " + c + "=?";
            }
        }
        keyValues = new String[keyColumns.length];
    }

    /**
     * 根据信息段拼装查询列，includeKey为true时主键列(Key)也放入查询语句中。
     * 
     * @param sgmt
     */
    private void buildColumns(Sgmt sgmt, boolean includeKey)
    {
        if (includeKey)
        {
            // The key string is added whole, so its comma-separated columns lead the list in key
            // order.
            String key = sgmt.getKey();
            if (selectColumns == null)
            {
                selectColumns = key;
            }
            else
            {
                selectColumns = selectColumns + "," + key;
            }
        }

        // Every column name of the segment follows, each cast to String.
        Iterator iter = sgmt.getColumnIter();
        while (iter.hasNext())
        {
            if (selectColumns == null)
            {
                selectColumns = (String)iter.next();
            }
            else
            {
                selectColumns = selectColumns + "," + (String)iter.next();
            }
        }
        // The table comes from the last segment passed, and the select and count statements then
        // use it.
        table = sgmt.getTable();
    }
}
