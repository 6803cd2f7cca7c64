/*
 * Numbers and writes rows of the Check_Log table for one occurrence date, and builds date-prefixed
 * serial numbers for other tables. The constructor reads the day's highest Check_Log serial once.
 * Each writeCheckLog call then increments that in-memory counter before inserting, so rows other
 * connections add after construction are not counted. getSerialNo asks getMaxSerialNo for the
 * highest existing sequence part and formats the next one.
 */
package com.velvora.app.datax.gci.common;

import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

/**
 * 用于查询校验日志表的流水号并写入校验日志表，以及生成业务流水号
 *
 */
public class DBTools {

	public Connection connection;
	public long MaxSerialNo;
	public String sOccurDate;
	
	public DBTools(String sInputDate, Connection conn){
		String sSerialNo = "";
		try {
			sOccurDate = sInputDate;
			connection = conn;
			//取最大流水号
			String sqlGetSerialNo = " select max(SerialNo) from Check_Log where OccurDate = ? ";
			PreparedStatement psGetSerialNo = null;
			psGetSerialNo = connection.prepareStatement(sqlGetSerialNo);
			psGetSerialNo.setString(1, sOccurDate);
			ResultSet rs = psGetSerialNo.executeQuery();
			if(rs.next()){
				sSerialNo = rs.getString(1);
			}
			psGetSerialNo.close();
		} catch (Exception e) {
			ARE.getLog().error(e.toString(), e);
		}
		// If the query fails or the day has no rows (max() yields null), counting starts from
		// zero, so the first logged row gets serial 1.
		if(sSerialNo==null || sSerialNo.equals("")){
			sSerialNo = "0000000000"; //缺省设置为从“0000000000”开始一直递增，最大10位。
		}
		// A long: SimpleIntegrityCheck numbers its rows of the day by the clock (13 digits).
		MaxSerialNo = Long.parseLong(sSerialNo);
	}
	
	public void writeCheckLog(String sCheckFlow, String sLoanAccount, String sSubjectNo, String sOrgID, String sErrorCode, String sErrorDescribe){
		try {
			// The increment happens before the insert and is not undone when the insert fails,
			// because failures are only logged; the next call therefore skips that number.
			MaxSerialNo++;
			String sMaxSerialNo = Tools.specifyLengthLeftFill(String.valueOf(MaxSerialNo),10,"0");
			String sqlInsertLog = " insert into Check_Log (SerialNo,CheckFlow,Occurdate,LoanAccount,Subject,Orgid,ErrorCode,ErrorDescribe) "
				+"values(?,?,?,?,?,?,?,?)";
			PreparedStatement psInsertLog = null;
			psInsertLog = connection.prepareStatement(sqlInsertLog);
			psInsertLog.setString(1, sMaxSerialNo);
			psInsertLog.setString(2, sCheckFlow);
			psInsertLog.setString(3, sOccurDate);
			psInsertLog.setString(4, sLoanAccount);
			psInsertLog.setString(5, sSubjectNo);
			psInsertLog.setString(6, sOrgID);
			psInsertLog.setString(7, sErrorCode);
			psInsertLog.setString(8, sErrorDescribe);
			psInsertLog.addBatch();
			psInsertLog.executeBatch();
			psInsertLog.close();
		} catch (Exception e) {
			ARE.getLog().error(e.toString(), e);
		}
	}
	
	/**
	 * 查询MAX(nSerial)<br>
	 * @param 查询表名：sTable<br>
	 * @param 查询字段：sField<br>
	 * @param 流水号前（8位）日期：SerialDate<br>
	 * @param 序号位数：sFormat<br>
	 * @return
	 */
	public int getMaxSerialNo(String sTable,String sField, String SerialDate,String sFormat){
		int maxIndex=0;
		// This adds '%' to a local copy only, so the LIKE filter matches any value of the SerialNo
		// column that starts with the date; the caller's SerialDate is unchanged.
		SerialDate=SerialDate+'%';
		int iLength=sFormat.length();
		iLength+=8; //加上流水号前8位日期的长度
		try {
			// substr from position 9 skips the 8-character date and takes the rest. The value is
			// compared as a string, which works when every value has the same width. When nothing
			// matches, nvl returns the format text itself; for example "0000" is read by getInt as
			// 0.
			String sqlGetMaxSerialNo = "select nvl(max(substr(" + sField + ",9," + iLength + ")),'" + sFormat + "') " +
					"from " + sTable + " where SerialNo like ? ";
			PreparedStatement psGetMaxSerialNo = null;
			psGetMaxSerialNo = connection.prepareStatement(sqlGetMaxSerialNo);
			psGetMaxSerialNo.setString(1, SerialDate);
			ResultSet rs = psGetMaxSerialNo.executeQuery();
			if(rs.next()){
				maxIndex = rs.getInt(1);
			}
			rs.getStatement().close();
		} catch (Exception e) {
			ARE.getLog().error("最大流水号：" + e.toString(), e);
		}
		return maxIndex;
	}
	
	/**
	 * 拼装NewSerialNo<br>
	 * @param 查询表名：sTable<br>
	 * @param 查询字段：sField<br>
	 * @param 流水号前（8位）日期：SerialDate<br>
	 * @param 序号位数：sFormat<br>
	 * @return
	 */
	public String getSerialNo(String sTable,String sField, String SerialDate, String sFormat){
		DecimalFormat decimalformat = new DecimalFormat(sFormat);
		int maxSerialNo=0;
		maxSerialNo=this.getMaxSerialNo(sTable, sField, SerialDate, sFormat);
		
		// Example: prefix P, format "0000" and a stored maximum of 12 give P0013. With no matching
		// rows the maximum is 0, giving P0001.
		String NewSerialNo = SerialDate + decimalformat.format(maxSerialNo+1);
		return NewSerialNo;
	}
}
