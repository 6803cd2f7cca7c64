/*
 * Checks whether a requested amount lies strictly between the lower and upper bounds configured
 * for a customer type. LocalHouseFlag "0" reads the bounds from NewCustomer; any other value reads
 * them from newcustomerbus joined with newcustomerpricebus for scheme '487'. Returns "" inside the
 * range and "L1" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 查询地方的还是新版的金额区间
 */
public class PFKCheckBusinesssum extends Bizlet
{
	/**
	 * 校验申请金额是否在金额区间内，不在区间内返回L1
	 * @throws Exception 
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sBusinesssum = (String)this.getAttribute("BusinessSum"); //申请金额
		String sCustomerType = (String)this.getAttribute("NewCustomerType"); //客户类型
		String sLocalFlag = (String)this.getAttribute("LocalHouseFlag"); //是否是地方楼盘
		String sSql = "";
		String sReturn = "";
		ASResultSet ars = null;
		double dDBBusinessSum = 0d;
		double dLitBusinessSum = 0d;
		if("0".equals(sLocalFlag)){
			sSql = "select ns.litbusinesssum as litbusinesssum,ns.dbbusinesssum as dbbusinesssum from NewCustomer ns where customertype='"+escapeSql(sCustomerType)+"'";
		}else{
			sSql = "select nts.moneyleast as litbusinesssum,nts.moneymost  as dbbusinesssum from newcustomerbus ns,newcustomerpricebus nts where ns.serialno=nts.customertypeserialno and ns.customertype='"+escapeSql(sCustomerType)+"' and ns.schemeno='487'";
		}
		ars = Sqlca.getASResultSet(sSql);
		// Only the first row is used. With no row, both bounds stay 0, so no amount can pass and
		// the result is "L1".
		if(ars.next()){
			dLitBusinessSum = DataConvert.toDouble(ars.getString("litbusinesssum"));
			dDBBusinessSum = DataConvert.toDouble( ars.getString("dbbusinesssum"));
		}
		if(ars != null) ars.close();
		// Both bounds are exclusive; with bounds 10000 and 50000, 10000 yields "L1" and 10001
		// yields "".
		if(DataConvert.toDouble(sBusinesssum) < dDBBusinessSum && DataConvert.toDouble(sBusinesssum) > dLitBusinessSum){
			sReturn = "";
		}else{
			sReturn = "L1";
		}
		return sReturn;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles single quotes so the value stays inside its SQL string literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
