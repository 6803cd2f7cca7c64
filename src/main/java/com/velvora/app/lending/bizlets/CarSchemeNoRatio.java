/*
 * Finds the pricing row for a car loan scheme that matches the business type, scheme number,
 * employee type and amount band. It returns the row as ten '@'-separated fields in this order:
 * "Success", education fee amount, float rate, reserve amount, reserve rate, education fee rate,
 * prepayment penalty, reserve amount again, band minimum and band maximum. Callers read the fields
 * by position, so the order must not change. When no row matches, every number is 0.0 and
 * "Success" is still returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 车贷额度----根据方案编号、类型、金额等信息获取对应的利率、提前还款违约金、账户风险准备金
 * **/
public class CarSchemeNoRatio extends Bizlet
{
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
    {   
		String sEmployeeType = DataConvert.toString((String)this.getAttribute("EmployeeType"));
		double sBusinessSum = DataConvert.toDouble((String)this.getAttribute("BusinessSum"));
		//获取金额
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sSchemeNo = DataConvert.toString((String)this.getAttribute("SchemeNo"));
		String sBusinessType = DataConvert.toString((String)this.getAttribute("BusinessType"));
		//业务类型
		double dEdumRatio = 0.0;
		double dRateFloat = 0.0;
		double dAccountFee = 0.0;
		double dAheadSum =0.0;
		double dEdumSum = 0.0;
		double dAccountSum = 0.0;
		double dMoneyleast = 0.0;
		double dMoneymost = 0.0;
		String sSql = "";
		ASResultSet rs = null;
		// The band is half-open, moneyleast <= amount < moneymost, so an amount equal to a band's
		// upper bound falls into the next band.
		sSql = "select npb.accountfee,npb.floatrate,npb.edufee,npb.peccancyfee,npb.moneyleast,npb.moneymost From newcustomerbus nm,newcustomerpricebus npb  where nm.serialno=npb.customertypeserialno  and npb.businesstype='" + escapeQuotes(sBusinessType) + "' " + 
		" and npb.schemeno='" + escapeQuotes(sSchemeNo) + "' and npb.employeetype='" + escapeQuotes(sEmployeeType) + "' " +
		" and  " + sBusinessSum + " >= npb.moneyleast  and  " + sBusinessSum + " < npb.moneymost ";		
		// Scheme "410" skips the nm.customertype filter, so its rows match whatever customer type
		// the joined row carries.
		if(!"410".equals(sSchemeNo))
            sSql += " and nm.customertype='" + escapeQuotes(sEmployeeType) + "'";
        rs = Sqlca.getASResultSet(sSql);
		
		// Only the first matching row is read. The fee rates are percentages, so an amount of
		// 200000 with edufee 1.5 gives an education fee of 3000.0.
		if(rs.next()){		
		dEdumRatio = DataConvert.toDouble(rs.getString("edufee"));
		dRateFloat = DataConvert.toDouble(rs.getString("floatrate"));
		dAccountFee = DataConvert.toDouble(rs.getString("accountfee"));
		dAheadSum = DataConvert.toDouble(rs.getString("peccancyfee"));
		dMoneyleast = DataConvert.toDouble(rs.getString("moneyleast"));
		dMoneymost = DataConvert.toDouble(rs.getString("moneymost"));
		dEdumSum = sBusinessSum * dEdumRatio / 100;
		dAccountSum = sBusinessSum * dAccountFee / 100;
		}
		rs.close();
		return "Success@" + dEdumSum + "@" +dRateFloat + "@" +dAccountSum+ "@" +dAccountFee+ "@" +dEdumRatio+ "@" +dAheadSum+ "@"
		+dAccountSum+ "@" +
		dMoneyleast+ "@" +dMoneymost;
    }
}
