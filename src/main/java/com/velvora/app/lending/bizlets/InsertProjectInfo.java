/*
 * Registers a project-level partner as a customer tied to the credit line ObjectNo. If no ent_info
 * row exists for CustomerID, it creates ent_info and customer_info rows, freezes the line and
 * resets its usable sum to LineSum1. If the row exists, it renames both customer rows and only
 * freezes the line. In both cases the line's child lines then take the parent's flage value.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * @类名：	InsertProjectInfo
 * @说明：	插入项目级信息
 */
public class InsertProjectInfo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCLNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sCustomerID = escapeSql(DataConvert.toString((String)this.getAttribute("CustomerID")));
		String sCompName = escapeSql(DataConvert.toString((String)this.getAttribute("ProjectName")));
		String sOrgNature = DataConvert.toString((String)this.getAttribute("OrgID"));
		String sSql = "";
		String sCLExits = Sqlca.getString("select CustomerID from ent_info where CustomerID='" + sCustomerID + "'");
		if(sCLExits == null || "".equals(sCLExits)){
			sSql = "Insert Into ent_info(CustomerID,EnterpriseName,orgnature,remark) Values('"+sCustomerID+"','"+sCompName+"','"+sOrgNature+"','虚拟合作商')";
			Sqlca.executeSQL(sSql);
			// New customers get customer type '01', certificate type 'Ent01' and a fixed
			// certificate ID.
			sSql = "Insert Into customer_info(CustomerID,CustomerType,CustomerName,certtype,certid) Values('"+sCustomerID+"','"+"01"+"','"+sCompName+"','Ent01"+"','99999999')";
			Sqlca.executeSQL(sSql);
			String sLineSum1 = Sqlca.getString("Select linesum1 From cl_info where lineid='"+sCLNo+"'");
			// Only on first creation is Usablesum reset to the line's full LineSum1.
			sSql = "Update cl_info set Freezeflag='1',Usablesum='"+sLineSum1+"' where lineid='"+sCLNo+"'";
			Sqlca.executeSQL(sSql);
		}else{
			sSql = "Update ent_info set EnterpriseName='"+sCompName+"' where CustomerID='"+sCustomerID+"'";
			Sqlca.executeSQL(sSql);
			sSql = "Update customer_info set CustomerName='"+sCompName+"' where CustomerID='"+sCustomerID+"'";
			Sqlca.executeSQL(sSql);
			sSql = "Update cl_info set Freezeflag='1' where lineid='"+sCLNo+"'";
			Sqlca.executeSQL(sSql);
		}

		// This probe only checks whether at least one child line exists; the parent's flage is
		// then copied to all of them.
		ASResultSet rs = Sqlca.getResultSet("select 1 from cl_info where parentlineid='"+sCLNo+"'");
		if(rs.next()){
			String sFlage = Sqlca.getString("select flage from cl_info where lineid='"+sCLNo+"'");
			sSql = "Update cl_info set flage='"+sFlage+"' where parentlineid='"+sCLNo+"'";
			Sqlca.executeSQL(sSql);
		}
		rs.close();
		return null;
	}

	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
