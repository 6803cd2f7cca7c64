/*
 * Streams records of one type out of the database for report generation. init loads a copy of the
 * template, builds the SQL builder, runs a count query to fill the file header, opens a cursor
 * over the base segment and prepares the segment handlers plus one optional type-specific handler.
 * Each getNext call advances that cursor, refills the same Inf object from the row and its related
 * segments, and records the row's key values. Session-ID work is separate: initSessionId must
 * precede keyValue, keyColumns and updateSessionId. close releases the handlers and the cursor.
 */
package com.velvora.app.pbc.ecr.report.message;

import com.velvora.app.pbc.ecr.report.message.db.DataFillHandler;
import com.velvora.app.pbc.ecr.report.message.db.DelFlagHandler;
import com.velvora.app.pbc.ecr.report.message.db.MdfcSgmtHandler;
import com.velvora.app.pbc.ecr.report.message.db.SQLBuilder;
import com.velvora.app.pbc.ecr.report.message.db.SessionIdHandler;
import com.velvora.app.pbc.ecr.report.message.db.SgmtStatementHandler;
import com.velvora.app.pbc.ecr.report.message.form.Head;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

/**
 * 功能描述：数据提供器，逐条读取信息记录并维护期次号
 */
public class DataProvider
{
	// 数据库连接对象
	private Connection conn = null;
	/**
	 * ps and rs first serve the count query inside initHead, which closes them, and are then
	 * reassigned to the base-segment cursor that getNext reads.
	 */
	private PreparedStatement ps = null;
	private ResultSet rs = null;
	// 主键变量
	private String[] keyColumns = null;
	/**
	 * Obtained from sqlBuilder and overwritten by position for every row getNext reads.
	 */
	private String[] keyValues = null;
	
	// 报文文件头
	private Head head = null;
	// 信息记录
	private Inf inf = null;
	// 基础段
	private Sgmt bsSgmt = null;
	
	// SQL语句生成器
	private SQLBuilder sqlBuilder = null;
	// 数据查询器
	private SgmtStatementHandler ssHandler = null;
	// 期次号处理器
	private SessionIdHandler sidHandler = null;
	// 修改段查询器
	private MdfcSgmtHandler mdfcSgmtHandler = null;
	
	//删除数据标志更新
	private DelFlagHandler delHandler = null;
	
	// 统计行数
	private int dateNum = 0;
	
	private String financeCode = null;

	/**
	 * 初始化数据提供器
	 * 
	 * @param code
	 * @param condition
	 * @param hasStartEndDate
	 * @param conn
	 * @param financeCode
	 * @throws Exception
	 */
	public void init(String code, String condition, boolean hasStartEndDate, Connection conn,
			String financeCode) throws Exception
	{
		// Set before initHead runs, because fillHead reads this.financeCode when filling the
		// header.
		this.financeCode = financeCode;
		try
		{
			this.conn = conn;
			// 1、获取相应的信息记录
			this.inf = InfFactory.newInf(code);
			this.bsSgmt = inf.getBsSgmt();
			// 2、构建SQL语句生成器
			String type = inf.getType();
			sqlBuilder = new SQLBuilder();
			sqlBuilder.init(code, bsSgmt, type, condition, hasStartEndDate, financeCode);
			// 3、初始化文件头
			this.initHead(sqlBuilder, code);
			// 4、构建相应的处理器
			this.keyColumns = sqlBuilder.getKeyColumns();
			this.keyValues = sqlBuilder.getKeyValues();
			// Prepared only after initHead has closed the count statement held in the same field.
			this.ps = this.conn.prepareStatement(sqlBuilder.getBsSelectSQL());
			this.ssHandler = new SgmtStatementHandler(this.conn, sqlBuilder);
			this.ssHandler.createStatement(inf);
			// The base cursor is opened last, after every handler it feeds has its statements
			// ready.
			this.rs = ps.executeQuery();
			// 按信息记录类型创建修改段或删除标志处理器
			if (Constant.num_2.equals(type))
			{
				// Only a type equal to num_2 gets a modification handler, and only num_3 or num_4
				// a delete-flag handler. Any other type gets neither, so getMdfc and the delete
				// update in getNext do nothing.
				mdfcSgmtHandler = new MdfcSgmtHandler(this.conn);
				mdfcSgmtHandler.createStatement(code, bsSgmt);
			}
			else if (Constant.num_3.equals(type) || Constant.num_4.equals(type))
			{
				delHandler = new DelFlagHandler(this.conn, sqlBuilder);
				delHandler.createStatement(code, type, bsSgmt);
			}
		}
		catch (Exception ex)
		{
			ARE.getLog().error("初始化数据提供器出现错误，请查看...", ex);
			// Logs and rethrows the same exception, so callers still see the original failure.
			throw ex;
		}
	}

	/**
	 * 初始化期次号
	 * 
	 * @param value
	 * @throws Exception
	 */
	public void initSessionId(String value) throws Exception
	{
		try
		{
			// Uses conn, sqlBuilder and inf from init, so init must run first.
			this.sidHandler = new SessionIdHandler(this.conn, sqlBuilder);
			this.sidHandler.createStatement(inf, value);
		}
		catch (Exception ex)
		{
			ARE.getLog().error("初始化期次号Statement处理器出现错误，请查看...", ex);
			throw ex;
		}
	}

	/**
	 * 获取期次数值
	 * 
	 * @return
	 */
	public String keyValue()
	{
		// Requires initSessionId first; until then sidHandler is null.
		return this.sidHandler.keyValue();
	}

	/**
	 * 获取主键列名
	 * 
	 * @return
	 */
	public String[] keyColumns()
	{
		return this.sidHandler.KeyColumns();
	}

	/**
	 * 初始化文件头,获取记录条数并填充文件头
	 * 
	 * @throws Exception
	 */
	private void initHead(SQLBuilder sqlBuilder, String code) throws Exception
	{
		try
		{
			// 文件头模板原型拷贝
			this.head = InfFactory.newHead();
			// 获取数据条数
			this.ps = this.conn.prepareStatement(sqlBuilder.getCountSQL());
			this.rs = ps.executeQuery();
			// If the count query returns no row, the header stays unfilled and dateNum keeps 0.
			if (rs.next())
			{
				this.dateNum = rs.getInt(1);
				// 填充文件头
				DataFillHandler.fillHead(head, code, this.dateNum, this.financeCode);
			}
		}
		catch (Exception ex)
		{
			ARE.getLog().error("初始化文件头出现错误，请查看...", ex);
			throw ex;
		}
		finally
		{
			// Closed in finally, on success or failure, so init can reuse ps and rs for the base
			// cursor.
			DBManager.close(this.rs);
			DBManager.close(this.ps);
		}
	}

	/**
	 * 返回文件头信息，记录数超过上限时只计上限条数，剩余条数留待下次
	 * 
	 * @return
	 */
	public Head getHead()
	{
		// Writes the count padded to seven digits, e.g. 42 becomes 0000042. If total is the limit
		// plus 250, InfCount gets the padded limit and total becomes 250.
		int cordNum = head.getTotal();
		if (cordNum <= Constant.INfLIMITNUM)
		{
			head.setValue("InfCount",
					new DecimalFormat("0000000").format(cordNum));
		}
		else
		{			
			head.setValue("InfCount", new DecimalFormat("0000000").format(Constant.INfLIMITNUM));
			// Because total is reduced in place, each later call works through the remainder, one
			// limit-sized batch at a time.
			head.setTotal(cordNum - Constant.INfLIMITNUM);
		}
		return head;
	}

	/**
	 * 功能描述：读取下一个数据记录
	 * 
	 * @return
	 */
	public Inf getNext() throws Exception
	{
		try
		{
			// 如果获取下一条信息
			if (this.rs.next())
			{
				// Cleared before filling so values from the previous row are not carried into this
				// one.
				bsSgmt.clearBusiIDSerialNo();

				// 基础段填充
				DataFillHandler.fillSgmt(bsSgmt, this.rs);

				// 保存记录的主键值
				for (int i = 0; i < this.keyColumns.length; i++)
				{
					// Each key column's value is read from this row and written into keyValues at
					// the same index.
					this.keyValues[i] = this.rs.getString(this.keyColumns[i]);
				}

				// 其它段填充
				this.ssHandler.executeQuery();
				// 删除标志更新
				if(delHandler!=null)
					delHandler.executeUpdate();
				// Every call returns the same inf instance, refilled in place, so a caller must
				// finish with one record before asking for the next.
				return inf;
			}
		}
		catch (Exception ex)
		{
			ARE.getLog().error("读取下一个信息记录出现错误，请查看...", ex);
			throw ex;
		}
		// A null return means the cursor is exhausted.
		return null;
	}

	/**
	 * 功能描述： 更新修改段记录
	 * 
	 * @param pki
	 * @throws Exception
	 */
	public void getMdfc(String pki) throws Exception
	{
		// Does nothing unless init created the modification handler for this record type.
		if (this.mdfcSgmtHandler != null)
			this.mdfcSgmtHandler.executeUpdate(pki);
	}
	
	/**
	 * 更新SessionId
	 */
	public void updateSessionId() throws Exception
	{
		try
		{
			this.sidHandler.executeUpdate();
		}
		catch (Exception ex)
		{
			ARE.getLog().error("更新期次号出现错误，请查看...", ex);
			throw ex;
		}
	}
	/**
	 * 回退期次号
	 */
	public void updateBSessionId(String lastSessionId, String SessionId) throws Exception
	{
		try
		{
			// A fresh handler is built for every rollback and is not stored in sidHandler.
			SessionIdHandler sidHandlerB = new SessionIdHandler(this.conn, sqlBuilder);
			sidHandlerB.createStatementB(inf, lastSessionId, SessionId);
			sidHandlerB.executeUpdate();
		}
		catch (Exception ex)
		{
			ARE.getLog().error("更新期次号出现错误，请查看...", ex);
			throw ex;
		}

	}

	/**
	 * 关闭资源
	 */
	public void close()
	{
		// Handlers are closed first, then the base cursor and its statement.
		if (this.ssHandler != null)
		{
			this.ssHandler.close();
		}
		if (this.mdfcSgmtHandler != null)
		{
			this.mdfcSgmtHandler.close();
		}
		if (this.sidHandler != null)
		{
			this.sidHandler.close();
		}
		DBManager.close(this.rs);
		DBManager.close(this.ps);
	}

}
