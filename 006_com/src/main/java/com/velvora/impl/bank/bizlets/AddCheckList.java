/*
 * Adds one manually entered checklist row to CKLST_DATA for the given object, taking the check
 * number, list ID, document name and remark from request attributes and recording the calling user
 * and the current time as both creator and updater.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AddCheckList extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectTypes = (String)this.getAttribute("ObjectType");
		String sObjectNoS = (String)this.getAttribute("ObjectNo");
		String sCheckNos = (String)this.getAttribute("LISTID");
		String sCheckNoS = (String)this.getAttribute("CheckNo");
		String sDocNameS = (String)this.getAttribute("DocName");
		String sUserIDS = (String)this.getAttribute("UserID");
		String sRemarkS = (String)this.getAttribute("Remark");
		String sSerialNo = "";
		String sMaxSerialNo = "";
		String date = "";
		
		// One timestamp, today's date and the current time joined by a space, fills both INPUTTIME
		// and UPDATETIME.
		date = StringFunction.getToday()+" "+StringFunction.getNow();

		// DOCTYPE is a new serial generated on CKLST_DATA.DocType, not a request attribute.
		sSerialNo = DBFunction.getSerialNo("CKLST_DATA", "DocType", Sqlca);
		
		//转义单引号，避免拼接SQL时被注入
		sObjectTypes = String.valueOf(sObjectTypes).replace("'", "''");
		// String.valueOf turns a missing attribute into the text null, which is then stored as is.
		sObjectNoS = String.valueOf(sObjectNoS).replace("'", "''");
		sCheckNos = String.valueOf(sCheckNos).replace("'", "''");
		sCheckNoS = String.valueOf(sCheckNoS).replace("'", "''");
		sDocNameS = String.valueOf(sDocNameS).replace("'", "''");
		sUserIDS = String.valueOf(sUserIDS).replace("'", "''");
		sRemarkS = String.valueOf(sRemarkS).replace("'", "''");
		
		//增加人工添加标志
		Sqlca.executeSQL("insert into CKLST_DATA(CHECKNO,DOCTYPE,OBJECTTYPE,OBJECTNO,LISTID,CHECKRESULT,CHECKCOMMENT" +
				",INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,DOCTYPENAME,FromType,ReMark) "+
						" values('"+sCheckNoS+"','"+sSerialNo+"','"+sObjectTypes+"','"+sObjectNoS+"','"+sCheckNos+
						"',0,'手工新增','"+sUserIDS+"','"+date+"','"+sUserIDS+"'" +
						",'"+date+"','"+sDocNameS+"','Hand','"+sRemarkS+"')");

		// Always returns Commit; any SQL error leaves run as an exception.
		return "Commit";
	}
}
