/*
 * Static JDBC helpers for flow pages. They decide whether a task may be pushed to a user by
 * running two count queries. getHashMapFromTable binds a list of values by Java type, runs any
 * statement and returns select rows as column-keyed maps. Thin wrappers bind varargs and then
 * query, update, execute or batch. A SHA-256 hex digest is also provided. Two number builders
 * combine getHashMapFromTable lookups with a sequence from DBKeyHelp.getSerialNo. Among the
 * wrappers, getResultSet and addBatch leave their statement open for the caller, and the rest
 * close it after running.
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**   
 * 流程页面调用公用方法
 */
public class FlowPAMethod {
	
	public Transaction Sqlca = null;
	
	/**
	 * @Desc 判断任务是否可推送
	 * @param	FlowNo			流程编号
	 * @param 	PhaseNo			阶段编号
	 * @param 	UserId			用户编号
	 * @param 	Sqlca			交易
	 * @return toPushFlag		是否可推送
	 * @throws  SQLException    
	 */
	public static boolean IsTaskPush(String FlowNo, String PhaseNo, String UserId, Transaction Sqlca) throws SQLException {
		boolean toPushFlag = false;//是否可推送
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int iCount = 0;
		
		//检查用户是否为User_Info中的正常状态用户,如果不是则不推送任务
		sSql = " select Count(1) from User_Info where UserId = ? and Status = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, UserId);
		pstmt.setString(2, FlowConstant.UserStatus_Normal);
		rs = pstmt.executeQuery();
		// Count(1) always yields one row, so iCount stays 0 only when no row matches.
		if(rs.next()) {
			iCount = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		
		if(iCount == 0) return toPushFlag;
		//end
		
		//检查Task_Push表，判断是否可推送
		iCount = getCountFromTaskPush(FlowNo, PhaseNo, UserId, FlowConstant.YesNo_0, Sqlca);
		if(iCount == 0) {
			toPushFlag = true;
		}
		//end
		
		return toPushFlag;	
	}//end of IsTaskPush
	
	/**
	 * @Desc 从任务推送表中获取推送标志为Status的记录数
	 * @param FlowNo		流程编号
	 * @param PhaseNo		阶段编号
	 * @param UserId		用户编号
	 * @param Status		推送标志
	 * @param Sqlca			交易
	 * @return 记录数
	 * @throws SQLException
	 */
	public static int getCountFromTaskPush(String FlowNo, String PhaseNo, String UserId, String Status, Transaction Sqlca) throws SQLException {
		int iCount = 0;
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		// All four columns must match exactly; a null argument binds SQL NULL, which never
		// compares equal, so the count is 0.
		sSql = " select Count(1) from Task_Push where FlowNo = ? and PhaseNo = ? and UserId = ? and Status = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, FlowNo);
		pstmt.setString(2, PhaseNo);
		pstmt.setString(3, UserId);
		pstmt.setString(4, Status);
		rs = pstmt.executeQuery();
		if(rs.next()) {
			iCount = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		return iCount;
	}
	
	/**
	 * @desc 返回SQLDDL的查询结果列表
	 * @param SQLDDL		执行的SQLDDD  select * from Table_Name where No = ? and Name = ?
	 * @param ParamValueList执行的查询参数列表 ParamValueList中的值和SQLDDL执行顺序类型必须一致
	 * @param Conn
	 * @return List<Map<String, Object>>	返回结果集列表，每一行存储在一个Map中
	 * @throws SQLException 
	 */
	public static List<Map<String, Object>> getHashMapFromTable(String SQLDDL, List<Object> ParamValueList, Connection Conn) throws SQLException{
		// The map is created before execution so the non-select branches can fill it, and a select
		// with no rows still returns one empty map.
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		PreparedStatement pstmt = null;
		ParameterMetaData pmd = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		
		if(SQLDDL == null) SQLDDL = "";
		
		//判断是增删改查中的哪一个类型
		boolean bSelectFlag = SQLDDL.toUpperCase().trim().startsWith("SELECT");
		boolean bInsertFlag = SQLDDL.toUpperCase().trim().startsWith("INSERT");
		boolean bUpdateFlag = SQLDDL.toUpperCase().trim().startsWith("UPDATE");
		boolean bDeleteFlag = SQLDDL.toUpperCase().trim().startsWith("DELETE");
		//end
		
		//设置参数值，缺少的参数设为空
		pstmt = Conn.prepareStatement(SQLDDL);
		pmd = pstmt.getParameterMetaData();
		int iParam = 1;//因为PreparedStatement的参数都是以1开头
		// The loop follows the statement's placeholder count, not the list size: with 3
		// placeholders and a 2-item list, the third is bound as a null string, and surplus list
		// items are ignored.
		while(iParam <= pmd.getParameterCount()){
			if(iParam <= ParamValueList.size()){
				// A null value is bound through setString, giving a null string parameter.
				if(ParamValueList.get(iParam - 1) == null || ParamValueList.get(iParam - 1) instanceof String){
					pstmt.setString(iParam, (String)ParamValueList.get(iParam - 1));
				}else if(ParamValueList.get(iParam - 1) instanceof Double || ParamValueList.get(iParam - 1) instanceof Float){
					// Float is widened to double through Number, so both bind as setDouble.
					pstmt.setDouble(iParam, ((Number)ParamValueList.get(iParam - 1)).doubleValue());
				}else if(ParamValueList.get(iParam - 1) instanceof Integer){
					pstmt.setInt(iParam, (Integer)ParamValueList.get(iParam - 1));
				}else if(ParamValueList.get(iParam - 1) instanceof Date){
					pstmt.setDate(iParam, (Date)ParamValueList.get(iParam - 1));
				}
			}else{
				pstmt.setString(iParam, null);
			}
			iParam++;
		}
		
		if(bSelectFlag){
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();
			
			//填充结果集到 Map 和 List中
			while(rs.next()){
				map = new HashMap<String, Object>();
				// Keys are the column names as the driver reports them; callers in this class look
				// them up in upper case, and duplicate names overwrite each other.
				for(int iColumn = 1; iColumn <= rsmd.getColumnCount(); iColumn++){
					int iColumnType = rsmd.getColumnType(iColumn);
					int iScale = rsmd.getScale(iColumn);
					String sKeyId = rsmd.getColumnName(iColumn);
		
					// Null text becomes "", so callers can compare strings without null checks.
					if(Types.CHAR == iColumnType || Types.VARCHAR == iColumnType){
						map.put(sKeyId, rs.getString(sKeyId) == null ? "" : rs.getString(sKeyId));
					}else if(Types.NUMERIC == iColumnType && iScale > 0 || Types.DECIMAL == iColumnType || 
							Types.DOUBLE == iColumnType || Types.FLOAT == iColumnType){
						map.put(sKeyId, rs.getDouble(sKeyId));
					}else if(Types.INTEGER == iColumnType){
						map.put(sKeyId, rs.getInt(sKeyId));
					}else if(Types.NUMERIC == iColumnType){
						map.put(sKeyId, numericValue(rs.getBigDecimal(sKeyId)));
					}else if(Types.DATE == iColumnType){
						map.put(sKeyId, rs.getDate(sKeyId));
					}
				}
				list.add(map);
			}
			rs.close();
			pstmt.close();
		}else if(bInsertFlag || bUpdateFlag || bDeleteFlag){
			int iCount = pstmt.executeUpdate();
			// Non-select statements return one map holding the affected row count under ICOUNT and
			// "true" under EXECFlag.
			map.put("ICOUNT", iCount);
			map.put("EXECFlag", "true");
			pstmt.close();
		}else{
			pstmt.execute();
			map.put("EXECFlag", "true");
			pstmt.close();
		}
		
		// The list is never empty, so callers may always call get(0) and test that map's isEmpty
		// to detect a missing row.
		if(list.isEmpty()){
			list.add(map);
		}
		return list;
	}
	
	/**
	 * A null becomes Integer 0, a value that fits an int exactly becomes Integer, and anything
	 * else becomes Double; 42 gives Integer 42, and 3000000000 makes intValueExact throw, giving
	 * Double 3.0E9.
	 */
	private static Object numericValue(java.math.BigDecimal value) {
		if(value == null) return 0;
		try {
			return value.intValueExact();
		} catch(ArithmeticException e) {
			return value.doubleValue();
		}
	}
	
	/**
	 * @desc	给PreparedStatement中的参数设置值
	 * @param	pstmt			已经创建好的预编译SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws 	SQLException
	 */
	public static void setParamValue(PreparedStatement pstmt, Object...ParamValueObj) throws SQLException {
		// JDBC indexes start at 1 while the array starts at 0, so ("A", 5) binds setString(1, "A")
		// and setInt(2, 5).
		for(int i = 1; i <= ParamValueObj.length; i++) {
			if(ParamValueObj[i - 1] == null || ParamValueObj[i - 1] instanceof String){
				pstmt.setString(i, (String)ParamValueObj[i - 1]);
			}else if(ParamValueObj[i - 1] instanceof Double || ParamValueObj[i - 1] instanceof Float){
				pstmt.setDouble(i, ((Number)ParamValueObj[i - 1]).doubleValue());
			}else if(ParamValueObj[i - 1] instanceof Integer){
				pstmt.setInt(i, (Integer)ParamValueObj[i - 1]);
			}else if(ParamValueObj[i - 1] instanceof Date){
				pstmt.setDate(i, (Date)ParamValueObj[i - 1]);
			}
		}
	}
	
	/**
	 * @param	pstmt			已经创建好的预编译SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws	SQLException
	 */
	public static ResultSet getResultSet(PreparedStatement pstmt, Object... ParamValueObj) throws SQLException {
		// The statement is not closed here; the caller closes it after reading the result set.
		setParamValue(pstmt, ParamValueObj);
		ResultSet rs = pstmt.executeQuery();
		return rs;
	}
	
	/** 
	 * @param	Conn			已经存在的连接对象
	 * @param	SQLDDL			SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws	SQLException
	 */
	public static ResultSet getResultSet(String SQLDDL, Connection Conn, Object... ParamValueObj) throws SQLException {
		// The statement created here stays open; close it through rs.getStatement().close() once
		// the rows are read.
		PreparedStatement pstmt = Conn.prepareStatement(SQLDDL);
		setParamValue(pstmt, ParamValueObj);
		ResultSet rs = pstmt.executeQuery();
		return rs;
	}
	
	/**
	 *  @param	pstmt			已经创建好的预编译SQL语句
	 *  @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 *  @throws	SQLException
	 */
	public static int executeUpdate(PreparedStatement pstmt, Object... ParamValueObj) throws SQLException {
		setParamValue(pstmt, ParamValueObj);
		int iCount = pstmt.executeUpdate();
		// The caller's statement is closed after one run and cannot be reused.
		pstmt.close();
		return iCount;
	}
	
	/**
	 * @param	Conn			已经存在的连接对象
	 * @param	SQLDDL			SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws SQLException 
	 */
	public static int executeUpdate(String SQLDDL, Connection Conn, Object... ParamValueObj) throws SQLException{
		PreparedStatement pstmt = Conn.prepareStatement(SQLDDL);
		setParamValue(pstmt, ParamValueObj);
		int iCount = pstmt.executeUpdate();
		pstmt.close();
		return iCount;
	}
	
	/**
	 * @param	pstmt			已经创建好的预编译SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws	SQLException
	 */
	public static void execute(PreparedStatement pstmt, Object... ParamValueObj) throws SQLException {
		setParamValue(pstmt, ParamValueObj);
		pstmt.execute();
		// The caller's statement is closed, so it cannot be run again.
		pstmt.close();
	}
	
	/**
	 * @param	Conn			已经存在的连接对象
	 * @param	SQLDDL			SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws SQLException 
	 */
	public static void execute(String SQLDDL, Connection Conn, Object... ParamValueObj) throws SQLException{
		PreparedStatement pstmt = Conn.prepareStatement(SQLDDL);
		setParamValue(pstmt, ParamValueObj);
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * @param	pstmt			已经创建好的预编译SQL语句
	 * @param	ParamValueObj	SQL中参数值对象列表，要保持和上面SQL顺序一致
	 * @throws	SQLException
	 */
	public static void addBatch(PreparedStatement pstmt, Object... ParamValueObj) throws SQLException {
		setParamValue(pstmt, ParamValueObj);
		// The statement stays open so more rows can be added; the caller runs executeBatch and
		// closes it.
		pstmt.addBatch();
	}
	
	/**
	 * @desc	SHA-256 摘要
	 * @param	sPassWord	源字符串
	 * @return	摘要的十六进制字符串
	 * @throws	Exception
	 */
	public static String SHADes(String sPassWord) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The text is encoded as GBK before hashing, so the same text in another encoding yields a
		// different digest; a null argument throws.
		digest.update(sPassWord.getBytes("GBK"));
		// The 32-byte digest becomes 64 lowercase hex characters.
		return bytes2Hex(digest.digest());
	}
	
	/**
	 * @desc  将字节数组转成十六进制字符串
	 * @param bts 摘要后的字节数组
	 * @return 十六进制字符串
	 */
	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String hex = null;
		for(int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 becomes "ff".
			hex = Integer.toHexString(bts[i] & 0xFF);
			// Single-digit values get a leading zero, so 10 becomes "0a"; an empty array returns
			// "".
			if(hex.length() == 1) {
				des += "0";
			}
			des += hex;
		}
		return des;
	}
	
	/**
	 * @desc 利用 【地区码 + 渠道码 + 是否新客户 + 顺序号】生成贴保流水号
	 * @param AreaCode
	 * @param SalesChannel
	 * @param CustomerName
	 * @param CertId
	 * @param Conn
	 * @return
	 * @throws Exception
	 */
	public static String getTPSerialNo(String AreaCode, String SalesChannel, String CustomerName, String CertId, Connection Conn) throws Exception{
		// Defaults are the Business_Apply.SerialNo sequence, the yyMMdd date pattern, the "0000"
		// number pattern and the current time.
		return getTPSerialNo(AreaCode, SalesChannel, CustomerName, CertId, "Business_Apply", "SerialNo", "yyMMdd", "0000", new java.util.Date(), Conn);
	}
	
	/**
	 * @desc 利用 【地区码 + 渠道码 + 是否新客户 + 顺序号】生成贴保流水号
	 * @param AreaCode：地区码
	 * @param SalesChannel：渠道码
	 * @param CustomerName
	 * @param CertId
	 * @param TableName：表名
	 * @param ColumnName：字段名
	 * @param DateFormat：日期格式
	 * @param NoFormat：顺序号格式
	 * @param date：业务日期
	 * @param Conn：连接
	 */
	public static String getTPSerialNo(String AreaCode, String SalesChannel, String CustomerName, String CertId, 
			String TableName, String ColumnName, String DateFormat, String NoFormat, java.util.Date date, Connection Conn) throws Exception{
		String sTPSerialNo = "";					//贴保流水号
		String sAreaCodeAllName = "";				//完整地区码
		String sSimplifyAreaCode = "";				//地区码简码
		String sIsNewCustomer = "";					//是否新客户标志
		
		//获取地区简码
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add("AreaCode");
		ParamValueList.add(AreaCode);
		// getItemAllName is a database function; both lookup parameters fill the two placeholders
		// in order.
		List<Map<String, Object>> CodeLibraryList = FlowPAMethod.getHashMapFromTable("select getItemAllName(CodeNo, ItemNo) as ItemAllName, ItemAttribute from Code_Library where CodeNo = ? and ItemNo = ?", ParamValueList, Conn);
		// get(0) always succeeds, because getHashMapFromTable never returns an empty list; with no
		// Code_Library row both values are null and the check below throws.
		Map<String, Object> CodeLibraryMap = CodeLibraryList.get(0);
		sAreaCodeAllName = (String) CodeLibraryMap.get("ItemAllName".toUpperCase());
		sSimplifyAreaCode = (String) CodeLibraryMap.get("ItemAttribute".toUpperCase());
		if(sSimplifyAreaCode == null || "".equals(sSimplifyAreaCode)) throw new Exception("请配置[" + sAreaCodeAllName + "]对应的地区编号!");
		//end
		
		//判断渠道码是否为空
		if(SalesChannel == null || "".equals(SalesChannel)) throw new Exception("渠道代码为空!");
		//end
		
		//判断是否新客户
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(CustomerName);
		ParamValueList.add(CertId);
		List<Map<String, Object>> CustomerInfoList = getHashMapFromTable("select CustomerId from Customer_Info where CustomerName = ? and CertId = ?", ParamValueList, Conn);
		Map<String, Object> CustomerInfoMap = CustomerInfoList.get(0);
		// An empty map means no Customer_Info row has this name and certificate, giving YesNo_0;
		// one or more matches give YesNo_1.
		if(CustomerInfoMap.isEmpty()){
			sIsNewCustomer = FlowConstant.YesNo_0;
		}else{
			sIsNewCustomer = FlowConstant.YesNo_1;
		}
		//end
		
		String sSerialNo = DBKeyHelp.getSerialNo(TableName, ColumnName, DateFormat, NoFormat, date, new Transaction(Conn));
		
		//生成新的顺序号
		sTPSerialNo = sSimplifyAreaCode + SalesChannel + sIsNewCustomer + (sSerialNo);
	
		// The number is a plain concatenation: area code "07" and channel "W1" give "07" + "W1" +
		// the new-customer flag + the sequence.
		return sTPSerialNo;
	}//end of getTPSerialNo
	
	/**
	 * @desc 利用 【品种码 + 合作方简码 + 序号】生成合同号
	 * @param SerialNo
	 * @param Conn
	 * @return
	 * @throws Exception
	 */
	public static String getTPContractNo(String SerialNo, Connection Conn) throws Exception{
		// Defaults are the Business_Contract.SerialNo sequence, the yyyyMMdd date pattern, the
		// "000000" number pattern and the current time.
		return getTPContractNo(SerialNo, "Business_Contract", "SerialNo", "yyyyMMdd", "000000", new java.util.Date(), Conn);
	}
	
	/**
	 * @desc 利用【品种码 + 合作方简码 + 序号】生成合同号
	 * @param SerialNo：业务申请编号
	 * @param TableName：表名
	 * @param ColumnName：字段名
	 * @param DateFormat：日期格式
	 * @param NoFormat：顺序号格式
	 * @param date：业务日期
	 * @param Conn：连接
	 */
	public static String getTPContractNo(String SerialNo, String TableName, String ColumnName, String DateFormat, String NoFormat, java.util.Date date, Connection Conn) throws Exception{
		String sTPContractNo = "";						//贴保合同号
		
		//获取品种码和合作方 ID
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(SerialNo);
		List<Map<String, Object>> BApplyList = getHashMapFromTable("select * from Business_Apply where SerialNo = ?", ParamValueList, Conn);
		// With no matching apply row the map is empty, and both fields fall back to "".
		Map<String, Object> BApplyMap = BApplyList.get(0);
		String sBusinessType = (String) BApplyMap.get("BusinessType".toUpperCase());
		// Company holds a Customer_Info CustomerId, which the next lookup uses to fetch the
		// partner's SERNUM short code.
		String sGranantyCompany = (String) BApplyMap.get("Company".toUpperCase());
		if(sBusinessType == null) sBusinessType = "";
		if(sGranantyCompany == null) sGranantyCompany = ""; 
		//end 
		
		//获取合作方简码
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sGranantyCompany);
		List<Map<String, Object>> CustomerInfoList = getHashMapFromTable("select * from Customer_Info where CustomerId = ?", ParamValueList, Conn);
		Map<String, Object> CustomerInfoMap = CustomerInfoList.get(0);
		String sGuarantySimplifyNo = (String) CustomerInfoMap.get("SERNUM".toUpperCase());
		if(sGuarantySimplifyNo == null) sGuarantySimplifyNo = "";
		//end
		
		//获取合同号
		String sNewSerialNo = "";							//新生成的顺序号
		String sSerialNo = DBKeyHelp.getSerialNo(TableName, ColumnName, DateFormat, NoFormat, date, new Transaction(Conn)); 
		if(sSerialNo == null) sSerialNo = "";
		// The sequence is split after as many characters as the date pattern has: with "yyyyMMdd"
		// (8), a 14-character value becomes its first 8 characters, "-", then the last 6. A
		// shorter value leaves sNewSerialNo as "".
		if(sSerialNo.length() >= DateFormat.length()) {
			sNewSerialNo = sSerialNo.substring(0, DateFormat.length()) + "-" +sSerialNo.substring(DateFormat.length());
		}
		
		//生成合同编号
		sTPContractNo = sBusinessType + "-" + sGuarantySimplifyNo + "-" + sNewSerialNo;
		// The result is BusinessType-ShortCode-Sequence; empty parts leave adjacent hyphens, such
		// as "--" when the short code is missing.
		return sTPContractNo;
	}//end of getTPContractNo
}
