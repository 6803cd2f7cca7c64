/*
 * Streams records from DataProvider into one or more UTF-8 TXT report files under the target
 * directory, starting a new file whenever the per-file row limit is reached. init must return true
 * before run is called, because it reads the limit, opens the connection and prepares the
 * provider, and run uses all three. Each file gets a session id and a file name from newSession,
 * which inserts session and log rows; updateSession later completes those rows with a status and a
 * row count. A record that fails is written to PIDR_ERROR_TABLE, and its key becomes an exclusion
 * condition passed back to the provider. run releases the provider and the connection when it
 * ends.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.app.pbc.pidr.report.message.DataProvider;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.xml.XMLPacker;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.app.pbc.pidr.report.tools.FileWriteTool;
import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这是一个报文生成的处理器。
 * 
 * 用途：通过数据提供器获得数据，随后组装为TXT报文文件。
 * 
 * */
public class ReportProcessHandler implements Runnable{

	private String code = "";	//报文号
	private Connection conn = null;
	
	DataProvider dataProvider = null;   //数据提供器
	
	private String targetDir = "";		//目标文件夹。

	private String sessionid = null;    // 会话号
	private String fileName = null;	    // 文件名
	/**
	 * Final status written by updateSession: it stays 100 unless run's outer catch sets 200, while
	 * saveSession first inserts 0.
	 */
	private int status = 100;		    // 生成文件的状态
	/**
	 * This counter also triggers rollover and is stored as REPORTTOTAL, so it holds the count for
	 * the current file only.
	 */
	private int num = 0;			    // 当前文件已写入的记录条数
	private int fileMaxRows = 0;        // 单个文件最大的记录条数

	protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private String pidr_FinanceCode = "";

	/**初始化入口：报文号，目标文件夹，法人标识。
	 * 参数：
	 * code: 报文号
	 * targetDir: 目标文件夹路径。
	 * pidr_FinanceCode: 法人标识。
	 * */
	protected boolean init(String code,String targetDir,String pidr_FinanceCode){
		this.pidr_FinanceCode = pidr_FinanceCode;
		try {
			// An unparseable infLimitNum value falls back to 1,000,000 rows per file.
			fileMaxRows = Integer.valueOf(ARE.getProperty("infLimitNum"));
		} catch (NumberFormatException e1) {
			fileMaxRows = 1000000;
		}
		try{
			this.code = code;
			this.targetDir = targetDir;
			conn = DBManager.getConnection();
		}catch (SQLException e) {
			ARE.getLog().error("获取数据库连接出现错误，请查看...",e);
			return false;
		}
		// A false return from either failure tells the caller not to run, since run relies on conn
		// and dataProvider.
		dataProvider = new DataProvider();
		try {
			dataProvider.init(code, null, false, conn, pidr_FinanceCode);
			return true;
		} catch (Exception e) {
			ARE.getLog().error("初始化数据提供器出现错误，请查看...", e);
			return false;
		}
	}
	
	public final void run() {
		ARE.getLog().info("人行金融机构号为："+pidr_FinanceCode+"报文"+this.code+"报文生成开始");
		num = fileMaxRows; // 使第一条记录时就打开新文件
		XMLPacker packer = new XMLPacker();
		FileWriteTool tool = new FileWriteTool();
		Inf obj = null;
		String errors = "";
		try {
			obj = dataProvider.getNext(); // 获取第一条记录
			/**达到最大记录数就使用新的文件*/
			while(obj!=null){
				try{
					// Rollover example: with a limit of 3, records 1 to 3 go to the first file,
					// and record 4 closes that file, updates its session and opens a second one.
					if(this.num >= fileMaxRows){
						//若已有打开的文件，关闭该文件并更新其会话状态。
						if (sessionid != null) {
							tool.close();
							this.updateSession();
						}
						//生成新的文件名，设定新的会话号，保存会话记录和日志记录。
						this.newSession();
						// The provider must receive the new session id before the header and the
						// records are packed.
						dataProvider.initSessionId(sessionid);
						//打开新文件
						tool.open(targetDir + File.separator+fileName, "utf-8");
						//打包报文头
						tool.write(packer.packHead(dataProvider.getHead()));
						//将记数器置为零
						num = 0;
					}
					dataProvider.getMdfc(sessionid);
					tool.write(packer.packInf(obj, conn));
					this.num++;
				}catch (Exception e) {
					ARE.getLog().error("人行金融机构号为："+pidr_FinanceCode+"报文"+this.code+"某条记录生成异常..."+e);
					// A failed record is not fatal: its key goes to the error table and is
					// appended to errors, and the loop moves on to the next record.
					errors = errorTable(errors);
				}
				obj = dataProvider.getNext();
			}
			
			// Hands the last session id and the accumulated exclusion conditions for failed
			// records to the provider.
			dataProvider.updateBSessionId(sessionid,errors);
			ARE.getLog().info("人行金融机构号为："+pidr_FinanceCode+"报文"+this.code+"生成报文结束");
		} catch (Exception e) {
			// Failures outside a single record, such as in getNext, record the current key through
			// errKeyValue and mark the session 200.
			errorTable();
			ARE.getLog().error("人行金融机构号为："+pidr_FinanceCode+"报文"+this.code+"生成报文出现错误，请查看..."+e);
			status = 200;
		}finally{
			// The file is closed before updateSession so the last file's row count is stored;
			// sessionid is then cleared and the connection released, so another run needs a new
			// init.
			tool.close();
			updateSession();
			sessionid = null;
			clearResource();
		}
	}
	
	/**
	 * Called only from run's outer catch; unlike the overload, it adds no exclusion condition.
	 */
	public void errorTable(){
		String errKeyValue =dataProvider.errKeyValue();
		try {
			PreparedStatement state = conn.prepareStatement(
					"insert into PIDR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			state.setString(1, sessionid);
			state.setString(2, this.code);
			state.setString(3, ARE.getProperty("bizDate"));
			state.setString(4, errKeyValue);
			state.setString(5, pidr_FinanceCode);
			state.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("更新错误数据记录表出错，请查看！"+e1);
		}
	}

	/**
	 * Key values are split on "@" and matched by position to keyColumns; names without a matching
	 * value are skipped. Example: "A1@B2" with {ID, SEQ} appends " and ID<>'A1'  and SEQ<>'B2' ".
	 */
	public String errorTable(String errors){
		String keyValue =dataProvider.keyValue();
		PreparedStatement state = null;
		try {
			state = conn.prepareStatement(
					"insert into PIDR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			state.setString(1, sessionid);
			state.setString(2, this.code);
			state.setString(3, ARE.getProperty("bizDate"));
			state.setString(4, keyValue);
			state.setString(5, pidr_FinanceCode);
			state.executeUpdate();
		} catch (SQLException e1) {
			ARE.getLog().error("更新错误数据记录表出错，请查看！"+e1);
		} finally {
			DBManager.close(state);
		}
		String values[] = keyValue.split("@", -1);
		String names[] = dataProvider.keyColumns();
		for (int i = 0; i < names.length && i < values.length; i++) {
			errors = errors+" and "+names[i]+"<>'"+values[i].replace("'", "''")+"' ";
		}
		return errors;
	}

	/**
	 * 生成新的文件名，包含新的会话号。
	 * */
	private void newSession() throws Exception {
		/**
		 * 会话号的规则：当天日期（yyyyMMdd）+ 报文号 + 期次号。
		 */

		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		ResultSet rs = null;
		PreparedStatement pps = null;

		String tableName = ""; //期次表
		String columnName = "";//期次列
		String serial = "";
		
		// Looks up which table and column feed the period counter for this report code; if no
		// Report_SerialNo row exists, both stay empty.
		String pidr_SerialNo = "select tableName,columnName from Report_SerialNo where reportCode=?";

		try {
			pps = conn.prepareStatement(pidr_SerialNo);
			pps.setString(1, this.code);
			rs = pps.executeQuery();
			if (rs.next()) {
				tableName = rs.getString("tableName");
				columnName = rs.getString("columnName");
			}
			// Only the characters from index 12 onward are kept as the period number.
			serial = DBKeyUtil.getSerialNo(tableName, columnName).substring(12);
		} catch (SQLException e) {
			ARE.getLog().error("报文生成获取期次号时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(pps);
		}
		
		// The period is the generated serial's last four digits, for example 42. Codes ending in
		// "0" pad it to 5 digits ("00042") and others to 3 digits ("042").
		int i = Integer.parseInt(serial);
		if (this.code.endsWith("0")) {
			sessionid = date + this.code + (new DecimalFormat(
			"00000").format(i));
		} else {
			sessionid = date + this.code + (new DecimalFormat(
			"000").format(i));
		}
		
		StringBuffer buf = new StringBuffer();
		//文件名：金融机构号 + 会话号前11位 + "0" + 会话号其余部分 + "0.txt"。
		buf.append(pidr_FinanceCode);
		// For a three-character code "XY0" and period 42, sessionid is the date plus "XY0" plus
		// "00042", and the name becomes the finance code, the date plus "XY0", then "0", then
		// "042" and "0.txt"; for "XY1" the part from index 11 is also "042".
		buf.append(sessionid.substring(0, 11));
		buf.append("0");
		if (this.code.endsWith("0")) {
			buf.append(sessionid.substring(13));
		}else{
			buf.append(sessionid.substring(11));
		}
		buf.append("0.txt");

		
		fileName = buf.toString();
		saveSession();
	}

	/**
	 * 保存会话信息，同时也记录生成文件日志。
	 */
	private void saveSession() throws SQLException {
		
		// occurTime holds only the day, while CREATETIME uses timeFormat with seconds.
		String occurTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		
		ResultSet rs = null;
		PreparedStatement pps = null;

		String sql = "insert into PIDR_SESSION (SESSIONID,MESSAGEFILECLASS,CREATETIME,MNGMTORGCODE,REPORTFILENAME,STATUS,OCCURDATE,FILEPATH) values (?,?,?,?,?,?,?,?)";
		
		try {
			pps = conn.prepareStatement(sql);
			pps.setString(1, sessionid);
			pps.setString(2, this.code);
			pps.setString(3, this.timeFormat.format(new Date()));
			pps.setString(4, pidr_FinanceCode);
			pps.setString(5, fileName);
			// Status 0 marks a session whose file is still being written; updateSession replaces
			// it.
			pps.setInt(6, 0);
			pps.setString(7, occurTime);
			pps.setString(8, this.targetDir);
			pps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("保存会话信息时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(pps);
		}
		
		String logSql = "insert into PIDR_REPORTLOGS (RLOGNO,VCHANNEL,SESSIONID,StartTime,OccurDate) values (?,?,?,?,?)";
	
		try {
			pps = conn.prepareStatement(logSql);
			// The log row reuses the session id as its own key, so each file gets one log row
			// keyed like its session.
			pps.setString(1, sessionid);
			pps.setString(2, "BATCH");
			pps.setString(3, sessionid);
			pps.setString(4, this.timeFormat.format(new Date()));
			pps.setString(5, occurTime);
			pps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("保存文件日志信息时出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
			DBManager.close(pps);
		}
	}
	/**
	 * 更新会话与文件信息,以及文件生成情况
	 */
	private void updateSession() {
		
		// Errors are only logged here, because run calls this at each rollover and in its finally
		// block and must carry on.
		PreparedStatement pps = null;
		
		String nowDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

		String sessionSql = "update PIDR_SESSION set STATUS=?,EndTime=?,OCCURDATE=? where SESSIONID=? ";
		
		try {
			pps = conn.prepareStatement(sessionSql);
			pps.setInt(1, this.status);
			pps.setString(2, this.timeFormat.format(new Date()));
			pps.setString(3, nowDate);
			pps.setString(4, sessionid);
			pps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("更新会话信息时出现错误，请查看...", e);
		} finally {
			DBManager.close(pps);
		}
		
		String logSql = "update PIDR_REPORTLOGS set REPORTTOTAL=?,EndTime=? where SESSIONID=? ";

		try {
			pps = conn.prepareStatement(logSql);
			// num is the count of records in the current file, not in the whole run.
			pps.setInt(1, this.num);
			pps.setString(2, this.timeFormat.format(new Date()));
			pps.setString(3, sessionid);
			pps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().error("更新文件日志信息时出现错误，请查看...", e);
		} finally {
			DBManager.close(pps);
		}
	}

	/**
	 * Closes the provider and then the connection; run calls this once at the end.
	 */
	public void clearResource() {
		if(dataProvider!=null)dataProvider.close();
		DBManager.close(conn);
	}
	
}
