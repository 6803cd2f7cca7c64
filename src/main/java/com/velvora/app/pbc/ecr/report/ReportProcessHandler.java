/*
 * Writes one report type's records from a DataProvider into one or more UTF-8 text files, each
 * starting with a header and holding at most fileMaxRows records. init must run first: it loads
 * the row cap, opens the shared Connection and prepares the provider. run then pulls records,
 * rolls over to a new session and file whenever the cap is reached, and records each session in
 * ECR_SESSION and ECR_REPORTLOGS. Records that fail to write are stored in ECR_ERROR_TABLE, and
 * their keys build an exclusion clause that is handed back to the provider. run releases the
 * connection and provider when it finishes, so an instance serves a single run.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.app.pbc.ecr.report.message.DataProvider;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.xml.XMLPacker;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.app.pbc.ecr.report.tools.FileWriteTool;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 报文生成处理类
 * 
 *
 */
public class ReportProcessHandler implements Runnable{
	
	private String code = "";					//报文代码
	private Connection conn = null;
	
	DataProvider dataProvider = null;
	
	private String targetDir = "";					//文件路径
	private String sessionid = null;				//S期次号
	private String fileName = null;
	/**
	 * Saved to ECR_SESSION as the session status; only a failure outside the per-record handling
	 * in run sets it to 200, and nothing resets it.
	 */
	private int status = 100;						//100-成功，200-失败
	/**
	 * Counts records written to the current file. When run ends it holds only the last file's
	 * count, which updateSession stores as REPORTTOTAL.
	 */
	private int num = 0;							//记录总条数
	private int fileMaxRows = 0;					//最大条数
	
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	private String ecr_FinanceCode = ""; //人行金融机构号
	
	/**
	 * 报文生成处理类初始化方法实现
	 * 
	 * @param String message_code  -  报文代码
	 * @param String targetDir  -  文件路径
	 * @return boolean
	 */
	protected boolean init(String message_code,String targetDir,String ecr_FinanceCode){
		this.ecr_FinanceCode = ecr_FinanceCode;
		
		//文件最大条数
		try{
			// A value that is not an integer falls back to one million rows per file.
			fileMaxRows = Integer.valueOf(ARE.getProperty("infLimitNum"));
		}catch(NumberFormatException nfe){
			fileMaxRows = 1000000;
		}
		
		//获取数据库连接
		try {
			code = message_code;
			this.targetDir = targetDir;
			conn = DBManager.getConnection();
		} catch (SQLException e) {
			ARE.getLog().error("获取数据库连接出现错误，请查看...",e);
			return false;
		}
		
		//初始化数据提供器
		dataProvider = new DataProvider();
		try {
			// The provider gets this same connection, which clearResource closes after closing the
			// provider.
			dataProvider.init(message_code,null,false,conn,ecr_FinanceCode);
		} catch (Exception e) {
			ARE.getLog().error("初始化数据提供器出现错误，请查看...",e);
			return false;
		}
		return true;
	}
	
	/**
	 * 报文生成处理类运行方法实现
	 */
	public final void run() {
		//定义报文信息（头信息、信息、尾信息）
		Inf inf = null;
		ARE.getLog().info("人行金融机构号为："+ecr_FinanceCode+"报文"+code+"报文生成开始");
		// Starting at the cap makes the first record open a session and file, so nothing is
		// created when the provider has no records.
		num = fileMaxRows;
		XMLPacker packer = new XMLPacker();
		FileWriteTool tool = new FileWriteTool();
		try{
			inf = dataProvider.getNext();
			String where = "";
			while(inf != null){
				try{
					// Rollover example: with fileMaxRows 2 and five records, the files hold 2, 2
					// and 1 records.
					if(num >= fileMaxRows){
						// The previous file is closed and its session updated before the next one
						// starts; this is skipped for the first file, when no session exists yet.
						if(sessionid != null){
							tool.close();
							updateSession();
						}
						newSession();
						dataProvider.initSessionId(sessionid);	//初始化SessionId
						tool.open(targetDir+File.separator+fileName, "utf-8");
						tool.write(packer.packHead(dataProvider.getHead()));	//写入文件头
						num = 0;
					}
					dataProvider.getMdfc(sessionid);		//修改数据
					tool.write(packer.packInf(inf));			//写入报文信息
					num++;
				}catch(Exception e){
					ARE.getLog().error("人行金融机构号为："+ecr_FinanceCode+"报文"+code+"某条记录生成异常..."+e);
					where = ErrorTable(where);
				}
				inf = dataProvider.getNext();
			}
			// The accumulated exclusions go to the provider together with the last session id.
			dataProvider.updateBSessionId(sessionid,where);
			ARE.getLog().info("人行金融机构号为："+ecr_FinanceCode+"报文"+code+"生成报文结束");
		}catch(Exception e){
			// An error outside the per-record handling marks the session as failed with status
			// 200.
			ErrorTable();
			ARE.getLog().error("人行金融机构号为："+ecr_FinanceCode+"报文"+code+"生成报文出现错误，请查看..."+e);
			status = 200;
		}finally{
			// Runs on every path: closes the file, writes the final status and count for the last
			// session, then closes the provider and connection.
			tool.close();
			updateSession();
			sessionid = null;
			clearResource();
		}
	}
	
	/**
	 * Logs the provider's current key under the current session and report code, with the bizDate
	 * property as the occurrence date; insert failures are only logged.
	 */
	public void ErrorTable() {
		String serialNo = dataProvider.keyValue();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("insert into ECR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			ps.setString(1, sessionid);
			ps.setString(2, code);
			ps.setString(3,ARE.getProperty("bizDate"));
			ps.setString(4, serialNo);
			ps.setString(5, ecr_FinanceCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().info("更新错误数据记录表出错，请查看！"+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * serialNo is split on '@' and matched by position to keyColumns; columns without a matching
	 * part are skipped. Example: "A@B" with columns X,Y appends " and X<>'A'  and Y<>'B' ".
	 */
	public String ErrorTable(String where) {
		String serialNo = dataProvider.keyValue();
		PreparedStatement ps = null;
		//插入错误记录表
		try {
			ps = conn.prepareStatement("insert into ECR_ERROR_TABLE (sessionid,infrectype,occurdate,Serialno,extend1) values (?,?,?,?,?)");
			ps.setString(1, sessionid);
			ps.setString(2, code);
			ps.setString(3,ARE.getProperty("bizDate"));
			ps.setString(4, serialNo);
			ps.setString(5, ecr_FinanceCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			ARE.getLog().info("更新错误数据记录表出错，请查看！"+e);
			e.printStackTrace();
		}finally{
			DBManager.close(ps);
		}
		//拼装错误数据
		String[] keyValue = serialNo.split("@", -1);		//主键
		String[] keyColumns = dataProvider.keyColumns();
		// The loop stops at the shorter array, and doubled single quotes keep each key a
		// well-formed SQL string literal.
		for(int i = 0; i < keyColumns.length && i < keyValue.length; i++){
			where += " and "+keyColumns[i]+"<>'"+keyValue[i].replace("'", "''")+"' ";
		}
		return where;
	}
	
	/**
	 * 生成期次号、创建新文件名称
	 * 
	 * @throws Exception
	 */
	private void newSession() throws Exception{
		// Builds the next session id from today's highest SESSIONID for this report code, then
		// derives the file name and saves the session.
		String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = "select max(SESSIONID) from ECR_SESSION where MESSAGEFILECLASS=? and CREATETIME like ?";
		try{
			ps = conn.prepareStatement(sql);
			ps.setString(1, this.code);
			ps.setString(2, new SimpleDateFormat("yyyy/MM/dd").format(new Date())+"%");
			rs = ps.executeQuery();
			int sessionNumber = 0;
			if(rs.next()){
				String temp_sessionid = rs.getString(1);
				if(temp_sessionid == null){
					// When there is no session yet today, numbering starts at the
					// baseMessageNumber property, default 1.
					sessionNumber = ARE.getProperty("baseMessageNumber",1);
				}else{
					// The characters after the first 11 are taken as the sequence, which fits an
					// 8-digit date plus a 3-character code; a tail of 007 gives 8.
					sessionNumber = Integer.valueOf(temp_sessionid.substring(11)).intValue()+1;
				}
			}else{
				ARE.getLog().error("报文生成获取期次号时出现错误，请查看...");
				throw new ECRException("报文生成获取期次号时出现错误，请查看...");
			}
			// Codes ending in 0 get a 5-digit sequence and other codes get 3 digits, so 8 becomes
			// 00008 or 008.
			if(code.endsWith("0")){
				sessionid = now+this.code+new DecimalFormat("00000").format(sessionNumber);
			}else{
				sessionid = now+this.code+new DecimalFormat("000").format(sessionNumber);
			}
		}catch(SQLException e){
			ARE.getLog().error("报文生成获取期次号时出现错误，请查看...",e);
			throw e;
		}finally{
			DBManager.close(rs);
			DBManager.close(ps);
		}
		// The file name is the finance code, then the date and code, then Constant.num_0, then a
		// 3-digit sequence, then 0.txt.
		StringBuffer sb = new StringBuffer();
		sb.append(ecr_FinanceCode);
		sb.append(sessionid.substring(0, 11));
		sb.append(Constant.num_0);
		// Skipping two more characters cuts the 5-digit sequence to its last three digits, so
		// 00008 and 008 both give 008 in the name.
		if(code.endsWith("0")){
			sb.append(sessionid.substring(13));
		}else{
			sb.append(sessionid.substring(11));
		}
		sb.append("0.txt");
		fileName = sb.toString();
		saveSession();
	}

	/**
	 * 储存期次信息
	 * 
	 * @throws Exception
	 */
	private void saveSession() throws Exception{
		String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = "insert into ECR_SESSION (SESSIONID,APPLICATIONCODE,MESSAGEFILECLASS,CREATETIME,"
			+"FINANCECODE,REPORTFILENAME,REPORTSTATUS,OCCURDATE,FILEPATH)"
			+" values (?,?,?,?,?,?,?,?,?)";
		try{
			ps = conn.prepareStatement(sql);
			ps.setString(1,sessionid);
			// The session row starts with report status 0; updateSession later sets STATUS to 100
			// or 200.
			ps.setInt(2,1);		//系统代码
			ps.setString(3,this.code);
			ps.setString(4, timeFormat.format(new Date()));
			ps.setString(5, ecr_FinanceCode);
			ps.setString(6,fileName);
			ps.setInt(7, 0);
			ps.setString(8,now);
			ps.setString(9,targetDir);
			ps.executeUpdate();			
		}catch(SQLException e){
			ARE.getLog().error("保存会话信息时出现错误，请查看...",e);
			throw e;
		}finally{
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		// The log row uses the session id both as its own key and as SESSIONID; updateSession
		// fills in its total later.
		String sql1 = "insert into ECR_REPORTLOGS (RLOGNO,VCHANNEL,APPLICATIONCODE,SESSIONID,StartTime)"
			+" values (?,?,?,?,?)";
		try{
			ps = conn.prepareStatement(sql1);
			ps.setString(1,sessionid);
			ps.setString(2, "BATCH");
			ps.setInt(3, 1);
			ps.setString(4,sessionid);
			ps.setString(5,timeFormat.format(new Date()));
			ps.executeUpdate();			
		}catch(SQLException e){
			ARE.getLog().error("保存文件日志信息时出现错误，请查看...",e);
			throw e;
		}finally{
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 更新期次信息
	 */
	private void updateSession(){
		PreparedStatement ps = null;
		String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// SQL errors here are logged and not thrown, so they do not stop the cleanup that follows
		// in run.
		String sql = "update ECR_SESSION set STATUS=?,EndTime=?,OCCURDATE=? where SESSIONID=? ";
		try{
			ps = conn.prepareStatement(sql);
			ps.setInt(1,status);
			ps.setString(2, timeFormat.format(new Date()));
			ps.setString(3, now);
			ps.setString(4,sessionid);
			ps.executeUpdate();			
		}catch(SQLException e){
			ARE.getLog().error("更新会话信息时出现错误，请查看...",e);
		}finally{
			DBManager.close(ps);
		}
		String sql1 = "update ECR_REPORTLOGS set REPORTTOTAL=?,EndTime=? where SESSIONID=? ";
		try{
			ps = conn.prepareStatement(sql1);
			ps.setInt(1,num);
			ps.setString(2, timeFormat.format(new Date()));
			ps.setString(3,sessionid);
			ps.executeUpdate();			
		}catch(SQLException e){
			ARE.getLog().error("更新文件日志信息时出现错误，请查看...",e);
		}finally{
			DBManager.close(ps);
		}
	}
	
	/**
	 * 关闭所有资源
	 */
	public void clearResource(){
		if(dataProvider != null){
			dataProvider.close();
		}		
		DBManager.close(conn);
	}
}
