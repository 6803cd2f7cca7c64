/*
 * Reads the PUTOUT_ACCOUNT row for the ObjectNo attribute and returns its in-flag, out-flag and
 * serial joined by @.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断第三方账户标志
 *
 * 参数：ObjectNo 返回结果：参数之间以@分割，依次为ACCOUNTINFLAG、ACCOUNTOUTFLAG、SerialNo
 */
public class SelectPutoutFlag extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo==null) sObjectNo="";
		
		ASResultSet rs = null;
		String sSql = "";

		String sAccountInflag = "";//账户状态
		String sAccountOutflag = "";//接口标识
		String sAccountCustomerRelation = "";//流水号
		

		sSql = "select ACCOUNTINFLAG,ACCOUNTOUTFLAG,SerialNo from PUTOUT_ACCOUNT where ObjectNo = '"+sObjectNo.replace("'", "''")+"'";
		rs = Sqlca.getResultSet(sSql);
		// When several rows match, each overwrites the last, so the final row wins; with none the
		// result is "@@". Values 1, 0 and P7 give "1@0@P7", and a null column appears as the text
		// null.
		while(rs.next()){
			sAccountInflag = rs.getString("ACCOUNTINFLAG");
			sAccountOutflag = rs.getString("ACCOUNTOUTFLAG");
			sAccountCustomerRelation = rs.getString("SerialNo");
		}
		rs.getStatement().close();
		String sReturnFlag = "";
		
		sReturnFlag = sAccountInflag+"@"+sAccountOutflag+"@"+sAccountCustomerRelation;
		return sReturnFlag;
	}

}
