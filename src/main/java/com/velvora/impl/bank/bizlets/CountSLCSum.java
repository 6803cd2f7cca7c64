/*
 * Works out the exposure for an application as CountBilSum does, but for type '2010040' contracts.
 * Every amount is multiplied in SQL by getcurrate for its currency and today's date. It gathers
 * the same applicant and guarantor contract sets into a HashSet, then lowers the total by the
 * application's BailRatio percentage. query and queryString follow the same statement-closing
 * rules as in CountBilSum.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

public class CountSLCSum extends Bizlet {

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String SerialNo  = (String)this.getAttribute("ObjectNo");
		String sSql  = "";
		String sCutomerID = "";
		double dbBalance  = 0;
		String CustomerID = "";
		String today  = StringFunction.getToday();
		ResultSet rs  = null;
		ResultSet rs0 = null;
		double resut = 0;
		double bailRatio = 0;
		Set<String>  result = new HashSet();
		// Today's date is inlined into the SQL, so the requested amount and every contract balance
		// use the same date's rate.
		sSql = "select CustomerID, businessSum*getcurrate(businesscurrency,'"+today+"') as businessSum,BailRatio from business_apply where serialNo = ?";
		rs  = query(Sqlca, sSql, SerialNo);
		if(rs.next()){
			CustomerID = rs.getString("CustomerID");
			resut += Double.parseDouble(rs.getString("businessSum")==null?"0.0":rs.getString("businessSum"));
			// A null BailRatio counts as 0; a fractional value such as "10.5" is kept.
			bailRatio = Double.parseDouble(rs.getString("BailRatio")==null?"0":rs.getString("BailRatio"));
		}
		// Closing the statement also closes the ResultSet it produced; with no application row,
		// CustomerID stays "" and bailRatio stays 0.
		rs.getStatement().close();
		//计算对应的借款人 客户名下所有借据
		sSql = "select BC.serialno as serialno from business_duebill BD, BUSINESS_CONTRACT BC "+
			   "where BC.serialno = BD.relativeserialno2 and BD.CustomerID = ? and BD.businessType = '2010040'";
		rs  = query(Sqlca, sSql, CustomerID);
		while(rs.next()){
			result.add(rs.getString("serialno"));
		}
		rs.getStatement().close();
		//计算对应的借款人 客户作为 个人担保人 进行的对外担保
		sSql = "select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where BC.SerialNo=CR.SerialNo "
			 +"and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' and GC.GuarantorID=? and BC.BusinessType='2010040'";
		rs  = query(Sqlca, sSql, CustomerID);
		while(rs.next()){
			result.add(rs.getString("serialno")==null?"":rs.getString("serialno"));
		}
		rs.getStatement().close();
		//关联申请额度中进行借款担保的担保人名下借据情况
		sSql = " select GC.Guarantorid as Guarantorid from GUARANTY_CONTRACT GC "+
			   " where exists (Select AR.ObjectNo from APPLY_RELATIVE AR where  AR.SerialNo = ? and AR.ObjectType='GuarantyContract' "+
			   " and AR.ObjectNo = GC.SerialNo)  and ContractStatus = '010' and GuarantyType ='010010'";
		rs0  = query(Sqlca, sSql, SerialNo);
		while(rs0.next()){
			 dbBalance = 0;
			 CustomerID = rs0.getString("Guarantorid");
			 // Only guarantors whose customertype starts with "01" have their own due-bill
			 // contracts added; guaranteed contracts are added for every guarantor.
			 if(queryString(Sqlca, " select customertype from customer_info where CustomerID = ? ", CustomerID).substring(0, 2).equals("01")){
				 sSql = "select BC.serialno as serialno from business_duebill BD, business_contract BC "+
				   "where BC.serialno = BD.relativeserialno2 and BD.CustomerID = ? and BD.businessType = '2010040'";
				 rs  = query(Sqlca, sSql, CustomerID);
				 while(rs.next()){
					result.add(rs.getString("serialno")==null?"0.0":rs.getString("serialno"));
				 }
				 rs.getStatement().close();
			 }
			//计算担保人 作为 个人担保人 进行的对外担保
			sSql = "select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where BC.SerialNo=CR.SerialNo "
				 +"and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' and GC.GuarantorID=? and BC.BusinessType='2010040'";
			rs = query(Sqlca, sSql, CustomerID);
			while(rs.next()){
				result.add(rs.getString("serialno")==null?"0.0":rs.getString("serialno"));
			 }
			rs.getStatement().close();
		}
		//计算组成的借据表 对应的余额
		for(int i=0;i<result.size();i++){
			SerialNo = (String)result.toArray()[i];
			// The balance is converted with the same rate function and date as the requested
			// amount; a missing contract row counts as 0.
			String balance = queryString(Sqlca, "select balance*getcurrate(businesscurrency,'"+today+"') from BUSINESS_CONTRACT where serialno = ?", SerialNo);
			resut += Double.parseDouble(balance==null?"0.0":balance);
		}
		// The return keeps (100 - bailRatio) percent of the total: 200000 with bailRatio 10.5
		// gives 200000 * 89.5 / 100 = 179000, a ratio of 0 leaves the total unchanged, and 100
		// gives 0.
		rs0.getStatement().close();
		//扣除保证金比例部分
		return ""+resut*(100-bailRatio)/100.0;
	}

	/**
	 * Binds every parameter as a string; the caller must close the returned ResultSet's statement.
	 */
	private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	/**
	 * Returns null when the query yields no row, and closes the statement in every case.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		ResultSet rs = query(Sqlca, sql, params);
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			rs.getStatement().close();
		}
	}

}
