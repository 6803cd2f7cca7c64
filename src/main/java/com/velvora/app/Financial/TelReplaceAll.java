/*
 * Rebuilds the list of phone-check entries in Icr_Phonelist for one application and one phone
 * category given as MobileTeleStr. It first looks up the applicant's name and whether the
 * application's salesperson has a valid row in CORE_BLACK_INFO. Both branches then follow the same
 * path: count the existing rows, stop early if the count already matches a fixed value, otherwise
 * delete the rows and insert one new row per matching Code_Library 'TelReplace' template, with
 * '#CustomerName' replaced by the applicant's name. When the salesperson is not blacklisted, only
 * templates whose Attribute5 is 'N' are used.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class TelReplaceAll extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//初始化参数
		String sObjectNo = (String)this.getAttribute("ObjectNo");			//关联流水号
		String sMobileTeleStr = (String)this.getAttribute("MobileTeleStr");	//电话类别
		String sUserID = (String)this.getAttribute("UserID");   			//登录人的UserID
		if(sObjectNo == null) sObjectNo = "";
		if(sMobileTeleStr == null) sMobileTeleStr = "";
		if(sUserID == null) sUserID = "";
		ASResultSet rs = null;
		String sSql = "";
		String sCustomerName = "";
		String sSerialNo = "";
		
		int Sum = 0;
		// The loaded user supplies InputUserID and InputOrgID for every inserted row.
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		
		// 判断申请对应的销售人员是否在有效黑名单中
		sSql = " SELECT ba.CustomerName,(SELECT Count(1) FROM CORE_BLACK_INFO "+
			" where upper(USER_UM)=upper(decode(ba.SALES_CHANNEL,'0001',ba.Customer_service_um,'0002',ba.SALES_UM_ID,ba.SCCUSERID)) "+
			" AND IS_VALIDATE = 'Y') as Sum FROM BUSINESS_APPLY ba "+
			" WHERE ba.SERIALNO = :SerialNo";
		// The subquery picks the salesperson field by SALES_CHANNEL: Customer_service_um for
		// '0001', SALES_UM_ID for '0002', SCCUSERID otherwise. It matches that value against
		// USER_UM ignoring case. If no apply row matches, Sum stays 0 and the name stays empty, so
		// the non-blacklist branch runs and the placeholder becomes an empty string.
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("SerialNo", sObjectNo));
		if(rs.next()){
			Sum = rs.getInt("Sum");
			sCustomerName = rs.getString("CustomerName");
		}
		rs.close();
		
		if(Sum>0){
			//销售人员在黑名单中
			int Count1 = Integer.parseInt(Sqlca.getString(new SqlObject("Select Count(1) From Icr_Phonelist " +
					"Where RelativeSerialNo = :RelativeSerialNo And TelNo = :TelNo")
					.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr))); 
			// If the category already has exactly 4 rows for "Wrok" or 7 for "My", nothing is
			// changed. Any other count, including 0, leads to a full rebuild.
			if((Count1 == 4 && "Wrok".equals(sMobileTeleStr)) || (Count1 == 7 && "My".equals(sMobileTeleStr))){
				return "";
			}
			
			// Deleting before inserting makes a rerun replace the category's rows instead of
			// appending duplicates.
			Sqlca.executeSQL(new SqlObject("DELETE FROM Icr_Phonelist WHERE RelativeSerialNo = :RelativeSerialNo " +
					"And TelNo = :TelNo")
					.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr));
			
			// The name is substituted in SQL, so each DeScribe value arrives ready to store, in
			// SortNo order.
			rs = Sqlca.getResultSet(new SqlObject("Select Replace(ItemName,'#CustomerName',:CustomerName) as DeScribe from Code_Library " +
					"Where CodeNo = 'TelReplace' And Isinuse = '1'  And Attribute4 = :Attribute4 Order By SortNo")
					.setParameter("CustomerName", sCustomerName).setParameter("Attribute4", sMobileTeleStr));
			while(rs.next()){
				// Each template row gets its own new key from DBKeyHelp.
				sSerialNo = DBKeyHelp.getSerialNo("Icr_Phonelist", "SerialNo", Sqlca);
				sSql = "Insert Into Icr_Phonelist(SerialNo,RelativeSerialNo,TelNo,DeScribe,InputUserID,InputOrgID,InputDate)" +
						" Values(:SerialNo,:RelativeSerialNo,:TelNo,:DeScribe,:InputUserID,:InputOrgID,:InputDate)";
				Sqlca.executeSQL(new SqlObject(sSql).setParameter("SerialNo", sSerialNo)
						.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr)
						.setParameter("DeScribe", DataConvert.toString(rs.getString("DeScribe")))
						.setParameter("InputUserID", User.getUserID()).setParameter("InputOrgID", User.getOrgID())
						.setParameter("InputDate", StringFunction.getToday()));
			}
			rs.getStatement().close();
			
		}else{
			int Count3 = Integer.parseInt(Sqlca.getString(new SqlObject("Select Count(1) From Icr_Phonelist " +
					"Where RelativeSerialNo = :RelativeSerialNo And TelNo = :TelNo")
					.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr))); 
			// This branch uses different early-exit counts: 5 rows for "My" and 3 for "Wrok".
			if((Count3 == 5 && "My".equals(sMobileTeleStr)) || (Count3 == 3 && "Wrok".equals(sMobileTeleStr))){
				return "";
			}
			
			Sqlca.executeSQL(new SqlObject("DELETE FROM Icr_Phonelist WHERE RelativeSerialNo = :RelativeSerialNo " +
					"And TelNo = :TelNo")
					.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr));
			// This query is the same as the blacklist one plus Attribute5 = 'N', so it selects a
			// subset of those templates.
			rs = Sqlca.getResultSet(new SqlObject("Select Replace(ItemName,'#CustomerName',:CustomerName) as DeScribe from Code_Library " +
					"Where CodeNo = 'TelReplace' And Isinuse = '1'  And Attribute4 = :Attribute4 And Attribute5 = 'N' Order By SortNo")
					.setParameter("CustomerName", sCustomerName).setParameter("Attribute4", sMobileTeleStr));
			while(rs.next()){
				sSerialNo = DBKeyHelp.getSerialNo("Icr_Phonelist", "SerialNo", Sqlca);
				sSql = "Insert Into Icr_Phonelist(SerialNo,RelativeSerialNo,TelNo,DeScribe,InputUserID,InputOrgID,InputDate)" +
						" Values(:SerialNo,:RelativeSerialNo,:TelNo,"
						+":DeScribe,:InputUserID,"
						+":InputOrgID,:InputDate)";
				Sqlca.executeSQL(new SqlObject(sSql).setParameter("SerialNo", sSerialNo)
						.setParameter("RelativeSerialNo", sObjectNo).setParameter("TelNo", sMobileTeleStr)
						.setParameter("DeScribe", DataConvert.toString(rs.getString("DeScribe")))
						.setParameter("InputUserID", User.getUserID()).setParameter("InputOrgID", User.getOrgID())
						.setParameter("InputDate", StringFunction.getToday()));
			}
			rs.getStatement().close();
			
		}
		
		// Every path returns an empty string, so callers cannot tell a skip from a rebuild.
		return "";
	}
	
}
