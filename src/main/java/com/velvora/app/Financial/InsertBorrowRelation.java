/*
 * Keeps one related-person record of type '01' per customer in rcs_borrower_correlative. It first
 * finds the customer's application serial number. It then inserts a new row when none of that type
 * exists, or updates the name and phone fields of the existing rows.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*------------------------------------------------------------------
 * 功能说明：向rcs_borrower_correlative中新增或更新客户的关联人信息（CORRELATIVE_TYPE='01'）
 *------------------------------------------------------------------
 */
public class InsertBorrowRelation extends Bizlet 
{

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sCustomerID = (String) this.getAttribute("CustomerID");	//客户编号
		String sFullName = (String) this.getAttribute("FullName");		//姓名
		String sMobilePhone = (String) this.getAttribute("MobilePhone");//移动电话
		String sFamilyPhone = (String) this.getAttribute("FamilyPhone");	//家庭电话
		String sUserID = (String) this.getAttribute("UserID");	//登录用户
		
		if(sCustomerID == null) sCustomerID="";
		if(sFullName == null) sFullName="";
		if(sMobilePhone == null) sMobilePhone="";
		if(sFamilyPhone == null) sFamilyPhone="";
		if(sUserID == null) sUserID="";
		
		//获取业务编号
		String sObjectNo = Sqlca.getString("select serialno from business_apply where customerid='"+escapeQuotes(sCustomerID)+"'");
		// When no application is found, the four-letter text "null" is stored in OBJECTNO, not a
		// database NULL.
		if("".equals(sObjectNo) || sObjectNo==null) {
			sObjectNo = "null";
		}
		
		String sCount = Sqlca.getString("select count(*) from rcs_borrower_correlative where CustomerID = '"+escapeQuotes(sCustomerID)+"' and CORRELATIVE_TYPE='01'");
		// Zero rows leads to the insert. Any other count, including more than one, updates every
		// type '01' row of the customer. The update leaves OBJECTNO unchanged.
		if(Integer.parseInt(sCount)==0)
		{
			//新增数据到关联表中
			Sqlca.executeSQL(" insert into rcs_borrower_correlative "+
					 " (ID_BORROWER_CORREL,OBJECTNO,CUSTOMERID,FULLNAME,MOILE_TELEPHONE,FAMILY_TELEPHONE,CORRELATIVE_TYPE,CERTID,CREATED_BY,CREATED_DATE,UPDATED_BY,UPDATED_DATE,REMARK) "+
					 " values "+
					 " (sys_guid(),'"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerID)+"','"+escapeQuotes(sFullName)+"','"+escapeQuotes(sMobilePhone)+"','"+escapeQuotes(sFamilyPhone)+"','01','null','"+escapeQuotes(sUserID)+"',sysdate,'"+escapeQuotes(sUserID)+"',sysdate,'该数据于征信-业务信息查看-客户信息界面初始化') ");
		}
		else
		{
			//更新关联表中的数据
			Sqlca.executeSQL("update rcs_borrower_correlative set FULLNAME='"+escapeQuotes(sFullName)+"',MOILE_TELEPHONE='"+escapeQuotes(sMobilePhone)+"',FAMILY_TELEPHONE='"+escapeQuotes(sFamilyPhone)+"', UPDATED_BY='"+escapeQuotes(sUserID)+"',UPDATED_DATE=sysdate"+
					"   where CustomerID='"+escapeQuotes(sCustomerID)+"' and CORRELATIVE_TYPE='01'");
		}
		
		// Callers get no result value on either path.
		return null;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
