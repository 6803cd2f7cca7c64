/*
 * Deletes rows from core_black_info whose umserialno is in the '@'-separated list from attribute
 * UMSerialNo, and returns "true" if any row was removed or "删除异常" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteBlackList extends Bizlet {	
	
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String UMSerialno = (String)this.getAttribute("UMSerialNo");
		if (UMSerialno == null) UMSerialno = "";
		//删除结果标志
		String ReturnValue="false";
		//拆分黑名单关联编号
		String[] aWhere = UMSerialno.split("@"); 
		String sWhere="";

		// Part 0 is skipped and single quotes are doubled, so "@A@B" splits into ["", "A", "B"]
		// and yields 'A','B'.
		for(int i=0;i<aWhere.length;i++){
			if(i==0){
				continue;
			}
			if(i==aWhere.length-1){
				sWhere=sWhere+"'"+aWhere[i].replace("'", "''")+"'";
			}else{
				sWhere=sWhere+"'"+aWhere[i].replace("'", "''")+"'"+",";
			}
		}
		
		//根据关联编号删除黑名单记录
		String sSql = "DELETE FROM  core_black_info where umserialno in("+sWhere+")";
	
		int Drs =Sqlca.executeSQL(sSql);
		if(Drs>0)
		{
			ReturnValue = "true";
		}else{
			ReturnValue = "删除异常";
		}
		return ReturnValue;
	}
	


}
