/*
 * Looks up an application's float rate from newloanprice joined to newcustomer by house-loan flag,
 * customer type, survey amount range and business type 1140100. The area is the application's
 * operating org when that org has a matching row, otherwise a parent org from org_belong,
 * otherwise the global area '1'. Returns the first matching floatRate as a string, or 999.99 when
 * nothing matches.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DefineFloatRate extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		
		double checkBusinessSum = 0.0;
		String sNewCustomerType = (String) this.getAttribute("sNewCustomerType");// 客户类型
		String CheckBusinessSum = (String) this.getAttribute("sCheckBusinessSum");// 调查报告金额
		// A missing or empty amount stays 0.0; a non-numeric one throws NumberFormatException.
		if(CheckBusinessSum != null && !CheckBusinessSum.equals("")){
			checkBusinessSum = Double.parseDouble((String) this.getAttribute("sCheckBusinessSum"));
		}
		String sHouseLoanNo = (String) this.getAttribute("sHouseLoanNo");// 房贷合同号
		String sSerialNo = (String) this.getAttribute("sSerialNo");// 申请编号
		String isHouseLoan = "0";// 默认非房贷
		double floatRate = 999.99;
		// Any non-empty house loan contract number selects the price rows with ishouseloan 1.
		if(sHouseLoanNo != null && !sHouseLoanNo.equals("")){
			isHouseLoan = "1";
		}
		// 初始sql语句
		String sqlWhere = "  ne.ishouseloan='" +isHouseLoan+ "'"+
				             "and nw.customertype='"+escapeSql(sNewCustomerType)+"'"+
				             "and (ne.moneyleast<="+checkBusinessSum+"and ne.moneymost>"+checkBusinessSum+
				             "or(ne.moneyleast="+checkBusinessSum+" and ne.moneymost="+checkBusinessSum+"))"+
				             "and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno ";
		// 从newloanprice  newcustomer 实际作业机构为全局和该申请对应的作业机构符合时获取到的浮动率
		String sql = "select  ba.operateorgid from business_apply ba where ba.serialno='"+escapeSql(sSerialNo)+"'";
		//实际作业机构
		String sOperateOrgID=Sqlca.getString(sql);
		//根据查询的机构id 补加 实际作业机构等于查询到的sOperateOrgID对应的area是否存在于检索表
		String sAreasql = "select 1 from newloanprice ne,newcustomer nw  where ne.area='"+escapeSql(sOperateOrgID)+"'"+" and "+sqlWhere;
		// A row matches an amount when moneyleast <= amount < moneymost, or when both bounds equal
		// it. For 50000, rows 0–100000 and 50000–50000 match, and row 100000–200000 does not.
		String areaID = Sqlca.getString(sAreasql);
		//当前机构符合条件，则返回当前机构
		if(areaID!=null && !areaID.equals("")){
			sqlWhere=sqlWhere+" and ne.area='"+escapeSql(sOperateOrgID)+"'";
		}
		else {
		//当前机构不符合查询条件，则查询当前机构的上一级是否存在于检索表
			String sBelongOrgSql="select ob.orgid from org_belong ob,org_info oi where ob.belongorgid='"+escapeSql(sOperateOrgID)+"'"+
		                         " and oi.orgid=ob.orgid and oi.orglevel not in ('31','01','0')"+" and ob.orgid<>'"+escapeSql(sOperateOrgID)+"'";
			//获取到当前机构的上级机构
			String sOperateOrgID1=Sqlca.getString(sBelongOrgSql);
		//判断前一级机构是否符合条件，否则取全局
			String sAreasql1 = "select 1 from newloanprice ne,newcustomer nw where ne.area='"+escapeSql(sOperateOrgID1)+"'"+" and "+sqlWhere;
			// The parent is taken from org_belong rows whose belongorgid is the operating org,
			// excluding the org itself and levels 31, 01 and 0.
			String areaID1 = Sqlca.getString(sAreasql1);
			if(areaID1!=null && !areaID1.equals("")){
				sqlWhere=sqlWhere+" and ne.area='"+escapeSql(sOperateOrgID1)+"'";
			}
			else {
				sqlWhere=sqlWhere+" and ne.area = '1'";
			}
		}
		
		// The area condition is appended last; the global area '1' is used without first checking
		// that it has a matching row.
		String floatsql = "select ne.floatRate  from newloanprice ne,newcustomer nw where "+sqlWhere; 
		ASResultSet rs=Sqlca.getASResultSet(floatsql); 
		if(rs.next()){
			floatRate=rs.getDouble("floatRate");
		}
		if(rs!=null){
			rs.close();
		}
		return Double.toString(floatRate);	
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
