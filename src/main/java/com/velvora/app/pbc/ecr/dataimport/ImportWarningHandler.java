/*
 * Filters records on their overdue values: checkRecord returns 0 only when TotOverd and OverdPrinc
 * are both zero and OverdDy equals Constant.Overd_0, and -1 otherwise. newHandler creates further
 * handlers by cloning this one.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

public class ImportWarningHandler extends UpdateDBHandler implements Cloneable {
	
	@Override
	protected int checkRecord(Record r) throws RecordSetException {
		double dTotOverd 	 =0 ,dOverdPrinc=0;
		String sOverdDy="";
	
		dTotOverd 	= r.getField("TotOverd").getDouble();
		dOverdPrinc = r.getField("OverdPrinc").getDouble();
		sOverdDy = r.getField("OverdDy").getString();
		// Only records with no overdue amounts and no overdue days are accepted
		if(dTotOverd==0 && dOverdPrinc==0 && Constant.Overd_0.equals(sOverdDy)) {
			return 0;
		}else{
			return -1;
		}
	}
	
	@Override
	public ImportWarningHandler newHandler() throws RecordSetException {
		try {
			// Any CloneNotSupportedException is wrapped, so callers of newHandler only ever see a
			// RecordSetException.
			return (ImportWarningHandler)super.clone();
		}catch(CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}
}
