/*
 * Loads subject balance rows from the input file into SUBJECT_HISTORY using batched inserts.
 * prepare readies the insert; processRow reads each row, maps its currency through CurrencyMap and
 * adds it to the batch. On the first row only, it deletes every existing row for that row's
 * InputDate, so rows with other dates are appended without any delete. The batch is executed every
 * commitRecord rows, and postProcess executes the remainder and closes the statement.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * 导入科目余额历史到SUBJECT_HISTORY表；处理第一行时先删除该行日期的数据，再批量插入。
 * </p>
 */

public class SubjectHistory extends AbstractFileImport {

	String orgID = "";
	String subjectNo = "";
	String currency = "";
	String inputDate = "";
	String balanceDirection = "";
	double debitSum = 0;
	double creditSum = 0;
	double balance = 0;
	int creditCount = 0;
	int debitCount = 0;
	String sqlInsert = null;
	PreparedStatement psInsert = null;

	/**
	 * Counts rows added since the last executeBatch and is reset to 0 after each flush.
	 */
	int insertNumber = 0;
	
	/**
	 * Cleared by deleteData, so the delete runs at most once per instance.
	 */
	private boolean delData = true;

	protected void postProcess() throws GCIException {
		try {
			// An empty remainder is not executed; the statement is closed in either case.
			if (insertNumber > 0) {
				psInsert.executeBatch();
			}
			psInsert.close();
			psInsert = null;
		} catch (SQLException e) {
			if (psInsert != null) {
				try {
					psInsert.close();
					psInsert = null;
				} catch (SQLException e1) {
					logger.warn(e1);
				}
			}
			throw new GCIException("插入科目表失败", e);
		}
	}

	protected void processRow() throws GCIException {
		try {
			subjectNo = fileResultSet.getString("SubjectNo");
			currency = getMappedValue("CurrencyMap",
					fileResultSet.getString("Currency"));
			inputDate = Tools.formatDate(fileResultSet.getDate("InputDate"));
			debitCount = fileResultSet.getInt("DebitCount");
			creditCount = fileResultSet.getInt("CreditCount");
			debitSum = fileResultSet.getDouble("DebitSum");
			creditSum = fileResultSet.getDouble("CreditSum");
			balance = fileResultSet.getDouble("Balance");
			balanceDirection = fileResultSet.getString("BalanceDirection");
			orgID = fileResultSet.getString("OrgID");

			// Only the first row's InputDate decides which date is deleted.
			if(delData){
				deleteData(inputDate);
				
			}
			
			psInsert.setString(1, subjectNo);
			psInsert.setString(2, orgID);
			psInsert.setString(3, currency);
			psInsert.setString(4, inputDate);
			psInsert.setInt(5, debitCount);
			psInsert.setInt(6, creditCount);
			psInsert.setDouble(7, debitSum);
			psInsert.setDouble(8, creditSum);
			psInsert.setDouble(9, balance);
			psInsert.setString(10, balanceDirection);

			psInsert.addBatch();
			insertNumber++;
			// E.g. with commitRecord 500, the batch runs at rows 500 and 1000, and any rows left
			// over go to postProcess.
			if (insertNumber >= commitRecord) {
				psInsert.executeBatch();
				insertNumber = 0;
			}

		} catch (SQLException e) {
			throw new GCIException(e);
		}
	}

	protected void prepare() throws GCIException {
		sqlInsert = "insert into SUBJECT_HISTORY "
				+ "(SubjectNo,OrgID,Currency,InputDate,DebitCount,"
				+ "creditCount,debitSum,creditSum,balance,BalanceDirection)"
				+ " values (?,?,?,?,?,?,?,?,?,?) ";

		try {
			psInsert = connection.prepareStatement(sqlInsert);
		} catch (SQLException e) {
			throw new GCIException("准备插入科目表失败。", e);
		}
	}
	
	/**
	 * Removes all rows for the given date and then clears delData.
	 */
	private void deleteData(String inputeDate) throws SQLException{
		Statement s = connection.createStatement();
		s.executeUpdate("Delete From SUBJECT_HISTORY Where InputDate = '"
				+ inputeDate + "'");
		s.close();
		delData = false;
	}
}
