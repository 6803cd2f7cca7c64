/*
 * Marks each imported record with REPORTSTATUS "A", the status the rating summary query selects,
 * and passes the base check's result through as -1 or 1.
 */
package com.velvora.app.pbc.pidr.rating;

import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

public class ImportRecordHandler extends UpdateDBHandler{

	@Override
	protected int checkRecord(Record record) throws RecordSetException {
		// The status is set in both branches, so records that fail the base check are marked as
		// well.
		if(super.checkRecord(record)==-1)
			{

			setField(record,"REPORTSTATUS","A");
			return -1;
			}else{

		setField(record,"REPORTSTATUS","A");
		return 1;
		}
	}
	
	private void setField(Record r,String classDataField,String valueStr){
		Field f = r.getField(classDataField);
			if(f!=null){
				f.setValue(valueStr);
			}			
		}
}
