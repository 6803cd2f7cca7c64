/*
 * Links a law case to its assets: run sets Channel to '0' on the law_case row with the given
 * SerialNo, then inserts one Lawcase_Relative row per "@"-separated asset number, each with a new
 * serial and object type Pams_Asset_Info. Autocommit is turned off first so that, on failure, both
 * steps are rolled back.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertLawRelative extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sBCSerialNo = (String) this.getAttribute("BCSerialNo");
		String sSerialNo = (String) this.getAttribute("SerialNo");
		if(sBCSerialNo==null) sBCSerialNo="";
		if(sSerialNo==null) sSerialNo="";
		//将自动提交设置成false
		Sqlca.conn.setAutoCommit(false);
		try{
			 /** 修改状态*/
			 PreparedStatement ups = Sqlca.conn.prepareStatement("UPDATE law_case SET Channel = '0'  WHERE SerialNo = ?");
			 ups.setString(1, sSerialNo);
			 ups.executeUpdate();
			 ups.close();
			 /** 获取每个案件对应 资产编号	 */
			 String[] sBCSerialNos = sBCSerialNo.split("@");
			 int i = 0, len = sBCSerialNos.length;
			 PreparedStatement ips = Sqlca.conn.prepareStatement("INSERT INTO Lawcase_Relative(SerialNo,Relativeserialno,Objectno,Objecttype)  VALUES(?,"
						+ " ?,?,'Pams_Asset_Info')");
			 for(;i<len;i++){
				 
				 ips.setString(1, DBFunction.getSerialNo("Lawcase_Relative", "SerialNo", Sqlca));
				 ips.setString(2, sSerialNo);
				 ips.setString(3, sBCSerialNos[i]);
				 ips.executeUpdate();
			 }
			 ips.close();
			return "Success";
		}catch(Exception e){
			e.printStackTrace();
			Sqlca.conn.rollback();
			 throw new Exception();
		}
	 
	 }

}
