/*
 * Classifies each imported finance record as a first import (RptDateCode 10, flag A), as
 * unchanged, or as an update (RptDateCode 20, flag U), after stamping the session ID and business
 * date. The choice between unchanged and update rests on the value super.checkRecord returns, not
 * on a direct call to match. match overwrites OccurDate, SessionID, RptDateCode and RecordFlag on
 * the stored row with the imported values, then compares.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

/**
 * 根据导入的文件，更新数据库
 */
public class ECRFinanceUpdateHandler extends UpdateDBHandler implements Cloneable {

	private String occurDate = ARE.getProperty("bizDate");

	private void setField(Record r, String colName, String value) {
		Field fp = r.getField(colName);
		if (fp != null)
			fp.setValue(value);
	}

	@Override
	protected int checkRecord(Record r) throws RecordSetException {
		setField(r, "SessionID", ARE.getProperty("SessionID"));
		setField(r, "OccurDate", occurDate);

		// The status is kept in a variable so that super.checkRecord runs once per record; 0
		// passes through as unchanged, and any value other than -1 or 0 becomes an update.
		int status = super.checkRecord(r);
		if (status == -1) { // r在DB里不存在
			setField(r, "RptDateCode", "10");//存量首次上报
			setField(r, "RecordFlag", "A");            // 首次导入
			return -1; // 新记录，不校验
		} else {
			if (status == 0)
				return 0; // 一致，不更新
			else {
				setField(r, "RptDateCode", "20"); // 存量更新
				setField(r, "RecordFlag", "U"); // 需要更新
				return 1;
			}
		}
	}

	@Override
	protected boolean match(Record r, Record dbRecord) {
		// This changes dbRecord itself: the four columns below take the values of r, so a
		// difference only in them still returns true.
		Field orF1 = null, uptF1 = null;

		// 以下字段不参与比较，先用导入值覆盖DB值
		orF1 = r.getField("OccurDate");
		uptF1 = dbRecord.getField("OccurDate");
		if (orF1 != null && uptF1 != null)
			uptF1.setValue(orF1);
		
		orF1 = r.getField("SessionID");
		uptF1 = dbRecord.getField("SessionID");
		if (orF1 != null && uptF1 != null)
			uptF1.setValue(orF1);
		
		orF1 = r.getField("RptDateCode");
		uptF1 = dbRecord.getField("RptDateCode");
		if (orF1 != null && uptF1 != null)
			uptF1.setValue(orF1);
		
		// The stored flag is read before RecordFlag is overwritten below, so the X test still sees
		// the value from the database.
		String storedFlag = dbRecord.getField("RecordFlag").getString();
		orF1 = r.getField("RecordFlag");
		uptF1 = dbRecord.getField("RecordFlag");
		if (orF1 != null && uptF1 != null)
			uptF1.setValue(orF1);
		
		if ("X".equals(storedFlag))
			return true;
		else
			return super.match(r, dbRecord);
	}

	/**
	 * 必须重写本方法以提供独立的Handler对象，否则多线程运行时可能会发生同步错误 <br>
	 * 一般实现方法如下，子类中只需要重写newHandler()方法，将clone的返回值改为子类名称即可
	 */
	@Override
	public ECRFinanceUpdateHandler newHandler() throws RecordSetException {
		try {
			return (ECRFinanceUpdateHandler) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}
}
