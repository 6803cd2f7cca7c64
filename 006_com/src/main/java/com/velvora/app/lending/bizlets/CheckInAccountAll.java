/*
 * Reports whether the bill named by BillNo has a loan_bill row with billstatus '1', replying "Yes"
 * when at least one exists and "OK" when none does.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckInAccountAll extends Bizlet{

	public Object run(Transaction iqlca) throws Exception {
		String sBillNo = (String)this.getAttribute("BillNo");
		//转义单引号，防止SQL注入
		if(sBillNo != null) sBillNo = sBillNo.replace("'", "''");
		//查询该账单是否存在状态为1的记录，存在返回Yes，否则返回OK
		String sSql = "SELECT * FROM loan_bill WHERE BillNo ='"+sBillNo+"' AND billstatus = '1'";
		ASResultSet rs = iqlca.getASResultSet(sSql);
		if(rs.next()){
			return "Yes";
		}else{
			rs.getStatement().close();
			return "OK";
		}
	}

}
