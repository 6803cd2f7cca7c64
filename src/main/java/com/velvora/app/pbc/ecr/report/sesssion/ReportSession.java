/*
 * Writes report records from the data provider into one or more UTF-8 files. A new numbered
 * session starts whenever the current file holds Constant.INfLIMITNUM records. process drives the
 * loop. newSession picks the next session number for today and the code, builds the file name, and
 * inserts the ECR_SESSION and ECR_REPORTLOGS rows through saveSession. updateSession closes those
 * rows with the status, end time and record count. Records that fail go into ECR_ERROR_TABLE, and
 * their key columns are collected into a where clause handed to updateBSessionId.
 */
package com.velvora.app.pbc.ecr.report.sesssion;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.xml.XMLPacker;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.app.pbc.ecr.report.tools.FileWriteTool;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ReportSession extends Session {
	private String targetDir = "";
	private String sessionid = null;
	private String fileName = null;
	/**
	 * 100 for a normal run and 200 when process fails; updateSession writes it to
	 * ECR_SESSION.STATUS.
	 */
	private int status = 100;
	/**
	 * Counts the records written to the current file; updateSession reports it as REPORTTOTAL.
	 */
	private int num = 0;  

	@Override
	protected boolean process() throws ECRException {
		// Starting at the limit forces the first record to open a session and a file.
		num = Constant.INfLIMITNUM;
		this.status = 100;
		XMLPacker packer = new XMLPacker();
		FileWriteTool tool = new FileWriteTool();
		try {
			Inf next = dataProvider.getNext();
			String whereClause = "";
			while (next != null) {
				try {
					// start a new session file once the current one reaches the record limit
					if (num >= Constant.INfLIMITNUM) {
						// sessionid is null only before the first file of a run, so there is no
						// file to close or row to finish yet.
						if (sessionid != null) {
							tool.close();
							updateSession();
						}
						newSession();
						dataProvider.initSessionId(sessionid);
						dataProvider.getMdfc(sessionid);
						tool.open(this.targetDir + File.separator
								+ this.fileName, "utf-8");
						tool.write(packer.packHead(dataProvider.getHead()));
						num = 0;
					}
					tool.write(packer.packInf(next));
					num++;
				} catch (Exception e) {
					ARE.getLog().error("报文生成流程出现错误，请查看..." + e);
					// A failing record is logged and skipped, and the loop goes on with the next
					// one. Its key is added to the exclusion clause.
					whereClause = ErrorTable(whereClause);
				}
				next = dataProvider.getNext();
			}
			// whereClause holds one " and column<>'value' " group per key column of each failed
			// record, and is empty when none failed.
			dataProvider.updateBSessionId(sessionid,whereClause);
		} catch (Exception e) {
			ErrorTable();
			ARE.getLog().error("报文生成流程出现错误，请查看..." + e);
			this.status = 200;
			return false;
		} finally {
			tool.close();
			updateSession();
			sessionid = null;
		}
		return true;
	}

	/**
	 * Logs the current record's key into ECR_ERROR_TABLE with the session id, code, bizDate and
	 * FinanceCode; SQL errors are only logged.
	 */
	public void ErrorTable() {
		String KeyValue = dataProvider.keyValue();
		try {
			PreparedStatement pst = conn
					.prepareStatement("insert into ECR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			pst.setString(1, sessionid);
			pst.setString(2, this.code);
			pst.setString(3, ARE.getProperty("bizDate"));
			pst.setString(4, KeyValue);
			pst.setString(5, ARE.getProperty("FinanceCode"));
			pst.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().info("更新错误数据记录表出错，请查看！" + e);
			e.printStackTrace();
		}
	}

	/**
	 * KeyValue parts split on '@' match keyColumns in order; an empty part is kept. Single
	 * quotes are doubled. For example, columns {A,B} and "x@o'k" append " and A<>'x'  and
	 * B<>'o''k' ".
	 */
	public String ErrorTable(String whereClause) {
		String KeyValue = dataProvider.keyValue();
		PreparedStatement pst = null;
		try {
			pst = conn
					.prepareStatement("insert into ECR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			pst.setString(1, sessionid);
			pst.setString(2, this.code);
			pst.setString(3, ARE.getProperty("bizDate"));
			pst.setString(4, KeyValue);
			pst.setString(5, ARE.getProperty("FinanceCode"));
			pst.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().info("更新错误数据记录表出错，请查看！" + e);
			e.printStackTrace();
		} finally {
			DBManager.close(pst);
		}
		String[] KeyValueSum = KeyValue.split("@", -1);
		String[] KeyColumns = dataProvider.keyColumns();
		for (int i = 0; i < KeyColumns.length; i++) {
			whereClause = whereClause + " and " + KeyColumns[i] + "<>'"
					+ KeyValueSum[i].replace("'", "''") + "' ";
		}

		return whereClause;
	}

	/**
	 * Numbers sessions per code per day. It reads the largest SESSIONID whose CREATETIME starts
	 * with today's yyyy/MM/dd, parses the characters from index 11 on as the counter and adds 1.
	 * When no row matches, it uses baseMessageNumber, default 1.
	 */
	private void newSession() throws Exception {
		String createTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
		ResultSet rs = null;
		PreparedStatement pst = null;
		String sql = "select max(SESSIONID) from ECR_SESSION where MESSAGEFILECLASS=? "
				+ "and CREATETIME like ?";
		try {
			pst = conn.prepareStatement(sql);
			pst.setString(1, this.code);
			pst.setString(2, new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "%");
			rs = pst.executeQuery();
			if (rs.next()) {
				int base = 0;
				String maxSessionId = rs.getString(1);
				if (maxSessionId == null) {
					base = ARE.getProperty("baseMessageNumber", 1);
				} else {
					base = Integer.valueOf(maxSessionId.substring(11)).intValue() + 1;
				}
				// Example: base 7 gives the suffix 00007 after yyyyMMdd and the code when the code
				// ends in 0, and 007 otherwise.
				if (this.code.endsWith("0"))
					sessionid = (createTime + this.code + new DecimalFormat(
							"00000").format(base));
				else
					sessionid = (createTime + this.code
							+ new DecimalFormat("000").format(base));
			} else {
				ARE.getLog().error("报文生成获取期次号时出现错误，请查看...");
				throw new ECRException("报文生成获取期次号时出现错误，请查看...");
			}
		} catch (SQLException e) {
			ARE.getLog().error("报文生成获取期次号时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(pst);
		}
		StringBuffer fName = new StringBuffer();
		fName.append(ARE.getProperty("FinanceCode"));
		fName.append(sessionid.substring(0, 11));
		fName.append(Constant.num_0);
		// Skips two more characters for codes ending in 0. With an 11-character date-and-code
		// prefix, only the last three of the five counter digits go into the name.
		if (this.code.endsWith("0"))
			fName.append(sessionid.substring(13));
		else {
			fName.append(sessionid.substring(11));
		}
		fName.append("0.txt");
		this.fileName = fName.toString();
		saveSession();
	}

	/**
	 * Inserts the session row with REPORTSTATUS 0 and a report-log row keyed by the session id. A
	 * SQL failure is rethrown through newSession, and in process it lands in the per-record
	 * handler.
	 */
	private void saveSession() throws Exception {
		String createTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		ResultSet rs = null;
		PreparedStatement pst = null;
		String sqlses = "insert into ECR_SESSION (SESSIONID,APPLICATIONCODE,MESSAGEFILECLASS,CREATETIME,FINANCECODE,REPORTFILENAME,REPORTSTATUS,OCCURDATE,FILEPATH) values (?,?,?,?,?,?,?,?,?)";
		try {
			pst = conn.prepareStatement(sqlses);
			pst.setString(1, sessionid);
			pst.setInt(2, 1);
			pst.setString(3, this.code);
			pst.setString(4, this.timeFormat.format(new Date()));
			pst.setString(5, ARE.getProperty("FinanceCode"));
			pst.setString(6, this.fileName);
			pst.setInt(7, 0);
			pst.setString(8, createTime);
			pst.setString(9, this.targetDir);
			pst.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("保存会话信息时出现错误，请查看...", e1);
			throw e1;
		} finally {
			DBManager.close(rs);
			DBManager.close(pst);
		}
		String sqlreport = "insert into ECR_REPORTLOGS (RLOGNO,VCHANNEL,APPLICATIONCODE,SESSIONID,StartTime) values (?,?,?,?,?)";
		try {
			pst = conn.prepareStatement(sqlreport);
			pst.setString(1, sessionid);
			pst.setString(2, "BATCH");
			pst.setInt(3, 1);
			pst.setString(4, sessionid);
			pst.setString(5, this.timeFormat.format(new Date()));
			pst.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("保存文件日志信息时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(pst);
		}
	}

	/**
	 * Errors here are only logged, so it can run in process's finally without replacing the
	 * original exception.
	 */
	private void updateSession() {
		PreparedStatement pst = null;
		String createTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String sqlses = "update ECR_SESSION set STATUS=?,EndTime=? where SESSIONID=? ";
		try {
			pst = conn.prepareStatement(sqlses);
			pst.setInt(1, this.status);
			pst.setString(2, this.timeFormat.format(new Date()));
			pst.setString(3, sessionid);
			pst.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("更新会话信息时出现错误，请查看...", e1);
		} finally {
			DBManager.close(pst);
		}
		String sqlreport = "update ECR_REPORTLOGS set REPORTTOTAL=?,EndTime=?,OCCURDATE=? where SESSIONID=? ";
		try {
			pst = conn.prepareStatement(sqlreport);
			pst.setInt(1, this.num);
			pst.setString(2, this.timeFormat.format(new Date()));
			pst.setString(3, createTime);
			pst.setString(4, sessionid);
			pst.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("更新文件日志信息时出现错误，请查看...", e);
		} finally {
			DBManager.close(pst);
		}
	}

	public String getTargetDir() {
		return this.targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	@Override
	protected String getSessionType() {
		return Constant.REPORT;
	}
}
