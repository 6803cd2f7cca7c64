/*
 * Looks up the old deduction account recorded in LOAN_CHANGE for a change serial number, limited
 * to CustomerInfo changes of type 210 on DeductAccNo, and returns it, or "NO" when the lookup
 * yields null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据贷款变更流水号获得变更记录中变更前的扣款账号
 *
 */
public class GetAccNoInLoanChange extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String relativeSerialNo = (String) this.getAttribute("ChangeSerialNo");
		String sAccNo = Sqlca.getString("SELECT OLDVALUE FROM LOAN_CHANGE LC WHERE LC.OBJECTTYPE='CustomerInfo' AND LC.COLNAME='DeductAccNo' AND LC.CHANGETYPE='210' AND LC.RELATIVESERIALNO='"+escapeSql(relativeSerialNo)+"' AND ROWNUM=1");
		if(sAccNo == null) sAccNo = "NO";
		return sAccNo;
	}
}
