/*
 * Copies an enterprise customer's details from ENT_INFO into customer_info and cl_info. When
 * customer_info already has the CustomerID, each ENT_INFO row for that ID overwrites the record
 * with CustomerType '01' and CertType 'Ent01', so the last row wins. The cl_info rows whose
 * parentlineid is ObjectNo then get that enterprise name. Otherwise, one customer_info row is
 * inserted per ENT_INFO row, and one cl_info child line is added with lineid equal to CustomerID.
 * The method always returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 插入客户信息
 */
public class InsertClientInfo extends Bizlet
{
	
	public Object run(Transaction Sqlca) throws Exception
	{
		ASResultSet rs = null;
	
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sCustomerID = DataConvert.toString((String)this.getAttribute("CustomerID"));
		rs = Sqlca.getASResultSet("select CustomerType,corptype,inputorgid,inputuserid,inputdate,Remark from customer_info where customerID='"+escapeSql(sCustomerID)+"'");
		// The existence of a customer_info row decides whether this method updates or inserts.
		if(rs.next()){
			String type="";
			ASResultSet rsEnt = Sqlca.getASResultSet("select corptype,inputorgid,inputuserid,inputdate,Remark,EnterpriseName,FictitiousPersonID,FictitiousCertType from ENT_INFO where customerID='"+escapeSql(sCustomerID)+"'");
			String EnterpriseName="";String ProCertID="";
			// With no ENT_INFO rows, no update runs and EnterpriseName stays "". The cl_info
			// update below then writes an empty name.
			while(rsEnt.next()){
				type=rsEnt.getString("corptype");
				String inputorgid=rsEnt.getString("inputorgid");
				String inputuserid=rsEnt.getString("inputuserid");
				String inputdate=rsEnt.getString("inputdate");
				String Remark=rsEnt.getString("Remark");
				EnterpriseName = rsEnt.getString("EnterpriseName");
				String FictitiousPersonID = rsEnt.getString("FictitiousPersonID");
				rsEnt.getString("FictitiousCertType");
				// The legal-person ID (FictitiousPersonID) becomes CertID. The FictitiousCertType
				// value read just above is not used; CertType is fixed at 'Ent01'.
				Sqlca.executeSQL("Update customer_info Set CustomerType='01',corptype='"+escapeSql(type)+"',inputorgid='"	+escapeSql(inputorgid)+"',inputuserid='"+escapeSql(inputuserid)+"',CustomerName='"+escapeSql(EnterpriseName)+"',CertID='"+escapeSql(FictitiousPersonID)+"',CertType='Ent01',inputdate='"+escapeSql(inputdate)+"',Remark='"+escapeSql(Remark)+"' where customerID='"+escapeSql(sCustomerID)+"'");
			}
			rsEnt.close();
			// Renames every child line under ObjectNo, not just the line for this customer.
			Sqlca.executeSQL("Update cl_info set CustomerName='"+escapeSql(EnterpriseName)+"' where parentlineid='"+escapeSql(sObjectNo)+"'");
		}else{
			// The same ENT_INFO read as the update branch, but each row produces an INSERT. Two
			// ENT_INFO rows would therefore try to insert the same CustomerID twice.
			ASResultSet rsEnt = Sqlca.getASResultSet("select corptype,inputorgid,inputuserid,inputdate,Remark,EnterpriseName,FictitiousPersonID,FictitiousCertType from ENT_INFO where customerID='"+escapeSql(sCustomerID)+"'");
			String type="";String EnterpriseName="";String ProCertID="";
			while(rsEnt.next()){
				type = rsEnt.getString("corptype");
				String inputorgid=rsEnt.getString("inputorgid");
				String inputuserid=rsEnt.getString("inputuserid");
				String inputdate=rsEnt.getString("inputdate");
				String Remark=rsEnt.getString("Remark");
				EnterpriseName = rsEnt.getString("EnterpriseName");
				String FictitiousPersonID = rsEnt.getString("FictitiousPersonID");//法人证件号码
				rsEnt.getString("FictitiousCertType");
				Sqlca.executeSQL("Insert Into customer_info(CustomerID,CustomerType,corptype,inputorgid,inputuserid,inputdate,Remark,CustomerName,CertID,CertType)"	+" " +
						"Values('"+escapeSql(sCustomerID)+"','01','"+escapeSql(type)+"','"+escapeSql(inputorgid)+"','"+escapeSql(inputuserid)+"','"+escapeSql(inputdate)+"','"+escapeSql(Remark)+"','"+escapeSql(EnterpriseName)+"','"+escapeSql(FictitiousPersonID)+"','Ent01')");
			}
			rsEnt.close();
			// The new child line inherits the flage value of the parent line identified by
			// ObjectNo.
			String flage = Sqlca.getString("select flage from cl_info where lineid='"+escapeSql(sObjectNo)+"'");
			// The child line uses CustomerID as both lineid and CustomerID, and ObjectNo as
			// parentlineid. It is inserted even when ENT_INFO returned no rows.
			Sqlca.executeSQL("Insert Into cl_info(lineid,CustomerID,CustomerName,flage,parentlineid) Values('"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerID)+"','"+escapeSql(EnterpriseName)+"','"+escapeSql(flage)+"','"+escapeSql(sObjectNo)+"')");
		}
		// Closed only after either branch has finished with it.
		rs.close();
		return null;
	}

	/**
	 * Returns null for null input and otherwise doubles every single quote.
	 */
	private static String escapeSql(String sValue)
	{
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
