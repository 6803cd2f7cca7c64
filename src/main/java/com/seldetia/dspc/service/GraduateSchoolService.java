/*
 * Reads every row of school_data through a connection from StringTools.getSqlca and returns each
 * row as a map keyed by the upper-case aliases. Errors are printed and swallowed, so a failed
 * query yields whatever rows were added before the failure, or an empty list.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询学校信息列表
 * */
public class GraduateSchoolService {
	
	public List<Object> selectGraduateSchool(){
		
		Transaction sqlca = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<Object> graduateSchoolList = new ArrayList<Object>();
		
		try{
			// The aliases rename the columns to match the upper-case keys read below. The literal
			// '1' makes STATUS the string "1" for every row.
			String sql = " select g.schoolno serialnumber,"
					+ "g.area,"
					+ "g.schoolname school ,"
					+ "g.remark remarks,"
					+ "'1' status from school_data g ";
			
			sqlca = StringTools.getSqlca();
			stmt = sqlca.conn.prepareStatement(sql);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				Map<String, String> graduateSchoolInfoMap = new HashMap<String, String>();
				graduateSchoolInfoMap.put("SERIALNUMBER", rs.getString("SERIALNUMBER"));
				graduateSchoolInfoMap.put("AREA", rs.getString("AREA"));
				graduateSchoolInfoMap.put("SCHOOL", rs.getString("SCHOOL"));
				graduateSchoolInfoMap.put("REMARKS", rs.getString("REMARKS"));
				graduateSchoolInfoMap.put("STATUS", rs.getString("STATUS"));
				
				graduateSchoolList.add(graduateSchoolInfoMap);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes the result set, the statement and then the connection in that order. An
			// exception in an earlier close skips the later ones.
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(sqlca != null){
					sqlca.disConnect();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		return graduateSchoolList;
	}
}
