/*
 * Notifies the field investigator by SMS when a loan application's survey task is cancelled. It
 * does this only when the flow opinion is a rejection ("020") and an unfinished survey task still
 * has an assigned user with a mobile number. The message names the customer and their phone. run
 * returns "1" when a message was sent and "0" when any condition fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * 调查任务取消发送短信通知
 * */
public class SendTaskCancelMessage extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
	    String sTimePhaseNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
	    String sMobileTel = "";
	    System.out.println("---------------调查任务取消短息通知开始----------------------");
		//查询此条调查任务是否已被否决
		String sPhaseChoice = DataConvert.toString(queryString(Sqlca, "select PhaseChoice from  FLOW_OPINION where SerialNo = ?", sTimePhaseNo));
		if("020".equals(sPhaseChoice)){//否决
			//查询是否有待结束任务
			String sUserId = DataConvert.toString(queryString(Sqlca, "SELECT ft.userid FROM fieldsurvey_info fi,flow_task ft where ft.objectNo = fi.serialno and ft.objecttype = 'FieDsurveyType' and ft.phaseno  in ('0020','0010')  and ft.endtime is  null and fi.relativeserialno = ?", sSerialNo));
			if(!"".equals(sUserId)){
				//查询接收人手机号
				 sMobileTel = DataConvert.toString(queryString(Sqlca, "select mobileTel from user_info where userid = ?", sUserId));
				// No message is sent when the investigator has no mobile number, even though a
				// task is open.
				if(!"".equals(sMobileTel)){
					String sCustomerName = DataConvert.toString(queryString(Sqlca, "select customername from business_apply where serialno = ?", sSerialNo));
					String mobileTelephone = DataConvert.toString(queryString(Sqlca, "select ii.mobiletelephone  from ind_info ii,business_apply ba  where  ba.customerid = ii.customerid and   ba.serialno=?", sSerialNo));
					String sMessage = sCustomerName+"("+mobileTelephone+")，任务已被否决，无需调查。";
					new SenderMasage().sendMassage(sMobileTel, sMessage, sCustomerName, Sqlca);//发送短信
					System.out.println("---------------调查任务取消短息通知结束----------------------");
					System.out.println("接收手机号："+sMobileTel);
					return "1";
				}
			}
		}
		
		return "0";	
	}

	/**
	 * Single-parameter lookup that returns the first column of the first row, or null when no row
	 * matches; closes result set and statement in all cases.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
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
