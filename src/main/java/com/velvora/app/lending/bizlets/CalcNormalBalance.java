/*
 * Bizlet that returns a contract's balance as a money string, choosing the calculator by the
 * contract's PutOutType and BusinessType. PutOutType 030 loads a credit-line object from the
 * contract and reads doSum after calcBalance: one class for 2190100 or 2190300, another for
 * 2190200, and a customer class otherwise. Types 010 and 050 use CreditSingleObject's calcBalance
 * result directly.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.creditline.CreditLineCaboodle;
import com.velvora.app.creditline.CreditLineCopartner;
import com.velvora.app.creditline.CreditLineCustomer;
import com.velvora.app.creditline.CreditSingleObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CalcNormalBalance extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sContractSerialNo = DataConvert.toString((String)this.getAttribute("ContractSerialNo"));
		String sPutOutType = "",sBusinessType = "",sSql = "",sDeMoney="";
		ASResultSet ars = null;
		
		sSql = "select PutOutType,BusinessType from Business_Contract where serialno='"+sContractSerialNo.replace("'", "''")+"'";
		ars = Sqlca.getASResultSet(sSql);
		if(ars.next()) {
			sPutOutType = ars.getString("PutoutType");
			sBusinessType = ars.getString("BusinessType");
		}
		ars.close();
		if("030".equals(sPutOutType) && ("2190100".equals(sBusinessType) || "2190300".equals(sBusinessType))) {
			CreditLineCopartner clc = new CreditLineCopartner();
			clc.load(Sqlca.conn,sContractSerialNo);
			clc.calcBalance();
			sDeMoney = DataConvert.toMoney(clc.doSum);
		}else if("030".equals(sPutOutType) && "2190200".equals(sBusinessType)) {
			CreditLineCaboodle clc = new CreditLineCaboodle();
			clc.load(Sqlca.conn,sContractSerialNo);
			clc.calcBalance();
			sDeMoney = DataConvert.toMoney(clc.doSum);
		}else if("030".equals(sPutOutType)) {
			CreditLineCustomer clc = new CreditLineCustomer();
			clc.load(Sqlca.conn,sContractSerialNo);
			clc.calcBalance();
			sDeMoney = DataConvert.toMoney(clc.doSum);
			
		}else if("010".equals(sPutOutType) || "050".equals(sPutOutType)) {
			CreditSingleObject cso = new CreditSingleObject();
			cso.load(Sqlca.conn, sContractSerialNo);
			sDeMoney = DataConvert.toMoney(cso.calcBalance());
		}
		return sDeMoney;
	}
}
