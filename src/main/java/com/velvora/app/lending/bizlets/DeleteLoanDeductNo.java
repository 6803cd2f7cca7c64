/*
 * Deletes pending repayment-account changes for a change request while its AheadFlow process is at
 * phase 1000. It checks flow_object for that request. It then removes loan_change rows with
 * colname 'DeductAccNo', status '3' and a change date on or after the system business date. It
 * returns "success" only when at least one row was deleted, and "false" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 删除还款帐号变更信息
 *
 */
public class DeleteLoanDeductNo extends Bizlet{
 
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String businessDate = "";
		String sChangeSerialNo=(String)this.getAttribute("changeSerialNo");//变更申请流水号
		
		if(sChangeSerialNo == null ) sChangeSerialNo = "";
		
		String sResult = "false";
		
		//初始化变更参数
		String sSql = "";
		//获取系统当前业务日期
		businessDate = SystemConfig.getBusinessDate(Sqlca.conn); 
		
		sSql = "select 'X' from flow_object where flowNo='AheadFlow' and objectType='CBAheadApply' and phaseNo='1000' and objectNo='"+sChangeSerialNo+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		
		if(rs.next()){
			//删除信息
			int ireturn = Sqlca.executeSQL(" delete from loan_change lc "+
					" where lc.relativeserialno='"+sChangeSerialNo+"' and "+
					"  lc.colname = 'DeductAccNo'"+
					"  and lc.changedate>='"+businessDate+"' and lc.status='3'");
			// The executeSQL result is used as the deleted-row count, so zero matches leave the
			// result at "false".
			if(ireturn > 0){
			sResult = "success";
			}
				
		}
		rs.getStatement().close();
		
		
		return sResult;//返回结果
	}
}
