/*
 * Loads the active transfer rules for one business object code into XlsTransferLibrary beans,
 * using a parameterized query on the caller's Transaction connection. Only rows with isinuse='1'
 * and the given DoNo come back, ordered by SerialNo, and the list keeps that order.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class XlsTransferLibraryList {

	/**
	 * Returns an empty list, not null, when no active rule matches.
	 */
	public ArrayList<XlsTransferLibrary> getXlsLibArrayList(String doNo, Transaction sqlca) throws SQLException{
		ArrayList<XlsTransferLibrary> datel_list = new ArrayList<XlsTransferLibrary>();
		
		String sql = "select SerialNo,XlsCol,XlsRow,DefaultVal,ColName,Converter,ConverArg,Filter"+
		       		 " from xls_transfer_library where isinuse='1' and DoNo=? order by SerialNo";
		PreparedStatement psmt = null;
		ResultSet rs = null;

		try{
			psmt = sqlca.conn.prepareStatement(sql);
			psmt.setString(1, doNo);
			rs = psmt.executeQuery();
			while(rs.next()){
				XlsTransferLibrary datel = new XlsTransferLibrary();
				// DoNo is used as the filter but is not copied into the beans, so getDoNo on them
				// returns the empty default.
				datel.setSerialNo(rs.getString("SerialNo"));
				datel.setXlsCol(rs.getString("XlsCol"));
				datel.setXlsRow(rs.getInt("XlsRow"));
				datel.setDefaultVal(rs.getString("DefaultVal"));
				datel.setColName(rs.getString("ColName"));
				datel.setConverter(rs.getString("Converter"));
				datel.setConverArg(rs.getString("ConverArg"));
				datel.setFilter(rs.getString("Filter"));
				
				datel_list.add(datel);
			}
		}catch(SQLException se){
			se.printStackTrace();
			throw new SQLException("xls转换规则配置："+se.getMessage());
		}finally{
			if(psmt!=null) psmt.close();
			if(rs!=null) rs.close();
		}
		
		return datel_list;
	}
}
