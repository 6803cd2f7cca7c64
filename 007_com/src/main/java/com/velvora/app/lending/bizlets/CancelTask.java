/*
 * Marks a FlowUseApply object as cancelled in FLOW_PRE by updating or inserting its row with
 * PreType '3' and Status '0'. The row is stamped with the business date from PLOAN_SETUP plus the
 * current time. run asks isExistInPRE whether the row exists, chooses the update or the insert,
 * binds both the same way, commits and returns 'S'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public 	class CancelTask extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String)getAttribute("SerialNo"));
		String sSql = "";
		boolean isExist = isExistInPRE(sSerialNo,Sqlca);
		String sBusinessDate = Sqlca.getString(DataConvert.toString(" select CurDeductDate from PLOAN_SETUP "));
		// The date part comes from CurDeductDate rather than the system clock; only the time part
		// comes from getNow.
		String sNow = sBusinessDate + " " + StringFunction.getNow();
		
		if(isExist)
			sSql = " update FLOW_PRE set PreTime=?,Status='0',PreType = '3' " 
				+" where ObjectNo=? and ObjectType='FlowUseApply'";
		else
			sSql = " insert into FLOW_PRE (PreTime,ObjectNo,ObjectType,PreType,Status) " 
				+" values(?,?,'FlowUseApply','3','0')";
		
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		// Both statements take PreTime first and ObjectNo second, so one binding sequence serves
		// either branch.
		ps.setString(1, sNow);
		ps.setString(2, sSerialNo);
		ps.executeUpdate();
		ps.close();
		Sqlca.commit();
		
		return "S";
	}

	private boolean isExistInPRE(String serialNo,Transaction sqlca) throws NumberFormatException, Exception{
		boolean flag = false;
		String sSql = " select Count(*) from FLOW_PRE where ObjectType='FlowUseApply' and ObjectNo=? ";
		PreparedStatement ps = sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		// Any count above zero means the row exists; a result with no row leaves the flag false.
		if(rs.next()){
			if(rs.getInt(1)==0)
				flag = false;
			else 
				flag = true;
		}
		rs.close();
		ps.close();
		return flag;
	}
}
