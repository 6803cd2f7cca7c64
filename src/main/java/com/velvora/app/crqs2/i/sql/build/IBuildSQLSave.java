/*
 * Stores one parsed credit report in the database as one transaction and records the outcome. save
 * parses XML when given text, reads the report number, opens a connection with auto-commit off,
 * skips numbers that already have a main-info row, collects insert statements from seven section
 * builders, then runs them in one batch with the main-info row and commits or rolls back. The
 * connection field is set by init, used by check and executeSQL, and cleared by close in the
 * finally block, so these calls must come in that order. Failures are written to the error table,
 * and single queries also write their own status counts.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.parse.from.IParseReportMessage;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.DBConnection;
import com.velvora.app.crqs2.tool.SQLBuilder;
import com.velvora.app.crqs2.tool.StatusDBTool;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IBuildSQLSave extends DefaultSQLBuild {

	private String reportSN=null;
	private String queryType=null;
	private String reportID=null;
	private File file;
	/**
	 * Gives CreateDate as text in year/month/day hour:minute:second form.
	 */
	private SimpleDateFormat sDFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	protected Connection connection=null;
	/**
	 * 批量
	 * batch
	 * 单笔
	 * single
	 * 
	 * @param msg
	 * @param queryType
	 * @return
	 */
	
	public final boolean save(String msg,String queryType){
		IReportMessage message = new IParseReportMessage().createObjectFromXML(msg, queryType);
		return save(message,queryType);
	}

	public final boolean save(IReportMessage message,String queryType){
		boolean flag = false;
		try{
			setQueryType(queryType);
			// getReportSN catches any exception, so a missing header or a null message also ends
			// here, as does an empty report number.
			if(!getReportSN(message)){
				ARE.getLog().warn("获取信用报告编号失败，该报文不会入库，程序返回...");
				return flag;
			}
			if(!init()){
				ARE.getLog().error("编号："+getReportSN()+"获取数据库连接失败，程序即将终止......");
				return flag;
			}
			String name=message.getHeader().getQueryReq().getName();
			String certtype=message.getHeader().getQueryReq().getCerttype();
			String certno=message.getHeader().getQueryReq().getCertno();
			// Replaces any report ID set by the caller with the MsgID of the parsed message.
			setReportID(message.getMsgID());
			// check returns false when a main-info row already has this number; the report then
			// counts as saved, so no error is recorded and status counts it as completed.
			if(!check()){
				ARE.getLog().warn("编号："+getReportSN()+"信用报告重复入库，程序返回...");
				flag=true;
				return flag;
			}
			SQLBuilder sqlB = new SQLBuilder();
			sqlB.setReportSN(getReportSN());
			List<String> list = new LinkedList<String>();
			buildSQL(message, list);
			// Each builder's exceptions are swallowed, so the list is empty only when no section
			// added a statement.
			if(list.size()==0){
				ARE.getLog().error("编号："+getReportSN()+"信用报告生成批量sql失败，程序即将终止......");
				return flag;
			}
			if(!executeSQL(list, new String[]{name,certtype,certno})){
				ARE.getLog().error("编号："+getReportSN()+"信用报告入库失败，数据已回滚，程序即将终止......");
				return flag;
			}
			
			flag=true;
		}catch(Exception e){
			ARE.getLog().error("编号："+getReportSN()+"信用报告入库流程失败，程序返回..."+e);
		}finally{
			// Runs on every path, including the early returns, so the connection is always
			// released and the outcome always recorded.
			close();
			int comNum =0;
			if(flag){
				comNum=1;
			}else{
				String resultCode=null;
				// message may be null here, so the result code is read only when it is not.
				if(message!=null){
					resultCode=message.getResultCode();
				}
				new StatusDBTool().iDbErrInfo(getFile(), queryType, resultCode, message);
			}
			
			//先进行错误添加，再进行数量入库
			if("single".equalsIgnoreCase(queryType)){
				// Batch runs are counted once per file by the caller instead.
				new StatusDBTool().dbStatus(getFile(), queryType, 1, comNum, getReportID(), "ICRP_ReportStatus");
			}
		}
		return flag;
	}
	
	
	private boolean init(){
		try {
			connection=DBConnection.getIConnection();
			// Auto-commit is off so the section inserts and the main-info row commit or roll back
			// together.
			connection.setAutoCommit(false);
			return true;
		} catch (Exception e) {
			ARE.getLog().error("获取数据库连接出现错误，请查看..."+e);
		}
		return false;
	}
	/**
	 * 信用报告重复提交判断
	 * @return
	 *
	 */
	private boolean check(){
		ResultSet rs =null;
		PreparedStatement psSelect = null;
		String sqlSelect="select 1 from ICRP_ReportMainInfo where ReportSN=?";
		try {
			psSelect = connection.prepareStatement(sqlSelect);
			psSelect.setString(1, getReportSN());
			rs = psSelect.executeQuery();
			// No row means the report number is new, so saving may go ahead.
			if(!rs.next()){
				return true;
			}
		} catch (SQLException e) {
			ARE.getLog().error("编号："+getReportSN()+"报文解析入库前处理查询数据库出现错误，请查看..."+e);
			// Rethrown unchecked so save's catch treats a failed lookup as a failed save.
			throw new RuntimeException(e);
		}finally{
			try {
				if(rs != null) rs.close();
				rs = null;
				if(psSelect != null) psSelect.close();
				psSelect = null;
			} catch (Exception e2) {
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e2);
			}
		}
		return false;
	}
	
	private boolean getReportSN(IReportMessage message){
		try{
			String reportSN = message.getHeader().getMessageHeader().getReportSN();
			if(reportSN==null||"".equalsIgnoreCase(reportSN)){
				return false;
			}
			setReportSN(reportSN);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Sections are built in a fixed order; a failure in one keeps the statements added by earlier
	 * builders and still lets later ones run.
	 */
	protected void buildSQL(IReportMessage message,List<String> list){
		try{
			new BuildHeaderSQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildPersonalInfoSQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildInfoSummarySQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildCreditDetailSQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildPublicInfoSQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildAnnounceSQL().buildSQL(message, list);
		}catch(Exception e){
		}
		try{
			new BuildQueryRecordSQL().buildSQL(message, list);
		}catch(Exception e){
		}
	}
	
	/**
	 * 批量执行sql，成功提交事务，失败回滚事务
	 * @param list
	 * @return
	 */
	@Override
	public boolean executeSQL(List<String> list){
		// Passing no business values skips the main-info row, so check will not see reports saved
		// this way as duplicates.
		return executeSQL(list, null);
	}
	
	private boolean executeSQL(List<String> list, String[] business){
		Iterator<String> iter = list.iterator();
		Statement psInsert = null;
		try{
			psInsert = connection.createStatement();
			connection.setAutoCommit(false);
			while(iter.hasNext()){
				String sqlstr=iter.next();
				psInsert.addBatch(sqlstr);
			}
			psInsert.executeBatch();
			// The main-info row is inserted after the batch in the same transaction, so it exists
			// only when every section statement committed.
			if(business!=null){
				insertBusiness(business[0], business[1], business[2]);
			}
			connection.commit();
		}catch(Exception e){
			ARE.getLog().error("编号："+getReportSN()+"信用报告发生错误，请查看..."+e);
			try {
				// Any failure, including one in insertBusiness, undoes the whole batch before
				// false is returned.
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			return false;
		}finally{
			try{
				if(psInsert!=null) psInsert.close();
				psInsert=null;
			}catch(Exception _e){
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+_e);
			}
		}
		return true;
	}
	
	private String getBusinessSQL(String name, String certtype,String certno){
		String sqlInsert ="insert into ICRP_ReportMainInfo(ReportSN,Name,Certtype,Certno,CreateDate,QueryType,FilePath,FileName)"
						+ "values(?,?,?,?,?,?,?,?)";
		return sqlInsert;
	}
	
	private void insertBusiness(String name, String certtype, String certno) throws SQLException{
		PreparedStatement ps = null;
		try{
			ps = connection.prepareStatement(getBusinessSQL(name,certtype,certno));
			ps.setString(1, getReportSN());
			ps.setString(2, name);
			ps.setString(3, certtype);
			ps.setString(4, certno);
			ps.setString(5, sDFormat.format(new Date()));
			ps.setString(6, getQueryType());
			// Path and name are null when no file was set.
			ps.setString(7, getFile() == null ? null : getFile().getParent());
			ps.setString(8, getFile() == null ? null : getFile().getName());
			ps.executeUpdate();
		}finally{
			if(ps!=null) ps.close();
		}
	}
	
	private void close(){
		try {
			if(connection!=null){
				// Auto-commit is turned back on before closing so the connection is not left in
				// manual-commit mode.
				connection.setAutoCommit(true);
				connection.close();
			}
			connection=null;
		} catch (Exception e) {
			ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e);
		}
	}


	public String getReportSN() {
		return reportSN;
	}


	public void setReportSN(String reportSN) {
		this.reportSN = reportSN;
	}


	public String getQueryType() {
		return queryType;
	}


	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}


	public File getFile() {
		return file;
	}


	public void setFile(File file) {
		this.file = file;
	}


	public String getReportID() {
		return reportID;
	}


	public void setReportID(String reportID) {
		this.reportID = reportID;
	}
	
}
