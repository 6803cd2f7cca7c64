/*
 * Registers a customer as an error when its current report date, read from PIDR_RATE_BS, does not
 * fall before its latest historical report date in HPIDR_RATE_BS, as judged by
 * DateUtils.betweenDays. Registration means assigning a new ErrNo and OccurDate, then passing the
 * record to the parent checkRecord. Any earlier return of 0 skips registration.
 */
package com.velvora.app.pbc.pidr.validate.handler;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.app.pbc.pidr.common.DateUtils;
import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 客户报表的报告日期与历史报表中最大报告日期的比较校验
 */
public class ValidateErrorsHandlerR3101201 extends UpdateDBHandler{
	@Override
	protected int checkRecord(Record record) throws RecordSetException{
		ResultSet rs = null;
		PreparedStatement ps = null;
		ResultSet rsTra = null;
		PreparedStatement psTra = null;
		String errValue = record.getField("ErrFieldValue").getString();
		String reportDate = null;
		String sql = "select RptDate from PIDR_RATE_BS where CustomerID = ? and RecordFlag = 'U' and EntCertNum is not null and FinStaYear is not null and MngmtOrgCode is not null ";
		String sqlTra = "select MAX(RptDate) RptDate from HPIDR_RATE_BS where CustomerID = ? ";
		try{
			ps = connection.prepareStatement(sql);
			ps.setString(1,errValue);
			rs = ps.executeQuery();
			// If several rows match, the RptDate of the last row read is used.
			while(rs.next()){
				reportDate = rs.getString("RptDate");
			}
			psTra = connection.prepareStatement(sqlTra);
			psTra.setString(1, errValue);
			rsTra = psTra.executeQuery();
			if(!rsTra.next()){
				return 0;
			}
			// reportDate stays null when no current row matched, and the historical value is null
			// when the customer has no history rows, because MAX still returns one row.
			int diffeDay = DateUtils.betweenDays(reportDate, rsTra.getString("RptDate"));
			// Registration is skipped when betweenDays returns a negative difference.
			if(diffeDay < 0){
				return 0;
			}
			
		}catch(SQLException e){
			ARE.getLog().error("查询信息报告日期出错",e);
			// A failed query is logged and treated as no error, so nothing is registered.
			return 0;
		}finally{
			DBManager.close(rs);
			DBManager.close(ps);
			DBManager.close(rsTra);
			DBManager.close(psTra);
		}
		// The UUID's dashes are stripped to form the error number.
		String ErrNo = DBKeyUtil.getUUID().replaceAll("-", "");
     	record.getField("ErrNo").setValue(ErrNo);
     	record.getField("OccurDate").setValue(ARE.getProperty("bizDate"));
     	return super.checkRecord(record);
	}
	
}
