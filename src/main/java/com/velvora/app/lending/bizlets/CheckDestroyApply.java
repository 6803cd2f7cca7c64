/*
 * Cancels a CBPutOutApply putout application that has not been submitted. run reads the phase-0010
 * flow task for the object, requires the caller to be its user, and requires the task to have no
 * end time. deleteTask then works in one transaction: it snapshots the matching rows of
 * business_putout, flow_task, flow_object and putout_account as insert statements, deletes them,
 * and stores the joined snapshot in data_backup. Results are messages prefixed "S@" for success or
 * "F@" for failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CheckDestroyApply extends Bizlet
{
	
	public Object run(Transaction Sqlca) throws Exception
	{
	    String sObjectNo = (String) this.getAttribute("sObjectNo");
	    sObjectNo=DataConvert.toString(sObjectNo);
	    String sUserId = (String)this.getAttribute("sUserId");
	    sUserId=DataConvert.toString(sUserId);
		String sTaskUserId="";  //任务处理人
		String endTime = "";
	    // i stays 1 when no task row exists, which leads to the "not saved" reply.
	    int i=1;
		String sSql=" select UserID,EndTime from FLOW_TASK where ObjectNo = ? and ObjectType = 'CBPutOutApply' and phaseno='0010'";
		
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1,sObjectNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sTaskUserId = DataConvert.toString(rs.getString("UserID"));
			endTime = DataConvert.toString(rs.getString("EndTime"));
			i=0;
		}	
		// Closing the statement also closes rs.
		rs.getStatement().close();
	    if(i == 0){
	    	// An empty caller id is always rejected, even when the task's UserID is also empty.
	    	if("".equals(sUserId) || !sUserId.equals(sTaskUserId))
	    		return "F@该申请不属于您的业务";
	    	else
	    	{
	    		// A non-empty EndTime means the task has already been submitted, so deletion is
	    		// refused.
	    		if(!"".equals(endTime))
		    		return "F@该申请已经提交,不允许删除";
	    		else{
		    		try{
		    			// deleteTask reports its own failures as false; this catch turns anything
		    			// that still escapes, such as a failing rollback, into the same failure
		    			// message.
		    			boolean bl = deleteTask(sObjectNo, Sqlca);
		    			if(bl) return "S@撤销成功";
			    		else return "F@撤销申请失败";
		    		}catch(Exception e){
		    			return "F@撤销申请失败";
		    		}
	    		}
	    	}
	    }else return "F@该申请信息未保存";
	
	}
	/**
	 * 撤销申请 .
	 * @throws Exception 
	 */
	public boolean deleteTask(String sObjectNo,Transaction Sqlca) throws Exception{
		try{
			boolean bl = true;
			String sSql=""; //SQL.
			String sBackUpSql = "";
			String sTemp = "";
			
			// With auto-commit off, the deletes and the backup insert take effect together at the
			// commit below or not at all.
			Sqlca.conn.setAutoCommit(false);
			// Each table is read before its delete, because the row is gone afterwards. Every
			// matching row of each table is captured.
			sBackUpSql = getBackUpSql(Sqlca,"business_putout"," where serialno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from business_putout where serialno = ?";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			sBackUpSql = getBackUpSql(Sqlca,"flow_task"," where objectno = ? and ObjectType = 'CBPutOutApply'",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from flow_task where objectno = ? and ObjectType = 'CBPutOutApply'";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			sBackUpSql = getBackUpSql(Sqlca,"flow_object"," where objectno = ? and ObjectType = 'CBPutOutApply'",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from flow_object where objectno = ?  and ObjectType = 'CBPutOutApply'";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			sBackUpSql = getBackUpSql(Sqlca,"putout_account"," where relativeserialno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			// The backup row is written after the putout_account snapshot is taken but before that
			// table is cleared. Its text is every non-empty snapshot, each followed by ";". For
			// example, one putout row and two task rows give "insert…;insert…;insert…;".
			DelSQl(Sqlca,sObjectNo,sTemp);
			sSql = "delete from putout_account where relativeserialno = ?";
			executeDelete(Sqlca,sSql,sObjectNo);
			Sqlca.conn.commit();
			return bl;
			}catch(Exception e){
				// Any failure rolls back every delete and the backup insert, and the method
				// returns false.
				Sqlca.conn.rollback();
				return false;
			}
	}
	
	/**
	 * 将备份SQL写入data_backup表
	 * @param objectNo　申请流水号
	 * @param sSql　备份SQL
	 * @throws Exception
	 */
	public void DelSQl(Transaction Sqlca,String objectNo,String sSql) throws Exception{
		try{	
			// Takes a new DATA_BACKUP.SerialNo from DBFunction.getSerialNo on the same
			// transaction.
			String sSerialNo = DBFunction.getSerialNo("DATA_BACKUP", "SerialNo", Sqlca);
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType) values(?,?,?,?)");
			StringReader r = new StringReader(sSql);
			ps.setString(1,sSerialNo);
			ps.setString(2,objectNo);
			// The snapshot text is passed as a character stream of its full length, together with
			// the fixed object type "DestroyPutoutApply".
			ps.setCharacterStream(3,r,sSql.length());
			ps.setString(4,"DestroyPutoutApply");
			ps.execute();
			
			}catch(Exception e){
				throw e;
			}
	}
	/**
	 * 生成表中符合条件记录的insert备份语句（多条以;分隔）
	 * @param tableName　表名
	 * @param whereStr　where语句，即条件语句
	 * @throws SQLException
	 */
	public String getBackUpSql(Transaction Sqlca,String tableName,String whereStr) throws SQLException{
		// whereStr is appended as plain text and nothing is bound, so it must be a complete
		// condition starting with " where".
		ResultSet rs = Sqlca.conn.createStatement().executeQuery("select * from "+tableName+whereStr);
		return getBackUpSql(tableName,rs);
	}
	
	private String getBackUpSql(Transaction Sqlca,String tableName,String whereStr,String sObjectNo) throws SQLException{
		// whereStr must hold exactly one "?", which receives sObjectNo.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select * from "+tableName+whereStr);
		ps.setString(1,sObjectNo);
		return getBackUpSql(tableName,ps.executeQuery());
	}
	
	private static void executeDelete(Transaction Sqlca,String sSql,String sObjectNo) throws SQLException{
		// Binds sObjectNo to the single placeholder and closes the statement whether or not the
		// update succeeds.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			ps.setString(1,sObjectNo);
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Builds one insert statement per row of rs, joined by ";", or returns "" when rs is empty. rs
	 * and its statement are closed. Example: AMT (DECIMAL) = 12.5 and NAME = A give
	 * "insert into T(AMT,NAME) values(12.5,'A')".
	 */
	private String getBackUpSql(String tableName,ResultSet rs) throws SQLException{
		String fieldNamesTemp = "insert into "+tableName+"(";
		String ValueTemp = " values(" ;
		String sBackUpSql = "";
		while(rs.next()){
			// The column list and value list restart for each row, so each statement names every
			// column of that row.
			fieldNamesTemp = "insert into "+tableName+"(";
			ValueTemp = " values(" ;
			ResultSetMetaData columType = rs.getMetaData();
			for(int num=1;num<=columType.getColumnCount();num++){
				fieldNamesTemp += columType.getColumnName(num)+",";
				//类型转换
				if(isNumeric(columType.getColumnType(num))){
					// Numeric columns are written as bare text and other columns inside single
					// quotes; both null and "" become null.
					String sValTemp = rs.getString(columType.getColumnName(num));
					if(sValTemp == null){
						ValueTemp += "null,";
					}else if("".equals(sValTemp)){
						ValueTemp += "null,";
					}else{
						ValueTemp += sValTemp+",";
					}
				}else{
					String sValTemp = rs.getString(columType.getColumnName(num));
					if(sValTemp == null){
						ValueTemp += "null,";
					}else if("".equals(sValTemp)){
						ValueTemp += "null,";
					}else{
						ValueTemp += "'"+sValTemp+"',";
					}
				}
			}
			// Removes the trailing comma, giving for example "(AMT,NAME)" and "values(12.5,'A')".
			if(fieldNamesTemp.length()>0){
				fieldNamesTemp = fieldNamesTemp.substring(0,fieldNamesTemp.length() - 1);
				fieldNamesTemp += ")";
			}
			if(ValueTemp.length()>0){
				ValueTemp = ValueTemp.substring(0,ValueTemp.length() - 1);
				ValueTemp += ")";
			}
			// The ";" goes only between statements, so a single row produces no separator.
			if(!"".equals(sBackUpSql)) sBackUpSql += ";";
			sBackUpSql += fieldNamesTemp+ValueTemp;
		}
		rs.getStatement().close();
		rs.close();
		return sBackUpSql;
	}
	
	/**
	 * Returns true only for BIGINT, SMALLINT, DECIMAL, NUMERIC, FLOAT, REAL and DOUBLE; every
	 * other type, INTEGER included, is quoted by the backup builder.
	 */
	private static boolean isNumeric(int sqlType){
			boolean ret = false;
			switch(sqlType){
			case java.sql.Types.BIGINT:
				ret = true;
				break;	
		    case java.sql.Types.SMALLINT:
		    	ret = true;
		       break;
			case java.sql.Types.DECIMAL :
			    ret = true;
				break;
			case java.sql.Types.NUMERIC:
				ret = true;
				break;
			case java.sql.Types.FLOAT:
				ret = true;
				break;
			case java.sql.Types.REAL:
				ret = true;
				break;
			case java.sql.Types.DOUBLE:
				ret = true;
				break;	
			default:
				break;
			}
			return ret;
		}
}
