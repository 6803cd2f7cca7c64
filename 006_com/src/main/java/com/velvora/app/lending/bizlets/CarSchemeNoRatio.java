/*
 * Looks up the fee rates for a car loan scheme in newcustomerpricebus, choosing the row whose
 * amount band contains the business sum. It derives two fee amounts from those rates and returns
 * everything as one "@"-separated string. Only the first matching row is read, and when nothing
 * matches every value stays 0.0.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CarSchemeNoRatio extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sEmployeeType = DataConvert.toString((String)this.getAttribute("EmployeeType"));
		// The sum is parsed to a double and written straight into the SQL text as the band test,
		// so the band is half-open: moneyleast <= sum < moneymost.
		double sBusinessSum = DataConvert.toDouble((String)this.getAttribute("BusinessSum"));
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sSchemeNo = DataConvert.toString((String)this.getAttribute("SchemeNo"));
		String sBusinessType = DataConvert.toString((String)this.getAttribute("BusinessType"));
		String sSql = "";	
		double sEduFee = 0.0D;//教育基金比例
		double sFloatRate = 0.0D;//浮动利率
		double sAccountFee = 0.0D;//账户管理费比例
		double sPeccancyFee = 0.0D;//违约金比例
		double sEduAmount = 0.0D;//教育基金金额
		double sAccountAmount = 0.0D;//账户管理费金额
		double moneyLeast = 0.0D;
		double moneyMost = 0.0D;
		String sFeeBase = "";
		sSql = "select npb.accountfee,npb.floatrate,npb.edufee,npb.peccancyfee,npb.moneyleast,npb.moneymost "+
			   "From newcustomerbus nm,newcustomerpricebus npb  where nm.serialno=npb.customertypeserialno "+ 
			   " and npb.businesstype=? "+
			   " and npb.schemeno=? and npb.employeetype=? "+
			   " and  "+sBusinessSum+" >= npb.moneyleast  and  "+sBusinessSum+" < npb.moneymost ";
		// For scheme 410 the customer-type filter is left out, so the statement has three
		// placeholders instead of four. The binding below uses the same test, so the two must be
		// changed together or the parameter count will not match.
		if(!"410".equals(sSchemeNo)){
			sSql += " and nm.customertype=?";
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sBusinessType);
		ps.setString(2, sSchemeNo);
		ps.setString(3, sEmployeeType);
		if(!"410".equals(sSchemeNo)){
			ps.setString(4, sEmployeeType);
		}
		ResultSet rs = ps.executeQuery();
		//查询教育基金比例、账户管理费比例、违约金比例
		if(rs.next()){
			sEduFee = DataConvert.toDouble(rs.getString("edufee"));//教育基金比例
			sAccountFee = DataConvert.toDouble(rs.getString("accountfee"));//账户管理费比例
			sFloatRate = DataConvert.toDouble(rs.getString("floatrate"));
			sPeccancyFee = DataConvert.toDouble(rs.getString("peccancyfee"));
			moneyLeast = DataConvert.toDouble(rs.getString("moneyleast"));
			moneyMost = DataConvert.toDouble(rs.getString("moneymost"));
			
			// The rates are percentages: a sum of 100000 with edufee 1.5 gives 100000 * 1.5 / 100
			// = 1500.
			sEduAmount = (sBusinessSum * sEduFee) / 100;//教育基金金额
			sAccountAmount = (sBusinessSum * sAccountFee)/ 100;//账户管理费金额
		}
		rs.close();
		ps.close();
		// Fields after "Success", in order: education amount, float rate, account amount, account
		// rate, education rate, penalty rate, account amount again, band lower bound, band upper
		// bound. Callers split on "@" by position.
		return "Success@"+sEduAmount+"@"+sFloatRate+"@"+sAccountAmount+"@"+sAccountFee+"@"+sEduFee+"@"+sPeccancyFee+"@"+sAccountAmount+"@"+moneyLeast+"@"+moneyMost;	
	}
}
