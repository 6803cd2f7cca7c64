package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

public class ImportRateHandler extends UpdateDBHandler
{
	private String occurDate = ARE.getProperty("bizDate");
	
	@Override
	protected int checkRecord(Record r) throws RecordSetException 
	{
        // Filled in before the base check so that an added record carries them. setField skips any
        // field the record lacks.
        setField(r, "SessionId", "0000000000000000");
        setField(r, "OccurDate", this.occurDate);
        
        if( super.checkRecord(r) == -1 ) {
        	setField(r, "RecordFlag", "A");
    		return -1;
    	}
        
        if (isNoHandler(r,dbRecord) )
        	return 0;
        
        //基础数据发生了变化
        setField(r, "RecordFlag", "U");
        
        // isNoHandler overwrote OccurDate and SessionId with the stored values, so the pending ones are set again.
        setField(r, "OccurDate", this.occurDate);
        setField(r, "SessionId", "0000000000000000");
        return 1;
	}
	
	/**
	 * Returns true when the stored row is flagged X or matches. It copies the stored OccurDate,
	 * RecordFlag and SessionId into r so that those three are not compared, and r's RptDate into
	 * the stored row (a re-flag sets it to bizDate), so r keeps the source's date.
	 */
	public boolean isNoHandler(Record r, Record dbRecord)
	{
		if( "X".equals(dbRecord.getField("RecordFlag").getString()) )
			return true;
		
        //不需要比较 Occurdate RecordFlag SessionId
        r.getField("OccurDate").setValue(dbRecord.getField("OccurDate").getString());
        r.getField("RecordFlag").setValue(dbRecord.getField("RecordFlag").getString());
        r.getField("SessionId").setValue(dbRecord.getField("SessionId").getString());
        dbRecord.getField("RptDate").setValue(r.getField("RptDate").getString());
		return super.match(r, dbRecord);
	}
	
	/**
	 * 辅助函数：设置Field的值
	 * 
	 * @param r
	 * @param name
	 * @param value
	 */
	private void setField(Record r, String name, String value) 
	{
        Field f = r.getField(name);
        if( f != null )
        	f.setValue(value);
    }
}
