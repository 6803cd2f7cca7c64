/*
 * Loads repayment-status rows from an imported file's result set into acms_lcstatus, replacing
 * that table's whole contents. prepare deletes every existing row and prepares the insert.
 * processRow copies one file row into a batch and sends it each time commitRecord rows have been
 * added. postProcess sends the rest and closes the statement. That order is needed because
 * processRow and postProcess use the statement that prepare creates, and the shared fields only
 * hold the current row's values.
 */
package com.velvora.app.datax.gci.extunits;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;
import com.velvora.app.datax.gci.units.AbstractFileImport;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 还款状态文件导入扩展处理类，写入acms_lcstatus表
 *
 */
public class LocalUnit_ZheShang extends AbstractFileImport{
	private String putoutNo = "";//出账号
	private String sterm = "";// 期限
	private String paydate = "";//应还款日期
	private String actualPaydate = "";//实还日期
	private double paycorp = 0.0;//应还本金
	private double payinte = 0.0;//应还利息
	private double actualcorp = 0.0;//实还本金
	private double actualinte = 0.0;//实还利息
	private double actualcorpfine = 0;//实还罚息
	private double actualintefine = 0;//实还复利
	private String payoffflag = "";//是否核销标志
	private String overdueflag = "";//逾期标志
	private String operator = "";//经办人
	private String operorgid = "";//经办行
	private int recordCount = 0;
	private String sqlInsertLcStatus = "";
	private String sqlDeleteLcStatus = "";
	private int insertLcStatus = 0;
	
	//定义新增执行语句
	
	private PreparedStatement psInsertLcStatus = null;
	// 定义删除执行语句
	private PreparedStatement psDeleteLcStatus = null;
	
	protected void prepare() throws GCIException {
		recordCount = 0;
		sqlInsertLcStatus = "INSERT INTO acms_lcstatus (putoutNo, sterm, paydate, actualPaydate, paycorp, payinte, actualcorp, actualinte, actualcorpfine, actualintefine, payoffflag, overdueflag, operator, operorgid ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		sqlDeleteLcStatus = "delete from acms_lcstatus";
		try {
			psInsertLcStatus = connection.prepareStatement(sqlInsertLcStatus);
			psDeleteLcStatus = connection.prepareStatement(sqlDeleteLcStatus);
			// The delete runs before any row is read, so a file with no rows leaves the table
			// empty.
			psDeleteLcStatus.executeUpdate();
			if (psDeleteLcStatus != null) {
				psDeleteLcStatus.close();
				psDeleteLcStatus = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GCIException(e);
		}
	}
	
	protected void processRow() throws GCIException {
		recordCount ++;
		try{
			putoutNo = fileResultSet.getString("PutoutNo");
			sterm = fileResultSet.getString("Sterm");
			paydate = Tools.formatDate(fileResultSet.getDate("Paydate"));
			actualPaydate = Tools.formatDate(fileResultSet.getDate("ActualPaydate"));
			// getDouble returns 0 for an SQL null, so a missing amount is stored as 0.0.
			paycorp = fileResultSet.getDouble("Paycorp");
			payinte = fileResultSet.getDouble("Payinte");
			actualcorp = fileResultSet.getDouble("Actualcorp");
			actualinte = fileResultSet.getDouble("Actualinte");
			actualcorpfine = fileResultSet.getDouble("Actualcorpfine");
			actualintefine = fileResultSet.getDouble("Actualintefine");
			payoffflag = fileResultSet.getString("Payoffflag");
			
			psInsertLcStatus.setString(1, putoutNo);
			psInsertLcStatus.setString(2, sterm);
			psInsertLcStatus.setString(3, paydate);
			psInsertLcStatus.setString(4, actualPaydate);
			psInsertLcStatus.setDouble(5, paycorp);
			psInsertLcStatus.setDouble(6, payinte);
			psInsertLcStatus.setDouble(7, actualcorp);
			psInsertLcStatus.setDouble(8, actualinte);
			psInsertLcStatus.setDouble(9, actualcorpfine);
			psInsertLcStatus.setDouble(10, actualintefine);
			psInsertLcStatus.setString(11, payoffflag);
			// Columns 12 to 14 always get empty strings.
			psInsertLcStatus.setString(12, "");
			psInsertLcStatus.setString(13, "");
			psInsertLcStatus.setString(14, "");

			
			psInsertLcStatus.addBatch();
			insertLcStatus ++;
			// With commitRecord 500, the batch is sent when the 500th, 1000th and later rows are
			// added. Only this batch counter is reset, not recordCount.
			if (insertLcStatus >= commitRecord) {
				psInsertLcStatus.executeBatch();
				insertLcStatus = 0;
			} 
			
		}catch(SQLException e){ //只有SQLException
			logger.error(e);
			throw new GCIException(e);
		}
	}
	
	protected void postProcess() throws GCIException{
		try {
			// Sends the last partial batch; for example, with 1230 rows and commitRecord 500, the
			// final 230 rows go here.
			if (psInsertLcStatus != null ) { psInsertLcStatus.executeBatch(); psInsertLcStatus.close(); psInsertLcStatus = null;};
			recordCount = 0;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GCIException(e);
		}
	}


}
