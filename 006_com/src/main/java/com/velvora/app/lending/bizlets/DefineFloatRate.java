/*
 * Looks up the float rate for a loan application by joining newloanprice to newcustomer on loan
 * kind, customer type and amount band, with the business type fixed to '1140100'. The area is
 * chosen in steps: first the area of the applying org, then the area of a related org, and finally
 * area '1'. Returns the first matching rate as a string, or "999.99" when nothing matches.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DefineFloatRate extends Bizlet {

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null stays null.
	 */
	private static String quoteValue(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception 
	{
		
		//获得申请大类
		String sNewCustomerType = (String)this.getAttribute("sNewCustomerType");
		String sCheckBusinessSum = (String)this.getAttribute("sCheckBusinessSum");
		double dCheckBusinessSum = 0;
		// A null or empty sum leaves the amount at 0, so it is matched against the lowest band.
		if(sCheckBusinessSum!=null&&!sCheckBusinessSum.equals(""))
		{
			dCheckBusinessSum = Double.parseDouble((String)this.getAttribute("sCheckBusinessSum"));
		}
		//获取商业还是房贷
		String sHouseLoanNo = (String)this.getAttribute("sHouseLoanNo");
		//获得流水号
		String sSerialNo = (String)this.getAttribute("sSerialNo");
		String sIsHouseLoan = "0";
		double dFloatRate = 999.99;
		// Any non-empty house-loan number sets the flag to '1'; otherwise the flag is '0'.
		if(sHouseLoanNo!=null && !sHouseLoanNo.equals("")){//房贷
			
			sIsHouseLoan = "1";
		}else{//商业贷
			
			sIsHouseLoan = "0";
		}
		//执行sql
		ASResultSet rs = null;
		// Shared WHERE fragment that every later query reuses. The amount must fall in the band
		// [moneyleast, moneymost). For example, a sum of 50000 matches 0–50000 only if that band
		// is also the exact point 50000–50000.
		String sSql ="  ne.ishouseloan='"+sIsHouseLoan+"'and nw.customertype='"+quoteValue(sNewCustomerType)+"'" ;
         sSql+= "and (ne.moneyleast<="+dCheckBusinessSum+"and ne.moneymost>"+dCheckBusinessSum;
         sSql+= "or(ne.moneyleast="+dCheckBusinessSum+" and ne.moneymost="+dCheckBusinessSum+"))" ;
         sSql+= "and ne.businesstype='1140100' and ne.customerTypeSerialNo=nw.serialno ";
		//取得地区，先到机构所在地区找，机构所在地区查不到，再到关联机构找，仍查不到则取默认地区
         String sOrgID = Sqlca.getString("select  ba.operateorgid from business_apply ba where ba.serialno='"+quoteValue(sSerialNo)+"'");  
        // Probe query: any returned row means the applying org's own area has a price entry.
        String sKey = Sqlca.getString("select 1 from newloanprice ne,newcustomer nw  where ne.area='"+sOrgID+"' and "+sSql);
        if(sKey!=null && !sKey.equals("")){
        	sSql+=" and ne.area='"+sOrgID+"'";
        }else{
        	// Looks for a related org that is not the org itself and whose level is not '31', '01'
        	// or '0'. The result replaces sOrgID.
        	sOrgID = Sqlca.getString("select ob.orgid from org_belong ob,org_info oi where ob.belongorgid='"+sOrgID+"' and oi.orgid=ob.orgid and oi.orglevel not in ('31','01','0') and ob.orgid<>'"+sOrgID+"'");  
	        String sBelongKey = Sqlca.getString("select 1 from newloanprice ne,newcustomer nw where ne.area='"+sOrgID+"' and "+sSql);
	        if(sBelongKey!=null && !sBelongKey.equals("")){
	        	sSql+=" and ne.area='"+sOrgID+"'";
	        }else{
            	
            	// Default area used when neither the org's area nor the related org's area has a
            	// price row.
            	sSql+=" and ne.area = '1'";
            	
            }
        }
		
		rs = Sqlca.getASResultSet("select ne.floatRate  from newloanprice ne,newcustomer nw where "+sSql) ;
		// Only the first returned row is read; any later matches are ignored.
		if(rs.next()){
			
			dFloatRate = rs.getDouble("floatRate");
		}
		if(rs!=null) rs.close();
		
		return Double.toString(dFloatRate);
	

}
	
}
