/*
 * Computes an application's exposure total in converted currency and returns it as a string. It
 * adds the application's businessSum and the balances of a deduplicated set of type '2010040'
 * business contracts, each multiplied in SQL by getcurrate for its currency and today's date.
 * Contract serials come from the applicant's due bills, the contracts it guarantees, and the due
 * bills and guaranteed contracts of guarantors on the application's guaranty contracts, and the
 * HashSet keeps each contract once. The sum is then reduced by the application's BailRatio
 * percentage.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashSet;
import java.util.Set;

/**
 * <li>对合同、票据金额进行汇总
 * @input ObjectNo 申请流水号
 *
 */
public class CountSLCSum extends Bizlet {

	/* (non-Javadoc)
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.awe.util.Transaction)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//对合同、票据金额汇总
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sSql = "";
		String sCustomerID = "";
		// Read once and embedded in every conversion query, so all amounts share the same rate
		// date.
		String sDate = StringFunction.getToday();
		double sEnsurebalance = 0.00;
		String sBcSerialNo = "";
		ASResultSet rs = null;
		ASResultSet rsEnsure = null;
		double sbilSum = 0.00;
		double sBailRatio = 0;
		Set st = new HashSet();

		sSql = "select CustomerID, businessSum*getcurrate(businesscurrency,'"+sDate+"') as businessSum,BailRatio from business_apply where serialNo = '"+escapeLiteral(sObjectNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			sCustomerID = rs.getString("CustomerID");
			// businessSum is already converted by getcurrate in the query, and null counts as 0.
			sbilSum = sbilSum + Double.parseDouble(rs.getString("businessSum") == null ? "0.00":rs.getString("businessSum"));
			// BailRatio may be a whole number or a decimal such as 30.5. Null counts
			// as 0.
			sBailRatio = Double.parseDouble(rs.getString("BailRatio") == null ? "0":rs.getString("BailRatio"));
		}
		rs.getStatement().close();

		//将合同敞口加入
		sSql = "select BC.serialno as serialno from business_duebill BD, BUSINESS_CONTRACT BC where "
			 + "BC.serialno = BD.relativeserialno2 and BD.CustomerID = '"+escapeLiteral(sCustomerID)+"' and BD.businessType = '2010040'";
		rs = Sqlca.getASResultSet(sSql);
		while (rs.next()) {
			sBcSerialNo = rs.getString("serialno");
			st.add(sBcSerialNo);
		}
		rs.getStatement().close();
		
		//将作为保证人所担保的合同敞口加入
		sSql="select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC "
				+"where BC.SerialNo=CR.SerialNo and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' "
				+"and GC.GuarantorID='"+escapeLiteral(sCustomerID)+"' and BC.BusinessType='2010040'";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			sBcSerialNo=rs.getString("serialno")==null?"":rs.getString("serialno");
			st.add(sBcSerialNo);
		}
		rs.getStatement().close();

		//将合同保证敞口加入
		sSql = " select GC.Guarantorid as Guarantorid from GUARANTY_CONTRACT GC  where "
			 + "exists (Select AR.ObjectNo from APPLY_RELATIVE AR where  AR.SerialNo = '"+escapeLiteral(sObjectNo)+"' and AR.ObjectType='GuarantyContract' "
			 + " and AR.ObjectNo = GC.SerialNo)  and ContractStatus = '010' and GuarantyType ='010010'";
		rs = Sqlca.getASResultSet(sSql);
		while (rs.next()) {
			// sCustomerID now holds each guarantor in turn rather than the applicant.
			sCustomerID = rs.getString("Guarantorid");
			String sCustomerType = Sqlca.getString(" select customertype from customer_info where CustomerID = '" + escapeLiteral(sCustomerID) + "' ");
			// Needs a customer type of at least two characters, else substring throws. Only "01"
			// types add their due-bill contracts, while the guaranteed-contract query below runs
			// for every guarantor.
			if (sCustomerType.substring(0, 2).equals("01")) {
				sSql = "select BC.serialno as serialno from business_duebill BD, business_contract BC where "
					 + "BC.serialno = BD.relativeserialno2 and BD.CustomerID = '"+escapeLiteral(sCustomerID)+"' and BD.businessType = '2010040'";
				rsEnsure = Sqlca.getASResultSet(sSql);
				while (rsEnsure.next()) {
					sBcSerialNo = rsEnsure.getString("serialno")==null?"0.0":rsEnsure.getString("serialno");
					st.add(sBcSerialNo);
				}
				rsEnsure.getStatement().close();
			}
			//将作为保证人所担保的合同敞口加入
			sSql="select CR.serialno as serialno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC "
				+"where BC.SerialNo=CR.SerialNo and GC.SerialNo=CR.ObjectNo and CR.ObjectType='GuarantyContract' "
				+"and GC.GuarantorID='"+escapeLiteral(sCustomerID)+"' and BC.BusinessType='2010040'";
			rsEnsure = Sqlca.getASResultSet(sSql);
			while(rsEnsure.next()){
				sBcSerialNo=rsEnsure.getString("serialno")==null?"0.0":rsEnsure.getString("serialno");
				st.add(sBcSerialNo);
			}
			rsEnsure.getStatement().close();
		}
		
		for (int i = 0; i < st.size(); i ++) {
			sBcSerialNo = (String)(st.toArray()[i]);
			// Each balance is converted with the same rate date. A null result counts as 0.00, and
			// a non-null one is fetched by running the query again.
			sEnsurebalance = Double.parseDouble(Sqlca.getString("select balance*getcurrate(businesscurrency,'"+sDate+"') from BUSINESS_CONTRACT where serialno = '"+escapeLiteral(sBcSerialNo)+"'") == null ? "0.00":Sqlca.getString("select balance*getcurrate(businesscurrency,'"+sDate+"') from BUSINESS_CONTRACT where serialno = '"+escapeLiteral(sBcSerialNo)+"'"));
			sbilSum = sbilSum + sEnsurebalance;
		}
		// Closes the guarantor query, which stayed open while rsEnsure served the nested queries.
		rs.getStatement().close();
		// 扣除保证金比例部分
		sbilSum = sbilSum * (100-sBailRatio) / 100;

		return ""+sbilSum;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, so O'Neil
	 * becomes O''Neil. Null stays null.
	 */
	private static String escapeLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
