/*
 * Copies each imported row into BUSINESS_HISTORY as a snapshot stamped with a single input date.
 * prepare settles the date, deletes any history rows already stored for it so a rerun replaces
 * them, and prepares the insert. processRow binds twenty columns per row and queues them in a JDBC
 * batch, executing it every commitRecord rows. postProcess executes what is left and closes the
 * statement. The prepared statement and the batch counter are shared across these three steps, so
 * prepare must run before any processRow and postProcess after the last one.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BizHistory extends AbstractFileImport
{
    private int recordCount = 0;

    private String sqlInsertBusiness_History = ""; // 插入
    private PreparedStatement psInsertBusiness_History = null;

    /**
     * Holds the date written into every row; it stays null until prepare resolves it.
     */
    String inputDate = null;
    /**
     * Counts rows queued in the current batch since the last executeBatch.
     */
    int insertRowCount = 0;

    protected void prepare() throws GCIException
    {
        recordCount = 0;
        // The current field value is passed as the fallback, so on a first run a task without this
        // property leaves the date null.
        inputDate = getTarget().getTask().getProperty("inputDate", inputDate);

        try
        {
            Statement stmt = connection.createStatement();
            // With no date given, the latest updateDate in BUSINESS_DUEBILL is used; on an empty
            // table max returns one row holding NULL, so the date stays null.
            if (inputDate == null)
            {
                ResultSet rs = stmt
                        .executeQuery("select max(updateDate) from BUSINESS_DUEBILL");
                if (rs.next())
                    inputDate = rs.getString(1);
                rs.close();
            }
            stmt.close();
            // Removing rows already stored for this date keeps a repeated import of the same date
            // from piling up duplicate snapshots.
            PreparedStatement psDelete = connection
                    .prepareStatement("DELETE FROM Business_History WHERE InputDate=?");
            psDelete.setString(1, inputDate);
            psDelete.executeUpdate();
            psDelete.close();
        }
        catch (SQLException e1)
        {
            logger.error("\u83b7\u53d6\u6700\u5927\u65e5\u671f\u51fa\u9519\u548c\u5220\u9664\u5386\u53f2\u6570\u636e\u51fa\u9519\uff01", e1);
            throw new GCIException(e1);
        }

        sqlInsertBusiness_History = "insert into BUSINESS_HISTORY"
                + "("
                + "InputDate, SerialNo,"
                + "RelativeSerialNo1, RelativeSerialNo2,"
                + " Balance, NormalBalance, OverdueBalance, DullBalance, BadBalance,"
                + " InterestBalance1, InterestBalance2, FineBalance1, FineBalance2,"
                + " TaBalance, TaInterestBalance, TaTimes, LcaTimes, ExtendTimes,"
                + " MfOrgid, OperateOrgID" + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try
        {
            psInsertBusiness_History = connection
                    .prepareStatement(sqlInsertBusiness_History);
        }
        catch (SQLException e)
        {
            logger.error("\u51c6\u5907\u5bfc\u5165\u6570\u636e\u51fa\u9519", e);
            throw new GCIException(e);
        }
    }

    protected void processRow() throws GCIException
    {
        recordCount++;
        try
        {
            psInsertBusiness_History.setString(1, inputDate);
            psInsertBusiness_History
                    .setString(2, fileResultSet.getString("SerialNo"));
            psInsertBusiness_History.setString(3,
                    fileResultSet.getString("RelativeSerialNo1"));
            psInsertBusiness_History.setString(4,
                    fileResultSet.getString("RelativeSerialNo2"));

            psInsertBusiness_History.setDouble(5,
                    fileResultSet.getDouble("Balance"));
            psInsertBusiness_History.setDouble(6,
                    fileResultSet.getDouble("NormalBalance"));
            psInsertBusiness_History.setDouble(7,
                    fileResultSet.getDouble("OverdueBalance"));
            psInsertBusiness_History.setDouble(8,
                    fileResultSet.getDouble("DullBalance"));
            psInsertBusiness_History.setDouble(9,
                    fileResultSet.getDouble("BadBalance"));

            psInsertBusiness_History.setDouble(10,
                    fileResultSet.getDouble("InterestBalance1"));
            psInsertBusiness_History.setDouble(11,
                    fileResultSet.getDouble("InterestBalance2"));
            psInsertBusiness_History.setDouble(12,
                    fileResultSet.getDouble("FineBalance1"));
            psInsertBusiness_History.setDouble(13,
                    fileResultSet.getDouble("FineBalance2"));

            psInsertBusiness_History.setDouble(14,
                    fileResultSet.getDouble("TaBalance"));
            psInsertBusiness_History.setDouble(15,
                    fileResultSet.getDouble("TaInterestBalance"));
            psInsertBusiness_History.setInt(16,
                    fileResultSet.getInt("TaTimes"));
            psInsertBusiness_History.setInt(17,
                    fileResultSet.getInt("LcaTimes"));
            psInsertBusiness_History.setInt(18,
                    fileResultSet.getInt("ExtendTimes"));

            psInsertBusiness_History.setString(19,
                    fileResultSet.getString("MfOrgid"));
            psInsertBusiness_History.setString(20,
                    fileResultSet.getString("OperateOrgID"));

            psInsertBusiness_History.addBatch();
            insertRowCount++;
            // With commitRecord at 500, the 500th queued row triggers executeBatch and the counter
            // returns to 0, so at most commitRecord rows wait in memory.
            if (insertRowCount >= commitRecord)
            {
                psInsertBusiness_History.executeBatch();
                insertRowCount = 0;
            }
        }
        catch (SQLException e)
        {
            // The statement is closed and cleared before the error is rethrown, so a failed row
            // leaves no open statement behind.
            if (psInsertBusiness_History != null)
            {
                try
                {
                    psInsertBusiness_History.close();
                }
                catch (SQLException e1)
                {
                    logger.warn("\u91ca\u653e\u8d44\u6e90\u672a\u6210\u529f\uff01", e1);
                }
                psInsertBusiness_History = null;
            }
            throw new GCIException("\u63d2\u5165\u6570\u636e\u51fa\u9519", e);
        }
    }

    protected void postProcess() throws GCIException
    {
        GCIException ex = null;
        try
        {
            // Sends the rows queued since the last full batch, for example the final 120 when 1120
            // rows arrive and commitRecord is 500.
            psInsertBusiness_History.executeBatch();
        }
        catch (SQLException e)
        {
            ex = new GCIException("\u63d2\u5165\u6570\u636e\u51fa\u9519", e);
        }

        // The statement is closed even when the final flush failed; that failure is rethrown only
        // after cleanup.
        if (psInsertBusiness_History != null)
        {
            try
            {
                psInsertBusiness_History.close();
            }
            catch (SQLException e)
            {
                logger.warn("\u91ca\u653e\u8d44\u6e90\u672a\u6210\u529f\uff01", e);
            }
        }

        psInsertBusiness_History = null;
        if (ex != null)
            throw ex;
    }
}
