/*
 * Works out the account risk reserve for a car consumer loan application and returns it as a
 * string. It first builds a shared filter from the collateral flag, the customer type, the amount
 * band and business type 1140100. It then chooses the pricing area in order: the apply's operating
 * org, then a related org from org_belong, then area '1'. The first rate found for that area is a
 * percentage of the usable amount; with no row the result is "0.0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 调整方案申请 获取账户风险准备金
 * 1、在newloanprice表中取出符合客户类型、业务额度、业务类型的账户风险准备金比率。
 * 2、按经营机构、其上级机构、默认地区的顺序确定取值地区。
 * **/
public class CheckAccountFee extends Bizlet
{
	/**
	 * Doubles each single quote so the value stays one quoted SQL literal; a null input gives null
	 * back, which string concatenation writes as the text null.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception
    {
		
		// Stays 0.0 when the amount attribute is null or empty; a non-numeric value makes
		// parseDouble throw NumberFormatException.
		double checkBusinessSum = 0.0;
		String sNewCustomerType = (String)this.getAttribute("sNewCustomerType");//微小型标志
		String CheckBusinessSum = (String)this.getAttribute("sCheckBusinessSum");//可采纳额度
		if(CheckBusinessSum != null && !CheckBusinessSum.equals("")){
			checkBusinessSum = Double.parseDouble((String)this.getAttribute("sCheckBusinessSum"));
		}
		String sHouseLoanNo = (String)this.getAttribute("sHouseLoanNo");//抵押物编号
		String sSerialNo = (String)this.getAttribute("sSerialNo");//业务流水号
		
		String isHouseLoan = "0";//是否添加抵押物：1：是，0：否
		double accountFee = 0.0;//账户风险准备金
		// Any non-empty collateral number switches the pricing lookup to rows flagged
		// ishouseloan='1'.
		if(sHouseLoanNo != null && !sHouseLoanNo.equals("")){
			isHouseLoan = "1";
		}
		// The band matches moneyleast <= amount < moneymost, or a band whose bounds both equal the
		// amount. For an amount of 50000, the bands 0–50000 and 50000–100000 give only the second,
		// and a 50000–50000 band would also match.
		String sqlWhere = "  ne.ishouseloan='"+isHouseLoan+"'" +
				"and nw.customertype='"+escapeQuotes(sNewCustomerType)+"'" +
				"and (ne.moneyleast<="+checkBusinessSum+"and ne.moneymost>"+checkBusinessSum+"or(ne.moneyleast="+checkBusinessSum+" and ne.moneymost="+checkBusinessSum+"))" +
				"and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno ";//汽车消费贷款
		//以经营机构作为账户风险准备金率取值参考地区
		String sql = "select  ba.operateorgid from business_apply ba where ba.serialno='"+escapeQuotes(sSerialNo)+"'";
		// getString takes the first column of the first row, so this is the apply's operating org,
		// or null when the apply is missing.
		String sOperateOrgID = Sqlca.getString(sql);//经营所属地区
		String sAreasql = "select 1 from newloanprice ne,newcustomer nw  where ne.area='"+escapeQuotes(sOperateOrgID)+"' and "+sqlWhere;
		String areaID = Sqlca.getString(sAreasql);
		// The probe only checks that some pricing row exists for this area with the same filter; a
		// hit pins the final query to the operating org.
		if(areaID != null && !areaID.equals("")){
			sqlWhere += " and ne.area='"+escapeQuotes(sOperateOrgID)+"'";
		}else{
			// Takes an org whose org_belong row names the operating org as belongorgid, other than
			// that org itself and not of level 31, 01 or 0. This candidate is used only if it also
			// has a matching pricing row.
			String sBelongOrgSql = "select ob.orgid from org_belong ob,org_info oi where ob.belongorgid='" + escapeQuotes(sOperateOrgID) + "' and oi.orgid=ob.orgid and oi.orglevel not in ('31','01','0') and ob.orgid<>'" + escapeQuotes(sOperateOrgID) + "'";
			String sOperateOrgID1 = Sqlca.getString(sBelongOrgSql);
			String sAreasql1 = "select 1 from newloanprice ne,newcustomer nw where ne.area='"+escapeQuotes(sOperateOrgID1)+"' and " + sqlWhere;
			String areaID1 = Sqlca.getString(sAreasql1);
			if(areaID1 != null && !areaID1.equals("")){
				sqlWhere += " and ne.area='"+escapeQuotes(sOperateOrgID1)+"'";
			}else{
				// When neither org has a matching rate, area '1' is used as the default region.
				sqlWhere += " and ne.area = '1'"; 
				}
			}
		String accsql = "select ne.accountfee  from newloanprice ne,newcustomer nw where "+sqlWhere;
			ASResultSet rs = Sqlca.getASResultSet(accsql);
		
		// Only the first matching rate row is used; if none exists, accountFee stays 0.0.
		if (rs.next()) 
		{
			// accountfee holds a percentage, so a rate of 2 on an amount of 100000 gives 2 / 100 *
			// 100000 = 2000.0.
			accountFee= rs.getDouble("accountfee")/100 * checkBusinessSum;
		}
		if (rs != null) rs.close();
		return Double.toString(accountFee);//获取账户风险准备金
	}
}
