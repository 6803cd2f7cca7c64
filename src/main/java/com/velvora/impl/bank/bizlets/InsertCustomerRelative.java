/*
 * Records a customer relationship in both directions. The reverse relationship code is read from
 * the ItemDescribe of the matching RelationShip entry in CODE_LIBRARY. Any existing pair of rows
 * is then deleted, and two rows are inserted, each with its own serial from
 * DBFunction.getSerialNo.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertCustomerRelative extends Bizlet {

	/**
	 * 导入客户关系,双向写入客户关系数据
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
        //获得输入参数
		String sCustomerID = (String)this.getAttribute("CustomerID");//客户ID
        String sRelativeID = (String)this.getAttribute("RelativeID");//关联客户ID
        String sRelationShip = (String)this.getAttribute("RelationShip");//关联关系
        
        //声明结果集变量
        String sSerialNo = "";
		String message = "";
		String sSql = "";
		String sRelationTermBig = "";
		
		// The description found here is used as the relationship code seen from the related
		// customer's side. The attributes are not defaulted, so a missing one reaches the SQL as
		// the text null.
		sSql = " select ItemDescribe from CODE_LIBRARY " +
		" where CodeNo = 'RelationShip' " +
		" and ItemNo = '"+escapeSql(sRelationShip)+"' ";
		sRelationTermBig = Sqlca.getString(sSql);
		
		//删除已经存在的双向客户关系
		sSql = " delete from CUSTOMER_RELATIVE where CustomerID= '"+ escapeSql(sRelativeID) +"' and "+
				" RelativeID= '"+ escapeSql(sCustomerID) +"' and RelationShip= '"+ escapeSql(sRelationTermBig) +"'";
		// Deleting both directions before inserting means a repeat call for the same pair and
		// relationship leaves two rows rather than four.
		Sqlca.executeSQL(sSql);		

		sSql = " delete from CUSTOMER_RELATIVE where CustomerID= '"+ escapeSql(sCustomerID) +"' and "+
		" RelativeID= '"+ escapeSql(sRelativeID) +"' and RelationShip= '"+ escapeSql(sRelationShip) +"'";
		Sqlca.executeSQL(sSql);		
		
		//往客户关系插入数据
		message = DBFunction.getSerialNo("CUSTOMER_RELATIVE", "SerialNo", Sqlca);
		sSql = " insert into CUSTOMER_RELATIVE(SERIALNO,CUSTOMERID,RELATIVEID,RELATIONSHIP) "+
		       " values('"+message+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sRelativeID)+"','"+escapeSql(sRelationShip)+"')";
		Sqlca.executeSQL(sSql);
		
		//反过来，重新放入客户关系对应的另一半数据
		message = DBFunction.getSerialNo("CUSTOMER_RELATIVE", "SerialNo", Sqlca);
		// A second serial is drawn so the mirrored row, with customer and relative swapped, gets
		// its own key.
		sSql = " insert into CUSTOMER_RELATIVE(SERIALNO,CUSTOMERID,RELATIVEID,RELATIONSHIP) "+
		       " values('"+message+"','"+escapeSql(sRelativeID)+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sRelationTermBig)+"')";
		Sqlca.executeSQL(sSql);

		
		return "Commit";
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes for a quoted SQL literal; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}
