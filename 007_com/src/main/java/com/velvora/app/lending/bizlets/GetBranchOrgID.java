/*
 * Walks up the organisation tree from OrgID, following ORG_INFO.RelativeOrgID, until the level no
 * longer compares above "3". It then returns the org id it has reached.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 沿上级机构向上查找，返回层级不高于3的机构号
 */
public class GetBranchOrgID extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传入值转化为String
		String sOrgID = (String) this.getAttribute("OrgID");
		String sOrgLevel = (String) this.getAttribute("OrgLevel");
		if (sOrgID == null)
			sOrgID = "";
		String sRelativeOrgID = "";
		String sSql = "";
		ASResultSet rs = null;
		
		// 层级大于3时，取上级机构继续判断
		while(sOrgLevel.compareTo("3")>0){
			sSql = " select RelativeOrgID,OrgLevel from ORG_INFO where OrgID = '"+escapeQuotes(sOrgID)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sOrgID = DataConvert.toString(rs.getString("RelativeOrgID"));
				sOrgLevel = DataConvert.toString(rs.getString("OrgLevel"));
				
			}else{
				// When the org is missing, an empty level ends the loop, because "" sorts before
				// "3", and the current org id is returned.
				sOrgLevel = "";
			}
			rs.getStatement().close();
		}
		
		sRelativeOrgID = sOrgID;
		return sRelativeOrgID;
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
