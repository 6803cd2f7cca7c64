/*
 * Applies pending loan change records. executeLoanChange reads Loan_Change rows with status '1'
 * and groups consecutive rows of one ChangeSerialNo into a LoanChange that holds each column's new
 * value. It passes each group to executeLS, which gets the handler for its change type from
 * LoanChangeConfig, runs preCheck, execute and updateDB, and flushes the shared batches. The
 * connection and prepared statements are static and shared by all calls. init must run before any
 * addBatch method or executeLoanChange, and close then flushes and releases them.
 */
package com.velvora.account.change;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.util.Logger;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.SpecialTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 说明：<big>借据余额信息更新</big><br/>
 * 根据变更单的执行结果更新相应的借据余额<br/>
 *
 */
public class UpdateLoanBalance {
	/**
	 * rowCount is reset to zero by init, executeBatch and close; each init call replaces
	 * commitNum.
	 */
	public static int rowCount = 0;
	public static int commitNum = 2000;
	public static PreparedStatement psInsertLoanChangeLog=null;
	public static PreparedStatement psUpdateLoanChange=null;
	public static PreparedStatement psInsertRateAdjust=null;
	public static Connection connection=null;
	/**
	 * executeBatch executes every statement in this map as a batch, and close executes and closes
	 * each one. init replaces the map with an empty one.
	 */
	public static HashMap<String, PreparedStatement> psUpdateHashMap =null;
	public static void init(Connection conn,int commitNum) throws SQLException {
		rowCount=0;
		UpdateLoanBalance.commitNum = commitNum;
		UpdateLoanBalance.connection = conn;
		psInsertLoanChangeLog = UpdateLoanBalance.connection
				.prepareStatement(UpdateLoanBalance.sqlLoanChangeLog);
		psUpdateLoanChange = UpdateLoanBalance.connection
				.prepareStatement(UpdateLoanBalance.sqlLoanChange);
		psInsertRateAdjust = UpdateLoanBalance.connection
		.prepareStatement(UpdateLoanBalance.insertRA);
		psUpdateHashMap = new HashMap();
	}
	/**
	 * One row per changed column, filled by addBatchLoanChangeLog.
	 */
	private static final String sqlLoanChangeLog = "insert into LOAN_CHANGE_LOG"
		+ " (CHANGESERIALNO,CHANGETYPE,COLNAME,OBJECTTYPE,OBJECTNO,CHANGEDATE,"
		+ "STATUS,OLDVALUE,NEWVALUE )"
		+ " values(?,?,?,?,?,?,?,?,?)";
	/**
	 * Rows set to status 2 no longer match the status '1' filter in executeLoanChange.
	 */
	private static final String sqlLoanChange = "update LOAN_CHANGE set Status='2' where ChangeSerialNo=?";
	
	//将借据的利率变更插入到这个表中
	private static final String insertRA = " insert into Rate_Adjust(PutOutNo,ChangeDate,Rate) values(?,?,?) ";
	/**
	 * The per-table statements run first, then the change log, change status and rate adjust
	 * batches.
	 */
	private static void executeBatch() throws Exception{
		for (String key:UpdateLoanBalance.psUpdateHashMap.keySet()){
			PreparedStatement map =psUpdateHashMap.get(key);
			map.executeBatch();
		}
		psInsertLoanChangeLog.executeBatch();
		psUpdateLoanChange.executeBatch();
		psInsertRateAdjust.executeBatch();
		rowCount = 0;
	}
	/**
	 * Pending batches are executed before each statement is closed, so rows added since the last
	 * flush are still written.
	 */
	public static void close() throws SQLException{
		for(Object key:psUpdateHashMap.keySet()){
			PreparedStatement map=psUpdateHashMap.get(key);
			map.executeBatch();
			map.close();
			map=null;
		}
		psInsertLoanChangeLog.executeBatch();
		psUpdateLoanChange.executeBatch();
		psInsertRateAdjust.executeBatch();
		psInsertLoanChangeLog.close();
		psInsertLoanChangeLog=null;
		psUpdateLoanChange.close();
		psUpdateLoanChange=null;
		psInsertRateAdjust.close();
		psInsertRateAdjust=null;
		rowCount=0;
	}
	/**
	 * 利率调整日期
	 * @param changeDeal
	 * @throws SQLException
	 */
	public static void addBatchInsertRateAdjust(LoanChange changeDeal)throws SQLException{
		PreparedStatement pstmt=psInsertRateAdjust;
		pstmt.setString(1, changeDeal.getObjectNo());
		pstmt.setString(2, changeDeal.getChangeDate());
		// Stores the old EXECUTERATE value. The key is read as is, so a change without an
		// EXECUTERATE unit fails here with a NullPointerException.
		pstmt.setString(3, changeDeal.outputParameters.get("EXECUTERATE").getColOldValue());
		pstmt.addBatch();
	}
	/**
	 * 更新变更信息表
	 * @param changeDeal
	 * @throws SQLException
	 */
	public static void addBatchUpdateLoanChange(LoanChange changeDeal) throws SQLException{
		PreparedStatement pstmt=psUpdateLoanChange;
		pstmt.setString(1, changeDeal.getChangeSerialNo());
		pstmt.addBatch();		
	}
	/**
	 * 把log记录添加进库
	 * @param changeDeal
	 * @throws SQLException
	 */
	public static void addBatchLoanChangeLog(LoanChange changeDeal)throws SQLException{
		PreparedStatement pstmt=psInsertLoanChangeLog;
		HashMap<String, ChangeUnit> outputpara=changeDeal.getOutputParameters();
		// Each key is looked up again through getOutputParameter, which uppercases it. Keys stored
		// by setOutputParameter already match, but a lowercase key put straight into the map
		// yields null. Each column becomes one log row with status fixed at 2.
		for (String colName:outputpara.keySet()){
			ChangeUnit cu =changeDeal.getOutputParameter(colName);
			pstmt.setString(1, changeDeal.getChangeSerialNo());
			pstmt.setString(2, changeDeal.getChangeType());
			pstmt.setString(3, colName);
			pstmt.setString(4, changeDeal.getObjectType());
			pstmt.setString(5, changeDeal.getObjectNo());
			pstmt.setString(6, changeDeal.getChangeDate());
			pstmt.setString(7, "2");
			pstmt.setString(8, cu.getColOldValue());
			pstmt.setString(9, cu.getColNewValue());
			pstmt.addBatch();
		}
		
	}
	
	/**
	 * 执行借据信息
	 * @param psLoanBalance
	 * @param changeDeal
	 * @param conn
	 * @throws Exception
	 */
	private static void executeLS(PreparedStatement psLoanBalance,
			LoanChange changeDeal,Connection conn) throws Exception {
		// Loan balance changes other than type 100 load the loan first. A LoanBalance change of
		// type 100 matches neither branch and throws. The other listed object types run their
		// handler with a null balance.
		if(changeDeal.getObjectType().equals("LoanBalance")&&!changeDeal.getChangeType().equals("100")){
			psLoanBalance.setString(1, changeDeal.getObjectNo());
			LoanBalance loanBalance=null;
			LoanBackStatus lbs=new LoanBackStatus();
			ResultSet rs=psLoanBalance.executeQuery();
			if(rs.next()){
				loanBalance=LoanBalance.getLoanBalance(rs);
			}else{
				throw new LoanException("未找到贷款账户信息！");
			}
			ILoanChangeExecute changeImpl= LoanChangeConfig.getILoanChangeExecute(changeDeal.getChangeType());
			ArrayList<String> reportList=changeImpl.preCheck(loanBalance,changeDeal);
			// Logs the first reported problem and throws, so any non-empty check list aborts the
			// change.
			for (int i = 0; i < reportList.size(); i++) {
				Logger.log(reportList.get(i)+"  ");
				throw new LoanException("出错!");
			}
			loanBalance.setConnection(conn);
			changeImpl.execute(loanBalance, changeDeal);
			
			//更新借据余额信息
			changeImpl.updateDB(changeDeal,conn);
			// Deletes status rows for the loan, using the CalcDayInteDate the loan holds after
			// execute.
			lbs.OpenDeleteLoanBackStatus(conn);
			lbs.DeleteLoanBackStatus(changeDeal.getObjectNo(), loanBalance.getCalcDayInteDate(), conn);
			lbs.executeBatch();
			//一个借据更新已批量提交
			executeBatch();
			rs.close();
			
			lbs.close();
		}else if (changeDeal.getObjectType().equals("CustomerInfo")||changeDeal.getObjectType().equals("BusinessContract")||changeDeal.getObjectType().equals("BusinessApplicant")
				||changeDeal.getObjectType().equals("GuarantyInfo")||changeDeal.getObjectType().equals("BailInfo")
				||changeDeal.getObjectType().equals("AcctFeeInfo")){
			LoanBalance loanBalance=null;
			ILoanChangeExecute changeImpl= LoanChangeConfig.getILoanChangeExecute(changeDeal.getChangeType());
			ArrayList<String> reportList=changeImpl.preCheck(loanBalance,changeDeal);
			for (int i = 0; i < reportList.size(); i++) {
				Logger.log(reportList.get(i)+"  ");
				throw new LoanException("出错!");
			}
			changeImpl.execute(loanBalance, changeDeal);
			
			//更新借据余额信息
			changeImpl.updateDB(changeDeal,conn);
			//一个借据更新已批量提交
			executeBatch();
		}else{
			throw new Exception("对象类型未找到！");
		}
	}
	public static void executeLoanChange(String sCondition,Connection conn) throws Exception{
		String sSql = "";
		PreparedStatement psLoanBalance=conn.prepareStatement("select * from Loan_Balance where PutoutNo = ?");
		String serialNo="";
		LoanChange changeDeal=null;
		// sCondition is appended to the SQL text unchanged, after the status filter.
		sSql = " Select ChangeSerialNo,ObjectType,ObjectNo,ChangeType,ChangeDate,Status,OldValue,NewValue," +
				"ColName as ColName  From Loan_Change Where 1=1 " +
				"and status='1' " +
				DataConvert.toString(sCondition)+" order by ChangeDate,ChangeType,ChangeSerialNo ";
		PreparedStatement psChange=conn.prepareStatement(SpecialTools.velvora2DB(sSql));
		ResultSet rs = psChange.executeQuery();
		while (rs.next()) {
			String changeSerialNo=rs.getString("ChangeSerialNo");
			String changeType=rs.getString("ChangeType");
			// Grouping relies on rows of one serial arriving consecutively. For serials A, A, B,
			// the B row triggers execution of A with two inputs, and B is executed after the loop.
			if("".equals(serialNo)||!changeSerialNo.equals(serialNo)){
				if(changeDeal!=null){
					executeLS(psLoanBalance,changeDeal,conn);
				}
				serialNo=changeSerialNo;	
				changeDeal=LoanChangeConfig.getLoanChange(changeType);
				changeDeal.setChangeSerialNo(rs.getString("ChangeSerialNo"));
				changeDeal.setObjectNo(rs.getString("ObjectNo"));
				changeDeal.setObjectType(rs.getString("ObjectType"));
				changeDeal.setChangeDate(rs.getString("ChangeDate"));
				changeDeal.setStatus(rs.getString("Status"));
				System.out.println("对象编号："+changeDeal.getObjectNo()+"\t变更类型："+changeDeal.getChangeTypeName()+"\t 执行结束！ ");
			}
			
			// Column names are uppercased to match getInputParameter; a repeated column within one
			// serial keeps the last new value.
			changeDeal.inputParameters.put(rs.getString("ColName").toUpperCase(),rs.getString("NewValue"));
			serialNo=changeSerialNo;		
		}
		rs.close();
		//执行最后一个
		if(changeDeal!=null){
			executeLS(psLoanBalance,changeDeal,conn);
		}
		
		psChange.close();
		psLoanBalance.close();
		// Closes the static statements, so init must run again before another call.
		close();
	}
	/**
	 * Returns its argument unchanged, null included.
	 */
	public static String myTrans(String temp) {
		
		return temp;
	}
}
