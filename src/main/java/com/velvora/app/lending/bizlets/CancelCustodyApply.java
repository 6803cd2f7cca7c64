/*
 * Cancels a custody application. For the GUARANTY_CUSTODY_HISTORY rows matching the custody
 * status, applicant and object number, it restores the linked GUARANTY_CUSTODY records' Status
 * from OldStatus and clears OldStatus. It then deletes those history rows. The update must run
 * first, because its subquery finds the custody records through the history rows that the delete
 * removes. run returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
* 撤销档案保管申请：恢复档案状态并删除流转记录
*/
public class CancelCustodyApply extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String applyUser = (String)getAttribute("ApplyUser");//申请员工
		String custodyStatus = (String)getAttribute("CustodyStatus");//保管状态
		String objectNo = (String)getAttribute("ObjectNo");//对象号
		if(applyUser == null) applyUser = "";
		if(objectNo == null) objectNo = "";
		if(custodyStatus == null) custodyStatus = "";
		//定义变量
		String sSql = "";
		// This condition is appended to both statements, so each one binds the same three values
		// in the same order.
		sSql = " CustodyStatus=? and ApplyUser=? and ObjectNo=?";
		
		//恢复档案表状态字段的值
		String sNewSql = "update GUARANTY_CUSTODY set Status=OldStatus, OldStatus=''"
			           + " where SerialNo in(select CustodyNo from GUARANTY_CUSTODY_HISTORY where "+sSql+")";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sNewSql);
		ps.setString(1, custodyStatus);
		ps.setString(2, applyUser);
		ps.setString(3, objectNo);
		ps.executeUpdate();
		ps.close();
		//删除流转记录
		sNewSql = "delete from GUARANTY_CUSTODY_HISTORY where "+sSql;
		ps = Sqlca.getConnection().prepareStatement(sNewSql);
		ps.setString(1, custodyStatus);
		ps.setString(2, applyUser);
		ps.setString(3, objectNo);
		ps.executeUpdate();
		ps.close();
		
		
		return null;
	}
}
