/*
 * Imports loan extension rows into BUSINESS_EXTENSION. For each file row processRow reads the
 * duebill number, date, amount, rate, new maturity and mapped organisation, looks up the duebill's
 * current Balance, ActualBusinessRate and Maturity as the Last values, deletes any extension with
 * the derived serial number and queues an insert. prepare must run first to open the three
 * statements; postProcess sends the remaining batch and closes them through releaseResource, which
 * every failure path also calls.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 展期数据导入：<br>
 * 借据编号，展期日期，展期金额，展期利率，展期到期日，操作机构<br>
 */
public class BizExtension extends AbstractFileImport {

	private String serialNo = "";//展期流水号
	private String relativeSerialNo = "";//借据编号
	private String occurDate = "";//展期日期
	private String extendMaturity = "";//展期至
	private String orgID = "";//操作机构
	private double extensionSum = 0;//展期金额
	private double extendRate = 0;//展期利率
	private PreparedStatement psInsertExtension = null; //插入展期表
	private PreparedStatement psDeleteExtension = null; //删除展期表
	private PreparedStatement psGetOldDuebillInfo = null; 
	
	/**
	 * Duebill values before the extension, stored as LastSum, LastRate and LastMaturity; 0, 0 and
	 * null when the duebill is not found.
	 */
	private double oldExtendSum;
	private double oldExtendRate;
	private String oldExtendMaturity;
	private String inputDate;
	
	/**
	 * Inserts queued since the last executeBatch; deletes run at once and are not counted.
	 */
	private int insertNumber = 0; //InsertExtention数量
	private int currentCount = 0;
	
	
	@Override
	protected void prepare() throws GCIException {
		//获取当前执行日期
		inputDate = getTarget().getTask().getProperty("inputDate");
		
		// 准备用来获取借据编号对应的额度和利率的statement
		try {
			// Each statement is created only when null, and releaseResource resets them to null,
			// so a later prepare reopens them.
			if (null == psGetOldDuebillInfo) {
				String sql = "select Balance,ActualBusinessRate,Maturity" +
						" from BUSINESS_DUEBILL where SerialNo =?";
				psGetOldDuebillInfo = connection.prepareStatement(sql);
			}
		}catch (SQLException e) {
			logger.debug("获取原借据信息时出错！");
			releaseResource();
			throw new GCIException("获取原借据信息时出错！", e);
		}
		
		// 准备用来向展期表中插入数据的statement
		try {
			if (null == psInsertExtension) {
				String sqlInsertExtension = "insert into BUSINESS_EXTENSION "
						+ "(SerialNo,RelativeSerialNo,OccurDate,ExtensionSum,"
						+ "ExtendRate,ExtendMaturity,LastSum,LastRate,LastMaturity,OrgID)"
						+ " values(?,?,?,?,?,?,?,?,?,?)";
				psInsertExtension = connection.prepareStatement(sqlInsertExtension);
			}
		} catch (SQLException e) {
			logger.debug("插入展期表时出错！");
			releaseResource();	
			throw new GCIException("插入展期表时出错！", e);
		}
		
		// 准备用来在展期表中删除数据的statement
		try {
			if (null == psDeleteExtension) {
				String sqlDeleteExtension = "delete from BUSINESS_EXTENSION where SerialNo = ?";
				psDeleteExtension = connection.prepareStatement(sqlDeleteExtension);
			}
		} catch (SQLException e) {
			logger.debug("删除展期表时出错！");
			releaseResource();	
			throw new GCIException("删除展期表时出错！", e);
		}
	}

	@Override
	protected void processRow() throws GCIException {
		currentCount++;
		// 获取文件中每一行的内容
		try{
			relativeSerialNo = fileResultSet.getString("RelativeSerialNo");
			occurDate = Tools.formatDate(fileResultSet.getDate("OccurDate"));
			if(null == occurDate){
				// A row without OccurDate takes the task's inputDate property as the extension
				// date.
				occurDate = inputDate;
			}
			extensionSum = fileResultSet.getDouble("ExtensionSum");
			extendRate = fileResultSet.getDouble("ExtendRate");
			extendMaturity = Tools.formatDate(fileResultSet.getDate("ExtendMaturity"));	
			// OrgID goes through the OrgMap mapping rather than being stored as read.
			orgID = this.getMappedValue("OrgMap", fileResultSet.getString("OrgID"));
		}catch (SQLException e) {
			logger.debug("获取第" + currentCount + "条数据时失败！", e);
			releaseResource();
			throw new GCIException("获取第" + currentCount + "条数据时失败！", e);
		}
		
		// 获取借据编号对应开始的额度和利率
		try{
			psGetOldDuebillInfo.setString(1, relativeSerialNo);
			logger.trace("获取[" + relativeSerialNo + "]原始信息。");
			ResultSet rs = psGetOldDuebillInfo.executeQuery();
			if(rs.next()){				
				oldExtendSum = rs.getDouble(1);            //借据余额
				oldExtendRate = rs.getDouble(2);           //利率
				oldExtendMaturity = rs.getString(3);         //到期日
			}else{
				oldExtendSum = 0;
				oldExtendRate = 0;
				oldExtendMaturity = null;
			}
			rs.close();
		}catch(SQLException e){
			logger.debug("获取" + relativeSerialNo + "原始信息时失败！",e);
			releaseResource();
			throw new GCIException("获取" + relativeSerialNo + "原始信息时失败！",e);
		}
		
		// 插入数据
		try {
			// The serial number is the duebill number followed by characters 2-3, 5-6 and 8 onward
			// of occurDate; for a value shaped like yyyy-MM-dd that gives yyMMdd. occurDate must
			// be non-null here.
			serialNo = relativeSerialNo + occurDate.substring(2, 4) + occurDate.substring(5, 7) + occurDate.substring(8);
			// Deleting any row with this serial number first, executed at once while the insert is
			// only batched, lets a rerun for the same duebill and date replace its extension
			// instead of adding another.
			deleteData(serialNo);
			psInsertExtension.setString(1, serialNo);
			psInsertExtension.setString(2, relativeSerialNo);
			psInsertExtension.setString(3, occurDate);	
			psInsertExtension.setDouble(4, extensionSum);
			psInsertExtension.setDouble(5, extendRate);
			psInsertExtension.setString(6, extendMaturity);
			psInsertExtension.setDouble(7, oldExtendSum);
			psInsertExtension.setDouble(8, oldExtendRate);
			psInsertExtension.setString(9, oldExtendMaturity);
			psInsertExtension.setString(10, orgID);

			// The SQL text is built for the trace log only; the statement sends the values as
			// bound parameters.
			logger.trace("插入[" + relativeSerialNo + "]记录 " +
					"-- SQL语句[ insert into BUSINESS_EXTENSION (" +
					"SerialNo,RelativeSerialNo,OccurDate,ExtensionSum,ExtendRate," +
					"ExtendMaturity,LastSum,LastRate,LastMaturity,OrgID) " +
					"values('" + serialNo + "', '" + relativeSerialNo +
					"', '" +	occurDate + "', " +	extensionSum +
					", " + extendRate + ", '" + extendMaturity + 
					"', " + oldExtendSum +
					", " + oldExtendRate + ", '" +	oldExtendMaturity +
					"', '" + orgID + "') ]");
			
			psInsertExtension.addBatch();
			insertNumber++;
			
			// 达到提交数量时批量执行
			if (insertNumber >= commitRecord) {
				psInsertExtension.executeBatch();
				insertNumber = 0;
			}	
			
		}catch (SQLException e) {
			logger.debug("插入展期表失败！", e);
			releaseResource();
			throw new GCIException("插入展期表失败！", e);
		}
	}

	@Override
	protected void postProcess() throws GCIException {
		GCIException ex = null;
		try {
			// Skips the call when nothing is queued since the last flush.
			if (insertNumber > 0) {
				psInsertExtension.executeBatch();
			}	
		} catch (SQLException e) {
			logger.debug("最后插入展期表失败！", e);
			ex = new GCIException("最后插入展期表失败！", e);
		}
		releaseResource();
		if (ex != null) throw ex;
	}
	
	/**
	 * 删除当天展期记录
	 *
	 * @throws SQLException 
	 */
	private void deleteData(String exSerialNo) throws SQLException{
		// Logs and rethrows so processRow's handler releases the statements.
		try{
			psDeleteExtension.setString(1, exSerialNo);
			psDeleteExtension.executeUpdate();
			logger.trace("删除[" + exSerialNo + "]记录！");
		}catch (SQLException e) {
			logger.debug("删除当天展期记录时出错！", e);
			throw e;
		}
	}
	
	/**
	 * 释放所有statement
	 */
	private void releaseResource() {
		
		// Close failures are logged, not thrown, and all three fields are nulled so a repeated
		// call does nothing and prepare can reopen them.
		if (psGetOldDuebillInfo != null) {
			try {
				psGetOldDuebillInfo.close();
			}catch (SQLException e) {
				logger.warn("psGetOldDuebillInfo.close()", e);	
			}
		}
		
		if (psInsertExtension != null) {
			try {
				psInsertExtension.close();
			}catch (SQLException e) {
				logger.warn("psInsertExtension.close()", e);	
			}
		}
		
		if (psDeleteExtension != null) {
			try {
				psDeleteExtension.close();
			}catch (SQLException e) {
				logger.warn("psDeleteExtension.close()", e);	
			}
		}
		
		psGetOldDuebillInfo = null;
		psInsertExtension = null;
		psDeleteExtension = null;
	}

}
