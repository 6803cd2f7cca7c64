/*
 * Writes a borrower's job and housing details by running two updates keyed on CustomerID.
 * EmployeeType goes to customer_work.payment_type, and OwnFlag and IsFlag go to
 * customer_building's Ownflag and is_mortagage. Missing attributes are stored as empty strings,
 * every row for the customer is updated, and the method returns null.
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：维护借款人职业信息及住房信息
*/ 
public class UpdateCustomerWAndB extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{

	//初始化参数
	String sEmployeeType = (String)this.getAttribute("EmployeeType");
	String sFlag1 = (String)this.getAttribute("OwnFlag");
	String sFlag2 = (String)this.getAttribute("IsFlag");
	String sCustomerID = (String)this.getAttribute("CustomerID");
	
	if(sEmployeeType == null) sEmployeeType = "";
	if(sFlag1 == null) sFlag1 = "";
	if(sFlag2 == null) sFlag2 = "";
	if(sCustomerID == null) sCustomerID = "";
    
    String sSql = "";
	
	sSql = "update customer_work set payment_type=:PaymentType"+
	      		" where customerid=:CustomerID"; 

    Sqlca.executeSQL(new SqlObject(sSql).setParameter("PaymentType", sEmployeeType)
    		.setParameter("CustomerID", sCustomerID));
    
    sSql = "update customer_building set Ownflag=:OwnFlag"+
                ",is_mortagage=:IsMortagage"+
	      		" where customerid=:CustomerID";
    Sqlca.executeSQL(new SqlObject(sSql).setParameter("OwnFlag", sFlag1)
    		.setParameter("IsMortagage", sFlag2).setParameter("CustomerID", sCustomerID));
	
	return null;
	}
}
