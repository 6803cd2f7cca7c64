/*
 * Moves a user to another team: sets BELONGGROUP in user_info for the given user id, then sets
 * GROUPNO and AREANO on the user_power_role row chosen by serial number, both through Sqlca, and
 * returns an empty string.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdatesUserBeLongName  extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数：用户编号、所属团队编号、地区编号、user_power_role流水号
		String UserID  = (String)getAttribute("sUserID");//用户编号
		String BelonGroup = (String)getAttribute("sBelonGroup");//所属团队编号
		String AreaNo= (String)getAttribute("sAreaNo");//地区编号
		String SerialNO= (String)getAttribute("sSerialNo");//user_power_role流水号
		
		// Missing attributes become empty strings, so the updates write '' rather than failing.
		if(UserID == null) UserID = "";
		if(BelonGroup == null) BelonGroup = "";
		if(AreaNo == null) AreaNo = "";
		
		//更新user_info中信息
		String sSql = ""; //--存放sql语句
		String sSql2 = ""; //--存放sql语句
		
		sSql = "update user_info set BELONGGROUP = '"+escapeLiteral(BelonGroup)+"'where userid = '"+escapeLiteral(UserID)+"'";
		Sqlca.executeSQL(sSql);
		//更新user_power_role中的信息
		sSql2 = "update user_power_role set GROUPNO = '"+escapeLiteral(BelonGroup)+"',AREANO = '"+escapeLiteral(AreaNo)+"' where serialno = '"+escapeLiteral(SerialNO)+"'";
		Sqlca.executeSQL(sSql2);
		
		return "";
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
