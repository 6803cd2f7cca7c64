/*
 * Sends an SMS about an early repayment appointment. It finds the mobile number of the apply's
 * customer and reads the AheadSendmeasage template from code_library. It then looks up the sign
 * center address through aheadwill_info, fills the template placeholders, and sends through
 * SenderMasage with UserID as the sender. Any failure returns "Failed"; otherwise the sender's
 * result is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 功能：按提前还款预约信息发送短信
 */
public class SendMessageAhead extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//客户名称--------->接受人
		String sCustomerName = (String)this.getAttribute("CustomerName");
		//还款金额
		String sAmount = (String)this.getAttribute("Amount");
		//提前还款意愿登记流水号------------>
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//提前还款意愿登记UserID
		String sUserID = (String)this.getAttribute("UserID");
		//提前还款预约日期
		String sRepayDate = (String)this.getAttribute("RepayDate");
		String sReturn = "";
		String sMessageTemp = "";
		try {
			//根据流水号获取电话号码
			String sMobileTelephone = selectString(Sqlca, "select ii.mobiletelephone from ind_info ii where exists (select 1 from business_apply ba where ii.customerid = ba.customerid and ba.serialno = ?)", sSerialNo);
			//获取短信模板
			String sMessage = Sqlca.getString("select itemdescribe from code_library where codeno = 'AheadSendmeasage' and itemno = '100000'");
			//获取签约中心地址
			String sSignAddress = selectString(Sqlca, "select c.address"
													+"  from  SIGNCENTER_INFO c "
													+" where c.centerid = "
													+" (select SIGNADDRESS "
													+"  from  aheadwill_info  where serialno=?)", sSerialNo);
			// RepayDate must have three "/"-separated parts in year/month/day order, filling
			// #yyyy#, #MM# and #dd# in turn. Fewer parts throw and end in "Failed".
			String[] strTemp1 = sRepayDate.split("/");
			System.out.println("***********"+sMessage);
			// Each replace covers every occurrence of its placeholder. A null template or a null
			// value, such as a missing address or amount, throws and ends in "Failed".
			sMessage = sMessage.replace("#customename#",sCustomerName);
			sMessage = sMessage.replace("#yyyy#",strTemp1[0]);
			sMessage = sMessage.replace("#MM#",strTemp1[1]);
			sMessage = sMessage.replace("#dd#",strTemp1[2]);
			sMessage = sMessage.replace("#amount#",sAmount);
			sMessage = sMessage.replace("#address#",sSignAddress);
			
			System.out.println("***********"+sMessage);
			//调用短信发送
			sReturn = new SenderMasage().sendMassage(sMobileTelephone,sMessage, sCustomerName, sUserID,Sqlca);
		} catch (Exception e) {
			// Failures are turned into the "Failed" string instead of being thrown, so callers
			// must check the returned value.
			sReturn = "Failed";
			e.printStackTrace();
		}
		
		return sReturn;

	 		
	}	

	private static String selectString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	
}
