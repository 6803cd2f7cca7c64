/*
 * Returns "success" when a credit-apply object, linked through guaranty_relative to collateral
 * with the given activity number, has a finished flow task in phase 1000. Otherwise it returns
 * "fail".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 查询创建用印时是否保存了重要资料，且重要资料经过内控审批根据申请流水号
 * 
 * sSerialNo  申请流水号
 * @return 返回字符串：success 或 fail
 */

public class CheckUseAndPass extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取申请流水号
		String sSerialNo = (String) this.getAttribute("sSerialNo");
	    String sSql="";
	    sSql=" Select * from flow_task where objectno in ( ";
        sSql = sSql + "select gr.objectno from guaranty_info gi ,guaranty_relative gr where gi.guarantyid=gr.guarantyid  and gr.objecttype='CBCreditApply' and gi.activityno=?) and endtime is not null and phaseno='1000'";
        sSql = sSql + "  and objecttype='CBCreditApply'";
	    PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
	    ps.setString(1, sSerialNo);
	    ResultSet rs = ps.executeQuery();
	    // The loop returns on the first row, so it works only as an existence check.
	    while(rs.next()){
	    	ps.close();
	    	return "success";
	    }
	    ps.close();
		return "fail";
	}
	
	
}
