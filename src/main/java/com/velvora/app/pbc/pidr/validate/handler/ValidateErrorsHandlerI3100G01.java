/*
 * Flags a customer as an error when any of their balance-sheet rows has zero total assets;
 * customers without such a row are passed over with 0.
 */
package com.velvora.app.pbc.pidr.validate.handler;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**  资产负债表中存在总资产为零记录的客户登记为错误记录
 */
public class ValidateErrorsHandlerI3100G01 extends UpdateDBHandler{

	@Override
	protected int checkRecord( Record record )throws RecordSetException{
		ResultSet rs = null;
		PreparedStatement ps = null;
		String customerID = record.getField("ErrFieldValue").getString();
		// bs = 1 表示存在总资产为零的记录
		int bs = 0;
		String sql = "select TotalAssets from PIDR_RATE_BALANCESSHEET where CustomerID = ? ";
		try{
			ps = connection.prepareStatement(sql);
			ps.setString(1,customerID);
			rs = ps.executeQuery();
			// All rows are scanned; JDBC getInt returns 0 for SQL NULL, so a null total also
			// counts as zero.
			while(rs.next()){
				if ( rs.getInt("TotalAssets") == 0 ) {
					bs = 1;
				}
			}
			if (bs == 0) {
				return 0;
			}
		}catch (SQLException e){
			// A query failure is logged and the record returns 0, so it is not flagged.
			ARE.getLog().error("",e);
			return 0;
		}finally{
			// Only the result set and statement are closed here; the inherited connection is left
			// open.
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		String ErrNo = DBKeyUtil.getUUID().replaceAll("-", "");
     	record.getField("ErrNo").setValue(ErrNo);
     	record.getField("OccurDate").setValue(ARE.getProperty("bizDate"));
     	return super.checkRecord(record);
	}

}
