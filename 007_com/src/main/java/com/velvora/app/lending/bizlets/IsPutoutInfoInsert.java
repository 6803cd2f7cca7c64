/*
 * Checks whether a putout_account row already exists for the given contract number and repayment
 * plan number, returning the string "yes" if one does and "no" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class IsPutoutInfoInsert extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//将传入的参数项对应的业务字段值提取出来
		String sObjectNo = (String)this.getAttribute("ObjectNo");//合同号
		String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");//还款计划号
		
		//定义变量
		String sReturnValue="no";
		ASResultSet rs=null;
		
		//将空值转化为空字符串
		if(sObjectNo == null) sObjectNo = "";
		if(sRelativeSerialNo == null) sRelativeSerialNo = "";
		
		//单引号转义，防止SQL注入
		rs=Sqlca.getASResultSet("select * from putout_account where ObjectNo='"+sObjectNo.replace("'", "''")+"' and RelativeSerialNo='"+sRelativeSerialNo.replace("'", "''")+"'");
		if(rs.next()){
			//已存在
			rs.close();
			sReturnValue="yes";
		};

		return sReturnValue;
	}
}
