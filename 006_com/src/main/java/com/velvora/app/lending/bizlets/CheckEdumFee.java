/*
 * Computes a fee as a percentage of the loan amount, using a rate found in newloanprice joined to
 * newcustomer by house-loan flag, customer type, amount band and business type 1140100. run first
 * looks up the application's operating org, then tries a rate for that org's area. If there is
 * none, it tries the org found through org_belong, and finally area '1'. The fee is returned as a
 * string, and it is "0.0" when no rate row matches.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
desc: 按不同地点、不同产品的费率计算中介费
*/

public class CheckEdumFee extends Bizlet
{

	/**
	 * Binds each sParams entry as a string in order and returns the first column of the first row,
	 * or null when there are no rows; the statement is closed even when the query throws.
	 */
	private static String queryString(Transaction Sqlca,String sSql,String[] sParams) throws SQLException
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try{
			for(int i=0;i<sParams.length;i++)
				ps.setString(i+1,sParams[i]);
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if(rs.next()) sValue = rs.getString(1);
			rs.close();
			return sValue;
		}finally{
			ps.close();
		}
	}

	public Object run(Transaction Sqlca) throws Exception
	{
		
	//获得客户类型
		
		String newCustomerType = (String)this.getAttribute("sNewCustomerType");
		
	//获得贷款金额
	
		double sCheckBusinessSum = 0.0;
		// A missing or empty sCheckBusinessSum leaves the amount at 0.0, which then only matches
		// bands whose bounds admit 0.
		if((String)this.getAttribute("sCheckBusinessSum") != null&&!((String)this.getAttribute("sCheckBusinessSum")).equals(""))
			sCheckBusinessSum = Double.parseDouble((String)this.getAttribute("sCheckBusinessSum"));
		
	//获得是否是房贷及流水号
		
		String houseLoanNo = (String)this.getAttribute("sHouseLoanNo");
		String serialNo = (String)this.getAttribute("sSerialNo");
		String DBsql = "select ba.operateorgid from business_apply ba where ba.serialno=?";
		String eduFee = "0";
		double fee = 0.0;
		
	//判断是否是房贷
		
		if(houseLoanNo != null&&!houseLoanNo.equals(""))
		{
			// Any non-empty house loan number selects rate rows with ishouseloan '1'; otherwise
			// rows with '0' are used.
			eduFee = "1";
		}
		
	//不同金额新产品
		
		String Sql = "  ne.ishouseloan='"+eduFee+"'"+"and nw.customertype=? "
						+"and (ne.moneyleast<="+sCheckBusinessSum+"and ne.moneymost>"+sCheckBusinessSum
						+"or(ne.moneyleast="+sCheckBusinessSum+" and ne.moneymost="+sCheckBusinessSum+"))"+"and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno "; 
		
	//地点
		
		String operateOrgId = queryString(Sqlca,DBsql,new String[]{serialNo});
		// The shared Sql condition matches an amount with moneyleast <= amount < moneymost, or a
		// band whose two bounds both equal the amount. For example, a 0–50000 band matches 20000
		// but not 50000.
		String conditionSql = "select 1 from newloanprice ne,newcustomer nw "+
				" where ne.area=? and" +
				Sql;
		//不同产品
		String sSql = "";
		String[] sParams = null;
		// This is only a presence probe: a matching row yields "1", and no row yields null, which
		// sends control to the org_belong fallback.
		String rsCount = queryString(Sqlca,conditionSql,new String[]{operateOrgId,newCustomerType}); //看能否查询到当前机构的地点 
		if(rsCount!=null&&!rsCount.equals("")){				//能查询到		
			//相应金额的产品属性和地点
			sSql=" select ne.edufee "+
			" from newloanprice ne,newcustomer nw "+
			" where ne.area=? and" +
					Sql;
			sParams = new String[]{operateOrgId,newCustomerType};
		}
		else{//无法查询到当前机构
			//当前机构的上级机构
			conditionSql = "select ob.orgid from org_belong ob,org_info oi where ob.belongorgid=? and oi.orgid=ob.orgid " +
			 		"and oi.orglevel not in ('31','01','0') and ob.orgid<>?";
			// Selects an org whose belongorgid is the operating org, excluding levels 31, 01 and 0
			// and the operating org itself; with several matches, the first returned row wins.
			String orgId = queryString(Sqlca,conditionSql,new String[]{operateOrgId,operateOrgId});
			String orgSql = "select 1 from newloanprice ne,newcustomer nw where ne.area=? and"+
					Sql;
			rsCount = queryString(Sqlca,orgSql,new String[]{orgId,newCustomerType});
			if(rsCount!=null&&!rsCount.equals("")){		//可以查出来
				//相应金额的地点，产品的信息
				sSql="select ne.edufee "+
				" from newloanprice ne,newcustomer nw "+
				" where ne.area=? and" +
						Sql;
				sParams = new String[]{orgId,newCustomerType};
			}else{		//无法查出来
				//默认不限区域各机构规则
				conditionSql = Sql + " and ne.area = '1'";
				// The last fallback drops the area parameter, so only the customer type is bound.
				sSql="select ne.edufee "+
				" from newloanprice ne,newcustomer nw "+
				" where "+conditionSql;
				sParams = new String[]{newCustomerType};
			}
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		for(int i=0;i<sParams.length;i++)
			ps.setString(i+1,sParams[i]);
		ResultSet rs = ps.executeQuery();
		if(rs.next())	
		{
			fee = rs.getDouble("edufee");
			// edufee is treated as a percent: a rate of 2.5 on an amount of 100000 gives
			// 2.5/100*100000 = 2500.0.
			fee = fee/100*sCheckBusinessSum;
		}

		if(rs!=null)
		{
	      rs.close(); 
	    }
	
		ps.close();
		// With no matching row, fee stays 0.0 and "0.0" is returned.
		return Double.toString(fee);
		
	}

}
