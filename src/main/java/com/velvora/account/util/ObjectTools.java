/*
 * Provides JDBC lookups used to load account objects, plus checks for identity card numbers.
 * createDataPool turns the first row matching a key into a map from column name to string, and
 * selectRelativeObjectNo collects one column from every row matching a key and a relation value.
 * fixPersonIDCode widens a 15-character number to 18 characters, and isIdentityId validates one.
 * Both 18-character paths compute the same weighted check character.
 */
package com.velvora.account.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class ObjectTools {
	
	
	/**
	 * 根据流水号查出该条数据在数据库中的对应的字段值
	 * @param SerialNo 流水号
	 * @param TableName 表名
	 * @param TagName 字段名称
	 * @param conn 连接
	 * @return
	 * @throws Exception
	 * 
	 */
	public static HashMap<String,String> createDataPool(String SerialNo,String TableName,String TagName,Connection conn) throws Exception{
		HashMap<String,String> hs = null;
		// Table and column names are spliced into the SQL text after escapeSql, which only doubles
		// single quotes, so callers pass fixed names. Only the key value is bound as a parameter.
		String sSql = new StringBuilder(" select * from ").append(StringEscapeUtils.escapeSql(TableName)).append(" where ").append(StringEscapeUtils.escapeSql(TagName)).append("=? ").toString();
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			preStmt = conn.prepareStatement(sSql);
			preStmt.setString(1, SerialNo);
			rs = preStmt.executeQuery();
			// Only the first matching row is read. hs stays null when nothing matches, so callers
			// get null rather than an empty map.
			if (rs.next()) {
				hs = new HashMap<String, String>();
				ResultSetMetaData rsmt = rs.getMetaData();
				for (int iColumn = 1; iColumn <= rsmt.getColumnCount(); iColumn++) {
					// Keys are the column names as the driver reports them, and values come from
					// getString, so SQL NULL becomes a null value.
					hs.put(rsmt.getColumnName(iColumn), rs.getString(rsmt.getColumnName(iColumn)));
				}
			}
			rs.close();
			preStmt.close();
		} catch (Exception e) {
			throw e;
		}finally{
			if(rs != null){
				rs.close();
			}
			if(preStmt!=null){
				preStmt.close();
			}
		}
		return hs;
	}
	
	/**
	 * 根据流水号查出该条数据在relative相关表中的对应的字段的值 返回集合来存储多个相对应的值
	 * @param RelativeSerialNo 流水号
	 * @param RelativeTableKey 对应流水号字段在表中的名称(relative表为主)
	 * @param RelativeTableName 关联字段的取值
	 * @param RelateRalation 表中对应建立关联关系字段，如：ObjectType
	 * @param RelativeParam 要查询表的字段名称
	 * @param tableName 要查询的表名
	 * @param conn 连接
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> selectRelativeObjectNo(String RelativeSerialNo,String RelativeTableKey,String RelativeTableName,String RelateRalation,String RelativeParam,String tableName,Connection conn) throws Exception{
		ArrayList<String> list = new ArrayList<String>();
		// For example, the arguments (S, ObjectNo, Law_Case, ObjectType, GeneralAccountNo,
		// general_relative) give 'select GeneralAccountNo from general_relative where ObjectNo=?
		// and ObjectType=?', bound to S and Law_Case.
		String sSql = new StringBuilder(" select ").append(StringEscapeUtils.escapeSql(RelativeParam)).append(" from ").append(StringEscapeUtils.escapeSql(tableName)).append(" where ").append(StringEscapeUtils.escapeSql(RelativeTableKey)).append("=? and ").append(StringEscapeUtils.escapeSql(RelateRalation)).append("=?").toString();		
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			preStmt = conn.prepareStatement(sSql);
			preStmt.setString(1, RelativeSerialNo);
			preStmt.setString(2, RelativeTableName);
			rs = preStmt.executeQuery();
			while(rs.next()){
				String value = rs.getString(1);
				// Null values are skipped, so the list can be shorter than the row count. No rows
				// give an empty list.
				if(value == null) continue;
				list.add(value);
			}
			rs.close();
			preStmt.close();
		} catch (Exception e) {
			throw e;
		}finally{
			if(rs != null){
				rs.close();
			}
			if(preStmt!=null){
				preStmt.close();
			}
		}
		return list;
	}
	/**
	 * 由于以前身份证号码存储15位，算法变为18位，处理15位--》18位
	 * @param oldCardNo
	 * @return
	 */
	public static String fixPersonIDCode(String oldCardNo) {		
		if( oldCardNo != null && oldCardNo.trim().length() == 15 ) {
			// Inserts 19 after the first six characters, making 17, then appends a check
			// character. For example, 111111111111111 becomes 11111119111111111; its weighted sum
			// 108 mod 11 is 9, giving 111111191111111113.
			String newPersonIdNo = oldCardNo.substring(0,6) + "19" + oldCardNo.substring(6,15);
			//验证码表
			char[] ch={'1','0','X','9','8','7','6','5','4','3','2'};
			//加权因子
			int[] wi = new int[18];
			wi[1]= 2;wi[2]= 4;wi[3]= 8;wi[4]= 5;wi[5]=10;wi[6]= 9;wi[7]= 7;wi[8]= 3;wi[9]= 6;wi[10]= 1;wi[11]= 2;
			wi[12]= 4;wi[13]= 8;wi[14]= 5;wi[15]=10;wi[16]= 9;wi[17]= 7;
			//余数
			int yu;
			//模11加权和
			int sum = 0;
			int[] zs = new int[18];					
			for(int i=1;i<18;i++){
				// zs[i] takes the digit i places from the end, so index 0 pairs with wi[17]=7 and
				// index 16 with wi[1]=2. These are the same weights appendCheckCode applies left
				// to right. A non-digit character throws NumberFormatException.
				zs[i] = Integer.parseInt(newPersonIdNo.substring(17-i,18-i));
			}
			for(int i=1;i<18;i++){
				sum += zs[i]*wi[i];
			}
			yu = sum %11;
			String lastCode = String.valueOf(ch[yu]);
			return newPersonIdNo+lastCode;					
		}else {
			// Null input, and any length other than 15 after trimming, is returned unchanged.
			return oldCardNo;
		}
		
	}

	/**
	 * 身份证正确性校验
	 * @param id 证件号
	 * @return
	 */
	public static boolean isIdentityId(String id) {
		if (isEmpty(id)) {
			return false;
		}
		try {
			if(id.length()==18){
				String newId = id.substring(0,17);
				newId = ObjectTools.appendCheckCode(newId);

				// The check character is compared ignoring case, so a trailing x is accepted like
				// X. A non-digit among the first 17 makes appendCheckCode throw, and the outer
				// catch then returns false.
				if(newId.equalsIgnoreCase(id)){
					return true;
				}else{
					return false;
				}
			}else if(id.length()==15){
				try {
					// A 15-character number passes whenever Long.parseLong accepts it; no check
					// character is involved.
					Long.parseLong(id);
					return true;
				} catch (Exception e2) {
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isEmpty(String str) {
		if (null == str) {
			return true;
		}
		// Strings made only of whitespace count as empty.
		return str.trim().equals("");
	}

	private static String appendCheckCode(String base17) {
		char[] ch={'1','0','X','9','8','7','6','5','4','3','2'};
		int[] wi = {7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2};
		int sum = 0;
		for(int j=0;j<17;j++){
			sum += Integer.parseInt(base17.substring(j,j+1))*wi[j];
		}
		// With 17 ones the weights sum to 100, and 100 mod 11 is 1, so the appended check
		// character is 0.
		return base17+ch[sum%11];
	}
}
