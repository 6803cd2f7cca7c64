/*
 * Writes records from the data provider into report files, starting a new file and session
 * whenever the current file holds the configured record limit. process drives the flow: newSession
 * reserves the next period number, builds the file name and inserts the session and log rows
 * through saveSession. Records are then packed to XML and written, and updateSession stamps
 * status, end time and record count. Records that fail to pack are logged, stored in the error
 * table and turned into a filter for the provider. The fields sessionid, fileName, num and status
 * carry state between these steps, so the calls must run in this order.
 */
package com.velvora.app.pbc.pidr.report.sesssion;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.xml.XMLPacker;
import com.velvora.app.pbc.pidr.report.tools.Constant;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.app.pbc.pidr.report.tools.FileWriteTool;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 报文上报会话
 */
public abstract class ReportSession extends Session {

	/**
	 * Directory the report files are written into; it is also saved as FILEPATH on each session
	 * row.
	 */
	private String targetDir = "";// 生成的目标文件地址

	private String sessionid = null;// 报送的session 编号

	private String fileName = null;// 报送的文件名

	/**
	 * updateSession writes 100 after a normal run and 200 after process aborts.
	 */
	private int status = 100;// 报送状态

	/**
	 * Records written to the current file; updateSession stores it as REPORTTOTAL.
	 */
	private int num = 0;// 文件上报的数量

	@Override
	protected boolean process() throws PIDRException {
		// Starting at the limit makes the first record open a session and file before anything is
		// written.
		num = Constant.INfLIMITNUM;
		status = 100;
		XMLPacker packer = new XMLPacker();
		FileWriteTool tool = new FileWriteTool();
		try {
			Inf ml = dataProvider.getNext();
			String extractWhere = "";// 错误数据过滤语句
			while (ml != null) {
				try {
					// 上报数据达到一定数量 将剩下的数据放入到下一个报文
					if (num >= Constant.INfLIMITNUM) {
						// Null only before the first file of a run, so there is nothing yet to
						// close or update.
						if (sessionid != null) {
							tool.close();
							this.updateSession();// 更新辅助表
						}
						newSession();// 创建新的session
						dataProvider.initSessionId(sessionid);
						dataProvider.getMdfc(sessionid);
						// The path depends on fileName, so this must follow newSession.
						tool.open(targetDir + File.separator + fileName,"utf-8");
						tool.write(packer.packHead(dataProvider.getHead()));// 生成报文头
						// Reset after the header so the count covers records only; with a limit of
						// 2 and 5 good records, the files hold 2, 2 and 1.
						num = 0;
					}
					tool.write(packer.packInf(ml,conn));
					num++;
				} catch (Exception e) {
					// A failing record is skipped rather than ending the run; num is not
					// increased, and its key is stored and appended to extractWhere.
					ARE.getLog().error("报文生成流程出现错误，请查看..." + e);// 忽略错误的信息
					extractWhere = errorTable(extractWhere);
				}
				ml = dataProvider.getNext();
			}
			// The accumulated filter lets the provider leave out the failed keys when it marks
			// records with this session id.
			dataProvider.updateBSessionId(sessionid, extractWhere);//当前session信息更新
		} catch (Exception e) {
			errorTable();
			ARE.getLog().error("报文生成流程出现错误，请查看..." + e);
			// 操作失败退出
			status = 200;
			return false;
		} finally {
			// Runs on success and failure alike, so the last file is closed and its session row
			// gets the final status and count.
			tool.close();
			// 生成完成后需要更新辅助表
			updateSession();
			// session 编号重置
			sessionid = null;
		}
		return true;
	}

	/**
	 * Stores the provider's current key under the current session and business code without
	 * building a filter; process uses it when the whole run fails.
	 */
	public void errorTable() {
		String keyvalue = dataProvider.keyValue();
		try {
			PreparedStatement stmt = conn.prepareStatement("insert into PIDR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			stmt.setString(1, sessionid);
			stmt.setString(2, code);
			stmt.setString(3, ARE.getProperty("bizDate"));
			stmt.setString(4, keyvalue);
			stmt.setString(5, ARE.getProperty("FinanceCode"));
			stmt.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("更新错误数据记录表出错，请查看！" + e1);
		}
	}

	/**
	 * Records the current key, then returns whereClause with one "column<>'value'" term per key
	 * column. keyValue() holds one "@"-ended part per key column, in the same order, and an empty
	 * part is kept. For example, columns A,B with key "x@y" add " and A<>'x'  and B<>'y' ".
	 */
	public String errorTable(String whereClause) {
		String keyvalue = dataProvider.keyValue();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("insert into PIDR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			stmt.setString(1, sessionid);
			stmt.setString(2, code);
			stmt.setString(3, ARE.getProperty("bizDate"));
			stmt.setString(4, keyvalue);
			stmt.setString(5, ARE.getProperty("FinanceCode"));
			stmt.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("更新错误数据记录表出错，请查看！" + e1);
		} finally {
			DBManager.close(stmt);
		}
		// Limit -1 keeps trailing empty parts, so "x@" still yields an empty value for the second
		// column.
		String keyValues[] = keyvalue.split("@", -1);
		String[] keyColumn = dataProvider.keyColumns();
		for (int i = 0; i < keyColumn.length; i++) {
			// 单引号转义，避免拼接的过滤语句被数据内容破坏
			whereClause += " and " + keyColumn[i] + "<>'" + keyValues[i].replace("'", "''") + "' ";
		}
		return whereClause;
	}

	private void newSession() throws Exception {
		/**
		 * session编号：yyyyMMdd + 业务代码 + 期次号，
		 * 业务代码以0结尾时期次号为5位，否则为3位
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String createTime = sdf.format(new Date());
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Matching CREATETIME on today's "yyyy/MM/dd" prefix works because saveSession stores it
		// with timeFormat, which starts with that pattern.
		String sql = "select max(SESSIONID) from PIDR_SESSION where MESSAGEFILECLASS=? and CREATETIME like ?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, code);
			stmt.setString(2, new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "%");
			rs = stmt.executeQuery();
			if (rs.next()) {
				// 数据库中现存的期次值
				int tempNo = 0;
				// Index 11 skips the 8-digit date and a 3-character business code, leaving the
				// period number; a maximum id ending in 00041 gives 42.
				String maxSessionId = rs.getString(1);
				if (maxSessionId == null)// 赋予基数值
					tempNo = ARE.getProperty("baseMessageNumber", 1);
				else
					// 期次+1
					tempNo = Integer.valueOf(maxSessionId.substring(11)) + 1;
				// For period 7, a code ending in "0" gets "00007" and any other code gets "007".
				if (code.endsWith("0"))
					sessionid = createTime + code + new DecimalFormat("00000").format(tempNo);
				else
					sessionid = createTime + code + new DecimalFormat("000").format(tempNo);
			} else {
				ARE.getLog().error("报文生成获取期次号时出现错误，请查看...");
				throw new PIDRException("报文生成获取期次号时出现错误，请查看...");
			}
		} catch (SQLException e) {
			ARE.getLog().error("报文生成获取期次号时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		// 生成文件名称
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(ARE.getProperty("FinanceCode"));// 金融机构代码
		sbuffer.append(sessionid.substring(0, 11));// 业务日期与业务代码
		sbuffer.append("0");// 上报类型：标准报送填0
		// For a code ending in "0", substring(13) drops the first two of the five period digits,
		// so 00007 becomes 007; either way the name gets three digits here.
		if (code.endsWith("0"))// 法人数据
			sbuffer.append(sessionid.substring(13));
		else
			// 自然人数据
			sbuffer.append(sessionid.substring(11));
		sbuffer.append("0.txt");
		fileName = sbuffer.toString();
		// The session row exists before any record is written, so a failed run still leaves a row
		// for updateSession to mark.
		saveSession();// 保存session信息
	}

	/**
	 * description: 保存session信息
	 */
	private void saveSession() throws SQLException {
		// This day-only value fills OCCURDATE, while CREATETIME gets the full timestamp from
		// timeFormat.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String createTime = sdf.format(new Date());
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sql = "insert into PIDR_SESSION (SESSIONID,APPLICATIONCODE,"
				+ "MESSAGEFILECLASS,CREATETIME,FINANCECODE,REPORTFILENAME,REPORTSTATUS,OCCURDATE,FILEPATH) values (?,?,?,?,?,?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, sessionid);// session 编号
			stmt.setInt(2, 1);// 应用代码
			stmt.setString(3, code);// 当前的业务代码
			stmt.setString(4, timeFormat.format(new Date()));// session创建时间
			stmt.setString(5, ARE.getProperty("FinanceCode"));// 金融机构代码
			stmt.setString(6, fileName);// 生成的报送文件名
			stmt.setInt(7, 0);// 报送文件状态为 0未操作
			stmt.setString(8, createTime);// 报送的日期
			stmt.setString(9, targetDir);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("保存会话信息时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		// RLOGNO reuses the session id, so each session gets one log row, which updateSession
		// later finds by SESSIONID.
		String sql1 = "insert into PIDR_REPORTLOGS (RLOGNO,VCHANNEL,APPLICATIONCODE,SESSIONID,StartTime) values (?,?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql1);
			stmt.setString(1, sessionid);// session 编号
			stmt.setString(2, "BATCH");
			stmt.setInt(3, 1);// 应用代码
			stmt.setString(4, sessionid);// session 编号
			stmt.setString(5, timeFormat.format(new Date()));
			stmt.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("保存文件日志信息时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
	}

	/**
	 * description: 报送完成后更新session信息
	 */
	private void updateSession() {
		PreparedStatement stmt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String createTime = sdf.format(new Date());
		String sql = "update PIDR_SESSION set STATUS=?,EndTime=? where SESSIONID=? ";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, status);// 报送完成后的状态
			stmt.setString(2, timeFormat.format(new Date()));// 更新结束时间
			stmt.setString(3, sessionid);// 当前session编号
			stmt.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("更新会话信息时出现错误，请查看...", e);
		} finally {
			DBManager.close(stmt);// 资源回收
		}
		// At this point num is the count of records written to the file just closed.
		String sql1 = "update PIDR_REPORTLOGS set REPORTTOTAL=?,EndTime=?,OCCURDATE=? where SESSIONID=? ";
		try {
			stmt = conn.prepareStatement(sql1);
			stmt.setInt(1, num);// 报送的记录数
			stmt.setString(2, timeFormat.format(new Date()));// 更新结束时间
			stmt.setString(3, createTime);
			stmt.setString(4, sessionid);// 当前session编号
			stmt.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("更新文件日志信息时出现错误，请查看...", e);
			return;
		} finally {
			DBManager.close(stmt);// 资源回收
		}
	}

	@Override
	protected String getSessionType() {
		// initARE stores this as the TaskType property.
		return "report";
	}

	/**
	 * @return the targetDir
	 */
	public String getTargetDir() {
		return targetDir;
	}

	/**
	 * @param targetDir
	 *            the targetDir to set
	 */
	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

}
