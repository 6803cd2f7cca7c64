/*
 * Keeps a static map from yyyy/MM/dd date strings to ACCT_WORK_REGISTER entries. It answers
 * whether a date is a working day and which working day comes before or after a date. load fills
 * the map and must run before any lookup. initWorkRegister rewrites one year of table rows, giving
 * flag 2 to Saturdays and Sundays and flag 1 to other days; the map reflects those rows only after
 * load runs again.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.app.accounting.util.DateTools;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 工作日历类 
 */
public class WorkRegister extends BusinessObject implements Serializable,SysConfigLoader{
	private static final long serialVersionUID = 1L;
	private String CurDate;
	private String WorkFlag;
	private static HashMap<String,WorkRegister> workRegisterMap = null;
	
	
	
	/**
	 * 根据日期获取是否为工作日
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public static String getDateWorkFlag(String date) throws Exception{
		// A date absent from the calendar counts as a working day "1". The key must match exactly,
		// slashes included.
		WorkRegister workRegister =  workRegisterMap.get(date);
		if (workRegister == null) {
			return "1";
		}
		
		return workRegister.getWorkFlag();
	}
	
	/**
	 * 获取上个工作日工作日期
	 * @throws Exception 
	 */
	public static String getLastWorkDate(String date) throws Exception{
		// Steps back one day at a time and stops at the first date either missing from the map or
		// flagged "1". For example, from a Monday, with Sunday and Saturday flagged 2 and Friday
		// flagged 1, it returns Friday after three steps. The CurDate comparison also keeps
		// stepping while the stored date is not before the input.
		String lastworkdate = date.trim();
		WorkRegister workRegister;
		do{
			lastworkdate = DateTools.getRelativeDate(lastworkdate, "010", -1);
			workRegister = workRegisterMap.get(lastworkdate);
			if(workRegister  == null){
				return lastworkdate;
			}
		}while(workRegister.getCurDate().compareTo(date) >= 0 || !workRegister.getWorkFlag().equals("1"));
		
		return lastworkdate;
	}

	/**
	 * 获取下个工作日工作日期
	 * @throws Exception 
	 */
	public static String getNextWorkDate(String date) throws Exception{
		// Mirrors getLastWorkDate forward: a missing date or one flagged "1" after the input ends
		// the loop, so from a Friday before a weekend flagged 2, it returns Monday.
		String nextworkdate = date.trim();
		WorkRegister workRegister;
		do{
			nextworkdate = DateTools.getRelativeDate(nextworkdate, "010", 1);
			workRegister = workRegisterMap.get(nextworkdate);
			if(workRegister  == null){
				return nextworkdate;
			}
		}while(workRegister.getCurDate().compareTo(date) <= 0 || !workRegister.getWorkFlag().equals("1"));
		
		return nextworkdate;
	}
	
	public boolean load(Connection connection) throws SQLException {
		workRegisterMap = new HashMap<String,WorkRegister>();
		WorkRegister workRegister = null;
		// Dashes in stored dates become slashes, so keys match the yyyy/MM/dd form used by the
		// lookups and by initWorkRegister.
		String sql = " select REPLACE(CurDate,'-','/') as CurDate,WorkFlag from ACCT_WORK_REGISTER ";
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String date = rs.getString("CurDate");
			workRegister = new WorkRegister();
			workRegister.setCurDate(date);
			workRegister.setWorkFlag(rs.getString("WorkFlag"));
			workRegisterMap.put(date, workRegister);
		}
		rs.close();
		ps.close();
		return true;
	}
	
	/**
	 * 初始化工作日历
	 * @param year 年
	 * @param areaType 区域类型
	 * @param connection 连接
	 * @throws Exception 
	 */
	public void initWorkRegister(String year, String areaType , Connection connection) throws Exception{
		// Deletes every row whose CurDate starts with the year, for all area types, so
		// regenerating a year does not leave duplicate dates.
		PreparedStatement psDel = connection.prepareStatement("delete from ACCT_WORK_REGISTER where CurDate like ? ");
		psDel.setString(1, year+"%");
		psDel.execute();
		
		String sql = " insert into ACCT_WORK_REGISTER (CurDate,WorkFlag,AreaType) values (?,?,?) ";
		PreparedStatement ps = connection.prepareStatement(sql);
		
		String beginDate = year + "/01/01" , endDate = year + "/12/31";
		String curDate = beginDate;
		// Zero-padded yyyy/MM/dd strings sort in date order, so this string comparison runs
		// through the whole year and adds 365 or 366 rows to the batch.
		while(curDate.compareTo(endDate) <= 0 ){
			ps.setString(1, curDate);
			ps.setInt(2, getWeekFlag(curDate));
			ps.setString(3, areaType);
			ps.addBatch();
	
			curDate = DateTools.getRelativeDate(curDate , "010" , 1);
		}
		
		ps.executeBatch();
		ps.close();
		connection.commit();
		
	}
	
	
	/**
	 * 返回工作标志 ，是工作日还是非工作日
	 * @param date
	 * @return
	 * @throws Exception 
	 */
	private int getWeekFlag(String date) throws Exception{
		int workFlag = 1;
		int week  = getWeek(date);
		// Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, and those two days get flag 2.
		if(week == 1 || week == 7){
			workFlag = 2;
		}
		return workFlag;
	}
	
	/**
	 * 根据日期返回星期
	 * @param date
	 * @return
	 */
	private int getWeek(String date) throws Exception{
		Calendar cal = Calendar.getInstance();
		// Dates not in yyyy/MM/dd form fail to parse, and the exception propagates to
		// initWorkRegister.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		cal.setTime(formatter.parse(date));
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public String getCurDate() {
		return CurDate;
	}

	public void setCurDate(String curDate) {
		CurDate = curDate;
	}

	public String getWorkFlag() {
		return WorkFlag;
	}

	public void setWorkFlag(String workFlag) {
		WorkFlag = workFlag;
	}

}
