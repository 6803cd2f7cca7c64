/*
 * Loads contract balance rows from an imported file into Business_Contract, one file row per
 * processRow call. For each row it keeps the file's balances, dates and rate in fields, derives
 * the term, and asks contractExists whether the contract named in RelativeSerialNo2 is already
 * stored; that check also sets the overdue and owed-interest dates that the later write uses.
 * Existing contracts get their balances batched into an UPDATE; new ones are built by
 * insertContract from the matching Business_Duebill row plus the file values and batched into an
 * INSERT. prepare opens the four statements, postProcess sends what is still queued, and
 * releaseResource closes them.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BizContract extends AbstractFileImport {

	private String serialNo = "";   //借据流水号
	private String relativeSerialNo2 = ""; //合同号
	private double balance = 0;  //余额
	private double normalBalance = 0;  //正常余额
	private double overdueBalance = 0; //逾期余额
	private double dullBalance = 0; //呆滞余额
	private double badBalance = 0;  //呆帐余额
	private double interestBalance1 = 0;    //利息余额1
	private double interestBalance2 = 0;    //利息余额2
	private double fineBalance1 = 0;   //罚息余额1
	private double fineBalance2 = 0;   //罚息余额2
	private double actualPutoutSum = 0; //已放款金额
	private String updateDate = ""; //终结日期
	private String putoutDate = "";   //发放日期
	private String maturity = "";    //到期日
	private double businessRate = 0;   //利率
	
	/**
	 * Holds the array from Tools.getDateCount; indexes 0, 1 and 2 are read as years, months and
	 * days.
	 */
	private int[] yearMonthDay = null; // 临时存放年月日
	private int termYear = 0;    //年
	private int termMonth = 0;   //月
	private int termDay = 0;    //日
	/**
	 * Set by contractExists for each row and then written by insertContract or updateContract, so
	 * the check must run before either write; null when neither stored nor derived.
	 */
	private String overdueDate = null;      //借据逾期日期
	private String oweInterestDate = null;   //借据欠息日期
	
	/**
	 * Count of rows seen so far, used only to name the failing row in error messages.
	 */
	private int recordCount = 0;
	private String sqlSelectBusiness_Contract = null;
	private String sqlInsertBusiness_Contract = null;
	private String sqlUpDateBusiness_Contract = null;
	private String sqlSelectBusiness_Duebill = null;
	
	private PreparedStatement psSelectBusiness_Contract = null;
	private PreparedStatement psInsertBusiness_Contract = null;
	private PreparedStatement psUpdateBusiness_Contract = null;
	private PreparedStatement psSelectBusiness_Duebill = null;
	
	/**
	 * Rows queued in each batch since its last executeBatch; compared with commitRecord to decide
	 * when to flush.
	 */
	private int insertBusiness_Contract = 0;
	private int updateBusiness_Contract = 0;
	
	@Override
	protected void prepare() throws GCIException {
		// Reset so error messages count rows from one on each run.
		recordCount = 0;
		
		//创建用于判断业务信息存在的SQL
		sqlSelectBusiness_Contract = "SELECT SerialNo,OverdueDate,OweInterestDate FROM Business_Contract WHERE SerialNo = ?";
		// Fetches the duebill fields that insertContract copies into a new contract row, including
		// RelativeSerialNo2 as the new contract's number.
		sqlSelectBusiness_Duebill = "SELECT RelativeSerialNo2, MfCustomerID, CustomerID, CustomerName, BusinessSum, BusinessCurrency, OperateOrgID, InPutOrgID, InputDate, UpdateDate FROM Business_Duebill WHERE SerialNo = ? ";
		
		//创建插入合同信息的SQL（合同字段）
		sqlInsertBusiness_Contract = 
			"INSERT INTO Business_Contract (" +
				"SerialNo, " + 
				"CustomerID, " +
				"CustomerName, " +
				"BusinessSum, " +
				"BusinessCurrency, " +
				"OperateOrgID, " +
				"InPutOrgID, " +
				"ManageOrgID, " +
				"InputDate, " +
				"UpdateDate, " +
				"PutoutDate, " +
				"Maturity, " +
				"BusinessRate, " +
				"TermYear, " +
				"TermMonth, " +
				"TermDay," +
				"Balance," +
				"NormalBalance," +
				"OverdueBalance," +
				"DullBalance," +
				"BadBalance," +
				"InterestBalance1," +
				"InterestBalance2," +
				"FineBalance1," +
				"FineBalance2," +
				"ActualPutoutSum," +
				"OverdueDate," +
				"OweInterestDate" +
			") VALUES(" +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?, " +
				"?," +
				"?" +
			") ";
		
		
		// The update touches only the balances, UpdateDate and the two event dates; customer,
		// organisation, term and rate columns set at insert are left as they are.
		sqlUpDateBusiness_Contract = "UPDATE Business_Contract SET " +
				"Balance = ? , " + 
				"NormalBalance = ? , " +
				"OverdueBalance = ? , " +
				"DullBalance = ? , " +
				"BadBalance = ? , " +
				"InterestBalance1 = ? , " +
				"InterestBalance2 = ? , " +
				"FineBalance1 = ? , " +
				"FineBalance2 = ? ," +
				"ActualPutoutSum = ? ," +
				"UpdateDate = ? ," +
				"OverdueDate = ? ," +
				"OweInterestDate = ? " +
				"WHERE SerialNo = ?";
		
		// If any prepare fails, the statements already opened are closed before the exception
		// leaves.
		try {
			psSelectBusiness_Duebill = connection.prepareStatement(sqlSelectBusiness_Duebill);
			psSelectBusiness_Contract = connection.prepareStatement(sqlSelectBusiness_Contract);
			psInsertBusiness_Contract = connection.prepareStatement(sqlInsertBusiness_Contract);
			psUpdateBusiness_Contract = connection.prepareStatement(sqlUpDateBusiness_Contract);
		}
		catch (SQLException e) {
			releaseResource();
			throw new GCIException("打开statement出错", e);
		}
	}

	@Override
	protected void processRow() throws GCIException {
		recordCount++;
		try {
			serialNo = fileResultSet.getString("SerialNo");
			relativeSerialNo2 = fileResultSet.getString("RelativeSerialNo2");
			balance = fileResultSet.getDouble("Balance");
			normalBalance = fileResultSet.getDouble("NormalBalance");
			overdueBalance = fileResultSet.getDouble("OverdueBalance");
			dullBalance = fileResultSet.getDouble("DullBalance");
			badBalance = fileResultSet.getDouble("BadBalance");
			interestBalance1 = fileResultSet.getDouble("InterestBalance1");
			interestBalance2 = fileResultSet.getDouble("InterestBalance2");
			fineBalance1 = fileResultSet.getDouble("FineBalance1");
			fineBalance2 = fileResultSet.getDouble("FineBalance2");
			actualPutoutSum = fileResultSet.getDouble("ActualPutoutSum");
			updateDate = fileResultSet.getString("UpdateDate");
			putoutDate = fileResultSet.getString("PutoutDate");
			maturity = fileResultSet.getString("Maturity");
			// The contract rate comes from the file's ActualBusinessRate column.
			businessRate = fileResultSet.getDouble("ActualBusinessRate");
			
			// When either date is missing the term fields keep the values from the previous row,
			// since they are fields rather than locals.
			if(putoutDate!=null && maturity!=null) {
			yearMonthDay = Tools.getDateCount(putoutDate, maturity);
			termYear = yearMonthDay[0];
			// Years are folded into months and termYear is then forced to 0: a span of 2 years, 3
			// months and 10 days stores TermYear 0, TermMonth 27, TermDay 10.
			termMonth = yearMonthDay[0]*12 + yearMonthDay[1];
			termDay = yearMonthDay[2];
			termYear = 0;
			}
			
			// Queued inserts are sent before the existence check so a contract inserted for an
			// earlier row of this file is found and updated rather than inserted twice; queued
			// updates are not flushed here.
			if (insertBusiness_Contract > 0) {
				psInsertBusiness_Contract.executeBatch();
				insertBusiness_Contract = 0;
			}
			// The existence check uses the file's RelativeSerialNo2, while the insert looks up the
			// duebill by the file's SerialNo and takes the contract number from that duebill row.
			if (contractExists(relativeSerialNo2)) {
				updateContract(relativeSerialNo2);
			}
			else {				
				insertContract(serialNo);
			}
		}
		catch (SQLException e) {
			releaseResource();
			throw new GCIException("处理第" + recordCount + "行数据出错", e);
		}
		
	}

	@Override
	protected void postProcess() throws GCIException {
		// A flush failure is held so that the statements are still closed before it is rethrown.
		GCIException ex = null;

		try {
			// Sends the rows still queued since the last flush.
			if (psInsertBusiness_Contract != null) psInsertBusiness_Contract.executeBatch();
			if (psUpdateBusiness_Contract != null) psUpdateBusiness_Contract.executeBatch();

		}
		catch (SQLException e) {
			ex = new GCIException("最后更新合同表失败", e);
		}

		releaseResource();
		if (ex != null) throw ex;
		
	}

	/**
	 * Closes each statement on its own, logging rather than throwing close errors, then nulls them
	 * so a second call does nothing and postProcess can tell they are gone.
	 */
	private void releaseResource() {
		if (psSelectBusiness_Duebill != null) {
			try {
				psSelectBusiness_Duebill.close();
			}
			catch (SQLException e) {
				logger.warn("psSelectBusiness_Contract.close()", e);
			}			
		}
		
		if (psSelectBusiness_Contract != null) {
			try {
				psSelectBusiness_Contract.close();
			}
			catch (SQLException e) {
				logger.warn("psSelectBusiness_Contract.close()", e);
			}			
		}
		
		if (psInsertBusiness_Contract != null) {
			try {
				psInsertBusiness_Contract.close();
			}
			catch (SQLException e) {
				logger.warn("psInsertBusiness_Contract.close()", e);
			}
		}
		
		if (psUpdateBusiness_Contract != null) {
			try {
				psUpdateBusiness_Contract.close();
			}
			catch (SQLException e) {
				logger.warn("psUpdateBusiness_Contract.close()", e);
			}
		}
		
		psSelectBusiness_Duebill = null;
		psSelectBusiness_Contract = null;
		psInsertBusiness_Contract = null;
		psUpdateBusiness_Contract = null;
	}
	
	/**
	 * Builds a new contract from the Business_Duebill row whose SerialNo is the given duebill
	 * number; if no such duebill exists nothing is queued and the file row adds nothing.
	 */
	private void insertContract(String duebuillNo) throws SQLException {
		psSelectBusiness_Duebill.setString(1, duebuillNo);
		ResultSet rs = psSelectBusiness_Duebill.executeQuery();
		if (rs.next()) {
			//将借据表中获取的信息插入合同表
			psInsertBusiness_Contract.setString(1, rs.getString("RelativeSerialNo2")); //合同号
			psInsertBusiness_Contract.setString(2, rs.getString("CustomerID"));
			psInsertBusiness_Contract.setString(3, rs.getString("CustomerName"));
			psInsertBusiness_Contract.setDouble(4, rs.getDouble("BusinessSum"));
			psInsertBusiness_Contract.setString(5, rs.getString("BusinessCurrency"));
			psInsertBusiness_Contract.setString(6, rs.getString("OperateOrgID"));
			psInsertBusiness_Contract.setString(7, rs.getString("InPutOrgID"));
			// ManageOrgID is filled from the duebill's InPutOrgID, the same value as parameter 7.
			psInsertBusiness_Contract.setString(8, rs.getString("InPutOrgID"));
			psInsertBusiness_Contract.setString(9, rs.getString("InputDate"));
			psInsertBusiness_Contract.setString(10, rs.getString("UpdateDate"));
			psInsertBusiness_Contract.setString(11, putoutDate);
			psInsertBusiness_Contract.setString(12, maturity);
			psInsertBusiness_Contract.setDouble(13, businessRate);
			
			//期限 year month day 
			psInsertBusiness_Contract.setInt(14, termYear);
			// termMonth already includes whole years, matching the zero sent for TermYear.
			psInsertBusiness_Contract.setInt(15, termMonth);
			psInsertBusiness_Contract.setInt(16, termDay);
			
			psInsertBusiness_Contract.setDouble(17, balance);  //余额
			psInsertBusiness_Contract.setDouble(18, normalBalance); //正常余额
			psInsertBusiness_Contract.setDouble(19, overdueBalance); //逾期余额
			psInsertBusiness_Contract.setDouble(20, dullBalance); //呆滞余额
			psInsertBusiness_Contract.setDouble(21, badBalance);	//呆帐余额
			psInsertBusiness_Contract.setDouble(22, interestBalance1);  //利息余额
			psInsertBusiness_Contract.setDouble(23, interestBalance2); //利息余额2
			psInsertBusiness_Contract.setDouble(24, fineBalance1);   //罚息余额
			psInsertBusiness_Contract.setDouble(25, fineBalance2); //罚息余额2
			psInsertBusiness_Contract.setDouble(26, actualPutoutSum);     //已放款金额
			
			//逾期日期 和 欠息日期
			psInsertBusiness_Contract.setString(27, overdueDate);
			psInsertBusiness_Contract.setString(28, oweInterestDate);
			
			psInsertBusiness_Contract.addBatch();
			insertBusiness_Contract++;
			// Queued rows reach the table when the batch reaches commitRecord, before the next
			// row's existence check, or in postProcess.
			if (insertBusiness_Contract >= commitRecord) {
				psInsertBusiness_Contract.executeBatch();
				insertBusiness_Contract = 0;
			}
			
		}
		rs.close();
	}
	
	/**
	 * Queues an update of the contract keyed by contractNo, using the current row's balance fields
	 * and the event dates contractExists left in overdueDate and oweInterestDate; how many rows
	 * the update matches is not checked.
	 */
	private void updateContract(String contractNo) throws SQLException {
		
		//将合同金额信息更新到合同表
			psUpdateBusiness_Contract.setDouble(1, balance);
			psUpdateBusiness_Contract.setDouble(2, normalBalance);
			psUpdateBusiness_Contract.setDouble(3, overdueBalance);
			psUpdateBusiness_Contract.setDouble(4, dullBalance);
			psUpdateBusiness_Contract.setDouble(5, badBalance);
			psUpdateBusiness_Contract.setDouble(6, interestBalance1);
			psUpdateBusiness_Contract.setDouble(7, interestBalance2);
			psUpdateBusiness_Contract.setDouble(8, fineBalance1);
			psUpdateBusiness_Contract.setDouble(9, fineBalance2);
			psUpdateBusiness_Contract.setDouble(10, actualPutoutSum);
			psUpdateBusiness_Contract.setString(11, updateDate);
			//逾期日期  和 欠息日期 
			psUpdateBusiness_Contract.setString(12, overdueDate);
			psUpdateBusiness_Contract.setString(13, oweInterestDate);
			
			psUpdateBusiness_Contract.setString(14, contractNo);
			psUpdateBusiness_Contract.addBatch();
			updateBusiness_Contract++;
			// Updates flush on reaching commitRecord; any remainder is sent in postProcess.
			if (updateBusiness_Contract >= commitRecord) {
				psUpdateBusiness_Contract.executeBatch();
				updateBusiness_Contract = 0;
			}
		
	}
	
	/**
	 * Besides answering whether the contract exists, sets overdueDate and oweInterestDate for the
	 * current row: stored dates are kept, and a missing one is filled with the row's UpdateDate
	 * once its balances show the event.
	 */
	private boolean contractExists(String contractNo) throws SQLException {
		psSelectBusiness_Contract.setString(1, contractNo);
		ResultSet rs = psSelectBusiness_Contract.executeQuery();
		boolean exists = false;
		if (rs.next()) {
			exists = true;
			//读取合同表中已有的逾期日期 和 欠息日期
			overdueDate = rs.getString("OverdueDate");
			oweInterestDate = rs.getString("OweInterestDate");
		}else {
			overdueDate =null;
			oweInterestDate = null;
		}
		
		/** 日期为空时取终结日期
		 * 逾期发生 = 逾期余额+呆滞余额+呆帐余额  大于0
		 * 欠息发生 = 利息余额1+利息余额2 大于0
		 */
		if((overdueBalance+dullBalance+badBalance)>0&& overdueDate==null) {
			// Example: OverdueBalance 100 with DullBalance and BadBalance 0 and no stored
			// OverdueDate sets overdueDate to UpdateDate; with all three at 0 it stays null.
			overdueDate = updateDate;
		}
		// Same rule for owed interest: a positive sum of InterestBalance1 and InterestBalance2
		// with no stored OweInterestDate takes UpdateDate.
		if((interestBalance1+interestBalance2)>0 && oweInterestDate==null) {
			oweInterestDate = updateDate;
		}
		rs.close();
		return exists;
	}
}
