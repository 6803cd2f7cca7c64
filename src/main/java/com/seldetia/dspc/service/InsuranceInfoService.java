/*
 * Two lookups each read the active rows (isinuse '1') of one code number in code_library, ordered
 * by sortno, and return them as string maps. Each method opens and disconnects its own connection
 * from StringTools.getSqlca. Errors are printed, and the list gathered so far is returned.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsuranceInfoService {
	/**
	 * Rows for codeno PolicyName are returned under the keys IndustryCode, IndustryName and
	 * SortNO. Each column value passes through DataConvert.toString.
	 */
	public List<Object> selectInsuranceInfo(){
		
		List<Object> insuranceInfoList = new ArrayList<Object>();
		
		Transaction sqlca = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			sqlca = StringTools.getSqlca();
			String sql = "select itemno,itemname,sortno from code_library cl where cl.codeno = 'PolicyName' and isinuse = '1' order by sortno ";
			stmt = sqlca.conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()){
				Map<String,String> map = new HashMap<String, String>();
				map.put("IndustryCode", DataConvert.toString(rs.getString("itemno")));
				map.put("IndustryName", DataConvert.toString(rs.getString("itemname")));
				map.put("SortNO", DataConvert.toString(rs.getString("sortno")));
				insuranceInfoList.add(map);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// Closes the result set, the statement and then the connection in that order. An
				// exception in an earlier close skips the later ones, and it is only printed.
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(sqlca != null){
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return insuranceInfoList;
	}
	
	/**
	 * 
	 * 查询申请业务状态代码列表
	 * 
	 * 
	 * */
	public List<Object> loanStatusQuery(){
		List<Object> lstLoanQuery = new ArrayList<Object>();

		Transaction sqlca = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			sqlca = StringTools.getSqlca();
			// Same query shape for codeno ApplyLoanStatus, but the map keys here are CODE, STATUS
			// and SORTNO.
			String sql = "select itemno,itemname,sortno from code_library cl where cl.codeno = 'ApplyLoanStatus' and isinuse = '1' order by sortno ";
			stmt = sqlca.conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			
			while(rs.next()){
				Map<String,String> map = new HashMap<String, String>();
				map.put("CODE", DataConvert.toString(rs.getString("itemno")));
				map.put("STATUS", DataConvert.toString(rs.getString("itemname")));
				map.put("SORTNO", DataConvert.toString(rs.getString("sortno")));
				lstLoanQuery.add(map);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(sqlca != null){
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return lstLoanQuery;
	}
}
