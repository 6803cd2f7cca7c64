/*
 * Turns a project into an enterprise customer linked to a credit line, then freezes that line. If
 * ent_info already holds the customer ID, the enterprise name and customer name are changed to the
 * project name. Otherwise new ent_info and customer_info rows are inserted, and the line's
 * Usablesum is opened from its linesum1. In both cases, any child lines get the parent line's
 * flage value.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertProjectInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sLineID  =DataConvert.toString((String)this.getAttribute("ObjectNo"));//额度编号ObjectNo
		// Doubling single quotes keeps a name such as O'Neil inside its quoted SQL literal below.
		String sCustomerID =DataConvert.toString((String)this.getAttribute("CustomerID")).replace("'", "''");	//客户编号CustomerID
		String sProjectName =DataConvert.toString((String)this.getAttribute("ProjectName")).replace("'", "''");//项目名称ProjectName
		String sOrgID =DataConvert.toString((String)this.getAttribute("OrgID"));//OrgID
		
		String existsCustomerID = Sqlca.getString("select CustomerID from ent_info where CustomerID='"+sCustomerID+"'");
		// A found row means the customer already exists, so this branch only renames and freezes
		// and leaves Usablesum untouched.
		if(existsCustomerID != null && existsCustomerID != ""){
			Sqlca.executeSQL("Update ent_info set EnterpriseName='"+sProjectName+"' where CustomerID='"+sCustomerID+"'");
			Sqlca.executeSQL("Update customer_info set CustomerName='"+sProjectName+"' where CustomerID='"+sCustomerID+"'");
			Sqlca.executeSQL("Update cl_info set Freezeflag='1' where lineid='"+sLineID+"'");
		}else{
			Sqlca.executeSQL("Insert Into ent_info(CustomerID,EnterpriseName,orgnature,remark) Values('"+sCustomerID+"','"+sProjectName+"','"+sOrgID+"','虚拟合作商')");
			Sqlca.executeSQL("Insert Into customer_info(CustomerID,CustomerType,CustomerName,certtype,certid) Values('"+sCustomerID+"','"+"01"+"','"+sProjectName+"','"+"Ent01"+"','99999999')");
			// The line amount is read first so that the update below can copy it into Usablesum
			// while freezing.
			String slinesum1 = Sqlca.getString("Select linesum1 From cl_info where lineid='"+sLineID+"'");
			Sqlca.executeSQL("Update cl_info set Freezeflag='1',Usablesum='"+slinesum1+"' where lineid='"+sLineID+"'");
		}
		// Only when at least one row points at this line through parentlineid is the parent's
		// flage read and copied to all such children.
		ASResultSet rs = Sqlca.getResultSet("select 1 from cl_info where parentlineid='"+sLineID+"'");
		if(rs.next()){
			String sflage = Sqlca.getString("select flage from cl_info where lineid='"+sLineID+"'");
			Sqlca.executeSQL("Update cl_info set flage='"+sflage+"' where parentlineid='"+sLineID+"'");

		}
		rs.close();
		
		return null;
	}

}
