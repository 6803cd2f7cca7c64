/*
 * Looks up one product type's amount and period limits in acct_business_define and returns them as
 * a single @-joined string for callers to split; the caller sets TypeNo first, then calls init
 * with an open Transaction.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;

public class ProductDifine {
	private String TypeNo;
	/**
	 * init overwrites this shared static with its latest result, so its value follows whichever
	 * call ran most recently.
	 */
	public static String SUCCESSED = "SUCCESSED";
	public void setTypeNo(String TypeNo){
		this.TypeNo = TypeNo;
	}
	/**
	 * Returns "dbmaxlimit@dbminlimit@maxlperiod@minlperiod" for TypeNo. With no matching row all
	 * four stay empty, giving "@@@". A null column appears as "null".
	 */
	public String init(Transaction Sqlca) throws Exception{
		ASResultSet rs = null;
		String dbmaxlimit = "";
		String dbminlimit = "";
		String maxlperiod = "";
		String minlperiod = "";
		String result = "";
		try {
				rs = Sqlca.getASResultSet(new SqlObject("select abd.dbmaxlimit,abd.dbminlimit,abd.maxlperiod,abd.minlperiod from acct_business_define abd " +
						" where abd.typeno=:typeno").setParameter("typeno",TypeNo));
				// Only the first matching row is read.
				if(rs.next()){
				    dbmaxlimit = rs.getString("dbmaxlimit");
				    dbminlimit = rs.getString("dbminlimit");
				    maxlperiod = rs.getString("maxlperiod");
				    minlperiod = rs.getString("minlperiod");
				}
				result = dbmaxlimit+"@"+dbminlimit+"@"+maxlperiod+"@"+minlperiod;
				SUCCESSED = result;
		} 
		catch (Exception e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";
		} 
		finally {
			try {
					// Closing and disconnecting both happen only inside this check, so they run
					// only once a result set was obtained.
					if(rs != null)
					{
						rs.close();
						rs = null;
						Sqlca.disConnect();
						Sqlca = null;
					}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	 return result;
	}
}
