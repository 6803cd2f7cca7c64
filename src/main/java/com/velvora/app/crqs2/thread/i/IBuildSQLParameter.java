/*
 * Turns one parsed individual credit-report message into SQL insert statements, using a set of
 * per-period tables named by a suffix taken from the report SN. A caller first calls setReportSN
 * to store the SN as the key. Then startProcess copies the query person's fields, creates the
 * three period tables when absent and checks that the SN is not already stored. The build methods
 * then append main-info, section, error and status inserts through addSQL. Values go into the SQL
 * as quoted literals with single quotes doubled, and setFile must have been called first, since
 * every insert except the section builders reads the file's parent directory and name.
 */
package com.velvora.app.crqs2.thread.i;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.thread.BuildSQLParameter;
import com.velvora.app.crqs2.thread.i.build.BuildAnnounceSQL;
import com.velvora.app.crqs2.thread.i.build.BuildCreditDetailSQL;
import com.velvora.app.crqs2.thread.i.build.BuildHeaderSQL;
import com.velvora.app.crqs2.thread.i.build.BuildInfoSummarySQL;
import com.velvora.app.crqs2.thread.i.build.BuildPersonalInfoSQL;
import com.velvora.app.crqs2.thread.i.build.BuildPublicInfoSQL;
import com.velvora.app.crqs2.thread.i.build.BuildQueryRecordSQL;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;
import com.velvora.app.crqs2.tool.DBConnection;
import com.velvora.app.crqs2.tool.LoadParse;
import com.velvora.app.crqs2.tool.MixSerTool;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IBuildSQLParameter extends BuildSQLParameter 
{
	private String name = null;
	private String certtype = null;
	private String certno = null;
	/**
	 * Source file of the message; its parent path and file name are written into the FilePath and
	 * FileName columns.
	 */
	private File file = null;
	private Map<String, String> icInfoMap = new HashMap<String, String>();
	
	public IBuildSQLParameter()
	{
		// Replaces the empty map with the "ICommonInfo" properties, which buildErrSQL uses to turn
		// a result code into its message text.
		icInfoMap = LoadParse.getInstance().getProperties("ICommonInfo");
	}
	
	
	/**
	 * 设置期次
	 * @param reportMessage
	 * @return
	 */
	public boolean setReportSN(IReportMessage reportMessage)
	{
		// Any exception along the header chain, such as a missing header part, is reported as
		// false, just like a null or empty SN.
		try
		{
			String sReportTime = reportMessage.getHeader().getMessageHeader().getReportSN();
			if(sReportTime == null || "".equalsIgnoreCase(sReportTime))
			{
				return false;
			}
			// createTable later takes the first six characters of this key, so a key shorter than
			// six characters makes substring throw there.
			this.setKey(sReportTime);
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * 设置业务表SQL
	 * @param sQueryType
	 */
	public void getBusinessSQL(String sQueryType)
	{
		// The insert always carries ResultFlag '1'. A null name, certtype or certno is written as
		// the text "null", because escapeSql passes values through String.valueOf.
		StringBuilder sql = new StringBuilder();
		
		sql.append("insert into ICRP_ReportMainInfo").append(getTemp());
		sql.append("(ReportSN,Name,Certtype,Certno,CreateDate,QueryType,FilePath,FileName,ResultFlag)values(");
		sql.append("'").append(escapeSql(this.getKey())).append("'");
		sql.append(",'").append(escapeSql(this.getName())).append("'");
		sql.append(",'").append(escapeSql(this.getCerttype())).append("'");
		sql.append(",'").append(escapeSql(this.getCertno())).append("'");
		// The timestamp comes from the shared sDFormat formatter and is not escaped, because it is
		// generated here rather than taken from input.
		sql.append(",'").append(sDFormat.format(new Date())).append("'");
		sql.append(",'").append(escapeSql(sQueryType)).append("'");
		sql.append(",'").append(escapeSql(this.getFile().getParent())).append("'");
		sql.append(",'").append(escapeSql(this.getFile().getName())).append("'");
		sql.append(",'1')");
		
		this.addSQL(sql.toString());
	}
	
	
	/**
	 * 开始处理
	 * @param reportMessage
	 * @return
	 */
	public boolean startProcess(IReportMessage reportMessage)
	{
		// setReportSN must run before this method, because createTable and the lookup below both
		// read the key.
		this.setName(reportMessage.getHeader().getQueryReq().getName());
		this.setCerttype(reportMessage.getHeader().getQueryReq().getCerttype());
		this.setCertno(reportMessage.getHeader().getQueryReq().getCertno());
		this.setReportID(reportMessage.getMsgID());
		//创建期次系统表
		if(!this.createTable()){ARE.getLog().warn("创建期次系统表失败，不会入库，程序返回...");return false;}
		
		Connection conn = null;
		ResultSet res = null;
		
		PreparedStatement preStmtSelect = null;
		String sqlSelect = "select 1 from ICRP_ReportMainInfo"+getTemp()+" where ReportSN=?";
		try
		{
			conn = DBConnection.getIConnection();
			
			//查询是否已经存在
			preStmtSelect = conn.prepareStatement(sqlSelect);
			preStmtSelect.setString(1, this.getKey());
			res = preStmtSelect.executeQuery();
			// When no row comes back, the SN is new and the caller may proceed. When a row is
			// found, control leaves the try block and reaches the final return false.
			if(!res.next()){return true;}
		}
		catch(Exception e)
		{
			ARE.getLog().error("报文解析入库前处理查询数据库出现错误，请查看..."+e);
			// A failed lookup is rethrown instead of returned as false, so callers can tell a
			// database error from a duplicate. The finally block still closes the resources.
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (res != null){res.close();}res = null;
				if (preStmtSelect != null){preStmtSelect.close();}preStmtSelect = null;
				if (conn != null){conn.close();}conn = null;
			}
			catch (Exception e)
			{
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e);
			}
		}
		
		// Reached when the report SN already exists; a failed lookup throws instead.
		return false;
	}
	
	/**
	 * 创建业务属性表SQL
	 * @param reportMessage
	 */
	public void buildReportSQL(IReportMessage reportMessage)
	{
		// One SQLBuilder, already holding the report SN, is shared by all seven section builders,
		// and each of them appends to the same SQL list.
		SQLBuilder sqlB = new SQLBuilder();
		sqlB.setReportSN(this.getKey());
		
		// Each section runs in its own try with the exception discarded, so a failure in one
		// section does not stop the later sections from being built.
		try{new BuildHeaderSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildPersonalInfoSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildInfoSummarySQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildCreditDetailSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildPublicInfoSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildAnnounceSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
		
		try{new BuildQueryRecordSQL().buildSQL(reportMessage, this.getSqlList(), sqlB);}catch(Exception e){}
	}
	
	/**
	 * 创建错误拼装SQL
	 * @param ResultCode
	 * @param queryType
	 */
	public void buildErrSQL(String ResultCode,String queryType)
	{
		String Information = null;
		// A code found in the properties map wins. Otherwise "90000" keeps its code with the
		// storage-failure text, and any other code, null included, is rewritten to "00000" with
		// the parse-failure text. For example, "12345" that is absent from the map is stored as
		// "00000".
		if(icInfoMap.containsKey(ResultCode))
		{
			Information = icInfoMap.get(ResultCode);
		}
		else {
			if(ResultCode != null && "90000".equalsIgnoreCase(ResultCode)){Information = "信用报告入库失败";}
			else{ResultCode = "00000";Information = "信用报告解析失败";}
		}
		
		String	ReportID = this.getReportID();
		// Null fields become empty strings here, so the columns get "" rather than the literal
		// "null" that escapeSql would produce.
		if(ReportID == null){ReportID = "";}
		String Name = this.getName();
		if(Name == null){Name = "";}
		String Certtype = this.getCerttype();
		if(Certtype == null){Certtype = "";}
		String Certno = this.getCertno();
		if(Certno == null){Certno = "";}
		
		// ErrNo is the table's primary key and gets a fresh value from createUUID on every call.
		// The error table sizes the column as VARCHAR(36).
		String sql = "insert into ICRP_ErrorInfo"+getTemp()+
				"(ErrNo,FilePath,FileName,QueryType,ResultCode,Information,CreateDate,ReportID,Name,Certtype,Certno,ResultFlag)"+
				"values('"+MixSerTool.createUUID()+"',"+
				"'"+escapeSql(this.getFile().getParent())+"',"+
				"'"+escapeSql(this.getFile().getName())+"',"+
				"'"+escapeSql(queryType)+"',"+
				"'"+escapeSql(ResultCode)+"',"+
				"'"+escapeSql(Information)+"',"+
				"'"+sDFormat.format(new Date())+"',"+
				"'"+escapeSql(ReportID)+"',"+
				"'"+escapeSql(Name)+"',"+
				"'"+escapeSql(Certtype)+"',"+
				"'"+escapeSql(Certno)+"',"+
				"'1')";
		
		// The statement goes both to the general SQL list and to errSql, so it can also be handled
		// apart from the report data.
		this.addSQL(sql);
		this.errSql.add(sql);
	}
	
	
	
	/**
	 * 创建报文状态信息SQL
	 * @param queryType
	 */
	public void buildStaSQL(String queryType)
	{
		String ComNum = "1";
		// ResNum is always '1', and ComNum drops to '0' when isErr reports an error for this
		// message.
		if(this.isErr()){ComNum = "0";}
		
		String	ReportID = this.getReportID();
		if(ReportID == null){ReportID = "";}
		
		String sql = "insert into ICRP_ReportStatus"+getTemp()+
				"(FileNo,FilePath,FileName,QueryType,ResNum,ComNum,CreateDate,ReportID,ResultFlag)"+
				"values('"+MixSerTool.createUUID()+"',"+
				"'"+escapeSql(this.getFile().getParent())+"',"+
				"'"+escapeSql(this.getFile().getName())+"',"+
				"'"+escapeSql(queryType)+"',"+
				"'1',"+
				"'"+ComNum+"',"+
				"'"+sDFormat.format(new Date())+"',"+
				"'"+escapeSql(ReportID)+"',"+
				"'1')";
		
		this.addSQL(sql);
		this.staSql.add(sql);
	}
	
	
	/**
	 * 创建期次系统表
	 * @return
	 */
	private boolean createTable()
	{
		// The six-character prefix becomes the table-name suffix. For example, key "201805AB"
		// gives "201805" and the table ICRP_ReportMainInfo201805. The pattern check keeps letters,
		// digits and underscore only, because the suffix is concatenated straight into the DDL and
		// the inserts.
		String sTemp = getKey().substring(0, 6);
		if(!sTemp.matches("[A-Za-z0-9_]+"))
		{
			ARE.getLog().warn("期次不符合表名规则，不创建期次系统表...");
			return false;
		}
		this.setTemp(sTemp);
		
		// user_tables is the Oracle dictionary view of the current schema's tables, and it holds
		// unquoted names in upper case, which is why the parameters below are upper case.
		String sqlCheck = "select 1 from user_tables where table_name =?";
		String sql1 = "create table ICRP_ReportMainInfo"+getTemp()+"(" +
								"ReportSN VARCHAR(48) not null," +
								"Name VARCHAR(60)," +
								"Certtype VARCHAR(60)," +
								"Certno VARCHAR(36)," +
								"CreateDate VARCHAR(19)," +
								"QueryType VARCHAR(10)," +
								"FilePath VARCHAR(200)," +
								"FileName VARCHAR(80)," +
								"ResultFlag VARCHAR(1)," +
								"constraint pk_IReportMainInfo"+getTemp()+" Primary key (ReportSN)" +
								")";
		
		String sql2 = "create table ICRP_ReportStatus"+getTemp()+"(" +
								"FileNo VARCHAR(36) not null," +
								"FilePath VARCHAR(200)," +
								"FileName VARCHAR(80)," +
								"QueryType VARCHAR(10)," +
								"ResNum VARCHAR(10)," +
								"ComNum VARCHAR(10)," +
								"CreateDate VARCHAR(19)," +
								"ReportID VARCHAR(24)," +
								"ResultFlag VARCHAR(1)," +
								"constraint pk_IReportStatus"+getTemp()+" Primary key (FileNo)" +
								")";
		
		String sql3 = "create table ICRP_ErrorInfo"+getTemp()+"(" +
								"ErrNo VARCHAR(36) not null," +
								"FilePath VARCHAR(200)," +
								"FileName VARCHAR(80)," +
								"QueryType VARCHAR(10)," +
								"ResultCode VARCHAR(10)," +
								"Information VARCHAR(100)," +
								"CreateDate VARCHAR(19)," +
								"ReportID VARCHAR(24)," +
								"Name VARCHAR(60)," +
								"Certtype VARCHAR(60)," +
								"Certno VARCHAR(36)," +
								"ResultFlag VARCHAR(1)," +
								"constraint pk_ICRP_ErrorInfo"+getTemp()+" Primary key (ErrNo)" +
								")";
		
		Connection conn = null;
		PreparedStatement preStmtCreate = null;
		PreparedStatement preStmtCreate1 = null;
		PreparedStatement preStmtCreate2 = null;
		PreparedStatement preStmtCreate3 = null;
		
		PreparedStatement preStmtCheck = null;
		
		ResultSet res1 = null;
		ResultSet res2 = null;
		ResultSet res3 = null;
		
		try
		{
			conn = DBConnection.getIConnection();
			
			// One check statement is reused for all three tables by rebinding its single
			// parameter. Each table is created only when its check returns no row.
			preStmtCheck = conn.prepareStatement(sqlCheck);
			preStmtCheck.setString(1, "ICRP_REPORTMAININFO"+getTemp());
			res1 = preStmtCheck.executeQuery();
			if(!res1.next())
			{
				ARE.getLog().info("报文解析入库准备创建期次系统主表...");
				preStmtCreate1 = conn.prepareStatement(sql1);
				preStmtCreate1.executeUpdate();
			}
			
			preStmtCheck.setString(1, "ICRP_REPORTSTATUS"+getTemp());
			res2 = preStmtCheck.executeQuery();
			if(!res2.next())
			{
				ARE.getLog().info("报文解析入库准备创建期次系统状态表...");
				preStmtCreate2 = conn.prepareStatement(sql2);
				preStmtCreate2.executeUpdate();
			}
			
			preStmtCheck.setString(1, "ICRP_ERRORINFO"+getTemp());
			res3 = preStmtCheck.executeQuery();
			if(!res3.next())
			{
				ARE.getLog().info("报文解析入库准备创建期次系统错误表...");
				preStmtCreate3 = conn.prepareStatement(sql3);
				preStmtCreate3.executeUpdate();
			}
		}
		catch(Exception e)
		{
			// Any failure during the check or create steps is judged by probing the main table. If
			// the main table can be queried, the failure is logged as non-serious and the method
			// returns true; if the probe also fails, it returns false.
			ARE.getLog().warn("报文解析入库创建期次系统表出现错误，开始判断错误原因..."+e);
			try
			{
				String sqlSelect = "select count(1) from ICRP_ReportMainInfo"+getTemp();
				preStmtCreate = conn.prepareStatement(sqlSelect);
				preStmtCreate.executeQuery();
			}
			catch(Exception e1)
			{
				ARE.getLog().error("报文解析入库创建期次系统表出现错误，判断为严重错误..."+e1);
				return false;
			}
			
			ARE.getLog().warn("报文解析入库创建期次系统表出现错误，判断为非严重错误...");
		}
		finally
		{
			// Every resource is closed here whichever path ran. A close failure is only logged,
			// and it skips the remaining closes.
			try
			{
				if (res1 != null){res1.close();}
				if (res2 != null){res2.close();}
				if (res3 != null){res3.close();}
				if (preStmtCheck != null){preStmtCheck.close();}
				if (preStmtCreate != null){preStmtCreate.close();}
				if (preStmtCreate1 != null){preStmtCreate1.close();}
				if (preStmtCreate2 != null){preStmtCreate2.close();}
				if (preStmtCreate3 != null){preStmtCreate3.close();}
				if (conn != null){conn.close();}
				
				preStmtCheck = null;
				preStmtCreate = null;
				preStmtCreate1 = null;
				preStmtCreate2 = null;
				preStmtCreate3 = null;
				
				res1 = null;
				res2 = null;
				res3 = null;
				
				conn = null;
				
			}
			catch (Exception e)
			{
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e);
			}
		}
		
		return true;
	}
	
	/**
	 * 转义单引号，防止值跳出SQL字符串字面量；null仍输出为"null"
	 */
	private static String escapeSql(String value)
	{
		// For example, a'b becomes a''b, so the value stays inside its quoted literal; a null
		// becomes the four-character text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCerttype() {
		return certtype;
	}

	public void setCerttype(String certtype) {
		this.certtype = certtype;
	}

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
