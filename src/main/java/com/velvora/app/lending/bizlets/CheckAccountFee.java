/*
 * Computes an account management fee by multiplying the accountfee percentage from newloanprice by
 * the approved sum, and returns it as a string. The price row must match the house-loan flag, the
 * customer type, business type 1140100 and a sum band. Its area is looked up first at the
 * application's operating org, then at a related org from org_belong, then at area '1'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckAccountFee extends Bizlet {
	
	//Check PutoutAccountFee value;
	//账户管理费的金额=批复金额*管理费百分点
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSql 			  = "" ;//动态生成的SQL语句
		String sNewCustomerType   = "" ; //客户类型
		double dBusinessSum       = 0.00;//批复金额
		
		double dAccountFee        =	0.00;//管理费
		double dAccountFeePercent = 0.00;//管理费百分点
		ASResultSet rs = null;
		sNewCustomerType = (String)this.getAttribute("sNewCustomerType");
		String sCheckBusinessSum = (String)this.getAttribute("sCheckBusinessSum");
		// A missing or empty sum counts as 0, which makes the fee 0.0.
		if(sCheckBusinessSum ==null || sCheckBusinessSum.equals("") ){
			dBusinessSum = 0.0;
		}else{
			dBusinessSum = Double.parseDouble((String)this.getAttribute("sCheckBusinessSum"));
		}		
		String sHouseLoanNo       = (String)this.getAttribute("sHouseLoanNo") ;//是否是房贷
		String sSerialNo          = (String)this.getAttribute("sSerialNo") ;
		String sIsHouseLoan      ="0";
		// Any non-empty sHouseLoanNo marks a house loan; its value is not used otherwise.
		if(sHouseLoanNo == null || sHouseLoanNo.equals("")){//是否房贷标志
			sIsHouseLoan ="0";
		}else{
			sIsHouseLoan ="1";
		}
		//价格查询的公共条件
		String ssql = "  ne.ishouseloan='"+sIsHouseLoan+"'and nw.customertype='"+escapeQuote(sNewCustomerType)+"'and (ne.moneyleast<="+dBusinessSum+
					"and ne.moneymost>"+dBusinessSum+"or(ne.moneyleast="+dBusinessSum+" and ne.moneymost="+dBusinessSum+"))"+
					"and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno ";
		String sAreaA = Sqlca.getString("select  ba.operateorgid from business_apply ba where ba.serialno='"+escapeQuote(sSerialNo)+"'");
		String sArea = Sqlca.getString("select 1 from newloanprice ne,newcustomer nw  where ne.area='"+escapeQuote(sAreaA)+"' and "+ssql);
		if(sArea == null || sArea.equals("")){//本网点无价格时按机构归属关系查找
			// The fallback org is one whose org_belong row names the operating org as belongorgid,
			// excluding the operating org itself and org levels 31, 01 and 0.
			String sOrgArea = Sqlca.getString("select ob.orgid from org_belong ob,org_info oi "+ 
											   "where ob.belongorgid='"+escapeQuote(sAreaA)+"' and oi.orgid=ob.orgid and oi.orglevel not in ('31','01','0') and ob.orgid<>'"+escapeQuote(sAreaA)+"'");
			String sAreaB = Sqlca.getString("select 1 from newloanprice ne,newcustomer nw where ne.area='"+escapeQuote(sOrgArea)+"' and "+ssql);
			if(sAreaB == null || sAreaB.equals("")){//仍无价格时取area为'1'的价格
				ssql+=" and ne.area = '1'";
			}else{
				ssql+=" and ne.area='"+escapeQuote(sOrgArea)+"'";
			}
		}else{
			ssql+=" and ne.area='"+escapeQuote(sAreaA)+"'";
		}
		// The band matches when moneyleast <= sum < moneymost, or when both bounds equal the sum;
		// e.g. 200000 falls in a 100000-300000 band but not in a 50000-200000 band.
		sSql = "select ne.accountfee  from newloanprice ne,newcustomer nw where "+ssql ;
		rs = Sqlca.getASResultSet(sSql);//执行Sql拼接语句
		if(rs.next()){
			dAccountFeePercent = rs.getDouble("accountfee");
			// The percentage is divided by 100, so 0.5 on 200000 gives 1000.0. Only the first
			// matching row is used, and with no row the fee stays 0.0.
			dAccountFee = (dAccountFeePercent/100)*dBusinessSum;
		}
		if(rs!=null){
			rs.close();
		}
		return Double.toString(dAccountFee);
	}

	private static String escapeQuote(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

}
