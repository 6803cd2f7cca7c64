/*
 * Builds or refreshes a group customer from a single customer's ENT_INFO data. If customer_info
 * already holds the CustomerID, each ENT_INFO row overwrites it as CustomerType '01' and CertType
 * 'Ent01', and cl_info rows under the given line take the enterprise name. Otherwise each ENT_INFO
 * row inserts a customer_info row, and a child cl_info line is added under the given line. Returns
 * null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：<br>
 * 集团版本，单一客户生成集团客户信息
 *
 *
 */
public class InsertClientInfo extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		
		// The ObjectNo attribute is used as the parent credit line ID.
		String sLineID=DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sCustomerID=DataConvert.toString((String)this.getAttribute("CustomerID"));
		//先搜索在客户库里有没有按照CustomerID搜索相当的记录，如有，可以更新。否则，插入。
		String sql="select CustomerType,corptype,inputorgid,inputuserid,inputdate,Remark from customer_info where customerID='"+escapeQuotes(sCustomerID)+"'";
		ASResultSet CusRs = Sqlca.getASResultSet(sql);
		// Only whether the customer exists is used; the columns selected here are not read.
		if(CusRs.next()){
			sql="select corptype,inputorgid,inputuserid,inputdate,Remark,EnterpriseName,FictitiousPersonID,FictitiousCertType from ENT_INFO where customerID='"+escapeQuotes(sCustomerID)+"'";
			ASResultSet rs=Sqlca.getASResultSet(sql);
			String scorptype="";
			String sinputorgid="";
			String sinputuserid="";
			String sinputdate="";
			String sRemark="";
			String sEnterpriseName="";
			String sFictitiousPersonID="";
			String sFictitiousCertType="";
			while(rs.next()){
				scorptype=rs.getString("corptype");
				sinputorgid=rs.getString("inputorgid");
				sinputuserid=rs.getString("inputuserid");
				sinputdate=rs.getString("inputdate");
				sRemark=rs.getString("Remark");
				sEnterpriseName=rs.getString("EnterpriseName");
				sFictitiousPersonID=rs.getString("FictitiousPersonID");
				sFictitiousCertType=rs.getString("FictitiousCertType");
				// CustomerName and CertID take EnterpriseName and FictitiousPersonID; with several
				// ENT_INFO rows, the last row's values are the ones left.
				Sqlca.executeSQL("Update customer_info Set CustomerType='01',corptype='"+escapeQuotes(scorptype)+"',inputorgid='"+escapeQuotes(sinputorgid)+"',"+
						"inputuserid='"+escapeQuotes(sinputuserid)+"',CustomerName='"+escapeQuotes(sEnterpriseName)+"',CertID='"+escapeQuotes(sFictitiousPersonID)+"'," +
					   "CertType='Ent01',inputdate='"+escapeQuotes(sinputdate)+"',Remark='"+escapeQuotes(sRemark)+"' where customerID='"+escapeQuotes(sCustomerID)+"'");
			}
			rs.getStatement().close();
			// The name applied to child lines is the last ENT_INFO row's EnterpriseName, or "" if
			// ENT_INFO has no rows for this customer.
			Sqlca.executeSQL("Update cl_info set CustomerName='"+escapeQuotes(sEnterpriseName)+"' where parentlineid='"+escapeQuotes(sLineID)+"'");
		}else{
			sql="select corptype,inputorgid,inputuserid,inputdate,Remark,EnterpriseName,FictitiousPersonID,FictitiousCertType from ENT_INFO where customerID='"+escapeQuotes(sCustomerID)+"'";
		    ASResultSet rs=Sqlca.getASResultSet(sql);
		    String scorptype="";
		    String sinputorgid="";
		    String sinputuserid="";
		    String sinputdate="";
		    String sRemark="";
		    String sEnterpriseName="";
		    String sFictitiousPersonID="";
		    String sFictitiousCertType="";
		    while(rs.next()){
		    	scorptype=rs.getString("corptype");
		    	sinputorgid=rs.getString("inputorgid");
		    	sinputuserid=rs.getString("inputuserid");
		    	sinputdate=rs.getString("inputdate");
		    	sRemark=rs.getString("Remark");
		    	sEnterpriseName=rs.getString("EnterpriseName");
		    	sFictitiousPersonID=rs.getString("FictitiousPersonID");
		    	sFictitiousCertType=rs.getString("FictitiousCertType");
		    	// One customer_info insert runs per ENT_INFO row; with no ENT_INFO rows, no
		    	// customer row is created.
		    	Sqlca.executeSQL("Insert Into customer_info(CustomerID,CustomerType,corptype,inputorgid,inputuserid," +
		    			"inputdate,Remark,CustomerName,CertID,CertType) Values('"+escapeQuotes(sCustomerID)+"','01','"+escapeQuotes(scorptype)+"','"+escapeQuotes(sinputorgid)+"'," +
		    			"'"+escapeQuotes(sinputuserid)+"','"+escapeQuotes(sinputdate)+"','"+escapeQuotes(sRemark)+"','"+escapeQuotes(sEnterpriseName)+"','"+escapeQuotes(sFictitiousPersonID)+"','Ent01')");
		    }
		    rs.getStatement().close();
		    // The new line copies the flage value of the parent line.
		    String sflage=Sqlca.getString("select flage from cl_info where lineid='"+escapeQuotes(sLineID)+"'");
			// The child line uses the CustomerID as its own lineid and points to the given line
			// through parentlineid, e.g. customer C01 under line L1 gives lineid C01, parentlineid
			// L1.
			Sqlca.executeSQL("Insert Into cl_info(lineid,CustomerID,CustomerName,flage,parentlineid) " +
			"Values('"+escapeQuotes(sCustomerID)+"','"+escapeQuotes(sCustomerID)+"','"+escapeQuotes(sEnterpriseName)+"','"+escapeQuotes(sflage)+"','"+escapeQuotes(sLineID)+"')");
		}
		CusRs.close();
		return null;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
