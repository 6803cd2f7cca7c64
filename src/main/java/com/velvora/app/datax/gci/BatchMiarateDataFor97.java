/*
 * Copies rows from a configured source into the TableName table, but only when the day after the
 * run date is the first of a month. execute calls the parent init, then init1 runs the
 * prepareProcess statements, opens the reader and builds one insert from the source column names.
 * processRow binds and queues each row, batches are sent every batchUpdateNumber rows plus a final
 * remainder, and then postProcess runs. clearResource releases everything on every exit except the
 * parent's skip.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * 批量数据迁移处理单元，从sourceData读取源数据，按源结果集的列名拼装插入语句，并根据列类型批量写入TableName指定的目标表。
 * 仅在每月最后一天执行。
 */
public class BatchMiarateDataFor97 extends CommonExecuteUnit{
	
	private PreparedStatement pstmInsert=null;


	/**
	 * Type name of each source column; position i decides how processRow binds parameter i+1.
	 */
	private ArrayList<String> columns=new ArrayList<>();
	/**
	 * Shared by init1 and postProcess, each creating and closing it.
	 */
	private Statement stmt; 
	
	protected DataSourceURI sourceData;     //取值来源
	protected ResultSet importResultSet;
	protected int batchUpdateNumber;         //批量提交个数
	protected int bufferSize;                //数据块大小
	int currentRow=0;
	protected TabularReader reader = null;   // 数据读取器

	protected String[] checkFields=null;


	/**
	 * 来源数据
	**/
	public final String PROPERTY_SOURCE_DATA = "sourceData";

	/**
	 * bufferSize
	**/
	public final String PROPERTY_BUFFER_SIZE = "bufferSize";

	
	/**
	 * batchUpdateNumber
	**/
	public final String PROPERTY_BATCH_UPDATE_NUMBER = "batchUpdateNumber";
	
	
    /**
	 * 数据迁移参数值准备，这里主要负责取需要的管道参数值
	 * @throws Exception 异常
	 */
	protected void init1() throws Exception{

		// Both default to 1; a non-numeric value throws and execute treats it as a failure.
		this.bufferSize=Integer.parseInt(getProperty(this.PROPERTY_BUFFER_SIZE,"1"));
		this.batchUpdateNumber=Integer.parseInt(getProperty(this.PROPERTY_BATCH_UPDATE_NUMBER,"1"));


		stmt=connection.createStatement();
		// Runs prepareProcess1, 2 and so on, stopping at the first missing or blank one, so a
		// blank prepareProcess2 leaves prepareProcess3 unrun; each statement is committed on its
		// own.
		for(int i=1;(getProperty("prepareProcess"+i)!=null)&&(!getProperty("prepareProcess"+i).trim().equals(""));i++){
			String sql=getProperty("prepareProcess"+i);
			sql=StringFunction.replace(sql,"{$CurrentMonth}",currentMonth);
			sql=StringFunction.replace(sql,"{$LastMonth}",lastMonth);
			sql=StringFunction.replace(sql,"{$NextMonth}",nextMonth);
			sql=StringFunction.replace(sql,"{$ReportDate}",deductDate);
			sql=StringFunction.replace(sql,"{$NextDate}",nextDate);
			logger.info(sql);
			stmt.execute(sql);
			this.connection.commit();
		}

		stmt.close();

		String sdata=getProperty(this.PROPERTY_SOURCE_DATA);
		sdata=StringFunction.replace(sdata,"{$CurrentMonth}",currentMonth);
		sdata=StringFunction.replace(sdata,"{$LastMonth}",lastMonth);
		sdata=StringFunction.replace(sdata,"{$NextMonth}",nextMonth);
		sdata=StringFunction.replace(sdata,"{$ReportDate}",deductDate);
		sdata=StringFunction.replace(sdata,"{$NextDate}",nextDate);
		sourceData=new DataSourceURI(sdata);
		
		reader = new TabularReader(sourceData);
		if(bufferSize>0){
			reader.setBufferSize(bufferSize);
		}
		
		this.importResultSet=reader.getResultSet();
		String sqlColumns="insert into "+getProperty("TableName")+"(";
		String sqlValues="values(";
		int columnCount=this.importResultSet.getMetaData().getColumnCount();
		columns.clear();
		// For columns A and B and TableName T this yields insert into T(A,B)values(?,?).
		for(int i=1;i<=columnCount;i++){
			if(i==columnCount){
				sqlColumns+=importResultSet.getMetaData().getColumnName(i)+")";
				sqlValues+="?)";
			}
			else{
				sqlColumns+=importResultSet.getMetaData().getColumnName(i)+",";
				sqlValues+="?,";
			}
			columns.add(i-1,importResultSet.getMetaData().getColumnTypeName(i));
		}
		String sqlinsert=sqlColumns+sqlValues;
		logger.info(sqlinsert);
		pstmInsert=connection.prepareStatement(sqlinsert);
	}
	
	protected void processRow() throws Exception{
		for(int i=0;i<this.columns.size();i++){
			// NUMBER is bound through getDouble, and a NULL source number is written as NULL.
			// Any type not listed here is bound as a string.
			if(columns.get(i).equals("VARCHAR2")||columns.get(i).equals("CHAR"))
				pstmInsert.setString(i+1, importResultSet.getString(i+1));
			else if(columns.get(i).equals("NUMBER")){
				// getDouble returns 0 for SQL NULL, so wasNull is what keeps a NULL from becoming
				// zero.
				double value=importResultSet.getDouble(i+1);
				if(importResultSet.wasNull())
					pstmInsert.setNull(i+1, Types.NUMERIC);
				else
					pstmInsert.setDouble(i+1, value);
			}
			else{
				pstmInsert.setString(i+1, importResultSet.getString(i+1));
			}
		}
		pstmInsert.addBatch();
	}
	
	public int execute() {
		try{
		    // A skip result returns 1 without running anything or calling clearResource.
		    if(super.init().equals("skip"))
		    	return 1;

			// Characters 8 and 9 of nextDate must read 01; on any other value resources are
			// released and 1 is returned.
			if(!nextDate.subSequence(8,10).equals("01")){                 // 在每月最后一天执行
				logger.info("今日不需此模块！");
				unitStatus=1;
				clearResource();
				return unitStatus;
			}

		    
		    init1();                  // 源数据库连接
		    
		    int executeCount=0;       //当前的执行条数计数器
            while(this.importResultSet.next()){
			   executeCount++;
			   currentRow=this.importResultSet.getRow(); 
			   processRow();
			   // With batchUpdateNumber 100 and 250 rows, batches go after rows 100 and 200 and
			   // the last 50 after the loop; a value of 0 or less never matches, so all rows go in
			   // that last batch.
			   if(executeCount==batchUpdateNumber){
				  logger.info(currentRow);
				  this.pstmInsert.executeBatch();
				  executeCount=0;
			   }
		    }
            if(executeCount>0){
            	this.pstmInsert.executeBatch();
            	executeCount=0;
            }
            this.postProcess(); 
            unitStatus=1;
            this.clearResource();
            return 1;
		}catch(Exception e){
			// Returns unitStatus as it stood, since only the success paths set it to 1.
			logger.error("处理失败"+e.toString());
			e.printStackTrace();
			clearResource();
			return unitStatus;
		}
	}
	
	/**
	 * 后置处理，依次执行配置的postProcess语句
	 * @throws Exception 异常
	 */
	protected void postProcess() throws Exception{                      // 通过属性postProcess1、2生效
		stmt=connection.createStatement();
		// Same stop rule as prepareProcess; {$NextDate} is not substituted here.
		for(int i=1;(getProperty("postProcess"+i)!=null)&&(!getProperty("postProcess"+i).trim().equals(""));i++){
			String sql=getProperty("postProcess"+i);
			sql=StringFunction.replace(sql,"{$CurrentMonth}",currentMonth);
			sql=StringFunction.replace(sql,"{$LastMonth}",lastMonth);
			sql=StringFunction.replace(sql,"{$NextMonth}",nextMonth);
			sql=StringFunction.replace(sql,"{$ReportDate}",deductDate);
			logger.info(sql);
			stmt.execute(sql);
		}
		this.stmt.close();
	}
	
	@Override
	protected void clearResource(){              // 释放语句、结果集和读取器资源
		// Each close has its own try so one failure does not stop the rest; nulling the fields
		// makes a repeat call skip them.
		if(stmt!=null){
			try{
				stmt.close();
			}catch(SQLException e){
				logger.error("stmt.close()",e);
			}
		}
		stmt=null;
		
		if(pstmInsert!=null){
			try{
				pstmInsert.close();
			}catch(SQLException e){
				logger.error("pstmInsert.close()",e);
			}
		}
		pstmInsert=null;
		
		if (importResultSet != null) {
			try {
				importResultSet.close();
			} catch (SQLException e) {
				logger.error(e);
			}
			importResultSet = null;
		}

		
		if(reader!=null)
			reader.close();
		reader=null;
		super.clearResource();
	}
}
