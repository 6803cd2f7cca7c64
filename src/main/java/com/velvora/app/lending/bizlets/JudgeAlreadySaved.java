/*
 * Checks whether a Credit_Reevaluate record has its confirmed amount and approval cycle ratio
 * saved, returning "True", "False" or "FalseNull".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
 * 判断重检记录的确认金额和审批周期是否已保存
 */
public class JudgeAlreadySaved extends Bizlet{
	public Object run(Transaction Sqlca)throws Exception{
		String sSerialNo = (String) this.getAttribute("ObjectNo");
		if(sSerialNo == null) sSerialNo = "";
		String sReturn = "";
		//定义返回值:默认已保存
		sReturn = "True";
 
		PreparedStatement ps = Sqlca.conn.prepareStatement("select ConfirmBusinessSum from Credit_Reevaluate where SerialNo = ?");
		ps.setString(1, sSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// Only an existing row with a null ConfirmBusinessSum gives "False"; with no row the
			// result stays "True" at this step.
			if(rs.getString("ConfirmBusinessSum")==null){
				sReturn = "False";
			}
		}
		
		rs.close();
		//查找审批周期是否已经存在
		ps.close();
		String approveCycleRatio = null;
		ps = Sqlca.conn.prepareStatement("select ApproveCycleRatio from CREDIT_REEVALUATE where SerialNo = ?");
		ps.setString(1, sSerialNo);
		rs = ps.executeQuery();
		if(rs.next()){
			approveCycleRatio = rs.getString(1);
		}
		rs.close();
		ps.close();
		// This check runs last and overrides, so a missing row or an empty ratio yields
		// "FalseNull" even when the amount is also missing.
		if(approveCycleRatio==null || "".equals(approveCycleRatio)){
			sReturn = "FalseNull";
		}
		return sReturn;
	}
}
