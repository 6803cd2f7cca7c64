/*
 * Checks acct_business_fee_library for a row with the same type, fee code, city, cooperating
 * party, term and fee amount. It returns "false" if one exists and "true" otherwise. The row with
 * the given SerialNo is excluded, so a record being edited does not collide with itself.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验押品 费用是否存在
 *
 */
public class CheckMtgFeeIsExists extends Bizlet {
	public Object run(Transaction Sqlca)throws Exception {
		
		String sTypeNo = (String)this.getAttribute("TypeNo");//押品类型
		String sFeeCode = (String)this.getAttribute("FeeCode");//费用种类
		String sCity = (String)this.getAttribute("City");//地点(所属地市)
		String sCooperateSide = (String)this.getAttribute("CooperateSide");//合作方
		String sFeeTerm = (String)this.getAttribute("FeeTerm");//时限
		String sFeeSum = (String)this.getAttribute("FeeSum");//费用金额
		String sSerialno = (String)this.getAttribute("SerialNo");//流水号
		 
			 
		if(sTypeNo == null) sTypeNo = "";
		if(sFeeCode == null) sFeeCode = "";
		if(sCity == null) sCity = "";
		if(sCooperateSide == null) sCooperateSide = "";
		if(sFeeTerm == null) sFeeTerm = "";
		if(sFeeSum == null) sFeeSum = "";
		
		
		String sReturn = "true";
		String sSQL =  "select 1 from acct_business_fee_library where TypeNo = '"+escapeSql(sTypeNo)+"'"+
				" and FeeCode = '"+escapeSql(sFeeCode)+"' and City = '"+escapeSql(sCity)+"' and CooperateSide = '"+escapeSql(sCooperateSide)+"' "+
				" and FeeTerm = '"+escapeSql(sFeeTerm)+"' and FeeSum = '"+escapeSql(sFeeSum)+"' and serialno <> '"+escapeSql(sSerialno)+"'";
		ASResultSet rs = null;
		
		rs = Sqlca.getASResultSet(sSQL);
		// Only existence matters, so selecting 1 and reading the first row is enough.
		if(rs.next()){
 			sReturn = "false";
 		}
		rs.getStatement().close();
		
		return sReturn;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
