/*
 * Creates the reverse of an existing customer relationship. The reciprocal relationship code is
 * looked up in the RelationShip code list, and the name and certificate of CustomerID are read.
 * Each matching CUSTOMER_RELATIVE row is then copied with CustomerID and RelativeID swapped and
 * the reciprocal code applied. Null attributes become empty strings first, and "1" is returned
 * whatever the insert affected.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AddRelation extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {

        String sCustomerID = (String) this.getAttribute("CustomerID");
        String sRelativeID = (String) this.getAttribute("RelativeID");
        String sRelationShip = (String) this.getAttribute("RelationShip");
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        String sObjectType = (String) this.getAttribute("ObjectType");
        if (sCustomerID == null)
            sCustomerID = "";
        if (sRelativeID == null)
            sRelativeID = "";
        if (sRelationShip == null)
            sRelationShip = "";
        if (sObjectNo == null)
            sObjectNo = "";
        if (sObjectType == null)
            sObjectType = "";
        
        String sSql = "";
        String sNewRelation = "";
        String sSerialNo = "";
        sSql = " select ItemDescribe from CODE_LIBRARY " + 
        " where CodeNo = 'RelationShip' " + 
        " and ItemNo = '" + escapeLiteral(sRelationShip) +"' ";
        // The ItemDescribe of the relationship's code entry holds the reciprocal code; if it is
        // missing, the new rows get an empty relationship.
        sNewRelation = Sqlca.getString(sSql);
        if(sNewRelation==null){sNewRelation="";}
        String sCustomerName="";
        String sCertType="";
        String sCertID="";
        ASResultSet rs = null;
        sSql = " select CustomerName,CertType,CertID " + 
			" from CUSTOMER_INFO " + 
			" where CustomerID = '" + escapeLiteral(sCustomerID) +"' ";
        rs = Sqlca.getASResultSet(sSql);
        // Only the first customer row is read. With no match, the name and certificate stay empty.
        // The statement is closed either way.
        if (rs.next()){
        	sCustomerName = rs.getString("CustomerName");
        	sCertType =rs.getString("CertType");
        	sCertID = rs.getString("CertID");
			if(sCustomerName==null){sCustomerName="";}
			if(sCertType==null){sCertType="";}
			if(sCertID==null){sCertID="";}
        }
        rs.getStatement().close();
        //条件：客户对当前客户拥有关系  该关系定义的当前客户同时拥有
        sSerialNo = DBKeyHelp.getSerialNo("CUSTOMER_RELATIVE", "SerialNo", Sqlca);
        sSql = " insert into CUSTOMER_RELATIVE" +
        "(SerialNo,ObjectNo,ObjectType,CustomerID,RelativeID,RelationShip," +
        "CustomerName, CertType,CertID,FictitiousPerson,CurrencyType," +
        "InvestmentSum,OughtSum,InvestmentProp, InvestDate," +
        "StockcertNo,Duty,Telephone,EffStatus,Whethen1,Whethen2,Whethen3,Whethen4, Whethen5,"+
        " Describe,InputOrgID,InputUserID,InputDate,UpdateDate,Remark) "+
		" select '"+escapeLiteral(sSerialNo)+"' " +
        ",ObjectNo,ObjectType,RelativeID,CustomerID,'"+escapeLiteral(sNewRelation)+"','"+escapeLiteral(sCustomerName)+"' " +
        ",'"+escapeLiteral(sCertType)+"','"+escapeLiteral(sCertID)+"',"+
		" FictitiousPerson,CurrencyType,InvestmentSum,OughtSum,InvestmentProp," + 
		" InvestDate,StockcertNo,Duty,Telephone,EffStatus,Whethen1,Whethen2," + 
		" Whethen3,Whethen4,Whethen5,Describe,InputOrgID,InputUserID," + 
		" InputDate,UpdateDate,Remark FROM CUSTOMER_RELATIVE " + 
		" where CustomerID='"+escapeLiteral(sCustomerID)+"' and RelativeID='"+escapeLiteral(sRelativeID)+"' and RelationShip='"+escapeLiteral(sRelationShip)+"'";
        // The object filter is added only when both ObjectNo and ObjectType are given. Otherwise
        // rows for every object with this relationship are copied.
        if (!sObjectNo.equals("") && !sObjectType.equals("")) {
            sSql+=  "  and ObjectType='"+escapeLiteral(sObjectType)+"' and ObjectNo='"+escapeLiteral(sObjectNo)+"'";
        }
        Sqlca.executeSQL(sSql);
        return "1";
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
