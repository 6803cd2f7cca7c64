/*
 * Computes a maximum loan amount as the edufee percentage of the requested sum. The rate comes
 * from newloanprice joined with newcustomer for business type 1140100, the customer type, the
 * house-loan flag and the amount band. The area is the application's operating org if it has a
 * matching price row. Otherwise it is the first subordinate org from org_belong, if that org has a
 * match, and failing both it is area '1'. The amount is returned as a string.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 测算贷款额度
 */
public class CheckEdumFee extends Bizlet
{
    /**
     * 按客户类型、金额及业务管辖测算最大贷款额度
     * @return  最大贷款额度
     */
    public Object run(Transaction Sqlca) throws Exception
    {	
    	String sNewCustomerType = "";
    	double checkBusinessSum = 0;
    	sNewCustomerType = (String)this.getAttribute("sNewCustomerType");
    	String CheckBusinessSum =(String)this.getAttribute("sCheckBusinessSum");
    	// A missing or empty sum leaves 0; a non-numeric value throws NumberFormatException out of
    	// run.
    	if(!(CheckBusinessSum == null || CheckBusinessSum.equals(""))){
    	checkBusinessSum =Double.parseDouble((String)this.getAttribute("sCheckBusinessSum"));
    	}
    	//是否为购房贷款
    	String sHouseLoanNo = (String)this.getAttribute("sHouseLoanNo");
    	//业务流水号
    	String sSerialNo = (String)this.getAttribute("sSerialNo");
        
    	String isHouseLoan = "0";//是否为购房贷款
    	double edumfee = 0; //贷款额度

    	// Any non-empty sHouseLoanNo marks a house loan, whatever its value.
    	if(!(sHouseLoanNo == null || sHouseLoanNo.equals(""))){//是购房贷款
    		isHouseLoan = "1";
    	}
    	// Matches a band where moneyleast <= sum < moneymost, or a band whose bounds both equal
    	// the sum; with sum 50000, band 0–100000 matches and band 100000–200000 does not. The sum
    	// is inserted as Java double text such as 50000.0, and only the customer type is bound.
    	String sqlWhere ="  ne.ishouseloan='"+isHouseLoan+"'and nw.customertype=? "
    					+"and (ne.moneyleast<="+checkBusinessSum+
    					"and ne.moneymost>"+checkBusinessSum+
    					"or(ne.moneyleast="+checkBusinessSum+" and ne.moneymost="+checkBusinessSum+"))"+
    					//生产经营
    					"and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno ";
    	String sql="select  ba.operateorgid from business_apply ba where ba.serialno=?";
    	//取得所在业务管辖Id
    	String sOperateOrgID = queryString(Sqlca, sql, sSerialNo);
    	//查询此业务管辖下是否做了信贷额度的特殊测算
    	String sAreasql="select 1 from newloanprice ne,newcustomer nw  where ne.area=? and "+sqlWhere;
    	// Placeholders bind as area then customer type; the result is "1" when the operating org
    	// has its own matching price row, otherwise null.
    	String areaID = queryString(Sqlca, sAreasql, sOperateOrgID, sNewCustomerType);
    	String sAreaParam = null;
    	//设定业务管辖
    	if(!(areaID !=null && !areaID.equals(""))){
    		//查询所辖的其他机构
			String sBelongOrgSql ="select ob.orgid from org_belong ob,org_info oi where ob.belongorgid=?"
								+" and oi.orgid=ob.orgid and oi.orglevel not in ('31','01','0') and ob.orgid<>?";
			// Only the first subordinate org returned is used; the org itself and org levels 31,
			// 01 and 0 are excluded.
			String sOperateOrgID1 = queryString(Sqlca, sBelongOrgSql, sOperateOrgID, sOperateOrgID);
	    	//查询此业务管辖下是否做了信贷额度的特殊测算
	    	String sAreasql1="select 1 from newloanprice ne,newcustomer nw where ne.area=? and "+sqlWhere;
	    	String areaID1 = queryString(Sqlca, sAreasql1, sOperateOrgID1, sNewCustomerType);
	    	if(!(areaID1 !=null && !areaID1.equals(""))){
	    		// Neither the org nor that subordinate has a band, so the fixed area '1' is used
	    		// and no area parameter is bound.
	    		sqlWhere +=" and ne.area = '1'";
	    	}else{
	    		sqlWhere +=" and ne.area=?";
	    		sAreaParam = sOperateOrgID1;
	    	}
    	}else{
    		sqlWhere +=" and ne.area=?";
    		sAreaParam = sOperateOrgID;
    	}
    	
    	String edusql = "select ne.edufee " +
        " from newloanprice ne,newcustomer nw where "+sqlWhere;
    	
    	// The customer type always fills the first placeholder; the area, when set, fills the one
    	// appended at the end of sqlWhere.
    	PreparedStatement ps = prepare(Sqlca, edusql,
    			sAreaParam == null ? new String[]{sNewCustomerType} : new String[]{sNewCustomerType, sAreaParam});
    	ResultSet rs = ps.executeQuery();
    	if(rs.next()){
	    	// edufee is a percentage of the requested sum: edufee 70 and sum 200000 give 140000.
	    	// Only the first matching row is used, and no row leaves 0, returned as "0.0".
	    	edumfee = rs.getDouble("edufee")/100*checkBusinessSum;//最大贷款额度
    	}
    	if(rs != null) rs.close();
    	ps.close();

    	return Double.toString(edumfee);
    }

    /**
     * Binds each value as a string from index 1; the caller must close the statement.
     */
    private static PreparedStatement prepare(Transaction Sqlca, String sSql, String... params) throws SQLException
    {
    	PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
    	for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
    	return ps;
    }

    /**
     * Returns the first column of the first row, or null when there is no row, and closes the
     * statement.
     */
    private static String queryString(Transaction Sqlca, String sSql, String... params) throws SQLException
    {
    	PreparedStatement ps = prepare(Sqlca, sSql, params);
    	try {
    		ResultSet rs = ps.executeQuery();
    		return rs.next() ? rs.getString(1) : null;
    	} finally {
    		ps.close();
    	}
    }
}
