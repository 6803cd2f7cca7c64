package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

public class PIDRCreassUpdateHandler extends UpdateDBHandler 
{
	private String occurDate = ARE.getProperty("bizDate");
    /**
     * 辅助函数：设置Field的值
     * 
     * @param r
     * @param name
     * @param value
     */
    private void setField(Record r, String name, String value) {
        Field f = r.getField(name);
        if( f != null )
        	f.setValue(value);
    }
	/**
	 * A -1 from the base check is flagged A, 0 means unchanged, and 1 means changed and flagged U.
	 */
	@Override
	protected int checkRecord(Record r) throws RecordSetException 
	{
        setField(r, "SessionID", ARE.getProperty("SessionID"));
        setField(r, "OccurDate", this.occurDate);
        
        if( super.checkRecord(r) == -1 ) {
        	setField(r, "RecordFlag", "A");
    		return -1;
    	}
        
        if( match(r, dbRecord) )
        	return 0;
        
        //基础数据发生了变化
        setField(r, "RecordFlag", "U");
        // match copied the stored SessionID and OccurDate, so the pending ones are set again.
        setField(r, "SessionID", ARE.getProperty("SessionID"));
        setField(r, "OccurDate", this.occurDate);

        return 1;
	}

	/**
	 * A stored flag X counts as a match, so such rows are never updated. The stored RecordFlag,
	 * SessionID and OccurDate (set by this handler, not imported) are copied into r, and checkRecord
	 * sets the flag U and the pending SessionID and OccurDate afterwards on a mismatch. r's RptDate
	 * goes into the stored row (the sync sets it to bizDate), so it is not compared and r keeps it.
	 */
	@Override
	protected boolean match(Record r, Record dbRecord) 
	{
		Field field = dbRecord.getField("RecordFlag");
		if( "X".equals(field.getString()) )
			return true;
		
        //不需要比较 RecordFlag SessionID OccurDate
        r.getField("RecordFlag").setValue(field.getString());
        setField(r, "SessionID", dbRecord.getField("SessionID").getString());
        setField(r, "OccurDate", dbRecord.getField("OccurDate").getString());
        if( r.getField("RptDate") != null )
        	setField(dbRecord, "RptDate", r.getField("RptDate").getString());
		return super.match(r, dbRecord);
	}	
}
