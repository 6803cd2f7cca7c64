/*
 * Totals the financing that one customer already uses. CreditObjects is either passed in directly
 * or loaded as BUSINESS_CONTRACT serial numbers filtered by customer, business types and vouch
 * type. calc then loads each serial as a CreditSingleObject, runs its calcBalance and adds its
 * useBalance and useSum to the public totals, so a load call must come before calc.
 */
package com.velvora.app.creditline;

import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class CreditCustomerRiskObject {

	//可用分配融资余额
	public double useBalance = 0.0d;
	//可用分配融资额度
	public double useSum = 0.0d;
	
	//融资对象
	public ArrayList<ASValuePool> CreditObjects = new ArrayList<ASValuePool>();
	
	//有效融资对象加载
	public void load(ArrayList<ASValuePool> aCreditObjects) throws SQLException,Exception{
		this.CreditObjects = aCreditObjects;
	}
	
	public void load(Connection Sqlca,String aCustomerID,String aBusinessTypes,String aVouchType) throws SQLException,Exception{
		// aBusinessTypes and aVouchType are placed into the SQL as raw text, so they must already
		// be valid SQL, such as a comma-separated list of quoted codes; only the customer ID is
		// bound as a parameter.
		String sql = "select SerialNo from BUSINESS_CONTRACT where CustomerID = ? "+
				"and BusinessType in ("+aBusinessTypes+") and VouchType = "+aVouchType;
		this.CreditObjects = LogicCheck.createDataSet(sql, Sqlca, aCustomerID);
	}
	
	//单客户占用数据
	public void calc(Connection Sqlca) throws Exception{
		// Resetting the totals keeps a repeated calc call from adding onto the previous sums.
		useBalance = 0.0d;
		useSum = 0.0d;
		for(ASValuePool creditObject : CreditObjects){
			CreditSingleObject singleObject = new CreditSingleObject();
			singleObject.load(Sqlca, creditObject.getString("SerialNo"));
			singleObject.calcBalance();
			this.useBalance += singleObject.useBalance;
			this.useSum += singleObject.useSum;
		}
	}
}
