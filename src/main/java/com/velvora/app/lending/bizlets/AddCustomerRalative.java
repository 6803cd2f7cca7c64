/*
 * Records a relationship between a customer and a related party in both directions and keeps the
 * related party in CUSTOMER_INFO. It loads the current customer's name and certificate. If no
 * forward CUSTOMER_RELATIVE row exists, it inserts one row each way; the reverse row uses the code
 * from the relationship item's ItemDescribe. It then inserts the related party as a new customer,
 * or overwrites the name and core customer number of an existing one. The ASUser built from UserID
 * supplies the organisation and user stamped on a new customer. It returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class AddCustomerRalative  extends Bizlet {
	
	 public Object run(Transaction Sqlca) throws Exception {
		 //取得输入参数值
		 String sCustomerID=(String)this.getAttribute("CustomerID");//客户编号
		 String sRelationShip=(String)this.getAttribute("RelationShip");//与当前客户的关系
		 String sRelativeID=(String)this.getAttribute("RelativeID");//关联方客户编号
		 String sRelativeName=(String)this.getAttribute("RelativeName");//关联方名称
		 String sRelativeCertType=(String)this.getAttribute("RelativeCertType");//关联方证件类型
		 String sRelativeCertID=(String)this.getAttribute("RelativeCertID");//关联方证件编号
		 String sUserID=(String)this.getAttribute("UserID");//用户ID
		 String sMFCustomerID=(String)this.getAttribute("MFCustomerID");//核心客户编号
		 //将空值作初始化		
		 if(sRelationShip == null) sRelationShip = "";
		 if(sCustomerID == null) sCustomerID = "";
		 if(sRelativeID == null) sRelativeID = "";
		 if(sRelativeName == null) sRelativeName = "";
		 if(sRelativeCertType == null) sRelativeCertType="";
		 if(sRelativeCertID == null) sRelativeCertID="";
		 if(sUserID == null) sUserID = "";
		 if(sMFCustomerID == null) sMFCustomerID = "";
		 String sCustomerName = "";//当前客户名称
		 String sCustomerCertType = "";//当前客户证件类型
		 String sCustomerCertID = "";//当前客户证件编号
		 String sSql = "";
		 String sSerialNo = "";
		    
		//产生ASUser对象以供使用
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		//客户信息
		ASResultSet rs = null;
	
		//取得当前客户名称，证件类型等信息
		sSql = " select CustomerID,CustomerName,CertType,CertID from CUSTOMER_INFO where CustomerID = '"+esc(sCustomerID)+"' ";
		rs= Sqlca.getASResultSet(sSql);	
		// If the current customer is missing, the name and certificate stay empty and go into the
		// reverse row that way.
		if (rs.next()){
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sCustomerCertType = DataConvert.toString(rs.getString("CertType"));
			sCustomerCertID = DataConvert.toString(rs.getString("CertID"));
		}
		rs.close();

		//查询客户和关联方数据中是否存在该条关系记录，如果不存在，则双向添加其关系
		sSql = " select RelativeID from CUSTOMER_RELATIVE "+
		 " where CustomerID = '"+esc(sCustomerID)+"' "+
		 " and RelationShip = '"+esc(sRelationShip)+"' "+
		 " and RelativeID = '"+esc(sRelativeID)+"' ";
		rs= Sqlca.getASResultSet(sSql);	
		// Only the forward direction is checked. When that row exists, neither insert runs,
		// whether or not the reverse row is present.
		if (rs.getRowCount() == 0)
		{
			//取得关联方关系的描述
			String sRelativeRelationShip = "";
			sSql = " select ItemDescribe from CODE_LIBRARY where CodeNo = 'RelationShip' and ItemNo = '"+esc(sRelationShip)+"' ";
			// This is the opposite relationship code used on the reverse row; it is read only when
			// the pair is being created.
			sRelativeRelationShip = Sqlca.getString(sSql);
			
			//添加关联方
			sSerialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE","SerialNo",Sqlca);
			// The forward row belongs to the current customer and carries the related party's name
			// and certificate.
			sSql = " insert into CUSTOMER_RELATIVE(SerialNo,CustomerID,RelativeID,RelationShip,CustomerName,CertType,CertID,EffStatus) "+
			 " values('"+esc(sSerialNo)+"','"+esc(sCustomerID)+"','"+esc(sRelativeID)+"','"+esc(sRelationShip)+"','"+esc(sRelativeName)+"','"+esc(sRelativeCertType)+"','"+esc(sRelativeCertID)+"','1') ";
			Sqlca.executeSQL(sSql);
			// A fresh serial number is drawn before each insert so the two rows get distinct keys.
			sSerialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE","SerialNo",Sqlca);
			// The reverse row is owned by the related party and carries the current customer's
			// name and certificate.
			sSql = " insert into CUSTOMER_RELATIVE(SerialNo,CustomerID,RelativeID,RelationShip,CustomerName,CertType,CertID,EffStatus) "+
			 " values('"+esc(sSerialNo)+"','"+esc(sRelativeID)+"','"+esc(sCustomerID)+"','"+esc(sRelativeRelationShip)+"','"+esc(sCustomerName)+"','"+esc(sCustomerCertType)+"','"+esc(sCustomerCertID)+"','1') ";
			Sqlca.executeSQL(sSql);
		}
		// Closes the existence-check result set; rs2 is opened separately for the next lookup.
		rs.close();
		
		//查询是否存在该关联方，如果不存在则添加关联方信息
		sSql = " select CustomerID from CUSTOMER_INFO where CustomerID = '"+esc(sRelativeID)+"' ";
		ASResultSet rs2= Sqlca.getASResultSet(sSql);	
		if (rs2.getRowCount() == 0)
		{
			// A new related party gets fixed CustomerType '03' and Channel '2'. Its InputDate is
			// the configured business date, not the system date.
			sSql = " insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel,MFCustomerID) "+
			 " values('"+esc(sRelativeID)+"','"+esc(sRelativeName)+"','03','"+esc(sRelativeCertType)+"','"+esc(sRelativeCertID)+"','"+esc(CurUser.OrgID)+"', "+
			 " '"+esc(CurUser.UserID)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"','2','"+esc(sMFCustomerID)+"')";
			Sqlca.executeSQL(sSql);
		}else{
			// For an existing customer, only CustomerName and MFCustomerID are overwritten; the
			// certificate fields stay as stored.
			sSql = " update CUSTOMER_INFO set CustomerName = '"+esc(sRelativeName)+"',MFCustomerID = '"+esc(sMFCustomerID)+"' where CustomerID = '"+esc(sRelativeID)+"' ";
			Sqlca.executeSQL(sSql);
		}
		rs2.close();
	
		return "true";
	}

	/**
	 * Doubles single quotes for use inside SQL literals; null is returned unchanged.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	 
}
