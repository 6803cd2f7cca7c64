/*
 * Returns "true" or "false" for an application. It reads the application's list type and, unless
 * that type is "40", sums the contract balances the same customer holds under other applications
 * whose business type is outside the given list. Any positive sum gives "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnBalance1 extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String serialNo = ""; //流水号
		String custId = (String) this.getAttribute("customerid"); // 客户编号
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		String applyType = (String) this.getAttribute("businesstype"); // 业务品种
		//地址可以用的标志
		String sFlag = "true";
		
		//serialNo为空时置为空串
		if( (serialNo == null) ){
            serialNo = "";
        }
		double sum = 0;
		String sql = "";
		// Turns the "@"-separated business types into a quoted IN list: A@B becomes A','B, so the
		// query reads not in ('A','B'). applyType must be non-null here, since replace is called
		// on it.
		applyType = applyType.replace("'", "''").replace("@", "','");
		String newSql = "select CUSTOMERCOLUMNTYPE from business_apply ba where ba.serialno='" +  escapeLiteral(serialNo)+"'";
		String customercolumntype = DataConvert.toString(Sqlca.getString(newSql));
		
		if (!"40".equals(customercolumntype)) {
			sql = "select sum(bc.balance) from business_contract bc, loan_balance lb, business_apply ba "
				+ " where ba.serialno = bc.relativeserialno and bc.serialno = lb.contractserialno"
				+ " and bc.customerid = '"+escapeLiteral(custId)+"' "
				+ " and ba.serialno <> '"+escapeLiteral(serialNo)+"' and ba.businesstype not in ('"+ applyType +"')";
		sum = DataConvert.toDouble(Sqlca.getString(sql));
		}
		
			if (sum > 0) {
			sFlag = "false";
			}

		return sFlag;
		
	}

}
