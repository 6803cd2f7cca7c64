/*
 * Finds or creates the Trans_Relative row for an object type, object number and transaction id,
 * and returns its serial number. The single static method takes a transaction from StringTools,
 * counts matching rows and reads their highest serial number, and only when none match inserts a
 * new row under a serial number from DBFunction and commits it. The connection is disconnected on
 * both the normal and the exception path.
 */
package com.velvora.account.write;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBTransSerialNo{

	/**
	 * Returns the serial number of the Trans_Relative record for the given object and transaction,
	 * creating the record first when none exists yet.
	 */
	public static String getTransRelative(String ObjectNo,String ObjectType,String TransID,
			String InputDate,String InputUser,String BankFlag)throws Exception{
		String sSerialNo = "";
		String sSql = "";
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;

		if( BankFlag==null || "".equals(BankFlag) )
			BankFlag = "PAB";

		try{
			// An aggregate query always yields one row, so count(*) rather than a null max tells
			// whether any record exists.
			sSql = " select max(SerialNo) as SerialNo,count(*) as iCount from Trans_Relative where ObjectType=?  "+
						" and ObjectNo = ? and TransID = ? ";
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.setString(1,ObjectType);
			ps.setString(2,ObjectNo);
			ps.setString(3,TransID);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				if(rs.getInt("iCount")>0){
					// When several rows match, the greatest serial number is returned.
					sSerialNo = rs.getString("SerialNo");
				}else{
					sSerialNo = DBFunction.getSerialNo("Trans_Relative","SerialNo","",null);
					// InputTime joins the caller's date and the current time with a space.
					String sInputTime = InputDate+" "+StringFunction.getNow();
					sSql = " insert into Trans_Relative "+
								" (SerialNo,ObjectNo,ObjectType,InputTime,InputUser,TransID,BankFlag ) "+
								" values(?,?,?,?,?,?,?) ";
					PreparedStatement psInsert = conn.prepareStatement(sSql);
					psInsert.setString(1,sSerialNo);
					psInsert.setString(2,ObjectNo);
					psInsert.setString(3,ObjectType);
					psInsert.setString(4,sInputTime);
					psInsert.setString(5,InputUser);
					psInsert.setString(6,TransID);
					psInsert.setString(7,BankFlag);
					psInsert.execute();
					psInsert.close();
					// Commit happens only on this insert path; a pure lookup commits nothing.
					conn.commit();
				}
			}
			rs.close();
			ps.close();
			Sqlca.disConnect();
		}catch(Exception ex){
			// Disconnects before rethrowing so a failed query or insert does not keep the
			// connection.
			Sqlca.disConnect();
			throw ex;
		}
		return sSerialNo;
	}

}
