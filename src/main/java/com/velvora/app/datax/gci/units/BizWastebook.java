/*
 * Imports the flow file into BUSINESS_WASTEBOOK, one batched insert per file row. processRow
 * splits ActualSum into a credit or a debit amount by OccurDirection. On the first row it deletes
 * the table's rows for that row's OccurDate and derives serialDate from it. It builds each
 * SerialNo from serialDate and a running index, and fetches the contract number from
 * BUSINESS_DUEBILL by the file's SerialNo. postProcess sends the last partial batch and closes
 * both statements.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BizWastebook extends AbstractFileImport {
	String serialNo = "";
	/**
	 * Filled from the file's SerialNo column, not from a generated number.
	 */
	String relativeSerialNo = "";		//借据号	
	String occurDate = "";
	/**
	 * Set only while the first row is processed; every later row reuses it.
	 */
	String serialDate = null;
	String transactionFlag = "";
	String occurDirection = "";
	String occurType = "";
	String occurSubject = "";
	String businessDesc = "";
	double actualSum = 0;
	double actualCreditSum = 0;
	double actualDebitSum = 0;
	String subjectNo = "";
	String orgID = "";
	/**
	 * Grows by one per row for the whole import and is never reset, so the generated numbers stay
	 * distinct within one run.
	 */
	int serialIndex = 0;
	
	PreparedStatement psInsert = null;
	PreparedStatement psContractNo = null;
	int insertNumber = 0;
	
	/**
	 * 是否删除当天数据
	 */
	private boolean delData = true;

	protected void postProcess() throws GCIException {
		try {
			// Executes only when rows remain queued since the last commitRecord flush.
			if(insertNumber > 0)
				psInsert.executeBatch();
			psInsert.close();
			psInsert = null;
		} catch (SQLException e) {
			// On failure the insert statement is still closed before the exception is thrown.
			if(psInsert != null) {
				try {
					psInsert.close();
					psInsert = null;
				} catch (SQLException e1) {
					logger.warn(e1);
				}
			}
			throw new GCIException("插入流水表失败", e);
		}
		if(psContractNo != null) {
			try {
				psContractNo.close();
			} catch (SQLException e1) {
				logger.warn(e1);
			}
			psContractNo = null;
		}
	}

	protected void processRow() throws GCIException {
		try {
			relativeSerialNo = fileResultSet.getString("SerialNo");
			occurDate = Tools.formatDate(fileResultSet.getDate("OccurDate"));
			transactionFlag = fileResultSet.getString("TransactionFlag");
			occurDirection = fileResultSet.getString("OccurDirection");
			occurType =  fileResultSet.getString("OccurType");
			occurSubject = fileResultSet.getString("OccurSubject");
			businessDesc =  fileResultSet.getString("BusinessDesc");
			actualSum = fileResultSet.getDouble("ActualSum");
			subjectNo = fileResultSet.getString("SubjectNo");
			orgID =  getMappedValue("OrgMap", fileResultSet.getString("OrgID"));
			// Any non-null direction other than "0" counts as credit, while null or "0" counts as
			// debit; direction "1" with ActualSum 100 gives credit 100 and debit 0.
			if(occurDirection != null && !occurDirection.equals("0"))
			{
				actualCreditSum = actualSum;
				actualDebitSum = 0;
			}else 
			{
				actualCreditSum = 0;
				actualDebitSum = actualSum;
			}
			// True only for the first row, so just the first row's OccurDate is cleared and rows
			// with other dates are left in place.
			if(delData) {
				deleteData(occurDate);
				serialDate = Tools.handleDate(occurDate, "1");
			}
			//生成序列
			serialIndex++;
			// The generated number is built from the shared serialDate, the width 8 and the
			// running index.
			serialNo = Tools.CrtSerialNo(serialDate,8,String.valueOf(serialIndex));
			psInsert.setString(1, serialNo);
			psInsert.setString(2, relativeSerialNo);
			psInsert.setString(3, subjectNo);
			psInsert.setString(4, transactionFlag);
			psInsert.setString(5, occurDate);
			psInsert.setString(6, occurDirection);
			psInsert.setString(7, occurType);
			psInsert.setString(8, occurSubject);
			psInsert.setDouble(9, actualCreditSum);
			psInsert.setDouble(10, actualDebitSum);
			psInsert.setString(11, orgID);
			// One lookup per row; the value is null when no duebill has this SerialNo.
			psInsert.setString(12, getContractNo(relativeSerialNo));
			psInsert.setString(13, businessDesc);
			psInsert.addBatch();
			insertNumber++;
			if(insertNumber >= commitRecord)
			{
				psInsert.executeBatch();
				insertNumber = 0;
			}
		} catch (SQLException e) {
			throw new GCIException("插入流水表失败", e);
		}
	}

    
	/**
	 * Prepares the lookup on first use and keeps it for later rows, returning RelativeSerialNo2
	 * from the first matching row or null.
	 */
	private String getContractNo(String dueBillNo) throws SQLException {
		String contractNo = null;
		if(psContractNo == null)
			psContractNo = connection.prepareStatement("Select RelativeSerialNo2 from BUSINESS_DUEBILL where SerialNo=?");
		psContractNo.setString(1, dueBillNo);
		ResultSet rs = psContractNo.executeQuery();
		if(rs.next())
			contractNo = rs.getString(1);
		rs.close();
		return contractNo;
	}

	protected void prepare() throws GCIException {
		try {
			String sqlInsert = "insert into BUSINESS_WASTEBOOK(SerialNo,RelativeSerialNo,SubjectNo,TransactionFlag,OccurDate,"
					+"OccurDirection,OccurType,OccurSubject,ActualCreditSum,ActualDebitSum,OrgID,RelativeContractNo,BusinessDesc)"
					+" values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			psInsert = connection.prepareStatement(sqlInsert);
		} catch (SQLException e) {
			throw new GCIException("准备流水表失败", e);
		}
	}
	
	/**
	 * Uses a one-off statement and then clears delData, so the delete runs at most once per
	 * instance.
	 */
	private void deleteData(String inputeDate) throws SQLException {
		PreparedStatement s = connection.prepareStatement("Delete From BUSINESS_WASTEBOOK Where OccurDate = ?");
		s.setString(1, inputeDate);
		s.executeUpdate();
		s.close();
		// 删除当日数据后属性置false，保证在第一次进入，才删除当日数据
		delData = false;
	}

}
