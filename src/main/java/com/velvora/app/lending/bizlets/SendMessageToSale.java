/*
 * Texts the sales manager that a field-survey customer cannot take part in the on-site survey. It
 * goes from the survey record's operator to a sale_manager UUID, then uses that UUID as the
 * user_info userid for the phone and name. run returns the SenderMasage result, or "" when no UUID
 * or phone is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 短信通知业务员客户无法配合上门调查
 */
public class SendMessageToSale extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String ms = "";
		// Nested lookup: the survey's OperateUserID is matched against sale_manager.serialno to
		// get the UUID.
		String saleid = DataConvert.toString(queryString(Sqlca, "select UUID from sale_manager where serialno =  (select OperateUserID from FieldSurvey_Info where SerialNo = ?)", ObjectNo));
		//根据销售或经销商编号取销售经理 信息
		if(!"".equals(saleid)){
			String saleMobilTel = DataConvert.toString(queryString(Sqlca, "select mobileTel from user_info where userid = ?", saleid));
			String saleName = DataConvert.toString(queryString(Sqlca, "select UserName from user_info where userid = ?", saleid));
			// Without a phone nothing is sent and ms stays "".
			if (!"".equals(saleMobilTel)){
				String customername = DataConvert.toString(queryString(Sqlca, " select customername from FieldSurvey_Info where serialno = ?", ObjectNo));//客户姓名
				
				String mString = "您好，客户"+customername+"无法配合上门调查，请协助预约，谢谢!";
				
				SenderMasage senderMasage = new SenderMasage();
				
				ms = senderMasage.sendMassage(saleMobilTel, mString, saleName, Sqlca);
				
			}
		}
		return ms;
	}	

	/**
	 * Returns column 1 of the first row or null, closing both JDBC objects in finally blocks.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sql);
		try {
			stmt.setString(1, param);
			ResultSet res = stmt.executeQuery();
			try {
				return res.next() ? res.getString(1) : null;
			} finally {
				res.close();
			}
		} finally {
			stmt.close();
		}
	}
}
