/*
 * Collects the fields of one error through setters and writes them as a single row with one
 * prepared insert.
 */
package com.velvora.app.datax.gci;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * One failed object of a batch unit, written to BATCH_ERROR_RECORD with the task, target and unit
 * that met it.
 */
public class BatchErrorRecord {
	private String objectNo;
	private String objectType;
	private String targetName;
	private String targetDescribe;
	private String taskName;
	private String taskDescribe;
	private String inputDate;
	private String errorDescribe;

	public void setObjectNo(String objectNo) { this.objectNo = objectNo; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public void setTargetName(String targetName) { this.targetName = targetName; }
	public void setTargetDescribe(String targetDescribe) { this.targetDescribe = targetDescribe; }
	public void setTaskName(String taskName) { this.taskName = taskName; }
	public void setTaskDescribe(String taskDescribe) { this.taskDescribe = taskDescribe; }
	public void setInputDate(String inputDate) { this.inputDate = inputDate; }
	public void setErrorDescribe(String errorDescribe) { this.errorDescribe = errorDescribe; }

	/**
	 * Inserts a new row on every call and does not commit, so the row follows the transaction of
	 * the caller's connection.
	 */
	public void errorRecord(Connection conn) throws SQLException, ParseException {
		PreparedStatement ps = conn.prepareStatement("insert into BATCH_ERROR_RECORD(ObjectNo,ObjectType,TargetName,TargetDescribe,TaskName,TaskDescribe,InputDate,ErrorDescribe) values(?,?,?,?,?,?,?,?)");
		String[] values = { objectNo, objectType, targetName, targetDescribe, taskName, taskDescribe, inputDate, errorDescribe };
		// Parameters start at index 1 in JDBC, hence i + 1; the array order must match the column
		// list in the statement.
		for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}
}
