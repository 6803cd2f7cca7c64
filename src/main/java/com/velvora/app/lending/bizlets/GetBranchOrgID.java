/*
 * Climbs the organisation tree from the given OrgID through RelativeOrgID, one query per step,
 * until the level is no longer above "3" or the current org has no row, and returns the org
 * reached.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class GetBranchOrgID extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数

		String sOrgID = (String)this.getAttribute("OrgID");
		String sOrgLevel = (String)this.getAttribute("OrgLevel");
		if(sOrgID==null) sOrgID = "";
		String sBranchOrgID = "";
		
		//逐级向上查找，直到机构级别不大于3
		while(sOrgLevel.compareTo("3")>0){
			ASResultSet rs = Sqlca.getASResultSet(" select O.RelativeOrgID,(select P.OrgLevel from ORG_INFO P where P.OrgID = O.RelativeOrgID) as OrgLevel from ORG_INFO O where O.OrgID = '"+escapeSql(sOrgID)+"' ");
			if(rs.next()){
				sOrgID = DataConvert.toString(rs.getString("RelativeOrgID"));
				sOrgLevel = DataConvert.toString(rs.getString("OrgLevel"));
			}else{
				// A missing org ends the climb and its ID is returned as it is.
				rs.getStatement().close();
				break;
			}
			rs.getStatement().close();	
		}
		
		return sOrgID;
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
