/*
 * Copies one customer's personal details and work income into rcs_borrower_correlative as a
 * borrower record of type '05' tied to the given serial number. run reads the joined ind_info and
 * customer_work row and counts existing records keyed by the customer ID. From that count it
 * either inserts a new record or overwrites the existing one, binding the same eleven values on
 * both paths.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitBorrowerInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo 			= (String)this.getAttribute("SerialNo");  			//主键
		String sCustomerID 			= (String)this.getAttribute("CustomerID");  		//客户ID
		if (sSerialNo == null) sSerialNo = "";
		if (sCustomerID == null) sCustomerID = "";
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sSql = "";
		int sCount = 0;
		//声明申请信息变量
		String sFullName = "";
		double sAge = 0.0;
		String sSex = "";
		String sCertID = "";
		String sEduExperience="";
		String sMarriage = "";
		double sAnnually_Income = 0.0;
		double sAnnually_Family_Income = 0.0;
		
		sSql = "select i.FullName,i.AGE,i.SEX,i.CERTID,i.EDUEXPERIENCE,i.MARRIAGE,w.ANNUALLY_INCOME,w.ANNUALLY_FAMILY_INCOME"+
			   " from ind_info i,customer_work w where i.customerid = w.customerid and i.customerid = ?";
		ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sCustomerID);
		rs = ps.executeQuery();
		// Only the first joined row is read. A customer missing from either table keeps the empty
		// and 0.0 defaults, which are still written below.
		if(rs.next())
		{
			sFullName = DataConvert.toString(rs.getString("FullName"));
			// Age and incomes are parsed to double and later written back through String.valueOf,
			// so an age of 35 is stored as "35.0".
			sAge = DataConvert.toDouble(rs.getString("AGE"));
			sSex = DataConvert.toString(rs.getString("SEX"));
			sCertID = DataConvert.toString(rs.getString("CERTID"));
			sEduExperience = DataConvert.toString(rs.getString("EDUEXPERIENCE"));
			sMarriage = DataConvert.toString(rs.getString("MARRIAGE"));
			sAnnually_Family_Income  = DataConvert.toDouble(rs.getString("ANNUALLY_FAMILY_INCOME"));
			sAnnually_Income  = DataConvert.toDouble(rs.getString("ANNUALLY_INCOME"));
		}
		ps.close();
		//查询rcs_borrower_correlative中是否存在该借款人信息
		ps = Sqlca.getConnection().prepareStatement("select count(1) from rcs_borrower_correlative where id_borrower_correl = ?");
		ps.setString(1, sCustomerID);
		rs = ps.executeQuery();
		// The first column of the count row picks the branch: a count of 1 or more leads to the
		// update.
		sCount = DataConvert.toInt(rs.next() ? rs.getString(1) : null);
		ps.close();
			
		if(sCount < 1 )
		{
			// The record key and CustomerID both take the customer ID. Creator and updater are
			// fixed to SYSTEM, with both dates set to the database time.
			ps = Sqlca.getConnection().prepareStatement(" insert into rcs_borrower_correlative(Id_borrower_correl,ObjectNo,CustomerID,CORRELATIVE_TYPE, FullName,Sex,Age,CERTID,EDUEXPERIENCE,MarriAge,ANNUALLY_INCOME,annually_family_income,CREATED_BY,CREATED_DATE,UPDATED_BY,UPDATED_DATE) values(?,?,?,'05',?,?,"+" ?,?,?,?,?,?,'SYSTEM',sysdate,'SYSTEM',sysdate)");
			ps.setString(1, sCustomerID);
			ps.setString(2, sSerialNo);
			ps.setString(3, sCustomerID);
			ps.setString(4, sFullName);
			ps.setString(5, sSex);
			ps.setString(6, String.valueOf(sAge));
			ps.setString(7, sCertID);
			ps.setString(8, sEduExperience);
			ps.setString(9, sMarriage);
			ps.setString(10, String.valueOf(sAnnually_Income));
			ps.setString(11, String.valueOf(sAnnually_Family_Income));
			ps.executeUpdate();
			ps.close();
		}
		else
		{
			// Every column is rewritten, CREATED_BY and CREATED_DATE included; parameter 12
			// selects the record by customer ID.
			ps = Sqlca.getConnection().prepareStatement(" update rcs_borrower_correlative set Id_borrower_correl = ?,ObjectNo=?,CustomerID=?,"+" CORRELATIVE_TYPE ='05',FullName =?,Sex = ?,Age =?,CERTID=?,"+" EDUEXPERIENCE=?,MarriAge=?,ANNUALLY_INCOME=?,"+" annually_family_income=?,CREATED_BY='SYSTEM',CREATED_DATE=sysdate,UPDATED_BY='SYSTEM',UPDATED_DATE=sysdate" +" where Id_borrower_correl = ?");
			ps.setString(1, sCustomerID);
			ps.setString(2, sSerialNo);
			ps.setString(3, sCustomerID);
			ps.setString(4, sFullName);
			ps.setString(5, sSex);
			ps.setString(6, String.valueOf(sAge));
			ps.setString(7, sCertID);
			ps.setString(8, sEduExperience);
			ps.setString(9, sMarriage);
			ps.setString(10, String.valueOf(sAnnually_Income));
			ps.setString(11, String.valueOf(sAnnually_Family_Income));
			ps.setString(12, sCustomerID);
			ps.executeUpdate();
			ps.close();
		}
		return "Success";
	}
}
