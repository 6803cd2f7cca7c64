/*
 * Sets the record flag of imported rate records from the incoming Amount, and for changed rows
 * from the stored Amount in the inherited dbRecord, after the inherited checkRecord has given its
 * verdict.
 */
package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

/**
 * 根据 Amount 字段的值设置记录标志：
 * 金额为0时标志为U，否则为R
 */
public class PIDRRateAmountUpdateHandler extends UpdateDBHandler 
{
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
	@Override
	protected int checkRecord(Record r) throws RecordSetException 
	{
		int m = super.checkRecord(r);
		
		Field field = r.getField("Amount");
		int amount = 0;
		// A missing Amount field counts as 0 and takes the zero branches.
		if( field != null )
			amount = field.getInt();
		
		if( m == -1 ) {
    		if (amount == 0 )
    	        setField(r, "RecordFlag", "U");
    		else
    			setField(r, "RecordFlag", "R");
    		return -1;
    	}
		
		// Example: incoming 500 over stored 300 falls through to 0, while incoming 500 over stored
		// 0 is flagged R.
		if( m == 1 ) {
			if( amount == 0 ) {
				setField(r, "RecordFlag", "U");
				return 1;
			}
			else if( dbRecord.getField("Amount").getInt() == 0 ) {
				setField(r, "RecordFlag", "R");
				return 1;
			}
		}

		return 0;
	}
}
