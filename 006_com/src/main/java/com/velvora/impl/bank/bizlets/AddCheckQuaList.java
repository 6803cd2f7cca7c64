/*
 * Inserts one check record into Check_DATA with a newly generated CHECKNO, linking it to the
 * object and to the task serial passed as SerialNo, with FROMTYPE fixed to 0.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AddCheckQuaList extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectTypes = (String) this.getAttribute("ObjectType");
		String sObjectNoS = (String) this.getAttribute("ObjectNo");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sCheckTitleS = (String) this.getAttribute("CheckTitle");
		String sUserIDS = (String) this.getAttribute("UserID");
		String sCheckContentS = (String) this.getAttribute("CheckContent");
		String sCheckNos = "";
		String sMaxSerialNo = "";
		String date = "";// 当前系统日期
		
		// The current date and time are joined by a space and stored as INPUTTIME.
		date = StringFunction.getToday()+" "+StringFunction.getNow();

		// CHECKNO is generated on Check_DATA.CHECKNO rather than taken from a request attribute.
		sCheckNos = DBFunction.getSerialNo("Check_DATA", "CHECKNO", Sqlca);

		//转义单引号，避免拼接SQL时被注入
		sObjectTypes = String.valueOf(sObjectTypes).replace("'", "''");
		sObjectNoS = String.valueOf(sObjectNoS).replace("'", "''");
		// The SerialNo attribute is written to the taskno column.
		sSerialNo = String.valueOf(sSerialNo).replace("'", "''");
		sUserIDS = String.valueOf(sUserIDS).replace("'", "''");
		sCheckContentS = String.valueOf(sCheckContentS).replace("'", "''");

		Sqlca.executeSQL("insert into Check_DATA(CHECKNO,OBJECTTYPE,OBJECTNO,taskno,INPUTUSER,CHECKCONTENT" +
		        ",INPUTTIME,FROMTYPE) "+
		                " values('"+sCheckNos+"','"+sObjectTypes+"','"+sObjectNoS+"','"+sSerialNo+"','"+sUserIDS+"'" +
		                ",'"+sCheckContentS+"','"+date+"','0')");


		// Always returns Commit; an insert error leaves run as an exception.
		return "Commit";
	}

}
