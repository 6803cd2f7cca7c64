/*
 * Withdraws a put-out application that has not been submitted. run reads the phase 0010 FLOW_TASK
 * row of type CBPutOutApply and requires that the caller is its UserID and that its EndTime is
 * empty, then calls deleteTask. deleteTask turns off auto-commit and, through getBackUpSql,
 * captures each affected row of business_putout, flow_task, flow_object and putout_account as
 * INSERT text. It deletes those rows, saves the collected text to data_backup through DelSQl, and
 * commits; on any failure it rolls back and returns false. Callers get a string whose "S@" or "F@"
 * prefix marks success or failure, followed by a message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class CheckDestroyApply extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		
		//取得对象唯一编号
		String sObjectNo = DataConvert.toString((String)this.getAttribute("sObjectNo"));
		//取得用户ID
		String sUserId = DataConvert.toString((String)this.getAttribute("sUserId"));
		
		String sFlowUserID = ""; //流程发起人ID
		String sFlowEndTime = ""; //流程的提交时间
		
		// Stays true unless the query returns a row; only the first matching row is read.
		boolean sFlag = true;
	    
		String sSql = " select UserID,EndTime from FLOW_TASK where ObjectNo = ? and ObjectType = 'CBPutOutApply' and phaseno='0010'";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			sFlowUserID = DataConvert.toString(rs.getString("UserID"));
			sFlowEndTime = DataConvert.toString(rs.getString("EndTime"));
			sFlag = false;
		}
		// Closing the statement through the result set releases both before the checks below can
		// return.
		rs.getStatement().close();
		
	    //无流程数据
	    if(sFlag){ 
            return "F@该申请信息未保存";
	    }
	    //直接与流程发起人进行比对
	    if("".equals(sUserId) || !sUserId.equals(sFlowUserID)){
	    	return "F@该申请不属于您的业务";
	    }
	    
	    // A non-empty EndTime means the start phase was already finished, so deletion is refused.
	    if(!"".equals(sFlowEndTime)){
            return "F@该申请已经提交,不允许删除";
	    }
		
		try{
			//删除业务数据表
			if(deleteTask(sObjectNo, Sqlca)){
				return "S@撤销成功";
			}else{
				return "F@撤销申请失败";
			}
		}catch(Exception e){
			return "F@撤销申请失败";
		}
	}
	
	
	public boolean deleteTask(String sSerialNo, Transaction Sqlca)
	throws Exception
	{
		try {
			String RlockSQL="";
			String sReturnSql="";

			// Auto-commit is off so the four deletes and the backup insert take effect together at
			// commit, or not at all after rollback.
			Sqlca.getConnection().setAutoCommit(false);
			String[] params = new String[]{sSerialNo};
			String sWhereSQL = " where serialno = ?";
			sReturnSql = getBackUpSql(Sqlca,"business_putout",sWhereSQL,params);
			// Each table's block ends with ";", so one business_putout row followed by two
			// flow_task rows gives "insert...;insert...;insert...;".
			if(!"".equals(sReturnSql)) RlockSQL+= sReturnSql+";";
			executeDelete(Sqlca,"delete from business_putout where serialno = ?",sSerialNo);

			sWhereSQL = " where objectno = ? and ObjectType = 'CBPutOutApply'";
			sReturnSql = getBackUpSql(Sqlca,"flow_task",sWhereSQL,params);
			if(!"".equals(sReturnSql)) RlockSQL+= sReturnSql+";";
			executeDelete(Sqlca,"delete from flow_task where objectno = ? and ObjectType = 'CBPutOutApply'",sSerialNo);
			//流程对象删除
			sWhereSQL = " where objectno = ? and ObjectType = 'CBPutOutApply'";
			sReturnSql = getBackUpSql(Sqlca,"flow_object",sWhereSQL,params);
			if(!"".equals(sReturnSql)) RlockSQL+= sReturnSql+";";
			executeDelete(Sqlca,"delete from flow_object where objectno = ?  and ObjectType = 'CBPutOutApply'",sSerialNo);

			sWhereSQL = " where relativeserialno = ?";
			sReturnSql = getBackUpSql(Sqlca,"putout_account",sWhereSQL,params);
			if(!"".equals(sReturnSql)) RlockSQL+= sReturnSql+";";
			//备份待删除数据的插入语句
			DelSQl(Sqlca,sSerialNo,RlockSQL);

			// Runs after DelSQl, so putout_account rows are removed only once the backup insert,
			// which already holds their INSERT text, has succeeded.
			executeDelete(Sqlca,"delete from putout_account where relativeserialno = ?",sSerialNo);

			Sqlca.commit();
		} catch (Exception ex) {
			Sqlca.rollback();
			return false;
		}
	return true;
	}
	
/**
 * Stores the collected INSERT text as one data_backup row keyed by a new serial from DBKeyHelp,
 * with the application number as ObjectNo and the fixed type DestroyPutoutApply. Any failure is
 * rethrown to the caller, and the statement is closed either way.
 */
public void DelSQl(Transaction Sqlca,String COBSerialNo,String SQL)
throws Exception
{
	PreparedStatement psSelectBackBill = null;
	try
	{
		String sSerialNo = DBKeyHelp.getSerialNo("DATA_BACKUP","SerialNo",Sqlca);
	
		psSelectBackBill = Sqlca.getConnection()
		.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType) values(?,?,?,?)");
	
		Reader reader = new StringReader(SQL);
		psSelectBackBill.setString(1,sSerialNo);
		psSelectBackBill.setString(2,COBSerialNo);
		psSelectBackBill.setCharacterStream(3,reader,SQL.length());
		psSelectBackBill.setString(4,"DestroyPutoutApply");
		psSelectBackBill.execute();

	}
	catch(Exception e){
		throw e;
	}
	finally
	{
		if (psSelectBackBill != null) {
			psSelectBackBill.close();
		}
	}
}

/**
 * Variant with no bind values, so sWhereSQL must contain no "?" placeholders.
 */
public String getBackUpSql(Transaction Sqlca,String TableName,String sWhereSQL) throws SQLException{
	return getBackUpSql(Sqlca,TableName,sWhereSQL,new String[0]);
}

/**
 * Builds one INSERT statement per matching row, joined by ";", or returns "" when nothing
 * matches. Nulls and empty strings both become null. Text is quoted, with embedded single quotes
 * doubled. For example, SERIALNO='A1' and AMT=100 gives "insert into T(SERIALNO,AMT)
 * values('A1',100)".
 */
private String getBackUpSql(Transaction Sqlca,String TableName,String sWhereSQL,String[] params) throws SQLException{

	String sInsertSQL,sValuesSQL;
	sInsertSQL = "insert into "+TableName+"(";
	sValuesSQL = " values(";
	// The table name and where clause are concatenated into the query; params fill the where
	// clause's placeholders in order, starting at index 1.
	PreparedStatement psTemp = Sqlca.getConnection().prepareStatement("select * from "+TableName+sWhereSQL);
	for(int i=0;i<params.length;i++) psTemp.setString(i+1,params[i]);
	ResultSet rsTemp = psTemp.executeQuery();
	String sResultSQL = "";

	while(rsTemp.next()){
		// Reset for every row so that each row yields its own statement.
		sInsertSQL = "insert into "+TableName+"(";
		sValuesSQL = " values(";
		ResultSetMetaData rsmd = rsTemp.getMetaData();
		//拼接字段集合Sql
		for(int i=1;i<=rsmd.getColumnCount();i++)
		{
			sInsertSQL += rsmd.getColumnName(i)+",";
			//获取字段类型
			int iFieldType = rsmd.getColumnType(i);
			// Numeric values are written exactly as getString returns them, without quotes.
			if(isNumeric(iFieldType)){//数值型
				String iFieldValue = rsTemp.getString(rsmd.getColumnName(i));
				if(iFieldValue == null)
					sValuesSQL += "null,";
				else if("".equals(iFieldValue))
					sValuesSQL += "null,";
				else
					sValuesSQL += iFieldValue+",";
			}else{//字符串类型
				String iFieldValue = rsTemp.getString(rsmd.getColumnName(i));
				if(iFieldValue == null)
					sValuesSQL += "null,";
				else if("".equals(iFieldValue))
					sValuesSQL += "null,";
				else
					sValuesSQL += "'"+iFieldValue.replace("'","''")+"',";
			}
		}
		//拼接成完整sql
		if(sInsertSQL.length()>0){
			// Drops the trailing comma; the length check always passes because the prefix is never
			// empty.
			sInsertSQL=sInsertSQL.substring(0,sInsertSQL.length()-1);
			sInsertSQL+=")";
		}
		if(sValuesSQL.length()>0){
			sValuesSQL=sValuesSQL.substring(0,sValuesSQL.length()-1);
			sValuesSQL+=")";
		}
		// The separator goes only between rows, so the result never starts or ends with ";".
		if(!"".equals(sResultSQL)) sResultSQL += ";";
		sResultSQL += sInsertSQL+sValuesSQL;
	}
		//关闭游标
		rsTemp.getStatement().close();
		rsTemp.close();
		return sResultSQL;

}

/**
 * Binds sParam to the single placeholder and closes the statement even when the update fails;
 * deleting no rows is not an error.
 */
private static void executeDelete(Transaction Sqlca,String sSql,String sParam) throws SQLException
{
	PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
	try {
		ps.setString(1,sParam);
		ps.executeUpdate();
	} finally {
		ps.close();
	}
}

/**
 * Only these seven types count as numeric; INTEGER, TINYINT and every other type take the quoted
 * text branch in getBackUpSql.
 */
private static boolean isNumeric(int iType)
{
	if(iType==Types.BIGINT||iType==Types.SMALLINT||iType==Types.DECIMAL||iType==Types.NUMERIC||iType==Types.DOUBLE||iType==Types.FLOAT||iType==Types.REAL)
		return true;

	return false;
}
}
