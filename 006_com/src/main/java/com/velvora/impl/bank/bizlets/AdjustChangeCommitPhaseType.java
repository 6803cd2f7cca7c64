/*
 * Counts loan_Change rows that are still open (Status '0') and linked through RelativeSerialNo,
 * leaving out change types 095 and 210. The object type chooses which rows count: CustomerInfo
 * counts them all, and LoanBalance counts only those on applicant, guaranty or contract objects.
 * Any other type runs no query and ends with "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：检查关联的变更申请中是否还有未完成(Status='0')的记录，
 *      有则返回"false"，否则返回"true"
 */
public class AdjustChangeCommitPhaseType  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		
		//获取入参
		String sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		//将空值转化为空字符串
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		// Escaping comes after the null check, so replace never receives null.
		sChangeSerialNo = sChangeSerialNo.replace("'", "''");
		if(sObjectType == null) sObjectType = "";
		
		//定义变量
		ASResultSet rs = null;
		int iCount = 0;
		
		//通过SQL语句从业务变更表中选取需要的记录
		if(sObjectType.equals("CustomerInfo"))
		{
			rs = Sqlca.getASResultSet(" select count(*) as iCount from loan_Change "+
					 				 " where RelativeSerialNo = '"+sChangeSerialNo+"' and Status='0' and changetype not in('095','210')");
			
			if (rs.next())
			{
				iCount = rs.getInt("iCount");
			}
			rs.close();
		}
		// This branch and the one above are exclusive, because one string cannot equal both names.
		if(sObjectType.equals("LoanBalance"))
		{
			rs = Sqlca.getASResultSet(" select count(*) as iCount from loan_Change "+
					" where RelativeSerialNo = '"+sChangeSerialNo+"' and Status='0' and ObjectType in('BusinessApplicant','GuarantyInfo','BusinessContract') and changetype not in('095','210')");
			if (rs.next())
			{
				iCount = rs.getInt("iCount");
			}
			rs.close();
		}
		
		// Example: two open rows give iCount 2 and "false". No matching row, or an unrecognised
		// object type, leaves iCount at 0 and gives "true".
		if(iCount>0)
		{
			return "false";
		}
		else
		{
			return "true";
		}
	}
}
