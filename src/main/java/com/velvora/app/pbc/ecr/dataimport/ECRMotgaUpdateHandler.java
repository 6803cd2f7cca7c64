/*
 * Stamps each imported record with the session ID and business date and decides how it is
 * reported. A record with no stored row gets RptDateCode 10 and flag A when CcStatus is not 2 and
 * CcExpDate is later than the business date, and 20 and R otherwise. A stored row that differs
 * gets 30 and U, and one that matches returns 0. match leaves SessionID and OccurDate out of the
 * difference and treats a stored flag of X as equal.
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
public class ECRMotgaUpdateHandler extends UpdateDBHandler implements Cloneable {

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

		// CcExpDate and CcStatus are read up front but used only for new records; a CcStatus of 2
		// is enough on its own for 20 and R.
		String ccExpDate = r.getField("CcExpDate").getString();
		String ccStatus = r.getField("CcStatus").getString();
		
		if (super.checkRecord(r) == -1) { // r在DB里不存在
    		// The string comparison follows date order only when both dates share one fixed-width
    		// format.
    		if(!"2".equals(ccStatus) && ccExpDate.compareTo(occurDate) > 0) {
    			setField(r, "RptDateCode", "10");            // 存量首次上报
    			setField(r, "RecordFlag", "A");            // 首次导入
    		} else {
    			setField(r,"RptDateCode","20");            // 存量停报
    			setField(r, "RecordFlag", "R");            // 销户 
    		}
			return -1; // 新记录，不校验
		} else {

			if (match(r, dbRecord))
				return 0; // 一致，不更新
			else {
				setField(r,"RptDateCode","30");            // 存量更新
				setField(r, "RecordFlag", "U"); // 需要更新
				return 1;
			}
		}
	}

	@Override
	protected boolean match(Record r, Record dbRecord) {
		// SessionID and OccurDate are set by checkRecord, not imported: the stored row takes the
		// pending ones, so they are not compared.
		setField(dbRecord, "SessionID", ARE.getProperty("SessionID"));
		setField(dbRecord, "OccurDate", occurDate);
		if ("X".equals(dbRecord.getField("RecordFlag").getString()))
			return true;
		else
			return super.match(r, dbRecord);
	}

	/**
	 * 必须重写本方法以提供独立的Handler对象，否则多线程运行时可能会发生同步错误 <br>
	 * 一般实现方法如下，子类中只需要重写newHandler()方法，将clone的返回值改为子类名称即可
	 */
	@Override
	public ECRMotgaUpdateHandler newHandler() throws RecordSetException {
		try {
			return (ECRMotgaUpdateHandler) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}
}
