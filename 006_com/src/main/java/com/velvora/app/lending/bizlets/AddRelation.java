/*
 * Adds the reverse of an existing customer relationship to CUSTOMER_RELATIVE. It reads the
 * opposite relationship code from the ItemDescribe of the 'RelationShip' code item. It loads the
 * customer's name and certificate from CUSTOMER_INFO. It then copies the matching relation rows
 * with CustomerID and RelativeID swapped, the opposite code, and the customer's own identity in
 * place of the relative's. It returns "1" whatever the insert affects.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AddRelation extends Bizlet{

	 public Object run(Transaction Sqlca) throws Exception {
		 //取得输入参数值
		 String sCustomerID=(String)this.getAttribute("CustomerID");//客户编号
		 String sRelativeID=(String)this.getAttribute("RelativeID");//关联方客户编号
		 String sRelationShip=(String)this.getAttribute("RelationShip");//与当前客户的关系
		 String sObjectNo=(String)this.getAttribute("ObjectNo");//对象编号
		 String sObjectType=(String)this.getAttribute("ObjectType");//对象类型
		 //将空值作初始化		
		 if(sCustomerID == null) sCustomerID = "";
		 if(sRelativeID == null) sRelativeID = "";
		 if(sRelationShip == null) sRelationShip = "";
		 if(sObjectNo == null) sObjectNo = "";
		 if(sObjectType == null) sObjectType="";
		 String sSql = "";
		 String sSerialNo = "";
		 String sCustomerName = "";
		 String sCertType = "";
		 String sCertID = "";
		    
		//根据已有关系添加反向的客户关系
		
		//取得关联方关系的描述
		String sRelativeRelationShip = "";
		// ItemDescribe of the relationship's code item holds the code of the opposite
		// relationship; it falls back to an empty string when no item matches.
		sSql = " select ItemDescribe from CODE_LIBRARY  where CodeNo = 'RelationShip'  and ItemNo = '"+sRelationShip+"' ";
		sRelativeRelationShip = Sqlca.getString(sSql);
		if(sRelativeRelationShip==null) sRelativeRelationShip="";
		
		sSql = " select CustomerName,CertType,CertID  from CUSTOMER_INFO  where CustomerID = '"+sCustomerID+"' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// If the customer is not in CUSTOMER_INFO, the name and certificate stay empty and are
		// copied as empty strings.
		if(rs.next()){
			sCustomerName = rs.getString("CustomerName");
			sCertType = rs.getString("CertType");
			sCertID = rs.getString("CertID");
			if(sCustomerName == null) sCustomerName = "";
			if(sCertType == null) sCertType = "";
			if(sCertID == null) sCertID = "";
		}
		// Closes the statement behind the result set before the insert runs.
		rs.getStatement().close();

		
		// One serial number is drawn before the copy and used as the SerialNo of every copied row.
		sSerialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE","SerialNo",Sqlca);
		// This is an INSERT ... SELECT. The select list puts RelativeID in the CustomerID slot and
		// CustomerID in the RelativeID slot, and every other data column is copied from the source
		// row. If no row matches the where clause, nothing is inserted.
		sSql = " insert into CUSTOMER_RELATIVE(SerialNo,ObjectNo,ObjectType,CustomerID,RelativeID,RelationShip,CustomerName, "+
		" CertType,CertID,FictitiousPerson,CurrencyType,InvestmentSum,OughtSum,InvestmentProp, "+
		" InvestDate,StockcertNo,Duty,Telephone,EffStatus,Whethen1,Whethen2,Whethen3,Whethen4, "+
		" Whethen5,Describe,InputOrgID,InputUserID,InputDate,UpdateDate,Remark)  "+
		" select '"+escapeSql(sSerialNo)+"',ObjectNo,ObjectType,RelativeID,CustomerID,'"+escapeSql(sRelativeRelationShip)+"','"+escapeSql(sCustomerName)+"','"+escapeSql(sCertType)+"','"+escapeSql(sCertID)+"', "+
		" FictitiousPerson,CurrencyType,InvestmentSum,OughtSum,InvestmentProp, "+
		" InvestDate,StockcertNo,Duty,Telephone,EffStatus,Whethen1,Whethen2, "+
		" Whethen3,Whethen4,Whethen5,Describe,InputOrgID,InputUserID, "+
		" InputDate,UpdateDate,Remark FROM CUSTOMER_RELATIVE "+
		" where CustomerID='"+escapeSql(sCustomerID)+"' and RelativeID='"+escapeSql(sRelativeID)+"' and RelationShip='"+escapeSql(sRelationShip)+"'";
		
		// The object filter is added only when both ObjectNo and ObjectType are given. Otherwise
		// rows for every object that match the customer, relative and relationship are copied.
		if(!sObjectNo.equals("")&&!sObjectType.equals(""))
			sSql += "  and ObjectType='"+escapeSql(sObjectType)+"' and ObjectNo='"+escapeSql(sObjectNo)+"'";
			
		Sqlca.executeSQL(sSql);
		
		return "1";
	}

	/**
	 * Doubles single quotes so the text stays inside an SQL literal.
	 */
	private static String escapeSql(String s){
		return s.replace("'", "''");
	}
	
}
