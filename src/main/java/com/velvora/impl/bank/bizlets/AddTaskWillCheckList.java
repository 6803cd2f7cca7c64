/*
 * Builds a document checklist for an object. It finds the checklist whose catalog entry matches
 * the given business type and customer type. For each required item it inserts a CKLST_DATA row
 * recording the doc type, list ID and user, with the current time as both input and update stamp.
 * It returns "true" whether or not any item matched.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AddTaskWillCheckList extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sBusinessType = (String)this.getAttribute("BusinessType");//产品类型
		String sNewCustomerType = (String)this.getAttribute("NewCustomerType");//客户类型
		String sUserID = (String)this.getAttribute("UserID");//用户ID
		

		System.out.println("-1-"+sObjectNo);
		String sRemark = "";
		String sExOpinionType = "";
		String sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
  		//按产品类型和客户类型取出必需的检查资料，逐条生成资料清单
		ASResultSet rs = Sqlca.getASResultSet(" Select ListID,DocTypeName,DocType " + " from CKLST_ITEM "
				+ " where Required='1' and ListID=(Select  CheckListID from CKLST_CATALOG where BusinessType='"+quote(sBusinessType)+"' and  NewCustomerType='"+quote(sNewCustomerType)+"')");
		while(rs.next()){
			// One serial is drawn per item, and the same value fills both CHECKNO and SerialNO.
			String		sCheckNo = DBFunction.getSerialNo("CKLST_DATA","CheckNo",Sqlca);		
			String sSql = "insert into CKLST_DATA(CHECKNO,SerialNO,DOCTYPE,OBJECTTYPE,OBJECTNO,LISTID,INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,DOCTYPENAME,ReMark) "+
						 " values('"+sCheckNo+"','"+sCheckNo+"','"+quote(rs.getString("DocType"))+"','"+quote(sObjectType)+"','"+quote(sObjectNo)+"','"+quote(rs.getString("ListID"))+"','"+quote(sUserID)+"','"+sInputTime+"','"+quote(sUserID)+"','"+sInputTime+"','"+quote(rs.getString("DocTypeName"))+"','')";
			Sqlca.executeSQL(sSql);			
		}
		// The result is released by closing its statement, which under JDBC also closes its result
		// set.
		rs.getStatement().close();
		return "true";
	}

	private static String quote(String sValue)
	{
		// Doubles single quotes so catalog text and inputs stay inside their literals; null stays
		// null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
