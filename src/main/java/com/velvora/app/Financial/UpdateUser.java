package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新流程任务的处理人及所属机构信息
 */
public class UpdateUser extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取传过来的值
		String SerialNo = DataConvert.toString((String)this.getAttribute("sSerialFTNo"));
		String ActualBeginTime = DataConvert.toString((String)this.getAttribute("sActualBeginTime"));
		String UserID  =  DataConvert.toString((String)this.getAttribute("sUserID"));
		//将空值转为空字符串
		if(SerialNo == null) SerialNo = "";
		if( ActualBeginTime == null) ActualBeginTime = "";
		if( UserID == null) UserID = "";
		
		//定义变量
		String sSql = "";
		String sUserName = "";
		String sBelongOrg ="";
		String sOrgName = "";
		ASResultSet rs = null;
		
		//根据获取的用户ID获取相应的用户信息
		sSql = "Select ui.username,ui.belongorg,oi.orgname from User_info ui,org_info oi Where ui.belongorg = oi.orgid and ui.userid='"+ UserID.replace("'", "''") +"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sUserName = DataConvert.toString(rs.getString(1));
			sBelongOrg = DataConvert.toString(rs.getString(2));
			sOrgName = DataConvert.toString(rs.getString(3));
		}
		rs.getStatement().close();
		sSql = "update flow_task set ActualBeginTime = '"+ ActualBeginTime.replace("'", "''") +"',userid = '"+ UserID.replace("'", "''") +"', username ='"+ sUserName.replace("'", "''") +"', orgid ='"+ sBelongOrg.replace("'", "''") +"', orgname ='"+ sOrgName.replace("'", "''") +"' where serialno = '"+ SerialNo.replace("'", "''") +"'";
		Sqlca.executeSQL(sSql);
		return "";
	}

}
