/*
 * Copies every row of a tabular source, named by a URI, into a database table in batches, and runs
 * only when the report date falls on day 01. execute calls super.init and then init1, which runs
 * the numbered prepareProcess SQL, opens the source reader and builds an INSERT whose columns
 * mirror the source metadata. Each row is bound by processRow and added to the batch, which is
 * flushed every batchUpdateNumber rows and once more at the end. The postProcess SQL follows, and
 * one commit covers the inserts and that SQL. clearResource closes everything on each exit path.
 */
package com.velvora.app.datax.gci;

import com.velvora.DBConnection.DBConnection;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class BatchMigrateDataForCredit extends CommonExecuteUnit{
	private PreparedStatement pstmInsert = null;
	
	/**
	 * Source column type names in source order, index 0 for parameter 1; processRow uses them to
	 * pick a setter.
	 */
	private ArrayList<String> columns = new ArrayList<String>();
	
	private Statement stmt;
	
	protected DataSourceURI sourceData;
	
	protected Connection connection_Report;
	
	protected ResultSet importResultSet;
	
	protected int batchUpdateNumber;

	protected int bufferSize;
	
	int currentRow = 0;
	
	protected TabularReader reader = null;

	protected String[] checkFields = null;
	
	public final String PROPERTY_DATABASE = "ICRDatabase";
	public final String PROPERTY_SOURCE_DATA = "sourceData";
	public final String PROPERTY_BUFFER_SIZE = "bufferSize";
	public final String PROPERTY_BATCH_UPDATE_NUMBER = "batchUpdateNumber";

	protected void init1() throws Exception{

		String Database = getProperty(PROPERTY_DATABASE);
		connection_Report = new DBConnection().getConn(Database);
		bufferSize= Integer.parseInt(getProperty(PROPERTY_BUFFER_SIZE,"1"));
		batchUpdateNumber=Integer.parseInt(getProperty(PROPERTY_BATCH_UPDATE_NUMBER,"1"));		
		stmt = connection_Report.createStatement();
		// Stops at the first prepareProcessN that is missing or blank, so a gap in the numbering
		// ends the sequence; each step is committed at once, apart from the later inserts.
		for(int i=1;(getProperty("prepareProcess"+i)!=null)&&(!getProperty("prepareProcess"+i).trim().equals(""));i++){
		    String sqlstr = getProperty("prepareProcess"+i);
			sqlstr = StringFunction.replace(sqlstr,"{$CurrentMonth}",currentMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$LastMonth}",lastMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$NextMonth}",nextMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$ReportDate}",deductDate);
			sqlstr = StringFunction.replace(sqlstr,"{$LastDate}",lastDate);
			logger.info(sqlstr);
			stmt.execute(sqlstr);
			connection_Report.commit();
		}
		stmt.close();
					
		String sourceDpath = getProperty(PROPERTY_SOURCE_DATA);
		sourceDpath = StringFunction.replace(sourceDpath,"{$CurrentMonth}",currentMonth);
		sourceDpath = StringFunction.replace(sourceDpath,"{$LastMonth}",lastMonth);
		sourceDpath = StringFunction.replace(sourceDpath,"{$NextMonth}",nextMonth);
		sourceDpath = StringFunction.replace(sourceDpath,"{$ReportDate}",deductDate);

		sourceData = new DataSourceURI(sourceDpath);
		reader = new TabularReader(sourceData);
		// A value of zero or less keeps the reader's own buffer size.
		if(bufferSize > 0) {
			reader.setBufferSize(bufferSize);
		}
		importResultSet = reader.getResultSet();

		String tablename = getProperty("TableName");
		String sqlstr1 = "insert into "+tablename+"(";
		String sqlstr2 = "values(";
		int columnCount = importResultSet.getMetaData().getColumnCount();
		
		columns.clear();
		
		// For source columns A and B this builds "insert into T(A,B)values(?,?)", with one
		// placeholder per column in source order.
		for(int i=1; i<=columnCount; i++ ){
			if(i==columnCount){
				sqlstr1 = sqlstr1 + importResultSet.getMetaData().getColumnName(i) + ")";
				sqlstr2 = sqlstr2 + "?)";
			}else{
				sqlstr1 = sqlstr1 + importResultSet.getMetaData().getColumnName(i) + ",";
				sqlstr2 = sqlstr2 + "?,";
			}		
			columns.add(i-1, importResultSet.getMetaData().getColumnTypeName(i));
		}
		String sqlstr = sqlstr1+sqlstr2;
		logger.info(sqlstr);
		pstmInsert = connection_Report.prepareStatement(sqlstr);
	}

	protected void processRow() throws Exception{
		for(int i=0; i<columns.size(); i++){
			// Type names are matched exactly; only NUMBER goes through getDouble, and every other
			// type, known or not, is bound as a string.
			if(columns.get(i).equals("VARCHAR2") || columns.get(i).equals("CHAR")){
				this.pstmInsert.setString(i+1, importResultSet.getString(i+1));
			}else if(columns.get(i).equals("NUMBER")){
				// A NULL source number is inserted as NULL.
				double value = importResultSet.getDouble(i+1);
				if(importResultSet.wasNull()){
					this.pstmInsert.setNull(i+1, Types.NUMERIC);
				}else{
					this.pstmInsert.setDouble(i+1, value);
				}
			}else{
				this.pstmInsert.setString(i+1, importResultSet.getString(i+1));
			}
		}
		this.pstmInsert.addBatch();
	}

	public int execute(){
		try{
			// Status 2 is returned on failure, and also on the skip path; only a finished run or a
			// non-first-day exit sets it to 1.
			unitStatus = 2;
			String result = super.init();
			if(result.equals("skip")){
				return unitStatus;
			}
			// only runs on the first day of the month
			if(!deductDate.subSequence(8, 10).equals("01")){
				logger.info("今日不需此模块！");
				unitStatus = 1;
				clearResource(); 
				return unitStatus;
			}
			init1();
			int groupCount = 0;	
			while (importResultSet.next()){ 
				groupCount++;
				currentRow = importResultSet.getRow();
				processRow();
				// With batchUpdateNumber 100 and 250 rows, batches go out at rows 100 and 200, and
				// the last 50 go out after the loop; a value of 0 never matches, so all rows wait
				// for that final flush.
				if(groupCount == batchUpdateNumber){
					logger.info(currentRow);
					pstmInsert.executeBatch();
					groupCount = 0;
				}
			}
			if(groupCount>0){
				pstmInsert.executeBatch();
				groupCount = 0;
			}
			postProcess();
			// The commit comes after postProcess, so a failed post statement leaves this run's
			// inserts uncommitted.
			connection_Report.commit();
			unitStatus = 1;
			clearResource(); 
			return unitStatus;
			}catch(Exception e){
				logger.error("处理失败"+e.toString());
				e.printStackTrace();
				clearResource(); 
				return unitStatus;
		}
	}

	protected void postProcess() throws Exception {
		// Kept in the field so that clearResource closes it if a post statement throws.
		stmt = connection_Report.createStatement();
		for(int i=1;(getProperty("postProcess"+i)!=null)&&(!getProperty("postProcess"+i).trim().equals(""));i++){
		    String sqlstr = getProperty("postProcess"+i);
			sqlstr = StringFunction.replace(sqlstr,"{$CurrentMonth}",currentMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$LastMonth}",lastMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$NextMonth}",nextMonth);
			sqlstr = StringFunction.replace(sqlstr,"{$ReportDate}",deductDate);
			logger.info(sqlstr);
			stmt.execute(sqlstr);
		}
		stmt.close();
	}
	
	@Override
	protected void clearResource(){
		if(stmt != null){
			try {
				this.stmt.close();
			} catch (SQLException e) {
				logger.error("stmt.close()" , e);
			}
		}
		stmt = null;
		if(pstmInsert != null){

			try {
				this.pstmInsert.close();
			} catch (SQLException e) {
				logger.error("pstmInsert.close()" , e);
			}
		}

		pstmInsert = null;
		if(importResultSet != null){
			try {
				importResultSet.close();
			} catch (SQLException e) {
				logger.error(e);
			}
			importResultSet = null;
		}
		if(reader != null){
			reader.close();
		}
		reader = null;

		if(connection_Report != null){
			try {
				connection_Report.close();
			} catch (SQLException e) {
				logger.warn(e);
			}
			connection_Report = null;
		}

		super.clearResource();

	}
}
