/*
 * Stamps each validation error record with a fresh key and the business date, then defers to the
 * base update handler's record check; newHandler supplies copies through clone.
 */
package com.velvora.app.pbc.ecr.validate.handler;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;
import com.velvora.are.sql.tools.DBKeyUtil;

/**
 *		校验错误记录handler（默认校验）
 *		为校验后的错误记录添加id和执行日期
 */
public class ValidateErrorsHandler extends UpdateDBHandler implements
		Cloneable {

	@Override
	protected int checkRecord(Record r)throws RecordSetException {
		// Removes any dashes from the generated key before it is stored in ERRNO.
		String id = DBKeyUtil.getUUID().replaceAll("-", "");
		r.getField("ERRNO").setValue(id);
		r.getField("OCCURDATE").setValue(ARE.getProperty("bizDate"));
		return super.checkRecord(r);
	}

	@Override
	public ValidateErrorsHandler newHandler() throws RecordSetException {
		try {
			return (ValidateErrorsHandler) super.clone();
		} catch (CloneNotSupportedException ex) {
			// A failed clone is rethrown as the handler's checked RecordSetException.
			throw new RecordSetException(ex);
		}
	}

}
