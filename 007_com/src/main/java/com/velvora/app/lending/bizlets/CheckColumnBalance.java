package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnBalance extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 源客户在进行抵债业务阶段校验客户在对公、零售等条线，所有业务的余额时候，
	 * 是否还存在金额大于零的情况，
	 * 其中对公贷款因在本统计列中被客户编号校验了，所以当 客户在进行抵债时阶段 不需要比较,若存在，校验失败
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String flag = "true";
		String customerid = (String)this.getAttribute("customerid");
		String serialno = (String)this.getAttribute("serialno");
		String businesstype = (String)this.getAttribute("businesstype");
		if(serialno == null){serialno="";}
		String sSql = "";
		double balance = 0;
		
		businesstype=escapeQuotes(businesstype).replace("@", "','");
		
		sSql = "select sum(bc.balance) from business_contract bc, loan_balance lb, business_apply ba  "+
		"where ba.serialno = bc.relativeserialno and bc.serialno = lb.contractserialno and bc.customerid = '"+escapeQuotes(customerid)+"' and ba.serialno <> '"+escapeQuotes(serialno)+"' and ba.businesstype like '"+businesstype+"%'";
		
		balance = DataConvert.toDouble(Sqlca.getString(sSql));
		
		//客户存在余额，校验失败
		if(balance>0)
			flag = "false";
		
		return flag;
	}
}
