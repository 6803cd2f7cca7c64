/*
 * Stamps each imported customer record with the session ID, InfSurcCode and business date. It then
 * marks the record as a first import with RptDateCode 10 and flag A, as changed with RptDateCode
 * 20 and flag U, or leaves it unchanged. super.checkRecord tells whether a stored row exists, and
 * match decides whether that row differs, ignoring SessionID and OccurDate.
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
public class ECRCustUpdateHandler extends UpdateDBHandler implements Cloneable {

	private String occurDate = ARE.getProperty("bizDate");

	private void setField(Record r, String colName, String value) {
		Field fp = r.getField(colName);
		if (fp != null)
			fp.setValue(value);
	}

	@Override
	protected int checkRecord(Record r) throws RecordSetException {
		setField(r, "SessionID", ARE.getProperty("SessionID"));
		// InfSurcCode comes from the ARE properties rather than from the file; unlike SessionID
		// and OccurDate, match does not copy it onto the stored row before comparing.
		setField(r, "InfSurcCode", ARE.getProperty("InfSurcCode"));	
		setField(r, "OccurDate", occurDate);

		if (super.checkRecord(r) == -1) { // r在DB里不存在
			setField(r, "RptDateCode", "10");//机构基本信息
			setField(r, "RecordFlag", "A");            // 首次导入
			return -1; // 新记录，不校验
		} else {
			if (match(r, dbRecord))
				return 0; // 一致，不更新
			else {
				setField(r, "RptDateCode", "20"); // 报送日期码变更修改 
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
	public ECRCustUpdateHandler newHandler() throws RecordSetException {
		try {
			return (ECRCustUpdateHandler) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RecordSetException(e);
		}
	}
}
