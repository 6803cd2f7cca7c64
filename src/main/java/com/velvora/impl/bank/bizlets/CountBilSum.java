/*
 * Sums an application's requested amount with the balances of type '2010010' business contracts
 * tied to the applicant and to the application's guarantors. run reads CustomerID and businessSum
 * from business_apply, then gathers contract serial numbers into a HashSet. Those come from the
 * applicant's due bills, the contracts the applicant guarantees, and the same two sources for each
 * guarantor of the application. The set drops duplicates, so each contract's balance is added
 * once. query returns an open ResultSet whose statement the caller closes, while queryString reads
 * the first column of the first row and closes its own statement.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

public class CountBilSum extends Bizlet {

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String SerialNo  = (String)this.getAttribute("ObjectNo");
		String sSql  = "";
		String sCutomerID = "";
		double dbBalance  = 0;
		String CustomerID = "";
		ResultSet rs  = null;
		ResultSet rs0 = null;
		double resut = 0;
		Set<String>  result = new HashSet();
		sSql = "select CustomerID, businessSum from business_apply where serialNo = ?";
		rs  = query(Sqlca, sSql, SerialNo);
		if(rs.next()){
			CustomerID = rs.getString("CustomerID");
			// A null businessSum counts as 0; if no application row exists, CustomerID stays ""
			// and the later queries bind that.
			resut += Double.parseDouble(rs.getString("businessSum")==null?"0.0":rs.getString("businessSum"));
		}
		// Closing the statement also closes the ResultSet it produced.
		rs.getStatement().close();
		//计算对应的借款人 客户名下所有借据 等于或低于 流动资金贷款
		sSql = "select BC.serialno as serialno from business_duebill BD, BUSINESS_CONTRACT BC "+
			   "where BC.serialno = BD.relativeserialno2 and BD.CustomerID = ? and BD.businessType = '2010010'";
		rs  = query(Sqlca, sSql, CustomerID);
		while(rs.next()){
			result.add(rs.getString("serialno"));
		}
		rs.getStatement().close();
		//计算对应的借款人 客户作为 个人担保人 进行的对外担保
		sSql = "select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where BC.SerialNo=CR.SerialNo "
			 +"and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' and GC.GuarantorID=? and BC.BusinessType='2010010'";
		rs  = query(Sqlca, sSql, CustomerID);
		while(rs.next()){
			result.add(rs.getString("serialno")==null?"":rs.getString("serialno"));
		}
		rs.getStatement().close();
		//关联申请额度中进行借款担保的担保人名下借据情况
		sSql = " select GC.Guarantorid as Guarantorid from GUARANTY_CONTRACT GC "+
			   " where exists (Select AR.ObjectNo from APPLY_RELATIVE AR where  AR.SerialNo = ? and AR.ObjectType='GuarantyContract' "+
			   " and AR.ObjectNo = GC.SerialNo)  and ContractStatus = '010' and GuarantyType ='010010'";
		// rs0 stays open while the nested queries run and is closed only after the balance loop.
		rs0  = query(Sqlca, sSql, SerialNo);
		while(rs0.next()){
			 dbBalance = 0;
			 CustomerID = rs0.getString("Guarantorid");
			 // Only guarantors whose customertype starts with "01" have their own due-bill
			 // contracts added; guaranteed contracts are added for every guarantor.
			 if(queryString(Sqlca, " select customertype from customer_info where CustomerID = ? ", CustomerID).substring(0, 2).equals("01")){
				 sSql = "select BC.serialno as serialno from business_duebill BD, business_contract BC "+
				   "where BC.serialno = BD.relativeserialno2 and BD.CustomerID = ? and BD.businessType = '2010010'";
				 rs  = query(Sqlca, sSql, CustomerID);
				 while(rs.next()){
					result.add(rs.getString("serialno")==null?"0.0":rs.getString("serialno"));
				 }
				 rs.getStatement().close();
			 }
			//计算担保人 作为 个人担保人 进行的对外担保
			sSql = "select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where BC.SerialNo=CR.SerialNo "
				 +"and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' and GC.GuarantorID=? and BC.BusinessType='2010010'";
			rs = query(Sqlca, sSql, CustomerID);
			while(rs.next()){
				result.add(rs.getString("serialno")==null?"0.0":rs.getString("serialno"));
			 }
			rs.getStatement().close();
		}
		//计算组成的借据表 对应的余额
		for(int i=0;i<result.size();i++){
			// HashSet iteration order is unspecified, which does not affect the sum.
			SerialNo = (String)result.toArray()[i];
			String balance = queryString(Sqlca, "select balance from BUSINESS_CONTRACT where serialno = ?", SerialNo);
			resut += Double.parseDouble(balance==null?"0.0":balance);
		}
		rs0.getStatement().close();
		return ""+resut;
	}

	private static ResultSet query(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	/**
	 * Returns null when the query yields no row.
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
