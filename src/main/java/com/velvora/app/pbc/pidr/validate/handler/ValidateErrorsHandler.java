/*
 * Marks every incoming record as an error by stamping a fresh error number and the business date,
 * then defers to the inherited database check.
 */
package com.velvora.app.pbc.pidr.validate.handler;

import com.velvora.are.ARE;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

/** ValidateErrorsField类处理器
 * 
 * 为记录生成错误编号并写入发生日期
 *  
 */

public class ValidateErrorsHandler extends UpdateDBHandler{
	@Override
	protected int checkRecord( Record record ) throws RecordSetException
	{
		// Dashes are removed from the UUID to form the error number.
		String ErrNo = DBKeyUtil.getUUID().replaceAll("-", "");
		record.getField("ERRNO").setValue(ErrNo);
		record.getField("OCCURDATE").setValue(ARE.getProperty("bizDate"));
		
		return super.checkRecord(record);
	}

}
