/*
 * Decides whether a change may be committed. It counts pending loan_Change rows (Status '0',
 * changetype not '095') linked to ChangeSerialNo and returns the string "false" if any exist,
 * "true" otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断维护是否通过
 * 存在未处理的相关变更时返回false，否则返回true
 */
public class AdjustChangeCommitPhaseType extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//定义变量
		String sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		//将空值转化成空字符串
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		if(sObjectType == null) sObjectType = "";
		
		//转义单引号
		sChangeSerialNo = sChangeSerialNo.replace("'", "''");
		
		int iCount = 0;
		ASResultSet rs = null;
		
		//客户信息变更
		if(sObjectType.equals("CustomerInfo")){
			String sSql = " select count(*) as iCount from loan_Change "+
			" where RelativeSerialNo = '"+sChangeSerialNo+"' and Status='0' "+" and changetype <> '095' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				iCount = rs.getInt("iCount");
			}
			rs.close();
		}
		
		//额度信息变更
		if(sObjectType.equals("LoanBalance")){
			String sSql = " select count(*) as iCount from loan_Change "+
			" where RelativeSerialNo = '"+sChangeSerialNo+"' and Status='0' "+" and ObjectType in('BusinessApplicant','GuarantyInfo','BusinessContract') "+" and changetype <> '095' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				iCount = rs.getInt("iCount");
			}
			rs.close();
		}
		
		if(iCount>0){
			return "false";
		}
		
		return "true";
	}
	
}
