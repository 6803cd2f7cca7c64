/*
 * Adds or updates an item of the 'OtherCustomerColumnType' code list under sort number 990 in
 * CODE_LIBRARY, and returns the affected-row count from executeSQL as a string. It first counts
 * rows for the given item number with a "0" prepended. If none exists, it draws a new item number
 * and inserts a row. Otherwise it updates that row's name, in-use flag, description and updater.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AddOtherCustomerColumnType extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSql = "";
		//获取组建入参
		String sOldItemNo = (String)this.getAttribute("OldItemNo");//代码号
		String sItemName =  (String)this.getAttribute("attribute1");//代码名称
		String sIsInUse = (String)this.getAttribute("IsInUse");//是否启用
		String sItemDescribe = (String)this.getAttribute("ItemDescribe");//备注
		String sInputOrg = (String)this.getAttribute("InputOrg");//登记机构
		String sInputUser = (String)this.getAttribute("InputUser");//登记人
		String sInputTime = (String)this.getAttribute("InputTime");//登记时间
		String sUpdateUser = (String)this.getAttribute("UpdateUser");//更新人
		String sUpdateTime = (String)this.getAttribute("UpdateTime");//更新时间
		
		int flag = 0;
		// Stored item numbers carry a leading zero, so OldItemNo "12" is looked up as itemno
		// '012'.
		String sItemNoExist = Sqlca.getString("select count(1) from code_library where codeno='OtherCustomerColumnType' and sortno='990' and itemno='0"+sOldItemNo+"'");
		if("0".equals(sItemNoExist)){
			// The passed number is replaced: if the largest numeric itemno anywhere in this code
			// list is 15, the new item becomes "0" + "16" = "016".
			sOldItemNo = "0"+Sqlca.getString("select max(to_number(itemno))+1 from code_library where codeno='OtherCustomerColumnType'");
			// Both InputTime and UpdateTime come from the database sysdate formatted as YYYY/MM/DD
			// HH24:MI:SS, not from the attributes.
			sSql = "insert into Code_Library(codeno,itemno,itemname,sortno,isinuse,ItemDescribe,InputOrg,InputUser,InputTime,UpdateUser,UpdateTime) "+
				   "values('OtherCustomerColumnType','"+quote(sOldItemNo)+"','"+quote(sItemName)+"','990','"+quote(sIsInUse)+"','"+quote(sItemDescribe)+"','"+quote(sInputOrg)+"','"+quote(sInputUser)+"'"+
				   ",to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),'"+quote(sUpdateUser)+"',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'))";
		}else{
			// The update leaves InputOrg, InputUser and InputTime as they were.
			sSql = "update code_library set itemname='"+quote(sItemName)+"',IsInUse='"+quote(sIsInUse)+"',ItemDescribe='"+quote(sItemDescribe)+"',UpdateUser='"+quote(sUpdateUser)+"',UpdateTime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS')"+
				   " where codeno='OtherCustomerColumnType' and sortno='990' and itemno='0"+quote(sOldItemNo)+"'";
		}
		flag = Sqlca.executeSQL(sSql);
		return String.valueOf(flag);
	}

	/**
	 * Doubles each single quote so a value stays inside its SQL string literal. For example,
	 * O'Neil becomes O''Neil. Null is returned unchanged.
	 */
	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
