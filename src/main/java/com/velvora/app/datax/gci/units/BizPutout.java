/*
 * Loads each row of the putout file into the Business_Putout table, updating the row that already
 * exists and inserting one otherwise. prepare opens a select, an insert and an update statement.
 * processRow copies the current file row into the instance fields, then PutoutExists looks the
 * putout up by relativeSerialNo1 and stores that row's duebill and contract numbers for
 * updatePutout. The fields are shared between the row reader and both writers, so the lookup has
 * to run before the write for the same row. Inserts and updates are batched separately and sent
 * every commitRecord rows, and postProcess sends what remains and closes all three statements.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 处理出帐文件
 */
public class BizPutout extends AbstractFileImport{
    /**
     * Per-row values, overwritten by every processRow call; the file's SerialNo column lands in
     * serialNo and is written as DuebillSerialNo, not as the table's SerialNo.
     */
    private String serialNo = "";
    private String relativeSerialNo1 = "";
    private String relativeSerialNo2 = "";
    private double businessSum = 0;
    private String updateDate = "";
    private String putoutDate = "";
    private String maturity = "";
    private double businessRate = 0;
    /**
     * One-based number of the row being processed, used only in the error message.
     */
    private int recordCount = 0;
    private String sqlSelectBusiness_Putout = null;
    private String sqlInsertBusiness_Putout = null;
    private String sqlUpDateBusiness_Putout = null;
    
    private PreparedStatement psSelectBusiness_Putout = null;
    private PreparedStatement psInsertBusiness_Putout = null;
    private PreparedStatement psUpdateBusiness_Putout = null;
    
    /**
     * Rows queued on each batch since it was last executed; each count goes back to 0 when it
     * reaches commitRecord.
     */
    private int insertBusiness_Putout = 0;
    private int updateBusiness_Putout = 0;
    
	private String customerId;
	private String customerName;
	private String businessCurrency;
	private String operateOrgID;
	private String inputOrgID;
	private String inputDate;
	
	/**
	 * Numbers already stored for the looked-up putout; PutoutExists sets both to null when no row
	 * matches.
	 */
	private String duebillSerialNo;
	private String contractSerialNo;

	protected void prepare() throws GCIException {
		// Resets the row number so error messages count from 1 for this import.
		recordCount = 0;
		sqlSelectBusiness_Putout = "SELECT SerialNo,DuebillSerialNo,ContractSerialNo " +
									"FROM Business_Putout WHERE SerialNo = ?";
		sqlInsertBusiness_Putout = "INSERT INTO Business_Putout (SerialNo, DuebillSerialNo, ContractSerialNo, CustomerID, " +
										"CustomerName, BusinessSum, BusinessCurrency, OperateOrgID, InPutOrgID, " +
										"InputDate, UpdateDate, PutoutDate, Maturity, BusinessRate) " +
									"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		sqlUpDateBusiness_Putout = "UPDATE Business_Putout SET DuebillSerialNo = ? ," +
									" ContractSerialNo = ? " +
									" WHERE SerialNo = ?";
		try {
			psSelectBusiness_Putout = connection.prepareStatement(sqlSelectBusiness_Putout);
			psInsertBusiness_Putout = connection.prepareStatement(sqlInsertBusiness_Putout);
			psUpdateBusiness_Putout = connection.prepareStatement(sqlUpDateBusiness_Putout);
		} catch (SQLException e) {
			// Only statements that were already prepared are closed, because releaseResource skips
			// null references.
			releaseResource();
			throw new GCIException("打开statement出错", e);
		}
	}

	protected void processRow() throws GCIException {
		// Counted before any column is read, so a failure on the third call reports row 3.
		recordCount++;
		try {
				serialNo = fileResultSet.getString("SerialNo");
				relativeSerialNo1 = fileResultSet.getString("RelativeSerialNo1");
				relativeSerialNo2 = fileResultSet.getString("RelativeSerialNo2");
				customerId = fileResultSet.getString("CustomerID");
                customerName = fileResultSet.getString("CustomerName");
                businessSum = fileResultSet.getDouble("BusinessSum");
                businessCurrency = fileResultSet.getString("BusinessCurrency");
                operateOrgID = fileResultSet.getString("OperateOrgID");
                inputOrgID = fileResultSet.getString("InPutOrgID");
                inputDate = fileResultSet.getString("InputDate");
                updateDate = fileResultSet.getString("UpdateDate");
                putoutDate = fileResultSet.getString("PutoutDate");
                maturity = fileResultSet.getString("Maturity");
                businessRate = fileResultSet.getDouble("BusinessRate");
			// relativeSerialNo1 is the lookup key here and becomes SerialNo when the row is
			// inserted.
			if(PutoutExists(relativeSerialNo1))
				updatePutout(relativeSerialNo1);
			else
				insertPutout();			
		} catch (SQLException e) {
			// Statements are closed here without executing their pending batches, and their
			// references are set to null.
			releaseResource();
			throw new GCIException("处理第" + recordCount + "行数据出错", e);
		}
	}
	
	protected void postProcess() throws GCIException {
		GCIException ex = null;
		//对于还未提交的insert或update，提交
		try {
			// The null checks cover the case where releaseResource already ran after a row failed.
			if(psInsertBusiness_Putout != null)
				psInsertBusiness_Putout.executeBatch();
			if(psUpdateBusiness_Putout != null)
				psUpdateBusiness_Putout.executeBatch();
		} catch (SQLException e) {
			ex = new GCIException("最后更新出帐表失败", e);
		}
		
		// Runs whether or not the final batches succeeded, so the statements are closed before any
		// exception is rethrown.
		releaseResource();
        if(ex != null) throw ex;
    }
	
	private void releaseResource() {
		if(psSelectBusiness_Putout != null) try{psSelectBusiness_Putout.close();}catch(SQLException e){logger.warn("psSelectBusiness_Putout.close()", e);}
		if(psInsertBusiness_Putout != null) try{psInsertBusiness_Putout.close();}catch(SQLException e){logger.warn("psInsertBusiness_Putout.close()", e);}
		if(psUpdateBusiness_Putout != null) try{psUpdateBusiness_Putout.close();}catch(SQLException e){logger.warn("psUpdateBusiness_Putout.close()", e);}
		
		// Clearing the references makes a second release, or postProcess after a failed row, skip
		// these statements.
		psSelectBusiness_Putout = null;
		psInsertBusiness_Putout = null;
		psUpdateBusiness_Putout = null;
	}
	
	/**
	 * 将当前行加入出帐表的插入批次，达到提交条数时执行批次
	 */
    private void insertPutout() throws SQLException {

     // Parameters follow the column list in sqlInsertBusiness_Putout: the first three are
     // SerialNo, DuebillSerialNo and ContractSerialNo.
     psInsertBusiness_Putout.setString(1, relativeSerialNo1);
     psInsertBusiness_Putout.setString(2, serialNo); // 借据流水号
     psInsertBusiness_Putout.setString(3, relativeSerialNo2); // 合同流水号
     psInsertBusiness_Putout.setString(4, customerId);
     psInsertBusiness_Putout.setString(5, customerName);
     psInsertBusiness_Putout.setDouble(6, businessSum);
     psInsertBusiness_Putout.setString(7, businessCurrency);
     psInsertBusiness_Putout.setString(8, operateOrgID);
     psInsertBusiness_Putout.setString(9, inputOrgID);
     psInsertBusiness_Putout.setString(10, inputDate);
     psInsertBusiness_Putout.setString(11, updateDate);
     psInsertBusiness_Putout.setString(12, putoutDate);
     psInsertBusiness_Putout.setString(13, maturity);
     psInsertBusiness_Putout.setDouble(14, businessRate);
               
               
     psInsertBusiness_Putout.addBatch();
     insertBusiness_Putout++;


     // With a commitRecord of 500, the 500th queued row sends the batch and resets the count; the
     // remaining rows are sent in postProcess.
     if (insertBusiness_Putout >= commitRecord) {
      psInsertBusiness_Putout.executeBatch();
      insertBusiness_Putout = 0;
     }
	}
	
	/**
	 * Writes only when the stored putout lacks a duebill or contract number, and keeps any number
	 * it already has. For example, stored D1 and null with file values D2 and C2 results in D1 and
	 * C2.
	 */
	private void updatePutout(String PutoutNo) throws SQLException {

     if(duebillSerialNo == null || contractSerialNo == null){
      // 仅当出帐表中借据号或合同号为空时才进行update操作，已有的号保持不变
      if(duebillSerialNo != null) {
       // The shared fields are overwritten, so for the rest of this row they hold the stored
       // number rather than the file value.
       serialNo = duebillSerialNo;
      }
      if(contractSerialNo != null) {
       relativeSerialNo2 = contractSerialNo;
      }
      
      psUpdateBusiness_Putout.setString(1, serialNo);
      psUpdateBusiness_Putout.setString(2, relativeSerialNo2);
      psUpdateBusiness_Putout.setString(3, PutoutNo);
      psUpdateBusiness_Putout.addBatch();
      updateBusiness_Putout++;

      if (updateBusiness_Putout >= commitRecord) {
       psUpdateBusiness_Putout.executeBatch();
       updateBusiness_Putout = 0;
      }
     }
    
	}
	
	/**
	 * Reuses the prepared select and records the found row's two numbers as a side effect. The
	 * numbers are cleared when no row matches, so an earlier row's values do not carry over.
	 */
	private boolean PutoutExists(String PutoutNo) throws SQLException {
		psSelectBusiness_Putout.setString(1, PutoutNo);
		ResultSet rs = psSelectBusiness_Putout.executeQuery();
		boolean b = false;
		if(rs.next()) {
			b = true;
			duebillSerialNo = rs.getString("DuebillSerialNo");
			contractSerialNo = rs.getString("ContractSerialNo");
		}else {
			duebillSerialNo = null;
			contractSerialNo = null;
		}
		// Closed on every call because the same statement is executed again for the next row.
		rs.close();
		return b;
	}
}
