/*
 * Reassigns flow tasks to another user. The Serialno attribute holds task serial numbers separated
 * by @, which become an IN list. Every matching flow_task row gets the new UserID and the name
 * returned by getUserName, and the change is committed before an empty string is returned.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * <p>Title: 流程待办委托 </p>
 * <p>Description: 流程待办委托</p>
 */
 
public class BusinessConsign extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{

		//传入参数
		String sSerialno = (String)this.getAttribute("Serialno");  
		String sUserID = (String)this.getAttribute("UserID");
		
		
		//拼接的流水号列表
		String sFUSerialno  = "''";
		
		if(sSerialno==null) sSerialno="";
		if(sUserID==null) sUserID="";
		
		//将以@分隔的流水号拼成in条件
		String[] sFSerialno=sSerialno.split("@");
		// The list starts with an empty literal, so "T1@T2" yields ('','T1','T2'), and the IN
		// clause stays well formed even with a single number.
		for(int i=0;i<sFSerialno.length;i++){
			sFUSerialno=sFUSerialno+",'"+sFSerialno[i].replace("'", "''")+"'";
		}
		String sSafeUserID = sUserID.replace("'", "''");
		Sqlca.executeSQL("update flow_task set userid='"+sSafeUserID+"',username=getUserName('"+sSafeUserID+"') where serialno in ("+sFUSerialno+")");
		// Commits inside the bizlet itself rather than leaving the commit to the caller.
		Sqlca.commit();
		return "";
	}
}
