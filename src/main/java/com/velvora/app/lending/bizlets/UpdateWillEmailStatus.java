/*
 * Takes ObjectNo as '@'-separated serial numbers and builds a quoted IN list from them. It sets
 * EmailFlag '1' and EmailDate on those AheadWill_Info rows whose EmailDate is still null, so rows
 * already stamped keep their first date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新AheadWill_Info表邮件发送状态，并记录邮件发送日期
 */
public class UpdateWillEmailStatus extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//将传入参数值赋值
		String sEmailDate = (String) this.getAttribute("EmailDate");
		String sApplySerialNo = (String) this.getAttribute("ObjectNo");
		String sProductName = "";
		
		//将传入的空值转化成空字符串
		if(sEmailDate == null) sEmailDate = "";
		if(sApplySerialNo == null) sApplySerialNo = "";
		//拆分例：SerialNo1@SerialNo2@SerialNo3... to 'SerialNo1','SerialNo2','SerialNo3'...
		String applySerialNos[] = sApplySerialNo.split("@");
		for(int i=0;i<applySerialNos.length;i++){
			applySerialNos[i] = applySerialNos[i].replace("'", "''");
			sProductName= sProductName+"'"+applySerialNos[i]+"',"; 																							
		}
		// Trims the trailing comma: "A@B" builds "'A','B'," and becomes "'A','B'". An empty
		// ObjectNo splits into one empty element and gives just "''".
		sApplySerialNo = sProductName.substring(0,sProductName.lastIndexOf(","));
		//更新邮件发送情况
		String sSql = 	" update AheadWill_Info set EmailFlag='1',EmailDate='"+ sEmailDate.replace("'", "''") +"' " +
				" where SerialNo in("+sApplySerialNo+") and EmailDate is null";
		//执行更新语句
		Sqlca.executeSQL(sSql);
		
		return "success";
	}

}
