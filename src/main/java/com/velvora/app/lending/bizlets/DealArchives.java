/*
 * Makes sure an object has an archive link. It counts the ARCHIVES_RELATIVE rows for the given
 * ObjectNo and ObjectType, and only when there are none it inserts one whose archive number joins
 * a fixed prefix, the resolved org, the archive type and a new serial. An empty string is always
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DealArchives extends Bizlet {

	
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = escapeSqlText((String)this.getAttribute("ObjectType")); //对象类型
		String sObjectNo = escapeSqlText((String)this.getAttribute("ObjectNo")); //对象编号
		String sOrgID = escapeSqlText((String)this.getAttribute("OrgID")); //机构代码
		String sType = escapeSqlText((String)this.getAttribute("Type")); //档案类型
		
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sOrgID == null) sOrgID = "";
		// A missing archive type falls back to "01", which then becomes part of the archive
		// number.
		if(sType == null) sType = "01";//默认档案类型01
		
		String sReturn = "";
		String sSql = "";
		String sTempletNo = "";
		String sTempletSql = "";
		int iCount = 0;
		// The business date is used for both InputDate and UpdateDate of a new link.
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		ASResultSet rs = Sqlca.getASResultSet(" select count(*) from ARCHIVES_RELATIVE  where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"' ");
		if(rs.next()){
			iCount = rs.getInt(1);
		}
		// The statement behind the count result set is closed before any later SQL runs.
		rs.getStatement().close();
		//尚无档案关联时新建档案
		if(iCount == 0){
			
			// Picks the OrgLevel '3' org among those whose ORG_BELONG row has this org as
			// BelongOrgID. If none is found, the passed org is used.
			String sBelongOrgID = Sqlca.getString(" select OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = '"+sOrgID+"') and OrgLevel = '3' ");
			if(sBelongOrgID == null || sBelongOrgID.equals(""))
				sBelongOrgID = sOrgID;
			String sSerialNo = DBFunction.getSerialNo("ARCHIVES_RELATIVE", "SerialNo", "",null);
			// Example: org 1001, type 01 and serial S1 give PAGD100101S1.
			String sArchivesNo = "PAGD"+sBelongOrgID+sType+sSerialNo;
			// The composed archive number is stored in SerialNo, and both Status and ManStatus
			// start at '01'.
			Sqlca.executeSQL(" insert into ARCHIVES_RELATIVE(ObjectNo,ObjectType,SerialNo,Status,InputDate,UpdateDate,ManStatus) values('"+sObjectNo+"','"+sObjectType+"','"+sArchivesNo+"','01','"+sBusinessDate+"','"+sBusinessDate+"','01') ");
		}
		return sReturn;
	}

	private static String escapeSqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
