/*
 * Inserts seven CONTRACT_FACTOR rows for one object, one for each factor code in the array, each
 * with empty ISCHECKED and REMARK and stamped with the given date and the user ID and organization
 * of the user named by UserID. A failing insert throws out of run; otherwise the result is always
 * the string "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 资源化后保证人基本信息的增改同，担保合同信息是否填写置为否
 */
public class InsertContractFactor extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//业务流水号ObjectNo即:担保合同流水号GCSerialNo
		String sObjectType = (String)this.getAttribute("ObjectType");//业务对象类型
		String sUserID = (String)this.getAttribute("UserID");//当前用户
		String sDate = (String)this.getAttribute("todayTime");//系统时间
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sUserID == null) sUserID = "";
		
		String sMessage = "true";
		String sRemark = "";

		ASUser CurUser = new ASUser(sUserID, Sqlca);
		
		// The loop below runs a fixed seven times, which is this array's length, so adding or
		// removing a code here also needs the loop bound changed.
		String[] sContractType ={"10","11","12","13","20","21","22"};
	
		for(int i=0;i<7;i++)
		{
			String sInsert=
				" insert into CONTRACT_FACTOR (OBJECTNO, OBJECTTYPE, CONTRACTFACTOR, ISCHECKED, REMARK, " +
				"UPDATEDATE, UPDATEUSERID, UPDATEORGID) values ('"+quote(sObjectNo)+"','"+quote(sObjectType)+"','"+sContractType[i]+"','','',"+
				"'"+quote(sDate)+"','"+CurUser.UserID+"','"+CurUser.OrgID+"')";
			Sqlca.executeSQL(sInsert);
		}
		return sMessage;
	}

	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
