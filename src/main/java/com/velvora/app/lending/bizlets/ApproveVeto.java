/*
 * Sends a rejection SMS to the sales manager of the loan application named by the ObjectNo
 * attribute. It uses the same join as the approval notice, but the message carries no approved
 * amount.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class ApproveVeto extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		ResultSet rs = null;
		String ObjectNo = (String) this.getAttribute("ObjectNo");
		String objectType = "";
		String CARDNO = "";
		String content = "";
		String customerid = "";
		String kkUserId = "";
		PreparedStatement ps = Sqlca.conn.prepareStatement("select ii.fullname as customername,sm.phone as mobiletelephone,ba.businesssum,ba.loanterm from business_apply ba,ind_info ii,sale_manager sm where ba.customerid=ii.customerid and ba.operateuserid=sm.serialno and ba.serialno=?");
		ps.setString(1, ObjectNo);
		rs = ps.executeQuery();
		// One message is sent per joined row. If no customer or manager row matches the
		// application, no message is sent.
		while (rs.next()) {
			CARDNO = DataConvert.toString(rs.getString("customername"));// 客户名称
			String phone = DataConvert.toString(rs.getString("mobiletelephone"));// 客户经理手机号
			String businesssum = DataConvert.toString(rs.getString("businesssum"));// 业务借款金额
			String loanterm = DataConvert.toString(rs.getString("loanterm"));// 业务贷款期限
			content = "(审批否决)客户" + CARDNO + "申请的贷款，申请金额" + businesssum + "元，贷款期限"
					+ loanterm + "期，贷款申请已否决，请及时与客户做好沟通解释。";
			// The caller's transaction is passed through to the sender.
			new SenderMasage().sendMassage(phone, content, CARDNO, Sqlca);
			ARE.getLog().info("接收手机号：" + phone);
		}

		rs.close();
		ps.close();
		return null;

	}
}
