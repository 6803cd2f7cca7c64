/*
 * Flags a record as an error when a start year and an end date lie more than two and a half years
 * apart; otherwise it returns 0 without stamping.
 */
package com.velvora.app.pbc.pidr.validate.handler;

import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

/**
 * 起止时间校验：起始年份到结束日期的间隔（按年计）大于2.5的记录登记为错误记录
 */
public class ValidateErrorsHandlerI3100A02 extends UpdateDBHandler{
	@Override
	protected int checkRecord(Record record)throws RecordSetException{
		String [] BeginEndTime = record.getField("ErrFieldValue").getString().split("@");
		
		int BeginYear = Integer.parseInt(BeginEndTime[0]);
		
        // ErrFieldValue is 'year@date', with the end year in characters 1 to 4 and the month in
        // characters 6 and 7; the span is the year difference plus month/12, so a two-year gap
        // ending in month 07 gives about 2.58 and is flagged.
        double Month = Integer.parseInt(BeginEndTime[1].substring(0, 4)) - BeginYear + Integer.parseInt(BeginEndTime[1].substring(5,7))/12.0;
        if (Month <= 2.5) {
			return 0;
		}
		
		String ErrNo = DBKeyUtil.getUUID().replaceAll("-", "");
     	record.getField("ErrNo").setValue(ErrNo);
     	record.getField("OccurDate").setValue(ARE.getProperty("bizDate"));
     	return super.checkRecord(record);
	}
}
