/*
 * Rewrites one BUSINESS_APPLICANT row with the given relationship, name and customer ID, always
 * setting ApplicantType to '040'. It then upserts CUSTOMER_INFO for that customer ID. When absent,
 * the row is inserted with type '03', channel '2', the user's org and ID and the business date.
 * When present, only CustomerName and MFCustomerID are refreshed. Returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class UpdateWTApplicant extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数值
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sApplicantType = (String) this.getAttribute("ApplicantType");
		String sRelationShip = (String) this.getAttribute("RelationShip");
		String sCustomerID = (String) this.getAttribute("CustomerID");
		String sCustomerName = (String) this.getAttribute("CustomerName");
		String sCertType = (String) this.getAttribute("CertType");
		String sCertID = (String) this.getAttribute("CertID");
		String sUserID = (String) this.getAttribute("UserID");
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo");
		String sOtherRelationShip = (String) this.getAttribute("OtherRelationShip");
		String sMFCustomerID = (String) this.getAttribute("MFCustomerID");
		String sSerialNo = (String) this.getAttribute("SerialNo");
	
		//将空值转化成空字符串
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null)	sObjectNo = "";
		if(sApplicantType == null) sApplicantType = "";
		if(sRelationShip == null) sRelationShip = "";
		if(sCustomerID == null) sCustomerID = "";
		if(sCustomerName == null)	sCustomerName = "";
		if(sCertType == null) sCertType = "";
		if(sCertID == null) sCertID = "";
		if(sUserID == null) sUserID = "";		
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		if(sOtherRelationShip == null) sOtherRelationShip = "";
		if(sMFCustomerID == null) sMFCustomerID = "";
		if(sSerialNo == null) sSerialNo = "";
		// Supplies OrgID and UserID for the insert branch below.
		ASUser CurUser= new ASUser(sUserID,Sqlca);
		String sSql = "";

		// Matches on SerialNo, ObjectType and ObjectNo together; if no row matches, nothing
		// changes here but the customer step still runs.
		sSql =	" update BUSINESS_APPLICANT set "+
				" RelationShip = '"+escapeSql(sRelationShip)+"',ApplicantType = '040',OtherRelationShip ='"+ escapeSql(sOtherRelationShip)+"',ApplicantName='"+escapeSql(sCustomerName)+"'" +
				",ApplicantID = '"+escapeSql(sCustomerID)+"'"+
				" where SerialNo = '"+escapeSql(sSerialNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"' and ObjectNo = '"+escapeSql(sObjectNo)+"'";
		Sqlca.executeSQL(sSql);
		sSql = "";

		ASResultSet tru1 = null;
		
		tru1 = Sqlca.getASResultSet(" select CustomerID from CUSTOMER_INFO where CustomerID = '"+escapeSql(sCustomerID)+"' ");
		// A zero row count chooses insert; any existing row chooses the update of name and
		// MFCustomerID only.
		if(tru1.getRowCount()==0){
			sSql = " insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel,MFCustomerID) "+
				" values('"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerName)+"','03','"+escapeSql(sCertType)+"','"+escapeSql(sCertID)+"','"+CurUser.OrgID+
				"',  '"+CurUser.UserID+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"','2','"+escapeSql(sMFCustomerID)+"')";
		}else{
			sSql = " update CUSTOMER_INFO set CustomerName = '"+escapeSql(sCustomerName)+"',MFCustomerID = '"+escapeSql(sMFCustomerID)+"' where CustomerID = '"+escapeSql(sCustomerID)+"' ";
		}
		Sqlca.executeSQL(sSql);
		tru1.close(); 
		
		
		return "true";
	}

	private static String escapeSql(String s)
	{
		return s.replace("'", "''");
	}
}
