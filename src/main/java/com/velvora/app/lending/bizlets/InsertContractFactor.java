/*
 * Inserts one CONTRACT_FACTOR row per fixed factor code for the given object. Each row is stamped
 * with todayTime and with the user and organisation of the user looked up by UserID. The method
 * returns the string true once every insert has run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class InsertContractFactor extends Bizlet
{

	//增加合同制约因素信息
	 public Object run(Transaction Sqlca) throws Exception
		{
			//获取对象编号、对象类型、用户编号及当前时间
			String sObjectNo = (String)this.getAttribute("ObjectNo");
			String sObjectType = (String)this.getAttribute("ObjectType");
			String sUserID = (String)this.getAttribute("UserID");
			String sTodayTime = (String)this.getAttribute("todayTime");
			
			if(sObjectNo == null) sObjectNo = "";
			if(sObjectType == null) sObjectType = "";
			if(sUserID == null) sUserID = "";
			
			String sReturn = "true";
			//定义变量：SQL语句
			String sSql = "";
			
			//获得用户对象
			ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
			
			// Seven rows are written per call, one for each code, each with empty ISCHECKED and
			// REMARK.
			String[] itemNos = new String[] {"10", "11", "12", "13", "20", "21", "22"};
			for (int i=0;i<itemNos.length;i++)
			{
				sSql = " insert into CONTRACT_FACTOR (OBJECTNO, OBJECTTYPE, CONTRACTFACTOR, ISCHECKED, REMARK, UPDATEDATE, UPDATEUSERID, UPDATEORGID) "
						+"values ('"+quote(sObjectNo)+"','"+quote(sObjectType)+"','"+itemNos[i]+"','','','"+quote(sTodayTime)+"','"+quote(CurUser.getUserID())+"','"+quote(CurUser.getOrgID())+"')";
				Sqlca.executeSQL(sSql);
			}

			return sReturn;
		}

	private static String quote(String value)
	{
		// Doubling single quotes lets a value sit inside a SQL literal, so O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
}
