/*
 * Records a pass or return decision for one or more receivables. ApproveStatus and SerialNo may
 * each hold several values joined by "@". The first approve value decides for every serial number:
 * "0" sets CheckStatus '1' and "1" sets '2'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 应收账款审核的通过和退回
 *
 */
public class UpdateARStatus extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sApproveStatus = (String)this.getAttribute("ApproveStatus");//审核选择
		String sSerialNo = (String)this.getAttribute("SerialNo"); //应收账款编号
		if(sSerialNo == null) sSerialNo = "";
		sSerialNo = sSerialNo.replace("'", "''");
		if(sApproveStatus==null) sApproveStatus="";
		String result = "suc";
		String first = "";
		// Auto-commit is switched off on the connection and nothing here commits, so the updates
		// stay in the open transaction.
		Sqlca.getConnection().setAutoCommit(false); //设置事务不自动提交
		// A value whose only "@" sits at index 0 is not split and is used whole. Any value that
		// differs from the first sets the result to "notequal", but the updates below still follow
		// the first value; e.g. "0@1" updates with "0" and returns "notequal".
		if(sApproveStatus.indexOf("@")>0){ 
			String[] approveStatusArry = sApproveStatus.split("@");
			first = approveStatusArry[0];
			int length = approveStatusArry.length;
			for(int i=0;i<length;i++){
				if(!first.equals(approveStatusArry[i])){
					result = "notequal"; //说明有不同的审核意见	
				}
			}
		}else{ //审核意见只有一个
			first = sApproveStatus; //直接获取第一个审核意见
		}
		// An empty first value returns "ApproveIsNull" before any update is made.
		if("".equals(first)||first==null){
			return "ApproveIsNull"; //说明获取失败
		}else{
		   // e.g. "R1@R2" with first value "0" runs two updates setting CheckStatus '1'; a first
		   // value other than "0" or "1" updates nothing and still returns the result.
		   if(sSerialNo.indexOf("@")>0){
			   String[] serialNoArry = sSerialNo.split("@");
			   if(first.equals("0")){ //说明通过审核
				   for(int i=0;i<serialNoArry.length;i++){
					   Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '1' WHERE SerialNo = '"+serialNoArry[i]+"'");
				   }
			   }else if(first.equals("1")){ //说明退回
				   for(int i=0;i<serialNoArry.length;i++){
					   Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '2' WHERE SerialNo = '"+serialNoArry[i]+"'");
				   }
			   }
		   }else{
			   if(first.equals("0")){ //说明通过审核
				   Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '1' WHERE SerialNo = '"+sSerialNo+"'");
			   }else if(first.equals("1")){ //说明退回的
				   Sqlca.executeSQL("UPDATE account_receivable SET CheckStatus = '2' WHERE SerialNo = '"+sSerialNo+"'");
			   }
		   }
		}
		return result;
	}

}
