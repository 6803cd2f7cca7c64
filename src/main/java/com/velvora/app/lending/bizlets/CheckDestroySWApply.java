/*
 * Cancels an SWPutOutApply putout application that has not been submitted, then recalculates the
 * related credit line. run takes the highest-serial phase-0010 task for the object, checks that
 * the caller is its user and that it has no end time, and reads the contract number before
 * anything is deleted. deleteTask snapshots the putout, flow and account rows as insert text,
 * deletes them, and stores the snapshot in data_backup within one commit. After a successful
 * delete, the credit object for the contract is reloaded, its balance recalculated and saved.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.creditline.CreditSingleObject;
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

public class CheckDestroySWApply extends Bizlet
{
	
	public Object run(Transaction Sqlca) throws Exception
	{
	    String sObjectNo = (String) this.getAttribute("sObjectNo");
	    sObjectNo=DataConvert.toString(sObjectNo);
	    String sUserId = (String)this.getAttribute("sUserId");
	    sUserId=DataConvert.toString(sUserId);
		String sTaskUserId="";  //任务处理人
		String endTime = "";
	    int i=1;
	    // When several phase-0010 tasks exist, max(SerialNo) picks the one with the highest serial
	    // number, and only that task is checked.
	    String serialNo = queryString(Sqlca,"Select max(SerialNo) as SerialNo from FLOW_TASK where ObjectNo = ? and ObjectType = 'SWPutOutApply' and phaseno='0010' ",sObjectNo);
	    serialNo=DataConvert.toString(serialNo);
		String sSql=" select UserID,EndTime from FLOW_TASK where SerialNo = ?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1,serialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sTaskUserId = DataConvert.toString(rs.getString("UserID"));
			endTime = DataConvert.toString(rs.getString("EndTime"));
			i=0;
		}	
		// Closing the statement also closes rs.
		rs.getStatement().close();
	    if(i == 0){
	    	// An empty caller id is always rejected, and so is any id other than the task's
	    	// UserID.
	    	if("".equals(sUserId) || !sUserId.equals(sTaskUserId))
	    		return "F@该申请不属于您的业务";
	    	else
	    	{
	    		if(!"".equals(endTime))
		    		return "F@该申请已经提交,不允许删除";
	    		else{
		    		try{
		    			// The contract number must be read here because deleteTask removes the
		    			// business_putout row.
		    			String sContractNo = DataConvert.toString(queryString(Sqlca,"select ContractSerialNo from business_putout where SerialNo=?",sObjectNo));
		    			boolean bl = deleteTask(sObjectNo, Sqlca);
		    			//更新额度数据
		    			if(bl){
		    				// The balance is recomputed only when deleteTask returned true, which
		    				// happens after its commit, so it runs outside that delete
		    				// transaction.
		    				CreditSingleObject o = new CreditSingleObject();
		    				o.load(Sqlca.conn, sContractNo);
		    				o.calcBalance();
		    				o.saveData(Sqlca.conn);
		    				return "S@撤销成功";
		    			}
			    		else return "F@撤销申请失败";
		    		}catch(Exception e){
		    			// The stack trace is printed, but the caller only receives the generic
		    			// failure message.
		    			e.printStackTrace();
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
			
			// With auto-commit off, the four deletes and the backup insert commit or roll back
			// together.
			Sqlca.conn.setAutoCommit(false);
			sBackUpSql = getBackUpSql(Sqlca,"business_putout"," where serialno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from business_putout where serialno = ?";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			// The flow_task and flow_object snapshots select every row for the object number of
			// any ObjectType, while the deletes below remove only SWPutOutApply rows.
			sBackUpSql = getBackUpSql(Sqlca,"flow_task"," where objectno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from flow_task where objectno = ? and ObjectType = 'SWPutOutApply'";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			sBackUpSql = getBackUpSql(Sqlca,"flow_object"," where objectno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			sSql = "delete from flow_object where objectno = ?  and ObjectType = 'SWPutOutApply'";
			executeDelete(Sqlca,sSql,sObjectNo);
			
			sBackUpSql = getBackUpSql(Sqlca,"putout_account"," where relativeserialno = ?",sObjectNo);
			if(!"".equals(sBackUpSql))
				sTemp += sBackUpSql + ";";
			// Written before the putout_account delete; the text is each non-empty snapshot
			// followed by ";".
			DelSQl(Sqlca,sObjectNo,sTemp);
			sSql = "delete from putout_account where relativeserialno = ?";
			executeDelete(Sqlca,sSql,sObjectNo);
			Sqlca.conn.commit();	
			return bl;
			}catch(Exception e){
				// Any failure rolls back every delete and the backup row, and the method returns
				// false.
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
			// A new DATA_BACKUP serial is taken, and the snapshot is stored as a character stream
			// under the type "DestroyPutoutApply", as in the CB variant.
			String sSerialNo = DBFunction.getSerialNo("DATA_BACKUP", "SerialNo", Sqlca);
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType) values(?,?,?,?)");
			StringReader r = new StringReader(sSql);
			ps.setString(1,sSerialNo);
			ps.setString(2,objectNo);
			ps.setCharacterStream(3,r,sSql.length());
			ps.setString(4,"DestroyPutoutApply");
			ps.execute();
			
			}catch(Exception e){
				throw e;
			}
	}
	/**
	 * 生成表中首条符合条件记录的insert备份语句
	 * @param tableName　表名
	 * @param whereStr　where语句，即条件语句
	 * @throws SQLException
	 */
	public String getBackUpSql(Transaction Sqlca,String tableName,String whereStr) throws SQLException{
		// whereStr is appended as text with no binding.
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
		// The statement is closed even when the delete throws.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			ps.setString(1,sObjectNo);
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Returns the first column of the first row, or null when no row matches.
	 */
	private static String queryString(Transaction Sqlca,String sSql,String sParam) throws SQLException{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			ps.setString(1,sParam);
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if(rs.next()) sValue = rs.getString(1);
			rs.close();
			return sValue;
		}finally{
			ps.close();
		}
	}
	
	private String getBackUpSql(String tableName,ResultSet rs) throws SQLException{
		String fieldNamesTemp = "insert into "+tableName+"(";
		String ValueTemp = " values(" ;
		// Only the first row is captured, so a table with several matching rows is backed up as a
		// single insert statement.
		if(rs.next()){
			ResultSetMetaData columType = rs.getMetaData();
			for(int num=1;num<=columType.getColumnCount();num++){
				// Numeric columns are written bare and others quoted; both null and "" become
				// null.
				fieldNamesTemp += columType.getColumnName(num)+",";
				//类型转换
				if(isNumeric(columType.getColumnType(num))){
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
			// The trailing comma is dropped before the closing parenthesis, so A=1 and B=x give
			// "insert into T(A,B) values(1,'x')".
			if(fieldNamesTemp.length()>0){
				fieldNamesTemp = fieldNamesTemp.substring(0,fieldNamesTemp.length() - 1);
				fieldNamesTemp += ")";
			}
			if(ValueTemp.length()>0){
				ValueTemp = ValueTemp.substring(0,ValueTemp.length() - 1);
				ValueTemp += ")";
			}
			rs.getStatement().close();
			rs.close();
			return fieldNamesTemp+ValueTemp;
		}
		// With no row, the statement is still closed and "" is returned, so the caller appends
		// nothing.
		rs.getStatement().close();
		rs.close();
		return "";
	}
	
	/**
	 * Returns true only for BIGINT, SMALLINT, DECIMAL, NUMERIC, FLOAT, REAL and DOUBLE, so INTEGER
	 * columns are quoted.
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
